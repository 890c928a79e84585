/*
 * Adapter for a ListView menu built from MenuDataBean rows, each showing the bean's icon and name,
 * with the row at selectedindex drawn in a different background color. setData and
 * setSelectedIndex replace that state and call notifyDataSetChanged so the list rebinds. Rows are
 * reused through a Holder kept in each view's tag. Only the row at position 1 reads a count from
 * LvpaiYoujiDB on every bind and shows it as a badge, adding the clear label once the count
 * reaches 10.
 */
package com.brinevio.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.bean.MenuDataBean;
import com.brinevio.lvpai.db.LvpaiYoujiDB;

import java.util.List;

/**
 * 左侧菜单适配器
 * 
 */
public class MenuListAdapter extends BaseAdapter {
	private List<MenuDataBean> menus = null;
	private Context context;
	/**
	 * Row highlighted by getView, starting at the first row; it is not checked against the list
	 * size.
	 */
	private int selectedindex = 0;
	/**
	 * Used only by setPreferView and getPreferView; getView's parameter of the same name shadows
	 * it.
	 */
	View view;
	
	public MenuListAdapter(Context c, List<MenuDataBean> list){
		context = c;
		this.menus = list;
	}
	
	@Override
	public int getCount() {
		return menus == null ? 0 : menus.size();
	}

	/** 刷新数据 */
	public void setData(List<MenuDataBean> data){
		menus = data;
		this.notifyDataSetChanged();
	}
	
	public void setSelectedIndex(int index){
		this.selectedindex = index;
		this.notifyDataSetChanged();
	}
	
	@Override
	public MenuDataBean getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public View getPreferView(){
		return view;
	}
	public void setPreferView(View v){
		view = v;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder = null;
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.menu_list_item, null);
			holder = new Holder();
			holder.imageview = (ImageView) view.findViewById(R.id.imageview_menu_icon);
			holder.textview = (TextView) view.findViewById(R.id.textview_menu_title);
			holder.numcaogao = (TextView) view.findViewById(R.id.numcaogao_item);
			holder.cleartv = (TextView) view.findViewById(R.id.clear_item);
			
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		// Both branches set a background, because a recycled row keeps whatever background its
		// previous position had.
		if(position == selectedindex){
			view.findViewById(R.id.menu_item_linear).setBackgroundResource(R.color.menu_back_color);
		}else{
			view.findViewById(R.id.menu_item_linear).setBackgroundResource(R.color.menu_item_color);
		}

		holder.imageview.setImageResource(getItem(position).getIcon());
		holder.textview.setText(getItem(position).getName());
		
		// The database is opened and closed each time this row binds. With a count of 12 the badge
		// shows "12" and the clear label; with 3 only the badge shows; with 0 both are hidden.
		if(position == 1){
			LvpaiYoujiDB ldb = new LvpaiYoujiDB(context);
			int num = ldb.getNumAll();
			ldb.dbClose();
			if(num > 0){
				holder.numcaogao.setVisibility(View.VISIBLE);
				holder.numcaogao.setText(""+num);
				if(num>=10){
					holder.cleartv.setVisibility(View.VISIBLE);
				}else{
					holder.cleartv.setVisibility(View.GONE);
				}
			}else{
				holder.numcaogao.setVisibility(View.GONE);
				holder.cleartv.setVisibility(View.GONE);
			}
		}else{
			// Hidden explicitly, since a recycled view may come from row 1 with both views still
			// visible.
			holder.numcaogao.setVisibility(View.GONE);
			holder.cleartv.setVisibility(View.GONE);
		}


		return view;
	}
	
	class Holder{
		/** 菜单项icon */
		ImageView imageview;
		/** 草稿箱数量 */
		TextView numcaogao;
		/** 清空 */
		TextView cleartv;
		/** 菜单项title */
		TextView textview;
		
	}

}

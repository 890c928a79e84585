/*
 * Binds a list of MessageItem to rows, each a SlidingDeleteSlideView wrapping an inflated
 * wdlp_item layout. getView reuses rows through a ViewHolder kept in the row's tag, picks a
 * background from the long-press flag and the checked map, fills text and thumbnail, and forwards
 * taps on the delete area to the OnDeleteListener. setListData swaps the list and refreshes;
 * setIsLongState and setCheckItemMap only change state that rows pick up when they are next bound.
 * The list and map are held by reference, so the caller's later edits show through.
 */
package com.brinevio.lvpai.widget.slidedeleteview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.util.ImageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 滑动删除listview adapter 控制
 */
public class SlideAdapter extends BaseAdapter 
{

	private Context context;
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;
	private List<MessageItem> mMessageItems;
	private LayoutInflater mInflater;
	private OnDeleteListener onDeleteListen;
	private ImageUtil.ImageCallback imagecallback;//图片获取回调函数
	
	/**
	 * Keyed by list position; getView only tests whether a position is a key, and the Boolean
	 * values are not read here.
	 */
	private HashMap<Integer, Boolean> checkedItemMap = new HashMap<Integer, Boolean>();
	private boolean isLongState;//是否是长摁模式
	private Drawable longStateItemCheckedBg;
	private Drawable longStateItemNormalBg;
	
	private boolean localImage = false; //是否本地存在这个图片
	
	public SlideAdapter(Context context,
			List<MessageItem> messageItems,LayoutInflater inflater,
			SlidingDeleteSlideView.OnSlideListener onSlideListener,
			OnDeleteListener onDeleteListen,ImageUtil.ImageCallback calback) {

		this.context = context;
		mInflater = inflater;
		this.mMessageItems = messageItems;
		this.onSlideListener = onSlideListener;
		this.onDeleteListen = onDeleteListen;
		imagecallback = calback;
		
		// Loaded once here and shared by every row instead of being fetched on each bind.
		longStateItemCheckedBg = context.getResources().getDrawable(R.drawable.xlistview_check_bg);
		longStateItemNormalBg = context.getResources().getDrawable(R.drawable.xlistview_bg);
	}

	public void setListData(List<MessageItem> list) {
		mMessageItems = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mMessageItems==null?0:mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		// Relies on every recycled view being one this method built, since it is cast without a
		// check.
		SlidingDeleteSlideView slideView = (SlidingDeleteSlideView) convertView;
		ViewHolder holder;
		if (slideView == null ) {
			View itemView = mInflater.inflate(R.layout.wdlp_item, null);
			
			slideView = new SlidingDeleteSlideView(context);
			slideView.setContentView(itemView);
			
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlideListener);
			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			slideView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) slideView.getTag();
		}
		
		MessageItem item = mMessageItems.get(position);
		// Records which row currently shows this item; with recycling the same row later serves
		// other positions.
		item.slideView = slideView;
		item.slideView.shrinkByFast();
		
		// Outside long-press mode a row gets the normal background back.
		if(isLongState){
			// In long-press mode a checked position gets the checked drawable and every other row
			// plain white.
			if(checkedItemMap.containsKey(position)){
					holder.xlist_item_relayout.setBackgroundDrawable(longStateItemCheckedBg);
			}else{
				holder.xlist_item_relayout.setBackgroundColor(Color.WHITE);
			}
		}else{
			holder.xlist_item_relayout.setBackgroundDrawable(longStateItemNormalBg);
		}
		
		// For viewCount 12 this shows 浏览(12)次.
		holder.cishu_.setText("浏览("+item.viewCount+")次");
		holder.des_.setText(item.firstPicTitle);
		// For a time whose first ten characters are YYYY?MM?DD this sets year to YYYY, month to
		// /MM月 and date to DD; a shorter string throws StringIndexOutOfBoundsException.
		holder.month_.setText("/"+item.time.substring(5, 7)+"月");
		holder.year_.setText(item.time.substring(0, 4));
		holder.date_.setText(item.time.substring(8, 10));
		holder.numberIcon_.setText(item.pageCount);
		holder.title_.setText(item.title);
		holder.numberAudio_.setText(item.audioCount);
		
		// The delete area's tag carries the item itself, separate from the holder stored on the
		// row.
		holder.deleteHolder.setTag(item);
		
		// A null or empty imageurl falls back to default_image rather than starting a load.
		if(item.imageurl != null && !(item.imageurl.equals("")))
		{
			ImageUtil.setThumbnailView2(item.imageurl, holder.image_, context, imagecallback,item.isLoadFromLocal,item.isSaveTolocal);
		}else{
			holder.image_.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
		}
		// Set again on every bind so a click reports the position this row currently shows.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 onDeleteListen.onDelete(convertView, position);
			}
		});
		
		return slideView;
	}
	
	
	/**
	 * Caches the subviews of one row, looked up by id once when the row is created.
	 */
	private static class ViewHolder {
		TextView cishu_;
		TextView title_;
		TextView des_;
		TextView month_;
		TextView year_;
		TextView date_;
		ImageView image_;
		TextView numberIcon_;
		TextView numberAudio_;
		public ViewGroup deleteHolder;
		public RelativeLayout xlist_item_relayout;
		
		ViewHolder(View view) {
			xlist_item_relayout = (RelativeLayout) view.findViewById(R.id.item_linear);
			date_ = (TextView) view.findViewById(R.id.date_tv_item);
			month_ = (TextView) view.findViewById(R.id.month_tv_item);
			year_ = (TextView) view.findViewById(R.id.year_tv_item);
			title_ = (TextView) view.findViewById(R.id.title_tv_item);
			des_ = (TextView) view.findViewById(R.id.des_tv_item);
			cishu_ = (TextView) view.findViewById(R.id.cishu_tv_item);
			numberIcon_ = (TextView) view.findViewById(R.id.number_image_tv_item);
			numberAudio_ = (TextView) view.findViewById(R.id.number_audio_tv_item);
			image_ = (ImageView) view.findViewById(R.id.image_item);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
	/**
	 * In getView the int passed as id is the list position of the tapped row.
	 */
	public static interface OnDeleteListener
	{
		public void onDelete(View view,int id);
	}
	
	/**
	 * Visible rows keep their backgrounds until they are next bound, since no refresh is triggered
	 * here.
	 */
	public void setIsLongState(boolean isLongState){
		this.isLongState = isLongState;
	}
	
	/**
	 * Replaces the map by reference and does not refresh rows.
	 */
	public void setCheckItemMap(HashMap<Integer, Boolean> checkedItemMap){
		this.checkedItemMap = checkedItemMap;
	}
}

/*
 * Binds PictureTextBean items to picture rows, each showing a "第N幅" order label, an image scaled
 * to a fixed width and cached by file path, an optional recording-length badge and a description.
 * The constructor and setData both report the list size to MyApplication and ask the TripTookFrg
 * to refresh its bottom bar. Row clicks go to the fragment: an image tap stores a 1-based index
 * and change_photo in MyApplication and opens its popup, and the sound badge plays the tagged
 * recording. Tapping a description opens an edit dialog whose save writes the trimmed text into
 * the view and the bean, and in draft mode also into PicturePathDB.
 */
package com.brinevio.lvpai.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.app.MyApplication;
import com.brinevio.lvpai.bean.PictureTextBean;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.db.PicturePathDB;
import com.brinevio.lvpai.fragment.TripTookFrg;
import com.brinevio.lvpai.manager.ImageLoader;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.CommonUtil;
import com.brinevio.lvpai.util.DensityUtil;
import com.brinevio.lvpai.util.SoftInputUtil;

import java.util.List;

public class PictureListAdapter extends BaseAdapter {
	List<PictureTextBean> list = null;
	Context context;
	/**描述编辑dialog*/
	Dialog alertDialog = null;
	/**当前显示的Fragment*/
	TripTookFrg currentFrg = null;
	/** 图片列表  是否为草稿箱 */
	boolean caogao = false;
	ImageLoader imageLoader = null;
	IBinder ibinder = null;
	/**
	 * Target image width in pixels: screen width minus 40dp as converted by DensityUtil, passed to
	 * zoomImage.
	 */
	int width;
	public PictureListAdapter(Context c, final TripTookFrg frg ,List<PictureTextBean> list, boolean caogao){
		this.context = c;
		this.list = list;
		this.width = DensityUtil.getWidth()-DensityUtil.dip2px(40);
		this.currentFrg = frg;
		// A null list is recorded as size 0.
		MyApplication.getInstance().setListsize(list != null ? list.size() : 0);
		this.caogao = caogao;
		// currentFrg is used here already, so the fragment must be non-null when the adapter is
		// built.
		currentFrg.setBottomLinearShowOrGone();
		imageLoader  = new ImageLoader(c);
	}
	
	@Override
	public int getCount() {
		return list == null? 0 : list.size();
	}
	
	/**
	 * Clears the same list object that was passed in, so the caller's list empties too; the stored
	 * list size and the fragment's bottom bar are left as they were.
	 */
	public void removeAll() {
		list.clear();
		this.notifyDataSetChanged();
	}

	/** 刷新列表数据 */
	public void setData(List<PictureTextBean> list){
		 this.list = list; 
		 this.notifyDataSetChanged();
		 currentFrg.setBottomLinearShowOrGone();
		 MyApplication.getInstance().setListsize(list==null?0:list.size());
	}
	
	public ImageLoader getImageLoader(){
		return imageLoader;
	}

	@Override
	public PictureTextBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder =null;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.picture_list_item, null);
			holder = new Holder();
			holder.image = (ImageView) view.findViewById(R.id.picture_item);
			holder.tv = (TextView) view.findViewById(R.id.des_item);
			holder.recordImage = (ImageView) view.findViewById(R.id.record_item);
			holder.recordLenthtv = (TextView) view.findViewById(R.id.sound_time_tv);
			holder.soundLinear = (LinearLayout) view.findViewById(R.id.sound_time_linear);
			holder.recordLinear = (LinearLayout) view.findViewById(R.id.record_linear);
			holder.ordertv = (TextView) view.findViewById(R.id.list_item_des);
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		// Listeners are set again on every bind so that a recycled view captures the current
		// position.
		holder.tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtil.isFastDoubleClick())return;
				showAlearDialog(v, context);
			}
			
		});
		
		
		holder.image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtil.isFastDoubleClick())return;
				//发出选择事件
				MyApplication.getInstance().imageindex = position+1;//选择图片的index
				MyApplication.getInstance().phonetype=Constants.PhotoType.change_photo;//选择图片
				currentFrg.popup_operate();//popup
			}
		});
		PictureTextBean ptb = list.get(position);
		// The bean rides on the description view so doSaveEvent can tell which item to update from
		// the clicked view alone.
		holder.tv.setTag(ptb);
		
		holder.ordertv.setText("第"+(position+1)+"幅");
		
		
		
		//设置图片
		String filePath = ptb.getFilepath();
		 if (!(TextUtils.isEmpty(filePath))) {
    		 Bitmap bmp = imageLoader.getBitmapFromMemCache(filePath);
    		 // Decoding and scaling happen only on a cache miss; later binds of the same path
    		 // reuse the cached bitmap.
    		 if(bmp==null){
    			 bmp  = PhotoManager.zoomImage(filePath, width);
    			 imageLoader.addBitmapToMemoryCache(filePath, bmp);
    		 }
    		holder.image.setImageBitmap(bmp);
         }else{
    		holder.image.setImageResource(R.drawable.default_image);
         }
		//录音
		holder.recordLinear.setTag(position+1);
		// A length of 7 shows as 7''; zero or less hides the badge.
		if(ptb.getRecordtimelenth() > 0 ){
			holder.soundLinear.setVisibility(View.VISIBLE);
			holder.recordLenthtv.setText(ptb.getRecordtimelenth()+"''");
		}else{
			holder.soundLinear.setVisibility(View.GONE);
		}
		// The recording path travels in the tag so the shared click listener can read it back from
		// v.
		holder.soundLinear.setTag(ptb.getRecordfilepath());
		
		holder.soundLinear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(CommonUtil.isFastDoubleClick())return;
				currentFrg.playRecord(context, (ImageView)v.findViewById(R.id.sound_wave_iamge), (String)v.getTag());
			}
		});

		holder.recordLinear.setOnTouchListener(currentFrg.touchListener);
		
		
		
		//设置图片描述
		if(ptb.getDestext() != null){
			holder.tv.setText(ptb.getDestext());
		}
		
		
		return view;
	}
	
	class Holder{
		ImageView image;
		TextView tv;
		ImageView recordImage;
		TextView recordLenthtv;
		LinearLayout soundLinear;
		LinearLayout recordLinear;
		TextView ordertv;
	}
	//编辑描述对话框事件
	private void showAlearDialog(final View tv, final Context context ){
		View view = LayoutInflater.from(context).inflate(R.layout.input_des, null);
		final EditText et = (EditText) view.findViewById(R.id.input_edit_des);
		et.setText(((TextView)tv).getText().toString().trim());
		//根据不同的分辨率，处理EditText不同的显示行数
		if(DensityUtil.getHeight()<=800){
			et.setMinLines(9);
		}else if(DensityUtil.getHeight()<=960){
			et.setMinLines(13);
		}else if(DensityUtil.getHeight()<=1280){
			et.setMinLines(16);
		}
		
		// The field holds only the most recent dialog; both buttons cancel it and then set it back
		// to null.
		alertDialog = new Dialog(context, R.style.loading_dialog);
		alertDialog.setContentView(view);
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//不让软键盘遮挡内容
		alertDialog.setCanceledOnTouchOutside(false);//设置手动关闭dialog
		
		view.findViewById(R.id.cancel_button_input).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						SoftInputUtil.hideSoftInputPanal((Activity) context, et);
						alertDialog.cancel();
						alertDialog = null;
						
					}
				});

		view.findViewById(R.id.save_button_input).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is saved before the keyboard is hidden and the dialog closed.
						doSaveEvent(tv, et);
						//隐藏软键盘
						SoftInputUtil.hideSoftInputPanal((Activity) context, et);
						alertDialog.cancel();
						System.out.println("et:"+String.valueOf(et));
						alertDialog = null;
					}
				});
		//dialog显示后弹出软键盘
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				// The keyboard is requested only once the dialog is showing, through this show
				// listener.
				SoftInputUtil.showSoftInput(context, et);
			}
		});
		alertDialog.show();
		et.requestFocus();
		
	}
	/**
	 * Trimmed text goes both to the description view and to its tagged bean, so "  sea  " is saved
	 * as "sea".
	 */
	private void doSaveEvent(View tv, EditText et){
		((TextView)tv).setText(et.getText().toString().trim());
		PictureTextBean tb  = (PictureTextBean)tv.getTag();
		tb.setDestext(et.getText().toString().trim());
		if(caogao){
			// Only draft lists persist the change, keyed by the picture's file path, with the
			// database closed right after; otherwise the edit lives only in the bean.
			PicturePathDB pdb = new PicturePathDB(context);
			pdb.updateSQL(tb.getFilepath(),tb.getDestext());
			pdb.dbClose();
		}
	}
}

/*
 * Shows the signed-in user's list of uploaded trip albums, along with their score, an editable
 * user name and an avatar. With no network, subOnCreate reads the list from MyTripDB. Otherwise it
 * posts two requests through OperationDispatcher: task 0 for the list and task 1 for the score.
 * Both answers come back to the shared listener, which picks the handling by task id. setListData
 * turns list JSON into MessageItems in the shared list field, which SlideAdapter shows and
 * updateUI uses to decide paging. Deletion runs a network post on a background thread, then
 * updates the list, files and DB on the UI thread, while onStop uploads a changed name or avatar.
 */
package com.brinevio.lvpai.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListenerAdapter;
import com.alverel.httpoperation.PostOperation;
import com.google.gson.Gson;
import com.brinevio.lvpai.activity.MainSlidingActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.bean.WdlvResBean;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.db.MyTripDB;
import com.brinevio.lvpai.http.HttpHelper;
import com.brinevio.lvpai.http.HttpResult;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.parser.UserStatusParser;
import com.brinevio.lvpai.util.CommonUtil;
import com.brinevio.lvpai.util.HttpUtils;
import com.brinevio.lvpai.util.ImageUtil;
import com.brinevio.lvpai.util.SharePrefUtil;
import com.brinevio.lvpai.util.TimeAndDateUtil;
import com.brinevio.lvpai.util.Utility;
import com.brinevio.lvpai.widget.CircularImage;
import com.brinevio.lvpai.widget.slidedeleteview.MessageItem;
import com.brinevio.lvpai.widget.slidedeleteview.SlideAdapter;
import com.brinevio.lvpai.widget.slidedeleteview.SlidingDeleteListView;
import com.brinevio.lvpai.widget.slidedeleteview.SlidingDeleteSlideView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的旅拍列表；
 */
public class MyTripTookFrg extends BaseFragment implements
		SlidingDeleteListView.IXListViewListener,AdapterView.OnItemClickListener,View.OnClickListener{
	
	/**
	 * Shared by the adapter, paging, load-more and delete. The offline and status "8" paths
	 * replace this object with the DB list, so the adapter sees the new list only when updateUI
	 * passes it through setListData.
	 */
	private List<MessageItem> list = new ArrayList<MessageItem>();
	
	protected SlidingDeleteListView listview = null;
	
	private TextView jifenTV = null;
	
	private CircularImage headerImage = null;
	
	private EditText nameEdit = null;
	
	/**标识是否修改了用户名称或头像*/
	private boolean ModifyFlag = false;
	
	private SlideAdapter slideAdapter;
	
	private Handler mHandler;
	
	private boolean inflag = false;
	
	private ImageView searchImage;
	
	@Override
	public void subOnCreate() {
		setContentView(R.layout.fragment_wdlp);
		// The offline path only fills the list; initUI calls updateUI for this case so the banner
		// and adapter reflect the DB data.
		if(!HttpUtils.isConnectingToInternet(getActivity())){
			//从数据库拿数据
			MyTripDB db =new MyTripDB(getActivity());
			list = db.getMessageList();
			db.dbClose();
		}else{
			// The dialog is dismissed by the listener when task 0 answers or when any request
			// fails.
			showProcessDialog();
			//请求列表数据
			doPost(0, Constants.MyTripUrl, 
					Utility.getParames(new String[]{"userId",SharePrefUtil.getUserID()+"",
							"lastdatetime",SharePrefUtil.getLastTimeGap()}));
			//请求积分
			doPost(1, Constants.getJifenUrl, 
					Utility.getParames(new String[]{"userId",SharePrefUtil.getUserID()+""}));
		}
	}
	
	/**
	 * Static, so it holds the one row currently slid open; sliding a different row first shrinks
	 * this one.
	 */
	public static SlidingDeleteSlideView mLastSlideViewWithStatusOn;
	
	@Override
	public void onStop() {
		super.onStop();
		// The trimmed edit text is compared with the saved name, and any difference is saved and
		// also marks the profile for upload.
		if(!nameEdit.getText().toString().trim().equals(SharePrefUtil.getUserName())){
			SharePrefUtil.setUserName(nameEdit.getText().toString().trim());
			ModifyFlag=true;
		}
		if(ModifyFlag){
			//用户名称或者头像发生变化的
			doWeb(2, Constants.upHeaderUrl);
		}
		if(ImageUtil.imageLoader!=null){
			ImageUtil.imageLoader.clearCache();
		}
		
	}
	
	/**
	 * 向服务器发送修改请求
	 */
	public void doWeb(final int id,final String methodUrl){
		// Posts only when online and the stored user id is nonzero; otherwise the change stays
		// local in SharePrefUtil.
		if(HttpUtils.isConnectingToInternet(getActivity())&&SharePrefUtil.getUserID()!=0){
			new Thread(new Runnable() {
				public void run() {
					List<File> filelist = new ArrayList<File>();
					Map<String,String> map = new HashMap<String,String>();
					map.put("userId", SharePrefUtil.getUserID()+"");
					map.put("userName", nameEdit.getText().toString().trim());
					
					// The avatar file is attached only when it exists; otherwise the file list is
					// null and only the form fields are sent.
					File file =new File(PhotoManager.getHeaderPath());
					if(file.exists()){
						filelist.add(file);
					}else{
						filelist =null;
					}
					
					HttpHelper helper = new HttpHelper();
					HttpResult result = helper.post(methodUrl, null, map, filelist, null);
					if(result.getErrorCode()!="SUCCESS"){
						//失败处理
					}
				}
			}).start();
		}
    }
	/**
	 * Rows tag their ImageView with the image URL. If the row has been recycled, findViewWithTag
	 * returns null, and the resulting NullPointerException is caught and logged instead of
	 * crashing.
	 */
	ImageUtil.ImageCallback callback1 = new ImageUtil.ImageCallback() {
		public void loadImage(Bitmap bitmap, String imageURL) {
			ImageView img;
			try {
				img = (ImageView) listview.findViewWithTag(imageURL);
				img.setImageBitmap(bitmap);
			} catch (NullPointerException e) {
				Log.e("error", "ImageView = null");
			}
		}
	};
	/**
	 * Gson builds an instance of the given class and casts it to WdlvResBean; any parse or cast
	 * exception yields null.
	 */
	public static synchronized WdlvResBean parseBeanFromJson(String result,
			Class<?> T) {
		Gson gson = new Gson();
		WdlvResBean bean = null;
		try {
			bean = (WdlvResBean) gson.fromJson(result, T);
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	/**
	 * Sets the banner text, then enables pull-to-load only while fewer items are loaded than the
	 * total saved from lpCount. For example, 10 items against a total of 25 enables it, and 25
	 * against 25 disables it. An empty list always disables it.
	 */
	private void updateUI(){
		if(list!=null && list.size()>0){
			((TextView)findViewById(R.id.des_wdlp)).setText("以下旅拍已上传 可以浏览分享");
			((TextView)findViewById(R.id.des_wdlp)).setBackgroundColor(getResources().getColor(R.color.gray));
		}else{
			((TextView)findViewById(R.id.des_wdlp)).setText("您还没有旅拍 赶快去生成吧");
			((TextView)findViewById(R.id.des_wdlp)).setBackgroundColor(getResources().getColor(R.color.gray));
		}
		if(list!=null && list.size()!=0){
			slideAdapter.setListData(list);
			if(list.size()<SharePrefUtil.getLvpaiNum()){
				listview.setPullLoadEnable(true);
			}else{
				listview.setPullLoadEnable(false);
			}
		}else{
			listview.setPullLoadEnable(false);
		}
	}
	//我的旅拍列表数据网络请求
		private void doPost(int i, String methodurl,HttpEntity entity){
			PostOperation operation =  null;
			switch (i) {
				case 0:
					//旅拍列表数据
					operation = new PostOperation(0, 
													methodurl, UserStatusParser.class, listener);
					
					operation.setEntity(entity);
					OperationDispatcher.getInstance().request(operation);
					break;
				case 1:
					//积分
					operation = new PostOperation(1, 
							methodurl, UserStatusParser.class, listener);
				
					operation.setEntity(entity);
					OperationDispatcher.getInstance().request(operation);
					break;
				default:
					break;
			}
		}	
		OperationListenerAdapter listener =new OperationListenerAdapter() {

			@Override
			public void onResult(long taskId, Bundle requestInfo,
					HandledResult result) {
				// Runs before any branching, so pull indicators stop even when the result or its
				// obj is null.
				onLoad();
				if(result!=null){
					if(result.obj!=null){
						String str = (String)result.obj;
						switch ((int)taskId) {
							case 0:
								//旅拍
								cancelProcessDialog();
								// The list is updated even if the fragment was detached, but
								// updateUI touches views and resources, so it runs only while
								// added.
								setListData(str);
								if(isAdded()){
									//页面还在
									updateUI();
								}
								break;
							case 1:
								//积分
								try {
									JSONObject js = new JSONObject(str);
									// The whole JSON text is checked for "status" before reading
									// it; the score is shown only when status is "1".
									if(js.toString().contains("status")){
										if(js.getString("status").equals("1")){
											jifenTV.setText(js.getInt("score")+"分");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							default:
								break;
						}
					}
				}
			}
			@Override
			public void onError(long taskId, Bundle requestInfo, Exception e) {
				cancelProcessDialog();
			}
			@Override
			public void onNotOkay(long taskId, Bundle requestInfo,
					int statusCode, String responseMessage) {
				cancelProcessDialog();
			}
			@Override
			public void onError(long taskId, Bundle requestInfo, IOException e) {
				super.onError(taskId, requestInfo, e);
				cancelProcessDialog();
			}
			
		};
		
		/**
		 * Binds header views, fills the name from preferences, sets up the search button and
		 * builds the list with its adapter and listeners.
		 */
		protected void initUI() {
			
			header_title_text.setText(getString(R.string.menu_wdlp_text));
			jifenTV = (TextView)findViewById(R.id.jifen_tv);
			headerImage = (CircularImage)findViewById(R.id.cover_user_photo);
			searchImage = (ImageView)findViewById(R.id.title_right_btnA);
			nameEdit = (EditText)findViewById(R.id.header_tv);
			nameEdit.setText(SharePrefUtil.getUserName());
			
			mHandler=new Handler();
			// After a 200 ms delay, decodes the saved avatar file, or falls back to the default
			// drawable when no file exists.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					File file = new File(PhotoManager.getHeaderPath());
					if(file.exists()){
						headerImage.setImageBitmap(BitmapFactory.decodeFile(PhotoManager.getHeaderPath()));
					}else{
						headerImage.setImageResource(R.drawable.default_header);
					}
				}
			}, 200);
			
			searchImage.setVisibility(View.VISIBLE);
			searchImage.setImageResource(R.drawable.lp_nav_search);
			headerImage.setOnClickListener(this);
			searchImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!CommonUtil.isFastDoubleClick()){
						// Search needs the network; offline it shows a toast and stops.
						if(!HttpUtils.isConnectingToInternet(getActivity())){
							showShortToast("当前网络不可用，不能进行搜索!");
							return;
						}
						Bundle b = new Bundle();
						b.putSerializable("Fragment", Constants.SubFragments.search);
						Intent intent = new Intent();
						intent.putExtras(b);
						// The hosting activity decides how the fragment is shown; any host other
						// than MainSlidingActivity is cast to ThirdActivity.
						if(getActivity() instanceof MainSlidingActivity){
							((MainSlidingActivity)getActivity()).addFragment(new SearchLvpaiFragment(),b);
						}else{
							((ThirdActivity)getActivity()).pushFragment(new SearchLvpaiFragment(),b, true, 0);
						}
					}

				}
			});
			
			listview = (SlidingDeleteListView)findViewById(R.id.wdlplist);
			LayoutInflater mInflater = getActivity().getLayoutInflater();
			slideAdapter = new SlideAdapter(getActivity(),list, mInflater,
					new onSlideListener(),new onDeleteListen(),callback1);
			listview.setAdapter(slideAdapter);
			listview.setOnItemClickListener(this);
			// Load-more stays off until updateUI has seen the data and the saved total.
			listview.setPullLoadEnable(false);
			listview.setEnableSlidingDelete(true);
			listview.setXListViewListener(this);
			if(!HttpUtils.isConnectingToInternet(getActivity())){
				updateUI();
			}
		}
		/**
		 * Ends both pull indicators and resets the refresh label; it is called on every list or
		 * score answer and on offline load-more.
		 */
		private void onLoad() {
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime("刚刚");
		}
		
		@Override
		public void onRefresh() {
			
		}
		
		@Override
		public void onLoadMore() {
			// Sends the last item's dateline as the paging key after 200 ms. updateUI enables
			// load-more only for a non-empty list, so list.get(size-1) has an element. Because the
			// list is non-empty, setListData appends the answer.
			if(HttpUtils.isConnectingToInternet(getActivity())){
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showProcessDialog();
						doPost(0, Constants.MyTripMoreUrl, 
								Utility.getParames(new String[]{"userId",SharePrefUtil.getUserID()+"",
										"dateline",list.get(list.size()-1).dateline}));
					}
				}, 200);
				
			}else{
				onLoad();
			}
		}
		
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Taps are ignored while Constants.caogaohuadong is set, and rapid repeats are
			// filtered out.
			if(!Constants.caogaohuadong){
				if(!CommonUtil.isFastDoubleClick()){
					onItemclick(arg2);
				}
			}
		}
		
		private void onItemclick(int p) {
			MessageItem item = list.get(p);
			String url = item.url;
			String title = item.title;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("URL", url);
			bundle.putString("TITLE", title);
			bundle.putString("IMAGEURL", item.imageurl);
			bundle.putString("PAGECOUNT", item.pageCount);
			// audioCount is stored as text; a value that is not an integer throws
			// NumberFormatException here.
			bundle.putInt("audioCount", Integer.parseInt(item.audioCount));
			bundle.putSerializable("Fragment", Constants.SubFragments.imageurl);
			intent.putExtras(bundle);
			if(getActivity() instanceof MainSlidingActivity){
				((MainSlidingActivity)getActivity()).addFragment(new ImageUrlPageFragment(),bundle);
			}else{
				((ThirdActivity)getActivity()).pushFragment(new ImageUrlPageFragment(),bundle, true, 0);
			}
		}
		/**
		 * When the list is empty, the first array element's status chooses the path: "0" shows a
		 * toast, "8" reloads the list from the DB, and anything else parses every element. A
		 * non-empty list always parses, which is the load-more case. An empty array with an empty
		 * list makes getJSONObject(0) throw, ending in the parse-error toast.
		 */
		private void setListData(String str) {
			JSONArray json;
			try {
				json = new JSONArray(str);
				if(list.size()==0 && json.getJSONObject(0).getString("status").equals("0")){
					toastLong("没有旅拍信息");
					searchImage.setVisibility(View.VISIBLE);
				}else if(list.size()==0 && json.getJSONObject(0).getString("status").equals("8")){
					//从数据库读取旅拍列表
					MyTripDB db = new MyTripDB(getActivity());
					list = db.getMessageList();
					db.dbClose();
					if(list!=null && list.size()==0){
						return;
					}
				}else{
					List<MessageItem> mlist = new ArrayList<MessageItem>();
					for(int i=0;i<json.length();i++){
						JSONObject js = json.getJSONObject(i);
						String dateline = js.getString("dateline");
						// dateline is in seconds, so it is scaled to milliseconds; "1500000000"
						// becomes 1500000000000 ms.
						Date dt=new Date(Long.valueOf(dateline)*1000);
						MessageItem item = new MessageItem();
						item.time = TimeAndDateUtil.dateToStr(dt);
						item.title = js.getString("title");
						item.imageurl = js.getString("imgUrl");
						item.url = js.getString("url");
						item.id = Integer.parseInt(js.getString("id"));
						item.pageCount = js.getString("pageCount");
						item.audioCount = js.getString("audioCount");
						// status is optional per item, so it is read only when the object's text
						// contains the key.
						if(js.toString().contains("status")){
							item.status = js.getString("status");
						}
						item.ids = js.getString("ids");
						item.lpCount = js.getString("lpCount");
						item.viewCount = js.getInt("viewCount");
						item.firstPicTitle = js.getString("firstPicTitle");
						item.dateline =dateline; 
						mlist.add(item);
					}
					// Only the first page replaces the DB contents and saves the newest dateline
					// and the total count, both taken from the first item. Later pages stay in
					// memory only and are flagged as not saved.
					if(list.size()==0){
						//第一次加载数据
						MyTripDB db = new MyTripDB(getActivity());
						db.clear();
						db.insertListData(mlist);
						db.dbClose();
						
						SharePrefUtil.setLastTimeGap(mlist.get(0).dateline);
						SharePrefUtil.setLvpaiNum(Integer.parseInt(mlist.get(0).lpCount));
						for(int i=0;i<mlist.size();i++){
							mlist.get(i).isLoadFromLocal = false;
							mlist.get(i).isSaveTolocal = true;
						}
					}else{
						for(int i=0;i<mlist.size();i++){
							mlist.get(i).isLoadFromLocal = false;
							mlist.get(i).isSaveTolocal = false;
						}
					}
					// Items are appended only after the whole array parsed, so a missing key in
					// any element leaves the list unchanged.
					list.addAll(mlist);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				toastLong("解析数据错误");
			}
		}
		
		@Override
		public void onScrollListener(int pos) {
			
		}
		@Override
		public void onScrollListenerBottom() {
			
		}
		/**
		 * Keeps at most one row slid open by shrinking the previous one when another row slides.
		 */
		private class onSlideListener implements SlidingDeleteSlideView.OnSlideListener{


			@Override
			public void onSlide(View view, int status) {
				if (mLastSlideViewWithStatusOn != null
							&& mLastSlideViewWithStatusOn != view) {
						mLastSlideViewWithStatusOn.shrink();
					}
					
					if (status == SLIDE_STATUS_ON) {
						mLastSlideViewWithStatusOn = (SlidingDeleteSlideView) view;
					}
			}
			
		}
		
		private class onDeleteListen implements SlideAdapter.OnDeleteListener{

			@Override
			public void onDelete(View view, int position) {
				delete_click(position);
			}
			
		}
		
		/**
		 * Deletion needs the network. The confirm label sits on the negative button, which runs
		 * the delete; the cancel label sits on the positive button, which does nothing.
		 */
		private void delete_click(final int p){
			if(!HttpUtils.isConnectingToInternet(getActivity())){
				showShortToast("当前网络不可用，不能进行删除！");
				return;
			}
			new AlertDialog.Builder(getActivity()).setTitle(null)
			.setMessage("确定要删除吗?").setPositiveButton("取消", null)
			.setNegativeButton("确定", new DialogInterface.OnClickListener(){
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if(!CommonUtil.isFastDoubleClick()){
						// The item is looked up by position when the confirmation is clicked.
						deleteItem(list.get(p));
					}
				}
			}).create().show();
		}
		/**
		 * The post runs off the UI thread, and every view, toast and list change goes back through
		 * runOnUiThread on the captured activity.
		 */
		private void deleteItem(final MessageItem item){
			final Activity activity = getActivity(); // the answer may come after the page is left
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String,String> map = new HashMap<String,String>();
					map.put("userId", SharePrefUtil.getUserID()+"");
					map.put("id", item.id+"");
					HttpHelper helper = new HttpHelper();
					HttpResult result = helper.post(Constants.deleteTripUrl, 
							null,map,null,null);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							cancelProcessDialog();
						}
					});
					try {
						// A missing result, missing JSON or missing status key all end in the same
						// failure toast.
						if(result==null || result.getJson()==null){
							//失败
							activity.runOnUiThread(new Runnable() {
								public void run() {
									toastShort("删除失败");
								}
							});
							return;
						}
						final JSONObject json = result.getJson();
						if(!json.toString().contains("status")){
							activity.runOnUiThread(new Runnable() {
								public void run() {
									toastShort("删除失败");
								}
							});
							return;
						}
						// On status 1, the saved total is updated from lpCount, the item is
						// removed, its cached cover file is deleted, its DB row is deleted and the
						// adapter is refreshed.
						if(json.getInt("status")==1){
							activity.runOnUiThread(new Runnable() {
								public void run() {
									toastShort("删除旅拍成功");
									try {
										SharePrefUtil.setLvpaiNum(Integer.parseInt(json.getString("lpCount")));
									} catch (JSONException e) {
										e.printStackTrace();
									}
									list.remove(item);
									// The cached cover's file name is the last path segment of
									// imageurl; "…/a/b.jpg" gives the trip directory plus "b.jpg".
									int postion = item.imageurl.lastIndexOf("/");
									String path = PhotoManager.getMyTripDir()+item.imageurl.substring(postion+1, item.imageurl.length());
									PhotoManager.deleteFiles(path);
									MyTripDB db = new MyTripDB(activity);
									db.deleteSQL(item.id);
									db.dbClose();
									// updateUI runs only when the last item was removed, switching
									// the banner and turning off load-more.
									if(list.size()==0 && isAdded()){
										updateUI();
									}
									slideAdapter.notifyDataSetChanged();
								}
							});
						}else{
							activity.runOnUiThread(new Runnable() {
								public void run() {
									toastShort("删除失败");
								}
							});
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		PopupWindow popwindow = null;
		/**
		 * Acts as a toggle. A showing window is dismissed; the first call inflates, wires and
		 * shows the window; later calls show the same window again.
		 */
		public void popup_operate() {
			if (popwindow != null && popwindow.isShowing()) {
				popwindow.dismiss();
				return;
			} else if(popwindow == null){
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				View layout = inflater.inflate(R.layout.modify_header_layout, null);
		        
				popwindow = new PopupWindow(layout,
		                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
		        layout.findViewById(R.id.menu_camera_tv).setOnClickListener(this);
		        layout.findViewById(R.id.menu_phonealbum_tv).setOnClickListener(this);
		        layout.findViewById(R.id.menu_cancel_tv).setOnClickListener(this);
		        layout.findViewById(R.id.pop_layout).setOnClickListener(this);
		        
		        popwindow.setFocusable(true);
				popwindow.setOutsideTouchable(true);
				popwindow.update();
				// A background drawable is set so that, with outside touch enabled, taps outside
				// the popup dismiss it.
				popwindow.setBackgroundDrawable(new BitmapDrawable());
				popwindow.showAtLocation((View) getActivity().findViewById(R.id.wdlp_main), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		        
			}else{
				popwindow.showAtLocation((View) getActivity().findViewById(R.id.wdlp_main), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			}
		}
		@Override
		public void onClick(View view) {
			// Each menu action first calls popup_operate, which dismisses the showing popup,
			// before starting the camera or album.
			if(!CommonUtil.isFastDoubleClick()){
				switch (view.getId()) {
				case R.id.pop_layout:
					popup_operate();
					break;
				case R.id.cover_user_photo:
					popup_operate();
					break;
				case R.id.menu_camera_tv:
					popup_operate();
					PhotoManager.takePhoto(this);
					break;
				case R.id.menu_phonealbum_tv:
					popup_operate();
					PhotoManager.toAlbum(this);
					break;
				case R.id.menu_cancel_tv:
					popup_operate();
					break;
				}
			}
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request code 0 leads on to PhotoManager's crop step; codes 1 and 3 reload the avatar
			// from the header path and mark it modified so onStop uploads it.
			if (resultCode == getActivity().RESULT_OK) {
				switch (requestCode) {
					case 0:
						PhotoManager.startPhotoZoom(this);
						break;
					case 1:
						ModifyFlag = true;
						headerImage.setImageBitmap(BitmapFactory.decodeFile(PhotoManager.getHeaderPath()));
						break;
					case 3:
						
						ModifyFlag = true;
						headerImage.setImageBitmap(BitmapFactory.decodeFile(PhotoManager.getHeaderPath()));
						break;
				}
			}
		}
	
}

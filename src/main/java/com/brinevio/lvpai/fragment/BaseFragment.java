/*
 * Base for the app's page fragments: it inflates the layout a subclass names, wires the shared
 * header by host activity type, and runs camera, gallery and upload plumbing. The call order is
 * fixed: onCreate calls subOnCreate, where a subclass calls setContentView, then onCreateView
 * inflates that layout once and calls initUI. Photos from takePhoto or toAlbum come back through
 * onActivityResult, which hands them to the onNewPhotoTaken hook. Static fields such as
 * mPhoneAlbum, selectList and the folder paths are shared by every fragment in the process, so one
 * page's changes are seen by the next.
 */
package com.brinevio.lvpai.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinevio.lvpai.activity.ExtraActivity;
import com.brinevio.lvpai.activity.FirstActivity;
import com.brinevio.lvpai.activity.MainSlidingActivity;
import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.activity.SubPageActivity;
import com.brinevio.lvpai.activity.ThirdActivity;
import com.brinevio.lvpai.app.MyApplication;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.interfaces.RefreshImage;
import com.brinevio.lvpai.manager.PhotoManager;
import com.brinevio.lvpai.util.IntentUtil;
import com.brinevio.lvpai.util.SharePrefUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
	protected View rootView = null;
	private int contentViewId = -1;
	protected int CAMERA_REQUEST=101;
	
	protected Bitmap photoee=null;
	
	protected TextView subtitletext=null;
	
	protected String headerpath=null; //头像文件目录+头像名称
	
	/**
	 * Maps an album key to its image rows; each row is a map from which pages read image_path.
	 */
	public static HashMap<String,List<Map<String,String>>> mPhoneAlbum = new HashMap<String, List<Map<String,String>>>();
	protected static List<String> selectList=new ArrayList<String>();
	public static String dirphotopath=null;
	/**
	 * takePhoto and toAlbum refuse to run while this is null.
	 */
	public static String dirpath = null; //SD卡上图片保存根路径
	public static String dirrecordpath=null;
	
	public static String tophotopath=null;
	
	protected String takPhotoFilePath;	
	protected ProgressDialog mAlertDialog;
	Dialog dialog=null;
	
	protected TextView backTV,header_title_text;
	protected ImageView homeBtn;
	protected Button subRightBtn;
	protected ProgressBar title_pBar;
	protected ImageView rightBtnText;
	protected ImageView subLeftBtn;

	protected void setContentView(int id) {
		this.contentViewId = id;
	}

	public View getRootView() {
		return rootView;
	}
	
	protected View findViewById(int id) {
		return this.rootView.findViewById(id);
	}
	
	public FragmentManager getSupportFragmentManager(){
		return this.getActivity().getSupportFragmentManager();
	}
	
	protected RefreshImage getRefrshImage(){
		return null;
	}
	
	protected boolean getUpdateFlag(){
		
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// subOnCreate runs only while no view is kept, so a fragment whose view survives is not
		// set up twice.
		if (rootView == null) {
			subOnCreate();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(contentViewId, null);
			 // SubPageActivity pages leave the header as the layout sets it, FirstActivity hides
			 // it, and the other three hosts bind the title, progress bar and back text and give
			 // the home button a pop or menu action.
			 if(getActivity() instanceof SubPageActivity){
					
				}else if(getActivity() instanceof FirstActivity){
					this.rootView.findViewById(R.id.main_title_text).setVisibility(View.GONE);
					this.rootView.findViewById(R.id.backtv_header).setVisibility(View.GONE);
					this.rootView.findViewById(R.id.homeBtn).setVisibility(View.GONE);
				}else if(getActivity() instanceof ThirdActivity){
					header_title_text = (TextView) this.rootView.findViewById(R.id.main_title_text);
					title_pBar=(ProgressBar) this.rootView.findViewById(R.id.title_right_btn_progress);
					backTV = (TextView) this.rootView.findViewById(R.id.backtv_header);
					homeBtn = (ImageView) this.rootView.findViewById(R.id.homeBtn);
					homeBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((ThirdActivity) getActivity()).popFragment();
						}
					});
				}else if(getActivity() instanceof ExtraActivity){
					header_title_text = (TextView) this.rootView.findViewById(R.id.main_title_text);
					title_pBar=(ProgressBar) this.rootView.findViewById(R.id.title_right_btn_progress);
					backTV = (TextView) this.rootView.findViewById(R.id.backtv_header);
					homeBtn = (ImageView) this.rootView.findViewById(R.id.homeBtn);
					homeBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((ExtraActivity) getActivity()).popFragment();
						}
					});
				}else if(getActivity() instanceof MainSlidingActivity){
					header_title_text = (TextView) this.rootView.findViewById(R.id.main_title_text);
					title_pBar=(ProgressBar) this.rootView.findViewById(R.id.title_right_btn_progress);
					backTV = (TextView) this.rootView.findViewById(R.id.backtv_header);
					homeBtn = (ImageView) this.rootView.findViewById(R.id.homeBtn);
					homeBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((MainSlidingActivity) getActivity()).showLeft();
						}
					});
				}
			initUI();
		} else {
			// On a later call the cached view is detached from its old parent so it can be
			// returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	protected void takePhoto(int num) {
		// num 0 saves a profile picture as userImage.jpg in the header folder; any other num saves
		// imageN.jpg in the img folder, and num is also the request code, so image 3 returns as
		// request code 3.
		if (num==0) {
			headerpath=PhotoManager.getHeaderDir();
			if(headerpath==null){
				showShortToast("创建目录失败!");
				return;
			}else{
				takPhotoFilePath =headerpath+ "userImage.jpg";
			}
		} else {
			if (dirpath == null) {
				showShortToast("创建目录失败!");
				return;
			} else {
				dirphotopath=PhotoManager.getDirPath(dirpath,"img");
				takPhotoFilePath = dirphotopath + "image" + num + ".jpg";
			}
		}
		File picture = null;
		try {
			picture = new File(takPhotoFilePath);
			// An old file is deleted so the camera writes a fresh one; otherwise the parent
			// folders are created.
			if (picture.exists()) {
				picture.delete();
			} else {
				if (!picture.getParentFile().exists()) {
					picture.getParentFile().mkdirs();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// picture stays null only when building the File threw, so it is built again here.
		if (picture == null) {
			picture = new File(takPhotoFilePath);
		}
		Uri uriPicture = Uri.fromFile(picture);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriPicture);
		startActivityForResult(intent,num);
		getActivity().overridePendingTransition(R.anim.pop_bottom_in, R.anim.alpha);
	}
	
	public void refreshThumbnial(final String path,final String topath,final RefreshImage rf){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				File file=new File(path);
				if(file.exists()){
					// Runs on a new thread and does nothing if the source file is missing; rf is
					// passed on to SaveAfterCompress.
					PhotoManager.SaveAfterCompress(getActivity(), path, topath,rf);									
				}	
			}
		}).start();
	}
	
	protected void toAlbum(){
		if (dirpath == null) {
			showShortToast("创建目录失败!");
			return;
		} else {
			dirphotopath=PhotoManager.getDirPath(dirpath,"img");
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, Constants.CHANGEPHOTO_ALBUM);
			getActivity().overridePendingTransition(R.anim.pop_bottom_in, R.anim.alpha);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result whose code is at most the image limit counts as a camera shot,
		// including 0 from the profile picture.
		if (resultCode == Activity.RESULT_OK&&requestCode<SharePrefUtil.getImageNumber()+1) {
			onNewPhotoTaken(requestCode);
		} else if(requestCode==Constants.TITLEINPUT){
			// The new title arrives in the TITLE extra and is handed to refreshTitle.
			String title=data.getStringExtra("TITLE");
			refreshTitle(title);
		}else if(requestCode==Constants.CHANGEPHOTO_ALBUM&&data!=null){
			if(resultCode==Activity.RESULT_OK){
				if (!Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					showShortToast("SD卡不可用");
				} else {				
					// The picked content URI is resolved to a file path through the DATA column,
					// stored in MyApplication.mImagePath, then handed on with CHANGEPHOTO_ALBUM as
					// the number.
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };

					Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						if (cursor.getCount() > 0 && cursor.moveToFirst()) {
							MyApplication.getInstance().mImagePath = cursor.getString(column_index);
							onNewPhotoTaken(Constants.CHANGEPHOTO_ALBUM);
						} else {
							showShortToast("图片未找到");
						}
					} else {
						showShortToast("图片未找到");
					}
				}
			}else{
				showShortToast("获取错误");
			}
		}
	}

	protected void onNewPhotoTaken(int num) {		

	}
	
	protected void refreshTitle(String title){
		
	}
	
	protected ProgressDialog showProgressDialog(int pTitelResID, String pMessage, final DialogInterface.OnCancelListener pCancelClickListener) {
		String title = getResources().getString(pTitelResID);
		return showProgressDialog(title, pMessage, pCancelClickListener);
	}

	protected ProgressDialog showProgressDialog(String pTitle, String pMessage, final DialogInterface.OnCancelListener pCancelClickListener) {
			// Each call shows a new indeterminate, cancelable dialog and keeps only the latest in
			// mAlertDialog.
			mAlertDialog = ProgressDialog.show(getActivity(), pTitle, pMessage, true, true);
			mAlertDialog.setOnCancelListener(pCancelClickListener);
			return mAlertDialog;		
	}
	
	/**
	 * Every toast helper here, the long ones included, ends in showShortToast.
	 */
	protected void toastLong(String s) {
		showShortToast(s);
	}

	protected void toastShort(String s) {
		showShortToast(s);
	}
	
	protected void showShortToast(int pResId) {
		showShortToast(getString(pResId));
	}

	protected void showLongToast(String pMsg) {
		showShortToast(pMsg);
	}

	protected void showShortToast(String pMsg) {
		if (getActivity() == null) {
			return; // the page has been left: nothing to show it on
		}
		// Builds a centered toast from a padded TextView on the toast_black background in place of
		// the default toast layout.
		Toast toast=new Toast(getActivity());
		TextView tv=new TextView(getActivity());
		float sp=getResources().getDimension(R.dimen.toasttextsize);
		tv.setTextSize(sp);
		tv.setText(pMsg);
		tv.setPadding(40, 40, 40, 40);
		tv.setBackgroundResource(R.drawable.toast_black);
		tv.setTextColor(getResources().getColor(R.color.white));
		toast.setView(tv);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	protected void toActivity(Class<?> clss, Bundle bundle,int animate) {
		IntentUtil.start_activity(getActivity(), clss, bundle, false, animate);
	}
	
	protected HttpEntity getMulitipartEntity(JSONObject jobj){
		MultipartEntity entity=new MultipartEntity();
		try {
			// Keys containing image become file parts with the value as the file path, every other
			// value a UTF-8 text part; {"image1":"/x/a.jpg","title":"t"} gives one file part and
			// one text part. A JSON error ends the loop and returns the parts added so far.
			Iterator<?> it=jobj.keys();
			while(it.hasNext()){
				String key=(String) it.next();
				Object value=jobj.get(key);
				if(key.contains("image")){
					File file=new File(value.toString());						
					entity.addPart(key, new FileBody(file));
				}else{
					entity.addPart(key, new StringBody(value.toString(),Charset.forName("UTF-8")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	protected void showProcessDialog(){
		// At most one blocking dialog exists; the back key cannot dismiss it, only
		// cancelProcessDialog, which also clears the field so the next call builds a new one.
		if(dialog==null){
			View v=LayoutInflater.from(getActivity()).inflate(R.layout.process, null);
			dialog =new Dialog(getActivity(), R.style.loading_dialog);
			dialog.setCancelable(false);
			dialog.setContentView(v, new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
			dialog.show();
		}
	}
	
	protected void cancelProcessDialog(){
		if(dialog!=null){
			dialog.cancel();
			dialog=null;
		}
	}

	protected abstract void  initUI();
	
	protected abstract void subOnCreate();
}

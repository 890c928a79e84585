/*
 * Application subclass that publishes itself as a static singleton and prepares app-wide services
 * at startup: CrashHandler, DensityUtil, SharePrefUtil, OperationDispatcher and the saved audio
 * mode. It also reads the device ID. When the stored user ID is 0, it wipes the local picturetitle
 * table and asks the server for an ID. A successful reply saves that ID and uploads the device
 * location: the last known fix if there is one, otherwise the next fix a listener receives.
 * Separately, refreshAlbumList walks external storage on a worker thread and fills
 * BaseFragment.mPhoneAlbum with qualifying JPEG files grouped by folder, then runs a callback.
 */
package com.brinevio.lvpai.app;

import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.alverel.httpoperation.HandledResult;
import com.alverel.httpoperation.OperationDispatcher;
import com.alverel.httpoperation.OperationListenerAdapter;
import com.alverel.httpoperation.PostOperation;
import com.brinevio.lvpai.config.Constants;
import com.brinevio.lvpai.db.LvpaiYoujiDB;
import com.brinevio.lvpai.fragment.BaseFragment;
import com.brinevio.lvpai.interfaces.RefreshCaogao;
import com.brinevio.lvpai.parser.UserStatusParser;
import com.brinevio.lvpai.util.AudioModeUtil;
import com.brinevio.lvpai.util.DensityUtil;
import com.brinevio.lvpai.util.LocationUtil;
import com.brinevio.lvpai.util.SharePrefUtil;
import com.brinevio.lvpai.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application{
	
	/**
	 * Assigned in onCreate, so it is null until the Application has been created; getInstance
	 * returns it as is.
	 */
	public static MyApplication instance = null;
	
	/** 
	 * imagesIndex来对应 可以在哪个一页删除图片
	 */
	public int imageindex;
	public String mImagePath;	

	public int listsize = 0;
	
	/**
	 * Filled by initImsiei in onCreate and sent as the "imei" parameter of the user-ID request, so
	 * it must be set before requestUserId runs.
	 */
	public String imei;
	
	public Constants.PhotoType phonetype;
	
	public static MyApplication getInstance(){
		return instance;
	}
	
	/**
	 * 得到ListView数量
	 * @return
	 */
	public int getListsize() {
		return listsize;
	}
	
	/**
	 * 设置ListView数量
	 * @param listsize
	 */
	public void setListsize(int listsize) {
		this.listsize = listsize;
	}
	
	public HashSet<RefreshCaogao> set = new HashSet<RefreshCaogao>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// instance must be assigned first, because initImsiei and initStatus both reach the
		// context and LvpaiYoujiDB through it.
		instance = this;
		CrashHandler handler=CrashHandler.getInstance();
		handler.init(this);
		DensityUtil.init(this);
		initImsiei();
		SharePrefUtil.init(this);
		OperationDispatcher.getInstance();
		OperationDispatcher.init(this);
		// initStatus comes after initImsiei, SharePrefUtil.init and OperationDispatcher.init
		// because it reads the stored user ID and may post a request carrying imei through the
		// dispatcher.
		initStatus();
		// The saved ttms flag selects the audio mode again on every launch.
		boolean ttms = SharePrefUtil.getTtms();
		AudioModeUtil.setAudioMode(ttms);
	}
	
	/**
     * 开启一线程循环遍历手机中的所有照片文件，并将其按文件夹归类保存【不能在主线程中进行】
     */
    public void refreshAlbumList(final Runnable done) {

        // The scan runs on its own thread and writes into the shared static
        // BaseFragment.mPhoneAlbum, so done is the signal that the map is filled; done must not be
        // null, since it is called even when storage is not mounted.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // 判断SD是否可用【挂在】
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

                    // The walk starts at the storage root, so an image anywhere on it qualifies,
                    // grouped under the folder that directly contains it.
                    getFiles(root);
                }
                done.run(); // still on the scan thread, once the scan has ended
            }
        }).start();
    }

    /**
     * 以文件夹为单位保存所有手机中是照片文件的路径（递归）
     * @param file
     */
    private void getFiles(final File file) {
        // listFiles returns null for a non-directory or an unreadable folder, which ends the
        // recursion at that point.
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (isImageFile(f)) // 判断文件是否是照片文件
                {
                    // Keyed by the containing folder's absolute path; the first image in a folder
                    // creates its list and later ones append. Example: /sdcard/DCIM/a.jpg and
                    // /sdcard/DCIM/b.jpg both land in the list under /sdcard/DCIM, each map
                    // holding name, path, folder name and folder path.
                    if (BaseFragment.mPhoneAlbum.containsKey(file.getAbsolutePath())) {
                        List<Map<String, String>> list = BaseFragment.mPhoneAlbum.get(file.getAbsolutePath());
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("image_name", f.getName());
                        map.put("image_path", f.getAbsolutePath());
                        map.put("image_parent_name", file.getName());
                        map.put("image_parent_path", file.getAbsolutePath());
                        list.add(map);
                    } else {
                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("image_name", f.getName());
                        map.put("image_path", f.getAbsolutePath());
                        map.put("image_parent_name", file.getName());
                        map.put("image_parent_path", file.getAbsolutePath());
                        list.add(map);
                        BaseFragment.mPhoneAlbum.put(file.getAbsolutePath(), list);
                    }
                }

                // Each entry is also tested as a directory, so the whole tree is walked
                // depth-first.
                if (f.isDirectory()) {
                    getFiles(f);
                }
            }
        }
    }

    /**
     * 判断文件是否是照片文件：扩展名为jpg/jpeg，且宽不小于320、高不小于480
     * @param file
     * @return
     */
    private boolean isImageFile(File file) {
        boolean flag = false;
        // Takes everything after the last dot, lowercased: "IMG_01.JPG" gives "jpg". A name with
        // no dot yields the whole name, because lastIndexOf returns -1 and the substring starts at
        // 0.
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length())
                .toLowerCase();
        if (extension.equals("jpg") || extension.equals("jpeg")) {
        	BitmapFactory.Options options = new BitmapFactory.Options();
    		// 将inJustDecodeBounds设置为true，表示不去真正产生bitmap对象，而只去解析它的宽、高度等信息
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(file.getAbsolutePath(), options); // 这里返回的bitmap为null
    		// When the file cannot be decoded, BitmapFactory sets outWidth and outHeight to -1, so
    		// the size test rejects it. The test is orientation-sensitive: 320x480 passes, 480x320
    		// fails.
    		int width = options.outWidth;
    		int height = options.outHeight;
    		if(width >= 320 && height >= 480){
    			flag = true;
    		}
        }
        return flag;
    }
	
	public void initStatus(){
		int id = SharePrefUtil.getUserID();
		// Only a stored ID of 0 leads to the reset: the saved count goes to 0 and the picturetitle
		// rows are cleared before a new ID is requested; any other ID leaves everything as is.
		if(id == 0){
			SharePrefUtil.setLvpaiNum(0);
			LvpaiYoujiDB ldb = new LvpaiYoujiDB(instance);
			ldb.clear();
			ldb.dbClose();
			requestUserId();
		}
	}
	
	private void requestUserId(){
		// Posts imei to getUserIdUrl with request id 0 and handles the reply in listener. Its
		// failure callbacks are empty, so a failed request leaves the ID at 0, and the next launch
		// runs initStatus again.
		PostOperation operation = new PostOperation(0, Constants.getUserIdUrl, UserStatusParser.class, listener);
		HttpEntity entity = Utility.getParames(new String[]{"imei",imei});
		operation.setEntity(entity);
		OperationDispatcher.getInstance().request(operation);
	}
	
	OperationListenerAdapter listener = new OperationListenerAdapter(){
		@Override
		public void onResult(long requestId, Bundle request, HandledResult result) {
			// The reply is read as a JSON string from result.obj, such as
			// {"status":1,"userId":42}. Any other status is ignored, and malformed JSON is only
			// printed.
			if(result == null || result.obj == null)
				return;
			String content = (String) result.obj;
			try {
				JSONObject json = new JSONObject(content);
				int status = json.getInt("status");
				if(status == 1){
					int userid = json.getInt("userId");
					SharePrefUtil.setUserID(userid);
					// With no last known fix, loclistener is registered so that a later update
					// gets uploaded; otherwise the cached fix is uploaded at once.
					Location loc = LocationUtil.getInstance(instance).getLastLocation();
					if(loc == null){
						LocationUtil.getInstance(instance).addLocationListener(loclistener);
						LocationUtil.getInstance(instance).registerLoc();
					}else{
						LocationUtil.getInstance(instance).uploadLoc(loc);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNotOkay(long requestId, Bundle request, int resultCode, String responseString) {
			
		}

		@Override
		public void onError(long requestId, Bundle request, Exception error) {
			
		}
	};
	
	private LocationListener loclistener = new LocationListener(){

		@Override
		public void onLocationChanged(Location location) {
			// Uploads every location delivered to it; the remaining callbacks are left empty.
			LocationUtil.getInstance(instance).uploadLoc(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	};
	
	public void initImsiei(){
		TelephonyManager mTelephonyMgr = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);  
		imei = mTelephonyMgr.getDeviceId();
	}

}

/*
 * Shared app-wide values: server URLs built from base addresses, image size limits, photo paging
 * counts, enums for screens and photo sources, and mutable static flags. The non-final statics act
 * as global state, so a change made in one place is seen everywhere.
 */
package com.brinevio.lvpai.config;

/**
 * 存放一些常量
 * 
 */
public class Constants {
	
	/**
	 * Both base addresses read the same lvpai.server system property. Setting it points every URL
	 * here, getAgencyUrl included, at one host; when it is unset, each keeps its own default.
	 */
	public static final String dns = System.getProperty("lvpai.server", "http://www.travelpic.example");
	private static final String ydns = System.getProperty("lvpai.server", "http://app.panorama.example");
	
	public static final String uploadUrl = dns + "/api.php?op=share_uploadPhotos";
	
	public static final String getJifenUrl = dns + "/api.php?op=share_getscore";
	
	public static final String upHeaderUrl = dns + "/api.php?op=share_userEdit";
	
	public static final String MyTripUrl = dns + "/api.php?op=share_records";
	
	public static final String MyTripMoreUrl = dns + "/api.php?op=share_nextRecords";
	
	public static final String deleteTripUrl = dns + "/api.php?op=share_delStatus";
	
	public static final String searchMyTripUrl = dns + "/api.php?op=share_search";
	
	//获取userId的url
	public static final String getUserIdUrl = dns + "/api.php?op=share_userInfo";
	
	public static final String postLocatioUrl = dns + "/api.php?op=share_location";
	
	public static final String guanggaoUrl = dns + "/api.php?op=share_ad";
	
	public static final String bangdingWeiboUrl = dns + "/api.php?op=share_userconnect";
	public static final String getAgencyUrl = ydns + "/api.php?op=share_getagency";

	public static int currentindext = 0;
	
	public static int IMAGE_NOT_COPRESS_DEFAULT = 200;
	
	public static int IMAGE_NOT_COPRESS_MEDIMU = 150;
	
	public static int IMAGE_NOT_COPRESS_MAX = 100;
	
	public static int IMAGE_CAIDIAN_H = 800;
	
	public static int IMAGE_CAIDIAN_W = 480;
	
	public final static int CHANGEPHOTO_ALBUM = 21;
	
	public final static int TITLEINPUT = 20;
	
	public final static int DEFAULT_NUMBER = 6;  // 每页显示的照片数量
	
	public final static int MAX_NUMBER = 2 * DEFAULT_NUMBER; // 长按每页显示的照片数量
	
	/**
	 * With DEFAULT_NUMBER at 6, MAX_NUMBER is 12 and this is 3*12/4 = 9. Integer division would
	 * truncate if MAX_NUMBER stopped being a multiple of 4.
	 */
	public final static int MEDUM_NUMBER = 3 * MAX_NUMBER / 4; // 短按灵活页显示的照片数量
	
	public static String soundFormatM4a = ".m4a"; // 胶卷的音频
	
	public static String soundFormatAMR = ".amr"; // 游记的音频 
	
	public static enum SubFragments{
		albumnlist,
		albumn,
		imageurl,
		search,
		set,
		draft,
		mytrip
	}
	
	public static enum PhotoType{
		menu_photo,
		change_photo,
		click_photo,
		change_camera,
		change_albumn
	}
	
	/**
	 * 灵感碎片列表  true 为是存草稿箱的进入    false 非草稿箱 
	 */
	public static boolean caogaohuadong = false;
	
	/**
	 * 点击列表的时候，判断能否加载图片
	 */
	public static boolean move = true;
	
	/**
	 * 自定义相机是否打开了侧滑栏
	 */
	public static boolean isSlideOpen = false;
	
}

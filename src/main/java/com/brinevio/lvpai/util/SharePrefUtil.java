package com.brinevio.lvpai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinevio.lvpai.config.Constants;

/**
 * 用户和设置的保存，使用前先init
 */
public class SharePrefUtil {

	private static final String USER_ID = "userId";
	private static final String USER_NAME = "userName";
	private static final String IMAGE_NUMBER = "imageNumber";
	private static final String IMAGE_QUALITY = "imageQuality";
	private static final String LVPAI_NUM = "lvpaiNum";
	private static final String LAST_TIME = "lastTimeGap";
	private static final String TTMS = "ttms";
	private static final String OPEN_CAOGAO = "openCaogao";
	private static final String WEIBO_BANGDING = "weiboBangding";

	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("lvpai", Context.MODE_PRIVATE);
	}

	// 0表示还没有用户
	public static int getUserID() {
		return sp.getInt(USER_ID, 0);
	}

	public static void setUserID(int id) {
		sp.edit().putInt(USER_ID, id).commit();
	}

	public static String getUserName() {
		return sp.getString(USER_NAME, "");
	}

	public static void setUserName(String name) {
		sp.edit().putString(USER_NAME, name).commit();
	}

	// 每个旅拍的照片数：6、9或12
	public static int getImageNumber() {
		return sp.getInt(IMAGE_NUMBER, Constants.DEFAULT_NUMBER);
	}

	public static void setImageNumber(int number) {
		sp.edit().putInt(IMAGE_NUMBER, number).commit();
	}

	// 每张照片压缩后的上限（KB），与照片数对应
	public static int getImageQuality() {
		return sp.getInt(IMAGE_QUALITY, Constants.IMAGE_NOT_COPRESS_DEFAULT);
	}

	public static void setImageQuality(int quality) {
		sp.edit().putInt(IMAGE_QUALITY, quality).commit();
	}

	public static int getLvpaiNum() {
		return sp.getInt(LVPAI_NUM, 0);
	}

	public static void setLvpaiNum(int num) {
		sp.edit().putInt(LVPAI_NUM, num).commit();
	}

	public static String getLastTimeGap() {
		return sp.getString(LAST_TIME, "000000");
	}

	public static void setLastTimeGap(String time) {
		sp.edit().putString(LAST_TIME, time).commit();
	}

	// 听筒模式
	public static boolean getTtms() {
		return sp.getBoolean(TTMS, false);
	}

	public static void setTtms(boolean ttms) {
		sp.edit().putBoolean(TTMS, ttms).commit();
	}

	// 上传后保存到草稿箱
	public static boolean getOpenCaogao() {
		return sp.getBoolean(OPEN_CAOGAO, false);
	}

	public static void setOpenCaogao(boolean open) {
		sp.edit().putBoolean(OPEN_CAOGAO, open).commit();
	}

	public static void setWeibobangding(boolean bangding) {
		sp.edit().putBoolean(WEIBO_BANGDING, bangding).commit();
	}
}

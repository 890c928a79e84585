/*
 * Schema of the Trips table that MyTripDB uses to keep a local copy of the trip list: table name,
 * provider content URI, and a column-to-SQL-type map handed to DatabaseColumn. Apart from _id and
 * item_id, every column is text, the counts included.
 */
package com.brinevio.lvpai.db;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 游记信息类
 * 
 */
public class MyTripColumn extends DatabaseColumn {

	public final static String TABLE_NAME = "Trips";
	/**
	 * Holds MessageItem.id; MyTripDB.deleteSQL matches rows by this column.
	 */
	public final static String COL_ITEM_ID = "item_id";
	public final static String COL_TITLE = "title";
	public final static String COL_TIME = "time";
	public static final String COL_IMAGEURL = "imgUrl";
	public final static String COL_PAGECOUNT = "pageCount";
	public final static String COL_AUDIOCOUNT = "audioCount";
	public static final String COL_LPCOUNT = "lpCount";
	public final static String COL_DATELINE = "dateline"; // 存储时间
	/**
	 * Stored as text although MessageItem.viewCount is an int; MyTripDB.getMessageList parses it
	 * back with Integer.parseInt.
	 */
	public final static String COL_VIEWCOUNT = "viewCount"; // 游记查看数量
	public final static String COL_FIRSTPIC_DES = "firstPicTitle";
	public final static String COL_URL = "url"; // 分享的web地址
	public final static Uri CONTENT_URI = Uri
			.parse("content://com.brinevio.lvpai.provider/" + TABLE_NAME);
	private static final Map<String, String> mColumnMap;

	static {
		mColumnMap = new HashMap<String, String>();
		mColumnMap.put("_id", "integer primary key autoincrement");
		mColumnMap.put(COL_ITEM_ID, "integer");
		mColumnMap.put(COL_TITLE, "text");
		mColumnMap.put(COL_TIME, "text");
		mColumnMap.put(COL_IMAGEURL, "text");
		mColumnMap.put(COL_PAGECOUNT, "text");
		mColumnMap.put(COL_AUDIOCOUNT, "text");
		mColumnMap.put(COL_LPCOUNT, "text");
		mColumnMap.put(COL_DATELINE, "text");
		mColumnMap.put(COL_VIEWCOUNT, "text");
		mColumnMap.put(COL_FIRSTPIC_DES, "text");
		mColumnMap.put(COL_URL, "text");
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public Uri getTableContent() {
		return CONTENT_URI;
	}

	@Override
	protected Map<String, String> getTableMap() {
		return mColumnMap;
	}

}

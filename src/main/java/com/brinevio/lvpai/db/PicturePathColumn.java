/*
 * Schema of the pictureinfos table for DatabaseColumn: table name, provider content URI, and a
 * column-to-SQL-type map covering each picture's path, description, recording path and length,
 * latitude, longitude and time.
 */
package com.brinevio.lvpai.db;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库中字段信息
 * 
 */
public class PicturePathColumn extends DatabaseColumn {

	public final static String TABLE_NAME = "pictureinfos";
	public final static String COL_PATH = "path";
	public final static String COL_DES = "des";
	public final static String COL_RECORD_PATH = "record_path";
	public final static String COL_RECORD_TIMELENTH = "record_timelenth";
	public final static String COL_LATITUDE = "latitude";
	public final static String COL_LONGITUDE = "longitude";
	public final static String COL_TIME = "time";
	public final static Uri CONTENT_URI = Uri
			.parse("content://com.brinevio.lvpai.provider/" + TABLE_NAME);
	private static final Map<String, String> mColumnMap;

	static {
		mColumnMap = new HashMap<String, String>();
		mColumnMap.put("_id", "integer primary key autoincrement");
		mColumnMap.put(COL_PATH, "text");
		mColumnMap.put(COL_DES, "text");
		mColumnMap.put(COL_RECORD_PATH, "text");
		mColumnMap.put(COL_RECORD_TIMELENTH, "integer");
		// SQLite gives any declared type containing "DOUB" REAL affinity, so the coordinates are
		// kept as floating-point values.
		mColumnMap.put(COL_LATITUDE, "double");
		mColumnMap.put(COL_LONGITUDE, "double");
		mColumnMap.put(COL_TIME, "text");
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

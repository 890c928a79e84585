/*
 * Schema of the picturetitle table for DatabaseColumn: table name, provider content URI, and a map
 * from column name to SQL type. LvpaiYoujiDB writes these column names as literals, so renaming
 * one here needs the same change there.
 */
package com.brinevio.lvpai.db;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库中字段信息
 *
 */
public class LvpaiYoujiColumn extends DatabaseColumn {
	
		public final static String TABLE_NAME = "picturetitle";
		public final static String COL_TITLE = "title";
		public final static String COL_TIME = "save_time";
		public static final String COL_ARROW = "arrowable";
		public static final String COUNT = "picture_count";
		public final static Uri CONTENT_URI = Uri
				.parse("content://com.brinevio.lvpai.provider/" + TABLE_NAME);
		private static final Map<String, String> mColumnMap;

		static {
			mColumnMap = new HashMap<String, String>();
			// _id is the autoincrement key; being a HashMap, the map keeps no fixed column order.
			mColumnMap.put("_id", "integer primary key autoincrement");
			mColumnMap.put(COL_TITLE, "text");
			mColumnMap.put(COL_TIME, "text");
			mColumnMap.put(COL_ARROW, "integer");
			mColumnMap.put(COUNT, "integer");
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

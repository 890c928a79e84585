/*
 * Stores one row per photo in the pictureinfos table through DBHelper, holding image path,
 * description, recording path and length, coordinates and a time key. Rows are added with a built
 * SQL string, changed by image path through the updateSQL overloads, read back by time into
 * PictureTextBean objects, and deleted by time or by time and path.
 */
package com.brinevio.lvpai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brinevio.lvpai.bean.PictureTextBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片存储数据库
 * 
 * 
 */
public class PicturePathDB {
	// 操作对象
	private DBHelper dbHelper;
	
	public PicturePathDB(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	// 转义SQL字符串中的单引号
	private static String escape(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	// 保存SQL
	public void insertSQL(String picturepath, String textdescription,
			String strTime,String recordPath,int timeLenth, double latitude,double longitude) {
		// Every value, numbers included, is written as a quoted literal; a path of a'b.jpg goes in
		// as 'a''b.jpg', which SQLite reads back as a'b.jpg.
		String strSQL = "insert into pictureinfos(path,des,record_path,record_timelenth,latitude,longitude,time) values('"
				+ escape(picturepath)
				+ "','"
				+ escape(textdescription)
				+ "','"
				+ escape(recordPath)
				+ "','"
				+ timeLenth
				+ "','"
				+ latitude
				+ "','"
				+ longitude
				+ "','"
				+ escape(strTime)
				+ "')";
		dbHelper.ExecSQL(strSQL);
	}

	// 更新SQL
	public int updateSQL(String path,String des) {
		ContentValues ncv = new ContentValues();
		ncv.put("des", des);
		// Rows are matched by exact image path, passed as a bound argument; the count returned
		// comes straight from DBHelper.update.
		String whereclause = "path=?";
		String[] whereargs = new String[] { path };
		return dbHelper.update("pictureinfos", ncv, whereclause, whereargs);
	}
	
	
	// 更新SQL
	public int updateSQL(String recordPath,int timeLenth,String path) {
		ContentValues ncv = new ContentValues();
		ncv.put("record_path", recordPath);
		ncv.put("record_timelenth", timeLenth);
		String whereclause = "path=?";
		String[] whereargs = new String[] { path };
		return dbHelper.update("pictureinfos", ncv, whereclause, whereargs);
	}
	
	public int updateSQL(double latitude,double longitude,String path) {
		ContentValues ncv = new ContentValues();
		ncv.put("latitude", latitude);
		ncv.put("longitude", longitude);
		String whereclause = "path=?";
		String[] whereargs = new String[] { path };
		return dbHelper.update("pictureinfos", ncv, whereclause, whereargs);
	}

	// 查询列表
	public List<PictureTextBean> getList(String strTime) {
		String strSQL = "select * from pictureinfos where time = ?";
		Cursor cursor = dbHelper.rawQuery(strSQL, new String[] { strTime });
		// An empty result gives null, not an empty list, so callers must check for null.
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

		List<PictureTextBean> listtemp = new ArrayList<PictureTextBean>();

		cursor.moveToFirst();
		// Walks every row from the first; the time column is not copied into the bean.
		while (!cursor.isAfterLast()) {
			PictureTextBean bean = new PictureTextBean();
			bean.setFilepath(cursor.getString(cursor.getColumnIndex("path")));
			bean.setDestext(cursor.getString(cursor.getColumnIndex("des")));
			bean.setRecordfilepath(cursor.getString(cursor.getColumnIndex("record_path")));
			bean.setRecordtimelenth(cursor.getInt(cursor.getColumnIndex("record_timelenth")));
			bean.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
			bean.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
			listtemp.add(bean);
			cursor.moveToNext();
		}
		cursor.close();
		return listtemp;
	}

	// 删除SQL1
	public int deleteSQL(String time) {
		return dbHelper.delete("pictureinfos", "time", time);
	}

	// 删除SQL2
	public int deleteSQL(String path, String time) {
		return dbHelper.delete("pictureinfos", "time", "path", time, path);
	}

	// 关闭SQL
	public void dbClose() {
		dbHelper.closeDb();
	}
	
	
	public void clear(){
		dbHelper.clearFeedTable("pictureinfos");
	}

}

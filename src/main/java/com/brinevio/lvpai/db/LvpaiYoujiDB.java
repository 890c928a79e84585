/*
 * Reads and writes the picturetitle table through the shared DBHelper instance. Updates, title
 * lookup and one delete address rows by their save_time text, so that value serves as each
 * record's key. MyApplication.initStatus calls clear and then dbClose to wipe the table when no
 * user ID is stored.
 */
package com.brinevio.lvpai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LvpaiYoujiDB {
	
	private DBHelper dbHelper;

	public LvpaiYoujiDB(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}
	
	/**
	 * 添加数据
	 * @param title  标题
	 * @param time   查询的时间
	 * @param arrow  是否有箭头
	 * @param count  照片数量
	 */
	public void insertSQL(String title, String time, int arrow, int count) {
		// Every value is bound as a string, so a null title is stored as the text "null", and
		// SQLite's integer affinity turns count and arrow back into integers. count is bound
		// second to match the column list, not the parameter order.
		String sql = "insert into " + "picturetitle" + "(title,picture_count,save_time,arrowable) values(?,?,?,?)";
		dbHelper.getWritableDatabase().execSQL(sql, new Object[]{
				String.valueOf(title), String.valueOf(count), String.valueOf(time), String.valueOf(arrow)});
	}
	
	/**
	 * 修改游记的标题
	 * @param title 标题
	 * @param time  查询的时间
	 * @return      修改的行数
	 */
	public int updateSQL(String title , String time){
		ContentValues values = new ContentValues();
		values.put(LvpaiYoujiColumn.COL_TITLE, title);
		// Changes every row whose save_time equals time and returns how many changed, which is 0
		// if none match.
		return dbHelper.update(LvpaiYoujiColumn.TABLE_NAME, values, LvpaiYoujiColumn.COL_TIME + "=?", new String[]{time});
	}
	
	public int updateArrow(String time, int arrow ){
		ContentValues values = new ContentValues();
		values.put(LvpaiYoujiColumn.COL_ARROW, arrow);
		return dbHelper.update(LvpaiYoujiColumn.TABLE_NAME, values, LvpaiYoujiColumn.COL_TIME + "=?", new String[]{time});
	}	
	
	
	/**
	 * 查询所有的条数
	 * @return
	 */
	public int getNumAll(){
		String sql = "select * from picturetitle";
		
		// Counts by fetching all rows and reading the cursor size; a null or empty cursor gives 0.
		Cursor cursor = dbHelper.rawQuery(sql, null);
		
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			return 0;
		}else{
			int count = cursor.getCount();
			cursor.close();
			return count;
		}	
	}
	
	/**
	 * 按倒序返回所有记录（标题、时间、箭头）
	 * @return 无记录时为null
	 */
	public List<HashMap<String, String>> getList(){
		String sql = "select * from picturetitle";
		
		Cursor cursor = dbHelper.rawQuery(sql, null);
		
		List<HashMap<String, String>> list = null;
		
		HashMap<String, String> item = null;
		
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			// Returns null, not an empty list, when the table has no rows, so callers must check
			// for null.
			return list;
		} else {
			list = new ArrayList<HashMap<String, String>>();
			// Walks from the last row back to the first, so items come out in the reverse of the
			// cursor order; arrow is turned into text, e.g. 1 becomes "1".
			cursor.moveToLast();
    		while(!cursor.isBeforeFirst()) {
    			item = new HashMap<String, String>();
    			item.put("title" , cursor.getString(cursor.getColumnIndex("title")));
    			item.put("time", cursor.getString(cursor.getColumnIndex("save_time")));
    			item.put("arrow", cursor.getInt(cursor.getColumnIndex("arrowable")) + "");
    			list.add(item);
    			cursor.moveToPrevious();
    		}
    		cursor.close();
		} 
		return list;
	}
	
	
	
	/**
	 * 删除数据库中的那一条游记记录
	 * @param time
	 * @return
	 */
	public int deleteSQL(String time){
		return dbHelper.delete("picturetitle", "save_time", time);
	}
	
	/**
	 * 删除数据库中的指定条数的记录
	 */
	public int deleteSQL(int id) {
		return dbHelper.delete("picturetitle", id);
	}
	
	/**
	 * 根据时间查询数据库返回标题
	 * @param time
	 * @return
	 */
	public String getTitle(String time) {
		String sql = "select * from picturetitle where save_time = ?";
		Cursor cursor = dbHelper.rawQuery(sql, new String[]{time});
		String title = "";
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			// Returns "" when nothing matches, and the first matching row's title when several
			// rows share the same time.
			return title;
		} else {
			if(cursor.moveToFirst())
				title = cursor.getString(cursor.getColumnIndex("title"));
			cursor.close();
		}
		return title;
	}
	
	public void dbClose(){
		dbHelper.closeDb();
	}
	
	public void clear(){
		dbHelper.clearFeedTable("picturetitle");
	}
}

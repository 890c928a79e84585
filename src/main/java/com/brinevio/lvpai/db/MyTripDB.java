/*
 * Caches MessageItem rows in the Trips table through the shared DBHelper. Items go in one at a
 * time or as a batch inside a transaction, come back as new MessageItem objects, and are removed
 * by item_id or all at once. Every field is written as text and parsed back on read, so the write
 * and read sides must agree on column names and formats.
 */
package com.brinevio.lvpai.db;

import android.content.Context;
import android.database.Cursor;

import com.brinevio.lvpai.widget.slidedeleteview.MessageItem;

import java.util.ArrayList;
import java.util.List;

public class MyTripDB {
	
	private DBHelper dbHelper;

	public MyTripDB(Context context){
		dbHelper = DBHelper.getInstance(context);
	}
	
	public void insertSQL(MessageItem item) {
		// The eleven columns and eleven placeholders must stay in the same order as the value
		// array below. String.valueOf turns a null field into the text "null" and viewCount into
		// digits, e.g. 12 into "12".
		String sql = "insert into " + MyTripColumn.TABLE_NAME + "(" + 
										MyTripColumn.COL_ITEM_ID +","+
										MyTripColumn.COL_TITLE+","+
										MyTripColumn.COL_TIME+","+ 
										MyTripColumn.COL_IMAGEURL+"," +
										MyTripColumn.COL_PAGECOUNT + "," +
										MyTripColumn.COL_AUDIOCOUNT + "," +
										MyTripColumn.COL_LPCOUNT + "," +
										MyTripColumn.COL_DATELINE + "," +
										MyTripColumn.COL_VIEWCOUNT + "," +
										MyTripColumn.COL_FIRSTPIC_DES + "," +
										MyTripColumn.COL_URL +
										") " +
							"values(?,?,?,?,?,?,?,?,?,?,?)";
		dbHelper.getWritableDatabase().execSQL(sql, new Object[]{
										String.valueOf(item.id),
										String.valueOf(item.title),
										String.valueOf(item.time),
										String.valueOf(item.imageurl),
										String.valueOf(item.pageCount),
										String.valueOf(item.audioCount),
										String.valueOf(item.lpCount),
										String.valueOf(item.dateline),
										String.valueOf(item.viewCount),
										String.valueOf(item.firstPicTitle),
										String.valueOf(item.url)
									});
	}
	
	/**
	 * 批量添加
	 * @param list
	 */
	public void insertListData(List<MessageItem> list){
		int len = list.size();
		// One transaction around the loop commits all rows together rather than once per insert;
		// an empty list just opens and ends an empty transaction.
		dbHelper.getWritableDatabase().beginTransaction();
		for(int i = 0;i<len;i++){
			MessageItem item = list.get(i);
			insertSQL(item);
		}
		// Without setTransactionSuccessful before endTransaction, SQLite rolls back every insert
		// made in the loop.
		dbHelper.getWritableDatabase().setTransactionSuccessful();
		dbHelper.getWritableDatabase().endTransaction();
	}
	
	public void dbClose(){
		dbHelper.closeDb();
	}
	
	/**
	 * 根据id删除
	 * @param itemid
	 */
	public void deleteSQL(int itemid){
		// itemid is an int, so only digits enter the SQL text. The quoted literal still matches
		// because item_id has integer affinity, so '5' compares equal to 5.
		String sql = "delete  from "+MyTripColumn.TABLE_NAME+" where "+MyTripColumn.COL_ITEM_ID+" = '"+itemid+"'";
		dbHelper.ExecSQL(sql);
	}
	
	/**
	 * 清空表
	 */
	public void clear(){
		dbHelper.clearFeedTable(MyTripColumn.TABLE_NAME);
	}
	
	
	/**
	 * 得到列表
	 * @return
	 */
	public List<MessageItem> getMessageList(){
		List<MessageItem> list = new ArrayList<MessageItem>();
		String sql = "select * from "+MyTripColumn.TABLE_NAME;
		Cursor cursor = dbHelper.rawQuery(sql,null);
		// An empty table yields an empty list, unlike LvpaiYoujiDB.getList, which returns null.
		while(cursor.moveToNext()){
			String title = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_TITLE));
			String time = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_TIME));
			String imageurl = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_IMAGEURL));
			String pagecount = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_PAGECOUNT));
			String audiocount = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_AUDIOCOUNT));
			String lpcount = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_LPCOUNT));
			String dateline = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_DATELINE));
			String viewcount = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_VIEWCOUNT));
			String firstdes = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_FIRSTPIC_DES));
			String url = cursor.getString(cursor.getColumnIndex(MyTripColumn.COL_URL));
			int itemid = cursor.getInt(cursor.getColumnIndex(MyTripColumn.COL_ITEM_ID));
			MessageItem item = new MessageItem();
			item.title = title;
			item.imageurl = imageurl;
			item.audioCount = audiocount;
			item.lpCount = lpcount;
			item.dateline = dateline;
			item.time = time;
			// viewcount was written with String.valueOf(int), so "12" parses back to 12; a
			// non-numeric value would throw NumberFormatException.
			item.viewCount = Integer.parseInt(viewcount);
			item.firstPicTitle = firstdes;
			item.url = url;
			item.pageCount = pagecount;
			item.isSaveTolocal = false;
			item.isLoadFromLocal = true;
			item.id = itemid;
			list.add(item);
		}
		cursor.close();
		return list;
	}
}

/*
 * Single shared SQLite database whose three tables are built from the column maps of their
 * DatabaseColumn classes. Callers get it through getInstance and run updates, raw queries and
 * deletes through thin wrappers, each of which opens the writable database again.
 */
package com.brinevio.lvpai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/**
 * 全局唯一的数据库，三张表由各Column类的字段表建出
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "lvpai.db";
	private static final int DB_VERSION = 1;
	/**
	 * The tables in this array are the ones created, and the ones dropped on upgrade.
	 */
	private static final DatabaseColumn[] TABLES = { new LvpaiYoujiColumn(), new MyTripColumn(), new PicturePathColumn() };
	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			// Holding the application context means the singleton never keeps an activity alive.
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (DatabaseColumn table : TABLES) {
			// Builds statements such as "create table t (_id integer primary key,path text)", with
			// the columns in the map's iteration order.
			StringBuilder sql = new StringBuilder("create table " + table.getTableName() + " (");
			for (Map.Entry<String, String> col : table.getTableMap().entrySet()) {
				sql.append(col.getKey()).append(' ').append(col.getValue()).append(',');
			}
			// Turns the trailing comma after the last column into the closing parenthesis.
			sql.setCharAt(sql.length() - 1, ')');
			db.execSQL(sql.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every table and recreates it empty, so stored rows do not survive a
		// version change.
		for (DatabaseColumn table : TABLES) {
			db.execSQL("drop table if exists " + table.getTableName());
		}
		onCreate(db);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public Cursor rawQuery(String sql, String[] args) {
		// The returned Cursor belongs to the caller, who has to close it.
		return getWritableDatabase().rawQuery(sql, args);
	}

	public int delete(String table, String col, String value) {
		// The value is passed as a bound argument, so it is never spliced into the SQL. The result
		// is the number of rows deleted.
		return getWritableDatabase().delete(table, col + "=?", new String[] { value });
	}

	// 按_id删除
	public int delete(String table, int id) {
		return delete(table, "_id", String.valueOf(id));
	}

	public int delete(String table, String col1, String col2, String v1, String v2) {
		return getWritableDatabase().delete(table, col1 + "=? and " + col2 + "=?", new String[] { v1, v2 });
	}

	public void ExecSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void clearFeedTable(String table) {
		// A null where clause deletes every row and keeps the table.
		getWritableDatabase().delete(table, null, null);
	}

	public void closeDb() {
		// 所有调用者共用这一个库，草稿又在子线程里保存，所以库一直开着，直到进程结束
	}
}

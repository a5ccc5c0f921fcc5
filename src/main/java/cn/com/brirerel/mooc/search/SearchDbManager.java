/*
 * Keeps a single shared handle to the writable search database, opened in the constructor on the
 * first getInstance call, and forwards delete, insert and query to it unchanged.
 */
package cn.com.brirerel.mooc.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * @description 课程搜索本地数据库管理类
 * 
 */

public class SearchDbManager {

	private static SearchDbManager instance = null;
	private SearchDbHelper dbHelper;
	private SQLiteDatabase database;

	private SearchDbManager(Context context) {

		this.dbHelper = new SearchDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	public static SearchDbManager getInstance(Context context) {

		if (instance == null) {
			instance = new SearchDbManager(context);
		}
		return instance;
	}

	/**
	 * Returns the number of rows removed, which is zero when nothing matches.
	 */
	public int delete(String table, String where, String[] whereArgs) {

		return database.delete(table, where, whereArgs);
	}

	/**
	 * Replace removes any row clashing on the keyword, token and type key before inserting. It
	 * returns the new row id, or -1 on error.
	 */
	public long insert(String table, ContentValues vaules) {

		return database.replace(table, null, vaules);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
}

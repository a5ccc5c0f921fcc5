/*
 * Holds one process-wide handle to the writable password database, opened once when the single
 * instance is built, and passes inserts and queries straight through to it.
 */
package cn.com.brirerel.mooc.password;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * @description 密码本地数据库管理类
 * 
 */
public class PasswordDbManager {

	private static PasswordDbManager instance = null;
	private PasswordDbHelper dbHelper;
	private SQLiteDatabase database;

	private PasswordDbManager(Context context) {

		this.dbHelper = new PasswordDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	public static PasswordDbManager getInstance(Context context) {

		if (instance == null) {
			instance = new PasswordDbManager(context);
		}
		return instance;
	}

	/**
	 * Uses replace, so a row clashing on a unique key is removed first and the new row gets a
	 * fresh _id. Returns -1 on error.
	 */
	public long insert(String table, ContentValues vaules) {

		return database.replace(table, null, vaules);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
}

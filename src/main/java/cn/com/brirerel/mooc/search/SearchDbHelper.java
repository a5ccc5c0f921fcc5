/*
 * Defines the search history database at version 2 with one table in which resv_one holds the
 * search type and each keyword, token and type triple is unique. Upgrading from any older version
 * drops and recreates the table, so all stored history is lost.
 */
package cn.com.brirerel.mooc.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchDbHelper extends SQLiteOpenHelper {

	public static String COLUMN_KEYWORD = "keyword";
	public static String COLUMN_TIMESTAMP = "timestamp";
	public static String COLUMN_TOKEN = "token";
	
	public static String COLUMN_RESV_ONE = "resv_one";
	public static String COLUMN_RESV_TWO = "resv_two";
	public static String COLUMN_RESV_THREE = "resv_three";
	public static String COLUMN_RESV_FOUR = "resv_four";
	public static String COLUMN_RESV_FIVE = "resv_five";
	
	/**
	 * Written into resv_one to keep the two search histories apart within one table.
	 */
	public static String TYPE_COURSE = "SEARCH_TYPE_COURSE";
	public static String TYPE_TIKU = "SEARCH_TYPE_TIKU";

	/**
	 * resv_one has INTEGER affinity, but SQLite stores non-numeric strings such as the TYPE values
	 * as text, so equality tests on them still match.
	 */
	private static final String CREATE_TABLE_SQL = " CREATE TABLE IF NOT EXISTS "
			+ " search(_id INTEGER primary key autoincrement,"
			+ COLUMN_KEYWORD + " TEXT NOT NULL, "
			+ COLUMN_TIMESTAMP + " TEXT, "
			+ COLUMN_TOKEN + " TEXT, "
			+ COLUMN_RESV_ONE + " INTEGER, "
			+ COLUMN_RESV_TWO + " TEXT, "
			+ COLUMN_RESV_THREE + " TEXT, "
			+ COLUMN_RESV_FOUR + " TEXT, "
			+ COLUMN_RESV_FIVE + " TEXT, "
			+ "UNIQUE (" + COLUMN_KEYWORD + "," + COLUMN_TOKEN + "," + COLUMN_RESV_ONE + ")"
			+ ")";
	
	public SearchDbHelper(Context context) {
		super(context, "search.db", null, 2);
	}

	private void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 kept one keyword per user for both kinds of search; the history is rebuilt.
		db.execSQL("DROP TABLE IF EXISTS search");
		createTable(db);
	}
}

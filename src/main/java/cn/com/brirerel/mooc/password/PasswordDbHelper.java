/*
 * Creates the password database at version 1 with one table keyed by an autoincrement _id and
 * unique on the sys_id and telephone pair. onUpgrade does nothing.
 */
package cn.com.brirerel.mooc.password;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PasswordDbHelper extends SQLiteOpenHelper {

	public static String COLUMN_SYS_ID = "sys_id";
	public static String COLUMN_TELEPHONE = "telephone";
	public static String COLUMN_PASSWORD = "password";

	/**
	 * These reserved names are not columns of the password table built below.
	 */
	public static String COLUMN_RESV_ONE = "resv_one";
	public static String COLUMN_RESV_TWO = "resv_two";
	public static String COLUMN_RESV_THREE = "resv_three";
	public static String COLUMN_RESV_FOUR = "resv_four";
	public static String COLUMN_RESV_FIVE = "resv_five";

	/**
	 * The UNIQUE clause is what makes PasswordDbManager.insert's replace overwrite a saved pair
	 * instead of adding a second row.
	 */
	private static final String CREATE_TABLE_SQL = " CREATE TABLE IF NOT EXISTS "
			+ " password(_id INTEGER primary key autoincrement,"
			+ COLUMN_SYS_ID + " TEXT NOT NULL, "
			+ COLUMN_TELEPHONE + " TEXT, "
			+ COLUMN_PASSWORD + " TEXT, "
			+ "UNIQUE (" + COLUMN_SYS_ID + "," + COLUMN_TELEPHONE + ")"
			+ ")";

	public PasswordDbHelper(Context context) {
		super(context, "password.db", null, 1);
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
	}
}

/*
 * Creates and opens the SQLite database that holds one row per download record, in a single table
 * of VARCHAR data columns plus an auto-increment id. The DAO in this package builds one helper and
 * opens and closes the database through it on each call.
 */
package cn.com.brirerel.mooc.download.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {
	/**
	 * Table name used by the DAO, which builds all of its SQL from this constant.
	 */
	public static final String TABLE_DOWNLOAD_INFO="downloadinfo";
	private static SQLiteDatabase.CursorFactory defaultFactory=null;
	
	public DownloadDbHelper(Context context) {
		this(context,"filedownloaddatabase", defaultFactory, 1);
	}
	
	public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//下载信息表
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_DOWNLOAD_INFO+
				" (id INTEGER PRIMARY KEY  AUTOINCREMENT "
				+ " NOT NULL , platformID VARCHAR, userPhone VARCHAR, "
				+ "taskID VARCHAR, url VARCHAR, filePath VARCHAR, "
				+ "fileName VARCHAR, fileSize VARCHAR, downLoadSize VARCHAR, "
				+ "materialID VARCHAR, courseID VARCHAR, questionID VARCHAR, "
				+ "downloadStatus VARCHAR, downloadSpeed VARCHAR, "
				+ "mediaType VARCHAR, resv1 VARCHAR, resv2 VARCHAR, resv3 VARCHAR, resv4 VARCHAR, resv5 VARCHAR)");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

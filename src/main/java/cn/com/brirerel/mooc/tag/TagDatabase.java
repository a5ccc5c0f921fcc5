/*
 * Wraps one SQLiteDatabase, opened writable through TagDatabaseHelper, and passes query, delete,
 * replace and transaction calls to it unchanged. getInstance keeps a single shared instance, built
 * on the first call with that call's context; later calls ignore their context. Callers pair
 * beginTransaction with setTransactionSuccessful and endTransaction, as SQLiteDatabase requires.
 */
package cn.com.brirerel.mooc.tag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TagDatabase {
	
	private TagDatabaseHelper helper;
	private SQLiteDatabase database;
	private static TagDatabase instance = null;
	
	private TagDatabase(Context context) {
		
		helper = new TagDatabaseHelper(context);
		// On the first open of tag.db, getWritableDatabase runs the helper's onCreate, which
		// creates the tag table.
		database = helper.getWritableDatabase();
	}
	
	public static TagDatabase getInstance(Context ctx) {	
		
        if (instance == null) {        
        	if (instance == null) {                
        		instance = new TagDatabase(ctx);            
        	}        
        }
        return instance;
    }
	
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {

		return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public void beginTransaction() {
		this.database.beginTransaction();
	}

	public void replace(String table, ContentValues values) {

		this.database.replace(table, null, values);
	}

	public void delete(String table, String whereClause, String[] whereArgs ) {

		this.database.delete(table, whereClause, whereArgs);
	}

	public void setTransactionSuccessful() {
		this.database.setTransactionSuccessful();
	}

	public void endTransaction() {
		this.database.endTransaction();
	}
}

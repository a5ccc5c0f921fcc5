/*
 * Reads and writes rows of the local password table through the shared PasswordDbManager, which
 * each method fetches into a static field on first use. Lookups turn each matching cursor row into
 * a new Account holding sys_id, telephone and password. Saving writes one Account by replace, so
 * the unique (sys_id, telephone) pair keeps a single row. Every method ignores any Context passed
 * in and uses the application context.
 */
package cn.com.brirerel.mooc.password;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 用户名-密码数据层
 * 
 */
public class PasswordDao {

	private static final String TAG = PasswordDao.class.getSimpleName();
	
	/**
	 * Filled by whichever method runs first and reused afterwards; getInstance hands out one
	 * shared manager in any case.
	 */
	private static PasswordDbManager manager = null;
	
	/**
	 * Finds the row whose sys_id equals user and whose telephone column equals pwd. Returns null
	 * when no row matches or when any step, including the close, throws.
	 */
	public static Account findPassword(Context context, String user, String pwd) {
		Account account = null;
		
		try {
			/*
			 * SELECT * FROM password WHERE sys_id = ? AND telephone = ?
			 */
			context = HJApplication.getAppContext();
			if (manager == null) {
				manager = PasswordDbManager.getInstance(context);
			}
			
			String selection = PasswordDbHelper.COLUMN_SYS_ID + " = ?" + " and " + PasswordDbHelper.COLUMN_TELEPHONE + " = ?";
			String[] selectionArgs = {user, pwd};
			// The unique (sys_id, telephone) key allows one row at most here, so only the first
			// row is read.
			Cursor cursor = manager.query("password", null, selection, selectionArgs, null, null, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				account = new Account();
				account.sysId = cursor.getString(cursor.getColumnIndex(PasswordDbHelper.COLUMN_SYS_ID));
				account.telephone = cursor.getString(cursor.getColumnIndex(PasswordDbHelper.COLUMN_TELEPHONE));
				account.password = cursor.getString(cursor.getColumnIndex(PasswordDbHelper.COLUMN_PASSWORD));
			}
			
			// IMPORTANT: release the cursor!
			cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			account = null;
		}
		
		return account;
	}
	
	/**
	 * Returns every row whose telephone equals user. The list is empty when nothing matches, and
	 * null if the query or reading throws.
	 */
	public static List<Account> findPasswordsByTelephone(Context context, String user) {
		List<Account> accountList = null;
		
		try {
			/*
			 * SELECT * FROM password WHERE telephone = ?
			 */
			context = HJApplication.getAppContext();
			if (manager == null) {
				manager = PasswordDbManager.getInstance(context);
			}
			
			String selection = PasswordDbHelper.COLUMN_TELEPHONE + " = ?";
			String[] selectionArgs = {user};
			Cursor cursor = manager.query("password", null, selection, selectionArgs, null, null, null);
			
			accountList = new ArrayList<>();
			if (cursor.moveToFirst()) {
				do {
					Account account = new Account();
					account.sysId = cursor.getString(cursor.getColumnIndex(PasswordDbHelper.COLUMN_SYS_ID));
					account.telephone = cursor.getString(cursor.getColumnIndex(PasswordDbHelper.COLUMN_TELEPHONE));
					account.password = cursor.getString(cursor.getColumnIndex(PasswordDbHelper.COLUMN_PASSWORD));
					accountList.add(account);
				} while (cursor.moveToNext());
			}
			cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			accountList = null;
		}
		
		return accountList;
	}
	
	/**
	 * Unlike the lookups, exceptions here are not caught and reach the caller.
	 */
	public static void savePassword(Account act) {
		Context context = HJApplication.getAppContext();
		if (manager == null) {
			manager = PasswordDbManager.getInstance(context);
		}
		
		ContentValues values = new ContentValues();
		values.put(PasswordDbHelper.COLUMN_SYS_ID, act.sysId);
		values.put(PasswordDbHelper.COLUMN_TELEPHONE, act.telephone);
		values.put(PasswordDbHelper.COLUMN_PASSWORD, act.password);
		// Replace deletes any row with the same sys_id and telephone before inserting, so saving
		// an existing pair overwrites its password. rowId is -1 on failure.
		long rowId = manager.insert("password", values);
		
		Logger.error("交通云教育_","密码保存操作：" + rowId);
	}

}

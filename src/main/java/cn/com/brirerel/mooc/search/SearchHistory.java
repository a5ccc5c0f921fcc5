/*
 * Keeps per-user search keyword history in two lists, course and tiku, held in one search table
 * and told apart by the type string in resv_one. Each operation reads the current user token from
 * the application context, fetches the shared SearchDbManager into a static field on first use,
 * and filters by token and type, so rows saved under other tokens are left out. Adding re-stamps
 * an existing keyword, reading returns the newest fifteen, and deletes remove one keyword or every
 * entry of that type. The tiku methods mirror the course ones, differing only in the type
 * constant.
 */
package cn.com.brirerel.mooc.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.tag.bean.SearchBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 课程搜索历史本地存储工具类
 * 
 */
public class SearchHistory {
	
	private static SearchDbManager dbManager = null;
	
	/**
	 * Returns at most fifteen course entries for the current token, newest first, and an empty
	 * list when there are none.
	 */
	public static List<SearchBean> getCourseSearches(Context context) {
		
		context = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(context);
		
		String type = SearchDbHelper.TYPE_COURSE;
		
		List<SearchBean> result = new ArrayList<SearchBean>();
		
		if (dbManager == null) {
			dbManager = SearchDbManager.getInstance(context);
		}

		String selection = SearchDbHelper.COLUMN_TOKEN + " = ?" + " and " + SearchDbHelper.COLUMN_RESV_ONE + " =? ";
		String[] selectionArgs = { token, type };

		// The query method takes no limit argument, so LIMIT is appended to the ORDER BY text.
		// Timestamps are millisecond strings in a TEXT column, so the sort is textual; it matches
		// numeric order while all values have the same digit count.
		String orderBy = SearchDbHelper.COLUMN_TIMESTAMP + " DESC " + " LIMIT 15";

		Cursor cursor = dbManager.query("search", null, selection, selectionArgs, null, null, orderBy);

		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				SearchBean bean = new SearchBean();
				bean.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				bean.keyword = cursor.getString(cursor.getColumnIndex(SearchDbHelper.COLUMN_KEYWORD));
				bean.timestamp = cursor.getString(cursor.getColumnIndex(SearchDbHelper.COLUMN_TIMESTAMP));
				bean.token = cursor.getString(cursor.getColumnIndex(SearchDbHelper.COLUMN_TOKEN));
				bean.type = cursor.getString(cursor.getColumnIndex(SearchDbHelper.COLUMN_RESV_ONE));

				result.add(bean);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return result;
	}
	
	/**
	 * Removes the course entry with this keyword for the current token. The unique key allows one
	 * such row per non-null token.
	 */
	public static void deleteCourseSearch(Context context, String keyword) {
		
		context = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(context);
		String type = SearchDbHelper.TYPE_COURSE;
		
		if (dbManager == null) {
			dbManager = SearchDbManager.getInstance(context);
		}
		int result = dbManager.delete("search",
				SearchDbHelper.COLUMN_KEYWORD + "= ? AND " + SearchDbHelper.COLUMN_TOKEN + " = ? AND "
						+ SearchDbHelper.COLUMN_RESV_ONE + " = ? ",
				new String[] { keyword, token, type });
		Logger.error("交通云教育_搜索__", "::::::deleteSearch : " + result);
	}
	
	/**
	 * Deletes every course entry for the current token. Unlike deleteCourseSearch, any exception
	 * is printed and swallowed.
	 */
	public static void clearCourseSearches(Context context) {
		try {
			context = HJApplication.getAppContext();
			if (dbManager == null) {
				dbManager = SearchDbManager.getInstance(context);
			}

			String token = AppUtils.getUserToken(context);
			String type = SearchDbHelper.TYPE_COURSE;
			
			int code = dbManager.delete("search", SearchDbHelper.COLUMN_TOKEN + " = ? " + " and "
					+ SearchDbHelper.COLUMN_RESV_ONE + " = ? ",
					new String[] { token, type });
			Logger.error("交通云教育_数据库__", "deleteSearchs : " + code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null or empty keyword is ignored and nothing is written.
	 */
	public static void addCourseSearch(Context context, String keyword) {
		
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		
		context = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(context);
		String type = SearchDbHelper.TYPE_COURSE;
		
		if (dbManager == null) {
			dbManager = SearchDbManager.getInstance(context);
		}

		ContentValues values = new ContentValues();

		// Example: saving a keyword that is already stored replaces its row. The new row carries
		// the new time and a fresh _id, so the keyword moves to the top of getCourseSearches.
		String timestamp = String.valueOf(System.currentTimeMillis());

		values.put(SearchDbHelper.COLUMN_KEYWORD, keyword);
		values.put(SearchDbHelper.COLUMN_TIMESTAMP, timestamp);
		values.put(SearchDbHelper.COLUMN_TOKEN, token);
		values.put(SearchDbHelper.COLUMN_RESV_ONE, type);

		// Insert failures are printed and swallowed, so the caller gets no sign that the keyword
		// was not saved.
		try {
			dbManager.insert("search", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like getCourseSearches for the tiku type; course rows are excluded by the resv_one
	 * filter.
	 */
	public static List<SearchBean> getTikuSearches(Context context) {
		context = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(context);
		
		String type = SearchDbHelper.TYPE_TIKU;
		
		List<SearchBean> result = new ArrayList<SearchBean>();
		
		if (dbManager == null) {
			dbManager = SearchDbManager.getInstance(context);
		}

		String selection = SearchDbHelper.COLUMN_TOKEN + " = ?" + " and " + SearchDbHelper.COLUMN_RESV_ONE + " =? ";
		String[] selectionArgs = { token, type };

		// Uses the same textual timestamp sort and appended LIMIT as getCourseSearches.
		String orderBy = SearchDbHelper.COLUMN_TIMESTAMP + " DESC " + " LIMIT 15";

		Cursor cursor = dbManager.query("search", null, selection, selectionArgs, null, null, orderBy);
		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				SearchBean bean = new SearchBean();
				bean.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				bean.keyword = cursor.getString(cursor.getColumnIndex(SearchDbHelper.COLUMN_KEYWORD));
				bean.timestamp = cursor.getString(cursor.getColumnIndex(SearchDbHelper.COLUMN_TIMESTAMP));
				bean.token = cursor.getString(cursor.getColumnIndex(SearchDbHelper.COLUMN_TOKEN));
				bean.type = cursor.getString(cursor.getColumnIndex(SearchDbHelper.COLUMN_RESV_ONE));

				result.add(bean);
			} while (cursor.moveToNext());
		}
		
		cursor.close();

		return result;
	}
	
	/**
	 * A course entry with the same keyword is kept, since the type is part of both the filter and
	 * the unique key.
	 */
	public static void deleteTikuSearch(Context context, String keyword) {
		
		context = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(context);
		String type = SearchDbHelper.TYPE_TIKU;
		
		if (dbManager == null) {
			dbManager = SearchDbManager.getInstance(context);
		}
		int result = dbManager.delete("search",
				SearchDbHelper.COLUMN_KEYWORD + "= ? AND " + SearchDbHelper.COLUMN_TOKEN + " = ? AND "
						+ SearchDbHelper.COLUMN_RESV_ONE + " = ? ",
				new String[] { keyword, token, type });
		Logger.error("交通云教育_搜索__", "::::::deleteSearch : " + result);
	}
	
	/**
	 * Clears only the tiku entries for the current token and swallows any exception.
	 */
	public static void clearTikuSearches(Context context) {
		try {
			context = HJApplication.getAppContext();
			if (dbManager == null) {
				dbManager = SearchDbManager.getInstance(context);
			}

			String token = AppUtils.getUserToken(context);
			String type = SearchDbHelper.TYPE_TIKU;
			
			int code = dbManager.delete("search", SearchDbHelper.COLUMN_TOKEN + " = ? " + " and "
					+ SearchDbHelper.COLUMN_RESV_ONE + " = ? ",
					new String[] { token, type });
			Logger.error("交通云教育_数据库__", "deleteSearchs : " + code);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty keywords are skipped, and a repeated keyword replaces its old row with a new
	 * timestamp, as in addCourseSearch.
	 */
	public static void addTikuSearch(Context context, String keyword) {
		
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		
		context = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(context);
		String type = SearchDbHelper.TYPE_TIKU;
		
		if (dbManager == null) {
			dbManager = SearchDbManager.getInstance(context);
		}

		ContentValues values = new ContentValues();

		String timestamp = String.valueOf(System.currentTimeMillis());

		values.put(SearchDbHelper.COLUMN_KEYWORD, keyword);
		values.put(SearchDbHelper.COLUMN_TIMESTAMP, timestamp);
		values.put(SearchDbHelper.COLUMN_TOKEN, token);
		values.put(SearchDbHelper.COLUMN_RESV_ONE, type);

		try {
			dbManager.insert("search", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

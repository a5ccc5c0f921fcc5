/*
 * Reads and writes rows of the local SQLite table "tag", and scopes every query, delete and write
 * by the current user's token from AppUtils.getUserToken. Each method fetches the shared
 * TagDatabase singleton through the static database field when that field is null, so callers need
 * not call init first. Rows map to TagBean objects column by column, and the resv_one column is
 * carried as the bean's picture. saveTags wraps repeated saveTag calls in one transaction, and
 * getLocalChildTags filters getAllTags in memory.
 */
package cn.com.brirerel.mooc.tag;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TagDao {
	
	private final static String TAG = TagDao.class.getSimpleName();
	
	/**
	 * Shared handle, set by init or by the first method that finds it null; nothing here resets it
	 * afterwards.
	 */
	private static TagDatabase database = null;

	/**
	 * Opens the tag database if it is not open yet. The context argument is not used; the
	 * application context is.
	 */
	public static void init(Context context) {
		if (database == null) {
			database = TagDatabase.getInstance(HJApplication.getAppContext());
		}
	}
	
	/**
	 * Returns the current user's first row with a matching tag_id, or null when no row matches or
	 * any step throws. The exception is printed and not rethrown. If rows are duplicated, only the
	 * first one the cursor yields is used.
	 */
	public static TagBean findTag(Context context, String tagId) {
        
		TagBean bean = null;

		try {
			Context ctx = HJApplication.getAppContext();
			String token = AppUtils.getUserToken(ctx);

			if (database == null) {
				database = TagDatabase.getInstance(ctx);
			}         

			// The placeholders bind by position, so tagId fills the first ? and token fills the
			// second; values are bound, not concatenated into the SQL.
			String selection = TagDatabaseHelper.tagId + " = ? and " + TagDatabaseHelper.token + " = ?";
			String[] selectargs = {tagId, token};

			//查询数据库
			Cursor tagCursor = database.query("tag", null, selection, selectargs, null, null, null);

			if (tagCursor != null && tagCursor.moveToFirst()) {

				bean = new TagBean();
				bean.tagId = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.tagId));
				bean.tagName = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.tagName));
				bean.fatherId = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.fatherId));
				bean.hasSons = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.hasSons));
				bean.token = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.token));
				bean.picture = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.resvOne));
			}

			// Reached whether or not a row was found, so the cursor is closed on both paths.
			tagCursor.close();

		} catch (Exception e) {            
			e.printStackTrace();        
			bean = null;
		} 

		return bean;  
	}

	/**
	 * Returns the current user's rows, in the order the query yields them, as a new list that is
	 * empty when there are none. Unlike findTag, exceptions propagate to the caller.
	 */
	public static List<TagBean> getAllTags() {

		Context ctx = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(ctx);
		List<TagBean> beans = new ArrayList<TagBean>();

		if (database == null) {
			database = TagDatabase.getInstance(ctx);
		}         

		String selection = TagDatabaseHelper.token + " = ?";
		String[] selectargs = {token};

		//查询数据库
		Cursor tagCursor = database.query("tag", null, selection, selectargs, null, null, null);

		if (tagCursor != null && tagCursor.moveToFirst()) {

			// do-while because moveToFirst has already placed the cursor on row one; calling
			// moveToNext before reading would skip that row.
			do {
				TagBean bean = new TagBean();

				bean.tagId = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.tagId));
				bean.tagName = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.tagName));
				bean.fatherId = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.fatherId));
				bean.hasSons = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.hasSons));
				bean.token = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.token));
				bean.picture = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.resvOne));

				beans.add(bean);

			} while (tagCursor.moveToNext());
		}

		tagCursor.close();

		return beans;
	}
	
	/**
	 * Deletes only the current user's rows, so other users' tags in the same table stay. The
	 * context argument is not used.
	 */
	public static void clearTags(Context context) {
		
		Context ctx = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(ctx);

		if (database == null) {
			database = TagDatabase.getInstance(ctx);
		} 
		
		String where = TagDatabaseHelper.token + " = ? ";
		database.delete("tag", where, new String[]{token});
	}
	
	/**
	 * Replaces the current user's row of the same tag id. The stored token is always the current
	 * user's, never bean.token. The level column and resvTwo..resvFive are not written here.
	 */
	public static void saveTag(Context context, TagBean bean) {
	        
		Context ctx = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(ctx);

		if (database == null) {
			database = TagDatabase.getInstance(ctx);
		} 

		ContentValues values = new ContentValues();

		values.put(TagDatabaseHelper.tagId, bean.tagId);
		values.put(TagDatabaseHelper.tagName, bean.tagName);
		values.put(TagDatabaseHelper.fatherId, bean.fatherId);
		values.put(TagDatabaseHelper.hasSons, bean.hasSons);
		values.put(TagDatabaseHelper.resvOne, bean.picture);
		values.put(TagDatabaseHelper.token, token);

		// The table has no unique key but _id, so the old row goes first.
		database.delete("tag", TagDatabaseHelper.tagId + " = ? and " + TagDatabaseHelper.token + " = ?",
				new String[]{bean.tagId, token});
		database.replace("tag", values);
	}
	
	/**
	 * Each bean is stored under the current user's token through saveTag. An empty list commits an
	 * empty transaction.
	 */
	public static void saveTags(List<TagBean> beans) {
	        
		Context ctx = HJApplication.getAppContext();

		if (database == null) {
			database = TagDatabase.getInstance(ctx);
		}
		
		// All rows are written in one transaction. If any saveTag throws, the transaction is never
		// marked successful, so endTransaction rolls back every row of this call. The exception is
		// printed and rethrown, so the caller can tell the save failed.
		database.beginTransaction();

		try {
			for (TagBean bean : beans) {
				saveTag(ctx, bean);
			}
			database.setTransactionSuccessful();
			
		} catch (Exception e) {

			e.printStackTrace();
			throw new RuntimeException(e);

		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Keeps the current user's tags whose father_id equals the platform id, ignoring case. Rows
	 * with a null or empty father_id are skipped before the comparison, so they never match.
	 */
	public static List<TagBean> getLocalChildTags() {
		
		Context ctx = HJApplication.getAppContext();
		AppUtils.getUserToken(ctx);
		String rootTagid = AppUtils.getPlatformId(ctx);
		
		List<TagBean> beans = getAllTags();
		List<TagBean> tagBeans = new ArrayList<TagBean>();
		
		for (TagBean bean : beans) {
			
			if (!TextUtils.isEmpty(bean.fatherId) && bean.fatherId.equalsIgnoreCase(rootTagid)) {
				tagBeans.add(bean);
			}
		}
		
		return tagBeans;
	}
	
	/**
	 * Works like getAllTags but filters in SQL to father_id equal to fatherId. SQLite's default
	 * '=' on TEXT is case-sensitive, unlike the comparison in getLocalChildTags.
	 */
	public static List<TagBean> findChildTags(Context context, String fatherId) {

		Context ctx = HJApplication.getAppContext();
		String token = AppUtils.getUserToken(ctx);
		List<TagBean> beans = new ArrayList<TagBean>();

		if (database == null) {
			database = TagDatabase.getInstance(ctx);
		}         

		String selection = TagDatabaseHelper.fatherId + " = ? and " + TagDatabaseHelper.token + " = ?";
		String[] selectargs = {fatherId, token};

		//查询数据库
		Cursor tagCursor = database.query("tag", null, selection, selectargs, null, null, null);

		if (tagCursor != null && tagCursor.moveToFirst()) {

			do {
				TagBean bean = new TagBean();

				bean.tagId = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.tagId));
				bean.tagName = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.tagName));
				bean.fatherId = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.fatherId));
				bean.hasSons = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.hasSons));
				bean.token = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.token));
				bean.picture = tagCursor.getString(tagCursor.getColumnIndex(TagDatabaseHelper.resvOne));

				beans.add(bean);

			} while (tagCursor.moveToNext());
		}

		tagCursor.close();

		return beans;
	}
}

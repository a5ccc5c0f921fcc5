/*
 * Reads tags for the current user token from the tags table. Each query first calls initDatabase,
 * which fetches the token, gets the DatabaseManager for it and stores it in a static field. The
 * query then keeps only rows whose token column equals that token and maps each row to a TagBean.
 * queryRootTags filters that list down to tags with no parent.
 */
package cn.com.brirerel.mooc.tag.repository;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.tag.helper.TagDbHelper;
import cn.com.brirerel.mooc.tag.manager.DatabaseManager;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The repository of tag information.
 */
public class TagRepository {

    private static final String LOG_TAG = TagRepository.class.getSimpleName();

    /**
     * Shared by every call and replaced on each initDatabase, so it follows the latest token.
     */
    private static DatabaseManager databaseManager = null;

    public static List<TagBean> queryTags(Context context) {

        String token = AppUtils.getUserToken(HJApplication.getAppContext());

        initDatabase();

        List<TagBean> allTag = new ArrayList<>();

        String whereClause = TagDbHelper.columnToken + " = ?";
        String[] whereValue = {token};
        // With no column list every column is returned; orderBy is null, so row order is not fixed
        // by the query.
        Cursor cursor = databaseManager.query("tags", null, whereClause, whereValue,
                null, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    TagBean tagBean = new TagBean();
                    // Only five columns are read; level, picture and downloadStatus keep the
                    // defaults 0, null and false.
                    tagBean.tagId = cursor.getString(cursor.getColumnIndex(TagDbHelper.columnTagId));
                    tagBean.tagName = cursor.getString(cursor.getColumnIndex(TagDbHelper.columnTagName));
                    tagBean.fatherId = cursor.getString(cursor.getColumnIndex(TagDbHelper.columnFatherId));
                    tagBean.hasSons = cursor.getString(cursor.getColumnIndex(TagDbHelper.columnHasSons));
                    tagBean.token = cursor.getString(cursor.getColumnIndex(TagDbHelper.columnToken));

                    allTag.add(tagBean);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return allTag;
    }

    public static void initDatabase() {
        Context context = HJApplication.getAppContext();
        String token = AppUtils.getUserToken(context);
        Logger.error(LOG_TAG, "getTagsService :::: " + token);
        // getInstance reuses the current manager when the token matches the previous one ignoring
        // case, and otherwise closes it and opens one for the new token.
        DatabaseManager dManager = DatabaseManager.getInstance(context, token);
        databaseManager = dManager;
    }

    /*
     * Retrieve all root nodes
     */
    public static List<TagBean> queryRootTags(Context context) {
        AppUtils.getUserToken(HJApplication.getAppContext());
        List<TagBean> allTag = queryTags(context);
        List<TagBean> rootTags = new ArrayList<>();
        for(TagBean t: allTag) {
            // A tag counts as a root when fatherId is null or empty, as TextUtils.isEmpty treats
            // both alike.
            if(TextUtils.isEmpty(t.fatherId)) {
                rootTags.add(t);
            }
        }
        return rootTags;
    }
}

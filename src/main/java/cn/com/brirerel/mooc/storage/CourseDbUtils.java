/*
 * Static helpers read and write the app's local course database through one DatabaseHelper, kept
 * in the static dbHelper field and fetched lazily by each method. The data covers courses,
 * materials, examines, practices, carousels, cloud platforms, playback progress and per-material
 * Synchronize rows, and most of it is scoped to the current user token. Study time moves in a
 * cycle. saveRecordTime adds a session to a pending time and a total and marks the row unsynced;
 * getUnsyncedRecords collects such rows; markAllSynchronized subtracts what was sent;
 * updateSynchronizeBean merges server totals while keeping pending time. Batch savers run their
 * single-row savers inside one transaction.
 */
package cn.com.brirerel.mooc.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.model.Banner;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.NumberUtils;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

public class CourseDbUtils {

private static final String TAG = CourseDbUtils.class.getSimpleName();
    
    /**
     * Shared by every method below. Each method sets it on first use from the Context it has at
     * hand, and after that the helper obtained first is reused, so later Context arguments play no
     * part in obtaining it.
     */
    private static DatabaseHelper dbHelper = null;
    
    /** 
     * 更新资料状态 
     * @param materialId
     * @param materialStatus 
     */
    public static void updateMaterialStatus(String materialId,
            String materialStatus) {
        // Upserts the finished flag of one material for the current user. It first tries an update
        // on the row that matches material id and token, and it inserts the same three values only
        // when that update changed nothing. The flag is stored exactly as the caller's string.
        Context mContext = HJApplication.getAppContext();
		// The token ties the row to the current user. Every Synchronize read in this class filters
		// on the same token, so rows written under another token stay out of view.
		String jsession = AppUtils.getUserToken(mContext);
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getInstance(mContext);
		}
		// Material id and token go into the values as well as into the where clause, so the insert
		// branch creates a row that later lookups by id and token can find.
		ContentValues values = new ContentValues();
		values.put(SynchronizeColumns.FINISHED_FLAG, materialStatus);
		values.put(SynchronizeColumns.MATERIAL_ID, materialId);
		values.put(SynchronizeColumns.USER_TOKEN, jsession);
		String whereClause = SynchronizeColumns.MATERIAL_ID + "= ? and "
				+ SynchronizeColumns.USER_TOKEN + " = ? ";
		String[] whereArgs = { materialId, jsession };
		long result = dbHelper
				.update("Synchronize", values, whereClause, whereArgs);
		// A result of zero means no row existed yet for this id and token. The insert then
		// supplies only the finished flag, the id and the token, with no synced flag, times or
		// progress of its own.
		if (result <= 0) {
			long result1 = dbHelper.insert("Synchronize", values);
			Logger.verbose(TAG, ":::::::::updateMaterialStatus 插入" + result1
					+ "条记录");
		} else {
			Logger.verbose(TAG, ":::::::::updateMaterialStatus 更新了" + result + "条记录");
		}
    }

	/**
	 * 更新课件数据
	 * 
	 * @param materialId
	 * @param stayTime
	 * @param materialProgress
	 * @param progressTime
	 */
	public static void updateSynchronizeBean(String materialId,
			String stayTime, String materialProgress, String progressTime) {

		// Takes the server's view of one material (stay time, progress and progress time) and
		// writes it into the current user's Synchronize row. The row is updated by id and token,
		// or inserted when none exists, and any study time saved locally but not yet submitted is
		// kept on top of the server total.
		Context mContext = HJApplication.getAppContext();
		String jsession = AppUtils.getUserToken(mContext);
		if (dbHelper == null) {
			dbHelper = DatabaseHelper.getInstance(mContext);
		}
		ContentValues values = new ContentValues();
		// Time studied here and not yet submitted stays pending and is added to the server's
		// total; a row without such time is stored marked "true", so getUnsyncedRecords does not
		// return it.
		MaterialSyncRecord local = getSynchronizeRecord(mContext, materialId);
		// Pending time counts only when a row exists and its flag equals the lowercase string
		// "false", compared case-sensitively. A missing row, a "true" flag or an empty flag all
		// give 0 and take the else branch.
		long pendingTime = local != null && "false".equals(local.syncedFlag) ? local.recordTime : 0;
		if (pendingTime > 0) {
			// stayTime is parsed as a float and cut to a whole number, so "125.7" gives 125. A
			// null or unparsable stayTime leaves serverTime at 0, and the stored total is then the
			// pending time alone. Example: server 300 and pending 40 give a TOTAL_DURATION of 340,
			// and the row stays "false" for the next submission.
			long serverTime = 0;
			try {
				serverTime = (long) Float.parseFloat(stayTime);
			} catch (NumberFormatException | NullPointerException e) {
				e.printStackTrace();
			}
			values.put(SynchronizeColumns.TOTAL_DURATION, serverTime + pendingTime);
			values.put(SynchronizeColumns.SYNCED_FLAG, "false");
		} else {
			// With nothing pending, the server's string is stored unparsed, and the row is marked
			// "true" so it is not submitted again.
			values.put(SynchronizeColumns.TOTAL_DURATION, stayTime);
			values.put(SynchronizeColumns.SYNCED_FLAG, "true");
		}
		// progressTime becomes the row's UPDATE_TIME. getLastStudiedCourse and getRecentStudyTimes
		// order by this value, getSynchronizeTimeByMaterial returns it, and markAllSynchronized
		// compares it to detect later writes.
		values.put(SynchronizeColumns.UPDATE_TIME, progressTime);
		Logger.verbose(TAG, "######## ################ : " + progressTime);
		// PROGRESS keeps the caller's string as it stands; getProgressRatio later parses it back
		// as a float.
		values.put(SynchronizeColumns.PROGRESS, materialProgress);

		// An empty or null progress leaves 0 without parsing, and an unparsable one is logged and
		// also leaves 0. In both cases the watched-time step below is skipped.
		float progress = 0;
		try {
            if ( !TextUtils.isEmpty(materialProgress) ) {
                progress = Float.parseFloat(materialProgress);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
		// The material's length comes from the material-table row stored for this user by
		// saveMaterial. When there is no such material, the duration stays 0.
		Material material = getMaterialById(mContext, materialId);

		long duration = 0;
		if (material != null) {
			duration = material.totalTime;
		}

		// TOTAL_TIME and WATCHED_TIME are written only when both values are positive; otherwise an
		// update leaves the stored values alone. Example: duration 600 and progress 0.25 give 600
		// × 0.25 = 150, formatted by NumberUtils.formatDecimal with 0 decimal places. Progress is
		// not capped, so 1.2 would give 720.
		if (duration > 0 && progress > 0) {
			values.put(SynchronizeColumns.TOTAL_TIME, String.valueOf(duration));
			values.put(
					SynchronizeColumns.WATCHED_TIME,
					NumberUtils.formatDecimal(duration * progress,
							0));
		}

		// Id and token go into the values so the insert branch below creates a row keyed the same
		// way as the where clause.
		values.put(SynchronizeColumns.MATERIAL_ID, materialId);
		values.put(SynchronizeColumns.USER_TOKEN, jsession);
		String whereClause = SynchronizeColumns.MATERIAL_ID + "= ? and "
				+ SynchronizeColumns.USER_TOKEN + " = ? ";
		String[] whereArgs = { materialId, jsession };
		long result = dbHelper
				.update("Synchronize", values, whereClause, whereArgs);
        // When no row changed, the material has no row yet for this user, so the full set of
        // values is inserted instead, pending-time logic included.
        if (result <= 0) {
            dbHelper.insert("Synchronize", values);
            Logger.verbose(TAG, ":::::::::updateSynchronizeBean 添加了" + result
                    + "条记录");
        } else {
            Logger.verbose(TAG, ":::::::::updateSynchronizeBean 更新了" + result + "条记录");
        }
        Logger.verbose("进度测试", "position 更新:position " + duration * progress
                + "progress : " + progress + " duration : " + duration);
    }
	
    /**
     * 获取最近学习过的、属于给定课程列表中的课程
     * @param context
     * @param courseIds
     * @return  如果存在返回<课程ID，资料ID，资料最后一次学习的日期> 
     *              不存在则返回null。
     */
    public static String[] getLastStudiedCourse(Context context,
            List<String> courseIds) {
        // Stays null unless a match is found. The caller therefore gets null both when the user
        // has no studied rows and when no studied material belongs to courseIds.
        String[] lastStudied = null;
        String jsession = AppUtils.getUserToken(context);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
        // Reads only this user's rows whose studiedHours column is above zero, newest UPDATE_TIME
        // first, so the walk below meets the most recent study first.
        Cursor cursor = dbHelper.query("Synchronize",
                null,
                SynchronizeColumns.USER_TOKEN + "= ? and studiedHours>0",
                new String[] { jsession },
                null,
                null,
                SynchronizeColumns.UPDATE_TIME + " DESC");
        // Each row costs one getMaterialById lookup to learn its course, and the loop stops at the
        // first row whose course is in courseIds. Example: rows m3 (course C) then m1 (course A),
        // with courseIds [A, B]. m3 is skipped, and m1 gives {A, m1, its update time}.
        if (cursor.moveToFirst()) {
            do {
                String materialId = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.MATERIAL_ID));
                String updateTime = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.UPDATE_TIME));
                Material material = getMaterialById(context, materialId);
                // A row whose material is no longer stored, or whose material has an empty course
                // id, is passed over and the search continues.
                if (material != null && !TextUtils.isEmpty(material.courseId)) {
                    if (courseIds.contains(material.courseId)) {
                        // The returned triple is course id, material id and update time, in that
                        // order. The material id comes from the Material, which getMaterialById
                        // matched on the same id.
                        lastStudied = new String[] { material.courseId, material.materialId,
                                updateTime };
                        break;
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lastStudied;
    }

    /**
     * 获取资料数据
     * @param mContext
     * @param mMaterialID
     * @param mCourseID
     * @return
     */
    public static Material queryMaterial(Context mContext, String mMaterialID,
            String mCourseID) {

        // Builds the Material for one material id inside one course for the current user, or
        // returns null when nothing matches.
        Material material = null;
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper.query("material",
                null,
                "materialID = ? and courseID = ? and user_token = ?",
                new String[] { mMaterialID, mCourseID, jsession },
                null,
                null,
                null);
        // Every matching row rebuilds the Material, and only the one built from the last row is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                String courseID = cursor.getString(cursor.getColumnIndex("courseID"));
                String materialID = cursor.getString(cursor.getColumnIndex("materialID"));
                String materialName = cursor.getString(cursor.getColumnIndex("materialName"));
                String stringMaterialType = cursor.getString(cursor.getColumnIndex("materialType"));
                int materialVersion = cursor.getInt(cursor.getColumnIndex("materialVersion"));
                String materialUrl = cursor.getString(cursor.getColumnIndex("materialUrl"));
                String materialDownloadUrl = cursor.getString(cursor.getColumnIndex("materialDownloadUrl"));
                String materialMD5CheckCode = cursor.getString(cursor.getColumnIndex("materialMD5CheckCode"));
                String knowledgePointID = cursor.getString(cursor.getColumnIndex("knowledgePointID"));
                String mworkScore = cursor.getString(cursor.getColumnIndex("material_score"));
                String mclearTime = cursor.getString(cursor.getColumnIndex("material_leastTime"));
                String mclassNum = cursor.getString(cursor.getColumnIndex("material_classNum"));
                String maskSize = cursor.getString(cursor.getColumnIndex("material_size"));
                // material_order is read as text and parsed. A non-numeric value and a null both
                // fall back to 100, because Integer.parseInt throws NumberFormatException for null
                // as well.
                int order = 100;
                try {
                    String stringRder = cursor.getString(cursor
                            .getColumnIndex("material_order"));
                    order = Integer.parseInt(stringRder);
                } catch (NumberFormatException e) {
                    order = 100;
                    e.printStackTrace();
                }
                
                // An empty or null value leaves duration at 0 without parsing. A value such as
                // "12.5", or one beyond int range, is logged and also gives 0.
                int duration = 0;
                try {
                    String stringDuration = cursor.getString(cursor.getColumnIndex("material_totalTime"));
                    if ( !TextUtils.isEmpty(stringDuration) ) {
                        duration = Integer.parseInt(stringDuration);
                    }
                } catch (NumberFormatException e) {
                     duration = 0;
                    e.printStackTrace();
                }

                String image = "";
                try {
                    image = cursor.getString(cursor.getColumnIndex("screenshot"));
                } catch (NumberFormatException e) {
                    image = "";
                    e.printStackTrace();
                }
                
                String updateFlag = "____none";
                try {
                    updateFlag = cursor.getString(cursor.getColumnIndex("materialUpdateFlag"));
                } catch (NumberFormatException e) {
                    updateFlag = "____none";
                    e.printStackTrace();
                }
                // saveMaterial stores the type as a code through MaterialTypes.toCode, and
                // fromCode maps it back to a type here.
                MaterialTypes.MaterialType materialType = MaterialTypes
                        .fromCode(stringMaterialType);
                material = new Material(courseID,
                        materialID,
                        materialName,
                        materialType,
                        materialUrl,
                        materialDownloadUrl,
                        materialVersion,
                        materialMD5CheckCode,
                        knowledgePointID,
                        mworkScore,
                        mclearTime,
                        mclassNum,
                        maskSize,
                        order,
                        duration,
                        image,
                        updateFlag);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return material;
    }

    /**
     * 获取上一次资料的同步时间
     * @param mContext
     * @param sectionID
     * @return
     */
    public static String getSynchronizeTimeByMaterial(Context mContext,
            String sectionID) {
        // Returns the UPDATE_TIME of the current user's row for the given material id. An empty
        // string means no row exists, while a row with no update time gives null.
        String synchronizeTime = "";
        String jSession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper.query("Synchronize",
                null,
                SynchronizeColumns.USER_TOKEN + "= ? and materialID = ? ",
                new String[] { jSession, sectionID },
                null,
                null,
                null);

        // Only the first matching row is read; the cursor is closed on both branches.
        if (cursor.moveToFirst()) {

            synchronizeTime = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.UPDATE_TIME));
            cursor.close();
        }else{
            cursor.close();
        }
        return synchronizeTime;
    }

    /**
     * 获取所有未同步的学习记录
     * @return
     */
    public static List<MaterialSyncRecord> getUnsyncedRecords() {
        // Gathers, for submission, every row of the current user whose synced flag is exactly
        // "false". markAllSynchronized later takes the submitted list back and clears only the
        // time that list carried.
        Context mContext = HJApplication.getAppContext();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        String jSession = AppUtils.getUserToken(mContext);

        Cursor cursor = dbHelper.query("Synchronize", // 表名
                null, // 列名
                SynchronizeColumns.SYNCED_FLAG + "= ? and "
                        + SynchronizeColumns.USER_TOKEN + " = ?", // where条件
                new String[] { "false", jSession }, // where参数
                null, // groupBy
                null, // having
                null); // orderBy
        MaterialSyncRecord synchronizeBean = null;
        List<MaterialSyncRecord> beans = new ArrayList<MaterialSyncRecord>();
        // No matching rows give an empty list, so callers never receive null from this path.
        if (cursor == null || !cursor.moveToFirst()) {
            cursor.close();
            return beans;
        }
        // Each row becomes a fresh record, so the list is a snapshot that does not follow later
        // table changes. markAllSynchronized relies on that snapshot when it compares recordTime
        // and updateTime against the live row.
        do {
            synchronizeBean = new MaterialSyncRecord();
            synchronizeBean.materialId = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.MATERIAL_ID));
            synchronizeBean.courseId = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.COURSE_ID));
            synchronizeBean.userToken = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.USER_TOKEN));
            // recordTime is the time not yet submitted and totalDuration is the running total;
            // both are read as longs.
            synchronizeBean.recordTime = cursor.getLong(cursor
                    .getColumnIndex(SynchronizeColumns.RECORD_TIME));
            synchronizeBean.totalDuration = cursor.getLong(cursor
                    .getColumnIndex(SynchronizeColumns.TOTAL_DURATION));
            synchronizeBean.finishedFlag = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.FINISHED_FLAG));
            synchronizeBean.sectionId = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.SECTION_ID));
            synchronizeBean.progress = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.PROGRESS));
            synchronizeBean.watchedTime = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.WATCHED_TIME));
            synchronizeBean.totalTime = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.TOTAL_TIME));
            synchronizeBean.updateTime = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.UPDATE_TIME));
            synchronizeBean.syncedFlag = cursor.getString(cursor
                    .getColumnIndex(SynchronizeColumns.SYNCED_FLAG));
            beans.add(synchronizeBean);
        } while (cursor.moveToNext());

        cursor.close();
        return beans;
    }

    /**
     * 从数据库中查询资料同步记录
     * @param sectionID
     * @return
     */
    public static MaterialSyncRecord getSynchronizeRecord(Context mContext,
            String sectionID) {
        // Reads the current user's row for one material id. It returns null when the id is null or
        // empty, when no row exists, or when anything throws; the application context supplies the
        // helper and the token.
        MaterialSyncRecord material = null;

        try {
            Context mcontext = HJApplication.getAppContext();
            String materialID = sectionID;
            // The empty check comes before any database work, so an empty id never opens a cursor.
            if (TextUtils.isEmpty(materialID))
                return null;
            if (dbHelper == null) {
                dbHelper = DatabaseHelper.getInstance(mcontext);
            }
            String jSession = AppUtils.getUserToken(mcontext);

            Cursor cursor = dbHelper.query(
                    "Synchronize",
                    null,
                    SynchronizeColumns.MATERIAL_ID + " = ? and "
                            + SynchronizeColumns.USER_TOKEN + " = ?",
                    new String[] { materialID, jSession },
                    null,
                    null,
                    null);
            // Only the first row is read, and every field is copied, including flags and times, so
            // callers can base decisions on them.
            if (cursor != null && cursor.moveToFirst()) {
                material = new MaterialSyncRecord();
                material.materialId = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.MATERIAL_ID));
                material.courseId = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.COURSE_ID));
                material.userToken = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.USER_TOKEN));
                material.recordTime = cursor.getLong(cursor
                        .getColumnIndex(SynchronizeColumns.RECORD_TIME));
                material.totalDuration = cursor.getLong(cursor
                        .getColumnIndex(SynchronizeColumns.TOTAL_DURATION));
                material.finishedFlag = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.FINISHED_FLAG));
                material.sectionId = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.SECTION_ID));
                material.progress = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.PROGRESS));
                material.watchedTime = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.WATCHED_TIME));
                material.totalTime = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.TOTAL_TIME));
                material.updateTime = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.UPDATE_TIME));
                material.syncedFlag = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.SYNCED_FLAG));
            }

            cursor.close();
        } catch (Exception e) {
            // Any exception is logged and reported as null, the same result as for no row, so
            // callers cannot tell the two apart.
            e.printStackTrace();
            return null;
        }

        return material;
    }

    /**
     * 更新资料同步记录
     * @param courseId
     * @param sectionId
     * @param studyTime
     */
    public static void saveRecordTime(Context context, String courseId,
            String sectionId, int studyTime) {

        // Adds one study session to a Synchronize row of the current user. A new row starts with
        // the session as both its pending and its total time. An existing row adds the session to
        // its total, and adds it to its pending time or restarts the pending time depending on its
        // synced flag.
        Context mContext = HJApplication.getAppContext();

        String jsession = AppUtils.getUserToken(mContext);

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        MaterialSyncRecord bean;
        try {
            bean = getSynchronizeRecord(mContext, courseId);
        } catch (Exception e) {
            Logger.info(TAG, "SynchronizeBean interfaceexception ："
                    + "saveRecordTime2DB :: " + e.getMessage());
            return;
        }

        if (bean == null) {
            //当记录不存在 重新建立数据
            ContentValues values = new ContentValues();
			values.put(SynchronizeColumns.MATERIAL_ID, courseId);
			values.put(SynchronizeColumns.RECORD_TIME, studyTime);
			values.put(SynchronizeColumns.SECTION_ID, sectionId);
			// A new record starts unsynced, with RECORD_TIME and TOTAL_DURATION both equal to
			// this session's time, as the update below adds it to both.
			values.put(SynchronizeColumns.TOTAL_DURATION, studyTime);
			values.put(SynchronizeColumns.SYNCED_FLAG, "false");
			values.put(SynchronizeColumns.UPDATE_TIME,
					String.valueOf(System.currentTimeMillis()));
			values.put(SynchronizeColumns.USER_TOKEN, jsession);
			dbHelper.insert("Synchronize", values);
			Logger.verbose(TAG, "saveRecordTime2DB (replace):::  " + studyTime);
		} else {
			// 更新记录
			String submittedFlag = bean.syncedFlag;
			ContentValues values = new ContentValues();
			// An empty or "false" flag, in any letter case, means earlier time is still
			// unsubmitted, so the session is added to it. Example: pending 40 and a 30 session
			// give 70.
			if (TextUtils.isEmpty(submittedFlag)
					|| submittedFlag.equalsIgnoreCase("false")) {
				// 尚未提交时累加学习时间
				values.put(SynchronizeColumns.RECORD_TIME,
						bean.recordTime + studyTime);
			} else if (submittedFlag.equalsIgnoreCase("true")) {
				// A "true" flag means the pending time was already sent, so pending restarts at
				// this session alone, for example 30. Any other flag value puts no RECORD_TIME in
				// the values, so the stored one is kept.
				values.put(SynchronizeColumns.RECORD_TIME, studyTime);
			}
			// The total grows by the session whatever the flag is: a total of 340 plus a 30
			// session gives 370.
			values.put(SynchronizeColumns.TOTAL_DURATION,
					bean.totalDuration + studyTime);
			values.put(SynchronizeColumns.UPDATE_TIME,
					String.valueOf(System.currentTimeMillis()));
			// Every save marks the row unsynced and stamps a fresh millisecond update time. This
			// both queues the row for getUnsyncedRecords and lets markAllSynchronized see that the
			// row changed after a submission list was read.
			values.put(SynchronizeColumns.SYNCED_FLAG, "false");
			String whereClause = SynchronizeColumns.MATERIAL_ID
					+ "= ? and " + SynchronizeColumns.USER_TOKEN
					+ " = ? ";
			String[] whereArgs = { courseId, jsession };
			long result = dbHelper.update("Synchronize", values,
					whereClause, whereArgs);
			Logger.verbose(TAG, "saveRecordTime2DB (update):::  "
					+ (bean.recordTime + studyTime) + "result : " + result);
		}
    }

    /**
     * 更新视屏进度的位置
     * @param context
     * @param mCourseID
     * @param materialID
     * @param totalTime
     * @param progressTime
     */
    public static void saveVideoPosition(Context context, String mCourseID,
            String materialID, long totalTime, String progressTime) {

        // Records a material's total length for the current user. When a progress ratio is already
        // stored, it also records the watched position derived from that ratio. The synced flag
        // and the update time are left untouched.
        Context mContext = HJApplication.getAppContext();

        String jsession = AppUtils.getUserToken(mContext);

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        MaterialSyncRecord synchronizeBean;
        try {
            synchronizeBean = getSynchronizeRecord(mContext, materialID);
        } catch (Exception e) {
            Logger.info(TAG, "SynchronizeBean interfaceexception ："
                    + "saveRecordTime2DB :: " + e.getMessage());
            return;
        }

        // With no row yet, one is inserted carrying only the ids, total time, progressTime and
        // token. No watched time can be derived, because no progress is stored yet.
        if (synchronizeBean == null) {
            // 当同步数据不存在的时候
            ContentValues values = new ContentValues();
            values.put(SynchronizeColumns.MATERIAL_ID, materialID);
            values.put(SynchronizeColumns.SECTION_ID, mCourseID);
            values.put(SynchronizeColumns.TOTAL_TIME, totalTime);
            values.put(SynchronizeColumns.COURSE_ID, progressTime);
            values.put(SynchronizeColumns.USER_TOKEN, jsession);
            dbHelper.insert("Synchronize", values);
        } else {
            String submitted_flag = synchronizeBean.syncedFlag;
            ContentValues values = new ContentValues();

            // 总时间
            values.put(SynchronizeColumns.TOTAL_TIME, totalTime);
            values.put(SynchronizeColumns.COURSE_ID, progressTime);
            // 已观看的时长(秒)
            int position = (int) (totalTime * synchronizeBean.getProgressRatio());
            // The position is the stored ratio times the total, truncated to int, so a total of
            // 600 and a ratio of 0.25 give 150. A zero total, or a zero position from a missing or
            // tiny ratio, writes no WATCHED_TIME, and the previous value is kept.
            if (totalTime > 0 && position > 0) {
                values.put(SynchronizeColumns.WATCHED_TIME, position);
            }

            values.put(SynchronizeColumns.SECTION_ID, mCourseID);
            String whereClause = SynchronizeColumns.MATERIAL_ID
                    + "= ? and " + SynchronizeColumns.USER_TOKEN
                    + " = ? ";
            String[] whereArgs = { materialID, jsession };
            // This update sets neither the synced flag nor the update time. It therefore neither
            // queues the row for submission nor trips markAllSynchronized's change check.
            dbHelper.update("Synchronize", values,
                    whereClause, whereArgs);
            
            Logger.verbose("进度测试", "总时间更新:position " + position + "progress : "
                    + synchronizeBean.getProgressRatio() + " duration : " + totalTime);        
        }
    }

    /**
     * 获取已保存的观看位置
     * @param context
     * @param mCourseID
     * @param sectionId
     * @return
     */
    public static long getSavedPosition(Context context, String mCourseID,
            String sectionId) {

        // Returns the WATCHED_TIME stored for the material id passed as sectionId for the current
        // user. The result is 0 when there is no row, or when the value is empty or not an
        // integer.
        Context mContext = HJApplication.getAppContext();

        String jsession = AppUtils.getUserToken(mContext);

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }

        Cursor cursor = dbHelper.query("Synchronize",
                null,
                SynchronizeColumns.MATERIAL_ID + " = ? and "
                        + SynchronizeColumns.USER_TOKEN + " = ?",
                new String[] { sectionId, jsession },
                null,
                null,
                null);
        long savePosition = 0;
        String position = "";
        // If several rows matched, the value from the last one is kept.
        if (cursor.moveToFirst()) {
            do {
                position = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.WATCHED_TIME));
            } while (cursor.moveToNext());
        }
        
        // The value is parsed as an int, so a decimal such as "150.5", or a value beyond int
        // range, is logged and gives 0.
        try {
            if ( !TextUtils.isEmpty(position) ) {
                savePosition = Integer.parseInt(position);
            }
        } catch (NumberFormatException e) {
            savePosition = 0;
            e.printStackTrace();
        }

        cursor.close();
        return savePosition;
    }

    /**
     * 获取已保存的进度
     * @param context
     * @param mCourseId
     * @param sectionId
     * @return
     */
    public static float getProgressRatio(Context context, String mCourseId,
            String sectionId) {

        // Returns the PROGRESS stored for the material id passed as sectionId, as a float. With no
        // row the "0.0" default stays, giving 0. A null or empty value gives 0, and a non-numeric
        // value is logged and gives 0.
        Context mContext = HJApplication.getAppContext();

        String jsession = AppUtils.getUserToken(mContext);

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper.query("Synchronize",
                null,
                SynchronizeColumns.MATERIAL_ID + " = ? and "
                        + SynchronizeColumns.USER_TOKEN + " = ?",
                new String[] { sectionId, jsession },
                null,
                null,
                null);

        float progressRatio = 0;
        String stringProgress = "0.0";
        // saveVideoProgress writes two-decimal ratios such as "0.25", and updateSynchronizeBean
        // writes the server's string. When several rows match, the last one's value wins.
        if (cursor.moveToFirst()) {
            do {
                stringProgress = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.PROGRESS));
            } while (cursor.moveToNext());
        }

        try {
            if (!TextUtils.isEmpty(stringProgress)) {
                progressRatio = Float.parseFloat(stringProgress);
            }
        } catch (NumberFormatException e) {
            progressRatio = 0.0f;
            e.printStackTrace();
        }

        cursor.close();
        return progressRatio;
    }

    /**
     * 获取已保存的资料总时长
     * @param context
     * @param mCourseId
     * @param sectionId
     * @return
     */
    public static long getSavedDuration(Context context, String mCourseId,
            String sectionId) {

        // Returns the TOTAL_TIME stored for the material id passed as sectionId, which
        // saveVideoPosition and updateSynchronizeBean write. The result is 0 when the row or value
        // is missing, or when the value is empty.
        Context mContext = HJApplication.getAppContext();

        String jsession = AppUtils.getUserToken(mContext);

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }

        Cursor cursor = dbHelper.query("Synchronize",
                null,
                SynchronizeColumns.MATERIAL_ID + " = ? and "
                        + SynchronizeColumns.USER_TOKEN + " = ?",
                new String[] { sectionId, jsession },
                null,
                null,
                null);
        long savedDuration = 0;
        String value = "";

        if (cursor.moveToFirst()) {
            do {
                value = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.TOTAL_TIME));
            } while (cursor.moveToNext());
        }

        // The value is parsed as an int, so a stored total with decimals, or one beyond int range,
        // is logged and yields 0.
        try {
            if (!TextUtils.isEmpty(value)) {
                savedDuration = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            savedDuration = 0;
            e.printStackTrace();
        }

        cursor.close();

        return savedDuration;
    }

    // 视频进度新增
    public static void saveVideoProgress(Context mContext, String mCourseID,
            String mediaId, long position, String progress) {

        // Saves a playback position for one material of the current user. Each call marks the row
        // unsynced with a fresh update time. When the row already knows the material's total time,
        // the progress ratio is recomputed from the position.
        Context context = HJApplication.getAppContext();

        String jsession = AppUtils.getUserToken(context);

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
        MaterialSyncRecord bean;
        try {
            bean = getSynchronizeRecord(context, mediaId);
        } catch (Exception e) {
            Logger.info(TAG, "SynchronizeBean interfaceexception ："
                    + "saveRecordTime2DB :: " + e.getMessage());
            return;
        }
        long rowId = -1;
        if (bean == null) {
            // 当观看进度不存在 重新建立数据
            ContentValues values = new ContentValues();
			values.put(SynchronizeColumns.MATERIAL_ID, mediaId);
			values.put(SynchronizeColumns.SECTION_ID, mCourseID);

			// A new row has no total time yet, so no PROGRESS is computed; the first save records
			// only the position.
			values.put(SynchronizeColumns.WATCHED_TIME, position);
			// The new row starts unsynced, so getUnsyncedRecords will return it.
			values.put(SynchronizeColumns.SYNCED_FLAG, "false");
			values.put(SynchronizeColumns.UPDATE_TIME,
					String.valueOf(System.currentTimeMillis()));
			values.put(SynchronizeColumns.COURSE_ID, progress);
			values.put(SynchronizeColumns.USER_TOKEN, jsession);
			rowId = dbHelper.insert("Synchronize", values);
			Logger.verbose(TAG, ":::::saveVideoProgress2DB(replace) ::::::::"
					+ " : result : " + rowId);
		} else {
			// 更新记录
			String submittedFlag = bean.syncedFlag;
			ContentValues values = new ContentValues();
			// WATCHED_TIME is replaced by the latest position, not accumulated.
			values.put(SynchronizeColumns.WATCHED_TIME, position);
			values.put(SynchronizeColumns.SYNCED_FLAG, "false");
			values.put(SynchronizeColumns.UPDATE_TIME,
					String.valueOf(System.currentTimeMillis()));
            values.put(SynchronizeColumns.COURSE_ID, progress);
            values.put(SynchronizeColumns.SECTION_ID, mCourseID);
            // 根据总时长计算观看进度
            if ( bean.getTotalTime() > 0 && bean.getTotalTime() >= position && position > 0 ) {
                // The float cast makes this a real division: 150 of 600 gives 0.25, formatted with
                // 2 decimals, where integer division would give 0. A position past the total caps
                // the ratio at 1.0, so 700 of 600 stores 1.0 with 2 decimals. A zero or negative
                // position, or a total of 0, leaves PROGRESS as stored.
                values.put(SynchronizeColumns.PROGRESS, NumberUtils.formatDecimal( (float)position / bean.getTotalTime(), 2));
            } else if (bean.getTotalTime() > 0 && bean.getTotalTime() < position && position > 0 ) {
                values.put(SynchronizeColumns.PROGRESS, NumberUtils.formatDecimal(1.0, 2));
            }
            
			String whereClause = SynchronizeColumns.MATERIAL_ID
					+ "= ? and " + SynchronizeColumns.USER_TOKEN
					+ " = ? ";
			String[] whereArgs = { mediaId, jsession };
			rowId = dbHelper.update("Synchronize", values, whereClause,
					whereArgs);
			Logger.verbose(TAG, ":::::saveVideoProgress2DB(update) ::::::::"
					+ " : result : " + rowId);
			Logger.verbose("进度测试", "position 更新:position " + position + "progress : "
                    + (float)position / bean.getTotalTime() + " duration : " + bean.getTotalTime());
        }

    }

    /**
     * 保存播放进度，已存在相同url的记录时更新
     * 
     * @param mContext
     * @param progressType
     * @param position
     * @param duration
     * @param name
     * @param url
     */
    public static void saveProgress(Context mContext, String progressType,
            long position, long duration, String name, String url) {
        // Upserts one playback position in the progress table for the current user, keyed by url.
        // hasProgress decides between updating and inserting.
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        ContentValues values = new ContentValues();
        // An empty type, name or url, and a duration of -1, are left out of the values. An update
        // then keeps what is stored for those columns, and an insert leaves them unset.
        if (progressType != null && !TextUtils.isEmpty(progressType)) {
            values.put("progress_type", progressType);
        }
        // Position and duration are stored as strings; getProgress parses the position back with
        // Long.parseLong.
        values.put("progress_position", String.valueOf(position));
        if (duration != -1L) {
            values.put("progress_duration", String.valueOf(duration));
        }
        if (name != null && !TextUtils.isEmpty(name)) {
            values.put("name", name);
        }
        if (url != null && !TextUtils.isEmpty(url)) {
            values.put("url", url);
        }
        values.put("user_token", jsession);
        Logger.debug("CourseSQLUtils", String.valueOf(position));
        Logger.debug("CourseSQLUtils", name);
        Logger.debug("CourseSQLUtils", url);
        // hasProgress looks at the url and the user token, matching the update below, which
        // also filters by user_token.
        if (hasProgress(mContext, url)) {
            dbHelper.update("progress", values, "user_token = ? and url = ?",
                    new String[] { jsession, url });
        } else {
            // This branch is also reached for a null url, which hasProgress never matches, so
            // every such call inserts another row.
            dbHelper.insert("progress", values);
        }
    }

    /**
     * 获取已保存的进度位置（saveProgress 写入的记录），不存在时返回0
     * @param mContext
     * @param progressType
     * @param url
     * @return
     */
    public static long getProgress(Context mContext, String progressType, String url) {
        // Reads the position that saveProgress stored for this user, type and url. The result is 0
        // when there is no row, or when the value is empty or non-numeric. A row is found only
        // when its progress_type also equals progressType.
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper.query("progress",
                new String[] { "progress_position" },
                "user_token = ? and progress_type = ? and url = ?",
                new String[] { jsession, progressType, url },
                null,
                null,
                null);
        long position = 0;
        try {
            if (cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("progress_position"));
                if (!TextUtils.isEmpty(value)) {
                    position = Long.parseLong(value);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        cursor.close();
        return position;
    }

    /**
     * 保存所有课程信息.
     * 
     * @param mContext
     * @param courseList
     */
    public static void saveCourses(Context mContext, List<Course> courseList) {

        // Saves each course through saveCourse inside one transaction, which is marked successful
        // once the loop ends. saveCourse catches its own exceptions, so one failing course does
        // not stop the others. An exception outside it, for instance from a null list, leaves the
        // transaction unmarked before endTransaction.
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        dbHelper.beginTransaction();

        try {
            for (Course course : courseList) {
            	saveCourse(mContext, course);
            }
            dbHelper.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction runs in finally, so the transaction is closed on both the success
            // path and the failure path.
            dbHelper.endTransaction();
        }
    }

    /**
     * 收藏本地课程
     * @param mContext
     * @param course
     */
    public static void saveCourse(Context mContext, Course course) {

        try {
            // Writes every field of one course into a course row tagged with the current user's
            // token. getCourse, getPurchasedCourses and getAllCourses read these columns back.
            String jsession = AppUtils.getUserToken(mContext);

            if (dbHelper == null) {
                dbHelper = DatabaseHelper.getInstance(mContext);
            }
            ContentValues values = new ContentValues();
            values.put("coursePricture",
                    course.getCoursePicture());
            values.put("courseName",
                    course.getCourseName());
            values.put("courseID",
                    course.getCourseId());
            // 添加的课程的教师姓名
            values.put("course_teacher",
                    course.getTeacherName());
            values.put("courseStartTime",
                    course.getStartTime());
            values.put("courseEndTime",
                    course.endTime);
            values.put("courseVersion",
                    course.getVersion());
            values.put("courseSummary",
                    course.getSummary());
            values.put("courseUrl",
                    course.getUrl());
            values.put("courseMD5CheckCode",
                    course.getMd5CheckCode());
            values.put("openExamNum",
                    course.openExamNum);
            values.put("courseTag",
                    course.courseTag);
            
            values.put("course_ifBuy",
                    course.ifBuy);
            values.put("course_score",
                    course.score);            
            values.put("course_passClassNum",
                    course.passClassNum);
            values.put("course_totalClassNum",
                    course.totalClassNum);
            values.put("teacher_qq", course.teacherQq);
            values.put("shareUrl", course.shareUrl);
            values.put("teacher_id", course.teacherId);
            values.put("course_user_num", course.userNum);
            values.put("ifRequired", course.ifRequired);
            
            // These eight generic columns carry practiceNum, practiceFinishNum, enabled, approved,
            // totalTime, typeName, reason and ifCollect. The readers pass course_use_one to
            // course_use_eight as the Course constructor's last eight arguments in that order, so
            // the order here has to stay matched.
            values.put("course_use_one", course.practiceNum);
            values.put("course_use_two", course.practiceFinishNum);
            values.put("course_use_three", course.enabled);
            values.put("course_use_four", course.approved);
            values.put("course_use_five", course.totalTime);
            values.put("course_use_six", course.typeName);
            values.put("course_use_seven", course.reason);
            values.put("course_use_eight", course.ifCollect);
            
            // getPurchasedCourses and getCourse filter on this column, matching it against the
            // name of the cached chosen cloud platform.
            values.put("cloudplatformID",
                    course.cloudPlatform);
            values.put("user_token", jsession);
            dbHelper.insert("course", values);
        } catch (Exception e) {
            // Exceptions are logged and dropped so that saveCourses carries on with the next
            // course.
            e.printStackTrace();
        }
    }

    /**
     * 获取指定课程中指定ID的考试的信息
     * @param mContext
     * @param mCourseID
     * @param mExamID
     * @return
     */
    public static KnowledgePoint getExamine(Context mContext,
            String mCourseID, String mExamID) {
        // Returns the examine with the given id in one course for the current user, or null. If
        // several rows match, the one with the lowest _id wins.
        KnowledgePoint examine = null;

        String jsession = AppUtils.getUserToken(mContext);

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper.query("examine",
                null,
                "courseID = ? and examineID = ? and user_token = ?",
                new String[] { mCourseID, mExamID, jsession },
                null,
                null,
                "_id asc");

        if (cursor.moveToFirst()) {
            String courseID = cursor.getString(cursor
                    .getColumnIndex("courseID"));
            String examineID = cursor.getString(cursor
                    .getColumnIndex("examineID"));
            String examineName = cursor.getString(cursor
                    .getColumnIndex("examineName"));
            int examineStatus = cursor.getInt(cursor
                    .getColumnIndex("examineStatus"));
            long examineStartTime = cursor.getLong(cursor
                    .getColumnIndex("examineStartTime"));
            long examineEndTime = cursor.getLong(cursor
                    .getColumnIndex("examineEndTime"));
            int examineRemainNum = cursor.getInt(cursor
                    .getColumnIndex("examineRemainNum"));
            int examineScore = cursor.getInt(cursor
                    .getColumnIndex("examineScore"));
            int examineVersion = cursor.getInt(cursor
                    .getColumnIndex("examineVersion"));
            String mworkScore = cursor.getString(cursor
                    .getColumnIndex("exam_score"));
            String mteacherName = cursor.getString(cursor
                    .getColumnIndex("course_teacher"));
            String examQuestionNumber = cursor.getString(cursor
                    .getColumnIndex("examineQuestionNumber"));
            String examPassScore = cursor.getString(cursor
                    .getColumnIndex("examinePassScore"));
            String examTotalTime = cursor.getString(cursor
                    .getColumnIndex("examineTotalTime"));
            String examType = cursor.getString(cursor
                    .getColumnIndex("examineType"));
            String examCourseName = cursor.getString(cursor
                    .getColumnIndex("examCourseName"));
            
            examine = new KnowledgePoint(courseID,
                    examineID,
                    examineName,
                    examineStatus,
                    examineStartTime,
                    examineEndTime,
                    examineRemainNum,
                    examineScore,
                    examineVersion,
                    mworkScore,
                    mteacherName,
                    examQuestionNumber,
                    examPassScore,
                    examTotalTime,
                    examType,
                    examCourseName);
        }
        cursor.close();
        return examine;
    }

    /**
     * 获取指定ID的考试的信息
     * @param mContext
     * @param mExamID
     * @return
     */
    public static KnowledgePoint getExamineById(Context mContext, String mExamID) {
        // Works like getExamine but matches the examine id in any of the user's courses. When the
        // same id is stored under two courses, the row with the lower _id wins.
        KnowledgePoint examine = null;

        String jsession = AppUtils.getUserToken(mContext);

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper.query("examine",
                null,
                "examineID = ? and user_token = ?",
                new String[] { mExamID, jsession },
                null,
                null,
                "_id asc");

        if (cursor.moveToFirst()) {
            String courseID = cursor.getString(cursor
                    .getColumnIndex("courseID"));
            String examineID = cursor.getString(cursor
                    .getColumnIndex("examineID"));
            String examineName = cursor.getString(cursor
                    .getColumnIndex("examineName"));
            int examineStatus = cursor.getInt(cursor
                    .getColumnIndex("examineStatus"));
            long examineStartTime = cursor.getLong(cursor
                    .getColumnIndex("examineStartTime"));
            long examineEndTime = cursor.getLong(cursor
                    .getColumnIndex("examineEndTime"));
            int examineRemainNum = cursor.getInt(cursor
                    .getColumnIndex("examineRemainNum"));
            int examineScore = cursor.getInt(cursor
                    .getColumnIndex("examineScore"));
            int examineVersion = cursor.getInt(cursor
                    .getColumnIndex("examineVersion"));
            String mworkScore = cursor.getString(cursor
                    .getColumnIndex("exam_score"));
            String mteacherName = cursor.getString(cursor
                    .getColumnIndex("course_teacher"));
            String examQuestionNumber = cursor.getString(cursor
                    .getColumnIndex("examineQuestionNumber"));
            String examPassScore = cursor.getString(cursor
                    .getColumnIndex("examinePassScore"));
            String examTotalTime = cursor.getString(cursor
                    .getColumnIndex("examineTotalTime"));
            String examType = cursor.getString(cursor
                    .getColumnIndex("examineType"));
            String examCourseName = cursor.getString(cursor
                    .getColumnIndex("examCourseName"));

            examine = new KnowledgePoint(courseID,
                    examineID,
                    examineName,
                    examineStatus,
                    examineStartTime,
                    examineEndTime,
                    examineRemainNum,
                    examineScore,
                    examineVersion,
                    mworkScore,
                    mteacherName,
                    examQuestionNumber,
                    examPassScore,
                    examTotalTime,
                    examType,
                    examCourseName);
        }
        cursor.close();
        return examine;
    }

    /**
     * 收藏指定课程中的所有考试信息.
     * 
     * @param mContext
     * @param examList
     */
    public static void saveExamines(Context mContext,
            List<KnowledgePoint> examList) {
        if ( examList == null || ( examList != null && examList.size() < 0 ) ) {
            return;
        }
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // saveExamine catches nothing, so an exception from any examine reaches the catch here.
        // The transaction is then never marked successful, and endTransaction closes it.
        dbHelper.beginTransaction();
        try {
            for (KnowledgePoint examine : examList) {
                saveExamine(mContext, examine);
            }
            dbHelper.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction();
        }
    }

    /**
     * 收藏本地课程的考试信息.
     * 
     * @param mContext
     * @param kp
     */
    public static void saveExamine(Context mContext,
            KnowledgePoint kp) {
        String jsession = AppUtils.getUserToken(mContext);

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        ContentValues values = new ContentValues();
        // The columns take the fields the reading constructor fills, so a saved examine reads
        // back equal: id is the course id, code the examine id, type the status, status the
        // remaining attempts, count the version, level the exam score, parentId the teacher,
        // tagName the question number, durationText the pass score, description the total time,
        // remark the exam type and extra the course name.
        values.put("courseID", kp.id);
        values.put("examineID", kp.code);
        values.put("examineName", kp.name);
        values.put("examineStatus", kp.type);
        values.put("examineStartTime", kp.startTime);
        values.put("examineEndTime", kp.endTime);
        values.put("examineRemainNum", kp.status);
        values.put("examineScore", kp.score);
        values.put("examineVersion", kp.count);
        values.put("exam_score", kp.level);
        values.put("course_teacher", kp.parentId);
        values.put("examineQuestionNumber",
                kp.tagName);
        values.put("examinePassScore",
                kp.durationText);
        values.put("examineTotalTime",
                kp.description);
        values.put("examineType",
                kp.remark);
        values.put("examCourseName",
                kp.extra);
        
        values.put("user_token", jsession);
        // The table's key is courseID, examineID and user_token, so saving it again replaces it.
        long result = dbHelper.insert("examine", values);
        Logger.verbose(TAG, "saveExamine2DB :: repace :: " + result);

    }

    /**
     * 更新考试的分数、状态和剩余次数.
     * 
     * @param mContext
     * @param examineID
     * @param score
     * @param status
     * @param remainNum
     */
    public static void updateExamineScore(Context mContext, String examineID,
            String score, int status, int remainNum) {
        // Overwrites the score, status and remaining attempts on every row of this user that has
        // this examine id, in whichever courses it appears.
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        ContentValues values = new ContentValues();
        values.put("examineScore", score);
        values.put("examineStatus", status);
        values.put("examineRemainNum", remainNum);
        String[] whereArgs = { examineID, jsession };
        // The update runs inside the log argument, so removing or guarding this log call would
        // also drop the write.
        Logger.info("分数更新 ：", "更新的记录数 : "
                + dbHelper.update("examine", values,
                        "examineID= ? and user_token = ?", whereArgs));
    }

    /**
     * 获取指定ID的资料信息.
     * 
     * @param mContext
     * @param materialID
     * @return
     */
    public static Material getMaterialById(Context mContext,
            String materialID) {

        // Returns the user's material with this id from any course, or null; when several rows
        // match, the last one wins. updateSynchronizeBean uses it to get a material's length, and
        // getLastStudiedCourse uses it to find the material's course.
        Material material = null;
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper
                .query("material",
                        null,
                        "materialID = ? and user_token = ?",
                        new String[] {
                                materialID,
                                jsession },
                        null,
                        null,
                        null);
        if (cursor.moveToFirst()) {
            do {
                String courseID = cursor.getString(cursor.getColumnIndex("courseID"));
                String materialId = cursor.getString(cursor.getColumnIndex("materialID"));
                String materialName = cursor.getString(cursor.getColumnIndex("materialName"));
                String stringMaterialType = cursor.getString(cursor.getColumnIndex("materialType"));
                int materialVersion = cursor.getInt(cursor.getColumnIndex("materialVersion"));
                String materialUrl = cursor.getString(cursor.getColumnIndex("materialUrl"));
                String materialDownloadUrl = cursor.getString(cursor.getColumnIndex("materialDownloadUrl"));
                String materialMD5CheckCode = cursor.getString(cursor.getColumnIndex("materialMD5CheckCode"));
                String knowledgePointID = cursor.getString(cursor.getColumnIndex("knowledgePointID"));
                String mworkScore = cursor.getString(cursor.getColumnIndex("material_score"));
                String mclearTime = cursor.getString(cursor.getColumnIndex("material_leastTime"));
                
                String mclassNum = cursor.getString(cursor.getColumnIndex("material_classNum"));
                String maskSize = cursor.getString(cursor.getColumnIndex("material_size"));
                
                // The parsing fallbacks match queryMaterial: order is 100 for a null or
                // non-numeric value, and duration is 0 when the value is empty or non-numeric.
                int order = 100;
                try {
                    String stringRder = cursor.getString(cursor.getColumnIndex("material_order"));
                    order = Integer.parseInt(stringRder);
                } catch (NumberFormatException e) {
                    order = 100;
                    e.printStackTrace();
                }
                int duration = 0;
                
                try {
                    String stringDuration = cursor.getString(cursor
                            .getColumnIndex("material_totalTime"));
                    if ( !TextUtils.isEmpty(stringDuration) ) {
                        duration = Integer.parseInt(stringDuration);
                    }
                } catch (NumberFormatException e) {
                    duration = 0;
                    e.printStackTrace();
                }

                String image = "";
                try {
                    image = cursor.getString(cursor
                            .getColumnIndex("screenshot"));
                } catch (NumberFormatException e) {
                    image = "";
                    e.printStackTrace();
                }
                
                String updateFlag = "____none";
                try {
                    updateFlag = cursor.getString(cursor
                            .getColumnIndex("materialUpdateFlag"));
                } catch (NumberFormatException e) {
                    updateFlag = "____none";
                    e.printStackTrace();
                }
                MaterialTypes.MaterialType materialType = MaterialTypes
                        .fromCode(stringMaterialType);
                material = new Material(courseID,
                        materialId,
                        materialName,
                        materialType,
                        materialUrl,
                        materialDownloadUrl,
                        materialVersion,
                        materialMD5CheckCode,
                        knowledgePointID,
                        mworkScore,
                        mclearTime,
                        mclassNum,
                        maskSize,
                        order,
                        duration,
                        image,
                        updateFlag);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return material;
    }

    /**
     * 收藏指定课程中的所有资料信息.
     * 
     * @param mContext
     * @param materialList
     */
    public static void saveMaterials(Context mContext,
            List<Material> materialList) {
        // A null or empty list returns at once, before the helper is touched or a transaction is
        // opened.
        if ( materialList == null || ( materialList != null && materialList.size() <= 0 ) )
            return;
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // saveMaterial catches nothing, so one failing material leaves the whole batch unmarked,
        // and endTransaction closes it.
        dbHelper.beginTransaction();
        try {
            for (Material material : materialList) {
                saveMaterial(mContext, material);
            }
            dbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction();
        }
    }

    /**
     * 收藏本地课程的资料信息.
     * 
     * @param mContext
     * @param material
     */
    public static void saveMaterial(Context mContext, Material material) {
        // Writes one material row for the current user. queryMaterial, getMaterialById,
        // getAllMaterials and getMaterialsByCourse read the same columns back.
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        ContentValues values = new ContentValues();
        values.put("courseID", material.courseId);
        values.put("materialID", material.materialId);
        values.put("materialName", material.name);
        // The type is stored as its code, and readers turn it back with MaterialTypes.fromCode.
        values.put("materialType", MaterialTypes.toCode(material.materialType));
        values.put("materialVersion", material.version);
        values.put("materialUrl", material.url);
        values.put("materialDownloadUrl", material.downloadUrl);
        values.put("materialMD5CheckCode", material.md5);
        values.put("knowledgePointID", material.knowledgePointId);
        values.put("material_score", material.score);
        values.put("material_leastTime", material.leastTime);
        values.put("material_classNum", material.classNum);
        values.put("material_size", material.size);
        values.put("material_order", material.order);
        // The total time is stored as text. Readers parse it with Integer.parseInt and use 0 when
        // parsing fails.
        values.put("material_totalTime", String.valueOf(material.totalTime));
        values.put("screenshot", material.screenshot);
        values.put("materialUpdateFlag", material.thumbnail);
        values.put("user_token", jsession);
        // The table's key is courseID, materialID and user_token, so saving it again replaces it.
        long result = dbHelper.insert("material", values);
        Logger.info(TAG, "saveMaterial2DB :: replace 结果：" + result);
    }

    /**
     * 课程学习记录保存到数据库
     * 
     * @param mContext
     * @param courseID
     * @param materialID
     * @param colTime
     */
    public static void saveStudyRecord(Context mContext, String courseID,
            String materialID, long colTime) {
        // Writes one studyrecord row per call, holding the user token, course, material and
        // col_time. No lookup is made first, so each call hands its own row to insert.
        // clearStudyRecords removes this user's rows.
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }

        ContentValues values = new ContentValues();
        values.put("user_token", jsession);
        values.put("course_id", courseID);
        values.put("material_id", materialID);
        values.put("col_time", colTime);
        Log.d(TAG, courseID);
        Log.d(TAG, materialID);
        Log.d(TAG, "time:" + colTime);
        dbHelper.insert("studyrecord", values);
    }

    /**
     * 查询最近学习的前20条数据的同步时间
     * 
     * @param mContext
     * @return
     */
    public static List<String> getRecentStudyTimes(Context mContext) {
        // Returns up to 20 UPDATE_TIME values from this user's rows with positive studiedHours,
        // newest first. There is one entry per row, so equal times can repeat.
        String token = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }

        Cursor cursor = dbHelper.query("Synchronize",
                null,
                SynchronizeColumns.USER_TOKEN + "= ? and studiedHours>0",
                new String[] { token },
                null,
                null,
                SynchronizeColumns.UPDATE_TIME + " DESC LIMIT 20");

        List<String> times = new ArrayList<String>();
        String time = "";
        if (cursor.moveToFirst()) {
            do {
                time = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.UPDATE_TIME));
                times.add(time);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return times;
    }

    /**
     * 服务器返回后更新该数据表
     */
    public static void markAllSynchronized(List<MaterialSyncRecord> submitted) {
        // Takes the list a submission was built from, once the server has accepted it, and clears
        // from each row only the time that list carried.
        Context mContext = HJApplication.getAppContext();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        String jsession = AppUtils.getUserToken(mContext);
        int updateCount = 0;
        // Only the submitted rows, less the time they carried: a row saved again while the
        // request was in flight keeps its new time and stays "false" for the next run.
        for (MaterialSyncRecord sent : submitted) {
            // Each row is read again so that time saved after the list was built survives. Rows
            // that have been deleted since then are skipped.
            MaterialSyncRecord now = getSynchronizeRecord(mContext, sent.materialId);
            if (now == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            // Example: 70 was sent, and the row now holds 95 after a later session. 25 remains
            // pending and, because the update times differ, the flag stays "false". With nothing
            // saved since, 70 - 70 = 0 and the flag turns "true". TOTAL_DURATION is left
            // unchanged.
            values.put(SynchronizeColumns.RECORD_TIME, now.recordTime - sent.recordTime);
            values.put(SynchronizeColumns.SYNCED_FLAG, TextUtils.equals(now.updateTime, sent.updateTime) ? "true" : "false");
            String whereClause = SynchronizeColumns.MATERIAL_ID
                    + "= ? and " + SynchronizeColumns.USER_TOKEN
                    + " = ? ";
            String[] whereArgs = { sent.materialId, jsession };
            // Counts the rows changed across all submitted records; the count is used only for the
            // log.
            updateCount += dbHelper.update("Synchronize", values,
                    whereClause, whereArgs);
        }
        Logger.verbose(TAG, "::::::::::updateSynchronizeBeanSubmit ::::" + updateCount
                + " 条记录。");
    }

    /**
     * 删除当前用户的学习记录
     * 
     * @param mContext
     */
    public static void clearStudyRecords(Context mContext) {
        // Removes only the current user's studyrecord rows; other users' rows stay.
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        dbHelper.delete("studyrecord",
                "user_token=?",
                new String[] { jsession });
    }

    /**
     * 收藏所有云媒体信息.
     * 
     * @param mContext
     * @param userProfileList
     */
    public static void saveCloudPlatforms(Context mContext,
            List<UserProfile> userProfileList) {
        // Saves each platform through saveCloudPlatform in one transaction. saveCloudPlatform
        // catches nothing, so any exception leaves the transaction unmarked.
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        dbHelper.beginTransaction();
        try {
            for (UserProfile userProfile : userProfileList) {
                saveCloudPlatform(mContext, userProfile);
            }
            dbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction();
        }
    }

    /**
     * 收藏本地云媒体.
     * 
     * @param mContext
     * @param userProfile
     */
    public static void saveCloudPlatform(Context mContext,
            UserProfile userProfile) {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // The profile's name is stored as couldplatform_id, which getCloudPlatform looks up;
        // getCurrentCloudPlatformId likewise treats the cached profile's name as the platform id.
        // Rows carry no user token and are shared by all users.
        ContentValues values = new ContentValues();
        values.put("couldplatform_id",
                userProfile.name);
        values.put("couldplatform_pictureurl",
                userProfile.avatar);
        values.put("couldplatform_name",
                userProfile.email);
        values.put("cloudPlatformBaseUrl",
                userProfile.phone);
        values.put("cloudPlatform_isPublic",
                userProfile.remark);
        values.put("couldplatform_summury",
                userProfile.address);
        dbHelper.insert("cloudplatform", values);
    }

    /**
     * 收藏所有轮播图信息.
     * 
     * @param mContext
     * @param bannerList
     */
    public static void saveCarousels(Context mContext,
            List<Banner.BannerBean> bannerList) {
        // Saves each banner in one transaction. saveCarousel catches nothing, so an exception from
        // any banner leaves the transaction unmarked.
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        dbHelper.beginTransaction();
        try {
            for (Banner.BannerBean banner : bannerList) {
                saveCarousel(mContext, banner);
            }
            dbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction();
        }
    }

    /**
     * 收藏本地轮播图.
     * 
     * @param mContext
     * @param banner
     */
    public static void saveCarousel(Context mContext,
            Banner.BannerBean banner) {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // Carousel rows carry no user token, so every user reads the same banners, and
        // clearCarousels empties them all at once.
        ContentValues values = new ContentValues();
        values.put("carousel_page_url", banner.getUrl());
        values.put("carousel_url", banner.getImageUrl());
        values.put("carousel_instruction", banner.getTitle());
        dbHelper.insert("carousel", values);
    }

    /**
     * 获取所有轮播图信息.
     * 
     * @param mContext
     * @return
     */
    public static List<Banner.BannerBean> getCarousels(Context mContext) {
        // Reads every carousel row in table order into banners, and returns an empty list when
        // there are none.
        List<Banner.BannerBean> list = new ArrayList<Banner.BannerBean>();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper.query("carousel",
                null,
                null,
                null,
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            do {
                String pageUrl = cursor.getString(cursor
                        .getColumnIndex("carousel_page_url"));
                String instruction = cursor.getString(cursor
                        .getColumnIndex("carousel_instruction"));
                String url = cursor.getString(cursor
                        .getColumnIndex("carousel_url"));
                list.add(new Banner.BannerBean(url, pageUrl, instruction));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 删除轮播图
     * @param mContext
     */
    public static void clearCarousels(Context mContext) {
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // Deletes every carousel row, whoever saved it.
        dbHelper.delete("carousel", null, null);
    }

    /**
     * 收藏此课程中的所有练习信息.
     * 
     * @param mContext
     * @param practiceList
     */
    public static void savePractices(Context mContext,
            List<PracticeBean> practiceList) {
        // A null or empty list returns before any database work.
        if ( practiceList == null || ( practiceList != null && practiceList.size() <= 0 ) )
            return;
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // savePractice catches nothing, so one failing practice leaves the whole batch unmarked,
        // and endTransaction closes it.
        dbHelper.beginTransaction();
        try {
            for (PracticeBean practice : practiceList) {
                savePractice(mContext, practice);
            }
            dbHelper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.endTransaction();
        }
    }

    /**
     * 收藏本地课程的练习信息.
     * 
     * @param mContext
     * @param practice
     */
    public static void savePractice(Context mContext, PracticeBean practice) {
        // Writes one practice row for the current user. practice_use_one and practice_use_two
        // carry errorNum and collectionNum, which readers pass back as the last two PracticeBean
        // constructor arguments.
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        ContentValues values = new ContentValues();
        values.put("courseID", practice.courseId);
        values.put("practiceID", practice.practiceId);
        values.put("practiceName", practice.practiceName);
        values.put("practiceVersion", practice.practiceVersion);
        values.put("practiceUrl", practice.practiceUrl);
        values.put("practiceMD5CheckCode", practice.practiceMd5CheckCode);
        values.put("practiceQuestionNumber",
                practice.practiceNumber);
        values.put("knowledgePointID", practice.knowledgePointId);
        values.put("practiceUpdateFlag", practice.updateFlag);
        
        values.put("practice_use_one", practice.errorNum);
        values.put("practice_use_two", practice.collectionNum);
        
        values.put("user_token", jsession);
        // The table's key is courseID, practiceID and user_token, so saving it again replaces it.
        long result = dbHelper.insert("practice", values);
        Logger.info(TAG, "savePractice2DB :: replace 结果：" + result);
    }
    
    /**
     * 根据知识点ID查找练习
     * @param mContext
     * @param knowledgePointID
     * @return
     */
    public static PracticeBean getPracticeByKnowledgePoint(Context mContext,
            String knowledgePointID) {
        // Returns the first of this user's practices for the knowledge point, or null. When
        // several practices share the point, only one of them is returned.
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        PracticeBean practice = null;
        Cursor cursor = dbHelper.query(
                "practice",
                null,
                "knowledgePointID = ? and user_token = ?",
                new String[] { knowledgePointID, jsession },
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            String courseId = cursor.getString(cursor
                    .getColumnIndex("courseID"));
            String practiceId = cursor.getString(cursor
                    .getColumnIndex("practiceID"));
            String practiceName = cursor.getString(cursor
                    .getColumnIndex("practiceName"));
            int practiceVersion = cursor.getInt(cursor
                    .getColumnIndex("practiceVersion"));
            String practiceUrl = cursor.getString(cursor
                    .getColumnIndex("practiceUrl"));
            String practiceMD5CheckCode = cursor
                    .getString(cursor
                            .getColumnIndex("practiceMD5CheckCode"));
            String knowlegedePointID = cursor
                    .getString(cursor
                            .getColumnIndex("knowledgePointID"));
            String questionNumber = cursor
                    .getString(cursor
                            .getColumnIndex("practiceQuestionNumber"));
            
            String updateFlag = cursor
                    .getString(cursor
                            .getColumnIndex("practiceUpdateFlag"));
            
            String useOne = cursor.getString(cursor
                    .getColumnIndex("practice_use_one"));
            String useTwo = cursor.getString(cursor
                    .getColumnIndex("practice_use_two"));
            
            practice = new PracticeBean(courseId,
                    practiceId,
                    practiceName,
                    practiceVersion,
                    practiceUrl,
                    practiceMD5CheckCode,
                    knowlegedePointID,
                    questionNumber,
                    updateFlag, useOne, useTwo);
        }
        cursor.close();
        return practice;
    }

    /**
     * 根据课程ID获取对应的所有练习信息.
     * 
     * @param mContext
     * @param courseID
     * @return
     */
    public static List<PracticeBean> getPracticesByCourse(Context mContext,
            String courseID) {
        // Lists every practice of the course for this user in table order, or an empty list when
        // there are none.
        String jsession = AppUtils.getUserToken(mContext);
        List<PracticeBean> list = new ArrayList<PracticeBean>();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper.query("practice",
                null,
                "courseID = ? and user_token = ?",
                new String[] { courseID, jsession },
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            do {
                String courseId = cursor.getString(cursor
                        .getColumnIndex("courseID"));
                String practiceId = cursor.getString(cursor
                        .getColumnIndex("practiceID"));
                String practiceName = cursor.getString(cursor
                        .getColumnIndex("practiceName"));
                int practiceVersion = cursor.getInt(cursor
                        .getColumnIndex("practiceVersion"));
                String practiceUrl = cursor.getString(cursor
                        .getColumnIndex("practiceUrl"));
                String practiceMD5CheckCode = cursor.getString(cursor
                        .getColumnIndex("practiceMD5CheckCode"));
                String knowledgePointID = cursor.getString(cursor
                        .getColumnIndex("knowledgePointID"));
                String questionNumber = cursor.getString(cursor
                        .getColumnIndex("practiceQuestionNumber"));
                String updateFlag = cursor.getString(cursor
                        .getColumnIndex("practiceUpdateFlag"));
                String useOne = cursor.getString(cursor
                        .getColumnIndex("practice_use_one"));
                String useTwo = cursor.getString(cursor
                        .getColumnIndex("practice_use_two"));
                list.add(new PracticeBean(courseId, practiceId, practiceName,
                        practiceVersion, practiceUrl, practiceMD5CheckCode,
                        knowledgePointID, questionNumber, updateFlag, useOne, useTwo));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 删除对应课程中的所有考试信息
     * @param mContext
     * @param courseID
     */
    public static void deleteExamines(Context mContext, String courseID) {
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        try {
            // Deletes every examine row of the course, whatever user token it carries. A failure
            // is logged and otherwise ignored.
            int result = dbHelper.delete("examine",
                    "courseID = ?  ",
                    new String[] { courseID });
            Logger.verbose(TAG, "::::::deleteExamine : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定课程中所有资料信息
     * @param mContext
     * @param courseID
     */
    public static void deleteMaterials(Context mContext, String courseID) {
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        try {
            // Deletes every material row of the course, for all user tokens, and logs the count. A
            // failure is logged and otherwise ignored.
            int result = dbHelper.delete("material",
                    "courseID = ? ",
                    new String[] { courseID });
            Logger.verbose(TAG, "::::::deleteMaterial : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定课程中所有练习信息.
     * 
     * @param mContext
     * @param courseID
     */
    public static void deletePractices(Context mContext, String courseID) {
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        try {
            // Deletes every practice row of the course, for all user tokens, and logs the count. A
            // failure is logged and otherwise ignored.
            int result = dbHelper.delete("practice",
                    "courseID = ?  ",
                    new String[] { courseID });
            Logger.verbose(TAG, "::::::deletePractice 删除练习的结果: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除 指定课程下对应的考试信息.
     * 
     * @param mContext
     * @param courseID
     * @param examineID
     */
    @Deprecated
    public static void deleteExamine(Context mContext, String courseID,
            String examineID) {
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // The delete runs only after hasExamine finds the id among the course's examines. It then
        // removes the matching rows for every user token.
        boolean result = hasExamine(mContext, courseID, examineID);
        if (result) {
            int result1 = dbHelper.delete("examine",
                    "courseID = ? AND examineID = ? ",
                    new String[] { courseID, examineID });
            Logger.verbose(TAG, "::::::deleteExamine : " + result1);
        }
    }

    /**
     * 删除指定课程中的指定资料信息.
     * 
     * @param mContext
     * @param materialID
     * @param courseID
     */
    public static void deleteMaterial(Context mContext, String materialID,
            String courseID) {
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }

        // Deletes the material from the course for every user token and logs how many rows were
        // removed.
        int result = dbHelper.delete("material",
                "courseID = ? AND materialID = ? ",
                new String[] { courseID, materialID });
        Logger.verbose(TAG, "::::::deleteMaterial  删除资料结果: " + result);
    }

    /**
     * 删除 指定课程下对应的练习信息.
     * 
     * @param mContext
     * @param courseID
     * @param practiceID
     */
    public static void deletePractice(Context mContext, String courseID,
            String practiceID) {
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }

        // Deletes the practice from the course for every user token and logs how many rows were
        // removed.
        int result = dbHelper.delete("practice",
                "courseID = ? AND practiceID = ?  ",
                new String[] { courseID, practiceID });
        Logger.verbose(TAG, "::::::deletePractice 删除练习的结果: " + result);

    }

    /**
     * 获取当前选择的云平台ID，未选择时返回空串
     * @param mContext
     * @return
     */
    private static String getCurrentCloudPlatformId(Context mContext) {
        // The chosen platform is the UserProfile cached under "Course_Choose", and its name field
        // is the id matched against the courses' cloudplatformID. Without a cached choice, an
        // empty string is returned.
        UserProfile userProfile = (UserProfile) CacheManager.getInstance(mContext)
                .getAsObject("Course_Choose");
        if (userProfile != null) {
            return userProfile.name;
        } else {
            return "";
        }
    }

    /**
     * Lists this user's courses on the chosen cloud platform whose course_ifBuy is "1", each with
     * its study time set by AppUtils.formatStudyTime. Returns an empty list when nothing matches.
     */
    public static List<Course> getPurchasedCourses(Context context) {
        String jsession = AppUtils.getUserToken(context);
        List<Course> list = new ArrayList<Course>();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }

        String currentCloudId = getCurrentCloudPlatformId(context);

        Cursor cursor = dbHelper
                .query("course",
                        null,
                        "user_token = ? and cloudplatformID = ? "
                                + " and course_ifBuy = ? ",
                        new String[] { jsession, currentCloudId, "1" },
                        null,
                        null,
                        null);
        if (cursor.moveToFirst()) {
            do {
                String coursePicture = cursor.getString(cursor.getColumnIndex("coursePricture"));
                String courseName = cursor.getString(cursor.getColumnIndex("courseName"));
                String courseID = cursor.getString(cursor.getColumnIndex("courseID"));
                String mteacherName = cursor.getString(cursor.getColumnIndex("course_teacher"));
                String startTime = cursor.getString(cursor.getColumnIndex("courseStartTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("courseEndTime"));
                int version = cursor.getInt(cursor.getColumnIndex("courseVersion"));
                String summary = cursor.getString(cursor.getColumnIndex("courseSummary"));
                String url = cursor.getString(cursor.getColumnIndex("courseUrl"));
                String md5CheckCode = cursor.getString(cursor.getColumnIndex("courseMD5CheckCode"));
                String cloudPlatformID = cursor.getString(cursor.getColumnIndex("cloudplatformID"));
                String openNum = cursor.getString(cursor.getColumnIndex("openExamNum"));
                String tag = cursor.getString(cursor.getColumnIndex("courseTag"));

                String mifBuy = cursor.getString(cursor.getColumnIndex("course_ifBuy"));
                String mworkScore = cursor.getString(cursor.getColumnIndex("course_score"));
                String mpassNum = cursor.getString(cursor.getColumnIndex("course_passClassNum"));
                String mifRequired = cursor.getString(cursor.getColumnIndex("ifRequired"));
                String mtotalNum = cursor.getString(cursor.getColumnIndex("course_totalClassNum"));
                String mteacherPhone = cursor.getString(cursor.getColumnIndex("teacher_qq"));
                String mcourseShareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
                String mteacherId = cursor.getString(cursor.getColumnIndex("teacher_id"));
                String musernum = cursor.getString(cursor.getColumnIndex("course_user_num"));
                
                String muserOne = cursor.getString(cursor.getColumnIndex("course_use_one"));
                String muserTwo = cursor.getString(cursor.getColumnIndex("course_use_two"));
                String muserThree = cursor.getString(cursor.getColumnIndex("course_use_three"));
                String muserFour = cursor.getString(cursor.getColumnIndex("course_use_four"));
                String muserFive = cursor.getString(cursor.getColumnIndex("course_use_five"));
                String muserSix = cursor.getString(cursor.getColumnIndex("course_use_six"));
                String muserSeven = cursor.getString(cursor.getColumnIndex("course_use_seven"));
                String muserEight = cursor.getString(cursor.getColumnIndex("course_use_eight"));
                
                // The last eight arguments come from the generic columns that saveCourse filled,
                // in the same order.
                Course course = new Course(coursePicture, courseName, courseID, mteacherName,
                        startTime, endTime, version, summary, url, md5CheckCode,
                        cloudPlatformID, openNum, tag, mifBuy, mworkScore, mpassNum,
                        mtotalNum, mteacherPhone, mcourseShareUrl, mifRequired, mteacherId, musernum,
                        muserOne, muserTwo, muserThree, muserFour, muserFive, muserSix, muserSeven, muserEight);
                //辅助获取课程学时
                course.setCourseTime(AppUtils.formatStudyTime(context, course));
                list.add(course);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 删除指定ID的课程信息.
     * 
     * @param mContext
     * @param courseID
     */
    public static void deleteCourse(Context mContext, String courseID) {
        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // The course rows with this id are deleted only once hasCourse has found the id, and the
        // delete covers all user tokens.
        boolean result = hasCourse(mContext, courseID);
        if (result) {

            int result1 = dbHelper.delete("course",
                    "courseID = ? ",
                    new String[] { courseID });
            Logger.verbose(TAG, "::::::deleteTurnOnCourse : " + result1);
        }
    }

    /**
     * @param mContext
     * @param courseID
     * @return
     */
    private static boolean hasCourse(Context mContext, String courseID) {

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // Loads every course id of every user and compares them in Java, so the cost grows with
        // the table. courseID must not be null, because equals is called on it.
        Cursor cursor = dbHelper.query("course",
                new String[] { "courseID" },
                null,
                null,
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            do {
                String courseIDQuery = cursor.getString(cursor.getColumnIndex("courseID"));
                if (courseID.equals(courseIDQuery)) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }

    /**
     * @param mContext
     * @param courseID
     * @param examineID
     * @return
     */
    private static boolean hasExamine(Context mContext, String courseID,
            String examineID) {

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // Fetches the course's examine ids for any user and compares each one. examineID must not
        // be null, because equals is called on it.
        Cursor cursor = dbHelper.query("examine",
                new String[] { "examineID" },
                "courseID = ?",
                new String[] { courseID },
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            do {
                String examID = cursor.getString(cursor.getColumnIndex("examineID"));
                if (examineID.equals(examID)) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }

    /**
     * 是否已存在该url的播放进度记录
     * @param mContext
     * @param url
     * @return
     */
    private static boolean hasProgress(Context mContext, String url) {

        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        // This scans the url of every progress row and returns on the first equal url stored
        // under the current user token.
        String jsession = AppUtils.getUserToken(mContext);
        Cursor cursor = dbHelper.query("progress",
                new String[] { "url", "user_token" },
                null,
                null,
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            do {
                if (url != null && url.equals(cursor.getString(cursor.getColumnIndex("url")))
                        && TextUtils.equals(jsession, cursor.getString(cursor.getColumnIndex("user_token")))) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return false;
    }

    /**
     * 获取当前用户在此云媒体下的指定ID的课程信息.
     * 
     * @param mContext
     * @param courseID
     * @return
     */
    public static Course getCourse(Context mContext, String courseID) {
        // Returns this user's course with the given id, narrowed to the chosen cloud platform when
        // one is cached. Only the first matching row is used, and null comes back when nothing
        // matches.
        String jsession = AppUtils.getUserToken(mContext);

        Course course = null;

        try {
            if (dbHelper == null) {
                dbHelper = DatabaseHelper.getInstance(mContext);
            }
            Cursor cursor = null;
            String cloudPlatformID = getCurrentCloudPlatformId(mContext);
            // With a platform chosen, the platform joins the filter; with none, the lookup uses
            // only the id and the token, so any platform matches.
            if (!TextUtils.isEmpty(cloudPlatformID)) {
                cursor = dbHelper
                        .query("course",
                                null,
                                "courseID = ? and cloudplatformID = ? and user_token = ?",
                                new String[] {
                                        courseID,
                                        cloudPlatformID,
                                        jsession },
                                null,
                                null,
                                null);
            } else {
                cursor = dbHelper
                        .query("course",
                                null,
                                "courseID = ? and user_token = ?",
                                new String[] {
                                        courseID,
                                        jsession },
                                null,
                                null,
                                null);
            }
            if ( cursor == null ) {
                return course;
            }
            if (cursor.moveToFirst()) {
                String coursePicture = cursor.getString(cursor
                        .getColumnIndex("coursePricture"));
                String courseName = cursor.getString(cursor
                        .getColumnIndex("courseName"));
                String courseID__ = cursor.getString(cursor
                        .getColumnIndex("courseID"));
                String mteacherName = cursor.getString(cursor
                        .getColumnIndex("course_teacher"));
                String startTime = cursor.getString(cursor
                        .getColumnIndex("courseStartTime"));
                String endTime = cursor.getString(cursor
                        .getColumnIndex("courseEndTime"));
                int version = cursor.getInt(cursor
                        .getColumnIndex("courseVersion"));
                String summary = cursor.getString(cursor
                        .getColumnIndex("courseSummary"));
                String url = cursor.getString(cursor
                        .getColumnIndex("courseUrl"));
                String md5CheckCode = cursor
                        .getString(cursor
                                .getColumnIndex("courseMD5CheckCode"));
                String cloudPlatformID__ = cursor
                        .getString(cursor
                                .getColumnIndex("cloudplatformID"));
                String openNum = cursor.getString(cursor
                        .getColumnIndex("openExamNum"));
                String tag = cursor.getString(cursor
                        .getColumnIndex("courseTag"));
                
                String mifBuy = cursor.getString(cursor
                        .getColumnIndex("course_ifBuy"));
                
                String mworkScore = cursor.getString(cursor
                        .getColumnIndex("course_score"));
                String mpassNum = cursor.getString(cursor
                        .getColumnIndex("course_passClassNum"));
                
                String mifRequired = cursor.getString(cursor
                        .getColumnIndex("ifRequired"));
                
                String mtotalNum = cursor.getString(cursor
                        .getColumnIndex("course_totalClassNum"));
                String mteacherPhone = cursor.getString(cursor
                        .getColumnIndex("teacher_qq"));
                String mcourseShareUrl = cursor.getString(cursor
                        .getColumnIndex("shareUrl"));
                String mteacherId = cursor.getString(cursor
                        .getColumnIndex("teacher_id"));
                String musernum = cursor.getString(cursor
                        .getColumnIndex("course_user_num"));
                
                String muserOne = cursor.getString(cursor
                        .getColumnIndex("course_use_one"));
                String muserTwo = cursor.getString(cursor
                        .getColumnIndex("course_use_two"));
                String muserThree = cursor.getString(cursor
                        .getColumnIndex("course_use_three"));
                String muserFour = cursor.getString(cursor
                        .getColumnIndex("course_use_four"));
                String muserFive = cursor.getString(cursor
                        .getColumnIndex("course_use_five"));
                String muserSix = cursor.getString(cursor
                        .getColumnIndex("course_use_six"));
                String muserSeven = cursor.getString(cursor
                        .getColumnIndex("course_use_seven"));
                String muserEight = cursor.getString(cursor
                        .getColumnIndex("course_use_eight"));
                
                course = new Course(coursePicture, courseName, courseID__,
                        mteacherName, startTime, endTime, version, summary,
                        url, md5CheckCode, cloudPlatformID__, openNum, tag,
                        mifBuy, mworkScore, mpassNum, mtotalNum,
                        mteacherPhone, mcourseShareUrl, mifRequired, mteacherId, musernum,
                        muserOne, muserTwo, muserThree, muserFour, muserFive, muserSix, muserSeven, muserEight);
                // If formatStudyTime throws, the catch below still returns the Course already
                // built, without its study time. An exception raised before the Course is built
                // gives null.
                course.setCourseTime(AppUtils.formatStudyTime(mContext, course));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return course;
        }

        return course;

    }

    /**
     * 获取当前用户的所有资料信息.
     * 
     * @param mContext
     * @return
     */
    public static List<Material> getAllMaterials(Context mContext) {
        // Lists every material of the current user across all courses, sorted by material_order
        // ascending. Returns an empty list when there are none.
        String jsession = AppUtils.getUserToken(mContext);
        List<Material> list = new ArrayList<Material>();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper
                .query("material",
                        null,
                        "user_token = ?",
                        new String[] { jsession },
                        null,
                        null,
                        "material_order asc");
        if (cursor.moveToFirst()) {
            do {
                String courseId = cursor.getString(cursor.getColumnIndex("courseID"));
                String stringMaterialID = cursor.getString(cursor.getColumnIndex("materialID"));
                String materialName = cursor.getString(cursor.getColumnIndex("materialName"));
                String stringMaterialType = cursor.getString(cursor.getColumnIndex("materialType"));
                int materialVersion = cursor.getInt(cursor.getColumnIndex("materialVersion"));
                String materialUrl = cursor.getString(cursor.getColumnIndex("materialUrl"));
                String materialDownloadUrl = cursor.getString(cursor.getColumnIndex("materialDownloadUrl"));
                String materialMD5CheckCode = cursor.getString(cursor.getColumnIndex("materialMD5CheckCode"));
                String knowledgePointID = cursor.getString(cursor.getColumnIndex("knowledgePointID"));
                String mworkScore = cursor.getString(cursor.getColumnIndex("material_score"));
                String mclearTime = cursor.getString(cursor.getColumnIndex("material_leastTime"));
                String mclassNum = cursor.getString(cursor.getColumnIndex("material_classNum"));
                String maskSize = cursor.getString(cursor.getColumnIndex("material_size"));

                // The catches here only log; order stays at 100 and duration at 0 as initialised,
                // which matches the other readers' fallbacks.
                int order = 100;
                try {
                    String stringRder = cursor.getString(cursor
                            .getColumnIndex("material_order"));
                    order = Integer.parseInt(stringRder);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                int duration = 0;
                try {
                    String stringDuration = cursor.getString(cursor
                            .getColumnIndex("material_totalTime"));
                    if ( !TextUtils.isEmpty(stringDuration) ) {
                        duration = Integer.parseInt(stringDuration);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                String image = "";
                try {
                    image = cursor.getString(cursor
                            .getColumnIndex("screenshot"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                String updateFlag = "____none";
                try {
                    updateFlag = cursor.getString(cursor
                            .getColumnIndex("materialUpdateFlag"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                MaterialTypes.MaterialType materialType = MaterialTypes
                        .fromCode(stringMaterialType);
                list.add(new Material(courseId,
                        stringMaterialID,
                        materialName,
                        materialType,
                        materialUrl,
                        materialDownloadUrl,
                        materialVersion,
                        materialMD5CheckCode,
                        knowledgePointID,
                        mworkScore,
                        mclearTime,
                        mclassNum,
                        maskSize,
                        order,
                        duration,
                        image,
                        updateFlag));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 删除云媒体
     * @param mContext
     */
    public static void clearCloudPlatforms(Context mContext) {
        // Empties the whole cloudplatform table; its rows have no user token.
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        dbHelper.delete("cloudplatform", null, null);
    }

    /**
     * 根据课程ID的获取对应的所有资料信息.
     * 
     * @param mContext
     * @param courseID
     * @return
     */
    public static List<Material> getMaterialsByCourse(Context mContext,
            String courseID) {
        // Lists the user's materials of one course, sorted by material_order ascending, or an
        // empty list when there are none.
        String jsession = AppUtils.getUserToken(mContext);
        List<Material> list = new ArrayList<Material>();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper
                .query("material",
                        null,
                        "courseID = ? and user_token = ?",
                        new String[] {
                                courseID,   
                                jsession },
                        null,
                        null,
                        "material_order asc");
        if (cursor.moveToFirst()) {
            do {
                String courseId = cursor
                        .getString(cursor
                                .getColumnIndex("courseID"));
                String stringMaterialID = cursor
                        .getString(cursor
                                .getColumnIndex("materialID"));
                String materialName = cursor
                        .getString(cursor
                                .getColumnIndex("materialName"));
                String stringMaterialType = cursor
                        .getString(cursor
                                .getColumnIndex("materialType"));
                int materialVersion = cursor
                        .getInt(cursor
                                .getColumnIndex("materialVersion"));
                String materialUrl = cursor
                        .getString(cursor
                                .getColumnIndex("materialUrl"));
                String materialDownloadUrl = cursor.getString(cursor
                        .getColumnIndex("materialDownloadUrl"));
                String materialMD5CheckCode = cursor
                        .getString(cursor
                                .getColumnIndex("materialMD5CheckCode"));
                String knowledgePointID = cursor
                        .getString(cursor
                                .getColumnIndex("knowledgePointID"));
                String mworkScore = cursor
                        .getString(cursor
                                .getColumnIndex("material_score"));
                String mclearTime = cursor
                        .getString(cursor
                                .getColumnIndex("material_leastTime"));
                String mclassNum = cursor
                        .getString(cursor
                                .getColumnIndex("material_classNum"));
                String maskSize = cursor
                        .getString(cursor
                                .getColumnIndex("material_size"));
                
                int order = 100;
                try {
                    String stringRder = cursor.getString(cursor
                            .getColumnIndex("material_order"));
                    order = Integer.parseInt(stringRder);
                } catch (NumberFormatException e) {
                    order = 100;
                    e.printStackTrace();
                }
                
                int duration = 0;
                
                try {
                    String stringDuration = cursor.getString(cursor
                            .getColumnIndex("material_totalTime"));
                    if ( !TextUtils.isEmpty(stringDuration) ) {
                        duration = Integer.parseInt(stringDuration);
                    }
                } catch (NumberFormatException e) {
                    duration = 0;
                    e.printStackTrace();
                }

                String image = "";
                try {
                    image = cursor.getString(cursor
                            .getColumnIndex("screenshot"));
                } catch (NumberFormatException e) {
                    image = "";
                    e.printStackTrace();
                }
                
                String updateFlag = "____none";
                try {
                    updateFlag = cursor.getString(cursor
                            .getColumnIndex("materialUpdateFlag"));
                } catch (NumberFormatException e) {
                    updateFlag = "____none";
                    e.printStackTrace();
                }
                
                MaterialTypes.MaterialType materialType = MaterialTypes
                        .fromCode(stringMaterialType);
                Material material = new Material(courseId,
                        stringMaterialID,
                        materialName,
                        materialType,
                        materialUrl,
                        materialDownloadUrl,
                        materialVersion,
                        materialMD5CheckCode,
                        knowledgePointID,
                        mworkScore,
                        mclearTime,
                        mclassNum,
                        maskSize,
                        order,
                        duration,
                        image,
                        updateFlag);
                list.add(material);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;

    }

    /**
     * 根据课程ID 获取对应的所有考试信息.
     * 
     * @param mContext
     * @param courseID
     * @return
     */
    public static List<KnowledgePoint> getExaminesByCourse(Context mContext,
            String courseID) {
        // Lists the user's examines of one course in _id order, or an empty list when there are
        // none.
        String jsession = AppUtils.getUserToken(mContext);
        List<KnowledgePoint> list = new ArrayList<KnowledgePoint>();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }
        Cursor cursor = dbHelper.query("examine",
                null,
                "courseID = ? and user_token = ?",
                new String[] { courseID, jsession },
                null,
                null,
                "_id asc");

        KnowledgePoint examine = null;

        if (cursor.moveToFirst()) {
            do {
                String mcourseID = cursor.getString(cursor
                        .getColumnIndex("courseID"));
                String examineID = cursor.getString(cursor
                        .getColumnIndex("examineID"));
                String examineName = cursor.getString(cursor
                        .getColumnIndex("examineName"));
                int examineStatus = cursor.getInt(cursor
                        .getColumnIndex("examineStatus"));
                long examineStartTime = cursor.getLong(cursor
                        .getColumnIndex("examineStartTime"));
                long examineEndTime = cursor.getLong(cursor
                        .getColumnIndex("examineEndTime"));
                int examineRemainNum = cursor.getInt(cursor
                        .getColumnIndex("examineRemainNum"));
                int examineScore = cursor.getInt(cursor
                        .getColumnIndex("examineScore"));
                int examineVersion = cursor.getInt(cursor
                        .getColumnIndex("examineVersion"));
                String mworkScore = cursor.getString(cursor
                        .getColumnIndex("exam_score"));
                String mteacherName = cursor.getString(cursor
                        .getColumnIndex("course_teacher"));
                String examQuestionNumber = cursor.getString(cursor
                        .getColumnIndex("examineQuestionNumber"));
                String examPassScore = cursor.getString(cursor
                        .getColumnIndex("examinePassScore"));
                String examTotalTime = cursor.getString(cursor
                        .getColumnIndex("examineTotalTime"));
                String examType = cursor.getString(cursor
                        .getColumnIndex("examineType"));
                String examCourseName = cursor.getString(cursor
                        .getColumnIndex("examCourseName"));
                
                examine = new KnowledgePoint(mcourseID, examineID, examineName,
                        examineStatus, examineStartTime, examineEndTime,
                        examineRemainNum, examineScore, examineVersion,
                        mworkScore, mteacherName, examQuestionNumber,
                        examPassScore, examTotalTime, examType,
                        examCourseName);
                list.add(examine);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 获取所有课程
     */
    public static List<Course> getAllCourses(Context context) {

        // Reads every course row of every user and every platform. Unlike getCourse and
        // getPurchasedCourses, it sets no study time on them.
        List<Course> list = new ArrayList<Course>();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
        Cursor cursor = dbHelper
                .query("course",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

        if (cursor.moveToFirst()) {
            do {
                String coursePicture = cursor.getString(cursor.getColumnIndex("coursePricture"));
                String courseName = cursor.getString(cursor.getColumnIndex("courseName"));
                String courseID = cursor.getString(cursor.getColumnIndex("courseID"));
                String mteacherName = cursor.getString(cursor.getColumnIndex("course_teacher"));
                String startTime = cursor.getString(cursor.getColumnIndex("courseStartTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("courseEndTime"));
                int version = cursor.getInt(cursor.getColumnIndex("courseVersion"));
                String summary = cursor.getString(cursor.getColumnIndex("courseSummary"));
                String url = cursor.getString(cursor.getColumnIndex("courseUrl"));
                String md5CheckCode = cursor.getString(cursor.getColumnIndex("courseMD5CheckCode"));
                String cloudPlatformID = cursor.getString(cursor.getColumnIndex("cloudplatformID"));
                String openNum = cursor.getString(cursor.getColumnIndex("openExamNum"));
                String tag = cursor.getString(cursor.getColumnIndex("courseTag"));

                String mifBuy = cursor.getString(cursor.getColumnIndex("course_ifBuy"));

                String mworkScore = cursor.getString(cursor.getColumnIndex("course_score"));
                String mpassNum = cursor.getString(cursor.getColumnIndex("course_passClassNum"));
                String mtotalNum = cursor.getString(cursor.getColumnIndex("course_totalClassNum"));
                String mteacherPhone = cursor.getString(cursor.getColumnIndex("teacher_qq"));
                String mcourseShareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
                String mifRequired = cursor.getString(cursor.getColumnIndex("ifRequired"));
                String mteacherId = cursor.getString(cursor.getColumnIndex("teacher_id"));
                String musernum = cursor.getString(cursor.getColumnIndex("course_user_num"));
                
                String muserOne = cursor.getString(cursor.getColumnIndex("course_use_one"));
                String muserTwo = cursor.getString(cursor.getColumnIndex("course_use_two"));
                String muserThree = cursor.getString(cursor.getColumnIndex("course_use_three"));
                String muserFour = cursor.getString(cursor.getColumnIndex("course_use_four"));
                String muserFive = cursor.getString(cursor.getColumnIndex("course_use_five"));
                String muserSix = cursor.getString(cursor.getColumnIndex("course_use_six"));
                String muserSeven = cursor.getString(cursor.getColumnIndex("course_use_seven"));
                String muserEight = cursor.getString(cursor.getColumnIndex("course_use_eight"));
                Course course = new Course(coursePicture,
                        courseName,
                        courseID,
                        mteacherName,
                        startTime,
                        endTime,
                        version,
                        summary,
                        url,
                        md5CheckCode,
                        cloudPlatformID,
                        openNum,
                        tag,
                        mifBuy,
                        mworkScore,
                        mpassNum,
                        mtotalNum,
                        mteacherPhone,
                        mcourseShareUrl, mifRequired, mteacherId, musernum,
                        muserOne, muserTwo, muserThree, muserFour, muserFive, muserSix, muserSeven, muserEight);
                list.add(course);
            } while (cursor.moveToNext());
        }
        
        cursor.close();

        return list;

    }

    /**
     * 获取所有云媒体信息
     * @param mContext
     * @return
     */
    public static List<UserProfile> getCloudPlatforms(Context mContext) {
        // Reads every stored cloud platform in table order, for any user.
        List<UserProfile> list = new ArrayList<UserProfile>();
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }

        Cursor cursor = dbHelper
                .query("cloudplatform",
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor
                        .getColumnIndex("couldplatform_id"));
                String pictureURL = cursor.getString(cursor
                        .getColumnIndex("couldplatform_pictureurl"));
                String name = cursor.getString(cursor
                        .getColumnIndex("couldplatform_name"));
                String firstURL = cursor.getString(cursor
                        .getColumnIndex("cloudPlatformBaseUrl"));
                String isPublic = cursor.getString(cursor
                        .getColumnIndex("cloudPlatform_isPublic"));
                String summary = cursor.getString(cursor
                        .getColumnIndex("couldplatform_summury"));
                list.add(new UserProfile(id, pictureURL, name, firstURL,
                        summary, isPublic));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Looks up one cloud platform by the value stored in couldplatform_id, which holds the saved
     * UserProfile's name. When several rows match, the last one wins; null comes back when none
     * matches.
     */
    public static UserProfile getCloudPlatform(Context mContext,
            String cloudPlatformID) {
        UserProfile userProfile = null;
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }

        Cursor cursor = dbHelper
                .query("cloudplatform",
                        null,
                        "couldplatform_id = ?  ",
                        new String[] { cloudPlatformID },
                        null,
                        null,
                        null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor
                        .getColumnIndex("couldplatform_id"));
                String pictureURL = cursor
                        .getString(cursor
                                .getColumnIndex("couldplatform_pictureurl"));
                String name = cursor.getString(cursor
                        .getColumnIndex("couldplatform_name"));
                String firstURL = cursor
                        .getString(cursor
                                .getColumnIndex("cloudPlatformBaseUrl"));
                String isPublic = cursor
                        .getString(cursor
                                .getColumnIndex("cloudPlatform_isPublic"));
                String summary = cursor
                        .getString(cursor
                                .getColumnIndex("couldplatform_summury"));
                userProfile = new UserProfile(id, pictureURL, name, firstURL,
                        summary, isPublic);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return userProfile;

    }

    /**
     * 获取最近学习的资料ID（最多20条）
     * @param mContext
     * @return
     */
    public static List<String> getStudiedCourseIds(Context mContext) {
        // Returns the MATERIAL_ID of up to 20 of this user's rows with positive studiedHours,
        // newest update first, one entry per row.
        int GROUP_NUMBER = 20;

        String jsession = AppUtils.getUserToken(mContext);
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(mContext);
        }

        Cursor cursor = dbHelper.query("Synchronize",
                null,
                SynchronizeColumns.USER_TOKEN + "= ? and studiedHours>0",
                new String[] { jsession },
                null,
                null,
                SynchronizeColumns.UPDATE_TIME + " DESC LIMIT "
                        + GROUP_NUMBER);
        List<String> courseIds = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                String sectionId = cursor.getString(cursor
                        .getColumnIndex(SynchronizeColumns.MATERIAL_ID));
                
                courseIds.add(sectionId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return courseIds;
    }
    
}

/*
 * Serves one SQLite file for the whole process. onCreate runs the CREATE_TABLES statements only
 * when the file is first made, and every other method asks for the writable database and passes
 * its arguments straight to SQLiteDatabase. Writes that must succeed or fail together are
 * bracketed by beginTransaction, setTransactionSuccessful and endTransaction, in that order.
 * Because getInstance hands out the one helper, all callers share the same open database and the
 * same transaction state.
 */
package cn.com.brirerel.mooc.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local course database behind CourseDbUtils: courses, materials, examines, practices,
 * playback progress, study records, study-time sync rows, carousels and cloud platforms. Rows of
 * several users live side by side, told apart by their user_token column. An insert replaces the
 * row that has the same key (the UNIQUE columns of its table), so saving a stored item again
 * updates it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "mooc_course.db";
    /**
     * onUpgrade runs only when this number is raised above the version stored in the file, and
     * onCreate only for a new file, so a change to CREATE_TABLES reaches existing installs only
     * through a version change.
     */
    private static final int DB_VERSION = 1;

    /**
     * Created lazily under the lock of getInstance.
     */
    private static DatabaseHelper instance;

    /**
     * Each UNIQUE clause is the key that insert's replace matches on. progress, studyrecord and
     * carousel have none, so every insert there adds a row. In Synchronize the key is materialID
     * with user_token only, so a second row for the same material and user replaces the first even
     * if its courseID or sectionID differ.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS course ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "coursePricture TEXT, courseName TEXT, courseID TEXT, course_teacher TEXT, "
                    + "courseStartTime TEXT, courseEndTime TEXT, courseVersion INTEGER, "
                    + "courseSummary TEXT, courseUrl TEXT, courseMD5CheckCode TEXT, openExamNum TEXT, "
                    + "courseTag TEXT, course_ifBuy TEXT, course_score TEXT, course_passClassNum TEXT, "
                    + "course_totalClassNum TEXT, teacher_qq TEXT, shareUrl TEXT, teacher_id TEXT, "
                    + "course_user_num TEXT, ifRequired TEXT, course_use_one TEXT, course_use_two TEXT, "
                    + "course_use_three TEXT, course_use_four TEXT, course_use_five TEXT, "
                    + "course_use_six TEXT, course_use_seven TEXT, course_use_eight TEXT, "
                    + "cloudplatformID TEXT, user_token TEXT, "
                    + "UNIQUE (courseID, cloudplatformID, user_token))",
            "CREATE TABLE IF NOT EXISTS material ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "courseID TEXT, materialID TEXT, materialName TEXT, materialType TEXT, "
                    + "materialVersion INTEGER, materialUrl TEXT, materialDownloadUrl TEXT, "
                    + "materialMD5CheckCode TEXT, knowledgePointID TEXT, material_score TEXT, "
                    + "material_leastTime TEXT, material_classNum TEXT, material_size TEXT, "
                    + "material_order TEXT, material_totalTime TEXT, screenshot TEXT, "
                    + "materialUpdateFlag TEXT, user_token TEXT, "
                    + "UNIQUE (courseID, materialID, user_token))",
            "CREATE TABLE IF NOT EXISTS examine ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "courseID TEXT, examineID TEXT, examineName TEXT, examineStatus INTEGER, "
                    + "examineStartTime INTEGER, examineEndTime INTEGER, examineRemainNum INTEGER, "
                    + "examineScore INTEGER, examineVersion INTEGER, exam_score TEXT, "
                    + "course_teacher TEXT, examineQuestionNumber TEXT, examinePassScore TEXT, "
                    + "examineTotalTime TEXT, examineType TEXT, examCourseName TEXT, user_token TEXT, "
                    + "UNIQUE (courseID, examineID, user_token))",
            "CREATE TABLE IF NOT EXISTS practice ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "courseID TEXT, practiceID TEXT, practiceName TEXT, practiceVersion INTEGER, "
                    + "practiceUrl TEXT, practiceMD5CheckCode TEXT, practiceQuestionNumber TEXT, "
                    + "knowledgePointID TEXT, practiceUpdateFlag TEXT, practice_use_one TEXT, "
                    + "practice_use_two TEXT, user_token TEXT, "
                    + "UNIQUE (courseID, practiceID, user_token))",
            "CREATE TABLE IF NOT EXISTS progress ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "progress_type TEXT, progress_position TEXT, progress_duration TEXT, "
                    + "name TEXT, url TEXT, user_token TEXT)",
            "CREATE TABLE IF NOT EXISTS studyrecord ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user_token TEXT, course_id TEXT, material_id TEXT, col_time INTEGER)",
            "CREATE TABLE IF NOT EXISTS Synchronize ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + SynchronizeColumns.MATERIAL_ID + " TEXT, "
                    + SynchronizeColumns.COURSE_ID + " TEXT, "
                    + SynchronizeColumns.SECTION_ID + " TEXT, "
                    + SynchronizeColumns.USER_TOKEN + " TEXT, "
                    + SynchronizeColumns.RECORD_TIME + " INTEGER DEFAULT 0, "
                    + SynchronizeColumns.TOTAL_DURATION + " INTEGER DEFAULT 0, "
                    + SynchronizeColumns.FINISHED_FLAG + " TEXT, "
                    + SynchronizeColumns.PROGRESS + " TEXT, "
                    + SynchronizeColumns.WATCHED_TIME + " TEXT, "
                    + SynchronizeColumns.TOTAL_TIME + " TEXT, "
                    + SynchronizeColumns.UPDATE_TIME + " TEXT, "
                    + SynchronizeColumns.SYNCED_FLAG + " TEXT, "
                    + "UNIQUE (" + SynchronizeColumns.MATERIAL_ID + ", "
                    + SynchronizeColumns.USER_TOKEN + "))",
            "CREATE TABLE IF NOT EXISTS carousel ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "carousel_page_url TEXT, carousel_url TEXT, carousel_instruction TEXT)",
            "CREATE TABLE IF NOT EXISTS cloudplatform ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "couldplatform_id TEXT, couldplatform_pictureurl TEXT, couldplatform_name TEXT, "
                    + "cloudPlatformBaseUrl TEXT, cloudPlatform_isPublic TEXT, couldplatform_summury TEXT, "
                    + "UNIQUE (couldplatform_id))"
    };

    /**
     * A null cursor factory gives the default cursors.
     */
    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the helper does not hold on to an activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement has IF NOT EXISTS, and no table refers to another, so their order does
        // not matter.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    /**
     * With DB_VERSION at 1 this is not called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // The caller must close the returned cursor; selectionArgs fill the ? marks of selection
        // in order.
        return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having,
                orderBy);
    }

    /** Inserts the row, replacing a stored row with the same key; -1 on failure. */
    public long insert(String table, ContentValues values) {
        // Replace deletes the clashing row before inserting, so the stored row gets a new _id and
        // any column not in values becomes NULL or its default. Saving a material with courseID
        // c1, materialID m1 and user_token t a second time leaves one row holding only the new
        // values.
        return getWritableDatabase().insertWithOnConflict(table, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed; a null whereClause changes every row of the table.
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows deleted; a null whereClause deletes every row.
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        // Must be matched by one endTransaction on the same thread; calls may nest.
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        // Marks the current transaction to commit; no database work should follow before
        // endTransaction.
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        // Commits only if setTransactionSuccessful ran since beginTransaction, else rolls back;
        // calling it in a finally block keeps an exception from leaving the transaction open.
        getWritableDatabase().endTransaction();
    }
}

package cn.com.brirerel.mooc.storage;

/**
 * Column names of the Synchronize table, one row per material and user: the study time not yet
 * submitted, the accumulated study time, the playback position and the sync state.
 */
public class SynchronizeColumns {
    public static final String MATERIAL_ID = "materialID";
    public static final String COURSE_ID = "courseID";
    public static final String SECTION_ID = "sectionID";
    public static final String USER_TOKEN = "user_token";
    /** Seconds studied since the last submit. */
    public static final String RECORD_TIME = "recordTime";
    /** Seconds studied in all; raw SQL reads it as studiedHours. */
    public static final String TOTAL_DURATION = "studiedHours";
    /** "1" finished, "0" not. */
    public static final String FINISHED_FLAG = "finishedFlag";
    public static final String PROGRESS = "progress";
    public static final String WATCHED_TIME = "watchedTime";
    public static final String TOTAL_TIME = "totalTime";
    public static final String UPDATE_TIME = "updateTime";
    /** "true" once submitted, "false" while pending. */
    public static final String SYNCED_FLAG = "syncedFlag";
}

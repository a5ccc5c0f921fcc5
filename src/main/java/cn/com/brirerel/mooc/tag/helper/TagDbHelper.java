/*
 * Creates and opens the SQLite database holding the tags table. The constructor hands
 * SQLiteOpenHelper a DatabaseContext built from the given key, with the file name tag.db at schema
 * version 1. onCreate runs the CREATE TABLE statement the first time the file is opened. The
 * column-name constants are public so queries elsewhere use the same names.
 */
package cn.com.brirerel.mooc.tag.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.brirerel.mooc.tag.DatabaseContext;

/**
 * The tag database helper
 */

public class TagDbHelper extends SQLiteOpenHelper {

    private static String dbName = "tag.db";

    private static int version = 1;

    public static String columnTagId = "tag_id";
    public static String columnTagName = "tag_name";
    public static String columnFatherId = "father_id";
    public static String columnHasSons = "hassons";
    public static String columnLevel = "level";
    public static String columnToken = "token";

    public static String columnResvOne = "resv_one";
    public static String columnResvTwo = "resv_two";
    public static String columnResvThree = "resv_three";
    public static String columnResvFour = "resv_four";
    public static String columnResvFive = "resv_five";

    /**
     * Construct a new table
     */
    private static final String createTableSql = " CREATE TABLE IF NOT EXISTS  "
            + "tags(_id INTEGER primary key autoincrement," + columnTagId
            + " TEXT NOT NULL, " + columnTagName + " TEXT, " + columnFatherId
            + " TEXT, " + columnHasSons + " TEXT, " + columnLevel + " INTEGER, " + columnToken + " TEXT, "
            + columnResvOne + " TEXT, " + columnResvTwo + " TEXT, "
            + columnResvThree + " TEXT, " + columnResvFour + " TEXT, "
            + columnResvFive + " TEXT )";

    /**
     * Construct a new TagDbHelper
     *
     * @param context database context
     * @param uKey    the key passed to the database context
     */
    public TagDbHelper(Context context, String uKey) {
        // uKey goes only to DatabaseContext; SQLiteOpenHelper itself always receives the name
        // tag.db and version 1.
        super(new DatabaseContext(context, uKey), dbName, null, version);
    }

    /**
     * Create a new table
     *
     * @param db SQLiteDatabase object
     */
    private void createTable(SQLiteDatabase db) {
        // _id is an autoincrement key and tag_id must not be null; IF NOT EXISTS lets the
        // statement run against a file that already has the table without failing.
        db.execSQL(createTableSql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

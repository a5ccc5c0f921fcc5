/*
 * Defines the tag table's column names and creates that table in tag.db at schema version 1 when
 * the database is first opened.
 */
package cn.com.brirerel.mooc.tag;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TagDatabaseHelper extends SQLiteOpenHelper {

    /**
     * TagDao builds its selections and ContentValues keys from these names. createTableSql reads
     * them once, when the class loads.
     */
    public static String tagId = "tag_id";				// 标签ID
    public static String tagName = "tag_name";			// 标签名称
    public static String fatherId = "father_id";  		// 上级标签ID
    public static String hasSons = "hassons";		// 是否有下级标签
    public static String level = "level";				// 层级
    public static String token = "token";				// 用户密钥
    public static String resvOne = "resv_one";			// 标签图片
    public static String resvTwo = "resv_two";    		
    public static String resvThree = "resv_three";    	
    public static String resvFour = "resv_four";
    public static String resvFive = "resv_five";

    /**
     * _id is the only key, and nothing is unique on tag_id or token, so duplicate tag rows can
     * exist unless writers delete first, as TagDao.saveTag does. Besides _id, only tag_id is NOT
     * NULL.
     */
    private static final String createTableSql = 
            " CREATE TABLE IF NOT EXISTS  tag("
                    + "_id INTEGER primary key autoincrement,"
                    + tagId + " TEXT NOT NULL, "
                    + tagName + " TEXT, "
                    + fatherId + " TEXT, "
                    + hasSons + " TEXT, "
                    + level + " INTEGER, "
                    + token + " TEXT, "
                    + resvOne + " TEXT, "
                    + resvTwo + " TEXT, "
                    + resvThree + " TEXT, "
                    + resvFour + " TEXT, "
                    + resvFive + " TEXT )";
	
	public TagDatabaseHelper(Context context) {
		// The file name is fixed, so every helper opens the same tag.db; null selects the default
		// cursor factory.
		super(context, "tag.db", null, 1);
	}

    private void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS means the statement does nothing when the table is already there.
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

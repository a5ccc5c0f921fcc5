package cn.com.brirerel.mooc.tag.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.brirerel.mooc.tag.BaseDatabase;
import cn.com.brirerel.mooc.tag.helper.TagDbHelper;

public class DatabaseManager extends BaseDatabase {

    /**
     * One shared instance for the current user key. getInstance replaces it when the key changes.
     */
    private static DatabaseManager instance = null;

    private static String userKey = "default";

    private TagDbHelper dbHelper;

    Context context;

    private SQLiteDatabase database;

    /**
     * private constructor for DatabaseManager
     *
     * @param context the context
     */
    private DatabaseManager(Context context, String uKey) {
        super(context);

        // Runs before dbHelper and database are assigned, so here it only clears the static
        // instance. getInstance stores the new one afterwards.
        this.close(); // close previous opened database

        this.context = context;

        // The name and the helper both get the prefix plus uKey, so each user key maps to its own
        // store.
        this.setDbName(getDbPrefix() + uKey);

        dbHelper = new TagDbHelper(context, getDbPrefix() + uKey);

        this.openDatabase();
    }

    /**
     * Gets the instance.
     *
     * @param context the context
     * @param uKey    the key to identifier user account.
     * @return DatabaseManager the instance of DatabaseManager
     */
    public synchronized static DatabaseManager getInstance(Context context, String uKey) {
        // The comparison ignores case, so "ABC" and "abc" share one instance.
        if (!userKey.equalsIgnoreCase(uKey)) {
            if (instance != null) {
                instance.close();
            }
            instance = null;
            userKey = uKey;
        }

        if (instance == null) {
            instance = new DatabaseManager(context, uKey);
        }
        return instance;
    }

    /**
     * Open database, which can be either read or write
     */
    private void openDatabase() {
        // Opened once in the constructor. query relies on it staying open until close().
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Close database currently opened.
     */
    private void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    /**
     * Close dbHelper.
     */
    private void closeHelper() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Query.
     *
     * @param table         the table
     * @param columns       the columns
     * @param selection     the selection
     * @param selectionArgs the selection args
     * @param groupBy       the group by
     * @param having        the having
     * @param orderBy       the order by
     * @return Cursor the cursor
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // Call this only while the database is open, because close() sets database to null.
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }


    /**
     * Also clears the static instance, so the next getInstance builds a new manager even for the
     * same key.
     */
    public void close() {
        this.closeDatabase();
        this.closeHelper();
        instance = null;
    }
}

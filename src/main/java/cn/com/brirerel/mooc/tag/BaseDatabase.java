package cn.com.brirerel.mooc.tag;

import android.content.Context;

/**
 * Parent of the per-user tag database managers: holds the context and the database name, which
 * starts with getDbPrefix().
 */
public abstract class BaseDatabase {

    private static final String DB_PREFIX = "tag_";

    protected Context context;

    private String dbName;

    public BaseDatabase(Context context) {
        this.context = context;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getDbPrefix() {
        return DB_PREFIX;
    }

    public abstract void close();
}

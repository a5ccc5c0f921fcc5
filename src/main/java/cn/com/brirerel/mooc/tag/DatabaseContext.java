package cn.com.brirerel.mooc.tag;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A context whose databases live in a folder of their own, named by the key (one per user), so
 * that each key keeps its own copy of a database file of the same name.
 */
public class DatabaseContext extends ContextWrapper {

    private final String uKey;

    public DatabaseContext(Context base, String uKey) {
        super(base);
        this.uKey = uKey;
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(getBaseContext().getDatabasePath(name).getParentFile(), uKey);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}

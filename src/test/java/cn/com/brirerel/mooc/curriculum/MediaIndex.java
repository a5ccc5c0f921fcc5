package cn.com.brirerel.mooc.curriculum;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's media index, which Robolectric lacks: lists the files a test put on the storage. */
public class MediaIndex extends ContentProvider {

    private static final List<File> FILES = new ArrayList<>();

    /** Writes a file of the given size under dir and indexes it; the pickers then list it. */
    static File add(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        FILES.add(file);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE});
        for (File file : FILES) {
            // Files of the tests before, whose storage is gone, are left out.
            if (file.exists()) {
                cursor.addRow(new Object[] {file.getAbsolutePath(), file.length()});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

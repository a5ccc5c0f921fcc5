/*
 * Lists every file in the media store's external files table and keeps only those whose path ends
 * with one of the wanted suffixes from the "Suffix" extra. Results go under "ResultPickFILE" as
 * NormalFile items.
 */
package cn.com.brirerel.openlibrary.pickerlib.filepicker.activity;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

import cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity.NormalFile;

/**
 * Picks documents whose suffix is one of the "Suffix" extra (String[], any case, with or without
 * the dot); without it, any file. Result: "ResultPickFILE".
 */
public class NormalFilePickActivity extends BaseFilePickActivity<NormalFile> {

    @Override
    protected String getPickTitle() {
        return "选择文档";
    }

    @Override
    protected String getResultKey() {
        return "ResultPickFILE";
    }

    @Override
    protected Uri getContentUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    protected boolean accept(String path) {
        String[] suffixes = getIntent().getStringArrayExtra("Suffix");
        if (suffixes == null || suffixes.length == 0) {
            return true;
        }
        // Both sides are lowercased and a dot is added when missing, so "PDF", "pdf" and ".pdf"
        // all match /docs/Report.PDF. A path ending in "pdf" with no dot before it does not match.
        String lowerPath = path.toLowerCase(Locale.US);
        for (String suffix : suffixes) {
            String wanted = suffix.toLowerCase(Locale.US);
            if (!wanted.startsWith(".")) {
                wanted = "." + wanted;
            }
            if (lowerPath.endsWith(wanted)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected NormalFile createFile(String path, long size) {
        return new NormalFile(path, size);
    }
}

package cn.com.brirerel.mooc.download.library.config;

import cn.com.brirerel.mooc.download.library.database.FileHelper;

/**
 * Where the download engine keeps its files.
 */
public class DownloadPaths {

    /** The engine's base folder, holding every platform's file and temp folders. */
    public static String getDownloadDir() {
        return FileHelper.getBaseDir();
    }
}

/*
 * Holds shared configuration: okhttp media types for request bodies, storage paths, numeric codes
 * and server base addresses. Every path is built once, when the class initializes, from
 * Environment.getExternalStorageDirectory() joined with a relative path. Fields without final,
 * such as the server addresses and level numbers, can be reassigned at run time, and readers then
 * see the last value set.
 */
package cn.com.brirerel.mooc.util;

import android.os.Environment;

import java.io.File;

import okhttp3.MediaType;

//@obj: 联网接口路径配置
public class Constants {
    /**
     * MediaType values for okhttp request bodies: JSON and plain text, both in UTF-8, and raw
     * bytes.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType BINARY_MEDIA_TYPE = MediaType.parse("application/octet-stream");
    /**
     * 临时文件的保存路径：SD卡的路径
     */
    public static final String FILE_TEMP_DIR = android.os.Environment
            .getExternalStorageDirectory()
            + File.separator
            + "cn.com.brirerel.mooc/filedownloader/hjedu/FILETEMP";


    /**
     * 快速视频路径的key
     */
    public static String QUICK_VIDEO_PATH_KEY = "QUICK_VIdEO_PATH";

    /**
     * EBook文件的缓存目录
     */
    public static final String EBOOK_DIR = android.os.Environment
            .getExternalStorageDirectory()
            + File.separator
            + "cn.com.brirerel.mooc/ebook/";

    public static int RESULT_CODE = 110;
    public static int LEVEL_FOUR = 4;
    public static int LEVEL_THREE = 3;
    public static int LEVEL_TWO = 2;
    public static int LEVEL_ONE = 1;
    /**
     * Base addresses end with a slash, so a relative path can be appended directly.
     */
    public static String SERVER_URL = "http://app.mooc.example/";
    public static String EXAM_BASE_URL = "http://exam.mooc.example:7080/exam2/";
    public static String TEST_BASE_URL = "http://test.mooc.example:8090/";
    /**
     * When set ("http://host:port/"), the update checks read update.json from this server, under
     * the path of their fixed address, instead of from their fixed hosts.
     */
    public static String UPDATE_SERVER_URL = null;

    // 判断登录用的url
    public static String LOGIN_URL = "http://192.168.1.245:8094/ucenter/app/appLogin";
    /**
     * Sits inside the same Download folder that DOWNLOAD_DIR names.
     */
    public static final String APK_FILE_PATH = android.os.Environment.getExternalStorageDirectory()
            + File.separator + "Download" + File.separator + "hjedu.apk";
    public static final String DOWNLOAD_DIR = android.os.Environment.getExternalStorageDirectory()
            + File.separator + "Download" + File.separator;

    public static final String VIDEO_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "cn.com.brirerel.mooc/videoTemp/" + File.separator;
    public static final String PDF_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "cn.com.brirerel.mooc/pdfTemp/" + File.separator;
    public static final String VIDEO_DIR = android.os.Environment.getExternalStorageDirectory()
            + File.separator + "cn.com.brirerel.mooc/video/";
    /**
     * 下载的文档（课件资料）的缓存目录
     */
    public static final String DOCUMENT_CACHE_DIR = android.os.Environment.getExternalStorageDirectory()
            + File.separator + "cn.com.brirerel.mooc/document/";

    /**
     * Differs from DOWNLOAD_DIR only in the letter case of DownLoad; on a case-sensitive file
     * system the two name different folders.
     */
    public static final String DOWNLOAD_DIR_ALT = android.os.Environment.getExternalStorageDirectory()
            + File.separator + "DownLoad" + File.separator;


}

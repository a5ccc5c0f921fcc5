/*
 * Static file helpers: making a folder under an app-named directory on external storage, reading a
 * stream into a string, deleting and copying files, and taking names and extensions from path
 * strings. Most failures are printed and turned into null, false or a default value instead of
 * being thrown, so callers must check the results.
 */
package cn.com.brirerel.mooc.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 文件相关工具类.
 * 
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    
    public static String createExternalDirectory(Context context , String dirName) {
    		String dirPath = null;
    		boolean isCreatedSuccess = false;
		// Only mounted external storage is used; otherwise isCreatedSuccess stays false and null
		// is returned.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String rootPath;
			if (TextUtils.isEmpty("cn.com.brirerel.mooc")) {
				rootPath = Environment.getExternalStorageDirectory()
						+ File.separator;
			} else {
				rootPath = Environment.getExternalStorageDirectory()
						+ File.separator + "cn.com.brirerel.mooc"
						+ File.separator;
			}
			File file = new File(rootPath);

			if (!file.exists()) {
				file.mkdirs();
			}

			// The returned path ends with a separator; for example, dirName "video" gives
			// <external root>/cn.com.brirerel.mooc/video/.
			dirPath = new String(rootPath + dirName + File.separator);
            log("makeExtraDirectory 创建目录(包无关) : " + dirPath);
			File dir = new File(dirPath);

			if (dir.exists()) {
                log("makeExtraDirectory 创建目录(包无关) : 已经存在.");
				// An existing directory counts as success, so repeated calls return the same path.
				return dirPath;
			} else {
				isCreatedSuccess = dir.mkdirs();
			}
		}
		if(isCreatedSuccess) {
            log("makeExtraDirectory 创建目录(包无关) : 创建成功");
    			return dirPath;
		} else {
            log("makeExtraDirectory 创建目录(包无关) : 创建失败");
    			return null;
		}
    }

    public static String readStream(InputStream inputStream, String encode) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int number = 0;
        byte[] blocks = new byte[1024];
        // Reads to the end of the stream in 1024-byte chunks and decodes all bytes at once, so a
        // multi-byte character split across chunks stays intact; the stream is not closed, so the
        // caller still owns it.
        while((number = inputStream.read(blocks,0, blocks.length)) != -1) {
            buffer.write(blocks,0,number);
        }

        return new String(buffer.toByteArray(), encode);
    }
    
    public static void deleteRecursively(File file) {
        try {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // For a directory, only its contents are removed; the directory passed in is left
                // in place.
                String[] list = file.list();
                for (int i = 0; i < list.length; i++) {
                    File temp = new File(file, list[i]);
                    if (temp.isDirectory()) {
                        deleteRecursively(temp);// 递归删除目录中的子目录下
                        // Deleted after the recursive call has emptied it, because File.delete
                        // fails on a non-empty directory.
                        temp.delete();
                    } else {
                        temp.delete();
                    }
                }
            }
        } catch (Exception err) {
            // Errors such as list() returning null for an unreadable directory are printed and end
            // the deletion early.
            err.printStackTrace();
        }
    }

    public static void log(String text) {
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static boolean copyFile(File sourceFile, String newPathAndFileName) { 
        int bytesum = 0; 
        int byteread = 0; 
        boolean isCopySuccess = false;
        InputStream inStream = null;
        FileOutputStream fs = null;
        
        try { 
          inStream = new FileInputStream(sourceFile); //读入原文件 
          // An existing file at the target path is overwritten.
          fs = new FileOutputStream(newPathAndFileName); 
          byte[] buffer = new byte[1024]; 
          while ( (byteread = inStream.read(buffer)) != -1) { 
            bytesum += byteread; //字节数 文件大小 
            fs.write(buffer, 0, byteread); 
          } 
          inStream.close(); 
          fs.close(); 
          // True only after every byte is written and both streams are closed; the closes in
          // finally then have no further effect on these streams.
          isCopySuccess = true;
        } 
        catch (Exception e) { 
          e.printStackTrace(); 
        } 
        finally {
          closeQuietly(inStream);
          closeQuietly(fs);
        }
        
        return isCopySuccess;
        
     } 
    
    /**
     * 通过路径获取到文件后缀名
     */
    public static String getFileExtension(String path) {
        
        if(TextUtils.isEmpty(path)){
            return "";
        } else {
        		String fileExtension = "";
            int lastIndexOfPoint = path.lastIndexOf(".");
            
            //没有发现有点号,则证明没有后缀名
            if(lastIndexOfPoint < 0) {
            		fileExtension = "";
            } else {
            		// For example, "a/b.txt" gives "txt", and "name." gives an empty string.
            		fileExtension = path.substring(lastIndexOfPoint + 1);
            }
            
            return fileExtension;
        }
        
    }

    /**
     * 通过路径返回文件名
     */
    public static String getFileName(String path) {
        if(TextUtils.isEmpty(path)) {
            return "";
        }

        int start = path.lastIndexOf('/');
        // With no slash, start is -1 and the whole path is returned; "/sdcard/a/b.mp4" gives
        // "b.mp4".
        return path.substring(start + 1, path.length());
    }
    
    /**
     * 通过路径返回带点号的后缀名
     */
    public static String getSuffixWithDot(String path) {
        // The path must contain a dot: without one, lastIndexOf gives -1 and substring throws;
        // "a.png" gives ".png".
        return path.substring(path.lastIndexOf("."), path.length());
    }

    /**
     * 获取后缀，出现异常返回jpg后缀
     */
    public static String getExtensionOrDefault(String path) {
        try {
            // A path with no dot gives index 0 and returns the whole path; only an exception, such
            // as one from a null path, yields "jpg".
            return path.substring(path.lastIndexOf(".") + 1, path.length());
        } catch (Exception e) {
            e.printStackTrace();
            return "jpg";
        }
    }

}

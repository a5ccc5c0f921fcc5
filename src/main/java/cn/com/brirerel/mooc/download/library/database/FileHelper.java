/*
 * Keeps static download paths under a fixed folder on external storage and removes a fixed set of
 * characters from file names. setUserDir moves fileDir and tempDir into a per-user folder. Until
 * it is called, both paths sit under baseDir with an empty user segment.
 */
package cn.com.brirerel.mooc.download.library.database;

import android.os.Environment;

import cn.com.brirerel.mooc.util.Logger;

import java.io.File;

public class FileHelper {
	
	private static String[]illegalChars={"/","\\","*","?","<",">","\"","|"};
	
	private static String baseDir=Environment.getExternalStorageDirectory().toString()+"/cn.com.brirerel.mooc/filedownloader/";
	public static String userDir="";
	/**
	 * Built when the class loads, while userDir is still empty, giving baseDir + "//file_dir/".
	 * Assigning userDir directly does not rebuild this path or tempDir.
	 */
	private static String fileDir=baseDir+"/"+userDir+"/file_dir/";
	private static String tempDir=baseDir+"/"+userDir+"/temp_dir/";

	public static String getBaseDir() {
		return baseDir;
	}

	public static String getFileDir() {
		return fileDir ;
	}
	
	@Deprecated
	public static void createDir(File newDirFile){
		if (!newDirFile.exists()) {
			try {
				boolean successed = newDirFile.mkdirs();
				if (successed) {
					Logger.info("\u4ea4\u901a\u4e91\u6559\u80b2_\u4e0b\u8f7d\u529f\u80fd\u6a21\u5757__", "FileHelper :: newDirFile :: "+newDirFile.getAbsolutePath()+"  success.");
				}
			} catch (Exception e) {
				Logger.info("\u4ea4\u901a\u4e91\u6559\u80b2_\u4e0b\u8f7d\u529f\u80fd\u6a21\u5757__", "FileHelper :: newDirFile :: " + newDirFile.getAbsolutePath() + "  failed.("+e.getMessage()+")");
			}
		}
	}
	
	/**
	 * 设置用户的存储路径，这个路径是在baseDir的基础上规划出存储文件和存储文件临时路径的
	 * 
	 * @param phoneNumber
	 */
	public static void setUserDir(String phoneNumber){
		// For example, "u1" yields baseDir + "/u1/file_dir/" and baseDir + "/u1/temp_dir/".
		// baseDir already ends in a slash, so both paths contain a double slash.
		userDir = phoneNumber;
		fileDir = baseDir + "/" + userDir + "/file_dir/";
		tempDir = baseDir + "/" + userDir + "/temp_dir/";
	}

	public static String getTempDir() {
		return tempDir;
	}
	
	public static String removeIllegalChars(String fileName){
		if(fileName!=null){
			// Each listed character is removed everywhere it appears, for example "a/b?.mp4"
			// becomes "ab.mp4"; a null name is returned unchanged.
			for(int i=0;i<illegalChars.length;i++){
				String illegalChar=illegalChars[i];
				if(fileName.contains(illegalChar)){
					fileName=fileName.replace(illegalChar, "");
				}
			}
		}
		return fileName;
	}
	
}

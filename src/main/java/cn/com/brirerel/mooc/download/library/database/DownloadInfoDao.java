/*
 * Stores, looks up and deletes download records in the table from DownloadDbHelper, always scoped
 * by platformID and userPhone plus, where needed, a taskID, courseID or materialID. Each public
 * method opens a writable database through the helper and keeps it in the shared db field. It then
 * runs one query or write and, on the normal path, closes the database before returning, so no
 * connection is held between calls. Read methods copy each row into a DownloadInfo with the same
 * column-to-setter mapping and read numeric fields with getLong. saveDownLoadInfo acts as an
 * insert-or-update keyed by platform, phone and task, so repeated saves of one task rewrite its
 * row instead of adding new ones.
 */
package cn.com.brirerel.mooc.download.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载相关信息DOA
 * 
 * @ClassName DownloadInfoDao
 *
 */
public class DownloadInfoDao {
	/**
	 * Counts failed attempts of saveDownLoadInfo; it is reset to 0 when a save call ends, so a
	 * value of 1 only exists during the single retry.
	 */
	private int retryCount = 0;
	/**
	 * One helper per DAO; every method gets its database through it.
	 */
	private DownloadDbHelper dbHelper;
	/**
	 * Holds only the database opened by the most recent call, which that call closes again before
	 * returning.
	 */
	private SQLiteDatabase db;
	
	public DownloadInfoDao(Context context) {
		dbHelper = new DownloadDbHelper(context);
	}
	
	/**
	 * 获取所有的已完成的下载任务
	 * 
	 * @param platformID
	 * @param userPhone
	 */
	public ArrayList<DownloadInfo> queryCompletedDownloads(String platformID, String userPhone) {
		ArrayList<DownloadInfo> allInfo=new ArrayList<DownloadInfo>();
		Cursor c=null;
		db=dbHelper.getWritableDatabase();
		try {
			// Only rows whose downloadStatus equals the text '3' match. saveDownLoadInfo writes
			// the status as a long, but a VARCHAR column has TEXT affinity in SQLite, so a status
			// of 3 is stored as '3' and is found here.
			c = db.rawQuery("SELECT * from "+DownloadDbHelper.TABLE_DOWNLOAD_INFO+" WHERE platformID = ?  AND userPhone = ?  AND  downloadStatus = '3' ",new String[]{platformID,userPhone});
			// Each row becomes a new DownloadInfo; getLong parses the stored text back, for
			// example a fileSize of '1048576' becomes 1048576L.
			while (c.moveToNext()) {
				DownloadInfo info=new DownloadInfo();	
				String resv1=c.getString(c.getColumnIndex("resv1"));
				String resv2=c.getString(c.getColumnIndex("resv2"));
				String resv3=c.getString(c.getColumnIndex("resv3"));
				String resv4=c.getString(c.getColumnIndex("resv4"));
				String resv5=c.getString(c.getColumnIndex("resv5"));
				info.setMediaType(c.getLong(c.getColumnIndex("mediaType")));
				info.setQuestionId(c.getString(c.getColumnIndex("questionID")));
				info.setCourseId(c.getString(c.getColumnIndex("courseID")));
				info.setMaterialId(c.getString(c.getColumnIndex("materialID")));
				info.setDownloadSize(c.getLong(c.getColumnIndex("downLoadSize")));
				info.setDownloadSpeed(c.getLong(c.getColumnIndex("downloadSpeed")));
				info.setUserPhone(c.getString(c.getColumnIndex("userPhone")));				
				info.setFileName(c.getString(c.getColumnIndex("fileName")));
				info.setFilePath(c.getString(c.getColumnIndex("filePath")));
				info.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
				info.setUrl(c.getString(c.getColumnIndex("url")));
				info.setTaskId(c.getString(c.getColumnIndex("taskID")));
				info.setPlatformId(c.getString(c.getColumnIndex("platformID")));
				info.setDownloadStatus(c.getLong(c.getColumnIndex("downloadStatus")));
				allInfo.add( info );
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		// Logging runs after the database is closed, with one line per returned record.
		for(final DownloadInfo i : allInfo) {
			Logger.info("\u4ea4\u901a\u4e91\u6559\u80b2_\u4e0b\u8f7d\u529f\u80fd\u6a21\u5757__", "getUserDownLoadInfo  :: "+ i.toString());
		}
		return allInfo;
	}
	
	/**
	 * 获取课程下对应的下载信息任务列表
	 * 
	 * @param platformID
	 * @param userPhone
	 * @param courseId
	 */
	public List<DownloadInfo> queryCourseDownloads(String platformID, String userPhone, String courseId) {
		List<DownloadInfo> courseDownLoadList=new ArrayList<DownloadInfo>();
		db=dbHelper.getWritableDatabase();
		// Returns every row for this platform, phone and course, whatever its downloadStatus.
		// There is no try block here, so a query or read error propagates to the caller.
		Cursor c=db.rawQuery("SELECT * from "+DownloadDbHelper.TABLE_DOWNLOAD_INFO+" WHERE platformID = ? AND userPhone = ? AND courseID = ? ",new String[]{platformID,userPhone,courseId});
		while (c.moveToNext()) {
			DownloadInfo info=new DownloadInfo();	
			String resv1=c.getString(c.getColumnIndex("resv1"));
			String resv2=c.getString(c.getColumnIndex("resv2"));
			String resv3=c.getString(c.getColumnIndex("resv3"));
			String resv4=c.getString(c.getColumnIndex("resv4"));
			String resv5=c.getString(c.getColumnIndex("resv5"));
			info.setMediaType(c.getLong(c.getColumnIndex("mediaType")));
			info.setQuestionId(c.getString(c.getColumnIndex("questionID")));
			info.setCourseId(c.getString(c.getColumnIndex("courseID")));
			info.setMaterialId(c.getString(c.getColumnIndex("materialID")));
			info.setDownloadSize(c.getLong(c.getColumnIndex("downLoadSize")));
			info.setDownloadSpeed(c.getLong(c.getColumnIndex("downloadSpeed")));
			info.setUserPhone(c.getString(c.getColumnIndex("userPhone")));				
			info.setFilePath(c.getString(c.getColumnIndex("filePath")));
			info.setFileName(c.getString(c.getColumnIndex("fileName")));
			info.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
			info.setUrl(c.getString(c.getColumnIndex("url")));
			info.setTaskId(c.getString(c.getColumnIndex("taskID")));
			info.setPlatformId(c.getString(c.getColumnIndex("platformID")));
			info.setDownloadStatus(c.getLong(c.getColumnIndex("downloadStatus")));
			courseDownLoadList.add(info);
		}
		c.close();
		db.close();
		return courseDownLoadList;
	}
	
	/**
	 * Inserts the record or, when a row already exists for the same platformID, userPhone and
	 * taskID, overwrites that row's columns with the values from info.
	 */
	public void saveDownLoadInfo(DownloadInfo info){
		Cursor c=null;
		Logger.error("\u4ea4\u901a\u4e91\u6559\u80b2_\u6570\u636e\u5e93\u5e73\u53f0\u76f8\u5173\u6d4b\u8bd5__", "saveDownLoadInfo :: "+ info.toString());
		Logger.error("\u4ea4\u901a\u4e91\u6559\u80b2_\u6570\u636e\u5e93\u5e73\u53f0\u76f8\u5173\u6d4b\u8bd5__", "platform  :: "+ AppUtils.getPlatformId(HJApplication.getAppContext()));
		// The resv columns are not put, so an insert leaves them null and an update keeps their
		// current values; the id is assigned by AUTOINCREMENT on insert.
		ContentValues values=new ContentValues();
		values.put("platformID", info.getPlatformId());
		values.put("taskID", info.getTaskId());
		values.put("url", info.getUrl());
		values.put("filePath", info.getFilePath());
		values.put("fileName", info.getFileName());
		values.put("fileSize", info.getFileSize());
		values.put("downLoadSize", info.getDownloadSize());
		values.put("downloadSpeed", info.getDownloadSpeed());
		values.put("userPhone", info.getUserPhone());
		values.put("materialID", info.getMaterialId());
		values.put("courseID", info.getCourseId());
		values.put("questionID", info.getQuestionId());
		values.put("downloadStatus", info.getDownloadStatus());
		values.put("mediaType", info.getMediaType());
		try {
			db=dbHelper.getWritableDatabase();
			// The schema has no unique key on these three columns, so this lookup decides between
			// update and insert. If several rows match, the update below rewrites all of them.
			c=db.rawQuery("SELECT * from "+DownloadDbHelper.TABLE_DOWNLOAD_INFO+" WHERE platformID = ? AND userPhone = ? AND taskID = ? ",new String[]{info.getPlatformId(),info.getUserPhone(),info.getTaskId()});		
			if(c.moveToNext()){
				db.update(DownloadDbHelper.TABLE_DOWNLOAD_INFO, values , "platformID = ? AND userPhone = ? AND taskID = ? ", new String[]{info.getPlatformId(), info.getUserPhone(), info.getTaskId()});
			}else{
				db.insert(DownloadDbHelper.TABLE_DOWNLOAD_INFO, null, values);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			// On failure the whole save is retried once. The first failure sets retryCount to 1
			// and recurses. A second failure brings it to 2 and resets it to 0, so at most two
			// attempts run.
			retryCount++;
			if(retryCount < 2){
				saveDownLoadInfo(info);
			}else{
				retryCount = 0;
			}
			// These closes cover the failed attempt, whose cursor or database may still be open
			// when the exception is thrown.
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Reset at the end of every call, whether it succeeded or not, so the next save starts
		// with a fresh retry budget.
		retryCount = 0;
	}
	
	/**
	 * Deletes every record of the course for this platform and phone, matched on course.courseId,
	 * and logs the number of rows removed; 0 means nothing matched.
	 */
	public void deleteCourseDownLoadInfo(String platformID, String phoneNumber,Course course){
		int theNumberOfRowsAffected;
		db=dbHelper.getWritableDatabase();
		theNumberOfRowsAffected=db.delete(DownloadDbHelper.TABLE_DOWNLOAD_INFO, "platformID = ? AND userPhone = ? AND courseID = ? ", new String[]{platformID,phoneNumber,course.courseId});
		db.close();
		Logger.info("\u4ea4\u901a\u4e91\u6559\u80b2_\u4e0b\u8f7d\u529f\u80fd\u6a21\u5757__","deleteCourseDownLoadInfo  :: theNumberOfRowsAffected :: "+theNumberOfRowsAffected);
	}
	
	/**
	 * Works like the course delete but matches on material.materialId, so only the records of that
	 * one material are removed.
	 */
	public void deleteMaterialDownLoadInfo(String platformID, String phoneNumber, Material material){
		int theNumberOfRowsAffected;
		db=dbHelper.getWritableDatabase();
		theNumberOfRowsAffected=db.delete(DownloadDbHelper.TABLE_DOWNLOAD_INFO, "platformID = ? AND userPhone = ? AND  materialID = ? ", new String[]{platformID, phoneNumber, material.materialId});
		db.close();
		Logger.info("\u4ea4\u901a\u4e91\u6559\u80b2_\u4e0b\u8f7d\u529f\u80fd\u6a21\u5757__","deleteMaterialDownLoadInfo  :: theNumberOfRowsAffected :: "+theNumberOfRowsAffected);
	}
	
	/**
	 * Returns the first row matching platform, phone and materialID, or null when none matches.
	 * With no ORDER BY, SQLite decides which row comes first if several share the material.
	 */
	public DownloadInfo getDownloadInfoByMaterial(String platformID, String phoneNumber, String materialID) {
        Cursor c;
        DownloadInfo info = null;

        db = dbHelper.getWritableDatabase();
        c = db.rawQuery("SELECT * from " + DownloadDbHelper.TABLE_DOWNLOAD_INFO + " WHERE platformID = ? AND userPhone = ? AND materialID = ? ", new String[]{platformID, phoneNumber, materialID});
        if (c.moveToNext()) {
            info = new DownloadInfo();
            final String resv1 = c.getString(c.getColumnIndex("resv1"));
            final String resv2 = c.getString(c.getColumnIndex("resv2"));
            final String resv3 = c.getString(c.getColumnIndex("resv3"));
            final String resv4 = c.getString(c.getColumnIndex("resv4"));
            final String resv5 = c.getString(c.getColumnIndex("resv5"));
            info.setMediaType(c.getLong(c.getColumnIndex("mediaType")));
            info.setQuestionId(c.getString(c.getColumnIndex("questionID")));
            info.setCourseId(c.getString(c.getColumnIndex("courseID")));
            info.setMaterialId(c.getString(c.getColumnIndex("materialID")));
            info.setDownloadSize(c.getLong(c.getColumnIndex("downLoadSize")));
            info.setDownloadSpeed(c.getLong(c.getColumnIndex("downloadSpeed")));
            info.setUserPhone(c.getString(c.getColumnIndex("userPhone")));
            info.setFilePath(c.getString(c.getColumnIndex("filePath")));
            info.setFileName(c.getString(c.getColumnIndex("fileName")));
            info.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
            info.setUrl(c.getString(c.getColumnIndex("url")));
            info.setTaskId(c.getString(c.getColumnIndex("taskID")));
            info.setPlatformId(c.getString(c.getColumnIndex("platformID")));
            info.setDownloadStatus(c.getLong(c.getColumnIndex("downloadStatus")));
        }
        c.close();
        db.close();

        return info;
    }
	
	/**
	 * 获取所有的下载信息列表
	 * 
	 * @param platformID
	 * @param userPhone
	 */
	public ArrayList<DownloadInfo> getAllUserDownloads(String platformID, String userPhone) {
		ArrayList<DownloadInfo> allInfo=new ArrayList<DownloadInfo>();
		Cursor c=null;
		db=dbHelper.getWritableDatabase();
		try {
			// Uses the same mapping as queryCompletedDownloads but has no status filter, so
			// records with any downloadStatus are returned.
			c = db.rawQuery("SELECT * from "+DownloadDbHelper.TABLE_DOWNLOAD_INFO+" WHERE platformID = ?  AND userPhone = ?",new String[]{platformID,userPhone});
			while (c.moveToNext()) {
				DownloadInfo info=new DownloadInfo();	
				String resv1=c.getString(c.getColumnIndex("resv1"));
				String resv2=c.getString(c.getColumnIndex("resv2"));
				String resv3=c.getString(c.getColumnIndex("resv3"));
				String resv4=c.getString(c.getColumnIndex("resv4"));
				String resv5=c.getString(c.getColumnIndex("resv5"));
				info.setMediaType(c.getLong(c.getColumnIndex("mediaType")));
				info.setQuestionId(c.getString(c.getColumnIndex("questionID")));
				info.setCourseId(c.getString(c.getColumnIndex("courseID")));
				info.setMaterialId(c.getString(c.getColumnIndex("materialID")));
				info.setDownloadSize(c.getLong(c.getColumnIndex("downLoadSize")));
				info.setDownloadSpeed(c.getLong(c.getColumnIndex("downloadSpeed")));
				info.setUserPhone(c.getString(c.getColumnIndex("userPhone")));				
				info.setFileName(c.getString(c.getColumnIndex("fileName")));
				info.setFilePath(c.getString(c.getColumnIndex("filePath")));
				info.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
				info.setUrl(c.getString(c.getColumnIndex("url")));
				info.setTaskId(c.getString(c.getColumnIndex("taskID")));
				info.setPlatformId(c.getString(c.getColumnIndex("platformID")));
				info.setDownloadStatus(c.getLong(c.getColumnIndex("downloadStatus")));
				allInfo.add( info );
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		for(final DownloadInfo i : allInfo) {
			Logger.info("\u4ea4\u901a\u4e91\u6559\u80b2_\u4e0b\u8f7d\u529f\u80fd\u6a21\u5757__", "getUserDownLoadInfo  :: "+ i.toString());
		}
		return allInfo;
	}

	/**
	 * 根据平台、用户属性和taskID获取任务信息
	 * 
	 * @param platformID
	 * @param phoneNumber
	 * @param taskID
	 */
	@Deprecated
	public DownloadInfo getDownloadInfoByTask(String platformID, String phoneNumber,String taskID){
		Cursor c;
		DownloadInfo info= null;
		db=dbHelper.getWritableDatabase();
		// Looks up by the same three keys that saveDownLoadInfo matches on. The result is null
		// when no row matches, and only a found record is logged.
		c=db.rawQuery("SELECT * from "+DownloadDbHelper.TABLE_DOWNLOAD_INFO+" WHERE platformID = ? AND userPhone = ? AND taskID = ? ",new String[]{platformID,phoneNumber,taskID});	
		if(c.moveToNext()){
			info=new DownloadInfo();
			String resv1=c.getString(c.getColumnIndex("resv1"));
			String resv2=c.getString(c.getColumnIndex("resv2"));
			String resv3=c.getString(c.getColumnIndex("resv3"));
			String resv4=c.getString(c.getColumnIndex("resv4"));
			String resv5=c.getString(c.getColumnIndex("resv5"));
			info.setMediaType(c.getLong(c.getColumnIndex("mediaType")));
			info.setDownloadStatus(c.getLong(c.getColumnIndex("downloadStatus")));
			info.setQuestionId(c.getString(c.getColumnIndex("questionID")));
			info.setCourseId(c.getString(c.getColumnIndex("courseID")));
			info.setMaterialId(c.getString(c.getColumnIndex("materialID")));
			info.setDownloadSize(c.getLong(c.getColumnIndex("downLoadSize")));
			info.setDownloadSpeed(c.getLong(c.getColumnIndex("downloadSpeed")));
			info.setUserPhone(c.getString(c.getColumnIndex("userPhone")));
			info.setFilePath(c.getString(c.getColumnIndex("filePath")));
			info.setFileName(c.getString(c.getColumnIndex("fileName")));
			info.setFileSize(c.getLong(c.getColumnIndex("fileSize")));
			info.setUrl(c.getString(c.getColumnIndex("url")));
			info.setTaskId(c.getString(c.getColumnIndex("taskID")));
			info.setPlatformId(c.getString(c.getColumnIndex("platformID")));
		}
		c.close();
		db.close();
		if (info != null) {
			Logger.info("\u4ea4\u901a\u4e91\u6559\u80b2_\u4e0b\u8f7d\u529f\u80fd\u6a21\u5757__", "getDownLoadInfo  :: "+ info.toString());
		}
		return info;
	}
	
	/**
	 * Removes the record with these platform, phone and task keys, the same keys saveDownLoadInfo
	 * matches on, and logs the affected row count.
	 */
	public void deleteDownLoadInfo(String platformID, String phoneNumber, String taskID){
		int theNumberOfRowsAffected;
		db=dbHelper.getWritableDatabase();
		String where = "platformID = ? AND userPhone = ? AND  taskID = ? ";
		theNumberOfRowsAffected=db.delete(DownloadDbHelper.TABLE_DOWNLOAD_INFO, where, new String[]{platformID,phoneNumber,taskID});
		db.close();
		Logger.info("\u4ea4\u901a\u4e91\u6559\u80b2_\u4e0b\u8f7d\u529f\u80fd\u6a21\u5757__","deleteDownLoadInfo  :: theNumberOfRowsAffected :: "+theNumberOfRowsAffected);
	}
}

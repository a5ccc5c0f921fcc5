/*
 * Plain holder for one download record, covering where a file comes from, where it is saved, its
 * size and progress, the course material it belongs to, and its status and media type. Fields are
 * only reached through the setters and getters. Reading or writing the download status also writes
 * a log line tagged with the material id. This gives a trace of every status change and every
 * status read for a given item.
 */
package cn.com.brirerel.mooc.download.library.db;

import android.text.TextUtils;

import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;

/**
 * 下载信息
 */

public class DownloadInfo {
    //平台id
    private String platformId;
    //任务id
    private String taskId;
    //下载地址
    private String url;
    //保存文件路径
    private String filePath;
    //文件名称
    private String fileName;
    //文件大小
    private long fileSize;
    //已下载大小
    private long downloadSize;
    //下载速度
    private long downloadSpeed;
    //教材ID
    private String materialId;
    //课程ID
    private String courseId;
    //问题ID
    private String questionId;
    //用户手机号
    private String userPhone;
    //下载状态
    private long downloadStatus;
    //文件类型
    private long mediaType;

    public String getPlatformId() {
        return platformId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Besides storing the value, this logs the new status through AppUtils.describeStatus. The
     * long is narrowed to int for that call, so only the low 32 bits reach the description.
     */
    public void setDownloadStatus(long downloadStatus) {
        this.downloadStatus = downloadStatus;
        // TextUtils.isEmpty already treats null as empty, so both tests together pick the message
        // with the id only when materialId has at least one character; otherwise a fixed text is
        // logged in its place.
        if (materialId != null && !TextUtils.isEmpty(materialId)){
            Logger.error("交通云教育_断点检测__", " setDownloadStatus ("+materialId +"):: "+ AppUtils.describeStatus((int)downloadStatus));
        }else {
            Logger.error("交通云教育_断点检测__", "setDownloadStatus materialID 异常"+ AppUtils.describeStatus((int)downloadStatus));
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setMediaType(long mediaType) {
        this.mediaType = mediaType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * Every read is logged too, so a caller that polls the status in a loop writes one log line
     * per poll; the returned value itself is not changed.
     */
    public long getDownloadStatus() {

        if (materialId != null && !TextUtils.isEmpty(materialId)){
            Logger.error("交通云教育_断点检测__", " getDownloadStatus ("+materialId +"):: "+ AppUtils.describeStatus((int)downloadStatus));
        }else {
            Logger.error("交通云教育_断点检测__", "getDownloadStatus materialID 异常"+ AppUtils.describeStatus((int)downloadStatus));
        }
        return downloadStatus;
    }

    public long getMediaType() {
        return mediaType;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getUserPhone() {
        return userPhone;
    }

    /**
     * The label "SQLDownLoadInfo" and the field spellings in the text differ from the class and
     * field names, so searches over logs must use the text as written here.
     */
    @Override
    public String toString() {
        return "SQLDownLoadInfo{" +
                "platformID='" + platformId + '\'' +
                ", taskID='" + taskId + '\'' +
                ", url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", downloadSize=" + downloadSize +
                ", downloadSpeed=" + downloadSpeed +
                ", materialID='" + materialId + '\'' +
                ", courseID='" + courseId + '\'' +
                ", questionID='" + questionId + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", mediaType=" + mediaType +
                '}';
    }

}

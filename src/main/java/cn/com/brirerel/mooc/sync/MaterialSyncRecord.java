/*
 * Holds the local playback state of one material, kept as strings and longs and Serializable so it
 * can be stored. toJsonString turns a record into the JSON sent when syncing. Its studyProgress is
 * the watched position divided by the total time, both truncated to whole numbers. The
 * finishedFlag and totalDuration fields are what CourseFilter reads to decide whether a material's
 * hours are earned.
 */
package cn.com.brirerel.mooc.sync;

import android.text.TextUtils;

import cn.com.brirerel.mooc.util.NumberUtils;

import java.io.Serializable;

public class MaterialSyncRecord implements Serializable {
    public String materialId;
    public String courseId;
    public String classId;
    public String sectionId;
    public String totalTime;
    /**
     * 已观看的位置
     */
    public String watchedTime;
    public String updateTime;
    public String userToken;
    /**
     * 学习进度，0 到 1 之间的小数
     */
    public String progress;
    public long recordTime;
    /**
     * 播放总时长
     */
    public long totalDuration;

    /**
     * 是否同步记录到服务器端
     */
    public String syncedFlag = "false";

    /**
     * 学习状态，"1" 表示已完成
     */
    public String finishedFlag;

    /**
     * 计算课程学习进度
     */
    private String computeStudyProgress(){
        // For example, totalTime "300.9" becomes 300 and watchedTime "150" becomes 150, so 0.5 is
        // handed to NumberUtils.formatDecimal with two places.
        int totalTime = 0;
        int duration = 0;
        try {
            if(!TextUtils.isEmpty(this.totalTime)){
                totalTime = (int)Float.parseFloat(this.totalTime);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        try {
            if(!TextUtils.isEmpty(this.watchedTime)){
                duration = (int)Float.parseFloat(this.watchedTime);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        // A zero or unparsable total returns the formatted 0 instead of dividing by zero.
        if(totalTime == 0){
            return NumberUtils.formatDecimal(0.0,2);
        }
        return NumberUtils.formatDecimal((float)duration / totalTime,2);
    }

    /**
     * A missing updateTime is replaced with the current millis. recordTime is sent as a quoted
     * string.
     */
    public String toJsonString(){
        String updateTime = this.updateTime;
        if(TextUtils.isEmpty(updateTime)){
            updateTime = String.valueOf(System.currentTimeMillis());
        }
        // The values are joined into the text without escaping, so a null materialId appears as
        // the quoted text "null".
        String json = "{\"material_id\":\"" + this.materialId+ "\","+
                "\"update_time\":\"" + updateTime + "\"," +
                "\"recordTime\":\"" + this.recordTime +"\"," +
                "\"studyProgress\":\"" + this.computeStudyProgress() + "\"}";
        return json;
    }

    public float getWatchedTime(){
        float time = 0;
        try {
            if(!TextUtils.isEmpty(this.watchedTime)){
                time = Float.parseFloat(this.watchedTime);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Unlike getWatchedTime, this truncates the parsed value to an int, so "300.9" gives 300.
     */
    public int getTotalTime(){
        int time = 0;
        try {
            if(!TextUtils.isEmpty(this.totalTime)){
                time = (int)Float.parseFloat(this.totalTime);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The stored progress as a fraction. Empty or unparsable text gives 0.
     */
    public float getProgressRatio(){
        float ratio = 0;
        try {
            if(!TextUtils.isEmpty(this.progress)){
                ratio = Float.parseFloat(this.progress);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return ratio;
    }
}

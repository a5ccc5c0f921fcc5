/*
 * A serializable knowledge-point record with public fields, filled in positionally by the long
 * constructor and read through getters. durationText is read in two ways: getDurationMinutes
 * parses it as a number of minutes with a default of 60, and getPassScore parses it as a score
 * with a default of 0. Both drop any fraction through an int cast.
 */
package cn.com.brirerel.mooc.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 知识点实体类
 */

public class KnowledgePoint implements Serializable {

    public String code;                 //知识点编码
    public String name;                 //知识点名称
    public int score;                  //知识点分数
    public int type;                    //标签类型
    public int count ;                     //知识点包含资料数
    public String level;                //知识点级数
    public String description;          //知识点描述
    public String parentId;
    public String id;
    public String durationText;         //知识点时长
    public String tagName;              //标签名称
    /**
     * startTime and endTime are longs here, while Course keeps its times as Strings.
     */
    public long startTime;              //知识点开始时间
    public long endTime;                 //知识点结束时间
    public String remark;               //知识点备注
    public String extra;
    public int status;
    /**
     * Neither constructor sets this, so it starts false.
     */
    public boolean hasScore;             //是否已有考试成绩

    /**
     * Leaves strings null, numbers 0 and hasScore false.
     */
    public KnowledgePoint(){

    }

    /**
     * Arguments are positional, and many are Strings in a row, so swapped Strings still compile.
     * hasScore is not a parameter and stays false.
     */
    public KnowledgePoint(String id, String code, String name, int type, long startTime, long endTime, int status,
                          int score, int count, String level, String parentId, String tagName,
                          String durationText, String description, String remark, String extra){
        this.id = id;
        this.code = code;
        this.name = name;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
        this.score = score;
        this.count = count;
        this.level = level;
        this.parentId = parentId;
        this.tagName = tagName;
        this.durationText = durationText;
        this.description = description;
        this.remark = remark;
        this.extra = extra;
    }

    public String getDescription() {
        return description;
    }

    public String getDurationText() {
        return durationText;
    }

    /**
     * Starts at 60 and keeps that value for null or empty text. "45.7" gives 45. Text that is not
     * a number, such as "abc", logs the exception and returns 60.
     */
    public int getDurationMinutes() {
        int minutes = 60;
        try {
            if (!TextUtils.isEmpty(durationText)) {
                // The cast truncates toward zero, and values beyond the int range become
                // Integer.MAX_VALUE or MIN_VALUE.
                minutes = (int)Float.parseFloat(durationText);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return minutes;
    }

    public String getId() {
        return id;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getCode(){
        return code;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName(){
        return name;
    }


    public int getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    /**
     * An exam's pass score, kept in durationText (exam_pass_score); 0 when it is not a number.
     */
    public int getPassScore() {
        try {
            // Unlike getDurationMinutes, null or empty text yields 0 rather than 60: parseFloat
            // throws NullPointerException on null and NumberFormatException on empty text, and
            // both are caught. "59.9" gives 59.
            return (int) Float.parseFloat(durationText);
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public String getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public String getTagName(){
        return tagName;
    }
}

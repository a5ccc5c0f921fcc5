/*
 * A serializable course record, mostly public String fields that the long constructor fills in,
 * plus a practice list that starts empty. Being Serializable lets a course travel in an Intent, as
 * CurriSortActivity does. The natural order is by start time: compareTo casts its argument to
 * Course and delegates to compareStartTime, which parses both startTime strings with
 * DateUtil.parseDateTime and compares the resulting longs. toString prints every field, under
 * labels that differ from the field names.
 */
package cn.com.brirerel.mooc.model;

import cn.com.brirerel.mooc.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程实体类
 */

public class Course implements Serializable,Comparable{

    public String coursePicture; 		 // 课程图标
    public String courseName; 			 // 课程名字
    public String courseId;          	 // 课程ID
    public String teacherName;          // 课程所属讲师名字
    public String summary; 		 	 // 课程摘要
    public String startTime;            // 课程开始时间
    public String endTime;              // 课程结束时间
    /**
     * An int, unlike most of the other numeric-looking fields, which are Strings.
     */
    public int    version;              // 课程版本
    public String md5;                  // 数据校验码
    public String url;                  // 课程地址
    public String cloudPlatform;
    public String openExamNum;
    public String courseTag;            // 课程标签
    public String courseTagAncestors;
    public String ifBuy;

    public String score;                // 课程评分
    public String passClassNum;
    public String totalClassNum;
    public String courseTime;
    public String teacherQq;            // 讲师QQ
    public String shareUrl;             // 课程分享URL

    public String ifRequired;           // 是否课程必修标识
    public String userNum;              // 选课学员数
    public String teacherId;
    /**
     * Defaults to false and is not set by either constructor. Nothing here derives it from
     * ifRequired.
     */
    public boolean courseRequired = false;          // 是否是必修课程

    public String practiceNum; 				//作业总数
    public String practiceFinishNum; 			//完成作业数量
    public String enabled;
    public String approved;

    /**
     * A String here, while Material.totalTime is a long.
     */
    public String totalTime;                // 课程时长
    public String typeName;
    public String reason;

    public String ifCollect;                // 是否收藏
    /**
     * counter, cacheStatus, selected and editMode are not set by any constructor, so they start at
     * 0 or false.
     */
    public int counter;                //计数

    public int cacheStatus;
    public boolean selected;
    public int editMode;

    /**
     * Starts empty and is not a constructor parameter.
     */
    public List<PracticeBean> practiceList = new ArrayList<>();

    /**
     * Leaves every String null and every number 0, with practiceList empty.
     */
    public Course() {
    }

    /**
     * The arguments are positional and their order differs from the field order (summary comes
     * after version), and many Strings sit in a row, so swapped arguments still compile.
     * courseTagAncestors, courseTime, courseRequired and the state fields stay at their defaults.
     */
    public Course (String coursePicture, String courseName, String courseId, String teacherName, String startTime,
                   String endTime, int version, String summary, String url, String md5,
                   String cloudPlatform, String openExamNum, String courseTag, String ifBuy, String score,
                   String passClassNum, String totalClassNum, String teacherQq,
                   String shareUrl, String ifRequired, String teacherId, String userNum, String practiceNum,
                   String practiceFinishNum, String enabled, String approved,
                   String totalTime, String typeName, String reason, String ifCollect){
        this.coursePicture = coursePicture;
        this.courseName = courseName;
        this.courseId = courseId;
        this.teacherName = teacherName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.version = version;
        this.summary = summary;
        this.url = url;
        this.md5 = md5;
        this.cloudPlatform = cloudPlatform;
        this.openExamNum = openExamNum;
        this.courseTag = courseTag;
        this.ifBuy = ifBuy;
        this.score = score;
        this.passClassNum = passClassNum;
        this.totalClassNum = totalClassNum;
        this.teacherQq = teacherQq;
        this.shareUrl = shareUrl;
        this.ifRequired = ifRequired;
        this.teacherId = teacherId;
        this.userNum = userNum;
        this.practiceNum = practiceNum;
        this.practiceFinishNum = practiceFinishNum;
        this.enabled = enabled;
        this.approved = approved;
        this.totalTime = totalTime;
        this.typeName = typeName;
        this.reason = reason;
        this.ifCollect = ifCollect;
    }

    /**
     * Negative when this course starts earlier than the other one. For example, a start time
     * parsed as 100 against one parsed as 200 gives -1. Long.compare avoids the overflow that
     * subtracting the two longs could cause. The argument must be non-null, because its startTime
     * is read.
     */
    public int compareStartTime(Course course){
        long t1 = DateUtil.parseDateTime(this.startTime);
        long t2 = DateUtil.parseDateTime(course.startTime);
        return Long.compare(t1, t2);
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * The only setter. The constructors never set courseTime.
     */
    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    /**
     * Returns the md5 field.
     */
    public String getMd5CheckCode() {
        return md5;
    }

    @Override
    public String toString() {
        // Labelled "CourseBean", with keys such as courseID and course_teacher. practiceList is
        // printed through its own toString.
        return "CourseBean{" +
                "coursePricture='" + coursePicture + '\'' +
                ", courseName='" + courseName + '\'' +
                ", courseID='" + courseId + '\'' +
                ", course_teacher='" + teacherName + '\'' +
                ", courseStartTime='" + startTime + '\'' +
                ", courseEndTime='" + endTime + '\'' +
                ", courseVersion=" + version +
                ", courseSummary='" + summary + '\'' +
                ", courseUrl='" + url + '\'' +
                ", courseMD5CheckCode='" + md5 + '\'' +
                ", openExamNum='" + openExamNum + '\'' +
                ", cloudPlatform='" + cloudPlatform + '\'' +
                ", courseTag='" + courseTag + '\'' +
                ", courseTagAncestors='" + courseTagAncestors + '\'' +
                ", course_ifBuy='" + ifBuy + '\'' +
                ", course_score='" + score + '\'' +
                ", course_passClassNum='" + passClassNum + '\'' +
                ", course_totalClassNum='" + totalClassNum + '\'' +
                ", coursetime='" + courseTime + '\'' +
                ", teacher_qq='" + teacherQq + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", ifRequired='" + ifRequired + '\'' +
                ", course_user_num='" + userNum + '\'' +
                ", teacher_id='" + teacherId + '\'' +
                ", courseRequired=" + courseRequired +
                ", practice_num='" + practiceNum + '\'' +
                ", practice_finishNum='" + practiceFinishNum + '\'' +
                ", enabled='" + enabled + '\'' +
                ", approved='" + approved + '\'' +
                ", total_time='" + totalTime + '\'' +
                ", course_type_name='" + typeName + '\'' +
                ", reason='" + reason + '\'' +
                ", course_ifCollect='" + ifCollect + '\'' +
                ", counter=" + counter +
                ", courseCacheStatus=" + cacheStatus +
                ", selected=" + selected +
                ", editmode=" + editMode +
                ", practiceBeen_list=" + practiceList +
                '}';
    }

    public String getCourseName(){
        return courseName;
    }

    @Override
    public int compareTo(Object o){
        // Raw Comparable: an argument that is not a Course throws ClassCastException. Sorting a
        // list of courses puts the earliest start time first.
        return compareStartTime((Course)o);
    }

    public String getCoursePicture() {
        return coursePicture;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }
}

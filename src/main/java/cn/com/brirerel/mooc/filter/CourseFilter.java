/*
 * Decides whether courses and knowledge points are finished or expired, and filters lists by those
 * tests. Each filter builds a new list and keeps matching entries in their input order. Course
 * completion compares earned class hours with the course total. Earned hours come from the
 * course's passClassNum when it is positive. Otherwise they are summed over the course's materials
 * from CourseDbUtils, where each material earns its classNum if its sync record is flagged
 * finished or its watched duration exceeds a minimum time.
 */
package cn.com.brirerel.mooc.filter;

import android.content.Context;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程过滤规则工具类
 */
public class CourseFilter {

    private static final String TAG = CourseFilter.class.getSimpleName();

    /**
     * Keeps only the courses that isCourseFinished accepts. The context is passed through to
     * getCourseClassNum.
     */
    public static List<Course> filterFinishedCourses(Context context, List<Course> courses){
        List<Course> remainList = new ArrayList<>();
        for(Course course : courses){
            if(isCourseFinished(context,course)){
                remainList.add(course);
            }
        }
        return remainList;
    }

    /**
     * Keeps only the knowledge points that isLessonFinished accepts.
     */
    public static List<KnowledgePoint> filterFinishedItems(List<KnowledgePoint> items){
        List<KnowledgePoint> remainList = new ArrayList<>();
        for(KnowledgePoint item : items){
            if(isLessonFinished(item)){
                remainList.add(item);
            }
        }
        return remainList;
    }

    /**
     * Keeps courses whose end time has passed and that are still not finished.
     */
    public static List<Course> filterExpiredUnfinishedCourses(Context context, List<Course> courses){
        List<Course> remainList = new ArrayList<>();
        for(Course course : courses){
            if(isCourseExpired(course) && !isCourseFinished(context,course)){
                remainList.add(course);
            }
        }
        return remainList;
    }

    /**
     * Keeps knowledge points whose endTime has passed and that are not finished.
     */
    public static List<KnowledgePoint> filterExpiredUnfinishedItems(List<KnowledgePoint> items){
        List<KnowledgePoint> remainList = new ArrayList<>();
        for(KnowledgePoint item : items){
            if(isItemExpired(item) && !isLessonFinished(item)){
                remainList.add(item);
            }
        }
        return remainList;
    }

    /**
     * Keeps courses that are neither finished nor past their end time.
     */
    public static List<Course> filterUnfinishedActiveCourses(Context context, List<Course> courses){
        List<Course> remainList = new ArrayList<>();
        for(Course course : courses){
            if(!isCourseFinished(context,course) && !isCourseExpired(course)){
                remainList.add(course);
            }
        }
        return remainList;
    }

    /**
     * Keeps knowledge points that are neither expired nor finished.
     */
    public static List<KnowledgePoint> filterUnfinishedActiveItems(List<KnowledgePoint> items){
        List<KnowledgePoint> remainList = new ArrayList<>();
        for(KnowledgePoint item : items){
            if(!isItemExpired(item) && !isLessonFinished(item)){
                remainList.add(item);
            }
        }
        return remainList;
    }

    /**
     * Returns false for a null course, an empty id or total, or a total that truncates to 0, such
     * as "0.5" or unparsable text. Otherwise the float earned hours are compared with the
     * truncated total, so a total of "3.5" becomes 3 and 3 earned hours count as finished.
     */
    public static boolean isCourseFinished(Context context, Course course){
        if(course == null || TextUtils.isEmpty(course.courseId) || TextUtils.isEmpty(course.totalClassNum)){
            return false;
        }
        int totalClassNum = 0;
        String orgTotalClassNum = course.totalClassNum;
        try {
            if(!TextUtils.isEmpty(orgTotalClassNum)){
                totalClassNum = (int) Float.parseFloat(orgTotalClassNum);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        if(totalClassNum == 0){
            return false;
        }
        float classNum = getCourseClassNum(context,course);
        if(classNum >= totalClassNum){
            return true;
        }
        return false;
    }

    /**
     * An item is finished when its score reaches a positive parsed durationText, for example "10"
     * with score 12. Failing that, it is finished only when its type is 1. The context argument is
     * not read here, which lets isLessonFinished pass null.
     */
    public static boolean isItemFinished(Context context, KnowledgePoint item){
        boolean finished = false;
        int totalClassNum = 0;
        // durationText acts as the required score. Non-numeric text leaves 0, so only type 1
        // marks such an item finished.
        String orgTotalClassNum = item.durationText;
        try {
            if(!TextUtils.isEmpty(orgTotalClassNum)){
                totalClassNum = (int) Float.parseFloat(orgTotalClassNum);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        if(item.score >= totalClassNum && totalClassNum > 0){
            finished = true;
        }else if(item.type == 1){
            finished = true;
        }
        return finished;
    }

    /**
     * The course is expired only when the current time is strictly after the millis that
     * DateUtil.parseDateTime gives for endTime.
     */
    public static boolean isCourseExpired(Course course){
        long endTime = DateUtil.parseDateTime(course.endTime);
        if(System.currentTimeMillis() > endTime){
            return true;
        }
        return false;
    }

    /**
     * endTime is already in millis and is compared directly with the clock. A null item counts as
     * not expired.
     */
    public static boolean isItemExpired(KnowledgePoint item){
        if(item == null){
            return false;
        }
        if(System.currentTimeMillis() > item.endTime){
            return true;
        }
        return false;
    }

    /**
     * Matches by courseId, ignoring case. List entries with an empty id never match, and a null
     * course or empty id gives false.
     */
    public static boolean containsCourse(Course course, List<Course> filterCourses){
        if(course == null || TextUtils.isEmpty(course.courseId)){
            return false;
        }
        for(Course tempCourse : filterCourses){
            if(!TextUtils.isEmpty(tempCourse.courseId) && course.courseId.equalsIgnoreCase(tempCourse.courseId)){
                return true;
            }
        }
        return false;
    }

    public static boolean isLessonFinished(KnowledgePoint item){
        return isItemFinished(null,item);
    }

    /**
     * True only when remark is exactly "0" or "2". A null item or an empty remark gives false.
     */
    public static boolean isLessonTypeZeroOrTwo(KnowledgePoint item){
        return item != null && !TextUtils.isEmpty(item.remark) && (item.remark.equalsIgnoreCase("0") || item.remark.equalsIgnoreCase("2"));
    }

    /**
     * Same test as above, but for remark "0" or "1".
     */
    public static boolean isLessonTypeZeroOrOne(KnowledgePoint item){
        return item != null && !TextUtils.isEmpty(item.remark) && (item.remark.equalsIgnoreCase("0") || item.remark.equalsIgnoreCase("1"));
    }

    /**
     * 获取课程的完成部分
     */
    public static float getCourseClassNum(Context context, Course course){
        // passClassNum is used first and capped at the parsed total. For example, "5" against "4"
        // returns 4. Only when this is not positive does the method fall back to the per-material
        // sum. An empty total leaves totalClassNum at 0, which caps both paths at 0.
        float classNum = 0;
        float totalClassNum = 0;
        try {
            if(!TextUtils.isEmpty(course.passClassNum)){
                classNum = Float.parseFloat(course.passClassNum);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        try {
            if(!TextUtils.isEmpty(course.totalClassNum)){
                totalClassNum = Float.parseFloat(course.totalClassNum);
            }
            if(classNum > totalClassNum){
                classNum = totalClassNum;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        if(classNum > 0){
            Logger.error(TAG,"getCourseClassNum :::::::::;" + classNum);
            return classNum;
        }
        // Fallback path: each material of the course contributes the larger of its flag-based and
        // duration-based hours.
        List<Material> sectionList = CourseDbUtils.getMaterialsByCourse(HJApplication.getAppContext(),course.courseId);
        classNum = 0;
        float tempProgress ;
        for(Material section : sectionList){
            tempProgress = getMaxProgress(context,section);
            classNum += tempProgress;
        }
        // For example, materials earning 1.5 and 2 give 3.5, which is cut to 3 when the total is
        // "3".
        if(classNum > totalClassNum){
            classNum = totalClassNum;
        }
        return classNum;
    }

    /**
     * 获取某一小节的学习学时
     */
    public static float getSectionProgress(Context context, Material material){
        // Returns material.classNum only when the material's sync record has finishedFlag "1", in
        // any case. A missing record, "0", or any other flag gives 0. The outer catch also turns a
        // failing record lookup into 0.
        float progress = 0;
        try {
            String isFinished;
            MaterialSyncRecord synRecord = CourseDbUtils.getSynchronizeRecord(HJApplication.getAppContext(),material.materialId);
            boolean isFlagFinished = false;
            if(synRecord != null && !TextUtils.isEmpty(synRecord.finishedFlag)){
                isFinished = synRecord.finishedFlag;
                if(!isFinished.equalsIgnoreCase("0")){
                    if(isFinished.equalsIgnoreCase("1")){
                        isFlagFinished = true;
                    }
                }
            }
            if(isFlagFinished){
                try {
                    if(!TextUtils.isEmpty(material.classNum)){
                        progress = Float.parseFloat(material.classNum);
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * 获取某一小节的学习学时
     */
    public static float getSectionCredit(Context context, Material material){
        // leastTime is multiplied by 60 and must be strictly exceeded by the record's
        // totalDuration. For example, leastTime "2" gives 120, so a duration of 121 earns classNum
        // and 120 earns 0.
        float credit = 0;
        if(material == null || TextUtils.isEmpty(material.leastTime)){
            return credit;
        }
        float totalTime = 0;
        String orgTotalTime = material.leastTime;
        try {
            if(!TextUtils.isEmpty(orgTotalTime)){
                totalTime = Float.parseFloat(orgTotalTime) * 60;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        MaterialSyncRecord synRecord = CourseDbUtils.getSynchronizeRecord(HJApplication.getAppContext(),material.materialId);
        // A material with no sync record earns nothing by duration.
        if(synRecord == null){
            return credit;
        }
        long currentDuration = 0;
        if(synRecord != null){
            // The total already holds the time not yet submitted (recordTime).
            currentDuration = synRecord.totalDuration;
        }
        try {
            if(currentDuration > totalTime){
                if(!TextUtils.isEmpty(material.classNum)){
                    credit = Float.parseFloat(material.classNum);
                }
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return credit;
    }

    /**
     * Both sources yield either 0 or the material's classNum. Taking the larger one means either
     * condition alone earns the hours, without counting them twice.
     */
    public static float getMaxProgress(Context context, Material material){
        float progress1 = getSectionProgress(context,material);
        float credit1 = getSectionCredit(context,material);
        return Math.max(progress1,credit1);
    }
}

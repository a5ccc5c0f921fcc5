/*
 * Turns server JSON replies into model objects and hands them to a ResultCallback. parseCourseList
 * reads the reply envelope (result code and total_num), passes the courseList array to
 * parseCourses, and wraps the outcome in a CourseList for onSuccess; a result other than 1 goes to
 * onProgress and a parse error to onError. parseCourses builds one Course per array entry, tags it
 * with the platform name cached under "Course_Choose", writes purchased courses to the local
 * database through CourseDbUtils, and attaches practices built by parsePractices. parseMessages
 * does the same for the system message list and delivers a TaskPage.
 */
package cn.com.brirerel.mooc.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseList;
import cn.com.brirerel.mooc.model.MessageBean;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.model.TaskPage;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析接口返回的JSON数据
 */
class CourseJsonParser {

    /**
     * Builds Course objects from an array of course JSON objects, in array order. Apart from
     * course_id and course_name, every field is optional and read in its own try: a missing key
     * leaves the field at its default, and a failed read is logged and skipped without dropping
     * the entry. Each element must be a JSONObject, otherwise the cast throws ClassCastException
     * out of the method. An empty array yields an empty list. Each kept entry also costs one cache
     * read and possibly a database read and write.
     */
    static List<Course> parseCourses(Context context, JSONArray jsonArray) throws JSONException {
        List<Course> courses = new ArrayList<Course>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = (JSONObject) jsonArray.get(i);
            Course course = new Course();
            // 没有课程ID或课程名称的条目跳过
            try {
                // A missing course_id drops the whole entry, because the continue inside the try
                // jumps straight to the next element. If the key exists but getString fails, the
                // exception is only logged and parsing goes on with courseId unset.
                if (!itemObj.has("course_id")) {
                    continue;
                }
                course.courseId = itemObj.getString("course_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // course_name follows the same rule: its absence drops the entry, even though
                // courseId was already copied into this discarded Course.
                if (!itemObj.has("course_name")) {
                    continue;
                }
                course.courseName = itemObj.getString("course_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_pricture")) {
                    course.coursePicture = itemObj.getString("course_pricture");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_teacher")) {
                    course.teacherName = itemObj.getString("course_teacher");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_start_time")) {
                    course.startTime = itemObj.getString("course_start_time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_end_time")) {
                    course.endTime = itemObj.getString("course_end_time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_version")) {
                    // course_version arrives as a string and is parsed to an int. A non-numeric
                    // value such as "1.0" throws NumberFormatException, which is caught here, so
                    // version keeps its default.
                    course.version = Integer.parseInt(itemObj.getString("course_version"));
                }
            } catch (NumberFormatException | JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_summary")) {
                    course.summary = itemObj.getString("course_summary");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_url")) {
                    course.url = itemObj.getString("course_url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_md5")) {
                    course.md5 = itemObj.getString("course_md5");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Unlike the other optional fields, openExamNum is given the string "1" when the
                // key is absent, rather than being left at the Course default.
                if (itemObj.has("openExamNum")) {
                    course.openExamNum = itemObj.getString("openExamNum");
                } else {
                    course.openExamNum = "1";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_tag")) {
                    course.courseTag = itemObj.getString("course_tag");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_ifBuy")) {
                    course.ifBuy = itemObj.getString("course_ifBuy");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_score")) {
                    course.score = itemObj.getString("course_score");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_passClassNum")) {
                    course.passClassNum = itemObj.getString("course_passClassNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("ifRequired")) {
                    course.ifRequired = itemObj.getString("ifRequired");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_totalClassNum")) {
                    course.totalClassNum = itemObj.getString("course_totalClassNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("enabled")) {
                    course.enabled = itemObj.getString("enabled");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("approved")) {
                    course.approved = itemObj.getString("approved");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("total_time")) {
                    course.totalTime = itemObj.getString("total_time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_type_name")) {
                    course.typeName = itemObj.getString("course_type_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("reason")) {
                    course.reason = itemObj.getString("reason");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_ifCollect")) {
                    course.ifCollect = itemObj.getString("course_ifCollect");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("teacher_qq")) {
                    course.teacherQq = itemObj.getString("teacher_qq");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("shareUrl")) {
                    course.shareUrl = itemObj.getString("shareUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("teacher_id")) {
                    course.teacherId = itemObj.getString("teacher_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("course_user_num")) {
                    course.userNum = itemObj.getString("course_user_num");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("practice_num")) {
                    course.practiceNum = itemObj.getString("practice_num");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (itemObj.has("practice_finishNum")) {
                    course.practiceFinishNum = itemObj.getString("practice_finishNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When course_url is absent or empty, the course id is copied into url. For example,
            // an entry with course_id "42" and no course_url ends up with url "42".
            if (TextUtils.isEmpty(course.url)) {
                course.url = course.courseId;
            }
            // The cache is read once per entry. When an object is stored under "Course_Choose",
            // its name becomes cloudPlatform, so every course in one call gets the same name as
            // long as that cache entry does not change mid-loop.
            UserProfile userProfile = (UserProfile) CacheManager.getInstance(context).getAsObject("Course_Choose");
            if (userProfile != null) {
                course.cloudPlatform = userProfile.name;
            }
            // save courses
            // 课程是已经通过购买的，或曾经通过购买的，才保存
            if (!TextUtils.isEmpty(course.ifBuy) && course.ifBuy.equalsIgnoreCase("1")) {
                // The purchase flag is compared with "1" ignoring case. An entry that reports it
                // is saved as parsed.
                CourseDbUtils.saveCourse(context, course);
            } else {
                // 查询课程是否通过购买
                Course existsCourse = CourseDbUtils.getCourse(context, course.courseId);
                // Otherwise the stored copy decides. If the database already holds this courseId
                // with ifBuy "1", the new data is saved with ifBuy forced back to "1". A course
                // once bought therefore stays marked bought even when the server now sends "0" or
                // omits the flag. Courses never bought are returned but not stored.
                if (existsCourse != null && !TextUtils.isEmpty(existsCourse.ifBuy)
                        && existsCourse.ifBuy.equalsIgnoreCase("1")) {
                    course.ifBuy = "1";
                    CourseDbUtils.saveCourse(context, course);
                }
            }
            // The course joins the result whether or not it was written to the database.
            courses.add(course);

            //创建练习列表
            try {
                // getJSONArray throws when practice_list is missing or is not an array. That
                // exception is swallowed below, so the course is still returned without practices.
                JSONArray practiceList = itemObj.getJSONArray("practice_list");
                List<PracticeBean> practiceBeans = parsePractices(practiceList, course.courseId);
                // practiceList is replaced only when at least one practice was parsed. An empty
                // array keeps whatever the Course already held.
                if (practiceBeans != null && practiceBeans.size() > 0) {
                    course.practiceList.clear();
                    course.practiceList.addAll(practiceBeans);
                }
            } catch (JSONException e) {
            }
        }
        return courses;
    }

    /**
     * Builds one PracticeBean per element of practice_list, each stamped with the courseId passed
     * in. Every field is optional and read independently, so a missing key or failed read leaves
     * only that field at its default. Unlike courses, no entry is ever skipped, and the returned
     * list is never null.
     */
    private static List<PracticeBean> parsePractices(JSONArray jsonArray, String courseId) throws JSONException {
        List<PracticeBean> practiceBeans = new ArrayList<PracticeBean>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = (JSONObject) jsonArray.get(i);
            PracticeBean practice = new PracticeBean();
            practice.courseId = courseId;
            // 名称
            try {
                if (itemObj.has("practice_name")) {
                    practice.practiceName = itemObj.getString("practice_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 练习编号
            try {
                if (itemObj.has("practice_num")) {
                    practice.practiceNumber = itemObj.getString("practice_num");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // MD5
            try {
                if (itemObj.has("practice_md5")) {
                    practice.practiceMd5CheckCode = itemObj.getString("practice_md5");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 地址
            try {
                if (itemObj.has("practice_url")) {
                    practice.practiceUrl = itemObj.getString("practice_url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 练习版本
            try {
                if (itemObj.has("practice_version")) {
                    // practice_version is sent as a string and parsed to an int. A non-numeric
                    // value is logged, and the version keeps its default.
                    practice.practiceVersion = Integer.parseInt(itemObj.getString("practice_version"));
                }
            } catch (NumberFormatException | JSONException e) {
                e.printStackTrace();
            }

            // 知识点ID
            try {
                // knowledgePointId falls back in order: knowledge_point_id, then knowledge_id,
                // then practice_id. For example, an item carrying only practice_id "p7" gets
                // knowledgePointId "p7", and below it also gets practiceId "p7".
                if (itemObj.has("knowledge_point_id")) {
                    practice.knowledgePointId = itemObj.getString("knowledge_point_id");
                } else {
                    if (itemObj.has("knowledge_id")) {
                        practice.knowledgePointId = itemObj.getString("knowledge_id");
                    } else if (itemObj.has("practice_id")) {
                        practice.knowledgePointId = itemObj.getString("practice_id");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 练习ID
            try {
                if (itemObj.has("practice_id")) {
                    practice.practiceId = itemObj.getString("practice_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 练习中包含的有错题个数
            try {
                if (itemObj.has("practice_errorNum")) {
                    practice.errorNum = itemObj.getString("practice_errorNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 练习中包含的收藏题的个数
            try {
                if (itemObj.has("practice_collectionNum")) {
                    practice.collectionNum = itemObj.getString("practice_collectionNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            practiceBeans.add(practice);
        }
        return practiceBeans;
    }

    /**
     * Entry point for a course list reply held as a string. A missing result field counts as
     * success (1), and total_num defaults to 0. A non-null callback receives one of three calls:
     * onSuccess with a CourseList, onProgress with a result code other than 1, or onError when the
     * string is not a JSON object or courseList is missing or not an array.
     */
    static void parseCourseList(String responseMessage, Context context, ResultCallback callback) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseMessage);
            int result;
            if (jsonObject.has("result")) {
                // Android's getInt also accepts a numeric string such as "1". A value it cannot
                // convert throws and sends the whole reply to onError.
                result = jsonObject.getInt("result");
            } else {
                result = 1;
            }
            // 课程总数
            int total = 0;
            if (jsonObject.has("total_num")) {
                total = jsonObject.getInt("total_num");
            }

            if (result == 1) {
                try {
                    // parseCourses writes to the database as it goes. If it throws partway through
                    // the array, courses from earlier entries may already be stored when onError
                    // is reported.
                    List<Course> courses = parseCourses(context, jsonObject.getJSONArray("courseList"));
                    CourseList courseList = new CourseList();
                    courseList.total = total;
                    courseList.courses = courses;

                    if (callback != null) {
                        callback.onSuccess(courseList);
                    }
                } catch (JSONException e) {
                    // 暂无课程
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onProgress(result);
                }
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

    }

    /**
     * 解析系统消息
     */
    public static void parseMessages(JSONObject jsonObject, ResultCallback callback) {
        // Reads an already parsed reply: total_num (default 0) and message_list, turning each
        // element into a MessageBean and copying each field only when its key is present. Without
        // message_list, the TaskPage is built with a null list rather than an empty one, so
        // consumers must handle null. The page is built only when a callback exists. A
        // JSONException, including one from a list element that is not an object, goes to onError,
        // and no page is delivered.
        try {
            int total = 0;
            if (jsonObject.has("total_num")) {
                total = jsonObject.getInt("total_num");
            }
            List<MessageBean> dataList = null;
            if (jsonObject.has("message_list")) {
                dataList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("message_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonDataObj = jsonArray.getJSONObject(i);
                    MessageBean message = new MessageBean();
                    if (jsonDataObj.has("date")) {
                        message.date = jsonDataObj.getString("date");
                    }
                    if (jsonDataObj.has("message_id")) {
                        message.messageId = jsonDataObj.getString("message_id");
                    }
                    if (jsonDataObj.has("connect_data")) {
                        message.connectData = jsonDataObj.getString("connect_data");
                    }
                    if (jsonDataObj.has("content")) {
                        message.content = jsonDataObj.getString("content");
                    }
                    if (jsonDataObj.has("state")) {
                        message.state = jsonDataObj.getString("state");
                    }
                    if (jsonDataObj.has("type")) {
                        message.type = jsonDataObj.getString("type");
                    }
                    if (jsonDataObj.has("title")) {
                        message.title = jsonDataObj.getString("title");
                    }
                    dataList.add(message);
                }
            }
            if (callback != null) {
                TaskPage taskPage = new TaskPage(dataList, total);
                callback.onSuccess(taskPage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}

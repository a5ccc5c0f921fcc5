/*
 * Turns JSON responses from the course server into model objects and hands them to a
 * ResultCallback, often storing them through CourseDbUtils, CacheManager or SyncManager on the
 * way. Most methods that take a callback share one flow: parse the string, read an integer
 * "result" that defaults to 1, send any other code to onProgress, build the payload on 1 and call
 * onSuccess, and route JSON failures to onError. Helpers such as parseCourseList, parseMaterials,
 * parsePractices and fillExamFields read each field in its own try block, so one unreadable field
 * is logged and skipped while the object is kept.
 */
package cn.com.brirerel.mooc.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.DownloadTask;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.ChoiceQuestion;
import cn.com.brirerel.mooc.exam.model.ExamLog;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.exam.model.ScoredItem;
import cn.com.brirerel.mooc.filter.CourseFilter;
import cn.com.brirerel.mooc.message.SuggestionBean;
import cn.com.brirerel.mooc.model.AssessInfo;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.Attachment;
import cn.com.brirerel.mooc.model.Banner;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.CourseData;
import cn.com.brirerel.mooc.model.CourseGroup;
import cn.com.brirerel.mooc.model.CourseList;
import cn.com.brirerel.mooc.model.ExamRecord;
import cn.com.brirerel.mooc.model.ItemPage;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Lesson;
import cn.com.brirerel.mooc.model.LessonList;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.model.StudyPlan;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.sync.SynchronizeDownMaterial;
import cn.com.brirerel.mooc.sync.SynchronizeDownQuestion;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.teacher.AcademicTitle;
import cn.com.brirerel.mooc.teacher.CertificateTitle;
import cn.com.brirerel.mooc.teacher.ProjectExperience;
import cn.com.brirerel.mooc.teacher.TeacherBaseInfo;
import cn.com.brirerel.mooc.teacher.TeacherDetail;
import cn.com.brirerel.mooc.teacher.WorkExperience;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no state of its own. The state these parsers change
 * lives in CourseDbUtils, CacheManager, TagDao and the lists on SyncManager, so calling a parser
 * can change what other screens read even when its return value is ignored.
 */
public class JsonParser {

    /**
     * Log tag passed to Logger.info by parseQuestionList and parseQuestions when a question array
     * cannot be read.
     */
    public static final String TAG = JsonParser.class.getSimpleName();

    /**
     * 解析返回结果
     *
     * @param context     上下文对象
     * @param json        json字符串
     * @param resCallback 回调接口
     */
    public static void parseCourseDetail(Context context, String json, ResultCallback resCallback) {

        JSONObject result;
        try {
            // A malformed string makes the JSONObject constructor throw JSONException, which the
            // outer catch reports through onError before any field is looked at.
            result = new JSONObject(json);
            // A response without a "result" key counts as success, because busyCode starts at 1.
            // Any other value, for example 2, is passed as onProgress(2) and parseCourse is never
            // run, so onSuccess and onProgress never both fire for one call.
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode == 1) {
                try {
                    // parseCourse returns null when the object has no course_id, and that null is
                    // still handed to onSuccess, so a listener must accept a null Course. The
                    // catch takes any Exception, so a failure inside parseCourse, including one
                    // from the CacheManager lookup, is reported through onError instead of
                    // escaping.
                    Course course = parseCourse(context, result);
                    if (resCallback != null) {
                        resCallback.onSuccess(course);
                    }
                } catch (Exception e) {
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                }
            } else {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            }
        } catch (JSONException e) {
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 解析单个课程信息
     *
     * @param context 上下文对象
     * @param node    课程JSON对象
     * @return 课程对象，没有course_id时返回null
     */
    public static Course parseCourse(Context context, JSONObject node) {
        // Each field below is read in its own try block. A field whose value cannot be read is
        // logged and left at whatever the Course constructor set, while the remaining fields still
        // fill in.
        Course course = new Course();
        try {
            // A missing course_id is the only case that ends the parse early with null. When
            // course_id is present but getString throws, the exception is only logged and the
            // parse carries on with courseId unset.
            if (!node.has("course_id")) {
                return null;
            }
            course.courseId = node.getString("course_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_name")) {
                course.courseName = node.getString("course_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The key is read exactly as spelled, course_pricture; parseCourseList uses the same
            // spelling, so both must change together if the key changes.
            if (node.has("course_pricture")) {
                course.coursePicture = node.getString("course_pricture");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_teacher")) {
                course.teacherName = node.getString("course_teacher");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_start_time")) {
                course.startTime = node.getString("course_start_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_end_time")) {
                course.endTime = node.getString("course_end_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_version")) {
                // course_version arrives as a string and goes through Integer.parseInt, so "3"
                // gives 3 while "3.1" or "" throws NumberFormatException, which the first catch
                // logs, leaving version unchanged.
                course.version = Integer.parseInt(node.getString("course_version"));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_summary")) {
                course.summary = node.getString("course_summary");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_url")) {
                course.url = node.getString("course_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_md5")) {
                course.md5 = node.getString("course_md5");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // openExamNum is the only field here with a default: when the key is absent it becomes
            // the string "1", so code reading it does not need a null check after a normal parse.
            if (node.has("openExamNum")) {
                course.openExamNum = node.getString("openExamNum");
            } else {
                course.openExamNum = "1";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_tag")) {
                course.courseTag = node.getString("course_tag");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_ifBuy")) {
                course.ifBuy = node.getString("course_ifBuy");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_score")) {
                course.score = node.getString("course_score");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_passClassNum")) {
                course.passClassNum = node.getString("course_passClassNum");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("ifRequired")) {
                course.ifRequired = node.getString("ifRequired");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_totalClassNum")) {
                course.totalClassNum = node.getString("course_totalClassNum");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("enabled")) {
                course.enabled = node.getString("enabled");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("approved")) {
                course.approved = node.getString("approved");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("total_time")) {
                course.totalTime = node.getString("total_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_type_name")) {
                course.typeName = node.getString("course_type_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("reason")) {
                course.reason = node.getString("reason");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_ifCollect")) {
                course.ifCollect = node.getString("course_ifCollect");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("teacher_qq")) {
                course.teacherQq = node.getString("teacher_qq");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("shareUrl")) {
                course.shareUrl = node.getString("shareUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("teacher_id")) {
                course.teacherId = node.getString("teacher_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("course_user_num")) {
                course.userNum = node.getString("course_user_num");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("practice_num")) {
                course.practiceNum = node.getString("practice_num");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("practice_finishNum")) {
                course.practiceFinishNum = node.getString("practice_finishNum");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty or missing url falls back to the course id, so a course with id "42" and no
        // course_url gets url "42". syncCourseList looks up downloaded files by course.url, so
        // this gives each course some key for that lookup.
        if (TextUtils.isEmpty(course.url)) {
            course.url = course.courseId;
        }

        // 设置我的课程的来源来自哪个平台
        UserProfile choose = (UserProfile) CacheManager.getInstance(context).getAsObject("Course_Choose");
        if (choose != null) {
            course.cloudPlatform = choose.name;
        }
        return course;
    }

    public static void parseCourseContent(Context context, String json, Course course,
                                          ResultCallback resCallback) {
        // The course id is read before the try, so course must be non-null; each exam and material
        // parsed below is stamped with this id.
        String courseId = course.courseId;
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            // Codes 2 and 3 are reported through onProgress and end the call. Only code 1 builds a
            // bundle; any other code matches neither branch, so the callback receives no call at
            // all for it.
            if (busyCode == 2 || busyCode == 3) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
                return;
            }
            if (busyCode == 1) {
                // examList, materialList and practiceList are each required. If getJSONArray
                // throws for any one of them, onError fires and the method returns, so onSuccess
                // is only ever called with all three lists parsed.
                CourseBundle courseBundle = new CourseBundle();
                List<KnowledgePoint> kps = null;
                try {
                    // parseExams overwrites each item's id with courseId after reading its fields,
                    // so every knowledge point here belongs to this course.
                    kps = parseExams(result.getJSONArray("examList"), courseId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                    return;
                }

                List<Material> materials = null;
                try {
                    // parseMaterials numbers the materials from 1000 in array order and also
                    // stamps courseId on each one.
                    materials = parseMaterials(result.getJSONArray("materialList"), courseId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                    return;
                }

                List<PracticeBean> practices = null;
                try {
                    practices = parsePractices(result.getJSONArray("practiceList"), courseId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                    return;
                }

                // The three lists are attached only after all three parses succeeded; the
                // practices are stored in the bundle's tasks field.
                courseBundle.knowledgePoints = kps;
                courseBundle.materials = materials;
                courseBundle.tasks = practices;

                if (resCallback != null) {
                    resCallback.onSuccess(courseBundle);
                }
            }
        } catch (JSONException e) {
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }

    }

    public static void parsePaperDetail(Context context, String json, KnowledgePoint kp,
            String paperType, ResultCallback resCallback) {
        // The list exists before parsing so that a success response without a questionList still
        // delivers an empty list through onSuccess at the end.
        ArrayList<ChoiceQuestion> questionList = new ArrayList<ChoiceQuestion>();

        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            // With a non-1 code and a callback, onProgress fires and the method returns. With no
            // callback the return is not reached, but the later onSuccess call is also guarded by
            // the null check, so nothing else happens.
            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                    return;
                }
            } else {
                try {
                    if (result.has("paper_id")) {
                        String paper_id = result.getString("paper_id");

                        String typeLike = "_" + paperType + "_";

                        // The key built from typeLike has the same shape as the two keys below.
                        // For example, paper type "1" (official) and code "7" give
                        // "paper_id__1_7". The third argument parses kp.description, which
                        // fillExamFields fills from exam_total_time. An absent or non-numeric value throws
                        // NumberFormatException. The inner catch does not take that exception, so
                        // it reaches the outer catch and reports onError.
                        CacheManager.getInstance(context).put("paper_id_" + typeLike + kp.code, paper_id,
                                Integer.parseInt(kp.description));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // paper_name is cached under a key of the same shape as the paper_id key, for
                    // example "paper_name__2_15" for paper type "2" and exam code "15", with the
                    // same parsed kp.description passed as the third argument.
                    if (result.has("paper_name")) {
                        String paper_name = result.getString("paper_name");
                        CacheManager.getInstance(context).put(
                                "paper_name__" + paperType + "_" + kp.code, paper_name,
                                Integer.parseInt(kp.description));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // start_time is cached in the same way, for example under
                    // "paper_start_time__2_15". As with the two entries above, a non-numeric
                    // kp.description aborts the method at this point through the outer catch.
                    if (result.has("start_time")) {
                        String startTime = result.getString("start_time");
                        CacheManager.getInstance(context).put(
                                "paper_start_time__" + paperType + "_" + kp.code,
                                startTime, Integer.parseInt(kp.description));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Without questionList the method still reaches onSuccess with an empty list. Each
                // element is cast to JSONObject, so a non-object element throws
                // ClassCastException, which the outer catch (Exception) reports through onError
                // after the paper entries were already cached.
                if (result.has("questionList")) {
                    JSONArray jArray = result.getJSONArray("questionList");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject node = (JSONObject) jArray.get(i);
                        ChoiceQuestion question = new ChoiceQuestion();

                        try {
                            // question_id takes priority and id is the fallback; with neither key
                            // the question keeps its default id and is still added to the list.
                            if (node.has("question_id")) {
                                question.setId(node.getString("question_id"));
                            } else if (node.has("id")) {
                                question.setId(node.getString("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (node.has("type")) {
                                question.setType(node.getString("type"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (node.has("question")) {
                                question.setQuestion(node.getString("question"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (node.has("answer")) {
                                question.setAnswer(node.getString("answer"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (node.has("analysis")) {
                                question.setAnalysis(node.getString("analysis"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (node.has("knowledge_id")) {
                                question.setKnowledgeId(node.getString("knowledge_id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // score and realoption are read without a has() check, so a missing
                            // key throws JSONException, which only that block catches; the
                            // question is still added. The score value is stored through
                            // setChapter.
                            question.setChapter(node.getString("score"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            question.realOption = node.getString("realoption");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        questionList.add(question);
                    }
                }
            }

            if (resCallback != null) {
                resCallback.onSuccess(questionList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }

    }

    /**
     * 解析我的课程的课程列表
     *
     * @param json        json字符串
     * @param resCallback 回调接口
     */
    public static void syncCourseList(String json, Context context, ResultCallback resCallback) {

        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            // Code 1 replaces the local course list with the server's; any other code goes to
            // onProgress and nothing local is touched.
            if (busyCode == 1) {
                try {
                    JSONArray jArray = result.getJSONArray("courseList");
                    // parseCourseList already saves purchased courses to the database while it
                    // builds this list, before the cleanup below runs.
                    List<Course> courseList = parseCourseList(context, jArray);

                    // 过滤掉数据库中应该删除的脏数据
                    try {
                        // Every locally stored course that CourseFilter.containsCourse cannot find
                        // in the fresh server list is marked for removal. The deletions run in a
                        // second loop over deleteList, so dataList is never changed while it is
                        // being iterated.
                        List<Course> dataList = CourseDbUtils.getAllCourses(HJApplication.getAppContext());
                        List<Course> deleteList = new ArrayList<Course>();
                        for (Course course : dataList) {
                            if (!CourseFilter.containsCourse(course, courseList)) {
                                deleteList.add(course);
                            }
                        }

                        for (Course course : deleteList) {
                            // 要删除本地zip包
                            boolean containsKey = DownloadManager.isDownloaded(context, course.url);
                            if (containsKey) {
                                DownloadTask.deleteLocalFile(context, course.url);
                            }

                            // 将数据库中对应课程相关对象清除
                            CourseDbUtils.deleteCourse(HJApplication.getAppContext(), course.courseId);
                            CourseDbUtils.deleteMaterials(HJApplication.getAppContext(), course.courseId);
                            CourseDbUtils.deleteExamines(HJApplication.getAppContext(), course.courseId);
                            CourseDbUtils.deletePractices(HJApplication.getAppContext(), course.courseId);
                        }

                    } catch (Exception ex) {
                        // Any failure in the cleanup is logged and swallowed; saving and onSuccess
                        // still go ahead, so stale rows can stay until a later sync succeeds in
                        // cleaning them.
                        ex.printStackTrace();
                    }

                    // The complete server list is saved after cleanup, and the same list object is
                    // passed to onSuccess.
                    CourseDbUtils.saveCourses(HJApplication.getAppContext(), courseList);
                    if (resCallback != null) {
                        resCallback.onSuccess(courseList);
                    }
                } catch (JSONException e) {
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                }
            } else {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            }
        } catch (JSONException e) {
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 课程列表
     *
     * @param context
     * @param json
     * @param resCallback
     */
    public static void parseCourseListResult(Context context, String json, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode == 1) {
                try {
                    // courseList is required; when it is missing the JSONException goes to
                    // onError. Unlike syncCourseList this path deletes nothing locally, although
                    // parseCourseList still saves purchased courses.
                    JSONArray jArray = result.getJSONArray("courseList");
                    List<Course> courseList = parseCourseList(context, jArray);
                    if (resCallback != null) {
                        resCallback.onSuccess(courseList);
                    }
                } catch (JSONException e) {
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                }
            } else {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            }
        } catch (JSONException e) {
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 获取试卷列表
     *
     * @param json
     * @param context
     * @param resCallback
     */
    public static void parseExamList(String json, Context context, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            // The else-if below repeats the inverse of this test, so exactly one of the two
            // branches runs.
            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1) {
                // With code 1 but no examList the method makes no callback at all.
                if (result.has("examList")) {
                    JSONArray jArray = result.getJSONArray("examList");
                    // An empty courseId is passed in, and parseExamsWithStatus assigns it before
                    // fillExamFields runs, so each item's id ends up as exam_courseId when the
                    // server sends it, and stays empty otherwise.
                    List<KnowledgePoint> courseList = parseExamsWithStatus(jArray, "");
                    if (resCallback != null) {
                        resCallback.onSuccess(courseList);
                    }
                }
            }
        } catch (Exception e) {
            // catch (Exception) also takes a ClassCastException from a non-object array element or
            // a runtime exception inside the per-item parsing, and reports it through onError.
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 获取试卷日志列表
     *
     * @param json
     * @param resCallback
     */
    public static void parseExamLog(String json, ResultCallback resCallback) {
        // The list is created outside the try so that the finally block can deliver whatever
        // entries were parsed before any failure.
        List<ExamLog> dataList = new ArrayList<ExamLog>();
        try {
            JSONObject result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1) {
                if (result.has("examLoglist")) {
                    JSONArray dataArray = result.getJSONArray("examLoglist");

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject node = (JSONObject) dataArray.get(i);
                        // Per-entry defaults: exam_type "0", empty score, time and paper id, and a
                        // start time formatted from the current clock by DateUtil.formatDateTime,
                        // used when exam_starttime is absent.
                        String examType = "0";
                        String examScore = "";
                        String examTime = "";
                        String paperId = "";
                        String startTime = DateUtil.formatDateTime(System.currentTimeMillis());
                        try {
                            // A present field that getString cannot read drops the whole entry
                            // through continue, unlike the per-field parsers in this class that
                            // keep the object and only skip the field.
                            if (node.has("exam_type")) {
                                examType = node.getString("exam_type");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        try {
                            if (node.has("exam_score")) {
                                examScore = node.getString("exam_score");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }

                        try {
                            if (node.has("exam_time")) {
                                examTime = node.getString("exam_time");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }

                        try {
                            if (node.has("paper_id")) {
                                paperId = node.getString("paper_id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }

                        try {
                            if (node.has("exam_starttime")) {
                                startTime = node.getString("exam_starttime");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }

                        // ExamLog takes its values in the order type, score, time, paper id, start
                        // time; the constructor arguments must keep that order.
                        dataList.add(new ExamLog(examType, examScore, examTime, paperId, startTime));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        } finally {
            // The finally block calls onSuccess on every path, so after onProgress or onError the
            // callback also receives onSuccess with the entries parsed so far, which may be an
            // empty list.
            if (resCallback != null) {
                resCallback.onSuccess(dataList);
            }
        }
    }

    /**
     * 获取得分项
     *
     * @param json
     * @param resCallback
     */
    public static void parseRankList(String json, ResultCallback resCallback) {
        List<ScoredItem> dataList = new ArrayList<ScoredItem>();
        try {
            JSONObject result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1) {
                if (result.has("ranklist")) {
                    JSONArray dataArray = result.getJSONArray("ranklist");

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject node = (JSONObject) dataArray.get(i);
                        // ranking defaults to 0, and an entry whose ranking is missing or exactly
                        // 0 is dropped by the continue below; only entries with a non-zero ranking
                        // reach the list.
                        int ranking = 0;
                        String name = "";
                        String score = "";
                        String examTime = "";
                        // finish_time defaults to the current time formatted by
                        // DateUtil.formatDateTime when the entry does not carry one.
                        String finishTime = DateUtil.formatDateTime(System.currentTimeMillis());
                        // The nested try blocks mean that a read failure at any level drops only
                        // the current entry: every catch logs and jumps to the next element, and
                        // the loop carries on.
                        try {
                            if (node.has("ranking")) {
                                ranking = node.getInt("ranking");
                            }

                            if (ranking == 0) {
                                continue;
                            }

                            try {
                                if (node.has("name")) {
                                    name = node.getString("name");
                                }

                                try {
                                    if (node.has("score")) {
                                        score = node.getString("score");
                                    }

                                    try {
                                        if (node.has("exam_time")) {
                                            examTime = node.getString("exam_time");
                                        }

                                        try {
                                            if (node.has("finish_time")) {
                                                finishTime = node.getString("finish_time");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            continue;
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        continue;
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    continue;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }

                        // ScoredItem takes ranking, name, score, exam time and finish time in that
                        // order.
                        dataList.add(new ScoredItem(ranking, name, score, examTime, finishTime));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        } finally {
            if (resCallback != null) {
                // As in parseExamLog, the finally block delivers dataList to onSuccess on every
                // path, including after onProgress or onError.
                resCallback.onSuccess(dataList);
            }
        }
    }

    // 同步学习上报数据
    public static void syncStudyData(String json, ResultCallback resCallback, boolean flag) {
        try {
            JSONObject result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1) {
                // update_time defaults to the current epoch milliseconds written as a decimal
                // string, for example "1700000000000", when the response lacks it.
                String updateTime = String.valueOf(System.currentTimeMillis());
                if (result.has("update_time")) {
                    updateTime = result.getString("update_time");
                }

                // The timestamp is written under "synchronize_down_timestamp" only when flag is
                // false; passing true refills the lists below while leaving the stored timestamp
                // untouched.
                if (!TextUtils.isEmpty(updateTime) && !flag) {
                    CacheManager.getInstance(HJApplication.getAppContext()).put("synchronize_down_timestamp",
                            updateTime);
                }

                // Both SyncManager lists are cleared and refilled while holding the monitor of
                // SyncManager.pendingExamAnswers. Code reading either list needs the same lock to see a
                // matching pair.
                synchronized (SyncManager.pendingExamAnswers) {
                    // Both lists are emptied before refilling, so a response with neither
                    // material_List nor question_List leaves them empty rather than keeping the
                    // previous sync's entries.
                    SyncManager.pendingProgress.clear();
                    SyncManager.pendingExamAnswers.clear();

                    if (result.has("material_List")) {
                        JSONArray jArray = result.getJSONArray("material_List");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject node = (JSONObject) jArray.get(i);

                            // material_id is read outside the inner try blocks, so an entry
                            // without it throws out of the loop to the outer catch: onError fires,
                            // onSuccess does not, the lock is released, and the entries added
                            // before it remain in the lists.
                            String material_id = node.getString("material_id");
                            String isfinished = "0";
                            // iffinished defaults to "0" when absent; unlike the fields below, its
                            // absence does not drop the entry.
                            if (node.has("iffinished")) {
                                isfinished = node.getString("iffinished");
                            }
                            String totalTime;
                            String progress;
                            String updateT;

                            // totalTime, studyProgress and update_time are all required; the
                            // nested catches skip just this material when any of them is missing,
                            // and the loop moves on.
                            try {
                                totalTime = node.getString("totalTime");
                                try {
                                    progress = node.getString("studyProgress");
                                    try {
                                        updateT = node.getString("update_time");
                                    } catch (JSONException e) {
                                        continue;
                                    }
                                } catch (JSONException e) {
                                    continue;
                                }
                            } catch (JSONException e) {
                                continue;
                            }

                            SynchronizeDownMaterial sm = new SynchronizeDownMaterial();
                            sm.materialId = material_id;
                            sm.isFinished = isfinished;
                            sm.totalTime = totalTime;
                            sm.studyProgress = progress;
                            sm.updateTime = updateT;

                            SyncManager.pendingProgress.add(sm);
                        }
                    }

                    if (result.has("question_List")) {
                        JSONArray jArray = result.getJSONArray("question_List");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject node = (JSONObject) jArray.get(i);

                            String question_id;
                            String collectionState;
                            String answerState;
                            String selectedIndex;

                            // All four question fields are required; a missing one drops only this
                            // question through the nested catches, and later questions are still
                            // read.
                            try {
                                question_id = node.getString("question_id");
                                try {
                                    collectionState = node.getString("collectionState");
                                    try {
                                        answerState = node.getString("answerState");
                                        try {
                                            selectedIndex = node.getString("selectedIndex");
                                        } catch (JSONException e) {
                                            continue;
                                        }
                                    } catch (JSONException e) {
                                        continue;
                                    }
                                } catch (JSONException e) {
                                    continue;
                                }
                            } catch (JSONException e) {
                                continue;
                            }

                            SynchronizeDownQuestion sq = new SynchronizeDownQuestion();
                            sq.questionId = question_id;
                            sq.collectionState = collectionState;
                            sq.answerState = answerState;
                            sq.selectedIndex = selectedIndex;

                            SyncManager.pendingExamAnswers.add(sq);
                        }
                    }
                }
                
                if (resCallback != null) {
                    // onSuccess receives null; the parsed data is read afterwards from
                    // SyncManager.pendingProgress and pendingExamAnswers.
                    resCallback.onSuccess(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * Calls TagDao.init(null) before every save, so TagDao is set up even when no earlier caller
     * did it; parseTags calls this once with the full list.
     */
    public static void saveTags(List<TagBean> tagList) {
        TagDao.init(null);
        TagDao.saveTags(tagList);
    }

    public static void parseTags(Context context, String json, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1) {
                List<TagBean> tagList = new ArrayList<>();

                if (result.has("tag_list")) {
                    JSONArray jArray = result.getJSONArray("tag_list");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject node = (JSONObject) jArray.get(i);

                        // Each tag field defaults to null and is set only when its key exists.
                        // These reads have no per-field catch, so a read failure aborts the whole
                        // parse through the outer catch, before saveTags is reached.
                        String tag_id = null;
                        String tag_name = null;
                        String father_id = null;
                        String hassons = null;
                        String picture = null;

                        if (node.has("tag_id")) {
                            tag_id = node.getString("tag_id");
                        }
                        if (node.has("tag_name")) {
                            tag_name = node.getString("tag_name");
                        }
                        if (node.has("father_id")) {
                            father_id = node.getString("father_id");
                        }
                        if (node.has("hassons")) {
                            hassons = node.getString("hassons");
                        }

                        if (node.has("picture")) {
                            picture = node.getString("picture");
                        }

                        TagBean tagBean = new TagBean();
                        tagBean.tagId = tag_id;
                        tagBean.tagName = tag_name;
                        tagBean.fatherId = father_id;
                        tagBean.hasSons = hassons;
                        tagBean.picture = picture;

                        tagList.add(tagBean);
                    }
                    // Tags are saved once after the loop, and onSuccess(null) fires only when
                    // tag_list exists, so a success response without it produces no callback and
                    // leaves the stored tags as they were.
                    saveTags(tagList);
                    if (resCallback != null) {
                        resCallback.onSuccess(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 解析课程的某一页
     *
     * @param result
     */
    public static void parseCourseListPage(String result, Context context, ResultCallback resCallback) {
        // Delegates unchanged to parseCoursePageWithTotal, so the page total comes from the
        // total_num key.
        parseCoursePageWithTotal(result, context, resCallback);
    }

    // 同步学习上报数据
    public static void syncQuestionStates(String json, ResultCallback resCallback) {
        // Parses the same material_List and question_List shapes as syncStudyData into the shared
        // SyncManager lists, but never writes the synchronize_down_timestamp cache entry and reads
        // the question fields without per-field catches.
        try {
            JSONObject result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1) {
                String updateTime = String.valueOf(System.currentTimeMillis());
                if (result.has("update_time")) {
                    updateTime = result.getString("update_time");
                }

                if (!TextUtils.isEmpty(updateTime)) {
                }

                // Same locking rule as syncStudyData: both lists are replaced under the monitor of
                // SyncManager.pendingExamAnswers.
                synchronized (SyncManager.pendingExamAnswers) {
                    SyncManager.pendingProgress.clear();
                    SyncManager.pendingExamAnswers.clear();

                    if (result.has("material_List")) {
                        JSONArray jArray = result.getJSONArray("material_List");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject node = (JSONObject) jArray.get(i);

                            // material_id is required just as in syncStudyData: a missing one
                            // throws to the outer catch and ends the refill with onError.
                            String material_id = node.getString("material_id");
                            String isfinished = "0";
                            if (node.has("iffinished")) {
                                isfinished = node.getString("iffinished");
                            }
                            String totalTime;
                            String progress;
                            String updateT;

                            // totalTime, studyProgress and update_time skip only this material
                            // when any one of them is missing.
                            try {
                                totalTime = node.getString("totalTime");
                                try {
                                    progress = node.getString("studyProgress");
                                    try {
                                        updateT = node.getString("update_time");
                                    } catch (JSONException e) {
                                        continue;
                                    }
                                } catch (JSONException e) {
                                    continue;
                                }
                            } catch (JSONException e) {
                                continue;
                            }

                            SynchronizeDownMaterial sm = new SynchronizeDownMaterial();
                            sm.materialId = material_id;
                            sm.isFinished = isfinished;
                            sm.totalTime = totalTime;
                            sm.studyProgress = progress;
                            sm.updateTime = updateT;

                            SyncManager.pendingProgress.add(sm);
                        }
                    }

                    if (result.has("question_List")) {
                        JSONArray jArray = result.getJSONArray("question_List");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject node = (JSONObject) jArray.get(i);

                            String question_id;
                            String collectionState;
                            String answerState;
                            String selectedIndex;

                            // These four reads have no catches, so one question missing any of
                            // them throws out of the loop to the outer catch: onError fires,
                            // onSuccess does not, and the questions added before it stay in
                            // pendingExamAnswers.
                            question_id = node.getString("question_id");
                            collectionState = node.getString("collectionState");
                            answerState = node.getString("answerState");
                            selectedIndex = node.getString("selectedIndex");

                            SynchronizeDownQuestion sq = new SynchronizeDownQuestion();
                            sq.questionId = question_id;
                            sq.collectionState = collectionState;
                            sq.answerState = answerState;
                            sq.selectedIndex = selectedIndex;

                            SyncManager.pendingExamAnswers.add(sq);
                        }
                    }
                }

                if (resCallback != null) {
                    resCallback.onSuccess(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 解析考试成绩列表
     *
     * @param json
     * @param resCallback
     */
    public static void parseExamScores(Context context, String json, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (result.has("examScoreList")) {
                JSONArray dataList = result.getJSONArray("examScoreList");
                List<ExamRecord> examList = new ArrayList<ExamRecord>();
                for (int i = 0; i < dataList.length(); i++) {
                    JSONObject node = (JSONObject) dataList.get(i);
                    String examId = "";
                    String score = "";
                    // Defaults: empty exam id and score, examState 1 and remainNum 0. A value that
                    // getInt cannot convert is logged and leaves the default, so a record is
                    // produced for every element.
                    int examState = 1;
                    int remainNum = 0;

                    try {
                        if (node.has("exam_id")) {
                            examId = node.getString("exam_id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (node.has("exam_score")) {
                            score = node.getString("exam_score");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (node.has("exam_state")) {
                            examState = node.getInt("exam_state");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (node.has("exam_remain_num")) {
                            remainNum = node.getInt("exam_remain_num");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Each record updates the stored exam through CourseDbUtils.updateExamineScore
                    // before it is added to the list, so the database is updated even when no
                    // callback is set. A record with an empty exam id is still passed to the
                    // update.
                    CourseDbUtils.updateExamineScore(HJApplication.getAppContext(), examId, score, examState, remainNum);
                    examList.add(new ExamRecord(examId, score, examState, remainNum));
                }
                // onSuccess gets the records in server order; the same values were already written
                // to the database one by one.
                if (resCallback != null) {
                    resCallback.onSuccess(examList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    public static void parseCoursePageWithTotal(String result, Context context, ResultCallback resCallback) {
        JSONObject node;
        try {
            node = new JSONObject(result);
            int busyCode = 1;
            // total_num defaults to 0 and is read before the code check, so a non-integer
            // total_num throws even on a non-1 response, and that call reports onError instead of
            // onProgress.
            int totalNum = 0;
            if (node.has("result")) {
                busyCode = node.getInt("result");
            }

            if (node.has("total_num")) {
                totalNum = node.getInt("total_num");
            }

            if (busyCode == 1) {
                try {
                    JSONArray jArray = node.getJSONArray("courseList");
                    List<Course> courseList = parseCourseList(context, jArray);
                    // CourseList pairs the parsed page with the server total: a page of 20 courses
                    // with total_num 135 gives 20 courses and total 135, which is what paging
                    // callers compare against.
                    CourseList courseLists = new CourseList();
                    courseLists.total = totalNum;
                    courseLists.courses = courseList;
                    if (resCallback != null) {
                        resCallback.onSuccess(courseLists);
                    }
                } catch (JSONException e) {
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                }
            } else {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            }
        } catch (JSONException e) {
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 解析某个目录下的课程
     *
     * @param json
     * @param context
     * @param resCallback
     */
    public static void parseCoursePageWithNum(String json, Context context, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            int num = 0;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            // Same flow as parseCoursePageWithTotal, except the total comes from the "num" key; a
            // non-integer num also throws before the code check.
            if (result.has("num")) {
                num = result.getInt("num");
            }

            if (busyCode == 1) {
                try {
                    JSONArray jArray = result.getJSONArray("courseList");
                    List<Course> courseList = parseCourseList(context, jArray);
                    CourseList courseLists = new CourseList();
                    courseLists.total = num;
                    courseLists.courses = courseList;
                    if (resCallback != null) {
                        resCallback.onSuccess(courseLists);
                    }
                } catch (JSONException e) {
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                }
            } else {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            }
        } catch (JSONException e) {
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 解析轮播图数据
     *
     * @param json
     * @param resCallback
     */
    public static void parseCarousel(Context context, String json, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1) {
                if (result.has("carousel_list")) {
                    JSONArray jArray = result.getJSONArray("carousel_list");
                    List<Banner.BannerBean> carousels = new ArrayList<>();

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject node = (JSONObject) jArray.get(i);
                        // Missing fields default to empty strings, so every array element yields a
                        // banner, even one with none of the three keys.
                        String url = "";
                        String page_url = "";
                        String instruction = "";
                        try {
                            if (node.has("carousel_url")) {
                                url = node.getString("carousel_url");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (node.has("carousel_page_url")) {
                                page_url = node.getString("carousel_page_url");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (node.has("carousel_instruction")) {
                                instruction = node.getString("carousel_instruction");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Banner.BannerBean bean = new Banner.BannerBean(url, page_url, instruction);
                        carousels.add(bean);
                    }
                    // The stored carousels are replaced only when at least one banner was parsed,
                    // so an empty carousel_list keeps the previous ones. Clearing runs before
                    // saving, so the table never holds old and new banners together.
                    if (carousels != null && carousels.size() > 0) {
                        CourseDbUtils.clearCarousels(HJApplication.getAppContext());
                        CourseDbUtils.saveCarousels(HJApplication.getAppContext(), carousels);
                    }
                }
                // onSuccess(null) fires on code 1 whether or not carousel_list was present; the
                // banners are read back from the database rather than passed here.
                if (resCallback != null) {
                    resCallback.onSuccess(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 解析课程列表，只保留本地数据库中已有的课程
     *
     * @param json
     * @param context
     * @param resCallback
     */
    public static void parseCourseListWithCount(String json, Context context, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            int num = 0;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (result.has("num")) {
                num = result.getInt("num");
            }

            if (busyCode == 1) {
                try {
                    JSONArray jArray = result.getJSONArray("courseList");
                    CourseList courseLists = new CourseList();
                    // parseCourseList may already have saved purchased courses to the database
                    // before the filtering below.
                    List<Course> serverData = parseCourseList(context, jArray);

                    // 移除本地数据库中不存在的课程
                    try {
                        // The filter runs the opposite way from syncCourseList: server courses not
                        // found locally are dropped from the result, and nothing is deleted. If
                        // reading the database fails, the unfiltered server list is returned.
                        List<Course> localData = CourseDbUtils.getAllCourses(HJApplication.getAppContext());
                        List<Course> deleteList = new ArrayList<Course>();
                        for (Course c : serverData) {
                            if (!CourseFilter.containsCourse(c, localData)) {
                                deleteList.add(c);
                            }
                        }

                        // deleteList holds the very instances taken from serverData, so removeAll
                        // drops them whether or not Course overrides equals.
                        serverData.removeAll(deleteList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    courseLists.courses = serverData;
                    // total keeps the server's num, so after filtering it can be larger than
                    // courses.size(); for example num 30 with 12 local matches gives 12 courses
                    // and total 30.
                    courseLists.total = num;
                    if (resCallback != null) {
                        resCallback.onSuccess(courseLists);
                    }
                } catch (JSONException e) {
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                }
            } else {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            }
        } catch (JSONException e) {
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 解析学习记录
     *
     * @param json
     * @param resCallback
     */
    public static void parseStudyLogs(Context context, String json, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1 && result.has("log_list")) {
                JSONArray jArray = result.getJSONArray("log_list");
                // parseStudyPlans drops entries that have no plan id key, so logs can be shorter
                // than the server array.
                List<StudyPlan> logs = parseStudyPlans(context, jArray);
                if (resCallback != null) {
                    resCallback.onSuccess(logs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 解析JSONArray对象中的学习计划信息，创建为List列表
     *
     * @param result JSONArray对象
     * @return 学习计划信息列表，对应于result参数，但类型为java类
     */
    public static List<StudyPlan> parseStudyPlans(Context context, JSONArray result) {
        List<StudyPlan> studyPlans = null;
        int i;
        JSONObject node;

        try {
            // The list is created first inside the try, so the method returns a non-null list; a
            // JSONException from any element stops the loop and keeps the plans parsed before it.
            studyPlans = new ArrayList<StudyPlan>();
            for (i = 0; i < result.length(); i++) {
                node = result.getJSONObject(i);
                // 获取一个学习计划的信息
                StudyPlan plan = parseStudyPlan(node);
                // parseStudyPlan returns null when none of the id keys is present, and those
                // entries are left out.
                if (plan != null) {
                    studyPlans.add(plan);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return studyPlans;
    }

    /**
     * 解析学习计划信息
     *
     * @param node JSONObject对象
     * @return 学习计划java类，对应于node参数指定的JSON对象
     * @throws JSONException 如果JSONObject对象中不存在某个关键字，抛出JSON异常
     */
    public static StudyPlan parseStudyPlan(JSONObject node) throws JSONException {
        StudyPlan plan = new StudyPlan();
        // The plan id comes from the first present key of studyPlan_id, plan_id and id; with none
        // of them the method returns null. parseStudyPlans drops such a null, while
        // parseExamAndCourses stores it as its tip.
        if (node.has("studyPlan_id")) {
            plan.planId = node.getString("studyPlan_id");
        } else if (node.has("plan_id")) {
            plan.planId = node.getString("plan_id");
        } else if (node.has("id")) {
            plan.planId = node.getString("id");
        } else {
            return null;
        }

        // The remaining fields are optional strings read without per-field catches, so any
        // JSONException from getString propagates to the caller, as the throws clause states.
        if (node.has("studyPlan_Log_id")) {
            plan.logId = node.getString("studyPlan_Log_id");
        }

        if (node.has("picture")) {
            plan.picture = node.getString("picture");
        }

        if (node.has("courses")) {
            plan.courses = node.getString("courses");
        }

        if (node.has("name")) {
            plan.name = node.getString("name");
        }

        if (node.has("planTotalNum")) {
            plan.planTotalNum = node.getString("planTotalNum");
        }

        if (node.has("ifFinishExam")) {
            plan.ifFinishExam = node.getString("ifFinishExam");
        }

        if (node.has("ifFinishNum")) {
            plan.ifFinishNum = node.getString("ifFinishNum");
        }

        if (node.has("finishPeriodNum")) {
            plan.finishPeriodNum = node.getString("finishPeriodNum");
        }

        if (node.has("minPeriodNum")) {
            plan.minPeriodNum = node.getString("minPeriodNum");
        }

        if (node.has("exams")) {
            plan.exams = node.getString("exams");
        }

        if (node.has("introduction")) {
            plan.introduction = node.getString("introduction");
        }

        if (node.has("ranking")) {
            plan.ranking = node.getString("ranking");
        }

        if (node.has("finishDate")) {
            plan.finishDate = node.getString("finishDate");
        }

        if (node.has("plan_startTime")) {
            plan.planStartTime = node.getString("plan_startTime");
        }

        if (node.has("plan_endTime")) {
            plan.planEndTime = node.getString("plan_endTime");
        }

        if (node.has("dynamic_condition")) {
            plan.dynamicCondition = node.getString("dynamic_condition");
        }

        if (node.has("finished_requiredNum")) {
            plan.finishedRequiredNum = node.getString("finished_requiredNum");
        }

        if (node.has("create_time")) {
            plan.createTime = node.getString("create_time");
        }

        if (node.has("finished_examNum")) {
            plan.finishedExamNum = node.getString("finished_examNum");
        }

        if (node.has("completed_progress")) {
            plan.completedProgress = node.getString("completed_progress");
        }
        return plan;
    }

    /**
     * 解析分类信息，读取id失败时返回null。分类存为 Attachment：name 为分类 id（查找标签用），
     * url 为分类名称，type 为分类图片地址。
     *
     * @param node JSONObject对象
     */
    private static Attachment parseCategory(JSONObject node) {
        Attachment category = new Attachment();
        try {
            // null is returned only when reading id fails. A node with no id at all still yields a
            // category, with a null id.
            if (node.has("id")) {
                category.name = node.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // name and picture failures are only logged; the category is still returned with those
            // slots unset.
            if (node.has("name")) {
                category.url = node.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("picture")) {
                category.type = node.getString("picture");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * 解析分类列表
     *
     * @param result JSONArray对象
     */
    public static List<Attachment> parseCategories(Context context, JSONArray result) {
        List<Attachment> categories = new ArrayList<Attachment>();
        try {
            // Categories whose id read fails come back null and are skipped. A JSONException from
            // getJSONObject ends the loop but keeps the categories already gathered.
            for (int i = 0; i < result.length(); i++) {
                Attachment category = parseCategory(result.getJSONObject(i));
                if (category != null) {
                    categories.add(category);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * 解析分类及其下的课程列表
     *
     * @param result JSONArray对象
     */
    public static List<CourseGroup> parseCategoryCourses(Context context, JSONArray result) {
        List<CourseGroup> groups = new ArrayList<CourseGroup>();
        try {
            for (int i = 0; i < result.length(); i++) {
                // Each element supplies both the category fields and its own courses array.
                JSONObject node = result.getJSONObject(i);
                Attachment category = parseCategory(node);
                if (category != null) {
                    // getJSONArray throws when "courses" is absent, so a category without courses
                    // ends the loop through the outer catch, and only the groups built before it
                    // are returned.
                    JSONArray courses = node.getJSONArray("courses");
                    if (courses != null) {
                        // parseCourseList saves purchased courses to the database here as well, as
                        // a side effect of building each group.
                        List<Course> courseList = parseCourseList(context, courses);
                        groups.add(new CourseGroup(category, courseList));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * 解析课程历次审核记录
     *
     * @param json
     * @param resCallback
     */
    public static void parseApproveHistory(String json, Context context, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            int total = 0;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            // total_num defaults to 0 and is read before the code check, so a non-integer value
            // reports onError even on a non-1 response.
            if (result.has("total_num")) {
                total = result.getInt("total_num");
            }

            if (busyCode == 1) {
                try {
                    // approveHistoryList is required; without it the JSONException goes to
                    // onError. The records are wrapped in an ItemPage carrying the server total.
                    JSONArray jArray = result.getJSONArray("approveHistoryList");
                    List<AssessInfo> assessList = parseApproveRecords(context, jArray);
                    ItemPage itemPage = new ItemPage();
                    itemPage.total = total;
                    itemPage.items = assessList;

                    if (resCallback != null) {
                        resCallback.onSuccess(itemPage);
                    }
                } catch (JSONException e) {
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                }
            } else {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            }
        } catch (JSONException e) {
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 获取申请评价详细信息
     *
     * @param jArray 审核记录数组
     */
    private static List<AssessInfo> parseApproveRecords(Context context, JSONArray jArray) {
        List<AssessInfo> campusCardBeanList = new ArrayList<AssessInfo>();
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject node = (JSONObject) jArray.get(i);
                AssessInfo bean = new AssessInfo();
                try {
                    // An entry lacking courseApproveHistory_id or course_id is skipped by
                    // continue; both must be present before any other field is read.
                    if (node.has("courseApproveHistory_id")) {
                        bean.historyId = node.getString("courseApproveHistory_id");
                    } else {
                        continue;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("course_id")) {
                        bean.courseId = node.getString("course_id");
                    } else {
                        continue;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("course_name")) {
                        bean.courseName = node.getString("course_name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (node.has("teacher_name")) {
                        bean.teacherName = node.getString("teacher_name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("approve_teacher_name")) {
                        bean.approveTeacherName = node.getString("approve_teacher_name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (node.has("approved")) {
                        bean.approved = node.getString("approved");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (node.has("reason")) {
                        bean.reason = node.getString("reason");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (node.has("create_time")) {
                        bean.createTime = node.getString("create_time");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every entry that passed both id checks is added, even if all its optional fields
                // failed to read.
                campusCardBeanList.add(bean);
            }

        } catch (JSONException e) {
            // A JSONException from the array access ends the loop, and the records gathered so far
            // are still returned.
            e.printStackTrace();
        }

        return campusCardBeanList;
    }

    /**
     * 解析积分并更新缓存中的账户信息
     *
     * @param json
     * @param resCallback
     */
    public static void parseScore(Context context, String json, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1) {
                // With code 1 but no score key, no callback is made and the cached account is left
                // unchanged.
                if (result.has("score")) {
                    String score = result.getString("score");
                    // Only the score of the Account cached under "account" is replaced, and the
                    // object is written back under the same key. With nothing cached acc is null,
                    // and the resulting NullPointerException reaches onError through catch
                    // (Exception).
                    Account acc = (Account) CacheManager.getInstance(context).getAsObject("account");
                    acc.score = score;
                    CacheManager.getInstance(context).put("account", acc);
                    if (resCallback != null) {
                        resCallback.onSuccess(null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 获取相关课程和相关试卷数据
     *
     * @param json json字符串
     */
    public static void parseExamAndCourses(Context context, String json, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode != 1) {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            } else if (busyCode == 1) {

                // 课程数据
                CourseData courseData = new CourseData();

                // 学习计划
                courseData.tip = parseStudyPlan(result);

                // 试卷列表
                if (result.has("exam_list")) {
                    // exam_list items go only through fillExamFields, so unlike parseExams and
                    // parseExamsWithStatus no course id is forced and no pass type is set; kp.id
                    // comes from exam_courseId when present. The tip set above is parsed from the
                    // whole response, so it is null unless that object carries one of the plan id
                    // keys.
                    JSONArray jArray = result.getJSONArray("exam_list");
                    KnowledgePoint kp;
                    // items and courses stay at whatever CourseData starts with when their arrays
                    // are absent; each list is only created when its key exists.
                    courseData.items = new ArrayList<KnowledgePoint>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject node = jArray.getJSONObject(i);
                        kp = new KnowledgePoint();
                        fillExamFields(node, kp);
                        courseData.items.add(kp);
                    }
                }

                // 课程列表
                if (result.has("course_list")) {
                    JSONArray jArray = result.getJSONArray("course_list");
                    // 课程列表
                    List<Course> plist = parseCourseList(context, jArray);
                    // The parsed courses are copied into a new ArrayList, and parseCourseList may
                    // have saved purchased courses on the way.
                    courseData.courses = new ArrayList<Course>();
                    courseData.courses.addAll(plist);
                }

                if (resCallback != null) {
                    resCallback.onSuccess(courseData);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, so a ClassCastException or other runtime
            // exception from the parsing above propagates to the caller instead of reaching
            // onError.
            e.printStackTrace();
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    /**
     * 获取课程评论数据
     *
     * @param json
     * @param resCallback
     */
    public static void parseComments(String json, Context context, ResultCallback resCallback) {
        JSONObject result;
        try {
            result = new JSONObject(json);
            int busyCode = 1;
            if (result.has("result")) {
                busyCode = result.getInt("result");
            }

            if (busyCode == 1) {
                try {
                    int total = 0;
                    // total_num defaults to 0; it is the server total and can exceed the number of
                    // comments on this page.
                    if (result.has("total_num")) {
                        total = result.getInt("total_num");
                    }

                    JSONArray arr = null;
                    if (result.has("commentList")) {
                        arr = result.getJSONArray("commentList");
                    }

                    List<Lesson> lessonList = new ArrayList<Lesson>();

                    if (arr != null && arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            // Comments are carried in Lesson fields by position: author name in
                            // id, author picture in name, date in md5, star count in progress,
                            // content in url, comment id in summary and the permission flag in
                            // finished. Code that reads the LessonList must use this same mapping.
                            JSONObject node = arr.getJSONObject(i);
                            Lesson lesson = new Lesson();
                            if (node.has("comment_author_name")) {
                                lesson.id = node.getString("comment_author_name");
                            }
                            if (node.has("comment_author_picture")) {
                                lesson.name = node.getString("comment_author_picture");
                            }
                            if (node.has("comment_date")) {
                                lesson.md5 = node.getString("comment_date");
                            }
                            if (node.has("comment_star")) {
                                lesson.progress = node.getInt("comment_star");
                            }
                            if (node.has("comment_content")) {
                                lesson.url = node.getString("comment_content");
                            }
                            if (node.has("comment_id")) {
                                lesson.summary = node.getString("comment_id");
                            }
                            // finished becomes true only for "true" in any letter case, such as
                            // "TRUE"; any other value, for example "1", gives false, and a missing
                            // key leaves the Lesson default.
                            if (node.has("is_permisson")) {
                                String is_permisson = node.getString("is_permisson");
                                if (!is_permisson.isEmpty() && is_permisson.equalsIgnoreCase("true")) {
                                    lesson.finished = true;
                                } else {
                                    lesson.finished = false;
                                }
                            }

                            lessonList.add(lesson);
                        }
                    }

                    if (resCallback != null) {
                        // LessonList carries the comments together with the total; an empty or
                        // missing commentList still produces an empty list with that total.
                        resCallback.onSuccess(new LessonList(lessonList, total));
                    }
                } catch (Exception e) {
                    // catch (Exception) here sends failures inside the loop, including a
                    // comment_star that getInt cannot convert, to onError.
                    if (resCallback != null) {
                        resCallback.onError(e);
                    }
                }
            } else {
                if (resCallback != null) {
                    resCallback.onProgress(busyCode);
                }
            }
        } catch (JSONException e) {
            if (resCallback != null) {
                resCallback.onError(e);
            }
        }
    }

    // 从JSON对象中填充考试信息
    private static void fillExamFields(JSONObject node, KnowledgePoint kp) throws JSONException {
        // Fields land in KnowledgePoint slots by position: exam_question_num in tagName,
        // exam_remain_num in status, exam_score in level, exam_pass_score in durationText,
        // exam_total_time in description, exam_type in remark, exam_courseId in id,
        // exam_highestScore in score, course_teacher in parentId and examCourseName in extra.
        try {
            if (node.has("exam_id")) {
                kp.code = node.getString("exam_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_name")) {
                kp.name = node.getString("exam_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_question_num")) {
                kp.tagName = node.getString("exam_question_num");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_start_time")) {
                // Both exam times go through DateUtil.parseDateTime before they are stored.
                kp.startTime = DateUtil.parseDateTime(node.getString("exam_start_time"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_end_time")) {
                kp.endTime = DateUtil.parseDateTime(node.getString("exam_end_time"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_remain_num")) {
                // exam_remain_num arrives as a string and is parsed to an int; a non-numeric value
                // such as "" leaves status unchanged.
                kp.status = Integer.parseInt(node.getString("exam_remain_num"));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // This block catches only NumberFormatException, so a JSONException from this
            // getString propagates to the caller, which the throws clause allows.
            if (node.has("exam_score")) {
                kp.level = node.getString("exam_score");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_pass_score")) {
                kp.durationText = node.getString("exam_pass_score");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_total_time")) {
                kp.description = node.getString("exam_total_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_type")) {
                kp.remark = node.getString("exam_type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_courseId")) {
                // exam_courseId overwrites kp.id. parseExams assigns courseId after this method,
                // so its argument wins there, while parseExamsWithStatus assigns it before, so
                // exam_courseId wins there when present.
                kp.id = node.getString("exam_courseId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("exam_highestScore")) {
                // The highest score is parsed as a float and truncated toward zero by the int
                // cast, so "89.9" becomes 89 and "-0.5" becomes 0.
                kp.score = (int) Float.parseFloat(node.getString("exam_highestScore"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("course_teacher")) {
                kp.parentId = node.getString("course_teacher");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            if (node.has("examCourseName")) {
                kp.extra = node.getString("examCourseName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private static List<KnowledgePoint> parseExams(JSONArray exams, String courseId)
            throws JSONException {
        List<KnowledgePoint> dataList = new ArrayList<KnowledgePoint>();
        for (int i = 0; i < exams.length(); i++) {
            // Each element is cast to JSONObject, so a non-object element throws
            // ClassCastException out of this method.
            JSONObject node = (JSONObject) exams.get(i);
            KnowledgePoint kp = new KnowledgePoint();
            fillExamFields(node, kp);
            // Assigned after fillExamFields so that the caller's course id replaces any
            // exam_courseId read from the node.
            kp.id = courseId;
            dataList.add(kp);
        }

        return dataList;
    }

    private static List<KnowledgePoint> parseExamsWithStatus(JSONArray exams, String courseId)
            throws JSONException {
        List<KnowledgePoint> dataList = new ArrayList<KnowledgePoint>();
        for (int i = 0; i < exams.length(); i++) {
            JSONObject node = (JSONObject) exams.get(i);
            KnowledgePoint kp = new KnowledgePoint();
            // Assigned before fillExamFields, so exam_courseId replaces this value when the node
            // carries it.
            kp.id = courseId;
            fillExamFields(node, kp);
            // 根据最高分与及格分设置考试状态：达到及格分即通过
            if (kp.score > 0 && kp.score >= kp.getPassScore()) {
                // Type 1 needs a positive highest score at or above getPassScore(): 75 against a
                // pass score of 60 gives 1, 50 gives 2, and a score of 0 always gives 2, even
                // against a pass score of 0.
                kp.type = 1;
            } else {
                kp.type = 2;
            }
            dataList.add(kp);
        }

        return dataList;
    }

    public static List<PracticeBean> parsePractices(JSONArray exams, String courseId)
            throws JSONException {
        List<PracticeBean> dataList = new ArrayList<PracticeBean>();
        for (int i = 0; i < exams.length(); i++) {
            JSONObject node = (JSONObject) exams.get(i);
            PracticeBean practice = new PracticeBean();

            // The course id comes from the caller, not the node, so every practice in the list
            // belongs to the given course.
            practice.courseId = courseId;

            try {
                if (node.has("practice_name")) {
                    practice.practiceName = node.getString("practice_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("practice_num")) {
                    practice.practiceNumber = node.getString("practice_num");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("practice_md5")) {
                    practice.practiceMd5CheckCode = node.getString("practice_md5");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("practice_url")) {
                    practice.practiceUrl = node.getString("practice_url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("practice_version")) {
                    // practice_version is parsed to an int; a non-numeric value such as "v2"
                    // leaves practiceVersion unchanged.
                    practice.practiceVersion = Integer.parseInt(node.getString("practice_version"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // knowledgePointId falls back through knowledge_point_id, knowledge_id and
                // practice_id, so with only practice_id present it equals practiceId.
                if (node.has("knowledge_point_id")) {
                    practice.knowledgePointId = node.getString("knowledge_point_id");
                } else if (node.has("knowledge_id")) {
                    practice.knowledgePointId = node.getString("knowledge_id");
                } else if (node.has("practice_id")) {
                    practice.knowledgePointId = node.getString("practice_id");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("practice_id")) {
                    practice.practiceId = node.getString("practice_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("practice_errorNum")) {
                    practice.errorNum = node.getString("practice_errorNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("practice_collectionNum")) {
                    practice.collectionNum = node.getString("practice_collectionNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Every element becomes a practice, even when all its optional fields failed to read.
            dataList.add(practice);
        }

        return dataList;
    }

    public static List<Material> parseMaterials(JSONArray elements, String courseId)
            throws JSONException {
        List<Material> dataList = new ArrayList<Material>();
        // order starts at 1000 and rises by one per element, so the third material gets 1002; it
        // records the position in the server array.
        int order = 1000;
        for (int i = 0; i < elements.length(); i++) {
            JSONObject node = (JSONObject) elements.get(i);
            Material material = new Material();
            try {
                if (node.has("material_name")) {
                    material.name = node.getString("material_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("material_md5")) {
                    material.md5 = node.getString("material_md5");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("material_url")) {
                    material.url = node.getString("material_url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("material_size")) {
                    material.size = node.getString("material_size");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("material_download_url")) {
                    material.downloadUrl = node.getString("material_download_url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("material_version")) {
                    material.version = Integer.parseInt(node.getString("material_version"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("material_id")) {
                    material.materialId = node.getString("material_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("material_type")) {
                    material.materialType = MaterialTypes.fromCode(node.getString("material_type"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("knowledge_point_id")) {
                    material.knowledgePointId = node.getString("knowledge_point_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("material_score")) {
                    material.score = node.getString("material_score");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("material_leastTime")) {
                    material.leastTime = node.getString("material_leastTime");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("material_classNum")) {
                    material.classNum = node.getString("material_classNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                long totalTime = 0;
                if (node.has("vedio_totalTime")) {
                    try {
                        // vedio_totalTime is multiplied by 1000, so "90" becomes 90000; a
                        // non-numeric value leaves totalTime at 0.
                        totalTime = Long.parseLong(node.getString("vedio_totalTime")) * 1000;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                material.totalTime = totalTime;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // file_id is stored as knowledgeName, with an empty string when absent.
                String knowledgeName = "";
                if (node.has("file_id")) {
                    knowledgeName = node.getString("file_id");
                }
                material.knowledgeName = knowledgeName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String screenshot = "";
                if (node.has("screenshot")) {
                    screenshot = node.getString("screenshot");
                }
                material.screenshot = screenshot;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A url ending in "mp3" replaces the type with the one for code "5". This runs after
            // material_type was read, so it overrides whatever the server sent.
            if (material.url.endsWith("mp3")) {
                material.materialType = MaterialTypes.fromCode("5");
            }

            // courseId and order are set last, after all fields, so nothing in the node can change
            // them.
            material.courseId = courseId;
            material.order = order;
            dataList.add(material);
            order++;
        }

        return dataList;
    }

    public static void loadPracticeQuestions(Context context, Course course, PracticeBean pb) {
        try {
            Context appContext = HJApplication.getAppContext();
            // Cards already stored for this course and practice end the call at once, so the
            // practice file is only read and parsed the first time.
            List<QuestionResult> list = ExamCardDao.getInstance("")
                    .getPracticeCardsByCourseAndPractice(course, pb);
            if (list != null && list.size() > 0) {
                return;
            } else {
                // The file path is built from the course url and the practice url; its contents
                // are read as UTF-8 JSON that must hold a question_list array.
                String zipLocPath = DownloadManager.getTaskFilePath(course.url, pb.practiceUrl);
                InputStream isNew = new FileInputStream(new File(zipLocPath));
                String json = FileUtils.readStream(isNew, "UTF-8");

                ArrayList<ChoiceQuestion> questionList = parseQuestionList(appContext, json);
                // The parsed questions are saved against the course and practice, so the next call
                // finds them and returns early.
                ExamCardDao.getInstance("").savePracticeCards(course, pb, questionList);
            }
        } catch (Exception ex) {
            // Any failure, including a missing file, is logged and swallowed; nothing is saved and
            // the caller gets no signal.
            ex.printStackTrace();
        }
    }

    public static ArrayList<ChoiceQuestion> parseQuestionList(Context context, String json) {
        JSONArray questions;
        ArrayList<ChoiceQuestion> bundleList = new ArrayList<ChoiceQuestion>();

        try {
            JSONObject jObject = new JSONObject(json);
            final String questionListKey = "question_list";
            // question_list is required; without it the JSONException is logged through
            // Logger.info and an empty list is returned. A failure mid-array keeps the questions
            // already added.
            questions = jObject.getJSONArray(questionListKey);
            for (int i = 0; i < questions.length(); i++) {
                JSONObject node = (JSONObject) questions.get(i);
                ChoiceQuestion question = new ChoiceQuestion();
                try {
                    if (node.has("question_id")) {
                        question.setId(node.getString("question_id"));
                    } else if (node.has("id")) {
                        question.setId(node.getString("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("type")) {
                        question.setType(node.getString("type"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("question")) {
                        question.setQuestion(node.getString("question"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("answer")) {
                        question.setAnswer(node.getString("answer"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("analysis")) {
                        question.setAnalysis(node.getString("analysis"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // course, category and difficulty are read here, while parsePaperDetail reads
                    // score and realoption instead; the two question parsers fill different
                    // fields.
                    if (node.has("course")) {
                        question.setCourse(node.getString("course"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("category")) {
                        question.setCategory(node.getString("category"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("knowledge_id")) {
                        question.setKnowledgeId(node.getString("knowledge_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("difficulty")) {
                        question.setDifficulty(node.getString("difficulty"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bundleList.add(question);
            }
        } catch (JSONException e) {
            Logger.info(TAG, e.getMessage());
        }

        return bundleList;
    }

    /**
     * Same per-question mapping as parseQuestionList, but for an array the caller has already
     * taken out of its response.
     */
    public static ArrayList<ChoiceQuestion> parseQuestions(Context context, JSONArray questions) {
        ArrayList<ChoiceQuestion> bundleList = new ArrayList<ChoiceQuestion>();
        try {
            for (int i = 0; i < questions.length(); i++) {
                JSONObject node = (JSONObject) questions.get(i);

                ChoiceQuestion question = new ChoiceQuestion();
                try {
                    if (node.has("question_id")) {
                        question.setId(node.getString("question_id"));
                    } else if (node.has("id")) {
                        question.setId(node.getString("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("type")) {
                        question.setType(node.getString("type"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("question")) {
                        question.setQuestion(node.getString("question"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("answer")) {
                        question.setAnswer(node.getString("answer"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("analysis")) {
                        question.setAnalysis(node.getString("analysis"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("course")) {
                        question.setCourse(node.getString("course"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("category")) {
                        question.setCategory(node.getString("category"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("knowledge_id")) {
                        question.setKnowledgeId(node.getString("knowledge_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    if (node.has("difficulty")) {
                        question.setDifficulty(node.getString("difficulty"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every element becomes a question, even when none of its keys were present.
                bundleList.add(question);
            }
        } catch (JSONException e) {
            Logger.info(TAG, e.getMessage());
        }

        return bundleList;
    }

    public static List<Course> parseCourseList(Context context, JSONArray courses)
            throws JSONException {
        List<Course> classList = new ArrayList<Course>();
        for (int i = 0; i < courses.length(); i++) {
            JSONObject node = (JSONObject) courses.get(i);
            Course course = new Course();
            try {
                // Unlike parseCourse, a node without course_id or course_name is skipped with
                // continue rather than ending the whole parse.
                if (!node.has("course_id")) {
                    continue;
                }
                course.courseId = node.getString("course_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!node.has("course_name")) {
                    continue;
                }
                course.courseName = node.getString("course_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("course_pricture")) {
                    course.coursePicture = node.getString("course_pricture");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("course_teacher")) {
                    course.teacherName = node.getString("course_teacher");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("course_start_time")) {
                    course.startTime = node.getString("course_start_time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("course_end_time")) {
                    course.endTime = node.getString("course_end_time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("course_version")) {
                    // course_version is parsed to an int; a non-numeric value leaves version
                    // unchanged.
                    course.version = Integer.parseInt(node.getString("course_version"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("course_summary")) {
                    course.summary = node.getString("course_summary");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("course_url")) {
                    course.url = node.getString("course_url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("course_md5")) {
                    course.md5 = node.getString("course_md5");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // openExamNum defaults to "1" here too, matching parseCourse.
                if (node.has("openExamNum")) {
                    course.openExamNum = node.getString("openExamNum");
                } else {
                    course.openExamNum = "1";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("course_tag")) {
                    course.courseTag = node.getString("course_tag");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("course_ifBuy")) {
                    course.ifBuy = node.getString("course_ifBuy");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("course_score")) {
                    course.score = node.getString("course_score");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("course_passClassNum")) {
                    course.passClassNum = node.getString("course_passClassNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("ifRequired")) {
                    course.ifRequired = node.getString("ifRequired");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("course_totalClassNum")) {
                    course.totalClassNum = node.getString("course_totalClassNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("enabled")) {
                    course.enabled = node.getString("enabled");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("approved")) {
                    course.approved = node.getString("approved");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (node.has("total_time")) {
                    course.totalTime = node.getString("total_time");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("course_type_name")) {
                    course.typeName = node.getString("course_type_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("reason")) {
                    course.reason = node.getString("reason");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("course_ifCollect")) {
                    course.ifCollect = node.getString("course_ifCollect");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("teacher_qq")) {
                    course.teacherQq = node.getString("teacher_qq");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("shareUrl")) {
                    course.shareUrl = node.getString("shareUrl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("teacher_id")) {
                    course.teacherId = node.getString("teacher_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("course_user_num")) {
                    course.userNum = node.getString("course_user_num");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("practice_num")) {
                    course.practiceNum = node.getString("practice_num");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (node.has("practice_finishNum")) {
                    course.practiceFinishNum = node.getString("practice_finishNum");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The same url fallback as parseCourse: an empty course_url becomes the course id.
            if (TextUtils.isEmpty(course.url)) {
                course.url = course.courseId;
            }

            // 设置我的课程的来源来自哪个平台
            UserProfile choose = (UserProfile) CacheManager.getInstance(context).getAsObject("Course_Choose");
            if (choose != null) {
                course.cloudPlatform = choose.name;
            }

            // Purchase state is kept once set: a course with ifBuy "1" in any case is saved;
            // otherwise, if the stored copy has ifBuy "1", the new copy inherits "1" and is saved
            // over it. A course never bought is not saved here.
            if (!TextUtils.isEmpty(course.ifBuy) && course.ifBuy.equalsIgnoreCase("1")) {
                CourseDbUtils.saveCourse(HJApplication.getAppContext(), course);
            } else {
                Course course2 = CourseDbUtils.getCourse(HJApplication.getAppContext(), course.courseId);
                if (course2 != null && !TextUtils.isEmpty(course2.ifBuy) && course2.ifBuy.equalsIgnoreCase("1")) {
                    course.ifBuy = "1";
                    CourseDbUtils.saveCourse(HJApplication.getAppContext(), course);
                }
            }

            // The course is added before its practice list is attached; the list holds the same
            // object, so the practices still appear in the result, though the database save above
            // happened before they were attached.
            classList.add(course);

            // 保存练习列表数据
            try {
                // practice_list is optional: a missing array throws JSONException, which is
                // silently caught, and an empty one leaves practiceList untouched. A non-empty one
                // replaces its contents.
                List<PracticeBean> practices = parsePractices(node.getJSONArray("practice_list"),
                        course.courseId);
                if (practices != null && practices.size() > 0) {
                    course.practiceList.clear();
                    course.practiceList.addAll(practices);
                }
            } catch (JSONException e) {
            }
        }

        return classList;
    }

    // 解析建议意见列表
    public static List<SuggestionBean> parseSuggestions(JSONArray array) {
        List<SuggestionBean> list = new ArrayList<SuggestionBean>();
        // A null or empty array returns an empty list right away; a read failure mid-array keeps
        // the suggestions built so far.
        if (array == null || array.length() < 1) {
            return list;
        }
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SuggestionBean bean = new SuggestionBean();
                if (object.has("type")) {
                    // type is read as an int, the other fields as strings; a missing key leaves
                    // the bean's default.
                    bean.type = object.getInt("type");
                }
                if (object.has("suggestion")) {
                    bean.suggestion = object.getString("suggestion");
                }
                if (object.has("picture")) {
                    bean.picture = object.getString("picture");
                }
                if (object.has("reply"))
                    bean.reply = object.getString("reply");
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Material parseMaterial(JSONObject node) {
        // Parses one material with the same field rules as parseMaterials, but sets no courseId or
        // order and applies no mp3 type override.
        Material material = new Material();
        try {
            if (node.has("material_name")) {
                material.name = node.getString("material_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_md5")) {
                material.md5 = node.getString("material_md5");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_url")) {
                material.url = node.getString("material_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_size")) {
                material.size = node.getString("material_size");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_download_url")) {
                material.downloadUrl = node.getString("material_download_url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_version")) {
                material.version = Integer.parseInt(node.getString("material_version"));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_id")) {
                material.materialId = node.getString("material_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_type")) {
                material.materialType = MaterialTypes.fromCode(node.getString("material_type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("knowledge_point_id")) {
                material.knowledgePointId = node.getString("knowledge_point_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_score")) {
                material.score = node.getString("material_score");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_leastTime")) {
                material.leastTime = node.getString("material_leastTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (node.has("material_classNum")) {
                material.classNum = node.getString("material_classNum");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            long totalTime = 0;
            if (node.has("vedio_totalTime")) {
                try {
                    // vedio_totalTime is multiplied by 1000, as in parseMaterials; a non-numeric
                    // value leaves 0.
                    totalTime = Long.parseLong(node.getString("vedio_totalTime")) * 1000;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            material.totalTime = totalTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String knowledgeName = "";
            if (node.has("file_id")) {
                knowledgeName = node.getString("file_id");
            }
            material.knowledgeName = knowledgeName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String screenshot = "";
            if (node.has("screenshot")) {
                screenshot = node.getString("screenshot");
            }
            material.screenshot = screenshot;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return material;
    }

    public static TeacherDetail parseTeacherInfo(Context context, String json,
            ResultCallback resCallback) {
        TeacherDetail detail = new TeacherDetail();
        JSONObject result;
        try {
            result = new JSONObject(json);
            // Base info is parsed from the raw string by TeacherBaseInfo.fromJson, while the four
            // lists come from named arrays of the same object.
            TeacherBaseInfo baseInfo = TeacherBaseInfo.fromJson(json, resCallback);
            if (baseInfo != null) {
                detail.baseInfo = baseInfo;
            }
            // The arrays are required in turn; the first missing one throws, the catch logs it,
            // and later sections stay at their TeacherDetail defaults while sections already set
            // are kept.
            List<WorkExperience> workExperiences = WorkExperience.listFromJson(
                    result.getJSONArray("workExperienceList"), resCallback);
            if (workExperiences != null) {
                detail.workExperiences = workExperiences;
            }
            List<ProjectExperience> projectExperiences = ProjectExperience.listFromJson(
                    result.getJSONArray("projectExperienceList"), resCallback);
            if (projectExperiences != null) {
                detail.projectExperiences = projectExperiences;
            }
            List<CertificateTitle> certificateTitles = CertificateTitle.parseList(
                    result.getJSONArray("certificateList"), resCallback);
            if (certificateTitles != null) {
                detail.certificates = certificateTitles;
            }
            List<AcademicTitle> academicTitles = AcademicTitle.parseList(
                    result.getJSONArray("jobTitleList"), resCallback);
            // jobTitleList is parsed into AcademicTitle items and stored as educations.
            if (academicTitles != null) {
                detail.educations = academicTitles;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Whenever the method returns normally it returns a non-null TeacherDetail; the callback
        // is only passed on to the section parsers and is not called here.
        return detail;
    }

}

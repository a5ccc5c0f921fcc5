package cn.com.brirerel.mooc.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.ChoiceQuestion;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.exam.util.AnswerUtil;
import cn.com.brirerel.mooc.model.HelpCategory;
import cn.com.brirerel.mooc.model.HelpItem;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.QuestionList;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.TransferListener;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Chapter;
import cn.com.brirerel.mooc.model.ShareToken;
import cn.com.brirerel.mooc.model.Attachment;
import cn.com.brirerel.mooc.model.CourseCatalog;
import cn.com.brirerel.mooc.model.CourseGroup;
import cn.com.brirerel.mooc.start.StartConfigResponse;
import cn.com.brirerel.mooc.start.StartItem;
import cn.com.brirerel.mooc.teacher.TeacherDetail;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.StringCallback;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The course, exam, study and teacher calls of the app's server. Each posts JSON to
 * {@code <server>servlet/app/<name>} and reports through ResultCallback as UserApi does: onStart
 * when there is no network or the answer is empty, onProgress(code) for a result code other than 1,
 * onError on a transport or parse failure, onSuccess with the parsed payload.
 */
public class MoocApi {

    /** Reads one answer body; most are handed to a JsonParser method that calls back itself. */
    interface ResponseHandler {
        void handle(String json) throws JSONException;
    }

    /** False, after onStart, when there is no network. */
    public static boolean canRequest(Context context, ResultCallback callback) {
        if (DownLoadService.getNetworkState(HJApplication.getAppContext()) == DownLoadService.NETWORK_NONE) {
            if (callback != null) {
                callback.onStart();
            }
            return false;
        }
        return true;
    }

    /** The request body with the user's token in it. */
    static JSONObject withToken() {
        JSONObject params = new JSONObject();
        try {
            params.put("token", AppUtils.getUserToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    static void post(Context context, String name, JSONObject params, final ResultCallback callback,
                     final ResponseHandler handler) {
        if (!canRequest(context, callback)) {
            return;
        }
        String url = AppUtils.getServerUrl(HJApplication.getAppContext()) + "servlet/app/" + name;
        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, params.toString());
        OkHttpUtils.post(url)
                .tag(url)
                .requestBody(body)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        if (TextUtils.isEmpty(json)) {
                            if (callback != null) {
                                callback.onStart();
                            }
                            return;
                        }
                        try {
                            handler.handle(json);
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }
                });
    }

    /** The answer's result code: "retCode", else "result", else 0. */
    static int resultCode(JSONObject json) {
        return json.optInt("retCode", json.optInt("result", 0));
    }

    // ---- calls ----

    // ---- teacher profile ----

    /**
     * A teacher's profile. Request {token, teacherId}; an empty teacherId asks for the profile of
     * the token's user. Answer {result, teacher_name, gender, company, idNum, workYears,
     * frontPicture, backPicture, introduction, picture, can_approved, workExperienceList,
     * projectExperienceList, certificateList, jobTitleList} (see JsonParser.parseTeacherInfo);
     * result 1 gives onSuccess(TeacherDetail), 2 (bad parameter) and 4 (no such teacher) go to
     * onProgress.
     */
    public static void getTeacherInfoById(final Context context, String teacherId, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("teacherId", teacherId == null ? "" : teacherId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getTeacherInfoById", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (code != 1) {
                    if (callback != null) {
                        callback.onProgress(code);
                    }
                    return;
                }
                TeacherDetail detail = JsonParser.parseTeacherInfo(context, json, callback);
                if (callback != null) {
                    callback.onSuccess(detail);
                }
            }
        });
    }

    /**
     * Makes the token's user a teacher with the given id. Request {token, id, teacherName,
     * company, idNum, introduction, gender}. Answer {result}: 1 gives onSuccess(id), 2 (the user
     * or the id already has a profile) goes to onProgress.
     */
    public static void addTeacher(Context context, final String id, String teacherName, String company,
                                  String idNum, String introduction, int gender, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("id", id);
            params.put("teacherName", teacherName);
            params.put("company", company);
            params.put("idNum", idNum);
            params.put("introduction", introduction);
            params.put("gender", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "addTeacher", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(id);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Changes one part of the token's user's teacher profile. category: 0 base info, 1 title, 2
     * work experience, 3 project experience, 4 certificate, 5 / 6 the ID card's front / back
     * picture. op: 0 delete, 1 add, 2 update. Request {token, category, op} plus the non-null
     * ones of {idNum, teacherName, workYears, company, introduction, itemId, weName, peName, duty,
     * beginTime, endTime, jtName, certificateName, description} and gender when it is not -1.
     * Answer {result, id}: 1 gives onSuccess(id) (the added or changed record's id, "" when there
     * is none); other codes go to onProgress.
     */
    public static void updateTeacherInfo(Context context, int category, int op, String idNum, String teacherName,
                                         String workYears, String company, String introduction, int gender,
                                         String itemId, String weName, String peName, String duty,
                                         String beginTime, String endTime, String jtName,
                                         String certificateName, String description,
                                         final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("category", category);
            params.put("op", op);
            params.put("idNum", idNum);
            params.put("teacherName", teacherName);
            params.put("workYears", workYears);
            params.put("company", company);
            params.put("introduction", introduction);
            if (gender != -1) {
                params.put("gender", gender);
            }
            params.put("itemId", itemId);
            params.put("weName", weName);
            params.put("peName", peName);
            params.put("duty", duty);
            params.put("beginTime", beginTime);
            params.put("endTime", endTime);
            params.put("jtName", jtName);
            params.put("certificateName", certificateName);
            params.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "updateTeacherInfo", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(answer.optString("id"));
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Uploads a picture as a multipart form to {@code servlet/app/uploadFiles}: fields token,
     * kind, itemId, name, description (the non-null ones) and the file under "file". kind: 1
     * certificate, 2 title, 3 / 4 ID card front / back, 5 the teacher's photo, 6 a feedback
     * picture. For kinds 1 and 2 the picture belongs to the record itemId, and an empty itemId
     * makes a new record. Answer {result, url, id, thumb}: result 1 gives onSuccess(String[]{url,
     * second}), where second is the record's id ("id") for kinds 1 and 2 and the thumbnail's URL
     * ("thumb") for the others; other codes go to onProgress.
     */
    public static void uploadFiles(Context context, final String kind, String itemId, String name,
                                   String description, File file, final ResultCallback callback) {
        if (!canRequest(context, callback)) {
            return;
        }
        String url = AppUtils.getServerUrl(HJApplication.getAppContext()) + "servlet/app/uploadFiles";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", AppUtils.getUserToken());
        params.put("kind", kind);
        if (itemId != null) {
            params.put("itemId", itemId);
        }
        if (name != null) {
            params.put("name", name);
        }
        if (description != null) {
            params.put("description", description);
        }
        OkHttpUtils.post(url)
                .tag(url)
                .params(params)
                .params("file", file)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        if (TextUtils.isEmpty(json)) {
                            if (callback != null) {
                                callback.onStart();
                            }
                            return;
                        }
                        try {
                            JSONObject answer = new JSONObject(json);
                            int code = resultCode(answer);
                            if (callback == null) {
                                return;
                            }
                            if (code != 1) {
                                callback.onProgress(code);
                                return;
                            }
                            boolean record = "1".equals(kind) || "2".equals(kind);
                            callback.onSuccess(new String[]{answer.optString("url"),
                                    answer.optString(record ? "id" : "thumb")});
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }
                });
    }

    // ---- course comments and labs ----

    /**
     * Adds the token's user's comment and star rating to a course. Request {token, courseId,
     * comment, rating} (rating a whole number of stars, 1 to 5, as text). Answer {result}: 1 gives
     * onSuccess(null), other codes (2 bad parameter, 3 token invalid, 4 no such course) go to
     * onProgress.
     */
    public static void addCourseComment(Activity activity, String token, String courseId, String comment,
                                        String rating, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("courseId", courseId);
            params.put("comment", comment);
            params.put("rating", rating);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(activity, "addCourseComment", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to compare the token's user's face with the one on record. Request
     * {token}. Answer {result}: 1 (same person) gives onSuccess(null), other codes go to
     * onProgress.
     */
    public static void compareFace(Activity activity, final ResultCallback callback) {
        post(activity, "compareFace", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    // ---- course detail, buying, collecting, comments, review ----

    private static String callUrl(String name) {
        return AppUtils.getServerUrl(HJApplication.getAppContext()) + "servlet/app/" + name;
    }

    /**
     * A course's catalogue. Request {token, courseId}. Answer {result, examList, materialList,
     * practiceList} (see JsonParser.parseCourseContent): 1 gives onSuccess(CourseBundle); 2 (token
     * or course id wrong), 3 (token expired) and 4 (no such course any more) go to onProgress.
     */
    public static void getCourseDetail(final Context context, final Course course, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("courseId", course.courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getCourseDetail", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                if (resultCode(new JSONObject(json)) == 4) {
                    if (callback != null) {
                        callback.onProgress(4);
                    }
                    return;
                }
                JsonParser.parseCourseContent(context, json, course, callback);
            }
        });
    }

    /**
     * Buys a course with the token's user's points, or joins it when it costs none. Request
     * {token, courseId}. Answer {result}: 1 bought (the course's points are taken from the user's)
     * gives onSuccess(null); 2 (too few points), 3 (token invalid) and 4 (already bought) go to
     * onProgress.
     */
    public static void buyCourse(Context context, Course course, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("courseId", course.courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "buyCourse", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Collects (state 1) or uncollects (state 0) courses for the user. Request {token, courseIds,
     * state, remark}; courseIds is one id or ids each followed by ";". Answer {result}: 1 gives
     * onSuccess(null); 2 (failed) and 3 (token invalid) go to onProgress.
     */
    public static void changeUserCollectionCourses(Context context, String token, String courseIds, int state,
                                                   String remark, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("courseIds", courseIds);
            params.put("state", state);
            params.put("remark", remark == null ? "" : remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "changeUserCollectionCourses", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Sets the approval status of courses: "0" published without review, "1" editing, "2" sent
     * for review, "3" under review, "4" approved, "5" rejected. Request {token, courseIds, status,
     * note}; courseIds is one id or ids each followed by ";". Answer {result}: 1 gives
     * onSuccess(null); 2 (failed) and 3 (token invalid) go to onProgress.
     */
    public static void changeCourseApprovalStatus(Context context, String token, String courseIds, String status,
                                                  String note, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("courseIds", courseIds);
            params.put("status", status);
            params.put("note", note == null ? "" : note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "changeCourseApprovalStatus", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /** Drops the course screen's requests still under way (course detail, buying). */
    public static void cancelAllRequests(Activity activity) {
        OkHttpUtils.getInstance().cancelTag(callUrl("getCourseDetail"));
        OkHttpUtils.getInstance().cancelTag(callUrl("buyCourse"));
    }

    /**
     * A page of a course's comments, newest first. Request {token, courseId, offset, count}.
     * Answer {result, total_num, commentList: [{comment_id, comment_author_name,
     * comment_author_picture, comment_date, comment_star, comment_content, is_permisson ("true"
     * when the token's user wrote it)}]} (see JsonParser.parseComments): 1 gives
     * onSuccess(LessonList), other codes go to onProgress.
     */
    public static void getCourseComments(final Context context, int offset, int count, String courseId,
                                         final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("courseId", courseId);
            params.put("offset", offset);
            params.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getCourseComments", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseComments(json, context, callback);
            }
        });
    }

    /**
     * Deletes one of the token's user's comments. Request {token, commentId}. Answer {result}: 1
     * gives onSuccess(null); 2 (failed), 3 (token invalid) and 4 (not the user's comment) go to
     * onProgress.
     */
    public static void deleteCourseComment(Context context, String commentId, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("commentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "deleteCourseComment", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    // ---- learning sync, token, logs and boot resources ----

    /**
     * Every study record and question state the server keeps for the token's user. Request
     * {token}. Answer {result, update_time, material_List:[{material_id, iffinished ("1"/"0"),
     * totalTime (seconds studied), studyProgress (0..1), update_time}], question_List:[{question_id,
     * collectionState, answerState, selectedIndex}]}, all values strings. JsonParser.syncStudyData
     * fills SyncManager's pending lists and keeps update_time as synchronize_down_timestamp; result
     * 1 gives onSuccess(null), other codes go to onProgress.
     */
    public static void fetchSyncData(Context context, final ResultCallback callback) {
        post(context, "fetchSyncData", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) {
                JsonParser.syncStudyData(json, callback, false);
            }
        });
    }

    /**
     * The records changed since the last pull. Request {token, update_time} (the stored
     * synchronize_down_timestamp, "0" when there is none); the server answers the records and
     * question states whose update_time is later, in fetchSyncData's shape.
     */
    public static void pullSyncData(Context context, final ResultCallback callback) {
        JSONObject params = withToken();
        String updateTime = CacheManager.getInstance(HJApplication.getAppContext())
                .getString("synchronize_down_timestamp");
        try {
            params.put("update_time", TextUtils.isEmpty(updateTime) ? "0" : updateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "pullSyncData", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) {
                JsonParser.syncStudyData(json, callback, false);
            }
        });
    }

    /**
     * One course's study records and question states. Request {token, courseId}; the answer has
     * fetchSyncData's shape, limited to the course's materials and questions. The stored
     * synchronize_down_timestamp is left as it is.
     */
    public static void syncDownByCourse(Context context, String courseId, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("courseId", courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "syncDownByCourse", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) {
                JsonParser.syncStudyData(json, callback, true);
            }
        });
    }

    /**
     * Sends the study time and answers not yet submitted. The body, built by SyncManager, is
     * {token, question_List:[{question_id, collectionState, answerState, selectedIndex}],
     * material_List:[{material_id, update_time, recordTime (seconds studied since the last
     * submit), studyProgress (0..1)}]}, all values strings. The server adds recordTime to the
     * material's totalTime and keeps studyProgress, update_time and the question states. Answer
     * {result}: 1 gives onSuccess(null), other codes (3 token invalid) go to onProgress.
     */
    public static void submitSyncData(Context context, String body, final ResultCallback callback) {
        JSONObject params;
        try {
            params = new JSONObject(body);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        post(context, "submitSyncData", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Tells the server the device holds this token. Request {token}. Answer {result}: 1 (a token
     * the server issued) gives onSuccess(null), other codes go to onProgress.
     */
    public static void submitToken(Context context, String token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token == null ? "" : token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "submitToken", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Uploads the interface error log, waiting for the answer, so it must not run on the main
     * thread. Request {token, log} (the log's text). Answer {result}. Returns the result code as
     * text ("1" when the server kept the log), or "" when the request failed.
     */
    public static String uploadExceptionLog(Context context, byte[] log) {
        JSONObject params = withToken();
        try {
            params.put("log", new String(log, "UTF-8"));
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(AppUtils.getServerUrl(HJApplication.getAppContext()) + "servlet/app/uploadExceptionLog")
                    .post(RequestBody.create(Constants.JSON_MEDIA_TYPE, params.toString()))
                    .build();
            Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
            try {
                if (response.body() == null) {
                    return "";
                }
                return String.valueOf(resultCode(new JSONObject(response.body().string())));
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The splash screen's pictures. Request {token}. Answer {result, version, items:[{id, name}]}
     * (name is a picture's URL): result 1 gives onSuccess(StartConfigResponse), other codes go
     * to onProgress.
     */
    public static void getBootConfig(Context context, final ResultCallback callback) {
        post(context, "getBootConfig", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (callback == null) {
                    return;
                }
                if (code != 1) {
                    callback.onProgress(code);
                    return;
                }
                List<StartItem> items = new ArrayList<>();
                JSONArray array = answer.optJSONArray("items");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        items.add(new StartItem(item.optInt("id"), item.optString("name")));
                    }
                }
                callback.onSuccess(new StartConfigResponse(answer.optInt("version"), items));
            }
        });
    }

    // ---- exams ----

    /**
     * The user's result in each of his exams. Request {token}. Answer {result, examScoreList:
     * [{exam_id, exam_score (best score), exam_state (int: 1 passed, 2 not passed), exam_remain_num
     * (int: attempts left)}]} (see JsonParser.parseExamScores, which also stores the scores with
     * the local exams): 1 gives onSuccess(List&lt;model.ExamRecord&gt;); 2 (token expired) goes to
     * onProgress.
     */
    public static void getExam(final Context context, String token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getExam", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseExamScores(context, json, callback);
            }
        });
    }

    /**
     * The exams of the token's user. Request {token}. Answer {result, examList: [{exam_id,
     * exam_name, exam_question_num, exam_start_time, exam_end_time ("yyyy-MM-dd HH:mm:ss"),
     * exam_remain_num, exam_score (full mark), exam_pass_score, exam_total_time (seconds), exam_type
     * ("0" mock and official, "1" official only, "2" mock only), exam_courseId, exam_highestScore,
     * course_teacher, examCourseName}]} (see JsonParser.parseExamList): 1 gives
     * onSuccess(List&lt;KnowledgePoint&gt;); 3 (session expired) goes to onProgress.
     */
    public static void getUserExamList(final Context context, final ResultCallback callback) {
        post(context, "getUserExamList", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseExamList(json, context, callback);
            }
        });
    }

    /**
     * An exam's ranking by best official score. Request {token, exam_id}. Answer {result,
     * ranklist: [{ranking (int, from 1), name, score, exam_time (seconds used), finish_time}]} (see
     * JsonParser.parseRankList): onSuccess(List&lt;ScoredItem&gt;) always follows, after
     * onProgress(code) for a code other than 1.
     */
    public static void getExamRanklist(Context context, String examId, String token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("exam_id", examId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getExamRanklist", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseRankList(json, callback);
            }
        });
    }

    /**
     * The token's user's submitted attempts at an exam. Request {token, exam_id}. Answer {result,
     * examLoglist: [{exam_type ("1" official, "0" mock), exam_score, exam_time (seconds used),
     * paper_id, exam_starttime}]} (see JsonParser.parseExamLog): onSuccess(List&lt;ExamLog&gt;)
     * always follows, after onProgress(code) for a code other than 1.
     */
    public static void getExamLog(Context context, String examId, String token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("exam_id", examId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getExamLog", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseExamLog(json, callback);
            }
        });
    }

    /**
     * Issues a paper of an exam: paperType "1" official, "0" mock. Request {token, exam_id,
     * paper_type}. Answer {result, paper_id, paper_name, start_time ("yyyy-MM-dd HH:mm:ss"),
     * questionList: [{question_id, type ("1" single, "2" multiple, "3" true/false), question (stem
     * and options, one per line), answer, analysis, knowledge_id, score, realoption}]} (see
     * JsonParser.parsePaperDetail, which caches the paper id, name and start time for the exam's
     * time limit): 1 gives onSuccess(ArrayList&lt;ChoiceQuestion&gt;); 3 (token invalid), 4 (no
     * such exam) and 5 (no attempts left) go to onProgress.
     */
    public static void getPaper(final Context context, String token, final KnowledgePoint exam,
                                final String paperType, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("exam_id", exam.code);
            params.put("paper_type", paperType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getPaper", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parsePaperDetail(context, json, exam, paperType, callback);
            }
        });
    }

    /**
     * Hands in the cached paper of an exam with the answers stored for it. Request {token,
     * exam_id, paper_id (empty once the cached id has expired), paper_type, answerList:
     * [{question_id, answer (the chosen option letters, "" when unanswered; true/false: "A" 正确,
     * "B" 错误)}]}. Answer {result, score}: 1 gives onSuccess(score); 3 (token invalid), 4 (no
     * such paper) and other codes go to onProgress.
     */
    public static void uploadAnswer(Context context, String token, String paperType, KnowledgePoint exam,
                                    final ResultCallback callback) {
        String paperId = CacheManager.getInstance(HJApplication.getAppContext())
                .getString("paper_id__" + paperType + "_" + exam.code);
        JSONArray answers = new JSONArray();
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(paperId)) {
                List<QuestionResult> cards = ExamCardDao.getInstance("").getExamineCardsByPaper(null, exam, paperId);
                for (QuestionResult card : cards) {
                    JSONObject answer = new JSONObject();
                    answer.put("question_id", card.questionId);
                    answer.put("answer", AnswerUtil.toAnswerLetters(card.userAnswer));
                    answers.put(answer);
                }
            }
            params.put("token", token);
            params.put("exam_id", exam.code);
            params.put("paper_id", paperId == null ? "" : paperId);
            params.put("paper_type", paperType);
            params.put("answerList", answers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "uploadAnswer", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(answer.optString("score"));
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * The server's clock. Request {token}. Answer {result, current_time ("yyyy-MM-dd
     * HH:mm:ss")}: 1 gives onSuccess(current_time), other codes go to onProgress.
     */
    public static void getCurrentTime(Context context, final ResultCallback callback) {
        post(context, "getCurrentTime", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(answer.optString("current_time"));
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    // ---- practice ----

    /**
     * A page of the courses with practices that the token's user has not joined. Request {token,
     * page (from 0), pageSize}. Answer {result, total_num, courseList: [course with its
     * practice_list]} (see JsonParser.parseCoursePageWithTotal): 1 gives onSuccess(CourseList),
     * other codes go to onProgress.
     */
    public static void getCoursesHasPractice(final Context context, String token, int page, int pageSize,
                                             final ResultCallback callback) {
        postCoursePage(context, "getCoursesHasPractice", token, page, pageSize, callback);
    }

    /**
     * As getCoursesHasPractice, for the courses with practices the token's user has bought or
     * joined.
     */
    public static void getBuyedCoursesHasPractice(final Context context, String token, int page, int pageSize,
                                                  final ResultCallback callback) {
        postCoursePage(context, "getBuyedCoursesHasPractice", token, page, pageSize, callback);
    }

    private static void postCoursePage(final Context context, String name, String token, int page, int pageSize,
                                       final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("page", page);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, name, params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseCoursePageWithTotal(json, context, callback);
            }
        });
    }

    // ---- bought courses, help, feedback ----

    /**
     * A page of the secret (private) courses open to the token's user. Request {token, page (from
     * 0), pageSize}. Answer as getCoursesHasPractice: 1 gives onSuccess(CourseList).
     */
    public static void getUserSecretCourseList(final Context context, int page, int pageSize,
                                               final ResultCallback callback) {
        postCoursePage(context, "getUserSecretCourseList", AppUtils.getUserToken(), page, pageSize, callback);
    }

    /**
     * The help documents. Request {token}. Answer {result, helpList: [{name, helps: [{question,
     * answer}]}]}: 1 gives onSuccess(List&lt;HelpCategory&gt;), other codes go to onProgress.
     */
    public static void getHelpDocument(Context context, final ResultCallback callback) {
        post(context, "getHelpDocument", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (code != 1) {
                    if (callback != null) {
                        callback.onProgress(code);
                    }
                    return;
                }
                List<HelpCategory> categories = new ArrayList<>();
                JSONArray list = answer.optJSONArray("helpList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject node = list.getJSONObject(i);
                    HelpCategory category = new HelpCategory();
                    category.name = node.optString("name");
                    JSONArray helps = node.optJSONArray("helps");
                    for (int j = 0; helps != null && j < helps.length(); j++) {
                        JSONObject helpNode = helps.getJSONObject(j);
                        HelpItem item = new HelpItem();
                        item.question = helpNode.optString("question");
                        item.answer = helpNode.optString("answer");
                        category.helps.add(item);
                    }
                    categories.add(category);
                }
                if (callback != null) {
                    callback.onSuccess(categories);
                }
            }
        });
    }

    /**
     * Saves a feedback: type 1 course, 2 exam, 3 practice, 4 other. Request {token, type,
     * suggestion, picture (the uploaded picture's thumbnail URL, "" without one)}. Answer
     * {result}: 1 gives onSuccess(null), other codes go to onProgress.
     */
    public static void saveSuggestion(Context context, String token, int type, String content, String picture,
                                      final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("type", type);
            params.put("suggestion", content);
            params.put("picture", picture == null ? "" : picture);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "saveSuggestion", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * The token's user's feedbacks, newest first. Request {token, offset, count}. Answer {result,
     * suggestionList: [{type, suggestion, picture, reply}]} (see JsonParser.parseSuggestions): 1
     * gives onSuccess(List&lt;SuggestionBean&gt;), other codes go to onProgress.
     */
    public static void getSuggestionList(Context context, String token, int offset, int count,
                                         final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("offset", offset);
            params.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getSuggestionList", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(JsonParser.parseSuggestions(answer.optJSONArray("suggestionList")));
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Searches the question bank. type 0 all, 1 single choice, 2 multiple choice, 3 true/false.
     * Request {token, keyword, offset, count, type}. Answer {result, total_num, question_list:
     * [{question_id, type, question, answer, analysis, course, category, knowledge_id,
     * difficulty}]} (questions as JsonParser.parseQuestions reads them): 1 gives
     * onSuccess(QuestionList), other codes go to onProgress.
     */
    public static void getExercises(final Context context, String keyword, int offset, int count, int type,
                                    final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("keyword", keyword);
            params.put("offset", offset);
            params.put("count", count);
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getExercises", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (code != 1) {
                    if (callback != null) {
                        callback.onProgress(code);
                    }
                    return;
                }
                QuestionList list = new QuestionList();
                list.count = answer.optInt("total_num");
                JSONArray questions = answer.optJSONArray("question_list");
                list.questions = questions == null ? new ArrayList<ChoiceQuestion>()
                        : JsonParser.parseQuestions(context, questions);
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    // ---- home, course lists ----

    /**
     * One course. Request {token, courseId}. Answer {result, course_id, course_name, ... (the
     * course's keys at the top level, as JsonParser.parseCourseDetail reads them)}: 1 gives
     * onSuccess(Course), or onSuccess(null) when the answer has no course_id; other codes go to
     * onProgress.
     */
    public static void getCourseById(String courseId, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("courseId", courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Context context = HJApplication.getAppContext();
        post(context, "getCourseById", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseCourseDetail(context, json, callback);
            }
        });
    }

    /**
     * The home page of the platform. Request {token, recommendFirst, recommendCount,
     * categoryFirst, categoryCount, courseFirst, courseCount} (numbers as text). Answer {result,
     * courseList: [course] (recommended: the most bought courses, recommendCount of them from
     * recommendFirst), newCourseList: [course] (the newest courseCount courses, latest start time
     * first), studyPlanList: [plan] (the user's study plans, keys as JsonParser.parseStudyPlan reads
     * them), categoryList: [{id, name, picture}] (categoryCount first-level course tags from
     * categoryFirst; id is the tag id), categoryCourseList: [{id, name, picture, courseList:
     * [course]}] (the same tags, each with up to courseCount of its courses from courseFirst)}: 1
     * gives onSuccess(CourseCatalog), other codes go to onProgress.
     */
    public static void getWelcomePageData(Context context, String recommendFirst, String recommendCount,
                                          String categoryFirst, String categoryCount, String courseFirst,
                                          String courseCount, ResultCallback callback) {
        postWelcomePage(context, "getWelcomePageData", recommendFirst, recommendCount, categoryFirst,
                categoryCount, courseFirst, courseCount, callback);
    }

    /**
     * As getWelcomePageData, for the platform whose home page is laid out by course type.
     */
    public static void getWelcomePageWithType(Context context, String recommendFirst, String recommendCount,
                                              String categoryFirst, String categoryCount, String courseFirst,
                                              String courseCount, ResultCallback callback) {
        postWelcomePage(context, "getWelcomePageWithType", recommendFirst, recommendCount, categoryFirst,
                categoryCount, courseFirst, courseCount, callback);
    }

    private static void postWelcomePage(final Context context, String name, String recommendFirst,
                                        String recommendCount, String categoryFirst, String categoryCount,
                                        String courseFirst, String courseCount, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("recommendFirst", recommendFirst);
            params.put("recommendCount", recommendCount);
            params.put("categoryFirst", categoryFirst);
            params.put("categoryCount", categoryCount);
            params.put("courseFirst", courseFirst);
            params.put("courseCount", courseCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, name, params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (code != 1) {
                    if (callback != null) {
                        callback.onProgress(code);
                    }
                    return;
                }
                CourseCatalog catalog = new CourseCatalog();
                JSONArray courses = answer.optJSONArray("courseList");
                if (courses != null) {
                    catalog.courses = JsonParser.parseCourseList(context, courses);
                }
                JSONArray newCourses = answer.optJSONArray("newCourseList");
                if (newCourses != null) {
                    catalog.favorites = JsonParser.parseCourseList(context, newCourses);
                }
                JSONArray plans = answer.optJSONArray("studyPlanList");
                if (plans != null) {
                    catalog.notices = JsonParser.parseStudyPlans(context, plans);
                }
                JSONArray categories = answer.optJSONArray("categoryList");
                if (categories != null) {
                    for (int i = 0; i < categories.length(); i++) {
                        catalog.categories.add(toCategory(categories.getJSONObject(i)));
                    }
                }
                JSONArray groups = answer.optJSONArray("categoryCourseList");
                if (groups != null) {
                    for (int i = 0; i < groups.length(); i++) {
                        JSONObject group = groups.getJSONObject(i);
                        JSONArray groupCourses = group.optJSONArray("courseList");
                        catalog.groups.add(new CourseGroup(toCategory(group), groupCourses == null
                                ? new ArrayList<Course>() : JsonParser.parseCourseList(context, groupCourses)));
                    }
                }
                if (callback != null) {
                    callback.onSuccess(catalog);
                }
            }
        });
    }

    /** A course category of the home page: name holds the tag id, url the label, type the picture. */
    private static Attachment toCategory(JSONObject node) {
        Attachment category = new Attachment();
        category.name = node.optString("id");
        category.url = node.optString("name");
        category.type = node.optString("picture");
        return category;
    }

    /**
     * The banners of the home page. Request {token}. Answer {result, carousel_list:
     * [{carousel_url (image), carousel_page_url (page opened on a tap; "...?tid=<courseId>" opens a
     * course, "...?lid=<tagId>" a tag's course list), carousel_instruction}]}: JsonParser.parseCarousel
     * stores them, then 1 gives onSuccess(null); other codes go to onProgress.
     */
    public static void getCarousel(final Context context, String token, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getCarousel", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseCarousel(context, json, callback);
            }
        });
    }

    /**
     * Every course the token's user has joined or bought. Request {token}. Answer {result,
     * courseList: [course]} (see JsonParser.syncCourseList, which stores them and drops the stored
     * courses no longer in the list): 1 gives onSuccess(List&lt;Course&gt;), other codes go to
     * onProgress (3: token expired).
     */
    public static void getUserCourseList(final Context context, final ResultCallback callback) {
        post(context, "getUserCourseList", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.syncCourseList(json, context, callback);
            }
        });
    }

    /**
     * The platform's course tags. Request {token}. Answer {result, tag_list: [{tag_id, tag_name,
     * father_id, hassons ("1" when it has child tags), picture}]}; the first-level tags have
     * father_id equal to the platform id (AppUtils.getPlatformId, as TagDao.getLocalChildTags
     * reads them). JsonParser.parseTags stores them through TagDao, then 1 gives onSuccess(null);
     * other codes go to onProgress.
     */
    public static void getCourseTags(final Context context, final ResultCallback callback) {
        post(context, "getCourseTags", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseTags(context, json, callback);
            }
        });
    }

    /**
     * A page of the platform's courses, filtered and sorted. Request {token, offset, count,
     * sortDesc (1 descending, 0 ascending), sortField (-1 the server's own order, 0 start time, 1
     * number of buyers, 2 price in points), searchFields (where keyword is looked for: 1 course
     * name, 2 teacher name, 3 either), courseName, teacherName (the keyword; empty matches every
     * course), courseScope (2: every course open on the platform), minScore, maxScore (the course's
     * price in points must lie in [minScore, maxScore]), tagId (empty: every tag; else a course
     * matches when tagId is one of its tags or an ancestor of one)}. Answer {result, total_num
     * (all matching courses), courseList: [course] (the page)} (see
     * JsonParser.parseCoursePageWithTotal): 1 gives onSuccess(CourseList), other codes go to
     * onProgress.
     */
    public static void getCourseListByOrder(final Context context, String token, int offset, int count,
                                            int sortDesc, int sortField, int searchFields, String courseName,
                                            String teacherName, int courseScope, int minScore, int maxScore,
                                            String tagId, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("offset", offset);
            params.put("count", count);
            params.put("sortDesc", sortDesc);
            params.put("sortField", sortField);
            params.put("searchFields", searchFields);
            params.put("courseName", courseName == null ? "" : courseName);
            params.put("teacherName", teacherName == null ? "" : teacherName);
            params.put("courseScope", courseScope);
            params.put("minScore", minScore);
            params.put("maxScore", maxScore);
            params.put("tagId", tagId == null ? "" : tagId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getCourseListByOrder", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseCoursePageWithTotal(json, context, callback);
            }
        });
    }

    /**
     * A page of the courses the user has collected, the latest collected first. Request {token,
     * offset, count}. Answer {result, total_num, courseList} (see
     * JsonParser.parseCoursePageWithTotal): 1 gives onSuccess(CourseList), other codes go to
     * onProgress.
     */
    public static void getUserCollectionCourses(final Context context, String token, int offset, int count,
                                                final ResultCallback callback) {
        postOffsetPage(context, "getUserCollectionCourses", token, offset, count, callback);
    }

    /**
     * A page of the courses the user has opened (the server records a course each time its detail
     * is asked for), the latest opened first, each course once. Request {token, offset, count}.
     * Answer as getUserCollectionCourses: 1 gives onSuccess(CourseList).
     */
    public static void getUserCoursesHistory(final Context context, String token, int offset, int count,
                                             final ResultCallback callback) {
        postOffsetPage(context, "getUserCoursesHistory", token, offset, count, callback);
    }

    private static void postOffsetPage(final Context context, String name, String token, int offset, int count,
                                       final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("offset", offset);
            params.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, name, params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseCoursePageWithTotal(json, context, callback);
            }
        });
    }

    /**
     * The courses of a tag and of its descendant tags. Request {token, tagId}. Answer {result,
     * courseList} (see JsonParser.parseCourseListResult): 1 gives onSuccess(List&lt;Course&gt;),
     * other codes go to onProgress.
     */
    public static void getCourseListByTagId(final Context context, String tagId, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("tagId", tagId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getCourseListByTagId", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseCourseListResult(context, json, callback);
            }
        });
    }

    /**
     * The courses whose name contains name; an empty name gives every course. Request {token,
     * name}. Answer {result, courseList}: 1 gives onSuccess(List&lt;Course&gt;), other codes go to
     * onProgress.
     */
    public static void getCourseListByName(final Context context, String name, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("name", name == null ? "" : name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getCourseListByName", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseCourseListResult(context, json, callback);
            }
        });
    }

    // ---- study plans ----

    /**
     * The token's user's study plans. Request {token}. Answer {result, log_list: [plan]}, each plan
     * with the keys JsonParser.parseStudyPlan reads (studyPlan_id, studyPlan_Log_id, name, picture,
     * introduction, plan_startTime, plan_endTime (ms), finishDate (ms, empty until finished),
     * completed_progress, ranking, minPeriodNum, planTotalNum, ifFinishExam...) (see
     * JsonParser.parseStudyLogs): 1 gives onSuccess(List&lt;StudyPlan&gt;), other codes go to
     * onProgress (3: token expired).
     */
    public static void getStudyPlanLogByUser(final Context context, final ResultCallback callback) {
        post(context, "getStudyPlanLogByUser", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseStudyLogs(context, json, callback);
            }
        });
    }

    /**
     * One study plan of the token's user with its exam and courses. Request {token, planId} (the
     * plan's studyPlan_id). Answer {result, the plan's keys at the top level (as in
     * getStudyPlanLogByUser, with the user's ranking, finishDate and completed_progress),
     * exam_list: [exam as in getUserExamList], course_list: [course]} (see
     * JsonParser.parseExamAndCourses): 1 gives onSuccess(CourseData), other codes go to onProgress
     * (2: no such plan, 3: token expired).
     */
    public static void getStudyPlanLogById(final Context context, String planId, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("planId", planId == null ? "" : planId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getStudyPlanLogById", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseExamAndCourses(context, json, callback);
            }
        });
    }

    // ---- teacher courses ----

    /**
     * The token's user as a teacher, with the categories a course can be put in. Request {token}.
     * Answer {result, can_approved ("1" when the teacher may publish without review and approve
     * other teachers' courses, else "0"), categoryList: [{id, name, topId (the id of the
     * category's first-level ancestor)}]}: 1 gives onSuccess(Chapter) with id = can_approved and
     * lessons = the categories as ShareToken {id, secret = name, expire = topId}; 3 (token
     * expired) and 4 (the user is no teacher) go to onProgress.
     */
    public static void getTeacherInfo(Context context, final ResultCallback callback) {
        post(context, "getTeacherInfo", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (code != 1) {
                    if (callback != null) {
                        callback.onProgress(code);
                    }
                    return;
                }
                Chapter teacher = new Chapter();
                teacher.id = answer.optString("can_approved", "0");
                JSONArray categories = answer.optJSONArray("categoryList");
                if (categories != null) {
                    for (int i = 0; i < categories.length(); i++) {
                        JSONObject node = categories.getJSONObject(i);
                        ShareToken category = new ShareToken();
                        category.id = node.optString("id");
                        category.secret = node.optString("name");
                        category.expire = node.optString("topId");
                        teacher.lessons.add(category);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(teacher);
                }
            }
        });
    }

    /**
     * Reads the approval right from the teacher profile TeacherInfoActivity caches under
     * "teaher_info_" + token: onSuccess(Chapter) with id = the profile's can_approved ("1" may
     * publish without review); nothing is called for a profile without base info.
     */
    public static void parseTeacherApprovalInfo(TeacherDetail teacher, ResultCallback callback) {
        if (teacher == null || teacher.baseInfo == null || callback == null) {
            return;
        }
        Chapter approval = new Chapter();
        approval.id = teacher.baseInfo.canApproved;
        callback.onSuccess(approval);
    }

    /**
     * Every course of the token's user as a teacher, with its approval state. Request {token}.
     * Answer {result, courseList: [course, with enabled ("1" on the shelf), approved ("0"
     * published without review, "1" editing, "2" sent for review, "3" under review, "4" approved,
     * "5" rejected) and reason (why it was rejected)]} (see JsonParser.parseCourseListResult): 1
     * gives onSuccess(List&lt;Course&gt;); 3 (token expired) and 4 (the user is no teacher) go to
     * onProgress.
     */
    public static void getTeacherCourseList(final Context context, final ResultCallback callback) {
        post(context, "getTeacherCourseList", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseCourseListResult(context, json, callback);
            }
        });
    }

    /**
     * Makes a new, empty course of the token's user (approved "1", not enabled). Request {token}.
     * Answer {result, courseId}: 1 gives onSuccess(courseId); 2 (failed), 3 (token expired) and 4
     * (no teacher) go to onProgress.
     */
    public static void addTeacherCourse(Context context, final ResultCallback callback) {
        post(context, "addTeacherCourse", withToken(), callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(answer.optString("courseId"));
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Saves a course of the token's user. Request {token, courseId, courseName, score (the
     * course's price in points), summary, courseTag (category ids, each followed by ";"),
     * courseTagAncestors (their first-level ancestors, same form), typeName (the category names,
     * same form), startTime, endTime (ms as text)}; null texts are sent as "". Answer {result}: 1
     * gives onSuccess(null); 2 (bad token or course id), 3 (token expired), 4 (no teacher), 5 (no
     * such course) and 6 (not the teacher's course) go to onProgress.
     */
    public static void saveTeacherCourse(Context context, String courseId, String courseName, String score,
                                         String summary, String courseTag, String courseTagAncestors,
                                         String typeName, String startTime, String endTime,
                                         final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("courseId", courseId == null ? "" : courseId);
            params.put("courseName", courseName == null ? "" : courseName);
            params.put("score", score == null ? "" : score);
            params.put("summary", summary == null ? "" : summary);
            params.put("courseTag", courseTag == null ? "" : courseTag);
            params.put("courseTagAncestors", courseTagAncestors == null ? "" : courseTagAncestors);
            params.put("typeName", typeName == null ? "" : typeName);
            params.put("startTime", startTime == null ? "" : startTime);
            params.put("endTime", endTime == null ? "" : endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "saveTeacherCourse", params, callback, resultOnly(callback));
    }

    /**
     * Deletes courses of the token's user that are not on the shelf, with their materials.
     * Request {token, courseIds} (ids each followed by ";"). Answer {result}: 1 gives
     * onSuccess(null); 2 (bad token or ids), 3 (token expired), 4 (no teacher), 5 (no such
     * course) and 6 (not the teacher's course, or on the shelf) go to onProgress.
     */
    public static void deleteTeacherCourse(String courseIds, final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("courseIds", courseIds == null ? "" : courseIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(HJApplication.getAppContext(), "deleteTeacherCourse", params, callback, resultOnly(callback));
    }

    /**
     * Uploads a course's cover picture as a multipart form (fields token, courseId, file); the
     * listener hears the bytes sent. Answer {result, url (the picture's address, from now on the
     * course's course_pricture)}: 1 gives onSuccess(url); 2 (bad token or course id), 3 (token
     * expired), 4 (no teacher), 5 (no such course) and 6 (not the teacher's course) go to
     * onProgress.
     */
    public static void uploadCoursePicture(Context context, File file, String courseId,
                                           final ResultCallback callback, TransferListener listener) {
        postFile(context, "uploadCoursePicture", courseId, file, listener, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(answer.optString("url"));
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Uploads a material's file to a course as a multipart form (fields token, courseId, file);
     * the server makes a new material of it, last in the course's order, named after the file
     * until saveTeacherLesson names it. The listener hears the bytes sent. Answer {result,
     * material_id, material_name, material_type, material_size, vedio_totalTime (seconds),
     * file_id (the stored file's name)} (read by JsonParser.parseMaterial): 1 gives
     * onSuccess(Material); 2 to 6 as in uploadCoursePicture and 7 (no file) go to onProgress.
     */
    public static void uploadTeacherLessonFile(Context context, File file, String courseId,
                                               final ResultCallback callback, TransferListener listener) {
        postFile(context, "uploadTeacherLessonFile", courseId, file, listener, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JSONObject answer = new JSONObject(json);
                int code = resultCode(answer);
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(JsonParser.parseMaterial(answer));
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        });
    }

    /**
     * Saves a material of a course of the token's user. Request {token, courseId, materialId,
     * name, classNum (the class hours it counts for), totalTime (minutes), order (its place in
     * the course; lower first)}; an empty classNum or totalTime keeps the material's own. Answer
     * {result}: 1 gives onSuccess(null); 2 to 6 as in
     * saveTeacherCourse, 7 (no such material) and 8 (not the course's material) go to onProgress.
     */
    public static void saveTeacherLesson(Context context, String courseId, String materialId, String name,
                                         String classNum, String totalTime, String order,
                                         final ResultCallback callback) {
        JSONObject params = withToken();
        try {
            params.put("courseId", courseId == null ? "" : courseId);
            params.put("materialId", materialId == null ? "" : materialId);
            params.put("name", name == null ? "" : name);
            params.put("classNum", classNum == null ? "" : classNum);
            params.put("totalTime", totalTime == null ? "" : totalTime);
            params.put("order", order == null ? "" : order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "saveTeacherLesson", params, callback, resultOnly(callback));
    }

    // ---- course approval ----

    /**
     * A page of the courses that wait for an approver. Request {token, offset, count, approved
     * (2: sent for review, every teacher's; 3: under review by the token's user), enabled (0)}.
     * Answer {result, total_num, courseList: [course]} (see JsonParser.parseCoursePageWithTotal):
     * 1 gives onSuccess(CourseList); 2 (bad parameter), 3 (token expired) and 4 (the user may not
     * approve) go to onProgress.
     */
    public static void getApproveList(final Context context, String token, int offset, int count, int approved,
                                      int enabled, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("offset", offset);
            params.put("count", count);
            params.put("approved", approved);
            params.put("enabled", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getApproveList", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseCoursePageWithTotal(json, context, callback);
            }
        });
    }

    /**
     * A page of the token's user's approval records, newest first. Request {token, offset, count,
     * states (the approval results to list, each followed by ";" or separated by it: "4;5")}.
     * Answer {result, total_num, approveHistoryList: [{courseApproveHistory_id, course_id,
     * course_name, teacher_name, approve_teacher_name, approved ("4" or "5"), reason, create_time
     * (ms)}]} (see JsonParser.parseApproveHistory): 1 gives onSuccess(ItemPage), other codes go to
     * onProgress.
     */
    public static void getApproveHistoryList(final Context context, String token, int offset, int count,
                                             String states, final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("offset", offset);
            params.put("count", count);
            params.put("states", states == null ? "" : states);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "getApproveHistoryList", params, callback, new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                JsonParser.parseApproveHistory(json, context, callback);
            }
        });
    }

    /**
     * Deletes approval records of the token's user. Request {token, historyIds (each followed by
     * ";")}. Answer {result}: 1 gives onSuccess(null); 2 (failed) and 3 (token expired) go to
     * onProgress.
     */
    public static void deleteApproveHistory(Context context, String token, String historyIds,
                                            final ResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("historyIds", historyIds == null ? "" : historyIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "deleteApproveHistory", params, callback, resultOnly(callback));
    }

    /** An answer that carries only its result code: onSuccess(null) for 1, else onProgress. */
    private static ResponseHandler resultOnly(final ResultCallback callback) {
        return new ResponseHandler() {
            @Override
            public void handle(String json) throws JSONException {
                int code = resultCode(new JSONObject(json));
                if (callback != null) {
                    if (code == 1) {
                        callback.onSuccess(null);
                    } else {
                        callback.onProgress(code);
                    }
                }
            }
        };
    }

    /**
     * Posts a file as a multipart form to {@code <server>servlet/app/<name>} with the fields token
     * and courseId; the listener hears the bytes sent so far, on OkHttp's thread. The answer is
     * handled as post's is.
     */
    private static void postFile(Context context, String name, String courseId, final File file,
                                 final TransferListener listener, final ResultCallback callback,
                                 final ResponseHandler handler) {
        if (!canRequest(context, callback)) {
            return;
        }
        String url = AppUtils.getServerUrl(HJApplication.getAppContext()) + "servlet/app/" + name;
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                long start = System.currentTimeMillis();
                Source source = Okio.source(file);
                try {
                    Buffer buffer = new Buffer();
                    long read;
                    while ((read = source.read(buffer, 8192)) != -1) {
                        sink.write(buffer, read);
                        sent += read;
                        if (listener != null) {
                            long elapsed = Math.max(1, System.currentTimeMillis() - start);
                            listener.onProgress(sent, total, total == 0 ? 1f : (float) sent / total,
                                    sent * 1000 / elapsed);
                        }
                    }
                } finally {
                    source.close();
                }
            }
        };
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", AppUtils.getUserToken())
                .addFormDataPart("courseId", courseId == null ? "" : courseId)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        OkHttpUtils.post(url)
                .tag(url)
                .requestBody(body)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        if (TextUtils.isEmpty(json)) {
                            if (callback != null) {
                                callback.onStart();
                            }
                            return;
                        }
                        try {
                            handler.handle(json);
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }
                });
    }
}

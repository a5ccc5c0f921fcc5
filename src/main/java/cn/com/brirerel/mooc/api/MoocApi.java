/*
 * Sends JSON POST requests to the app server and turns the replies into ResultCallback calls.
 * Every method first asks canRequest whether to proceed. It then builds the endpoint from
 * AppUtils.getServerUrl plus a servlet path, serializes a JSONObject body (usually including the
 * user token), and posts it through OkHttpUtils tagged with its own url. The reply handlers map
 * outcomes alike: a failed request goes to onError, an empty body to onStart, result 1 to
 * onSuccess or to a CourseJsonParser method, any other code to onProgress, and unparseable JSON to
 * onError.
 */
package cn.com.brirerel.mooc.api;

import static cn.com.brirerel.mooc.util.MoocApi.canRequest;

import android.content.Context;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 慕课接口
 */
public class MoocApi {
    /**
     * Requests one page of system messages. firstPage and pageNum go into the body unchanged, so
     * how they select a page is decided by the server. A reply with result 1 is handed to
     * parseMessages, which delivers a TaskPage.
     */
    public static void fetchSystemMessages(Context context,
                                           final int firstPage, final int pageNum,
                                           final ResultCallback callback) {
        // When this is false, canRequest has already called onStart and nothing is sent.
        if (canRequest(context, callback)) {
            // The token is read from AppUtils here and added only when non-empty; setMessageState
            // instead takes its token as a parameter.
            String token = AppUtils.getUserToken();
            String baseUrl = AppUtils.getServerUrl(context);
            String url = baseUrl + "servlet/app/getSystemMessage";
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onError(new Exception("平台参数不正确."));
                }
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(token)) {
                    jsonObject.put("token", token);
                }
                jsonObject.put("firstPage", firstPage);
                jsonObject.put("pageNum", pageNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is the serialized JSONObject sent with Constants.JSON_MEDIA_TYPE, and the
            // content-type header is also set explicitly on the request.
            String zoneJson = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(Constants.JSON_MEDIA_TYPE, zoneJson);
            OkHttpUtils.getInstance();
            // The request is tagged with its own url, so all requests to the same endpoint share
            // one tag.
            OkHttpUtils.post(url)
                    .tag(url)
                    .requestBody(requestBody)
                    .headers("content-type", "application/json")
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // super.onError runs first, then the exception is forwarded to the
                            // caller's callback unchanged.
                            super.onError(call, response, e);
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleResponse(s, call, response);
                        }

                        public void handleResponse(String s, Call call, Response response) {
                            // An empty or null body is reported through onStart, not onError, and
                            // nothing is parsed.
                            if (TextUtils.isEmpty(s)) {
                                if (callback != null) {
                                    callback.onStart();
                                }
                                return;
                            }
                            // The raw reply is logged in full before it is parsed.
                            Logger.info("HttpUtil2", "首页接口料返回结果：" + s);
                            JSONObject jsonObject = null;
                            // result defaults to 0 here, so a reply without a result field goes to
                            // onProgress(0). The course list parser instead treats a missing
                            // result as 1.
                            int result = 0;
                            try {
                                jsonObject = new JSONObject(s);
                                if (jsonObject.has("result")) {
                                    result = jsonObject.getInt("result");
                                }
                                // Only result 1 reaches parseMessages, which reads total_num and
                                // message_list from this same object.
                                if (result == 1) {
                                    CourseJsonParser.parseMessages(jsonObject, callback);
                                } else {
                                    if (callback != null) {
                                        callback.onProgress(result);
                                    }
                                }
                            } catch (JSONException e1) {
                                if (callback != null) {
                                    callback.onError(e1);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Sends a new state for messageId. The token comes from the caller rather than from AppUtils
     * and is omitted when empty. The state is sent under the key status.
     */
    public static void setMessageState(Context context, String token,
                                       String messageId, String state,
                                       final ResultCallback callback) {
        if (canRequest(context, callback)) {
            String baseUrl = AppUtils.getServerUrl(context);
            String url = baseUrl + "servlet/app/setMessageState";
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onError(new Exception("平台参数不正确."));
                }
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(token)) {
                    jsonObject.put("token", token);
                }
                // Android's JSONObject.put with a null value removes the key, so a null messageId
                // or state is simply absent from the body.
                jsonObject.put("message_id", messageId);
                jsonObject.put("status", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String zoneJson = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(Constants.JSON_MEDIA_TYPE, zoneJson);
            OkHttpUtils.getInstance();
            OkHttpUtils.post(url)
                    .tag(url)
                    .requestBody(requestBody)
                    .headers("content-type", "application/json")
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleResponse(s, call, response);
                        }

                        public void handleResponse(String s, Call call, Response response) {
                            if (TextUtils.isEmpty(s)) {
                                if (callback != null) {
                                    callback.onStart();
                                }
                                return;
                            }
                            JSONObject jsonObject = null;
                            int result = 0;
                            try {
                                jsonObject = new JSONObject(s);
                                if (jsonObject.has("result")) {
                                    result = jsonObject.getInt("result");
                                }
                                // With result 1, the handler extracts nothing else from the reply,
                                // so the callback receives onSuccess(null).
                                if (result == 1) {
                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onProgress(result);
                                    }
                                }
                            } catch (JSONException e1) {
                                if (callback != null) {
                                    callback.onError(e1);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 保存课程课件顺序
     */
    public static void saveCourseOrder(Context context, List<Material> materials,
                                       Course course, final ResultCallback callback) {
        // Posts the current order of a course's materials. Each Material becomes {material_id,
        // ord}, where ord is its list position as a string, so [A, B, C] is sent as ord "0", "1"
        // and "2". Unlike the other requests, the token is put without an emptiness check. course
        // and materials must be non-null, or a NullPointerException escapes before anything is
        // sent.
        String token = AppUtils.getUserToken();
        JSONObject jsonObject = new JSONObject();
        if (!canRequest(context, callback)) {
            return;
        }
        String baseUrl = AppUtils.getServerUrl(context);
        String url = baseUrl + "servlet/app/saveTeacherLessonOrd";
        // lessonList is assigned before the loop, so if the loop throws, the entries added so far
        // are still put into the body.
        JSONArray lessonList = null;
        try {
            lessonList = new JSONArray();
            int index = 0;
            for (Material material : materials) {
                JSONObject metarialObj = new JSONObject();
                metarialObj.put("material_id", material.materialId);
                metarialObj.put("ord", "" + index);
                lessonList.put(metarialObj);
                index++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("token", token);
            jsonObject.put("course_id", course.courseId);
            jsonObject.put("materialist", lessonList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String periodJson = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(Constants.JSON_MEDIA_TYPE, periodJson);
        OkHttpUtils.getInstance();
        OkHttpUtils.post(url)
                .tag(url)
                .requestBody(requestBody)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response);
                    }

                    public void handleResponse(String s, Call call, Response response) {
                        try {
                            if (TextUtils.isEmpty(s)) {
                                if (callback != null) {
                                    callback.onStart();
                                }
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(s);
                            int result = 0;
                            // retCode is checked before result, so when a reply has both, retCode
                            // wins. With neither field, result stays 0 and onProgress(0) is
                            // called. Here any Exception, not only JSONException, is caught and
                            // sent to onError.
                            if (jsonObject.has("retCode")) {
                                result = jsonObject.getInt("retCode");
                            } else if (jsonObject.has("result")) {
                                result = jsonObject.getInt("result");
                            }
                            if (result == 1) {
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onProgress(result);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }
                });
    }

    /**
     * 获取用户课程
     */
    public static void fetchUserCourses(final Context context, int startSize, int pageSize,
                                        final ResultCallback callback) {
        // Fetches one page of the user's courses, sending startSize as firstSize along with
        // pageSize. The server URL and the parser both use the application context captured here;
        // the caller's context is used only for canRequest. Parsing runs inside the response
        // handler, including the database writes and the cache read in CourseJsonParser.
        final Context applicationContext = HJApplication.getAppContext();
        if (canRequest(context, callback)) {
            String token = AppUtils.getUserToken();
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(token)) {
                    jsonObject.put("token", token);
                }
                jsonObject.put("firstSize", startSize);
                jsonObject.put("pageSize", pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String jsonContent = jsonObject.toString();
            RequestBody requestBody = RequestBody.create(Constants.JSON_MEDIA_TYPE, jsonContent);
            String baseUrl = AppUtils.getServerUrl(applicationContext);
            String requestUrl = baseUrl + "servlet/app/GetUserCourseList2";
            OkHttpUtils.getInstance();
            OkHttpUtils.post(requestUrl)
                    .tag(requestUrl)
                    .requestBody(requestBody)
                    .headers("content-type", "application/json")
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleResponse(s, call, response);
                        }

                        public void handleResponse(String s, Call call, Response response) {
                            if (TextUtils.isEmpty(s)) {
                                if (callback != null) {
                                    callback.onStart();
                                }
                                return;
                            }
                            // The whole reply string, with its result and total_num envelope, goes
                            // to parseCourseList, which chooses between onSuccess, onProgress and
                            // onError itself.
                            CourseJsonParser.parseCourseList(s, applicationContext, callback);
                        }
                    });
        }
    }
}

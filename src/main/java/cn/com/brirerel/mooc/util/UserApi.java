/*
 * Wraps the user-account endpoints of the app server: reading and refreshing the profile, login,
 * password change and reset, verification codes, avatar upload, profile update and logout. Each
 * request method is gated by MoocApi.canRequest. It posts a JSON body (a multipart form for the
 * avatar) with OkHttpUtils to AppUtils.getServerUrl plus a servlet path, and an anonymous
 * StringCallback turns the reply into calls on the caller's ResultCallback. A reply's code is read
 * from retCode, else from result, and only 1 counts as success. Login and code confirmation also
 * write shared state: the system list, the chosen platform in CacheManager and the token through
 * AppUtils.saveToken.
 */
package cn.com.brirerel.mooc.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so results reach the caller only through the ResultCallback passed in.
 * The callback methods carry fixed meanings here. onSuccess means a reply with code 1, and
 * onProgress carries the server's code for any other code. onError means a transport failure or an
 * exception while handling the reply. onStart means a busy downloader, or, in most methods, an
 * empty reply body. Every callback call is skipped when the callback is null, so passing null
 * sends the request and drops the outcome.
 */
public class UserApi {

    private static final String TAG = UserApi.class.getSimpleName();

    /**
     * Returns false only when a context is given and DownLoadService reports STATUS_BUSY. In that
     * case it also calls callback.onStart, which is how a busy downloader is reported to callers.
     * A null context skips the status check and counts as idle, and so does any status other than
     * STATUS_BUSY.
     */
    public static boolean isDownloadIdle(Context context, ResultCallback callback) {
        boolean isIdle = true;

        if (context != null) {
            int downLoadStatus = DownLoadService.getDownloadStatus(context);

            if (downLoadStatus == DownLoadService.STATUS_BUSY) {
                isIdle = false;
                if (callback != null) {
                    callback.onStart();
                }
            }
        }


        return isIdle;
    }

    /**
     * 刷新用户信息
     */
    public static void refreshUserInfo(final ResultCallback callback) {
        // Uses the application context rather than one from the caller. A busy downloader stops
        // the refresh after isDownloadIdle has already called callback.onStart, and no request is
        // sent.
        final Context context = HJApplication.getAppContext();
        if (!isDownloadIdle(context, callback)) {
            return;
        }

        final String token = AppUtils.getUserToken();

        // Without a stored token the method returns without calling the callback at all, so a
        // caller waiting on it gets no answer in this case.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // Device is passed as "1". The inner callback adapts getUserInfo's results: the Account it
        // reports is cached and handed on, while error codes and exceptions are forwarded
        // unchanged.
        getUserInfo(context, token, "1", new ResultCallback() {
            // onStart is swallowed here. An empty reply, which getUserInfo reports through
            // onStart, therefore reaches the caller of refreshUserInfo as no call at all.
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(Object responseInfo) {
            }

            @Override
            public void onSuccess(Object resultObject) {
                // The cast relies on parseUserInfo being the only path by which getUserInfo calls
                // onSuccess, and it always passes an Account. Anything thrown in this block,
                // including from the caller's own onSuccess, is printed and not passed to onError.
                try {
                    Account account = (Account) resultObject;

                    // The account is stored under "account" before AppUtils.refreshCache and
                    // before the caller is told, so by the time the caller's onSuccess runs the
                    // cache already holds the new profile.
                    CacheManager.getInstance(context)
                            .put("account", account);

                    AppUtils.refreshCache();

                    if (callback != null) {
                        callback.onSuccess(account);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int errorCode) {
                // Carries the server's non-success code; onProgress is the channel used for error
                // codes throughout this class.
                if (callback != null) {
                    callback.onProgress(errorCode);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * 获取用户信息
     *
     */
    public static void getUserInfo(final Context context, String token, String device, final ResultCallback callback) {
        // Posts the token and device to servlet/app/getUserInfo. On code 1 it builds an Account
        // with parseUserInfo and passes it to callback.onSuccess. Nothing is cached here;
        // refreshUserInfo adds that step.
        JSONObject jobjResult = new JSONObject();

        final ResultCallback callbacktem = callback;
        // When canRequest refuses, nothing is sent and the method returns at once; whether the
        // callback hears of it is decided inside canRequest.
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }


        // The endpoint is the configured server URL with the servlet path appended directly, so
        // the server URL must end with its own separator for this to form a valid path.
        String url = AppUtils.getServerUrl(context) + "servlet/app/getUserInfo";

        // A JSONException from put is only printed; the request still goes out with whichever
        // fields were added before it.
        try {

            jobjResult.put("token", token);//用户TOKEN
            jobjResult.put("device", device);//终端类型

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = jobjResult.toString();

        // The whole body is logged, token included. The login and password methods below strip
        // passwords before logging, but this one strips nothing.
        Logger.error("交通云教育_接口调用__", JsonFormatter.format(content));

        // The body is sent as raw JSON with the media type from Constants, and the content-type
        // header below states application/json as well.
        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, content);
        OkHttpUtils.getInstance();
        // Each request is tagged with its own URL, so all calls to one endpoint share a tag.
        OkHttpUtils
                .post(url)
                .tag(url)
                .requestBody(body)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    // Failures reported by OkHttpUtils go to onError after the base class's own
                    // handling; handleResponse is not run for them.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        if (callbacktem != null) {
                            callbacktem.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response) {
                        // The body text is passed on with callbacktem, so inside handleResponse
                        // callback and callbacktem are the same object.
                        handleResponse(responseInfo, callbacktem);
                    }

                    /**
                     * 处理应答数据
                     */
                    private void handleResponse(String responseInfo, final ResultCallback callback) {
                        try {
                            // An empty or null body is not treated as an error here. It is
                            // reported through onStart, and neither onSuccess nor onError follows.
                            if (TextUtils.isEmpty(responseInfo)) {
                                //应答为空
                                if (callbacktem != null) {
                                    callbacktem.onStart();
                                }
                            } else {
                                JSONObject responseJson = new JSONObject(responseInfo);

                                // The code defaults to 0, and retCode wins over result. Example:
                                // {"retCode":1,"result":0} gives 1 and succeeds, while
                                // {"result":3} gives 3 and goes to onProgress(3). A reply with
                                // neither key keeps 0 and also goes to onProgress, as
                                // onProgress(0). A non-numeric value makes getInt throw, which
                                // lands in the catch below.
                                int errorCode = 0;

                                if (responseJson.has("retCode")) {
                                    errorCode = responseJson.getInt("retCode");
                                } else if (responseJson.has("result")) {
                                    errorCode = responseJson.getInt("result");
                                }

                                // On code 1, parseUserInfo reads the userInf object and reports
                                // the Account itself, including its own onError on a bad userInf.
                                if (errorCode == 1) {
                                    //获取用户信息接口数据
                                    parseUserInfo(responseJson, callback);
                                } else {
                                    if (callback != null) {
                                        callback.onProgress(errorCode);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Catches malformed JSON and anything thrown by parseUserInfo or the
                            // caller's callbacks, prints it and forwards it to onError. A caller
                            // whose onSuccess throws can therefore also receive onError for the
                            // same reply.
                            e.printStackTrace();

                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }
                });

    }

    /**
     * Copies the known user_* fields of responseJson.userInf into a fresh Account, reports it
     * through onSuccess, then caches the phone number. An absent key leaves the Account field at
     * Account's own default; a present key is always assigned.
     */
    private static void parseUserInfo(JSONObject responseJson, ResultCallback callback) {
        Account account = new Account();

        try {
            // A reply without a userInf object makes getJSONObject throw. The catch at the end
            // then reports onError and no Account is produced.
            JSONObject userInfoJson = responseJson.getJSONObject("userInf");

            String value;


            // The same pattern runs for each field down to user_username. An empty value, or the
            // text "null" in any letter case, is stored as "" so callers get an empty string
            // instead of the word null. Example: "user_qq":"NULL" gives qq = "", while
            // "user_qq":"12345" is stored as is.
            if (userInfoJson.has("user_email")) {
                value = userInfoJson.getString("user_email");
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    value = "";
                }
                account.email = value;
            }

            if (userInfoJson.has("user_score")) {
                value = userInfoJson.getString("user_score");
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    value = "";
                }
                account.score = value;
            }


            if (userInfoJson.has("user_qq")) {
                value = userInfoJson.getString("user_qq");
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    value = "";
                }
                account.qq = value;
            }

            if (userInfoJson.has("user_picture")) {
                value = userInfoJson.getString("user_picture");
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    value = "";
                }
                account.picture = value;
            }

            if (userInfoJson.has("user_phone")) {
                value = userInfoJson.getString("user_phone");
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    value = "";
                }
                account.phone = value;
            }

            if (userInfoJson.has("user_sex")) {
                value = userInfoJson.getString("user_sex");
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    value = "";
                }
                account.sex = value;
            }

            if (userInfoJson.has("user_birthday")) {
                value = userInfoJson.getString("user_birthday");
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    // A missing or null birthday is left empty, like the fields above.
                    value = "";
                }
                account.birthday = value;
            }

            if (userInfoJson.has("user_name")) {
                value = userInfoJson.getString("user_name");
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    value = "";
                }
                account.name = value;
            }

            if (userInfoJson.has("user_username")) {
                value = userInfoJson.getString("user_username");
                if (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) {
                    value = "";
                }
                account.username = value;
            }

            // Registration time is handled differently. Only an empty value is skipped, leaving
            // the Account default, and the text "null" is kept as it is.
            if (userInfoJson.has("user_regtime")) {
                value = userInfoJson.getString("user_regtime");
                if (!TextUtils.isEmpty(value)) {
                    account.regtime = value;
                }
            }

            // With a null callback the Account is built and discarded, and the phone number below
            // is not cached either, since that step sits inside this check.
            if (callback != null) {
                callback.onSuccess(account);

                if (account != null) {
                    try {
                        // After the caller has the Account, a non-empty phone is saved under
                        // "telephone" in CacheManager using the application context. This is
                        // skipped when the stored token equals "123" in any letter case; an empty
                        // token does not block it.
                        if (!TextUtils.isEmpty(account.phone)) {
                            String token = AppUtils.getUserToken();
                            if (TextUtils.isEmpty(token)
                                    || !token.equalsIgnoreCase("123")) {
                                CacheManager.getInstance(HJApplication
                                        .getAppContext())
                                        .put("telephone", account.phone);
                            }
                        }
                    } catch (Exception e) {
                        // Failures while caching the phone are only printed. The caller has
                        // already had onSuccess and hears nothing more.
                        e.printStackTrace();

                    }
                }
            }
        } catch (JSONException e) {
            // Also reached for type mismatches, such as userInf present but not an object. The
            // caller gets onError and no onSuccess.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * 登陆
     */
    public static void loginInUser(final Context context, String authentication, String password,
                                   String authType, String type, final String result, String device, final ResultCallback callback) {

        // Logs in with a phone number and password of the given authType. On code 1 it stores the
        // system list, the matching platform choice and the reply's token, then reports success;
        // the reply JSON itself is not handed to the caller.
        JSONObject jobjResult = new JSONObject();

        final ResultCallback callbacktem = callback;
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }


        String url = AppUtils.getServerUrl(context) + "servlet/app/loginInUser";


        try {

            // The authentication argument goes out under the key phoneno, and the type field
            // carries authType.
            jobjResult.put("phoneno", authentication);//手机号码
            jobjResult.put("password", password);//密码
            jobjResult.put("type", authType);//认证类型
            jobjResult.put("device", device);//终端类型

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // content is taken before the password is removed, so the request carries the password and
        // only the log line omits it. Moving the remove above this line would send a login without
        // a password. Example: the body has phoneno, password, type and device, while the log
        // shows phoneno, type and device.
        String content = jobjResult.toString();

        // 日志中不输出密码
        jobjResult.remove("password");
        Logger.error("交通云教育_接口调用__", JsonFormatter.format(jobjResult.toString()));

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, content);
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post(url)
                .tag(url)
                .requestBody(body)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        if (callbacktem != null) {
                            callbacktem.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response) {
                        handleResponse(responseInfo, callbacktem);
                    }

                    /**
                     * 处理应答数据
                     */
                    private void handleResponse(String responseInfo, final ResultCallback callback) {
                        try {
                            if (TextUtils.isEmpty(responseInfo)) {
                                //应答为空
                                if (callbacktem != null) {
                                    callbacktem.onStart();
                                }
                            } else {

                                JSONObject responseJson = new JSONObject(responseInfo);

                                int errorCode = 0;

                                if (responseJson.has("retCode")) {
                                    errorCode = responseJson.getInt("retCode");
                                } else if (responseJson.has("result")) {
                                    errorCode = responseJson.getInt("result");
                                }

                                // Success runs several writes in order: system list, platform
                                // choice, token, then onSuccess. If any of them throws, the catch
                                // reports onError, and the writes already done stay in place.
                                if (errorCode == 1) {


                                    // Saves whatever system list the reply carries, with the
                                    // caller's context, before the platform and token steps.
                                    SysListParser.saveSystemList(context, responseJson);

                                    // When the reply names a target system, its record is looked
                                    // up in the local course database. An id with no record leaves
                                    // the current choice untouched.
                                    if (responseJson.has("targetSysId")) {
                                        String targetSysId = responseJson.getString("targetSysId");

                                        UserProfile userInfo = CourseDbUtils.getCloudPlatform(HJApplication
                                                .getAppContext(), targetSysId);

                                        // A found record is stored under "Course_Choose" and any
                                        // pending "Course_Choose_Temp" entry is removed, and
                                        // AppUtils.refreshCache runs only after both cache writes.
                                        if (userInfo != null) {
                                            CacheManager.getInstance(context)
                                                    .put("Course_Choose", userInfo);

                                            CacheManager.getInstance(context)
                                                    .remove("Course_Choose_Temp");

                                            AppUtils.refreshCache();

                                            AppUtils.getServerUrl(context);
                                        }
                                    }


                                    // The token is saved only when the reply contains one. Without
                                    // it the login still reports success, and no token is written
                                    // here.
                                    if (responseJson.has("token")) {
                                        String token = responseJson.getString("token");

                                        AppUtils.saveToken(context, token);

                                    }


                                    // onSuccess gets back the result string the caller passed in,
                                    // unchanged; the token is saved, not passed on.
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }


                                } else {
                                    if (callback != null) {
                                        callback.onProgress(errorCode);
                                    }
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

    public static void changePassword(final Context context, String token, String oldPassword, String newPassword,
                                      String device, final ResultCallback callback) {

        // Sends the token, the old password and the new password to servlet/app/changePassword. On
        // code 1 the caller receives the reply's token through onSuccess; this method does not
        // save it.
        JSONObject jobjResult = new JSONObject();

        final ResultCallback callbacktem = callback;
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }


        String url = AppUtils.getServerUrl(context) + "servlet/app/changePassword";

        try {

            jobjResult.put("token", token);//用户TOKEN
            jobjResult.put("oldpassword", oldPassword);//原密码
            jobjResult.put("password", newPassword);//新密码
            jobjResult.put("device", device);//终端类型

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // content is built first. Both password fields are then removed from the JSON object only
        // for the log line, so the request still carries them while the log shows just token and
        // device.
        String content = jobjResult.toString();

        // 日志中不输出密码
        jobjResult.remove("oldpassword");
        jobjResult.remove("password");
        Logger.error("交通云教育_接口调用__", JsonFormatter.format(jobjResult.toString()));

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, content);
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post(url)
                .tag(url)
                .requestBody(body)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        if (callbacktem != null) {
                            callbacktem.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response) {
                        handleResponse(responseInfo, callbacktem);
                    }

                    /**
                     * 处理应答数据
                     */
                    private void handleResponse(String responseInfo, final ResultCallback callback) {
                        try {
                            if (TextUtils.isEmpty(responseInfo)) {
                                //应答为空
                                if (callbacktem != null) {
                                    callbacktem.onStart();
                                }
                            } else {

                                JSONObject responseJson = new JSONObject(responseInfo);

                                int errorCode = 0;

                                if (responseJson.has("retCode")) {
                                    errorCode = responseJson.getInt("retCode");
                                } else if (responseJson.has("result")) {
                                    errorCode = responseJson.getInt("result");
                                }

                                if (errorCode == 1) {

                                    // Starts as "" so onSuccess gets an empty string, never null,
                                    // when the reply has no token.
                                    String newToken = "";
                                    if (responseJson.has("token")) {
                                        newToken = responseJson.getString("token");
                                    }


                                    // The reply's system list is saved after the token is read. If
                                    // saving throws, onSuccess is skipped and the caller gets
                                    // onError instead.
                                    SysListParser.saveSystemList(context, responseJson);


                                    if (callback != null) {
                                        callback.onSuccess(newToken);
                                    }

                                } else {
                                    if (callback != null) {
                                        callback.onProgress(errorCode);
                                    }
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

    public static void confirmCode(final Context context, String phoneNum, String pwd,
                                   String code, String type, final String result,
                                   String device, final ResultCallback callback) {

        // Confirms a verification code for a phone number, optionally with a password. On code 1
        // it applies the same system list and platform steps as loginInUser, saves the reply's
        // token and calls onSuccess with null.
        JSONObject jobjResult = new JSONObject();

        final ResultCallback callbacktem = callback;
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }


        String url = AppUtils.getServerUrl(context) + "servlet/app/confirmCode";

        try {

            jobjResult.put("phoneno", phoneNum);//手机号码
            // The password is added only when non-empty, so a call without one sends no password
            // key at all, and the removal before logging then does nothing.
            if (!TextUtils.isEmpty(pwd)) {
                jobjResult.put("password", pwd);//密码
            }

            jobjResult.put("type", type);//类型
            jobjResult.put("code", code);//验证码
            jobjResult.put("device", device);//终端类型

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // As in loginInUser, content is captured before the password is removed for logging, so
        // only the log leaves it out.
        String content = jobjResult.toString();

        // 日志中不输出密码
        jobjResult.remove("password");
        Logger.error("交通云教育_接口调用__", JsonFormatter.format(jobjResult.toString()));

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, content);
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post(url)
                .tag(url)
                .requestBody(body)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        if (callbacktem != null) {
                            callbacktem.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response) {
                        handleResponse(responseInfo, callbacktem);
                    }

                    /**
                     * 处理应答数据
                     */
                    private void handleResponse(String responseInfo, final ResultCallback callback) {
                        try {
                            if (TextUtils.isEmpty(responseInfo)) {
                                //应答为空
                                if (callbacktem != null) {
                                    callbacktem.onStart();
                                }
                            } else {

                                JSONObject responseJson = new JSONObject(responseInfo);

                                int errorCode = 0;

                                if (responseJson.has("retCode")) {
                                    errorCode = responseJson.getInt("retCode");
                                } else if (responseJson.has("result")) {
                                    errorCode = responseJson.getInt("result");
                                }

                                if (errorCode == 1) {
                                    // Same sequence as the login success path: system list first,
                                    // then the platform named by targetSysId if a local record
                                    // exists.
                                    SysListParser.saveSystemList(context, responseJson);

                                    if (responseJson.has("targetSysId")) {
                                        String targetSysId = responseJson.getString("targetSysId");

                                        UserProfile userInfo = CourseDbUtils.getCloudPlatform(HJApplication
                                                .getAppContext(), targetSysId);

                                        if (userInfo != null) {
                                            CacheManager.getInstance(context)
                                                    .put("Course_Choose", userInfo);

                                            CacheManager.getInstance(context)
                                                    .remove("Course_Choose_Temp");

                                            AppUtils.refreshCache();

                                            AppUtils.getServerUrl(context);
                                        }
                                    }

                                    // Unlike loginInUser, the token is read with getString, so it
                                    // must be present. A success reply without a token throws here
                                    // and the caller receives onError, even though the system list
                                    // and platform choice above are already stored.
                                    String token = responseJson.getString("token");

                                    AppUtils.saveToken(context, token);


                                    if (callback != null) {
                                        // onSuccess carries null here; the token has been saved
                                        // rather than passed back.
                                        callback.onSuccess(null);
                                    }


                                } else {
                                    if (callback != null) {
                                        callback.onProgress(errorCode);
                                    }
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

    public static void setPassword(final Context context, String token, String password,
                                   final String result, final String type, String device,
                                   final ResultCallback callback) {
        // Sets a password for the account behind token, sending type and device with it. Success
        // is reported as onSuccess(null), and nothing is stored locally.
        JSONObject jobjResult = new JSONObject();

        final ResultCallback callbacktem = callback;
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }


        String url = AppUtils.getServerUrl(context) + "servlet/app/setPassword";

        try {

            jobjResult.put("token", token);//用户TOKEN
            jobjResult.put("password", password);//密码
            jobjResult.put("device", device);//终端类型
            jobjResult.put("type", type);//类型

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built before the password key is removed, so the log omits the password while the
        // request keeps it.
        String content = jobjResult.toString();

        // 日志中不输出密码
        jobjResult.remove("password");
        Logger.error("交通云教育_接口调用__", JsonFormatter.format(jobjResult.toString()));

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, content);
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post(url)
                .tag(url)
                .requestBody(body)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        if (callbacktem != null) {
                            callbacktem.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response) {
                        handleResponse(responseInfo, callbacktem);
                    }

                    /**
                     * 处理应答数据
                     */
                    private void handleResponse(String responseInfo, final ResultCallback callback) {
                        try {
                            if (TextUtils.isEmpty(responseInfo)) {
                                //应答为空
                                if (callbacktem != null) {
                                    callbacktem.onStart();
                                }
                            } else {

                                JSONObject responseJson = new JSONObject(responseInfo);

                                int errorCode = 0;

                                if (responseJson.has("retCode")) {
                                    errorCode = responseJson.getInt("retCode");
                                } else if (responseJson.has("result")) {
                                    errorCode = responseJson.getInt("result");
                                }

                                // Code 1 ends with onSuccess(null); the reply's other fields are
                                // not read.
                                if (errorCode == 1) {

                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }

                                } else {
                                    if (callback != null) {
                                        callback.onProgress(errorCode);
                                    }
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
     * 发送验证码
     *
     * @param phoneNum 用户的手机号
     */
    public static void sendCode(final Context context, String phoneNum, final String result,
                                String authType, String code, final ResultCallback callback) {
        // Asks the server to send a verification code to phoneNum for the given authType. Only
        // phoneno and type are posted. On code 1, onSuccess receives the type echoed in the reply.
        JSONObject jobjResult = new JSONObject();

        final ResultCallback callbacktem = callback;
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }


        String url = AppUtils.getServerUrl(context) + "servlet/app/sendCode";

        try {

            jobjResult.put("phoneno", phoneNum);//用户手机号
            jobjResult.put("type", authType);//认证类型

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = jobjResult.toString();

        // Logged in full, since the body holds no password.
        Logger.error("交通云教育_接口调用__", JsonFormatter.format(content));

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, content);
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post(url)
                .tag(url)
                .requestBody(body)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        if (callbacktem != null) {
                            callbacktem.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response) {
                        handleResponse(responseInfo, callbacktem);
                    }

                    /**
                     * 处理应答数据
                     */
                    private void handleResponse(String responseInfo, final ResultCallback callback) {
                        try {
                            if (TextUtils.isEmpty(responseInfo)) {
                                //应答为空
                                if (callbacktem != null) {
                                    callbacktem.onStart();
                                }
                            } else {

                                JSONObject responseJson = new JSONObject(responseInfo);

                                int errorCode = 0;

                                if (responseJson.has("retCode")) {
                                    errorCode = responseJson.getInt("retCode");
                                } else if (responseJson.has("result")) {
                                    errorCode = responseJson.getInt("result");
                                }

                                // Any message in the reply is logged before the code is checked,
                                // whether or not the request succeeded.
                                if (responseJson.has("message")) {
                                    String message = responseJson.getString("message");
                                    Logger.error("交通云教育_新用户系统__", "newSendCode :: " + message);
                                }

                                // optString returns null when the reply has no type key, so
                                // onSuccess may receive null.
                                if (errorCode == 1) {

                                    // The answer carries the type the code was sent for.
                                    if (callback != null) {
                                        callback.onSuccess(responseJson.optString("type", null));
                                    }

                                } else {
                                    if (callback != null) {
                                        callback.onProgress(errorCode);
                                    }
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

    public static void uploadUserPicture(final Context context, String token,
                                         String device, File file, final ResultCallback callback) {
        // Uploads an image file as a multipart form to servlet/app/uploadUserPicture, together
        // with token and device. Success is reported as onSuccess(null). Its reply handling
        // differs from the other methods; see handleResponse below.
        final ResultCallback callbacktem = callback;
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }


        String url = AppUtils.getServerUrl(context) + "servlet/app/uploadUserPicture";

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);

        try {

            params.put("token", token);//用户TOKEN
            params.put("device", device);//终端类型

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map's toString output is passed through JsonFormatter for the log, and it includes
        // the token.
        Logger.error("交通云教育_接口调用__", JsonFormatter.format(params.toString()));


        // file must not be null: getAbsolutePath would throw here, before any request or callback,
        // straight to the caller.
        String fileNameTem = file.getAbsolutePath();

        //获取文件名
        String fileName = FileUtils.getFileName(fileNameTem);


        OkHttpUtils.getInstance();
        // The text fields come from the map, and the file is added with its own file name as the
        // key, so the part key changes with each file.
        OkHttpUtils
                .post(url)
                .tag(url)
                .params(params)
                .params(fileName, file)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        if (callbacktem != null) {
                            callbacktem.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response) {
                        handleResponse(responseInfo, callbacktem);
                    }

                    /**
                     * 处理应答数据
                     */
                    private void handleResponse(String responseInfo, final ResultCallback callback) {
                        // There is no empty-body check here. An empty reply makes the JSONObject
                        // constructor throw JSONException, which goes to onError rather than
                        // onStart. Only JSONException is caught, so anything else thrown from a
                        // callback propagates out of this handler.
                        try {
                            JSONObject responseJson = new JSONObject(responseInfo);

                            int errorCode = 0;

                            if (responseJson.has("retCode")) {
                                errorCode = responseJson.getInt("retCode");
                            } else if (responseJson.has("result")) {
                                errorCode = responseJson.getInt("result");
                            }

                            if (errorCode == 1) {

                                if (callback != null) {
                                    callback.onSuccess(null);
                                }

                            } else {
                                if (callback != null) {
                                    callback.onProgress(errorCode);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }
                });


    }


    /**
     * Sends an Account's name, sex, email, birthday and qq with device "1". Other Account fields,
     * such as phone, picture or username, are not sent. account must not be null, since its fields
     * are read directly.
     */
    public static void updateUserInfo(final Context context, String token, Account account, final ResultCallback callback) {
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }
        // The long overload takes device before token, the reverse of getUserInfo's order, so keep
        // the arguments in this order.
        updateUserInfo(context, "1", token, account.name, account.sex, account.email, account.birthday, account.qq, callback);
    }

    /**
     * Updates profile fields under a nested userInf object that uses the same keys parseUserInfo
     * reads. Success is reported as onSuccess(null), and the cached "account" entry is not updated
     * here.
     */
    public static void updateUserInfo(final Context context, String device, String token, String name, String sex, String email, String birthday, String qq, final ResultCallback callback) {
        JSONObject jobjResult = new JSONObject();

        final ResultCallback callbacktem = callback;
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }


        String url = AppUtils.getServerUrl(context) + "servlet/app/updateUserInfo";


        try {

            jobjResult.put("token", token);//用户token
            jobjResult.put("device", device);//终端类型


            // Empty or null values are left out of userInf, so no field is ever sent as an empty
            // string. Example: name "A", sex "" and the rest null give userInf {"user_name":"A"}.
            JSONObject userInfoJson = new JSONObject();

            if (!TextUtils.isEmpty(name)) {
                userInfoJson.put("user_name", name);//姓名
            }

            if (!TextUtils.isEmpty(sex)) {
                userInfoJson.put("user_sex", sex);//性别
            }

            if (!TextUtils.isEmpty(email)) {
                userInfoJson.put("user_email", email);//邮箱
            }

            if (!TextUtils.isEmpty(birthday)) {
                userInfoJson.put("user_birthday", birthday);//出生日期
            }

            if (!TextUtils.isEmpty(qq)) {
                userInfoJson.put("user_qq", qq);// qq
            }

            // userInf is added even when it ended up empty, as {}.
            jobjResult.put("userInf", userInfoJson);//用户信息JSON

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = jobjResult.toString();

        // The whole body is logged, token included.
        Logger.error("交通云教育_接口调用__", JsonFormatter.format(content));

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, content);
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post(url)
                .tag(url)
                .requestBody(body)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        if (callbacktem != null) {
                            callbacktem.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response) {
                        handleResponse(responseInfo, callbacktem);
                    }

                    /**
                     * 处理应答数据
                     */
                    private void handleResponse(String responseInfo, final ResultCallback callback) {
                        try {
                            // An empty reply is reported through onStart, as in the other JSON
                            // methods.
                            if (TextUtils.isEmpty(responseInfo)) {
                                //应答为空
                                if (callbacktem != null) {
                                    callbacktem.onStart();
                                }
                            } else {

                                JSONObject responseJson = new JSONObject(responseInfo);

                                int errorCode = 0;

                                if (responseJson.has("retCode")) {
                                    errorCode = responseJson.getInt("retCode");
                                } else if (responseJson.has("result")) {
                                    errorCode = responseJson.getInt("result");
                                }

                                if (errorCode == 1) {

                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }

                                } else {
                                    if (callback != null) {
                                        callback.onProgress(errorCode);
                                    }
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
     * 退出登陆
     */
    public static void logout(final Context context, String token, final ResultCallback callback) {

        // Tells servlet/app/loginOutUser to end the session for token. Success is reported as
        // onSuccess(null).
        JSONObject jobjResult = new JSONObject();

        final ResultCallback callbacktem = callback;
        if (!MoocApi.canRequest(context, callback)) {
            return;
        }


        String url = AppUtils.getServerUrl(context) + "servlet/app/loginOutUser";

        try {

            // Only the token is posted; unlike the other methods, no device field is sent.
            jobjResult.put("token", token);//用户token


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = jobjResult.toString();

        Logger.error("交通云教育_接口调用__", JsonFormatter.format(content));

        RequestBody body = RequestBody.create(Constants.JSON_MEDIA_TYPE, content);
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post(url)
                .tag(url)
                .requestBody(body)
                .headers("content-type", "application/json")
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        if (callbacktem != null) {
                            callbacktem.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(String responseInfo, Call call, Response response) {
                        handleResponse(responseInfo, callbacktem);
                    }

                    /**
                     * 处理应答数据
                     */
                    private void handleResponse(String responseInfo, final ResultCallback callback) {
                        try {
                            if (TextUtils.isEmpty(responseInfo)) {
                                //应答为空
                                if (callbacktem != null) {
                                    callbacktem.onStart();
                                }
                            } else {

                                JSONObject responseJson = new JSONObject(responseInfo);

                                int errorCode = 0;

                                if (responseJson.has("retCode")) {
                                    errorCode = responseJson.getInt("retCode");
                                } else if (responseJson.has("result")) {
                                    errorCode = responseJson.getInt("result");
                                }

                                // Nothing local is cleared here. The saved token and the cached
                                // account are left as they were whatever the reply, so any local
                                // sign-out is up to the caller.
                                if (errorCode == 1) {

                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }

                                } else {
                                    if (callback != null) {
                                        callback.onProgress(errorCode);
                                    }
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
}

package cn.com.brirerel.mooc.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.StringCallback;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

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
}

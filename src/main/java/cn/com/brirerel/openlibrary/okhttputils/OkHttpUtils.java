/*
 * Holds one lazily created OkHttpClient with a 30 s connect timeout and a 60 s read timeout, plus
 * a Handler on the main looper that request and callback code post results to. get and post only
 * build request objects; sending happens when a request's execute uses getInstance. cancelTag
 * cancels each queued or running call whose request tag equals the given tag.
 */
package cn.com.brirerel.openlibrary.okhttputils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import cn.com.brirerel.openlibrary.okhttputils.request.GetRequest;
import cn.com.brirerel.openlibrary.okhttputils.request.PostRequest;
import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * The app's HTTP entry: one OkHttp client, request builders for GET and POST, cancelling by tag,
 * and a handler on the main thread on which every callback is delivered.
 */
public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient okHttpClient;
    private final Handler delivery = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static void init(Context context) {
        // The context is not used; this call only creates the shared client early.
        getInstance();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public void cancelTag(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            // tag must not be null, since equals is called on it. Both the waiting queue and the
            // running set are scanned, so a call is caught at either stage.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}

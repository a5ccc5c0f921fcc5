/*
 * Collects a request's url, tag, headers and parameters through chained setters that return the
 * subclass type R. The subclass turns them into an OkHttp Request.Builder, and execute enqueues
 * the call on the shared client. Parsing runs on OkHttp's thread through callback.parseResponse.
 * onSuccess and onError are both posted to the main-thread handler, so UI work is allowed in them.
 */
package cn.com.brirerel.openlibrary.okhttputils.request;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.AbsCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What GET and POST requests share: url, tag, headers and form parameters; execute sends the
 * request on OkHttp's threads and hands the parsed result to the callback on the main thread.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {

    protected final String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Insertion order is kept, so parameters go out in the order they were added. A repeated key
     * keeps its first position but takes the last value.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> values) {
        params.putAll(values);
        return (R) this;
    }

    protected abstract Request.Builder newBuilder();

    public <T> void execute(final AbsCallback<T> callback) {
        Request.Builder builder = newBuilder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header replaces any value already set under the same name, including one set by the
            // subclass's builder.
            builder.header(header.getKey(), header.getValue());
        }
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                utils.getDelivery().post(new Runnable() {
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    // A non-2xx status is turned into an error here, so parseResponse only sees
                    // successful responses.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Parsing finishes before anything is posted, so slow work such as a file
                    // download stays off the main thread.
                    final T result = callback.parseResponse(response);
                    utils.getDelivery().post(new Runnable() {
                        public void run() {
                            callback.onSuccess(result, call, response);
                        }
                    });
                } catch (final Exception e) {
                    utils.getDelivery().post(new Runnable() {
                        public void run() {
                            callback.onError(call, response, e);
                        }
                    });
                } finally {
                    // The response is closed right after parsing, so onSuccess and onError receive
                    // a response whose body must not be read again.
                    response.close();
                }
            }
        });
    }
}

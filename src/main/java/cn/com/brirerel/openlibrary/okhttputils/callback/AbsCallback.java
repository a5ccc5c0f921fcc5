package cn.com.brirerel.openlibrary.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A request's callback: parseResponse runs on OkHttp's thread, the other methods on the main
 * thread.
 */
public abstract class AbsCallback<T> {

    public abstract T parseResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}

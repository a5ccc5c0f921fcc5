package cn.com.brirerel.openlibrary.okhttputils.callback;

import okhttp3.Response;

/** Hands the response body over as a string. */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String parseResponse(Response response) throws Exception {
        return response.body().string();
    }
}

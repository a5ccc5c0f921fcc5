/*
 * Chooses the POST body when the request is built. A body given through requestBody is sent
 * unchanged, and the parameters and files are then left out. Otherwise, any files produce a
 * multipart form holding every parameter followed by every file. Otherwise, the parameters become
 * a url-encoded form, which may be empty.
 */
package cn.com.brirerel.openlibrary.okhttputils.request;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST request: the given body as it is, else a multipart form when files were added, else a
 * url-encoded form of the parameters.
 */
public class PostRequest extends BaseRequest<PostRequest> {

    private RequestBody requestBody;
    private final Map<String, File> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest requestBody(RequestBody body) {
        this.requestBody = body;
        return this;
    }

    /**
     * A repeated key replaces the earlier file.
     */
    public PostRequest params(String key, File file) {
        files.put(key, file);
        return this;
    }

    @Override
    protected Request.Builder newBuilder() {
        RequestBody body = requestBody;
        if (body == null && !files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                // Each file part carries the file's name and is sent as application/octet-stream,
                // whatever its actual type.
                multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
            }
            body = multipart.build();
        } else if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return new Request.Builder().url(url).post(body);
    }
}

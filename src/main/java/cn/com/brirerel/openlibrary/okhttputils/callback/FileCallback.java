/*
 * Streams a response body into destFileName inside destFileDir, creating the folder first. It
 * copies in 8 KB chunks on OkHttp's thread and, after each chunk, posts a progress report to the
 * main-thread handler of OkHttpUtils. The returned file then reaches onSuccess through the
 * request's callback flow.
 */
package cn.com.brirerel.openlibrary.okhttputils.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import okhttp3.Response;

/**
 * Saves the response body as fileName in destFileDir, reporting progress on the main thread, and
 * hands the saved file over.
 */
public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseResponse(Response response) throws Exception {
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        // contentLength is -1 when the length is unknown; progress then reports 0 instead of
        // dividing by it.
        final long total = response.body().contentLength();
        long current = 0;
        long start = System.currentTimeMillis();
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                final long currentSize = current;
                long elapsed = Math.max(1, System.currentTimeMillis() - start);
                // Speed is bytes per second since start. elapsed is at least 1 ms, so the first
                // chunk cannot divide by zero. For example, 16384 bytes after 200 ms gives 81920.
                final long speed = currentSize * 1000 / elapsed;
                OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                    public void run() {
                        downloadProgress(currentSize, total, total > 0 ? currentSize * 1f / total : 0, speed);
                    }
                });
            }
        }
        return file;
    }
}

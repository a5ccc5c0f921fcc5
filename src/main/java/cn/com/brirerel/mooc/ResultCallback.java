/*
 * Request callback with hooks for start, progress, error, raw response and success.
 */
package cn.com.brirerel.mooc;

/**
 * 请求回调接口
 */

public interface ResultCallback {
	void onStart();

	void onProgress(int progress);

	void onError(Exception ex);

	void onResponse(Object obj);

	void onSuccess(Object result);
}

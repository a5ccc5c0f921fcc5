package cn.com.brirerel.mooc.download.library;

import cn.com.brirerel.mooc.download.library.db.DownloadInfo;

/**
 * What a download task reports, on the main thread, with the task's current record.
 */
public interface DownloadListener {

    void onStart(DownloadInfo info);

    void onProgress(DownloadInfo info, boolean resumable);

    void onStop(DownloadInfo info, boolean resumable);

    void onCancel(DownloadInfo info, boolean resumable);

    void onPause(DownloadInfo info);

    void onDelete(DownloadInfo info);

    void onError(DownloadInfo info);

    void onSuccess(DownloadInfo info);
}

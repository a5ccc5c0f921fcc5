package cn.com.brirerel.mooc.download.library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import cn.com.brirerel.mooc.download.library.database.DownloadInfoDao;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the download engine. While the service runs, getDownloadManager returns its manager
 * (null otherwise) and tasks may start. Every task callback is posted on the EventBus as a
 * TaskEvent whose message names the callback ("onStart", "onProgress", "onStop", "onPause",
 * "onDelete", "onError", "onSuccess"). When a task succeeds the next waiting one starts.
 */
public class DownLoadService extends Service {

    private static final String TAG = DownLoadService.class.getSimpleName();

    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_BUSY = 1;

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /** STATE_ACTIVE while the service runs; a task starts only then. */
    public static volatile int currentState = STATE_INACTIVE;

    private static DownloadManager downloadManager;

    /** The running service's download manager, or null while the service is not running. */
    public static DownloadManager getDownloadManager(Context context) {
        return downloadManager;
    }

    /** STATUS_BUSY while a download runs, else STATUS_IDLE. */
    public static int getDownloadStatus(Context context) {
        DownloadManager manager = downloadManager;
        if (manager != null && manager.findFirstPendingTask() != null) {
            return STATUS_BUSY;
        }
        return STATUS_IDLE;
    }

    /** NETWORK_NONE without a connected network, else NETWORK_WIFI or NETWORK_MOBILE. */
    public static int getNetworkState(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_NONE;
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager starts its first stored task while it is built, so the state comes first.
        currentState = STATE_ACTIVE;
        DownloadManager manager = new DownloadManager(getApplicationContext());
        // Tasks keep their progress, so a stopped or failed download resumes where it was.
        manager.setPaused(true);
        manager.setListener(new TaskEventPoster(getApplicationContext()));
        downloadManager = manager;
        Logger.info(TAG, "download service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        DownloadManager manager = downloadManager;
        downloadManager = null;
        currentState = STATE_INACTIVE;
        if (manager != null) {
            manager.saveLastTask();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Turns the engine's callbacks into TaskEvents.
     */
    private static class TaskEventPoster implements DownloadListener {

        private final Context context;

        TaskEventPoster(Context context) {
            this.context = context;
        }

        private void post(DownloadInfo info, boolean success, String action) {
            EventBus.getDefault().post(new TaskEvent(info, success, action));
        }

        @Override
        public void onStart(DownloadInfo info) {
            post(info, true, "onStart");
        }

        @Override
        public void onProgress(DownloadInfo info, boolean resumable) {
            post(info, true, "onProgress");
        }

        @Override
        public void onStop(DownloadInfo info, boolean resumable) {
            post(info, true, "onStop");
        }

        @Override
        public void onCancel(DownloadInfo info, boolean resumable) {
            post(info, true, "onStop");
        }

        @Override
        public void onPause(DownloadInfo info) {
            post(info, true, "onPause");
        }

        @Override
        public void onDelete(DownloadInfo info) {
            post(info, true, "onDelete");
        }

        @Override
        public void onError(DownloadInfo info) {
            // A failed download whose record is kept is marked paused, so the lists offer to
            // resume it. A record the task dropped after a failed finish stays dropped.
            DownloadInfoDao dao = new DownloadInfoDao(context);
            info.setDownloadSpeed(0);
            if (dao.getDownloadInfoByTask(info.getPlatformId(), info.getUserPhone(), info.getTaskId()) != null) {
                info.setDownloadStatus(5);
                dao.saveDownLoadInfo(info);
            }
            post(info, false, "onError");
        }

        @Override
        public void onSuccess(DownloadInfo info) {
            post(info, true, "onSuccess");
            DownloadManager manager = downloadManager;
            if (manager != null) {
                manager.startFirstTask();
            }
        }
    }
}

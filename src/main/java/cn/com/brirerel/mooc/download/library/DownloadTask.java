/*
 * Runs one file download: a background DownloadThread fetches the file over HTTP into a temp file
 * under the cache directory, resuming with a Range header when a partial temp file exists. When
 * complete, the file is moved to its final path and, for media types, its head is encrypted. The
 * worker thread only posts message codes to the Handler; the notify methods then run on the
 * Handler's thread, refresh the shared DownloadInfo through the get*Info methods and call each
 * registered DownloadListener, and several of these save progress to the DAO. start, pause, delete
 * and stopAll are synchronized on the task and share downloadThread and running with
 * releaseThread. The pause, stop, cancel and delete paths clear the thread's isdownloading flag,
 * which ends the read loop without reporting an error.
 */
package cn.com.brirerel.mooc.download.library;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.download.library.database.DownloadInfoDao;
import cn.com.brirerel.mooc.download.library.database.FileHelper;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.main_update.Refreshable;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Description: 下载任务
 * 
 */
public class DownloadTask {

    // Handler消息类型
    private int MSG_START = 0, MSG_CANCEL = 1, MSG_PAUSE = 2, MSG_PROGRESS = 3, MSG_ERROR = 7, MSG_SUCCESS = 4, MSG_DELETE = 5, MSG_STOP = 6;

    // handler处理的信息
    Handler handler = new Handler()
    {
        // Runs on the Looper of the thread that constructed the task, so every notify method and
        // listener callback runs there, not on the download thread. Each code maps to exactly one
        // notify method and unknown codes are ignored; arg1 on a message is never read here,
        // because listeners always get the task's current fields.
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_START)
            {
                notifyStart();
            }
            else if (msg.what == MSG_CANCEL)
            {
                notifyCancel();
            }
            else if (msg.what == MSG_STOP)
            {
                notifyStop();
            }
            else if (msg.what == MSG_DELETE)
            {
                notifyDelete();
            }
            else if (msg.what == MSG_PAUSE)
            {
                notifyPause();
            }
            else if (msg.what == MSG_PROGRESS)
            {
                notifyProgress();
            }
            else if (msg.what == MSG_ERROR)
            {
                notifyError();
            }
            else if (msg.what == MSG_SUCCESS)
            {
                notifySuccess();
            }
        }
    };

    /**
     * Static, so the constructor's assignment replaces it for every task: it holds the context of
     * the most recently constructed task.
     */
    private static Context context;

    // 下载信息
    private DownloadInfo info;
    /**
     * The worker is handed to runTask when started and passed to onTaskStart each time it is
     * detached from this task.
     */
    private DownloadManager threadPool; // 下载的线程池
    /**
     * Keyed by a caller-chosen string, so putting a second listener under the same key replaces
     * the first.
     */
    private HashMap<String, DownloadListener> listeners;
    /**
     * Called with the task id on success, before any DownloadListener is told.
     */
    private FileReadyListener completeListener;
    private DownloadInfoDao dao;

    public void setCompleteListener(FileReadyListener callback)
    {
        this.completeListener = callback;
    }

    /**
     * Partial downloads are written here under the name from buildFilePath, and finishDownload
     * later moves them to info.getFilePath().
     */
    private final String cacheDir = FileHelper.getTempDir();

    /**
     * When false, saveProgress writes nothing, and stop, cancel, pause, delete and error all reset
     * downloadedSize to 0, so the next start fetches the whole file.
     */
    private boolean resumable = true;

    /**
     * A value below 1 means the size is unknown, and run then learns it from the response's
     * Content-Length in openConnection.
     */
    private long fileSize = 0;

    private String taskKey; // 任务的key
    /**
     * downloadedSize is advanced by the worker after each write; speed is the rate of the last
     * read in bytes per second.
     */
    private long downloadedSize = 0, // 已下载的文件大小
            speed; // 下载速度

    /**
     * The current worker, or null when none runs; only start creates it, and pause, delete,
     * stopAll and releaseThread clear it under the task lock.
     */
    private DownloadThread downloadThread;

    /**
     * Sizes are seeded from the stored record, so a record saved at 3000 of 9000 bytes resumes
     * from byte 3000 when the temp file still exists.
     */
    public DownloadTask(Context context, DownloadInfo info, DownloadManager threadPool,
            String taskKey, boolean resumable, boolean saveNow)
    {
        // Assigns the static field through this, so all tasks see this context from now on.
        this.context = context;
        this.resumable = resumable;
        this.threadPool = threadPool;
        this.taskKey = taskKey;
        this.fileSize = info.getFileSize();
        this.downloadedSize = info.getDownloadSize();
        dao = new DownloadInfoDao(context);

        listeners = new HashMap<String, DownloadListener>();
        this.info = info;
        // saveNow stores the record at once, but only when resumable, because saveProgress does
        // nothing otherwise.
        if (saveNow)
            saveProgress();
    }

    /**
     * Description:删除本地的文件
     */
    public static boolean deleteLocalFile(Context context, String url)
    {
        // Builds the path from FileHelper.getFileDir() plus the name DownloadManager.getFileName
        // derives from the url, and returns false both when delete fails and when anything throws.
        boolean result = false;
        try
        {
            Logger.info("警告", "#######################################################文件被删除，连接："
                    + url);
            String dir = FileHelper.getFileDir();
            String fileName = DownloadManager.getFileName(url);
            result = new File(dir + fileName).delete();
        }
        catch (Exception e)
        {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 1 when the file is a media type and encryptHead succeeded, -1 when encryption threw
     * or the outer block failed, and 0 for any other type, which is left untouched; finishDownload
     * treats a negative value as failure.
     */
    private int processDownloadedFile(DownloadInfo info)
    {
        int type = -1;
        try
        {
            File file = new File(info.getFilePath());

            if (info.getMediaType() == MaterialTypes
                    .toNumber(MaterialTypes.MaterialType.MEDIA))
            {
                try
                {
                    FileCrypto.encryptHead(file.getAbsolutePath());
                    Logger.error("交通云教育_下载功能模块__", "加密成功 : " + file.getAbsolutePath());
                    type = 1;
                }
                catch (Exception e)
                {
                    Logger.error("交通云教育_下载功能模块__",
                            "在处理已下载的文件时出现了错误 : " + e.getMessage());
                }
            }
            else
            {

                type = 0;

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.error("交通云教育_下载功能模块__", "在处理已下载的文件时出现了错误 : " + e.getMessage());
        }
        return type;
    }

    /**
     * Returns true when the directory already exists or mkdirs created it, and false if creation
     * fails or throws.
     */
    private boolean ensureCacheDir()
    {

        try
        {
            String fileDir = cacheDir;
            File file = new File(fileDir);
            return file.exists() || file.mkdirs();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Description: 更新下载信息到本地数据库
     */
    private void saveProgress()
    {
        // Does nothing unless resumable; exceptions from the DAO are printed and swallowed, so
        // callers cannot tell whether the row was written.
        try
        {
            if (resumable)
            {
                // A zero size forces status 2 over whatever the caller set, so
                // refreshProgressInfo's status 3 or getSuccessInfo's status 4 is stored as 2 when
                // no bytes were counted.
                if (downloadedSize == 0)
                    info.setDownloadStatus(2);
                info.setDownloadSize(downloadedSize);
                dao.saveDownLoadInfo(info);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Notified with the task id after a successful download, ahead of the DownloadListeners.
     */
    public interface FileReadyListener {
        void onFileReady(String tempTaskId);
    }

    // /////////////////////////////////////////////回调接口开始
    private void notifyStart()
    {
        // getStartInfo is called once per listener and always returns the same info object;
        // because the try wraps the whole loop, an exception from one listener stops delivery to
        // the listeners after it.
        try
        {
            // 如果listeners不为空
            if (!listeners.isEmpty())
                for (DownloadListener l : listeners.values())
                {

                    Logger.error("交通云教育_任务启动测试__", "startNotice ..................... ");
                    l.onStart(getStartInfo());
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * refreshProgressInfo is called once per listener, so with two listeners the progress row is
     * saved twice per progress message.
     */
    private void notifyProgress()
    {
        try
        {
            if (!listeners.isEmpty())
                for (DownloadListener l : listeners.values())
                {

                    Logger.error("交通云教育_任务启动测试__", "progressNotice ..................... ");
                    l.onProgress(refreshProgressInfo(), resumable);
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The reset happens before getStopInfo, so a non-resumable task reports and stores a size of
     * 0.
     */
    private void notifyStop()
    {
        try
        {
            if (!resumable)
                downloadedSize = 0;
            if (!listeners.isEmpty())
                for (DownloadListener l : listeners.values())
                {
                    Logger.error("交通云教育_任务启动测试__", "stopNotice ..................... ");
                    l.onStop(getStopInfo(), resumable);
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports the same info as a stop, with status 2, but through onCancel; stopAll chooses this
     * path when it gets no Refreshable.
     */
    private void notifyCancel()
    {
        try
        {
            if (!resumable)
                downloadedSize = 0;
            if (!listeners.isEmpty())
                for (DownloadListener l : listeners.values())
                {
                    Logger.error("交通云教育_任务启动测试__", "stopNotice ..................... ");
                    l.onCancel(getStopInfo(), resumable);
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * getPauseInfo sets status 5 and zero speed, and saves when resumable.
     */
    private void notifyPause()
    {
        try
        {
            if (!resumable)
                downloadedSize = 0;
            if (!listeners.isEmpty())
                for (DownloadListener l : listeners.values())
                {
                    Logger.error("交通云教育_任务启动测试__", "pauseNotice ..................... ");
                    l.onPause(getPauseInfo());
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * getDeleteInfo only logs, so listeners see the info as last updated, apart from the size
     * reset for non-resumable tasks.
     */
    private void notifyDelete()
    {
        try
        {
            if (!resumable)
                downloadedSize = 0;
            if (!listeners.isEmpty())
                for (DownloadListener l : listeners.values())
                {
                    Logger.error("交通云教育_任务启动测试__", "deleteNotice ..................... ");
                    l.onDelete(getDeleteInfo());

                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses getStartInfo, so the stored status is not changed on error; only speed and size are
     * refreshed on the info.
     */
    private void notifyError()
    {
        try
        {
            if (!listeners.isEmpty())
                for (DownloadListener l : listeners.values())
                {
                    Logger.error("交通云教育_任务启动测试__", "errorNotice ..................... ");
                    l.onError(getStartInfo());

                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * completeListener runs first, so it sees the task finish before onSuccess and before
     * getSuccessInfo sets status 4.
     */
    private void notifySuccess()
    {

        try
        {
            // 如果有完成任务回调接口，执行该回调
            if (completeListener != null)
                completeListener.onFileReady(info.getTaskId());

            if (!listeners.isEmpty())
                for (DownloadListener l : listeners.values())
                {
                    Logger.error("交通云教育_任务启动测试__", "successNotice ..................... ");
                    l.onSuccess(getSuccessInfo());
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getTaskId()
    {
        return info.getTaskId();
    }

    /**
     * Creates the cache directory, then names the temp file "(" + sanitized task id + ")" + file
     * name; for task id 42 and file name v.mp4, if removeIllegalChars keeps 42 as is, the path is
     * cacheDir/(42)v.mp4, so tasks with different ids that share a file name get different temp
     * files.
     */
    public String buildFilePath(DownloadInfo info1)
    {
        FileHelper.createDir(new File(cacheDir));
        return cacheDir + "/("
                + FileHelper.removeIllegalChars(info1.getTaskId()) + ")"
                + info1.getFileName();
    }

    /**
     * refresh is only tested for null: non-null ends the worker with MSG_STOP, null with
     * MSG_CANCEL.
     */
    public synchronized void stopAll(Refreshable refresh)
    {
        try
        {
            if (downloadThread != null)
            {
                // running is cleared and the pool told before the worker is signalled, so
                // isRunning is already false when the listeners hear of the stop.
                running = false;
                threadPool.onTaskStart(downloadThread);
                // refresh不为空时停止下载，否则取消下载
                if (refresh != null)
                    downloadThread.stopDownload();
                else
                    downloadThread.cancelDownload();

                // Dropping the reference lets a later start create a fresh worker; the old one
                // leaves its read loop on its next pass because isdownloading is false.
                downloadThread.interrupt();
                downloadThread = null;
            }
            else
            {
                // With no worker, a stop still posts a TaskEvent named onStopAll so subscribers
                // hear it; a cancel with no worker does nothing.
                if (refresh != null)
                    EventBus.getDefault().post(
                            new TaskEvent(null, true, "onStopAll"));

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void removeListener(String key)
    {
        // A key that is absent is ignored.
        if (listeners.containsKey(key))
            listeners.remove(key);
    }

    public void putListener(String key, DownloadListener l)
    {
        // A null listener removes whatever is stored under the key instead of storing null.
        if (l == null)
            removeListener(key);
        else
            listeners.put(key, l);
    }

    public void setResumable(boolean resumable)
    {
        this.resumable = resumable;
    }

    // 开始下载请求
    public synchronized void start()
    {
        // Ignored unless the download service is active, and a no-op while a worker exists, so
        // repeated calls never start a second thread for one task.
        if (DownLoadService.currentState == DownLoadService.STATE_ACTIVE)
        {
            try
            {
                Logger.error("交通云教育_任务启动测试__", "DownLoader :: start ::: " + downloadThread);
                if (downloadThread == null)
                {
                    // MSG_START is queued before the worker is created, so listeners get onStart
                    // before any progress message from this run.
                    attempts = 0;
                    running = true;
                    // 通知开始下载了
                    handler.sendEmptyMessage(MSG_START);

                    Logger.error("交通云教育_任务启动测试__",
                            "DownLoader :: handler.sendEmptyMessage(TASK_START); ");
                    // 创建下载线程
                    downloadThread = new DownloadThread();
                    Logger.error("交通云教育_任务启动测试__",
                            "DownLoader ::  pool.execute(downLoadThread); ");
                    threadPool.runTask(downloadThread);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    // 暂停下载请求
    public synchronized void pause()
    {
        try
        {

            // With no worker this does nothing, so no pause message is sent for an idle task.
            if (downloadThread != null)
            {
                running = false;
                threadPool.onTaskStart(downloadThread);
                downloadThread.pauseDownload();
                downloadThread.interrupt();
                downloadThread = null;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 删除请求
    public synchronized void delete()
    {
        try
        {
            // The material's cache is removed even when no worker is running, as long as the
            // material is found and a pool is set.
            String id = info.getMaterialId();
            Material mb = CourseDbUtils.getMaterialById(HJApplication.getAppContext(), id);

            if (mb != null && threadPool != null)
            {
                Logger.error("交通云教育_下载列表管理__", "DownloadService :: onDelete : mb "
                        + mb.materialId);
                DownloadManager
                        .removeTaskCache(HJApplication.getAppContext(), mb);
            }


            // The worker ends the same way as on pause, but with MSG_DELETE so listeners get
            // onDelete.
            if (downloadThread != null)
            {
                running = false;
                threadPool.onTaskStart(downloadThread);
                downloadThread.deleteDownload();
                downloadThread.interrupt();
                downloadThread = null;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private int attempts = 0;
    /**
     * True from start until the worker is detached by pause, delete, stopAll or releaseThread.
     */
    private boolean running = false;


    public boolean isRunning()
    {
        return running;
    }

    // 下载线程
    class DownloadThread extends Thread {

        private HttpURLConnection urlConn;
        private URL url;
        private RandomAccessFile downFile;
        private InputStream input;
        /**
         * Starts at -1 so the first computed percentage, even 0, sends a progress message.
         */
        private int lastProgress = -1;
        private long startTime = 0;
        private long calTime = 0;

        /**
         * Written by the caller's thread in the pause, stop, cancel and delete methods and read by
         * the read loop; once false, the loop exits and the catch block reports no error.
         */
        private volatile boolean isdownloading = true;

        /**
         * Description: 暂停下载
         */
        public void pauseDownload()
        {

            // The flag is cleared before the message is posted, so the loop stops writing even if
            // the Handler runs later.
            isdownloading = false;
            Logger.error("交通云教育_断点检测__", "pauseDownLoad :: isdownloading :"
                    + isdownloading);

            handler.sendEmptyMessage(MSG_PAUSE);
        }

        public void stopDownload()
        {

            // Same as pause, but listeners get onStop and getStopInfo saves only when the file
            // size is known.
            isdownloading = false;
            Logger.error("交通云教育_断点检测__", "stopDownLoad :: isdownloading :" + isdownloading);

            handler.sendEmptyMessage(MSG_STOP);
        }

        public void cancelDownload()
        {

            // Listeners get onCancel instead of onStop; the stored status is 2 either way.
            isdownloading = false;
            Logger.error("交通云教育_断点检测__", "stopDownLoad :: isdownloading :" + isdownloading);

            handler.sendEmptyMessage(MSG_CANCEL);
        }

        public void deleteDownload()
        {
            try
            {
                // Any exception while signalling is printed and swallowed, so delete() still goes
                // on to interrupt and clear the worker.
                isdownloading = false;
                Logger.error("交通云教育_断点检测__", "deleteDownLoad :: isdownloading :" + isdownloading);

                handler.sendEmptyMessage(MSG_DELETE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Only logs; isdownloading is already true from its initializer.
         */
        public DownloadThread()
        {

            Logger.error("交通云教育_断点检测__", "DownLoadThread :: isdownloading :" + isdownloading);
            Logger.error("交通云教育_任务启动测试__", "DownLoadThread :: isdownloading :" + isdownloading);
        }

        /**
         * Either finishes at once when the recorded size already equals a positive file size, or
         * opens a connection, resumes or starts the temp file, copies the stream and then finishes
         * or reports an error; the finally block closes the connection, stream and file on every
         * path.
         */
        @Override
        public void run()
        {
            Logger.error("交通云教育_断点检测__", "开始执行下载线程........................................................");
            Logger.error("交通云教育_断点检测__", "downFileSize :" + downloadedSize
                    + ";fileSize : " + fileSize);

            String fileFir;
            String filePath;

            try
            {
                // For a record stored as 5000 of 5000 bytes, no request is made: a progress
                // message is sent and the file is moved and processed straight away.
                if (downloadedSize == fileSize && fileSize > 0)
                {
                    // 文件已经下载完成
                    Message message = new Message();
                    message.what = MSG_PROGRESS;
                    message.arg1 = 100;
                    handler.sendMessage(message);
                    Logger.error("交通云教育_TASK_PROGESS消息__", "send xxxTASK_PROGESS : "
                            + System.currentTimeMillis());
                    if (finishDownload())
                    {
                        handler.sendEmptyMessage(MSG_SUCCESS);
                        releaseThread();
                    }
                    else
                    {
                        // 处理文件失败或者其它问题
                        File file = new File(buildFilePath(info));
                        // The temp file and the database record are both removed when finishing
                        // fails, so the next start downloads from scratch.
                        file.delete();
                        handler.sendEmptyMessage(MSG_ERROR);
                        dao.deleteDownLoadInfo(info.getPlatformId(),
                                info.getUserPhone(), info.getTaskId());
                        releaseThread();
                    }
                }
                else
                {

                    Logger.error("交通云教育_断点检测__", "测试点1111111111111111");
                    // The user token is appended with "&", so the request is the url (trimmed for
                    // PDFs) followed by &token= and the token.
                    String tk = AppUtils.getUserToken();
                    filePath = info.getUrl();
                    // 如果是PDF文件，去掉扩展名后再下载
                    if (info.getMediaType() == MaterialTypes
                            .toNumber(MaterialTypes.MaterialType.PDF))
                    {
                        // Cuts at the last dot, so a url ending in /doc.pdf is requested as /doc;
                        // a url with no dot makes substring throw, which lands in the error path.
                        fileFir = filePath.substring(0, filePath.lastIndexOf("."));
                    }
                    else
                    {
                        fileFir = filePath;
                    }
                    url = new URL(fileFir + "&token=" + tk);

                    urlConn = (HttpURLConnection) url.openConnection();

                    Logger.error("交通云教育_重连接测试__", "run  :: urlConn != null  ??????:: " + urlConn + "    this : " + this);
                    // Connect may take up to 2 s and each read up to 1 s; a stalled read throws,
                    // and the catch block saves progress and reports MSG_ERROR.
                    urlConn.setConnectTimeout(2000);// 定义最大连接时间
                    urlConn.setReadTimeout(1000);// 定义最大输入流时间
                    Logger.error("交通云教育_断点检测__", "测试点22222222222222222222");

                    // With an unknown size, openConnection asks the server for the length and
                    // creates the temp file; no Range header is sent.
                    if (fileSize < 1)
                    {
                        openConnection();
                        Logger.error("交通云教育_断点检测__", "测试点333333333333333333");
                    }
                    else
                    {
                        Logger.error("交通云教育_断点检测__", "测试点444444444444444444444");
                        if (new File(buildFilePath(info)).exists())
                        {
                            // The Range header must be set before anything connects;
                            // getInputStream below is the first call here that connects, so a
                            // stored size of 1048576 requests bytes=1048576- and writes from that
                            // offset.
                            downFile = new RandomAccessFile(buildFilePath(info), "rwd");
                            downFile.seek(downloadedSize);
                            urlConn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                            Logger.error("交通云教育_断点检测__", "测试点xxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                        }
                        else
                        {
                            // The record claims progress but the temp file is gone, so the sizes
                            // are reset and saved and the whole file is fetched again.
                            fileSize = 0;
                            downloadedSize = 0;
                            saveProgress();
                            openConnection();
                            Logger.error("交通云教育_断点检测__", "测试点yyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy");
                        }
                    }
                    input = urlConn.getInputStream();
                    byte[] buffer = new byte[1024 * 4];
                    int len, progress;
                    startTime = System.currentTimeMillis();
                    Logger.error("交通云教育_断点检测__", "测试点555555555555555555555555 ::: isdownloading : " + isdownloading);
                    // The read happens before the flag is checked, so after a pause the bytes from
                    // that last read are dropped without being counted, and downloadedSize still
                    // matches what was written.
                    while ((len = input.read(buffer)) != -1 && isdownloading)
                    {
                        downFile.write(buffer, 0, len);
                        downloadedSize += len;

                        // For 2,500,000 of 10,000,000 bytes this is 25; a message is sent only
                        // when the whole percentage rises, so one run sends at most 101 progress
                        // messages.
                        progress = (int) (downloadedSize * 100 / fileSize);
                        if (progress > lastProgress)
                        {
                            lastProgress = progress;
                            handler.sendEmptyMessage(MSG_PROGRESS);
                            Logger.error("交通云教育_TASK_PROGESS消息__", "send yyyTASK_PROGESS : "
                                    + System.currentTimeMillis());
                        }

                        // 下载速度计算
                        calTime = System.currentTimeMillis() - startTime;
                        startTime = System.currentTimeMillis();
                        if (calTime != 0)
                            speed = len * 1000 / calTime;
                        else
                            speed = 1000000;

                    }
                    Logger.error("交通云教育_断点检测__", "测试点88888888888888888888 : downFileSize : "
                            + downloadedSize + "  fileSize : " + fileSize);
                    // 说明已经下载完成
                    if (downloadedSize == fileSize)
                    {

                        // Equal sizes of 0 mean nothing was downloaded, which is reported as an
                        // error rather than a success.
                        if (fileSize == 0)
                        {
                            // 文件大小为0，下载失败
                            releaseThread();
                            handler.sendEmptyMessage(MSG_ERROR);
                        }
                        else if (finishDownload())
                        {
                            handler.sendEmptyMessage(MSG_SUCCESS);
                            releaseThread();

                        }
                        else
                        {
                            // 处理文件失败或者其它问题
                            File file = new File(buildFilePath(info));
                            file.delete();
                            handler.sendEmptyMessage(MSG_ERROR);
                            dao.deleteDownLoadInfo(info.getPlatformId(),
                                    info.getUserPhone(), info.getTaskId());
                            releaseThread();

                        }

                    }
                    else if (isdownloading)
                    {
                        // A stream that ends short while still downloading is turned into an
                        // exception, so it takes the same error path as a network failure and
                        // keeps progress for resuming.
                        throw new IOException("stream ended before the file was complete");
                    }

                }
            }
            catch (Exception e)
            {
                Logger.error("交通云教育_断点检测__", "测试点9999999999 : isdownloading : " + isdownloading);
                // When a pause, stop, cancel or delete cleared the flag, the caller has already
                // posted its own message, so no error is reported.
                if (isdownloading)
                {
                    if (resumable)
                    {
                        // Progress is saved only once the size is known, so a failure before the
                        // length was learned does not store a record with a zero size.
                        if (fileSize > 0)
                            saveProgress();

                        releaseThread();
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                    else
                    {
                        downloadedSize = 0;
                        releaseThread();
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                }

                e.printStackTrace();

            }
            finally
            {
                // Each resource is closed in its own try, so a failure closing one does not skip
                // the others.
                try
                {
                    Logger.error("交通云教育_重连接测试__", "finally :: urlConn != null  ??????:: " + urlConn + "    this : " + this);
                    if (urlConn != null)
                    {
                        Logger.error("交通云教育_重连接测试__", "finally ::disconnect    ??????:: " + urlConn + "    this : " + this);
                        urlConn.disconnect();
                        Logger.error("交通云教育_重连接测试__", "finally ::disconnect  done  ??????:: " + urlConn + "    this : " + this);
                    }
                }
                catch (Exception e1)
                {
                    Logger.error("交通云教育_重连接测试__", "44444444444444444444444444444444@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");

                    e1.printStackTrace();
                }
                try
                {
                    if (input != null)
                        input.close();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                try
                {
                    if (downFile != null)
                        downFile.close();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }

        }

        private void releaseThread()
        {
            // Locks the task like start and pause; the identity check stops a worker that ends
            // late from detaching a newer worker that start created after a pause.
            synchronized (DownloadTask.this)
            {
                if (downloadThread == this)
                {
                    threadPool.onTaskStart(this);
                    running = false;
                    interrupt();
                    downloadThread = null;
                }
            }
        }

        /**
         * getContentLength returns -1 when the length is unknown or exceeds Integer.MAX_VALUE;
         * then no temp file is created and fileSize stays unchanged.
         */
        private void openConnection() throws IOException
        {
            Logger.error("交通云教育_断点检测__", "测试点openConnention   zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
            // 先获取文件大小信息，如果不存在文件，先创建文件
            long contentLength = urlConn.getContentLength();
            if (contentLength > 0)
            {
                ensureCacheDir();
                downFile = new RandomAccessFile(buildFilePath(info), "rwd");
                // The file is preallocated to the full length, so its existence later signals that
                // a resume is possible.
                downFile.setLength(contentLength);// 通过文件大小设置下载文件长度
                info.setFileSize(contentLength);
                fileSize = contentLength;
                // 存储文件大小至数据库中
                if (isdownloading)
                {
                    saveProgress();
                }
            }
        }
    }

    /**
     * Sets status 3 and saves on every call; notifyProgress calls it once per listener for each
     * progress message.
     */
    public DownloadInfo refreshProgressInfo()
    {
        try
        {

            Logger.error("交通云教育_下载功能模块__", "DownLoader :; getSQLDownLoadInfoProgress ::: "
                    + System.currentTimeMillis());
            info.setDownloadSpeed(speed);
            info.setDownloadSize(downloadedSize);
            info.setDownloadStatus(3);
            saveProgress();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Refreshes speed and size without touching the status or saving, so start and error notices
     * leave the stored record as it was.
     */
    public DownloadInfo getStartInfo()
    {

        Logger.error("交通云教育_下载功能模块__", "DownLoader :; getSQLDownLoadInfo ::: "
                + System.currentTimeMillis());
        info.setDownloadSpeed(speed);
        info.setDownloadSize(downloadedSize);
        return info;
    }

    public DownloadInfo getDeleteInfo()
    {

        Logger.error("交通云教育_下载功能模块__", "DownLoader :; getSqlDownLoadInfoDelete ::: "
                + System.currentTimeMillis());
        return info;
    }

    public DownloadInfo getPauseInfo()
    {

        Logger.error("交通云教育_下载功能模块__", "DownLoader :; getSqlDownLoadInfoPause ::: "
                + System.currentTimeMillis());
        // Speed is zeroed only on the info; the speed field keeps the last measured rate.
        info.setDownloadSpeed(0);
        info.setDownloadSize(downloadedSize);
        info.setDownloadStatus(5);
        saveProgress();
        return info;
    }

    public DownloadInfo getStopInfo()
    {

        Logger.error("交通云教育_下载功能模块__", "DownLoader :; getSQLDownLoadInfoStop ::: "
                + System.currentTimeMillis());
        Logger.error("交通云教育_下载功能模块__", "DownLoader :; getSQLDownLoadInfoStop  速度设置为0.");
        // Unlike pause, this also zeroes the speed field, so later start or progress notices
        // report 0 until a new read measures a rate.
        speed = 0;
        info.setDownloadSpeed(0);
        info.setDownloadSize(downloadedSize);
        info.setDownloadStatus(2);
        // A task stopped before its size was known writes nothing, so no record with a zero size
        // is stored.
        if (fileSize > 0)
            saveProgress();
        return info;
    }

    public DownloadInfo getSuccessInfo()
    {

        Logger.error("交通云教育_下载功能模块__", "DownLoader :; getSQLDownLoadInfoSuccess ::: "
                + System.currentTimeMillis());
        info.setDownloadSpeed(0);
        info.setDownloadSize(downloadedSize);
        // Status 4 is saved, but saveProgress stores 2 instead when downloadedSize is 0.
        info.setDownloadStatus(4);
        saveProgress();
        return info;
    }

    public boolean finishDownload()
    {
        boolean result = false;
        try
        {
            // Any file already at the target path is deleted first so the rename can take its
            // place.
            File file = new File(info.getFilePath());
            if (file.exists())
            {
                file.delete();
            }

            File rnf = new File(buildFilePath(info));

            String path = info.getFilePath();
            // 目标文件所在目录
            path = path.substring(0, path.lastIndexOf("/"));
            File file1 = new File(path);
            if (!file1.exists())
            {
                file1.mkdirs();
            }

            // processDownloadedFile runs even when the rename failed, and the result is true only
            // when the rename succeeded and the type is 0 or 1; a media file that moved but failed
            // encryption returns false.
            boolean rnfResult = rnf.renameTo(file);
            // 处理下载完成后的文件，如果是媒体文件进行加密，其它文件不进行加密
            // type，如果是1说明是加密成功的， 如果是0说明是非媒体文件，如果是-1说明是加密失败的
            int type = processDownloadedFile(info);
            if (rnfResult && type >= 0)
            {
                // 此时说明所有步骤下载成功
                result = true;
            }
            else
            {
                result = false;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }


}

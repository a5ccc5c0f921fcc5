/*
 * Manages downloads for the current platform and user, keeping an ordered in-memory list of
 * DownloadTask objects next to the stored DownloadInfo records that DownloadInfoDao reads and
 * writes. The constructor loads the stored records, resets any whose files have disappeared, wraps
 * the rest in tasks and starts the first one. Later calls add, start, stop, resume or delete tasks
 * by task id. Static helpers turn a request URL into digest-based folder and file names, so the
 * final and temporary paths can be rebuilt later. The stats methods read straight from the DAO,
 * not from the task list.
 */
package cn.com.brirerel.mooc.download.library;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.download.library.database.DownloadInfoDao;
import cn.com.brirerel.mooc.download.library.database.FileHelper;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.main_update.Refreshable;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {

    private final static String TAG = DownloadManager.class.getSimpleName();
    /**
     * Shared static pool of ten threads. clearCache and removeTaskCache use it to delete files off
     * the caller's thread after their database rows are already gone.
     */
    public static ExecutorService threadPool = Executors.newFixedThreadPool(10);
    private final int corePoolSize = 2;
    private final int maxPoolSize = 5;
    private Context appContext;
    private ThreadPoolExecutor downloadExecutor;
    private DownloadTask.FileReadyListener removeListener = null;
    /**
     * Id of the task to resume. loadTasks clears it, saveLastTask copies it into CacheManager
     * under LAST_TASK_ID, and resumeLastTask reads it back from there.
     */
    private String lastTaskId = "";
    /**
     * Each new DownloadTask receives this flag. setPaused also reads it to detect the change from
     * running to paused.
     */
    private boolean paused = false;
    /**
     * Loaded tasks in load or add order. Index 0 is the task that loadTasks, resumeLastTask and
     * startFirstTask start when nothing else is running. Tasks leave the list through
     * removeListener, removeTask or deleteTask.
     */
    private ArrayList<DownloadTask> tasks = new ArrayList<>();
    private DownloadListener listener;
    /**
     * init fills this with AppUtils.getPlatformId, and it is passed wherever the DAO expects the
     * platform id, as in loadTasks and getCacheStats.
     */
    private String userId = "";

    public DownloadManager(Context appContext) {
        this.appContext = appContext;
        init(appContext);
    }

    /**
     * Uses integer arithmetic, so the result is rounded down. For example, 512 of 2048 bytes gives
     * 51200 / 2048 = 25. A file size of 0 returns 0 instead of dividing by zero.
     */
    public static int getPercent(DownloadInfo mInfo) {
        if (mInfo.getFileSize() == 0) {
            return 0;
        }
        return (int) (mInfo.getDownloadSize() * 100 / mInfo.getFileSize());
    }

    /**
     * Deletes the course's download records at once, then removes the course folder on threadPool.
     * course0 is the final copy the anonymous Runnable captures.
     */
    public static void clearCache(Context context, Course course) {
        final Course course0 = course;
        String userId = AppUtils.getUserToken(HJApplication.getAppContext());
        String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
        DownloadInfoDao dao = new DownloadInfoDao(context);
        dao.deleteCourseDownLoadInfo(platformId, userId, course);
        DownloadManager.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                DownloadManager.deleteDir(course0);
            }
        });
    }

    /**
     * Rebuilds tasks from the records stored for platId and userId. When either id is empty, the
     * list stays empty and nothing starts. Any exception is printed and swallowed, which can leave
     * the list partly built.
     */
    private void loadTasks(Context context, String platId, String userId) {
        try {
            // A fresh load drops any pending resume target, so resumeLastTask has to read it back
            // from CacheManager.
            lastTaskId = "";
            if (tasks == null) {
                tasks = new ArrayList<>();
            } else {
                tasks.clear();
            }
            DownloadInfoDao dao = new DownloadInfoDao(context);
            ArrayList<DownloadInfo> infoList = new ArrayList<>();
            if (!TextUtils.isEmpty(platId) && !TextUtils.isEmpty(userId)) {
                infoList = dao.getAllUserDownloads(platId, userId);
            }
            if (infoList.size() > 0) {
                int count = infoList.size();
                // Reset records whose downloaded or temporary files are gone
                for (int m=0; m<count; m++) {
                    DownloadInfo info = infoList.get(m);
                    File cacheFile = new File(info.getFilePath());
                    // A status-4 record whose final file is missing is saved back as status 2 with
                    // size and speed set to zero, so the second loop below picks it up again as a
                    // task.
                    if (!cacheFile.exists() && info.getDownloadStatus() == 4L) {
                        info.setDownloadSpeed(0);
                        info.setDownloadSize(0);
                        info.setDownloadStatus(2L);
                        dao.saveDownLoadInfo(info);
                    } else {
                        // For statuses 2, 3 and 5, the temporary file "(taskId)fileName" from
                        // getTaskFolder is checked. When it is gone, the progress is reset to zero
                        // because there is nothing left to continue from.
                        File taskFile = new File(getTaskFolder(info));
                        if (!taskFile.exists() && (info.getDownloadStatus() == 2L ||
                                info.getDownloadStatus() == 3L ||
                                info.getDownloadStatus() == 5L)) {
                            info.setDownloadSpeed(0);
                            info.setDownloadSize(0);
                            info.setDownloadStatus(2L);
                            dao.saveDownLoadInfo(info);
                        }
                    }
                }


                for (int i=0; i< count; i++) {
                    DownloadInfo info = infoList.get(i);
                    // Records at status 4 or 5 get no task. Records that the first loop reset to 2
                    // are the same objects, so they do get a task.
                    if (info.getDownloadStatus() == 4L ||
                            info.getDownloadStatus() == 5L) {
                        continue;
                    }
                    DownloadTask download = new DownloadTask(context, info, this, platId, paused, false);
                    download.setCompleteListener(removeListener);
                    download.putListener("public", listener);
                    tasks.add(download);
                }

                // Only the first task starts, so at most one download is started per load.
                if (tasks != null && tasks.size() > 0) {
                    DownloadTask download = tasks.get(0);
                    download.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除某一个资源
     */
    public static boolean deleteResource(Context context, Material resource) {
        // Returns true once the course is found, even for a material type none of the four
        // branches handle, in which case nothing is deleted. It returns false when the resource or
        // course is null or a step throws.
        boolean success = false;
        if (resource != null) {
            try {
                Course course = CourseDbUtils.getCourse(context, resource.courseId);
                if (course != null) {
                    // EPUB finds its final file as the "id" query parameter plus ".epub". The
                    // other three types look it up by prefix through getTaskFilePath. Every branch
                    // also deletes the temporary path built from the URL digest in the same form
                    // getTaskFolder uses.
                    if (resource.materialType == MaterialTypes.MaterialType.EPUB) {
                        String filePath = getFilePath(course.url, resource.downloadUrl, ".epub");
                        File fileDir = new File(filePath);
                        FileUtils.deleteRecursively(fileDir);
                        String finalCacheFolder = getFolderName(resource.downloadUrl);
                        String finalCacheName = getFileName(resource.downloadUrl);
                        String cacheFilePath = getTaskDirPath(finalCacheFolder, finalCacheName);
                        File cacheFileDir = new File(cacheFilePath);
                        FileUtils.deleteRecursively(cacheFileDir);
                    } else if (resource.materialType == MaterialTypes.MaterialType.PDF) {
                        String filePath = getTaskFilePath(course.url, resource.downloadUrl);
                        File fileDir = new File(filePath);
                        FileUtils.deleteRecursively(fileDir);
                        String finalCacheFolder = getFolderName(resource.downloadUrl);
                        String finalCacheName = getFileName(resource.downloadUrl);
                        String cacheFilePath = getTaskDirPath(finalCacheFolder, finalCacheName);
                        File cacheFileDir = new File(cacheFilePath);
                        FileUtils.deleteRecursively(cacheFileDir);
                    } else if (resource.materialType == MaterialTypes.MaterialType.MEDIA) {
                        String filePath = getTaskFilePath(course.url, resource.downloadUrl);
                        File fileDir = new File(filePath);
                        FileUtils.deleteRecursively(fileDir);
                        String finalCacheFolder = getFolderName(resource.downloadUrl);
                        String finalCacheName = getFileName(resource.downloadUrl);
                        String cacheFilePath = getTaskDirPath(finalCacheFolder, finalCacheName);
                        File cacheFileDir = new File(cacheFilePath);
                        FileUtils.deleteRecursively(cacheFileDir);
                    } else if (resource.materialType == MaterialTypes.MaterialType.AUDIO) {
                        String filePath = getTaskFilePath(course.url, resource.downloadUrl);
                        File fileDir = new File(filePath);
                        FileUtils.deleteRecursively(fileDir);
                        String finalCacheFolder = getFolderName(resource.downloadUrl);
                        String finalCacheName = getFileName(resource.downloadUrl);
                        String cacheFilePath = getTaskDirPath(finalCacheFolder, finalCacheName);
                        File cacheFileDir = new File(cacheFilePath);
                        FileUtils.deleteRecursively(cacheFileDir);
                    }
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Context is unused. Only the existence of the digest-based file name under
     * FileHelper.getFileDir() is checked.
     */
    public static boolean isDownloaded(Context context, String requestUrl) {
        if (TextUtils.isEmpty(requestUrl)) {
            return false;
        }
        String fileDir = FileHelper.getFileDir();
        String fileName = getFileName(requestUrl);
        // The directory and the name are joined directly, with no separator added here.
        File file = new File(fileDir + fileName);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * getOrCreateDir creates the folder before it is deleted. A null course throws inside the try
     * block and returns false.
     */
    public static boolean deleteDir(Course course) {
        try {
            String dirPath = getOrCreateDir(course.url);
            File file = new File(dirPath);
            FileUtils.deleteRecursively(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the temporary path as tempDir + "/(" + sanitized taskId + ")" + fileName. For
     * example, task id abc with file x.mp4 becomes tempDir/(abc)x.mp4. It also creates the temp
     * directory as a side effect.
     */
    private String getTaskFolder(DownloadInfo info) {
        String tempDirPath = FileHelper.getTempDir();
        File tempDir = new File(tempDirPath);
        FileHelper.createDir(tempDir);
        String filePath = tempDirPath + '/' +
                '(' + FileHelper.removeIllegalChars(info.getTaskId()) + ')' +
                info.getFileName();
        return filePath;
    }

    /**
     * The same URL always gives the same digest. That is why it serves both as the default task id
     * and as the folder and file name stem.
     */
    public static String getFolderName(String requestUrl) {
        return FileMd5Checker.computeMd5(requestUrl);
    }

    /**
     * Finds a file in the course folder whose name starts with the URL's "id" query parameter, so
     * a stored file that carries any suffix is still found.
     */
    public static String getTaskFilePath(String url, String downloadUrl) {
        String dir = getOrCreateDir(url);
        Uri uri = Uri.parse(downloadUrl);
        String id = uri.getQueryParameter("id");
        String[] fileNames = null;
        if (!TextUtils.isEmpty(id) && id != null) {
            // The listing is filtered only when id is non-empty. Otherwise fileNames stays null.
            fileNames = new File(dir).list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.startsWith(id);
                }

            });
        }
        // When several files match, the first one in File.list order is used, and Java does not
        // guarantee that order. With no match, the bare id is used.
        String finalFileName = fileNames != null && fileNames.length > 0 ? fileNames[0] : id;
        return dir + File.separatorChar + finalFileName;
    }

    /**
     * For example, id a1 with fileType .epub gives dir/a1.epub, while id a1.epub is left as it is.
     * An empty course url returns "". An empty id returns dir plus a trailing separator.
     */
    public static String getFilePath(String url, String downloadUrl, String fileType) {
        String dir = "";
        try {
            dir = getOrCreateDir(url);
            if (TextUtils.isEmpty(dir)) {
                return "";
            }
            Uri uri = Uri.parse(downloadUrl);
            String id = uri.getQueryParameter("id");
            if (!TextUtils.isEmpty(id)) {
                if (id.endsWith(fileType)) {
                } else {
                    id = id + fileType;
                }
            } else {
                id = "";
            }
            return dir + File.separatorChar + id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. dir holds whatever getOrCreateDir returned before the
        // failure.
        return dir + File.separatorChar;
    }

    /**
     * The database row is removed first and at once. The files are then deleted on threadPool
     * through deleteResource, so callers do not wait for disk I/O.
     */
    public static void removeTaskCache(Context context, Material resource) {
        Logger.error("交通云教育_下载列表管理__", "下载记录清除 : mb " + resource.materialId);
        String userId = AppUtils.getUserToken(HJApplication.getAppContext());
        String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
        DownloadInfoDao dao = new DownloadInfoDao(context);
        dao.deleteMaterialDownLoadInfo(platformId, userId, resource);
        DownloadManager.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                DownloadManager.deleteResource(context, resource);
            }
        });
    }

    /**
     * The name is the URL digest plus the extension FileUtils.getFileExtension returns, but only
     * when that extension has 1 to 4 characters. An empty URL gives "".
     */
    public static String getFileName(String requestUrl) {
        String fileName = "";
        if (TextUtils.isEmpty(requestUrl)) {
            return "";
        }
        String extension = FileUtils.getFileExtension(requestUrl);
        String extend = "";
        // For example, mp4 or jpeg is kept as .mp4 or .jpeg, while a five-character extension such
        // as mpeg4 is dropped and only the digest remains.
        if (!TextUtils.isEmpty(extension) && extension.length() < 5) {
            extend = '.' + extension;
        }
        fileName = getFolderName(requestUrl) + extend;
        return fileName;
    }

    /**
     * Produces the same "(folder)name" form as getTaskFolder, so deleteResource can rebuild a
     * task's temporary path from the URL alone. On an exception it returns "".
     */
    private static String getTaskDirPath(String folderName, String fileName) {
        String taskFileDir = "";
        try {
            taskFileDir = FileHelper.getTempDir() + '/' + '(' + FileHelper.removeIllegalChars(folderName) + ')' + fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskFileDir;
    }

    /**
     * An empty contentId returns "" and creates nothing. Otherwise mkdirs is called, with its
     * result ignored, and the file dir is returned joined directly to the digest of contentId.
     */
    public static String getOrCreateDir(String contentId) {
        String dir = FileHelper.getFileDir();
        String finalDir = "";
        if (TextUtils.isEmpty(contentId)) {
            return "";
        } else {
            String md5Kf = getFolderName(contentId);
            new File(dir + File.separator + md5Kf).mkdirs();
            finalDir = dir + md5Kf;
        }
        return finalDir;
    }

    /**
     * Wires the completion listener, sets the user directory, then loads tasks. The listener must
     * exist before loadTasks, because each loaded task receives removeListener.
     */
    private void init(Context context) {
        int corePoolSize1 = corePoolSize;
        int maxPoolSize1 = maxPoolSize;
        downloadExecutor = new ThreadPoolExecutor(corePoolSize1, maxPoolSize1, 3000,
                TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(200));
        // When a task reports its file is ready, the first task with that id is dropped from
        // tasks. The loop breaks right after the removal, so the stale size and indexes are never
        // used after the list shrinks.
        removeListener = new DownloadTask.FileReadyListener() {
            @Override
            public void onFileReady(String taskId) {
                int size = tasks.size();
                for (int i=0; i<size; i++) {
                    DownloadTask task = tasks.get(i);
                    if (task.getTaskId().equals(taskId)) {
                        tasks.remove(task);
                        break;
                    }
                }
            }
        };
        // The platform id goes into userId, and the user token goes into the local platformId.
        // loadTasks therefore receives them as platId and userId in that order.
        userId = AppUtils.getPlatformId(appContext);
        FileHelper.setUserDir(userId);
        String platformId = AppUtils.getUserToken(HJApplication.getAppContext());
        loadTasks(appContext, userId, platformId);
    }

    /**
     * Returns true when no stored record matches the id for the current platform and user. addTask
     * and addTaskWithInfo use that result to allow a new task. Callers pass a task id here.
     */
    private boolean checkTaskExists(String taskFilePath) {
        String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
        String userId = AppUtils.getUserToken(HJApplication.getAppContext());
        DownloadInfoDao dao = new DownloadInfoDao(HJApplication.getAppContext());
        DownloadInfo info = dao.getDownloadInfoByTask(platformId, userId, taskFilePath);
        return info == null;
    }

    /**
     * Returns the first loaded task with this id. A null id, or an id that matches nothing,
     * returns null.
     */
    private DownloadTask findTask(String taskId) {
        DownloadTask tmpTask;
        for (int i=0; i<tasks.size(); i++) {
            tmpTask = tasks.get(i);
            if (taskId != null && taskId.equals(tmpTask.getTaskId())) {
                return tmpTask;
            }
        }
        return null;
    }

    public int addTask(String requestUrl, String contentName) {
        if (!TextUtils.isEmpty(contentName)) {
            Logger.debug(TAG, "appendTask ############## name: " + contentName + "########## url : " + requestUrl);
        }
        // The task id is the URL digest, and the content name passed here is only logged. The
        // stored file name is recomputed by getFileName.
        return addTask(getFolderName(requestUrl), requestUrl, getFileName(requestUrl), null);
    }

    public int addTask(String taskId, String requestUrl, String filePath) {
        return addTask(taskId, requestUrl, getFileName(requestUrl), filePath);
    }

    /**
     * Returns 1 when a new task is added and 0 when a record with this id already exists. The task
     * is only added to tasks and is not started here.
     */
    public int addTask(String taskId, String requestUrl, String contentName, String filePath) {
        int flag = 1;
        // A null task id falls back to the content name. The content name also becomes the file
        // name under FileHelper.getFileDir() when filePath is null.
        if (taskId == null) {
            taskId = contentName;
        }
        if (checkTaskExists(taskId)) {
            // 任务不存在的话，就允许创建新的任务
            String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
            String userId = AppUtils.getUserToken(HJApplication.getAppContext());
            DownloadInfo info = new DownloadInfo();
            info.setPlatformId(platformId);
            info.setDownloadSize(0);
            info.setFileSize(0);
            info.setTaskId(taskId);
            info.setFileName(contentName);
            info.setUserPhone(userId);
            info.setUrl(requestUrl);
            if (filePath == null) {
                info.setFilePath(FileHelper.getFileDir() + "/" + contentName);
            } else {
                info.setFilePath(filePath);
            }
            // resumable follows the manager's paused flag, so a task added while paused is marked
            // to be resumed later.
            DownloadTask download = new DownloadTask(appContext, info, this, platformId, paused, true);
            if (paused) {
                download.setResumable(true);
            } else {
                download.setResumable(false);
            }
            download.setCompleteListener(removeListener);
            download.putListener("public", listener);
            tasks.add(download);
        } else {
            flag = 0;
        }
        return flag;
    }

    public int addTask(String requestUrl, String filePath, String materialId, String courseId, long type) {
        return addTaskWithInfo(getFolderName(requestUrl), requestUrl, getFileName(requestUrl), filePath, materialId, courseId, type);
    }

    /**
     * Works like the four-argument addTask, and also stores the material, course and media type
     * with status 2. An empty task id returns -2 before any lookup.
     */
    public int addTaskWithInfo(String taskId, String requestUrl, String contentName, String filePath, String materialId, String courseId, long type) {
        int flag = 1;
        if (TextUtils.isEmpty(taskId)) {
            return -2;
        }
        if (checkTaskExists(taskId)) {
            DownloadInfo info = new DownloadInfo();
            String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
            String userId = AppUtils.getUserToken(HJApplication.getAppContext());
            info.setPlatformId(platformId);
            info.setUserPhone(userId);
            info.setDownloadSize(0);
            info.setFileSize(0);
            info.setTaskId(taskId);
            info.setFileName(contentName);
            info.setUrl(requestUrl);
            if (filePath == null) {
                info.setFilePath(FileHelper.getFileDir() + "/" + contentName);
            } else {
                info.setFilePath(filePath);
            }
            info.setMediaType(type);
            info.setMaterialId(materialId);
            info.setCourseId(courseId);
            info.setDownloadStatus(2L);
            DownloadTask download = new DownloadTask(appContext, info, this, platformId, paused, true);
            if (paused) {
                download.setResumable(true);
            } else {
                download.setResumable(false);
            }
            download.setCompleteListener(removeListener);
            download.putListener("public", listener);
            tasks.add(download);
        } else {
            flag = 0;
        }
        return flag;
    }


    /**
     * Passes a callback that does nothing, so pauseAll(Refreshable) always has one to hand on.
     */
    public void pauseAll() {
        pauseAll(new Refreshable() {
            @Override
            public void execute() {

            }
        });
    }

    /**
     * Re-registers the listener under the "public" key on every loaded task, and reattaches
     * removeListener as well. Tasks added later pick up the same field.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            DownloadTask download = tasks.get(i);
            download.setCompleteListener(removeListener);
            download.putListener("public", listener);
        }
    }

    /**
     * Starts the download thread directly by calling its start method.
     */
    public void runTask(DownloadTask.DownloadThread runnable) {
        runnable.start();
    }

    /* package local */
    void onTaskStart(DownloadTask.DownloadThread runnable) {

    }

    /**
     * Stops every loaded task. Exceptions are printed and swallowed.
     */
    public void pauseAll(Refreshable callback) {
        try {
            int size = tasks.size();
            if (size > 0) {
                DownloadTask download;
                for (int i=0; i<size; i++) {
                    download = tasks.get(i);
                    // Only the last task in the list receives the callback, and the others get
                    // null, so the callback is handed to stopAll just once.
                    if (size - 1 == i) {
                        download.stopAll(callback);
                    } else {
                        download.stopAll(null);
                    }
                }
            } else {
                // With no tasks there is nothing to stop, so an "onStopAll" TaskEvent is posted
                // instead. The callback is not invoked in this case.
                EventBus.getDefault().post(new TaskEvent(null, true, "onStopAll"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the task list from the stored records of the current platform and user, first
     * resetting records whose files are gone, and starts the first waiting task. While a task
     * runs nothing is reloaded, so a running download is never doubled. paused is passed to
     * setPaused first.
     */
    public void loadTasks(boolean paused) {
        setPaused(paused);
        if (findFirstPendingTask() == null) {
            loadTasks(appContext, userId, AppUtils.getUserToken(HJApplication.getAppContext()));
        }
    }

    /**
     * Changing the user id also switches the FileHelper user directory and reloads tasks for the
     * new id. Tasks already in the list are cleared by loadTasks and are not stopped here.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        FileHelper.setUserDir(userId);
        String platformId = AppUtils.getUserToken(HJApplication.getAppContext());
        loadTasks(appContext, userId, platformId);
    }

    public void setPaused(boolean paused) {
        // Tasks are marked resumable only on a change from not paused to paused. Unpausing does
        // not reset their resumable flag.
        if (!this.paused && paused) {
            int size = tasks.size();
            for (int i=0; i<size; i++) {
                tasks.get(i).setResumable(true);
            }
        }
        this.paused = paused;
    }

    /**
     * Returns {record count, total of file sizes, total of downloaded sizes} for all of this
     * user's records. For example, records of 100/50 and 200/200 bytes give {2, 300, 250}. On a
     * null list or an exception it returns all zeros.
     */
    public long[] getCacheStats(Context context) {
        long[] cacheStats = new long[3];
        try {
            DownloadInfoDao dao = new DownloadInfoDao(context);
            String platformId = AppUtils.getUserToken(HJApplication.getAppContext());
            List<DownloadInfo> dataList = dao.getAllUserDownloads(this.userId, platformId);
            if (dataList == null || (dataList != null && dataList.size() < 0)) {
                return new long[3];
            }
            long fileNumber = 0;
            fileNumber = dataList.size();
            long fileSize = 0;
            long fileTotalSize = 0;
            for (DownloadInfo info : dataList) {
                fileSize += info.getFileSize();
                fileTotalSize += info.getDownloadSize();
            }
            Logger.error("交通云教育_下载缓存大小和数量测试__", "getCourseCacheNumber :: fileNumber( " + fileNumber + ")" + "fileTotalSize (" + fileSize + ")" + "fileCacheSize(" + fileTotalSize +")");
            cacheStats = new long[]{fileNumber, fileSize, fileTotalSize};
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("交通云教育_下载缓存大小和数量测试__", "getCourseCacheNumber :: " + e.getMessage());
            cacheStats = new long[3];
        }
        return cacheStats;
    }

    /**
     * Builds a snapshot of each loaded task from its start info plus its running flag. Later
     * changes to a task are not reflected in the returned list.
     */
    @Deprecated
    public ArrayList<DownloadTask2> getTaskInfos() {
        ArrayList<DownloadTask2> mDataList = new ArrayList<>();
        DownloadTask task;
        DownloadTask2 task2;
        DownloadInfo info;
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            task = tasks.get(i);
            info = task.getStartInfo();
            task2 = new DownloadTask2();
            task2.setFileName(info.getFileName());
            task2.setRunning(task.isRunning());
            task2.setTaskId(info.getTaskId());
            task2.setFileSize(info.getFileSize());
            task2.setDownloadSize(info.getDownloadSize());
            mDataList.add(task2);
        }
        return mDataList;
    }

    /**
     * Makes the given task the only one running. It returns at once if that task is already
     * running. Otherwise it stops every running task, then starts the matching loaded task.
     */
    public void resumeTask(Context context, String taskId) {
        try {
            int size = tasks.size();
            DownloadTask task = null;
            for (int i=0; i<size; i++) {
                task = tasks.get(i);
                if (task.getTaskId().equals(taskId) && task.isRunning()) {
                    return;
                }
            }
            for (int i=0; i<size; i++) {
                task = tasks.get(i);
                if (task.isRunning()) {
                    task.stopAll(null);
                }
            }
            for (int i=0; i<size; i++) {
                task = tasks.get(i);
                if (task.getTaskId().equals(taskId)) {
                    task.start();
                    return;
                }
            }

            // No loaded task matched, so a task is rebuilt from the stored record, started and
            // appended to tasks. An id with no record does nothing.
            DownloadInfoDao dao = new DownloadInfoDao(context);
            String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
            String userId = AppUtils.getUserToken(HJApplication.getAppContext());
            DownloadInfo info = dao.getDownloadInfoByTask(platformId, userId, taskId);
            if (info != null) {
                DownloadTask download = new DownloadTask(context, info, this, platformId, paused, false);
                download.start();
                download.setCompleteListener(removeListener);
                download.putListener("public", listener);
                tasks.add(download);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same {count, file size, downloaded size} totals as getCacheStats, but only for records at
     * status 2, 3 or 5 of the current platform and user.
     */
    public long[] getUnfinishedCacheStats(Context context) {
        try {
            DownloadInfoDao dao = new DownloadInfoDao(context);
            String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
            String userId = AppUtils.getUserToken(HJApplication.getAppContext());
            List<DownloadInfo> dataList = dao.getAllUserDownloads(platformId, userId);
            List<DownloadInfo> dataList2 = new ArrayList<>();
            for (DownloadInfo info : dataList) {
                if (info.getDownloadStatus() != 3L && info.getDownloadStatus() != 2L
                        && info.getDownloadStatus() != 5L) {
                    continue;
                }
                dataList2.add(info);
            }
            if (dataList2 == null || (dataList2 != null && dataList2.size() < 0)) {
                return new long[3];
            }
            long fileNumber = 0;
            fileNumber = dataList2.size();
            long fileSize = 0;
            long fileTotalSize = 0;
            for (DownloadInfo info : dataList2) {
                fileSize += info.getFileSize();
                fileTotalSize += info.getDownloadSize();
            }
            Logger.error("交通云教育_下载缓存大小和数量测试__", "getCourseCacheNumber :: fileNumber( " + fileNumber + ")" + "fileTotalSize (" + fileSize + ")" + "fileCacheSize(" + fileTotalSize +")");
            return new long[]{fileNumber, fileSize, fileTotalSize};
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("交通云教育_下载缓存大小和数量测试__", "getCourseCacheNumber :: " + e.getMessage());
        }
        return new long[3];
    }



    /**
     * Totals only the status-4 records of this course. A null course throws inside the try block
     * and gives all zeros.
     */
    public long[] getFinishedCacheStats(Context context, Course course) {
        try {
            DownloadInfoDao dao = new DownloadInfoDao(context);
            String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
            String userId = AppUtils.getUserToken(HJApplication.getAppContext());
            List<DownloadInfo> dataList = dao.queryCourseDownloads(platformId, userId, course.courseId);
            List<DownloadInfo> dataList2 = new ArrayList<>();
            for (DownloadInfo info : dataList) {
                if (info.getDownloadStatus() == 4L) {
                    dataList2.add(info);
                }
            }
            if (dataList2 == null || (dataList2 != null && dataList2.size() < 0)) {
                return new long[3];
            }
            long fileNumber = 0;
            fileNumber = dataList2.size();
            long fileSize = 0;
            long fileTotalSize = 0;
            for (DownloadInfo info : dataList2) {
                fileSize += info.getFileSize();
                fileTotalSize += info.getDownloadSize();
            }
            Logger.error("交通云教育_下载缓存大小和数量测试__", "getCourseCacheNumber :: fileNumber( " + fileNumber + ")" + "fileTotalSize (" + fileSize + ")" + "fileCacheSize(" + fileTotalSize +")");
            return new long[]{fileNumber, fileSize, fileTotalSize};
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("交通云教育_下载缓存大小和数量测试__", "getCourseCacheNumber :: " + e.getMessage());
        }
        return new long[3];
    }

    /**
     * Returns 3 as soon as any record of the user has status 3. Otherwise it returns 2, which is
     * also the result when the lookup throws.
     */
    public int getCourseCacheStatus(Context context) {
        try {
            DownloadInfoDao dao = new DownloadInfoDao(context);
            List<DownloadInfo> dataList = dao.getAllUserDownloads(AppUtils.getPlatformId(HJApplication.getAppContext()), AppUtils.getUserToken(HJApplication.getAppContext()));
            for (DownloadInfo obj : dataList) {
                if (obj.getDownloadStatus() == 3L) {
                    return 3;
                }
            }
        } catch (Exception e) {
            Logger.error("交通云教育_下载功能模块__", "getCourseCacheStatus 出现异常 : " + e.getMessage());
        }
        return 2;
    }

    /**
     * Returns the stored status for this task id, or 7 when there is no record or the lookup
     * throws.
     */
    public long getTaskStatus(Context context, String taskId) {
        long status = 7L;
        try {
            DownloadInfoDao dao = new DownloadInfoDao(context);
            DownloadInfo info = dao.getDownloadInfoByTask(AppUtils.getPlatformId(HJApplication.getAppContext()), AppUtils.getUserToken(HJApplication.getAppContext()), taskId);
            if (info != null) {
                status = info.getDownloadStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Resumes the task that saveLastTask recorded. When none matches, it starts the first loaded
     * task, as long as none is running.
     */
    public void resumeLastTask() {
        lastTaskId = CacheManager.getInstance(HJApplication.getAppContext()).getString("LAST_TASK_ID");
        try {
            int count = tasks.size();
            if (!TextUtils.isEmpty(lastTaskId)) {
                for (int i=0; i<count; i++) {
                    DownloadTask task = tasks.get(i);
                    // The match ignores case. After a successful start the in-memory id is
                    // cleared, but the stored LAST_TASK_ID is left unchanged.
                    if (task != null && !TextUtils.isEmpty(task.getTaskId()) && task.getTaskId().equalsIgnoreCase(lastTaskId)) {
                        task.setCompleteListener(removeListener);
                        task.putListener("public", listener);
                        task.start();
                        lastTaskId = "";
                        return;
                    }
                }
            }
            // findFirstPendingTask returns null when no loaded task is running. In that case
            // tasks.get(0) is started.
            DownloadInfo infoPending = findFirstPendingTask();
            if ((infoPending == null || TextUtils.isEmpty(infoPending.getTaskId())) && 0 < count) {
                DownloadTask downloader = tasks.get(0);
                Logger.error("交通云教育_任务启动测试__", "startAllTask :: deletedownloader ::: " + downloader);
                downloader.setCompleteListener(removeListener);
                downloader.putListener("public", listener);
                downloader.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {file size, downloaded size} for the material's record, or {0, 0} when there is none
     * or the lookup throws.
     */
    public long[] getCacheSize(Context context, Material resource) {
        try {
            DownloadInfoDao dao = new DownloadInfoDao(context);
            DownloadInfo info = dao.getDownloadInfoByMaterial(AppUtils.getPlatformId(HJApplication.getAppContext()), AppUtils.getUserToken(HJApplication.getAppContext()), resource.materialId);
            if (info == null) {
                return new long[]{0, 0};
            }
            return new long[]{info.getFileSize(), info.getDownloadSize()};
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("交通云教育_下载缓存大小和数量测试__", "getCourseCacheNumber :: " + e.getMessage());
        }
        return new long[]{0, 0};
    }

    /**
     * Collects the material ids of records at status 2, 3 or 5. Duplicates and nulls are passed
     * through as stored.
     */
    public List<String> getActiveMaterials(Context context) {
        List<String> dataList2 = new ArrayList<>();
        try {
            DownloadInfoDao dao = new DownloadInfoDao(context);
            List<DownloadInfo> dataList = dao.getAllUserDownloads(AppUtils.getPlatformId(HJApplication.getAppContext()), AppUtils.getUserToken(HJApplication.getAppContext()));
            for (DownloadInfo info : dataList) {
                if (info.getDownloadStatus() == 5L ||
                        info.getDownloadStatus() == 3L ||
                        info.getDownloadStatus() == 2L) {
                    dataList2.add(info.getMaterialId());
                }
            }
        } catch (Exception e) {
            Logger.error("交通云教育_下载功能模块__", "getAllDownloadingMaterial 出现异常 : " + e.getMessage());
        }
        return dataList2;
    }

    /**
     * Starts tasks.get(0) only when no loaded task is running and the list is not empty. This is
     * the same check resumeLastTask uses as its fallback.
     */
    public void startFirstTask() {
        try {
            int count = tasks.size();
            DownloadInfo infoPending = findFirstPendingTask();
            if ((infoPending == null || TextUtils.isEmpty(infoPending.getTaskId())) && 0 < tasks.size()) {
                DownloadTask downloader = tasks.get(0);
                Logger.error("交通云教育_任务启动测试__", "startAllTask :: deletedownloader ::: " + downloader);
                downloader.setCompleteListener(removeListener);
                downloader.putListener("public", listener);
                downloader.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 4 when any of the course's records has status 4, and 0 when there are none. A null
     * list throws in the loop and also ends in 0.
     */
    public int getCompletedStatus(Context context, String courseId) {
        try {
            DownloadInfoDao dao = new DownloadInfoDao(context);
            List<DownloadInfo> dataList = dao.queryCourseDownloads(AppUtils.getPlatformId(HJApplication.getAppContext()), AppUtils.getUserToken(HJApplication.getAppContext()), courseId);
            if (dataList != null && dataList.size() <= 0) {
                return 0;
            }
            for (DownloadInfo obj : dataList) {
                if (obj.getDownloadStatus() == 4L) {
                    return 4;
                }
            }
        } catch (Exception e) {
            Logger.error("交通云教育_下载功能模块__", "getCourseCacheStatus 出现异常 : " + e.getMessage());
        }
        return 0;
    }

    /**
     * Returns the stored status of the task keyed by the digest of downloadUrl, taken from
     * getTaskStatus (7 when there is none).
     */
    public long getCacheSizeByResource(Context mApplicationContext, Material mLesson) {
        return getTaskStatus(mApplicationContext, getFolderName(mLesson.downloadUrl));
    }

    public int getStatusByResource(Context mApplicationContext, Material mLesson) {
        return getMaterialStatus(mApplicationContext, mLesson.materialId);
    }

    /**
     * Returns the material's stored status cast to int, or 0 when there is no record or the lookup
     * throws.
     */
    public int getMaterialStatus(Context context, String materialId) {
        int status = 0;
        try {
            DownloadInfoDao dao = new DownloadInfoDao(context);
            DownloadInfo info = dao.getDownloadInfoByMaterial(AppUtils.getPlatformId(HJApplication.getAppContext()), AppUtils.getUserToken(HJApplication.getAppContext()), materialId);
            if (info != null) {
                status = (int) info.getDownloadStatus();
            }
        } catch (Exception e) {
            Logger.error("交通云教育_下载功能模块__", "getMaterialCacheStatus 出现异常 : " + e.getMessage());
        }
        return status;
    }


    /**
     * Returns the start info of the first running loaded task, or null when none runs. With an
     * empty list it always returns null.
     */
    public DownloadInfo findFirstPendingTask() {
        try {
            int count = tasks.size();
            if (count > 0) {
                DownloadTask task;
                for (int i=0; i<count; i++) {
                    task = tasks.get(i);
                    if (task.isRunning()) {
                        return task.getStartInfo();
                    }
                }
                return null;
            } else {
                // Runs only when tasks is empty, and only when both the platform id and the user
                // token are non-empty.
                try {
                    DownloadInfoDao dao = new DownloadInfoDao(HJApplication.getAppContext());
                    String userId = AppUtils.getUserToken(HJApplication.getAppContext());
                    String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
                    ArrayList<DownloadInfo> infoList = new ArrayList<>();
                    if (!TextUtils.isEmpty(platformId) && !TextUtils.isEmpty(userId)) {
                        infoList = dao.queryCompletedDownloads(platformId, userId);
                    }
                    if (infoList.size() > 0) {
                        // No task is loaded, so reset the stored records to status 2
                        for (DownloadInfo info : infoList) {
                            info.setDownloadStatus(2L);
                            dao.saveDownLoadInfo(info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Pauses and removes the first task with this id. The loop breaks right after the removal, so
     * the stale size is never reused.
     */
    public void removeTask(String taskId) {
        DownloadTask task = null;
        int size = tasks.size();
        for (int i=0; i<size; i++) {
            task = tasks.get(i);
            if (task.getTaskId().equals(taskId)) {
                task.pause();
                tasks.remove(task);
                break;
            }
        }
    }

    /**
     * Stops every task. When several are running, the task id of the last running one is what stays
     * stored.
     */
    public void saveLastTask() {
        try {
            DownloadTask task;
            int size = tasks.size();
            for (int i=0; i<size; i++) {
                task = tasks.get(i);
                if (task.isRunning()) {
                    lastTaskId = task.getTaskId();
                    CacheManager.getInstance(HJApplication.getAppContext()).put("LAST_TASK_ID", lastTaskId);
                }
                task.stopAll(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the files and record of a material only when its task record has status 4. Other
     * statuses are left alone.
     */
    public void deleteMaterial(String taskId) {
        DownloadInfoDao dao = new DownloadInfoDao(HJApplication.getAppContext());
        String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
        String userId = AppUtils.getUserToken(HJApplication.getAppContext());
        DownloadInfo info = dao.getDownloadInfoByTask(platformId, userId, taskId);
        if (info != null && info.getDownloadStatus() == 4L) {
            String materialId = info.getMaterialId();
            Material resource = CourseDbUtils.getMaterialById(HJApplication.getAppContext(), materialId);
            if (resource != null) {
                removeTaskCache(HJApplication.getAppContext(), resource);
            }
        }
    }

    /**
     * Removes a task and its data. When the task is running, its "private" and "public" listeners
     * are detached first, so no more callbacks arrive from it during deletion.
     */
    public void deleteTask(String taskId) {
        if (isTaskRunning(taskId)) {
            switchTask(taskId);
        }
        DownloadInfoDao dao = new DownloadInfoDao(HJApplication.getAppContext());
        String platformId = AppUtils.getPlatformId(HJApplication.getAppContext());
        String userId = AppUtils.getUserToken(HJApplication.getAppContext());
        DownloadInfo info = dao.getDownloadInfoByTask(platformId, userId, taskId);
        if (info != null) {
            Logger.error("交通云教育_下载列表管理__", "deleteTask  start.....");
            int count = tasks.size();
            Logger.error("交通云教育_下载列表管理__", "deleteTask  start....." + count);
            boolean isDeleted = false;
            DownloadTask task;
            for (int i=0; i<count; i++) {
                task = tasks.get(i);
                // A loaded task deletes itself through delete. The material cleanup below runs
                // only when no loaded task matched.
                if (task.getTaskId().equals(taskId)) {
                    task.delete();
                    tasks.remove(task);
                    isDeleted = true;
                    break;
                }
            }
            // The cleanup removes the material's record and files through removeTaskCache. Nothing
            // happens when the material is not found in CourseDbUtils.
            if (!isDeleted) {
                if (info != null) {
                    String materialId = info.getMaterialId();
                    Material resource = CourseDbUtils.getMaterialById(HJApplication.getAppContext(), materialId);
                    if (resource != null) {
                        removeTaskCache(HJApplication.getAppContext(), resource);
                        return;
                    }
                }
            }
        } else {
            Logger.error("交通云教育_下载列表管理__", "deleteTask no item can be deleted.。");
        }
    }

    /**
     * Stops only the first task with this task id.
     */
    public void stopTask(String taskId) {
        DownloadTask task = null;
        int size = tasks.size();
        for (int i=0; i<size; i++) {
            task = tasks.get(i);
            if (task.getTaskId().equals(taskId)) {
                task.stopAll(null);
                break;
            }
        }
    }

    /**
     * Only detaches the "private" and "public" listeners of the first task with this id. The task
     * itself keeps running.
     */
    public void switchTask(String taskId) {
        DownloadTask task = findTask(taskId);
        if (task != null) {
            task.removeListener("private");
            task.removeListener("public");
        }
    }

    /**
     * Checks only the first loaded task with this id. An id with no loaded task counts as not
     * running.
     */
    public boolean isTaskRunning(String taskId) {
        DownloadTask task = findTask(taskId);
        if (task != null) {
            return task.isRunning();
        }
        return false;
    }




}

/*
 * Keeps study progress and practice answers in step with the server through static Runnables,
 * which run either on TaskScheduler timers or once on HjMainActivity's thread pool. Going up,
 * studyTimeTask adds study time to the local course database for the material in syncConfig, and
 * submitSyncTask sends unsynced records and unsubmitted practices in one JSON post. Going down,
 * fetchAndUploadTask and pullAndMergeTask request server data and then apply pendingExamAnswers
 * and pendingProgress to local storage while holding the pendingExamAnswers lock. The getInstance
 * variants create the shared instance and set syncConfig, and each scheduling method cancels a
 * task's existing schedule before adding it again, so repeated calls do not stack timers.
 */
package cn.com.brirerel.mooc.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.event.QuestionUpdateTag;
import cn.com.brirerel.mooc.event.UpdateRequest;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.exam.util.AnswerUtil;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * 同步管理器
 */
public class SyncManager {

    /**
     * Marked volatile so the double-checked locking in the getInstance methods never hands out a
     * half-built instance.
     */
    private static volatile SyncManager instance;
    // Context
    private static Context appContext;
    // 学习记录
    private static Material syncConfig;

    /**
     * Iterated while holding the pendingExamAnswers monitor, not its own, so any code that changes
     * this list needs that same lock to avoid a ConcurrentModificationException during a merge.
     */
    public static List<SynchronizeDownMaterial> pendingProgress = new ArrayList<>();
    /**
     * Also the lock object for both merge loops, which read entries but never remove them.
     */
    public static List<SynchronizeDownQuestion> pendingExamAnswers = new ArrayList<>();
    /**
     * Holds only the uploadPendingTask run started after a successful fetch, so cancelSync can
     * interrupt it.
     */
    private static Future syncFuture;

    /**
     * Used as both timing arguments for submitSyncTask, so submits happen once a minute.
     */
    private static int submitIntervalMs = 60_000;
    private static int intervalSec = 60;
    private static int studyTickMs = 5 * 1_000; // 一个时间片 = 5秒
    /**
     * Passed to saveRecordTime on each 5000 ms tick, so the value recorded per tick equals the
     * tick length in seconds.
     */
    private static int studyUploadBatch = 5;
    /**
     * Used as both timing arguments for pullAndMergeTask, one hour in milliseconds.
     */
    private static int hourlySyncMs = 3600_000;
    private static int oneHourSec = 3600;
    private static int twoHoursMs = 2 * 3600_000;
    private static int twoHoursSec = 2 * 3600;
    /**
     * Interval for re-checking whether the download service needs to be started.
     */
    private static int serviceCheckDelayMs = 8_000;
    private static int retryLimit = 10;
    /**
     * Reads the whole interface exception log and uploads it, deleting the file only after a
     * confirmed upload so a failed or rejected upload leaves it for the next run.
     */
    public static Runnable interfaceErrorLogTask = new Runnable() {
        public void run() {
            File interfaceExceptionLogFile = new File(AppUtils.rootDir + "interfaceexception.log");
            if (interfaceExceptionLogFile.exists()) {
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(interfaceExceptionLogFile);
                    byte[] fileContent = new byte[inputStream.available()];
                    if (inputStream.read(fileContent) == -1) {
                    }
                    // An empty log is closed without an upload, and the file is kept.
                    if (fileContent.length > 0) {
                        String uploadResult = MoocApi.uploadExceptionLog(HJApplication.getAppContext(), fileContent);
                        inputStream.close();
                        // Only a reply of "1", in any letter case, counts as success; if the reply
                        // is null, the resulting exception is caught below and the file stays.
                        if (uploadResult.equalsIgnoreCase("1")) {
                            AppUtils.deleteInterfaceExceptionLog();
                        }
                    } else {
                        inputStream.close();
                    }
                } catch (FileNotFoundException notFound) {
                    notFound.printStackTrace();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    private static Runnable tokenSaveTask = new Runnable() {
        public void run() {
            String authToken = AppUtils.getUserToken();
            MoocApi.submitToken(HJApplication.getAppContext(), authToken, null);
        }
    };

    /**
     * Runs every 5 seconds between startLearning and pauseLearning, adding time to the current
     * material's record; failures are printed and the next tick still runs.
     */
    private static Runnable studyTimeTask = new Runnable() {
        public void run() {
            try {
                if (SyncManager.syncConfig != null) {
                    CourseDbUtils.saveRecordTime(SyncManager.appContext, SyncManager.syncConfig.materialId, MaterialTypes.toCode(SyncManager.syncConfig.materialType), studyUploadBatch);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    };

    /**
     * Gathers all local unsynced progress and unsubmitted practices and posts them to the server
     * in a single request.
     */
    private static Runnable submitSyncTask = new Runnable() {
        public void run() {
            // This event is posted on every run, before the task checks whether there is anything
            // to send.
            EventBus.getDefault().post(new UpdateRequest(UpdateRequest.UpdateAction.UPDATE, ""));
            Logger.error("交通云教育_同步模块__", "run runnableSubmit..............");
            final Context context = HJApplication.getAppContext();
            List<QuestionResult> practicesList = ExamCardDao.getInstance("").getUnsubmittedPractices();
            String questionSubmitJson = AnswerUtil.buildQuestionJson(practicesList);
            List<MaterialSyncRecord> unsyncedRecordsList = CourseDbUtils.getUnsyncedRecords();
            String materialSubmitJson = SyncManager.buildMaterialJson(unsyncedRecordsList);
            boolean flagQuestionSubmit = false;
            boolean flagMaterialSubmit = false;
            // Each flag is set only for a non-null, non-empty list; when both are unset, no
            // request is made, although both JSON fragments have already been built.
            if (practicesList != null && (practicesList == null || practicesList.size() > 0)) {
                flagQuestionSubmit = true;
            }

            if (unsyncedRecordsList != null && (unsyncedRecordsList == null || unsyncedRecordsList.size() > 0)) {
                flagMaterialSubmit = true;
            }

            if (flagQuestionSubmit || flagMaterialSubmit) {
                String userAuthToken = AppUtils.getUserToken() + "\",";
                // With token abc and no records the body starts {"token":"abc", then the question
                // fragment, a comma, and "material_List":[] followed by the closing brace.
                final String postData = "{\"token\":" + "\"" + userAuthToken + questionSubmitJson + "," + materialSubmitJson + "}";
                Logger.error("交通云教育_同步模块__", postData);
                MoocApi.submitSyncData(context, postData, new ResultCallback() {
                    public void onResponse(Object object) {
                    }

                    public void onSuccess(Object object) {
                        Logger.error("交通云教育_同步模块__", "同步成功后，处理本地的进度同步状态更新。");
                        // The records and practices sent are marked as synced only on success.
                        // After an error or a failure code they stay unsynced and go out again on
                        // the next run.
                        CourseDbUtils.markAllSynchronized(unsyncedRecordsList);
                        Logger.error("交通云教育_同步模块__", "同步成功后，处理本地的练习同步状态更新。");
                        ExamCardDao.getInstance("").markUnsubmittedAsSubmitted(practicesList);
                    }

                    public void onError(Exception exception) {
                        Logger.error("交通云教育_同步模块__", "想服务器提交同步数据异常 : " + exception.getMessage());
                    }

                    // Only codes 2 and 3 are logged as failures; other codes are ignored and
                    // nothing is marked as synced.
                    public void onProgress(int code) {
                        if (2 == code || 3 == code) {
                            Logger.error("交通云教育_同步模块__", "想服务器提交同步数据失败 : " + code);
                        }

                    }

                    public void onStart() {
                    }
                });
            }

        }
    };

    /**
     * Applies server-supplied answers and progress to local storage and runs through syncFuture,
     * so cancelSync can interrupt it.
     */
    private static Runnable uploadPendingTask = new Runnable() {
        public void run() {
            synchronized (SyncManager.pendingExamAnswers) {
                Iterator questionIterator = SyncManager.pendingExamAnswers.iterator();

                while (questionIterator.hasNext()) {
                    SynchronizeDownQuestion question = (SynchronizeDownQuestion) questionIterator.next();
                    // Converts the stored selected index into the int form that updateFromServer
                    // takes.
                    int optionValue = AnswerUtil.getOptionTexts(question.selectedIndex);
                    ExamCardDao.getInstance("").updateFromServer(question.questionId, question.collectionState,
                            question.answerState, optionValue);
                }

                // Posted after the answers are written and before the material updates, so
                // listeners see the question changes first.
                EventBus.getDefault().post(new QuestionUpdateTag());
                Logger.error("交通云教育_同步模块__", SyncManager.pendingProgress.toString());
                Iterator materialIterator = SyncManager.pendingProgress.iterator();

                while (materialIterator.hasNext()) {
                    SynchronizeDownMaterial material = (SynchronizeDownMaterial) materialIterator.next();
                    String materialId = material.materialId;
                    // Each material gets its time, progress and update time written first, then
                    // its finished state.
                    CourseDbUtils.updateSynchronizeBean(materialId, material.totalTime, material.studyProgress, material.updateTime);
                    CourseDbUtils.updateMaterialStatus(materialId, material.isFinished);
                }

            }
        }
    };

    /**
     * Requests sync data from the server and, on success, starts the merge on the thread pool.
     */
    private static Runnable fetchAndUploadTask = new Runnable() {
        public void run() {
            final Context context = HJApplication.getAppContext();
            // Nothing is requested without a stored user token.
            if (!TextUtils.isEmpty(AppUtils.getUserToken())) {
                MoocApi.fetchSyncData(context, new ResultCallback() {
                    public void onResponse(Object object) {
                    }

                    public void onSuccess(Object object) {
                        // The Future is stored so that a later cancelSync or restartSync can
                        // interrupt this merge.
                        SyncManager.syncFuture = HjMainActivity.getThreadPool().submit(SyncManager.uploadPendingTask);
                    }

                    public void onError(Exception exception) {
                        Logger.error("交通云教育_同步模块__", "从服务器同步数据时异常，请检查网络。");
                    }

                    // Every progress code is treated as a failure here, and no merge is started.
                    public void onProgress(int code) {
                        Logger.error("交通云教育_同步模块__", "从服务器同步数据时失败。");
                    }

                    public void onStart() {
                    }
                });
            }

        }
    };

    /**
     * Starts DownLoadService when no download manager exists yet, so repeated checks do not start
     * it again once the manager is up.
     */
    private static Runnable downloadServiceStarterTask = new Runnable() {
        public void run() {
            try {
                DownloadManager downloadManager = DownLoadService.getDownloadManager(HJApplication.getAppContext());
                String userId = AppUtils.getUserToken(HJApplication.getAppContext());
                String userName = AppUtils.getUserName(HJApplication.getAppContext());
                // Both the token and the user name must be present before the service is started.
                if (downloadManager == null && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                    HJApplication.getAppContext().startService(new Intent(HJApplication.getAppContext(), DownLoadService.class));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    };
    /**
     * Performs the same merge as uploadPendingTask, but directly inside the success callback,
     * without a token check and outside syncFuture, so cancelSync cannot stop it.
     */
    private static Runnable pullAndMergeTask = new Runnable() {
        public void run() {
            MoocApi.pullSyncData(HJApplication.getAppContext(), new ResultCallback() {
                public void onResponse(Object o) {
                }

                public void onSuccess(Object o) {
                    synchronized (SyncManager.pendingExamAnswers) {
                        Iterator questionIterator = SyncManager.pendingExamAnswers.iterator();

                        while (questionIterator.hasNext()) {
                            SynchronizeDownQuestion question = (SynchronizeDownQuestion) questionIterator.next();
                            int optionValue = AnswerUtil.getOptionTexts(question.selectedIndex);
                            ExamCardDao.getInstance("").updateFromServer(question.questionId, question.collectionState,
                                    question.answerState, optionValue);
                        }

                        EventBus.getDefault().post(new QuestionUpdateTag());
                        Logger.error("交通云教育_同步模块__", SyncManager.pendingProgress.toString());
                        Iterator materialIterator = SyncManager.pendingProgress.iterator();

                        while (materialIterator.hasNext()) {
                            SynchronizeDownMaterial material = (SynchronizeDownMaterial) materialIterator.next();
                            String materialId = material.materialId;
                            CourseDbUtils.updateSynchronizeBean(materialId, material.totalTime, material.studyProgress, material.updateTime);
                            CourseDbUtils.updateMaterialStatus(materialId, material.isFinished);
                        }

                    }
                }

                public void onError(Exception exception) {
                    Logger.error("交通云教育_同步模块__", "从服务器同步数据时异常，请检查网络。");
                }

                public void onProgress(int code) {
                    Logger.error("交通云教育_同步模块__", "从服务器同步数据时失败。");
                }

                public void onStart() {
                }
            });
        }
    };

    /**
     * Private, so instances come only from the getInstance methods, which set appContext as a side
     * effect.
     */
    private SyncManager() {
        appContext = HJApplication.getAppContext();
    }

    /**
     * Double-checked locking: the unlocked check skips synchronisation once the instance exists,
     * and the locked check stops two threads from both creating it.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }

        return instance;
    }

    public static SyncManager getInstanceWithConfig(Material config) {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }

        // Assigned outside the lock on every call, so when calls overlap the last caller's
        // material wins.
        syncConfig = config;
        return instance;
    }

    public static SyncManager getInstanceForToken(String id) {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }

        // The id is looked up as a material id; if the lookup returns null, studyTimeTask stops
        // recording.
        syncConfig = CourseDbUtils.getMaterialById(HJApplication.getAppContext(), id);
        return instance;
    }

    /**
     * Builds the material_List fragment; two records give "material_List":[r0,r1], and a null or
     * empty list gives "material_List":[].
     */
    private static String buildMaterialJson(List<MaterialSyncRecord> records) {
        String json = "\"material_List\":[";
        int index;
        if (records != null && records.size() > 0) {
            for (index = 0; index < records.size(); ++index) {
                MaterialSyncRecord record = records.get(index);
                if (index == records.size() - 1) {
                    json = json + record.toJsonString();
                } else {
                    json = json + record.toJsonString() + ",";
                }
            }
        }

        json = json + "]";
        return json;
    }

    public static void startLearning() {
        TaskScheduler.getInstance().startTimer();
        // Cancels any study timer that is already running, so calling startLearning twice does not
        // double-count time.
        SyncManager.pauseLearning();
        Logger.info("交通云教育_同步模块__", "开始学习了.");
        // Study time is first saved 5 seconds after the start; leaving before then records nothing
        // for the partial tick.
        TaskScheduler.getInstance().schedule(SyncManager.studyTimeTask, (long) SyncManager.studyTickMs, (long) SyncManager.studyTickMs);
    }

    public static void pauseLearning() {
        Logger.info("交通云教育_同步模块__", "学习暂停了.");
        if (TaskScheduler.getInstance().isScheduled(studyTimeTask)) {
            TaskScheduler.getInstance().cancel(studyTimeTask);
        }

    }

    /**
     * The first automatic submit comes one full interval after this call; use runSubmitSync for an
     * immediate one.
     */
    public static void scheduleSubmitSync() {
        TaskScheduler.getInstance().startTimer();
        if (TaskScheduler.getInstance().isScheduled(submitSyncTask)) {
            TaskScheduler.getInstance().cancel(submitSyncTask);
        }

        TaskScheduler.getInstance().schedule(SyncManager.submitSyncTask, (long) SyncManager.submitIntervalMs, (long) SyncManager.submitIntervalMs);
    }

    public static void scheduleHourlySync() {
        TaskScheduler.getInstance().startTimer();
        if (TaskScheduler.getInstance().isScheduled(pullAndMergeTask)) {
            TaskScheduler.getInstance().cancel(pullAndMergeTask);
        }

        TaskScheduler.getInstance().schedule(SyncManager.pullAndMergeTask, (long) SyncManager.hourlySyncMs, (long) SyncManager.hourlySyncMs);
    }

    /**
     * Gives a first check almost at once, then a repeat at the 8000 ms interval.
     */
    public static void scheduleServiceCheck() {
        TaskScheduler.getInstance().startTimer();
        if (TaskScheduler.getInstance().isScheduled(downloadServiceStarterTask)) {
            TaskScheduler.getInstance().cancel(downloadServiceStarterTask);
        }

        TaskScheduler.getInstance().schedule(SyncManager.downloadServiceStarterTask, 1L, (long) SyncManager.serviceCheckDelayMs);
    }

    /**
     * One-off immediate pull and merge, separate from the hourly schedule.
     */
    public static void runPullAndMerge() {
        HjMainActivity.getThreadPool().execute(pullAndMergeTask);
    }

    /**
     * Affects only the tracked uploadPendingTask; timer schedules and pullAndMergeTask keep
     * running.
     */
    public static void cancelSync() {
        Logger.error("交通云教育_同步模块__", "停止所有的同步动作。");

        try {
            if (syncFuture != null) {
                syncFuture.cancel(true);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Interrupts any running tracked merge before fetching again, so two tracked merges do not
     * overlap.
     */
    public static void restartSync() {
        cancelSync();
        HjMainActivity.getThreadPool().execute(fetchAndUploadTask);

    }

    /**
     * Runs a submit right away without changing the one-minute schedule.
     */
    public static void runSubmitSync() {
        HjMainActivity.getThreadPool().execute(submitSyncTask);

    }
}

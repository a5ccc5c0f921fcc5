/*
 * Pulls a course's synchronized data from the server when the service is started with a course id,
 * then writes that data into local storage. The id arrives as the sync_obj extra.
 * MoocApi.syncDownByCourse runs the request, and on success the callback applies the answer and
 * study-progress records held in SyncManager's shared lists to ExamCardDao and CourseDbUtils.
 * Subscribers learn of question changes through an EventBus event, and a per-course cache flag
 * marks the course as synced.
 */
package cn.com.brirerel.mooc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.event.QuestionUpdateTag;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.util.AnswerUtil;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.sync.SynchronizeDownMaterial;
import cn.com.brirerel.mooc.sync.SynchronizeDownQuestion;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import org.greenrobot.eventbus.EventBus;

public class SynchronizeService extends Service {
    private final static String TAG = SynchronizeService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service in a sticky start mode;
        // such an intent is skipped.
        if (intent != null) {
            final String courseId = intent.getStringExtra("sync_obj");
            final Context context = HJApplication.getAppContext();
            // Without a course id no request is made.
            if (TextUtils.isEmpty(courseId)) {
                return super.onStartCommand(intent, flags, startId);
            }
            MoocApi.syncDownByCourse(context, courseId, new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int progress) {
                    Logger.error(TAG, "从服务器同步数据时失败。");
                }

                @Override
                public void onError(Exception e) {
                    Logger.error(TAG, "从服务器同步数据时异常，请检查网络。");
                }

                @Override
                public void onResponse(Object response) {

                }

                @Override
                public void onSuccess(Object response) {
                    // Locks the shared answer list for the whole update, so other code that
                    // synchronizes on this list waits until both lists and the flag are written.
                    // pendingProgress is read under this same lock and has no lock of its own.
                    synchronized (SyncManager.pendingExamAnswers) {
                        // 更新收藏和问题的答案结果
                        for (SynchronizeDownQuestion bean : SyncManager.pendingExamAnswers) {
                            final String questionId = bean.questionId;
                            final String collectionState = bean.collectionState;
                            final String answerState = bean.answerState;
                            // AnswerUtil converts the selected index into the int form that is
                            // stored with the card.
                            final int answer = AnswerUtil.getOptionTexts(bean.selectedIndex);
                            ExamCardDao.getInstance("").updateFromServer(questionId, collectionState, answerState,
                                    answer);
                        }
                        // Posted once after all answers are written, not once per question, so
                        // subscribers refresh a single time.
                        EventBus.getDefault().post(new QuestionUpdateTag());

                        // 更新学习时长
                        Logger.error(TAG, SyncManager.pendingProgress.toString());
                        for (SynchronizeDownMaterial bean : SyncManager.pendingProgress) {
                            final String materialId = bean.materialId;
                            final String status = bean.isFinished;
                            // Each material gets its total time, progress and update time first,
                            // and then its finish status.
                            CourseDbUtils.updateSynchronizeBean(materialId, bean.totalTime, bean.studyProgress, bean.updateTime);
                            CourseDbUtils.updateMaterialStatus(materialId, status);
                        }

                        //标识同步完成
                        final CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                        // The key is per course: course id 42 gives the key _IS_SYNC_42 with the
                        // value true.
                        cacheManager.put("_IS_SYNC_" + courseId, "true");
                    }
                }
            });
        }
        // Returns the base class's default start mode whether or not a sync was requested.
        return super.onStartCommand(intent, flags, startId);
    }
}

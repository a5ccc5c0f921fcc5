package cn.com.brirerel.mooc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.RequestCallback;
import cn.com.brirerel.mooc.crypto.CryptoUtils;
import cn.com.brirerel.mooc.event.VideoDownloadEvent;
import cn.com.brirerel.mooc.utils.AppConstants;
import cn.com.brirerel.mooc.utils.AppUtils;
import cn.com.brirerel.mooc.utils.FileMoveUtils;
import cn.com.brirerel.mooc.utils.FileUtil;
import cn.com.brirerel.mooc.utils.FileUtils;
import cn.com.brirerel.mooc.utils.LogUtil;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;
import cn.com.brirerel.openlibrary.okhttputils.request.GetRequest;

import de.greenrobot.event.EventBus;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 视频下载service
 */

public class VideoDownloadService extends Service {

    private String videoUrl;
    private String videoPlayUrl;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        LogUtil.log("VideoDownloadService", "onCreate");
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.log("VideoDownloadService", "onStartCommand");
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        videoUrl = intent.getStringExtra("video_url");
        videoPlayUrl = intent.getStringExtra("video_play_url");
        if (videoUrl == null || TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(this, R.string.str_download_address_error, Toast.LENGTH_SHORT).show();
            return super.onStartCommand(intent, flags, startId);
        }
        final String fileName = FileUtils.getFileName(videoUrl);
        String token = AppUtils.getUserToken(getApplicationContext());
        videoUrl = videoUrl + "&token=" + token;
        final int position = intent.getIntExtra("intent_video_position", -1);

        ((GetRequest) OkHttpUtils.get(videoUrl).tag(videoUrl))
            .execute(
                new FileCallback(AppConstants.VIDEO_CACHE_TEMP_DIR, fileName) {
                    @Override public void downloadProgress(long total, long current,
                        float progress, long networkSpeed) {
                        LogUtil.log("VideoDownloadService", progress + "");
                        if (progress < 1) {
                            //更新下载进度
                            EventBus.getDefault()
                                .c(new VideoDownloadEvent((int) (progress * 100),
                                    VideoDownloadEvent.DownloadStatus.VIDEO_DOWNLOADING, position));
                        } else if (progress == 1) {
                            //下载完成
                            EventBus.getDefault()
                                .c(new VideoDownloadEvent((int) (progress * 100),
                                    VideoDownloadEvent.DownloadStatus.VIDEO_DOWNLOADED, position));
                        }
                    }

                    @Override public void onError(Call call, Response response, Exception e) {
                        LogUtil.log("VideoDownloadService", "Exception");
                        //下载出现异常
                        EventBus.getDefault()
                            .c(new VideoDownloadEvent(
                                VideoDownloadEvent.DownloadStatus.VIDEO_DOWNLOADEXCEPTION,
                                position));
                    }

                    @Override public void onSuccess(Object o, Call call, Response response) {
                        this.onDownloaded((File) o, call, response);
                    }

                    public void onDownloaded(File file, Call call, Response response) {
                        LogUtil.log("VideoDownloadService", "finish");
                        final File dstFile = new File(AppConstants.VIDEO_CACHE_DIR,
                            fileName + FileUtil.getFileSuffix(videoPlayUrl));
                        LogUtil.log("VideoDownloadService",
                            AppConstants.VIDEO_CACHE_DIR + fileName + FileUtil.getFileSuffix(videoPlayUrl));
                        if (!new File(AppConstants.VIDEO_CACHE_DIR).exists()) {
                            new File(AppConstants.VIDEO_CACHE_DIR).mkdir();
                        }
                        //移动到指定的文件夹
                        FileMoveUtils.move(file, dstFile, new RequestCallback() {
                            @Override public void onMoveFailed(int what) {
                                LogUtil.log("VideoDownloadService", "移动失败");
                            }

                            @Override public void onException(Exception e) {
                                LogUtil.log("VideoDownloadService", "e:" + e);
                            }

                            @Override public void onMoveSuccess(Object t) {
                                //移动成功， 加密下载好的文件
                                try {
                                    CryptoUtils.encryptFile(
                                        AppConstants.VIDEO_CACHE_DIR + fileName + FileUtil.getFileSuffix(
                                            videoPlayUrl));
                                    LogUtil.log("VideoDownloadService", "加密成功");
                                } catch (Exception e) {
                                    //加密失败
                                    dstFile.delete();
                                    LogUtil.log("VideoDownloadService", "e:" + e);
                                    e.printStackTrace();
                                }
                                EventBus.getDefault()
                                    .c(new VideoDownloadEvent(
                                        VideoDownloadEvent.DownloadStatus.VIDEO_DOWNLOADED,
                                        position));
                            }
                        });
                    }
                });
        return super.onStartCommand(intent, flags, startId);
    }
}

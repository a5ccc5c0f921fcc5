/*
 * Downloads one video for each start request into a temporary folder, moves it to the video folder
 * and encrypts its head. Progress and outcome are posted as VideoEvent messages on EventBus,
 * tagged with the caller's list position. onStartCommand reads the URLs from the intent, names the
 * file by the MD5 of the URL and starts an asynchronous download; the callback chain then copies
 * the file and encrypts it. Each final path (download error, copy error, encryption failure,
 * success) posts one event and calls stopSelf with that request's startId, so the service stops
 * only after the most recent request ends.
 */
package cn.com.brirerel.mooc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.event.VideoEvent;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.FileCopier;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 视频下载service
 */

public class VideoDownloadService extends Service {

    /**
     * Overwritten by every start request; the callbacks use the final locals taken from it, so
     * overlapping downloads keep their own names.
     */
    private String videoUrl;
    private String videoPlayUrl;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        Logger.debug("VideoDownloadService", "onCreate");
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, final int startId) {
        Logger.debug("VideoDownloadService", "onStartCommand");
        // The intent is null when a restarted service has no request to redeliver.
        if (intent == null) return super.onStartCommand(intent, flags, startId);
        videoUrl = intent.getStringExtra("video_url");
        videoPlayUrl = intent.getStringExtra("video_play_url");
        // TextUtils.isEmpty covers null too, so a missing or empty URL shows a toast and starts no
        // download.
        if (videoUrl == null || TextUtils.isEmpty(videoUrl)) {
            Toast.makeText(this, R.string.str_download_address_error, Toast.LENGTH_SHORT).show();
            return super.onStartCommand(intent, flags, startId);
        }
        // Named as the video screen looks for it: the MD5 of the URL, taken before the token is added.
        final String fileName = FileMd5Checker.computeMd5(videoUrl);
        final String playUrl = videoPlayUrl;
        String token = AppUtils.getUserToken(getApplicationContext());
        // The token is appended with "&", which leaves the file name computed above unchanged.
        videoUrl = videoUrl + "&token=" + token;
        // Position is -1 when the caller did not supply one; it is echoed in every event for this
        // download.
        final int position = intent.getIntExtra("intent_video_position", -1);

        OkHttpUtils.get(videoUrl).tag(videoUrl)
            .execute(
                new FileCallback(Constants.VIDEO_TEMP_DIR, fileName) {
                    @Override public void downloadProgress(long total, long current,
                        float progress, long networkSpeed) {
                        Logger.debug("VideoDownloadService", progress + "");
                        // Progress runs from 0 to 1 and becomes a percentage, for example 0.37
                        // posts 37. Reaching 1 still posts DOWNLOADING at 100; DOWNLOADED is only
                        // posted after the file has been copied and encrypted.
                        if (progress < 1) {
                            //更新下载进度
                            EventBus.getDefault()
                                .post(new VideoEvent((int) (progress * 100),
                                    VideoEvent.VideoState.VIDEO_DOWNLOADING, position));
                        } else if (progress == 1) {
                            //下载完成，拷贝和加密之后才发 DOWNLOADED
                            EventBus.getDefault()
                                .post(new VideoEvent((int) (progress * 100),
                                    VideoEvent.VideoState.VIDEO_DOWNLOADING, position));
                        }
                    }

                    @Override public void onError(Call call, Response response, Exception e) {
                        Logger.debug("VideoDownloadService", "Exception");
                        //下载出现异常
                        EventBus.getDefault()
                            .post(new VideoEvent(
                                VideoEvent.VideoState.VIDEO_DOWNLOADEXCEPTION,
                                position));
                        // Stops only if this startId is the most recent one, so other running
                        // downloads continue.
                        VideoDownloadService.this.stopSelf(startId);
                    }

                    @Override public void onSuccess(File o, Call call, Response response) {
                        this.onDownloaded(o, call, response);
                    }

                    public void onDownloaded(File file, Call call, Response response) {
                        Logger.debug("VideoDownloadService", "finish");
                        // The final name is the URL's MD5 plus the suffix that
                        // FileUtils.getSuffixWithDot takes from the play URL.
                        final File dstFile = new File(Constants.VIDEO_DIR,
                            fileName + FileUtils.getSuffixWithDot(playUrl));
                        Logger.debug("VideoDownloadService",
                            Constants.VIDEO_DIR + fileName + FileUtils.getSuffixWithDot(playUrl));
                        if (!new File(Constants.VIDEO_DIR).exists()) {
                            // mkdir creates only the last directory level.
                            new File(Constants.VIDEO_DIR).mkdir();
                        }
                        //移动到指定的文件夹
                        FileCopier.copyFileAsync(file, dstFile, new ResultCallback() {
                            @Override public void onStart() {
                            }

                            @Override public void onProgress(int code) {
                            }

                            @Override public void onResponse(Object response) {
                            }

                            @Override public void onError(Exception e) {
                                Logger.debug("VideoDownloadService", "e:" + e);
                                EventBus.getDefault()
                                    .post(new VideoEvent(
                                        VideoEvent.VideoState.VIDEO_DOWNLOADEXCEPTION,
                                        position));
                                VideoDownloadService.this.stopSelf(startId);
                            }

                            @Override public void onSuccess(Object t) {
                                //移动成功， 加密下载好的文件的头部（播放时只解密头部）
                                try {
                                    FileCrypto.encryptHead(
                                        Constants.VIDEO_DIR + fileName + FileUtils.getSuffixWithDot(
                                            playUrl));
                                    Logger.debug("VideoDownloadService", "加密成功");
                                } catch (Exception e) {
                                    //加密失败
                                    dstFile.delete();
                                    Logger.debug("VideoDownloadService", "e:" + e);
                                    e.printStackTrace();
                                    EventBus.getDefault()
                                        .post(new VideoEvent(
                                            VideoEvent.VideoState.VIDEO_DOWNLOADEXCEPTION,
                                            position));
                                    VideoDownloadService.this.stopSelf(startId);
                                    return;
                                }
                                // Posted only after both the copy and the encryption have
                                // succeeded.
                                EventBus.getDefault()
                                    .post(new VideoEvent(
                                        VideoEvent.VideoState.VIDEO_DOWNLOADED,
                                        position));
                                VideoDownloadService.this.stopSelf(startId);
                            }
                        });
                    }
                });
        // Returns at once with the default start mode while the download continues in the
        // background.
        return super.onStartCommand(intent, flags, startId);
    }
}

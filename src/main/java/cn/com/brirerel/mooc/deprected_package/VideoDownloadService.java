/*
 * Downloads one video per start request, saves it in the video directory under an MD5-based name
 * and encrypts its head, reporting progress and outcome as VideoEvent posts on the default
 * EventBus. Each start sends an OkHttp GET that writes to a temp file; the download callback
 * copies that file asynchronously and the copy callback encrypts the copy, so the steps run in
 * that order. Every ending path of a started download posts a VideoEvent for the intent's position
 * and calls stopSelf with that request's startId.
 */
package cn.com.brirerel.mooc.deprected_package;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.event.VideoEvent;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.FileCopier;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;
import cn.com.brirerel.openlibrary.okhttputils.request.GetRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public class VideoDownloadService extends Service {
    /**
     * Overwritten by each start request; the callbacks use final locals captured per request
     * instead, so concurrent downloads keep their own names and positions.
     */
    private String videoUrl;
    private String videoPlayUrl;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("VideoDownloadService", "onCreate");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Logger.debug("VideoDownloadService", "onStartCommand");
        // A null intent goes straight to the superclass; so does an intent with a missing or empty
        // video_url, with no download and no event.
        if (null != intent) {
            videoUrl = intent.getStringExtra("video_url");
            videoPlayUrl = intent.getStringExtra("video_play_url");
            if (videoUrl != null && !TextUtils.isEmpty(videoUrl)) {
                //得到文件名，用于后面保存视频为这个文件名
                final String md5 = FileMd5Checker.getMd5(videoUrl);
                final String playUrl = videoPlayUrl;
                //带上token下载
                String token = AppUtils.getUserToken();
                // The token is joined with "&", so the URL is expected to carry a query string
                // already.
                videoUrl = videoUrl + "&token=" + token;
                // Defaults to -1 when the extra is missing; it is only passed on in the events.
                final int position = intent.getIntExtra("intent_video_position", -1);
                ((GetRequest) OkHttpUtils.get(videoUrl).tag(videoUrl))
                        .execute(new FileCallback(Constants.VIDEO_TEMP_DIR, md5) {
                            @Override
                            public void onSuccess(File path, Call call, Response response) {

                                Logger.debug("VideoDownloadService", "finish");
                                //开始拷贝视频到指定目录
                                //视频目录里有多个文件夹的话，要判断一下是否有这个文件夹，没有的话就新建。
                                final File file = new File(Constants.VIDEO_DIR, md5 + FileUtils.getSuffixWithDot(playUrl));
                                Logger.debug("VideoDownloadService", Constants.VIDEO_DIR + md5 + FileUtils.getSuffixWithDot(playUrl));

                                // File.mkdir creates only the last directory level, so this relies
                                // on the parent of VIDEO_DIR existing.
                                if (!new File(Constants.VIDEO_DIR).exists()) {
                                    new File(Constants.VIDEO_DIR).mkdir();
                                }


                                FileCopier.copyFileAsync(path, file, new ResultCallback() {
                                    @Override
                                    public void onError(Exception e) {
                                        Logger.debug("VideoDownloadService", "e:" + e);
                                        EventBus.getDefault().post(new VideoEvent(VideoEvent.VideoState.VIDEO_DOWNLOADEXCEPTION, position));
                                        VideoDownloadService.this.stopSelf(startId);
                                    }

                                    @Override
                                    public void onSuccess(Object object) {
                                        //加密
                                        try {
                                            // Encrypting after the copy means a failure here
                                            // deletes the copied file and reports
                                            // VIDEO_DOWNLOADEXCEPTION instead of VIDEO_DOWNLOADED.
                                            FileCrypto.encryptHead(Constants.VIDEO_DIR + md5 + FileUtils.getSuffixWithDot(playUrl));
                                            Logger.debug("VideoDownloadService", "加密成功");
                                        } catch (Exception e) {
                                            //失败删除文件
                                            file.delete();
                                            Logger.debug("VideoDownloadService", "e:" + e);
                                            e.printStackTrace();
                                            EventBus.getDefault().post(new VideoEvent(VideoEvent.VideoState.VIDEO_DOWNLOADEXCEPTION, position));
                                            VideoDownloadService.this.stopSelf(startId);
                                            return;
                                        }
                                        // Posted only when encryption succeeded.
                                        EventBus.getDefault().post(new VideoEvent(VideoEvent.VideoState.VIDEO_DOWNLOADED, position));
                                        // stopSelf(startId) stops the service only when startId is
                                        // the most recent start request, so a newer download still
                                        // in progress keeps it running.
                                        VideoDownloadService.this.stopSelf(startId);
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        Logger.debug("VideoDownloadService", "移动失败");
                                    }

                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onResponse(Object response) {

                                    }
                                });
                            }

                            @Override
                            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                Logger.debug("VideoDownloadService", progress + "");
                                // Progress is a fraction, so 0.42 is posted as 42 with
                                // DOWNLOADING. Exactly 1.0 also posts DOWNLOADING; DOWNLOADED is
                                // posted only after the copy.
                                if (progress < 1.0) {
                                    EventBus.getDefault().post(new VideoEvent((int) (progress * 100), VideoEvent.VideoState.VIDEO_DOWNLOADING, position));
                                } else if (progress == 1.0) {
                                    EventBus.getDefault().post(new VideoEvent((int) (progress * 100), VideoEvent.VideoState.VIDEO_DOWNLOADING, position));
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                Logger.debug("VideoDownloadService", "Exception");
                                EventBus.getDefault().post(new VideoEvent(VideoEvent.VideoState.VIDEO_DOWNLOADEXCEPTION, position));
                                VideoDownloadService.this.stopSelf(startId);
                            }
                        });

            }
            // Returns the superclass's default start mode.
            return super.onStartCommand(intent, flags, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }

    }
}

/*
 * Launch splash screen. It starts NotificationService, then either opens GuideActivity for this
 * app version, or shows two layered images and moves to StartActivity after a delay. Two
 * DelayedTask runnables are posted on SplashHandler: the fade at 100 ms and the jump after 2500 ms
 * or after a delay taken from the cached boot config. The fade crossfades the first image out and
 * the second in, loading the config's first image name into the second view when present.
 * onDestroy removes both tasks and all handler messages, so neither runs after the screen is gone.
 */
package cn.com.brirerel.mooc.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main.GuideActivity;
import cn.com.brirerel.mooc.service.NotificationService;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    /**
     * Runs one of two actions chosen by tag: "instance1" plays the fade, "instance2" jumps to
     * StartActivity, and any other tag does nothing. The activity is held weakly so a pending task
     * cannot keep it alive.
     */
    public static class DelayedTask implements Runnable {

        public DelayedTask(SplashActivity activity, String tag) {
            activityRef = new WeakReference<>(activity);
            this.tag = tag;
        }

        @Override
        public void run() {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (tag.equalsIgnoreCase("instance1")) {
                activity.playFadeAnimation();
            } else if (tag.equalsIgnoreCase("instance2")) {
                activity.jumpToStart();
            }
        }

        final private WeakReference<SplashActivity> activityRef;
        private String tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before setContentView, or the framework throws.
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        startService(new Intent(this, NotificationService.class));
        ActivityStack.getInstance().push(this);


        splashImage1 = (ImageView) findViewById(R.id.iv_splash1);
        splashImage1.setVisibility(View.VISIBLE);

        splashImage2 = (ImageView) findViewById(R.id.iv_splash2);
        splashImage2.setVisibility(View.GONE);

        String appVersion = AppUtils.getVersionName(context);

        // The key includes the version name, so each new version reads a fresh, empty flag and
        // shows the guide again. This repeats until a value other than "false" is stored under
        // that key.
        String guideHide = CacheManager.getInstance(HJApplication.getAppContext()).getString("_guide_" + appVersion);

        // The guide opens when the flag is empty or "false" in any case; any other value takes the
        // splash path.
        if (TextUtils.isEmpty(guideHide) || (!TextUtils.isEmpty(guideHide) && guideHide.equalsIgnoreCase("false"))) {
            AppUtils.startActivity(this, GuideActivity.createIntent(this));
            finish();
            return ;
        } else {
            // The splash pictures AppUpdateService keeps from the server's boot config.
            Object bootData = CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("_boot_data_");
            // Anything that is not a StartConfigResponse, including null, leaves startConfig null,
            // and the defaults apply.
            if (bootData instanceof StartConfigResponse) {
                startConfig = (StartConfigResponse) bootData;
            }
            ImageLoader.getInstance().displayResource(splashImage2, R.drawable.home_log_big);
            // The fade starts 100 ms after creation.
            handler.postDelayed(fadeTask, 100);

            int delayTime = 2500;
            if (startConfig != null && startConfig.items != null && startConfig.items.size() > 0) {
                // The first item's id plus 1000 becomes the delay in ms; for example, an id of
                // 2000 gives 3000 ms. Without a config or items, the delay stays 2500 ms.
                delayTime = startConfig.items.get(0).id + 1000;
            }

            handler.postDelayed(jumpTask, delayTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removing both tasks and every pending message stops a late jump from starting
            // StartActivity after this screen is destroyed. The try block keeps any failure here
            // from escaping onDestroy.
            handler.removeCallbacks(fadeTask);
            handler.removeCallbacks(jumpTask);
            handler.removeCallbacksAndMessages(null);
            fadeTask = null;
            jumpTask = null;
            ActivityStack.getInstance().remove(this);
            RefWatcher watcher = HJApplication.getRefWatcher(context);
            if (watcher != null) {
                watcher.watch(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SplashHandler extends Handler {

        private SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
        }

        final private WeakReference<SplashActivity> activityRef;
    }

    /**
     * Carries the two delayed tasks; it is created with the instance, before onCreate posts to it.
     */
    private SplashHandler handler = new SplashHandler(this);

    private void playFadeAnimation() {
        if (startConfig != null) {
            if (startConfig.items != null && startConfig.items.size() > 0) {
                ImageLoader.getInstance().displayImage(context, splashImage2, startConfig.items.get(0).name);
            }
        }

        // The first image fades from opaque to clear over 400 ms. When that ends, the first image
        // is hidden and the second fades from 0.2 to full opacity over 500 ms, becoming visible as
        // its animation starts.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        float duration = 400L;
        alphaAnimation.setDuration((long) duration);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashImage1.setVisibility(View.GONE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
                alphaAnimation.setDuration(500);
                // Keeps the second image at full opacity after the animation ends.
                alphaAnimation.setFillAfter(true);

                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        splashImage2.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                splashImage2.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        splashImage1.startAnimation(alphaAnimation);
    }

    private void jumpToStart() {
        // Finishes the splash so back navigation does not return to it.
        AppUtils.startActivity(this, StartActivity.createIntent(context));
        finish();
    }

    private Context context;
    private ImageView splashImage1;
    private ImageView splashImage2;
    private StartConfigResponse startConfig;

    /**
     * These tags must match the strings DelayedTask.run checks.
     */
    private DelayedTask fadeTask = new DelayedTask(this, "instance1");
    private DelayedTask jumpTask = new DelayedTask(this, "instance2");
}

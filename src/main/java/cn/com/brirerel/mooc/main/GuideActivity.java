/*
 * Shows a full-screen swipeable set of intro images, then takes the user to the start screen.
 * onCreate sends code 202 to GuideHandler. Its loader builds guideImages from cached guide data,
 * or from bundled drawables when none is cached, and then sends 200, which builds the pager.
 * guideImages must be filled before 200 is handled, because the pager adapter reads it. The start
 * button appears only on the last page and is sized after layout by LayoutRunnable.
 */
package cn.com.brirerel.mooc.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.start.StartActivity;
import cn.com.brirerel.mooc.start.StartConfig;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.loopviewpager.CircleIndicator;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
	private CircleIndicator indicator;
    private List<ImageView> guideImages;
    private LinearLayout startButtonLayout;
    private Context context;
    /**
     * Both the runnable and the handler hold this activity weakly, and both are cleared in
     * onDestroy.
     */
    private LayoutRunnable layoutRunnable = new LayoutRunnable(this);
    private GuideHandler handler = new GuideHandler(this);

    private int[] guideImageRes = new int[]{
            R.drawable.guide01,
            R.drawable.guide02,
            R.drawable.guide03
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, GuideActivity.class);
    }

    /**
     * Scales the button from a 750×1334 reference design, with integer division. On a 1080×1920
     * screen the height is 80*1920/1334 = 115, the width 250*1080/750 = 360, and the bottom margin
     * 100*1920/1334 = 143.
     */
    private void adjustButtonLayout() {
        int screenWidth = AppUtils.getScreenSize(this)[0];
        int screenHeight = AppUtils.getScreenSize(this)[1];
        int buttonHeight = 80 * screenHeight / 1334;
        int buttonWidth = 250 * screenWidth / 750;
        ViewGroup.LayoutParams layoutParams = startButtonLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams params = null;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            params = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            // Params that are not margin params are wrapped, so bottomMargin can be set; the
            // parent's own attributes are lost.
            params = new ViewGroup.MarginLayoutParams(layoutParams);
        }

        params.height = buttonHeight;
        params.width = buttonWidth;
        params.bottomMargin = 100 * screenHeight / 1334;
        startButtonLayout.setLayoutParams(params);
    }

    private void setupPager() {
        initViews();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_guide:
                enterStart();
                break;
        }
    }

    /**
     * Loading goes through the handler, so it runs on the main thread after onCreate has returned.
     */
    private void requestGuideData() {
        handler.obtainMessage(202).sendToTarget();
    }

    /**
     * Finishes the guide so Back from the start screen does not return to it.
     */
    private void enterStart() {
        Intent intent = StartActivity.createIntent(this);
        AppUtils.startActivity(context, intent);
        this.finish();
    }

    /**
     * Runs only when code 200 is handled, after guideImages is filled, since the adapter's count
     * reads that list.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        indicator = (CircleIndicator) findViewById(R.id.indicator_guide);
        startButtonLayout = (LinearLayout) findViewById(R.id.ll_guide);
        startButtonLayout.setOnClickListener(this);
        viewPager.setAdapter(new GuidePagerAdapter());
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last index shows the button; with the three bundled images that is position
                // 2.
                if (position == guideImages.size() -1) {
                    startButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    startButtonLayout.setVisibility(View.GONE);
                }
            }
        });
        // Posted so the sizing runs on a later main-loop pass, once the view is attached and has
        // layout params.
        startButtonLayout.post(layoutRunnable);
    }

    /**
     * Each cached item's name is passed to the image loader as the image source. Missing, null or
     * empty item lists fall back to the bundled drawables.
     */
    private void loadRemoteGuides() {
        StartConfig config = (StartConfig) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("_guide_data_");
        if (config != null && config.items != null && config.items.size() > 0) {
            guideImages = new ArrayList<ImageView>();
            for (int i = 0; i < config.items.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(imageView, config.items.get(i).name);
                guideImages.add(imageView);
            }

            handler.obtainMessage(200).sendToTarget();
        } else {
            loadLocalGuides();
        }
    }

    private void loadLocalGuides() {
        guideImages = new ArrayList<ImageView>();
        for (int i = 0; i < guideImageRes.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayResource(imageView, guideImageRes[i]);
            guideImages.add(imageView);
        }

        handler.obtainMessage(200).sendToTarget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        requestGuideData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
        try {
            if (startButtonLayout != null) {
                startButtonLayout.removeCallbacks(layoutRunnable);
            }
            handler.removeCallbacksAndMessages(null);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // The key includes the version name, so a new version starts without the seen marker.
        super.onResume();
        String appVersion = AppUtils.getVersionName(context);
        // Marks the guide as seen for this app version, the key SplashActivity reads, each time
        // the screen resumes.
        CacheManager.getInstance(HJApplication.getAppContext()).put("_guide_" + appVersion, "true");
    }

    // 200: build the pager, 201: use bundled images, 202: use cached guide data
    private static class GuideHandler extends Handler {
        private final WeakReference<GuideActivity> activityRef;

        private GuideHandler(GuideActivity activity) {
            activityRef = new WeakReference<GuideActivity>(activity);
        }

        /**
         * Message codes other than the three listed are ignored, as are all messages after the
         * activity is gone.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final GuideActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 200) {
                    activity.setupPager();
                } else if (msg.what == 201) {
                    activity.loadLocalGuides();
                } else if (msg.what == 202) {
                    activity.loadRemoteGuides();
                }
            }
        }
    }

    public static class LayoutRunnable implements Runnable {
        private WeakReference<GuideActivity> activityRef;

        public LayoutRunnable(GuideActivity activity) {
            activityRef = new WeakReference<GuideActivity>(activity);
        }

        @Override
        public void run() {
            final GuideActivity activity = activityRef.get();
            if (activity != null) {
                activity.adjustButtonLayout();
            }
        }
    }

    /**
     * Pages are the prebuilt ImageViews themselves, so instantiateItem returns the view and
     * identity is enough for isViewFromObject.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideImages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = guideImages.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView instance that instantiateItem added for that position.
            container.removeView(guideImages.get(position));
        }
    }
}

/*
 * Hosts a ViewPager whose adapter asks the subclass for each page through createPage and wires a
 * tap on that page to the OnBannerClickListener with its position. setItemCount is the one source
 * of the page count. Auto-play is a self-reposting runnable on a main-thread Handler.
 * startAutoPlay starts it only after setAutoPlaySupport(true) has been called, and it halts
 * through stopAutoPlay, by turning support off, or by detaching from the window.
 */
package cn.com.brirerel.openlibrary.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A carousel: pages made by the subclass, turned every few seconds while auto-play is on,
 * wrapping from the last to the first, and a listener told which page was tapped.
 */
public abstract class BaseBannerView extends FrameLayout {

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    private static final int AUTO_PLAY_INTERVAL_MS = 3000;

    private final ViewPager viewPager;
    /**
     * Bound to the main looper, so nextPage runs on the UI thread, where the ViewPager may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoPlaySupport;
    /**
     * Guards against posting nextPage twice, which would turn the pages twice per interval.
     */
    private boolean playing;
    private int itemCount;
    private OnBannerClickListener onBannerClickListener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // For example, with four pages the next page after page 3 is 0, and that wrap jumps
            // without animation, while going from 0 to 1 scrolls smoothly. With one page or none
            // nothing moves, but the runnable still reposts itself.
            if (itemCount > 1) {
                int next = (viewPager.getCurrentItem() + 1) % itemCount;
                viewPager.setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, AUTO_PLAY_INTERVAL_MS);
        }
    };

    public BaseBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return itemCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = createPage(container, position);
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBannerClickListener != null) {
                            onBannerClickListener.onBannerClick(position);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so
                // setItemCount always rebuilds the pages through createPage.
                return POSITION_NONE;
            }
        });
    }

    /** The view of page position. */
    protected abstract View createPage(ViewGroup container, int position);

    /** Sets how many pages there are and redraws them. */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
    }

    /** Whether startAutoPlay may turn the pages. */
    public void setAutoPlaySupport(boolean autoPlaySupport) {
        this.autoPlaySupport = autoPlaySupport;
        if (!autoPlaySupport) {
            stopAutoPlay();
        }
    }

    public void startAutoPlay() {
        if (autoPlaySupport && !playing) {
            playing = true;
            // The first turn comes one full interval after starting, not at once.
            handler.postDelayed(nextPage, AUTO_PLAY_INTERVAL_MS);
        }
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending runnable stops it from reposting itself once the view leaves the
        // window.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }
}

/*
 * Shows the carousel row. Each bind reads the stored carousel entries from the local course
 * database, not from the payload, and gives them to a new BannerAdapter on the UltraViewPager. It
 * also sets up the indicator, endless looping and a three-second auto scroll, then installs a
 * click listener. On a click the listener takes the current page of the adapter now on the pager.
 * It then chooses a target from that slide's URL query: a tid opens course details, otherwise an
 * lid opens that tag's course list, otherwise the URL itself opens in the web page activity.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.banner.BannerAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.main_update.CourseMoreActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.main_update.WebMoocActivity;
import cn.com.brirerel.mooc.model.Banner;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.openlibrary.ultraviewpager.UltraViewPager;

import java.util.List;

/**
 *
 * Banner的holder
 * 轮播图
 *
 */
public class BannerHolder extends ItemHolder {
    private static final String TAG = BannerHolder.class.getSimpleName();
    // 轮播图控件
    public UltraViewPager bannerPager;
    /**
     * Replaced with a new BannerAdapter on every setBanners call; it is typed as PagerAdapter, so
     * it is cast back to BannerAdapter to assign the slide list.
     */
    PagerAdapter pagerAdapter;
    /**
     * Used to build intents, start activities and read strings; the toasts themselves are shown on
     * the application context.
     */
    public Context context;

    /**
     * The layout must contain a view with id ultra_viewpager, because setBanners uses bannerPager
     * without a null check. This constructor does not register the holder on itemView, so taps on
     * the slides go to the pager's own click listener, not to ItemHolder.onClick.
     */
    public BannerHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);

        bannerPager = (UltraViewPager) itemView.findViewById(R.id.ultra_viewpager);
        this.context = context;
    }

    /**
     * 设置轮播图的数据及指示器、滚动方式
     */
    private void setBanners(List<Banner.BannerBean> banners) {
        // A new adapter on each call means the pager always shows exactly the list passed in; the
        // false argument is handed to BannerAdapter unchanged.
        pagerAdapter = new BannerAdapter(false);
        ((BannerAdapter)pagerAdapter).banners = banners;
        bannerPager.setAdapter(pagerAdapter);

        // This orientation applies only to the indicator dots; the paging direction is set
        // separately by setScrollMode below.
        UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;
        // 指示器尚未创建时先初始化
        if(bannerPager.getIndicator() == null) {
            bannerPager.initIndicator();
            bannerPager.initIndicator().build();
        }
        // The indicator is set up on every call, whether it was just built or kept from an earlier
        // bind: centred at the bottom, with the focus drawable for the current page and the normal
        // drawable for the rest.
        bannerPager.getIndicator().setOrientation(orientation);
        bannerPager.getIndicator().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        bannerPager.getIndicator().setFocusResId(R.drawable.ic_focus_select)
                .setNormalResId(R.drawable.ic_focus);
        // The endless loop lets the auto scroll wrap from the last slide back to the first, with
        // 3000 ms between automatic page changes.
        bannerPager.setInfiniteLoop(true);
        bannerPager.setAutoScroll(3000);
        // Fixes the pager's proportions with a ratio of 2.0, so its height follows its width
        // instead of the layout's own height.
        bannerPager.setRatio(2.0f);
        bannerPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);


    }

    /**
     * 设置轮播图点击后的跳转：课程详情、标签课程列表或网页
     */
    @Override
    public void bind(Payload payload, int position) {
        // Entries come from local storage on every bind, so a bind that runs before any carousel
        // is stored passes a null or empty list, and clicks are then ignored by the checks in
        // onClick.
        List<Banner.BannerBean> banners = CourseDbUtils.getCarousels(HJApplication.getAppContext());
        setBanners(banners);

        // A new listener is set on each bind. It reads the slides the pager shows at click time,
        // which MainFragment replaces when the carousel arrives after this bind.
        bannerPager.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Banner.BannerBean> banners = ((BannerAdapter) bannerPager.getAdapter()).banners;
                int position = bannerPager.getCurrentItem();
                // A page index outside the list is ignored; with 3 slides, only pages 0 to 2 react
                // to a click.
                if(banners != null && position < banners.size()) {
                    Banner.BannerBean banner = banners.get(position);
                    // A slide without a URL does nothing when tapped.
                    if(!TextUtils.isEmpty(banner.getUrl())) {
                        Uri uri = Uri.parse(banner.getUrl());
                        // tid is tested before lid, so a query of tid=5&lid=2 opens course 5 and
                        // the tag is ignored.
                        String tid = uri.getQueryParameter("tid");
                        String lid = uri.getQueryParameter("lid");
                        if(!TextUtils.isEmpty(tid)) {//由tid的存在与否导致分别进行跳转
                            try {
                                // The local database is tried first; the network request below is
                                // made only when no stored course matches the tid.
                                Course course = CourseDbUtils.getCourse(context, tid);
                                if(course != null) {
                                    Intent intent = CourseParticularsActivity.createIntent(context, course, null, 99);
                                    // If no activity can handle the intent, a "can't start" toast
                                    // is shown instead of starting it.
                                    if(AppUtils.canStartActivity(context, intent, false)) {//该Intent是否能成功开启并显示一个Activity
                                        AppUtils.startActivity(context, intent);
                                    }
                                    else {
                                        // 无法启动页面时提示
                                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                                context.getString(R.string.str_cant_start_activity));
                                    }
                                }
                                else {
                                    // 本地没有该课程时，通过网络请求获取课程后跳转到课程详情页面
                                    MoocApi.getCourseById(tid, new ResultCallback() {
                                        @Override
                                        public void onStart() {
                                            // A toast with the network-exception string appears as
                                            // soon as the request starts; any error while showing
                                            // it is printed and swallowed.
                                            try {
                                                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                                        context.getResources().getString(R.string.str_net_exception));
                                            }
                                            catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onResponse(Object response) {

                                        }

                                        @Override
                                        public void onProgress(int progress) {

                                        }

                                        @Override
                                        public void onSuccess(Object response) {
                                            // The response is cast to Course; a null response ends
                                            // the click silently, and otherwise the same
                                            // check-then-start path as the local case follows.
                                            Course course = (Course) response;
                                            if(course != null) {
                                                Intent intent = CourseParticularsActivity.createIntent(context, course, null, 99);
                                                if(AppUtils.canStartActivity(context, intent, false)) {
                                                    AppUtils.startActivity(context, intent);
                                                }
                                                else {
                                                    // 无法启动页面时提示
                                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                                            context.getString(R.string.str_cant_start_activity));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                                }
                            }
                            catch (Exception ex) {
                                // An exception thrown during the lookup or while setting up the
                                // request is printed and dropped, and the click then has no
                                // effect.
                                ex.printStackTrace();
                            }
                        }
                        else if(!TextUtils.isEmpty(lid)) {//总先检测是否是tid
                            try {
                                // The tag found for lid and the slide's title go into a
                                // tag-category search intent with the default sort.
                                TagBean tagBean = TagDao.findTag(HJApplication.getAppContext(), lid);//查找标签

                                Intent intent = CourseMoreActivity.createSearchIntent(context, "CATAGORY_TAGID",
                                        "SORT_DEFAULT", tagBean, banner.getTitle());
                                if(AppUtils.canStartActivity(context, intent, false)) {
                                    AppUtils.startActivity(context, intent);
                                }
                                else {
                                    // 无法启动页面时提示
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                            context.getString(R.string.str_cant_start_activity));
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        else {
                            // 如果没有课程的id与标签的id，则默认跳转到url的web界面
                            Intent intent = WebMoocActivity.createIntent(context, banner.getUrl());
                            AppUtils.startActivity(context, intent);
                        }
                    }
                }
            }
        });
    }
}

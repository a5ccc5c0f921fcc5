/*
 * Puts an auto-playing banner carousel in a list row and routes each banner tap to a screen chosen
 * from the banner's URL. bind restarts auto-play, replaces the click listener and sets the item
 * count from the banner list the view already holds; it ignores the payload it is given. On a tap,
 * the banner's URL query decides the target: a course detail screen, a tag's course list, or a web
 * page. A course is looked up in the local database first and fetched through MoocApi only when it
 * is not stored locally.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.main_update.CourseMoreActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.main_update.WebMoocActivity;
import cn.com.brirerel.mooc.model.Banner;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.banner.BaseBannerView;
import cn.com.brirerel.openlibrary.banner.ExampleBannerView;

import java.util.List;

public class BannerViewHolder extends ItemHolder {

    private static final String TAG = BannerViewHolder.class.getSimpleName();
    /**
     * The carousel widget from the row layout; bind reads the banner list from it, so that list
     * must be filled elsewhere before taps or the item count mean anything.
     */
    public ExampleBannerView bannerView;
    /**
     * Kept to build intents, start activities and read strings, both from bind and from the
     * asynchronous course callback.
     */
    public Context context;

    public BannerViewHolder(Context context, View itemView, OnItemClickListener clickListener) {
        super(itemView, clickListener);
        itemView.setOnClickListener(this);
        // The cast assumes the row layout's id_banner view is an ExampleBannerView.
        this.bannerView = (ExampleBannerView) itemView.findViewById(R.id.id_banner);
        this.context = context;
    }

    @Override
    public void bind(Payload payload, final int position) {
        // Auto-play is stopped before it is enabled and started again, so each bind, including a
        // rebind of a recycled row, restarts it from a stopped state.
        bannerView.stopAutoPlay();
        bannerView.setAutoPlaySupport(true);
        bannerView.startAutoPlay();
        // A new listener is set on every bind and replaces the previous one; its position
        // parameter is the banner index and hides bind's own position.
        bannerView.setOnBannerClickListener(new BaseBannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                List<Banner.BannerBean> bannerBeanList = bannerView.getmCarouseLists();
                Uri uri;
                // A null list or an index past its end makes the tap do nothing, as does an empty
                // URL below.
                if (bannerBeanList != null && bannerBeanList.size() > position) {
                    Banner.BannerBean bannerBean = bannerView.getmCarouseLists().get(position);
                    final String mUrl = bannerBean.getUrl();
                    if (!TextUtils.isEmpty(mUrl)) {
                        // "tid" opens a course, "lid" opens a tag's course list, anything else is shown as a web page
                        uri = Uri.parse(mUrl);
                        String textbookId = uri.getQueryParameter("tid");
                        String themeUrl = uri.getQueryParameter("lid");
                        // When the URL carries both parameters, tid wins and lid is never read.
                        if (!TextUtils.isEmpty(textbookId)) {
                            try {
                                // The local database is checked first, so a stored course opens at
                                // once with no network request.
                                final Course course = CourseDbUtils.getCourse(context, textbookId);
                                if (course != null) {
                                    Intent intent = CourseParticularsActivity.createIntent(context, course, null, 99);
                                    // Each launch is checked first; a target that cannot be
                                    // started gives a toast and no exception.
                                    if (AppUtils.canStartActivity(context, intent, false)) {
                                        AppUtils.startActivity(context, intent);
                                    } else {
                                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                                    }
                                } else {
                                    // Only a network error gives feedback, as a toast. onError and
                                    // onResponse leave the click without any visible effect.
                                    MoocApi.getCourseById(textbookId, new ResultCallback() {
                                        @Override
                                        public void onProgress(int index) {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                        }

                                        @Override
                                        public void onStart() {
                                            try {
                                                // The string lookup and toast sit in their own
                                                // try/catch so a failure there stays inside the
                                                // callback.
                                                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onResponse(Object obj) {
                                        }

                                        @Override
                                        public void onSuccess(Object obj) {

                                            // The result is cast to Course; a null result is
                                            // ignored and nothing opens.
                                            Course course1 = (Course) obj;
                                            if (course1 != null) {
                                                Intent intent = CourseParticularsActivity.createIntent(context, course1, null, 99);
                                                if (AppUtils.canStartActivity(context, intent, false)) {
                                                    AppUtils.startActivity(context, intent);
                                                } else {
                                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(themeUrl)) {
                            try {
                                // The tag is looked up by the lid value and passed on as found,
                                // which may be null; the list screen is titled with the banner's
                                // title, not the tag's name.
                                TagBean bean = TagDao.findTag(HJApplication.getAppContext(), themeUrl);
                                Intent intent = CourseMoreActivity.createSearchIntent(context, "CATAGORY_TAGID", "SORT_DEFAULT",
                                        bean, bannerBean.getTitle());
                                if (AppUtils.canStartActivity(context, intent, false)) {
                                    AppUtils.startActivity(context, intent);
                                } else {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any URL without tid or lid goes unchanged to the web screen.
                            Intent intent = WebMoocActivity.createIntent(context, bannerBean.getUrl());
                            AppUtils.startActivity(context, intent);
                        }
                    }
                }
            }
        });
        // Defaults to 1 when the list is null. A list of 3 banners gives 3, and an empty list
        // gives 0.
        int size = 1;
        if (bannerView.getmCarouseLists() != null) {
            size = bannerView.getmCarouseLists().size();
        }
        bannerView.setItemCount(size);
    }
}

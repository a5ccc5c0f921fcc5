/*
 * Shows the banners read from the course store as pages of a banner view. The constructor loads
 * the list once and passes its size to the base view as the page count. createPage makes one
 * full-size, center-cropped image for each position and loads its picture from that banner's image
 * URL.
 */
package cn.com.brirerel.openlibrary.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.model.Banner;
import cn.com.brirerel.mooc.storage.CourseDbUtils;

/**
 * The carousel of the stored banners (CourseDbUtils.getCarousels), one picture per page.
 */
public class ExampleBannerView extends BaseBannerView {
    private List<Banner.BannerBean> mCarouseLists;

    public ExampleBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is read once, with the application context, and is not reloaded later, so the
        // page count set next stays fixed.
        mCarouseLists = CourseDbUtils.getCarousels(context.getApplicationContext());
        setItemCount(mCarouseLists.size());
    }

    /** The banners shown, read from the store when the view was made. */
    public List<Banner.BannerBean> getmCarouseLists() {
        return mCarouseLists;
    }

    @Override
    protected View createPage(ViewGroup container, int position) {
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // position indexes the list read in the constructor, so it must be below the count passed
        // to setItemCount.
        ImageLoader.getInstance().displayImage(image, mCarouseLists.get(position).getImageUrl());
        return image;
    }
}

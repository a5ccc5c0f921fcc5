/*
 * Supplies a ViewPager with one page per banner, inflated from the child layout, with its image
 * loaded from the banner's image URL. The page view is also the key object the pager hands back,
 * which is why it is used in both destroyItem and isViewFromObject. setBanners swaps the list and
 * notifies the pager, so getCount and later instantiateItem calls read the new list.
 */
package cn.com.brirerel.mooc.banner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.model.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends PagerAdapter {


    public List<Banner.BannerBean> banners = new ArrayList<>();
    private boolean autoScroll;

    public BannerAdapter(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setBanners(List<Banner.BannerBean> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the layout returned by instantiateItem, which is why this cast holds.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.layout_child, null);
        ImageView image = (ImageView) layout.findViewById(R.id.iv_banner_image);
        layout.setId(R.id.item_id);
        // Position indexes the current banners list, so it must be below getCount.
        ImageLoader.getInstance().displayImage(image, banners.get(position).getImageUrl());
        container.addView(layout);

        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key, so identity comparison matches a view to its object.
        return view == object;
    }



}

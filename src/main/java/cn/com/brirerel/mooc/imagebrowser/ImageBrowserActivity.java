/*
 * Shows a list of picture addresses in a swipeable pager, with the material's name and the page
 * position in the toolbar. createIntent packs the address list and the Material into the intent.
 * onCreate reads them back, falling back to an empty list and an empty title. showPage rewrites
 * the title at start and on each page change. The inner adapter builds one ImageView per page on
 * demand and leaves loading to the shared ImageLoader.
 */
package cn.com.brirerel.mooc.imagebrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Material;

import java.util.ArrayList;

/**
 * Pages through a material's pictures (the pages of a PPT), one per screen, under a title bar
 * showing the material's name and "page/pages".
 */
public class ImageBrowserActivity extends ThemeActivity {

    private static final String EXTRA_IMAGES = "image_uris";
    private static final String EXTRA_MATERIAL = "material";

    private ArrayList<String> imageUris;
    private TextView titleView;
    private String title;

    /**
     * A null address list is tolerated and shows an empty browser titled 0/0.
     */
    public static Intent createIntent(Context context, ArrayList<String> fileUris, Material material) {
        Intent intent = new Intent(context, ImageBrowserActivity.class);
        intent.putStringArrayListExtra(EXTRA_IMAGES, fileUris);
        intent.putExtra(EXTRA_MATERIAL, material);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        imageUris = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
        // Replacing a missing list with an empty one keeps getCount and showPage from ever seeing
        // null.
        if (imageUris == null) {
            imageUris = new ArrayList<String>();
        }
        Material material = (Material) getIntent().getSerializableExtra(EXTRA_MATERIAL);
        title = material != null && material.name != null ? material.name : "";

        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.vp_image_browser);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // ViewPager does not report the first page through onPageSelected, so the title is set
        // here once.
        showPage(0);
    }

    private void showPage(int position) {
        // An empty list shows "0/0" rather than "1/0"; otherwise position 0 of 12 reads as the
        // name followed by "  1/12".
        titleView.setText(title + "  " + (imageUris.isEmpty() ? 0 : position + 1) + "/" + imageUris.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh ImageView that the loader fills asynchronously; an empty
            // address leaves it blank.
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(image, imageUris.get(position));
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages that leave the pager's offscreen window are removed here, so only nearby pages
            // keep views.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison
            // matches a page to its view.
            return view == object;
        }
    }
}

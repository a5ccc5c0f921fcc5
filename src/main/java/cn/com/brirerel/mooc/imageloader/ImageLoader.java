package cn.com.brirerel.mooc.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.com.brirerel.mooc.HJApplication;

/**
 * Shows pictures in ImageViews through Universal Image Loader, which is set up on first use with
 * memory and disk caching. Addresses may be http(s)://, file:// or drawable:// URIs.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final com.nostra13.universalimageloader.core.ImageLoader loader;
    private final DisplayImageOptions options;

    private ImageLoader(Context context) {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(HJApplication.getAppContext());
        }
        return instance;
    }

    /** Shows the picture at url; an empty url leaves the view as it is. */
    public void displayImage(ImageView view, String url) {
        if (view != null && !TextUtils.isEmpty(url)) {
            loader.displayImage(url, view, options);
        }
    }

    public void displayImage(Context context, ImageView view, String url) {
        displayImage(view, url);
    }

    /** Shows the picture at url, with placeholder while it loads, when it fails and when url is empty. */
    public void displayImage(Context context, ImageView view, String url, int placeholder) {
        if (view == null) {
            return;
        }
        DisplayImageOptions withPlaceholder = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .showImageOnLoading(placeholder)
                .showImageOnFail(placeholder)
                .showImageForEmptyUri(placeholder)
                .build();
        loader.displayImage(url, view, withPlaceholder);
    }

    /** Shows a drawable resource of the app. */
    public void displayResource(ImageView view, int resourceId) {
        if (view != null) {
            loader.displayImage("drawable://" + resourceId, view, options);
        }
    }
}

/*
 * Opens a black full-screen view that shows the one picture named by the intent's "imageview.url"
 * extra through the shared ImageLoader, and closes on any tap. A missing or empty address leaves
 * just the black screen.
 */
package cn.com.brirerel.mooc.imageloader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one picture full screen (extra "imageview.url"); a tap closes it.
 */
public class ImageViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        ImageLoader.getInstance().displayImage(imageView, getIntent().getStringExtra("imageview.url"));
    }
}

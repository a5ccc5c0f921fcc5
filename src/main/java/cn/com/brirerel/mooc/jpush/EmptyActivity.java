package cn.com.brirerel.mooc.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.brirerel.mooc.start.SplashActivity;

/**
 * Target of a tapped message notification: brings the app to the front. When the app had no
 * screen open, it starts from the splash screen.
 */
public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        finish();
    }
}

/*
 * Shows a LoadingDialog over a bare Activity and checks that its inflated layout carries the
 * message text and a visible spinner image.
 */
package cn.com.brirerel.mooc.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.brirerel.mooc.R;

/**
 * Runs with the plain Application class, so none of the app's own start-up code takes part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingDialogTest {

    @Test
    public void showsTheMessageInTheInflatedLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showLoading returns the dialog itself, so construction and showing chain into one
        // expression.
        LoadingDialog dialog = new LoadingDialog(activity, R.style.Custom_Progress)
                .showLoading(activity, "加载中", true, null);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.message);
        assertEquals("加载中", message.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.spinnerImageView).getVisibility());
    }
}

/*
 * Displays a single RatingBar set up in code and shows a toast with the rating whenever it
 * changes. createIntent builds the intent that starts it.
 */
package cn.com.brirerel.mooc.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.view.RatingBar;

@Deprecated
public class RatingStarActivity extends ThemeActivity {
    public static Intent createIntent(Activity activity) {
        return new Intent(activity, RatingStarActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star);
        // This is the RatingBar from the app's view package, not the platform widget, so the
        // ratingbar view in the layout must be of that type for the cast to succeed.
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        ratingBar.setStarEmptyDrawable(getResources().getDrawable(R.drawable.star_empty));
        ratingBar.setStarHalfDrawable(getResources().getDrawable(R.drawable.star_half));
        ratingBar.setStarFillDrawable(getResources().getDrawable(R.drawable.star_full));
        //设置star总数
        ratingBar.setStarCount(5);
        //设置当前star值
        ratingBar.setStar((float) 2.5);
        ratingBar.setSlidable(true);
        ratingBar.setmClickable(true);

        //设置star宽高
        ratingBar.setStarImageWidth(120);
        // The width and height values are passed to the custom RatingBar as given.
        ratingBar.setStarImageHeight(60);
        //设置星星间隔
        ratingBar.setImagePadding(35);
        // The toast uses the application context and joins the label and value with no space. For
        // example, a rating of 3.5 shows "the fill star is3.5".
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(float RatingCount) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), "the fill star is" + String.valueOf(RatingCount));

            }
        });
    }
}

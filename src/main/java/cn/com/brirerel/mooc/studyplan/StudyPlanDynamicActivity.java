/*
 * Shows the study plan dynamic screen: onCreate inflates its layout, then initViews tints the
 * header with the theme's blue, sets the toolbar title, hides the confirm button and makes the
 * back arrow close the screen.
 */
package cn.com.brirerel.mooc.studyplan;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;

public class StudyPlanDynamicActivity extends ThemeActivity {
    private RelativeLayout header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_plan_dynamic);
        // Must run after setContentView, because findViewById only finds views in the layout
        // inflated there.
        initViews();
    }

    private void initViews() {
        header = (RelativeLayout) findViewById(R.id.rl_study_plan_dynamic_header);
        setViewBackgroundColor(header, ThemeActivity.blueColor);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("学习计划动态");
        ((TextView) findViewById(R.id.tv_confirm)).setVisibility(View.GONE);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_toolbar_back);
        iv_back.setImageResource(R.drawable.icon_return_selector);
        // The back arrow just finishes the activity and sets no result.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}

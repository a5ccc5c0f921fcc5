/*
 * Study-hours screen with the same toolbar setup as the message center, but with its own layout,
 * toolbar id and a literal title string.
 */
package cn.com.brirerel.mooc.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;

/**
 * Unlike the message center, it has no createIntent helper, so callers build the intent
 * themselves.
 */
public class StudyHoursCenterActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_study_hours);
        // 工具条初始化
        RelativeLayout toolbarLayout = (RelativeLayout) findViewById(R.id.layout_cart_top_view);
        setViewBackgroundColor(toolbarLayout, blueColor);
        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("累计课时");       // 设置标题
        // 隐藏“清空”功能
        TextView clearText = (TextView) findViewById(R.id.tv_toolbar_clear);
        clearText.setText(R.string.str_action_clear);
        // The clear action is hidden here too, with its label already set.
        clearText.setVisibility(View.GONE);

        ImageView returnIcon = (ImageView) findViewById(R.id.iv_toolbar_back);
        returnIcon.setImageResource(R.drawable.icon_return_selector);
        returnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StudyHoursCenterActivity.this.finish();
            }
        });
    }
}

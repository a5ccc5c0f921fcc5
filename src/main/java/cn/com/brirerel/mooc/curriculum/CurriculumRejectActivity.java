/*
 * Shows why a course was rejected, taking the text from the launch intent. createIntent puts the
 * reason under EXTRA_REASON, and onCreate reads it back through readIntentExtras. onCreate then
 * sets up the toolbar with a back button and a fixed title, and shows the reason in the text view.
 */
package cn.com.brirerel.mooc.curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;

public class CurriculumRejectActivity extends ThemeActivity {
    /**
     * Key shared by createIntent and readIntentExtras; both sides must use the same value or the
     * reason comes back null.
     */
    public static String EXTRA_REASON = "REASON";
    private TextView rejectView;

    private String reason;

    public static Intent createIntent(Context context, String reason) {
        Intent intent = new Intent(context, CurriculumRejectActivity.class);
        intent.putExtra(EXTRA_REASON, reason);
        return intent;
    }

    private void readIntentExtras() {
        reason = getIntent().getStringExtra(EXTRA_REASON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curri_reject);

        // Has to run before the reason check below, which reads the field this fills.
        this.readIntentExtras();

        RelativeLayout toolbarLayout = (RelativeLayout) findViewById(R.id.layout_curriculum_reject_toolbar);
        ImageView back = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_back);
        back.setImageResource(R.drawable.ic_return);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textConfirm = (TextView) toolbarLayout.findViewById(R.id.tv_confirm);
        textConfirm.setText("上架");
        // The confirm button keeps its text but is hidden; INVISIBLE still keeps its space in the
        // toolbar layout.
        textConfirm.setVisibility(View.INVISIBLE);

        TextView title = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);
        title.setText("驳回原因");

        rejectView = (TextView) findViewById(R.id.tv_reject);
        // A null or empty reason leaves whatever text the layout gives the view.
        if (!TextUtils.isEmpty(reason)) {
            rejectView.setText(reason);
        }
    }
}

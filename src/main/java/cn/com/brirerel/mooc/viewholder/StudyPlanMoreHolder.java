/*
 * Footer row with a "more" link for the study-plan list. The link is shown only when the code-13
 * payload carries a count of at least 4. A tap on the link is checked with
 * AppUtils.canStartActivity before the list screen starts, and a toast is shown if that check
 * fails.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.studyplan.StudyPlanListActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

public class StudyPlanMoreHolder extends ItemHolder {
    private RelativeLayout moreLayout;
    private Context context;
    private StudyPlanClickListener clickListener = new StudyPlanClickListener();

    public StudyPlanMoreHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;

        itemView.setOnClickListener(this);

        moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_study_plan_more);
    }

    @Override
    public void bind(Payload payload, int position) {
        // The listener is set again on each bind; it does not depend on the payload.
        moreLayout.setOnClickListener(clickListener);
        // Payloads with other codes leave the current visibility, which on a recycled row may come
        // from an earlier bind.
        if (payload.code == 13) {
            if (payload.data == null) {
                moreLayout.setVisibility(View.GONE);
            } else {
                // payload.data must be an Integer. For example, 3 hides the link and 4 or more
                // shows it; GONE also removes its space.
                if (((int) payload.data < 4)) {
                    moreLayout.setVisibility(View.GONE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
            }
        }

    }


    /**
     * Handles only the more-link id; its check-then-toast steps match the study-plan shortcut on
     * the home page.
     */
    private class StudyPlanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_study_plan_more:
                    Intent intent = StudyPlanListActivity.newIntent(context);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        AppUtils.startActivity(context, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }
                    break;
            }
        }
    }
}

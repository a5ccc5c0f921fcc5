/*
 * Binds the quick-entry row of five shortcuts: study plan, course, exam, practice and platform
 * choice. The constructor looks up the five layouts and attaches one shared inner listener to all
 * of them. bind does nothing, since the row holds no data. On a tap the listener picks the target
 * screen by view id. Two shortcuts check AppUtils.canStartActivity first and show a toast when it
 * fails, and the course and exam shortcuts set a static tab field before starting. The platform
 * shortcut needs the context to be an HjMainActivity, because it starts the screen for a result.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam_update.HjExamActivity;
import cn.com.brirerel.mooc.main.ChooseCourseActivity;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.practice.PracticeMoreActivity;
import cn.com.brirerel.mooc.study.StudyActivity;
import cn.com.brirerel.mooc.studyplan.StudyPlanListActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

public class QuickEnterHolder extends ItemHolder {
    private Context context;
    private LinearLayout practiceLayout;
    private LinearLayout examLayout;
    private LinearLayout planLayout;
    private LinearLayout courseLayout;
    private LinearLayout platformLayout;
    /**
     * Shared by all five layouts; the view id inside onClick decides the action.
     */
    private QuickEnterClickListener clickListener;

    HjMainActivity mainActivity = (HjMainActivity) context;

    /**
     * The row layout must contain all five ids, or the setOnClickListener calls below throw
     * NullPointerException.
     */
    public QuickEnterHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);

        this.context = context;
        clickListener = new QuickEnterClickListener();
        itemView.setOnClickListener(this);
        planLayout = (LinearLayout) itemView.findViewById(R.id.ll_quick_enter_plan);
        courseLayout = (LinearLayout) itemView.findViewById(R.id.ll_quick_enter_course);
        examLayout = (LinearLayout) itemView.findViewById(R.id.ll_quick_enter_exam);
        practiceLayout = (LinearLayout) itemView.findViewById(R.id.ll_quick_enter_practice);
        platformLayout = (LinearLayout) itemView.findViewById(R.id.ll_quick_enter_platform);
        planLayout.setOnClickListener(clickListener);
        courseLayout.setOnClickListener(clickListener);
        examLayout.setOnClickListener(clickListener);
        practiceLayout.setOnClickListener(clickListener);
        platformLayout.setOnClickListener(clickListener);
    }

    /**
     * All behaviour lives in the click listener, so rebinding with any payload changes nothing.
     */
    @Override
    public void bind(Payload payload, int position) {
    }

        /**
         * Taps on these layouts stop here and never reach the row listener.
         */
        private class QuickEnterClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The plan screen is started only after AppUtils.canStartActivity(context,
                    // intent, false) passes; otherwise a toast is shown.
                    case R.id.ll_quick_enter_plan:
                        Intent intent = StudyPlanListActivity.newIntent(context);
                        if (AppUtils.canStartActivity(context, intent, false)) {
                            AppUtils.startActivity(context, intent);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                        }
                        break;
                    case R.id.ll_quick_enter_course:
                        // currentTab is a static field, not an intent extra, so it is set before
                        // the activity starts and stays set for later readers.
                        StudyActivity.currentTab=1;
                        Intent courseIntent=StudyActivity.createIntent(context);
                        AppUtils.startActivity(context,courseIntent);
                        break;
                    case R.id.ll_quick_enter_exam:
                        // The exam screen opens the same way, through a static tab field set to 1
                        // before the intent is built.
                        HjExamActivity.currentTab=1;
                        Intent examIntent= HjExamActivity.newIntent(context);
                        AppUtils.startActivity(context,examIntent);
                        break;
                    case R.id.ll_quick_enter_practice:
                        Intent practiceIntent = PracticeMoreActivity.createIntent(context);
                        AppUtils.startActivity(context,practiceIntent);
                        break;
                    case R.id.ll_quick_enter_platform:
                        Intent platformIntent = ChooseCourseActivity.createIntent(context);
                        // The result is delivered to HjMainActivity.onActivityResult under request
                        // code 200. Any other context type makes this cast throw
                        // ClassCastException.
                        if (AppUtils.canStartActivity(context, platformIntent, false)) {
                            ((HjMainActivity) context).startActivityForResult(platformIntent, 200);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                        }
                        break;
                }
            }
        }
}

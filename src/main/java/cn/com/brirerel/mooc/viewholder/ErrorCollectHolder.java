/*
 * Binds the home-page tile block that shows the collection and wrong-question counts, and opens
 * one of four screens when a tile is tapped. The constructor looks up every view once and attaches
 * one shared inner listener to the four tile layouts. Whole-row taps go to the holder itself. bind
 * only writes the two counts and reapplies the theme's icons, text backgrounds and text colour, so
 * it can run again on a recycled row. Tile clicks do not go through the OnItemClickListener; the
 * inner listener starts each activity directly from the stored context.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.MyCollectionActivity;
import cn.com.brirerel.mooc.exam.MyErrorActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.main_update.IntPair;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.practice.PracticeMoreActivity;
import cn.com.brirerel.mooc.study.StudyRecordActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

public class ErrorCollectHolder extends ItemHolder {
    /**
     * Count labels filled from the IntPair in bind; the other text views get only theme styling,
     * never new text.
     */
    private TextView errorCountText;
    private TextView collectionCountText;
    private LinearLayout practiceLayout;
    private LinearLayout errorLayout;
    private LinearLayout collectionLayout;
    private LinearLayout studyLayout;
    private ImageView practiceIcon;
    private ImageView errorIcon;
    private ImageView collectionIcon;
    private ImageView studyIcon;
    private TextView practiceText;
    private TextView errorText;
    private TextView collectionText;
    private TextView studyText;
    /**
     * One listener instance serves all four tile layouts; it tells them apart by view id.
     */
    private ErrorCollectClickListener clickListener;
    /**
     * Used to build intents, start activities and read string resources, so it must be able to
     * start activities.
     */
    private Context context;
    HjMainActivity mainActivity = (HjMainActivity) context;

    /**
     * The row view must contain every id looked up below; a missing layout id makes the
     * setOnClickListener calls at the end fail with a NullPointerException.
     */
    public ErrorCollectHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        clickListener = new ErrorCollectClickListener();
        itemView.setOnClickListener(this);
        practiceIcon = (ImageView) itemView.findViewById(R.id.iv_error_collect_my_practice);
        errorIcon = (ImageView) itemView.findViewById(R.id.iv_error_collect_my_error);
        collectionIcon = (ImageView) itemView.findViewById(R.id.iv_error_collecct_my_collection);
        studyIcon = (ImageView) itemView.findViewById(R.id.iv_error_collect_my_study);
        practiceText = (TextView) itemView.findViewById(R.id.tv_error_collect_my_practice);
        errorText = (TextView) itemView.findViewById(R.id.tv_error_collect_my_error);
        collectionText = (TextView) itemView.findViewById(R.id.tv_error_collecct_my_collection);
        studyText = (TextView) itemView.findViewById(R.id.tv_error_collect_my_study);
        collectionLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_collection);
        errorLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_error);
        practiceLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_practice);
        studyLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_study);
        collectionCountText = (TextView) itemView.findViewById(R.id.tv_main_mycollection);
        errorCountText = (TextView) itemView.findViewById(R.id.tv_main_myerrorquestion);
        // Tile taps stop at these layouts and never reach the row listener, so tapping a tile does
        // not also report an item click.
        collectionLayout.setOnClickListener(clickListener);
        errorLayout.setOnClickListener(clickListener);
        practiceLayout.setOnClickListener(clickListener);
        studyLayout.setOnClickListener(clickListener);
    }

    /**
     * payload.data must be an IntPair, or the cast throws ClassCastException. first is shown as
     * the collection count and second as the error count: a pair (3, 12) shows "3" and "12".
     */
    @Override
    public void bind(Payload payload, int position) {
            IntPair counts = (IntPair) payload.data;
            collectionCountText.setText(String.valueOf(counts.first));
            errorCountText.setText(String.valueOf(counts.second));

            // Icons are read on each bind from ThemeActivity's static theme fields, so a theme
            // change shows up the next time the row is bound.
            ThemeActivity.setViewDrawable(practiceIcon, ThemeActivity.practiceIcon);
            ThemeActivity.setViewDrawable(errorIcon, ThemeActivity.wrongTopicIcon);
            ThemeActivity.setViewDrawable(studyIcon, ThemeActivity.learningRecordIcon);
            ThemeActivity.setViewDrawable(collectionIcon, ThemeActivity.collectIcon);
            // All four labels share one background drawable and one text colour from the theme.
            ThemeActivity.setViewDrawable(practiceText, ThemeActivity.functionalBgIcon);
            ThemeActivity.setViewDrawable(errorText, ThemeActivity.functionalBgIcon);
            ThemeActivity.setViewDrawable(studyText, ThemeActivity.functionalBgIcon);
            ThemeActivity.setViewDrawable(collectionText, ThemeActivity.functionalBgIcon);
            ThemeActivity.setViewTextColor(practiceText, ThemeActivity.firstPageFourColor);
            ThemeActivity.setViewTextColor(errorText, ThemeActivity.firstPageFourColor);
            ThemeActivity.setViewTextColor(studyText, ThemeActivity.firstPageFourColor);
            ThemeActivity.setViewTextColor(collectionText, ThemeActivity.firstPageFourColor);
            // Gravity is set in code after styling, so each label is centred horizontally whatever
            // the layout file says.
            practiceText.setGravity(Gravity.CENTER_HORIZONTAL);
            errorText.setGravity(Gravity.CENTER_HORIZONTAL);
            studyText.setGravity(Gravity.CENTER_HORIZONTAL);
            collectionText.setGravity(Gravity.CENTER_HORIZONTAL);
    }


    /**
     * Maps each tile's layout id to its target screen; ids that match no case are ignored.
     */
    private class ErrorCollectClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The practice, error and collection tiles start their screens unconditionally
                    // through AppUtils.startActivity.
                    case R.id.ll_my_practice:
                        Intent intent = PracticeMoreActivity.createIntent(context);
                        AppUtils.startActivity(context, intent);
                        break;
                    case R.id.ll_my_error:
                        Intent intentError = MyErrorActivity.createIntent(context);
                        AppUtils.startActivity(context, intentError);
                        break;
                    case R.id.ll_my_collection:
                        Intent intentCollection = MyCollectionActivity.createIntent(context);
                        AppUtils.startActivity(context, intentCollection);
                        break;
                    // Only the study-record tile first checks AppUtils.canStartActivity with false
                    // as its third argument.
                    case R.id.ll_my_study:
                        Intent intentStudy = StudyRecordActivity.createIntent(context);
                        if (AppUtils.canStartActivity(context, intentStudy, false)) {
                            AppUtils.startActivity(context, intentStudy);
                        } else {
                            // When the check fails, a toast is shown through the application
                            // context, but its text is read through the holder's context.
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                        }
                        break;
                }
            }
        }

}

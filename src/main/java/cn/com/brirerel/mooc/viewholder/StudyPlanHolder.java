/*
 * Renders one study plan card for payload code 110, showing its picture, trimmed name, completion
 * percentage, finish date and ranking medal. The completion value arrives as a string holding a
 * fraction and is turned into a whole percentage. That percentage decides the layout: a finished
 * plan shows the rewards area instead of the progress bar, a plan in progress shows the bar, and
 * an untouched plan shows neither. Each parsed string field falls back to a default when it is not
 * a number. A bad value therefore changes what is shown rather than failing the bind.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.StudyPlan;
import cn.com.brirerel.mooc.util.DateUtil;

public class StudyPlanHolder extends ItemHolder {
    private Context context;
    private boolean rewardsEnabled = true;
    RecyclerView.Adapter adapter;

    private ImageView picView;
    private TextView nameView;
    private ProgressBar progressBar;
    private TextView progressText;

    private ImageView medalView;
    private TextView rankingView;
    private TextView finishDateView;
    private TextView rewardsText;

    private FrameLayout progressLayout;
    private RelativeLayout rewardsLayout;

    public StudyPlanHolder(Context context, RecyclerView.Adapter adapter, View itemView,
                           OnItemClickListener itemListener, boolean rewardsEnabled) {
        super(itemView, itemListener);

        this.adapter = adapter;
        this.context = context;
        itemView.setOnClickListener(this);

        this.rewardsEnabled = rewardsEnabled;

        picView = (ImageView)itemView.findViewById(R.id.iv_studyplan_pic);
        nameView = (TextView)itemView.findViewById(R.id.tv_studyplan_name);
        progressBar = (ProgressBar)itemView.findViewById(R.id.pb_studyplan_progress);
        progressText = (TextView)itemView.findViewById(R.id.tv_studyplan_progress);
        rewardsText = (TextView)itemView.findViewById(R.id.tv_study_plan_rewards);

        progressLayout = (FrameLayout)itemView.findViewById(R.id.fl_studyplan_progress);
        rewardsLayout = (RelativeLayout)itemView.findViewById(R.id.rl_study_plan_rewards);
        finishDateView = (TextView)itemView.findViewById(R.id.tv_study_plan_rewards_finisheddate);
        rankingView = (TextView)itemView.findViewById(R.id.tv_study_plan_rewards_ranking);
        medalView = (ImageView)itemView.findViewById(R.id.iv_study_plan_rewards);
    }

    /**
     * 数据绑定
     */
    @Override
    public void bind(final Payload payload, final int position) {

        if (payload.code == 110) {

            StudyPlan studyPlan = (StudyPlan) payload.data;
            String picUrl = studyPlan.picture;
            if (!TextUtils.isEmpty(picUrl)) {
                ImageLoader.getInstance().displayImage(context, picView, picUrl);
            }

            // Trimming first means a name of only spaces counts as empty and leaves the previous
            // text in place.
            String name = studyPlan.name == null ? null : studyPlan.name.trim();
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }

            // Stays 0 when the string is empty or not a number, which later hides both the
            // progress bar and the rewards area.
            float progress = 0.0f;
            try {
                if (studyPlan != null && !TextUtils.isEmpty(studyPlan.completedProgress)) {
                    progress = Float.parseFloat(studyPlan.completedProgress);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The fraction becomes a truncated percent. For example, "0.456" gives 45.6 and then
            // 45, while "1" gives 100 and counts as finished.
            int progressInt = (int) (progress * 100);
            progressBar.setProgress(progressInt);
            progressText.setText("总进度" + progressInt + "%");

            String finishDate = "";
            try {
                // Long.parseLong throws NumberFormatException for null as well as for non-numeric
                // text, so both leave the finish date blank.
                finishDate = DateUtil.formatDate(Long.parseLong(studyPlan.finishDate));
                finishDateView.setText(finishDate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                finishDateView.setText(finishDate);
            }

            // an unreadable ranking counts as outside the top ten
            int ranking = 11;
            try {
                // Like parseLong, parseInt throws NumberFormatException on null, so a missing
                // ranking keeps the default of 11.
                ranking = Integer.parseInt(studyPlan.ranking);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Ranks 1 to 10 get the second medal and show the number. Eleven, zero, negatives and
            // unreadable values get the first medal with an empty number.
            if (ranking <= 10 && ranking >= 1) {
                medalView.setImageResource(R.drawable.planl_medal_little2);
                rankingView.setText(String.valueOf(ranking));
            } else {
                medalView.setImageResource(R.drawable.planl_medal_little1);
                rankingView.setText("");
            }

            // A percent at or above 100 counts as finished (for example, "1.2" gives 120). The
            // progress bar is then hidden, and the rewards text and area are shown.
            if (progressInt >= 100) {
                rewardsLayout.setVisibility(View.VISIBLE);
                rewardsText.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            } else {
                rewardsText.setVisibility(View.GONE);
                rewardsLayout.setVisibility(View.GONE);
                // Only a positive percent shows the bar, so a 0 from an empty or unparsed value
                // hides it along with the rewards.
                if (progressInt > 0) {
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                }
            }

        }
    }

}

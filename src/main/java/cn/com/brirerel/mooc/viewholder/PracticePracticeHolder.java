/*
 * Row holder for one practice item under a course. For payloads with code 84 it reads a
 * PracticeBean from data and a Course from extra. It then asks ExamCardDao for two counts, shows
 * them as a progress fraction, picks a status icon from them, and sets the two connector lines
 * from the bits of positionFlag. Whole-row taps are reported through ItemHolder.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.model.Payload;

public class PracticePracticeHolder extends ItemHolder {
    private TextView progressText;
    private TextView nameText;
    private ImageView statusIcon;

    private Context context;
    private View itemView;
    private OnItemClickListener listener;

    /**
     * Line segments above and below the status icon; positionFlag decides which of them is
     * visible.
     */
    private View upView,downView;

    public PracticePracticeHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        this.listener = listener;
        this.itemView = itemView;
        itemView.setOnClickListener(this);

        statusIcon = (ImageView) itemView.findViewById(R.id.iv_rl_practice_practice_status);
        progressText = (TextView) itemView.findViewById(R.id.tv_practice_practice_progress);
        nameText = (TextView) itemView.findViewById(R.id.tv_practice_practice_name);
        upView = itemView.findViewById(R.id.view_practice_practice_status_up);
        downView = itemView.findViewById(R.id.view_practice_practice_status_down);
    }

    @Override
    public void bind(Payload payload, int position)
    {
        if (payload.code == 84)
        {
            PracticeBean data = (PracticeBean) payload.data;
            Course courseData = (Course) payload.extra;
            // Two DAO queries run on each bind. Their difference, clamped at 0, is the count shown
            // before the slash.
            long totalCount = ExamCardDao.getInstance("").countByPractice(courseData,data);
            long wrongCount = ExamCardDao.getInstance("").countWrongByPractice(courseData,data);
            // For example, total 10 with 3 wrong gives "7/10". If the second count exceeds the
            // total, 0 is shown instead of a negative number.
            long answeredCount = totalCount - wrongCount > 0 ? totalCount - wrongCount : 0;
            progressText.setText(answeredCount + "/" + totalCount);
            nameText.setText(data.practiceName);
            // Equal and non-zero counts give the first icon, a partial count gives the second, and
            // 0 out of a non-zero total gives the third. When both counts are 0 no branch runs and
            // the icon is left as it was.
            if(answeredCount == totalCount && totalCount!=0){
                statusIcon.setImageResource(R.drawable.icon_has_playing);
            }else if(answeredCount != totalCount && answeredCount != 0){
                statusIcon.setImageResource(R.drawable.icon_notplayup);
            }else if(answeredCount != totalCount && answeredCount == 0){
                statusIcon.setImageResource(R.drawable.icon_notplay);
            }
            // The checks run in order and later ones override earlier ones. Bit 1 alone hides the
            // upper line, bit 2 alone hides the lower line, and bit 4 shows both.
            if((data.positionFlag & 1) != 0){
                upView.setVisibility(View.INVISIBLE);
                downView.setVisibility(View.VISIBLE);
            }
            if((data.positionFlag & 2) != 0){
                upView.setVisibility(View.VISIBLE);
                downView.setVisibility(View.INVISIBLE);
            }
            if((data.positionFlag & 4) != 0){
                upView.setVisibility(View.VISIBLE);
                downView.setVisibility(View.VISIBLE);
            }
            // Bits 1 and 2 together hide both lines, even if bit 4 is also set: flag 7 ends with
            // both hidden, while flag 5 ends with both shown. With flag 0 neither visibility is
            // touched.
            if((data.positionFlag & 2) != 0 && (data.positionFlag & 1) != 0){
                upView.setVisibility(View.INVISIBLE);
                downView.setVisibility(View.INVISIBLE);
            }
        }
    }
}

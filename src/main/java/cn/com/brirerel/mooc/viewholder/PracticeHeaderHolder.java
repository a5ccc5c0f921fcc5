/*
 * Row holder for the header of a course in the practice list. It shows a completion percentage
 * worked out from two counts that ExamCardDao returns for the Course in the payload. A separate
 * inner listener is attached to the status text but handles no ids. Whole-row taps are reported
 * through ItemHolder.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.NumberUtils;

public class PracticeHeaderHolder extends ItemHolder {
    private Context context;
    private TextView statusText;
    private PracticeHeaderClickListener clickListener = new PracticeHeaderClickListener();

    public PracticeHeaderHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        statusText = (TextView) itemView.findViewById(R.id.tv_practice_practice_header_status);
    }

    @Override
    public void bind(Payload payload, int position) {
        statusText.setOnClickListener(clickListener);
        if (payload.code == 82) {
            Course data = (Course) payload.data;
            // Both counts are queried from the DAO on each bind, on the calling thread. The first
            // is used as the total and the second, from countWrongByCourse, as the number to
            // subtract.
            long count = ExamCardDao.getInstance("").countAnsweredByCourse(data);
            long answeredCount = ExamCardDao.getInstance("").countWrongByCourse(data);
            // The guard prevents division by zero and keeps the result between 0 and 100. For
            // example, 20 and 5 give (20 - 5) * 100 / 20 = 75, shown as "完成度: 75%". A total of 0
            // or a second count outside 0..total shows 0%.
            if (count > 0 && answeredCount >= 0 && answeredCount <= count) {
                statusText.setText("完成度: " + NumberUtils.formatDecimal((count - answeredCount) * 100f / (count), 0) + "%");
            } else {
                statusText.setText("完成度: 0%");
            }
        }
    }

    private class PracticeHeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }
}

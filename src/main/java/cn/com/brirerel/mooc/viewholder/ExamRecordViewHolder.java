/*
 * Binds one exam record row for payloads with code 251; payloads with any other code leave the row
 * untouched. The row shows the score, the time taken, the start time, and whether the record is
 * official or emulated. Score and duration arrive as strings, are parsed as floats and are then
 * truncated to int, with 0 as the default.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.model.ExamRecord;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.DateUtil;

public class ExamRecordViewHolder extends ItemHolder {

    private Context context;
    private ClickHandler clickHandler = new ClickHandler();
    TextView scoreText;
    TextView durationText;
    TextView typeText;
    TextView startTimeText;
    View divider;

    public ExamRecordViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        scoreText = (TextView) itemView.findViewById(R.id.tv_recore);
        durationText = (TextView) itemView.findViewById(R.id.tv_exam_time);
        typeText = (TextView) itemView.findViewById(R.id.tv_exam_type);
        startTimeText = (TextView) itemView.findViewById(R.id.tv_exam_starttime);
        divider = itemView.findViewById(R.id.view_divider);
    }

    @Override
    public void bind(Payload payload, int position) {
        if (payload.code == 251) {
            ExamRecord examRecord = (ExamRecord) payload.data;

            // Example: "87.9" becomes 87 and shows as "87分". A null record, an empty string or a
            // non-numeric string leaves the score at 0.
            int score = 0;
            if (examRecord != null) {
                try {
                    if (!TextUtils.isEmpty(examRecord.score)) {
                        score = (int) Float.parseFloat(examRecord.score);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            scoreText.setText(score + "分");

            int duration = 0;
            if (examRecord != null) {
                try {
                    if (!TextUtils.isEmpty(examRecord.duration)) {
                        duration = (int) Float.parseFloat(examRecord.duration);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The whole-number duration is formatted by DateUtil.formatDurationCn, and the result
            // is placed after the label.
            String durationDesc = DateUtil.formatDurationCn(duration);
            durationText.setText("用时：" + durationDesc);

            // From here on, examRecord and its type are dereferenced without a check, so a code
            // 251 payload must carry a non-null record with a non-null type.
            startTimeText.setText(examRecord.startTime);

            // Type "1" shows the official label in blue and "0" shows the emulated label in a
            // light black. Any other value leaves the label and its colour as they were before.
            if (examRecord.type.equalsIgnoreCase("1")) {
                typeText.setText(R.string.str_examine_official);
                typeText.setTextColor(context.getResources().getColor(R.color.colorBlue));
            } else if (examRecord.type.equalsIgnoreCase("0")) {
                typeText.setText(R.string.str_examine_emulated);
                typeText.setTextColor(context.getResources().getColor(R.color.colorLightBlack));
            }
        }
    }

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    }
}

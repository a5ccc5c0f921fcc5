/*
 * Row holder for one exam in the practice screen, filled from a KnowledgePoint payload. bind
 * writes the name and an HTML-styled date range. The rest depends on data.type: when type is 1 it
 * shows the score and hides the retake line, and otherwise it shows the retake line with
 * data.status and leaves the progress text empty. Whole-row taps are reported through ItemHolder.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.DateUtil;

public class PracticeExamineHolder extends ItemHolder {
    private TextView progressText;
    private TextView nameText;
    private TextView retryText;
    private TextView timeText;
    private Context context;
    private View itemView;
    private OnItemClickListener listener;

    public PracticeExamineHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        this.listener = listener;
        this.itemView = itemView;
        itemView.setOnClickListener(this);
        progressText = (TextView) itemView.findViewById(R.id.tv_practice_examine_progress);
        nameText = (TextView) itemView.findViewById(R.id.tv_practice_examine_name);
        retryText = (TextView) itemView.findViewById(R.id.tv_practice_examine_retry);
        timeText = (TextView) itemView.findViewById(R.id.tv_practice_examine_time);
    }

    @Override
    public void bind(Payload payload, int position) {
        // Payloads with any other code leave every view unchanged.
        if (payload.code == 81) {
            KnowledgePoint data = (KnowledgePoint) payload.data;
            if (data != null) {
                if (!TextUtils.isEmpty(data.name)) {
                    nameText.setText(data.name);
                }
            }
            // The label "考试时间：" is joined to a Spanned, so the result is plain text and the HTML
            // colours are lost when it is set.
            timeText.setText("考试时间：" + formateTimePeriodBold(data.startTime, data.endTime));
            // INVISIBLE, not GONE, so the retake line still keeps its space in the layout when
            // hidden.
            if (data.type == 1) {
                retryText.setVisibility(View.INVISIBLE);
            } else {
                retryText.setVisibility(View.VISIBLE);
                retryText.setText("剩余补考次数：" + data.status);
            }
            // For type 1 the score becomes the progress text, for example a score of 85 shows
            // "85". Any other type clears the progress text so a recycled row shows nothing.
            String progress = "";
            if (data.type == 1) {
                progress = "" + data.score;
            } else {
                progress = "";
            }
            progressText.setText(progress);

        }
    }

    /**
     * Formats both timestamps with DateUtil.formatDay, colours them #ff7f01 around the word "至",
     * and parses the result with Html.fromHtml.
     */
    private static Spanned formateTimePeriodBold(long timeStart, long timeEnd) {
        StringBuffer timePeriod = new StringBuffer();
        timePeriod.append("<font color=#ff7f01>" + DateUtil.formatDay(timeStart) + "</font>")
                .append("<font color=#00000> 至 </font>")
                .append("<font color=#ff7f01>" + DateUtil.formatDay(timeEnd) + "</font>");
        return Html.fromHtml(timePeriod.toString());
    }
}

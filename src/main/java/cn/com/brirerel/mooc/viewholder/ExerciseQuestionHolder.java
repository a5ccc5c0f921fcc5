/*
 * Fills a question row and its answer from a HelpItem payload, leaving the text as it was for
 * payloads with other codes. A tap on the row reaches the item listener through ItemHolder.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.HelpItem;
import cn.com.brirerel.mooc.model.Payload;

/**
 *
 * 问题条目：问题与解答
 *
 */
public class ExerciseQuestionHolder extends ItemHolder {
    // 问题提问
    private TextView questionView;
    // 问题解答
    private TextView answerView;
    // 本控件的事件监听
    private ExerciseClickListener clickListener = new ExerciseClickListener();

    /**
     * Unlike most holders here, the context argument is not stored.
     */
    public ExerciseQuestionHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        itemView.setOnClickListener(this);

        questionView = (TextView) itemView.findViewById(R.id.tv_question);
        answerView = (TextView) itemView.findViewById(R.id.tv_answer);
    }

    /**
     * 设置问题与答案
     */
    @Override
    public void bind(Payload payload, int position) {
        // Only code 241 is handled, and for that code payload.data must be a HelpItem or the cast
        // throws.
        if(payload.code == 241) {
            HelpItem helpItem = (HelpItem) payload.data;
            // An empty question or answer is skipped, so that view keeps whatever text it already
            // shows.
            if(!TextUtils.isEmpty(helpItem.question)) {
                questionView.setText(helpItem.question);
            }
            if(!TextUtils.isEmpty(helpItem.answer)) {
                answerView.setText(helpItem.answer);
            }
        }
    }

    private class ExerciseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    }
}

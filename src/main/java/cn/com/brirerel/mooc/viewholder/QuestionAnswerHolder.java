/*
 * Question-and-answer row filled from a HelpItem for payloads with code 243. Both views are always
 * written for that code, and a tap on the row reaches the item listener.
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
 * 问题与解答条目
 *
 */
public class QuestionAnswerHolder extends ItemHolder {
    // 问题TextView
    private TextView questionView;
    // 解答TextView
    private TextView answerView;

    /**
     * The context argument is not stored.
     */
    public QuestionAnswerHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        itemView.setOnClickListener(this);

        questionView = (TextView) itemView.findViewById(R.id.tv_question);
        answerView = (TextView) itemView.findViewById(R.id.tv_answer);
    }

    /**
     * 设置问题与解答的内容
     */
    @Override
    public void bind(Payload payload, int position) {
        // Only code 243 updates the views; for it the data must cast to HelpItem.
        if(payload.code == 243) {
            HelpItem helpItem = (HelpItem) payload.data;
            // An empty question or answer clears the text the view already shows, so a recycled
            // holder never keeps another item's text.
            if(!TextUtils.isEmpty(helpItem.question)) {
                questionView.setText(helpItem.question);
            } else {
                questionView.setText("");
            }
            if(!TextUtils.isEmpty(helpItem.answer)) {
                answerView.setText(helpItem.answer);
            } else {
                answerView.setText("");
            }
        }
    }
}

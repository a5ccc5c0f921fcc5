/*
 * Binds one question in a question-bank list for payload code 180. The question's type string
 * chooses a type icon, and the first line of the question text becomes the title.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.model.ChoiceQuestion;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

/**
 * 题库
 */

public class QuestionBankHolder extends ItemHolder {

    private Context context;

    private TextView titleView;

    private ImageView coverView;

    private ItemClickListener clickListener = new ItemClickListener();

    public QuestionBankHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        coverView = (ImageView) itemView.findViewById(R.id.iv_qustionback_header);
        titleView = (TextView) itemView.findViewById(R.id.tv_questionbank_title);
    }

    @Override
    public void bind(Payload payload, int position) {
        int type = payload.code;
        if (type == 180) {
            ChoiceQuestion choiceQuestion = (ChoiceQuestion) payload.data;

            // getType() must not return null, because trim is called on it before any empty check.
            String examType = choiceQuestion.getType().trim();
            String examTitle = choiceQuestion.getQuestion();

            if(!TextUtils.isEmpty(examType)){
                // Only the first character is tested, so "1", "10" and "1x" all get the
                // single-choice icon. Any other leading character leaves the previous icon on a
                // recycled row.
                if(examType.startsWith("1")){//单选题
                    coverView.setImageResource(R.drawable.questionbank_single_choice);
                } else if(examType.startsWith("2")){//多选题
                    coverView.setImageResource(R.drawable.questionbank_multiple_choice);
                } else if(examType.startsWith("3")){//判断题
                    coverView.setImageResource(R.drawable.questionbank_trueorfalse);
                }
            }

            // For "Q1\nA. x" the title is "Q1". "\nQ1" splits into an empty first piece, so the
            // full text, including its line break, is shown instead.
            String[] temp = examTitle.split("\n");
            if (temp != null && temp.length > 0 && !TextUtils.isEmpty(temp[0])) {
                titleView.setText(temp[0]);
            } else {
                titleView.setText(examTitle);
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {

            }
        }
    }
}

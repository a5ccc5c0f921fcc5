/*
 * Shows the current exam's questions as a grid of cells, along with the right and wrong counts,
 * the current position out of the total, and a collected marker, all taken from intent extras and
 * the static ExamState.questionList. Picking a cell returns its grid position to the caller as the
 * userchoice extra with RESULT_OK, then closes with the exam_trans_out animation.
 */
package cn.com.brirerel.mooc.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.adapter.ResultGridAdapter;
import cn.com.brirerel.mooc.exam.model.ExamState;

/**
 * 考题列表
 */

public class QuestionListActivity extends Activity implements AdapterView.OnItemClickListener {

    private GridView gridView;

    /**
     * One-based position of the current question, defaulting to 1 when the extra is absent.
     */
    private int currentPosition;

    private Bundle extras;

    /**
     * Must run before bindViews, which reads extras.
     */
    private void readIntent() {
        extras = getIntent().getExtras();
        currentPosition = extras.getInt("currentPosition", 1);
    }

    /**
     * The collected marker shows only when the isCollected extra is the string 1, ignoring case.
     * The counter reads, for example, 3/10 for position 3 of 10 questions. Any exception is
     * printed and the remaining views are left as inflated.
     */
    private void bindViews() {
        try {
            gridView = (GridView) findViewById(R.id.gv_question_list);
            ImageView image=(ImageView)findViewById(R.id.iv_collect);
            if(extras.getString("isCollected", "0").equalsIgnoreCase("1")){
                image.setImageResource(R.drawable.answermodel_collect_collected);
            }else{
                image.setImageResource(R.drawable.answermodel_collect);
            }
            ((TextView)findViewById(R.id.tv_right_answer)).setText(String.valueOf(extras.getInt("rightAnswerNum", 0)));
            ((TextView)findViewById(R.id.tv_wrong_answer)).setText(String.valueOf(extras.getInt("wrongAnswerNum", 0)));
            ((TextView) findViewById(R.id.tv_answer_menu_num)).setText(currentPosition + "/"
                    + ExamState.questionList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit animation is set right after finish, so closing from a cell or from the list area
     * slides out the same way.
     */
    public void finishWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.exam_trans_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.exam_trans_out);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_question_list:
                finishWithAnimation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);
        readIntent();

        bindViews();
        // The adapter takes a zero-based index, so currentPosition 3 becomes 2.
        ResultGridAdapter ga = new ResultGridAdapter(currentPosition - 1);
        gridView.setAdapter(ga);

        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("userchoice", position);
        setResult(RESULT_OK, intent);
        finishWithAnimation();
    }

}

/*
 * Draws the numbered cells of the result grid from the shared ExamState.questionList, using the
 * same type rules as the question picker but showing correctness: right answers green and wrong
 * ones red. The current index is gray, and unanswered or unrecognised states are white. Each cell
 * is labelled with its 1-based question number.
 */
package cn.com.brirerel.mooc.exam.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.model.ExamState;
import cn.com.brirerel.mooc.exam.model.QuestionResult;

/**
 * 题目列表适配器
 */

public class ResultGridAdapter extends BaseQuestionGridAdapter {

    /**
     * 构造方法
     */
    public ResultGridAdapter(int currentPosition) {
        super(currentPosition);
    }

    /**
     * 获取答题结果数据长度
     */
    @Override
    public int getCount() {
        // A null list gives an empty grid instead of an exception.
        return ExamState.questionList == null ? 0 : ExamState.questionList.size();
    }

    /**
     * 通过position获取对应的答题结果
     */
    @Override
    public Object getItem(int position) {
        return ExamState.questionList == null ? null : ExamState.questionList.get(position);
    }

    /**
     * 获取Item的id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The current question takes priority, so a right or wrong answer at currentPosition still
        // draws gray. Otherwise "0" is empty, "1" or "3" is right, "2" is wrong, and anything else
        // is empty.
        QuestionResult result = ExamState.questionList.get(position);
        int viewType = position == currentPosition ? TYPE_SELECTED
                : result.answerState.equalsIgnoreCase("0") ? TYPE_EMPTY
                : result.answerState.equalsIgnoreCase("1")
                || result.answerState.equalsIgnoreCase("3")
                ? TYPE_RIGHT
                : result.answerState.equalsIgnoreCase("2")
                ? TYPE_WRONG
                : TYPE_EMPTY;
        return viewType;
    }

    /**
     * 绘制Item
     *
     * @param position    位置
     * @param convertView 绘制试图
     * @param parent      父试图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, so every type case below sets a background to overwrite the one left
        // by a previous cell.
        if (convertView == null) {
            //指定试图xml画法
            convertView = LayoutInflater.from(HJApplication.getAppContext()).inflate(R.layout.item_grid_question_list_gray, null);
        }
        //设置每一个item的内容
        TextView textView = (TextView) convertView.findViewById(R.id.tv_grid_question);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_RIGHT:
                //正确-绿色
                textView.setBackgroundResource(R.drawable.tv_oval_list_green);
                break;
            case TYPE_WRONG:
                //错误-红色
                textView.setBackgroundResource(R.drawable.tv_oval_list_red);
                break;
            case TYPE_SELECTED:
                //选中-灰色
                textView.setBackgroundResource(R.drawable.tv_oval_list_gray);
                break;
            case TYPE_EMPTY:
                //空-白色
                textView.setBackgroundResource(R.drawable.tv_oval_list_white);
                break;

        }
        // position is 0-based, so the first cell reads 1.
        textView.setText(String.valueOf(position + 1));

        return convertView;
    }

    public final static int TYPE_WRONG = 1;
    public final static int TYPE_RIGHT = 2;
    public final static int TYPE_SELECTED = 3;
    public final static int TYPE_EMPTY = 4;

    /**
     * The type values run from 1 to 4, and Android requires view types from 0 to
     * getViewTypeCount() - 1, so 5 is needed to cover 4.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }
}

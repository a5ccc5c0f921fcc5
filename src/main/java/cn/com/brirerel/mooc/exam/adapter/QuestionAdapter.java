/*
 * Builds the rows of one question page: a header with the question text and type label, one
 * lettered row per option, a submit or next button, and an optional analysis footer. The
 * constructor reads the question at the given index from ExamState.questionList. getCount and
 * getView then choose rows by question type (first character 1 single, 2 multiple, 3 true/false)
 * and by the mode in ExamState.blankCount, and applyOptionStyle colours option rows green or red.
 * Button taps go to the listener given to setListener, and notifyDataSetChanged re-reads the
 * user's answer before the list redraws.
 */
package cn.com.brirerel.mooc.exam.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam.model.ExamState;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.exam.util.AnswerUtil;

/**
 * 答题界面，题目和选项列表
 */

public class QuestionAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * 回调接口
     */
    private ButtonClickListener listener;
    /**
     * 父容器
     */
    private ExamActivity activity;

    /**
     * 当前题目
     */
    private QuestionResult question;

    /**
     * 用户的答案
     */
    private int userAnswer;
    /**
     * 正确答案
     */
    private int correctAnswer;

    /**
     * 当前position
     */
    private int position;


    /**
     * 题目与选项文本
     */
    private String[] options;

    /**
     * 总条目个数 ，题目 + 选项个数 +（提交按钮或下一题按钮）
     */
    private int itemCount;

    /**
     * 模式4、5下进入答题界面时记录的用户答案
     */
    private int lastAnswer;


    /**
     * 构造
     *
     * @param position 第几道题
     */
    public QuestionAdapter(int position, ExamActivity activity) {
        this.activity = activity;

        // options[0] is the question text and options[n] is the text of option row n, so getView
        // and getItem index this array by list position directly.
        options = AnswerUtil.getOptionTexts(position);
        question = ExamState.questionList.get(position);
        userAnswer = question.userAnswer;
        question.answerText.trim().toCharArray();
        // The value held in maxScore is used as the correct answer; the marking methods expand it
        // with AnswerUtil.toIntArray into one flag per option.
        correctAnswer = question.maxScore;


        this.position = position;
        // Rows by list position: 0 is the header, 1 to itemCount-2 are options, itemCount-1 is the
        // button, and itemCount is the footer when getCount allows one. With four options the
        // array has 5 entries, so itemCount is 6: A to D at rows 1 to 4, the button at 5 and the
        // footer at 6. A one-entry array still gets 4: header, rows 1 and 2, and the button at 3.
        if (options.length == 1) {
            itemCount = 4;
        } else {
            itemCount = options.length + 1; //题目 + ABCD + 按钮
        }

        if (ExamState.blankCount == 4
                || ExamState.blankCount == 5) {
            lastAnswer = ExamState.questionList.get(position).userAnswer;
        }
    }


    /**
     * 设置选项的颜色
     */
    private void applyOptionStyle(TextView optionIcon, TextView optionContent, final int position) {
        // Mode 1 marks only the correct options, whatever the user chose. Modes 0, 4, 5 and 6 use
        // markOptions, which marks nothing until the user has answered. Modes 2 and 3 leave every
        // row unstyled.
        final String qType = question.questionType.trim();

        if (ExamState.blankCount == 1) {
            markChoiceOptions(optionIcon, optionContent, position, qType);
        } else if (ExamState.blankCount == 0
                || ExamState.blankCount == 6
                || ExamState.blankCount == 5
                || ExamState.blankCount == 4) {
            markOptions(optionIcon, optionContent, position, qType);
        }

    }

    /**
     * 只标出正确答案
     *
     * @param qType 题型
     */
    private void markChoiceOptions(TextView optionIcon, TextView optionContent, final int position, final String qType) {
        // Both type branches do the same thing: they turn green the row i+1 for each flag of 1 at
        // index i in the array expanded from correctAnswer, so flag 0 maps to row 1 (A). Types
        // starting with any other character are not marked.
        if (qType.startsWith("1") || qType.startsWith("3")) {
            //单选，判断

            //正确答案为绿
            int[] array = AnswerUtil.toIntArray(correctAnswer, itemCount);
            // A null array from toIntArray leaves the row with its layout colours.
            if (array != null) {
                for (int i = 0; i < array.length; i++) {
                    if (array[i] == 1) {
                        if (position == i + 1) {
                            // findViewById on a view first checks the view's own id, so these
                            // lookups return the same TextViews that were passed in, which already
                            // carry these ids.
                            final TextView optionIconTemp = (TextView) optionIcon.findViewById(R.id.tv_option_icon);
                            final TextView optionContent1 = (TextView) optionContent.findViewById(R.id.tv_option_content);
                            optionIconTemp.setBackgroundResource(R.drawable.answermodel_greenright);
                            optionIconTemp.setText("");

                            optionContent1.setTextColor(activity.getResources().getColor(R.color.trueAnserText));
                        }
                    }
                }
            }


        } else if (qType.startsWith("2")) {
            //多选

            //正确答案为绿
            int[] array = AnswerUtil.toIntArray(correctAnswer, itemCount);
            if (array != null) {
                for (int i = 0; i < array.length; i++) {
                    if (array[i] == 1) {
                        if (position == i + 1) {
                            final TextView optionIconTemp = (TextView) optionIcon.findViewById(R.id.tv_option_icon);
                            final TextView optionContent1 = (TextView) optionContent.findViewById(R.id.tv_option_content);
                            optionIconTemp.setBackgroundResource(R.drawable.answermodel_greenright);
                            optionIconTemp.setText("");
                            optionContent1.setTextColor(activity.getResources().getColor(R.color.trueAnserText));
                        }
                    }
                }
            }
        }
    }

    /**
     * 用户已作答时，标出错选（红）和正确答案（绿）
     *
     * @param qType 题型
     */
    private void markOptions(TextView optionIcon, TextView optionContent, final int position, final String qType) {
        // userAnswer 0 means not answered, so nothing is marked; this is why notifyDataSetChanged
        // must refresh userAnswer before a redraw.
        if (userAnswer != 0) {
            //用户有所选择
            if (qType.startsWith("1") || qType.startsWith("3")) {
                //单选，判断

                if (correctAnswer != userAnswer) {
                    // Red is applied only when the whole answer differs from correctAnswer, and
                    // the green pass below then repaints any red row that is also correct.
                    // Example: user flags at 0 and 1, correct flags at 0 and 2: row 1 turns red
                    // then green, row 2 stays red, row 3 turns green.
                    int[] array = AnswerUtil.toIntArray(userAnswer, itemCount);
                    if (array != null) {
                        for (int i = 0; i < array.length; i++) {
                            if (array[i] == 1) {
                                if (position == i + 1) {
                                    optionIcon.setBackgroundResource(R.drawable.answermodel_redwrong);
                                    optionIcon.setText("");

                                    optionContent.setTextColor(activity.getResources().getColor(R.color.colorRed));
                                }
                            }
                        }
                    }
                }

                //正确答案为绿，放在所有选项之后,保证颜色不被红色覆盖
                int[] array = AnswerUtil.toIntArray(correctAnswer, itemCount);
                if (array != null) {
                    for (int i = 0; i < array.length; i++) {
                        if (array[i] == 1) {
                            if (position == i + 1) {
                                final TextView optionIconTemp = (TextView) optionIcon.findViewById(R.id.tv_option_icon);
                                final TextView optionContent1 = (TextView) optionContent.findViewById(R.id.tv_option_content);
                                optionIconTemp.setBackgroundResource(R.drawable.answermodel_greenright);
                                optionIconTemp.setText("");

                                optionContent1.setTextColor(activity.getResources().getColor(R.color.trueAnserText));
                            }
                        }
                    }
                }

            } else if (qType.startsWith("2")) {
                //多选

                if (correctAnswer != userAnswer) {
                    // Same red-then-green order as the single-choice branch; here several rows can
                    // end red and several green.
                    int[] array = AnswerUtil.toIntArray(userAnswer, itemCount);
                    if (array != null) {
                        for (int i = 0; i < array.length; i++) {
                            if (array[i] == 1) {
                                if (position == i + 1) {

                                    optionIcon.setBackgroundResource(R.drawable.answermodel_redwrong);
                                    optionIcon.setText("");
                                    optionContent.setTextColor(activity.getResources().getColor(R.color.colorRed));
                                }
                            }
                        }
                    }
                }

                //正确答案为绿，放在所有选项之后,保证颜色不被红色覆盖
                int[] array = AnswerUtil.toIntArray(correctAnswer, itemCount);
                if (array != null) {
                    for (int i = 0; i < array.length; i++) {
                        if (array[i] == 1) {
                            if (position == i + 1) {
                                final TextView optionIconTemp = (TextView) optionIcon.findViewById(R.id.tv_option_icon);
                                final TextView optionContent1 = (TextView) optionContent.findViewById(R.id.tv_option_content);
                                optionIconTemp.setBackgroundResource(R.drawable.answermodel_greenright);
                                optionIconTemp.setText("");
                                optionContent1.setTextColor(activity.getResources().getColor(R.color.trueAnserText));
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * The argument is replaced by a newly inflated submit row whose button reports taps to this
     * adapter's onClick.
     */
    private View createSubmitView(View view) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_mcq_submit, null);
        ((Button) view.findViewById(R.id.btn_mcq_submit)).setOnClickListener(this);
        return view;
    }

    /**
     * The argument is replaced by a newly inflated next row whose button reports taps to this
     * adapter's onClick.
     */
    private View createNextView(View view) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_mcq_next, null);
        ((Button) view.findViewById(R.id.btn_mcq_next)).setOnClickListener(this);
        return view;
    }


    /**
     * Reads the question text again from AnswerUtil.getOptionTexts(position)[0], puts a run of
     * spaces before it, and sets the type label from the first character of questionType; any
     * other first character keeps the label's layout text.
     */
    public View createHeaderView() {
        View view;

        view = LayoutInflater.from(activity).inflate(R.layout.item_question_head, null);
        ((TextView) view.findViewById(R.id.tv_question_content)).setText("              " + AnswerUtil.getOptionTexts(position)[0]);
        TextView tvType = (TextView) view.findViewById(R.id.tv_type);

        //题目的题型
        final String qType = question.questionType.trim();
        if (qType.startsWith("1")) {

            tvType.setText(R.string.str_single_choice);
        } else if (qType.startsWith("2")) {
            tvType.setText(R.string.str_multiple_choice);
        } else if (qType.startsWith("3")) {
            tvType.setText(R.string.str_true_or_false);
        }

        return view;
    }

    /**
     * Blank footer for an unanswered multiple-choice question in modes 0, 5 and 6, where getCount
     * still reserves the footer row. It uses the analysis layout with its text cleared.
     */
    public View createEmptyFooter(View view) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_foot_analysis, null);
        TextView content = (TextView) view.findViewById(R.id.tv_analysis);
        content.setText("");
        return view;
    }

    /**
     * Must be set before any button row is tapped, because onClick forwards to the listener
     * without a null check.
     */
    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Submit and next buttons both arrive here, and the listener can tell them apart by the
        // button view it receives.
        listener.onClick(v);
    }

    /**
     * Shows question.subject, trimmed, as the analysis. An empty subject, or the text "null" in
     * any case, leaves the layout's default text.
     */
    public View createAnalysisFooter(View view) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_foot_analysis, null);
        TextView content = (TextView) view.findViewById(R.id.tv_analysis);
        if (!TextUtils.isEmpty(question.subject) && !"null".equalsIgnoreCase(question.subject))
            content.setText(question.subject.trim() );
        return  view;
    }

    /**
     * 总条目个数
     */
    @Override
    public int getCount() {

        // Starts from itemCount (0 without options), then overrides it by type and mode; types and
        // modes not listed keep itemCount. A count one above itemCount adds the footer row.
        int count = options != null ? itemCount : 0;
        final String qType = question.questionType.trim();

        // True/false ignores itemCount: 4 rows are the header, two answers and the button, and 5
        // adds the footer. The footer shows in modes 0, 5 and 6 only after an answer, in modes 1
        // and 4 always, and in modes 2 and 3 never.
        if (qType.startsWith("3")) {
            //判断
            if (ExamState.blankCount == 0
                    || ExamState.blankCount == 6
                    || ExamState.blankCount == 5) {

                count = userAnswer != 0 ? 5 : 4;

            } else if (ExamState.blankCount == 1
                    || ExamState.blankCount == 4) {

                count = 5;

            } else if (ExamState.blankCount == 3
                    || ExamState.blankCount == 2) {

                count = 4;

            }
        } else if (qType.startsWith("1")) {
            //单选

            if (ExamState.blankCount == 0
                    || ExamState.blankCount == 6
                    || ExamState.blankCount == 5) {

                // Single choice in modes 0, 5 and 6 gives itemCount+1 once answered and itemCount
                // before. With four options that is 6 rows before the pick and 7 after, the
                // seventh being the analysis.
                count = userAnswer != 0 ? options != null ? itemCount + 1 : 0 : options != null ? itemCount : 0;


            } else if (ExamState.blankCount == 1
                    || ExamState.blankCount == 4) {
                count = options != null ? itemCount + 1 : 0;

            } else if (ExamState.blankCount == 3
                    || ExamState.blankCount == 2) {
                count = options != null ? itemCount : 0;
            }

        } else if (qType.startsWith("2")) {
            //多选

            if (ExamState.blankCount == 0
                    || ExamState.blankCount == 6
                    || ExamState.blankCount == 1
                    || ExamState.blankCount == 4
                    || ExamState.blankCount == 5) {
                // Multiple choice keeps the footer slot in these modes even before an answer;
                // getView fills it with the empty footer until userAnswer is set.
                count = options != null ? itemCount + 1 : 0;

            } else if (ExamState.blankCount == 3
                    || ExamState.blankCount == 2) {

                count = options != null ? itemCount : 0;
            }
        }


        return count;

    }

    @Override
    public Object getItem(int position) {
        // Row 0 returns the question text and each option row returns its option text.
        return options == null ? null : options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is ignored. Row 0 is the header,
        // row itemCount-1 is the button chosen by mode and answer state, row itemCount is the
        // footer, and every other row is an option.
        View view;

        if (position == 0) {
            //题目
            view = createHeaderView();

        } else {

            if (position == itemCount - 1) {
                //按钮
                if (ExamState.blankCount == 1
                        || ExamState.blankCount == 4) {
                    view = createNextView(null);
                    return view;
                }
                if (ExamState.blankCount == 0
                        || ExamState.blankCount == 6
                        || ExamState.blankCount == 5) {

                    // Only multiple choice waits for a submit: unanswered shows Submit and
                    // answered shows Next. Single choice and true/false show Next at once.
                    if (userAnswer == 0 && (question.questionType.startsWith("2"))) {
                        //展示“提交”按钮
                        view = createSubmitView(null);
                        return view;
                    } else if (userAnswer != 0 && (question.questionType.startsWith("2"))) {
                        //展示“下一题”按钮
                        view = createNextView(null);
                        return view;
                    } else {
                        //单选，判断，展示“下一题”按钮
                        view = createNextView(null);
                        return view;
                    }
                }
                if (ExamState.blankCount == 3
                        || ExamState.blankCount == 2) {
                    view = createNextView(null);
                    return view;
                }
            } else if (position == itemCount) {
                if (ExamState.blankCount == 1
                        || ExamState.blankCount == 4) {
                    //解析
                    view = createAnalysisFooter(null);
                    return view;
                }
                if (ExamState.blankCount == 0
                        || ExamState.blankCount == 6
                        || ExamState.blankCount == 5) {

                    // An unanswered multiple-choice question gets the blank footer; every other
                    // case in these modes shows the analysis.
                    if (userAnswer == 0 && (question.questionType.startsWith("2"))) { //多选空布局
                        view = createEmptyFooter(null);
                        return view;
                    }

                    view = createAnalysisFooter(null);
                    return view;
                }
            }

            //选项，A/B/C/D
            final TextView optionIcon;
            final TextView optionContent;
            // Even rows use the gray layout and odd rows the white one, giving stripes. The letter
            // is position + 'A' - 1, so row 1 is A and row 4 is D. For true/false, row 2 shows
            // str_error and row 1 shows str_correct, and options is not read.
            if (position % 2 == 0) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_option_gray, null);
                optionIcon = (TextView) view.findViewById(R.id.tv_option_icon);
                optionContent = (TextView) view.findViewById(R.id.tv_option_content);
                optionIcon.setText(String.valueOf((char) (position + 'A' - 1)));
                if (question.questionType.startsWith("3")) {
                    optionContent.setText(R.string.str_error);
                    applyOptionStyle(optionIcon, optionContent, position);
                    return view;
                }
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.item_option_white, null);
                optionIcon = (TextView) view.findViewById(R.id.tv_option_icon);
                optionContent = (TextView) view.findViewById(R.id.tv_option_content);
                optionIcon.setText(String.valueOf((char) (position + 'A' - 1)));
                if (question.questionType.startsWith("3")) {
                    applyOptionStyle(optionIcon, optionContent, position);
                    optionContent.setText(R.string.str_correct);
                    return view;
                }
            }
            applyOptionStyle(optionIcon, optionContent, position);
            // For single and multiple choice, the row text comes from options at the same list
            // position.
            optionContent.setText(options[position]);
        }

        return view;
    }


    @Override
    public void notifyDataSetChanged() {
        // Re-reads the answer stored on the shared question, so getCount and the markings follow
        // an answer given since construction; for example, a single-choice pick adds the footer
        // row.
        userAnswer = question.userAnswer;
        super.notifyDataSetChanged();
    }

    /**
     * 点击事件接口
     */

    public interface ButtonClickListener {
        /**
         * 点击事件接口
         */
        void onClick(View btn);
    }
}

/*
 * Shows one text field for writing a course assessment and hands the edited text back to the
 * caller. The caller builds the launch intent with newIntent, and onCreate reads its extras and
 * wires the toolbar back and save buttons to one click listener. Only when the function extra
 * equals FUNCTION_EDIT_CURRI_ASSESS (case ignored) is the field filled and given a
 * TextLengthWatcher capped at 120 characters. Saving trims the text and, if anything is left,
 * returns it under the "content" key with RESULT_OK and finishes.
 */
package cn.com.brirerel.mooc.curriculumassess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.squareup.leakcanary.RefWatcher;

public class CurriculumAssessInputActivity extends ThemeActivity {

    private RelativeLayout toolbarLayout;
    private RelativeLayout contentLayout;
    private EditText inputEditText;
    private TextView tipTextView;
    private InputClickListener clickListener = new InputClickListener();
    private String title;
    private String content;
    private String function;

    /**
     * 创建代表本Activity的Intent
     *
     * @param context 上下文环境，此处传递的是启动本Activity的Activity的实例
     * @return Intent对象
     */
    public static Intent newIntent(Context context, String t, String f, String c) {
        // The keys must match readIntentExtras. f selects the behavior, c fills the field, and t
        // is only shown as the toolbar title.
        Intent intent = new Intent(context, CurriculumAssessInputActivity.class);
        intent.putExtra("title", t);
        intent.putExtra("content", c);
        intent.putExtra("function", f);
        return intent;
    }

    private void setupInput() {
        // With any other function value the input views are never bound, so no length limit or
        // remaining-count label is applied.
        if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_ASSESS")) {
            initInputView();
        }
    }

    private void initInputView() {
        try {
            contentLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_assess_input);
            inputEditText = (EditText) findViewById(R.id.et_curriculum_assess_input);
            tipTextView = (TextView) findViewById(R.id.tv_curriculum_assess_input);
            // Hidden here, but the TextLengthWatcher constructor below makes it visible again with
            // the remaining count.
            tipTextView.setVisibility(View.INVISIBLE);

            // The text is set before the watcher is attached, so this setText is not trimmed by
            // it. The constructor then computes the first remaining count from this text.
            inputEditText.setText(content);
            inputEditText.addTextChangedListener(new TextLengthWatcher(120, inputEditText, tipTextView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSaveClicked() {
        if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_ASSESS")) {
            saveContent();
        }
    }

    /**
     * Set to this in onCreate. Used to hide the keyboard and to look up the leak watcher.
     */
    private Context context;

    private void saveContent() {
        // The text is trimmed first, so a field holding only spaces counts as empty and shows a
        // toast instead of closing.
        String content = inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().showText(
                    HJApplication.getAppContext(),
                    getResources().getString(R.string.str_empty_content));
        } else {
            Intent intent = new Intent();
            // The caller reads the result under the same "content" key it passed in newIntent. The
            // soft keyboard tied to the field is hidden before the activity finishes.
            intent.putExtra("content", content);
            setResult(RESULT_OK, intent);
            AppUtils.hideKeyboard(context, inputEditText);
            finish();
        }
    }

    /**
     * Any extra that is missing leaves its field null. setupInput calls equalsIgnoreCase on
     * function inside onCreate's try block, so a missing function is caught and printed there.
     */
    private void readIntentExtras() {
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        function = getIntent().getStringExtra("function");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before any click handler or onDestroy uses it.
        context = this;
        setContentView(R.layout.activity_curriculum_assess_input);

        readIntentExtras();

        try {
            toolbarLayout = (RelativeLayout) findViewById(R.id.layout_curriculum_input_toolbar);
            ImageView imageView = (ImageView) findViewById(R.id.iv_toolbar_back);
            imageView.setImageResource(R.drawable.ic_return);
            imageView.setOnClickListener(clickListener);

            TextView textView = (TextView) findViewById(R.id.tv_toolbar_title);
            textView.setText(title);

            TextView textView2 = (TextView) findViewById(R.id.tv_confirm);
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(R.string.str_save);
            textView2.setOnClickListener(clickListener);

            setupInput();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destruction, the LeakCanary watcher (when the application supplies one) tracks
        // this instance, so it is reported if it is not garbage collected.
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    /**
     * Back closes without setting a result, so the caller gets the default canceled result.
     * Confirm goes through the function check in onSaveClicked.
     */
    class InputClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_confirm:
                    onSaveClicked();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enforces a character limit on an EditText and keeps a label showing how many characters
     * remain. onTextChanged records where the latest insertion ends. afterTextChanged removes
     * characters just before that point until the text fits, then refreshes the label.
     */
    public class TextLengthWatcher implements TextWatcher {

        private int maxLength;
        private int changeEnd = 0;
        private EditText editText;
        private TextView tipView;

        /**
         * 构造方法。
         *
         * @param maxLength 最大限制长度
         */
        public TextLengthWatcher(int maxLength, EditText e, TextView t) {
            // Clamped first, so a negative limit is stored as 0.
            setMaxLength(maxLength);
            editText = e;
            tipView = t;
            if (e != null && t != null) {
                String str = e.getText().toString();
                t.setVisibility(View.VISIBLE);
                // The remaining count is the limit minus the current length. For example, a
                // 45-character text under a limit of 120 shows 75.
                t.setText("还可以输入 " + String.valueOf(maxLength - str.length()) + "字");
            }
        }

        /**
         * 输入的字符数量。
         *
         * @param text 输入的字符序列
         * @return 输入字符的数量
         */
        protected int getLength(CharSequence text) {
            return text.length();
        }

        /**
         * 设置最大输入长度，负数按0处理。
         *
         * @param maxLength 最大输入长度
         */
        public final void setMaxLength(int maxLength) {
            if (maxLength >= 0) {
                this.maxLength = maxLength;
            } else {
                this.maxLength = 0;
            }
        }

        // _START_METHODS_OF_INTERFACE TextWatcher

        /*
         * (non-Javadoc)
         *
         * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence,
         * int, int, int)
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // start + count is the index just past the inserted text. For example, pasting 5
            // characters at index 118 gives 123, and afterTextChanged trims backwards from there.
            changeEnd = start + count;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
         * int, int, int)
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /*
         * (non-Javadoc)
         *
         * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Worked case with limit 120: 118 characters plus 5 pasted at the end gives length 123
            // and changeEnd 123, so indices 122, 121 and 120 are deleted in turn and the last
            // three pasted characters are dropped. Each delete edits the text again and re-enters
            // this watcher, whose onTextChanged moves changeEnd to the deletion point.
            while (getLength(s) > maxLength) {
                changeEnd--;
                s.delete(changeEnd, changeEnd + 1);
            }

            if (editText != null && tipView != null) {
                String str = editText.getText().toString();
                tipView.setVisibility(View.VISIBLE);
                // Recomputed after trimming, so the label shows 0 once the limit is reached.
                tipView.setText("还可以输入 " + String.valueOf(maxLength - str.length()) + "字");
            }
            if (getLength(s) == 0) {

            }
        }

        // _END_METHODS_OF_INTERFACE TextWatcher
    }
}

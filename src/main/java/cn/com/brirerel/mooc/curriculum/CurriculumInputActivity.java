/*
 * Edits one value of a curriculum or material, chosen by the function extra. The choices are name,
 * intro, score, material name, number and total time. The setup method picked by setupEditor
 * reveals that field's layout, prefills it from the content extra and applies its input limits.
 * The confirm button goes through onConfirmClicked to the matching submit method, which trims and
 * validates the text, returns it as the content extra with RESULT_OK, hides the keyboard and
 * finishes. TextLimitWatcher caps the length of the text fields and shows how many characters
 * remain, and findItemContent is a static lookup of a lesson's secret by id.
 */
package cn.com.brirerel.mooc.curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Chapter;
import cn.com.brirerel.mooc.model.ShareToken;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DecimalInputFilter;
import cn.com.brirerel.mooc.util.ToastUtil;

public class CurriculumInputActivity extends ThemeActivity {

    private String title;
    /**
     * Initial value for the active editor; the editors that place the cursor with content.length()
     * need it to be non-null.
     */
    private String content;
    /**
     * Selects which single editor setupEditor shows and which submit method onConfirmClicked runs.
     */
    private String function;

    private RelativeLayout toolbarLayout;
    private ImageView backButton;
    private TextView titleView;
    private TextView confirmButton;

    private RelativeLayout nameLayout;
    private EditText nameInput;
    private TextView nameTipView;

    private RelativeLayout introLayout;
    private EditText introInput;
    private TextView introTipView;

    private RelativeLayout scoreLayout;
    private EditText scoreInput;
    private TextView scoreTipView;

    private RelativeLayout materialNameLayout;
    private EditText materialNameInput;
    private TextView materialNameTipView;

    private RelativeLayout numberLayout;
    private EditText numberInput;
    private TextView numberTipView;

    private RelativeLayout timeLayout;
    private EditText timeInput;
    private TextView timeTipView;
    private ImageView timeClearIcon;
    /**
     * Set to this in onCreate and passed to hideKeyboard by every submit method.
     */
    private Context context;

    private ToolbarClickListener toolbarClickListener = new ToolbarClickListener();

    /**
     * The extra keys used here must match readExtras.
     */
    public static Intent createIntent(Context context, String title, String function, String content) {
        Intent intent = new Intent(context, CurriculumInputActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("function", function);
        return intent;
    }

    /**
     * Returns the secret of the first lesson whose id equals content ignoring case. It returns ""
     * when the data or its lesson list is null or empty, when no id matches, or when content is
     * null, because equalsIgnoreCase(null) is false.
     */
    public static String findItemContent(Chapter categoryData, String content) {
        if (categoryData != null && categoryData.lessons != null && categoryData.lessons.size() > 0) {
            for (ShareToken item : categoryData.lessons) {
                if (item.id.equalsIgnoreCase(content)) {
                    return item.secret;
                }
            }
        }
        return "";
    }

    /**
     * Only one layout is made visible; an unknown function shows none, and confirm then does
     * nothing because onConfirmClicked has no matching branch either.
     */
    private void setupEditor() {
        if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_NAME")) {
            setupNameEditor();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_INTRA")) {
            setupIntroEditor();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_SCORE")) {
            setupScoreEditor();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_MATERIAL_NAME")) {
            setupMaterialNameEditor();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_MATERIAL_NUMBER")) {
            setupNumberEditor();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_MATERIAL_TOTALTIME")) {
            setupTotalTimeEditor();
        }
    }

    private void setupTotalTimeEditor() {
        timeLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_material_totaltime);
        timeInput = (EditText) findViewById(R.id.et_curriculum_material_totaltime);
        timeTipView = (TextView) findViewById(R.id.tv_curriculum_material_totaltime);

        // The number input type limits the keyboard to digits for the minutes value.
        timeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        timeClearIcon = (ImageView) findViewById(R.id.iv_curriculum_material_totaltime);

        timeLayout.setVisibility(View.VISIBLE);
        timeInput.setText(content);
        timeTipView.setText("单位：分钟");
        timeTipView.setVisibility(View.INVISIBLE);

        // Empties the field; submitting it empty is then rejected with a toast.
        timeClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeInput.setText("");
            }
        });

        // Puts the cursor at the end of the prefilled text; content must be non-null here.
        timeInput.setSelection(content.length());
        timeTipView.setVisibility(View.INVISIBLE);
    }

    private void setupNumberEditor() {
        numberLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_material_number);
        numberInput = (EditText) findViewById(R.id.et_curriculum_material_number);
        numberTipView = (TextView) findViewById(R.id.tv_curriculum_material_number);

        numberLayout.setVisibility(View.VISIBLE);

        numberInput.setText(content);

        numberTipView.setText("");
        numberTipView.setVisibility(View.INVISIBLE);

        numberInput.setSelection(content.length());

        // The decimal filter checks each edit, and the key listener accepts only digits and '.'.
        numberInput.setFilters(new InputFilter[] {new DecimalInputFilter()});
        numberInput.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
    }

    private void setupMaterialNameEditor() {
        materialNameLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_material_name);
        materialNameInput = (EditText) findViewById(R.id.et_curriculum_material_name);
        materialNameTipView = (TextView) findViewById(R.id.tv_curriculum_material_name);

        materialNameLayout.setVisibility(View.VISIBLE);

        materialNameInput.setText(content);
        materialNameTipView.setVisibility(View.INVISIBLE);
        materialNameInput.setSelection(content.length());  // place the cursor at the end

        int maxLength = 32;
        // The watcher's constructor makes the tip visible again with the remaining count,
        // overriding the INVISIBLE set above; e.g. 10 prefilled characters show 22 left out of 32.
        materialNameInput.addTextChangedListener(new TextLimitWatcher(maxLength, materialNameInput, materialNameTipView));
    }

    private void setupScoreEditor() {
        scoreLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_input_score);
        scoreInput = (EditText) findViewById(R.id.et_curriculum_input_score);
        scoreTipView = (TextView) findViewById(R.id.tv_curriculum_input_score);

        scoreInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        scoreLayout.setVisibility(View.VISIBLE);

        // A null or empty value becomes "0", so the field is never blank at start and the cursor
        // lands at index 1.
        if (TextUtils.isEmpty(content)) {
            content = "0";
        }

        scoreInput.setText(content);

        scoreTipView.setText("");
        scoreTipView.setVisibility(View.INVISIBLE);

        scoreInput.setSelection(content.length());
    }

    private void setupIntroEditor() {
        introLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_input_intra);
        introInput = (EditText) findViewById(R.id.et_curriculum_input_intra);
        introTipView = (TextView) findViewById(R.id.tv_curriculum_input_intra);

        introLayout.setVisibility(View.VISIBLE);

        introInput.setText(content);
        introTipView.setVisibility(View.INVISIBLE);
        introInput.setSelection(content.length());  // place the cursor at the end

        int maxLength = 256;
        // Intro text is capped at 256 characters, and the remaining count shows as soon as the
        // watcher is attached.
        introInput.addTextChangedListener(new TextLimitWatcher(maxLength, introInput, introTipView));
    }

    private void setupNameEditor() {
        nameLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_input_name);
        nameInput = (EditText) findViewById(R.id.et_curriculum_input_name);
        nameTipView = (TextView) findViewById(R.id.tv_curriculum_input_name);

        nameLayout.setVisibility(View.VISIBLE);

        // There is no setSelection here, so the cursor stays where setText leaves it; the
        // 16-character cap applies from the first edit.
        nameInput.setText(content);

        nameTipView.setVisibility(View.INVISIBLE);

        int maxLength = 16;
        nameInput.addTextChangedListener(new TextLimitWatcher(maxLength, nameInput, nameTipView));
    }

    /**
     * A utilitarian {@link android.text.TextWatcher} that limits the maximum number of
     * characters that can be entered into an {@link EditText} control.
     */
    public class TextLimitWatcher implements TextWatcher {

        /**
         * End index of the most recent insertion, recorded in onTextChanged and used by
         * afterTextChanged to decide which characters to drop.
         */
        private int cursorPos = 0;
        private int maxLength;
        private EditText inputView;
        private TextView counterView;

        public TextLimitWatcher(int maxLength, EditText inputView, TextView counterView) {
            this.setMaxLength(maxLength);
            this.inputView = inputView;
            this.counterView = counterView;

            // With either view null, the length limit still applies but no count is shown.
            if (inputView != null && counterView != null) {
                String stringContent = inputView.getText().toString();
                counterView.setVisibility(View.VISIBLE);
                counterView.setText("还可以输入 " + String.valueOf(maxLength - stringContent.length()) + "字");
            }
        }

        /**
         * Length measure used by the limit; a subclass can override it to count differently.
         */
        protected int textLength(CharSequence text) {
            return text.length();
        }

        /**
         * Negative limits are clamped to 0; the method is final, so the constructor's call cannot
         * reach a subclass override.
         */
        public final void setMaxLength(int maxLength) {
            if (maxLength >= 0)
                this.maxLength = maxLength;
            else
                this.maxLength = 0;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // start + count is the index just past the inserted text, e.g. pasting 3 characters at
            // index 15 gives 18.
            cursorPos = start + count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removes characters one at a time just before cursorPos until the text fits, so the
            // excess is cut from the end of the new insertion and the text after it is kept; e.g.
            // with a limit of 16, 15 characters plus 3 pasted at the end leaves the first 16. Each
            // delete notifies this watcher again, which also updates cursorPos.
            while (textLength(s) > maxLength) {
                cursorPos--;
                s.delete(cursorPos, cursorPos + 1);
            }
            if (inputView != null && counterView != null) {
                String stringContent = inputView.getText().toString();
                counterView.setVisibility(View.VISIBLE);
                // The remaining count is maxLength minus the current length, e.g. a limit of 16
                // with 10 typed shows 6.
                counterView.setText("还可以输入 " + String.valueOf(maxLength - stringContent.length()) + "字");
            }
            if (textLength(s) == 0) {
            }
        }
    } // end class

    /**
     * Must map to the same functions as setupEditor, since each submit reads the input
     * view that only its matching setup assigns.
     */
    private void onConfirmClicked() {
        if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_NAME")) {
            submitName();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_INTRA")) {
            submitIntro();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_SCORE")) {
            submitScore();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_MATERIAL_NAME")) {
            submitMaterialName();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_MATERIAL_NUMBER")) {
            submitNumber();
        } else if (function.equalsIgnoreCase("FUNCTION_EDIT_MATERIAL_TOTALTIME")) {
            submitTotalTime();
        }
    }

    /**
     * Back finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_confirm:
                    onConfirmClicked();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Trims the text and rejects an empty value with a toast, leaving the screen open; otherwise
     * it returns the minutes text as the content extra with RESULT_OK, hides the keyboard and
     * finishes.
     */
    private void submitTotalTime() {
        String content = timeInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_empty_content));
        } else {
            Intent i = new Intent();
            i.putExtra("content", content);
            setResult(RESULT_OK, i);
            AppUtils.hideKeyboard(context, timeInput);
            finish();
        }
    }

    /**
     * Follows the same flow as submitTotalTime; the value has passed the decimal filter and the
     * digit keys, but it is returned as text, not parsed.
     */
    private void submitNumber() {
        String content = numberInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_empty_content));
        } else {
            Intent i = new Intent();
            i.putExtra("content", content);
            setResult(RESULT_OK, i);
            AppUtils.hideKeyboard(context, numberInput);
            finish();
        }
    }

    /**
     * Requires at least 2 characters after trimming, e.g. " a " becomes "a" and is rejected with a
     * toast.
     */
    private void submitMaterialName() {
        String content = materialNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_empty_content));
        } else if (content.length() < 2) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_must_be_more_than_2_chars));
        } else {
            Intent i = new Intent();
            i.putExtra("content", content);
            setResult(RESULT_OK, i);
            AppUtils.hideKeyboard(context, materialNameInput);
            finish();
        }
    }

    /**
     * The trimmed text is returned unparsed; clearing the prefilled "0" and saving is rejected as
     * empty.
     */
    private void submitScore() {
        String content = scoreInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_empty_content));
        } else {
            Intent i = new Intent();
            i.putExtra("content", content);
            setResult(RESULT_OK, i);
            AppUtils.hideKeyboard(context, scoreInput);
            finish();
        }
    }

    private void submitIntro() {
        String content = introInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_empty_content));
        } else {
            Intent i = new Intent();
            i.putExtra("content", content);
            setResult(RESULT_OK, i);
            AppUtils.hideKeyboard(context, introInput);
            finish();
        }
    }

    /**
     * Uses the same rule as submitMaterialName: the trimmed text must be non-empty and at least 2
     * characters long, while the watcher caps input at 16.
     */
    private void submitName() {
        String content = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_empty_content));
        } else if (content.length() < 2) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_must_be_more_than_2_chars));
        } else {
            Intent i = new Intent();
            i.putExtra("content", content);
            setResult(RESULT_OK, i);
            AppUtils.hideKeyboard(context, nameInput);
            finish();
        }
    }

    /**
     * Absent extras read as null.
     */
    private void readExtras() {
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        function = getIntent().getStringExtra("function");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before any submit runs, since each one passes it to hideKeyboard.
        context = this;
        setContentView(R.layout.activity_curriculum_input);

        // Extras must be read before the title is shown and before setupEditor checks function.
        readExtras();

        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_curriculum_input_toolbar);

        backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        backButton.setImageResource(R.drawable.ic_return);
        backButton.setOnClickListener(toolbarClickListener);

        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText(title);

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.str_save);
        confirmButton.setOnClickListener(toolbarClickListener);

        setupEditor();
    }
}

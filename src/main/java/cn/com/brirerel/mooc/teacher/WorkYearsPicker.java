/*
 * Shows a confirm popup with one numeric text field for years of work. createContentView builds
 * the field and bindView fills it with initialValue, so bindView needs createContentView to have
 * run first. On confirm, the trimmed text goes to the InputCallback set through setListener, if
 * one is set.
 */
package cn.com.brirerel.mooc.teacher;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.util.DecimalInputFilter;
import cn.com.brirerel.openlibrary.pickerlib.framework.popup.ConfirmPopup;

public class WorkYearsPicker extends ConfirmPopup {
    private String initialValue;
    private EditText input;
    private InputCallback listener;

    public WorkYearsPicker(Activity activity, String initialValue) {
        super(activity);
        this.initialValue = initialValue;
    }

    protected LinearLayout createLayout() {
        LinearLayout ll = new LinearLayout(activity);
        // -1 is MATCH_PARENT width; the height is a fixed 200 pixels.
        ll.setLayoutParams(new LinearLayout.LayoutParams(-1, 200));
        ll.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(activity);
        input.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Only digits and the decimal point can be typed; DecimalInputFilter is applied on top of
        // that.
        input.setKeyListener(DigitsKeyListener.getInstance("1234567890."));
        input.setHint("输入从业年限");
        input.setHintTextColor(getContext().getResources().getColor(R.color.colorTextLightGrey));
        input.setFilters(new InputFilter[]{new DecimalInputFilter()});
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Restores the grey hint colour whenever the field is emptied.
                if (editable.toString().length()<=0) {
                    input.setHintTextColor(getContext().getResources().getColor(R.color.colorTextLightGrey));
                }
            }
        });
        // Zero height with weight 1 lets the field take the container's height left after its
        // 100-pixel top and bottom margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 0, 1);
        lp.setMargins(30, 100, 30, 100);
        input.setLayoutParams(lp);
        ll.addView(input);
        return ll;
    }

    @Override
    protected void bindView(View contentView) {
        // A null initialValue shows an empty field.
        input.setText(initialValue);
    }

    public interface InputCallback {
        void onInput(String input);
    }

    public void setListener(InputCallback listener) {
        this.listener = listener;
    }

    /**
     * Without a listener the typed value is dropped; with one, an empty field gives an empty
     * string.
     */
    @Override
    protected void onConfirm() {
        if (listener!=null) {
            listener.onInput(input.getText().toString().trim());
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected View createContentView() {
        return createLayout();
    }
}

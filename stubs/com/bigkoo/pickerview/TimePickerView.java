// Stand-in for the bigkoo TimePickerView (Android-PickerView), which is not served: a dialog around the platform DatePicker.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

/** Picks a day; confirming hands the chosen day (at 00:00) to the OnTimeSelectListener. */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Dialog dialog;
    private final DatePicker datePicker;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        datePicker = new DatePicker(context);
        Button confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeSelectListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    timeSelectListener.onTimeSelect(calendar.getTime());
                }
                dialog.dismiss();
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(confirmButton);
        dialog = new Dialog(context);
        dialog.setContentView(content);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    /** Days from 1 January of startYear to 31 December of endYear can be picked. */
    public void setRange(int startYear, int endYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear, Calendar.JANUARY, 1);
        datePicker.setMinDate(calendar.getTimeInMillis());
        calendar.set(endYear, Calendar.DECEMBER, 31);
        datePicker.setMaxDate(calendar.getTimeInMillis());
    }

    /** A date outside the range shows as the nearest end of the range. */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Math.max(datePicker.getMinDate(), Math.min(datePicker.getMaxDate(), date.getTime())));
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The DatePicker's own wheels decide whether they wrap around. */
    public void setCyclic(boolean cyclic) {
    }

    /** Whether back and a touch outside close the picker. */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        timeSelectListener = listener;
    }

    public void show() {
        dialog.show();
    }
}

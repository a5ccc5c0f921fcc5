/*
 * Shows a list of strings as a single-choice ListView and tracks one selected index itself. The
 * adapter colours the row at that index, and a tap stores the new index before telling the
 * listener. setLabels replaces the list and pulls the index back into range. The selection and
 * text setters call notifyDataSetChanged so that the visible rows are rebuilt with the new state.
 */
package cn.com.brirerel.openlibrary.pickerlib.view.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of a picker: a list of labels, one of them selected (shown blue). Tapping a label
 * selects it.
 */
class PickerColumn extends ListView {
    interface OnSelectListener {
        void onSelected(int index);
    }

    /**
     * Holds its own copy, because setLabels copies the caller's list, so later changes to that
     * list do not show here.
     */
    private final List<String> labels = new ArrayList<>();
    /**
     * May be out of range, e.g. -1 or past the end; getSelectedLabel then returns null and no row
     * is blue.
     */
    private int selectedIndex;
    private int textSizeSp = 16;
    private float lineSpaceMultiplier = 1.5f;
    private OnSelectListener onSelectListener;

    PickerColumn(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setLineColor(Color.LTGRAY, 255);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return labels.size();
            }

            @Override
            public Object getItem(int position) {
                return labels.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row only when it is a TextView, which every row this adapter
                // makes is.
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
                // Space added above and below the text, e.g. 16sp at density 2 is 32 px, and with
                // multiplier 1.5 that gives 32*0.5/2+8 = 16 px on each side.
                int padding = (int) (view.getTextSize() * (lineSpaceMultiplier - 1) / 2 + 8);
                view.setPadding(0, padding, 0, padding);
                view.setText(labels.get(position));
                view.setTextColor(position == selectedIndex ? Color.rgb(0x21, 0x96, 0xF3) : Color.DKGRAY);
                return view;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before the listener runs, so a listener that calls
                // getSelectedIndex sees the tapped row.
                setSelectedIndex(position);
                if (onSelectListener != null) {
                    onSelectListener.onSelected(position);
                }
            }
        });
    }

    void setLabels(List<String> newLabels) {
        labels.clear();
        if (newLabels != null) {
            labels.addAll(newLabels);
        }
        // Keeps the index inside the new list: index 5 with 3 labels becomes 2, with no labels it
        // becomes 0, and a negative index stays negative.
        setSelectedIndex(Math.min(selectedIndex, Math.max(labels.size() - 1, 0)));
    }

    void setSelectedIndex(int index) {
        selectedIndex = index;
        // The index is stored even when it is out of range; only the checked state and the scroll
        // need a real row.
        if (index >= 0 && index < labels.size()) {
            setItemChecked(index, true);
            // Scrolls so the selected row sits third from the top when there are rows above it,
            // e.g. index 5 puts row 3 at the top.
            setSelection(Math.max(index - 2, 0));
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    /** The selected label, null when the column is empty. */
    String getSelectedLabel() {
        return selectedIndex >= 0 && selectedIndex < labels.size() ? labels.get(selectedIndex) : null;
    }

    void setTextSize(int sp) {
        textSizeSp = sp;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /** Row height as a multiple of the text size; below 1 rows are as tight as the text. */
    void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = Math.max(1f, multiplier);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /** The lines between rows: colour and alpha (0..255). */
    void setLineColor(int color, int alpha) {
        // The alpha argument replaces the colour's own alpha.
        setDivider(new ColorDrawable(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))));
        setDividerHeight(1);
    }

    void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }
}

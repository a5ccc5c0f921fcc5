/*
 * Shows a list's items, each as its String.valueOf text, in one PickerColumn inside the confirm
 * popup, and reports the chosen item on confirm. The setters only store values. createContentView
 * hands them to the column when it builds it, and onConfirm reads the index back from the column,
 * so changes made after the content is built do not reach the column.
 */
package cn.com.brirerel.openlibrary.pickerlib.view.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.com.brirerel.openlibrary.pickerlib.framework.popup.ConfirmPopup;

/**
 * Picks one item of a list; confirm reports the selected index and item.
 */
public class SinglePicker<T> extends ConfirmPopup {

    public interface OnItemPickListener<T> {
        void onItemPicked(int index, T item);
    }

    /**
     * Kept as given; the column gets String.valueOf of each item, so a null item shows as "null".
     */
    private final List<T> items;
    /**
     * Initial index used when the content is built; onConfirm overwrites it with the column's
     * index.
     */
    private int selectedIndex;
    private int textSize = 16;
    private float lineSpaceMultiplier = 1.5f;
    private int lineColor = android.graphics.Color.LTGRAY;
    private int lineAlpha = 255;
    private PickerColumn column;
    private OnItemPickListener<T> onItemPickListener;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    /** A list picker never wraps around from the last item to the first. */
    public void setCycleDisable(boolean cycleDisable) {
    }

    /**
     * PickerColumn raises values below 1 to 1.
     */
    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
    }

    /** The lines between items: colour and alpha (0..255). */
    public void setLineColor(int color, int alpha) {
        lineColor = color;
        lineAlpha = alpha;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Item text size in sp. */
    public void setTextSize(int sp) {
        textSize = sp;
    }

    public void setOnItemPickListener(OnItemPickListener<T> listener) {
        onItemPickListener = listener;
    }

    @Override
    protected View createContentView() {
        column = new PickerColumn(activity);
        column.setTextSize(textSize);
        column.setLineSpaceMultiplier(lineSpaceMultiplier);
        column.setLineColor(lineColor, lineAlpha);
        List<String> labels = new ArrayList<>();
        for (T item : items) {
            labels.add(String.valueOf(item));
        }
        column.setLabels(labels);
        // Set after the labels because setLabels clamps against the list it holds; an index past
        // the end is kept as is but selects no row.
        column.setSelectedIndex(selectedIndex);
        int height = (int) (220 * activity.getResources().getDisplayMetrics().density);
        column.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return column;
    }

    @Override
    protected void onConfirm() {
        selectedIndex = column.getSelectedIndex();
        // An out-of-range index, e.g. with an empty list, reports nothing.
        if (onItemPickListener != null && selectedIndex >= 0 && selectedIndex < items.size()) {
            onItemPickListener.onItemPicked(selectedIndex, items.get(selectedIndex));
        }
    }
}

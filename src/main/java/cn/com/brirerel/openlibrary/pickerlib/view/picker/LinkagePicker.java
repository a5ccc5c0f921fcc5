/*
 * Builds a row of two or three PickerColumn lists inside the confirm popup and keeps them linked.
 * The provider gives the first column's items, then the second column's items for the selected
 * first index, then the third's for both selected indexes. A tap on the first column reloads the
 * second and third columns, and a tap on the second reloads only the third. Labels set before the
 * content is built are appended to the first two columns' items and stripped again when confirm
 * reports the selection.
 */
package cn.com.brirerel.openlibrary.pickerlib.view.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.com.brirerel.openlibrary.pickerlib.framework.popup.ConfirmPopup;

/**
 * Picks linked values in two or three columns (say year, then a month of that year): each
 * column's items come from the DataProvider for the selection of the columns before it.
 */
public class LinkagePicker<T> extends ConfirmPopup {

    public interface DataProvider {
        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);

        /** True when there is no third column. */
        boolean isOnlyTwo();
    }

    public interface OnStringPickListener {
        /** third is null with two columns. */
        void onPicked(String first, String second, String third);
    }

    /**
     * Asked again on every reload, while isOnlyTwo is read only once, when the content is built.
     */
    private final DataProvider provider;
    private String firstLabel = "";
    private String secondLabel = "";
    /**
     * Initial selections only: createContentView reads them once, and after that the current
     * indexes live in the columns and are read from there.
     */
    private int firstIndex;
    private int secondIndex;
    /**
     * Null until createContentView runs; thirdColumn stays null with two columns, and loadThird
     * and onConfirm treat that null as the two-column case.
     */
    private PickerColumn firstColumn;
    private PickerColumn secondColumn;
    private PickerColumn thirdColumn;
    private OnStringPickListener onStringPickListener;

    public LinkagePicker(Activity activity, DataProvider provider) {
        super(activity);
        this.provider = provider;
    }

    /** A list picker never wraps around from the last item to the first. */
    public void setCycleDisable(boolean cycleDisable) {
    }

    /** Text shown after the first and second column's items, e.g. "年", "月". */
    public void setLabel(String firstLabel, String secondLabel) {
        this.firstLabel = firstLabel == null ? "" : firstLabel;
        this.secondLabel = secondLabel == null ? "" : secondLabel;
    }

    public void setSelectedIndexes(int firstIndex, int secondIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    public void setOnStringPickListener(OnStringPickListener listener) {
        onStringPickListener = listener;
    }

    @Override
    protected View createContentView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // 220dp converted to pixels, e.g. density 3 gives 660 px.
        int height = (int) (220 * activity.getResources().getDisplayMetrics().density);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        // All columns must exist before loadThird runs, because it checks thirdColumn to decide
        // whether a third column is there.
        firstColumn = addColumn(layout);
        secondColumn = addColumn(layout);
        if (!provider.isOnlyTwo()) {
            thirdColumn = addColumn(layout);
        }
        firstColumn.setLabels(withLabel(provider.provideFirstData(), firstLabel));
        firstColumn.setSelectedIndex(firstIndex);
        secondColumn.setLabels(withLabel(provider.provideSecondData(firstIndex), secondLabel));
        secondColumn.setSelectedIndex(secondIndex);
        loadThird();
        firstColumn.setOnSelectListener(new PickerColumn.OnSelectListener() {
            @Override
            public void onSelected(int index) {
                // Resetting to 0 before the new list arrives lets the clamp in setLabels keep 0,
                // so a new first choice always starts the second column at its top item and
                // loadThird asks for (index, 0).
                secondColumn.setSelectedIndex(0);
                secondColumn.setLabels(withLabel(provider.provideSecondData(index), secondLabel));
                loadThird();
            }
        });
        secondColumn.setOnSelectListener(new PickerColumn.OnSelectListener() {
            @Override
            public void onSelected(int index) {
                loadThird();
            }
        });
        return layout;
    }

    private PickerColumn addColumn(LinearLayout layout) {
        PickerColumn column = new PickerColumn(activity);
        // Width 0 with weight 1 shares the row equally: a third each with three columns, a half
        // each with two.
        layout.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return column;
    }

    /**
     * Reads both columns' current indexes, not the firstIndex/secondIndex fields, and restarts the
     * third column at its first item; third items get no label.
     */
    private void loadThird() {
        if (thirdColumn != null) {
            thirdColumn.setSelectedIndex(0);
            thirdColumn.setLabels(provider.provideThirdData(firstColumn.getSelectedIndex(),
                    secondColumn.getSelectedIndex()));
        }
    }

    /**
     * Null items give an empty list; e.g. item "3" with label "月" becomes "3月".
     */
    private static List<String> withLabel(List<String> items, String label) {
        List<String> labels = new ArrayList<>();
        if (items != null) {
            for (String item : items) {
                labels.add(item + label);
            }
        }
        return labels;
    }

    /**
     * Undoes withLabel for confirm: "3月" with "月" gives "3". An empty label, or a text without the
     * suffix, comes back unchanged, and null stays null.
     */
    private static String withoutLabel(String text, String label) {
        if (text != null && !label.isEmpty() && text.endsWith(label)) {
            return text.substring(0, text.length() - label.length());
        }
        return text;
    }

    @Override
    protected void onConfirm() {
        if (onStringPickListener != null) {
            // An empty column gives null here.
            String first = withoutLabel(firstColumn.getSelectedLabel(), firstLabel);
            String second = withoutLabel(secondColumn.getSelectedLabel(), secondLabel);
            String third = thirdColumn == null ? null : thirdColumn.getSelectedLabel();
            onStringPickListener.onPicked(first, second, third);
        }
    }
}

/*
 * Sets a GridView's height so every row shows without scrolling, by measuring each adapter item
 * and adding one height per row.
 */
package cn.com.brirerel.mooc.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

//@obj: GridView高度设置
public class GridViewUtil {


    /**
     * 作用：  按列数逐行测量子项，计算并设置GridView的总高度
     */
    public static void setHeightByRows(int numColumns, GridView gridView, int verticalSpacing, int horizontalSpacing) {
        ListAdapter listResAdapter = gridView.getAdapter();
        if (listResAdapter == null) {
            // pre-condition
            return;
        }


        int totalHeight = 0;
        int cou = listResAdapter.getCount();

        for (int i = 0; i < cou; i++) {
            View listItem = listResAdapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED specs, so each item reports its own natural size.
            listItem.measure(0, 0); // 计算子项View的宽高
            // Each row adds the height of its last item plus verticalSpacing, and a short final
            // row is added at the last index. With 5 items in 2 columns, rows end at 1, 3 and 4,
            // giving three rows.
            if ((i + 1) % numColumns == 0) {
                totalHeight += listItem.getMeasuredHeight() + verticalSpacing;
            }
            if (i + 1 == cou) {
                if ((i + 1) % numColumns != 0) {
                    totalHeight += listItem.getMeasuredHeight() + verticalSpacing;
                }
            }
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);

    }

}

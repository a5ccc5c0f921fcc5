/*
 * Shows a list of materials as rows containing a two-digit number, the material name and a short
 * clock of its total time, and reorders that list as an OnItemMoveListener while rows are dragged.
 * The list is the caller's own object, so swaps are visible to the caller, and getMaterials
 * returns the list in its current order. While a drag is in progress the numbers are not rebound.
 * onDragFinished rebinds every row so that the numbers match the new order.
 */
package cn.com.brirerel.mooc.curriculumsort;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.openlibrary.text.TextTemplate;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 资料排序适配器
 */

public class CurriSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {

    /**
     * Stored as given, not copied.
     */
    private List<Material> materials;

    public CurriSortAdapter(List<Material> commodities)
    {
        this.materials = commodities;
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type. onCreateViewHolder builds a holder only for type 1, so this
        // value and that check have to stay the same.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        CurriSortViewHolder holder = null;
        if (viewType == 1) {
            View v = View.inflate(parent.getContext(), R.layout.curri_sort_item, null);
                holder = new CurriSortViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries rather than removing one and reinserting it. notifyItemMoved only
        // moves the views, so the numbers shown stay as they were until onDragFinished.
        Collections.swap(materials, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CurriSortViewHolder) {
            CurriSortViewHolder h = (CurriSortViewHolder) holder;
            // 获取数据
            Material commodity = materials.get(position);
            SpannableStringBuilder template = new SpannableStringBuilder("{index}   {name}");
            // The number comes from the row position, not from Material.position. It is
            // zero-padded to two digits: position 0 shows "01" and position 11 shows "12", while
            // three-digit counts show all their digits.
            String labelNumberString = String.format(Locale.getDefault(), "%02d", position+1);
            CharSequence csq = TextTemplate.from(template).put(
                    "index", labelNumberString).put(
                    "name", commodity.name).format();
            h.titleView.setText(csq);
            // totalTime is divided by 1000 with integer division before formatting, so 90500
            // becomes 90.
            h.timeView.setText(DateUtil.formatClockShort(commodity.totalTime/1000));

            h.container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });
        }
    }


    @Override
    public void onItemSwiped(int position) {

    }

    @Override
    public void onDragFinished() {
        // Rebinds every row so that each shows the number of its new position.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Material> getMaterials(){
        return materials;
    }
}

/*
 * Holds the three views of a sort row, looked up once in the constructor so that binding does not
 * search the view tree each time. The row layout must contain these ids with these view types, or
 * the casts fail or the fields are null.
 */
package cn.com.brirerel.mooc.curriculumsort;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;

/**
 * 列表条目
 */

public class CurriSortViewHolder extends RecyclerView.ViewHolder {
    /**
     * 名称
     **/
    public final TextView titleView;
    /**
     * 时长
     **/
    public final TextView timeView;
    /**
     * 条目布局
     **/
    public final RelativeLayout container;

    public CurriSortViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_label);
        timeView = (TextView) itemView.findViewById(R.id.tv_curriculum_material_time);
        container = (RelativeLayout)itemView.findViewById(R.id.rl_curriculum_material);
    }

}

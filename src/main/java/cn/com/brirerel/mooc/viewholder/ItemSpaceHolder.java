/*
 * Blank spacer row whose height comes from the holder or from the payload. The height passed to
 * the constructor is the default. bind replaces the row's layout params only for payloads with
 * code 1000, and a non-null payload.data overrides the default height.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.DimenUtil;

public class ItemSpaceHolder extends ItemHolder {
    private Context context;
    private View itemView;

    private int height;
    public ItemSpaceHolder(Context context, View itemView, int height, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        this.itemView = itemView;
        this.height = height;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {
        float density = context.getResources().getDisplayMetrics().density;
        // For any other code the row keeps the layout params it already has, including those set
        // by an earlier bind of a recycled holder.
        if (payload.code == 1000) {
            int height = this.height;
            // A non-null payload.data must be an Integer, since the cast unboxes it. For example,
            // data 24 with a default of 10 gives a 24 dp row, and null data keeps 10.
            if (payload.data != null) {
                int h = (int) payload.data;
                height =h;
            }
                // New LayoutParams on each bind: full width, with the height converted from dp by
                // DimenUtil.dp2px.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(context, height)));
        }
    }
}

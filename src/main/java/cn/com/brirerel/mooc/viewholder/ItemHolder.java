/*
 * Base for every row holder in the list. It stores the item listener, acts as a click listener
 * that reports the tapped view and adapter position, and leaves bind for each subclass to fill its
 * views from a Payload.
 */
package cn.com.brirerel.mooc.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

/**
 *
 * Adapter对应的ViewHolder父类
 * 已处理listener回调
 *
 */
public abstract class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    // 列表条目点击事件监听
    private OnItemClickListener listener;

    /**
     * 仅保存itemView和回调的构造函数
     */
    public ItemHolder(View itemView, OnItemClickListener listener) {
        super(itemView);
        // May be null, in which case clicks are ignored.
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) once the row is being
        // removed; that value is passed on as is.
        if(listener != null) {
            // 点击的整个ViewHolder的回调
            listener.onItemClick(v , getAdapterPosition());
        }
    }


    /**
     * ViewHolder完成控件的绑定及事件设置
     */
    public abstract void bind(Payload payload, int position);
}

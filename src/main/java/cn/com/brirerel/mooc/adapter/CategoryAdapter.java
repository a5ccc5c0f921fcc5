/*
 * Binds a list of ShareToken entries into a RecyclerView of category tags. Each row shows the
 * entry's secret field as its name, and a checked or unchecked icon chosen from its enabled flag.
 * A click anywhere on a row goes from the holder to the shared OnItemClickListener with the
 * holder's current adapter position. setItems swaps the list and rebinds every row.
 */
package cn.com.brirerel.mooc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.ShareToken;

import java.util.List;

/**
 * 标签适配器
 */
public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<ShareToken> items;
    private Context context;
    /**
     * Handed to each holder when it is created; a null listener makes row clicks do nothing.
     */
    private OnItemClickListener itemClickListener;

    public CategoryAdapter(Context c, List<ShareToken> list, OnItemClickListener listener) {
        items = list;
        context = c;
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so its layout parameters apply, but not attached, because
        // the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_curriculum_category, parent, false);
        return new CategoryViewHolder(v, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        ShareToken category = items.get(position);
        // A null or empty name leaves whatever text the recycled holder showed before.
        if (!TextUtils.isEmpty(category.secret)) {
            categoryViewHolder.nameView.setText(category.secret);
        }
        // The icon is set in both branches, so a recycled holder never keeps the previous entry's
        // checked state.
        if (category.enabled) {
            categoryViewHolder.checkIcon.setImageResource(R.drawable.icon_cache_chouce);
        } else {
            categoryViewHolder.checkIcon.setImageResource(R.drawable.icon_cache_uncheck);
        }
    }

    /**
     * Stores the given reference rather than a copy and rebinds every row.
     */
    public void setItems(List<ShareToken> list) {
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so edits made through it show only after the adapter is notified.
     */
    public List<ShareToken> getItems() {
        return items;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView checkIcon;
        private OnItemClickListener itemClickListener;

        public CategoryViewHolder(View view, OnItemClickListener listener) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_tag_name);
            checkIcon = (ImageView) view.findViewById(R.id.iv_select);
            itemClickListener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so the reported index follows the row even
            // after other items move.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}

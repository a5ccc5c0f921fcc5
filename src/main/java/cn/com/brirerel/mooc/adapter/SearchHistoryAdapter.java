/*
 * Lists search history keywords in a RecyclerView. A tap on a row goes through the holder to the
 * OnItemClickListener with the holder's current adapter position. A tap on the row's deleteView
 * goes instead to the separate ItemClickListener, with code 110 and the position captured at bind
 * time. setItems swaps the list and rebinds every row.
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

import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.tag.bean.SearchBean;

import java.util.List;

/**
 * 搜索历史记录适配器
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<SearchBean> items;
    private Context context;
    /**
     * Handed to each holder at creation; a null listener makes row taps do nothing.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Receives only deleteView taps, and may be null.
     */
    private ItemClickListener searchListener;

    public SearchHistoryAdapter(Context c, List<SearchBean> list, OnItemClickListener listener, ItemClickListener searchListener) {
        items = list;
        context = c;
        itemClickListener = listener;
        this.searchListener = searchListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout parameters, but left unattached for the
        // RecyclerView to attach.
        View v = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
        return new KeywordViewHolder(v, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final KeywordViewHolder keywordHolder = (KeywordViewHolder) holder;
        SearchBean item = items.get(position);
        // A null or empty keyword leaves the text the recycled holder showed before.
        if (!TextUtils.isEmpty(item.keyword)) {
            keywordHolder.keywordView.setText(item.keyword);
        }
        // Rebuilt on every bind, so it reports the position from the latest bind, unlike the row
        // tap, which reads getAdapterPosition when the tap happens.
        keywordHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onClick(110, position);
                }
            }
        });
    }

    /**
     * Stores the given reference rather than a copy and rebinds every row.
     */
    public void setItems(List<SearchBean> list) {
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so edits made through it show only after the adapter is notified.
     */
    public List<SearchBean> getItems() {
        return items;
    }

    static class KeywordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView keywordView;
        private ImageView deleteView;
        private OnItemClickListener itemClickListener;

        public KeywordViewHolder(View view, OnItemClickListener listener) {
            super(view);
            keywordView = (TextView) view.findViewById(R.id.tv_search_keywords);
            deleteView = (ImageView) view.findViewById(R.id.iv_search_x);
            itemClickListener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}

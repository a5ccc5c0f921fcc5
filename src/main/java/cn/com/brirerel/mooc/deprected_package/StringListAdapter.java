/*
 * Binds a list of strings to a RecyclerView, one inflated row per string, with the string shown in
 * the row's title view; a null list counts as empty.
 */
package cn.com.brirerel.mooc.deprected_package;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;

import java.util.List;

@Deprecated
public class StringListAdapter extends RecyclerView.Adapter {

    private ItemViewHolder holder;
    private List<String> items;
    private Context context;


    public StringListAdapter(Context context, List<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row is not attached here; RecyclerView attaches the
        // returned holder's view itself.
        View view = View.inflate(context, R.layout.item_ification_class, null);
        holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder passed in was made by onCreateViewHolder; position
        // comes from RecyclerView within getItemCount, so items.get stays in range.
        this.holder = (ItemViewHolder) holder;
        this.holder.titleView.setText(items.get(position));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

}

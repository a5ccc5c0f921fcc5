/*
 * Feeds a RecyclerView from a list of Payload objects, using each payload's code as its view type:
 * 7 gets an exam row, 1120 an empty-state row, and any other code an unknown-item row. All three
 * holders are ItemHolders that receive the click listener when they are created and the payload
 * and position on bind. Reads and replacement of items lock on the list itself. setItems does not
 * notify the RecyclerView, so callers must do so after it.
 */
package cn.com.brirerel.mooc.exam_update.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.viewholder.EmptyHolder2;
import cn.com.brirerel.mooc.viewholder.EmptyHolder3;
import cn.com.brirerel.mooc.viewholder.ExamItemViewHolder;
import cn.com.brirerel.mooc.viewholder.ItemHolder;

import java.util.ArrayList;
import java.util.List;

public class ExamListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Payload> items = new ArrayList<Payload>();
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    private Context context;
    private boolean enabled = true;

    public ExamListAdapter(Context ctx) {
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (items) {
            return items.get(position).code;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder;
        switch (viewType) {
            case 7:
                holder = new ExamItemViewHolder(context, inflater.inflate(R.layout.recycleview_item_examine_new, parent,
                        false), listener);
                break;
            case 1120:
                holder = new EmptyHolder3(context, inflater.inflate(R.layout.recycleview_item_empty, parent, false), listener);
                break;
            default:
                holder = new EmptyHolder2(context, inflater.inflate(R.layout.recycleview_item_unknown, parent, false), listener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        synchronized (items) {
            ((ItemHolder) holder).bind(items.get(position), position);
        }
    }

    /**
     * Holders take the listener when they are created, so set it before the list is first laid
     * out; holders made earlier keep the old one.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the elements so later edits to os do not reach the adapter; an empty list clears it,
     * and a null one throws NullPointerException in the loop.
     */
    public synchronized void setItems(List<Payload> os) {
        synchronized (items) {
            items.clear();
            for (Payload p : os) {
                items.add(p);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the live list without taking the lock.
     */
    public List<Payload> getItems() {
        return this.items;
    }
}

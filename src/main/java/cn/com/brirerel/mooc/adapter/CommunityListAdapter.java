/*
 * Feeds a RecyclerView from a list of Payload entries. Each entry's code is also its view type, so
 * onCreateViewHolder uses it to pick a holder class and layout; codes with no case fall back to
 * EmptyHolder2 on the unknown-item layout. Binding, counting, type lookup and whole-list
 * replacement all lock on the list. One loadingFlag lets a single footer be added at the end, code
 * 130 for loading more or 131 for finished, until removeLoadFooter clears it.
 */
package cn.com.brirerel.mooc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.viewholder.ItemHolder;
import cn.com.brirerel.mooc.viewholder.QuestionAnswerHolder;
import cn.com.brirerel.mooc.viewholder.ExerciseQuestionHolder;
import cn.com.brirerel.mooc.viewholder.HelpTitleHolder;
import cn.com.brirerel.mooc.viewholder.HelpTitleSecondaryHolder;
import cn.com.brirerel.mooc.viewholder.ReservedHolder;
import cn.com.brirerel.mooc.viewholder.PlaceholderHolder;
import cn.com.brirerel.mooc.viewholder.MessageViewHolder;
import cn.com.brirerel.mooc.viewholder.ItemSpaceHolder;
import cn.com.brirerel.mooc.viewholder.EmptyHolder2;
import cn.com.brirerel.mooc.viewholder.EmptyHolder3;
import cn.com.brirerel.mooc.viewholder.RankViewHolder;
import cn.com.brirerel.mooc.viewholder.ExamRecordViewHolder;
import cn.com.brirerel.mooc.viewholder.CommentHolder;
import cn.com.brirerel.mooc.viewholder.CommentHeaderHolder;

import java.util.ArrayList;
import java.util.List;

public class CommunityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * getItems returns this same list, and every synchronized block in the class locks on it.
     */
    public final List<Payload> items = new ArrayList<>();
    /**
     * Set as soon as either footer is appended and cleared only by removeLoadFooter. setItems does
     * not reset it.
     */
    private boolean loadingFlag = false;
    /**
     * Handed to every holder when it is created. A holder built before setListener runs keeps the
     * value it was given, which may be null.
     */
    private OnItemClickListener listener;
    /**
     * Only CommentHolder (code 221) receives this second listener, and it too is read at creation
     * time.
     */
    private ItemClickListener secondaryListener;

    public CommunityListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSecondaryListener(ItemClickListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the Payload code returned by getItemViewType. Codes 1120 and 1121 both build
        // EmptyHolder3 but inflate different layouts. A new code needs a case here, or it shows
        // the unknown-item layout.
        switch (viewType) {
            case 1120:
                return new EmptyHolder3(this.context, this.inflater.inflate(R.layout.recycleview_item_empty, parent, false), this.listener);
            case 1121:
                return new EmptyHolder3(this.context, this.inflater.inflate(R.layout.recycleview_item_top_empty, parent, false), this.listener);
            case 1000:
                return new ItemSpaceHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_splitter, parent, false), 20, this.listener);
            case 130:
                return new PlaceholderHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_load_more, parent, false), this.listener);
            case 131:
                return new ReservedHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_load_finished, parent, false), this.listener);
            case 240:
                return new HelpTitleHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_new_help_title, parent, false), this.listener);
            case 241:
                return new ExerciseQuestionHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_new_help_item, parent, false), this.listener);
            case 242:
                return new HelpTitleSecondaryHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_help_title, parent, false), this.listener);
            case 243:
                return new QuestionAnswerHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_help_item, parent, false), this.listener);
            case 230:
                return new MessageViewHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_message, parent, false), this.listener);
            case 250:
                return new RankViewHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_rank, parent, false), this.listener);
            case 251:
                return new ExamRecordViewHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_record, parent, false), this.listener);
            case 221:
                return new CommentHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_comment_browse, parent, false), this.listener, this.secondaryListener);
            case 222:
                return new CommentHeaderHolder(this.context, this.inflater.inflate(R.layout.recycleview_item_comment_header, parent, false), this.listener);
            default:
                return new EmptyHolder2(this.context, this.inflater.inflate(R.layout.recycleview_item_unknown, parent, false), this.listener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is cast to ItemHolder, so a holder class added above that is not an
        // ItemHolder throws ClassCastException here.
        synchronized (this.items) {
            ((ItemHolder) holder).bind(this.items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        synchronized (this.items) {
            return this.items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (this.items) {
            // code is read without a null check, so a null entry throws at this point.
            return this.items.get(position).code;
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries instead of keeping the caller's list, and does not notify the
     * RecyclerView, so the caller must call a notify method. Passing the list from getItems
     * empties it, because clear runs before addAll reads it. A null list throws
     * NullPointerException.
     */
    public void setItems(List<Payload> list) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(list);
        }
    }

    public List<Payload> getItems() {
        return this.items;
    }

    public void addLoadMore() {
        try {
            // Example: after addLoadMore sets the flag, a following addLoadFinished does nothing.
            // To switch footers, call removeLoadFooter in between. The new entry is last, so its
            // index is size - 1.
            if (!this.loadingFlag) {
                this.loadingFlag = true;
                Payload payload = new Payload();
                payload.code = 130;
                this.items.add(payload);
                notifyItemInserted(this.items.size() - 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addLoadFinished() {
        try {
            if (!this.loadingFlag) {
                this.loadingFlag = true;
                Payload holder = new Payload();
                holder.code = 131;
                this.items.add(holder);
                notifyItemInserted(this.items.size() - 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeLoadFooter() {
        try {
            // The flag is cleared before anything is checked. If setItems replaced the list
            // meanwhile and the last entry is neither 130 nor 131, nothing is removed. On an empty
            // list get(-1) throws and the catch only prints it, with the flag already cleared.
            if (this.loadingFlag) {
                this.loadingFlag = false;
                int index = this.items.size() - 1;
                Payload payload = this.items.get(index);
                if (payload != null && (payload.code == 131 || payload.code == 130)) {
                    this.items.remove(index);
                    notifyItemRemoved(index);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

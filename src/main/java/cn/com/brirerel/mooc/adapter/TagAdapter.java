/*
 * Turns a list of tags into rows for an AdapterView. Each row inflates tag_item and fills tv_tag
 * from a String entry or from a TagBean's tagName. Entries of any other type, or a TagBean with an
 * empty tagName, keep the layout's own text. List changes go through addAll, which notifies
 * observers once.
 */
package cn.com.brirerel.mooc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.view.Selectable;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter<T> extends BaseAdapter implements Selectable {
    private final Context context;
    private final List<T> items;
    private final List<T> pendingItems;

    public TagAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.pendingItems = new ArrayList<>();
    }

    public List<T> getItems() {
        return this.items;
    }

    public void addAll(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Clears the list, then calls addAll, so observers are notified once. Passing the list from
     * getItems leaves it empty.
     */
    public void replaceItems(List<T> list) {
        this.items.clear();
        addAll(list);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: each call inflates a new row, without passing a parent.
        View jump = LayoutInflater.from(this.context).inflate(R.layout.tag_item, null);
        TextView name = (TextView) jump.findViewById(R.id.tv_tag);
        T tag = this.items.get(position);
        if (tag instanceof String) {
            name.setText((String) tag);
        }
        if (tag instanceof TagBean) {
            TagBean tagBean = (TagBean) tag;
            if (!TextUtils.isEmpty(tagBean.tagName)) {
                name.setText(tagBean.tagName);
            }
        }
        return jump;
    }
}

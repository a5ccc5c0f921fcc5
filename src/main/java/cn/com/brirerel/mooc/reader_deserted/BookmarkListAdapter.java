/*
 * Backs a bookmark list view in which each row shows a bookmark's title, idref and creation time,
 * plus a checkbox that is visible only in selection mode. Rows are recycled, and
 * BookmarkViewHolder caches each row's child lookups. Checkbox taps write straight into each
 * Bookmark's selected flag, so selectAll, unSelectAll and delete act on the model list and then
 * call notifyDataSetChanged to redraw. The list is the caller's own instance, and after a delete
 * the remaining list is handed to the fragment.
 */
package cn.com.brirerel.mooc.reader_deserted;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.storage.Bookmark;
import cn.com.brirerel.mooc.reader_deserted.fragment.BookMarksFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：  书签目录适配器
 */
public class BookmarkListAdapter extends BaseAdapter {

    private BookMarksFragment fragment;
    private List<Bookmark> bMarks;
    /**
     * Selection mode flag; it starts false, so checkboxes are hidden until
     * setStatusSelected(true).
     */
    private boolean statusSelected;

    public BookmarkListAdapter(BookMarksFragment fragment, List<Bookmark> bMarks){
        this.bMarks = bMarks;
        this.fragment = fragment;
    }


    @Override
    public int getCount() {
        return bMarks.size();
    }

    @Override
    public Object getItem(int i) {
        return bMarks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids shift when bookmarks are removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view1= view;
        if(view1 == null){
            // A row is inflated only when none is recycled; a recycled row keeps its tag cache, so
            // later lookups skip findViewById.
            view1 = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_bookmark,null);
        }
        final Bookmark bookmark = bMarks.get(i);

        TextView tvTitle = BookmarkViewHolder.get(view1,R.id.tv_title);
        tvTitle.setText(bookmark.getTitle());

        TextView tvIdref = BookmarkViewHolder.get(view1,R.id.tv_idref);
        tvIdref.setText(bookmark.getIdref());

        TextView tvCreatetime = BookmarkViewHolder.get(view1, R.id.tv_createtime);
        tvCreatetime.setText(bookmark.getCreateTime());

        final CheckBox cb = BookmarkViewHolder.get(view1,R.id.cb_selected);

        if (statusSelected){
            cb.setVisibility(View.VISIBLE);
        } else {
            cb.setVisibility(View.GONE);
        }

        // The checked state is set on every bind because a recycled checkbox would otherwise show
        // the previous row's state.
        cb.setChecked(bookmark.isSelected());

        // A new listener per bind replaces the old one, so a recycled checkbox always writes to
        // the bookmark it currently shows.
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = cb.isChecked();
               bookmark.setSelected(checked);
            }
        });

        return view1;
    }

    /**
     * 删除选中的书签并更新数据库
     */
    public void delete(){
        // Matches are gathered first and removed in one removeAll call, because removing inside
        // the for-each loop would throw ConcurrentModificationException.
        List<Bookmark> needDeleteBookMarks = new ArrayList<Bookmark>();
        for (Bookmark bookmark : bMarks) {
            if(bookmark.isSelected()){
            needDeleteBookMarks.add(bookmark);
            }
        }
        bMarks.removeAll(needDeleteBookMarks);
        fragment.updateBookmarksDatabase(bMarks);
        notifyDataSetChanged();
    }

    public List<Bookmark> getBookmarks() {
        return bMarks;
    }

    public boolean isStatusSelected() {
        return statusSelected;
    }

    public void selectAll(){
        for (Bookmark bMark : bMarks) {
            bMark.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public void setStatusSelected(boolean statusSelected) {
        this.statusSelected = statusSelected;
        notifyDataSetChanged();
    }

    public void unSelectAll(){
        for (Bookmark bMark : bMarks) {
            bMark.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public static class BookmarkViewHolder{
        public static <T extends View> T get(View view, int id) {
            // The row's tag holds a SparseArray that maps view ids to child views and is created
            // on first use; a tag of any other type fails this cast. For example, the first get
            // for R.id.tv_title calls findViewById and stores the result, and every later bind of
            // that row returns it from the array.
            SparseArray<View> viewHolder = (SparseArray<View>)view.getTag();
            if(viewHolder == null){
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if(childView == null){
                childView = view.findViewById(id);
                viewHolder.put(id,childView);
            }
            return (T) childView;
        }
    }
}

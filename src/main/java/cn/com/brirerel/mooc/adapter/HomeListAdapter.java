/*
 * Builds the home screen's RecyclerView from a list of Payload entries whose code selects the
 * holder class and layout in onCreateViewHolder; several codes share a holder, and unknown codes
 * fall back to EmptyHolder2. The class offers whole-list replacement and the same single-footer
 * flag for the 130 and 131 entries. It also keeps sections that sit after a marker entry. Each
 * insertItemsAfterType method finds the first entry with a given code, removes the old section
 * (entries whose status carries that number) and inserts the new entries just after the marker.
 * Only the footer methods notify the RecyclerView, so callers must notify after the other edits.
 */
package cn.com.brirerel.mooc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.viewholder.ItemHolder;
import cn.com.brirerel.mooc.viewholder.BlankHolder;
import cn.com.brirerel.mooc.viewholder.SpacingHolder;
import cn.com.brirerel.mooc.viewholder.FillerHolder;
import cn.com.brirerel.mooc.viewholder.PaddingHolder;
import cn.com.brirerel.mooc.viewholder.GapHolder;
import cn.com.brirerel.mooc.viewholder.SeparatorHolder;
import cn.com.brirerel.mooc.viewholder.EmptyItemHolder;
import cn.com.brirerel.mooc.viewholder.ColorHolder;
import cn.com.brirerel.mooc.viewholder.HotCourseHolder;
import cn.com.brirerel.mooc.viewholder.LikeMoreHolder;
import cn.com.brirerel.mooc.viewholder.LikesCourseHolder;
import cn.com.brirerel.mooc.viewholder.ReservedHolder;
import cn.com.brirerel.mooc.viewholder.PlaceholderHolder;
import cn.com.brirerel.mooc.viewholder.BannerHolder;
import cn.com.brirerel.mooc.viewholder.BannerViewHolder;
import cn.com.brirerel.mooc.viewholder.CategoryViewHolder;
import cn.com.brirerel.mooc.viewholder.CourseViewHolder;
import cn.com.brirerel.mooc.viewholder.SearchViewHolder;
import cn.com.brirerel.mooc.viewholder.TitleViewHolder;
import cn.com.brirerel.mooc.viewholder.NoCourseViewHolder;
import cn.com.brirerel.mooc.viewholder.ErrorCollectHolder;
import cn.com.brirerel.mooc.viewholder.NewCourseMoreHolder;
import cn.com.brirerel.mooc.viewholder.NoCoursePromptHolder;
import cn.com.brirerel.mooc.viewholder.QuickEnterExtraHolder;
import cn.com.brirerel.mooc.viewholder.QuickEnterHolder;
import cn.com.brirerel.mooc.viewholder.ItemSpaceHolder;
import cn.com.brirerel.mooc.viewholder.StudyPlanMoreHolder;
import cn.com.brirerel.mooc.viewholder.StudyPlanSimpleHolder;
import cn.com.brirerel.mooc.viewholder.StudyPlanHolder;
import cn.com.brirerel.mooc.viewholder.ColoredSplitterHolder;
import cn.com.brirerel.mooc.viewholder.QuestionBankHolder;
import cn.com.brirerel.mooc.viewholder.EmptyHolder2;
import cn.com.brirerel.mooc.viewholder.TagHolder;
import cn.com.brirerel.mooc.viewholder.CourseItemHolder;
import cn.com.brirerel.mooc.viewholder.CourseExtraHolder;
import cn.com.brirerel.mooc.viewholder.CourseSimpleHolder;
import cn.com.brirerel.mooc.viewholder.CourseHolder;
import cn.com.brirerel.mooc.viewholder.EmptyHolder3;
import cn.com.brirerel.mooc.viewholder.DividerHolder;
import cn.com.brirerel.mooc.viewholder.SpacerHolder;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Public and also returned by getItems. Every synchronized block in the class locks on this
     * object.
     */
    public List<Payload> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Given to the course and study-plan holders (codes 6, 12, 16, 20, 23, 25, 110 and 14) when
     * they are built.
     */
    private boolean editMode = false;
    /**
     * True from the moment either footer is appended until removeLoadFooter runs. No replace
     * method resets it.
     */
    private boolean loadingFlag = false;
    /**
     * extraListener goes only to CourseExtraHolder (code 17) and likeListener only to
     * LikesCourseHolder (code 19); every other holder gets listener. All three are read when a
     * holder is created, so set them before the list is first laid out.
     */
    private OnItemClickListener extraListener;
    private OnItemClickListener likeListener;

    public HomeListAdapter(Context context) {
        super();
        // 生成一个视图加载器
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes 12, 16 and 25 build the same CourseSimpleHolder on the same layout, 205 and 215
        // both build FillerHolder, and 0 gives the same result as the default. Every marker code
        // from 200 to 209 inflates recycleview_item_flag and differs only in holder class.
        switch (viewType) {
            case 0:
                return new EmptyHolder2(context, mInflater.inflate(R.layout.recycleview_item_unknown, parent, false), listener);
            case 10:
                return new SearchViewHolder(context, mInflater.inflate(R.layout.recycleview_item_main_search, parent, false), listener);
            case 11:
                return new QuickEnterHolder(context, mInflater.inflate(R.layout.recycleview_item_quick_enter, parent, false), listener);
            case 24:
                return new QuickEnterExtraHolder(context, mInflater.inflate(R.layout.recycleview_item_quick_enter_extra, parent, false), listener);
            case 21:
                return new TitleViewHolder(context, mInflater.inflate(R.layout.recycleview_item_main_title, parent, false), listener);
            case 12:
                // This holder, like the other course and study-plan holders, also receives the
                // adapter itself. editMode is passed as a value, so a later setEditMode does not
                // change the argument that existing holders already got.
                return new CourseSimpleHolder(context, this,
                        mInflater.inflate(R.layout.recycleview_item_course_update, parent, false), listener, editMode);
            case 15:
                return new NewCourseMoreHolder(context, mInflater.inflate(R.layout.recycleview_item_newcourseheader, parent, false), listener);
            case 6:
                return new CourseItemHolder(context, this,
                        mInflater.inflate(R.layout.recycleview_item_course, parent, false), listener, editMode);
            case 17:
                return new CourseExtraHolder(context, mInflater.inflate(R.layout.recycleview_item_course_extra, parent, false), extraListener);
            case 22:
                return new CategoryViewHolder(context, mInflater.inflate(R.layout.recycleview_item_categoryheader, parent, false), listener);
            case 23:
                return new CourseViewHolder(context, this, mInflater.inflate(R.layout.recycleview_item_category_course, parent, false), listener, editMode);
            case 169:
                return new ColoredSplitterHolder(context, mInflater.inflate(R.layout.recycleview_item_teacher_splitter, parent, false), listener);
            case 5:
                return new NoCoursePromptHolder(context, mInflater.inflate(R.layout.recycleview_item_nothotcourseheader, parent, false), listener);
            case 9:
                return new NoCourseViewHolder(context, mInflater.inflate(R.layout.recycleview_item_morecourse, parent, false), listener);
            case 130:
                return new PlaceholderHolder(context, mInflater.inflate(R.layout.recycleview_item_load_more, parent, false), listener);
            case 131:
                return new ReservedHolder(context, mInflater.inflate(R.layout.recycleview_item_load_finished, parent, false), listener);
            case 180:
                return new QuestionBankHolder(context, mInflater.inflate(R.layout.recycleview_item_tiku, parent, false), listener);
            case 4:
                return new HotCourseHolder(context, mInflater.inflate(R.layout.recycleview_item_hotcourseheader, parent, false), listener);
            case 19:
                return new LikesCourseHolder(context, mInflater.inflate(R.layout.recycleview_item_likes_course, parent, false), likeListener);
            case 18:
                return new LikeMoreHolder(context, mInflater.inflate(R.layout.recycleview_item_likeheader, parent, false), listener);
            case 3:
                return new ErrorCollectHolder(context, mInflater.inflate(R.layout.recycleview_item_my_error_collect, parent, false), listener);
            case 2:
                return new BannerHolder(context, mInflater.inflate(R.layout.recycleview_item_loop_banner, parent, false), listener);
            case 1:
                return new BannerViewHolder(context, mInflater.inflate(R.layout.recycleview_item_loopviewpager, parent, false), listener);
            case 16:
                return new CourseSimpleHolder(context, this, mInflater.inflate(R.layout.recycleview_item_course_update, parent, false), listener, editMode);
            case 25:
                return new CourseSimpleHolder(context, this, mInflater.inflate(R.layout.recycleview_item_course_update, parent, false), listener, editMode);
            case 20:
                return new CourseHolder(context, this,
                        mInflater.inflate(R.layout.recycleview_item_course_canedit, parent, false), listener, editMode);
            case 140:
                return new TagHolder(context, mInflater.inflate(R.layout.recycleview_item_category, parent, false), listener);
            case 110:
                return new StudyPlanHolder(context, this, mInflater.inflate(R.layout.recycleview_item_study_plan, parent, false), listener, editMode);
            case 14:
                return new StudyPlanSimpleHolder(context, this, mInflater.inflate(R.layout.recycleview_item_study_plan_simple, parent, false), listener, editMode);
            case 13:
                return new StudyPlanMoreHolder(context, mInflater.inflate(R.layout.recycleview_item_studyplanheader, parent, false), listener);
            case 1120:
                return new EmptyHolder3(context, mInflater.inflate(R.layout.recycleview_item_empty, parent, false), listener);
            case 1000:
                return new ItemSpaceHolder(context, mInflater.inflate(R.layout.recycleview_item_splitter, parent, false), 20, listener);
            case 200:
                return new ColorHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 201:
                return new SpacingHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 202:
                return new GapHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 204:
                return new PaddingHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 203:
                return new SeparatorHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 208:
                return new EmptyItemHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 209:
                return new BlankHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 207:
                return new SpacerHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 206:
                return new DividerHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 205:
                return new FillerHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            case 215:
                return new FillerHolder(context, mInflater.inflate(R.layout.recycleview_item_flag, parent, false), listener);
            default:
                return new EmptyHolder2(context, mInflater.inflate(R.layout.recycleview_item_unknown, parent, false), listener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each holder is cast to ItemHolder, so a holder class added above that is not one throws
        // ClassCastException.
        synchronized (items) {
            ((ItemHolder) holder).bind(items.get(position), position);
        }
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
            // The value returned here is the viewType that onCreateViewHolder switches on. A null
            // entry throws.
            return items.get(position).code;
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries and does not notify. Passing the list from getItems leaves it empty,
     * because clear runs before addAll reads it. A null argument throws NullPointerException.
     */
    public void setItems(List<Payload> list) {
        synchronized (items) {
            items.clear();
            items.addAll(list);
        }
    }

    /**
     * Affects only holders created after this call, since the flag is handed to each holder when
     * it is built.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    public void setExtraListener(OnItemClickListener listener) {
        this.extraListener = listener;
    }

    /**
     * Gives the same result as setItems and replaceAllItems: clear, then copy, under the list's
     * lock.
     */
    public void replaceItems(List<Payload> o) {
        synchronized (items) {
            items.clear();
            items.addAll(o);
        }
    }

    public void setLikeListener(OnItemClickListener likeListener) {
        this.likeListener = likeListener;
    }

    public void replaceAllItems(List<Payload> o) {
        synchronized (items) {
            items.clear();
            items.addAll(o);
        }
    }

    /**
     * Returns the held list, not a copy. Edits made through it skip both the lock and any
     * notification.
     */
    public List<Payload> getItems() {
        return items;
    }

    /**
     * Also holds the adapter's own monitor, which the other replace methods do not take. The list
     * contents end up the same as with setItems.
     */
    public synchronized void refreshItems(List<Payload> o) {
        synchronized (items) {
            items.clear();
            items.addAll(o);
        }
    }

    public void addLoadMore() {
        try {
            // Example: once addLoadMore has run, addLoadFinished is ignored until removeLoadFooter
            // clears the flag. The appended entry is last, so notifyItemInserted gets size - 1.
            if (!loadingFlag) {
                loadingFlag = true;
                Payload payload = new Payload();
                payload.code = 130;
                items.add(payload);
                notifyItemInserted(items.size() - 1);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the group that follows the first code-208 anchor. Items whose status is 208 are
     * removed, items1 goes right after the anchor, and the anchor's data records the new count.
     * Example: [A(208), x, y, B], with x and y in group 208 and two new items, gives [A, n1, n2,
     * B] with data 2. The anchor index is found before the removal, so group members must follow
     * the anchor and the anchor must not carry status 208. Null or empty input only removes the
     * group. With no anchor, the list is unchanged.
     */
    public void insertItemsAfterType208(List<Payload> items1) {
        synchronized (items) {
            if (items1 != null && items1.size() > 0) {
                int position = 0;
                for (; position < items.size(); position++) {
                    Payload payload = items.get(position);
                    if (payload.code == 208) {
                        payload.data = items1.size();
                        break;
                    }
                }
                if (position < items.size()) {
                    removeType208Items();
                    items.addAll(position + 1, items1);
                }
            } else {
                removeType208Items();
            }
        }
    }

    public void addLoadFinished() {
        try {
            // Shares loadingFlag with addLoadMore, so only one of the two footers can be added at
            // a time.
            if (!loadingFlag) {
                loadingFlag = true;
                Payload holder = new Payload();
                holder.code = 131;
                items.add(holder);
                notifyItemInserted(items.size() - 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like the 208 version but writes no count into the anchor. The first code-209 entry is
     * the anchor, entries with status 209 are removed, and items1 goes right after the anchor.
     * Null or empty input removes the status-209 entries even when there is no anchor; non-empty
     * input with no anchor changes nothing. Example: [A(209), s, B], where s has status 209, with
     * [n1] gives [A, n1, B].
     */
    public synchronized void insertItemsAfterType209(List<Payload> items1) {
        synchronized (items) {
            if (items1 != null && items1.size() > 0) {
                int position = 0;
                for (; position < items.size(); position++) {
                    Payload payload = items.get(position);
                    if (payload.code == 209) {
                        break;
                    }
                }
                // items1 is already known to be non-empty in this branch, so only position < size
                // decides whether an anchor was found.
                if (items1 != null && items1.size() > 0 && position < items.size()) {
                    removeType209Items();
                    items.addAll(position + 1, items1);
                }
            } else {
                removeType209Items();
            }
        }
    }

    public void removeLoadFooter() {
        try {
            if (loadingFlag) {
                loadingFlag = false;
                // The flag is cleared first. If the last entry is not a footer, for example after
                // a replace method ran, it stays and the flag is still cleared. On an empty list
                // get(-1) throws, and the catch only prints it.
                int index = items.size() - 1;
                Payload payload = items.get(index);
                if (payload != null
                        && (payload.code == 130
                        || payload.code == 131)) {
                    items.remove(index);
                    notifyItemRemoved(index);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The anchor is the first entry whose code is 205 or 215, whichever comes first, and the old
     * section is every entry with status 205 or 215. Unlike the 208 and 209 versions, null or
     * empty input leaves the list untouched, so this method cannot clear the section. Example:
     * [P(215), s(status 205), Q] with [n1, n2] gives [P, n1, n2, Q].
     */
    public synchronized void insertItemsAfterType205(List<Payload> items1) {
        synchronized (items) {
            int position = 0;
            for (; position < items.size(); position++) {
                Payload payload = items.get(position);
                if (payload.code == 205
                        || payload.code == 215) {
                    break;
                }
            }
            // position is taken before the removal. It still points at the anchor only if every
            // removed entry comes after it.
            if (items1 != null && items1.size() > 0 && position < items.size()) {
                removeType205And215Items();
                items.addAll(position + 1, items1);
            }
        }
    }

    /**
     * Uses a code-206 anchor and a status-206 section. Null input, empty input or a list with no
     * 206 entry all leave the list unchanged. Example: with the anchor at index 3, its section
     * after it, and two new entries, the new entries end up at indices 4 and 5.
     */
    public synchronized void insertItemsAfterType206(List<Payload> items1) {
        synchronized (items) {
            int position = 0;
            for (; position < items.size(); position++) {
                Payload payload = items.get(position);
                if (payload.code == 206) {
                    break;
                }
            }
            if (items1 != null && items1.size() > 0 && position < items.size()) {
                removeType206Items();
                items.addAll(position + 1, items1);
            }
        }
    }

    /**
     * Null input removes the status-207 section without looking for an anchor, and that branch
     * relies on the lock inside removeType207Items. An empty list changes nothing, unlike the 208
     * and 209 versions, where empty input also clears the section.
     */
    public void insertItemsAfterType207(List<Payload> items1) {
        if (items1 == null) {
            removeType207Items();
        } else {
            synchronized (items) {
                int position = 0;
                for (; position < items.size(); position++) {
                    Payload payload = items.get(position);
                    if (payload.code == 207) {
                        break;
                    }
                }
                if (items1 != null && items1.size() > 0 && position < items.size()) {
                    removeType207Items();
                    items.addAll(position + 1, items1);
                }
            }
        }
    }

    /**
     * Behaves like insertItemsAfterType207 on null and empty input, but for code-204 anchors and
     * status-204 sections.
     */
    public void insertItemsAfterType204(List<Payload> items1) {
        if (items1 == null) {
            removeType204Items();
        } else {
            synchronized (items) {
                int position = 0;
                for (; position < items.size(); position++) {
                    Payload payload = items.get(position);
                    if (payload.code == 204) {
                        break;
                    }
                }
                if (items1 != null && items1.size() > 0 && position < items.size()) {
                    removeType204Items();
                    items.addAll(position + 1, items1);
                }
            }
        }
    }

    /**
     * Matches status, not code, so the anchor survives as long as its status differs. The
     * lock is reentrant, so calling this inside the insert methods' lock does not block.
     */
    private void removeType208Items() {
        synchronized (items) {
            // The matches are collected first and removed afterwards, because removing from items
            // inside this for-each would throw ConcurrentModificationException.
            List<Payload> removeList = new ArrayList<>();
            for (Payload payload : items) {
                if (payload.status == 208) {
                    removeList.add(payload);
                }
            }
            items.removeAll(removeList);
        }
    }

    private void removeType209Items() {
        synchronized (items) {
            List<Payload> removeList = new ArrayList<>();
            for (Payload payload : items) {
                if (payload.status == 209) {
                    removeList.add(payload);
                }
            }
            items.removeAll(removeList);
        }
    }

    /**
     * Statuses 205 and 215 form one section, matching the two anchor codes that
     * insertItemsAfterType205 accepts.
     */
    private void removeType205And215Items() {
        synchronized (items) {
            List<Payload> removeList = new ArrayList<>();
            for (Payload payload : items) {
                if (payload.status == 205
                        || payload.status == 215) {
                    removeList.add(payload);
                }
            }
            items.removeAll(removeList);
        }
    }

    /**
     * Called while insertItemsAfterType206 already holds this monitor. Java monitors are
     * reentrant, so taking it again does not block.
     */
    private void removeType206Items() {
        synchronized (items) {
            List<Payload> removeList = new ArrayList<>();
            for (Payload payload : items) {
                if (payload.status == 206) {
                    removeList.add(payload);
                }
            }
            items.removeAll(removeList);
        }
    }

    private void removeType207Items() {
        synchronized (items) {
            List<Payload> removeList = new ArrayList<>();
            for (Payload payload : items) {
                if (payload.status == 207) {
                    removeList.add(payload);
                }
            }
            items.removeAll(removeList);
        }
    }

    private void removeType204Items() {
        synchronized (items) {
            List<Payload> removeList = new ArrayList<>();
            for (Payload payload : items) {
                if (payload.status == 204) {
                    removeList.add(payload);
                }
            }
            items.removeAll(removeList);
        }
    }
}

/*
 * A single RecyclerView adapter for many screens. Each Payload carries a numeric code that is used
 * directly as the view type. onCreateViewHolder maps each code to a layout and an ItemHolder
 * subclass, falling back to an unknown-item holder for unlisted codes, and binding is delegated to
 * the holder's bind method. The item list is one private ArrayList whose contents are replaced in
 * place. getItemCount, getItemViewType, onBindViewHolder and the replace methods lock on that
 * list, so a replacement from another thread does not interleave with them. None of the replace
 * methods notify the RecyclerView, so callers must call a notify method after changing items.
 */
package cn.com.brirerel.mooc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.MaterialPage;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.viewholder.CachedCourseHolder;
import cn.com.brirerel.mooc.viewholder.CachedDetailViewHolder;
import cn.com.brirerel.mooc.viewholder.CachingDetailHolder;
import cn.com.brirerel.mooc.viewholder.CachingHolder;
import cn.com.brirerel.mooc.viewholder.CacheCurriculumHolder;
import cn.com.brirerel.mooc.viewholder.CatalogKnotHolder;
import cn.com.brirerel.mooc.viewholder.CatalogTitleHolder;
import cn.com.brirerel.mooc.viewholder.ChapterTitleHolder;
import cn.com.brirerel.mooc.viewholder.AssessHolder;
import cn.com.brirerel.mooc.viewholder.CurriculumHolder;
import cn.com.brirerel.mooc.viewholder.DetailHeaderHolder;
import cn.com.brirerel.mooc.viewholder.DownloadKnotHolder;
import cn.com.brirerel.mooc.viewholder.EmptyHolder;
import cn.com.brirerel.mooc.viewholder.EmptyHolder2;
import cn.com.brirerel.mooc.viewholder.EmptyHolder3;
import cn.com.brirerel.mooc.viewholder.GlobalPracticeViewHolder;
import cn.com.brirerel.mooc.viewholder.ItemHolder;
import cn.com.brirerel.mooc.viewholder.ItemSpaceHolder;
import cn.com.brirerel.mooc.viewholder.PlaceholderHolder;
import cn.com.brirerel.mooc.viewholder.PracticeChapterHolder;
import cn.com.brirerel.mooc.viewholder.PracticeExamineHolder;
import cn.com.brirerel.mooc.viewholder.PracticeHeaderHolder;
import cn.com.brirerel.mooc.viewholder.PracticeKnotHolder;
import cn.com.brirerel.mooc.viewholder.PracticePracticeHolder;
import cn.com.brirerel.mooc.viewholder.ReservedHolder;
import cn.com.brirerel.mooc.viewholder.TagHolder;
import cn.com.brirerel.mooc.viewholder.TeacherNameHolder2;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Given to each holder at creation time, so it must be set before the first holders are built;
     * holders created earlier keep whatever listener was current then.
     */
    private OnItemClickListener itemClickListener;
    /**
     * The adapter's own list: the replace methods copy elements into it, so later edits to a
     * caller's list do not reach it, while getItems exposes this same instance.
     */
    private List<Payload> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private boolean loading = false;
    /**
     * Only CatalogKnotHolder, for code 71, receives it.
     */
    private DownloadManager downloadLibrary;

    public MultiTypeAdapter(Context context, DownloadManager downloadLibrary) {
        // Created once from the constructor's context and reused for every holder.
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.downloadLibrary = downloadLibrary;
    }

    @Override
    public int getItemCount() {
        // Locked so the count agrees with the list while another thread is replacing its contents.
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (items) {
            // The payload code is the view type, so any code without a case below is drawn with
            // the unknown-item layout.
            return items.get(position).code;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder;
        // Each branch inflates its layout against the parent without attaching it, so the parent's
        // layout parameters apply, and passes the click listener current at that moment.
        switch (viewType) {
            case 60: // 详情顶部的课程信息横幅
                holder = new DetailHeaderHolder(context,
                        inflater.inflate(R.layout.recycleview_item_detail_header, parent, false),
                        itemClickListener);
                break;
            case 61: // 详情顶部的名师列表
                holder = new TeacherNameHolder2(context,
                        inflater.inflate(R.layout.recycleview_item_detail_teacher, parent, false),
                        itemClickListener);
                break;
            case 50: // 下载列表中的节数据
                holder = new ChapterTitleHolder(context, inflater.inflate(R.layout.recycleview_item_download_chapter, parent, false), itemClickListener);
                break;
            case 51: // 下载列表中的知识点数据
                holder = new DownloadKnotHolder(context,
                        inflater.inflate(R.layout.recycleview_item_download_knot, parent, false),
                        itemClickListener);
                break;
            case 70: // 节目录数据
                holder = new CatalogTitleHolder(context,
                        inflater.inflate(R.layout.recycleview_item_catalog_chapter, parent, false),
                        itemClickListener);
                break;
            case 71: // 知识点目录数据
                holder = new CatalogKnotHolder(context,
                        inflater.inflate(R.layout.recycleview_item_catalog_knot, parent, false),
                        itemClickListener, downloadLibrary);
                break;
            case 80: // 本节测验页面的头部信息框
                holder = new EmptyHolder(context,
                        inflater.inflate(R.layout.recycleview_item_practice_examine_header, parent, false),
                        itemClickListener);
                break;
            case 81: // 本节测验页面的知识点信息
                holder = new PracticeExamineHolder(context,
                        inflater.inflate(R.layout.recycleview_item_practice_examine_knot, parent, false),
                        itemClickListener);
                break;
            case 82: // 章节练习页面的头部信息框
                holder = new PracticeHeaderHolder(context,
                        inflater.inflate(R.layout.recycleview_item_practice_practice_header, parent, false),
                        itemClickListener);
                break;
            case 83: // 章节练习页面的节信息
                holder = new PracticeChapterHolder(context,
                        inflater.inflate(R.layout.recycleview_item_practice_practice_chapter, parent, false),
                        itemClickListener);
                break;
            case 84: // 章节练习页面的知识点信息
                holder = new PracticePracticeHolder(context,
                        inflater.inflate(R.layout.recycleview_item_practice_practice_knot, parent, false),
                        itemClickListener);
                break;
            case 90: // 缓存列表下载完成的节数据
                holder = new CachedCourseHolder(context,
                        inflater.inflate(R.layout.recycleview_item_cached, parent, false),
                        itemClickListener);
                break;
            case 91: // 缓存列表下载中的节数据
                holder = new CachingHolder(context,
                        inflater.inflate(R.layout.recycleview_item_caching, parent, false),
                        itemClickListener);
                break;
            case 92: // 缓存详情下载成功的知识点数据
                holder = new CachedDetailViewHolder(context,
                        inflater.inflate(R.layout.recycleview_item_cached_detail, parent, false),
                        itemClickListener);
                break;
            case 93: // 缓存详情下载中的知识点数据
                holder = new CachingDetailHolder(context,
                        inflater.inflate(R.layout.recycleview_item_caching_detail, parent, false),
                        itemClickListener);
                break;
            case 100: // 课程全局练习页面的头部信息框
                holder = new GlobalPracticeViewHolder(context,
                        inflater.inflate(R.layout.recycleview_item_practice_header, parent, false),
                        itemClickListener);
                break;
            case 101: // 课程全局练习页面的知识点信息
                holder = new PracticeKnotHolder(context,
                        inflater.inflate(R.layout.recycleview_item_practice_knot, parent, false),
                        itemClickListener);
                break;
            case 120: // 课程考核历史信息项
                holder = new AssessHolder(context,
                        inflater.inflate(R.layout.recycleview_item_curriculum_assess_history, parent, false),
                        itemClickListener);
                break;
            case 130: // 加载更多中的页面元素
                holder = new PlaceholderHolder(context,
                        inflater.inflate(R.layout.recycleview_item_load_more, parent, false),
                        itemClickListener);
                break;
            case 131: // 加载结束中的页面元素
                holder = new ReservedHolder(context,
                        inflater.inflate(R.layout.recycleview_item_load_finished, parent, false),
                        itemClickListener);
                break;
            case 140: // 课程分类的标签类型
                holder = new TagHolder(context,
                        inflater.inflate(R.layout.recycleview_item_category, parent, false),
                        itemClickListener);
                break;
            // The splitter holder also takes 20 as an extra constructor argument.
            case 1000: // 分割线占位项目
                holder = new ItemSpaceHolder(context,
                        inflater.inflate(R.layout.recycleview_item_splitter, parent, false),
                        20,
                        itemClickListener);
                break;
            case 1110: // 我的一门课程信息项
                holder = new CurriculumHolder(context,
                        inflater.inflate(R.layout.recycleview_item_curriculum, parent, false),
                        itemClickListener);
                break;
            // Shares the layout of code 1110 but uses a different holder class.
            case 1111: // 缓存列表中的我的课程
                holder = new CacheCurriculumHolder(context,
                        inflater.inflate(R.layout.recycleview_item_curriculum, parent, false),
                        itemClickListener);
                break;
            case 1120: // 空白项目
                holder = new EmptyHolder3(context,
                        inflater.inflate(R.layout.recycleview_item_empty, parent, false),
                        itemClickListener);
                break;
            // Any code not listed above gets the unknown-item layout instead of failing.
            default:
                holder = new EmptyHolder2(context,
                        inflater.inflate(R.layout.recycleview_item_unknown, parent, false),
                        itemClickListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ItemHolder subclasses.
        synchronized (items) {
            ((ItemHolder) holder).bind(items.get(position), position);
        }
    }

    /**
     * Affects only holders created after this call.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Clears and then copies under both the adapter's monitor and the list's lock. A null argument
     * throws after the old contents are already cleared, leaving the list empty. The caller must
     * notify the RecyclerView afterwards, on the UI thread.
     */
    public synchronized void setItems(List<Payload> items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * Same clear-and-copy as setItems, with the same null and notify rules.
     */
    public synchronized void resetItems(List<Payload> items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * Same clear-and-copy as setItems, with the same null and notify rules.
     */
    public synchronized void refreshItems(List<Payload> items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * Returns the internal list itself, not a copy; callers iterating it while another thread
     * replaces items should synchronize on it.
     */
    public List<Payload> getItems() {
        return items;
    }

    /**
     * Same clear-and-copy as setItems, with the same null and notify rules.
     */
    public synchronized void replaceItems(List<Payload> items) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * 获取当前下载列表中正在下载的项目
     */
    public MaterialPage getCachingItem() {
        // Returns the data of the first payload with code 91, cast to MaterialPage, or null if
        // there is none; data of any other type makes the cast throw.
        for (Payload item : items) {
            if (item.code == 91) {
                return (MaterialPage) item.data;
            }
        }
        return null;
    }
}

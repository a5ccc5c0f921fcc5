/*
 * Turns a list of Payload rows into the RecyclerView rows of the teacher profile screens.
 * getItemViewType reports each row's code, onCreateViewHolder picks the holder class and layout
 * for that code, and onBindViewHolder hands the row's Payload and position to the holder's bind.
 * The item list is read at bind time, while the two listeners are fixed into each holder when it
 * is built. Callers fill the list with setItems, or edit it through getItems, and then call
 * notifyDataChanged.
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
import cn.com.brirerel.mooc.viewholder.AcademyEntryHolder;
import cn.com.brirerel.mooc.viewholder.AcademyHolder;
import cn.com.brirerel.mooc.viewholder.AddProjectHolder;
import cn.com.brirerel.mooc.viewholder.AddWorkHolder;
import cn.com.brirerel.mooc.viewholder.CertificateEntryHolder;
import cn.com.brirerel.mooc.viewholder.CertificateHolder;
import cn.com.brirerel.mooc.viewholder.ColoredSplitterHolder;
import cn.com.brirerel.mooc.viewholder.EmptyHolder2;
import cn.com.brirerel.mooc.viewholder.EmptyHolder3;
import cn.com.brirerel.mooc.viewholder.ExpandableTextHolder;
import cn.com.brirerel.mooc.viewholder.ItemHolder;
import cn.com.brirerel.mooc.viewholder.ProjectExperienceHolder;
import cn.com.brirerel.mooc.viewholder.SectionTitleHolder;
import cn.com.brirerel.mooc.viewholder.SplitterHolder;
import cn.com.brirerel.mooc.viewholder.TeacherCardHolder;
import cn.com.brirerel.mooc.viewholder.TeacherHeadingHolder;
import cn.com.brirerel.mooc.viewholder.TeacherNameHolder;
import cn.com.brirerel.mooc.viewholder.TeacherProfileHolder;
import cn.com.brirerel.mooc.viewholder.TeacherSubtitleHolder;
import cn.com.brirerel.mooc.viewholder.TeacherTitleHolder;
import cn.com.brirerel.mooc.viewholder.TeacherTitleHolder2;
import cn.com.brirerel.mooc.viewholder.WorkExperienceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the teacher profile screens. Each Payload's code is its view type, as in
 * MultiTypeAdapter. Positions index getItems() directly.
 */
public class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null: it starts empty, and setItems turns a null argument into an empty list, so
     * getItemCount and getItemViewType need no null check.
     */
    private List<Payload> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Handed to each holder when it is created, so both listeners must be set before the first
     * holders are built.
     */
    private OnItemClickListener itemClickListener;
    /**
     * Given, beside itemClickListener, only to the nine content-row holders (codes 151, 153, 156,
     * 159, 161, 190, 191, 193 and 194). Title, add, gap, empty and unknown rows get
     * itemClickListener alone.
     */
    private ItemClickListener clickListener;
    /**
     * The first row of these lists is a header row of its own code; it is a row like the others,
     * so it shifts no position.
     */
    private boolean hasHeader;

    public InfoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The view type is the Payload code itself, so a holder made for one code is recycled only for
     * rows of that same code. Several codes share a layout, such as 150, 152, 155, 158, 160 and
     * 192, which all inflate the title row, yet each keeps its own holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every branch assigns an ItemHolder subclass to this variable, so the cast in
        // onBindViewHolder holds for each holder built here.
        ItemHolder holder;
        switch (viewType) {
            case 150: // 基本信息标题
                // Each layout is inflated against parent without attaching it, so it takes the
                // RecyclerView's layout params and the RecyclerView adds it itself.
                holder = new TeacherSubtitleHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_title, parent, false), itemClickListener);
                break;
            case 151: // 基本信息
                holder = new TeacherProfileHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_profile, parent, false),
                        itemClickListener, clickListener);
                break;
            case 152: // 工作经历标题
                holder = new SectionTitleHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_title, parent, false), itemClickListener);
                break;
            case 153: // 工作经历
                holder = new WorkExperienceHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_work, parent, false),
                        itemClickListener, clickListener);
                break;
            case 154: // 添加工作经历
                holder = new AddWorkHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_work_add, parent, false), itemClickListener);
                break;
            case 155: // 项目经历标题
                holder = new TeacherNameHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_title, parent, false), itemClickListener);
                break;
            case 156: // 项目经历
                holder = new ProjectExperienceHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_project, parent, false),
                        itemClickListener, clickListener);
                break;
            case 157: // 添加项目经历
                holder = new AddProjectHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_project_add, parent, false), itemClickListener);
                break;
            case 158: // 职称标题
                holder = new TeacherTitleHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_title, parent, false), itemClickListener);
                break;
            case 159: // 职称（data 为空时是添加行）
                holder = new AcademyHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_academic, parent, false),
                        itemClickListener, clickListener);
                break;
            case 160: // 证书标题
                holder = new TeacherHeadingHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_title, parent, false), itemClickListener);
                break;
            case 161: // 证书（data 为空时是添加行）
                holder = new CertificateHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_certificate, parent, false),
                        itemClickListener, clickListener);
                break;
            // Codes 169 and 170 both inflate the splitter layout; only the holder class differs.
            case 169: // 间隙
                holder = new ColoredSplitterHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_splitter, parent, false), itemClickListener);
                break;
            case 170: // 分隔线
                holder = new SplitterHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_splitter, parent, false), itemClickListener);
                break;
            case 190: // 讲师名片
                holder = new TeacherCardHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_card, parent, false),
                        itemClickListener, clickListener);
                break;
            case 191: // 讲师简介
                holder = new ExpandableTextHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_intro, parent, false),
                        itemClickListener, clickListener);
                break;
            case 192: // 所获职称标题
                holder = new TeacherTitleHolder2(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_title, parent, false), itemClickListener);
                break;
            case 193: // 所获职称
                holder = new AcademyEntryHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_academic_entry, parent, false),
                        itemClickListener, clickListener);
                break;
            case 194: // 所获证书
                holder = new CertificateEntryHolder(context,
                        inflater.inflate(R.layout.recycleview_item_teacher_certificate_entry, parent, false),
                        itemClickListener, clickListener);
                break;
            case 1120: // 暂无数据
                holder = new EmptyHolder3(context,
                        inflater.inflate(R.layout.recycleview_item_empty, parent, false), itemClickListener);
                break;
            // Any code without a case, for example 165 or 200, gets the unknown-row layout instead
            // of failing, so a new code needs its own case to show its real row.
            default:
                holder = new EmptyHolder2(context,
                        inflater.inflate(R.layout.recycleview_item_unknown, parent, false), itemClickListener);
                break;
        }
        return holder;
    }

    /**
     * The position indexes items directly, as getItemViewType does, so the Payload bound here is
     * the one whose code chose this holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemHolder) holder).bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).code;
    }

    /**
     * Keeps the caller's list itself, not a copy, and does not notify; later edits to that list
     * show only after notifyDataChanged.
     */
    public void setItems(List<Payload> items) {
        this.items = items != null ? items : new ArrayList<Payload>();
    }

    /**
     * Returns the live list, so edits made through it change the rows after the next
     * notifyDataChanged.
     */
    public List<Payload> getItems() {
        return items;
    }

    /**
     * Rebinds every visible row and reads all view types again, since notifyDataSetChanged says
     * nothing about which rows moved.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    /**
     * This listener goes to every holder, title rows included.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }
}

/*
 * Shows a course's catalog as a RecyclerView of a spacer row, a course row and one row per
 * material, and keeps the row of the chosen material in view. newInstance packs the course and
 * materials into the arguments, onCreate reads them back and creates the handler, and onCreateView
 * builds the adapter and calls setupRecyclerView, which builds the rows through initData. initData
 * and setSelection both set position to one past the adapter index of the matching material row,
 * or 0 when none matches. Each then sends a handler message whose handling posts a scroll.
 * setSelection also saves the current scroll offset in scrollY, and restoreScroll returns to that
 * offset in place of the position-based scroll when it is nonzero.
 */
package cn.com.brirerel.mooc.main_update.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.Logger;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 课程详情目录
 */
public class CatalogCourseFragment extends Fragment {

    /**
     * One past the adapter index of the selected material row, or 0 when no row matches; both
     * scroll methods compare it with the first and last visible positions.
     */
    public int position = 0;

    /**
     * 课程目录的RecyclerView
     */
    private RecyclerView recyclerView;

    /**
     * recyclerView的布局管理器
     */
    private LinearLayoutManager layoutManager;

    /**
     * 列表项点击时间监听
     */
    private OnItemClickListener listener;

    /**
     * 资源数据列表
     */
    private List<Material> materialList;

    /**
     * 课程的数据
     */
    private Course courseBean;

    /**
     * Rows given to the adapter; initData builds a new list, and setSelection reuses it after
     * updating the selected flags, so it is null until initData has run.
     */
    private List<Payload> itemList;

    /**
     * 目录列表适配器
     */
    private MultiTypeAdapter adapter;

    /**
     * 下载管理
     */
    private DownloadManager downloadManager;

    /**
     * fragment所在Activity（父Activity）
     */
    private Activity activity;

    /**
     * 界面的滚动位置
     */
    public int scrollY = 0;

    /**
     * 构造函数
     */
    public static CatalogCourseFragment newInstance(Course courseBean, List<Material> materialList,
                                                    OnItemClickListener listener) {
        Bundle args = new Bundle();
        // materialList is cast to Serializable, so it must be a serializable list type such as
        // ArrayList or the cast throws ClassCastException.
        args.putSerializable("list_material", (Serializable) materialList);
        args.putSerializable("course_bean", courseBean);

        CatalogCourseFragment fragment = new CatalogCourseFragment();
        // The listener is set directly on the field and is not part of the arguments.
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置列表view
     */
    private void setupRecyclerView() {
        // Kept in a field because both scroll methods read the first and last visible positions
        // from it.
        layoutManager = new LinearLayoutManager(getActivity());
        // set up the RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 设置分隔线
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {

                // A top offset of 0 adds no spacing between rows.
                outRect.top = 0;
            }
        });

        // 当前正在播放的资源
        Material material = null;
        // Only a CourseParticularsActivity host has a current material. This runs from
        // onCreateView, after onAttach has set activity.
        if (activity instanceof CourseParticularsActivity) {
            material = ((CourseParticularsActivity) activity).getCurrentMaterial();
        }
        // A missing material or one with an empty id falls back to an empty id, which initData
        // never matches, so position ends as 0.
        if (null != material && !TextUtils.isEmpty(material.materialId)) {
            initData(material.materialId);
        } else {
            initData("");
        }
    }

    /**
     * 获取数据,加载课程目录
     */
    private void initData(String materialID) {
        //设置选中资源Title
        Logger.error("交通云教育_视频选择测试__", "CatalogCourseFragment ::: initData :: materialID :: " + materialID);

        Logger.error("交通云教育_详情页UI__", "initData : 详情页目录fragment重构");
        // Counting starts at 0 and the spacer and course rows each add one, so a match on the
        // first material gives 3.
        position = 0;
        itemList = new ArrayList<>();

        // Set once a material's id equals materialID ignoring case; rows after it no longer add to
        // position.
        boolean sectionFound = false;
        //1. 上面留白10
        Payload payload0 = new Payload();
        payload0.code = 1000;
        payload0.data = 10;
        itemList.add(payload0);
        position++;
        //2. 放置课程item
        Payload payload = new Payload();
        payload.code = 70;
        payload.data = courseBean;
        itemList.add(payload);
        position++;
        //3. 放置课程资源item
        if (null != materialList && materialList.size() > 0) {
            for (int index = 0; index < materialList.size(); index++) {
                Payload materialPayload = new Payload();
                materialPayload.code = 71;

                Material material = materialList.get(index);
                // 位置标记: 0x1 首项, 0x2 末项, 0x4 中间项
                material.clickCount = 0;
                if (index == 0) {
                    material.clickCount = material.clickCount | 0x1;
                }
                if (index == materialList.size() - 1) {
                    material.clickCount = material.clickCount | 0x2;
                }
                if (index != 0 && index != materialList.size() - 1) {
                    material.clickCount = material.clickCount | 0x4;
                }
                materialPayload.data = material;
                itemList.add(materialPayload);

                //设置当前看到的位置
                if (!TextUtils.isEmpty(material.materialId)
                        && !TextUtils.isEmpty(materialID)
                        && materialID.equalsIgnoreCase(material.materialId)) {
                    // Example: with materials A, B, C and materialID matching B, position goes 1
                    // and 2 for the fixed rows, 3 for A and 4 for B, then stays 4 for C; B sits at
                    // adapter index 3.
                    sectionFound = true;
                    position++;
                } else if (!sectionFound) {
                    position++;
                }
            }
        }

        //设置当前选中，scrollto()
        if (!sectionFound) {
            // Without a match every row was counted and position equals the row count, so it is
            // set back to 0.
            position = 0;
        }

        //进行刷新
        if (adapter != null) {
            adapter.replaceItems(itemList);
            adapter.notifyDataSetChanged();
        }
        // Message 100 makes the handler call scrollToSelected, so the scroll runs in a later
        // main-thread message rather than here.
        handler.obtainMessage(100).sendToTarget();
    }

    /**
     * 恢复列表
     */
    private void restoreScroll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                //恢复点击了视频列表项
                if (scrollY != 0) {
                    // scrollBy takes a relative distance, so subtracting the current offset
                    // returns the list to the offset saved in setSelection; a saved 600 with a
                    // current 0 scrolls down 600.
                    recyclerView.scrollBy(0, scrollY - recyclerView.computeVerticalScrollOffset());
                } else {
                    // With no saved offset this does the same position-based scroll as
                    // scrollToSelected.
                    try {
                        int firstIndex = layoutManager.findFirstVisibleItemPosition();
                        int lastIndex = layoutManager.findLastVisibleItemPosition();

                        // 得到第一个可视项
                        View child = recyclerView.findViewHolderForAdapterPosition(firstIndex).itemView;
                        // The first visible row is measured at its own width with unbounded
                        // height, and that height is used as the height of every row in the
                        // estimate.
                        child.measure(View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                        int scrollUnit = child.getMeasuredHeight(); // 列表项高度
                        int delta = 0;
                        if (position >= lastIndex) {          // 如果当前item在不可视区，计算需要向下滚动的距离
                            // Example: position 8, last visible 5 and row height 120 give a
                            // 360-pixel scroll down; a position at or above the first visible
                            // gives a negative, upward delta.
                            delta = (position - lastIndex) * scrollUnit;
                            recyclerView.smoothScrollBy(0, delta);
                        } else if (position <= firstIndex) {   // 如果当前item在不可视区，计算需要向上滚动的距离
                            delta = (position - firstIndex) * scrollUnit;
                            recyclerView.smoothScrollBy(0, delta);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 滚动到当前选择的视频列表项
     */
    private void scrollToSelected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the list is empty, findFirstVisibleItemPosition returns NO_POSITION; if no
                // holder is laid out at firstIndex, the lookup returns null and the dereference
                // throws; the catch then leaves the list where it is.
                try {
                    int firstIndex = layoutManager.findFirstVisibleItemPosition();
                    int lastIndex = layoutManager.findLastVisibleItemPosition();

                    // 得到第一个可视项
                    View child = recyclerView.findViewHolderForAdapterPosition(firstIndex).itemView;
                    child.measure(View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    int scrollUnit = child.getMeasuredHeight(); // 列表项高度
                    int delta = 0;
                    if (position >= lastIndex) {          // 如果当前item在不可视区，计算需要向下滚动的距离
                        // Example: position 8, last visible 5 and a 120-pixel row scroll down 360;
                        // with position 0 and first visible 0 the delta is 0.
                        delta = (position - lastIndex) * scrollUnit;
                        recyclerView.smoothScrollBy(0, delta);
                    } else if (position <= firstIndex) {   // 如果当前item在不可视区，计算需要向上滚动的距离
                        delta = (position - firstIndex) * scrollUnit;
                        recyclerView.smoothScrollBy(0, delta);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取当前已显示列表项
     *
     * @return 列表项
     */
    public List<Payload> getItemList() {
        return this.itemList;
    }

    /**
     * 设置选中的视频列表项
     *
     * @param materialID 当前播放列表项
     */
    public void setSelection(String materialID) {
        //设置选中资源Title
        Logger.error("交通云教育_视频选择测试__", "CatalogCourseFragment ::: setSelection ::materialID :: " + materialID);

        // The offset is read before the data is refreshed so restoreScroll can return to it
        // afterwards.
        scrollY = recyclerView.computeVerticalScrollOffset();
        Logger.error("交通云教育_视频选择测试__", "CatalogCourseFragment ::: setSelection ::scrollY :: " + scrollY);

        // This count follows initData's, counting every row before the match.
        // Without a match, position ends as 0.
        position = 0;
        boolean sectionFound = false;
        for (Payload payload : itemList) {
            if (payload.code == 71) {
                Material material = (Material) payload.data;
                // The selected flag is set or cleared only when both ids are non-empty; with an
                // empty materialID no row's flag changes.
                if (!TextUtils.isEmpty(materialID) && !TextUtils.isEmpty(material.materialId)) {
                    if (material.materialId.equalsIgnoreCase(materialID)) {
                        position++;
                        sectionFound = true;
                        material.selected = true;
                    } else {
                        material.selected = false;
                        if (!sectionFound) {
                            position++;
                        }
                    }
                } else if (!sectionFound) {
                    position++;
                }
            } else {
                if (!sectionFound) {
                    position++;
                }
            }
        }
        if (!sectionFound) {
            position = 0;
        }
        Logger.error("交通云教育_视频选择测试__", "CatalogCourseFragment ::: setSelection :: position :: " + position);

        Logger.error("交通云教育_视频选择测试__", "CatalogCourseFragment ::: notifyDataSetChanged");
        //进行刷新
        if (adapter != null) {
            adapter.replaceItems(itemList);
            adapter.notifyDataSetChanged();
        }

        // Message 101 leads to restoreScroll, which prefers the saved offset over position.
        handler.obtainMessage(101).sendToTarget();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must be an Activity or the cast throws; onDetach clears the field
        // again.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        courseBean = (Course) getArguments().getSerializable("course_bean");
        materialList = (List<Material>) getArguments().getSerializable("list_material");
        // Created here because the handler's constructor calls getContext(), which needs the
        // fragment attached.
        handler = new CatalogHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        recyclerView.setHasFixedSize(true);

        downloadManager = DownLoadService.getDownloadManager(getActivity());

        adapter = new MultiTypeAdapter(getActivity(), downloadManager);
        adapter.setItemClickListener(listener);

        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    /**
     * 处理类
     */
    static class CatalogHandler extends Handler {
        /**
         * A weak reference lets a queued message run after the fragment is collected;
         * handleMessage then does nothing.
         */
        WeakReference<CatalogCourseFragment> fragmentRef;

        public CatalogHandler(CatalogCourseFragment fragment) {
            // Bound to the main looper, so both scroll methods run on the UI thread.
            super(fragment.getContext().getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CatalogCourseFragment fragment = fragmentRef.get();
            if (fragment != null) {
                int messageID = msg.what;
                // Only 100 and 101 are handled; any other code is ignored.
                switch (messageID) {
                    case 100:
                        fragment.scrollToSelected();
                        break;
                    case 101:
                        fragment.restoreScroll();
                        break;
                }
            }
        }
    }

    /**
     * 更新UI
     */
    private CatalogHandler handler;

}

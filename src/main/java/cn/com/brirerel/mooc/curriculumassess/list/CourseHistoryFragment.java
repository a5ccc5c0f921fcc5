/*
 * Shows the user's assessment history as a list grouped by day, with a header row before each
 * day's records, and lets selected records be deleted on the server. Pages are fetched through
 * MoocApi as the list scrolls. Each result is appended to items, and a message to HistoryHandler
 * on the main looper then rebuilds the adapter rows and refreshes the delete button and the host.
 * Deleting collects the selected ids, asks for confirmation, calls the server and, on success,
 * reloads from the first page. The host activity must be a CurriculumAssessManager, whose mode
 * sets the rows' edit mode and whether the delete button shows.
 */
package cn.com.brirerel.mooc.curriculumassess.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.EndlessScrollListener;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.curriculumassess.CurriculumAssessManager;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.main_update.PageSwitchListener;
import cn.com.brirerel.mooc.model.AssessInfo;
import cn.com.brirerel.mooc.model.ItemPage;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CourseHistoryFragment extends Fragment {

    private Activity activity;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter adapter;
    /**
     * Every record fetched since the last refresh, in arrival order; rebuildItems sorts it in
     * place and derives all adapter rows from it.
     */
    private List<AssessInfo> items = new ArrayList<>();
    /**
     * Edit mode stamped onto every row, header rows included; set by the constructor and replaced
     * from the host's mode by reload.
     */
    private int mode;
    /**
     * Created in onCreate and bound to the main looper, so work sent through it runs on that
     * thread whichever thread sends the message.
     */
    private HistoryHandler handler;
    private OnItemClickListener source;
    private TextView deleteButton;
    private EndlessScrollListener scrollListener;
  /**
   * Kept as a field so the dialog's own button listeners can dismiss it.
   */
  public Dialog confirmDialog;

    public CourseHistoryFragment() {
    }

    /**
     * Takes the row click listener and the starting edit mode; with the no-argument constructor
     * they stay null and zero.
     */
    @SuppressLint("ValidFragment")
    public CourseHistoryFragment(OnItemClickListener source, int mode) {
        this.source = source;
        this.mode = mode;
    }

    /**
     * Counts distinct formatted days among the records, which equals the number of header rows
     * rebuildItems adds; e.g. three records, two of them sharing a formatted date, give 2. A
     * non-numeric createTime makes Long.parseLong throw.
     */
    private int countDistinctDays(List<AssessInfo> list) {
        List<String> days = new ArrayList<>();
        String day;
        for (AssessInfo info : list) {
            day = DateUtil.formatSlashDate(Long.parseLong(info.createTime));

            if (!days.contains(day)) {
                days.add(day);
            }
        }

        return days.size();
    }

    // Index of the day's header entry (an item without id), or list size if absent
    private int findGroupIndex(List<Payload> list, String day) {
        int index;
        for (index = 0; index < list.size(); index++) {
            Payload existing = list.get(index);
            if (existing.code == 120) {
                AssessInfo assessInfo = (AssessInfo) existing.data;
                String date = DateUtil.formatSlashDate(Long.parseLong(assessInfo.createTime));

                // Header rows are built without a historyId, so the empty-id test picks the header
                // rather than a record row of the same date.
                if (TextUtils.isEmpty(assessInfo.historyId) && date.equalsIgnoreCase(day)) {
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Turns the records into adapter rows: one header per day followed by that day's records, or a
     * single placeholder row when there are none.
     */
    private void rebuildItems(){
        List<Payload> list = new ArrayList<>();
        // Sorting newest first puts the days in descending order, because a day's header is
        // appended the first time that day is met.
        Collections.sort(items, new DescendingIdComparator());
        if(items!=null && items.size()>0){
            List<String> days = new ArrayList<>();
            String day;
            for(AssessInfo info:items){
                day = DateUtil.formatSlashDate(Long.parseLong(info.createTime));
                if(days.contains(day)){
                    Payload p = new Payload();
                    p.code = 120;
                    info.editMode = mode;
                    p.data = info;
                    int index = findGroupIndex(list, day);
                    // Each later record of a day already seen is inserted right after that day's
                    // header, ahead of the records already there; e.g. records A then B (A newer)
                    // on one day give header, B, A.
                    list.add(index + 1, p);
                } else {
                    // The header is a fresh record holding only the day's time and the edit mode;
                    // its empty historyId lets findGroupIndex and collectSelectedIds tell it apart
                    // from record rows.
                    AssessInfo header = new AssessInfo();
                    header.createTime = info.createTime;
                    Payload parent = new Payload();
                    parent.code = 120;
                    header.editMode = mode;
                    parent.data = header;

                    list.add(parent);

                    days.add(day);
                    Payload child = new Payload();
                    child.code = 120;
                    info.editMode = mode;
                    child.data = info;
                    list.add(child);
                }

            }

            adapter.resetItems(list);
        } else {
            // With no records, a single row of code 1120 holding placeholder text replaces the
            // list.
            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = "暂无数据";
            list.add(payload);
            adapter.resetItems(list);
        }

        // The redraw and message 100 are queued on the same handler in this order, so the redraw
        // runs before updateDeleteButton.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        handler.obtainMessage(100).sendToTarget();
    }

    /**
     * Shows the delete button only while the host's mode is 3, then asks the host to update. A
     * host that is not a CurriculumAssessManager, or a null activity after detach, ends in a
     * printed exception.
     */
    private void updateDeleteButton() {
        try {
            if (((CurriculumAssessManager) activity).mode == 3) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }

            ((CurriculumAssessManager) activity).requestUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the selected history ids to the server for deletion. On success it shows a toast and
     * refreshList reloads from the first page; with nothing selected it only shows a toast.
     */
    private void deleteSelected() {
        try {
            ResultCallback cb = new ResultCallback() {
                @Override
                public void onStart() {
                    try {
                        if (activity != null) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(int percentage) {
                    try {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_delete_error));
                        if (3 == percentage) {
                            AppUtils.handleSessionExpired(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Object obj) {
                    try {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_delete_success));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    refreshList();

                }

                @Override
                public void onResponse(Object object) {

                }

                @Override
                public void onError(Exception exception) {
                }
            };
            String userId = AppUtils.getUserToken();

            String selected = collectSelectedIds();

            // An empty string means no record row is selected, so no request is sent.
            if (!TextUtils.isEmpty(selected)) {
                MoocApi.deleteApproveHistory(activity, userId, selected, cb);
            } else {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_no_record_delete));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the historyId of every selected record row, each followed by a semicolon; e.g. ids 7
     * and 9 give "7;9;". Header rows and the placeholder row are skipped, and with no selection
     * the result is empty.
     */
    private String collectSelectedIds() {
        List<Payload> payloadList = adapter.getItems();
        StringBuilder builder = new StringBuilder();
        for (Payload payload : payloadList) {
            if (payload.code == 120) {
                AssessInfo info = (AssessInfo) payload.data;
                if (!TextUtils.isEmpty(info.historyId) && info.selected) {
                    builder.append(info.historyId).append(";");
                }
            }
        }

        return builder.toString();
    }

    /**
     * Re-reads the host's mode and rebuilds the rows from the records already held, without a
     * network call.
     */
    public void reload() {
        try {
            mode = ((CurriculumAssessManager) activity).mode;
            rebuildItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of history; on success it appends the page to items and schedules a
     * rebuild with message 99. The server offset is page times 10, whatever limit is passed.
     */
    public void loadPage(int page, int limit) {
        try {
            ResultCallback cb = new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    ItemPage itemPage = (ItemPage) object;
                    List<AssessInfo> tmp = itemPage.items;
                    // Pages accumulate here until refreshList clears them.
                    items.addAll(tmp);

                    int days = countDistinctDays(items);

                    // The scroll listener counts rows, and each day adds one header row, so the
                    // number of distinct days is added to itemPage.total; e.g. a total of 25
                    // spread over 4 days gives 29.
                    scrollListener.setTotalItemCount(days + itemPage.total);

                    // The rebuild goes through the handler so that adapter changes run on the main
                    // looper.
                    handler.obtainMessage(99).sendToTarget();
                }

                @Override
                public void onProgress(int percentage) {

                }

                @Override
                public void onStart() {
                    try {
                        if (activity != null) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Object object) {

                }

                @Override
                public void onError(Exception exception) {

                }
            };
            String userId = AppUtils.getUserToken();

            MoocApi.getApproveHistoryList(activity, userId, page * 10, limit, "4;5", cb);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setUpdateListener(PageSwitchListener listener) {
    }

    public MultiTypeAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Starts over. The page counter is reset before its value is read, and held records are
     * dropped so the first page is not appended to old ones.
     */
    public void refreshList() {
        scrollListener.resetPage();

        items.clear();
        loadPage(scrollListener.currentPage, 10);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler's constructor calls getContext(), so it can only be built once the fragment
        // is attached, which is true by onCreate.
        handler = new HistoryHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_view_action, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_curri_history_delete);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selected = collectSelectedIds();

                if (!TextUtils.isEmpty(selected)) {

                    // The dialog opens only when at least one record row is selected.
                    confirmDialog = DialogUtils.showAlertText(getActivity(),
                            null, R.drawable.popup_icon_delete,
                            getString(R.string.str_delete_inquire),
                            getString(R.string.str_delete),
                            getString(R.string.str_no),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                    // deleteSelected collects the ids again itself.
                                    deleteSelected();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            }, true);
                }
            }
        });


        recyclerView.setHasFixedSize(true);

        adapter = new MultiTypeAdapter(getActivity(), null);
        adapter.setItemClickListener(source);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                rect.top = 5;
            }
        });

        // Scroll-driven paging calls back into this fragment's loadPage. The listener must exist
        // before refreshList below reads and resets its page.
        scrollListener = new EndlessScrollListener(layoutManager, activity, recyclerView) {
            @Override
            public void loadPage(int page, int limit) {
                CourseHistoryFragment.this.loadPage(page, limit);
            }

            @Override
            public void notifyScrolledToEnd(boolean scrolledToBottom) {

            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // First load, made only after the adapter, handler and scroll listener are all in place.
        refreshList();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The onStart callbacks check activity for null, so once the fragment is detached they
        // skip their toast.
        activity = null;
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep a discarded fragment alive;
     * messages that arrive after it is collected are dropped.
     */
    static class HistoryHandler extends Handler {
        WeakReference<CourseHistoryFragment> fragmentRef;

        public HistoryHandler(CourseHistoryFragment fragment) {
            super(fragment.getContext().getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CourseHistoryFragment framgment = fragmentRef.get();
            if (framgment != null) {
                // 99 rebuilds the rows after a page loads, 100 refreshes the delete button and the
                // host after a rebuild, and other codes are ignored.
                if (msg.what == 99) {
                    framgment.rebuildItems();
                } else if (msg.what == 100) {
                    framgment.updateDeleteButton();
                }
            }
        }
    }
}

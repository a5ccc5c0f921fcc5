/*
 * Shows a course's practice section as a RecyclerView: a spacer and a course row, then, when
 * practices exist, a spacer, two header rows and one row per practice. setupRecyclerView starts
 * two network loads, for exam records and for teacher info, then builds the rows at once so the
 * list appears before either request answers. Each success or exam error rebuilds the rows through
 * buildItems. Exam records are merged into the knowledge points by code. Because the points are
 * changed in place, a later rebuild with null keeps the merged values. setPracticeList swaps the
 * practices and rebuilds.
 */
package cn.com.brirerel.mooc.main_update.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.ExamRecord;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.teacher.TeacherDetail;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 练习与考试的界面
 */
public class PracticeExamFragment extends Fragment {

    /**
     * 考试与练习的RecyclerView
     */
    private RecyclerView recyclerView;

    /**
     * 列表项点击时间监听
     */
    private OnItemClickListener listener;

    /**
     * 老师Tearcher的数据
     */
    private TeacherDetail teacherInfo;

    /**
     * 课程的数据
     */
    private Course courseBean;

    /**
     * 习题数据列表
     */
    private List<PracticeBean> practiceList;

    /**
     * 考试数据列表
     */
    private List<KnowledgePoint> examList;

    /**
     * Rows handed to the adapter; every buildItems call replaces it with a new list.
     */
    private List<Payload> itemList;

    /**
     * 列表适配器
     */
    private MultiTypeAdapter adapter;

    /**
     * 底层的View的上下文
     */
    private Activity activity;


    /**
     * 构造函数
     */
    public static PracticeExamFragment newInstance(Course courseBean, List<PracticeBean> practiceList,
                                                   List<KnowledgePoint> examList, OnItemClickListener listener) {
        Bundle args = new Bundle();
        args.putSerializable("course_bean", courseBean);
        // Both lists are cast to Serializable, so they must be serializable list types such as
        // ArrayList or the cast throws.
        args.putSerializable("list_practice", (Serializable) practiceList);
        args.putSerializable("list_examine", (Serializable) examList);

        PracticeExamFragment fragment = new PracticeExamFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置列表view
     */
    private void setupRecyclerView() {
        // set up the RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // 设置分隔线
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {

                outRect.top = 0;
            }
        });

        loadPracticeList();
        loadTeacherInfo();
        // Runs synchronously after both requests are started, so the first rows use whatever the
        // fields hold now.
        buildItems(null);
    }

    /**
     * 构建列表项
     *
     * @param bankList 考试记录, 可为null
     */
    private void buildItems(List<ExamRecord> bankList) {
        try {
            if (bankList != null && examList != null) {
                for (ExamRecord bank : bankList) {
                    for (KnowledgePoint point : examList) {
                        // Because of the break, each record updates at most the first point whose
                        // code matches ignoring case; a record with an empty code updates nothing.
                        if (!TextUtils.isEmpty(bank.code) && bank.code.equalsIgnoreCase(point.code)) {
                            point.type = bank.type;

                            try {
                                // The score text is parsed as a float and truncated, so "87.5"
                                // gives 87; text that is not a number sets hasScore false and
                                // leaves the old score.
                                point.score = (int) Float.parseFloat(bank.score);
                                point.hasScore = true;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                point.hasScore = false;
                            }

                            point.status = bank.status;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other failure in the merge is printed, and the rows are still built below.
            e.printStackTrace();
        }

        // A new list is built each time instead of editing the previous one.
        itemList = new ArrayList<>();
        //1. 上面留白10
        Payload payload0 = new Payload();
        payload0.code = 1000;
        payload0.data = 10;
        itemList.add(payload0);
        //2. 放置课程item
        Payload payload1 = new Payload();
        payload1.code = 60;
        payload1.data = courseBean;
        itemList.add(payload1);
        //3. 放置内容item
        Payload payload2 = new Payload();
        payload2.code = 1000;
        payload2.data = 10;
        Payload payload3 = new Payload();
        payload3.code = 61;
        payload3.data = courseBean;
        payload3.extra = teacherInfo;
        // With a null or empty practice list only the spacer and course rows are shown.
        if (practiceList != null && practiceList.size() > 0) {
            //3. 放置分割线
            Payload payload_padding = new Payload();
            payload_padding.code = 1000;
            payload_padding.data = 10;
            itemList.add(payload_padding);
            Payload svipFlagPayload = new Payload();
            svipFlagPayload.code = 82;
            svipFlagPayload.data = courseBean;
            itemList.add(svipFlagPayload);
            //4. 放置习题item
            Payload payload4 = new Payload();
            payload4.code = 83;
            payload4.data = courseBean;
            itemList.add(payload4);

            for (int i = 0; i < practiceList.size(); i++) {
                Payload payloadx = new Payload();
                payloadx.code = 84;

                // 位置标记: 0x1 首项, 0x2 末项, 0x4 中间项
                PracticeBean practice = practiceList.get(i);
                // Reset before OR-ing so a reused bean keeps no old bits; one practice gets 0x1 |
                // 0x2 = 3, and three get 1, 4, 2.
                practice.positionFlag = 0x0;
                if (i == 0) {
                    practice.positionFlag = practice.positionFlag | 0x1;
                }
                if (i == practiceList.size() - 1) {
                    practice.positionFlag = practice.positionFlag | 0x2;
                }
                if (i != 0 && i != practiceList.size() - 1) {
                    practice.positionFlag = practice.positionFlag | 0x4;
                }

                payloadx.data = practice;
                // The course is attached as extra on each practice row as well as being its own
                // row.
                payloadx.extra = courseBean;

                itemList.add(payloadx);
            }
        }

        // The adapter is null only if this runs before onCreateView assigns it.
        if (adapter != null) {
            adapter.resetItems(itemList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载老师信息
     */
    private void loadTeacherInfo() {
        // Without a teacher id on the course, the request is still sent, with an empty id.
        String teacherID = "";
        if (courseBean != null && !TextUtils.isEmpty(courseBean.teacherId)) {
            teacherID = courseBean.teacherId;
        }

        MoocApi.getTeacherInfoById(activity, teacherID, new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int state) {
                if (state != 4 && state == 2) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            HJApplication.getAppContext().getResources().getString(R.string.str_param_error));
                }
            }

            @Override
            public void onError(Exception e) {
                String userID = AppUtils.getUserToken((Context) activity);
                // On failure, the cache entry under this key for the current user's token is
                // dropped.
                CacheManager.getInstance(activity).remove("teaher_info_" + userID);
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), e.getMessage());
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {
                // The response is cast to TeacherDetail and the rows are rebuilt without exam
                // records, keeping any merged earlier.
                teacherInfo = (TeacherDetail) response;
                buildItems(null);
            }
        });
    }

    /**
     * 加载考试记录列表
     */
    private void loadPracticeList() {
        String userID = AppUtils.getUserToken();
        MoocApi.getExam(activity, userID, new ResultCallback() {
            @Override
            public void onStart() {
                try {
                    if (activity != null) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                activity.getResources().getString(R.string.str_net_exception));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int state) {
                if (2 == state) {
                    // State 2 is passed on to AppUtils.handleSessionExpired.
                    AppUtils.handleSessionExpired(getActivity());
                }
            }

            @Override
            public void onError(Exception e) {
                // On error the rows are rebuilt without records, so the list still shows the
                // current practices.
                buildItems(null);
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {
                // The response must be a list of ExamRecord; buildItems merges its entries into
                // examList.
                List<ExamRecord> bankList = (List<ExamRecord>) response;
                buildItems(bankList);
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
     * 设置练习项
     *
     * @param practiceList 练习项
     */
    public void setPracticeList(List<PracticeBean> practiceList) {
        try {
            this.practiceList = practiceList;
            // The rebuild runs right away; any exception is printed, not rethrown.
            buildItems(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments supply the course and both lists; the listener comes from newInstance, not
        // from here.
        courseBean = (Course) getArguments().getSerializable("course_bean");
        practiceList = (List<PracticeBean>) getArguments().getSerializable("list_practice");
        examList = (List<KnowledgePoint>) getArguments().getSerializable("list_examine");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        // No download manager is passed; this adapter gets null.
        adapter = new MultiTypeAdapter(getActivity(), null);
        adapter.setItemClickListener(listener);

        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach; loadPracticeList's onStart checks it for null before use.
        activity = null;
    }
}

/*
 * Shows a course's exams and practices in one RecyclerView. The course and both lists come from
 * the argument Bundle, and the click listener is set directly in newInstance. Once the view
 * exists, loadData fetches exam records for the user token. applyResults copies each record's
 * type, score and status onto the matching knowledge point. It then flattens both lists into
 * Payload rows tagged with integer codes for MultiTypeAdapter. A failed request still builds the
 * rows, just without merged results.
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
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程的考试与练习列表Fragment
 */
public class ExerciseListFragment extends Fragment {

	/**
	 * Row code for the single placeholder row that applyResults adds when neither list yields any
	 * rows.
	 */
	private static final int TYPE_DEFAULT = 1120;

	private Activity activity;

	/**
	 * Kept only as a field, not in the arguments Bundle, so it exists only on the instance built
	 * by newInstance; onCreateView passes it to the adapter.
	 */
	private OnItemClickListener updater;

	private Course courseBean;

	private List<PracticeBean> practiceList;

	private List<KnowledgePoint> examineList;

	private RecyclerView recyclerView;

	private MultiTypeAdapter adapter;

	/**
	 * Rows last built by applyResults; null until the exam request first returns, since nothing
	 * else assigns it.
	 */
	private List<Payload> items;

	/**
	 * Both lists are cast to Serializable, so callers must pass serializable List implementations
	 * such as ArrayList, or the cast throws.
	 */
	public static ExerciseListFragment newInstance(Course bean, List<PracticeBean> practiceList, List<KnowledgePoint> examineList, OnItemClickListener updater) {
		Bundle args = new Bundle();
		args.putSerializable("course_bean", bean);
		args.putSerializable("list_practice", (Serializable) practiceList);
		args.putSerializable("list_examine", (Serializable) examineList);
		ExerciseListFragment fragment = new ExerciseListFragment();
		fragment.updater = updater;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.activity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		practiceList = (List<PracticeBean>) getArguments().getSerializable("list_practice");
		examineList = (List<KnowledgePoint>) getArguments().getSerializable("list_examine");
		courseBean = (Course) getArguments().getSerializable("course_bean");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
		adapter = new MultiTypeAdapter(getActivity(), null);
		adapter.setItemClickListener(updater);
		initRecyclerView();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}

	/**
	 * Called from the request callback with the user's records, or with null on error; either way
	 * it rebuilds the whole row list and refreshes the adapter.
	 */
	private void applyResults(List<ExamRecord> results){
		try {
			if(results!=null && examineList!=null) {
				for (ExamRecord result : results) {
					for (KnowledgePoint eitem : examineList) {
						// Records with an empty code are skipped; otherwise the first knowledge
						// point whose code matches, ignoring case, takes the values, and the break
						// stops at that first match.
						if (!TextUtils.isEmpty(result.code) && result.code.equalsIgnoreCase(eitem.code)) {
                            eitem.type = result.type;
                            try {
								// Scores are parsed as float and truncated: "87.5" becomes 87. A
								// score that does not parse leaves hasScore false, but type and
								// status are still copied.
								eitem.score = (int) Float.parseFloat(result.score);
                                eitem.hasScore = true;
                            } catch (NumberFormatException ne) {
                                ne.printStackTrace();
                                eitem.hasScore = false;
                            }
                            eitem.status = result.status;
							break;
						}
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		items = new ArrayList<>();
		// Exam section: a header row (code 1000, no data), a row with code 80, then one row with
		// code 81 per knowledge point.
		if(examineList!=null && examineList.size()>0) {
			Payload cateHeader = new Payload();
			cateHeader.code = 1000;
			cateHeader.data = null;
			items.add(cateHeader);

			Payload gap = new Payload();
			gap.code = 80;
			gap.data = null;
			items.add(gap);

			for (KnowledgePoint eitem : examineList) {
				Payload item = new Payload();
				item.code = 81;
				item.data = eitem;
				items.add(item);
			}
		}
		if(practiceList!=null && practiceList.size()>0) {
			Payload cateHeader1 = new Payload();
			cateHeader1.code = 1000;
			cateHeader1.data = 10;
			items.add(cateHeader1);

			Payload personPractice = new Payload();
			personPractice.code = 82;
			personPractice.data = courseBean;
			items.add(personPractice);

			Payload topic = new Payload();
			topic.code = 83;
			topic.data = courseBean;
			items.add(topic);

			// Each practice row carries the PracticeBean as data and the course as extra. With
			// three items the flags are first 1, middle 4, last 2; a lone item gets 1|2 = 3.
			for(int idx=0; idx<practiceList.size(); idx++) {
				Payload item = new Payload();
				item.code = 84;
				PracticeBean p = practiceList.get(idx);
				// 标记练习项的位置: 1 首项, 2 末项, 4 中间项
				p.positionFlag = 0;
				if(idx==0){
					p.positionFlag = p.positionFlag | 1;
				}
				if(idx==practiceList.size()-1){
					p.positionFlag = p.positionFlag | 2;
				}
				if(idx!=0 && idx!=practiceList.size()-1){
					p.positionFlag = p.positionFlag | 4;
				}
				item.data = p;
				item.extra = courseBean;
				items.add(item);
			}
		}
		// Keeps the list from ever being empty, so the adapter always has a row to show.
		if(items.size()<=0){
			Payload item = new Payload();
			item.code = TYPE_DEFAULT;
			item.data = "暂无数据";
			items.add(item);
		}
		if(adapter!=null) {
			adapter.refreshItems(items);
			adapter.notifyDataSetChanged();
		}
	}

	private void initRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.top = 0;
			}
		});
		loadData();
	}

	/**
	 * Fetches exam records for the user token; success and error both lead to applyResults, so the
	 * list renders even when the request fails.
	 */
	private void loadData(){
		String uid = AppUtils.getUserToken();
		MoocApi.getExam(activity, uid, new ResultCallback() {

			@Override
			public void onStart() {
				try {
					if (activity != null) {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onProgress(int code) {
				// Only progress code 2 reacts here, handing the host activity to
				// AppUtils.handleSessionExpired; other codes are ignored.
				if (2 == code) {
					AppUtils.handleSessionExpired(getActivity());
				}
			}

			@Override
			public void onSuccess(Object obj) {
				List<ExamRecord> list = (List<ExamRecord>)obj;
				applyResults(list);
			}

			@Override
			public void onResponse(Object obj) {

			}

			@Override
			public void onError(Exception ex) {
				applyResults(null);
			}
		});
	}

	public List<Payload> getItems(){
		return items;
	}
}

/*
 * Shows the courses the user has bought in a vertical list, with a total count above the list and
 * an empty layout when there are none. Each onResume bumps a generation counter, clears the list
 * and requests the course list again. The callback appends the results to the courses field and
 * posts an empty message to CartHandler, which calls showCourses to rebuild the adapter's
 * payloads. Tapping a course payload opens its detail screen when an activity can handle the
 * intent; otherwise a toast is shown.
 */
package cn.com.brirerel.mooc.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.EndlessScrollListener;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.analytics.agent.AnalyticsAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseCartActivity extends ThemeActivity implements View.OnClickListener {
 
	private  Context context;
	private RelativeLayout statisLayout;
	private TextView courseNumberText;

	private HomeListAdapter adapter;

	private RecyclerView recyclerView;
	private EndlessScrollListener scrollListener;
	private ProgressBar loadingBar;
	private LinearLayout emptyLayout;
	public List<Course> courses = new ArrayList<>();
	/**
	 * Incremented by reload. Each request captures it, so a response that arrives after a newer
	 * reload is dropped instead of being appended to the cleared list. It is volatile so that a
	 * read on another thread sees the latest value.
	 */
	private volatile int loadGeneration;

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			// The position indexes the payload list built by populateAdapter. Only code 6 payloads
			// carry a Course; the click listener ignores payloads with any other code.
			Payload payload = adapter.getItems().get(position);

			if (payload.code == 6) {
				Course course = (Course) payload.data;

				Intent intent = CourseParticularsActivity.createIntent(context, course, null, 103);
				if(AppUtils.canStartActivity(context, intent, false)){
					AppUtils.startActivity(context, intent);
				}else{
					ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
				}
			}
		}
	};

	public static Intent newIntent(Context context) {
		return new Intent(context, CourseCartActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cart);
		context=this;
		ActivityStack.getInstance().push(this);

		RelativeLayout topLayout=(RelativeLayout) findViewById(R.id.layout_cart_top_view);
		ThemeActivity.setViewBackgroundColor(topLayout, ThemeActivity.blueColor);
		TextView title=(TextView)findViewById(R.id.tv_toolbar_title);
		title.setText(R.string.str_course_has_buyed);
		ImageView backImage=(ImageView)findViewById(R.id.iv_toolbar_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backImage.setImageResource(R.drawable.ic_return);
		TextView rightText=(TextView)findViewById(R.id.tv_toolbar_clear);
		rightText.setVisibility(View.INVISIBLE);
		initViews();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			default:
				break;

		}
	}



	private void loadCourses(int skipCount, int maxResultCount) {
		// Captured once for each request and compared again in onSuccess.
		final int generation = loadGeneration;
		MoocApi.getUserCourseList(context, new ResultCallback() {
			@Override
			public void onStart() {
				try {
					if (context != null)
						ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
				}catch (Exception e){
					e.printStackTrace();
				}
				// The posted message carries no data; CartHandler only calls showCourses, which
				// redraws from the courses field.
				handler.obtainMessage().sendToTarget();
			}

			@Override
			public void onProgress(int progress) {
				handler.obtainMessage().sendToTarget();
			}

			@Override
			public void onError(Exception e) {
				try {
					if (context != null)
						ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
				}catch (Exception exception){
					exception.printStackTrace();
				}
				// The redraw still runs on error, so the loading bar is hidden and whatever
				// courses are held are shown, or the empty layout if there are none.
				handler.obtainMessage().sendToTarget();
			}

			@Override
			public void onResponse(Object response) {

			}

			@Override
			public void onSuccess(Object response) {
				// Example: a request captures generation 3, then reload raises the counter to 4
				// and clears courses. This response then returns without appending anything or
				// posting a redraw.
				if (generation != loadGeneration) {
					return;
				}
				try {
					// An unchecked cast: a response of another type throws ClassCastException,
					// which the catch below handles, and no redraw is posted for it.
					List<Course> newCourses = (List<Course>) response;

					// The whole list comes at once, so its size tells the scroll listener that no
					// pages remain.
					scrollListener.setTotalItemCount(newCourses.size());

					for (Course course : newCourses) {
						courses.add(course);
					}
					handler.obtainMessage().sendToTarget();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive. It
	 * is created during field initialisation, on the thread constructing the activity, and handles
	 * messages on that thread's looper.
	 */
	private CartHandler handler = new CartHandler(this);

	private void showCourses() {
		loadingBar.setVisibility(View.INVISIBLE);

		// With 5 courses the total text is formatted with 5 and the list is shown. With 0, the
		// statistics bar is removed from the layout (GONE), while the list is only hidden.
		if (courses.size() > 0) {
			statisLayout.setVisibility(View.VISIBLE);

			String totalText = String.format(getResources().getString(R.string.str_course_total_num), courses.size());

			courseNumberText.setText(totalText);
			recyclerView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.INVISIBLE);
			populateAdapter();
		} else {
			statisLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void populateAdapter() {
		List<Payload> items = new ArrayList<>();

		// Each course becomes a code 6 payload, the code the click listener checks. An empty list
		// instead gets a single code 1120 placeholder that carries a text message.
		if (courses != null && courses.size() > 0) {
			for (Course course : courses) {
				Payload p = new Payload();
				p.code = 6;
				p.data = course;
				items.add(p);
			}
		} else {
			Payload v = new Payload();
			v.code = 1120;
			v.data = "暂无数据";
			items.add(v);
		}

		adapter.refreshItems(items);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 初始化View控件实例
	 */
	private void initViews() {
		statisLayout = (RelativeLayout) findViewById(R.id.rl_statis);
		courseNumberText = (TextView) findViewById(R.id.tv_course_number);

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_all_tags_course);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new HomeListAdapter(context);
		adapter.setEditMode(false);
		adapter.setListener(itemClickListener);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
		// The listener calls loadPage when it wants more rows. post runs the footer insertion
		// after the current scroll callback returns, and then courses are requested.
		scrollListener = new EndlessScrollListener(linearLayoutManager, context, recyclerView) {
			@Override
			public void loadPage(int page, int totalItemsCount) {
				recyclerView.post(new Runnable() {
					public void run() {
						adapter.addLoadMore();
					}
				});

				loadCourses(page, totalItemsCount);
			}

			@Override
			public void notifyScrolledToEnd(boolean end) {
				// The load footer is always removed; the finished marker is added only when the
				// listener reports the end.
				adapter.removeLoadFooter();
				if (end) {
					adapter.addLoadFinished();
				}
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setVisibility(View.INVISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.VISIBLE);
	}


	public void reload() {
		// The order matters: the generation bump invalidates requests already in flight before the
		// list is cleared, and the page is reset before currentPage is read for the new request.
		loadGeneration++;
		scrollListener.resetPage();
		courses.clear();
		loadCourses(scrollListener.currentPage, 10);
	}

	private static class CartHandler extends Handler {
		private final WeakReference<CourseCartActivity> activityRef;

		private CartHandler(CourseCartActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			CourseCartActivity activity = activityRef.get();

			// The reference is null once the activity has been collected, and the message is then
			// dropped.
			if (activity != null) {
				activity.showCourses();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().remove(this);
	}

	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(this);

		// Reloading on every resume refreshes the list, for example after returning from the
		// detail screen. The generation check discards any response still pending from the earlier
		// load.
		reload();

	}

}

/*
 * Lets the user pick a learning platform from a list stored in the local database, then switches
 * the app to that platform and signs in again. onCreate registers for EventBus events and pauses
 * all downloads, or posts "onStopAll" itself when there is no download manager. That event makes
 * RefreshHandler call refreshCourses, which fills CourseAdapter. Tapping a row runs chooseCourse:
 * choosing the current platform finishes at once, otherwise the choice is cached and the user is
 * signed in with saved credentials or sent to the password screen. After a choice, FinishRunnable
 * is posted on the same handler and calls exitCourseChoice to save the choice and close.
 */
package cn.com.brirerel.mooc.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.CategoryFragment;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.password.PasswordDao;
import cn.com.brirerel.mooc.start.PasswordLoginActivity;
import cn.com.brirerel.mooc.start.StartActivity;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseCourseActivity extends ThemeActivity implements View.OnClickListener {
	private static final String TAG = ChooseCourseActivity.class.getSimpleName();
	/**
	 * Platform list shown by the adapter; the back button also reads it to choose between leaving
	 * normally and closing every stacked activity.
	 */
	List<UserProfile> courses;
	CourseAdapter adapter;
	private ImageView backButton;
	private TextView titleView;
	private RecyclerView courseList;
	private RelativeLayout subsystemLayout;
	/**
	 * Scratch flag shared across binds. It is reset for each row and set only when that row's name
	 * equals the cached "Course_Choose" name, ignoring case.
	 */
	private boolean currentSelected;
	private Activity activity;
	/**
	 * Created with the activity on the main thread, so its messages and posted runnables run
	 * there. Any message reloads the list, and finishRunnable is posted through it as well.
	 */
	private RefreshHandler refreshHandler = new RefreshHandler(this);
	/**
	 * Holds the activity weakly, so a runnable still queued cannot keep a destroyed screen alive.
	 */
	private FinishRunnable finishRunnable = new FinishRunnable(this);

	public static Intent createIntent(Context context) {
		return new Intent(context, ChooseCourseActivity.class);
	}

	/**
	 * With an empty token it calls onError at once and sends no request. Otherwise onStart,
	 * onProgress and onError from the user-info refresh are passed straight on and onResponse is
	 * dropped. A non-null Account is cached under "account" and the app cache is refreshed before
	 * onSuccess(null). A null account, or an exception in that block, ends with no callback at
	 * all.
	 */
	public static void ensureLogin(final Context context, final ResultCallback callback) {
		String token = AppUtils.getUserToken();
		if (TextUtils.isEmpty(token)) {
			if (callback != null) {
				callback
						.onError(new Exception("无有效token。"));
			}
		} else {
			UserApi.refreshUserInfo(new ResultCallback() {
				@Override
				public void onStart() {
					if (callback != null) {
						callback.onStart();
					}
				}

				@Override
				public void onProgress(int progress) {
					if (callback != null) {
						callback.onProgress(progress);
					}
				}

				@Override
				public void onError(Exception error) {
					if (callback != null) {
						callback.onError(error);
					}
				}

				@Override
				public void onResponse(Object response) {
				}

				@Override
				public void onSuccess(Object response) {
					try {
						// If the response is not an Account the cast throws, and the catch below
						// swallows it, so the caller hears nothing.
						Account account = (Account) response;
						if (account != null) {
							CacheManager.getInstance(context).put(
									"account", account);
							AppUtils.refreshCache();
							if (callback != null) {
								callback.onSuccess(null);
							}
						}
					} catch (Exception error) {
						error.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * The chosen name is compared with the cached platform id, ignoring case, so "ABC" matches
	 * "abc" and only onResponse(null) is called. For a different platform, saved credentials for
	 * that platform and the cached telephone start a login that reports to the same callback.
	 * Without them, onProgress(0) is the adapter's signal to open password login. It returns false
	 * only when the lookup or login throws; a null course reaches course.name and ends there.
	 */
	public static boolean chooseCourse(Context context, UserProfile course, final ResultCallback callback) {
		String cache = AppUtils.getPlatformId(context);
		boolean isChange = true;
		if (!TextUtils.isEmpty(cache) && course != null && !TextUtils.isEmpty(course.name) && cache.equalsIgnoreCase(course.name)) {
			isChange = true;
			if (callback != null) {
				callback.onResponse(null);
			}
		} else {
			isChange = true;
			if (course != null) {
				// The choice is cached under the temporary key and read back at once, so the
				// requests below go to the chosen platform. The adapter later reads
				// "Course_Choose" to mark the selected row.
				CacheManager.getInstance(context).put(
						"Course_Choose_Temp", course);
				AppUtils.reloadCache(context);
			}

			try {
				// The phone number cached from the last sign-in, paired with the platform name,
				// selects the stored credentials.
				String name = CacheManager.getInstance(context).getString(
						"telephone");
				cn.com.brirerel.mooc.password.Account account = PasswordDao.findPassword(
						HJApplication.getAppContext(), course.name, name);
				if (account != null && !TextUtils.isEmpty(account.telephone) && !TextUtils.isEmpty(account.password)) {
					// The stored password is decoded first; the callback is handed through, so its
					// onSuccess or onError comes from the login itself.
					UserApi.loginInUser(context, account.telephone, AppUtils
							.decodePassword(account.password), "1", course.name, "1", "1", callback);
				} else {
					callback.onProgress(0);
				}
			} catch (Exception error) {
				isChange = false;
				error.printStackTrace();
			}
		}
		return isChange;
	}

	/**
	 * Saves the platform choice and returns RESULT_CANCELED. The main screen is started only when
	 * no instance of it exists, so an existing one is not duplicated.
	 */
	private void exitCourseChoice() {
		AppUtils.savePlatformChoice(HJApplication.getAppContext());
		setResult(RESULT_CANCELED);
		if (HjMainActivity.instance == null) {
			AppUtils.startActivity(this, HjMainActivity.newIntent(this));
		}
		this.finish();
	}

	private void initExtras() {
	}

	/**
	 * Must run after setContentView. refreshCourses uses courseList and subsystemLayout, and these
	 * are set here before onCreate triggers the first load.
	 */
	private void initViews() {
		setViewBackgroundColor((RelativeLayout) findViewById(R.id.rl_layout_top_toolbar),
				blueColor);
		backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_toolbar_title);
		backButton.setImageResource(R.drawable.icon_return_selector);
		backButton.setOnClickListener(this);
		titleView.setText(R.string.str_choose_platform);

		courseList = (RecyclerView) findViewById(R.id.rv_course_list);
		courseList.setLayoutManager(new LinearLayoutManager(this));
		subsystemLayout = (RelativeLayout) findViewById(R.id.rl_subsystem);
	}

	/**
	 * Keeps its own reference to the list, which refreshCourses replaces before it calls
	 * notifyDataSetChanged.
	 */
	private class CourseAdapter extends RecyclerView.Adapter {
		private List<UserProfile> courses;
		private CourseViewHolder currentHolder;

		public CourseAdapter(List<UserProfile> courses) {
			this.courses = courses;
		}

		@Override
		public int getItemCount() {
			return courses.size();
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(ChooseCourseActivity.this).inflate(R.layout.item_choose_course, null);
			currentHolder = new CourseViewHolder(view, viewType);
			return currentHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			// The saved selection is read again on every bind, so each row is marked afresh after
			// the list is notified.
			UserProfile currentCourse = (UserProfile) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("Course_Choose");
			String currentName = null;
			if (currentCourse != null) {
				currentName = currentCourse.name;
			}
			final UserProfile course = courses.get(position);
			String courseName = course.name;
			currentSelected = false;
			if (!TextUtils.isEmpty(currentName) && !TextUtils.isEmpty(courseName) && courseName.equalsIgnoreCase(currentName)) {
				currentSelected = true;
			}

			currentHolder = (CourseViewHolder) holder;
			Logger.error(TAG, "cloudPlatformBean.cloudPlatformPictureUrl :: " + course.avatar);
			if (!TextUtils.isEmpty(course.avatar)) {
				ImageLoader.getInstance().displayImage(activity, currentHolder.courseImage, course.avatar);
				ImageLoader.getInstance().displayImage(activity, currentHolder.courseImage, course.avatar, R.drawable.img_subsystem);
			} else {
				currentHolder.courseImage.setImageResource(R.drawable.img_subsystem);
			}
			// The row label is taken from the profile's email field, not its name.
			currentHolder.courseName.setText(courses.get(position).email);
			currentHolder.chooseIcon.setSelected(currentSelected);
			currentHolder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position captured when the row was bound.
					final UserProfile selected = courses.get(position);
					ChooseCourseActivity.chooseCourse(HJApplication.getAppContext(), selected, new ResultCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onProgress(int progress) {
							// Reached only when chooseCourse found no saved credentials. The
							// password login screen opens for the selected platform, and this
							// screen stays open.
							AppUtils.startActivity(activity, PasswordLoginActivity.createIntent(activity, selected.name));
						}

						@Override
						public void onError(Exception error) {
						}

						@Override
						public void onResponse(Object response) {
							// Same platform chosen again: category data is flagged for refresh and
							// the exit runs on the next main-loop pass, with no login.
							CategoryFragment.needRefresh = true;
							refreshHandler.postDelayed(finishRunnable, 0L);
						}

						@Override
						public void onSuccess(Object response) {
							CategoryFragment.needRefresh = true;
							refreshHandler.postDelayed(finishRunnable, 0L);
							// The download manager switches to the new platform's tasks and files
							// only when a user is signed in and the manager exists.
							String account = AppUtils.getUserToken(activity);
							DownloadManager downloadManager = DownLoadService.getDownloadManager(activity);
							if (downloadManager != null && !TextUtils.isEmpty(account)) {
								downloadManager.setUserId(AppUtils.getPlatformId(activity));
							}
							// Sync is stopped before the account is refreshed for the new
							// platform.
							SyncManager.cancelSync();
							ensureLogin(activity, new ResultCallback() {
								@Override
								public void onStart() {
									ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
								}

								@Override
								public void onProgress(int progress) {
									// ensureLogin passes on onProgress from the user-info request;
									// here it sends the user to the start screen.
									gotoStart();
								}

								@Override
								public void onError(Exception error) {
									// This also covers an empty token, which fails before any
									// request is made.
									gotoStart();
								}

								@Override
								public void onResponse(Object response) {
								}

								@Override
								public void onSuccess(Object response) {
								}
							});
						}
					});
				}
			});
		}

		class CourseViewHolder extends RecyclerView.ViewHolder {
			public ImageView courseImage;
			public ImageView chooseIcon;
			public TextView courseName;
			RelativeLayout container;

			public CourseViewHolder(View itemView, int viewType) {
				super(itemView);
				container = (RelativeLayout) itemView.findViewById(R.id.rl_content);
				courseImage = (ImageView) itemView.findViewById(R.id.iv_course);
				courseName = (TextView) itemView
						.findViewById(R.id.tv_course_name);
				chooseIcon = (ImageView) itemView
						.findViewById(R.id.iv_choose_type);
			}
		}
	}

	/**
	 * Reads the platform list from the database and tries again if the first read is null or
	 * empty. A non-empty list shows the recycler and builds or updates the adapter. An empty one
	 * shows the placeholder layout and hides the list.
	 */
	private void refreshCourses() {
		courses = CourseDbUtils.getCloudPlatforms(HJApplication.getAppContext());
		if (courses == null || (courses != null && courses.size() <= 0)) {
			courses = CourseDbUtils.getCloudPlatforms(HJApplication.getAppContext());
		}

		if (courses != null && courses.size() > 0) {
			subsystemLayout.setVisibility(View.GONE);
			courseList.setVisibility(View.VISIBLE);
			// The adapter is created on the first non-empty load; later loads hand it the new list and notify it.
			if (adapter == null) {
				adapter = new CourseAdapter(courses);
				courseList.setAdapter(adapter);
			} else {
				adapter.courses = courses;
				adapter.notifyDataSetChanged();
			}
		} else {
			subsystemLayout.setVisibility(View.VISIBLE);
			courseList.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the start screen without finishing this one.
	 */
	private void gotoStart() {
		AppUtils.startActivity(this, StartActivity.createIntent(this));
	}

	/**
	 * Delivered on the main thread. Of the event names compared here, ignoring case, only
	 * "onStopAll" acts: it sends an empty message so the list reloads. The event's task and
	 * success flag are not used.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void downNotificationThread(TaskEvent event) {
		String errorMsg = event.errorMessage;
		DownloadInfo task = event.task;
		boolean flag = event.success;
		if (errorMsg.equalsIgnoreCase("onStart")) {
		} else if (errorMsg.equalsIgnoreCase("onProgress")) {
		} else if (errorMsg.equalsIgnoreCase("onStop")) {
		} else if (errorMsg.equalsIgnoreCase("onStopAll")) {
			refreshHandler.obtainMessage().sendToTarget();
		} else if (errorMsg.equalsIgnoreCase("onSuccess")) {
		} else if (errorMsg.equalsIgnoreCase("onError")) {
		} else if (errorMsg.equalsIgnoreCase("onDelete")) {
		} else if (errorMsg.equalsIgnoreCase("onPause")) {
		}
	}

	/**
	 * Holds the activity weakly. Every message, whatever its code, triggers refreshCourses while
	 * the activity is still reachable.
	 */
	private static class RefreshHandler extends Handler {
		private final WeakReference<ChooseCourseActivity> activityRef;

		private RefreshHandler(ChooseCourseActivity activity) {
			activityRef = new WeakReference<ChooseCourseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ChooseCourseActivity activity = activityRef.get();
			if (activity != null) {
				activity.refreshCourses();
			}
		}
	}

	public static class FinishRunnable implements Runnable {
		private WeakReference<ChooseCourseActivity> activityRef;

		public FinishRunnable(ChooseCourseActivity activity) {
			activityRef = new WeakReference<ChooseCourseActivity>(activity);
		}

		@Override
		public void run() {
			final ChooseCourseActivity activity = activityRef.get();
			if (activity != null) {
				activity.exitCourseChoice();
			}
		}
	}


	/**
	 * With platforms listed, the back button finishes this screen if the main screen exists and
	 * otherwise starts it without finishing. With no platforms, every activity in the stack is
	 * closed.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_toolbar_back:
				if (courses != null && courses.size() > 0) {
					if (HjMainActivity.instance != null) {
						finish();
					} else {
						AppUtils.startActivity(this, HjMainActivity.newIntent(this));
					}
				} else {
					ActivityStack.getInstance().finishAll();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initAndRequestPermissions(savedInstanceState, false);
		setContentView(R.layout.activity_choose_course);
		// Pushed so that ActivityStack.finishAll, used by the back button, can close this screen
		// too.
		ActivityStack.getInstance().push(this);
		activity = this;
		// The check avoids registering twice, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		initExtras();
		initViews();
		// Pausing all downloads triggers "onStopAll", which loads the platform list
		DownloadManager downloadManager = DownLoadService.getDownloadManager(activity);
		if (downloadManager == null) {
			// With no download manager, the event the list depends on is posted here, so the list
			// still loads.
			EventBus.getDefault().post(
					new TaskEvent(null, true, "onStopAll"));
		} else {
			downloadManager.pauseAll();
		}
	}

	/**
	 * Unregistering and clearing the handler stop late events, list reloads or a queued
	 * finishRunnable from touching a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			ActivityStack.getInstance().remove(this);
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
			refreshHandler.removeCallbacksAndMessages(null);
			RefWatcher refWatcher = HJApplication.getRefWatcher(activity);
			if (refWatcher != null) {
				refWatcher.watch(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

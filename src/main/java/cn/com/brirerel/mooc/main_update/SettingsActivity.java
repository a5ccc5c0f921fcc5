/*
 * Settings screen that sends taps on its rows to password change, a cache wipe, an about page, an
 * update check and logout. The update check fetches a JSON document, stores its fields on the
 * activity and in CacheManager, then compares them with the installed version code. From that
 * comparison it opens a forced or an optional update screen, or a "newest version" dialog. The
 * cache wipe deletes every stored course with its records and the download and video folders, then
 * returns to the start page. onResume reads a cached version code to show or hide a red dot.
 */
package cn.com.brirerel.mooc.main_update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.CompletionListener;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.config.DownloadPaths;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.start.AppUpdateActivity;
import cn.com.brirerel.mooc.start.PasswordModiActivity;
import cn.com.brirerel.mooc.start.StartActivity;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.StringCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置活动
 *
 */
public class SettingsActivity extends ThemeActivity {
	private ImageView redPoint;
	private RelativeLayout toolbarLayout, passwordModiLayout, clearCacheLayout,
			versionCheckLayout, aboutLayout,loginOutLayout;
	private TextView versionText;
	/**
	 * Set to this in onCreate. The click listener and the network callbacks use it, so it must be
	 * assigned before any row can be tapped.
	 */
	private Context context;
	// 版本最小兼容版本号
	private int minVersionCode;
	// 版本号
	private int versionCode;
	/**
	 * Installed app's version code, read again from AppUtils in checkForUpdate and onResume before
	 * each comparison.
	 */
	private int localVersionCode;
	// 版本更新内容信息
	private String versionInfo;
	// MD5校验码
	private String md5CheckCode;
	// apk下载地址
	private String apkDownloadUrl;
	// 对话框
	private Dialog dialog;

	/**
	 * One listener serves every settings row and dispatches on the clicked view's id, so a new row
	 * needs both a branch here and a setOnClickListener call in onCreate.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.rl_password_modi) {
				startActivity(PasswordModiActivity.createIntent(SettingsActivity.this));
			} else if (id == R.id.rl_clear_cache) {
				// 弹出对话框提示清除界面缓存
				showClearCacheDialog();
			} else if (id == R.id.rl_about) {
				Intent intent = WebMoocActivity.createIntent(SettingsActivity.this, "http://www.company.example/");
				startActivity(intent);
			} else if (id == R.id.rl_version_check) {
				// 启动版本更新检查
				checkForUpdate();
			}else if (id == R.id.rl_login_out) {
				String sessionid = AppUtils.getUserToken(context);
				// A stored token equal to "123", compared ignoring case, is handled only locally:
				// the token is blanked, the start page opened and the main activity released, with
				// no server call.
				if (sessionid.equalsIgnoreCase("123")) {
					AppUtils.saveToken(context, "");
					Intent intent = StartActivity.createIntent(context);
					if (AppUtils.canStartActivity(context, intent, false)) {
						context.startActivity(intent);
					}
					HjMainActivity.getInstance().releaseAndFinish();
				} else {
					// Any other token goes to UserApi.logout, and local user info is cleared on
					// success or when progress reports status 2 or 3.
					UserApi.logout(context, sessionid,
							new ResultCallback() {
								@Override
								public void onStart() {
									ToastUtil.getInstance().showText(context, getString(R.string.str_net_exception));
								}

								@Override
								public void onProgress(int status) {
									// 状态码为2或3时清除登录信息
									if (status == 2 || status == 3) {
										AppUtils.clearUserInfo();
									}
								}

								@Override
								public void onError(Exception e) {
								}

								@Override
								public void onResponse(Object o) {
								}

								@Override
								public void onSuccess(Object o) {
									AppUtils.clearUserInfo();
									Toast.makeText(context, R.string.str_logout_success, Toast.LENGTH_SHORT).show();
								}
							});
				}

			}

		}
	};

	public static Intent createIntent(Activity activity) {
		return new Intent(activity, SettingsActivity.class);
	}

	// https访问，拿到最新版本信息
	private void fetchUpdate(final CompletionListener callback) {
		// The fixed address is passed through AppUtils.getUpdateUrl, and the resulting url also
		// serves as the request tag.
		String url = AppUtils.getUpdateUrl("https://updates.example:7080/exam2/resources/download/android/update.json");
		OkHttpUtils.get(url).tag(url).execute(new StringCallback() {
			@Override
			public void onSuccess(String o, Call call, Response response) {
				try {
					JSONObject jsonObject = new JSONObject(o);
					// A response without a "result" key counts as 1. Any other value ends the
					// handler silently, so the callback never runs and no update UI appears.
					int result = 1;
					if (jsonObject.has("result")) {
						result = jsonObject.getInt("result");
					}
					if (result != 1) {
						return;
					}
					// The two version codes are read first. If either is missing, the
					// JSONException also skips the three text fields, the fields keep their
					// earlier values (0 before any successful fetch), and the callback still runs.
					try {
						minVersionCode = jsonObject.getInt("min_version_code");
						versionCode = jsonObject.getInt("version_code");

						// Each text field has its own try, so one missing key does not stop the
						// others. A value is cached only when read, so the cache can keep a value
						// from an earlier response.
						try {
							versionInfo = jsonObject.getString("version_info");
							CacheManager.getInstance(getApplicationContext()).put("version_info",
									versionInfo);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							md5CheckCode = jsonObject.getString("md5_check_code");
							CacheManager.getInstance(getApplicationContext()).put("md5_check_code",
									md5CheckCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							apkDownloadUrl = jsonObject
									.getString("apk_download_url");
							CacheManager.getInstance(getApplicationContext()).put(
									"apk_download_url", apkDownloadUrl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The fields are assigned before this call, so the listener in checkForUpdate
					// compares values from this response.
					callback.onComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				// A request failure shows a toast, and the callback is not called.
				ToastUtil.getInstance().showText(context, getResources().getString(R.string.str_net_error));
			}
		});

	}

	// 显示版本
	private void showVersion() {
		String version = AppUtils.getVersionName(this);
		versionText.setText("版本："+version);
	}

	// 清除缓存弹窗
	private void showClearCacheDialog() {
		
		// The dialog is kept in the field so both button listeners can dismiss it; they read the
		// field at click time, after this assignment. The confirm button dismisses first and then
		// wipes all data.
		dialog = DialogUtils.showAlertText(
				this, 
				getString(R.string.str_clean_cache), 0,
				getString(R.string.str_clean_local_course), 
				getString(R.string.str_clean),
				getString(R.string.str_give_up), 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						clearCache();
						
					}
				}, 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				}
		, true);
	}

	// 获取最新版本信息后，按版本号决定强制更新、引导更新或提示已是最新
	private void checkForUpdate() {
		fetchUpdate(new CompletionListener() {
			@Override
			public void onComplete() {
				// 获取缓存的版本信息，显示版本更新说明
				String showinfo = CacheManager.getInstance(getApplicationContext())
						.getString("version_info");
				// The version text comes from the cache, not the field, so an older stored text is
				// shown if this response lacked one. Each "|" becomes a line break, so "fix a|fix
				// b" shows as two lines.
				if (!TextUtils.isEmpty(showinfo)) {
					showinfo = showinfo.replace("|", "\n");
				}
				// Worked cases: min 5 and local 5 gives a forced update because min >= local. Min
				// 3, local 5 and latest 7 gives an optional update. Min 3, local 5 and latest 5
				// shows the newest-version dialog.
				localVersionCode = AppUtils.getVersionCode(SettingsActivity.this);
				// 如果当前版本不高于最小站点版本，则强制更新
				if (minVersionCode >= localVersionCode) {
					Intent intent = AppUpdateActivity.newIntent(
							SettingsActivity.this,
							showinfo,
							apkDownloadUrl,
							md5CheckCode,
							versionCode,
							minVersionCode,
							localVersionCode,
							true
					);
					// The update screen is started from the application context, and only when
					// AppUtils.canStartActivity accepts the intent.
					if (AppUtils.canStartActivity(SettingsActivity.this, intent, false)) {
						getApplication().startActivity(intent);
					}

				} else {
					if (localVersionCode < versionCode) {//如果当前版本低于最新站点版本，则显示引导更新
						Intent intent = AppUpdateActivity.newIntent(
								SettingsActivity.this,
								showinfo,
								apkDownloadUrl,
								md5CheckCode,
								versionCode,
								minVersionCode,
								localVersionCode,
								false
						);
						if (AppUtils.canStartActivity(SettingsActivity.this, intent, false)) {
							getApplication().startActivity(intent);
						}

					} else {
						// Reuses the shared dialog field. Null is passed for one button's text and
						// listener, and the remaining button only dismisses.
						dialog = DialogUtils.showAlertText(
								SettingsActivity.this,
								getString(R.string.str_update_check), 0,
								getString(R.string.str_version_newest),
								null,
								getString(R.string.str_sure),
								null,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								}
						, true);
					}
				}
			}
		});
	}

	/**
	 * 清除视频文件和数据库中保存的下载文件信息
	 */
	private void clearCache() {
		Context context = getApplicationContext();
		// For each stored course, its downloads are cleared through DownloadManager before its
		// materials, examines, practices and course row are deleted by id.
		for (Course course : CourseDbUtils.getAllCourses(context)) {
			DownloadManager.clearCache(context, course);
			CourseDbUtils.deleteMaterials(context, course.courseId);
			CourseDbUtils.deleteExamines(context, course.courseId);
			CourseDbUtils.deletePractices(context, course.courseId);
			CourseDbUtils.deleteCourse(context, course.courseId);
		}
		AppUtils.clearUserInfo();// 清除暂存信息

		// The download, video and temporary video folders are then removed recursively as whole
		// trees.
		FileUtils.deleteRecursively(new File(DownloadPaths.getDownloadDir()));
		FileUtils.deleteRecursively(new File(Constants.VIDEO_DIR));
		FileUtils.deleteRecursively(new File(Constants.VIDEO_TEMP_DIR));

		// 返回启动页，主页摧毁
		startActivity(StartActivity.createIntent(context));
		// After the start page is launched, both this screen and the main activity instance are
		// closed.
		finish();
		HjMainActivity.getInstance().releaseAndFinish();


	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings);
		// Registered with ActivityStack when the screen is created.
		ActivityStack.getInstance().push(SettingsActivity.this);
		context = this;
		toolbarLayout = (RelativeLayout) findViewById(R.id.layout_settings_toolbar);
		setViewBackgroundColor(toolbarLayout, blueColor);
		((TextView)toolbarLayout.findViewById(R.id.tv_toolbar_title)).setText("设置");
		((ImageView)toolbarLayout.findViewById(R.id.iv_toolbar_back)).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				}
		);
		((ImageView)toolbarLayout.findViewById(R.id.iv_toolbar_back)).setImageResource(R.drawable.ic_return);
		
		passwordModiLayout = (RelativeLayout) findViewById(R.id.rl_password_modi);
		passwordModiLayout.setOnClickListener(clickListener);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		clearCacheLayout.setOnClickListener(clickListener);
		versionCheckLayout = (RelativeLayout) findViewById(R.id.rl_version_check);
		versionCheckLayout.setOnClickListener(clickListener);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
		aboutLayout.setOnClickListener(clickListener);//关于
		loginOutLayout = (RelativeLayout) findViewById(R.id.rl_login_out);
		loginOutLayout.setOnClickListener(clickListener);//退出登录
		versionText = (TextView) findViewById(R.id.tv_version);

		// The red dot's visibility is decided in onResume, not here.
		redPoint = (ImageView)findViewById(R.id.redpoint_gengxin) ;


		showVersion();

	}

	@Override
	protected void onPause() {
		// The analytics agent is told of the pause before super.onPause, and of the resume after
		// super.onResume.
		com.analytics.agent.AnalyticsAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.analytics.agent.AnalyticsAgent.onResume(this);
		// Hidden first, so it stays hidden when the cached value cannot be parsed.
		redPoint.setVisibility(View.GONE);
		//此处判断是否显示更新红点
		try {
			// Parses the cached "version_code" string. A value above the installed code, e.g. 8
			// against 7, shows the dot.
			int size = Integer.parseInt(CacheManager.getInstance(getApplicationContext())
					.getString("version_code"));
			localVersionCode = AppUtils.getVersionCode(SettingsActivity.this);
			if(size > localVersionCode){//如果服务器版本较新，则显示更新红点
				redPoint.setVisibility(View.VISIBLE);
			}else {
				redPoint.setVisibility(View.GONE);
			}
		} catch (NumberFormatException e) {
			// A non-numeric or missing cached value is only logged.
			e.printStackTrace();
		}
	}
}

/*
 * A started service that keeps three repeating jobs for the app on TaskScheduler: an update check,
 * a boot-page resource download and a cache clean-up that runs while the app is in the background.
 * Each start command cancels the update check and clean-up jobs if they are already scheduled and
 * schedules them again, and onDestroy cancels all three. The update check is asynchronous:
 * fetchUpdateInfo fills the version fields from a JSON response and mirrors them into
 * CacheManager, and only then does promptUpdate's listener read those fields to pick a forced,
 * optional or no update prompt. downloadBootResources compares a cached boot-config version with
 * the server's and fetches the start-page files it needs.
 */
package cn.com.brirerel.mooc.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.brirerel.mooc.CompletionListener;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main_update.CategoryFragment;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.start.AppUpdateActivity;
import cn.com.brirerel.mooc.start.StartConfigResponse;
import cn.com.brirerel.mooc.start.StartItem;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.FileCopier;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;
import cn.com.brirerel.openlibrary.okhttputils.callback.StringCallback;
import cn.com.brirerel.openlibrary.okhttputils.request.GetRequest;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP更新服务
 */
public class AppUpdateService extends Service {
	/**
	 * TAG
	 */
	public static final String TAG = AppUpdateService.class.getSimpleName();
	/**
	 * 版本号
	 */
	private int versionCode;
	/**
	 * 版本名字
	 */
	private String versionName;
	/**
	 * 下载地址
	 */
	private String apkDownloadUrl;
	/**
	 * 版本信息
	 */
	private String versionInfo;
	/**
	 * 最小的可以使用的版本号
	 */
	private int minVersionCode;
	/**
	 * apk包名
	 */
	private String apkName;
	/**
	 * md5码校验码
	 */
	private String md5CheckCode;
	/**
	 * 本地版本号
	 */
	private int localVersionCode;

	/**
	 * 判断App是否在前台
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppForeground(Context context) {
		// Stays false unless the topmost running task belongs to this package; a SecurityException
		// from the system service is swallowed and also yields false.
		boolean result = false;
		try {
			String packageName = context.getPackageName();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asking for one task returns at most the most recent one, whose top activity is
			// compared case-insensitively with this app's package name.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (taskInfo.size() > 0) {
				if (!TextUtils.isEmpty(packageName) && packageName.equalsIgnoreCase(taskInfo.get(0).topActivity.getPackageName())) {
					return true;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 更新提示的类型：1：不强制更新，0强制更新，-1不弹出更新提示框
	 */
	private int updateType;

	/**
	 * 检查更新的任务
	 */
	private Runnable checkUpdateTask = new Runnable() {

		@Override
		public void run() {
			// The prompt is opened only while one of the app's own activities is on top, so it
			// does not appear over another app.
			if (isAppForeground(AppUpdateService.this)) {
				promptUpdate();
			}
		}
	};
	/**
	 * 引导页面的下载任务
	 */
	private Runnable bootDownloadTask = new Runnable() {

		@Override
		public void run() {
			downloadBootResources();
		}
	};

	/**
	 * 应用在后台时清除课程选择缓存的任务
	 */
	public Runnable clearTempTask = new Runnable() {

		@Override
		public void run() {
			// Runs on every tick while the app is in the background, so the cached course choice
			// is removed again each time and CategoryFragment is told to reload.
			if (!isAppForeground(AppUpdateService.this)) {
				CacheManager.getInstance(HJApplication.getAppContext()).remove("Course_Choose_Temp");
				CategoryFragment.needRefresh = true;
			}
		}
	};

	/**
	 * 弹出更新提示框，检查更新
	 */
	private void promptUpdate() {

		// The decision below runs only after fetchUpdateInfo has stored the server fields; if the
		// response body is not valid JSON the listener is never called and no prompt appears for
		// that round.
		checkUpdate(new CompletionListener() {
			@Override
			public void onComplete() {
				// 获取存储的通行证版本号
				int passVersion = getStoredPassVersion();
				// Worked cases with stored pass version 30: server 30 gives -1; with server 32,
				// apk name "hjedu" and minimum 25, local 25 gives 0 (forced), local 28 gives 1
				// (optional) and local 32 stays -1. Any other apk name also leaves -1.
				updateType = -1;
				if (versionCode <= passVersion) {
					updateType = -1;
				} else {
					if (apkName != null && apkName.equalsIgnoreCase("hjedu")) {
						if (localVersionCode <= minVersionCode) {
							// 强制升级当前的版本
							updateType = 0;
						} else if (localVersionCode > minVersionCode && localVersionCode < versionCode) {
							// 提示用户升级当前的版本
							updateType = 1;
						}
					}
				}
				if (updateType != -1) {
					if (updateType == 0) {
						// The final true marks the prompt as forced; the optional branch below
						// passes false with otherwise identical arguments.
						Intent intent = AppUpdateActivity.newIntent(AppUpdateService.this, versionInfo, apkDownloadUrl, md5CheckCode, versionCode, minVersionCode, localVersionCode, true);
						// The activity is started through the application context only after
						// AppUtils confirms the intent can be started.
						if (AppUtils.canStartActivity(AppUpdateService.this, intent, false)) {
							AppUtils.startActivity(getApplication().getApplicationContext(), intent);
						}
					} else if (updateType == 1) {
						Intent intent = AppUpdateActivity.newIntent(AppUpdateService.this, versionInfo, apkDownloadUrl, md5CheckCode, versionCode, minVersionCode, localVersionCode, false);
						if (AppUtils.canStartActivity(AppUpdateService.this, intent, false)) {
							AppUtils.startActivity(getApplication().getApplicationContext(), intent);
						}
					}
				}
			}
		});
	}

	/**
	 * 返回存储的通行证版本号
	 * 
	 * @return
	 */
	private int getStoredPassVersion() {
		// Returns -1 when no pass version is cached or the cached text is not a number, so any
		// server version of 0 or more passes the first test in promptUpdate.
		int version = -1;
		String temp = CacheManager.getInstance(HJApplication.getAppContext()).getString("user_pass_version");
		try {
			version = TextUtils.isEmpty(temp) ? -1 : Integer.parseInt(temp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 下载引导页资源
	 */
	private void downloadBootResources() {
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(Exception e) {
			}

			@Override
			public void onResponse(Object response) {
			}

			@Override
			public void onSuccess(final Object response) {
				// 在线的引导配置
				StartConfigResponse configNew = (StartConfigResponse) response;
				// 本地的引导配置版本号
				int versionOld = 0;
				// The local boot version stays 0 when nothing is cached or the text is not a
				// number, so a server code of 1 or more forces a full download.
				String temp = CacheManager.getInstance(HJApplication.getAppContext()).getString("_boot_version_");
				if (!TextUtils.isEmpty(temp)) {
					try {
						versionOld = Integer.parseInt(temp);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// A newer server config downloads every item; otherwise the else branch fetches
				// only the items whose final file is missing.
				if (configNew.code > versionOld) {
					// 服务器上的版本比本地版本号大
					List<StartItem> entries = configNew.items;
					DisplayMetrics metric = getResources().getDisplayMetrics();
					final int wd = metric.widthPixels;
					int hj = metric.heightPixels;
					for (final StartItem entrie : entries) {
						// 开始下载文件
						final String extra = "." + FileUtils.getSuffixWithDot(entrie.name);
						// The final name is the MD5 of the item URL plus a suffix, so the same URL
						// always maps to the same file, which the else branch relies on for its
						// existence check.
						final String localName = FileMd5Checker.computeMd5(entrie.name) + extra;
						// The millisecond prefix keeps the raw download apart from the final file,
						// which is written by the copy in onSuccess.
						final String fileName = System.currentTimeMillis() + "_" + localName;
						GetRequest request = OkHttpUtils.get(entrie.name);
						String tag = entrie.name;
						request.tag(tag).execute(new FileCallback(Constants.VIDEO_TEMP_DIR, fileName) {
							@Override
							public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
							}

							@Override
							public void onError(Call call, Response response, Exception e) {
							}

							@Override
							public void onSuccess(File response, Call call, okhttp3.Response response2) {
								FileCopier.copyFileAsync(response, new File(Constants.VIDEO_TEMP_DIR + localName), null);
							}
						});
					}
					// 存储最新的版本号
					CacheManager.getInstance(HJApplication.getAppContext()).put("_boot_version_", (configNew.code + ""));
					CacheManager.getInstance(HJApplication.getAppContext()).put("_boot_data_", configNew);
				} else {
					// 仅下载本地缺失的文件
					List<StartItem> entries = configNew.items;
					DisplayMetrics metric = getResources().getDisplayMetrics();
					int wd = metric.widthPixels;
					int hj = metric.heightPixels;
					for (final StartItem entrie : entries) {
						final String extra = "." + FileUtils.getSuffixWithDot(entrie.name);
						final String localName = FileMd5Checker.computeMd5(entrie.name) + extra;
						final String fileName = System.currentTimeMillis() + "_" + localName;
						// Checks the final MD5-named file, not the timestamped temporary one.
						File file = new File(Constants.VIDEO_TEMP_DIR + localName);
						if (!file.exists()) {
							GetRequest request = OkHttpUtils.get(entrie.name);
							String tag = entrie.name;
							request.tag(tag).execute(new FileCallback(Constants.VIDEO_TEMP_DIR, fileName) {
								@Override
								public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
								}

								@Override
								public void onError(Call call, Response response, Exception e) {
								}

								@Override
								public void onSuccess(File response, Call call, okhttp3.Response response2) {
									FileCopier.copyFileAsync(response, new File(Constants.VIDEO_TEMP_DIR + localName), null);
								}
							});
						}
					}
				}
			}
		};
		// The callback's onSuccess casts the response to StartConfigResponse, so getBootConfig
		// must deliver that type.
		MoocApi.getBootConfig(HJApplication.getAppContext(), resultCallback);
	}

	/**
	 * @return 得到应用程序版本Code,0为无法获取版本号
	 */
	public int getVersionCode() {
		// Stays 0 when the package info cannot be read.
		int verCode = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info;
			try {
				info = manager.getPackageInfo(this.getPackageName(), 0);
				verCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * 检测应用程序是否更新
	 */
	public void checkUpdate(CompletionListener listener) {
		// Records the installed version before the request; fetchUpdateInfo reads it again so
		// direct callers also have it.
		localVersionCode = getVersionCode();
		fetchUpdateInfo(AppUtils.getUpdateUrl("https://update.example/resources/mobileConfig/educloud/update/android/update.json"), listener);
	}

	/**
	 * 获取更新信息
	 * 
	 * @param url
	 */

	public void fetchUpdateInfo(String url, CompletionListener listener) {
		localVersionCode = getVersionCode();
		GetRequest request = OkHttpUtils.get(url);
		String tag = url;
		// The request is tagged with its own URL.
		request.tag(tag).execute(new StringCallback() {
			@Override
			public void onSuccess(String response, Call call, okhttp3.Response response2) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing "result" key counts as 1; any other value skips parsing but still
					// calls the listener, which then sees the previous field values.
					int result = 1;
					if (jsonObject.has("result")) {
						result = jsonObject.getInt("result");
					}
					if (result == 1) {
						// Each field is read in its own try, so a missing or mistyped key keeps
						// that field's previous value without stopping the rest.
						try {
							versionCode = jsonObject.getInt("version_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							versionName = jsonObject.getString("version_name");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							minVersionCode = jsonObject.getInt("min_version_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							md5CheckCode = jsonObject.getString("md5_check_code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							apkDownloadUrl = jsonObject.getString("apk_download_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							apkName = jsonObject.getString("apk_name");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							versionInfo = jsonObject.getString("version_info");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Logger.debug(TAG, "mVersionCode:" + versionCode);
						Logger.debug(TAG, "mMinVersionCode:" + minVersionCode);
						Logger.debug(TAG, apkDownloadUrl);
						Logger.debug(TAG, apkName);
						Logger.debug(TAG, versionInfo);

						// Every field is stored as a string, so the numeric versions are converted
						// with String.valueOf.
						CacheManager.getInstance(HJApplication.getAppContext()).put("version_name", versionName);
						CacheManager.getInstance(HJApplication.getAppContext()).put("version_code", String.valueOf(versionCode));
						CacheManager.getInstance(HJApplication.getAppContext()).put("min_version_code", String.valueOf(minVersionCode));
						CacheManager.getInstance(HJApplication.getAppContext()).put("md5_check_code",  md5CheckCode );
						CacheManager.getInstance(HJApplication.getAppContext()).put("apk_download_url",  apkDownloadUrl );
						CacheManager.getInstance(HJApplication.getAppContext()).put("apk_name",  apkName );
						CacheManager.getInstance(HJApplication.getAppContext()).put("version_info",  versionInfo );
					}
					listener.onComplete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// The tasks belong to this instance: a service created again schedules its own.
		TaskScheduler.getInstance().cancel(checkUpdateTask);
		TaskScheduler.getInstance().cancel(bootDownloadTask);
		TaskScheduler.getInstance().cancel(clearTempTask);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling first keeps repeated start commands from stacking duplicate periodic checks.
		if (TaskScheduler.getInstance().isScheduled(checkUpdateTask)) {
			TaskScheduler.getInstance().cancel(checkUpdateTask);
		}
		// The check is scheduled with timings of 5000 ms and ten minutes (600000 ms).
		TaskScheduler.getInstance().schedule(checkUpdateTask, 5000, 10*60*1000);
		if (TaskScheduler.getInstance().isScheduled(bootDownloadTask)) {
			// 如果正在执行，停止即可
			TaskScheduler.getInstance().cancel(bootDownloadTask);
		}
		if (TaskScheduler.getInstance().isScheduled(clearTempTask)) {
			// 如果正在执行，停止即可
			TaskScheduler.getInstance().cancel(clearTempTask);
		}
		// The clean-up job is scheduled with timings of 1000 ms and 2000 ms, after any earlier
		// copy has been cancelled.
		TaskScheduler.getInstance().schedule(clearTempTask, 1000, 2000);
		return super.onStartCommand(intent, flags, startId);
	}

}

/*
 * A started service that handles one download per start command, chosen by the "type" extra: an
 * EPUB or PDF textbook (material) or a practice set. Both paths take the MD5, version and URL from
 * a four-part "###" update flag when the bean has one and from the bean's own fields otherwise.
 * They download to a timestamped file in EBOOK_DIR, check the MD5, and copy the file on a new
 * thread to the path DownloadManager gives for the course. After the copy they post a
 * KeyEventListener to BackKeyNotifier, whose onKeyDown saves the bean and posts EventBus events.
 * For practices, onKeyDown also loads the questions and may start SynchronizeService.
 */
package cn.com.brirerel.mooc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.event.DownloadEvent;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.event.BackKeyNotifier;
import cn.com.brirerel.mooc.event.KeyEventListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes.MaterialType;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.FileCopier;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.JsonParser;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;
import cn.com.brirerel.openlibrary.okhttputils.request.GetRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程下载服务
 * 
 */
public class CourseDownloadService extends Service {

	public static final String TAG = CourseDownloadService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("CourseDownloadService", "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The token is appended as "&token=", so download URLs are expected to already carry a
		// query string.
		String token = AppUtils.getUserToken();
		if (intent != null) {
			// The branch is picked by this extra; both branches read course.url, so course_bean
			// must be present for either type.
			String value = intent.getStringExtra("type");
			Material material = (Material) intent.getSerializableExtra("material_bean");
			final PracticeBean book = (PracticeBean) intent.getSerializableExtra("practive_bean");
			final Course course = (Course) intent.getSerializableExtra("course_bean");
			final boolean isLast = intent.getBooleanExtra("islast", false);
			if (value.equalsIgnoreCase("material_bean")) {
				// 下载教材
				String updateFlag = material.thumbnail;
				// Only a flag that splits into exactly four parts is used: part 1 is the MD5, part
				// 2 the version and part 3 the URL, while part 0 is not read. For example
				// "a###m###7###u" gives MD5 "m", version 7 and URL "u".
				String[] updateFlagInfos = new String[0];
				if (!TextUtils.isEmpty(updateFlag)) {
					updateFlagInfos = updateFlag.split("###");
				}
				int versionCode = material.version;
				if (updateFlagInfos.length == 4) {
					try {
						// If part 2 is not a number, the version falls back to the material's own
						// version.
						versionCode = Integer.parseInt(updateFlagInfos[2]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}
				final String md5 = (updateFlagInfos.length == 4) ? updateFlagInfos[1] : material.md5;
				final int version = (updateFlagInfos.length == 4) ? versionCode : material.version;
				final String downloadUrl = (updateFlagInfos.length == 4) ? updateFlagInfos[3] : material.downloadUrl;
				// The URL is built before the empty check, but no request is sent and no event is
				// posted when the download URL is empty.
				String url = downloadUrl + "&token=" + token;
				if (!TextUtils.isEmpty(downloadUrl)) {
					// 只下载EPUB和PDF类型的教材
					if (material.materialType == MaterialType.EPUB || material.materialType == MaterialType.PDF) {
						String fileName = "" + System.currentTimeMillis();
						String destFileDir = Constants.EBOOK_DIR;
						GetRequest request = OkHttpUtils.get(url);
						String tag = url;
						request.tag(tag).execute(new FileCallback(destFileDir, fileName) {
							@Override
							public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
								super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
								// Progress is sent as (int)(progress * 100), so 0.457 becomes 45.
								EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStatus.DOWNLOADING, material, (int) (progress * 100)));
							}

							@Override
							public void onError(Call call, Response response, Exception e) {
								super.onError(call, response, e);
								Logger.error(TAG, "下载出现异常.");
								EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStatus.DOWNLOADEXCEPTION, material, 0));
							}

							@Override
							public void onSuccess(File response, Call call, okhttp3.Response response2) {
								Logger.debug(TAG, "下载成功 : " + response.getAbsolutePath());
								// On an MD5 mismatch the listener gets DOWNLOADEXCEPTION and the
								// temporary file is neither copied nor recorded.
								boolean isValid = FileMd5Checker.checkMd5(response, md5);
								if (!isValid) {
									// MD5码校验出现问题...
									Logger.error(TAG, "md5码校验出现问题..");
									EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStatus.DOWNLOADEXCEPTION, material, 0));
									return;
								}
								// PDF materials also get the ".epub" suffix here, because the path
								// is built the same way for both types.
								final File destFile = new File(DownloadManager.getFilePath(course.url, downloadUrl, ".epub"));
								// The copy is started from a new thread rather than from the
								// download callback.
								new Thread(new Runnable() {
									@Override
									public void run() {
										FileCopier.copyFileAsync(response, destFile, new ResultCallback() {
											@Override
											public void onStart() {
											}

											@Override
											public void onProgress(int progress) {
											}

											@Override
											public void onError(Exception e) {
												Logger.debug("CourseDetailActivity", "e:" + e);
												EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStatus.DOWNLOADEXCEPTION, material, 0));
											}

											@Override
											public void onResponse(Object response) {

											}

											@Override
											public void onSuccess(Object response) {
												// The database update waits until the registered
												// KeyEventListener's onKeyDown is called, not merely
												// until the copy ends.
												BackKeyNotifier.getInstance().post(new KeyEventListener() {

													@Override
													public void onKeyDown(int requestCode) {
														try {
															Logger.debug("CourseDetailActivity", "移动成功");
															material.md5 = md5;
															material.version = version;
															material.downloadUrl = downloadUrl;
															// Replacing the flag with "____none" means it no
															// longer splits into four parts, so the next start
															// uses the fields saved just above.
															material.thumbnail = "____none";
															CourseDbUtils.saveMaterial(HJApplication.getAppContext(), material);
															EventBus.getDefault().post(new DownloadEvent(DownloadEvent.DownloadStatus.DOWNLOADED, material, 100));
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onKeyUp(int requestCode) {
													}

												});
											}
										});
									}
								}).start();
							}
						});
					}
				}
			} else if (value.equalsIgnoreCase("practive_bean")) {
				// 下载习题
				String updateFlag = book.updateFlag;
				String[] updateFlagInfos = new String[0];
				if (!TextUtils.isEmpty(updateFlag)) {
					updateFlagInfos = updateFlag.split("###");
				}
				int versionCode = book.practiceVersion;
				if (updateFlagInfos.length == 4) {
					try {
						versionCode = Integer.parseInt(updateFlagInfos[2]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}
				final String md5 = (updateFlagInfos.length == 4) ? updateFlagInfos[1] : book.practiceMd5CheckCode;
				final int version = (updateFlagInfos.length == 4) ? versionCode : book.practiceVersion;
				final String downloadUrl = (updateFlagInfos.length == 4) ? updateFlagInfos[3] : book.practiceUrl;
				String url = downloadUrl + "&token=" + token;
				if (!TextUtils.isEmpty(downloadUrl)) {

					// Several practices are downloaded at once, so the practice id keeps their
					// temporary files apart.
					String fileName = "" + System.currentTimeMillis() + "_" + book.practiceId;
					// Practices are saved in the same directory as textbooks.
					String destFileDir = Constants.EBOOK_DIR;
					GetRequest request = OkHttpUtils.get(url);
					String tag = url;
					request.tag(tag).execute(new FileCallback(destFileDir, fileName) {
						@Override
						public void onSuccess(File response, Call call, okhttp3.Response response2) {
							Logger.debug(TAG, "下载成功");
							boolean isValid = FileMd5Checker.checkMd5(response, md5);
							if (!isValid) {
								// MD5码校验出现问题...
								Logger.debug(TAG, "md5码校验不成功 ： " + md5);
								// A failed MD5 check posts the same UPDATE event as a finished
								// practice, so listeners cannot tell the two apart from the event.
								EventBus.getDefault().post(new UpdateEvent(UpdateEvent.UpdateKind.UPDATE));
								return;
							}
							// Practices use the task file path for the course instead of the
							// textbook path with a suffix.
							final File destFile = new File(DownloadManager.getTaskFilePath(course.url, downloadUrl));
							Logger.debug(TAG, "开始移动文件：" + response.getAbsolutePath());
							new Thread(new Runnable() {
								@Override
								public void run() {
									FileCopier.copyFileAsync(response, destFile, new ResultCallback() {
										@Override
										public void onStart() {
										}

										@Override
										public void onProgress(int progress) {
											Logger.debug(TAG, "移动失败 : " + destFile.getAbsolutePath());
										}

										@Override
										public void onError(Exception e) {
											Logger.debug(TAG, "移动失败 : " + destFile.getAbsolutePath());
											Logger.debug(TAG, "e:" + e);
											EventBus.getDefault().post(new UpdateEvent(UpdateEvent.UpdateKind.UPDATE));
										}

										@Override
										public void onResponse(Object response) {
										}

										@Override
										public void onSuccess(Object response) {
											BackKeyNotifier.getInstance().post(new KeyEventListener() {
												@Override
												public void onKeyDown(int requestCode) {
													try {
														Logger.debug(TAG, "移动成功 : " + destFile.getAbsolutePath());
														book.practiceMd5CheckCode = md5;
														book.practiceVersion = version;
														book.practiceUrl = downloadUrl;
														// Clearing the flag makes the saved md5, version and
														// URL the ones used on the next download.
														book.updateFlag = "____none";
														CourseDbUtils.savePractice(HJApplication.getAppContext(), book);
														// Questions are loaded only after the practice is
														// saved, and the UPDATE event follows them. Sync is
														// checked last.
														loadPractice(course, book);
														EventBus.getDefault().post(new UpdateEvent(UpdateEvent.UpdateKind.UPDATE));
														syncIfNeeded(course, isLast);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onKeyUp(int requestCode) {
												}
											});
										}

									});
								}
							}).start();
						}
					});

				}
			}
		}
		// Returns the base class's default start mode after the download has been queued or
		// skipped.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 加载习题
	 * 
	 * @param course
	 * @param book
	 */
	private void loadPractice(final Course course, final PracticeBean book) {
		// Questions are loaded for this course and practice with null as the first argument.
		JsonParser.loadPracticeQuestions(null, course, book);

	}

	/**
	 * 启动课程同步服务
	 * 
	 * @param context
	 * @param courseId
	 */
	public static void startSyncService(Context context, String courseId) {
		// SynchronizeService receives the course id in the "sync_obj" extra.
		Intent intent = new Intent(context, SynchronizeService.class);
		intent.putExtra("sync_obj", courseId);
		context.startService(intent);
	}

	/**
	 * 最后一项下载完成且课程尚未同步时，启动课程同步服务
	 * 
	 * @param course
	 * @param islast
	 */
	public void syncIfNeeded(Course course, boolean islast) {
		// Only the last item of a batch triggers sync, and only when the cached "_IS_SYNC_" flag
		// for the course is empty or "false"; any other value, such as "true", skips it.
		if (islast) {
			String isSync = CacheManager.getInstance(HJApplication.getAppContext()).getString("_IS_SYNC_" + course.courseId);
			if (TextUtils.isEmpty(isSync) || isSync.equalsIgnoreCase("false")) {
				CourseDownloadService.startSyncService(HJApplication.getAppContext(), course.courseId);
			}
		}
	}
}

/*
 * Shows a form for creating or editing one course, keeps a Course object in step with the form,
 * and sends it to the server through MoocApi. Child screens opened with request codes 700, 701,
 * 702 and 706 return the name, summary, score and category. Date pickers set the start and end
 * times, and a picked or photographed image goes through a crop screen (905) before it is uploaded
 * as the cover. Edits and network results post a message to UiHandler, which calls refreshViews to
 * redraw the form and the material rows from courseBean and materials. The confirm button first
 * validates and saves the course, and only then changes its approval status; onResume reloads the
 * material list each time the screen comes back to the front.
 */
package cn.com.brirerel.mooc.curriculum;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.TransferListener;
import cn.com.brirerel.mooc.curriculumsort.CurriSortActivity;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main.CameraActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Chapter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.ShareToken;
import cn.com.brirerel.mooc.teacher.TeacherDetail;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DimenUtil;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.NumberUtils;
import cn.com.brirerel.mooc.util.PopupMenu;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// 课程上传
public class CurriculumUploadActivity extends ThemeActivity {

	private Context context;
	private Activity activity;
	/**
	 * The model the whole screen edits: inputs write into it, refreshViews reads from it and
	 * saveCourse sends its fields. It is null until the intent supplies one or a new course is
	 * created on the server.
	 */
	private Course courseBean;
	/**
	 * Compared against "action_new" and "action_edit"; a successful cover upload switches it to
	 * "action_edit".
	 */
	private String actionType;
	private CourseBundle materialsResponse;
	/**
	 * Material list from the last course detail load. Its order sets the row numbers, the
	 * class-number and duration totals, and the next order given to a new material.
	 */
	private List<Material> materials;

	/**
	 * Set by getTeacherInfo in loadCategoryList and set back to null on progress codes or errors.
	 * Its lessons list is the category table used to translate between category codes and names.
	 */
	private Chapter teacherInfo;

	// 导航栏控件
	private RelativeLayout toolbarLayout;
	private ImageView backButton;
	private TextView toolbarTitle;
	private TextView confirmButton;

	// 图片显示View(如果修改课程)
	private RelativeLayout editPictureLayout;
	private ImageView editPictureView;
	private TextView totalClassNumText;
	private TextView totalDurationText;
	private TextView changeHeaderText;

	// 图片显示View(如果新建课程)
	private RelativeLayout newPictureLayout;
	private ImageView newPictureImage;
	private TextView newPictureText;

	// 课程名称
	private RelativeLayout nameLayout;
	private TextView nameText;
	// 课程简介
	private RelativeLayout introLayout;
	private TextView introText;
	// 课程开始时间
	private RelativeLayout startTimeLayout;
	private TextView startTimeText;
	/**
	 * The month is zero-based, as Calendar returns it, so labels add one. refreshViews overwrites
	 * these fields from courseBean on every refresh.
	 */
	int startYear, startMonth, startDay;
	// 课程结束时间
	private RelativeLayout endTimeLayout;
	private TextView endTimeText;
	int endYear, endMonth, endDay;
	// 课程积分
	private RelativeLayout scoreLayout;
	private TextView scoreText;
	// 课程分类
	private RelativeLayout categoryLayout;
	private TextView categoryText;
	// 课程资料列表
	private TextView addMaterialText; // add material button
	// 课程保存按钮
	private Button saveButton;

	private TextView sortText;

	// 课程资料布局
	private LinearLayout materialListLayout;

	private TextView rejectReasonText;

	private ClickHandler clickListener = new ClickHandler();

	/**
	 * Posting any message here redraws the screen. Every call site uses what 200, but
	 * handleMessage ignores the value.
	 */
	UiHandler uiHandler = new UiHandler(this);
	
	/**
	 * Rotation that the camera screen reports for the last photo; it is read from the "degree"
	 * extra.
	 */
	private int imageDegree = 0;

	private Uri cropOutputUri;
	private File compressedImageFile;
	
	/**
	 * The picker's click handler matches the clicked text against these labels, so their order
	 * matters: index 0 opens the gallery and index 1 the camera.
	 */
	private String[] pickerOptions = { "选择照片", "拍照" };
	PopupMenu photoPicker = null;

	/**
	 * Static, so all instances of this screen share it. It is set when a gallery pick or camera
	 * capture starts and cleared when a crop result is accepted, and the 905 handler takes an
	 * image only while it is set.
	 */
	public static boolean awaitingImageResult = false;

	private boolean uploading = false;

    // 创建启动本页面的Intent
    public static Intent createIntent(Context starter, Course course, String action) {
        // These extra keys must match the ones read in readIntentExtras. The course travels as a
        // serializable extra and is read back with getSerializableExtra.
        Intent _intent = new Intent(starter, CurriculumUploadActivity.class);
        _intent.putExtra("COURSE_BEAN", course);
        _intent.putExtra("ACTION_BEAN", action);
        return _intent;
    }

	// handler类
	public static class UiHandler extends Handler {
		/**
		 * The weak reference lets a finished activity be collected while messages are still
		 * queued. Once it has been collected, an incoming message is simply dropped.
		 */
		private WeakReference<CurriculumUploadActivity> activityRef;

		public UiHandler(CurriculumUploadActivity actionRef) {
			super();
			activityRef = new WeakReference<CurriculumUploadActivity>(actionRef);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CurriculumUploadActivity actionRef = activityRef.get();
			if (actionRef != null) {
				actionRef.refreshViews();
			}
		}
	};

	/**
	 * One listener instance serves every clickable view wired in onCreate and dispatches on the
	 * view id.
	 */
	class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_toolbar_back: { //返回
				finish();
			}
				break;
			case R.id.tv_reject_reason: { // 拒绝原因
				// The rejection text comes from the course itself; nothing happens while no course
				// exists yet.
				if (courseBean != null) {
					String reason = courseBean.reason;
					Intent intent = CurriculumRejectActivity
							.createIntent(context, reason);
					if (AppUtils.canStartActivity(context, intent, false)) {
						AppUtils.startActivity(context, intent);
					} else {
						ToastUtil.getInstance().showText(
								HJApplication.getAppContext(),
								context.getString(R.string.str_cant_start_activity));
					}
				}
			}
				break;
			case R.id.tv_material_sort: { // 素材排序
				// Sorting needs a course and at least one loaded material.
				if (courseBean != null
						&& materials != null
						&& (materials == null || materials
								.size() > 0)) {
					Intent intent = CurriSortActivity
							.newIntent(context, materials,
									courseBean);
					if (AppUtils.canStartActivity(context, intent,
							false)) {
						AppUtils.startActivity(context, intent);
					} else {
						ToastUtil.getInstance().showText(
								HJApplication.getAppContext(),
								context.getString(R.string.str_cant_start_activity));
					}
				}
			}
				break;

			case R.id.tv_confirm: { // 上架课程
				// Confirm chains two requests. saveCourse validates and saves, and only its
				// success path calls onSuccess here, which then changes the approval status
				// through submitTeacherInfo. If validation fails, no request is sent and this
				// callback is never used.
				ResultCallback callback = new ResultCallback() {

					@Override
					public void onStart() {
						ToastUtil.getInstance().showText(
								HJApplication.getAppContext(),
								context.getResources().getString(
										R.string.str_net_exception));
					}

					@Override
					public void onResponse(Object result) {

					}

					@Override
					public void onProgress(int current) {

					}

					@Override
					public void onSuccess(Object result) {
						submitTeacherInfo();
					}

					@Override
					public void onError(Exception e) {
                    }
				};
				saveCourse(callback);
			}
				break;

			case R.id.rl_curriculum_name: { // 课程名称
				// The current label text is passed so the input screen starts from it. The result
				// returns under request 700 and is written into courseBean.courseName.
				String courseName = nameText.getText().toString().trim();

				Intent intent = CurriculumInputActivity.createIntent(context,
						"课程名称", "FUNCTION_EDIT_CURRI_NAME",
						courseName);
				if (AppUtils.canStartActivity(context, intent, false)) {
					startActivityForResult(intent, 700);
				} else {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							context.getString(R.string.str_cant_start_activity));
				}
			}
				break;
			case R.id.rl_curriculum_intro: { // 课程简介
				String curriIntro = introText.getText().toString().trim();

				Intent intent = CurriculumInputActivity
						.createIntent(context, "课程简介",
								"FUNCTION_EDIT_CURRI_INTRA",
								curriIntro);
				if (AppUtils.canStartActivity(context, intent, false)) {
					startActivityForResult(intent, 701);
				} else {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							context.getString(R.string.str_cant_start_activity));
				}
			}
				break;
			case R.id.rl_curriculum_starttime: { // 开始时间
				// The dialog opens on the saved start date when one exists, otherwise on today.
				Calendar calendar = Calendar.getInstance();
				if (courseBean != null
						&& !TextUtils.isEmpty(courseBean.startTime)) {
					long millis = DateUtil.parseDateTime(courseBean.startTime);
					calendar.setTimeInMillis(millis);
				}
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						context, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker arg0, int year,
									int month, int day) {
								startYear = year;
								startMonth = month;
								startDay = day;

								// The dialog's month is zero-based, so picking the third month
								// stores 2 and shows 3.
								startTimeText.setText(startYear + "/"
										+ (startMonth + 1) + "/" + startDay);

								if (courseBean != null) {
									// The deprecated Date constructor takes years since 1900 and
									// builds local midnight of the chosen day. That time is then
									// formatted into the text form that DateUtil.parseDateTime
									// reads back.
									Date startDate = new Date(startYear - 1900,
											startMonth, startDay);
									long millis = startDate.getTime();
									courseBean.startTime = DateUtil
											.formatDateTime(millis);

									// This refresh is only posted when a course exists; it then
									// re-reads the stored time, so the label and the date fields
									// follow courseBean.
									uiHandler
											.obtainMessage(200)
											.sendToTarget();
								}
							}
						}, year, month, day);
				datePickerDialog.show();
			}
				break;
			case R.id.rl_curriculum_endtime: { // 结束时间
				Calendar calendar = Calendar.getInstance();
				if (courseBean != null
						&& !TextUtils.isEmpty(courseBean.endTime)) {
					long millis = DateUtil.parseDateTime(courseBean.endTime);

					calendar.setTimeInMillis(millis);
				}

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(
						context, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker arg0, int year,
									int month, int day) {
								// Same flow as the start date: the label is set at once, but
								// courseBean.endTime is only updated, and the refresh only posted,
								// when a course exists.
								endYear = year;
								endMonth = month;
								endDay = day;

								endTimeText.setText(endYear + "/"
										+ (endMonth + 1) + "/" + endDay);

								if (courseBean != null) {
									// 格式化结束时间
									Date endDate = new Date(endYear - 1900,
											endMonth, endDay);
									long millis = endDate.getTime();
									courseBean.endTime = DateUtil
											.formatDateTime(millis);

									uiHandler
											.obtainMessage(200)
											.sendToTarget();
								}
							}
						}, year, month, day);
				datePickerDialog.show();
			}
				break;
			case R.id.rl_curriculum_score: { // 课程积分
				// Score is edited as text through the same input screen and returns under request
				// 702.
				String scoreStr = scoreText.getText().toString().trim();
				Intent intent = CurriculumInputActivity.createIntent(context,
						"课程积分", "FUNCTION_EDIT_CURRI_SCORE",
						scoreStr);
				if (AppUtils.canStartActivity(context, intent, false)) {
					startActivityForResult(intent, 702);
				} else {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							context.getString(R.string.str_cant_start_activity));
				}
			}
				break;
			case R.id.rl_curriculum_catogary: { // 课程分类
                // An empty string is passed when the course has no category code yet.
                String tag = "";
                if (courseBean != null && !TextUtils.isEmpty(courseBean.courseTag)) {
                    tag = courseBean.courseTag;
                }
				Intent intent = CurriculumCategoryActivity.createIntent(
						context, "课程分类",
						"FUNCTION_EDIT_CURRI_TAG", tag);
				if (AppUtils.canStartActivity(context, intent, false)) {
					startActivityForResult(intent, 706);
				} else {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							context.getString(R.string.str_cant_start_activity));
				}
			}
				break;
			case R.id.tv_curriculum_picture_edit_change_header: // 修改封面
			case R.id.iv_curriculum_picture_new: // 新建封面
			case R.id.tv_curriculum_picture_new:
                // The picker is built at the end of onCreate, so it exists by the time any of
                // these views can be clicked.
                photoPicker.show();
			    break;
            case R.id.ib_curriculum_save: { // 保存课程
                // Passing null saves the course without the approval step that the confirm button
                // adds.
                saveCourse(null);
			}
			    break;
			case R.id.tv_curriculum_material_new: { // 添加素材
				// A new material gets the next order computed from the loaded list, not simply
				// from the list size.
				Intent intent = CurriculumMaterialUploadActivity.createIntent(context,
								courseBean, nextMaterialOrder(materials),
								null, "action_new");
				if (AppUtils.canStartActivity(context, intent, false)) {
					AppUtils.startActivity(context, intent);
				} else {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							context.getString(R.string.str_cant_start_activity));
				}
			}
				break;
			}
		}
	}

    // calculate material order
	private int nextMaterialOrder(List<Material> materials_) {
		// Walks the list with a running value: it jumps up to any larger order and otherwise steps
		// by one, and one more is added at the end. Orders 1, 2, 5 give 1, 2, 5, then 6. Orders 3,
		// 3 give 3, 4, then 5. A null or empty list gives 1.
		int orderCount = 0;
		if (materials_ != null && materials_.size() > 0) {
			for (Material item : materials_) {
				if (orderCount < item.order) {
					orderCount = item.order;
				} else {
					orderCount++;
				}
			}
		}
		orderCount += 1;
		return orderCount;
	}

	private void initPhotoPicker(Activity activity_) {
		activity = activity_;

		// Precondition: the root view of the content layout must be a RelativeLayout, or this cast
		// throws. The menu is anchored to that view.
		ViewGroup contentView = ((ViewGroup) activity
				.findViewById(android.R.id.content));
		RelativeLayout parentLayout = (RelativeLayout) contentView.getChildAt(0);

		photoPicker = new PopupMenu(activity, parentLayout,
				pickerOptions, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Menu entries are recognised by their label text, ignoring case; any other text
				// does nothing.
				String content = ((TextView) v).getText().toString().trim();
				if (content.equalsIgnoreCase(pickerOptions[0])) {
					pickImageFromGallery();
				} else if (content.equalsIgnoreCase(pickerOptions[1])) {
					takePhotoWithCamera();
				}
			}
		});
	}

	// 新建素材item view
	private void addMaterialItem(LinearLayout parentLayout_, final Course course_,
			final Material material, int order) {
		// 定义每一个Item布局，然后添加到父类
		RelativeLayout materialItemView = null;
		// Called once per material by refreshViews after the list layout has been cleared, so rows
		// do not pile up across refreshes.
		LayoutInflater mInflater = LayoutInflater.from(this);
		materialItemView = (RelativeLayout) mInflater.inflate(
				R.layout.item_curriculum_material, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DimenUtil.dp2px(context, 49f));
		TextView materialOrder = (TextView) materialItemView
				.findViewById(R.id.tv_curriculum_material_order);
		TextView materialTime = (TextView) materialItemView
				.findViewById(R.id.tv_curriculum_material_time);
		TextView materialName = (TextView) materialItemView
				.findViewById(R.id.tv_curriculum_material_name);

		// Rows are numbered by list position, not by material.order: index 0 shows "01" and index
		// 11 shows "12".
		materialOrder.setText(String.format(Locale.getDefault(), "%02d",
				order + 1));
		// totalTime is divided by 1000 with integer division before formatting, so any remainder
		// below 1000 is dropped.
		materialTime.setText(DateUtil.formatClockShort(material.totalTime / 1000));
		materialName.setText(material.name);

		// The tag carries the material to the click handler, which reads it back from the clicked
		// view.
		materialItemView.setTag(material);

		// 审核状态为 "2"
		final boolean isSubmitted = !TextUtils.isEmpty(course_.approved)
				&& course_.approved.equalsIgnoreCase("2") ? true
				: false;
		// 审核状态为 "3"
		final boolean isPassed = !TextUtils.isEmpty(course_.approved)
				&& course_.approved.equalsIgnoreCase("3") ? true
				: false;
		// 已上架
		final boolean isAvailable = !TextUtils.isEmpty(course_.enabled)
				&& course_.enabled.equalsIgnoreCase("1") ? true
				: false;

		// The three flags are captured when the row is built. Because refreshViews rebuilds every
		// row, they match courseBean as of the last refresh.
		materialItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An enabled course, or one whose approval is "2" or "3", cannot have its
				// materials edited; only other states open the editor.
				if (isAvailable) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							context.getString(R.string.str_cant_edit_material));
				} else if (isSubmitted || isPassed) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							context.getString(R.string.str_cant_edit_material));
				} else {
					Material itemMaterial = (Material) v
							.getTag();
					if (itemMaterial != null) {
						// The material's own order is passed, so editing keeps its position.
						Intent intent = CurriculumMaterialUploadActivity
								.createIntent(context, course_,
										itemMaterial.order, itemMaterial, "action_edit");
						if (AppUtils.canStartActivity(context,
								intent, false)) {
							AppUtils.startActivity(context, intent);
						} else {
							ToastUtil.getInstance().showText(
									HJApplication.getAppContext(),
									context.getString(R.string.str_cant_start_activity));
						}
					}
				}
			}
		});

		// Rows are 49dp high with 16dp margins on the sides and bottom, converted to pixels for
		// this device.
		layoutParams.setMargins(DimenUtil.dp2px(context, 16f),
				DimenUtil.dp2px(context, 0f),
				DimenUtil.dp2px(context, 16f),
				DimenUtil.dp2px(context, 16f));
		materialItemView.setLayoutParams(layoutParams);
		parentLayout_.addView(materialItemView);
	}

	// 显示更新课程分类
	private void setCategoryText(final String text) {
		// Only one trailing separator is stripped: "a;b;" shows as "a;b", while "a;b;;" shows as
		// "a;b;". Precondition: text must not be null.
		String result = text;
		if (result.endsWith(";")) {
			result = result.substring(0, result.length() - 1);
		}
		categoryText.setText(result);
	}

	// 保存课程信息：
	// 检查课程信息中的必填内容
	private boolean saveCourse(final ResultCallback callback) {
		try {
			// Each check stops at the first failure with its own toast and returns false before
			// any request is sent. Score and summary are optional.
			if (courseBean == null) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getResources().getString(
								R.string.str_course_not_exist));
				return false;
			}
			if (TextUtils.isEmpty(courseBean.courseId)) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getResources().getString(
								R.string.str_course_not_exist));
				return false;
			}
			if (TextUtils.isEmpty(courseBean.courseName)) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getResources().getString(
								R.string.str_must_have_course_name));
				return false;
			}
			if (TextUtils.isEmpty(courseBean.score)) {
			}
			if (TextUtils.isEmpty(courseBean.summary)) {
			}
			if (TextUtils.isEmpty(courseBean.courseTag)) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getResources().getString(
								R.string.str_must_have_course_category));
				return false;
			}
			if (TextUtils.isEmpty(courseBean.startTime)) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getResources().getString(
								R.string.str_must_have_course_starttime));
				return false;
			}
			if (TextUtils.isEmpty(courseBean.endTime)) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getResources().getString(
								R.string.str_must_have_course_endtime));
				return false;
			}

			final long startMillis = DateUtil
					.parseDateTime(courseBean.startTime);
			final long endMillis = DateUtil
					.parseDateTime(courseBean.endTime);

			// Times are compared as parsed milliseconds, so an end equal to the start is also
			// rejected.
			if (endMillis <= startMillis) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getString(R.string.str_time_warning));
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Wraps the optional caller callback: the save toast is shown first, then the caller's
		// onSuccess is called with null.
		ResultCallback callback1 = new ResultCallback() {

			@Override
			public void onStart() {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						context.getResources().getString(
								R.string.str_net_exception));
			}

			@Override
			public void onResponse(Object result) {

			}

			@Override
			public void onProgress(int current) {
				// Progress codes report server-side failures: 2 for a token or course id error, 3
				// for a missing user (which also ends the session), 4 for a missing teacher, 5 for
				// a missing course and 6 for no permission. Other codes are ignored.
				if (2 == current) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							getResources().getString(
									R.string.str_token_course_id_error));
				} else if (3 == current) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							getResources().getString(
									R.string.str_user_not_exist));
					AppUtils.handleSessionExpired(CurriculumUploadActivity.this);
				} else if (4 == current) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							getResources().getString(
									R.string.str_teacher_not_exist));
				} else if (5 == current) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							getResources().getString(
									R.string.str_course_not_exist));
				} else if (6 == current) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							getResources().getString(
									R.string.str_course_not_premission));
				}
			}

			@Override
			public void onSuccess(Object result) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getResources().getString(
								R.string.str_success_save));

				if (callback != null) {
					callback.onSuccess(null);
				}
			}

			@Override
			public void onError(Exception e) {
			}
		};
		try {
			final long endMillis = DateUtil
					.parseDateTime(courseBean.endTime);
			final long startMillis = DateUtil
					.parseDateTime(courseBean.startTime);

			// Score and summary are sent as empty strings when unset. The times are sent as
			// decimal strings of the epoch milliseconds parsed from the stored text.
			String intro = TextUtils.isEmpty(courseBean.score) ? ""
					: courseBean.score;
			String sum = TextUtils.isEmpty(courseBean.summary) ? ""
					: courseBean.summary;
			// The category code, its ancestors and the type name are sent as they stand on the
			// course; the last two are filled by loadCategoryList or by the result of the category
			// screen.
			MoocApi.saveTeacherCourse(context, courseBean.courseId,
					courseBean.courseName, intro, sum,
					courseBean.courseTag, courseBean.courseTagAncestors, courseBean.typeName,
					String.valueOf(startMillis), String.valueOf(endMillis), callback1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	// 提交课程审核状态
	private void submitTeacherInfo() {

		try {
			// One result handler for the status change, shared by whichever path below sends it.
			final ResultCallback cb = new ResultCallback() {

				@Override
				public void onStart() {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							context.getResources().getString(
									R.string.str_net_exception));
				}

				@Override
				public void onResponse(Object result) {
				}

				@Override
				public void onProgress(int current) {
					if (2 == current) {
						ToastUtil.getInstance().showText(
								HJApplication.getAppContext(),
								getResources().getString(
										R.string.str_op_failed));
					} else if (3 == current) {
						ToastUtil.getInstance().showText(
								HJApplication.getAppContext(),
								getResources().getString(
										R.string.str_user_not_exist));
						AppUtils.handleSessionExpired(CurriculumUploadActivity.this);
					} else if (4 == current) {
						ToastUtil.getInstance().showText(
								HJApplication.getAppContext(),
								getResources().getString(
										R.string.str_teacher_not_exist));
					}
				}

				@Override
				public void onSuccess(Object result) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							getResources().getString(
									R.string.str_op_success));
				}

				@Override
				public void onError(Exception e) {
				}
			};

			final String courseId = courseBean.courseId;

			// 根据缓存的教师信息决定审核状态
			final String userId = AppUtils.getUserToken();

			// TeacherInfoActivity caches the teacher's profile under the "teaher_info_" prefix as
			// it stands, followed by the user's token.
			final String key = "teaher_info_" + userId;
			// The cached teacher profile decides the target status. With a profile, the parsed
			// approval info picks the status; without one, status "2" is sent directly.
			Object cachedTeacher = CacheManager.getInstance(
					HJApplication.getAppContext()).getAsObject(key);

			if (cachedTeacher instanceof TeacherDetail) {
				Logger.error("交通云教育_导师__", key);
				ResultCallback cb2 = new ResultCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onResponse(Object result) {
					}

					@Override
					public void onProgress(int current) {
					}

					@Override
					public void onSuccess(Object result) {
						// If the parsed id is "1", the course is set to status "0"; any other
						// value sends "2". In both cases the user token is passed as the user id.
						Chapter tInfo = (Chapter) result;
						if (!TextUtils.isEmpty(tInfo.id)
								&& "1".equalsIgnoreCase(tInfo.id)) {
							MoocApi.changeCourseApprovalStatus(
									context, userId, courseId, "0", "", cb);
						} else {
							MoocApi.changeCourseApprovalStatus(
									context, userId, courseId, "2", "", cb);
						}
					}

					@Override
					public void onError(Exception e) {
					}
				};
				MoocApi.parseTeacherApprovalInfo((TeacherDetail) cachedTeacher, cb2);

			} else {
				MoocApi.changeCourseApprovalStatus(context,
						userId, courseId, "2", "", cb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pick image from gallery
	 */
	private void pickImageFromGallery() {
		Intent intent;
		// Below API level 19 the generic content chooser is used; from 19 on, the media store
		// picker is used. Either way the result returns under 900 with the picked image in
		// getData.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		if (AppUtils.canStartActivity(context, intent, false)) {
			startActivityForResult(intent, 900);
			// The flag is set only when a picker could be started. A cancelled pick leaves it set
			// until a crop result is accepted.
			awaitingImageResult = true;
		}

	}

	/**
	 * Take photo with camera
	 */
	private void takePhotoWithCamera() {
		if (AppUtils.isCameraAvailable()) {
			// The camera screen returns under 901 with the file path in "pic" and its rotation in
			// "degree".
			awaitingImageResult = true;
			Intent intent = new Intent(context, CameraActivity.class);
			intent.putExtra("CAMERA_SELECT", 2);
			startActivityForResult(intent, 901);
		} else {
			ToastUtil.getInstance().showText(
					HJApplication.getAppContext(),
					getResources().getString(R.string.str_cant_use_takephoto));
		}
	}

	// 请求教师信息及分类数据
	private void loadCategoryList() {
		AppUtils.getUserToken();

		// 获取分类数据
		ResultCallback callback4 = new ResultCallback() {

			@Override
			public void onStart() {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						context.getResources().getString(
								R.string.str_net_exception));
			}

			@Override
			public void onResponse(Object result) {

			}

			@Override
			public void onProgress(int current) {

				// Any progress report clears the category table; code 3 also ends the session.
				teacherInfo = null;

				if (3 == current) {
					AppUtils.handleSessionExpired(CurriculumUploadActivity.this);
				}
			}

			@Override
			public void onSuccess(Object result) {
				// Fills in whichever side of the category is missing. When codes are present,
				// names and ancestors are rebuilt from them; otherwise, when names are present,
				// codes and ancestors are rebuilt from the names.
				teacherInfo = (Chapter) result;

				// 由分类代码补全分类名称和祖先标签, 或由分类名称补全分类代码和祖先标签
				if (courseBean != null && !TextUtils.isEmpty(courseBean.courseTag)) {

                    // "a1;b2;" splits into "a1" and "b2", because split drops trailing empty
                    // strings. Each lesson whose id equals a code, ignoring case, adds its secret
                    // to the names and its expire to the ancestors, each followed by ";". Codes
                    // with no match add nothing, so if none match, both results become empty
                    // strings.
                    String codeString = courseBean.courseTag;
                    StringBuilder name = new StringBuilder();
                    StringBuilder courseTagAncestors = new StringBuilder();

                    String[] codeList = new String[0];
                    if (!TextUtils.isEmpty(codeString)) {
                        codeList = codeString.split(";");
                    }

                    List<String> tList = new ArrayList<String>();
                    if (codeList != null && codeList.length > 0) {

                        for (String codeStr: codeList) {
                            if (TextUtils.isEmpty(codeStr.trim())) {
                                continue;
                            }
                            for (ShareToken token: teacherInfo.lessons) {
                                if (token.id.equalsIgnoreCase(codeStr)) {
                                    name.append(token.secret).append(";");
                                    courseTagAncestors.append(token.expire).append(";");
                                }
                            }
                        }
                    }
                    courseBean.typeName = name.toString();
                    courseBean.courseTagAncestors = courseTagAncestors.toString();

				} else if (courseBean != null && !TextUtils.isEmpty(courseBean.typeName)) {

                    // Reverse lookup: each name is matched against secret, and the lesson's id
                    // becomes the code, so a name that matches two lessons yields two codes.
                    String codeString = courseBean.typeName;
                    StringBuilder name = new StringBuilder();
                    StringBuilder courseTagAncestors = new StringBuilder();

                    String[] codeList = new String[0];
                    if (!TextUtils.isEmpty(codeString)) {
                        codeList = codeString.split(";");
                    }

					List<String> tList = new ArrayList<String>();
                    if (codeList != null && codeList.length > 0) {

						for (String codeStr: codeList) {
							if (TextUtils.isEmpty(codeStr.trim())) {
								continue;
							}
                            for (ShareToken token: teacherInfo.lessons) {
                                if (token.secret.equalsIgnoreCase(codeStr)) {
                                    name.append(token.id).append(";");
                                    courseTagAncestors.append(token.expire).append(";");
                                }
                            }
                        }
                    }
					courseBean.courseTag = name.toString();
                    courseBean.courseTagAncestors = courseTagAncestors.toString();
                }
				// Posted on success whichever branch ran, so the category label is redrawn from
				// the new table.
				uiHandler.obtainMessage(200)
						.sendToTarget();
			}

			@Override
			public void onError(Exception e) {
				teacherInfo = null;
			}
		};

		// 老师认证、老师信息
		MoocApi.getTeacherInfo(context, callback4);
	}

    /**
     * Runs once, from onCreate; with no course yet, the visibility set in onCreate stays. An
     * enabled course hides both the confirm and the add-material actions, approvals "2" and "3"
     * hide them too, and every other state shows them.
     */
    private void updateActionVisibility() {
        boolean isSubmitted = false, isPassed = false;
        if (courseBean != null) {
            isSubmitted = !TextUtils.isEmpty(courseBean.approved)
                    && courseBean.approved.equalsIgnoreCase("2") ? true
                    : false;
            isPassed = !TextUtils.isEmpty(courseBean.approved)
                    && courseBean.approved.equalsIgnoreCase("3") ? true
                    : false;
            final boolean shelves = !TextUtils.isEmpty(courseBean.enabled)
                    && courseBean.enabled.equalsIgnoreCase("1") ? true
                    : false;
            if (shelves) {
                confirmButton.setVisibility(View.GONE);
                addMaterialText.setVisibility(View.GONE);
            } else {
                if (isSubmitted || isPassed) {
                    if (shelves == true) {
                        confirmButton.setVisibility(View.VISIBLE);
                        addMaterialText.setVisibility(View.VISIBLE);
                    } else {
                        confirmButton.setVisibility(View.GONE);
                        addMaterialText.setVisibility(View.GONE);
                    }
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                    addMaterialText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called from onResume, so returning from any child screen reloads the materials; with no
     * course, nothing is requested.
     */
    private void loadMaterials() {
        if (courseBean != null) {
            MoocApi.getCourseDetail(HJApplication.getAppContext(),
                    courseBean, new ResultCallback() {

                @Override
                public void onStart() {
                    ToastUtil.getInstance().showText(
                            HJApplication.getAppContext(),
                            context.getResources().getString(R.string.str_net_exception));
                }

                @Override
                public void onResponse(Object result) {

                }

                @Override
                public void onProgress(int current) {
                    // A refresh is posted for every progress code; code 2 also ends the session.
                    uiHandler.obtainMessage(200).sendToTarget();
                    if (2 == current) {
                        AppUtils.handleSessionExpired(CurriculumUploadActivity.this);
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    // The previous materials stay in place when the response is null.
                    materialsResponse = (CourseBundle) result;
                    if (materialsResponse != null) {
                        materials = materialsResponse.materials;
                    }
                    uiHandler.obtainMessage(200).sendToTarget();
                }

                @Override
                public void onError(Exception e) {
                    uiHandler.obtainMessage(200).sendToTarget();
                }
            });
		}
	}

	private void createNewCourseIfNeeded() {
		// Precondition: actionType must be non-null. Only the new action creates a course on the
		// server; editing uses the course from the intent.
		if (actionType.equalsIgnoreCase("action_new")) {
			ResultCallback callback = new ResultCallback() {

				@Override
				public void onStart() {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							context.getResources().getString(
									R.string.str_net_exception));
				}

				@Override
				public void onResponse(Object result) {

				}

				@Override
				public void onProgress(int current) {
					if (2 == current) {
						ToastUtil.getInstance().showText(
								HJApplication.getAppContext(),
								getResources().getString(
										R.string.str_course_new_failed));
					}
				}

				@Override
				public void onSuccess(Object result) {
					String courseId = (String) result;
					// The new course replaces any course from the intent and carries only the id
					// and the start and end dates. onCreate sets those dates before this call, to
					// today and to the same day four years later.
					courseBean = new Course();

					// 格式化开始时间
					Date startDate = new Date(startYear - 1900, startMonth,
							startDay);
					long millis = startDate.getTime();
					courseBean.startTime = DateUtil.formatDateTime(millis);

					// 格式化结束时间
					Date endDate = new Date(endYear - 1900, endMonth, endDay);
					long millisEnd = endDate.getTime();
					courseBean.endTime = DateUtil.formatDateTime(millisEnd);

					courseBean.courseId = courseId;

					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							getResources().getString(
									R.string.str_course_new_success));
				}

				@Override
				public void onError(Exception e) {
				}
			};

			MoocApi.addTeacherCourse(context, callback);
		}
		// The category load is scheduled for new and edited courses alike, on the main thread 50
		// ms later.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadCategoryList();
			}
		}, 50);
	}

	/**
	 * The keys match createIntent; both values are null if the extras are absent.
	 */
	private void readIntentExtras() {
		courseBean = (Course) getIntent().getSerializableExtra("COURSE_BEAN");
		actionType = getIntent().getStringExtra("ACTION_BEAN");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// context is this activity and is used for dialogs, intents and resources.
		context = this;
		setContentView(R.layout.activity_curriculum_upload);
		// Paired with the removal in onDestroy.
		ActivityStack.getInstance().push(this);

		readIntentExtras();

		// 返回按钮
		toolbarLayout = (RelativeLayout) findViewById(R.id.layout_curriculum_upload_toolbar);
		backButton = (ImageView) toolbarLayout
				.findViewById(R.id.iv_toolbar_back);
		backButton.setImageResource(R.drawable.ic_return);
		backButton.setOnClickListener(clickListener);
		// 上架课程按钮
		confirmButton = (TextView) toolbarLayout.findViewById(R.id.tv_confirm);
		confirmButton.setText("上架");
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(clickListener);
		confirmButton.setTag(Integer.valueOf(4));
		// 导航栏标题
		toolbarTitle = (TextView) toolbarLayout
				.findViewById(R.id.tv_toolbar_title);
		toolbarTitle.setText("上传课程");

		nameLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_name);
		nameText = (TextView) findViewById(R.id.tv_curriculum_name_value);
		nameLayout.setOnClickListener(clickListener);
		introLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_intro);
		introText = (TextView) findViewById(R.id.tv_curriculum_intra_value);
		introLayout.setOnClickListener(clickListener);
		startTimeLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_starttime);
		startTimeText = (TextView) findViewById(R.id.tv_curriculum_starttime_value);
		startTimeLayout.setOnClickListener(clickListener);
		endTimeLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_endtime);
		endTimeText = (TextView) findViewById(R.id.tv_curriculum_endtime_value);
		endTimeLayout.setOnClickListener(clickListener);
		scoreLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_score);
		scoreText = (TextView) findViewById(R.id.tv_curriculum_score_value);
		scoreLayout.setOnClickListener(clickListener);
		categoryLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_catogary);
		categoryText = (TextView) findViewById(R.id.tv_curriculum_catogary_value);
		categoryLayout.setOnClickListener(clickListener);

		// 修改课程时的布局
		editPictureLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_picture_edit);
		editPictureView = (ImageView) findViewById(R.id.iv_curriculum_picture_edit);
		changeHeaderText = (TextView) findViewById(R.id.tv_curriculum_picture_edit_change_header);
		totalClassNumText = (TextView) findViewById(R.id.tv_curriculum_picture_edit_curri_time);
		totalDurationText = (TextView) findViewById(R.id.tv_curriculum_picture_edit_curri_duration);
		changeHeaderText.setOnClickListener(clickListener);

		// 新建课程时的布局
		newPictureLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_picture_new);
		newPictureImage = (ImageView) findViewById(R.id.iv_curriculum_picture_new);
		newPictureImage.setOnClickListener(clickListener);
		newPictureText = (TextView) findViewById(R.id.tv_curriculum_picture_new);
		newPictureText.setOnClickListener(clickListener);

		// 添加资料按钮
		addMaterialText = (TextView) findViewById(R.id.tv_curriculum_material_new);
		addMaterialText.setOnClickListener(clickListener);
		// 保存课程按钮
		saveButton = (Button) findViewById(R.id.ib_curriculum_save);
		saveButton.setOnClickListener(clickListener);

		sortText = (TextView) findViewById(R.id.tv_material_sort);
		sortText.setOnClickListener(clickListener);

		// 课程资料布局
		materialListLayout = (LinearLayout) findViewById(R.id.ll_curriculum_material_list);

		rejectReasonText = (TextView) findViewById(R.id.tv_reject_reason);
		rejectReasonText.setOnClickListener(clickListener);

		// 设定默认的课程起始时间（当前时间）和结束时间（开始时间+4年）
		Calendar ca = Calendar.getInstance();
		// The default dates must be set before createNewCourseIfNeeded, because its success
		// callback builds the new course's dates from these fields. The end date keeps the start's
		// day and month and adds four to the year.
		startYear = ca.get(Calendar.YEAR); // 获取当前年份
		startMonth = ca.get(Calendar.MONTH);// 获取当前月份
		startDay = ca.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		endYear = startYear + 4;
		endMonth = startMonth;
		endDay = startDay;

		// 创建课程
		createNewCourseIfNeeded();

        // 根据当前状态变化, 按钮action可见性
        updateActionVisibility();

		// init photo picker
		initPhotoPicker(this);
	}

	/**
	 * Precondition: courseBean must be non-null. Each non-blank code in courseTag is looked up
	 * against teacherInfo, and every name found is appended with a trailing ";"; codes with no
	 * name are skipped.
	 */
	public String buildCategoryNames() {

		StringBuffer itemNameBuffer = new StringBuffer();
		String tag = "";
		if (!TextUtils.isEmpty(courseBean.courseTag)) {
			tag = courseBean.courseTag;
			String[] codes = tag.split(";");
			if (codes != null && codes.length > 0) {
				for (String item : codes) {
					if (TextUtils.isEmpty(item.trim())) {
						continue;
					}
					String content = CurriculumInputActivity
							.findItemContent(teacherInfo, item);
					if (!TextUtils.isEmpty(content)) {
						itemNameBuffer.append(content).append(";");
					}
				}
			}
		}
		return itemNameBuffer.toString();
	}

	// 刷新课程信息
	private void refreshViews() {
        float classNum = 0f;
        context = this;
		try {
			if (courseBean != null) {
				// With the new action, only the new-cover layout shows. With the edit action, the
				// cover, the class number and the total duration show. Any other action changes
				// neither layout.
				if (actionType.equalsIgnoreCase("action_new")) {
					newPictureLayout.setVisibility(View.VISIBLE);
					editPictureLayout.setVisibility(View.GONE);
				} else if (actionType.equalsIgnoreCase("action_edit")) {
					newPictureLayout.setVisibility(View.GONE);
					editPictureLayout.setVisibility(View.VISIBLE);

					// The class number shown is the larger of the course's own value and the sum
					// over its materials; values that do not parse count as zero. A course value
					// of "2" with materials "1.5" and "1" shows 2.5.
					float courseClassNum = 0f;
					if (!TextUtils.isEmpty(courseBean.totalClassNum)) {
						try {
							courseClassNum = Float.parseFloat(courseBean.totalClassNum);
						} catch (NumberFormatException e1) {
							e1.printStackTrace();
						}
					}

					float materialClassNum = 0f;
					if (materials != null && materials.size() > 0) {
						for (Material resource: materials) {
							float tempNum = 0f;
							try {
								if (!TextUtils.isEmpty(resource.classNum)) {
									tempNum = Float.parseFloat(resource.classNum);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							materialClassNum += tempNum;
						}
					}

					// Format class number
                    classNum = courseClassNum < materialClassNum ? materialClassNum : courseClassNum;
					String classNumFormat = String.format(getResources().getString(R.string.str_total_class_num),
							NumberUtils.formatDecimal(classNum, 1));

					totalClassNumText.setText(classNumFormat);

					// sum total course class time
					long totalDuration = 0;
					// Durations are summed before one division by 1000, so remainders add up: 600
					// and 700 give 1300, which formats as 1.
					if (materials != null && materials.size() > 0) {
						for (Material resource : materials) {
							totalDuration += resource.totalTime;
						}
					}
					String durationString = "总时长：" + DateUtil
							.formatDurationCn(totalDuration / 1000);
					totalDurationText.setText(durationString);
				}

				// An empty course field leaves whatever its label already shows.
				if (!TextUtils.isEmpty(courseBean.courseName)) {
					nameText.setText(courseBean.courseName);
				}
				if (!TextUtils.isEmpty(courseBean.score)) {
					scoreText.setText(courseBean.score);
				}
				if (!TextUtils.isEmpty(courseBean.summary)) {
					introText.setText(courseBean.summary);
				}

				// The cover loads only into the edit layout's image view.
				if (!TextUtils.isEmpty(courseBean.coursePicture)) {
					try {
						ImageLoader.getInstance().displayImage(
								context, editPictureView, courseBean.coursePicture);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

                // The category text is rebuilt from the codes on every refresh, replacing the name
                // that the 706 result sets directly.
                String name = buildCategoryNames();
				setCategoryText(name);

				// An empty stored time falls back to today. The date fields are overwritten either
				// way, so they mirror courseBean or today.
				Calendar startDate = Calendar.getInstance();
				if (courseBean != null
						&& !TextUtils.isEmpty(courseBean.startTime)) {
					long millis = DateUtil
							.parseDateTime(courseBean.startTime);
					startDate.setTimeInMillis(millis);
				}
				startYear = startDate.get(Calendar.YEAR); // 获取当前年份
				startMonth = startDate.get(Calendar.MONTH);// 获取当前月份
				startDay = startDate.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
				startTimeText.setText(startYear + "/"
						+ (startMonth + 1) + "/" + startDay);

				Calendar endDate = Calendar.getInstance();
				if (courseBean != null
						&& !TextUtils.isEmpty(courseBean.endTime)) {
					long millis = DateUtil.parseDateTime(courseBean.endTime);
					endDate.setTimeInMillis(millis);
				}
				endYear = endDate.get(Calendar.YEAR); // 获取当前年份
				endMonth = endDate.get(Calendar.MONTH);// 获取当前月份
				endDay = endDate.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
				endTimeText.setText(endYear + "/" + (endMonth + 1) + "/"
						+ endDay);

				// 加载素材
				materialListLayout.removeAllViews();

				// Rows are built in list order, and each row shows its index as its number.
				if (materials != null && materials.size() > 0) {
					for (int index = 0; index < materials.size(); index++) {
						Material item = materials.get(index);
						addMaterialItem(materialListLayout, courseBean, item, index);
					}
				}

				// 处理审核拒绝
				boolean isReject = !TextUtils.isEmpty(courseBean.approved)
						&& courseBean.approved.equalsIgnoreCase("5") ? true
						: false;
				boolean available = !TextUtils.isEmpty(courseBean.enabled)
						&& courseBean.enabled.equalsIgnoreCase("1") ? true
						: false;
				// The reason link shows only for approval "5" on a course that is not enabled.
				// INVISIBLE keeps the link's space in the layout.
				if (isReject && !available) {
					rejectReasonText.setVisibility(View.VISIBLE);
				} else {
					rejectReasonText.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().remove(this);
		// When a watcher is available, this destroyed activity is handed to LeakCanary to check
		// that it gets collected.
		RefWatcher refWatcher = HJApplication.getRefWatcher(context);
		if (refWatcher != null) {
			refWatcher.watch(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Runs after every return to this screen, including returns from the picker and crop
        // screens.
        loadMaterials();
		try {
			// Hides a menu that was left open when another screen was started from it.
			if (photoPicker != null) {
				photoPicker.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void onBackPressed() {
        // Back first closes an open photo menu; only the next press leaves the screen.
        if (photoPicker != null && photoPicker.isShowing()) {
            photoPicker.hide();
        } else {
            super.onBackPressed();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {

			if (requestCode == 901) {

				if (resultCode == Activity.RESULT_OK) {
					String path = data.getStringExtra("pic");
					File photoFile = new File(path);
					imageDegree = data.getIntExtra("degree", 0);

					if (photoFile != null && photoFile.exists()) {

						// 旋转并压缩图片
						Bitmap bitmap;
						// 解析图片
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The image is decoded at full size, since inJustDecodeBounds is false.
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory
								.decodeFile(photoFile.getPath(), options);
						if (imageDegree != 0) {
							Matrix m = new Matrix();
							// Rotates by the complement of the reported angle: a reported 90
							// degrees rotates by 270.
							m.setRotate(360 - imageDegree);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(), m,
									true);
						}
						// The photo is saved as JPEG at quality 60 in the app's folder on external
						// storage, named with the current time in milliseconds. mkdirs creates the
						// folder on first use.
						compressedImageFile = new File(
								Environment.getExternalStorageDirectory()+ File.separator + "cn.com.brirerel.mooc"
								+ File.separator + System.currentTimeMillis()+ ".jpg");
						compressedImageFile.getParentFile().mkdirs();

						FileOutputStream fos = new FileOutputStream(
								compressedImageFile);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
							fos.flush();
						} finally {
							fos.close();
						}

						// Crop request with a 9:6 aspect and a 512 by 340 output, written to
						// cropOutputUri as JPEG; the result comes back under 905.
						Intent intent = new Intent("com.android.camera.action.CROP");
						// The cropper reads the photo through the app's FileProvider: file URIs
						// may not leave the app.
						intent.setDataAndType(FileProvider.getUriForFile(context,
								getPackageName() + ".fileprovider", compressedImageFile), "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 9);// 输出画面宽高比
						intent.putExtra("aspectY", 6); // 输出画面宽高比
						intent.putExtra("outputX", 512);
						intent.putExtra("outputY", 340);
						// The crop output name is the current time plus "small.jpg", so each crop
						// writes a new file.
						cropOutputUri = Uri.parse("file:///"
								+ Environment.getExternalStorageDirectory()
										.getPath() + "/cn.com.brirerel.mooc/"
								+ System.currentTimeMillis() + "small.jpg");
						intent.putExtra("output", cropOutputUri);
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						if (AppUtils.canStartActivity(context, intent, false)) {
							startActivityForResult(intent, 905);
						}
						// The field is cleared once the crop has been launched; only cropOutputUri
						// is needed when 905 returns.
						compressedImageFile = null;
					}
				}
			} else if (requestCode == 900) {

				// Gallery images skip the rotate and compress step and go straight to the same
				// crop settings.
				if (resultCode == Activity.RESULT_OK && data.getData() != null) {
					Uri uri = data.getData();

					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 9);// 输出画面宽高比
					intent.putExtra("aspectY", 6); // 输出画面宽高比
					intent.putExtra("outputX", 512);
					intent.putExtra("outputY", 340);
					cropOutputUri = Uri.parse("file:///"
							+ Environment.getExternalStorageDirectory()
									.getPath() + "/cn.com.brirerel.mooc/"
							+ System.currentTimeMillis() + "small.jpg");
					intent.putExtra("output", cropOutputUri);
					intent.putExtra("outputFormat",
							Bitmap.CompressFormat.JPEG.toString());
					if (AppUtils.canStartActivity(context, intent, false)) {
						startActivityForResult(intent, 905);
					}
				}
			} else if (requestCode == 905) {
				if (resultCode == Activity.RESULT_OK) {

					// The crop result is read from the URI set before launching, not from the
					// returned intent.
					final String path = AppUtils.getPathFromUri(context, cropOutputUri);
					File file = new File(path);

                    // 判断file是否存在, 不存在直接返回
                    if (!(file.exists() && awaitingImageResult)) {
                        return;
                    }
					// Clearing the flag first means a repeated 905 result for the same request is
					// ignored.
					awaitingImageResult = false;

					// The upload needs a server course id; for a new course, that id is set in
					// createNewCourseIfNeeded.
					if (courseBean != null
							&& !TextUtils.isEmpty(courseBean.courseId)) {
						ResultCallback cb = new ResultCallback() {

							@Override
							public void onStart() {

								ToastUtil.getInstance().showText(
										HJApplication.getAppContext(),
										context.getResources().getString(
												R.string.str_net_exception));
							}

							@Override
							public void onResponse(Object result) {

							}

							@Override
							public void onProgress(int current) {
								Logger.error("交通云教育_文件上传测试__", " failed ::: " + current);
								if (3 == current) {
									AppUtils.handleSessionExpired(CurriculumUploadActivity.this);
								} else if (2 == current) {
									ToastUtil.getInstance().showText(
											HJApplication.getAppContext(),
											getResources().getString(
													R.string.str_token_course_id_error));
								} else if (4 == current) {
									ToastUtil.getInstance().showText(
											HJApplication.getAppContext(),
											getResources().getString(
													R.string.str_teacher_not_exist));
								} else if (5 == current) {
									ToastUtil.getInstance().showText(
											HJApplication.getAppContext(),
											getResources().getString(
													R.string.str_course_not_exist));
								} else if (6 == current) {
									ToastUtil.getInstance().showText(
											HJApplication.getAppContext(),
											getResources().getString(
													R.string.str_course_not_premission));
								}
							}

							@Override
							public void onSuccess(Object result) {
								Logger.error("交通云教育_文件上传测试__", " successed ::: " + (String) result);
								final String picUrl = "file://" + path;
								// On success, the cover points to the local cropped file rather
								// than a server address. The screen also switches to edit mode, so
								// the edit layout shows this image.
								courseBean.coursePicture = picUrl;

								actionType = "action_edit";

								uiHandler.obtainMessage(200).sendToTarget();
							}

							@Override
							public void onError(Exception e) {
								Logger.error("交通云教育_文件上传测试__", " interfaceexception ::: " + e.getMessage());
							}
						};

						// Upload progress is only logged.
						TransferListener tUploaderListener = new TransferListener() {

							@Override
							public void onProgress(long currentSize, long totalSize, float progress,
									long networkSpeed) {
								Logger.error("交通云教育_文件上传测试__", " UploaderListener uploaderListener ::::::currentSize : "
										+ currentSize + ";  totalSize : " + totalSize + "   progress : " + progress
										+ "  networkSpeed : " + networkSpeed);
							}
						};

						MoocApi.uploadCoursePicture(context, file, courseBean.courseId, cb, tUploaderListener);

						photoPicker.hide();
					}

				}

			} else if (requestCode == 706) {

				// The category screen returns the name in "content", the code in "content2" and
				// the ancestors in "content3". All three are stored on the course, and the label
				// is set from the name at once.
				String name = data.getStringExtra("content");
				String code = data.getStringExtra("content2");
                String tag = data.getStringExtra("content3");
				if (courseBean != null) {
					courseBean.courseTag = code;
					courseBean.typeName = name;
                    courseBean.courseTagAncestors = tag;
				}
				setCategoryText(name);
				uiHandler.obtainMessage(200)
						.sendToTarget();
			} else if (requestCode == 702) {

				// The text screens return their value in "content"; a result other than RESULT_OK
				// changes nothing, and the same holds for 700 and 701.
				if (resultCode == Activity.RESULT_OK) {
					String content = data.getStringExtra("content");
					if (courseBean != null) {
						courseBean.score = content;
					}
					scoreText.setText(content);
					uiHandler.obtainMessage(200)
							.sendToTarget();
				}

			} else if (requestCode == 700) {

				if (resultCode == Activity.RESULT_OK) {
					String content = data.getStringExtra("content");
					if (courseBean != null) {
						courseBean.courseName = content;
					}
					nameText.setText(content);
					uiHandler.obtainMessage(200)
							.sendToTarget();
				}
			} else if (requestCode == 701) {

				if (resultCode == Activity.RESULT_OK) {
					String content = data.getStringExtra("content");
					if (courseBean != null) {
						courseBean.summary = content;
					}
					introText.setText(content);
					uiHandler.obtainMessage(200)
							.sendToTarget();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Collects a feedback message with a chosen category and an optional image, then submits it
 * through MoocApi.saveSuggestion. Images pass through onActivityResult in steps: the gallery
 * (request 120) or the camera screen (121) supplies a picture, and the crop screen (122) writes a
 * cropped copy. That copy is compressed to width 1024 and uploaded, and its thumbnail URL goes out
 * with the text on submit. The static awaitingPhoto flag is set when a picker opens and cleared
 * when an upload starts. The submit button is enabled only for non-blank text, refreshed by
 * handler message 100.
 */
package cn.com.brirerel.mooc.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.imageloader.ImageCompressor;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main.CameraActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.PopupMenu;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.view.ShapedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @ClassName FeedbackActivity.java
 * @Description 意见反馈类
 *
 */
public class FeedbackActivity extends ThemeActivity implements
		View.OnClickListener {

	private static final String TAG = FeedbackActivity.class.getSimpleName();

	private Activity activity;
	
	private TextView countView;//已输入字数统计
	private TextView submitView;//提交按钮
	private ShapedImageView imageView;//图片选择按钮
	private EditText contentEdit;//意见反馈的文本输入框

	private TextView typeCourseView;	// 课程
	private TextView typeExamineView;	// 考试
	private TextView typePracticeView;	// 练习
	private TextView typeOtherView;		// 其他

	/**
	 * Holds one of the four FEEDBACK_TYPE_* strings set in onClick; submitFeedback maps it to a
	 * number, and highlightType to the selected style.
	 */
	public String feedbackType = "FEEDBACK_TYPE_COURSE";

	/**
	 * Static, so it is shared by all instances and outlives this activity; a cropped image is
	 * uploaded only while it is true.
	 */
	public static boolean awaitingPhoto = false;

	private File photoFile;
	private Uri cropOutputUri;

	/**
	 * Set from the upload result: the full URL is shown in imageView, the thumbnail URL is what
	 * submitFeedback sends. Both stay null if no image was uploaded.
	 */
	private String uploadedUrl;
	private String uploadedThumbUrl;
	private int photoDegree = 0;
	private boolean pendingFlag = false;
	private Activity menuHost;
	private String[] photoOptions = {"选择照片", "拍照"};
	PopupMenu photoPopup = null;

	/**
	 * Holds the activity through a WeakReference inside a static class, so queued messages do not
	 * keep a finished activity alive.
	 */
	private FeedbackHandler handler = new FeedbackHandler(this);

	public static Intent createIntent(Context context) {
		return new Intent(context, FeedbackActivity.class);
	}

	private static class FeedbackHandler extends Handler {

		private final WeakReference<FeedbackActivity> activityRef;

		private FeedbackHandler(FeedbackActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FeedbackActivity activity = activityRef.get();
			// Messages arriving after the activity has been collected are dropped.
			if (activity != null) {
				switch (msg.what) {
					default:
						break;
					case 100:
						activity.updateSubmitState();
						break;
				}
			}
		}
	}

	/**
	 * Requires the first child of the content view to be a RelativeLayout; any other root would
	 * throw ClassCastException. The popup is built once, from onCreate.
	 */
	private void initPhotoPopup(Activity hostAty) {
		menuHost = hostAty;
		ViewGroup decorView = (ViewGroup) hostAty.findViewById(android.R.id.content);
		RelativeLayout container = (RelativeLayout) decorView.getChildAt(0);

		photoPopup = new cn.com.brirerel.mooc.util.PopupMenu(hostAty, container, photoOptions, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Options are matched by their displayed label against photoOptions, ignoring
				// case, so the labels and the array must stay the same.
				String option = ((TextView)view).getText().toString().trim();
				if (option.equalsIgnoreCase(photoOptions[0])) {
					openGallery();
				} else if (option.equalsIgnoreCase(photoOptions[1])) {
					openCamera();
				}
			}
		});
	}

	/**
	 * Uploads the compressed image. On success the result must be a String array with the full URL
	 * at index 0 and the thumbnail URL at index 1.
	 */
	private void uploadImage(File imageFile) {
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onStart() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_op_failed));
					}
				});
			}

			@Override
			public void onProgress(int code) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_op_failed));
					}
				});
			}

			@Override
			public void onSuccess(Object data) {
				String[] urls = (String[])data;
				final String imageUrl = urls[0];
				String thumbUrl = urls[1];
				// The fields are written on the callback's thread; only the view update is posted
				// to the UI thread.
				uploadedUrl = imageUrl;
				uploadedThumbUrl = thumbUrl;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(uploadedUrl)) {
							ImageLoader.getInstance().displayImage(activity, imageView, uploadedUrl);
						}
					}
				});
			}

			@Override
			public void onResponse(Object data) {

			}

			@Override
			public void onError(Exception ex) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_op_failed));
					}
				});
			}
		};
		MoocApi.uploadFiles(activity, "6", null, null, null, imageFile, callback);
	}

	/**
	 * Resets all four category views to the grey style, then highlights the one matching type; an
	 * unknown string leaves all four grey.
	 */
	private void highlightType(String type) {
		typeCourseView.setBackgroundResource(R.drawable.shape_feedback_type_grey);
		typeExamineView.setBackgroundResource(R.drawable.shape_feedback_type_grey);
		typePracticeView.setBackgroundResource(R.drawable.shape_feedback_type_grey);
		typeOtherView.setBackgroundResource(R.drawable.shape_feedback_type_grey);

		typeCourseView.setTextColor(getResources().getColor(R.color.colorGrey6));
		typeExamineView.setTextColor(getResources().getColor(R.color.colorGrey6));
		typePracticeView.setTextColor(getResources().getColor(R.color.colorGrey6));
		typeOtherView.setTextColor(getResources().getColor(R.color.colorGrey6));

		if (type.equalsIgnoreCase("FEEDBACK_TYPE_COURSE")){
			typeCourseView.setBackgroundResource(R.drawable.shape_feedback_type);
			typeCourseView.setTextColor(Color.parseColor("#4BB9F3"));
		}else if(type.equalsIgnoreCase("FEEDBACK_TYPE_EXAMINE")){
			typeExamineView.setBackgroundResource(R.drawable.shape_feedback_type);
			typeExamineView.setTextColor(Color.parseColor("#4BB9F3"));
		}else if(type.equalsIgnoreCase("FEEDBACK_TYPE_PRACTICE")){
			typePracticeView.setBackgroundResource(R.drawable.shape_feedback_type);
			typePracticeView.setTextColor(Color.parseColor("#4BB9F3"));
		}else if(type.equalsIgnoreCase("FEEDBACK_TYPE_OTHER")){
			typeOtherView.setBackgroundResource(R.drawable.shape_feedback_type);
			typeOtherView.setTextColor(Color.parseColor("#4BB9F3"));
		}
	}

	/**
	 * When the camera is available, opens CameraActivity under request code 121; its result
	 * carries the picture path in the extra pic and its rotation in degree.
	 */
	private void openCamera(){
		boolean available = AppUtils.isCameraAvailable();
		if(!available){
			ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_cant_use_takephoto));
		}
		else{
			awaitingPhoto = true;
			Intent cameraIntent = new Intent(activity, CameraActivity.class);
			cameraIntent.putExtra("CAMERA_SELECT", 2);
			startActivityForResult(cameraIntent, 121);
		}
	}

	/**
	 * Below API 19 the picker is a GET_CONTENT request for any image type; from 19 on it picks
	 * from MediaStore external images. Both return under request code 120.
	 */
	private void openGallery(){
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 120);
		awaitingPhoto = true;
	}

	/**
	 * 更新提交按钮是否可用
	 */
	private void updateSubmitState() {
		// Trimmed first, so text of only spaces or newlines keeps the button disabled.
		String summary = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(summary)) {
			submitView.setEnabled(false);
		}else{
			submitView.setEnabled(true);
		}
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		countView = (TextView) findViewById(R.id.tv_feedback);
		submitView = (TextView) findViewById(R.id.tv_submit);

		typeCourseView = (TextView) findViewById(R.id.tv_type_course);
		typeExamineView = (TextView) findViewById(R.id.tv_type_examine);
		typePracticeView = (TextView) findViewById(R.id.tv_type_practice);
		typeOtherView = (TextView) findViewById(R.id.tv_type_other);

		contentEdit = (EditText) findViewById(R.id.et_feedback);
		imageView = (ShapedImageView) findViewById(R.id.iv_feedback);
		// The watcher's constructor makes the counter visible again at once, showing the current
		// length over 200, such as 0/200.
		countView.setVisibility(View.INVISIBLE);
		contentEdit.addTextChangedListener(new TextLimitWatcher(200, contentEdit, countView));
		// Returning false from onCreateActionMode stops the text-selection action mode from
		// starting; with long click also off, the field offers no copy or paste menu.
		contentEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}
		});
		contentEdit.setLongClickable(false);
		submitView.setOnClickListener(this);
		imageView.setOnClickListener(this);

		typeCourseView.setOnClickListener(this);
		typeExamineView.setOnClickListener(this);
		typePracticeView.setOnClickListener(this);
		typeOtherView.setOnClickListener(this);
	}

	/**
	 * 提交意见反馈
	 */
	private void submitFeedback(){
		// Does nothing when the trimmed text is empty.
		String content = contentEdit.getText().toString().trim();
		if(!TextUtils.isEmpty(content)) {
			// Category mapping: course 1, examine 2, practice 3, other 4; an unrecognized string
			// keeps 1.
			int type = 1;
			if(!feedbackType.equalsIgnoreCase("FEEDBACK_TYPE_COURSE")) {
				if(feedbackType.equalsIgnoreCase("FEEDBACK_TYPE_EXAMINE")){
					type = 2;
				}
				else if(feedbackType.equalsIgnoreCase("FEEDBACK_TYPE_PRACTICE")){
					type = 3;
				}
				else if(feedbackType.equalsIgnoreCase("FEEDBACK_TYPE_OTHER")){
					type = 4;
				}
			}
			String uid = AppUtils.getUserToken();
			ResultCallback callback = new ResultCallback() {
				@Override
				public void onStart() {
					ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_exception));
				}

				@Override
				public void onProgress(int code) {
					ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
				}

				@Override
				public void onSuccess(Object data) {
					ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_success));
					// The screen closes only after the server reports success.
					finish();
				}

				@Override
				public void onResponse(Object data) {

				}

				@Override
				public void onError(Exception ex) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_op_failed));
						}
					});
				}
			};
			// uploadedThumbUrl is null when no image was uploaded, and is passed on as it is.
			MoocApi.saveSuggestion(activity, uid, type, content, uploadedThumbUrl, callback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data Intent is ignored entirely, for every request code.
		if (data != null) {
			AppUtils.hideKeyboard(activity);
			Uri uri;
			File uploadFile;
			// Camera result: decodes the full picture, undoes its rotation, and saves it as a JPEG
			// at quality 60 under a time-stamped name in the app folder on external storage. It
			// then hands that file to the crop screen.
			if (requestCode == 121) {
				if (resultCode == RESULT_OK) {
					try {
						File sourceFile = new File(data.getStringExtra("pic"));
						photoDegree = data.getIntExtra("degree", 0);
						if (sourceFile != null && sourceFile.exists()) {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = false;
							Bitmap bmp = BitmapFactory.decodeFile(sourceFile.getPath(), opts);
							Matrix matrix = new Matrix();
							if (photoDegree != 0) {
								// Rotates by the complement of the reported degree: degree 90
								// gives a 270-degree turn, the same orientation as turning back by
								// 90.
								matrix.setRotate(360 - photoDegree);
								bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
										bmp.getHeight(), matrix, true);
							}
							photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "cn.com.brirerel.mooc" + File.separator + System.currentTimeMillis() + ".jpg");
							// Creates the app folder on external storage if missing, before the
							// stream is opened.
							photoFile.getParentFile().mkdirs();
							FileOutputStream fos = new FileOutputStream(photoFile);
							try {
								bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
								fos.flush();
							} finally {
								// Closed in finally so the file handle is released even if
								// compression or flush throws.
								fos.close();
							}
							Intent intent = new Intent("com.android.camera.action.CROP");
							intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
							//可剪裁
							intent.putExtra("crop", "true");
							// The crop output goes to a separate time-stamped file ending in
							// small.jpg; the 122 branch reads it back through cropOutputUri.
							cropOutputUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/cn.com.brirerel.mooc/" + System.currentTimeMillis() + "small.jpg");
							intent.putExtra("output", cropOutputUri);
							intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
							// Checks that some activity can handle the crop Intent before starting
							// it, and shows a toast otherwise.
							boolean result = AppUtils.canStartActivity(activity, intent, false);
							if (result) {
								startActivityForResult(intent, 122);
							} else {
								ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_boot_crop_failed));
							}
							photoFile = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					// Gallery result: only an OK result with a non-null data URI for request 120
					// is sent to the crop screen.
					if (resultCode == Activity.RESULT_OK && data.getData() != null && requestCode == 120) {
						if (data.getData() != null) {
							uri = data.getData();
							//相册图片剪裁
							Intent intent = new Intent("com.android.camera.action.CROP");
							intent.setDataAndType(uri, "image/*");
							//可剪裁
							intent.putExtra("crop", "true");
							cropOutputUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/cn.com.brirerel.mooc/" + System.currentTimeMillis() + "small.jpg");
							intent.putExtra("output", cropOutputUri);
							intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
							if (AppUtils.canStartActivity(activity, intent, false)) {
								startActivityForResult(intent, 122);
							} else {
								ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_boot_crop_failed));
							}
						}
					} else if (requestCode == 122) {
						if (resultCode == RESULT_OK) {
							String srcImagePath = AppUtils.getPathFromUri(activity, cropOutputUri);
							int photoWidth = 1024;
							String newImagePath = Environment.getExternalStorageDirectory().getPath() + "/cn.com.brirerel.mooc/" + System.currentTimeMillis() + FileUtils.getSuffixWithDot(srcImagePath);
							ImageCompressor compressor = new ImageCompressor();
							compressor.compress(srcImagePath, newImagePath, photoWidth, true);
							uploadFile = new File(newImagePath);
							// Clearing awaitingPhoto before uploading means a second crop result
							// without a new pick does not upload again.
							if (uploadFile.exists() && FeedbackActivity.awaitingPhoto) {
								FeedbackActivity.awaitingPhoto = false;
								uploadImage(uploadFile);
							}

						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open photo popup; only when none is showing does the activity
		// handle it.
		if(photoPopup!=null && photoPopup.isShowing()){
			photoPopup.hide();
		}
		else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				submitFeedback();
				break;
			case R.id.tv_type_course:
				feedbackType = "FEEDBACK_TYPE_COURSE";
				highlightType(feedbackType);
				break;
			case R.id.tv_type_examine:
				feedbackType = "FEEDBACK_TYPE_EXAMINE";
				highlightType(feedbackType);
				break;
			case R.id.tv_type_practice:
				feedbackType = "FEEDBACK_TYPE_PRACTICE";
				highlightType(feedbackType);
				break;
			case R.id.tv_type_other:
				feedbackType = "FEEDBACK_TYPE_OTHER";
				highlightType(feedbackType);
				break;
			case R.id.iv_feedback:
				// Opens the gallery or camera choice and hides the soft keyboard.
				photoPopup.show();
				AppUtils.hideKeyboard(activity, countView);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_my_feedback);
		// 键盘弹出时调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_feedback_top_view);
		ThemeActivity.setViewBackgroundColor(layout, ThemeActivity.blueColor);

		final TextView titleView = (TextView)findViewById(R.id.tv_toolbar_title);
		TextView clearView = (TextView)findViewById(R.id.tv_toolbar_clear);
		titleView.setText(R.string.str_feedback);
		clearView.setText(R.string.str_action_clear);
		// The toolbar's clear action is not used on this screen.
		clearView.setVisibility(View.GONE);
		ImageView backView = (ImageView)findViewById(R.id.iv_toolbar_back);
		backView.setImageResource(R.drawable.icon_return_selector);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		initViews();
		// Must run after setContentView, since the popup looks up the content view's first child.
		initPhotoPopup(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume requests the first 10 suggestions (offset 0) and only logs the list;
		// failures are ignored.
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onProgress(int code) {

			}

			@Override
			public void onSuccess(Object data) {
				List list = (List)data;
				Logger.error(TAG, list.toString());
			}

			@Override
			public void onResponse(Object data) {

			}

			@Override
			public void onError(Exception ex) {

			}
		};
		String uid = AppUtils.getUserToken();
		MoocApi.getSuggestionList(activity, uid, 0, 10, callback);

		// Refreshes the submit button through the handler, so its enabled state matches the text
		// on returning to the screen.
		handler.obtainMessage(100).sendToTarget();
		try {
			if (photoPopup != null) {
				photoPopup.hide();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Caps an EditText at maxLength characters, updates the counter to length/max, and asks the
	 * handler to refresh the submit button after every edit.
	 */
	public class TextLimitWatcher implements TextWatcher {

		private EditText editText;
		private TextView counterView;
		/**
		 * Index just past the last inserted character, recorded in onTextChanged and used by
		 * afterTextChanged to trim from there.
		 */
		private int cursorPos = 0;
		private int maxLength;

		public TextLimitWatcher(int maxLength, EditText editText, TextView counterView) {
			setMaxLength(maxLength);
			this.editText = editText;
			this.counterView = counterView;

			if (editText != null && counterView != null) {
				String text = editText.getText().toString();
				counterView.setVisibility(View.VISIBLE);
				counterView.setText(String.valueOf(text.length()) + "/" + maxLength);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		/**
		 * Counts chars of the sequence; the trimming loop uses it, so an override changes what
		 * counts toward the limit.
		 */
		protected int countLength(CharSequence sequence) {
			return sequence.length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			this.cursorPos = start + count;
		}

		public final void setMaxLength(int maxLength) {
			// Negative limits are clamped to 0.
			if (maxLength >= 0) {
				this.maxLength = maxLength;
			} else {
				this.maxLength = 0;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Removes characters one at a time from just before cursorPos until the text fits.
			// With max 200 and 199 chars, pasting 3 at the end gives start 199, count 3, cursorPos
			// 202; indexes 201 and 200 are deleted, leaving 200 chars.
			while (countLength(s) > maxLength) {
				this.cursorPos--;
				s.delete(cursorPos, cursorPos + 1);
			}

			if (editText != null && counterView != null) {
				String text = editText.getText().toString();
				counterView.setVisibility(View.VISIBLE);
				counterView.setText(String.valueOf(text.length()) + "/" + maxLength);
			}
			// Message 100 makes the handler call updateSubmitState.
			handler.obtainMessage(100).sendToTarget();
		}
	}
}

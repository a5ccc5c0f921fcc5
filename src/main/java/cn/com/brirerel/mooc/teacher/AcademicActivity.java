/*
 * Screen for adding or editing a teacher's academic title, made up of a name typed into a text
 * field and a picture taken from the gallery or the camera. The picture passes through a chain of
 * activity results: pick (120) or capture (121), then system crop (122), then compression and
 * upload. The upload response fills in the title's picture URL and id. A Handler that holds the
 * activity weakly turns message 200 into a full view refresh and message 201 into a new check of
 * the save button. Saving and deleting both call MoocApi.updateTeacherInfo and report through
 * toasts, and a delete also returns the title to the caller.
 */
package cn.com.brirerel.mooc.teacher;

import android.app.Activity;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.PopupMenu;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class AcademicActivity extends ThemeActivity {
	private TextView addButton1, addButton2, deleteButton;
	private EditText nameInput;
	private TextView confirmButton;
	private TextView deletePictureButton;
	private File tempFile;
	/**
	 * loadExtras sets this to "teacher_action_new" when no title is passed and to
	 * "teacher_action_edit" otherwise; submitAcademic maps it to a request type.
	 */
	private String action = "teacher_action_new";
	/**
	 * The menu's click listener compares the tapped text against these labels, so the shown text
	 * and the compared text must stay the same.
	 */
	private String[] pickOptions = { "选择照片", "拍照" };
	/**
	 * Set when the gallery or camera is launched, then checked and cleared on the crop result, so
	 * each pick leads to at most one upload.
	 */
	public static boolean launchingPicker = false;
	/**
	 * Where the crop screen writes its output; it is read back when the result with code 122
	 * arrives.
	 */
	private Uri cropOutputUri;
	PopupMenu popupMenu = null;
	private Activity hostActivity = null;
	private int rotationDegree = 0;
	private boolean uploadInProgress = false;
	ActivityHandler handler = new ActivityHandler(this);
	ImageView backButton;
	private Context context;
	private RelativeLayout editLayout;
	private RelativeLayout addLayout;
	private AcademicTitle academic;
	private ImageView pictureView;
	private RelativeLayout headerLayout;
	
	/**
	 * The title travels as a Serializable extra under "teacher_academic", the same key loadExtras
	 * reads.
	 */
	public static Intent newIntent(Context context, AcademicTitle academic) {
		Intent intent = new Intent(context, AcademicActivity.class);
		intent.putExtra("teacher_academic", academic);
		return intent;
	}

	/**
	 * The menu is attached to the first child of the content frame, cast to RelativeLayout, so the
	 * layout's root must be a RelativeLayout.
	 */
	private void setupPopupMenu(Activity activity) {
		this.hostActivity = activity;
		ViewGroup contentFrameLayout = (ViewGroup) activity
				.findViewById(android.R.id.content);
		RelativeLayout parentViewGroup = (RelativeLayout) contentFrameLayout
				.getChildAt(0);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tapped option is identified by its trimmed text, compared without regard to
				// case.
				String optionName = ((TextView) view).getText().toString()
						.trim();
				if ((optionName.equalsIgnoreCase(pickOptions[0]))) {
					pickFromGallery();
				} else if (optionName.equalsIgnoreCase(pickOptions[1])) {
					takePhoto();
				}
			}
		};
		popupMenu = new PopupMenu(activity, parentViewGroup, pickOptions,
				listener);
	}

	private void updateConfirmButton() {
		if (isNameFilled()) {
			confirmButton.setEnabled(true);
		} else {
			confirmButton.setEnabled(false);
		}
	}

	/**
	 * Whether a picture exists decides the layout shown: the add layout when there is none, or the
	 * edit layout with the loaded image; this second check overrides the visibility set by the
	 * first.
	 */
	private void refreshViews() {
		if (this.academic != null && !TextUtils.isEmpty(this.academic.jtName)) {
			nameInput.setText(this.academic.jtName);
		} else {
			addLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
		}

		if (this.academic != null && !TextUtils.isEmpty(this.academic.picture)) {
			addLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(this.academic.picture)) {
				ImageLoader.getInstance().displayImage(context, pictureView, this.academic.picture);
			}
		} else {
			addLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
		}
		
		if (this.academic != null && !TextUtils.isEmpty(this.academic.id)) {
		} 
		
		// The delete button appears only once the title has an id, either from an existing record
		// or from a picture upload.
		if (TextUtils.isEmpty(academic.id)) {
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}
	}

	private void initViews() {
		headerLayout = (RelativeLayout)findViewById(R.id.rl_teacher_academic_header);
		ThemeActivity.setViewBackgroundColor(headerLayout, ThemeActivity.blueColor);
		
		TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
		toolbarTitle.setText("职称信息");
		backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
		backButton.setImageResource(R.drawable.icon_return_selector);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Back returns result code 1 with an empty intent.
				setResult(1, data);
				finish();
			}
		});

		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		confirmButton
				.setText(getResources().getString(R.string.str_save));
		confirmButton.setVisibility(View.VISIBLE);
		// The button starts disabled and is enabled through message 201 once the name is not
		// empty.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving goes ahead only when the title has an id, meaning an existing record or a
				// completed picture upload; otherwise a toast asks for an upload first.
				if (academic != null && (academic == null || !TextUtils.isEmpty(academic.id))) {
					submitAcademic();
				} else {
					ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_upload_first));
				}
			}
		});

		nameInput = (EditText) findViewById(R.id.tv_academic);
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit writes the trimmed text into the model and posts message 201, so the
				// handler rechecks the button state.
				academic.jtName = s.toString().trim();
				handler.obtainMessage(201)
						.sendToTarget();
			}
		});

		deleteButton = (TextView) findViewById(R.id.tv_academic_delete);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAcademic();	
			}
		});

		deletePictureButton = (TextView) findViewById(R.id.tv_academic_delete_picture);
		deletePictureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPicture();		
			}
		});
		deletePictureButton.setVisibility(View.GONE);

		pictureView = (ImageView) findViewById(R.id.iv_academic_picture);
		addLayout = (RelativeLayout) findViewById(R.id.rl_academic_add);
		editLayout = (RelativeLayout) findViewById(R.id.rl_academic_edit);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden whenever the picture menu opens.
				popupMenu.show();
				AppUtils.hideKeyboard(context, nameInput);
			}
		};
		addButton1 = (TextView) findViewById(R.id.tv_academic_add_1);
		addButton2 = (TextView) findViewById(R.id.tv_academic_add_2);
		addButton1.setOnClickListener(listener);
		addButton2.setOnClickListener(listener);

		// popupMenu is created here last; the listener above reads it only when clicked.
		setupPopupMenu(this);
	}

	private void clearPicture() {		
	}

	/**
	 * Sends the delete request with the title's id and 0 as the third argument; on success the
	 * title is returned to the caller with result code 0 and the screen finishes.
	 */
	private void deleteAcademic() {
		ResultCallback deleteCallback = new ResultCallback() {
			@Override
			public void onStart() {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
			}

			@Override
			public void onProgress(int progressStage) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
			}

			@Override
			public void onResponse(Object result) {	
			}

			@Override
			public void onSuccess(Object result) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_success));
				Intent data = new Intent();
				data.putExtra("teacher_academic", academic);
				setResult(0, data);
				finish();
			}

			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
			}			
		};
		MoocApi.updateTeacherInfo(context, 1, 0, null, null, null, null, null, -1, academic.id, null, null, null, null, null, null, null, null, deleteCallback);		
	}

	private void pickFromGallery() {
		Intent intent = null;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 120);
		launchingPicker = true;
	}

	/**
	 * Opens CameraActivity with CAMERA_SELECT 2 under request code 121; if no camera is available
	 * only a toast shows and launchingPicker stays unchanged.
	 */
	private void takePhoto() {
		if (!AppUtils.isCameraAvailable()) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_cant_use_takephoto));
		} else {
			launchingPicker = true;
			Intent intent = new Intent(context, CameraActivity.class);
			intent.putExtra("CAMERA_SELECT", 2);
			startActivityForResult(intent, 121);
		}
	}

	private boolean isNameFilled() {
		return !TextUtils.isEmpty(nameInput.getText().toString().trim());
	}

	/**
	 * The request type is 2 for edit and 1 for new, but a non-empty id forces 2; for example, a
	 * new title whose picture upload returned an id is sent as 2.
	 */
	private void submitAcademic() {
		int updateType = 1;
		if (action.equalsIgnoreCase("teacher_action_edit")) {
			updateType = 2;
		} else if (action.equalsIgnoreCase("teacher_action_new")) {
			updateType = 1;
		}
		// an existing record is always updated
		int requestType = !TextUtils.isEmpty(academic.id) ? 2 : updateType;

		ResultCallback submitCallback = new ResultCallback() {
			@Override
			public void onStart() {	
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
			}

			@Override
			public void onProgress(int progressStage) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
			}

			@Override
			public void onResponse(Object result) {	
			}

			@Override
			public void onSuccess(Object result) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_success));
			}

			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
			}			
		};

		MoocApi.updateTeacherInfo(context, 1, requestType, null, null, null, null, null, -1, academic.id, null, null, null, null, null, academic.jtName, null, null, submitCallback);
	}

	/**
	 * A missing extra gives a fresh AcademicTitle in new mode, so academic is not null after this.
	 */
	private void loadExtras() {
		this.academic = (AcademicTitle)getIntent().getSerializableExtra("teacher_academic");
		if (this.academic == null) {
			this.academic = new AcademicTitle();
			this.action = "teacher_action_new";
		} else {
			this.action = "teacher_action_edit";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset on every result so a rotation from an earlier capture is not applied again.
		rotationDegree = 0;

		try {
			if (requestCode == 121) {
				if (resultCode == RESULT_OK) {
					// The camera screen returns the file path in "pic" and the rotation in
					// "degree".
					File file = new File(data.getStringExtra("pic"));
					rotationDegree = data.getIntExtra("degree", 0);
					if (file != null && file.exists()) {
						BitmapFactory.Options mOptions = new BitmapFactory.Options();
						mOptions.inJustDecodeBounds = false;
						Bitmap originalBitmap = BitmapFactory.decodeFile(file.getPath(), mOptions);
						Bitmap rotatedBitmap = originalBitmap;

						if (rotationDegree != 0) {
							Matrix matrix = new Matrix();
							// The bitmap is rotated by 360 minus the reported degree, e.g. a
							// reported 90 gives 270.
							matrix.setRotate(360 - rotationDegree);
							rotatedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
									originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
						}

						// The rotated bitmap is saved as JPEG at quality 60 to a timestamp-named
						// file on external storage, and the crop screen reads from that file.
						tempFile = new File(Environment.getExternalStorageDirectory()
								+ File.separator + "cn.com.brirerel.mooc" + File.separator
								+ System.currentTimeMillis() + ".jpg");
						tempFile.getParentFile().mkdirs();

						FileOutputStream fos = new FileOutputStream(tempFile);
						try {
							rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
							fos.flush();
						} finally {
							fos.close();
						}

						// The crop request asks for a 16:9 area scaled to 512x288, written as JPEG
						// to cropOutputUri rather than returned in the intent, and reports under
						// code 122.
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(Uri.fromFile(tempFile), "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 16);
						intent.putExtra("aspectY", 9);
						intent.putExtra("outputX", 512);
						intent.putExtra("outputY", 288);
						cropOutputUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/cn.com.brirerel.mooc/" + System.currentTimeMillis() + "small.jpg");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

						// Checking for a crop handler first lets a device without one show a toast
						// instead of throwing ActivityNotFoundException.
						if (AppUtils.canStartActivity(context, intent, false)) {
							startActivityForResult(intent, 122);
						} else {
							ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_boot_crop_failed));
						}
						tempFile = null;
					}
				}
			} else if (requestCode == 120 && resultCode == RESULT_OK && data != null && data.getData() != null) {
				// Gallery picks skip the rotate and re-encode step and crop the picked URI
				// directly, with the same crop settings.
				Uri uri = data.getData();
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 16);
				intent.putExtra("aspectY", 9);
				intent.putExtra("outputX", 512);
				intent.putExtra("outputY", 288);
				cropOutputUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/cn.com.brirerel.mooc/" + System.currentTimeMillis() + "small.jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

				if (AppUtils.canStartActivity(context, intent, false)) {
					startActivityForResult(intent, 122);
				} else {
					ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_boot_crop_failed));
				}
			} else if (requestCode == 122 && resultCode == RESULT_OK) {
				// The crop output is compressed into a new timestamped file with the same suffix,
				// and it is uploaded only if that file exists and launchingPicker is still set;
				// clearing the flag stops repeated results from uploading again.
				String originalFilePath = AppUtils.getPathFromUri(context, cropOutputUri);
				String compressedFilePath = Environment.getExternalStorageDirectory().getPath() + "/cn.com.brirerel.mooc/" + System.currentTimeMillis() + FileUtils.getSuffixWithDot(originalFilePath);
				try {
					ImageCompressor compressor = new ImageCompressor();
					compressor.compress(originalFilePath, compressedFilePath, 1024, true);
					File newFile = new File(compressedFilePath);
					if (newFile.exists() && launchingPicker) {
						launchingPicker = false;
						uploadImage(newFile);
					}
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
				}
				// The menu is hidden after a crop result whether or not compression succeeded.
				popupMenu.hide();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads with type "2" and the current id. The result is expected as a String[] holding the
	 * URL at 0 and the id at 1; non-empty values are copied into the model and message 200
	 * refreshes the views, and the returned id is what lets saving go ahead.
	 */
	private void uploadImage(File file) {
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progressStage) {
			}

			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
			}

			@Override
			public void onResponse(Object result) {
			}

			@Override
			public void onSuccess(Object result) {
				String[] resultArray = (String[]) result;
				String imageUrl = resultArray[0];
				String imageId = resultArray[1];
				if (academic != null && !TextUtils.isEmpty(imageUrl)) {
					academic.picture = imageUrl;
				}
				if (academic != null && !TextUtils.isEmpty(imageId)) {
					academic.id = imageId;
				}
				handler.obtainMessage(200).sendToTarget();
			}
		};
		MoocApi.uploadFiles(context, "2",
				academic.id, null, null, file, callback);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; otherwise it runs the back button's handler, which sets
		// result 1 and finishes.
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.hide();
		} else {
			backButton.performClick();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is assigned before initViews because the listeners and the popup menu use it.
		this.context = this;
		setContentView(R.layout.activity_teacher_academic);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// loadExtras runs before initViews so the text watcher and the later refresh find a model.
		loadExtras();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Message 200 is handled after onResume returns, so the views refresh each time the screen
		// comes back, for example after the picker or crop screen.
		handler.obtainMessage(200).sendToTarget();
		try {
			if (popupMenu != null) {
				popupMenu.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the activity through a WeakReference so pending messages do not keep a finished
	 * activity alive; messages that arrive after it has been collected are dropped.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<AcademicActivity> activityRef;

		private ActivityHandler(AcademicActivity activity) {
			this.activityRef = new WeakReference<AcademicActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AcademicActivity activity = activityRef.get();
			if (activity != null) {
				if (msg.what == 200) {
					activity.refreshViews();
				} else if (msg.what == 201) {
					activity.updateConfirmButton();
				}
			}
		}
	}
}

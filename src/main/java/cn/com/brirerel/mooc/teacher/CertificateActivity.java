/*
 * Lets a teacher create or edit one certificate, which has a name and a picture, and sends the
 * changes to the server through MoocApi. The certificate arrives as the "teacher_certificate"
 * intent extra; when it is absent, a blank one is created in new mode. A picture goes through a
 * popup menu, then the gallery (request 120) or the camera (121), then the crop activity (122),
 * then compression and upload. A successful upload stores the returned picture and id on the
 * certificate. Name edits and upload results post messages 201 and 200 to a handler, which updates
 * the save button or redraws the screen.
 */
package cn.com.brirerel.mooc.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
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

/**
 * 编辑证书
 */
public class CertificateActivity extends ThemeActivity {

	/**
	 * Holds this activity, so that anonymous listeners and callbacks can pass it to the helper
	 * classes.
	 */
	private Context context;
	
	private RelativeLayout headerLayout;
	
	ImageView backButton;
	
	private TextView saveButton;
	
	//证书对象
	private CertificateTitle certificate;
	
	//动作类型
	private String actionType = "teacher_action_new";
	
	//证书名称输入框
	private EditText certificateInput;
	
	//删除证书
	private TextView deleteButton;
	
	//删除证书图片
	private TextView deletePictureButton;
	
	//证书图片视图
	private ImageView pictureView;
	
	//添加证书按钮
	private TextView addButton1;
	private TextView addButton2;
	
	//添加证书界面
	private RelativeLayout addLayout;
	
	//编辑证书界面
	private RelativeLayout editLayout;
	
	private Activity hostActivity;
	
	/**
	 * The popup's click listener compares the tapped text with entry 0 (gallery) and entry 1
	 * (camera), so these strings decide both the labels and which action runs.
	 */
	private String[] pickerOptions = {"选择照片","拍照"};
	
	/**
	 * Holds the rotated camera JPEG only while request 121 is handled, and is set back to null
	 * once the crop activity has been requested.
	 */
	private File tempPhotoFile;
	
	/**
	 * The file the crop activity is told to write to; it is set when the crop is launched and read
	 * back when the 122 result arrives, so it must survive between those two calls.
	 */
	private Uri croppedUri;
	
	/**
	 * Message 200 calls refreshView and message 201 calls updateSaveButton; both run on the thread
	 * that created the handler.
	 */
	private Handler messageHandler = new CertificateHandler(this);
	
	PopupMenu photoPicker = null;
	
	//上传的图片选取结果是否已经处理过，只处理过一个
	public static boolean awaitingPickedImage = false;
	
	//用照相机照相检测图片的旋转角度
	private int imageDegree = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_teacher_certificate);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the name field is not
		// covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		
		// Must run before initViews: the text watcher and refreshView use certificate without a
		// null check, and this call makes sure it is never null.
		loadCertificateFromIntent();
		initViews();
	}
	
	/**
	 * Anchors the popup on the first child of the content view, which is cast to RelativeLayout,
	 * so the layout's root must be a RelativeLayout or this cast throws.
	 */
	private void setupPicker(Activity activity)
	{
		hostActivity = activity;
		RelativeLayout content = (RelativeLayout) ((ViewGroup) activity  
                .findViewById(android.R.id.content)).getChildAt(0);
		photoPicker = new PopupMenu(activity, content, pickerOptions, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed and compared without case; text that matches neither option
				// does nothing.
				String option = ((TextView) v).getText().toString().trim();
				if(option.equalsIgnoreCase(pickerOptions[0])) {
					// 到SD卡上选择图片
					pickImage();
				} else if (option.equalsIgnoreCase(pickerOptions[1])) {
					// 拍照
					takePhoto();
				}
			}
		});
	}
	
	/**
	 * On success the result is a String[] in which [0] is the picture address and [1] is the
	 * resource id. An empty entry leaves that field unchanged. Message 200 then redraws the
	 * screen, showing the picture and, once an id exists, the delete button.
	 */
	private void uploadCertificate(File file)
	{
		ResultCallback callback = new ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				String [] paths = (String[])result;
				
				String base64ImageUrl = paths[0];
				String resourceId = paths[1];
				if(certificate!=null &&!TextUtils.isEmpty(base64ImageUrl))
				{
					certificate.certificatePicture=base64ImageUrl;
				}
				if(certificate!=null &&!TextUtils.isEmpty(resourceId))
				{
					certificate.id=resourceId;
				}
				messageHandler.obtainMessage(200).sendToTarget();
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onResponse(Object response) {
				
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),getResources().getString(R.string.str_net_error));
			}
		};
		// certificate.id is still null for a new certificate that has not been uploaded yet.
		MoocApi.uploadFiles(context, "1", certificate.id, null, null, file, callback);
	}
	
	/**
	 * Enabled exactly when the trimmed name is non-empty; this runs through message 201 after
	 * every edit.
	 */
	private void updateSaveButton() {
		if (hasCertificateText()){
			saveButton.setEnabled(true);
		} else {
			saveButton.setEnabled(false);
		}
	}
	
	/**
	 * Writes the name into the field only when it is non-empty, so an empty name never clears what
	 * the user typed. setText fires afterTextChanged, which posts 201 and updates the save button.
	 */
	private void refreshView()
	{
		//如果name不为空，设置certificateInput内容为name
		if(certificate!=null && !TextUtils.isEmpty(certificate.certificateName))
		{
			certificateInput.setText(certificate.certificateName);
		}
		//如果图片不为空，设置 addLayout不显示，editLayout显示，并加载图片
		if(certificate!=null && !TextUtils.isEmpty(certificate.certificatePicture))
		{
			addLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(certificate.certificatePicture)) {
				ImageLoader.getInstance().displayImage(context, pictureView, certificate.certificatePicture);
			}
		} else {
			addLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.GONE);
		}
		//如果id为空，设置deleteButton不显示，否则显示
		if(TextUtils.isEmpty(certificate.id))
		{
			deleteButton.setVisibility(View.GONE);
		} else {
			deleteButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void initViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.rl_teacher_certificate_header);
		ThemeActivity.setViewBackgroundColor(headerLayout, ThemeActivity.blueColor);
		TextView tv_title = (TextView) findViewById(R.id.tv_toolbar_title);
		tv_title.setText("证书信息");
		
		backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
		backButton.setImageResource(R.drawable.icon_return_selector);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back returns result code 1 with an empty intent; deleteCertificate uses code 0
				// and includes the certificate.
				setResult(1, intent);
				finish();
			}
		});
		
		saveButton = (TextView) findViewById(R.id.tv_confirm);
		saveButton.setText(getResources().getString(R.string.str_save));
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setEnabled(false);
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Since certificate is checked as non-null first, this condition holds only when
				// the id is non-empty. Saving therefore needs an existing certificate or a
				// finished upload; otherwise the user is asked to upload first.
				if(certificate!=null && (certificate==null || !TextUtils.isEmpty(certificate.id)))
				{
					saveCertificate();
				} else {
					ToastUtil.getInstance().showText(HJApplication.getAppContext(),getString(R.string.str_upload_first));
				}
			}
		});
		
		//证书内容
		certificateInput = (EditText) findViewById(R.id.tv_certificate);
		certificateInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the certificate's name in step with every keystroke; the button state is
				// updated through the handler rather than directly.
				certificate.certificateName=s.toString().trim();
				messageHandler.obtainMessage(201).sendToTarget();
			}
		});
		
		//删除证书
		deleteButton = (TextView) findViewById(R.id.tv_certificate_delete);
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteCertificate();
			}
		});
		//删除证书图片
		deletePictureButton = (TextView) findViewById(R.id.tv_certificate_delete_picture);
		deletePictureButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearPicture();
			}
		});
		deletePictureButton.setVisibility(View.GONE);
		
		//证书图片显示
		pictureView = (ImageView) findViewById(R.id.iv_certificate_picture);
		
		//添加证书界面
		addLayout = (RelativeLayout) findViewById(R.id.rl_certificate_add);
		
		//编辑证书界面
		editLayout = (RelativeLayout) findViewById(R.id.rl_certificate_edit);
		
		//图片选取界面
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the gallery/camera menu and hides the keyboard so it does not cover the
				// menu.
				photoPicker.show();
				AppUtils.hideKeyboard(context, certificateInput);
			}
		};
		
		addButton1 = (TextView) findViewById(R.id.tv_certificate_add_1);
		addButton2 = (TextView) findViewById(R.id.tv_certificate_add_2);
		addButton1.setOnClickListener(listener);
		addButton2.setOnClickListener(listener);
		
		// Runs after the views exist; photoPicker must be set before either add button can be
		// tapped, because their listener calls photoPicker.show().
		setupPicker(CertificateActivity.this);
	}
	
	private void clearPicture()
	{
	}
	
	/**
	 * Sends the certificate id with operation value 0. On success it returns the certificate with
	 * result code 0 and closes the screen.
	 */
	private void deleteCertificate()
	{
		ResultCallback callback = new ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),getResources().getString(R.string.str_op_success));
				Intent intent = new Intent();
				intent.putExtra("teacher_certificate", certificate);
				setResult(0, intent);
				finish();
			}
			
			@Override
			public void onStart() {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),getResources().getString(R.string.str_net_error));
			}
			
			@Override
			public void onResponse(Object response) {
				
			}
			
			@Override
			public void onProgress(int progress) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),getResources().getString(R.string.str_op_failed));
			}
			
			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),getResources().getString(R.string.str_net_error));
			}
		};
		// The same call as saveCertificate, except that it passes 0 where save passes 1 or 2 and
		// it sends no name.
		MoocApi.updateTeacherInfo(context, 
								4, 
								0, 
								null, 
								null, 
								null, 
								null, 
								null, 
								-1, 
								certificate.id, 
								null, 
								null, 
								null, 
								null, 
								null,
								null, 
								null,
								null,
								callback);
	}
	
	private void pickImage() {
		Intent intent;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 120);
		// Marks that a pick is pending, so the later crop result gets uploaded once.
		awaitingPickedImage = true;
	}
	
	// 拍照
	private void takePhoto() {
		if (AppUtils.isCameraAvailable())
		{
			awaitingPickedImage = true;	
			Intent cameraIntent = new Intent(context,CameraActivity.class);
			// CameraActivity is expected to return the file path as "pic" and the rotation as
			// "degree" (see request 121 in onActivityResult).
			cameraIntent.putExtra("CAMERA_SELECT", 2);
			startActivityForResult(cameraIntent,121);
		} else {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_cant_use_takephoto));
		}
	}
	
	private boolean hasCertificateText()
	{
		return (!TextUtils.isEmpty(certificateInput.getText().toString().trim()));
	}
	
	/**
	 * 保存证书信息
	 */
	private void saveCertificate()
	{
		// 1 means new and 2 means edit. A non-empty id always forces 2: for example, a new
		// certificate that already got an id from its upload is saved as 2.
		int requestType = 1;;
		if(actionType.equalsIgnoreCase("teacher_action_edit"))
		{
			requestType = 2;
		} else if(actionType.equalsIgnoreCase("teacher_action_new")) {
			requestType = 1;
		}
		if(!TextUtils.isEmpty(certificate.id))
		{
			requestType = 2;
		}
		ResultCallback callback = new ResultCallback() {
			
			@Override
			public void onSuccess(Object result) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),getResources().getString(R.string.str_op_success));
			}
			
			@Override
			public void onStart() {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),getResources().getString(R.string.str_net_error));
			}
			
			@Override
			public void onResponse(Object response) {
				
			}
			
			@Override
			public void onProgress(int progress) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),getResources().getString(R.string.str_op_failed));
			}
			
			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),getResources().getString(R.string.str_net_error));
			}
		};
		MoocApi.updateTeacherInfo(context, 
							4, 
							requestType, 
							null, 
							null, 
							null, 
							null, 
							null, 
							-1, 
							certificate.id, 
							null, 
							null, 
							null, 
							null, 
							null,
							null, 
							certificate.certificateName,
							null,
							callback);
	}
	
	private void loadCertificateFromIntent()
	{
		Intent intent = getIntent();
		// An extra that is present means edit mode; a missing one gives a blank certificate in new
		// mode.
		certificate = (CertificateTitle) intent.getSerializableExtra("teacher_certificate");
		if(certificate==null)
		{
			certificate = new CertificateTitle();
			actionType = "teacher_action_new";
		} else {
			actionType = "teacher_action_edit";
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset for every result, so an earlier rotation cannot carry over to this one.
		imageDegree = 0;
		// 121: 拍照, 120: 选择照片, 122: 裁剪
		if (requestCode == 121) {
			if(resultCode == Activity.RESULT_OK)
			{
				String picPath = data.getStringExtra("pic");
				File file = new File(picPath);
				imageDegree = data.getIntExtra("degree", 0);
				if (file != null && file.exists()) 
				{
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
						if (imageDegree != 0) {
							Matrix matrix = new Matrix();
							// Rotates by 360 minus the reported angle. For example, 90 gives
							// setRotate(270), which is the same as a 90° turn counterclockwise.
							matrix.setRotate(360 - imageDegree);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						}
						// Writes the rotated image as a JPEG at quality 60 to the app folder on
						// external storage, named by the current time in milliseconds; mkdirs
						// creates the folder if needed.
						tempPhotoFile = new File(android.os.Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "cn.com.brirerel.mooc"
								+ File.separator + System.currentTimeMillis() + ".jpg");
						tempPhotoFile.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(tempPhotoFile);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
							fos.flush();
						} finally {
							// Closes the stream even when compress or flush throws.
							fos.close();
						}
						file = tempPhotoFile;
						
						Intent intent = new Intent("com.android.camera.action.CROP");
				        intent.setDataAndType(Uri.fromFile(file), "image/*");
				        intent.putExtra("crop", "true");
				        // A 16:9 crop with a 512×288 output, which is 16:9 too: 512/16 = 32 and
				        // 32×9 = 288.
				        intent.putExtra("aspectX", 16);
				        intent.putExtra("aspectY", 9);
				        intent.putExtra("outputX", 512);
				        intent.putExtra("outputY", 288);
				        croppedUri = Uri.parse("file:///"
								+ Environment
										.getExternalStorageDirectory()
										.getPath()
								+ "/cn.com.brirerel.mooc/"
								+ System.currentTimeMillis() + "small.jpg");
				        intent.putExtra("output", croppedUri);
				        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				        // If no activity can handle the crop intent, a toast is shown instead and
				        // the flow stops here.
				        if (AppUtils.canStartActivity(context, intent, false)) {
				            startActivityForResult(intent, 122);
				        }
				        else
				        {
				        	ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_boot_crop_failed));
				        }
				        tempPhotoFile = null;
						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == 120 && resultCode == Activity.RESULT_OK
				&& data.getData() != null) {
			Uri uri = data.getData();
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        intent.putExtra("aspectX", 16);
	        intent.putExtra("aspectY", 9);
	        intent.putExtra("outputX", 512);
	        intent.putExtra("outputY", 288);
	        croppedUri = Uri.parse("file:///"
					+ Environment.getExternalStorageDirectory()
							.getPath()
					+ "/cn.com.brirerel.mooc/"
					+ System.currentTimeMillis() + "small.jpg");
			intent.putExtra("output", croppedUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            if (AppUtils.canStartActivity(context, intent, false)) {
                startActivityForResult(intent, 122);
            }
            else
            {
            	ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_boot_crop_failed));
            }
		} else if (requestCode == 122
				&& resultCode == Activity.RESULT_OK) {
			// The cropped file's path is used to build a new file name with the same suffix, and
			// ImageCompressor writes the result there with a limit argument of 1024.
			String imgFilePath = AppUtils.getPathFromUri(context, croppedUri);
			String saveFileName = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/cn.com.brirerel.mooc/"
					+ System.currentTimeMillis()
					+ FileUtils.getSuffixWithDot(imgFilePath);
			try {
				ImageCompressor imageCompressor = new ImageCompressor();
				imageCompressor.compress(imgFilePath, saveFileName, 1024,
						true);
				File savedFile = new File(saveFileName);
				// Uploads only if the compressed file exists and a pick is pending; clearing the
				// flag first means one pick leads to one upload.
				if (savedFile.exists() && awaitingPickedImage == true) {
					awaitingPickedImage = false;
					uploadCertificate(savedFile);
				}
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			// Hides the menu after the crop result, whether or not the upload started.
			photoPicker.hide();
		} 
	}
	
	@Override
	public void onBackPressed()
	{
		// While the menu is open, Back only closes it.
		if (photoPicker!=null && photoPicker.isShowing())
		{
			photoPicker.hide();
		}
		else
		{
			// performClick sets result code 1 and calls finish before the default back handling
			// runs.
			backButton.performClick();
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the screen every time it resumes, for example after the gallery, camera or crop
		// activity returns.
		messageHandler.obtainMessage(200).sendToTarget();
		try {
			if(photoPicker!=null)
			{
				photoPicker.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到证书信息界面Intent
	 */
	public static Intent createIntent(Context context, CertificateTitle certificate) {
		// Uses the same extra key that loadCertificateFromIntent reads; passing null opens the
		// screen in new mode.
		Intent intent = new Intent(context,
				CertificateActivity.class);
		intent.putExtra("teacher_certificate", certificate);
		return intent;
	}
	
	/**
	 * Static and holding only a weak reference, so pending messages do not keep a finished
	 * activity alive; messages that arrive after the activity has been collected are dropped.
	 */
	private static class CertificateHandler extends Handler
	{

		private final WeakReference<CertificateActivity> activityRef;
		
		
		private CertificateHandler(CertificateActivity activity)
		{
			super();
			activityRef = new WeakReference<CertificateActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CertificateActivity activity = activityRef.get();
			if (activity != null)
			{
				// Only 200 and 201 are handled; any other message code is ignored.
				if(msg.what == 200)
				{
					activity.refreshView();
				}
				else if(msg.what == 201)
				{
					activity.updateSaveButton();
				}
			}
		}
	}

}

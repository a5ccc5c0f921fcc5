/*
 * Lets a teacher enter or edit base profile data (name, gender, organization, ID number, work
 * years and introduction) plus an avatar and front and back ID card pictures, and sends them
 * through MoocApi. loadTeacherInfo picks the mode from the launch intent. Text watchers and
 * dialogs then write each edit into the shared teacherInfo model, which refreshViews draws
 * whenever UiHandler receives message 200. A picture goes from the gallery or camera through a
 * system crop and compression, and is then either kept as a local path in new mode or uploaded at
 * once. Saving validates the views, then either creates the teacher and uploads pending pictures
 * or updates the existing record.
 */
package cn.com.brirerel.mooc.teacher;

import android.app.Activity;
import android.app.Dialog;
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
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import cn.com.brirerel.mooc.imageloader.ImageViewActivity;
import cn.com.brirerel.mooc.main.CameraActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.PopupMenu;
import cn.com.brirerel.mooc.util.StatusBarUtil;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.Validator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class TeacherBaseInfoActivity extends FragmentActivity {

	/**
	 * Static, so it is shared by every instance. It is set when the gallery or camera is launched
	 * and cleared when a crop result is applied, so each pick is applied at most once.
	 */
	public static boolean pickingPhoto = false;
	private Activity activityContext;
	private TeacherBaseInfo teacherInfo;
	/**
	 * Mode strings, compared case-insensitively. New mode keeps pictures local until the teacher
	 * is created. Temp is what new mode becomes after a successful create. Edit and temp both save
	 * through updateTeacher.
	 */
	private String editAction = "action_edit";
	private String newAction = "action_new";
	private String tempAction = "action_temp";
	private String mode = newAction; 
	
	private RelativeLayout headerLayout;
	ImageView backButton;
	
	private TextView confirmButton;
	private EditText nameInput;
	private TextView sexView;
	/**
	 * Selection inside the gender dialog; it is copied into teacherInfo.gender only when the
	 * confirm button is pressed.
	 */
	private int sexChoice;

	private EditText organizationInput;
	private EditText idCardInput;
	private TextView workYearsView;
	private EditText introductionInput;
	private TextView introductionHint;

	private CircleImageView pictureView;
	
	private RelativeLayout idCardPlusAddLayout;
	private TextView idCardPlusAddText;
	public RelativeLayout idCardPlusEditLayout;
	private ImageView idCardPlusPictureView;
	private TextView idCardPlusDeleteView;
	private TextView plusAddAgainView;
	
	private RelativeLayout blusAddLayout;
	private TextView blusAddText;
	public RelativeLayout idCardBlusEditLayout;
	private ImageView blusPictureView;
	private TextView blusDeleteView;
	private TextView blusAddAgainView;
	
	private Dialog sexDialog;

	/**
	 * Local paths of compressed pictures that the server has not yet confirmed. refreshViews shows
	 * them only when the matching server URL is empty, and upload failures reset the two ID card
	 * paths to null.
	 */
	private String idCardPlusPicturePath;
	private String idCardBlusPicturePath;
	private String avatarPicturePath;
	/**
	 * Rotated camera copy that feeds the crop; reset to null once the crop has been requested.
	 */
	private File cameraFile;
	/**
	 * Crop destination, set just before each crop starts and read back when result 122 arrives, so
	 * it must survive between the two calls.
	 */
	private Uri cropOutputUri;
	
	// 0: ID card front, 1: ID card back, 2: avatar
	int photoTarget = 0;
	/**
	 * The popup listener matches the tapped item's text against these entries: index 0 opens the
	 * gallery and index 1 the camera.
	 */
	private String[] photoChoices = {"选择照片", "拍照"};
	PopupMenu photoPopup = null;
	private Activity hostActivity;
	/**
	 * Rotation reported by CameraActivity; reset at the start of every onActivityResult.
	 */
	private int photoDegree = 0;
	
	/**
	 * Created along with the activity on the main thread, so its messages are handled on that
	 * thread.
	 */
	private UiHandler uiHandler = new UiHandler(this);
	private boolean pendingSave = false;
	
	/**
	 * Passing null info leaves the extra absent, which loadTeacherInfo treats as new mode.
	 */
	public static Intent newIntent(Context context, TeacherBaseInfo info) {
		Intent intent = new Intent(context, TeacherBaseInfoActivity.class);
		intent.putExtra("teacher_base_info", info);
		return intent;
	}
	
	/**
	 * Binds each view to the shared teacherInfo model. The text watchers copy trimmed text into it
	 * and post message 201. Picture controls set photoTarget before showing the popup, so later
	 * activity results know which slot to fill. Requires loadTeacherInfo to have run first,
	 * because the work years click reads teacherInfo without a null check.
	 */
	private void init() {
		headerLayout = (RelativeLayout) findViewById(R.id.rl_teacher_base_info_header);
		ThemeActivity.setViewBackgroundColor(headerLayout, ThemeActivity.blueColor);
		
		final TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
		toolbarTitle.setText(R.string.str_teacher_base_info);
		
		backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
		backButton.setImageResource(R.drawable.icon_return_selector);
		// Finishing here discards unsaved edits; onBackPressed also routes through this button.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		confirmButton.setText(getResources().getString(R.string.str_save));
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		
		nameInput = (EditText) findViewById(R.id.tv_surname);
		// Every keystroke rewrites teacherName, and updateTeacher later reads the model rather
		// than the view.
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (teacherInfo != null) {
					teacherInfo.teacherName = s.toString().trim();;
				}
				uiHandler.obtainMessage(201).sendToTarget();
			}
		});
		
		sexView = (TextView) findViewById(R.id.tv_sex);
		// Opens the dialog preselected with the current gender, or 0 when there is no model.
		sexView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.hideKeyboard(activityContext, nameInput);
				if (teacherInfo != null) {
					showSexDialog(teacherInfo.gender);
				} else {
					showSexDialog(0);
				}
			}
		});

		organizationInput = (EditText) findViewById(R.id.tv_organization);
		organizationInput.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (teacherInfo != null) {
					teacherInfo.company = s.toString().trim();
				}
				uiHandler.obtainMessage(201).sendToTarget();
			}
		});

		idCardInput = (EditText) findViewById(R.id.tv_iccard);
		idCardInput.addTextChangedListener(new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (teacherInfo != null) {
					teacherInfo.idNum = s.toString().trim();
				}
				uiHandler.obtainMessage(201).sendToTarget();
			}
		});
		
		workYearsView = (TextView) findViewById(R.id.tv_workyears);
		workYearsView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.hideKeyboard(activityContext, idCardInput);
				// The picker opens at the stored workYears value; teacherInfo is non-null once
				// loadTeacherInfo has run.
				WorkYearsPicker picker = new WorkYearsPicker(activityContext, teacherInfo.workYears);
				picker.setListener(new WorkYearsPicker.InputCallback() {
					@Override
					public void onInput(String s) {
						// Empty input shows a prompt instead of changing the value. A
						// NumberFormatException raised while formatting is logged and leaves
						// workYears unchanged.
						if (teacherInfo != null && !TextUtils.isEmpty(s)) {
							try {
								AppUtils.hideKeyboard(activityContext, nameInput);
								teacherInfo.workYears = AppUtils.formatYears(s);
								// Message 200 makes refreshViews redraw the label from the
								// formatted value.
								uiHandler.obtainMessage(200).sendToTarget();
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						} else {
							ToastUtil.getInstance().showText(HJApplication.getAppContext(), "请输入从业年限");
						}
					}
				});
				picker.setTitle("从业年限");
				picker.show();
			}
		});
		
		introductionInput = (EditText) findViewById(R.id.tv_introduction);
		introductionHint = (TextView) findViewById(R.id.tv_introduction_hint);
		// The remaining-count hint stays hidden until the watcher first runs.
		introductionHint.setVisibility(View.INVISIBLE);
		// Limits the introduction to 200 characters and mirrors it into teacherInfo.introduction.
		introductionInput.addTextChangedListener(new TextLimitWatcher(200, introductionInput, introductionHint));
		
		idCardPlusAddLayout = (RelativeLayout) findViewById(R.id.rl_idcard_picture_plus_add);
		idCardPlusAddText = (TextView) findViewById(R.id.tv_idcard_picture_plus_add);
		
		idCardPlusEditLayout = (RelativeLayout) findViewById(R.id.rl_idcard_picture_plus_edit);
		idCardPlusPictureView = (ImageView) findViewById(R.id.iv_idcard_picture_plus);
		// Only a server URL opens the full-screen viewer; a picture that is still just a local
		// path does nothing on tap.
		idCardPlusPictureView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.frontPicture)) {
					Intent intent = new Intent(activityContext, ImageViewActivity.class);
					intent.putExtra("imageview.url", teacherInfo.frontPicture);
					AppUtils.startActivity(activityContext, intent);
				}
			}
		});
		idCardPlusDeleteView = (TextView) findViewById(R.id.tv_idcard_picture_plus_delete);
		plusAddAgainView = (TextView) findViewById(R.id.tv_idcard_picture_plus_add_again);
		
		idCardPlusDeleteView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deletePlusPicture();
			}
		});
		
		// Shared by the add and add-again labels; photoTarget 0 routes the eventual crop result to
		// the front picture.
		View.OnClickListener addClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				photoTarget = 0;
				photoPopup.show();
				AppUtils.hideKeyboard(activityContext, idCardInput);
			}
		};
		idCardPlusAddText.setOnClickListener(addClickListener);
		plusAddAgainView.setOnClickListener(addClickListener);
		
		blusAddLayout = (RelativeLayout) findViewById(R.id.rl_idcard_picture_blus_add);
		blusAddText = (TextView) findViewById(R.id.tv_idcard_picture_blus_add);
		
		idCardBlusEditLayout = (RelativeLayout) findViewById(R.id.rl_idcard_picture_blus_edit);
		blusPictureView = (ImageView) findViewById(R.id.iv_idcard_picture_blus);
		blusPictureView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.backPicture)) {
					Intent intent = new Intent(activityContext, ImageViewActivity.class);
					intent.putExtra("imageview.url", teacherInfo.backPicture);
					AppUtils.startActivity(activityContext, intent);
				}
			}
		});
		blusDeleteView = (TextView) findViewById(R.id.tv_idcard_picture_blus_delete);
		blusAddAgainView = (TextView) findViewById(R.id.tv_idcard_picture_blus_add_again);
		
		blusDeleteView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteBlusPicture();
			}
		});
		// photoTarget 1 routes the eventual crop result to the back picture.
		View.OnClickListener blusAddClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoTarget = 1;
				photoPopup.show();
				AppUtils.hideKeyboard(activityContext, idCardInput);
			}
		};
		
		blusAddText.setOnClickListener(blusAddClickListener);
		blusAddAgainView.setOnClickListener(blusAddClickListener);
		
		pictureView = (CircleImageView) findViewById(R.id.civ_picture);
		// photoTarget 2 routes the eventual crop result to the avatar.
		pictureView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photoTarget = 2;
				photoPopup.show();
				AppUtils.hideKeyboard(activityContext, idCardInput);
			}
		});	
	}
	
	/**
	 * Clears the back picture. The server request goes out and the local path is dropped straight
	 * away. teacherInfo.backPicture is only emptied in onSuccess, so until then refreshViews keeps
	 * showing the server copy if one exists.
	 */
	private void deleteBlusPicture() {
		ResultCallback resultCallback = new ResultCallback() {

			@Override
			public void onSuccess(Object object) {
				teacherInfo.backPicture = "";
				uiHandler.obtainMessage(200).sendToTarget();
			}

			@Override
			public void onStart() {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						getResources().getString(R.string.str_net_error));
			}
			
			@Override
			public void onResponse(Object object) {}
			
			@Override
			public void onProgress(int progress) {
				// The failure text is shown only in edit mode; in new or temp mode progress
				// reports are silent.
				if (mode.equalsIgnoreCase(editAction)) {
					ToastUtil.getInstance().showText(HJApplication.getAppContext(),
							TeacherBaseInfoActivity.this.getResources().getString(R.string.str_op_failed));
				}
			}
			
			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						getResources().getString(R.string.str_net_error));
			}
		};
		
		// Differs from deletePlusPicture only in the second argument, 6 here against 5 there;
		// every profile argument is null and the int slot is -1.
		MoocApi.updateTeacherInfo(activityContext, 6, 0,
				null, null, null, null, null, -1, null, null, null, null, null, null, null, null,
				null,
				resultCallback);
		
		idCardBlusPicturePath = null;
		uiHandler.obtainMessage(200).sendToTarget();
	}
	
	/**
	 * Mirror of deleteBlusPicture for the front picture: frontPicture is emptied on success, while
	 * idCardPlusPicturePath is cleared at once.
	 */
	private void deletePlusPicture() {
		ResultCallback resultCallback = new ResultCallback() {

			@Override
			public void onSuccess(Object object) {
				teacherInfo.frontPicture = "";
				uiHandler.obtainMessage(200).sendToTarget();
			}

			@Override
			public void onStart() {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						getResources().getString(R.string.str_net_error));
			}
			
			@Override
			public void onResponse(Object object) {}
			
			@Override
			public void onProgress(int progress) {
				if (mode.equalsIgnoreCase(editAction)) {
					ToastUtil.getInstance().showText(HJApplication.getAppContext(),
							TeacherBaseInfoActivity.this.getResources().getString(R.string.str_op_failed));
				}
			}
			
			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						getResources().getString(R.string.str_net_error));
			}
		};
		
		MoocApi.updateTeacherInfo(activityContext, 5, 0,
				null, null, null, null, null, -1, null, null, null, null, null, null, null, null,
				null,
				resultCallback);
		
		idCardPlusPicturePath = null;
		uiHandler.obtainMessage(200).sendToTarget();
	}

	private void pickImageFromGallery() {
		Intent pictureIntent;
		// Below API 19 this uses a generic content picker filtered to images; from 19 on, it uses
		// a pick from the external media store. Both return a Uri as request 120.
		if (Build.VERSION.SDK_INT < 19) {
            pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pictureIntent.setType("image/*");
        } else {
        	pictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
		startActivityForResult(pictureIntent, 120);
		// pickingPhoto must be true by the time crop result 122 arrives, or the cropped picture is
		// ignored.
		pickingPhoto = true;
	}

	/**
	 * Anchors the popup to the first child of the content frame, so the layout's root view must be
	 * a RelativeLayout or the cast fails. This is why onCreate calls it after setContentView.
	 */
	private void setupPhotoPopup(final Activity context) {
		hostActivity = context;
		ViewGroup content = (ViewGroup) context.findViewById(android.R.id.content);
		RelativeLayout layout = (RelativeLayout) content.getChildAt(0);
		photoPopup = new PopupMenu(context, layout, photoChoices, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped item is identified by its trimmed text rather than by position.
				String text = ((TextView) v).getText().toString().trim();
				if (text.equalsIgnoreCase(photoChoices[0])) {
					pickImageFromGallery();
				} else if (text.equalsIgnoreCase(photoChoices[1])) {
					openCamera();
				}
			}
		});
	}

	/**
	 * Returns early with a toast when no camera is usable, leaving pickingPhoto untouched. The
	 * CAMERA_SELECT extra is 2 for either ID card side and 1 for the avatar, and the result
	 * arrives as request 121.
	 */
	private void openCamera() {
		if (!AppUtils.isCameraAvailable()) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),
					getString(R.string.str_cant_use_takephoto));
			return;
		}
		
		pickingPhoto = true;
		Intent intent = new Intent(activityContext, CameraActivity.class);
		if (photoTarget == 0 || photoTarget == 1) {
			intent.putExtra("CAMERA_SELECT", 2);
		} else {
			intent.putExtra("CAMERA_SELECT", 1);	
		}
		startActivityForResult(intent, 121);
	}
	
	/**
	 * Builds a three-row chooser where one check mark at most is visible at a time. Values 0, 1
	 * and 2 preselect the matching row; anything else hides all marks and starts sexChoice at 0.
	 * Row taps only change sexChoice. Confirm copies it into teacherInfo.gender and posts a
	 * refresh, while cancel dismisses the dialog and leaves gender as it was.
	 */
	private void showSexDialog(final int oldSex) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.layout_edit_sex_new, null);
		
		final ImageView baomiIcon = (ImageView) view.findViewById(R.id.iv_sex_baomi_updateprop);
		final ImageView manIcon = (ImageView) view.findViewById(R.id.iv_sex_man_updateprop);
		final ImageView womanIcon = (ImageView) view.findViewById(R.id.iv_sex_woman_updateprop);
		
		if (oldSex == 1 || oldSex == 2 || oldSex == 0) {
			sexChoice = oldSex;
			if (oldSex == 1) {
				manIcon.setVisibility(View.VISIBLE);
				womanIcon.setVisibility(View.GONE);
				baomiIcon.setVisibility(View.GONE);
			} else if (oldSex == 2) {
				manIcon.setVisibility(View.GONE);
				womanIcon.setVisibility(View.VISIBLE);
				baomiIcon.setVisibility(View.GONE);
			} else if (oldSex == 0) {
				baomiIcon.setVisibility(View.VISIBLE);
				manIcon.setVisibility(View.GONE);
				womanIcon.setVisibility(View.GONE);
			} else {
				manIcon.setVisibility(View.GONE);
				womanIcon.setVisibility(View.GONE);
				baomiIcon.setVisibility(View.GONE);
				sexChoice = 0;
			}
		} else {
			manIcon.setVisibility(View.GONE);
			womanIcon.setVisibility(View.GONE);
			baomiIcon.setVisibility(View.GONE);
			sexChoice = 0;
		}
		
		RelativeLayout baomiLayout = (RelativeLayout) view.findViewById(R.id.rl_sex_baomi_updateprop);
		RelativeLayout manLayout = (RelativeLayout) view.findViewById(R.id.rl_sex_man_updateprop);
		RelativeLayout womanLayout = (RelativeLayout) view.findViewById(R.id.rl_sex_woman_updateprop);
		
		// Each row handler sets sexChoice and shows only its own mark.
		baomiLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexChoice = 0;
            	manIcon.setVisibility(View.GONE);
            	womanIcon.setVisibility(View.GONE);
            	baomiIcon.setVisibility(View.VISIBLE);
			}
		});
		
		manLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexChoice = 1;
            	manIcon.setVisibility(View.VISIBLE);
            	womanIcon.setVisibility(View.GONE);
            	baomiIcon.setVisibility(View.GONE);
			}
		});
		
		womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sexChoice = 2;
            	manIcon.setVisibility(View.GONE);
            	womanIcon.setVisibility(View.VISIBLE);
            	baomiIcon.setVisibility(View.GONE);
            }
        });

		// Kept in a field so the cancel handler can dismiss it.
		sexDialog = DialogUtils.showAlert(activityContext, "修改性别", -1, view, null, "确定", "取消",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (teacherInfo != null) {
							teacherInfo.gender = sexChoice;
						}
						
						uiHandler.obtainMessage(200).sendToTarget();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sexDialog.dismiss();
					}
				}, true);
	}
	
	/**
	 * Checks run in a fixed order and stop at the first problem with a toast: name, ID number,
	 * organization, work years, front picture, back picture. Only input that passes all six
	 * returns true.
	 */
	private boolean validateInput() {
		boolean result = false;
		
		String name = nameInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),
					getString(R.string.str_input_teacher_name));
			return result;
		}
		
		// Length is measured after trimming, so " A " counts as one character and is rejected.
		if (!TextUtils.isEmpty(name) && name.length() < 2) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),
					getString(R.string.str_input_name_morethen_2));
			return result;
		}
		
		String idCard = idCardInput.getText().toString().trim();
		// Validator decides the format; an empty string is rejected by this same branch.
		boolean validIdCard = Validator.isValidIdCard(idCard);
		if (TextUtils.isEmpty(idCard) || !validIdCard) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),
					getString(R.string.str_input_iccard));
			return result;
		}
		
		String organization = organizationInput.getText().toString().trim();
		if (TextUtils.isEmpty(organization)) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),
					getString(R.string.str_input_organization));
			return result;
		}
		
		// Work years are judged from the label text that refreshViews writes, not from
		// teacherInfo.workYears.
		String workMonths = workYearsView.getText().toString().trim();
		if (TextUtils.isEmpty(workMonths)) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),
					getString(R.string.str_input_workyears));
			return result;
		}
		
		// Each ID card side passes with either a pending local file or an existing server URL.
		if (TextUtils.isEmpty(idCardPlusPicturePath) && TextUtils.isEmpty(teacherInfo.frontPicture)) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),
					getString(R.string.str_idcard_plus_picture));
			return result;
		}
		
		if (TextUtils.isEmpty(idCardBlusPicturePath) && TextUtils.isEmpty(teacherInfo.backPicture)) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),
					getString(R.string.str_idcard_blus_picture));
			return result;
		}
		
		return true;
	}
	
	/**
	 * Validation reads the views, while the request itself sends teacherInfo, which the watchers
	 * keep in step with them.
	 */
	private void save() {
		if (!validateInput()) {
			return;
		}
		
		// Edit and temp both update an existing record; new creates one first.
		if (mode.equalsIgnoreCase(editAction) || mode.equalsIgnoreCase(tempAction)) {
			updateTeacher();
		} else if (mode.equalsIgnoreCase(newAction)) {
			submitNewTeacher();
		}
	}

	/**
	 * Creates the record with a freshly generated id and empty fields. On success it sends the
	 * real fields through updateTeacher and uploads each pending local picture. Progress value 2
	 * shows a failure toast and closes the screen; other progress values do nothing.
	 */
	private void submitNewTeacher() {
		String taid = AppUtils.generateId();
		MoocApi.addTeacher(activityContext, taid,
				"", "", "", "", 0,
				new ResultCallback() {
					@Override
					public void onStart() {}

					@Override
					public void onResponse(Object object) {}

					@Override
					public void onProgress(int progress) {
						if (2 == progress) {
							ToastUtil.getInstance().showText(HJApplication.getAppContext(), "关联讲师失败！");
							finish();
							return;
						}
					}

					@Override
					public void onError(Exception e) {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(),
								getResources().getString(R.string.str_net_error));
					}

					@Override
					public void onSuccess(Object object) {
						updateTeacher();
						
						if (!TextUtils.isEmpty(idCardPlusPicturePath)) {
							File file = new File(idCardPlusPicturePath);
							uploadPlusPicture(file);
						}
						
						if (!TextUtils.isEmpty(idCardBlusPicturePath)) {
							File file = new File(idCardBlusPicturePath);
							uploadBlusPicture(file);
						}
						
						if (!TextUtils.isEmpty(avatarPicturePath)) {
							File file = new File(avatarPicturePath);
							uploadAvatar(file);
						}
						
						// Switching to temp means a later save calls updateTeacher instead of
						// creating a second record. Later picture picks also upload right away,
						// because onActivityResult only defers uploads in new mode.
						mode = tempAction;
					}
				});
	}
	
	/**
	 * Sends the six profile fields from teacherInfo with the picture slots null, so pictures
	 * change only through the upload and delete calls. onSuccess shows the success toast.
	 */
	private void updateTeacher() {
		ResultCallback resultCallback = new ResultCallback() {

			@Override
			public void onSuccess(Object object) {
				
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						getResources().getString(R.string.str_op_success));
			}

			@Override
			public void onStart() {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						getResources().getString(R.string.str_net_error));
			}
			
			@Override
			public void onResponse(Object object) {}
			
			@Override
			public void onProgress(int progress) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						TeacherBaseInfoActivity.this.getResources().getString(R.string.str_op_failed));
			}
			
			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						getResources().getString(R.string.str_net_error));
			}
		};
		MoocApi.updateTeacherInfo(activityContext, 0, 2,
				teacherInfo.idNum, teacherInfo.teacherName, teacherInfo.workYears,
				teacherInfo.company, teacherInfo.introduction,
				teacherInfo.gender, null, null, null, null, null, null, null, null,
				null,
				resultCallback);
	}

	/**
	 * Redraws every view from teacherInfo and the pending local paths. Text fields are only
	 * overwritten when the model value is non-empty, so an empty model never clears what the user
	 * typed. Setting an EditText's text fires its watcher, which writes the trimmed text back into
	 * the model and posts message 201.
	 */
	private void refreshViews() {
		// 显示性别
		if (teacherInfo != null) {
			// Genders other than 0, 1 and 2 leave the label unchanged.
			if (teacherInfo.gender == 0) {
				sexView.setText("保密");
			} else if (teacherInfo.gender == 1) {
				sexView.setText("男");
			} else if (teacherInfo.gender == 2) {
				sexView.setText("女");
			}
		}
		
		// 显示姓名
		if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.teacherName)) {
			nameInput.setText(teacherInfo.teacherName);
		}
		
		// 显示从业年限
		if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.workYears)) {
			// The label wraps the formatted value, and validateInput later checks that label for
			// emptiness.
			workYearsView.setText("从业年限 " + AppUtils.formatYears(teacherInfo.workYears) + "年");
		}

		// 显示所属机构
		if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.company)) {
			organizationInput.setText(teacherInfo.company);
		}
		
		// 显示身份证号
		if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.idNum)) {
			idCardInput.setText(teacherInfo.idNum);
		}
						
		// 显示讲师介绍
		if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.introduction)) {
			introductionInput.setText(teacherInfo.introduction);
		}
		
		// A server avatar URL wins over a local file; with neither, the avatar view keeps whatever
		// it showed before.
		if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.picture)) {
			ImageLoader.getInstance().displayImage(activityContext, pictureView, teacherInfo.picture);
		} else if (teacherInfo != null && !TextUtils.isEmpty(avatarPicturePath)){
			ImageLoader.getInstance().displayImage(pictureView, "file://" + avatarPicturePath);
		}
		
		// 显示身份证正面照片
		if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.frontPicture)) {
			idCardPlusAddLayout.setVisibility(View.GONE);
			idCardPlusEditLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(activityContext, idCardPlusPictureView, teacherInfo.frontPicture);
		} else if (!TextUtils.isEmpty(idCardPlusPicturePath)){
			idCardPlusAddLayout.setVisibility(View.GONE);
			idCardPlusEditLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(idCardPlusPictureView, "file://" + idCardPlusPicturePath);
		} else {
			idCardPlusAddLayout.setVisibility(View.VISIBLE);
			idCardPlusEditLayout.setVisibility(View.GONE);
		}

		// 显示身份证反面照片
		if (teacherInfo != null && !TextUtils.isEmpty(teacherInfo.backPicture)) {
			blusAddLayout.setVisibility(View.GONE);
			idCardBlusEditLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(activityContext, blusPictureView, teacherInfo.backPicture);
		} else if (!TextUtils.isEmpty(idCardBlusPicturePath)){
			blusAddLayout.setVisibility(View.GONE);
			idCardBlusEditLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(blusPictureView, "file://" + idCardBlusPicturePath);
		} else {
			blusAddLayout.setVisibility(View.VISIBLE);
			idCardBlusEditLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must run before init, since listeners and refreshViews rely on teacherInfo and mode. With an
	 * extra from newIntent the screen edits that object; without one it starts in new mode with an
	 * empty model, so teacherInfo is never null afterwards.
	 */
	private void loadTeacherInfo() {		
		teacherInfo = (TeacherBaseInfo) getIntent().getSerializableExtra("teacher_base_info");
		if (teacherInfo != null) {
			mode = editAction;
		} else {
			mode = newAction;
			teacherInfo = new TeacherBaseInfo();
		}
	}
	
	/**
	 * Caps the text at mMaxChars, shows how many characters remain and copies the trimmed text
	 * into teacherInfo.introduction. onTextChanged records where the last insertion ended, and
	 * afterTextChanged trims from just before that point. The excess is therefore removed from the
	 * newly typed or pasted text rather than from the end of the field.
	 */
	public class TextLimitWatcher implements TextWatcher {

        private int mMaxChars = 0;
        private EditText counterInput = null;
        private TextView countView = null;

        public TextLimitWatcher(int maxChars, EditText et, TextView counter) {
            setMaxChars(maxChars);
            counterInput = et;
            countView = counter;
        }

        /**
         * Counts UTF-16 units, so both halves of a surrogate pair count toward the limit.
         */
        protected int countChars(CharSequence s) {
            return s.length();
        }

        /**
         * Negative limits are clamped to 0.
         */
        public final void setMaxChars(int maxChars) {
            if (maxChars >= 0) {
                mMaxChars = maxChars;
            } else {
                mMaxChars = 0;
            }
        }

        private int mSelectionEnd = 0;

        public void afterTextChanged(Editable s) {
            // Example: with 198 characters and five pasted at the end, mSelectionEnd is 203. The
            // loop removes the characters at 202, 201 and 200, which keeps the first two pasted
            // characters and a length of 200.
            while (countChars(s) > mMaxChars) {
                mSelectionEnd--;
                s.delete(mSelectionEnd, mSelectionEnd + 1);
            }

            if (counterInput != null && countView != null) {
                String info = counterInput.getText().toString();
                // Example with the 200 limit: 150 characters shows 50 remaining.
                int mod = mMaxChars - info.length();
                countView.setVisibility(View.VISIBLE);
                countView.setText("还可以输入 " + String.valueOf(mod) + "字");
            }

            if (teacherInfo != null) {
            	teacherInfo.introduction = s.toString().trim();
            }
        	
        	uiHandler.obtainMessage(201).sendToTarget();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        	// End index of the inserted text; for a pure deletion count is 0, so it equals start.
        	mSelectionEnd = start + count;
        }
    }

	/**
	 * Routes four request codes: 209 brings back a work-years string, 121 a camera file, 120 a
	 * gallery Uri and 122 the crop output. Camera and gallery results both lead to crop request
	 * 122, whose output is compressed and then either kept locally or uploaded, depending on mode.
	 * An IOException from writing or compressing is logged, and the rest of that result is
	 * dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		photoDegree = 0;
		try {
			if (requestCode == 209) {
				if (resultCode == Activity.RESULT_OK) {
					// This value is stored exactly as returned, without formatYears.
					String years = data.getStringExtra("teacher_workyears");
					if (teacherInfo != null && !TextUtils.isEmpty(years)) {
						teacherInfo.workYears = years;
						uiHandler.obtainMessage(200).sendToTarget();
					}
				}
			} else if (requestCode == 121) {
				if (resultCode == Activity.RESULT_OK) {
					File file = new File(data.getStringExtra("pic"));
					// The decoded bitmap is counter-rotated: a reported 90 becomes a 270-degree
					// rotation, which turns the image the same way as -90.
					photoDegree = data.getIntExtra("degree", 0);
					if (file != null && file.exists()) {
						BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			            factoryOptions.inJustDecodeBounds = false;
			            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), factoryOptions);
			            if (photoDegree != 0) {
			            	Matrix matrix = new Matrix();  
							matrix.setRotate(360 - photoDegree);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			            }
			            // The rotated copy is written as JPEG at quality 60 into an app-named
			            // folder on external storage, named with a millisecond timestamp; mkdirs
			            // creates the folder on first use.
			            cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator +
								"cn.com.brirerel.mooc" + File.separator + System.currentTimeMillis() + ".jpg");
			            cameraFile.getParentFile().mkdirs();
			            FileOutputStream fos = new FileOutputStream(cameraFile);
			            try {
			            	bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			            	fos.flush();
			            } finally {
			            	fos.close();
			            }
		                
		                Intent cropIntent = new Intent("com.android.camera.action.CROP");
						cropIntent.setDataAndType(Uri.fromFile(cameraFile), "image/*");
						// ID card sides crop at 16:9 and 512 by 288, since 512 × 9 / 16 = 288. The
						// avatar crops square at 512 by 512.
						if (photoTarget == 0 || 1 == photoTarget) {
							cropIntent.putExtra("crop", "true");
			                cropIntent.putExtra("aspectX", 16);
			                cropIntent.putExtra("aspectY", 9);
			                cropIntent.putExtra("outputX", 512);
			                cropIntent.putExtra("outputY", 288);
						} else {
							cropIntent.putExtra("crop", "true");
			                cropIntent.putExtra("aspectX", 1);
			                cropIntent.putExtra("aspectY", 1);
			                cropIntent.putExtra("outputX", 512);
			                cropIntent.putExtra("outputY", 512);
						}
						
						// Stored in the field because crop result 122 only arrives later and must
						// read this same Uri.
						cropOutputUri = Uri.parse("file:///"
								+ Environment.getExternalStorageDirectory().getPath()
								+ "/cn.com.brirerel.mooc/" + System.currentTimeMillis() + "small.jpg");
						cropIntent.putExtra("output", cropOutputUri);
						cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
							
						// The crop is launched only when some activity can handle it; otherwise
						// the picture is dropped with a toast.
						if (AppUtils.canStartActivity(activityContext, cropIntent, false)) {
							startActivityForResult(cropIntent, 122);
						} else {
							ToastUtil.getInstance().showText(HJApplication.getAppContext(),
									getString(R.string.str_boot_crop_failed));
						}
						cameraFile = null;
					}
	            }
			} else if (resultCode == Activity.RESULT_OK && data != null &&
					data.getData() != null && requestCode == 120) {
				Uri selectedImage = data.getData();
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(selectedImage, "image/*");
				
				if (photoTarget == 0 || 1 == photoTarget) {
					cropIntent.putExtra("crop", "true");
	                cropIntent.putExtra("aspectX", 16);
	                cropIntent.putExtra("aspectY", 9);
	                cropIntent.putExtra("outputX", 512);
	                cropIntent.putExtra("outputY", 288);
				} else {
					cropIntent.putExtra("crop", "true");
	                cropIntent.putExtra("aspectX", 1);
	                cropIntent.putExtra("aspectY", 1);
	                cropIntent.putExtra("outputX", 512);
	                cropIntent.putExtra("outputY", 512);
				}
				
				cropOutputUri = Uri.parse("file:///"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/cn.com.brirerel.mooc/" + System.currentTimeMillis() + "small.jpg");
				cropIntent.putExtra("output", cropOutputUri);
				cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				if (AppUtils.canStartActivity(activityContext, cropIntent, false)) {
					startActivityForResult(cropIntent, 122);
				} else {
					ToastUtil.getInstance().showText(HJApplication.getAppContext(),
							getString(R.string.str_boot_crop_failed));
				}
			} else if (requestCode == 122 &&	resultCode == Activity.RESULT_OK) {
				// The compressed copy keeps the suffix of the crop output and gets a new timestamp
				// name.
				String realPath = AppUtils.getPathFromUri(activityContext, cropOutputUri);
				String filePath = Environment.getExternalStorageDirectory().getPath()
						+ "/cn.com.brirerel.mooc/" + System.currentTimeMillis()
						+ FileUtils.getSuffixWithDot(realPath);
				
				try {
					new ImageCompressor().compress(realPath, filePath, 1024, true);
					
					File file = new File(filePath);
					// pickingPhoto gates the result, so a crop result that arrives with the flag
					// already cleared changes nothing; photoTarget picks the slot.
					if (file.exists() && pickingPhoto) {
						pickingPhoto = false;
						if (photoTarget == 0) {
							idCardPlusPicturePath = filePath;
							// In new mode the record does not exist yet, so the path waits for
							// submitNewTeacher; in other modes it is uploaded now.
							if (mode.equalsIgnoreCase(newAction)) {
								uiHandler.obtainMessage(200).sendToTarget();
							} else {
								uploadPlusPicture(file);
							}
						} else if (1 == photoTarget) {
							idCardBlusPicturePath = filePath;
							if (mode.equalsIgnoreCase(newAction)) {
								uiHandler.obtainMessage(200).sendToTarget();
							} else {
								uploadBlusPicture(file);
							}
						} else if (2 == photoTarget) {
							avatarPicturePath = filePath;
							if (mode.equalsIgnoreCase(newAction)) {
								uiHandler.obtainMessage(200).sendToTarget();
							} else {
								uploadAvatar(file);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Runs after any crop result with RESULT_OK, including one whose compression
				// failed.
				photoPopup.hide();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads with type "5". On success the first returned string becomes teacherInfo.picture,
	 * which refreshViews then prefers over the local file; the other callbacks are empty.
	 */
	private void uploadAvatar(File file) {
		ResultCallback resultCallback = new ResultCallback() {

			@Override
			public void onStart() {}

			@Override
			public void onResponse(Object object) {}

			@Override
			public void onProgress(int progress) {}

			@Override
			public void onError(Exception e) {}

			@Override
			public void onSuccess(Object object) {
				String[] pics = (String[]) object;
				String originPath = pics[0];
				String bitmapPath = pics[1];
				if (teacherInfo != null && !TextUtils.isEmpty(originPath)) {
					teacherInfo.picture = originPath;
					uiHandler.obtainMessage(200).sendToTarget();
				}
			}
		};
		MoocApi.uploadFiles(activityContext, "5", null, null, null,
				file, resultCallback);
	}

	/**
	 * Uploads with type "3". The result is a String array whose first entry becomes frontPicture.
	 * On error the local path is cleared, so the add layout returns unless a server picture
	 * already exists.
	 */
	private void uploadPlusPicture(final File file) {
		ResultCallback resultCallback = new ResultCallback() {

			@Override
			public void onStart() {}

			@Override
			public void onResponse(Object object) {}

			@Override
			public void onProgress(int progress) {}

			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						getResources().getString(R.string.str_net_error));
				idCardPlusPicturePath = null;
				uiHandler.obtainMessage(200).sendToTarget();
			}

			@Override
			public void onSuccess(Object object) {
				String[] pics = (String[]) object;
				String originPath = pics[0];
				String bitmapPath = pics[1];
				if (teacherInfo != null && !TextUtils.isEmpty(originPath)) {
					teacherInfo.frontPicture = originPath;
					uiHandler.obtainMessage(200).sendToTarget();
				}
			}
		};
		MoocApi.uploadFiles(activityContext, "3", null, null, null,
				file, resultCallback);
	}
	
	/**
	 * Same flow as uploadPlusPicture for the back picture, using type "4" and backPicture.
	 */
	private void uploadBlusPicture(final File file) {
		ResultCallback resultCallback = new ResultCallback() {

			@Override
			public void onStart() {}

			@Override
			public void onResponse(Object object) {}

			@Override
			public void onProgress(int progress) {}

			@Override
			public void onError(Exception e) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(),
						getResources().getString(R.string.str_net_error));
				idCardBlusPicturePath = null;
				uiHandler.obtainMessage(200).sendToTarget();
			}

			@Override
			public void onSuccess(Object object) {
				String[] pics = (String[]) object;
				String originPath = pics[0];
				String bitmapPath = pics[1];
				if (teacherInfo != null && !TextUtils.isEmpty(originPath)) {
					teacherInfo.backPicture = originPath;
					uiHandler.obtainMessage(200).sendToTarget();
				}
			}
		};
		MoocApi.uploadFiles(activityContext, "4", null, null, null,
				file, resultCallback);
	}
	
	@Override
	public void onBackPressed() {
		// A visible photo popup absorbs the back press; otherwise the back button's listener
		// finishes the activity.
		if (photoPopup != null && photoPopup.isShowing()) {
			photoPopup.hide();
		} else {
			backButton.performClick();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: loadTeacherInfo sets teacherInfo and mode before init wires listeners
		// that use them, and setupPhotoPopup needs the content view from setContentView. The first
		// refresh comes from onResume posting message 200.
		activityContext = this;
		setContentView(R.layout.activity_teacher_base_info);
		
		StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
		// Resize mode lets the layout shrink when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		loadTeacherInfo();
		init();
		setupPhotoPopup(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Every resume, including a return from the gallery, camera or crop, redraws from the
		// model and hides the photo popup; any exception from hiding is logged.
		uiHandler.obtainMessage(200).sendToTarget();
		
		try {
			if (photoPopup != null) {
				photoPopup.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; a
	 * message handled after the activity has been collected is ignored.
	 */
	private static class UiHandler extends Handler {

		private final WeakReference<TeacherBaseInfoActivity> activityRef;
		
        private UiHandler(final TeacherBaseInfoActivity activity) {
            activityRef = new WeakReference<TeacherBaseInfoActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            final TeacherBaseInfoActivity activity = activityRef.get();
            if (activity != null) {
            	// 200: refresh the views, 201: input changed
            	if (msg.what == 200) {
	            	activity.refreshViews();
	            } else if (msg.what == 201) {
	            	activity.onInfoChanged();
	            }
            }
        }
    }
	
	private void onInfoChanged() {
	}
}

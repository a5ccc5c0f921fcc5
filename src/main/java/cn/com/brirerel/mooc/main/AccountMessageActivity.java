/*
 * Shows and edits the signed-in user's profile: avatar, name, phone, sex, email, QQ, birthday and
 * area. The Account is read from the CacheManager under the key "account" on create. Each edit
 * writes the changed field back to that cache entry, calls AppUtils.refreshCache and then
 * syncAccount, which re-reads the cache and sends the account to UserApi.updateUserInfo. Avatar
 * changes run through activity results: the gallery (120) or CameraActivity (121) leads to a
 * system crop (122), whose output is compressed and uploaded, after which reloadAccount fetches
 * the user info and rebuilds the views. Leaving by the back icon or back key is refused while a
 * cached account has an empty name.
 */
package cn.com.brirerel.mooc.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.imageloader.ImageCompressor;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.share.LoadingDialog;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.PopupMenu;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Implements OnClickListener itself so every profile row registered with this routes to the one
 * onClick switch on view id.
 */
public class AccountMessageActivity extends ThemeActivity
		implements OnClickListener {

	private ImageView toolbarBackIcon;

	private TextView toolbarTitle;

	/**
	 * Set to this in onCreate before any other method runs; used as the context for dialogs, API
	 * calls and startActivityForResult.
	 */
	private Activity activity;

	/**
	 * Current profile shown on screen; replaced from the cache in several places and null when the
	 * cache holds no account; the dialogs write their results into it.
	 */
	private Account account;

	private RelativeLayout usernameLayout;

	private TextView usernameText;

	private RelativeLayout phoneLayout;

	private TextView phoneText;

	private RelativeLayout sexLayout;

	private TextView sexText;

	private RelativeLayout emailLayout;

	private TextView emailText;

	private RelativeLayout qqLayout;

	private TextView qqText;

	/**
	 * Last edit dialog shown; each dialog's cancel button cancels whatever this field holds at
	 * that moment.
	 */
	Dialog dialog;

	private RelativeLayout birthdayLayout;
	private TextView birthdayText;
	/**
	 * Rebuilt on each birthday-row click, so the picker always starts from the account's current
	 * birthday.
	 */
	private com.bigkoo.pickerview.TimePickerView birthdayPicker;

	private LoadingDialog shareHelper;

	private RelativeLayout areaLayout;
	private TextView areaText;

	private ArrayList<String> provinces = new ArrayList<String>();
	/**
	 * Filled by loadAreaData with one name per parsed province, in the asset's order.
	 */
	private ArrayList<String> provinceNames = new ArrayList<String>();

	// 城市名称列表
	private ArrayList<ArrayList<String>> cityNameLists = new ArrayList<ArrayList<String>>();

	// 所有省
	private ArrayList<ProvinceModel> provinceList = null;

	// 所有市
	private ArrayList<String> cities;

	/**
	 * Explicit intent for this screen; callers start it themselves.
	 */
	public static Intent getStartIntent(Context context) {

		return new Intent(context, AccountMessageActivity.class);
	}

	private RelativeLayout headerLayout;

	private CircleImageView headerImage;

	private RelativeLayout toolbarLayout;

	private RelativeLayout rootLayout;

	private Activity dialogActivity;

	/**
	 * Labels shown in the photo popup and also matched against the clicked text: index 0 opens the
	 * gallery, index 1 the camera.
	 */
	private String[] photoOptions = new String[] { "选择照片", "拍照" };
	PopupMenu photoPopup = null;

	/**
	 * Set when the gallery or camera is launched; the crop result uploads only while it is true
	 * and clears it first, so one pick gives at most one upload. Being static, it is shared by
	 * every instance of this screen.
	 */
	public static boolean photoPending = false;

	/**
	 * Rotation reported by CameraActivity in its "degree" extra; reset to 0 at the start of every
	 * activity result.
	 */
	private int photoDegree = 0;
	/**
	 * JPEG written from the camera photo for the crop step; cleared to null once the crop intent
	 * is handled, while the file stays on disk.
	 */
	private File compressedFile;
	/**
	 * File URI the cropper writes to; kept in a field because it is read back only when request
	 * 122 returns.
	 */
	private Uri cropOutputUri;
	private boolean pendingFlag = false;
	/**
	 * Sex picked in the sex dialog; saved into the account only when the dialog is confirmed.
	 */
	private String selectedSex;

	/**
	 * Anchors the popup on the first child of the content view, cast to RelativeLayout, so the
	 * activity's root layout must be a RelativeLayout. Needs setContentView to have run first.
	 */
	private void initPhotoPopup(final Activity activity) {

		dialogActivity = activity;
		ViewGroup vg = (ViewGroup) activity
				.findViewById(android.R.id.content);
		RelativeLayout container = (RelativeLayout) vg.getChildAt(0);
		photoPopup = new PopupMenu(activity, container, photoOptions,
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The choice is found by comparing the trimmed label text ignoring case,
						// so the texts the popup shows must equal photoOptions.
						String photoText = ((TextView) v).getText().toString()
								.trim();
						if (photoText.equalsIgnoreCase(photoOptions[0])) {
							pickFromGallery();
						} else if (photoText.equalsIgnoreCase(photoOptions[1])) {
							takePhoto();
						}
					}
				});
	}

	/**
	 * Sends the file with the user token and the type "1"; on success reloadAccount fetches the
	 * new picture into the cache and redraws the views. Errors and responses are ignored.
	 */
	private void uploadAvatar(File file) {

		final String sessionId = AppUtils.getUserToken();
		UserApi.uploadUserPicture(activity, sessionId, "1", file,
				new ResultCallback() {

					@Override
					public void onStart() {

					}

					@Override
					public void onProgress(int progress) {

						// Progress is only logged, no UI changes.
						Logger.error("交通云教育_", "上传用户头像结果：" + progress);
					}

					@Override
					public void onSuccess(Object result) {

						reloadAccount();
					}

					@Override
					public void onResponse(Object response) {

					}

					@Override
					public void onError(Exception e) {

					}
				});

	}

	/**
	 * Marks the current sex with its icon. An empty value, the placeholder "未设置" or any unknown
	 * value shows no icon but preselects "保密", so confirming without tapping saves "保密".
	 */
	private void showSexDialog(String sex) {

		View dialogLayout = LayoutInflater.from(AccountMessageActivity.this)
				.inflate(R.layout.layout_edit_sex_new, rootLayout, false);
		final ImageView secretIcon = (ImageView) dialogLayout
				.findViewById(R.id.iv_sex_baomi_updateprop);
		final ImageView manIcon = (ImageView) dialogLayout
				.findViewById(R.id.iv_sex_man_updateprop);
		final ImageView womanIcon = (ImageView) dialogLayout
				.findViewById(R.id.iv_sex_woman_updateprop);
		// "未设置" is the placeholder initViews puts in the sex text when no valid sex is stored.
		if (TextUtils.isEmpty(sex) || sex.equalsIgnoreCase("未设置")) {
			manIcon.setVisibility(View.GONE);
			womanIcon.setVisibility(View.GONE);
			secretIcon.setVisibility(View.GONE);
			selectedSex = "保密";
		} else {
			selectedSex = sex;
			if (sex.equalsIgnoreCase("男")) {
				manIcon.setVisibility(View.VISIBLE);
				womanIcon.setVisibility(View.GONE);
				secretIcon.setVisibility(View.GONE);
			} else if (sex.equalsIgnoreCase("女")) {
				manIcon.setVisibility(View.GONE);
				womanIcon.setVisibility(View.VISIBLE);
				secretIcon.setVisibility(View.GONE);
			} else if (sex.equalsIgnoreCase("保密")) {
				secretIcon.setVisibility(View.VISIBLE);
				manIcon.setVisibility(View.GONE);
				womanIcon.setVisibility(View.GONE);
			} else {
				secretIcon.setVisibility(View.GONE);
				manIcon.setVisibility(View.GONE);
				womanIcon.setVisibility(View.GONE);
				selectedSex = "保密";
			}
		}
		RelativeLayout secret = (RelativeLayout) dialogLayout
				.findViewById(R.id.rl_sex_baomi_updateprop);
		dialogLayout.findViewById(R.id.rl_sex_baomi_mid_updateprop);
		RelativeLayout man = (RelativeLayout) dialogLayout
				.findViewById(R.id.rl_sex_man_updateprop);
		RelativeLayout woman = (RelativeLayout) dialogLayout
				.findViewById(R.id.rl_sex_woman_updateprop);

		// Each row tap only sets selectedSex and shows that row's icon alone; nothing is saved
		// until confirm.
		man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				selectedSex = "男";

				manIcon.setVisibility(View.VISIBLE);
				womanIcon.setVisibility(View.GONE);
				secretIcon.setVisibility(View.GONE);
			}
		});
		woman.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				selectedSex = "女";

				manIcon.setVisibility(View.GONE);
				womanIcon.setVisibility(View.VISIBLE);
				secretIcon.setVisibility(View.GONE);
			}
		});
		secret.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				selectedSex = "保密";

				manIcon.setVisibility(View.GONE);
				womanIcon.setVisibility(View.GONE);
				secretIcon.setVisibility(View.VISIBLE);
			}
		});

		dialog = DialogUtils.showAlert(activity,
				"请选择性别", -1, dialogLayout, null,
				getString(R.string.str_sure),
				getString(R.string.str_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Every branch above sets selectedSex, so this check passes whenever the
						// dialog was built here.
						if (!TextUtils.isEmpty(selectedSex)) {
							// Cache is written before syncAccount, which sends the cached copy
							// rather than this field.
							account.sex = selectedSex;
							sexText.setText(account.sex);
							CacheManager
									.getInstance(activity)
									.put("account", account);
							AppUtils.refreshCache();
							syncAccount();
						}

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.cancel();

					}
				}, true);

	}

	/**
	 * Prefills the current address unless it is empty or the placeholder.
	 */
	private void showEmailDialog(String email) {

		View dialogLayout = LayoutInflater.from(AccountMessageActivity.this)
				.inflate(R.layout.layout_edit_email_new, rootLayout, false);
		final EditText emailInput = (EditText) dialogLayout
				.findViewById(R.id.editTextDialogEmailInput);

		if (!TextUtils.isEmpty(email) && !email.equalsIgnoreCase("未设置")) {
			emailInput.setText(email);
		}

		dialog = DialogUtils.showAlert(activity,
				"请设置邮箱地址", -1, dialogLayout, null,
				getString(R.string.str_sure),
				getString(R.string.str_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String content = emailInput.getText()
								.toString().trim();
						// The address must end in a dot followed by at least two letters. Each
						// domain label must end in a letter or digit; the part before "@" may hold
						// letters, digits and . _ % + | -. Empty or failing input only shows a
						// toast and leaves the account unchanged.
						String regExp = "^[a-z0-9A-Z._%+|-]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$";
						boolean flag = content.matches(regExp);

						if (TextUtils.isEmpty(content) || !flag) {
							ToastUtil
									.getInstance()
									.showText(
											HJApplication
													.getAppContext(),
											getString(R.string.str_email_must_be_right));
						} else {
							// Only a matching address reaches the account, cache and server.
							account.email = content;
							emailText.setText(account.email);
							CacheManager
									.getInstance(activity)
									.put("account", account);
							AppUtils.refreshCache();
							syncAccount();
						}

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.cancel();

					}
				}, true);

		// Focus is set now; the keyboard is requested 200 ms later from the Timer's own thread,
		// after showAlert has returned.
		emailInput.requestFocus();
		new Timer().schedule(new TimerTask() {
			public void run() {
				AppUtils.showKeyboard(AccountMessageActivity.this, emailInput);
			}
		}, 200);
	}

	/**
	 * Prefills the current name unless it is empty or the placeholder; an empty trimmed entry is
	 * ignored silently, with no toast, and the account keeps its old name.
	 */
	private void showUsernameDialog(String username) {

		View dialogLayout = LayoutInflater.from(AccountMessageActivity.this)
				.inflate(R.layout.layout_edit_username_new, rootLayout, false);
		final EditText input = (EditText) dialogLayout
				.findViewById(R.id.editTextDialogUserInput);

		if (!TextUtils.isEmpty(username) && !username.equalsIgnoreCase("未设置")) {
			input.setText(username);
		}

		dialog = DialogUtils.showAlert(activity,
				"请设置用户名", -1, dialogLayout, null,
				getString(R.string.str_sure),
				getString(R.string.str_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String content = input.getText().toString()
								.trim();
						if (!TextUtils.isEmpty(content)) {
							// The non-empty name also lets the back icon and back key leave this
							// screen.
							account.name = content;
							usernameText.setText(account.name);
							CacheManager
									.getInstance(activity)
									.put("account", account);
							AppUtils.refreshCache();
							syncAccount();
						}

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.cancel();

					}
				}, true);

		input.requestFocus();
		new Timer().schedule(new TimerTask() {
			public void run() {
				AppUtils.showKeyboard(AccountMessageActivity.this, input);
			}
		}, 200);
	}

	private void pickFromGallery() {

		Intent galleryIntent = null;
		if (Build.VERSION.SDK_INT < 19) {
			galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.setType("image/*");
		} else {
			galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		activity.startActivityForResult(galleryIntent, 120);
		// Set after launching, so the later crop result is allowed to upload.
		photoPending = true;
	}

	/**
	 * Without a usable camera only a toast is shown and photoPending stays unchanged. Otherwise
	 * CameraActivity runs with CAMERA_SELECT 1 and must return "pic" and "degree" extras as
	 * request 121.
	 */
	private void takePhoto() {

		boolean supported = AppUtils.isCameraAvailable();
		if (!supported) {
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),
					getString(R.string.str_cant_use_takephoto));
			return;
		}
		photoPending = true;
		Intent cameraIntent = new Intent(activity, CameraActivity.class);
		cameraIntent.putExtra("CAMERA_SELECT", 1);
		activity.startActivityForResult(cameraIntent, 121);

	}

	/**
	 * Years run from 60 before the current year up to the current year; with current year Y the
	 * range is Y-60 to Y.
	 */
	private void showBirthdayPicker() {

		try {
			birthdayPicker = new com.bigkoo.pickerview.TimePickerView(
					AccountMessageActivity.this,
					com.bigkoo.pickerview.TimePickerView.Type.YEAR_MONTH_DAY);
			birthdayPicker.setTitle(getString(R.string.str_birthday_set));

			Calendar calCurrent = Calendar.getInstance();
			int minYear = calCurrent.get(Calendar.YEAR) - 60;
			int maxYear = calCurrent.get(Calendar.YEAR);
			birthdayPicker.setRange(minYear, maxYear);

			long time = System.currentTimeMillis();
			// An unparsable or missing birthday falls back to now, so the picker always has a
			// start date.
			try {
				time = DateUtil.parseDate(account.birthday);
			} catch (Exception e) {
				time = System.currentTimeMillis();
				e.printStackTrace();
			}
			birthdayPicker.setTime(new Date(time));

			birthdayPicker.setCyclic(false);
			birthdayPicker.setCancelable(true);
			birthdayPicker
					.setOnTimeSelectListener(new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
						@Override
						public void onTimeSelect(Date date) {

							// Stored as yyyy-MM-dd, for example a picked day of month 3 in month 7
							// becomes "...-07-03", then cached, shown and synced.
							account.birthday = String.valueOf(DateFormat.format(
									"yyyy-MM-dd", date));
							CacheManager.getInstance(AccountMessageActivity.this).put("account", account);
							AppUtils.refreshCache();
							birthdayText.setText(account.birthday);
							syncAccount();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up each row, sets its click listener and fills its text from account. Runs on create
	 * and again after reloadAccount succeeds. Sex, email and QQ show the placeholder "未设置" when
	 * empty; name and birthday show an empty text; phone and area keep the layout's text.
	 */
	private void initViews() {

		headerLayout = (RelativeLayout) findViewById(R.id.rl_account_header_picture);
		headerLayout.setOnClickListener(this);
		headerImage = (CircleImageView) findViewById(R.id.iv_account_header_picture);
		// The avatar is loaded only when a picture address is stored; otherwise the layout's
		// default image stays.
		if (account != null && !TextUtils.isEmpty(account.picture)) {
			ImageLoader.getInstance().displayImage(activity, headerImage,
					account.picture);
		}

		toolbarBackIcon = (ImageView) findViewById(R.id.iv_toolbar_back);
		toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);

		toolbarBackIcon.setImageResource(R.drawable.icon_return_normal);
		// Re-reads the cached account: with an empty name it shows a toast and opens the name
		// dialog instead of closing. A null cached account lets the screen close.
		toolbarBackIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				account = (Account) CacheManager.getInstance(
						HJApplication.getAppContext()).getAsObject("account");
				if (account != null && TextUtils.isEmpty(account.name)) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							getString(R.string.str_user_name_cant_empty));
					usernameLayout.performClick();
				} else {
					finish();
				}
			}
		});
		toolbarTitle.setText(R.string.str_my_information);

		/**
		 * 用户名
		 */
		usernameLayout = (RelativeLayout) findViewById(R.id.rl_username);
		usernameLayout.setOnClickListener(this);
		usernameText = (TextView) findViewById(R.id.tv_username);
		if (account != null && !TextUtils.isEmpty(account.name)) {
			usernameText.setText(account.name);
		} else {
			usernameText.setText("");
		}

		/**
		 * 手机号
		 */
		phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		phoneLayout.setOnClickListener(this);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		// A phone is shown only if it is eleven digits starting with 1 and a second digit from 3
		// to 8, e.g. "13812345678"; otherwise the text is left as it is.
		if (account != null && !TextUtils.isEmpty(account.phone)
				&& account.phone
						.matches("^((1[3-8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")) {
			phoneText.setText(account.phone);
		}

		/**
		 * 性别
		 */
		sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
		sexLayout.setOnClickListener(this);
		sexText = (TextView) findViewById(R.id.tv_sex);
		if (account != null && !TextUtils.isEmpty(account.sex)) {
			// Only the three known values are shown; any other stored value reads as the
			// placeholder.
			if (account.sex.equalsIgnoreCase("男")
					|| account.sex.equalsIgnoreCase("女")
					|| account.sex.equalsIgnoreCase("保密")) {
				sexText.setText(account.sex);
			} else {
				sexText.setText("未设置");
			}
		} else {
			sexText.setText("未设置");
		}

		/**
		 * 邮箱
		 */
		emailLayout = (RelativeLayout) findViewById(R.id.rl_email);
		emailLayout.setOnClickListener(this);
		emailText = (TextView) findViewById(R.id.tv_email);
		if (account != null && !TextUtils.isEmpty(account.email)) {
			emailText.setText(account.email);
		} else {
			emailText.setText("未设置");
		}

		/**
		 * QQ
		 */
		qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
		qqLayout.setOnClickListener(this);
		qqText = (TextView) findViewById(R.id.tv_qq);
		if (account != null && !TextUtils.isEmpty(account.qq)) {
			qqText.setText(account.qq);
		} else {
			qqText.setText("未设置");
		}

		birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
		birthdayLayout.setOnClickListener(this);
		birthdayText = (TextView) findViewById(R.id.tv_birthday);
		if (account != null) {
			// A stored birth date is parsed and formatted again for display. A missing one is left
			// empty.
			if (!TextUtils.isEmpty(account.birthday)) {
				long time = DateUtil.parseDate(account.birthday);
				// The normalised value is written to account in memory only; the cache is updated
				// on the next edit.
				account.birthday = DateUtil.formatDate(time);
				birthdayText.setText(account.birthday);
			} else {
				birthdayText.setText("");
			}
		}

		/**
		 * 地区
		 */
		areaLayout = (RelativeLayout) findViewById(R.id.rl_area);
		areaLayout.setOnClickListener(this);
		areaText = (TextView) findViewById(R.id.tv_area);
		// An empty area leaves the layout's own text in place.
		if (account != null && !TextUtils.isEmpty(account.area)) {
			areaText.setText(account.area);
		}
	}

	/**
	 * Asks UserApi to refresh the user info, then reads the account back from the cache, not from
	 * the result, and rebuilds the views.
	 */
	private void reloadAccount() {

		UserApi.refreshUserInfo(new ResultCallback() {

			@Override
			public void onStart() {

				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						activity.getResources().getString(
								R.string.str_net_exception));
			}

			@Override
			public void onProgress(int progress) {

				// Progress value 3 is handed to AppUtils.handleSessionExpired.
				if (3 == progress) {
					AppUtils.handleSessionExpired(AccountMessageActivity.this);
				}
			}

			@Override
			public void onSuccess(Object result) {

				account = (Account) CacheManager.getInstance(
						HJApplication.getAppContext()).getAsObject("account");
				initViews();
			}

			@Override
			public void onResponse(Object response) {

			}

			@Override
			public void onError(Exception e) {

			}
		});
	}

	/**
	 * Re-reads the cached account and sends that copy to the server with the user token. Callers
	 * must put their change into the cache first, or the in-memory edit is replaced by the older
	 * cached one.
	 */
	private void syncAccount() {

		try {
			account = (Account) CacheManager.getInstance(
					HJApplication.getAppContext()).getAsObject("account");
			final String sessionId = AppUtils.getUserToken();
			UserApi.updateUserInfo(HJApplication.getAppContext(), sessionId,
					account, new ResultCallback() {

						@Override
						public void onStart() {

							ToastUtil.getInstance().showText(
									HJApplication.getAppContext(),
									activity.getResources().getString(
											R.string.str_net_exception));

						}

						@Override
						public void onProgress(final int progress) {

							// The progress check is posted to the UI thread; values 2 and 3 are
							// both treated as an expired session.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if (3 == progress || 2 == progress) {
										try {
											AppUtils.handleSessionExpired(AccountMessageActivity.this);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
						}

						@Override
						public void onSuccess(Object result) {

						}

						@Override
						public void onResponse(Object response) {

						}

						// Only a network-error toast; the cached account keeps the local change.
						@Override
						public void onError(Exception e) {

							ToastUtil.getInstance().showText(
									HJApplication.getAppContext(),
									getString(R.string.str_net_error));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Prefills the current QQ unless it is empty or the placeholder. Only emptiness is checked:
	 * any non-empty trimmed text is saved, cached and synced.
	 */
	public void showQqDialog(String qq) {

		View dialogLayout = LayoutInflater.from(AccountMessageActivity.this)
				.inflate(R.layout.layout_edit_qq_new, rootLayout, false);
		final EditText qqInput = (EditText) dialogLayout
				.findViewById(R.id.editTextDialogQQInput);

		if (!TextUtils.isEmpty(qq) && !qq.equalsIgnoreCase("未设置")) {
			qqInput.setText(qq);
		}

		dialog = DialogUtils.showAlert(activity, "请设置QQ号",
				-1, dialogLayout, null, getString(R.string.str_sure),
				getString(R.string.str_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String content = qqInput.getText().toString()
								.trim();

						if (TextUtils.isEmpty(content)) {
							ToastUtil
									.getInstance()
									.showText(
											HJApplication
													.getAppContext(),
											getString(R.string.str_qq_must_be_right));
						} else {
							account.qq = content;
							qqText.setText(account.qq);
							CacheManager
									.getInstance(activity)
									.put("account", account);
							AppUtils.refreshCache();
							syncAccount();
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.cancel();

					}
				}, true);

		qqInput.requestFocus();
		new Timer().schedule(new TimerTask() {
			public void run() {
				AppUtils.showKeyboard(AccountMessageActivity.this, qqInput);
			}
		}, 200);
	}

	/**
	 * Parses province_data.xml from assets with SAX and AreaXmlHandler, then copies names out so
	 * index i of provinceNames and of cityNameLists belong to the same province. Any failure,
	 * including a missing asset, is only printed and the lists keep what was added so far.
	 */
	protected void loadAreaData() {

		AssetManager assetManager = getAssets();
		try {
			InputStream in_s = assetManager.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			AreaXmlHandler handler = new AreaXmlHandler();
			parser.parse(in_s, handler);
			in_s.close();
			provinceList = handler.getProvinces();
			for (ProvinceModel provinceModel : provinceList) {
				provinceNames.add(provinceModel.getName());
			}

			if (provinceList != null && !provinceList.isEmpty()) {
				for (int i = 0; i < provinceList.size(); i++) {
					ArrayList<CityModel> cityModels = provinceList.get(i)
							.getCities();
					// A new list per province, so no two entries of cityNameLists share one list.
					cities = new ArrayList<String>();
					for (CityModel city : cityModels) {
						cities.add(city.getName());
					}
					cityNameLists.add(cities);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Handles camera (121), gallery (120) and crop (122) results for the avatar, plus requests 101
	 * to 105, which return an edited value in the "content" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		photoDegree = 0;

		if (requestCode == 121) {

			if (resultCode == RESULT_OK) {

				try {
					// CameraActivity returns the photo path in "pic" and its rotation in "degree".
					String photoPath = data.getStringExtra("pic");
					File photoFile = new File(photoPath);
					photoDegree = data.getIntExtra("degree", 0);

					if (photoFile != null && photoFile.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes the full-size photo, not just its bounds.
						options.inJustDecodeBounds = false;
						Bitmap photo = BitmapFactory.decodeFile(photoFile
								.getPath(), options);
						if (photoDegree != 0) {
							// 旋转图片
							Matrix m = new Matrix();
							// Rotates back by 360 minus the reported degree: a degree of 90 gives
							// 270 clockwise, the same as 90 counter-clockwise.
							m.setRotate(360 - photoDegree);

							photo = Bitmap.createBitmap(photo, 0, 0, photo
									.getWidth(), photo.getHeight(), m, true);
						}
						// The rotated photo is written as a JPEG at quality 60 to a file named by
						// the current millis, under a "cn.com.brirerel.mooc" folder on external
						// storage. mkdirs creates that folder on first use.
						String compressedFilePath = Environment
								.getExternalStorageDirectory()
								+ File.separator
								+ "cn.com.brirerel.mooc"
								+ File.separator + System.currentTimeMillis() + ".jpg";
						compressedFile = new File(compressedFilePath);
						compressedFile.getParentFile().mkdirs();

						FileOutputStream ost = new FileOutputStream(
								compressedFile);
						try {
							// Quality 60; the finally block closes the stream even if compress
							// throws.
							photo.compress(Bitmap.CompressFormat.JPEG, 60, ost);
							ost.flush();
						} finally {
							ost.close();
						}

						Intent intent = new Intent(
								"com.android.camera.action.CROP");
						// The cropper reads the photo through the app's FileProvider: file URIs
						// may not leave the app.
						intent.setDataAndType(FileProvider.getUriForFile(activity,
								getPackageName() + ".fileprovider", compressedFile), "image/*");
						// Lets the cropping app read the content URI for this one request.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// Square 1:1 crop scaled to 512 by 512 pixels.
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 512);
						intent.putExtra("outputY", 512);
						// The crop output name uses the current millis plus "small.jpg", so each
						// crop writes a new file; the URI is kept for request 122.
						cropOutputUri = Uri.parse("file:///"
								+ Environment.getExternalStorageDirectory()
										.getPath()
								+ "/cn.com.brirerel.mooc/" + System.currentTimeMillis()
								+ "small.jpg");
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								cropOutputUri);
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
								.toString());
						// The crop is started only if some app can handle it; otherwise a toast
						// reports the failure.
						if (AppUtils.canStartActivity(activity, intent, false)) {
							startActivityForResult(intent, 122);
						} else {
							ToastUtil.getInstance().showText(
									HJApplication.getAppContext(),
									getString(R.string.str_boot_crop_failed));
						}
						compressedFile = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			try {
				// The gallery result needs both an intent and a URI; that URI goes straight to the
				// cropper, with no copy or rotation.
				if (requestCode == 120 && resultCode == RESULT_OK && data != null
						&& data.getData() != null) {

					Uri uri = data.getData();

					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 512);
					intent.putExtra("outputY", 512);
					cropOutputUri = Uri.parse("file:///"
							+ Environment.getExternalStorageDirectory()
									.getPath() + "/cn.com.brirerel.mooc/" + System.currentTimeMillis()
							+ "small.jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
							.toString());
					if (AppUtils.canStartActivity(activity, intent, false)) {
						startActivityForResult(intent, 122);
					} else {
						ToastUtil.getInstance().showText(
								HJApplication.getAppContext(),
								getString(R.string.str_boot_crop_failed));
					}
				} else if (requestCode == 122) {

					if (resultCode == RESULT_OK) {
						// Turns the kept crop URI into a path, then compresses it into a new
						// millis-named file with the same suffix; 1024 and true are passed to
						// ImageCompressor as they stand.
						String photoPath = AppUtils.getPathFromUri(activity,
								cropOutputUri);
						String compressedFilePath = Environment
								.getExternalStorageDirectory().getPath()
								+ "/cn.com.brirerel.mooc/"
								+ System.currentTimeMillis()
								+ FileUtils.getSuffixWithDot(photoPath);

						try {
							new ImageCompressor().compress(photoPath,
									compressedFilePath, 1024, true);
							File compressedFile = new File(compressedFilePath);
							// Uploads only if the compressed file exists and a pick is still
							// pending; the flag is cleared first so a repeated result cannot
							// upload twice.
							if (compressedFile.exists() && photoPending) {
								photoPending = false;
								uploadAvatar(compressedFile);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						// The popup is hidden after any successful crop, whether or not an upload
						// started.
						photoPopup.hide();
					}
				} else if (requestCode == 103 && resultCode == RESULT_OK) {

					// Requests 101 to 105 are not started here; each copies "content" into one
					// field, shows it, caches the account and syncs it.
					String phoneNumber = data.getStringExtra("content");
					account.phone = phoneNumber;
					phoneText.setText(account.phone);
					CacheManager.getInstance(activity).put("account", account);
					AppUtils.refreshCache();
					syncAccount();

				} else if (requestCode == 104 && resultCode == RESULT_OK) {

					String email = data.getStringExtra("content");
					account.email = email;
					emailText.setText(account.email);
					CacheManager.getInstance(activity).put("account", account);
					AppUtils.refreshCache();
					syncAccount();

				} else if (requestCode == 105 && resultCode == RESULT_OK) {

					String qq = data.getStringExtra("content");
					account.qq = qq;
					qqText.setText(account.qq);
					CacheManager.getInstance(activity).put("account", account);
					AppUtils.refreshCache();
					syncAccount();

				} else if (requestCode == 101 && resultCode == RESULT_OK) {

					String userName = data.getStringExtra("content");
					account.name = userName;
					usernameText.setText(account.name);
					CacheManager.getInstance(activity).put("account", account);
					AppUtils.refreshCache();
					syncAccount();

				} else if (requestCode == 102 && resultCode == RESULT_OK) {

					// Starts from "男", then takes the returned value. The text changes only for
					// "男" or "女", yet whatever value came back is cached and synced.
					account.sex = "男";
					try {
						account.sex = data.getStringExtra("content");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (account.sex.equals("男") || account.sex.equals("女")) {
						sexText.setText(account.sex);
					}
					CacheManager.getInstance(activity).put("account", account);
					AppUtils.refreshCache();
					syncAccount();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Passed on to the superclass for every request code, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An open photo popup is only hidden. Otherwise the same rule as the back icon applies: a
	 * cached account with an empty name opens the name dialog instead of leaving.
	 */
	@Override
	public void onBackPressed() {

		if (photoPopup != null && photoPopup.isShowing()) {
			photoPopup.hide();
			return;
		} else {
			account = (Account) CacheManager.getInstance(
					HJApplication.getAppContext()).getAsObject("account");
			if (account != null && TextUtils.isEmpty(account.name)) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getString(R.string.str_user_name_cant_empty));
				usernameLayout.performClick();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Phone cannot be changed here and only shows a toast. Birthday builds a fresh picker and
		// then shows it. Exceptions from the name and QQ dialogs are printed; the sex and email
		// dialogs are not wrapped.
		switch (v.getId()) {
		case R.id.rl_account_header_picture:
			photoPopup.show();
			break;
		case R.id.rl_phone:
			ToastUtil.getInstance().showText(
					HJApplication.getAppContext(),
					getString(R.string.str_account_cant_modi));
			break;
		case R.id.rl_birthday:
			showBirthdayPicker();
			birthdayPicker.show();
			break;
		case R.id.rl_username:
			try {
				showUsernameDialog(account.name);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_sex:
			showSexDialog(account.sex);
			break;
		case R.id.rl_email:
			showEmailDialog(account.email);
			break;
		case R.id.rl_qq:
			try {
				showQqDialog(account.qq);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Order matters: the layout must be set before any findViewById, activity and account must be
	 * set before initViews uses them, and initPhotoPopup reads the content view's first child. One
	 * second after start, a toast reminds the user if the name is empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_message);
		// Pushed here and removed in onDestroy, so ActivityStack tracks this screen only while it
		// is alive.
		ActivityStack.getInstance().push(this);

		toolbarLayout = (RelativeLayout) findViewById(R.id.rl_layout_top_toolbar_message);
		setViewBackgroundColor(toolbarLayout, blueColor);
		rootLayout = (RelativeLayout) findViewById(R.id.activity_account_message);

		activity = this;
		shareHelper = new LoadingDialog(activity);
		account = (Account) CacheManager.getInstance(
				HJApplication.getAppContext()).getAsObject("account");

		loadAreaData();
		initViews();
		initPhotoPopup(this);
		toolbarLayout.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (account != null && TextUtils.isEmpty(account.name)) {
					ToastUtil.getInstance().showText(
							HJApplication.getAppContext(),
							getString(R.string.str_user_name_cant_empty));
				}
			}
		}, 1000);
	}

	/**
	 * Removes the screen from ActivityStack and hands it to LeakCanary's RefWatcher when the
	 * application provides one.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		ActivityStack.getInstance().remove(this);
		RefWatcher refWatcher = HJApplication
				.getRefWatcher(activity);
		if (refWatcher != null) {
			refWatcher.watch(this);
		}
	}

	/**
	 * Hides the photo popup on every resume, for example on return from the gallery, camera or
	 * cropper.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		try {
			if (photoPopup != null) {
				photoPopup.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

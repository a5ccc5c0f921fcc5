/*
 * Edits one profile property, chosen by the "func" intent extra (Name, Sex, Sign, QQ, Phone or
 * Email, compared case-insensitively), and hands the edited value back to the caller. onCreate
 * finds the six section layouts and calls the matching init method. That method reads the "hint",
 * "content" and "title" extras, binds its section's views and shows only that section.
 * setupToolbar then wires the title bar for the same type. A save puts the value under "content"
 * in a RESULT_OK intent and finishes; the back icon finishes without setting a result, and the
 * system back key is ignored.
 */
package cn.com.brirerel.mooc.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

public class UpdatePropActivity extends ThemeActivity {
	/**
	 * Read once in onCreate. It selects both the section shown and the toolbar behaviour, so the
	 * two always agree on the type.
	 */
	private String editType;
	private RelativeLayout nameLayout;
	private RelativeLayout signLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout qqLayout;
	private RelativeLayout emailLayout;
	private RelativeLayout phoneLayout;

	private EditText nameEdit;
	private TextView signCount;
	private EditText signEdit;
	private EditText qqEdit;
	private EditText emailEdit;
	private EditText phoneEdit;

	private ImageView nameClear;
	private ImageView signClear;
	private ImageView qqClear;
	private ImageView emailClear;
	private ImageView phoneClear;
	private String nameHint;
	private String signHint;
	private String qqHint;
	private String emailHint;
	private String phoneHint;
	private String nameContent;
	private String signContent;
	private String qqContent;
	private String emailContent;
	private String phoneContent;
	private String title;
	private ImageView manCheck;
	private ImageView womanCheck;
	/**
	 * The current sex choice. applySex turns any value other than the two recognised literals into
	 * an empty string.
	 */
	private String sexValue;
	private ImageView backButton;
	private ImageView moreButton;
	private TextView titleView;
	private View topView;
	private TextView saveView;
	private RelativeLayout manLayout;
	private RelativeLayout womanLayout;
	/**
	 * This activity, kept so listeners can pass it as the context when hiding the keyboard.
	 */
	private Activity activity;

	// 不允许返回
	@Override
	public void onBackPressed() {
	}
	/**
	 * 设置顶部栏及各按钮的点击事件
	 */
	private void setupToolbar() {
		topView = findViewById(R.id.top_view);
		setViewBackgroundColor(topView, blueColor);//设置顶部填充背景色
		backButton = findViewById(R.id.iv_toolbar_back);
		moreButton = findViewById(R.id.iv_toolbar_more);
		titleView = findViewById(R.id.tv_toolbar_title);
		saveView = findViewById(R.id.top_right);

		// title is set by whichever init method ran. If none ran, it is still null here.
		titleView.setText(title);
		// The Phone check is a separate if rather than part of the else-if chain below. The type
		// values are exclusive, so at most one branch runs.
		if (editType.equalsIgnoreCase("Phone")) {
			//顶部Bar和图标按钮设置
			titleView.setVisibility(View.VISIBLE);
			backButton.setImageResource(R.drawable.ic_return);
			saveView.setVisibility(View.VISIBLE);
			saveView.setText(R.string.str_save);
			saveView.setTextColor(getResources().getColor(R.color.colorTopRightSave));
			
			backButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					// 隐藏软键盘
					AppUtils.hideKeyboard(activity, phoneEdit);
					finish();
	            }
	        });

			//文字作为保存按键：触发moreButton
			saveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moreButton.performClick();
				}
			});

			// Phone save: an empty field shows a toast and keeps the screen open. Otherwise the
			// raw text is returned untrimmed and the keyboard is hidden before finishing.
			moreButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String input = phoneEdit.getText().toString();
	                if (TextUtils.isEmpty(input)) {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(),getString(R.string.str_empty_content));
	                } else {
	    				Intent intent = new Intent();
	                    intent.putExtra("content", input);
	                    setResult(RESULT_OK, intent);
						// 隐藏软键盘
						AppUtils.hideKeyboard(activity, phoneEdit);
						finish();
	                }
	            }
	        });
		}

		//根据EditType设置对画面内容的初始化
		if (editType.equalsIgnoreCase("Email")) {
			titleView.setVisibility(View.VISIBLE);
			backButton.setImageResource(R.drawable.ic_return);
			saveView.setVisibility(View.VISIBLE);
			saveView.setText(R.string.str_save);
			saveView.setTextColor(getResources().getColor(R.color.colorTopRightSave));
			
			backButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					// 隐藏软键盘
					AppUtils.hideKeyboard(activity, emailEdit);
					finish();
	            }
	        });

			saveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moreButton.performClick();
				}
			});

			// Email is trimmed before any check, so surrounding spaces neither count as content
			// nor reach the caller.
			moreButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String email = emailEdit.getText().toString().trim();
	                // Checks run in order: empty first, then the pattern. The pattern needs a
	                // local part of letters, digits or ._%+|-, then "@", then one or more labels
	                // each ending in a dot, then a final label of at least two letters. A domain
	                // ending in a one-letter label fails with the format toast.
	                if (TextUtils.isEmpty(email)) {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(),getString(R.string.str_empty_content));
	                } else if (!email.matches("^[a-z0-9A-Z._%+|-]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)*\\.)+[a-zA-Z]{2,}$")) {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(),getString(R.string.str_email_must_be_right));
	                } else {
	    				Intent intent = new Intent();
	                    intent.putExtra("content", email);
	                    setResult(RESULT_OK, intent);
						// 隐藏软键盘
						AppUtils.hideKeyboard(activity, emailEdit);
						finish();
	                }
	            }
	        });
		} else if (editType.equalsIgnoreCase("QQ")) {
			titleView.setVisibility(View.VISIBLE);
			backButton.setImageResource(R.drawable.ic_return);
			saveView.setVisibility(View.VISIBLE);
			saveView.setText(R.string.str_save);
			saveView.setTextColor(getResources().getColor(R.color.colorTopRightSave));
			
			backButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					// 隐藏软键盘
					AppUtils.hideKeyboard(activity, qqEdit);
					finish();
	            }
	        });

			saveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moreButton.performClick();
				}
			});

			// QQ save has the same rules as Phone: only emptiness is checked, and the text is
			// returned untrimmed.
			moreButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String input = qqEdit.getText().toString();
	                if (TextUtils.isEmpty(input)) {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(),getString(R.string.str_empty_content));
	                } else {
	    				Intent intent = new Intent();
	                    intent.putExtra("content", input);
	                    setResult(RESULT_OK, intent);
						// 隐藏软键盘
						AppUtils.hideKeyboard(activity, qqEdit);
						finish();
	                }
	            }
	        });
		} else if (editType.equalsIgnoreCase("Name")) {
			titleView.setVisibility(View.VISIBLE);
			backButton.setImageResource(R.drawable.ic_return);
			saveView.setVisibility(View.VISIBLE);
			saveView.setText(R.string.str_save);
			saveView.setTextColor(getResources().getColor(R.color.colorTopRightSave));
			
			// Here, unlike the other types, the back icon blocks leaving while the field is empty
			// or equals the literal 未设置, and shows a toast instead. A valid name still leaves
			// without returning it.
			backButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String input = nameEdit.getText().toString();
	                if (TextUtils.isEmpty(input) || "未设置".equalsIgnoreCase(input)) {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(),getString(R.string.str_user_name_cant_empty));
	                } else {
						// 隐藏软键盘
						AppUtils.hideKeyboard(activity, nameEdit);
						finish();
	                }
	            }
	        });

			saveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moreButton.performClick();
				}
			});

			moreButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                String input = nameEdit.getText().toString();
	                // The same literal that initNameView turns into an empty field is refused
	                // here, so it can never be saved as a name.
	                if (TextUtils.isEmpty(input) || "未设置".equalsIgnoreCase(input)) {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(),getString(R.string.str_user_name_cant_empty));
	                } else {
	    				Intent intent = new Intent();
	                    intent.putExtra("content", input);
	                    setResult(RESULT_OK, intent);
						// 隐藏软键盘
						AppUtils.hideKeyboard(activity, nameEdit);
						finish();
	                }
	            }
	        });
		} else if (editType.equalsIgnoreCase("Sex")) {
			// No save text is set up for Sex, because tapping a row in initSexView already returns
			// the result and finishes.
			titleView.setVisibility(View.VISIBLE);
			backButton.setImageResource(R.drawable.ic_return);
			
			backButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	    			finish();
	            }
	        });
		} else if (editType.equalsIgnoreCase("Sign")) {
			saveView.setText(R.string.str_save);
			// Sign's save text is coloured pure green directly, not with the save colour the other
			// types use. Its back icon keeps whatever image the layout provides.
			saveView.setTextColor(Color.rgb(0, 255, 0));
			
			titleView.setVisibility(View.VISIBLE);
			saveView.setVisibility(View.VISIBLE);
			
			backButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					// 隐藏软键盘
					AppUtils.hideKeyboard(activity, signEdit);
					finish();
	            }
	        });

			// Sign saves from the text itself rather than through moreButton, which gets no
			// listener in this branch. Empty input shows a toast and keeps the screen open.
			saveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String input = signEdit.getText().toString();
					if (TextUtils.isEmpty(input)) {
						ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_empty_content));
					} else {
						Intent intent = new Intent();
						intent.putExtra("content", input);
						setResult(RESULT_OK, intent);
						// 隐藏软键盘
						AppUtils.hideKeyboard(activity, signEdit);
						finish();
					}
				}
			});
		}
	}

	/**
	 * Shows only the phone section and fills it with the current value. Unlike the other text
	 * types, the content is used as is, with no check for the 未设置 literal.
	 */
	private void initPhoneView() {
		phoneHint = getIntent().getStringExtra("hint");
		phoneContent = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		phoneEdit = findViewById(R.id.et_phone_updateprop);
		phoneClear = findViewById(R.id.iv_phone_updateprop);
		
		nameLayout.setVisibility(View.GONE);
		sexLayout.setVisibility(View.GONE);
		signLayout.setVisibility(View.GONE);
		qqLayout.setVisibility(View.GONE);
		emailLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.VISIBLE);
		
		phoneEdit.setText(phoneContent);
		// Clearing only empties the field. Nothing is returned until a save succeeds.
		phoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
	}

	private void initEmailView() {
		emailHint = getIntent().getStringExtra("hint");
		emailContent = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		emailEdit = findViewById(R.id.et_email_updateprop);
		emailClear = findViewById(R.id.iv_email_updateprop);
		
		nameLayout.setVisibility(View.GONE);
		sexLayout.setVisibility(View.GONE);
		signLayout.setVisibility(View.GONE);
		qqLayout.setVisibility(View.GONE);
		emailLayout.setVisibility(View.VISIBLE);
		phoneLayout.setVisibility(View.GONE);
		
		// The literal 未设置 is shown as an empty field, so the user starts from blank text. A
		// missing content extra would throw here and be caught in onCreate.
		if (emailContent.equalsIgnoreCase("未设置")) {
			emailEdit.setText("");
		} else {
			emailEdit.setText(emailContent);
		}
		
		emailClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEdit.setText("");
            }
        });
	}

	private void initQqView() {
		qqHint = getIntent().getStringExtra("hint");
		qqContent = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		qqEdit = findViewById(R.id.et_qq_updateprop);
		qqClear = findViewById(R.id.iv_qq_updateprop);
		
		nameLayout.setVisibility(View.GONE);
		sexLayout.setVisibility(View.GONE);
		signLayout.setVisibility(View.GONE);
		qqLayout.setVisibility(View.VISIBLE);
		emailLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);
		
		// Same rule as email: the 未设置 literal becomes an empty field, and any other value is shown
		// for editing.
		if (qqContent.equalsIgnoreCase("未设置")) {
			qqEdit.setText("");
		} else {
			qqEdit.setText(qqContent);
		}
		
		qqClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqEdit.setText("");
            }
        });
	}

	private void initNameView() {
		nameHint = getIntent().getStringExtra("hint");
		nameContent = getIntent().getStringExtra("content");
		title = getIntent().getStringExtra("title");
		nameEdit = findViewById(R.id.et_name_updateprop);
		nameClear = findViewById(R.id.iv_name_updateprop);
		
		nameLayout.setVisibility(View.VISIBLE);
		sexLayout.setVisibility(View.GONE);
		signLayout.setVisibility(View.GONE);
		qqLayout.setVisibility(View.GONE);
		emailLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);

		// The 未设置 literal becomes an empty field, which the save and back checks then treat as
		// empty.
		if (nameContent.equalsIgnoreCase("未设置")) {
			nameEdit.setText("");
		} else {
			nameEdit.setText(nameContent);
		}
		
		nameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
	}

	private void initSignView() {
		title = getIntent().getStringExtra("title");
		signContent = getIntent().getStringExtra("content");
		signHint = getIntent().getStringExtra("hint");
		
		signEdit = findViewById(R.id.et_sign_content);
		signCount =  findViewById(R.id.tv_sign_content);
		// The hint extra is applied only for Sign. The other init methods store their hint without
		// setting it on the field.
		signEdit.setHint(signHint);
		
		signContent = getIntent().getStringExtra("content");
		// Content longer than 32 characters is cut to its first 32, the same limit LengthWatcher
		// enforces. For example, a 40-character signature keeps 32 characters and the counter
		// starts at 0.
		if (signContent.length() > 32) {
			signContent = signContent.substring(0, 32);
		}
		
		signEdit.setText(signContent);
		String signString = signEdit.getText().toString();
		// The counter shows characters left, so a 10-character signature shows 22.
		signCount.setText(String.valueOf(32 - signString.length()));
		// The watcher is added after setText, so the initial text does not trigger it. From then
		// on, every edit is capped and the counter refreshed.
		signEdit.addTextChangedListener(new LengthWatcher(32));

		nameLayout.setVisibility(View.GONE);
		sexLayout.setVisibility(View.GONE);
		signLayout.setVisibility(View.VISIBLE);
		qqLayout.setVisibility(View.GONE);
		emailLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows a check mark for the recognised value. When isChanged is true, it also returns
	 * sexValue and finishes. initSexView's first call passes false, so opening the screen only
	 * shows the marks.
	 */
	private void applySex(boolean isChanged) {
		if (sexValue.equalsIgnoreCase("男")) {
			manCheck.setVisibility(View.VISIBLE);
			womanCheck.setVisibility(View.GONE);
		} else {
			if (sexValue.equalsIgnoreCase("女")) {
				manCheck.setVisibility(View.GONE);
				womanCheck.setVisibility(View.VISIBLE);
			} else {
				manCheck.setVisibility(View.GONE);
				womanCheck.setVisibility(View.GONE);
				// Any value other than "男" or "女" shows no mark and is reset to an empty string.
				sexValue = "";
			}
		}

		// Only row taps pass true, so a result is returned only when the user makes a choice.
		if (isChanged) {
			Intent intent = new Intent();
			intent.putExtra("content", sexValue);
			setResult(RESULT_OK, intent);
			// 设置完毕后，结束此activity
			finish();
		}
	}

	private void initSexView() {
		title = getIntent().getStringExtra("title");
		// The incoming value shows a mark only if it equals "男" or "女", compared
		// case-insensitively.
		sexValue = getIntent().getStringExtra("content");
		manLayout = findViewById(R.id.rl_sex_man_updateprop);
		manCheck = findViewById(R.id.iv_sex_man_updateprop);
		
		womanLayout = findViewById(R.id.rl_sex_woman_updateprop);
		womanCheck = findViewById(R.id.iv_sex_woman_updateprop);

		nameLayout.setVisibility(View.GONE);
		sexLayout.setVisibility(View.VISIBLE);
		signLayout.setVisibility(View.GONE);
		qqLayout.setVisibility(View.GONE);
		emailLayout.setVisibility(View.GONE);
		phoneLayout.setVisibility(View.GONE);

		applySex(false);

		manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row sets the value and returns it at once, with no separate save step.
                sexValue = "男";
				applySex(true);
            }
        });
		womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sexValue = "女";
				applySex(true);
            }
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		setContentView(R.layout.activity_updateprop);
		// A missing func extra throws inside the try and is caught, then throws again in
		// setupToolbar, which is outside it.
		editType = getIntent().getStringExtra("func");
		
		// All six section layouts must be found before any init method runs, because each init
		// method hides the other five.
		nameLayout = findViewById(R.id.rl_name_updateprop);
		sexLayout = findViewById(R.id.rl_sex_updateprop);
		signLayout = findViewById(R.id.rl_sign_updateprop);
		qqLayout = findViewById(R.id.rl_qq_updateprop);
		phoneLayout = findViewById(R.id.rl_phone_updateprop);
		emailLayout = findViewById(R.id.rl_email_updateprop);

		try {
			// An unknown type matches no branch, so every section keeps its layout visibility and
			// setupToolbar only sets the title.
			if (editType.equalsIgnoreCase("Name")) {
				initNameView();
			} else {
				if (editType.equalsIgnoreCase("Sex")) {
					initSexView();
				} else {
					if (editType.equalsIgnoreCase("Sign")) {
						initSignView();
					} else {
						if (editType.equalsIgnoreCase("QQ")) {
							initQqView();
						} else {
							if (editType.equalsIgnoreCase("Phone")) {							
								initPhoneView();
							} else {
								if (editType.equalsIgnoreCase("Email")) {
									initEmailView();
								}
							}
						}
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		setupToolbar();
	}

	/**
	 * Caps the text at maxLength by deleting characters just before the caret after each edit,
	 * then refreshes the sign counter.
	 */
	public class LengthWatcher implements TextWatcher{
		/**
		 * Index just past the most recently inserted text. onTextChanged sets it and
		 * afterTextChanged reads it.
		 */
		private int cursor = 0;
		private int maxLength;
		/**
		 * The length used for the cap. A subclass can override this to count differently.
		 */
		protected int measure(CharSequence s) {
			return s.length();
		}

		public LengthWatcher(int max) {
			super();
			setMaxLength(max);
		}

		/**
		 * A negative limit is clamped to 0.
		 */
		public final void setMaxLength(int max) {
			if (max >= 0) {
				maxLength = max;
			} else {
				maxLength = 0;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// start + count is the index just past the inserted text. For example, pasting 5
			// characters at index 10 gives 15.
			cursor = start + count;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Deletes backward from the caret until the text fits, so the newest input is cut
			// rather than older text. Example: with 30 characters and 5 pasted at index 10, the
			// length is 35 and the cursor is 15. Indices 14, 13 and 12 are deleted, which keeps 2
			// of the pasted characters and 32 in total.
			while (measure(s) > maxLength) {
				cursor--;
				s.delete(cursor, cursor + 1);
			}

			// The counter uses the fixed 32, not maxLength, and reads signEdit directly, so this
			// counter matches only the sign field.
			String signString = signEdit.getText().toString();
			signCount.setText(String.valueOf(32-signString.length()));
		}
	}
}

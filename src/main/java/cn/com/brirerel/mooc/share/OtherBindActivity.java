/*
 * Shows a bind screen for one of three third-party accounts, chosen by the title extra. Tapping
 * the bind button launches the login activity for the matching type with request code 1. When that
 * activity returns OK, onActivityResult shows a loading dialog and builds bind parameters with an
 * MD5 token. onCreate reads the extras and looks up the views before updateBindView and the click
 * handler use them.
 */
package cn.com.brirerel.mooc.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.util.FileMd5Checker;

import java.util.HashMap;
import java.util.Map;

public class OtherBindActivity extends Activity implements View.OnClickListener {

	private Activity activity;

	private TextView toolbarTitleView;
	private ImageView backView;

	private ImageView bindImageView;
	private TextView bindTypeView;
	private TextView bindCountView;
	private Button bindButton;

	/**
	 * Created in onCreate; onActivityResult replaces it with the dialog returned by showLoading.
	 */
	private LoadingDialog progressDialog;

	/**
	 * Filled in onCreate from the title, count, isbind and UserID extras.
	 */
	private String bindTitle = "";
	private int bindCount = 0;
	private boolean alreadyBound = false;
	private String userId = "";

	/**
	 * Picks the icon, helper text and an HTML count line by exact title match. For example, count
	 * 10 with the title 绑定QQ renders 已有 10 人绑定QQ with the 10 in red. An unmatched title leaves
	 * those three views as the layout set them, but the button text is always updated from
	 * alreadyBound.
	 */
	private void updateBindView() {
		if (bindTitle.equals("绑定微信")) {
			bindImageView.setImageResource(R.drawable.weixin_bind_view);
			bindTypeView.setText("帮你快速添加微信好友");
			bindCountView
					.setText(Html
							.fromHtml("<font color=#333333>已有&nbsp;&nbsp;</font><font color=#cc0000>"
									+ String.valueOf(bindCount)
									+ "</font><font color=\"#333333\">&nbsp;&nbsp;人绑定微信</font>"));
		} else if (bindTitle.equals("绑定QQ")) {
			bindImageView.setImageResource(R.drawable.qq_bind_view);
			bindTypeView.setText("帮你快速添加QQ好友");
			bindCountView
					.setText(Html
							.fromHtml("<font color=#333333>已有&nbsp;&nbsp;</font><font color=#cc0000>"
									+ String.valueOf(bindCount)
									+ "</font><font color=\"#333333\">&nbsp;&nbsp;人绑定QQ</font>"));
		} else if (bindTitle.equals("绑定新浪微博")) {
			bindImageView.setImageResource(R.drawable.sina_bind_view);
			bindTypeView.setText("帮你快速添加新浪微博好友");
			bindCountView
					.setText(Html
							.fromHtml("<font color=#333333>已有&nbsp;&nbsp;</font><font color=#cc0000>"
									+ String.valueOf(bindCount)
									+ "</font><font color=\"#333333\">&nbsp;&nbsp;人绑定新浪微博</font>"));
		}
		if (alreadyBound) {
			bindButton.setText("重新绑定");
		} else {
			bindButton.setText("立即绑定");
		}
	}

	private void initViews() {
		bindImageView = (ImageView) findViewById(R.id.iv_bind_view);
		bindTypeView = (TextView) findViewById(R.id.tv_bind_type);
		bindCountView = (TextView) findViewById(R.id.tv_bind_count);

		bindButton = (Button) findViewById(R.id.btn_bind);
		bindButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the startActivityForResult call in onClick; other codes, or
		// results that are not OK, go straight to super.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Shows the loading dialog only when it is not already showing, and keeps the
				// dialog that showLoading returns.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog = progressDialog.showLoading(activity,
							"正在绑定请稍后...", true, null);
					progressDialog.setCanceledOnTouchOutside(true);
				}

				String nickName = data.getStringExtra("nickname");
				String openId = data.getStringExtra("openId");
				String openType = data.getStringExtra("openType");
				Map<String, String> params = new HashMap<String, String>();
				params.put("openId", openId);
				params.put("openType", openType);
				params.put("nickName", nickName);
				params.put("platformID", userId);

				// The token is the MD5 of the user id, openId, openType and nickname, joined with
				// underscores in a fixed order between a prefix and a suffix. Changing the order
				// or the separators changes the digest.
				String token = FileMd5Checker.computeMd5("ThirdOpenedChange_" + userId
						+ "_" + openId + "_" + openType + "_" + nickName
						+ "_SIGN_SALT_PLACEHOLDER");
				params.put("token", token);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		// Compared by reference; this works because onCreate assigns backView and registers this
		// listener on it.
		if (v == backView) {
			finish();
		} else if (v == bindButton) {
			Intent intent = new Intent();
			intent.setClassName(HJApplication.getAppContext(),
					"cn.com.brirerel.mooc.share.OtherLoginActivity");
			// Maps the title to the same login-type strings LabsCenterActivity uses; an unmatched
			// title sends an empty type.
			String logintype = "";
			if (bindTitle.equals("绑定微信")) {
				logintype = "weixin";
			} else if (bindTitle.equals("绑定QQ")) {
				logintype = "qq";
			} else if (bindTitle.equals("绑定新浪微博")) {
				logintype = "sina";
			}
			intent.putExtra("logintype", logintype);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_bind);
		activity = this;
		progressDialog = new LoadingDialog(activity);
		bindTitle = getIntent().getStringExtra("title");
		bindCount = getIntent().getIntExtra("count", 0);
		alreadyBound = getIntent().getBooleanExtra("isbind", false);
		userId = getIntent().getStringExtra("UserID");

		// 初始化标题
		View topView = findViewById(R.id.top_view);
		toolbarTitleView = (TextView) topView.findViewById(R.id.tv_toolbar_title);
		toolbarTitleView.setText(bindTitle);
		backView = (ImageView) topView.findViewById(R.id.iv_toolbar_back);
		backView.setOnClickListener(this);
		
		// initViews must run before updateBindView, which writes to the views it looks up.
		initViews();
		updateBindView();
	}
}

/*
 * createIntent stores the address, and onCreate reads it through readUrl before deciding whether
 * to load anything. The system back key steps back through the WebView's history first, then
 * finishes with an exit animation. The toolbar back icon finishes at once. The share button builds
 * the app's share data and opens BottomShareActivity with a slide animation, or shows a toast when
 * that activity cannot be started.
 */
package cn.com.brirerel.mooc.main_update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.ExtraInfo;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ShareUtils;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.share.BottomShareActivity;

/**
 * Shows the page whose address arrives in the "WWW_URL" intent extra, under a themed toolbar whose
 * right-hand button opens the app share sheet.
 */
public class WebMoocActivity extends ThemeActivity {

    private RelativeLayout toolbarLayout;
    private TextView titleView;
    private String url;
    private WebView webView;

    /**
     * Builds the launch intent. params is stored under "WWW_URL", the same key
     * readUrl reads back.
     */
    public static Intent createIntent(Context context,String params) {
        Intent intent = new Intent(context, WebMoocActivity.class);
        intent.putExtra("WWW_URL",params);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // After following two links inside the page, two presses go back through them and a third
        // press finishes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }else{
            finish();
            // Enter animation 0 means none; only the exit animation plays.
            overridePendingTransition(0, R.anim.account_out_left);// 回收的效果
        }
    }

    public void readUrl() {
        // url is null when the intent carries no such extra.
        url = getIntent().getStringExtra("WWW_URL");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webmooc);
        // Must run before the load check below, which reads url.
        readUrl();
        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_webmooc_toolbar);
        ThemeActivity.setViewBackgroundColor(toolbarLayout, ThemeActivity.blueColor);
        webView = (WebView) findViewById(R.id.wv_mooc);
        // Links open inside this WebView, so back can step through its history.
        webView.setWebViewClient(new WebViewClient());
        // With a null or empty address, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        titleView = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);
        ImageView backView = (ImageView) findViewById(R.id.iv_toolbar_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly, skipping the WebView history and the exit animation that
                // onBackPressed uses.
                finish();
            }
        });
        backView.setImageResource(R.drawable.ic_return);
        ImageView moreView = (ImageView) findViewById(R.id.iv_toolbar_more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share data is built from this activity alone; the current page address is
                // not passed.
                ExtraInfo extra = ShareUtils.createAppShareBean(WebMoocActivity.this);
                final Intent it = BottomShareActivity.newIntent(WebMoocActivity.this, extra);
                if (AppUtils.canStartActivity(WebMoocActivity.this, it, false)) {
                    AppUtils.startActivity(WebMoocActivity.this, it);
                    // The slide animation is applied only when the share screen actually starts.
                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_cant_start_activity));
                }
            }
        });
        moreView.setImageResource(R.drawable.icon_share_app);
        moreView.setVisibility(View.VISIBLE);
        // The title is the share string resource, not the loaded page's title.
        titleView.setText(getResources().getString(R.string.str_app_share));
    }

}

/*
 * Shows one of the HTML pages bundled in the app's assets in a WebView, chosen by the WWW_TYPE
 * extra that createIntent puts on the intent. onCreate reads the type, styles the toolbar, turns
 * on JavaScript with cache-first loading, and maps WWW_RIGISTER and WWW_HELP to asset URLs. Links
 * open inside the same WebView, and page titles replace the toolbar title. The back key steps back
 * through the WebView history before the screen closes.
 */
package cn.com.brirerel.mooc.main_update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;

public class WebLocalActivity extends ThemeActivity 
{
    private WebView webView;
    
    private TextView titleView;
    
    private String url;
    
    private String pageType;
    
    /**
     * Stores the type under WWW_TYPE, the key that readPageType reads back.
     */
    public static Intent createIntent(Context packageContext, String type)
    {
        Intent intent = new Intent(packageContext, WebLocalActivity.class);
        intent.putExtra("WWW_TYPE", type);
        return intent;
    }
    
    /**
     * Reads the page type. onCreate calls it before choosing the URL.
     */
    public void readPageType() 
    {      
        Intent intent = this.getIntent();
        pageType = intent.getStringExtra("WWW_TYPE");
    }
    
    @Override
    public void onBackPressed() 
    {
        // Steps back through pages visited inside the WebView, and finishes only once there is no
        // page left to go back to.
        if (webView != null && webView.canGoBack()) 
        {
            webView.goBack();
        } 
        else 
        {
            finish();
            // No enter animation, with the account_out_left animation for the closing screen.
            overridePendingTransition(0, R.anim.account_out_left);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblocal);
        
        readPageType();
        
        RelativeLayout webLayout = (RelativeLayout)findViewById(R.id.layout_weblocal_toolbar);
        ThemeActivity.setViewBackgroundColor(webLayout, ThemeActivity.blueColor);
        
        webView = (WebView) findViewById(R.id.wv_local);
        
        titleView = (TextView)webLayout.findViewById(R.id.tv_toolbar_title);    
        ImageView backView = (ImageView)findViewById(R.id.iv_toolbar_back);
        if (backView != null)
        {
            backView.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    finish();
                }
            });
            backView.setImageResource(R.drawable.ic_return);
        }
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        
        // Cached content is used whenever it exists, even if it has expired, and the network is
        // used only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //cache first
        webView.setWebViewClient(new LocalWebViewClient());
        webView.setWebChromeClient(new LocalWebChromeClient());
        // Only these two types, compared without regard to case, set url.
        if (pageType.equalsIgnoreCase("WWW_RIGISTER"))
        {
            url = "file:///android_asset/register.html";
        }
        else if (pageType.equalsIgnoreCase("WWW_HELP"))
        {
            url = "file:///android_asset/help.html";
        }
        
        webView.loadUrl(url);
        webView.requestFocus();
    }
    
    private class LocalWebViewClient extends WebViewClient 
    {
        /**
         * Loading the URL in the same view and returning true keeps every link inside this WebView
         * instead of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            view.loadUrl(url);
            return true;
        }
    }

    private class LocalWebChromeClient extends WebChromeClient 
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress) 
        {
            super.onProgressChanged(view, newProgress);
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) 
        {
            super.onReceivedTitle(view, title);
            
            // Empty titles are skipped, so the toolbar keeps its previous text.
            if(!TextUtils.isEmpty(title))
            {
                titleView.setText(title);
            }
        }
    }
}

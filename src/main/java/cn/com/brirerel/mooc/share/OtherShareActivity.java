/*
 * Shares a title, text, link and image to WeChat, WeChat Moments, QQ, QZone or Sina Weibo through
 * ShareSDK, or opens the SMS app, depending on the "sharetype" extra. createIntent packs the
 * extras; onCreate reads them, shows a loading dialog, sets up the platforms and sends the share
 * at once. The SDK callbacks toast the outcome, dismiss the dialog and finish. onResume also
 * finishes once 100 ms have passed since creation, so returning to this activity ends it even when
 * no callback arrives. ShareSDK is stopped in onDestroy.
 */
package cn.com.brirerel.mooc.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.model.ExtraInfo;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import com.analytics.agent.AnalyticsAgent;

import java.util.HashMap;

public class OtherShareActivity extends Activity implements PlatformActionListener{
	
	private Activity activity;
	private LoadingDialog progressDialog ;
	private String shareType ;
	private String shareTitle ;
	private String shareContent ;
	private String shareUrl ;
	private LinearLayout bgLayout ;
	private String imageUrl ;
	private String localImagePath ;
	
	private boolean readyToFinish = false ;

	/**
	 * Title comes from getType, text from getRemark, link from getCode, image URL from getUrl and
	 * local image path from getTitle. The key "iamgeUrl" must match the one read in onCreate.
	 */
	public static Intent createIntent(Context context, ExtraInfo extra, String shareType){
		Intent intent = new Intent(context,OtherShareActivity.class);
		intent.putExtra("sharetype",shareType);
		intent.putExtra("sharetitle",extra.getType());
		intent.putExtra("sharecontent",extra.getRemark());
		intent.putExtra("shareurl",extra.getCode());
		intent.putExtra("iamgeUrl",extra.getUrl());
		intent.putExtra("localImage",extra.getTitle());
		return intent ;
	}
	
	/**
	 * An unrecognised type, including the "defalut" fallback, shares nothing, and the activity
	 * then waits for onResume or a tap.
	 */
	private void shareContent(){
		if(shareType.equals("weixin")){
			 Platform.ShareParams sp = new Platform.ShareParams();
			 sp.setTitle(shareTitle);
			 sp.setText(shareContent);
			 sp.setShareType(Platform.SHARE_TEXT);
			 // The second setShareType replaces the first, so WeChat receives a webpage share that
			 // opens shareUrl.
			 sp.setShareType(Platform.SHARE_WEBPAGE);
			 sp.setUrl(shareUrl);
			if(localImagePath != null){
				sp.setImagePath(localImagePath);
			}
			if(imageUrl != null){
				sp.setImageUrl(imageUrl);
			}
			wechatPlatform.share(sp);
		}else if(shareType.equals("circle")){
			  Platform.ShareParams sp = new Platform.ShareParams();
			  sp.setTitle(shareTitle);
			  sp.setText(shareContent);
			  sp.setShareType(Platform.SHARE_TEXT);
			  sp.setShareType(Platform.SHARE_WEBPAGE);
			  sp.setUrl(shareUrl);
			if(localImagePath != null){
				sp.setImagePath(localImagePath);
			}
			if(imageUrl != null){
				sp.setImageUrl(imageUrl);
			}
			wechatMomentsPlatform.share(sp);
		}else if(shareType.equals("qq")){
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(shareTitle);
			sp.setText(shareContent);
			if(localImagePath != null){
				sp.setImagePath(localImagePath);
			}
			if(imageUrl != null){
				sp.setImageUrl(imageUrl);
			} 
			// QQ and QZone carry the link through setTitleUrl instead of setUrl.
			sp.setTitleUrl(shareUrl);
			qqPlatform.share(sp);
		}else if(shareType.equals("zone")){
			  Platform.ShareParams sp = new Platform.ShareParams();
			  sp.setTitle(shareTitle);
			  sp.setText(shareContent);
			if(localImagePath != null){
				sp.setImagePath(localImagePath);
			}
			if(imageUrl != null){
				sp.setImageUrl(imageUrl);
			}
			sp.setTitleUrl(shareUrl);
			qzonePlatform.share(sp);
		}else if(shareType.equals("message")){
			
			// The body is the text followed directly by the link. This path fires no SDK callback,
			// so finishing depends on onResume after the user returns.
			String smsBody = shareContent + shareUrl;
			Uri smsUri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
			it.putExtra("sms_body", smsBody);
			try{
				// If no SMS app can be started, the error is only printed and the dialog stays up.
				AppUtils.startActivity(this, it);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(shareType.equals("sina")){
			 Platform.ShareParams sp = new Platform.ShareParams();
			 sp.setText(shareContent);
			// Weibo takes a single image: the URL is used when present, otherwise the local path.
			if(imageUrl != null){
				sp.setImageUrl(imageUrl);
			}else if(localImagePath != null){
				sp.setImagePath(localImagePath);
			}
			sinaPlatform.share(sp);
		}
	}
	
	private Platform wechatPlatform ;
	private Platform wechatMomentsPlatform ;
	private Platform sinaPlatform ;
	private Platform qzonePlatform ;
	private Platform qqPlatform ;
	private void initPlatforms(){
		wechatPlatform = ShareSDK.getPlatform("Wechat") ;
		wechatPlatform.setPlatformActionListener(this);
		
		wechatMomentsPlatform = ShareSDK.getPlatform("WechatMoments") ;
		wechatMomentsPlatform.setPlatformActionListener(this);
		
		sinaPlatform = ShareSDK.getPlatform("SinaWeibo") ;
		sinaPlatform.setPlatformActionListener(this);
		
		qzonePlatform = ShareSDK.getPlatform("QZone") ;
		qzonePlatform.setPlatformActionListener(this);
		
		qqPlatform = ShareSDK.getPlatform("QQ") ;
		qqPlatform.setPlatformActionListener(this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try{
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				finish();
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action,final HashMap<String, Object> data) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_share_success));
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		activity = this ;
		progressDialog = new LoadingDialog(activity);
		progressDialog = progressDialog.showLoading(activity, "正在提交分享...", true, null);
		progressDialog.setCanceledOnTouchOutside(true);
		ShareSDK.initSDK(activity);

		shareType = getIntent().getStringExtra("sharetype") ;
		if(shareType == null || shareType.equals("")){
			shareType = "defalut" ;
		}
		shareTitle = getIntent().getStringExtra("sharetitle") ;
		shareContent = getIntent().getStringExtra("sharecontent") ;
		shareUrl = getIntent().getStringExtra("shareurl") ;
		imageUrl = getIntent().getStringExtra("iamgeUrl");
		localImagePath = getIntent().getStringExtra("localImage");
		// A missing link falls back to a fixed portal address, so every share type has a URL.
		if(shareUrl == null || shareUrl.equals("")){
			shareUrl = "http://www.learning-portal.example" ;
		}
		bgLayout = (LinearLayout)findViewById(R.id.ll_activity_bg);

		initPlatforms();
		shareContent();

		// 100毫秒后才允许在onResume时finish
		bgLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The first onResume follows onCreate within this window and so does not finish; a
				// later resume, after the share screen returns, does.
				readyToFinish = true ;
			}
		}, 100);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(this);
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_share_failed));
				try{
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(this);
		// Ends the activity when it comes back from the share target or the SMS app, for example
		// after the user leaves without any SDK callback.
		if(readyToFinish){
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			finish();
		}
	}
}

/*
 * Runs a ShareSDK login through QQ, Sina Weibo or WeChat, or pages through the Sina Weibo friend
 * list, chosen by the "logintype" intent extra, while a loading dialog is shown. onCreate
 * initializes the SDK and registers this activity as listener on all three platforms, then
 * startLogin issues the request. The SDK answers through onComplete, onError or onCancel, each of
 * which does its UI work on the UI thread and normally ends by dismissing the dialog and
 * finishing. For the friend list, onComplete keeps requesting pages of 50, then stores the
 * collected text through SinaFriendStore and sets RESULT_OK.
 */
package cn.com.brirerel.mooc.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtherLoginActivity extends Activity implements PlatformActionListener{
	
	public static String TAG = OtherLoginActivity.class.getSimpleName();
	
	private Activity activity;
	private LoadingDialog progressDialog ;
	private LinearLayout bgLayout ;
	
	/** 微信，新浪，qq */
	private String loginType ;

	private Platform wechatPlatform ;
	private Platform sinaPlatform ;
	private Platform qqPlatform ;
	
	/**
	 * friendsData collects friend records across pages; friendsCursor is the zero-based page index
	 * sent to listFriend.
	 */
	private String friendsData = "" ;
	private int friendsCursor = 0 ;
	
    /**
     * Returns the text between the literal prefix and the next slash in the first match, e.g.
     * ".../YOUR_QQ_APP_ID/ABC/40" gives "ABC"; with no match it returns an empty string.
     */
    private String extractAvatarId(String s) {
    	
    	String avatarId = "" ;
        Pattern compile = Pattern.compile("YOUR_QQ_APP_ID/(.*?)/");
        Matcher m = compile.matcher(s);
        if (m.find()) {
            avatarId = m.group().replace("YOUR_QQ_APP_ID/", "").replace("/", "");
        }
        return avatarId;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport);
		activity = this ;
		progressDialog = new LoadingDialog(activity);
		// showLoading is static and builds its own dialog, so the field ends up holding the dialog
		// that was actually shown.
		progressDialog = progressDialog.showLoading(activity, "正在登录...", true, null);
		progressDialog.setCanceledOnTouchOutside(true);
		ShareSDK.initSDK(activity);
		loginType = getIntent().getStringExtra("logintype") ;
		// A missing or empty extra becomes "defalut", which matches no branch in startLogin or the
		// callbacks, so no platform request is made.
		if(loginType == null || loginType.equals("")){
			loginType = "defalut" ;
		}
		Logger.error(TAG, "logintype valid :::::" + loginType);
		bgLayout = (LinearLayout)findViewById(R.id.ll_activity_bg);
		// Tapping the background ends the activity at any point, including while a request is
		// pending.
		bgLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initPlatforms();
		startLogin();
	}
	
	/**
	 * For the three login types, any still-valid authorization is removed first so the user
	 * authorizes again. showUser(null) then asks for the user's own profile, which arrives in
	 * onComplete.
	 */
	private void startLogin(){
		if(loginType.equals("qq")){
			Logger.error(TAG,"OtherLoginActivity ::; startLogin ::: qq");
			if (qqPlatform.isAuthValid()){
				qqPlatform.removeAccount(true);
			}
			qqPlatform.SSOSetting(false);
			qqPlatform.showUser(null);
		}else if(loginType.equals("sina")){
			Logger.error(TAG,"OtherLoginActivity ::; startLogin ::: sina");
			if (sinaPlatform.isAuthValid()) {
                sinaPlatform.removeAccount(true);
            }
			sinaPlatform.SSOSetting(false);
			sinaPlatform.showUser(null);
		}else if(loginType.equals("weixin")){
			Logger.error(TAG,"OtherLoginActivity ::; startLogin ::: weixin");
			if (wechatPlatform.isAuthValid()) {
                wechatPlatform.removeAccount(true);
            }
			wechatPlatform.SSOSetting(false);
			wechatPlatform.showUser(null);
		}else if(loginType.equals("sinafriend")){
			// The friend-list request replaces the login dialog with one carrying its own message;
			// the first listFriend call uses cursor 0.
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			progressDialog = progressDialog.showLoading(activity, "正在获取好友列表...", true, null);
			progressDialog.setCanceledOnTouchOutside(true);

			sinaPlatform.listFriend(50, friendsCursor, null);
		}
	}
	
	private void initPlatforms(){
		wechatPlatform = ShareSDK.getPlatform("Wechat") ;
		wechatPlatform.setPlatformActionListener(this);
		
		sinaPlatform = ShareSDK.getPlatform("SinaWeibo") ;
		sinaPlatform.setPlatformActionListener(this);
		
		qqPlatform = ShareSDK.getPlatform("QQ") ;
		qqPlatform.setPlatformActionListener(this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				finish();
			}
		});
	}

	@Override
	public void onComplete(final Platform platform, int action,final HashMap<String, Object> data) {
		Logger.error(TAG, "登录成功");

        Log.e(TAG, "UserName ::: " + platform.getDb().getUserName()) ;
        Log.e(TAG, "PlatformVersion ::: " + platform.getDb().getPlatformVersion()) ;
        Log.e(TAG, "ExpiresTime ::: " + platform.getDb().getExpiresTime()) ;
        Log.e(TAG, "UserId ::: " + platform.getDb().getUserId()) ;
        Log.e(TAG, "UserIcon ::: " + platform.getDb().getUserIcon()) ;
        Log.e(TAG, "UserGender ::: " + platform.getDb().getUserGender()) ;
        Log.e(TAG, "PlatformNname ::: " + platform.getDb().getPlatformNname()) ;
        Log.e(TAG, "ExpiresIn ::: " + platform.getDb().getExpiresIn()) ;
        
        Log.e(TAG, "成功获取信息：") ;
        
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object key = entry.getKey(); 
            Object val = entry.getValue(); 
            Log.e(TAG, "Key =  " + key + ", Value = " + val.toString()) ;
        } 
        Log.e(TAG, "成功获取信息end.") ;
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					if(loginType.equals("qq")){
						// The QQ id is taken from the avatar URL through extractAvatarId, not from
						// a separate field.
						String userName = (String) data.get("nickname");// 用户名
						String userAvatar = (String) data.get("figureurl_qq_1");//用户头像
						String userId = extractAvatarId(userAvatar);
					}else if(loginType.equals("sina")){
						String result;
						try {
							result = (String) data.get("result");
						} catch (Exception e) {
							e.printStackTrace();
							result = "";
						}
						// When the data carries result "true", the account is cleared and the
						// profile requested again; the early return leaves the dialog up and waits
						// for the next onComplete.
						if(result != null && result.equals("true")){
							sinaPlatform.removeAccount();
							sinaPlatform.showUser(null);
							return ;
						}
						 String userName = platform.getDb().getUserName() ;// 用户名
						 String userId = platform.getDb().getUserId() ;// 用户ID		 
					}else if(loginType.equals("weixin")){
						try {
							for (Map.Entry<String, Object> entry : data.entrySet()) {
								 Log.i(entry.getKey(), String.valueOf(entry.getValue()));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					    String unionId = (String) data.get("unionid");     
					    String userName = (String) data.get("nickname");
					    String userId = (String) data.get("openid");
					}else if(loginType.equals("sinafriend")){
						ArrayList<HashMap<String,Object>> users = (ArrayList<HashMap<String,Object>>)data.get("users");
						 int totalNumber = (Integer)data.get("total_number");
						 int previousCursor = (Integer)data.get("previous_cursor");
						 for (HashMap<String, Object> userMap : users) {
							 String userName = String.valueOf(userMap.get("screen_name"));
							 // Each friend becomes id, name and avatar URL joined by
							 // "mzy_197472,", and each record ends with "mzy_890422;", so readers
							 // must split on those same markers.
							 String userInfo = userMap.get("idstr") + "mzy_197472," + userName + "mzy_197472," + userMap.get("profile_image_url");
							 friendsData += userInfo + "mzy_890422;";
						 }
						 // More pages remain while total_number exceeds the friends covered by the
						 // pages fetched so far. Returning skips dismiss and finish until the last
						 // page arrives.
						 if(totalNumber > (friendsCursor + 1) * 50){
							 // Example: with total_number 120, cursor 0 tests 120 > 50 and fetches
							 // page 1, 120 > 100 fetches page 2, and 120 > 150 fails, so the list
							 // is saved.
							 friendsCursor ++ ;
							sinaPlatform.listFriend(50, friendsCursor, null);
							return ;
						}else{
							// The whole accumulated string is saved, replacing any list stored
							// before; the result Intent carries no extras.
							SinaFriendStore.saveFriends(OtherLoginActivity.this, friendsData);
							Intent data = new Intent();
							setResult(RESULT_OK, data);
							System.out.println(friendsData);
						}
					}
					// Reached by every branch that does not return early, and also by the
					// "defalut" type.
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_authorize_success));
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, final Throwable throwable) {
		// Failure handling is the same for every login type: toast, dismiss the dialog, finish.
		Logger.error(TAG, "登录失败 :: " + throwable.getMessage());
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(loginType.equals("weixin")){
				}else if(loginType.equals("qq")){
				}
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_authorize_failed));
				System.out.println("分享失败" + throwable.getMessage());
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}

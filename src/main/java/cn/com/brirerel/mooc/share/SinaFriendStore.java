/*
 * Saves the friend-list string under "friends" in the private "sinafriends" preferences,
 * overwriting any earlier value; failures are only printed.
 */
package cn.com.brirerel.mooc.share;

import android.app.Activity;
import android.content.SharedPreferences;

public class SinaFriendStore {
	public static void saveFriends(Activity activity,String friends){
		try{
			SharedPreferences preferences = activity.getSharedPreferences("sinafriends",Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor= preferences.edit();
			editor.putString("friends",friends);
			editor.apply();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

/*
 * Copies each userSyslist entry into a UserProfile, storing sysId, sysName, sysRootPath and sysPic
 * in name, email, phone and avatar, then replaces the stored cloud platforms through
 * CourseDbUtils.
 */
package cn.com.brirerel.mooc.util;

import android.content.Context;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.storage.CourseDbUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云平台系统列表解析
 */
public class SysListParser {
	public static final String TAG = SysListParser.class.getSimpleName();

	// 数据格式：userSyslist值，描述系统列表
	public static void saveSystemList(Context context, JSONObject json) {
		if (json == null || !json.has("userSyslist"))
			return;
		
		try {
			JSONArray sysArray = json.getJSONArray("userSyslist");
			List<UserProfile> profiles = new ArrayList<UserProfile>();
			for (int i = 0; i < sysArray.length(); i++) {
				JSONObject root = sysArray.getJSONObject(i);

				UserProfile profile = new UserProfile();
				// Entries without sysId are skipped; the other keys are optional.
				if (!root.has("sysId"))
					continue;
				profile.name = root.getString("sysId");

				if (root.has("sysName"))
					profile.email = root.getString("sysName");

				if (root.has("sysRootPath")) {
					profile.phone = root.getString("sysRootPath") + "/";
					if (!profile.phone.startsWith("http:") && !profile.phone.startsWith("https:"))
						profile.phone = "http://" + profile.phone;
				}
				if(root.has("sysPic"))
					profile.avatar = root.getString("sysPic");
				
				profiles.add(profile);
			}

			// Clears only when at least one profile was parsed, so an empty array or a
			// JSONException part way through leaves the stored list untouched.
			if (profiles != null && profiles.size() > 0) {
				CourseDbUtils.clearCloudPlatforms(HJApplication.getAppContext());
				CourseDbUtils.saveCloudPlatforms(HJApplication.getAppContext(), profiles);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Keeps activities in push order, with the top as the last one pushed; peek returns it, or null
 * when the list is empty, and remove drops the first equal entry if there is one.
 */
package cn.com.brirerel.mooc.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

//@obj: Activity栈管理
public class ActivityStack {
	private static ActivityStack instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void push(Activity activity) {
		activities.add(activity);
	}

	public int size() {
		return activities.size();
	}

	public void remove(Activity activity) {
		try {
			if (activities.contains(activity)) {
				activities.remove(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls finish on every listed activity but leaves them in the list, so size is unchanged
	 * afterwards.
	 */
	public void finishAll() {
		Logger.debug("ActivityManager", "activityList.size():"
				+ activities.size());
		try {
			if (activities != null && activities.size() > 0) {
				for (Activity activity : activities) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Activity peek() {
		if (activities.size() > 0) {
			return activities.get(activities.size() - 1);
		} else {
			return null;
		}
	}
}

package cn.com.brirerel.mooc.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.brirerel.mooc.HJApplication;

/**
 * SharedPreferences 存储工具类 
 * 
 * preferences.edit().commit() 返回值 true表示提交成功 false表示提交失败
 */
public class SpUtils {
	/**
	 * Resolved once at class load. HJApplication.getAppContext() must already be non-null when
	 * this class is first used, or class initialisation fails.
	 */
	private static Context context = HJApplication.getAppContext();
	/**
	 * Every key here shares the single private "config" file.
	 */
	private static SharedPreferences preferences = context.getSharedPreferences(
			"config", Context.MODE_PRIVATE);

	
	/**
	 * 保存的数据的类型是int
	 * 
	 * @param key
	 *            ：键
	 * @param value
	 *            ：值
	 */
	public static boolean putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread and returns false if the write failed.
		return editor.commit();
	}

	/**
	 * 保存的数据的类型是Boolean
	 * 
	 * @param key
	 *            ：键
	 * @param value
	 *            ：值
	 */
	public static boolean putBoolean(String key, Boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		// The Boolean is unboxed, so a null value throws NullPointerException. getBoolean does the
		// same with a null default.
		editor.putBoolean(key, value);
		return editor.commit();
	}

	/**
	 * 保存的数据的类型是String
	 * 
	 * @param key
	 *            ：键
	 * @param value
	 *            ：值
	 */
	public static boolean putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * 获取保存的数据--int类型 当没有找到与key相对应的值的时候，就返回默认值
	 * 
	 * @param key
	 *            ：获取某一个值所对应key键
	 * @param defValue
	 *            ：没有找到的时候需要给定一个默认值
	 */
	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	/**
	 * 获取保存的数据--String类型 当没有找到与key相对应的值的时候，就返回默认值
	 * 
	 * @param key
	 *            ：获取某一个值所对应key键
	 * @param defValue
	 *            ：没有找到的时候需要给定一个默认值
	 */
	public static String getString(String key, String defValue) {
		// If the key was stored with another type, SharedPreferences throws ClassCastException.
		return preferences.getString(key, defValue);
	}

	/**
	 * 获取保存的数据--boolean类型 当没有找到与key相对应的值的时候，就返回默认值
	 * 
	 * @param key
	 *            ：获取某一个值所对应key键
	 * @param defValue
	 *            ：没有找到的时候需要给定一个默认值
	 */
	public static boolean getBoolean(String key, Boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}
}

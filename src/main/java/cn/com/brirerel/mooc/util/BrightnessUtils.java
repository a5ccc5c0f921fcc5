/*
 * Turns off the device's automatic brightness mode and then sets the brightness of one activity's
 * window; the other methods read the system brightness mode and level from Settings.System.
 */
package cn.com.brirerel.mooc.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

/**
 * 屏幕亮度 工具类
 * 
 * Settings.System.SCREEN_BRIGHTNESS：指示屏幕亮度。
 * Settings.System.SCREEN_BRIGHTNESS_MODE：指示屏幕亮度的设置模式，包括自动和手动两种模式。
 */
public class BrightnessUtils {
	
	/**
	 * 设置屏幕亮度
	 * @param context
	 * @param brightness
	 */
	public static void setBrightness(Context context, int brightness) {
		//先判断是否自动调节屏幕亮度,先关闭该功能
		if (isAutoBrightness(context)) {//自动调节开启
			// This writes the system-wide mode, so automatic brightness stays off for the whole
			// device, not just this window.
			disableAutoBrightness(context);//关闭自动调节
		}
		// The context must be an Activity, because the cast throws ClassCastException otherwise;
		// the new brightness applies only to this window.
		Activity activity = (Activity) context;//获取Activity
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		brightness = brightness < 1 ? 1 : brightness;//最小值为1
		brightness = brightness > 255 ? 255 : brightness;//最大值为255
		//将0~255的亮度值换算为0~1之间的比例(1/255)
		params.screenBrightness = brightness * (0.003921569f);
		activity.getWindow().setAttributes(params);
	}

	/**
	 * 判断是否开启了自动亮度调节
	 * @param context
	 * @return
	 */
	public static boolean isAutoBrightness(Context context) {
		boolean isAutomicBright = false;
		try {
			//1意味着自动
			isAutomicBright = Settings.System.getInt(context.getContentResolver(),	Settings.System.SCREEN_BRIGHTNESS_MODE) == 1;
		} catch (Settings.SettingNotFoundException e) {
			// If the mode setting is missing, the exception is printed and false is returned, so
			// the mode is treated as manual.
			e.printStackTrace();
		}
		return isAutomicBright;
	}

	/**
	 * 获取当前屏幕的亮度
	 * @param context
	 * @return
	 */
	public static int getBrightness(Context context) {
		int nowBrightnessValue = 0;
		ContentResolver resolver = context.getContentResolver();
		try {
			//获取屏幕亮度的方法（屏幕亮度值在0~255之间）
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns 0 when the setting cannot be read.
		Log.i("grr", "获取当前屏幕的亮度======" + nowBrightnessValue);
		return nowBrightnessValue;
	}

	/**
	 * 关闭自动调节屏幕亮度的功能
	 * @param context
	 */
	public static void disableAutoBrightness(Context context) {
		//实现关闭自动调节
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}	
}

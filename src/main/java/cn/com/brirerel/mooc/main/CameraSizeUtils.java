/*
 * Reads a camera's supported preview and picture sizes by calling the Parameters getters through
 * reflection. Both Method handles are looked up once, when the class loads. If either lookup
 * fails, both handles stay null and both public getters return null.
 */
package cn.com.brirerel.mooc.main;

import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraSizeUtils {
	private static Method previewSizesMethod = null;
	private static Method pictureSizesMethod = null;
	
	static {
        initMethods();
    }
	
	public static List<Size> getSupportedPreviewSizes(Parameters params){
		return invokeSizeList(params, previewSizesMethod);
	}
	
	public static List<Size> getSupportedPictureSizes(Parameters params){
		return invokeSizeList(params, pictureSizesMethod);
	}
	
	private static void initMethods(){
		try {
			previewSizesMethod = Parameters.class.getMethod("getSupportedPreviewSizes");
			pictureSizesMethod = Parameters.class.getMethod("getSupportedPictureSizes");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			previewSizesMethod = null;
	        pictureSizesMethod = null;
		}
	}
	
	private static List<Size> invokeSizeList(Parameters params, Method method) {
		List<Size> ret = null;
        try {
            // A null handle gives null, and an IllegalAccessException also ends in null. A failure
            // inside the getter is rethrown unwrapped if it is unchecked, or wrapped in a
            // RuntimeException if it is checked.
            ret = method != null ? (List<Size>)method.invoke(params) : null;
        } catch (InvocationTargetException ite) {
            //Unwrap the underlying exception
            Throwable c = ite.getCause();
            if (c instanceof RuntimeException) {
                throw (RuntimeException) c;
            } else if (c instanceof Error) {
                throw (Error) c;
            } else {
                throw new RuntimeException(ite);
            }
        } catch (IllegalAccessException ignored) { }
        return ret;
    }

}

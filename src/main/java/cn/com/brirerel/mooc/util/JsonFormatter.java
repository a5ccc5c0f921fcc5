/*
 * Re-indents a JSON object string with four spaces, returning the input unchanged when it does not
 * parse as an object.
 */
package cn.com.brirerel.mooc.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json格式化字符串
 */
public class JsonFormatter {
	public static String format(String jsonString) {
		try {
			jsonString = new JSONObject(jsonString).toString(4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}
}

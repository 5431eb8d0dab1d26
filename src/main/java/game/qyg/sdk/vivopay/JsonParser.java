/*
 * String lookup on org.json objects that tolerates a null object.
 */
package game.qyg.sdk.vivopay;

import org.json.JSONObject;

public class JsonParser {

	/**
	 * 取字符串值，对象为空或没有该字段时返回""
	 */
	public static String getString(JSONObject jsonObject, String name) {
		if (jsonObject == null)
			return "";
		// optString converts non-string values to text, so a number 5 gives "5".
		return jsonObject.optString(name);
	}
}

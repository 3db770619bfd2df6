package net.garlelia.android.ohwolvesxmas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads of the score server's JSON. A missing value gives null, or ERROR_INTEGER for an
 * int, which no server id (-2, -1, 0 and up) can equal.
 */
public class UtilJSON {
	public static final int ERROR_INTEGER = Integer.MIN_VALUE;

	public static JSONObject createJSONObject(String key, String value) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			// A non-null key never fails
		}
		return jsonObject;
	}

	public static JSONObject get(JSONArray jArray, int index) {
		return jArray != null ? jArray.optJSONObject(index) : null;
	}

	public static String getString(JSONArray jArray, int index, String key) {
		return getString(get(jArray, index), key);
	}

	public static String getString(JSONObject jsonObject, String key) {
		if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) {
			return null;
		}
		return jsonObject.optString(key);
	}

	public static int getInt(JSONObject jsonObject, String key) {
		if (jsonObject == null) {
			return ERROR_INTEGER;
		}
		return jsonObject.optInt(key, ERROR_INTEGER);
	}
}

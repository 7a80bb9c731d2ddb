/*
 * Parses the text as a JSON object and reads one key, returning the caller's default when the text
 * does not parse or the key is absent.
 */
package com.dravovio.rtxpro.common.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从JSON文本中取值，取不到时返回给定的默认值
 */
public class JSONUtils {

	public static String getString(String json, String key, String defaultValue) {
		try {
			return new JSONObject(json).optString(key, defaultValue);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public static JSONArray getJSONArray(String json, String key, JSONArray defaultValue) {
		try {
			// optJSONArray returns null both when the key is missing and when its value is not an
			// array, so the default is returned in both cases.
			JSONArray array = new JSONObject(json).optJSONArray(key);
			return array == null ? defaultValue : array;
		} catch (JSONException e) {
			return defaultValue;
		}
	}
}

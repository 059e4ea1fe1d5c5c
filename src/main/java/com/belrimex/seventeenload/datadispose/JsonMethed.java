package com.belrimex.seventeenload.datadispose;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 *  <p> json帮助类，提供字符串与json互相转换的方法，以及从json中获取相应类型值的方法。
 */
public class JsonMethed {

	/**
	 *  将字符串转化为JsonElement类型 , 返回的JsonElement对象可以转化为JsonArray, 
	 *  JsonObject, JsonString, JsonInt, JsonBoolean
	 *  不要封装在一个方法，因为下一个得到Json的方法不一定是同一个类型json
	 * @param content 字符串
	 * @return V 符合json格式返回对应的json对象，否则返回null;
	 */
	public static JsonElement getJsonElement(String content) {
		try {
			// The JSON literal null is treated like unparseable input, so callers get null in both
			// cases.
			JsonElement json = new JsonParser().parse(content);
			if (json != null && !json.isJsonNull())
				return json;

		} catch (JsonParseException e) {
			// Malformed input is only logged. The method then returns null instead of throwing.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 *  返回一个JsonArray.
	 * @param json V JsonElement对象, 但必须是JsonArray类型
	 * @return V 返回JsonArray.
	 */
	public static JsonArray getJsonArray(JsonElement json) {
		// This returns null rather than throwing for a null element, a JSON null or any other kind
		// of element. Callers can therefore chain it straight onto getJsonElement without checks.
		return json != null && !json.isJsonNull() && json.isJsonArray() ? json
				.getAsJsonArray() : null;
	}

	/**
	 *  返回一个JsonObject.
	 * @param json V JsonElement对象, 但必须是JsonObject类型
	 * @return V 返回JsonObject.
	 */
	public static JsonObject getJsonObject(JsonElement json) {
		return json != null && !json.isJsonNull() && json.isJsonObject() ? json
				.getAsJsonObject() : null;
	}

	/**
	 *  返回一个String.
	 * @param json V JsonElement对象
	 * @return V 返回String.
	 */
	public static String getJsonString(JsonElement json) {
		return json != null && !json.isJsonNull() && json.isJsonPrimitive() ? json
				.getAsString() : null;
	}

	/**
	 *  返回一个Integer.
	 * @param json V JsonElement对象
	 * @return V 返回Integer.
	 */
	public static Integer getJsonInt(JsonElement json) {
		// Any primitive passes the check, and getAsInt then converts it, so "12" gives 12. A
		// non-numeric string throws NumberFormatException out of this method.
		return json != null && !json.isJsonNull() && json.isJsonPrimitive() ? json
				.getAsInt() : null;
	}
	
	/**
	 *  返回一个Boolean.
	 * @param json V JsonElement对象
	 * @return V 返回Boolean.
	 */
	public static Boolean getJsonBoolean(JsonElement json) {
		return json != null && !json.isJsonNull() && json.isJsonPrimitive() ? json
				.getAsBoolean() : null;
	}
}

/*
 * Stand-in for the in-house com.leju.library JSON parser: fills a bean's public fields
 * from a JSON object by key name, each value read with Gson for the field's (generic) type.
 * A value that does not fit its field leaves the field as it was.
 */
package com.leju.library;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class LibJsonParse {

	private static final Gson GSON = new Gson();

	public static <T> T getBean(Class<T> cls, JSONObject o) {
		return fill(cls, JsonParser.parseString(o.toString()).getAsJsonObject());
	}

	public static <T> ArrayList<T> getBeans(Class<T> cls, JSONArray a) {
		ArrayList<T> list = new ArrayList<T>();
		JsonArray arr = JsonParser.parseString(a.toString()).getAsJsonArray();
		for (JsonElement el : arr) {
			if (el.isJsonObject()) {
				list.add(fill(cls, el.getAsJsonObject()));
			} else {
				list.add(GSON.fromJson(el, cls));
			}
		}
		return list;
	}

	private static <T> T fill(Class<T> cls, JsonObject o) {
		T bean;
		try {
			Constructor<T> c = cls.getDeclaredConstructor();
			c.setAccessible(true);
			bean = c.newInstance();
		} catch (Exception e) {
			// no no-arg constructor (e.g. an inner class): Gson makes one
			bean = GSON.fromJson("{}", cls);
		}
		for (Field f : cls.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
				continue;
			}
			JsonElement v = o.get(f.getName());
			if (v == null || v.isJsonNull()) {
				continue;
			}
			try {
				f.set(bean, GSON.fromJson(v, f.getGenericType()));
			} catch (Exception e) {
				// wrong type for this field: keep its default
			}
		}
		return bean;
	}
}

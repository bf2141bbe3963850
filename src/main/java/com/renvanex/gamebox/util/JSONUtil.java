/*
 * Builds VO objects from JSON by reflection. parseJSONArray maps each element through
 * parseJSONObject. That method finds each key's field with findField and sets it from convert.
 * convert calls back into parseJSONArray for list fields, so nested arrays of objects recurse.
 */
package com.renvanex.gamebox.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Maps JSON keys onto the same-named fields of a VO; numbers are accepted into String fields and a
 * List field is filled from a nested array of its element type.
 */
public class JSONUtil {

	/**
	 * The "code" of an appservice reply, or -2 when it is no such reply.
	 */
	public static int getJSONCode(String json) {
		try {
			// A malformed string, or a missing or non-integer code, gives -2.
			return new JSONObject(json).getInt("code");
		} catch (Exception e) {
			return -2;
		}
	}

	public static <T> List<T> parseJSONArray(JSONArray array, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects, or that fail to parse, come back null and are
			// dropped, so the list can be shorter than the array.
			T item = parseJSONObject(array.optJSONObject(i), clazz);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	public static <T> T parseJSONObject(JSONObject json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			T obj = clazz.newInstance();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Field field = findField(clazz, key);
				// Unknown keys and JSON null leave the field at its default value.
				if (field == null || json.isNull(key)) {
					continue;
				}
				field.setAccessible(true);
				field.set(obj, convert(json.get(key), field));
			}
			return obj;
		} catch (Exception e) {
			LogManager.e("parse " + clazz.getSimpleName() + " error: " + e);
			// One bad value, such as text that will not parse into an int field, discards the
			// whole object; the class also needs an accessible no-argument constructor.
			return null;
		}
	}

	private static Field findField(Class<?> clazz, String name) {
		// Walks up the superclass chain, so a subclass field hides a same-named field above it;
		// static fields are skipped.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				if (!Modifier.isStatic(field.getModifiers())) {
					return field;
				}
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	private static Object convert(Object value, Field field) throws JSONException {
		Class<?> type = field.getType();
		String text = value.toString();
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			// Numbers are truncated (2.7 gives 2); strings are trimmed and then parsed.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text.trim());
		} else if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text.trim());
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(text.trim());
		} else if (type == boolean.class || type == Boolean.class) {
			// Only "true" or "1" give true; false, 0 and any other text give false.
			return "true".equals(text) || "1".equals(text);
		} else if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
			// The element type comes from the field's generic declaration; for example,
			// List<MapVO> gives MapVO.
			Class<?> element = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
			if (element == String.class) {
				List<String> list = new ArrayList<String>();
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getString(i));
				}
				return list;
			}
			return parseJSONArray((JSONArray) value, element);
		}
		// Any other type receives the raw JSON value, which field.set must accept.
		return value;
	}
}

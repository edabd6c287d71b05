/*
 * Turns each object in a JSON array into a new instance made through the no-argument constructor.
 * It copies values into public non-static fields whose names match keys.
 */
package com.app.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 把JSON数组转换成实体列表：每个元素生成一个实例，公有字段取同名的JSON键
 */
public class JsonUtils {

	public static <T> List<T> getInstance(Class<T> cls, JSONArray array) throws Exception {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			T item = cls.getDeclaredConstructor().newInstance();
			for (Field field : cls.getFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName())
						&& !json.isNull(field.getName())) {
					// Values are read as strings, so a matching field that is not a String makes
					// set throw. Missing or null keys leave the field at its default.
					field.set(item, json.getString(field.getName()));
				}
			}
			list.add(item);
		}
		return list;
	}
}

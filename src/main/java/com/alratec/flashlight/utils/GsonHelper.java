/*
 * Validates the declared type with JsonTypeChecker, whose RuntimeException propagates, then
 * serializes src by its runtime class with one shared Gson, returning null if Gson throws.
 */
package com.alratec.flashlight.utils;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class GsonHelper {
	private static final Gson gson = new Gson();
	private static final JsonParser parser = new JsonParser();

	public static String toJson(Object src, @NonNull Type type) {
		JsonTypeChecker.validate(type);
		String json= null;
		try {
			json = gson.toJson(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}

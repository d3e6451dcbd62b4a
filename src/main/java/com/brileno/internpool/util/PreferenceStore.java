/*
 * Stores string values in one private SharedPreferences file. A missing key reads as "", so
 * contains() is the way to tell absent from empty. Each put is written synchronously with commit
 * before it returns.
 */
package com.brileno.internpool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * preference存储类（文件 "internpool"）
 */
public class PreferenceStore {
	private SharedPreferences preferences;

	public PreferenceStore(Context context) {
		preferences = context.getSharedPreferences("internpool", Context.MODE_PRIVATE);
	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}

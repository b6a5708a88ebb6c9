/*
 * Reads and writes settings in one private SharedPreferences file. Each key is the name of an enum
 * constant. Each setter opens a new editor and commits synchronously, so the call returns only
 * after the write. Getters return the caller's default when a key is absent; reading a key as a
 * different type from the one it was written with throws ClassCastException.
 */
package com.veltanex.nanyang.feas.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置（SharedPreferences），每个字段一个键
 */
public class PreferenceSettings {

	private static final String PREFS_NAME = "feas_settings";

	/**
	 * The constant names are the stored keys, so renaming one loses the value saved under the old
	 * name.
	 */
	public enum SettingsField {
		ADDRESS, HEADER_PIC, INTEGRAL, ISNULL, LOGIN_STATE, MY_TOTAL_LEAVES, PHONE, REG_INTEGRAL, USER_ID, USER_NAME, USER_PSWD
	}

	private static SharedPreferences getPrefs(Context context) {
		// The tests read this same file name directly, so changing it breaks them.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getSettingBoolean(Context context, SettingsField field, boolean defValue) {
		return getPrefs(context).getBoolean(field.name(), defValue);
	}

	public static void setSettingBoolean(Context context, SettingsField field, boolean value) {
		getPrefs(context).edit().putBoolean(field.name(), value).commit();
	}

	public static int getSettingInt(Context context, SettingsField field, int defValue) {
		return getPrefs(context).getInt(field.name(), defValue);
	}

	public static void setSettingInt(Context context, SettingsField field, int value) {
		getPrefs(context).edit().putInt(field.name(), value).commit();
	}

	public static long getSettingLong(Context context, SettingsField field, long defValue) {
		return getPrefs(context).getLong(field.name(), defValue);
	}

	public static void setSettingLong(Context context, SettingsField field, long value) {
		getPrefs(context).edit().putLong(field.name(), value).commit();
	}

	public static String getSettingString(Context context, SettingsField field, String defValue) {
		return getPrefs(context).getString(field.name(), defValue);
	}

	public static void setSettingString(Context context, SettingsField field, String value) {
		getPrefs(context).edit().putString(field.name(), value).commit();
	}
}

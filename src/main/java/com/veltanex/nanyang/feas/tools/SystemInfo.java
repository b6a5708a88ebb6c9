/*
 * Decides that a login is needed from the stored LOGIN_STATE flag only.
 */
package com.veltanex.nanyang.feas.tools;

import android.content.Context;

public class SystemInfo {

	/**
	 * 未登录（LOGIN_STATE 未设置或为 false）时返回 true
	 */
	public static boolean userNeedLogin(Context context) {
		return !PreferenceSettings.getSettingBoolean(context, PreferenceSettings.SettingsField.LOGIN_STATE, false);
	}
}

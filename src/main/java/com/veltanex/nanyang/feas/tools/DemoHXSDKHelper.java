/*
 * Lazily creates one shared helper under a class-level lock; it reports whether the chat client's
 * own singleton says a user is logged in.
 */
package com.veltanex.nanyang.feas.tools;

import com.easemob.chat.ChatStandIn;

/**
 * 聊天帮助类：本应用用户是否已登录聊天
 */
public class DemoHXSDKHelper {

	private static DemoHXSDKHelper instance;

	public static synchronized DemoHXSDKHelper getInstance() {
		if (instance == null) {
			instance = new DemoHXSDKHelper();
		}
		return instance;
	}

	public boolean isLogined() {
		return ChatStandIn.getInstance().isLoggedIn();
	}
}

/*
 * Holds the application id as a public, non-final static string.
 */
package com.veltanex.nanyang.feas.model;

public class Constants {
	public static String APP_ID = "YOUR_WECHAT_APP_ID";
	
}

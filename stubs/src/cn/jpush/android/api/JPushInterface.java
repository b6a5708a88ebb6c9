// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api, not served by any registry):
// only the broadcast action and extra names that TalkReceiver reads. Push messages are plain
// broadcasts with these names (the push service is not part of this build).
package cn.jpush.android.api;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
}

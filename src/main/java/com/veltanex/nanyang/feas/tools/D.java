/*
 * Debug logging helpers: every method does nothing unless DEBUG is true, and the level methods
 * turn any value into text with String.valueOf, so null prints as "null". log(tag, Intent) dumps
 * an intent's action, data and each extra on its own line.
 */
package com.veltanex.nanyang.feas.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;

/**
 * 设置调试变量
 * 
 */
public final class D {
	/**
	 * Compile-time constant; setting it false silences all logging and tracing here.
	 */
	public static final boolean DEBUG = true;
	private static final String TAG = "com.nyzy";
	
	public static <T> void loge(final T s) {
		loge(TAG, s);
	}

	public static <T> void loge(final String tag, final T s) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(s));
		}
	}

	public static <T> void logv(final String tag, final T s) {
		if (DEBUG) {
			Log.v(tag, String.valueOf(s));
		}
	}

	public static <T> void logi(final String tag, final T s) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(s));
		}
	}

	public static <T> void logd(final String tag, final T s) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(s));
		}
	}

	/**
	 * Builds the message by concatenation with a ">>>" prefix instead of String.valueOf.
	 */
	public static <T> void logBg(final String tag, final T s) {
		if (DEBUG) {
			Log.v(tag, ">>>" + s);
		}
	}


	public static void log(final String tag, final Intent intent) {
		if (DEBUG) {
			logv(tag, tag + " intent: " + intent);
			if (intent != null) {
				final Bundle b = intent.getExtras();
				logv(tag, "        action: " + intent.getAction());
				logv(tag, "        data: " + intent.getDataString());
				logv(tag, "        extra size: " + (b == null ? 0 : b.size()));
				if (b != null) {
					for (final String k : b.keySet()) {
						final Object v = b.get(k);
						logv(tag, "        extra data(" + k + "): "
								+ v);
					}
				}
			}
		}
	}

	public static void log(final String tag, final KeyEvent key) {
		if (DEBUG) {
			logv(tag, key.toString());
		}
	}

	/**
	 * Starts Android method tracing under the given trace name; stopTrace ends it.
	 */
	public static void startTrace(final String traceName) {
		if (DEBUG) {
			Debug.startMethodTracing(traceName);
		}
	}

	public static void stopTrace() {
		if (DEBUG) {
			Debug.stopMethodTracing();
		}
	}

}

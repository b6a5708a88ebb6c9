package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.UserLoginActivity;
import com.veltanex.nanyang.feas.network.AsyncHttpWraper;
import com.veltanex.nanyang.feas.network.HeldTextResponseHandler;
import com.veltanex.nanyang.feas.network.Protocol;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Starts a fresh backend stand-in for each job test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected Backend backend;

	@Before
	public void startBackend() {
		// DEFAULT_HOST is static, so each test resets it; this also undoes the unreachable host
		// one test sets.
		backend = Backend.start(0);
		Protocol.DEFAULT_HOST = backend.baseUrl();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper, and its clock for frames and delays, until the condition holds: the stand-in answers on other threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// A ten second cap; "timed out" is the failure reported.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Running the looper 50 ms each round lets posted delays and frames happen. The sleep
			// gives the backend's threads time to answer.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs a seeded user in through UserLoginActivity, as a person would. */
	public static void logIn(String phone, String password) {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_login_name)).setText(phone);
		((EditText) login.findViewById(R.id.user_login_pwd)).setText(password);
		login.findViewById(R.id.user_login_submit).performClick();
		// Login is done once the screen finishes; a failed login ends as a timeout.
		waitUntil(login::isFinishing);
	}

	/** Logs in the seeded user 13800000001 (宛城老张). */
	public static void logIn() {
		// These credentials must match a user seeded in the backend.
		logIn("13800000001", "123456");
	}

	/** Opens a fragment in GeneralSubActivity as the app does, with the given extras. */
	public static GeneralSubActivity openSub(Class<?> fragment, Intent extras) {
		// Extras go in first, so KEY_CLASS and KEY_TITLE override any keys of the same name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralSubActivity.class)
				.putExtras(extras)
				.putExtra(GeneralSubActivity.KEY_CLASS, fragment.getName())
				.putExtra(GeneralSubActivity.KEY_TITLE, fragment.getSimpleName());
		return Robolectric.buildActivity(GeneralSubActivity.class, intent).setup().get();
	}

	/** The visible texts of a view tree, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	/** The text of the last message the app showed (UiUtils.showCrouton shows a toast), or "" when none was shown. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? "" : texts(toast.getView());
	}

	/** The list inside a screen's pull-to-refresh view. */
	public static ListView refreshList(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static void collect(View view, StringBuilder sb) {
		// GONE and INVISIBLE views are skipped along with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing, not even a newline.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Orders num boxes or cartons (unit 盒 or 条) of a brand of an activity at 卧龙烟酒店 n times, one after another, as the logged-in user, through the app's client. */
	public static void placeOrders(int n, String activityId, int brandId, int num, String unit) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityId", activityId);
		params.put("storeId", "11");
		params.put("distribution", "1");
		// For brand 3, unit 条 and num 2 this gives [{"brandId":3,"brandUnit":"条","num":2}].
		params.put("schemes", "[{\"brandId\":" + brandId + ",\"brandUnit\":\"" + unit + "\",\"num\":" + num + "}]");
		postEach(n, Protocol.ProtocolType.RECOMMEND_SUBACTIVITYINFO, params);
	}

	/** Sends the request n times, one after another, as the logged-in user, through the app's client; each must succeed. */
	public static void postEach(int n, Protocol.ProtocolType type, Map<String, String> params) {
		AtomicInteger done = new AtomicInteger();
		for (int i = 0; i < n; i++) {
			// A fresh copy for each round, since the lambda below needs one that never changes.
			int sent = i + 1;
			// The last argument is false for every request here.
			AsyncHttpWraper.requestHttpPost(type, params, new HeldTextResponseHandler() {
				@Override
				public void onSuccess(int status, Header[] headers, String body) {
					assertTrue(body, body.contains("\"success\":1"));
					done.incrementAndGet();
				}

				@Override
				public void onFailure(int status, Header[] headers, String body, Throwable error) {
				}
			}, RuntimeEnvironment.getApplication(), false);
			// Each request must be answered before the next is sent, so orders reach the backend
			// in sequence.
			waitUntil(() -> done.get() == sent);
		}
	}
}

/*
 * Exercises the account flows end to end in Robolectric. Each test builds real activities, types
 * into their fields, clicks their views and waits for the backend's answers. It then checks stored
 * preferences, started intents, shown toasts and view text. A hand-off between screens is followed
 * by taking the intent one screen started and building the next activity from it. Some tests point
 * Protocol.DEFAULT_HOST at a closed local port to make requests fail, then restore
 * backend.baseUrl() when later steps need the server.
 */
package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanex.nanyang.feas.activity.CaptureActivity;
import com.veltanex.nanyang.feas.activity.CodeLoginActivity;
import com.veltanex.nanyang.feas.activity.DialogActivity;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.MainFragmentActivity;
import com.veltanex.nanyang.feas.activity.MyInfoEditActivity;
import com.veltanex.nanyang.feas.activity.UserLoginActivity;
import com.veltanex.nanyang.feas.fragment.ChangePwdFragment;
import com.veltanex.nanyang.feas.fragment.MyBarCodeFragment;
import com.veltanex.nanyang.feas.fragment.MyInfoFragment;
import com.veltanex.nanyang.feas.fragment.SysSettingsFragment;
import com.veltanex.nanyang.feas.fragment.UpdateAvatarFragment;
import com.veltanex.nanyang.feas.network.AsyncHttpWraper;
import com.veltanex.nanyang.feas.network.HeldTextResponseHandler;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.PreferenceSettings.SettingsField;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3-10: login, register, passwords, settings, the mine tab and my info. */
public class AccountJobsTest extends JobTest {

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String str(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	/** What the scan screen reads from the picture an ImageView shows, once it has loaded. */
	private static String scan(Activity a, int id) {
		ImageView view = (ImageView) a.findViewById(id);
		// The picture may be set after a load finishes, so the wait comes before the cast to
		// BitmapDrawable.
		waitUntil(() -> view.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// One byte per pixel, row after row, gives the width by height frame the decoder expects.
		byte[] frame = new byte[w * h];
		for (int i = 0; i < px.length; i++) {
			// For example, white 0xFFFFFFFF becomes (byte) 0xFF and black 0xFF000000 becomes 0.
			frame[i] = (byte) px[i]; // black and white: the blue byte is the luminance
		}
		// The CaptureActivity is only constructed, without running its lifecycle, so that its
		// decode method can be called on the frame.
		return Robolectric.buildActivity(CaptureActivity.class).get().decode(frame, w, h);
	}

	private static boolean loggedIn() {
		return PreferenceSettings.getSettingBoolean(RuntimeEnvironment.getApplication(), SettingsField.LOGIN_STATE, false);
	}

	private static String pref(SettingsField f) {
		// Reads the raw stored map, so a value of any type prints through String.valueOf, and a
		// missing key prints as "null"; mode 0 is MODE_PRIVATE.
		return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("feas_settings", 0).getAll().get(f.name()));
	}

	/** What an intent opens: its activity, its key_class and its web address. */
	private static String opened(Intent i) {
		// A missing extra prints as null, which the job9 expectations depend on.
		return i.getComponent().getShortClassName() + " " + i.getStringExtra("key_class") + " " + i.getStringExtra("webview_url");
	}

	private static MainFragmentActivity mineTab() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_tab_mine).performClick();
		return main;
	}

	/** Opens register or forgotten password from the login screen's entry, as the app does. */
	private static GeneralSubActivity fromLogin(int entry) {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(entry).performClick();
		// getNextStartedActivity also removes the intent from the queue, so each started intent is
		// read once.
		return Robolectric.buildActivity(GeneralSubActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private String sendCode(Activity a, String phone) {
		type(a, R.id.edit_input_tel, phone);
		a.findViewById(R.id.tv_click_code).performClick();
		// Waiting for the sent message makes sure the backend has issued the code before
		// lastSmsCode reads it.
		waitUntil(() -> toast().contains("验证码已发送"));
		return backend.lastSmsCode(phone);
	}

	@Test
	public void job3PasswordLoginFromMineTabStoresProfileAndReturnsOk() {
		MainFragmentActivity main = mineTab();
		assertTrue(main.findViewById(R.id.layout_no_login).isShown());
		main.findViewById(R.id.layout_no_login).performClick();
		// The login must be started for a result, because its result code is checked after it
		// finishes.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), started.intent.getComponent().getClassName());

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, started.intent).setup().get();
		type(login, R.id.user_login_name, "13800000002");
		type(login, R.id.user_login_pwd, "654321");
		login.findViewById(R.id.user_login_submit).performClick();
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(loggedIn());
		// Joined by spaces in this order: user id, name, password, address, phone, header picture,
		// integral and total leaves.
		assertEquals("2 13800000002 654321 南阳市宛城区中州路66号 13800000002 7 80 50",
				pref(SettingsField.USER_ID) + " " + pref(SettingsField.USER_NAME) + " " + pref(SettingsField.USER_PSWD) + " "
						+ pref(SettingsField.ADDRESS) + " " + pref(SettingsField.PHONE) + " " + pref(SettingsField.HEADER_PIC)
						+ " " + pref(SettingsField.INTEGRAL) + " " + pref(SettingsField.MY_TOTAL_LEAVES));
	}

	@Test
	public void job4CodeLoginCountsDownAfterAcceptanceThenOpensMain() throws Exception {
		CodeLoginActivity login = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
		TextView codeButton = (TextView) login.findViewById(R.id.tv_click_code);
		type(login, R.id.edit_input_tel, "13800000001");
		codeButton.performClick();
		// Right after the click the button is still enabled, because the countdown starts only
		// once the code request is answered.
		assertTrue("no countdown before the stand-in answers", codeButton.isEnabled());
		waitUntil(() -> !codeButton.isEnabled());
		assertTrue(codeButton.getText().toString().endsWith("秒后重新获取"));

		type(login, R.id.edit_input_code, backend.lastSmsCode("13800000001"));
		login.findViewById(R.id.tv_log_submit).performClick();
		waitUntil(login::isFinishing);
		ComponentName main = shadowOf(login).getNextStartedActivity().getComponent();
		assertEquals(MainFragmentActivity.class.getName(), main.getClassName());
		// Single-task launch mode means starting the main screen reuses an existing instance
		// instead of stacking a new one.
		assertEquals("the one main screen comes back", ActivityInfo.LAUNCH_SINGLE_TASK,
				RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(main, 0).launchMode);
		assertTrue(loggedIn());
		assertEquals("1 13800000001 320", pref(SettingsField.USER_ID) + " " + pref(SettingsField.USER_NAME) + " " + pref(SettingsField.INTEGRAL));
	}

	@Test
	public void job5RegisterShowsPointsAndLeadsToLogin() {
		GeneralSubActivity sub = fromLogin(R.id.user_login_register);
		type(sub, R.id.edit_input_code, sendCode(sub, "13900000009"));
		sub.findViewById(R.id.tv_regist_submit).performClick();
		// peekNextStartedActivity leaves the intent queued, so the next line still receives it.
		waitUntil(() -> shadowOf(sub).peekNextStartedActivity() != null);
		Intent next = shadowOf(sub).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
		// Name and registration points are stored before the dialog is even built.
		assertEquals("13900000009 100", pref(SettingsField.USER_NAME) + " " + pref(SettingsField.REG_INTEGRAL));

		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, next).setup().get();
		assertEquals("恭喜您注册成功，获得100积分", text(dialog, R.id.register_integral));
		dialog.findViewById(R.id.register_lj).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		// The register screen finishes only after the dialog has led on to login.
		waitUntil(sub::isFinishing);
	}

	@Test
	public void job6ResetPasswordThenLogInWithIt() {
		GeneralSubActivity sub = fromLogin(R.id.user_login_forget);
		assertEquals(str(R.string.btn_sure), text(sub, R.id.tv_regist_submit));
		String code = sendCode(sub, "13800000002");
		type(sub, R.id.edit_input_code, code);
		Protocol.DEFAULT_HOST = "http://127.0.0.1:1/"; // the reset can't be sent: submit comes back for a retry
		sub.findViewById(R.id.tv_regist_submit).performClick();
		// Submit becomes enabled again when the failed request returns; that is the signal to
		// restore the host and retry.
		waitUntil(() -> sub.findViewById(R.id.tv_regist_submit).isEnabled());
		Protocol.DEFAULT_HOST = backend.baseUrl();
		sub.findViewById(R.id.tv_regist_submit).performClick();
		waitUntil(sub::isFinishing);
		assertTrue(toast().contains("密码已重置"));

		// Logs in with the verification code as the password.
		logIn("13800000002", code);
		assertTrue(loggedIn());
		assertEquals("2", pref(SettingsField.USER_ID));
	}

	@Test
	public void job7ChangePasswordIsStoredAndLogsIn() {
		logIn();
		GeneralSubActivity settings = openSub(SysSettingsFragment.class, new Intent());
		settings.findViewById(R.id.settings_change_pwd).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(ChangePwdFragment.class.getName(), started.getStringExtra("key_class"));
		GeneralSubActivity sub = Robolectric.buildActivity(GeneralSubActivity.class, started).setup().get();
		type(sub, R.id.new_pwd_et, "abc789");
		type(sub, R.id.confirm_pwd_et, "abc789");
		sub.findViewById(R.id.btn_change_pwd).performClick();
		waitUntil(sub::isFinishing);
		assertEquals("abc789", pref(SettingsField.USER_PSWD));

		logIn("13800000001", "abc789"); // finishes only when the stand-in accepts it
	}

	@Test
	public void job8SettingsUpdateCheckAndLogout() {
		logIn();
		MainFragmentActivity main = mineTab();
		main.findViewById(R.id.my_sys_settings).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SysSettingsFragment.class.getName(), started.intent.getStringExtra("key_class"));
		GeneralSubActivity settings = Robolectric.buildActivity(GeneralSubActivity.class, started.intent).setup().get();

		// the app sends its version 1.0, the stand-in holds 1.1: yes opens the download address
		settings.findViewById(R.id.settings_check_update).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(texts(update.getWindow().getDecorView()).contains("发现新版本 1.1"));
		update.findViewById(R.id.btn_sure).performClick();
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(backend.baseUrl() + "download?version=1.1", download.getDataString());

		settings.findViewById(R.id.settings_logout).performClick();
		// Logout clears the stored flag at once, before any network answer.
		assertFalse(loggedIn());
		// the session ends too: the profile is refused
		String[] body = new String[1];
		// Nothing else refers to this anonymous handler, so the self-holding handler class keeps
		// it until onFinish runs.
		AsyncHttpWraper.requestHttpPost(Protocol.ProtocolType.CONSUMER_INFO, null, new HeldTextResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String response) {
				body[0] = response;
			}

			@Override
			public void onFailure(int status, Header[] headers, String response, Throwable error) {
				body[0] = "failed " + status;
			}
		}, settings, false);
		waitUntil(() -> body[0] != null);
		// The body doubles as the failure message, so a failed run shows what came back.
		assertTrue(body[0], body[0].contains("请先登录"));
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The settings result is delivered to the main screen by hand, so the way main handles
		// RESULT_OK can be checked.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue("TabUserFragment closes the main screen on logout", main.isFinishing());
	}

	@Test
	public void job9MineTabShowsInfoAndCacheAndOpensEntries() {
		logIn();
		MainFragmentActivity main = mineTab();
		// The name comes from a server answer, so the test waits before reading it.
		waitUntil(() -> text(main, R.id.my_name).equals("宛城老张"));
		// In order: integral label, two point counts and the tab badge.
		assertEquals("积分：320 1 1 2", text(main, R.id.my_integral) + " " + text(main, R.id.point_text) + " "
				+ text(main, R.id.point_text1) + " " + text(main, R.id.main_tab_mine_badge));

		// The second mine tab shows the name with no wait, so the name must come from what the
		// first load cached.
		MainFragmentActivity again = mineTab();
		assertEquals("宛城老张", text(again, R.id.my_name));
		StringBuilder all = new StringBuilder();
		// Clicks each entry in turn and records what it opened, one line each, matching the order
		// of the expected text below.
		for (int id : new int[] { R.id.rl_my, R.id.my_kqb, R.id.my_ywjl, R.id.my_jfmx, R.id.my_zjjl, R.id.my_mshd,
				R.id.my_scdd, R.id.my_leave, R.id.my_sys_settings }) {
			again.findViewById(id).performClick();
			all.append(opened(shadowOf(again).getNextStartedActivity())).append('\n');
		}
		String h = backend.baseUrl() + "api/app/h5/";
		assertEquals(".activity.GeneralSubActivity " + MyInfoFragment.class.getName() + " null\n"
				+ ".activity.GeneralSubActivity com.veltanex.nanyang.feas.fragment.MyCouponsFragment null\n"
				+ ".activity.WebViewActivity null " + h + "appCheckCodeLog?id=1&type=2\n"
				+ ".activity.WebViewActivity null " + h + "appJfLog?id=1&type=2\n"
				+ ".activity.WebViewActivity null " + h + "appLotteryDrawLog?id=1&type=2\n"
				+ ".activity.WebViewActivity null " + h + "appSecKillLog?id=1&type=2\n"
				+ ".activity.GeneralSubActivity com.veltanex.nanyang.feas.fragment.MyIntegralFragment null\n"
				+ ".activity.WebViewActivity null " + h + "appYzLog?id=1&type=2\n"
				+ ".activity.GeneralSubActivity " + SysSettingsFragment.class.getName() + " null\n", all.toString());
	}

	@Test
	public void job10MyInfoEditAvatarAndBarCode() {
		logIn();
		GeneralSubActivity kept = openSub(UpdateAvatarFragment.class, new Intent());
		kept.findViewById(R.id.avatar_ok).performClick(); // no avatar tapped: the saved one (3) stays
		waitUntil(kept::isFinishing);
		GeneralSubActivity info = openSub(MyInfoFragment.class, new Intent());
		waitUntil(() -> text(info, R.id.info_name).equals("宛城老张"));
		// getCreatedFromResId names the drawable resource the icon was built from.
		assertEquals(R.drawable.face_03, shadowOf(((ImageView) info.findViewById(R.id.info_icon)).getDrawable()).getCreatedFromResId());
		info.findViewById(R.id.layout_addr).performClick();
		MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("南阳市卧龙区车站路18号", ((EditText) edit.findViewById(R.id.my_info_edit_value)).getText().toString());
		type(edit, R.id.my_info_edit_value, "南阳市新区张衡路1号");
		edit.findViewById(R.id.my_info_edit_save).performClick();
		// The info screen picks up the saved address without being rebuilt.
		waitUntil(() -> text(info, R.id.info_addr).equals("南阳市新区张衡路1号"));
		assertTrue(edit.isFinishing());

		GeneralSubActivity avatar = openSub(UpdateAvatarFragment.class, new Intent());
		GridView grid = (GridView) avatar.findViewById(R.id.avatar_grid);
		// Position 4 is the fifth avatar, checked below as face_05.
		grid.performItemClick(null, 4, 4);
		avatar.findViewById(R.id.avatar_ok).performClick();
		ImageView icon = (ImageView) info.findViewById(R.id.info_icon);
		waitUntil(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.face_05);
		waitUntil(avatar::isFinishing);

		info.findViewById(R.id.layout_qr).performClick();
		GeneralSubActivity code = Robolectric.buildActivity(GeneralSubActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertTrue(code.getSupportFragmentManager().findFragmentById(R.id.general_sub_content) instanceof MyBarCodeFragment);
		waitUntil(() -> text(code, R.id.qr_ucode).equals("推荐码：NY100001"));
		// Decoding both images back to the code shows that each one encodes it.
		assertEquals("NY100001", scan(code, R.id.qr_code));
		assertEquals("NY100001", scan(code, R.id.qr_bracode));
	}

	@Test
	public void myInfoShowsTheUserAgainAfterItsViewIsRebuilt() {
		logIn();
		GeneralSubActivity info = openSub(MyInfoFragment.class, new Intent());
		waitUntil(() -> text(info, R.id.info_name).equals("宛城老张"));
		// the view is dropped and built again while the fragment stays, as the back stack does
		FragmentManager fm = info.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.general_sub_content);
		// Detaching destroys the fragment's view but keeps the instance; attaching builds a new
		// view, which must be filled in again. executePendingTransactions applies each step at
		// once.
		fm.beginTransaction().detach(fragment).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(fragment).commit();
		fm.executePendingTransactions();
		waitUntil(() -> text(info, R.id.info_name).equals("宛城老张"));
	}

	@Test
	public void loginScreensRefuseBadInputAndShowRefusals() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// With both fields empty, the phone check refuses first.
		login.findViewById(R.id.user_login_submit).performClick();
		assertEquals(str(R.string.edit_tel_empty_hint), toast().trim());
		type(login, R.id.user_login_name, "13800000001");
		login.findViewById(R.id.user_login_submit).performClick();
		assertEquals(str(R.string.screens_login_pwd_empty), toast().trim());
		// A wrong password is refused by the server, and the screen stays open and logged out.
		type(login, R.id.user_login_pwd, "wrong");
		login.findViewById(R.id.user_login_submit).performClick();
		waitUntil(() -> toast().contains("密码错误"));
		assertFalse(login.isFinishing() || loggedIn());

		CodeLoginActivity code = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
		// Ten digits, one short of a phone number, are refused before any request is sent.
		type(code, R.id.edit_input_tel, "1380000000");
		code.findViewById(R.id.tv_click_code).performClick();
		assertEquals(str(R.string.user_phone_alert), toast().trim());
		type(code, R.id.edit_input_tel, "13912345678");
		code.findViewById(R.id.tv_click_code).performClick();
		waitUntil(() -> toast().contains("该手机号尚未注册"));
		// After the refusal the code button can be used again, with no countdown.
		assertTrue(code.findViewById(R.id.tv_click_code).isEnabled());
		code.findViewById(R.id.tv_log_submit).performClick();
		assertEquals(str(R.string.user_yzm_hint_null), toast().trim());
		type(code, R.id.edit_input_tel, "13800000001");
		type(code, R.id.edit_input_code, "x");
		code.findViewById(R.id.tv_log_submit).performClick();
		waitUntil(() -> toast().contains("验证码错误"));
		assertFalse(code.isFinishing() || loggedIn());
	}

	/** A login answered after a later code request is still read as a login, and neither answer is lost to a collection: a wrong code, then a new code asked for at once. */
	@Test
	public void codeLoginAnsweredAfterALaterCodeRequest() throws Exception {
		CodeLoginActivity code = Robolectric.buildActivity(CodeLoginActivity.class).setup().get();
		type(code, R.id.edit_input_tel, "13800000001");
		type(code, R.id.edit_input_code, "x");
		// The two requests go out back to back, so the login's answer may arrive after the code
		// request's answer.
		code.findViewById(R.id.tv_log_submit).performClick();
		code.findViewById(R.id.tv_click_code).performClick();
		Thread.sleep(1000); // both answers are back, unread; only the screen still holds their handlers
		// Asking for a collection while both answers are still unread checks that both handlers
		// last until their callbacks run.
		System.gc();
		waitUntil(() -> shown("验证码错误") && shown("验证码已发送"));
		assertFalse(code.isFinishing() || loggedIn());
	}

	/** Whether any message shown so far says this. */
	private static boolean shown(String message) {
		// Scans every toast shown so far, not just the latest, because two messages are expected
		// and either may come last.
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (texts(t.getView()).contains(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registerRefusesKnownPhoneAndWrongCode() {
		GeneralSubActivity sub = fromLogin(R.id.user_login_register);
		type(sub, R.id.edit_input_tel, "13800000001");
		sub.findViewById(R.id.tv_click_code).performClick();
		// The button is disabled while the request is out, and after the refusal it is enabled
		// again with its original label.
		assertFalse(sub.findViewById(R.id.tv_click_code).isEnabled());
		waitUntil(() -> toast().contains("该手机号已注册"));
		assertTrue(sub.findViewById(R.id.tv_click_code).isEnabled());
		assertEquals(str(R.string.regist_click_hq), text(sub, R.id.tv_click_code));

		sendCode(sub, "13900000008");
		type(sub, R.id.edit_input_code, "999999x");
		sub.findViewById(R.id.tv_regist_submit).performClick();
		waitUntil(() -> toast().contains("验证码错误"));
		// A refused code starts no next screen.
		assertNull(shadowOf(sub).getNextStartedActivity());
	}

	@Test
	public void editScreensRefuseEmptyOrUnequalInputAndFailedRequests() {
		logIn();
		GeneralSubActivity sub = openSub(ChangePwdFragment.class, new Intent());
		sub.findViewById(R.id.btn_change_pwd).performClick();
		assertEquals(str(R.string.new_pwd_empty_hint), toast().trim());
		type(sub, R.id.new_pwd_et, "abc789");
		type(sub, R.id.confirm_pwd_et, "abc788");
		sub.findViewById(R.id.btn_change_pwd).performClick();
		assertEquals(str(R.string.new_pwd_unequal_hint), toast().trim());
		// Both refusals happen locally and leave the button usable.
		assertTrue(sub.findViewById(R.id.btn_change_pwd).isEnabled());

		MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class,
				new Intent(sub, MyInfoEditActivity.class).putExtra("type", "name").putExtra("value", "")).setup().get();
		edit.findViewById(R.id.my_info_edit_save).performClick();
		assertEquals(str(R.string.screens_edit_empty), toast().trim());

		// The host is not restored afterwards, so the login below fails against the closed port.
		Protocol.DEFAULT_HOST = "http://127.0.0.1:1/";
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.user_login_pwd, "123456");
		login.findViewById(R.id.user_login_submit).performClick();
		// The progress view shows while the request is out and hides once it fails, and the screen
		// stays open.
		assertTrue(login.findViewById(R.id.progress_container).isShown());
		waitUntil(() -> !login.findViewById(R.id.progress_container).isShown());
		assertFalse(login.isFinishing());
	}
}

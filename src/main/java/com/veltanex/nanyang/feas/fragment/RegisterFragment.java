/*
 * Drives one phone-number screen used two ways, chosen by the "type" argument: "rest" resets a
 * password, and any other value registers a new account. Tapping the code button checks the
 * number, posts a code request and starts a countdown on a Handler that keeps the button disabled.
 * Tapping submit checks the number and code, then posts either the reset or the registration. The
 * countdown runnable, onHttpSuccess and onHttpFailure share recLen and the code button's state,
 * and each failure path stops the runnable and resets both. A successful registration stores the
 * phone number and the returned integral in preferences before the screen closes.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.DialogActivity;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.network.response.RegisterEntity;
import com.veltanex.nanyang.feas.receive.SMSBroadcastReceiver;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends BaseHttpFragment {
	/**
	 * Argument key read by bindClickEvent with getArguments() and then equals(), so callers must
	 * supply both a Bundle and a non-null value under this key.
	 */
	public static final String KEY_TYPE_STRING = "type";
	private EditText editInputTel;
	private EditText editInputCode;
	private TextView codeTextView;
	private TextView txtLogin;
	private TextView registered;
	private String tel, code;
	private String type;
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private SMSBroadcastReceiver mSMSBroadcastReceiver;
	private boolean isRegist = false;
	/**
	 * Seconds left on the verification-code countdown. It always returns to 60 when the countdown
	 * ends, a code request or the registration fails, or a request fails at transport level.
	 */
	private int recLen = 60;// 秒

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, null);
		editInputTel = (EditText) view.findViewById(R.id.edit_input_tel);
		editInputCode = (EditText) view.findViewById(R.id.edit_input_code);
		codeTextView = (TextView) view.findViewById(R.id.tv_click_code);
		txtLogin = (TextView) view.findViewById(R.id.tv_login);
		registered = (TextView) view.findViewById(R.id.tv_regist_submit);
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();

		if (getActivity() == null || !isAdded()) {
			return;
		}
		// type is read once here, and every later branch between reset and registration tests this
		// field.
		type = getArguments().getString(KEY_TYPE_STRING);
		if (type.equals("rest")) {
			txtLogin.setVisibility(View.GONE);
			registered.setText(getString(R.string.btn_sure));
		} else {
			if (getActivity() != null && isAdded()) {
				UiUtils.textSpan(txtLogin, getString(R.string.txt_login), getActivity().getResources().getColor(R.color.common_orange));
				registered.setText(getString(R.string.btn_register));
			}
		}

		// 修改密码发送消息处理
		registered.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type.equals("rest")) {// 他是忘记密码更改密码

					requestResetNetwork();
				} else {
					requestRegister();
				}
			}
		});

		// 前台点击登录函数绑定
		txtLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() == null || !isAdded()) {
					return;
				}
				getActivity().finish();

			}
		});

		// 侦听点击获取动态验证码
		codeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestGetCodeNetwork();
			}
		});

	}

	/**
	 * 获取手机号码验证
	 */
	public boolean isMobileNum(String mobiles) {
		// Matches exactly 11 digits: a 1, then one of the listed second/third-digit pairs, then 8
		// more digits; for example "13812345678" passes through 3[0-9] as "38".
		Pattern p = Pattern.compile("^1(3[0-9]|4[57]|5[0-35-9]|7[6-8]|8[01-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 注册中的获取验证码请求
	 */
	private void requestGetCodeNetwork() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		tel = editInputTel.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			UiUtils.showCrouton(getActivity(), R.string.edit_tel_empty_hint, Style.ALERT);
			return;
		}
		// Only the length is checked here, so any 11 characters reach the server.
		if (tel.length() != 11) {
			UiUtils.showCrouton(getActivity(), getString(R.string.user_phone_alert), Style.ALERT);
			return;
		}
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("client", "2");
		requestParams.put("phone", tel);
		// The reset flow asks for its code through GETCHECKCODE with an extra type field;
		// registration uses USERCHECKCODE.
		if (type.equals("rest")) {
			requestParams.put("type", "XFZ_ZH");
			requestHttpPost(Protocol.ProtocolType.GETCHECKCODE, requestParams, BaseEntity.class, getActivity(), false);
		} else {
			requestHttpPost(Protocol.ProtocolType.USERCHECKCODE, requestParams, BaseEntity.class, getActivity(), false);
		}
		setProgressShown(true);

		// The countdown starts as soon as the request is posted, not when it succeeds. The button
		// shows 60 at once and the first tick comes 1 s later. A failed response or a transport
		// failure cancels it.
		codeTextView.setEnabled(false);
		handler.postDelayed(runnable, 1000);// 1秒刷新一次
		codeTextView.setText(recLen + getString(R.string.mhcxfs));
		codeTextView.setBackgroundResource(R.drawable.common_button_grey_s);

	}

	/**
	 * 密码重置
	 */
	private void requestResetNetwork() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		tel = editInputTel.getText().toString().trim();
		code = editInputCode.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			UiUtils.showCrouton(getActivity(), R.string.edit_tel_empty_hint, Style.ALERT);
			return;
		}
		if (tel.length() != 11) {
			UiUtils.showCrouton(getActivity(), getString(R.string.user_phone_alert), Style.ALERT);
			return;
		}
		if (TextUtils.isEmpty(code)) {
			UiUtils.showCrouton(getActivity(), getString(R.string.user_yzm_hint_null), Style.ALERT);
			return;
		}
		// Submit stays disabled until a response arrives; onHttpSuccess and onHttpFailure both
		// enable it again.
		registered.setEnabled(false);
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("client", "2");
		requestParams.put("phone", tel);
		requestParams.put("code", code);
		requestHttpPost(Protocol.ProtocolType.USER_RESETPWD, requestParams, BaseEntity.class, getActivity(), false);
		setProgressShown(true);
	}

	/**
	 * 立即注册请求
	 */
	private void requestRegister() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		tel = editInputTel.getText().toString().trim();
		code = editInputCode.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			UiUtils.showCrouton(getActivity(), R.string.edit_tel_empty_hint, Style.ALERT);
			return;
		}
		if (tel.length() != 11) {
			UiUtils.showCrouton(getActivity(), getString(R.string.user_phone_alert), Style.ALERT);
			return;
		}
		if (TextUtils.isEmpty(code)) {
			UiUtils.showCrouton(getActivity(), R.string.user_yzm_hint_null, Style.ALERT);
			return;
		}
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("phone", tel);
		// The typed verification code is sent under the "pwd" key, and a successful registration
		// stores an empty password locally.
		reqParams.put("pwd", code);
		requestHttpPost(Protocol.ProtocolType.USER_REGIST, reqParams, RegisterEntity.class, getActivity(), false);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (getActivity() == null || !isAdded()) {
			return;
		}
		// Response types are told apart by enum name, so each branch below handles exactly one
		// protocol type.
		if (urlType.name().equals(Protocol.ProtocolType.USER_REGIST.name())) {
			registered.setEnabled(true);
			RegisterEntity entity = (RegisterEntity) responseObj;
			if (entity.success == 1) {
				// 存储本地
				PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.USER_NAME, tel);// 保存
				PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.USER_PSWD, "");// 保存
				// 注册后登陆添加到本地的值
				PreferenceSettings.setSettingLong(getActivity(), PreferenceSettings.SettingsField.REG_INTEGRAL, entity.result.integral);
				// Set only here; nothing else in this class reads it.
				isRegist = true;
				UiUtils.startActivity(getActivity(), new Intent(getActivity(), DialogActivity.class));
				UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
				finishAfterCrouton();
			} else {
				// The countdown stops with the code button restored, so a new code can be asked for.
				handler.removeCallbacks(runnable);
				recLen = 60;
				codeTextView.setEnabled(true);
				codeTextView.setText(getString(R.string.regist_click_hq));
				codeTextView.setBackgroundResource(R.drawable.common_button_red_s);
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}

		} else {
			BaseEntity entity = (BaseEntity) responseObj;
			// Submit is enabled again for every non-registration response, including code-request
			// responses where it was never disabled.
			registered.setEnabled(true);
			if (entity.success == 1) {// 发送验证码得到相应的验证码成功之后返回
				// Only a successful reset closes the screen. A successful code request just shows
				// its message and leaves the countdown running.
				if (urlType.name().equals(Protocol.ProtocolType.USER_RESETPWD.name())) {
					UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
					finishAfterCrouton();
				} else {
					UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
				}
			} else {

				// Only the two code-request types stop the countdown; a failed reset leaves a
				// running countdown as it is.
				if (urlType == Protocol.ProtocolType.GETCHECKCODE || urlType == Protocol.ProtocolType.USERCHECKCODE) {
					handler.removeCallbacks(runnable);
					recLen = 60;
					codeTextView.setEnabled(true);
					codeTextView.setText(getString(R.string.regist_click_hq));
					codeTextView.setBackgroundResource(R.drawable.common_button_red_s);
				}

				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		}
	}

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// Posted callbacks can still run after the fragment is detached, so each tick stops
			// without touching views in that case.
			if (!isAdded()) {
				return;
			}
			if (getActivity() == null) {
				return;
			}
			// handler自带方法实现定时器
			if (recLen == 1) {// 终止计时器

				recLen = 60;
				codeTextView.setEnabled(true);
				codeTextView.setText(getString(R.string.regist_click_hq));
				codeTextView.setBackgroundResource(R.drawable.common_button_red_s);
			} else {
				recLen--;
				codeTextView.setText(recLen + getString(R.string.mhcxfs));

				handler.postDelayed(this, 1000);
			}
		};
	};

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// A transport failure stops the countdown and restores the code and submit buttons, so
		// the user can retry.
		handler.removeCallbacks(runnable);
		recLen = 60;
		codeTextView.setEnabled(true);
		codeTextView.setText(R.string.regist_click_hq);
		codeTextView.setBackgroundResource(R.drawable.common_button_red_s);
		registered.setEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 反注册短信广播
		if (getActivity() == null || !isAdded()) {
			return;
		}
		// Only a non-null receiver is unregistered, because unregistering one that was never
		// registered throws IllegalArgumentException.
		if (mSMSBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mSMSBroadcastReceiver);
		}
	}

}

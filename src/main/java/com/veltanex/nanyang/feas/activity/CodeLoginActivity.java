/*
 * Logs a user in with a phone number and an SMS code. The code button checks the phone number and
 * POSTs GETLOGINCODE, parsed as BaseEntity; the login button checks phone and code and POSTs
 * YZM_LOGIN, parsed as LoginEntity. onHttpSuccess tells the two replies apart by urlType name. A
 * successful login stores the user's fields in preferences, sets the login state, posts "login_ok"
 * on EventBus, opens MainFragmentActivity and finishes. A successful code request starts the
 * button's countdown, and failures enable the code button again.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.network.response.LoginEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.veltanex.nanyang.feas.view.TimeButtons;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeLoginActivity extends BaseHttpActivity {
	private EditText editInputTel,editInputCode;
	private TimeButtons codeTextView;
	private TextView txtLogin;
	private String tel,code;

	public final static String KEY_TYPE_STRING = "type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_code_login);
		setActionBarTitle(getString(R.string.code_login));
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		editInputTel=(EditText) findViewById(R.id.edit_input_tel);
		editInputCode=(EditText) findViewById(R.id.edit_input_code);
		codeTextView =(TimeButtons) findViewById(R.id.tv_click_code);
		//从缓存中获取用户名
		String historyName = PreferenceSettings.getSettingString(CodeLoginActivity.this, PreferenceSettings.SettingsField.USER_NAME, "");
		editInputTel.setText(historyName);
		txtLogin=(TextView) findViewById(R.id.tv_log_submit);
		txtLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLoginNetwork();
			}
		});
		codeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	requestGetCodeNetwork();
			}
		});
	}
	public boolean isMobileNum(String mobiles){
		// Requires exactly 11 digits: "1", one allowed two-digit prefix, then 8 digits;
		// "13912345678" matches, and "12012345678" fails because 2 is not an allowed second digit.
		Pattern p = Pattern.compile("^1(3[0-9]|4[57]|5[0-35-9]|7[6-8]|8[01-9])\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	private void requestGetCodeNetwork() {
		tel=editInputTel.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			UiUtils.showCrouton(getActivity(), R.string.edit_tel_empty_hint, Style.ALERT);
		} else if(tel.length()!=11){
			UiUtils.showCrouton(getActivity(), getString(R.string.user_phone_alert), Style.ALERT);
		}else{
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("type", "XFZ_DL");
			requestParams.put("phone", tel);
			requestHttpPost(Protocol.ProtocolType.GETLOGINCODE, requestParams,
					BaseEntity.class, getActivity(), false);
			// Shown after the request is queued; the base success and failure paths hide it again.
			setProgressShown(true);
		}
	}

	private void requestLoginNetwork() {
		tel=editInputTel.getText().toString().trim();
		code=editInputCode.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			UiUtils.showCrouton(getActivity(), R.string.edit_tel_empty_hint, Style.ALERT);
		} else if(tel.length()!=11){
			UiUtils.showCrouton(getActivity(), getString(R.string.user_phone_alert), Style.ALERT);
		}else if (TextUtils.isEmpty(code)){
			UiUtils.showCrouton(getActivity(), getString(R.string.user_yzm_hint_null), Style.ALERT);
		}else{
			Map<String, String> requestParams = new HashMap<String, String>();
			// The phone number goes in as userName and the SMS code as pwd.
			requestParams.put("userName", tel);
			requestParams.put("pwd", code);
			requestHttpPost(Protocol.ProtocolType.YZM_LOGIN, requestParams,
					LoginEntity.class, getActivity(), false);
			setProgressShown(true);
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// Compared by enum name; replies for any other urlType are ignored.
		if (urlType.name().equals("YZM_LOGIN")) {
			LoginEntity mLoginEntity = (LoginEntity) responseObj;
			if (mLoginEntity.success == 1) {
				PreferenceSettings.setSettingLong(CodeLoginActivity.this, PreferenceSettings.SettingsField.USER_ID, mLoginEntity.result.userId);
				PreferenceSettings.setSettingString(CodeLoginActivity.this, PreferenceSettings.SettingsField.USER_NAME, tel);
				// The SMS code used for this login is stored as the password setting.
				PreferenceSettings.setSettingString(CodeLoginActivity.this, PreferenceSettings.SettingsField.USER_PSWD, code);
				PreferenceSettings.setSettingString(CodeLoginActivity.this, PreferenceSettings.SettingsField.ADDRESS, mLoginEntity.result.address);
				PreferenceSettings.setSettingString(CodeLoginActivity.this, PreferenceSettings.SettingsField.PHONE, mLoginEntity.result.mobile);
				PreferenceSettings.setSettingInt(CodeLoginActivity.this, PreferenceSettings.SettingsField.HEADER_PIC, mLoginEntity.result.headerPic);
				PreferenceSettings.setSettingInt(CodeLoginActivity.this, PreferenceSettings.SettingsField.INTEGRAL, mLoginEntity.result.integral);
				PreferenceSettings.setSettingInt(CodeLoginActivity.this, PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, mLoginEntity.result.goldNum);
				PreferenceSettings.setSettingBoolean(mContext, PreferenceSettings.SettingsField.LOGIN_STATE, true);

				EventBus.getDefault().post("login_ok"); //同时发送事件
							
				Intent intent = new Intent(getActivity(),
						MainFragmentActivity.class);
				UiUtils.startActivity(getActivity(), intent);
				// Finishing removes the login screen, so Back from the main screen doesn't return
				// to it.
				finish();
			} else {
				// Lets the user ask for a new code after a rejected login.
				codeTextView.setEnabled(true);
				String message = mLoginEntity.message;
				if (message == null || TextUtils.isEmpty(message))
					message = getString(R.string.common_network_error);
				UiUtils.showCrouton(getActivity(), message, Style.ALERT);
			}
		} else if (urlType.name().equals("GETLOGINCODE")) {
			BaseEntity mBaseEntity = (BaseEntity) responseObj;
			if (mBaseEntity.success == 1) {
				// Starts the countdown on the code button and shows the server message as a
				// confirmation.
				codeTextView.startTimer();
				UiUtils.showCrouton(getActivity(), mBaseEntity.message, Style.CONFIRM);
			} else {
				String message = mBaseEntity.message;
				if (message == null || TextUtils.isEmpty(message))
					message = getString(R.string.common_network_error);
				UiUtils.showCrouton(getActivity(),
						message, Style.ALERT);
			}
		}
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// Re-enabled after any transport failure so a new code can be requested.
		codeTextView.setEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

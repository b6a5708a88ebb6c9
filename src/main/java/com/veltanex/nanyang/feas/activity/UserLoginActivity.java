/*
 * Password login screen. The submit button checks the trimmed name and password and posts them to
 * USER_LOGIN. On success, the returned profile and the entered credentials are stored in
 * PreferenceSettings, "login_ok" is posted on EventBus, and the screen finishes with RESULT_OK.
 * Register and reset-password open RegisterFragment inside GeneralSubActivity with a type string.
 * Code login hands over to CodeLoginActivity and closes this screen.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.fragment.RegisterFragment;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.LoginEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码登录; 成功后保存用户资料, 返回 RESULT_OK
 */
public class UserLoginActivity extends BaseHttpActivity {

	private EditText editName, editPwd;
	/**
	 * Taken when the request is sent and saved on success, so edits to the fields after that do
	 * not change what is stored.
	 */
	private String name, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		setActionBarTitle(getString(R.string.screens_login));
		initView();
	}

	private void initView() {
		editName = (EditText) findViewById(R.id.user_login_name);
		editPwd = (EditText) findViewById(R.id.user_login_pwd);
		// 从缓存中获取用户名
		editName.setText(PreferenceSettings.getSettingString(this, PreferenceSettings.SettingsField.USER_NAME, ""));

		findViewById(R.id.user_login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLoginNetwork();
			}
		});
		// 注册
		findViewById(R.id.user_login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type strings "register" and "rest" tell RegisterFragment which flow to run.
				moveToRegister(getString(R.string.screens_register_title), "register");
			}
		});
		// 忘记密码
		findViewById(R.id.user_login_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToRegister(getString(R.string.screens_reset_pwd_title), "rest");
			}
		});
		// 验证码登录, 登录成功后由它打开主界面
		findViewById(R.id.user_login_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CodeLoginActivity.class);
				UiUtils.startActivity(getActivity(), intent);
				// This screen closes without setResult, so a caller waiting on a result gets
				// RESULT_CANCELED.
				finish();
			}
		});
	}

	private void moveToRegister(String title, String type) {
		Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
		intent.putExtra("key_class", RegisterFragment.class.getName());
		intent.putExtra("key_title", title);
		intent.putExtra(RegisterFragment.KEY_TYPE_STRING, type);
		UiUtils.startActivity(getActivity(), intent);
	}

	private void requestLoginNetwork() {
		name = editName.getText().toString().trim();
		pwd = editPwd.getText().toString().trim();
		// The name is checked before the password, so only one hint shows at a time.
		if (TextUtils.isEmpty(name)) {
			UiUtils.showCrouton(getActivity(), R.string.edit_tel_empty_hint, Style.ALERT);
		} else if (TextUtils.isEmpty(pwd)) {
			UiUtils.showCrouton(getActivity(), R.string.screens_login_pwd_empty, Style.ALERT);
		} else {
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("userName", name);
			requestParams.put("pwd", pwd);
			requestHttpPost(Protocol.ProtocolType.USER_LOGIN, requestParams, LoginEntity.class, getActivity(), false);
			setProgressShown(true);
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// Replies to other request types are ignored.
		if (urlType != Protocol.ProtocolType.USER_LOGIN) {
			return;
		}
		LoginEntity mLoginEntity = (LoginEntity) responseObj;
		// Needs both success == 1 and a non-null result. Otherwise the server message, or the
		// generic error, is shown.
		if (mLoginEntity.success == 1 && mLoginEntity.result != null) {
			// 与验证码登录相同的保存步骤, 登录状态最后写入
			PreferenceSettings.setSettingLong(this, PreferenceSettings.SettingsField.USER_ID, mLoginEntity.result.userId);
			PreferenceSettings.setSettingString(this, PreferenceSettings.SettingsField.USER_NAME, name);
			PreferenceSettings.setSettingString(this, PreferenceSettings.SettingsField.USER_PSWD, pwd);
			PreferenceSettings.setSettingString(this, PreferenceSettings.SettingsField.ADDRESS, mLoginEntity.result.address);
			PreferenceSettings.setSettingString(this, PreferenceSettings.SettingsField.PHONE, mLoginEntity.result.mobile);
			PreferenceSettings.setSettingInt(this, PreferenceSettings.SettingsField.HEADER_PIC, mLoginEntity.result.headerPic);
			PreferenceSettings.setSettingInt(this, PreferenceSettings.SettingsField.INTEGRAL, mLoginEntity.result.integral);
			PreferenceSettings.setSettingInt(this, PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, mLoginEntity.result.goldNum);
			// Written last, so LOGIN_STATE is true only after every other field has been stored.
			PreferenceSettings.setSettingBoolean(this, PreferenceSettings.SettingsField.LOGIN_STATE, true);

			EventBus.getDefault().post("login_ok");

			// Callers such as the chat screen check for RESULT_OK.
			setResult(RESULT_OK);
			finish();
		} else {
			String message = mLoginEntity.message;
			if (TextUtils.isEmpty(message)) {
				message = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), message, Style.ALERT);
		}
	}
}

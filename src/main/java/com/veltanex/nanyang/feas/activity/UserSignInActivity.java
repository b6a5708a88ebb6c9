/*
 * Daily sign-in screen: it shows the leaf total stored in preferences and posts USER_GET_LEAF when
 * the button is tapped. On a successful reply it adds the returned goldNum to that stored total,
 * saves it and redraws it. The button is disabled while a request is in flight and comes back on a
 * failed reply or an HTTP failure. It stays disabled after success.
 */
package com.veltanex.nanyang.feas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.RobPacketEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/**
 * 每日签到: 领取叶子(USER_GET_LEAF), 显示服务器返回的结果
 */
public class UserSignInActivity extends BaseHttpActivity {

	private TextView signIn;
	private TextView resultText;
	private TextView leaves;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_sign_in);
		setActionBarTitle(getString(R.string.screens_sign_in_title));

		leaves = (TextView) findViewById(R.id.sign_in_leaves);
		// The stored total defaults to 0 when nothing has been saved yet.
		int total = PreferenceSettings.getSettingInt(this, PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, 0);
		leaves.setText(String.format(getString(R.string.screens_sign_in_leaves), total));

		resultText = (TextView) findViewById(R.id.sign_in_result);
		signIn = (TextView) findViewById(R.id.sign_in_submit);
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNetwork();
			}
		});
	}

	private void requestNetwork() {
		// Disabled before posting so repeated taps cannot send a second request; onHttpSuccess or
		// onHttpFailure decide whether it is enabled again.
		signIn.setEnabled(false);
		// An empty map: the sign-in request sends no fields of its own.
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.USER_GET_LEAF, requestParams, RobPacketEntity.class, getActivity(), false);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		RobPacketEntity entity = (RobPacketEntity) responseObj;
		if (entity.success == 1) {
			// 获得的叶子在 result.goldNum 中, 加到叶子总数上
			int total = PreferenceSettings.getSettingInt(this, PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, 0) + entity.result.goldNum;
			// Example: a stored 30 plus a goldNum of 5 saves 35, and the next visit to this screen
			// starts from 35.
			PreferenceSettings.setSettingInt(this, PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, total);
			leaves.setText(String.format(getString(R.string.screens_sign_in_leaves), total));
			// 提示中带有获得的叶子(金币)数
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_success);
			}
			resultText.setText(msg);
			// The button is not re-enabled on this branch, so it stays disabled after a successful
			// sign-in.
			signIn.setText(getString(R.string.screens_signed_in));
			UiUtils.showCrouton(getActivity(), msg, Style.CONFIRM);
		} else {
			// A reply with success other than 1 lets the user try again.
			signIn.setEnabled(true);
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			resultText.setText(msg);
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		signIn.setEnabled(true);
	}
}

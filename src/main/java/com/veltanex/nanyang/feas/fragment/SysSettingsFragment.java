/*
 * Settings page with three actions wired in bindClickEvent: opening ChangePwdFragment inside
 * GeneralSubActivity, posting CHECK_UPDATE with the app's versionName, and logging out. The update
 * reply shows a message, or a two-button dialog that opens a URL with ACTION_VIEW when the reply
 * carries one. Logout resets the stored login preferences and clears cached CONSUMER_INFO replies,
 * the chat login and the HTTP cookies. It then finishes the host activity with RESULT_OK.
 */
package com.veltanex.nanyang.feas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.ChatStandIn;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.dbcache.HttpResponseCache;
import com.veltanex.nanyang.feas.network.AsyncHttpWraper;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.CheckUpdateEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/**
 * 系统设置: 修改密码、检查更新、退出登录(返回 RESULT_OK)
 */
public class SysSettingsFragment extends BaseHttpFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sys_settings, null);
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		View view = getView();
		// bindClickEvent is called from onViewCreated; the guard skips binding when the view or
		// the activity is gone.
		if (view == null || getActivity() == null || !isAdded()) {
			return;
		}
		// 修改密码
		view.findViewById(R.id.settings_change_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again on click because the fragment may have been detached since
				// binding.
				if (getActivity() == null || !isAdded()) {
					return;
				}
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				// The extras name the fragment class and the title for GeneralSubActivity.
				intent.putExtra("key_class", ChangePwdFragment.class.getName());
				intent.putExtra("key_title", getString(R.string.screens_change_pwd));
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		// 检查更新
		view.findViewById(R.id.settings_check_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCheckUpdate();
			}
		});
		// 退出登录
		view.findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
	}

	private void requestCheckUpdate() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// 送上本应用的版本(清单中的 versionName), 服务器与最新版本比较
		try {
			// If the package lookup throws, no version field is sent and the request still goes
			// out.
			requestParams.put("version", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// 本应用的包总是在的
		}
		requestHttpPost(Protocol.ProtocolType.CHECK_UPDATE, requestParams, CheckUpdateEntity.class, getActivity(), false);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (getActivity() == null || !isAdded()) {
			return;
		}
		CheckUpdateEntity entity = (CheckUpdateEntity) responseObj;
		if (entity.success == 1) {
			// 版本信息在 result.message 中, 没有时用外层的 message
			String msg = entity.result != null ? entity.result.message : null;
			if (TextUtils.isEmpty(msg)) {
				msg = entity.message;
			}
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.screens_update_latest);
			}
			// 有新版本时给出下载地址: 确定后打开它
			final String url = entity.result != null ? entity.result.url : null;
			if (TextUtils.isEmpty(url)) {
				// Without a URL there is nothing to download, so only a confirmation is shown.
				UiUtils.showCrouton(getActivity(), msg, Style.CONFIRM);
			} else {
				UiUtils.showTwoDialog(getActivity(), msg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the fragment's startActivity; ACTION_VIEW lets the system choose an
						// app for the URL.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				});
			}
		} else {
			// A failed reply shows the server's message, or the generic network error when it has
			// none.
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	/**
	 * 清除登录信息, 用户名保留以便下次登录
	 */
	private void logout() {
		Activity activity = getActivity();
		if (activity == null || !isAdded()) {
			return;
		}
		// The saved user name is left untouched. Login state, id, password, integral and the leaf
		// total go back to false, 0 or empty.
		PreferenceSettings.setSettingBoolean(activity, PreferenceSettings.SettingsField.LOGIN_STATE, false);
		PreferenceSettings.setSettingLong(activity, PreferenceSettings.SettingsField.USER_ID, 0L);
		PreferenceSettings.setSettingString(activity, PreferenceSettings.SettingsField.USER_PSWD, "");
		PreferenceSettings.setSettingInt(activity, PreferenceSettings.SettingsField.INTEGRAL, 0);
		PreferenceSettings.setSettingInt(activity, PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, 0);
		// Cached CONSUMER_INFO replies are removed under both keys, the plain type name and the
		// one with the myInfo suffix.
		HttpResponseCache.getInstance().clearHttpCache(Protocol.ProtocolType.CONSUMER_INFO.toString());
		HttpResponseCache.getInstance().clearHttpCache(Protocol.ProtocolType.CONSUMER_INFO.toString() + "myInfo");
		ChatStandIn.getInstance().logout();
		// After this, requests through AsyncHttpWraper carry no session cookie.
		AsyncHttpWraper.clearCookies(activity);

		// In this fragment the host activity receives RESULT_OK only from logout.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}

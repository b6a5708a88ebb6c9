/*
 * Collects a new password and its confirmation, checks them on the device, and posts only the new
 * password to the server. The change button is disabled on each tap and re-enabled on every path
 * that ends without success: empty input, a mismatch, a rejected change or an HTTP failure. The
 * newPwd field links the click handler to onHttpSuccess, so the value saved to preferences is the
 * one sent by the latest tap.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码界面
 */
public class ChangePwdFragment extends BaseHttpFragment {

	private TextView btnChange;
	/**
	 * Trimmed password from the latest tap, kept so onHttpSuccess stores exactly the value that
	 * was sent.
	 */
	private String newPwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_pwd, null);
		bindClickEvent(view);
		return view;
	}
	
	/**
	 * 事件
	 */
	private void bindClickEvent(final View rootView){
		btnChange = (TextView) rootView.findViewById(R.id.btn_change_pwd);
		btnChange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText editor = (EditText) rootView.findViewById(R.id.new_pwd_et);
				// Trimmed, so leading and trailing spaces never count: "  abc " and "abc" are
				// treated as the same password.
				newPwd = editor.getText().toString().trim();
				
				EditText confirmEditor = (EditText) rootView.findViewById(R.id.confirm_pwd_et);
				String confirmPwd = confirmEditor.getText().toString().trim();
				
				// Disabled before validation so a second tap cannot queue a second request while
				// this one is checked or in flight.
				btnChange.setEnabled(false);
				
				requestNetwork(newPwd,confirmPwd);
			}
		});
	}
	/**
	 * 修改密码
	 */
	private void requestNetwork(String newPwd,String confirmPwd) {
		// A detached fragment sends nothing and shows nothing.
		if(getActivity() == null || !isAdded()){
			return;
		}
		if(TextUtils.isEmpty(newPwd)){
			UiUtils.showCrouton(getActivity(), R.string.new_pwd_empty_hint,Style.ALERT);
			btnChange.setEnabled(true);
			return;
		}
		// This also catches a blank confirmation, because newPwd is already known to be non-empty
		// here.
		if(!newPwd.equals(confirmPwd)){
			UiUtils.showCrouton(getActivity(), R.string.new_pwd_unequal_hint,Style.ALERT);
			btnChange.setEnabled(true);
			return;
		}
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("newPwd", newPwd);
		// Only newPwd goes to the server; the confirmation is compared on the device alone.
		this.requestHttpPost(Protocol.ProtocolType.CHANGEPWD, requestParams, BaseEntity.class,getActivity(),false);
		this.setProgressShown(true, 1);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if(getActivity() == null || !isAdded()){
			return;
		}
		BaseEntity entity = (BaseEntity)responseObj;
		// A success value of 1 means the server accepted the change; any other value goes to the
		// error branch.
		if (entity.success == 1) {
			// The stored password is updated only after the server has accepted it, never on the
			// request.
			PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.USER_PSWD, newPwd);
			UiUtils.showDialog(getActivity(), getActivity().getString(R.string.common_success));
			finishAfterCrouton();
		} else {
			String msg = entity.message;
			if(TextUtils.isEmpty(msg)){
				// Falls back to the generic network error text when the server gives no message.
				msg = getString(R.string.common_network_error);
			}
			btnChange.setEnabled(true);
			UiUtils.showCrouton(getActivity(), msg,Style.ALERT);
		}
	}
	
	@Override
	protected void onHttpFailure(int statusCode, Throwable throwable) {
		super.onHttpFailure(statusCode, throwable);
		// Only the button state is handled here, so the user can try again.
		btnChange.setEnabled(true);
	}
}

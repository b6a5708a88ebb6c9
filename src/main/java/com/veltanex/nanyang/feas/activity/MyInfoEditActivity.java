/*
 * Edits one profile field. The intent supplies the title, the current value and the field key. The
 * save button posts the trimmed text under that key to CONSUMER_INFO_UPD, and the reply decides
 * between closing and showing an error. On success, a "refresh" string is posted on EventBus
 * before the activity finishes.
 */
package com.veltanex.nanyang.feas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人资料的一项(姓名 name / 地址 addr / 手机 tel), 保存后通知资料页刷新
 */
public class MyInfoEditActivity extends BaseHttpActivity {

	public static final String KEY_TITLE = "title";
	public static final String KEY_VALUE = "value";
	public static final String KEY_TYPE = "type";

	private EditText editValue;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info_edit);
		setActionBarTitle(getIntent().getStringExtra(KEY_TITLE));
		type = getIntent().getStringExtra(KEY_TYPE);

		editValue = (EditText) findViewById(R.id.my_info_edit_value);
		String value = getIntent().getStringExtra(KEY_VALUE);
		if (value != null) {
			editValue.setText(value);
			// Places the cursor at the end of the prefilled text.
			editValue.setSelection(value.length());
		}
		findViewById(R.id.my_info_edit_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNetwork();
			}
		});
	}

	private void requestNetwork() {
		String value = editValue.getText().toString().trim();
		// Blank or whitespace-only input is rejected before any request is sent.
		if (TextUtils.isEmpty(value)) {
			UiUtils.showCrouton(getActivity(), R.string.screens_edit_empty, Style.ALERT);
			return;
		}
		Map<String, String> requestParams = new HashMap<String, String>();
		// 参数名即修改的字段: name / addr / tel
		requestParams.put(type, value);
		requestHttpPost(Protocol.ProtocolType.CONSUMER_INFO_UPD, requestParams, BaseEntity.class, getActivity(), false);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		BaseEntity entity = (BaseEntity) responseObj;
		// Only success == 1 is accepted; any other value shows the server message.
		if (entity.success == 1) {
			if (!TextUtils.isEmpty(entity.message)) {
				UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
			}
			// Subscribers listening for the plain string "refresh" reload the profile.
			EventBus.getDefault().post("refresh");
			finish();
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				// Falls back to the generic network error when the server gives no message.
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}
}

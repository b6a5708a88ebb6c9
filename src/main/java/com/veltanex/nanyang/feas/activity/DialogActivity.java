/*
 * Shows the dialog screen after registration, with the points it awarded. The amount is read from
 * preferences, defaults to 0, and is formatted into the register_integral string. The close icon
 * finishes the screen, and the login button opens UserLoginActivity and then finishes.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

public class DialogActivity extends BaseHttpActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//准备显示数据信息
		setContentView(R.layout.alert_register);
		initView();
	}
	private void initView() {
		// The boxed Long is passed to String.format, so the resource's format must accept a long
		// value.
		Long integral = PreferenceSettings.getSettingLong(DialogActivity.this, PreferenceSettings.SettingsField.REG_INTEGRAL, 0L);
		TextView txtIntegral = (TextView) findViewById(R.id.register_integral);
		txtIntegral.setText(String.format(getString(R.string.register_integral), integral));
		ImageView imgClose = (ImageView) findViewById(R.id.btn_close);
		TextView btnLoginNow = (TextView) findViewById(R.id.register_lj);
		TextView btnSeeIntegral = (TextView) findViewById(R.id.register_jf);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		btnLoginNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), UserLoginActivity.class);
				UiUtils.startActivity(getActivity(), i);
				// Finishing here keeps the dialog from staying under the login screen.
				getActivity().finish();
			}
		});
		btnSeeIntegral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}
}

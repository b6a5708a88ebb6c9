/*
 * Hosts one Fragment whose class name comes from the key_class extra, with key_title as the window
 * and action-bar title. All intent extras become the fragment's arguments, and results of requests
 * the activity starts are passed on to it.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.veltanex.nanyang.feas.R;

/**
 * 通用子页面: 显示 key_class 指定的 Fragment, 标题为 key_title, Intent 的其它参数交给 Fragment
 */
public class GeneralSubActivity extends BaseHttpFragmentActivity {

	public static final String KEY_CLASS = "key_class";
	public static final String KEY_TITLE = "key_title";

	private Fragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_sub);

		String title = getIntent().getStringExtra(KEY_TITLE);
		if (title != null) {
			setTitle(title);
			setActionBarTitle(title);
		}

		// 界面重建时 Fragment 已由 FragmentManager 恢复
		mFragment = getSupportFragmentManager().findFragmentById(R.id.general_sub_content);
		// Created only on a fresh start. After recreation the restored fragment is reused, so no
		// second copy is added.
		if (mFragment == null) {
			String className = getIntent().getStringExtra(KEY_CLASS);
			mFragment = Fragment.instantiate(this, className);
			mFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.general_sub_content, mFragment).commit();
		}
	}

	/**
	 * Fragment 自己发起的请求由父类转给它; 用 Activity 发起的请求(如拍照、登录)也转给 Fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The support library puts a fragment's index in the upper 16 bits of requests that the
		// fragment starts itself, and super delivers those. A zero upper half marks a request the
		// activity started. For example, code 101 shifts to 0 and is forwarded.
		if ((requestCode >> 16) == 0 && mFragment != null) {
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}

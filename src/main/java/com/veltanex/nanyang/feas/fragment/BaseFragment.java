/*
 * Base fragment that calls the bindClickEvent hook from onViewCreated, once the view exists, so
 * subclasses can find controls through getView(). onFragmentSelected is an empty hook for tab
 * switches.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有 Fragment 的基类
 */
public class BaseFragment extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 视图已创建，子类在这里找控件、绑定点击事件
		bindClickEvent();
	}

	/**
	 * 绑定控件和点击事件（视图创建后调用，可用 getView()）
	 */
	protected void bindClickEvent() {
	}

	/**
	 * 主界面切换到本页签时调用
	 */
	public void onFragmentSelected() {
	}
}

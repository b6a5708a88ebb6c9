/*
 * Hosts the four main tabs in one container and switches between them with show and hide, so each
 * fragment keeps its state. Fragments are recovered by tag after recreation or created fresh. A
 * RadioGroup selection drives showTab, and showTab rewrites the action bar for the chosen tab.
 * Action-bar buttons are forwarded as EventBus events, location runs only while the activity is
 * resumed, and badgeHandler receives the count for the Mine tab badge.
 */
package com.veltanex.nanyang.feas.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.fragment.BBSFragment;
import com.veltanex.nanyang.feas.fragment.BaseFragment;
import com.veltanex.nanyang.feas.fragment.DiscoveryFragment;
import com.veltanex.nanyang.feas.fragment.RecommendFragment;
import com.veltanex.nanyang.feas.fragment.TabUserFragment;
import com.veltanex.nanyang.feas.tools.MapLocationProxy;

import de.greenrobot.event.EventBus;

/**
 * 主界面：首页、发现、商城、我的 四个页签
 */
public class MainFragmentActivity extends BaseHttpFragmentActivity {

	public static final int TAB_HOME = 0;
	public static final int TAB_DISCOVERY = 1;
	public static final int TAB_MALL = 2;
	public static final int TAB_MINE = 3;

	/**
	 * Indexed by the TAB_ constants; the position of a button id in this array is the tab index
	 * that showTab receives.
	 */
	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_discovery, R.id.main_tab_mall,
			R.id.main_tab_mine };

	/**
	 * One slot per tab, in TAB_ order; every slot is non-null once onCreate has run.
	 */
	private BaseFragment[] fragments = new BaseFragment[4];
	/**
	 * Stays -1 until the first tab is shown, which lets showTab tell the first display apart from
	 * later switches.
	 */
	private int currentTab = -1;
	private TextView mineBadge;

	/**
	 * TabUserFragment 发来的消息：what=1，data 中 "num" 为"我的"页签上显示的数字
	 */
	private Handler badgeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && mineBadge != null) {
				int num = msg.getData().getInt("num");
				if (num > 0) {
					// Counts above 99 are capped: 150 shows "99+" and 7 shows "7". Zero or a
					// negative count hides the badge.
					mineBadge.setText(num > 99 ? "99+" : String.valueOf(num));
					mineBadge.setVisibility(View.VISIBLE);
				} else {
					mineBadge.setVisibility(View.GONE);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);
		hideBackActionBar();
		mineBadge = (TextView) findViewById(R.id.main_tab_mine_badge);

		// 界面重建时 FragmentManager 已恢复了各页面, 按 tag 取回
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			// These tags must match the ones showTab uses when adding a fragment. Otherwise
			// restored fragments would be missed and duplicates added.
			fragments[i] = (BaseFragment) fm.findFragmentByTag(tabTag(i));
		}
		if (fragments[TAB_HOME] == null) {
			fragments[TAB_HOME] = new RecommendFragment();
		}
		if (fragments[TAB_DISCOVERY] == null) {
			fragments[TAB_DISCOVERY] = new DiscoveryFragment();
		}
		if (fragments[TAB_MALL] == null) {
			fragments[TAB_MALL] = new BBSFragment();
		}
		if (fragments[TAB_MINE] == null) {
			fragments[TAB_MINE] = new TabUserFragment();
		}
		((TabUserFragment) fragments[TAB_MINE]).setArguments(badgeHandler);

		RadioGroup tabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						showTab(i);
						break;
					}
				}
			}
		});
		// Checking the home button fires the listener, so the home tab is shown through the same
		// showTab path.
		tabGroup.check(TAB_IDS[TAB_HOME]);
	}

	/**
	 * 界面在前台时定位, 发现页签等用 MapLocationProxy 的位置
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MapLocationProxy.getInstance().startLocation(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MapLocationProxy.getInstance().stopLocation();
	}

	private String tabTag(int index) {
		return "main_tab_" + index;
	}

	/**
	 * 显示第 index 个页面, 隐藏其它页面; 切换(非首次显示)时调用页面的 onFragmentSelected()
	 */
	private void showTab(int index) {
		// Reselecting the current tab does nothing.
		if (index == currentTab) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			BaseFragment fragment = fragments[i];
			if (i == index) {
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					// Added the first time the tab is chosen, under the tag that onCreate looks up
					// later.
					ft.add(R.id.main_content, fragment, tabTag(i));
				}
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		ft.commit();
		// Runs the commit at once, so isAdded is up to date on the next switch and the fragment is
		// attached before onFragmentSelected.
		fm.executePendingTransactions();

		boolean isFirst = currentTab == -1;
		currentTab = index;
		refreshActionBar(index);
		// The very first tab shown does not get onFragmentSelected; every later switch does.
		if (!isFirst) {
			fragments[index].onFragmentSelected();
		}
	}

	/**
	 * 各页签的导航栏: 首页有扫一扫, 发现有地图/列表, 商城有三个页面
	 */
	private void refreshActionBar(int index) {
		switch (index) {
		case TAB_HOME:
			setActionBarTitle(R.string.screens_tab_home);
			// actionBarRight handles the right button set here.
			rightActionBarEvent(getResources().getDrawable(android.R.drawable.ic_menu_camera));
			break;
		case TAB_DISCOVERY:
			hideRightActionBar();
			setActionBarTwoButton(getString(R.string.screens_discovery_map), getString(R.string.screens_discovery_list),
					"", false);
			break;
		case TAB_MALL:
			hideRightActionBar();
			setActionBarTwoButton(getString(R.string.screens_mall_page1), getString(R.string.screens_mall_page2),
					getString(R.string.screens_mall_page3), true);
			break;
		default:
			hideRightActionBar();
			setActionBarTitle(R.string.screens_tab_mine);
			break;
		}
	}

	/**
	 * 扫一扫, 首页 RecommendFragment 收到后打开扫描界面
	 */
	@Override
	protected void actionBarRight() {
		EventBus.getDefault().post(RecommendFragment.ERWEIMA);
	}

	@Override
	protected void actionBarTwoButton1() {
		// The three two-button callbacks post BBSFragment's BTN constants whichever tab is
		// showing.
		EventBus.getDefault().post(BBSFragment.BTN1);
	}

	@Override
	protected void actionBarTwoButton2() {
		EventBus.getDefault().post(BBSFragment.BTN2);
	}

	@Override
	protected void actionBarTwoButton3() {
		EventBus.getDefault().post(BBSFragment.BTN3);
	}
}

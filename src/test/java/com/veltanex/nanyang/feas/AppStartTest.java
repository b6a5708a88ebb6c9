/*
 * Runs the launcher activity and the general sub-activity under Robolectric against the inherited
 * backend. The first test waits for the home list and banner pager to fill, prints what the screen
 * shows, then clicks each bottom tab and checks that exactly one visible fragment of the expected
 * class remains. The second test builds GeneralSubActivity from an intent that names a fragment
 * class, a title and one extra, and checks where each of them ends up.
 */
package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.MainFragmentActivity;
import com.veltanex.nanyang.feas.fragment.BBSFragment;
import com.veltanex.nanyang.feas.fragment.DiscoveryFragment;
import com.veltanex.nanyang.feas.fragment.RecommendFragment;
import com.veltanex.nanyang.feas.fragment.TabUserFragment;
import com.veltanex.nanyang.feas.fragment.WriteCommentFragment;
import com.veltanex.nanyang.feas.network.response.Recommends;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 1 and 2. Also the README's start command: starts the backend stand-in and the launcher
 * activity, and prints what the first screen shows.
 */
public class AppStartTest extends JobTest {

	@Test
	public void startShowsHomeFromStandInAndSwitchesTabs() {
		// setup() runs create, start and resume, so the views searched below exist.
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity activity = controller.get();
		assertNull("the layout's bar alone, no system bar", activity.getActionBar());
		View root = activity.findViewById(android.R.id.content);
		ListView list = (ListView) activity.findViewById(R.id.lv_comment);
		// The list loads asynchronously; a count above the header count means at least one data
		// row has arrived.
		waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		StringBuilder rows = new StringBuilder();
		// Adapter positions put the headers first, so data rows start at the header count; each of
		// them is a Recommends.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.append(((Recommends) list.getAdapter().getItem(i)).name).append('\n');
		}
		ViewPager banners = (ViewPager) activity.findViewById(R.id.pager);
		// The banner pager gets an adapter only once its data has come, so it is read after this
		// wait.
		waitUntil(() -> banners.getAdapter() != null);
		System.out.println("== first screen ==\n" + texts(root) + "== home list ==\n" + rows
				+ "== banners: " + banners.getAdapter().getCount() + " ==");
		assertTrue(rows.toString().contains("买烟送好礼"));

		// The two arrays are parallel: index i pairs a tab's view id with the fragment class that
		// tab must show.
		Class<?>[] tabs = { RecommendFragment.class, DiscoveryFragment.class, BBSFragment.class, TabUserFragment.class };
		int[] ids = { R.id.main_tab_home, R.id.main_tab_discovery, R.id.main_tab_mall, R.id.main_tab_mine };
		// Walking from last to first makes the first click leave the home tab shown at start and
		// brings home back last, after it has been hidden.
		for (int i = tabs.length - 1; i >= 0; i--) {
			activity.findViewById(ids[i]).performClick();
			int shown = 0;
			// getFragments can hold null entries, hence the check; only added, unhidden fragments
			// count toward the single visible one.
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (f != null && f.isAdded() && !f.isHidden()) {
					shown++;
					assertEquals(tabs[i], f.getClass());
				}
			}
			assertEquals(1, shown);
		}
	}

	@Test
	public void subActivityHostsNamedFragmentWithExtras() {
		// KEY_CLASS names the fragment by class name; the plain "activityId" extra is expected to
		// reach the fragment as an argument, as checked below.
		Intent intent = new Intent()
				.putExtra(GeneralSubActivity.KEY_CLASS, WriteCommentFragment.class.getName())
				.putExtra(GeneralSubActivity.KEY_TITLE, "写评论")
				.putExtra("activityId", "101");
		GeneralSubActivity activity = Robolectric.buildActivity(GeneralSubActivity.class, intent.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), GeneralSubActivity.class)).setup().get();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.general_sub_content);
		assertTrue(fragment instanceof WriteCommentFragment);
		Bundle args = fragment.getArguments();
		assertEquals("101", args.getString("activityId"));
		assertTrue(texts(activity.findViewById(android.R.id.content)).contains("写评论"));
		assertNull(activity.getActionBar());
		ImageView back = (ImageView) activity.findViewById(R.id.action_bar_iv_back);
		// The back icon is compared by the drawable resource id it was created from.
		assertEquals("the back control shows 返回", R.drawable.ic_back, shadowOf(back.getDrawable()).getCreatedFromResId());
	}
}

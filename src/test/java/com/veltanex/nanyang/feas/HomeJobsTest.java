/*
 * Drives the home list, sign-in, both kinds of activity detail screen and the comment screens
 * through real activities against the backend that JobTest starts for each test. Helpers read
 * started intents in the order they were queued, gather texts from views and adapters, and reach
 * into the backend's private tables so a test can empty or edit data before a screen loads it.
 * Most tests wait with waitUntil for network answers, then log in through the real login screen
 * and repeat a click to see the logged-in route.
 */
package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.veltanex.nanyang.feas.activity.CaptureActivity;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.MainFragmentActivity;
import com.veltanex.nanyang.feas.activity.ProDetailsActivity;
import com.veltanex.nanyang.feas.activity.ProDetailsActivity2;
import com.veltanex.nanyang.feas.activity.QiangYouHuiListActivity;
import com.veltanex.nanyang.feas.activity.UserLoginActivity;
import com.veltanex.nanyang.feas.activity.UserSignInActivity;
import com.veltanex.nanyang.feas.activity.WebViewActivity;
import com.veltanex.nanyang.feas.fragment.MyBarCodeFragment;
import com.veltanex.nanyang.feas.fragment.MyawardFragment;
import com.veltanex.nanyang.feas.fragment.ParticipationFramgnet;
import com.veltanex.nanyang.feas.fragment.ProCommentsFragment;
import com.veltanex.nanyang.feas.fragment.RecommendFragment;
import com.veltanex.nanyang.feas.fragment.WriteCommentFragment;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.Recommends;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11, 12, 13, 14 and 16: home list, sign-in, activity details and comments. */
public class HomeJobsTest extends JobTest {

	/** The next activity the given one started, or null. */
	private static Intent next(Activity activity) {
		// Each call takes the intent off the shadow's queue, so consecutive checks see successive
		// starts in order.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * A null fragment skips the KEY_CLASS check, but a null activityId still asserts that the
	 * intent carries no activity_id extra.
	 */
	private static void assertOpens(Activity from, Class<?> activity, Class<?> fragment, String activityId) {
		Intent intent = next(from);
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		if (fragment != null) {
			assertEquals(fragment.getName(), intent.getStringExtra(GeneralSubActivity.KEY_CLASS));
		}
		assertEquals(activityId, intent.getStringExtra("activity_id"));
	}

	private static String lastToast() {
		// Needs a toast to have been shown already; JobTest.toast is the variant that returns an
		// empty string when none was.
		return texts(ShadowToast.getLatestToast().getView());
	}

	@SuppressWarnings("unchecked")
	private List<JsonObject> table(String name) throws Exception {
		// Reflection reaches the backend's private field db, a map from table name to its rows.
		Field db = backend.getClass().getDeclaredField("db");
		db.setAccessible(true);
		// The list handed back is the map's own, so clearing or editing it changes what the
		// backend holds from then on.
		return ((Map<String, List<JsonObject>>) db.get(backend)).get(name);
	}

	/** The texts of every group and child row of an activity detail list, shown or scrolled off. */
	private static String details(Activity activity) {
		// Reading the adapter rather than the list's child views includes rows scrolled off or in
		// groups never expanded.
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list_view);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder(texts(activity.findViewById(R.id.pro_details_time)));
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// A null convertView makes the adapter build a fresh view for each row,
				// independent of what is on screen.
				sb.append(texts(adapter.getChildView(g, c, false, null, list)));
			}
			sb.append(texts(adapter.getGroupView(g, true, null, list)));
		}
		return sb.toString();
	}

	private static int rows(ListView list) {
		// Header views count in the adapter, so with one header and an adapter count of 3 this
		// gives 2; that header is also why the clicks start at position 1.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	@Test
	public void homeListAndBannersAreCachedAndRowsOpenTheirDetails() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.lv_comment);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Both the list and the banner pager fill in from network answers, so the test waits for
		// both.
		waitUntil(() -> rows(list) == 2 && pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// the carousel moves on by itself
		waitUntil(() -> pager.getCurrentItem() == 1);

		// Position 1 is the first row after the header: activity 101 opens ProDetailsActivity, and
		// 102 opens ProDetailsActivity2.
		list.performItemClick(null, 1, 0);
		assertOpens(main, ProDetailsActivity.class, null, "101");
		list.performItemClick(null, 2, 0);
		assertOpens(main, ProDetailsActivity2.class, null, "102");

		// a second start shows the cached list although the server cannot be reached
		Protocol.DEFAULT_HOST = "http://127.0.0.1:1/ywym/";
		// Port 1 on the loopback address is unreachable, so any rows here must come from what the
		// first start saved; JobTest sets DEFAULT_HOST again before the next test.
		MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView cached = (ListView) again.findViewById(R.id.lv_comment);
		// No waitUntil is needed here, as the cached rows are already present once setup returns.
		assertEquals(2, rows(cached));
		assertEquals("买烟送好礼", ((Recommends) cached.getAdapter().getItem(1)).name);
	}

	@Test
	public void homeTabOpensScannerAfterItsViewIsRebuilt() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// the tab's view is dropped and built again while the fragment stays, as a pager or the back stack does
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment home = null;
		// Keeps the last RecommendFragment found among the manager's fragments.
		for (Fragment f : fm.getFragments()) {
			home = f instanceof RecommendFragment ? f : home;
		}
		// Detach destroys the fragment's view while keeping the instance, and attach builds a new
		// view; executePendingTransactions runs each step at once.
		fm.beginTransaction().detach(home).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(home).commit();
		fm.executePendingTransactions();
		// The scan request arrives as an EventBus post, which must still reach the fragment after
		// its view was rebuilt.
		EventBus.getDefault().post(RecommendFragment.ERWEIMA);
		assertOpens(main, CaptureActivity.class, null, null);
	}

	@Test
	public void bannerCarouselStopsWhenTheHomeScreenCloses() {
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
		waitUntil(() -> pager.getAdapter() != null);
		// Closing runs pause, stop and destroy in the order the platform would.
		controller.pause().stop().destroy();
		int page = pager.getCurrentItem();
		// the carousel moves every 5 seconds while it runs
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// An unchanged page after a full interval shows the auto-advance was cancelled when the
		// screen closed.
		assertEquals(page, pager.getCurrentItem());
	}

	@Test
	public void emptyListShowsLotteryRowAndHeaderEntriesAskForLogin() throws Exception {
		// Emptying the activities table before the screen starts leaves only the placeholder row.
		table("activities").clear();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.lv_comment);
		waitUntil(() -> rows(list) == 1);
		// Position 1 is the placeholder, which shows iv_recommend1 in place of the normal picture.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_recommend1).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_recommend).getVisibility());

		// logged out, the placeholder and both header entries lead to login first
		list.performItemClick(null, 1, 0);
		assertOpens(main, UserLoginActivity.class, null, null);
		main.findViewById(R.id.recommend_left_layout).performClick();
		assertOpens(main, UserLoginActivity.class, null, null);
		main.findViewById(R.id.recommend_right_layout).performClick();
		assertOpens(main, UserLoginActivity.class, null, null);

		// The same main screen instance is used after logging in, so each entry must check the
		// login state at click time rather than at startup.
		logIn();
		list.performItemClick(null, 1, 0);
		Intent web = next(main);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The lottery address is built on DEFAULT_HOST, which JobTest points at the backend.
		assertEquals(Protocol.DEFAULT_HOST + "api/app/h5/appLotteryDraw?id=1&type=2", web.getStringExtra("webview_url"));
		main.findViewById(R.id.recommend_left_layout).performClick();
		assertOpens(main, UserSignInActivity.class, null, null);
		main.findViewById(R.id.recommend_right_layout).performClick();
		assertOpens(main, QiangYouHuiListActivity.class, null, null);
	}

	@Test
	public void signInGivesGoldOnceADay() {
		logIn();
		UserSignInActivity first = Robolectric.buildActivity(UserSignInActivity.class).setup().get();
		TextView result = (TextView) first.findViewById(R.id.sign_in_result);
		first.findViewById(R.id.sign_in_submit).performClick();
		waitUntil(() -> result.length() > 0);
		assertEquals("签到成功，获得5片叶子", result.getText().toString());
		assertEquals("已签到", ((TextView) first.findViewById(R.id.sign_in_submit)).getText().toString());
		// The total shown on screen and the total saved in preferences must agree after the
		// sign-in.
		assertEquals("我的叶子：205", ((TextView) first.findViewById(R.id.sign_in_leaves)).getText().toString());
		assertEquals(205, PreferenceSettings.getSettingInt(first, PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, 0));

		// A fresh screen on the same day starts with the button enabled, and the refusal comes
		// from the server's answer.
		UserSignInActivity second = Robolectric.buildActivity(UserSignInActivity.class).setup().get();
		TextView refused = (TextView) second.findViewById(R.id.sign_in_result);
		second.findViewById(R.id.sign_in_submit).performClick();
		waitUntil(() -> refused.length() > 0);
		assertEquals("今天已经签到过了，明天再来", refused.getText().toString());
		assertTrue(lastToast().contains("今天已经签到过了"));
		// After a refusal the button stays enabled, unlike after a successful sign-in, where its
		// text changes.
		assertTrue(second.findViewById(R.id.sign_in_submit).isEnabled());
	}

	@Test
	public void activityDetailShowsItAndLeadsToJoinCommentsAndShare() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProDetailsActivity.class)
				.putExtra(ProDetailsActivity.KEY_ACTIVITY_ID, "101");
		ProDetailsActivity detail = Robolectric.buildActivity(ProDetailsActivity.class, intent).setup().get();
		View buttons = detail.findViewById(R.id.btn_layout);
		// The button row appears only once the detail answer has been shown, and the logo turns
		// into a BitmapDrawable once its image has loaded.
		waitUntil(() -> buttons.getVisibility() == View.VISIBLE);
		ImageView logo = (ImageView) detail.findViewById(R.id.iv_item_logo);
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
		// Every expected text is looked for anywhere in the joined output of details, in any
		// order.
		String shown = details(detail);
		for (String s : new String[] { "2024-01-01 至 2030-", "活动烟品", "赠送礼品", "黄金叶(天叶)", "红旗渠(银河)", "满2条送保温杯一个", "满1条送打火机一个" }) {
			assertTrue(s, shown.contains(s));
		}

		detail.findViewById(R.id.pro_details_gift_buy).performClick();
		// While logged out, buying leads to login first, and the same click after logIn opens
		// participation for activity 101.
		assertOpens(detail, UserLoginActivity.class, null, null);
		logIn();
		detail.findViewById(R.id.pro_details_gift_buy).performClick();
		assertOpens(detail, GeneralSubActivity.class, ParticipationFramgnet.class, "101");
		detail.findViewById(R.id.pro_details_see_commends).performClick();
		assertOpens(detail, GeneralSubActivity.class, ProCommentsFragment.class, "101");

		// share: long press on the picture, pick WeChat; WeChat is not installed here
		logo.performLongClick();
		// The long press shows a share menu whose first item is the WeChat choice named in the
		// comment above.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		Shadows.shadowOf(menu).clickOnItem(0);
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertTrue(lastToast().contains("您还没有安装微信"));
		// Starting no activity shows the missing app was handled with a toast alone.
		assertNull(next(detail));
	}

	/** An activity that has ended, or has not started yet, cannot be bought. */
	@Test
	public void activityOutsideItsDaysHasNoBuyButton() throws Exception {
		// This edits the first activity row in place, and the screen reads that row from the
		// backend when it loads.
		JsonObject activity = table("activities").get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProDetailsActivity.class)
				.putExtra(ProDetailsActivity.KEY_ACTIVITY_ID, "101");
		// An end time already past hides the buy button.
		activity.addProperty("endTime", 1719705600000L); // 2024-06-30
		ProDetailsActivity ended = Robolectric.buildActivity(ProDetailsActivity.class, intent).setup().get();
		waitUntil(() -> ended.findViewById(R.id.btn_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ended.findViewById(R.id.pro_details_gift_buy).getVisibility());

		// Both times are moved into the future, so the activity has not begun yet.
		activity.addProperty("startTime", 4102444800000L); // 2100-01-01
		activity.addProperty("endTime", 4133894400000L); // 2100-12-31
		ProDetailsActivity early = Robolectric.buildActivity(ProDetailsActivity.class, intent).setup().get();
		waitUntil(() -> early.findViewById(R.id.btn_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, early.findViewById(R.id.pro_details_gift_buy).getVisibility());
	}

	/** A media store that cannot keep the share picture, as when storage is full. */
	public static class FullMediaStore extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		/**
		 * Insert succeeds with a fake item address, but every later update throws, so saving the
		 * picture fails partway.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) {
			throw new IllegalStateException("No space left on device");
		}
	}

	/** Sharing from either detail screen while the picture cannot be stored says so, and the screen stays. */
	@Test
	public void shareWithoutRoomForThePictureSaysSo() {
		String fail = RuntimeEnvironment.getApplication().getString(R.string.share_image_fail);
		ProDetailsActivity detail = Robolectric.buildActivity(ProDetailsActivity.class, new Intent()
				.putExtra(ProDetailsActivity.KEY_ACTIVITY_ID, "101")).setup().get();
		waitUntil(() -> detail.findViewById(R.id.btn_layout).getVisibility() == View.VISIBLE);
		ImageView logo = (ImageView) detail.findViewById(R.id.iv_item_logo);
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
		// Registering under MediaStore.AUTHORITY only once the logo has loaded means just the
		// share path meets the failing store.
		Robolectric.buildContentProvider(FullMediaStore.class).create(MediaStore.AUTHORITY);
		logo.performLongClick();
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// Trimming removes the line break that texts adds after each text.
		assertEquals(fail, lastToast().trim());

		logIn();
		ProDetailsActivity2 gift = Robolectric.buildActivity(ProDetailsActivity2.class, new Intent()
				.putExtra("activity_id", "102")).setup().get();
		gift.findViewById(R.id.pro_details_online).performClick();
		// On the gift screen the online button opens a menu whose second item is the share choice
		// taken here.
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(fail, lastToast().trim());
		assertNull(next(gift));
	}

	@Test
	public void giftDetailLeadsToBarCodeAndAwards() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProDetailsActivity2.class)
				.putExtra("activity_id", "102");
		// logged out the stand-in refuses the detail
		ProDetailsActivity2 refused = Robolectric.buildActivity(ProDetailsActivity2.class, intent).setup().get();
		// The refusal arrives as a toast, and the footer stays hidden because no detail was shown.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertTrue(lastToast().contains("请先登录"));
		assertEquals(View.GONE, refused.findViewById(R.id.foot_layout).getVisibility());

		logIn();
		// Logged in, the same intent loads the detail, and the visible footer marks that it was
		// filled in.
		ProDetailsActivity2 detail = Robolectric.buildActivity(ProDetailsActivity2.class, intent).setup().get();
		waitUntil(() -> detail.findViewById(R.id.foot_layout).getVisibility() == View.VISIBLE);
		String shown = details(detail);
		assertTrue(shown, shown.contains("推荐奖励") && shown.contains("雨伞") && shown.contains("2024-01-01 至 2030-"));
		detail.findViewById(R.id.pro_details_recommends).performClick();
		// These screens are opened without any activity_id extra.
		assertOpens(detail, GeneralSubActivity.class, MyBarCodeFragment.class, null);
		detail.findViewById(R.id.right_action_bar).performClick();
		assertOpens(detail, GeneralSubActivity.class, MyawardFragment.class, null);
	}

	@Test
	public void commentsListAndWritingOne() throws Exception {
		logIn();
		// Activity 101 starts with one stored comment.
		GeneralSubActivity comments = openSub(ProCommentsFragment.class, new Intent().putExtra("activity_id", "101"));
		ListView list = (ListView) comments.findViewById(R.id.lv_comment);
		waitUntil(() -> rows(list) == 1);
		assertTrue(texts(list).contains("活动不错，礼品实在"));

		comments.findViewById(R.id.tv_post_details_comments).performClick();
		Intent write = next(comments);
		assertEquals(WriteCommentFragment.class.getName(), write.getStringExtra(GeneralSubActivity.KEY_CLASS));
		// The writing screen is built from the very intent the list started, so it gets the same
		// extras.
		GeneralSubActivity writer = Robolectric.buildActivity(GeneralSubActivity.class, write).setup().get();
		// empty text is refused before any request
		writer.findViewById(R.id.btn_comments_submit).performClick();
		assertTrue(lastToast().contains("请输入内容"));
		// The comments table still holds a single row, which shows no request was sent for empty
		// text.
		assertEquals(1, table("comments").size());

		writer.findViewById(R.id.radio_bad_review).performClick();
		((EditText) writer.findViewById(R.id.et_commnets_evaluation)).setText("礼品发得太慢");
		writer.findViewById(R.id.btn_comments_submit).performClick();
		waitUntil(writer::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(writer).getResultCode());
		JsonObject stored = table("comments").get(1);
		// The bad-review choice is sent as remarkLevel 3.
		assertEquals("3", stored.get("remarkLevel").getAsString());

		// Passing the result back to the list is what makes it reload and show the new comment as
		// a second row.
		Shadows.shadowOf(comments).receiveResult(write, Activity.RESULT_OK, null);
		waitUntil(() -> rows(list) == 2);
		assertTrue(texts(list).contains("礼品发得太慢"));
	}
}

/*
 * Exercises the coupon, red packet, gold record, gift and push screens end to end, using logIn,
 * openSub, refreshList, texts, toast, waitUntil, placeOrders and postEach inherited from JobTest.
 * Within a test the backend keeps state, so step order matters: a coupon taken by one user is
 * refused to the next, and a packet grabbed on one screen is refused on another. Leaf totals are
 * read back from PreferenceSettings after grabs and publishes. The list helpers build rows
 * straight from each adapter, so rows that are off screen are counted and read too.
 */
package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.QiangHongBaoListActivity;
import com.veltanex.nanyang.feas.activity.QiangYouHuiListActivity;
import com.veltanex.nanyang.feas.fragment.ActivityGiftFragment;
import com.veltanex.nanyang.feas.fragment.MyCouponsFragment;
import com.veltanex.nanyang.feas.fragment.MyGiftsFragment;
import com.veltanex.nanyang.feas.fragment.PacketResultFragment;
import com.veltanex.nanyang.feas.fragment.QiangYouHuiDetailFragment;
import com.veltanex.nanyang.feas.fragment.ReceiveAddresFragment;
import com.veltanex.nanyang.feas.fragment.RedDetailsFragment;
import com.veltanex.nanyang.feas.fragment.RedPacketLogsFragment;
import com.veltanex.nanyang.feas.fragment.ShopAddresMapFragment;
import com.veltanex.nanyang.feas.fragment.SubRedPacketFragment;
import com.veltanex.nanyang.feas.network.AsyncHttpWraper;
import com.veltanex.nanyang.feas.network.HeldTextResponseHandler;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20 to 26: coupons, red packets, gold records, gifts and the push message. */
public class CouponJobsTest extends JobTest {

	private static View content(Activity activity) {
		// The content frame holds only the app's own views, so text searches skip the system
		// decor.
		return activity.findViewById(android.R.id.content);
	}

	private static boolean shown(View root, int id) {
		// Fails with a NullPointerException when no view in the tree has the id.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The activity the screen started last, opened as the app would. */
	private static GeneralSubActivity openNext(Activity from) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
		// one start; peekNextStartedActivity leaves it in place.
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(GeneralSubActivity.class, next).setup().get();
	}

	private static String dialog() {
		// Reads the txt_show label of the most recently shown dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_show)).getText().toString();
	}

	/** The texts of every row the list's adapter makes, headers included. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// A null convertView makes the adapter build a fresh view for every position; with no
		// adapter yet the result is empty, so waits can poll before data arrives.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Data rows in the list, without the pull-to-refresh frames and headers. */
	private static int count(ListView list) {
		// For example an adapter count of 5 with one header and one footer gives 3; no adapter
		// gives 0.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of data row i (header i when negative: -1 is the last header). */
	private static View row(ListView list, int i) {
		// With two headers, i = 0 is adapter position 2 and i = -1 is position 1, the last header.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static int leaves() {
		// The -1 default marks a total that was never stored.
		return PreferenceSettings.getSettingInt(RuntimeEnvironment.getApplication(),
				PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, -1);
	}

	@Test
	public void job20GrabsCouponFromListAndKeepsItInMyCoupons() {
		logIn();
		QiangYouHuiListActivity coupons = Robolectric.buildActivity(QiangYouHuiListActivity.class).setup().get();
		ListView listView = (ListView) coupons.findViewById(R.id.fragment_qyh_list);
		waitUntil(() -> count(listView) == 3);
		assertTrue(rows(listView).contains("宛城便利店"));
		// Position 1 is the second row; the id asserted just below shows it opened coupon 302.
		listView.performItemClick(null, 1, 1); // the stand-in sorts by distance: 301, 302, 303
		GeneralSubActivity grab = openNext(coupons);
		assertEquals("302", grab.getIntent().getStringExtra("id"));
		View card = content(grab);
		// layout1 turns visible only after the grab's answer has been shown.
		waitUntil(() -> shown(card, R.id.layout1));
		assertTrue(texts(card).contains("宛城便利店\n礼品券\n"));
		assertTrue(texts(card).contains("礼品券：打火机"));
		assertEquals("领取成功", dialog());

		GeneralSubActivity mine = openSub(MyCouponsFragment.class, new Intent());
		// Two coupons: the one just grabbed plus one the user already held.
		waitUntil(() -> count(refreshList(mine)) == 2);
		assertTrue(rows(refreshList(mine)).contains("礼品券：打火机"));
		assertTrue(rows(refreshList(mine)).contains("满100减10元"));

		// that was the last one: the next person is refused
		logIn("13800000002", "654321");
		View refused = content(openSub(QiangYouHuiDetailFragment.class, new Intent().putExtra("id", "302")));
		waitUntil(() -> shown(refused, R.id.layout_result2));
		assertTrue(!shown(refused, R.id.layout1));
	}

	@Test
	public void job20UnknownCouponOrNoLoginIsRefused() {
		// No login yet, so the request is refused with a toast.
		openSub(QiangYouHuiDetailFragment.class, new Intent().putExtra("id", "301"));
		waitUntil(() -> toast().contains("请先登录"));
		logIn();
		// 999 is an id the backend has no coupon for.
		openSub(QiangYouHuiDetailFragment.class, new Intent().putExtra("id", "999"));
		waitUntil(() -> toast().contains("优惠券不存在"));
	}

	@Test
	public void job21GrabsRedPacketNearbyAndIsRefusedWhenNoneLeft() {
		logIn();
		QiangHongBaoListActivity packets = Robolectric.buildActivity(QiangHongBaoListActivity.class).setup().get();
		ListView listView = (ListView) packets.findViewById(R.id.fragment_qyh_list);
		waitUntil(() -> count(listView) == 1);
		assertTrue(rows(listView).contains("白河小李"));
		// Position 0 is the only data row, so this list has no header.
		listView.performItemClick(null, 0, 0);
		// Peeking keeps the intent queued, so openNext below consumes the same one and two screens
		// open the same packet.
		Intent next = Shadows.shadowOf(packets).peekNextStartedActivity();
		GeneralSubActivity grab = openNext(packets);
		GeneralSubActivity second = Robolectric.buildActivity(GeneralSubActivity.class, next).setup().get();
		View view = content(grab);
		// both screens have their count from the stand-in (the open button shows before it comes)
		waitUntil(() -> texts(view).contains("白河小李的红包") && texts(content(second)).contains("白河小李的红包"));
		assertTrue(shown(view, R.id.open_red_layout) && shown(content(second), R.id.open_red_layout));

		view.findViewById(R.id.open_image).performClick();
		waitUntil(() -> shown(view, R.id.layout_result1));
		assertTrue(texts(view).contains("10片叶子"));
		assertTrue(toast().contains("恭喜您抢到10片叶子"));
		// 210 is the 200 leaves this user starts with, as the publish test shows, plus the 10
		// grabbed.
		assertEquals(210, leaves());

		// the second screen still offers it; the stand-in refuses a second grab
		content(second).findViewById(R.id.open_image).performClick();
		// The second grab of the same packet ends in the empty-packet result.
		waitUntil(() -> shown(content(second), R.id.layout_result2));
		assertTrue(texts(content(second)).contains(grab.getString(R.string.packet_empty)));
	}

	@Test
	public void job22PublishesRedPacketThatAppearsNearby() {
		logIn();
		GeneralSubActivity publish = openSub(SubRedPacketFragment.class, new Intent());
		View view = content(publish);
		// The logged-in user starts with 200 leaves.
		assertTrue(texts(view).contains("可用叶子总数：200片"));
		((EditText) view.findViewById(R.id.edit_leaf)).setText("20");
		((EditText) view.findViewById(R.id.edit_people)).setText("2");
		view.findViewById(R.id.btn_send_redpacket).performClick();
		// 200 minus the 20 leaves published gives 180; reaching it marks that the publish answer
		// was stored.
		waitUntil(() -> leaves() == 180);
		assertEquals("红包发布成功", dialog());

		QiangHongBaoListActivity packets = Robolectric.buildActivity(QiangHongBaoListActivity.class).setup().get();
		ListView listView = (ListView) packets.findViewById(R.id.fragment_qyh_list);
		// The newly published packet joins the one that was already listed.
		waitUntil(() -> count(listView) == 2);
		assertTrue(rows(listView).contains("宛城老张"));
	}

	@Test
	public void job22RefusesBadAmountsOnTheScreen() {
		logIn();
		GeneralSubActivity publish = openSub(SubRedPacketFragment.class, new Intent());
		View view = content(publish);
		// Each case is leaf text, packet count text and the expected toast: 201 exceeds the 200
		// held, 2 leaves cannot fill 3 packets, and the eleven-digit values beyond int range must
		// still end in a refusal toast.
		String[][] cases = { { "", "1", "请输入红包里的叶子数" }, { "0", "0", "叶子数不能为0" },
				{ "10", "0", "红包个数不能为0" }, { "201", "1", "您的叶子不够" }, { "2", "3", "红包个数不能多于叶子数" },
				{ "99999999999", "1", "您的叶子不够" }, { "2", "99999999999", "红包个数不能多于叶子数" } };
		for (String[] c : cases) {
			((EditText) view.findViewById(R.id.edit_leaf)).setText(c[0]);
			((EditText) view.findViewById(R.id.edit_people)).setText(c[1]);
			view.findViewById(R.id.btn_send_redpacket).performClick();
			assertEquals(c[2], toast().trim());
		}
		// Drains pending main-thread work before checking that no refused click spent any leaves.
		ShadowLooper.idleMainLooper();
		assertEquals(200, leaves());
	}

	@Test
	public void job23GoldRecordsOpenThePacketsGrabs() {
		logIn();
		// user_id and red_id name packet 601 directly, without going through the nearby list.
		View grab = content(openSub(PacketResultFragment.class, new Intent().putExtra("user_id", 2L).putExtra("red_id", 601L)));
		waitUntil(() -> texts(grab).contains("白河小李的红包"));
		grab.findViewById(R.id.open_image).performClick();
		waitUntil(() -> shown(grab, R.id.layout_result1));

		// The second account's records hold packet 601, grabbed just above.
		logIn("13800000002", "654321");
		GeneralSubActivity logs = openSub(RedPacketLogsFragment.class, new Intent());
		ListView listView = refreshList(logs);
		waitUntil(() -> count(listView) == 1);
		String shown = rows(listView);
		assertTrue(shown, shown.contains("剩余叶子：50片"));
		// "-30" and "1/3" read as 30 leaves spent on three packets, one of them now taken.
		assertTrue(shown.contains("-30") && shown.contains("1/3"));
		// Clicking the record row starts RedDetailsFragment in a new GeneralSubActivity.
		row(listView, 0).findViewById(R.id.layout_item_red).performClick();
		GeneralSubActivity detail = openNext(logs);
		assertEquals(RedDetailsFragment.class.getName(), detail.getIntent().getStringExtra("key_class"));
		ListView robs = refreshList(detail);
		waitUntil(() -> count(robs) == 1);
		String detailRows = rows(robs);
		assertTrue(detailRows, detailRows.contains("3个红包，共30片叶子") && detailRows.contains("宛城老张"));

		// back to the detail from another page on its back stack: the header is filled again
		FragmentManager fm = detail.getSupportFragmentManager();
		// Replacing the detail and popping back rebuilds its view; the checks after it expect the
		// header refilled and still exactly one data row.
		fm.beginTransaction().replace(R.id.general_sub_content, new Fragment()).addToBackStack(null).commit();
		fm.executePendingTransactions();
		fm.popBackStackImmediate();
		ListView back = refreshList(detail);
		waitUntil(() -> rows(back).contains("3个红包，共30片叶子"));
		assertEquals(1, count(back));
	}

	@Test
	public void job21OpeningATakenPacketAgainGrabsTheOwnersNextOne() {
		logIn("13800000002", "654321");
		View publish = content(openSub(SubRedPacketFragment.class, new Intent()));
		((EditText) publish.findViewById(R.id.edit_leaf)).setText("10");
		((EditText) publish.findViewById(R.id.edit_people)).setText("1");
		publish.findViewById(R.id.btn_send_redpacket).performClick();
		// Reaching 40 marks that the 10-leaf publish has been stored.
		waitUntil(() -> leaves() == 40);

		logIn();
		// Both passes must end on the grabbed result, not the empty one, though the same red_id is
		// sent each time.
		for (int i = 0; i < 2; i++) { // the nearby list still offers 601 after it was grabbed
			View grab = content(openSub(PacketResultFragment.class, new Intent().putExtra("user_id", 2L).putExtra("red_id", 601L)));
			waitUntil(() -> texts(grab).contains("白河小李的红包"));
			grab.findViewById(R.id.open_image).performClick();
			waitUntil(() -> shown(grab, R.id.layout_result1));
		}
	}

	@Test
	public void job24MyCouponDetailShowsStoreTimeCodeAndMap() {
		logIn();
		GeneralSubActivity mine = openSub(MyCouponsFragment.class, new Intent());
		ListView listView = refreshList(mine);
		// One coupon is held before any grab in this test.
		waitUntil(() -> count(listView) == 1);
		row(listView, 0).findViewById(R.id.coupons_name).performClick();
		GeneralSubActivity detail = openNext(mine);
		View view = content(detail);
		waitUntil(() -> shown(view, R.id.layout_coupon_detail));
		String shown = texts(view);
		assertTrue(shown, shown.contains("卧龙烟酒店") && shown.contains("满100减10元") && shown.contains("有效期至：2030-12-31"));

		view.findViewById(R.id.c_detail_store_addr).performClick();
		// The address click starts the map fragment with the store's coordinates; latitude is
		// compared within 1e-6.
		Intent map = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(ShopAddresMapFragment.class.getName(), map.getStringExtra("key_class"));
		assertEquals(32.9987, map.getDoubleExtra("lat", 0), 1e-6);
	}

	@Test
	public void job24MyCouponsRefusedWithoutLoginOrFailedRequest() {
		// Without a login the request is refused and the list stays empty.
		GeneralSubActivity refused = openSub(MyCouponsFragment.class, new Intent());
		waitUntil(() -> toast().contains("请先登录"));
		assertEquals(0, count(refreshList(refused)));

		logIn();
		// DEFAULT_HOST is static, so every later request in this test goes under upload/ and
		// fails.
		Protocol.DEFAULT_HOST = backend.baseUrl() + "upload/"; // the stand-in answers 404 there
		GeneralSubActivity failed = openSub(MyCouponsFragment.class, new Intent());
		TextView hint = (TextView) failed.findViewById(R.id.no_data_hint);
		waitUntil(() -> hint.getVisibility() == View.VISIBLE);
		// A failed load shows the list's no-data hint.
		assertEquals(failed.getString(R.string.list_no_data), hint.getText().toString());
	}

	/** A request that fails after the user has left my coupons is let go with the screen. */
	@Test
	public void job24MyCouponsFailingAfterLeavingIsLetGo() {
		logIn();
		Protocol.DEFAULT_HOST = backend.baseUrl() + "upload/"; // the stand-in answers 404 there
		AtomicBoolean answered = new AtomicBoolean();
		// The screen is created and destroyed while the backend's monitor is held, so its request
		// is still outstanding when the screen is gone.
		synchronized (backend) { // the stand-in answers once the screen is gone
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralSubActivity.class)
					.putExtra(GeneralSubActivity.KEY_CLASS, MyCouponsFragment.class.getName())
					.putExtra(GeneralSubActivity.KEY_TITLE, "MyCouponsFragment");
			Robolectric.buildActivity(GeneralSubActivity.class, intent).setup().pause().stop().destroy();
			// A second MY_COUPONS request with its own handler; its failure sets answered, which
			// the wait below polls once the monitor is released.
			AsyncHttpWraper.requestHttpPost(Protocol.ProtocolType.MY_COUPONS, null, new HeldTextResponseHandler() {
				@Override
				public void onSuccess(int status, Header[] headers, String body) {
				}

				@Override
				public void onFailure(int status, Header[] headers, String body, Throwable error) {
					answered.set(true);
				}
			}, RuntimeEnvironment.getApplication(), false);
		}
		waitUntil(answered::get);
	}

	/** A load-more the stand-in refuses (the session ran out) is asked for again by the next one: no gifts or gold records are skipped. */
	@Test
	public void job23And25LoadMoreRefusedIsAskedForAgain() throws Exception {
		logIn();
		// Ten orders plus seeded order 5001 give 11 gift rows, one more than the first page holds.
		placeOrders(10, "101", 201, 2, "条"); // with seeded order 5001: 11 gift rows
		publishPackets(10); // with the seeded sign-in: 11 gold records
		for (Class<?> page : new Class<?>[] { MyGiftsFragment.class, RedPacketLogsFragment.class }) {
			ShadowToast.reset();
			GeneralSubActivity sub = openSub(page, new Intent());
			PullToRefreshListView pull = (PullToRefreshListView) sub.findViewById(R.id.pull_refresh_list);
			// Ten rows means the first page is in and the eleventh row still needs a load-more.
			waitUntil(() -> count(pull.getRefreshableView()) == 10);
			// Dropping the cookies ends the session, so the next load-more is refused.
			AsyncHttpWraper.clearCookies(sub);
			pull(pull, Mode.PULL_FROM_END);
			waitUntil(() -> toast().contains("请先登录"));
			logIn();
			// After logging in again the same page must be asked for, bringing the count to 11.
			pull(pull, Mode.PULL_FROM_END);
			waitUntil(() -> count(pull.getRefreshableView()) == 11);
		}
	}

	/** Publishes n red packets of one leaf each, one after another, as the logged-in user, through the app's client. */
	private static void publishPackets(int n) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("goldNum", "1");
		params.put("num", "1");
		// postEach sends the same one-leaf, one-packet request n times.
		postEach(n, Protocol.ProtocolType.PUBLISH_REDPACKET, params);
	}

	/** A pull released from one end: the list hears REFRESHING from that end, as the library tells it. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView view, Mode from) throws Exception {
		// The library keeps its pull listener in a private field; calling it with REFRESHING and a
		// mode acts as a released pull from that end without touch events.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnPullEventListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnPullEventListener<ListView>) f.get(view)).onPullEvent(view, PullToRefreshBase.State.REFRESHING, from);
	}

	@Test
	public void job25GiftTabsAndReceiveAddresses() {
		logIn();
		placeOrders(1, "101", 201, 2, "条"); // 20 boxes: the 保温杯 rule once
		// Three boxes meet no rule, so only the first order adds a gift row.
		placeOrders(1, "101", 201, 3, "盒"); // below every rule: no gift, no row
		GeneralSubActivity gifts = openSub(ActivityGiftFragment.class, new Intent());
		assertTrue(texts(gifts.findViewById(R.id.tabs)).contains("活动礼品\n积分礼品"));
		Fragment tabs = gifts.getSupportFragmentManager().findFragmentById(R.id.general_sub_content);
		// The tab pages are child fragments created after the pager attaches them; until then
		// getFragments may be null.
		waitUntil(() -> tabs.getChildFragmentManager().getFragments() != null
				&& tabs.getChildFragmentManager().getFragments().size() == 2);
		List<Fragment> pages = tabs.getChildFragmentManager().getFragments();
		// Page 0 lists my gifts and page 1 the integral gifts, in the child manager's order.
		ListView myGifts = ((PullToRefreshListView) pages.get(0).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		ListView integral = ((PullToRefreshListView) pages.get(1).getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil(() -> rows(myGifts).contains("1保温杯") && rows(integral).contains("保温杯一个"));
		assertEquals(2, count(myGifts)); // the 2条 order and seeded order 5001
		assertTrue(rows(myGifts).contains("1打火机") && !rows(myGifts).contains("满2条送"));
		assertTrue(rows(integral).contains("打火机一个"));

		// Index -1 is the integral list's last header; clicking it opens the receive addresses.
		row(integral, -1).performClick();
		GeneralSubActivity addresses = openNext(gifts);
		assertEquals(ReceiveAddresFragment.class.getName(), addresses.getIntent().getStringExtra("key_class"));
		waitUntil(() -> rows(refreshList(addresses)).contains("白河湾商行"));
		assertTrue(rows(refreshList(addresses)).contains("卧龙烟酒店"));
		// The location icon of the first address row starts the map with that store's phone as an
		// extra.
		row(refreshList(addresses), 0).findViewById(R.id.iv_receive_location).performClick();
		Intent map = Shadows.shadowOf(addresses).getNextStartedActivity();
		assertEquals("13937710011", map.getStringExtra("phone"));
	}

	private static void push(String message) {
		// Sends a JPush message-received broadcast limited to the app's package. EXTRA_EXTRA is
		// JSON whose message field is itself a JSON string holding orderId and content; content
		// becomes the notification text checked below.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.addCategory(RuntimeEnvironment.getApplication().getPackageName())
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, "订单")
				.putExtra(JPushInterface.EXTRA_MESSAGE, message)
				.putExtra(JPushInterface.EXTRA_EXTRA,
						"{\"message\":\"{\\\"orderId\\\":\\\"5001\\\",\\\"content\\\":\\\"您的礼品可以领取了\\\"}\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so idling runs the receiver before the
		// assertions.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void job26PushMessageShowsNotificationOpeningGifts() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		push("message");
		assertEquals(0, Shadows.shadowOf(nm).size()); // nobody logged in

		logIn();
		// A logged-in user with a message other than "message" still gets no notification.
		push("other");
		assertEquals(0, Shadows.shadowOf(nm).size());
		push("message");
		assertEquals(1, Shadows.shadowOf(nm).size());
		Notification notification = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("您的礼品可以领取了", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The notification's pending intent opens GeneralSubActivity hosting ActivityGiftFragment.
		Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GeneralSubActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(ActivityGiftFragment.class.getName(), open.getStringExtra("key_class"));
	}
}

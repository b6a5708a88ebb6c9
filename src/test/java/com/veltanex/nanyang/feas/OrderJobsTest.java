/*
 * Robolectric tests for joining an activity and placing an order, for the award and ally screens,
 * for the joined-activities list and for the paged order list, all run against the backend through
 * inherited helpers. A join is driven step by step: chooseFirstStore hands the store picker's
 * result back by hand, list rows are rendered and their buttons clicked, and the review and detail
 * screens are built from the intents the previous screen started. rows strips the pull-to-refresh
 * wrapper from a list's adapter, pull fires the library's refresh event through its private
 * listener field, and lastToast reads the latest toast's custom text view. Some tests change
 * static state (ParticipationFramgnet.num, Protocol.DEFAULT_HOST) and set it back themselves.
 */
package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.MyOrdersActivity;
import com.veltanex.nanyang.feas.activity.ProDetailsActivity;
import com.veltanex.nanyang.feas.activity.ProDetailsActivity2;
import com.veltanex.nanyang.feas.activity.SesstionDetailActivity;
import com.veltanex.nanyang.feas.adapter.MyOrdersAdapter;
import com.veltanex.nanyang.feas.fragment.MyAllyFragment;
import com.veltanex.nanyang.feas.fragment.MyPromotionsFragment;
import com.veltanex.nanyang.feas.fragment.MyawardFragment;
import com.veltanex.nanyang.feas.fragment.OrderDetailsFragment;
import com.veltanex.nanyang.feas.fragment.ParticipationFramgnet;
import com.veltanex.nanyang.feas.network.response.MyOrdersEntity;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.AsyncHttpWraper;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15, 17, 18 and 19: joining an activity and ordering, awards and allies, joined activities, orders. */
public class OrderJobsTest extends JobTest {

	@Test
	public void joinChoosesStoreCountsReviewsAndOrders() {
		logIn();
		ParticipationFramgnet.num = 0; // static badge count, which screens left open by other tests may hold
		GeneralSubActivity join = openSub(ParticipationFramgnet.class, new Intent().putExtra("activity_id", "101"));
		ListView list = (ListView) join.findViewById(R.id.lv_comment);
		waitUntil(() -> list.getAdapter() != null);
		// Four rows: row 0 is the header, rows 1 and 2 are the two schemes, row 3 is the footer
		// holding the store choice.
		assertEquals(4, list.getAdapter().getCount()); // header, the two schemes, footer
		View footer = chooseFirstStore(join);
		assertTrue(texts(footer).contains("卧龙烟酒店") && texts(footer).contains("送货上门"));
		footer.findViewById(R.id.tv_participation_addres).performClick();
		Intent storeMap = shadowOf(join).getNextStartedActivity();
		// The footer's address line opens a store map with the chosen store's longitude and phone
		// number as extras.
		assertEquals(112.5283, storeMap.getDoubleExtra("lng", 0), 1e-9);
		assertEquals("13937710011", storeMap.getStringExtra("phone"));

		View row = list.getAdapter().getView(1, null, list); // 黄金叶(天叶): 10 a box, 95 a carton
		row.findViewById(R.id.btn_add).performClick();
		// Two taps at 10 a box make 2 boxes, 20.0 in all.
		row.findViewById(R.id.btn_add).performClick();
		TextView total = (TextView) join.findViewById(R.id.commodity_price);
		assertEquals("合计：20.0", total.getText().toString());
		// The toggle switches the unit to cartons while keeping the count: 2 × 95 = 190.0, and the
		// shopping count stays 2.
		row.findViewById(R.id.btn_toggle).performClick();
		assertEquals("合计：190.0", total.getText().toString());
		assertEquals("2", ((TextView) join.findViewById(R.id.shopping_count)).getText().toString());

		join.findViewById(R.id.tv_participation_preview).performClick();
		// The review screen is built from the exact intent the join screen started, so it shows
		// what the join passed on.
		GeneralSubActivity review = Robolectric.buildActivity(GeneralSubActivity.class, shadowOf(join).getNextStartedActivity()).setup().get();
		String shown = texts(review.findViewById(android.R.id.content));
		assertTrue(shown, shown.contains("卧龙烟酒店") && shown.contains("合计总价格：190.0元") && shown.contains("本次可获得积分数：200分")
				&& shown.contains("1保温杯"));
		review.findViewById(R.id.tv_order_review_submit).performClick();
		// The submit button is disabled as soon as it is tapped and stays so while the request
		// runs.
		assertFalse("no second tap while the order is on its way", review.findViewById(R.id.tv_order_review_submit).isEnabled());
		// The join screen closes once the order is placed; the review then opens the order detail.
		waitUntil(join::isFinishing);
		Intent toDetail = shadowOf(review).getNextStartedActivity();
		assertEquals(OrderDetailsFragment.class.getName(), toDetail.getStringExtra(GeneralSubActivity.KEY_CLASS));
		View detail = Robolectric.buildActivity(GeneralSubActivity.class, toDetail).setup().get().findViewById(android.R.id.content);
		waitUntil(() -> texts(detail).contains("订单金额：190.0元"));
		shown = texts(detail);
		// The detail shows the 2 cartons as "2条", the earned gift and 200 points, and no lighter
		// gift.
		assertTrue(shown, shown.contains("商家：卧龙烟酒店") && shown.contains("来自活动：买烟送好礼") && shown.contains("获得积分：200")
				&& shown.contains("黄金叶(天叶) 2条") && shown.contains("1保温杯") && !shown.contains("打火机"));
	}

	@Test
	public void joinRefusesMissingStoreCountsOrAddressThenSubmitsDelivery() {
		logIn();
		GeneralSubActivity join = openSub(ParticipationFramgnet.class, new Intent().putExtra("activity_id", "101"));
		ListView list = (ListView) join.findViewById(R.id.lv_comment);
		waitUntil(() -> list.getAdapter() != null);
		// Without a chosen store, both submit and preview stop with the same toast and start
		// nothing.
		join.findViewById(R.id.tv_participation_submit).performClick();
		assertEquals("请选择商家", lastToast());
		join.findViewById(R.id.tv_participation_preview).performClick();
		assertEquals("请选择商家", lastToast());
		assertNull(shadowOf(join).getNextStartedActivity());

		View footer = chooseFirstStore(join); // 卧龙烟酒店 delivers
		join.findViewById(R.id.tv_participation_preview).performClick();
		// A store alone is not enough; both buttons also refuse while every scheme count is zero.
		assertEquals("请选择套餐数量", lastToast());
		join.findViewById(R.id.tv_participation_submit).performClick();
		assertEquals("请选择套餐数量", lastToast());
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_add).performClick(); // one box of 红旗渠(银河)
		EditText address = (EditText) footer.findViewById(R.id.edt_participation_addres);
		address.setText("");
		// Ticking home delivery with an empty address makes the submit check for an address and
		// phone.
		footer.findViewById(R.id.cb_participation_send).performClick();
		join.findViewById(R.id.tv_participation_submit).performClick();
		assertEquals("请填写收货地址和联系电话", lastToast());
		assertNull(shadowOf(join).getNextStartedActivity());

		address.setText("南阳市卧龙区工业路9号");
		// Port 1 on localhost refuses connections, so the request fails and the button is enabled
		// again. DEFAULT_HOST is static, so it is set back right after.
		Protocol.DEFAULT_HOST = "http://127.0.0.1:1/"; // the order can't be sent: submit comes back for a retry
		join.findViewById(R.id.tv_participation_submit).performClick();
		waitUntil(() -> join.findViewById(R.id.tv_participation_submit).isEnabled());
		Protocol.DEFAULT_HOST = backend.baseUrl();
		join.findViewById(R.id.tv_participation_submit).performClick();
		// peek leaves the intent queued, so the getNextStartedActivity call below still returns
		// it.
		waitUntil(() -> shadowOf(join).peekNextStartedActivity() != null);
		View detail = Robolectric.buildActivity(GeneralSubActivity.class, shadowOf(join).getNextStartedActivity()).setup().get()
				.findViewById(android.R.id.content);
		// One box of 红旗渠(银河) totals 6.0.
		waitUntil(() -> texts(detail).contains("订单金额：6.0元"));
		assertTrue(texts(detail).contains("收货地址：南阳市卧龙区工业路9号"));
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_prize).getVisibility()); // one box earns no gift
	}

	@Test
	public void awardShowsIntegralPrizesAndFriendsAndLeadsToAllies() {
		logIn();
		GeneralSubActivity award = openSub(MyawardFragment.class, new Intent());
		View root = award.findViewById(android.R.id.content);
		waitUntil(() -> texts(root).contains("当前积分：320"));
		String shown = texts(root);
		// Both prizes are listed one per line, the claimed one is listed again, and a friend's
		// name appears.
		assertTrue(shown, shown.contains("保温杯一个\n打火机一个") && shown.contains("已领取：保温杯一个") && shown.contains("白河小李"));
		award.findViewById(R.id.tv_more_ally).performClick();
		Intent toAllies = shadowOf(award).getNextStartedActivity();
		assertEquals(MyAllyFragment.class.getName(), toAllies.getStringExtra(GeneralSubActivity.KEY_CLASS));
		// The allies list is built from the intent the "more" link started.
		ListView allies = (ListView) Robolectric.buildActivity(GeneralSubActivity.class, toAllies).setup().get().findViewById(R.id.lv_comment);
		waitUntil(() -> texts(allies).contains("白河小李"));
	}

	@Test
	public void joinedActivitiesOpenTheirDetail() {
		logIn();
		placeOrders(1, "102", 203, 1, "盒"); // one box of 帝豪(金) in the gift activity
		GeneralSubActivity promos = openSub(MyPromotionsFragment.class, new Intent());
		ListView list = ((PullToRefreshListView) promos.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The one placed order gives one join and 100 points for the gift activity.
		waitUntil(() -> texts(list).contains("已参与1次，共获得100积分"));
		// Row 1 is activity 101, which opens ProDetailsActivity; row 0 is 102, which opens
		// ProDetailsActivity2, so each activity picks its own detail screen.
		rows(list).getView(1, null, list).findViewById(R.id.act_icon).performClick();
		Intent next = shadowOf(promos).getNextStartedActivity();
		assertEquals(ProDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("activity_id"));
		rows(list).getView(0, null, list).findViewById(R.id.act_icon).performClick();
		next = shadowOf(promos).getNextStartedActivity();
		assertEquals(ProDetailsActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("activity_id"));
	}

	@Test
	public void ordersPageRefreshAndOpenDetailWithChat() throws Exception {
		logIn();
		// Ten new orders plus the one already seeded make eleven, one more than the first page of
		// ten holds.
		placeOrders(10, "101", 202, 1, "盒");
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> rows(list) != null && rows(list).getCount() == 10);
		// Both pull directions are on while a further page may exist.
		assertEquals(Mode.BOTH, pull.getMode());
		pull(pull, Mode.PULL_FROM_END);
		waitUntil(() -> rows(list).getCount() == 11);
		// The second page brings only 1 row, fewer than a full page, so load-more is switched off
		// and only refresh from the top remains.
		assertEquals(Mode.PULL_FROM_START, pull.getMode()); // the last page: load more stops
		pull(pull, Mode.PULL_FROM_START);
		// Refreshing from the start reloads the first page only (10 rows) and turns load-more back
		// on.
		waitUntil(() -> rows(list).getCount() == 10);
		assertEquals(Mode.BOTH, pull.getMode());

		pull(pull, Mode.PULL_FROM_END);
		waitUntil(() -> rows(list).getCount() == 11);
		// Row 10 is the eleventh row, the seeded order with id 5001.
		rows(list).getView(10, null, list).performClick(); // the seeded order, the oldest
		Intent toDetail = shadowOf(orders).getNextStartedActivity();
		assertEquals("5001", toDetail.getStringExtra(OrderDetailsFragment.KEY_ORDERID));
		GeneralSubActivity detail = Robolectric.buildActivity(GeneralSubActivity.class, toDetail).setup().get();
		View root = detail.findViewById(android.R.id.content);
		waitUntil(() -> texts(root).contains("订单编号：83104527"));
		// This order has 1 carton and a lighter as its gift, and no cup.
		assertTrue(texts(root).contains("黄金叶(天叶) 1条\n￥95.0") && texts(root).contains("1打火机") && !texts(root).contains("保温杯"));
		// The chat button hands the order's store id and name to the chat screen.
		detail.findViewById(R.id.order_detail_session).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(SesstionDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("store11", chat.getStringExtra("userId"));
		assertEquals("卧龙烟酒店", chat.getStringExtra("login_name"));
	}

	/** A load-more the stand-in refuses (the session ran out) is asked for again by the next one: no orders are skipped. */
	@Test
	public void ordersLoadMoreRefusedIsAskedForAgain() throws Exception {
		logIn();
		placeOrders(10, "101", 202, 1, "盒");
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		waitUntil(() -> rows(list) != null && rows(list).getCount() == 10);
		// Dropping the cookies ends the session, so the next load-more is refused with the login
		// toast.
		AsyncHttpWraper.clearCookies(orders);
		pull(pull, Mode.PULL_FROM_END);
		waitUntil(() -> "请先登录".equals(lastToast()));
		logIn();
		pull(pull, Mode.PULL_FROM_END);
		// Reaching 11 rows shows the refused page was requested again, instead of the next page
		// after it being asked for.
		waitUntil(() -> rows(list).getCount() == 11);
	}

	@Test
	public void recycledOrderRowKeepsNoOldStatusIcon() {
		MyOrdersEntity entity = new MyOrdersEntity();
		MyOrdersEntity.MyOrder unpaid = entity.new MyOrder(), other = entity.new MyOrder();
		unpaid.status = 1;
		other.status = 2;
		// Both orders share a time, so the rows differ only in status.
		unpaid.orderTime = other.orderTime = 1717200000000L;
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		MyOrdersAdapter<MyOrdersEntity.MyOrder> adapter = new MyOrdersAdapter<MyOrdersEntity.MyOrder>(
				RuntimeEnvironment.getApplication(), Arrays.asList(unpaid, other));
		View row = adapter.getView(0, null, list);
		assertNotNull(row.findViewById(R.id.order_state).getBackground());
		// The row built for status 1 is passed back as convertView for status 2; a null background
		// shows the old icon was cleared, not left over.
		adapter.getView(1, row, list);
		assertNull(row.findViewById(R.id.order_state).getBackground());
	}

	@Test
	public void emptyListsAndLoggedOutCalls() {
		MyOrdersActivity loggedOut = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		waitUntil(() -> "请先登录".equals(lastToast()));
		// When logged out, the empty-data hint stays hidden; only the login toast is shown.
		assertEquals(View.GONE, loggedOut.findViewById(R.id.no_data_hint).getVisibility());

		// This second account has no orders or friends but 80 points, so each screen should show
		// its empty state.
		logIn("13800000002", "654321"); // no orders, no friends
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		waitUntil(() -> orders.findViewById(R.id.no_data_hint).getVisibility() == View.VISIBLE);
		GeneralSubActivity award = openSub(MyawardFragment.class, new Intent());
		waitUntil(() -> award.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertTrue(texts(award.findViewById(android.R.id.content)).contains("当前积分：80"));
		GeneralSubActivity promos = openSub(MyPromotionsFragment.class, new Intent());
		waitUntil(() -> promos.findViewById(R.id.no_data_hint).getVisibility() == View.VISIBLE);
	}

	/** Picks the nearest store in MerchantsFragment, as the store choice does, and hands it back; returns the join list's footer. */
	private static View chooseFirstStore(Activity join) {
		// The footer is the last adapter item. The same footer view is returned to the caller
		// after the result has been delivered to it.
		ListView joinList = (ListView) join.findViewById(R.id.lv_comment);
		View footer = joinList.getAdapter().getView(joinList.getAdapter().getCount() - 1, null, joinList);
		footer.findViewById(R.id.tv_select_merchant).performClick();
		// The store picker is started for a result; its intent is kept so the result can be
		// matched to it below.
		Intent toStores = shadowOf(join).getNextStartedActivityForResult().intent;
		GeneralSubActivity stores = Robolectric.buildActivity(GeneralSubActivity.class, toStores).setup().get();
		ListView list = (ListView) stores.findViewById(R.id.lv_comment);
		waitUntil(() -> list.getAdapter() != null);
		// Picking row 0 sets the result and finishes the picker.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(stores.isFinishing());
		// The picker's result code and intent are delivered to the join screen by hand, the way
		// the framework would return them.
		shadowOf(join).receiveResult(toStores, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
		// Clears what the join screen started so the caller's next getNextStartedActivity sees
		// only later starts.
		shadowOf(join).clearNextStartedActivities();
		return footer;
	}

	/** The list's own adapter, without the pull-to-refresh header and footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// PullToRefreshListView wraps its adapter in a HeaderViewListAdapter because of its header
		// and footer; unwrapping keeps counts and positions to data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** A pull released from one end: the list hears REFRESHING from that end, as the library tells it. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView view, Mode from) throws Exception {
		// The listener is private in PullToRefreshBase, so it is read by reflection.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnPullEventListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnPullEventListener<ListView>) f.get(view)).onPullEvent(view, PullToRefreshBase.State.REFRESHING, from);
	}

	private static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown. Otherwise it reads the message from the
		// toast's custom view, under id message_info.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.message_info)).getText().toString();
	}
}

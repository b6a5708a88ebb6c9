/*
 * Robolectric tests that drive the map, store, chat, web page and QR scan screens through their
 * views, then check what those screens show and which activities they start. The tests lean on the
 * inherited helpers logIn, openSub, waitUntil and texts, and on the backend's seeded records. The
 * @Before method resets the location proxy and the chat instance, because both are process-wide
 * and outlive a single test. devicePosition hands a fix to the shadow LocationManager, which the
 * proxy reads. Small helpers pull a map out of a MapView, render a list row to text, rebuild a
 * fragment's view, encode a QR code as an NV21 frame and start the scan screen with its preview
 * surface created.
 */
package com.veltanex.nanyang.feas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.easemob.chat.ChatStandIn;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltanex.nanyang.feas.activity.CaptureActivity;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.MainFragmentActivity;
import com.veltanex.nanyang.feas.activity.SesstionDetailActivity;
import com.veltanex.nanyang.feas.activity.UserLoginActivity;
import com.veltanex.nanyang.feas.activity.WebViewActivity;
import com.veltanex.nanyang.feas.dbcache.UserDataCacher;
import com.veltanex.nanyang.feas.fragment.DiscoveryFragment;
import com.veltanex.nanyang.feas.fragment.MapListDetailFragment;
import com.veltanex.nanyang.feas.fragment.ReceiveAddresFragment;
import com.veltanex.nanyang.feas.fragment.RecommendFragment;
import com.veltanex.nanyang.feas.fragment.SesstionsFragment;
import com.veltanex.nanyang.feas.fragment.ShopAddresMapFragment;
import com.veltanex.nanyang.feas.greendao.SessUser;
import com.veltanex.nanyang.feas.tools.MapLocationProxy;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 32-36: Discovery map and list, store map and location, chats, web pages, QR scan. */
public class MapChatJobsTest extends JobTest {

	@Before
	public void deviceWithoutFix() {
		// the location proxy and the chat stand-in are process-wide: start each test without a fix and logged out of chat
		MapLocationProxy.getInstance().stopLocation();
		// Location is stopped before this call so nothing can overwrite it afterwards. A location
		// that carries only a provider name replaces any position an earlier test left in the
		// proxy.
		MapLocationProxy.getInstance().onLocationChanged(new AMapLocation(LocationManager.GPS_PROVIDER));
		// Logging out here lets tests such as chatWithoutLoginAsksForItAndSendsNothing assert
		// isLoggedIn() is false without depending on test order.
		ChatStandIn.getInstance().logout();
	}

	/**
	 * Simulates a GPS fix on the shadowed system LocationManager. It is not delivered to the proxy
	 * directly, so a screen only sees it once it asks the proxy to locate and the main looper
	 * runs.
	 */
	private static void devicePosition(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current time rather than left at zero, so the fix carries a real
		// timestamp like one from the device.
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation both records the fix as the last known location and notifies listeners
		// registered for the GPS provider.
		shadowOf(lm).simulateLocation(location);
	}

	/**
	 * Casts the view with the given id to MapView; a wrong id fails here with a ClassCastException
	 * or a NullPointerException rather than later in an assertion.
	 */
	private static AMap map(View root, int id) {
		return ((MapView) root.findViewById(id)).getMap();
	}

	/**
	 * Builds a fresh row view (null convertView) for the given position and flattens its text, so
	 * each call reflects the adapter's data at that moment.
	 */
	private static String row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void discoveryShowsNearbyShopsOnMapAndListAndOpensDetail() {
		// Set before the activity is built so the Discovery screen finds this position when it
		// starts locating.
		devicePosition(32.9905, 112.5452);
		logIn();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_tab_discovery).performClick();
		// Scans every fragment and keeps the last DiscoveryFragment found. If none exists,
		// discovery stays null and the next line throws.
		DiscoveryFragment discovery = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			discovery = f instanceof DiscoveryFragment ? (DiscoveryFragment) f : discovery;
		}
		View root = discovery.getView();
		ListView list = (ListView) root.findViewById(R.id.map_list);
		AMap aMap = map(root, R.id.map);
		// At the starting zoom only two markers fit on screen; waiting for exactly two also waits
		// for the shop data to arrive and be marked.
		waitUntil(() -> list.getAdapter() != null && aMap.getMapScreenMarkers().size() == 2);
		// centred on my position; zoomed out, all three shops show after my position
		assertEquals(32.9905, aMap.getCameraPosition().target.latitude, 1e-4);
		// Zoom 11 brings the whole seeded area into view, so getMapScreenMarkers, which counts
		// only markers on screen, sees the device marker plus the three shops.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
		List<Marker> markers = aMap.getMapScreenMarkers();
		assertEquals(4, markers.size());
		// Index 0 is the device marker; the shop markers follow it, so markers.get(1) and
		// markers.get(3) are shops.
		assertEquals("我的位置", markers.get(0).getTitle());
		assertEquals(32.9905, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals("商家名称：宛城便利店", markers.get(1).getTitle());
		// its info window: the phone line dials, the address line below
		View info = discovery.getInfoWindow(markers.get(1));
		assertEquals("商家地址：南阳市宛城区新华东路45号", ((TextView) info.findViewById(R.id.snippet1)).getText().toString());
		// Clicking the phone line starts a dial intent. trim() lets the tel: URI match even if the
		// number was stored with surrounding spaces.
		info.findViewById(R.id.snippet).performClick();
		assertEquals("tel:13937720012", shadowOf(main).getNextStartedActivity().getDataString().trim());
		assertEquals("商家名称：白河湾商行", markers.get(3).getTitle());

		// btn2 shows the list (nearest shop first), btn1 the map again
		main.findViewById(R.id.action_bar_two_button_text2).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.map).getVisibility());
		// Three shops give three rows. Each row flattens to name, phone and address, each followed
		// by a newline.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("宛城便利店\n13937720012\n南阳市宛城区新华东路45号\n", row(list, 0));
		main.findViewById(R.id.action_bar_two_button_text1).performClick();
		// other events (logging in, the scan button) leave the map shown
		EventBus.getDefault().post("login_ok");
		EventBus.getDefault().post(RecommendFragment.ERWEIMA);
		// Posting the scan event alone starts CaptureActivity; no button is clicked.
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, root.findViewById(R.id.map).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		// Position 1 is the second shop in the nearest-first order; the detail screen below
		// confirms it is 卧龙烟酒店.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MapListDetailFragment.class.getName(), next.getStringExtra(GeneralSubActivity.KEY_CLASS));
		// The started intent is fed to a real GeneralSubActivity, so the detail fragment is built
		// from the extras the list put in it.
		GeneralSubActivity detail = Robolectric.buildActivity(GeneralSubActivity.class, next).setup().get();
		String shown = texts(detail.findViewById(android.R.id.content));
		assertTrue(shown, shown.contains("商家详情") && shown.contains("卧龙烟酒店") && shown.contains("13937710011")
				&& shown.contains("南阳市卧龙区卧龙路120号"));
		AMap detailMap = map(detail.findViewById(android.R.id.content), R.id.maplistdetail_map);
		// The detail map marks only the chosen shop, so its first on-screen marker is that shop,
		// placed at the shop's own latitude.
		assertEquals("商家名称：卧龙烟酒店", detailMap.getMapScreenMarkers().get(0).getTitle());
		assertEquals(32.9987, detailMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
	}

	@Test
	public void shopMapShowsStoreMarkerAndLocatesDevice() {
		// The device is placed away from the store (32.9800 vs 32.9987) so the asserts can tell
		// which position the camera and markers use.
		devicePosition(32.9800, 112.5500);
		// ShopAddresMapFragment reads the store's name from "title" and its address from "addres",
		// the spellings used here.
		Intent extras = new Intent().putExtra("lat", 32.9987).putExtra("lng", 112.5283).putExtra("title", "卧龙烟酒店")
				.putExtra("phone", "13912345678").putExtra("addres", "南阳市卧龙区卧龙路120号");
		GeneralSubActivity sub = openSub(ShopAddresMapFragment.class, extras);
		// no fix yet: it offers to locate again, and shows the store at once
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("未能获取您的位置，是否重新定位？", shadowOf(dialog).getTitle().toString());
		AMap aMap = map(sub.findViewById(android.R.id.content), R.id.map);
		Marker store = aMap.getMapScreenMarkers().get(0);
		assertEquals("商家名称：卧龙烟酒店", store.getTitle());
		// The snippet joins the phone and address lines with a newline; the info window shows the
		// address part on its own under snippet1.
		assertEquals("商家电话：13912345678\n商家地址：南阳市卧龙区卧龙路120号", store.getSnippet());
		// With store coordinates present, the camera centres on the store at once, before any
		// device fix arrives.
		assertEquals(32.9987, aMap.getCameraPosition().target.latitude, 1e-4);
		View info = ((ShopAddresMapFragment) sub.getSupportFragmentManager().findFragmentById(R.id.general_sub_content)).getInfoWindow(store);
		assertEquals("商家地址：南阳市卧龙区卧龙路120号", ((TextView) info.findViewById(R.id.snippet1)).getText().toString());

		// the screen started the proxy, which answers from the device's LocationManager
		ShadowLooper.idleMainLooper();
		assertEquals(32.9800, MapLocationProxy.getInstance().getGeoLat(), 1e-9);
		assertEquals(112.5500, MapLocationProxy.getInstance().getGeoLng(), 1e-9);

		// a store without coordinates: the device position is marked instead, with no dialog
		ShadowAlertDialog.reset();
		GeneralSubActivity noCoords = openSub(ShopAddresMapFragment.class, new Intent().putExtra("title", "无坐标"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AMap deviceMap = map(noCoords.findViewById(android.R.id.content), R.id.map);
		// The camera is moved onto the device position because getMapScreenMarkers only lists
		// markers inside the visible area.
		deviceMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(32.9800, 112.5500)));
		Marker device = deviceMap.getMapScreenMarkers().get(0);
		assertEquals(32.9800, device.getPosition().latitude, 1e-6);
		// The device marker has no title, which tells it apart from a store marker (those titles
		// start with the store-name prefix).
		assertNull(device.getTitle());
	}

	@Test
	public void shopMapWithoutCoordinatesMarksTheDeviceOnceLocatedAgain() {
		GeneralSubActivity sub = openSub(ShopAddresMapFragment.class, new Intent().putExtra("title", "无坐标"));
		// no fix yet: the user asks to locate again, and the device reports its position
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The fix is simulated after the screen opened (so the first attempt failed and showed the
		// dialog) but before the retry, so the retry finds it.
		devicePosition(32.9800, 112.5500);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles 200 ms of main-looper time so both delayed and immediate callbacks of the new
		// locate request run.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		AMap aMap = map(sub.findViewById(android.R.id.content), R.id.map);
		aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(32.9800, 112.5500)));
		assertEquals(32.9800, aMap.getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
	}

	@Test
	public void shopMapReleasesItsMapWhenTheScreenCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralSubActivity.class).putExtra("lat", 32.9987)
				.putExtra("lng", 112.5283).putExtra("title", "卧龙烟酒店").putExtra(GeneralSubActivity.KEY_CLASS, ShopAddresMapFragment.class.getName());
		// Kept as a controller so the test can later drive pause, stop and destroy on the same
		// activity.
		ActivityController<GeneralSubActivity> controller = Robolectric.buildActivity(GeneralSubActivity.class, intent).setup();
		AMap aMap = map(controller.get().findViewById(android.R.id.content), R.id.map);
		assertEquals(1, aMap.getMapScreenMarkers().size());
		controller.pause().stop().destroy();
		// The marker list is read from the same AMap object after destroy; an empty list shows the
		// screen cleared its map as it closed.
		assertTrue(aMap.getMapScreenMarkers().isEmpty());
	}

	/** A store marker's info window on a sub screen's map: its address line, and the number its phone line dials. */
	private static String storeInfo(GeneralSubActivity sub, int mapId, String name) {
		// Matches the marker by its full title, the shop-name prefix plus the name; the first
		// match is used.
		for (Marker marker : map(sub.findViewById(android.R.id.content), mapId).getMapScreenMarkers()) {
			if (("商家名称：" + name).equals(marker.getTitle())) {
				// The fragment in the sub screen's content slot is cast to AMap.InfoWindowAdapter,
				// so every screen passed in must implement it.
				View info = ((AMap.InfoWindowAdapter) sub.getSupportFragmentManager().findFragmentById(R.id.general_sub_content)).getInfoWindow(marker);
				info.findViewById(R.id.snippet).performClick();
				// The result is "<address line> <dialled URI>", e.g. "商家地址：南阳市宛城区新华东路45号
				// tel:0377-63123456". It returns null if no marker has that title.
				return ((TextView) info.findViewById(R.id.snippet1)).getText() + " " + shadowOf(sub).getNextStartedActivity().getDataString();
			}
		}
		return null;
	}

	@Test
	public void storeInfoWindowsDialALandlineAndShowTheAddressBelow() {
		// a store whose number is a landline, not an 11-digit mobile
		Map<String, List<JsonObject>> db = ReflectionHelpers.getField(backend, "db");
		// The record at index 1 of "stores" is the one the assertion below finds under 宛城便利店.
		db.get("stores").get(1).addProperty("phone", "0377-63123456");
		logIn();
		GeneralSubActivity discovery = openSub(DiscoveryFragment.class, new Intent());
		waitUntil(() -> ((ListView) discovery.findViewById(R.id.map_list)).getAdapter() != null);
		// Centres on the seeded device position at zoom 11 so all store markers lie on screen,
		// where storeInfo can find them.
		map(discovery.findViewById(android.R.id.content), R.id.map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.9905, 112.5452), 11));
		assertEquals("商家地址：南阳市宛城区新华东路45号 tel:0377-63123456", storeInfo(discovery, R.id.map, "宛城便利店"));

		// Carries both "name"/"title" and both "address"/"addres", so the same extras open both
		// ShopAddresMapFragment and MapListDetailFragment.
		Intent extras = new Intent().putExtra("lat", 32.9987).putExtra("lng", 112.5283).putExtra("name", "卧龙烟酒店").putExtra("title", "卧龙烟酒店")
				.putExtra("phone", "0377-63123456").putExtra("address", "南阳市卧龙区卧龙路120号").putExtra("addres", "南阳市卧龙区卧龙路120号");
		assertEquals("商家地址：南阳市卧龙区卧龙路120号 tel:0377-63123456", storeInfo(openSub(ShopAddresMapFragment.class, extras), R.id.map, "卧龙烟酒店"));
		assertEquals("商家地址：南阳市卧龙区卧龙路120号 tel:0377-63123456",
				storeInfo(openSub(MapListDetailFragment.class, extras), R.id.maplistdetail_map, "卧龙烟酒店"));
	}

	@Test
	public void mapsMarkShopsOnTheNewMapAfterTheirViewIsRebuilt() {
		logIn();
		GeneralSubActivity sub = openSub(DiscoveryFragment.class, new Intent());
		waitUntil(() -> ((ListView) sub.findViewById(R.id.map_list)).getAdapter() != null);
		// After the rebuild the old MapView is gone; the second wait makes sure the list was
		// filled again on the new view.
		rebuildView(sub);
		waitUntil(() -> ((ListView) sub.findViewById(R.id.map_list)).getAdapter() != null);
		AMap aMap = map(sub.findViewById(android.R.id.content), R.id.map);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.9905, 112.5452), 11));
		// Three markers, one per shop; unlike Discovery on the main screen, no device marker is
		// counted here.
		assertEquals(3, aMap.getMapScreenMarkers().size());

		// the store screens mark their store on their new map too
		Intent extras = new Intent().putExtra("lat", 32.9987).putExtra("lng", 112.5283).putExtra("name", "卧龙烟酒店").putExtra("title", "卧龙烟酒店");
		GeneralSubActivity shop = openSub(ShopAddresMapFragment.class, extras);
		rebuildView(shop);
		// Reading through findViewById after the rebuild reaches the new MapView, so this checks
		// the marker was added to the new map and not the discarded one.
		assertEquals("商家名称：卧龙烟酒店", map(shop.findViewById(android.R.id.content), R.id.map).getMapScreenMarkers().get(0).getTitle());
		GeneralSubActivity detail = openSub(MapListDetailFragment.class, extras);
		rebuildView(detail);
		assertEquals("商家名称：卧龙烟酒店",
				map(detail.findViewById(android.R.id.content), R.id.maplistdetail_map).getMapScreenMarkers().get(0).getTitle());
	}

	/** Drops a sub screen's fragment view and builds it again while the fragment stays, as a pager or the back stack does. */
	private static void rebuildView(GeneralSubActivity sub) {
		FragmentManager fm = sub.getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.general_sub_content);
		// Detaching destroys the fragment's view but keeps the fragment instance.
		// executePendingTransactions runs it now instead of on a later loop.
		fm.beginTransaction().detach(fragment).commit();
		fm.executePendingTransactions();
		// Attaching runs onCreateView again. The final idle lets any work the fragment posted to
		// the main looper finish.
		fm.beginTransaction().attach(fragment).commit();
		fm.executePendingTransactions();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void chatsListNamesAndAvatarsAndDetailSendsText() {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SesstionDetailActivity.class)
				.putExtra("userId", "store11").putExtra("login_name", "卧龙烟酒店");
		// Both extras are set, so the chat title comes from "login_name" rather than a lookup.
		SesstionDetailActivity chat = Robolectric.buildActivity(SesstionDetailActivity.class, intent).setup().get();
		// Opening the chat while logged in to the app logs in to chat as the same account,
		// identified by its phone number.
		assertEquals("13800000001", ChatStandIn.getInstance().getCurrentUser());
		((EditText) chat.findViewById(R.id.sesstion_detail_input)).setText("还有红塔山吗");
		chat.findViewById(R.id.sesstion_detail_send).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.sesstion_detail_list);
		assertTrue(texts(chat.findViewById(android.R.id.content)).contains("卧龙烟酒店"));
		assertEquals(1, messages.getAdapter().getCount());
		// Only the row's tail is checked because the row also shows other text before the message.
		assertTrue(row(messages, 0).endsWith("还有红塔山吗\n"));
		assertEquals("", ((EditText) chat.findViewById(R.id.sesstion_detail_input)).getText().toString());
		// The sent message is stored in the conversation keyed by the other party's id and
		// addressed to it.
		assertEquals("store11", ChatStandIn.getInstance().getConversation("store11").get(0).to);

		// the other store writes; the chats list asks USER_USERINFO for both names and avatars
		ChatStandIn.getInstance().receiveText("store12", "明天到货");
		GeneralSubActivity sub = openSub(SesstionsFragment.class, new Intent());
		ListView list = (ListView) sub.findViewById(R.id.sesstions_list);
		// Both rows wait for their names, which come from USER_USERINFO; rendering a row before
		// the reply arrives would show the raw ids.
		waitUntil(() -> row(list, 0).startsWith("宛城便利店") && row(list, 1).startsWith("卧龙烟酒店"));
		assertTrue(row(list, 0).contains("明天到货"));
		View first = list.getAdapter().getView(0, null, list);
		ImageView avatar = (ImageView) first.findViewById(R.id.sesstion_avatar);
		// getCreatedFromResId shows which drawable resource the avatar was built from.
		assertEquals(R.drawable.face_05, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// The names fetched for the list are kept in the cache, where findCachedUser reads them
		// without a network call.
		assertEquals("宛城便利店", SesstionsFragment.findCachedUser("store12").getNickName());

		// Clicking row 0 opens a chat with store12 and passes the cached name along, so the chat
		// screen needs no second lookup.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(sub).getNextStartedActivity();
		assertEquals(SesstionDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("store12", next.getStringExtra("userId"));
		assertEquals("宛城便利店", next.getStringExtra("login_name"));
	}

	@Test
	public void cachedChatUserIsUpdated() {
		// First stores store19 with one name and a number; the SessUser update below carries the
		// same 9019 id, and the newer name wins.
		UserDataCacher.getInstance().updateUserDao("store19", "南阳烟行", 2, 9019L);
		UserDataCacher.getInstance().updateUserDao(new SessUser(9019L, 3, "store19", "南阳烟行新店"));
		assertEquals("南阳烟行新店", SesstionsFragment.findCachedUser("store19").getNickName());
	}

	@Test
	public void callReceiverLogsOnlyWhenLoggedInToChat() {
		// setPackage makes the broadcast reach only receivers in this app.
		Intent call = new Intent("com.veltanex.nanyang.feas.action.INCOMING_CALL")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("from", "store11");
		RuntimeEnvironment.getApplication().sendBroadcast(call);
		ShadowLooper.idleMainLooper();
		// Before any login no CallReceiver log appears, so the receiver is not active yet.
		assertTrue(ShadowLog.getLogsForTag("CallReceiver").isEmpty());

		logIn();
		// Opening the chats list after logIn is what makes the second broadcast logged.
		openSub(SesstionsFragment.class, new Intent());
		RuntimeEnvironment.getApplication().sendBroadcast(call);
		ShadowLooper.idleMainLooper();
		assertEquals("app received a incoming call", ShadowLog.getLogsForTag("CallReceiver").get(0).msg);
	}

	@Test
	public void chatWithoutLoginAsksForItAndSendsNothing() {
		// the chats list stays empty when nobody is logged in
		GeneralSubActivity sub = openSub(SesstionsFragment.class, new Intent());
		// The empty-state view shows because no conversations exist without a chat login.
		assertEquals(View.VISIBLE, sub.findViewById(R.id.sesstions_empty).getVisibility());
		assertFalse(ChatStandIn.getInstance().isLoggedIn());

		// the chat screen asks for login, and closes when the login is given up
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SesstionDetailActivity.class).putExtra("userId", "store13");
		ActivityController<SesstionDetailActivity> controller = Robolectric.buildActivity(SesstionDetailActivity.class, intent).setup();
		SesstionDetailActivity chat = controller.get();
		// The screen asks for login through startActivityForResult; the intent is kept so the
		// result can be returned for it below.
		Intent login = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		((EditText) chat.findViewById(R.id.sesstion_detail_input)).setText("在吗");
		chat.findViewById(R.id.sesstion_detail_send).performClick();
		// A send while the login is pending adds nothing to the conversation.
		assertTrue(ChatStandIn.getInstance().getConversation("store13").isEmpty());
		// Returning RESULT_CANCELED for the login request makes the chat screen finish itself.
		shadowOf(chat).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(chat.isFinishing());

		// with no name given the title comes from USER_USERINFO; an empty text is not sent
		logIn();
		// The same intent is reused; it has no "login_name", so the title must be fetched, hence
		// the wait.
		SesstionDetailActivity named = Robolectric.buildActivity(SesstionDetailActivity.class, intent).setup().get();
		waitUntil(() -> texts(named.findViewById(android.R.id.content)).contains("白河湾商行"));
		// The input is still empty, so this click tests that empty text is not sent.
		named.findViewById(R.id.sesstion_detail_send).performClick();
		assertTrue(ChatStandIn.getInstance().getConversation("store13").isEmpty());
	}

	@Test
	public void webViewTitleOrBackButtonAndMallMenu() {
		Intent titled = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(WebViewActivity.ACTIVITY_TITLE_NAME, "业务记录").putExtra(WebViewActivity.KEY_WEBVIEW_URL, backend.baseUrl());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, titled).setup().get();
		assertEquals(View.VISIBLE, web.findViewById(R.id.tabar_actionbar_fragment).getVisibility());
		assertEquals("业务记录", ((TextView) web.findViewById(R.id.action_bar_title)).getText().toString());
		assertEquals(View.GONE, web.findViewById(R.id.activity_webview_back).getVisibility());
		// The shadow WebView records the last URL passed to loadUrl, showing the page loaded the
		// given address.
		assertEquals(backend.baseUrl(), shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		Intent bare = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(WebViewActivity.KEY_WEBVIEW_URL, backend.baseUrl()).putExtra(WebViewActivity.KEY_WEBVIEW_VALUE, "mall");
		WebViewActivity mall = Robolectric.buildActivity(WebViewActivity.class, bare).setup().get();
		assertEquals(View.GONE, mall.findViewById(R.id.tabar_actionbar_fragment).getVisibility());
		assertEquals(View.VISIBLE, mall.findViewById(R.id.activity_webview_back).getVisibility());
		assertNull(web.getActionBar());
		assertNotNull("the mall page keeps the system bar for its menu", mall.getActionBar());

		// the mall menu: address list and MY_TWINS
		logIn();
		Menu menu = new RoboMenu(mall);
		// Calls the panel-menu hook directly, the way the framework fills the options menu, into a
		// RoboMenu the test can inspect.
		mall.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(2, menu.size());
		// The first item opens the address list in a sub screen; the second opens a web page on
		// the backend.
		mall.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		Intent addresses = shadowOf(mall).getNextStartedActivity();
		assertEquals(ReceiveAddresFragment.class.getName(), addresses.getStringExtra(GeneralSubActivity.KEY_CLASS));
		mall.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
		Intent twins = shadowOf(mall).getNextStartedActivity();
		assertTrue(twins.getStringExtra(WebViewActivity.KEY_WEBVIEW_URL).endsWith("1"));
		assertTrue(twins.getStringExtra(WebViewActivity.KEY_WEBVIEW_URL).startsWith(backend.baseUrl()));

		mall.findViewById(R.id.activity_webview_back).performClick();
		// The back button only finishes the activity; no other activity is started.
		assertTrue(mall.isFinishing());
		Menu plain = new RoboMenu(web);
		// The titled page with no "mall" value adds no menu items.
		web.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, plain);
		assertEquals(0, plain.size());
	}

	/** A QR code as the luminance plane of an NV21 preview frame (black 0, white 255). */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		// Encodes the text as a width by height module bitmap; UTF-8 is set so the Chinese text
		// survives a round trip.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// NV21 is a full-size luminance plane followed by interleaved chroma at half the size:
		// 640x480 gives 307200 + 153600 = 460800 bytes. The chroma part stays zero.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// BitMatrix.get takes (x, y); a set module becomes black luminance 0, a clear one
				// white 255 (stored as byte -1).
				frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	/** Starts the scan screen as the system would: its preview surface appears and the camera opens. */
	private static CaptureActivity startCapture() {
		// setup() alone does not create the preview surface, since the shadow SurfaceView never
		// does that by itself.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.capture_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Every callback registered on the fake holder is told the surface exists, which is where
		// the screen opens the camera.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return capture;
	}

	@Test
	public void captureDecodesQrFrameAndOpensUrl() throws Exception {
		CaptureActivity capture = startCapture();
		// The camera is read from the activity's private field "camera" so the test can push
		// preview frames through its shadow.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// Frames must match the camera's preview size, or the luminance plane would not line up
		// with what the decoder expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a frame without a code is passed over
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		assertNull(shadowOf(capture).getNextStartedActivity());

		String url = backend.baseUrl() + "h5/activity.html?id=101";
		shadowOf(camera).invokePreviewCallback(qrFrame(url, size.width, size.height));
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra(WebViewActivity.KEY_WEBVIEW_URL));
		assertTrue(capture.isFinishing());
		// After a successful decode the screen finishes and releases the camera.
		assertTrue(shadowOf(camera).isReleased());

		// a code that is not a web address is shown on the screen
		CaptureActivity text = startCapture();
		Camera camera2 = ReflectionHelpers.getField(text, "camera");
		shadowOf(camera2).invokePreviewCallback(qrFrame("南阳烟草 NY-2024", size.width, size.height));
		// A decoded text that is not a web address is written to capture_result, and no activity
		// is started.
		assertEquals("南阳烟草 NY-2024", ((TextView) text.findViewById(R.id.capture_result)).getText().toString());
		assertNull(shadowOf(text).getNextStartedActivity());
	}
}

/*
 * Shows a list of recommended activities under a header that holds a banner carousel and two
 * buttons, each of which requires login. When the header is built, the list is drawn first from a
 * database cache and then refreshed from the network. Each list redraw in turn requests the banner
 * data. Both kinds of answer arrive in onHttpSuccess, which tells them apart by protocol type:
 * list answers update the cache and the list, while banner answers install a new pager adapter and
 * start a self-reposting Handler that advances the pager. A String event from EventBus opens
 * CaptureActivity, and onDestroy unregisters the fragment and stops the timer.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.CaptureActivity;
import com.veltanex.nanyang.feas.activity.ProDetailsActivity;
import com.veltanex.nanyang.feas.activity.ProDetailsActivity2;
import com.veltanex.nanyang.feas.activity.QiangYouHuiListActivity;
import com.veltanex.nanyang.feas.activity.UserSignInActivity;
import com.veltanex.nanyang.feas.activity.WebViewActivity;
import com.veltanex.nanyang.feas.adapter.RecommendViewPageAdapter;
import com.veltanex.nanyang.feas.adapter.RecommendsAdapter;
import com.veltanex.nanyang.feas.dbcache.HttpResponseCache;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.RecommendEntity;
import com.veltanex.nanyang.feas.network.response.Recommends;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.veltanex.nanyang.feas.view.FixedSpeedScroller;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendFragment extends BaseHttpFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Event string that onEvent matches to open CaptureActivity; any other posted string is
	 * ignored.
	 */
	public static final String ERWEIMA = "erweima";
	
	/**
	 * Items currently on the list. It is replaced as a whole by the cache load or by each
	 * successful list answer, and it gets one placeholder item when an answer is empty.
	 */
	private List<Recommends> result = new ArrayList<Recommends>();

	ListView listView;
	CirclePageIndicator indicator;
	ViewPager viewPager;
	/**
	 * Cache key for the list answer. It is set in loadItemsFromDBCache before any request is sent,
	 * so onHttpSuccess writes under the same key that the load reads from.
	 */
	private String cachedUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_list, null);
		listView = (ListView) view.findViewById(R.id.lv_comment);
		// The check keeps a rebuilt view from registering the same fragment twice, since the
		// registration lasts until onDestroy.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		
		// Returns early when detached, because the inflater and the click targets need the
		// activity.
		if (getActivity() == null || !this.isAdded()) {
			return;
		}
		
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recommend_viewpage, null);
		viewPager = (ViewPager) headerView.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
		//签到
		headerView.findViewById(R.id.recommend_left_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When moveToLoginActivity returns true the click ends here, so the next screen
				// opens only when that call returns false.
				if (UiUtils.moveToLoginActivity(getActivity())) {
					return;
				}
				Intent intent = new Intent(getActivity(), UserSignInActivity.class);
				UiUtils.startActivity(getActivity(),intent);
			}
		});
		
		//我的抢优惠
		headerView.findViewById(R.id.recommend_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same login gate as the other header button.
				if (UiUtils.moveToLoginActivity(getActivity())) {
					return;
				}
				Intent intent = new Intent(getActivity(), QiangYouHuiListActivity.class);
				UiUtils.startActivity(getActivity(),intent);
			}
		});
		// Adding the header shifts every list position by one, which the normal item click handler
		// undoes with position-1.
		listView.addHeaderView(headerView);

		// 加载缓存
		loadItemsFromDBCache();
		// result is non-empty here when the cache held a successful answer with items, or when a
		// list from an earlier view was kept. In that case the items show at once and the request
		// runs without the progress mask.
		if (result!=null && result.size()>0) {
			refreshListView(result,false);
			
			// 如果内存中有值, 则只在后台刷新
			requestNetwork(false);
		} else{
			requestNetwork(true);
		}
	}
	
	/**
	 * Next carousel page. It is read from the pager on each tick, so a swipe by the user moves the
	 * starting point.
	 */
	private int currentIndex = 0;
	
	/**
	 * Carousel timer, created by the first successful banner answer and stopped in onDestroy.
	 */
	private Handler viewHandler;
	
	/**
	 * The handler is created only once; it wraps at the page count of the pager's current adapter,
	 * which later responses replace.
	 */
	private void refreshViewPager(final List<Recommends> imgList) {
		if(viewHandler == null) {
			viewHandler = new Handler() {
				public void handleMessage(Message msg) {
					if( msg.what ==1 &&  viewPager != null) {
						currentIndex = viewPager.getCurrentItem();
						// Wraps to the first page after the last one: with 4 banners, index 3
						// advances to 4, which equals the page count and becomes 0. A rebuilt
						// view's pager has no adapter until the banner answer arrives.
						if (viewPager.getAdapter() == null || ++currentIndex == viewPager.getAdapter().getCount()) {
							currentIndex = 0 ; 
						}
						// The 300 ms scroller is reinstalled before every automatic move, so each
						// move animates at that fixed speed.
						setScrollerTime(300);
						viewPager.setCurrentItem(currentIndex);
						// Re-posts itself, so the carousel keeps advancing every 5 seconds after
						// the first 3-second delay until the fragment is destroyed.
						viewHandler.sendEmptyMessageDelayed(1, 5000);
					}
				}
			};
			viewHandler.sendEmptyMessageDelayed(1, 3000);
		}
	}
	
	@Override
	public void onFragmentSelected() {
		super.onFragmentSelected();
		// Selecting the fragment asks for both the banners and the list.
		requestImageNetwork(true);
		requestNetwork(false);
	}

	/**
	 * EventBus calls this for each String posted while the fragment is registered; only ERWEIMA
	 * leads anywhere, and only while the fragment is attached.
	 */
	public void onEvent(String event){
		if(event.equals(ERWEIMA)){
		    if (getActivity() == null || !this.isAdded()) {
				return;
			}
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			UiUtils.startActivity(getActivity(),intent);
		}
	}

	/**
	 * 从数据库缓存加载 列表数据
	 */
	private void loadItemsFromDBCache() {
		// 从数据库获取缓存数据显示
		cachedUrl = Protocol.ProtocolType.RECOMMEND_HOMEACTIVITYLIST.toString();
		// An empty or missing entry leaves result unchanged, and so does a cached answer whose
		// success flag is not 1.
		String cachedData = HttpResponseCache.getInstance().geHttpDataResonse(cachedUrl);
		if (!TextUtils.isEmpty(cachedData)) {
			RecommendEntity recommendEntity = (RecommendEntity) parseObjFromJson(cachedData,RecommendEntity.class);
			if(recommendEntity != null && recommendEntity.success == 1) {
				result = recommendEntity.result;
			}
		}
	}

	private void setScrollerTime (int scrollerTime){
		try {
			Field mScroller;
			// Reaches ViewPager's private scroller field by reflection and swaps in a
			// FixedSpeedScroller with an accelerating curve, which sets how long setCurrentItem's
			// animation takes. If the lookup or the set throws, the trace is printed and the pager
			// keeps its current scroller.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),	new AccelerateInterpolator());
			scroller.setTime(scrollerTime);
			mScroller.set(viewPager, scroller);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void requestImageNetwork(boolean showProgress){
		if (getActivity() == null || !this.isAdded()) {
			return;
		}
		Map<String, String> requestParams = new HashMap<String, String>();
		// The banner call is parsed into RecommendEntity as well, so banner items are Recommends
		// like list items; onHttpSuccess routes the answer by protocol type.
		requestParams.put("type","YY");
		requestHttpPost(Protocol.ProtocolType.BANNER, requestParams,RecommendEntity.class,getActivity(),false);
		setProgressShown(showProgress);
	}
	
	private void requestNetwork(boolean showProgress) {
		if (getActivity() == null || !this.isAdded()) {
			return;
		}

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("client","2");

		requestHttpPost(Protocol.ProtocolType.RECOMMEND_HOMEACTIVITYLIST, requestParams,RecommendEntity.class,getActivity(),false);
		setProgressShown(showProgress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String respString) {
		super.onHttpSuccess(urlType, responseObj,respString);
		// 检测 fragment是否活动
		if (getActivity() == null || !this.isAdded()) {
			return;
		}
		
		if (urlType == Protocol.ProtocolType.RECOMMEND_HOMEACTIVITYLIST) {
			RecommendEntity recommendEntity = (RecommendEntity) responseObj;
			if (recommendEntity.success == 1) {
				result.clear();
				// result may become null here if the answer carries no list, which the else branch
				// below handles.
				result = recommendEntity.result;
				// Only a non-empty answer is cached and sets ISNULL to false. An empty answer is
				// not cached, so the earlier cached list still shows first on the next load.
				if(result!=null&&result.size()>0){
					//如果 result 的大小 >0  设置ISNULL 为false
					PreferenceSettings.setSettingBoolean(getActivity(),PreferenceSettings.SettingsField.ISNULL,
							false);
					// 更新缓存到数据库
					HttpResponseCache.getInstance().updateHttpResponseCache(cachedUrl, respString);
					refreshListView(result,false);

				}else{
					//如果 result 为空  设置ISNULL 为true  处理 无数据占位
					PreferenceSettings.setSettingBoolean(getActivity(),PreferenceSettings.SettingsField.ISNULL,
							true);
					if (result == null) {
						result = new ArrayList<Recommends>();
					}
					// A single placeholder item gives the adapter one row to draw in its isNull
					// mode. Tapping that row opens the web page set up in refreshListView rather
					// than a detail screen.
					Recommends recommend = new Recommends();
					recommend.name = "test";
					result.add(recommend);
					refreshListView(result,true);
				}

			}else{
				String msg = recommendEntity.message;
				if (TextUtils.isEmpty(msg))
					msg = getString(R.string.common_network_error);
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		}else{
			// Any other protocol type is taken as the banner answer, the only other request this
			// fragment sends.
			RecommendEntity recommendEntity = (RecommendEntity) responseObj;
			if (recommendEntity.success == 1) {
				//刷新广告轮播图
				refreshViewPager(recommendEntity.result);
				// refreshViewPager starts the timer only once, so each banner answer just swaps
				// the adapter and rebinds the indicator to it; the timer reads the new page count
				// on its next tick.
				RecommendViewPageAdapter adapter = new RecommendViewPageAdapter<Recommends>(getActivity(), recommendEntity.result);
				viewPager.setAdapter(adapter);
				indicator.setViewPager(viewPager);
				
			}else{
				String msg = recommendEntity.message;
				if (TextUtils.isEmpty(msg))
					msg = getString(R.string.common_network_error);
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		}
	}

	private void refreshListView(final List<Recommends> result, boolean isNull) {
		// 检测 fragment是否活动
		if (getActivity() == null || !this.isAdded()) {
			return;
		}
		
		// A new adapter is built on every call instead of updating the old one.
		RecommendsAdapter<Recommends> adapter = new RecommendsAdapter<Recommends>(getActivity(), result,isNull);
		listView.setAdapter(adapter);
		if(isNull){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(UiUtils.moveToLoginActivity(getActivity())){
						return;
					}
					// Falls back to user id 0 when none is stored. The id and "&type=2" are
					// appended to the host and the APPLOTTERYDRAW path to form the page URL.
					Long userId = PreferenceSettings.getSettingLong(getActivity(),
							PreferenceSettings.SettingsField.USER_ID, 0L);
					Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
					webIntent.putExtra("webview_url", Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPLOTTERYDRAW+userId+"&type=2");
					UiUtils.startActivity(getActivity(),webIntent);
				}
			});
		}else {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position counts the header as 0, so tapping the first item gives 1 and reads
					// index 0.
					Recommends recommend = result.get(position-1);
					// actType 1 opens ProDetailsActivity; any other value opens
					// ProDetailsActivity2. Both receive the activity id.
					if(recommend.actType==1){
						Intent intent = new Intent(getActivity(),ProDetailsActivity.class);
						intent.putExtra("activity_id",recommend.activityId);
						UiUtils.startActivity(getActivity(),intent);
					}else{
						Intent intent = new Intent(getActivity(),ProDetailsActivity2.class);
						intent.putExtra("activity_id",recommend.activityId);
						UiUtils.startActivity(getActivity(),intent);
					}

				}
			});
		}
		// Every list redraw also asks for banners with the progress mask, so the cache load and
		// each list answer each lead to a banner request. Banner answers do not redraw the list,
		// so this does not loop.
		requestImageNetwork(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the first register in onCreateView, so events stop only once the fragment is
		// destroyed.
		EventBus.getDefault().unregister(this);
		if (viewHandler != null) {
			// Removing pending message 1 ends the self-reposting carousel; without this the
			// Handler would keep posting after the fragment is gone.
			viewHandler.removeMessages(1);
		}
	}

}

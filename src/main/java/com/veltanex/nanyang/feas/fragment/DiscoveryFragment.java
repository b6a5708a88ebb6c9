/*
 * Shows nearby shops as markers on an AMap map, or as a list, with a String EventBus event
 * choosing which of the two is visible. A request for nearby shops is sent each time the view is
 * created and each time the fragment is selected. Every outcome then redraws the markers: success,
 * a rejected response and an HTTP failure. The redraw adds the user's position from
 * MapLocationProxy and one marker per shop that has coordinates. The shop list object is shared by
 * the list adapter, its click handler and the marker loop, and the MapView gets its lifecycle
 * calls from this fragment. As a LocationSource the fragment also starts an AMapLocationClient
 * when the map activates it and stops it when deactivated.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.adapter.MapListAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.NearByPacketsEntity;
import com.veltanex.nanyang.feas.tools.MapLocationProxy;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 发现
 */
public class DiscoveryFragment extends BaseHttpFragment implements 
				AMapLocationListener, AMap.OnMarkerClickListener,
				AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
				AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
				View.OnClickListener, LocationSource{
	
	private static final String TAG = "DiscoveryFragment";
	
	/** 地图*/
	
	private ListView mapList;
	private MapView mapView;// 地图view
	private AMap aMap;
	/**
	 * Set by the map through activate and cleared in deactivate; while it is null,
	 * onLocationChanged drops incoming fixes.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/** 定位*/
	private LatLng latlng;
	String geoAddress = "";
	private String title;
	private String snippet;
	
	public static final String EVENT_PAKET = "packet";
	
	/**
	 * Cleared and refilled in place on each success, so the adapter, the item click positions and
	 * the marker loop all read the same list.
	 */
	private List<NearByPacketsEntity.NearByPacket> nearByPackets = new ArrayList<NearByPacketsEntity.NearByPacket>();
	/**
	 * 功能 初始化
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discovery, null);
		// EventBus throws if one subscriber registers twice, and this method can run again on the
		// same instance while unregistering only happens in onDestroy.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);  
		}
		mapList = (ListView) view.findViewById(R.id.map_list);
		mapView = (MapView) view.findViewById(R.id.map);
		// MapView needs its lifecycle forwarded, and onCreate has to come before getMap is used in
		// init.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		return view;
	}
	
	@Override
	public void onFragmentSelected() {
		super.onFragmentSelected();
		if(getActivity() ==null || !isAdded()){
			return;
		}
		// When moveToLoginActivity returns true the view toggle is skipped, but the request below
		// is still sent.
		boolean isToLogin = UiUtils.moveToLoginActivity(getActivity());
		
		if(!isToLogin){
 			// The views may not exist yet if the fragment is selected before its view is created.
 			if(mapList != null && mapView!= null){
 				mapList.setVisibility(View.GONE);
 				mapView.setVisibility(View.VISIBLE);
 			}
		}
		this.requestNetwork();
	}
	
	/**
	 * Only BBSFragment.BTN1 (show the map) and BTN2 (show the list) change anything; any other
	 * string is ignored.
	 */
	public void onEvent(String event){
		if(event.equals(BBSFragment.BTN1)){
			mapList.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
		}else if(event.equals(BBSFragment.BTN2)){
			mapList.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
	}

	/**
	 * 功能 加载
	 */
	private void init() {
		// aMap is fetched lazily here, in cameraMap and in addMarkersToMap, because onDestroyView
		// sets it to null.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		this.requestNetwork();
	}
    
	private void requestNetwork() {
		if(!this.isAdded() || getActivity() ==null){
			return;
		}
		
		// No parameters are sent.
		Map<String, String> requestParams = new HashMap<String, String>();
		this.requestHttpPost(Protocol.ProtocolType.GETNEARBYSHOPS, requestParams, NearByPacketsEntity.class,getActivity(),true);
		this.setProgressShown(true);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if(!this.isAdded() || getActivity() ==null){
			return;
		}
		NearByPacketsEntity entity = (NearByPacketsEntity) responseObj;
		if (entity.success == 1) {
			nearByPackets.clear();
			nearByPackets.addAll(entity.result);
			
			// A new adapter is built on each success, wrapping the same nearByPackets list.
			MapListAdapter<NearByPacketsEntity.NearByPacket> adapter = new MapListAdapter<NearByPacketsEntity.NearByPacket>(getActivity(), nearByPackets);
			mapList.setAdapter(adapter);
			mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0,
						View arg1, int position, long arg3) {
					// The position indexes nearByPackets, which is the list the adapter displays,
					// so the row and the shop match.
					Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
					intent.putExtra("key_title",getString(R.string.maplist_detail) );
					intent.putExtra("key_class", MapListDetailFragment.class.getName());
					intent.putExtra("name",nearByPackets.get(position).name);
					intent.putExtra("phone",nearByPackets.get(position).mobile);
					intent.putExtra("address",nearByPackets.get(position).address);
					intent.putExtra("lat",nearByPackets.get(position).lat);
					intent.putExtra("lng",nearByPackets.get(position).lng);
					UiUtils.startActivity(getActivity(), intent);
				
				}
			});
			
			// Markers are redrawn on success and on a rejected response alike; on rejection
			// nearByPackets still holds the previous results, so the earlier shop markers come
			// back.
			addMarkersToMap();
		} else {
			addMarkersToMap();
		}
	}
	
	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// An HTTP failure still redraws the map, so the user's own marker shows even without shop
		// data.
		addMarkersToMap();
	}
	
	/**
	 * 地图移动到位置
	 * 
	 * @param item
	 */
	private void cameraMap(LatLng item) {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Arguments are target, zoom 15, tilt 0 and bearing 5.
		CameraUpdate camera = CameraUpdateFactory.newCameraPosition(new CameraPosition(item, 15.0f, 0f, 5f));
		aMap.moveCamera(camera);
	}

	/**
	 * 地图加图层
	 */
	private void addMarkersToMap() {
		if (mapView == null) {
			return;
		}
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		// Clearing first stops repeated responses from stacking duplicate markers.
		aMap.clear();
		// 我的位置
		// 添加图标及标题
		aMap.addMarker(
				new MarkerOptions()	
				.anchor(0.5f, 0.5f)
				.position(new LatLng(MapLocationProxy.getInstance().getGeoLat(), MapLocationProxy.getInstance().getGeoLng())).title(getResources().getString(R.string.my_loc))
				.icon(BitmapDescriptorFactory.defaultMarker(30))).isInfoWindowShown();
		// 移动到我的位置
		cameraMap(new LatLng(MapLocationProxy.getInstance().getGeoLat(), MapLocationProxy.getInstance().getGeoLng()));
		
		// Shops missing lat or lng get no marker. The snippet holds the phone line and the address
		// line separated by "\n", and render splits it there. Hue 0 marks shops and hue 30 marks
		// the user.
		if(nearByPackets != null && nearByPackets.size()>0){
			for(NearByPacketsEntity.NearByPacket packet : nearByPackets){
				if( packet.lat != null && packet.lng != null){
					aMap.addMarker(
							new MarkerOptions()	
							.anchor(0.5f, 0.5f)
							.position(new LatLng(packet.lat, packet.lng))
							.title(getString(R.string.location_storename)+packet.name)
							.snippet(getString(R.string.location_storetel)+packet.mobile+"\n"+getString(R.string.location_storeadd)+packet.address)
							.icon(BitmapDescriptorFactory.defaultMarker(0))
							.draggable(false));
				}
			}
		}
	}
	
	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Toggles the info window; returning true tells the map the click is handled, so it
		// applies none of its own click behaviour.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
		return true;
	}
	
	/**
	 * 监听拖动marker时事件回调
	 */
	@Override
	public void onMarkerDrag(Marker marker) {
	}

	/**
	 * 监听开始拖动marker时事件回调
	 */
	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	/**
	 * 监听停止拖动marker时事件回调
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * 监听自定义infowindow窗口的infowindow事件回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh window view is inflated for each marker. Because this supplies the whole window,
		// getInfoContents returning null does not leave it empty.
		View infoWindow = View.inflate(getActivity(), R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view) {
		// Both fields are overwritten on every render, so they only ever hold the last marker
		// shown.
		title = marker.getTitle();
		snippet = marker.getSnippet();
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		final TextView snippetUi = (TextView) view.findViewById(R.id.snippet);
		final TextView snippet1 = (TextView) view.findViewById(R.id.snippet1);
		tvTitle.setText(title);
		// The user's marker has no snippet, so both snippet lines are hidden for it.
		if(!TextUtils.isEmpty(snippet)){
			SpannableString snippetText = new SpannableString(snippet);
			// Splits at the first newline: for a snippet "AB\nCD" the first line is "AB" and the
			// rest is "CD".
			final String snippetPrefix = snippetText.toString().substring(0, snippet.indexOf('\n'));
			String snippetRest = snippetText.toString().substring(snippet.indexOf('\n') + 1,snippetText.length());
			UiUtils.textSpanColor(snippetUi,snippetPrefix, getResources().getColor(R.color.common_blue), 5);
			snippet1.setText(snippetRest);
			snippetUi.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Drops the first five characters of the phone line, the same count passed to
					// textSpanColor above, and calls the remainder directly.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+snippetPrefix.substring(5)));
					startActivity(intent);
				}
			});
		}else{
			// Hidden rather than left blank, so the window shrinks to just the title.
			snippetUi.setVisibility(View.GONE);
			snippet1.setVisibility(View.GONE);
		}
	}

	/**
	 * 地图加载完成回调
	 */
	@Override
	public void onMapLoaded() {

	}

	/**
	 * 定位结果回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes arrive only while activated; error code 0 means success and moves the blue dot,
		// and any other code is only logged.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				latlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is replaced on each call, but the client is created and started only once
		// until deactivate clears it.
		if(getActivity() ==null || !isAdded()){
			return;
		}
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getActivity());
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// After this, fixes keep arriving in onLocationChanged until deactivate stops the
			// client.
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Stops and destroys the client and sets it to null, so a later activate builds a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map view pauses and resumes with the fragment.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's own state goes into the same bundle that onCreateView later passes to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The MapView is destroyed with the fragment's view, so the old aMap is dropped and the
		// next init fetches the map from the new view.
		mapView.onDestroy();
		aMap = null;
		// Location updates stop along with the map.
		deactivate();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreateView; events for this instance end only when the
		// fragment itself is destroyed.
		EventBus.getDefault().unregister(this);
	}

}

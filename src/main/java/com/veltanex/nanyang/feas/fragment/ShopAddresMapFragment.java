/*
 * Shows a shop on a 2D AMap map with a custom info window that holds its name, phone and address,
 * and lets the user call the phone by tapping it. Shop coordinates come from the fragment
 * arguments. The user's own position comes from the shared MapLocationProxy, which is started on
 * resume and stopped on pause. addLocationMaker clears the map and draws one marker: at the shop
 * when its coordinates are non-zero, otherwise at the user's position. The marker text comes from
 * the hosting activity's Intent extras, and render parses it back out of the marker's title and
 * snippet.
 */
package com.veltanex.nanyang.feas.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.MapLocationProxy;
import com.veltanex.nanyang.feas.tools.UiUtils;

public class ShopAddresMapFragment extends BaseHttpFragment implements AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
	public static final String KEY_SHOPADDRES_LNG = "lng";
	public static final String KEY_SHOPADDRES_LAT = "lat";
	public static final String KEY_SHOPADDRES_TITLE = "title";
	public static final String KEY_SHOPADDRESADDRES = "addres";
	public static final String KEY_SHOPADDRES_PHONE = "phone";

	private String title, snippet;
	private MapView mapView;
	/**
	 * lat/lng hold the user's latest fix from the proxy, where 0 means no fix yet; shopLat/shopLng
	 * come from the arguments.
	 */
	double lat, lng, shopLat, shopLng;
	private AMap aMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_addres_map, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mapView = (MapView) getView().findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		lat = MapLocationProxy.getInstance().getGeoLat();
		lng = MapLocationProxy.getInstance().getGeoLng();
		shopLat = getArguments().getDouble(KEY_SHOPADDRES_LAT);
		shopLng = getArguments().getDouble(KEY_SHOPADDRES_LNG);
		// A zero coordinate is taken to mean there is no fix, and the dialog offers to start
		// location.
		if (lat == 0 || lng == 0) {// gps没有打开请先打开
			if (getActivity() == null || !isAdded()) {
				return;
			}
			setProgressShown(false);
			new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_gps_location)
					.setPositiveButton(R.string.btn_sure, leftclickListener)
					.setNegativeButton(R.string.btn_cancel, null).show();
		}
		// The marker is drawn whether or not there is a fix.
		addLocationMaker(shopLat, shopLng);

	}

	@Override
	public void onResume() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		super.onResume();
		mapView.onResume();
		MapLocationProxy.getInstance().startLocation(getActivity());
	}

	DialogInterface.OnClickListener leftclickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (getActivity() == null || !isAdded()) {
				return;
			}
			setProgressShown(true);
			MapLocationProxy.getInstance().startLocation(getActivity());
			// Message 2 fires after 200 ms so the proxy has time to report a fix before mHandler
			// redraws the marker.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(2), 200);

		}

	};

	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {

			// Message 2 is the only code handled. It redraws the marker at the proxy's latest fix.
			if (2 == msg.what) {// 更新地标
				lat = MapLocationProxy.getInstance().getGeoLat();
				lng = MapLocationProxy.getInstance().getGeoLng();
				addLocationMaker(shopLat, shopLng);
			}
		};
	};

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		MapLocationProxy.getInstance().stopLocation();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mapView.onDestroy();
		// Dropping the map reference makes the next addLocationMaker fetch it again from a live
		// MapView.
		aMap = null;
	}

	// 定位成功后回调函数
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
	}

	// 构建地标
	private void addLocationMaker(Double lat, Double lng) {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		// 清理地图中现有的覆盖物
		aMap.clear();

		// If either shop coordinate is zero, the marker falls back to the user's own position.
		if (lat != 0 && lng != 0) {

			// 创建经纬度实例
			LatLng latlng = new LatLng(lat, lng);
			// 创建地图覆盖物
			MarkerOptions optionMarker = new MarkerOptions().anchor(0.5f, 0.5f).position(latlng)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
					.title(getString(R.string.location_storename) + getActivity().getIntent().getStringExtra("title"))
					.snippet(getString(R.string.location_storetel) + getActivity().getIntent().getStringExtra("phone")
							+ "\n" + getString(R.string.location_storeadd) + getActivity().getIntent().getStringExtra("addres"))
					.draggable(false);
			// 在地图上添加定位标志并显示信息
			aMap.addMarker(optionMarker).showInfoWindow();

			// Moves the camera to the shop at zoom 17.
			CameraUpdate camera = CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 17.0f, 0, 30));
			aMap.moveCamera(camera);

		} else {

			// 创建经纬度实例
			LatLng latlng = new LatLng(this.lat, this.lng);
			// 创建地图覆盖物
			MarkerOptions optionMarker = new MarkerOptions().position(latlng)
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).draggable(true);
			// 在地图上添加定位标志并显示信息
			aMap.addMarker(optionMarker).showInfoWindow();

		}
	}

	// 填充地标视图
	public void render(Marker marker, View view) {

		title = marker.getTitle();
		snippet = marker.getSnippet();
		D.loge("Other", title);
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		final TextView snippet1 = ((TextView) view.findViewById(R.id.snippet1));
		titleUi.setText(title);
		if (snippet != null && !TextUtils.isEmpty(snippet)) {
			SpannableString snippetString = new SpannableString(snippet);
			// The snippet splits at its newline: the phone line before it, the address line after.
			final String phoneLine = snippetString.toString().substring(0, snippet.indexOf('\n'));
			final String addressLine = snippetString.toString().substring(snippet.indexOf('\n') + 1, snippetString.length());
			UiUtils.textSpanColor(snippetUi, phoneLine, getResources().getColor(R.color.common_blue), 5);
			snippet1.setText(addressLine);
			snippetUi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Skips the first five characters of the phone line, the same count given to
					// textSpanColor above, and dials the rest through a tel: URI.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneLine.substring(5)));
					startActivity(intent);
				}
			});
		} else {
			snippetUi.setVisibility(View.GONE);
			snippet1.setVisibility(View.GONE);
		}
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh window view is inflated and filled on each call. Since this method returns it,
		// getInfoContents is not consulted.
		View infoWindow = View.inflate(getActivity(), R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.isInfoWindowShown()) {
			D.loge("Other", "isVisible");
			marker.hideInfoWindow();
		} else {
			D.loge("Other", "----");
			marker.showInfoWindow();

		}
		// Returning true consumes the click, so showing or hiding the window is done entirely by
		// the toggle above.
		return true;
	}

}

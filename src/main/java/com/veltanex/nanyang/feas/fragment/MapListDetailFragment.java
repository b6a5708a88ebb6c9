/*
 * Shows one store's name, phone and address, read from the host activity's intent extras, beside a
 * 2D map centred on a single marker at the store's coordinates. onCreateView hands the saved state
 * to the MapView and then runs initView. initView fills the text views, makes the phone number
 * dial on tap and places the marker through addMarkersToMap. The fragment registers itself as the
 * map's info-window adapter, so tapping the marker toggles a custom window built by render. The
 * lifecycle overrides forward each callback to the MapView, and onDestroyView clears aMap so a
 * recreated view is set up again.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.UiUtils;

/**
 * Implements several map and location interfaces, but only the info-window adapter, the marker
 * click and the lifecycle paths do any work; the other callbacks have empty bodies.
 */
public class MapListDetailFragment extends BaseHttpFragment implements AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
		View.OnClickListener, LocationSource {
	private MapView mapView;
	private AMap aMap;
	/**
	 * Hold the title and snippet of the marker most recently passed to render; each info-window
	 * build overwrites them.
	 */
	private String title;
	private String snippet;
	/**
	 * Intent extra keys the host activity supplies: LAT and LNG are read as doubles that default
	 * to 0 when absent, while NAME, PHONE and ADDRESS are read as strings.
	 */
	public static final String LNG = "lng";
	public static final String LAT = "lat";
	public static final String NAME = "name";
	public static final String PHONE = "phone";
	public static final String ADDRESS = "address";
	private TextView name;
	private TextView phone;
	private TextView address;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_maplistdetail, null);
		mapView = (MapView) view.findViewById(R.id.maplistdetail_map);
		// The MapView receives its onCreate here, before initView calls getMap on it.
		mapView.onCreate(savedInstanceState);
		if (getActivity() != null && this.isAdded()) {
			initView();
		}
		return view;
	}

	private void initView() {
		// The aMap null check makes the setup run once per view; onDestroyView resets aMap, so a
		// recreated view is filled again.
		if (aMap == null && this.isAdded() && getActivity() != null) {
			name = (TextView) view.findViewById(R.id.maplistdetail_name);
			name.setText(getActivity().getIntent().getStringExtra(NAME));
			phone = (TextView) view.findViewById(R.id.maplistdetail_phone);
			phone.setText(getActivity().getIntent().getStringExtra(PHONE));
			address = (TextView) view.findViewById(R.id.maplistdetail_address);
			address.setText(getActivity().getIntent().getStringExtra(ADDRESS));
			phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + getActivity().getIntent().getStringExtra(PHONE)));
					startActivity(intent);

				}
			});
			aMap = mapView.getMap();
			addMarkersToMap();
		}
	}

	private void cameraMap(LatLng item) {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		// Centres on the store at zoom 16, tilt 0 and bearing 5; moveCamera jumps there without
		// animation.
		CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(item, 16, 0, 5));
		aMap.moveCamera(cu);
	}

	private void addMarkersToMap() {
		if (getActivity() == null || !this.isAdded() || mapView == null) {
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
		// Clearing first means repeated calls still leave exactly one store marker on the map.
		aMap.clear();
		// The snippet is the phone label plus the phone, a newline, then the address label plus
		// the address; render splits it at that newline. Hue 0 selects the red default marker, and
		// the chained isInfoWindowShown result is discarded.
		aMap.addMarker(
				new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(
								new LatLng(getActivity().getIntent().getDoubleExtra(LAT, 0), getActivity().getIntent()
										.getDoubleExtra(LNG, 0)))
						.title(getString(R.string.location_storename)
								+ getActivity().getIntent().getStringExtra(NAME))
						.snippet(
								getString(R.string.location_storetel)
										+ getActivity().getIntent().getStringExtra(PHONE)
										+ "\n"
										+ getString(R.string.location_storeadd)
										+ getActivity().getIntent().getStringExtra(ADDRESS))
						.icon(BitmapDescriptorFactory.defaultMarker(0.0f)).draggable(false)).isInfoWindowShown();

		// The camera target uses the same extras as the marker, so a missing LAT or LNG centres
		// the map on 0,0 as well.
		cameraMap(new LatLng(getActivity().getIntent().getDoubleExtra(LAT, 0), getActivity().getIntent()
				.getDoubleExtra(LNG, 0)));
	}


	/**
	 * These location, click, map-load and drag callbacks are no-ops, so none of those events
	 * changes anything here.
	 */
	@Override
	public void activate(OnLocationChangedListener arg0) {

	}

	@Override
	public void deactivate() {

	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onLocationChanged(AMapLocation arg0) {

	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {

	}

	@Override
	public void onMarkerDragStart(Marker arg0) {

	}

	/**
	 * getInfoWindow always returns a full custom view, so the map has no need for this content
	 * callback.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh window view is inflated on every call, so no view is shared between markers.
		View infoWindow = View.inflate(getActivity(), R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@SuppressWarnings("deprecation")
	public void render(Marker marker, View view) {
		title = marker.getTitle();
		snippet = marker.getSnippet();
		D.loge("Other", title);
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		TextView snippet1 = ((TextView) view.findViewById(R.id.snippet1));

		titleUi.setText(title);

		// The snippet splits at its newline: the phone line (label plus phone) becomes the tappable
		// part and the address line goes on the second line.
		if (!TextUtils.isEmpty(snippet)) {
			SpannableString spanText = new SpannableString(snippet);

			final String snippetPrefix = spanText.toString().substring(0, snippet.indexOf('\n'));
			String snippetRest = spanText.toString().substring(snippet.indexOf('\n') + 1, spanText.length());
			// Only the first line, the label plus the phone, goes to snippetUi through UiUtils in
			// common_blue; the address line goes to snippet1 as plain text.
			UiUtils.textSpanColor(snippetUi, snippetPrefix, getResources().getColor(R.color.common_blue), 5);
			snippet1.setText(snippetRest);
			snippetUi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Drops the first five characters of the phone line and dials what follows
					// them.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + snippetPrefix.substring(5)));
					startActivity(intent);

				}
			});

		} else {
			// With no snippet, both detail lines are hidden and only the title remains.
			snippetUi.setVisibility(View.GONE);
			snippet1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Toggles the window on each tap. Returning true consumes the click, so the map's default
		// marker handling does not also run.
		if (marker.isInfoWindowShown()) {
			D.loge("Other", "isVisible");
			marker.hideInfoWindow();
		} else {
			D.loge("Other", "----");
			marker.showInfoWindow();
		}
		return true;
	}

	/**
	 * Each lifecycle callback is passed on to the MapView, which relies on them for its own state.
	 */
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	public void onDestroyView() {
		super.onDestroyView();
		mapView.onDestroy();
		// Resetting aMap lets the guard in initView pass again when the view is recreated.
		aMap = null;
	}
}

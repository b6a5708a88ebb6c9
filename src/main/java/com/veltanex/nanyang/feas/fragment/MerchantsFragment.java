/*
 * Lists the merchants taking part in an activity and returns the chosen one to the calling
 * activity. bindClickEvent reads the activity id from the fragment arguments and posts it together
 * with the current latitude and longitude held by MapLocationProxy. onHttpSuccess then either
 * fills the list or shows an alert. Tapping a row copies that merchant's fields into an Intent,
 * sets it as result code 103 and finishes the host activity.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.MerchantsAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.MerchantsEntity;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.MapLocationProxy;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantsFragment extends BaseHttpFragment {
	/**
	 * Extra key under which the chosen merchant's distribution value is returned.
	 */
	public static final String KEY_DISTRIBUTION = "distribution";
	public static final String KEY_STORE_ID = "store_id";
	private String activityId;
	ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_list, null);
		listView = (ListView) view.findViewById(R.id.lv_comment);
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		// Reads the "activity_id" argument first, because requestNetwork sends it as activityId.
		activityId = getArguments().getString("activity_id");
		requestNetwork();
	}

	private void requestNetwork() {
		if (getActivity() == null || !this.isAdded()) {
			return;
		}
		// Uses whatever coordinates the shared MapLocationProxy holds at request time; both are
		// sent as decimal strings.
		double lat = MapLocationProxy.getInstance().getGeoLat();
		double lng = MapLocationProxy.getInstance().getGeoLng();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("activityId", activityId);
		requestParams.put("lng", String.valueOf(lng));
		requestParams.put("lat", String.valueOf(lat));
		requestHttpPost(Protocol.ProtocolType.RECOMMEND_STOREINACTIVITY, requestParams, MerchantsEntity.class,
				getActivity(), false);
		setProgressShown(true);

	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		MerchantsEntity entity = (MerchantsEntity) responseObj;
		// On failure the message is shown and the list stays as it was.
		if (entity.success == 1) {
			refreshListView(entity.result);
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	private void refreshListView(final List<MerchantsEntity.Merchants> result) {
		if (getActivity() == null || !this.isAdded()) {
			return;
		}
		// A new adapter is built for each successful response and replaces whatever list was
		// shown.
		MerchantsAdapter<MerchantsEntity.Merchants> adapter = new MerchantsAdapter<MerchantsEntity.Merchants>(
				getActivity(), result);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// result is the same list handed to the adapter, so the row position indexes it
				// directly.
				MerchantsEntity.Merchants merchants = result.get(position);
				Intent intent = new Intent();

				intent.putExtra("storelevel", merchants.storelevel);
				intent.putExtra("storeId", merchants.storeId);
				intent.putExtra("storeName", merchants.name);
				intent.putExtra("storeAdd", merchants.address);
				intent.putExtra("storePhone", merchants.phone);
				intent.putExtra("storeLat", merchants.lat);
				intent.putExtra("storeLng", merchants.lng);
				intent.putExtra("storeloginName", merchants.loginName);
				intent.putExtra(KEY_DISTRIBUTION, merchants.distribution);
				D.logv("MerchantsFragment", merchants.distribution);
				// The caller receives result code 103 with the store extras, and the host activity
				// closes immediately.
				getActivity().setResult(103, intent);
				getActivity().finish();
			}
		});
	}

}

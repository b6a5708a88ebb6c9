/*
 * Lets the user send a red packet of leaves split among a number of people. The balance is read
 * from preferences when the view is created and shown in the leaf_count text. Location runs while
 * the fragment is resumed, so the request carries the current longitude and latitude.
 * requestNetwork checks the two typed counts against that balance before posting
 * PUBLISH_REDPACKET. onHttpSuccess then subtracts the sent amount from the stored balance and
 * posts a "packet" event on EventBus.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.tools.MapLocationProxy;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

public class SubRedPacketFragment extends BaseHttpFragment {
	/**
	 * Balance cached when the view is created. A successful send updates the preference but not
	 * this field.
	 */
	int totalLeaves;
	/**
	 * Leaves in the last request that passed validation; onHttpSuccess subtracts it from the
	 * balance.
	 */
	int curLeaf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sub_redpacket, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getActivity() == null || !isAdded()) {
			return;
		}
		totalLeaves = PreferenceSettings.getSettingInt(getActivity(), PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, 0);
		// 开启定位
		MapLocationProxy.getInstance().startLocation(getActivity());
		// updateView reads getView(), so it must run after the view exists, as it does here.
		updateView();
	};

	@Override
	public void onResume() {
		super.onResume();
		MapLocationProxy.getInstance().startLocation(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MapLocationProxy.getInstance().stopLocation();
	}

	private void updateView() {
		TextView totalView = (TextView) getView().findViewById(R.id.leaf_count);

		// The balance is formatted into the leaf_count string before the span colouring is
		// applied.
		UiUtils.textSpanColor3(totalView, String.format(getString(R.string.available_leaf_count), totalLeaves), getResources().getColor(R.color.common_orange), 7);

	}

	@Override
	protected void bindClickEvent() {
		final View view = getView();
		view.findViewById(R.id.btn_send_redpacket).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText leafEdit = (EditText) view.findViewById(R.id.edit_leaf);
				EditText peopleEdit = (EditText) view.findViewById(R.id.edit_people);
				String leafCount = leafEdit.getEditableText().toString().trim();
				String peopleCount = peopleEdit.getEditableText().toString().trim();

				requestNetwork(leafCount, peopleCount);
			}
		});
	}

	private void requestNetwork(String leafCount, String peopleCount) {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		if (TextUtils.isEmpty(leafCount)) {
			UiUtils.showCrouton(getActivity(), R.string.input_leaf_in_packet, Style.ALERT);
			return;
		}
		if (TextUtils.isEmpty(peopleCount)) {
			UiUtils.showCrouton(getActivity(), R.string.input_people_in_packet, Style.ALERT);
			return;
		}
		// Either count that fails to parse keeps the largest int; the comparisons below then
		// reject it.
		int leaf = Integer.MAX_VALUE;
		int people = Integer.MAX_VALUE;
		try {
			leaf = Integer.parseInt(leafCount);
			people = Integer.parseInt(peopleCount);
		} catch (NumberFormatException e) {
			// Only digits can be typed, so the value is too large for an int and stays the largest
			// int: more leaves than any balance, or more people than leaves.
		}

		// Example with a balance of 10: leaves "5" and people "7" pass this check, but 7 > 5 fails
		// the next one.
		if (leaf > totalLeaves) {
			UiUtils.showCrouton(getActivity(), R.string.not_enough_leaf, Style.ALERT);
			return;
		}

		if (people > leaf) {
			UiUtils.showCrouton(getActivity(), R.string.people_more_leaf, Style.ALERT);
			return;
		}

		// Zero checks come last. Leaves "0" and people "0" pass both comparisons above, since 0 >
		// 0 is false, and stop here with leaf_is_zero.
		if (leaf == 0) {
			UiUtils.showCrouton(getActivity(), R.string.leaf_is_zero, Style.ALERT);
			return;
		}

		if (people == 0) {
			UiUtils.showCrouton(getActivity(), R.string.people_is_zero, Style.ALERT);
			return;
		}

		// Recorded only after every check passes, so a rejected input never changes the amount
		// deducted later.
		curLeaf = leaf;

		Map<String, String> requestParams = new HashMap<String, String>();
		// The counts are sent as typed, not as the parsed ints, so text such as "007" reaches the
		// server unchanged.
		requestParams.put("goldNum", leafCount);
		requestParams.put("num", peopleCount);
		requestParams.put("lng", String.valueOf(MapLocationProxy.getInstance().getGeoLng()));
		requestParams.put("lat", String.valueOf(MapLocationProxy.getInstance().getGeoLat()));
		requestHttpPost(Protocol.ProtocolType.PUBLISH_REDPACKET, requestParams, BaseEntity.class, getActivity(), false);

		setProgressShown(true, 1);

	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (getActivity() == null || !isAdded()) {
			return;
		}
		BaseEntity entity = (BaseEntity) responseObj;

		if (entity.success == 1) {
			UiUtils.showDialog(getActivity(), entity.message);
			// Deducts the cached balance minus the sent leaves from the stored preference, for
			// example 10 − 5 = 5.
			PreferenceSettings.setSettingInt(getActivity(), PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, totalLeaves - curLeaf);
			EventBus.getDefault().post("packet");
			finishAfterCrouton();
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}
}

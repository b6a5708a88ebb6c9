/*
 * Shows the current user's recommendation list. bindClickEvent posts a CONSUMER_RECOMMENDS request
 * parsed as MyAllyEntity, and a successful response is drawn through MyAwardAdapter as
 * MyAwardEntity.MyAward.Recommend rows. A failed response leaves the old list in place and shows
 * the server message, or a generic network error when that message is empty.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.MyAwardAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.MyAllyEntity;
import com.veltanex.nanyang.feas.network.response.MyAwardEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAllyFragment extends BaseHttpFragment {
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
		requestNetwork();
	}

	private void requestNetwork() {
		if (getActivity() == null || !this.isAdded()) {
			return;
		}
		// The request carries no parameters of its own.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.CONSUMER_RECOMMENDS, requestParams, MyAllyEntity.class, getActivity(),
				false);
		setProgressShown(true);

	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		MyAllyEntity entity = (MyAllyEntity) responseObj;
		// A success value of 1 means the result list is shown; any other value is handled as an
		// error.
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

	/**
	 * MyAllyEntity.result is passed in as a list of MyAwardEntity.MyAward.Recommend, so the award
	 * adapter is reused to draw the rows.
	 */
	private void refreshListView(List<MyAwardEntity.MyAward.Recommend> result) {
		if (getActivity() == null || !this.isAdded()) {
			return;
		}
		MyAwardAdapter<MyAwardEntity.MyAward.Recommend> adapter = new MyAwardAdapter<MyAwardEntity.MyAward.Recommend>(
				getActivity(), result);
		listView.setAdapter(adapter);
	}
}

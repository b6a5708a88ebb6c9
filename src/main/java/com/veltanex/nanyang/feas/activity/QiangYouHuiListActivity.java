/*
 * Lists coupons from GETCOUPONS and can also list nearby red packets from NEARBY_PACKETS. Both
 * kinds share one ListView and the result field. A successful response records in which what was
 * loaded: "0" for coupons and "1" for red packets. After a row tap sets isFirst, onResume uses
 * which to repeat the same kind of request. Coupon rows open QiangYouHuiDetailFragment with the
 * item id, and packet rows open PacketResultFragment with the user id.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.QiangYouHuiAdapter;
import com.veltanex.nanyang.feas.fragment.PacketResultFragment;
import com.veltanex.nanyang.feas.fragment.QiangYouHuiDetailFragment;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.QiangYouHuiEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QiangYouHuiListActivity extends BaseHttpActivity {
	private List<QiangYouHuiEntity.QiangYouHui> result = new ArrayList<QiangYouHuiEntity.QiangYouHui>();
	private ListView listView;
	TextView noData;
	/**
	 * onResume reads this value: "0" repeats the coupon request, and any other value requests red
	 * packets.
	 */
	private String which = "0";// 0表示优惠券；1表示红包。
	/**
	 * Both request methods clear this flag, so the request sent from initView keeps the first
	 * onResume from requesting again.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_qyh);
		initView();
	}

	private void initView() {
		TextView actionBar = (TextView) findViewById(R.id.action_bar_title);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setText(getString(R.string.recommend_rush_red_envelopes_yhq));

		LinearLayout actionBarRight = (LinearLayout) findViewById(R.id.action_bar_title_right);
		actionBarRight.setVisibility(View.VISIBLE);
		actionBarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestNetwork();
			}
		});
		
		LinearLayout tabBarLayout = (LinearLayout) findViewById(R.id.action_bar_two_button_layout);
		// The tab bar starts hidden and nothing in this class shows it again, so the two tab
		// handlers below run only if the bar becomes visible.
		tabBarLayout.setVisibility(View.GONE);
		final TextView tabBarButton1 = (TextView) findViewById(R.id.action_bar_two_button_text1);
		final View action_bar_two_button_text1_line = findViewById(R.id.action_bar_two_button_text1_line);
		final TextView tabBarButton2 = (TextView) findViewById(R.id.action_bar_two_button_text2);
		final View action_bar_two_button_text2_line = findViewById(R.id.action_bar_two_button_text2_line);
		tabBarButton1.setText(getString(R.string.recommend_rush_red_envelopes_yhq));
		tabBarButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The underline switches to the tapped tab before its request is sent.
				action_bar_two_button_text1_line.setVisibility(View.VISIBLE);
				action_bar_two_button_text2_line.setVisibility(View.INVISIBLE);
				requestNetwork();
			}
		});
		tabBarButton2.setText(getString(R.string.recommend_rush_red_envelopes_hb));
		tabBarButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				action_bar_two_button_text1_line.setVisibility(View.INVISIBLE);
				action_bar_two_button_text2_line.setVisibility(View.VISIBLE);
				requestFindHbNetwork();
			}
		});
		listView = (ListView) findViewById(R.id.fragment_qyh_list);
		noData = (TextView) findViewById(R.id.no_data_hint);
		// The initial load is always coupons, which matches the starting value "0" of which.
		requestNetwork();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			// Picks the request from the kind that last loaded successfully, so returning from a
			// detail screen reloads the same list.
			if (TextUtils.equals("0", which)) {
				requestNetwork();
			} else {
				requestFindHbNetwork();
			}
		}
	}

	private void requestFindHbNetwork() {
		isFirst = false;
		Map<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.NEARBY_PACKETS, requestParams, QiangYouHuiEntity.class, getActivity(), true);
		setProgressShown(true);
	}

	private void requestNetwork() {
		isFirst = false;
		Map<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.GETCOUPONS, requestParams, QiangYouHuiEntity.class, getActivity(), true);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (urlType == Protocol.ProtocolType.GETCOUPONS) {
			final QiangYouHuiEntity entity = (QiangYouHuiEntity) responseObj;
			if (entity.success == 1) {
				// 接口调用成功
				listView.setVisibility(View.VISIBLE);
				which = "0";// 设置返回值标签为优惠券
				// Empties the previous list, which the old adapter still references, before the
				// field is replaced.
				if (result != null) {
					result.clear();
				}
				result = entity.result;
				// Must come after result is replaced, because the hint checks the new list's size.
				showNoDataHint(entity.message);
				QiangYouHuiAdapter adapter = new QiangYouHuiAdapter(getActivity(), result, "qyh");
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						isFirst = true;
						Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
						intent.putExtra("key_class", QiangYouHuiDetailFragment.class.getName());
						intent.putExtra("key_title", getString(R.string.recommend_rush_red_envelopes));
						// Reads from the captured entity, whose result is the same list this
						// adapter was built from.
						intent.putExtra("id", entity.result.get(position).id);
						UiUtils.startActivity(getActivity(), intent);
					}
				});
			} else {
				listView.setVisibility(View.GONE);
				// 接口调用失败
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				noData.setText(msg);
				noData.setVisibility(View.VISIBLE);

				// A success code of -2 updates only the hint text and skips the alert crouton.
				if (entity.success != -2) {
					UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
				}
			}
		} else if (urlType == Protocol.ProtocolType.NEARBY_PACKETS) {
			final QiangYouHuiEntity entity = (QiangYouHuiEntity) responseObj;
			if (entity.success == 1) {
				// 接口调用成功
				listView.setVisibility(View.VISIBLE);
				which = "1";// 设置返回值标签为红包
				if (result != null) {
					result.clear();
				}
				result = entity.result;
				// The red-packet adapter gets "" as its third argument, while the coupon adapter
				// above gets "qyh".
				QiangYouHuiAdapter adapter = new QiangYouHuiAdapter(getActivity(), result, "");
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						isFirst = true;
						Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
						intent.putExtra("key_title", getString(R.string.title_rob_redpacket));
						intent.putExtra("key_class", PacketResultFragment.class.getName());
						// Only the user id is passed here.
						intent.putExtra("user_id", result.get(position).userId);// 用于领取红包后显示红包信息
						UiUtils.startActivity(getActivity(), intent);
					}
				});
			} else {
				listView.setVisibility(View.GONE);
				// 接口调用失败
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				noData.setText(msg);
				noData.setVisibility(View.VISIBLE);

				if (entity.success != -2) {
					UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
				}
			}
		}
	}

	private void showNoDataHint(String message) {
		// An empty list shows the server message as the hint; otherwise the hint is hidden.
		if (result.size() <= 0) {
			noData.setText(message);
			noData.setVisibility(View.VISIBLE);
		} else {
			noData.setVisibility(View.GONE);
		}
	}
}

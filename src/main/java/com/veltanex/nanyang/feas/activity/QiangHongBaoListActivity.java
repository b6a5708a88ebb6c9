/*
 * Lists nearby red packets fetched by a NEARBY_PACKETS request with no parameters. The request is
 * sent from initView, from the right action-bar button, and from onResume while isFirst is true.
 * Tapping a row sets isFirst and opens PacketResultFragment with that row's user and red-packet
 * ids, so coming back to this screen reloads the list.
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
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.QiangYouHuiEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红包的列表展示 ,可视化效果
 */
public class QiangHongBaoListActivity extends BaseHttpActivity {
	private List<QiangYouHuiEntity.QiangYouHui> lists = new ArrayList<QiangYouHuiEntity.QiangYouHui>();
	private ListView listView;
	private TextView noData;
	private String which = "0";// 0表示优惠券；1表示红包。
	/**
	 * Every request clears this flag. Because initView already sends a request during onCreate,
	 * the first onResume does not send a second one.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_qyh);
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.fragment_qyh_list);
		noData = (TextView) findViewById(R.id.no_hb_data_hint);
		TextView actionBar = (TextView) findViewById(R.id.action_bar_title);
		actionBar.setVisibility(View.VISIBLE);
		actionBar.setText(getString(R.string.title_rob_redpacket));

		LinearLayout actionBarRight = (LinearLayout) findViewById(R.id.action_bar_title_right);
		actionBarRight.setVisibility(View.VISIBLE);
		actionBarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestFindHbNetwork();
			}
		});
		requestFindHbNetwork();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirst) {
			requestFindHbNetwork();
		}
	}

	private void requestFindHbNetwork() {
		isFirst = false;
		Map<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.NEARBY_PACKETS, requestParams, QiangYouHuiEntity.class, getActivity(), true);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (urlType == Protocol.ProtocolType.NEARBY_PACKETS) {
			final QiangYouHuiEntity entity = (QiangYouHuiEntity) responseObj;
			if (entity.success == 1) {
				// 接口调用成功
				listView.setVisibility(View.VISIBLE);
				which = "1";// 设置返回值标签为红包
				// Empties the old list, which the previous adapter still holds, before the field
				// is pointed at the new result.
				if (lists != null) {
					lists.clear();
				}
				lists = entity.result;
				// Must come after lists is replaced, because the hint checks the new list's size.
				showNoDataHint(entity.message);
				QiangYouHuiAdapter adapter = new QiangYouHuiAdapter(getActivity(), lists, "");
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						isFirst = true;
						Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
						intent.putExtra("key_title", getString(R.string.title_rob_redpacket));
						intent.putExtra("key_class", PacketResultFragment.class.getName());
						// Reads the field when the row is tapped; this is the same list the
						// current adapter was built from, so positions line up.
						intent.putExtra("user_id", lists.get(position).userId);// 用于领取红包后显示红包信息
						intent.putExtra("red_id", lists.get(position).redId);// 用于领取红包后显示红包信息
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

				// A success code of -2 still shows its message in the hint text but does not raise
				// an alert crouton.
				if (entity.success != -2) {
					UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
				}
			}
		}
	}

	private void showNoDataHint(String message) {
		// An empty list shows the server message as the hint text; a non-empty list hides the
		// hint.
		if (lists.size() <= 0) {
			noData.setText(message);
			noData.setVisibility(View.VISIBLE);
		} else {
			noData.setVisibility(View.GONE);
		}
	}
}

/*
 * Fragment that shows how many red packets one user has and lets the viewer grab one. Once the
 * view exists it posts a count request for the user id from its arguments; the count reply fills
 * the screen, storing the count and the first packet id in fields. Tapping the open image posts a
 * grab for that id, and the grab reply either shows the leaves won or switches to the packets-gone
 * layout. A "packet" event goes out on the default EventBus when no packets remain.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.RobPacketEntity;
import com.veltanex.nanyang.feas.network.response.RobRedCountEntity;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

/**
 * 抢红包
 */
public class PacketResultFragment extends BaseHttpFragment {
	private static final String TAG = PacketResultFragment.class.getName();
	/**
	 * Argument key read as a long in requestRedCountNetwork; a missing or non-positive value
	 * finishes the host activity.
	 */
	public static final String KEY_PACKET_UID = "user_id";
	public static final String KEY_PACKET_RID = "red_id";

	private RelativeLayout openRedLayout;
	private TextView userName;
	private ImageView openRedImage;
	
	/**
	 * Copied from the count reply; after a grab, upDataView shows redCount - 1 but does not write
	 * it back.
	 */
	private int redCount = 0;
	/**
	 * Stays 0 until a count reply with a non-empty id list arrives, and is sent as the "redId"
	 * parameter of the grab request.
	 */
	private long redId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_packet_results, null);
		openRedImage = (ImageView) view.findViewById(R.id.open_image);
		openRedLayout = (RelativeLayout) view.findViewById(R.id.open_red_layout);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The count request starts here rather than in onCreateView because initView needs
		// getView() to be non-null when the reply comes back.
		requestRedCountNetwork();
	}

	private void initView(RobRedCountEntity.RobRedCount result) {
		View view = getView();
		if (view == null) {
			return;
		}
		// A positive count shows the result layout with the open button; zero or less shows
		// layout_result2 instead.
		if (result.redNum > 0) {
			D.logd(TAG, "result view is not null");
			redCount = result.redNum;
			view.findViewById(R.id.layout_result).setVisibility(View.VISIBLE);
			view.findViewById(R.id.layout_result1).setVisibility(View.GONE);
			openRedLayout.setVisibility(View.VISIBLE);
			view.findViewById(R.id.continue_text).setVisibility(View.GONE);
			
			TextView countText = (TextView) view.findViewById(R.id.count_text);
			countText.setText(""+result.redNum);
			userName = (TextView) view.findViewById(R.id.username_text);
			userName.setText(String.format(getString(R.string.red_user_name), result.userName));
			// The grab takes the first of this user's packets that the count response lists.
			redId = getRedId(result);
			openRedImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestNetwork();
				}
			});
		} else {
			view.findViewById(R.id.layout_result).setVisibility(View.GONE);
			view.findViewById(R.id.layout_result2).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 抢红包
	 */
	private void requestNetwork() {
		// Guards against the fragment having been detached before the request is built.
		if (getActivity() != null && isAdded()) {
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("redId", String.valueOf(redId));
			requestHttpPost(Protocol.ProtocolType.ROB_REDPACKET, requestParams,
					RobPacketEntity.class, getActivity(), false);
			setProgressShown(true);
		}
	}
	
	private void requestRedCountNetwork() {
		if (getActivity() != null && isAdded()) {
			// getArguments() must be non-null here; an absent id reads as 0, which takes the
			// finish branch.
			long userId = getArguments().getLong(KEY_PACKET_UID);
			if(userId > 0) {
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("uId", String.valueOf(userId));
				requestHttpPost(Protocol.ProtocolType.ROB_GET_RED_COUNT, requestParams,
						RobRedCountEntity.class, getActivity(), false);
				setProgressShown(true);
			} else {
				getActivity().finish();
			}
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (getActivity() != null && isAdded()) {
			// Replies are routed by protocol type name, so each reply type needs its own branch
			// here.
			if (urlType.name().equals(Protocol.ProtocolType.ROB_GET_RED_COUNT.name())) {
				RobRedCountEntity entity = (RobRedCountEntity) responseObj;
				if (entity.success == 1) {
					D.logd(TAG, "ROB_GET_RED_COUNT success");
					if (entity.result != null) {
						initView(entity.result);
					}
				} else {
					String msg = entity.message;
					// An empty server message falls back to the generic network error text before
					// the alert is shown.
					if (TextUtils.isEmpty(msg)) {
						msg = getString(R.string.common_network_error);
					}
					UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
					finishAfterCrouton();
				}
			} else if (urlType.name().equals(Protocol.ProtocolType.ROB_REDPACKET.name())) {
				RobPacketEntity entity = (RobPacketEntity) responseObj;
				// Success code 1 means a packet was grabbed; code 2 is handled as none left; any
				// other code changes nothing on screen.
				if(entity.success == 1) {
					UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
					upDataView(entity);
				}
				if(entity.success == 2) {
					showEndView();
					EventBus.getDefault().post("packet");
				}
			}
		}
	}

	/**
	 * HTTP请求失败回调
	 */
	@Override
	protected void onHttpFailure() {
		super.onHttpFailure();
	}
	
	/**
	 * 展示红包已被领完布局
	 */
	private void showEndView() {
		View view = getView();
		if (view == null) {
			return;
		}
		// Hides the result layout only if it is still showing, then always shows the packets-gone
		// layout.
		if (view.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE) {
			view.findViewById(R.id.layout_result).setVisibility(View.GONE);
		}
		view.findViewById(R.id.layout_result2).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 更新视图
	 */
	private void upDataView(RobPacketEntity entity) {
		View view = getView();
		if (view == null || getActivity() == null || !isAdded()) {
			return;
		}
		// A positive gold amount swaps the open button for the won-amount layout; zero or less is
		// treated as nothing left.
		if(entity.result.goldNum > 0) {
			view.findViewById(R.id.layout_result1).setVisibility(View.VISIBLE);
			openRedLayout.setVisibility(View.GONE);
			TextView robContinue = (TextView) view.findViewById(R.id.continue_text);
			TextView countText = (TextView) view.findViewById(R.id.count_text);
			TextView leaf = (TextView) view.findViewById(R.id.leaf);
			leaf.setText(String.format(getString(R.string.get_leaf), entity.result.goldNum));
			TextView packet_results_msg = (TextView) view.findViewById(R.id.packet_results_msg);
			packet_results_msg.setText(String.format(getString(R.string.get_leaf_msg1), entity.result.goldNum));
			TextView packet_results_username_text = (TextView) view.findViewById(R.id.packet_results_username_text);
			packet_results_username_text.setText(String.format(getString(R.string.red_user_name), entity.result.uName));
			// Keeps a running total in preferences, e.g. a stored total of 10 plus a goldNum of 3
			// saves 13.
			int totalCount = PreferenceSettings.getSettingInt(getActivity(), PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, 0);
			totalCount += entity.result.goldNum;
			PreferenceSettings.setSettingInt(getActivity(), PreferenceSettings.SettingsField.MY_TOTAL_LEAVES, totalCount);
			// With redCount 3 the count text shows 2; with redCount 1 the count is hidden and
			// "packet" is posted, as no packets remain.
			if(redCount - 1 > 0) {
				countText.setText("" + (redCount - 1));
				robContinue.setVisibility(View.GONE);
			} else{
				countText.setVisibility(View.GONE);
				robContinue.setVisibility(View.GONE);
				EventBus.getDefault().post("packet");
			}
			// Tapping the continue text re-runs the count request, which refreshes redCount and
			// redId through initView.
			robContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestRedCountNetwork();
				}
			});
		} else {
			view.findViewById(R.id.layout_result).setVisibility(View.GONE);
			view.findViewById(R.id.layout_result2).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取到第一个红包ID
	 */
	private long getRedId(RobRedCountEntity.RobRedCount result) {
		// Returns 0 when the reply lists no ids, and that 0 is what the grab request would send.
		long redId = 0;
		if (result.redIds.size() > 0) {
			redId = result.redIds.get(0);
		}
		return redId;
	}
}

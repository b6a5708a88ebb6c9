/*
 * Shows the signed-in user's award page: current points, the prize list, the claimed prize and the
 * invited friends laid out three to a row. bindClickEvent sends a CONSUMER_MYAWARD POST with no
 * parameters and shows progress. onHttpSuccess fills the views through initView when success is 1
 * and result is non-null; otherwise it shows an alert with the server message. initView and the
 * grid builders write to the view fields bound in onCreateView, so that binding has to happen
 * before a response is handled. The two click handlers open GeneralSubActivity, which is given the
 * fragment class to host by name.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.network.Protocol.ProtocolType;
import com.veltanex.nanyang.feas.network.response.MyAwardEntity;
import com.veltanex.nanyang.feas.network.response.MyAwardEntity.MyAward;
import com.veltanex.nanyang.feas.network.response.MyAwardEntity.MyAward.Recommend;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyawardFragment extends BaseHttpFragment {
	TextView awardIntegral; // 当前积分
	TextView awardGift; // 已领取奖品
	TextView awardMyGift; // 我的大奖
	LinearLayout ally; // 好友列表
	TextView awaryNoData; // 无数据文本
	TextView awaryMore; // 更多好友

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_award, null);
		awardIntegral = (TextView) view.findViewById(R.id.award_integral);
		awardGift = (TextView) view.findViewById(R.id.award_gift_already);
		awardMyGift = (TextView) view.findViewById(R.id.award_gift);
		ally = (LinearLayout) view.findViewById(R.id.lay_award_ally);
		awaryNoData = (TextView) view.findViewById(R.id.tv_no_data);
		awaryMore = (TextView) view.findViewById(R.id.tv_more_ally);

		// Opens the delivery-address screen by passing ReceiveAddresFragment's class name and a
		// title to GeneralSubActivity; if moveToLoginActivity returns true, the handler returns
		// early and nothing else is started.
		view.findViewById(R.id.tv_award_addr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null && isAdded()) {
					if (UiUtils.moveToLoginActivity(getActivity())) {
						return;
					}
					Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
					intent.putExtra("key_class", ReceiveAddresFragment.class.getName());
					intent.putExtra("key_title", getString(R.string.awary_addres_title));
					UiUtils.startActivity(getActivity(), intent);
				}
			}
		});
		// Uses the same login check and sub-activity pattern as the address link, but hosts
		// MyAllyFragment to list all invited friends.
		awaryMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null && isAdded()) {
					if (UiUtils.moveToLoginActivity(getActivity())) {
						return;
					}
					Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
					intent.putExtra("key_class", MyAllyFragment.class.getName());
					intent.putExtra("key_title", getString(R.string.awary_more_ally_tilte));
					UiUtils.startActivity(getActivity(), intent);
				}
			}
		});
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		// The network request is started from this base-class hook rather than from onCreateView,
		// after the base behaviour has run.
		requestNetwork();
	}

	private void requestNetwork() {

		if (getActivity() != null && isAdded()) {
			Map<String, String> requestParams = new HashMap<String, String>();
			// The parameter map is sent empty, and the progress indicator is turned on right after
			// the request is queued.
			requestHttpPost(ProtocolType.CONSUMER_MYAWARD, requestParams, MyAwardEntity.class, getActivity(), false);
			setProgressShown(true);
		}
	}

	@Override
	protected void onHttpSuccess(ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (getActivity() != null && isAdded()) {
			MyAwardEntity entity = (MyAwardEntity) responseObj;
			// A success value other than 1 counts as failure; a success of 1 with a null result
			// changes nothing on screen.
			if (entity.success == 1) {
				if (entity.result != null) {
					initView(entity.result);
				}
			} else {
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					// Falls back to the generic network-error text when the server sends an empty
					// or null message.
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		}
	}

	private void initView(MyAward result) {
		// 当前积分
		awardIntegral.setText(getString(R.string.pro_details_reward_integral) + result.integral);
		// 我的大奖
		String prizes = "";
		// Each prize is followed by a newline, so ["A","B"] becomes "A\nB\n"; a null or empty list
		// leaves the text blank.
		if (result.allPrizes != null && result.allPrizes.size() > 0) {
			for (String info : result.allPrizes) {
				prizes = prizes + info + "\n";
			}
		}

		awardMyGift.setText(prizes);
		// 已领取
		String receivedPrize = result.getPrize.isEmpty() ? "" : getString(R.string.gift_state_finish) + result.getPrize;
		awardGift.setText(receivedPrize);

		// 判断邀请好友数量
		if (result.recommends.size() == 0) {
			awaryNoData.setVisibility(View.VISIBLE);
			awaryMore.setVisibility(View.GONE);
		}

		// The more link is shown only when exactly 6 friends come back. For counts such as 4, the
		// more link keeps whatever visibility it already had.
		if (result.recommends.size() == 6) {
			awaryMore.setVisibility(View.VISIBLE);
		}
		// 好友数据

		addGiftItems(result.recommends);
	}

	/**
	 * Splits the friends into rows of three, with left, center and right slots. For 7 friends, 7 %
	 * 3 = 1, so 7 / 3 + 1 = 3 rows are built; row 2 starts at index 6, and indexes 7 and 8 fail
	 * the bounds checks, leaving center and right null. A null or empty list returns before the
	 * container is cleared, so older rows stay.
	 */
	private void addGiftItems(List<Recommend> recommends) {
		if (recommends != null && recommends.size() > 0) {

			// Clears the earlier rows so that a repeated response does not add the same friends
			// twice.
			ally.removeAllViews();
			// When the size is a multiple of 3, every row is full. For 6 friends this gives 2
			// rows, and the bounds checks below always pass.
			if (recommends.size() % 3 == 0) {
				for (int index = 0; index < (recommends.size() / 3); index++) {
					Recommend recommendLeft = recommends.get(index * 3);
					Recommend recommendCenter = null;
					Recommend recommendRight = null;

					if (index * 3 + 1 < recommends.size()) {
						recommendCenter = recommends.get(index * 3 + 1);
					}
					if (index * 3 + 2 < recommends.size()) {
						recommendRight = recommends.get(index * 3 + 2);
					}

					// 创建礼物个体View
					View rowView = createPrizesView(recommendLeft, recommendCenter, recommendRight);
					ally.addView(rowView);
				}
			} else {
				for (int index = 0; index < (recommends.size() / 3) + 1; index++) {
					Recommend recommendLeft = recommends.get(index * 3);
					Recommend recommendCenter = null;
					Recommend recommendRight = null;

					if (index * 3 + 1 < recommends.size()) {
						recommendCenter = recommends.get(index * 3 + 1);
					}
					if (index * 3 + 2 < recommends.size()) {
						recommendRight = recommends.get(index * 3 + 2);
					}

					// 创建礼物个体View
					View rowView = createPrizesView(recommendLeft, recommendCenter, recommendRight);
					ally.addView(rowView);
				}
			}
		}
	}

	/**
	 * Inflates one three-slot row. An empty slot is set to INVISIBLE rather than GONE, so it still
	 * takes up its space and the filled slots keep their columns.
	 */
	private View createPrizesView(Recommend recommendLeft, Recommend recommendCenter, Recommend recommendRight) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_my_award, null);

		LinearLayout centerLay = (LinearLayout) view.findViewById(R.id.center_layout);
		LinearLayout rightLay = (LinearLayout) view.findViewById(R.id.right_layout);

		ImageView leftIcon = (ImageView) view.findViewById(R.id.left_topic_icon);
		ImageView centerIcon = (ImageView) view.findViewById(R.id.center_topic_icon);
		ImageView rightIcon = (ImageView) view.findViewById(R.id.right_topic_icon);

		TextView leftName = (TextView) view.findViewById(R.id.left_topic_subject);
		TextView centerName = (TextView) view.findViewById(R.id.center_topic_subject);
		TextView rightName = (TextView) view.findViewById(R.id.right_topic_subject);

		// 头像资源按 headerPic 从该资源 id 起连续编号
		if (recommendRight == null) {
			rightLay.setVisibility(View.INVISIBLE);
		} else {
			rightName.setText(recommendRight.userName);
			// The avatar id is worked out from headerPic; headerPic 1 gives face_01 itself and
			// headerPic 3 gives face_01 + 2.
			rightIcon.setBackgroundResource(recommendRight.headerPic - 1 + R.drawable.face_01);
			rightLay.setVisibility(View.VISIBLE);
		}
		if (recommendCenter == null) {
			centerLay.setVisibility(View.INVISIBLE);
		} else {
			centerName.setText(recommendCenter.userName);
			centerIcon.setBackgroundResource(recommendCenter.headerPic - 1 + R.drawable.face_01);
			centerLay.setVisibility(View.VISIBLE);
		}

		// The left slot is filled without a null check because the caller always passes the first
		// friend of each row here.
		leftName.setText(recommendLeft.userName);
		leftIcon.setBackgroundResource(recommendLeft.headerPic - 1 + R.drawable.face_01);
		return view;
	}
}

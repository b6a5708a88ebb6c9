/*
 * Shows the comments on one activity, identified by the "activity_id" argument. bindClickEvent
 * reads the id and loads the list with a progress indicator. The write button opens
 * WriteCommentFragment inside GeneralSubActivity, and a RESULT_OK return loads the list again
 * without the indicator. Each successful reply replaces the list adapter; any other reply shows
 * the backend message, or a generic network error if that message is empty.
 */
package com.veltanex.nanyang.feas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.adapter.ProCommentsAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.ProCommentsEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动评论列表
 */
public class ProCommentsFragment extends BaseHttpFragment {
	ListView listView;

	private String activityId;
	/**
	 * Request code that links the write-comment screen to the reload in onActivityResult.
	 */
	private int REQ_COMMENDS;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pro_comments, null);
		listView = (ListView) rootView.findViewById(R.id.lv_comment);

		rootView.findViewById(R.id.tv_post_details_comments).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() == null || !isAdded()) {
					return;
				}
				// GeneralSubActivity is told which fragment to host and what title to show through
				// the extras below.
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_class", WriteCommentFragment.class.getName());
				intent.putExtra("key_title", getString(R.string.activity_commends_title));
				// Passes the same activity id on, so the new comment goes to the activity whose
				// comments are listed here.
				intent.putExtra("activity_id", activityId);
				startActivityForResult(intent, REQ_COMMENDS);
			}
		});
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评论成功
		if (requestCode == REQ_COMMENDS && resultCode == Activity.RESULT_OK) {
			// 重新请求数据
			requestNetwork(false);
		}
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		// activityId must be read before requestNetwork, because it is the only request parameter.
		activityId = getArguments().getString("activity_id");
		// request data after fragment prepared
		requestNetwork(true);
	}

	private void requestNetwork(boolean show) {
		if (getActivity() == null || !isAdded()) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("activityId", activityId);

		// request post
		requestHttpPost(Protocol.ProtocolType.RECOMMEND_REMARKINACTIVITY, params, ProCommentsEntity.class, getActivity(), false);
		// The indicator is shown for the first load only; the reload after posting a comment
		// passes false.
		setProgressShown(show);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		ProCommentsEntity baseResult = (ProCommentsEntity) responseObj;
		// Only success == 1 fills the list; on other codes the old rows stay in place.
		if (baseResult.success == 1) {
			refreshListView(baseResult.result);
		} else {
			// 后台错误
			String msg = baseResult.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	private void refreshListView(List<ProCommentsEntity.ProComments> result) {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		// A new adapter is built on every reply, so the list is fully replaced and its scroll
		// position resets.
		ProCommentsAdapter<ProCommentsEntity.ProComments> adapter = new ProCommentsAdapter<ProCommentsEntity.ProComments>(getActivity(), result);
		listView.setAdapter(adapter);
	}

}

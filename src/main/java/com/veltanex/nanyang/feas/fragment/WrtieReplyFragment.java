/*
 * Posts a reply to a community post. The text comes from an edit box and the post id comes from
 * the fragment arguments. bindClickEvent wires the publish button to requestNetwork, which checks
 * the text, sends the request and disables the button. The success and failure callbacks either
 * close the screen or re-enable the button.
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
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/**
 * 社区回复
 */
public class WrtieReplyFragment extends BaseHttpFragment {
	private EditText content;
	private TextView publish;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_write_reply, null);

		// Kept as fields for bindClickEvent and the callbacks, which run after the view is
		// created.
		content = (EditText) view.findViewById(R.id.edit_reply_content);
		publish = (TextView) view.findViewById(R.id.btn_reply_publish);
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		// 发表
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNetwork();
			}
		});
	}

	// 提交回复
	private void requestNetwork() {
		// Returns without sending when detached, because the alert and the request both use the
		// activity.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		String reply = content.getText().toString();
		// Whitespace-only text counts as non-empty here; only a zero-length reply is rejected.
		if (TextUtils.isEmpty(reply)) {
			UiUtils.showCrouton(getActivity(), R.string.comments_content_error, Style.ALERT);
			return;
		} else {
			// Read as a long and sent in decimal form. It is read only after the text passes the
			// check.
			long postId = getArguments().getLong("post_id");
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("reply", reply);
			requestParams.put("postId", String.valueOf(postId));
			requestHttpPost(Protocol.ProtocolType.BBS_SUBREPLY, requestParams, BaseEntity.class, getActivity(),false);
			setProgressShown(true);
			// Blocks duplicate replies until the response or failure callback re-enables the
			// button.
			publish.setEnabled(false);
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (getActivity() == null || !isAdded()) {
			return;
		}

		final BaseEntity entity = (BaseEntity) responseObj;

		// On success the server message is shown in a dialog and the screen closes, so publish
		// stays disabled.
		if (entity.success == 1) {
			UiUtils.showDialog(getActivity(), entity.message);
			finishAfterCrouton();
		} else {
			String serverError = entity.message;
			if (TextUtils.isEmpty(serverError)) {
				serverError = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), serverError, Style.ALERT);
			publish.setEnabled(true);
		}
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// A network failure re-enables publish so the reply can be resent.
		publish.setEnabled(true);
	}

}

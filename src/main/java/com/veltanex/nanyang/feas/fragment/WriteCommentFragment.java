/*
 * Lets the user rate an activity as praise, comment or bad review, type a remark, and submit both
 * to the server. onCreateView looks up the widgets, and bindClickEvent then tracks the chosen
 * rating in level and sends the request on submit. The submit button stays disabled while a
 * request is in flight and is enabled again on a server error or a network failure.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/**
 * 写评论
 */
public class WriteCommentFragment extends BaseHttpFragment {
	RadioGroup radioGroup;
	EditText feedback;
	TextView submit;
	/**
	 * 1 praise, 2 comments, 3 bad review. It stays 1 until the radio group reports a change.
	 */
	private int level = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_write_comments, null);

		// Stored in fields because bindClickEvent, which runs later, attaches the listeners to
		// them.
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		feedback = (EditText) view.findViewById(R.id.et_commnets_evaluation);
		submit = (TextView) view.findViewById(R.id.btn_comments_submit);
		return view;
	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();

		// 选择监听
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The rating is chosen by comparing the button's text with string resources, so a
				// button whose text matches none of the three leaves level unchanged.
				RadioButton radioButton = (RadioButton) getView().findViewById(checkedId);
				String txtRadioButton = radioButton.getText().toString();

				if (txtRadioButton.equals(getString(R.string.radio_praise))) {
					level = 1;
				}
				if (txtRadioButton.equals(getString(R.string.radio_comments))) {
					level = 2;
				}
				if (txtRadioButton.equals(getString(R.string.radio_bad_review))) {
					level = 3;
				}
			}
		});

		// 提交
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNetwork();
			}
		});

	}

	// 提交评论
	private void requestNetwork() {
		// Skips the request when the fragment is detached, since the crouton and getString need an
		// attached activity.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		// The caller must pass "activity_id" in the arguments; it is sent as is.
		String activityId = getArguments().getString("activity_id");
		String feedbackStr = feedback.getText().toString();
		// An empty remark only shows an alert and sends nothing.
		if (TextUtils.isEmpty(feedbackStr)) {
			UiUtils.showCrouton(getActivity(), R.string.comments_content_error, Style.ALERT);
			return;
		} else {
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("activityId", activityId);
			requestParams.put("reLevel", String.valueOf(level));
			requestParams.put("remark", feedbackStr);
			requestHttpPost(Protocol.ProtocolType.RECOMMEND_SUBACTIVITYREMARK, requestParams, BaseEntity.class, getActivity(),false);
			setProgressShown(true);
			// Disabled so repeated taps cannot send duplicate comments while the request runs.
			submit.setEnabled(false);
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (getActivity() == null || !isAdded()) {
			return;
		}
		final BaseEntity entity = (BaseEntity) responseObj;
		if (entity.success == 1) {
			// On success the server message is shown in a dialog and the screen closes.
			UiUtils.showDialog(getActivity(), entity.message);
			finishAfterCrouton();
		} else {
			// Re-enabled so the user can correct the remark and resend.
			submit.setEnabled(true);
			String serverError = entity.message;
			if (TextUtils.isEmpty(serverError)) {
				serverError = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), serverError, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);

		// A network failure also re-enables submit, so the user can retry.
		submit.setEnabled(true);
	}

}

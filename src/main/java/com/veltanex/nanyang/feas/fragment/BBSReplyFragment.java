/*
 * Collects the text of a reply to a forum post and sends it as a BBS_SUBREPLY POST with postId,
 * reply and parantReplyId. The parent reply id comes from this fragment's arguments and the post
 * id from the hosting activity's intent, both under the public key constants. Submit is disabled
 * while a request is pending and enabled again on failure or an unsuccessful response. On success,
 * the server's message is shown in a dialog and the screen finishes through finishAfterCrouton.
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
import java.util.Map;

public class BBSReplyFragment extends BaseHttpFragment
{
    public static final String KEY_REPLY_ID = "replyId";
    public static final String KEY_POST_ID = "postId";

    TextView submit;
    EditText feedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_write_bbs_comments, null);

        feedback = (EditText) view.findViewById(R.id.et_commnets_evaluation);
        submit = (TextView) view.findViewById(R.id.btn_comments_submit);

        return view;
    }

    @Override
    protected void bindClickEvent()
    {
        super.bindClickEvent();

        // Uses submit, so it relies on onCreateView having found it.
        submit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Bundle.getLong gives 0 when the key is missing.
                Long parantReplyId = getArguments().getLong(KEY_REPLY_ID);
                requestNetwork(parantReplyId);
            }
        });
    }

    private void requestNetwork(Long parantReplyId)
    {
        if ((getActivity() == null) || !this.isAdded())
        {
            return;
        }

        // The text is not trimmed, so whitespace-only input passes the emptiness check and is
        // sent.
        String feedbackStr = feedback.getText().toString();

        // 校验内容
        if (TextUtils.isEmpty(feedbackStr))
        {
            UiUtils.showCrouton(getActivity(), R.string.comments_content_error, Style.ALERT);
        }
        else
        {
            // 0 when the extra is missing, which includes launches from a ThdRepliesAdapter built
            // with its layout constructor.
            long postId = getActivity().getIntent().getLongExtra(KEY_POST_ID, 0);

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("postId", String.valueOf(postId));
            requestParams.put("reply", feedbackStr);
            requestParams.put("parantReplyId", String.valueOf(parantReplyId));
            requestHttpPost(Protocol.ProtocolType.BBS_SUBREPLY, requestParams, BaseEntity.class, getActivity(), false);

            // Disabling after dispatch keeps further taps from sending the reply again until a
            // failure re-enables it.
            setProgressShown(true);
            submit.setEnabled(false);
        }
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj)
    {
        super.onHttpSuccess(urlType, responseObj);
        if ((getActivity() == null) || !this.isAdded())
        {
            return;
        }

        // Only success == 1 counts as success; any other value is handled as a refused reply.
        BaseEntity entity = (BaseEntity) responseObj;
        // 请求成功
        if (entity.success == 1)
        {
            UiUtils.showDialog(getActivity(), entity.message);
            finishAfterCrouton();
        }
        else
        {
            submit.setEnabled(true);

            String msg = entity.message;

            // An empty server message falls back to the generic network error text.
            if (TextUtils.isEmpty(msg))
            {
                msg = getString(R.string.common_network_error);
            }

            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure(String url, String responseString)
    {
        super.onHttpFailure(url, responseString);
        // Re-enabled so the user can retry after a transport failure.
        submit.setEnabled(true);
    }
}

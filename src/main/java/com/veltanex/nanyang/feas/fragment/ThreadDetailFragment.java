/*
 * Shows one forum post: a header view above a ListView of the post's pictures, with the reply
 * count and a reply button. onCreateView picks the header layout from the post-type argument ("2"
 * gets an extended header). bindClickEvent reads the post id, wires the reply-count and reply
 * clicks, and requests BBS_POSTDETAIL. onHttpSuccess hands a successful result to refershView, and
 * a RESULT_OK return from the reply writer refetches without a spinner.
 */
package com.veltanex.nanyang.feas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.SpuuPriApplication;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.ThdRepliesActivity;
import com.veltanex.nanyang.feas.adapter.ThreadDetailsAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.TheadDetailsEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

/**
 * 帖子详情
 */
public class ThreadDetailFragment extends BaseHttpFragment {
    /**
     * Argument keys; the post id key is also used for the extras sent to the replies and
     * reply-writing screens.
     */
    public static final String KEY_POST_ID = "post_id";
    public static final String KEY_POST_TYPE = "post_type";
    public static final String KEY_POST_NAME = "post_name";

    /**
     * Not assigned in this class, so its int value is 0, and onActivityResult matches on that
     * value.
     */
    private int REQ_COMMENTS;

    /**
     * "2" selects the extended header, "1" adds a nickname and date line, and any other value
     * shows only the reply count and content.
     */
    private String postType;

    private ListView listView;

    /**
     * Found in both header layouts, so refershView uses them for every post type.
     */
    private TextView name, number, content;

    // 详情页头布局
    private TextView mName, mPrice, mType, mJY, mYJ, mYZ;

    /**
     * Filled from the arguments in bindClickEvent; it is 0 before that, and every request and
     * reply intent uses it.
     */
    private long postId; // 帖子id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thread_details, null);
        listView = (ListView) view.findViewById(R.id.lv_comment);
        // The arguments must hold KEY_POST_TYPE: a null postType makes the equals call below
        // throw.
        postType = getArguments().getString(KEY_POST_TYPE);
        if (getActivity() != null && isAdded() == true) {
            if (postType.equals("2")) {
                // 功德和委托帖子
                View headview = LinearLayout.inflate(getActivity(), R.layout.view_head_post_details1, null);
                // 昵称
                name = (TextView) headview.findViewById(R.id.tv_post_details_name);
                // 回复人数
                number = (TextView) headview.findViewById(R.id.tv_post_details_number);
                // 内容
                content = (TextView) headview.findViewById(R.id.tv_post_details_content);

                mName = (TextView) headview.findViewById(R.id.post_details_name);
                mPrice = (TextView) headview.findViewById(R.id.post_details_price);
                mType = (TextView) headview.findViewById(R.id.post_details_type);
                mJY = (TextView) headview.findViewById(R.id.post_details_jy);
                mYJ = (TextView) headview.findViewById(R.id.post_details_yj);
                mYZ = (TextView) headview.findViewById(R.id.post_details_yz);
                // The header is added here, before refershView sets the adapter; older ListView
                // versions allow headers only in that order.
                listView.addHeaderView(headview);
            } else {
                View headview = LinearLayout.inflate(getActivity(), R.layout.view_head_post_details, null);
                // 昵称
                name = (TextView) headview.findViewById(R.id.tv_post_details_name);
                // 回复人数
                number = (TextView) headview.findViewById(R.id.tv_post_details_number);
                // 内容
                content = (TextView) headview.findViewById(R.id.tv_post_details_content);
                listView.addHeaderView(headview);
            }
        }

        return view;
    }

    /*
     * bind click events and load the post details
     */
    protected void bindClickEvent() {
        super.bindClickEvent();
        // Read here rather than in onCreateView; number and getView() must already exist, since
        // both are dereferenced below.
        postId = getArguments().getLong(KEY_POST_ID);
        number.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null && isAdded() == true) {
                    // Opens the replies list for this post; no login check is done for viewing.
                    Intent intent = new Intent(getActivity(), ThdRepliesActivity.class);
                    intent.putExtra(KEY_POST_ID, postId);
                    UiUtils.startActivity(getActivity(), intent);
                }

            }
        });
        // 回复
        getView().findViewById(R.id.tv_post_details_comments).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (getActivity() != null && isAdded() == true) {
                    // Writing a reply needs login; when moveToLoginActivity returns true, the
                    // reply screen is not opened.
                    if (UiUtils.moveToLoginActivity(getActivity()) == true) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                    intent.putExtra("key_class", WrtieReplyFragment.class.getName());
                    intent.putExtra("key_title", getString(R.string.str_post_comment));
                    intent.putExtra(KEY_POST_ID, postId);
                    // Started from the fragment so the result comes back to this onActivityResult.
                    startActivityForResult(intent, REQ_COMMENTS);
                }
         
            }
        });
        
        requestNetwork(true);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the reply writer refetches, silently, so the new reply
        // count shows.
        if (requestCode == REQ_COMMENTS && resultCode == Activity.RESULT_OK) {
            requestNetwork(false);
        }
    }

    /**
     * read from network
     * 
     * @param isShowProgress
     */
    private void requestNetwork(boolean isShowProgress) {
        if (getActivity() != null && isAdded()) {
            Map<String, String> requestParams = new HashMap<String, String>();
            // The post id is sent as its decimal string, e.g. 1234 becomes "1234".
            requestParams.put("postId", String.valueOf(postId));
            requestHttpPost(Protocol.ProtocolType.BBS_POSTDETAIL, requestParams, TheadDetailsEntity.class,
                    getActivity(), false);
            setProgressShown(isShowProgress);
        }
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
        super.onHttpSuccess(urlType, responseObj);
        TheadDetailsEntity responseObject = (TheadDetailsEntity) responseObj;
        // success 1 with a non-null result redraws; success 1 with a null result does nothing; any
        // other value shows the server message or the generic network error.
        if (responseObject.success == 1) {
            TheadDetailsEntity.TheadDetailItem result = responseObject.result;
            if (result != null) {
                refershView(result);
            }
        } else {
            String errorMsg = responseObject.message;
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), errorMsg, Style.ALERT);
        }
    }

    private void refershView(TheadDetailsEntity.TheadDetailItem result) {
        // For type "2" the name line is cleared and the extended fields are filled; mName and the
        // other extended views are bound only for this type.
        if (postType.equals("2")) { // 功德帖
            name.setText("");
            // The post name comes from the fragment arguments, not from the response.
            mName.setText(getString(R.string.post_detail_name) + getArguments().getString(KEY_POST_NAME));

            // Joins the label, hePrice and the prize string formatted with tiaoPrice into one
            // line.
            String priceText = getString(R.string.post_detail_price) + result.hePrice +
                    String.format(getString(R.string.post_detail_prize), result.tiaoPrice);

            mPrice.setText(priceText);
            mType.setText(getString(R.string.post_detail_type) + result.smokeType);
            mJY.setText(getString(R.string.post_detail_jy) + result.tarContent);

            mYJ.setText(getString(R.string.post_detail_yj) + result.nicotineContent);
            mYZ.setText(getString(R.string.post_detail_yz) + result.cigaretteLength);
        } else {
            // Only type "1" shows the author nickname and the relative creation date.
            if (postType.equals("1") && getActivity() != null && isAdded() == true) {
                name.setText(result.nickName + "   " + DateUtils.formatDynamicDate(getActivity(), result.createTime));
            }
        }

        if (getActivity() != null) {
            // The reply label is read through the application context, and UiUtils.textSpan
            // colours the text with common_orange.
            String replyText = SpuuPriApplication.getContext().getString(R.string.thread_reply) + result.replyNum;
            UiUtils.textSpan(number, replyText, getResources().getColor(R.color.common_orange));
            content.setText(result.content);
            // A new adapter over postPics is set on every refresh, replacing the previous list
            // rows below the header.
            ThreadDetailsAdapter adapter = new ThreadDetailsAdapter(getActivity(), result.postPics);
            listView.setAdapter(adapter);
        }
    }

}

/*
 * Paged list of replies to one post, keyed by the postId extra. requestNetwork sends postId with
 * currentPage and pageSize to BBS_POSTREMARKS, and the replies go through showPage into the shared
 * list and adapter. For logged-in users, the action-bar button opens WrtieReplyFragment in
 * GeneralSubActivity. The list reloads from page 1 whenever the activity restarts.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.os.Bundle;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.ThdRepliesAdapter;
import com.veltanex.nanyang.feas.fragment.ThreadDetailFragment;
import com.veltanex.nanyang.feas.fragment.WrtieReplyFragment;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.ThdRepliesEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帖子的回复列表, 可写回复
 */
public class ThdRepliesActivity extends BaseRefreshListActivity {

	private List<ThdRepliesEntity.ThdReplies> replies = new ArrayList<ThdRepliesEntity.ThdReplies>();
	private ThdRepliesAdapter<ThdRepliesEntity.ThdReplies> adapter;
	/**
	 * 0 when the extra is missing; it is also passed to the adapter.
	 */
	private long postId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		postId = getIntent().getLongExtra(ThreadDetailFragment.KEY_POST_ID, 0);
		setActionBarTitle(getString(R.string.screens_replies_title));
		// 写回复
		rightActionBarEvent(getResources().getDrawable(android.R.drawable.ic_menu_edit));

		adapter = new ThdRepliesAdapter<ThdRepliesEntity.ThdReplies>(this, replies, postId);
		listView.setAdapter(adapter);
		requestNetwork(true);
	}

	@Override
	protected void actionBarGoPressed() {
		super.actionBarGoPressed();
		// When moveToLoginActivity returns true, the reply editor is not opened.
		if (UiUtils.moveToLoginActivity(getActivity())) {
			return;
		}
		Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
		intent.putExtra("key_class", WrtieReplyFragment.class.getName());
		intent.putExtra("key_title", getString(R.string.str_post_comment));
		intent.putExtra(ThreadDetailFragment.KEY_POST_ID, postId);
		// Started without asking for a result; the new reply shows up through onRestart instead.
		UiUtils.startActivity(getActivity(), intent);
	}

	/**
	 * 写回复或回复某条回复后回到本页, 重新加载
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs on every return to this screen, including one from the login page, not only after a
		// reply is written.
		requestRefresh();
	}

	@Override
	protected void requestRefresh() {
		currentPage = 1;
		requestNetwork(false);
	}

	@Override
	protected void requestLoadMore() {
		// Moved forward before the request; onHttpFailure calls pageBack.
		currentPage++;
		requestNetwork(false);
	}

	private void requestNetwork(boolean showProgress) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("postId", String.valueOf(postId));
		requestParams.put("page", String.valueOf(currentPage));
		requestParams.put("pageSize", String.valueOf(pageSize));
		requestHttpPost(Protocol.ProtocolType.BBS_POSTREMARKS, requestParams, ThdRepliesEntity.class, getActivity(), false);
		// Only the first load from onCreate shows the progress indicator.
		setProgressShown(showProgress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		ThdRepliesEntity entity = (ThdRepliesEntity) responseObj;
		showPage(entity, entity.result, replies, adapter);
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		pageBack();
		showNoDataHint(replies);
	}
}

/*
 * Shows a paged list of threads for one forum section and lets a logged-in user post a new one.
 * The section id, title and forum type arrive as intent extras. requestNetwork sends the section
 * id with currentPage and pageSize, and each reply goes to showPage together with the shared
 * threads list and adapter. Refresh resets the page to 1, load-more moves it forward, and a
 * failure calls pageBack and then the no-data hint. Tapping a thread opens ThreadDetailFragment
 * inside GeneralSubActivity.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.ForumThreadsAdapter;
import com.veltanex.nanyang.feas.fragment.ThreadDetailFragment;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.ForumThreadsEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 社区版块下的帖子列表, 可发帖
 */
public class ForumThreadsActivity extends BaseRefreshListActivity {

	public static final String KEY_TITLE = "activity_title";
	public static final String KEY_SECTION_ID = "section_id";
	public static final String KEY_FORUM_TYPE = "forum_type";

	private static final int REQ_POST = 1;

	/**
	 * Shared with the adapter and filled by showPage; the click handler indexes into it.
	 */
	private List<ForumThreadsEntity.ForumThreadItem> threads = new ArrayList<ForumThreadsEntity.ForumThreadItem>();
	private ForumThreadsAdapter<ForumThreadsEntity.ForumThreadItem> adapter;
	private String title;
	/**
	 * Defaults to 0 when the extra is missing.
	 */
	private long sectionId;
	/**
	 * true 时帖子按功德/委托帖(post_type "2")显示详情
	 */
	private boolean forumType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra(KEY_TITLE);
		sectionId = getIntent().getLongExtra(KEY_SECTION_ID, 0);
		forumType = getIntent().getBooleanExtra(KEY_FORUM_TYPE, false);
		setActionBarTitle(title);
		// 发帖
		rightActionBarEvent(getResources().getDrawable(android.R.drawable.ic_menu_edit));

		adapter = new ForumThreadsAdapter<ForumThreadsEntity.ForumThreadItem>(this, threads);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉刷新的头部占第 0 行
				int index = position - listView.getHeaderViewsCount();
				// Example: with one header view, tapping position 1 gives index 0, the first
				// thread. The header itself, or any row past the list, is ignored.
				if (index < 0 || index >= threads.size()) {
					return;
				}
				ForumThreadsEntity.ForumThreadItem item = threads.get(index);
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_class", ThreadDetailFragment.class.getName());
				intent.putExtra("key_title", item.title);
				intent.putExtra(ThreadDetailFragment.KEY_POST_ID, item.postId);
				// The detail page receives post type "2" for forumType sections and "1" otherwise.
				intent.putExtra(ThreadDetailFragment.KEY_POST_TYPE, forumType ? "2" : "1");
				intent.putExtra(ThreadDetailFragment.KEY_POST_NAME, item.title);
				UiUtils.startActivity(getActivity(), intent);
			}
		});
		requestNetwork(true);
	}

	@Override
	protected void actionBarGoPressed() {
		super.actionBarGoPressed();
		// When moveToLoginActivity returns true, the post editor is not opened.
		if (UiUtils.moveToLoginActivity(getActivity())) {
			return;
		}
		Intent intent = new Intent(getActivity(), PostThreadActivity.class);
		intent.putExtra("key_title", getString(R.string.screens_post_thread));
		// The new thread goes to the section shown on this screen.
		intent.putExtra(KEY_SECTION_ID, sectionId);
		UiUtils.startActivityForResult(getActivity(), intent, REQ_POST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发帖回来后刷新列表
		if (requestCode == REQ_POST) {
			// Refreshes whatever resultCode comes back, so the list reloads even when no post was
			// made.
			requestRefresh();
		}
	}

	@Override
	protected void requestRefresh() {
		currentPage = 1;
		requestNetwork(false);
	}

	@Override
	protected void requestLoadMore() {
		// Moved forward before the request; on failure, onHttpFailure calls pageBack.
		currentPage++;
		requestNetwork(false);
	}

	private void requestNetwork(boolean showProgress) {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("sectionId", String.valueOf(sectionId));
		requestParams.put("page", String.valueOf(currentPage));
		requestParams.put("pageSize", String.valueOf(pageSize));
		requestHttpPost(Protocol.ProtocolType.BBS_SECTIONPOSTS, requestParams, ForumThreadsEntity.class, getActivity(), false);
		// Only the first load from onCreate shows the progress indicator; refresh and load-more
		// pass false.
		setProgressShown(showProgress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		ForumThreadsEntity entity = (ForumThreadsEntity) responseObj;
		showPage(entity, entity.result, threads, adapter);
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		pageBack();
		showNoDataHint(threads);
	}
}

/*
 * Runs a pull-to-refresh list screen. The list allows pulling from both ends, and pull events
 * refresh the header's time label. When a pull reaches REFRESHING, isLoadMore is set and
 * requestRefresh or requestLoadMore is called, which subclasses override to send requests.
 * Subclasses keep currentPage and pageSize, and showPage merges each page into the rows and
 * decides whether pulling from the end stays on. Both HTTP hooks end the refresh spinner.
 */
package com.veltanex.nanyang.feas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public class BaseRefreshListActivity extends BaseHttpActivity {
	protected PullToRefreshListView pullRefreshListView;
	protected ListView listView;
	/**
	 * Counts from 1; in showPage, page 1 replaces the rows and later pages are appended.
	 */
	protected int currentPage = 1;
	/**
	 * A page with fewer items than this turns off pulling from the end.
	 */
	protected int pageSize = 10;
	/**
	 * True while the pending request came from pulling at the end of the list.
	 */
	protected boolean isLoadMore;
	protected TextView noDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_refresh_list);
		initPullRefreshListView();
	}

	protected void initPullRefreshListView() {
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Left empty; requests start from the pull-event listener's REFRESHING state instead.
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		pullRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Only a pull from the start gets a "last updated" label with the current date and
				// time; a pull from the end sets the label to null.
				if (state.equals(PullToRefreshBase.State.PULL_TO_REFRESH)) {
					String label = null;
					if (PullToRefreshBase.Mode.PULL_FROM_START == direction) {
						label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						label = getString(R.string.last_updated) + label;
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					} else {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					}
				}
				// isLoadMore is set before the request method runs, so that method can read it.
				if (state.equals(PullToRefreshBase.State.REFRESHING)) {
					if (PullToRefreshBase.Mode.PULL_FROM_START == direction) {
						isLoadMore = false;
						requestRefresh();
					} else if (PullToRefreshBase.Mode.PULL_FROM_END == direction) {
						isLoadMore = true;
						requestLoadMore();
					}
				}
			}
		});
		listView = pullRefreshListView.getRefreshableView();
	}

	protected void showNoDatasHint(String nodata) {
		if (noDataView == null) {
			noDataView = (TextView) findViewById(R.id.no_data_hint);
		}
		noDataView.setText(nodata);
		noDataView.setVisibility(View.VISIBLE);
	}

	protected void requestRefresh() {
	}

	protected void requestLoadMore() {
	}

	/**
	 * Enabled gives BOTH; disabled keeps pull-down refresh but turns off pull-up loading.
	 */
	protected void pullFromEndEnable(boolean enable) {
		if (enable) {
			setRefreshListMode(PullToRefreshBase.Mode.BOTH);
		} else {
			setRefreshListMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	protected void setRefreshListMode(PullToRefreshBase.Mode mode) {
		pullRefreshListView.setMode(mode);
	}

	protected void setRefreshListVisibility(int visibility) {
		pullRefreshListView.setVisibility(visibility);
	}

	protected void setNoDatasLayoutVisibility(int visibility) {
		if (noDataView == null) {
			noDataView = (TextView) findViewById(R.id.no_data_hint);
		}
		noDataView.setVisibility(visibility);
	}

	protected void setListSelection(int index) {
		listView.setSelection(index);
	}

	/**
	 * Shows one page of a list answer: page 1 replaces the rows, later pages add to them, and a page
	 * shorter than pageSize turns load-more off. A refused answer steps the page back and says why.
	 */
	protected <T> void showPage(BaseEntity entity, List<T> page, List<T> rows, BaseAdapter adapter) {
		// Any success value other than 1 counts as refused; the server message is shown, or a
		// generic network error if the message is empty.
		if (entity.success != 1) {
			pageBack();
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(this, msg, Style.ALERT);
			return;
		}
		if (currentPage == 1) {
			rows.clear();
		}
		// With pageSize 10, a page of 7 gives 7 >= 10 false and turns loading off; a full page of
		// 10 keeps it on, so the end is found on the next short or null page.
		if (page != null) {
			rows.addAll(page);
			// 不足一页说明已加载完
			pullFromEndEnable(page.size() >= pageSize);
		} else {
			// A null page is treated as the end of the list.
			pullFromEndEnable(false);
		}
		adapter.notifyDataSetChanged();
		showNoDataHint(rows);
	}

	/**
	 * Steps back from a page that did not come, so the next pull from the end asks for it again.
	 */
	protected void pageBack() {
		// Never goes below 1: from page 3 it becomes 2, and at page 1 it stays 1.
		if (currentPage > 1) {
			currentPage--;
		}
	}

	/**
	 * An empty row list shows the list_no_data hint; otherwise the hint is hidden.
	 */
	protected void showNoDataHint(List<?> rows) {
		if (rows.size() <= 0) {
			showNoDatasHint(getString(R.string.list_no_data));
		} else {
			setNoDatasLayoutVisibility(View.GONE);
		}
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		// Stops the spinner after the base hides progress, whether the pull refreshed or loaded
		// more.
		pullRefreshListView.onRefreshComplete();
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		pullRefreshListView.onRefreshComplete();
	}
}

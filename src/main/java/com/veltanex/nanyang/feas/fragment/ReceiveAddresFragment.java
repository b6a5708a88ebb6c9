/*
 * Loads the list of pickup addresses one page at a time from CONSUMER_SORES inside a
 * pull-to-refresh list, asking for pageSize rows from a page counter that starts at 1. A refresh
 * resets the counter to 1, and load-more moves it forward before the request. A backend error or
 * HTTP failure moves it back, so the next try asks for the same page. Replies add rows to
 * receiveAddres, clearing it first for page 1. A page shorter than pageSize turns off
 * pull-from-end, and the list then scrolls to the first new row. An empty list shows a no-data
 * hint.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.ReceiveAdddresAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.ReceiveAddresEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 领取地址列表
 */
public class ReceiveAddresFragment extends BaseRefreshListFragment {

    /**
     * Rows gathered across all pages loaded so far; it is created here and never set to null, only
     * cleared and filled.
     */
    private List<ReceiveAddresEntity.ReceiveAddres> receiveAddres = new ArrayList<ReceiveAddresEntity.ReceiveAddres>();
    /**
     * Rows asked for per request; it is also the cut-off for whether more pages may exist.
     */
    private int pageSize = 10;
    /**
     * The page number starts at 1, and the rollbacks below never take it under 1.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_refresh_list, null);
        // init views
        initPullRefreshListView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // request refresh
        requestNetwork(true);
    }

    @Override
    protected void requestRefresh() {
        // Only the counter is reset here; the old rows stay visible until a page-1 reply clears
        // them.
        page = 1;
        requestNetwork(false);
    }

    @Override
    protected void requestLoadMore() {
        // page is advanced before the request and is stepped back if the request fails.
        page++;
        requestNetwork(false);
    }

    private void requestNetwork(boolean show) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // request param
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));

        // request post
        requestHttpPost(Protocol.ProtocolType.CONSUMER_SORES, params, ReceiveAddresEntity.class, getActivity(), false);
        // Only the first load passes true; pull refresh and load-more use the list's own
        // indicator.
        setProgressShown(show);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String jsonString) {
        super.onHttpSuccess(urlType, responseObj, jsonString);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        ReceiveAddresEntity baseResult = (ReceiveAddresEntity) responseObj;
        if (baseResult.success == 1) {
            // 成功
            int presize = 0;
            // A null result changes neither the rows nor pull-from-end, but the list is still
            // redrawn below.
            if (baseResult.result != null) {
                // 清空集合
                if (page == 1) {
                    receiveAddres.clear();
                }
                presize = receiveAddres.size();
                receiveAddres.addAll(baseResult.result);
                // For example, a page of 7 rows when 10 were asked for means the end is reached;
                // exactly 10 keeps load-more on, even if the next page turns out to be empty.
                if (baseResult.result.size() < pageSize) {
                    // 不可加载更多, disable pull from end
                    pullFromEndEnable(false);
                } else {
                    // 可加载更多, enable pull from end
                    pullFromEndEnable(true);
                }
            }
            // 刷新列表
            refreshListView(receiveAddres);
            // presize is the row count before this page was added, so with 10 old rows the list
            // selects row 10, the first new one; it is 0 on page 1.
            if (presize > 0) {
                setListSelection(presize);
            }
        } else {
            // 后台错误
            if (page > 1) {
                page--;
            }
            String msg = baseResult.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            // 展示错误信息
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }

    }

    @Override
    protected void onHttpFailure(int statusCode, Throwable error) {
        super.onHttpFailure(statusCode, error);
        // The counter is moved back before the attach check, so it stays correct even when the
        // fragment has been detached.
        if (page > 1) {
            page--;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showNoDataHint();
    }

    private void refreshListView(List<ReceiveAddresEntity.ReceiveAddres> result) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // 如果数据源无数据
        showNoDataHint();

        // A new adapter is built over the shared list on every reply.
        ReceiveAdddresAdapter<ReceiveAddresEntity.ReceiveAddres> adapter = new ReceiveAdddresAdapter<ReceiveAddresEntity.ReceiveAddres>(getActivity(), result);
        listView.setAdapter(adapter);
    }

    /**
     * 如果数据源无数据，显示
     */
    private void showNoDataHint() {
        // The hint appears only when no rows have been loaded at all; otherwise the no-data layout
        // is hidden.
        if (receiveAddres != null && receiveAddres.size() <= 0) {
            // 如果数据源无数据，显示无数据提示
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            // 如果数据源有数据，隐藏无数据提示
            setNoDatasLayoutVisibility(View.GONE);
        }
    }
}

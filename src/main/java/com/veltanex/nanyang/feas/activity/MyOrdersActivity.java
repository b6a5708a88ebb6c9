/*
 * Shows a paged list of orders fetched from the CONSUMER_ORDERS endpoint. Pull-to-refresh resets
 * currentPage to 1 and load-more increments it, and both go through requestNetwork, which posts
 * page and pageSize. onHttpSuccess clears the list on page 1, appends every later page, turns off
 * pull-from-end when a page comes back short, then rebuilds the adapter and scrolls to the first
 * new row. Non-success responses and HTTP failures both call pageBack, and they show an alert or
 * the no-data hint. currentPage, pageSize and listView come from the base class.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.MyOrdersAdapter;
import com.veltanex.nanyang.feas.fragment.SesstionsFragment;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.MyOrdersEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的订单列表
 *
 */
public class MyOrdersActivity extends BaseRefreshListActivity {
    /**
     * Holds every page loaded so far, in arrival order; the adapter is always built over this same
     * list.
     */
    private List<MyOrdersEntity.MyOrder> myOrders = new ArrayList<MyOrdersEntity.MyOrder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.my_order));
        rightActionBarEvent(getResources().getDrawable(R.drawable.menu_session));
        // A new instance starts with myOrders empty, so this normally goes to the else branch and
        // fetches the current page with the progress indicator shown.
        if (myOrders != null && myOrders.size() > 0) {
            refreshListView(myOrders);
        } else {
            requestNetwork(true);
        }
    }

    @Override
    protected void requestRefresh() {
        // Restarting at page 1 makes onHttpSuccess clear the old rows instead of appending to
        // them.
        currentPage = 1;
        requestNetwork(false);
    }

    @Override
    protected void requestLoadMore() {
        // The page is advanced before the request; onHttpSuccess and onHttpFailure call pageBack
        // when the request does not succeed.
        currentPage++;
        requestNetwork(false);
    }

    @Override
    protected void actionBarGoPressed() {
        // GeneralSubActivity gets the fragment to host and its title through the key_class and
        // key_title extras.
        Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
        intent.putExtra("key_title", getString(R.string.list_sesstion));
        intent.putExtra("key_class", SesstionsFragment.class.getName());
        UiUtils.startActivity(getActivity(), intent);
        super.actionBarGoPressed();
    }

    private void requestNetwork(boolean showProgress) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("page", String.valueOf(currentPage));
        requestParams.put("pageSize", String.valueOf(pageSize));

        // Only the first load from onCreate passes true for the progress indicator; refresh and
        // load-more pass false.
        requestHttpPost(Protocol.ProtocolType.CONSUMER_ORDERS, requestParams, MyOrdersEntity.class, getActivity(), false);
        setProgressShown(showProgress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);

        MyOrdersEntity entity = (MyOrdersEntity) responseObj;
        if (entity.success == 1) {
            int offset = 0;
            if (entity.result != null) {
                if (currentPage == 1) {
                    // 刷新
                    myOrders.clear();
                }
                // offset is the index of the first new row. For example, with pageSize 10, loading
                // page 2 onto 10 rows gives offset 10 and 20 rows, and the list jumps to row 10.
                // On page 1 the list was just cleared, so offset is 0 and no jump happens.
                offset = myOrders.size();
                myOrders.addAll(entity.result);
                // A short page ends paging: with pageSize 10, a page of 7 rows disables
                // pull-from-end. A full page of exactly 10 keeps it enabled.
                if (entity.result.size() < pageSize) {
                    // 数据已加载完毕
                    pullFromEndEnable(false);
                } else {
                    pullFromEndEnable(true);
                }

            }
            // This also runs when result is null, so the no-data hint is re-evaluated either way.
            refreshListView(myOrders);
            if (offset > 0) {
                setListSelection(offset);
            }
        } else {
            pageBack();
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(this, msg, Style.ALERT);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onHttpFailure(String url, String params) {
        super.onHttpFailure(url, params);
        pageBack();
        showNoDataHint();
    }

    private void refreshListView(List<MyOrdersEntity.MyOrder> result) {
        showNoDataHint();
        MyOrdersAdapter<MyOrdersEntity.MyOrder> adapter = new MyOrdersAdapter<MyOrdersEntity.MyOrder>(this, myOrders);
        listView.setAdapter(adapter);
    }

    private void showNoDataHint() {
        // An empty list shows the no-data text; otherwise the no-data layout is hidden.
        if (myOrders != null && myOrders.size() <= 0) {
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }
}

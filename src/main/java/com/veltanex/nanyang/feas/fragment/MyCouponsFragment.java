/*
 * Pages through the user's coupons in a pull-to-refresh list. The first view either redisplays
 * coupons already held in myCoupons or requests page 1. requestRefresh restarts at page 1, and
 * requestLoadMore asks for the next page. Each response appends to myCoupons, clearing it first on
 * page 1, turns pulling from the end on or off depending on whether a full page came back, and
 * rebuilds the adapter. A failed load-more steps page back, so the same page is requested next
 * time.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.MyCouponsAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.MyCouponsEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCouponsFragment extends BaseRefreshListFragment {

    /**
     * Collects every loaded page. It belongs to the fragment instance rather than the view, so a
     * recreated view can redisplay it without a new request.
     */
    private List<MyCouponsEntity.MyCoupon> myCoupons = new ArrayList<MyCouponsEntity.MyCoupon>();
    /**
     * A page with fewer than pageSize items marks the end of the data.
     */
    private int pageSize = 10;
    private int page = 1;

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (myCoupons != null && myCoupons.size() > 0) {
            refreshListView(myCoupons);
        } else {
            requestNetwork(true);
        }
    }

    protected void requestRefresh() {
        page = 1;
        requestNetwork(false);
    }

    @Override
    protected void requestLoadMore() {
        // page advances before the request is sent; a failed response moves it back.
        page++;
        requestNetwork(false);
    }

    private void requestNetwork(boolean progress) {
        if (getActivity() == null || !this.isAdded()) {
            return;
        }

        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("page", String.valueOf(page));
        requestParams.put("pageSize", String.valueOf(pageSize));
        requestHttpPost(Protocol.ProtocolType.MY_COUPONS, requestParams, MyCouponsEntity.class, getActivity(), false);
        setProgressShown(true);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        if (getActivity() == null || !this.isAdded()) {
            return;
        }

        MyCouponsEntity entity = (MyCouponsEntity) responseObj;
        if (entity.success == 1) {
            // offset stays 0 on page 1 or when no result arrived, so the list only scrolls after
            // rows are appended to existing ones.
            int offset = 0;
            if (entity.result != null) {
                if (page == 1) {
                    myCoupons.clear();
                }
                // Example: with 10 coupons held, a page 2 of 4 items gives offset 10 and 14 rows,
                // turns off pulling from the end, and selects row 10, the first new coupon.
                offset = myCoupons.size();
                myCoupons.addAll(entity.result);
                if (entity.result.size() < pageSize) {
                    pullFromEndEnable(false);
                } else {
                    pullFromEndEnable(true);
                }
            }

            refreshListView(myCoupons);
            if (offset > 0) {
                setListSelection(offset);
            }
        } else {
            // Undoes the increment from requestLoadMore so the next load-more asks for the same
            // page again; page 1 is left as it is.
            if (page > 1) {
                page--;
            }
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure(int statusCode, Throwable throwable) {
        super.onHttpFailure(statusCode, throwable);
        // The same rollback as for a rejected response, done before the attached check so page is
        // corrected even when the view is gone.
        if (page > 1) {
            page--;
        }
        if (getActivity() == null || !this.isAdded()) {
            return;
        }
        showNoDataHint();
    }

    private void refreshListView(List<MyCouponsEntity.MyCoupon> result) {
        if (getActivity() == null || !this.isAdded()) {
            return;
        }
        // The empty hint is decided from myCoupons before the adapter is rebuilt.
        showNoDataHint();
        // The adapter always wraps the accumulated myCoupons list, so every page loaded so far is
        // shown.
        MyCouponsAdapter<MyCouponsEntity.MyCoupon> adapter = new MyCouponsAdapter<MyCouponsEntity.MyCoupon>(getActivity(), myCoupons);
        listView.setAdapter(adapter);
    }

    private void showNoDataHint() {
        // An empty list shows the list_no_data hint; otherwise the hint layout is hidden.
        if (myCoupons != null && myCoupons.size() <= 0) {
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }
}

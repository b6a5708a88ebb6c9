/*
 * Shows the user's prize gifts as a paged, pull-to-refresh list. Refresh resets page to 1 and
 * load-more advances it before each request. onHttpSuccess then clears myGifts for page 1 and
 * appends the returned rows for later pages. A rejected or failed load-more steps the page counter
 * back, so the next attempt asks for the same page again. myGifts outlives the view, so a
 * recreated view redraws the rows it already holds instead of reloading them.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.MyGiftsAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.MyGiftsEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的有奖礼品列表
 */
public class MyGiftsFragment extends BaseRefreshListFragment {

    /**
     * Rows of every page loaded so far; each adapter built in refreshListView reads this list
     * directly.
     */
    private List<MyGiftsEntity.MyGift> myGifts = new ArrayList<MyGiftsEntity.MyGift>();
    private int pageSize = 10;
    /**
     * One-based number of the page last requested; only page 1 clears the list when its response
     * arrives.
     */
    private int page = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (myGifts != null && myGifts.size() > 0) {
            refreshListView(myGifts);
        } else {
            // Only this first load shows the progress indicator; refresh and load-more pass false.
            requestNetwork(true);
        }
    }

    @Override
    protected void requestRefresh() {
        page = 1;
        requestNetwork(false);
    }

    @Override
    protected void requestLoadMore() {
        // Advanced before the request and rolled back in onHttpSuccess or onHttpFailure if the
        // load does not succeed, e.g. 3 falls back to 2.
        page++;
        requestNetwork(false);
    }

    private void requestNetwork(boolean progress) {
        if (getActivity() != null && isAdded()) {
            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("page", String.valueOf(page));
            requestParams.put("pageSize", String.valueOf(pageSize));
            requestHttpPost(Protocol.ProtocolType.MY_GIFTS, requestParams,
                    MyGiftsEntity.class, getActivity(), false);
            setProgressShown(progress);
        }
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        MyGiftsEntity entity = (MyGiftsEntity) responseObj;
        if (entity.success == 1) {
            int offset = 0;
            if (entity.result != null) {
                if (page == 1) {//当前如果是第一页,重新请求数据,清空原有的数据
                    myGifts.clear();
                }
                // Taken after the clear, so it is 0 for page 1 and no scroll happens. On page 2,
                // after 10 rows, it is 10, the index of the first new row.
                offset = myGifts.size();
                myGifts.addAll(entity.result);
                // With pageSize 10, a reply of 7 rows turns off pulling from the end, and a full
                // 10 leaves it on because another page may exist.
                if (entity.result.size() < pageSize) {//返回数据不足一页,表示没有更多数据了
                    pullFromEndEnable(false);
                } else {//可能还有数据哦,亲,可以再试试哦
                    pullFromEndEnable(true);
                }
            }
            refreshListView(myGifts);
            if (offset > 0) {
                // A fresh adapter is set on every refresh, so this moves the list to the start of
                // the rows just appended.
                setListSelection(offset);
            }
        } else {
            if (page > 1) {
                page--;
            }
            // The page counter is rolled back before this check, so it stays right even when the
            // fragment has already detached.
            if (getActivity() == null || !isAdded()) {
                return;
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
        if (page > 1) {
            page--;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showNoDataHint();
    }

    private void refreshListView(List<MyGiftsEntity.MyGift> result) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showNoDataHint();
        // A new adapter over the shared myGifts list is set each time rather than notifying an
        // existing one.
        MyGiftsAdapter<MyGiftsEntity.MyGift> adapter = new MyGiftsAdapter<MyGiftsEntity.MyGift>(getActivity(), myGifts);
        listView.setAdapter(adapter);
    }

    private void showNoDataHint() {
        if (myGifts != null && myGifts.size() <= 0) {
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }

}

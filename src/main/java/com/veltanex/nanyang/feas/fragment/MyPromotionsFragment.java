/*
 * Lists the promotions the user has entered, loaded in a single request when the view is created
 * with an empty list. Pull-to-refresh is disabled, so there is no paging, and a list kept from an
 * earlier view is redrawn without a request. The rows of a successful response are added to
 * myPromotions and shown through a new adapter. The no-data hint follows whether the list is
 * empty.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.MyPromotionsAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.MyPromotionsEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的有奖促销列表
 */
public class MyPromotionsFragment extends BaseRefreshListFragment {
    public static final String KEY_ACTIVITY_ID = "activity_id";
    /**
     * Outlives the view, which lets onViewCreated skip the request when rows are already held.
     */
    private List<MyPromotionsEntity.MyPromotion> myPromotions = new ArrayList<MyPromotionsEntity.MyPromotion>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pulling is disabled before the data check, so neither refresh nor load-more can run for
        // this list.
        setRefreshListMode(PullToRefreshBase.Mode.DISABLED);
        if (myPromotions != null && myPromotions.size() > 0) {
            refreshListView(myPromotions);
        } else {
            requestNetwork(true);
        }
    }

    /**
     * 请求网络获取最新版
     *
     * @param progress 是否显示加载进度框
     */
    private void requestNetwork(boolean progress) {
        // The request is skipped once the fragment is detached, because the activity is passed
        // into requestHttpPost.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestHttpPost(Protocol.ProtocolType.CONSUMER_INACTIVITY, requestParams,
                MyPromotionsEntity.class, getActivity(), false);
        setProgressShown(progress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        MyPromotionsEntity entity = (MyPromotionsEntity) responseObj;
        if (entity.success == 1) {
            // A successful response with no result leaves both the list and the no-data hint as
            // they were.
            if (entity.result != null) {
                myPromotions.addAll(entity.result);
                refreshListView(myPromotions);
            }
        } else {
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            // A rejected response shows its message as an alert, or the generic network-error
            // string when the message is empty.
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }


    @Override
    protected void onHttpFailure(int statusCode, Throwable throwable) {
        super.onHttpFailure(statusCode, throwable);
        // After a failure an empty list shows the no-data hint, while rows already held stay
        // visible.
        showNoDataHint();
    }

    private void refreshListView(List<MyPromotionsEntity.MyPromotion> result) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showNoDataHint();
        // A new adapter over the myPromotions field is set each time the list is redrawn.
        MyPromotionsAdapter<MyPromotionsEntity.MyPromotion> adapter = new MyPromotionsAdapter<MyPromotionsEntity.MyPromotion>(getActivity(), myPromotions);
        listView.setAdapter(adapter);
    }

    private void showNoDataHint() {
        if (myPromotions != null && myPromotions.size() <= 0) {
            showNoDatasHint(getString(R.string.list_no_data));
        } else {
            setNoDatasLayoutVisibility(View.GONE);
        }
    }
}

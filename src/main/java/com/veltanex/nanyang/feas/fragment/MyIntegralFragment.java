/*
 * Lists the user's gift items from one unpaged request, under a clickable header that opens the
 * prize delivery address screen. Pull-to-refresh is turned off, so a request goes out only when
 * the view is created with an empty list; a list that is already held is redrawn instead. Each
 * successful response replaces myGifts entirely. The no-data hint then follows whether the list is
 * empty.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.adapter.MyIntegerAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.MyIntegerEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的赠品列表
 */
public class MyIntegralFragment extends BaseRefreshListFragment {
    /**
     * Rows of the last successful response, kept when the view is recreated.
     */
    private List<MyIntegerEntity.MyOther> myGifts = new ArrayList<MyIntegerEntity.MyOther>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 防止产生NullPointException
        if (getActivity() == null || !isAdded()) {
            // When the fragment is detached, neither the header nor the data load is set up.
            return;
        }

        // Only the title view is taken from the inflated layout, and it becomes the list header.
        TextView tvTitle = (TextView) LinearLayout.inflate(getActivity(), R.layout.view_textview, null)
                .findViewById(R.id.tv_post_details_title);
        // These padding values are in pixels, not density-independent units.
        tvTitle.setPadding(10, 20, 10, 20);
        tvTitle.setText(getString(R.string.award_addr));
        UiUtils.textSpan(tvTitle, getString(R.string.award_addr), getResources().getColor(R.color.common_orange));
        // Added before refreshListView sets the adapter; on older ListView versions, adding a
        // header after an adapter has been set throws.
        listView.addHeaderView(tvTitle);

        // With pulling disabled there is no refresh or load-more path, so the request below is the
        // only one.
        setRefreshListMode(PullToRefreshBase.Mode.DISABLED);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address screen through GeneralSubActivity, which is given the fragment
                // class name and a title.
                Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                intent.putExtra("key_class", ReceiveAddresFragment.class.getName());
                intent.putExtra("key_title", getString(R.string.awary_addres_title));
                UiUtils.startActivity(getActivity(), intent);
            }
        });
        // 设置数据
        if (myGifts != null && myGifts.size() > 0) {
            refreshListView(myGifts);
        } else {
            requestNetwork(true);
        }

    }

    /**
     * 请求网络获取最新版
     *
     * @param progress           是否显示加载进度框
     */
    private void requestNetwork(boolean progress) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestHttpPost(Protocol.ProtocolType.MY_INTEGRALGIFTS, requestParams,
                MyIntegerEntity.class, getActivity(), false);
        setProgressShown(progress);
    }


    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        MyIntegerEntity entity = (MyIntegerEntity) responseObj;
        if (entity.success == 1) {
            // The list is cleared even when result is null, so a successful empty response shows
            // the no-data hint.
            myGifts.clear();
            if (entity.result != null) {
                myGifts.addAll(entity.result);
            }
            refreshListView(myGifts);
        } else {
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
        // After a failure the old rows stay visible; the hint appears only if the list was already
        // empty.
        showNoDataHint();
    }

    private void refreshListView(List<MyIntegerEntity.MyOther> result) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        showNoDataHint();
        // A new adapter is set over the shared myGifts list on every redraw.
        MyIntegerAdapter<MyIntegerEntity.MyOther> adapter = new MyIntegerAdapter<MyIntegerEntity.MyOther>(getActivity(), myGifts);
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

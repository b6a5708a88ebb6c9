/*
 * Shows the user's red packet log: a header with avatar, gold count, integral and level, and a
 * paged list of gold records. currentPage and pageSize from the base class drive each request. A
 * pull from the end asks for the next page, and a refresh starts again at page 1. A successful
 * answer clears the list on page 1 or appends to it on later pages, then enables or disables
 * further loading based on the page's size. The page number is stepped back when a later page
 * fails.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.RedPacketLogsAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.RedPacketLogsEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedPacketLogsFragment extends BaseRefreshListFragment {

    private ImageView mRedIcon;
    private TextView mRedNum;
    private TextView mRedIntegral;
    private TextView mRedLevel;
    /**
     * Records collected across pages. The list outlives the view, so a rebuilt view shows them
     * without a new request.
     */
    private List<RedPacketLogsEntity.RedPacketLogs.GoldRecord> goldRecords = new ArrayList<RedPacketLogsEntity.RedPacketLogs.GoldRecord>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null || !this.isAdded()) {
            return;
        }

        View headerView = LinearLayout.inflate(getActivity(), R.layout.fragment_red_packet, null);
        mRedIcon = (ImageView) headerView.findViewById(R.id.red_icon);
        mRedNum = (TextView) headerView.findViewById(R.id.red_leave_num);
        mRedIntegral = (TextView) headerView.findViewById(R.id.red_leave_integral);
        mRedLevel = (TextView) headerView.findViewById(R.id.red_leave_level);
        listView.addHeaderView(headerView);

        setRefreshListMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Kept records are drawn with no request at all, so newer data arrives only when the user
        // pulls.
        if (goldRecords != null && goldRecords.size() > 0) {
            refreshListView(goldRecords);
        } else {
            // 没有缓存, 前台刷新
            requestNetwork(true);
        }
    }

    @Override
    protected void requestRefresh() {
        // Resets to the first page so the answer clears the list before adding to it.
        currentPage = 1;
        requestNetwork(false);
    }

    @Override
    protected void requestLoadMore() {
        // The page number is raised before the request; a failed load-more steps it back.
        currentPage++;
        requestNetwork(false);
    }

    private void requestNetwork(boolean showProgress) {
        if (getActivity() == null || !this.isAdded()) {
            return;
        }

        HashMap<String, String>requestParams = new HashMap<String, String>();
        requestParams.put("page",String.valueOf(currentPage));
        requestParams.put("pageSize",String.valueOf(pageSize));
        requestParams.put("flag",String.valueOf(0));

        requestHttpPost(Protocol.ProtocolType.MY_GOLD_RECORDS, requestParams,RedPacketLogsEntity.class,getActivity(), false);
        setProgressShown(showProgress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String respString) {
        super.onHttpSuccess(urlType, responseObj, respString);
        // 检测 fragment是否活动
        if (getActivity() == null || !this.isAdded()) {
            return;
        }
        RedPacketLogsEntity redPacketLogsEntity = (RedPacketLogsEntity) responseObj;
        if (redPacketLogsEntity.success == 1) {
            // pos stays 0 for page 1 and when result is null, which skips the scroll below.
            int pos = 0;
            if(redPacketLogsEntity.result!=null){
                int header = PreferenceSettings.getSettingInt(getActivity(), PreferenceSettings.SettingsField.HEADER_PIC, 1);
                // 头像图片资源按序号连续排列
                mRedIcon.setImageResource(header - 1 + R.drawable.face_01);
                mRedNum.setText(String.format(getString(R.string.gold_num), redPacketLogsEntity.result.goldNum));
                mRedIntegral.setText(String.format(getString(R.string.gold_integral),redPacketLogsEntity.result.goldIntegral));
                mRedLevel.setText(String.format(getString(R.string.gold_level),redPacketLogsEntity.result.level));
                Log.d("Other",mRedIntegral.getText().toString());
                // 判断是否已是最后一页
                if (currentPage == 1) {
                    goldRecords.clear();
                }
                pos = goldRecords.size();
                goldRecords.addAll(redPacketLogsEntity.result.goldRecords);
                // A short page means there is no more data. With pageSize 10, an answer of 7
                // records turns off loading from the end, while an answer of 10 keeps it on.
                if (redPacketLogsEntity.result.goldRecords.size() < pageSize) {
                    pullFromEndEnable(false);
                } else {
                    pullFromEndEnable(true);
                }
            }
            refreshListView(goldRecords);

            // Keeps the view at the first appended record; after 10 earlier records the selection
            // is 10.
            if (pos > 0) {
                setListSelection(pos);
            }
        } else {
            // Keeps currentPage on the last page actually loaded, so the next load-more asks for
            // the failed page again. Page 1 is never lowered, so a failed refresh stays at 1.
            if (currentPage > 1) {
                currentPage--;
            }
            String msg = redPacketLogsEntity.message;
            if (TextUtils.isEmpty(msg))
                msg = getString(R.string.common_network_error);
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    @Override
    protected void onHttpFailure(int statusCode, Throwable error) {
        super.onHttpFailure(statusCode, error);
        // Same step back for failures reported through onHttpFailure, matching the server-error
        // branch in onHttpSuccess.
        if (currentPage > 1) {
            currentPage--;
        }
    }

    private void refreshListView(final List<RedPacketLogsEntity.RedPacketLogs.GoldRecord> goldRecords) {
        /** 检测 fragment是否活动 */
        if (getActivity() == null || !this.isAdded()) {
            return;
        }
        // New adapter over the shared record list on every call, so all appended pages show.
        RedPacketLogsAdapter<RedPacketLogsEntity.RedPacketLogs.GoldRecord> adapter = new RedPacketLogsAdapter<RedPacketLogsEntity.RedPacketLogs.GoldRecord>(getActivity(), goldRecords);
        listView.setAdapter(adapter);
    }

}

/*
 * Shows the details of one red packet: a header summary with the user's avatar and name, the
 * packet counts, and a list of grab records below it. The packet id comes from the fragment
 * arguments under KEY_REDID and is sent with a single detail request. Each successful answer
 * redraws the header and replaces the records. Records kept from an earlier view are drawn before
 * the new answer returns.
 */
package com.veltanex.nanyang.feas.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.RedDetailsAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.RedDetailEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedDetailsFragment extends BaseRefreshListFragment {

    /**
     * Argument key, read with getLong, so a missing value is sent as redId 0.
     */
    public static final String KEY_REDID = "redId";
    
    private ImageView mRedIcon;
    private TextView mRedNum;
    private TextView mRedDetailNum;
    private LinearLayout mRedDetail;
    private TextView mFaNum;
    private TextView mRedIntegral;
    private TextView mRedLevel;
    /**
     * Grab records backing the list. The field outlives the view, which lets onViewCreated redraw
     * the list when the view is recreated.
     */
    private List<RedDetailEntity.RedDetail.RobRecord> robRecords = new ArrayList<RedDetailEntity.RedDetail.RobRecord>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null || !this.isAdded()) {
            return;
        }

        // Uses the same header layout as the red packet log screen; this screen later hides the
        // integral and level views and shows the detail block instead.
        View headerView = LinearLayout.inflate(getActivity(), R.layout.fragment_red_packet, null);
        mRedIcon = (ImageView) headerView.findViewById(R.id.red_icon);
        mRedDetail = (LinearLayout) headerView.findViewById(R.id.red_detail);
        mRedNum = (TextView) headerView.findViewById(R.id.red_leave_num);
        mRedDetailNum = (TextView) headerView.findViewById(R.id.detail_red_num);
        mFaNum = (TextView) headerView.findViewById(R.id.detail_fa_num);
        mRedIntegral = (TextView) headerView.findViewById(R.id.red_leave_integral);
        mRedLevel = (TextView) headerView.findViewById(R.id.red_leave_level);
        listView.addHeaderView(headerView);

        // Pulling is allowed only from the end of the list.
        setRefreshListMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // The record list survives view recreation, so a rebuilt view shows it at once; the
        // header summary is not kept, so it is asked for again without the progress mask.
        if (robRecords != null && robRecords.size() > 0) {
            refreshListView(robRecords);
            requestNetwork(false);
        } else {
            // 没有缓存, 前台刷新
            requestNetwork(true);
        }
    }

    private void requestNetwork(boolean showProgress) {
        if (getActivity() == null || !this.isAdded()) {
            return;
        }

        Long redId = getArguments().getLong(KEY_REDID);
        HashMap<String, String>requestParams = new HashMap<String, String>();
        requestParams.put("redId",String.valueOf(redId));
        
        requestHttpPost(Protocol.ProtocolType.PUSH_GOLD_DETAIL, requestParams, RedDetailEntity.class, getActivity(), false);
        setProgressShown(showProgress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String respString) {
        super.onHttpSuccess(urlType, responseObj, respString);
        // 检测 fragment是否活动
        if (getActivity() == null || !this.isAdded()) {
            return;
        }
        RedDetailEntity redDetailEntity = (RedDetailEntity) responseObj;
        if (redDetailEntity.success == 1) {
            // With success 1 but no result, the header and the list stay as they were.
            if(redDetailEntity.result!=null){
                // HEADER_PIC defaults to 1, which selects face_01; a stored 3 gives face_01 + 2.
                int header = PreferenceSettings.getSettingInt(getActivity(), PreferenceSettings.SettingsField.HEADER_PIC, 1);
                String name = PreferenceSettings.getSettingString(getActivity(),PreferenceSettings.SettingsField.USER_NAME,"");
                // 头像图片资源按序号连续排列
                mRedIcon.setImageResource(header - 1 + R.drawable.face_01);
                mRedNum.setText(String.format(getString(R.string.gold_name),name));
                mRedIntegral.setVisibility(View.GONE);
                mRedLevel.setVisibility(View.GONE);
                mRedDetail.setVisibility(View.VISIBLE);
                // Each successful response replaces the earlier records.
                robRecords.clear();
                robRecords.addAll(redDetailEntity.result.robRecords);
                
                // The text is count, label, count, label. For example, redNum 5 and pushGoldNum 3
                // give "5" + label1 + "3" + label2, so bstart is 1 and bend is 1 plus label1's
                // length. indexOf finds the first match, so the spans land on the labels as long
                // as neither label occurs inside the numbers.
                String detailText = redDetailEntity.result.redNum +getString(R.string.red_detail_num)+redDetailEntity.result.pushGoldNum+getString(R.string.red_detail_level_num);
                int bstart = detailText.indexOf(getString(R.string.red_detail_num));
                int bend= bstart+getString(R.string.red_detail_num).length();
                int fstart = detailText.indexOf(getString(R.string.red_detail_level_num));
                int fend= fstart+getString(R.string.red_detail_level_num).length();
                SpannableStringBuilder text = new SpannableStringBuilder(detailText);
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_black)), bstart, bend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second span is EXCLUSIVE_INCLUSIVE, so text later inserted at its end would
                // also take the black colour.
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_black)), fstart, fend, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mRedDetailNum.setText(text);
                // Shows robNum over redNum, for example "2/5".
                mFaNum.setText(redDetailEntity.result.robNum+"/"+redDetailEntity.result.redNum);
                refreshListView(robRecords);
            }
        } else {
            // On failure the current header and list stay, and the server message is shown as an
            // alert, or a generic network error when the message is empty.
            String msg = redDetailEntity.message;
            if (TextUtils.isEmpty(msg))
                msg = getString(R.string.common_network_error);
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    private void refreshListView(final List<RedDetailEntity.RedDetail.RobRecord> goldRecords) {
        /** 检测 fragment是否活动 */
        if (getActivity() == null || !this.isAdded()) {
            return;
        }
        // A new adapter on each call, always over the same robRecords list.
        RedDetailsAdapter<RedDetailEntity.RedDetail.RobRecord> adapter = new RedDetailsAdapter<RedDetailEntity.RedDetail.RobRecord>(getActivity(), goldRecords);
        listView.setAdapter(adapter);
    }

}

/*
 * Shows the signed-in user's profile (avatar, name, address, phone) and opens the screens that
 * edit these or show a QR code. onViewCreated first reads a cached copy of the profile response. A
 * cache hit is drawn at once and skips the network; a miss sends a CONSUMER_INFO request. A
 * successful fetch redraws the views, saves address and phone to preferences and overwrites the
 * cache under cachedUrl, so the next view creation starts from the newest data. A "refresh" string
 * posted on EventBus reloads the profile without a progress indicator, which is how the data is
 * renewed after a cache hit.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.MyInfoEditActivity;
import com.veltanex.nanyang.feas.dbcache.HttpResponseCache;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.TabUserEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/**
 * 我的资料
 */
public class MyInfoFragment extends BaseHttpFragment {
    private ImageView mInfoIcon;
    private TextView mInfoName;
    private TextView mInfoAddr;
    private TextView mInfoTel;
    private RelativeLayout mRlQr;
    /**
     * Profile read from the cache. It is assigned only in loadItemsFromDBCache; network responses
     * go straight to initView instead.
     */
    private TabUserEntity.TabUser result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_info, null);
        // Registered on the first view creation and unregistered in onDestroy, so events can
        // arrive after the view is gone; requestNetwork checks isAdded for this.
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check is needed because onCreateView runs again each time the view
            // is rebuilt while the same fragment instance is kept, and this would otherwise
            // register the same subscriber twice.
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Cache key shared by the read in loadItemsFromDBCache and the write in onHttpSuccess;
     * onViewCreated sets it before it sends its first request.
     */
    private String cachedUrl;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a newer response cached by onHttpSuccess replaces result
        // here. An empty cache, or an entry whose success is not 1, leaves result as it was.
        loadItemsFromDBCache();
        if (result != null) {
            initView(result);
        } else {
            // Only a cache miss goes to the network here; after a cache hit the profile is not
            // reloaded until a "refresh" event arrives.
            requestNetwork(true);
        }
    }

    private void loadItemsFromDBCache() {
        cachedUrl = Protocol.ProtocolType.CONSUMER_INFO.toString() + "myInfo";
        String cachedData = HttpResponseCache.getInstance().geHttpDataResonse(cachedUrl);
        if (!TextUtils.isEmpty(cachedData)) {
            // Parsed with the same entity class as the live response, so a cached entry goes
            // through the same success check before it is used.
            TabUserEntity entity = (TabUserEntity) parseObjFromJson(cachedData, TabUserEntity.class);
            if (entity != null && entity.success == 1) {
                result = entity.result;
            }
        }
    }

    @Override
    protected void bindClickEvent() {
        // The widget fields are looked up here and stay null until this has run, which is why
        // initView checks them before drawing.
        View view = getView();
        if (view == null) {
            return;
        }
        mInfoIcon = (ImageView) view.findViewById(R.id.info_icon);
        mInfoName = (TextView) view.findViewById(R.id.info_name);
        mInfoAddr = (TextView) view.findViewById(R.id.info_addr);
        mInfoTel = (TextView) view.findViewById(R.id.info_tel);
        mRlQr = (RelativeLayout) view.findViewById(R.id.layout_qr);

        view.findViewById(R.id.layout_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click checks that the fragment is still attached, because getActivity() is
                // null once it has detached.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                intent.putExtra("key_title", getString(R.string.edit_title_icon));
                intent.putExtra("key_class", UpdateAvatarFragment.class.getName());
                UiUtils.startActivity(getActivity(), intent);
            }
        });
        // 姓名
        view.findViewById(R.id.layout_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // The text currently on screen is passed as the starting value, and the "type"
                // extra says which field is being edited; the address and phone rows below follow
                // the same pattern with "addr" and "tel".
                Intent intent = new Intent(getActivity(), MyInfoEditActivity.class);
                intent.putExtra("title", getString(R.string.edit_title_name));
                intent.putExtra("value", mInfoName.getText().toString());
                intent.putExtra("type", "name");
                UiUtils.startActivity(getActivity(), intent);
            }
        });
        // 地址
        view.findViewById(R.id.layout_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MyInfoEditActivity.class);
                intent.putExtra("title", getString(R.string.edit_title_addr));
                intent.putExtra("value", mInfoAddr.getText().toString());
                intent.putExtra("type", "addr");
                UiUtils.startActivity(getActivity(), intent);
            }
        });
        // 手机
        view.findViewById(R.id.layout_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), MyInfoEditActivity.class);
                intent.putExtra("title", getString(R.string.edit_title_tel));
                intent.putExtra("value", mInfoTel.getText().toString());
                intent.putExtra("type", "tel");
                UiUtils.startActivity(getActivity(), intent);
            }
        });
    }

    private void initView(final TabUserEntity.TabUser result) {

        if (mInfoIcon != null) {
            // 头像编号从1开始,对应连续的头像资源
            mInfoIcon.setImageResource(result.headerPic - 1 + R.drawable.face_01);
        }
        if (mInfoName != null) {
            if (result.userName != null) {
                mInfoName.setText(result.userName);
            }
            if (result.address != null) {
                mInfoAddr.setText(result.address);
            }
            if (result.phone != null) {
                mInfoTel.setText(result.phone);
            }
            // The listener is set again on every call, and each new one replaces the last.
            mRlQr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This result is the captured parameter of initView, not the field of the same
                    // name.
                    if (result == null || getActivity() == null || !isAdded()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                    intent.putExtra("key_title", getString(R.string.info_qr));
                    intent.putExtra("key_class", MyBarCodeFragment.class.getName());
                    UiUtils.startActivity(getActivity(), intent);
                }
            });
        }
    }

    /**
     * 请求网络获取最新版
     *
     * @param progress
     *            是否显示加载进度框
     */
    private void requestNetwork(boolean progress) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        HashMap<String, String> requestParams = new HashMap<String, String>();
        // The profile request sends an empty parameter map.
        requestHttpPost(Protocol.ProtocolType.CONSUMER_INFO, requestParams, TabUserEntity.class, getActivity(),
                false);
        // progress is true only when called from onViewCreated; event-driven reloads pass false.
        setProgressShown(progress);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        TabUserEntity entity = (TabUserEntity) responseObj;
        if (entity.success == 1) {
            // Compares the enum constant's name. An update response only shows its server message
            // as a confirmation and does not touch the views, preferences or cache.
            if (urlType.name().equals("CONSUMER_INFO_UPD")) {
                UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
            } else {
                if (entity.result != null) {
                    initView(entity.result);
                    // After the views are drawn, address and phone go into preferences and the raw
                    // JSON replaces the cached entry, so the next onViewCreated draws this profile
                    // without waiting for the network.
                    PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.ADDRESS,
                            entity.result.address);
                    PreferenceSettings.setSettingString(getActivity(), PreferenceSettings.SettingsField.PHONE,
                            entity.result.phone);
                    HttpResponseCache.getInstance().updateHttpResponseCache(cachedUrl, rawString);
                }
            }
        } else {
            // A rejected response shows its own message as an alert, or the generic network-error
            // string when that message is empty.
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    /**
     * 接收到EventBus post过来的"refresh"事件,重新请求资料
     *
     * @param event 事件名
     */
    public void onEvent(String event) {
        // Any posted string other than "refresh" is ignored.
        if (event.equals("refresh")) {
            requestNetwork(false);
        } else if (event.equals("refresh")) {
            requestNetwork(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; no events are delivered after the fragment
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows the details of one nearby activity, identified by the activity_id intent extra. onCreate
 * sets up the list with a header image and posts a detail request. A successful response fills the
 * image, the date range and an always-expanded ExpandableListView of brand and prize groups. It
 * also shows the buy button only between the start day and the end day. The buy and comments
 * buttons send users who must log in to the login screen, and otherwise open GeneralSubActivity
 * with the activity id. The action bar opens a context menu on the logo that shares a bundled
 * image to WeChat's chat or moments screen through an explicit ACTION_SEND. Location updates run
 * only between onResume and onPause.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.ProDetailsAdapter;
import com.veltanex.nanyang.feas.fragment.ParticipationFramgnet;
import com.veltanex.nanyang.feas.fragment.ProCommentsFragment;
import com.veltanex.nanyang.feas.model.Constants;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.ProDetailsEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.veltanex.nanyang.feas.tools.MapLocationProxy;
import com.veltanex.nanyang.feas.tools.SystemInfo;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 周边活动详情
 *
 */
public class ProDetailsActivity extends BaseHttpActivity {
    /**
     * Intent extra key for the activity id; it is read in onCreate and forwarded unchanged to the
     * participation and comment screens.
     */
    public static final String KEY_ACTIVITY_ID = "activity_id";
    public static final String MENU_TITLE_SHARE = "menu_share";
    /**
     * Context-menu item ids: onContextItemSelected maps MENU_SHARE_WECHAT to chat sharing and
     * MENU_SHARE_MOMENTS to moments sharing.
     */
    private final int MENU_SHARE_WECHAT = 1;
    private final int MENU_SHARE_MOMENTS = 2;
    ExpandableListView groupListView;
    ImageView logo;
    private Intent intent;
    private DisplayImageOptions optionsThumbNail;
    TextView buy;
    private String activityId;
    private IWXAPI api;
    /**
     * Holds the "brands" and "prizes" lists for ProDetailsAdapter; each response overwrites both
     * keys.
     */
    private Map<String, List> map = new HashMap<String, List>();
    private LinearLayout btnLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_details);
        setActionBarTitle(getString(R.string.pro_details_title));

        groupListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);

        //WEIXIN
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);

        /** 头部视图 */
        View headerView = LinearLayout.inflate(mContext, R.layout.view_header_pro_details, null);
        logo = (ImageView) headerView.findViewById(R.id.iv_item_logo);
        // The header is added before any adapter is set; on older platform versions, adding a list
        // header after setAdapter throws.
        groupListView.addHeaderView(headerView);

        groupListView.setSelection(0);

        // activityId is null when the starting intent has no such extra, and it is sent as-is in
        // the request.
        activityId = getActivity().getIntent().getStringExtra(KEY_ACTIVITY_ID);
        requestNetwork();
        // Registering the logo enables long-press on the header image and lets actionBarGoPressed
        // open the share menu with openContextMenu(logo).
        registerForContextMenu(logo);

        // Every image state shows image_default. RGB_565 uses 2 bytes per pixel instead of 4 for
        // ARGB_8888, IN_SAMPLE_INT downsamples by whole-number factors, and images are cached on
        // disk but not in memory.
        optionsThumbNail = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default).showImageForEmptyUri(R.drawable.image_default)
                .showImageOnFail(R.drawable.image_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
                .cacheInMemory(false).build();

        buy = (TextView) findViewById(R.id.pro_details_gift_buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Participation needs a logged-in user; otherwise the login screen is opened
                // instead.
                if (SystemInfo.userNeedLogin(mContext)) {
                    UiUtils.startLoginActivity(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                    intent.putExtra("key_class", ParticipationFramgnet.class.getName());
                    intent.putExtra("key_title", getString(R.string.participation_activity_title));
                    intent.putExtra(KEY_ACTIVITY_ID, activityId);
                    intent.putExtra(KEY_ACTIVITY_ID, activityId);
                    UiUtils.startActivity(getActivity(), intent);
                }
            }
        });

        // 查看活动评论
        findViewById(R.id.pro_details_see_commends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemInfo.userNeedLogin(mContext)) {
                    UiUtils.startLoginActivity(getActivity());
                } else {
                    intent = new Intent(getActivity(), GeneralSubActivity.class);
                    intent.putExtra("key_class", ProCommentsFragment.class.getName());
                    intent.putExtra("key_title", getString(R.string.activity_commends_title));
                    intent.putExtra(KEY_ACTIVITY_ID, activityId);
                    UiUtils.startActivity(getActivity(), intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting location here and stopping it in onPause keeps updates running only while the
        // screen is in the foreground.
        MapLocationProxy.getInstance().startLocation(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MapLocationProxy.getInstance().stopLocation();
    }

    public void requestNetwork() {
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("activityId", activityId);

        requestHttpPost(Protocol.ProtocolType.RECOMMEND_CONSUMER_ACTIVITYDETAIL, reqParams, ProDetailsEntity.class, getActivity(), false);
        setProgressShown(true);

    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
        super.onHttpSuccess(urlType, responseObj);
        ProDetailsEntity entity = (ProDetailsEntity) responseObj;

        // A success with a null result changes nothing, so btnLayout keeps its layout visibility.
        if (entity.success == 1) {
            if (entity.result != null) {
                initView(entity.result);
            }
        } else {
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(this, msg, Style.ALERT);
        }
    }

    private void initView(ProDetailsEntity.ProDetails result) {
        // The button bar is revealed only once details have arrived.
        btnLayout.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(result.pic, logo, optionsThumbNail);
        // 活动时间
        String timer = DateUtils.getDate1(result.startTime) + getString(R.string.pro_details_timer_fengefu) + DateUtils.getDate1(result.endTime);
        ((TextView) findViewById(R.id.pro_details_time)).setText(timer);
        // 下面开始组装品牌数据,由于有多个品牌,所以要分成几组显示
        map.put("brands", result.brands);
        // Both keys are always put, even when a list is null, and the adapter receives this shared
        // map.
        map.put("prizes", result.prizes);

        // Today as a yyyyMMdd number. For example, 5 March 2024 gives 20240305, to be compared
        // with the days of startTime and endTime.
        long now =System.currentTimeMillis();
        // SimpleDateFormat uses the device's default time zone, so day boundaries follow local
        // time.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
        // Comparing whole-day numbers instead of milliseconds makes both ends inclusive: on the
        // start day or the end day the numbers are equal, so neither comparison is true and the
        // button stays visible.
        long today=Long.valueOf(formatter.format(now));

        // The buy button is hidden before the start day and after the end day.
        if (Long.valueOf(formatter.format(result.startTime)) > today || Long.valueOf(formatter.format(result.endTime)) < today){
            buy.setVisibility(View.GONE);
        }else {
            buy.setVisibility(View.VISIBLE);
        }

        // 刷新数据
        refreshListView(map);
    }

    /**
     * 刷新内容列表
     */
    private void refreshListView(Map<String, List> map) {
        // 活动列表
        ProDetailsAdapter adapter = new ProDetailsAdapter(this, map);
        // A fresh adapter is built for each response and replaces the previous one.
        groupListView.setAdapter(adapter);
        groupListView.setGroupIndicator(null);
        // Returning true consumes group clicks, so groups cannot be collapsed; together with the
        // expandGroup loop, every group stays open.
        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groupListView.expandGroup(i);
        }
        // Scrolls back to the top after the adapter change.
        groupListView.scrollTo(0, 0);
    }

    /**
     * ***************************************分享*************************************
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.pop_share_title));
        // Item ids 1 and 2 are the ones onContextItemSelected dispatches on.
        menu.add(0, MENU_SHARE_WECHAT, 0, getString(R.string.pop_share_weix));
        menu.add(0, MENU_SHARE_MOMENTS, 0, getString(R.string.pop_share_friend_circle));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SHARE_WECHAT:
                // 微信
                wechatShare(0);
                break;
            case MENU_SHARE_MOMENTS:
                // 朋友圈
                wechatShare(1);
                break;

            default:
                break;
        }
        // Returns true for every item, including unknown ids, so the menu selection is always
        // reported as handled.
        return true;
    }

    @Override
    protected void actionBarGoPressed() {
        if (SystemInfo.userNeedLogin(mContext)) {
            UiUtils.startLoginActivity(getActivity());
        }
        // When login is needed, the login screen is started, and the share menu is opened in
        // either case.
        openContextMenu(logo);
        super.actionBarGoPressed();
    }

    private void wechatShare(int flag) {
        // The shared picture is the bundled share drawable, not the activity's own image.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share);

        // insertImage writes a copy of the bitmap into the shared gallery on every share, to get a
        // content Uri for EXTRA_STREAM. It returns null when the insert fails.
        String imagePath = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bmp, null, null);
        if (imagePath == null) {
            UiUtils.showCrouton(this, getString(R.string.share_image_fail), Style.ALERT);
            return;
        }
        // insertImage returns the new gallery entry's content Uri as a string, which becomes the
        // EXTRA_STREAM value.
        Uri uriToImage = Uri.parse(imagePath);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        // An explicit component sends the share straight to WeChat; without a matching activity,
        // an alert is shown instead.
        ComponentName componentName = isHaveWeiXin(shareIntent, flag);
        if (componentName != null) {
            shareIntent.setComponent(componentName);
            startActivity(shareIntent);
        } else {
            UiUtils.showCrouton(this, getString(R.string.no_wx), Style.ALERT);
        }
    }

    private ComponentName isHaveWeiXin(Intent shareIntent, int flag) {
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, PackageManager.GET_INTENT_FILTERS);
        ComponentName componentName = null;
        for (int i = 0; i < resolveInfoList.size(); i++) {
            // The first entry from the com.tencent.mm package wins. Flag 0 targets the ShareImgUI
            // chat screen and any other flag targets ShareToTimeLineUI for moments.
            if (TextUtils.equals(resolveInfoList.get(i).activityInfo.packageName, "com.tencent.mm")) {
                if (flag == 0) {
                    componentName = new ComponentName(resolveInfoList.get(i).activityInfo.packageName, "com.tencent.mm.ui.tools.ShareImgUI");
                } else {
                    componentName = new ComponentName(resolveInfoList.get(i).activityInfo.packageName, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                }
                break;
            }
        }
        // Null when no activity from that package was found.
        return componentName;
    }

    private String buildTransaction(final String type) {
        // A null type gives only the current milliseconds; otherwise the type is prefixed to them.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}

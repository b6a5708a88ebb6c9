/*
 * Claims a coupon by posting the "id" extra from the hosting activity's intent to ROB_COUPONS once
 * the view exists, then shows the result. A reply with success 1 fills the coupon card, showing
 * the store, type, value, end date, description, address and phone, and opens a message dialog
 * that closes after three seconds. A reply with 2 switches to the failure layout; any other code
 * shows a crouton. The card colours follow colorType, and the QR code loads from codePic. Tapping
 * the address opens a map screen, and tapping the phone number starts a call.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.CouponDetailEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

/**
 * 领取优惠券 ：
 * 1.提交后台
 * 2.成功读取详情页面，（优惠券详情）
 *
 */
public class QiangYouHuiDetailFragment extends BaseHttpFragment {
    /**
     * Key of the coupon id extra, read from the host activity's intent rather than from the
     * fragment arguments.
     */
    public static final String ID = "id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_coupon_result, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The request starts only after the view exists, so initView and showFail can find their
        // views when the reply arrives.
        super.onViewCreated(view, savedInstanceState);
        // request data after fragment prepared
        requestNetwork();
    }

    /**
     * init view
     *
     * @param result
     */
    private void initView(final CouponDetailEntity.CouponDetail result, String message) {
        View fragmentView = getView();
        // A missing view or result shows nothing, and layout1 keeps its state from the layout
        // file.
        if (fragmentView == null || result == null) {
            return;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // show message dialog that closes after 3 seconds
        UiUtils.showDialog3SecondClose(getActivity(), message);
        ((LinearLayout) fragmentView.findViewById(R.id.layout1)).setVisibility(View.VISIBLE);
        // store name
        ((TextView) fragmentView.findViewById(R.id.coupons_storename)).setText(result.storeName);
        ((TextView) fragmentView.findViewById(R.id.coupons_name)).setText(result.couponsType);
        ((TextView) fragmentView.findViewById(R.id.coupons_type)).setText(TextUtils.equals(
                getString(R.string.coupons_djq), result.couponsType) ? getString(R.string.coupons_money)
                : getString(R.string.coupons_lpmc));
        ((TextView) fragmentView.findViewById(R.id.coupons_money)).setText(result.name);
        ((TextView) fragmentView.findViewById(R.id.coupons_time)).setText(String.format(getString(R.string.coupons_time),
                (DateUtils.getDateTime2(Long.valueOf(result.endTime)))));

        ((TextView) fragmentView.findViewById(R.id.coupons_description)).setText(getString(R.string.coupons_description)
                + result.description);
        // 商铺名称
        ((TextView) fragmentView.findViewById(R.id.c_detail_store)).setText(result.storeName);

        // The card's middle image and header get colour backgrounds based on colorType below.
        ImageView mDetailMid = (ImageView) fragmentView.findViewById(R.id.coupons_mid);
        LinearLayout mDetailBg = (LinearLayout) fragmentView.findViewById(R.id.coupons_bg);

        // 商家地址
        ((TextView) fragmentView.findViewById(R.id.c_detail_store_addr)).setText(result.storeAddress);
        // 商家电话
        ((TextView) fragmentView.findViewById(R.id.c_detail_store_tel)).setText(String.format(
                getString(R.string.coupons_store_phone), result.storePhone));

        // colorType 1, 2 and 3 each pick a matching head and mid drawable pair; any other value
        // keeps the backgrounds from the layout.
        if (result.colorType == 1) {
            mDetailBg.setBackgroundResource(R.drawable.card_head1);
            mDetailMid.setBackgroundResource(R.drawable.card_mid1);

        }
        if (result.colorType == 2) {
            mDetailBg.setBackgroundResource(R.drawable.card_head2);
            mDetailMid.setBackgroundResource(R.drawable.card_mid2);

        }
        if (result.colorType == 3) {
            mDetailBg.setBackgroundResource(R.drawable.card_head3);
            mDetailMid.setBackgroundResource(R.drawable.card_mid3);

        }
        // 二维码
        ImageView mDetailCode = (ImageView) fragmentView.findViewById(R.id.c_detail_ucode);
        // qr_default is shown while loading, for an empty URI and on failure. RGB_565 uses two
        // bytes per pixel instead of four for ARGB_8888, and the QR image is cached on disk only.
        DisplayImageOptions optionsThumbNail = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.qr_default).showImageForEmptyUri(R.drawable.qr_default)
                .showImageOnFail(R.drawable.qr_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();

        // A null or empty codePic shows the qr_default placeholder through showImageForEmptyUri.
        ImageLoader.getInstance().displayImage(result.codePic, mDetailCode, optionsThumbNail);
        // 地址：打开商家地图
        ((TextView) fragmentView.findViewById(R.id.c_detail_store_addr)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // result is captured as final, so the map screen gets the coordinates, phone and
                // address from this reply.
                Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
                intent.putExtra("key_class", ShopAddresMapFragment.class.getName());
                intent.putExtra("key_title", result.storeName);
                intent.putExtra("lat", result.lat);
                intent.putExtra("lng", result.lng);
                intent.putExtra("title", result.storeName);
                intent.putExtra("phone", result.storePhone);
                intent.putExtra("addres", result.storeAddress);
                UiUtils.startActivity(getActivity(), intent);

            }
        });
        // 电话
        ((TextView) fragmentView.findViewById(R.id.c_detail_store_tel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // call store phone
                Uri uri = Uri.parse("tel:" + result.storePhone);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                UiUtils.startActivity(getActivity(), intent);
            }
        });
    }

    /**
     * 优惠券失败时显示
     */
    private void showFail() {
        // Without a view the failure layout cannot be shown, so the method returns quietly.
        View fragmentView = getView();
        if (fragmentView == null) {
            return;
        }
        ((LinearLayout) fragmentView.findViewById(R.id.layout1)).setVisibility(View.GONE);
        ((LinearLayout) fragmentView.findViewById(R.id.layout_result2)).setVisibility(View.VISIBLE);

    }

    private void requestNetwork() {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // getStringExtra returns null when the extra is missing, and that null is sent as
        // couponId.
        String id = getActivity().getIntent().getStringExtra(ID);
        params.put("couponId", id);
        // request post
        requestHttpPost(Protocol.ProtocolType.ROB_COUPONS, params, CouponDetailEntity.class, getActivity(), false);
        setProgressShown(true);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
        super.onHttpSuccess(urlType, responseObj);
        if (getActivity() == null || !isAdded()) {
            return;
        }
        CouponDetailEntity baseResult = (CouponDetailEntity) responseObj;
        // success 1 means the coupon was claimed, 2 means the claim was refused, and anything else
        // is a backend error.
        if (baseResult.success == 1) {
            initView(baseResult.result, baseResult.message);
        } else if (baseResult.success == 2) {
            // 优惠券领取失败
            showFail();
        } else {
            // 后台错误
            String msg = baseResult.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            // show crouton
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

}

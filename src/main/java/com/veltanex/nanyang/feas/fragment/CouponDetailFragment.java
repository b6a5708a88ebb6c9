/*
 * Shows one coupon, fetched by the id that the launching activity put in its intent. onViewCreated
 * sends the request, and onHttpSuccess passes a successful result to initView. initView fills the
 * texts, picks a colour scheme from colorType, loads the QR image, and wires two taps: the address
 * opens a map screen and the phone number places a call. A failed response shows an alert and
 * leaves the detail layout untouched.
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

/**
 * 优惠券详情页
 */
public class CouponDetailFragment extends BaseHttpFragment {

	/**
	 * Intent extra key, read as a long; when the extra is missing the id sent is 0.
	 */
	public static final String KEY_UICONID = "uiconId";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupon_detail, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The request is sent once the view exists, so initView can find its children when the
		// response arrives.
		requestNetwork(true);
	}

	private void initView(final CouponDetailEntity.CouponDetail result) {
		View view = this.getView();
		// With no view or no result nothing is filled, and the detail layout is never set visible.
		if (view == null || result == null) {
			return;
		}
		((LinearLayout) view.findViewById(R.id.layout_coupon_detail)).setVisibility(View.VISIBLE);
		((TextView)view.findViewById(R.id.coupons_storename)).setText(result.storeName);
		((TextView) view.findViewById(R.id.coupons_name)).setText(result.couponsType);
		((TextView) view.findViewById(R.id.coupons_type)).setText(getString(R.string.coupons_djq).equals(result.couponsType) ? getString(R.string.coupons_money) : getString(R.string.coupons_lpmc));
		((TextView) view.findViewById(R.id.coupons_money)).setText(result.name);
		((TextView) view.findViewById(R.id.coupons_time)).setText(String.format(getString(R.string.coupons_time), DateUtils.getDateTime2(Long.valueOf(result.endTime))));
		((TextView) view.findViewById(R.id.coupons_description)).setText(getString(R.string.coupons_description) + result.description);

		((TextView) view.findViewById(R.id.c_detail_store)).setText(result.storeName);
		ImageView mDetailMid = (ImageView) view.findViewById(R.id.coupons_mid);
		ImageView mDetailLevel = (ImageView) view.findViewById(R.id.c_detail_level);
		LinearLayout mDetailBg = (LinearLayout) view.findViewById(R.id.coupons_bg);
		((TextView) view.findViewById(R.id.c_detail_store_addr)).setText(result.storeAddress);
		((TextView) view.findViewById(R.id.c_detail_store_tel)).setText(String.format(getString(R.string.coupons_store_phone), result.storePhone));
		// colorType 1, 2 or 3 selects the matching head and middle drawables; any other value
		// leaves the backgrounds set by the layout.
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
		int storeLevel = result.storeLevel;
		ImageView mDetailCode = (ImageView) view.findViewById(R.id.c_detail_ucode);

		// QR image options: qr_default is shown while loading, for an empty URI and on failure.
		// RGB_565 uses 2 bytes per pixel instead of 4, IN_SAMPLE_INT downsamples by a whole-number
		// factor, and the image is cached on disk but not in memory.
		DisplayImageOptions optionsThumbNail = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.qr_default)
				.showImageForEmptyUri(R.drawable.qr_default)
				.showImageOnFail(R.drawable.qr_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
				.cacheOnDisk(true).build();

		// codePic is the image URI, so a null or empty value shows the placeholder.
		ImageLoader.getInstance().displayImage(result.codePic, mDetailCode,
				optionsThumbNail);
		((TextView) view.findViewById(R.id.c_detail_store_addr)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The click can arrive after the fragment has been detached.
				if(getActivity() ==null || !isAdded()){
					return;
				}
				// Opens GeneralSubActivity, which is given ShopAddresMapFragment by class name,
				// with the store coordinates and details as extras under the keys used here.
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
		((TextView) view.findViewById(R.id.c_detail_store_tel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(getActivity() ==null || !isAdded()){
					return;
				}
				// ACTION_CALL places the call directly instead of opening the dialer; Android
				// needs the CALL_PHONE permission for it.
				Uri uri = Uri.parse("tel:" + result.storePhone);
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				UiUtils.startActivity(getActivity(), intent);
			}
		});
	}

	/**
	 * 请求优惠券详情
	 */
	private void requestNetwork(boolean progress) {
		if(getActivity() ==null || !isAdded()){
			return;
		}
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The id is sent as text under "uconId"; a missing extra gives "0".
		requestParams.put("uconId", String.valueOf(getActivity().getIntent().getLongExtra(KEY_UICONID, 0)));
		// The response is parsed into CouponDetailEntity and comes back through onHttpSuccess.
		requestHttpPost(Protocol.ProtocolType.MY_COUPONS_DETAIL, requestParams, CouponDetailEntity.class,getActivity(),false);
		// Whether a progress indicator shows depends on the caller; onViewCreated passes true.
		setProgressShown(progress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if(getActivity() ==null || !isAdded()){
			return;
		}
		CouponDetailEntity entity = (CouponDetailEntity) responseObj;
		// A success value of 1 shows the details; any other value shows the server's message, or
		// the generic error text when that message is empty.
		if (entity.success == 1) {
			initView(entity.result);
		} else {
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

}

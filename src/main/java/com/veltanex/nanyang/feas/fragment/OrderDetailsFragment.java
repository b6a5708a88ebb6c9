/*
 * Loads and shows one order's details: source, store, code, time, points, total, status icon,
 * goods, prizes and the buyer's address and phone. onViewCreated starts an ORDER_DETAIL POST keyed
 * by the order id taken from the host activity's intent. The three-argument onHttpSuccess then
 * either passes the result to initView or shows an alert. initView fills the text fields, chooses
 * the status icon from the delivery mode and status, connects the chat and call buttons, and
 * inflates one row per item for the goods and prizes lists.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.SesstionDetailActivity;
import com.veltanex.nanyang.feas.network.Protocol.ProtocolType;
import com.veltanex.nanyang.feas.network.response.OrderDetailEntity;
import com.veltanex.nanyang.feas.network.response.OrderDetailEntity.OrderDetail;
import com.veltanex.nanyang.feas.network.response.OrderDetailEntity.OrderDetail.Brand;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;

public class OrderDetailsFragment extends BaseHttpFragment {
	/**
	 * Serves both as the intent extra the order id is read from and as the request parameter name
	 * sent to the server.
	 */
	public static final String KEY_ORDERID = "orderId";
	private TextView DetailFrom; // 哪里来的订单
	private TextView DetailShopName; // 店名
	private ImageView DetailStatus; // 订单状态
	private TextView DetailId; // 订单编号
	private TextView DetailTime; // 订单时间
	private TextView DetailUserAddress; // 用户收货地址
	private TextView DetailUserPhone; // 用户电话
	private TextView DetailAddress; // 收地址
	private TextView DetailIntegral; // 订单积分
	private LinearLayout DetailBrand; // 订单商品
	private TextView DetailPrice; // 订单总价
	private TextView DetailGift; // 订单礼物标题
	private LinearLayout DetailPrize; // 订单礼物
	private TextView DetailSession; // 店家会话
	private TextView DetailPhone; // 店家电话

	private static final String TAG = "OrderDetailsFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_detail, null);
		DetailFrom = (TextView) view.findViewById(R.id.order_detail_from);
		DetailShopName = (TextView) view.findViewById(R.id.order_detail_store_name);
		DetailStatus = (ImageView) view.findViewById(R.id.order_detail_state);
		DetailId = (TextView) view.findViewById(R.id.order_detail_id);
		DetailTime = (TextView) view.findViewById(R.id.order_detail_time);
		DetailIntegral = (TextView) view.findViewById(R.id.order_detail_integral);
		DetailBrand = (LinearLayout) view.findViewById(R.id.order_detail_brand);
		DetailPrice = (TextView) view.findViewById(R.id.order_detail_price);
		DetailPrize = (LinearLayout) view.findViewById(R.id.order_detail_prize);
		DetailSession = (TextView) view.findViewById(R.id.order_detail_session);
		DetailPhone = (TextView) view.findViewById(R.id.order_detail_phone);
		DetailGift = (TextView) view.findViewById(R.id.order_gift);
		DetailAddress = (TextView) view.findViewById(R.id.order_addres);
		DetailUserAddress = (TextView) view.findViewById(R.id.tv_order_review_shop_addres);
		DetailUserPhone = (TextView) view.findViewById(R.id.tv_order_review_shop_phone);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The request is sent before super.onViewCreated; the view fields it depends on were
		// already bound in onCreateView.
		requestNetwork();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(final OrderDetail result) {
		if (getActivity()!=null){
			// Each line puts a single order field into its own format string resource; the order
			// time is first turned into text by DateUtils.getDateTime1.
			DetailFrom.setText(String.format(getString(R.string.order_from), result.activityName));
			DetailShopName.setText(String.format(getString(R.string.order_store_name), result.storeName));
			DetailId.setText(String.format(getString(R.string.order_id), result.orderCode));
			DetailTime.setText(String.format(getString(R.string.order_time), DateUtils.getDateTime1(result.orderTime)));
			DetailIntegral.setText(String.format(getString(R.string.order_integral), result.orderIntegral));
			DetailPrice.setText(String.format(getString(R.string.order_price), result.totalPrice));
			//状态
			if(result.distribution == 2){
				DetailAddress.setVisibility(View.VISIBLE);
				DetailUserAddress.setVisibility(View.VISIBLE);
				DetailUserPhone.setVisibility(View.VISIBLE);
				if (result.status == 1) {
					DetailStatus.setBackgroundResource(R.drawable.order_no_send);
				}
				if (result.status == 2) {
					DetailStatus.setBackgroundResource(R.drawable.order_send);
				}
				if (result.status == 3) {
					DetailStatus.setBackgroundResource(R.drawable.order_finish);
				}
				if (result.status == 4) {
					DetailStatus.setBackgroundResource(R.drawable.order_unfinish);
				}
			}else if(result.distribution == 1){
				if (result.status == 1) {
					DetailStatus.setBackgroundResource(R.drawable.order_no);
				}
				if (result.status == 3) {
					DetailStatus.setBackgroundResource(R.drawable.order_finish);
				}
				if (result.status == 4) {
					DetailStatus.setBackgroundResource(R.drawable.order_unfinish);
				}
			}
			
			
			
			// The whole text is passed along with the label's length, which marks where the label
			// ends and the user's value begins.
			UiUtils.textBold(DetailUserAddress, getString(R.string.order_review_user_addres)+result.userAddress, getString(R.string.order_review_user_addres).length());
			UiUtils.textBold(DetailUserPhone, getString(R.string.order_review_user_phone)+result.userPhone, getString(R.string.order_review_user_phone).length());
			

			// The chat screen gets the store's loginName under "userId" and the store name under
			// "login_name".
			DetailSession.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null && isAdded()) {
						Intent intent = new Intent(getActivity(), SesstionDetailActivity.class);
						D.logv(TAG, "loginName = " + result.loginName);
						intent.putExtra("userId", result.loginName);
						intent.putExtra("login_name", result.storeName);
						UiUtils.startActivity(getActivity(), intent);
					}
				}
			});

			DetailPhone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (getActivity() != null && isAdded()) {
						// ACTION_CALL dials the store's number straight away instead of opening
						// the dialer, and Android requires the CALL_PHONE permission for it.
						Uri uri = Uri.parse("tel:" + result.storePhone);
						Intent intent = new Intent(Intent.ACTION_CALL, uri); // 表示我们要拨打电话
						UiUtils.startActivity(getActivity(), intent);
					}
				}
			});

			// 商品
			addBrands(result.brands, DetailBrand);

			// 礼物
			if (getActivity() != null && isAdded()) {

				// When there are no prizes, the title and the list are both hidden, so no empty
				// section shows.
				if (result.prizes.size() > 0) {
					DetailGift.setVisibility(View.VISIBLE);
					DetailPrize.setVisibility(View.VISIBLE);
					addItems(result.prizes, DetailPrize);
				} else {
					DetailGift.setVisibility(View.GONE);
					DetailPrize.setVisibility(View.GONE);
				}
			}
		}

	}

	// 动态添加礼物数据
	private void addItems(List<String> list, LinearLayout layout) {
		// Null or empty strings are skipped; a null or empty list returns before the layout is
		// cleared, so rows from an earlier response stay.
		if (list != null && list.size() > 0) {
			layout.removeAllViews();
			for (int index = 0; index < list.size(); index++) {
				String prize = list.get(index);
				if (!prize.isEmpty()) {
					// 创建礼物个体View
					View prizeView = createView(prize);
					layout.addView(prizeView);
				}
			}
		}
	}

	// 创建礼物个体View
	private View createView(String text) {

		// Each prize gets its own row inflated with a null parent, which is then added to the
		// container by the caller.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_textview, null);
		TextView name = (TextView) view.findViewById(R.id.tv_post_details_title);

		name.setText(text);
		return view;
	}

	// 动态添加购物车商品数据
	private void addBrands(List<Brand> brands, LinearLayout layout) {
		// Clears the goods container and adds one row per non-null brand; null entries are skipped
		// silently.
		if (brands != null && brands.size() > 0) {
			layout.removeAllViews();
			for (int index = 0; index < brands.size(); index++) {
				Brand brand = brands.get(index);
				if (brand != null) {
					// 创建商品个体View
					View brandView = createBrandView(brand);
					layout.addView(brandView);
				}
			}
		}
	}

	// 创建商品个体View
	private View createBrandView(Brand brand) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_textview_two, null);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		TextView price = (TextView) view.findViewById(R.id.tv_price);
		name.setText(brand.brandInfo);
		// The total is joined to a yen sign unchanged, so a value of 12.5 shows as "￥12.5".
		price.setText("￥" + brand.totalPrice);
		return view;
	}

	private void requestNetwork() {

		if (getActivity() != null && isAdded()) {
			// The order id comes from the host activity's intent, not from fragment arguments; if
			// the extra is missing, a null value goes into the request map.
			String orderId = getActivity().getIntent().getStringExtra(KEY_ORDERID);
			D.logv("----", orderId);
			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put(KEY_ORDERID, orderId);
			this.requestHttpPost(ProtocolType.ORDER_DETAIL, requestParams, OrderDetailEntity.class, getActivity(), false);
			this.setProgressShown(true);
		}
	}

	@Override
	protected void onHttpSuccess(ProtocolType urlType, Object responseObj, String rawString) {
		// This overload also gets the raw JSON, unlike the two-argument version used elsewhere.
		super.onHttpSuccess(urlType, responseObj, rawString);
		if (getActivity() != null && isAdded()) {
			OrderDetailEntity entity = (OrderDetailEntity) responseObj;
			// Only success 1 with a non-null result fills the screen; any other success value
			// shows the server message as an alert.
			if (entity.success == 1) {
				if (entity.result != null) {
					initView(entity.result);
				}
			} else {
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					// Uses the generic network-error text when the server message is empty or
					// null.
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		}
	}
};

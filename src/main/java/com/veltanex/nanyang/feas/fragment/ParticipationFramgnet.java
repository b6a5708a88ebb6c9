/*
 * Shows one activity's purchasable schemes in a list with a header and footer, and lets the user
 * pick a merchant, choose delivery and submit an order. bindClickEvent reads the activity and
 * store ids from the arguments and posts the detail request. onHttpSuccess stores the returned
 * schemes and prizes in the ParticipateJoinDataCache instance and builds the adapter through
 * initView. The adapter's callbacks update a static item counter and the price label, and
 * requestSubmit later reads the cached scheme counts to build the order. Selecting a merchant
 * returns through onActivityResult with MERCHANT_INFO and decides whether the delivery fields are
 * shown.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.SesstionDetailActivity;
import com.veltanex.nanyang.feas.adapter.ParticipationAdapter;
import com.veltanex.nanyang.feas.dbcache.ParticipateJoinDataCache;
import com.veltanex.nanyang.feas.model.SchemeItem;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.network.response.OrderJoinEntity;
import com.veltanex.nanyang.feas.network.response.ParticipationEntivity;
import com.veltanex.nanyang.feas.network.response.ParticipationEntivity.Participation;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParticipationFramgnet extends BaseHttpFragment {
	/**
	 * Request code for the merchant picker started in initView; onActivityResult only handles
	 * results carrying this code.
	 */
	public static final int MERCHANT_INFO = 0x000067;
	private static final String TAG = "ParticipationFramgnet";
	ListView listView;
	private long storeId;
	EditText phoneUser;
	EditText addresUser;
	TextView send;
	TextView submit;
	LinearLayout userInfo;
	ImageView sendType;
	CheckBox sendCb;
	private ParticipationAdapter<Participation.Schemes> adapter;
	private RelativeLayout selectMerchant;
	private String activityId;
	private String storeName;
	TextView name;
	TextView addres;
	TextView phone;
	TextView preView;
	ImageView stage;
	TextView chat;
	private String storeAdd;
	private Double storeLat;
	private Double storeLng;
	private String storePhone;
	private String loginName;
	/**
	 * 1 means no delivery, so the delivery widgets stay hidden until a merchant result sets
	 * another value.
	 */
	private int distribution = 1;
	/**
	 * Singleton cache that the click handlers write and requestSubmit reads, so scheme counts,
	 * address, phone and delivery mode survive between screens.
	 */
	private ParticipateJoinDataCache participateJoinDataCache = ParticipateJoinDataCache.getInstance();
	public static final String KEY_PARTICIPATION_STORELEVEL = "participation_storelevel";
	// 购物车
	private TextView shoppingCount;
	/**
	 * Static, so the counter outlives this instance and is shared by every instance; onDestroy
	 * sets it back to 0.
	 */
	public static int num;
	private RelativeLayout footLayout, shoppingCarLayout;
	private TextView commodityPrice;
	private InputMethodManager imm;

	/**
	 * Finds every view that later handlers touch, so those handlers depend on this having run.
	 * EventBus registration happens before the attachment check, so onDestroy's unregister always
	 * has a matching register.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_list, null);
		EventBus.getDefault().register(this);
		
		listView = (ListView) view.findViewById(R.id.lv_comment);
		if (getActivity() == null || !isAdded()) {
			return view;
		}
		View headerView = LinearLayout.inflate(getActivity(), R.layout.view_header_participation, null);
		View footerView = LinearLayout.inflate(getActivity(), R.layout.view_footer_participation, null);
		userInfo = (LinearLayout) footerView.findViewById(R.id.tv_participation_info);
		phoneUser = (EditText) footerView.findViewById(R.id.edt_participation_phone);
		addresUser = (EditText) footerView.findViewById(R.id.edt_participation_addres);
		submit = (TextView) view.findViewById(R.id.tv_participation_submit);
		preView = (TextView) view.findViewById(R.id.tv_participation_preview);

		sendCb = (CheckBox) footerView.findViewById(R.id.cb_participation_send);
		selectMerchant = (RelativeLayout) footerView.findViewById(R.id.tv_select_merchant);
		// 商户信息
		name = (TextView) footerView.findViewById(R.id.tv_participation_shop_name);
		send = (TextView) footerView.findViewById(R.id.tv_participation_shop_sendon);
		addres = (TextView) footerView.findViewById(R.id.tv_participation_addres);
		phone = (TextView) footerView.findViewById(R.id.tv_participation_phone);
		stage = (ImageView) footerView.findViewById(R.id.iv_participation_stage);
		chat = (TextView) footerView.findViewById(R.id.tv_participation_chat);
		// 购物车
		shoppingCount = (TextView) view.findViewById(R.id.shopping_count);
		footLayout = (RelativeLayout) view.findViewById(R.id.foot_sub_layout);
		shoppingCarLayout = (RelativeLayout) view.findViewById(R.id.shopping_car_layout);
		commodityPrice = (TextView) view.findViewById(R.id.commodity_price);

		// Adds the header and footer before any adapter is set, because initView attaches the
		// adapter later, after the network reply.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		return view;
	}

	/**
	 * Sums the price of every scheme with a non-zero count and shows it, hiding the label when the
	 * total is zero or less. When tChecked is set, the whole count is priced at tunitPrice. With
	 * an integer count of 23, tunitPrice 50 and hunitPrice 6, an unchecked scheme costs 2 × 50 + 3
	 * × 6 = 118, while a checked one costs 23 × 50 = 1150.
	 */
	private void calculateGift(List<Participation.Schemes> schemes) {
		double price = 0.0d;
		for (Participation.Schemes schemeItem : schemes) {
			if (schemeItem.count != 0) {
				if (schemeItem.tChecked) {
					price = price + (schemeItem.count * schemeItem.tunitPrice);
				} else {
					// every full ten is priced at tunitPrice, the remainder at hunitPrice
					if (schemeItem.count / 10 != 0) {
						price = price + (schemeItem.count / 10 * schemeItem.tunitPrice);
					}
					if (schemeItem.count % 10 > 0) {
						price = price + (schemeItem.count % 10 * schemeItem.hunitPrice);
					}
				}
			}
		}
		// 商品金额
		commodityPrice.setVisibility(View.VISIBLE);
		// The double total is appended as is, so 118 shows as "118.0".
		commodityPrice.setText(getString(R.string.commodity_price) + price);
		if (price <= 0.0d) {
			commodityPrice.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the adapter's add and minus callbacks to the static badge counter, and a single price
	 * listener to both the adapter and OrderReviewFragment's static hook. size is the number of
	 * schemes.
	 */
	private void changeTextCount(final int size) {
		ParticipationAdapter.Callback mCallback = new ParticipationAdapter.Callback() {
			@Override
			public void onAddTvClicked(int count) {
				// The counter rises first and is then capped at ten per scheme, so 3 schemes cap
				// it at 30.
				num++;
				if (num > (size * 10)) {
					num = size * 10;
				}
				// The badge is driven by the adapter's count for the clicked item. When that count
				// is 0, the badge is only hidden if the shared counter is also 0.
				if (count > 0) {
					shoppingCount.setVisibility(View.VISIBLE);
					shoppingCount.setText(num + "");
				} else if (num == 0) {
					shoppingCount.setVisibility(View.GONE);
				}
			}

			@Override
			public void onMinusTvClicked(int count) {
				// Keeps the counter from going below zero when minus is tapped with nothing
				// counted.
				if (num > 0) {
					num--;
				}
				if (num > 0) {
					shoppingCount.setVisibility(View.VISIBLE);
					shoppingCount.setText(num + "");
				} else if (num == 0) {
					shoppingCount.setVisibility(View.GONE);
				}
			}
		};
		PrizeChangeListener moneyCallback = new PrizeChangeListener() {

			@Override
			public void onPrizeChange(List<Participation.Schemes> newSchemes) {
				calculateGift(newSchemes);
			}
		};
		adapter.setCallback(mCallback);
		adapter.setMoneyChangeCallback(moneyCallback);
		// Registers the listener on a static field of OrderReviewFragment; onDestroy clears it
		// again.
		OrderReviewFragment.setMoneyChangeCallback(moneyCallback);

	}

	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		if (getActivity() == null || !isAdded()) {
			return;
		}
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// A missing "store_id" reads as 0, which both buttons treat as "no merchant chosen".
		storeId = getArguments().getLong("store_id");
		activityId = getArguments().getString("activity_id");
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getActivity() == null || !isAdded()) {
					return;
				}

				// Submitting requires a chosen store first, and then a logged-in user;
				// moveToLoginActivity returning true ends the tap.
				if (storeId == 0) {
					UiUtils.showCrouton(getActivity(), getString(R.string.join_store_id), Style.ALERT);
				} else {
					if (UiUtils.moveToLoginActivity(getActivity())) {
						return;
					}
					requestSubmit();
				}
			}
		});
		preView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getActivity() == null || !isAdded()) {
					return;
				}

				// Preview needs a store and at least one cached scheme with a count above zero.
				// The typed address and phone are copied into the cache before OrderReviewFragment
				// opens.
				if (storeId != 0) {
					boolean hasCount = false;
					List<Participation.Schemes> packages = participateJoinDataCache.getPakageList();
					for (Participation.Schemes item : packages) {
						if (item.count > 0) {
							hasCount = true;
							break;
						}
					}
					if (hasCount) {
						participateJoinDataCache.setAddres(addresUser.getText().toString());
						participateJoinDataCache.setPhone(phoneUser.getText().toString());
						Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
						intent.putExtra("key_class", OrderReviewFragment.class.getName());
						intent.putExtra("key_title", getString(R.string.order_review_title));
						intent.putExtra("activity_id", activityId);
						intent.putExtra("store_id", storeId);

						UiUtils.startActivity(getActivity(), intent);
					} else {
						UiUtils.showCrouton(getActivity(), getString(R.string.join_activity_number), Style.ALERT);
					}
				} else {
					UiUtils.showCrouton(getActivity(), getString(R.string.join_store_id), Style.ALERT);
				}
			}
		});
		// The detail request goes out here, with storeId still 0 unless the arguments carried one.
		requestNetwork(true);
	}

	/**
	 * Refreshes the list so counts changed on another screen show up. If initView returned before
	 * building the adapter, it only logs.
	 */
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			D.logv(TAG, "adapter is null");
		}
		// Hides the badge when nothing is counted, but the text is still set so it is current when
		// shown again.
		if (num <= 0) {
			shoppingCount.setVisibility(View.GONE);
		}
		shoppingCount.setText(num + "");
		D.logv(TAG, "onResume");
	}

	/**
	 * Only MERCHANT_INFO results with data are handled. The merchant's id, contact details and
	 * delivery mode replace the fields, the merchant views are shown and click actions are bound
	 * to them.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (getActivity() == null || !isAdded()) {
			return;
		}

		switch (requestCode) {
		case MERCHANT_INFO:
			if (data != null) {
				storeId = data.getLongExtra("storeId", 0);
				storeName = data.getStringExtra("storeName");
				storeAdd = data.getStringExtra("storeAdd");
				storePhone = data.getStringExtra("storePhone");
				storeLat = data.getDoubleExtra("storeLat", 0);
				storeLng = data.getDoubleExtra("storeLng", 0);
				loginName = data.getStringExtra("storeloginName");
				// Defaults to 0 when the extra is missing, not to the field's initial 1, so
				// whetherOrNotSend then shows the delivery options.
				distribution = data.getIntExtra("distribution", 0);
				D.logv(TAG, "onActivityResult --distribution = " + distribution);

				name.setText(storeName);
				UiUtils.textSpanColor(addres, getString(R.string.select_shop_addres) + storeAdd, Color.BLUE, 5);
				// The listeners are bound here rather than in onCreateView because they read the
				// store fields that this result has just set.
				addres.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
						intent.putExtra("key_class", ShopAddresMapFragment.class.getName());
						intent.putExtra("key_title", storeName);
						intent.putExtra("lat", storeLat);
						intent.putExtra("lng", storeLng);
						intent.putExtra("title", storeName);
						intent.putExtra("phone", storePhone);
						intent.putExtra("addres", storeAdd);
						UiUtils.startActivity(getActivity(), intent);
					}
				});
				chat.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (getActivity() != null) {
							Intent intent = new Intent(getActivity(), SesstionDetailActivity.class);
							D.logv(TAG, "loginName = " + loginName);
							intent.putExtra("userId", loginName);
							intent.putExtra("login_name", storeName);
							UiUtils.startActivity(getActivity(), intent);
						}
					}
				});
				UiUtils.textSpanColor(phone, getString(R.string.select_shop_phone) + storePhone, Color.BLUE, 5);
				phone.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Dials only when the phone string is not empty. ACTION_CALL places the
						// call directly instead of opening the dialer.
						if (!storePhone.isEmpty()) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + storePhone));
							startActivity(intent);
						}
					}
				});
				getArguments().getInt(KEY_PARTICIPATION_STORELEVEL);
				name.setVisibility(View.VISIBLE);
				addres.setVisibility(View.VISIBLE);
				phone.setVisibility(View.VISIBLE);
				stage.setVisibility(View.VISIBLE);
				chat.setVisibility(View.VISIBLE);
				// Stores the merchant name in the cache alongside the scheme data.
				participateJoinDataCache.setName(storeName);
				whetherOrNotSend();
			}
			break;
		}
	}

	/**
	 * distribution 1 hides the send label, checkbox and user info. Any other value shows the
	 * checkbox and info, shows the send label only when a store is set, and clears the cached
	 * address and phone so none carries over from an earlier choice.
	 */
	private void whetherOrNotSend() {
		D.logv(TAG, "distribution = " + distribution);
		if (distribution == 1) {
			send.setVisibility(View.GONE);
			sendCb.setVisibility(View.GONE);
			userInfo.setVisibility(View.GONE);
		} else {
			sendCb.setVisibility(View.VISIBLE);
			userInfo.setVisibility(View.VISIBLE);
			if (storeId != 0) {
				send.setVisibility(View.VISIBLE);
			}
			participateJoinDataCache.setAddres("");
			participateJoinDataCache.setPhone("");
		}
	}

	/**
	 * Posts the activity and store ids for the detail; storeId is sent as the text "0" when no
	 * merchant is set. The reply arrives in onHttpSuccess.
	 */
	private void requestNetwork(boolean showMask) {
		if (getActivity() == null || !isAdded()) {
			return;
		}

		Map<String, String> requestParams = new HashMap();
		requestParams.put("activityId", activityId);
		requestParams.put("storeId", String.valueOf(storeId));
		requestHttpPost(Protocol.ProtocolType.RECOMMEND_TOINACTIVITYDETAIL, requestParams, ParticipationEntivity.class, getActivity(), false);

		setProgressShown(showMask);
	}

	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (getActivity() == null || !isAdded()) {
			return;
		}

		// Dispatches on the protocol's enum name: detail, order submit, or any other type read as
		// a plain BaseEntity.
		if (urlType.name().equals("RECOMMEND_TOINACTIVITYDETAIL")) {
			ParticipationEntivity entity = (ParticipationEntivity) responseObj;
			if (entity.success == 1) {
				if (entity.result != null) {
					// The cached list set here is the same list initView hands to the adapter, so
					// the adapter's count changes are what preview and requestSubmit read.
					participateJoinDataCache.setPakageList(entity.result.schemes);
					participateJoinDataCache.setPrizeinfos(entity.result.prizeinfos);
					initView(entity.result);
				}
			} else {
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		} else if (urlType.name().equals("RECOMMEND_SUBACTIVITYINFO")) {
			OrderJoinEntity entity = (OrderJoinEntity) responseObj;
			if (entity.success == 1) {
				UiUtils.showCrouton(getActivity(), getString(R.string.common_success), Style.CONFIRM);
				// On a successful order, the crouton is shown and finishAfterCrouton is called
				// before the order details screen opens with the returned orderId.
				finishAfterCrouton();
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_class", OrderDetailsFragment.class.getName());
				intent.putExtra("key_title", getString(R.string.order_details));
				intent.putExtra("orderId", entity.result.orderId);
				UiUtils.startActivity(getActivity(), intent);
			} else {
				// A refused order makes submit tappable again.
				submit.setEnabled(true);
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		} else {
			BaseEntity entity = (BaseEntity) responseObj;
			if (entity.success == 1) {
				UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
				finishAfterCrouton();
				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_class", OrderDetailsFragment.class.getName());
				intent.putExtra("key_title", getString(R.string.order_details));
				UiUtils.startActivity(getActivity(), intent);
			} else {
				String msg = entity.message;
				if (TextUtils.isEmpty(msg)) {
					msg = getString(R.string.common_network_error);
				}
				UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
			}
		}
	}

	/**
	 * Fills the footer from saved preferences and puts the cursor at the end of each field. Each
	 * detail load resets the cached delivery mode to 1 (pickup), even if the checkbox is still
	 * ticked. The adapter is only built when schemes came back.
	 */
	private void initView(Participation result) {
		if (getActivity() == null) {
			return;
		}
		footLayout.setVisibility(View.VISIBLE);
		shoppingCarLayout.setVisibility(View.VISIBLE);
		phoneUser.setText("" + PreferenceSettings.getSettingString(getActivity(), PreferenceSettings.SettingsField.PHONE, ""));
		addresUser.setText("" + PreferenceSettings.getSettingString(getActivity(), PreferenceSettings.SettingsField.ADDRESS, ""));
		addresUser.setSelection(addresUser.getText().toString().length());
		phoneUser.setSelection(phoneUser.getText().toString().length());

		participateJoinDataCache.setSendIn(1);
		selectMerchant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (getActivity() == null || !isAdded()) {
					return;
				}

				Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
				intent.putExtra("key_class", MerchantsFragment.class.getName());
				intent.putExtra("key_title", getString(R.string.select_merchants_title));
				intent.putExtra("activity_id", activityId);
				// Started for a result so the choice comes back to onActivityResult under
				// MERCHANT_INFO.
				startActivityForResult(intent, MERCHANT_INFO);
			}
		});
		sendCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking copies the current address and phone into the cache and sets delivery
				// mode 2. Unticking clears them, hides the keyboard and sets mode 1. requestSubmit
				// then sends this mode as "distribution".
				if (isChecked) {
					participateJoinDataCache.setAddres(addresUser.getText().toString());
					participateJoinDataCache.setPhone(phoneUser.getText().toString());
					participateJoinDataCache.setSendIn(2);
				} else {
					participateJoinDataCache.setAddres("");
					participateJoinDataCache.setPhone("");
					imm.hideSoftInputFromWindow(phoneUser.getWindowToken(), 0);
					participateJoinDataCache.setSendIn(1);
				}
			}
		});
		// Without schemes there is no adapter, so onResume's refresh and changeTextCount are
		// skipped.
		if (result.schemes == null || result.schemes.size() <= 0) {
			return;
		}
		if (getActivity() == null || !isAdded()) {
			return;
		}

		adapter = new ParticipationAdapter<Participation.Schemes>(getActivity(), participateJoinDataCache.getPakageList());
		adapter.setParentFragment(this);
		listView.setAdapter(adapter);
		D.logv(TAG, result.schemes.size());
		changeTextCount(result.schemes.size());
	}

	public void refreshCount() {
	}

	/**
	 * Builds one SchemeItem per cached scheme with a non-zero count; the unit string depends on
	 * tChecked. Nothing is sent when no scheme is counted. In delivery mode 2 both the address and
	 * the phone must be non-empty; otherwise the empty address and phone strings are sent.
	 */
	private void requestSubmit() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		String addres = "";
		String phone = "";
		List<SchemeItem> schemes = new ArrayList();

		for (Participation.Schemes schemeItem : participateJoinDataCache.getPakageList()) {

			SchemeItem item = new SchemeItem();

			if (schemeItem.count != 0) {

				if (schemeItem.tChecked) {
					item.brandId = schemeItem.brandId;
					item.brandUnit = getString(R.string.participation_tiao);
					item.num = schemeItem.count;
				} else {
					item.brandId = schemeItem.brandId;
					item.brandUnit = getString(R.string.participation_he);
					item.num = schemeItem.count;
				}
				schemes.add(item);
			}
		}
		if (schemes.size() == 0) {
			if (getActivity() != null && isAdded()) {
				UiUtils.showCrouton(getActivity(), getString(R.string.join_activity_number), Style.ALERT);
			}
			return;
		}

		if (participateJoinDataCache.getSendIn() == 2) {
			addres = addresUser.getText().toString();
			phone = phoneUser.getText().toString();
			if (TextUtils.isEmpty(addres)) {
				UiUtils.showCrouton(getActivity(), R.string.participation_send_error, Style.ALERT);
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				UiUtils.showCrouton(getActivity(), R.string.participation_send_error, Style.ALERT);
				return;
			}
		}
		HashMap<String, String> requestParams = new HashMap();
		requestParams.put("activityId", String.valueOf(activityId));
		Gson gson = new Gson();
		requestParams.put("distribution", String.valueOf(participateJoinDataCache.getSendIn()));
		// The chosen items go to the server as one JSON array string made by Gson.
		requestParams.put("schemes", gson.toJson(schemes));
		requestParams.put("storeId", String.valueOf(storeId));
		requestParams.put("address", addres);
		requestParams.put("phone", phone);
		requestHttpPost(Protocol.ProtocolType.RECOMMEND_SUBACTIVITYINFO, requestParams, OrderJoinEntity.class, getActivity(), false);

		setProgressShown(true);
		// Submit is disabled after the request goes out so a second tap cannot place a duplicate
		// order. A refused order or onHttpFailure enables it again.
		submit.setEnabled(false);
	}

	/**
	 * Any network failure enables submit again so the user can retry.
	 */
	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		submit.setEnabled(true);
	}

	/**
	 * EventBus string events: "finish" closes the host activity and "back" reloads the detail with
	 * the loading mask.
	 */
	public void onEvent(String message) {
		if (getActivity() == null || !isAdded()) {
			return;
		}

		if (message.equals("finish")) {
			getActivity().finish();
		}
		if (message.equals("back")) {
			requestNetwork(true);
		}
	}

	/**
	 * Unregisters from EventBus, drops the static callback on OrderReviewFragment, and resets the
	 * static counter so the next instance starts at zero.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		OrderReviewFragment.setMoneyChangeCallback(null);
		num = 0;
	}

}

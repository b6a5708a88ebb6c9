/*
 * Shows a review of the package selections held in the join cache, lets the user change each count
 * and unit, recomputes the price, points and gifts, and posts the order. onCreateView loads the
 * shared schemes list, and bindClickEvent then fills the views, builds the adapter and wires the
 * buttons. The adapter edits the same Schemes objects that calculateGift and the submit path read.
 * A submit tap posts SUBMIT_CLICK, UpdateListTask rebuilds schemeItems off the main thread,
 * UPDATE_LIST then runs requestNetwork, and the reply opens the order details screen.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.adapter.BaseCommonAdapter;
import com.veltanex.nanyang.feas.dbcache.ParticipateJoinDataCache;
import com.veltanex.nanyang.feas.model.SchemeItem;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.OrderJoinEntity;
import com.veltanex.nanyang.feas.network.response.ParticipationEntivity.Participation.Priz;
import com.veltanex.nanyang.feas.network.response.ParticipationEntivity.Participation.Schemes;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderReviewFragment extends BaseHttpFragment {
	public static final String KEY_BACK = "back";
	public static final String KEY_FINISH = "finish";
	public static final String TAG = "OrderReviewFragment";
	private ListView listView;
	/**
	 * Singleton cache that supplies the store name, package list, delivery mode, saved address and
	 * phone, and prize tiers.
	 */
	private ParticipateJoinDataCache dataCache = ParticipateJoinDataCache.getInstance();
	private CartAdapter<Schemes> adapter;
	/**
	 * Taken from the cache in onCreateView and handed to the adapter, so count and unit edits in
	 * the list land in these same objects.
	 */
	private List<Schemes> schemes;
	/**
	 * Only filled by updataSchemeList on submit, then serialised as the order's schemes parameter.
	 */
	private List<SchemeItem> schemeItems;
	/**
	 * Static, so one listener is shared by every instance and outlives any single fragment.
	 */
	private static PrizeChangeListener moneyCallback;
	TextView shop;
	TextView money;
	TextView integer;
	TextView gift;
	EditText phone;

	EditText userAddres;

	TextView submit;

	TextView cancel;

	RelativeLayout reviewAddr;

	private TextView address;

	private TextView phoneText;

	/**
	 * Message codes for handler: the first starts the list rebuild and the second sends the
	 * request.
	 */
	private static final int SUBMIT_CLICK = 0;
	private static final int UPDATE_LIST = 1;
	private Callback mCallback;

	/**
	 * Must run before bindClickEvent, which reads the views and schemes set here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_review, null);
		shop = (TextView) view.findViewById(R.id.tv_order_review_shop_name);
		listView = (ListView) view.findViewById(R.id.lv_comment);
		money = (TextView) view.findViewById(R.id.tv_order_review_money);
		integer = (TextView) view.findViewById(R.id.tv_order_review_integer);
		gift = (TextView) view.findViewById(R.id.tv_order_review_shop_gift);
		phone = (EditText) view.findViewById(R.id.tv_order_review_shop_phone);
		userAddres = (EditText) view.findViewById(R.id.tv_order_review_shop_addres);
		submit = (TextView) view.findViewById(R.id.tv_order_review_submit);
		cancel = (TextView) view.findViewById(R.id.tv_order_review_cancel);
		reviewAddr = (RelativeLayout) view.findViewById(R.id.rl_order_review);
		address = (TextView) view.findViewById(R.id.tv_order_review_address);
		phoneText = (TextView) view.findViewById(R.id.tv_order_review_phone);
		textBold(address);
		textBold(phoneText);
		schemes = dataCache.getPakageList();
		return view;
	}

	/**
	 * Sets fake bold on the view's paint, so the text draws bold without a bold typeface.
	 */
	private void textBold(TextView textView) {
		TextPaint paint = textView.getPaint();
		paint.setFakeBoldText(true);
	}

	/**
	 * Also calculates the totals once, so the price, points and gifts show before any edit.
	 */
	@Override
	protected void bindClickEvent() {
		super.bindClickEvent();
		if (getActivity() == null || !isAdded()) {
			return;
		}
		D.logv(TAG, "bindClickEvent");
		calculateGift(schemes);
		shop.setText(dataCache.getName());

		adapter = new CartAdapter<Schemes>(getActivity(), schemes);
		listView.setAdapter(adapter);
		// Sizes the list to show every row at full height, since the row count is fixed once here.
		setListViewHeightBasedOnChildren(listView);

		// Address and phone fields show only in delivery mode 2, the same mode in which
		// requestNetwork requires them.
		if (dataCache.getSendIn() == 2) {
			reviewAddr.setVisibility(View.VISIBLE);
		} else {
			reviewAddr.setVisibility(View.GONE);
		}
		// Prefills from the cache and puts the cursor at the end of the text.
		if (dataCache.getAddres() != null && !dataCache.getAddres().isEmpty()) {
			userAddres.setText(dataCache.getAddres());
			userAddres.setSelection(userAddres.getText().toString().length());
		}
		if (dataCache.getPhone() != null && !dataCache.getPhone().isEmpty()) {
			phone.setText(dataCache.getPhone());
			phone.setSelection(phone.getText().toString().length());
		}
		// Created here, so a submit before bindClickEvent has run finds no list.
		schemeItems = new ArrayList<SchemeItem>();
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at the tap, before the list rebuild and the request, so a second tap
				// cannot post the order twice. A refused input, onHttpFailure, or a reply whose
				// success is not 1 enables it again.
				submit.setEnabled(false);
				sendMessage(SUBMIT_CLICK);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null && isAdded()) {
					getActivity().finish();
					// Posts KEY_BACK to EventBus subscribers and resets the shared static counter
					// to 0.
					EventBus.getDefault().post(KEY_BACK);
					ParticipationFramgnet.num = 0;
				}
			}
		});
	}

	private void sendMessage(int what) {
		Message message = Message.obtain();
		message.what = what;
		handler.sendMessage(message);
	}

	/**
	 * A Handler built with no looper binds to the thread that creates the fragment, so both steps
	 * start on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_CLICK:
				new UpdateListTask().execute();
				break;
			case UPDATE_LIST:
				requestNetwork();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Clears first, so a repeated submit does not add items twice; schemes with count 0 are left
	 * out. Each item takes the brand id and count, with a unit string that tChecked chooses.
	 */
	private void updataSchemeList() {
		schemeItems.clear();
		for (Schemes schemeItem : schemes) {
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
				schemeItems.add(item);
			}
		}
	}

	/**
	 * Runs updataSchemeList in the background, then onPostExecute posts UPDATE_LIST on the main
	 * thread so the request uses the finished list.
	 */
	private class UpdateListTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			updataSchemeList();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			sendMessage(UPDATE_LIST);
		}

	}

	/**
	 * Measures each row with unspecified specs, then sets the height to their sum plus one divider
	 * between each pair of rows. Example: 3 rows of 80 px and a 2 px divider give 240 + 2·2 = 244.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
				for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Inner class, so row clicks can call the fragment's calculateGift and read mCallback and
	 * moneyCallback.
	 */
	public class CartAdapter<T> extends BaseCommonAdapter<T> {

		public CartAdapter(Context context, int layoutResId, List<T> listData) {
			super(context, layoutResId, listData);
		}

		public CartAdapter(Context context, List<T> listData) {
			super(context, R.layout.list_item_participation, listData);
		}

		@Override
		protected Object createViewHolder(View view, Object data) {
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.addTv = (TextView) view.findViewById(R.id.btn_add);
			viewHolder.number = (TextView) view.findViewById(R.id.edt_count);
			viewHolder.name = (TextView) view.findViewById(R.id.tv_package_name);
			viewHolder.price = (TextView) view.findViewById(R.id.tv_package_price);
			viewHolder.minus = (TextView) view.findViewById(R.id.btn_minus);
			viewHolder.toggle = (ImageView) view.findViewById(R.id.btn_toggle);
			return viewHolder;
		}

		/**
		 * Listeners are made anew on each bind and capture this row's Schemes object, so edits
		 * reach the shared list.
		 */
		@Override
		protected void bindView(final Object holder, final int position, View view) {
			final ViewHolder viewHolder = (ViewHolder) holder;
			final Schemes schemeItem = (Schemes) mListDatas.get(position);
			if (schemeItem.tChecked) {
				viewHolder.name.setText(schemeItem.name);
				viewHolder.price.setText(mContext.getString(R.string.participation_info) + String.format(mContext.getString(R.string.tiao_price_hint), schemeItem.tunitPrice));
				viewHolder.toggle.setImageResource(R.drawable.bg_switch_off);
			} else {
				viewHolder.name.setText(schemeItem.name);
				viewHolder.price.setText(mContext.getString(R.string.participation_info) + String.format(mContext.getString(R.string.he_price_hint), schemeItem.hunitPrice));
				viewHolder.toggle.setImageResource(R.drawable.bg_switch_on);
			}
			// Add and minus parse this text back, so the shown value drives the next count.
			viewHolder.number.setText("" + schemeItem.count);
			viewHolder.minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int count = Integer.parseInt(viewHolder.number.getText().toString());
					// At 0 the count stays 0 and the static counter is untouched, but mCallback
					// and moneyCallback still fire.
					if (count > 0) {
						count--;
						ParticipationFramgnet.num--;
					}
					if (mCallback != null) {
						mCallback.onMinusTvClicked();
					}
					viewHolder.number.setText("" + count);
					schemeItem.count = count;
					D.logv(TAG, "minus---" + count);
					List<Schemes> newSchemes = (List<Schemes>) mListDatas;

					calculateGift(newSchemes);
					if (moneyCallback != null) {
						moneyCallback.onPrizeChange(newSchemes);
					}
					notifyDataSetChanged();
					if (parentFragment != null) {
						parentFragment.refreshCount();
					}
				}
			});
			viewHolder.addTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int count = Integer.parseInt(viewHolder.number.getText().toString().trim());
					count++;
					// The static counter grows only while the new count is at most 10, and the
					// count is then clamped to 10. Example: at 10, a tap yields 11, the counter is
					// left alone, and 10 is stored.
					if (count < 11) {
						ParticipationFramgnet.num++;
					}
					if (count >= 10) {
						count = 10;
					}
					// Fires before the new count is shown or stored.
					if (mCallback != null) {
						mCallback.onAddTvClicked();
					}
					viewHolder.number.setText("" + count);
					D.logv(TAG, "addTv---" + count);
					schemeItem.count = count;
					List<Schemes> newSchemes = (List<Schemes>) mListDatas;
					calculateGift(newSchemes);
					if (moneyCallback != null) {
						moneyCallback.onPrizeChange(newSchemes);
					}
					notifyDataSetChanged();
					if (parentFragment != null) {
						parentFragment.refreshCount();
					}
				}
			});
			// Switches the scheme between its two units without changing its count. The totals are
			// then recalculated under the other unit's pricing.
			viewHolder.toggle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					schemeItem.tChecked = !schemeItem.tChecked;
					List<Schemes> newSchemes = (List<Schemes>) mListDatas;
					calculateGift(newSchemes);
					if (moneyCallback != null) {
						moneyCallback.onPrizeChange(newSchemes);
					}
					notifyDataSetChanged();
				}
			});
		}

		class ViewHolder {
			TextView name, price, addTv, minus, number;
			ImageView toggle;
		}

		/**
		 * Null unless setParentFragment is called; when set, add and minus ask it to refresh its
		 * count.
		 */
		ParticipationFramgnet parentFragment;

		public void setParentFragment(ParticipationFramgnet parentFragment) {
			this.parentFragment = parentFragment;
		}
	}

	/**
	 * A tChecked scheme counts ten units per count at tunitPrice each. The other unit prices whole
	 * tens at tunitPrice and the rest at hunitPrice. Example: count 13, tunitPrice 50, hunitPrice
	 * 6 adds 13 units and 1·50 + 3·6 = 68.
	 */
	private void calculateGift(List<Schemes> schemes) {
		double price = 0.0;
		int totalNum = 0;
		int integerNum = 0;
		String giftStr = "";
		for (Schemes schemeItem : schemes) {
			if (schemeItem.count != 0) {
				if (schemeItem.tChecked) {
					// Example: integral 3 and count 2 add 3·10·2 = 60 points, 20 units and
					// 2·tunitPrice.
					integerNum += schemeItem.integral * 10 * schemeItem.count;
					totalNum += schemeItem.count * 10;
					price += schemeItem.tunitPrice * schemeItem.count;
				} else {
					integerNum += schemeItem.integral * schemeItem.count;
					totalNum += schemeItem.count;
					// Integer division, so the tens part is a whole number before it is multiplied
					// by the double price.
					if (schemeItem.count / 10 != 0) {
						price += schemeItem.count / 10 * schemeItem.tunitPrice;
					}
					if (schemeItem.count % 10 > 0) {
						price += (schemeItem.count % 10 * schemeItem.hunitPrice);
					}
				}
			}
		}
		List<Integer> thresholds = new ArrayList<Integer>();
		for (Priz prizeInfo : dataCache.getPrizeinfos()) {
			thresholds.add(prizeInfo.num);
		}
		// Thresholds are tried in the cache's prize order, each taking as many whole multiples as
		// remain. Example: 33 units with thresholds 10 then 3 give 3 of the first tier, leaving 3,
		// then 1 of the second. A zero threshold is skipped so it never divides.
		for (Integer threshold : thresholds) {
			if (totalNum != 0 && threshold != 0) {
				if (totalNum / threshold > 0) {
					int num = totalNum / threshold;
					totalNum -= threshold * num;
					for (Priz prizeInfo : dataCache.getPrizeinfos()) {
						if (prizeInfo.num == threshold) {
							// The multiplication binds before the concatenation, so each line
							// shows prizeNum times the multiple, then the name. Every prize
							// sharing this threshold adds a line.
							giftStr = giftStr + prizeInfo.prizeNum * num + prizeInfo.prizeName + "\n";
						}
					}
				}
			}
		}
		// UiUtils colours part of each formatted string in the common orange.
		UiUtils.textSpanColor3(money, String.format(getString(R.string.total_price_hint), price), getResources().getColor(R.color.common_orange), 6);
		UiUtils.textSpanColor3(integer, String.format(getString(R.string.order_review_integer), integerNum), getResources().getColor(R.color.common_orange), 9);

		gift.setText(giftStr);
	}

	/** 提交订单 **/
	private void requestNetwork() {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		String addres = "";
		String phoneNum = "";
		// Only in delivery mode 2 must both fields be filled, and each empty field gets the same
		// alert. Outside that mode empty strings are sent.
		if (dataCache.getSendIn() == 2) {
			addres = userAddres.getText().toString();
			phoneNum = phone.getText().toString();
			if (TextUtils.isEmpty(addres)) {
				UiUtils.showCrouton(getActivity(), R.string.participation_send_error, Style.ALERT);
				// Re-enabled because this path returns without a request.
				submit.setEnabled(true);
				return;
			}
			if (TextUtils.isEmpty(phoneNum)) {
				UiUtils.showCrouton(getActivity(), R.string.participation_send_error, Style.ALERT);
				submit.setEnabled(true);
				return;
			}
		}
		// The store and activity ids come from the fragment arguments, which the opener must
		// supply.
		long storeId = getArguments().getLong("store_id");
		String activityId = getArguments().getString("activity_id");

		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("activityId", String.valueOf(activityId));
		Gson gson = new Gson();
		requestParams.put("distribution", String.valueOf(dataCache.getSendIn()));
		requestParams.put("schemes", gson.toJson(schemeItems));
		requestParams.put("storeId", String.valueOf(storeId));
		requestParams.put("address", addres);
		requestParams.put("phone", phoneNum);
		requestHttpPost(Protocol.ProtocolType.RECOMMEND_SUBACTIVITYINFO, requestParams, OrderJoinEntity.class, getActivity(), false);
		// The progress indicator is shown after the request is handed to requestHttpPost.
		super.setProgressShown(true);
	}

	public static void setMoneyChangeCallback(PrizeChangeListener callback) {
		moneyCallback = callback;
	}

	// 提交成功 跳转到订单详情
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
		super.onHttpSuccess(urlType, responseObj, rawString);
		OrderJoinEntity entity = (OrderJoinEntity) responseObj;
		// Only a success of 1 counts as placed: it finishes after the crouton, posts KEY_FINISH
		// and opens OrderDetailsFragment with the new order id.
		if (entity.success == 1) {
			UiUtils.showCrouton(getActivity(), getString(R.string.common_success), Style.CONFIRM);
			finishAfterCrouton();
			EventBus.getDefault().post(KEY_FINISH);
			Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
			intent.putExtra("key_class", OrderDetailsFragment.class.getName());
			intent.putExtra("key_title", getString(R.string.order_details));
			intent.putExtra("orderId", entity.result.orderId);
			UiUtils.startActivity(getActivity(), intent);
		} else {
			submit.setEnabled(true);
			String msg = entity.message;
			// A reply without a message falls back to the generic network error text.
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	/**
	 * Re-enables submit, since the tap left it disabled.
	 */
	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		submit.setEnabled(true);
	}

	/**
	 * Hooks told of add and minus taps in the rows.
	 */
	public interface Callback {
		void onAddTvClicked();

		void onMinusTvClicked();
	}

	public void setCallback(Callback mCallback) {
		this.mCallback = mCallback;
	}
}

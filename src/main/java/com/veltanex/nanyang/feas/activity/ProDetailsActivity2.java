/*
 * Shows the details of one gift activity and lets a logged-in user share a bundled image to
 * WeChat. onCreate builds an expandable list with an inflated header holding the logo and a
 * footer. It then reads "activity_id" from the launching intent and posts a
 * RECOMMEND_GIFT_ACTIVITYDETAIL request. On success, onHttpSuccess hands a non-null result to
 * initView, which loads the picture, writes the start–end time and fills a single "prizes" group
 * into ProDetailsAdapter2. Two buttons check login first: one opens MyBarCodeFragment inside
 * GeneralSubActivity, and the other opens the share context menu registered on the logo.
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
import com.veltanex.nanyang.feas.adapter.ProDetailsAdapter2;
import com.veltanex.nanyang.feas.fragment.MyBarCodeFragment;
import com.veltanex.nanyang.feas.fragment.MyawardFragment;
import com.veltanex.nanyang.feas.model.Constants;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.ProDetailsEntity2;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.veltanex.nanyang.feas.tools.SystemInfo;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProDetailsActivity2 extends BaseHttpActivity {
	private LinearLayout footLayout;
	/**
	 * Reused across responses; initView puts only the "prizes" key, so each put replaces the
	 * previous list and the adapter always sees one entry.
	 */
	private Map<String, List> map = new HashMap<String, List>();
	ExpandableListView groupListView;
	ImageView logo;
	/**
	 * Set from the "activity_id" intent extra before the first request; if the extra is absent it
	 * is null and is sent as is.
	 */
	private String activityId;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	/**
	 * Item ids for the share context menu; onContextItemSelected maps MENU_SHARE_WECHAT to flag 0
	 * and MENU_SHARE_MOMENTS to flag 1.
	 */
	private final int MENU_SHARE_WECHAT = 1;
	private final int MENU_SHARE_MOMENTS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_details2);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		setActionBarTitle(getString(R.string.pro_details_title));
		rightActionBarEvent(getResources().getDrawable(R.drawable.my_award));
		groupListView = (ExpandableListView) findViewById(R.id.expandable_list_view);
		footLayout = (LinearLayout) findViewById(R.id.foot_layout);
		findViewById(R.id.pro_details_recommends).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Proceeds only when UiUtils.moveToLoginActivity returns false; otherwise nothing
				// else happens here.
				if (!UiUtils.moveToLoginActivity(getActivity())) {
					Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
					intent.putExtra("key_class", MyBarCodeFragment.class.getName());
					intent.putExtra("key_title", getString(R.string.pro_details_recommends));
					UiUtils.startActivity(getActivity(), intent);
				}
			}
		});
		findViewById(R.id.pro_details_online).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!UiUtils.moveToLoginActivity(getActivity())) {
					// Works only because logo is registered for a context menu further down in
					// onCreate; the menu itself is built in onCreateContextMenu.
					openContextMenu(logo);
				}

			}
		});

		View headerView = LinearLayout.inflate(mContext, R.layout.view_header_pro_details, null);
		logo = (ImageView) headerView.findViewById(R.id.iv_item_logo);
		// Header and footer are added here, before refreshListView calls setAdapter, which older
		// ListView versions require.
		groupListView.addHeaderView(headerView);
		// Registering the logo also means a long press on it opens the same share menu.
		registerForContextMenu(logo);

		View bottomView = LinearLayout.inflate(mContext, R.layout.view_bottom_pro_details, null);
		groupListView.addFooterView(bottomView);
		groupListView.setSelection(0);
		// Must be read before requestNetwork, which sends it as the "activityId" parameter.
		activityId = getActivity().getIntent().getStringExtra("activity_id");
		requestNetwork();
	}

	public void requestNetwork() {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("activityId", activityId);
		reqParams.put("client", "2");
		requestHttpPost(Protocol.ProtocolType.RECOMMEND_GIFT_ACTIVITYDETAIL, reqParams, ProDetailsEntity2.class, getActivity(), false);
		setProgressShown(true);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		ProDetailsEntity2 entity = (ProDetailsEntity2) responseObj;
		// Only success == 1 counts as success; a null result on success leaves the screen
		// unchanged.
		if (entity.success == 1) {
			// 接口调用成功
			if (entity.result != null) {
				initView(entity.result);
			}
		} else {
			// 接口调用失败
			String msg = entity.message;
			// An empty or null server message falls back to the generic network-error string.
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(this, msg, Style.ALERT);
		}
	}

	private void initView(final ProDetailsEntity2.ProDetails result) {
		footLayout.setVisibility(View.VISIBLE);
		// The same placeholder covers loading, an empty URL and a failed load; RGB_565 with
		// in-sample scaling reduces bitmap memory, and images are cached on disk but not in
		// memory.
		DisplayImageOptions optionsThumbNail = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default).showImageOnFail(R.drawable.image_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).cacheInMemory(false).build();
		ImageLoader.getInstance().displayImage(result.pic, logo, optionsThumbNail);
		// Both timestamps go through Long.valueOf and DateUtils.getDate1 and are joined by the
		// separator string, giving "start" + separator + "end".
		String time = DateUtils.getDate1(Long.valueOf(result.startTime)) + getString(R.string.pro_details_timer_fengefu) + DateUtils.getDate1(Long.valueOf(result.endTime));
		((TextView) findViewById(R.id.pro_details_time)).setText(time);
		map.put("prizes", result.prizeInfos);
		refreshListView(map);
	}

	private void refreshListView(Map<String, List> map) {
		// Builds a new adapter on every refresh instead of updating the old one.
		ProDetailsAdapter2 adapter = new ProDetailsAdapter2(this, map);
		groupListView.setAdapter(adapter);
		groupListView.setGroupIndicator(null); // 去掉group自带箭头

		groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the default collapse never happens and the
				// groups stay open.
				return true; // 拦截点击，group保持展开
			}
		});

		// Must run after setAdapter, because the group count comes from the adapter that was just
		// set.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			groupListView.expandGroup(i);// 默认展开
		}
		groupListView.scrollTo(0, 0);
	}

	@Override
	protected void actionBarGoPressed() {
		// super.actionBarGoPressed runs only on the logged-in branch, after the award screen has
		// been launched.
		if (SystemInfo.userNeedLogin(mContext)) {
			UiUtils.startLoginActivity(getActivity());
		} else {
			Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
			intent.putExtra("key_class", MyawardFragment.class.getName());
			intent.putExtra("key_title", getString(R.string.pro_details_my_reward));
			UiUtils.startActivity(getActivity(), intent);
			super.actionBarGoPressed();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.pop_share_title));
		// The item ids are the ones onContextItemSelected switches on, so these two must stay in
		// step.
		menu.add(0, MENU_SHARE_WECHAT, 0, getString(R.string.pop_share_weix));
		menu.add(0, MENU_SHARE_MOMENTS, 0, getString(R.string.pop_share_friend_circle));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SHARE_WECHAT:
			wechatShare(0);
			break;
		case MENU_SHARE_MOMENTS:
			wechatShare(1);
			break;
		}
		// Returns true for every item, including ids outside MENU_SHARE_WECHAT and MENU_SHARE_MOMENTS.
		return true;
	}

	/**
	 * 微信分享图片
	 * 
	 * @param flag
	 *            (0:分享到微信好友，1：分享到微信朋友圈)
	 */
	private void wechatShare(int flag) {
		// Each share inserts a new copy of the bundled image into the media store and shares the
		// returned content URI.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share);
		// insertImage returns null when the write fails, for example when storage is full.
		String imagePath = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bmp, null, null);
		if (imagePath == null) {
			UiUtils.showCrouton(this, getString(R.string.share_image_fail), Style.ALERT);
			return;
		}
		Uri uriToImage = Uri.parse(imagePath);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
		// A null component means no WeChat activity could be found for the intent; the user then
		// sees an alert and no activity is started.
		ComponentName componentName = isHaveWeiXin(shareIntent, flag);
		if (componentName != null) {
			shareIntent.setComponent(componentName);
			startActivity(shareIntent);
		} else {
			UiUtils.showCrouton(this, getString(R.string.no_wx), Style.ALERT);
		}
	}

	/**
	 * Queries every activity that can handle the image ACTION_SEND intent and stops at the first
	 * one whose package is WeChat's. Only the package is matched: the target class is then fixed
	 * by flag, so 0 gives ShareImgUI and any other value gives ShareToTimeLineUI. For example,
	 * flag 1 with WeChat installed yields WeChat's timeline share component. If no WeChat activity
	 * is found, it returns null.
	 */
	private ComponentName isHaveWeiXin(Intent shareIntent, int flag) {
		ComponentName componentName = null;
		List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(shareIntent, PackageManager.GET_INTENT_FILTERS);
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo info = resInfo.get(i);
			String packageName = info.activityInfo.packageName;
			if (TextUtils.equals("com.tencent.mm", packageName)) {
				if (flag == 0) {
					componentName = new ComponentName(resInfo.get(i).activityInfo.packageName, "com.tencent.mm.ui.tools.ShareImgUI");
				} else {
					componentName = new ComponentName(resInfo.get(i).activityInfo.packageName, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
				}
				break;
			}
		}
		return componentName;

	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}

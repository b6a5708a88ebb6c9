/*
 * Shows the signed-in user's profile (barcode image, avatar, name, coin balance, badge counts) or,
 * when not signed in, a login prompt, and opens the related sub-pages. Each time the fragment is
 * selected or resumed it reads the login flag from preferences, loads the cached CONSUMER_INFO
 * response into result, then, if signed in, posts a fresh request, and initView draws whatever
 * result holds. onHttpSuccess replaces result, redraws, sends the combined badge count to the
 * handler given through setArguments, stores the avatar index and rewrites the cache. Clicks first
 * call UiUtils.moveToLoginActivity and stop when it returns true.
 */
package com.veltanex.nanyang.feas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.activity.MyOrdersActivity;
import com.veltanex.nanyang.feas.activity.UserLoginActivity;
import com.veltanex.nanyang.feas.activity.WebViewActivity;
import com.veltanex.nanyang.feas.dbcache.HttpResponseCache;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.TabUserEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

/**
 * 
 * 空气币界面
 *
 */
public class TabUserFragment extends BaseHttpFragment implements View.OnClickListener {

		/**
		 * Copied from the LOGIN_STATE preference on each select or resume, defaulting to false;
		 * initView uses it to choose between the profile and the login prompt.
		 */
		private boolean isLogin = false;
		/**
		 * Request code: onActivityResult finishes the host activity when a result with this code
		 * comes back RESULT_OK.
		 */
		public static final int REQ_CODE = 100;
		/**
		 * Request code for the orders page: any result with this code triggers a silent refetch,
		 * whatever the result code.
		 */
		public static final int REQ_REFRESH = 101;
		public static final int REQ_BARCODE = 102;
	    public static final String KEY_BARCODE = "key_barcode";

		private RelativeLayout mLayoutNoLogin;
		private LinearLayout mRlMy;
		private ImageView mImgCode;
		private ImageView mImgIcon;
		private TextView mMyName;
		private TextView mMyIntegral;
		private ImageView mOrderHint;
		private TextView pointText1;
		private TextView pointText;

		/**
		 * Last successful user record, from the cache or the network; while it is null a signed-in
		 * user's view is left unchanged by initView.
		 */
		private TabUserEntity.TabUser result;


		/**
		 * Cache key, set in loadItemsFromDBCache; onHttpSuccess writes the new response under it,
		 * so the cache load must have run before a response is handled.
		 */
		private String cachedUrl;
		/**
		 * Receives the badge total; stays null until setArguments gets a non-null handler.
		 */
		private Handler mHandler = null;
		
		/**
		 * When true, the next onFragmentSelected or onResume skips the whole refresh and only
		 * clears the flag back to false.
		 */
		private boolean isBarcode = false;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_tab_user, null);
			return view;
		}

		@Override
		public void onFragmentSelected () {
			super.onFragmentSelected();
			if(isBarcode == false) {
				if(getActivity() != null && isAdded()) {
					// Login state is reread every time, so signing in or out elsewhere is picked
					// up on the next select.
					isLogin = PreferenceSettings.getSettingBoolean(getActivity(),
							PreferenceSettings.SettingsField.LOGIN_STATE, false);

					//优先从数据库缓存加载数据
					loadItemsFromDBCache();
					// The cache is loaded first so that result decides whether the spinner is
					// needed: with cached data the request runs silently.
					if (isLogin) {
						//如果缓存的result不为空，则不需要加载动画，否则显示加载动画
						if(result != null) {
							requestNetwork(false);//从网络加载数据
						}
						else {
							requestNetwork(true);//从网络加载数据
						}
					}
					// Runs right after the request is sent, so cached data (or the login prompt)
					// shows at once and onHttpSuccess redraws when the response arrives.
					initView();				
				}
			}
			else {
				isBarcode = false;
			}				
		}

		/**
		 * Repeats the onFragmentSelected refresh sequence, including the isBarcode skip-once
		 * check.
		 */
		@Override
		public void onResume() {
			super.onResume();
			if(isBarcode == false) {
				if(getActivity() != null && isAdded()) {
					isLogin = PreferenceSettings.getSettingBoolean(getActivity(),
							PreferenceSettings.SettingsField.LOGIN_STATE, false);

					//优先从数据库缓存加载数据
					loadItemsFromDBCache();
					if (isLogin) {
						//如果缓存的result不为空，则不需要加载动画，否则显示加载动画
						if(result != null) {
							requestNetwork(false);//从网络加载数据
						}
						else {
							requestNetwork(true);//从网络加载数据
						}
					}
					initView();					
				}			
			}					
		}
		
		
		/**
		 * mHandler is null until setArguments is given a non-null handler, so a call before that
		 * throws a NullPointerException. The value is placed in the message data under the key
		 * "num".
		 */
		private void sendMessage(int what, int value) {
	        Message msg = Message.obtain();
	        msg.what = what;
	        Bundle data = new Bundle();
	        data.putInt("num", value);
	        msg.setData(data);
	        mHandler.sendMessage(msg);
	    }


		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			// The parameter is replaced by getView(), and the lookups below run only while
			// attached to an activity.
			view = getView();

			if(view != null && getActivity() != null && isAdded()) {
				mLayoutNoLogin = (RelativeLayout) view.findViewById(R.id.layout_no_login);
				mRlMy = (LinearLayout) view.findViewById(R.id.rl_my);
				mImgCode = (ImageView) view.findViewById(R.id.my_qr_bracode);
				mImgIcon = (ImageView) view.findViewById(R.id.img_icon);
				mMyName = (TextView) view.findViewById(R.id.my_name);
				mMyIntegral = (TextView) view.findViewById(R.id.my_integral);
				pointText1 = (TextView) view.findViewById(R.id.point_text1);
				pointText = (TextView) view.findViewById(R.id.point_text);				
				mOrderHint = (ImageView) view.findViewById(R.id.my_order_hint);

				view.findViewById(R.id.layout_no_login).setOnClickListener(this);
				view.findViewById(R.id.rl_my).setOnClickListener(this);

				view.findViewById(R.id.my_ywjl).setOnClickListener(this);
				view.findViewById(R.id.my_jfmx).setOnClickListener(this);
				view.findViewById(R.id.my_zjjl).setOnClickListener(this);
				view.findViewById(R.id.my_mshd).setOnClickListener(this);
				view.findViewById(R.id.my_scdd).setOnClickListener(this);
				//是否启用火眼金睛隐藏启用我的订单入口
				if (PreferenceSettings.getSettingBoolean(getActivity(), PreferenceSettings.SettingsField.ISNULL, true)){
					view.findViewById(R.id.my_order).setVisibility(View.GONE);
				}
				else {
					view.findViewById(R.id.my_order).setVisibility(View.VISIBLE);
					view.findViewById(R.id.my_order).setOnClickListener(this);
				}

				view.findViewById(R.id.my_leave).setOnClickListener(this);
				view.findViewById(R.id.my_kqb).setOnClickListener(this);
				
				view.findViewById(R.id.my_sys_settings).setOnClickListener(this);
				
			}
			
			super.onViewCreated(view, savedInstanceState);
		}

		/**
		 * Three outcomes: signed in with a result draws the profile; signed in without a result
		 * changes nothing; not signed in, or detached, shows the login prompt.
		 */
		private void initView() {
			if (isLogin && isAdded() && getActivity() != null) {
				if(result != null) {
					DisplayImageOptions optionsThumbNail = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.qr_default)
							.showImageForEmptyUri(R.drawable.qr_default)
							.showImageOnFail(R.drawable.qr_default)
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.cacheInMemory(false)
							.cacheOnDisk(true)
							.build();
					// Empty or failing barcode URLs fall back to qr_default; the image is cached
					// on disk but not in memory.
					ImageLoader.getInstance().displayImage(result.barcodePic, mImgCode, optionsThumbNail);
					// The avatar resource id is computed as headerPic - 1 past header_pic02:
					// headerPic 1 gives header_pic02, headerPic 3 gives header_pic02 + 2, so this
					// holds only while the header drawables have consecutive ids.
					mImgIcon.setImageResource(result.headerPic-1+R.drawable.header_pic02);
					mMyName.setText(result.userName);


					// A badge is shown only for a positive count; 0 or a negative value hides it.
					if (result.secKillCount > 0){
						pointText.setVisibility(View.VISIBLE);
						pointText.setText(result.secKillCount + "");
					}
					else {
						pointText.setVisibility(View.GONE);
					}

					if (result.prizeCount > 0){
						pointText1.setVisibility(View.VISIBLE);
						pointText1.setText(result.prizeCount + "");
					}
					else {
						pointText1.setVisibility(View.GONE);
					}


					mMyIntegral.setText(String.format(getString(R.string.my_integral), result.integral));
					
					mLayoutNoLogin.setVisibility(View.GONE);
					mRlMy.setVisibility(View.VISIBLE);	
					
					

					// isRead 2 shows the unread-order dot and 1 hides it; any other value leaves
					// the dot as it was.
					if(result.isRead == 2){
						mOrderHint.setVisibility(View.VISIBLE);
					}
					//订单已读，隐藏红点
					else if(result.isRead == 1){
						mOrderHint.setVisibility(View.GONE);
					}
					
				}

			} else {
				mLayoutNoLogin.setVisibility(View.VISIBLE);
				mRlMy.setVisibility(View.GONE);
			}
		}

		/**
		 * read from store
		 */
		private void loadItemsFromDBCache() {
			// The key is the CONSUMER_INFO protocol type's string form, the same key onHttpSuccess
			// writes to.
			cachedUrl = Protocol.ProtocolType.CONSUMER_INFO.toString();
			String cachedData = HttpResponseCache.getInstance()
					.geHttpDataResonse(cachedUrl);
			// A missing or empty cache entry, a failed parse, or a success value other than 1 all
			// leave result as it was.
			if(TextUtils.isEmpty(cachedData) == false) {
				TabUserEntity responseObject = (TabUserEntity) parseObjFromJson(
                        cachedData, TabUserEntity.class);
				if (responseObject != null) {
					if(responseObject.success == 1) {
						result = responseObject.result;
					    
					}					
				}
			}
		}

		/**
		 * read from network
		 * @param isShowProgress
		 */
		private void requestNetwork(boolean isShowProgress) {
			// Posts CONSUMER_INFO with no parameters; the flag only controls the spinner, and the
			// reply is handled in onHttpSuccess.
			if(getActivity() != null && isAdded()) {
				HashMap<String, String> requestParams = new HashMap<String, String>();
				requestHttpPost(Protocol.ProtocolType.CONSUMER_INFO, requestParams,
						TabUserEntity.class, getActivity(), false);
				setProgressShown(isShowProgress);
			}
		}

		@Override
		protected void onHttpSuccess(Protocol.ProtocolType urlType,
				Object responseObj, String responseString) {
			super.onHttpSuccess(urlType, responseObj, responseString);
			// Responses arriving after the fragment detached are dropped.
			if(getActivity() != null && isAdded()) {
			    TabUserEntity responseObject = (TabUserEntity) responseObj;
			    if (responseObject.success == 1){
			    	result = responseObject.result;
			    	initView();
					// Example: prizeCount 2 and secKillCount 3 send 5 with what = 1.
					int allNum = responseObject.result.prizeCount+responseObject.result.secKillCount;
					sendMessage(1,allNum);
			    	//保存从网络加载的头像信息到本地存储
			    	PreferenceSettings.setSettingInt(getActivity(),
							PreferenceSettings.SettingsField.HEADER_PIC, responseObject.result.headerPic);
			    	// The cache is rewritten only on success, so an error reply never replaces the
			    	// last good data.
			    	HttpResponseCache.getInstance()
					.updateHttpResponseCache(cachedUrl,responseString);		
			   }
			   else {
			    	String errorMsg = responseObject.message;
					// A missing server message falls back to the generic network error text.
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = getString(R.string.common_network_error);
					}
					UiUtils.showCrouton(getActivity(), errorMsg, Style.ALERT);				
				}
			}					
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(getActivity() != null && isAdded()) {
				//退出登录
				if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
						// A REQ_CODE result with RESULT_OK closes the whole host activity.
						getActivity().finish();
				}
				//刷新消费信息
				else if(requestCode == REQ_REFRESH) {
					// Refetches silently without touching the cache first; cachedUrl is already
					// set by the earlier select or resume.
					requestNetwork(false);
				}
			}				
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.layout_no_login:
					if(getActivity() != null && isAdded()) {
						// moveToLoginActivity returning true ends the click; each case below
						// starts with the same check.
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}
						// Started through UiUtils from the activity with REQ_CODE.
						Intent mIntent = new Intent(getActivity(), UserLoginActivity.class);
						UiUtils.startActivityForResult(getActivity(), mIntent, REQ_CODE);

					}
				
					break;
					
				case R.id.rl_my:
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}
						Intent mIntent = new Intent(getActivity(),GeneralSubActivity.class);
						mIntent.putExtra("key_title",getString(R.string.my_info));
						mIntent.putExtra("key_class",MyInfoFragment.class.getName());
						UiUtils.startActivity(getActivity(), mIntent);
					}
				
					break;
			
				
				case R.id.my_ywjl://业务记录
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}						
						// USER_ID defaults to 0 when the preference is unset.
						Long userId = PreferenceSettings.getSettingLong(getActivity(), PreferenceSettings.SettingsField.USER_ID, 0L);
						Intent intent = new Intent(getActivity(),WebViewActivity.class);
						intent.putExtra("title_name", getString(R.string.my_ywjl));
						// The URL is host + protocol type string + user id + "&type=2"; for user
						// id 42 it ends in "42&type=2".
						intent.putExtra("webview_url", Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPCHECKCODELOG + userId+"&type=2");
						UiUtils.startActivity(getActivity(), intent);	
					}
				
					break;
					
				case R.id.my_jfmx://空气币明细
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}
						Long userId = PreferenceSettings.getSettingLong(getActivity(), PreferenceSettings.SettingsField.USER_ID,  0L);
						Intent intent = new Intent(getActivity(),WebViewActivity.class);
						intent.putExtra("title_name", getString(R.string.my_jfmx));
						intent.putExtra("webview_url", Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPJFLOG + userId+"&type=2");
						UiUtils.startActivity(getActivity(), intent);						
					}
				
					break;
				
				case R.id.my_zjjl://中奖记录
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}
						Long userId = PreferenceSettings.getSettingLong(getActivity(), PreferenceSettings.SettingsField.USER_ID,  0L);
						Intent intent = new Intent(getActivity(),WebViewActivity.class);
						intent.putExtra("title_name", getString(R.string.my_zjjl));
						intent.putExtra("webview_url", Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPLOTTERYDRAWLOG + userId+"&type=2");
						UiUtils.startActivity(getActivity(), intent);						
					}
				
					break;
					
				case R.id.my_order://我的订单
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}
						Intent intent = new Intent(getActivity(),MyOrdersActivity.class);
						// The fragment's own startActivityForResult is used so the result returns
						// here as REQ_REFRESH and refreshes the counts.
						startActivityForResult(intent, REQ_REFRESH);						
					}
				
					break;
				
				case R.id.my_mshd://秒杀活动
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}
						Long userId = PreferenceSettings.getSettingLong(getActivity(), PreferenceSettings.SettingsField.USER_ID,  0L);
						Intent intent = new Intent(getActivity(),WebViewActivity.class);
						intent.putExtra("title_name", getString(R.string.my_mshd));
						intent.putExtra("webview_url", Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPSECKILLLOG + userId+"&type=2");
						UiUtils.startActivity(getActivity(), intent);						
					}
				
					break;
					
				case R.id.my_scdd://商城订单
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}							
						Intent intent = new Intent(getActivity(),GeneralSubActivity.class);
						intent.putExtra("key_title",getString(R.string.my_scdd));
						intent.putExtra("key_class",MyIntegralFragment.class.getName());
						UiUtils.startActivity(getActivity(), intent);								
					}
				
					break;
					
				case R.id.my_leave://意见留言
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}
						Long userId = PreferenceSettings.getSettingLong(getActivity(), PreferenceSettings.SettingsField.USER_ID,  0L);													
						Intent intent = new Intent(getActivity(),WebViewActivity.class);
						intent.putExtra("title_name", getString(R.string.my_leave));
						intent.putExtra("webview_url", Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPYZLOG + userId+"&type=2");
						UiUtils.startActivity(getActivity(), intent);						
					}
				
					break;
					
				case R.id.my_kqb://我的空气币
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}						
						Intent mIntent = new Intent(getActivity(),GeneralSubActivity.class);
						mIntent.putExtra("key_title",getString(R.string.my_card_a));
						mIntent.putExtra("key_class",MyCouponsFragment.class.getName());
						// Returning RESULT_OK from this page finishes the host activity through
						// the REQ_CODE branch.
						startActivityForResult(mIntent, REQ_CODE);
					}
				
					break;	
					
				case R.id.my_sys_settings://系统设置
					if(getActivity() != null && isAdded()) {
						if (UiUtils.moveToLoginActivity(getActivity())) {
							return;
						}
						Intent mIntent = new Intent(getActivity(),GeneralSubActivity.class);
						mIntent.putExtra("key_title",getString(R.string.my_sys_settings));
						mIntent.putExtra("key_class",SysSettingsFragment.class.getName());
						startActivityForResult(mIntent, REQ_CODE);
					}
				
					break;						
					
				default:
					break;
			}
		}
		
		/**
		 * set message handler
		 * @param handler
		 */
	    public void setArguments(Handler handler){
	        // A null handler is ignored and the previous one is kept; this overload takes a
	        // Handler, not the Fragment argument Bundle.
	        if(handler != null){
	        	mHandler = handler;
	        }
	    }
		
		
}

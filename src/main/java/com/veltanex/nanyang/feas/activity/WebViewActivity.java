/*
 * Shows a web page whose URL, optional title and page-type tag arrive as Intent extras. onCreate
 * sets the theme, then picks one of two headers: the layout's back button with a full-height
 * WebView when there is no title, or an action bar title with the WebView pushed down by 48dp.
 * loadWebView then configures the WebView and loads the URL. The WebView stays hidden behind a
 * progress indicator until the page finishes, progress reaches 100 or an error arrives. Mall pages
 * add two menu items: one opens the address screen, the other reopens this activity on a URL built
 * from the stored user id.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.fragment.ReceiveAddresFragment;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

public class WebViewActivity extends BaseHttpActivity {

	private static final String TAG = "WebViewActivity";
	
	/**
	 * Passed straight to loadWebView; a missing extra gives null.
	 */
	public static final String KEY_WEBVIEW_URL = "webview_url";// webview的链接 
	
	public static final String ACTIVITY_TITLE_NAME = "title_name";// webview的标题 
	
	/**
	 * Only "mall" changes behaviour here, through the theme and the menu; actionBarGoPressed sets
	 * "twins" for the page it opens.
	 */
	public static final String KEY_WEBVIEW_VALUE = "value";// 标识页面类型
	
	private WebView mWebView;
	private ImageView activity_webview_back;
	/**
	 * Menu items are created with these strings as titles, and onOptionsItemSelected matches them
	 * by title, so both sides must use the same constants.
	 */
	private static final String MENU_ADDR = "addr";
	private static final String MENU_TWIN = "twin";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 各界面用布局里的标题栏; 只有商城页要系统标题栏放它的菜单(地址、成长)
		if (TextUtils.equals(getIntent().getStringExtra(KEY_WEBVIEW_VALUE), "mall")) {
			// setTheme has to run before super.onCreate and setContentView, or it would not apply
			// to this window.
			setTheme(R.style.Theme_Sherlock_Light);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Turned off again only by the WebView callbacks set up in loadWebView.
		setProgressShown(true);
		mWebView = (WebView) findViewById(R.id.webview);
		activity_webview_back = (ImageView) findViewById(R.id.activity_webview_back);
		// Both branches give the WebView full-size FrameLayout params and differ only in the top
		// margin.
		FrameLayout.LayoutParams the_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		String title = getIntent().getStringExtra(ACTIVITY_TITLE_NAME);
		if (TextUtils.isEmpty(title)) {
			setHindTabBar();
			activity_webview_back.setVisibility(View.VISIBLE);
			activity_webview_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewActivity.this.finish();
				}
			});
			// No title, so no space is reserved above the page.
			the_params.setMargins(0, 0, 0, 0);
			mWebView.setLayoutParams(the_params);
		}else{
			DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        float density = dm.density;
			activity_webview_back.setVisibility(View.GONE);
			// Converts 48dp to pixels and truncates, e.g. density 2.0 gives 96 px and density 1.5
			// gives 72 px, leaving room for the title bar.
			the_params.setMargins(0, (int)(density*48), 0, 0);
			mWebView.setLayoutParams(the_params);
			setActionBarTitle(getIntent().getStringExtra(ACTIVITY_TITLE_NAME));
		}
		

		String webViewUrl = getIntent().getStringExtra(KEY_WEBVIEW_URL);
		loadWebView(webViewUrl);

		D.logv(TAG, "webViewUrl::" + webViewUrl);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String value = getIntent().getStringExtra(
				WebViewActivity.KEY_WEBVIEW_VALUE);

		// TextUtils.equals is null-safe, so a missing extra adds no items.
		if (TextUtils.equals(value, "mall")) {
			menu.add(MENU_ADDR).setIcon(R.drawable.ny_mall_addr)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(MENU_TWIN).setIcon(R.drawable.my_mall_grow)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// getTitle returns a CharSequence; TextUtils.equals compares its content with the
		// constant.
		if (TextUtils.equals(item.getTitle(), MENU_ADDR)) {
			actionBarLeftGoPressed();
		} else if (TextUtils.equals(item.getTitle(), MENU_TWIN)) {
			actionBarGoPressed();
		}
		// The parent handler still runs for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void actionBarGoPressed() {

		// Falls back to 0 when no user id is stored. With id 42 the URL becomes DEFAULT_HOST +
		// MY_TWINS + "42".
		Long userId = PreferenceSettings.getSettingLong(mContext,
				PreferenceSettings.SettingsField.USER_ID, 0L);
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra(ACTIVITY_TITLE_NAME, getString(R.string.my_mall_grow));
		intent.putExtra(KEY_WEBVIEW_VALUE, "twins");
		intent.putExtra(KEY_WEBVIEW_URL, Protocol.DEFAULT_HOST
				+ Protocol.ProtocolType.MY_TWINS + userId);
		UiUtils.startActivity(this, intent);
		super.actionBarGoPressed();
	}

	@Override
	protected void actionBarLeftGoPressed() {

		// Opens GeneralSubActivity and passes the ReceiveAddresFragment class name and the address
		// title as extras.
		Intent intent = new Intent(getActivity(), GeneralSubActivity.class);
		intent.putExtra("key_class",
				ReceiveAddresFragment.class.getName());
		intent.putExtra("key_title",
				getString(R.string.awary_addres_title));
		UiUtils.startActivity(WebViewActivity.this.getActivity(), intent);

		super.actionBarLeftGoPressed();
	}

	private void loadWebView(String webViewUrl) {
		// Kept hidden until one of the callbacks below shows it.
		mWebView.setVisibility(View.GONE);
		// Before KitKat, automatic image loading starts off and is switched on in onPageFinished.
		// From KitKat on, images load from the start.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// mWebView is set to null in onDestroy, and a callback can still arrive after
				// that.
				if (mWebView != null) {
					if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
						mWebView.getSettings().setLoadsImagesAutomatically(true);
					}
					setProgressShown(false);
					mWebView.setVisibility(View.VISIBLE);
				}
			};

			// An error also clears the indicator and reveals the WebView, so the screen does not
			// stay blank behind the progress display.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				setProgressShown(false);
				if (mWebView != null) {
					mWebView.setVisibility(View.VISIBLE);
				}
			}
			
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// video links are handed to an external player
				if (url.indexOf(".3gp") == -1 && url.indexOf(".mp4") == -1 && url.indexOf(".flv") == -1) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
				}
		        // Returns true because both branches have already handled the URL themselves.
		        return true;
			};
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Reaching 100 percent also reveals the page. Whichever of this and onPageFinished
				// comes first does the work, and repeating the calls has no further effect.
				if (mWebView != null && newProgress == 100) {
					setProgressShown(false);
					mWebView.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.loadUrl(webViewUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy. Nulling the field is what the null checks in the callbacks
		// rely on.
		mWebView.destroy();
		mWebView = null;
		System.gc();
	}

}

/*
 * Shows server pages in a WebView, choosing among a mall, a seckill and a theme page. Their URLs
 * join Protocol.DEFAULT_HOST, a protocol path, the stored user id and "&type=2". The first view
 * loads the mall page, onFragmentSelected reloads it when the user is logged in, and String events
 * from EventBus pick a page by button name. The fragment registers with EventBus in onCreateView
 * and unregisters in onDestroy. loadWebView shows a progress indicator, hides it when loading
 * ends, fails or reaches 100%, and sends video links to another app.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;

public class BBSFragment extends BaseHttpFragment
{
    /**
     * Rebuilt from the stored user id before each use, so a login after the first load changes
     * them.
     */
    private String mallUrl;
    private String seckillUrl;
    private String themeUrl;
    public static final String EVENT_JOIN_USER = "join_user";
    /**
     * Payloads posted on EventBus and matched by onEvent to pick a page.
     */
    public static final String BTN1 = "btn1";
    public static final String BTN2 = "btn2";
    public static final String BTN3 = "btn3";

    private WebView mWebView;

    private Long userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registered on the first view creation and unregistered in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        View view = inflater.inflate(R.layout.fragment_bbs_list, null);
        mWebView = (WebView) view.findViewById(R.id.webview);

        // Without an activity no user id can be read, so the view is returned with nothing loaded.
        if ((getActivity() == null) || !this.isAdded())
        {
            return view;
        }

        // The id defaults to 0 when none is stored; with id 42, the mall URL ends in "42&type=2".
        userId = PreferenceSettings.getSettingLong(getActivity(), PreferenceSettings.SettingsField.USER_ID, 0L);
        mallUrl = Protocol.DEFAULT_HOST + Protocol.ProtocolType.MY_MALL + userId + "&type=2";
        seckillUrl = Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPSECKILL + userId + "&type=2";
        themeUrl = Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPTHEME + userId + "&type=2";
        loadWebView(mallUrl);
        return view;
    }

    @Override
    public void onFragmentSelected()
    {
        super.onFragmentSelected();

        if ((getActivity() == null) || !this.isAdded())
        {
            return;
        }

        // 已登录则获取用户数据, 否则跳转到登录界面.
        if (!UiUtils.moveToLoginActivity(getActivity()))
        {

            // Only the mall URL is rebuilt here, since only the mall page is loaded.
            userId = PreferenceSettings.getSettingLong(getActivity(), PreferenceSettings.SettingsField.USER_ID, 0L);
            mallUrl = Protocol.DEFAULT_HOST + Protocol.ProtocolType.MY_MALL + userId + "&type=2";

            loadWebView(mallUrl);
        }
    }

    /**
     * EventBus delivers every String posted on the default bus to this method; names other than
     * BTN1 to BTN3 load the mall page.
     */
    public void onEvent(String btnName)
    {
        if ((getActivity() == null) || !this.isAdded())
        {
            return;
        }

        // All three URLs are rebuilt so whichever page is chosen carries the current user id.
        userId = PreferenceSettings.getSettingLong(getActivity(), PreferenceSettings.SettingsField.USER_ID, 0L);
        mallUrl = Protocol.DEFAULT_HOST + Protocol.ProtocolType.MY_MALL + userId + "&type=2";
        seckillUrl = Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPSECKILL + userId + "&type=2";
        themeUrl = Protocol.DEFAULT_HOST + Protocol.ProtocolType.APPTHEME + userId + "&type=2";

        if (btnName.equals(BTN1))
        {
            loadWebView(mallUrl);
        }
        else if (btnName.equals(BTN2))
        {
            loadWebView(seckillUrl);
        }

        else if (btnName.equals(BTN3))
        {
            loadWebView(themeUrl);
        }
        else
        {
            loadWebView(mallUrl);
        }
    }

    private void loadWebView(String webViewUrl)
    {
    	D.logv("BBSFragment", "webViewUrl:" + webViewUrl );
    	// 当webview缓冲加载没完全加载完时, 显示进度条
        setProgressShown(true);
        // Settings and both clients are set again on every load; each new client replaces the
        // previous one.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                setProgressShown(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                setProgressShown(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                String type = ".3gp"; // 视频
                String type2 = ".mp4";
                String type3 = ".flv";
                // The match is anywhere in the URL, not only at the end, so a path like
                // /clip.mp4?t=1 also opens in an outside viewer through ACTION_VIEW. Android
                // throws ActivityNotFoundException if no app handles it.
                if ((url.indexOf(type) != -1) || (url.indexOf(type2) != -1) || (url.indexOf(type3) != -1))
                {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                }
                else
                {
                    view.loadUrl(url);
                }
                // Returning true keeps the WebView from loading the URL itself; non-video URLs are
                // loaded here in the same view instead.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);

                // A page finish, a load error or 100% progress each hides the indicator.
                if (newProgress == 100)
                {
                    setProgressShown(false);
                }
            }
        });
        mWebView.loadUrl(webViewUrl);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the isRegistered check in onCreateView, which keeps re-created views from
        // registering twice.
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Static HTTP helpers that send requests through one shared AsyncHttpClient. Its cookie store is a
 * PersistentCookieStore that getClient binds lazily to the application context. Asynchronous form
 * posts and gets go through the client. Multipart uploads use a blocking HttpURLConnection and
 * copy the same cookies into a Cookie header, so both paths share the login session. Posts that
 * ask for location add lat and lng and may prompt once to turn on GPS; clearCookies empties the
 * store.
 */
package com.veltanex.nanyang.feas.network;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.veltanex.nanyang.feas.SpuuPriApplication;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.MapLocationProxy;
import com.veltanex.nanyang.feas.tools.UiUtils;

import org.apache.http.cookie.Cookie;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求：所有请求共用一个 AsyncHttpClient，Cookie（登录会话）保存在 PersistentCookieStore 里
 */
public class AsyncHttpWraper {

	private static final String TAG = "AsyncHttpWraper";
	/**
	 * This string must not occur inside any part body; it separates every field and file in
	 * requestHttpPostMultipart.
	 */
	private static final String BOUNDARY = "----FeasFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * 打开 GPS 的提示是否已显示过（0 未显示；UiUtils 的“取消”把它重置为 0）
	 */
	public static int isShow = 0;

	/**
	 * One client serves every request, so all requests share its settings and cookie store.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static PersistentCookieStore cookieStore;
	/**
	 * Remembers which context the store was built for, so the store is rebuilt only when that
	 * context changes.
	 */
	private static Context cookieContext;

	/**
	 * 取共用的 client，并确保它用当前应用的 Cookie 存储
	 */
	private static AsyncHttpClient getClient(Context context) {
		// Prefers the application's global context and falls back to the caller's application
		// context only when the global one is null.
		Context appContext = SpuuPriApplication.getContext();
		if (appContext == null && context != null) {
			appContext = context.getApplicationContext();
		}
		if (appContext != null && appContext != cookieContext) {
			cookieContext = appContext;
			cookieStore = new PersistentCookieStore(appContext);
			client.setCookieStore(cookieStore);
		}
		return client;
	}

	/**
	 * 退出登录：丢掉会话 Cookie，之后的请求不再代表任何用户
	 */
	public static void clearCookies(Context context) {
		getClient(context);
		// getClient runs first so the store is bound before it is cleared.
		cookieStore.clear();
	}

	private static RequestParams toRequestParams(Map<String, String> params) {
		RequestParams requestParams = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null map gives empty params; each entry becomes one form field.
				requestParams.put(entry.getKey(), entry.getValue());
			}
		}
		return requestParams;
	}

	/**
	 * post 请求；isOpenGps 时附带当前位置 lat/lng，定位未打开时提示一次
	 */
	public static void requestHttpPost(Protocol.ProtocolType type, Map<String, String> params,
			AsyncHttpResponseHandler handler, Context context, boolean isOpenGps) {
		RequestParams requestParams = toRequestParams(params);
		if (isOpenGps) {
			// The coordinates come from MapLocationProxy's current values and are sent as strings
			// whether GPS is on or not.
			requestParams.put("lat", String.valueOf(MapLocationProxy.getInstance().getGeoLat()));
			requestParams.put("lng", String.valueOf(MapLocationProxy.getInstance().getGeoLng()));
			// The prompt comes after the coordinates are added, so this request still goes out
			// with whatever position is known.
			askOpenGps(context);
		}
		String url = Protocol.generateUrl(type);
		D.logv(TAG, "post:" + url + "?" + requestParams.toString());
		getClient(context).post(url, requestParams, handler);
	}

	public static void requestHttpPost(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
		RequestParams requestParams = toRequestParams(params);
		D.logv(TAG, "post:" + url + "?" + requestParams.toString());
		// A null context means the application context, or the store already built, is used.
		getClient(null).post(url, requestParams, handler);
	}

	public static void requestHttpGet(Protocol.ProtocolType type, AsyncHttpResponseHandler handler) {
		String url = Protocol.generateUrl(type);
		D.logv(TAG, "get:" + url);
		getClient(null).get(url, handler);
	}

	private static void askOpenGps(Context context) {
		// The prompt is skipped once it has been shown, and when the caller is not an Activity.
		if (isShow != 0 || !(context instanceof Activity)) {
			return;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Set before showing, so later posts skip the prompt until isShow is reset to 0.
			isShow = 1;
			UiUtils.initGPS(context, true);
		}
	}

	/**
	 * 同步的 multipart 上传（在后台线程调用），带上登录会话的 Cookie，返回应答内容
	 * @param url 地址
	 * @param params 表单字段
	 * @param files 文件（每个文件一个 part，字段名为 fileName）
	 * @param type 文件类型，"IMAGE" 为图片
	 * @param fileName 文件字段名
	 */
	public static String requestHttpPostMultipart(String url, Map<String, String> params,
			Map<String, File> files, String type, String fileName) throws IOException {
		// Called only so that cookieStore is bound before getCookieHeader reads it.
		getClient(null);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(60000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Copies the client's stored cookies, so the upload carries the same session as the
		// asynchronous requests.
		String cookieHeader = getCookieHeader();
		if (cookieHeader.length() > 0) {
			conn.setRequestProperty("Cookie", cookieHeader);
		}

		// type is compared case-insensitively, so "image" also selects image/jpeg.
		String contentType = "IMAGE".equalsIgnoreCase(type) ? "image/jpeg" : "application/octet-stream";
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each part is a boundary line, its headers, a blank line, the body and a
					// closing CRLF.
					out.writeBytes("--" + BOUNDARY + "\r\n");
					out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
					out.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
					// Values are encoded as UTF-8 bytes because writeBytes keeps only the low byte
					// of each char.
					out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
					out.writeBytes("\r\n");
				}
			}
			if (files != null) {
				byte[] buffer = new byte[8192];
				// Every file goes under the same field name, fileName; the map keys are not sent.
				for (File file : files.values()) {
					out.writeBytes("--" + BOUNDARY + "\r\n");
					// This header line is UTF-8 encoded so that non-ASCII file names keep their
					// characters.
					out.write(("Content-Disposition: form-data; name=\"" + fileName + "\"; filename=\""
							+ file.getName() + "\"\r\n").getBytes("UTF-8"));
					out.writeBytes("Content-Type: " + contentType + "\r\n\r\n");
					InputStream in = new FileInputStream(file);
					try {
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.writeBytes("\r\n");
				}
			}
			// The closing boundary ends with -- to mark the end of the body.
			out.writeBytes("--" + BOUNDARY + "--\r\n");
			out.flush();
		} finally {
			out.close();
		}

		// getResponseCode completes the request and waits for the status line.
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			// Any status other than 200, including other 2xx codes, is raised as an IOException.
			throw new IOException("upload failed, http " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		// The reply is decoded as UTF-8 once the whole body has been read.
		return body.toString("UTF-8");
	}

	private static String getCookieHeader() {
		StringBuilder sb = new StringBuilder();
		if (cookieStore != null) {
			for (Cookie cookie : cookieStore.getCookies()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				// Example: cookies a=1 and b=2 give "a=1; b=2"; attributes such as path or domain
				// are not sent.
				sb.append(cookie.getName()).append("=").append(cookie.getValue());
			}
		}
		return sb.toString();
	}
}

/*
 * Provides request helpers that activities extend. requestHttpPost and requestHttpGet store the
 * expected response class in classT and build a HeldTextResponseHandler whose start, success and
 * failure callbacks call overridable hooks. On success the body is parsed with lenient Gson into
 * classT and passed to a typed hook; a body that won't parse raises an alert and goes to
 * onHttpFailure. A progress view fades in and out around the work. UploadTask sends a multipart
 * POST off the main thread and parses the reply as BaseEntity. Every request shares classT, so the
 * most recent assignment decides how a body is parsed.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.AsyncHttpWraper;
import com.veltanex.nanyang.feas.network.HeldTextResponseHandler;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.apache.http.Header;

/**
 * Base activity that sends POST/GET requests, parses each response with Gson into the class passed
 * in with its request, and hands the result to overridable hooks. Each request's handler sets
 * classT to its own class before the response is parsed.
 */
public class BaseHttpFragmentActivity extends BaseFragmentActivity {
	private final static String TAG = "BaseHttpFragmentActivity";
	/**
	 * The only message code mHandler acts on; it makes the handler finish the activity.
	 */
	private final static int MSG_FINISH_FRAGMENT = 1;
	/**
	 * Created in onCreate by bindHandler, so finishAfterCrouton works only after onCreate has run.
	 */
	Handler mHandler;
	/**
	 * Looked up lazily by ensureContent and cleared in onDestroy; the layout must contain
	 * R.id.progress_container, because setProgressShown uses this view without a null check.
	 */
	protected View mProgressContainer;
	/**
	 * Holds the handler of the most recent request; each new GET or POST replaces it.
	 */
	TextHttpResponseHandler responseHandler = null;
	/**
	 * Class the next parsed body becomes; set by each request, by each success callback and by
	 * UploadTask.
	 */
	Class<?> classT;
	/**
	 * When true, showing or hiding the progress view fades it; when false, any running animation
	 * is cleared and the change is immediate.
	 */
	protected boolean animate = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindHandler();
	}

	@Override
	public void onDestroy() {
		// Drops the view reference so a later ensureContent would look it up again instead of
		// reusing a destroyed view.
		mProgressContainer = null;
		super.onDestroy();
	}

	private void ensureContent() {
		if (mProgressContainer == null) {
			mProgressContainer = findViewById(R.id.progress_container);
			if (mProgressContainer == null) {
				return;
			}
		}
	}

	/**
	 * The 2000 ms delay leaves time for a crouton shown just before to be read before finish()
	 * runs.
	 */
	public void finishAfterCrouton() {
		mHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 2000);
	}

	private void bindHandler() {
		// A Handler built without a Looper binds to the calling thread's looper, which is the main
		// thread when called from onCreate.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_FINISH_FRAGMENT:
					finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	protected Object parseObjFromJson(String jsonData, Class<?> classT) {
		Gson gson = new Gson();
		Object obj = null;
		// Lenient mode lets the reader accept JSON that strict parsing rejects; any exception is
		// printed and null is returned, and callers treat null as "could not parse".
		JsonReader reader = new JsonReader(new StringReader(jsonData));
		reader.setLenient(true);
		try {
			obj = gson.fromJson(reader, classT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	protected void requestHttpPost(final Protocol.ProtocolType urlType,
			final Map<String, String> params, final Class<?> classofT,
			Context context, boolean isOpenGps) {
		// Set now and again in onSuccess, because a request started in between may have
		// overwritten the shared field.
		classT = classofT;
		// A new handler is built for each POST and kept in responseHandler.
		responseHandler = new HeldTextResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// params must be non-null, since its toString is passed to the failure hook.
				onHttpFailure(Protocol.generateUrl(urlType), params.toString());
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// Restores this request's class just before parsing, so an overlapping request's
				// class is not used.
				classT = classofT;
				onHttpSuccess(urlType, responseBody);
			}

			@Override
			public void onStart() {
				super.onStart();
				onHttpStart();
			}
		};
		AsyncHttpWraper.requestHttpPost(urlType, params, responseHandler,
				context, isOpenGps);
	}

	/**
	 * Builds its own handler, so the reply is reported with this GET's url type and class.
	 */
	protected void requestHttpGet(final Protocol.ProtocolType urlType, final Class<?> classofT) {
		classT = classofT;
		responseHandler = new HeldTextResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// A GET carries no params, so an empty string is reported.
				onHttpFailure(Protocol.generateUrl(urlType), "");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// Same reason as the POST handler: the class may have been replaced since the GET
				// started.
				classT = classofT;
				onHttpSuccess(urlType, responseBody);
			}

			@Override
			public void onStart() {
				super.onStart();
				onHttpStart();
			}
		};
		AsyncHttpWraper.requestHttpGet(urlType, responseHandler);
	}

	protected void setProgressShown(boolean shown, int style) {
		// Same fade-and-visibility steps as the one-argument version.
		ensureContent();
		D.loge(TAG, "setProgressShown:" + shown);
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
			} else {
				mProgressContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
			} else {
				mProgressContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.GONE);

		}

	}

	protected void setProgressShown(boolean shown) {
		ensureContent();
		D.loge(TAG, "setProgressShown:" + shown);
		if (shown) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_in));
			} else {
				mProgressContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
			} else {
				mProgressContainer.clearAnimation();
			}
			mProgressContainer.setVisibility(View.GONE);

		}
	}
 
	/**
	 * Called from each handler's onStart for both GET and POST; the base only logs.
	 */
	protected void onHttpStart() {
		D.logv(TAG, "onHttpStart");
	}

	/**
	 * Path used by UploadTask: an empty body shows the no-network alert; otherwise the body is
	 * parsed as classT, and only a non-null result reaches the one-argument hook.
	 */
	protected void onHttpSuccess(String responseBody) {
		setProgressShown(false);
		if (responseBody.isEmpty()) {
			UiUtils.showCrouton(this, R.string.common_no_network, Style.ALERT);
		} else {
			if (classT != null) {
				try{
					D.logv(TAG, responseBody);
					Object responseObj = parseObjFromJson(responseBody, classT);
					if (responseObj != null)
						onHttpSuccess(responseObj);
				}catch (Exception e) {
					UiUtils.showCrouton(this, R.string.common_network_fail, Style.ALERT);
				}
			}

		}
	}

	@SuppressWarnings("unused")
	protected void onHttpSuccess(Object responseObj) {
	}

	/**
	 * Called for POST and GET responses; responseBody must not be null. Nothing is dispatched when
	 * classT is unset; a body that fails to parse is shown as such and goes to onHttpFailure.
	 */
	protected void onHttpSuccess(Protocol.ProtocolType urlType, String responseBody) {
		D.logv(TAG, "onHttpSuccess:" + responseBody);
		// Hidden before any branch, so the progress view goes away even when classT is null and
		// nothing is dispatched.
		setProgressShown(false);

		if (classT != null) {
			Object responseObj = parseObjFromJson(responseBody, classT);
			if (responseObj != null)
				onHttpSuccess(urlType, responseObj);
			else {
				UiUtils.showCrouton(this, R.string.common_network_fail, Style.ALERT);
				onHttpFailure(Protocol.generateUrl(urlType), "");
			}
		}
	}

	/**
	 * Subclasses cast responseObj to the class they passed with the request that carries this
	 * urlType.
	 */
	@SuppressWarnings("unused")
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
	}

	@SuppressWarnings("unused")
	protected void onHttpFailure(String url, String params) {
		setProgressShown(false);
	}

	/**
	 * Shows progress in onPreExecute, runs the multipart POST in the background, then sends the
	 * body to onHttpSuccess(String) or sends the failure to onHttpFailure.
	 */
	protected class UploadTask extends AsyncTask<Void, Integer, String> {
		String uploadUrl;
		Map<String, String> reqParams;
		Map<String, File> fileMap;
		String fileType;
		String fileName;

		public UploadTask(String url, Map<String, String> params,
				Map<String, File> fileMap, String type, String filename) {
			super();
			this.reqParams = params;
			this.fileMap = fileMap;
			this.uploadUrl = url;
			this.fileType = type;
			this.fileName = filename;
			D.loge(TAG, "url:" + uploadUrl + ",type:" + fileType);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressShown(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			try {
				// Makes onHttpSuccess(String) parse the upload reply as BaseEntity; this runs on
				// the background thread.
				classT = BaseEntity.class;
				response = AsyncHttpWraper.requestHttpPostMultipart(uploadUrl,
						reqParams, fileMap, fileType, fileName);
			} catch (IOException e) {
				// The IOException leaves response as "", which sends onPostExecute into its
				// failure branch.
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// TextUtils.isEmpty is true for both null and "", so either result counts as a failed
			// upload.
			if (TextUtils.isEmpty(result)) {
				setProgressShown(false);
				D.loge(TAG, "onPostExecute error.....");
				// reqParams must be non-null here, because its toString is reported.
				onHttpFailure(uploadUrl, reqParams.toString());

			} else {
				onHttpSuccess(result);
			}
		}
	}
}

/*
 * Sends HTTP requests through AsyncHttpWraper, parses the JSON replies with Gson into a class
 * chosen per request, and passes the results to overridable hook methods. Each requestHttpPost or
 * requestHttpGet call stores its target class in the shared classT field and builds a handler. On
 * success the handler calls a matching onHttpSuccess overload, which hides the progress view,
 * parses the body and then calls an object hook or shows a protocol-error Crouton. On failure it
 * calls onHttpFailure overloads, which also hide the progress view. UploadTask sends a multipart
 * POST off the main thread and feeds its text result into onHttpSuccess(String). The progress view
 * is found lazily in the fragment's view, and the message handler only exists after onCreate.
 */
package com.veltanex.nanyang.feas.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.UserLoginActivity;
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
import java.util.Map;

import org.apache.http.Header;

public class BaseHttpFragment extends BaseFragment{
	
	private static final String TAG = "BaseHttpFragment";
	
	/**
	 * The handler of the latest request: each requestHttpPost and requestHttpGet builds its own.
	 */
	TextHttpResponseHandler responseHandler = null;
	/**
	 * Target type for parsing replies; each request's handler sets it to its own class before its
	 * reply is parsed, so a later request does not change how an earlier one gets parsed.
	 */
	Class<?> classT;
	
	/**
	 * Progress indicator shown while a request is running.
	 */
	protected View mProgressContainer;
	/**
	 * Whether or not the progress bar should animate in/out.
	 */
	protected boolean animate = true;
	
	
	/**
	 * Created in onCreate, so finishAfterCrouton needs onCreate to have run first.
	 */
	Handler mHandler;
	private static final int MSG_FINISH_FRAGMENT = 1;
	/**
	 * Request code used when the login screen is opened from moveToLogin.
	 */
	private static final int REQ_CODE = 100;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindHandler();
	}
	
	/**
	 * 显示Crouton信息后，等一会儿关闭结束Fragment
	 */
	public void finishAfterCrouton(){
		// After 2000 ms the handler sets RESULT_OK and finishes the whole host activity, not only
		// this fragment.
		mHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 2000);
	}
	
	private void bindHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == MSG_FINISH_FRAGMENT){
					// The fragment may be detached by the time the delayed message arrives;
					// getActivity is then null and nothing is finished.
					Activity activity = getActivity();
					if(activity != null){
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void onDestroyView() {
		// Drops the cached view so ensureContent looks it up again in a recreated view instead of
		// keeping a reference into the old hierarchy.
		mProgressContainer = null;
		super.onDestroyView();
	}

    /**
     * Caches the first successful lookup of progress_container. If the view is not created yet, or
     * the layout has no such id, the field stays null and setProgressShown does nothing.
     */
    private void ensureContent() {
        if (mProgressContainer != null) {
            return;
        }
        View root = getView();
        if (root != null) {
        	mProgressContainer = root.findViewById(R.id.progress_container);
            if (mProgressContainer == null) {
            }
        }
    }
	
    /**
     * 解析字符串为对象
     * @param jsonData
     * @param classT
     * @return
     */
    protected Object parseObjFromJson(String jsonData, Class<?> classT){
		// Any exception from Gson, such as malformed JSON or a type mismatch, is printed and turns
		// into a null result; every onHttpSuccess overload treats null as a protocol error.
		Gson gson = new Gson(); 
		Object obj = null;
		try {
			obj = gson.fromJson(jsonData, classT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
    }
	
	/**
	 * post方式请求
	 * @param urlType
	 * @param params
	 * @param classofT
	 * @param context
	 * @param isOpenGps
	 */
	protected void requestHttpPost(final Protocol.ProtocolType urlType, final Map<String, String> params, final Class<?> classofT, Context context, boolean isOpenGps){
		
		classT = classofT;
		responseHandler = new HeldTextResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// Reports twice: first with the generated URL and the params text, then with the
				// status code and error. Both overloads hide the progress view.
				onHttpFailure(Protocol.generateUrl(urlType), params.toString());
				onHttpFailure(statusCode, error);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				classT = classofT;
				onHttpSuccess(urlType, responseBody);
			}

			@Override
			public void onStart() {
				super.onStart();
				onHttpStart();
			}

		};
		
		// The URL is built from the protocol type by the wrapper; this fragment only supplies the
		// handler that receives the reply.
		AsyncHttpWraper.requestHttpPost(urlType, params, responseHandler, context, isOpenGps);
	}
	
	/**
	 * post方式请求
	 * @param url
	 * @param params
	 * @param classofT
	 */
	protected void requestHttpPost(final String url, final Map<String, String> params, final Class<?> classofT ){
		
		classT = classofT;
		responseHandler = new HeldTextResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// This URL-based variant only calls the url/params failure hook, so overrides of
				// onHttpFailure(int, Throwable) are not reached from it.
				onHttpFailure(url, params.toString());
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				classT = classofT;
				onHttpSuccess(url, responseBody);
			}

			@Override
			public void onStart() {
				super.onStart();
				onHttpStart();
			}

		};
		
		AsyncHttpWraper.requestHttpPost(url, params, responseHandler);
	}
	
	protected void requestHttpGet(final Protocol.ProtocolType urlType, final Class<?> classofT){
		classT = classofT;
		responseHandler = new HeldTextResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// A GET request has no params map, so an empty string stands in for the params
				// text.
				onHttpFailure(Protocol.generateUrl(urlType), "");
				onHttpFailure(statusCode, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				classT = classofT;
				onHttpSuccess(urlType, responseBody);
			}

			@Override
			public void onStart() {
				super.onStart();
				onHttpStart();
			}

		};
		// Progress is not shown here; callers decide, as BrandRemarksFragment does after sending.
		AsyncHttpWraper.requestHttpGet(urlType, responseHandler);
	}
	
	/**
	 * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
	 * thread, so the progress view and hooks are only touched there.
	 */
	protected class UploadTask extends AsyncTask<Void, Integer, String>{

		String uploadUrl;
		String fileType;
		String fileName;
		Map<String, String> reqParams;
		Map<String, File> fileMap;
		
		public UploadTask(String url, Map<String, String> reqParams, Map<String, File> fileMap, String type, String fileName){

			this.reqParams = reqParams;
			this.fileMap = fileMap;
			uploadUrl = url;
			fileType = type;
			this.fileName = fileName;
			D.loge(TAG, "url:" + uploadUrl + ",type:" + fileType);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			try {
				// Forces the shared classT to BaseEntity, so onHttpSuccess(String) parses the
				// upload reply as BaseEntity whatever an earlier request had set.
				classT = BaseEntity.class;
				// An IOException leaves response as the empty string, which onPostExecute treats
				// as failure.
				response = AsyncHttpWraper.requestHttpPostMultipart(uploadUrl, reqParams, fileMap, fileType, fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// An empty result covers both a thrown IOException and an empty reply body.
			if(TextUtils.isEmpty(result)){
				setProgressShown(false);
				D.loge(TAG, "onPostExecute error.....");
				onHttpFailure(uploadUrl, reqParams.toString());
			} else {
				// onHttpSuccess(String) hides the progress view itself before parsing.
				onHttpSuccess(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressShown(true);
		}
	}
	
    protected void setProgressShown(boolean shown, int style) {
        ensureContent();
        if (mProgressContainer == null) {
            return;
        }
        if (shown) {
            // With animate off, clearAnimation cancels any fade still running so the visibility
            // change shows at once.
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                		getActivity(), android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                		getActivity(), android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
        }
    }
	
    /**
     * Does nothing when the view is not created or has no progress_container.
     */
    protected void setProgressShown(boolean shown) {
        ensureContent();
        if (mProgressContainer == null) {
            return;
        }
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                		getActivity(), android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                		getActivity(), android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
        }
    }

	protected void onHttpStart(){
		//if want to show loading dialog here, let subclass to implement
	}
	
	/**
	 * Used by UploadTask. It parses only while attached to an activity and classT is set;
	 * otherwise it just hides the progress view. On a parse failure it shows the Crouton but calls
	 * no failure hook.
	 */
	protected void onHttpSuccess(String responseBody){
		
		D.logv(TAG, "onHttpSuccess:" + responseBody);
		setProgressShown(false);
		if(null != classT && null != getActivity()){
			Object obj = parseObjFromJson(responseBody, classT);
			if(obj != null){
				onHttpSuccess(obj);
			}else {
				UiUtils.showCrouton(getActivity(), R.string.common_protocol_error, Style.ALERT);
			}
			
		}
	}
	
	/**
	 * Empty hook for subclasses; receives the parsed object from onHttpSuccess(String).
	 */
	protected void onHttpSuccess(Object responseObj){
		
		//normal return
	}
	
	/**
	 * Example: if classT is null, only the progress view is hidden and neither hook runs. If Gson
	 * returns an object, onHttpSuccess(urlType, obj) runs before onHttpSuccess(urlType, obj,
	 * responseBody).
	 */
	protected void onHttpSuccess(Protocol.ProtocolType urlType, String responseBody){
		
		D.logv(TAG, "onHttpSuccess:" + responseBody);
		setProgressShown(false);
		if (classT != null) {
			Object obj = parseObjFromJson(responseBody, classT);
			if (obj != null) {
				onHttpSuccess(urlType, obj);
				// Both hooks get the parsed object; the second also gets the raw JSON, for
				// subclasses that cache it. A parse failure calls neither: it is shown and
				// reported to onHttpFailure.
				onHttpSuccess(urlType, obj, responseBody);
			} else {
				UiUtils.showCrouton(getActivity(), R.string.common_protocol_error, Style.ALERT);
				onHttpFailure(Protocol.generateUrl(urlType), "");
			}
		}
	}
	
	/**
	 * Empty hook; BaseRefreshListFragment overrides it to end the refresh animation.
	 */
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj){
		
		//normal return
	}
	
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String responseBody){
		
		//raw json string
	}
	
	/**
	 * Same flow as the ProtocolType overload but for URL-based POSTs, with a single object hook
	 * and the URL passed to onHttpFailure on a parse failure.
	 */
	protected void onHttpSuccess(String url, String responseBody){
		
		D.logv(TAG, "onHttpSuccess:" + responseBody);
		setProgressShown(false);
		if (classT != null) {
			Object obj = parseObjFromJson(responseBody, classT);
			if (obj != null) {
				onHttpSuccess(url, obj);
			} else {
				UiUtils.showCrouton(getActivity(), R.string.common_protocol_error, Style.ALERT);
				onHttpFailure(url, "");
			}
		}
	}
	
	protected void onHttpSuccess(String url, Object responseObj){
		
		//normal return
	}
	
	/**
	 * Logs the error message and hides the progress view; subclasses extend it to reset their own
	 * UI.
	 */
	protected void onHttpFailure(int statusCode, Throwable error){
		D.loge(TAG, "onHttpFailure:" + error.getMessage());
		setProgressShown(false);
	}
	
	protected void onHttpFailure(String url, String params){
		
		D.loge(TAG, "onHttpFailure2:" + params);
		setProgressShown(false);
	}
	
	/**
	 * No-argument failure hook; nothing in this class calls it, and it only logs and hides
	 * progress.
	 */
	protected void onHttpFailure(){
		D.logv(TAG, "onHttpFailure");
		setProgressShown(false);
	}
	
	/**
	 * 退出到登录页面
	 */
	protected void moveToLogin() {
		// Started for a result with REQ_CODE; this class does not handle the returned result.
		Intent i = new Intent(getActivity(), UserLoginActivity.class);
		UiUtils.startActivityForResult(getActivity(), i, REQ_CODE);
	}
}

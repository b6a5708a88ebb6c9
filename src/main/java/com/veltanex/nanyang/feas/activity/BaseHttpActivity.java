/*
 * Adds HTTP handling on top of BaseActivity. requestHttpPost and requestHttpGet send through
 * AsyncHttpWraper. Their handlers pass a successful body to onHttpSuccess(ProtocolType, String),
 * which uses Gson to parse it into the class held in the shared classT field and hands the object
 * to overridable hooks; failures reach onHttpFailure. UploadTask runs a multipart upload off the
 * UI thread and reports through onHttpSuccess(String) or onHttpFailure. A progress overlay, looked
 * up by id, is shown when an upload starts and hidden when any result arrives.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.gson.Gson;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.AsyncHttpWraper;
import com.veltanex.nanyang.feas.network.HeldTextResponseHandler;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.Protocol.ProtocolType;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;

public class BaseHttpActivity extends BaseActivity {

    private static final String TAG = "BaseHttpActivity";
    /**
     * Looked up lazily by ensureContent; the layout must contain progress_container for the
     * progress methods to work.
     */
    protected View mProgressContainer;
    /**
     * Created in onCreate by bindHandler, so finishAfterCrouton needs onCreate to have run.
     */
    Handler mHandler;
    /**
     * Target class of the response being parsed; each request's handler sets it to its own class
     * before the response is parsed, so a later request does not change how an earlier one is read.
     */
    Class<?> classT;
    private static final int MSG_FINISH_FRAGMENT = 101;

    /**
     * Only requestHttpGet stores its handler here; requestHttpPost keeps its handler in a local
     * variable.
     */
    TextHttpResponseHandler responseHandler = null;

    /**
     * When false, showing or hiding the overlay cancels any running fade instead of starting one.
     */
    protected boolean animate = true;

    private static final int REQ_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindHandler();
    }

    private void ensureContent() {
        if (mProgressContainer == null) {
            mProgressContainer = findViewById(R.id.progress_container);
            if (mProgressContainer == null) {
            }
        }
    }

    /**
     * 解析json字符串为java对象
     * 
     * @param jsonData json字符串
     * @param classT 对象类别
     * @return 解析出的对象, 解析出错时为null
     */
    protected Object parseObjFromJson(String jsonData, Class<?> classT) {
        // A new Gson is made per call. Any parse exception is printed and becomes a null result,
        // so callers test for null instead of catching.
        Gson gson = new Gson();
        Object objData = null;
        try {
            objData = gson.fromJson(jsonData, classT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objData;
    }

    /**
     * params must be non-null, because the failure path reports params.toString().
     */
    protected void requestHttpPost(final ProtocolType urlType, final Map<String, String> params, final Class<?> classofT,
            Context context, boolean isOpenGps) {
        classT = classofT;
        TextHttpResponseHandler responseHandler = new HeldTextResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);

                onHttpFailure(Protocol.generateUrl(urlType), params.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                classT = classofT;
                onHttpSuccess(urlType, responseBody);
            }
        };

        AsyncHttpWraper.requestHttpPost(urlType, params, responseHandler, context, isOpenGps);
    }

    protected void requestHttpGet(final ProtocolType urlType, final Class<?> classofT) {
        classT = classofT;
        responseHandler = new HeldTextResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);

                onHttpFailure(Protocol.generateUrl(urlType), "");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);

                classT = classofT;
                onHttpSuccess(urlType, responseBody);
            }
        };
        AsyncHttpWraper.requestHttpGet(urlType, responseHandler);
    }

    // 显示菊花
    protected void setProgressShown(boolean show, int gravity) {
        ensureContent();
        D.loge(TAG, "setProgressShown:" + show);
        // With animate set, a fade is started on the container as it is shown or hidden; otherwise
        // any running animation is cleared.
        if (show) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
        }
    }

    protected void setProgressShown(boolean show) {
        ensureContent();
        D.loge(TAG, "setProgressShown:" + show);
        if (show) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * False until the container has been looked up, that is, until setProgressShown has run once.
     */
    protected boolean iSProgressShown() {
        return mProgressContainer != null && mProgressContainer.getVisibility() == View.VISIBLE;
    }

    // 文件上传请求的返回结果
    protected void onHttpSuccess(String resultString) {

        setProgressShown(false);

        // UploadTask never reaches this branch, since it sends empty results to onHttpFailure;
        // only direct callers do.
        if (resultString.isEmpty()) {
            // 没有网络
            UiUtils.showCrouton(this, R.string.common_no_network, Style.ALERT);
            return;
        }
        // 返回正常数据
        if (classT != null) {
            // parseObjFromJson already swallows parse errors, so this catch fires only for
            // exceptions from logging or from an onHttpSuccess(Object) override, which are shown
            // as a network failure. A body that parses to null calls no hook.
            try {
                D.logv(TAG, resultString);
                Object obj = parseObjFromJson(resultString, classT);
                // 如果解析出错则会返回null对象
                if (obj != null)
                    onHttpSuccess(obj);
            } catch (Exception e) {
                UiUtils.showCrouton(this, R.string.common_network_fail, Style.ALERT);
            }

        }
    }

    /**
     * Override to receive a parsed upload reply; it is not called when parsing yields null.
     */
    protected void onHttpSuccess(Object respObj) {

    }

    /**
     * Parses the body with classT, then calls both overloads in this order. If parsing fails,
     * neither runs: the failure is shown and onHttpFailure is called instead.
     */
    protected void onHttpSuccess(ProtocolType urlType, String resultString) {
        D.logv(TAG, "onHttpSuccess:" + resultString);
        setProgressShown(false);
        // With classT null, no hook runs and only the overlay is hidden.
        if (classT != null) {
            Object obj = parseObjFromJson(resultString, classT);
            // 如果解析出错则会返回null对象
            if (obj != null) {
                onHttpSuccess(urlType, obj);
                onHttpSuccess(urlType, obj, resultString);

            } else {
                UiUtils.showCrouton(this, R.string.common_network_fail, Style.ALERT);
                onHttpFailure(Protocol.generateUrl(urlType), "");
            }
        }
    }

    protected void onHttpSuccess(ProtocolType urlType, Object respObj) {

    }

    /**
     * Receives the same object plus the raw body, for subclasses that need the unparsed JSON.
     */
    protected void onHttpSuccess(ProtocolType urlType, Object respObj, String rawString) {

    }

    /**
     * Overrides should call super so that the overlay is hidden on failure.
     */
    protected void onHttpFailure(String url, String params) {
        setProgressShown(false);
    }

    /**
     * Each call queues one finish message, 2000 ms ahead.
     */
    public void finishAfterCrouton() {
        mHandler.sendEmptyMessageDelayed(MSG_FINISH_FRAGMENT, 2000);
    }

    private void bindHandler() {
        // Created on the UI thread in onCreate, so it handles messages on the main looper; only
        // MSG_FINISH_FRAGMENT is acted on.
        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {

                if (msg.what == MSG_FINISH_FRAGMENT) {
                    finish();
                }

                super.handleMessage(msg);
            };
        };
    }

    /**
     * The login screen's result comes back with REQ_CODE, which subclasses can match in
     * onActivityResult.
     */
    protected void moveToLogin() {
        Intent loginIntent = new Intent(this, UserLoginActivity.class);
        UiUtils.startActivityForResult(this, loginIntent, REQ_CODE);
    }

    /**
     * onPreExecute shows the overlay, doInBackground posts the files on a worker thread, and
     * onPostExecute dispatches the reply on the UI thread. As an AsyncTask, it must be created and
     * executed on the UI thread.
     */
    protected class UploadTask extends AsyncTask<Void, Integer, String> {
        String uploadUrl;
        Map<String, File> fileMap;
        String fileType;
        String fileName;
        Map<String, String> reqParams;

        public UploadTask(String url, Map<String, String> reqParams, Map<String, File> files, String type, String uploadFileName) {
            this.reqParams = reqParams;
            fileMap = files;
            uploadUrl = url;
            fileType = type;
            this.fileName = uploadFileName;

            D.loge(TAG, "url:" + uploadUrl + ",type:" + fileType);
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            try {
                // Points the shared classT at BaseEntity so that onHttpSuccess(String) parses the
                // upload reply as that type; this write happens on the worker thread.
                classT = BaseEntity.class;
                result = AsyncHttpWraper.requestHttpPostMultipart(uploadUrl, reqParams, fileMap, fileType, fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result covers both an I/O error and an empty reply. reqParams must be
            // non-null, because its toString() is reported.
            if (TextUtils.isEmpty(result)) {
                setProgressShown(false);
                D.loge(TAG, "onPostExecute error.....");
                onHttpFailure(uploadUrl, reqParams.toString());
            } else {
                onHttpSuccess(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setProgressShown(true);
        }
    }

}

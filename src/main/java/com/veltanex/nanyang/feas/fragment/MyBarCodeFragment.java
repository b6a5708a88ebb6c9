/*
 * Displays the user's QR code, barcode and user code, fetched through CONSUMER_INFO. onViewCreated
 * keeps the body layout and starts the request, and bindClickEvent looks up the three code views.
 * onHttpSuccess passes a non-null result to initView, which reveals the body and loads both images
 * with Universal Image Loader. initView writes to the views found by bindClickEvent, so that
 * lookup must have run before the response is handled.
 */
package com.veltanex.nanyang.feas.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.SpuuPriApplication;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.TabUserEntity;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;

public class MyBarCodeFragment extends BaseHttpFragment {

    private TextView mQrUcode;
    private ImageView mQrBracode;
    private ImageView mQrCode;
    private LinearLayout bodyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_bracode, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bodyLayout = (LinearLayout) view.findViewById(R.id.body_layout);
        // The request starts as soon as the view exists; the body layout is kept so that initView
        // can make it visible once data arrives.
        requestUcodeNetwork();
    }

    @Override
    protected void bindClickEvent() {
        // When getView returns null, the three view fields stay unset.
        View view = getView();
        if (view != null) {
            mQrUcode = (TextView) view.findViewById(R.id.qr_ucode);
            mQrBracode = (ImageView) view.findViewById(R.id.qr_bracode);
            mQrCode = (ImageView) view.findViewById(R.id.qr_code);
        }
    }

    private void requestUcodeNetwork() {
        if (getActivity() == null || !this.isAdded()) {
            return;
        }
        HashMap<String, String> requestParams = new HashMap<String, String>();
        // The request sends no parameters, and the response is parsed as TabUserEntity.
        requestHttpPost(Protocol.ProtocolType.CONSUMER_INFO, requestParams, TabUserEntity.class, getActivity(), false);
        setProgressShown(true);
    }

    @Override
    protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj, String rawString) {
        super.onHttpSuccess(urlType, responseObj, rawString);
        // The response can arrive after the fragment has left its activity; in that case it is
        // dropped.
        if (getActivity() == null || !this.isAdded()) {
            return;
        }
        TabUserEntity entity = (TabUserEntity) responseObj;
        if (entity.success == 1) {
            // Compares the enum name as a string: a CONSUMER_INFO_UPD response only shows its
            // message, and every other type fills in the codes.
            if (urlType.name().equals("CONSUMER_INFO_UPD")) {
                UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
            } else {
                // A successful response with no result leaves the body layout in whatever state
                // the layout file gives it.
                if (entity.result != null) {
                    initView(entity.result);
                }
            }
        } else {
            String msg = entity.message;
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.common_network_error);
            }
            UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
        }
    }

    private void initView(TabUserEntity.TabUser result) {
        bodyLayout.setVisibility(View.VISIBLE);
        // One options object serves both images. The qr_default drawable is shown while loading,
        // for an empty URI and on failure. Bitmaps are decoded as RGB_565 with integer subsampling
        // and cached both in memory and on disk.
        DisplayImageOptions optionsThumbNail = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.qr_default)
                .showImageForEmptyUri(R.drawable.qr_default).showImageOnFail(R.drawable.qr_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoader.getInstance().displayImage(result.qrcodePic, mQrCode, optionsThumbNail);
        ImageLoader.getInstance().displayImage(result.barcodePic, mQrBracode, optionsThumbNail);
        // The label from the qr_ucode string resource is followed directly by uCode, with no
        // separator added.
        mQrUcode.setText(new StringBuilder(SpuuPriApplication.getContext().getResources().getString(R.string.qr_ucode)).append(result.uCode).toString());
    }
}

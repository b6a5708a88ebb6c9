/*
 * Runs a barcode scanner. The back camera previews into a SurfaceView, each preview frame goes to
 * zxing, and the first frame that decodes stops the camera and is acted on. The camera opens only
 * once the surface exists and the activity is resumed, which hasSurface tracks. It is released in
 * onPause or when the surface goes away. After scanned is set, no frame is decoded and the camera
 * is not reopened, so a result is handled only once.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.UiUtils;

/**
 * 扫一扫: 相机预览帧交给 zxing 解码; 网址用 WebViewActivity 打开, 其它文字直接显示
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	private SurfaceHolder surfaceHolder;
	private TextView resultText;
	private Camera camera;
	/**
	 * Preview size is read when the camera opens; decode needs it to read the raw frame bytes.
	 */
	private int previewWidth, previewHeight;
	private boolean hasSurface = false;
	/**
	 * Set after the first successful decode. It blocks further frames and stops the camera from
	 * reopening on resume.
	 */
	private boolean scanned = false;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setActionBarTitle(getString(R.string.screens_capture_title));
		resultText = (TextView) findViewById(R.id.capture_result);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until the surface exists, the camera is opened from surfaceCreated instead.
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		releaseCamera();
	}

	/**
	 * 打开后置相机开始预览; 没有相机或打不开时只显示提示
	 */
	private void openCamera() {
		// Stops a second open when both onResume and surfaceCreated fire.
		if (camera != null || scanned) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				resultText.setText(R.string.screens_capture_no_camera);
				return;
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			// Rotates only the on-screen preview to portrait. The bytes passed to onPreviewFrame
			// keep the sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			D.loge(TAG, "openCamera:" + e);
			// Frees a half-opened camera so that a later openCamera call can try again.
			releaseCamera();
			resultText.setText(R.string.screens_capture_no_camera);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// Detached first so that no frame callback arrives after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (scanned || data == null) {
			return;
		}
		String text = decode(data, previewWidth, previewHeight);
		if (text != null) {
			scanned = true;
			// Released before the result is handled, so the camera is free even if this activity
			// then finishes.
			releaseCamera();
			onScanResult(text);
		}
	}

	/**
	 * 解码一帧 YUV 预览数据(NV21), 识别不出时返回 null
	 */
	public String decode(byte[] data, int width, int height) {
		// A luminance plane needs width*height bytes. For example, 640x480 needs at least 307200
		// bytes, and shorter buffers are rejected.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		// Only the Y plane at the front of the NV21 buffer is read. The crop covers the whole
		// frame with no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = reader.decodeWithState(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Reset after every attempt so that state from this frame does not carry into the next
			// decode.
			reader.reset();
		}
	}

	/**
	 * 网址打开网页, 其它内容显示出来
	 */
	protected void onScanResult(String text) {
		D.logv(TAG, "scan result:" + text);
		String lower = text.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.KEY_WEBVIEW_URL, text);
			intent.putExtra(WebViewActivity.ACTIVITY_TITLE_NAME, getString(R.string.screens_capture_title));
			UiUtils.startActivity(this, intent);
			finish();
		} else {
			resultText.setText(text);
		}
	}
}

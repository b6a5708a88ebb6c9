/*
 * Shows a full-screen popup at the bottom of parent as soon as it is constructed, offering a
 * camera shot, a gallery pick or dismissal. Both launching choices go through start, which sends
 * the intent for a result to the given activity under REQUEST_CAMERA or REQUEST_ALBUM, and shows a
 * toast when no app can handle it. The camera choice first records its target file in the static
 * path, so the result handler can find the photo afterwards.
 */
package com.veltanex.nanyang.feas.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.veltanex.nanyang.feas.R;

import java.io.File;

/**
 * 选图弹窗：拍照 / 从相册选择 / 取消，创建即显示在 parent 底部
 */
public class MyPopupWindows extends PopupWindow {

	/** 拍照的请求码（PostThreadActivity.onActivityResult 读 0） */
	public static final int REQUEST_CAMERA = 0;
	/** 相册的请求码 */
	public static final int REQUEST_ALBUM = 1;

	/**
	 * 最近一次拍照保存的图片路径（SDPATH 下，名字以 .JPEG 结尾）
	 */
	public static String path = "";

	private final Activity mActivity;

	public MyPopupWindows(Context mContext, View parent, Activity activity) {
		mActivity = activity;
		View view = View.inflate(mContext, R.layout.item_popupwindows, null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);

		// The content fills the screen, so tapping the backdrop around the buttons closes the
		// popup.
		view.findViewById(R.id.popup_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.popup_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent goes out before dismiss, and the popup closes whether or not an app
				// was found.
				takePhoto();
				dismiss();
			}
		});
		view.findViewById(R.id.popup_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				start(intent, REQUEST_ALBUM);
				dismiss();
			}
		});
		view.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 拍照，图片存到 ImgFileUtils.SDPATH 下，路径记在 path
	 */
	private void takePhoto() {
		File dir = new File(ImgFileUtils.SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is named after the current millisecond count, and path is set before the camera
		// starts, so it holds the name even if the shot is cancelled.
		File file = new File(dir, System.currentTimeMillis() + ".JPEG");
		path = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		start(intent, REQUEST_CAMERA);
	}

	private void start(Intent intent, int requestCode) {
		try {
			// The activity, not the popup, receives the result and must match requestCode against
			// the two constants.
			mActivity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, R.string.popup_no_app, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Posts a forum thread with a title, body and up to three images as one multipart upload. Picked
 * image paths collect in Bimp's static lists, which outlive this activity. The camera and album
 * results arrive in onActivityResult, and the grid adapter is refreshed from Bimp there and in
 * onRestart. Tapping submit maps each picked path to a JPEG path under ImgFileUtils.SDPATH.
 * requestNetwork then validates the text, attaches the files that exist and starts an UploadTask
 * with the button disabled until a response arrives. On success the message is shown and the
 * activity finishes.
 */
package com.veltanex.nanyang.feas.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.adapter.ImageShowAdapter;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.tools.Bimp;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.ImgFileUtils;
import com.veltanex.nanyang.feas.tools.MyPopupWindows;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostThreadActivity extends BaseHttpActivity {

	private static final String TAG = "PostThreadActivity";

	private TextView addImage;
	private GridView imageGridview;
	private ImageShowAdapter adapter;

	private EditText title, content;
	private TextView push;
	private String mTitle;
	/**
	 * The upload paths, rebuilt from Bimp.drr on every submit tap just before requestNetwork reads
	 * them.
	 */
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		D.logv(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_post_thread);
		mTitle = getIntent().getStringExtra("key_title");
		setActionBarTitle(mTitle);

		title = (EditText) findViewById(R.id.edit_subject);
		content = (EditText) findViewById(R.id.edit_content);
		push = (TextView) findViewById(R.id.btn_submit);
		addImage = (TextView) findViewById(R.id.btn_take_photo);
		imageGridview = (GridView) findViewById(R.id.image_gridview);

		Init();
	}

	private void Init() {
		imageGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// adapter.update() also runs in onRestart and onActivityResult, so the grid follows Bimp
		// whenever images are added.
		adapter = new ImageShowAdapter(this);
		adapter.update();
		imageGridview.setAdapter(adapter);
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At three images the picker is refused with an alert. Otherwise the keyboard is
				// hidden first and a MyPopupWindows picker opens anchored to the grid; its
				// REQUEST_CAMERA and REQUEST_ALBUM results are handled in onActivityResult.
				if (Bimp.bmp.size() == 3) {
					UiUtils.showCrouton(getActivity(), R.string.thread_out_photo_hint, Style.ALERT);
				} else {
					hideEditor();
					new MyPopupWindows(PostThreadActivity.this, imageGridview, PostThreadActivity.this);
				}
			}
		});
		imageGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PostThreadActivity.this, PhotoActivity.class);
				// PhotoActivity receives the tapped grid position under the "ID" extra.
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		});
		push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list = new ArrayList<String>();
				for (int i = 0; i < Bimp.drr.size(); i++) {
					// The text between the last slash and the last dot is kept. For example,
					// "/sdcard/DCIM/IMG_01.jpg" gives "IMG_01", so the upload path becomes SDPATH
					// + "IMG_01.JPEG".
					String baseName = Bimp.drr.get(i).substring(Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i).lastIndexOf("."));
					list.add(ImgFileUtils.SDPATH + baseName + ".JPEG");
				}
				requestNetwork();
			}
		});

	}

	@Override
	protected void onRestart() {
		Log.e("TAG", "onRestart");
		adapter.update();
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		D.logv(TAG, "onDestroy");
		super.onDestroy();
		// clearBmp runs here and after a successful post, because Bimp's static lists would
		// otherwise carry the images into the next post screen.
		ImgFileUtils.clearBmp();
	}

	private void requestNetwork() {
		String subject = title.getText().toString();
		// Title and body are both required; an empty value for either shows the same alert and
		// sends nothing.
		if (TextUtils.isEmpty(subject)) {
			UiUtils.showCrouton(getActivity(), R.string.post_content_error, Style.ALERT);
			return;
		}
		String body = content.getText().toString();
		if (TextUtils.isEmpty(body)) {
			UiUtils.showCrouton(getActivity(), R.string.post_content_error, Style.ALERT);
			return;
		}
		String url = Protocol.DEFAULT_HOST + Protocol.ProtocolType.BBS_SUBPOST.toString();
		// sectionId is 0 when the starting intent carries no "section_id" extra.
		long sectionId = getIntent().getLongExtra("section_id", 0);
		Log.e("TAG", "KEY_SECTION_ID  =" + sectionId);
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("title", subject);
		requestParams.put("sectionId", String.valueOf(sectionId));
		requestParams.put("content", body);

		Map<String, File> files = new HashMap<String, File>();
		File file;
		// Only non-empty paths whose file exists are attached, keyed by their path; missing files
		// are dropped silently, so the post can go out with fewer images than were picked.
		for (String item : list) {
			if (!TextUtils.isEmpty(item)) {
				file = new File(item);
				if (file.exists()) {
					files.put(item, file);
				}
			}
		}
		// The text parameters and files go to the BBS_SUBPOST URL built on DEFAULT_HOST.
		BaseHttpActivity.UploadTask task = new BaseHttpActivity.UploadTask(url, requestParams, files, "IMAGE", "files");
		task.execute();
		setProgressShown(true);
		// Disabling the button blocks duplicate posts; a non-success response or an HTTP failure
		// turns it back on, and success finishes the activity.
		push.setEnabled(false);
	}

	@Override
	protected void onHttpSuccess(Object responseObj) {
		super.onHttpSuccess(responseObj);

		BaseEntity entity = (BaseEntity) responseObj;
		if (entity.success == 1) {
			// On success the server message is shown in a dialog, the picked images are released
			// and the screen closes after the crouton.
			UiUtils.showDialog(getActivity(), entity.message);
			ImgFileUtils.clearBmp();
			finishAfterCrouton();
		} else {
			String msg = entity.message;
			push.setEnabled(true);
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(this, msg, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure(String url, String params) {
		super.onHttpFailure(url, params);
		push.setEnabled(true);
	}

	/**
	 * 隐藏输入法
	 */
	private void hideEditor() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		D.logv(TAG, "onActivityResult");
		switch (requestCode) {
		case MyPopupWindows.REQUEST_CAMERA:
			// The camera result appends the photo path held in MyPopupWindows.path, but only when
			// the user confirmed and fewer than three paths are stored.
			if (Bimp.drr.size() < 3 && resultCode == RESULT_OK) {
				D.logv(TAG, Bimp.drr.size());
				Bimp.drr.add(MyPopupWindows.path);
				D.logv(TAG, Bimp.drr.size());
			}
			break;
		case MyPopupWindows.REQUEST_ALBUM:
			// 相册选图(MyPopupWindows.REQUEST_ALBUM): 从媒体库查出图片的文件路径
			if (Bimp.drr.size() < 3 && resultCode == RESULT_OK && data != null) {
				// A null data intent, a null cursor or an empty cursor adds nothing; the cursor is
				// closed whenever one was returned.
				Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					Bimp.drr.add(cursor.getString(0));
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			break;
		}
		// Android 10 起结果在 onRestart 之后才送到, 这里再刷新一次缩略图
		adapter.update();
	}
}

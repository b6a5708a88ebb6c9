/*
 * Lets the user write a forum thread with a subject, a body and photos, then uploads it as one
 * request to the BBS sub-post endpoint, using the section id from the fragment arguments. Photo
 * paths returned by a started activity build up in resultImgUrls, and updateImageLayouts redraws
 * up to six thumbnails in two rows of three. Submitting checks both text fields, builds the text
 * parameters and a file map from the stored paths, starts an UploadTask, shows progress and
 * disables the submit button. The reply goes to onHttpSuccess, which on success deletes the photo
 * files and closes the screen after the crouton, and otherwise re-enables the button so the user
 * can try again.
 */
package com.veltanex.nanyang.feas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.network.response.ImageItem;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostThreadFragment extends BaseHttpFragment {

	private static final String TAG = "PostThreadFragment";
	private EditText title, content;
	private GridView imageGridview;
	private TextView push;
	private static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * Local file paths in the order the photos came back; this order sets both the thumbnail slots
	 * and the upload map, and only clearCache empties the list after a successful post.
	 */
	private List<String> resultImgUrls = new ArrayList<String>();
	/**
	 * Request code that onActivityResult checks before it accepts a returned photo path.
	 */
	private int REQ_PHOTO;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout attributes are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_post_thread, null);

		title = (EditText) view.findViewById(R.id.edit_subject);
		content = (EditText) view.findViewById(R.id.edit_content);
		push = (TextView) view.findViewById(R.id.btn_submit);
		imageGridview = (GridView) view.findViewById(R.id.image_gridview);

		push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting only validates and starts the upload; disabling the button happens
				// inside requestNetwork.
				requestNetwork();
			}
		});

		// Must run after imageGridview is looked up above, because initView uses it directly.
		initView();

		return view;
	}




	public void initView() {
		imageGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			}
		});
	}


	@Override
	protected void bindClickEvent() {
		getView();

		if (getActivity() != null && isAdded()) {
			// The keyboard-hiding mode is set only while the fragment is attached, because
			// getActivity() can be null once it is detached.
			getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * Redraws the thumbnails from resultImgUrls and does nothing if the view is gone. With no
	 * paths both rows are hidden; with one to three only the top row shows; with four or more both
	 * rows show and at most six paths are drawn. For example, 5 paths fill top_img1 to top_img3
	 * plus bot_img1 and bot_img2. Slots without a path are not changed here.
	 */
	public void updateImageLayouts() {
		View rootView = getView();
		if (rootView == null) {
			return;
		}
		LinearLayout topLayout = (LinearLayout) rootView.findViewById(R.id.img_layout1);
		LinearLayout botLayout = (LinearLayout) rootView.findViewById(R.id.img_layout2);
		// top
		ImageView imgView0 = (ImageView) rootView.findViewById(R.id.top_img1);
		ImageView imgView1 = (ImageView) rootView.findViewById(R.id.top_img2);
		ImageView imgView2 = (ImageView) rootView.findViewById(R.id.top_img3);
		// bottom
		ImageView imgView3 = (ImageView) rootView.findViewById(R.id.bot_img1);
		ImageView imgView4 = (ImageView) rootView.findViewById(R.id.bot_img2);
		ImageView imgView5 = (ImageView) rootView.findViewById(R.id.bot_img3);

		String filePrefix = "file://";
		String imgUrl;
		// Both rows start visible so the branches below only need to hide a row.
		botLayout.setVisibility(View.VISIBLE);
		topLayout.setVisibility(View.VISIBLE);
		if (resultImgUrls.size() == 0) {
			botLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			return;
		}
		// Up to three images fit in the top row, so the bottom row is hidden.
		if (resultImgUrls.size() < 4) {
			botLayout.setVisibility(View.GONE);
			// 显示第一张，并尝试加载第二、三张
			int count = 0;
			// Index 0 is safe here because the empty case already returned.
			imgUrl = filePrefix + resultImgUrls.get(count);
			displayImageView(imgView0, imgUrl, resultImgUrls);
			count++;
			if (count < resultImgUrls.size()) {
				imgUrl = filePrefix + resultImgUrls.get(count);
				displayImageView(imgView1, imgUrl, resultImgUrls);
			}
			count++;
			if (count < resultImgUrls.size()) {
				imgUrl = filePrefix + resultImgUrls.get(count);
				displayImageView(imgView2, imgUrl, resultImgUrls);
			}
		} else {
			// 显示第一张
			int count = 0;
			imgUrl = filePrefix + resultImgUrls.get(count);
			displayImageView(imgView0, imgUrl, resultImgUrls);
			// 第二张
			count++;
			if (count < resultImgUrls.size()) {
				imgUrl = filePrefix + resultImgUrls.get(count);
				displayImageView(imgView1, imgUrl, resultImgUrls);
			}
			// 第三张
			count++;
			if (count < resultImgUrls.size()) {
				imgUrl = filePrefix + resultImgUrls.get(count);
				displayImageView(imgView2, imgUrl, resultImgUrls);
			}
			// 第四张
			count++;
			if (count < resultImgUrls.size()) {
				imgUrl = filePrefix + resultImgUrls.get(count);
				displayImageView(imgView3, imgUrl, resultImgUrls);
			}
			// 第五张
			count++;
			if (count < resultImgUrls.size()) {
				imgUrl = filePrefix + resultImgUrls.get(count);
				displayImageView(imgView4, imgUrl, resultImgUrls);
			}
			// 第六张
			count++;
			if (count < resultImgUrls.size()) {
				imgUrl = filePrefix + resultImgUrls.get(count);
				displayImageView(imgView5, imgUrl, resultImgUrls);
			}
		}
	}

	/**
	 * Makes the slot visible and passes the URI to the shared ImageLoader. The list parameter is
	 * not read.
	 */
	private void displayImageView(ImageView imgView, String imgUrl, final List<String> resultImgUrls) {
		D.loge(TAG, imgUrl);
		imgView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(imgUrl, imgView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A photo is accepted only for the matching request code with RESULT_OK; in that case data
		// is expected to carry the path.
		if (requestCode == REQ_PHOTO && resultCode == Activity.RESULT_OK) {
			String fileName = data.getStringExtra("file_name");
			// The path is appended, so a new photo takes the next free thumbnail slot.
			resultImgUrls.add(fileName);
			updateImageLayouts();
		}
	}

	// 完成
	public void requestNetwork() {

		// title
		String subject = title.getText().toString();
		// An empty subject stops the submit before any network work; the crouton appears only
		// while attached.
		if (TextUtils.isEmpty(subject)) {
			if (getActivity() != null && isAdded()) {
				UiUtils.showCrouton(getActivity(), R.string.post_content_error, Style.ALERT);
			}
			return;
		}
		// content
		String body = content.getText().toString();
		// An empty body shows the same error text as an empty subject.
		if (TextUtils.isEmpty(body)) {
			if (getActivity() != null && isAdded()) {
				UiUtils.showCrouton(getActivity(), R.string.post_content_error, Style.ALERT);
			}
			return;
		}

		String url = Protocol.DEFAULT_HOST + Protocol.ProtocolType.BBS_SUBPOST.toString();

		// Bundle.getLong returns 0 when the "section_id" key is absent.
		long sectionId = getArguments().getLong("section_id");

		// request param
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("title", subject);
		params.put("sectionId", String.valueOf(sectionId));
		params.put("content", body);

		// The map is keyed by path, so a path added twice is uploaded once; empty paths and files
		// that no longer exist are skipped.
		Map<String, File> fileMap = new HashMap<String, File>();
		File file;
		for (String path : resultImgUrls) {
			if (!TextUtils.isEmpty(path)) {
				file = new File(path);
				if (file.exists()) {
					fileMap.put(path, file);
				}
			}
		}
		// create upload task
		UploadTask uploadTask = new UploadTask(url, params, fileMap, "IMAGE", "files");
		uploadTask.execute();
		// show network loading
		setProgressShown(true);
		// The button stays disabled while the upload runs, which blocks a second submit; only a
		// backend error or onHttpFailure turns it back on.
		push.setEnabled(false);
	}



	@Override
	protected void onHttpSuccess(Object responseObj) {
		super.onHttpSuccess(responseObj);
		// After the fragment is detached the reply is ignored, so no UI call can hit a null
		// activity.
		if (getActivity() == null || !isAdded()) {
			return;
		}
		BaseEntity baseResult = (BaseEntity) responseObj;
		// Only success == 1 counts as posted; any other value takes the error branch with the
		// server's message.
		if (baseResult.success == 1) {
			// 成功
			UiUtils.showCrouton(getActivity(), baseResult.message, Style.CONFIRM);
			// 清空缓存
			clearCache();
			// finish activity after crouton disappear
			finishAfterCrouton();
		} else {
			// 后台错误
			String msg = baseResult.message;
			// enable button
			push.setEnabled(true);
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}

	@Override
	protected void onHttpFailure(String url, String error) {
		// The photos are kept, so the user can submit again without picking them again.
		super.onHttpFailure(url, error);
		// enable button
		push.setEnabled(true);
	}

	/**
	 * 清空缓存图片文件
	 */
	private void clearCache() {
		// Runs only after a successful post, so the photo files are not deleted while a retry may
		// still need them.
		delFileByList(resultImgUrls);
	}

	private void delFileByList(List<String> imgUrls) {
		for (String imgUrl : imgUrls) {
			delFile(imgUrl);
		}
		// The list is cleared after the loop; removing entries during the for-each would throw
		// ConcurrentModificationException.
		imgUrls.clear();
	}

	private void delFile(String imgUrl) {
		File file = new File(imgUrl);
		if (file.exists()) {
			// The boolean result of delete is ignored, so a file that cannot be deleted is skipped
			// without notice.
			file.delete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		notifyDataChanged();
	}

	private void notifyDataChanged() {

	}
}

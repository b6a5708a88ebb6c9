/*
 * Lists a thread's pictures, one image URL per row, on top of BaseCommonAdapter. createViewHolder
 * finds the row's ImageView once, and bindView hands the URL for the row's position to Universal
 * Image Loader with one shared set of display options.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.veltanex.nanyang.feas.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 帖子详情的图片列表, 每行一张图片地址
 */
public class ThreadDetailsAdapter extends BaseCommonAdapter<String> {

	private DisplayImageOptions imageOptions;

	public ThreadDetailsAdapter(Context context, List<String> pics) {
		super(context, R.layout.list_item_thread_pic, pics);
		// A single options object serves all rows. The default drawable covers loading, an empty
		// URL and failure. RGB_565 and IN_SAMPLE_INT decode with less memory, and images are
		// cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_default)
				.showImageForEmptyUri(R.drawable.image_default)
				.showImageOnFail(R.drawable.image_default)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true)
				.cacheInMemory(true)
				.build();
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.pic = (ImageView) view.findViewById(R.id.thread_pic);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// Runs on every getView, so a recycled row gets the URL of its new position.
		ImageLoader.getInstance().displayImage(mListDatas.get(position), viewHolder.pic, imageOptions);
	}

	class ViewHolder {
		ImageView pic;
	}
}

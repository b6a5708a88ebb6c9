/*
 * Binds brand remark items to rows. createViewHolder caches each row's views once, and bindView
 * fills them from mListDatas by position. Each row shows a post picture loaded through Universal
 * Image Loader, the title, the content, the reply count and a line that puts the nickname before a
 * relative time.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.BrandRemarkEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BrandRemarksAdapter<T> extends BaseCommonAdapter<T> {
	
	/**
	 * Built only by the two-argument constructor and used for every image in the list.
	 */
	private DisplayImageOptions imageOptions;
	public BrandRemarksAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
	}
	public BrandRemarksAdapter(Context context, List<T> array) {
		super(context, R.layout.list_item_brand_remarks, array);
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheOnDisk(true)
		.cacheInMemory(true)
		.build();
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.icon = (ImageView) view.findViewById(R.id.iv_brand_remarks_comments);
		viewHolder.title = (TextView) view.findViewById(R.id.tv_brand_remarks_title);
		viewHolder.content = (TextView) view.findViewById(R.id.tv_brand_remarks_content);
		viewHolder.timer = (TextView) view.findViewById(R.id.tv_brand_remarks_timer);
		viewHolder.number = (TextView) view.findViewById(R.id.tv_brand_remarks_number);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		BrandRemarkEntity.BrandRemarkItem comments =  (BrandRemarkEntity.BrandRemarkItem) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		ImageLoader.getInstance().displayImage(comments.postPic, viewHolder.icon, imageOptions);
		// A nickname "abc" gives "abc/" before the date; an empty nickname leaves only the date.
		String name = "";
		if(!comments.nickName.isEmpty())
			name = comments.nickName + "/";
		// createTime goes through Long.valueOf and is then formatted by
		// DateUtils.formatDynamicDate.
		viewHolder.timer.setText(name + DateUtils.formatDynamicDate(mContext, Long.valueOf(comments.createTime)));
		viewHolder.title.setText(comments.title);
		viewHolder.content.setText(comments.content);
		// Appending "" passes a String, so setText never takes the count as a resource id.
		viewHolder.number.setText(comments.replyNum+"");
	}
	
	class ViewHolder{
		TextView title;
		TextView content;
		TextView number;
		TextView timer;
		ImageView icon;

	}

}

/*
 * Shows recommendation rows that either load a thumbnail from each record's pic URL or, when the
 * adapter is built with isNull set, show a fixed second image view instead. The flag holds for the
 * adapter's whole lifetime, so every row takes the same branch.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.Recommends;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class RecommendsAdapter<T> extends BaseCommonAdapter<T>{
	
	/**
	 * Thumbnail options use integer downsampling and RGB_565 to cut memory, cached in memory and
	 * on disk; no placeholder drawables are configured.
	 */
	private DisplayImageOptions optionsThumbNail = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheOnDisk(true)
	.cacheInMemory(true)
	.build();
	
	private boolean isNull;
	
	public RecommendsAdapter(Context context, List<T> listData,boolean isNull) {
		super(context, R.layout.list_item_recommends, listData);
		this.isNull = isNull;
	}

	@Override
	protected Object createViewHolder(View convertView, Object data) {
		
		ViewHolder holder = new ViewHolder();
		holder.recommend = (ImageView) convertView.findViewById(R.id.iv_recommend);
		holder.recommend1 = (ImageView) convertView.findViewById(R.id.iv_recommend1);
		
		return holder;
	}

	@Override
	protected void bindView(Object holder, int position, View convertView) {
		// mListDatas is the base adapter's list. The record is cast before the branch, so it must
		// be a Recommends even when only the placeholder view is shown.
		Recommends recommends = (Recommends) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		
		// Both views get their visibility set in each branch, so a recycled row never keeps the
		// other branch's state.
		if(isNull){
			viewHolder.recommend.setVisibility(View.GONE);
			viewHolder.recommend1.setVisibility(View.VISIBLE);
		}else{
			viewHolder.recommend.setVisibility(View.VISIBLE);
			viewHolder.recommend1.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(recommends.pic, viewHolder.recommend,optionsThumbNail);
		}
	}
	
	class ViewHolder {
		private ImageView recommend,recommend1;
	}

}

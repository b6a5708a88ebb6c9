/*
 * Lists forum sections two per row. getCount halves the item count and rounds up. bindView maps
 * row p to items 2p and 2p+1 and hides the right half when there is no second item. Each half
 * loads its icon through Universal Image Loader with shared options. A tap on either half opens
 * ForumThreadsActivity with that section's title and id.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.ForumThreadsActivity;
import com.veltanex.nanyang.feas.network.response.BBSEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class BBSAdapter<T> extends BaseCommonAdapter<T>{

	/**
	 * Built only by the two-argument constructor.
	 */
	private DisplayImageOptions imageOptions;
	public BBSAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
	}
	public BBSAdapter(Context context, List<T> array) {
		super(context, R.layout.list_item_bbs, array);
		// Uses the launcher icon while loading, for an empty URI and on failure. Bitmaps are
		// RGB_565, scaled down by integer sample sizes, and cached in memory and on disk.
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
	/**
	 * Example: 5 items give 5/2+1 = 3 rows and 4 items give 2. A null list gives 0.
	 */
	@Override
	public int getCount() {
		// two items per row
		return null == mListDatas ? 0 : (mListDatas.size()%2 == 0 ? (mListDatas.size()/2) : (mListDatas.size()/2 + 1));
	}
	
	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.leftView = view.findViewById(R.id.left_layout);
		viewHolder.leftIcon = (ImageView) view.findViewById(R.id.left_topic_icon);
		viewHolder.leftSubject = (TextView) view.findViewById(R.id.left_topic_subject);
		viewHolder.leftLast = (TextView) view.findViewById(R.id.left_topic_last);
		
		viewHolder.rightView = view.findViewById(R.id.right_layout);
		viewHolder.rightIcon = (ImageView) view.findViewById(R.id.right_topic_icon);
		viewHolder.rightSubject = (TextView) view.findViewById(R.id.right_topic_subject);
		viewHolder.rightLast = (TextView) view.findViewById(R.id.right_topic_last);
		return viewHolder;
	}
	
	@Override
	protected void bindView(Object holder, int position, View view) {
		// Row 2, for example, reads items 4 and 5.
		BBSEntity.BBSObj left = (BBSEntity.BBSObj) mListDatas.get(position * 2); 
		BBSEntity.BBSObj right = null;
		// Only the last row of an odd-length list fails this check, so its right half stays null.
		if(position * 2 + 1 < mListDatas.size())
		{
			right = (BBSEntity.BBSObj) mListDatas.get(position * 2 + 1); 
		}
		ViewHolder viewHolder = (ViewHolder) holder;
		if (null == right) 
		{
			// INVISIBLE rather than GONE keeps the empty half's space, so the left half keeps its
			// position and width.
			viewHolder.rightView.setVisibility(View.INVISIBLE);
		}
		else {
			// Rows are recycled, so a row that once hid its right half must show it again here.
			viewHolder.rightView.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(left.pic, viewHolder.leftIcon, imageOptions);
		viewHolder.leftSubject.setText(left.title);
		// Builds the theme-count label and the today-count label, e.g. "(<theme>12 , <today>3)"
		// once wrapped in brackets below.
		String infoLeft = mContext.getString(R.string.thread_theme) + left.titleNum + " , " + mContext.getString(R.string.thread_today) + left.currTitleNum;
		viewHolder.leftLast.setText("(" + infoLeft + ")");
		// Each bind replaces the half's click listener, so a recycled row opens the section it now
		// shows.
		bindItemClickEvent(viewHolder.leftView, left.title, left.sectionId);
		if (null != right) {
			ImageLoader.getInstance().displayImage(right.pic, viewHolder.rightIcon, imageOptions);
			String infoRight = mContext.getString(R.string.thread_theme) + right.titleNum + " , " + mContext.getString(R.string.thread_today) + right.currTitleNum;
			viewHolder.rightSubject.setText(right.title);
			viewHolder.rightLast.setText("(" + infoRight + ")");
			bindItemClickEvent(viewHolder.rightView, right.title, right.sectionId);
		}
	}
	
	private void bindItemClickEvent(View view, final String title, final long fid){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, ForumThreadsActivity.class);
				intent.putExtra("activity_title", title);
				intent.putExtra("section_id", fid);
				// Always passes false for forum_type from this list.
				intent.putExtra("forum_type", false);
				mContext.startActivity(intent);
			}
		});

	}
	
	/**
	 * Holds one set of views for each half of the row.
	 */
	class ViewHolder{
		TextView leftSubject;
		TextView leftLast;
		ImageView leftIcon;
		View leftView;

		TextView rightSubject;
		TextView rightLast;
		ImageView rightIcon;
		View rightView;
	}
}

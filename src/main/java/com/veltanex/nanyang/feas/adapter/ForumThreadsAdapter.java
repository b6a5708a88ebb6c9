/*
 * Binds one forum thread per row. Each row shows the title, the author's nickname with a relative
 * time, and a labelled reply count. A fixed picture marker appears only when the item's hasPic is
 * nonzero.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.ForumThreadsEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;

import java.util.List;

public class ForumThreadsAdapter<T> extends BaseCommonAdapter<T>{

	public ForumThreadsAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
	}
	public ForumThreadsAdapter(Context context, List<T> array) {
		super(context, R.layout.list_item_thread, array);
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.thread = (ImageView) view.findViewById(R.id.iv_thread);
		viewHolder.threadTitle = (TextView) view.findViewById(R.id.thread_title);
		viewHolder.threadAuthor = (TextView) view.findViewById(R.id.thread_author);
		viewHolder.threadReply = (TextView) view.findViewById(R.id.thread_reply);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		ForumThreadsEntity.ForumThreadItem threadItem =  (ForumThreadsEntity.ForumThreadItem) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		
		// Both branches are needed because recycled rows keep the visibility they had for their
		// last item.
		if(threadItem.hasPic == 0)
		{
			viewHolder.thread.setVisibility(View.GONE);
		}else{
			viewHolder.thread.setVisibility(View.VISIBLE);
		}
		// Always the same drawable; the item supplies no image of its own.
		viewHolder.thread.setBackgroundResource(R.drawable.ic_use);
		// Nickname and formatted date are joined by four spaces.
		viewHolder.threadAuthor.setText(threadItem.nickName + "    " + DateUtils.formatDynamicDate(mContext, threadItem.createTime));
		viewHolder.threadTitle.setText(threadItem.title);
		// A label prefix from resources followed by the count.
		viewHolder.threadReply.setText(mContext.getString(R.string.thread_reply) + threadItem.replyNum);
	}
	
	class ViewHolder{
		TextView threadTitle;
		TextView threadAuthor;
		TextView threadReply;
		ImageView thread;

	}

}

/*
 * Fills list rows for thread replies: each row gets an avatar, the nickname with the formatted
 * reply time, the reply text, an optional quoted parent reply and a reply button. createViewHolder
 * looks up a row's views once and sets the button label. bindView then casts the item at the
 * position to ThdRepliesEntity.ThdReplies, fills the views and calls butListener. bindView stores
 * the item in threadItem and butListener reads it at once, so the two must run in that order for
 * each row. Tapping the button opens GeneralSubActivity hosting BBSReplyFragment with the row's
 * reply id and this adapter's postId.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.fragment.BBSReplyFragment;
import com.veltanex.nanyang.feas.network.response.ThdRepliesEntity;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.DateUtils;

import java.util.List;

public class ThdRepliesAdapter<T> extends BaseCommonAdapter<T>
{
	private static final String TAG = "ThdRepliesAdapter";

	private Context context;

	/**
	 * Item of the row bound most recently; butListener copies it into a final local so each
	 * listener keeps its own row's item, not whatever is bound later.
	 */
	private ThdRepliesEntity.ThdReplies threadItem;

	private long postId;

	/**
	 * Only this constructor sets postId, which the reply button sends.
	 */
	public ThdRepliesAdapter(Context context, List<T> list, long postId)
	{
		super(context, R.layout.list_item_thdreplise, list);
		this.context = context;
		this.postId = postId;
	}

	/**
	 * This constructor leaves postId 0.
	 */
	public ThdRepliesAdapter(Context context, int layoutResId, List<T> array)
	{
		super(context, layoutResId, array);
		this.context = context;
	}

	@Override
	protected Object createViewHolder(View view, Object data)
	{
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.thdreplise = (ImageView) view.findViewById(R.id.iv_thdreplise);
		viewHolder.nameTime = (TextView) view.findViewById(R.id.tv_thdreplise_name_time);
		viewHolder.content = (TextView) view.findViewById(R.id.tv_thdreplise_content);
		viewHolder.reply = (TextView) view.findViewById(R.id.reply_btn);
		viewHolder.parantReplyContent = (TextView) view.findViewById(R.id.tv_parant_reply_content);
		viewHolder.editText = (EditText) view.findViewById(R.id.reply_content);

		// bindView compares the button label with this same string to decide whether to hide the
		// edit field.
		viewHolder.reply.setText(context.getResources().getString(R.string.reply));

		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view)
	{
		D.logv(TAG, "bindView");
		// Elements are cast to ThdReplies whatever T is, so the list must hold only that type.
		threadItem = (ThdRepliesEntity.ThdReplies) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		// 头像资源按编号连续排列, headerPic 从 1 开始
		viewHolder.thdreplise.setImageResource(threadItem.headerPic - 1 + R.drawable.face_01);
		viewHolder.nameTime.setText(threadItem.nickName + "    " + DateUtils.formatDynamicDate(mContext, threadItem.replyTime));
		viewHolder.content.setText(threadItem.reply);

		// Visibility is set on both branches because row views are reused: a row that last showed
		// a quote must be hidden again.
		if (TextUtils.isEmpty(threadItem.parantReply))
		{
			viewHolder.parantReplyContent.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.parantReplyContent.setVisibility(View.VISIBLE);
			viewHolder.parantReplyContent.setText(threadItem.parantNickName + ":" + threadItem.parantReply);
		}

		// 设置按钮接听
		butListener(viewHolder.reply, viewHolder);

		// Within this file the label is only ever the reply string, so each bind hides the edit
		// field.
		if (viewHolder.reply.getText().equals(context.getResources().getString(R.string.reply)))
		{
			viewHolder.editText.setVisibility(View.GONE);
		}

	}

	private void butListener(TextView btn, final ViewHolder viewHolder)
	{
		final ThdRepliesEntity.ThdReplies item = threadItem;
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(mContext, GeneralSubActivity.class);
				intent.putExtra("key_title", mContext.getString(R.string.reply));
				intent.putExtra("key_class", BBSReplyFragment.class.getName());
				intent.putExtra(BBSReplyFragment.KEY_REPLY_ID, item.replyId);
				// BBSReplyFragment reads this back from the hosting activity's intent; it is 0
				// when the adapter came from the layout constructor.
				intent.putExtra(BBSReplyFragment.KEY_POST_ID, postId);
				mContext.startActivity(intent);
			}
		});
	}

	class ViewHolder
	{
		ImageView thdreplise;
		TextView nameTime;
		TextView content;
		TextView parantReplyContent;
		TextView reply;
		EditText editText;
	}
}

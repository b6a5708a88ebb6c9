/*
 * Binds each nearby-user entry into a ranked list row showing the user name, the hero name, a gold
 * integral score with one decimal, and a rank badge. createViewHolder looks up the four text views
 * once per row. bindView then fills them from the list item at that position, so every item must
 * be a NearByUsersEntity.NearByUser.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.NearByUsersEntity;

import java.text.DecimalFormat;
import java.util.List;

public class NearByUsersAdapter<T> extends BaseCommonAdapter<T> {

	public NearByUsersAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
	}

	public NearByUsersAdapter(Context context, List<T> array) {
		super(context, R.layout.list_item_nearby, array);
	}

	/**
	 * Caches the row's text views so bindView does not search the layout on every bind; userImg is
	 * a TextView because it holds both a badge background and, for later ranks, a number.
	 */
	static class ViewHolder {
		TextView userName, userLevel, goldIntegral, userImg;
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.goldIntegral = (TextView) view.findViewById(R.id.gold_integral);
		viewHolder.userLevel = (TextView) view.findViewById(R.id.user_level);
		viewHolder.userName = (TextView) view.findViewById(R.id.user_name);
		viewHolder.userImg = (TextView) view.findViewById(R.id.user_img);
		return viewHolder;
	}
	
	@Override
	protected void bindView(Object holder, final int position, final View view) {
		ViewHolder viewHolder = (ViewHolder) holder;
		@SuppressWarnings("unchecked")
		NearByUsersEntity.NearByUser userItem = (NearByUsersEntity.NearByUser) mListDatas.get(position);
		viewHolder.userName.setText(userItem.userName);
		viewHolder.userLevel.setText(userItem.heroName);
		// The pattern keeps one decimal and at least one integer digit, so 0 shows as "0.0" and
		// 1234.56 as "1234.6" after the gold_integral_level prefix.
		DecimalFormat df = new DecimalFormat("#####0.0");
		String integral = df.format(userItem.goldIntegral);
		viewHolder.goldIntegral.setText(mContext.getString(R.string.gold_integral_level)+ integral);
		
		// Positions 0 to 9 each get their own badge background; from the eleventh row on, one
		// shared badge carries the 1-based rank as text, so position 10 shows "11".
		if(position > 9){
			viewHolder.userImg.setBackgroundResource(R.drawable.level11);
			viewHolder.userImg.setText(""+(position+1));
		}else{
			// ranking icons are consecutive drawable ids, one per position
			viewHolder.userImg.setBackgroundResource(2130837778+position);
			System.out.println(userItem.headerPic-1);
		}
		
	}

}

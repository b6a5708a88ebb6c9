/*
 * Binds coupon records into list rows in one of two layouts, chosen by the which string given at
 * construction. Each row reads its record from the list by position and casts it to
 * QiangYouHuiEntity.QiangYouHui, so the list must hold only that type whatever T is. When which is
 * empty or null, the row shows the hb_bg block with just the record's name. Otherwise it shows the
 * qyh_bg1 card with store name, description, and a header and middle image picked by color_type.
 * The count and end-time lines are filled in both layouts.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.QiangYouHuiEntity;

import java.util.List;

public class QiangYouHuiAdapter<T> extends BaseCommonAdapter<T> {

	private List list;
	private Context context;
	/**
	 * Layout switch for every row: empty or null selects the simple block, and any other value
	 * selects the card.
	 */
	private String which;

	public QiangYouHuiAdapter(Context context, List<T> list,String which) {
		super(context, R.layout.list_item_qyh, list);
		this.context = context;
		this.list = list;
		this.which=which;
	}

	@Override
	protected Object createViewHolder(View convertView, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.qyh_bg1 = (LinearLayout) convertView
				.findViewById(R.id.qyh_bg1);
		viewHolder.qyh_bg2 = (LinearLayout) convertView
				.findViewById(R.id.qyh_bg2);
		viewHolder.qyh_name = (TextView) convertView
				.findViewById(R.id.qyh_name);
		viewHolder.qyh_num = (TextView) convertView.findViewById(R.id.qyh_num);
		viewHolder.qyh_time = (TextView) convertView
				.findViewById(R.id.qyh_time);
		viewHolder.qyh_mid = (ImageView) convertView
				.findViewById(R.id.qyh_mid);
		viewHolder.qyh_description = (TextView) convertView
				.findViewById(R.id.qyh_description);
		viewHolder.hb_bg=(LinearLayout) convertView.findViewById(R.id.hb_bg);
		viewHolder.text=(TextView) convertView.findViewById(R.id.list_item_qyh_text);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View convertView) {
		ViewHolder viewholder = (ViewHolder) holder;
		QiangYouHuiEntity.QiangYouHui qyh = (QiangYouHuiEntity.QiangYouHui) list.get(position);
		// TextUtils.isEmpty treats null and "" alike, so both choose the simple layout.
		if(TextUtils.isEmpty(which)){
			
			viewholder.qyh_bg1.setVisibility(View.GONE);
			viewholder.hb_bg.setVisibility(View.VISIBLE);
			viewholder.text.setText(qyh.name+"");
		}else{
			viewholder.qyh_bg1.setVisibility(View.VISIBLE);
			viewholder.hb_bg.setVisibility(View.GONE);
			// Each text line joins a localized label from resources with the raw field value that
			// follows it.
			viewholder.qyh_description.setText(context.getString(R.string.qyh_sysm)+qyh.description);
			viewholder.qyh_description.setVisibility(View.VISIBLE);
			viewholder.qyh_name.setText(qyh.storeName);
			viewholder.qyh_name.setTextColor(context.getResources().getColor(R.color.common_white));
			viewholder.qyh_mid.setVisibility(View.VISIBLE);
			// color_type 1, 2 or 3 selects the matching head and middle drawables; for example, 2
			// gives card_head2 and card_mid2.
			if (qyh.color_type == 1)
			{
				viewholder.qyh_bg2.setBackgroundResource(R.drawable.card_head1);

				viewholder.qyh_mid.setBackgroundResource(R.drawable.card_mid1);
			}
			if (qyh.color_type == 2)
			{
				viewholder.qyh_bg2.setBackgroundResource(R.drawable.card_head2);

				viewholder.qyh_mid.setBackgroundResource(R.drawable.card_mid2);
			}
			if (qyh.color_type == 3)
			{
				viewholder.qyh_bg2.setBackgroundResource(R.drawable.card_head3);

				viewholder.qyh_mid.setBackgroundResource(R.drawable.card_mid3);
			}
		}
		// Set outside the branch, so both layouts refresh the count and end-date lines on every
		// bind.
		viewholder.qyh_num.setText(context.getString(R.string.qyh_pfgs) + qyh.num);
		viewholder.qyh_time.setText(context.getString(R.string.qyh_yxqz) + qyh.end_time);
	}

	class ViewHolder {
		private TextView qyh_name, qyh_num, qyh_time,qyh_description,text;
		private LinearLayout qyh_bg1, qyh_bg2,hb_bg;
		private ImageView qyh_mid;
	}

}

/*
 * Binds merchant entries to rows. Each row shows the name, and the phone number and address each
 * behind a label read from resources. A distance view is shown or hidden by the merchant's
 * distribution flag. Views are cached once per row in a ViewHolder and refilled on each bind.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.MerchantsEntity;

import java.util.List;

public class MerchantsAdapter<T> extends BaseCommonAdapter<T>{

	public MerchantsAdapter(Context context, int layoutId, List<T> array) {
		super(context, layoutId, array);
	}
	public MerchantsAdapter(Context context, List<T> array) {
		super(context, R.layout.list_item_select_merchants, array);
	}
	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.stage = (ImageView) view.findViewById(R.id.iv_comments_stage);
		viewHolder.name = (TextView) view.findViewById(R.id.tv_join_shop_name);
		viewHolder.distance = (TextView) view.findViewById(R.id.tv_join_shop_distance);
		viewHolder.phone = (TextView) view.findViewById(R.id.tv_comments_phone);
		viewHolder.addres = (TextView) view.findViewById(R.id.tv_comments_addres);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		MerchantsEntity.Merchants merchant =  (MerchantsEntity.Merchants) mListDatas.get(position);
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.name.setText(merchant.name);
		// A value of 1 hides the distance view and any other value shows it. Both branches are
		// needed because rows are recycled.
		if(merchant.distribution == 1){
			viewHolder.distance.setVisibility(View.GONE);
		}else{
			viewHolder.distance.setVisibility(View.VISIBLE);
		}
		// The label strings come from resources and the raw field values are appended directly.
		viewHolder.phone.setText(mContext.getString(R.string.select_shop_phone) + merchant.phone);
		viewHolder.addres.setText(mContext.getString(R.string.select_shop_addres) + merchant.address);
	}
	
	class ViewHolder{
		TextView name;
		TextView distance;
		TextView phone;
		TextView addres;
		ImageView stage;

	}

}

/*
 * Binds nearby packet entries to rows showing name, mobile number and address as plain text, with
 * the views cached in a ViewHolder.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.NearByPacketsEntity;

import java.util.List;

public class MapListAdapter<T> extends BaseCommonAdapter<T> {

	private Context context;
	/**
	 * A second reference to the list passed in; bindView reads rows from it rather than from the
	 * inherited mListDatas.
	 */
	private List list;
	public MapListAdapter(Context context, List<T> array) {
		super(context, R.layout.list_item_map_list,array);
		this.context = context;
		this.list = array;
	}

	@Override
	protected Object createViewHolder(View view, Object data) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView) view.findViewById(R.id.list_item_map_list_name);
		viewHolder.mobile = (TextView) view.findViewById(R.id.list_item_map_list_mobile);
		viewHolder.address = (TextView) view.findViewById(R.id.list_item_map_list_address);
		return viewHolder;
	}

	@Override
	protected void bindView(Object holder, int position, View view) {
		ViewHolder viewHolder = (ViewHolder) holder;
		// Any item that is not a NearByPacket fails this cast.
		NearByPacketsEntity.NearByPacket nearByPacket = (NearByPacketsEntity.NearByPacket) list.get(position);
		viewHolder.name.setText(nearByPacket.name);
		viewHolder.mobile.setText(nearByPacket.mobile);
		viewHolder.address.setText(nearByPacket.address);
	}
	class ViewHolder{
		TextView name;
		TextView mobile;
		TextView address;
	}
}

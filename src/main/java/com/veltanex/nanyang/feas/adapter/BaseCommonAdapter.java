/*
 * Base list adapter over a list the caller owns. For each new row, getView inflates mLayoutId,
 * gets a holder from createViewHolder and stores it in the row's tag. On every call, for new and
 * recycled rows alike, it then calls bindView.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：按 layoutId 生成行视图，ViewHolder 保存在行视图的 tag 里
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mListDatas;
	protected int mLayoutId;
	protected LayoutInflater mInflater;

	public BaseCommonAdapter(Context context, int layoutId, List<T> listDatas) {
		mContext = context;
		mLayoutId = layoutId;
		// The list is kept by reference, so changes the owner makes show after
		// notifyDataSetChanged.
		mListDatas = listDatas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return mListDatas == null ? 0 : mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		if (convertView == null) {
			// attachToRoot is false because the ListView attaches the row itself; parent is passed
			// so the layout's params resolve against it.
			convertView = mInflater.inflate(mLayoutId, parent, false);
			holder = createViewHolder(convertView, getItem(position));
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder stored when it was first inflated, so no lookups
			// are repeated.
			holder = convertView.getTag();
		}
		bindView(holder, position, convertView);
		return convertView;
	}

	/**
	 * 新建行视图时调用，返回找好控件的 ViewHolder
	 */
	protected abstract Object createViewHolder(View view, Object data);

	/**
	 * 把第 position 项数据填到 holder 的控件上
	 */
	protected abstract void bindView(Object holder, int position, View view);
}

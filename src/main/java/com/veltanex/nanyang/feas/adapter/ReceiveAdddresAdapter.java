/*
 * Shows store addresses as list rows, each with an avatar loaded from a URL, the store name, a
 * labelled phone, a labelled address and a location icon. Rows read records from the list by
 * position and cast them to ReceiveAddresEntity.ReceiveAddres. Tapping the location icon starts
 * GeneralSubActivity. The intent carries the map fragment's class name plus the record's
 * coordinates, name, phone and address as extras.
 */
package com.veltanex.nanyang.feas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.fragment.ShopAddresMapFragment;
import com.veltanex.nanyang.feas.network.response.ReceiveAddresEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ReceiveAdddresAdapter<T> extends BaseCommonAdapter<T> {

    private List<T> mList;
    private Context context;
    /**
     * Built only by the two-argument constructor; the constructor that takes a layout id leaves it
     * null.
     */
    private DisplayImageOptions imageOptions;

    public ReceiveAdddresAdapter(Context context, int layoutId,
            List<T> list) {
        super(context, layoutId, list);
        mList = list;
        this.context = context;
    }
    
    public ReceiveAdddresAdapter(Context context , List<T> list) {
        super(context, R.layout.list_item_receive_addres, list);
        this.mList = list;
        this.context = context;
        
        // One option set is shared by every avatar, and face_01 is shown while loading, for a
        // missing URI and on failure. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and
        // IN_SAMPLE_INT downsamples by a whole-number factor while decoding. Results are cached in
        // memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.face_01)
        // 设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.face_01)
        // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.face_01)
        // 设置图片加载或解码过程中发生错误显示的图片
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .cacheOnDisk(true)
        .cacheInMemory(true)
        // 是否緩存都內存中
        .build();

    }

    /**
     * Maps null, "" and any casing of "null" (for example "NULL") to "", and returns any other
     * input unchanged. The lint warning for toLowerCase without a Locale is suppressed because the
     * comparison ignores case anyway.
     */
    @SuppressLint("DefaultLocale")
	String filterNullString(String source) {
        String dest = "";
        if (TextUtils.isEmpty(source)) {
            dest = "";
        } else if (source.toLowerCase().equalsIgnoreCase("null")) {
            dest = "";
        } else {
            dest = source;
        }
        return dest;
    }

    @Override
    protected Object createViewHolder(View convertView, Object data) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon_iv = (ImageView) convertView.findViewById(R.id.iv_receive_addres_icon);
        viewHolder.location_iv = (ImageView) convertView.findViewById(R.id.iv_receive_location);
        viewHolder.title_tv = (TextView) convertView.findViewById(R.id.tv_receive_addres_title);
        viewHolder.phone_tv = (TextView) convertView.findViewById(R.id.tv_receive_addres_phone);
        viewHolder.addres_tv = (TextView) convertView.findViewById(R.id.tv_receive_addres);
        return viewHolder;
    }

    @Override
    protected void bindView(Object holder, int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Declared final so the click listener below can capture the record for this position.
        final ReceiveAddresEntity.ReceiveAddres reAddres = (ReceiveAddresEntity.ReceiveAddres) mList.get(position);
        
        //头像
        ImageLoader.getInstance().displayImage(reAddres.headerPic, viewHolder.icon_iv, imageOptions);
        viewHolder.title_tv.setText(reAddres.storeName);
        // mContext comes from the base adapter, and the localized label strings are placed in
        // front of the raw phone and address values.
        viewHolder.phone_tv.setText(mContext.getString(R.string.order_review_user_phone)+reAddres.phone);
        viewHolder.addres_tv.setText(mContext.getString(R.string.order_review_user_addres)+reAddres.address);
        
        // A new listener is set on each bind, replacing the one left from the record this recycled
        // row showed before.
        viewHolder.location_iv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,GeneralSubActivity.class);
                // key_class tells GeneralSubActivity which fragment to host, by class name, and
                // key_title gives its title; the other extras pass the record's coordinates and
                // contact details to that screen.
                intent.putExtra("key_class", ShopAddresMapFragment.class.getName());
                intent.putExtra("key_title", reAddres.storeName);
                intent.putExtra("lat", reAddres.lat);
                intent.putExtra("lng", reAddres.lng);
                intent.putExtra("title", reAddres.storeName);
                intent.putExtra("phone", reAddres.phone);
                intent.putExtra("addres", reAddres.address);
                mContext.startActivity(intent);
            }
        });
    }

    public class ViewHolder {
        ImageView icon_iv;
        ImageView location_iv;
        TextView title_tv;
        TextView phone_tv;
        TextView addres_tv;
    }
}

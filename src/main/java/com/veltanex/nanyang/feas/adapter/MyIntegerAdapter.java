/*
 * Binds one prize record per list row: the prize text, the creation time formatted by
 * DateUtils.getDateTime, a status string, and a prize picture loaded through Universal Image
 * Loader's shared ImageLoader. Entries are read from myIntegers and cast to
 * MyIntegerEntity.MyOther, so the list must hold only that type.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.MyIntegerEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyIntegerAdapter<T> extends BaseCommonAdapter<T> {
    private Context context;
    private List<T> myIntegers;
    /**
     * Display settings shared by every row's image load, built in the two-argument constructor.
     */
    private DisplayImageOptions imageOptions;
    public MyIntegerAdapter(Context context, int layoutItemId, List<T> myInteger) {
        super(context, layoutItemId, myInteger);
        this.myIntegers = myInteger;
        this.context = context;
    }

    public MyIntegerAdapter(Context context, List<T> myInteger) {
        super(context, R.layout.list_item_my_integer, myInteger);
        this.myIntegers = myInteger;
        this.context = context;
        // ic_launcher stands in while loading, for an empty URI and on failure. RGB_565 stores two
        // bytes per pixel instead of four, IN_SAMPLE_INT scales down by whole-number factors, and
        // loaded images are cached both in memory and on disk.
        this.imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_launcher)
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .showImageOnFail(R.drawable.ic_launcher)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheOnDisk(true).cacheInMemory(true).build();
    }

    /**
     * Returns an empty string for null, empty or any casing of "null"; other input passes through.
     */
    String filterNullString(String str) {
        if (TextUtils.isEmpty(str))
            str = "";
        else {
            if (str.equalsIgnoreCase("null")) {
                str = "";
            }
        }
        return str;
    }

    @Override
    protected Object createViewHolder(View view, Object data) {
        ViewHolder vh = new ViewHolder();
        vh.content = (TextView) view.findViewById(R.id.tv_my_integer_content);
        vh.from = (TextView) view.findViewById(R.id.tv_my_integer_from);
        vh.pic = (ImageView) view.findViewById(R.id.iv_integer_pic);
        vh.status = (TextView) view.findViewById(R.id.iv_integer_status);

        return vh;
    }

    @Override
    protected void bindView(Object viewHolder, int position, View view) {
        final MyIntegerEntity.MyOther myInteger = (MyIntegerEntity.MyOther) myIntegers
                .get(position);
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.content.setText(myInteger.prizeinfo);
        vh.from.setText(DateUtils.getDateTime(Long.valueOf(myInteger.createTime)));
        // The load runs off the main thread, and the placeholder from imageOptions shows until it
        // completes.
        ImageLoader.getInstance().displayImage(myInteger.prizePic, vh.pic, imageOptions);
        vh.status.setText(myInteger.status);
       
    }

    class ViewHolder {
        TextView  content,from,status;
        ImageView pic;
    }

}

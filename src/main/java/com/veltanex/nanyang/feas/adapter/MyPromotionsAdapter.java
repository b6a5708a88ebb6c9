/*
 * Binds one promotion per list row: its picture is loaded into actIcon through Universal Image
 * Loader, and actTimes shows inNum and totalIntegral through the act_num and act_integral strings,
 * joined together. Tapping the picture opens a detail screen chosen by actType, ProDetailsActivity
 * for 1 and ProDetailsActivity2 for 3, and passes the activity id as text. Entries come from
 * myPromotions and are cast to MyPromotionsEntity.MyPromotion, so the list must hold only that
 * type.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.ProDetailsActivity;
import com.veltanex.nanyang.feas.activity.ProDetailsActivity2;
import com.veltanex.nanyang.feas.network.response.MyPromotionsEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class MyPromotionsAdapter<T> extends BaseCommonAdapter<T> {
    private Context context;
    /**
     * The same list reference passed to the base class; bindView indexes into it.
     */
    private List<T> myPromotions;

    public MyPromotionsAdapter(Context context, int layoutItemId,
            List<T> myPromotion) {
        super(context, layoutItemId, myPromotion);
        this.myPromotions = myPromotion;
        this.context = context;
    }

    public MyPromotionsAdapter(Context context, List<T> myPromotion) {
        super(context, R.layout.list_item_my_promotions, myPromotion);
        this.myPromotions = myPromotion;
        this.context = context;
    }

    /**
     * Turns null, empty or "null" in any casing into an empty string, and leaves other input
     * alone.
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
        vh.actIcon = (ImageView) view.findViewById(R.id.act_icon);
        vh.actTimes = (TextView) view.findViewById(R.id.act_times);
        return vh;
    }

    @Override
    protected void bindView(Object viewHolder, int position, View view) {
        final MyPromotionsEntity.MyPromotion myPromotion = (MyPromotionsEntity.MyPromotion) myPromotions
                .get(position);
        ViewHolder vh = (ViewHolder) viewHolder;

        // image_default stands in while loading, for an empty URI and on failure. Images are
        // decoded as RGB_565 at two bytes per pixel, scaled down by whole-number factors, and
        // cached both in memory and on disk.
        DisplayImageOptions optionsThumbNail = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default)
                .showImageForEmptyUri(R.drawable.image_default)
                .showImageOnFail(R.drawable.image_default)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true)
                .cacheInMemory(true).build();

        ImageLoader.getInstance().displayImage(myPromotion.pic, vh.actIcon,
                optionsThumbNail);

        // The two formatted pieces are concatenated with no separator, so any spacing between them
        // must come from the act_num and act_integral strings themselves.
        vh.actTimes
                .setText(String.format(mContext.getString(R.string.act_num),
                        myPromotion.inNum)
                        + String.format(mContext.getString(R.string.act_integral),
                                myPromotion.totalIntegral));
        // The listener is replaced on every bind, so a recycled icon opens the promotion it now
        // shows.
        bindItemClickEvent(vh.actIcon, myPromotion.actType,myPromotion.activityId);
    }

    class ViewHolder {
        TextView actTimes;
        ImageView actIcon;
    }

    private void bindItemClickEvent(View view, final int actType,final Long activityId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only actType 1 and 3 start an activity; any other value makes the tap do
                // nothing.
                if(actType == 1){
                    Intent intent = new Intent(mContext, ProDetailsActivity.class);
                    // String.valueOf turns the Long id into text, so a null id becomes "null".
                    intent.putExtra("activity_id", String.valueOf(activityId));
                    mContext.startActivity(intent);
                }
                if(actType == 3){
                    Intent intent = new Intent(mContext, ProDetailsActivity2.class);
                    intent.putExtra("activity_id",String.valueOf(activityId));
                    mContext.startActivity(intent);
                }
                
            }
        });
    }

}

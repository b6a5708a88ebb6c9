/*
 * Binds one coupon per list row: the name, the end date formatted through DateUtils.getDateTime2
 * into the coupons_time string, and a pair of head and middle backgrounds chosen by colorType 1, 2
 * or 3. Tapping the name opens GeneralSubActivity, passing the title, the class name of
 * CouponDetailFragment and the coupon's uconId under the key "uiconId". Entries are read from
 * myCoupons and cast to MyCouponsEntity.MyCoupon, so the list must hold only that type.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.fragment.CouponDetailFragment;
import com.veltanex.nanyang.feas.network.response.MyCouponsEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;

import java.util.List;

public class MyCouponsAdapter<T> extends BaseCommonAdapter<T> {
    private Context context;
    /**
     * Holds the same list reference passed to the base class; bindView reads entries from here by
     * position.
     */
    private List<T> myCoupons;

    public MyCouponsAdapter(Context context, int layoutItemId, List<T> myCoupon) {
        super(context, layoutItemId, myCoupon);
        this.myCoupons = myCoupon;
        this.context = context;
    }

    public MyCouponsAdapter(Context context, List<T> myCoupon) {
        super(context, R.layout.list_item_my_coupons, myCoupon);
        this.myCoupons = myCoupon;
        this.context = context;
    }

    /**
     * Maps null, empty and any casing of "null" to an empty string, and returns other input as is.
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
        vh.couponsName = (TextView) view.findViewById(R.id.coupons_name);
        vh.couponsMid = (ImageView) view.findViewById(R.id.coupons_mid);
        vh.couponsTime = (TextView) view.findViewById(R.id.coupons_time);
        return vh;
    }

    @Override
    protected void bindView(Object viewHolder, int position, View view) {
        final MyCouponsEntity.MyCoupon coupon = (MyCouponsEntity.MyCoupon) myCoupons
                .get(position);
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.couponsName.setText(coupon.name);
        vh.couponsTime.setText(String.format(
                mContext.getString(R.string.coupons_time),
                DateUtils.getDateTime2(Long.valueOf(coupon.endTime))));

        if (coupon.colorType == 1) {
            vh.couponsName.setBackgroundResource(R.drawable.card_head1);
            vh.couponsMid.setBackgroundResource(R.drawable.card_mid1);
        }
        if (coupon.colorType == 2) {
            vh.couponsName.setBackgroundResource(R.drawable.card_head2);
            vh.couponsMid.setBackgroundResource(R.drawable.card_mid2);
        }
        if (coupon.colorType == 3) {
            vh.couponsName.setBackgroundResource(R.drawable.card_head3);
            vh.couponsMid.setBackgroundResource(R.drawable.card_mid3);
        }
        // The listener is set again on every bind, replacing the one from the view's last use, so
        // a recycled row opens the coupon it now shows.
        bindItemClickEvent(vh.couponsName, coupon.uconId);

    }

    class ViewHolder {
        TextView couponsName, couponsTime;
        ImageView couponsMid;
    }

    private void bindItemClickEvent(View view, final Long uconId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GeneralSubActivity.class);
                // GeneralSubActivity is given the screen title under key_title and the fully
                // qualified name of CouponDetailFragment under key_class.
                intent.putExtra("key_title", mContext.getString(R.string.coupons_detail));
                intent.putExtra("key_class", CouponDetailFragment.class.getName());
                intent.putExtra("uiconId", uconId);
                mContext.startActivity(intent);
            }
        });
    }

}

/*
 * Binds one prize per list row: the prize text, store name, address and source title each go
 * through a format string resource, and status 1, 2 or 3 picks the state icon. Two buttons act on
 * the row's gift: the session icon opens SesstionDetailActivity with the gift's loginName and
 * storeName, and the phone icon starts a call to storePhone. Entries come from myGifts and are
 * cast to MyGiftsEntity.MyGift, so the list must hold only that type.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.SesstionDetailActivity;
import com.veltanex.nanyang.feas.network.response.MyGiftsEntity;

import java.util.List;

public class MyGiftsAdapter<T> extends BaseCommonAdapter<T> {
    private Context context;
    /**
     * The same list reference handed to the base class, read by position in bindView.
     */
    private List<T> myGifts;

    public MyGiftsAdapter(Context context, int layoutItemId, List<T> myGift) {
        super(context, layoutItemId, myGift);
        this.myGifts = myGift;
        this.context = context;
    }

    public MyGiftsAdapter(Context context, List<T> myGift) {
        super(context, R.layout.list_item_my_gifts, myGift);
        this.myGifts = myGift;
        this.context = context;
    }

    /**
     * Gives an empty string for null, empty or "null" in any casing, and otherwise returns the
     * input.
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
        vh.giftName = (TextView) view.findViewById(R.id.gift_name);
        vh.giftStatus = (ImageView) view.findViewById(R.id.gift_state);
        vh.giftStoreName = (TextView) view.findViewById(R.id.gift_store_name);
        vh.giftSession = (ImageView) view.findViewById(R.id.gift_session);
        vh.giftPhone = (ImageView) view.findViewById(R.id.gift_tel);
        vh.giftStoreAddr = (TextView) view.findViewById(R.id.gift_addr);
        vh.giftFrom = (TextView) view.findViewById(R.id.gift_from);
        return vh;
    }

    @Override
    protected void bindView(Object viewHolder, int position, View view) {
        // Declared final so both click listeners below can capture the gift bound to this row.
        final MyGiftsEntity.MyGift myGift = (MyGiftsEntity.MyGift) myGifts
                .get(position);
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.giftName.setText(myGift.prizeinfo);
        vh.giftStoreName.setText(String.format(
                mContext.getString(R.string.gift_store_name), myGift.storeName));
        vh.giftStoreAddr.setText(String.format(
                mContext.getString(R.string.gift_store_addr),
                myGift.storeAddress));
        vh.giftFrom
                .setText(String.format(
                        mContext.getString(R.string.gift_store_from),
                        myGift.title));

        if (myGift.status == 1) {
            vh.giftStatus.setBackgroundResource(R.drawable.order_no);
        }
        if (myGift.status == 2) {
            vh.giftStatus.setBackgroundResource(R.drawable.integer_ylq);
        }
        if (myGift.status == 3) {
            vh.giftStatus.setBackgroundResource(R.drawable.order_yjs);
        }
        // Both listeners are replaced on every bind, so a recycled row acts on its current gift
        // rather than the one it showed before.
        vh.giftSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SesstionDetailActivity.class);
                // The activity receives loginName under "userId" and storeName under "login_name".
                intent.putExtra("userId", myGift.loginName);
                intent.putExtra("login_name", myGift.storeName);
                mContext.startActivity(intent);
            }
        });

        vh.giftPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a tel: URI from storePhone. ACTION_CALL places the call at once rather
                // than opening the dialer, and Android requires the CALL_PHONE permission for it.
                Uri uri = Uri.parse("tel:"+myGift.storePhone);
                Intent intent = new Intent(Intent.ACTION_CALL, uri);
                mContext.startActivity(intent);
            }
        });
    }

    class ViewHolder {
        TextView giftName, giftStoreName, giftStoreAddr, giftFrom;
        ImageView giftStatus, giftSession, giftPhone;
    }

}

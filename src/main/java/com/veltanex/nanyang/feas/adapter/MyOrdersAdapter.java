/*
 * Binds one order per list row: the store name, total price, source activity and order time go
 * through format string resources, and a state icon is chosen from distribution and status.
 * Tapping the row's layout opens GeneralSubActivity hosting OrderDetailsFragment for that order,
 * with the order id passed as text. Entries are read from myOrders and cast to
 * MyOrdersEntity.MyOrder, so the list must hold only that type.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.fragment.OrderDetailsFragment;
import com.veltanex.nanyang.feas.network.response.MyOrdersEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;

import java.util.List;

public class MyOrdersAdapter<T> extends BaseCommonAdapter<T> {
    private Context context;
    /**
     * The same list reference given to the base class; bindView reads from it by position.
     */
    private List<T> myOrders;

    public MyOrdersAdapter(Context context, int layoutItemId, List<T> myOrder) {
        super(context, layoutItemId, myOrder);
        this.myOrders = myOrder;
        this.context = context;
    }

    public MyOrdersAdapter(Context context, List<T> myOrder) {
        super(context, R.layout.list_item_my_orders, myOrder);
        this.myOrders = myOrder;
        this.context = context;
    }

    /**
     * Returns an empty string for null, empty or "null" in any casing, and returns the input
     * otherwise.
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
        vh.layoutOrder = (LinearLayout) view.findViewById(R.id.layout_item_orders);
        vh.orderStoreName = (TextView) view.findViewById(R.id.order_store_name);
        vh.orderState = (ImageView) view.findViewById(R.id.order_state);
        vh.orderPrice = (TextView) view.findViewById(R.id.order_price);
        vh.orderTime = (TextView) view.findViewById(R.id.order_time);
        vh.orderFrom = (TextView) view.findViewById(R.id.order_from);
        return vh;
    }

    @Override
    protected void bindView(Object viewHolder, int position, View view) {
        final MyOrdersEntity.MyOrder order = (MyOrdersEntity.MyOrder) myOrders
                .get(position);
        ViewHolder vh = (ViewHolder) viewHolder;
        vh.orderStoreName.setText(String.format(
                mContext.getString(R.string.order_store_name), order.storeName));
        vh.orderPrice.setText(String.format(
                mContext.getString(R.string.order_price), order.totalPrice));
        vh.orderFrom
                .setText(String.format(mContext.getString(R.string.order_from),
                        order.activityName));
        // The order_time string receives the text that DateUtils.getDateTime1 produces from
        // orderTime, which is passed in directly with no Long.valueOf conversion as in the other
        // adapters.
        vh.orderTime.setText(String.format(
                mContext.getString(R.string.order_time),
                DateUtils.getDateTime1(order.orderTime)));
        // The listener is attached to the whole row layout and replaced on each bind, so a
        // recycled row opens the order it currently shows.
        bindItemClickEvent(vh.layoutOrder, order.orderId);
        // The icon depends on distribution: 2 shows the shipping states 1 to 4, and any other
        // value shows the simpler set; it is cleared first so a recycled row keeps no old icon.
        vh.orderState.setBackgroundResource(0);
        // For example, distribution 2 with status 2 shows order_send, while distribution 1 with
        // status 3 shows order_finish.
        if (order.distribution == 2) {
            if (order.status == 1) {
                vh.orderState.setBackgroundResource(R.drawable.order_no_send);
            }
            if (order.status == 2) {
                vh.orderState.setBackgroundResource(R.drawable.order_send);
            }
            if (order.status == 3) {
                vh.orderState.setBackgroundResource(R.drawable.order_finish);
            }
            if (order.status == 4) {
                vh.orderState.setBackgroundResource(R.drawable.order_unfinish);
            }
        } else {
            // In this branch status 2 sets no icon, and neither does any status outside the
            // handled values.
            if (order.status == 1) {
                vh.orderState.setBackgroundResource(R.drawable.order_no);
            }
            if (order.status == 3) {
                vh.orderState.setBackgroundResource(R.drawable.order_finish);
            }
            if (order.status == 4) {
                vh.orderState.setBackgroundResource(R.drawable.order_unfinish);
            }
        }
    }

    class ViewHolder {
        TextView orderStoreName, orderPrice, orderFrom, orderTime;
        ImageView orderState;
        LinearLayout layoutOrder;
    }

    /**
     * orderId is captured when the row is bound and read only when the row is tapped.
     */
    private void bindItemClickEvent(View view, final Long orderId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GeneralSubActivity.class);// OrderDetailsFragment
                // key_title carries the screen title, and key_class carries the fully qualified
                // name of OrderDetailsFragment for GeneralSubActivity to use.
                intent.putExtra("key_title", mContext.getString(R.string.order_details));
                intent.putExtra("key_class", OrderDetailsFragment.class.getName());
                // The id is sent as a String, so a null orderId arrives as the text "null".
                intent.putExtra("orderId",String.valueOf(orderId));
                mContext.startActivity(intent);
            }
        });
    }

}

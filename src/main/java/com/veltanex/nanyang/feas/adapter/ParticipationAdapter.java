/*
 * Shows each participation scheme as a row with a name, a unit price line, a switch icon and a
 * count with minus and plus buttons. bindView fills a row from the Schemes item at its position
 * and attaches click listeners that change that item's count or tChecked flag directly. Each click
 * then hands the whole data list to the prize listener so totals can be recomputed, and calls
 * notifyDataSetChanged so the rows rebind from the changed data. Count clicks also report the new
 * count through Callback and ask the parent fragment to refresh; every listener is optional and is
 * skipped when null.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.fragment.ParticipationFramgnet;
import com.veltanex.nanyang.feas.fragment.PrizeChangeListener;
import com.veltanex.nanyang.feas.network.response.ParticipationEntivity;

import java.util.List;

public class ParticipationAdapter<T> extends BaseCommonAdapter<T> {
    private static final String TAG = "ParticipationAdapter";

    /**
     * The int handed to both methods is the row's new count as computed in the click handlers,
     * after minus has clamped it at zero; onAddTvClicked is called only while that count is at
     * most 10.
     */
    public interface Callback {
        void onAddTvClicked(int position);

        void onMinusTvClicked(int position);
    }

    private Callback mCallback;
    /**
     * Receives the full scheme list after every minus, plus or toggle click.
     */
    private PrizeChangeListener moneyCallback;
    /**
     * Optional; when set, its refreshCount runs after each minus or plus click, but not after a
     * toggle.
     */
    ParticipationFramgnet parentFragment;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setMoneyChangeCallback(PrizeChangeListener callback) {
        moneyCallback = callback;
    }

    public ParticipationAdapter(Context context, int layoutId, List<T> array) {
        super(context, layoutId, array);
    }

    public ParticipationAdapter(Context context, List<T> array) {
        super(context, R.layout.list_item_participation, array);
    }

    public void setParentFragment(ParticipationFramgnet parentFragment) {
        this.parentFragment = parentFragment;
    }

    class ViewHolder {
        TextView name, price, number;
        TextView minus, addTv;
        ImageView toggle;
    }

    @Override
    protected Object createViewHolder(View view, Object data) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.addTv = (TextView) view.findViewById(R.id.btn_add);
        viewHolder.number = (TextView) view.findViewById(R.id.edt_count);
        viewHolder.name = (TextView) view.findViewById(R.id.tv_package_name);
        viewHolder.price = (TextView) view.findViewById(R.id.tv_package_price);
        viewHolder.minus = (TextView) view.findViewById(R.id.btn_minus);
        viewHolder.toggle = (ImageView) view.findViewById(R.id.btn_toggle);
        return viewHolder;
    }
	
    @Override
    protected void bindView(Object holder, final int position, View view) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        @SuppressWarnings("unchecked")
        final ParticipationEntivity.Participation.Schemes schemeItem = (ParticipationEntivity.Participation.Schemes) mListDatas.get(position);
        // tChecked picks the price shown: when true, tunitPrice is formatted with the tiao hint
        // and the off switch image is used; when false, hunitPrice is formatted with the he hint
        // and the on image is used.
        if(schemeItem.tChecked){
            viewHolder.name.setText(schemeItem.name);
            viewHolder.price.setText(mContext.getString(R.string.participation_info)+String.format(mContext.getString(R.string.tiao_price_hint),schemeItem.tunitPrice));
            viewHolder.toggle.setImageResource(R.drawable.bg_switch_off);
        } else{
            viewHolder.name.setText(schemeItem.name);
            viewHolder.price.setText(mContext.getString(R.string.participation_info)+String.format(mContext.getString(R.string.he_price_hint), schemeItem.hunitPrice));
            viewHolder.toggle.setImageResource(R.drawable.bg_switch_on);
        }
        viewHolder.number.setText(String.valueOf(schemeItem.count));

        viewHolder.minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The count is read back from the displayed text, which bindView set from
                // schemeItem.count; it is lowered only when above zero, so a row at 0 stays at 0
                // and reports 0.
                int count = Integer.parseInt(viewHolder.number.getText().toString());
                if (count > 0)
                    count--;
                if (mCallback != null)
                    mCallback.onMinusTvClicked(count);
                viewHolder.number.setText(String.valueOf(count));
                // Storing the count on the item is what keeps it, because notifyDataSetChanged
                // rebinds this row from the data rather than from the text view.
                schemeItem.count = count;

                // The data list is passed whole, cast on the assumption that every item is a
                // Schemes.
                List<ParticipationEntivity.Participation.Schemes> newSchemes = (List<ParticipationEntivity.Participation.Schemes>) mListDatas;
                if (moneyCallback != null) {
                    moneyCallback.onPrizeChange(newSchemes);
                }
                notifyDataSetChanged();

                if (parentFragment != null) {
                    parentFragment.refreshCount();
                }
            }
        });

        viewHolder.addTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Example: a displayed 9 becomes 10, is reported and shown; a displayed 10 becomes
                // 11, skips the callback and is clamped back to 10, so the count never rises above
                // 10.
                int count = Integer.parseInt(viewHolder.number.getText().toString().trim());
                count++;
                if (mCallback != null && count < 11)
                    mCallback.onAddTvClicked(count);
                if (count >= 10) {
                    count = 10;
                }
                viewHolder.number.setText(String.valueOf(count));
                schemeItem.count = count;

                List<ParticipationEntivity.Participation.Schemes> newSchemes = (List<ParticipationEntivity.Participation.Schemes>) mListDatas;
                if (moneyCallback != null) {
                    moneyCallback.onPrizeChange(newSchemes);
                }
                notifyDataSetChanged();

                if (parentFragment != null) {
                    parentFragment.refreshCount();
                }
            }
        });

        viewHolder.toggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Flipping the flag and rebinding swaps this row's price text and switch icon; the
                // count stays as it was.
                schemeItem.tChecked = !schemeItem.tChecked;
                List<ParticipationEntivity.Participation.Schemes> newSchemes = (List<ParticipationEntivity.Participation.Schemes>) mListDatas;
                if (moneyCallback != null) {
                    moneyCallback.onPrizeChange(newSchemes);
                }
                notifyDataSetChanged();
            }
        });

    }
}

/*
 * Lists gold transaction records, each row showing the formatted time, an icon for the record type
 * and a signed amount whose sign is coloured red. Type 1 and type 2 add to the amount, and type 2
 * also names where the gold came from. Type 3 subtracts, shows the proportion and makes the row
 * open the red-packet detail screen for its redId. Each bind clears the row's click listener
 * first, so only type 3 rows end up clickable.
 */
package com.veltanex.nanyang.feas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.fragment.RedDetailsFragment;
import com.veltanex.nanyang.feas.network.response.RedPacketLogsEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;
import com.veltanex.nanyang.feas.tools.UiUtils;

import java.util.List;

public class RedPacketLogsAdapter<T> extends BaseCommonAdapter<T> {
    
    private Context context;
    private List<T> goldRecords;

    public RedPacketLogsAdapter(Context context, int layoutId,
            List<T> goldRecord) {
        super(context, layoutId, goldRecord);
    	this.goldRecords = goldRecord;
    	this.context = context;
    }

    public RedPacketLogsAdapter(Context context , List<T> goldRecord) {
        super(context, R.layout.list_item_red_packetlogs, goldRecord);
    	this.goldRecords = goldRecord;
    	this.context = context;
    }

    /**
     * Same null filter as in the other adapters: null, "" and "null" in any case become "", and
     * anything else is returned as is.
     */
    @SuppressLint("DefaultLocale")
    String filterNullString(String source)
    {
        String dest = "";
        if (TextUtils.isEmpty(source))
        {
            dest = "";
        } else if (source.toLowerCase().equalsIgnoreCase("null"))
        {
            dest = "";
        } else
        {
            dest = source;
        }
        return dest;
    }

    @Override
    protected Object createViewHolder(View convertView, Object data) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.layoutRed  = (LinearLayout) convertView.findViewById(R.id.layout_item_red);
        viewHolder.redType = (ImageView) convertView.findViewById(R.id.red_type);
        viewHolder.redName = (TextView) convertView.findViewById(R.id.red_name);
        viewHolder.redTime = (TextView) convertView.findViewById(R.id.red_time);
        viewHolder.redNum = (TextView) convertView.findViewById(R.id.red_num);
        viewHolder.redPro = (TextView) convertView.findViewById(R.id.red_pro);
        return viewHolder;
    }

    @Override
    protected void bindView(Object holder, int position, View convertView) {
        // Final so the type 3 click listener can read this record's redId; records must be
        // RedPacketLogsEntity.RedPacketLogs.GoldRecord.
        final RedPacketLogsEntity.RedPacketLogs.GoldRecord goldRecord = (RedPacketLogsEntity.RedPacketLogs.GoldRecord) goldRecords.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        
       viewHolder.redTime.setText(DateUtils.getDateTime(goldRecord.getTime));
       // recycled rows must not keep the click target of a previous record
       viewHolder.layoutRed.setOnClickListener(null);
       
       // Each type branch sets the icon, the amount and the visibility of both name and
       // proportion, so a recycled row shows only what its current type needs.
       if(goldRecord.type == 1){
           viewHolder.redType.setBackgroundResource(R.drawable.ling);
           // For example, num 20 becomes "+20"; the span bounds 0 and 1 match the single sign
           // character at the start.
           String goldNum = "+"+goldRecord.num;
           UiUtils.textSpanColor4(viewHolder.redNum, goldNum, mContext.getResources().getColor(R.color.common_red), 0, 1);
           viewHolder.redName.setVisibility(View.GONE);
           viewHolder.redPro.setVisibility(View.GONE);
       }
       
       if(goldRecord.type == 2){
           viewHolder.redType.setBackgroundResource(R.drawable.qiang);
           String goldNum = "+"+goldRecord.num;
           UiUtils.textSpanColor4(viewHolder.redNum, goldNum, mContext.getResources().getColor(R.color.common_red), 0, 1);
           viewHolder.redName.setVisibility(View.VISIBLE);
           viewHolder.redName.setText(goldRecord.goldFrom);
           viewHolder.redPro.setVisibility(View.GONE);
       }
       
       if(goldRecord.type == 3){
           viewHolder.redType.setBackgroundResource(R.drawable.fa);
           // Outgoing records get a minus sign, so num 20 shows "-20", with the sign still
           // coloured red.
           String goldNum = "-"+goldRecord.num;
           UiUtils.textSpanColor4(viewHolder.redNum, goldNum, mContext.getResources().getColor(R.color.common_red), 0, 1);
           viewHolder.redName.setVisibility(View.GONE);
           viewHolder.redPro.setVisibility(View.VISIBLE);
           viewHolder.redPro.setText(goldRecord.proportion);
           // Only this branch sets a listener, after it was cleared above.
           viewHolder.layoutRed.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                   Intent intent=new Intent(mContext,GeneralSubActivity.class);
                   // GeneralSubActivity hosts the fragment named by key_class under the key_title
                   // title, and redId is passed along as an extra for that fragment.
                   intent.putExtra("key_title", mContext.getString(R.string.red_detail));
                   intent.putExtra("key_class", RedDetailsFragment.class.getName());
                   intent.putExtra("redId", goldRecord.redId);
                   mContext.startActivity(intent);
                }
            });
       }
    }

    class ViewHolder {
        LinearLayout layoutRed;
        ImageView redType;
        TextView redNum;
        TextView redName;
        TextView redTime;
        TextView redPro;
    }
}

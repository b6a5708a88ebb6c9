/*
 * Lists who took parts of a red packet, each row showing a preset avatar, the source name, the
 * formatted time and the amount. Records are read by position and cast to
 * RedDetailEntity.RedDetail.RobRecord. The avatar comes from resource id arithmetic rather than a
 * network image.
 */
package com.veltanex.nanyang.feas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.RedDetailEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;

import java.util.List;

public class RedDetailsAdapter<T> extends BaseCommonAdapter<T> {
    
    private Context context;
    private List<T> robRecords;

    public RedDetailsAdapter(Context context, int layoutId,
            List<T> robRecord) {
        super(context, layoutId, robRecord);
    	this.robRecords = robRecord;
    	this.context = context;
    }

    public RedDetailsAdapter(Context context , List<T> robRecord) {
        super(context, R.layout.list_item_red_details, robRecord);
    	this.robRecords = robRecord;
    	this.context = context;
    }

    /**
     * Returns "" for null, empty or any casing of "null", and the input otherwise; for example
     * "Null" gives "" and "abc" stays "abc".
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
        viewHolder.robIcon = (ImageView) convertView.findViewById(R.id.rob_icon);
        viewHolder.robName = (TextView) convertView.findViewById(R.id.rob_name);
        viewHolder.robTime = (TextView) convertView.findViewById(R.id.rob_time);
        viewHolder.robNum = (TextView) convertView.findViewById(R.id.rob_num);
        return viewHolder;
    }

    @Override
    protected void bindView(Object holder, int position, View convertView) {
    	RedDetailEntity.RedDetail.RobRecord robRecord = (RedDetailEntity.RedDetail.RobRecord) robRecords.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        
       // headerPic is a 1-based index into consecutive drawable ids
       int icon =  robRecord.headerPic-1+R.drawable.face_01;
       viewHolder.robIcon.setImageResource(icon);
        
       viewHolder.robName.setText(robRecord.goldFrom);
       
       viewHolder.robTime.setText(DateUtils.getDateTime(robRecord.getTime));
       
       // Converting to String keeps setText from treating a numeric value as a string resource id.
       viewHolder.robNum.setText(String.valueOf(robRecord.num));
    }

    class ViewHolder {
        ImageView robIcon;
        TextView robNum;
        TextView robName;
        TextView robTime;
    }
}

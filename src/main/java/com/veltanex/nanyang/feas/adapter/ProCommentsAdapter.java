/*
 * Fills each comment row with an avatar, the author name followed by a formatted creation time,
 * and the comment text. createViewHolder finds the three views once per row, and bindView reads
 * the item at the position, which must be a ProCommentsEntity.ProComments.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.ProCommentsEntity;
import com.veltanex.nanyang.feas.tools.DateUtils;

import java.util.List;

public class ProCommentsAdapter<T> extends BaseCommonAdapter<T> {
    
    public ProCommentsAdapter(Context context, int layoutId, List<T> array) {
        super(context, layoutId, array);
    }
    
    public ProCommentsAdapter(Context context, List<T> array) {
        super(context, R.layout.list_item_procommends, array);
    }
    
    class ViewHolder {
        ImageView icon;
        TextView content, name;
    }
    
    @Override
    protected Object createViewHolder(View view, Object data) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = (ImageView) view
                .findViewById(R.id.iv_comments_image);
        viewHolder.name = (TextView) view.findViewById(R.id.tv_comments_name);
        viewHolder.content = (TextView) view
                .findViewById(R.id.tv_comments_details);
        return viewHolder;
    }
    
    @Override
    protected void bindView(Object holder, final int position, final View view) {
        @SuppressWarnings("unchecked")
        ProCommentsEntity.ProComments comments = (ProCommentsEntity.ProComments) mListDatas
                .get(position);
        
        ViewHolder viewHolder = (ViewHolder) holder;
        // header icons are consecutive drawable ids, selected by the 1-based headerPic
        viewHolder.icon.setImageResource(comments.headerPic
                - 1 + R.drawable.face_01);
        // The name and the text DateUtils.formatDynamicDate returns for createTime are joined with
        // a slash.
        viewHolder.name.setText(comments.name + "/"
                + DateUtils.formatDynamicDate(mContext, comments.createTime));
        viewHolder.content.setText(comments.content);
    }
    
}

/*
 * Lays out award recommendations three to a list row. getCount folds the inherited mListDatas into
 * rows, createViewHolder looks up the left, center and right slots once per view, and bindView
 * fills each row from entries position*3 through position*3+2. Each entry is cast to
 * MyAwardEntity.MyAward.Recommend, so the list given to the constructor must hold only that type.
 * Its headerPic picks an avatar drawable by offset from R.drawable.face_01.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.MyAwardEntity;

import java.util.List;

public class MyAwardAdapter<T> extends BaseCommonAdapter<T> {
    Context context;

    public MyAwardAdapter(Context context, List<T> recommend) {
        super(context, R.layout.list_item_my_award, recommend);
        this.context = context;
    }

    /**
     * Returns an empty string for null, empty or any casing of "null" (for example "NULL"), and
     * returns the input unchanged otherwise.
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
    public int getCount() {
        // Rounds the entry count up to whole rows of three: 7 entries give 7/3 = 2 plus 1 for the
        // remainder, so 3 rows, and 6 entries give exactly 2; a null list gives 0 rows.
        int count = mListDatas == null ? 0 : (mListDatas.size() % 3 == 0 ? mListDatas.size() / 3
                : mListDatas.size() / 3 + 1);
        return count;
    }

    @Override
    protected Object createViewHolder(View view, Object data) {
        ViewHolder vh = new ViewHolder();
        vh.leftLay = (LinearLayout) view.findViewById(R.id.left_layout);
        vh.centerLay = (LinearLayout) view.findViewById(R.id.center_layout);
        vh.rightLay = (LinearLayout) view.findViewById(R.id.right_layout);

        vh.leftIcon = (ImageView) view.findViewById(R.id.left_topic_icon);
        vh.centerIcon = (ImageView) view.findViewById(R.id.center_topic_icon);
        vh.rightIcon = (ImageView) view.findViewById(R.id.right_topic_icon);

        vh.leftName = (TextView) view.findViewById(R.id.left_topic_subject);
        vh.centerName = (TextView) view.findViewById(R.id.center_topic_subject);
        vh.rightName = (TextView) view.findViewById(R.id.right_topic_subject);
        return vh;
    }

    // Each row shows up to three entries; avatar drawables are consecutive resource ids indexed by headerPic (1-based)
    @Override
    protected void bindView(Object viewHolder, int position, View view) {
        ViewHolder vh = (ViewHolder) viewHolder;
        // The left slot is always filled, because getCount never yields a row whose first index,
        // position*3, is past the end of the list.
        MyAwardEntity.MyAward.Recommend leftObj = (MyAwardEntity.MyAward.Recommend) mListDatas.get(position * 3);
        MyAwardEntity.MyAward.Recommend centralObj = null;
        MyAwardEntity.MyAward.Recommend rightObj = null;

        // With 7 entries, row 2 starts at index 6, and indices 7 and 8 both fail these bounds
        // checks, so only the left slot is shown.
        if (position * 3 + 1 < mListDatas.size()) {
            centralObj = (MyAwardEntity.MyAward.Recommend) mListDatas.get(position * 3 + 1);
        }
        if (position * 3 + 2 < mListDatas.size()) {
            rightObj = (MyAwardEntity.MyAward.Recommend) mListDatas.get(position * 3 + 2);
        }
        if (centralObj == null) {
            // INVISIBLE rather than GONE keeps the empty slot's space, so a short last row's
            // entries stay in the same columns as the rows above. It also undoes a VISIBLE left
            // over from the recycled row's last use.
            vh.centerLay.setVisibility(View.INVISIBLE);
        } else {
            vh.centerLay.setVisibility(View.VISIBLE);
            // headerPic 1 maps to R.drawable.face_01, and headerPic 2 to the next id.
            vh.centerIcon.setImageResource(centralObj.headerPic + R.drawable.face_01 - 1);
            vh.centerName.setText(centralObj.userName);
        }
        if (rightObj == null) {
            vh.rightLay.setVisibility(View.INVISIBLE);
        } else {
            vh.rightLay.setVisibility(View.VISIBLE);
            vh.rightIcon.setImageResource(rightObj.headerPic + R.drawable.face_01 - 1);
            vh.rightName.setText(rightObj.userName);
        }
        vh.leftIcon.setImageResource(leftObj.headerPic + R.drawable.face_01 - 1);
        vh.leftName.setText(leftObj.userName);

    }

    class ViewHolder {
        LinearLayout leftLay, centerLay, rightLay;
        ImageView leftIcon, centerIcon, rightIcon;
        TextView leftName, centerName, rightName;
    }
}

/*
 * Backs an expandable list with a single prize group read from the "prizes" entry of a result map
 * and laid out three prizes per row. getChildrenCount casts that entry to a typed list and caches
 * it in a field; getChildView and getGroupView read only the cached field. The rows and title
 * therefore depend on getChildrenCount having run first. Each slot shows the prize name and its
 * pic image through ImageLoader with the shared display options, and slots past the end of the
 * list are hidden.
 */
package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.network.response.ProDetailsEntity2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

public class ProDetailsAdapter2 extends BaseExpandableListAdapter {
    /**
     * ic_launcher covers the loading, empty URI and failure cases; images are decoded as RGB_565
     * with in-sample scaling and cached in memory and on disk.
     */
    private DisplayImageOptions imageOptions;

    private Context mContext;
    private Map mResult;
    private LayoutInflater mInflater;

    /**
     * Null until getChildrenCount stores the "prizes" list here.
     */
    List<ProDetailsEntity2.ProDetails.ProPrizes2> itemPrizes;

    public ProDetailsAdapter2(Context context, Map businessResult) {
        this.mContext = context;
        this.mResult = businessResult;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true)
                .cacheInMemory(true).build();
    }

    /**
     * No child object or id is exposed; rows are built in getChildView from the cached list.
     */
    @Override
    public Object getChild(int groupPos, int childPos) {
        return null;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return 0;
    }

    @Override
	public View getChildView(int groupPos, final int childPos,
            boolean isLastChild, View view, ViewGroup parent) {
        
        // Inflated anew on each call, ignoring the passed view, so slot visibility never leaks
        // between rows.
        view = mInflater.inflate(R.layout.list_item_pro_details, parent, false);
        
        LinearLayout rightView = (LinearLayout) view
                .findViewById(R.id.right_layout);
        LinearLayout centerView = (LinearLayout) view
                .findViewById(R.id.center_layout);

        TextView detailsLeft = (TextView) view
                .findViewById(R.id.left_details_subject);
        ImageView left = (ImageView) view.findViewById(R.id.left_details_icon);
        TextView detailsCenter = (TextView) view
                .findViewById(R.id.center_details_subject);
        ImageView center = (ImageView) view
                .findViewById(R.id.center_details_icon);
        TextView detailsRight = (TextView) view
                .findViewById(R.id.right_details_subject);
        ImageView right = (ImageView) view.findViewById(R.id.right_details_icon);

        ProDetailsEntity2.ProDetails.ProPrizes2 prizesLeft;
        ProDetailsEntity2.ProDetails.ProPrizes2 prizesCenter = null;
        ProDetailsEntity2.ProDetails.ProPrizes2 prizesRight = null;

        // Row childPos takes items childPos*3 to childPos*3+2; the left read is unchecked and
        // valid only for rows getChildrenCount reported. Example: with five prizes, row 1 has left
        // at index 3 and center at index 4, while index 5 is not below 5, so right stays null.
        prizesLeft = itemPrizes.get(childPos * 3);
        if(childPos * 3 + 1 < itemPrizes.size()){
            prizesCenter = itemPrizes.get(childPos * 3 + 1);
        }
        
        if(childPos * 3 + 2 < itemPrizes.size()) {
            prizesRight = itemPrizes.get(childPos * 3 + 2);
        }

        // INVISIBLE keeps the slot's space, so the filled slots of a short last row keep their
        // width and position.
        if (prizesRight == null) {
            rightView.setVisibility(View.INVISIBLE);
        } else {
            detailsRight.setText(prizesRight.prizeName);
            ImageLoader.getInstance().displayImage(prizesRight.pic,
            		right, imageOptions);
            rightView.setVisibility(View.VISIBLE);
        }

        if (prizesCenter == null) {
            centerView.setVisibility(View.INVISIBLE);
        } else {
            detailsCenter.setText(prizesCenter.prizeName);
            ImageLoader.getInstance().displayImage(prizesCenter.pic,
            		center, imageOptions);
            centerView.setVisibility(View.VISIBLE);
        }
        detailsLeft.setText(prizesLeft.prizeName);
        ImageLoader.getInstance().displayImage(prizesLeft.pic,
        		left, imageOptions);
        
        return view;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // groupPos is not consulted because there is only one group. The count is the size divided
        // by three, rounded up: 5 prizes give 1 plus 1 for the remainder, so 2 rows; 3 prizes give
        // 1; a missing list gives 0.
        itemPrizes = (List<ProDetailsEntity2.ProDetails.ProPrizes2>) mResult.get("prizes");
        return itemPrizes == null ? 0 : (itemPrizes.size() % 3 == 0 ? itemPrizes
                .size() / 3 : itemPrizes.size() / 3 + 1);
    }

    @Override
    public Object getGroup(int groupPos) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Fixed at one, matching getChildrenCount and getGroupView, which handle only the prize
        // list.
        return 1;
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View view,
            ViewGroup parent) {
        
        view = mInflater.inflate(R.layout.view_textview, parent, false);
        
        TextView textView = (TextView) view.findViewById(R.id.tv_post_details_title);

        // Background and 10-pixel padding are set before the visibility check, so they stay even
        // when the title is hidden.
        view.setBackgroundResource(R.drawable.details_biao_bg);
        view.setPadding(10, 10, 10, 10);

        // The title shows only when the cached list has items; an empty list, or one not yet
        // loaded, leaves the text view GONE.
        if (itemPrizes != null && itemPrizes.size() > 0) {
            textView.setText(mContext.getString(R.string.pro_details_recommends_gift));
        } else {
            textView.setVisibility(View.GONE);
        }
        
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return false;
    }

}

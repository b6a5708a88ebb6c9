/*
 * Backs an expandable list with two fixed groups, brands in group 0 and prizes in group 1, both
 * read from a result map and laid out three items per row. getChildrenCount pulls the list for its
 * group out of the map under "brands" or "prizes" and caches it in a field; getChildView and
 * getGroupView then read only those cached fields. A group's child rows and title therefore depend
 * on getChildrenCount having run for it first. Each row slot shows a name and an image loaded
 * through ImageLoader with the shared display options, and slots past the end of the list are
 * hidden.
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
import com.veltanex.nanyang.feas.network.response.ProDetailsEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

public class ProDetailsAdapter extends BaseExpandableListAdapter {
    /**
     * Shared by every image slot: ic_launcher is shown while loading, for an empty URI and on
     * failure, and bitmaps are decoded as RGB_565 with in-sample scaling and cached in memory and
     * on disk.
     */
    private DisplayImageOptions imageOptions;

    private Context mContext;
    /**
     * Raw map whose "brands" and "prizes" values are cast to typed lists in getChildrenCount.
     */
    private Map mResult;
    private LayoutInflater mInflater;

    /**
     * Set by getChildrenCount and read by the view methods; both stay null until that method has
     * run for their group.
     */
    List<ProDetailsEntity.ProDetails.ProBrands> itemBrands;
    List<ProDetailsEntity.ProDetails.ProPrizes> itemPrizes;

    public ProDetailsAdapter(Context context, Map businessResult) {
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

    @Override
    public Object getChild(int groupPos, int childPos) {
        // No child objects or ids are exposed; every row is built in getChildView straight from
        // the cached lists.
        return null;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return 0;
    }

    @Override
    public View getChildView(int groupPos, final int childPos,
            boolean isLastChild, View view, ViewGroup parent) {

        // A fresh row is inflated on every call and the passed view is not reused, so no slot
        // text, image or visibility carries over from another row.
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

        ProDetailsEntity.ProDetails.ProBrands brandLeft;
        ProDetailsEntity.ProDetails.ProBrands brandCenter = null;
        ProDetailsEntity.ProDetails.ProBrands brandRight = null;
        
        ProDetailsEntity.ProDetails.ProPrizes prizesLeft;
        ProDetailsEntity.ProDetails.ProPrizes prizesCenter = null;
        ProDetailsEntity.ProDetails.ProPrizes prizesRight = null;

        // Row childPos covers items childPos*3 to childPos*3+2. The left item is read without a
        // bounds check, which holds only because getChildrenCount reports just the rows whose
        // first index lies in the list. Example: with seven brands, row 2 has its left slot at
        // index 6; indexes 7 and 8 are not below 7, so center and right stay null.
        if (groupPos == 0) {
            brandLeft = itemBrands.get(childPos * 3);
            if(childPos * 3 + 1 < itemBrands.size()){
            	brandCenter = itemBrands.get(childPos * 3 + 1);
            }
            
            if(childPos * 3 + 2 < itemBrands.size()){
            	brandRight = itemBrands.get(childPos * 3 + 2);
            }

            // INVISIBLE rather than GONE keeps the empty slot's space, so the filled slots of a
            // short last row keep their width and position.
            if (brandRight == null) {
                rightView.setVisibility(View.INVISIBLE);
            } else {
                detailsRight.setText(brandRight.brandName);
                ImageLoader.getInstance().displayImage(brandRight.brandPic,
                		right, imageOptions);
                rightView.setVisibility(View.VISIBLE);
            }

            if (brandCenter == null) {
                centerView.setVisibility(View.INVISIBLE);
            } else {
                detailsCenter.setText(brandCenter.brandName);
                ImageLoader.getInstance().displayImage(brandCenter.brandPic,
                		center, imageOptions);
                centerView.setVisibility(View.VISIBLE);
            }
            detailsLeft.setText(brandLeft.brandName);
            ImageLoader.getInstance().displayImage(brandLeft.brandPic,
            		left, imageOptions);
        } else {
        	// Any group other than 0 is treated as the prize group, using prizeInfo and prizePic
        	// where brands use brandName and brandPic.
        	prizesLeft = itemPrizes.get(childPos * 3);
            if(childPos * 3 + 1 < itemPrizes.size()){
            	prizesCenter = itemPrizes.get(childPos * 3 + 1);
            }
            
            if(childPos * 3 + 2 < itemPrizes.size()){
            	prizesRight = itemPrizes.get(childPos * 3 + 2);
            }

            if (prizesRight == null) {
                rightView.setVisibility(View.INVISIBLE);
            } else {
                detailsRight.setText(prizesRight.prizeInfo);
                ImageLoader.getInstance().displayImage(prizesRight.prizePic,
                		right, imageOptions);
                rightView.setVisibility(View.VISIBLE);
            }

            if (prizesCenter == null) {
                centerView.setVisibility(View.INVISIBLE);
            } else {
                detailsCenter.setText(prizesCenter.prizeInfo);
                ImageLoader.getInstance().displayImage(prizesCenter.prizePic,
                		center, imageOptions);
                centerView.setVisibility(View.VISIBLE);
            }
            detailsLeft.setText(prizesLeft.prizeInfo);
            ImageLoader.getInstance().displayImage(prizesLeft.prizePic,
            		left, imageOptions);
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // Row count is the list size divided by three, rounded up: 7 items give 2 plus 1 for the
        // remainder, so 3 rows; 6 items give exactly 2; a missing list gives 0.
        int rows = 0;
        if (groupPos == 0) {
            itemBrands = (List<ProDetailsEntity.ProDetails.ProBrands>) mResult.get("brands");
            rows = (itemBrands == null ? 0
                    : (itemBrands.size() % 3 == 0 ? itemBrands.size() / 3
                    		: itemBrands.size() / 3 + 1));
        } else {
            itemPrizes = (List<ProDetailsEntity.ProDetails.ProPrizes>) mResult.get("prizes");
            rows = (itemPrizes == null ? 0 : (itemPrizes.size() % 3 == 0 ? itemPrizes
                    .size() / 3 : itemPrizes.size() / 3 + 1));
        }
        return rows;
    }

    @Override
    public Object getGroup(int groupPos) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Fixed at two, matching the group 0 brand and group 1 prize branches in the other
        // methods.
        return 2;
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View view,
            ViewGroup parent) {
        // The header is inflated fresh with its background and 10-pixel padding, and both are
        // applied even when the title is later hidden.
        view = mInflater.inflate(R.layout.view_textview, parent, false);
        view.setBackgroundResource(R.drawable.details_biao_bg);
        view.setPadding(10, 10, 10, 10);
        
        TextView textView = (TextView) view.findViewById(R.id.tv_post_details_title);

        // The title shows only when the cached list has items; when it is empty or not yet loaded
        // by getChildrenCount, the text view is GONE but the padded background stays.
        if (groupPos == 0) {
            if (itemBrands != null && itemBrands.size() > 0) {
                textView.setText(mContext.getString(R.string.pro_details_activity_smoking));
            } else {
                textView.setVisibility(View.GONE);
            }
        } else {
            if (itemPrizes != null && itemPrizes.size() > 0) {
                textView.setText(mContext.getString(R.string.pro_details_giving_gift));
            } else {
                textView.setVisibility(View.GONE);
            }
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

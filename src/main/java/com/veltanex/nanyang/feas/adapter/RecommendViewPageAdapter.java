/*
 * Pages a list of recommendation banners for a ViewPager, each page being an inflated image view.
 * The picture is loaded from the default host plus the record's image path. instantiateItem
 * creates each page, adds it to the container and returns the view itself as its key, which
 * isViewFromObject compares and destroyItem removes. Tapping the image opens WebViewActivity at
 * the record's description URL, titled with the record's name or a fallback string. A static
 * helper decodes a raw resource into a low-memory bitmap.
 */
package com.veltanex.nanyang.feas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.WebViewActivity;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.Recommends;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 推荐viewpage adapter
 */
public class RecommendViewPageAdapter<T> extends PagerAdapter {

    private Context mContext;
    List<T> mListDatas;
    private LayoutInflater inflater;
	/**
	 * Banner options show home_page_xf1 while loading, for an empty URI and on failure. Decoding
	 * uses RGB_565 and integer downsampling, with memory and disk caching.
	 */
	DisplayImageOptions imageOptions;
	

    public RecommendViewPageAdapter(Context context, final List<T> listDatas) {
        mContext = context;
        mListDatas = listDatas;
        inflater = LayoutInflater.from(mContext);

        imageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.home_page_xf1)
        // 设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.home_page_xf1)
        // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.home_page_xf1)
        // 设置图片加载或解码过程中发生错误显示的图片
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .cacheOnDisk(true)
        .cacheInMemory(true)
        // 是否緩存都內存中
        .build();

    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return mListDatas == null ? 0 : mListDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so equality with the view
        // decides the match.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works because the key object is the very page view added in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching (false) because the view is added to the container explicitly
        // below. The list item is cast to Recommends, so the list must hold that type.
        View convertView = inflater.inflate(R.layout.view_imageview, container, false);
        final Recommends page = (Recommends)mListDatas.get(position);
        
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
            }
        });

        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_post_details_pic);
        
        // imageUrl is appended to Protocol.DEFAULT_HOST, so it has to be a path relative to that
        // host rather than a full URL.
        ImageLoader.getInstance().displayImage(Protocol.DEFAULT_HOST+page.imageUrl, imageView, imageOptions);
        
        // Inserts the page at child index 0 rather than appending it at the end.
        container.addView(convertView, 0);

        imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                long dealerId = PreferenceSettings.getSettingLong(mContext, PreferenceSettings.SettingsField.USER_ID, 0);
                Intent intent;
                intent = new Intent(mContext, WebViewActivity.class);
                // An empty or null name falls back to the localized product-details title.
                if(TextUtils.isEmpty(page.name)){
                    intent.putExtra("title_name", mContext.getString(R.string.pro_details_title));
                }else {
                    intent.putExtra("title_name", page.name);
                }
                intent.putExtra("webview_url", page.descUrl);
                // The cast requires the adapter's context to be an Activity; with any other
                // Context this click throws ClassCastException.
                UiUtils.startActivity((Activity) mContext, intent);
            }
        });
        
        return convertView;
    }

    /**
     * Decodes a raw drawable resource at 2 bytes per pixel. inPurgeable and inInputShareable let
     * older platform versions reclaim decoded pixels, and newer versions ignore them. The stream
     * is closed in finally even when decoding throws, and a close failure is only printed.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    private void clickImagAdItem(String imgUrl,Long id, String remark, Double amount) {
    }

}

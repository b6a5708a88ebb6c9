package com.veltanex.nanyang.feas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.tools.Bimp;
import com.veltanex.nanyang.feas.tools.D;
import com.veltanex.nanyang.feas.tools.ImgFileUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 发帖时已选图片的网格, 显示 Bimp.bmp 中的缩略图
 */
public class ImageShowAdapter extends BaseAdapter {

	private static final String TAG = "ImageShowAdapter";
	/** 缩略图边长上限(像素) */
	private static final int THUMB_SIZE = 400;

	private Context mContext;

	public ImageShowAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 为 Bimp.drr 中新加的图片生成缩略图放进 Bimp.bmp, 并在 ImgFileUtils.SDPATH 下保存一份 JPEG 用于上传
	 */
	public void update() {
		while (Bimp.bmp.size() < Bimp.drr.size()) {
			String path = Bimp.drr.get(Bimp.bmp.size());
			Bitmap bitmap = loadThumbnail(path);
			if (bitmap == null) {
				// 图片读不出来, 不再保留这个路径
				D.loge(TAG, "cannot decode:" + path);
				Bimp.drr.remove(Bimp.bmp.size());
				continue;
			}
			Bimp.bmp.add(bitmap);
			saveUploadFile(path, bitmap);
		}
		notifyDataSetChanged();
	}

	private Bitmap loadThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > THUMB_SIZE || options.outHeight / sample > THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 上传时取的文件是 SDPATH + 文件名(不含扩展名) + ".JPEG", 不存在时用缩略图生成
	 */
	private void saveUploadFile(String path, Bitmap bitmap) {
		int start = path.lastIndexOf("/") + 1;
		int end = path.lastIndexOf(".");
		if (end < start) {
			return;
		}
		File file = new File(ImgFileUtils.SDPATH + path.substring(start, end) + ".JPEG");
		if (file.exists()) {
			return;
		}
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			D.loge(TAG, "save failed:" + e);
		}
	}

	@Override
	public int getCount() {
		return Bimp.bmp.size();
	}

	@Override
	public Object getItem(int position) {
		return Bimp.bmp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_image_show, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_show_item);
		image.setImageBitmap(Bimp.bmp.get(position));
		return convertView;
	}
}

/*
 * Grid adapter for the images chosen for a post, built on the shared lists Bimp.drr (paths) and
 * Bimp.bmp (thumbnails), which stay aligned index for index. update() works through the paths that
 * have no thumbnail yet and decodes each as a downsampled bitmap. It drops paths it cannot decode
 * and copies gallery files into ImgFileUtils.SDPATH, so that drr points at the upload copy. The
 * view methods only read Bimp.bmp.
 */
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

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
	 * 为 Bimp.drr 中新加的图片生成缩略图放进 Bimp.bmp; 相册的图片原样复制到 ImgFileUtils.SDPATH 下用于上传
	 */
	public void update() {
		// The loop runs while drr is ahead of bmp; the next path without a thumbnail is always at
		// index bmp.size().
		while (Bimp.bmp.size() < Bimp.drr.size()) {
			String path = Bimp.drr.get(Bimp.bmp.size());
			Bitmap bitmap = loadThumbnail(path);
			if (bitmap == null) {
				// 图片读不出来, 不再保留这个路径
				D.loge(TAG, "cannot decode:" + path);
				// Removing the path instead of advancing keeps both lists aligned; the next pass
				// reads the following path at the same index.
				Bimp.drr.remove(Bimp.bmp.size());
				continue;
			}
			Bimp.bmp.add(bitmap);
			saveUploadFile(Bimp.bmp.size() - 1);
		}
		notifyDataSetChanged();
	}

	private Bitmap loadThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass reads the width and height without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until both sides fit within 400. Example: 3000x2000 needs sample 8,
		// giving 375x250.
		while (options.outWidth / sample > THUMB_SIZE || options.outHeight / sample > THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 上传时取的文件是 SDPATH + 文件名(不含扩展名) + ".JPEG": 拍照的图片已在 SDPATH 下, 原样上传;
	 * 相册的图片整张复制成 SDPATH 下一个不重名的文件, Bimp.drr 改记这个副本
	 */
	private void saveUploadFile(int index) {
		File source = new File(Bimp.drr.get(index));
		File dir = new File(ImgFileUtils.SDPATH);
		// A file already directly in SDPATH, such as a camera shot, is uploaded as it is.
		if (dir.equals(source.getParentFile())) {
			return;
		}
		try {
			dir.mkdirs();
			// createTempFile picks a unique name with the IMG prefix and .JPEG suffix, so copies
			// never overwrite each other.
			File file = File.createTempFile("IMG", ".JPEG", dir);
			InputStream in = new FileInputStream(source);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			// drr is switched to the copy only after the whole file is copied; on an exception the
			// original path stays.
			Bimp.drr.set(index, file.getPath());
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

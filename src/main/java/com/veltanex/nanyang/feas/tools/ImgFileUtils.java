/*
 * Points at the photo folder on external storage and empties it together with both shared Bimp
 * lists.
 */
package com.veltanex.nanyang.feas.tools;

import android.os.Environment;

import java.io.File;

/**
 * 发帖图片的临时目录
 */
public class ImgFileUtils {

	/**
	 * 拍照图片保存目录（以 / 结尾）
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/feas/formats/";

	/**
	 * 清空已选图片，并删除临时目录里保存的图片
	 */
	public static void clearBmp() {
		// 不回收位图：界面关闭前可能还在显示
		Bimp.bmp.clear();
		Bimp.drr.clear();
		File dir = new File(SDPATH);
		// listFiles returns null for a missing or unreadable folder, so nothing is deleted then;
		// subfolders are always skipped.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}

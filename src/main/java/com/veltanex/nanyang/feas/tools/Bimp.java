/*
 * Shares the images chosen for a post as two public static lists that any code in the process
 * reads and changes directly.
 */
package com.veltanex.nanyang.feas.tools;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖时选中的图片（最多 3 张）：drr 是图片路径，bmp 是对应的缩略图
 */
public class Bimp {

	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	public static List<String> drr = new ArrayList<String>();
}

/*
 * Holds an image count limit and an image list key name.
 */
package com.veltanex.nanyang.feas.tools;

public class CustomConstants {
	
	/**
	 * 最多图片数
	 */
	public static final int MAX_IMAGE_SIZE = 3;

	public static final String EXTRA_IMAGE_LIST = "image_list";

}

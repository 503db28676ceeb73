/*
 * Shared constants: an image size limit of 100*1024, that is 102400, two name strings, a temporary
 * picture file name and the JPG extension.
 */
package com.norvavel.happy_song.util;

public class AppContants {
	/** 长度限制102400 **/
	public static final long MAX_SIZE_IMAGE = 100*1024;
	
	public static final String IMAGE = "image";
	public static final String LOG = "log";
	public static final String O_TEMP_PIC_NAME = "O_temp.jpg";
	/**	图片文件	**/
	public static final String JPG = ".jpg";
	
	

	
}

/*
 * Decodes an image file in two passes, first reading only its size to pick a sample factor.
 */
package cn.zenbelix.yy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.zenbelix.yy.imageUtils.ImageSizeUtil;

/**
 * 上传前的图片处理
 */
public class ProcessUtil {

	/**
	 * 按 480x800 缩小采样读入图片
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For example, 1080x1920 gives round(2.25)=2 and round(2.4)=2, so every second pixel is
		// kept.
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

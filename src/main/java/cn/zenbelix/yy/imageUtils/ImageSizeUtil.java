/*
 * Works out how large to decode a bitmap: the target ImageView's size and the sample factor
 * BitmapFactory should use for it.
 */
package cn.zenbelix.yy.imageUtils;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片解码尺寸计算
 */
public class ImageSizeUtil {

	public static class ImageSize {
		public int width;
		public int height;
	}

	/**
	 * ImageView 的宽高：已测量的大小，否则布局参数中的固定值，否则屏幕大小
	 */
	public static ImageSize getImageViewSize(ImageView imageView) {
		ImageSize imageSize = new ImageSize();
		DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		int width = imageView.getWidth();
		// MATCH_PARENT and WRAP_CONTENT are negative, so such layout params fall through to the
		// screen size.
		if (width <= 0 && lp != null)
			width = lp.width;
		if (width <= 0)
			width = dm.widthPixels;
		int height = imageView.getHeight();
		if (height <= 0 && lp != null)
			height = lp.height;
		if (height <= 0)
			height = dm.heightPixels;
		imageSize.width = width;
		imageSize.height = height;
		return imageSize;
	}

	/**
	 * 采样率：图片宽高与要求宽高之比的较大者（不小于 1）
	 */
	public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: 2000x1500 for 500x500 gives round(4.0)=4 and round(3.0)=3, so 4; 700x400 gives
		// round(1.4)=1 and round(0.8)=1, so no shrinking despite the extra width.
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			int widthRadio = Math.round(options.outWidth * 1.0f / reqWidth);
			int heightRadio = Math.round(options.outHeight * 1.0f / reqHeight);
			inSampleSize = Math.max(1, Math.max(widthRadio, heightRadio));
		}
		return inSampleSize;
	}
}

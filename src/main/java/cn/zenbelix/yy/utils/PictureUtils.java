/*
 * Writes bitmaps to disk as JPEG and cuts file names out of paths.
 */
package cn.zenbelix.yy.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存
 */
public class PictureUtils {

	/**
	 * 以 JPEG（质量 80）写入 dirPath/fileName
	 */
	public static void saveBitmap(Bitmap bm, String dirPath, String fileName) {
		try {
			File dir = new File(dirPath);
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
			bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			// Errors are only printed; the caller is not told the save failed.
			e.printStackTrace();
		}
	}

	public static String getFileName(String path) {
		// "a/b.jpg" gives "b.jpg"; without a slash lastIndexOf is -1, so the whole path is
		// returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}

/*
 * Holds two static helpers that fetch an image over HTTP. One copies the bytes to a file and
 * reports success as a boolean. The other decodes the bytes into a Bitmap scaled down to fit the
 * target ImageView. Both catch every exception, print it, and close their streams in finally
 * blocks.
 */
package cn.zenbelix.yy.imageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过url下载图片
 */
public class DownloadImgUtils {
    /**
     * Returns true only after the whole body has been copied and flushed; any exception gives
     * false and may leave a partly written file.
     */
    public static boolean downloadImgByUrl(String urlStr, File file) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            // The body is copied 512 bytes at a time until read returns -1 at the end of the
            // stream.
            byte[] buf = new byte[512];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }

        }
        return false;
    }


    /**
     * 根据图片的url路径获得Bitmap对象
     */
    public static Bitmap downloadImgByUrl(String urlStr, ImageView imageView) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {

            // Any exception, including a malformed URL, leads to a null return.
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = new BufferedInputStream(conn.getInputStream());
            // The stream is marked so the bounds-only decode can be rewound and the same bytes
            // decoded again without a second download. The mark has no limit: available() counts
            // only the bytes already received, and a bounds pass reading past the mark limit would
            // make reset fail.
            is.mark(Integer.MAX_VALUE);

            //获取图片的实际宽高，并不把图片加载到内存中
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns
            // no bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            //在decode之前，先获取imageview期望的宽高
            ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
            // The sample size comes from the decoded dimensions and the view's size; for example,
            // a value of 2 decodes every second pixel in each direction.
            options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, imageSize.width, imageSize.height);

            options.inJustDecodeBounds = false;
            // Rewinding to the mark lets the real decode read the image from its first byte.
            is.reset();
            Bitmap item = BitmapFactory.decodeStream(is, null, options);
            // The connection is disconnected only on this success path.
            conn.disconnect();
            return item;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }

        }
        return null;
    }
}

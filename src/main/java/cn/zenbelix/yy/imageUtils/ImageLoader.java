/*
 * Shows bitmaps in ImageViews from one process-wide memory cache, with a worker pool as the
 * fallback. Each load tags the view with its cache key and shows a cache hit at once. On a miss it
 * queues a task that downloads the image or decodes a file sized to the view, caches the result
 * and posts it to the main thread. With the default LIFO queue the newest request is decoded
 * first.
 */
package cn.zenbelix.yy.imageUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载：内存缓存（LruCache）+ 后台线程加载网络或本地图片到 ImageView
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	/**
	 * Set once under the class lock; every later getInstance call returns it and ignores its
	 * arguments.
	 */
	private static ImageLoader mInstance;

	private LruCache<String, Bitmap> mLruCache;
	private ExecutorService mThreadPool;
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		// Budget in bytes, one eighth of the heap limit, e.g. 32 MB for a 256 MB heap; sizeOf must
		// count bytes to match.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		BlockingQueue<Runnable> queue;
		if (type == Type.LIFO) {
			// 后加入的任务先执行
			queue = new LinkedBlockingDeque<Runnable>() {
				@Override
				public boolean offer(Runnable r) {
					// ThreadPoolExecutor queues work through offer, so sending it to the head
					// makes workers take the newest task, since take still reads from the head.
					return offerFirst(r);
				}
			};
		} else {
			queue = new LinkedBlockingQueue<Runnable>();
		}
		// Core and maximum sizes are equal and the queue is unbounded, so the pool stays at
		// threadCount threads and never rejects a task.
		mThreadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
	}

	public static ImageLoader getInstance() {
		return getInstance(1, Type.LIFO);
	}

	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/**
	 * 加载图片，缓存键为 path
	 * @param isFromNet true 为网络 url，false 为本地文件路径
	 */
	public void loadImage(String path, ImageView imageView, boolean isFromNet) {
		load(path, path, imageView, isFromNet);
	}

	/**
	 * 查看大图用，缓存键为 path + "_view"
	 */
	public void loadImage2(String path, ImageView imageView, boolean isFromNet) {
		load(path + "_view", path, imageView, isFromNet);
	}

	public Bitmap getBitmapFromLruCache(String key) {
		return mLruCache.get(key);
	}

	private void load(final String key, final String path, final ImageView imageView, final boolean isFromNet) {
		// 列表中 ImageView 会复用，以 tag 判断结果是否仍属于它
		imageView.setTag(key);
		Bitmap bm = mLruCache.get(key);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = isFromNet ? DownloadImgUtils.downloadImgByUrl(path, imageView)
						: decodeFile(path, imageView);
				// On failure nothing is cached, so a later call for the same key tries again.
				if (bm == null)
					return;
				mLruCache.put(key, bm);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap stays cached even when the view was re-tagged meanwhile and
						// the result is dropped here.
						if (key.equals(imageView.getTag()))
							imageView.setImageBitmap(bm);
					}
				});
			}
		});
	}

	private Bitmap decodeFile(String path, ImageView imageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageView);
		options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, imageSize.width, imageSize.height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

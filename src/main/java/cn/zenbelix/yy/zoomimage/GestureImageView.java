/*
 * Zooms by setting the view's own scaleX and scaleY around a pivot. A ScaleGestureDetector handles
 * pinches and a GestureDetector handles double taps. scale is the one value they share, and
 * setScale always clamps it.
 */
package cn.zenbelix.yy.zoomimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的ImageView：双指在手指处缩放（1到4倍），双击还原
 */
public class GestureImageView extends ImageView {

	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (scale == 1f) {// 从原大小开始时以两指中点为中心放大
					setPivotX(detector.getFocusX());
					setPivotY(detector.getFocusY());
				}
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Relative to the current scale: 3 times a factor of 1.5 asks for 4.5 and is held
				// at 4.
				setScale(scale * detector.getScaleFactor());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				setScale(1f);
				return true;
			}
		});
	}

	private void setScale(float s) {
		scale = Math.max(1f, Math.min(s, 4f));
		setScaleX(scale);
		setScaleY(scale);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see each event, so a pinch and a double tap are tracked side by side.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 缩放时不让ViewPager翻页
		getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
		// Returning true claims the whole gesture, so the detectors receive every event that
		// follows.
		return true;
	}
}

/*
 * Gesture listener that calls the supplied exit callback when a fling travels far enough right
 * while staying nearly level.
 */
package cn.zenbelix.yy.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 向右滑动关闭页面
 */
public class ExiteGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private ExitActInterface exitAct;

	public interface ExitActInterface {
		void exit();
	}

	public ExiteGestureDetector(ExitActInterface exitAct) {
		this.exitAct = exitAct;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// 返回 true 才能收到后续的滑动事件
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 can be null, so it is checked first; a fling from x 100 to x 300 with 40 px vertical
		// drift exits, and speed is ignored.
		if (e1 != null && e2.getX() - e1.getX() > 150 && Math.abs(e2.getY() - e1.getY()) < 100) {
			exitAct.exit();
			return true;
		}
		return false;
	}
}

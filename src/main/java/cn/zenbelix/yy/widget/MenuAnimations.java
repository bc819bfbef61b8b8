/*
 * Builds view animations for a floating menu. Each child of a group gets a scale-and-fade set,
 * staggered by its index. A separate rotation turns a view about its own centre.
 */
package cn.zenbelix.yy.widget;

import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * 浮动菜单按钮的展开、收起动画：各按钮依次放大淡入、缩小淡出
 */
public class MenuAnimations {

	public static void startAnimationsIn(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			viewgroup.getChildAt(i).startAnimation(buttonAnimation(0f, 1f, durationMillis, i));
		}
	}

	public static void startAnimationsOut(ViewGroup viewgroup, int durationMillis) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			viewgroup.getChildAt(i).startAnimation(buttonAnimation(1f, 0f, durationMillis, i));
		}
	}

	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// fillAfter keeps the end angle instead of snapping back.
		rotate.setFillAfter(true);
		return rotate;
	}

	private static Animation buttonAnimation(float from, float to, int durationMillis, int index) {
		// true shares one interpolator between the scale and alpha parts.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(from, to, from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(from, to));
		set.setDuration(durationMillis);
		// The stagger is one sixth of the duration per index: 300 ms gives 0, 50 and 100 ms;
		// integer division truncates.
		set.setStartOffset(index * durationMillis / 6);
		// 收起后保持不可见
		set.setFillAfter(true);
		return set;
	}
}

/*
 * Gives screen width and dp-to-pixel conversion from a context's display metrics; instance creates
 * a new object on each call.
 */
package cn.zenbelix.yy.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class ScreenTools {
	private DisplayMetrics dm;

	private ScreenTools(Context context) {
		dm = context.getResources().getDisplayMetrics();
	}

	public static ScreenTools instance(Context context) {
		return new ScreenTools(context);
	}

	public int getScreenWidth() {
		return dm.widthPixels;
	}

	public int dip2px(float dp) {
		// Adding 0.5 rounds to nearest: 15 dp at density 1.5 is 22.5, giving 23.
		return (int) (dp * dm.density + 0.5f);
	}
}

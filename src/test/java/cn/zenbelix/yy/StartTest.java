/*
 * Checks that LoadingActivity on a fresh install starts MainActivity, finishes itself, and that
 * the welcome screen shows the 登录 and 随便看看 entries.
 */
package cn.zenbelix.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void freshInstallGoesFromSplashToWelcome() throws Exception {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Activity main = next(loading);
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(loading.isFinishing());
		assertTrue(visibleTexts(main).contains("登录"));
		assertTrue(visibleTexts(main).contains("随便看看"));
	}
}

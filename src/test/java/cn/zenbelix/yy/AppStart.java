package cn.zenbelix.yy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test suite): starts the launcher under Robolectric with the API
 * replacement server on this machine, follows each screen the app starts, and prints what a user sees. The last
 * screen is drawn to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void run() throws Exception {
		Activity screen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		show(screen);
		while (true) {
			Intent next = null;
			// Each screen gets 4 seconds to start another one; a screen that starts nothing in
			// that time is taken as the last one, and the loop ends.
			long end = System.currentTimeMillis() + 4000;
			while (next == null && System.currentTimeMillis() < end) {
				// A condition that is always true makes waitUntil idle the main looper exactly
				// once, so replies posted from background threads run before the next start is
				// checked.
				waitUntil(() -> true);
				next = shadowOf(screen).getNextStartedActivity();
				Thread.sleep(50);
			}
			if (next == null) {
				break;
			}
			screen = start(next);
			show(screen);
		}
		View root = screen.getWindow().getDecorView();
		// The decor view has to be measured and laid out before it can draw. The bitmap uses the
		// same 480x800 size so the whole window fits in it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen drawn to target/screen.png");
	}

	private static void show(Activity activity) {
		// Prints one line per screen: its class name followed by the texts a user can see.
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + visibleTexts(activity));
	}
}

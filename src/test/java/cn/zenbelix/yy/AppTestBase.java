package cn.zenbelix.yy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.api.ApiServer;

/** Starts the API replacement server once, points the JVM's HTTP proxy at it and gives each test a fresh app state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ApiServer server;

	@Before
	public void startServer() throws Exception {
		// The server is started once per JVM and kept across tests. Port 0 lets it take any free
		// port; each test only resets its state.
		if (server == null) {
			server = ApiServer.start(0);
		}
		com.easemob.chat.ChatService.reset();
		server.reset();
		// Requests made through the JVM's standard HTTP proxy settings all reach the local server,
		// whatever host their URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "robolectric-device");
		// Clearing the helper's singleton makes the next use build a new one for this test.
		setStatic("cn.zenbelix.yy.db.DBHelper", "mInstance", null);
		setStatic("cn.zenbelix.yy.db.MSHelper", "uuid", "--");
	}

	/** Lets the requests a test leaves going finish before the next test resets the server. */
	@After
	public void settle() throws Exception {
		// Ends after 400 ms with no new request, or after 10 s in all, whichever comes first.
		long end = System.currentTimeMillis() + 10000;
		long quietSince = System.currentTimeMillis();
		int seen = server.requests();
		while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			if (server.requests() != seen) {
				seen = server.requests();
				quietSince = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Writes a private static field by reflection. A renamed field fails with
	 * NoSuchFieldException.
	 */
	private static void setStatic(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Without a network every reply fails in the app's handler (it shows the network toast). */
	static void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			// The active network is saved only when going offline, so offline(false) puts it back.
			// Call offline(true) before offline(false); otherwise the saved network is still null.
			online = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(off ? null : online);
	}

	static NetworkInfo online;

	/** Runs the main looper until the condition holds (network replies arrive on background threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 s. The final assert checks the condition once more, so a condition
		// that becomes true at the deadline still passes.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting", condition.call());
	}

	/** Waits for the activity to start another one and starts that one as the system would. */
	protected static Activity next(final Activity from) throws Exception {
		// A one-element array lets the anonymous Callable hand the intent back out.
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return start(started[0]);
	}

	/** The next activity started for a result; it is taken off the list of plain starts too. */
	protected static ShadowActivity.IntentForResult startedForResult(Activity from) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// A start for result is also recorded as a plain start. Removing it keeps a later next()
		// from starting the same intent again.
		shadowOf(from).getNextStartedActivity();
		return started;
	}

	protected static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		// Work posted while the activity was being created runs before the caller looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of all visible TextViews (buttons included) under the activity's window. */
	protected static List<String> visibleTexts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}

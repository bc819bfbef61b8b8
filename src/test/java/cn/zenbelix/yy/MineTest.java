/*
 * Logs in as a teacher or a parent, opens the 我的 tab, and checks the screens reached from it.
 * These cover the notice, points, about and privacy pages, profile name, area and avatar edits,
 * and adding, changing and deleting a child, each compared against the test server's stored
 * account and the locally stored player. The main looper is run by hand after clicks. Returning
 * from a finished screen is simulated by pausing and resuming the earlier activity, so its
 * onResume refresh can be checked.
 */
package cn.zenbelix.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.zenbelix.yy.db.MSHelper;
import cn.zenbelix.yy.db.MSPlayer;

public class MineTest extends AppTestBase {
	static final String PARENT = AccountsTest.PARENT;

	/** Logs in and opens the 我的 tab. */
	static Activity mineTab(String phone, String pwd) throws Exception {
		Activity tabs = AccountsTest.login(phone, pwd);
		((TabMainActivity2) tabs).onTabClicked(tabs.findViewById(R.id.btn_setting));
		idle();
		return tabs;
	}

	static void idle() {
		// Runs only the main-looper tasks that are already due; delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity comes back to the front (after the screen it opened has finished). */
	static void resume(Activity a) {
		// Pausing and then resuming the activity makes its onResume run again, as when a screen it
		// opened closes.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		idle();
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.tv_right)).getText().toString();
	}

	/** Types into the latest edit dialog (DialogUtils.showEditDialog) and confirms it. */
	static void answerEditDialog(String text) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first EditText found in the dialog's view tree gets the text.
		findEdit(d.getWindow().getDecorView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static EditText findEdit(View v) {
		// Searches depth-first in child order and returns the first EditText found, or null when
		// the tree has none.
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = findEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	@Test
	public void mineTabShowsTheUserAndOpensNoticePointsAboutPrivacyAndSettings() throws Exception {
		Activity tabs = mineTab(AccountsTest.TEACHER, "teacher01");
		assertTrue(visibleTexts(tabs).contains("王丽"));
		final ImageView avatar = (ImageView) tabs.findViewById(R.id.mine_iv_icon);
		// The server's avatar is 48 px wide, so this width shows the downloaded picture is
		// displayed.
		waitUntil(() -> width(avatar) == 48);
		// Both web pages must be loaded with the same query: the account's phone number, the
		// device id and the token.
		String query = "?mobile=" + AccountsTest.TEACHER + "&device=" + MSHelper.getUUID(tabs) + "&token=" + MSPlayer.getToken(tabs);

		View red = tabs.findViewById(R.id.iv_red);
		assertEquals(View.VISIBLE, red.getVisibility());
		tabs.findViewById(R.id.ll_gonggao).performClick();
		// Opening the notice hides the red dot at once.
		assertEquals(View.INVISIBLE, red.getVisibility());
		Activity notice = next(tabs);
		assertEquals(MineNoticeActivity.class, notice.getClass());
		assertEquals("http://board.example/user/board/" + query,
				shadowOf((WebView) notice.findViewById(R.id.web_view)).getLastLoadedUrl());

		tabs.findViewById(R.id.mine_btn_point).performClick();
		Activity point = next(tabs);
		assertEquals("http://y.school.example/user/score/" + query,
				shadowOf((WebView) point.findViewById(R.id.web_view)).getLastLoadedUrl());
		View.OnTouchListener swipe = shadowOf((View) point.findViewById(R.id.rl_point)).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		// The swipe is mostly sideways: 360 px to the right and 5 px down within 60 ms. Fed
		// straight to the listener, it must finish the points screen.
		swipe.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 300, 0));
		swipe.onTouch(null, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 200, 302, 0));
		swipe.onTouch(null, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400, 305, 0));
		assertTrue(point.isFinishing());

		tabs.findViewById(R.id.mine_btn_about).performClick();
		assertEquals(AboutActivity.class, next(tabs).getClass());
		tabs.findViewById(R.id.mine_btn_clause).performClick();
		Activity privacy = next(tabs);
		assertEquals("file:///android_asset/privacy.html",
				shadowOf((WebView) privacy.findViewById(R.id.jnk_storage_webview)).getLastLoadedUrl());
		// A first byte above zero shows the bundled privacy page exists and is not empty.
		assertTrue(tabs.getAssets().open("privacy.html").read() > 0);

		tabs.findViewById(R.id.mine_iv_setting).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult set = startedForResult(tabs);
		assertEquals(ChangePwdActivity.class.getName(), set.intent.getComponent().getClassName());
		// The settings screen is started for a result with this type extra and request code.
		assertEquals(312, set.intent.getIntExtra("type", 0));
		assertEquals(322, set.requestCode);
	}

	@Test
	public void profileNameAndAreaAreSentStoredAndShownOnTheMineTab() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.35);
		here.setTime(System.currentTimeMillis());
		// A last known network position is set before the editor opens, because the editor locates
		// the user only when no area is stored.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		Activity tabs = mineTab(PARENT, "parent01");
		tabs.findViewById(R.id.mine_layout_editInfo).performClick();
		final Activity edit = next(tabs);
		final View area = edit.findViewById(R.id.include_location);
		// no area yet: the position gives the nearest one (util.getLocation)
		waitUntil(() -> text(area).equals("广州市天河区"));
		// The position resolves to this area, and the local player stores its id.
		assertEquals(21, MSPlayer.currentMSPlayer(edit).area);

		edit.findViewById(R.id.include_name).performClick();
		answerEditDialog("张大伟");
		waitUntil(() -> "张大伟".equals(server.account(PARENT).name));
		// Saving the name also sends the area found from the position.
		assertEquals("21", server.account(PARENT).areaId);
		assertEquals("张大伟", text(edit.findViewById(R.id.include_name)));

		area.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((Spinner) pop.getContentView().findViewById(R.id.sp_province)).setSelection(2);
		idle();
		Spinner areas = (Spinner) pop.getContentView().findViewById(R.id.sp_area);
		assertEquals("杭州市西湖区", areas.getItemAtPosition(0));
		pop.getContentView().findViewById(R.id.btn_confirm).performClick();
		assertFalse(pop.isShowing());
		assertEquals("杭州市西湖区", text(area));
		waitUntil(() -> "31".equals(server.account(PARENT).areaId));
		waitUntil(() -> "杭州市西湖区".equals(MSPlayer.currentMSPlayer(edit).areaName));
		// Confirming the popup sends both the area id and its province id.
		assertEquals("3", server.account(PARENT).provinceId);

		edit.finish();
		resume(tabs);
		assertTrue(visibleTexts(tabs).contains("张大伟"));

		// an empty name is sent as it is; the tab then shows 未设置
		// with an area stored the editor shows it and does not locate again
		final Activity edit2 = start(new Intent(tabs, MineEditInfoActivity.class));
		waitUntil(() -> text(edit2.findViewById(R.id.include_location)).equals("杭州市西湖区"));
		// No location listener is registered, so the stored area was shown without locating again.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		edit2.findViewById(R.id.include_name).performClick();
		answerEditDialog("");
		waitUntil(() -> "".equals(server.account(PARENT).name));
		waitUntil(() -> "".equals(MSPlayer.currentMSPlayer(tabs).profileName));
		resume(tabs);
		assertTrue(visibleTexts(tabs).contains("未设置"));
	}

	@Test
	public void theAreaRowStaysClosedWhenTheAreasCouldNotBeLoaded() throws Exception {
		Activity tabs = mineTab(PARENT, "parent01");
		offline(true);
		final Activity edit = start(new Intent(tabs, MineEditInfoActivity.class));
		AccountsTest.waitForToast(edit.getString(R.string.error_network));
		waitUntil(() -> !ContactsTest.dialogShowing(edit));
		edit.findViewById(R.id.include_location).performClick();
		// No popup window was ever shown: the area row does nothing while the area list could not
		// be loaded.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		// The editor stays open after the network error.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void aChosenAvatarIsUploadedThenStoredAndShown() throws Exception {
		Activity tabs = mineTab(PARENT, "parent01");
		String oldPic = server.account(PARENT).pic;
		Activity edit = start(new Intent(tabs, MineEditInfoActivity.class));
		edit.findViewById(R.id.common_head_layout).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = startedForResult(edit);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(png);
		// A small 8 × 8 PNG is written to the cache, so the shown picture can be recognised by its
		// width.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The picker's result is delivered as though the user had chosen that file.
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitUntil(() -> !server.account(PARENT).pic.equals(oldPic));
		waitUntil(() -> MSPlayer.currentMSPlayer(edit).profilePic.startsWith(edit.getFilesDir().getPath()));
		// The stored avatar is a file under the app's files folder, with the same byte length as
		// the chosen picture.
		assertEquals(png.length(), new File(MSPlayer.currentMSPlayer(edit).profilePic).length());
		final ImageView head = (ImageView) edit.findViewById(R.id.common_head_iv);
		waitUntil(() -> width(head) == 8);
		edit.finish();
		resume(tabs);
		final ImageView tabHead = (ImageView) tabs.findViewById(R.id.mine_iv_icon);
		waitUntil(() -> width(tabHead) == 8);
	}

	/** The width of the picture an ImageView shows (the server's avatars are 48 px wide, the chosen one 8 px); runs the clock on for the loader's batching. */
	static int width(ImageView iv) {
		// The clock is first advanced 300 ms so pending image loads can land. The result is 0
		// while no bitmap is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void parentAddsEditsAndDeletesAChild() throws Exception {
		Activity tabs = mineTab(PARENT, "parent01");
		final Activity edit = start(new Intent(tabs, MineEditInfoActivity.class));
		final ListView childs = (ListView) edit.findViewById(R.id.lv_childs);
		// The children list is hidden while the account has no child.
		assertEquals(View.GONE, childs.getVisibility());

		edit.findViewById(R.id.tv_addChild).performClick();
		final Activity add = next(edit);
		add.findViewById(R.id.include_name).performClick();
		answerEditDialog("小明");
		add.findViewById(R.id.btn_submit).performClick();
		// Submitting with only a name set is refused with the empty-content message.
		assertEquals(add.getString(R.string.error_content_null), lastToast());
		add.findViewById(R.id.include_gender).performClick();
		AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
		gender.findViewById(R.id.radio1).performClick();
		gender.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		add.findViewById(R.id.include_gender).performClick();
		ContactsTest.yes();
		add.findViewById(R.id.include_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument counts from zero, so month 4 is shown as 5 in 2020/5/6.
		date.updateDate(2020, 4, 6);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(visibleTexts(add).containsAll(java.util.Arrays.asList("小明", "男", "2020/5/6")));
		add.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> add.isFinishing());
		assertEquals(1, server.account(PARENT).babies.size());
		// Choosing the first radio button shows 男 and is stored on the server as sex "1".
		assertEquals("1", server.account(PARENT).babies.get(0).sex);
		resume(edit);
		assertEquals(1, childs.getCount());
		assertEquals("小明", childs.getItemAtPosition(0));

		shadowOf(childs).performItemClick(0);
		final Activity change = next(edit);
		assertTrue(visibleTexts(change).containsAll(java.util.Arrays.asList("小明", "男", "2020/5/6")));
		change.findViewById(R.id.include_name).performClick();
		answerEditDialog("小明明");
		String babyId = server.account(PARENT).babies.get(0).id;
		// Changing the stored child's id makes the server reject the update with 宝宝不存在. The real
		// id is put back before the second submit.
		server.account(PARENT).babies.get(0).id = "0";
		change.findViewById(R.id.btn_submit).performClick();
		AccountsTest.waitForToast("宝宝不存在");
		// The editor must stay usable after the rejection: its progress dialog has to close first.
		waitUntil(() -> !ContactsTest.dialogShowing(change));
		server.account(PARENT).babies.get(0).id = babyId;
		change.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> change.isFinishing());
		assertEquals("小明明", server.account(PARENT).babies.get(0).name);
		resume(edit);
		assertEquals("小明明", childs.getItemAtPosition(0));

		shadowOf(childs).performItemClick(0);
		final Activity delete = next(edit);
		delete.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> delete.isFinishing());
		assertEquals(0, server.account(PARENT).babies.size());
		resume(edit);
		// After deleting, the locally stored child list is empty as well as the server's.
		assertEquals(0, MSPlayer.getBabyFromPlayId(edit).size());
	}
}

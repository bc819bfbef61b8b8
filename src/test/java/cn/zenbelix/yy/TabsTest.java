/*
 * Exercises the main tab screen, TabMainActivity2, for a teacher, a parent, a user with both
 * roles, a role 0 account and a guest: tab labels per role, the page each tab shows, the title-bar
 * popups, role switching, the home message list with pull-to-refresh and paging, the composer
 * buttons and the back key. Logins go through AccountsTest, and tabs() then waits for a home
 * message; click and pick run the main looper afterwards so posted work is done before assertions.
 * Screens are read with find, shown, collectTexts and rowTexts, and drag synthesizes the scrolling
 * gestures.
 */
package cn.zenbelix.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.zenbelix.yy.db.MSPlayer;
import stub.api.ApiState;

public class TabsTest extends AppTestBase {
	/**
	 * Phone numbers of two more accounts: one that holds both roles, and one whose login gives
	 * role 0.
	 */
	static final String BOTH = "13800000003", UNBOUND = "13800000004";

	/** Logs in through the form and waits for the school's messages on the home tab. */
	static Activity tabs(String phone, String pwd) throws Exception {
		Activity tabs = AccountsTest.login(phone, pwd);
		assertEquals(TabMainActivity2.class, tabs.getClass());
		// Role 0 gets the tip page instead of the school's messages, so there is no message to
		// wait for.
		if (MSPlayer.currentMSPlayer(tabs).currentRole != 0) {
			waitFor(tabs, "期末汇报演出");
		}
		return tabs;
	}

	static void waitFor(Activity a, String text) throws Exception {
		waitUntil(() -> visibleTexts(a).contains(text));
	}

	/**
	 * Runs the tasks queued on the main looper, so work a click posts is done before the next
	 * step.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first, first match wins, exact whole text only; hidden views are searched too, so a
	 * GONE entry can still be found.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Taps the entry of the popup the last click opened. */
	static void pick(String text) {
		// The text must be in that popup, or find gives null and the click throws.
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text).performClick();
		idle();
	}

	static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		// An id missing from the current layout counts as not shown.
		return v != null && v.isShown();
	}

	static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	static Drawable mineIcon(Activity tabs) {
		// Index 1 of getCompoundDrawables is the top drawable, the icon above the label.
		return ((TextView) tabs.findViewById(R.id.btn_setting)).getCompoundDrawables()[1];
	}

	static List<String> tabLabels(Activity tabs) {
		List<String> l = new ArrayList<String>();
		// The four tab buttons, read in the order the expected label lists use.
		for (int id : new int[] { R.id.btn_jnk, R.id.btn_class, R.id.btn_kejian, R.id.btn_setting }) {
			l.add(((TextView) tabs.findViewById(id)).getText().toString());
		}
		return l;
	}

	/**
	 * A slow vertical drag at x 50: down, then 20 moves 20 ms apart each covering a twentieth of
	 * the way, then up at 440 ms; from 10 to 300 the tenth move is at 155.
	 */
	static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 20, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** The alpha a composer button ends at after its current animation. */
	static float endAlpha(View v) {
		Transformation t = new Transformation();
		// The first call lets an animation not yet started take time 0 as its start, so the
		// second, far later, samples it past its end.
		v.getAnimation().getTransformation(0, t);
		v.getAnimation().getTransformation(100000, t);
		return t.getAlpha();
	}

	@Test
	public void teacherTabsShowTheirPages() throws Exception {
		Activity tabs = tabs(AccountsTest.TEACHER, "teacher01");
		assertEquals(List.of("首页", "班级圈", "课件", "我的"), tabLabels(tabs));
		assertEquals("阳光幼儿园", ((TextView) tabs.findViewById(R.id.message_title)).getText().toString());
		click(tabs, R.id.btn_kejian);
		assertTrue(shown(tabs, R.id.tv_shaixuan));
		assertFalse(shown(tabs, R.id.message_title));
		click(tabs, R.id.btn_setting);
		assertTrue(shown(tabs, R.id.tv_name2));
		assertFalse(shown(tabs, R.id.tv_shaixuan));
		click(tabs, R.id.btn_class);
		// The class tab starts BanjiqunActivity instead of switching to a page inside the tabs.
		assertEquals(BanjiqunActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		click(tabs, R.id.btn_jnk);
		assertTrue(shown(tabs, R.id.message_title));
	}

	@Test
	public void parentTabsShowTheirPages() throws Exception {
		Activity parent = tabs(AccountsTest.PARENT, "parent01");
		assertEquals(List.of("首页", "班级圈", "社区", "我的"), tabLabels(parent));
		click(parent, R.id.btn_kejian);
		// The community list appears after the tab switch, so it is waited for.
		waitUntil(() -> shown(parent, R.id.bbs_type_lv));
		click(parent, R.id.btn_setting);
		assertTrue(shown(parent, R.id.tv_name2));
		click(parent, R.id.btn_jnk);
		assertTrue(shown(parent, R.id.message_title));
	}

	@Test
	public void anUnboundUserGetsTheTipPageCommunityAndMine() throws Exception {
		Activity tabs = tabs(UNBOUND, "nobody01");
		assertEquals(0, MSPlayer.currentMSPlayer(tabs).currentRole);
		assertEquals(List.of("首页", "聊天", "社区", "我的"), tabLabels(tabs));
		assertEquals(View.GONE, tabs.findViewById(R.id.btn_add).getVisibility());
		// The two icons choose which tip image the page shows.
		click(tabs, R.id.iv_parent);
		assertEquals(R.drawable.tip_matchlost_p, resId(((ImageView) tabs.findViewById(R.id.iv_tips)).getDrawable()));
		click(tabs, R.id.iv_teacher);
		assertEquals(R.drawable.tip_matchlost_t, resId(((ImageView) tabs.findViewById(R.id.iv_tips)).getDrawable()));
		click(tabs, R.id.btn_kejian);
		waitUntil(() -> shown(tabs, R.id.bbs_type_lv));
		click(tabs, R.id.btn_setting);
		assertTrue(shown(tabs, R.id.tv_name2));
		click(tabs, R.id.btn_class);
		assertTrue(shown(tabs, R.id.iv_tips));
		// btn_back from this page finishes the tabs activity.
		click(tabs, R.id.btn_back);
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void aGuestSeesTheWelcomePageAndCommunityAndCanLogIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The browse entry opens the tabs as a guest, with a login button and no add button.
		find(main.getWindow().getDecorView(), "随便看看").performClick();
		Activity guest = next(main);
		assertEquals(TabMainActivity2.class, guest.getClass());
		assertTrue(shown(guest, R.id.guide_btn_login));
		assertEquals(View.GONE, guest.findViewById(R.id.btn_add).getVisibility());
		click(guest, R.id.btn_kejian);
		waitUntil(() -> shown(guest, R.id.bbs_type_lv));
		click(guest, R.id.btn_setting);
		assertTrue(shown(guest, R.id.guide_btn_login));
		click(guest, R.id.guide_btn_login);
		ShadowActivity.IntentForResult forLogin = startedForResult(guest);
		// The login is started for a result with request code 321; fed back by hand, that result
		// finishes the guest tabs.
		assertEquals(321, forLogin.requestCode);
		Activity login = start(forLogin.intent);
		AccountsTest.type(login, R.id.mm_enter_et_phone, AccountsTest.PARENT);
		AccountsTest.type(login, R.id.mm_enter_et_pwd, "parent01");
		((LoginActivity) login).login(null);
		Activity tabs = next(login);
		assertEquals(2, MSPlayer.currentMSPlayer(tabs).currentRole);
		shadowOf(guest).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(guest.isFinishing());
	}

	@Test
	public void homeListsTheSchoolsMessagesUnderItsLogoRefreshesAndLoadsMore() throws Exception {
		final Activity tabs = tabs(AccountsTest.TEACHER, "teacher01");
		final ImageView logo = (ImageView) tabs.findViewById(R.id.iv_top);
		// Advances the main looper 300 ms on each check, letting delayed work run until the logo
		// has a drawable.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return logo.getDrawable() != null;
		});
		ListView list = (ListView) tabs.findViewById(R.id.base_refresh_lv);
		// Ten message rows, with one extra row at each end of the list.
		assertEquals(1 + 10 + 1, list.getCount());

		// Renames message 1012 and gives it a later update time on the server, so the pull to
		// refresh must bring the new title.
		for (ApiState.Msg m : server.gradeMessages(0)) {
			if (m.id.equals("1012")) {
				m.title = "期末汇报演出改期";
				m.updateTime = "2024-10-01 08:00:00";
			}
		}
		// A pull down from y 10 to 300 on the refresh layout.
		drag(tabs.findViewById(R.id.base_ptr_layout), 10, 300);
		waitFor(tabs, "期末汇报演出改期");

		// Dragging up from near the bottom to far past the top asks for the next page, two more
		// messages.
		drag(list, list.getHeight() - 10, -4000);
		waitUntil(() -> list.getCount() == 1 + 12 + 1);
		assertTrue(rowTexts(list, 12).contains("开学典礼通知"));
	}

	@Test
	public void homeOrdersAndPagesMessagesWhoseIdsDifferInLength() throws Exception {
		for (ApiState.Msg m : server.gradeMessages(0)) {
			// Shifts each id down by 1000, so 1012 becomes 12; ids then differ in length, and
			// compared as text 12 would sort before 9.
			m.id = String.valueOf(Integer.parseInt(m.id) - 1000);
		}
		Activity tabs = AccountsTest.login(AccountsTest.TEACHER, "teacher01");
		ListView list = (ListView) tabs.findViewById(R.id.base_refresh_lv);
		waitUntil(() -> list.getCount() == 1 + 10 + 1);
		// Rows keep their expected order and paging despite the shorter ids.
		assertTrue(rowTexts(list, 1).contains("期末汇报演出"));
		assertTrue(rowTexts(list, 4).contains("安全教育周"));
		assertTrue(rowTexts(list, 10).contains("中秋节放假安排"));

		drag(list, list.getHeight() - 10, -4000);
		waitUntil(() -> list.getCount() == 1 + 12 + 1);
		assertTrue(rowTexts(list, 11).contains("秋季运动会报名"));
		assertTrue(rowTexts(list, 12).contains("开学典礼通知"));
	}

	static List<String> rowTexts(ListView list, int position) {
		// Builds a fresh row from the adapter with no convertView, so any position can be read
		// whether or not it is laid out on screen.
		View row = list.getAdapter().getView(position, null, list);
		List<String> l = new ArrayList<String>();
		collectTexts(row, l);
		return l;
	}

	static void collectTexts(View v, List<String> out) {
		// Skips a view that isn't VISIBLE together with its whole subtree, and skips empty
		// TextViews; texts come in depth-first order, which the list comparisons rely on.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collectTexts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	@Test
	public void thePopupsOpenTheClassPagesContactsAndLeave() throws Exception {
		Activity tabs = tabs(AccountsTest.TEACHER, "teacher01");
		click(tabs, R.id.iv_info);
		pick("我的班级");
		waitFor(tabs, "下周活动预告");
		assertTrue(visibleTexts(tabs).contains("我的班级"));
		click(tabs, R.id.iv_info);
		pick("其他班级");
		pick("中一班");
		waitFor(tabs, "中一班户外写生");
		assertTrue(visibleTexts(tabs).contains("中一班"));
		click(tabs, R.id.iv_setting);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// For this teacher the role switch entry is GONE.
		assertEquals(View.GONE, find(menu, "切换身份").getVisibility());
		pick("通讯录");
		Intent contacts = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ContactListActivity.class.getName(), contacts.getComponent().getClassName());
		// The contacts screen is opened with grade 1 and type 320.
		assertEquals(1, contacts.getIntExtra("grade", 0));
		assertEquals(320, contacts.getIntExtra("type", 0));
		click(tabs, R.id.iv_setting);
		pick("请假");
		assertEquals(QingjiaGuanliActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		click(tabs, R.id.iv_info);
		pick("园方信息");
		assertTrue(visibleTexts(tabs).contains("阳光幼儿园"));
		assertTrue(visibleTexts(tabs).contains("期末汇报演出"));

		settle();
		MSPlayer.currentMSPlayer(tabs).logout();
		tabs = tabs(AccountsTest.PARENT, "parent01");
		// A parent has no setting button in the title bar.
		assertEquals(View.GONE, tabs.findViewById(R.id.iv_setting).getVisibility());
		click(tabs, R.id.iv_info);
		pick("我的班级");
		waitFor(tabs, "下周活动预告");
	}

	@Test
	public void aMessageRowShowsWhatTheSyncStored() throws Exception {
		Activity tabs = tabs(AccountsTest.TEACHER, "teacher01");
		ListView list = (ListView) tabs.findViewById(R.id.base_refresh_lv);
		View row = list.getAdapter().getView(3, null, list);
		List<String> texts = new ArrayList<String>();
		collectTexts(row, texts);
		// Texts of the row at position 3 in tree order: title, content, time, like count,
		// commenter and comment.
		assertEquals(List.of("亲子阅读活动", "亲子阅读活动：请各位家长留意，详情请咨询班主任。", "2024-09-11 08:00", "已被2人点赞", "小明爸爸:",
				"收到，谢谢老师！"), texts);
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.iv_ngrid_layout)).getChildCount());
		// This row shows the liked icon and the first row the plain one.
		assertEquals(R.drawable.btn_zaned, resId(((ImageView) row.findViewById(R.id.iv_zan)).getDrawable()));
		View first = list.getAdapter().getView(1, null, list);
		assertEquals(3, ((ViewGroup) first.findViewById(R.id.iv_ngrid_layout)).getChildCount());
		assertEquals(R.drawable.btn_zan, resId(((ImageView) first.findViewById(R.id.iv_zan)).getDrawable()));
		View noPics = list.getAdapter().getView(4, null, list);
		// A message without pictures hides its grid.
		assertEquals(View.GONE, noPics.findViewById(R.id.iv_ngrid_layout).getVisibility());
	}

	@Test
	public void aTeacherWhoIsAlsoAParentSwitchesRole() throws Exception {
		Activity tabs = tabs(BOTH, "both0001");
		assertEquals(List.of("首页", "聊天", "课件", "我的"), tabLabels(tabs));
		click(tabs, R.id.btn_class);
		assertEquals(ConversationActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		click(tabs, R.id.iv_setting);
		pick("切换身份");
		// Switching toggles currentRole between 2 and 1, swapping the third tab's label and the
		// class that 我的班级 opens.
		assertEquals(2, MSPlayer.currentMSPlayer(tabs).currentRole);
		assertEquals("社区", tabLabels(tabs).get(2));
		assertEquals(R.drawable.composer_button_left, resId(tabs.findViewById(R.id.composer_button_left).getBackground()));
		click(tabs, R.id.iv_info);
		pick("我的班级");
		waitFor(tabs, "下周活动预告");
		assertTrue(visibleTexts(tabs).contains("大一班"));
		click(tabs, R.id.iv_setting);
		pick("切换身份");
		assertEquals(1, MSPlayer.currentMSPlayer(tabs).currentRole);
		assertEquals("课件", tabLabels(tabs).get(2));
		assertTrue(visibleTexts(tabs).contains("阳光幼儿园"));
		click(tabs, R.id.iv_info);
		pick("我的班级");
		waitFor(tabs, "中一班户外写生");
		click(tabs, R.id.iv_info);
		pick("其他班级");
		pick("大一班");
		waitFor(tabs, "下周活动预告");
		assertTrue(visibleTexts(tabs).contains("大一班"));
	}

	@Test
	public void reopenedAsParentSwitchingToTeacherListsEveryOtherClass() throws Exception {
		Activity tabs = tabs(BOTH, "both0001");
		click(tabs, R.id.iv_setting);
		pick("切换身份");
		settle();
		tabs.finish();
		// the app opened again logs in by itself, as the parent the user switched to
		tabs = next(Robolectric.buildActivity(LoginActivity.class).setup().get());
		assertEquals(2, MSPlayer.currentMSPlayer(tabs).currentRole);
		waitFor(tabs, "期末汇报演出");
		click(tabs, R.id.iv_setting);
		pick("切换身份");
		assertEquals(1, MSPlayer.currentMSPlayer(tabs).currentRole);
		click(tabs, R.id.iv_info);
		pick("其他班级");
		List<String> others = new ArrayList<String>();
		collectTexts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), others);
		// As a teacher again, the other-classes popup lists exactly 大一班 and 小一班, in that order.
		assertEquals(List.of("大一班", "小一班"), others);
		pick("小一班");
		assertTrue(visibleTexts(tabs).contains("小一班"));
	}

	@Test
	public void theComposerButtonsOpenAndCloseAndSignInOncePerDay() throws Exception {
		Activity tabs = tabs(AccountsTest.TEACHER, "teacher01");
		View top = tabs.findViewById(R.id.composer_button_top);
		click(tabs, R.id.btn_add);
		// btn_add toggles the composer: the top button's animation ends fully opaque on opening
		// and transparent on closing.
		assertTrue(shown(tabs, R.id.composer_buttons_wrapper));
		assertEquals(1f, endAlpha(top), 0f);
		click(tabs, R.id.btn_add);
		assertEquals(0f, endAlpha(top), 0f);
		click(tabs, R.id.btn_add);
		// Switching tab while the composer is open closes it and leaves the top button
		// unclickable.
		click(tabs, R.id.btn_setting);
		assertEquals(0f, endAlpha(top), 0f);
		assertFalse(top.isClickable());

		click(tabs, R.id.btn_add);
		top.performClick();
		// Signing in closes the composer; a second sign-in on the same day is refused.
		AccountsTest.waitForToast("签到成功");
		assertEquals(0f, endAlpha(top), 0f);
		click(tabs, R.id.btn_add);
		top.performClick();
		AccountsTest.waitForToast("今天已经签到过了");
	}

	@Test
	public void theSplashShowsThePicturesTheTabsFetched() throws Exception {
		tabs(AccountsTest.PARENT, "parent01");
		// Three picture addresses must be stored under picUrl before the splash is built.
		waitUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("picUrl", 0).getAll().size() == 3);
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ImageView logo = (ImageView) splash.findViewById(R.id.logo);
		// The splash shows each stored picture in turn, tagged with its address and no longer the
		// default icon, with the looper advanced 2 s between them; after the third, MainActivity
		// is started.
		for (int i = 1; i <= 3; i++) {
			String url = "http://img.schoolapp.example/files/splash" + i + ".png";
			waitUntil(() -> url.equals(logo.getTag()) && resId(logo.getDrawable()) != R.drawable.icon);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		}
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMineTabsRedDotFollowsTheLoginsNoticeFlag() throws Exception {
		Activity tabs = tabs(AccountsTest.TEACHER, "teacher01");
		// The teacher's mine icon starts with the dot, opening the notices clears it, and the
		// parent's login never shows it.
		assertEquals(R.drawable.tab_hasinfo_mine_selector, resId(mineIcon(tabs)));
		click(tabs, R.id.btn_setting);
		click(tabs, R.id.ll_gonggao);
		assertEquals(MineNoticeActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.drawable.tab_mine_selector, resId(mineIcon(tabs)));

		settle();
		MSPlayer.currentMSPlayer(tabs).logout();
		tabs = tabs(AccountsTest.PARENT, "parent01");
		assertEquals(R.drawable.tab_mine_selector, resId(mineIcon(tabs)));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		Activity tabs = tabs(AccountsTest.PARENT, "parent01");
		// Both presses happen with no time passing between them: the first only shows the quit
		// hint, the second finishes.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(tabs.getString(R.string.str_click_quit), lastToast());
		assertFalse(tabs.isFinishing());
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(tabs.isFinishing());
	}
}

/*
 * Tests the class contact screens. A teacher's contact list shows student rows and parent rows for
 * one class, and the students and parents in it are added, changed and deleted through a detail
 * screen and its dialogs. Other tests cover a parent's teacher list, the chat intents built from
 * rows, and the two leave pages with their load-error view. Rows are read by rendering every
 * adapter position and joining the texts of the visible TextViews, and clicks go to views inside
 * those freshly rendered rows. After a detail screen finishes, back resumes the list and waits for
 * its re-sync to show or drop a row. Server data is edited in place through ApiState to reach the
 * refresh and refusal paths.
 */
package cn.zenbelix.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.fragment.FragmentJnk;
import stub.api.ApiState;

public class ContactsTest extends AppTestBase {

	/** Opens an entry of the home tab's right popup menu (通讯录, 请假) and starts the screen it opens. */
	static Activity homeMenu(Activity tabs, int entry) throws Exception {
		tabs.findViewById(R.id.iv_setting).performClick();
		// The shadow application's latest popup is the one the icon click just showed, which holds
		// the menu entries.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(entry).performClick();
		return next(tabs);
	}

	static Activity contactList() throws Exception {
		return homeMenu(AccountsTest.login(AccountsTest.TEACHER, "teacher01"), FragmentJnk.Tag_Contact);
	}

	/** The texts of each list row, as the adapter shows them. */
	static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each position is rendered by getView without a recycled view, so every row counts,
			// on screen or not.
			out.add(texts(lv.getAdapter().getView(i, null, lv), ""));
		}
		return out;
	}

	private static String texts(View v, String s) {
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			// Texts are gathered depth first and joined by single spaces, so a student row reads
			// like "小明 + 添加家长". A view that is not VISIBLE contributes nothing, and its children
			// are skipped as well.
			s += (s.isEmpty() ? "" : " ") + ((TextView) v).getText();
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s = texts(((ViewGroup) v).getChildAt(i), s);
		}
		return s;
	}

	/** Clicks the view with that id in the first row that starts with the text (a student's name, or a parent's relation and phone). */
	static void clickRow(ListView lv, String start, int id) {
		List<String> rows = rows(lv);
		for (int i = 0; i < rows.size(); i++) {
			// Matching is by prefix. Callers therefore end a student's name with a space, as in
			// "小刚 ", so that a longer name starting the same way is not picked.
			if (rows.get(i).startsWith(start)) {
				// The click goes to a newly rendered row, not to the one on screen. The row's
				// listeners must therefore be set up inside getView.
				lv.getAdapter().getView(i, null, lv).findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + start + " in " + rows);
	}

	/** Confirms the latest question dialog. */
	static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work that the confirm button posted before the caller continues.
		MineTest.idle();
	}

	/** Whether a dialog of that screen is still showing. */
	static boolean dialogShowing(Activity screen) {
		// A dialog's context wraps the activity, so the base context is compared with the screen.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == screen);
	}

	/** After a detail screen has finished: the list comes back to the front and re-syncs. */
	static void back(Activity detail, Activity list, final String expectedRow, final boolean shown) throws Exception {
		// The detail screen has to be finishing before the list is resumed. Resuming is what
		// triggers the list's re-sync.
		waitUntil(() -> detail.isFinishing());
		MineTest.resume(list);
		final ListView lv = (ListView) list.findViewById(R.id.list);
		// The rows' joined string is searched, so expectedRow may be a fragment such as a phone
		// number alone.
		waitUntil(() -> rows(lv).toString().contains(expectedRow) == shown);
	}

	@Test
	public void teacherListsTheClassAndPullToRefreshSyncsIt() throws Exception {
		Activity list = contactList();
		assertEquals(ContactListActivity.class, list.getClass());
		List<String> texts = visibleTexts(list);
		assertTrue(texts.containsAll(java.util.Arrays.asList("家长通讯录", "班级名称:大一班", "7", "5")));
		final ListView lv = (ListView) list.findViewById(R.id.list);
		// Twelve rows mix student rows and their parents' rows.
		assertEquals(12, lv.getAdapter().getCount());
		assertTrue(rows(lv).contains("小明 + 添加家长"));
		assertTrue(rows(lv).contains("爸爸 13800000002"));

		// The server's students of class 1 are edited directly: one is renamed, and the first
		// parent's status is set to "9". After the refresh, the new name must show, the row with
		// 13900000015 must be gone, and a header count must read 6 instead of 7.
		for (ApiState.Student s : server.students(1)) {
			if (s.name.equals("小华")) {
				s.name = "小华华";
				s.parents.get(0).status = "9";
			}
		}
		View ptr = list.findViewById(R.id.ptr_layout);
		long t = SystemClock.uptimeMillis();
		// A raw pull on ptr_layout: down at y 10, a move to 60, then a move to 10 plus the
		// layout's height, 20 ms apart. The full-height drag is meant to pass the refresh
		// threshold.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 60, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 10 + ptr.getHeight(), 0));
		waitUntil(() -> rows(lv).contains("小华华 + 添加家长"));
		assertFalse(rows(lv).contains("爸爸 13900000015"));
		assertTrue(visibleTexts(list).contains("6"));
	}

	@Test
	public void theListShowsTheClassItIsOpenedFor() throws Exception {
		Activity tabs = AccountsTest.login(AccountsTest.TEACHER, "teacher01");
		// The grade and type extras make the list show another class; after a pull, that class's
		// rows replace those of class 1.
		Activity list = start(new Intent(tabs, ContactListActivity.class).putExtra("grade", 2).putExtra("type", 320));
		assertTrue(visibleTexts(list).contains("班级名称:中一班"));
		final ListView lv = (ListView) list.findViewById(R.id.list);
		KnowledgeTest.pullDown(lv);
		waitUntil(() -> rows(lv).contains("乐乐 + 添加家长"));
		assertTrue(rows(lv).contains("爸爸 13900000017"));
		assertFalse(rows(lv).contains("小明 + 添加家长"));
	}

	@Test
	public void teacherAddsRenamesAndDeletesAStudent() throws Exception {
		Activity list = contactList();
		ListView lv = (ListView) list.findViewById(R.id.list);
		list.findViewById(R.id.btn_right).performClick();
		Activity add = next(list);
		// The detail screen's mode comes from the type extra: 306 adds a student, 309 renames one,
		// 307 adds a parent and 308 changes one.
		assertEquals(306, add.getIntent().getIntExtra("type", 0));
		add.findViewById(R.id.btn_add).performClick();
		// Adding with no name only shows the error_content_null toast and leaves the screen open.
		assertEquals(add.getString(R.string.error_content_null), lastToast());
		add.findViewById(R.id.contacts_detail_tv_name).performClick();
		MineTest.answerEditDialog("小新");
		add.findViewById(R.id.btn_add).performClick();
		back(add, list, "小新 + 添加家长", true);
		assertEquals(6, server.students(1).size());

		clickRow(lv, "小新 ", R.id.layout_child);
		Activity rename = next(list);
		assertEquals(309, rename.getIntent().getIntExtra("type", 0));
		rename.findViewById(R.id.contacts_detail_tv_name).performClick();
		MineTest.answerEditDialog("小欣");
		rename.findViewById(R.id.btn_alter).performClick();
		back(rename, list, "小欣 + 添加家长", true);

		clickRow(lv, "小明 ", R.id.layout_child);
		Activity delete = next(list);
		delete.findViewById(R.id.btn_right).performClick();
		yes();
		back(delete, list, "小明 ", false);
		assertFalse(rows(lv).contains("爸爸 13800000002"));
		// Twelve rows, plus one for the new student with no parents, minus 小明's three rows (its
		// own and two parent rows), gives 10.
		assertEquals(10, lv.getAdapter().getCount());
	}

	@Test
	public void teacherAddsChangesAndDeletesAParent() throws Exception {
		Activity list = contactList();
		ListView lv = (ListView) list.findViewById(R.id.list);
		clickRow(lv, "小刚 ", R.id.layout_add);
		Activity add = next(list);
		assertEquals(307, add.getIntent().getIntExtra("type", 0));
		add.findViewById(R.id.contacts_detail_tv_phone).performClick();
		// A seven-digit phone passes the empty check. It first fails for want of a relation, then
		// with the 请输入正确的手机号 toast, and the screen stays open.
		MineTest.answerEditDialog("1390000");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals(add.getString(R.string.error_content_null), lastToast());
		add.findViewById(R.id.contacts_detail_tv_relation).performClick();
		AlertDialog relation = (AlertDialog) ShadowDialog.getLatestDialog();
		// radio0 selects the relation that later shows as 妈妈 in the row.
		relation.findViewById(R.id.radio0).performClick();
		yes();
		add.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入正确的手机号", lastToast());
		assertFalse(add.isFinishing());
		add.findViewById(R.id.contacts_detail_tv_phone).performClick();
		MineTest.answerEditDialog("13900000021");
		add.findViewById(R.id.btn_add).performClick();
		back(add, list, "妈妈 13900000021", true);
		assertEquals(2, rowsOf(list, "小刚"));

		clickRow(lv, "妈妈 13900000021", R.id.layout_item);
		Activity change = next(list);
		assertEquals(308, change.getIntent().getIntExtra("type", 0));
		change.findViewById(R.id.contacts_detail_tv_phone).performClick();
		MineTest.answerEditDialog("13900000022");
		change.findViewById(R.id.contacts_detail_tv_relation).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.radio1).performClick();
		yes();
		// The relation dialog is opened again and confirmed with no new choice; the row afterwards
		// must still start with 妈妈.
		change.findViewById(R.id.contacts_detail_tv_relation).performClick();
		yes();
		change.findViewById(R.id.btn_alter).performClick();
		back(change, list, "妈妈 13900000022", true);
		assertFalse(rows(lv).toString().contains("13900000021"));

		clickRow(lv, "妈妈 13900000022", R.id.layout_item);
		Activity delete = next(list);
		delete.findViewById(R.id.btn_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button only closes the dialog. Nothing may be deleted, and the second
		// attempt is confirmed.
		waitUntil(() -> !dialogShowing(delete));
		delete.findViewById(R.id.btn_right).performClick();
		yes();
		back(delete, list, "13900000022", false);
		assertEquals(1, rowsOf(list, "小刚"));
	}

	@Test
	public void aChangeTheServerRefusesShowsItsMessageAndTheScreenStays() throws Exception {
		Activity list = contactList();
		clickRow((ListView) list.findViewById(R.id.list), "小刚 ", R.id.layout_child);
		Activity rename = next(list);
		for (ApiState.Student s : server.students(1)) {
			if (s.name.equals("小刚")) {
				// The student is marked as status "9" on the server after the rename screen has
				// opened. The save then gets the server's refusal message 学生不存在, the screen stays,
				// and the list is not flagged for a refresh.
				s.status = "9";
			}
		}
		rename.findViewById(R.id.contacts_detail_tv_name).performClick();
		MineTest.answerEditDialog("小钢");
		rename.findViewById(R.id.btn_alter).performClick();
		AccountsTest.waitForToast("学生不存在");
		assertFalse(rename.isFinishing());
		assertFalse(ContactListActivity.REFRESH_CONTACTS);
	}

	/** The parent rows under that student. */
	private static int rowsOf(Activity list, String student) {
		List<String> rows = rows((ListView) list.findViewById(R.id.list));
		// Counts the rows after the student's own row until the next row ending in "+ 添加家长", or
		// the end of the list. After one parent is added to 小刚 this gives 2.
		int i = rows.indexOf(student + " + 添加家长"), n = 0;
		while (++i < rows.size() && !rows.get(i).endsWith("+ 添加家长")) {
			n++;
		}
		return n;
	}

	@Test
	public void aParentRowStartsAChatWithThatParentOnceActive() throws Exception {
		Activity list = contactList();
		ListView lv = (ListView) list.findViewById(R.id.list);
		clickRow(lv, "妈妈 13900000011", R.id.iv_chat);
		// This parent is not active, so the chat icon only shows str_unActive and no activity is
		// started.
		assertEquals(list.getString(R.string.str_unActive), lastToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		clickRow(lv, "爸爸 13800000002", R.id.iv_chat);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the parent's MD5 id, nick, role and mobile, plus the logged-in
		// teacher's mobile and role as sender.
		assertEquals(MD5.GetMD5Code("13800000002"), chat.getStringExtra("userId"));
		assertEquals("小明的爸爸", chat.getStringExtra("receiverNick"));
		assertEquals("2", chat.getStringExtra("receiverRole"));
		assertEquals("13800000002", chat.getStringExtra("receiverMobile"));
		assertEquals(AccountsTest.TEACHER, chat.getStringExtra("senderMobile"));
		assertEquals("1", chat.getStringExtra("senderRole"));
	}

	@Test
	public void parentListsTheClassTeachersAndChatsWithOne() throws Exception {
		Activity tabs = AccountsTest.login(AccountsTest.PARENT, "parent01");
		Activity teachers = start(new Intent(tabs, ContactTeacherListActivity.class));
		assertTrue(visibleTexts(teachers).containsAll(java.util.Arrays.asList("老师通讯录", "王丽", "13800000001", "刘芳", "13800000006")));
		clickRow((ListView) teachers.findViewById(R.id.list), "王丽", R.id.layout_item);
		Intent chat = shadowOf(teachers).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(MD5.GetMD5Code(AccountsTest.TEACHER), chat.getStringExtra("userId"));
		assertEquals("王丽", chat.getStringExtra("receiverNick"));
		assertEquals("1", chat.getStringExtra("receiverRole"));
		// In the parent's teacher list, the sender nick comes from the logged-in parent.
		assertEquals("小明的爸爸", chat.getStringExtra("senderNick"));

		Activity edit = start(new Intent(tabs, ContactsEditActivity.class));
		assertTrue(visibleTexts(edit).containsAll(java.util.Arrays.asList("编辑联系人", "宝宝姓名", "家长电话", "家长关系")));
	}

	/** The page fails to load: the error view shows; a tap on it loads the page's URL again. */
	static void failThenReload(Activity page, String url) {
		WebView web = (WebView) page.findViewById(R.id.web_view);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The page is first sent to another URL, and the load error is reported for that URL.
		client.shouldOverrideUrlLoading(web, "http://d.school.example/other");
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://d.school.example/other");
		View error = page.findViewById(R.id.ll_neterror);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		error.performClick();
		// The tap reloads the page's own URL, not the one that failed, and shows the progress bar
		// while loading.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.neterror_progressBar).getVisibility());
	}

	@Test
	public void parentOpensTheLeaveRequestPage() throws Exception {
		Activity tabs = AccountsTest.login(AccountsTest.PARENT, "parent01");
		tabs.findViewById(R.id.btn_add).performClick();
		// For a parent the composer's right button opens the leave page, whereas for a teacher it
		// opens the conversations.
		tabs.findViewById(R.id.composer_button_right).performClick();
		Activity leave = next(tabs);
		assertEquals(ParentQingjiaActivity.class, leave.getClass());
		assertTrue(visibleTexts(leave).contains("请假申请"));
		failThenReload(leave, "http://d.school.example/index.php?m=home&c=calendar&a=index&phone=" + AccountsTest.PARENT
				+ "&gradeId=1&key=" + MD5.GetMD5Code(AccountsTest.PARENT + "YOUR_SECRET_KEY"));
	}

	@Test
	public void teacherOpensTheLeaveListOfTodayAndItsConversations() throws Exception {
		Activity leave = homeMenu(AccountsTest.login(AccountsTest.TEACHER, "teacher01"), FragmentJnk.Tag_QingJia);
		assertEquals(QingjiaGuanliActivity.class, leave.getClass());
		// The teacher's leave list is asked for today's date as yyyy-MM-dd in the default time
		// zone, so the expected URL is built at run time.
		failThenReload(leave, "http://d.school.example/index.php?m=home&c=calendar&a=lists&phone=" + AccountsTest.TEACHER
				+ "&gradeId=1&date=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				+ "&key=" + MD5.GetMD5Code(AccountsTest.TEACHER + "YOUR_SECRET_KEY"));
		// iv_huihua on the leave list opens the conversation list, as it does on the class-circle
		// page.
		leave.findViewById(R.id.iv_huihua).performClick();
		assertEquals(ConversationActivity.class, next(leave).getClass());
	}
}

/*
 * Tests the app's chat under Robolectric. Accounts log in through AccountsTest.login, and the
 * other party's messages are injected with ChatService.send. Assertions then read the chat list,
 * the unread badge on the tabs screen and the shadow NotificationManager. Chat users are addressed
 * by MD5.GetMD5Code of their mobile number, and the contacts tests assert that the app puts the
 * same value into its chat intents. Navigation helpers tap through the tabs screen and hand each
 * newly started activity to AppTestBase.next, which polls the main looper until the start appears.
 * Each test relies on AppTestBase resetting ChatService and the replacement server before it runs.
 */
package cn.zenbelix.yy;

import static cn.zenbelix.yy.AccountsTest.PARENT;
import static cn.zenbelix.yy.AccountsTest.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.easemob.chat.ChatService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.fragment.FragmentJnk;

public class ChatTest extends AppTestBase {
	/**
	 * A third account beside TEACHER and PARENT. It serves as a second sender, and as a user whose
	 * class tab reads 聊天 instead of 班级圈.
	 */
	static final String BOTH = "13800000003";

	/**
	 * Reads every adapter item rather than the child views, so rows scrolled out of sight count
	 * too. Each row compares through the item's toString, for example "我: 明天带水彩笔" for a message
	 * the user sent.
	 */
	static List<String> rows(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(String.valueOf(lv.getAdapter().getItem(i)));
		}
		return out;
	}

	/** The other party writes, with the attributes its ChatActivity puts on a message. */
	static EMMessage write(String fromMobile, String fromNick, String fromRole, String toMobile, String toNick, String toRole,
			String text) throws Exception {
		// These keys are the sender and receiver details that the receiving app reads off the
		// message; senderGrade is fixed at "1" for every injected message.
		Map<String, String> a = new HashMap<String, String>();
		a.put("senderMobile", fromMobile);
		a.put("senderNick", fromNick);
		a.put("senderRole", fromRole);
		a.put("senderGrade", "1");
		a.put("receiverMobile", toMobile);
		a.put("receiverNick", toNick);
		a.put("receiverRole", toRole);
		// Both ends are given as MD5 of the mobile number, the same id form the app uses as a chat
		// user id.
		EMMessage m = ChatService.send(MD5.GetMD5Code(fromMobile), MD5.GetMD5Code(toMobile), text, a);
		// A condition that is already true makes waitUntil idle the main looper exactly once, so
		// whatever the delivery posted to the main thread has run before the caller asserts.
		waitUntil(() -> true);
		return m;
	}

	/**
	 * A hidden badge yields an empty string, so callers compare with "1" or "2" directly and need
	 * no separate visibility check.
	 */
	static String unreadOnTabs(Activity tabs) {
		TextView tv = (TextView) tabs.findViewById(R.id.tv_unread_msg_number);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Robolectric counts the app as foreground; a user who switched away has it in the background. */
	static void appInBackground() {
		// The shadow ActivityManager's process list is replaced by a single entry for the app's
		// own process at IMPORTANCE_CACHED. Code that inspects running processes then sees the app
		// as not in front, and the tests expect a notification rather than an in-app display.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = RuntimeEnvironment.getApplication().getApplicationInfo().processName;
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(p));
	}

	static Activity openConversationsFromComposer(Activity tabs) throws Exception {
		// btn_add opens the composer, and what its right button starts depends on the role: a
		// teacher gets ConversationActivity here, while a parent gets the leave page (see
		// ContactsTest).
		tabs.findViewById(R.id.btn_add).performClick();
		tabs.findViewById(R.id.composer_button_right).performClick();
		return next(tabs);
	}

	static Activity tapRow(Activity a, int listId, int position) throws Exception {
		ListView lv = (ListView) a.findViewById(listId);
		// The row view is passed as null and the id equals the position, so the list's click
		// listener must work from the position alone.
		lv.performItemClick(null, position, position);
		return next(a);
	}

	@Test
	public void teacherWritesToAParentFromTheContactsAndTheConversationIsListed() throws Exception {
		Activity tabs = AccountsTest.login(TEACHER, "teacher01");
		tabs.findViewById(R.id.iv_setting).performClick();
		FragmentJnk jnk = (FragmentJnk) ((TabMainActivity2) tabs).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// The popup is held in a private field of FragmentJnk, so reflection is the only way to
		// reach the 通讯录 entry inside it.
		Field popup = FragmentJnk.class.getDeclaredField("window_right");
		popup.setAccessible(true);
		((PopupWindow) popup.get(jnk)).getContentView().findViewById(FragmentJnk.Tag_Contact).performClick();
		Activity contacts = next(tabs);
		ListView lv = (ListView) contacts.findViewById(R.id.list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh through getView, so rows below the fold are found too. Rows
			// without a chat icon are skipped, and the first row whose phone is PARENT gets the
			// click.
			View row = lv.getAdapter().getView(i, null, lv);
			if (row.findViewById(R.id.iv_chat) != null
					&& PARENT.equals(((TextView) row.findViewById(R.id.tv_phone)).getText().toString())) {
				row.findViewById(R.id.iv_chat).performClick();
				break;
			}
		}
		Activity chat = next(contacts);
		assertEquals(ChatActivity.class, chat.getClass());
		assertTrue(visibleTexts(chat).contains("小明的爸爸"));
		AccountsTest.type(chat, R.id.et_chat, "明天带水彩笔");
		chat.findViewById(R.id.btn_send).performClick();
		// The sent message is listed at once with the "我: " prefix, before any reply comes from
		// the server.
		assertEquals(Collections.singletonList("我: 明天带水彩笔"), rows(chat, R.id.lv_chat));

		Activity conversations = openConversationsFromComposer(tabs);
		assertEquals(ConversationActivity.class, conversations.getClass());
		// The conversation is listed under the receiver's nick, and tapping it reopens the chat
		// with receiverMobile set and the earlier message still there.
		assertEquals(Collections.singletonList("小明的爸爸"), rows(conversations, R.id.lv_conversation));
		Activity again = tapRow(conversations, R.id.lv_conversation, 0);
		assertEquals(PARENT, again.getIntent().getStringExtra("receiverMobile"));
		assertEquals(Collections.singletonList("我: 明天带水彩笔"), rows(again, R.id.lv_chat));
	}

	@Test
	public void aMessageRaisesTheUnreadCountAndANotificationThatOpensTheChatWhereLaterOnesShow() throws Exception {
		Activity tabs = AccountsTest.login(PARENT, "parent01");
		appInBackground();
		write(TEACHER, "王丽", "1", PARENT, "小明的爸爸", "2", "明天带水彩笔");
		// No polling is needed here because write already idled the looper once after sending.
		assertEquals("1", unreadOnTabs(tabs));
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("王丽: 明天带水彩笔", n.tickerText.toString());

		// The notification's content intent is started directly, as a tap on it would start it.
		Activity chat = start(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(Collections.singletonList("王丽: 明天带水彩笔"), rows(chat, R.id.lv_chat));
		// Clearing here lets the size check below prove that a message arriving in the open chat
		// posts no new notification.
		notifications().cancelAll();
		write(TEACHER, "王丽", "1", PARENT, "小明的爸爸", "2", "谢谢");
		assertEquals("王丽: 谢谢", rows(chat, R.id.lv_chat).get(1));
		assertEquals(0, shadowOf(notifications()).size());

		// another user's message while this chat is open is notified, not shown here
		write(BOTH, "陈静", "1", PARENT, "小明的爸爸", "2", "你好");
		// The row count stays at two, because the third account's message does not join the open
		// chat with the teacher.
		assertEquals(2, rows(chat, R.id.lv_chat).size());
		assertEquals("陈静: 你好", shadowOf(notifications()).getAllNotifications().get(0).tickerText.toString());
		AccountsTest.type(chat, R.id.et_chat, "收到");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals("我: 收到", rows(chat, R.id.lv_chat).get(2));
	}

	@Test
	public void twoSendersBeforeATapTheNotificationOpensTheLatestSendersChat() throws Exception {
		Activity tabs = AccountsTest.login(PARENT, "parent01");
		appInBackground();
		write(TEACHER, "王丽", "1", PARENT, "小明的爸爸", "2", "明天带水彩笔");
		write(BOTH, "陈静", "1", PARENT, "小明的爸爸", "2", "你好");
		// Both messages must have been counted before the notification is read, since it has to
		// reflect the later sender.
		waitUntil(() -> "2".equals(unreadOnTabs(tabs)));
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("陈静: 你好", n.tickerText.toString());
		Activity chat = start(shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(BOTH, chat.getIntent().getStringExtra("receiverMobile"));
		// The opened chat holds only that sender's conversation; the teacher's earlier message is
		// not in it.
		assertEquals(Collections.singletonList("陈静: 你好"), rows(chat, R.id.lv_chat));
	}

	@Test
	public void aMessageWhileTheAppIsInFrontStaysNotified() throws Exception {
		Activity tabs = AccountsTest.login(PARENT, "parent01");
		write(TEACHER, "王丽", "1", PARENT, "小明的爸爸", "2", "明天带水彩笔");
		// The app is left in the foreground this time. A notification is still posted, but its
		// intent leads to TabMainActivity2 rather than to a chat.
		waitUntil(() -> "1".equals(unreadOnTabs(tabs)));
		assertEquals(1, shadowOf(notifications()).size());
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("王丽: 明天带水彩笔", n.tickerText.toString());
		assertEquals(TabMainActivity2.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void classTabOpensTheClassCircleOrTheConversationList() throws Exception {
		Activity tabs = AccountsTest.login(PARENT, "parent01");
		TextView classTab = (TextView) tabs.findViewById(R.id.btn_class);
		assertEquals("班级圈", classTab.getText().toString());
		classTab.performClick();
		Activity circle = next(tabs);
		assertEquals(BanjiqunActivity.class, circle.getClass());
		String url = shadowOf((WebView) circle.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The class-circle page is loaded with the logged-in mobile as the phone parameter; the
		// trailing & shows that another parameter follows it.
		assertTrue(url, url.contains("phone=" + PARENT + "&"));
		circle.findViewById(R.id.iv_huihua).performClick();
		assertEquals(ConversationActivity.class, next(circle).getClass());

		// Runs the wait of the @After method partway through, so that the first login's requests
		// have finished before logout and the second login.
		settle();
		MSPlayer.currentMSPlayer(tabs).logout();
		tabs = AccountsTest.login(BOTH, "both0001");
		classTab = (TextView) tabs.findViewById(R.id.btn_class);
		assertEquals("聊天", classTab.getText().toString());
		classTab.performClick();
		assertEquals(ConversationActivity.class, next(tabs).getClass());
	}

	@Test
	public void logoutLeavesTheChatAndANewLoginLoadsTheConversationsAgain() throws Exception {
		final Activity before = AccountsTest.login(TEACHER, "teacher01");
		write(PARENT, "小明的爸爸", "2", TEACHER, "王丽", "1", "老师好");
		assertEquals("1", unreadOnTabs(before));
		before.findViewById(R.id.btn_setting).performClick();
		// The 我的 tab's views exist only after its button is clicked, so the settings icon is
		// polled for.
		waitUntil(() -> before.findViewById(R.id.mine_iv_setting) != null);
		before.findViewById(R.id.mine_iv_setting).performClick();
		Activity settings = next(before);
		settings.findViewById(R.id.btn_right).performClick();
		assertEquals(LoginActivity.class, next(settings).getClass());
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());

		Activity tabs = AccountsTest.login(TEACHER, "teacher01");
		// Logging in again reloads the conversation with its unread count, listed as the nick
		// followed by the count in brackets.
		assertEquals("1", unreadOnTabs(tabs));
		assertEquals(Collections.singletonList("小明的爸爸 (1)"), rows(openConversationsFromComposer(tabs), R.id.lv_conversation));
	}

	@Test
	public void aCmdMessageShowsItsActionAndAnAckMarksTheSentMessage() throws Exception {
		Activity tabs = AccountsTest.login(TEACHER, "teacher01");
		// A command message from the parent is expected to surface as a toast showing its text.
		ChatService.sendCmd(MD5.GetMD5Code(PARENT), MD5.GetMD5Code(TEACHER), "刷新班级圈");
		waitUntil(() -> "刷新班级圈".equals(lastToast()));
		Intent intent = MSPlayer.currentMSPlayer(tabs).getChatIntent(tabs, MD5.GetMD5Code(PARENT), "小明的爸爸", "小明的爸爸", "2",
				PARENT);
		Activity chat = start(intent);
		AccountsTest.type(chat, R.id.et_chat, "明天带水彩笔");
		chat.findViewById(R.id.btn_send).performClick();
		// The conversation is keyed by the parent's MD5 id, and its last message is the one just
		// sent. It stays unacked until ChatService.ack delivers an ack for its message id, which
		// is why the flag is polled.
		EMMessage sent = EMChatManager.getInstance().getConversation(MD5.GetMD5Code(PARENT)).getLastMessage();
		assertFalse(sent.isAcked);
		ChatService.ack(MD5.GetMD5Code(PARENT), MD5.GetMD5Code(TEACHER), sent.getMsgId());
		waitUntil(() -> sent.isAcked);
	}
}

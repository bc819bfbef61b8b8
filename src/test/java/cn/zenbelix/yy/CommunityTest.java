/*
 * Tests the 社区 tab. This covers its category list with counts, each category's article list with
 * paging, pull-to-refresh and search, collecting articles from the list and from the article page,
 * the 我的 collections screen, and the web forum screen with its file input. Helpers walk from the
 * tabs screen through communityTab, then category, then row. Every step polls through waitUntil,
 * because list data comes from the replacement server on background threads. Some tests change the
 * server's article data, or switch the network off, to reach the failure and empty paths. List
 * reading, scrolling and dragging are shared with KnowledgeTest.
 */
package cn.zenbelix.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunityTest extends AppTestBase {

	/**
	 * The first ten titles of 育儿知识, which holds 12 articles (共12篇文章). Scrolling to the end
	 * therefore loads the remaining two, giving 10 + 2 = 12 rows, and a pull-down brings the list
	 * back to exactly these ten.
	 */
	static final List<String> PAGE1 = Arrays.asList("如何面对孩子的提问", "孩子说谎怎么办", "培养孩子的自理能力", "二胎家庭的相处", "孩子爱哭怎么办",
			"表扬孩子的正确方式", "孩子的睡眠问题", "如何和孩子沟通", "培养孩子的专注力", "入园焦虑的应对");

	/** The categories list of the 社区 tab, once synced. */
	static ListView communityTab(final Activity tabs) throws Exception {
		// btn_kejian switches to the 社区 tab, whose list exists only once the fragment is shown,
		// hence the first wait.
		tabs.findViewById(R.id.btn_kejian).performClick();
		waitUntil(() -> tabs.findViewById(R.id.bbs_type_lv) != null);
		final ListView lv = (ListView) tabs.findViewById(R.id.bbs_type_lv);
		// The second wait is for all three categories, since the sync finishes after the view
		// appears.
		waitUntil(() -> texts(lv, R.id.bbs_type_tv_name).size() == 3);
		return lv;
	}

	static List<String> texts(ListView lv, int id) {
		return KnowledgeTest.texts(lv, id);
	}

	/** Taps 育儿知识 in the 社区 tab and returns its article list, loaded. */
	static Activity category(Activity tabs) throws Exception {
		ListView lv = communityTab(tabs);
		// Child 0 is the first category, 育儿知识; the title check in the test below confirms this.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity bbs = next(tabs);
		waitUntil(() -> texts(list(bbs), R.id.tv_titleAndTime).size() > 0);
		return bbs;
	}

	static ListView list(Activity bbs) {
		return (ListView) bbs.findViewById(R.id.bbs_family_lv);
	}

	/** The row with that title. */
	static View row(Activity bbs, String title) throws Exception {
		ListView lv = list(bbs);
		// indexOf gives the adapter position of the title, which must be in the list. setSelection
		// scrolls that row into the child views. The child index is the position minus the first
		// visible position.
		int pos = texts(lv, R.id.tv_titleAndTime).indexOf(title);
		lv.setSelection(pos);
		waitUntil(() -> true);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	/**
	 * Typing alone does not search; the tv_search click runs it. An empty word only raises the
	 * error_content_null toast.
	 */
	static void search(Activity bbs, String word) {
		AccountsTest.type(bbs, R.id.et_search, word);
		bbs.findViewById(R.id.tv_search).performClick();
	}

	/** 我的 -> 群收藏 */
	static Activity collections(Activity tabs) throws Exception {
		tabs.findViewById(R.id.btn_setting).performClick();
		waitUntil(() -> tabs.findViewById(R.id.mine_btn_collect) != null);
		tabs.findViewById(R.id.mine_btn_collect).performClick();
		return next(tabs);
	}

	@Test
	public void theCommunityTabShowsTheCategoriesWithTheirCountsToGuestsAndParents() throws Exception {
		// A guest, reached through MainActivity.guest, and a logged-in parent must see the same
		// three categories with the same totals.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.guest(null);
		Activity[] tabs = { next(main), AccountsTest.login(AccountsTest.PARENT, "parent01") };
		for (Activity t : tabs) {
			ListView lv = communityTab(t);
			assertEquals(Arrays.asList("育儿知识", "健康饮食", "亲子游戏"), texts(lv, R.id.bbs_type_tv_name));
			assertEquals(Arrays.asList("共12篇文章", "共3篇文章", "共3篇文章"), texts(lv, R.id.bbs_type_tv_num));
			// The per-category unread numbers arrive after the names and totals, so they are
			// polled rather than asserted at once.
			waitUntil(() -> Arrays.asList("12", "3", "3").equals(texts(lv, R.id.bbs_type_tv_unread)));
		}
	}

	@Test
	public void aCategoryListsItsArticlesRefreshesLoadsMoreAndSearches() throws Exception {
		final Activity bbs = category(AccountsTest.login(AccountsTest.PARENT, "parent01"));
		final ListView lv = list(bbs);
		assertEquals("育儿知识", ((TextView) bbs.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(PAGE1, texts(lv, R.id.tv_titleAndTime));
		KnowledgeTest.scrollToEnd(lv);
		waitUntil(() -> texts(lv, R.id.tv_titleAndTime).size() == 12);
		assertEquals(Arrays.asList("孩子发脾气怎么办", "如何培养孩子的阅读习惯"), texts(lv, R.id.tv_titleAndTime).subList(10, 12));
		KnowledgeTest.pullDown(lv);
		waitUntil(() -> PAGE1.equals(texts(lv, R.id.tv_titleAndTime)));

		// An empty search leaves the list alone and only shows a toast; a real word then narrows
		// the list to the matching title.
		search(bbs, "");
		assertEquals(bbs.getString(R.string.error_content_null), lastToast());
		search(bbs, "睡眠");
		waitUntil(() -> Arrays.asList("孩子的睡眠问题").equals(texts(lv, R.id.tv_titleAndTime)));
	}

	/** The server's articles of that category get another category (to empty it, or fill it back). */
	static void moveArticles(String fromType, String toType) throws Exception {
		// The typeId of each matching article is overwritten on the objects that articles()
		// returns, while holding the server's monitor. The test expects later list loads from the
		// app to reflect the change.
		synchronized (server) {
			JSONArray all = server.articles();
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("typeId").equals(fromType)) {
					all.getJSONObject(i).put("typeId", toType);
				}
			}
		}
	}

	@Test
	public void aCategoryWhoseFirstLoadFailedOrCameEmptyShowsItsArticlesLater() throws Exception {
		Activity tabs = AccountsTest.login(AccountsTest.PARENT, "parent01");
		ListView types = communityTab(tabs);
		// Two rounds each open 育儿知识 while offline, so the first load fails with the network toast.
		// Round 0 only types and then clears the search word. Round 1 runs a real search, which
		// must succeed once back online. Both rounds end with a pull-down that must bring back the
		// full first page.
		for (int i = 0; i < 2; i++) {
			offline(true);
			// Clearing earlier toasts makes waitForToast match only this round's network error.
			ShadowToast.reset();
			types.performItemClick(types.getChildAt(0), 0, 0);
			final Activity bbs = next(tabs);
			AccountsTest.waitForToast(bbs.getString(R.string.error_network));
			offline(false);
			if (i == 0) {
				AccountsTest.type(bbs, R.id.et_search, "睡眠");
				AccountsTest.type(bbs, R.id.et_search, "");
			} else {
				search(bbs, "睡眠");
				waitUntil(() -> Arrays.asList("孩子的睡眠问题").equals(texts(list(bbs), R.id.tv_titleAndTime)));
			}
			KnowledgeTest.pullDown(list(bbs));
			waitUntil(() -> PAGE1.equals(texts(list(bbs), R.id.tv_titleAndTime)));
		}

		// Moving every article of type "2" to "0" leaves the second category with nothing, so
		// opening it shows 没有数据. Moving them back and pulling down must then list its three
		// articles.
		moveArticles("2", "0");
		ShadowToast.reset();
		types.performItemClick(types.getChildAt(1), 1, 1);
		final Activity empty = next(tabs);
		AccountsTest.waitForToast("没有数据");
		moveArticles("0", "2");
		KnowledgeTest.pullDown(list(empty));
		waitUntil(() -> texts(list(empty), R.id.tv_titleAndTime).size() == 3);
	}

	@Test
	public void aParentCollectsFromTheListAndFromTheArticlePage() throws Exception {
		Activity tabs = AccountsTest.login(AccountsTest.PARENT, "parent01");
		final Activity bbs = category(tabs);
		final TextView collect = (TextView) row(bbs, "孩子说谎怎么办").findViewById(R.id.tv_collect);
		assertEquals("收藏", collect.getText().toString());
		collect.performClick();
		// Once an article is collected, its row hides the collect link entirely instead of
		// changing the text.
		assertEquals(View.GONE, collect.getVisibility());

		row(bbs, "二胎家庭的相处").findViewById(R.id.tv_details).performClick();
		final Activity page = next(bbs);
		// tv_details opens the article page, where btn_right offers a second way to collect.
		assertEquals(JnkZskWebview.class, page.getClass());
		assertEquals("http://h5.school.example/article/9.html",
				shadowOf((WebView) page.findViewById(R.id.jnk_storage_webview)).getLastLoadedUrl());
		TextView pageCollect = (TextView) page.findViewById(R.id.btn_right);
		assertEquals("收藏", pageCollect.getText().toString());
		pageCollect.performClick();
		waitUntil(() -> page.getString(R.string.str_collect_suc).equals(lastToast()));

		final Activity mine = collections(tabs);
		// The article collected last is listed first in the collections screen.
		waitUntil(() -> Arrays.asList("二胎家庭的相处", "孩子说谎怎么办").equals(texts(list(mine), R.id.tv_titleAndTime)));
	}

	/** A user who registered through the form and is bound to no class (role 0). */
	static Activity unboundUser() throws Exception {
		// The verification code is read from the server's state after the app has requested it for
		// this number. reg.next submits the form, and the two nested next calls follow the two
		// screens it starts in turn.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		AccountsTest.type(reg, R.id.edit_phone, "13900000005");
		reg.findViewById(R.id.tv_vcode).performClick();
		waitUntil(() -> server.verifyCode("13900000005", "1") != null);
		AccountsTest.type(reg, R.id.et_vcode, server.verifyCode("13900000005", "1"));
		AccountsTest.type(reg, R.id.et_pwd, "abc123");
		AccountsTest.type(reg, R.id.et_pwd_again, "abc123");
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		reg.next(null);
		return next(next(reg));
	}

	@Test
	public void unboundUsersAndGuestsAreRefusedCollecting() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.guest(null);
		Activity guest = next(main);
		Activity[] tabs = { guest, unboundUser() };
		for (Activity t : tabs) {
			Activity bbs = category(t);
			ShadowToast.reset();
			TextView collect = (TextView) row(bbs, "孩子说谎怎么办").findViewById(R.id.tv_collect);
			collect.performClick();
			// Both users get the str_unActive toast, and the link stays visible because nothing
			// was collected.
			assertEquals(bbs.getString(R.string.str_unActive), lastToast());
			assertEquals(View.VISIBLE, collect.getVisibility());
		}
	}

	@Test
	public void myCollectionsListsDeletesAfterConfirmingAndSearches() throws Exception {
		final Activity mine = collections(AccountsTest.login(AccountsTest.PARENT, "parent01"));
		final ListView lv = list(mine);
		assertEquals(mine.getString(R.string.str_collect1), ((TextView) mine.findViewById(R.id.tv_title)).getText().toString());
		// The parent starts with two collections on the server.
		waitUntil(() -> Arrays.asList("孩子挑食怎么办", "如何培养孩子的阅读习惯").equals(texts(lv, R.id.tv_titleAndTime)));
		TextView delete = (TextView) lv.getChildAt(0).findViewById(R.id.tv_collect);
		assertEquals("删除", delete.getText().toString());
		// Deleting asks for confirmation first; only the positive button removes the row.
		delete.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除本篇收藏", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> Arrays.asList("如何培养孩子的阅读习惯").equals(texts(lv, R.id.tv_titleAndTime)));

		search(mine, "孩子");
		waitUntil(() -> Arrays.asList("如何培养孩子的阅读习惯").equals(texts(lv, R.id.tv_titleAndTime)));
		search(mine, "睡眠");
		waitUntil(() -> texts(lv, R.id.tv_titleAndTime).isEmpty());
		// After a search that leaves the list empty, a drag of a quarter of the list's height is
		// made. Clearing the search word then restores the full list without a search click.
		KnowledgeTest.drag(lv, lv.getHeight() / 4f);
		waitUntil(() -> true);
		AccountsTest.type(mine, R.id.et_search, "");
		waitUntil(() -> Arrays.asList("如何培养孩子的阅读习惯").equals(texts(lv, R.id.tv_titleAndTime)));

		// Started without the extras of the 我的 path, the screen shows the plain title 收藏 and the
		// 没有内容 toast.
		Activity other = Robolectric.buildActivity(MineCollectActivity.class).setup().get();
		assertEquals("收藏", ((TextView) other.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("没有内容", lastToast());
	}

	@Test
	public void theWebForumLoadsItsUrlAndAFileInputGetsTheChosenImage() throws Exception {
		AccountsTest.login(AccountsTest.PARENT, "parent01");
		ShequActivity shequ = Robolectric.buildActivity(ShequActivity.class).setup().get();
		WebView web = (WebView) shequ.findViewById(R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		// The key is matched only by its shape, 32 lowercase hex digits, so the test does not
		// depend on how the screen derives it.
		assertTrue(url, url.matches("http://bbs-host\\.example/index\\.php\\?m=home&c=bbs&a=lists&phone=13800000002&pid=1&key=[0-9a-f]{32}"));

		Object chrome = shadowOf(web).getWebChromeClient();
		// openFileChooser is looked up on the chrome client's runtime class and called directly,
		// the way a web page's file input would trigger it.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class);
		open.setAccessible(true);
		// Both slots start as Uri.EMPTY, so a callback that never ran cannot pass for the expected
		// null.
		final Uri[] got = { Uri.EMPTY, Uri.EMPTY };
		Uri image = Uri.parse("content://media/external/images/media/7");
		for (int i = 0; i < 2; i++) {
			final int n = i;
			open.invoke(chrome, (ValueCallback<Uri>) u -> got[n] = u, "image/*", "");
			IntentForResult asked = startedForResult(shequ);
			assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
			assertEquals("image/*", ((Intent) asked.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
			// Round 0 answers RESULT_OK with an image Uri, which must reach the callback. Round 1
			// cancels with no data, which must deliver null.
			shadowOf(shequ).receiveResult(asked.intent, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
					i == 0 ? new Intent().setData(image) : null);
		}
		assertEquals(image, got[0]);
		assertNull(got[1]);
	}
}

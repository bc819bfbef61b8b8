/*
 * Drives the teacher's knowledge tab through a logged-in session and checks what its four kinds of
 * list show: the course-ware list first, switching kinds, paging at the end of a list,
 * pull-to-refresh, working offline, the filter dialog and opening an item in a web page. Helpers
 * find the tab's fragment, then its visible child list, then read row texts from that list's
 * adapter. Every read tolerates a null fragment or list and returns an empty result, so tests can
 * poll them with waitUntil before anything has loaded.
 */
package cn.zenbelix.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zenbelix.yy.fragment.FragmentKnowledge;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class KnowledgeTest extends AppTestBase {

	/** The teacher's 课件 tab, opened from the login, with its first list shown. */
	static FragmentKnowledge knowledgeTab() throws Exception {
		// The tab fragment is looked up again on each poll, because it may not exist yet when the
		// wait starts.
		final Activity tabs = AccountsTest.login(AccountsTest.TEACHER, "teacher01");
		tabs.findViewById(R.id.btn_kejian).performClick();
		waitUntil(() -> titles(shownList(tab(tabs))).size() > 0);
		return tab(tabs);
	}

	static FragmentKnowledge tab(Activity tabs) {
		// Returns the first FragmentKnowledge the activity's support manager holds, or null before
		// the tab has been opened.
		for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentKnowledge) {
				return (FragmentKnowledge) f;
			}
		}
		return null;
	}

	/** The list of the child (课件, 游戏, 环创, 教案) shown now. */
	static ListView shownList(FragmentKnowledge k) {
		// Both a null fragment and a null fragment list become an empty loop. The first visible
		// child wins, so the shown kind is the one whose fragment is visible.
		List<Fragment> children = k == null ? null : k.getChildFragmentManager().getFragments();
		for (Fragment f : children == null ? new ArrayList<Fragment>() : children) {
			if (f != null && f.isVisible()) {
				return (ListView) f.getView().findViewById(R.id.base_refresh_lv);
			}
		}
		return null;
	}

	static List<String> titles(AbsListView lv) {
		return texts(lv, R.id.tv_titleAndTime);
	}

	/** The text of the view with that id in each row, as the list's adapter renders the rows. */
	static List<String> texts(AbsListView lv, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv == null ? null : lv.getAdapter();
		// With footers, the adapter's count includes the footer rows, so they are left out. For
		// example, 10 items and a "load more" footer give a count of 11, and only rows 0 to 9 are
		// read.
		int footers = lv instanceof ListView ? ((ListView) lv).getFooterViewsCount() : 0;
		for (int i = 0; a != null && i < a.getCount() - footers; i++) {
			// Each row is built afresh with no recycled view, so rows scrolled off screen are read
			// too.
			out.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** One slow finger drag on the view by dy pixels (no fling). */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 5 px from the edge it moves away from, so the whole move stays inside
		// the view. For example, dy = -100 on a 400 px view starts at y = 395 and ends at 295.
		float x = v.getWidth() / 2f, y = dy > 0 ? 5 : v.getHeight() - 5;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 200 ms apart and the release at 3000 ms keep the speed low, so the list
		// follows the finger without flinging.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** Drags the list up until its last row shows and it rests there. */
	static void scrollToEnd(ListView lv) throws Exception {
		// The loop is capped at 30 quarter-height drags, so a list that never reaches its end
		// cannot loop forever.
		for (int i = 0; i < 30 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			drag(lv, -lv.getHeight() / 4f);
			// The always-true wait is placed between drags, as elsewhere in these tests, before
			// the last visible position is read again.
			waitUntil(() -> true);
		}
	}

	/** Back to the top, then a pull down on the list's pull-to-refresh layout. */
	static void pullDown(ListView lv) throws Exception {
		// The list is first set back to its first row, then the parent layout is dragged down by
		// the list's full height.
		lv.setSelection(0);
		waitUntil(() -> true);
		drag((View) lv.getParent(), lv.getHeight());
	}

	/**
	 * The first page of course-ware titles, in the order the list shows them. Later tests compare
	 * whole lists against it.
	 */
	static final List<String> KEJIAN = Arrays.asList("蔬菜家族", "认识时钟", "有趣的声音", "月亮的故事", "小小消防员", "颜色的秘密",
			"我的身体", "水果宝宝", "有趣的形状", "交通工具");

	@Test
	public void eachKindShowsItsItemsWithTheTappedTabHighlighted() throws Exception {
		final FragmentKnowledge k = knowledgeTab();
		assertEquals(KEJIAN, titles(shownList(k)));
		// 课件 comes last, so the loop ends on the kind the tab started with.
		int[] tabs = { R.id.jnk_storage_tv_game, R.id.jnk_storage_tv_huanchuang, R.id.jnk_storage_tv_jiaoan, R.id.jnk_storage_tv_kejian };
		String[][] items = { { "木头人", "丢手绢", "老鹰捉小鸡" }, { "阅读区布置", "自然角布置", "秋天的主题墙" }, { "小蝌蚪找妈妈", "我爱我家", "认识数字1到5" },
				KEJIAN.toArray(new String[0]) };
		for (int i = 0; i < tabs.length; i++) {
			k.getView().findViewById(tabs[i]).performClick();
			final List<String> want = Arrays.asList(items[i]);
			waitUntil(() -> want.equals(titles(shownList(k))));
			for (int id : tabs) {
				// Only the tapped kind's label may be selected; every other label must be
				// unselected.
				assertEquals(id == tabs[i], k.getView().findViewById(id).isSelected());
			}
		}
	}

	@Test
	public void tappingCourseWareBeforeTheFirstListArrivesShowsItOnce() throws Exception {
		final Activity tabs = AccountsTest.login(AccountsTest.TEACHER, "teacher01");
		tabs.findViewById(R.id.btn_kejian).performClick();
		((FragmentActivity) tabs).getSupportFragmentManager().executePendingTransactions();
		final FragmentKnowledge k = tab(tabs);
		// the user closes the loading dialog and taps 课件 before the server's lists come
		ShadowDialog.getLatestDialog().cancel();
		k.getView().findViewById(R.id.jnk_storage_tv_kejian).performClick();
		k.getChildFragmentManager().executePendingTransactions();
		waitUntil(() -> KEJIAN.equals(titles(shownList(k))));
		// After settling, the list is checked again: a late first response must not add the same
		// ten rows a second time.
		settle();
		assertEquals(KEJIAN, titles(shownList(k)));
	}

	@Test
	public void withoutNetworkTheLoadingDialogClosesAndCourseWareCanBeTappedLater() throws Exception {
		final Activity tabs = TabsTest.tabs(AccountsTest.TEACHER, "teacher01");
		// The tabs are opened before going offline, so the knowledge tab's first load is the one
		// that fails.
		offline(true);
		tabs.findViewById(R.id.btn_kejian).performClick();
		waitUntil(() -> tab(tabs) != null && tab(tabs).getView() != null);
		final Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog must close by itself once the request fails.
		waitUntil(() -> !loading.isShowing());
		assertEquals(tabs.getString(R.string.error_network), lastToast());
		offline(false);
		tab(tabs).getView().findViewById(R.id.jnk_storage_tv_kejian).performClick();
		waitUntil(() -> KEJIAN.equals(titles(shownList(tab(tabs)))));
	}

	@Test
	public void scrollingToTheEndLoadsMoreAndPullingDownRefreshes() throws Exception {
		FragmentKnowledge k = knowledgeTab();
		final ListView lv = shownList(k);
		scrollToEnd(lv);
		// One load-more page adds two rows to the ten.
		waitUntil(() -> titles(lv).size() == 12);
		assertEquals(Arrays.asList("四季的变化", "认识动物"), titles(lv).subList(10, 12));
		// Once the last page has arrived, the load-more button stays hidden.
		assertEquals(View.INVISIBLE, lv.findViewById(R.id.btn_addmore).getVisibility());
		pullDown(lv);
		waitUntil(() -> titles(lv).size() == 10);
		assertEquals(KEJIAN, titles(lv));
	}

	@Test
	public void withoutNetworkEachKindStopsRefreshingAndLoadingMore() throws Exception {
		final FragmentKnowledge k = knowledgeTab();
		settle();
		offline(true);
		int[] tabs = { R.id.jnk_storage_tv_game, R.id.jnk_storage_tv_huanchuang, R.id.jnk_storage_tv_jiaoan, R.id.jnk_storage_tv_kejian };
		List<String> stillRefreshing = new ArrayList<String>();
		for (int i = 0; i < tabs.length; i++) {
			// The toast count is reset before each action, so each wait sees only the toast caused
			// by that action.
			ShadowToast.reset();
			k.getView().findViewById(tabs[i]).performClick();
			waitUntil(() -> ShadowToast.shownToastCount() > 0);
			ListView lv = shownList(k);
			ShadowToast.reset();
			pullDown(lv);
			waitUntil(() -> ShadowToast.shownToastCount() > 0);
			if (((PullToRefreshLayout) lv.getParent()).isRefreshing()) {
				// Names are collected instead of asserted one by one, so a failure lists every
				// kind left refreshing. The array follows the order of tabs.
				stillRefreshing.add(new String[] { "游戏", "环创", "教案", "课件" }[i]);
			}
		}
		// The loop ended on 课件, so the load-more check below runs on the course-ware list.
		assertEquals(new ArrayList<String>(), stillRefreshing);
		final ListView lv = shownList(k);
		ShadowToast.reset();
		scrollToEnd(lv);
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(View.INVISIBLE, lv.findViewById(R.id.btn_addmore).getVisibility());
		assertEquals(KEJIAN, titles(lv));
	}

	static Dialog filterDialog(FragmentKnowledge k) {
		k.getView().findViewById(R.id.tv_shaixuan).performClick();
		return ShadowDialog.getLatestDialog();
	}

	static void choose(Dialog d, int grid, String name) {
		AbsListView gv = (AbsListView) d.findViewById(grid);
		// The item is found by the text its grid cell renders, and the click is sent at that
		// position.
		int pos = texts(gv, R.id.tv_gv_text).indexOf(name);
		gv.performItemClick(gv.getAdapter().getView(pos, null, gv), pos, pos);
	}

	@Test
	public void theFilterDialogShowsTheServersConditionsAndFiltersTheChosenKind() throws Exception {
		final FragmentKnowledge k = knowledgeTab();
		Dialog d = filterDialog(k);
		assertEquals(Arrays.asList("全部", "语言", "数学", "艺术", "科学"), texts((AbsListView) d.findViewById(R.id.gv_leibie), R.id.tv_gv_text));
		assertEquals(Arrays.asList("全部", "小班", "中班", "大班"), texts((AbsListView) d.findViewById(R.id.gv_banji), R.id.tv_gv_text));
		assertEquals(Arrays.asList("全部", "PPT", "视频", "文档"), texts((AbsListView) d.findViewById(R.id.gv_xingshi), R.id.tv_gv_text));
		// The area section is hidden for this account.
		assertEquals(View.GONE, d.findViewById(R.id.ll_quyu).getVisibility());
		choose(d, R.id.gv_leibie, "语言");
		d.findViewById(R.id.bt_confirm).performClick();
		assertFalse(d.isShowing());
		// Choosing 语言 narrows the course-ware list to its three matching titles.
		waitUntil(() -> Arrays.asList("月亮的故事", "水果宝宝", "认识动物").equals(titles(shownList(k))));

		// 游戏 has only the 班级 filter; confirming shows the 游戏 list
		d = filterDialog(k);
		d.findViewById(R.id.tv_youxi).performClick();
		assertEquals(View.GONE, d.findViewById(R.id.ll_leibie).getVisibility());
		choose(d, R.id.gv_banji, "中班");
		d.findViewById(R.id.bt_confirm).performClick();
		waitUntil(() -> Arrays.asList("丢手绢").equals(titles(shownList(k))));

		// clear drops the choices, cancel sends nothing
		d = filterDialog(k);
		choose(d, R.id.gv_banji, "小班");
		d.findViewById(R.id.tv_clear).performClick();
		d.findViewById(R.id.bt_confirm).performClick();
		waitUntil(() -> KEJIAN.equals(titles(shownList(k))));
		d = filterDialog(k);
		choose(d, R.id.gv_banji, "小班");
		d.findViewById(R.id.tv_cancle).performClick();
		assertFalse(d.isShowing());
		// The real sleep gives any request the cancelled dialog might have sent time to arrive, so
		// the unchanged list shows that nothing was sent.
		Thread.sleep(500);
		waitUntil(() -> true);
		assertEquals(KEJIAN, titles(shownList(k)));
	}

	@Test
	public void aSectionTappedInACancelledFilterDialogIsNotUsedWhenItOpensAgain() throws Exception {
		final FragmentKnowledge k = knowledgeTab();
		Dialog d = filterDialog(k);
		d.findViewById(R.id.tv_youxi).performClick();
		d.findViewById(R.id.tv_cancle).performClick();
		d = filterDialog(k);
		// After a cancel, the dialog reopens on the kind the tab still shows, not on 游戏 tapped
		// before cancelling.
		assertTrue(d.findViewById(R.id.tv_kejian).isSelected());
		choose(d, R.id.gv_leibie, "语言");
		d.findViewById(R.id.bt_confirm).performClick();
		waitUntil(() -> Arrays.asList("月亮的故事", "水果宝宝", "认识动物").equals(titles(shownList(k))));
	}

	static void back(Activity a) {
		// A full back press is a key-down followed by a key-up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void anItemOpensInTheWebPageAndBackGoesBackThenCloses() throws Exception {
		FragmentKnowledge k = knowledgeTab();
		ListView lv = shownList(k);
		// The second row on screen is the second course-ware title, 认识时钟.
		lv.getChildAt(1).findViewById(R.id.tv_details).performClick();
		Activity page = next(k.getActivity());
		assertEquals(JnkZskWebview.class, page.getClass());
		assertEquals("认识时钟", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.jnk_storage_webview);
		assertEquals("http://h5.school.example/knowledge/20.html", shadowOf(web).getLastLoadedUrl());
		// With two pages in the web view's history, the first back press goes back a page instead
		// of closing the screen.
		shadowOf(web).pushEntryToHistory("http://h5.school.example/knowledge/20.html");
		shadowOf(web).pushEntryToHistory("http://h5.school.example/knowledge/20-more.html");
		back(page);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		back(page);
		assertTrue(page.isFinishing());
	}
}

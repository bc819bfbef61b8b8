/*
 * Drives the posting screens of the class page end to end under Robolectric: teachers write, edit
 * and delete posts with pictures, parents like and comment, and pictures open in a paged viewer.
 * Each test logs in through AccountsTest, reaches a post's row with classRow, acts on it, then
 * checks both the screen and the server's stored messages, which lastPost reads as grade 1's last
 * message. Pictures come from a Gallery provider that gallery() fills with small PNG files and
 * registers under the MediaStore authority, so gallery() must run before pickFromGallery.
 * Activities started for a result are run by hand: the requested intent is started, driven, and
 * its result fed back through receiveResult.
 */
package cn.zenbelix.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MsMessgaeFavor;
import cn.zenbelix.yy.widget.CustomImageView;
import stub.api.ApiState;
import stub.camera.CameraActivity;

/** A tall screen, so that the class page lays out several posts. */
@Config(qualifiers = "w360dp-h1600dp")
public class PostsTest extends AppTestBase {
	/**
	 * Phone numbers of the teacher and parent accounts, taken from AccountsTest so the logins here
	 * use the same accounts as its tests.
	 */
	static final String TEACHER = AccountsTest.TEACHER, PARENT = AccountsTest.PARENT;

	/** The device's gallery as the picker queries it: MediaStore rows naming small image files in the app's files dir. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so gallery() can fill it before any provider instance exists; query reads it on
		 * every call, so rows follow its current contents. Holds absolute file paths in the order
		 * gallery() wrote them.
		 */
		static List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the projection, selection, arguments and sort order and returns a single DATA
		 * column with one row per path in list order; with gallery(3) the rows are photo0, photo1
		 * and photo2.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths)
				c.addRow(new Object[] { p });
			return c;
		}

		/**
		 * No type, inserts, deletes or updates are served; the provider exists only to answer
		 * queries.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Writes n PNG files of 8x8 pixels, photo0.png to photo<n-1>.png, into the app's files dir,
	 * then registers a new Gallery under MediaStore.AUTHORITY so the picker's queries reach it.
	 */
	static void gallery(int n) throws Exception {
		// Clearing first keeps paths from an earlier call from turning up as extra rows.
		Gallery.paths.clear();
		for (int i = 0; i < n; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo" + i + ".png");
			FileOutputStream out = new FileOutputStream(f);
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			// The stream is closed before the path is listed, so the file is fully written by the
			// time any query can name it.
			out.close();
			Gallery.paths.add(f.getPath());
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
	}

	/**
	 * Robolectric's record of the popup shown last, so it has to be read right after the click
	 * that opens the wanted popup.
	 */
	static PopupWindow lastPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Confirms by clicking the positive button of the dialog shown last; the deletes and the
	 * picture save below call it after the click that asks.
	 */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Sends a lone ACTION_UP at the view's origin, with zero times and no ACTION_DOWN before it,
	 * through dispatchTouchEvent; unlike performClick this goes through the view's touch handling,
	 * which is how the tests open a thumbnail.
	 */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The row of the class page showing that title, once shown; the page is opened through 首页's left popup if needed. */
	static View classRow(final Activity tabs, final String title) throws Exception {
		// The page is opened only when the title bar doesn't already name it; child 1 of the left
		// popup is taken to be the 我的班级 entry.
		if (!"我的班级".equals(((TextView) tabs.findViewById(R.id.message_title)).getText().toString())) {
			tabs.findViewById(R.id.iv_info).performClick();
			((ViewGroup) lastPopup().getContentView()).getChildAt(1).performClick();
		}
		// A one-slot array carries the found row out of the lambda, which can only capture
		// effectively final locals; the list and row are searched anew on each check, so rows that
		// appear after the page opens are found too.
		final View[] row = new View[1];
		waitUntil(() -> (row[0] = row(shownList(tabs.getWindow().getDecorView()), title)) != null);
		return row[0];
	}

	/**
	 * Depth-first search for the first base_refresh_lv that isShown, so a list with that id inside
	 * a hidden page is passed over. Gives null when no such list is shown.
	 */
	static ListView shownList(View v) {
		if (v.getId() == R.id.base_refresh_lv && v.isShown())
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = shownList(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	/**
	 * Looks only at rows the ListView has laid out as children, so a post scrolled below the
	 * visible area is not found; the tall screen config keeps several posts laid out. A null list
	 * gives null, which lets classRow keep waiting.
	 */
	static View row(ListView list, String title) {
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
			if (t != null && title.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * A child containing iv_zoom is a viewer page and its zoom image is checked; otherwise the
	 * child itself must be an ImageView, such as a grid thumbnail. An empty container counts as
	 * not loaded, so a wait on it can't pass before any picture exists.
	 */
	static boolean allLoaded(ViewGroup images) {
		for (int i = 0; i < images.getChildCount(); i++) {
			View page = images.getChildAt(i).findViewById(R.id.iv_zoom);
			if (((ImageView) (page != null ? page : images.getChildAt(i))).getDrawable() == null)
				return false;
		}
		return images.getChildCount() > 0;
	}

	/** The app on another device: the next login starts from an empty database. */
	static void anotherDevice() throws Exception {
		// Reaches the private static helper by reflection; closing it first means the database
		// file is no longer held open when it is deleted, and nulling the field leaves no closed
		// helper stored there.
		Field db = Class.forName("cn.zenbelix.yy.db.DBHelper").getDeclaredField("mInstance");
		db.setAccessible(true);
		((SQLiteOpenHelper) db.get(null)).close();
		db.set(null, null);
		RuntimeEnvironment.getApplication().deleteDatabase("yy.db");
	}

	/**
	 * Read live from the server stub each time; tests assign to the returned object's fields to
	 * change the post before the app fetches it. Throws if grade 1 has no messages.
	 */
	static ApiState.Msg lastPost() {
		List<ApiState.Msg> l = server.gradeMessages(1);
		return l.get(l.size() - 1);
	}

	/** Adds the gallery's pictures at those places to the post being written; gives the picker's intent. */
	static Intent pickFromGallery(Activity edit, int... places) throws Exception {
		// The add-image popup holds the camera as child 0 and the gallery as child 1.
		edit.findViewById(R.id.iv_addImage).performClick();
		((ViewGroup) lastPopup().getContentView()).getChildAt(1).performClick();
		// The edit screen asks for the pick with startActivityForResult; that same intent starts
		// the picker here and is handed back with the result so the request matches.
		Intent forPick = startedForResult(edit).intent;
		Activity picker = start(forPick);
		GridView photos = (GridView) picker.findViewById(R.id.photoselector_grid);
		// Each place is a grid position clicked in turn, with the position also passed as the item
		// id.
		for (int place : places) {
			photos.performItemClick(null, place, place);
		}
		picker.findViewById(R.id.photoselector_done).performClick();
		// Delivers the picker's result code and data to the edit screen as if the picker had
		// returned to it.
		shadowOf(edit).receiveResult(forPick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return forPick;
	}

	@Test
	public void teacherWritesAPostWithPicturesThatParentsSeeAfterTheNextSync() throws Exception {
		Activity tabs = AccountsTest.login(TEACHER, "teacher01");
		tabs.findViewById(R.id.btn_add).performClick();
		tabs.findViewById(R.id.composer_button_left).performClick();
		final Activity edit = next(tabs);
		assertEquals(JnkEditActivity.class, edit.getClass());
		AccountsTest.type(edit, R.id.jnk_edit_et_title, "新标题");
		// A title alone is refused: submitting with no content shows the empty-content toast and
		// nothing is sent.
		edit.findViewById(R.id.btn_right).performClick();
		assertEquals("内容不能为空", lastToast());
		AccountsTest.type(edit, R.id.jnk_edit_et_content, "新内容");
		gallery(3);
		// Picks photo0 and photo2 of three; the intent asked the picker for at most 9 pictures
		// through key_max.
		assertEquals(9, pickFromGallery(edit, 0, 2).getIntExtra("key_max", 0));
		assertEquals(2, ((ViewGroup) edit.findViewById(R.id.iv_ngrid_layout)).getChildCount());
		// Twelve messages before submitting, so the new post is the thirteenth and lastPost
		// returns it.
		assertEquals(12, server.gradeMessages(1).size());
		edit.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals(edit.getString(R.string.str_submit_suc), lastToast());
		ApiState.Msg post = lastPost();
		assertEquals("新标题", post.title);
		assertEquals("新内容", post.content);
		// The server keeps pictures in numbered slots: the two uploads fill slots 0 and 1 and slot
		// 2 stays empty.
		assertTrue(post.pics[0].length() > 0 && post.pics[1].length() > 0 && post.pics[2].isEmpty());
		Activity back = next(edit);
		assertEquals(TabMainActivity2.class, back.getClass());
		assertEquals(2, ((ViewGroup) classRow(back, "新标题").findViewById(R.id.iv_ngrid_layout)).getChildCount());

		// After settle and logout, anotherDevice deletes the local database, so the parent's
		// screen can show the post only from what the server returns.
		settle();
		MSPlayer.currentMSPlayer(back).logout();
		anotherDevice();
		View row = classRow(AccountsTest.login(PARENT, "parent01"), "新标题");
		assertEquals("新内容", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		final ViewGroup images = (ViewGroup) row.findViewById(R.id.iv_ngrid_layout);
		assertEquals(2, images.getChildCount());
		// The second thumbnail's address ends with the file name stored in slot 1, under /files/.
		assertTrue(((CustomImageView) images.getChildAt(1)).getImageUrl().endsWith("/files/" + post.pics[1]));
		waitUntil(() -> allLoaded(images));
	}

	@Test
	public void teacherSubmitsAgainAfterAPictureFailedToUpload() throws Exception {
		Activity tabs = AccountsTest.login(TEACHER, "teacher01");
		tabs.findViewById(R.id.btn_add).performClick();
		tabs.findViewById(R.id.composer_button_left).performClick();
		final Activity edit = next(tabs);
		AccountsTest.type(edit, R.id.jnk_edit_et_title, "新标题");
		AccountsTest.type(edit, R.id.jnk_edit_et_content, "新内容");
		gallery(2);
		pickFromGallery(edit, 0, 1);
		// Makes the next grade.updatePic request fail, so the first submit ends with the busy
		// toast and the edit screen stays open.
		server.failNext("grade.updatePic");
		edit.findViewById(R.id.btn_right).performClick();
		AccountsTest.waitForToast("服务器繁忙，请稍后再试");
		settle();
		assertFalse(edit.isFinishing());

		ViewGroup grid = (ViewGroup) edit.findViewById(R.id.iv_ngrid_layout);
		// Opens the viewer on the second picture and deletes it there; the viewer's result is fed
		// back by hand, leaving one thumbnail.
		tap(grid.getChildAt(1));
		Intent forLook = startedForResult(edit).intent;
		final Activity look = start(forLook);
		look.findViewById(R.id.btn_del).performClick();
		yes();
		waitUntil(() -> look.isFinishing());
		shadowOf(edit).receiveResult(forLook, shadowOf(look).getResultCode(), shadowOf(look).getResultIntent());
		assertEquals(1, grid.getChildCount());
		edit.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> edit.isFinishing());
		// The resubmit uploads only the picture that is left, into slot 0, and slot 1 stays empty.
		assertTrue(lastPost().pics[0].length() > 0 && lastPost().pics[1].isEmpty());
		assertEquals(TabMainActivity2.class, next(edit).getClass());
	}

	@Test
	public void teacherEditsAPostChangingTextAndPictures() throws Exception {
		final Activity tabs = AccountsTest.login(TEACHER, "teacher01");
		classRow(tabs, "下周活动预告").findViewById(R.id.iv_more).performClick();
		lastPopup().getContentView().findViewById(R.id.tv_msg_edit).performClick();
		Intent forEdit = startedForResult(tabs).intent;
		final Activity edit = start(forEdit);
		assertTrue(visibleTexts(edit).contains("大一班：下周活动预告，孩子们都很开心。"));
		final ViewGroup grid = (ViewGroup) edit.findViewById(R.id.iv_ngrid_layout);
		// The post's three pictures arrive in the grid after the screen opens, so the count is
		// waited for.
		waitUntil(() -> grid.getChildCount() == 3);
		AccountsTest.type(edit, R.id.jnk_edit_et_content, "改过的内容");

		String first = ((CustomImageView) grid.getChildAt(0)).getImageUrl();
		tap(grid.getChildAt(0));
		Intent forLook = startedForResult(edit).intent;
		final Activity look = start(forLook);
		((ViewPager) look.findViewById(R.id.viewPager)).setCurrentItem(1);
		assertEquals(View.VISIBLE, look.findViewById(R.id.btn_del).getVisibility());
		look.findViewById(R.id.btn_del).performClick();
		yes();
		waitUntil(() -> look.isFinishing());
		// Slot 1 is already cleared on the server before the viewer's result reaches the edit
		// screen.
		assertEquals("", lastPost().pics[1]);
		shadowOf(edit).receiveResult(forLook, shadowOf(look).getResultCode(), shadowOf(look).getResultIntent());
		assertEquals(2, grid.getChildCount());
		// Only the second picture went: the first keeps its address.
		assertEquals(first, ((CustomImageView) grid.getChildAt(0)).getImageUrl());

		edit.findViewById(R.id.iv_addImage).performClick();
		((ViewGroup) lastPopup().getContentView()).getChildAt(0).performClick();
		Intent forPhoto = startedForResult(edit).intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, forPhoto.getAction());
		// The capture intent is sent to CameraActivity by setClass, and that activity's result is
		// fed back as the camera's reply.
		Activity camera = start(new Intent(forPhoto).setClass(edit, CameraActivity.class));
		shadowOf(edit).receiveResult(forPhoto, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertEquals(3, grid.getChildCount());

		edit.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> edit.isFinishing());
		ApiState.Msg post = lastPost();
		assertEquals("改过的内容", post.content);
		// The two kept pictures and the new photo fill slots 0 to 2, and slot 3 is empty.
		assertTrue(post.pics[0].length() > 0 && post.pics[1].length() > 0 && post.pics[2].length() > 0 && post.pics[3].isEmpty());
		// The edit screen's result goes back to the tabs that started it; the loop then checks the
		// row both there and in the activity the edit screen started last.
		shadowOf(tabs).receiveResult(forEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		for (Activity shown : new Activity[] { tabs, next(edit) }) {
			View row = classRow(shown, "下周活动预告");
			assertEquals("改过的内容", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
			assertEquals(3, ((ViewGroup) row.findViewById(R.id.iv_ngrid_layout)).getChildCount());
		}
	}

	@Test
	public void teacherEditsAPostWhosePictureIsInTheSecondSlot() throws Exception {
		final ApiState.Msg post = lastPost();
		// Leaves only slot 1 set, so the edit screen has to find the post's one picture in the
		// middle slot.
		post.pics[0] = post.pics[2] = "";
		Activity tabs = AccountsTest.login(TEACHER, "teacher01");
		classRow(tabs, "下周活动预告").findViewById(R.id.iv_more).performClick();
		lastPopup().getContentView().findViewById(R.id.tv_msg_edit).performClick();
		final Activity edit = start(startedForResult(tabs).intent);
		final ViewGroup grid = (ViewGroup) edit.findViewById(R.id.iv_ngrid_layout);
		waitUntil(() -> grid.getChildCount() == 1);
		AccountsTest.type(edit, R.id.jnk_edit_et_content, "改过的内容");
		edit.findViewById(R.id.btn_right).performClick();
		waitUntil(() -> edit.isFinishing());
		assertEquals("改过的内容", post.content);
		// After saving, the picture is still in slot 1.
		assertTrue(post.pics[1].length() > 0);
		assertEquals(TabMainActivity2.class, next(edit).getClass());
	}

	@Test
	public void teacherDeletesOwnPostWhileParentsGetNoEditOrDelete() throws Exception {
		Activity tabs = AccountsTest.login(PARENT, "parent01");
		// A parent's row hides the more button, so no edit or delete is offered.
		assertEquals(View.GONE, classRow(tabs, "下周活动预告").findViewById(R.id.iv_more).getVisibility());
		settle();
		MSPlayer.currentMSPlayer(tabs).logout();
		final Activity teacher = AccountsTest.login(TEACHER, "teacher01");
		classRow(teacher, "下周活动预告").findViewById(R.id.iv_more).performClick();
		lastPopup().getContentView().findViewById(R.id.tv_msg_del).performClick();
		yes();
		// Deleting sets the server post's status to "9" rather than removing it, which is why
		// lastPost still returns it.
		waitUntil(() -> "9".equals(lastPost().status));
		// The row is looked up once, without waiting: it must already be gone, while another
		// post's row is still there.
		assertNull(row(shownList(teacher.getWindow().getDecorView()), "下周活动预告"));
		assertNotNull(classRow(teacher, "雨天室内游戏"));
	}

	@Test
	public void parentLikesAndCommentsThroughTheTabsThenDeletesTheComment() throws Exception {
		final Activity tabs = AccountsTest.login(PARENT, "parent01");
		View row = classRow(tabs, "下周活动预告");
		row.findViewById(R.id.iv_zan).performClick();
		// Waits until the local like store for this phone lists the post's id.
		waitUntil(() -> MsMessgaeFavor.getMessageZanByMobile(tabs, PARENT).contains(lastPost().id));
		row = classRow(tabs, "下周活动预告");
		assertEquals("已被1人点赞", ((TextView) row.findViewById(R.id.tv_zanedNum)).getText().toString());
		assertEquals(R.drawable.btn_zaned,
				shadowOf(((ImageView) row.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId());
		assertEquals(1, lastPost().favors.size());
		assertEquals("小明的爸爸", lastPost().favors.get(0).name);
		// A second like is refused with the already-liked toast, and the server still holds one
		// favor.
		row.findViewById(R.id.iv_zan).performClick();
		assertEquals(tabs.getString(R.string.str_zaned), lastToast());
		assertEquals(1, lastPost().favors.size());

		// The comment dialog refuses empty text before sending.
		row.findViewById(R.id.iv_comment).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btn_comment_ok).performClick();
		assertEquals("评论不能为空", lastToast());
		((EditText) dialog.findViewById(R.id.et_content)).setText("谢谢老师");
		dialog.findViewById(R.id.btn_comment_ok).performClick();
		waitUntil(() -> lastPost().comments.size() == 1);
		assertEquals(PARENT, lastPost().comments.get(0).mobile);
		waitUntil(() -> visibleTexts(tabs).contains("谢谢老师"));
		assertTrue(visibleTexts(tabs).contains("小明的爸爸:"));
		classRow(tabs, "下周活动预告").findViewById(R.id.tv_del).performClick();
		yes();
		waitUntil(() -> lastPost().comments.isEmpty());
		waitUntil(() -> !visibleTexts(tabs).contains("谢谢老师"));
		// Another post's row shows no tv_del.
		assertEquals(View.GONE, classRow(tabs, "雨天室内游戏").findViewById(R.id.tv_del).getVisibility());
	}

	@Test
	public void likesAndCommentDeletesTappedBeforeTheRepliesComeKeepToTheirOwnPosts() throws Exception {
		final Activity tabs = AccountsTest.login(PARENT, "parent01");
		View first = classRow(tabs, "下周活动预告"), second = classRow(tabs, "生日会");
		// Both likes are tapped before either reply is handled; each must land on its own post,
		// and the two ids waited for are those posts'.
		first.findViewById(R.id.iv_zan).performClick();
		second.findViewById(R.id.iv_zan).performClick();
		waitUntil(() -> MsMessgaeFavor.getMessageZanByMobile(tabs, PARENT).containsAll(List.of("1112", "1110")));
		assertEquals("已被1人点赞", ((TextView) classRow(tabs, "下周活动预告").findViewById(R.id.tv_zanedNum)).getText().toString());
		assertEquals("已被1人点赞", ((TextView) classRow(tabs, "生日会").findViewById(R.id.tv_zanedNum)).getText().toString());

		// Two comments on the same post, each waited for on screen before the next dialog opens.
		for (final String text : new String[] { "第一条", "第二条" }) {
			classRow(tabs, "下周活动预告").findViewById(R.id.iv_comment).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.et_content)).setText(text);
			dialog.findViewById(R.id.btn_comment_ok).performClick();
			waitUntil(() -> visibleTexts(tabs).contains(text));
		}
		ViewGroup comments = (ViewGroup) classRow(tabs, "下周活动预告").findViewById(R.id.layout_comments);
		// Both delete buttons are taken from the same laid-out comment rows and both deletes are
		// confirmed before any reply, so each must remove its own comment.
		View del1 = comments.getChildAt(0).findViewById(R.id.tv_del), del2 = comments.getChildAt(1).findViewById(R.id.tv_del);
		del1.performClick();
		yes();
		del2.performClick();
		yes();
		waitUntil(() -> lastPost().comments.isEmpty());
		waitUntil(() -> !visibleTexts(tabs).contains("第一条") && !visibleTexts(tabs).contains("第二条"));
	}

	@Test
	public void tappingAPictureOpensTheViewerThatPagesThroughThePost() throws Exception {
		Activity tabs = AccountsTest.login(PARENT, "parent01");
		// Tapping the second thumbnail opens the viewer on page index 1 of three; opened from the
		// class page it offers save but no delete.
		tap(((ViewGroup) classRow(tabs, "下周活动预告").findViewById(R.id.iv_ngrid_layout)).getChildAt(1));
		Activity look = next(tabs);
		assertEquals(LookAtImageActivity2.class, look.getClass());
		assertEquals(View.VISIBLE, look.findViewById(R.id.btn_save).getVisibility());
		assertEquals(View.GONE, look.findViewById(R.id.btn_del).getVisibility());
		final ViewPager pager = (ViewPager) look.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// allLoaded reads the pager's child pages through their iv_zoom images; after moving to
		// the last page they must still all load.
		waitUntil(() -> allLoaded(pager));
		pager.setCurrentItem(2);
		waitUntil(() -> allLoaded(pager));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void savingAPictureThatCouldNotLoadClaimsNoSuccess() throws Exception {
		// The second picture's file name is changed before login, so saving it from the viewer
		// must not show the success toast.
		lastPost().pics[1] = "gone.png";
		Activity tabs = AccountsTest.login(PARENT, "parent01");
		tap(((ViewGroup) classRow(tabs, "下周活动预告").findViewById(R.id.iv_ngrid_layout)).getChildAt(1));
		Activity look = next(tabs);
		look.findViewById(R.id.btn_save).performClick();
		yes();
		MineTest.idle();
		assertFalse(look.getString(R.string.str_picSaveSuccess).equals(lastToast()));
	}

	@Test
	public void commentScreenListsAMessagesCommentsAndSendsOne() throws Exception {
		Activity tabs = AccountsTest.login(PARENT, "parent01");
		// A class row is awaited before the comment screen is opened directly for message 1111.
		classRow(tabs, "雨天室内游戏");
		final Activity comments = start(new Intent(tabs, CommentActivity.class).putExtra("msgId", "1111"));
		assertTrue(visibleTexts(comments).contains("太棒了！"));
		AccountsTest.type(comments, R.id.et_comment, "明天见");
		comments.findViewById(R.id.btn_confirm).performClick();
		waitUntil(() -> visibleTexts(comments).contains("明天见"));
		// The sent comment is second on the message at index 10, after the one already there, and
		// carries the parent's phone and name.
		ApiState.Comment sent = server.gradeMessages(1).get(10).comments.get(1);
		assertEquals("明天见", sent.content);
		assertEquals(PARENT + " 小明的爸爸", sent.mobile + " " + sent.name);
	}

	/**
	 * Sends a horizontal down, move, up sequence at y 200 over 20 ms, the move halfway between;
	 * for 400 to 100 the move is at 250.
	 */
	static void fling(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void introductionCardsShowTheSchoolAndFlipOnAFling() throws Exception {
		Activity intro = Robolectric.buildActivity(JnkIntroduceActivity.class,
				new Intent().putExtra("location", "北京")).setup().get();
		ViewFlipper cards = (ViewFlipper) intro.findViewById(R.id.jnk_introduce_vf);
		assertEquals(4, cards.getChildCount());
		assertTrue(visibleTexts(intro).contains("北京"));
		assertEquals("双叶幼稚园", ((TextView) cards.getCurrentView().findViewById(R.id.custom_jnk_introduce_tv_title)).getText().toString());
		assertEquals("招生范围", ((TextView) cards.getCurrentView().findViewById(R.id.custom_jnk_introduce_tv_zhaosheng)).getText().toString());
		// A 300 px fling to the left shows card 1 and the reverse fling brings back card 0.
		fling(intro, 400, 100);
		assertEquals(1, cards.getDisplayedChild());
		assertEquals("双叶幼稚园111", ((TextView) cards.getCurrentView().findViewById(R.id.custom_jnk_introduce_tv_title)).getText().toString());
		fling(intro, 100, 400);
		assertEquals(0, cards.getDisplayedChild());
		// A 50 px move, 100 to 150, leaves the card unchanged.
		fling(intro, 100, 150);
		assertEquals(0, cards.getDisplayedChild());
	}
}

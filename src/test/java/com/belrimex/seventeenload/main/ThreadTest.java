/*
 * These tests read threads through Posts_Activity against the stub server. Each test starts with
 * no picture cache and with screen metrics copied into GlobalSource. open() builds the screen from
 * a tid, and loaded() waits until its progress dialog pdialog is hidden, which ends each page
 * load. jump() drives the page-number dialog. Tests move between screens by building the activity
 * from the Intent the app started, and hand results back through the shadow.
 */
package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.ReplyLandlord;
import com.belrimex.seventeenload.datadispose.imageDispose;
import com.belrimex.seventeenload.net.GlobalSource;
import com.belrimex.seventeenload.util.Metheds;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading a thread: Posts_Activity, its three views, full screen and a floor's pictures. */
public class ThreadTest extends AppHarness {

	/** The screen size the app reads at launch (Start_Activity), no picture cached yet, the 无WIFI setting off. */
	@Before
	public void screenAndNoCache() {
		Config.noWIFI_image_show_mode = false;
		// Both caches are deleted so the picture widths checked below come from fresh downloads,
		// not from files left by another test.
		Metheds.delFile(new File(Config.CACHE_IMG_PATH));
		Metheds.delFile(new File(Config.CACHE_FACE_IMG_PATH));
		DisplayMetrics dm = app().getResources().getDisplayMetrics();
		// Start_Activity is not run here, so GlobalSource gets the Robolectric display metrics it
		// would have read.
		GlobalSource.screenWidth = dm.widthPixels;
		GlobalSource.sreenHeight = dm.heightPixels;
		GlobalSource.screenDensity = dm.density;
	}

	@After
	public void settingsBack() {
		// The show mode and the no-WIFI setting are put back because tests change them on static
		// Config fields.
		Config.posts_show_mode = "查看所有内容";
		Config.noWIFI_image_show_mode = false;
	}

	/** The thread as a list row opens it (extras tid and title), once its first view is in. */
	static Posts_Activity open(String tid) {
		return loaded(Robolectric.buildActivity(Posts_Activity.class,
				new Intent(app(), Posts_Activity.class).putExtra("tid", tid).putExtra("title", "")).setup().get());
	}

	static Posts_Activity loaded(final Posts_Activity p) {
		// The wait ends as soon as pdialog is not showing, so loaded() is meant to follow an
		// action that starts a load.
		waitUntil("the thread", () -> !p.pdialog.isShowing());
		return p;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static int width(Drawable d) {
		// Any drawable that is not a BitmapDrawable counts as width 0, so a width wait keeps going
		// until a real bitmap is set.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	static int width(ImageView v) {
		return width(v.getDrawable());
	}

	static Drawable smiley(View row) {
		TextView content = (TextView) row.findViewById(R.id.content);
		// The first ImageSpan in the row's content is taken, so the row must contain at least one.
		return ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0].getDrawable();
	}

	static void jump(Posts_Activity p, String page) {
		click(p, R.id.posts_jump);
		// The latest AlertDialog is the page dialog that the click on posts_jump just opened.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入页码", shadowOf(d).getTitle());
		p.pagEditText.setText(page);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work posted by the positive button runs before the page label is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readsAThreadPageByPage() {
		Main_Activity main = launchApp();
		Config.noWIFI_image_show_mode = false; // the 无WIFI setting off: pictures show
		final ListView heads = (ListView) tab(main, "home").findViewById(R.id.home_listview_img);
		waitUntil("the headlines", () -> heads.getAdapter() != null && heads.getAdapter().getCount() > 2);
		heads.performItemClick(heads.getChildAt(0), 0, 0); // the big headline, tid 1001
		Posts_Activity p = loaded(Robolectric.buildActivity(Posts_Activity.class, waitStarted(Posts_Activity.class)).setup().get());
		assertEquals("烟台海边哪里最好玩", text(p, R.id.post_title));
		assertEquals("1/2页", text(p, R.id.posts_page_btn));
		assertEquals("[楼主：, alice, 2012-05-01 08:00, 大家好，聊聊烟台海边哪里最好玩。\uFFFC\n欢迎回复。, 沙发：, bob, 2012-05-01 08:10, 第1楼：说得好]",
				texts(p.listView).toString());
		final View op = p.listView.getChildAt(0);
		// the smiley drawn from the server's 20px kkcat/1.gif, the avatar through the image proxy at 60x60
		waitUntil("smiley and avatar", () -> width(smiley(op)) == 20 && width((ImageView) op.findViewById(R.id.post_image)) == 60);

		click(p, R.id.posts_butpgdown);
		loaded(p);
		assertEquals("2/2页", text(p, R.id.posts_page_btn));
		assertEquals("20楼：", texts(p.listView).get(0));
		click(p, R.id.posts_butpgup);
		assertEquals("1/2页", text(loaded(p), R.id.posts_page_btn));

		// Page 3 of 2 is refused with a toast and no load starts, so the label is checked without
		// waiting in loaded().
		jump(p, "3");
		assertEquals("请输入合法的页码", ShadowToast.getTextOfLatestToast());
		assertEquals("1/2页", text(p, R.id.posts_page_btn));
		jump(p, "2");
		assertEquals("2/2页", text(loaded(p), R.id.posts_page_btn));

		click(p, R.id.titleleft_btn);
		assertTrue(p.isFinishing());
	}

	@Test
	public void onlyTheOpeningPosterFirstWhenSetSo() {
		Config.posts_show_mode = "只看楼主";
		Posts_Activity p = open("1001");
		assertEquals("1/1页", text(p, R.id.posts_page_btn));
		// The opener-only mode fits on one page of 9 floors, all by the opening poster.
		assertEquals(9, p.listView.getAdapter().getCount());
		for (int i = 0; i < 9; i++)
			assertEquals("alice", ((ReplyLandlord) p.listView.getAdapter().getItem(i)).getAuthor());
		click(p, R.id.posts_default);
		// Switching back to the default view brings back 2 pages with 20 rows on the first.
		assertEquals("1/2页", text(loaded(p), R.id.posts_page_btn));
		assertEquals(20, p.listView.getAdapter().getCount());
	}

	@Test
	public void newestRepliesFirst() {
		Posts_Activity p = open("1001");
		click(p, R.id.posts_latestpost);
		loaded(p);
		assertEquals("[25楼：, bob, 2012-05-01 12:10]", texts(p.listView).subList(0, 3).toString());
		// The newest-first view starts at floor 25 and lists 19 rows.
		assertEquals(19, p.listView.getAdapter().getCount());

		p = open("1002");
		click(p, R.id.posts_latestpost);
		loaded(p);
		// A thread with no replies gives a toast instead of a newest-first list.
		assertEquals("该帖子暂无回复！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullScreenShowsTheSameFloorsAndReturnsToTheRow() {
		Posts_Activity p = open("1001");
		p.listView.setSelection(5);
		// Idling applies the selection before the full-screen click, so full screen opens at row
		// 5.
		shadowOf(Looper.getMainLooper()).idle();
		click(p, R.id.posts_fullscreen);
		Intent asked = waitStarted(FullScreen_Activity.class);
		FullScreen_Activity f = Robolectric.buildActivity(FullScreen_Activity.class, asked).setup().get();
		ListView full = (ListView) f.findViewById(R.id.posts_fullscreen);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, full.getFirstVisiblePosition());
		assertEquals("5楼：", texts(full).get(0));
		full.setSelection(8);
		shadowOf(Looper.getMainLooper()).idle();
		click(f, R.id.zoomButtonRight);
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		// The result from FullScreen_Activity is handed back to the thread screen, which then
		// scrolls to row 8.
		shadowOf(p).receiveResult(asked, Activity.RESULT_OK, shadowOf(f).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, p.listView.getFirstVisiblePosition());
	}

	@Test
	public void allPicturesOfAFloor() {
		Posts_Activity p = open("1003");
		final View op = p.listView.getChildAt(0);
		assertEquals("查看所有图片，共2张", text(p, R.id.imgbutton));
		// 293 is 11/12 of the 320-pixel screen width: 3520/12 = 293.33, rounded down.
		waitUntil("the first picture", () -> width((ImageView) op.findViewById(R.id.content_img)) == 293);
		click(p, R.id.imgbutton);
		final PostImg_Activity g = Robolectric.buildActivity(PostImg_Activity.class, waitStarted(PostImg_Activity.class)).setup().get();
		final Gallery gallery = (Gallery) g.findViewById(R.id.galleryimg_big);
		// 400px and 300px wide pictures, scaled by the image proxy to 11/12 of the 320px screen
		assertEquals("第1张/共2张", text(g, R.id.img_textView));
		waitUntil("picture 1", () -> width((ImageView) gallery.getSelectedView()) == 293);
		gallery.setSelection(1);
		waitUntil("picture 2", () -> width((ImageView) gallery.getSelectedView()) == 293);
		assertEquals("第2张/共2张", text(g, R.id.img_textView));
	}

	/** The image proxy answers {"result":0} for a picture it has not: the picture's own address is asked, nothing is cached. */
	@Test
	public void aMissingPictureIsNotCached() {
		File f = new File(Config.CACHE_IMG_PATH, "gone.jpg");
		// ImgGetSave returns false for the missing picture and writes no file.
		assertFalse(imageDispose.ImgGetSave("http://www.forum.example/attachment/Mon_1205/gone.jpg", f.getPath(), 60, 60));
		assertFalse(f.exists());
	}
}

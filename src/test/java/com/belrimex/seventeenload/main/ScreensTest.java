/*
 * A single Robolectric test walks the app's screens the way a user would. It switches tabs through
 * shows(), builds each activity the app started through open(), and lays out every window through
 * drawn(), where check() walks the view tree and requires each visible image view to have
 * something to draw and each visible button to have text. Gallery is registered as the media store
 * so the photo album finds exactly one picture. Its path is passed in through a static field.
 * defaults() runs after the test because the test changes the no-WIFI picture setting.
 */
package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Every screen opens in its real host, with each view and row the code binds drawn from the app's resources. */
public class ScreensTest extends AppHarness {

	@Test
	public void everyScreenOpens() throws Exception {
		// Later shows(main, ...) calls switch the tabs of this host; the forum host obtained from
		// it is itself a TabActivity, so its inner tabs are switched the same way.
		Main_Activity main = launchApp();
		Home_Activity home = shows(main, "home", R.id.main_radiobtn_home, R.id.home_listview_img, "头条", "追踪", "拍客", "美女");
		assertEquals(View.GONE, home.findViewById(R.id.home_focus).getVisibility());
		shows(main, "life", R.id.main_radiobtn_life, R.id.life_listview, "旅游", "美食", "婚嫁", "亲子", "装修", "娱乐");
		shows(main, "information", R.id.main_radiobtn_information, R.id.information_listview);
		// A list id of 0 makes shows() skip the wait for a list, for screens with no list of their
		// own.
		More_Activity more = shows(main, "more", R.id.main_radiobtn_more, 0);
		Forums_Activity forums = shows(main, "forums", R.id.main_radiobtn_forums, 0, "登录");
		HotPost_Activity hot = shows(forums, "forum_hotpost", R.id.forums_radiobtn_hotposts, R.id.basic_listview);
		shows(forums, "hotcolumn", R.id.forums_radiobtn_hotcolumn, R.id.basic_listview);
		shows(forums, "searchpost", R.id.forums_radiobtn_searchpost, 0);
		final Columns_Activity columns = shows(forums, "columns", R.id.forums_radiobtn_columns, 0);
		// The tree's adapter is set some time after the screen opens, so the condition stays false
		// until it exists.
		waitUntil("the forum tree", new Callable<Boolean>() {
			public Boolean call() {
				return columns.getExpandableListView().getExpandableListAdapter() != null;
			}
		});
		ExpandableListView tree = columns.getExpandableListView();
		// After group 0 is expanded, flat position 0 is that group's header, so position 1 in
		// click() is its first child.
		tree.expandGroup(0);
		drawn(columns);
		click(tree, 1); // the first forum of the first group
		// The check is on the Intent the app started, so the title and fid extras are exactly what
		// PostsList_Activity will receive.
		Intent forum = waitStarted(PostsList_Activity.class);
		assertEquals("烟台茶馆", forum.getStringExtra("title"));
		assertEquals("87", forum.getStringExtra("fid"));

		// the menu every list screen opens with the MENU key
		hot.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		// The popup's content view is laid out and checked on its own because it does not sit in
		// the activity's decor view.
		drawn(hot.pw.getContentView());
		assertTrue(texts(hot.pw.getContentView()).containsAll(Arrays.asList("刷新", "设置", "关于", "退出")));
		// The popup is dismissed so it stays out of the steps that follow.
		hot.pw.dismiss();

		// More and the screens it starts; logging in there makes the account list show a row
		more.findViewById(R.id.more_accountmanager).performClick();
		More_Accountmanager_Activity accounts = open(More_Accountmanager_Activity.class);
		ListView accountList = (ListView) accounts.findViewById(R.id.accountmanager_listview);
		// The last row of the account list is taken as the add-account row, so this click leads to
		// Log_Activity.
		accountList.getChildAt(accountList.getChildCount() - 1).performClick(); // 添加账号
		final Log_Activity log = open(Log_Activity.class);
		((TextView) log.findViewById(R.id.user_name)).setText("alice");
		((TextView) log.findViewById(R.id.user_code)).setText("alice123");
		log.findViewById(R.id.log_in).performClick();
		// The login counts as done once Log_Activity is finishing.
		waitUntil("the login", new Callable<Boolean>() {
			public Boolean call() {
				return log.isFinishing();
			}
		});
		// A new instance is built after the login so its list is bound from the account state that
		// now includes the new login.
		accounts = Robolectric.buildActivity(More_Accountmanager_Activity.class).setup().get();
		drawn(accounts);
		assertTrue(shown(accounts).contains("alice"));
		more.findViewById(R.id.more_systemsettings).performClick();
		// This click changes the no-WIFI picture setting, which is why defaults() puts
		// Config.noWIFI_image_show_mode back after the test.
		open(More_SystemSet_Activity.class).findViewById(R.id.noWIFI_image_show_mode).performClick(); // pictures without WIFI
		more.findViewById(R.id.more_feedback).performClick();
		open(More_FeedBack_Activity.class);
		more.findViewById(R.id.more_aboutas).performClick();
		open(More_AboutAS_Activity.class);

		// a forum: its bottom tabs and the top tabs of its thread list
		PostsList_Activity posts = Robolectric.buildActivity(PostsList_Activity.class, forum).setup().get();
		// The forum Intent from the tree click is reused, so this screen gets the same title and
		// fid the app passed.
		PostList_Activity list = tab(posts, "postslist");
		assertTrue(shown(list).contains("烟台茶馆"));
		assertEquals(View.GONE, list.findViewById(R.id.postslist_radiobtn_digest).getVisibility());
		shows(list, "postslist_top", R.id.postslist_radiobtn_top, R.id.postslist_listview);
		shows(list, "postslist_searchpost", R.id.postslist_radiobtn_searchpost, 0);
		shows(list, "postslist_all", R.id.postslist_radiobtn_all, R.id.postslist_listview);
		// The forum host's bottom tabs use their own radio ids but open the same tab tags as the
		// main host.
		shows(posts, "home", R.id.postslist_radiobtn_home, R.id.home_listview_img);
		shows(posts, "life", R.id.postslist_radiobtn_life, R.id.life_listview);
		shows(posts, "information", R.id.postslist_radiobtn_information, R.id.information_listview);
		shows(posts, "more", R.id.postslist_radiobtn_more, 0);
		shows(posts, "postslist", R.id.postslist_radiobtn_forums, 0);

		// 发帖 (logged in), and the album it offers: a folder, then its pictures
		list.findViewById(R.id.titleright_btn).performClick();
		// The post button on the thread list works here because the earlier login step already
		// ran.
		SendPost_Activity send = open(SendPost_Activity.class);
		File picture = new File(app().getExternalFilesDir(null), "Camera/p1.jpg");
		picture.getParentFile().mkdirs();
		// An empty file is enough: Gallery only hands out its path, and the album is checked only
		// through its layout.
		new FileOutputStream(picture).close();
		// Registering under MediaStore.AUTHORITY sends the app's media queries to Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// The provider instance is created by Robolectric, so the path can reach it only through
		// this static field, and it must be set before the album opens.
		Gallery.file = picture.getPath();
		touch(send.findViewById(R.id.sendpost_photo_btn));
		final MyPhotoList_Activity albums = open(MyPhotoList_Activity.class);
		final AbsListView folders = (AbsListView) albums.findViewById(R.id.gridview);
		waitUntil("the album", new Callable<Boolean>() {
			public Boolean call() {
				return folders.getAdapter() != null;
			}
		});
		drawn(albums);
		folders.getChildAt(0).findViewById(R.id.photogallery_image).performClick();
		open(MyPhoto_Activity.class);

		// a thread with pictures, and the screens it starts
		click((ListView) home.findViewById(R.id.home_listview_img), 3); // the third headline: 1003, with pictures
		Intent opened = waitStarted(Posts_Activity.class);
		assertEquals("1003", opened.getStringExtra("tid"));
		// The thread is built from the Intent the row click started, so its tid is 1003.
		final Posts_Activity thread = Robolectric.buildActivity(Posts_Activity.class, opened).setup().get();
		final ListView floors = (ListView) thread.findViewById(R.id.posts_listview);
		waitUntil("the floors", new Callable<Boolean>() {
			public Boolean call() {
				return floors.getAdapter() != null && floors.getAdapter().getCount() > 0;
			}
		});
		drawn(thread);
		floors.getChildAt(0).findViewById(R.id.imgbutton).performClick();
		open(PostImg_Activity.class);
		thread.findViewById(R.id.posts_fullscreen).performClick();
		open(FullScreen_Activity.class);
		thread.findViewById(R.id.titleright_btn).performClick();
		ReplyPost_Activity reply = open(ReplyPost_Activity.class);
		assertTrue(shown(reply).contains("回帖"));
		touch(reply.findViewById(R.id.sendpost_face_btn)); // the smiley grid
		drawn(reply);
		assertTrue(((ViewGroup) reply.findViewById(R.id.sendpost_gridView1)).getChildCount() > 0);
	}

	@After
	public void defaults() {
		Config.noWIFI_image_show_mode = true; // as Start_Activity sets it on a first start
	}

	/** Picks a tab by its radio button, waits for its list (if any) and checks what it draws. */
	private static <T extends Activity> T shows(TabActivity host, String tag, int radio, final int list, String... labels) {
		host.findViewById(radio).performClick();
		assertEquals(tag, host.getTabHost().getCurrentTabTag());
		T a = tab(host, tag);
		if (list != 0) {
			// A one-element array is used because the anonymous Callable cannot assign a captured
			// local variable, but it can fill an array slot.
			final Adapter adapter[] = new Adapter[1];
			final Activity screen = a;
			waitUntil(tag + " list", new Callable<Boolean>() {
				public Boolean call() {
					// The count must be above 1, so a list showing a single row keeps the wait
					// going.
					return (adapter[0] = ((ListView) screen.findViewById(list)).getAdapter()) != null
							&& adapter[0].getCount() > 1;
				}
			});
		}
		// The host is laid out rather than the tab alone because the tab's content sits inside the
		// host's window; the labels are then read from the tab's own decor view.
		drawn(host);
		assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList(labels)));
		return a;
	}

	/** Builds the screen the app just started, as the app started it, and checks what it draws. */
	private static <T extends Activity> T open(Class<T> screen) {
		// The screen is built from the Intent the app started, so it gets the same extras the app
		// passed.
		T a = Robolectric.buildActivity(screen, waitStarted(screen)).setup().get();
		drawn(a);
		return a;
	}

	/** Lays the screen out (rows and all): every image view shown has something to draw, every button a word. */
	private static void drawn(Activity a) {
		// Work posted to the main looper runs first, so views bound asynchronously are in place
		// before the layout pass.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		drawn(a.getWindow().getDecorView());
	}

	private static void drawn(View v) {
		// The width is fixed at 480 and the height is capped at 800; layout then uses the measured
		// height, so a tree wanting 1200 pixels is laid out 800 tall.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, 480, v.getMeasuredHeight());
		check(v);
	}

	private static void check(View v) {
		// Invisible and gone subtrees are skipped entirely, so hidden views need neither a
		// drawable nor text.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// An ImageView passes with either a drawable or a background. Image buttons fall under
		// this check, not the button check.
		if (v instanceof ImageView)
			assertTrue("nothing to draw in " + v, ((ImageView) v).getDrawable() != null || v.getBackground() != null);
		if (v instanceof Button)
			assertTrue("no word on " + v, ((Button) v).getText().length() > 0);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				check(((ViewGroup) v).getChildAt(i));
	}

	private static void click(ListView list, int position) {
		// performItemClick returns true only when an item click listener ran, so this also asserts
		// that the list has one.
		assertTrue(list.performItemClick(null, position, list.getItemIdAtPosition(position)));
	}

	/** Stands in for the phone's media store: one picture in one folder. */
	public static class Gallery extends ContentProvider {
		static String file;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row holds only the path, so it matches a one-column projection; MatrixCursor
			// rejects a row whose length differs from its column count.
			MatrixCursor c = new MatrixCursor(projection);
			// Every query gets this same single row, whatever the uri or selection, so the folder
			// list and the picture list both see one picture.
			c.addRow(new Object[] { file });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

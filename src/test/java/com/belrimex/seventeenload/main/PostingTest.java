/*
 * Posts replies and new threads, then reads them back as the thread and forum screens show them.
 * Before each test the no-Wi-Fi picture switch is turned off so pictures and smileys render. Tests
 * log in directly through DataDispose.isLogin and reach the thread, reply, forum and editor
 * screens through the step helpers. These build each activity from the Intent its predecessor
 * started and wait for its data. Each test checks the server log line a post produces and the rows
 * that then show it. Album pictures come from Gallery, a MediaStore provider registered in the
 * test, whose call answers a scan with a new content Uri.
 */
package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.datadispose.DataDispose;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Replies and new threads, with smileys and pictures, as the stub server then lists them. */
public class PostingTest extends AppHarness {

	/** The settings' 无WIFI switch off: pictures and smileys show off Wi-Fi too. */
	@Before
	public void picturesShown() {
		Config.noWIFI_image_show_mode = false;
	}

	@Test
	public void replyWithSmileyIsOnTheThreadsLastPage() {
		// Logs alice in without the login screen; true means the login succeeded.
		assertTrue(DataDispose.isLogin("alice", "alice123"));
		ReplyPost_Activity reply = openReply("1001");
		text(reply, "海边真美");
		touch(reply.findViewById(R.id.sendpost_face_btn));
		AdapterView<?> faces = reply.findViewById(R.id.sendpost_gridView1);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Clicked with a null view. Position 1 is the second face, whose code [s:2] later shows on
		// the thread as a picture.
		faces.performItemClick(null, 1, 1); // the second face of facetab.php, [s:2]
		submit(reply);
		assertEquals("恭喜您，回帖成功!", ShadowToast.getTextOfLatestToast());
		// The reply line names thread 1001, forum 87 and floor 26.
		assertTrue(serverLog(), serverLog().contains("reply tid=1001 fid=87 lou=26 user=alice"));

		final Posts_Activity thread = openThread("1001");
		// The new floor is on the last page, so the test pages down and waits for the label 2/2页.
		thread.findViewById(R.id.posts_butpgdown).performClick();
		waitUntil("page 2", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) thread.findViewById(R.id.posts_page_btn)).getText().toString().equals("2/2页");
			}
		});
		// The reply is the last row, found by its index of reply-list size minus one.
		View last = floor(thread, thread.postInfo.getReplyList().size() - 1);
		assertTrue(texts(last).toString(), texts(last).contains("26楼："));
		Spanned content = (Spanned) ((TextView) last.findViewById(R.id.content)).getText();
		assertTrue(content.toString(), content.toString().startsWith("海边真美"));
		// The smiley code is rendered as an ImageSpan, and its source is the kkcat face picture
		// numbered 2.
		ImageSpan[] smiley = content.getSpans(0, content.length(), ImageSpan.class);
		assertEquals("http://www.forum.example/images/post/smile/kkcat/2.gif", smiley[0].getSource());
	}

	@Test
	public void replyNeedsLoginAndFourBytes() {
		Posts_Activity thread = openThread("1001");
		thread.findViewById(R.id.titleright_btn).performClick();
		waitStarted(More_Accountmanager_Activity.class);

		assertTrue(DataDispose.isLogin("alice", "alice123"));
		ReplyPost_Activity reply = openReply("1002");
		reply.findViewById(R.id.sendpost_submit_button).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		text(reply, "abc");
		reply.findViewById(R.id.sendpost_submit_button).performClick();
		assertEquals("内容不能小于4个字节！", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		assertFalse(serverLog(), serverLog().contains("reply"));
	}

	@Test
	public void replyWithAlbumAndCameraPictures() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Registers Gallery under MediaStore's authority, so the app's MediaStore queries and
		// inserts go to its rows list.
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		String a = jpeg(new File(camera, "IMG_0001.jpg")), b = jpeg(new File(camera, "IMG_0002.jpg"));
		// Each seeded row holds the file path in _data and a JPEG MIME type; the two rows get ids
		// 1 and 2.
		for (String path : new String[] { a, b }) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, path);
			row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		assertTrue(DataDispose.isLogin("alice", "alice123"));
		ReplyPost_Activity reply = openReply("1002");
		text(reply, "今天的海");

		pickFromAlbum(reply, 0);
		assertEquals(1, pictures(reply));
		touch(reply.findViewById(R.id.sendpost_photo_btn));
		MyPhotoList_Activity folders = started(reply, MyPhotoList_Activity.class);
		View folder = openFolder(folders);
		// The folder cell shows the folder name and its image count.
		assertEquals("Camera(2)", ((TextView) folder.findViewById(R.id.photogallery_text)).getText().toString());
		MyPhoto_Activity photos = started(folders, MyPhoto_Activity.class);
		// Picture 0 is already in the reply, so tapping it only toasts. Picture 1 is added.
		photoCell(photos, 0).findViewById(R.id.photogallery_image).performClick();
		assertEquals("该图片已选！", ShadowToast.getTextOfLatestToast());
		photoCell(photos, 1).findViewById(R.id.photogallery_image).performClick();
		// Results are handed back by hand in order: photos to folders, then folders to reply. Each
		// screen was started for a result by the one before it.
		returnResult(photos, folders);
		returnResult(folders, reply);
		waitPictures(reply, 2);

		touch(reply.findViewById(R.id.sendpost_camer_btn));
		IntentForResult capture = shadowOf(reply).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The camera Intent carries a Gallery content Uri. Its id is the row's 1-based position,
		// so id minus one gives the row holding the file path the app chose.
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the gallery's row for the picture to take
		String shot = gallery.rows.get((int) ContentUris.parseId(out) - 1).getAsString(MediaStore.Images.Media.DATA);
		assertTrue(shot, shot.startsWith(Config.CACHE_CAMERA_SAVE_BIGIMG_PATH));
		// Pixels that vary with both x and y compress poorly, so the 1600×1200 JPEG is over 512000
		// bytes, as asserted just below.
		BufferedImage photo = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB); // a camera's picture: large, full of detail
		for (int y = 0; y < 1200; y++)
			for (int x = 0; x < 1600; x++)
				photo.setRGB(x, y, (x * 7919 + y * 104729) * 31 ^ x * y);
		ImageIO.write(photo, "jpg", new File(shot));
		assertTrue(new File(shot).length() > 512000);
		// The result is OK with no data Intent, so the app must find the picture through the
		// output it chose itself.
		shadowOf(reply).receiveResult(capture.intent, Activity.RESULT_OK, null);
		waitPictures(reply, 3);

		touch(reply.findViewById(R.id.sendpost_photo_btn));
		assertEquals("最多可传3张图片！", ShadowToast.getTextOfLatestToast());
		// With three pictures the photo button only toasts the limit. The next recorded start, if
		// any, must not be the album screen.
		IntentForResult last = shadowOf(reply).getNextStartedActivityForResult();
		assertFalse(last != null && last.intent.filterEquals(new Intent(reply, MyPhotoList_Activity.class)));

		submit(reply);
		assertEquals("恭喜您，回帖成功!", ShadowToast.getTextOfLatestToast());
		// The reply line must list exactly three .jpg names under attachments.
		assertTrue(serverLog(), serverLog().matches("(?s).*reply tid=1002 .*attachments=\\[\"[^\"]+\\.jpg\",\"[^\"]+\\.jpg\",\"[^\"]+\\.jpg\"\\].*"));

		Posts_Activity thread = openThread("1002");
		// Row 1 is the 沙发 floor, which must offer a link to all 3 pictures and show its picture
		// view.
		View sofa = floor(thread, 1);
		assertTrue(texts(sofa).toString(), texts(sofa).contains("沙发：") && texts(sofa).contains("查看所有图片，共3张"));
		assertEquals(View.VISIBLE, sofa.findViewById(R.id.content_img).getVisibility());
	}

	@Test
	public void newThreadWithTopicTypeHeadsTheForum() {
		assertTrue(DataDispose.isLogin("alice", "alice123"));
		PostList_Activity forum = openForum("87");
		forum.findViewById(R.id.titleright_btn).performClick();
		final SendPost_Activity send = Robolectric.buildActivity(SendPost_Activity.class, waitStarted(SendPost_Activity.class)).setup().get();
		Spinner types = send.findViewById(R.id.sendpost_spiner);
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals("闲聊", types.getItemAtPosition(0));
		assertEquals("求助", types.getItemAtPosition(1));
		types.setSelection(1);
		// The selection reaches sortID through the spinner's listener rather than at once, hence
		// the wait.
		waitUntil("type chosen", new Callable<Boolean>() {
			public Boolean call() {
				return send.sortID == 2;
			}
		});
		((EditText) send.findViewById(R.id.sendpost_editText_title)).setText("长岛哪里住得好");
		text(send, "求推荐渔家乐");
		submit(send);
		assertEquals("恭喜您，发帖成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(serverLog(), serverLog().contains(" fid=87 lou=0 user=alice type=2 title=长岛哪里住得好 content="));

		PostslistAll_Activity list = tab(openForum("87"), "postslist_all");
		View first = list.postsListAllAdapter.getView(0, null, null);
		assertEquals("长岛哪里住得好", ((TextView) first.findViewById(R.id.postlist_title)).getText().toString());
	}

	@Test
	public void newThreadNeedsTitleAndHidesTypesOfForumWithout() {
		assertTrue(DataDispose.isLogin("alice", "alice123"));
		PostList_Activity forum = openForum("281");
		forum.findViewById(R.id.titleright_btn).performClick();
		SendPost_Activity send = Robolectric.buildActivity(SendPost_Activity.class, waitStarted(SendPost_Activity.class)).setup().get();
		assertEquals(View.GONE, send.findViewById(R.id.sendpost_spiner).getVisibility());
		text(send, "没有标题的帖子");
		send.findViewById(R.id.sendpost_submit_button).performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.sendpost_editText_title)).setText("有标题了");
		submit(send);
		assertTrue(serverLog(), serverLog().contains("fid=281 lou=0 user=alice type=0 title=有标题了"));
	}

	// ------------------------------------------------------------------ steps

	static Posts_Activity openThread(String tid) {
		// Builds the thread screen with an empty title extra and returns once postInfo has been
		// loaded.
		Intent i = new Intent(app(), Posts_Activity.class).putExtra("tid", tid).putExtra("title", "");
		final Posts_Activity thread = Robolectric.buildActivity(Posts_Activity.class, i).setup().get();
		waitUntil("thread " + tid, new Callable<Boolean>() {
			public Boolean call() {
				return thread.postInfo != null;
			}
		});
		return thread;
	}

	static ReplyPost_Activity openReply(String tid) {
		// The thread's title-bar button starts the reply screen, which is built from that Intent;
		// this needs a login first.
		openThread(tid).findViewById(R.id.titleright_btn).performClick();
		return Robolectric.buildActivity(ReplyPost_Activity.class, waitStarted(ReplyPost_Activity.class)).setup().get();
	}

	/** A forum's thread list, as 热门版块 opens it, once its threads and topic types are in. */
	static PostList_Activity openForum(String fid) {
		// The Intent targets PostsList_Activity, and its "postslist" tab is returned as
		// PostList_Activity. The helper waits until the all-threads tab has its postsListInfo.
		Intent i = new Intent(app(), PostsList_Activity.class).putExtra("title", "版块").putExtra("fid", fid);
		PostList_Activity list = tab(Robolectric.buildActivity(PostsList_Activity.class, i).setup().get(), "postslist");
		final PostslistAll_Activity all = tab(list, "postslist_all");
		waitUntil("threads of " + fid, new Callable<Boolean>() {
			public Boolean call() {
				return all.postsListInfo != null;
			}
		});
		return list;
	}

	static View floor(Posts_Activity thread, int row) {
		ListView floors = thread.findViewById(R.id.posts_listview);
		// getView with no convert view builds a fresh row for that position.
		return floors.getAdapter().getView(row, null, floors);
	}

	/**
	 * Appends to the content field, keeping any picture spans already inserted.
	 */
	static void text(Activity editor, String s) {
		((EditText) editor.findViewById(R.id.sendpost_editText_content)).append(s);
	}

	static void submit(final Activity editor) {
		editor.findViewById(R.id.sendpost_submit_button).performClick();
		waitUntil("sent", new Callable<Boolean>() {
			public Boolean call() {
				// Stops once the editor finishes or a toast contains 遗憾. String.valueOf turns a
				// missing toast into "null" instead of failing.
				return editor.isFinishing() || String.valueOf(ShadowToast.getTextOfLatestToast()).contains("遗憾");
			}
		});
	}

	static int pictures(Activity editor) {
		String html = Html.toHtml(((EditText) editor.findViewById(R.id.sendpost_editText_content)).getText());
		// Counts pictures by the fromImg marker in the HTML. Limit -1 keeps a trailing empty
		// piece, so "a fromImg b fromImg" gives 3 pieces, or 2 pictures.
		return html.split("fromImg", -1).length - 1;
	}

	static void waitPictures(final Activity editor, final int n) {
		waitUntil(n + " pictures", new Callable<Boolean>() {
			public Boolean call() {
				return pictures(editor) == n;
			}
		});
	}

	static void pickFromAlbum(ReplyPost_Activity reply, int picture) {
		// Walks the same path as the full album steps: photo button, folder grid, first folder,
		// picture cell, then results back.
		touch(reply.findViewById(R.id.sendpost_photo_btn));
		MyPhotoList_Activity folders = started(reply, MyPhotoList_Activity.class);
		openFolder(folders);
		MyPhoto_Activity photos = started(folders, MyPhoto_Activity.class);
		photoCell(photos, picture).findViewById(R.id.photogallery_image).performClick();
		returnResult(photos, folders);
		returnResult(folders, reply);
		// Waits for exactly one picture, so this helper fits only an editor that had none.
		waitPictures(reply, 1);
	}

	static <T extends Activity> T started(Activity from, Class<T> screen) {
		// The next start-for-result must be for the expected screen, which is then built from that
		// Intent.
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next.intent).setup().get();
	}

	/** Waits for the album's folders and taps the first one. */
	static View openFolder(final MyPhotoList_Activity folders) {
		final AdapterView<?> grid = folders.findViewById(R.id.gridview);
		waitUntil("album folders", new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		// Builds cell 0 fresh and clicks its image, which starts the photo grid for a result.
		View cell = grid.getAdapter().getView(0, null, null);
		cell.findViewById(R.id.photogallery_image).performClick();
		return cell;
	}

	static View photoCell(MyPhoto_Activity photos, int i) {
		AdapterView<?> grid = photos.findViewById(R.id.gridview);
		return grid.getAdapter().getView(i, null, null);
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	static void returnResult(Activity finished, Activity caller) {
		assertTrue(finished.isFinishing());
		// The finished screen's own Intent tells the caller which start-for-result this result
		// answers. Its code and data are the ones it set before finishing.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	static String jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A blank 64 by 48 JPEG, small beside the camera picture.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f.getAbsolutePath();
	}

	/** The phone's MediaStore image table: the rows a gallery holds, each with its file's path in _data. */
	public static class Gallery extends ContentProvider {
		/**
		 * A row's position is its id: insert returns the count after adding, so the first row is
		 * id 1.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues row) {
			rows.add(row);
			// parseId of the returned Uri minus one therefore indexes rows.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/**
		 * Only the projection is used. Where, args and order are ignored, every row is returned in
		 * insertion order, and a column a row lacks comes back null.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (ContentValues row : rows) {
				Object[] values = new Object[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = row.get(columns[i]);
				c.addRow(values);
			}
			return c;
		}

		/** MediaStore.scanFile: the file joins the gallery and is handed on by its content Uri. */
		public Bundle call(String method, String path, Bundle extras) {
			// A scanned row holds only _data, with no MIME type, unlike the seeded rows.
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
			return out;
		}

		public String getType(Uri uri) {
			// Every Uri reports image/jpeg.
			return "image/jpeg";
		}

		/**
		 * Delete and update change nothing and report zero rows.
		 */
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues row, String where, String[] args) {
			return 0;
		}
	}
}

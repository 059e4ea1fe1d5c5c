/*
 * Exercises the More tab's screens: system settings, feedback, about with its update checks, the
 * start screen's update offer, and crash reporting through ACRA. The settings covered are the
 * thread display mode, pictures off Wi-Fi, push, the cache and restoring defaults. Most tests
 * reach a screen through open, which switches to the tab, taps an entry and builds the activity
 * that tap started. They then check views, the JSON stored under "settings", static Config fields,
 * shadowed system services and the server log. Some tests reset a static Config field by hand
 * before launching again, so the next start must read the value back from storage.
 */
package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.pushinfo.Push_Service;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab: settings, push, feedback, about and update, crash report. */
public class MoreTabTest extends AppHarness {

	/**
	 * Choosing 只看楼主 changes both the label and the check mark. Once Config.posts_show_mode is
	 * reset, launchApp must restore the saved mode.
	 */
	@Test
	public void threadModeIsSavedAndReadAtNextStart() {
		More_SystemSet_Activity set = open(launchApp(), R.id.more_systemsettings, More_SystemSet_Activity.class);
		TextView label = (TextView) set.findViewById(R.id.posts_show);
		assertEquals("查看所有内容", label.getText().toString());
		set.findViewById(R.id.more_set1).performClick();
		assertEquals("只看楼主", label.getText().toString());
		assertMark(set, R.id.posts_show_mode, R.drawable.check_1);
		Config.posts_show_mode = "查看所有内容"; // a new process
		launchApp();
		assertEquals("只看楼主", Config.posts_show_mode);
	}

	/**
	 * Home list pictures are hidden until the no-Wi-Fi picture switch is turned off. The switch is
	 * then saved as false in the settings JSON, and a freshly built row shows its picture.
	 */
	@Test
	public void noWifiPictureSettingShowsOrHidesListPictures() {
		Main_Activity main = launchApp();
		final ListView list = (ListView) tab(main, "home").findViewById(R.id.home_listview_img);
		// Rows are only inspected once the adapter is set and holds more than two items.
		waitUntil("the headlines", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 2;
			}
		});
		assertEquals(View.GONE, rowPicture(list));
		More_SystemSet_Activity set = open(main, R.id.more_systemsettings, More_SystemSet_Activity.class);
		set.findViewById(R.id.more_set2).performClick();
		assertMark(set, R.id.noWIFI_image_show_mode, R.drawable.check_2);
		assertTrue(settings().contains("\"noWIFI_image_show_mode\":false"));
		assertEquals(View.VISIBLE, rowPicture(list));
	}

	/**
	 * Push_Service follows the push setting. launchApp starts it, and a queued message becomes a
	 * notification whose tap opens Start_Activity. Switching push off stops the service and keeps
	 * the next launch from starting it; switching it back on starts it again.
	 */
	@Test
	public void pushSettingStartsAndStopsTheServiceWhichPostsQueuedMessages() throws Exception {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(tm).setDeviceId("860000000000017");
		Main_Activity main = launchApp();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(Push_Service.class.getName(), started.getComponent().getClassName());

		// Queues a message for this device id. The text is URL-encoded as UTF-8 so the Chinese
		// survives the query string.
		fetch("http://push.vendor.example/push_information/htdocs/index.php?c=index&a=sendmessage&deviceid=860000000000017&text="
				+ URLEncoder.encode("周末海边摄影活动", "UTF-8"));
		// Robolectric only records a service start, so the service is built from the recorded
		// Intent and created by hand. It is destroyed once the notification has arrived.
		ServiceController<Push_Service> service = Robolectric.buildService(Push_Service.class, started).create();
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("the push notification", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 1;
			}
		});
		service.destroy();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(Config.PUSH_TITLE, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("周末海边摄影活动", n.extras.getString(Notification.EXTRA_TEXT));
		// Sending the notification's content intent must start Start_Activity.
		n.contentIntent.send();
		waitStarted(Start_Activity.class);

		More_SystemSet_Activity set = open(main, R.id.more_systemsettings, More_SystemSet_Activity.class);
		set.findViewById(R.id.more_set5).performClick();
		assertEquals(Push_Service.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertMark(set, R.id.pushInfo_mode, R.drawable.check_2);
		launchApp();
		// getNextStartedService gives null when no start was recorded since the last read.
		assertNull("push off: the next start leaves the service alone", shadowOf(app()).getNextStartedService());
		set.findViewById(R.id.more_set5).performClick();
		assertEquals(Push_Service.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// the service started again numbers on: its first message leaves the unread one in place
		fetch("http://push.vendor.example/push_information/htdocs/index.php?c=index&a=sendmessage&deviceid=860000000000017&text="
				+ URLEncoder.encode("明天海水浴场开放", "UTF-8"));
		// A new instance built from the same Intent. Waiting for a count of two proves the second
		// notification was added beside the unread first one rather than replacing it.
		service = Robolectric.buildService(Push_Service.class, started).create();
		waitUntil("the second notification beside the first", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() == 2;
			}
		});
		service.destroy();
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		Main_Activity main = launchApp();
		File pic = new File(Environment.getExternalStorageDirectory(), "seventeenload/cache/pic/1.jpg");
		pic.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(pic);
		// 3 * 1024 * 1024 = 3145728 bytes. The label's regex accepts this as 3.0 followed by one
		// digit, with or without a space before M.
		out.write(new byte[3 * 1024 * 1024]);
		out.close();
		More_SystemSet_Activity set = open(main, R.id.more_systemsettings, More_SystemSet_Activity.class);
		TextView size = (TextView) set.findViewById(R.id.cache_size);
		assertTrue(size.getText().toString(), size.getText().toString().matches("清除缓存中的临时文件，当前缓存大小为：3\\.0\\d ?M"));
		set.findViewById(R.id.more_set3).performClick();
		confirm("是否删除缓存？");
		// After the confirm, the label reads 0.00M and the pic folder itself is gone, not just its
		// file.
		assertEquals("清除缓存中的临时文件，当前缓存大小为：0.00M", size.getText().toString());
		assertFalse(pic.getParentFile().exists());
	}

	/**
	 * Restore defaults resets the thread mode and the no-Wi-Fi picture switch, but push, switched
	 * off beforehand, stays off. In the stored JSON posts_show_mode is the string "false" while
	 * the other two are booleans, and the regex also fixes the key order.
	 */
	@Test
	public void restoreDefaultsLeavesPushAlone() {
		More_SystemSet_Activity set = open(launchApp(), R.id.more_systemsettings, More_SystemSet_Activity.class);
		set.findViewById(R.id.more_set1).performClick();
		set.findViewById(R.id.more_set2).performClick();
		set.findViewById(R.id.more_set5).performClick();
		set.findViewById(R.id.more_set4).performClick();
		confirm("是否恢复默认设置？");
		assertEquals("查看所有内容", ((TextView) set.findViewById(R.id.posts_show)).getText().toString());
		assertMark(set, R.id.noWIFI_image_show_mode, R.drawable.check_1);
		assertMark(set, R.id.pushInfo_mode, R.drawable.check_2);
		assertTrue(settings(), settings().matches(".*\"posts_show_mode\":\"false\".*\"noWIFI_image_show_mode\":true.*\"pushInfo_mode\":false.*"));
	}

	/**
	 * An empty feedback is refused with a toast. The padded text is sent trimmed, after a version
	 * prefix, with an empty user since no one is logged in.
	 */
	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() {
		More_FeedBack_Activity fb = open(launchApp(), R.id.more_feedback, More_FeedBack_Activity.class);
		fb.findViewById(R.id.titleright).performClick();
		assertEquals("反馈信息不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.more_feedback_content)).setText("  搜索很好用  ");
		fb.findViewById(R.id.titleright).performClick();
		waitToast("发送成功！");
		assertTrue(fb.isFinishing());
		assertTrue(serverLog(), serverLog().contains("feedback user= content=v1.2.0.0_Android"));
		assertTrue(serverLog(), serverLog().contains(" 反馈：搜索很好用\n"));
	}

	/**
	 * Destroying the screen mid-send must dismiss its progress dialog, yet the feedback must still
	 * reach the server. The final idle runs, inside this test, whatever the send posted back to
	 * the main thread.
	 */
	@Test
	public void feedbackScreenClosedWhileSendingTakesItsDialog() {
		ActivityController<More_FeedBack_Activity> c = Robolectric.buildActivity(More_FeedBack_Activity.class).setup();
		((EditText) c.get().findViewById(R.id.more_feedback_content)).setText("夜间模式");
		c.get().findViewById(R.id.titleright).performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		assertTrue(sending.isShowing());
		c.pause().stop().destroy();
		assertFalse(sending.isShowing());
		waitUntil("the feedback", new Callable<Boolean>() {
			public Boolean call() {
				return serverLog().contains(" 反馈：夜间模式");
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aClosedScreenIsFreed() throws Exception {
		ActivityController<More_FeedBack_Activity> c = Robolectric.buildActivity(More_FeedBack_Activity.class).setup();
		WeakReference<More_FeedBack_Activity> screen = new WeakReference<More_FeedBack_Activity>(c.get());
		c.get().findViewById(R.id.titleleft).performClick();
		c.pause().stop().destroy();
		// Drops the test's own strong reference, which would otherwise keep the activity alive on
		// its own.
		c = null;
		for (int i = 0; i < 20 && screen.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(screen.get());
	}

	/**
	 * Update checks from the about screen, which shows version 1.2.0.0. With no newer version
	 * there is a toast, and a queued verCode of 13 gives the update dialog. A non-numeric verCode
	 * only makes the checking dialog close, and with no network a network dialog appears.
	 */
	@Test
	public void aboutShowsVersionOpensFeedbackAndChecksForUpdates() {
		final More_AboutAS_Activity about = open(launchApp(), R.id.more_aboutas, More_AboutAS_Activity.class);
		assertEquals("版本:1.2.0.0", ((TextView) about.findViewById(R.id.about_us_version)).getText().toString());
		about.findViewById(R.id.feedback_btn).performClick();
		waitStarted(More_FeedBack_Activity.class);
		about.findViewById(R.id.checkupdate_btn).performClick();
		waitToast("您当前的版本已经是最新的！");
		fetch("http://www.forum.example/stub/update?verCode=13&verName=1.3.0.0");
		about.findViewById(R.id.checkupdate_btn).performClick();
		waitUntil("the update dialog", dialog("检测到新版本：1.3.0.0"));
		fetch("http://www.forum.example/stub/update?verCode=1.3"); // a version code that is no number
		about.findViewById(R.id.checkupdate_btn).performClick();
		// Only the checking dialog's closing is awaited here; no message is asserted for the
		// non-numeric code.
		final Dialog checking = ShadowDialog.getLatestDialog();
		waitUntil("the check ends", new Callable<Boolean>() {
			public Boolean call() {
				return !checking.isShowing();
			}
		});
		// A null active network info is how the app must see being offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		about.findViewById(R.id.checkupdate_btn).performClick();
		waitUntil("offline: the network dialog", dialog("网络未连接"));
	}

	@Test
	public void aboutAfterAnOfflineStartFindsNoUpdate() {
		// verCode is reset and the start screen runs offline, so the start-time check cannot fill
		// it in. The about screen's later check must still report the app as current.
		Config.verCode = 0; // a new process
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Start_Activity.class).setup();
		// The negative button dismisses the offline dialog and lets Main_Activity start.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent main = waitStarted(Main_Activity.class);
		shadowOf(cm).setActiveNetworkInfo(network);
		More_AboutAS_Activity about = open(Robolectric.buildActivity(Main_Activity.class, main).setup().get(), R.id.more_aboutas,
				More_AboutAS_Activity.class);
		about.findViewById(R.id.checkupdate_btn).performClick();
		waitToast("您当前的版本已经是最新的！");
	}

	@Test
	public void startOffersAnUpdateBeforeMain() {
		fetch("http://www.forum.example/stub/update?verCode=13&verName=1.3.0.0");
		Robolectric.buildActivity(Start_Activity.class).setup();
		waitUntil("the update dialog", dialog("检测到新版本：1.3.0.0"));
		assertNull(nextStarted());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitStarted(Main_Activity.class);
	}

	/**
	 * The handler's result is cast to a Thread and joined, so the report has been sent before the
	 * log is read. The crash line carries uid 0 and an empty user name because no one is logged
	 * in.
	 */
	@Test
	public void crashIsReportedThroughAcraToTheServer() throws Exception {
		((Thread) ErrorReporter.getInstance().handleException(new IllegalStateException("帖子列表为空"))).join();
		waitToast(app().getString(R.string.crash_toast_text));
		String log = serverLog();
		assertTrue(log, log.contains("crash uid=0 username= company_id=5 phone_type=2 back_type=1"));
		assertTrue(log, log.contains("反馈内容："));
		assertTrue(log, log.contains("IllegalStateException: 帖子列表为空"));
	}

	// ---------------------------------------------------------------- helpers
	/** Taps an entry of the More tab and builds the screen it starts. */
	private static <T extends Activity> T open(Main_Activity main, int entry, Class<T> screen) {
		// Switches the tab host to the more tab before tab() fetches that tab's activity.
		main.findViewById(R.id.main_radiobtn_more).performClick();
		More_Activity more = tab(main, "more");
		more.findViewById(entry).performClick();
		// The entry click only records a start Intent, so the screen is built and set up from it
		// here.
		return Robolectric.buildActivity(screen, waitStarted(screen)).setup().get();
	}

	/**
	 * Builds the first row after the header views afresh with getView, so the visibility follows
	 * the current setting rather than a cached row.
	 */
	private static int rowPicture(ListView list) {
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.handline_left).getVisibility();
	}

	/**
	 * Compares the resource id that the view's background drawable was created from.
	 */
	private static void assertMark(Activity a, int id, int drawable) {
		assertEquals(drawable, shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId());
	}

	/**
	 * The raw settings JSON, or an empty string before anything has been saved.
	 */
	private static String settings() {
		return app().getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).getString("settings", "");
	}

	/**
	 * True when the latest AlertDialog is showing and its message starts with the text.
	 * ProgressDialog extends AlertDialog, so the instanceof check keeps a checking spinner from
	 * being taken as the awaited dialog.
	 */
	private static Callable<Boolean> dialog(final String message) {
		return new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && !(d instanceof ProgressDialog) && d.isShowing()
						&& String.valueOf(shadowOf(d).getMessage()).startsWith(message);
			}
		};
	}
}

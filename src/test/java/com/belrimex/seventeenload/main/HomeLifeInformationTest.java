package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.datadispose.DataDispose;
import com.belrimex.seventeenload.net.GlobalSource;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, Life and Information tabs: browse, open, refresh, exit. */
public class HomeLifeInformationTest extends AppHarness {

	@Test
	public void bottomRadiosSwitchTheFiveSections() {
		Main_Activity main = launchApp();
		int[] radios = { R.id.main_radiobtn_life, R.id.main_radiobtn_information, R.id.main_radiobtn_forums,
				R.id.main_radiobtn_more, R.id.main_radiobtn_home };
		String[] tags = { "life", "information", "forums", "more", "home" };
		Class<?>[] screens = { Life_Activity.class, Information_Activity.class, Forums_Activity.class,
				More_Activity.class, Home_Activity.class };
		for (int i = 0; i < radios.length; i++) {
			main.findViewById(radios[i]).performClick();
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
			assertEquals(screens[i], main.getCurrentActivity().getClass());
		}
		waitRows(list(tab(main, "life"), R.id.life_listview), 2);
		waitRows(list(tab(main, "information"), R.id.information_listview), 3);
	}

	@Test
	public void headlinesShowPageByPageAndOpenThreadOrBrowser() {
		Main_Activity main = launchApp();
		ListView l = list(tab(main, "home"), R.id.home_listview_img);
		waitRows(l, 20);
		assertEquals("   夏日海边摄影大赛开始报名", row(l, 0));
		assertEquals("烟台海边哪里最好玩|烟台海边哪里最好玩 的精彩讨论，快来看看。", row(l, 1));
		// not on Wi-Fi with the default 无WIFI setting: no thumbnail
		assertEquals(View.GONE, view(l, 1).findViewById(R.id.handline_left).getVisibility());
		loadMore(l).performClick();
		waitRows(l, 25);
		assertEquals("17路论坛手机客户端使用说明|客户端帮助页面", row(l, 25));
		assertEquals("已经是底页了！", loadMoreToast(l));

		assertEquals("1001", open(l, 0, Posts_Activity.class).getStringExtra("tid"));
		assertEquals("烟台周末去养马岛", open(l, 2, Posts_Activity.class).getStringExtra("title"));
		open(l, 25);
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.forum.example/help.html", browser.getDataString());
		open(l, 26); // the 加载更多 row beside its button
		assertNull(nextStarted());
	}

	@Test
	public void picturesShowWithTheNoWifiSettingOff() {
		app().getSharedPreferences(Config.Settings_NAME, Context.MODE_PRIVATE).edit().putString("settings",
				"{\"posts_show_mode\":\"false\",\"noWIFI_image_show_mode\":false,\"pushInfo_mode\":false}").commit();
		Main_Activity main = launchApp();
		ListView l = list(tab(main, "home"), R.id.home_listview_img);
		waitRows(l, 20);
		assertEquals(View.VISIBLE, view(l, 1).findViewById(R.id.handline_left).getVisibility());
		final ImageView big = (ImageView) view(l, 0).findViewById(R.id.home_img_big);
		waitUntil("the big headline picture", new Callable<Boolean>() {
			public Boolean call() {
				return big.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() == GlobalSource.screenWidth;
			}
		});
	}

	@Test
	public void homeRecommendationTabsListTheirForums() {
		Main_Activity main = launchApp();
		Home_Activity home = tab(main, "home");
		waitRows(list(home, R.id.home_listview_img), 20);
		ListView l = list(home, R.id.home_listview);
		click(home, R.id.home_talk, l);
		assertEquals(20, rows(l));
		loadMore(l).performClick();
		waitRows(l, 22);
		assertEquals("已经是底页了！", loadMoreToast(l));
		assertEquals("87", open(l, 21, Posts_Activity.class).getStringExtra("fid"));
		int[] tabs = { R.id.home_paike, R.id.home_female };
		String[] fids = { "291", "301" };
		for (int i = 0; i < tabs.length; i++) {
			click(home, tabs[i], l);
			assertEquals(2, rows(l));
			assertEquals(fids[i], open(l, 0, Posts_Activity.class).getStringExtra("fid"));
		}
	}

	@Test
	public void lifeTabsListTheirForums() {
		Main_Activity main = launchApp();
		main.findViewById(R.id.main_radiobtn_life).performClick();
		Life_Activity life = tab(main, "life");
		ListView l = list(life, R.id.life_listview);
		waitRows(l, 2);
		assertEquals("40", open(l, 0, Posts_Activity.class).getStringExtra("fid"));
		assertEquals("已经是底页了！", loadMoreToast(l));
		int[] tabs = { R.id.life_food, R.id.life_marriage, R.id.life_parentchild, R.id.life_housedecorate,
				R.id.life_entertainment };
		String[] fids = { "42", "214", "315", "229", "21" };
		for (int i = 0; i < tabs.length; i++) {
			click(life, tabs[i], l);
			assertEquals(fids[i], open(l, 1, Posts_Activity.class).getStringExtra("fid"));
		}
		open(l, 2); // the 加载更多 row beside its button
		assertNull(nextStarted());
	}

	@Test
	public void activitiesShowStatusAndOpenThreadOrUrl() {
		Main_Activity main = launchApp();
		main.findViewById(R.id.main_radiobtn_information).performClick();
		ListView l = list(tab(main, "information"), R.id.information_listview);
		waitRows(l, 3);
		assertEquals("夏日海边摄影大赛|活动：进行中|版块：拍客天地|开始：2012-05-01\n结束：2099-12-31|简介：用镜头记录烟台的夏天。", row(l, 0));
		assertEquals(Color.RED, statusColour(l, 0));
		assertEquals(Color.BLACK, statusColour(l, 1));
		assertTrue(row(l, 1), row(l, 1).contains("活动：已结束"));
		assertEquals("1001", open(l, 0, Posts_Activity.class).getStringExtra("tid"));
		open(l, 1);
		assertEquals("http://www.forum.example/active.html?aid=2", nextStarted().getDataString());
		open(l, 3); // the 加载更多 row beside its button
		assertNull(nextStarted());
		assertEquals("已经是底页了！", loadMoreToast(l));
	}

	@Test
	public void tradeTabsListTheirForums() {
		Main_Activity main = launchApp();
		main.findViewById(R.id.main_radiobtn_information).performClick();
		Information_Activity info = tab(main, "information");
		ListView l = list(info, R.id.information_listview);
		waitRows(l, 3);
		int[] tabs = { R.id.information_auctions, R.id.information_secondhand, R.id.information_newproduct,
				R.id.information_rent, R.id.information_car };
		String[] fids = { "364", "85", "265", "204", "299" };
		for (int i = 0; i < tabs.length; i++) {
			click(info, tabs[i], l);
			assertEquals(2, rows(l));
			assertEquals(fids[i], open(l, 1, Posts_Activity.class).getStringExtra("fid"));
		}
		assertEquals("已经是底页了！", loadMoreToast(l));
	}

	@Test
	public void menuRefreshesFromPageOneAndOpensSettingsAndAbout() {
		Main_Activity main = launchApp();
		Home_Activity home = tab(main, "home");
		ListView l = list(home, R.id.home_listview_img);
		waitRows(l, 20);
		loadMore(l).performClick();
		waitRows(l, 25);
		menu(home, R.id.menu_refresh);
		waitRows(l, 20); // page 1 again
		assertEquals("烟台海边哪里最好玩|烟台海边哪里最好玩 的精彩讨论，快来看看。", row(l, 1));
		menu(home, R.id.menu_set);
		assertEquals(More_SystemSet_Activity.class.getName(), nextStarted().getComponent().getClassName());
		menu(home, R.id.menu_about);
		assertEquals(More_AboutAS_Activity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void exitAsksThenLogsOutReportsAndFinishesEverything() {
		Main_Activity main = launchApp();
		main.findViewById(R.id.main_radiobtn_life).performClick();
		Life_Activity life = tab(main, "life");
		waitRows(list(life, R.id.life_listview), 2);
		assertTrue(DataDispose.isLogin("alice", "alice123"));
		Config.id = DataDispose.sendLoginUserInfo(Config.userName);
		assertTrue(Config.id != -1);

		menu(life, R.id.menu_refresh); // BACK after a menu item asks at once
		waitRows(list(life, R.id.life_listview), 2);
		life.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否关闭程序？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertEquals("alice", Config.userName);

		menu(life, R.id.menu_exit);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否关闭程序？", shadowOf(ask).getMessage().toString());
		assertEquals("exit 0", exitBy(ask));
		assertEquals(0, Config.uid);
		assertEquals("", Config.userName);
		assertEquals("", Config.userHash);
		assertTrue(main.isFinishing()); // the tabs' finish() goes to their host, as on a phone
		assertTrue(serverLog().contains("logoutreport id=" + Config.id));
	}

	@Test
	public void offlineRequestShowsTheNetworkDialog() {
		Main_Activity main = launchApp();
		Home_Activity home = tab(main, "home");
		waitRows(list(home, R.id.home_listview_img), 20);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		home.findViewById(R.id.home_talk).performClick();
		AlertDialog offline = waitDialog("网络未连接");
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offline.isShowing());
		assertNull(nextStarted());

		home.findViewById(R.id.home_paike).performClick();
		offline = waitDialog("网络未连接");
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void failedRefreshLeavesNoOldRowToTap() {
		Main_Activity main = launchApp();
		ListView headlines = list(tab(main, "home"), R.id.home_listview_img);
		waitRows(headlines, 20);
		main.findViewById(R.id.main_radiobtn_life).performClick();
		ListView life = list(tab(main, "life"), R.id.life_listview);
		waitRows(life, 2);
		main.findViewById(R.id.main_radiobtn_information).performClick();
		ListView activities = list(tab(main, "information"), R.id.information_listview);
		waitRows(activities, 3);
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String[] tags = { "home", "life", "information" };
		ListView[] lists = { headlines, life, activities };
		for (int i = 0; i < tags.length; i++) {
			menu(tab(main, tags[i]), R.id.menu_refresh);
			waitDialog("网络未连接").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals(tags[i], View.GONE, lists[i].getVisibility()); // its rows went with their data
		}
	}

	@Test
	public void headlinesFailedAtStartLoadWhenTheirTabIsTappedAgain() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		Robolectric.buildActivity(Start_Activity.class).setup();
		Intent start = waitStarted(Main_Activity.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		Home_Activity home = tab(Robolectric.buildActivity(Main_Activity.class, start).setup().get(), "home");
		waitDialog("网络未连接").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(cm).setActiveNetworkInfo(network);
		click(home, R.id.home_talk, list(home, R.id.home_listview));
		home.findViewById(R.id.home_headlines).performClick();
		waitRows(list(home, R.id.home_listview_img), 20);
	}

	@Test
	public void loginButtonShowsOnlyWhileLoggedOut() {
		Main_Activity main = launchApp();
		Home_Activity home = tab(main, "home");
		TextView login = (TextView) home.findViewById(R.id.titleright_btn);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals("登录", login.getText().toString());
		login.performClick();
		waitStarted(More_Accountmanager_Activity.class);

		assertTrue(DataDispose.isLogin("alice", "alice123"));
		main.findViewById(R.id.main_radiobtn_life).performClick();
		assertEquals(View.GONE, tab(main, "life").findViewById(R.id.titleright_btn).getVisibility());
		main.findViewById(R.id.main_radiobtn_home).performClick();
		assertEquals(View.GONE, login.getVisibility());
		waitRows(list(tab(main, "life"), R.id.life_listview), 2);
	}

	// ---- steps a user takes on these screens

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Taps a top tab and waits for the list it loads. */
	private static void click(Activity a, int button, final ListView l) {
		final ListAdapter before = l.getAdapter();
		a.findViewById(button).performClick();
		waitUntil("the tab's list", new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != before && l.getVisibility() == View.VISIBLE && rows(l) > 0;
			}
		});
	}

	private static String loadMoreToast(ListView l) {
		ShadowToast.reset();
		loadMore(l).performClick();
		waitUntil("a toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	private static int statusColour(ListView l, int position) {
		CharSequence s = ((TextView) view(l, position).findViewById(R.id.activities_status)).getText();
		ForegroundColorSpan[] spans = ((Spanned) s).getSpans(s.length() - 1, s.length(), ForegroundColorSpan.class);
		assertNotNull(spans);
		return spans[spans.length - 1].getForegroundColor();
	}
}

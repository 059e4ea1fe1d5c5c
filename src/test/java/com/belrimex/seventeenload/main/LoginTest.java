/*
 * Drives the login flows through Robolectric-built activities and checks the result in three
 * places: the static Config fields, the account SharedPreferences, and the server log text. The
 * account preferences hold two Gson JSON entries: an array of accounts under "userlogininfo" and
 * one remembered account under "lastLogin". Tests seed accounts with account() and store(), then
 * build screens, click, and wait on conditions. logIn fills the two fields of a built Log_Activity
 * and presses its button, returning the activity so a caller can wait for it to finish. row lays
 * the account list out at a fixed size first, because a ListView has no child views until layout.
 */
package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.ShareCookie;
import com.belrimex.seventeenload.data.UserLoginInfo;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, manage accounts, auto-login at start, and the reports to the push server. */
public class LoginTest extends AppHarness {

	/**
	 * Goes from the home tab's title-bar button, through the account screen's add-account footer,
	 * to Log_Activity. A successful login must set Config's user name and uid and keep the
	 * winduser cookie. It must also add a signin line followed by a loginreport line to the server
	 * log, and store the account under lastLogin.
	 */
	@Test
	public void logInFromTitleBarKeepsSessionAndAccount() {
		Home_Activity home = tab(launchApp(), "home");
		home.findViewById(R.id.titleright_btn).performClick();
		// The account screen is built from the Intent that the title-bar click started. Its
		// controller is kept so the same screen can be paused and resumed after the login.
		ActivityController<More_Accountmanager_Activity> accounts = Robolectric.buildActivity(More_Accountmanager_Activity.class,
				waitStarted(More_Accountmanager_Activity.class)).setup();
		row(accounts.get(), 0).performClick(); // 添加帐号, the footer of the empty list
		final Log_Activity log = logIn(waitStarted(Log_Activity.class), "alice", "alice123");
		// Login finishes in the background, and the activity finishing marks that the result has
		// been handled. The assertions below only hold once this returns true.
		waitUntil("login", new Callable<Boolean>() {
			public Boolean call() {
				return log.isFinishing();
			}
		});
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("alice", Config.userName);
		assertEquals(5, Config.uid);
		assertEquals("winduser", ShareCookie.getCookie().getCookies().get(0).getName()); // the session later posts send
		// The embedded newline makes one contains check prove that the loginreport line comes
		// directly after the signin line.
		assertTrue(serverLog().contains("signin user=alice uid=5\nloginreport id=1 forumname=alice uid=5"));
		assertEquals("alice", stored("lastLogin").getUserName());
		// Pausing and resuming makes the screen run its resume work again. Only after that is
		// alice expected in row 0 with the islogin drawable.
		accounts.pause().resume(); // back on the account screen
		assertEquals(Arrays.asList("alice"), texts(row(accounts.get(), 0)));
		// The drawable is identified by the resource id it was created from, read through its
		// shadow.
		assertEquals(R.drawable.islogin, shadowOf(row(accounts.get(), 0).findViewById(R.id.account_image).getBackground()).getCreatedFromResId());
	}

	@Test
	public void logInRefusals() {
		// The empty "username" and "password" extras start the form blank, and this same Intent is
		// reused for each attempt below. Each refusal is checked through the latest toast before
		// the next attempt.
		Intent intent = new Intent(app(), Log_Activity.class).putExtra("username", "").putExtra("password", "");
		logIn(intent, "", "x");
		assertEquals("帐号不能为空！", ShadowToast.getTextOfLatestToast());
		logIn(intent, "alice", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// A copy of the Intent with autologin set to true. The expected toast says auto-login is
		// refused while remember-password is not chosen.
		logIn(new Intent(intent).putExtra("autologin", true), "alice", "wrong");
		assertEquals("记住密码未选择，不能自动登录！", ShadowToast.getTextOfLatestToast());
		// Only this attempt reaches the server. The failure shows as a dialog, Config.userName
		// stays empty, and no account array is written.
		logIn(intent, "alice", "wrong");
		waitDialog("登录失败！请检查帐号或密码！");
		assertEquals("", Config.userName);
		assertNull(prefs().getString("userlogininfo", null));
		assertTrue(serverLog().contains("signin user=alice refused"));
	}

	/**
	 * No remember-password extra is given. The account still joins the stored array, but with an
	 * empty password, and no lastLogin entry is written.
	 */
	@Test
	public void passwordNotRememberedIsNotStored() {
		final Log_Activity log = logIn(new Intent(app(), Log_Activity.class).putExtra("username", "").putExtra("password", ""), "alice",
				"alice123");
		waitUntil("login", new Callable<Boolean>() {
			public Boolean call() {
				return log.isFinishing();
			}
		});
		assertEquals("alice", stored()[0].getUserName());
		assertEquals("", stored()[0].getPassword());
		assertNull(prefs().getString("lastLogin", null));
	}

	@Test
	public void accountListLogsInAndDeletes() {
		// Two seeded accounts: alice with her password kept and both flags on, and bob with an
		// empty password and both flags off. account() ties auto-login to remember-password.
		store(account("alice", "alice123", true, 5), account("bob", "", false, 6));
		prefs().edit().putString("lastLogin", new Gson().toJson(account("alice", "alice123", true, 5))).commit();
		More_Accountmanager_Activity screen = Robolectric.buildActivity(More_Accountmanager_Activity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.accountmanager_listview);
		// Row views come from row(), which lays the list out first. Position 0 is alice, whose
		// kept password lets the click log in without a form.
		list.performItemClick(row(screen, 0), 0, 0); // alice, password remembered: logs in at once
		waitToast("登录成功！");
		assertEquals("alice", Config.userName);
		assertEquals(R.drawable.islogin, shadowOf(row(screen, 0).findViewById(R.id.account_image).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.unlogin, shadowOf(row(screen, 1).findViewById(R.id.account_image).getBackground()).getCreatedFromResId());
		// A second click on the logged-in row only gives the already-logged-in toast.
		list.performItemClick(row(screen, 0), 0, 0);
		assertEquals("用户已登录！", ShadowToast.getTextOfLatestToast());
		// bob has no password kept, so the click starts Log_Activity with his name in "username"
		// and remeberPwd false. The default of true in getBooleanExtra makes the check fail if the
		// extra is missing.
		list.performItemClick(row(screen, 1), 1, 0); // bob, no password kept: the login screen, prefilled
		Intent bob = waitStarted(Log_Activity.class);
		assertEquals("bob", bob.getStringExtra("username"));
		assertFalse(bob.getBooleanExtra("remeberPwd", true));
		// Position 2 is the footer after the two account rows. Item-clicking it must start a login
		// screen, just as tapping it does.
		list.performItemClick(row(screen, 2), 2, 0); // 添加帐号 chosen as a row (D-pad)
		waitStarted(Log_Activity.class);

		// The title-bar button toggles edit mode: its text becomes 完成 and each row shows a 删除
		// button.
		TextView edit = (TextView) screen.findViewById(R.id.titleright_btn);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals("删除", ((TextView) row(screen, 0).findViewById(R.id.account_del)).getText().toString());
		row(screen, 0).findViewById(R.id.account_del).performClick();
		// Deleting the logged-in account after confirming clears Config.userName. It sets
		// lastLogin to an empty string rather than removing it, and leaves only bob in the array.
		confirm("是否删除账户？");
		assertEquals("", Config.userName);
		assertEquals("", prefs().getString("lastLogin", null));
		assertEquals(1, stored().length);
		assertEquals("bob", stored()[0].getUserName());
	}

	/**
	 * A remembered lastLogin makes launchApp log alice in without any screen. The title-bar login
	 * button is then GONE on both the home tab and the more tab.
	 */
	@Test
	public void autoLoginAtStartHidesLoginButtons() {
		prefs().edit().putString("lastLogin", new Gson().toJson(account("alice", "alice123", true, 5))).commit();
		Main_Activity main = launchApp();
		assertEquals("alice", Config.userName);
		assertEquals(View.GONE, tab(main, "home").findViewById(R.id.titleright_btn).getVisibility());
		main.getTabHost().setCurrentTabByTag("more");
		assertEquals(View.GONE, tab(main, "more").findViewById(R.id.titleright_btn).getVisibility());
		assertTrue(serverLog().contains("signin user=alice uid=5"));
	}

	@Test
	public void pushServerRecordsDeviceLoginAndLogout() {
		// The device id set on the shadow is the one the registration line must carry.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000017");
		prefs().edit().putString("lastLogin", new Gson().toJson(account("bob", "bob456", true, 6))).commit();
		Home_Activity home = tab(launchApp(), "home");
		// Registration runs in the background, so the test waits on its line in the server log. By
		// then the loginreport for the auto-logged-in bob must also be there.
		waitUntil("registration", logHas("register deviceid=860000000000017 companyid=5"));
		assertTrue(serverLog().contains("loginreport id=1 forumname=bob uid=6"));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the home tab opens an exit dialog. Exiting through it must add a logoutreport
		// line.
		exitBy(ShadowAlertDialog.getLatestAlertDialog()); // 退出 ends the process
		assertTrue(serverLog().contains("logoutreport id=1"));
		launchApp(); // the next start: the device is registered once only
		waitUntil("second login report", logHas("loginreport id=2"));
		// Splitting on the marker gives one more piece than there are occurrences, so length minus
		// one counts the register lines. Exactly one is expected across both starts.
		assertEquals(1, serverLog().split("register deviceid").length - 1);
	}

	/**
	 * Builds and sets up a Log_Activity from the intent, types both fields and clicks log_in. It
	 * returns without waiting, so callers either read a toast at once or wait on isFinishing.
	 */
	private Log_Activity logIn(Intent intent, String user, String password) {
		Log_Activity log = Robolectric.buildActivity(Log_Activity.class, intent).setup().get();
		((EditText) log.findViewById(R.id.user_name)).setText(user);
		((EditText) log.findViewById(R.id.user_code)).setText(password);
		log.log_in.performClick();
		return log;
	}

	/**
	 * Measures the list at exactly 480 by 800 and lays it out, so getChildAt returns real views.
	 * Only rows that fit that height exist, and child i is row i only while the list is
	 * unscrolled.
	 */
	private static View row(More_Accountmanager_Activity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.accountmanager_listview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(i);
	}

	/**
	 * Wraps a contains check on the server log as a condition for waitUntil.
	 */
	private static Callable<Boolean> logHas(final String line) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return serverLog().contains(line);
			}
		};
	}

	/**
	 * The account preference file the app reads, opened with mode 0 (private).
	 */
	private static SharedPreferences prefs() {
		return app().getSharedPreferences(Config.AccountManager_NAME, 0);
	}

	/**
	 * Auto-login is set from the same flag as remember-password, so every seeded account has both
	 * or neither.
	 */
	private static UserLoginInfo account(String name, String password, boolean remember, int uid) {
		UserLoginInfo u = new UserLoginInfo();
		u.setUserName(name);
		u.setPassword(password);
		u.setRemeberPwd(remember);
		u.setAutologin(remember);
		u.setUid(uid);
		return u;
	}

	/**
	 * Replaces the whole account array. commit writes synchronously, so the next screen built
	 * reads the new data.
	 */
	private static void store(UserLoginInfo... accounts) {
		prefs().edit().putString("userlogininfo", new Gson().toJson(accounts)).commit();
	}

	/**
	 * Gson returns null for a null string, so this is null until some account has been saved.
	 */
	private static UserLoginInfo[] stored() {
		return new Gson().fromJson(prefs().getString("userlogininfo", null), UserLoginInfo[].class);
	}

	/**
	 * Reads one account stored under key, for example lastLogin.
	 */
	private static UserLoginInfo stored(String key) {
		return new Gson().fromJson(prefs().getString(key, null), UserLoginInfo.class);
	}
}

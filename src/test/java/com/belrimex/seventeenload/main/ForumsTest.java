package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrimex.seventeenload.datadispose.DataDispose;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Forums tab (hot threads, hot forums, forum groups, search) and a forum's own screens. */
public class ForumsTest extends AppHarness {

	private static Forums_Activity forums(int radio) {
		Main_Activity main = launchApp();
		main.findViewById(R.id.main_radiobtn_forums).performClick();
		Forums_Activity forums = tab(main, "forums");
		forums.findViewById(radio).performClick();
		return forums;
	}

	/** A forum as HotColumn and Columns open it. */
	private static PostsList_Activity forum(String title, String fid) {
		Intent i = new Intent(app(), PostsList_Activity.class).putExtra("title", title).putExtra("fid", fid);
		return Robolectric.buildActivity(PostsList_Activity.class, i).setup().get();
	}

	private static int find(ListView list, String text) {
		for (int i = 0; i < rows(list); i++)
			if (row(list, i).contains(text))
				return i;
		throw new AssertionError(text + " not shown");
	}

	@Test
	public void hotThreadsLoadPageByPageAndOpen() {
		HotPost_Activity hot = tab(forums(R.id.forums_radiobtn_hotposts), "forum_hotpost");
		ListView list = (ListView) hot.findViewById(R.id.basic_listview);
		waitRows(list, 20);
		assertTrue(row(list, 0), row(list, 0).contains("烟台海边哪里最好玩"));
		for (int n : new int[] {40, 60, 67}) {
			loadMore(list).performClick();
			waitRows(list, n);
		}
		loadMore(list).performClick();
		waitToast("已经是底页了！");
		Intent posts = open(list, 0, Posts_Activity.class);
		assertEquals("1001", posts.getStringExtra("tid"));
		assertEquals("烟台海边哪里最好玩", posts.getStringExtra("title"));
		open(list, 67); // the 加载更多 row beside its button
		assertNull(nextStarted());
		// a new screen (the phone turned) loads its own page 1, not on top of the old rows
		waitRows((ListView) tab(forums(R.id.forums_radiobtn_hotposts), "forum_hotpost").findViewById(R.id.basic_listview), 20);
	}

	@Test
	public void hotThreadsRefreshedOfflineLeaveNoOldRowToTap() {
		HotPost_Activity hot = tab(forums(R.id.forums_radiobtn_hotposts), "forum_hotpost");
		ListView list = (ListView) hot.findViewById(R.id.basic_listview);
		waitRows(list, 20);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		menu(hot, R.id.menu_refresh);
		waitDialog("网络未连接").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(View.GONE, list.getVisibility()); // its rows went with their data
		shadowOf(cm).setActiveNetworkInfo(network);
		menu(hot, R.id.menu_refresh);
		waitRows(list, 20);
	}

	@Test
	public void hotForumOpensThatForum() {
		HotColumn_Activity hot = tab(forums(R.id.forums_radiobtn_hotcolumn), "hotcolumn");
		ListView list = (ListView) hot.findViewById(R.id.basic_listview);
		waitRows(list, 10);
		assertEquals("烟台茶馆", row(list, 0));
		assertEquals("旅游", row(list, 7));
		Intent forum = open(list, 7, PostsList_Activity.class);
		assertEquals("旅游", forum.getStringExtra("title"));
		assertEquals("40", forum.getStringExtra("fid"));
	}

	@Test
	public void forumGroupsOpenOneAtATimeAndASubForumOpens() {
		final Columns_Activity columns = tab(forums(R.id.forums_radiobtn_columns), "columns");
		final ExpandableListView list = columns.getExpandableListView();
		waitUntil("the groups", () -> columns.columnListAdapter != null);
		assertEquals(3, list.getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(7, list.getCount()); // 烟台茶馆 and its 4 forums, 生活, 交易
		list.performItemClick(null, 5, 5); // 生活
		assertTrue(list.isGroupExpanded(1));
		assertFalse(list.isGroupExpanded(0));
		View group = columns.columnListAdapter.getGroupView(1, true, null, list);
		assertEquals(R.drawable.eplistview_bg_select, shadowOf(group.getBackground()).getCreatedFromResId());
		assertEquals("旅游", String.join("", texts(columns.columnListAdapter.getChildView(1, 0, false, null, list))));
		list.performItemClick(null, 2, 2);
		Intent forum = waitStarted(PostsList_Activity.class);
		assertEquals("旅游", forum.getStringExtra("title"));
		assertEquals("40", forum.getStringExtra("fid"));
	}

	@Test
	public void searchSiteWide() {
		SearchPost_Activity search = tab(forums(R.id.forums_radiobtn_searchpost), "searchpost");
		final TextView total = (TextView) search.findViewById(R.id.searchpost_total);
		TextView keyword = (TextView) search.findViewById(R.id.search_edit);
		ListView list = (ListView) search.findViewById(R.id.listView_searchposts);
		search.findViewById(R.id.post_btn).performClick();
		waitToast("请输入要搜索的关键字！ ");
		keyword.setText("烟台");
		search.findViewById(R.id.post_btn).performClick();
		waitUntil("the total", () -> total.getText().toString().equals("获得共23条结果"));
		waitRows(list, 20);
		assertTrue(row(list, 0), row(list, 0).contains("烟台"));
		loadMore(list).performClick();
		waitRows(list, 23);
		loadMore(list).performClick();
		waitToast("已经是底页了！");
		Intent posts = open(list, find(list, "烟台海边哪里最好玩"), Posts_Activity.class);
		assertEquals("1001", posts.getStringExtra("tid"));
		keyword.setText("无此话题");
		search.findViewById(R.id.post_btn).performClick();
		waitToast("抱歉，没有找到与无此话题相关的帖子。 ");
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void forumListPagesOpensAndHandsItsTypesToNewThread() {
		PostsList_Activity forum = forum("烟台茶馆", "87");
		PostList_Activity lists = tab(forum, "postslist");
		PostslistAll_Activity all = tab(lists, "postslist_all");
		ListView list = (ListView) all.findViewById(R.id.postslist_listview);
		waitRows(list, 20);
		loadMore(list).performClick();
		waitRows(list, 25);
		loadMore(list).performClick();
		waitToast("已经是底页了");
		Intent posts = open(list, find(list, "烟台海边哪里最好玩"), Posts_Activity.class);
		assertEquals("烟台茶馆", posts.getStringExtra("title"));
		assertEquals("87", posts.getStringExtra("fid"));
		assertEquals("1001", posts.getStringExtra("tid"));

		assertTrue(DataDispose.isLogin("alice", "alice123"));
		lists.findViewById(R.id.titleright_btn).performClick();
		Activity send = Robolectric.buildActivity(SendPost_Activity.class, waitStarted(SendPost_Activity.class)).setup().get();
		Spinner types = (Spinner) send.findViewById(R.id.sendpost_spiner);
		assertEquals(2, types.getCount());
		assertEquals("闲聊", types.getItemAtPosition(0));
		assertEquals("求助", types.getItemAtPosition(1));
	}

	@Test
	public void stickyThreads() {
		PostList_Activity lists = tab(forum("烟台茶馆", "87"), "postslist");
		lists.findViewById(R.id.postslist_radiobtn_top).performClick();
		PostslistTop_Activity top = tab(lists, "postslist_top");
		ListView list = (ListView) top.findViewById(R.id.postslist_listview);
		waitRows(list, 2);
		assertEquals("共2个置顶帖", loadMore(list).getText().toString());
		String shown = row(list, 0) + row(list, 1);
		assertTrue(shown, shown.contains("【公告】烟台茶馆版规") && shown.contains("【置顶】新人报到处"));
		assertEquals("1026", open(list, find(list, "【公告】"), Posts_Activity.class).getStringExtra("tid"));
	}

	@Test
	public void searchInsideAForum() {
		PostList_Activity lists = tab(forum("旅游", "40"), "postslist");
		lists.findViewById(R.id.postslist_radiobtn_searchpost).performClick();
		SearchPostOfForums_Activity search = tab(lists, "postslist_searchpost");
		final TextView total = (TextView) search.findViewById(R.id.searchpost_total);
		TextView keyword = (TextView) search.findViewById(R.id.search_edit);
		ListView list = (ListView) search.findViewById(R.id.listView_searchposts);
		keyword.setText("长岛");
		search.findViewById(R.id.post_btn).performClick();
		waitUntil("the total", () -> total.getText().toString().equals("获得共1条结果"));
		waitRows(list, 1);
		assertEquals("1037", open(list, 0, Posts_Activity.class).getStringExtra("tid"));
		keyword.setText("烟台"); // 23 hits site-wide, none in this forum
		search.findViewById(R.id.post_btn).performClick();
		waitToast("抱歉，没有找到与烟台相关的帖子。 ");
	}

	@Test
	public void movingInsideAForum() {
		PostsList_Activity forum = forum("烟台茶馆", "87");
		PostList_Activity lists = tab(forum, "postslist");
		assertEquals("烟台茶馆", ((TextView) lists.findViewById(R.id.titlecenter_btn)).getText().toString());
		assertEquals(View.GONE, lists.findViewById(R.id.postslist_radiobtn_digest).getVisibility());
		int[] radios = {R.id.postslist_radiobtn_top, R.id.postslist_radiobtn_searchpost, R.id.postslist_radiobtn_all};
		String[] tags = {"postslist_top", "postslist_searchpost", "postslist_all"};
		for (int i = 0; i < radios.length; i++) {
			lists.findViewById(radios[i]).performClick();
			assertEquals(tags[i], lists.getTabHost().getCurrentTabTag());
			assertEquals(R.drawable.topbar_btnbg_select, shadowOf(lists.findViewById(radios[i]).getBackground()).getCreatedFromResId());
		}
		radios = new int[] {R.id.postslist_radiobtn_home, R.id.postslist_radiobtn_life, R.id.postslist_radiobtn_information,
				R.id.postslist_radiobtn_more, R.id.postslist_radiobtn_forums};
		Class<?>[] screens = {Home_Activity.class, Life_Activity.class, Information_Activity.class, More_Activity.class, PostList_Activity.class};
		for (int i = 0; i < radios.length; i++) {
			forum.findViewById(radios[i]).performClick();
			assertEquals(screens[i], forum.getLocalActivityManager().getActivity(forum.getTabHost().getCurrentTabTag()).getClass());
		}
		Activity all = tab(lists, "postslist_all");
		all.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(forum.isFinishing());
	}

	@Test
	public void aFooterRowTappedBesideItsButtonOpensNothing() {
		PostList_Activity lists = tab(forum("烟台茶馆", "87"), "postslist");
		ListView all = (ListView) tab(lists, "postslist_all").findViewById(R.id.postslist_listview);
		waitRows(all, 20);
		open(all, 20);
		lists.findViewById(R.id.postslist_radiobtn_top).performClick();
		ListView top = (ListView) tab(lists, "postslist_top").findViewById(R.id.postslist_listview);
		waitRows(top, 2);
		open(top, 2);
		lists.findViewById(R.id.postslist_radiobtn_searchpost).performClick();
		SearchPostOfForums_Activity inForum = tab(lists, "postslist_searchpost");
		ListView found = (ListView) inForum.findViewById(R.id.listView_searchposts);
		((TextView) inForum.findViewById(R.id.search_edit)).setText("养马岛");
		inForum.findViewById(R.id.post_btn).performClick();
		waitRows(found, 1);
		open(found, 1);
		SearchPost_Activity site = tab(forums(R.id.forums_radiobtn_searchpost), "searchpost");
		found = (ListView) site.findViewById(R.id.listView_searchposts);
		((TextView) site.findViewById(R.id.search_edit)).setText("烟台");
		site.findViewById(R.id.post_btn).performClick();
		waitRows(found, 20);
		open(found, 20);
		Intent started;
		while ((started = nextStarted()) != null)
			assertNotEquals(Posts_Activity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void aRefreshThatFailsLeavesNoOldRowToTap() {
		PostList_Activity lists = tab(forum("烟台茶馆", "87"), "postslist");
		PostslistAll_Activity all = tab(lists, "postslist_all");
		ListView list = (ListView) all.findViewById(R.id.postslist_listview);
		waitRows(list, 20);
		String first = row(list, 0);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		menu(all, R.id.menu_refresh);
		AlertDialog offline = waitDialog("网络未连接");
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getVisibility()); // the old rows, whose data is gone, cannot be tapped
		shadowOf(cm).setActiveNetworkInfo(online);
		menu(all, R.id.menu_refresh);
		waitRows(list, 20); // shown again with its rows
		assertEquals(first, row(list, 0));
		open(list, 0, Posts_Activity.class);
	}
}

/*
 * These tests call DataDispose directly against the stub server and check the answers: paging of a
 * forum's threads, keyword search overall and within a forum, the password check on login and its
 * effect on Config, and a reply refused without a session and accepted after a login.
 */
package com.belrimex.seventeenload.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belrimex.seventeenload.data.Config;
import com.belrimex.seventeenload.data.PostInfo;
import com.belrimex.seventeenload.data.PostsListInfo;
import com.belrimex.seventeenload.data.ShareCookie;
import com.belrimex.seventeenload.datadispose.DataDispose;

import org.junit.Test;

/** The stub server's rules, as the app's own DataDispose meets them. */
public class ServerRulesTest extends AppHarness {

	@Test
	public void aForumListPagesToItsEnd() {
		PostsListInfo first = DataDispose.getAllPostListInfo("87", "1");
		PostsListInfo last = DataDispose.getAllPostListInfo("87", "2");
		// This is ceiling division: with 20 per page, any total from 21 to 40 gives 2 pages.
		assertEquals(2, (first.getTopic() + first.getPerPage() - 1) / first.getPerPage()); // PostslistAll's page count
		assertEquals(20, first.common.size());
		// The last page holds only what the first page of 20 left over.
		assertEquals(first.getTopic() - 20, last.common.size());
		// No thread id may appear on both pages.
		for (PostInfo p : last.common)
			for (PostInfo q : first.common)
				assertNotEquals(q.getPostBasic().getTid(), p.getPostBasic().getTid());
	}

	@Test
	public void searchFindsTheKeywordOrNothing() {
		PostsListInfo hits = DataDispose.getSearchPostInfo("YOUR_GUEST_USER_HASH", "烟台", "1");
		assertEquals(23, hits.getTopic());
		for (PostInfo p : hits.common)
			assertTrue(p.getPostBasic().getTitle().contains("烟台"));
		assertEquals(1, DataDispose.getSearchPostInfoOfForums("cce0a2b2", "长岛", "40", "1").getTopic());
		assertEquals(0, DataDispose.getSearchPostInfoOfForums("cce0a2b2", "长岛", "87", "1").getTopic());
		assertEquals(0, DataDispose.getSearchPostInfo("YOUR_GUEST_USER_HASH", "火星", "1").getTopic());
	}

	@Test
	public void loginChecksThePassword() {
		assertFalse(DataDispose.isLogin("alice", "alice124"));
		// A refused login leaves Config.uid at 0.
		assertEquals(0, Config.uid);
		assertTrue(DataDispose.isLogin("alice", "alice123"));
		assertEquals(5, Config.uid);
		assertEquals("alice", Config.userName);
		assertTrue(serverLog().contains("signin user=alice refused"));
	}

	@Test
	public void aReplyNeedsALogin() {
		// Clearing the cookie removes any session left by earlier logins, so the first reply must
		// be refused.
		ShareCookie.setCookie(null); // a fresh start: no session
		String refused = DataDispose.replyPost(87, 1002, "", "我也想去养马岛");
		assertTrue(refused, refused.contains("\"result\":0"));
		assertTrue(DataDispose.isLogin("bob", "bob456"));
		assertTrue(DataDispose.replyPost(87, 1002, "", "我也想去养马岛").contains("\"result\":1"));
		assertEquals(2, DataDispose.getPostInfo("1002", "1", "", 0).getReplyList().size());
	}
}

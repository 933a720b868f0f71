/*
 * Robolectric test that signs in to two weibo services from MainTest's share tab and checks what
 * the backend received and what was stored. share() taps a grid entry, checks that
 * AuthorizeActivity was started with the expected "thrid_weibo" extra, and waits until MainTest is
 * back on top with the success toast. It then returns the first request recorded by the server at
 * the given path. The test reads the saved token back from WeiBoDB and reopens the tab to see
 * which entries show their succ mark.
 */
package com.drabedex.android.character;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dordenex.peng.AuthorizeActivity;
import com.drabedex.android.character.dao.WeiBoDB;
import com.drabedex.android.character.domain.WeiBoToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Sharing to sina and tencent weibo from MainTest's share tab. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private AppDriver app;
	private MainTest main;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// Each test starts MainTest and waits until the song list is loaded before touching the
		// share tab.
		main = app.start(MainTest.class);
		app.until(() -> !MyApplication.zeroToTwoList.isEmpty());
	}

	@After
	public void tearDown() {
		app.close();
	}

	/** Shows the share tab and returns its grid, laid out. */
	private GridView shareTab() {
		main.findViewById(R.id.share_iv).performClick();
		app.step(Duration.ofMillis(100));
		return (GridView) main.findViewById(R.id.share_page_gridview);
	}

	/**
	 * Looks up the entry by child index, which matches the adapter position here because all three
	 * entries are on screen.
	 */
	private boolean marked(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(R.id.succ).getVisibility() == View.VISIBLE;
	}

	/** Taps the entry at position and signs in; returns the post the backend got at path. */
	private Map<String, String> share(int position, String weibo, String path) {
		GridView grid = shareTab();
		// Clearing the toasts makes the wait below match only a toast raised by this share.
		ShadowToast.reset();
		grid.performItemClick(grid.getChildAt(position), position, position);
		// peekNextStartedActivity reads the start without taking it off the queue.
		Intent auth = shadowOf(main).peekNextStartedActivity();
		assertEquals(AuthorizeActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals(weibo, auth.getStringExtra("thrid_weibo"));
		// String.valueOf turns a missing toast text into "null", so contains returns false instead
		// of throwing.
		app.until(() -> app.top() == main && String.valueOf(ShadowToast.getTextOfLatestToast()).contains("分享成功"));
		// MainTest is back on top: Android tells its views that their window is visible again;
		// Robolectric keeps every window GONE and never does, so the test does.
		main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// The request list is locked for the whole loop, and the first request whose path matches
		// is returned; later matches are ignored.
		synchronized (app.server.requests()) {
			for (Map<String, String> r : app.server.requests()) {
				if (path.equals(r.get("path"))) {
					return r;
				}
			}
		}
		throw new AssertionError("nothing posted to " + path);
	}

	@Test
	public void shareToSinaThenTencent() {
		GridView grid = shareTab();
		// The third entry is never shared in this test, so it must stay unmarked at the end.
		assertEquals(3, grid.getChildCount());
		assertEquals("人人网", ((TextView) grid.getChildAt(2).findViewById(R.id.text1)).getText().toString());
		String text = main.getString(R.string.share_tencent_content);
		WeiBoDB db = new WeiBoDB(main);

		// The sina post carries the share text as "status", and its access_token must be the token
		// saved under key "1" with the service name.
		Map<String, String> sina = share(0, "sina_weibo", "/statuses/update.json");
		assertEquals(text, sina.get("status"));
		WeiBoToken row = db.queryToken("1");
		assertEquals("新浪微博", row.getWeiboName());
		assertEquals(sina.get("access_token"), row.getToken());
		grid = shareTab();
		assertTrue(marked(grid, 0));
		assertFalse(marked(grid, 1));

		// The tencent post carries the same text as "content", and its oauth_token must match the
		// row saved under key "2".
		Map<String, String> tencent = share(1, "tencent_weibo", "/api/t/add");
		assertEquals(text, tencent.get("content"));
		assertEquals(tencent.get("oauth_token"), db.queryToken("2").getToken());
		grid = shareTab();
		assertTrue(marked(grid, 0));
		assertTrue(marked(grid, 1));
		assertFalse(marked(grid, 2));
	}
}

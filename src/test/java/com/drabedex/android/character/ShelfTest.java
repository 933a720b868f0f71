/*
 * Robolectric tests of MainTest's song shelf: its pages and dots, how it is saved through Dao and
 * used again offline, swipe paging, leaving by pressing back twice, and leaving when the storage
 * card is removed. The helpers turn views into short strings, with pages as song ids split by "|"
 * and dots as "*" or "-", so a whole state can be checked against one literal. JUnit makes a new
 * instance for each test method, so building the driver in the constructor gives every test its
 * own, and close() ends it afterwards.
 */
package com.drabedex.android.character;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drabedex.android.character.control.MyPageView;
import com.drabedex.android.character.control.RollingCycle;
import com.drabedex.android.character.dao.Dao;
import com.drabedex.android.character.domain.SongEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The song shelf, paging and leaving, run from MainTest. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	private final AppDriver app;

	public ShelfTest() throws Exception {
		app = new AppDriver();
	}

	@After
	public void close() {
		app.close();
	}

	/**
	 * Waits until main_page_layout has a child, then advances 10 ms so it is laid out, and returns
	 * that first child as the shelf.
	 */
	private MyPageView shelf(MainTest mt) {
		app.until(() -> ((ViewGroup) mt.findViewById(R.id.main_page_layout)).getChildCount() > 0);
		app.step(Duration.ofMillis(10));
		return (MyPageView) ((ViewGroup) mt.findViewById(R.id.main_page_layout)).getChildAt(0);
	}

	/** Song ids of each page, pages split by "|". */
	private static String pages(MyPageView shelf) {
		// Each child of the RollingCycle is one page holding a grid_shelves GridView.
		ViewGroup rc = shelf.findViewById(R.id.page_gridview);
		StringBuilder s = new StringBuilder();
		for (int p = 0; p < rc.getChildCount(); p++) {
			GridView g = rc.getChildAt(p).findViewById(R.id.grid_shelves);
			for (int i = 0; i < g.getAdapter().getCount(); i++) {
				s.append(((SongEntity) g.getAdapter().getItem(i)).getSongId());
			}
			// A "|" follows every page, the last one included, so pages of 6 and 3 songs read
			// "123456|789|".
			s.append('|');
		}
		return s.toString();
	}

	/** The dots, "*" lit, "-" not. */
	private static String dots(MyPageView shelf) {
		ViewGroup bar = shelf.findViewById(R.id.page_scr_bottom);
		Drawable.ConstantState on = bar.getContext().getDrawable(R.drawable.slion).getConstantState();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Dots are compared by the ConstantState of the slion drawable, so a dot counts as lit
			// only when it shares that drawable's state.
			s.append(on.equals(bar.getChildAt(i).getBackground().getConstantState()) ? '*' : '-');
		}
		return s.toString();
	}

	private static String ids(List<SongEntity> songs) {
		return songs.stream().map(e -> String.valueOf(e.getSongId())).collect(Collectors.joining());
	}

	@Test
	public void shelfShowsSortedPagesSavesThemAndFallsBackToThem() {
		MyPageView shelf = shelf(app.start(MainTest.class));
		// A first start shows ids 1 to 6 on page one and 7 to 9 on page two, with the first dot
		// lit.
		assertEquals("123456|789|", pages(shelf));
		assertEquals("*-", dots(shelf));
		shelf(app.start(MainTest.class)); // a second start saves the shelf again, over the first
		Dao dao = new Dao(app.top());
		// songs of ages 1 to 3, all saved under the tab's number
		assertEquals("987654321", ids(dao.queryAllSong("1")));
		assertTrue(dao.queryAllSong("2").isEmpty() && dao.queryAllSong("3").isEmpty());

		// With the server stopped and no network, a third start still shows the same two pages,
		// read from what was saved, and no dialog with that title appears.
		offline();
		assertEquals("123456|789|", pages(shelf(app.start(MainTest.class))));
		assertNotEquals("没有网络", latestTitle());
	}

	/**
	 * Stops the server and sets the active network info to null, so connectivity checks find no
	 * network.
	 */
	private void offline() {
		app.server.stop();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Returns null when no alert dialog has been shown.
	 */
	private static String latestTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	@Test
	public void offlineWithNothingSavedAsksAndExits() {
		offline();
		app.start(MainTest.class);
		app.until(() -> "没有网络".equals(latestTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.step(Duration.ZERO);
		assertNull(app.top());
	}

	@Test
	public void swipeMovesOnePageAndRelightsTheDots() {
		MyPageView shelf = shelf(app.start(MainTest.class));
		RollingCycle rc = shelf.findViewById(R.id.page_gridview);
		assertTrue(rc.getWidth() > 0);
		swipe(rc, 0.8f, 0.1f);
		assertEquals(1, rc.getCurrentScreen());
		assertEquals("-*", dots(shelf));
		swipe(rc, 0.1f, 0.8f);
		assertEquals(0, rc.getCurrentScreen());
		assertEquals("*-", dots(shelf));
	}

	/**
	 * Sends DOWN, MOVE, MOVE, UP at 0, 20, 40 and 60 ms with x at from, the midpoint and to
	 * (twice), all at y=50; on a 1000 px wide view, 0.8 to 0.1 gives 800, 450, 100 and 100. It
	 * then advances 2 s so the page scroll can finish.
	 */
	private void swipe(RollingCycle rc, float from, float to) {
		int w = rc.getWidth();
		float[] xs = {w * from, w * (from + to) / 2, w * to, w * to};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			rc.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], xs[i], 50, 0));
		}
		app.step(Duration.ofSeconds(2));
	}

	@Test
	public void backTwiceWithinTwoSecondsExitsEveryTime() throws Exception {
		leavesByBackTwice(MainTest.class);
		leavesByBackTwice(MainActivity.class); // MainActivity leaves the same way
	}

	/**
	 * Two instances are started so the check covers the whole stack: the final press must finish
	 * the first one too and leave nothing on top.
	 */
	private void leavesByBackTwice(Class<? extends Activity> screen) throws Exception {
		Activity first = app.start(screen);
		Activity a = app.start(screen);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		int toasts = ShadowToast.shownToastCount();
		for (int i = 1; i <= 3; i++) { // each late press opens a new window
			a.dispatchKeyEvent(back);
			assertEquals(toasts + i, ShadowToast.shownToastCount());
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
			if (i < 3) {
				Thread.sleep(2100); // the window is a java.util.Timer's: real time
			}
		}
		// This press comes within the window opened by the third press, so the app leaves.
		a.dispatchKeyEvent(back);
		assertTrue(first.isFinishing());
		assertNull(app.top());

		Activity again = app.start(screen); // a new screen in the same process
		again.dispatchKeyEvent(back);
		// A fresh screen's first press toasts again, so the window of the earlier press does not
		// carry over to a new screen in the same process.
		assertEquals(toasts + 4, ShadowToast.shownToastCount());
		assertFalse(again.isFinishing());
		again.dispatchKeyEvent(back);
		assertNull(app.top());
	}

	@Test
	public void removedCardToastsAndExitsAfterThreeSeconds() {
		shelf(app.start(MainTest.class)); // screens left before hear no more of the card
		MainActivity ma = app.start(MainActivity.class);
		app.until(() -> ((ViewGroup) ma.findViewById(R.id.main_page_layout)).getChildCount() > 0);
		MyApplication.getInstance().exit();
		app.step(Duration.ZERO);
		MainTest mt = app.start(MainTest.class);
		shelf(mt);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		mt.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		exitsAfterThreeSeconds(mt, 1);

		int requests = app.server.requests().size();
		MainTest noCard = app.start(MainTest.class);
		exitsAfterThreeSeconds(noCard, 2);
		assertEquals(0, ((ViewGroup) noCard.findViewById(R.id.main_page_layout)).getChildCount());
		assertEquals(requests, app.server.requests().size());
	}

	/**
	 * Advancing zero time runs the posted toast; the screen is still open at 2900 ms and finishing
	 * at 3000 ms.
	 */
	private void exitsAfterThreeSeconds(MainTest mt, int toasts) {
		app.step(Duration.ZERO);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("请插入存储卡/关闭数据存储 功能后，再打开本软件", ShadowToast.getTextOfLatestToast());
		app.step(Duration.ofMillis(2900));
		assertFalse(mt.isFinishing());
		app.step(Duration.ofMillis(100));
		assertTrue(mt.isFinishing());
	}
}

/*
 * Robolectric tests that drive the app's screens through an AppDriver, which is made fresh before
 * each test and closed after it. Each test starts an activity through the driver, clicks views
 * found by id, and then checks either the view state or the next Intent the activity started,
 * which started() takes from the shadow's queue. MyApplication.zeroToTwoList is static and filled
 * outside the test thread's control, so tests that read songs first wait on it with app.until.
 */
package com.drabedex.android.character;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ViewFlipper;

import com.drabedex.android.character.control.MobileTokenProcessBar;
import com.drabedex.android.character.control.PageView;
import com.drabedex.android.character.control.ShareView;
import com.drabedex.android.character.dao.Dao;
import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, help, MainActivity, the web page, the bar, SetActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.close();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the start that
	 * follows the one before; that is why every click in mainActivityTabsAndButtons is checked
	 * right after it.
	 */
	private static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void settingsAreWhatSpinnerDialogAndToolsRead() {
		MainTest main = app.start(MainTest.class);
		main.findViewById(R.id.set_iv).performClick();
		SetPreference set = app.waitFor(SetPreference.class);
		ListPreference sleep = (ListPreference) set.findPreference("DISTANCT_SLEEP");
		CheckBoxPreference is3g = (CheckBoxPreference) set.findPreference("IS3G");
		// Before anything is changed, IS3G reads as false.
		assertFalse(Tools.getIS3G(set));
		sleep.setValue("1800");
		is3g.setChecked(true);
		assertEquals(1800, Tools.distanctSleep(main));
		assertTrue(Tools.getIS3G(main));
		// The dialog is built only after IS3G is checked, and the test expects its three_hook view
		// to be visible then.
		SpinnerDialog dialog = new SpinnerDialog(main);
		dialog.show();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.three_hook).getVisibility());
	}

	/**
	 * A dot counts as lit only when its background drawable was created from R.drawable.slion; any
	 * other resource means unlit.
	 */
	private static boolean lit(View dot) {
		return shadowOf(dot.getBackground()).getCreatedFromResId() == R.drawable.slion;
	}

	/** Asserts the page shown and that only its dot is lit. */
	private static void onPage(HelpActivity help, int page) {
		assertEquals(page, ((ViewFlipper) help.findViewById(R.id.help_layout)).getDisplayedChild());
		ViewGroup dots = help.findViewById(R.id.img_src_layout);
		assertEquals(3, dots.getChildCount());
		for (int i = 0; i < 3; i++) {
			// Exactly the dot at the shown page's index must be lit; the "dot i" message names the
			// index that failed.
			assertEquals("dot " + i, i == page, lit(dots.getChildAt(i)));
		}
	}

	/**
	 * Builds a DOWN at x=400 and an UP at 400+dx 100 ms later, then calls onFling directly with an
	 * x velocity of dx*10; for dx=-150 the finger moves left at -1500. onFling must return true,
	 * meaning it took the fling.
	 */
	private static void fling(HelpActivity help, float dx) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e1 = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0);
		MotionEvent e2 = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 300, 0);
		assertTrue(help.onFling(e1, e2, dx * 10, 0));
	}

	@Test
	public void helpPagesFlingBothWaysAndWrap() {
		HelpActivity help = app.start(HelpActivity.class);
		ViewFlipper flipper = help.findViewById(R.id.help_layout);
		assertEquals(3, flipper.getChildCount());
		onPage(help, 0);
		fling(help, -150);
		onPage(help, 1);
		fling(help, 150);
		onPage(help, 0);
		fling(help, 150);
		onPage(help, 2);
		fling(help, -150);
		onPage(help, 0);

		flipper.getChildAt(0).findViewById(R.id.go_home_btn).performClick();
		Intent ask = started(help);
		assertEquals(Intent.ACTION_VIEW, ask.getAction());
		assertEquals("http://www.kidsapp.example/", ask.getDataString());

		// The close button is found among the flipper's parent's children by id; if no child
		// matches, nothing is clicked and the isFinishing check fails.
		ViewGroup root = (ViewGroup) flipper.getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i).getId() == R.id.colse_help_btn) {
				root.getChildAt(i).performClick();
			}
		}
		assertTrue(help.isFinishing());
	}

	/**
	 * Each child of page_gridview is one page's GridView; this returns the item count of page i's
	 * adapter.
	 */
	private static int pageSize(PageView page, int i) {
		return ((GridView) ((ViewGroup) page.findViewById(R.id.page_gridview)).getChildAt(i)).getAdapter().getCount();
	}

	@Test
	public void mainActivityTabsAndButtons() {
		MainActivity main = app.start(MainActivity.class);
		// The page view is built from the song list, so its pages are read only once the list has
		// songs.
		app.until(() -> !MyApplication.zeroToTwoList.isEmpty());
		ViewGroup content = main.findViewById(R.id.main_page_layout);
		PageView fifty = (PageView) content.getChildAt(0);
		// 9 songs: two pages of 6 and 3, and two dots
		assertEquals(2, ((ViewGroup) fifty.findViewById(R.id.page_gridview)).getChildCount());
		assertEquals(6, pageSize(fifty, 0));
		assertEquals(3, pageSize(fifty, 1));
		assertEquals(2, ((ViewGroup) fifty.findViewById(R.id.page_scr_bottom)).getChildCount());

		// The help and settings buttons each start their activity by explicit component, checked
		// by class name.
		main.findViewById(R.id.main_set_btn).performClick();
		assertEquals(SetPreference.class.getName(), started(main).getComponent().getClassName());
		main.findViewById(R.id.main_help_btn).performClick();
		assertEquals(HelpActivity.class.getName(), started(main).getComponent().getClassName());
		main.findViewById(R.id.more_btn).performClick();
		Intent more = started(main);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("http://apps.example/mobile", more.getDataString());
		main.findViewById(R.id.share_btn).performClick();
		assertTrue(content.getChildAt(0) instanceof ShareView);

		// The fifth song is saved as a favourite through Dao before the favourites tab is clicked,
		// so the page built on that click holds exactly this one song, matched by id.
		SongEntity song = MyApplication.zeroToTwoList.get(4);
		new Dao(main).saveFavSong(song);
		main.findViewById(R.id.radio_fav).performClick();
		PageView fav = (PageView) content.getChildAt(0);
		assertEquals(1, pageSize(fav, 0));
		GridView grid = (GridView) ((ViewGroup) fav.findViewById(R.id.page_gridview)).getChildAt(0);
		assertEquals(song.getSongId(), ((SongEntity) grid.getAdapter().getItem(0)).getSongId());
	}

	@Test
	public void webPageShowsLoadingUntilItEnds() {
		CommonWebActivity web = app.start(CommonWebActivity.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		WebView view = web.findViewById(R.id.webView);
		String url = shadowOf(view).getLastLoadedUrl();
		assertNotNull(url);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		assertFalse(loading.isShowing());
	}

	@Test
	public void barFillsByProgressAndIgnoresPastMax() {
		MobileTokenProcessBar bar = new MobileTokenProcessBar(RuntimeEnvironment.getApplication());
		bar.layout(0, 0, 216, 20);
		bar.setMax(20);
		bar.setProgress(5);
		// Idling runs whatever was posted to the main looper before the width is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, bar.getChildAt(0).getLayoutParams().width);
		bar.setProgress(21);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, bar.getProgress());
		assertEquals(50, bar.getChildAt(0).getLayoutParams().width);
	}

	@Test
	public void setActivityIsRegisteredAndOpens() throws Exception {
		SetActivity set = app.start(SetActivity.class);
		assertFalse(set.isFinishing());
		// getActivityInfo throws NameNotFoundException for an activity missing from the manifest,
		// so getting here shows SetActivity is declared.
		assertNotNull(set.getPackageManager().getActivityInfo(new ComponentName(set, SetActivity.class), 0));
	}
}

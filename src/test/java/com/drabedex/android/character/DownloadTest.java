/*
 * Robolectric tests of downloading songs from the shelf grid that MainTest shows, driven through
 * AppDriver against the BackendServer, which serves files from stubs/server/data and lists the
 * requests it received. setUp turns on Wi-Fi and waits for six items; taps on an item's picture
 * start, pause or resume its download. Checks read the card folder, the Dao's records, the item's
 * views, toasts and the request list. The helpers at the end find the grid and map a song to its
 * final file, its fifty_ temporary file and its served bytes.
 */
package com.drabedex.android.character;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.android.character.DBHelper.MySharedPreferences;
import com.drabedex.android.character.control.MyGridView;
import com.drabedex.android.character.control.MyGridViewItem;
import com.drabedex.android.character.dao.Dao;
import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.icss.entity.DownloadInfo;
import com.drabedex.android.character.util.Contast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Downloading a song from the shelf (Downloader, download_info) and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	AppDriver app;
	/**
	 * Built on the application context; used to seed and read the song, favourite and download
	 * records the app keeps.
	 */
	Dao dao;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		dao = new Dao(RuntimeEnvironment.getApplication());
		net(ConnectivityManager.TYPE_WIFI);
		app.start(MainTest.class);
		// song(i) and item(i) read the grid by position, so every test first waits for all six
		// items of the first page.
		app.until(() -> grid() != null && grid().getChildCount() == 6);
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void tappedSongsDownloadOneAfterAnother() throws Exception {
		SongEntity a = song(0), b = song(1);
		// A starts and is paused at once, after fetching its size and a first part. B, tapped
		// next, then downloads before A gets its turn again.
		tap(0);
		tap(0); // paused: A waits in the queue
		app.step(Duration.ZERO);
		tap(1);
		// A's turn comes while the favourite tab shows
		app.top().findViewById(R.id.fav_iv).performClick();
		app.until(() -> file(b).exists() && file(a).exists());
		// the shelf's items, off screen with nothing queued, hold no receiver
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction(MyGridViewItem.downstackNextFilter)).count());
		app.top().findViewById(R.id.iv_logo).performClick();
		assertEquals(View.GONE, item(0).findViewById(R.id.pause_iv).getVisibility());
		for (SongEntity s : new SongEntity[] { a, b }) {
			// For each song, the final file matches the served bytes, the temporary file is gone,
			// and a completion toast named the song.
			assertArrayEquals(served(s), Files.readAllBytes(file(s).toPath()));
			assertFalse(temp(s).exists());
			assertTrue(dao.isHasInfors(s.getMp4UrlSmall()));
			assertTrue(ShadowToast.showedToast(s.getSongName() + "下载完成!"));
		}
		// A: its size, its first part, and after B the rest
		assertEquals(3, fetches(a));
		assertEquals(2, fetches(b));
		List<Map<String, String>> r = app.server.requests();
		// B is fetched whole before the rest of A, so A's file is the last request the server saw.
		assertEquals("/files/" + name(a), r.get(r.size() - 1).get("path"));
		ProgressBar bar = item(1).findViewById(R.id.item_progressbar);
		// The bar counts bytes: its max is B's served length, and its progress reaches that max,
		// shown as 100%.
		assertEquals(served(b).length, bar.getMax());
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals("100%", ((TextView) item(1).findViewById(R.id.percent_progress_tv)).getText().toString());
	}

	@Test
	public void pauseAndResumeFromSavedRecords() throws Exception {
		SongEntity s = song(2);
		byte[] full = served(s);
		// Worked case: the temporary file has the full length, but only its first 50000 bytes are
		// written, all 0x5A, so any refetch of them would show up in the final file.
		int had = 50000;
		// an earlier run left the first bytes (marked) and its record
		try (RandomAccessFile f = new RandomAccessFile(temp(s), "rw")) {
			f.setLength(full.length);
			byte[] mark = new byte[had];
			Arrays.fill(mark, (byte) 0x5A);
			f.write(mark);
		}
		// This saved record for the song's URL is what lets the tap resume at 50000 instead of
		// zero; the bar check below proves the record was read.
		dao.saveInfos(Collections.singletonList(new DownloadInfo(0, 0, full.length - 1, had, s.getMp4UrlSmall())));
		tap(2);
		ProgressBar bar = item(2).findViewById(R.id.item_progressbar);
		assertEquals(had, bar.getProgress());
		tap(2); // pauses: requests stop
		assertEquals(View.VISIBLE, item(2).findViewById(R.id.pause_iv).getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		// Two windows of 300 ms real time: between them, neither the request count nor the saved
		// completed size may change while the download is paused.
		run(300);
		int asked = fetches(s);
		int done = dao.getInfos(s.getMp4UrlSmall()).get(0).getCompeleteSize();
		run(300);
		assertEquals(asked, fetches(s));
		assertEquals(done, dao.getInfos(s.getMp4UrlSmall()).get(0).getCompeleteSize());
		assertFalse(file(s).exists());
		tap(2); // resumes
		assertEquals(View.GONE, item(2).findViewById(R.id.pause_iv).getVisibility());
		assertEquals(done, bar.getProgress());
		app.until(() -> file(s).exists());
		assertEquals(asked + 1, fetches(s));
		// Exactly one more request finishes the file, and the marked bytes stay in place.
		Arrays.fill(full, 0, had, (byte) 0x5A); // the bytes it had are not fetched again
		assertArrayEquals(full, Files.readAllBytes(file(s).toPath()));
	}

	@Test
	public void refusalsDownloadNothing() throws Exception {
		SongEntity s = song(3);
		// A negative type clears the active network; each refusal is awaited through its toast.
		net(-1);
		tapFor(3, getString(R.string.no_net_tip));
		net(ConnectivityManager.TYPE_MOBILE);
		tapFor(3, getString(R.string.no_wifi_tip));
		net(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		tapFor(3, getString(R.string.no_sdcard_tip));
		// None of the three refusals reached the server or created a temporary file.
		assertEquals(0, fetches(s));
		assertTrue(dao.isHasInfors(s.getMp4UrlSmall()));
		assertFalse(temp(s).exists());
		// mobile network is enough with the 3G setting on
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		net(ConnectivityManager.TYPE_MOBILE);
		MySharedPreferences.getInstance(app.top()).saveBoolConfig("IS3G", true);
		tap(3);
		app.until(() -> file(s).exists());
	}

	@Test
	public void deleteMarkAsksThenForgetsSong() throws Exception {
		SongEntity x = song(4), y = song(5), z = song(0);
		// x is a favourite, so isHasSong shows whether a confirmed delete also drops that record.
		dao.saveFavSong(x);
		tap(4);
		app.until(() -> file(x).exists());
		// The negative button changes nothing: the file, the favourite and the delete mark all
		// stay.
		delete(4, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(file(x).exists());
		assertTrue(dao.isHasSong(String.valueOf(x.getSongId())));
		assertEquals(View.VISIBLE, item(4).findViewById(R.id.item_del_img).getVisibility());
		delete(4, DialogInterface.BUTTON_POSITIVE);
		assertFalse(file(x).exists());
		assertFalse(dao.isHasSong(String.valueOf(x.getSongId())));
		assertEquals(View.GONE, item(4).findViewById(R.id.item_del_img).getVisibility());
		tap(5);
		tap(5); // paused, still in the queue
		// Deleting y while it waits paused in the queue hides both its delete mark and its pause
		// mark.
		delete(5, DialogInterface.BUTTON_POSITIVE);
		assertTrue(dao.isHasInfors(y.getMp4UrlSmall()));
		assertEquals(View.GONE, item(5).findViewById(R.id.item_del_img).getVisibility());
		assertEquals(View.GONE, item(5).findViewById(R.id.pause_iv).getVisibility());
		// y's request count is taken now; after z downloads and the queue moves on, it must not
		// grow.
		int asked = fetches(y);
		tap(0);
		app.until(() -> file(z).exists());
		run(300);
		assertEquals(asked, fetches(y)); // the deleted one is not started again
		assertFalse(file(y).exists());
	}

	/**
	 * Taps the delete mark, presses the given button on the newest alert dialog, then runs one
	 * turn so posted work and finished activities are handled.
	 */
	void delete(int i, int button) {
		item(i).findViewById(R.id.item_del_img).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		app.step(Duration.ZERO);
	}

	/**
	 * Taps, then waits until the latest toast has the given text; fails after AppDriver's ten
	 * seconds.
	 */
	void tapFor(int i, String toast) {
		tap(i);
		app.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * A real-time loop of 10 ms looper steps with 5 ms sleeps, so background download threads also
	 * get time to run.
	 */
	void run(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(5)) {
			app.step(Duration.ofMillis(10));
		}
	}

	int fetches(SongEntity s) {
		// Locks the list while streaming it, because the server can add entries from its own
		// threads meanwhile, then counts the requests for this song's file path.
		synchronized (app.server.requests()) {
			return (int) app.server.requests().stream().filter(r -> r.get("path").equals("/files/" + name(s))).count();
		}
	}

	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * A type below 0 leaves no active network; any other value gives a connected network of that
	 * ConnectivityManager type, such as TYPE_WIFI.
	 */
	static void net(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	MyGridView grid() {
		// Returns null until an activity is on top, so until() conditions can poll this early.
		return app.top() == null ? null : find(app.top().getWindow().getDecorView());
	}

	/**
	 * Depth-first with children in order: returns the first MyGridView found, or null if the tree
	 * has none.
	 */
	static MyGridView find(View v) {
		if (v instanceof MyGridView) {
			return (MyGridView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			MyGridView g = find(((ViewGroup) v).getChildAt(i));
			if (g != null) {
				return g;
			}
		}
		return null;
	}

	SongEntity song(int i) {
		return (SongEntity) grid().getAdapter().getItem(i);
	}

	MyGridViewItem item(int i) {
		// Child i of the grid, which matches adapter position i while the first page is laid out
		// from position 0.
		return (MyGridViewItem) grid().getChildAt(i);
	}

	void tap(int i) {
		item(i).findViewById(R.id.item_img_bg).performClick();
	}

	static String name(SongEntity s) {
		// Takes the text after the last slash, e.g. .../files/song1.mp4 gives song1.mp4; the
		// server serves that name under /files/.
		return s.getMp4UrlSmall().substring(s.getMp4UrlSmall().lastIndexOf('/') + 1);
	}

	static File file(SongEntity s) {
		return new File(Contast.FOLDER_FILE + name(s));
	}

	static File temp(SongEntity s) {
		return new File(Contast.FOLDER_FILE + "fifty_" + name(s));
	}

	static byte[] served(SongEntity s) throws Exception {
		// Reads from the same stubs/server/data folder the default AppDriver serves, relative to
		// the working directory.
		return Files.readAllBytes(new File("stubs/server/data/files/" + name(s)).toPath());
	}
}

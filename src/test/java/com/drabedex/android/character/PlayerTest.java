/*
 * Robolectric tests of VideoPlayer, favourites and the sleep timer, most of them opened from
 * MainTest through AppDriver after song files are copied from stubs/server/data onto the card.
 * open() taps the first shelf item and waits for the player. Checks then read the VideoView
 * shadow, the Dao, MySharedPreferences, the server's request list and the services AppDriver
 * created. The sleep test moves the main looper's clock through AppDriver.step, so twenty minutes
 * of countdown pass without real waiting.
 */
package com.drabedex.android.character;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabedex.android.character.DBHelper.MySharedPreferences;
import com.drabedex.android.character.control.MyGridView;
import com.drabedex.android.character.dao.Dao;
import com.drabedex.android.character.domain.SongEntity;
import com.drabedex.android.character.service.SleepServer;
import com.drabedex.android.character.util.Contast;
import com.drabedex.android.character.util.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The player, favourites and the sleep timer, from MainTest with song 1 on the card. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private AppDriver app;
	/**
	 * Set by open(); item() and the back-navigation checks read from it.
	 */
	private MainTest main;

	@Before
	public void setUp() throws Exception {
		// No network is chosen here; the test that downloads again sets Wi-Fi itself.
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.close();
	}

	/** A song's file on the card (no download_info: downloaded). */
	private static File onCard(int songId) throws Exception {
		File f = new File(Contast.FOLDER_FILE + "song" + songId + ".mp4");
		f.getParentFile().mkdirs();
		// Files.copy without options throws if the target already exists, so each id can be placed
		// only once.
		Files.copy(new File("stubs/server/data/files/" + f.getName()).toPath(), f.toPath());
		return f;
	}

	/** Song 1 on the card, MainTest, a tap on its picture. */
	private VideoPlayer open() throws Exception {
		onCard(1);
		main = app.start(MainTest.class);
		item().findViewById(R.id.item_img_bg).performClick();
		return app.waitFor(VideoPlayer.class);
	}

	/** The first item of the page MainTest shows (song 1 on the shelf, sorted by id). */
	private View item() {
		// Polls until the page grid exists and has a child, since the shelf fills in after the
		// activity starts.
		app.until(() -> DownloadTest.find(main.findViewById(R.id.main_page_layout)) != null
				&& DownloadTest.find(main.findViewById(R.id.main_page_layout)).getChildCount() > 0);
		MyGridView g = DownloadTest.find(main.findViewById(R.id.main_page_layout));
		// Guards the taps that follow: the first item must be song 1.
		assertEquals(1, ((SongEntity) g.getAdapter().getItem(0)).getSongId());
		return g.getChildAt(0);
	}

	private boolean played() {
		List<Map<String, String>> r = app.server.requests();
		synchronized (r) {
			// A play record for song 1 is a request to this play path carrying songId 1.
			return r.stream().anyMatch(m -> "/app/9/play.php".equals(m.get("path")) && "1".equals(m.get("songId")));
		}
	}

	@Test
	public void playsTheDownloadedSongAndRecordsThePlay() throws Exception {
		VideoPlayer p = open();
		VideoView vv = p.findViewById(R.id.video_player_vv);
		// The player opens the card file directly: the folder plus song1.mp4.
		assertEquals(Contast.FOLDER_FILE + "song1.mp4", shadowOf(vv).getVideoPath());
		app.until(this::played);
		p.findViewById(R.id.video_back).performClick();
		// Back finishes the player, AppDriver destroys it, and MainTest is on top again.
		app.until(p::isDestroyed);
		assertEquals(main, app.top());
	}

	@Test
	public void unplayableFileGoesBackToTheShelfAndDownloadsAgain() throws Exception {
		// Wi-Fi is needed because the error path downloads the song again.
		DownloadTest.net(ConnectivityManager.TYPE_WIFI);
		VideoPlayer p = open();
		File f = new File(Contast.FOLDER_FILE + "song1.mp4");
		VideoView vv = p.findViewById(R.id.video_player_vv);
		// Calls the player's error listener directly; it reports the error as handled, deletes the
		// file and finishes the player.
		assertTrue(shadowOf(vv).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertFalse(f.exists());
		assertTrue(p.isFinishing());
		app.until(f::exists); // the shelf item fetched it again
		// The fetched file equals the served one byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/song1.mp4").toPath()),
				Files.readAllBytes(f.toPath()));
		item().findViewById(R.id.item_img_bg).performClick();
		VideoPlayer again = app.waitFor(VideoPlayer.class);
		// A fresh player instance, not the finished one.
		assertNotSame(p, again);

		// from the favourite tab: the item shown there downloads it, not the shelf out of sight
		again.findViewById(R.id.fav_btn).performClick();
		again.findViewById(R.id.video_back).performClick();
		app.waitFor(MainTest.class);
		main.findViewById(R.id.fav_iv).performClick();
		View fav = item();
		fav.findViewById(R.id.item_img_bg).performClick();
		vv = app.waitFor(VideoPlayer.class).findViewById(R.id.video_player_vv);
		shadowOf(vv).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		TextView percent = fav.findViewById(R.id.percent_progress_tv);
		// Done means the favourite item's own percent reads 100% and its bar is hidden.
		app.until(() -> "100%".equals(percent.getText().toString())
				&& fav.findViewById(R.id.item_progressbar).getVisibility() == View.GONE);
		assertTrue(f.exists());
	}

	@Test
	public void favouriteButtonAndFavouriteTab() throws Exception {
		VideoPlayer p = open();
		Dao dao = new Dao(p);
		ImageButton fav = p.findViewById(R.id.fav_btn);
		// The icon's source resource tracks the favourite state, which the Dao reports through
		// isHasSong.
		assertEquals(R.drawable.colnormal, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick();
		assertTrue(dao.isHasSong("1"));
		assertEquals(R.drawable.collight, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick();
		assertFalse(dao.isHasSong("1"));
		assertEquals(R.drawable.colnormal, shadowOf(fav.getDrawable()).getCreatedFromResId());
		fav.performClick(); // back in, for the favourite tab
		p.findViewById(R.id.video_back).performClick();
		app.waitFor(MainTest.class);

		// The song at index 1 of zeroToTwoList, id 2 as checked below, joins song 1 in favourites.
		dao.saveFavSong(MyApplication.zeroToTwoList.get(1));
		main.findViewById(R.id.fav_iv).performClick();
		View deleted = item();
		// Deletes song 1 on the favourite tab through the dialog's positive button.
		deleted.findViewById(R.id.item_del_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MyGridView g = DownloadTest.find(main.findViewById(R.id.main_page_layout));
		// The page drops to one item: song 2, shown in a new view.
		app.until(() -> g.getChildCount() == 1);
		assertFalse(dao.isHasSong("1"));
		assertEquals(2, ((SongEntity) g.getAdapter().getItem(0)).getSongId());
		assertTrue("the deleted item left the page", g.getChildAt(0) != deleted);
		// Deleting from favourites keeps the song's file on the card.
		assertTrue(new File(Contast.FOLDER_FILE + "song1.mp4").exists());
	}

	@Test
	public void sleepTimerCountsDownAcrossSongsAndExits() throws Exception {
		// Song 2 goes on the card too, for the song change later.
		onCard(2);
		VideoPlayer p = open();
		p.findViewById(R.id.sleeplight_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Finishing with no time chosen starts no SleepServer, since the saved time is still 0.
		d.findViewById(R.id.finish_btn).performClick();
		app.step(Duration.ofSeconds(2));
		assertTrue("no sleep time: no countdown", app.services.isEmpty());

		p.findViewById(R.id.sleeplight_btn).performClick();
		Dialog s = ShadowDialog.getLatestDialog();
		assertTrue(s instanceof SpinnerDialog);
		s.findViewById(R.id.two_btn).performClick();
		// two_btn stores 1200 seconds, that is 20 minutes, and marks that choice with its hook.
		assertEquals(1200, MySharedPreferences.getInstance(p).getIntConfig("DISTANCT_SLEEP"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.two_hook).getVisibility());
		s.findViewById(R.id.finish_btn).performClick();
		// One turn lets AppDriver create the SleepServer that the dialog started.
		app.step(Duration.ZERO);
		assertNotNull(app.services.get(SleepServer.class.getName()));

		TextView left = p.findViewById(R.id.distanct_tv), unit = p.findViewById(R.id.sleep_unit_tv);
		app.step(Duration.ofSeconds(1));
		// Worked count: 1200 seconds less 1 leaves 1199, shown as 19 minutes, so minutes are
		// rounded down.
		assertEquals("19 分钟", left.getText() + " " + unit.getText());
		app.step(Duration.ofSeconds(599));
		// After 600 seconds in all, 600 seconds are left: exactly 10 minutes.
		assertEquals("10 分钟", left.getText() + " " + unit.getText());

		// back, and song 2: the countdown goes on where it was
		Object sleep = app.services.get(SleepServer.class.getName());
		p.findViewById(R.id.video_back).performClick();
		app.step(Duration.ZERO);
		DownloadTest.find(main.findViewById(R.id.main_page_layout)).getChildAt(1).findViewById(R.id.item_img_bg).performClick();
		// Two turns let the VideoPlayer the tap started be created and reach the top.
		app.step(Duration.ZERO);
		app.step(Duration.ZERO);
		VideoPlayer p2 = (VideoPlayer) app.top();
		// The new player received song 2 through the SONG_ENTITY_KEY extra.
		assertEquals(2, ((SongEntity) p2.getIntent().getSerializableExtra("SONG_ENTITY_KEY")).getSongId());
		assertSame(sleep, app.services.get(SleepServer.class.getName()));
		left = p2.findViewById(R.id.distanct_tv);
		unit = p2.findViewById(R.id.sleep_unit_tv);
		app.step(Duration.ofSeconds(100));
		// 1200 - 600 - 100 = 500 seconds left, shown as 8 minutes.
		assertEquals("8 分钟", left.getText() + " " + unit.getText());
		app.step(Duration.ofSeconds(440));
		// At 60 seconds left the unit changes to seconds; at 1 second left the player is still
		// open.
		assertEquals("60 秒", left.getText() + " " + unit.getText());
		app.step(Duration.ofSeconds(59));
		assertEquals("1 秒", left.getText() + " " + unit.getText());
		assertFalse(p2.isFinishing());
		app.step(Duration.ofSeconds(1));
		// At zero, both the player and MainTest finish.
		assertTrue(p2.isFinishing() && main.isFinishing());
	}

	@Test
	public void dialogHookForSavedTimeAnd3GSwitch() {
		// A plain activity is enough to host the dialog.
		Activity a = Robolectric.setupActivity(Activity.class);
		// 2700 seconds is 45 minutes, so the dialog hooks the four_five choice and not two.
		MySharedPreferences.getInstance(a).saveIntConfig("DISTANCT_SLEEP", 2700);
		SpinnerDialog d = new SpinnerDialog(a);
		assertEquals(View.VISIBLE, d.findViewById(R.id.four_five_hook).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.two_hook).getVisibility());
		// woff_btn turns the 3G setting on and swaps to won_btn; won_btn turns the setting off
		// again.
		d.findViewById(R.id.woff_btn).performClick();
		assertTrue(Tools.getIS3G(a));
		assertEquals(View.VISIBLE, d.findViewById(R.id.won_btn).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.woff_btn).getVisibility());
		d.findViewById(R.id.won_btn).performClick();
		assertFalse(Tools.getIS3G(a));
		assertEquals(View.VISIBLE, d.findViewById(R.id.woff_btn).getVisibility());
	}
}

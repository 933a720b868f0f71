/*
 * Robolectric tests of the start screen's version check and of the PhpClient API client. Welcome
 * queries the server's version endpoint and goes on to MainTest when it is up to date or the
 * server is gone. For the update path, the server's data is copied to a temporary folder and its
 * version is raised, and the update dialog is then driven through OK, cancel, back and a missing
 * file. dialog() blocks until the latest alert dialog is showing with an exact message.
 */
package com.drabedex.android.character;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.drabedex.android.character.request.AgeRequest;
import com.drabedex.android.character.util.Tools;
import com.welravia.android.api.ApiRuleException;
import com.welravia.android.api.PhpClient;
import com.welravia.android.api.request.DemoRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

/** The start with its version check, and the API client. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Holds a copy of the server data, so edits to versions.json leave the files under stubs
	 * untouched.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Each test makes its own driver, because the update test needs one that serves from the
	 * copied folder.
	 */
	private AppDriver app;

	@After
	public void close() {
		app.close();
	}

	@Test
	public void welcomeGoesOnWhenUpToDateOrTheCheckFails() throws Exception {
		app = new AppDriver();
		app.start(Welcome.class);
		app.waitFor(MainTest.class);
		// The version request must go to the version path and carry keyName ANDROID_KEY.
		assertTrue(app.server.requests().stream().anyMatch(r -> r.get("path").equals("/app/9/version.php")
				&& "ANDROID_KEY".equals(r.get("keyName"))));

		// A start with the server stopped must still reach MainTest.
		app.server.stop();
		app.start(Welcome.class);
		app.waitFor(MainTest.class);
	}

	@Test
	public void newerVersionOffersTheUpdate() throws Exception {
		Path data = tmp.getRoot().toPath().resolve("data");
		Path src = new File("stubs/server/data").toPath();
		// Files.walk lists a directory before the entries under it, and src itself first, so every
		// directory is created before the files copied into it.
		try (Stream<Path> all = Files.walk(src)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Files.copy(p, data.resolve(src.relativize(p).toString()));
			}
		}
		Path versions = data.resolve("versions.json");
		// The literal text replace needs the exact spacing in the file; if it does not match, no
		// version is raised and the wait for the update dialog never ends.
		Files.writeString(versions, Files.readString(versions).replace("\"sversion\": \"1\"", "\"sversion\": \"2\""));
		app = new AppDriver(data.toFile());

		// OK: the update file comes to the card, then the install offer (not pressed: System.exit)
		app.start(Welcome.class);
		AlertDialog update = dialog("检测到新版本,点击确定进行下载!");
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("升级文件下载完成，点击确定安装?");
		// The downloaded file on the card must match the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(data.resolve("files/character.apk")),
				Files.readAllBytes(new File(Tools.getSDPath(), "character.apk").toPath()));
		assertTrue(app.top() instanceof Welcome);

		// Cancel: on to the shelf after 1 s
		Welcome second = app.start(Welcome.class);
		// Waits for a dialog other than the first update dialog whose message starts with that
		// text, so the dialog from the first start is not picked up again.
		app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != update
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("检测到"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.step(Duration.ZERO);
		// At 900 ms after the cancel, Welcome is still on top; MainTest only follows later.
		app.step(Duration.ofMillis(900));
		assertSame(second, app.top());
		app.waitFor(MainTest.class);

		// the back key closes the dialog: on to the shelf as well
		app.start(Welcome.class);
		dialog("检测到新版本,点击确定进行下载!").onBackPressed();
		app.waitFor(MainTest.class);

		// a file the server lacks: the error dialog, and nothing on the card
		Files.writeString(versions, Files.readString(versions).replace("character.apk", "kids-songs-2.4.apk"));
		app.start(Welcome.class);
		dialog("检测到新版本,点击确定进行下载!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialog("文件下载出错，请稍后重试！");
		assertFalse(new File(Tools.getSDPath(), "kids-songs-2.4.apk").exists());
	}

	/**
	 * String.valueOf turns a null message into "null", so it can never equal the expected text.
	 */
	private AlertDialog dialog(String message) {
		app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void apiClientChecksThenPostsAndParses() throws Exception {
		app = new AppDriver();
		Context c = RuntimeEnvironment.getApplication();
		PhpClient client = new PhpClient(c.getString(R.string.client_url), "k", "s", c);
		// A DemoRequest with no fields set is rejected with ApiRuleException, and since nothing
		// reached the server, the check runs before any post.
		assertThrows(ApiRuleException.class, () -> client.execute(new DemoRequest()));
		assertTrue(app.server.requests().isEmpty());

		DemoRequest demo = new DemoRequest();
		demo.setConferenceId(7L);
		demo.setAgendDate("2012-05-01");
		// the stand-in has no such method: 404 -> IOException, but the post reached it
		assertThrows(IOException.class, () -> client.execute(demo));
		// The first recorded request holds the method path and the form fields as sent.
		assertEquals("/hyy.agendaInfos.get", app.server.requests().get(0).get("path"));
		assertEquals("7", app.server.requests().get(0).get("conferenceId"));
		assertEquals("2012-05-01", app.server.requests().get(0).get("agendDate"));

		// AgeRequest's answer parses into three ages, each shown here as id:name.
		assertEquals("1:0-2岁 2:3-4岁 3:5-6岁", String.join(" ", client.execute(new AgeRequest()).getAges().stream()
				.map(a -> a.getAgeId() + ":" + a.getAgeName()).toArray(String[]::new)));
	}
}

package com.drabedex.android.character;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host here (README: "Start"): the backend stand-in, then the launcher
 * activity Welcome, and the app's own flow from there. Prints the screen it reached and saves a
 * PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.start(Welcome.class);
			app.waitFor(MainTest.class);
			app.until(() -> !MyApplication.zeroToTwoList.isEmpty());
			// lets the pictures arrive
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				app.step(java.time.Duration.ofMillis(50));
				Thread.sleep(20);
			}
			Activity top = app.top();
			View root = top.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Reached " + top.getClass().getSimpleName() + " showing "
					+ MyApplication.zeroToTwoList.size() + " songs; screen saved to " + png.getAbsolutePath());
		} finally {
			app.close();
		}
	}
}

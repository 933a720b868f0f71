package com.drabedex.android.character;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;

import com.drabedex.android.character.util.Contast;
import com.drabedex.android.character.util.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Runs the app as Android would under Robolectric: every activity or service that the app starts
 * is created in turn, finished activities are destroyed, and the backend stand-in is reached
 * through the JVM's proxy setting.
 */
public class AppDriver {
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	public final BackendServer server;

	/**
	 * Starts the backend stand-in on a free port over the given data folder, points the JVM's proxy
	 * setting at it, mounts the card and clears what an earlier run left in the app's statics.
	 */
	public AppDriver(File data) throws IOException {
		server = new BackendServer(data);
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Contast.FOLDER_FILE = Tools.getSDPath() + "/example/sanzijing/";
		Contast.songList.clear();
		Contast.isDownLoadStatu = false;
		MyApplication.zeroToTwoList.clear();
		MyApplication.threeTofourList.clear();
		MyApplication.fiveToSixList.clear();
	}

	public AppDriver() throws IOException {
		this(new File(System.getProperty("user.dir"), "stubs/server/data"));
	}

	public void close() {
		server.stop();
	}

	public <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		activities.add(c);
		return c.get();
	}

	/** The newest activity that is not finishing. */
	public Activity top() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (!a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	/** One turn of the app: the main looper runs what is due, then started components are created. */
	public void step(Duration advance) {
		shadowOf(Looper.getMainLooper()).idleFor(advance);
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = services.remove(i.getComponent().getClassName());
			if (s != null) {
				s.destroy();
			}
		}
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(name);
			if (s == null) {
				s = Robolectric.buildService(load(name).asSubclass(Service.class), i).create();
				services.put(name, s);
			}
			s.startCommand(0, 1);
		}
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName cn = i.getComponent();
			if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
				continue;
			}
			Activity same = top();
			if (same != null && same.getClass().getName().equals(cn.getClassName()) && !standard(cn)) {
				controllerOf(same).newIntent(i);
			} else {
				start(load(cn.getClassName()).asSubclass(Activity.class), i);
			}
		}
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	/** Runs the app until the condition holds; fails after ten seconds of real time. */
	public void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there; top: " + top());
			}
			step(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> cls) {
		until(() -> top() != null && cls.isInstance(top()));
		return (T) top();
	}

	private ActivityController<? extends Activity> controllerOf(Activity a) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new IllegalStateException();
	}

	private static boolean standard(ComponentName cn) {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(cn, 0).launchMode
					== ActivityInfo.LAUNCH_MULTIPLE;
		} catch (Exception e) {
			return true;
		}
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

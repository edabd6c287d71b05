package com.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.appstoreclient.MainActivity;
import com.dalmelia.apdemo.async.TCPAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import store.StoreServer;

/**
 * Shared set-up: the store stand-in with fresh data, mounted external storage, and helpers that
 * let the main looper run while the app waits on its worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;

	@Before
	public void startStore() {
		StoreServer.start();
		StoreServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// one external storage root for the whole run, as on a device, where the app's static
		// paths are taken once; emptied before each test
		File sdcard = new File("target/sdcard").getAbsoluteFile();
		delete(sdcard);
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void closeRobotLinks() {
		TCPAsyncTask.getAsyncTask().close();
		waitFor("the robot links to close", new Callable<Boolean>() {
			public Boolean call() {
				return !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()
						&& !TCPAsyncTask.getAsyncTask().getFileConnetState();
			}
		});
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Runs the main looper, with its clock keeping pace with real time, until the condition holds,
	 * or fails after ten seconds.
	 */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static void waitForAdapter(final android.widget.AdapterView<?> view) {
		waitFor("a filled list", new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null && view.getAdapter().getCount() > 0;
			}
		});
	}

	protected static void waitForText(final TextView view, final String text) {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Starts the home screen as the app does and waits until its three sections are loaded. */
	protected MainActivity startHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForAdapter((android.widget.ListView) main.findViewById(android.R.id.list));
		return main;
	}

	/** Builds and shows the activity that the given one started last. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** What the store stand-in answers to a GET, to see what the app changed there. */
	protected static String storeGet(String path) {
		try (java.io.InputStream in = new java.net.URL("http://www.market.example:81" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** All text shown under a view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}

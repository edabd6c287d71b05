/*
 * Covers launch: SplashActivity shows an image, then after a delay starts GuideActivity on first
 * run, or MainActivity once the guide's button has stored "false" under "guide_activity" in
 * "my_pref". Tests advance the main looper's clock with idleFor instead of sleeping, and AppTest's
 * next and startHome pick up the started activity. The home list's sections from the store and the
 * no-network notice, both as text and as a toast, are checked too.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.appstoreclient.GuideActivity;
import com.app.appstoreclient.MainActivity;
import com.app.appstoreclient.R;
import com.app.appstoreclient.SplashActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Splash, guide on the first run, home screen after; the home sections; the network notice. */
public class StartTest extends AppTest {

	private SplashActivity splash() {
		// The launcher intent from the package manager gives the splash the same intent a
		// home-screen tap would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
	}

	@Test
	public void firstRunShowsTheGuideWhichOpensHomeAndIsRemembered() {
		SplashActivity splash = splash();
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ImageView);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GuideActivity guide = next(splash, GuideActivity.class);
		ViewGroup guideContent = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		((Button) guideContent.getChildAt(1)).performClick();
		next(guide, MainActivity.class);
		assertEquals("false", app.getSharedPreferences("my_pref", Context.MODE_PRIVATE)
				.getString("guide_activity", ""));

		SplashActivity again = splash();
		// Two seconds are enough once the guide has been seen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent home = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("isAlive", home.getStringExtra("isAlive"));
	}

	@Test
	public void splashStartsWhenTheAppTargetsAndroid7() {
		// Set on the app info before the splash is built, so it decides the behaviour from its
		// first call.
		app.getApplicationInfo().targetSdkVersion = 24;
		SplashActivity splash = splash();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		next(splash, GuideActivity.class);
	}

	@Test
	public void withoutNetworkHomeShowsTheNotice() {
		// Marking the guide as seen sends the splash straight home, where a null active network
		// shows the notice.
		app.getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit().putString("guide_activity", "false").commit();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SplashActivity splash = splash();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = next(splash, MainActivity.class);
		assertEquals(app.getString(R.string.no_wifi),
				((android.widget.TextView) main.findViewById(R.id.no_wifi_text)).getText().toString());
	}

	@Test
	public void homeShowsTheThreeSectionsFromTheStore() {
		MainActivity main = startHome();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		List<String> shown = texts(list);
		assertEquals("限时免费", shown.get(0));
		// free apps, then hot (by downloads) and new (by date)
		assertTrue(shown.toString(), shown.containsAll(List.of("Calculator Pad", "Dance Show", "Math Quiz")));
		int hot = shown.indexOf("热门推荐");
		// In the hot section, "Dance Show" sits two entries after the section header.
		assertEquals("Dance Show", shown.get(hot + 2));
		// One adapter item per section, three in all.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void losingTheNetworkIsTold() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The sticky broadcast is already there when home registers its receiver, yet it must not
		// toast; only a later broadcast does.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		startHome();
		assertNull(ShadowToast.getTextOfLatestToast());

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
	}
}

package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.app.appstoreclient.GuideActivity;
import com.app.appstoreclient.SplashActivity;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import robot.RobotServer;
import store.StoreServer;

/**
 * The app's start, with Robolectric as the Android host (no device here): starts the store and
 * robot stand-ins, launches the manifest's launcher activity, follows it (through the guide on a
 * first run) to the home screen, waits for the store's sections and writes a screenshot of the
 * home screen to target/home.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void run() throws Exception {
		StoreServer.start();
		RobotServer.start();
		GlobalConfig.BROADCAST_IP = "127.0.0.1";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Robolectric only records a startActivity call and does not launch the activity, so
		// startNext reads the recorded intent and builds that activity by hand.
		activity = startNext(activity);
		if (activity instanceof GuideActivity) {
			ViewGroup guide = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			((Button) guide.getChildAt(1)).performClick();
			activity = startNext(activity);
		}
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric also only records startService, so the service is created and given its
		// start command here explicitly; without this step it would never run.
		Robolectric.buildService(DalmeliaService.class, service).create().startCommand(0, 1);

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		long end = System.currentTimeMillis() + 20000;
		while ((list.getAdapter() == null || list.getChildCount() < 3) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		if (list.getAdapter() == null) {
			throw new IllegalStateException("the home screen got no data from the store");
		}
		// let the icons arrive
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("home screen: " + png.getAbsolutePath());
	}

	private static Activity startNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

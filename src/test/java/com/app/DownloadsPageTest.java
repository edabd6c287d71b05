/*
 * Checks the Downloads page, which lists the APK files in Constant.APP_FILE_PATH that have
 * DatabaseHelper rows. The downloaded helper puts a file and its row in place before the page
 * opens. The rows helper reads each list row's name and type, and touch sends raw MotionEvents to
 * the pull-to-refresh view for pulls and swipes. The tests cover listing and pull refresh, removal
 * of empty or unrecorded files, swipe-to-delete through an action sheet, and the install prompt.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.app.appstoreclient.DownloadActivity;
import com.app.appstoreclient.MainActivity;
import com.app.appstoreclient.R;
import com.app.base.Constant;
import com.app.utils.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Downloads page lists downloaded APKs, refreshes, deletes and installs. */
public class DownloadsPageTest extends AppTest {

	/** Leaves an APK as a finished download leaves it: in the download folder with its row. */
	private void downloaded(String apkName, String type, String design) throws Exception {
		File apk = new File(Constant.APP_FILE_PATH, apkName);
		apk.getParentFile().mkdirs();
		Files.copy(new File("stubs/data/apk/" + apkName).toPath(), apk.toPath());
		// The helper is constructed on the app context before the static add call, and the
		// instance itself is not kept.
		new DatabaseHelper(app);
		// The status is the downloaded label a finished download records, and the UUID is built
		// from the file name, so calc_pad.apk gets uuid-calc_pad.apk.
		DatabaseHelper.add("uuid-" + apkName, apkName, type, design, null, "已下载", "1.0");
	}

	private DownloadActivity openPage() {
		MainActivity main = startHome();
		main.findViewById(R.id.radio_button4).performClick();
		return next(main, DownloadActivity.class);
	}

	private static ListView list(DownloadActivity page) {
		// Runs the pending main-looper work so the list reflects the latest scan or refresh before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) page.findViewById(R.id.download_list);
	}

	private static Set<String> rows(DownloadActivity page) {
		ListView list = list(page);
		Set<String> rows = new HashSet<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> row = texts(list.getChildAt(i));
			// Keys each row by its first and third texts, the name and the prefixed type; the
			// second text, the size, only has to end in M.
			rows.add(row.get(0) + "|" + row.get(2));
			assertTrue(row.get(1).endsWith("M"));
		}
		return rows;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Meta state is 0; the event is recycled after dispatch because obtain takes it from a
		// shared pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).get(0).equals(name)) {
				return i;
			}
		}
		// Fails the test when no row's first text matches the name.
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void listsDownloadsAndRefreshesOnPull() throws Exception {
		downloaded("calc_pad.apk", "通用", "0");
		downloaded("dance_show.apk", "氪系列", "1");
		DownloadActivity page = openPage();
		assertEquals(Set.of("Calculator Pad|平板/通用", "Dance Show|机器人/氪系列"), rows(page));

		downloaded("math_quiz.apk", "通用", "0");
		View pull = page.findViewById(R.id.pull_to_refresh_down);
		// A downward drag from y=20 to y=300 triggers the refresh. The header, the container's
		// first child, shows during the refresh and is hidden after two seconds of looper time, by
		// which point the new APK is listed.
		touch(pull, MotionEvent.ACTION_DOWN, 100, 20);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 60);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 300);
		touch(pull, MotionEvent.ACTION_UP, 100, 300);
		assertEquals(View.VISIBLE, ((ViewGroup) pull).getChildAt(0).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, ((ViewGroup) pull).getChildAt(0).getVisibility());
		assertEquals(3, rows(page).size());
	}

	@Test
	public void emptyOrUnrecordedFilesAreRemovedAndTheOthersListed() throws Exception {
		downloaded("calc_pad.apk", "通用", "0");
		File unrecorded = new File(Constant.APP_FILE_PATH, "math_quiz.apk");
		Files.copy(new File("stubs/data/apk/math_quiz.apk").toPath(), unrecorded.toPath());
		// interrupted downloads; the page scans the folder three times as it opens
		for (String name : new String[] { "a.apk", "b.apk", "c.apk" }) {
			// Zero-byte files must be deleted by the page, as must the unrecorded math_quiz.apk,
			// leaving only the recorded, non-empty APK.
			new File(Constant.APP_FILE_PATH, name).createNewFile();
		}
		DownloadActivity page = openPage();
		// The adapter must hold one item, matching the single file left in the folder.
		assertEquals(1, list(page).getAdapter().getCount());
		assertEquals(Set.of("Calculator Pad|平板/通用"), rows(page));
		assertEquals(List.of("calc_pad.apk"), List.of(new File(Constant.APP_FILE_PATH).list()));
	}

	@Test
	public void swipeShowsDeleteAndTheActionSheetConfirmsIt() throws Exception {
		downloaded("calc_pad.apk", "通用", "0");
		downloaded("math_quiz.apk", "通用", "0");
		DownloadActivity page = openPage();
		ListView list = list(page);
		int row = rowOf(list, "Math Quiz");
		View rowView = list.getChildAt(row);
		View delete = rowView.findViewById(R.id.delete_action);
		assertEquals(View.GONE, delete.getVisibility());

		// Swipes left from x=250 to x=60 through the row's vertical centre, sending the events to
		// the container that holds the list.
		float y = rowView.getTop() + rowView.getHeight() / 2f;
		View pull = page.findViewById(R.id.pull_to_refresh_down);
		touch(pull, MotionEvent.ACTION_DOWN, 250, y);
		touch(pull, MotionEvent.ACTION_MOVE, 200, y);
		touch(pull, MotionEvent.ACTION_MOVE, 60, y);
		touch(pull, MotionEvent.ACTION_UP, 60, y);
		assertEquals(View.VISIBLE, delete.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		// After layout the delete action must be as wide as the delete_action_len dimension.
		assertEquals(page.getResources().getDimensionPixelSize(R.dimen.delete_action_len), delete.getWidth());

		delete.performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Confirming in the action sheet removes both the file and its row, relists the page and
		// hides the delete action again.
		sheet.findViewById(R.id.content).performClick();
		assertFalse(new File(Constant.APP_FILE_PATH, "math_quiz.apk").exists());
		assertEquals(null, DatabaseHelper.query("math_quiz.apk"));
		assertEquals(Set.of("Calculator Pad|平板/通用"), rows(page));
		assertEquals(View.GONE, delete.getVisibility());
	}

	@Test
	public void tappingATabletAppOffersTheInstallOrSaysItIsInstalled() throws Exception {
		downloaded("calc_pad.apk", "通用", "0");
		DownloadActivity page = openPage();
		ListView list = list(page);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog ask = latestDialog();
		// While the package is not installed, a tap asks whether to install, and confirming starts
		// the installer on the saved APK.
		assertEquals("是否安装。", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + new File(Constant.APP_FILE_PATH, "calc_pad.apk").getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		PackageInfo installed = new PackageInfo();
		// Once a package with this name is known as installed, the same tap only reports that the
		// app is installed, so the page matches this APK to that package name.
		installed.packageName = "com.example.calcpad";
		shadowOf(app.getPackageManager()).installPackage(installed);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("已安装完毕。", shadowOf(latestDialog()).getMessage().toString());
	}
}

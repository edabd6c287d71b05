/*
 * Exercises the two download paths, starting with the detail dialog's download button. That path
 * saves the APK itself, raises the store's download count and starts the installer. The other path
 * is a grid cell's download button, which goes through a purchase check and hands a free app to
 * the system DownloadManager. Each path records a DatabaseHelper row keyed by the APK file name,
 * and the tests read those rows, the files on disk and the store's state through storeGet.
 * DownloadUtils and DownUtil are also driven directly, and the last tests walk the pay-password
 * page through its checks and registration.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.appstoreclient.MainActivity;
import com.app.appstoreclient.MoreActivity;
import com.app.appstoreclient.R;
import com.app.appstoreclient.RegisterPayPwd;
import com.app.base.Constant;
import com.app.base.MD5Pass;
import com.app.component.OnClickGridItem;
import com.app.entity.ApkStatus;
import com.app.entity.GameDetailItem;
import com.app.utils.DatabaseHelper;
import com.app.utils.DownUtil;
import com.app.utils.DownloadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** Download from the detail dialog; from a grid cell, with the purchase check; the pay password. */
@Config(shadows = LegacyStorageRequest.class)
public class DownloadTest extends AppTest {

	/**
	 * Row 0 of the home list is the free section and row 1 the hot section; the cast needs the row
	 * to hold a gridview.
	 */
	private static GridView homeGrid(MainActivity main, int row) {
		ListView home = (ListView) main.findViewById(android.R.id.list);
		return (GridView) home.getChildAt(row).findViewById(R.id.gridview);
	}

	@Test
	public void dialogDownloadsTheApkAndCountsIt() {
		MainActivity main = startHome();
		GridView free = homeGrid(main, 0);
		free.performItemClick(free.getChildAt(0), 0, 0);
		AlertDialog dialog = latestDialog();
		TextView download = (TextView) dialog.findViewById(R.id.detail_download);
		download.performClick();
		// The button text changes to the downloaded label only when the download has finished, so
		// the checks below run after it.
		waitForText(download, "已下载");

		File apk = new File(Constant.APP_FILE_PATH, "calc_pad.apk");
		assertTrue(apk.length() > 0);
		// Besides the copy in APP_FILE_PATH, a second copy is named from title and version under
		// FILE_PATH on external storage: Calculator Pad with version 1.0 gives Calculator
		// Pad_1.0.apk.
		assertTrue(new File(Environment.getExternalStorageDirectory(), Constant.FILE_PATH + "Calculator Pad_1.0.apk").exists());
		ApkStatus row = DatabaseHelper.query("calc_pad.apk");
		assertEquals("1.0", row.getVersion());
		assertEquals("0", row.getDesign());
		// The dialog showed 120 downloads for this app, so one download must raise the store's
		// count to 121.
		assertTrue(storeGet("/APPStore/GetMainInfo/1").contains("\"down_count\":\"121\""));

		// The finished download opens the package installer on the file URI of the saved APK.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void apkTheStoreDoesNotHaveShowsDownloadFailed() {
		MainActivity main = startHome();
		GameDetailItem item = new GameDetailItem();
		item.app_title = "Gone";
		item.UUID = "app-0404";
		item.appfilename = "gone.apk";
		// Only the fields the dialog reads are filled, and UUID app-0404 names an app the store
		// does not have.
		item.star = "0";
		item.down_count = "0";
		item.downloadSign = "0";
		new OnClickGridItem(main, ImageLoader.getInstance(), null, List.of(item)).onItemClick(null, null, 0, 0);
		TextView download = (TextView) latestDialog().findViewById(R.id.detail_download);
		download.performClick();
		// Both the label and a toast report the failure, and no file is left behind in
		// DOWN_FILE_PATH.
		waitForText(download, "下载失败");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败"));
		assertTrue(!new File(Constant.DOWN_FILE_PATH, "gone.apk").exists());
	}

	@Test
	public void sectionPageRecordsTheRobotSeriesOfItsDownload() {
		MainActivity main = startHome();
		((ListView) main.findViewById(android.R.id.list)).getChildAt(1).findViewById(R.id.more).performClick();
		MoreActivity more = next(main, MoreActivity.class);
		GridView grid = (GridView) more.findViewById(R.id.more_gridview);
		waitForAdapter(grid);
		shadowOf(grid).populateItems();
		// Dance Show is the first app on this section page and belongs to the other class, so the
		// recorded type shows where it came from.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		latestDialog().findViewById(R.id.detail_download).performClick();
		waitFor("the download's row", new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseHelper.query("dance_show.apk") != null;
			}
		});
		assertEquals("氪系列", DatabaseHelper.query("dance_show.apk").getType());
	}

	@Test
	public void gridCellHandsAFreeAppToTheDownloadManager() {
		MainActivity main = startHome();
		GridView free = homeGrid(main, 0);
		TextView button = (TextView) free.getChildAt(0).findViewById(R.id.gridview_download);
		// The cell's own download button starts this path, not an item click on the grid.
		button.performClick();
		final ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		waitFor("the download's row", new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseHelper.query("calc_pad.apk") != null;
			}
		});
		assertEquals(1, manager.getRequestCount());
		// The request id is saved in default shared preferences under download_id and also copied
		// into the row's downloadId, which ties the system download back to the APK.
		long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("download_id", -1);
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
		// The URI is the store's checked-app folder plus the APK name, and the destination is
		// DOWN_FILE_PATH rather than APP_FILE_PATH.
		assertEquals("http://apps.example:81/application/views/app/checkedapp/calc_pad.apk", request.getUri().toString());
		assertEquals(new File(Constant.DOWN_FILE_PATH, "calc_pad.apk").getPath(), request.getDestination().getPath());
		ApkStatus row = DatabaseHelper.query("calc_pad.apk");
		assertEquals("通用", row.getType());
		assertEquals("0", row.getDesign());
		assertEquals(String.valueOf(id), row.downloadId);
	}

	@Test
	public void twoGridDownloadsCreatedTogetherEachFetchTheirOwnApp() {
		// Both tasks are built before either runs, so each must keep its own file name and UUID
		// for its row and its request.
		DownloadUtils calc = new DownloadUtils(app, "calc_pad.apk", null, new Handler(), new TextView(app), null, null,
				"app-0001", "0", "1.0", "通用");
		DownloadUtils quiz = new DownloadUtils(app, "math_quiz.apk", null, new Handler(), new TextView(app), null, null,
				"app-0005", "0", "1.0", "通用");
		calc.execute();
		quiz.execute();
		final ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		waitFor("two downloads", new Callable<Boolean>() {
			public Boolean call() {
				return manager.getRequestCount() == 2;
			}
		});
		ApkStatus row = DatabaseHelper.query("calc_pad.apk");
		// The calc row must keep its own UUID, and its request must point at its own file; either
		// would break if the second task overwrote the first one's values.
		assertEquals("app-0001", row.uuid);
		assertEquals("http://apps.example:81/application/views/app/checkedapp/calc_pad.apk",
				shadowOf(manager.getRequest(Long.parseLong(row.downloadId))).getUri().toString());
	}

	@Test
	public void dialogDownloadSizeIsTheApksSize() {
		DownUtil down = new DownUtil(app, "calc_pad.apk", "app-0001", "0", "1.0", "通用");
		// downloadFileSize asks the server about the URL, and the result must equal the byte
		// length of the APK file the store serves.
		assertEquals(new File("stubs/data/apk/calc_pad.apk").length(),
				down.downloadFileSize("http://apps.example:81/application/views/app/checkedapp/calc_pad.apk"));
	}

	@Test
	public void paidAppGetsTheStoresUnpaidAnswer() {
		MainActivity main = startHome();
		GridView hot = homeGrid(main, 1);
		shadowOf(hot).populateItems();
		TextView price = (TextView) hot.getChildAt(3).findViewById(R.id.gridview_download);
		// Cell 3 of the hot section is a paid app, shown with its price in place of the download
		// label.
		assertEquals("2.00", price.getText().toString());
		price.performClick();
		waitFor("the store's answer", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = latestDialog();
				// For this unpaid app the click ends in this dialog message, and neither a system
				// download request nor a database row is created.
				return dialog != null && "服务连接超时，请重试...".equals(shadowOf(dialog).getMessage().toString());
			}
		});
		assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertEquals(null, DatabaseHelper.query("story_reader.apk"));
	}

	/** The pay-password page for the store user "newbie", signed in with the given login password. */
	private RegisterPayPwd openPayPasswordPage(String loginPassword) {
		// The page takes the user name, the MD5 of the login password and the app UUID from the
		// intent extras.
		Intent intent = new Intent(app, RegisterPayPwd.class);
		intent.putExtra("username", "newbie");
		intent.putExtra("password", new MD5Pass().md5(loginPassword));
		intent.putExtra("uuid", "app-0004");
		return Robolectric.buildActivity(RegisterPayPwd.class, intent).setup().get();
	}

	@Test
	public void payPasswordIsCheckedThenRegistered() {
		RegisterPayPwd activity = openPayPasswordPage("123456");
		assertEquals("newbie", ((TextView) activity.findViewById(R.id.regist_pay_username)).getText().toString());
		EditText login = (EditText) activity.findViewById(R.id.regist_pay_username_password);
		EditText pay = (EditText) activity.findViewById(R.id.regist_pay_password);
		EditText again = (EditText) activity.findViewById(R.id.regist_pay_repassword);
		TextView register = (TextView) activity.findViewById(R.id.register_pay_btn);
		// Each step fills login password, pay password and confirmation, then expects the toast in
		// the fourth column. A hyphen and a five-character password both fail the format check. A
		// wrong login password is refused with a toast, so it is compared with the intent's MD5
		// before any request.
		String[][] steps = {
				{ "", "", "", "登录密码不能为空" },
				{ "123456", "", "", "支付密码不能为空" },
				{ "123456", "abc123", "", "确认密码不能为空" },
				{ "123456", "ab-123", "ab-123", "支付密码格式不正确" },
				{ "123456", "abc12", "abc12", "支付密码格式不正确" },
				{ "654321", "abc123", "abc123", "登录密码不正确" },
				{ "123456", "abc123", "abc124", "两次输入的支付密码不一致，请重新输入！" } };
		for (String[] step : steps) {
			login.setText(step[0]);
			pay.setText(step[1]);
			again.setText(step[2]);
			register.performClick();
			assertEquals(step[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused steps reached the store, so its order check for this user and app
		// still answers 607.
		assertEquals("607", storeGet("/APPStore/orderapp?productNo=newbie&UUID=app-0004&regpwd="
				+ new MD5Pass().md5("123456") + "&req=ordercheck"));

		// The other fields keep the values from the last step, so fixing the confirmation is the
		// only change needed.
		again.setText("abc123");
		register.performClick();
		waitFor("注册成功", new Callable<Boolean>() {
			public Boolean call() {
				return "注册成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Success finishes the page, and the store's order check for the same user and app now
		// answers 606.
		assertTrue(activity.isFinishing());
		assertEquals("606", storeGet("/APPStore/orderapp?productNo=newbie&UUID=app-0004&regpwd="
				+ new MD5Pass().md5("123456") + "&req=ordercheck"));
	}

	@Test
	public void loginPasswordTheStoreRefusesIsTold() {
		// The intent carries the MD5 of the same password that is typed, so the local check
		// passes; the refusal comes from the store and is shown in a dialog rather than a toast.
		RegisterPayPwd activity = openPayPasswordPage("654321");
		((EditText) activity.findViewById(R.id.regist_pay_username_password)).setText("654321");
		((EditText) activity.findViewById(R.id.regist_pay_password)).setText("abc123");
		((EditText) activity.findViewById(R.id.regist_pay_repassword)).setText("abc123");
		activity.findViewById(R.id.register_pay_btn).performClick();
		waitFor("the store's answer", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = latestDialog();
				return dialog != null && "登录密码错误，请重新输入！".equals(shadowOf(dialog).getMessage().toString());
			}
		});
	}
}

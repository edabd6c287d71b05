/*
 * Exercises the recharge screen and the services no home-screen flow reaches: the recommended-app
 * download service, the download-complete receiver, file-backed name and password storage, two
 * downloaders, and sign-in and order calls through SendDataToServer. Download tests act as the
 * download provider themselves: finish marks a request's status on the shadow DownloadManager,
 * broadcasts ACTION_DOWNLOAD_COMPLETE with its id, then idles the main looper so receivers run
 * before any assertion. Server calls report through a main-looper Handler that appends each
 * message's what code to a list, and tests poll that list with AppTest's waitFor until enough
 * answers have arrived.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.app.appstoreclient.MainActivity;
import com.app.appstoreclient.PayActivity;
import com.app.appstoreclient.R;
import com.app.base.Constant;
import com.app.component.GridViewAdapter;
import com.app.service.DownloadRecommdAppService;
import com.app.service.FileService;
import com.app.service.SendDataToServer;
import com.app.utils.DatabaseHelper;
import com.app.utils.DownloadEvent;
import com.app.utils.FileDownloaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The recharge screen and the parts of the app that nothing on the main screens starts. */
@Config(shadows = LegacyStorageRequest.class)
public class OtherPartsTest extends AppTest {

	/**
	 * Prefix for downloads the tests enqueue themselves, e.g. APK_URL + "calc_pad.apk"; the
	 * recommended-app service builds its own URL on a different host, checked below.
	 */
	private static final String APK_URL = "http://apps.example:81/application/views/app/checkedapp/";

	/**
	 * Looked up on each call; the requests that enqueue and the service add are found again
	 * through shadowOf(...).getRequest(id).
	 */
	private DownloadManager downloads() {
		return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/** Plays the download provider: marks the download finished and broadcasts its completion. */
	private void complete(long id) {
		// STATUS_SUCCESSFUL is what lets a receiver treat the broadcast as a finished download
		// rather than a failure.
		finish(id, DownloadManager.STATUS_SUCCESSFUL);
	}

	/**
	 * The status must be set before the broadcast, because a receiver reads it while handling the
	 * broadcast; the idle runs that receiver, and anything it posts, before the caller asserts.
	 */
	private void finish(long id, int status) {
		// Inner shadowOf yields the manager's shadow, getRequest the Request for this id, and the
		// outer shadowOf its ShadowRequest, whose status the manager then reports for that id.
		shadowOf(shadowOf(downloads()).getRequest(id)).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void recommendedAppServiceDownloadsThenOpensTheInstaller() {
		// The service is created and started with start id 1 before anything is queued, so
		// isStoppedBySelf below reflects only its own decision to stop.
		ServiceController<DownloadRecommdAppService> controller =
				Robolectric.buildService(DownloadRecommdAppService.class).create().startCommand(0, 1);
		// Two downloads are queued so the test can show the service stays alive after the first
		// completes and stops itself only after the second.
		long id = controller.get().startDownload("math_quiz.apk");
		long later = controller.get().startDownload("calc_pad.apk");
		DownloadManager.Request request = shadowOf(downloads()).getRequest(id);
		assertEquals("http://www.appstore.example:81/application/views/app/checkedapp/math_quiz.apk",
				shadowOf(request).getUri().toString());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		// The destination is the service's folder under the external storage root;
		// LegacyStorageRequest creates that folder instead of rejecting the non-standard
		// directory.
		File target = new File(Environment.getExternalStorageDirectory(), DownloadRecommdAppService.DOWNLOAD_FOLDER_NAME
				+ "/math_quiz.apk");
		assertEquals(target.getPath(), shadowOf(request).getDestination().getPath());

		complete(id);
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(target), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// With one download still pending the service must not have stopped itself yet.
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());

		complete(later);
		// The second APK lands beside the first, in the same folder.
		assertEquals(Uri.fromFile(new File(target.getParentFile(), "calc_pad.apk")),
				shadowOf(app).getNextStartedActivity().getData());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void downloadCompleteReceiverInstallsOnlyTheRememberedDownload() {
		// Only the id stored under "plato" in the "downloadplato" preferences is installed, so
		// completing the other download must start no activity.
		long other = downloads().enqueue(new DownloadManager.Request(Uri.parse(APK_URL + "calc_pad.apk")));
		long plato = downloads().enqueue(new DownloadManager.Request(Uri.parse(APK_URL + "math_quiz.apk")));
		app.getSharedPreferences("downloadplato", 0).edit().putLong("plato", plato).commit();

		complete(other);
		assertNull(shadowOf(app).getNextStartedActivity());
		complete(plato);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer gets the URI DownloadManager reports for that download, not a file path
		// built by hand.
		assertEquals(downloads().getUriForDownloadedFile(plato), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadCompleteReceiverInstallsNothingWhenTheDownloadFailed() {
		long plato = downloads().enqueue(new DownloadManager.Request(Uri.parse(APK_URL + "math_quiz.apk")));
		app.getSharedPreferences("downloadplato", 0).edit().putLong("plato", plato).commit();
		// The remembered id with a failed status must start nothing, so the receiver checks the
		// status as well as the id.
		finish(plato, DownloadManager.STATUS_FAILED);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void fileServiceKeepsNameAndPassword() {
		FileService files = new FileService(app);
		// saveToRom writes both values under the file name "login"; readFile returns them under
		// the keys "name" and "pass", and null for a name never saved.
		assertTrue(files.saveToRom("demo", "123456", "login"));
		Map<String, String> read = files.readFile("login");
		assertEquals("demo", read.get("name"));
		assertEquals("123456", read.get("pass"));
		assertNull(files.readFile("nobody"));
	}

	@Test
	public void fileDownloaderFetchesTheApkWithProgress() {
		startHome();
		// An instance is built before the static add and query calls are used; the object itself
		// is not kept.
		new DatabaseHelper(app);
		DatabaseHelper.add("app-0005", "math_quiz.apk", "通用", "0", null, "下载", null);
		DatabaseHelper.add("app-0404", "gone.apk", "通用", "0", null, "下载", null);
		// The gone.apk download starts first so that, if progress were matched to the wrong
		// listener, its entry would pick up math_quiz.apk's progress; the asserts below check it
		// keeps its starting status.
		new FileDownloaderUtil(app, "gone.apk").downFile();
		new FileDownloaderUtil(app, "math_quiz.apk").downFile();
		// Progress is published into MainActivity.main's map as a percentage string keyed by file
		// name, so the wait ends when the entry reads "100%".
		waitFor("100%", new Callable<Boolean>() {
			public Boolean call() {
				return "100%".equals(MainActivity.main.GetMapId("math_quiz.apk"));
			}
		});
		assertEquals("100%", DatabaseHelper.query("math_quiz.apk").getStatus());
		// the other download's listener does not take this progress as its own
		assertNull(MainActivity.main.GetMapId("gone.apk"));
		assertEquals("下载", DatabaseHelper.query("gone.apk").getStatus());
		// The file is saved inside a folder named after the APK, i.e.
		// downloadPath/math_quiz.apk/math_quiz.apk, and must match the source APK byte count.
		File saved = new File(FileDownloaderUtil.downloadPath, "math_quiz.apk/math_quiz.apk");
		assertEquals(new File("stubs/data/apk/math_quiz.apk").length(), saved.length());
	}

	@Test
	public void downloadEventShowsProgressSuccessAlreadyDownloadedAndFailure() {
		MainActivity main = startHome();
		// The TextView only receives DownloadEvent's status texts; the watcher logs every value so
		// the order of states, starting text first and "100%" later, can be checked after the
		// download ends.
		final TextView text = new TextView(main);
		GridViewAdapter adapter = new GridViewAdapter(main, "0", new ArrayList<com.app.entity.GameDetailItem>(), 0);
		final List<String> shown = new ArrayList<String>();
		text.addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { shown.add(s.toString()); }
			public void afterTextChanged(android.text.Editable s) { }
		});
		new DownloadEvent(main, text, APK_URL + "dance_show.apk", "dance_show.apk", adapter).download();
		waitForText(text, "下载成功");
		assertEquals("开始下载", shown.get(0));
		assertTrue(shown.toString(), shown.contains("100%"));
		File apk = new File(Environment.getExternalStorageDirectory(), Constant.FILE_PATH + "dance_show.apk");
		assertEquals(new File("stubs/data/apk/dance_show.apk").length(), apk.length());
		// A successful download opens the installer on the file saved under Constant.FILE_PATH.
		assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());

		// The same name again, with the file now on disk, must end on a different text than the
		// first run; a name the server lacks ends on the failure text.
		new DownloadEvent(main, text, APK_URL + "dance_show.apk", "dance_show.apk", adapter).download();
		waitForText(text, "已下载");
		new DownloadEvent(main, text, APK_URL + "gone.apk", "gone.apk", adapter).download();
		waitForText(text, "下载失败");
	}

	/** A handler that records what each message says. */
	private static Handler recorder(final List<Integer> answers) {
		// Bound to the main looper, so a message is recorded only when that looper runs it;
		// callers therefore wait through waitForAnswers rather than reading the list right after
		// sending.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
	}

	private static void waitForAnswers(final List<Integer> answers, final int count) {
		waitFor("the store's answers", new Callable<Boolean>() {
			public Boolean call() {
				// count is a minimum, so extra answers do not fail the wait.
				return answers.size() >= count;
			}
		});
	}

	/** Sends one sign-in call and returns the message the handler gets. */
	private int signIn(String name, String pwd, String email) {
		// A fresh list and sender per call keep one call's answer from being read as the next
		// call's.
		List<Integer> answers = new ArrayList<Integer>();
		new SendDataToServer(recorder(answers), app).sendDataToServer(name, pwd, email);
		waitForAnswers(answers, 1);
		return answers.get(0);
	}

	@Test
	public void signInCallsGetTheStoresAnswers() {
		// The same hash serves as the right password for both users. Order matters: tester must be
		// registered before signing in, and registering tester a second time must answer
		// REGISTER_RE_UASENAME. A null email signs in; a non-null one registers.
		String md5 = "e10adc3949ba59abbe56e057f20f883e";
		assertEquals(SendDataToServer.SEND_SUCCESS, signIn("demo", md5, null));
		assertEquals(SendDataToServer.SEND_FAIL, signIn("demo", "wrong", null));
		assertEquals(Constant.REGISTER_SUCCESS, signIn("tester", md5, "tester@example.com"));
		assertEquals(SendDataToServer.SEND_SUCCESS, signIn("tester", md5, null));
		assertEquals(Constant.REGISTER_RE_UASENAME, signIn("tester", md5, "tester@example.com"));
		assertEquals(Constant.REGISTER_ILLEGAL, signIn("x!", md5, "x@example.com"));
		assertEquals(Constant.REGISTER_ERROR_PASSWORD, signIn("tester2", "", "t2@example.com"));
	}

	@Test
	public void oneSenderSignsInTwice() {
		List<Integer> answers = new ArrayList<Integer>();
		SendDataToServer sender = new SendDataToServer(recorder(answers), app);
		// The second call on the same sender must also be answered, which is checked by waiting
		// for a second entry rather than reusing the first.
		sender.sendDataToServer("demo", "e10adc3949ba59abbe56e057f20f883e", null);
		waitForAnswers(answers, 1);
		sender.sendDataToServer("demo", "e10adc3949ba59abbe56e057f20f883e", null);
		waitForAnswers(answers, 2);
		assertEquals(List.of(SendDataToServer.SEND_SUCCESS, SendDataToServer.SEND_SUCCESS), answers);
	}

	@Test
	public void orderCallsOnOneSenderKeepTheirOwnApps() {
		List<Integer> answers = new ArrayList<Integer>();
		SendDataToServer sender = new SendDataToServer(recorder(answers), app);
		// Both checks go out without waiting, so answers can come back in either order;
		// containsAll rather than equals, with one expected code for each app id.
		sender.sendIsBuyDataToServer(null, "app-0001", null, "ordercheck", null);
		sender.sendIsBuyDataToServer(null, "app-0002", null, "ordercheck", null);
		waitForAnswers(answers, 2);
		assertTrue(answers.toString(), answers.containsAll(List.of(Constant.OKBUY, Constant.ISBUY_NOUSERNSME)));
	}

	@Test
	public void payPasswordTheStoreRefusesReachesTheHandler() {
		List<Integer> answers = new ArrayList<Integer>();
		new SendDataToServer(recorder(answers), app).sendIsBuyDataToServer("newbie", "app-0004",
				"e10adc3949ba59abbe56e057f20f883e", "setorderpwd", null);
		waitForAnswers(answers, 1);
		assertEquals(List.of(Constant.PAY_PWD_NULL), answers);
	}

	@Test
	public void orderThatGetsNoAnswerStillReachesTheHandler() {
		List<Integer> answers = new ArrayList<Integer>();
		// A "recharge" call gets no usable reply, yet the sender still posts SERVER_ERROR, so a
		// waiting caller is answered.
		new SendDataToServer(recorder(answers), app).sendIsBuyDataToServer(null, "app-0001", null, "recharge", null);
		waitForAnswers(answers, 1);
		assertEquals(List.of(Constant.SERVER_ERROR), answers);
	}

	@Test
	public void rechargeScreenOpensAndAnswersUnpaid() {
		// setup() runs the full create-start-resume path; after the click the screen shows the
		// unpaid toast and stays open.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(app, PayActivity.class)).setup().get();
		pay.findViewById(R.id.pay_btn).performClick();
		assertEquals("充值未完成，余额未变", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
	}
}

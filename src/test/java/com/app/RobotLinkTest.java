/*
 * Drives the robot link end to end: the home screen starts DalmeliaService, a scan request opens
 * ScanActivity, and a QR code fed to its camera as one preview frame leads to Wi-Fi checks and a
 * TCP link to RobotServer on the loopback address. TCPAsyncTask, ScanQRAsyncTask and UDPAsyncTask
 * are reached through getAsyncTask() singletons and GlobalConfig holds statics, so state carries
 * across tests: setup points the broadcast address at loopback and clears the saved robot IP, and
 * teardown destroys the service and closes all UDP sockets. Callbacks come from other threads, so
 * Outcome keeps volatile results that tests poll with waitFor.
 */
package com.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.appstoreclient.DownloadActivity;
import com.app.appstoreclient.MainActivity;
import com.app.appstoreclient.R;
import com.app.base.Constant;
import com.app.utils.DatabaseHelper;
import com.dalmelia.apdemo.activity.DialogActivity;
import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.ScanQRCallBack;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import robot.RobotServer;

/** Sending to a robot, QR scan, connection, commands, files and UDP against the robot stand-in. */
public class RobotLinkTest extends AppTest {

	/** Records the last outcome a ScanQRCallBack or another link callback reports. */
	static class Outcome implements ScanQRCallBack, SendMessageAsyncTask.SendMessageCallBack,
			SendFileAsyncTask.SendFileCallBack, UDPAsyncTask.UDPResultCallback {
		/**
		 * Text form of the last callback, such as "success 0", "frame", "udp" or a raw error
		 * message; frame keeps the last bytes received.
		 */
		volatile String value;
		volatile byte[] frame;

		/**
		 * The result text is dropped and only the command code kept, so awaits compare strings
		 * such as "success 0" or "failure 6".
		 */
		public void onSuccess(int cmdCode, String result) { value = "success " + cmdCode; }
		public void onFailure(int cmdCode, String msg) { value = "failure " + cmdCode; }
		public void onDiscontinue(int cmdCode) { value = "discontinue " + cmdCode; }
		public void onSuccess(byte[] data) { frame = data; value = "frame"; }
		/**
		 * The error is stored unchanged, so tests await exact texts like the missing-file message.
		 */
		public void onFailure(String error) { value = error; }
		public void channelInactive(int channelId) { value = "inactive " + channelId; }
		public void updateProgress(float progress) { }
		public void onSuccess(InetAddress address, int port, byte[] data) { frame = data; value = "udp"; }

		/**
		 * Succeeds only when value equals expected exactly; tests set value to null before
		 * awaiting the same text again, otherwise a stale value would end the wait at once.
		 */
		void await(final String expected) {
			waitFor(expected, new Callable<Boolean>() {
				public Boolean call() {
					return expected.equals(value);
				}
			});
		}
	}

	private MainActivity main;
	/**
	 * Set only by startApp, so it stays null in tests that never start the app and teardown must
	 * check it.
	 */
	private ServiceController<DalmeliaService> service;

	@Before
	public void startRobotAndWifi() {
		RobotServer.start();
		GlobalConfig.BROADCAST_IP = "127.0.0.1";
		// Cleared so a robot saved by an earlier test is not reconnected to.
		GlobalConfig.ROBOT_IP = ""; // no robot saved by an earlier test
		// "robot-ap" matches the first field of the QR text "robot-ap,12345678", so by default the
		// pad is already on the robot's network.
		onWifi("robot-ap");
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		// Closing every UDP socket frees ports such as 9999 and 9998 for the next test.
		UDPAsyncTask.getAsyncTask().closeAllSocket();
	}

	private void onWifi(String ssid) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connectivity must report Wi-Fi as connected while WifiManager reports which network,
		// here the given SSID.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** The home screen, and the link service it starts through ScanQRAsyncTask.init. */
	private void startApp() {
		main = startHome();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DalmeliaService.class.getName(), started.getComponent().getClassName());
		// The service is built from the very intent the home screen started, so it receives the
		// same extras.
		service = Robolectric.buildService(DalmeliaService.class, started).create();
	}

	/** Builds the next started activity of the given class, skipping others the app started before it. */
	private <T extends Activity> T started(Class<T> cls) {
		Intent intent;
		// Consumes started intents in order and discards those of other classes; if the queue runs
		// dry the test fails.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (cls.getName().equals(intent.getComponent().getClassName())) {
				return Robolectric.buildActivity(cls, intent).setup().get();
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/** The Wi-Fi dialog the service opens for a pad on another network. */
	private DialogActivity wifiDialog() {
		waitFor("the Wi-Fi dialog", new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued for started() to take next; the "type" extra of 2
				// separates the Wi-Fi dialog from other DialogActivity starts.
				Intent intent = shadowOf(app).peekNextStartedActivity();
				return intent != null && intent.getComponent().getClassName().equals(DialogActivity.class.getName())
						&& intent.getIntExtra("type", 0) == 2;
			}
		});
		return started(DialogActivity.class);
	}

	/** Shows the QR code to the scan screen's camera, as one preview frame (NV21). */
	private void showQr(String text) throws Exception {
		ScanActivity scan = started(ScanActivity.class);
		// The activity's camera is private, so it is read by reflection to hand a preview frame to
		// that exact camera.
		Field field = ScanActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scan);
		Camera.Parameters parameters = camera.getParameters();
		// The preview size must match the frame built below, 320 by 240.
		parameters.setPreviewSize(320, 240);
		camera.setParameters(parameters);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		// NV21 holds a full-size luma plane plus interleaved chroma at a quarter of it: 320*240 =
		// 76800 bytes of luma, 115200 bytes in all.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		// 128 leaves the chroma neutral, so only the luma below carries the image.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				// The 240-pixel QR code fills the left 240 columns, dark modules 0 and light ones
				// 255; columns 240 to 319 stay white.
				frame[y * 320 + x] = (byte) (x < 240 && qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Decoding runs inside the preview callback, so the scan screen has already finished by
		// now.
		assertTrue(scan.isFinishing());
	}

	private Outcome scan(String qr) throws Exception {
		Outcome outcome = new Outcome();
		// The callback is registered before the code is shown; the frame alone then drives the
		// connection.
		ScanQRAsyncTask.getAsyncTask().startScan(8, "5.1.2.2", outcome);
		showQr(qr);
		return outcome;
	}

	@Test
	public void scanningTheRobotsCodeConnectsAndCommandsAreAnswered() throws Exception {
		startApp();
		scan("robot-ap,12345678").await("success 0");
		assertTrue(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
		assertEquals("127.0.0.1", ScanQRAsyncTask.getAsyncTask().getRobotIP());
		// These versions and the programme-run flag come from the robot server's replies during
		// connecting.
		assertEquals(5, TCPAsyncTask.getAsyncTask().getBrainVersion());
		assertEquals("1.2.3.4", TCPAsyncTask.getAsyncTask().getSTM32Version());
		assertEquals(1, ScanQRAsyncTask.getAsyncTask().getProgrammeRun());

		Outcome command = new Outcome();
		TCPAsyncTask.getAsyncTask().sendMessage(new byte[] { 7, 9 }, 0x05, 0x06, command);
		command.await("frame");
		// The reply frame carries 0xA0 at byte 5 and echoes the second command code 0x06 at byte
		// 6; getData extracts the payload {7, 9}.
		assertEquals((byte) 0xA0, command.frame[5]);
		assertEquals(0x06, command.frame[6]);
		assertArrayEquals(new byte[] { 7, 9 }, DataProcess.getData(command.frame));

		Outcome missing = new Outcome() {
			public void onFailure(String error) {
				// Records the error only when delivered on the main looper, so the await below
				// fails if the failure comes from a worker thread.
				value = Looper.myLooper() == Looper.getMainLooper() ? error : "off the main thread";
			}
		};
		TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, "missing.apk", "missing.apk", missing);
		missing.await("文件不存在");

		Outcome udp = new Outcome();
		UDPAsyncTask.getAsyncTask().addScanQRCallBack(udp);
		// A reply to this UDP send reaches every added callback; byte 6 of the reply echoes the
		// command 0x22.
		UDPAsyncTask.getAsyncTask().sendMore("127.0.0.1", 7777, 9999, new byte[0], 0, 0, 0x22);
		udp.await("udp");
		assertEquals(0x22, udp.frame[6]);
		UDPAsyncTask.getAsyncTask().removeScanQRCallBack(udp);

		TCPAsyncTask.getAsyncTask().closeKeepLive();
		waitFor("the link closed", new Callable<Boolean>() {
			public Boolean call() {
				return !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
			}
		});
	}

	@Test
	public void scanFailuresReachTheCaller() throws Exception {
		startApp();
		scan("not a robot code").await("failure 6");

		onWifi("home-router");
		Outcome other = scan("robot-ap,12345678");
		DialogActivity dialog = wifiDialog();
		assertEquals("home-router", ((TextView) dialog.findViewById(R.id.et_wifi_name)).getText().toString());
		dialog.findViewById(R.id.btn_back).performClick();
		other.await("failure 7");
		// A failed scan leaves no keep-alive link behind.
		assertFalse(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
	}

	@Test
	public void aRouterNotFoundAtFirstIsLookedForAgain() throws Exception {
		startApp();
		onWifi("other-wifi");
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ScanResult robotAp = ShadowScanResult.newInstance("robot-ap", "02:00:00:00:00:01", "[WPA2-PSK]", -40, 2412);
		shadowOf(wifi).setScanResults(Arrays.asList(robotAp));
		// The QR's third field names the router to join; at first the scan results list only the
		// robot's hotspot.
		scan("robot-ap,12345678,home-router");
		DialogActivity dialog = wifiDialog();
		((EditText) dialog.findViewById(R.id.et_wifi_pas)).setText("router-pwd");
		dialog.findViewById(R.id.btn_next).performClick();
		// The pause lets the first lookup run while only the hotspot is visible, so joining the
		// router proves the code looks again.
		Thread.sleep(300); // the first look sees only the robot's hotspot
		shadowOf(wifi).setScanResults(Arrays.asList(robotAp,
				ShadowScanResult.newInstance("home-router", "02:00:00:00:00:02", "[WPA2-PSK]", -40, 2412)));
		waitFor("a network joined", new Callable<Boolean>() {
			public Boolean call() {
				return !wifi.getConfiguredNetworks().isEmpty();
			}
		});
		// WifiConfiguration keeps the SSID in quotes.
		assertEquals("\"home-router\"", wifi.getConfiguredNetworks().get(0).SSID);
	}

	@Test
	public void withoutALinkFilesAndOtherPortsAreRefused() throws Exception {
		Outcome file = new Outcome();
		File apk = new File("stubs/data/apk/calc_pad.apk").getAbsoluteFile();
		// Without a link the failure arrives before the call returns, so no wait is needed.
		TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, apk.getPath(), file);
		assertEquals("没有和机器人建立连接，不能发送文件", file.value);
		TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, apk.getPath() + ".missing", file);
		// A missing file is reported as such even with no link, so the file check comes before the
		// link check.
		assertEquals("file not found", file.value);

		Outcome once = new Outcome() {
			public void onFailure(String error) {
				UDPAsyncTask.getAsyncTask().removeScanQRCallBack(this);
			}
		};
		// This listener removes itself while being notified; the listener added after it must
		// still get the result.
		UDPAsyncTask.getAsyncTask().addScanQRCallBack(once); // the listener after it is still told
		Outcome udp = new Outcome();
		UDPAsyncTask.getAsyncTask().addScanQRCallBack(udp);
		// With no link the broadcast fails at once with the not-connected text.
		UDPAsyncTask.getAsyncTask().sendOnceBroadcast(8888, 9999, new byte[] { 1 });
		assertEquals("没有和机器人建立连接，不能发送命令", udp.value);
		UDPAsyncTask.getAsyncTask().sendOnceReceiveMore("127.0.0.1", 7777, 9999, new byte[0], 0, 0, 0x21);
		udp.await("udp");
		assertEquals(0x21, udp.frame[6]);
		// receivedResponse is static, so it is reset to keep the next test from seeing this reply.
		UDPAsyncTask.receivedResponse = false;
		UDPAsyncTask.getAsyncTask().removeScanQRCallBack(udp);
	}

	@Test
	public void udpSendsOnTwoPortsKeepTheirOwnSocketsAndABusyPortFails() throws Exception {
		final Outcome udp = new Outcome();
		UDPAsyncTask.getAsyncTask().addScanQRCallBack(udp);
		// The last argument, 100, is the listener's wait per round; the listener on 9999 keeps
		// receiving after the first reply.
		UDPAsyncTask.getAsyncTask().sendOnceReceiveMore("127.0.0.1", 7777, 9999, new byte[0], 0, 0, 0x21, 100);
		udp.await("udp");
		udp.value = null;
		// A send from another port must use its own socket and leave the listener on 9999 open.
		UDPAsyncTask.getAsyncTask().sendMore("127.0.0.1", 7777, 9998, new byte[0], 0, 0, 0x22);
		udp.await("udp");
		assertEquals(0x22, udp.frame[6]);
		Thread.sleep(300); // the listener on 9999 waits 100 ms a round
		udp.value = null;
		// Sent straight to 9999, this frame with command 0x23 shows that port's listener was not
		// replaced by the send on 9998.
		byte[] more = DataProcess.buildProtocol((byte) 1, (byte) 0xA0, (byte) 0x23, new byte[0]);
		DatagramSocket robot = new DatagramSocket();
		robot.send(new DatagramPacket(more, more.length, InetAddress.getLoopbackAddress(), 9999));
		robot.close();
		udp.await("udp");
		assertEquals(0x23, udp.frame[6]);
		UDPAsyncTask.receivedResponse = false;

		// Holding 9997 first makes the send's bind fail, and the BindException reaches the
		// callback as its message.
		DatagramSocket taken = new DatagramSocket(9997);
		udp.value = null;
		UDPAsyncTask.getAsyncTask().sendMore("127.0.0.1", 7777, 9997, new byte[0], 0, 0, 0x22);
		waitFor("the busy port's failure", new Callable<Boolean>() {
			public Boolean call() {
				return udp.value != null && udp.value.contains("BindException");
			}
		});
		taken.close();
		UDPAsyncTask.getAsyncTask().removeScanQRCallBack(udp);
	}

	@Test
	public void aRobotAppGoesFromTheDownloadsPageToTheRobot() throws Exception {
		// The APK is placed where downloaded apps are kept and recorded as downloaded, so the
		// downloads page lists it.
		File apk = new File(Constant.APP_FILE_PATH, "dance_show.apk");
		apk.getParentFile().mkdirs();
		Files.copy(new File("stubs/data/apk/dance_show.apk").toPath(), apk.toPath());
		new DatabaseHelper(app);
		DatabaseHelper.add("app-0003", "dance_show.apk", "氪系列", "1", null, "已下载", "1.0");
		startApp();
		main.findViewById(R.id.radio_button4).performClick();
		DownloadActivity page = started(DownloadActivity.class);
		// The idle lets the page fill its list before the first row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) page.findViewById(R.id.download_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		android.app.AlertDialog ask = latestDialog();
		assertEquals("应用下载完成，是否安装到 氪系列机器人上。", shadowOf(ask).getMessage().toString());
		// Accepting the prompt sets the robot type and opens the scan screen for showQr.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, GlobalConfig.BRAIN_TYPE);

		showQr("robot-ap,12345678");
		final File received = new File("target/robot-files/dance_show.apk");
		received.delete();
		waitFor("传输文件成功", new Callable<Boolean>() {
			public Boolean call() {
				return "传输文件成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(received.toPath()));
		// The file link is separate from the keep-alive link; closing it must leave the keep-alive
		// link up.
		assertTrue(TCPAsyncTask.getAsyncTask().getFileConnetState());
		TCPAsyncTask.getAsyncTask().closeFileConnet();
		waitFor("the file link closed", new Callable<Boolean>() {
			public Boolean call() {
				return !TCPAsyncTask.getAsyncTask().getFileConnetState();
			}
		});
		assertTrue(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
	}

	@Test
	public void aRobotAppDownloadedFromTheHomeDialogIsOfferedToTheRobot() throws Exception {
		startApp();
		// The first row of the home list holds the free-apps grid; item 1 opens its detail dialog.
		android.widget.GridView free = (android.widget.GridView) ((ListView) main.findViewById(android.R.id.list))
				.getChildAt(0).findViewById(R.id.gridview);
		free.performItemClick(free.getChildAt(1), 1, 1);
		latestDialog().findViewById(R.id.detail_download).performClick();
		waitFor("the robot prompt", new Callable<Boolean>() {
			public Boolean call() {
				return "应用下载完成，是否安装到氪系列机器人上。".equals(String.valueOf(shadowOf(latestDialog()).getMessage()));
			}
		});
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final File received = new File("target/robot-files/dance_show.apk");
		received.delete();
		showQr("robot-ap,12345678");
		waitFor("传输文件成功", new Callable<Boolean>() {
			public Boolean call() {
				return "传输文件成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertArrayEquals(Files.readAllBytes(new File(Constant.APP_FILE_PATH, "dance_show.apk").toPath()),
				Files.readAllBytes(received.toPath()));
	}

	@Test
	public void offLineConnectReconnectsToTheSavedRobotAndCloseServiceStopsIt() throws Exception {
		startApp();
		Outcome outcome = scan("robot-ap,12345678");
		outcome.await("success 0");
		// close() drops the link and marks a reconnect; the wait needs both before offLineConnect
		// runs.
		TCPAsyncTask.getAsyncTask().close();
		waitFor("the link closed", new Callable<Boolean>() {
			public Boolean call() {
				return !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState() && GlobalConfig.IS_CONNECT_AGAIN;
			}
		});
		outcome.value = null;
		// Reconnects to the robot saved by the scan without showing a code, reporting through the
		// same Outcome.
		ScanQRAsyncTask.getAsyncTask().offLineConnect(main);
		outcome.await("success 0");
		assertTrue(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());

		ScanQRAsyncTask.getAsyncTask().closeService(main);
		// closeService stops DalmeliaService through the context, which shows up as the next
		// stopped service.
		assertEquals(DalmeliaService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}

/*
 * Pairs this device's Wi-Fi with a robot from a scanned QR string, then opens a TCP keep-alive to
 * it and reports the outcome through UDPAsyncTask.back. On creation it registers a system network
 * receiver and a local broadcast receiver, turns Wi-Fi on, installs the handler and tries an
 * offline reconnect from saved preferences. A QR result arrives by local broadcast and is posted
 * to the handler, which parses it. Parsing picks hotspot or router mode, sets `type`, and either
 * sends a UDP message at once or switches networks through DialogActivity and chainingWIFI. Later
 * connectivity broadcasts resume the flow according to `type`, and UDP replies in resultCallback
 * start the heartbeat. The steps share state through fields (type, ssid/pas, ssidQR/pasQR,
 * wifiName/wifiPas, ipReceived, isConnect) rather than through arguments.
 */
package com.dalmelia.apdemo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dalmelia.apdemo.R;
import com.dalmelia.apdemo.activity.DialogActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.util.CallbackConfig;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.HandlerUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.util.WIFIUtils;

import java.net.InetAddress;
import java.util.List;

/**
 * Implements WifiDialogCallback so DialogActivity's next and nextBack calls come back here; the
 * callback is set in init and cleared in onDestroy.
 */
public class DalmeliaService extends Service implements DialogActivity.WifiDialogCallback {

	/** 判断wifi是否可用 */
	private boolean wifiIsUsable = false;
	/** 是否已经收到过网络变化广播 */
	private boolean firstChaining = false;
	/** pad 当前连接的路由器名称和密码 */
	private String wifiName, wifiPas;
	/**
	 * Taken from the application context in init; used for scanning, adding and enabling networks,
	 * and reading the current SSID.
	 */
	private WifiManager wifiManager;

	/** 请求打开hotspot和二维码的参数 */
	private String ssidQR, pasQR;
	/** 请求正在连接wifi的参数 */
	private String ssid, pas;
	/** 程序是否正在运行 */
	private boolean isProgramme;
	/** 二维码中的路由器名称 */
	private String wifiQR;
	/** 查找 wifi 的重试次数 */
	private int wifiSearchCount;

	/** 请求连接wifi的类型 */
	private int type;
	/**
	 * Hotspot mode: the robot's QR holds only its hotspot name and password, and the pad joins
	 * that hotspot.
	 */
	private static final int TYPE_1 = 1;// 请求1
	/**
	 * Hotspot mode while the pad is on a router: the robot is sent the router credentials, and the
	 * pad then returns to the router.
	 */
	private static final int TYPE_2 = 2;// 请求2
	/**
	 * Router mode: the QR also names the router the robot uses, and the pad must be on that same
	 * router.
	 */
	private static final int TYPE_3 = 3;// 请求3
	private NetworkChangedReceiver changedReceiver;
	private LocalBroadcastReceiver broadcastReceiver;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Local broadcast action whose "result" extra carries the raw QR text.
	 */
	public static final String SEND_QR_MESSAGE = "send_qr_message";
	public static final String SEND_OFFLINE_CONNECT_MESSAGE = "send_offline_connect_message";

	/** 用于选择连接路由器的ssid 类型 */
	private int wifiType;
	/** 是否已收到机器人的ip消息 */
	private boolean ipReceived = false;
	/** 是否再次连接 */
	private boolean isConnect = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化数据
		init();
		testLog("lz", "启动service");
	}

	/** 初始化 */
	private void init() {
		// 注册广播
		registerLocalBroadcastReceiver();
		registerWIFIReceiver();

		DialogActivity.setWifiDialogCallback(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		LogMgr.d("状态" + wifiManager.getWifiState());
		// Must run before offLineConnect, which can post a delayed message 4 through the handler.
		setHandler();
		// 进行离线重连
		offLineConnect();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/** 显示提示信息 */
	private void showPromptDialog(String message) {
		// Any open dialog is closed first, so only one DialogActivity is shown;
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
		closeDialog();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), DialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(DialogActivity.TYPE, 3);
		bundle.putString("message", message);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 显示WIFI 加载 */
	private void showWIFILoadingDialog() {
		closeDialog();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), DialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(DialogActivity.TYPE, 1);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 显示WIFI Dialog 提示框 */
	private void showWIFIDialog(String wifiName) {
		// Dialog type 2 asks for a Wi-Fi password. wifiType is only refreshed in the
		// hotspot-while-on-router path, so router mode passes whatever value was stored last.
		closeDialog();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), DialogActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(DialogActivity.TYPE, 2);
		bundle.putString("wifiName", wifiName);
		bundle.putInt("wifiType", wifiType);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 注册广播
	 * */
	private void registerWIFIReceiver() {
		// 广播接收Pad 与　机器人连接状态
		IntentFilter networkFilter = new IntentFilter();
		// Registered on the service context and unregistered in onDestroy; both actions are
		// handled in NetworkChangedReceiver.
		networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		changedReceiver = new NetworkChangedReceiver();
		registerReceiver(changedReceiver, networkFilter);
	}

	/** 注册Activity 间互相通信的广播 */
	private void registerLocalBroadcastReceiver() {
		LogMgr.d("注册广播");
		IntentFilter intentFileter = new IntentFilter();
		intentFileter.addAction(SEND_QR_MESSAGE);
		intentFileter.addAction(SEND_OFFLINE_CONNECT_MESSAGE);
		broadcastReceiver = new LocalBroadcastReceiver();
		localBroadcastManager = LocalBroadcastManager
				.getInstance(getApplicationContext());
		localBroadcastManager.registerReceiver(broadcastReceiver,
				intentFileter);
	}

	/** 关闭Dialog */
	private void closeDialog() {
		DialogActivity.finishActivty();
	}

	private boolean wifiIsAlike(String ssid1, String ssid2) {
		boolean alike = false;
		// Null-safe, exact, case-sensitive match: ("Home","Home") gives true, while (null,"Home")
		// or ("home","Home") give false.
		if ((ssid1 != null && ssid2 != null) && ssid1.equals(ssid2)) { // 代表的是同个wifi;
			alike = true;
		}
		return alike;
	}

	/***
	 * 分析二维码
	 * @param result
	 */
	private void analysisQR(String result) {
		// 停止udp连接，重新开启
		UDPAsyncTask.getAsyncTask().closeSocket(GlobalConfig.UDP_CONTROL_PORT);
		// Closes the control port, then registers resultCallback so the next UDP replies reach
		// this service.
		UDPAsyncTask.getAsyncTask().addScanQRCallBack(resultCallback);

		// With this flag false, offLineConnect does nothing while a scan flow runs.
		GlobalConfig.IS_CONNECT_AGAIN = false;
		// NetworkChangedReceiver resumes the flow only while isNext is true.
		DialogActivity.isNext = true;
		// 分割获取二维码中的内容
		String[] qrParts = result.split(",");
		// Resets the retry count used by handler message 2 and the router name for this scan.
		wifiSearchCount = 0;
		wifiQR = "";
		// 如果分割之后的数组长度小于2，这说明扫描的不是二维码
		// 长度为2：机器人热点；长度为3：机器人连接路由器
		if (qrParts.length >= 2) {
			isConnect = true;
			ssidQR = qrParts[0];
			pasQR = qrParts[1];
			if (qrParts.length == 2) {
				getPadWIFIRobotNoWIFI(qrParts);
			} else if (qrParts.length == 3) {
				wifiQR = qrParts[2];
				getPadWIFIRobotWIFI(qrParts);
			} else {
				scanQRFailure(CallbackConfig.ON_FAILURE_6,
						"二维码错误，请重新生成");
				testLog("lz", "二维码错误，请重新生成");
			}
		} else {
			scanQRFailure(CallbackConfig.ON_FAILURE_6, "二维码错误，请重新生成");
			testLog("lz", "扫描的不是二维码");
		}
	}

	/**
	 * If Wi-Fi is off, this only switches it on and logs a message; no failure is reported, so the
	 * user has to scan again.
	 */
	private void getPadWIFIRobotWIFI(String[] qrParts) {
		/**
		 * 机器人连接路由器
		 * 1、如果Pad WIFI 已连接 且 与机器人连接的路由器相同时，
		 * 直接进行通讯
		 * 2、如果Pad WIFI 已连接 且与机器人连接的路由器不相同时，
		 * 切换到连接机器人连接路由器
		 * 3、如果Pad WIFI 未连接，
		 * 切换到连接机器人连接路由器
		 */

		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			testLog("lz", "没有打开WIFI，请打开后重新扫描");
		} else {
			if (WIFIUtils.isWifiConnected(getApplicationContext())) {
				// getSSID may return the name wrapped in double quotes, so quotes are stripped
				// before comparing with the QR router name.
				if (wifiIsAlike(
						wifiManager.getConnectionInfo().getSSID()
								.replace("\"", ""), qrParts[2])) {
					showWIFILoadingDialog();
					testLog("lz", "4  机器人和pad链接的是相同路由器，可以直接通讯");
					type = TYPE_3;
					// Both devices are on the same router, so the hotspot credentials go out at
					// once as "ssid,pas" text (command 0/1).
					sendMessage(ssidQR, pasQR, 0, 1);
				} else {
					testLog("lz", "5  机器人路由器，pad WIFI可用，pad链接机器人所在的路由器");
					type = TYPE_3;
					// The user enters the router password in the dialog, and next() continues with
					// it.
					showWIFIDialog(qrParts[2]);
				}
			} else {
				testLog("lz", "6  机器人路由器，pad WIFI不可用，pad链接机器人所在的路由器");
				type = TYPE_3;
				showWIFIDialog(qrParts[2]);
			}
		}
	}

	private void getPadWIFIRobotNoWIFI(String[] qrParts) {
		/**
		 * 1、Pad WIFI不可用时：pad链接机器人热点 2、pad wifi已连接时，判断连接的是否为机器人热点
		 * 2.1（若是，直接进行通讯） 2.2若不是，弹出对话框
		 */
		
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			testLog("lz", "没有打开WIFI，请打开后重新扫描");
		} else {
			if (WIFIUtils.isWifiConnected(getApplicationContext())) {

				// Here the QR name is wrapped in quotes instead, to match the quoted form getSSID
				// returns.
				if (wifiIsAlike(wifiManager.getConnectionInfo().getSSID(),
						"\"" + qrParts[0] + "\"")) {
					showWIFILoadingDialog();
					type = TYPE_1;
					testLog("lz", "1   机器人热点，pad链接机器人热点");
					// The pad is already on the robot hotspot, so an empty payload (command 0/0)
					// is enough.
					sendMessage("", "", 0, 0);
				} else {
					testLog("lz", "2   机器人热点，pad链接路由器");
					// Saves the router the pad is on, and its security type, so the robot can be
					// given them and the pad can return there later.
					wifiName = wifiManager.getConnectionInfo().getSSID()
							.replace("\"", "");
					wifiType = WIFIUtils.getCurrentSecurity(getApplicationContext());
					type = TYPE_2;
					ipReceived = false;
					//切换机器人
					showWIFIDialog(wifiName);
				}

			} else {
				showWIFILoadingDialog();
				testLog("lz", "3    机器人热点，pad WIFI不可用");
				type = TYPE_1;
				// With no Wi-Fi connection, joins the robot hotspot directly using the QR name and
				// password.
				chainingWIFI(qrParts[0], qrParts[1]);
			}
		}
	}

	/**
	 * Stores the target in fields so handler retries and NetworkChangedReceiver can reuse it. On
	 * its worker thread it ends in one of three ways: message 1 at once if adding or enabling
	 * fails, message 2 after 3 s if the SSID is not in the results, or message 3 after 60 s as a
	 * connection timeout. NetworkChangedReceiver cancels message 3 when a connection comes up.
	 */
	private void chainingWIFI(final String ssid, final String pas) {
		wifiIsUsable = false;
		this.ssid = ssid;
		this.pas = pas;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getScanResults returns the latest completed scan, which may not yet reflect this
				// request; a missed SSID is handled by the message 2 retry.
				if (wifiManager.startScan()) {
					// 得到扫描结果
					List<ScanResult> scanResultList = wifiManager.getScanResults();
					LogMgr.d("ssid:" + ssid);
					// 指定对应的SSID
					for (int i = 0; i < scanResultList.size(); i++) {
						ScanResult scanRet = scanResultList.get(i);
						if (scanRet.SSID.equals(ssid)) {
							wifiIsUsable = true;
							LogMgr.e("ssid:" + ssid);
							// The security type comes from the scan result's capabilities string;
							// addNetwork returns -1 on failure.
							int networkId = wifiManager.addNetwork(WIFIUtils
									.createWifiInfo(getApplicationContext(),
											ssid,
											pas,
											WIFIUtils
													.getSecurity(scanRet.capabilities)));
							LogMgr.d("adsc:" + networkId);
							boolean enabled = wifiManager.enableNetwork(networkId, true);
							wifiManager.saveConfiguration();
							LogMgr.d("wifiIsEnable:" + enabled);
							testLog("链接结果", "b:" + enabled);
							// Both steps must succeed. Otherwise message 1 is sent and the thread
							// returns without posting the timeout.
							if (networkId >= 0 && enabled) {

							} else {
								handler.sendEmptyMessage(1);
								return;
							}
							break;
						}

					}

				}
				// Also stays false when startScan itself returns false, so that case is retried
				// too.
				if (!wifiIsUsable) {
					handler.sendEmptyMessageDelayed(2, 3000);
				} else {
					handler.sendEmptyMessageDelayed(3, 60 * 1000);// 60
																	// 秒 的连接时间
				}
			}

		}).start();

	}

	/**
	 * Built on the main looper; setHandler must install the message logic before any message is
	 * sent.
	 */
	HandlerUtils handler = new HandlerUtils(Looper.getMainLooper());

	/** 设置handler */
	private void setHandler() {
		handler.setHandler(new HandlerUtils.IHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// WIFI连接失败
					showPromptDialog(getResources().getString(
							R.string.wifi_connect_failure));
					scanQRFailure(CallbackConfig.ON_FAILURE_4,
							"WIFI连接失败,请重新操作");
					break;
				case 2:// WIFI 没有找到
					testLog("lz", "WIFI没有找到");
					
					// The count starts at 0 after each scan and rises after each check. Counts 0
					// to 5 each trigger a rescan (six retries), and the seventh miss, about 21 s
					// in, reports the hotspot as not found.
					if (wifiSearchCount <= 5) {
						// 重新连接
						chainingWIFI(ssid, pas);
					} else{
						wifiIsUsable = true;
						// 停止重连
						handler.removeMessages(2);
						showPromptDialog(getResources().getString(
								R.string.hotspot_not_find));
						scanQRFailure(
								CallbackConfig.ON_FAILURE_5,
								"没有找到对应热点，请检查热点是否开启");
					}
					wifiSearchCount++;
					break;
				case 3:// WIFI没有连接成功
					testLog("lz", "WIFI没有连接成功,请重新操作");
					showPromptDialog(getResources().getString(R.string.wifi_connect_failure));
					scanQRFailure(CallbackConfig.ON_FAILURE_4,"WIFI没有连接成功,请重新操作");
					break;
				case 4:
					// Reached from a heartbeat reply or the 2 s old-version check; saving ROBOT_IP
					// under "ipName" lets offLineConnect reuse it later.
					if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
						LogMgr.e("handler:4");
						// 显示 成功的 Dialog
						SharedPreferencesUtils.putString(getApplication(),
								"ipName", GlobalConfig.ROBOT_IP);
						closeDialog();
						scanQRSuccess(CallbackConfig.ON_SUCCESS_0,"连接路由器");
					} else {
						scanQRFailure(CallbackConfig.ON_FAILURE_1,"心跳发送失败");
					}
					break;
				case 5:
					closeDialog();
					// Clearing isConnect makes NetworkChangedReceiver ignore connectivity changes
					// until a new scan sets it again.
					isConnect = false;
					if (UDPAsyncTask.back != null) {
						UDPAsyncTask.back.onDiscontinue((Integer) msg.obj);
					}
					break;
				case 6:
					analysisQR((String) msg.obj);
					break;
				default:
					break;
				}
			}
		});
	}

	/***
	 * 发送UDP广播消息
	 * @param ssid
	 * @param pas
	 * @param cmd1
	 * @param cmd2
	 */
	private void sendMessage(String ssid, String pas, int cmd1, int cmd2) {
		testLog("lz", "开始进行通讯");
		byte[] payload = null;
		// Command 0/0 payload is empty when both strings are empty. Otherwise each string is
		// length-prefixed with one byte: ssid "Home" and pas "abc12345" give 1+4+1+8 = 14 bytes,
		// laid out as [4,H,o,m,e,8,a,b,c,1,2,3,4,5].
		if (cmd1 == 0 && cmd2 == 0) {
			if (ssid.equals("") && pas.equals("")) {
				payload = new byte[0];
			} else {
				payload = new byte[1 + 1 + ssid.getBytes().length + pas.getBytes().length];
				payload[0] = (byte) ssid.getBytes().length;
				System.arraycopy(ssid.getBytes(), 0, payload, 1, ssid.getBytes().length);
				payload[1 + ssid.getBytes().length] = (byte) pas.getBytes().length;
				System.arraycopy(pas.getBytes(), 0, payload, 1 + 1 + ssid.getBytes().length, pas.getBytes().length);
			}
		}
		if (cmd1 == 0 && cmd2 == 1) {
			// Command 0/1 sends plain text, for example "Robo,1234" as 9 bytes.
			payload = (ssid + "," + pas).getBytes();
		}
		// 发送一次消息
		UDPAsyncTask.getAsyncTask().sendOnceBroadcast(payload, GlobalConfig.BRAIN_TYPE, cmd1, cmd2);
	}

	/**
	 * 发送TCP心跳链接消息
	 * @param ip
	 */
	private void sendTCPKeepLiveMessage(String ip) {
		GlobalConfig.setROBOT_IP(ip);
		// 设置－2　为了排除老版本没有回复心跳的情况
		SharedPreferencesUtils.putInt(getApplication(), "version", -2);
		LogMgr.d("IP地址：" + ip);
		// 程序是否开始运行了。
		isProgramme = true;
		String appVersion = SharedPreferencesUtils.getString(getApplicationContext(), "app_version", "");
		// Version globals are reset to sentinel values before each heartbeat.
		GlobalConfig.STM32_VERSION = "255.255.255.255";
		GlobalConfig.BRAIN_VERSION = -1;
		GlobalConfig.PROGRAMME_RUN = -1;
		// 发送心跳包
		TCPAsyncTask.getAsyncTask().sendKeepLiveMessage(GlobalConfig.APP_TYPE,appVersion, new SendMessageAsyncTask.SendMessageCallBack() {
			@Override
			public void onSuccess(byte[] data) {
				// (byte)0xa0 is -96, the same marker resultCallback compares against.
				if (data[5] == (byte) 0xa0 && data[6] == 4) {
					LogMgr.d("心跳接受数据成功   编程是否在运行:"
							+ ScanQRAsyncTask.getAsyncTask().getProgrammeRun());
					// 判断程序是否在运行
					if (GlobalConfig.REVERSE_DATA_PROGRAMME_RUN == ScanQRAsyncTask.getAsyncTask().getProgrammeRun()
							&& isProgramme) {
						isProgramme = false;
						// Removes any delayed message 4 from the old-version path first, so
						// success is handled once.
						handler.removeMessages(4);
						handler.sendEmptyMessage(4);
					}

					SharedPreferencesUtils.putInt(getApplication(), "version",
							GlobalConfig.BRAIN_VERSION);
				}
			}

			@Override
			public void onFailure(String string) {
				LogMgr.e("接受数据失败");
				scanQRFailure(CallbackConfig.ON_FAILURE_3, "接受数据失败");
			}

			@Override
			public void channelInactive(int port) {
				// Routed through the handler as message 5 by scanDiscontinue.
				scanDiscontinue(port);
				LogMgr.e("连接中断:" + port);
			}
		});
		// 为了适配老的版本而多加的一个动作
		int version = SharedPreferencesUtils.getInt(getApplication(), "version",-1);
		// Still -2 means no matching reply has stored a real version yet, so the connection state
		// is checked after 2 s instead.
		if (version == -2) {// 代表的是老版本
			LogMgr.e("老版本，没有回复心跳");
			handler.removeMessages(4);
			handler.sendEmptyMessageDelayed(4, 2000);
		}
	}


	/**
	 * 离线重连功能
	 */
	private void offLineConnect() {
		// Saved values win; the current globals act only as defaults.
		GlobalConfig.ROBOT_IP = SharedPreferencesUtils.getString(
				getApplication(), "ipName", GlobalConfig.ROBOT_IP);
		GlobalConfig.BRAIN_TYPE = SharedPreferencesUtils.getInt(
				getApplication(), "type", GlobalConfig.BRAIN_TYPE);
		GlobalConfig.APP_TYPE = SharedPreferencesUtils.getInt(
				getApplication(), "app_type", GlobalConfig.APP_TYPE);
		int version = SharedPreferencesUtils.getInt(getApplication(),
				"version", -1);
		LogMgr.d("是否需要重连：" + GlobalConfig.IS_CONNECT_AGAIN);
		// 条件：1.ip不能为空 2.不能已经有keeplive连接 3.需要重连
		if (!GlobalConfig.ROBOT_IP.isEmpty()
				&& !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()
				&& GlobalConfig.IS_CONNECT_AGAIN) {
			// A positive version was saved by an earlier answered heartbeat. The robot is then
			// first asked over UDP (command 0/3, empty payload) at its saved IP, and
			// resultCallback handles the reply. The values -1 (nothing saved) and -2 (unanswered)
			// go straight to the heartbeat.
			if (version > 0) {
				UDPAsyncTask.getAsyncTask().addScanQRCallBack(resultCallback);

				UDPAsyncTask.getAsyncTask().sendOnceBroadcast(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, new byte[] {}, GlobalConfig.BRAIN_TYPE,0,3);
			} else {
				// 老版本重连。心跳老版本没有回复心跳
				sendTCPKeepLiveMessage(GlobalConfig.ROBOT_IP);
			}
		}
	}

	UDPAsyncTask.UDPResultCallback resultCallback = new UDPAsyncTask.UDPResultCallback() {
		@Override
		public void onSuccess(InetAddress address, int port, byte[] data) {
			LogMgr.d("返回机器人类型:" + data[4]);
			// bs is the processed body of the reply; data is read raw for the type byte and the
			// two marker bytes.
			byte[] bs = DataProcess.getData(data);
			LogMgr.d("返回机器人bs:" + Utils.bytesToString(bs, bs.length));

			// 判断是否有设备链接
			if (bs.length > 4 && bs[4] == 0) {
				LogMgr.d("已有设备连接:");
				scanQRFailure(CallbackConfig.ON_FAILURE_8, "已有设备连接");
			} else {
				ScanQRAsyncTask.getAsyncTask().setType(data[4]);
				// In this mode, -96/0 means the robot took the router credentials, so the pad
				// returns to its router and ipReceived is set. -96/-1 (0xa0/0xff) starts the
				// heartbeat to the sender's address.
				if (type == TYPE_2) {
					if (data[5] == -96 && data[6] == 0) {
						// 0 接受到的是一次ip消息
						testLog("address", type + "  address:" + address);
						ipReceived = true;
						chainingWIFI(wifiName, wifiPas);
					} else if (data[5] == -96 && data[6] == -1) {
						// 255 表示的是后续回复的ip信息
						testLog("type", type + "  开始进行TCP通讯");
						sendTCPKeepLiveMessage(address.getHostAddress());
					}
				} else {
					// In the other modes, either marker starts the heartbeat directly.
					if (data[5] == -96 && data[6] == 0) {
						testLog("type", type + "  直接链接热点，开始进行TCP通讯");
						sendTCPKeepLiveMessage(address.getHostAddress());
					}
					if (data[5] == -96 && data[6] == -1) {
						testLog("type", type + "  直接链接路由，开始进行TCP通讯");
						sendTCPKeepLiveMessage(address.getHostAddress());
					}

				}

				// The answer to the offline-reconnect request: bs[0] of 0 is logged as a TCP
				// connection already existing, and anything else starts the heartbeat to the saved
				// IP.
				if (data[5] == -96 && data[6] == 4) {
					if (bs[0]==0) {
						LogMgr.e("重连失败，已经有tcp连接");
					} else {
						LogMgr.d("重连成功");
						sendTCPKeepLiveMessage(GlobalConfig.ROBOT_IP);	
					}
				}
			}
		}

		@Override
		public void onFailure(String string) {
			scanQRFailure(CallbackConfig.ON_FAILURE_2, string);
		}
	};

	private void testLog(String name, String string) {
		LogMgr.d(string);
		// Also shows the line on the connection-state display when one is set.
		if (TCPAsyncTask.getAsyncTask().connectState!=null) {
			TCPAsyncTask.getAsyncTask().connectState.updateData(name + ":"+ string);
		}
	}

	/** 成功回调 */
	private void scanQRSuccess(int code, String string) {
		closeDialog();
		isConnect = false;
		// Removing resultCallback makes later UDP replies no longer drive this flow.
		UDPAsyncTask.getAsyncTask().removeScanQRCallBack(resultCallback);
		if (UDPAsyncTask.back != null) {
			UDPAsyncTask.back.onSuccess(code, string);
		}
		testLog("lz",code + string);
	}

	/** 网络异常 */
	private void scanDiscontinue(int port) {
		// Posted as message 5 so the listener is told from the handler's looper.
		Message message = new Message();
		message.what = 5;
		message.obj = port;
		handler.sendMessage(message);
		testLog("lz", "扫码连接中断：" + port);
	}

	/** 失败回调 */
	private void scanQRFailure(int code, String string) {
		closeDialog();
		isConnect = false;
		// Same teardown as success, so after any failure the next scan starts from a clean
		// callback state.
		UDPAsyncTask.getAsyncTask().removeScanQRCallBack(resultCallback);
		if (UDPAsyncTask.back != null) {
			UDPAsyncTask.back.onFailure(code, string);
		}
		testLog("lz",code + string);
	}

	/**
	 * 网络状态变化广播接收器
	 */
	public class NetworkChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// Any Wi-Fi state change drops the current TCP connection.
				TCPAsyncTask.getAsyncTask().close();
			}
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && isConnect) {
				NetworkInfo mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (mNetworkInfo != null) {
					if (NetworkInfo.State.CONNECTED == mNetworkInfo.getState()){
						TCPAsyncTask.getAsyncTask().close();
						// firstChaining becomes true only after the first connectivity broadcast
						// is handled, so that first broadcast never resumes a flow.
						if (firstChaining&&DialogActivity.isNext) {
							{
								LogMgr.d("connected type:" + type);
								// A connection came up, so the 60 s timeout from chainingWIFI is
								// cancelled.
								handler.removeMessages(3);
								if (type == TYPE_1) {
									sendMessage("", "", 0, 0);
								} else if (type == TYPE_2) {
									LogMgr.d("boo:" + ipReceived);
									// If the pad landed on a network other than the one last
									// requested, it tries again. On the right network, before the
									// IP reply the pad is on the robot hotspot and sends the
									// router credentials (0/0); after it, the pad is back on the
									// router and sends the QR credentials (0/1).
									if (!wifiManager.getConnectionInfo().getSSID().replace("\"", "").equals(ssid)) {
										chainingWIFI(ssid, pas);
									} else {
										if (ipReceived) {
											sendMessage(ssidQR, pasQR, 0, 1);
										} else {
											sendMessage(wifiName, wifiPas, 0, 0);
										}
									}
								} else if (type == TYPE_3) {
									// Router mode: once on the robot's router, the hotspot
									// credentials are sent.
									sendMessage(ssidQR, pasQR, 0, 1);
			
								}
							}
						}
					}

				}
				firstChaining = true;
			}
		}

	}

	/**
	 * 接受主界面发送过来的扫码广播
	 */
	public class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogMgr.d("接收广播");
			String action = intent.getAction();
			if (action.equals(SEND_QR_MESSAGE)) {
				LogMgr.d("SEND_QR_MESSAGE");
				if (intent != null && intent.getStringExtra("result") != null) {
					testLog("result", intent.getStringExtra("result"));
					Message message = new Message();
					message.what = 6;
					message.obj = intent.getStringExtra("result");
					// Delayed 500 ms and run as message 6, so analysisQR executes on the handler's
					// looper.
					handler.sendMessageDelayed(message, 500);
				}
			} else if (action.equals(SEND_OFFLINE_CONNECT_MESSAGE)) {
				LogMgr.d("SEND_OFFLINE_CONNECT_MESSAGE");
				offLineConnect();
			}
		}

	}

	@Override
	public void onDestroy() {
		// Pending handler messages are removed too, so no retry, timeout or heartbeat check fires
		// after destruction.
		unregisterReceiver(changedReceiver);
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
		}
		DialogActivity.setWifiDialogCallback(null);
		UDPAsyncTask.getAsyncTask().removeScanQRCallBack(resultCallback);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void next(String wifiName, String wifiPas) {
		testLog("lz", type + "  wifiName:" + wifiName);
		testLog("lz", type + "  wifiPas:" + (wifiPas == null ? "null" : "******"));
		this.wifiPas = wifiPas;
		showWIFILoadingDialog();
		if(type == TYPE_2) {
			chainingWIFI(ssidQR, pasQR);
		} else if (type == TYPE_3) {
			chainingWIFI(wifiName, wifiPas);
		}
	}

	@Override
	public void nextBack() {
		// The user cancelled the dialog, which ends the scan with failure 7.
		closeDialog();
		scanQRFailure(CallbackConfig.ON_FAILURE_7, "取消扫码");
	}
}

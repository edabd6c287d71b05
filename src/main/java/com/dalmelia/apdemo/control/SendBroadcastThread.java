/*
 * Sends UDP datagrams from worker threads and delivers each reply or error to UDPAsyncTask through
 * a handler built on the main looper. Sockets are cached in a set and looked up by local port:
 * getScoket reuses the one bound to the receive port or opens a broadcast-enabled one with the
 * given read timeout. sendOnce and sendMore resend until a reply arrives or the attempts run out.
 * receiveMoreMessage sends once and then keeps reading while the static
 * UDPAsyncTask.receivedResponse flag stays true. Workers only post what 1 (packet) or 2 (error
 * text), and the handler reshapes the payload before notifying.
 */
package com.dalmelia.apdemo.control;

import android.os.Looper;
import android.os.Message;

import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.util.HandlerUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 发送广播线程，并回调处理结果
 */
public class SendBroadcastThread {
	/**
	 * Messages posted from worker threads arrive here; setHandler, called from the constructor,
	 * installs the switch that turns them into UDPAsyncTask notifications.
	 */
	HandlerUtils handler = new HandlerUtils(Looper.getMainLooper());

	private UDPAsyncTask.UDPResultCallback callback;
	/**
	 * Lazily created shared instance; closeAllSocket sets it back to null so the next
	 * getBroadcastThread call builds a fresh one with an empty socket set.
	 */
	private static SendBroadcastThread broadcastThread;
	/**
	 * Open sockets, matched by local port; additions happen under the lock of getScoket and
	 * removals under the lock of the close methods.
	 */
	private Set<DatagramSocket> datagramSockets;

	public static SendBroadcastThread getBroadcastThread() {
		if (broadcastThread == null) {
			broadcastThread = new SendBroadcastThread();
		}
		return broadcastThread;
	}
	
	public SendBroadcastThread() {
		setHandler();
		datagramSockets = new HashSet<DatagramSocket>();
	}
	
	/**
	 * Returns the open socket already bound to receivePort, otherwise opens one. Each send or
	 * receive thread keeps the socket it was given. If opening fails, the failure is reported and
	 * null is returned.
	 */
	private synchronized DatagramSocket getScoket(int receivePort, int timeout){
		for (DatagramSocket socket : datagramSockets) {
			if (receivePort == socket.getLocalPort()) {
				return socket;
			}
		}
		return setSocket(receivePort, timeout);
	}
	/**
	 * Binds receivePort on the wildcard address; the timeout in milliseconds makes receive throw
	 * SocketTimeoutException, an InterruptedIOException, which the loops treat as no reply, and a
	 * timeout of 0 waits forever. Only getScoket calls this, so the add runs under its lock.
	 */
	private DatagramSocket setSocket(int receivePort, int timeout){
		try {
			DatagramSocket datagramSocket = new DatagramSocket(receivePort);
			datagramSocket.setReuseAddress(true);
			datagramSocket.setBroadcast(true);
			datagramSocket.setSoTimeout(timeout);// 设置接收等待时间
			datagramSockets.add(datagramSocket);
			return datagramSocket;
		} catch (SocketException e) {
			e.printStackTrace();
			sendFailure(e.toString());
			return null;
		}
		
	}

	@Deprecated
	public void setUDPResultCallback(UDPAsyncTask.UDPResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * 发送一次UDP数据包
	 * 
	 * @param host
	 * @param sendPort 发送端口
	 * @param receivePort 接收端口
	 * @param message
	 * @param timeout
	 */
	public void sendOnce(final String host, final int sendPort,
			final int receivePort, final byte[] message, final int timeout) {
		// Passes UDPAsyncTask.MAX_TIME as the attempt count, so the datagram is sent again after
		// each receive timeout, up to that many times.
		sendMsg(host, sendPort, receivePort, message, UDPAsyncTask.MAX_TIME, timeout);
	}

	public void sendMore(final String host, final int sendPort,
			final int receivePort, final byte[] message, final int timeout) {
		// A count of 0 still makes one attempt: the do-while body runs, retry drops to -1 and the
		// loop ends after a single send and wait.
		sendMsg(host, sendPort, receivePort, message, 0, timeout);
	}

	private void sendMsg(final String host, final int sendPort,
			final int receivePort, final byte[] message, final int time,
			final int timeout) {
		LogMgr.d("datagramSockets:" + datagramSockets.size());
		new Thread(new Runnable() {					
			@Override
			public void run() {
				try {
					DatagramSocket sendSocket = getScoket(receivePort, timeout);
					if (sendSocket == null) {
						return;
					}
					// Counts attempts down. Example: time 3 with no replies sends at retry 3, 2
					// and 1 and stops at 0; the first reply ends the loop early.
					int retry = time;
					DatagramPacket receivePacket = null;
					boolean receivedResponse = false;
					LogMgr.d("mIp:" + Utils.bytesToString(message, message.length));
					InetAddress serverAddress = InetAddress.getByName(host);
					DatagramPacket data = new DatagramPacket(message, message.length,
							serverAddress, sendPort);

					do {
						sendSocket.send(data);
						// 向链接的服务器端发送数据包
						LogMgr.d("send");
						try {
							// On a timeout the flag assignment is skipped, so receivedResponse
							// stays false and the loop sends again.
							receivePacket = receiveMessage(sendSocket);
							receivedResponse = true;
						} catch (InterruptedIOException e) {
							// handle timeout
						}
						retry--;
					} while (!receivedResponse && retry > 0);
					
					LogMgr.d("UDPAsyncTask.MAX_TIME:" + UDPAsyncTask.MAX_TIME);
					// receivePacket is non-null whenever receivedResponse is true; when every
					// attempt timed out, one failure message covers them all.
					if (receivedResponse
							&& receivePacket.getAddress() != null
							&& receivePacket.getData().length > 0) {
						LogMgr.d("接收到消息");
						sendSuccess(receivePacket);
					} else {
						sendFailure("No response -- giving up.");
						LogMgr.d("No response -- giving up.");
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void receiveMoreMessage(final String host, final int sendPort,
			final int receivePort, final byte[] message, final int timeout) {
		// The read loop below runs while this static flag stays true; setting it here lets a new
		// listener start even after an earlier one was stopped by clearing it.
		UDPAsyncTask.receivedResponse = true;
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					DatagramSocket sendSocket = getScoket(receivePort, timeout);
					if (sendSocket == null) {
						return;
					}
					DatagramPacket receivePacket = null;
					LogMgr.d("mIp:" + Utils.bytesToString(message, message.length));
					InetAddress serverAddress = InetAddress.getByName(host);
					DatagramPacket data = new DatagramPacket(message, message.length,
							serverAddress, sendPort);
					sendSocket.send(data);

					try {
						// Each timeout leaves receivePacket null, reports nothing and starts the
						// next read, so every datagram that arrives becomes its own success
						// message until the flag is cleared.
						while (UDPAsyncTask.receivedResponse) {
							receivePacket = null;
							try {
								receivePacket = receiveMessage(sendSocket);
							} catch (InterruptedIOException e) {
								// handle timeout
							}
							if (receivePacket != null) {
								if (receivePacket.getAddress() != null
										&& receivePacket.getData().length > 0) {
									LogMgr.d("接收到消息");
									sendSuccess(receivePacket);
								}else {
									sendFailure("No response -- giving up.");
									LogMgr.d("No response -- giving up.");
								}
								
							}
							
						}
					} catch (InterruptedIOException e) {
						// handle timeout
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	public void receiveMore(final String host, final int sendPort,
			final int receivePort, final byte[] message, final int timeout) {
		receiveMoreMessage(host, sendPort, receivePort, message, timeout);
	}

	private DatagramPacket receiveMessage(DatagramSocket sendSocket) throws IOException {

		// Datagrams longer than 1024 bytes are cut to the buffer size, because DatagramPacket
		// keeps only what fits.
		byte[] inByte = new byte[1024];
		DatagramPacket inData = new DatagramPacket(inByte, inByte.length);
		sendSocket.receive(inData);
		LogMgr.d("getLocalPort():" + sendSocket.getLocalPort()
				+ "getLocalAddress():" + sendSocket.getLocalAddress());
		return inData;

	}

	/**
	 * what 1 carries the packet itself; the handler reads its address, port and buffer.
	 */
	private void sendSuccess(DatagramPacket pkg) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = pkg;
		handler.sendMessage(msg);
	}

	private void sendFailure(String msgInfo) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = msgInfo;
		handler.sendMessage(msg);
	}

	private void setHandler() {
		handler.setHandler(new HandlerUtils.IHandler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					DatagramPacket receivePacket = (DatagramPacket) msg.obj;
					// getData returns the whole 1024-byte receive buffer rather than just the
					// received bytes, so bytes past the datagram are zero.
					byte[] received = receivePacket.getData();
					byte[] data = new byte[60];
					// Frames starting with 0xAA 0x55 go whole to DataProcess.getFullData; any
					// other payload is cut to its first 60 bytes.
					if (received[0] == (byte) 0xaa && received[1] == (byte) 0x55) {
						data = DataProcess.getFullData(receivePacket.getData());
					}else {
						System.arraycopy(received, 0, data, 0, data.length);
					}
					UDPAsyncTask.getAsyncTask().notifyOnSuccess(
							receivePacket.getAddress(), receivePacket.getPort(),
							data);
				}
					break;
				case 2: {
					UDPAsyncTask.getAsyncTask().notifyOnFailure((String) msg.obj);
				}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * The shared instance is cleared only when at least one open socket is found.
	 */
	public synchronized void closeAllSocket() {
		if (datagramSockets != null && datagramSockets.size() > 0) {
			for (DatagramSocket socket : datagramSockets) {
				if (socket != null && !socket.isClosed()) {
					socket.disconnect();
					socket.close();
					broadcastThread = null;
				}
			}
			datagramSockets.clear();
		}
	}
	/**
	 * Removing through the iterator avoids ConcurrentModificationException during the walk;
	 * sockets on other ports stay open and cached.
	 */
	public synchronized void closeSocket(int receivePort){
		if (datagramSockets != null && datagramSockets.size() > 0) {
			Iterator<DatagramSocket> iterator = datagramSockets.iterator();
			while (iterator.hasNext()) {
				DatagramSocket socket = iterator.next();
				if (receivePort == socket.getLocalPort()) {
					socket.disconnect();
					socket.close();
					iterator.remove();
				}
			}
			
		}
	}

}

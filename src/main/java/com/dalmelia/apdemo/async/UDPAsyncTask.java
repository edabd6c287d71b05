/*
 * A single shared instance wraps the UDP broadcast thread. Shorter overloads fill in the broadcast
 * address, the default ports and TIMEOUT, and the command-byte overloads wrap the payload with
 * DataProcess.buildProtocol before calling sendOnce, receiveMore or sendMore on
 * SendBroadcastThread. Each of the three final send methods refuses to send when the TCP
 * keep-alive channel is closed and the listen port is not UDP_BROADCAST_PORT; in that case it
 * reports failure to the registered callbacks instead. Registered UDPResultCallback listeners get
 * notifyOnSuccess and notifyOnFailure, while a separate static ScanQRCallBack is set by
 * ScanQRAsyncTask.startScan.
 */
package com.dalmelia.apdemo.async;

import com.dalmelia.apdemo.control.SendBroadcastThread;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.ScanQRCallBack;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UDPAsyncTask异步任务类
 */
public class UDPAsyncTask {

    private static UDPAsyncTask asyncTask = new UDPAsyncTask();


    /**
     * A copy-on-write list lets the notify loops walk a snapshot, so a callback can add or remove
     * listeners while a notification is running without a ConcurrentModificationException.
     */
    private List<UDPResultCallback> callbacks = new CopyOnWriteArrayList<UDPResultCallback>();

    /**
     * Public and changeable; not read in this class.
     */
    public static int MAX_TIME = 20;

    /**
     * Public static flag that nothing in this class reads or writes.
     */
    public static boolean receivedResponse = false;

    public static UDPAsyncTask getAsyncTask() {
        return asyncTask;
    }

    public void sendOnceBroadcast(int listenPort, int sendPort, byte[] msg) {
        sendOnceBroadcast(GlobalConfig.BROADCAST_IP, listenPort, sendPort, msg);
    }


    /**
     * The message comes first here; the defaults listen on UDP_BROADCAST_PORT, so this overload
     * always passes the connection check.
     */
    public void sendOnceBroadcast(byte[] msg, int brainID, int setState, int ID) {
        sendOnceBroadcast(GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, msg, brainID, setState, ID);
    }

    public void sendOnceBroadcast(int listenPort, int sendPort, byte[] msg, int brainID, int setState, int ID) {
        sendOnceBroadcast(GlobalConfig.BROADCAST_IP, listenPort, sendPort, msg, brainID, setState, ID);
    }

    public void sendOnceBroadcast(String sendIp, int listenPort, int sendPort, byte[] msg, int brainID, int setState, int ID) {
        // Each int is cut to its low 8 bits by the byte cast, for example 300 becomes 44.
        byte[] protocolMessage = DataProcess.buildProtocol((byte) brainID, (byte) setState, (byte) ID, msg);
        sendOnceBroadcast(sendIp, listenPort, sendPort, protocolMessage);
    }

    public void sendOnceBroadcast(String sendIp, int listenPort, int sendPort, byte[] msg) {
        sendOnceBroadcast(sendIp, listenPort, sendPort, msg, UDPAsyncTask.TIMEOUT);
    }

    /**
     * Default time value passed to SendBroadcastThread by every overload that has no time
     * argument.
     */
    public static final int TIMEOUT = 3000;

    /**
     * 未与机器人建立连接时，只允许从7777端口发送，否则发送失败回调
     */
    public void sendOnceBroadcast(String sendIp, int listenPort, int sendPort, byte[] msg, int time) {
        // Worked case: with no keep-alive, listenPort equal to UDP_BROADCAST_PORT sends, and any
        // other port fails. The failure only reaches registered callbacks, so with an empty list
        // nothing is told.
        if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState() && GlobalConfig.UDP_BROADCAST_PORT != listenPort) {
            LogMgr.e("没有和机器人建立连接，不能发送命令");
            notifyOnFailure("没有和机器人建立连接，不能发送命令");
            return;
        }
        SendBroadcastThread.getBroadcastThread().sendOnce(sendIp, listenPort, sendPort, msg, time);
    }


    /**
     * Uses the broadcast address and passes no time, so TIMEOUT is used.
     */
    public void sendOnceReceiveMore(int listenPort, int sendPort, byte[] msg, int brainID, int setState, int ID) {
        sendOnceReceiveMore(GlobalConfig.BROADCAST_IP, listenPort, sendPort, msg, brainID, setState, ID);
    }

    /**
     * Unlike the overload below, this one passes the caller's time through instead of TIMEOUT.
     */
    public void sendOnceReceiveMore(String sendIp, int listenPort, int sendPort, byte[] msg, int brainID, int setState, int ID, int time) {
        byte[] protocolMessage = DataProcess.buildProtocol((byte) brainID, (byte) setState, (byte) ID, msg);

        sendOnceReceiveMore(sendIp, listenPort, sendPort, protocolMessage, time);
    }

    public void sendOnceReceiveMore(String sendIp, int listenPort, int sendPort, byte[] msg, int brainID, int setState, int ID) {
        byte[] protocolMessage = DataProcess.buildProtocol((byte) brainID, (byte) setState, (byte) ID, msg);

        sendOnceReceiveMore(sendIp, listenPort, sendPort, protocolMessage);
    }

    public void sendOnceReceiveMore(String sendIp, int listenPort, int sendPort, byte[] msg) {
        sendOnceReceiveMore(sendIp, listenPort, sendPort, msg, UDPAsyncTask.TIMEOUT);
    }

    public void sendOnceReceiveMore(String sendIp, int listenPort, int sendPort, byte[] msg, int time) {
        // Same connection check as sendOnceBroadcast.
        if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState() && GlobalConfig.UDP_BROADCAST_PORT != listenPort) {
            LogMgr.e("没有和机器人建立连接，不能发送命令");
            notifyOnFailure("没有和机器人建立连接，不能发送命令");
            return;
        }
        SendBroadcastThread.getBroadcastThread().receiveMore(sendIp, listenPort, sendPort, msg, time);
    }

    /**
     * The message comes before the ports here, unlike the other sendMore overloads.
     */
    public void sendMore(byte[] msg, int listenPort, int sendPort, int brainID, int setState, int ID) {
        sendMore(GlobalConfig.BROADCAST_IP, listenPort, sendPort, msg, brainID, setState, ID);
    }

    public void sendMore(String sendIp, int listenPort, int sendPort, byte[] msg, int brainID, int setState, int ID) {
        byte[] protocolMessage = DataProcess.buildProtocol((byte) brainID, (byte) setState, (byte) ID, msg);
        sendMore(sendIp, listenPort, sendPort, protocolMessage);
    }

    public void sendMore(String sendIp, int listenPort, int sendPort, byte[] msg) {
        sendMore(sendIp, listenPort, sendPort, msg, UDPAsyncTask.TIMEOUT);
    }

    public void sendMore(String sendIp, int listenPort, int sendPort, byte[] msg, int time) {
        // Same connection check as sendOnceBroadcast.
        if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState() && GlobalConfig.UDP_BROADCAST_PORT != listenPort) {
            LogMgr.e("没有和机器人建立连接，不能发送命令");
            notifyOnFailure("没有和机器人建立连接，不能发送命令");

            return;
        }
        SendBroadcastThread.getBroadcastThread().sendMore(sendIp, listenPort, sendPort, msg, time);
    }


    public void closeAllSocket() {
        SendBroadcastThread.getBroadcastThread().closeAllSocket();
    }

    /**
     * The receiver value is handed to SendBroadcastThread unchanged.
     */
    public void closeSocket(int receiver) {
        SendBroadcastThread.getBroadcastThread().closeSocket(receiver);
    }

    @Deprecated
    public void setUDPResultCallback(UDPResultCallback callback) {
        // Registers straight on the broadcast thread and skips the callbacks list, so
        // notifyOnFailure from the connection check does not reach this callback.
        SendBroadcastThread.getBroadcastThread().setUDPResultCallback(callback);
    }

    /**
     * Static, so only one scan callback is kept at a time; each setScanQRCallBack replaces the
     * last, and null clears it.
     */
    public static ScanQRCallBack back;

    public static void setScanQRCallBack(ScanQRCallBack scanQRCallBack) {
        back = scanQRCallBack;
    }

    public synchronized void addScanQRCallBack(UDPResultCallback callback) {
        // Null and duplicate callbacks are ignored; synchronized makes the contains-then-add step
        // atomic with respect to the other synchronized add and remove calls.
        if (callback != null && callbacks != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }


    public synchronized void removeScanQRCallBack(UDPResultCallback callback) {
        // Removing a callback that is not registered has no effect.
        if (callback != null && null != callbacks && callbacks.size() > 0) {
            callbacks.remove(callback);

        }
    }

    /**
     * Not synchronized; it relies on the list itself being thread-safe.
     */
    public void clear() {
        if (null != callbacks) {
            callbacks.clear();
        }
    }

    public void notifyOnSuccess(InetAddress inetAddress, int port, byte[] recvBuf) {
        if (callbacks != null && callbacks.size() != 0) {
            // Callbacks run on the caller's thread in order of registration; an exception thrown
            // by one stops the rest from being called.
            for (UDPResultCallback callback : callbacks) {
                callback.onSuccess(inetAddress, port, recvBuf);
            }
        }
    }

    public void notifyOnFailure(String string) {
        if (callbacks != null && callbacks.size() != 0) {
            for (UDPResultCallback callback : callbacks) {
                callback.onFailure(string);
            }
        }
    }

    /**
     * Listener for the results of UDP sends, registered through addScanQRCallBack and called by
     * the two notify methods.
     */
    public interface UDPResultCallback {
        void onSuccess(InetAddress inetAddress, int port, byte[] recvBuf);

        void onFailure(String string);

    }


}

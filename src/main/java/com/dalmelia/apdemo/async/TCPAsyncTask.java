/*
 * A single shared instance sends TCP traffic to the robot: it builds keep-alive payloads and
 * starts a new SendMessageAsyncTask or SendFileAsyncTask thread for each message or file.
 * Connection state comes from the static MessageThread and FileThread. The file-sending overloads
 * refuse with onFailure when the keep-alive channel is not open. The close methods shut those
 * channels, and the version getters return GlobalConfig fields.
 */
package com.dalmelia.apdemo.async;

import com.dalmelia.apdemo.control.FileThread;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPConnectState;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import java.io.File;

/**
 * TCPAsyncTask异步任务
 * 主要用于发送文件，
 * 发送命令
 */
public class TCPAsyncTask {

    private static TCPAsyncTask asyncTask = new TCPAsyncTask();

    public static TCPAsyncTask getAsyncTask() {
        return asyncTask;
    }

    /*
     * 发送KeepLive
     */
    public void sendKeepLiveMessage(int type, String appVersion, SendMessageAsyncTask.SendMessageCallBack callBack) {
        // Payload of 10 bytes: byte 0 is the type, bytes 1–4 the caller's app version, bytes 5–8
        // APP_DEMO_VERSION, byte 9 zero. For example, type 3 gives info[0] = 3. Each
        // versionToByte4 result must be at most 4 bytes, otherwise arraycopy overwrites the next
        // field or throws IndexOutOfBoundsException.
        byte[] info = new byte[9 + 1];
        info[0] = (byte) type;
        byte[] version = DataProcess.versionToByte4(appVersion);
        System.arraycopy(version, 0, info, 1, version.length);
        version = DataProcess.versionToByte4(GlobalConfig.APP_DEMO_VERSION);
        System.arraycopy(version, 0, info, 5, version.length);
        info[9] = (byte) 0;

        // Sent with command words 0 and 2.
        sendMessage(info, 0, 2, callBack);
    }

    /**
     * 将字节数组封装成Tcp协议，发送出去
     *
     * @param info     需要发送的字节数组
     * @param brainID  命令字1
     * @param type     命令字2
     * @param callBack CallBack成功/失败回调
     */
    public void sendMessage(byte[] info, int brainID, int type, SendMessageAsyncTask.SendMessageCallBack callBack) {
        // A fresh task thread is made and started for each call, and no connection check is done
        // at this level.
        SendMessageAsyncTask asyncTask = new SendMessageAsyncTask(info, brainID, type, callBack);
        asyncTask.start();
    }

    /**
     * 将字节数组封装成Tcp协议，发送出去
     *
     * @param info     需要发送的字节数组
     * @param infoSize 需要发送的字节数量
     * @param callBack CallBack成功/失败回调
     */
    public void sendFileMessage(byte[] info, int infoSize, SendFileAsyncTask.SendFileCallBack callBack) {
        // Only the keep-alive channel is checked, not FileThread; when it is closed, the callback
        // fails at once on the caller's thread.
        if (!getKeepLiveConnetState()) {
            LogMgr.e("没有连接成功，不能发送文件");
            callBack.onFailure("没有连接成功，不能发送文件");
        } else {
            SendFileAsyncTask asyncTask = new SendFileAsyncTask(info, infoSize, callBack);
            asyncTask.start();
        }
    }

    /**
     * 根据文件路径，自己生成文件名，传送文件
     */
    public void sendFileMessage(int uiType, int type, String path, SendFileAsyncTask.SendFileCallBack callBack) {
        // The name sent is the last part of the path, so "/sdcard/a/b.bin" becomes "b.bin"; a
        // missing file fails before the connection check.
        File file = new File(path);
        if (!file.exists()) {
            LogMgr.e("文件不存在");
            callBack.onFailure("file not found");
        } else {
            sendFileMessage(uiType, type, path, file.getName(), callBack);
        }

    }

    /**
     * 根据文件路径、文件名，传送文件
     */
    public void sendFileMessage(int uiType, int type, String path, String name, SendFileAsyncTask.SendFileCallBack callBack) {
        if (!getKeepLiveConnetState()) {
            LogMgr.e("没有和机器人建立连接，不能发送文件");
            callBack.onFailure("没有和机器人建立连接，不能发送文件");
        } else {
            SendFileAsyncTask asyncTask = new SendFileAsyncTask(uiType, type, path, name, callBack);
            asyncTask.start();
        }
    }

    /**
     * Set by setTCPConnectState; nothing in this class reads it.
     */
    public TCPConnectState connectState;

    /**
     * 获取KeepLive连接状态，判断是否连接
     */
    public boolean getKeepLiveConnetState() {
        // Reads static state, so the answer is the same for every instance.
        return MessageThread.isOpen();
    }

    /**
     * 获取stm32的版本号
     */
    public String getSTM32Version() {
        return GlobalConfig.STM32_VERSION;
    }

    public int getBrainVersion() {
        return GlobalConfig.BRAIN_VERSION;
    }


    /**
     * 获取传送文件连接状态，判断是否连接
     */
    public boolean getFileConnetState() {
        return FileThread.isOpen();
    }

    /**
     * ScanQRAsyncTask.startScan uses this to drop both channels before pairing again.
     */
    public void close() {
        MessageThread.closeChannel();
        FileThread.closeChannel();
    }

    public void closeKeepLive() {
        MessageThread.closeChannel();
    }

    public void closeFileConnet() {
        FileThread.closeChannel();
    }

    public void setTCPConnectState(TCPConnectState connectState) {
        this.connectState = connectState;
    }

}

/*
 * A single shared instance starts and stops the background service, records the robot type and app
 * type and version in GlobalConfig and SharedPreferences, and opens the QR scanning screen. init
 * must run before setType or startScan, because both use the stored mContext for preferences, and
 * startScan also uses it to start the activity. startScan first closes any TCP channels, saves the
 * app details, opens ScanActivity, and then passes its callback to UDPAsyncTask. The other getters
 * and setters read or write GlobalConfig fields that other classes also use.
 */
package com.dalmelia.apdemo.async;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.interfaced.ScanQRCallBack;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;

/**
 * 扫描二维码异步任务
 */
public class ScanQRAsyncTask {

    /**
     * Created when the class loads, so getAsyncTask returns the same object every time, and
     * mContext is shared by every caller.
     */
    private static ScanQRAsyncTask asyncTask = new ScanQRAsyncTask();

    /**
     * Set by init and replaced by offLineConnect; it stays null until one of them runs, and
     * startScan calls methods on it directly.
     */
    public Context mContext;

    public static ScanQRAsyncTask getAsyncTask() {
        return asyncTask;
    }


    /**
     * 传入上下文参数，启动service
     *
     * @param context App的Context
     */
    public void init(Context context) {
        this.mContext = context;
        context.startService(new Intent(context, DalmeliaService.class));
    }

    /**
     * 设置机器人类型，并保存
     *
     * @param type 机器人类型
     */
    public void setType(int type) {
        GlobalConfig.BRAIN_TYPE = type;
        // The value goes to both the in-memory global and preferences under the key "type", so the
        // two stay in step.
        SharedPreferencesUtils.putInt(mContext, "type", GlobalConfig.BRAIN_TYPE);
    }

    /**
     * 获取机器人类型
     */
    public int getType() {
        return GlobalConfig.BRAIN_TYPE;
    }


    /**
     * 扫描二维码之前调用，保存app的类型和app的版本信息
     */
    @Deprecated
    public void startScan(int appType, ScanQRCallBack callBack) {
        // Uses an empty version string, so the saved app_version is "".
        startScan(appType, "", callBack);
    }

    /**
     * 扫描二维码之前调用，保存app的类型和app的版本信息
     * appVersion取值例子：1.1.0.0
     */
    public void startScan(int appType, String appVersion, ScanQRCallBack callBack) {
        // Closes both the keep-alive and the file TCP channels before a new scan begins.
        TCPAsyncTask.getAsyncTask().close();

        GlobalConfig.APP_TYPE = appType;
        GlobalConfig.APP_VERSION = appVersion;
        SharedPreferencesUtils.putInt(mContext, "app_type", GlobalConfig.APP_TYPE);
        SharedPreferencesUtils.putString(mContext, "app_version", GlobalConfig.APP_VERSION);

        mContext.startActivity(new Intent(mContext, ScanActivity.class));
        // Stored in a static field, so only the latest caller's callback is kept; the overloads
        // without a callback store null here.
        UDPAsyncTask.setScanQRCallBack(callBack);

        // Cleared on every new scan, whatever its earlier value was.
        GlobalConfig.IS_CONNECT_AGAIN = false;
    }


    /**
     * 扫描二维码之前调用，保存app的类型和app的版本信息
     */
    @Deprecated
    public void startScan(int appType) {
        startScan(appType, "");
    }

    /**
     * 扫描二维码之前调用，保存app的类型和app的版本信息
     * appVersion取值例子：1.1.0.0
     */
    public void startScan(int appType, String appVersion) {
        startScan(appType, appVersion, null);
    }

    /**
     * 发送本地广播，请求离线连接机器人
     *
     * @param mContext Context参数
     */
    public void offLineConnect(Context mContext) {
        // Replaces the context that setType and startScan will use later.
        this.mContext = mContext;
        LogMgr.d("offLineConnect");
        Intent intent = new Intent();
        intent.setAction(DalmeliaService.SEND_OFFLINE_CONNECT_MESSAGE);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // The intent has only an action and no extras, and it is delivered inside this process to
        // receivers registered for that action.
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 获取机器人IP地址
     *
     * @return 返回IP地址
     */
    public String getRobotIP() {
        return GlobalConfig.ROBOT_IP;
    }

    /**
     * 获取机器人执行脚本状态
     *
     * @return 执行脚本状态
     */
    public int getProgrammeRun() {
        return GlobalConfig.PROGRAMME_RUN;
    }

    /**
     * 设置机器人执行脚本状态
     *
     * @param isProgrammeRun 执行脚本状态
     */
    public void setProgrammeRun(int isProgrammeRun) {
        GlobalConfig.PROGRAMME_RUN = isProgrammeRun;

    }

    /**
     * 关闭service
     *
     * @param mContext Context参数
     */
    public void closeService(Context mContext) {
        // Stops the same service class that init started.
        mContext.stopService(new Intent(mContext, DalmeliaService.class));
    }
}

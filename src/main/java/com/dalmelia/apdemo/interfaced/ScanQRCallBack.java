/*
 * Receives QR scan outcomes, each reported with its command code.
 */
package com.dalmelia.apdemo.interfaced;

/**
 * 扫描二维码结果回调<br>
 */
public interface ScanQRCallBack {
	void onSuccess(int cmdCode, String result);

	void onFailure(int cmdCode, String msg);

	void onDiscontinue(int cmdCode);
}

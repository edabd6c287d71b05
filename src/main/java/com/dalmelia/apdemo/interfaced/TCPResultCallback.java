/*
 * Callback pair for a TCP exchange: a verified reply frame, or a failure message.
 */
package com.dalmelia.apdemo.interfaced;

/**
 * TCP返回结果回调
 */
public interface TCPResultCallback {
	/**
	 * 校验通过的返回帧
	 */
	void onSuccess(byte[] data);

	void onFailure(String msg);
}

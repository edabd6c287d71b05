package com.dalmelia.apdemo.interfaced;

/**
 * tcp连接，断开的监听
 */
public interface TCPConnectState {
	/**
	 * 连接状态<br>
	 * 
	 * @param msg
	 */
	void updateData(String msg);
}

/*
 * Handler bound to a given looper that passes each message to a pluggable IHandler on that
 * looper's thread. Messages that arrive while no IHandler is set are dropped.
 */
package com.dalmelia.apdemo.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把消息交给设置的IHandler处理的Handler
 */
public class HandlerUtils extends Handler {

	private IHandler iHandler;

	public HandlerUtils(Looper looper) {
		super(looper);
	}

	public void setHandler(IHandler iHandler) {
		this.iHandler = iHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		if (iHandler != null) {
			iHandler.handleMessage(msg);
		}
	}

	public interface IHandler {
		void handleMessage(Message msg);
	}
}

/*
 * Registers a MessageHandler listener so that a newly built connection triggers the send, and
 * relays the reply, the failure text or a lost channel to SendMessageCallBack as what codes 1, 2
 * and 3.
 */
package com.dalmelia.apdemo.control;

import android.os.Looper;
import android.os.Message;

import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.HandlerUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

/**
 * Frames message with cmd1/cmd2 and sends it over the message TCP channel, opening the channel if
 * needed. The outcome reaches the callback on the main looper.
 */
public class SendMessageAsyncTask extends Thread{
	private byte[] message;
	private int cmd1;
	private int cmd2;
	HandlerUtils handler = new HandlerUtils(Looper.getMainLooper());
	private SendMessageCallBack callback;
	public SendMessageAsyncTask(byte[] message,int cmd1,int cmd2,SendMessageCallBack callBack){
		this.message = message;
		this.cmd1 = cmd1;
		this.cmd2 = cmd2;
		this.callback = callBack;
		setHandler();
	}
	@Override
	public void run() {
		// Registered before the open check so that a connection built below still triggers
		// startSendMessage from channelActiveTCP.
		MessageHandler.setTCPConnectState(new MessageHandler.TCPConnectState() {
			
			@Override
			public void exceptionCaughtTCP(int channelId) {
				// Exceptions and closed channels both reach the caller as channelInactive, not as
				// onFailure.
				channelInactive(channelId);
			}
			
			@Override
			public void channelInactiveTCP(int channelId) {
				channelInactive(channelId);
			}
			
			@Override
			public void channelActiveTCP(int channelId) {
				LogMgr.d("startSendMessage");
				startSendMessage();
			}
		});
		LogMgr.d("MessageThread.isOpen:"+MessageThread.isOpen());
		if (MessageThread.isOpen()) {
			//发送消息
			LogMgr.d("发送消息 MessageThread.isOpen():"+MessageThread.isOpen());
			startSendMessage();
		}else {
			//启动通道
			LogMgr.d("建立通道 MessageThread.isOpen():"+MessageThread.isOpen());
			// Sending waits until channelActiveTCP fires for this connection.
			new MessageThread(GlobalConfig.ROBOT_IP).buildConnect();
			
		}
	}
	private void startSendMessage() {
		// cmd1 and cmd2 are cast to byte, so only their low 8 bits go into the frame.
		byte[] data = DataProcess.buildProtocol((byte)GlobalConfig.BRAIN_TYPE, (byte)cmd1, (byte)cmd2,
				message);
		byte[] head = new byte[11];
		// Only the first 11 bytes are copied, for the log line; the whole frame is sent.
		System.arraycopy(data, 0, head, 0, 11);
		LogMgr.d("data:"+Utils.bytesToString(head, head.length));
		ClientDataProcess.getDataProcess().sendMsg(data, new TCPResultCallback() {

			@Override
			public void onSuccess(byte[] data) {
				sendSuccess(data);
			}

			@Override
			public void onFailure(String msg) {
				sendFailure(msg);
			}
		});
	}
	private void sendSuccess(byte[] pkg) {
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
	private void channelInactive(int channelId) {
		Message msg = new Message();
		msg.what = 3;
		// The channel id is boxed as an Integer, and the handler unboxes it for channelInactive.
		msg.obj = channelId;
		handler.sendMessage(msg);
	}
	private void setHandler() {
		handler.setHandler(new HandlerUtils.IHandler() {
			@Override
			public void handleMessage(Message msg) {
				// When callback is null, each result is dropped without notice.
				switch (msg.what) {
				case 1: {
					if (callback != null) {
						callback.onSuccess((byte[]) msg.obj);
					}
				}
					break;
				case 2: {
					if (callback != null) {
						callback.onFailure((String)msg.obj);
					}
					
				}
					break;
				case 3: {
					if (callback != null) {
						callback.channelInactive((Integer)msg.obj);
					}
					
				}
					break;
				default:
					break;
				}
			}
		});
	}
	public interface SendMessageCallBack{
		public void onSuccess(byte[] pkg);
		public void onFailure(String msg);
		public void channelInactive(int channelId);
	}
}

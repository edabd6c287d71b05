/*
 * Sends either a prepared request buffer or a file over the file TCP channel in three stages,
 * reporting progress and outcome to a SendFileCallBack through a handler on the main looper. run
 * registers a FileHandler connection listener, then starts at once if FileThread is open, or
 * otherwise builds the connection and lets channelActiveTCP start. Stage one sends a request frame
 * with cmd 1. Only a reply whose bytes 5 and 6 are 0xA0 and 0x01 moves on to stage two, which
 * streams the content in 50 KiB frames with cmd 3, and then to stage three, an empty cmd 4 frame
 * whose reply is reported as success. The static isSendFile flag, set by the listener, is checked
 * between chunks so that a lost channel stops the transfer with a failure.
 */
package com.dalmelia.apdemo.control;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.FileUtils;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.HandlerUtils;
import com.dalmelia.apdemo.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SendFileAsyncTask extends Thread{
	private int type;
	private int fileForm;
	private String filePath;
	private String fileName;
	private SendFileCallBack callBack;
	private byte[] requestData;
	/**
	 * Nonzero only when the buffer constructor is used; run and channelActiveTCP use it to choose
	 * between sending requestData and building the request from the file.
	 */
	private int length;
	/**
	 * Static, so it is shared by every instance. When run finds the channel already open it is not
	 * set, and it keeps the value from the last channel event.
	 */
	private static boolean isSendFile;
	HandlerUtils handler = new HandlerUtils(Looper.getMainLooper());
	
	/**
	 * data must hold at least len + 10 bytes, because sendFileFirst copies that many.
	 */
	public SendFileAsyncTask(byte[] data,int len,SendFileCallBack callBack){
		this.requestData = data;
		this.callBack = callBack;
		this.length = len;
		setHandler();
	}
	public SendFileAsyncTask(int type, int fileForm, String path, String name, SendFileCallBack callback){
		this.type = type;
		this.fileForm = fileForm;
		this.filePath = path;
		this.fileName = name;
		this.callBack = callback;
		setHandler();
	}

	@Override
	public void run() {
		FileHandler.setTCPConnectState(new FileHandler.TCPConnectState() {
			
			@Override
			public void exceptionCaughtTCP(int channelId) {
				isSendFile = false;
				sendFailure("连接异常" + channelId);
			}
			
			@Override
			public void channelInactiveTCP(int channelId) {
				isSendFile = false;
				sendFailure("连接中断" + channelId);
			}
			
			@Override
			public void channelActiveTCP(int channelId) {
				isSendFile = true;
				if (length != 0) {
					sendFileFirst(requestData, length);
				} else {
					sendFileFirst();
				}
			}
		});
		if (FileThread.isOpen()) {
			Log.d("lz", "file 发送消息:" + FileThread.isOpen());
			if (length != 0) {
				sendFileFirst(requestData, length);
			} else {
				sendFileFirst();
			}
			
		}else {
			Log.d("lz", "file 启动通道:" + FileThread.isOpen());
			// Nothing is sent here; the first stage waits for channelActiveTCP from the listener
			// registered above.
			new FileThread(GlobalConfig.ROBOT_IP).buildConnect();
			
		}
	}
	/**
	 * 发送传输文件请求消息
	 * @param data
	 * @param len
	 */
	private void sendFileFirst(byte[] data,int len){
		byte[] newData = new byte[len + 10];
		// Copies the first len + 10 bytes of data; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(data, 0, newData, 0, len + 10);
		Log.d("lz", "first:"+Utils.bytesToString(newData, newData.length));
		startSendFile(newData, 1, 1, new TCPResultCallback() {
			
			@Override
			public void onSuccess(byte[] data) {
				if (data != null) {
					// Any other reply ends the transfer silently: neither later stage runs and no
					// failure is posted.
					if (data[5] == (byte)0xa0 && data[6] == 0x01) {
						Log.d("lz", "第一次返回数据data:"+Utils.bytesToString(data, data.length));
						// Gets the full requestData, not the copy, because stage two takes the
						// content from the end of that array.
						sendFileSecond(requestData);
						sendFileThird();
					}
				}
			}
			
			@Override
			public void onFailure(String error) {
				sendFailure(error);
			}
		});
	}
	private void sendFileFirst() {
		File file = new File(filePath);
		if (!file.exists()) {
			sendFailure("文件不存在");
		} else {
			// Layout: byte 0 type, byte 1 fileForm, bytes 2 to 5 file size, bytes 6 to 9 CRC32,
			// then the name in the default charset; a 5-byte name such as "a.txt" gives a 15-byte
			// request.
			byte[] request = new byte[10 + fileName.getBytes().length];
			request[0] = (byte) type;
			request[1] = (byte) fileForm;
			System.arraycopy(DataProcess.intToByteArray((int) file.length()), 0,
					request, 2, 4);
			System.arraycopy(DataProcess.intToByteArray((int) FileUtils.getCRC32(file)), 0,
					request, 6, 4);
			byte[] pathBytes = fileName.getBytes();
			System.arraycopy(pathBytes, 0, request, 10, pathBytes.length);
			startSendFile(request, 1, 1, new TCPResultCallback() {

				@Override
				public void onSuccess(byte[] data) {
					if (data != null) {
						if (data[5] == (byte)0xa0 && data[6] == 0x01) {
							Log.d("lz", "第一次返回数据data:"+Utils.bytesToString(data, data.length));
							sendFileSecond();
							sendFileThird();
						}
					}
				}

				@Override
				public void onFailure(String error) {
					sendFailure(error);
				}
			});
		}
	}
	/**
	 * 分段发送文件内容
	 * @param data
	 */
	private void sendFileSecond(byte[] data) {

		// Reads the content size from bytes 2 to 5, the slot that holds the size in the request
		// layout, and takes that many bytes from the end of data.
		int length = DataProcess.bytesToInt4(data, 2);
		byte[] content = new byte[length];
		// Example: 120000 bytes of content make 2 full 51200-byte chunks (102400 bytes) and a
		// 17600-byte remainder; content of 51200 bytes or less goes out as one frame without
		// checking isSendFile.
		int BYTE_SIZE = 50 * 1024;
		System.arraycopy(data, data.length - length, content, 0, length);
		if (content.length > BYTE_SIZE) {
			for (int i = 0; i < content.length / BYTE_SIZE; i++) {
				if (isSendFile) {
					byte[] chunk = new byte[BYTE_SIZE];
					System.arraycopy(content, i * BYTE_SIZE, chunk, 0,
							BYTE_SIZE);
					startSendFile(chunk, 1, 3, null);

				}else {
					sendFailure("连接异常");
					return;
				}
			}
			if (content.length % BYTE_SIZE > 0) {
				if (isSendFile) {
					byte[] remainder = new byte[content.length % BYTE_SIZE];
					System.arraycopy(content, content.length - content.length
							% BYTE_SIZE, remainder, 0, content.length
							% BYTE_SIZE);

					startSendFile(remainder, 1, 3, null);
				}else {
					sendFailure("连接异常");
					return;
				}
			}
		} else {
			startSendFile(content, 1, 3, null);
		}

	}
	/**
	 * 分段读取并发送文件内容，同时更新进度
	 */
	private void sendFileSecond() {
		Log.d("lz","第二段命令");
		File file = null;
		FileInputStream inSream = null;
		try {
			file = new File(filePath);
			inSream = new FileInputStream(file);
			byte[] chunk;
			byte[] buf = new byte[1024 * 50];
			int len = 0;
			// Number of full 51200-byte blocks, used as the progress denominator. Example: a
			// 130000-byte file gives 2, and reads of 51200, 51200 and 27600 bytes report 50, 100
			// and 100. A full read needs a file of at least 51200 bytes, so the value is at least
			// 1 on that branch.
			int count = (int) (file.length() / (1024 * 50));
			int index = 0;
			while ((len = inSream.read(buf)) > 0) {
				if (isSendFile) {
					// A short read is taken as the last block and reported as 100 percent.
					if (len < (1024 * 50)) {
						chunk = new byte[len];
						System.arraycopy(buf, 0, chunk, 0, len);
						startSendFile(chunk, 1, 3, null);
						updateProgress(100);
					} else {
						// buf itself is passed here and then refilled by the next read.
						startSendFile(buf, 1, 3, null);
						index++;
						updateProgress(index*100/count);
					}
					try {
						sleep(1);
					} catch (InterruptedException e) {
					}
				}else {
					sendFailure("连接异常");
					return;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inSream != null) {
				try {
					inSream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 发送空数据的第三段命令
	 */
	private void sendFileThird() {
		Log.d("lz","第三段命令");
		byte[] data = new byte[0];
		// The end frame uses cmd 4 with an empty payload; its reply is the only one passed on to
		// onSuccess.
		startSendFile(data, 1, 4, new TCPResultCallback() {
			
			@Override
			public void onSuccess(byte[] data) {
				if (data != null) {
					Log.d("lz", "第三段返回数据：" + Utils.bytesToString(data, data.length));
					Message message = new Message();
					message.what = 1;
					message.obj = data;
					handler.sendMessage(message);
				}
			}
			
			@Override
			public void onFailure(String error) {
				// The channel's error text is only logged; the callback gets a fixed message.
				sendFailure("失败");
				Log.d("lz", "第三段返回失败数据：" + error);
			}
		});

	}

	private void startSendFile(byte[] datas, int address, int cmd,
			TCPResultCallback resultCallback) {
		byte[] frame = DataProcess.buildProtocol((byte)GlobalConfig.BRAIN_TYPE, (byte)address, (byte)cmd,
				datas);
		byte[] nr = new byte[11];
		System.arraycopy(frame, 0, nr, 0, 11);
		// Chunk frames pass a null callback, so only the first and third stage frames have reply
		// handling.
		ClientDataProcess.getDataProcess().sendFileMsg(frame, resultCallback);
	}
	private void sendFailure(String msgInfo) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = msgInfo;
		handler.sendMessage(msg);
	}
	private void updateProgress(int progress){
		Message msg = new Message();
		msg.what = 3;
		// The int is boxed as an Integer; the handler unboxes it and widens it to the float
		// parameter of updateProgress.
		msg.obj = progress;
		handler.sendMessage(msg);
	}
	
	private void setHandler() {
		handler.setHandler(new HandlerUtils.IHandler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 carries the reply bytes, 2 the failure text and 3 the progress; each is
				// dropped when callBack is null.
				switch (msg.what) {
				case 1: {
					
					if (callBack != null) {
						callBack.onSuccess((byte[])msg.obj);
					}
				}
					break;
				case 2: {
					if (callBack != null) {
						callBack.onFailure((String)msg.obj);
					}
					
				}
					break;
				case 3: {
					if (callBack != null) {
						callBack.updateProgress((Integer) msg.obj);
					}
					
				}
					break;
				default:
					break;
				}
			}
		});
	}
	public interface SendFileCallBack{
		public void onSuccess(byte[] data);
		public void onFailure(String error);
		public void updateProgress(float progress);
	}
}

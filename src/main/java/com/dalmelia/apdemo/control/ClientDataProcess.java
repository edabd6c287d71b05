/*
 * Keeps one shared instance that sends bytes over two Netty connections and checks the replies: a
 * message channel (ctx01) and a file channel (ctx02). The handlers store each channel's context
 * here when it becomes active and clear it when it drops. sendMsg and sendFileMsg write raw bytes
 * and remember a callback. Incoming frames from each channel go through messageData or fileData.
 * Each frame is then verified on its own new thread and handed to the matching callback. Verified
 * message replies also update the shared programme-run state and the version numbers.
 */
package com.dalmelia.apdemo.control;

import android.util.Log;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

public class ClientDataProcess {
	/**
	 * Static and shared by every caller. Holds null while the channel is down, and the send
	 * methods then drop their data.
	 */
	public static ChannelHandlerContext ctx01;
	public static ChannelHandlerContext ctx02;
	/**
	 * Holds the most recent callback given to sendMsg. Each later reply on the message channel
	 * goes to it until another send replaces it. callbackFile works the same way for sendFileMsg.
	 */
	private TCPResultCallback callbackMessage;
	private TCPResultCallback callbackFile;
	public void setCtx01(ChannelHandlerContext ctx) {
		ctx01 = ctx;
	}
	public void setCtx02(ChannelHandlerContext ctx) {
		ctx02 = ctx;
	}
	
	/**
	 * Created eagerly when the class loads, so getDataProcess never returns null.
	 */
	private static ClientDataProcess dataProcess = new ClientDataProcess();
	
	public static ClientDataProcess getDataProcess(){
		return dataProcess;
	}

    /**
     * Allocates a buffer of exactly send.length bytes from the channel's allocator. The write
     * passes the buffer to Netty, and nothing goes out on the socket until flush is called.
     */
    private void sendMsgCtx(byte[] send,ChannelHandlerContext ctx) {
		Channel currentChannel = ctx.channel();
    	ByteBuf byteBuf = currentChannel.alloc().buffer(send.length);
       	byteBuf.writeBytes(send);
       	currentChannel.write(byteBuf);
   
        currentChannel.flush();
    }
    
    private void sendFileCtx(byte[] send,ChannelHandlerContext ctx) {
		Channel currentChannel = ctx.channel();
    	ByteBuf byteBuf = currentChannel.alloc().buffer(send.length);
       	byteBuf.writeBytes(send);
       	currentChannel.write(byteBuf);
   
        currentChannel.flush();
    }
    
    /**
     * 发送消息命令
     *
     * @param send
     */
    public void sendMsg(byte[] send,final TCPResultCallback callback) {
        LogMgr.d("ctx01:" + ctx01);
        // Returns without calling the callback, so a caller gets no failure notice when the
        // channel is missing.
        if (ctx01 == null || ctx01.channel() == null) {
            return;
        }
        try {
        	LogMgr.d("message 开始发送消息");
        	sendMsgCtx(send,ctx01);
	    	// Stored only after the write succeeds, so if writing throws, the previous callback
	    	// stays in place.
	    	callbackMessage = callback;
        } catch (Exception e) {
            Log.i("DataProcess", "sendMsg 40001出错了" + e);
        }
    }
    public void sendFileMsg(byte[] send,final TCPResultCallback callback) {
    	
    	LogMgr.d("ctx02:" + ctx02);
    	if (ctx02 == null || ctx02.channel() == null) {
    		return;
    	}
        try {
        	LogMgr.d("message 开始发送消息");
        	sendFileCtx(send,ctx02);
	    	callbackFile = callback;
        } catch (Exception e) {
            Log.i("DataProcess", "sendMsg 40001出错了" + e);
        }
    }

    public void messageData(byte[] recv) {
    	if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
	    	StringBuilder sum = new StringBuilder();
	        for (int i = 0; i < recv.length; i++) {
	            sum.append(String.format(" %2x", recv[i]));
	        }
    	}

        analyzeMessageData(recv);
    }
    public void analyzeMessageData(final byte[] buff) {
    	// Each frame is handled on a new thread, so callbacks for two frames may run at the same
    	// time and in any order.
    	new Thread(new Runnable() {
			@Override
			public void run() {
		    	// A null result means the frame failed verification. It is reported as a failure,
		    	// and data[4] is never read.
		    	byte[] data = DataProcess.dataVerify(buff, buff.length);
		    	if (data == null) {
		    		//校验错误
		    		if(callbackMessage != null) callbackMessage.onFailure("data is null");
		    		return;
		    	}
		    	if (data[4] != GlobalConfig.BRAIN_TYPE) {
		        	LogMgr.d("analyzeFrame cmd 协议系列名称不对应:" + GlobalConfig.BRAIN_TYPE);
		        	LogMgr.d("analyzeFrame cmd 协议系列名称不对应:" + data[4]);
		    		if(callbackMessage != null) callbackMessage.onFailure("analyzeFrame cmd :" + data[4]);
		        	return;
		    	}
		    	//用于在连接时获取设备编程状态和大脑版本号
		    	getProgrammeStyle(data);
				LogMgr.d("编程状态：" + ScanQRAsyncTask.getAsyncTask().getProgrammeRun());
		    	// getProgrammeStyle has already run, so the callback sees the updated
		    	// programme-run state and versions.
		    	if(callbackMessage != null) callbackMessage.onSuccess(data);
			}
		}).start();
    }

    
    public void fileData(byte[] recv) {
    	if (TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()) {
	    	StringBuilder sum = new StringBuilder();
	        for (int i = 0; i < recv.length; i++) {
	            // Each byte is printed as unsigned hex padded to width 2. For example, 10 gives "
	            // a" and -1 gives " ff".
	            sum.append(String.format(" %2x", recv[i]));
	        }
	        LogMgr.d("receive DataType recv[]:" + sum.toString());
    	}

        analyzeFileData(recv);
    }
    public void analyzeFileData(final byte[] buff) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				LogMgr.d("analyzeFrame buff[0]:" + buff[0]);
		    	byte[] data = DataProcess.dataVerify(buff, buff.length);
		    	if (data == null) {
		    		//校验错误
		    		if(callbackFile != null) callbackFile.onFailure("data is null");
		    		return;
		    	}
				
		    	if (data[4] != GlobalConfig.BRAIN_TYPE) {
		        	LogMgr.e("analyzeFrame cmd 协议系列名称不对应");
		    		if(callbackFile != null) callbackFile.onFailure("analyzeFrame cmd :" + data[4]);
		        	return;
		    	}
		    	if(callbackFile != null) callbackFile.onSuccess(data);
			}
		}).start();
    }

    private void getProgrammeStyle(byte[] data){
    	
    	// -96 is the signed-byte form of 0xA0. Frames that don't match both bytes leave all state
    	// unchanged.
    	if(data[5] == -96 && data[6] == 4) {
			byte[] runData = DataProcess.getData(data);//首字节:1为编程，其他为未编程
			// A payload with no bytes sets the run state to -1 and leaves both versions untouched.
			if(runData.length <= 0){
				LogMgr.e("老版本，没有返回数据位");
				ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);
			}else{
				if(runData.length >= 1 && DataProcess.getData(data)[0] == GlobalConfig.REVERSE_DATA_PROGRAMME_RUN){
					ScanQRAsyncTask.getAsyncTask().setProgrammeRun(GlobalConfig.REVERSE_DATA_PROGRAMME_RUN);
				} else {
					ScanQRAsyncTask.getAsyncTask().setProgrammeRun(GlobalConfig.REVERSE_DATA_PROGRAMME_STOP);
				}
				// For example, a 3-byte payload sets the run state and the brain version from
				// bytes 1–2. A payload of 7 bytes or more also sets the STM32 version from bytes
				// 3–6.
				if(runData.length >= 3){
					byte[] version = new byte[2];
					System.arraycopy(runData, 1, version, 0, version.length);
					GlobalConfig.BRAIN_VERSION = DataProcess.byteToInt(version, 0);//大脑版本号 2个字节
					LogMgr.d("version:" + GlobalConfig.BRAIN_VERSION);
				}

				if(runData.length >= 7){
					byte[] version = new byte[4];
					System.arraycopy(runData, 3, version, 0, version.length);
					GlobalConfig.STM32_VERSION = DataProcess.byte4ToVersion(version);//单片机版本号 4个字节
				}
			}
    	}
    }
}

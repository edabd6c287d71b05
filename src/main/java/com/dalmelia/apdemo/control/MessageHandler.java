/*
 * Netty handler for the message connection. It passes each decoded frame as a byte array to
 * ClientDataProcess.messageData. On activation it stores the context as ClientDataProcess.ctx01,
 * and on drop or error it closes and clears it. Each change updates the DataBuffer status text,
 * and drops and errors also raise GlobalConfig.IS_CONNECT_AGAIN. Every change is reported by
 * remote port to the single static TCPConnectState listener.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.data.DataBuffer;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * 接收返回消息
 */
public class MessageHandler extends ChannelHandlerAdapter {

	private SocketAddress address;
	private InetSocketAddress socket;
	/**
	 * Shared by all MessageHandler instances. Only the most recent listener passed to
	 * setTCPConnectState gets events.
	 */
	private static TCPConnectState connectState;

	public interface TCPConnectState{
		void channelInactiveTCP(int port);
		void exceptionCaughtTCP(int port);
		void channelActiveTCP(int port);
	}

	public static void setTCPConnectState(TCPConnectState connect) {
		connectState = connect;
		LogMgr.d("connectState:" + connectState);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		ByteBuf result = null;
		try {
			result = (ByteBuf) msg;

	        // Copies the whole frame, header included, before the buffer is released in the
	        // finally block.
	        byte[] frame = new byte[result.readableBytes()];
			result.readBytes(frame);
			ClientDataProcess.getDataProcess().messageData(frame);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ReferenceCountUtil.release(msg);
			result.clear();
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		LogMgr.e("channelInactive");
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		// Closing and clearing ctx01 makes sendMsg return early until a new connection becomes
		// active.
		if(ClientDataProcess.getDataProcess().ctx01 != null){
			ClientDataProcess.getDataProcess().ctx01.channel().close();
		}
		ClientDataProcess.getDataProcess().setCtx01(null);
		DataBuffer.showtext = "中断了";
		DataBuffer.showtext0 = DataBuffer.showtext0 + "0";
		LogMgr.e("端口号 " + socket.getPort() + " 中断连接了");
		// Set to true on both the drop and the error path. Nothing in this file sets it back to
		// false.
		GlobalConfig.IS_CONNECT_AGAIN = true;
		if (connectState != null) connectState.channelInactiveTCP(socket.getPort());
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		super.exceptionCaught(ctx, cause);
		LogMgr.e("exceptionCaught");
		cause.printStackTrace();//  打印异常
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		if(ClientDataProcess.getDataProcess().ctx01 != null){
			ClientDataProcess.getDataProcess().ctx01.channel().close();
		}
		ClientDataProcess.getDataProcess().setCtx01(null);
		DataBuffer.showtext = "异常了";
		DataBuffer.showtext0 = DataBuffer.showtext0 + "0";
		LogMgr.e("端口号 " + socket.getPort() + " 连接异常");
		GlobalConfig.IS_CONNECT_AGAIN = true;
		if (connectState != null) connectState.exceptionCaughtTCP(socket.getPort());
	}
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
    	
    	LogMgr.d("channelActive");
    	address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
    	// From here on, sendMsg writes to this context.
    	ClientDataProcess.getDataProcess().setCtx01(ctx);
		DataBuffer.showtext = "连接了";
		DataBuffer.showtext0 = DataBuffer.showtext0 + "1";
    	LogMgr.d("端口号 " + socket.getPort() + " 连接上了");
		LogMgr.d("channelActive connectState:" + connectState);
    	// The listener is called after ctx01 is set, so it can send right away.
    	if (connectState != null) connectState.channelActiveTCP(socket.getPort());
    }
}

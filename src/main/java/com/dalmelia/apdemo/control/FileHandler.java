/*
 * Netty handler for the file connection. It copies each decoded frame into a byte array and passes
 * it to ClientDataProcess.fileData. It also keeps ClientDataProcess.ctx02 in step with the
 * connection: set on activation, closed and cleared on drop or error. Each change is shown through
 * DataBuffer text fields and reported by remote port to the one static TCPConnectState listener.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.data.DataBuffer;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class FileHandler extends ChannelHandlerAdapter {

	private SocketAddress address;
	private InetSocketAddress socket;
	/**
	 * Static, so every FileHandler shares this single listener, and each call to
	 * setTCPConnectState replaces it.
	 */
	private static TCPConnectState connectState;
	
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		ByteBuf result = null;
		try {
			result = (ByteBuf) msg;

	        // Reads every readable byte. Because of the length-field decoder, that is one whole
	        // frame with its 4-byte header included.
	        byte[] frame = new byte[result.readableBytes()];
			result.readBytes(frame);
	        LogMgr.d("receive:" + Utils.bytesToString(frame, frame.length));
	        // getHostName may run a reverse name lookup on the event-loop thread.
	        LogMgr.d("receive:" + socket.getHostName());
			ClientDataProcess.getDataProcess().fileData(frame);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The frame has already been copied, so the pooled buffer can be released here.
			ReferenceCountUtil.release(msg);
			result.clear();
		}
	}
	@Override
    public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);
		LogMgr.e("channelInactive");
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;		
		// ctx02 is closed and cleared so that sendFileMsg returns early until the next
		// channelActive.
		if(ClientDataProcess.getDataProcess().ctx02 != null){
			ClientDataProcess.getDataProcess().ctx02.channel().close();
		}
		ClientDataProcess.getDataProcess().setCtx02(null);
		DataBuffer.showtext = "中断了";
		// showtext0 grows by one character per event: "1" on connect, "0" on drop or error. A
		// connect followed by a drop appends "10".
		DataBuffer.showtext0 = DataBuffer.showtext0 + "0";
		LogMgr.e("端口号 " + socket.getPort() + " 中断连接了");
		if (connectState != null) connectState.channelInactiveTCP(socket.getPort());
	}
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		super.exceptionCaught(ctx, cause);
		LogMgr.e("exceptionCaught");
		cause.printStackTrace();//  打印异常
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		if(ClientDataProcess.getDataProcess().ctx02 != null){
			ClientDataProcess.getDataProcess().ctx02.channel().close();
		}
		ClientDataProcess.getDataProcess().setCtx02(null);
		DataBuffer.showtext = "异常了";
		DataBuffer.showtext0 = DataBuffer.showtext0 + "0";
		LogMgr.e("端口号 " + socket.getPort() + " 连接异常");
		if (connectState != null) connectState.exceptionCaughtTCP(socket.getPort());
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {

		LogMgr.d("channelActive");
		address = ctx.channel().remoteAddress();
		socket = (InetSocketAddress) address;
		// This context is what sendFileMsg writes to from now on.
		ClientDataProcess.getDataProcess().setCtx02(ctx);
		DataBuffer.showtext = "连接了";
		DataBuffer.showtext0 = DataBuffer.showtext0 + "1";
		LogMgr.d("端口号 " + socket.getPort() + " 连接上了");

		if (connectState != null) connectState.channelActiveTCP(socket.getPort());
	}

	/**
	 * A separate interface from MessageHandler.TCPConnectState, so one listener can't be
	 * registered for both channels.
	 */
	public interface TCPConnectState{
		void channelInactiveTCP(int port);
		void exceptionCaughtTCP(int port);
		void channelActiveTCP(int port);
	}

	public static void setTCPConnectState(TCPConnectState connect) {
		connectState = connect;
	}
}

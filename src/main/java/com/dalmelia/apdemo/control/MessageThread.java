/*
 * Opens the TCP message connection to a host on GlobalConfig.TCP_LONG_LINKS_PORT. The pipeline
 * splits the stream into length-prefixed frames, and MessageHandler receives them. buildConnect
 * blocks until the channel closes, then frees its event-loop threads. The static closeChannel and
 * isOpen act on the last channel that connected.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.net.InetSocketAddress;

public class MessageThread {

    private static final int PORT = GlobalConfig.TCP_LONG_LINKS_PORT;
    /**
     * Static, so creating a new MessageThread changes the host for every instance.
     */
    private static String host;
    private static SocketChannel socketChannel;
    
    public MessageThread(String host){
        MessageThread.host = host;
    }
    public void buildConnect(){
        EventLoopGroup eventLoopGroup = new NioEventLoopGroup();

        Bootstrap bootstrap = new Bootstrap();
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.group(eventLoopGroup);
        // Sets the default remote address. The connect call below passes its own address built
        // from the same host and port.
        bootstrap.remoteAddress(host,PORT);
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {

			@Override
			protected void initChannel(SocketChannel ch)
					throws Exception {
				ch.pipeline()
						.addFirst("framedecoder",new LengthFieldBasedFrameDecoder(1024 * 1024, 2, 2,0, 0));
				ch.pipeline().addLast(new MessageHandler());

			}
		});

        try {
            ChannelFuture channelFuture = bootstrap.connect(new InetSocketAddress(host,PORT)).sync();
            if (channelFuture.isSuccess()) {
				socketChannel = (SocketChannel) channelFuture.channel();
            	LogMgr.d("connect server  成功---------");
            } else {
            	LogMgr.e("connect server  失败---------");
            }
            // Blocks until the channel closes. The finally block then shuts down this call's
            // event-loop group.
            channelFuture.channel().closeFuture().sync();
        } catch (Exception e) {
        	LogMgr.e("无法连接----------------");
        } finally {
            eventLoopGroup.shutdownGracefully();
        }
    }

	/**
	 * After the close, MessageHandler.channelInactive clears ctx01 and raises IS_CONNECT_AGAIN.
	 */
	public static synchronized void closeChannel() {
		if (socketChannel != null) socketChannel.close();
	}

	public static boolean isOpen() {
		return socketChannel != null ? socketChannel.isOpen() : false;
	}
    

}

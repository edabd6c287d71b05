/*
 * Opens the TCP file connection to a host on GlobalConfig.TCP_FILE_PORT. The pipeline splits the
 * stream into length-prefixed frames, and FileHandler receives them. buildConnect blocks until the
 * connection closes, so it has to run on a worker thread. The static methods let other code check
 * or close the last connected channel.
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

public class FileThread {

    private static final int PORT = GlobalConfig.TCP_FILE_PORT;
    private String host;
    private static SocketChannel socketChannel;
    public FileThread(String host){
        this.host = host;
    }
    public void buildConnect(){
        EventLoopGroup eventLoopGroup = new NioEventLoopGroup();

        Bootstrap bootstrap = new Bootstrap();
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.group(eventLoopGroup);
		bootstrap.handler(new ChannelInitializer<SocketChannel>() {

			@Override
			protected void initChannel(SocketChannel ch)
					throws Exception {
				// Reads a 2-byte length at offset 2 and strips nothing. A length value of 10
				// yields a 14-byte frame (4 header bytes plus 10). Frames over 1 MiB are rejected.
				ch.pipeline().addFirst("framedecoder",
						new LengthFieldBasedFrameDecoder(1024 * 1024, 2, 2,0, 0));
				ch.pipeline().addLast(new FileHandler());

			}
		});

		try {
            // If the connect fails, sync() throws and execution goes to the catch block.
            ChannelFuture channelFuture = bootstrap.connect(new InetSocketAddress(host,PORT)).sync();
            if (channelFuture.isSuccess()) {
				socketChannel = (SocketChannel) channelFuture.channel();
            	LogMgr.d("connect server  成功---------");
            } else {
            	LogMgr.e("connect server  失败---------");
            }
            // Blocks the calling thread until the channel closes, for example through closeChannel
            // or a remote drop.
            channelFuture.channel().closeFuture().sync();
        } catch (Exception e) {
        	LogMgr.e("无法连接----------------");
        } finally {
            // Shuts down the event-loop threads after the connection ends or fails, so each
            // buildConnect call creates and frees its own group.
            eventLoopGroup.shutdownGracefully();
        }
    }

	/**
	 * Only closes the channel. buildConnect then returns and the handler's channelInactive clears
	 * ctx02.
	 */
	public static synchronized void closeChannel() {
		if (socketChannel != null) socketChannel.close();
	}

	public static boolean isOpen() {
		return socketChannel != null ? socketChannel.isOpen() : false;
	}

}

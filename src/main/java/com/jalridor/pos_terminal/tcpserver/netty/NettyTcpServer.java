/*
 * Runs a singleton Netty TCP server. start binds PORT on a background thread with one boss thread
 * and a default worker group. Each accepted channel is added to clients and gets a pipeline that
 * splits bytes into lines, decodes and encodes UTF-8, and passes each line to the listener.
 * Outgoing text goes only to the channel last set by selectChannel. disconnect closes the clients
 * and both groups and reports onStopServer. The bind thread and the handlers call the listener
 * without a null check, so setListener comes before start.
 */
package com.jalridor.pos_terminal.tcpserver.netty;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * TCP server of the calling displays and menu boards, on PORT of all interfaces. Messages both
 * ways are UTF-8 text lines ended by "\n".
 */
public class NettyTcpServer {
    private static final String TAG = "NettyTcpServer";
    public static final int PORT = 8899;
    // 一行最长1MB(菜单JSON)
    private static final int MAX_LINE_LENGTH = 1024 * 1024;

    private static NettyTcpServer instance;

    private NettyServerListener<String> listener;
    /**
     * volatile because the bind thread clears it on failure while other threads read it.
     */
    private volatile boolean isServerStart;
    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    /**
     * DefaultChannelGroup drops a channel by itself once it closes, so this group holds only open
     * clients.
     */
    private final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    // 下一条sendMsgToServer发往的客户端
    private volatile Channel selectedChannel;

    public static synchronized NettyTcpServer getInstance() {
        if (instance == null) {
            instance = new NettyTcpServer();
        }
        return instance;
    }

    public boolean isServerStart() {
        return isServerStart;
    }

    public void setListener(NettyServerListener<String> listener) {
        this.listener = listener;
    }

    /**
     * Binds on its own thread; isServerStart is true from here on, until disconnect or a failed bind.
     */
    public synchronized void start() {
        // Set before the bind finishes, so a caller checking right after start sees true even if
        // the bind later fails.
        isServerStart = true;
        // The thread works on these locals, so on failure it shuts down exactly the groups it was
        // given even if the fields have changed since.
        final EventLoopGroup boss = bossGroup = new NioEventLoopGroup(1);
        final EventLoopGroup worker = workerGroup = new NioEventLoopGroup();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new ServerBootstrap().group(boss, worker)
                            .channel(NioServerSocketChannel.class)
                            .option(ChannelOption.SO_REUSEADDR, true)
                            .childHandler(new ChannelInitializer<SocketChannel>() {
                                @Override
                                protected void initChannel(SocketChannel ch) {
                                    clients.add(ch);
                                    ch.pipeline().addLast(new LineBasedFrameDecoder(MAX_LINE_LENGTH),
                                            new StringDecoder(CharsetUtil.UTF_8),
                                            new StringEncoder(CharsetUtil.UTF_8),
                                            new ServerHandler());
                                }
                            })
                            .bind(PORT).sync();
                    listener.onStartServer();
                } catch (Exception e) {
                    Log.e(TAG, "start failed", e);
                    boss.shutdownGracefully();
                    worker.shutdownGracefully();
                    isServerStart = false;
                    listener.onStopServer();
                }
            }
        }, TAG).start();
    }

    /**
     * Closes every client, then the server, and frees the port before returning.
     */
    public synchronized void disconnect() {
        clients.close().awaitUninterruptibly();
        // Quiet period 0 and a timeout of 1 second; syncUninterruptibly waits until each group has
        // ended, so the listening socket is closed when this returns.
        bossGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        workerGroup.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
        isServerStart = false;
        listener.onStopServer();
    }

    public void selectChannel(Channel channel) {
        selectedChannel = channel;
    }

    /**
     * Writes msg as one line to the client chosen by selectChannel.
     */
    public void sendMsgToSelectedClient(String msg, ChannelFutureListener futureListener) {
        // Read once into a local so a concurrent selectChannel can't swap the channel between the
        // null check and the write.
        Channel channel = selectedChannel;
        // With no selected channel or a null msg nothing is sent and futureListener is never
        // called.
        if (channel != null && msg != null) {
            // The line end is added here because the peer splits on it; futureListener gets the
            // result of the write.
            channel.writeAndFlush(msg + "\n").addListener(futureListener);
        }
    }

    private class ServerHandler extends SimpleChannelInboundHandler<String> {

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            listener.onChannelConnect(ctx.channel());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            listener.onChannelDisConnect(ctx.channel());
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            // A line the screen can't handle is dropped; the connection stays.
            try {
                // The short text of the channel id tells the listener which client sent the line.
                listener.onMessageResponseServer(msg, ctx.channel().id().asShortText());
            } catch (Exception e) {
                Log.e(TAG, "message not handled: " + msg, e);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Log.e(TAG, "channel error", cause);
            // Only I/O errors close the channel; other errors, such as an overlong line, are
            // logged and the connection kept.
            if (cause instanceof IOException) {
                ctx.close();
            }
        }
    }
}

package com.jalridor.pos_terminal.tcpserver.netty;

import io.netty.channel.Channel;

/**
 * Events of NettyTcpServer; called on the server's own threads.
 */
public interface NettyServerListener<T> {

    /**
     * One line received from a client, without its line end.
     */
    void onMessageResponseServer(T msg, String channelId);

    void onStartServer();

    void onStopServer();

    /**
     * Runs on the channel's event loop. For every connect, a disconnect follows when the channel
     * closes.
     */
    void onChannelConnect(Channel channel);

    void onChannelDisConnect(Channel channel);
}

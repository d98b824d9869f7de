package com.jalridor.pos_terminal.tcpserver.bean;

import io.netty.channel.Channel;

/**
 * A connected client: its remote address text, its channel and the channel's short id.
 */
public class ClientChanel {
    private final String clientIp;
    private final Channel channel;
    private final String shortId;

    /**
     * All three values are fixed here and never change.
     */
    public ClientChanel(String clientIp, Channel channel, String shortId) {
        this.clientIp = clientIp;
        this.channel = channel;
        this.shortId = shortId;
    }

    public String getClientIp() {
        return clientIp;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getShortId() {
        return shortId;
    }
}

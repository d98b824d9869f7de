/*
 * Callbacks for received messages and connection status changes, tagged by serial.
 */
package com.quavebex.netty.client.listener;

public interface NettyClientListener<T> {

    void onMessageResponseClient(T msg, int serial);

    void onClientStatusConnectChanged(int statusCode, int serial);
}

/*
 * Integer connection status codes: success 1, closed 0, error −1.
 */
package com.quavebex.netty.client.status;

public class ConnectState {

    public static final int STATUS_CONNECT_SUCCESS = 1;

    public static final int STATUS_CONNECT_ERROR = -1;
    public static final int STATUS_CONNECT_CLOSED = 0;
}

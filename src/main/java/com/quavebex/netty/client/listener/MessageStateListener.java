/*
 * Callback reporting a boolean telling whether one send attempt succeeded.
 */
package com.quavebex.netty.client.listener;

/**
 * 消息发送状态监听
 */
public interface MessageStateListener {

    void isSendSuccss(boolean isSuccess);

}

package com.jalridor.pos_terminal.orderstystem.interfaces;

/**
 * 描述：（类的作用的目的）
 * pos页面的双屏显示(当前订单的web返回)
 */
public interface HtmlUrlListener {
    /**web返回*/
    void loadUrlData(String data);
}

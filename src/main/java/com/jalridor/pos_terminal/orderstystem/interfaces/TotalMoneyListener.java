/*
 * Gives one no-argument callback that signals the order total needs recalculating.
 */
package com.jalridor.pos_terminal.orderstystem.interfaces;

/**
 * 描述：（类的作用的目的）
 * 计算在Intent下单编辑界面中的总价格
 */
public  interface TotalMoneyListener {
    void totalMoneyChanged();
}

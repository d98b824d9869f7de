package com.jalridor.pos_terminal.manage.bean;

/**
 * The type defaults to 3 (sign-out), so a plain sign-out only needs the ids from ClosePosRequestF
 * set.
 */
public class ClosePosRequest extends ClosePosRequestF{
    public int type = 3;//1、签到 2、切班 3、签退
    public double price;//交班金额（签退时不需要）
    public String intro;//交班备注（签退时不需要）
    public int pos_type;//交班支付方式（签退时不需要）

}

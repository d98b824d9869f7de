package com.jalridor.pos_terminal.manage.bean;

/**
 * type defaults to 1 (sign-in); pos_id is not needed for sign-in.
 */
public class OpenPosRequest {

    public String userid;//收银员id
    public int stores_id;//商店id
    public int pos_id;//终端机id（签到时不需要）
    public int type = 1;//	1：签到 2：切班  3：签退
    /**
     * history_status and pos_history_id should be copied from the login response.
     */
    public int history_status;//	0初始值1：签退2:已签到(可选) -- 取登录回调中history_status
    public double price;//交班、签退金额
    public String intro;//交班、签退备注
    public int pos_type;//交班、签退等支付方式
    public int pos_history_id;//签退唯一id  -- 取登录回调中pos_history_id
}

package com.jalridor.pos_terminal.manage.bean;

/**
 * A full refund is identified by the original order number alone.
 */
public class RefundsAllRequest {
    //    parent_order_sn    string    是    原始编号
    //    stores_id    int    是    选择店铺id
    //    userid    int    是    登录用户id

    public String userid;//登录用户ID
    public int stores_id;//用户当前管理员选择的店铺ID
    public String parent_order_sn;//原始编号

}

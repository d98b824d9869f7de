package com.jalridor.pos_terminal.manage.bean;

/**
 * order_list is a single new order created by the refund, not a list, despite its name.
 */
public class RefundsAllResponse {
    /***  status: 200, //状态码：200成功，-10系统错误
     msg: '', //提示语句
     order_list: 退款后生成的订单，字段见小票历史接口*/

    public int status;
    public OrderHistoryResponse.OrderBean order_list;
    public String msg;

}

/*
 * Same shape as RefundsAllResponse: status, message and one OrderBean.
 */
package com.jalridor.pos_terminal.manage.bean;

public class RefundsPartResponse {
    public int status;
    public OrderHistoryResponse.OrderBean order_list;
    public String msg;

}

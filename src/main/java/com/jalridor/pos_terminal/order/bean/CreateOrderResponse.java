/*
 * Holds the reply to an order creation: status and msg, order id and sn, cash sum and wait number.
 */
package com.jalridor.pos_terminal.order.bean;

public class CreateOrderResponse {

    public String wait_num_msg;
    public int wait_num_status;
    public String msg;
    public double cash_sum;
    public int status;
    public String user_order_id;
    public String user_order_sn;
    public int wait_num;
    public String bar_code;
}

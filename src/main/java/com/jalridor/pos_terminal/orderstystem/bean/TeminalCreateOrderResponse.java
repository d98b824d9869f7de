package com.jalridor.pos_terminal.orderstystem.bean;

public class TeminalCreateOrderResponse {
	/**{"status":0,"msg":"","wait_num_status":1,"wait_num_msg":"21",
	 * "user_order_id":"11733202","user_order_sn":"2016071116272145578",
	 * "wait_num":"21","cash_sum":22.3}*/
	

    /**
     * status : 0
     * msg :
     * wait_num_status : 1
     * wait_num_msg : 2
     * user_order_id : 2029053
     * user_order_sn :
     * wait_num : 2
     * cash_sum : 0.00
     * pay_status: 1
     */

    public int status;
    public String msg;
    public int wait_num_status;
    public String wait_num_msg;
    public String user_order_id;
    public String user_order_sn;
    public int wait_num;
    /**
     * The sample sends a number here, 22.3, unlike the quoted strings in other responses.
     */
    public double cash_sum;
    /**
     * Only filled when the order succeeds, so read status first: 1 means paid, 0 unpaid.
     */
    public int pay_status;  //下单成功时，返回  1 已支付    0  未支付
    public double total_price;  //下单成功时，返回订单总金额
}

/*
 * Holds the request and response shapes for polling an order's status. The sample reply quotes its
 * numbers as strings, as in "status":"1" and "cash_sum":"0", while the response declares status,
 * wait_num, wait_num_status and cash_sum as numeric fields.
 */
package com.jalridor.pos_terminal.orderstystem.bean;

public class AskOrderStatus {

	/** 
	 * {"status":"1","user_order_id":"18","user_order_sn":"120170504011314",
	 * "wait_num_msg":"120170504011314","msg":"Due date:Wed May 03 00:00:00 CST 2017",
	 * "pay_msg":{"result":1,"msg":"Pay Success"},
	 * "order_sn":"2017050401153443","wait_num":"3","wait_num_status":"0","cash_sum":"0"}"
	 *
	 */
	public static class AskOrderStatusRequest{
		public int stores_id;
		public int tplpay_id;
		public String order_sn;
		public String userid;
		public String is_print;
	}
	public static class AskOrderStatusResponse{
		public int status;
		public String user_order_id;
		public String user_order_sn;
		public String wait_num_msg;
		public String msg;
		/**
		 * Declared as Object because in the sample reply pay_msg is a nested object with its own
		 * result and msg.
		 */
		public Object pay_msg;
		public String order_sn;
		public int wait_num;
		public int wait_num_status;
		public double cash_sum;
	}
}

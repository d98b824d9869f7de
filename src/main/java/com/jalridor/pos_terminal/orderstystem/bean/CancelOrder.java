/*
 * Carries the store, user and order number sent to cancel an order, and the status and message
 * that come back.
 */
package com.jalridor.pos_terminal.orderstystem.bean;

public class CancelOrder {
	
	/**status	0已取消	 
	-1取消过或者其他错误
	msg错误信息*/
	
	public static class CancelOrderRequest{
		public int stores_id;
		public String userid;
		public String order_sn;
	}
	/**{"order_sn":"2017050501103643","status":"0","msg":"Order cancelled"}"
	 * */
	public static class CancelOrderResponse{
		public int status;
		public String msg;
	}
	
}

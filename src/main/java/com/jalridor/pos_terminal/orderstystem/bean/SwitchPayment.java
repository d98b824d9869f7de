/*
 * Holds the request and response for changing the payment method of an existing order. The
 * response echoes the order and the chosen pay_id, and gives the price in the returned currency.
 */
package com.jalridor.pos_terminal.orderstystem.bean;

public class SwitchPayment {
	
	/** org_price默认货币值
	 * currency_code	货币值
	 * pay_id	切换成功的支付id*/
	
	public static class SwitchPaymentRequest{
		public int stores_id;
		public String userid;
		public String order_sn;
		public int pay_id;
	}
	/**
	 * {"status":"0","pay_id":"103","msg":"",
	 * "org_price":"10.51","currency_code":"AUD",
	 * "order_sn":"20180115164216001100","order_id":"132"}
	 * */
    public static class SwitchPaymentResponse{
    	public int status;
    	public String msg;
    	/**
    	 * This is a double even though the sample sends "10.51" as a quoted string.
    	 */
    	public double org_price;
    	public String currency_code;
    	public int pay_id;
    	public String order_sn;
    	public int order_id;
    }
    
}

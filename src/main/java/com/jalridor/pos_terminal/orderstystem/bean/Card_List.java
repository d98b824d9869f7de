/*
 * Holds one stored-value card from a lookup reply's list object. In the sample, left_price 18.1
 * equals total_price 50 minus used_price 31.9.
 */
package com.jalridor.pos_terminal.orderstystem.bean;

/**
* {stores_id":"14","sn":"20180518172041005567","status":"0","msg":""}
* {"list":{"user_voucher_id":"31","goods_name":"newvip3",
* "valid_end_date":"2018-10-18","total_price":"50",
* "used_price":"31.9","left_price":"18.1",
* "sn":"20180518172041005567"},"status":"0","msg":""}"
*/
public class Card_List {

	public String user_voucher_id;
	public String goods_name;
	public String valid_end_date;
	public double total_price;
	public double used_price;
	public double left_price;
	public String sn;
    
}

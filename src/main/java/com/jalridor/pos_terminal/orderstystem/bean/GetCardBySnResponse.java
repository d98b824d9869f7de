package com.jalridor.pos_terminal.orderstystem.bean;

/**
* {stores_id":"14","sn":"20180518172041005567","status":"0","msg":""}
* {"list":{"user_voucher_id":"31","goods_name":"newvip3",
* "valid_end_date":"2018-10-18","total_price":"50",
* "used_price":"31.9","left_price":"18.1",
* "sn":"20180518172041005567"},"status":"0","msg":""}"
*/
public class GetCardBySnResponse {
	
	/**
	 * The sample uses "0" for success.
	 */
	public int status;
	public String msg;

	/**
	 * user_voucher_id : 27
	 * goods_name : ddd
	 * valid_end_date : 2018-10-04
	 * total_price : 28
	 * used_price : 0
	 * left_price : 28
	 * sn : 20180529121446004489
	 */
	public Card_List list;

}

package com.jalridor.pos_terminal.manage.bean;

/**
 * keyword can be a source id, an order number or a source name.
 */
public class RefundsRequest {

    /***  userid	in	是	用户ID	String
     stores_id	in	是	店铺ID	int
     keyword	in	是	查询内容：来源id、订单编号、来源名称	String*/

    public String userid;
    public int stores_id;
    public String keyword;

}

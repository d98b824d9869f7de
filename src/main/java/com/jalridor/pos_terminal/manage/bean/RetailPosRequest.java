/*
 * Carries a terminal name plus the login user and store ids.
 */
package com.jalridor.pos_terminal.manage.bean;

public class RetailPosRequest {


    public String pos_name;//终端名称
    public String userid;//登录用户ID
    public int stores_id;//店铺ID
}

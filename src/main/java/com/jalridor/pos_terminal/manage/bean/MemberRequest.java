package com.jalridor.pos_terminal.manage.bean;

/**
 * keyword is matched against the code, the apple id, the name or the phone number.
 */
public class MemberRequest {
    public String keyword;//编码/apple id/姓名/手机号
    public int stores_id;//店铺id
    public String userid;//用户id

}

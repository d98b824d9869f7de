/*
 * One payment option: name, image, pos_type code and tplpay_id, with no logic.
 */
package com.jalridor.pos_terminal.manage.bean;

public class PayType {
    public String pay_name;
    public String img;
    public int pos_type;
    public String ulp_desc;
    public int tplpay_id;
}

/*
 * One menu row with name, status and two separate price strings, plus an isCheck flag.
 */
package com.jalridor.pos_terminal.callingmachine.bean;

public class MenuBean2 {
    public String goods_name;
    public String goods_status;
    public String goods_price1;
    public String goods_price2;
    public boolean isCheck;
}

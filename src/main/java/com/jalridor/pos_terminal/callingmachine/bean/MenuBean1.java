/*
 * One menu row with name, status and a single price as strings, plus an isCheck flag.
 */
package com.jalridor.pos_terminal.callingmachine.bean;

public class MenuBean1 {
    public String goods_name;
    public String goods_status;
    public String goods_price;
    public boolean isCheck;
}

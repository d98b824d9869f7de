/*
 * One type-3 row with a name, a hot price and a cool price, plus an isCheck flag.
 */
package com.jalridor.pos_terminal.callingmachine.bean;

public class MenuType3HotBean {
    public String goods_name;
    public String goods_hot_price;
    public String goods_cool_price;
    public boolean isCheck;
}

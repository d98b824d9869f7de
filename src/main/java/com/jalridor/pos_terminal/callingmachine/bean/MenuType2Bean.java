/*
 * One type-2 menu row with menu name, meal name, price and explanation, plus an isCheck flag.
 */
package com.jalridor.pos_terminal.callingmachine.bean;

public class MenuType2Bean {
    public String goods_menu_name;
    public String goods_meal_name;
    public String goods_price;
    public String goods_explain;
    public boolean isCheck;
}

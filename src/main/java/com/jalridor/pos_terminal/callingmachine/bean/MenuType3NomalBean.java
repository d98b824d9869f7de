/*
 * One type-3 row whose single string MealType3NomalAdapter shows as-is; isCheck set to true makes
 * that adapter draw a red strike line.
 */
package com.jalridor.pos_terminal.callingmachine.bean;

public class MenuType3NomalBean {
    public String goods_name_and_price;
    public boolean isCheck;
}

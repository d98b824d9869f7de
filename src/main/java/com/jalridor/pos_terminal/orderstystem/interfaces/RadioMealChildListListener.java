/*
 * Gives a list item holder a single callback, so its adapter recomputes the combo price and
 * background.
 */
package com.jalridor.pos_terminal.orderstystem.interfaces;

/**
 * 描述：（类的作用的目的）
 * 在adapter的holder中，不能接触到MealChildListAdapter中的方法(changeMoneyAndBg，价格和背景)，故用接口
 * ，组合套餐中选择的子项增加或者减少
 */
public interface RadioMealChildListListener {
    void changeMoneyAndBg();
}

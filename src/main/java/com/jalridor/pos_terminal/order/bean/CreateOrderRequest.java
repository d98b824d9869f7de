/*
 * Plain public-field holder for an order-creation request, where the header fields name the
 * session, store, cashier, payment and change, and list carries one CartGoods per cart line.
 */
package com.jalridor.pos_terminal.order.bean;

import java.util.ArrayList;

public class CreateOrderRequest {

    public String sessionid;
    public String userid;
    public int stores_id;
    public int pay_id;
    public int pos_cashier_userid;
    /**
     * Starts at 0, so it stays 0 unless a caller sets a buyer.
     */
    public int buyer_id =0;
    public int pos_id;
    public int pos_history_id;
    public double pos_give_change;
    public double pos_charge;

    public ArrayList<CartGoods> list;

    /**
     * One cart line, where the set_meal_* fields carry the set-meal rule data for that line.
     */
    public static class CartGoods {
        public int goods_id;
        public int goods_itemid;
        public String goods_sn;
        public String goods_name;
        public double base_price;
        public double goods_qty;

        public int is_set_meal;
        public int set_meal_rule_id;
        public int set_meal_goods_id;
        public int set_meal_goods_itemid;
        public String set_meal_rule_name;
        public int set_meal_rule_itemid;
        public int set_meal_rule_select_min;
        public int set_meal_rule_select_max;
        public long set_meal_flag;
    }
}

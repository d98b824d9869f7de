/*
 * Holds status, message and one RefundsBean order whose items are RefundsGoodsBean lines.
 */
package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

public class RefundsResponse {
    public int status;
    public RefundsBean list;
    public String msg;

    /**
     * Header of one refundable order, followed by its goods lines in items.
     */
    public static class RefundsBean {
        public String parent_order_id;
        public String parent_order_sn;
        public int store_id;
        public double total_price;
        public String pay_name;
        public String pay_status;
        public String enterdate;
        public int cashier_userid;
        public String cashier_username;
        public int order_status;
        public int pos_history_id;
        public int pos_id;
        public String pos_name;
        public ArrayList<RefundsGoodsBean> items;
    }

    /**
     * One goods line; isSelected and isFirst hold per-line state, and isFirst alone starts true
     * while every other field takes the Java default.
     */
    public static class RefundsGoodsBean {
        public int goods_id;
        public String goods_name;
        public String attribute;
        public int goods_qty;
        public String goods_sn;
        public int goods_item_id;
        public String sale_unit;
        public String unitname;
        public double total_price;
        public double base_price;
        public int tuihuo_qty;//退货数量
        public boolean isSelected;
        public boolean isFirst = true;
    }
}

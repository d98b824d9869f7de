/*
 * Holds the body sent to create an order from the terminal. It carries the cart lines in list, any
 * stored-value cards applied in card_arr, and the cashier, shift and terminal ids. Each cart line
 * can describe a plain item or one choice inside a set meal.
 */
package com.jalridor.pos_terminal.orderstystem.bean;

import java.util.ArrayList;

public class TemimalCreateOrderRequest {
	/**stores id*/
	public int stores_id;
	/**user id*/
	public String userid;
	/**
	 * Stays 0 unless the caller sets a buyer.
	 */
	public int buyer_id=0;
	/**{"is_set_meal":"0","list":[{"goods_id":"1","goods_qty":"1","goods_sn":"",
	 * "goods_type_id":"1","base_price":"1.0","goods_name":"加菲","goods_itemid":"1"}]
	 * ,"stores_id":"1","userid":"11335666"}*/
	public ArrayList<CartGoods> list;
	
	/**
	 * String	session_id
	 * */
	public String sessionid;
	
	/**
	 * The order total is sent as a String, unlike the double base_price on each cart line.
	 */
	public String pos_order_price;
	
	/**
	 * String	固定值1
	 * */
	public String is_print;
	
	public ArrayList<Card_Arr> card_arr;
	
	/**
	 * 收银员（services）id
	 * */
	public int pos_cashier_userid;
	/**
	 * 交接班对应的id
	 * */
	public int pos_history_id;

	public int pos_id;
	
	/**
	 * Holds one cart line. The set_meal fields name the meal, rule and chosen item, and the
	 * select_min and select_max fields bound how many items a rule allows.
	 */
	public static class CartGoods{
		public int goods_id;
		public int goods_qty;
		public String goods_name;
		public String goods_type_id;
		public String goods_type_name;
		public double base_price;
		public String goods_sn;
		public int goods_itemid;      //描述：物品、套餐 goods_type_id为1的时候  才传
		public int set_meal_goods_id;
		public int set_meal_goods_itemid;
		public int set_meal_rule_id;
		public int set_meal_rule_itemid;
		public String set_meal_rule_name;
		public int is_set_meal;
		public int set_meal_rule_select_min;
		public int set_meal_rule_select_max;
		/**
		 * This is a long, while every other id here is an int.
		 */
		public long set_meal_flag;
	}
	
	/**
	 * Holds one stored-value card applied to the order, identified by its sn.
	 */
	public static class Card_Arr{
		/**
		 * String	卡号
		 * */
		public String sn;
		/**
		 * 使用卡的总额
		 * */
		public double left_price;
		/**
		 * 卡内还剩余总额(去掉orderprice对应的总额)
		 * */
		public double use_price;
	}
}

package com.jalridor.pos_terminal.manage.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Example of paging: count=100, listRows=10, firstRow=10 is the second page.
 */
public class OrderHistoryResponse {
    /***  status: 200, //状态码：200成功，-10系统错误
     msg: '', //提示语句
     count: 100, //总行数
     listRows: 10, //每页行数
     firstRow: 10, //跳过条数（起始为0）
     list: 订单数组*/

    public int status;
    public String msg;
    public int count;
    public int listRows;
    public int firstRow;
    public ArrayList<OrderBean> list;

    /**
     * This is Serializable so orders can be passed between screens; OrderGoodsBean must stay
     * serializable as well.
     */
    public static class OrderBean implements Serializable {
        /***  storeorder_id	int	是		订单Id
         cashier_username	string	是		收银员
         pos_charge	float	是		实收总价
         enterdate	string	是		提交时间
         store_id	int	是		店铺Id
         total_price	float	是		拟收总价
         pos_id	int	是		终端机Id
         pos_name	string	是		终端机名称
         buyer_name	string	是		微信、支付宝等等
         pay_name	string	是		支付方式名称
         pay_status	string	是		支付状态
         pos_cashier_userid	int	是		收银员ID
         pos_give_change	float	是		找零的金额
         order_status	int	是		订单状态
         storeorder_sn	string	是		订单编号
         tuikuan_username	string	否		（可选）
         user_order_id	int	是		用户编号
         msg1	string	是
         msg2	string	是
         msg3	string	是
         pos_buyer_type	int	是		-1 网上买单,  0现金、1刷卡、2微信、3支付宝
         defect_cust_org_price	float	否		退款金额
         defect_store_enterdate	string	否		退款具体时间
         defect_store_approve_userid（可选）    退货用户的id
         items 商品数组*/

        public int storeorder_id;
        public String cashier_username;
        public double pos_charge;
        public String enterdate;
        public int store_id;
        public double total_price;
        /**
         * The refund fields are optional and keep their defaults, 0 or null, when the order has no
         * refund.
         */
        public double defect_cust_org_price;
        public String defect_store_enterdate;
        public String defect_store_approve_userid;
        public int pos_id;
        public String pos_name;
        public String buyer_name;
        public String pay_name;
        public String pay_status;
        public int pos_cashier_userid;
        public double pos_give_change;
        public int order_status;
        public String storeorder_sn;//订单编号
        public String tuikuan_username;
        public int user_order_id;
        public String msg1;
        public String msg2;
        public String msg3;
        /**
         * pos_buyer_type and pay_pos_type use different codings; for example cash is 0 in the
         * first and 1 in the second.
         */
        public int pos_buyer_type; //-1 网上买单,  0现金、1刷卡、2微信、3支付宝
        public int pay_pos_type; //0：没指定支付类型，1现金、2刷卡、3微信、4支付宝，5网上支付,6-未设置支付方式
        public int pos_history_id;//收银员打开终端的ID
        public ArrayList<OrderGoodsBean> items;
    }

    /**
     * total_price is unit price * qty, for example 2.5 * 4 = 10.0; base_price is original price *
     * qty.
     */
    public static class OrderGoodsBean implements Serializable {

        /***   goods_id    int    是    商品id
         goods_name    string    是    商品名称
         attribute    string    否    商品属性
         goods_price    float    是    商品金额
         goods_qty    int    是    商品数量
         goods_sn    string    是    商品编号
         goods_item_id    int    是    货品号
         sale_unit    string    是    商品单位code
         unitname    string    是    商品单位
         total_price    float    是     商品单价*商品数量
         base_price    float    是    商品原价*商品数量
         defect_num	int	否		商品退货数量*/

        public int goods_id ;
        public String goods_name ;
        public String attribute ;
        public double goods_price;
        public int    goods_qty ;
        public String goods_sn ;
        public int    goods_item_id;
        public String sale_unit ;
        public String unitname ;
        public double total_price;
        public double base_price;
        public int defect_num;
    }
}

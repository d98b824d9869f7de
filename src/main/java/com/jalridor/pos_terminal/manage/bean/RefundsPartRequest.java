package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

/**
 * This inherits the full-refund fields and adds per-item quantities; an empty list leaves nothing
 * to refund.
 */
public class RefundsPartRequest extends RefundsAllRequest{
    /***  userid	用户ID	String
     stores_id	店铺ID	int
     parent_order_sn	原始订单编号	String
     list	list数组  bean{
     goods_id	商品id	int
     goods_itemid 货品号	int
     base_price 商品原价*数量	double
     tuihuo_qty 退款数量	int
     }*/

    public ArrayList<RefundsBeanPart> list;//退货列表

    public static class RefundsBeanPart {
        public int goods_id;
        public int goods_itemid;
        /**
         * base_price is the original unit price * tuihuo_qty, for example 3.0 * 2 = 6.0, not the
         * unit price.
         */
        public double base_price;//商品原价*退货数量
        public int tuihuo_qty;
        @Override
        public String toString() {
            return "RefundsBeanPart{" +
                    "goods_id=" + goods_id +
                    ", goods_itemid=" + goods_itemid +
                    ", base_price=" + base_price +
                    ", tuihuo_qty=" + tuihuo_qty +
                    '}';
        }

        public RefundsBeanPart(int goods_id, int goods_itemid, double base_price, int tuihuo_qty) {
            this.goods_id = goods_id;
            this.goods_itemid = goods_itemid;
            this.base_price = base_price;
            this.tuihuo_qty = tuihuo_qty;
        }
    }
}

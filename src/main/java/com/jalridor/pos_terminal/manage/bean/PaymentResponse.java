package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

public class PaymentResponse {

    public int status;//状态码：200成功，-10系统错误
    public String msg;//提示语句
    public ArrayList<PaymentBean> list;//支付方式

    /**
     * all_org_price is the total order amount for this payment method.
     */
    public static class PaymentBean {
        /**
         * pay_name    支付方式名称
         * pay_id    支付id
         * all_org_price    订单价格
         * all_order_id    订单id
         */

        public String pay_name;
        public int pay_id;
        public double all_org_price;
        public int all_order_id;
    }
}

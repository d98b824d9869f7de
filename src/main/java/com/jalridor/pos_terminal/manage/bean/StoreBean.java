/*
 * Holds one store's details, its goods types and a set of label strings that start with Chinese
 * default text, all as public fields with no logic beyond toString.
 */
package com.jalridor.pos_terminal.manage.bean;

import java.util.ArrayList;

public class StoreBean {
    /***   stores_id //店铺Id
     isactive //是否激活:1=启用,2=停用
     stores_name //门店名字
     publishedname //门店发布的名字
     enterdate //添加记录时间
     stores_enterdate // 店铺记录添加时间
     stores_email //门店邮箱
     stores_logo //logo路径
     stores_logo_collectid //logo收藏id
     currency1 //店铺集团的币种
     currency2 //店铺的交易币种
     a_userid //老账号-店铺的绑定的用户id
     */

    public int stores_id;
    public String stores_name;
    public int isactive;
    public String publishedname;
    public String enterdate;
    public String stores_enterdate;
    public String stores_tel;
    public String stores_email;
    public String geoloc_address;
    public String mobile_num;
    public String stores_logo;
    public int stores_logo_collectid;
    public String currency1;//不同币种对应的前缀
    public String currency2;
    public int a_userid;
    public String pos_language;
    /**
     * Goods types as id and name string pairs; null until something assigns a list.
     */
    public ArrayList<GoodsTypeListBean> goods_type_list;
    /**
     * The label fields are initialised to fixed Chinese text and never changed inside this class;
     * since they are plain public fields, any caller may overwrite them.
     */
    public String strReprint = "重新打印";
    public String str_order_number = "订单号";
    public String str_phone = "电话";
    public String str_addr = "地址";
    public String str_cashier = "收银员";
    public String str_product = "品名";
    public String str_quantity_specification = "数量/规格";
    public String str_money = "金额";
    public String str_subtotal = "小计";
    public String str_total = "总计";
    public String str_charge = "实收";
    public String str_change = "找零";
    public String str_payment = "支付方式";

    /**
     * Prints only eight fields; tel, email, address, mobile, logo id, a_userid, pos_language,
     * goods types and labels are left out.
     */
    @Override
    public String toString() {
        return "StoreBean{" +
                "stores_id=" + stores_id +
                ", stores_name='" + stores_name + '\'' +
                ", isactive=" + isactive +
                ", publishedname='" + publishedname + '\'' +
                ", enterdate='" + enterdate + '\'' +
                ", stores_logo='" + stores_logo + '\'' +
                ", currency1='" + currency1 + '\'' +
                ", currency2='" + currency2 + '\'' +
                '}';
    }
}

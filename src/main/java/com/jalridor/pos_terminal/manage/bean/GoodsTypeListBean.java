/*
 * Id and name of one goods type, both held as strings.
 */
package com.jalridor.pos_terminal.manage.bean;

public class GoodsTypeListBean {

    public String goods_type_id;//1
    public String goods_type_name;//普通商品

}

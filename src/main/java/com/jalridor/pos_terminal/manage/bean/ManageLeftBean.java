/*
 * Pairs a display name with a LeftItemType and a selection flag; the constructor sets all three
 * fields.
 */
package com.jalridor.pos_terminal.manage.bean;

public class ManageLeftBean {
    public String name;
    public LeftItemType type;
    public boolean isSelected;

    /**
     * Six menu kinds, each tagged by an inline comment.
     */
    public enum LeftItemType{
        TYPE_LIST,//商品管理-商品列表
        TYPE_UPDATE,//商品管理-新增或修改商品
        TYPE_CONVERSATION_LIST,//交班记录
        TYPE_ORDER_LIST,//小票历史订单
        TYPE_ORDER_REFOUNDS,//小票退款
        TYPE_STORE_MANAGE,//店铺管理
    }

    public ManageLeftBean(String name, LeftItemType type,boolean isSelected) {
        this.name = name;
        this.type = type;
        this.isSelected = isSelected;
    }
}

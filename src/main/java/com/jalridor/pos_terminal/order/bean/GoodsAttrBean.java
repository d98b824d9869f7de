/*
 * ORMLite-mapped attribute group of a goods_id, stored through GoodsAttrDaoImpl.
 */
package com.jalridor.pos_terminal.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos_terminal.db.impl.GoodsAttrDaoImpl;

import java.util.ArrayList;

@DatabaseTable(daoClass = GoodsAttrDaoImpl.class)
public class GoodsAttrBean {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int sub_attrid;
    @DatabaseField
    public String sub_attrname;
    @DatabaseField
    public int goods_id;
    @DatabaseField
    public String jsonList;

    public ArrayList<GoodsAttrInnerBean> list;

    /**
     * Non-static inner class, so each instance needs an enclosing GoodsAttrBean.
     */
    public class GoodsAttrInnerBean {
        public String attr_value;
        public int attrvalue_id;
    }
}

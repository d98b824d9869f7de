/*
 * ORMLite-mapped cart line stored through LocalCartDaoImpl, with goods, price, quantity, weighing
 * and set-meal columns; order_sn matches the column of that name in LocalOrderBean.
 */
package com.jalridor.pos_terminal.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos_terminal.db.impl.LocalCartDaoImpl;

import java.util.ArrayList;

@DatabaseTable(daoClass = LocalCartDaoImpl.class)
public class LocalCartBean {
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * attrGoodsBean and dietTypeBeans are not columns; only the jsonAttrGoodsBean and
     * jsonDietTypeBeans strings below are stored, so a row read back has both objects null.
     */
    public AttrGoodsBean attrGoodsBean;
    public ArrayList<DietTypeBean> dietTypeBeans;

    @DatabaseField
    public String update_date;
    @DatabaseField
    public String create_date;
    @DatabaseField
    public long order_sn;
    @DatabaseField
    public int goods_id;
    @DatabaseField
    public int goods_itemid;
    @DatabaseField
    public int is_set_meal;
    @DatabaseField
    public String goods_sn;
    @DatabaseField
    public String goods_name;
    @DatabaseField
    public double goods_price;
    @DatabaseField
    public double goods_qty;
    @DatabaseField
    public String sale_unit_name;
    @DatabaseField
    public long set_meal_flag;
    @DatabaseField
    public int pos_history_id;
    @DatabaseField
    public int is_weigh;
    /**
     * Starts at 0 and, unlike GoodsBean.priceChange, is a stored column.
     */
    @DatabaseField
    public double priceChange = 0;
    @DatabaseField
    public int isuseattributes;

    @DatabaseField
    public String jsonAttrGoodsBean;
    @DatabaseField
    public String jsonDietTypeBeans;



}

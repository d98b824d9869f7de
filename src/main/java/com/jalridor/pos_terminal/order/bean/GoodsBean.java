/*
 * ORMLite-mapped goods record stored through GoodsDaoImpl, with id, name, price, unit, category,
 * image and set-meal columns, plus in-memory lists and counters that are never stored.
 */
package com.jalridor.pos_terminal.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos_terminal.db.impl.GoodsDaoImpl;

import java.util.List;

@DatabaseTable(daoClass = GoodsDaoImpl.class)
public class GoodsBean {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Only this string form of the set-meal rules is a column, while the sm_rule, item_list and
     * attrlist lists below are not persisted.
     */
    @DatabaseField
    public String get_set_meal_rule_str;

    @DatabaseField
    public int sale_unit;

    @DatabaseField
    public int goods_id;

    @DatabaseField
    public String goods_name;

    public int selectMealItemCount=0;
    @DatabaseField
    public String sale_unit_name;
    @DatabaseField
    public int is_set_meal;
    @DatabaseField
    public int isuseattributes;

    @DatabaseField
    public double shop_price;

    @DatabaseField
    public String goods_sn;

    @DatabaseField
    public int c_r_id;

    @DatabaseField
    public String cate_name;

    @DatabaseField
    public int g_gallery_id;

    @DatabaseField
    public String goods_remarks;


    @DatabaseField
    public String img;

    public List<AttrGoodsBean> item_list;
    public List<GoodsAttrBean> attrlist;
    public List<DietTypeBean> sm_rule;

    @DatabaseField
    public int is_weigh;
    @DatabaseField
    public int stores_id;
    @DatabaseField
    public int goods_itemid;
    @DatabaseField
    public int pos_cate_id;

    /**
     * The fields from here down have no annotation, so a goods row read from the table starts with
     * zero in each of them.
     */
    public double priceChange = 0;
    public long set_meal_flag;
    public int goods_num;
    public double count;
    public int goods_qty = 0;
    public int goods_qtyTemp = 0;

    @Override
    public String toString() {
        return "GoodsBean{" +
                "goods_id=" + goods_id +
                ", goods_name='" + goods_name + '\'' +
                '}';
    }
}

/*
 * ORMLite-mapped choice within a set-meal rule, stored through FoodTypeDaoImpl; it shares
 * set_meal_rule_id with DietTypeBean and carries the item's goods ids, price, default flag, name,
 * code, image, weighing flag and sale unit.
 */
package com.jalridor.pos_terminal.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos_terminal.db.impl.FoodTypeDaoImpl;

@DatabaseTable(daoClass = FoodTypeDaoImpl.class)
public class FoodTypeBean {

    /**
     * Generated by ORMLite on insert and separate from set_meal_rule_itemid, which is a plain
     * column.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int set_meal_rule_itemid;
    @DatabaseField
    public int set_meal_rule_id;
    @DatabaseField
    public int set_meal_goods_id;
    @DatabaseField
    public int goods_id;
    @DatabaseField
    public int goods_itemid;
    @DatabaseField
    public double shop_price;
    @DatabaseField
    public int isdefault;
    @DatabaseField
    public String goods_name;
    @DatabaseField
    public String goods_sn;
    @DatabaseField
    public int goods_gallery_id;
    @DatabaseField
    public int is_weigh;
    @DatabaseField
    public String img;
    @DatabaseField
    public int isuseattributes;
    @DatabaseField
    public String sale_unit_name;
    @DatabaseField
    public int sale_unit;

    /**
     * isSelected and count are not columns, so their state lives only in memory and a row read
     * back starts with false and 0.
     */
    public boolean isSelected=false;

    public int count=0;

    /**
     * Lists most columns but leaves out id, img, isuseattributes, sale_unit_name and sale_unit,
     * along with the in-memory isSelected and count.
     */
    @Override
    public String toString() {
        return "FoodTypeBean{" +
                "set_meal_rule_itemid=" + set_meal_rule_itemid +
                ", set_meal_rule_id=" + set_meal_rule_id +
                ", set_meal_goods_id=" + set_meal_goods_id +
                ", goods_id=" + goods_id +
                ", goods_itemid=" + goods_itemid +
                ", shop_price=" + shop_price +
                ", isdefault=" + isdefault +
                ", goods_name='" + goods_name + '\'' +
                ", goods_sn='" + goods_sn + '\'' +
                ", goods_gallery_id=" + goods_gallery_id +
                ", is_weigh=" + is_weigh +
                '}';
    }
}

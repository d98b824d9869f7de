/*
 * ORMLite-mapped set-meal rule for a goods_id, stored through DietTypeDaoImpl, with the rule's min
 * and max selection bounds and the current selection.
 */
package com.jalridor.pos_terminal.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos_terminal.db.impl.DietTypeDaoImpl;

import java.util.ArrayList;

@DatabaseTable(daoClass = DietTypeDaoImpl.class)
public class DietTypeBean {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int goods_id;
    @DatabaseField
    public int sm_rule_count;
    @DatabaseField
    public int set_meal_rule_id;
    @DatabaseField
    public String set_meal_rule_name;
    @DatabaseField
    public int select_min;
    @DatabaseField
    public int select_max;
    @DatabaseField
    public String strSelected;
    /**
     * priceSelected and selectCount start at zero and are columns, so a stored rule keeps its
     * selection.
     */
    @DatabaseField
    public double priceSelected=0d;
    @DatabaseField
    public int selectCount=0;


    public ArrayList<FoodTypeBean> sm_rule_list;

    public boolean isAccToRule=false;

    @Override
    public String toString() {
        return "DietTypeBean{" +
                "sm_rule_count=" + sm_rule_count +
                ", sm_rule_list=" + sm_rule_list +
                '}';
    }
}

/*
 * ORMLite-mapped product category of a store, stored through GoodsCategoryDaoImpl.
 */
package com.jalridor.pos_terminal.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos_terminal.db.impl.GoodsCategoryDaoImpl;

@DatabaseTable(daoClass = GoodsCategoryDaoImpl.class)
public class GoodsCategoryBean {
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The category key as a plain column, distinct from the generated id above.
     */
    @DatabaseField
    public int pos_cate_id;

    @DatabaseField
    public int stores_id;

    @DatabaseField
    public int cover_collect_id;

    @DatabaseField
    public String cate_name;

    @DatabaseField
    public String img;

    /**
     * Not a column, so it is 0 on a row read back and only held in memory.
     */
    public int goods_num;


    @Override
    public String toString() {
        return "GoodsCategoryBean{" +
                "pos_cate_id=" + pos_cate_id +
                ", cate_name='" + cate_name + '\'' +
                '}';
    }
}

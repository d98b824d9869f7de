/*
 * ORMLite-mapped order header stored through LocalOrderDaoImpl, holding order_sn, store, pos
 * history, cashier and creation date.
 */
package com.jalridor.pos_terminal.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos_terminal.db.impl.LocalOrderDaoImpl;

@DatabaseTable(daoClass = LocalOrderDaoImpl.class)
public class LocalOrderBean {
    @DatabaseField(generatedId = true)
    private int id;

    //@field id is order's id
    @DatabaseField
    public long order_sn;


    @DatabaseField
    public int stores_id;

    @DatabaseField
    public int pos_history_id;

    @DatabaseField
    public int cashier_id;

    /**
     * Stored as a String rather than a date type, so it keeps whatever format the caller writes.
     */
    @DatabaseField
    public String create_date;


    /**
     * Prints the private generated id, the only place in this class where it is read.
     */
    @Override
    public String toString() {
        return "LocalOrderBean{" +
                "id=" + id +
                ", order_sn=" + order_sn +
                ", stores_id=" + stores_id +
                ", pos_history_id=" + pos_history_id +
                ", cashier_id=" + cashier_id +
                ", create_date='" + create_date + '\'' +
                '}';
    }
}

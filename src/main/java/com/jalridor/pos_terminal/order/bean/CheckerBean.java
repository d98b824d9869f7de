/*
 * ORMLite-mapped cashier row stored through CheckerDaoImpl, where each annotated public field
 * becomes a column.
 */
package com.jalridor.pos_terminal.order.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalridor.pos_terminal.db.impl.CheckerDaoImpl;

@DatabaseTable(daoClass = CheckerDaoImpl.class)
public class CheckerBean {
    /**
     * ORMLite assigns this key on insert, and with no accessor it stays hidden from callers.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int is_default;
    @DatabaseField
    public String cashier_username;
    @DatabaseField
    public int cashier_userid;
    @DatabaseField
    public int cashier_id;

    @DatabaseField
    public String password;

    @Override
    public String toString() {
        // Prints only cashier_id and cashier_username and leaves the other columns out.
        return "CheckerBean{" +
                "cashier_id=" + cashier_id +
                ", cashier_username='" + cashier_username + '\'' +
                '}';
    }
}

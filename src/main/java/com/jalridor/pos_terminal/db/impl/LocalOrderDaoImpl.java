/*
 * Gives ORMLite access to LocalOrderBean rows keyed by Integer ids; every query and write comes
 * unchanged from BaseDaoImpl, which is set up from the passed connection source and table config.
 */
package com.jalridor.pos_terminal.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;

import java.sql.SQLException;

public class LocalOrderDaoImpl extends BaseDaoImpl<LocalOrderBean,Integer> {
    public LocalOrderDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<LocalOrderBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}

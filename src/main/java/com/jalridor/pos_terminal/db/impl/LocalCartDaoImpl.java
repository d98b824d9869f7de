/*
 * Gives ORMLite access to LocalCartBean rows keyed by Integer ids; every query and write comes
 * unchanged from BaseDaoImpl, set up from the passed connection source and table config.
 */
package com.jalridor.pos_terminal.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;

import java.sql.SQLException;

public class LocalCartDaoImpl extends BaseDaoImpl<LocalCartBean,Integer>{
    public LocalCartDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<LocalCartBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}

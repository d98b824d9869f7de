/*
 * Gives ORMLite access to DietTypeBean rows keyed by Integer ids; every query and write comes
 * unchanged from BaseDaoImpl, set up from the passed connection source and table config.
 */
package com.jalridor.pos_terminal.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;

import java.sql.SQLException;

public class DietTypeDaoImpl extends BaseDaoImpl<DietTypeBean,Integer> {
    public DietTypeDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DietTypeBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}

/*
 * Gives ORMLite access to GoodsAttrBean rows keyed by Integer ids; every query and write comes
 * unchanged from BaseDaoImpl, set up from the passed connection source and table config.
 */
package com.jalridor.pos_terminal.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos_terminal.order.bean.GoodsAttrBean;

import java.sql.SQLException;

public class GoodsAttrDaoImpl extends BaseDaoImpl<GoodsAttrBean,Integer> {
    public GoodsAttrDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<GoodsAttrBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}

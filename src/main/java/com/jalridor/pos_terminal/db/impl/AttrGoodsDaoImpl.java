/*
 * Gives ORMLite access to AttrGoodsBean rows keyed by Integer ids; every query and write comes
 * unchanged from BaseDaoImpl, set up from the passed connection source and table config.
 */
package com.jalridor.pos_terminal.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos_terminal.order.bean.AttrGoodsBean;

import java.sql.SQLException;

public class AttrGoodsDaoImpl extends BaseDaoImpl<AttrGoodsBean,Integer> {
    public AttrGoodsDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<AttrGoodsBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}

/*
 * Gives ORMLite access to GoodsCategoryBean rows keyed by Integer ids; every query and write comes
 * unchanged from BaseDaoImpl, which is set up from the passed connection source and table config.
 */
package com.jalridor.pos_terminal.db.impl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;

import java.sql.SQLException;

public class GoodsCategoryDaoImpl extends BaseDaoImpl<GoodsCategoryBean,Integer> {
    public GoodsCategoryDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<GoodsCategoryBean> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}

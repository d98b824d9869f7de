/*
 * Checks how DataBaseHelper keeps one table per bean class and stamp. createDao makes a table
 * under a given stamp, getLastDao picks the newest stamp of a class, deleteOldTable and
 * deleteTable drop tables, clearTables drops them all, and isTodayUpdate looks only at the goods
 * tables. Each test writes rows and then reads them back through the newest DAO. Recreating a
 * dropped table and counting zero rows shows that its old rows are gone.
 */
package com.jalridor.pos_terminal.db;

import com.j256.ormlite.dao.Dao;
import com.jalridor.pos_terminal.order.bean.CheckerBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local tables, one per class and download, of db.DataBaseHelper. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DataBaseHelperTest {
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to stamp a goods table as
     * yesterday.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final DataBaseHelper db = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication());

    private GoodsBean goods(String name) {
        GoodsBean bean = new GoodsBean();
        bean.goods_name = name;
        return bean;
    }

    @Test
    public void newestTableWinsAndOldOnesAreDropped() throws Exception {
        // Stamp 9 is older than stamp 10, so the "new" row must be the one getLastDao returns.
        db.createDao(GoodsBean.class, 9).create(goods("old"));
        Dao<GoodsBean, Integer> newest = db.createDao(GoodsBean.class, 10);
        newest.create(goods("new"));
        // A category table under the older stamp shows that dropping old tables only touches the
        // named class.
        db.createDao(GoodsCategoryBean.class, 9).create(new GoodsCategoryBean());
        assertEquals("new", db.getLastDao(GoodsBean.class).queryForAll().get(0).goods_name);

        db.deleteOldTable(GoodsBean.class);
        // Recreating stamp 9 gives an empty table, so its "old" row went with the drop.
        assertEquals(0, db.createDao(GoodsBean.class, 9).countOf());
        assertEquals("new", db.getLastDao(GoodsBean.class).queryForAll().get(0).goods_name);
        assertEquals(1, db.getLastDao(GoodsCategoryBean.class).countOf());

        db.deleteTable(GoodsBean.class, 10);
        db.deleteTable(GoodsBean.class, 9);
        // With no goods table left, getLastDao answers null rather than an empty DAO.
        assertNull(db.getLastDao(GoodsBean.class));
        assertEquals(1, db.getLastDao(GoodsCategoryBean.class).countOf());
    }

    @Test
    public void clearDropsEveryTable() throws Exception {
        long now = new Date().getTime();
        db.createDao(GoodsBean.class, now).create(goods("a"));
        db.createDao(CheckerBean.class, now).create(new CheckerBean());
        db.createDao(LocalCartBean.class, now).create(new LocalCartBean());
        db.createDao(LocalOrderBean.class, now).create(new LocalOrderBean());
        // A goods table stamped now counts as today's update.
        assertTrue(db.isTodayUpdate());

        db.clearTables(null, false);
        assertFalse(db.isTodayUpdate());
        assertNull(db.getLastDao(GoodsBean.class));
        assertNull(db.getLastDao(CheckerBean.class));
        assertNull(db.getLastDao(LocalCartBean.class));
        assertNull(db.getLastDao(LocalOrderBean.class));
        // Recreating under the same stamp yields zero rows, so clearTables dropped the data rather
        // than hiding the table.
        assertEquals(0, db.createDao(GoodsBean.class, now).countOf());
    }

    @Test
    public void todayIsTheNewestGoodsTableDate() throws Exception {
        long now = new Date().getTime();
        assertFalse(db.isTodayUpdate());
        // A category table from today does not make isTodayUpdate true.
        db.createDao(GoodsCategoryBean.class, now);
        // A goods table from yesterday (now − 86,400,000 ms) does not either; only the newest
        // goods table stamped today does.
        db.createDao(GoodsBean.class, now - DAY);
        assertFalse(db.isTodayUpdate());
        db.createDao(GoodsBean.class, now);
        assertTrue(db.isTodayUpdate());
    }
}

package com.jalridor.pos_terminal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.jalridor.pos_terminal.common.CommonFileds;
import com.jalridor.pos_terminal.order.bean.AttrGoodsBean;
import com.jalridor.pos_terminal.order.bean.CheckerBean;
import com.jalridor.pos_terminal.order.bean.DietTypeBean;
import com.jalridor.pos_terminal.order.bean.FoodTypeBean;
import com.jalridor.pos_terminal.order.bean.GoodsAttrBean;
import com.jalridor.pos_terminal.order.bean.GoodsBean;
import com.jalridor.pos_terminal.order.bean.GoodsCategoryBean;
import com.jalridor.pos_terminal.order.bean.LocalCartBean;
import com.jalridor.pos_terminal.order.bean.LocalOrderBean;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Local tables, one per bean class and download: each is named <SimpleName>_<sign>, sign being
 * the millisecond time of the download, and readers use the newest one of their class.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "pos_terminal.db";
    /**
     * Only these classes are dropped by onUpgrade and clearTables. A class stored through
     * createDao but missing here is never cleared.
     */
    private static final Class<?>[] TABLE_CLASSES = {GoodsBean.class, GoodsCategoryBean.class, DietTypeBean.class,
            FoodTypeBean.class, GoodsAttrBean.class, AttrGoodsBean.class, CheckerBean.class, LocalCartBean.class,
            LocalOrderBean.class};
    private static DataBaseHelper instance;

    // DAO of each existing table by table name
    private final Map<String, Dao<?, Integer>> daos = new HashMap<>();

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, CommonFileds.DATABASE_VERSION);
    }

    public static synchronized DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton never keeps an activity alive.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // 表在每次下载数据时由createDao创建
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        for (Class<?> cls : TABLE_CLASSES) {
            // keep 0 drops every table of every class on a version change. createDao recreates a
            // table when it is next needed.
            dropTables(database, cls, 0);
        }
    }

    /**
     * Creates the table <SimpleName>_<sign> when it is absent and returns its DAO.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Dao<T, Integer> createDao(Class<T> cls, long sign) throws SQLException {
        // For example, GoodsBean with sign 1700000000000 gives the table GoodsBean_1700000000000.
        String tableName = cls.getSimpleName() + "_" + sign;
        Dao<T, Integer> dao = (Dao<T, Integer>) daos.get(tableName);
        if (dao == null) {
            DatabaseTableConfig<T> config = DatabaseTableConfig.fromClass(connectionSource.getDatabaseType(), cls);
            // Overrides the annotated table name, so each sign gets its own table with the class's
            // columns.
            config.setTableName(tableName);
            TableUtils.createTableIfNotExists(connectionSource, config);
            dao = DaoManager.createDao(connectionSource, config);
            // DaoManager would hand this DAO to every later table of the class; this map is the cache
            DaoManager.clearDaoCache();
            daos.put(tableName, dao);
        }
        return dao;
    }

    /**
     * DAO of the newest table of the class, or null when it has none.
     */
    public synchronized <T> Dao<T, Integer> getLastDao(Class<T> cls) {
        // Signs are sorted ascending, so the last one is the newest table.
        List<Long> signs = getSigns(getWritableDatabase(), cls);
        if (signs.isEmpty()) {
            return null;
        }
        try {
            // The table already exists, so this only builds or reuses the cached DAO.
            return createDao(cls, signs.get(signs.size() - 1));
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void deleteTable(Class<?> cls, long sign) {
        dropTable(getWritableDatabase(), cls, sign);
    }

    /**
     * Drops every table of the class but the newest.
     */
    public synchronized void deleteOldTable(Class<?> cls) {
        dropTables(getWritableDatabase(), cls, 1);
    }

    /**
     * Drops the tables of every bean class but keepClass (null keeps none); with keepNewest the
     * newest table of each class stays.
     */
    public synchronized void clearTables(Class<?> keepClass, boolean keepNewest) {
        SQLiteDatabase database = getWritableDatabase();
        for (Class<?> cls : TABLE_CLASSES) {
            if (cls != keepClass) {
                dropTables(database, cls, keepNewest ? 1 : 0);
            }
        }
    }

    /**
     * Whether the newest goods were downloaded today (local date).
     */
    public synchronized boolean isTodayUpdate() {
        List<Long> signs = getSigns(getWritableDatabase(), GoodsBean.class);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Compares calendar days in the device's time zone. A sign from 23:59 yesterday gives
        // false at 00:01 today.
        return !signs.isEmpty() && dateFormat.format(new Date(signs.get(signs.size() - 1))).equals(dateFormat.format(new Date()));
    }

    // 该类各表的sign，从旧到新
    private static List<Long> getSigns(SQLiteDatabase database, Class<?> cls) {
        String prefix = cls.getSimpleName() + "_";
        List<Long> signs = new ArrayList<>();
        // GLOB is used instead of LIKE because '_' is a wildcard in LIKE. GLOB is also
        // case-sensitive. Only the first character after the prefix must be a digit, so a
        // non-numeric tail makes parseLong throw NumberFormatException.
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name GLOB ?",
                new String[]{prefix + "[0-9]*"});
        while (cursor.moveToNext()) {
            signs.add(Long.parseLong(cursor.getString(0).substring(prefix.length())));
        }
        cursor.close();
        // The sort is numeric. Sorting by name would misorder signs of different digit counts.
        Collections.sort(signs);
        return signs;
    }

    // 删除该类的表，只留最新的keep张
    private void dropTables(SQLiteDatabase database, Class<?> cls, int keep) {
        List<Long> signs = getSigns(database, cls);
        // With keep 1 and three tables, the two oldest are dropped. With no more than keep tables,
        // nothing is dropped.
        for (int i = 0; i < signs.size() - keep; i++) {
            dropTable(database, cls, signs.get(i));
        }
    }

    private void dropTable(SQLiteDatabase database, Class<?> cls, long sign) {
        String tableName = cls.getSimpleName() + "_" + sign;
        database.execSQL("DROP TABLE IF EXISTS " + tableName);
        // Forgets the cached DAO so that createDao with the same sign recreates the table.
        daos.remove(tableName);
    }
}

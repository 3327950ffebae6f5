/*
 * Opens the app's ORMLite SQLite database and hands out a cached DAO for Search rows. getHelper
 * keeps one helper for the process, onCreate makes the Search table on first open, and
 * getSearchDao builds the DAO on first use.
 */
package com.fenrimex.team.funnybike.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库帮助类，保存搜索历史
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "funnybike.db";
    private static final int DATABASE_VERSION = 1;

    private static DataBaseHelper instance;

    private Dao<Search, Integer> searchDao;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * One helper for the whole app, built on the application context the first time.
     */
    public static synchronized DataBaseHelper getHelper(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived singleton from holding on to an
            // activity.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Search.class);
        } catch (SQLException e) {
            // Rethrown unchecked because onCreate cannot throw SQLException, so opening the
            // database fails instead of leaving it without the table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<Search, Integer> getSearchDao() throws SQLException {
        if (searchDao == null) {
            // getDao runs once; later calls reuse the stored DAO.
            searchDao = getDao(Search.class);
        }
        return searchDao;
    }
}

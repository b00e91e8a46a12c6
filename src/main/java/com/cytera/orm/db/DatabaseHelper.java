/*
 * Extends ORMLite's SQLite open helper. The bookmark table is created only when the database file
 * is first made, and one bookmark DAO is handed out that throws unchecked exceptions instead of
 * SQLException.
 */
package com.cytera.orm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cytera.model.CyteRaBookmark;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens the app's database, which holds the bookmark table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "cytera.db";
	private static final int DATABASE_VERSION = 1;
	private RuntimeExceptionDao<CyteRaBookmark, Integer> mBookmarkDao;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, CyteRaBookmark.class);
		} catch (SQLException e) {
			// The rethrow carries a failed table creation out of the database open, rather than
			// leaving a database without its table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Version 1 is the only schema, so there is nothing to upgrade.
	}

	public RuntimeExceptionDao<CyteRaBookmark, Integer> getBookmarkDao() {
		// The DAO is created on the first call and cached, so later calls share the same DAO for
		// this helper.
		if (mBookmarkDao == null) {
			mBookmarkDao = getRuntimeExceptionDao(CyteRaBookmark.class);
		}
		return mBookmarkDao;
	}
}

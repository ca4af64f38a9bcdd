/*
 * Keeps main.db at schema version 6 with three ORMLite tables and hands out one shared helper.
 * Before the first instance is built, getInstance copies a bundled main.db from the assets into
 * the app's databases folder if none exists. The open helper therefore finds that file, and
 * onCreate runs only on a fresh database. onUpgrade moves older schemas forward step by step. The
 * DAOs are fetched lazily, cached, and cleared on close.
 */
package com.ixrirel.judicialcontacts.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ixrirel.judicialcontacts.dao.table.CommonContacts;
import com.ixrirel.judicialcontacts.dao.table.PublicContacts;
import com.ixrirel.judicialcontacts.dao.table.SearchHistory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Cached DAOs; close() resets them so they are fetched again after the helper reopens.
	 */
	private Dao publicContactsDao = null;
	private Dao commonContactsDao = null;
	private Dao searchHistoryDao = null;

	public DatabaseHelper(Context context) {
		// Raising the version number here makes the open helper call onUpgrade with the stored and
		// the new version.
		super(context, "main.db", null, 6);
	}

	private static DatabaseHelper instance;

	// Copies the bundled database from the assets on first run
	private static void copyDatabaseFromAssets(Context context) {
		// With the usual data directory "/data", this gives /data/data/<package>/databases/.
		String pkg = File.separator +
				"data" + Environment.getDataDirectory().getAbsolutePath() + File.separator
				+ context.getPackageName();

		String dbPath = pkg + File.separator + "databases" + File.separator;

		File folderFile = new File(dbPath);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}

		File dbFile = new File(dbPath + "main.db");
		// An existing file is never overwritten, so user data survives later calls.
		if (!dbFile.exists()) {
			try (InputStream is = context.getResources().getAssets().open("main.db");
					OutputStream os = new FileOutputStream(dbFile)) {
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer, 0, buffer.length)) > 0) {
					os.write(buffer, 0, length);
				}
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
				dbFile.delete();
			}
		}
	}

	/**
	 * Uses the application context so the singleton holds no activity. The copy runs before
	 * construction, under the class lock that both the method and the block take.
	 */
	public synchronized static DatabaseHelper getInstance(Context context) {
		final Context app = context.getApplicationContext();
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				copyDatabaseFromAssets(app);
				if (instance == null) {
					instance = new DatabaseHelper(app);
				}
			}
		}
		return instance;
	}

	@Override
	public void close() {
		super.close();
		publicContactsDao = null;
		commonContactsDao = null;
		searchHistoryDao = null;
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, PublicContacts.class);
			TableUtils.createTable(connectionSource, CommonContacts.class);
			TableUtils.createTable(connectionSource, SearchHistory.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.i(DatabaseHelper.class.getName(), "onUpgrade");
		try {
			// Composite upgrades are split and recursed. For 2→6, the first call handles 2→3, and
			// 3→6 then splits into 3→4 and 4→6, which the combined branch handles. Pairs that
			// match no branch, such as 1→6, drop and recreate all tables, losing their rows.
			if (oldVersion == 2 && newVersion > 3 || oldVersion == 3 && newVersion > 4) {
				onUpgrade(sqLiteDatabase, connectionSource, oldVersion, oldVersion + 1);
				onUpgrade(sqLiteDatabase, connectionSource, oldVersion + 1, newVersion);
			} else if (oldVersion == 2 && newVersion == 3) {
				TableUtils.createTable(connectionSource, SearchHistory.class);
			} else if (oldVersion == 3 && newVersion == 4) {
				// Existing rows get bought = 0 from the column default.
				getPublicContactsDao().executeRaw("ALTER TABLE `public_contacts` ADD COLUMN bought INTEGER DEFAULT 0;");
			} else if (oldVersion == 4 && newVersion == 5) {
				getPublicContactsDao().executeRaw("UPDATE `public_contacts` SET mobile='', phone='', fenji='', office='', fax='', email='', address='', department='' where 1=1");
			} else if (oldVersion == 5 && newVersion == 6) {
				getCommonContactsDao().executeRaw("DELETE FROM `common_contacts` where 1=1");
			} else if (oldVersion == 4 && newVersion == 6) {
				getPublicContactsDao().executeRaw("UPDATE `public_contacts` SET mobile='', phone='', fenji='', office='', fax='', email='', address='', department='' where 1=1");
				getCommonContactsDao().executeRaw("DELETE FROM `common_contacts` where 1=1");
			} else {
				TableUtils.dropTable(connectionSource, CommonContacts.class,
						true);
				TableUtils.dropTable(connectionSource, PublicContacts.class,
						true);
				TableUtils.dropTable(connectionSource, SearchHistory.class,
						true);
				onCreate(sqLiteDatabase, connectionSource);
			}
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * All three getters create their DAO once and return the cached one afterwards.
	 */
	public Dao getCommonContactsDao() throws SQLException {
		if (commonContactsDao == null) {
			commonContactsDao = getDao(CommonContacts.class);
		}
		return this.commonContactsDao;
	}

	public Dao getPublicContactsDao() throws SQLException {
		if (publicContactsDao == null) {
			publicContactsDao = getDao(PublicContacts.class);
		}
		return this.publicContactsDao;
	}

	public Dao getSearchHistoryDao() throws SQLException {
		if (searchHistoryDao == null) {
			searchHistoryDao = getDao(SearchHistory.class);
		}
		return this.searchHistoryDao;
	}
}

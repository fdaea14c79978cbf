package com.aldavio.sdk.core.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalLocation;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The SDK's database: activations, activation rules and locations.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "sonic.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * One helper per process, created by open(); get() returns null until open() has run.
	 */
	private static DatabaseHelper gHelper;

	private Dao<SignalActivation, Long> mActivationDao;
	private Dao<SignalActivationRule, Long> mActivationRuleDao;
	private Dao<SignalLocation, Long> mLocationDao;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized void open(Context context) {
		if (gHelper == null) {
			// The application context is kept, so the helper holds no reference to the activity or
			// service that called open().
			gHelper = new DatabaseHelper(context.getApplicationContext());
		}
	}

	/** The helper, or null before the SDK has opened it. */
	public static synchronized DatabaseHelper get() {
		return gHelper;
	}

	/** Pairs with get(); the helper stays open for the life of the process. */
	public static void release() {
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Runs only when the database file doesn't exist yet. onCreate can't declare SQLException,
		// so a failed table is rethrown unchecked instead of returning with tables missing.
		try {
			TableUtils.createTable(connectionSource, SignalActivation.class);
			TableUtils.createTable(connectionSource, SignalActivationRule.class);
			TableUtils.createTable(connectionSource, SignalLocation.class);
		} catch (SQLException e) {
			Log.e(TAG, "Failed to create the database: " + e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/**
	 * Each DAO is looked up once and then cached. The method is synchronized so two threads never
	 * both fetch it.
	 */
	public synchronized Dao<SignalActivation, Long> getActivationDao() throws SQLException {
		if (mActivationDao == null) {
			mActivationDao = getDao(SignalActivation.class);
		}
		return mActivationDao;
	}

	public synchronized Dao<SignalActivationRule, Long> getActivationRuleDao() throws SQLException {
		if (mActivationRuleDao == null) {
			mActivationRuleDao = getDao(SignalActivationRule.class);
		}
		return mActivationRuleDao;
	}

	public synchronized Dao<SignalLocation, Long> getLocationDao() throws SQLException {
		if (mLocationDao == null) {
			mLocationDao = getDao(SignalLocation.class);
		}
		return mLocationDao;
	}
}

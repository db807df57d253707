/*
 * Holds one lazily created Pool per name, built from a properties bundle on the first
 * getConnection for that name and cached afterwards. Settings are looked up per pool, falling back
 * to the configured default pool and then to the built-in default name, so a pool only needs the
 * keys that differ. A static singleton serves all callers; close() shuts every pool and discards
 * it, so the next getInstance() builds a fresh manager and bundle object.
 */
package com.prilazo.utils.dbpool;

import com.prilazo.logger.Log;
import com.prilazo.utils.NumberUtils;
import com.prilazo.utils.PropertyFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.NamingException;

public class PoolManager {
	public static String BUNDLE_CLASS = "com.prilazo.properties.Pool";
	public static String DEFAULT_POOL_NAME = "default";

	private static String DB_DRVR_PROPERTY_NAME = "databaseDriver";
	private static String DB_HOST_PROPERTY_NAME = "databaseHost";
	private static String DB_PROT_PROPERTY_NAME = "databaseProtocol";
	private static String DB_DBID_PROPERTY_NAME = "databaseId";
	private static String DB_NAME_PROPERTY_NAME = "databaseName";
	private static String DB_PASS_PROPERTY_NAME = "databasePassword";
	private static String DB_USER_PROPERTY_NAME = "databaseUser";
	private static String CN_CLSS_PROPERTY_NAME = "connectorClass";
	private static String PL_CLUP_PROPERTY_NAME = "poolCleanupTimeout";
	private static String PL_GROW_PROPERTY_NAME = "poolGrowBy";
	private static String PL_MAXC_PROPERTY_NAME = "poolMaxConnections";
	private static String PL_MINC_PROPERTY_NAME = "poolMinConnections";
	private static String PL_MXAG_PROPERTY_NAME = "poolMaxConnectionAge";
	private static String PL_SHNK_PROPERTY_NAME = "poolShrinkBy";
	private static String PL_RCNT_PROPERTY_NAME = "poolRetryCount";
	private static String PL_RPSE_PROPERTY_NAME = "poolRetryPause";
	private static String PROPERTY_JOIN = ".";
	/**
	 * Keys take the form com.prilazo.pool.<pool>.<property>, e.g.
	 * com.prilazo.pool.default.databaseName.
	 */
	private static String PROPERTY_START = "com.prilazo.pool" + PROPERTY_JOIN;

	/**
	 * Lazily created singleton; getInstance and close both lock the class.
	 */
	private static PoolManager poolManager = null;

	private boolean debug = false;
	
	/**
	 * Pool name to started Pool; entries are added by getConnection and never removed.
	 */
	private Hashtable pools = new Hashtable();
	private PropertyFile databaseResources = new PropertyFile(BUNDLE_CLASS);
	
	public String defaultPoolName;
	
	private PoolManager() {
		// Manager-wide keys sit directly under the prefix: debug, and defaultPool, which names the
		// pool used when no name is given.
		debug = databaseResources.getBoolean(PROPERTY_START + "debug");
		defaultPoolName = databaseResources.getString(PROPERTY_START + "defaultPool");
		if (defaultPoolName == null) {
			defaultPoolName = DEFAULT_POOL_NAME;
		}
	}
	
	public synchronized static PoolManager getInstance() {
		if (poolManager == null) {
			poolManager = new PoolManager();
		}
		return poolManager;
	}
	
	public synchronized Connection getConnection() throws SQLException, NamingException {
		return getConnection(defaultPoolName);
	}
	
	public synchronized Connection getConnection(String poolName) throws SQLException, NamingException {
		// Synchronized, so two callers asking for a new name cannot both build and start a pool
		// for it.
		Pool pool = (Pool) pools.get(poolName);
		if (pool == null) {
			// Check for default database pool
			String defaultDatabaseName = getPoolPropertyString(defaultPoolName, DB_NAME_PROPERTY_NAME);
			// Each lookup goes through the fallback chain, so missing keys take the default pool's
			// values.
			String databaseName = getPoolPropertyString(poolName, DB_NAME_PROPERTY_NAME);
			String connectorClass = getPoolPropertyString(poolName, CN_CLSS_PROPERTY_NAME);
			String databaseHost = getPoolPropertyString(poolName, DB_HOST_PROPERTY_NAME);
			String databaseProtocol = getPoolPropertyString(poolName, DB_PROT_PROPERTY_NAME);
			String databaseId = getPoolPropertyString(poolName, DB_DBID_PROPERTY_NAME);
			String databaseDriver = getPoolPropertyString(poolName, DB_DRVR_PROPERTY_NAME);
			String databasePassword = getPoolPropertyString(poolName, DB_PASS_PROPERTY_NAME);
			String databaseUser = getPoolPropertyString(poolName, DB_USER_PROPERTY_NAME);
			
			// Rejects a name when neither a database name nor a connector class resolves, or when
			// it would silently reuse the default pool's database: for a name like reports with no
			// keys of its own, databaseName falls back to the default's value and the request
			// fails.
			if ((databaseName == null && connectorClass == null) || (databaseName != null && databaseName.equals(defaultDatabaseName) && !poolName.equals(defaultPoolName) && !hasOwnSettings(poolName))) {
				throw new NamingException("No such pool configured");
			}
			
			// The connector class decides which Pool constructor is used; an empty value counts as
			// unset.
			if (connectorClass != null && !connectorClass.equals("")) {
				if (debug) {
					Log.logDebug(this, "getConnection",
							"Creating new Pool '" + poolName + "' using connector class '" + connectorClass + "' ( '" + databaseDriver + "' '" + databaseHost + "' '" + databaseProtocol + "' '" + databaseId + "' '" + databaseName + "' '" + "****" + "' '" + databaseUser + "' )");
				}
				
				pool = new Pool(connectorClass, databaseDriver, databaseHost, databaseProtocol, databaseId, databaseUser, databasePassword);
			}
			else {
				if (debug) {
					Log.logDebug(this, "getConnection",
							"Creating new Pool '" + poolName + "' ( '" + databaseDriver + "' '" + databaseName + "' '" + "****" + "' '" + databaseUser + "' )");
				}
				
				pool = new Pool(databaseName, databaseDriver, databaseUser, databasePassword);
			}

			pool.debug = debug;

			// -1 marks a setting as not set: a setter is called only when the lookup yields
			// another value, otherwise the Pool keeps its built-in default.
			int poolGrowBy = getPoolPropertyInt(poolName, PL_GROW_PROPERTY_NAME, -1);
			int poolMaxConnections = getPoolPropertyInt(poolName, PL_MAXC_PROPERTY_NAME, -1);
			int poolMinConnections = getPoolPropertyInt(poolName, PL_MINC_PROPERTY_NAME, -1);
			int poolShrinkBy = getPoolPropertyInt(poolName, PL_SHNK_PROPERTY_NAME, -1);
			int poolCleanupTimeout = getPoolPropertyInt(poolName, PL_CLUP_PROPERTY_NAME, -1);
			int poolRetryCount = getPoolPropertyInt(poolName, PL_RCNT_PROPERTY_NAME, -1);
			long poolMaxConnectionAge = getPoolPropertyLong(poolName, PL_MXAG_PROPERTY_NAME, -1);
			long poolRetryPause = getPoolPropertyLong(poolName, PL_RPSE_PROPERTY_NAME, -1);
			
			if (poolGrowBy != -1) {
				pool.setGrowByConnections(poolGrowBy);
			}
			if (poolMaxConnections != -1) {
				pool.setMaximumConnections(poolMaxConnections);
			}
			if (poolMinConnections != -1) {
				pool.setMinimumConnections(poolMinConnections);
			}
			if (poolShrinkBy != -1) {
				pool.setShrinkByConnections(poolShrinkBy);
			}
			if (poolCleanupTimeout != -1) {
				pool.setCleanupTimeout(poolCleanupTimeout);
			}
			if (poolMaxConnectionAge != -1) {
				pool.setMaxConnectionAge(poolMaxConnectionAge);
			}
			if (poolRetryCount != -1) {
				pool.setRetryCount(poolRetryCount);
			}
			if (poolRetryPause != -1) {
				pool.setRetryPause(poolRetryPause);
			}
			
			// The cleanup thread starts only after all settings are applied, so its first pass
			// already uses them.
			pool.start();
			
			// Cached only after setup completes, so later calls reuse this pool.
			pools.put(poolName, pool);
		}
		
		// Runs while holding the manager's lock, so one pool's retry pauses also hold up callers
		// of other pools.
		return pool.getConnection();
	}
	
	public void destroy() {
		// Shuts down through the static close(), which acts on the singleton.
		Log.logDebug(this, "destroy", "");
		close();
	}
	
	public synchronized static void close() {
		// Clearing the singleton makes the next getInstance() build a new manager with an empty
		// pool table.
		if (poolManager != null) {
			poolManager.closePools();
			poolManager = null;
		}
	}
	
	public void closePools() {
		for (Enumeration e = pools.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// Each pool's connections are closed and its cleanup thread told to stop; the table
			// itself is left as is.
			Log.logDebug(this, "closePools", "closing " + key);
			((Pool) pools.get(key)).closePool();
		}
	}
	
	private String getPoolPropertyString(String poolName, String propName) {
		String value = null;
		// Example: for pool reports with default pool main, databaseUser is read under reports,
		// then main, then default.
		value = databaseResources.getString(PROPERTY_START + poolName + PROPERTY_JOIN + propName);// Try specific pool properties
		if (value == null) {
			value = databaseResources.getString(PROPERTY_START + defaultPoolName + PROPERTY_JOIN + propName);// Then the configured default pool
			if (value == null) {
				value = databaseResources.getString(PROPERTY_START + DEFAULT_POOL_NAME + PROPERTY_JOIN + propName);// Then the built-in default pool name
			}
		}
		return value;
	}
	
	/**
	 * True when the bundle holds a com.prilazo.pool.<pool>.<property> key of this pool's own.
	 */
	private boolean hasOwnSettings(String poolName) {
		ArrayList keys = databaseResources.getKeys();
		for (int i = 0; i < keys.size(); i++) {
			// The trailing separator in the prefix keeps pool report from matching keys of pool
			// reports.
			if (((String) keys.get(i)).startsWith(PROPERTY_START + poolName + PROPERTY_JOIN)) {
				return true;
			}
		}
		return false;
	}
	
	private int getPoolPropertyInt(String poolName, String propName, int def) {
		// Goes through the same fallback chain as string settings.
		return NumberUtils.parseInt(getPoolPropertyString(poolName, propName), def);
	}
	
	private long getPoolPropertyLong(String poolName, String propName, long def) {
		return NumberUtils.parseLong(getPoolPropertyString(poolName, propName), def);
	}
}

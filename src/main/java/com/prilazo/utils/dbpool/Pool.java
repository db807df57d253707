/*
 * Keeps the connections for one database in a list and hands out idle ones, where an entry
 * reporting isClosed() counts as idle. getConnection retries retrieveConnection with pauses;
 * retrieveConnection reuses a tested idle entry or adds one and raises the target size. The
 * background run loop tests every entry, drops failing or expired ones, lowers the target when few
 * are open and adds one connection per pass while under it. List changes and openConnections
 * updates all happen under the Pool monitor.
 */
package com.prilazo.utils.dbpool;

import com.prilazo.logger.Log;
import com.prilazo.utils.BooleanUtils;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

class Pool implements Runnable {
	/**
	 * Loop flag for run(); closePool clears it, and the thread exits after its current sleep.
	 */
	boolean runThread;
	boolean debug = false;
	boolean debugThread = false;

	// how many times to try to get a connection before giving up
	private int retryCount = 4;
	// how long to pause before retrying
	private long retryPause = 333;
	
	// connections variables
	private int openConnections = 0;
	/**
	 * Target pool size: raised by growByConnections on each miss, capped at maximumConnections,
	 * and lowered by the cleanup pass, which never takes it below minimumConnections.
	 */
	private int requiredConnections = 0;
	private int growByConnections = 2;
	private int maximumConnections = 20;
	private int minimumConnections = 5;
	private int shrinkByConnections = 1;
	private int baseCleanupTimeout = 1000;
	/**
	 * Current sleep between cleanup passes; addConnection doubles it on failure and halves it back
	 * toward baseCleanupTimeout on success.
	 */
	private int cleanupTimeout = baseCleanupTimeout;
	/**
	 * Idle entries older than this (10 minutes by default) are dropped; any entry older than
	 * maxConnectionAge, three times this, is dropped even while in use.
	 */
	private long maxConnOpenTime = 1000 * 60 * 10;
	private long maxConnectionAge = maxConnOpenTime * 3;

	// connection parameters
	private String connectorClass;
	private String databaseName;
	private String databaseDriver;
	private String databaseHost;
	private String databaseProtocol;
	private String databaseId;
	private String databasePassword;
	private String databaseUser;
	/**
	 * Holds DbConnection entries, idle and handed out alike; only touched under the Pool monitor.
	 */
	private ArrayList connections;
	private Thread cleanupThread;

	/**
	 * Plain driver form: addConnection builds each entry from database name, driver and
	 * credentials. The cleanup thread is created here but runs only after start().
	 */
	Pool(String databaseName, String databaseDriver, String databaseUser, String databasePassword) {
		this.databaseName = databaseName;
		this.databaseDriver = databaseDriver;
		this.databaseUser = databaseUser;
		this.databasePassword = databasePassword;
		runThread = true;
		
		connections = new ArrayList();
		cleanupThread = new Thread(this);
	}
	
	/**
	 * Connector-class form: databaseName stays null, and entries are built from the connector
	 * class with host, protocol and id.
	 */
	Pool(String connectorClass, String databaseDriver, String databaseHost, String databaseProtocol, String databaseId, String databaseUser, String databasePassword) {
		this.connectorClass = connectorClass;
		this.databaseDriver = databaseDriver;
		this.databaseHost = databaseHost;
		this.databaseProtocol = databaseProtocol;
		this.databaseId = databaseId;
		this.databaseUser = databaseUser;
		this.databasePassword = databasePassword;
		runThread = true;
		
		connections = new ArrayList();
		cleanupThread = new Thread(this);
	}

	void start() {
		cleanupThread.start();
	}

	Connection getConnection() throws java.sql.SQLException {
		DbConnection connection = null;
		int tries = 0;
		// Up to retryCount attempts with retryPause between them; with the defaults, 4 tries and 3
		// pauses wait about 999 ms before giving up. A retryCount of zero or less skips the loop
		// and fails at once.
		while(connection == null && tries < retryCount ) {
			if (tries > 0) {
				try {
					Thread.sleep(retryPause);
				}
				catch (InterruptedException ie) {
					// donothing
				}
			}
			if (debug) {
				Log.logDebug(this, "getConnection", "Getting connection (Try " + (tries+1) + ")");
			}
			connection = retrieveConnection();
			tries++;
		}
		if (connection == null) {
			if (debug) {
				Log.logDebug(this, "getConnection", "No Connection Available");
			}
			throw new NoAvailableConnection("Unable to allocate new connection");
		}
		if (debug) {
			Log.logDebug(this, "getConnection", "Returning connection " + connection.creationTime + "( " + connection.refs + " )");
		}

		return connection;
	}

	synchronized DbConnection retrieveConnection() throws java.sql.SQLException {
		DbConnection connection = null;

		// Scans from the end so removeConnection(i) does not shift the entries still to be
		// visited.
		for (int i = connections.size() - 1; i >= 0; i--) {
			// simply return connection
			connection = (DbConnection) connections.get(i);
			if (connection.isClosed()) {
				try { 
					// An idle entry is tested before reuse; a failing one is dropped and the scan
					// continues.
					testConnection(connection);
				}
				catch (java.sql.SQLException e) {
					// oops we found a bad connection 
					// so remove it from list and move on.
					removeConnection(i);
					continue;
				}
				connection.poolOpen();
				openConnections++;

				break;
			}
			// Reset so that ending the loop on an in-use entry leaves no result.
			connection = null;
		}

		if (connection == null) {
			// On a miss the target grows by growByConnections, e.g. from 0 to 2 with the defaults,
			// but only one connection is added now; the cleanup thread adds the rest, one per
			// pass.
			if (connections.size() < maximumConnections) {
				requiredConnections = Math.min(requiredConnections + growByConnections, maximumConnections);
				addConnection();
			}

			// If addConnection failed or the list is already at maximumConnections, this scan
			// finds nothing and null goes back to getConnection for another try.
			for (int i = 0; i < connections.size(); i++) {
				connection = (DbConnection) connections.get(i);
				if (connection.isClosed()) {
					connection.poolOpen();
					openConnections++;

					break;
				}
				connection = null;
			}
		}

		if ((connection != null) && debug) {
			Log.logDebug(this, "retrieveConnection",
						"Getting connection " + connection.creationTime + "( " + connection.refs + 
										" ) ( S:" + connections.size() + "/O:" + openConnections + "/R:" + requiredConnections + "/M:" + maximumConnections + "/m:" + minimumConnections + " )");
		}

		return connection;
	}

	synchronized void closePool() {
		// Removes from the end so indices stay valid; removeConnection closes each entry,
		// including ones still handed out.
		for (int i = connections.size() - 1; i >= 0; i--) {
			removeConnection(i);
		}
		runThread = false;
	}

	public void run() {
		while (runThread) {
			long now = new Date().getTime();
			
			if (debugThread) {
				Log.logDebug(this, "run", "Cleanup Thread Woke Up");
			}

			// Takes the Pool monitor, as retrieveConnection, addConnection and removeConnection
			// do, so the list doesn't shift under the index.
			synchronized(this) {
				// Every entry, idle or in use, is tested; failing and expired entries are removed,
				// scanning backwards so removal keeps the remaining indices valid.
				for (int i = connections.size() - 1; i >= 0 ; i--) {
					DbConnection connection = (DbConnection) connections.get(i);
					try { 
						testConnection(connection);
					}
					catch (java.sql.SQLException e) {
						// oops we found a bad connection 
						// so remove it from list and move on.
						removeConnection(i);
						continue;
					}
					// exceeded a threshold 
					if ((connection.creationTime + maxConnOpenTime < now && connection.isClosed()) || (connection.creationTime + maxConnectionAge < now)) {
						// With the defaults: idle and over 10 minutes old, or any entry over 30
						// minutes old.
						removeConnection(i);
					}
				}
				// Shrinks only when the open count is more than twice shrinkBy under the target:
				// with target 10 and shrinkBy 1, 7 open lowers it to 9, while 8 open does not.
				if (openConnections < requiredConnections - shrinkByConnections * 2) {
					requiredConnections = Math.max(requiredConnections - shrinkByConnections, 
								minimumConnections);
				}
				// At most one connection is added per pass.
				if (connections.size() < requiredConnections) {
					addConnection();
				}
			}

			if (debugThread) {
				Log.logDebug(this, "run", "Cleanup Thread Sleeping");
			}
			try {
				Thread.sleep(cleanupTimeout);
			}
			catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Takes the same lock as the methods that increment openConnections.
	 */
	synchronized void decreaseOpenConnections() {
		openConnections--;
		if (debug) {
			Log.logDebug(this, "decreaseOpenConnections", "Connection Has Been Closed ( S:" + connections.size() + 
				"/O:" + openConnections + "/R:" + requiredConnections + "/M:" +
					maximumConnections + "/m:" + minimumConnections + " )");
		}
	}

	void setGrowByConnections(int growByConnections) {
		this.growByConnections = growByConnections;
	}
	void setMaximumConnections(int maximumConnections) {
		this.maximumConnections = maximumConnections;
	}
	void setMinimumConnections(int minimumConnections) {
		this.minimumConnections = minimumConnections;
		// Raises the target so the cleanup thread fills the pool up to the new minimum.
		if (requiredConnections < this.minimumConnections) {
			requiredConnections = this.minimumConnections;
		}
	}
	void setShrinkByConnections(int shrinkByConnections) {
		this.shrinkByConnections = shrinkByConnections;
	}
	void setCleanupTimeout(int cleanupTimeout) {
		this.cleanupTimeout = cleanupTimeout;
		this.baseCleanupTimeout = cleanupTimeout;
	}
	void setMaxConnectionAge(long maxConnectionAge) {
		// One value sets both limits: 600000 gives a 10-minute idle limit and a 30-minute hard age
		// limit.
		this.maxConnOpenTime = maxConnectionAge;
		this.maxConnectionAge = maxConnectionAge * 3;
	}
	void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	void setRetryPause(long retryPause) {
		this.retryPause = retryPause;
	}

	private synchronized void addConnection() {
		DbConnection connection = null;

		try {
			// A non-empty connector class selects the connector form; otherwise the plain driver
			// form is used.
			if (connectorClass != null && !connectorClass.equals("")) {
				if (debug) {
					Log.logDebug(this, "addConnection",
							"Adding new connection to pool using connector class '" + connectorClass + "' ( '" + databaseDriver + "' '" + 
										 databaseHost + "' '" + databaseProtocol + "' '" + databaseId + "' '" + databaseName + "' '" + "****" + "' '" + databaseUser + "' )");
				}
				connection = new DbConnection(connectorClass, databaseDriver, databaseHost, databaseProtocol, databaseId, databaseUser, databasePassword);
				connection.pool = this;
			}
			else {
				if (debug) {
					Log.logDebug(this, "addConnection",
							"Adding new connection to pool ( '" + databaseDriver + "' '" + databaseName + "' '" + "****" + "' '" + databaseUser + "' )");
				}
				connection = new DbConnection(databaseName, databaseDriver, databaseUser, databasePassword);
				connection.pool = this;
			}
			
			connection.debug = this.debug;
			
			openConnections++;
			connection.close();
			connection.pool = this;
			connections.add(connection);

			if (debug) {
				Log.logDebug(this, "addConnection", "Creating new Connection ( S:" + connections.size() + 
					"/O:" + openConnections + "/R:" + requiredConnections + "/M:" +
						maximumConnections + "/m:" + minimumConnections + " )");
			}

			// Each success halves a backed-off timeout toward the base; each failure doubles it
			// (1000, 2000, 4000 ms), up to 64 times the base.
			if (cleanupTimeout > baseCleanupTimeout) 
				cleanupTimeout = cleanupTimeout / 2;
		}
		catch (java.sql.SQLException e) {
			// back off the cleanup thread while connections fail
			if (cleanupTimeout < baseCleanupTimeout * 64)
				cleanupTimeout = cleanupTimeout * 2;
			// The failure is logged and swallowed, so callers see no new entry rather than an
			// exception.
			Log.logException(this, "addConnection", e);
		}
	}

	private synchronized void removeConnection(int i) {
		DbConnection connection = (DbConnection) connections.get(i);
		try { 
			// Only an entry still in use counts toward openConnections, so only that case lowers
			// it.
			if (!connection.isClosed())
				openConnections--;
			connection.poolClose();
		}
		catch (java.sql.SQLException e) {
			Log.logException(this, "removeConnection", e);
		}
		// The entry leaves the list even when poolClose fails.
		connections.remove(i);
		if (debug) {
			Log.logDebug(this, "removeConnection", "Connection Removed ( S:" + connections.size() + 
				"/O:" + openConnections + "/R:" + requiredConnections + "/M:" +
					maximumConnections + "/m:" + minimumConnections + " )");
		}
	}
	
	private void testConnection(Connection connection) throws java.sql.SQLException {
		// Creating and closing a statement, then reading auto-commit, checks that the connection
		// still answers; any SQLException fails the test.
		java.sql.Statement statement = connection.createStatement();
		statement.close();
		Object result = null;
		boolean inTransaction = false;

		connection.getAutoCommit();
		// drivers that expose inTransaction() are checked through reflection
		try {
			Class connectionClass = connection.getClass();
			
			Class[] paramTypes;
			Method method;
			
			paramTypes = null;
			// A driver without inTransaction() makes getMethod throw; the Throwable catch below
			// absorbs that, so such drivers pass.
			method = connectionClass.getMethod("inTransaction", paramTypes);
			if (method != null) {
				result = method.invoke(connection, null);
				inTransaction = BooleanUtils.parseBoolean(result);
				if (inTransaction) {
					// A connection reported as mid-transaction is treated as bad, so callers
					// remove it from the pool.
					throw new java.sql.SQLException("Connection in transaction");
				}
			}
		} 
		catch(java.sql.SQLException se){
			// Rethrown so the Throwable catch below does not swallow the transaction failure.
			throw se;
		}
		catch(Throwable t){ 
			// (plain old drivers don't do transactions)
		}
	}
}

/*
 * Opens a connection through the InterClient DataSource from host, protocol and database name,
 * then sets auto-commit, read-committed isolation and the driver's lock settings.
 */
package com.prilazo.utils.dbpool;

import com.prilazo.logger.Log;

import interbase.interclient.DataSource;

import java.sql.Connection;
import java.sql.SQLException;

public class InterbaseConnector implements DbConnector {
	public Connection getConnection(String databaseDriver, String databaseHost, String databaseProtocol, String databaseName, String databaseUser, String databasePassword) throws SQLException {
		// The password is masked in the log line.
		Log.logDebug(this, "getConnection", "Opening connection " + databaseProtocol + "//" + databaseHost + databaseName + " "+databaseUser+"/"+ "****");
		Connection connection = null;
		DataSource ds=null;
		try {		
			ds = new DataSource();
			ds.setServerName(databaseHost);
			ds.setNetworkProtocol(databaseProtocol);
			ds.setDatabaseName(databaseName);
			connection=ds.getConnection(databaseUser, databasePassword);
			connection.setAutoCommit(true);
			// Failures while tuning isolation or driver settings are only logged, so the caller
			// still receives the open connection.
			try {
			    connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
				try {
				    // lock resolution and version acknowledgement mode 1
				    ((interbase.interclient.Connection)connection).setLockResolution(1);
				    ((interbase.interclient.Connection)connection).setVersionAcknowledgement(1);
				}
				catch (Exception ex) {
				// Also catches the ClassCastException thrown when the connection is not an
				// InterClient connection.
				Log.logException(this, "getConnection", ex);
				}				
			} catch (java.sql.SQLException ex1) {
				Log.logException(this, "getConnection", ex1);
			}
		}
		catch (SQLException e) {
			// Only the original message text is kept; the SQL state and cause are dropped.
			throw new SQLException(e.toString());
		}
		return connection;
	}
}

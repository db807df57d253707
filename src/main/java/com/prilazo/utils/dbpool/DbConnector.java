/*
 * Contract for opening a JDBC connection from driver, host, protocol, database name, user and
 * password.
 */
package com.prilazo.utils.dbpool;

import java.sql.Connection;
import java.sql.SQLException;

public interface DbConnector {
	public Connection getConnection(String databaseDriver, String databaseHost, String databaseProtocol, String databaseName, String databaseUser, String databasePassword) throws SQLException;
}

package interbase.interclient;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the InterClient JDBC driver's data source, which is not served. It hands on to
 * java.sql.DriverManager with the URL networkProtocol + "//" + serverName + "/" + databaseName,
 * so any JDBC driver on the classpath serves it.
 */
public class DataSource {
	private String serverName;
	private String networkProtocol;
	private String databaseName;

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setNetworkProtocol(String networkProtocol) {
		this.networkProtocol = networkProtocol;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public java.sql.Connection getConnection(String user, String password) throws SQLException {
		return DriverManager.getConnection(networkProtocol + "//" + serverName + "/" + databaseName, user, password);
	}
}

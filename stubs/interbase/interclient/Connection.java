package interbase.interclient;

/**
 * Stand-in for the InterClient JDBC driver's connection type, which is not served: the two
 * driver-specific settings InterbaseConnector calls. DataSource hands out the connections of
 * whatever JDBC driver serves its URL, which are not of this type.
 */
public interface Connection extends java.sql.Connection {
	public void setLockResolution(int mode) throws java.sql.SQLException;

	public void setVersionAcknowledgement(int mode) throws java.sql.SQLException;
}

/*
 * Tests InterbaseConnector against an H2 TCP server started once on a free port for the whole
 * class. The connector is given the protocol "jdbc:h2:tcp:", the server's host and port, and a
 * database id, and opens an H2 connection from them. The first test calls the connector directly.
 * The second goes through DatabaseUtils, first by connector class name and then through a pool
 * configured to use the connector. Both tests share the in-memory database "ib", which
 * DB_CLOSE_DELAY=-1 keeps alive after its last connection closes.
 */
package com.prilazo.utils.dbpool;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;
import com.prilazo.Machine;
import com.prilazo.utils.DatabaseUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InterbaseConnectorTest {
    private static final String POOL = "com.prilazo.properties.Pool";
    private static final String DB = "mem:ib;DB_CLOSE_DELAY=-1";
    private static Server server;
    private static String host;

    @BeforeAll
    static void startServer() throws Exception {
        int port = Machine.freePort();
        // "-ifNotExists" lets a remote client create the in-memory database on first connect;
        // without it H2 refuses to create databases over TCP.
        server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists").start();
        host = "localhost:" + port;
    }

    @AfterAll
    static void stopServer() {
        // Closes the pools before the server stops, so pooled connections do not outlive the
        // server they point at.
        PoolManager.close();
        Bundles.remove(POOL);
        server.stop();
    }

    private static int count(Connection c) throws SQLException {
        try (ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM items")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void connectsThroughInterClientWithAutocommitAndReadCommitted() throws Exception {
        // A lambda can capture only effectively final locals, so the connection comes out through
        // a one-element array.
        Connection[] c = new Connection[1];
        // What the call prints is captured into out, so the log line can be checked below.
        String out = Machine.stdout(() -> c[0] = new InterbaseConnector().getConnection(null, host, "jdbc:h2:tcp:", DB, "sa", ""));
        // The connector must turn autocommit on and set read-committed isolation on the connection
        // it returns.
        assertTrue(c[0].getAutoCommit());
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, c[0].getTransactionIsolation());
        c[0].createStatement().execute("CREATE TABLE IF NOT EXISTS items (id INT)");
        c[0].createStatement().execute("INSERT INTO items VALUES (1)");
        c[0].close();
        // the H2 connection is no InterClient one: its driver-specific calls are logged
        assertTrue(out.contains("InterbaseConnector: getConnection: java.lang.ClassCastException"), out);

        // A wrong password must surface as an SQLException to the caller rather than be logged and
        // swallowed.
        assertThrows(SQLException.class, () -> new InterbaseConnector().getConnection(null, host, "jdbc:h2:tcp:", DB, "sa", "wrong"));
    }

    @Test
    void databaseUtilsAndPoolsOpenConnectionsThroughTheNamedConnector() throws Exception {
        // The connector is chosen by its class name here, not constructed by the test.
        try (Connection c = DatabaseUtils.getDatabaseConnection(InterbaseConnector.class.getName(), null, host, "jdbc:h2:tcp:", DB, "sa", "")) {
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS items (id INT)");
            c.createStatement().execute("INSERT INTO items VALUES (2)");
        }
        // An unknown connector class must also end in an SQLException. The output it prints is
        // captured so it stays out of the test log.
        Machine.stdout(() -> assertThrows(SQLException.class,
                () -> DatabaseUtils.getDatabaseConnection("no.such.Connector", null, host, "jdbc:h2:tcp:", DB, "sa", "")));

        // Makes "ib" the default pool, opened through InterbaseConnector against the same server
        // and database.
        Bundles.write(POOL, "com.prilazo.pool.defaultPool=ib",
                "com.prilazo.pool.ib.connectorClass=" + InterbaseConnector.class.getName(),
                "com.prilazo.pool.ib.databaseHost=" + host, "com.prilazo.pool.ib.databaseProtocol=jdbc:h2:tcp:",
                "com.prilazo.pool.ib.databaseId=" + DB, "com.prilazo.pool.ib.databaseUser=sa",
                "com.prilazo.pool.ib.databasePassword=");
        // With no arguments the default pool serves the request, so the result is the pool's
        // DbConnection wrapper.
        Connection pooled = DatabaseUtils.getDatabaseConnection();
        assertTrue(pooled instanceof DbConnection);
        assertTrue(pooled.getAutoCommit());
        // The row inserted above through the direct connection must be visible through the pool,
        // which shows both reach the same database.
        assertTrue(count(pooled) >= 1);
        pooled.close();
    }
}

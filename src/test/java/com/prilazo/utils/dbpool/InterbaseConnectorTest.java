package com.prilazo.utils.dbpool;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;
import com.prilazo.utils.DatabaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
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
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists").start();
        host = "localhost:" + port;
    }

    @AfterAll
    static void stopServer() {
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
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        Connection c;
        try {
            c = new InterbaseConnector().getConnection(null, host, "jdbc:h2:tcp:", DB, "sa", "");
        } finally {
            System.setOut(old);
        }
        assertTrue(c.getAutoCommit());
        assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
        c.createStatement().execute("CREATE TABLE IF NOT EXISTS items (id INT)");
        c.createStatement().execute("INSERT INTO items VALUES (1)");
        c.close();
        // the H2 connection is no InterClient one: its driver-specific calls are logged
        assertTrue(out.toString().contains("InterbaseConnector: getConnection: java.lang.ClassCastException"), out.toString());

        assertThrows(SQLException.class, () -> new InterbaseConnector().getConnection(null, host, "jdbc:h2:tcp:", DB, "sa", "wrong"));
    }

    @Test
    void databaseUtilsAndPoolsOpenConnectionsThroughTheNamedConnector() throws Exception {
        try (Connection c = DatabaseUtils.getDatabaseConnection(InterbaseConnector.class.getName(), null, host, "jdbc:h2:tcp:", DB, "sa", "")) {
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS items (id INT)");
            c.createStatement().execute("INSERT INTO items VALUES (2)");
        }

        Bundles.write(POOL, "com.prilazo.pool.defaultPool=ib",
                "com.prilazo.pool.ib.connectorClass=" + InterbaseConnector.class.getName(),
                "com.prilazo.pool.ib.databaseHost=" + host, "com.prilazo.pool.ib.databaseProtocol=jdbc:h2:tcp:",
                "com.prilazo.pool.ib.databaseId=" + DB, "com.prilazo.pool.ib.databaseUser=sa",
                "com.prilazo.pool.ib.databasePassword=");
        Connection pooled = DatabaseUtils.getDatabaseConnection();
        assertTrue(pooled instanceof DbConnection);
        assertTrue(pooled.getAutoCommit());
        assertTrue(count(pooled) >= 1);
        pooled.close();
    }
}

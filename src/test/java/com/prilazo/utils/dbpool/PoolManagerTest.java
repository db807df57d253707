/*
 * Tests the connection pools from the outside through PoolManager and from the inside by reading
 * private Pool fields by reflection. Pool settings are written as a properties bundle, and
 * PoolManager.getInstance builds its pools from it. After PoolManager.close, the next getInstance
 * returns a new manager. The tests check four things: hand-out and reuse with reference counts,
 * the maximum-connection limit with retries, fallback to default settings, and the cleanup thread.
 * The cleanup thread's back-off, its dropping of dead and over-age connections, and the
 * open-connection counter are checked on Pool objects built directly.
 */
package com.prilazo.utils.dbpool;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;
import com.prilazo.Machine;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.naming.NamingException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PoolManagerTest {
    private static final String POOL = "com.prilazo.properties.Pool";

    @AfterEach
    void cleanUp() {
        // Closing the manager and removing the bundle lets the next test build fresh pools from
        // its own settings.
        PoolManager.close();
        Bundles.remove(POOL);
    }

    @Test
    void poolsHandOutReuseLimitAndCloseConnections() throws Exception {
        // poolGrowBy 0: the cleanup thread adds nothing, so only requests grow the pools
        Bundles.write(POOL, "com.prilazo.pool.defaultPool=main",
                "com.prilazo.pool.main.databaseName=jdbc:h2:mem:main;DB_CLOSE_DELAY=-1",
                "com.prilazo.pool.main.databaseUser=sa", "com.prilazo.pool.main.poolGrowBy=0",
                "com.prilazo.pool.main.poolCleanupTimeout=60000",
                "com.prilazo.pool.default.databaseDriver=org.h2.Driver",
                "com.prilazo.pool.small.databaseName=jdbc:h2:mem:small;DB_CLOSE_DELAY=-1",
                "com.prilazo.pool.small.poolMaxConnections=2", "com.prilazo.pool.small.poolRetryCount=2",
                "com.prilazo.pool.small.poolRetryPause=10",
                "com.prilazo.pool.reader.databaseUser=reader", "com.prilazo.pool.reader.databasePassword=r");
        PoolManager manager = PoolManager.getInstance();

        Connection first = manager.getConnection();
        first.createStatement().execute("CREATE TABLE t (id INT)");
        // refs counts how many times this wrapper has been handed out: 1 after the first request,
        // 2 after it is reused.
        assertEquals(1, ((DbConnection) first).refs);
        first.close();
        // close() marks the wrapper closed for the holder and returns it to the pool instead of
        // closing the database connection.
        assertTrue(first.isClosed());
        Connection again = manager.getConnection("main");
        // The free connection is handed out again rather than a new one being opened.
        assertSame(first, again);
        assertEquals(2, ((DbConnection) again).refs);
        assertFalse(again.isClosed());
        again.createStatement().execute("INSERT INTO t VALUES (1)");

        // settings it lacks come from the configured default pool, then the built-in one
        Connection one = manager.getConnection("small");
        Connection two = manager.getConnection("small");
        assertNotSame(one, two);
        long start = System.currentTimeMillis();
        // With both allowed connections held, a third request fails once the retries run out.
        assertThrows(NoAvailableConnection.class, () -> manager.getConnection("small"));
        // At least one 10 ms retry pause must have passed before the failure.
        assertTrue(System.currentTimeMillis() - start >= 10);
        one.close();
        // The released connection is the only free one, so it is the one handed out again.
        assertSame(one, manager.getConnection("small"));

        NamingException e = assertThrows(NamingException.class, () -> manager.getConnection("nosuch"));
        assertEquals("No such pool configured", e.getMessage());
        // a pool with its own user on the default pool's database
        again.createStatement().execute("CREATE USER reader PASSWORD 'r' ADMIN");
        try (ResultSet rs = manager.getConnection("reader").createStatement().executeQuery("SELECT CURRENT_USER")) {
            rs.next();
            // H2 stores unquoted names in upper case, so the user created as reader reports itself
            // as READER.
            assertEquals("READER", rs.getString(1));
        }

        PoolManager.close();
        // Closing the manager closes connections that are still held, so using one afterwards
        // fails.
        assertThrows(SQLException.class, () -> again.createStatement());
        assertNotSame(manager, PoolManager.getInstance());
    }

    /**
     * A connector whose connections fail while down is true. The pool receives it only by class
     * name. down is volatile so the cleanup thread sees the test thread's change.
     */
    public static class Flaky implements DbConnector {
        static volatile boolean down = true;

        public Connection getConnection(String driver, String host, String protocol, String name, String user, String password) throws SQLException {
            if (down) {
                throw new SQLException("database down");
            }
            return DriverManager.getConnection("jdbc:h2:mem:flaky", "sa", "");
        }
    }

    @Test
    void cleanupThreadWakesAgainAfterManyFailedRequests() throws Exception {
        // The pool is built from the connector's class name, with every other setting null.
        Pool pool = new Pool(Flaky.class.getName(), null, null, null, null, null, null);
        pool.setCleanupTimeout(3);
        // A minimum of 1 makes the cleanup thread try to open a connection on each cycle.
        pool.setMinimumConnections(1);
        pool.setRetryCount(1);
        // each failed request doubles the cleanup thread's back-off, and so does its first cycle
        Machine.stdout(() -> {
            // If it doubled without a bound, a 3 ms back-off after 25 doublings would be 3 × 2^25
            // ≈ 100.7 million ms, about 28 hours. The connection expected a second later shows
            // that the back-off stays bounded.
            for (int i = 0; i < 25; i++) {
                assertThrows(NoAvailableConnection.class, pool::getConnection);
            }
            pool.start();
            // Lets the first cleanup cycle fail while the database is still down, with its output
            // captured.
            Thread.sleep(100);
        });
        Flaky.down = false;
        Thread.sleep(1000);
        // The cleanup thread must have woken and opened the minimum connection once the database
        // came back.
        assertFalse(connections(pool).isEmpty());
        pool.closePool();
    }

    @SuppressWarnings("unchecked")
    private static List<DbConnection> connections(Pool pool) throws Exception {
        // connections is private, so it is read by reflection to see which connections the pool
        // still keeps.
        Field f = Pool.class.getDeclaredField("connections");
        f.setAccessible(true);
        return (List<DbConnection>) f.get(pool);
    }

    @Test
    void cleanupThreadDropsDeadAndAgedConnections() throws Exception {
        Pool dead = new Pool("jdbc:h2:mem:dead", "org.h2.Driver", "sa", "");
        Pool aged = new Pool("jdbc:h2:mem:aged", "org.h2.Driver", "sa", "");
        for (Pool pool : new Pool[] {dead, aged}) {
            pool.setGrowByConnections(1);
            pool.setCleanupTimeout(50);
            pool.start();
        }
        // Set after start, so the running cleanup thread must pick up the new maximum age.
        aged.setMaxConnectionAge(50);
        DbConnection broken = (DbConnection) dead.getConnection();
        assertTrue(connections(dead).contains(broken));
        // Closing the physical connection under the wrapper leaves a dead connection in the pool.
        broken.unwrap(Connection.class).close();
        // Returns the dead wrapper to the pool, where the cleanup thread has to detect and remove
        // it.
        broken.close();
        DbConnection old = (DbConnection) aged.getConnection();
        assertTrue(connections(aged).contains(old));

        // 500 ms gives the 50 ms cleanup cycle about ten chances to run.
        Thread.sleep(500);
        assertFalse(connections(dead).contains(broken));
        assertFalse(connections(aged).contains(old));
        // dropped while still held: closed, and its close() doesn't count again
        assertTrue(old.isClosed());
        old.close();
        Field open = Pool.class.getDeclaredField("openConnections");
        open.setAccessible(true);
        synchronized (aged) {
            // The second close() must leave the open count at 0, not take it to -1.
            assertEquals(0, open.getInt(aged));
        }
        dead.closePool();
        aged.closePool();
    }
}

/*
 * Checks how database connections are obtained: straight from driver settings in the data
 * dictionary bundle, from the pool once a pool bundle is on the classpath, and from a DataSource
 * bound in an RMI naming registry. It also checks how values are quoted for SQL text. Bundles are
 * removed and the pool closed after each test, so a pool built in one test is not reused by
 * another. Each test connects to in-memory H2 databases and reads, through SELECT DATABASE(),
 * which one it reached.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;
import com.prilazo.common.BaseDataDictionary;
import com.prilazo.utils.dbpool.PoolManager;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DatabaseUtilsTest {
    private static final String DD = "com.prilazo.properties.DataDictionary";
    private static final String POOL = "com.prilazo.properties.Pool";

    @AfterEach
    void cleanUp() {
        Bundles.remove(DD);
        Bundles.remove(POOL);
        PoolManager.close();
    }

    /**
     * H2 reports the database name in upper case, which is why the asserts compare with RAW,
     * POOLED, OTHER and JNDI.
     */
    static String databaseName(Connection c) throws SQLException {
        try (ResultSet rs = c.createStatement().executeQuery("SELECT DATABASE()")) {
            rs.next();
            return rs.getString(1);
        }
    }

    @Test
    void rawConnectionComesFromTheDataDictionary() throws Exception {
        // With no bundle present, the call is expected to fail with this exact message rather than
        // fall back to any default.
        SQLException e = assertThrows(SQLException.class, DatabaseUtils::getDatabaseConnection);
        assertEquals("Can't get default database details from DataDictionary", e.getMessage());

        Bundles.write(DD, "DefaultDatabaseName=jdbc:h2:mem:raw", "DefaultDatabaseDriver=org.h2.Driver",
                "DefaultDatabaseUsername=sa", "DefaultDatabasePassword=");
        try (Connection c = DatabaseUtils.getDatabaseConnection()) {
            assertEquals("RAW", databaseName(c));
        }

        // A driver class that cannot be loaded surfaces as an SQLException whose message names
        // ClassNotFoundException.
        Bundles.write(DD, "DefaultDatabaseName=jdbc:h2:mem:raw", "DefaultDatabaseDriver=no.such.Driver");
        assertTrue(assertThrows(SQLException.class, DatabaseUtils::getDatabaseConnectionRaw).getMessage().contains("ClassNotFoundException"));
    }

    @Test
    void poolBundleOnTheClasspathMakesConnectionsComeFromThePool() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its last connection closes.
        // The other pool sets only its database name and is still expected to connect.
        Bundles.write(POOL, "com.prilazo.pool.default.databaseName=jdbc:h2:mem:pooled;DB_CLOSE_DELAY=-1",
                "com.prilazo.pool.default.databaseDriver=org.h2.Driver", "com.prilazo.pool.default.databaseUser=sa",
                "com.prilazo.pool.other.databaseName=jdbc:h2:mem:other;DB_CLOSE_DELAY=-1");
        Connection c = DatabaseUtils.getDatabaseConnection();
        Connection o = DatabaseUtils.getDatabaseConnection("other");
        // The pooled connection is a wrapper class from the pool package, checked by its name.
        assertEquals("com.prilazo.utils.dbpool.DbConnection", c.getClass().getName());
        assertEquals("POOLED", databaseName(c));
        assertEquals("OTHER", databaseName(o));
        c.close();
        o.close();
    }

    @Test
    void dataSourceIsLookedUpThroughTheConfiguredInitialContext() throws Exception {
        // The registry takes port 1099, so this test fails if another process already holds it.
        Registry registry = LocateRegistry.createRegistry(1099);
        try {
            Hashtable<String, String> env = new Hashtable<>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL("jdbc:h2:mem:jndi;DB_CLOSE_DELAY=-1");
            ds.setUser("sa");
            // The context built from env binds the DataSource under jdbc/test, and the library is
            // expected to find it by that same name.
            new InitialContext(env).bind("jdbc/test", ds);

            try (Connection c = DatabaseUtils.getDatabaseConnection("jdbc/test")) {
                assertEquals("JNDI", databaseName(c));
            }
            // Naming DefaultDataSource in the bundle makes the raw call go through the naming
            // lookup instead of a driver.
            Bundles.write(DD, "DefaultDataSource=jdbc/test");
            try (Connection c = DatabaseUtils.getDatabaseConnectionRaw()) {
                assertEquals("JNDI", databaseName(c));
            }
            // with no initial context in the data dictionary, the system property names it
            String factory = BaseDataDictionary.DEFAULT_INITIALCONTEXT;
            // Clearing the default factory field makes the lookup depend only on the system
            // property. The finally block restores both for later tests.
            BaseDataDictionary.DEFAULT_INITIALCONTEXT = null;
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, factory);
            try (Connection c = DatabaseUtils.getDatabaseConnectionRaw()) {
                assertEquals("JNDI", databaseName(c));
            } finally {
                BaseDataDictionary.DEFAULT_INITIALCONTEXT = factory;
                System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
            }
        } finally {
            // Unexporting the registry frees the port for later runs.
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Test
    void dbSafeAndDbQueryQuoteAndNull() {
        // The second argument wraps the value in quotes, and a single quote inside is doubled
        // either way. The third turns null into NULL, while an empty string with it false stays as
        // two quotes.
        assertEquals("'it''s'", DatabaseUtils.dbSafe("it's", true, false));
        assertEquals("it''s", DatabaseUtils.dbSafe("it's", false, true));
        assertEquals("NULL", DatabaseUtils.dbSafe(null, true, true));
        assertEquals("''", DatabaseUtils.dbSafe("", true, false));
        // For ints, -1 alone gives NULL, but with flags given, -1 is written as a value.
        assertEquals("NULL", DatabaseUtils.dbSafe(-1));
        assertEquals("'-1'", DatabaseUtils.dbSafe(-1, true, false));
        assertEquals("7", DatabaseUtils.dbSafe(7));

        // dbQuery puts "=" before the quoted value, or gives IS NULL where the value counts as
        // null. With the last flag false, null gives an empty quoted value instead.
        assertEquals("='o''k'", DatabaseUtils.dbQuery("o'k", true, true));
        assertEquals("=abc", DatabaseUtils.dbQuery("abc", false, true));
        assertEquals("IS NULL", DatabaseUtils.dbQuery("", true, true));
        assertEquals("=''", DatabaseUtils.dbQuery(null, true, false));
        assertEquals("IS NULL", DatabaseUtils.dbQuery(-1));
        assertEquals("=-1", DatabaseUtils.dbQuery(-1, false, false));
        assertEquals("=3", DatabaseUtils.dbQuery(3));
    }
}

/*
 * Binds values through the PreparedStatementUtils setters into an in-memory H2 table and reads
 * them back. The first row gets real values; the second gets null or sentinel values, showing
 * which setters then bind SQL NULL.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class PreparedStatementUtilsTest {
    @Test
    void settersBindValuesOrNullForNullAndSentinel() throws Exception {
        // The in-memory database lives only while this connection is open.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:bind", "sa", "")) {
            c.createStatement().execute("CREATE TABLE v (n INT, s VARCHAR(20), ch VARCHAR(1), b VARCHAR(1), d DATE, t TIME, ts TIMESTAMP,"
                    + " i INT, i2 INT, l BIGINT, f REAL, db DOUBLE)");
            PreparedStatement ps = c.prepareStatement("INSERT INTO v VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
            // GregorianCalendar months start at 0, so 6 is July, giving 2020-07-14.
            GregorianCalendar when = new GregorianCalendar(2020, 6, 14, 10, 30, 15);

            ps.setInt(1, 1);
            PreparedStatementUtils.setString(ps, 2, "text");
            PreparedStatementUtils.setString(ps, 3, 'x');
            // A boolean is stored as "t" or "f" in a one-character column.
            PreparedStatementUtils.setString(ps, 4, true);
            PreparedStatementUtils.setDate(ps, 5, when);
            PreparedStatementUtils.setTime(ps, 6, when.getTime());
            PreparedStatementUtils.setTimestamp(ps, 7, when);
            PreparedStatementUtils.setInt(ps, 8, 5);
            // With an explicit sentinel of 0, the value -1 is stored as it is. Only a value equal
            // to the given sentinel binds NULL.
            PreparedStatementUtils.setInt(ps, 9, -1, 0);
            PreparedStatementUtils.setLong(ps, 10, 9000000000L);
            PreparedStatementUtils.setFloat(ps, 11, 1.5f);
            PreparedStatementUtils.setDouble(ps, 12, 2.25);
            ps.executeUpdate();

            ps.setInt(1, 2);
            PreparedStatementUtils.setString(ps, 2, (String) null);
            PreparedStatementUtils.setString(ps, 3, 'y');
            PreparedStatementUtils.setString(ps, 4, false);
            PreparedStatementUtils.setDate(ps, 5, (GregorianCalendar) null);
            PreparedStatementUtils.setTime(ps, 6, (java.util.Date) null);
            PreparedStatementUtils.setTimestamp(ps, 7, (java.sql.Timestamp) null);
            // The overloads without a sentinel treat -1 as NULL for int, long and float.
            PreparedStatementUtils.setInt(ps, 8, -1);
            PreparedStatementUtils.setInt(ps, 9, 0, 0);
            PreparedStatementUtils.setLong(ps, 10, -1);
            PreparedStatementUtils.setFloat(ps, 11, -1);
            // 7 equals the given sentinel 7, so NULL is bound.
            PreparedStatementUtils.setDouble(ps, 12, 7, 7);
            ps.executeUpdate();

            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM v ORDER BY n");
            rs.next();
            assertEquals("text", rs.getString("s"));
            assertEquals("x", rs.getString("ch"));
            assertEquals("t", rs.getString("b"));
            assertEquals("2020-07-14", rs.getDate("d").toString());
            assertEquals("10:30:15", rs.getTime("t").toString());
            assertEquals("2020-07-14 10:30:15.0", rs.getTimestamp("ts").toString());
            assertEquals(5, rs.getInt("i"));
            assertEquals(-1, rs.getInt("i2"));
            assertEquals(9000000000L, rs.getLong("l"));
            assertEquals(1.5f, rs.getFloat("f"));
            assertEquals(2.25, rs.getDouble("db"));

            rs.next();
            assertEquals("f", rs.getString("b"));
            // A char or boolean value is never null, so the ch and b columns keep their values and
            // are not in this list.
            for (String column : new String[] {"s", "d", "t", "ts", "i", "i2", "l", "f", "db"}) {
                assertNull(rs.getObject(column), column);
            }
        }
    }
}

/*
 * Tests the parsing and comparison helpers in NumberUtils, BooleanUtils and DateUtils. It covers
 * default values for unparseable input, locale-specific separators, yes/no words, SQL date
 * strings, timestamps and the conversion of local time to GMT.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class NumberBooleanDateTest {
    @Test
    void numbersParseWithDefaultsAndLocales() {
        // Only the leading integer digits are read, so "12.7" and "12abc" both give 12. With no
        // leading digits the default is returned.
        assertEquals(12, NumberUtils.parseInt("12.7", -1));
        assertEquals(12, NumberUtils.parseInt("12abc", -1));
        assertEquals(-1, NumberUtils.parseInt("abc", -1));
        assertEquals(5, NumberUtils.parseInt(null, 5));
        // The locale decides the separators. In Germany "1,5" is 1.5, while in the US the comma is
        // grouping, so "1,5" is 15.0.
        assertEquals(1234L, NumberUtils.parseLong("1,234", 0, Locale.US));
        assertEquals(1.5, NumberUtils.parseDouble("1,5", 0, Locale.GERMANY));
        assertEquals(15.0, NumberUtils.parseDouble("1,5", 0, Locale.US));
        assertEquals(2.5f, NumberUtils.parseFloat("2.5", 0f, Locale.US));
        // A non-numeric element becomes -1, an Integer is kept, and a null array gives an empty
        // one.
        assertArrayEquals(new int[] {1, -1, 3}, NumberUtils.parseIntArray(new Object[] {"1", "x", 3}));
        assertEquals(0, NumberUtils.parseIntArray(null).length);

        // An exponent is accepted, but a grouping comma is not.
        assertTrue(NumberUtils.isNumeric("1e3"));
        assertFalse(NumberUtils.isNumeric("1,000"));
        // The values are compared as numbers across String and Double. A value that cannot be
        // parsed makes the comparison false.
        assertTrue(NumberUtils.numberEquals("1", 1.0));
        assertFalse(NumberUtils.numberEquals("1", "one"));
        assertTrue(NumberUtils.isZero("-0.00"));
        assertTrue(NumberUtils.isLessThanZero("-2"));
        assertFalse(NumberUtils.isLessThanZero("x"));
        assertTrue(NumberUtils.isGreaterThanZero(3));
        // Spaces and grouping separators are removed and the decimal mark becomes ".". So
        // "1.234,5" in Germany gives "1234.5", and text with no number gives null.
        assertEquals("1234.5", NumberUtils.cleanNumber(" 1,234.5 ", Locale.US));
        assertEquals("1234.5", NumberUtils.cleanNumber("1.234,5", Locale.GERMANY));
        assertNull(NumberUtils.cleanNumber("abc", Locale.US));
        assertNull(NumberUtils.cleanNumber(null));
    }

    @Test
    void booleanWords() {
        // The match ignores case, and the Integer 1 and Boolean.TRUE count as true as well.
        for (Object yes : new Object[] {"1", "T", "true", "Y", "YES", 1, Boolean.TRUE}) {
            assertTrue(BooleanUtils.parseBoolean(yes), String.valueOf(yes));
            assertFalse(BooleanUtils.isFalse(yes));
        }
        for (Object no : new Object[] {"0", "f", "False", "n", "No"}) {
            assertTrue(BooleanUtils.isFalse(no), String.valueOf(no));
            assertFalse(BooleanUtils.isTrue(no));
        }
        // An unrecognised word is neither true nor false, so isFalse is not simply the negation of
        // isTrue.
        assertFalse(BooleanUtils.isTrue("maybe"));
        assertFalse(BooleanUtils.isFalse("maybe"));
        assertFalse(BooleanUtils.isTrue(null));
    }

    @Test
    void datesSqlStringsAndTimestamps() {
        // The months here start at 1, so 7 is July. Strings use the "yyyy-MM-dd HH:mm:ss" layout.
        Date d = DateUtils.getDate(2020, 7, 14, 9, 5);
        assertEquals("2020-07-14 09:05:00", DateUtils.dateToSQLString(d));
        assertEquals("2020-07-14 09:05:00", DateUtils.getSQLDateString(2020, 7, 14, 9, 5));
        assertEquals("2020-07-14 00:00:00", DateUtils.getSQLDateString(2020, 7, 14));
        assertEquals(d, DateUtils.SQLStringToDate("2020-07-14 09:05:00"));
        // Any other layout gives null rather than an exception.
        assertNull(DateUtils.SQLStringToDate("14/07/2020"));
        assertEquals("2020-07-14", DateUtils.getSQLDate(2020, 7, 14).toString());
        assertEquals("2020-07-14", DateUtils.getSQLDate(d).toString());
        Timestamp ts = DateUtils.getTimestamp(2020, 7, 14, 9, 5);
        assertEquals("2020-07-14 09:05:00.0", ts.toString());
        assertEquals(d, DateUtils.timestampToDate(ts));
        assertEquals(ts, DateUtils.getTimestamp(d));
    }

    @Test
    void toGMTTimeSubtractsZoneAndSummerOffsets() {
        // Tests change the JVM default zone, so the old one is saved and restored in finally.
        TimeZone old = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
            // London in July is on summer time, GMT+1, so 12:00 becomes 11:00. January is already
            // GMT, and Paris in July is GMT+2, giving 10:00.
            assertEquals("2020-07-01 11:00:00", DateUtils.dateToSQLString(DateUtils.toGMTTime(DateUtils.getDate(2020, 7, 1, 12, 0))));
            assertEquals("2020-01-15 12:00:00", DateUtils.dateToSQLString(DateUtils.toGMTTime(DateUtils.getDate(2020, 1, 15, 12, 0))));
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            assertEquals("2020-07-01 10:00:00", DateUtils.dateToSQLString(DateUtils.toGMTTime(DateUtils.getDate(2020, 7, 1, 12, 0))));
        } finally {
            TimeZone.setDefault(old);
        }
    }
}

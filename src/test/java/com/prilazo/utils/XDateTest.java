/*
 * Checks XDate's eight-character date strings: year, month and day, with 99 standing for an
 * unknown part and period codes such as Q1 in the last two places. The tests build these strings
 * from parts or from java.util.Date, split them back into parts, turn them into Date objects, and
 * print them with format patterns, localised bundles and request parameters.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.prilazo.Bundles;
import com.prilazo.Fakes;

import java.util.GregorianCalendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class XDateTest {
    @Test
    void parseFullPartialAndPeriodDates() {
        assertEquals("19990404", XDate.parse("1999", "4", "4"));
        // A day past the month's end is cut back to the last day: 28 in 1999, 29 in the leap year
        // 2000.
        assertEquals("19990228", XDate.parse("1999", "2", "30"));
        assertEquals("20000229", XDate.parse("2000", "02", "30"));
        // An empty day gives 99; an empty or impossible month gives 99 for both month and day.
        assertEquals("19681099", XDate.parse("1968", "10", ""));
        assertEquals("19689999", XDate.parse("1968", "", ""));
        assertEquals("19689999", XDate.parse("1968", "13", "1"));
        // A period code such as Q1 gets month 01 and fills the day places, and the day given is
        // ignored.
        assertEquals("199801Q1", XDate.parse("1998", "Q1", "5"));
        // Day 32 is beyond any month, so it becomes 99 rather than being cut back to the 31st.
        assertEquals("19981299", XDate.parse("1998", "12", "32"));
        // The year 1900 and a non-numeric year both give null.
        assertNull(XDate.parse("1900", "1", "1"));
        assertNull(XDate.parse("abcd", "1", "1"));
        // parseForDB quotes the value for SQL, or gives the bare word NULL when no date can be
        // built.
        assertEquals("'19990404'", XDate.parseForDB("1999", "04", "04"));
        assertEquals("NULL", XDate.parseForDB("", "04", "04"));
        // GregorianCalendar months start at 0, so 6 is July.
        assertEquals("20200714", XDate.parse(new GregorianCalendar(2020, 6, 14).getTime()));
    }

    @Test
    void partsAndJavaDates() {
        assertEquals("1999", XDate.getYear("19990499"));
        assertEquals("04", XDate.getMonth("19990499"));
        // A day of 99 reads as "", and a period string gives its lower-case code in place of the
        // month.
        assertEquals("", XDate.getDay("19990499"));
        assertEquals("q3", XDate.getMonth("199807q3"));
        assertEquals("", XDate.getDay("199807q3"));
        // A string shorter than eight characters has no month.
        assertEquals("", XDate.getMonth("199904"));
        // getDate turns an unknown day into the 1st and maps a period string to 1 January of its
        // year.
        assertEquals(DateUtils.getDate(1999, 4, 1), XDate.getDate("19990499"));
        assertEquals(DateUtils.getDate(1998, 1, 1), XDate.getDate("199807q3"));
        assertEquals(DateUtils.getDate(2020, 7, 14), XDate.getDate("20200714"));
        assertEquals(XDate.parse(new java.util.Date()), XDate.XDateNow());
        GregorianCalendar yesterday = new GregorianCalendar();
        yesterday.add(GregorianCalendar.DAY_OF_MONTH, -1);
        // XDateOffset counts days from today, so -1 is yesterday.
        assertEquals(XDate.parse(yesterday.getTime()), XDate.XDateOffset(-1));
    }

    @Test
    void prettyDatesFromFormatsAndLocalisedBundles() throws Exception {
        // Pattern pieces are separated by "#" and joined with the delimiter: DD is zero-padded,
        // Mon is the short month name and YYYY the full year.
        assertEquals("04-Apr-1999", XDate.prettyDate("19990404", "DD#Mon#YYYY", "-"));
        // Lower-case dd drops the leading zero, "month" gives a lower-case name, and yy gives two
        // digits.
        assertEquals("4 april 99", XDate.prettyDate("19990404", "dd#month#yy", " "));
        // An unknown day is left out together with its delimiter.
        assertEquals("APRIL/1999", XDate.prettyDate("19990499", "DD#MONTH#YYYY", "/"));
        assertEquals("Q1-1998", XDate.prettyDate("199801q1", "DD#MM#YYYY", "-"));
        // A period code prints as a name in place of the day and month: q1 as "Q1" and s2 as
        // "Summer".
        assertEquals("Summer 2001", XDate.prettyDate("200106s2", "dd#Month#YYYY", " "));
        // A string that is too short prints as "".
        assertEquals("", XDate.prettyDate("1999", "DD#MM#YYYY", "-"));
        // The two-argument form takes a pattern written with spaces, needing no "#".
        assertEquals("09 March 2004", XDate.prettyDate("20040309", "DD Month YYYY"));

        HttpServletRequest uk = Fakes.request(Map.of("Accept-Language", "en-gb"));
        // The request's Accept-Language selects the formats; en-gb gives day-first forms.
        assertEquals("4-4-99", XDate.prettyDate("19990404", XDate.SHORTFORMAT, uk));
        assertEquals("4-Apr-1999", XDate.prettyDate("19990404", XDate.MIDFORMAT, uk));
        assertEquals("4-April-1999", XDate.prettyDate("19990404", XDate.LONGFORMAT, uk));
        assertEquals("April", XDate.prettyDate("19990404", XDate.MONTHONLYFORMAT, uk));
        // An unknown format number with no request falls back to the mid format.
        assertEquals("4-Apr-1999", XDate.prettyDate("19990404", 99, null));

        // The French bundle overrides the delimiter, the long format and the name for April.
        Bundles.write("com.prilazo.L10n.localised_fr", "com.prilazo.xDate.delimiter=/",
                "com.prilazo.xDate.longFormat=dd#Month#YYYY", "com.prilazo.xDate.april=avril");
        try {
            HttpServletRequest fr = Fakes.request(Map.of("Accept-Language", "fr-fr"));
            assertEquals("4/avril/1999", XDate.prettyDate("19990404", XDate.LONGFORMAT, fr));
            // With an explicit pattern and delimiter, only the month name comes from the bundle.
            assertEquals("4 avril 1999", XDate.prettyDate("19990404", "dd#Month#YYYY", " ", fr));
        } finally {
            Bundles.remove("com.prilazo.L10n.localised_fr");
        }
    }

    @Test
    void paramDateFromDayMonthAndYearParameters() {
        Map<String, String> params = Map.of("due_day", "14", "due_month", "7", "due_year", "2020", "bad_day", "x",
                "bad_month", "7", "bad_year", "2020");
        // The fake's getParameter looks each name up in params, so "<prefix>_day",
        // "<prefix>_month" and "<prefix>_year" supply parseParamDate.
        HttpServletRequest request = Fakes.request(Map.of(), Map.of("getParameter",
                (java.util.function.Function<Object[], Object>) a -> params.get(a[0])));
        assertEquals(DateUtils.getDate(2020, 7, 14), DateUtils.parseParamDate(request, "due"));
        // A non-numeric day, or no parameters at all, gives null.
        assertNull(DateUtils.parseParamDate(request, "bad"));
        assertNull(DateUtils.parseParamDate(request, "none"));
    }
}

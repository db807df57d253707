package com.prilazo.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
*
* <p>
* Utility class for interpreting, and manipulating variable precision transient
* dates of the form YYYYMMdd. Wherein: .<br>
* <blockquote> <tt> YYYYMMdd </tt>
*  <br>
*  <ul>
*  <li> YYYY -- Numeric 4 digit year.</li>
*  <li> MM -- Numeric 2 digit month.</li>
*  <li> dd -- Numeric 2 digit day, or in lieu a 2 character alpha period code (q1, s1, h1 etc.).</li>
*  </ul>
* </blockquote>
*
* <p>
* Code relies on the notion that where there are missing date components, then
* the missing component is coded "99". Thus "19991099" reflects a date where we
* only know the year and month. In the case of an alpha period code, the code is
* stored in place of the day and the month holds the first month of the period.
*
* <p>
* The java Date class can then be used to manipulate dates after they have been
* simplified via this class.
*/
public class XDate {

    /**
     * Format selectors for prettyDate(String, int, HttpServletRequest). -1 is also accepted there
     * and treated as MIDFORMAT.
     */
    public static int SHORTFORMAT = 1;

    public static int MIDFORMAT = 2;

    public static int LONGFORMAT = 3;

    public static int MONTHONLYFORMAT = 4;

    /**
     * Method used to return a database safe string, i.e. universally the same, of the box parameters.
     * @param year Syntax 1900 < YYYY < 9999
     * @param month {0 < MM < 13} or {in lieu a 2 digit alpha month accessor in the ranges q1, ..,q4,h1, ..,h9,h0,ha,hb,s1, ..,s4}
     * @param day {0 < DD < 32}
     * @return The quoted transient date, or NULL if the year is invalid.
     */
    public static String parseForDB(String year, String month, String day) {
        // A null from parse becomes the unquoted SQL keyword NULL, so the column stores a null
        // rather than that text.
        String retVal = parse(year, month, day);
        if (retVal == null) {
            return "NULL";
        }
        return "'" + retVal + "'";
    }

    /**
     * This is the main entry point to creating a transient date which has
     * variable precision.
     * 
     * @param year
     *            EG "1998"
     * @param month
     *            EG "07" for July. Or in lieu the constructs q1, ...,q4 for
     *            quarter 1 (January, February, March) or to q4 for the quarter
     *            (October, November, December). Other codes
     *            allowed (solely within this routine and prettyDate) are
     *            h1, ..,h9,h0,ha,hb,s1,..,s4, representing holidays and seasons.
     * @param day
     * @return YYYYMMdd (accurately rendered to the precision of the parameters provided),
     *          or null if the year is invalid.
     *          Example of YYYY="1968", MM="10", DD="no day provided", then return value = "19681099".
     */
    public static String parse(String year, String month, String day) {
        String xdate = null;
        // The numeric flags are decided up front so the range tests below can short-circuit
        // instead of throwing on a non-numeric year or day.
        boolean yearNumeric = true;
        boolean dayNumeric = true;
        try {
            Integer.parseInt(year);
        } catch (Exception ev) {
            yearNumeric = false;
        }
        try {
            Integer.parseInt(day);
        } catch (Exception ed) {
            dayNumeric = false;
        }
        // Any exception in this block, such as a null month or a non-numeric one like "1x", is
        // printed and leaves xdate null, because xdate is only assigned at the end.
        try {
            // Each part starts as the missing marker. A valid year with an empty or unrecognised
            // numeric month gives e.g. "19689999".
            String normyear = "9999";
            String normmonth = "99";
            String normday = "99";
            // Index 0 is a filler so month numbers index directly. The array is local, so the
            // leap-year increment below never carries over to another call.
            int daysInMonth[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
            // Bounds are exclusive: 1900 and 9999 themselves give null.
            if (yearNumeric && Integer.parseInt(year) > 1900 && Integer.parseInt(year) < 9999) {
                normyear = year;
                if (!month.equals("")) {
                    // A leading letter marks a period code; anything else must parse as a month
                    // number.
                    char signalChar = month.toLowerCase().charAt(0);
                    if (signalChar >= 'a' && signalChar <= 'z') {
                        Hashtable<String, String> alphaTransforms = new Hashtable<String, String>();
                        alphaTransforms.put("q1", "01");
                        alphaTransforms.put("q2", "04");
                        alphaTransforms.put("q3", "07");
                        alphaTransforms.put("q4", "10");
                        alphaTransforms.put("s1", "01");
                        alphaTransforms.put("s2", "06");
                        alphaTransforms.put("s3", "09");
                        alphaTransforms.put("s4", "12");
                        alphaTransforms.put("h1", "01");
                        alphaTransforms.put("h2", "02");
                        alphaTransforms.put("h3", "03");
                        alphaTransforms.put("h4", "04");
                        alphaTransforms.put("h5", "05");
                        alphaTransforms.put("h6", "06");
                        alphaTransforms.put("h7", "07");
                        alphaTransforms.put("h8", "08");
                        alphaTransforms.put("h9", "09");
                        alphaTransforms.put("h0", "10");
                        alphaTransforms.put("ha", "11");
                        alphaTransforms.put("hb", "12");
                        // The lookup is case-insensitive, but the day slot keeps the caller's
                        // spelling, so "Q1" for 1998 gives "199801Q1". An unknown code leaves
                        // month and day as "99".
                        String mapped = alphaTransforms.get(month.toLowerCase());
                        if (mapped != null) {
                            normmonth = mapped;
                            normday = month;
                        }
                    } else {
                        // Out-of-range months such as 0, 13 or -1 leave month and day at "99". The
                        // day is only looked at when the month is valid.
                        if (Integer.parseInt(month) >= 1 && Integer.parseInt(month) <= 12) {
                            normmonth = padZero(month);
                            // A day outside 1 to 31, or a non-numeric one, keeps "99", recording
                            // year and month only.
                            if (dayNumeric && Integer.parseInt(day) >= 1 && Integer.parseInt(day) <= 31) {
                                int xmonth = Integer.parseInt(month);
                                if (isLeapYear(Integer.parseInt(year))) {
                                    daysInMonth[2]++;
                                }
                                // Days past the month end are clamped, not rejected: 1999, 2, 30
                                // gives "19990228" and 2000, 2, 30 gives "20000229". The clamped
                                // value is at least 28, so it needs no padding.
                                if (Integer.parseInt(day) > daysInMonth[xmonth]) {
                                    normday = Integer.toString(daysInMonth[xmonth]);
                                } else {
                                    normday = padZero(day);
                                }
                            }
                        }
                    }
                }
                xdate = normyear + normmonth + normday;
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return xdate;
    }

    /**
     * Renders a java date as a transient date in the format YYYYMMdd.
     * 
     * @param date
     *            Java date to be reconfigured.
     * @return A transient representation of the date.
     */
    public static String parse(java.util.Date date) {
        // Uses the default time zone. The year is not padded, so only years 1000 to 9999 give
        // eight characters.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return year + padZero(month) + padZero(day);
    }

    /**
     * Return a standard java date from a classic transient date.
     * 
     * @param raw
     *            EG "19981001". Missing parts default to year 1970, month 1 and day 1.
     * @return Corresponding java date
     */
    public static java.util.Date getDate(String raw) {
        // Missing parts come back from getYear, getMonth and getDay as "". For a period date like
        // "199807q3", getMonth returns "q3", which is not numeric, so the month takes the default
        // of 1.
        return DateUtils.getDate(NumberUtils.parseInt(getYear(raw), 1970), NumberUtils.parseInt(getMonth(raw), 1),
                NumberUtils.parseInt(getDay(raw), 1));
    }

    /**
     * Gregorian rule: 2000 and 2004 are leap years, 1900 is not.
     */
    public static boolean isLeapYear(int xyear) {
        boolean xleapyear = false;
        if (xyear % 4 == 0 && xyear % 100 != 0 || xyear % 400 == 0)
            xleapyear = true;
        return xleapyear;
    }

    /**
     * Needs more than four characters. A null raw is caught and gives "".
     */
    public static String getYear(String raw) {
        String year = "";
        try {
            if (raw.length() > 4)
                year = raw.substring(0, 4);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return year;
    }

    public static String getMonth(String raw) {
        String month = "";
        try {
            // Only values of exactly eight characters are split; anything else yields "". For a
            // period code, the code itself is returned in place of the month number, and
            // prettyDate uses it to look up the period name.
            if (raw.length() == 8) {
                String xday = raw.substring(6, 8);
                String xmonth = raw.substring(4, 6);
                char alphaCheck = xday.toLowerCase().charAt(0);
                if (alphaCheck >= 'a' && alphaCheck <= 'z') {
                    month = xday;
                } else {
                    if (!(xmonth.equals("99"))) {
                        month = xmonth;
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return month;
    }

    public static String getDay(String raw) {
        String day = "";
        try {
            if (raw.length() == 8) {
                String xday = raw.substring(6, 8);
                char alphaCheck = xday.toLowerCase().charAt(0);
                // Both the missing marker and a period code count as no day.
                if (!(xday.equals("99")) && !(alphaCheck >= 'a' && alphaCheck <= 'z')) {
                    day = xday;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return day;
    }

    /**
     * Values 0 to 9 get one leading zero: 7 gives "07", 12 gives "12".
     */
    public static String padZero(int xint) {
        String useable = "";
        if (xint < 10)
            useable = "0" + Integer.toString(xint);
        else
            useable = Integer.toString(xint);
        return useable;
    }

    public static String padZero(String xunpack) {
        // Non-numeric input such as "q1" or "" is returned unchanged.
        String xpadded = xunpack;
        try {
            xpadded = padZero(Integer.parseInt(xunpack));
        } catch (Exception nodata) {
        }
        return xpadded;
    }

    /**
     * Drops leading zeros, so "07" gives "7". Non-numeric input is returned unchanged.
     */
    public static String trimZero(String xunpack) {
        String xtrimmed = xunpack;
        try {
            xtrimmed = String.valueOf(Integer.parseInt(xunpack));
        } catch (Exception nodata) {
        }
        return xtrimmed;
    }

    public static String checkSelected(String select, String match) {
        return DisplayUtils.isSelected(select, match, "selected");
    }

    public static String checkSelected(int select, int match) {
        return checkSelected(Integer.toString(select), Integer.toString(match));
    }

    public static String prettyDate(String xdate, String format) {
        return prettyDate(xdate, format, "#", "");
    }

    /**
     * The template uses '#' between tokens, and delim replaces it in the output.
     */
    public static String prettyDate(String xdate, String format, String delim) {
        return prettyDate(xdate, format, "#", delim);
    }

    public static String prettyDate(String xdate, String format, String delim, HttpServletRequest request) {
        return prettyDate(xdate, format, "#", delim, request);
    }

    public static String prettyDate(String xdate, String format, String delim, String tempDelim) {
        return prettyDate(xdate, format, delim, tempDelim, null);
    }

    /**
     * Without a request, the format argument is ignored and "dd#Mon#YYYY" with "-" is used, e.g.
     * "4-Apr-1999".
     */
    public static String prettyDate(String xdate, int format, HttpServletRequest request) {
        String dateFormat = "dd#Mon#YYYY";
        String dateDelim = "-";
        if (request != null) {
            ResourceBundle rb = LanguageUtils.getResourceBundle(request);
            try {
                // The delimiter is looked up first. If that throws MissingResourceException,
                // nothing below runs and the defaults stay for every format, MONTHONLYFORMAT
                // included. A missing format key keeps the localised delimiter with the default
                // template.
                dateDelim = LanguageUtils.getLocalised(rb, "com.prilazo.xDate.delimiter");
                if (format == SHORTFORMAT) {
                    dateFormat = LanguageUtils.getLocalised(rb, "com.prilazo.xDate.shortFormat");
                } else if (format == MIDFORMAT || format == -1) {
                    dateFormat = LanguageUtils.getLocalised(rb, "com.prilazo.xDate.midFormat");
                } else if (format == LONGFORMAT) {
                    dateFormat = LanguageUtils.getLocalised(rb, "com.prilazo.xDate.longFormat");
                } else if (format == MONTHONLYFORMAT) {
                    dateFormat = "Month";
                    dateDelim = "";
                }
            } catch (MissingResourceException e) {
            }
        }
        return prettyDate(xdate, dateFormat, "#", dateDelim, request);
    }

    /**
     * Method renders transient date into an easily readable localisable
     * format. Transient date must have at least 8 chars. Returns "" if xdate
     * is null or shorter than that.
     * 
     * @param xdate an = "19990404"
     *        Transient date to return in date format
     * @param dateFormat an = "DD#Month#YYYY"
     *        Supported tokens are DD, dd, MM, mm, Month, month, MONTH,
     *        Mon, mon, MON, yyyy, YYYY, yy and YY. Examples:
     *        <pre>
     *        YYYY/MONTH/DD
     *        YYYY/MON/DD
     *        MONTH/DD/YYYY
     *        month/dd/YYYY
     *        DD/MM/YYYY
     *        DD/month/YYYY
     *        </pre>
     * @param origDelim is the date delimiter in the above input strings.
     * @param tempDelim template delimiter for return string, EG " " (space) "." "-" etc.
     * @param request request used to look up localised month names, may be null.
     * @return String date in the format provided or "" if xdate is invalid.
     */
    public static String prettyDate(String xdate, String dateFormat, String origDelim, String tempDelim, HttpServletRequest request) {
        // Shorter or null input renders as "". From here on, getYear always yields four
        // characters, which the yy and YY steps rely on.
        if (xdate != null && xdate.length() >= 8) {
            String year = getYear(xdate);
            String month = getMonth(xdate);
            String day = getDay(xdate);
            // Now do the switches on 2 char
            String mname = "";
            String smname = "";
            ResourceBundle rb = null;
            if (request != null) {
                rb = LanguageUtils.getResourceBundle(request);
            }
            Hashtable<String, String> switchTable = new Hashtable<String, String>();
            switchTable.put("01", getLocalisedDatePart(rb, "com.prilazo.xDate.january", "January"));
            switchTable.put("02", getLocalisedDatePart(rb, "com.prilazo.xDate.february", "February"));
            switchTable.put("03", getLocalisedDatePart(rb, "com.prilazo.xDate.march", "March"));
            switchTable.put("04", getLocalisedDatePart(rb, "com.prilazo.xDate.april", "April"));
            switchTable.put("05", getLocalisedDatePart(rb, "com.prilazo.xDate.may", "May"));
            switchTable.put("06", getLocalisedDatePart(rb, "com.prilazo.xDate.june", "June"));
            switchTable.put("07", getLocalisedDatePart(rb, "com.prilazo.xDate.july", "July"));
            switchTable.put("08", getLocalisedDatePart(rb, "com.prilazo.xDate.august", "August"));
            switchTable.put("09", getLocalisedDatePart(rb, "com.prilazo.xDate.september", "September"));
            switchTable.put("10", getLocalisedDatePart(rb, "com.prilazo.xDate.october", "October"));
            switchTable.put("11", getLocalisedDatePart(rb, "com.prilazo.xDate.november", "November"));
            switchTable.put("12", getLocalisedDatePart(rb, "com.prilazo.xDate.december", "December"));
            switchTable.put("q1", getLocalisedDatePart(rb, "com.prilazo.xDate.q1", "Q1"));
            switchTable.put("q2", getLocalisedDatePart(rb, "com.prilazo.xDate.q2", "Q2"));
            switchTable.put("q3", getLocalisedDatePart(rb, "com.prilazo.xDate.q3", "Q3"));
            switchTable.put("q4", getLocalisedDatePart(rb, "com.prilazo.xDate.q4", "Q4"));
            switchTable.put("s1", getLocalisedDatePart(rb, "com.prilazo.xDate.s1", "Spring"));
            switchTable.put("s2", getLocalisedDatePart(rb, "com.prilazo.xDate.s2", "Summer"));
            switchTable.put("s3", getLocalisedDatePart(rb, "com.prilazo.xDate.s3", "Autumn"));
            switchTable.put("s4", getLocalisedDatePart(rb, "com.prilazo.xDate.s4", "Winter"));
            switchTable.put("h1", getLocalisedDatePart(rb, "com.prilazo.xDate.h1", "holiday01"));
            switchTable.put("h2", getLocalisedDatePart(rb, "com.prilazo.xDate.h2", "holiday02"));
            switchTable.put("h3", getLocalisedDatePart(rb, "com.prilazo.xDate.h3", "Easter"));
            switchTable.put("h4", getLocalisedDatePart(rb, "com.prilazo.xDate.h4", "holiday04"));
            switchTable.put("h5", getLocalisedDatePart(rb, "com.prilazo.xDate.h5", "holiday05"));
            switchTable.put("h6", getLocalisedDatePart(rb, "com.prilazo.xDate.h6", "holiday06"));
            switchTable.put("h7", getLocalisedDatePart(rb, "com.prilazo.xDate.h7", "holiday07"));
            switchTable.put("h8", getLocalisedDatePart(rb, "com.prilazo.xDate.h8", "holiday08"));
            switchTable.put("h9", getLocalisedDatePart(rb, "com.prilazo.xDate.h9", "holiday09"));
            switchTable.put("h0", getLocalisedDatePart(rb, "com.prilazo.xDate.h0", "holiday10"));
            switchTable.put("ha", getLocalisedDatePart(rb, "com.prilazo.xDate.ha", "holiday11"));
            switchTable.put("hb", getLocalisedDatePart(rb, "com.prilazo.xDate.hb", "Christmas"));
            // Month codes are matched in lower case, so a stored "Q1" finds the q1 entry.
            mname = StringUtils.nullString(switchTable.get(month.toLowerCase()));
            // The table is refilled with the short names used by the Mon, mon and MON tokens.
            switchTable.clear();
            switchTable.put("01", getLocalisedDatePart(rb, "com.prilazo.xDate.short.january", "Jan"));
            switchTable.put("02", getLocalisedDatePart(rb, "com.prilazo.xDate.short.february", "Feb"));
            switchTable.put("03", getLocalisedDatePart(rb, "com.prilazo.xDate.short.march", "Mar"));
            switchTable.put("04", getLocalisedDatePart(rb, "com.prilazo.xDate.short.april", "Apr"));
            switchTable.put("05", getLocalisedDatePart(rb, "com.prilazo.xDate.short.may", "May"));
            switchTable.put("06", getLocalisedDatePart(rb, "com.prilazo.xDate.short.june", "Jun"));
            switchTable.put("07", getLocalisedDatePart(rb, "com.prilazo.xDate.short.july", "Jul"));
            switchTable.put("08", getLocalisedDatePart(rb, "com.prilazo.xDate.short.august", "Aug"));
            switchTable.put("09", getLocalisedDatePart(rb, "com.prilazo.xDate.short.september", "Sept"));
            switchTable.put("10", getLocalisedDatePart(rb, "com.prilazo.xDate.short.october", "Oct"));
            switchTable.put("11", getLocalisedDatePart(rb, "com.prilazo.xDate.short.november", "Nov"));
            switchTable.put("12", getLocalisedDatePart(rb, "com.prilazo.xDate.short.december", "Dec"));
            switchTable.put("q1", getLocalisedDatePart(rb, "com.prilazo.xDate.short.q1", "Q1"));
            switchTable.put("q2", getLocalisedDatePart(rb, "com.prilazo.xDate.short.q2", "Q2"));
            switchTable.put("q3", getLocalisedDatePart(rb, "com.prilazo.xDate.short.q3", "Q3"));
            switchTable.put("q4", getLocalisedDatePart(rb, "com.prilazo.xDate.short.q4", "Q4"));
            switchTable.put("s1", getLocalisedDatePart(rb, "com.prilazo.xDate.short.s1", "Spring"));
            switchTable.put("s2", getLocalisedDatePart(rb, "com.prilazo.xDate.short.s2", "Summer"));
            switchTable.put("s3", getLocalisedDatePart(rb, "com.prilazo.xDate.short.s3", "Autumn"));
            switchTable.put("s4", getLocalisedDatePart(rb, "com.prilazo.xDate.short.s4", "Winter"));
            switchTable.put("h1", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h1", "holiday01"));
            switchTable.put("h2", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h2", "holiday02"));
            switchTable.put("h3", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h3", "Easter"));
            switchTable.put("h4", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h4", "holiday04"));
            switchTable.put("h5", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h5", "holiday05"));
            switchTable.put("h6", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h6", "holiday06"));
            switchTable.put("h7", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h7", "holiday07"));
            switchTable.put("h8", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h8", "holiday08"));
            switchTable.put("h9", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h9", "holiday09"));
            switchTable.put("h0", getLocalisedDatePart(rb, "com.prilazo.xDate.short.h0", "holiday10"));
            switchTable.put("ha", getLocalisedDatePart(rb, "com.prilazo.xDate.short.ha", "holiday11"));
            switchTable.put("hb", getLocalisedDatePart(rb, "com.prilazo.xDate.short.hb", "XMas"));
            smname = StringUtils.nullString(switchTable.get(month.toLowerCase()));
            // The following code to meet the situation where we have day
            // omissions around the delim -if any.
            if (day.equals("")) {
                if (dateFormat.indexOf("DD") != -1) {
                    // The delimiter after the day token is dropped with it. "DD#Month#YYYY"
                    // becomes "DDMonth#YYYY", then DD becomes "", so 19990499 renders as
                    // "April-1999" for delimiter "-".
                    String formatPre = dateFormat.substring(0, dateFormat.indexOf("DD"));
                    String formatPost = StringUtils.replaceFirst(dateFormat.substring(dateFormat.indexOf("DD")), origDelim, "");
                    dateFormat = formatPre + formatPost;
                }
                if (dateFormat.indexOf("dd") != -1) {
                    String formatPre = dateFormat.substring(0, dateFormat.indexOf("dd"));
                    String formatPost = StringUtils.replaceFirst(dateFormat.substring(dateFormat.indexOf("dd")), origDelim, "");
                    dateFormat = formatPre + formatPost;
                }
            }
            if (dateFormat.indexOf("DD") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "DD", padZero(day));
            }
            if (dateFormat.indexOf("dd") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "dd", trimZero(day));
            }
            if (dateFormat.indexOf("MM") != -1) {
                // A period code has no number, so MM falls back to the short name. This must run
                // before the Mon step below. For example, 199801q1 with "DD#MM#YYYY" and "-" gives
                // "Q1-1998".
                if (NumberUtils.parseInt(month, -1) == -1) {
                    dateFormat = StringUtils.replace(dateFormat, "MM", "Mon");
                }
                dateFormat = StringUtils.replace(dateFormat, "MM", padZero(month));
            }
            if (dateFormat.indexOf("mm") != -1) {
                if (NumberUtils.parseInt(month, -1) == -1) {
                    dateFormat = StringUtils.replace(dateFormat, "mm", "Mon");
                }
                dateFormat = StringUtils.replace(dateFormat, "mm", trimZero(month));
            }
            // Longer tokens are replaced before their prefixes: Month before Mon, month before
            // mon, MONTH before MON, yyyy before yy. Reordering would leave a stray "th" after a
            // short name, or turn yyyy into two two-digit years.
            if (dateFormat.indexOf("Month") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "Month", mname);
            }
            if (dateFormat.indexOf("month") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "month", mname.toLowerCase());
            }
            if (dateFormat.indexOf("MONTH") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "MONTH", mname.toUpperCase());
            }
            if (dateFormat.indexOf("Mon") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "Mon", smname);
            }
            // These two convert the whole result, not only the token, so "dd#mon#YYYY" gives
            // "4-apr-1999". They are skipped when the long month name is shorter than three
            // characters, e.g. empty.
            if (dateFormat.indexOf("mon") != -1 && mname.length() >= 3) {
                dateFormat = StringUtils.replace(dateFormat, "mon", smname).toLowerCase();
            }
            if (dateFormat.indexOf("MON") != -1 && mname.length() >= 3) {
                dateFormat = StringUtils.replace(dateFormat, "MON", smname).toUpperCase();
            }
            if (dateFormat.indexOf("yyyy") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "yyyy", year);
            }
            if (dateFormat.indexOf("YYYY") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "YYYY", year);
            }
            if (dateFormat.indexOf("yy") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "yy", year.substring(2, 4));
            }
            if (dateFormat.indexOf("YY") != -1) {
                dateFormat = StringUtils.replace(dateFormat, "YY", year.substring(2, 4));
            }
            // Tokens are found with origDelim still in place. It is swapped for tempDelim only
            // after every substitution.
            return StringUtils.replace(dateFormat, origDelim, tempDelim);
        }
        return "";
    }

    /**
     * Returns today's date moved by the given number of days, as a transient
     * date string. This string could be used in calling prettyDate etc.
     * @param dinc day increment. -ve representation goes back in time into the past.
     * @return transient date string.
     */
    public static String XDateOffset(int dinc) {
        // Uses the default time zone. add rolls over month and year ends, so -1 on the first of a
        // month gives the last day of the previous month.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, dinc);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // padZero(String) keeps the month and day two digits wide.
        return Integer.toString(year) + padZero(Integer.toString(month)) + padZero(Integer.toString(day));
    }

    public static String XDateNow() {
        return XDateOffset(0);
    }

    // Falls back to the default value when there is no bundle or the key is missing.
    private static String getLocalisedDatePart(ResourceBundle rb, String key, String defaultValue) {
        String msg = null;
        try {
            if (rb != null) {
                msg = LanguageUtils.getLocalised(rb, key);
            }
        } catch (MissingResourceException e) {
        } finally {
            // A null returned by the lookup also falls back to the default.
            if (msg == null) {
                msg = defaultValue;
            }
        }
        return msg;
    }
}

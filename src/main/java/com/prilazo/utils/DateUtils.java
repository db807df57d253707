package com.prilazo.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Utility class for working with dates, times and timestamps</p>
 */
public class DateUtils {

  /**
   * Converts a date to a string in the format yyyy-MM-dd HH:mm:ss as
   * recommended in the ODBC specification
   */
  public static String dateToSQLString(Date d) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
  }

  /**
   * Parses a string in the format yyyy-MM-dd HH:mm:ss to a date,
   * returning null if it cannot be parsed
   */
  public static Date SQLStringToDate(String sDate) {
    Date ret = null;
    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try{
      ret = sdf.parse(sDate);
    }catch(Exception e){
      ret = null;
    }

    return ret;
  }

  /**
   * Converts a date to a timestamp
   */
  public static Timestamp dateToTimestamp(Date d) {
    return new Timestamp(d.getTime());
  }

  /**
   * Converts a timestamp to a date
   */
  public static Date timestampToDate(Timestamp t) {
    return new Date(t.getTime());
  }

  /**
   * Gets the current date
   * @return java.util.Date
   */
  public static Date getDate() {
    return (new GregorianCalendar()).getTime();
  }

  /**
   * Gets the current GMT date
   *
   * @return java.util.Date
   */
  public static Date getGMTDate() {
    return toGMTTime(getDate());
  }


  /**
   * Gets a date
   * @param year int
   * @param month int - 1-12
   * @param day int
   * @return java.util.Date
   */
  public static Date getDate(int year, int month, int day) {
    return (new GregorianCalendar(year, month - 1, day)).getTime();
  }

  /**
   * Gets a date
   * @param year int
   * @param month int - 1-12
   * @param day int
   * @return java.util.Date
   */
  public static Date getDate(int year, int month, int day, int hour, int minute) {
    return (new GregorianCalendar(year, month - 1, day, hour, minute)).getTime();
  }

  /**
   * Converts a java date to a sql date
   * @param date java.util.Date
   * @return java.sql.Date
   */
  public static java.sql.Date getSQLDate(Date date) {
    return new java.sql.Date(date.getTime());
  }

  /**
   * Gets the current date as a java.sql.Date
   * @return java.sql.Date
   */
  public static java.sql.Date getSQLDate() {
    return new java.sql.Date(getDate().getTime());
  }

  /**
   * Gets a date
   * @param year int
   * @param month int - 1-12
   * @param day int
   * @return java.sql.Date
   */
  public static java.sql.Date getSQLDate(int year, int month, int day) {
    return new java.sql.Date(getDate(year, month, day).getTime());
  }

  /**
   * Gets a date
   * @param year int
   * @param month int - 1-12
   * @param day int
   * @return java.sql.Date
   */
  public static java.sql.Date getSQLDate(int year, int month, int day, int hour, int minute) {
    return new java.sql.Date(getDate(year, month, day, hour, minute).getTime());
  }

  /**
   * Converts a java date to a sql timestamp
   * @param date java.util.Date
   * @return java.sql.Timestamp
   */
  public static Timestamp getTimestamp(Date date) {
    return dateToTimestamp(date);
  }

  /**
   * returns current date as a sql timestamp
   * @return java.sql.Timestamp
   */
  public static Timestamp getTimestamp() {
    return dateToTimestamp(getDate());
  }
  /**
   * Gets a timestamp
   * @param year int
   * @param month int - 1 - 12
   * @param day int
   * @return java.sql.Timestamp
   */
  public static Timestamp getTimestamp(int year, int month, int day) {
    return dateToTimestamp(getDate(year, month, day));
  }

  /**
   * Gets a timestamp
   * @param year int
   * @param month int - 1 - 12
   * @param day int
   * @return java.sql.Timestamp
   */
  public static Timestamp getTimestamp(int year, int month, int day, int hour, int minute) {
    return dateToTimestamp(getDate(year, month, day, hour, minute));
  }
  /**
   * Converts a date to a string in the format yyyy-MM-dd HH:mm:ss as
   * recommended in the ODBC specification
   * Uses today's date.
   */
  public static String getSQLDateString() {
    return dateToSQLString(getDate());
  }
  /**
   * Converts a date to a string in the format yyyy-MM-dd HH:mm:ss as
   * recommended in the ODBC specification
   * Uses passed date.
   */
  public static String getSQLDateString(java.util.Date date) {
    return dateToSQLString(date);
  }

  /**
   * Converts a date to a string in the format yyyy-MM-dd HH:mm:ss as
   * recommended in the ODBC specification
   */
  public static String getSQLDateString(int year, int month, int day) {
    return dateToSQLString(getDate(year, month, day));
  }

  /**
   * Converts a date to a string in the format yyyy-MM-dd HH:mm:ss as
   * recommended in the ODBC specification
   */
  public static String getSQLDateString(int year, int month, int day, int hour, int minute) {
    return dateToSQLString(getDate(year, month, day, hour, minute));
  }

  /**
   * Converts the passed date to GMT time
   */
  public static Date toGMTTime(Date date) {

    // step 1 - calculate total offset
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(date);

    // grab the timezone offset
    gc.add(GregorianCalendar.MILLISECOND, -1 * (gc.get(GregorianCalendar.ZONE_OFFSET) + gc.get(GregorianCalendar.DST_OFFSET)));

    // step 2 - change timezone
    gc.setTimeZone(TimeZone.getTimeZone("GMT"));

    // finished
    return gc.getTime();
  }

  /**
   * Parses a date from a set of request parameters.
   * Parameters should be sufficed by <b>_day</b>, <b>_month</b> and
   * <b>_year</b>.
   * @returns The date represented by the set of parameters, this is null if <b>_day</b> is not present and greater than zero, <b>_month</b> is not
   * present and greater than -1 and <b>_year</b> is not present and greater
   * than zero.
   */
  public static Date parseParamDate(HttpServletRequest req, String p) {
    Date ret = null;
    int day = NumberUtils.parseInt(req.getParameter(p+"_day"), -1);
    int month = NumberUtils.parseInt(req.getParameter(p+"_month"), -1);
    int year = NumberUtils.parseInt(req.getParameter(p+"_year"), -1);

    if (day > 0 && month > -1 && year > 0) {
      ret = DateUtils.getDate(year, month, day);
    }
    return ret;
  }

}

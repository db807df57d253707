/*
 * Binds values to PreparedStatement parameters and turns "no value" into a typed SQL NULL. Object
 * arguments are checked for null. Primitive arguments, which cannot be null, are compared against
 * a sentinel that is -1 unless the caller gives another. The calendar and java.util.Date overloads
 * convert through getTime() milliseconds into the java.sql Date, Time or Timestamp overload, and
 * only that overload touches the statement.
 */
package com.prilazo.utils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.GregorianCalendar;

public class PreparedStatementUtils
{
	private PreparedStatementUtils() {}

	public static void setString(PreparedStatement pStmt, int parameterIndex, String value) throws SQLException {
		// A null string is bound as NULL of type VARCHAR instead of being passed to setString.
		if (value != null)
			pStmt.setString(parameterIndex, value);
		else
			pStmt.setNull(parameterIndex, Types.VARCHAR);
	}
	public static void setString(PreparedStatement pStmt, int parameterIndex, char value) throws SQLException {
		setString(pStmt, parameterIndex, String.valueOf(value));
	}
	public static void setString(PreparedStatement pStmt, int parameterIndex, boolean value) throws SQLException {
		// Booleans are stored as the one-letter strings "t" and "f", not as a SQL boolean.
		setString(pStmt, parameterIndex, (value ? "t" : "f"));
	}

	public static void setDate(PreparedStatement pStmt, int parameterIndex, GregorianCalendar value) throws SQLException {
		// getTime() returns a java.util.Date, so this calls the overload below, which converts it
		// to java.sql.Date. The null branch needs its cast, because a bare null would be
		// ambiguous: GregorianCalendar is unrelated to the two Date types.
		if (value != null)
			PreparedStatementUtils.setDate(pStmt, parameterIndex, value.getTime());
		else
			PreparedStatementUtils.setDate(pStmt, parameterIndex, (Date)null);
	}
	public static void setDate(PreparedStatement pStmt, int parameterIndex, java.util.Date value) throws SQLException {
		// The java.sql.Date keeps the same millisecond instant, including any time of day it
		// carries.
		if (value != null)
			setDate(pStmt, parameterIndex, new Date(value.getTime()));
		else
			setDate(pStmt, parameterIndex, (Date)null);
	}
	public static void setDate(PreparedStatement pStmt, int parameterIndex, Date value) throws SQLException {
		if (value != null)
			pStmt.setDate(parameterIndex, value);
		else
			pStmt.setNull(parameterIndex, Types.DATE);
	}

	public static void setTime(PreparedStatement pStmt, int parameterIndex, GregorianCalendar value) throws SQLException {
		if (value != null)
			PreparedStatementUtils.setTime(pStmt, parameterIndex, value.getTime());
		else
			PreparedStatementUtils.setTime(pStmt, parameterIndex, (Time)null);
	}
	public static void setTime(PreparedStatement pStmt, int parameterIndex, java.util.Date value) throws SQLException {
		if (value != null)
			setTime(pStmt, parameterIndex, new Time(value.getTime()));
		else
			setTime(pStmt, parameterIndex, (Time)null);
	}
	public static void setTime(PreparedStatement pStmt, int parameterIndex, Time value) throws SQLException {
		if (value != null)
			pStmt.setTime(parameterIndex, value);
		else
			pStmt.setNull(parameterIndex, Types.TIME);
	}

	public static void setTimestamp(PreparedStatement pStmt, int parameterIndex, GregorianCalendar value) throws SQLException {
		if (value != null)
			setTimestamp(pStmt, parameterIndex, value.getTime());
		else
			setTimestamp(pStmt, parameterIndex, (Timestamp)null);
	}
	public static void setTimestamp(PreparedStatement pStmt, int parameterIndex, java.util.Date value) throws SQLException {
		if (value != null)
			setTimestamp(pStmt, parameterIndex, new Timestamp(value.getTime()));
		else
			setTimestamp(pStmt, parameterIndex, (Timestamp)null);
	}
	public static void setTimestamp(PreparedStatement pStmt, int parameterIndex, Timestamp value) throws SQLException {
		if (value != null)
			pStmt.setTimestamp(parameterIndex, value);
		else
			pStmt.setNull(parameterIndex, Types.TIMESTAMP);
	}

	public static void setInt(PreparedStatement pStmt, int parameterIndex, int value) throws SQLException {
		// With the -1 default, a real -1 is always bound as NULL, so callers who need to store -1
		// must pass another null_value.
		setInt(pStmt, parameterIndex, value, -1);
	}
	public static void setInt(PreparedStatement pStmt, int parameterIndex, int value, int null_value) throws SQLException {
		// Example: setInt(ps, 2, 0, 0) binds NULL, while setInt(ps, 2, 0, -1) binds 0.
		if (value != null_value)
			pStmt.setInt(parameterIndex, value);
		else
			pStmt.setNull(parameterIndex, Types.INTEGER);
	}

	public static void setLong(PreparedStatement pStmt, int parameterIndex, long value) throws SQLException {
		setLong(pStmt, parameterIndex, value, -1);
	}
	public static void setLong(PreparedStatement pStmt, int parameterIndex, long value, long null_value) throws SQLException {
		// NULL for longs is typed as Types.BIGINT.
		if (value != null_value)
			pStmt.setLong(parameterIndex, value);
		else
			pStmt.setNull(parameterIndex, Types.BIGINT);
	}

	public static void setFloat(PreparedStatement pStmt, int parameterIndex, float value) throws SQLException {
		setFloat(pStmt, parameterIndex, value, -1);
	}
	public static void setFloat(PreparedStatement pStmt, int parameterIndex, float value, float null_value) throws SQLException {
		// This is an exact floating comparison. A NaN null_value never matches, since NaN != NaN,
		// so it never produces NULL.
		if (value != null_value)
			pStmt.setFloat(parameterIndex, value);
		else
			pStmt.setNull(parameterIndex, Types.FLOAT);
	}

	public static void setDouble(PreparedStatement pStmt, int parameterIndex, double value) throws SQLException {
		setDouble(pStmt, parameterIndex, value, -1);
	}
	public static void setDouble(PreparedStatement pStmt, int parameterIndex, double value, double null_value) throws SQLException {
		// As with setFloat, only an exact match with null_value binds NULL of type DOUBLE; under
		// the default that is -1.0.
		if (value != null_value)
			pStmt.setDouble(parameterIndex, value);
		else
			pStmt.setNull(parameterIndex, Types.DOUBLE);
	}

}

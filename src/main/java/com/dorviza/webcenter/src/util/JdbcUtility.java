package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.sqlformatter.OracleSqlStringCharsetConverter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlServerSqlStringCharsetConverter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlStringCharsetConverter;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static wrappers over ResultSet getters. Each logs an SQLException at SEVERE and rethrows it so
 * callers still see the failure.
 */
public class JdbcUtility
{
	private static final Logger log = LogMgr.getLogger(JdbcUtility.class);
	/**
	 * Set lazily from AppConfig on the first string read and shared by every caller afterwards.
	 */
	public static SqlStringCharsetConverter _charsetConverter = null;

	/**
	 * Same as getString(), except returns an empty string if null, and trims returned value
	 *
	 * @param rs
	 *            of DB rows from which to fetch value
	 * @param fieldName
	 *            of requested value
	 * @return field as String, or empty when null
	 * @throws SQLException
	 */
	public static String getID(ResultSet rs, String fieldName) throws SQLException
	{
		return getID(rs, fieldName, false);
	}

	/**
	 * Same as getString(), except returns an empty string if null (when retainNull is false), and trims returned value
	 *
	 * @param rs
	 *            of DB rows from which to fetch value
	 * @param fieldName
	 *            of requested value
	 * @param retainNull
	 *            should return a Java null when JDBC value is a database null
	 * @return field as String, or empty when null
	 * @throws SQLException
	 */
	public static String getID(ResultSet rs, String fieldName, boolean retainNull) throws SQLException
	{
		String id = "";
		try
		{
			id = getString(rs, fieldName, retainNull);
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getID", ex.getMessage());
			throw ex;
		}

		// fall back to an empty string unless nulls are to be retained
		if(null == id && !retainNull)
		{
			id = "";
		}

		return id;
	}

	/**
	 * This is the simple case where basically all we want is a String. The toughness comes from dealing with charsets in non-American environments While we're fetching
	 * the information, we also want to trim it, just in case a SQL Server (other?) database is storing the text padded with blanks.
	 *
	 * @param rs
	 *            to fetch string result from
	 * @param fieldName
	 *            of field to fetch
	 * @return trimmed value, or empty when null
	 * @throws SQLException
	 */
	public static String getString(ResultSet rs, String fieldName) throws SQLException
	{
		return getString(rs, fieldName, false);
	}

	/**
	 * This is the simple case where basically all we want is a String. The toughness comes from dealing with charsets in non-American environments While we're fetching
	 * the information, we also want to trim it, just in case a SQL Server (other?) database is storing the text padded with blanks.
	 *
	 * @param rs
	 *            to fetch string result from
	 * @param fieldName
	 *            of field to fetch
	 * @param retainNull
	 *            should return a Java null when JDBC value is a database null
	 * @return trimmed value, or empty when null and retainNull is false
	 * @throws SQLException
	 */
	public static String getString(ResultSet rs, String fieldName, boolean retainNull) throws SQLException
	{
		try
		{
			// Must run before the read so that _charsetConverter is not null.
			determineSqlStringCharsetConverter();

			// Only non-null values are trimmed, e.g. "ab  " becomes "ab". A NULL becomes "" unless
			// retainNull is set.
			String retval = _charsetConverter.getDbString(rs, fieldName);
			if(null == retval)
			{
				if(!retainNull)
				{
					retval = "";
				}
			}
			else
			{
				retval = retval.trim();
			}
			return retval;
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getString", ex.getMessage());
			throw ex;
		}
		catch (Exception e)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getString", e.getMessage());
			// Any other failure, e.g. from the converter, is rethrown as an SQLException that
			// carries only the message and not the original exception.
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * This is the simple case where basically all we want is a String. The toughness comes from dealing with charsets in non-American environments.
	 *
	 * @param rs
	 *            to fetch string result from
	 * @param columnIndex
	 *            of column to fetch
	 * @return trimmed value, or empty when null
	 * @throws SQLException
	 */
	public static String getString(ResultSet rs, int columnIndex) throws SQLException
	{
		return getString(rs, columnIndex, false);
	}

	/**
	 * This is the simple case where basically all we want is a String. The toughness comes from dealing with charsets in non-American environments.
	 *
	 * @param rs
	 *            to fetch string result from
	 * @param columnIndex
	 *            of column to fetch
	 * @param retainNull
	 *            should return a Java null when JDBC value is a database null
	 * @return trimmed value, or empty when null and retainNull is false
	 * @throws SQLException
	 */
	public static String getString(ResultSet rs, int columnIndex, boolean retainNull) throws SQLException
	{
		try
		{
			determineSqlStringCharsetConverter();

			String retval = _charsetConverter.getDbString(rs, columnIndex);
			if(null == retval)
			{
				if(!retainNull)
				{
					retval = "";
				}
			}
			else
			{
				retval = retval.trim();
			}
			return retval;
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getString", ex.getMessage());
			throw ex;
		}
		catch (Exception e)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getString", e.getMessage());
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * DB should return an int as int
	 *
	 * @param rs
	 *            to fetch string result from
	 * @param fieldName
	 *            of field to fetch
	 * @return int in JDBC
	 * @throws SQLException
	 */
	public static int getInt(ResultSet rs, String fieldName) throws SQLException
	{
		int numeric_value = 0;

		try
		{
			// JDBC returns 0 for a NULL column, so NULL and 0 cannot be told apart here.
			numeric_value = rs.getInt(fieldName);
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getInt", ex.getMessage());
			throw ex;
		}

		return numeric_value;
	}

	/**
	 * DB should return a short as short
	 *
	 * @param rs
	 *            to fetch string result from
	 * @param fieldName
	 *            of field to fetch
	 * @return the JDBC int narrowed to a short
	 * @throws SQLException
	 */
	public static short getShort(ResultSet rs, String fieldName) throws SQLException
	{
		short numeric_value = 0;

		try
		{
			// Narrowing keeps only the low 16 bits, so 40000 becomes -25536.
			numeric_value = new Integer(rs.getInt(fieldName)).shortValue();
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getShort", ex.getMessage());
			throw ex;
		}

		return numeric_value;
	}

	/**
	 * DB should return a double as a double
	 * 
	 * @param rs
	 *            to fetch string result from
	 * @param fieldName
	 *            of field to fetch
	 * @return double in JDBC
	 * @throws SQLException
	 */
	public static double getDouble(ResultSet rs, String fieldName) throws SQLException
	{
		// Unlike the other getters this does not log; a NULL column reads as 0.0.
		return rs.getDouble(fieldName);
	}
	/**
	 * DB should return an int as int
	 *
	 * @param rs
	 *            to fetch string result from
	 * @param columnIndex
	 *            index of column to fetch
	 * @return int in JDBC
	 * @throws SQLException
	 */
	public static int getInt(ResultSet rs, int columnIndex) throws SQLException
	{
		int numeric_value = 0;

		try
		{
			numeric_value = rs.getInt(columnIndex);
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getInt", ex.getMessage());
			throw ex;
		}

		return numeric_value;
	}

	/**
	 * Fetches the raw bytes of a column, e.g. a BLOB of binary information.
	 *
	 * @param rs
	 *            to extract the byte[] from
	 * @param fieldName
	 *            indicates the name of the column which may contain the byte[] data referred to
	 * @return the column value as byte[]
	 * @throws SQLException
	 */
	public static byte[] getBytes(ResultSet rs, String fieldName) throws SQLException
	{
		byte[] byte_array_value = null;

		try
		{
			// Returns null for a NULL column.
			byte_array_value = rs.getBytes(fieldName);
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getByteArray", ex.getMessage());
			throw ex;
		}

		return byte_array_value;
	}

	/**
	 * Fetches the raw bytes of a column, e.g. a BLOB of binary information.
	 *
	 * @param rs
	 *            to extract the byte[] from
	 * @param columnIndex
	 *            indicates the column ID of column which may contain the byte[] data referred to
	 * @return the column value as byte[]
	 * @throws SQLException
	 */
	public static byte[] getBytes(ResultSet rs, int columnIndex) throws SQLException
	{
		byte[] byte_array_value = null;

		try
		{
			byte_array_value = rs.getBytes(columnIndex);
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getByteArray", ex.getMessage());
			throw ex;
		}

		return byte_array_value;
	}

	/**
	 * @param rs
	 *            DB RecordSet to extract the calendar from
	 * @param fieldName
	 *            containing the date
	 * @return Calendar set to the timestamp of the field
	 * @throws SQLException
	 *             if the field cannot be read
	 */
	public static Calendar getTimestampCalendar(ResultSet rs, String fieldName) throws SQLException
	{
		Calendar calendar = new GregorianCalendar();

		try
		{
			// A NULL timestamp makes setTime throw a NullPointerException, which is not caught
			// here. The Calendar uses the default time zone and locale.
			calendar.setTime(rs.getTimestamp(fieldName));
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getTimestampCalendar", ex.getMessage());
			throw ex;
		}

		return calendar;
	}

	/**
	 * Reads an int column as a boolean
	 *
	 * @param rs
	 *            to fetch result from
	 * @param fieldName
	 *            of field to fetch
	 * @return true when the int value is greater than zero
	 * @throws SQLException
	 */
	public static boolean getBoolean(ResultSet rs, String fieldName) throws SQLException
	{
		boolean retval = false;

		try
		{
			// Only positive values count as true. Zero, negative values and NULL, which JDBC reads
			// as 0, give false.
			if(rs.getInt(fieldName) > 0)
			{
				retval = true;
			}
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getBoolean", ex.getMessage());
			throw ex;
		}

		return retval;
	}

	/**
	 * For some DB results you might retrieve a large object (e.g. a BLOB). This query will return it to you.
	 *
	 * @param rs
	 *            to pull the BLOB from
	 * @param fieldName
	 *            must refer to a column which holds the BLOB data. If it does not, then an exception will be thrown.
	 * @return currently only a defined java.sql.Blob type
	 * @throws SQLException
	 */
	public static Blob getBlobByteArray(ResultSet rs, String fieldName) throws SQLException
	{
		Blob blobFromDB = null;

		try
		{
			blobFromDB = rs.getBlob(fieldName);
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE, "JdbcUtility", "getBoolean", ex.getMessage());
			throw ex;
		}
		return blobFromDB;
	}

	/**
	 * Builds the converter once, on first use. An ORACLE or SQLSERVER type, matched ignoring case,
	 * gets its own converter; any other value gets the base converter. Later changes to AppConfig
	 * are not picked up.
	 */
	private static void determineSqlStringCharsetConverter()
	{
		if(null == _charsetConverter)
		{
			String dbCharset = AppConfig.getInstance().getDatabaseCharset();
			String dbType = AppConfig.getInstance().getDatabaseType();
			if(DBType.ORACLE.name().equalsIgnoreCase(dbType))
			{
				_charsetConverter = new OracleSqlStringCharsetConverter(dbCharset);
			}
			else if(DBType.SQLSERVER.name().equalsIgnoreCase(dbType))
			{
				_charsetConverter = new SqlServerSqlStringCharsetConverter(dbCharset);
			}
			else
			{
				_charsetConverter = new SqlStringCharsetConverter();
			}
		}
	}
}

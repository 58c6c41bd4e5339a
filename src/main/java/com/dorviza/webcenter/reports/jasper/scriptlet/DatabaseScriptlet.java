package com.dorviza.webcenter.reports.jasper.scriptlet;

import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Generic class to provide database specific functions.
 */
public class DatabaseScriptlet extends JRDefaultScriptlet {

  private static final String DB_MSSQLSERVER = "SQLSERVER";
  private static final String DB_ORACLE = "ORACLE";

  /**
   * All dialect settings are static, so every report in the JVM shares them, and initDatabaseType
   * switches them for all callers at once.
   */
  private static String databaseType;
  private static String funcConcatenation;
  private static String funcContainsAll; // Wild Card for all Characters
  private static String funcLength; // calculate length
  private static String funcSubstring; // extract sub string
  private static String funcUpper; // uppercase
  private static String funcConvertToChar; // convert to char
  private static String funcConvertToInt; // convert to number
  private static String funcConvertToFloat; // convert to float
  private static String funcConvertToDate; // convert to date
  private static String funcCount;
  private static String funcNotNull;
  private static String funcChar;
  private static String dateFormat; // field date format
  private static String dummyQuery;
  private static String dualQuery; // Some database needs dummy form clause.( means FROM Dual )

  /**
   * Provide microsoft sql server specific functions.
   */
  private static void initMsSql() {
    databaseType = DB_MSSQLSERVER;
    setFuncConcatenation("+");
    setFuncContainsAll("*");
    setFuncLength("LEN");
    setFuncSubstring("SUBSTRING");
    setFuncUpper("UPPER");
    // The convert entries hold only the opening of a call; the caller appends the expression and
    // the closing parenthesis. The SQL Server entries end with a comma and the Oracle entries do
    // not.
    setFuncConvertToChar("CONVERT(varchar(255),");
    setFuncConvertToInt("CONVERT(int,");
    setFuncConvertToFloat("CONVERT(float,");
    setFuncConvertToDate("CONVERT(datetime,");
    setFuncNotNull("ISNULL");
    setFuncCount("COUNT");
    setFuncChar("CHAR");
    // Unquoted here, while the Oracle value in initOracle includes its own quotes.
    setDateFormat("121");
    setDummyQuery("SELECT 1 value");
    // Empty for SQL Server. The Oracle value has a space on each side so it can be appended
    // straight after a select list.
    setDualQuery("");
  }

  /**
   * Provide Oracle Server specific functions.
   */
  private static void initOracle() {
    databaseType = DB_ORACLE;
    setFuncConcatenation("||");
    setFuncContainsAll("%");
    setFuncLength("LENGTH");
    setFuncSubstring("SUBSTR");
    setFuncUpper("UPPER");
    setFuncConvertToChar("TO_CHAR(");
    setFuncConvertToInt("TO_NUMBER(");
    setFuncConvertToFloat("TO_NUMBER(");
    setFuncConvertToDate("TO_TIMESTAMP(");
    setFuncCount("COUNT");
    setFuncNotNull("NVL");
    setFuncChar("CHR");
    setDateFormat("'yyyy-mm-dd hh24:mi:ss.ff'");
    setDummyQuery("SELECT 1 value FROM dual");
    setDualQuery(" FROM Dual ");
  }

  /**
   * Initialize database type.
   * 
   * @param dbType
   *          String of database type
   */
  public static void initDatabaseType(String dbType) {
    // Re-initializes only when the requested type differs from the current one, ignoring case.
    // Anything other than ORACLE selects SQL Server, including null or an unknown name.
    if (databaseType == null || !databaseType.equalsIgnoreCase(dbType)) {
      if (DB_ORACLE.equalsIgnoreCase(dbType)) {
        initOracle();
      } else {
        initMsSql();
      }
    }
  }

  /**
   * @return String of database type
   */
  public static String getDatabaseType() {
    return databaseType;
  }

  /**
   * @return Concatenate function
   */
  public static String getFuncConcatenation() {
    return funcConcatenation;
  }

  /**
   * @param aFuncConcatenation
   *          the concatenate function which are different in different database.
   */
  public static void setFuncConcatenation(String aFuncConcatenation) {
    DatabaseScriptlet.funcConcatenation = aFuncConcatenation;
  }

  /**
   * @return the funcContainsAll
   */
  public static String getFuncContainsAll() {
    return funcContainsAll;
  }

  /**
   * @param aFuncContainsAll
   *          the funcContainsAll to set
   */
  public static void setFuncContainsAll(String aFuncContainsAll) {
    DatabaseScriptlet.funcContainsAll = aFuncContainsAll;
  }

  /**
   * @return the funcLength
   */
  public static String getFuncLength() {
    return funcLength;
  }

  /**
   * @param aFuncLength
   *          the funcLength to set
   */
  public static void setFuncLength(String aFuncLength) {
    DatabaseScriptlet.funcLength = aFuncLength;
  }

  /**
   * @return the dummyQuery
   */
  public static String getDummyQuery() {
    return dummyQuery;
  }

  /**
   * @param aDummyQuery
   *          the dummyQuery to set
   */
  public static void setDummyQuery(String aDummyQuery) {
    DatabaseScriptlet.dummyQuery = aDummyQuery;
  }

  /**
   * @param aFuncSubstring
   *          the funcSubstring to set
   */
  public static void setFuncSubstring(String aFuncSubstring) {
    DatabaseScriptlet.funcSubstring = aFuncSubstring;
  }

  /**
   * @return the funcSubstring
   */
  public static String getFuncSubstring() {
    return funcSubstring;
  }

  /**
   * @return the funcUpper
   */
  public static String getFuncUpper() {
    return funcUpper;
  }

  /**
   * @param aFuncUpper
   *          the funcUpper to set
   */
  public static void setFuncUpper(String aFuncUpper) {
    DatabaseScriptlet.funcUpper = aFuncUpper;
  }

  /**
   * @return the funcConvertToChar
   */
  public static String getFuncConvertToChar() {
    return funcConvertToChar;
  }

  /**
   * @param aFuncConvertToChar
   *          the funcConvertToChar to set
   */
  public static void setFuncConvertToChar(String aFuncConvertToChar) {
    DatabaseScriptlet.funcConvertToChar = aFuncConvertToChar;
  }

  public static String getFuncConvertToInt() {
    return funcConvertToInt;
  }
    
  public static void setFuncConvertToInt(String aFuncConvertToInt) {
    funcConvertToInt = aFuncConvertToInt;
  }
  
  public static String getFuncConvertToFloat() {
  	return funcConvertToFloat;
  }
  
  public static void setFuncConvertToFloat(String aFuncConvertToFloat) {
  	funcConvertToFloat = aFuncConvertToFloat;
  }

  public static String getFuncConvertToDate() {
    return funcConvertToDate;
  }

  public static void setFuncConvertToDate(String aFuncConvertToDate) {
    DatabaseScriptlet.funcConvertToDate = aFuncConvertToDate;
  }

  /**
   * @return the funcCount
   */
  public static String getFuncCount() {
    return funcCount;
  }

  /**
   * @param aFuncCount
   *          the funcCount to set
   */
  public static void setFuncCount(String aFuncCount) {
    DatabaseScriptlet.funcCount = aFuncCount;
  }

  /**
   * @return the funcNotNull
   */
  public static String getFuncNotNull() {
    return funcNotNull;
  }

  /**
   * @param aFuncNotNull
   *          the funcNotNull to set
   */
  public static void setFuncNotNull(String aFuncNotNull) {
    DatabaseScriptlet.funcNotNull = aFuncNotNull;
  }

  /**
   * @return the funcChar
   */
  public static String getFuncChar() {
    return funcChar;
  }

  /**
   * @param aFuncChar
   *          the funcChar to set
   */
  public static void setFuncChar(String aFuncChar) {
    DatabaseScriptlet.funcChar = aFuncChar;
  }

  /**
   * @return the dateFormat
   */
  public static String getDateFormat() {
    return dateFormat;
  }

  /**
   * @param aDateFormat
   *          the dateFormat to set
   */
  public static void setDateFormat(String aDateFormat) {
    DatabaseScriptlet.dateFormat = aDateFormat;
  }

  /**
   * Calculate the difference of two dates in minutes.
   * 
   * @param column1
   * @param column2
   * @return function for calculating minute diff
   */
  public static String getFuncDateDiff(String column1, String column2) {
    // Defaults the unit to minutes.
    return getFuncDateDiff("minute", column1, column2);
  }

  /**
   * Calculate the difference of two dates
   * 
   * @param datepart
   * @param column1
   * @param column2
   * @return function for calculating the difference of 2 dates
   */
  public static String getFuncDateDiff(String datepart, String column1, String column2) {
    String func = "";
    // Until initDatabaseType has run, databaseType is null and SQL Server syntax is produced.
    if (DB_ORACLE.equalsIgnoreCase(databaseType)) {
      // Oracle date subtraction yields days, so the result is scaled: a difference of 0.5 days
      // gives 0.5*24*60 = 720 minutes. Both branches compute column2 minus column1. Any other
      // datepart, such as "year", returns an empty string.
      if (datepart.equalsIgnoreCase("second")) {
        func = "(" + column2 + " - " + column1 + ")*24*60*60";
      } else if (datepart.equalsIgnoreCase("minute")) {
        func = "(" + column2 + " - " + column1 + ")*24*60";
      } else if (datepart.equalsIgnoreCase("hour")) {
        func = "(" + column2 + " - " + column1 + ")*24";
      } else if (datepart.equalsIgnoreCase("day")) {
        func = "(" + column2 + " - " + column1 + ")";
      } else if (datepart.equalsIgnoreCase("month")) {
        func = "MONTHS_BETWEEN(" + column2 + ", " + column1 + ")";
      }
    } else {
      // The datepart is passed into DATEDIFF as written.
      func = "DATEDIFF(" + datepart + ", " + column1 + ", " + column2 + ")";
    }
    return func;
  }

  /**
   * Get TOP N records query
   * 
   * @param column
   * @param numOfRec
   * @return query string
   */
  public static String getTopNRecordQuery(String column, int numOfRec, String orderType) {
    String func = "";
    // orderType defaults to descending.
    if (null == orderType) {
      orderType = "DESC";
    }
    // On Oracle only a row number column is returned, and column, numOfRec and orderType are
    // ignored. On SQL Server ("Name", 5, null) gives "TOP 5 ROW_NUMBER()OVER(ORDER BY Name DESC)
    // AS RowNum", a fragment that belongs right after SELECT.
    if (DB_ORACLE.equalsIgnoreCase(databaseType)) {
      func = "rownum RowNum";
    } else {
      func = "TOP " + numOfRec + " ROW_NUMBER()OVER(ORDER BY " + column + " " + orderType
          + ") AS RowNum";
    }
    return func;
  }

  /**
   * Set DualQuery.
   * 
   * @param aDualQuery
   */
  public static void setDualQuery(String aDualQuery) {
    DatabaseScriptlet.dualQuery = aDualQuery;
  }

  /**
   * Get DualQuery.
   * 
   * @return dualQuery
   */
  public static String getFuncDualQuery() {
    return dualQuery;
  }

  /**
   * Doubles single quotes so a value can be placed inside a quoted SQL literal.
   */
  private static String escapeQuotes(String value) {
    // Example: O'Brien becomes O''Brien. Null stays null.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Get where clause.
   * 
   * @param paramname
   *          Name of the parameter
   * @paramnop Operator
   * @paramvalue Value of the parameter
   */
  public static String getFuncWhereClause(String paramName, String nop, String pValue) {
    return getFuncWhereClause(paramName, nop, pValue, false);
  }

  /**
   * Get where clause.
   * 
   * @param paramname
   *          Name of the parameter
   * @paramnop Operator
   * @paramvalue Value of the parameter
   */
  public static String getFuncWhereClause(String paramName, String nop, String pValue,
      boolean upper) {

    String func = "";

    // A null value, or "_NULL_" in any case, yields a condition that is always true, so it can sit
    // in an AND chain without filtering rows.
    if (pValue == null || pValue.equalsIgnoreCase("_NULL_")) {
      // we have to do this 1=1 for validation
      func = " 1 = 1 ";
      return func;
    } else {
      if (nop != null && "in".equalsIgnoreCase(nop.trim())) {
        String fn = upper ? getFuncUpper() + "(" : "";
        String close = upper ? ")" : "";
        func = fn + paramName + close + " " + nop + " (" + fn + "'"
            + escapeQuotes(pValue).replace(",", "'" + close + "," + fn + "'") + "'" + close + ")";
      } else if (upper) {
        // The value is always quoted as a string literal, while paramName and nop are inserted as
        // written. Example: ("Name", "=", "abc", true) gives "UPPER(Name) = UPPER('abc')".
        func = getFuncUpper() + "(" + paramName + ") " + nop + " "
            + getFuncUpper() + "('" + escapeQuotes(pValue) + "')";
      } else {
        func = paramName + " " + nop + " '" + escapeQuotes(pValue) + "'";
      }
    }

    return func;
  }

  /**
   * Get property value of specified name for a given report parameter.
   * 
   * @param rptParam
   * @param propertyName
   * @return Property value
   */
  private static String getPropertyForParameter(JRParameter rptParam, String propertyName) {
    // Returns null when the parameter has no such property.
    String opProp = null;
    JRPropertiesMap propMap = rptParam.getPropertiesMap();
    if (propMap.containsProperty(propertyName)) {
      opProp = propMap.getProperty(propertyName);
    }
    return opProp;
  }

  /**
   * Get Report Parameter (JRParameter) for given parameter name.
   * 
   * @param jasperReport
   * @param paramName
   * @return JRParameter object
   */
  private static JRParameter getReportParameterByName(JasperReport jasperReport, String paramName) {
    JRParameter[] params = jasperReport.getParameters();
    for (JRParameter param : params) {
      // System-defined parameters are skipped. The name match ignores case and the first match
      // wins. Returns null when nothing matches.
      if (!param.isSystemDefined() && param.getName().equalsIgnoreCase(paramName)) {
        return param;
      }
    }
    // Ideally code should not reach here
    return null;
  }

  /**
   * Convert from list of Strings to single String value, which can be used to use as an input value
   * for <code>getFuncWhereClause</code> method when operator is "in".
   * 
   * @param listValue
   *          Input List with values
   * @return Input string with list of values which can be used in IN clause
   */
  public static String convertListToString(List listValue) {
    // Joins the toString values with bare commas and adds no quotes or spaces: ["A", "B"] gives
    // "A,B", and an empty list gives "".
    if (listValue == null)
      return null;
    String retValue = "";
    Iterator iterator = listValue.iterator();
    while (iterator.hasNext()) {
      Object value = iterator.next();
      if (retValue.length() > 0) {
        // Add comma in between
        retValue = retValue + ",";
      }
      retValue = retValue + value.toString();
    }
    return retValue;
  }

  /**
   * Get where clause.
   * 
   * @param paramname
   *          Name of the parameter
   * @paramRightSide - One of the choices off right side of equal sign like constant. Constant will
   *                   be passed in single quotes. Example, if paramname is col1, rightHandSide is 5
   *                   , operator is "<" and paramName is abc, then we will get col1< '5'.
   * @paramjasperReport The Jasper Report Object
   */
  public static String getFuncWhereClause(String columnName, String paramname,
      String rightHandSide, JasperReport jasperReport) {
    return getFuncWhereClause(columnName, paramname, rightHandSide, jasperReport, false);
  }

  /**
   * Get where clause.
   * 
   * @param paramname
   *          Name of the parameter
   * @paramRightSide - One of the choices off right side of equal sign like constant. Constant will
   *                   be passed in single quotes. Example, if paramname is col1, rightHandSide is 5
   *                   , operator is "<" and paramName is abc, then we will get col1< '5'.
   * @paramjasperReport The Jasper Report Object
   */
  public static String getFuncWhereClause(String columnName, String paramname,
      String rightHandSide, JasperReport jasperReport, boolean toupper) {
    JRParameter rptParam = getReportParameterByName(jasperReport, paramname);
    // Get operator from metadata for current parameter
    String operator = getPropertyForParameter(rptParam, "operator");
    if (operator == null) {
      operator = "=";
    }
    operator = operator.trim();
    return getFuncWhereClause(columnName, operator, rightHandSide, toupper);
  }

  /**
   * Get where clause for a list of values.
   * 
   * @param columnName
   *          name of column
   * @param paramname
   *          name of the parameter
   * @param valueList
   *          List of values for right hand side expression
   * @return IN clause string
   */
  public static String getFuncWhereClause(String columnName, String paramname, List<String> valueList,
      JasperReport jasperReport) {
    JRParameter rptParam = getReportParameterByName(jasperReport, paramname);
    // Get operator from metadata for current parameter
    String operator = getPropertyForParameter(rptParam, "operator");
    if (operator == null) {
      operator = "=";
    }
    String whereClause = "";
    operator = operator.trim();
    // Each value is quoted and escaped separately. Example with operator "in": ("Col", ["a",
    // "b'c"]) gives "Col in ('a','b''c') ". A null or empty list yields the always-true condition.
    if (valueList != null && valueList.size() > 0) {
      whereClause = columnName + " " + operator + " (";
      int idx = 0;
      for (String value : valueList) {
        if (idx > 0) {
          whereClause = whereClause + ",";
        }
        whereClause = whereClause + "'" + escapeQuotes(value) + "'";
        idx++;
      }
      whereClause = whereClause + ") ";
    } else {
      // we have to do this 1=1 for validation
      whereClause = " 1 = 1 ";
    }
    return whereClause;
  }

  /**
   * Get where clause.
   * 
   * @param attrNameColumn
   *          Name of the database column which hold attribute name
   * @paramAD_Attr Name of the attribute
   * @paramattrValueColumn Name of the database column which hold attribute value
   * @paramst The attribute value
   * @param paramName
   *          Value of the parameter
   * @param jasperReport
   */
  public static String getFuncAttributeWhereClause(String attrNameColumn, String attrNameValue,
      String attrValueColumn, String attrValue, String paramName, JasperReport jasperReport) {
    String func = "";

    // If either the attribute name or the value is null, the whole condition becomes the
    // always-true one. Otherwise the value comparison uses the operator configured on paramName.
    if (attrValue == null || attrNameValue == null) {
      // we have to do this 1=1 for validation
      func = " 1 = 1 ";
      return func;
    } else {
      func = attrNameColumn + " = '" + escapeQuotes(attrNameValue) + "'" + "AND "
          + getFuncWhereClause(attrValueColumn, paramName, attrValue, jasperReport);
    }

    return func;
  }

  /**
   * Get where clause.
   * 
   * @param attrNameColumn
   *          Name of the database column which hold attribute name
   * @paramAD_Attr Name of the attribute
   * @paramattrValueColumn Name of the database column which hold attribute value
   * @paramst The attribute value
   */
  public static String getFuncAttributeWhereClause(String attrNameColumn, String attrNameValue,
      String attrValueColumn, String attrValue, boolean skipWhenNull) {
    String func = "";

    // The always-true condition is returned only when skipWhenNull is set. Otherwise a null name
    // or value is written as the text null, for example "Value = 'null'".
    if ((attrValue == null || attrNameValue == null) && skipWhenNull) {
      // we have to do this 1=1 for validation
      func = " 1 = 1 ";
      return func;
    } else {
      func = attrNameColumn + " = '" + escapeQuotes(attrNameValue) + "'" + " AND " + attrValueColumn + " = "
          + "'" + escapeQuotes(attrValue) + "'";
    }

    return func;
  }
}

/*
 * Static helpers that obtain a where-field from a LegacySQLFormatter and fill in its type
 * constant, field, operator and value, with one overload per value kind (int, Timestamp, String).
 * Each typed overload first calls the one-argument getWhereField, then sets the four properties
 * and returns that same object.
 */
package com.dorviza.webcenter.src.util.sqlformatter;

import java.sql.Timestamp;

public class FormatterUtils {
  
  private FormatterUtils() {}
  
  public static FormatterWhereField getWhereField( LegacySQLFormatter formatter) {
    return formatter.getFormatterWhereField();
  }
  

  /**
   * Joins the two names with a dot, so ("orders", "id") gives "orders.id"; a null argument is
   * formatted as the text "null".
   */
  public static String column( final String tableName, final String columnName) {
    return String.format("%s.%s", tableName, columnName);
  }


  /**
   * The table argument is what gets stored as the field, paired with the INT type constant.
   */
  public static FormatterWhereField getWhereField( final String table, 
                                            final short operator,
                                            final int value,
                                            final LegacySQLFormatter formatter) {
    final FormatterWhereField where = getWhereField( formatter);
    where.setType(SqlFormatter.INT);
    where.setField(table);
    where.setOperator(operator);
    where.setObject(value);
    return where;
  }

  public static FormatterWhereField getWhereField(  final String table, 
                                             final short operator,
                                             final Timestamp value,
                                             final LegacySQLFormatter formatter) {
    final FormatterWhereField where = getWhereField( formatter);
    where.setType(SqlFormatter.TIMESTAMP);
    where.setField(table);
    where.setOperator(operator);
    where.setObject(value);
    return where;
  }
  
  public static FormatterWhereField getWhereField( final String table, 
                                            final short operator,
                                            final String value,
                                            final LegacySQLFormatter formatter) {
    final FormatterWhereField where = getWhereField( formatter);
    where.setType(SqlFormatter.STRING);
    where.setField(table);
    where.setOperator(operator);
    where.setObject( (value==null)?null:value.trim() );
    return where;
  }
  
}

/*
 * Lists the column types known to the query layer and maps each concrete column class to one of
 * them. The mapping is a pattern-matching switch with no default branch. The language accepts it
 * only while its cases cover every IColumn type, so a new column class needs a case here.
 */
package com.dorviza.wcr.qdsl.core.enums;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;

public enum ColumnType {
  OBJECT_ID, BOOLEAN, DOUBLE, STRING, DATETIME, SMALLINT, INT, BINARY, TEXT, @Deprecated NCHAR;

  public static ColumnType from(IColumn<?, ?> column) {
    return switch (column) {
      case BinaryColumn c -> ColumnType.BINARY;
      case BooleanColumn c -> ColumnType.BOOLEAN;
      case DoubleColumn c -> ColumnType.DOUBLE;
      case IntColumn c -> ColumnType.INT;
      case ObjectIDColumn c -> ColumnType.OBJECT_ID;
      case ShortColumn c -> ColumnType.SMALLINT;
      // StringColumn is the only case that reads metadata. When isNChar is true it maps to the
      // deprecated NCHAR constant, and otherwise to STRING.
      case StringColumn c -> c.getMetadata().isNChar() ? ColumnType.NCHAR : ColumnType.STRING;
      case TextColumn c -> ColumnType.TEXT;
      case TimestampColumn c -> ColumnType.DATETIME;
    };
  }
}

package com.dorviza.webcenter.attributes;

import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A parent or value table of an attribute value loader: its name, the column it links on, the
 * columns it adds to the query and the fields it reads back into a value.
 */
interface Table<T> {

   String tableName();

   String fkColumn();

   void addResultFields(SqlSelectFormatter formatter);

   void applyExtraField(T value, ResultSet rs) throws SQLException;
}

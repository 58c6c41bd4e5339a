/*
 * Gives traits the query helper and table path they operate on.
 */
package com.dorviza.webcenter.core.trait;

import com.dorviza.webcenter.util.WCRQuery;
import com.querydsl.sql.RelationalPath;

public interface ITableBase {
  WCRQuery query();
  RelationalPath<?> table();
}

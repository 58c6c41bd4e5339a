/*
 * Builds a clause's SQL serializer around that clause's log handler; forData is true for insert,
 * update and delete, and false for select.
 */
package com.dorviza.wcr.qdsl.core.query;

import com.querydsl.sql.Configuration;
import com.querydsl.sql.SQLSerializer;

public interface SerializerConstructor {
  SQLSerializer create(LogHandler logHandler, Configuration configuration, boolean forData);
}

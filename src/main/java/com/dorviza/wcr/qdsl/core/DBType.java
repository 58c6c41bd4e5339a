/*
 * Maps each supported database to a QueryDSL Configuration built on first use, whose SQL templates
 * come from a matching template class with newlines in their String fields replaced by spaces.
 */
package com.dorviza.wcr.qdsl.core;

import com.dorviza.wcr.qdsl.core.templates.WCROracleTemplate;
import com.dorviza.wcr.qdsl.core.templates.WCRPostgreSQLTemplate;
import com.dorviza.wcr.qdsl.core.templates.WCRSQLServerTemplate;
import com.google.common.base.Suppliers;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.SQLTemplates;

import java.util.function.Supplier;

public enum DBType {

    SQLSERVER(WCRSQLServerTemplate::new),
    ORACLE(WCROracleTemplate::new),
    POSTGRESQL(WCRPostgreSQLTemplate::new),
    ;

    private final Supplier<Configuration> configuration;

    DBType(Supplier<SQLTemplates> supplier) {
        // Suppliers.memoize defers building the template and Configuration until the first
        // configuration() call, then returns that same instance on every later call.
        configuration = Suppliers.memoize(() -> new Configuration(ReflectionUtil.replaceNewLinesWithSpaceInPrivateFields(supplier)));
    }

    public Configuration configuration() {
        return configuration.get();
    }

}

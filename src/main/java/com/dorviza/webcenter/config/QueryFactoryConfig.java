/*
 * Builds a new factory per call from the context's DB type configuration and its JDBC connection.
 */
package com.dorviza.webcenter.config;

import com.dorviza.webcenter.src.util.AppContext;

import jakarta.inject.Inject;

public class QueryFactoryConfig {
    @Inject
    private AppContext ctx;

    public WCRQueryFactory getQueryFactory() {
        return new WCRQueryFactory(ctx.getDbtype().modernConfig(), ctx::getJDBCConnection);
    }
}

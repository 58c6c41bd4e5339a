/*
 * Registers each SQL string it produces with the shared LogHandler at the moment the text is read,
 * so the log holds exactly the statements built from it.
 */
package com.dorviza.webcenter.config;

import com.dorviza.webcenter.src.util.sqlformatter.querydsl.legacy.NoNewLineInUpdateSQLSerializer;
import com.querydsl.sql.Configuration;

class NoNewlineSerializerWithLoggingSupport extends NoNewLineInUpdateSQLSerializer {

    private final LogHandler logHandler;

    public NoNewlineSerializerWithLoggingSupport(LogHandler logHandler, Configuration conf, boolean dml) {
        super(conf, dml);
        this.logHandler = logHandler;
    }

    @Override
    public String toString() {
        String serializedQuery = super.toString();
        logHandler.newQuery(serializedQuery);

        return serializedQuery;
    }
}

/*
 * Runs QueryDSL statements against one shared SQLQueryFactory, then times and logs them. Each
 * public method takes a function that builds an insert, update, select or delete from the factory.
 * It hands that function to doIt together with the step that runs the statement (execute or fetch)
 * and a callback that turns on literal rendering. doIt runs the statement and turns a
 * QueryException into a WebCenterRemoteException. Whether the statement succeeds or fails, doIt
 * then passes the elapsed time to log, which uses LogCategory to choose the level.
 */
package com.dorviza.webcenter.src.util.sql;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.vm.StackTools;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.querydsl.core.QueryException;
import com.querydsl.sql.AbstractSQLQuery;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.SQLQueryFactory;
import com.querydsl.sql.dml.AbstractSQLDeleteClause;
import com.querydsl.sql.dml.AbstractSQLInsertClause;
import com.querydsl.sql.dml.AbstractSQLUpdateClause;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;

public class WCRQuery {
    private static final Logger log = LogMgr.getLogger(WCRQuery.class);

    private final SQLQueryFactory sqlQueryFactory;

    public WCRQuery(SQLQueryFactory sqlQueryFactory) {
        this.sqlQueryFactory = sqlQueryFactory;
    }

    public long insert(Function<SQLQueryFactory, SQLInsertClause> query) {
        return doIt(query, AbstractSQLInsertClause::execute, (q) -> q.setUseLiterals(true));
    }

    public long update(Function<SQLQueryFactory, SQLUpdateClause> query) {
        return doIt(query, AbstractSQLUpdateClause::execute, (q) -> q.setUseLiterals(true));
    }

    public <T> List<T> select(Function<SQLQueryFactory, SQLQuery<T>> query) {
        return doIt(query, AbstractSQLQuery::fetch, (q) -> q.setUseLiterals(true));
    }

    public long delete(Function<SQLQueryFactory, SQLDeleteClause> query) {
        return doIt(query, AbstractSQLDeleteClause::execute, (q) -> q.setUseLiterals(true));
    }

    /**
     * The literal callback is not applied before execution. It runs only inside the logging
     * supplier, so literal rendering affects just the SQL text that is logged, not the statement
     * that is executed.
     */
    private <T, V> V doIt(Function<SQLQueryFactory, T> queryFactoryFunction, Function<T, V> function, Consumer<T> useLiteralCallback) {
        // Building the statement happens before the try block, so if the builder function throws,
        // nothing is timed or logged.
        T query = queryFactoryFunction.apply(sqlQueryFactory);

        long start = System.currentTimeMillis();
        try {
            return function.apply(query);
        } catch (QueryException e) {
            log.log(SEVERE, "WCRQuery::Exception executing query", e);

            Throwable cause = e.getCause();
            // The original cause is passed on when there is one, so callers see the underlying
            // error instead of the QueryException wrapper.
            if (cause == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, cause);
            }
        } finally {
            // Runs on success and on failure, so the log shows how long a failed statement took
            // before it failed.
            long duration = System.currentTimeMillis() - start;

            log(() -> {
                useLiteralCallback.accept(query);
                return query.toString();
            }, duration);
        }
    }

    /**
     * The supplier is called only if the chosen level is loggable, so with quiet levels the SQL is
     * never rendered to a string. The source-method field holds the string form of the stack
     * element that StackTools returns for WCRQuery.
     */
    public static void log(Supplier<String> statementSupplier, long duration) {
        LogCategory logCategory = LogCategory.byDuration(duration);
        if (log.isLoggable(logCategory.logLevel)) {
            log.logp(logCategory.logLevel, null, StackTools.findFirstStackTraceElement(new Throwable(), WCRQuery.class) + "", logCategory.logMessage + " duration[ms]: " + duration + "; query: " + statementSupplier.get());
        }
    }

    private enum LogCategory {
        LT_100("[<100]", INFO),
        GT_100("[<500]", INFO),
        GT_500("[<5000]", WARNING),
        GT_5000("[>5000]", SEVERE);

        private final String logMessage;
        private final Level logLevel;

        LogCategory(String messagePrefix, Level level) {
            this.logMessage = messagePrefix;
            this.logLevel = level;
        }

        /**
         * Each upper bound is exclusive. For example, 250 ms gives GT_100 and logs at INFO with
         * "[<500] duration[ms]: 250", while exactly 5000 ms gives GT_5000 and logs at SEVERE.
         */
        static LogCategory byDuration(long duration) {
            if (duration < 100) {
                return LT_100;
            } else if (duration < 500) {
                return GT_100;
            } else if (duration < 5000) {
                return GT_500;
            } else {
                return GT_5000;
            }
        }
    }
}

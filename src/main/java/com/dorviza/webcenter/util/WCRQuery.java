/*
 * Runs SQL statements built with QueryDSL against a query factory taken from the injected config,
 * adding timing, logging and exception translation around them. Each public operation receives a
 * caller's function that builds a clause from that factory. It passes this function, together with
 * the matching QueryDSL terminal call, to doIt. doIt executes the clause, turns a QueryException
 * into a WebCenterRemoteException, and logs the statement with its elapsed time at a level chosen
 * by LogCategory. subQuery and selectLarge only build or iterate a clause, so they bypass that
 * timing, logging and translation.
 */
package com.dorviza.webcenter.util;

import com.dorviza.webcenter.config.ILoggingProvider;
import com.dorviza.webcenter.config.QueryFactoryConfig;
import com.dorviza.webcenter.config.WCRDeleteClause;
import com.dorviza.webcenter.config.WCRInsertClause;
import com.dorviza.webcenter.config.WCRQueryFactory;
import com.dorviza.webcenter.config.WCRSelectClause;
import com.dorviza.webcenter.config.WCRUpdateClause;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.vm.StackTools;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.mysema.commons.lang.CloseableIterator;
import com.querydsl.core.QueryException;
import com.querydsl.core.support.FetchableQueryBase;
import com.querydsl.sql.AbstractSQLQuery;
import com.querydsl.sql.ProjectableSQLQuery;
import com.querydsl.sql.dml.AbstractSQLDeleteClause;
import com.querydsl.sql.dml.AbstractSQLInsertClause;
import com.querydsl.sql.dml.AbstractSQLUpdateClause;

import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WCRQuery {
    private static final Logger log = LogMgr.getLogger(WCRQuery.class);

    @Inject
    private AppContext ctx;

    @Inject
    private QueryFactoryConfig config;

    WCRQuery() {
    }

    @Deprecated
    public void commit() throws SQLException {
        ctx.getConnection().commit();
    }

    public long insert(Function<WCRQueryFactory, WCRInsertClause> query) {
        return doIt(query, AbstractSQLInsertClause::execute);
    }

    public long update(Function<WCRQueryFactory, WCRUpdateClause> query) {
        return doIt(query, AbstractSQLUpdateClause::execute);
    }

    public <T> List<T> select(Function<WCRQueryFactory, WCRSelectClause<T>> query) {
        return doIt(query, AbstractSQLQuery::fetch);
    }

    /**
     * A null from fetchOne, meaning no matching row, becomes an empty Optional instead of reaching
     * the caller.
     */
    public <T> Optional<T> selectOne(Function<WCRQueryFactory, WCRSelectClause<T>> query) {
        return Optional.ofNullable(doIt(query, ProjectableSQLQuery::fetchOne));
    }

    public <T> Optional<T> selectFirst(Function<WCRQueryFactory, WCRSelectClause<T>> query) {
        return Optional.ofNullable(doIt(query, FetchableQueryBase::fetchFirst));
    }

    public <T> long count(Function<WCRQueryFactory, WCRSelectClause<T>> query) {
        return doIt(query, AbstractSQLQuery::fetchCount);
    }

    public long delete(Function<WCRQueryFactory, WCRDeleteClause> query) {
        return doIt(query, AbstractSQLDeleteClause::execute);
    }

    /**
     * The builder runs before the timer starts, so clause construction is not counted in the
     * logged duration. If the builder itself throws, the exception escapes untranslated and
     * nothing is logged, because the try block has not been entered yet.
     */
    private <T extends ILoggingProvider, V> V doIt(Function<WCRQueryFactory, T> queryFactoryTFunction, Function<T, V> function) {
        final T query = queryFactoryTFunction.apply(config.getQueryFactory());

        long start = System.currentTimeMillis();

        try {
            return function.apply(query);
        } catch (QueryException e) {
            log.log(Level.SEVERE, "WCRQuery::Exception executing query", e);
            // The underlying cause, typically the driver's SQLException, is kept on the new
            // exception when one exists. Without a cause, only the error tag is passed.
            final Throwable cause = e.getCause();
            if (cause == null) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG);
            } else {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, cause);
            }
        } finally {
            // the statement and its duration are logged whether or not the query succeeded
            log(query.loggCallback(), System.currentTimeMillis() - start);
        }
    }

    public <T> WCRSelectClause<T> subQuery(Function<WCRQueryFactory, WCRSelectClause<T>> query) {
        return query.apply(config.getQueryFactory());
    }

    /**
     * Rows are read lazily through the returned iterator, which the caller must close. Failures
     * surface from the iterator as raw QueryDSL exceptions, not as WebCenterRemoteException.
     */
    public <T> CloseableIterator<T> selectLarge(Function<WCRQueryFactory, WCRSelectClause<T>> query) {
        return query.apply(config.getQueryFactory()).iterate();
    }

    /**
     * The statement text comes from a supplier and is only requested once the level is known to be
     * loggable. This means fast queries cost nothing to render when INFO is disabled.
     */
    public void log(Supplier<String> statementSupplier, long duration) {
        final LogCategory logCategory = LogCategory.byDuration(duration);

        if (log.isLoggable(logCategory.logLevel)) {
            log.logp(logCategory.logLevel, null,
                    "" + StackTools.findFirstStackTraceElement(new Throwable(), WCRQuery.class),
                    logCategory.logMessage + " duration[ms]: " + duration + "; query: " + statementSupplier.get());
        }
    }

    private enum LogCategory {
        LT_100("[<100]", Level.INFO),
        GT_100("[<500]", Level.INFO),
        GT_500("[<5000]", Level.WARNING),
        GT_5000("[>5000]", Level.SEVERE);

        private final String logMessage;
        private final Level logLevel;

        LogCategory(String logMessage, Level logLevel) {
            this.logMessage = logMessage;
            this.logLevel = logLevel;
        }

        /**
         * Each bound is exclusive and each label names its bucket's upper limit. For example, 100
         * ms is not below 100 but is below 500, so it maps to GT_100 and is logged at INFO as
         * "[<500]". A duration of 5000 ms falls through to GT_5000 at SEVERE.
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

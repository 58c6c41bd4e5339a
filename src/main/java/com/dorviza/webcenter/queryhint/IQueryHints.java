package com.dorviza.webcenter.queryhint;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Optional;

/**
 * Query hints are system specific and depend on the database version and edition (such as SQL Server Express)
 */
public abstract sealed class IQueryHints permits SQLServerQueryHints, OracleQueryHints {

    private boolean loaded = false;

    /**
     * Loads the appropriate query hints for the database used in this AppContext
     *
     * @param ctx the app context to be used to source the required database information
     * @throws SQLException in case a db call fails
     */
    public final void loadSupportHints(AppContext ctx) throws SQLException {
        loadSupportHintsImpl(ctx);
        // Set only after the load returns normally; a load that throws leaves isLoaded false.
        loaded = true;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Implementations read database details through ctx and keep the resulting hints for the
     * getters.
     */
    protected abstract void loadSupportHintsImpl(AppContext ctx) throws SQLException;

    /**
     * Hint to force the SQL optimiser of the database to use different query rules
     */
    public abstract Optional<String> documentReferenceHint();
}

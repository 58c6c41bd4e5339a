package com.dorviza.webcenter.archive;

import com.dorviza.webcenter.functional.exceptions.ThrowingRunnable;
import com.dorviza.webcenter.functional.exceptions.ThrowingSupplier;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DBType;
import com.dorviza.webcenter.src.util.DatabaseContext;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;

@ApplicationScoped
public class ArchiveContext {

    @Inject
    private ArchiveDataSource archiveDataSource;

    /**
     * Execute all calls to the archive DB withing the given wrapped operation.
     * <br>
     * This creates a new instance of thread local DatabaseContext and properly closes it afterwards.
     * @return the result of the wrapped operation.
     */
    public <T> T execute(AppContext baseContext, ThrowingSupplier<T> wrapped) {
        // A fresh context per call, so nested or concurrent calls never share the archive
        // connection.
        // If getting the connection or setting the catalog fails, the exception is wrapped and the
        // archive context is never started, so there is nothing to stop.
        DatabaseContext dbCtx = archiveDataSource.asContext();
        baseContext.startArchiveDatabaseContext(dbCtx);

        try {
            return wrapped.get();
        } finally {
            // The nested finally stops the archive context even when releasing connections throws,
            // so the thread is not left bound to the archive database.
            try {
                dbCtx.releaseConnections();
            } finally {
                baseContext.stopArchiveDatabaseContext();
            }
        }
    }

    /**
     * Execute all calls to the archive DB withing the given wrapped operation.
     * <br>
     * This creates a new instance of thread local DatabaseContext and properly closes it afterwards.
     */
    public void execute(AppContext baseContext, ThrowingRunnable runnable) {
        // Adapts the runnable to a supplier returning null, so both variants share one setup and
        // teardown path.
        execute(baseContext, () -> {
            runnable.run();
            return null;
        });
    }

    /**
     * @return true if the datasource was initialized and database handle is available
     */
    public boolean isAvailable() {
        return archiveDataSource != null && archiveDataSource.isAvailable();
    }
}

package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.archive.ArchiveDataSource;
import com.dorviza.webcenter.archive.ArchiveDatabaseConfig;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Disposes;
import jakarta.enterprise.inject.Produces;
import jakarta.inject.Inject;

import java.util.logging.Level;
import java.util.logging.Logger;

@ApplicationScoped
public class ArchiveDataSourceProvider {
    private static final Logger log = LogMgr.getLogger(ArchiveDataSourceProvider.class);

    @Inject
    private ProfileDefaultTMBean profileDefaultTMBean;

    /**
     * Creates a new {@link ArchiveDataSource} for the application.
     *
     * Note: if loading the configuration or initializing fails, it will return an uninitialized data source.
     *
     * @return the {@link ArchiveDataSource}
     */
    @Produces
    @ApplicationScoped
    public ArchiveDataSource getArchiveDataSource() {
        // Created before the try block so that a failed load or init still returns an object,
        // which stays uninitialized.
        ArchiveDataSource archiveDataSource = new ArchiveDataSource();

        try {
            ArchiveDatabaseConfig config = new ArchiveDatabaseConfig();
            this.profileDefaultTMBean.loadLocal(config);
            archiveDataSource.init(config);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to create ArchiveDataSource", e);
        }

        return archiveDataSource;
    }

    /**
     * Cleans up the {@link ArchiveDataSource}.
     *
     * @param ds the {@link ArchiveDataSource}
     */
    public void cleanup(@Disposes ArchiveDataSource ds) {
        // Failures during cleanup are logged so that disposal never throws.
        try {
            ds.cleanup();
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to cleanup ArchiveDataSource", e);
        }
    }
}

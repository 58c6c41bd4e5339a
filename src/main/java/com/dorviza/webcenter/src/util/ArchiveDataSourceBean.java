/*
 * Stateless bean with bean-managed transactions that gives out a database context for the archive
 * data source and can reload the archive configuration to reinitialize it.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.archive.ArchiveDataSource;
import com.dorviza.webcenter.archive.ArchiveDatabaseConfig;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.Optional;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ArchiveDataSourceBean {
    @Inject
    private Provider<ArchiveDataSource> archiveDataSource;
    @EJB
    private ProfileDefaultTMBean profileDefaultTMBean;

    /**
     * Returns an empty Optional when the data source reports itself unavailable, so callers get no
     * context instead of an unusable one.
     */
    public Optional<DatabaseContext> configureContextLocal() {
        ArchiveDataSource ds = this.archiveDataSource.get();
        if (!ds.isAvailable()) {
            return Optional.empty();
        }

        return Optional.of(ds.asContext());
    }

    /**
     * Loads the archive settings into a new config through the profile bean, then re-runs init on
     * the injected source; any failure reaches the caller.
     */
    public void reinit() throws Exception {
        ArchiveDatabaseConfig config = new ArchiveDatabaseConfig();
        this.profileDefaultTMBean.loadLocal(config);
        this.archiveDataSource.get().init(config);
    }
}

/*
 * Decides whether automatic project history cleanup is scheduled and, when it runs, moves old
 * project history into the archive by calling WebCenterColdStorageTMBean. The base class drives
 * the flow through the overridden hooks: shouldSchedule gates scheduling on the archive database
 * settings, loadCleanupProperties supplies the cleanup settings, and executeCleanup does the work
 * with the minimum age it is given.
 */
package com.dorviza.webcenter.coldstorage;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.archive.ArchiveDatabaseConfig;
import com.dorviza.webcenter.cleanup.AAutomaticCleanupBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.typeaware.CleanupProperties;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Singleton;
import jakarta.inject.Inject;

import java.util.logging.Level;
import java.util.logging.Logger;

@Singleton
@LocalBean
public class ProjectHistoryAutomaticCleanupBean extends AAutomaticCleanupBean
{
    private static final Logger logger = LogMgr.getLogger(ProjectHistoryAutomaticCleanupBean.class);

    @Inject
    private WebCenterColdStorageTMBean coldStorageBean;

    @Override
    protected Logger getLogger()
    {
        return logger;
    }

    @Override
    protected String getTaskNamePrefix()
    {
        return "automated_project_history_cleanup";
    }

    @Override
    protected boolean shouldSchedule()
    {
        var config = new ArchiveDatabaseConfig();
        // Fills the config from the stored profile defaults. Scheduling happens only when both the
        // JDBC setting and the password have a value, so a half-filled config counts as
        // unconfigured.
        profileDefaultTMBean.loadLocal(config);
        if (StringUtils.checkForValue(config.getJdbc()) && StringUtils.checkForValue(config.getPassword()))
            return true;
        logger.fine("Archive datasource is not configured, skipping project history cleanup scheduling");
        return false;
    }

    @Override
    protected CleanupProperties loadCleanupProperties()
    {
        var properties = new ProjectHistoryAutomatedCleanupProperties();
        try
        {
            // If loading fails, the failure is logged and the newly constructed properties object
            // is returned as it is, so the caller gets its constructor values rather than an
            // exception.
            profileDefaultTMBean.loadLocal(properties);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Failed to load project history cleanup properties", e);
        }
        return properties;
    }

    @Override
    protected void executeCleanup(int minimumAgeDays, String executionDate)
    {
        // Passing shouldSchedule does not mean the archive is reachable at run time. This check
        // ends the run with a severe log entry and skips archiveProjectHistory.
        if (!coldStorageBean.isArchiveAvailable())
        {
            logger.severe("Archive database is not available, skipping automated project history cleanup");
            return;
        }
        logger.info(() -> "Running automated project history cleanup, cutoff: " + minimumAgeDays + " days");
        int archived = coldStorageBean.archiveProjectHistory(minimumAgeDays);
        logger.info(() -> "Automated project history cleanup completed, archived " + archived + " records");
    }
}

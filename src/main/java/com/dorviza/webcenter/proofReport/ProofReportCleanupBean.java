/*
 * Deletes proof report perspectives whose first download is older than a configurable retention
 * period. A timer fires at minute 0 and 30 of every hour and reads the period from a system
 * property, limited to 0 through 1440 minutes. A period of 0 skips the run. Otherwise every proof
 * report perspective is loaded inside an EjbSetup context, and each expired one has its file and
 * then its database record removed. A failure on one perspective is logged and the loop continues,
 * while a failure while loading the list ends that run.
 */
package com.dorviza.webcenter.proofReport;

import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Singleton
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProofReportCleanupBean {

    private static final Logger _logger = LogMgr.getLogger(ProofReportCleanupBean.class);
    /**
     * Used when the property is absent, unparsable or out of range.
     */
    public static final int DEFAULT_RETENTION_MINUTES = 60;
    /**
     * 0 is within range and disables cleanup.
     */
    public static final int MIN_RETENTION_MINUTES = 0;
    public static final int MAX_RETENTION_MINUTES = 1440; // 24 hours

    /**
     * Parses the property and falls back to the default on bad input. For example, "90" gives 90,
     * while "2000", "-5" and "abc" each give 60.
     */
    public static int getValidatedRetentionPeriod() {
        try {
            int retentionMinutes = Integer.parseInt(
                    System.getProperty("esko.wcr.proofReport.retention.period",
                            String.valueOf(DEFAULT_RETENTION_MINUTES))
            );

            if (retentionMinutes < MIN_RETENTION_MINUTES || retentionMinutes > MAX_RETENTION_MINUTES) {
                _logger.warning(String.format("Retention period out of range (%d-%d). Using default value: %d",
                        MIN_RETENTION_MINUTES, MAX_RETENTION_MINUTES, DEFAULT_RETENTION_MINUTES));
                return DEFAULT_RETENTION_MINUTES;
            }

            return retentionMinutes;
        } catch (NumberFormatException e) {
            _logger.warning(String.format("Invalid retention period format. Using default value: %d",
                    DEFAULT_RETENTION_MINUTES));
            return DEFAULT_RETENTION_MINUTES;
        }
    }

    /**
     * The timer is non-persistent, so the container does not keep it across restarts.
     */
    @Schedule(hour = "*", minute = "0,30", persistent = false)
    public void cleanupDownloadedProofReports() {
        int retention = getValidatedRetentionPeriod();

        // A period of 0 turns cleanup off entirely.
        if (retention == 0) {
            _logger.info("Proof reports cleanup skipped because retention period is set to 0.");
            return;
        }

        _logger.info("Running proof reports cleanup...");

        EjbSetup.withContextNoReturn(ctx -> {
            try {
                PerspectiveDB perspectiveDB = new PerspectiveDB();
                List<Perspective> proofReportPerspectives = perspectiveDB.getAllProofReportPerspectives(ctx);

                for (Perspective perspective : proofReportPerspectives) {
                    Timestamp firstDownloaded = perspective.getFirstDownloaded();
                    // Perspectives never downloaded have a null timestamp and are kept. With a
                    // period of 60, the cutoff is now minus 3600 seconds, so a report first
                    // downloaded 61 minutes ago is deleted.
                    if (firstDownloaded != null &&
                            firstDownloaded.before(Timestamp.from(Instant.now().minusSeconds(retention * 60L)))) {
                        deletePerspective(ctx, perspectiveDB, perspective);
                    }
                }
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "Error during proof report cleanup", e);
            }
        });
    }

    private void deletePerspective(AppContext ctx, PerspectiveDB perspectiveDB, Perspective perspective) {
        try {
            // The file is deleted before the record. If the file deletion throws, the record stays
            // and is picked up again by a later run.
            RemoteFile perspectiveFile = ctx.fileAPI().getPerspectiveFile(perspective);
            perspectiveFile.delete(ctx);
            perspectiveDB.destroy(ctx, perspective.getObjectID());
            _logger.info(String.format("Deleted perspective: %s (Version ID: %s)",
                    perspective.getName(), perspective.getVersionID()));
        } catch (Exception e) {
            _logger.log(Level.SEVERE, String.format("Failed to delete perspective: %s (Version ID: %s)",
                    perspective.getName(), perspective.getVersionID()), e);
        }
    }
}

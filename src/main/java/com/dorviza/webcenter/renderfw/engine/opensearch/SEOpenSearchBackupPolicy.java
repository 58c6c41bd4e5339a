package com.dorviza.webcenter.renderfw.engine.opensearch;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.opensearch.OpenSearchClientServiceBean;
import com.dorviza.webcenter.src.util.AppConfig;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opensearch.client.opensearch.OpenSearchClient;
import org.opensearch.client.opensearch._types.OpenSearchException;

/**
 * Snapshots all indices matching INDEX_PATTERN into a filesystem repository under the index backup
 * directory, with one folder per timestamp.
 */
public class SEOpenSearchBackupPolicy {

    private static final Logger log = LogMgr.getLogger(SEOpenSearchBackupPolicy.class);

    private final OpenSearchClientServiceBean serviceBean;
    // Timestamp of the last backup trigger, to skip repeated backups for the same timestamp.
    private static long lastBackupTime = -1;
    // Serialises repository registration, snapshot and cleanup across all instances.
    private static final ReentrantLock REPOSITORY_LOCK = new ReentrantLock();

    private static final String REPOSITORY_NAME = "backup_repository";
    private static final String SNAPSHOT_NAME = "snapshot";
    private static final String INDEX_PATTERN = "00000_*";

    SEOpenSearchBackupPolicy(OpenSearchClientServiceBean serviceBean) {
        this.serviceBean = serviceBean;
    }

    /**
     * Create a snapshot backup of the data indices, once per timestamp.
     */
    public void createBackup(Timestamp timestamp, String indexName) {
        // lastBackupTime is static and guarded by the class lock, so the once-per-timestamp rule
        // holds across all instances. Calls for several indices with one timestamp produce a
        // single snapshot, since INDEX_PATTERN covers all of them. indexName is only logged.
        long currentTime = timestamp.getTime();
        synchronized (SEOpenSearchBackupPolicy.class) {
            if (lastBackupTime == currentTime) {
                log.log(Level.FINE, "Backup already triggered for timestamp {0}, skipping index {1}",
                        new Object[]{timestamp, indexName});
                return;
            }
            // The timestamp is marked before the snapshot runs. A concurrent call with the same
            // timestamp therefore returns at once, without waiting for the snapshot to finish.
            lastBackupTime = currentTime;
        }
        OpenSearchClient client = null;
        REPOSITORY_LOCK.lock();
        try {
            String location = getBackupLocation(timestamp);
            // The repository is dropped and re-registered so that it points at this timestamp's
            // folder; SEOpenSearchRestorePolicy uses the same repository name. The snapshot call
            // waits for completion and leaves out cluster global state.
            client = serviceBean.getService().getClient();

            // 1. Delete repository if exists
            deleteRepositoryIfExists(client);

            // 2. Create repository
            client.snapshot().createRepository(r -> r
                    .name(REPOSITORY_NAME)
                    .type("fs")
                    .settings(s -> s.location(location)));

            // 3. Create snapshot
            client.snapshot().create(r -> r
                    .repository(REPOSITORY_NAME)
                    .snapshot(SNAPSHOT_NAME)
                    .indices(INDEX_PATTERN)
                    .waitForCompletion(true)
                    .includeGlobalState(false));
            log.log(Level.INFO, "Snapshot created successfully for timestamp {0}", timestamp);
        } catch (Exception e) {
            // Allow retry in case of failure by resetting the last backup time if it hasn't been updated by another thread in the meantime.
            synchronized (SEOpenSearchBackupPolicy.class) {
                // Reset only if no other timestamp has replaced ours in the meantime.
                if (lastBackupTime == currentTime) {
                    lastBackupTime = -1;
                }
            }
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        } finally {
            // client is null only when obtaining the location or the client failed, and in that
            // case no repository was created.
            if (client != null) {
                try {
                    // Always remove the snapshot repository, also after a failure.
                    client.snapshot().deleteRepository(r -> r.name(REPOSITORY_NAME));
                } catch (Exception e) {
                    log.log(Level.WARNING, "Failed to delete snapshot repository {0} after backup attempt", REPOSITORY_NAME);
                    log.log(Level.FINE, "Repository cleanup failure details", e);
                }
            }
            REPOSITORY_LOCK.unlock();
        }
    }

    /**
     * A 404 means the repository is already gone. Other OpenSearch errors are logged and rethrown.
     */
    private void deleteRepositoryIfExists(OpenSearchClient client) throws IOException {
        try {
            var response = client.snapshot()
                    .getRepository(r -> r.name(REPOSITORY_NAME));
            if (!response.result().isEmpty()) {
                client.snapshot().deleteRepository(r -> r.name(REPOSITORY_NAME));
            }
        } catch (OpenSearchException e) {
            // Missing repository should be treated as "already deleted" and not as an error.
            if (isRepositoryNotFoundException(e)) {
                return;
            }
            log.log(Level.WARNING, "Unexpected error while deleting OpenSearch snapshot repository " + REPOSITORY_NAME, e);
            throw e;
        }
    }

    private boolean isRepositoryNotFoundException(OpenSearchException e) {
        return e.status() == 404;
    }

    private String getBackupLocation(Timestamp timestamp) {
        try {
            // The folder name has second resolution in the JVM default time zone, so timestamps
            // within the same second share one folder.
            String folder = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").format(timestamp);
            Path backupPath = AppConfig.getInstance().getIndexBackupDir().toPath().resolve(folder);
            return backupPath.toAbsolutePath().toString();
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }
}

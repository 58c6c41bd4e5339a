/*
 * Restores the indices matching the 00000_* pattern from a filesystem snapshot repository at a
 * given location. A call registers a repository under a fixed name and verifies it, then checks
 * that the snapshot exists and succeeded, deletes the matching live indices and restores them,
 * waiting for completion. The repository name, snapshot name and index pattern match those the
 * backup policy writes, so a folder produced by a backup can be given as the location. Once a
 * client has been obtained, removing the temporary repository is attempted after every call.
 */
package com.dorviza.webcenter.renderfw.engine.opensearch;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.opensearch.OpenSearchClientServiceBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.opensearch.client.opensearch.OpenSearchClient;
import org.opensearch.client.opensearch._types.OpenSearchException;
import org.opensearch.client.opensearch.indices.GetIndexResponse;
import org.opensearch.client.opensearch.snapshot.GetRepositoryResponse;
import org.opensearch.client.opensearch.snapshot.GetSnapshotResponse;
import org.opensearch.client.opensearch.snapshot.SnapshotInfo;

public class SEOpenSearchRestorePolicy {

    private static final Logger log = LogMgr.getLogger(SEOpenSearchRestorePolicy.class);

    private static final String REPOSITORY_NAME = "backup_repository";
    private static final String SNAPSHOT_NAME = "snapshot";
    private static final String INDEX_PATTERN = "00000_*";

    private final OpenSearchClientServiceBean serviceBean;

    public SEOpenSearchRestorePolicy(OpenSearchClientServiceBean serviceBean) {
        this.serviceBean = serviceBean;
    }

    public void restore(String location) {

        // Declared outside the try so the finally block knows whether a repository may have been
        // registered.
        OpenSearchClient client = null;

        try {
            client = serviceBean.getService().getClient();

            // 1. Delete old repository
            deleteRepositoryIfExists(client);

            // 2. Create repository for restore
            client.snapshot().createRepository(r -> r
                    .name(REPOSITORY_NAME)
                    .type("fs")
                    .settings(s -> s.location(location)));

            // Verification makes the cluster check that it can reach the location before anything
            // is deleted.
            client.snapshot().verifyRepository(v -> v
                    .name(REPOSITORY_NAME));

            // 3. Validate snapshot
            GetSnapshotResponse snapshotResponse =
                    client.snapshot().get(g -> g
                            .repository(REPOSITORY_NAME)
                            .snapshot(SNAPSHOT_NAME));

            // An empty list stops the restore before any live index is touched.
            if (snapshotResponse.snapshots().isEmpty()) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                        "Snapshot not found: " + SNAPSHOT_NAME);
            }

            // Only the first entry is checked, since a single snapshot name was requested.
            SnapshotInfo snapshotInfo = snapshotResponse.snapshots().get(0);

            // Any other state, such as PARTIAL or FAILED, aborts the restore before the current
            // indices are removed.
            if (!"SUCCESS".equalsIgnoreCase(snapshotInfo.state())) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                        "Snapshot not in SUCCESS state");
            }

            // 4. Delete existing target indices before restore
            try {
                // The matching live indices are deleted because a restore cannot overwrite open
                // indices of the same name; their names are listed explicitly from this lookup.
                GetIndexResponse existingIndices = client.indices().get(g -> g
                        .index(INDEX_PATTERN));

                // An empty result skips the delete; ignoreUnavailable and allowNoIndices keep the
                // call from failing if an index vanishes between lookup and delete.
                if (!existingIndices.result().isEmpty()) {
                    client.indices().delete(d -> d
                            .index(new ArrayList<>(existingIndices.result().keySet()))
                            .ignoreUnavailable(true)
                            .allowNoIndices(true));
                }
            } catch (Exception e) {
                throw new WebCenterRemoteException(
                        GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                        "Failed to delete existing indices before restore",
                        e);
            }

            // 5. Restore snapshot
            client.snapshot().restore(r -> r
                    .repository(REPOSITORY_NAME)
                    .snapshot(SNAPSHOT_NAME)
                    .indices(INDEX_PATTERN)
                    .includeGlobalState(false)
                    .waitForCompletion(true));

        } catch (Exception e) {
            // Failures from any step surface as one WebCenterRemoteException, and indices already
            // deleted in step 4 are not brought back by this method.
            throw new WebCenterRemoteException(
                    GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG,
                    "Failed to restore",
                    e);
        } finally {
            // A cleanup failure is only logged, so it neither replaces the original exception nor
            // fails a successful restore.
            if (client != null) {
                try {
                    // Always remove the snapshot repository, also after a failure.
                    client.snapshot().deleteRepository(r -> r.name(REPOSITORY_NAME));
                } catch (Exception e) {
                    log.log(Level.WARNING, "Failed to delete snapshot repository {0} after restore attempt", REPOSITORY_NAME);
                    log.log(Level.FINE, "Repository cleanup failure details", e);
                }
            }
        }
    }

    /**
     * A 404 status is read as the repository being absent.
     */
    private boolean isRepositoryNotFoundException(OpenSearchException e) {
        return e.status() == 404;
    }

    /**
     * Removes any repository still registered under the name, so createRepository starts from a
     * clean registration.
     */
    private void deleteRepositoryIfExists(OpenSearchClient client) throws IOException {
        try {
            GetRepositoryResponse response =
                    client.snapshot().getRepository(r -> r.name(REPOSITORY_NAME));

            if (!response.result().isEmpty()) {
                client.snapshot().deleteRepository(r -> r.name(REPOSITORY_NAME));
            }

        } catch (OpenSearchException e) {
            // A missing repository returns quietly; any other OpenSearch error is logged and
            // rethrown, which aborts the restore before any index changes.
            if (isRepositoryNotFoundException(e)) {
                return;
            }
            log.log(Level.WARNING, "Unexpected error while deleting OpenSearch snapshot repository " + REPOSITORY_NAME, e);
            throw e;
        }
    }
}

/*
 * Calls ProjectMgrDB operations for migration with the injected AppContext filled in, so callers
 * pass only documents, versions and IDs. createAndInsertPerspectives first generates default
 * perspectives through the plugin for the version's document type, if there is one, with the
 * caller's map set on the generator. It then passes the same map to addOtherPerspectives.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.root.DocTypeListDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import jakarta.enterprise.inject.Vetoed;

import java.util.Map;

@Vetoed
public class ProjectMgrMigrationDB extends ProjectMgrDB {
    @Inject
    private AppContext ctx;

    ProjectMgrMigrationDB() {
    }

    public void updateCalculatedAttributes(DocVersion docVersion) throws Exception {
        super.updateCalculatedAttributes(ctx, docVersion);
    }

    public void createAndInsertPerspectives(Map<String, RemoteFile> perspectives, Document doc, DocVersion docVersion, DocVersion existingDocVersion) throws Exception {
        PerspectiveFileGenerator perspFileGenerator = null;

        // When the document type has no plugin, default generation is skipped, but
        // addOtherPerspectives still runs.
        DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docVersion.getDocTypeID());
        if (plugin != null) {
            perspFileGenerator = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, null);
            perspFileGenerator.setPerspectiveMapRef(perspectives);
            try {
                // Defaults come from the existing version when one is given; otherwise they come
                // from the new version.
                perspFileGenerator.generateDefaultPerspectives(existingDocVersion == null ? docVersion : existingDocVersion);
            } finally {
                // cleanWorkingEnv runs in finally, so the generator's working environment is
                // cleaned even when generation throws.
                perspFileGenerator.cleanWorkingEnv();
            }
        }
        addOtherPerspectives(ctx, docVersion, perspectives);
    }

    public void updateProjectWcTaskToVersion(String projectId, String documentID, String oldVersionID, String versionID) throws Exception {
        super.updateProjectWcTaskToVersion(ctx, projectId, documentID, oldVersionID, versionID);
    }
}

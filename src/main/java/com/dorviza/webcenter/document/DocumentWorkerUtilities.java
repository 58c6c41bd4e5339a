/*
 * Static helpers that push search-index updates after a document change. One refreshes the
 * versions linked to updated projects, the new version and those projects. The other reindexes
 * separately collected sets of changed versions, projects and tasks. updateSearchIndex runs the
 * two in that order with the same index bean.
 */
package com.dorviza.webcenter.document;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DocumentWorkerUtilities {

    static void updateSearchIndex(IndexModifierBean indexModifier,
                                  AppContext ctx,
                                  String documentID,
                                  String newDocVersionID,
                                  Map<String, DocVersion> updatedProjectIDsWithDocVersions,
                                  Set<String> changedDocVersionIDs,
                                  Set<String> changedProjectIDs,
                                  Set<String> changedTaskIDs) throws Exception {
        updateSearchIndexForDocumentAndProject(indexModifier, ctx, documentID, newDocVersionID, updatedProjectIDsWithDocVersions);
        updateSearchIndexForAttributeChanges(indexModifier, ctx, changedDocVersionIDs, changedProjectIDs, changedTaskIDs);
    }

    public static void updateSearchIndexForDocumentAndProject(IndexModifierBean indexModifier,
                                                               AppContext ctx,
                                                               String documentID,
                                                               String newDocVersionID,
                                                               Map<String, DocVersion> updatedProjectIDsWithDocVersions) throws Exception {

        // A null or empty map returns at once, so the new version is not reindexed here either in
        // that case.
        if (!CollectionUtils.checkForValue(updatedProjectIDsWithDocVersions)) {
            return;
        }

        // Collected into a set, so a version shared by several projects is reindexed once.
        Set<String> docVersionIDs = updatedProjectIDsWithDocVersions.values()
                .stream()
                .map(docVersion -> docVersion.getObjectID())
                .collect(Collectors.toSet());

        for (String versionID : docVersionIDs) {
            indexModifier.updateDocVersionByIDAndDocumentId(ctx, documentID, versionID);
        }

        // The new version is indexed after the project-linked ones, even if it was already among
        // them.
        indexModifier.updateDocVersionByIDAndDocumentId(ctx, documentID, newDocVersionID);

        for (String projectID : updatedProjectIDsWithDocVersions.keySet()) {
            // Uses the two-argument updateProject without the context, unlike the attribute-change
            // path.
            indexModifier.updateProject(projectID,  false);
        }
    }

    public static void updateSearchIndexForAttributeChanges(IndexModifierBean indexModifier,
                                                             AppContext ctx,
                                                             Set<String> changedDocVersionIDs,
                                                             Set<String> changedProjectIDs,
                                                             Set<String> changedTaskIDs) throws Exception {
        // Each set may be null independently; a null set is simply skipped.
        if (changedDocVersionIDs != null) {
            for (String docVersionID : changedDocVersionIDs) {
                indexModifier.updateDocVersionByID(ctx, docVersionID);
            }
        }
        if (changedProjectIDs != null) {
            for (String projectID : changedProjectIDs) {
                indexModifier.updateProject(ctx, projectID, false, false);
            }
        }
        if (changedTaskIDs != null) {
            for (String taskID : changedTaskIDs) {
                indexModifier.modifyTask(ctx, taskID);
            }
        }
    }
}

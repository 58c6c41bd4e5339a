/*
 * Runs as a workflow task that trims a document's version history. For each input version it loads
 * the related version IDs and lets DocumentPurgeDependencyManager split them into removable and
 * kept lists. It marks the removable ones deleted, then renumbers the kept ones from 1 and
 * rewrites the document's version index and last revision to match. After that it submits a
 * DeleteOlderVersionsEvent with the project links, the old-to-new version pairs, the deleted
 * versions and the document before and after. IDs already placed in either list are remembered, so
 * a version chain shared by several inputs is handled once.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.document.DocumentPurgeDependencyManager;
import com.dorviza.webcenter.eventbus.event.document.DeleteOlderVersionsEvent;
import com.dorviza.webcenter.eventbus.utils.DocVersionMapper;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.nodetraits.IWIPNodeTrait;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

public class WFEngineDeleteOlderVersions extends WFEngineAbstractTaskExecuterWithParameter implements IAsyncNodeTrait,
        IWIPNodeTrait {
    /**
     * Checkbox parameter, unchecked by default; checking it lets revisions be purged as well,
     * through mustKeepRevisions in Execute.
     */
    private static final Parameter<Boolean> PURGE_REVISIONS = Parameter.checkbox("deleteolderversion.purgerevision",
            false);

    @Override
    public String getType() {
        return "deleteolderversions";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Delete-Older-Versions.png";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_delete_old_versions";
    }

    @Override
    public void Execute(final WF_TTaskExecution task) throws Exception {

        // When CollectionUtils.checkForValue rejects the incoming list, the node fails before any
        // database work.
        List<String> incomingDocVersions = iData.getFiles();
        if (!CollectionUtils.checkForValue(incomingDocVersions)) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }
        // The stored value is read as a String and inverted: "false" keeps revisions, while "true"
        // gives mustKeepRevisions false so the dependency manager may remove them too.
        boolean mustKeepRevisions = !Boolean.parseBoolean((String) getParameter(task, PURGE_REVISIONS));

        Set<String> analyzedDocVersions = new HashSet<>();

        AppContext ctx = getWebCenterContext();

        // Keys are version IDs that are loaded with DocVersionDB.load below; each value is the
        // list of version IDs that the dependency manager sorts for that key.
        Map<String, List<String>> docVersionMap =
                new DocVersionDB().loadXLatestVersionsStartingFromVersions(ctx, incomingDocVersions, -1);
        DocVersionDB docVersionDB = new DocVersionDB();

        for (String docVersionRoot : docVersionMap.keySet()) {
            // Only the key is checked against earlier results: a key that an earlier pass already
            // classified as removable or kept is skipped, so its document is not renumbered or
            // reported twice.
            if (!analyzedDocVersions.contains(docVersionRoot)) {
                DocVersion docVersion = new DocVersion();
                docVersionDB.load(ctx, docVersionRoot, docVersion);
                if (Objects.equals(docVersion.getDocTypeID(), "00001_0000000014")) {
                    // versions of this document type are left untouched
                    continue;
                }
                String docID = docVersion.getDocumentID();
                DocumentPurgeDependencyManager dependencyManager = new DocumentPurgeDependencyManager(docVersionMap.get(
                        docVersionRoot), docID, mustKeepRevisions);
                dependencyManager.checkAllDependencies(ctx);
                List<String> canBeRemovedList = dependencyManager.getCanBeRemovedList();
                List<String> mustBeKeptList = dependencyManager.getMustBeKeptList();

                // Nothing is deleted, renumbered or reported when the removable list is empty; the
                // IDs are still recorded below.
                if (CollectionUtils.checkForValue(canBeRemovedList)) {
                    // Removable versions are marked deleted before the kept ones are renumbered;
                    // the returned DocVersion list goes into the event as the deleted versions.
                    List<DocVersion> deletedVersions = markOlderVersionsAsDeleted(ctx, canBeRemovedList);
                    Optional<Triplet<List<DocVersionMapper>, Document, Document>> updated = updateRemainingVersions(ctx,
                            docID, mustBeKeptList);
                    if (updated.isPresent()) {
                        Triplet<List<DocVersionMapper>, Document, Document> updateInfo = updated.get();
                        List<ProjectDoc> projectDocs = new ArrayList<>();
                        new ProjectDocMgrDB().loadByDocumentId(ctx, docID, projectDocs);
                        // Triplet A holds the old-to-new version pairs, B the updated document and
                        // C its copy taken before the update.
                        DeleteOlderVersionsEvent event =
                                new DeleteOlderVersionsEvent(ctx, new Operator("00001_0000000004"),
                                        projectDocs, updateInfo.getA(), deletedVersions, updateInfo.getB(),
                                        updateInfo.getC());
                        getEventBus().submitEvent(event);
                    } else {
                        // Reached when none of the kept IDs loads a version, so the document row
                        // is left as it was and no event is sent.
                        sLogger.log(Level.WARNING,
                                "Deletion of older versions without changes done to the versions that had to be kept");
                    }
                }

                // Both lists are recorded whether or not anything was removed, so later keys from
                // the same chain are skipped.
                for (String s : canBeRemovedList) {
                    analyzedDocVersions.add(s);
                }
                for (String s : mustBeKeptList) {
                    analyzedDocVersions.add(s);
                }

            }
        }
    }

    /**
     * Loads the given versions with Version_counter as the ordering column, marks each one deleted
     * through the document manager bean under a fixed operator ID, and returns the loaded list.
     */
    private List<DocVersion> markOlderVersionsAsDeleted(AppContext ctx, List<String> oldVersions)
            throws SQLException, Exception {
        List<DocVersion> versionList = new ArrayList<>();
        new DocVersionMgrDB().loadListByIdsInOrder(ctx, oldVersions, versionList, Arrays
                .asList(new String[]{"Version_counter"}));
        for (DocVersion docVersion : versionList) {
            getDocumentMgrTMBean().markDocVersionAsDeleted(ctx, new Operator("00001_0000000004"), docVersion, null);
        }
        return versionList;
    }


    /**
     * Renumbers the kept versions 1..n in load order and brings the document row in line with
     * them; returns empty when no version loads.
     */
    private Optional<Triplet<List<DocVersionMapper>, Document, Document>> updateRemainingVersions(AppContext ctx,
            String documentID,
            List<String> remainingVersions) throws SQLException, Exception {
        List<DocVersion> versions = new ArrayList<>();
        new DocVersionMgrDB().loadListByIdsInOrder(ctx, remainingVersions, versions,
                Arrays.asList(new String[]{"Version_counter"}));
        if (CollectionUtils.checkForValue(versions)) {

            List<DocVersionMapper> docVersionMap = new ArrayList<>();
            int lastRevision = 0;
            DocVersionDB docVersionDB = new DocVersionDB();
            // Example: kept counters 2, 5, 6 become 1, 2, 3 and all three rows are written; kept
            // counters 1, 2, 5 become 1, 2, 3 and only the third row is written and mapped.
            for (int i = 0; i < versions.size(); i++) {
                DocVersion version = versions.get(i);
		        // The copy is taken before setVersionCounter so that the comparison and the mapper
		        // see the previous counter.
		        DocVersion oldVersion = version.clone(version);
		        version.setVersionCounter((short) (1 + i));
		
		        if(version.getVersionCounter() != oldVersion.getVersionCounter()) {
		            docVersionDB.update(ctx, version);
                    docVersionMap.add(new DocVersionMapper(version, oldVersion));
                }
                if (version.getRevision() > lastRevision) {
                    lastRevision = version.getRevision();
                }
	        }

	        DocumentDB documentDB = new DocumentDB();
	        Document document = new Document();
	        documentDB.load(ctx, documentID, document);
	        Document oldDocument = document.clone();
	        // The version index becomes the number of kept versions, which equals the highest
	        // counter just assigned; lastRevision is the highest kept revision, or 0.
	        document.setVersionIndex(versions.size());
	        document.setLastRevision(lastRevision);
                documentDB.update(ctx, document);
                return Optional.of(new Triplet<>(docVersionMap, document, oldDocument));
	   }
        return Optional.empty();
        }

    @Override
    public List<Parameter<?>> parameters(String menu) {
	return Parameter.toList(PURGE_REVISIONS);
    }

}

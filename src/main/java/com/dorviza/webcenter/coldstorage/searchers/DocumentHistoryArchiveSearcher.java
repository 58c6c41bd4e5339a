/*
 * Narrows an archive history search to the versions of one document, then turns the loaded project
 * history records into document history views with the project name, version counter and revision
 * filled in. resolveAdditionalFilter asks documentDB for the target document's versions and sets
 * their distinct IDs on the base filter. constructAndEnrich wraps each record in a view, then runs
 * two enrichment passes. Each pass uses a lookup map built from the IDs found in the loaded
 * records. Both database lookups run inside WebCenterRemoteException.wrap, using the ctx inherited
 * from the base searcher.
 */
package com.dorviza.webcenter.coldstorage.searchers;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.audittrail.document.DocumentHistory;
import com.dorviza.webcenter.audittrail.document.DocumentHistoryView;
import com.dorviza.webcenter.dal.history.ProjectHistoryArchiveFilter;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DocumentHistoryArchiveSearcher extends BaseProjectHistoryArchiveSearcher<DocumentHistoryView, HistoryFilter, DocumentHistory> {

    @Inject
    private DocumentDB documentDB;
    @Inject
    private DocVersionMgrDB docVersionMgrDB;

    @Override
    Optional<ProjectHistoryArchiveFilter> resolveAdditionalFilter(HistoryFilter filter, ProjectHistoryArchiveFilter baseFilter) {
        return WebCenterRemoteException.wrap(() -> {
            // Without a target document ID there is nothing to narrow by, so an empty Optional is
            // returned instead of the base filter.
            if (filter.getTargetID().isEmpty()) {
                return Optional.empty();
            }
            String documentID = filter.getTargetID().get();
            // loadVersions takes a list of document IDs and answers with a map keyed by document
            // ID; only the single requested entry is read back.
            Map<String, Vector<DocVersion>> versionsForAll = documentDB.loadVersions(ctx, List.of(documentID));
            Vector<DocVersion> docVersions = versionsForAll.get(documentID);
            // A document with no versions found (absent or empty list) also yields an empty
            // Optional rather than a filter with no version IDs.
            if (!CollectionUtils.checkForValue(docVersions)) {
                return Optional.empty();
            }

            // distinct removes repeated version IDs, e.g. versions v1, v1, v2 give [v1, v2]; the
            // passed base filter itself is modified and returned.
            baseFilter.setDocumentVersionIDs(docVersions.stream().map(BaseObject::getObjectID).distinct().toList());
            return Optional.of(baseFilter);
        });
    }

    @Override
    List<DocumentHistoryView> constructAndEnrich(List<ProjectHistory> loadedFromArchive, HistoryFilter filter) {
        // One view per loaded record, in the same order as the archive result.
        List<DocumentHistoryView> result = loadedFromArchive.stream().map(DocumentHistoryView::new).toList();
        Map<String, String> projectNames = getProjectNames(loadedFromArchive);
        result = enrichRecordInView(result, projectNames, ProjectHistory::getProjectID, DocumentHistory::setProjectName, true);
        // Version data is fetched in one batch for all records before the second enrichment pass,
        // rather than once per view.
        Map<String, DocVersion> docVersionData = getDocumentVersionData(loadedFromArchive);
        result =
                enrichRecordInView(result, docVersionData, ProjectHistory::getDocVersionID, (view, data) -> {
                    view.setDocumentVersion(data.getVersionCounter());
                    view.setRevision(data.getRevision());
                }, true);

        return result;
    }

    private Map<String, DocVersion> getDocumentVersionData(List<ProjectHistory> records) {
        return WebCenterRemoteException.wrap(() -> {
            // Null version IDs are dropped, and the set makes each version ID appear once, so each
            // version is requested only once.
            Set<String> docVersionIDs = records.stream().map(ProjectHistory::getDocVersionID).filter(Objects::nonNull).collect(Collectors.toSet());
            Collection<DocVersion> docVersions = docVersionMgrDB.getByIds(ctx, docVersionIDs);
            // Collectors.toMap throws IllegalStateException if two returned versions share an
            // object ID.
            return docVersions.stream().collect(Collectors.toMap(BaseObject::getObjectID, Function.identity()));
        });
    }
}

/*
 * Adapts the generic item updater to document versions: it loads the DocVersion, decides whether
 * the user may change its attributes, reads and copies attribute values, redirects targets that
 * point at a replaced version to the new version's ID, saves the new values, and builds change
 * events. The asynchronous steps return FetchResults chained on the caller's FetchHandler, with
 * errors bubbling to the outer result. A Document cache is shared by the latest-version check and
 * the enrichment step. Enrichment adds the document and the distinct IDs of the projects holding
 * it, and one change event is built for each such project.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document.pcm;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.security.EJBSecurityUtils;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;

import javax.annotation.Nullable;

/**
 * Items are DocVersion objects, values are DocVerAttrValue objects, and the save data is enriched
 * with the document and its project IDs.
 */
class PCMDocRefUpdaterForDocVersion
        extends PCMDocRefUpdaterForItemTemplate<DocVersion, DocVerAttrValue, PCMDocRefUpdaterForDocVersion.DataToSaveForDocVersion> {

    private final AccessControlObject aco;
    /**
     * Read once per instance from a system setting; when true, approved versions are refused any
     * attribute change.
     */
    private final boolean noChangeApprovedDocumentAttributes;

    private final DocumentDB documentDB = new DocumentDB();
    private final DocVersionDB docVersionDB = new DocVersionDB();
    private final DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
    private final EjbSetup ejbSetup = new EjbSetup();
    private final ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
    // The Document objects are re-used when checking which projects the modified doc belongs to
    private final Map<String, Document> idToDocumentCache = new HashMap<>();

    PCMDocRefUpdaterForDocVersion(List<PCMDocRefUpdater.ExtractedPCMUpdateDeltaData> relevantDeltas,
                                  Map<String, DocVersion> updatedPCMVersions, AppContext ctx, AccessControlObject aco,
                                  SaveFeedback saveFeedback, SearchTimingInfo timings) throws Exception {
        super(relevantDeltas, updatedPCMVersions, saveFeedback, timings, "docVersion", RFDataObjectTypeEnum.DOCVERSIONS, ctx);
        this.aco = aco;
        this.noChangeApprovedDocumentAttributes = EJBSecurityUtils.getSystemSettings(ctx, "WC_PHARMA_NOCHANGEAPPROVEDDOCATTRIBUTES");
    }

    /**
     * True when the document's last version index is not above this version's counter; for
     * example, with a last index of 3, a counter of 3 gives true and a counter of 2 gives false.
     */
    private FetchResult<Boolean> isLatestVersion(FetchHandler fh, DocVersion docVersion) {
        FetchResult<Boolean> returnValue = new FetchResult<>();
        findDocCached(fh, docVersion.getDocumentID()).errorsBubbleTo(returnValue).consume(value -> {
            var doc = value;
            boolean isLatestVersion = doc.getLastVersionIndex() <= docVersion.getVersionCounter();
            returnValue.resolve(isLatestVersion);
        });
        return returnValue;
    }

    /**
     * A cache hit resolves at once without queuing a load. On a miss, the document is stored only
     * when its load completes, so a second lookup issued before that also misses and queues
     * another load.
     */
    private FetchResult<Document> findDocCached(FetchHandler fh, String docId) {
        FetchResult<Document> returnValue = new FetchResult<>();
        if (idToDocumentCache.containsKey(docId)) {
            returnValue.resolve(idToDocumentCache.get(docId));
        }
        else {
            // returnValue is resolved from the chained load result, which also fills the cache as
            // it delivers the Document.
            returnValue.resolve(documentDB.load(fh, ctx, docId).errorsBubbleTo(returnValue).consume(value -> idToDocumentCache.put(docId, value)));
        }
        return returnValue;
    }

    /**
     * Three checks run in order: update permission, the approved-version setting, then the
     * latest-version test. Each false result returns at once, so the document is loaded only for
     * versions that pass the first two.
     */
    @Override
    protected FetchResult<Boolean> checkPermission(FetchHandler fh, DocVersion item) {
        FetchResult<Boolean> returnValue = new FetchResult<>();
        ejbSetup.getDocVersionPermission(fh, aco, item.getObjectID()).errorsBubbleTo(returnValue).consume(value -> {
            Permission perm = value;
            if (!perm.isUpdate()) {
                returnValue.resolve(false);
                return;
            }
            if (item.isApproved() && noChangeApprovedDocumentAttributes) {
                returnValue.resolve(false);
                return;
            }
            // Resolves with the still-pending latest-version result, so the final answer arrives
            // only after the document lookup finishes.
            returnValue.resolve(isLatestVersion(fh, item).errorsBubbleTo(returnValue));
        });
        return returnValue;
    }

    @Override
    protected FetchResult<DocVersion> fetchItem(FetchHandler fh, String id) {
        return docVersionDB.load(fh, ctx, id);
    }

    @Nullable
    @Override
    protected String convertTargetItemIdSpecific(String targetItemId) {
        // References to an updated version are redirected to the ID of its new version
        if (targetItemId != null && updatedPCMVersions.containsKey(targetItemId)) {
            return updatedPCMVersions.get(targetItemId).getObjectID();
        }
        // Null and IDs of versions that were not replaced come back unchanged.
        return targetItemId;
    }

    @Override
    protected DocVerAttrValue copyAttrValue(DocVerAttrValue original) {
        var copy = new DocVerAttrValue();
        copy.copy(original);
        return copy;
    }

    @Override
    protected FetchResult<Optional<DocVerAttrValue>> getAttributeValue(FetchHandler fh, DocVersion item,
            String attributeID) throws Exception {
        // The value is located by document ID, version ID and the version's own attribute
        // category, so the category must be set on the loaded item.
        return this.docVerAttrMgrDB.loadAttributeByCategory(fh, ctx, item.getDocumentID(), item.getObjectID(),
                item.getAttributeCategoryID(), attributeID);
    }

    @Override
    protected void saveAttributeValues(DocVersion item, List<DocVerAttrValue> newValues) throws Exception {
        // The whole list of new values for the version is written in one call, keyed by the
        // version and document IDs.
        this.docVersionDB.saveDocVersionAttributes(this.ctx, item.getObjectID(), item.getDocumentID(), newValues);
    }

    @Override
    protected Collection<EBEvent> constructChangedEvents(DataToSaveForDocVersion data) {
        // One event is built per project ID, all sharing the same old and new values; a document
        // in no project produces no events.
        return data.projectIds.stream().map(p -> (EBEvent) new DocumentAttributesChangedEvent(ctx,
                AccessControlMgr.getInstance().getOperator(this.aco),
                p,
                data.document,
                data.item().getObjectID(),
                data.getOldValues(),
                data.getNewValues()
        )).toList();
    }

    @Override
    protected FetchResult<DataToSaveForDocVersion> enrichDataToSave(FetchHandler fh,
            DataToSave<DocVersion, DocVerAttrValue> data) {
        FetchResult<DataToSaveForDocVersion> returnValue = new FetchResult<>();
        findDocCached(fh, data.item().getDocumentID()).errorsBubbleTo(returnValue).consume(value -> {
            var d = value;
            // Projects are loaded by the document's object ID only after the document resolves.
            // distinct() keeps a project that links the document more than once from producing
            // duplicate events.
            projectDocMgrDB.loadByDocumentId(fh, ctx, d.getObjectID()).errorsBubbleTo(returnValue).consume(projects -> {
                Vector<ProjectDoc> pd = projects;
                var enriched = new DataToSaveForDocVersion(data, d, pd.stream().map(ProjectDoc::getProjectID).distinct().toList());
                returnValue.resolve(enriched);
            });
        });
        return returnValue;
    }

    /**
     * Keeps everything from the base save data and adds the document and project IDs that
     * constructChangedEvents needs.
     */
    protected static class DataToSaveForDocVersion extends DataToSave<DocVersion, DocVerAttrValue> {

        private final Document document;
        private final Collection<String> projectIds;

        public DataToSaveForDocVersion(DataToSave<DocVersion, DocVerAttrValue> original, Document document, Collection<String> projectIds) {
            super(original);
            this.document = document;
            this.projectIds = projectIds;
        }

        public Document getDocument() {
            return document;
        }

        public Collection<String> getProjectIds() {
            return projectIds;
        }
    }
}

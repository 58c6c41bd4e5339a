/*
 * Indexes document versions in three steps that must run in order: startBatch fills the two
 * per-batch maps, loadDocumentData is then called once per id and reads only those maps plus fresh
 * database loads, and endBatch or clearCaches drops the maps again. Calling loadDocumentData
 * outside a batch throws. The author name cache is the only state that outlives a batch, and only
 * clearCaches empties it. Each indexed version becomes one index document, built field by field by
 * the private store helpers, which add search, sort and facet entries under "db_" field names.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask.DPStageApproverCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseCrawlLoaderByDocVersion;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.UsersWithViewPermission;
import com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent.DocVersionSearchView;
import com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent.DocVersionSearchViewMgrDB;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.renderfw.romd.ROMDFieldDefinitionCache;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.search.romd.NameValuePair;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristicMgrDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.SubmittedApprovalDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Crawl loader of the document version data plugin. startBatch bulk-loads, per doc version id, the
 * search view (project documents, higher versions, referencing versions) and the users and groups
 * that may see it; loadDocumentData turns one loaded view into an index document. Ids that are not
 * to be indexed (deleted, in no project, only in templates) give null.
 */
@LocalBean
@Stateful
@StatefulTimeout(value = 1, unit = TimeUnit.DAYS)
@TransactionManagement(TransactionManagementType.BEAN)
public class DPDocVersionCrawlLoader extends DPBaseCrawlLoaderByDocVersion {

    private static final Logger log = LogMgr.getLogger(DPDocVersionCrawlLoader.class);

    /** Holds the view permission logic shared with the approval crawl loader. */
    private final DPStageApproverCrawlLoader permissionLoader = new DPStageApproverCrawlLoader();

    /** Author id to full name, kept until clearCaches. */
    private final HashMap<String, String> _userNames = new HashMap<>();

    // bulk loaded per batch, null outside a batch
    private Map<String, DocVersionSearchView> viewsToIndex = null;
    private Map<String, UsersWithViewPermission> viewPermissions = null;

    @Override
    public void startBatch(AppContext ctx, RFDataObjectTypeEnum type, Collection<String> ids) throws Exception {
        super.startBatch(ctx, type, ids);
        // Ends any batch still open on the permission loader before this batch registers new
        // permission loads on it.
        permissionLoader.endBatch();

        // Fresh maps for every batch, so ids from an earlier batch can never be served by
        // loadDocumentData.
        viewsToIndex = new HashMap<>();
        viewPermissions = new HashMap<>();

        // All loads of the batch are registered on this one FetchHandler, and their errors are
        // collected into fetchResult, which is handed to loadAllAndGet below.
        FetchHandler fh = new FetchHandler();
        FetchResult<Void> fetchResult = FetchResult.nop();
        DocVersionSearchViewMgrDB viewMgrDB = new DocVersionSearchViewMgrDB(false);

        for (String id : ids) {
            // The permission load for an id is registered only inside the view callback, so a
            // version with no view gets neither a view entry nor a permission entry.
            viewMgrDB.load(fh, ctx, id).errorsBubbleTo(fetchResult).consume(view -> {
                // no view: not to be indexed
                if (view != null) {
                    viewsToIndex.put(id, view);
                    // viewers are taken from the projects of this version and of its higher versions
                    List<ProjectDoc> projectDocs = new ArrayList<>(view.getProjectDocuments());
                    // Projects of higher versions are added too, so people who can see a later
                    // version of the document are also stored as viewers of this one.
                    projectDocs.addAll(view.getProjectDocumentsWithHigherVersion());
                    List<Project> projects = new ArrayList<>(view.getProjects());
                    projects.addAll(view.getProjectsWithHigherVersion());
                    permissionLoader.loadUsersWithViewPermission(fh, ctx, projectDocs, projects)
                            .errorsBubbleTo(fetchResult)
                            .consume(permissions -> viewPermissions.put(id, permissions));
                }
            });
        }

        try {
            // Nothing is fetched until this call; the consume callbacks fill viewsToIndex and
            // viewPermissions from the loaded results.
            fh.loadAllAndGet(fetchResult);
        } catch (Exception e) {
            // On failure both maps are reset before rethrowing, so a half-filled batch cannot be
            // read and loadDocumentData throws the not-initialized error instead.
            viewsToIndex = null;
            viewPermissions = null;
            throw e;
        }
    }

    @Override
    public IndexableItem[] loadDocumentData(RFDataObjectTypeEnum type, AppContext ctx, String id) throws IOException, Exception {
        if (viewsToIndex == null) {
            throw new RuntimeException("DPDocVersionCrawlLoader:loadDocumentData, instance not initialized with startBatch");
        }
        DocVersionSearchView view = viewsToIndex.get(id);
        // Covers both ids outside the batch and ids whose view load gave null; returning null
        // means no index document for this id.
        if (view == null) {
            return null;
        }
        DocVersion docVersion = view.getDocVersion();

        IndexDocumentBuilder doc = new IndexDocumentBuilder(false);
        // The typed id is the key of the index document; the same value is written again as
        // "db_name_id" in storeRevisionAndVersionInfo.
        doc.setID(RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVersion.getObjectID()));
        doc.putSearchingInformationNonTokenized("db_doctype", docVersion.getDocTypeID());

        storeRevisionAndVersionInfo(doc, docVersion, ctx);
        doc.putSearchAndSortingInformationNumericLong("db_docsize", (long) docVersion.getFileSize());
        storeVersionUsedIn(doc, view);
        // Uses the permissions loaded in startBatch for the same id; nothing is queried here.
        DPStageApproverCrawlLoader.storeUsersWithViewPermission(doc, viewPermissions.get(id));

        // name and description come from the document; without it they are left out
        Document document = new Document();
        // The document is loaded only for its name and description, and the same object, filled or
        // not, is passed on to storeROMD.
        if (new DocumentDB().load(ctx, docVersion.getDocumentID(), document)) {
            storeNameAndDescription(doc, document);
        }

        storeAuthor(doc, docVersion, ctx);
        storeDate(doc, "db_createDate", docVersion.getModTimeStamp());
        storeDate(doc, "db_realDocCreateDate", docVersion.getCreatedDate());

        // The category id is both searchable and a facet, and only written when it has a value.
        if (StringUtils.checkForValue(docVersion.getAttributeCategoryID())) {
            doc.putSearchingInformationNonTokenized("db_attrcategory", docVersion.getAttributeCategoryID());
            doc.putFacetInformationString("db_attrcategory", docVersion.getAttributeCategoryID());
        }
        // Attributes are loaded for this version within its attribute category; a null result
        // indexes no attribute fields.
        Vector<DocVerAttrValue> attributes = new DocVerAttrMgrDB().loadAttributesByCategory(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());
        if (attributes != null) {
            for (DocVerAttrValue attrValue : attributes) {
                storeAttributes(doc, attrValue, ctx);
            }
        }

        // Current projects and projects of higher versions go to separate fields, so a search can
        // tell direct use apart from use through a later version.
        storeProjects(doc, view.getProjects(), "db_projects", "db_project_id");
        storeProjects(doc, view.getProjectsWithHigherVersion(), "db_projects_higher_versions", "db_projects_id_higher_versions");

        storeApproval(doc, docVersion, ctx);
        storeReasonsForRejection(doc, docVersion, ctx);
        storeCharacteristics(doc, docVersion, ctx);

        // a ROMD failure is only logged, the document is indexed without the missing values
        try {
            storeROMD(doc, docVersion, document, ctx);
        } catch (Exception e) {
            log.log(Level.WARNING, "storeROMD() " + id, e);
        }

        // Always exactly one item per indexed version.
        return new IndexableItem[]{doc.generateLuceneDocument()};
    }

    private void storeRevisionAndVersionInfo(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        doc.putSearchingInformationNonTokenized("db_name_id", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVersion.getObjectID()));
        // "db_revision" gets two values, the number as text and its letter form from
        // getRevisionLetter, so a search on either matches; sorting uses the numeric value.
        doc.putSearchingInformationNonTokenized("db_revision", String.valueOf(docVersion.getRevision()));
        doc.putSearchingInformationNonTokenized("db_revision", DocVersion.getRevisionLetter(docVersion.getRevision()));
        doc.putSortingInformationLong("db_revision_sort", docVersion.getRevision());

        doc.putSearchInformationNumericLong("db_version", docVersion.getVersionCounter());
        doc.putSortingInformationLong("db_version", docVersion.getVersionCounter());
        // Counted per document id, so every version of the same document gets the same count.
        int approvalVersionCount = new DocVersionApprovalInfoDB().getAmountOfApprovalVersionsByDocID(ctx, docVersion.getDocumentID());
        doc.putSearchInformationNumericLong("db_approval_versions_count", approvalVersionCount);
        doc.putSortingInformationLong("db_approval_versions_count", approvalVersionCount);
        // Version comments are tokenized for searching and stored whole for sorting.
        if (StringUtils.checkForValue(docVersion.getComments())) {
            doc.putSearchingInformationTokenized("db_versioncomment", docVersion.getComments());
            doc.putSortingInformationString("db_versioncomment_sort", docVersion.getComments());
        }
    }

    /**
     * Same reading as the result loader: linked to a project is "project", only referenced by a
     * latest version is "docrefonly", anything else "notused".
     */
    private void storeVersionUsedIn(IndexDocumentBuilder doc, DocVersionSearchView view) {
        String usedIn = INDEX_FIELD_DOCVERSION_USED_IN_NOTUSED;
        // DIRECTLINKEDINPROJECT is checked first, so it decides the value whenever it is the
        // reason; any other or null reason stays "notused".
        if (view.getIndexedBecause() == DocVersionSearchView.IndexReason.DIRECTLINKEDINPROJECT) {
            usedIn = INDEX_FIELD_DOCVERSION_USED_IN_PROJECT;
        } else if (view.getIndexedBecause() == DocVersionSearchView.IndexReason.REFERENCEDBYLATEST) {
            usedIn = INDEX_FIELD_DOCVERSION_USED_IN_DOCREF;
        }
        doc.putSearchingInformationNonTokenized(INDEX_FIELD_DOCVERSION_USED_IN, usedIn);
    }

    private void storeNameAndDescription(IndexDocumentBuilder doc, Document document) {
        String name = document.getName();
        if (StringUtils.checkForValue(name)) {
            // The name is stored exactly in "db_name" and also tokenized into "db_keyword", where
            // the description below adds its words as well, so one keyword search covers both.
            doc.putSearchingInformationNonTokenized("db_name", name);
            doc.putSearchingInformationTokenized("db_keyword", name);
            doc.putSortingInformationString("db_name_sort", name);
        }
        String description = document.getDescription();
        if (StringUtils.checkForValue(description)) {
            doc.putSearchingInformationTokenized("db_description", description);
            doc.putSearchingInformationTokenized("db_keyword", description);
            doc.putSortingInformationString("db_description_sort", description);
        }
    }

    private void storeAuthor(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        String authorId = docVersion.getAuthorID();
        // Names are cached by author id across batches, so authors of many versions are looked up
        // once until clearCaches runs.
        String fullName = _userNames.get(authorId);
        if (fullName == null) {
            fullName = getUser(authorId, ctx);
            _userNames.put(authorId, fullName);
        }
        // All author fields are skipped when no name is found; the facet holds the author id
        // rather than the name.
        if (StringUtils.checkForValue(fullName)) {
            doc.putSearchingInformationTokenized("db_author", fullName);
            doc.putSortingInformationString("db_author_sort", fullName);
            doc.putFacetInformationString("db_author", authorId);
            doc.putSearchingInformationNonTokenized("db_author_id", authorId);
            putUserLocation(doc, "db_author_location", authorId, ctx);
        }
    }

    private static void storeDate(IndexDocumentBuilder doc, String indexField, Timestamp date) {
        // Zero or negative times are treated as unset, so a timestamp at the epoch is not indexed.
        if (date != null && date.getTime() > 0) {
            doc.putSearchAndSortingInformationNumericLong(indexField, date.getTime());
        }
    }

    /** The projects come from the view: deleted and template projects are already left out. */
    private void storeProjects(IndexDocumentBuilder doc, List<Project> projects, String nameField, String idField) {
        // Each project adds one more value to the same three fields, so the fields are
        // multi-valued; an empty list writes nothing.
        for (Project project : projects) {
            doc.putSearchingInformationNonTokenized(nameField, project.getName());
            doc.putSortingInformationString(nameField + "_sort", project.getName());
            doc.putSearchingInformationNonTokenized(idField, RFDataObjectTypeEnum.PROJECTS.toTypedId(project.getObjectID()));
        }
    }

    private void storeApproval(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        // approval cycle -1: nothing approval related is indexed
        if (docVersion.getApprovalCycle() == -1) {
            return;
        }
        // The cycle number is stored as text for exact matching.
        doc.putSearchingInformationNonTokenized("db_approval_cycle", String.valueOf(docVersion.getApprovalCycle()));
        if (StringUtils.checkForValue(docVersion.getApprovalStatus())) {
            putDocApprovalStatus(doc, docVersion.getApprovalStatus(), "db_approval_status");
        }

        DocVersionApprovalInfo approvalInfo = new DocVersionApprovalInfo();
        // Approval date and stage come from the approval status record of this version, not from
        // the version itself.
        new DocVersionApprovalInfoDB().loadApprovalStatusByDocVersion(ctx, approvalInfo, docVersion.getObjectID());
        Timestamp approvalDate = approvalInfo.getModTimeStamp();
        // A zero time counts as no approval date; unlike storeDate, negative times are still
        // indexed here.
        if (approvalDate != null && approvalDate.getTime() != 0) {
            doc.putSearchInformationNumericLong("db_approval_date", approvalDate.getTime());
        }
        if (StringUtils.checkForValue(approvalInfo.getStageName())) {
            doc.putSearchingInformationNonTokenized("db_approvalstage", approvalInfo.getStageName());
            doc.putFacetInformationString("db_approvalstage", approvalInfo.getStageName());
            doc.putSortingInformationString("db_approvalstage_sort", approvalInfo.getStageName());
        }
    }

    /** "_all" holds the reasons of every version of the document, "_latest" those of this version. */
    private void storeReasonsForRejection(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        // Only the document id is passed, so approvals of every version of the document are
        // returned.
        Vector<PageListUserApproval> approvals = new SubmittedApprovalDB().loadAllSubmittedApprovalStatusesWithReasonsForRejection(ctx, null, docVersion.getDocumentID(), null, null);
        List<Pair<String, String>> reasonsDocument = new ArrayList<>();
        List<Pair<String, String>> reasonsVersion = new ArrayList<>();
        for (PageListUserApproval approval : approvals) {
            List<Pair<String, String>> reasons = approval.parseAndGetReasonsForRejection();
            // A reason counts for this version only when the approval's doc version id equals this
            // version's id; every reason is added to the document list regardless.
            if (docVersion.getObjectID().equals(approval.getDocVersionID())) {
                reasonsVersion.addAll(reasons);
            }
            reasonsDocument.addAll(reasons);
        }
        // Both lists are sorted before being handed to the inherited writer, so values are stored
        // in alphabetical order.
        PageListUserApproval.sortReasonsAlphabetically(reasonsDocument);
        PageListUserApproval.sortReasonsAlphabetically(reasonsVersion);
        storeReasonsForRejection(doc, reasonsDocument, "db_approval_reasonsforrejection_all");
        storeReasonsForRejection(doc, reasonsVersion, "db_approval_reasonsforrejection_latest");
    }

    /** The document's characteristics and all their parents, each once. */
    private void storeCharacteristics(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        // Keyed by object id, so a parent shared by several characteristics, or reached twice, is
        // indexed once.
        HashMap<String, Characteristic> uniqueList = new HashMap<>();
        Vector<Characteristic> list = new Vector<>();
        new DocumentCharacteristicMgrDB().loadCharacteristicsByDocumentId(ctx, docVersion.getDocumentID(), list);
        CharacteristicDB charDB = new CharacteristicDB();
        for (Characteristic lChar : list) {
            uniqueList.put(lChar.getObjectID(), lChar);
            while (lChar.getLevel() > 0) {
                // the last of the level's equal parts of the full path is the parent id
                int len = lChar.getFullPath().length();
                // For example, a level 3 characteristic with a 48 character full path gives the
                // last 16 characters as parent id.
                String parentId = lChar.getFullPath().substring(len - len / lChar.getLevel());
                // lChar is replaced by the parent, so the loop repeats with the parent's own level
                // and climbs one step per pass.
                lChar = new Characteristic();
                // A parent that fails to load is not added, and the loop continues with whatever
                // level the unloaded object reports.
                if (charDB.load(ctx, parentId, lChar) && lChar.isLoaded()) {
                    uniqueList.put(lChar.getObjectID(), lChar);
                }
            }
        }
        for (Characteristic lChar : uniqueList.values()) {
            // Characteristic names go into the shared keyword field, and ids into a tokenized
            // field.
            doc.putSearchingInformationTokenized("db_keyword", lChar.getName());
            doc.putSearchingInformationTokenized("db_characteristic_ids", lChar.getObjectID());
        }
    }

    /** ROMD values: search fields from the lucene values, sort fields from the display values. */
    private void storeROMD(IndexDocumentBuilder doc, DocVersion docVersion, Document document, AppContext ctx) throws Exception {
        // Lucene values feed the search fields and display values feed the sort fields, matching
        // the sorting flag of the two loops.
        LucenePerspectiveData luceneData = new DocVersionMgrDB().loadLuceneData(ctx, docVersion, document);
        if (luceneData != null) {
            for (NameValuePair pair : luceneData.getLuceneValues()) {
                storeROMDValue(doc, docVersion, pair, false);
            }
            for (NameValuePair pair : luceneData.getDisplayValues()) {
                storeROMDValue(doc, docVersion, pair, true);
            }
        }
    }

    private void storeROMDValue(IndexDocumentBuilder doc, DocVersion docVersion, NameValuePair pair, boolean sorting) {
        String value = pair.getValue();
        // Empty values add nothing, in either pass.
        if (value == null || value.isEmpty()) {
            return;
        }
        String name = pair.getName();
        // The field type is looked up by field name together with the version's document type.
        String fieldType = ROMDFieldDefinitionCache.getROMDIndexFieldType(name, docVersion.getDocTypeID());
        // no facet on a field without known type (old, invalid data)
        boolean facet = fieldType != null;
        if (fieldType == null) {
            fieldType = "text";
        }
        // values of this document type may contain html
        if ("00001_0000000019".equals(docVersion.getDocTypeID())) {
            fieldType = "html";
        }
        try {
            // The field name prefix follows the type: "db_romd_float_" for float, "db_romd_long_"
            // for int, and "db_romd_text_" for all other types.
            if (fieldType.equals("float")) {
                // A value that does not parse throws NumberFormatException, which is caught below;
                // the value is then dropped and only a warning is logged.
                double d = Double.parseDouble(value);
                if (sorting) {
                    doc.putSortingInformationDouble("db_romd_float_" + name, d);
                } else {
                    doc.putSearchInformationNumericDouble("db_romd_float_" + name, d);
                }
            } else if (fieldType.equals("int")) {
                long l = Long.parseLong(value);
                if (sorting) {
                    doc.putSortingInformationLong("db_romd_long_" + name, l);
                } else {
                    doc.putSearchInformationNumericLong("db_romd_long_" + name, l);
                }
            } else if (fieldType.equals("html")) {
                // Html values are reduced to plain text before both searching and sorting, and
                // never get a facet.
                String text = HTMLUtil.getPlainTextFromHTML2(value);
                if (sorting) {
                    doc.putSortingInformationString("db_romd_text_" + name, text);
                } else {
                    doc.putSearchingInformationTokenized("db_romd_text_" + name, text);
                }
            } else if (sorting) {
                doc.putSortingInformationString("db_romd_text_" + name, value);
            } else {
                // Only "text_singletoken" is stored untokenized; every other remaining type,
                // including the "text" default, is tokenized.
                if (fieldType.equals("text_singletoken")) {
                    doc.putSearchingInformationNonTokenized("db_romd_text_" + name, value);
                } else {
                    doc.putSearchingInformationTokenized("db_romd_text_" + name, value);
                }
                // Facets are written only in the search pass, and only for fields whose type was
                // known.
                if (facet) {
                    doc.putFacetInformationString("db_romd_text_" + name, value);
                }
            }
        } catch (NumberFormatException e) {
            // The message names the raw value, the field name and the document type id.
            log.log(Level.WARNING, "DPDocVersionCrawlLoader.storeROMD: invalid number " + value + " for " + name + " in index " + docVersion.getDocTypeID());
        }
    }

    @Override
    public void endBatch() {
        // Both this loader's batch state and the permission loader's batch are ended; afterwards
        // loadDocumentData throws until the next startBatch.
        super.endBatch();
        permissionLoader.endBatch();
        viewsToIndex = null;
        viewPermissions = null;
    }

    @Override
    public void clearCaches() {
        // Ends the batch first, then drops the author name cache and the inherited attribute type
        // cache, which endBatch alone keeps.
        endBatch();
        _userNames.clear();
        clearAttributeTypeCache();
    }

    /**
     * Marked as the bean's remove method, so the container discards this stateful instance after
     * the call; it does not clear any state itself.
     */
    @Override
    @Remove
    public void release() {
        // Nothing to do, this bean should not be used anymore after release.
    }
}

/*
 * Builds the display rows for document-version search results from a DPDocVersionBulkData that
 * must already hold every lookup map: permissions, project lists, attribute values, approval data
 * and ROMD display values. A row id can be a plain version id, a document id, a reference-property
 * link id, or a composite uid whose parts (versionUid, contextUid, attributeUid, refLinkUid,
 * uploadid) are read through ItemUidUtils.extractInfo. hasViewPermission and getExtendedIds decide
 * visibility and the ordered list of related projects. fillRowCells first writes basic info,
 * action tags and a thumbnail, then one cell per requested field, then ROMD display values and PCM
 * discussion counts. A failure in a single column is logged and skipped, but a failure in the
 * basic part drops the row.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionUtils;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.inttune.FeatureFlag;
import com.dorviza.webcenter.list.cascadingconfig.CascadingListConfig;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueAttributeCategoryName;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueDocumentThumbnail;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.search.romd.NameValuePair;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.documentversionsubdata.CheckAndRegStatusEnum;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.xml.DocVersionXml;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Result formatter that fills the data rows of document versions.
 *
 */
class DPDocVersionResultFormatter extends DPBaseResultFormatter<DPDocVersionBulkData> {

    /**
     * Prefix of the field ids of PCM language columns; addDiscussionCount picks exactly the fields
     * whose id starts with it.
     */
    private static final String RES_LANG_FIELDID_PREFIX = "textcontent_";
    /**
     * Suffix stripped together with the language prefix when addDiscussionCount derives a language
     * from a column id.
     */
    private static final String RES_ANY_FIELDID="_Any";
    /**
     * Value key for a discussion count, used both by the pcm_db_discussionCount column and by the
     * PCM language and name cells that addDiscussionCount updates.
     */
    private static final String RES_DISC_COUNT="discussionCount";
    /**
     * Value key for the flag that tells whether every matching discussion is resolved, written
     * next to RES_DISC_COUNT.
     */
    private static final String RES_ALL_DISC_RESOLVED="allDiscussionResolved";

    private static final Logger log = LogMgr.getLogger(DPDocVersionResultFormatter.class);

    /**
     * Decides visibility for one row id. Reference-property rows are first checked against the
     * context that owns the reference, and seeing that context's attributes is enough to see the
     * reference. Otherwise the decision falls to the underlying document version. For example, a
     * composite uid with refLinkUid, contextUid and versionUid whose context is not viewable still
     * passes when its version is viewable, while a REFPROPLINK id in the same situation is
     * refused.
     */
    @Override
    public boolean hasViewPermission(String id, DPDocVersionBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, boolean hasPermissionExtendedItems) {

        // Map a document id to its document version id
        if (type == RFDataObjectTypeEnum.DOCUMENTS) {
            // Document ids are swapped for their version id; a document without an entry in
            // docToVersionMap leaves id null from here on.
            id = bulkData.docToVersionMap.get(id);
        }

        // Non-null only for REFPROPLINK ids or for composite uids carrying a refLinkUid; plain
        // version ids skip the whole reference block.
        String refPropLinkUid = extractRefPropLinkUid(id, type);
        if  (refPropLinkUid != null) {

            // A reference link without a real id cannot be checked, so it is viewable
            if (!IdGenerator.isIDFormat(TypedIdEncoding.extractId(refPropLinkUid))) {
                // A link whose raw part is not in id format has nothing to check against, so it is
                // shown.
                return true;
            }
            // Resolve the context the reference belongs to
            String contextUid = "";
            // For a link row the owning context comes from the bulk map keyed by the link's raw
            // id; a composite uid carries its context inside itself.
            if (type == RFDataObjectTypeEnum.REFPROPLINK) {
                contextUid = bulkData.docRefAttrIdToContextUid.get(TypedIdEncoding.extractId(refPropLinkUid));
            } else {
                contextUid = ItemUidUtils.extractInfo(id, "contextUid");
            }

            //this person can view this document reference properties if he can view the parent context attributes
            if (canViewParentContextAttributes(bulkData, contextUid)) {
                // Seeing the parent context's attributes grants view of its reference properties,
                // whatever the version permission says.
                return true;
            }
            // A pure link, or a composite uid with no versionUid, has no version to fall back on,
            // so refusing here is final; composite uids with a versionUid continue to the version
            // check below.
            if (type == RFDataObjectTypeEnum.REFPROPLINK || ItemUidUtils.extractInfo(id, "versionUid") == null) {
                // this person can only view this reference property if he can view the parent context attributes
                return false;
            }
        }
        // Reduces any composite uid to the plain version id that canViewDocVersion understands.
        id = ItemUidUtils.extractDocRefEntryVersionUid(id);
        return bulkData.canViewDocVersion(id);
    }

    /**
     * Returns the projects a row belongs to as PROJECTS pairs, ordered so that non-template
     * projects precede templates and the row's primary project comes first. Example: projects [T1,
     * P1, P2] with T1 a template and primary P2 become [P1, P2, T1] and then [P2, P1, T1]. An
     * empty list means no version behind the row or no projects; null means the view map or the
     * version view is missing.
     */
    @Override
    public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPDocVersionBulkData bulkData, RFDataObjectTypeEnum type) {
        // Map a document id to its document version id
        if (type == RFDataObjectTypeEnum.DOCUMENTS) {
            id = bulkData.docToVersionMap.get(id);
        }
        // For a link row the incoming id is the reference entry's own id, so it is exchanged for
        // the version it points to.
        if (type == RFDataObjectTypeEnum.REFPROPLINK) {
            //the id passed is the document reference entry object id so we want the related doc version object id.
            id = bulkData.docRefAttrIdToDocVersionId.get(id);
        }
        List<Pair<RFDataObjectTypeEnum, String>> extendedIds = new ArrayList<>();
        // A missing view map yields null rather than an empty list; callers must handle both.
        if (bulkData == null || bulkData.docVersionViewMap == null) {
            return null;
        }
        // The primary project is keyed by the row id before reduction, so this lookup has to
        // happen before extractDocRefEntryVersionUid replaces the id.
        String rawPrimaryProjectId = bulkData.rowToPrimaryProjectIdMap.get(id);
        id = ItemUidUtils.extractDocRefEntryVersionUid(id);
        // Happens for composite uids that carry no version.
        if (id == null) {
            // no document version behind this row
            return Collections.emptyList();
        }

        DocVersionView docVerView = bulkData.docVersionViewMap.get(id);
        if (docVerView == null || docVerView.getDocVersion() == null) {
            return null;
        }

        List<String> projectIds = bulkData.docToProjectList.get(id);
        // A version without a project list gets the empty list created above.
        if (projectIds == null) {
            return extendedIds;
        }
        // Reordering is only needed when the version is linked into several projects.
        if (projectIds.size() > 1) {
            // Non-template projects first, then templates
            Set<String> isTemplate = new HashSet<>();
            // Template status comes from the version view's project objects, since
            // docToProjectList holds only ids.
            docVerView.getProjectList().forEach(proj -> {if (proj.isTemplate()) {isTemplate.add(proj.getObjectID());}});
            List<String> templateIds = projectIds.stream().filter(projectId -> isTemplate.contains(projectId)).toList();
            List<String> nonTemplateIds = projectIds.stream().filter(projectId -> !isTemplate.contains(projectId)).toList();
            // clear and addAll rewrite the list stored in bulkData.docToProjectList itself, so
            // later readers of that map (such as fillRowCells) see the template-last order too.
            projectIds.clear();
            projectIds.addAll(nonTemplateIds);
            projectIds.addAll(templateIds);
        }

        // Move parent primary project to first.
        if (StringUtils.checkForValue(rawPrimaryProjectId) && projectIds.contains(rawPrimaryProjectId)) {
            projectIds = new ArrayList<>(projectIds);
            projectIds.remove(rawPrimaryProjectId);
            projectIds.add(0, rawPrimaryProjectId);
        }
        // Each project id becomes one PROJECTS pair, in the final order.
        for (String projectId : projectIds) {
            extendedIds.add(new Pair<RFDataObjectTypeEnum, String>(RFDataObjectTypeEnum.PROJECTS, projectId));
        }
        return extendedIds;
    }

    /**
     * Fills one result row and returns whether the row has usable content. Ids are normalised
     * first: document ids become version ids, link ids become their linked version, and composite
     * uids give up context, source attribute, primary project and upload id before being reduced.
     * It returns false when the version, its view or its document is missing (unless reference
     * properties alone can be shown) or when the basic part fails. Otherwise it always returns
     * true, even when single columns fail.
     */
    @Override
    public boolean fillRowCells(String id, RFDataRow row, DPDocVersionBulkData bulkData, RFDataObjectTypeEnum type, RFDataObjectTypeEnum rowType, int indexInRow) {
        // The row keeps the typed id it was requested with
        row.setUid(type.toTypedId(id));

        // Map a document id to its document version id
        if (type == RFDataObjectTypeEnum.DOCUMENTS) {
            // From here a document row is handled exactly like a version row, including the
            // permission and link checks.
            id = bulkData.docToVersionMap.get(id);
            type = RFDataObjectTypeEnum.DOCVERSIONS;
            rowType = RFDataObjectTypeEnum.DOCVERSIONS;
        }

        // The link uid is resolved before id is rewritten, because the REFPROPLINK case below
        // replaces id with the version id.
        String refPropLinkUid = extractRefPropLinkUid(id, type);
        // May be null or empty; hasRefProps and the map below only count properties that were
        // really loaded.
        List<DocumentRefAttrProperty> refProps = getReferenceProperties(bulkData, id, refPropLinkUid);
        boolean hasRefProps = refProps != null && refProps.size() > 0;
        Map<String, BaseAttrValue> referencePropertyMap = new HashMap<>();
        if (refProps != null) {
            // Keyed by attribute object id so cascading-list configuration for reference-property
            // cells can read sibling values; a later property with the same attribute replaces an
            // earlier one.
            refProps.forEach(attrValue -> referencePropertyMap.put(attrValue.getAttribute().getObjectID(), attrValue));
        }

        String refPropSourceAttId = "";
        // A link row is turned into a version row: its source attribute and link uid are kept, id
        // becomes the linked version, and hasRefProps is forced so the reference-only fallback
        // applies even with no loaded properties.
        if (type == RFDataObjectTypeEnum.REFPROPLINK) {
            refPropSourceAttId = bulkData.docRefAttrIdToSourceAttributeId.get(id);
            refPropLinkUid = type.toTypedId(id);
            id = bulkData.docRefAttrIdToDocVersionId.get(id);
            type = RFDataObjectTypeEnum.DOCVERSIONS;
            rowType = RFDataObjectTypeEnum.DOCVERSIONS;
            hasRefProps = true;
        }
        // A composite uid with a link but no versionUid can only ever show reference fields.
        if (refPropLinkUid != null && !IdGenerator.isIDFormat(id) && ItemUidUtils.extractInfo(id, "versionUid") == null) {
            // Reference entry without an underlying document version: only the reference fields are shown.
            hasRefProps = true;
        }

        // Composite ids supply the context and source attribute; for plain ids contextuid stays
        // empty, and for composite ids the source attribute read here replaces any value set in
        // the link branch above.
        String contextuid = "";
        if (id != null && !IdGenerator.isIDFormat(id)) {
            contextuid = ItemUidUtils.extractInfo(id, "contextUid");
            refPropSourceAttId = TypedIdEncoding.extractId(ItemUidUtils.extractInfo(id, "attributeUid"));
        }
        // Read with the unreduced id, matching how rowToPrimaryProjectIdMap is keyed.
        String rawPrimaryProjectId = bulkData.rowToPrimaryProjectIdMap.get(id);
        id = ItemUidUtils.extractDocRefEntryVersionUid(id);
        List<String> docProjectIds = bulkData.docToProjectList.get(id);
        // Non-null only when the row's primary project is one of this version's projects; it marks
        // the document as living in the current project and is the project passed to the edit
        // checks.
        String genuinePrimaryProjectId = resolveGenuinePrimaryProjectId(bulkData, id, rawPrimaryProjectId);
        boolean isDocInCurrentProject = genuinePrimaryProjectId != null;
        // A version present in more than one project counts as linked.
        boolean isLinkedDocument = docProjectIds != null && docProjectIds.size() > 1;
        // Captured after reduction, so attribute entries point their document references back at
        // the plain version.
        RFDataObjectTypeEnum docsReferenceParentType = type;
        String docsReferenceParentId = id;

        // Composite ids may carry an upload id, which the row exposes as an "upload" uid link.
        String uploadid = null;
        if (id != null && !IdGenerator.isIDFormat(id) ) {
            uploadid = ItemUidUtils.extractInfo(id, "uploadid");
            if (StringUtils.checkForValue(uploadid)) {
                row.putUidLink("upload", uploadid);
            }
        }
        // An empty link uid is not written.
        if (StringUtils.checkForValue(refPropLinkUid)) {
            row.putUidLink("proplink", refPropLinkUid);
        }
        String docRefsCopiedByVersionUid =  null;

        // Rows without a real id (e.g. copied document references) pass their typed id on to the attribute entries
        if (id != null  && !IdGenerator.isIDFormat(id)) {
            docRefsCopiedByVersionUid = type.toTypedId(id);
        }

        // A null id (a document without a version, or a link without a target) gets no docversion
        // link.
        if (id != null) {
            row.putUidLink("docversion", type.toTypedId(id));
        }
        row.putMetaData("primaryinfo", "docversioninfo");

        List<SearchField> fields = bulkData.fields;
        DocVersionView docVerView = bulkData.docVersionViewMap.get(id);
        // Without a version view no document data exists; reference-only rows are still filled
        // from refProps and count as filled, all others are reported unfilled.
        if (docVerView == null) {
            if (hasRefProps) {
                // no document version view: only the reference properties can be shown
                fillRowCellsOnlyForReferenceProperties(id, row, bulkData, refProps, contextuid, refPropSourceAttId, rawPrimaryProjectId);
                // Restriction scripts for reference-only rows are keyed by the source attribute,
                // not by the version.
                putAttributeValueRestrictionScriptsForReferenceProperties(row,
                        bulkData.referenceCategoriesInformation.cascadingListConfigurationsMap.get(refPropSourceAttId),
                        bulkData.referenceCategoriesInformation.restrictedByAttributesInSameContextMap.get(refPropSourceAttId),
                        bulkData.referenceCategoriesInformation.restrictedAttributesToCorrectMap.get(refPropSourceAttId));
                return true;
            } else {
                return false;
            }
        }

        // A view without a version or a document cannot produce a row.
        DocVersion docVersion = docVerView.getDocVersion();
        if (docVersion == null) {
            return false;
        }

        Document doc = docVerView.getDoc();
        if (doc == null) {
            return false;
        }
        // An empty map lets the attribute branches below treat a missing entry as "no values"
        // without null checks.
        Map<String, BaseAttrValue> attrs = bulkData.attrValueMap.get(id);
        if (attrs == null) {
            attrs = new HashMap<>();
        }
        // May be null; every use below guards against that.
        DocTask docTask = bulkData.docTasks.get(id);

        // link the row to its document
        row.putUidLink("document", RFDataObjectTypeEnum.DOCUMENTS.toTypedId(doc.getObjectID()));


        // Project used for single-project actions and permission checks: the genuine primary
        // project, otherwise the first listed project, otherwise null. Example: raw primary X with
        // projects [A, B] has no genuine primary, so A is used.
        String projectIdForSingleProjectActions = genuinePrimaryProjectId != null ? genuinePrimaryProjectId : (docProjectIds != null && !docProjectIds.isEmpty() ? docProjectIds.get(0) : null);
        try {
            // Everything from here to the catch belongs to the basic part of the row; any
            // RuntimeException in it makes the whole row count as unfilled.
            RFDataValue basicinfo = row.addCell("docversioninfo").addValue();
            basicinfo.setValue("uid", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(id));
            // The raw id is exposed only for real ids; composite uids appear through "uid" alone.
            if (IdGenerator.isIDFormat(id))
                basicinfo.setValue("id", id);
            if (IdGenerator.isIDFormat(docVersion.getDocumentID()))
                basicinfo.setValue("document_id", docVersion.getDocumentID());
            basicinfo.setValue("document_name", doc.getName());
            basicinfo.setValue("name", doc.getName());
            basicinfo.setValue("doctype_id", docVersion.getDocTypeID());
            basicinfo.setValue("doc_lockedby", doc.getCheckedOwnerID());
            basicinfo.setValue("approval_cycle_state", DocVersionXml.getApprovalCycle(docVersion.getApprovalCycle()));
            basicinfo.setValue("approval_state", docVersion.getApprovalStatus());
            if (IdGenerator.isIDFormat(projectIdForSingleProjectActions)) {
                basicinfo.setValue("doc_firstproject_id", projectIdForSingleProjectActions);
            }
            basicinfo.setValue("isLinkedDocument", isLinkedDocument);
            // Re-runs the permission check with the reduced id and the possibly rewritten type,
            // and stores the answer as "1" or "0".
            basicinfo.setValue("isViewable", hasViewPermission(id, bulkData, type, rowType, true) ? "1" : "0");
            basicinfo.setValue("doc_task_successful", docTask != null && docTask.taskSuccessOrWarning() ? "1" : "0");
            // The latest version is the one whose counter equals the document's last version
            // index.
            basicinfo.setValue("islatest", doc.getLastVersionIndex() == docVersion.getVersionCounter() ? "1" : "0");
            basicinfo.setValue("document_is_url", doc.isUrl() ? "1" : "0");

            RFDataValue actionsinfo = row.addCell("actionsdata").addValue();

            // Tags are collected in order and joined with ";" into one value, for example
            // "type_doc;doc_notURL;doc_notLocked;created;doc_islatest".
            List<String> actiontags = new ArrayList<>();
            // Computed once and reused for several tags and for canDuplicate.
            boolean canEditParentContextAttributes = canEditParentContextAttributes(bulkData, contextuid, rawPrimaryProjectId);
            actiontags.add("type_doc");
            if (docVersion.getHas3DView())
                actiontags.add("doc_has3Dview");
            if (!doc.isUrl())
                actiontags.add("doc_notURL");
            // A document counts as unlocked when its checked-out owner is not an id, which
            // includes null or empty.
            if (!IdGenerator.isIDFormat(doc.getCheckedOwnerID()))
                actiontags.add("doc_notLocked");
            if (bulkData.docVersionsWhereUserIsProjMgr.contains(docVersion.getObjectID())) {
                actiontags.add("doc_mgrInOneOfProjects");
            }
            // The bulk-data flag hideApprovalOutsideViewer is passed on, so the same version can
            // lose this tag depending on how the bulk data was set up.
            if (canUserApproveOutsideViewer(docVersion, docTask, bulkData.hideApprovalOutsideViewer)) {
                actiontags.add("doc_userCanApprove");
            }

            // Exactly one of "created" and "not_created" is always added.
            if (!ItemUidUtils.isNewDocument(id)) {
                actiontags.add("created");
            } else {
                actiontags.add("not_created");
            }

            // Duplicating needs all of: a cloneable id, the document being in the current project,
            // editable parent attributes, and either a new document or download plus
            // add-in-same-folder rights in the single-action project.
            boolean canDuplicate = (ItemUidUtils.isCloneableDocument(id) && isDocInCurrentProject)
                                            && canEditParentContextAttributes
                                            && (ItemUidUtils.isNewDocument(id) ||  (bulkData.canDownloadDocument(id, projectIdForSingleProjectActions) && (bulkData.canAddInSameFolder(id, projectIdForSingleProjectActions))));

            if (canDuplicate) {
                actiontags.add("can_duplicate");
            }

            if (doc.getLastVersionIndex() == docVersion.getVersionCounter()) {
                actiontags.add("doc_islatest");
            } else {
                actiontags.add("doc_isnotlatest");
            }

            if (canEditParentContextAttributes) {
                actiontags.add("type_caneditparentattributes");
            }

            // can edit parent attributes or is not a reference entry
            if (canEditParentContextAttributes || !StringUtils.checkForValue(refPropSourceAttId)) {
                actiontags.add("type_caneditparenttable");
            }

            // Check-in rights are checked against the single-action project, so a linked document
            // can lose the tag when its first project denies upversioning.
            if (bulkData.canUpversionDocument(id, projectIdForSingleProjectActions)) {
                actiontags.add("can_checkin");
            }
            // The joined string is the only form in which the tags reach the row.
            actionsinfo.setValue("tags", org.apache.commons.lang3.StringUtils.join(actiontags, ";"));
            actionsinfo.setValue("doctype_id", docVersion.getDocTypeID());
            actionsinfo.setValue("doc_lockedby", doc.getCheckedOwnerID());

            // The thumbnail cell always exists for a filled row, even when its ids are empty.
            RFDataValue thumbnailcolumn = row.addCell("thumbnail").addValue();

            String thumbName = doc.getName();
            String thumbDocId = null;
            String docVersionIdForThumbnail = null;
            boolean docTaskSuccess = docTask != null && docTask.taskSuccessOrWarning();
            boolean isLatestVersion = doc.getLastVersionIndex() == docVersion.getVersionCounter();
            // Only composite uids can be external; a real id never is.
            boolean isExternalThumbnail = !IdGenerator.isIDFormat(id) && ItemUidUtils.getExternalId(id) != null;

            // thumbDocId stays null for documents whose id is not a real id.
            if (IdGenerator.isIDFormat(docVersion.getDocumentID())) {
                thumbDocId = docVersion.getDocumentID();
            }

            // A new document has no stored version yet, so the thumbnail uses the version it was
            // created from, and an empty string when there is none, so the "id" value is never
            // null.
            if (ItemUidUtils.isNewDocument(docVersion.getObjectID())) {
                docVersionIdForThumbnail = ItemUidUtils.getSourceId(docVersion.getObjectID());
                if (docVersionIdForThumbnail == null) {
                    docVersionIdForThumbnail = "";
                }
            } else {
                docVersionIdForThumbnail = docVersion.getObjectID();
            }
            thumbnailcolumn.setValue("name", thumbName);
            thumbnailcolumn.setValue("id", docVersionIdForThumbnail);
            thumbnailcolumn.setValue("is_external_thumbnail", isExternalThumbnail ? "1" : "0");
            // Big thumbnails are offered only when the document has an encoded thumbnail URL.
            thumbnailcolumn.setValue("supports_big_thumbnail", StringUtils.checkForValue(doc.getEncodedThumbnailUrl()) ? "1" : "0");
            thumbnailcolumn.setFunctionValue("thumbnail_url", FunctionValueDocumentThumbnail.generate(
                    thumbDocId, docVersionIdForThumbnail,
                    thumbName,
                    docVersion.getDocTypeID(),
                    doc.isUrl(),
                    doc.getEncodedThumbnailUrl(),
                    docTaskSuccess,
                    isLatestVersion, isExternalThumbnail));

        } catch (RuntimeException ex) {
            // Logs the failure and reports the row as unfilled, so callers get no partial basic
            // data marked as success.
            log.log(Level.SEVERE, "Failed to generate data - basic document information", ex);
            return false;
        }

        // One cell per requested field. Each cell is added before dispatch, so fields that produce
        // no value (or hit a continue) still leave an empty cell. Branches are tried in order, and
        // the ROMD tag test comes before db_attrcategory, ATTRIBUTE, REFERENCEPROP and the later
        // id tests, so those never see ROMD fields.
        for (SearchField field : fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            String columnid = field.getFieldId();
            try {
                RFDataCell cell = row.addCell(columnid);
                // Auto-named documents never get editable names; otherwise the name is editable
                // with document-info rights, and a new document that is not just a new version is
                // forced editable.
                if (localfieldid.equals("db_name")) {
                    if (!bulkData.isAutoNamed.getOrDefault(id, false)) {
                        if (bulkData.canEditDocumentInformation(id, genuinePrimaryProjectId)) {
                            cell.putMetaData("is_editable", "1");
                        }

                        if (ItemUidUtils.isNewDocument(id) && !ItemUidUtils.isNewDocumentVersion(id)) {
                            cell.putMetaData("force_editable", "1");
                        }
                    }
                    RFDataValue namecolumn = cell.addValue();
                    namecolumn.setValue("value", doc.getName());
                    namecolumn.setValue("docuid", RFDataObjectTypeEnum.DOCUMENTS.toTypedId(doc.getObjectID()));
                    if (IdGenerator.isIDFormat(id)) {
                        namecolumn.setValue("docversionid", id);
                    }
                    if (IdGenerator.isIDFormat(doc.getObjectID()))
                        namecolumn.setValue("document_id", doc.getObjectID());
                    namecolumn.setValue("uid", TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, id));
                    namecolumn.setValue("doclocked", StringUtils.checkForValue(doc.getCheckedOwnerID()) ? "1" : "0" );

                    // Annotation is flagged only when a doc task exists and reports a positive
                    // annotation count.
                    namecolumn.setValue("hasAnnotation", docTask != null && docTask.getAnnotation() > 0 ? "1" : "0" );
                    namecolumn.setValue("hasPDFAnnotations", docVersion.getPDFForProofing() == 3 ? "1" : "0" );

                } else if (localfieldid.equals("db_orig_file_name")) {
                    RFDataValue columnentry = cell.addValue();
                    columnentry.setValue("value", docVersion.getOrigFileName());
                } else if (localfieldid.equals("pcm_db_discussionCount")) {
                    RFDataValue val = cell.addValue();
                    val.setValue(RES_DISC_COUNT, bulkData.discussionThreads.get(docVersion.getObjectID()).size());
                    val.setValue(RES_ALL_DISC_RESOLVED, DiscussionUtils.isAllDiscussionsResolved(bulkData.discussionThreads.get(docVersion.getObjectID()), null, null, null, null));
                } else if (localfieldid.equals("scripts")) {
                    // The scripts column carries no value of its own; it adds restriction scripts
                    // for the version's attributes, for the source attribute's reference
                    // properties when the row is a reference entry, and remove scripts for every
                    // document-reference attribute of the version.
                    putAttributeValueRestrictionScripts(type, row, bulkData.attributeCategoriesInformation.cascadingListConfigurationsMap.get(id),
                            bulkData.attributeCategoriesInformation.restrictedByAttributesInSameContextMap.get(id),
                            bulkData.attributeCategoriesInformation.restrictedAttributesToCorrectMap.get(id));
                    if (StringUtils.checkForValue(refPropSourceAttId)) {
                        putAttributeValueRestrictionScriptsForReferenceProperties(row,
                                bulkData.referenceCategoriesInformation.cascadingListConfigurationsMap.get(refPropSourceAttId),
                                bulkData.referenceCategoriesInformation.restrictedByAttributesInSameContextMap.get(refPropSourceAttId),
                                bulkData.referenceCategoriesInformation.restrictedAttributesToCorrectMap.get(refPropSourceAttId));
                    }
                    putRestrictedRemoveScriptsForAllDocumentReferenceAttributes(type, row, bulkData.attributeCategoriesInformation.documentReferenceAttributesMap.get(id), bulkData.attributeCategoriesInformation.documentReferencesWithRefPropRestrictedByAttributesInParentContextMap);
                } else if (localfieldid.equals("db_author")) {
                    // Author cells stay empty when the author is not in docVerAuthors or has no
                    // user; a delegate is shown only when its id is real and its view is loaded.
                    String authorId = docVersion.getAuthorID();
                    UserView userView = bulkData.docVerAuthors.get(authorId);
                    if (userView == null) {
                        continue;
                    }
                    User author = userView.getUser();
                    if (author == null) {
                        continue;
                    }
                    User delegateAuthor = null;
                    String authorDelegateId = docVersion.getDelegateID();
                    if (IdGenerator.isIDFormat(authorDelegateId)) {
                        UserView delegateUserView = bulkData.docVerAuthors.get(authorDelegateId);
                        if (delegateUserView != null) {
                            delegateAuthor = delegateUserView.getUser();
                        }
                    }
                    RFDataValue columnentry = cell.addValue();
                    putUserAndDelegateInColumnEntry(author, delegateAuthor, columnentry);
                } else if (localfieldid.equals("db_author_location")) {
                    // The location is written only when the author's location view exists and
                    // reports itself loaded.
                    String authorId = docVersion.getAuthorID();
                    UserView userView = bulkData.docVerAuthors.get(authorId);
                    if (userView == null) {
                        continue;
                    }
                    LocationView authorlocation = userView.getLocationView();
                    if (authorlocation != null && authorlocation.isLoaded()) {
                        RFDataValue columnentry = cell.addValue();
                        putCompanyLocationInColumnEntry(authorlocation.getCompany(), authorlocation.getLocation(), columnentry);
                    }
                } else if (localfieldid.equals("db_description")) {
                    // New documents always have an editable description; others need document-info
                    // rights in the genuine primary project. Empty descriptions give no value.
                    if (bulkData.canEditDocumentInformation(id, genuinePrimaryProjectId) || ItemUidUtils.isNewDocument(id)) {
                        cell.putMetaData("is_editable", "1");
                    }

                    if (StringUtils.checkForValue(doc.getDescription())) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", doc.getDescription());
                    }
                } else if (localfieldid.equals("db_auto_expand")) {
                    RFDataValue columnentry = cell.addValue();
                    // New documents are auto-expanded; all others get false.
                    columnentry.setValue("value", Boolean.valueOf(ItemUidUtils.isNewDocument(id)));
                } else if (localfieldid.equals("db_realDocCreateDate")) {
                    // The real creation date uses the version's created date, while db_createDate
                    // below uses its modification timestamp.
                    RFDataValue columnentry = cell.addValue();
                    putDateInColumnEntry(docVersion.getCreatedDate(), columnentry);
                } else if (localfieldid.equals("db_createDate")) {
                    RFDataValue columnentry = cell.addValue();
                    putDateInColumnEntry(docVersion.getModTimeStamp(), columnentry);
                } else if (localfieldid.equals("db_contentLanguage")) {
                    // Languages come from textcontentLanguage for one fixed doc type id and from
                    // the SC_LANGUAGE attribute value for another; any other doc type gives an
                    // empty cell. Each language becomes its own value.
                    String docVersionId = docVersion.getObjectID();
                    String docTypeId = docVersion.getDocTypeID();
                    List<String> languageList = new ArrayList<>();
                    String langAttribute = AttributeDB.findAttributeByName("SC_LANGUAGE").getObjectID();
                    if ("00001_0000000019".equals(docTypeId)) {
                        languageList.addAll(bulkData.textcontentLanguage.get(docVersionId));
                    } else if ("00001_0000000022".equals(docTypeId)) {
                        if (attrs.containsKey(langAttribute)) {
                            languageList.add(attrs.get(langAttribute).getValueAsString());
                        }
                    }
                    languageList.stream().forEach(language -> {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", language);
                    });
                } else if (localfieldid.equals("db_contentType")) {
                    // The value is always added, but it gets content only for the same two doc
                    // type ids; segments of the first type are told apart through the isSegment
                    // map.
                    String docVersionId = docVersion.getObjectID();
                    String docTypeId = docVersion.getDocTypeID();
                    RFDataValue columnentry = cell.addValue();
                    if ("00001_0000000019".equals(docTypeId)) {
                        Boolean isSegment = bulkData.isSegment.get(docVersionId);
                        if (isSegment != null && isSegment) {
                            columnentry.setValue("value","text_segment");
                            columnentry.setFunctionValue("translation", FunctionValueTranslated.translate("TEXT_SEGMENT"));
                        } else {
                            columnentry.setValue("value","text_content");
                            columnentry.setFunctionValue("translation", FunctionValueTranslated.translate("TEXT_CONTENT"));
                        }
                    } else if ("00001_0000000022".equals(docTypeId)) {
                        columnentry.setValue("value","structured_content");
                        columnentry.setFunctionValue("translation", FunctionValueTranslated.translate("STRUCTURED_CONTENT"));
                    }
                } else if (localfieldid.equals("db_approval_status")) {
                    // The user counts as approver when the version is on their to-do list;
                    // change-approval permission is read for the single-action project, so it can
                    // differ between projects of a linked document.
                    boolean isApprover = bulkData.userToDoList.get(docVersion.getObjectID()) != null;
                    boolean isApprovalOwner = bulkData.docVersionsWhereUserCanChangeApprovalCycle.contains(docVersion.getObjectID());
                    boolean hasChangeApprovalPerm = docVerView.getPerm(projectIdForSingleProjectActions).isChangeApproval();
                    boolean isProjMgrInOneOfProjects = bulkData.docVersionsWhereUserIsProjMgr.contains(docVersion.getObjectID());
                    boolean defApprovalSetupExists = false;
                    RFDataValue columnentry = cell.addValue();
                    if (IdGenerator.isIDFormat(id)) {
                        columnentry.setValue("id", id);
                    }
                    columnentry.setValue("name", doc.getName());
                    columnentry.setValue("approval_cycle_state", DocVersionXml.getApprovalCycle(docVersion.getApprovalCycle()));
                    columnentry.setValue("approval_state", docVersion.getApprovalStatus());
                    columnentry.setValue("document_is_url", doc.isUrl() ? "1" : "0");
                    columnentry.setValue("is_doc_approver", isApprover ? "1" : "0");
                    columnentry.setValue("is_approval_owner", isApprovalOwner ? "1" : "0");
                    columnentry.setValue("has_change_approval_permission", hasChangeApprovalPerm ? "1" : "0");
                    columnentry.setValue("is_project_manager_current_project", isProjMgrInOneOfProjects ? "1" : "0");
                    columnentry.setValue("def_approval_setup_exists", defApprovalSetupExists ? "1" : "0");

                    short cycle = docVersion.getApprovalCycle();
                    String status = docVersion.getApprovalStatus();
                    // The displayed value is the index status derived from the approval cycle and
                    // status together, while the raw pair is exposed separately above.
                    String indexStatus = IndexConstants.getDocApprovalStatusFromStatusAndCycle(cycle, status);
                    columnentry.setValue("value", indexStatus);

                } else if (localfieldid.equals("db_approval_info")) {
                    RFDataValue columnentry = cell.addValue();
                    // Conditional approval is "1" only when the view has approval data and that
                    // data allows it.
                    columnentry.setValue("isConditionalApprovalAllowed", docVerView.getDocVersionApproval() != null && docVerView.getDocVersionApproval().getCondApprovalAllowed() ? "1" : "0");
                    columnentry.setValue("isWorkflowManaged", docVerView.isWorkflowManaged());
                } else if (localfieldid.equals("db_approval_on_todo_list")) {
                    RFDataValue columnentry = cell.addValue();
                    columnentry.setValue("value", bulkData.userToDoList.get(docVersion.getObjectID()) != null ? "1" : "0");
                } else if (localfieldid.equals("db_approval_info_new_version")) {
                    RFDataValue columnentry = cell.addValue();
                    // Each flag is written only when its map has an entry for the version, so the
                    // client can tell "unknown" from false.
                    if (bulkData.hasMilestoneForApprovalMap.containsKey(id)) {
                        columnentry.setValue("hasMilestonesForApproval", bulkData.hasMilestoneForApprovalMap.get(id));
                    }

                    if (bulkData.hasChangeApprovalPermissionMap.containsKey(id)) {
                        columnentry.setValue("hasChangeApproval", bulkData.hasChangeApprovalPermissionMap.get(id));
                    }
                } else if (localfieldid.equals("db_startDate")) {
                    // A start date needs both a cycle other than -1 and a known duration.
                    if (docVersion.getApprovalCycle() != -1) {
                        if (bulkData.approvalDurationMap.containsKey(docVersion.getObjectID())) {
                            RFDataValue columnentry = cell.addValue();
                            Duration duration = bulkData.approvalDurationMap.get(docVersion.getObjectID());
                            putDateInColumnEntry(duration.getInitalDate(), columnentry);
                        }
                    }
                } else if (localfieldid.equals("db_dueDate")) {
                    Timestamp duedate = bulkData.approvalDueDateMap.get(docVersion.getObjectID());
                    if (duedate != null) {
                        RFDataValue columnentry = cell.addValue();
                        putDateInColumnEntry(duedate, columnentry);
                        // Completion is flagged with the same cycle value 2 that gates
                        // db_approval_date below.
                        boolean completed = docVersion.getApprovalCycle() == 2;
                        columnentry.setValue("completed", (completed ? "1" : "0"));
                    }
                } else if (localfieldid.equals("db_approval_date")) {
                    if (docVersion.getApprovalCycle() == 2) {
                        Timestamp lModDate = docVerView.getDocVersionApproval().getModTimeStamp();
                        // A null or zero timestamp produces no value.
                        if (null != lModDate && lModDate.getTime() != 0) {
                            RFDataValue columnentry = cell.addValue();
                            putDateInColumnEntry(lModDate, columnentry);
                        }
                    }
                } else if (localfieldid.equals("db_completedDate")) {
                    // Only approved versions with a known end date get a completed date.
                    if (docVersion.isApproved()) {
                        if (bulkData.approvalDurationMap.containsKey(docVersion.getObjectID())) {
                            Duration duration = bulkData.approvalDurationMap.get(docVersion.getObjectID());
                            if (duration.getEndDate() != null) {
                                RFDataValue columnentry = cell.addValue();
                                putDateInColumnEntry(duration.getEndDate(), columnentry);
                            }
                        }
                    }
                } else if (localfieldid.equals("db_approvalstage")) {
                    if (bulkData.approvalInfoMap.containsKey(docVersion.getObjectID())) {
                        DocVersionApprovalInfo docVersionApprovalInfo = bulkData.approvalInfoMap.get(docVersion.getObjectID());
                        // Empty stage names are not shown.
                        if (StringUtils.checkForValue(docVersionApprovalInfo.getStageName())) {
                            RFDataValue columnentry = cell.addValue();
                            columnentry.setValue("value", docVersionApprovalInfo.getStageName());
                        }
                    }
                } else if (localfieldid.equals("db_pendingapprovers")) {
                    // One value per pending approver. Users, groups and roles are resolved against
                    // the bulk maps; a role assignment is looked up only when the approver is a
                    // role with neither user nor group, keyed by the approval's project id and the
                    // role id.
                    if (bulkData.approvalInfoMap.containsKey(docVersion.getObjectID())) {
                        List<ComplexStageApprover> stageApprovers = bulkData.pendingApprovalMap.get(docVersion.getObjectID());
                        // List can be null
                        if (stageApprovers != null) {
                            for (ComplexStageApprover complexStageApprover : stageApprovers) {
                                RFDataValue columnentry = cell.addValue();
                                User assignedUser = complexStageApprover.getRealAssignedUser(bulkData.usersInPendingApprovalsById);
                                Group assignedGroup = complexStageApprover.getAssignedGroup(bulkData.groupsInPendingApprovalsById);
                                Group assignedRole = complexStageApprover.getAssignedRole(bulkData.groupsInPendingApprovalsById);
                                User forwardedByUser = complexStageApprover.getForwardedByUser(bulkData.usersInPendingApprovalsById);
                                User forwardedByDelegate = complexStageApprover.getForwardedByDelegate(bulkData.usersInPendingApprovalsById);
                                DocVersionApprovalInfo approvalInfo = bulkData.approvalInfoMap.get(docVersion.getObjectID());
                                Timestamp forwardedActiveUntil = complexStageApprover.getForwardedActiveUntil();
                                RoleAssignmentDataView roleAssignmentDataView = null;
                                if (assignedUser == null && assignedGroup == null && assignedRole != null) {
                                    Pair<String, String> roleAssignmentId = new Pair<>(approvalInfo.getProjectID(), assignedRole.getId());
                                    roleAssignmentDataView = bulkData.roleAssigmentsForApprovals.get(roleAssignmentId);
                                }
                                putApprovalOwner(columnentry, assignedUser, assignedGroup, assignedRole, roleAssignmentDataView, complexStageApprover.originalApproverType(), forwardedByUser, forwardedByDelegate, forwardedActiveUntil, true);
                            }
                        }
                    }
                } else if (localfieldid.equals("db_approval_reasonsforrejection_all")) {
                    // The "all" variant is keyed by document id and so covers every version, while
                    // the "latest" variant below is keyed by version id.
                    if (bulkData.submittedApprovalsMapDocs.containsKey(docVersion.getDocumentID())) {
                        List<Pair<String, String>> reasons = bulkData.submittedApprovalsMapDocs.get(docVersion.getDocumentID());
                        putReasonsForRejectionInfoInColumnEntry(cell, reasons);
                    }
                } else if (localfieldid.equals("db_approval_reasonsforrejection_latest")) {
                    if (bulkData.submittedApprovalsMapDocVersions.containsKey(docVersion.getObjectID())) {
                        List<Pair<String, String>> reasons = bulkData.submittedApprovalsMapDocVersions.get(docVersion.getObjectID());
                        putReasonsForRejectionInfoInColumnEntry(cell, reasons);
                    }
                } else if (localfieldid.equals("db_duration")) {
                    // Durations are written as Double strings, for example 2.5 becomes "2.5".
                    if (bulkData.approvalDurationMap.containsKey(docVersion.getObjectID())) {
                        RFDataValue columnentry = cell.addValue();
                        Duration duration = bulkData.approvalDurationMap.get(docVersion.getObjectID());
                        columnentry.setValue("value", Double.toString(duration.getDuration()));
                    }
                } else if (localfieldid.equals("db_timeLeft")) {
                    if (bulkData.approvalDurationOverdueMap.containsKey(docVersion.getObjectID())) {
                        RFDataValue columnentry = cell.addValue();
                        Duration duration = bulkData.approvalDurationOverdueMap.get(docVersion.getObjectID());
                        columnentry.setValue("value", Double.toString(duration.getDuration()));
                    }
                } else if (localfieldid.equals("db_version_used_in")) {
                    RFDataValue columnentry = cell.addValue();
                    // A version missing from versionUsedInMap counts as not used; the translation
                    // key is built from the upper-cased value, for example
                    // SEARCH_VERSIONUSEDIN_RESULTS_DOCREFONLY.
                    DPDocVersionBulkData.VersionUsedIn versionUsedIn = bulkData.versionUsedInMap.get(docVersion.getObjectID());
                    String value = null;
                    if (versionUsedIn == null) {
                        value = "notused";
                    } else if (versionUsedIn == DPDocVersionBulkData.VersionUsedIn.PROJECT) {
                        value = "project";
                    } else if (versionUsedIn == DPDocVersionBulkData.VersionUsedIn.DOCREFONLY) {
                        value = "docrefonly";
                    }
                    columnentry.setValue("value", value);
                    columnentry.setFunctionValue("translation", FunctionValueTranslated.translate("SEARCH_VERSIONUSEDIN_RESULTS_" + value.toUpperCase()));
                } else if (localfieldid.equals("db_revision")) {
                    RFDataValue columnentry = cell.addValue();
                    columnentry.setValue("value", DocVersion.getRevisionLetter(docVersion.getRevision()));
                } else if (localfieldid.equals("db_version")) {
                    RFDataValue columnentry = cell.addValue();
                    columnentry.setValue("value", "" + docVersion.getVersionCounter());
                } else if (localfieldid.equals("db_approval_versions_count")) {
                    RFDataValue columnentry = cell.addValue();
                    // Counted per document, with 0 when the document has no entry.
                    columnentry.setValue("value", "" + String.valueOf(bulkData.approvalVersions.getOrDefault(docVersion.getDocumentID(), 0)));
                } else if (localfieldid.equals("db_versioncomment")) {
                    if (StringUtils.checkForValue(docVersion.getComments())) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", docVersion.getComments());
                    }
                } else if (localfieldid.equals("db_char")) {
                    // Characteristics belong to the document, not the version; a document without
                    // them leaves the cell empty.
                    List<Characteristic> docChars = bulkData.documentCharacteristics.get(doc.getObjectID());
                    if (docChars == null) continue;
                    for (Characteristic ch : docChars) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", ch.getName());
                        columnentry.setValue("id", ch.getObjectID());
                    }
                } else if (localfieldid.equals("db_docsize")) {
                    RFDataValue columnentry = cell.addValue();
                    // The file size is truncated to a whole number before being written as text.
                    columnentry.setValue("value", String.valueOf((long)docVersion.getFileSize()));
                } else if (localfieldid.equals("db_check_and_register_status")) {
                    RFDataValue columnentry = cell.addValue();
                    // Only versions with a stored check-and-register status get content; the value
                    // entry is added either way.
                    String checkAndRegisterStatus = bulkData.docCheckAndRegisterStatus.get(id);
                    if (checkAndRegisterStatus != null) {
                        CheckAndRegStatusEnum status = CheckAndRegStatusEnum.fromId(checkAndRegisterStatus);
                        columnentry.setValue("value", status.getStatus());
                        columnentry.setFunctionValue("statusName", FunctionValueTranslated.translate(status.getStatusLangStr()));
                        columnentry.setValue("statusIconName", status.getIconName());
                    }
                } else if (localfieldid.equals("db_folders")) {
                    // Projects are listed with the single-action project first; each project then
                    // gets one value holding its folder name, or an empty string for the root
                    // folder or a missing one. Example: projects [A, B], single-action project B,
                    // folders {A→"Art"} give "" then "Art".
                    List<String> projectIds = bulkData.docToProjectList.get(id);
                    if (StringUtils.checkForValue(projectIdForSingleProjectActions)) {
                        projectIds = new ArrayList<>(projectIds);
                        projectIds.remove(projectIdForSingleProjectActions);
                        projectIds.add(0, projectIdForSingleProjectActions);
                    }
                    Map<String, String> folderIds = bulkData.folderMap.get(id);
                    if (folderIds != null) {
                        for (String projectId : projectIds) {
                            String folderId = folderIds.get(projectId);
                            Folder folder = StringUtils.checkForValue(folderId) ? bulkData.folders.get(folderId) : null;
                            RFDataValue columnentry = cell.addValue();
                            // Root or missing folder is shown as empty
                            String folderName = folder != null && !folder.getName().equalsIgnoreCase("ROOT") ? folder.getName() : "";
                            columnentry.setValue("value", folderName);
                        }
                    }
                } else if (field.getFieldTag() == SearchFieldGroupTag.ROMD) {
                    //skip, handled after this loop
                } else if (localfieldid.equals("db_attrcategory")) {
                    // A version without an attribute category leaves the cell empty.
                    String categoryID = docVerView.getDocVersion().getAttributeCategoryID();
                    if (StringUtils.checkForValue(categoryID)) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("id", categoryID);
                        columnentry.setFunctionValue("value", FunctionValueAttributeCategoryName.fromId(categoryID));
                    }

                } else if (field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE) {
                    String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
                    if (attrs.containsKey(attrId)) {
                        if (bulkData.attrIdsEditable.contains(attrId)
                                && bulkData.canEditDocumentAttributes(id, genuinePrimaryProjectId)) {
                            cell.putMetaData("is_editable", "1");
                        }
                        String restricedBy = bulkData.attributeCategoriesInformation.restrictedByAttributesInSameContextMap.getOrDefault(id, Collections.emptyMap()).get(attrId);
                        if (restricedBy != null) {
                            String restrictedByField = field.getFieldId().replace(attrId, restricedBy);
                            addRestrictedByAttributeInMeta(cell, restrictedByField);
                        }
                        CascadingListConfig cascadingListConfig = bulkData.attributeCategoriesInformation.getCascadingListConfigurationMapByAttributeId().getOrDefault(id, Collections.emptyMap()).get(attrId);
                        addCascadingConfigurationInMeta(cell, attrId, cascadingListConfig, attrs, "db_attr_");
                        boolean isMultiValue = bulkData.attributeCategoriesInformation.isMultiValueAttribute(id, attrId);
                        if (isMultiValue) {
                            setMultiValueDropdownEditor(cell, field.getJSEditorPluginForInlineEditingUI());
                        }
                        cell.getMetaData().setValue("att_is_multivalue", isMultiValue ? "1": "0");

                        boolean hasMigratedAttrCategory = bulkData.attributeCategoriesInformation.hasMigratedAttributeCategory(id);
                        if (hasMigratedAttrCategory) {
                            cell.getMetaData().setFunctionValue("acat_needmigrate", FunctionValueAttributeCategoryName.fromId(docVerView.getDocVersion().getAttributeCategoryID()));
                            cell.getMetaData().setValue("acat_needmigrate_id", docVerView.getDocVersion().getAttributeCategoryID());
                        }
                    }
                    // attributes are read-only when the approval status does not allow editing
                    if (!FeatureFlag.DASHBOARD_STILL_PARTIALLY_EDITABLE_ON_COMPLETED.value() && bulkData.cannotEditDocumentAttributesBecauseOfApprovalStatus(id)) {
                        cell.putMetaData("force_children_readonly", "1");
                    }
                    cell.putMetaData("att_in_attcategory", attrs.containsKey(attrId) ? "1" : "0");
                    // The reference mapping is prepared before the entries so putAttributeEntries
                    // can fill it for document-reference values.
                    RFDataValue referenceMap = initDocRefMappingInMeta(cell, field);
                    BaseAttrValue value = attrs.get(attrId);
                    if (value != null) {
                        if (!value.isEmptyValue(true)) {
                            // Empty values are skipped; the parent type, id, primary project and
                            // copied-by uid let document-reference entries point back at this row.
                            putAttributeEntries(value, cell, docsReferenceParentType, docsReferenceParentId, rawPrimaryProjectId, docRefsCopiedByVersionUid, referenceMap);
                        }
                    }
                } else if (field.getFieldTag() == SearchFieldGroupTag.REFERENCEPROP) {
                    String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);

                    if (bulkData.isFieldVisibleAndEditable(localfieldid) && StringUtils.checkForValue(contextuid)) {
                        cell.putMetaData("is_editable", canEditReferenceProperties(bulkData, contextuid, refPropSourceAttId, attrId, rawPrimaryProjectId) ? "1" : "0");
                    }

                    String restricedByParentContext = bulkData.referenceCategoriesInformation.restrictedRefPropByAttributesInParentContextMap.getOrDefault(refPropSourceAttId, Collections.emptyMap()).get(attrId);
                    String restricedBy = bulkData.referenceCategoriesInformation.restrictedByAttributesInSameContextMap.getOrDefault(refPropSourceAttId, Collections.emptyMap()).get(attrId);
                    if (restricedByParentContext != null) {
                        String restrictedByField = "db_attr_" + restricedByParentContext;
                        addRestrictedByAttributeInMeta(cell, restrictedByField, "reference_parent");
                    } else if (restricedBy != null) {
                        String restrictedByField = field.getFieldId().replace(attrId, restricedBy);
                        addRestrictedByAttributeInMeta(cell, restrictedByField);
                    }

                    CascadingListConfig cascadingListConfig = bulkData.referenceCategoriesInformation.getCascadingListConfigurationMapByAttributeId().getOrDefault(refPropSourceAttId, Collections.emptyMap()).get(attrId);
                    addCascadingConfigurationInMeta(cell, attrId, cascadingListConfig, referencePropertyMap, "db_refprop_");
                    if (bulkData.referenceCategoriesInformation.isMultiValueAttribute(refPropSourceAttId, attrId)) {
                        setMultiValueDropdownEditor(cell, field.getJSEditorPluginForInlineEditingUI());
                    }
                    if (bulkData.referenceCategoriesInformation.hasMigratedAttributeCategory(refPropSourceAttId)) {
                        String referenceCategoryId = bulkData.referenceCategoriesInformation.getAttributeCategoryId(refPropSourceAttId);
                        cell.getMetaData().setFunctionValue("acat_needmigrate", FunctionValueAttributeCategoryName.fromId(referenceCategoryId));
                        cell.getMetaData().setValue("acat_needmigrate_id", referenceCategoryId);
                    }
                    BaseAttrValue value = null;
                    // The first loaded property for this attribute is used; later duplicates are
                    // ignored.
                    for (BaseAttrValue attrValue : refProps) {
                        if (attrValue.getAttribute().getObjectID().equals(attrId)) {
                            value = attrValue;
                            break;
                        }
                    }
                    if (value != null) {
                        if (!value.isEmptyValue(true)) {
                            // Reference properties carry no parent information, so document
                            // references inside them are not linked back to this row.
                            putAttributeEntries(value, cell, null, null, null, null, null);
                        }
                    }
                } else if (localfieldid.equals("versions")) {
                    // The cell simply repeats this row's typed version id as its value.
                    RFDataValue latestVersion = cell.addValue();
                    latestVersion.setValue("value", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(id));
                } else if (localfieldid.equals("db_pcm_doc_name")) {
                    // The element type is read from this version's ROMD data and replaced by its
                    // readable form and colour when elementTypeMap knows it; version and revision
                    // both receive the version counter.
                    RFDataValue columnentry = cell.addValue();
                    String elementTypeStr = lookupElementTypeStr(bulkData, id);

                    ElementType elementType = bulkData.elementTypeMap.get(elementTypeStr);
                    String elementTypeColor = "";
                    if (elementType != null) {
                        elementTypeStr = elementType.getReadableForm();
                        elementTypeColor = elementType.getColor();
                    }
                    columnentry.setValue("elemType", elementTypeStr);
                    columnentry.setValue("elemTypeString", elementTypeStr);
                    columnentry.setValue("color", elementTypeColor);
                    String instanceSequence = getPCMInstanceSequence(refProps);
                    columnentry.setValue("docName", doc.getName());
                    if (IdGenerator.isIDFormat(docVersion.getObjectID()))
                        columnentry.setValue("docVerId", docVersion.getObjectID());
                    //Revision also uses the version counter
                    columnentry.setValue("version", "" + docVersion.getVersionCounter());
                    columnentry.setValue("revision", "" + docVersion.getVersionCounter());
                    columnentry.setValue("instanceSeq", instanceSequence);
                } else if (localfieldid.equals("ElementTypeColor")) {
                    RFDataValue columnentry = cell.addValue();
                    String elementTypeStr = lookupElementTypeStr(bulkData, id);

                    ElementType elementType = bulkData.elementTypeMap.get(elementTypeStr);
                    // Unknown element types leave the colour cell empty.
                    if (elementType != null)
                        columnentry.setValue("value", elementType.getColor());
                } else if (field.getFieldTag() == SearchFieldGroupTag.PCM && bulkData.loadFullPCMContentDelayed) {
                    RFDataCell pcmDataCell = row.addCell("db_pcm_data");
                    pcmDataCell.putMetaData("not_loaded", "1");
                } else if (localfieldid.equals("db_doc_download_count")) {
                    RFDataValue val = cell.addValue();
                    val.setValue("value", bulkData.docVersionDownloadCountMap.get(docVersion.getObjectID()).toString());
                } else if (localfieldid.equals("content_perspective")) {
                    // No value is added when the version has no stored perspective JSON.
                    String json = bulkData.contentPerspectiveJsonMap.get(docVersion.getObjectID());
                    if (json != null) {
                        RFDataValue columnentry = cell.addValue();
                        columnentry.setValue("value", json);
                    }
                }
            } catch (RuntimeException ex) {
                // Log and go on with the other columns of the row.
                log.log(Level.SEVERE, "Failed to generate data - column \"" + field.getFieldId() + "\" for document \"" + id + "\"", ex);
            }
        }

        // Filled from the ROMD pass and used afterwards to decide whether PCM language columns may
        // be edited; it stays empty when no ROMD data or no ElementType value is found.
        String elementType = "";
        // The whole ROMD and discussion part runs only when ROMD ids were loaded for this request.
        if (bulkData.romdIds.size() > 0) {
            try {
                String romdDocVersionId = id;
                // Composite uids read the ROMD data of the version they were copied from when a
                // source id exists, otherwise their own uid.
                if (!IdGenerator.isIDFormat(id)) {
                    String sourceId = ItemUidUtils.getSourceId(id);
                    if (StringUtils.checkForValue(sourceId)) {
                        romdDocVersionId = sourceId;
                    }
                }
                LucenePerspectiveData luceneData = bulkData.romdData.get(romdDocVersionId);
                if (luceneData != null) {
                    for (NameValuePair displayPair : luceneData.getDisplayValues()) {
                        String displayName = displayPair.getName();
                        // The "ink" display value is stored under the "inks" column.
                        if (displayName.equalsIgnoreCase("ink")) {
                            displayName = "inks";
                        }
                        RFDataValue columnentry = row.addCell(displayName).addValue();
                        columnentry.setValue("value", displayPair.getValue());
                        if ("ElementType".equals(displayName)) {
                            elementType = displayPair.getValue();
                        }
                        // The readable label is added only when the ElementType column is
                        // requested; unknown types fall back to the raw value.
                        if (bulkData.isFieldVisible("ElementType") && "ElementType".equals(displayName)) {
                            String label = bulkData.elementTypeMap.get(displayPair.getValue()) != null ? bulkData.elementTypeMap.get(displayPair.getValue()).getReadableForm() : displayPair.getValue();
                            columnentry.setValue("humanreadable", label);
                            columnentry.setValue("translation", label);
                        }
                    }
                }
            } catch (RuntimeException ex) {
                log.log(Level.SEVERE, "Failed to generate data - ROMD information for document \"" + id + "\"", ex);
            }
            // Mark the PCM language columns as editable without loading the PCM model.
            markPCMColumnsAsEditableWithoutLoadingPCMModel(row, fields, id, docVersion, elementType);

            // Discussion counts need a context that is a document version with a real id; the
            // threads read are those of that context version, not of this row.
            String contentId = TypedIdEncoding.extractId(contextuid);
            if (IdGenerator.isIDFormat(contentId) && TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.DOCVERSIONS, contextuid)) {
                Map<String, Boolean> discussionThreads = bulkData.discussionThreads.get(contentId);
                List<SearchField> pcmColumns = new ArrayList<>();
                for (SearchField field : fields) {
                    if (field.getFieldId().startsWith(RES_LANG_FIELDID_PREFIX)) {
                        pcmColumns.add(field);
                    }
                }
                // The PCM doc type is mapped to a display word by getDocType and passed in as a
                // fallback label.
                String contentDocType = bulkData.pcmDocTypeMap.get(id);
                String sequenceId = getPCMInstanceSequence(refProps);
                String elementTypeString = getElementTypeReadableForm(bulkData, id);
                addDiscussionCount(row, discussionThreads, pcmColumns, getDocType(contentDocType), elementTypeString, sequenceId);
            }
        }


        return true;
    }

    /**
     * Maps a lowercase PCM doc type to its display word, returning "" for null or empty input and
     * any unknown value unchanged; for example "images" becomes "Image" and "logo" stays "logo".
     */
    public static String getDocType(String docType) {
        if (!StringUtils.checkForValue(docType)) {
            return "";
        }
        return switch (docType) {
            case "barcode" -> "Barcode";
            case "symbols" -> "Symbol";
            case "text" -> "Text";
            case "table" -> "Table";
            case "images" -> "Image";
            default -> docType;
        };
    }

    /**
     * Mark PCM columns for language as 'is_editable' but DOES NOT load the PCM model.
     */
    private void markPCMColumnsAsEditableWithoutLoadingPCMModel(RFDataRow row, List<SearchField> fields, String id, final DocVersion docVersion, String elementType) {
        // Only language columns are touched. They become editable when an element type is known
        // and is not NUTRITION_FACTS; for a new document the first value of the matching
        // "<column>_status" cell, if that cell exists, is set to "draft".
        for (SearchField field : fields) {
            String columnid = field.getFieldId();
            try {
                if (isPCMLanguageColumnField(field)) {
                    RFDataCell cell = row.addCell(columnid);
                    if (StringUtils.checkForValue(elementType) && !"NUTRITION_FACTS".equals(elementType)) {
                        cell.putMetaData("is_editable", "1");

                        if (ItemUidUtils.isNewDocument(docVersion.getObjectID())) {
                            RFDataCell statusCell = row.getDataCells().get(columnid + "_status");
                            if (statusCell != null) {
                                RFDataValue statusValue = statusCell.getValues().get(0);
                                statusValue.setValue("value", "draft");
                            }
                        }
                    }
                }
            } catch (RuntimeException ex) {
                // Log and go on with the other columns of the row.
                log.log(Level.SEVERE, "Failed to generate data - column \"" + field.getFieldId() + "\" for document \"" + id + "\"", ex);
            }
        }
    }

    /**
     * A field counts as a PCM language column when its ROMD reference starts with
     * "textcontent.statement$".
     */
    private boolean isPCMLanguageColumnField(SearchField field) {
        String fieldType = field.getExternalReferenceId(SearchFieldDatabaseReference.ROMD);
        return fieldType != null && fieldType.startsWith("textcontent.statement$");
    }

    /**
     * A reference property is editable only when its attribute is one of the reference-property
     * attributes of the source attribute and the parent context's attributes are editable.
     */
    private boolean canEditReferenceProperties(DPDocVersionBulkData bulkData, String contextuid, String refPropSourceAttId, String attrId, String parentPrimaryProjectId) {
        Set<String> referencePropertyAttributes = bulkData.attrToRefPropAttrsMap.get(refPropSourceAttId);
        if (!referencePropertyAttributes.contains(attrId)) {
            return false;
        }
        return canEditParentContextAttributes(bulkData, contextuid, parentPrimaryProjectId);
    }

    /**
     * Dispatches on the context's type: version contexts use the attribute-edit check in the
     * genuine primary project of the context version, projects and tasks use their parent bulk
     * data. Any other or empty context gives false.
     */
    private boolean canEditParentContextAttributes(DPDocVersionBulkData bulkData, String contextuid, String parentPrimaryProjectId) {
        boolean canEdit = false;
        String contextId = TypedIdEncoding.extractId(contextuid);
        if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.DOCVERSIONS, contextuid)) {
            String genuineContextPrimaryProjectId = resolveGenuinePrimaryProjectId(bulkData, contextId, parentPrimaryProjectId);
            canEdit = bulkData.canEditDocumentAttributes(contextId, genuineContextPrimaryProjectId);
        } else if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.PROJECTS, contextuid)) {
            canEdit = bulkData.parentProjectBulkData.canEditProjectAttributes(contextId);
        } else if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.TASKS, contextuid)) {
            canEdit = bulkData.parentTasksBulkData.canEditTaskSpecifications(contextId);
        }
        return canEdit;
    }

    /**
     * Returns the primary project only when it is one of the version's projects, and null
     * otherwise. Example: primary P2 with projects [P1, P2] gives P2; primary P3 gives null.
     */
    private static String resolveGenuinePrimaryProjectId(DPDocVersionBulkData bulkData, String docVersionId, String primaryProjectId) {
        if (!StringUtils.checkForValue(primaryProjectId)) {
            return null;
        }
        List<String> docProjectIds = bulkData.docToProjectList.get(docVersionId);
        return docProjectIds != null && docProjectIds.contains(primaryProjectId) ? primaryProjectId : null;
    }

    /**
     * A context without a real id is treated as viewable. Version and project contexts use their
     * own view checks, a task context is viewable when its project is, and any other type gives
     * false.
     */
    private boolean canViewParentContextAttributes(DPDocVersionBulkData bulkData, String contextUid) {
        String contextId = TypedIdEncoding.extractId(contextUid);
        if (!IdGenerator.isIDFormat(contextId)) {
            return true;
        }

        if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.DOCVERSIONS, contextUid)) {
            return bulkData.canViewDocVersion(contextId);
        } else if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.PROJECTS, contextUid)) {
            return bulkData.parentProjectBulkData.canViewProject(contextId);
        } else if (TypedIdEncoding.isIdOfType(RFDataObjectTypeEnum.TASKS, contextUid)) {
            ProjectWcTaskView taskView = bulkData.parentTasksBulkData.tasksMap.get(contextId);
            String projectId = taskView.getProjectID();
            return bulkData.parentProjectBulkData.canViewProject(projectId);
        }
        return false;
    }

    /**
     * Used when no version view exists. It marks the row with onlyRefProps "0", adds a cell for
     * every field, and fills only reference-property cells with editability and values, without
     * restriction or cascading metadata. It always returns true.
     */
    private boolean fillRowCellsOnlyForReferenceProperties(String id, RFDataRow row, DPDocVersionBulkData bulkData, List<DocumentRefAttrProperty> refProps,
                                                           String contextUid, String refPropSourceAttId, String parentPrimaryProjectId) {
        row.putMetaData("onlyRefProps", "0");
        List<SearchField> fields = bulkData.fields;
        for (SearchField field : fields) {
            String localfieldid = field.getSectionSpecificFieldId();
            String columnid = field.getFieldId();
            try {
                RFDataCell cell = row.addCell(columnid);
                if (field.getFieldTag() == SearchFieldGroupTag.REFERENCEPROP) {
                    String attrId = field.getExternalReferenceId(SearchFieldDatabaseReference.ATTRIBUTE);
                    if (bulkData.isFieldVisibleAndEditable(localfieldid) && StringUtils.checkForValue(contextUid)) {
                        cell.putMetaData("is_editable", canEditReferenceProperties(bulkData, contextUid, refPropSourceAttId, attrId, parentPrimaryProjectId) ? "1" : "0");
                    }
                    BaseAttrValue value = null;
                    for (BaseAttrValue attrValue : refProps) {
                        if (attrValue.getAttribute().getObjectID().equals(attrId)) {
                            value = attrValue;
                            break;
                        }
                    }
                    if (value != null) {
                        if (!value.isEmptyValue(true)) {
                            putAttributeEntries(value, cell, null, null, null, null, null);
                        }
                    }
                }
            } catch (RuntimeException ex) {
                // Log and go on with the other columns of the row.
                log.log(Level.SEVERE, "Failed to generate data - column \"" + field.getFieldId() + "\" for document \"" + id + "\"", ex);
            }
        }
        return true;
    }


    /**
     *
     * @param bulkData the bulk data that contains references properties.
     * @param id the id of the current row.
     * @param refPropLinkUid the typed id of the reference property link, may be null.
     * @return the reference properties; may be null when none are loaded for the link.
     */
    private List<DocumentRefAttrProperty> getReferenceProperties(DPDocVersionBulkData bulkData, String id, String refPropLinkUid) {
        // Builds the reference properties for a row. A copied link is redirected to the link it
        // was copied from, and the loaded properties are then filtered to the attributes allowed
        // for the row's source attribute. Example: with allowed attributes {A1} and loaded
        // properties for A1 and A2, only the A1 property is kept.
        List<DocumentRefAttrProperty> refProps = new ArrayList<>();
        String refPropSourceAttId = null;

        // Only composite uids carry a source attribute; plain ids leave it null, which disables
        // the filtering below.
        if (!IdGenerator.isIDFormat(id)) {
            refPropSourceAttId = TypedIdEncoding.extractId(ItemUidUtils.extractInfo(id, "attributeUid"));
        }

        // A null link uid gives a null link id, and an empty list is returned.
        String refPropLinkId = TypedIdEncoding.extractId(refPropLinkUid);
        // A link without a real id uses the link it was copied from, if there is one.
        if (refPropLinkId != null && !IdGenerator.isIDFormat(refPropLinkId)) {
            // The copy source is read from "sourceid" first and then from "originalRefLinkId"; it
            // replaces the link id only when it is a real id.
            String initialReferencePropertiesCopiedFrom = ItemUidUtils.extractInfo(refPropLinkId, "sourceid");
            if (!StringUtils.checkForValue(initialReferencePropertiesCopiedFrom)) {
                initialReferencePropertiesCopiedFrom = ItemUidUtils.extractInfo(refPropLinkId, "originalRefLinkId");
            }
            if (IdGenerator.isIDFormat(initialReferencePropertiesCopiedFrom)) {
               refPropLinkId = initialReferencePropertiesCopiedFrom;
            }
        }

        // Only real link ids are looked up; any other link leaves the empty list created above.
        if (IdGenerator.isIDFormat(refPropLinkId)) {
            refProps = bulkData.refPropValueMap.get(refPropLinkId);
            // Keep only the properties allowed for the source attribute
            if (IdGenerator.isIDFormat(refPropSourceAttId)) {
                Set<String> attrInAttrCategory = bulkData.attrToRefPropAttrsMap.get(refPropSourceAttId);
                // A source attribute without a list of allowed attributes shows no properties at
                // all.
                if (attrInAttrCategory == null) {
                    refProps = new ArrayList<>(0);
                } else {
                    // A source attribute with allowed attributes but no loaded properties gives an
                    // empty immutable list.
                    if (refProps == null) {
                        return Collections.emptyList();
                    }
                    refProps = refProps.stream().filter(prop -> attrInAttrCategory.contains(prop.getAttributeID())).collect(Collectors.toList());
                }
            }
        }
        return refProps;
    }

    /**
     *
     * @param id the unique identifier of the current row.
     * @param type the type of id.
     * @return the refPropLinkUid if any, null otherwise.
     */
    private String extractRefPropLinkUid(String id, RFDataObjectTypeEnum type) {

        // REFPROPLINK ids are themselves the link; composite uids carry it as "refLinkUid"; plain
        // ids have none and give null.
        String refPropLinkUid = null;

        if (type == RFDataObjectTypeEnum.REFPROPLINK) {
            refPropLinkUid = TypedIdEncoding.toTypedId(type, id);
        } else {
            if (!IdGenerator.isIDFormat(id)) {
                refPropLinkUid = ItemUidUtils.extractInfo(id, "refLinkUid");
            }
        }
        return refPropLinkUid;
    }

    /**
     * Returns the value of the first ElementType display pair in the ROMD data stored under id, or
     * null when there is no data or no such pair; unlike the post-loop ROMD pass it does not fall
     * back to a source id.
     */
    private String lookupElementTypeStr(DPDocVersionBulkData bulkData, String id) {
        String str = null;
        LucenePerspectiveData luceneData = bulkData.romdData.get(id);
        if (luceneData != null) {
            for (NameValuePair displayPair : luceneData.getDisplayValues()) {
                String displayName = displayPair.getName();
                if ("ElementType".equals(displayName)) {
                    return displayPair.getValue();
                }
            }
        }
        return str;
    }

    /**
     * Writes discussion counts and resolved flags on PCM language cells and on the name cell,
     * matching threads by element type label, document name, document id and language. The label
     * is elementTypeString when non-null, otherwise docType, with the sequence id appended; for
     * example "Claim" with sequence "2" becomes "Claim(2)".
     */
    private void addDiscussionCount(RFDataRow row, Map<String, Boolean> discussionThreadSubjects, List<SearchField> textColumnIDs,
            String docType, String elementTypeString, String sequenceId) {
        RFDataCell docversionDataCell = row.getDataCell("docversioninfo");
        String docName = "";
        String docId = "";
        // Name and document id come from the first value of the docversioninfo cell and stay empty
        // strings when that cell has no value.
        if (!docversionDataCell.getValues().isEmpty()) {
            RFDataValue docversionCell = docversionDataCell.getValues().get(0);
            docName = docversionCell.getString("name");
            docId = docversionCell.getString("document_id");
        }
        String elementType = docType;
        if (elementTypeString != null) {
            elementType = elementTypeString;
        }
        if (StringUtils.checkForValue(sequenceId)) {
            elementType = elementType + "(" + sequenceId + ")";
        }
        if (null != textColumnIDs) {
            for (SearchField sf : textColumnIDs) {
                String id = sf.getFieldId();
                RFDataCell dataCell = row.getDataCell(id);
                // Only language cells that already hold a value are updated, and only their first
                // value.
                if (!dataCell.getValues().isEmpty()) {
                    RFDataValue cellValue = dataCell.getValues().get(0);
                    String language = id.replace(RES_LANG_FIELDID_PREFIX, "").replace(RES_ANY_FIELDID, "");
                    // The language used for matching is the field's "languagedesc" custom
                    // property.
                    language = sf.getCustomProperty("languagedesc");
                    int discussionCount = DiscussionUtils.getDiscussionCount(discussionThreadSubjects.keySet(), elementType, docName, docId, language);
                    cellValue.setValue(RES_DISC_COUNT, discussionCount);
                    cellValue.setValue(RES_ALL_DISC_RESOLVED,
                            DiscussionUtils.isAllDiscussionsResolved(discussionThreadSubjects, elementType, docName, docId, language));
                }
            }
        }
        // Document-level count on the name column
        int discussionCount = DiscussionUtils.getDiscussionCount(discussionThreadSubjects.keySet(), elementType, docName, docId, "");
        // The document-level count, matched with an empty language, goes on the first value of the
        // db_pcm_doc_name cell when that cell has one.
        RFDataCell dataCell = row.getDataCell("db_pcm_doc_name");
        if (dataCell.getValues() != null && !dataCell.getValues().isEmpty()) {
            RFDataValue cellValue = dataCell.getValues().get(0);
            cellValue.setValue(RES_DISC_COUNT, discussionCount);
            cellValue.setValue(RES_ALL_DISC_RESOLVED, DiscussionUtils.isAllDiscussionsResolved(discussionThreadSubjects,
                    elementType, docName, docId, ""));
        }
    }

    /**
     * Returns the readable element type for the version's ROMD ElementType value, or an empty
     * string when it is unknown.
     */
    private String getElementTypeReadableForm(DPDocVersionBulkData bulkData, String id) {
        String key = lookupElementTypeStr(bulkData, id);
        ElementType type = bulkData.elementTypeMap.get(key);
        return type != null ? type.getReadableForm() : "";
    }

    /**
     * Gets the INSTANCE_SEQUENCE attribute value from the reference properties list.
     * This value is used as a sequence ID in P&C.
     *
     * @param refProps List of document reference attribute properties
     * @return The value of INSTANCE_SEQUENCE attribute, or null if not found/empty
     */
    private String getPCMInstanceSequence(List<DocumentRefAttrProperty> refProps) {
        // The first property whose attribute is named INSTANCE_SEQUENCE gives the value; null
        // entries and properties without an attribute are skipped.
        if (refProps != null && !refProps.isEmpty()) {
            for (BaseAttrValue attrValue : refProps) {
                if (attrValue != null && attrValue.getAttribute() != null) {
                    if ("INSTANCE_SEQUENCE".equals(attrValue.getAttribute().getName())) {
                        return attrValue.getValueAsString();
                    }
                }
            }
        }
        return null;
    }

}

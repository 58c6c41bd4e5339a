/*
 * Holds the state for one batch of document versions, shared between the loaders that fill its
 * fields and the formatters that read them, and answers per-row permission questions. Most maps
 * are keyed by a doc version object id, though some use the document id or the author id, as the
 * formatter's lookups show. Every permission method reads docVersionViewMap, so the loaders must
 * fill it before any of them is called. Any id in ID format passed to them is expected to have an
 * entry there.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.AttributeCategoryInformation;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseBulkData;
import com.dorviza.webcenter.renderfw.dataplugins.impl.project.DPProjectBulkData;
import com.dorviza.webcenter.renderfw.dataplugins.impl.task.DPTaskBulkData;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The DPDocVersionBulkData class is a holding pen for all kinds of data related
 * to DocVersions. The fields of this class are filled by the loaders, and are
 * then retrieved by the formatters, to convert them to JSON / XML data for the
 * UI. The class extends DPBaseBulkData.
 */

class DPDocVersionBulkData extends DPBaseBulkData {

    //********* Loader variables *********//

    // A list of all ids
    Vector<String> creationIds = new Vector<String>();

    // Maps doc id to latest version.
    Map<String, String> docToVersionMap = new HashMap<String, String>();

    // All the data provided by versionView
    Vector<DocVersionView> docVersionViewList = null;
    /**
     * Lookup by id behind every permission check below; the list above holds the same views in
     * load order and starts as null until a loader sets it.
     */
    Map<String, DocVersionView> docVersionViewMap = new HashMap<String, DocVersionView>();


    //******** Filler variables, filled after the various loaders are done *********//

    Map<String, UserToDoView> userToDoList = new HashMap<String, UserToDoView> ();
    /**
     * Approval data filled after loading; the XML dump formatter reads userToDoList and the
     * change-approval-cycle set by doc version object id.
     */
    Map<String, DocVersionApprovalInfo> approvalInfoMap = new HashMap<String, DocVersionApprovalInfo> ();
    Map<String, List<ComplexStageApprover>> pendingApprovalMap = new HashMap<String, List<ComplexStageApprover>> ();
    Map<String, Duration> approvalDurationMap = new HashMap<String, Duration> ();
    Map<String, Duration> approvalDurationOverdueMap = new HashMap<String, Duration> ();
    Map<String, Timestamp> approvalDueDateMap = new HashMap<String, Timestamp> ();
    Map<String, User> usersInPendingApprovalsById = new HashMap<String, User> ();
    Map<String, Group> groupsInPendingApprovalsById = new HashMap<String, Group> ();
    Set<String> docVersionsWhereUserCanChangeApprovalCycle = new HashSet<String> ();
    Set<String> docVersionsWhereUserIsProjMgr = new HashSet<String> ();
    /**
     * Left null until assigned, like approvalVersions, both submittedApprovals maps and
     * elementTypeMap, so readers must allow for null.
     */
    public HashMap<Pair<String,String>,RoleAssignmentDataView> roleAssigmentsForApprovals;
    /**
     * Keyed by the version's author id, not by the version id.
     */
    Map<String, UserView> docVerAuthors = new HashMap<String, UserView> ();
    /**
     * Keyed by the document's object id, so every version of one document shares an entry.
     */
    Map<String, List<Characteristic>> documentCharacteristics = new HashMap<String, List<Characteristic>> ();
    /**
     * A Hashtable, which rejects null keys and values; the formatter only applies it when it is
     * non-empty and has an entry for the document id.
     */
    Hashtable <String, Vector<DocumentCharacteristic>> sdkDocumentCharacteristics = new Hashtable <> ();
    Map<String, List<DocVerAttrValue>> docVersionAttributes = new HashMap<String, List<DocVerAttrValue>>();
    Set<String> projectIds = new HashSet<String> ();
    Map<String, Folder> folders = new HashMap<String, Folder>();
    Map<String, List<String>> textcontentLanguage = new HashMap<String, List<String>>();
    Map<String, Boolean> isSegment = new HashMap<String, Boolean>();
    Map<String, String> romdDataSDK = new HashMap<String, String>();
    Map<String, LucenePerspectiveData> romdData = new HashMap<String, LucenePerspectiveData>();
    Map<String, String> contentPerspectiveJsonMap = new HashMap<String, String>();
    /**
     * Starts false.
     */
    boolean loadFullPCMContentDelayed = false;
    Map<String, Integer> approvalVersions;
    Map<String, List<DocumentRefAttrProperty>> refPropValueMap = new HashMap<String, List<DocumentRefAttrProperty>>();
    Map<String, Set<String>> attrToRefPropAttrsMap = new HashMap<String, Set<String>>();
    Map<String, List<Pair<String, String>>> submittedApprovalsMapDocs;
    Map<String, List<Pair<String, String>>> submittedApprovalsMapDocVersions;
    Map<String, ElementType> elementTypeMap;
    Map<String, DocTask> docTasks = new HashMap<String, DocTask>();
    Map<String, Map<String, String>> folderMap = new HashMap<String, Map<String, String>>();
    Map<String, List<String>> docToProjectList = new HashMap<String, List<String>>();
    Map<String, String> rowToPrimaryProjectIdMap = new HashMap<String, String>();
    Map<String, Boolean> isAutoNamed = new HashMap<String, Boolean>();
    Map<String, String> docRefAttrIdToDocVersionId = new HashMap<String, String>();
    Map<String, String> docRefAttrIdToSourceAttributeId = new HashMap<String, String>();
    Map<String, String> docRefAttrIdToContextUid = new HashMap<String, String>();

    /**
     * The tag stored per entry in versionUsedInMap; it has exactly two values.
     */
    public enum VersionUsedIn {
        PROJECT,
        DOCREFONLY
    }

    Map<String, VersionUsedIn> versionUsedInMap = new HashMap<String, VersionUsedIn>();

    //******** Loader variables *********//
    Map<String, String> docCheckAndRegisterStatus = new HashMap<String, String>();

    //******** Template variables *********//
    public boolean noChangeApprovedDocumentAttributes = true;
    /**
     * Kept as a string flag, defaulting to "0".
     */
    public String hideApprovalOutsideViewer = "0";

    // Maps doc version ids to booleans, indicating if there is a milestone set for the approval
    Map<String, Boolean> hasMilestoneForApprovalMap = new HashMap<String, Boolean> ();
    Map<String, Boolean> hasChangeApprovalPermissionMap = new HashMap<String, Boolean> ();
    Map<String, Integer> docVersionDownloadCountMap = new HashMap<String, Integer> ();

    AttributeCategoryInformation attributeCategoriesInformation = new AttributeCategoryInformation();
    DPProjectBulkData parentProjectBulkData = new DPProjectBulkData();
    DPTaskBulkData parentTasksBulkData = new DPTaskBulkData();
    // Reference Categories Information
    AttributeCategoryInformation referenceCategoriesInformation = new AttributeCategoryInformation();

    // map recording discussion threads for a document or theme.
    Map<String, Map<String, Boolean>> discussionThreads = new HashMap<String, Map<String, Boolean>>();

    Map<String, String> pcmDocTypeMap = new HashMap<String, String>();
    /**
     * True only when the map exists, has an entry for the id, and that entry carries a DocVersion;
     * a missing id gives false rather than an exception.
     */
    public boolean canViewDocVersion(String id) {
        return (this.docVersionViewMap != null) && (this.docVersionViewMap.get(id) != null) && (this.docVersionViewMap.get(id).getDocVersion() != null);
    }
    /**
     * For stored ids, picks the permission for primaryProjectId when one is given, otherwise the
     * permission combined across projects. Editing then also needs update rights, and the
     * document's last version index must not exceed this version's counter. For example, index 3
     * and counter 3 allow editing, while counter 2 does not. Under the approval lock, an approved
     * version is also refused. An id not in ID format is editable only if ItemUidUtils treats it
     * as a new document.
     */
    public boolean canEditDocumentAttributes(String id, String primaryProjectId) {
        boolean canEdit = false;
        if (IdGenerator.isIDFormat(id)) {
            DocVersionView docVersionView = this.docVersionViewMap.get(id);
            Document doc = docVersionView.getDoc();
            DocVersion docVersion = docVersionView.getDocVersion();

            Permission perm;
            if(StringUtils.checkForValue(primaryProjectId)) {
                perm = docVersionView.getPerm(primaryProjectId);
            }
            else {
                perm = docVersionView.getCombinedPermAcrossProjects();
            }
            return (
                    perm != null
                            && perm.isUpdate()
                            && (doc.getLastVersionIndex() <= docVersion.getVersionCounter())
                            && (!this.noChangeApprovedDocumentAttributes || !docVersion.isApproved())
            );
        }
        else {
            canEdit = ItemUidUtils.isNewDocument(id);
        }
        return canEdit;
    }
    /**
     * Same permission choice as for attributes, but only update rights count: version position and
     * approval state do not matter. Ids not in ID format always give false here.
     */
    public boolean canEditDocumentInformation(String id, String primaryProjectId) {
        if (IdGenerator.isIDFormat(id)) {
            DocVersionView docVersionView = this.docVersionViewMap.get(id);
            Permission perm;
            if(StringUtils.checkForValue(primaryProjectId)) {
                perm = docVersionView.getPerm(primaryProjectId);
            }
            else {
                perm = docVersionView.getCombinedPermAcrossProjects();
            }
            return (
                    perm != null
                            && perm.isUpdate()
            );
        }
        else {
            return false;
        }
    }
    /**
     * True only when the approval lock flag is on and the version is approved; ids not in ID
     * format give false.
     */
    public boolean cannotEditDocumentAttributesBecauseOfApprovalStatus(String id) {
        if (IdGenerator.isIDFormat(id)) {
            DocVersionView docVersionView = this.docVersionViewMap.get(id);
            DocVersion docVersion = docVersionView.getDocVersion();

            return (
                    this.noChangeApprovedDocumentAttributes
                            && docVersion.isApproved()
            );
        }
        else {
            return false;
        }
    }
    /**
     * Reads the permission for primaryProjectId directly, with no fallback to the combined
     * permission, and returns its download right.
     */
    public boolean canDownloadDocument(String id, String primaryProjectId) {
        if (IdGenerator.isIDFormat(id)) {
            DocVersionView docVersionView = this.docVersionViewMap.get(id);
            return (
                    docVersionView.getPerm(primaryProjectId).isDownload()
            );
        }
        else {
            return false;
        }
    }
    /**
     * Same direct project permission lookup as for download, returning the add right.
     */
    public boolean canAddInSameFolder(String id, String primaryProjectId) {
        if (IdGenerator.isIDFormat(id)) {
            DocVersionView docVersionView = this.docVersionViewMap.get(id);
            return (
                    docVersionView.getPerm(primaryProjectId).isAdd()
            );
        }
        else {
            return false;
        }
    }
    /**
     * Same direct project permission lookup, returning the check-in right.
     */
    public boolean canUpversionDocument(String id, String primaryProjectId) {
        if (IdGenerator.isIDFormat(id)) {
            DocVersionView docVersionView = this.docVersionViewMap.get(id);
            return (
                    docVersionView.getPerm(primaryProjectId).isCheckin()
            );
        }
        else {
            return false;
        }
    }
}

/*
 * Holds the bulk data gathered for the document plugin as maps, sets and lists, mostly keyed by
 * string ids, in package-private fields that classes in the same package read and fill directly.
 * The constructor starts most of these collections empty but leaves the version list and five maps
 * null, so code must assign those before use.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPBaseBulkData;
import com.dorviza.webcenter.search.romd.LucenePerspectiveData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.root.view.UserView;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

class DPDocumentBulkData
    extends DPBaseBulkData
{

    Map<String, DocVersionApprovalInfo> approvalInfoMap;
    Map<String, List<ComplexStageApprover>> pendingApprovalMap;

    Map<String, Duration> approvalDurationMap ;

    Map<String, Duration> approvalDurationOverdueMap;

    Map<String, Timestamp> approvalDueDateMap;

    Map<String, User> usersInPendingApprovalsById;

    Map<String, Group> groupsInPendingApprovalsById;

    Set<String> docVersionsWhereUserCanChangeApprovalCycle;

    Set<String> docVersionsWhereUserIsProjMgr;

    /**
     * This field is public, unlike its siblings, and the constructor never sets it, so it stays
     * null until another class assigns it; its keys are pairs of two strings.
     */
    public HashMap<Pair<String, String>, RoleAssignmentDataView> roleAssigmentsForApprovals;
    Vector<DocVersionView> docVersionViewList;

    Map<String, DocVersionView> docVersionViewMap;

    Map<String, UserToDoView> userToDoList;
    Map<String, UserView> docVerAuthors;
    Map<String, List<Characteristic>> documentCharacteristics;
    /**
     * Hashtable rejects null keys and values, unlike the HashMap-based fields, so putting a null
     * entry here throws NullPointerException.
     */
    Hashtable<String, Vector<DocumentCharacteristic>> sdkDocumentCharacteristics;
    Map<String, List<DocVerAttrValue>> docVersionAttributes;
    Set<String> projectIds;
    Map<String, Folder> folders;
    Map<String, String> romdDataSDK;
    Map<String, LucenePerspectiveData> romdData;
    /**
     * The constructor leaves this null, as it does the two submitted-approval maps and the
     * element-type map below, so a get on any of them before assignment throws
     * NullPointerException.
     */
    Map<String, Integer> approvalVersions;
    Map<String, Map<String, BaseAttrValue>> refPropValueMap;

    Map<String, List<Pair<String,String>>> submittedApprovalsMapDocs;
    Map<String, List<Pair<String,String>>> submittedApprovalsMapDocVersions;
    Map<String,String> elementTypeHumanReadableMap;

    Map<String,DocTask> docTasks;


    DPDocumentBulkData() {
        super();
        // This is set null explicitly while the map view below starts empty, so iterating the list
        // before it is loaded throws NullPointerException rather than doing nothing.
        this.docVersionViewList = null;

        // Perhaps it would make sense to use LinkedHashMap wherever possible to provide predictable iteration order

        this.docVersionViewMap = new HashMap<String, DocVersionView>();
        this.userToDoList = new HashMap<String, UserToDoView>();
        this.approvalInfoMap = new HashMap<String, DocVersionApprovalInfo>();
        this.pendingApprovalMap = new HashMap<String, List<ComplexStageApprover>>();

        // Durations, overdue durations and due dates sit in three separate maps, so a lookup by
        // one id may hit in one map and miss in another.
        this.approvalDurationMap = new HashMap<String, Duration>();
        this.approvalDurationOverdueMap = new HashMap<String, Duration>();
        this.approvalDueDateMap = new HashMap<String, Timestamp>();

        this.usersInPendingApprovalsById = new HashMap<String, User>();
        this.groupsInPendingApprovalsById = new HashMap<String, Group>();

        // These are sets of ids: adding an id twice keeps one entry, so they record membership
        // only.
        this.docVersionsWhereUserCanChangeApprovalCycle = new HashSet<String>();
        this.docVersionsWhereUserIsProjMgr = new HashSet<String>();

        this.docVerAuthors = new HashMap<String, UserView>();

        this.documentCharacteristics = new HashMap<String, List<Characteristic>>();
        this.sdkDocumentCharacteristics = new Hashtable<String, Vector<DocumentCharacteristic>>();
        this.docVersionAttributes = new HashMap<String, List<DocVerAttrValue>>();
        this.projectIds = new HashSet<String>();
        this.folders = new HashMap<String, Folder>();
        this.romdDataSDK = new HashMap<String, String>();
        this.romdData = new HashMap<String, LucenePerspectiveData>();
        this.refPropValueMap = new HashMap<String, Map<String, BaseAttrValue>>(); // maps prop id to valueMap [ props value sets ]
        this.docTasks = new HashMap<String,DocTask>();
    }
}

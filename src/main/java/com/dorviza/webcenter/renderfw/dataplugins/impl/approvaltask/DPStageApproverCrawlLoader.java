/*
 * Builds search-index entries for stage approvals in batches, using asynchronous fetches through a
 * FetchHandler. startBatch must run first: for each requested id it loads the approval views and
 * their projects, then computes one set of view permissions that it attaches to every view of that
 * id. It keeps the views in bulkLoadedItems. loadDocumentData then turns the stored views into
 * index documents with build and its field helpers, without further loading except
 * document-version attributes. endBatch or clearCaches drops the stored views, so a later
 * loadDocumentData throws until the next startBatch.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.forwardaction.ForwardActionMgr;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.UsersWithViewPermission;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PageListUserApprovalDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjDocGroupVPermView;
import com.dorviza.webcenter.src.root.view.ProjDocUserVPermView;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Stateful bean with bean-managed transactions and a one-day idle timeout; bulkLoadedItems is
 * per-instance state that lives from startBatch to endBatch, so one instance serves one batch at a
 * time.
 */
@LocalBean
@Stateful
@StatefulTimeout(value = 1, unit = TimeUnit.DAYS)
@TransactionManagement(TransactionManagementType.BEAN)
public class DPStageApproverCrawlLoader extends DPBaseCrawlLoader {

    //bulkloaded entities, in case of bulkloading            
    private Map<String, List<ComplexStageApproverView>> bulkLoadedItems = null;

    private final static Logger log = LogMgr.getLogger(DPStageApproverCrawlLoader.class);

    /**
     * Registers loads of the views, the projects and the permissions for every id on one
     * FetchHandler, then runs and awaits them all; on success bulkLoadedItems maps each indexable
     * id to its views.
     */
    @Override
    public void startBatch(AppContext ctx, RFDataObjectTypeEnum type, Collection<String> ids) throws Exception {
        super.startBatch(ctx, type, ids);

        // A fresh map replaces anything left from an earlier batch; the callbacks below fill it as
        // loads complete.
        bulkLoadedItems = new HashMap<>();

        // One handler for all ids lets the per-id loads be carried out together; fetchResult is
        // the single sink that the errors of every chain bubble to.
        FetchHandler fh = new FetchHandler();
        FetchResult<Void> fetchResult = FetchResult.nop();
        for (String id : ids) {
            new ComplexStageApproverViewMgrDB(type).load(fh, ctx, id, true, true).errorsBubbleTo(fetchResult)
            .consume(given->{
                List<ComplexStageApproverView> views = given;
                // A null or empty view list leaves the id out of the map, so loadDocumentData
                // later returns null for it.
                if (CollectionUtils.checkForValue(views)) {
                    bulkLoadedItems.put(id, views);
                    // Projects and permissions are derived from the first view's project documents
                    // only, and that result is shared by all views of the same id.
                    loadProjects(fh, ctx, views.get(0).getProjectDocsForPermissions())
                    .errorsBubbleTo(fetchResult)
                    .consume(loaded->{
                        List<Project> allProjects= loaded;
                        // In the error handler, a permission failure is logged, then the
                        // connection is probed with a check query; if the probe succeeds the error
                        // is swallowed, and if it throws SQLException the original error goes to
                        // fetchResult and fails the whole batch.
                        loadUsersWithViewPermission(fh, ctx, views.get(0).getProjectDocsForPermissions(), allProjects)
                        .errorsHandle(e->{
                            //check whether the DB connection is still valid; only if it is not, the original error is passed on
                            log.log(Level.SEVERE, "Error occurred when trying to index approval view permissions...", e);
                            // Only SQLException is caught here; the statement is closed by
                            // try-with-resources either way.
                            try (Statement stmt = ctx.getConnection().createStatement()) {
                                ResultSet res = stmt.executeQuery(JBossDBConnectionWorkaround.getCheckValidConnectionSql());
                                if (res != null) {
                                    res.close();
                                }
                            } catch (SQLException exception) {
                                //failed, so rethrow original error
                                fetchResult.resolveWithException(e);
                            }
                            // Runs whether or not the error was passed on, so the id is dropped
                            // from the batch and loadDocumentData returns null for it.
                            bulkLoadedItems.remove(id);
                        })
                        .consume(permissions->{
                            // Every view of the id receives the same permissions object.
                            for (ComplexStageApproverView view : views) {
                                view.setUsersWithViewPermission(permissions);
                            }
                        });
                    });
                }

            });
        }

        // loadAllAndGet is what actually carries out and awaits the registered loads; an error
        // that reached fetchResult surfaces here.
        try {
            fh.loadAllAndGet(fetchResult);
        } catch (Exception e) {
            // Resetting to null makes loadDocumentData throw instead of serving a partly filled
            // map after a failed batch.
            bulkLoadedItems = null;
            throw e;
        }
    }

    /**
     * Builds one index item per stored view of requestid, reading only what startBatch prepared.
     */
    @Override
    public IndexableItem[] loadDocumentData(RFDataObjectTypeEnum type, AppContext ctx, String requestid) throws IOException, Exception {
        // Guards the required order: startBatch must have succeeded and endBatch must not have run
        // since.
        if (bulkLoadedItems == null) {
            throw new RuntimeException("DPStageApproverCrawLoader:loadDocumentData, instance not initialized with startBatch");
        } //else: use bulk loaded items

        List<ComplexStageApproverView> views = bulkLoadedItems.get(requestid);
        // Null covers ids that had no views and ids removed after a permission-loading error.
        if (!CollectionUtils.checkForValue(views)) {
            return null;
        }

        List<IndexableItem> result = new ArrayList<>();
        for (ComplexStageApproverView view : views) {
            // build returns null for views it chooses not to index, and those are dropped here.
            IndexableItem item = build(ctx, view);
            if (item != null) {
                result.add(item);
            }
        }
        // An id whose views were all skipped yields null, not an empty array.
        return result.size() > 0 ? result.toArray(new IndexableItem[result.size()]) : null;

    }

    /**
     * FORCESTAGEAPPROVER ids come from force-submitted user approvals; every other type lists
     * complex stage approver ids.
     */
    @Override
    public Collection<String> getIdsToReindex(RFDataObjectTypeEnum type, AppContext ctx) throws Exception {
        if (type == RFDataObjectTypeEnum.FORCESTAGEAPPROVER) {
            return new PageListUserApprovalDB().listNonDeletedIDsForForceSubmittedApprovals(ctx, false);
        } else {
            return new ComplexStageApproverDB().listNonDeletedIDs(ctx, false);
        }
    }

    /**
     * Same split by type as getIdsToReindex, limited to the modifiedFrom–modifiedTo window, with
     * deleted rows included when modifiedIncludeDeleted is set.
     */
    @Override
    public Collection<String> getIdsToReindexModified(RFDataObjectTypeEnum type, AppContext ctx, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {
        if (type == RFDataObjectTypeEnum.FORCESTAGEAPPROVER) {
            return new PageListUserApprovalDB().listIDsForIndexRebuildForForceSubmittedApprovals(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
        } else {
            return new ComplexStageApproverDB().listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
        }
    }

    /**
     * Clears the base batch state and the bulk-loaded views; a later loadDocumentData fails until
     * startBatch runs again.
     */
    @Override
    public void endBatch() {
        super.endBatch(); 
        bulkLoadedItems = null;
    }

    /**
     * Delegates to endBatch, so the base class's batch state is also cleared, not only
     * bulkLoadedItems.
     */
    @Override
    public void clearCaches() {
        //just clear bulk loaded items.
        endBatch();
    }

    /**
     * Applies three skip rules and then writes name, task type, permissions, document, project,
     * stage, dates, people, statuses and attributes into one index document.
     */
    private IndexableItem build(AppContext ctx, ComplexStageApproverView view) throws Exception {

        //stages copied from another stage are not indexed
        if ((view.getApprovalInfo() != null && view.getApprovalInfo().getStageCopiedFrom() != null) && (!view.getApprovalInfo().getStageCopiedFrom().equals(""))) {
            // A view whose approval info names a non-empty stageCopiedFrom is skipped; null or
            // empty string still lets it through.
            return null;

        }
        // without approval info, only the current version is indexed
        if ((view.getApprovalInfo() == null) && (!view.isCurrentDocVersion())) {
            // Views with no approval info are indexed only for the current document version.
            return null;
        }
        // If any user approval carries a copiedFrom value in ID format, the whole view is skipped.
        if (view.getUserApprovals() != null) {
            Optional<PageListUserApproval> submittedApproval = view.getUserApprovals().stream()
                    .filter(usersApproval
                    -> IdGenerator.isIDFormat(usersApproval.getCopiedFrom()))
                    .findAny();
            if (submittedApproval.isPresent()) {
                return null;
            }
        }

        // The builder collects the fields until generateLuceneDocument produces the item.
        IndexDocumentBuilder doc = new IndexDocumentBuilder(true);

        // The document ID is the view's index id typed by its object type; the same value is
        // stored in db_name_id.
        doc.setID(view.getObjectType().toTypedId(view.getIndexId()));

        // These values are dereferenced without null checks, so a view that reaches here must have
        // a document, rule, project and stage.
        String documentName = view.getDocument().getName();
        String docVersionId = view.getRule().docVersionID();
        String projectName = view.getProject().getName();
        String projectId = view.getProject().getObjectID();
        User assignedUser = view.getAssignedUser();
        Group assignedGroup = view.getAssignedGroup();
        Group assignedRole = view.getAssignedRole();
        String stageName = view.getStage().name();
        String statusID = view.getStatusId();
        String approvalName = view.getApprovalName();

        User masterUser = null;
        Group masterGroup = null;

        // Master user wins: the master group ID is only read when the master user ID is not in ID
        // format; an unresolved user leaves both masters null.
        if (view.getRule() != null) {
            String masterID = view.getApprovalMasterUserID();
            if (IdGenerator.isIDFormat(masterID)) {
                masterUser = view.getUserById(masterID);
            } else {
                masterID = view.getApprovalMasterGroupID();
                if (IdGenerator.isIDFormat(masterID)) {
                    masterGroup = view.getGroupById(masterID);
                }
            }
        }

        User approverUser = null;
        // A null approver ID means the approval has no recorded approver, and db_completedBy stays
        // unset.
        if (view.getApproverUserID() != null) {
            approverUser = view.getUserById(view.getApproverUserID());
        }

        Timestamp modifiedDate = view.getModifiedDate();

        //WebCenter Label
        doc.putSearchingInformationNonTokenized("db_name", approvalName);
        // Holds the same typed ID as the document ID, so the entry can be matched by its own ID.
        doc.putSearchingInformationNonTokenized("db_name_id", view.getObjectType().toTypedId(view.getIndexId()));
        doc.putSearchingInformationTokenized("db_keyword", approvalName);
        //WebCenter Label sort
        doc.putSortingInformationString("db_name_sort", approvalName);

        //STAGE APPROVER   
        doc.putSearchingInformationNonTokenized("db_taskType", "ALL_APPROVALS");
        // The task type is fixed for every entry of this loader, stored for searching, sorting and
        // faceting.
        doc.putSortingInformationString("db_taskType_sort", "Approval");
        doc.putFacetInformationString("db_taskType", "ALL_APPROVALS");
        doc.putSearchingInformationNonTokenized("db_taskType_id", "ALL_APPROVALS");

        // Adds the four permission ID lists computed in startBatch; a view without permissions
        // gets none of these fields.
        storeUsersWithViewPermission(doc, view.getUsersWithViewPermission());

        //Document Name
        doc.putSearchingInformationTokenized("db_docNames", documentName);
        // Document versions are stored as typed IDs, like projects below, so they can be matched
        // across object types.
        doc.putSearchingInformationNonTokenized("db_docNames_id", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docVersionId));
        doc.putSortingInformationString("db_docNames_sort", documentName);
        //Project Name
        doc.putSearchingInformationTokenized("db_projects", projectName);
        // The project name also goes into db_keyword, so a keyword search matches either the
        // approval name or the project name.
        doc.putSearchingInformationTokenized("db_keyword", projectName);
        doc.putSortingInformationString("db_projects_sort", projectName);
                                /* project id */
        doc.putSearchingInformationNonTokenized("db_project_id", RFDataObjectTypeEnum.PROJECTS.toTypedId(projectId));    
        //Document Name
        doc.putSearchingInformationTokenized("db_docNames", documentName);
         /* doc id */
        doc.putSearchingInformationNonTokenized("db_docNames_id", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(view.getDocVersion().getObjectID()));
        doc.putSortingInformationString("db_docNames_sort", documentName);

        //Stage name
        if (StringUtils.checkForValue(stageName)) {
            // An empty or null stage name stores neither search nor sort value.
            doc.putSearchingInformationNonTokenized("db_stageName", stageName);
            doc.putSortingInformationString("db_stageName_sort", stageName);
        }
        //Last modification date    
        storeDate(doc, "db_modDate", modifiedDate);
        //duration
        storeDuration(doc, view);
        
        //Owner:
        if (assignedUser != null) {
            // Owner precedence is user, then group, then role; for example a view with both an
            // assigned user and group only indexes the user.
            indexUserForUserOrGroupField(doc, assignedUser, "db_owner", true);
            //location
            if(approverUser == null){
                // When there is an approver, db_owner_location is filled from the approver's
                // company and location further below instead.
                putUserLocation(doc, "db_owner_location", view.getCompanyByUserId(assignedUser.getId()), view.getLocationByUserId(assignedUser.getId()));
            }
        } else if (assignedGroup != null) {
            indexGroupForUserOrGroupField(doc, assignedGroup, "db_owner", true);
        } else if (assignedRole != null) {
            // A role owner is indexed through its assignees, each user or group entering db_owner
            // without its own sort value.
            addRoleWithAssigneesInTheIndex(doc, assignedRole, view, view.getUserIdsRoleAssignees(),
                    view.getGroupIdsRoleAssignees(), "db_owner");
        }

        //Master:
        if (masterUser != null) {
            // Masters use the same user, group or role handling as owners, in the
            // db_approvalmaster field.
            indexUserForUserOrGroupField(doc, masterUser, "db_approvalmaster", true);
        } else if (masterGroup != null) {
            // A master group flagged as a role is expanded into the master-specific assignee lists
            // rather than indexed as a group.
            if (!masterGroup.isRole()) {
                indexGroupForUserOrGroupField(doc, masterGroup, "db_approvalmaster", true);
            } else {
                addRoleWithAssigneesInTheIndex(doc, masterGroup, view, view.getUserIdsRoleAssigneesMaster(),
                        view.getGroupIdsRoleAssigneesMaster(), "db_approvalmaster");
            }
        }

        //ApprovedBy
        if (approverUser != null) {
            // The approver is indexed as a user-only field, which also adds a db_completedBy_id
            // value.
            indexUserForUserOnlyField(doc, approverUser, "db_completedBy");
            //location
            putUserLocation(doc, "db_owner_location", view.getCompanyByUserId(approverUser.getId()), view.getLocationByUserId(approverUser.getId()));
        }

        //comment condition
        if (view.getApprovalCommentCondition() != null) {
            // Each non-empty comment condition adds its own search and sort value; empty entries
            // are ignored.
            for (String comment : view.getApprovalCommentCondition()) {
                if (StringUtils.checkForValue(comment)) {
                    doc.putSearchingInformationTokenized("db_commentCondition", comment);
                    doc.putSortingInformationString("db_commentCondition_sort", comment);
                }
            }
        }
        
        //Store the rejection reasons
        storeReasonsForRejection(doc, view.getReasonsForRejection(), "db_reasonsForRejection");

        //Approval status 
        putApprovalStatus(doc, statusID, "db_taskStatus");

        //Stage Status    
        putApprovalStatus(doc, view.getStageStatusID(), "db_stageAppStatus");
       
        //document status   
        String docStatus = "notstarted_or_stopped";
        // Without a last document version the status stays notstarted_or_stopped; otherwise it is
        // derived from that version's approval cycle and status.
        if (view.getLastDocVersion() != null) {
            docStatus = IndexConstants.getDocApprovalStatusFromStatusAndCycle(view.getLastDocVersion().getApprovalCycle(),
                    view.getLastDocVersion().getApprovalStatus());
        }
        
        
        // Stored in db_docAppStatus, separate from the approval's own and the stage's status
        // fields.
        putDocApprovalStatus(doc, docStatus, "db_docAppStatus");
        
        //attributes
        storeAttributesByDocVersion(doc, view.getDocVersion(), ctx);
        
        // The generated document is returned as the item for this view.
        return doc.generateLuceneDocument();
    }

    /**
     * Stores the raw status and adds group values for filtering; for example force_approved gets
     * ALL_COMPLETED and ALL_APPROVED_APPROVALS, and stopped gets only NOTCOMPLETEDSTATUS.
     */
    private void putApprovalStatus(IndexDocumentBuilder doc, String statusID, String indexField) {
        // A null or empty status stores nothing in the field.
        if ((statusID != null) && (statusID.length() > 0)) {
            doc.putSearchAndSortingNonTokenizedString(indexField, statusID);
            doc.putFacetInformationStringPartiallyCaseSensitive(indexField, statusID);
            // notstarted, pending and stopped count as not completed; only the first two add a
            // more specific group value.
            if (statusID.equals("notstarted") || statusID.equals("pending") || statusID.equals("stopped")) {
                doc.putSearchingInformationNonTokenized(indexField, "NOTCOMPLETEDSTATUS");
                if (statusID.equals("notstarted")) {
                    doc.putSearchingInformationNonTokenized(indexField, "ALL_NOTSTARTED");
                } else if (statusID.equals("pending")) {
                    doc.putSearchingInformationNonTokenized(indexField, "ALL_PENDING_INPROGRESS");
                }
            } else {
                // Any status outside those three counts as completed, including ones that add
                // neither the approved nor the rejected group value.
                doc.putSearchingInformationNonTokenized(indexField, "ALL_COMPLETED");
                // Plain and forced approvals, with or without comments, share the
                // ALL_APPROVED_APPROVALS value.
                if (statusID.equals("approved") || statusID.equals("approved_with_comments") || statusID.equals("force_approved") || statusID.equals("force_approved_with_comments")) {
                    doc.putSearchingInformationNonTokenized(indexField, "ALL_APPROVED_APPROVALS");
                } else if ((statusID.equals("rejected")) || (statusID.equals("force_rejected"))) {
                    doc.putSearchingInformationNonTokenized(indexField, "ALL_REJECTED_APPROVALS");
                }
            }
        }
    }
      
    /**
     * Store completed date, start date
     * 
     * To mark a task Overdue in the index,  we need 
     * an Approval Due Date set, Approval not completed
     * and Current date past Approval Due Date.
     * 
     * @param doc
     * @param view
     */
    protected void storeDuration(IndexDocumentBuilder doc, ComplexStageApproverView view) {
        // Start and due dates come only from approval info; without it only the completed date is
        // stored.
        Timestamp startedDate = null;
        Timestamp dueDate = null;

        if (view.getApprovalInfo() != null) {
            startedDate = view.getApprovalInfo().getStartedDate();
            dueDate = view.getApprovalInfo().getApprovalDueDate();
            //a non-positive due date means no due date
            if (dueDate != null && dueDate.getTime() <= 0)
                dueDate = null;
        }
        
        // May be null for approvals not yet completed; it is passed as the end of both durations.
        Timestamp completedDate = view.getCompletedDate();
        
        //always store the completed date
        storeDate(doc, "db_completedDate", completedDate);        
                
        // Duration objects are keyed on the rule's document version ID, so the view must carry a
        // rule.
        final String docVersionId = view.getRule().docVersionID();

        // With a start date, stopped or canceled approvals store just the start date; any other
        // status stores a duration from start to completion. The status ID must not be null here.
        if(startedDate != null) {
            if (view.getStatusId().equals("stopped") ||
                    view.getStatusId().equals("canceled")) {
                // If stopped or canceled was started, then set the start date. 
                storeStartDate("", doc, startedDate);
            } else {
                // The overall duration runs from startedDate to completedDate; completedDate may
                // be null.
                final Duration duration = new Duration(docVersionId, Duration.OVERALL_DURATION);
                duration.setDates(startedDate, completedDate);
                storeObjectDuration("", doc, Optional.of(duration), true);
            }
        }
        
        // A due date that is null or not positive skips the overdue data entirely.
        if (dueDate != null) {
            // Canceled approvals store the due date alone; other statuses store an overdue
            // duration from the due date to completion.
            if (view.getStatusId().equals("canceled")){
                //If it was canceled, only the due date is indexed.
                storeDueDate("", doc, dueDate);
            }else{
                // The overdue duration runs from dueDate to completedDate, with the same document
                // version key.
                final Duration durationOverdue = new Duration(docVersionId, Duration.OVERALL_DURATION_OVERDUE);
                durationOverdue.setDates(dueDate, completedDate);

                storeObjectDurationOverdue("", doc, Optional.of(durationOverdue), true);            
            } 
        }        
    }

    /**
     * Writes the role name as the field's sort value, then indexes each resolvable assignee
     * without sort values so the role name stays the sort key.
     */
    private void addRoleWithAssigneesInTheIndex(IndexDocumentBuilder doc, Group role, ComplexStageApproverView view,
            Vector<String> userIdsRoleAssignees, Vector<Pair<String, String>> groupIdsRoleAssignees, String indexField) {
        if (StringUtils.checkForValue(role.getName())) {
            doc.putSortingInformationString(indexField + "_sort", role.getName());
        }

        // User IDs that are not in ID format or cannot be resolved through the view are skipped.
        if (userIdsRoleAssignees != null) {
            for (String idUser : userIdsRoleAssignees) {
                if (IdGenerator.isIDFormat(idUser)) {
                    User user = view.getUserById(idUser);
                    if (user != null) {
                        indexUserForUserOrGroupField(doc, user, indexField, false);
                    }
                }
            }
        }
        // Each pair holds a group ID on the left and a user ID on the right.
        if (groupIdsRoleAssignees != null) {
            for (Pair<String, String> pair : groupIdsRoleAssignees) {

                // The user ID on the right takes precedence; the group on the left is indexed only
                // when the right value is not in ID format.
                String idUser = pair.getRight();
                if (IdGenerator.isIDFormat(idUser)) {
                    User user = view.getUserById(idUser);
                    if (user != null) {
                        indexUserForUserOrGroupField(doc, user, indexField, false);
                    }
                } else {
                    String idGroup = pair.getLeft();
                    if (IdGenerator.isIDFormat(idGroup)) {
                        Group group = view.getGroupById(idGroup);
                        if (group != null) {
                            indexGroupForUserOrGroupField(doc, group, indexField, false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Group names go to a separate field with the Group suffix, non-tokenized, so they match
     * exactly.
     */
    private void indexGroupForUserOrGroupField(IndexDocumentBuilder doc, Group group, String indexField, Boolean putSortingInformation) {
        // The users and groups are indexed in 2 ways: by name, fulltext search but also as string, for multiselect list in GUI
        if (StringUtils.checkForValue(group.getName())) {
            doc.putSearchingInformationNonTokenized(indexField + "Group", group.getName());
            if (putSortingInformation) {
                doc.putSortingInformationString(indexField + "_sort", group.getName());
            }
        }
        // The facet gets the group ID even when the group has no name.
        doc.putFacetInformationUserOrGroup_Group(indexField, group.getId());
    }

    /**
     * User names are tokenized for full-text search.
     */
    private void indexUserForUserOrGroupField(IndexDocumentBuilder doc, User user, String indexField, Boolean putSortingInformation) {
        // The users and groups are indexed in 2 ways: by name, fulltext search but also as string, for multiselect list in GUI
        if (StringUtils.checkForValue(user.getFullNameForSearch())) {
            doc.putSearchingInformationTokenized(indexField, user.getFullNameForSearch());
            if (putSortingInformation) {
                doc.putSortingInformationString(indexField + "_sort", user.getFullNameForSearch());
            }
        }
        // The facet gets the user ID even when the full name is empty.
        doc.putFacetInformationUserOrGroup_User(indexField, user.getId());
    }

    /**
     * Index users only. Also adds an _id field for searching by user id.
     */
    private void indexUserForUserOnlyField(IndexDocumentBuilder doc, User user, String indexField) {
        // The users are indexed in 2 ways: by name, fulltext search but also as string, for multiselect list in GUI
        if (StringUtils.checkForValue(user.getFullNameForSearch())) {
            // Unlike the user-or-group helpers, an empty full name here also leaves out the ID
            // field and the facet.
            doc.putSearchingInformationTokenized(indexField, user.getFullNameForSearch());
            doc.putSortingInformationString(indexField + "_sort", user.getFullNameForSearch());
            doc.putSearchingInformationNonTokenized(indexField + "_id", user.getId());
            // Facets on the plain user ID string rather than the user-or-group facet used by the
            // other helpers.
            doc.putFacetInformationString(indexField, user.getId());
        }
    }

    /**
     * Store date as search & sorting information (TIME.LONG format)
     *
     * @param indexField, name of the field where to put the date information
     * @param date, the date value
     */
    private static void storeDate(IndexDocumentBuilder doc, String indexField, Timestamp date) {
        // Null, zero and negative timestamps are skipped; others are stored as epoch milliseconds
        // for search and sort.
        if (null != date && date.getTime() > 0) {
            doc.putSearchAndSortingInformationNumericLong(indexField, date.getTime());
        }
    }

    /**
     * Stores all the attributes of the document version.
     *
     * @param doc, the document to be indexed.
     * @param docVersion, the document version whose attributes are stored
     * @param ctx, the application context
     */
    protected void storeAttributesByDocVersion(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        // Exceptions are rethrown as they are; one failing attribute load fails build for the
        // view.
        try {

            DocVerAttrMgrDB lVerDocDB = new DocVerAttrMgrDB();
            // Attribute values are loaded for the version's document, the version itself and its
            // attribute category.
            Vector<DocVerAttrValue> lList = lVerDocDB.loadAttributesByCategory(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());
            if (lList != null) {
                for (int i = 0; i < lList.size(); i++) {
                    DocVerAttrValue docVerAttrValue = lList.elementAt(i);
                    // Each attribute value is written through storeAttributes.
                    storeAttributes(doc, docVerAttrValue, ctx);
                }
            }

        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * Resolves to the projects of the given project documents, loaded in parallel on fh; projects
     * that load as null are left out.
     */
    private FetchResult<List<Project>>  loadProjects(FetchHandler fh, AppContext ctx, Vector<ProjectDoc> projectDocuments) {
        FetchResult<List<Project>> returnValue = new FetchResult<>();
        ProjectDB projectDB = new ProjectDB();
        // The body runs inside consume on a nop result with errorsBubbleTo(returnValue), so its
        // errors reach returnValue.
        FetchResult.nop().errorsBubbleTo(returnValue)
        .consume(ignored->{
            List<FetchResult<Project>> projectDocsLoading = new ArrayList<>();
            // One load per project document, so two documents in the same project load that
            // project twice.
            for (ProjectDoc projectDoc : projectDocuments) {
                projectDB.load(fh, ctx, projectDoc.getProjectID())
                .errorsBubbleTo(returnValue)
                .addTo(projectDocsLoading) ;
            }
            // Resolves only after every project load has finished; an empty input resolves to an
            // empty list.
            fh.all(projectDocsLoading)
            .errorsBubbleTo(returnValue)
            .consume(given->{
                List<Project> actualProjList = new ArrayList<>() ;
                for(Project proj : given){
                    if(proj!=null){
                        actualProjList.add(proj);
                    }
                }
                returnValue.resolve(actualProjList);
            });            
        });        

        return returnValue;
    }    
    
    
    
    
    /**
     * Writes each of the four ID sets into its own non-tokenized field; null permissions add no
     * fields.
     */
    public static void storeUsersWithViewPermission(IndexDocumentBuilder doc, UsersWithViewPermission usersWithViewPermission) {
        if (usersWithViewPermission != null) {
            for (String id : usersWithViewPermission.getlUniqueUserList()) {
                doc.putSearchingInformationNonTokenized("db_viewable_user", id);
            }
            for (String id : usersWithViewPermission.getlUniqueRestrictUserList()) {
                doc.putSearchingInformationNonTokenized("db_viewable_restricted", id);
            }
            for (String id : usersWithViewPermission.getlUniqueGroupList()) {
                doc.putSearchingInformationNonTokenized("db_viewable_group", id);
            }
            for (String id : usersWithViewPermission.getlUniqueProjMgrGroupList()) {
                doc.putSearchingInformationNonTokenized("db_viewable_pmgroup", id);
            }
        }
    }    
    
    /**
     * Collects four ID sets (viewers, restricted users, groups, project-manager groups) in steps
     * chained on fh.nextafter(pendingDbCalls); each step resolves its dbCallWait, and fh.all
     * builds the result once all have finished.
     */
    public FetchResult<UsersWithViewPermission> loadUsersWithViewPermission(FetchHandler fh, AppContext ctx, Collection<ProjectDoc> sourceProjectDocuments, List<Project> sourceAllProjects )  throws Exception {
        
        FetchResult<UsersWithViewPermission> returnValue = new FetchResult<>();
        FetchResult.nop().errorsBubbleTo(returnValue)
        .consume(ignored->{
            
            HashSet<String> lUniqueUserList = new HashSet<String>(); //userids
            HashSet<String> lUniqueGroupList = new HashSet<String>(); //groupids
            HashSet<String> lUniqueRestrictUserList = new HashSet<String>(); //userids
            HashSet<String> lUniqueProjMgrGroupList = new HashSet<String>(); // projManagerIDs    
            
            List<FetchResult<Void>> pendingDbCalls = new ArrayList<>();
            
            // This fixed user ID is always in the viewer list, and the user-permission step never
            // moves it to the restricted list.
            lUniqueUserList.add("00001_0000000001");
            
            
            // Copies keep the caller's lists unchanged by the filtering below; null inputs become
            // empty lists.
            List<Project> allProjects = sourceAllProjects == null ? new ArrayList<>() : new ArrayList<Project>(sourceAllProjects);
            List<ProjectDoc> projectDocuments = sourceProjectDocuments == null ? new ArrayList<>() : new ArrayList<ProjectDoc>(sourceProjectDocuments);

            // When archived projects are hidden from non-admins, archived projects are dropped and
            // only project documents of the remaining projects are kept.
            if ( ! isArchivedProjectVisibleToNonAdmins() ) { 
                allProjects = filterProjectsOnArchivedStatus(ctx, allProjects);

                Set<String> filteredProjectIDs = BaseObject.getIDsSet(allProjects);
                projectDocuments = projectDocuments.stream()
                        .filter(projDoc -> filteredProjectIDs.contains(projDoc.getProjectID()))
                        .collect(Collectors.toList());
            }
            
            // With no project documents left, the group and user permission steps and the
            // forwarded-user step are not registered.
            if (projectDocuments.size() > 0) {

                Set<String> projDocIds = new HashSet<>();
                for (ProjectDoc projDoc : projectDocuments) {
                    projDocIds.add(projDoc.getObjectID());
                }
                ProjectDocDB lProjDocDB = new ProjectDocDB();

                // Adds only groups whose row grants view permission; other group rows are ignored.
                fh.nextafter(pendingDbCalls)
                .errorsBubbleTo(returnValue)
                .consume(given->{
                    FetchResult<Void> dbCallWait = given;
                    lProjDocDB.loadVPermGroupsByProjDocIds(fh, ctx, projDocIds, false)
                    .errorsBubbleTo(returnValue)
                    .consume(loaded->{
                        List<ProjDocGroupVPermView> lPermListGroups = loaded;
                        if (lPermListGroups != null) {
                            for (ProjDocGroupVPermView lDocVersion : lPermListGroups) {
                                if (lDocVersion.isView_Permission()) {
                                    lUniqueGroupList.add(lDocVersion.getGroup_Id());
                                }
                            }
                        }
                        dbCallWait.resolve();
                    });
                });
                
                // A user row with view permission makes the user a viewer; a row without it and
                // without a role restricts the user and takes them out of the viewer list.
                fh.nextafter(pendingDbCalls)
                .errorsBubbleTo(returnValue)
                .consume(given ->{
                    FetchResult<Void> dbCallWait = given;
                    lProjDocDB.loadVPermUsersByProjDocIds(fh, ctx, projDocIds, true)
                    .errorsBubbleTo(returnValue)
                    .consume(loaded->{
                        List<ProjDocUserVPermView> lPermListUsers = loaded;
                        if (lPermListUsers != null) {
                            for (ProjDocUserVPermView lDocVersion : lPermListUsers) {
                                String lUser = lDocVersion.getUser_Id();
                                if (lDocVersion.isView_Permission()) {
                                    lUniqueUserList.add(lUser);
                                } else {
                                    // For example a user with a role ID and no view permission is
                                    // neither a viewer nor restricted by this row.
                                    if ((!lDocVersion.hasRoleId()) && (!lUser.equals("00001_0000000001"))) {
                                        lUniqueRestrictUserList.add(lUser);
                                        if (lUniqueUserList.contains(lUser)) {
                                            lUniqueUserList.remove(lUser);
                                        }
                                    }
                                }
                            }
                        }                        
                        
                        dbCallWait.resolve();
                    });                    
                });                
            }

            // Project managers always see the document: group managers go to the manager-group
            // list, user managers become viewers and lose any restriction.
            if(allProjects.size() >0){
                
                List<Project> internalAllProjects = new ArrayList<Project>(allProjects);
                fh.nextafter(pendingDbCalls)
                .errorsBubbleTo(returnValue)
                .consume(given->{
                    FetchResult<Void> dbCallWait = given;
                    for (Project curProject : internalAllProjects) {
                        String lProjMgrId = curProject.getManagerID();
                        boolean lPMIsGroup = curProject.isGroupPM();
                        if (StringUtils.checkForValue(lProjMgrId)) {
                            if (lPMIsGroup) {
                                lUniqueProjMgrGroupList.add(lProjMgrId);
                            } else {
                                lUniqueUserList.add(lProjMgrId);
                                if (lUniqueRestrictUserList.contains(lProjMgrId)) {
                                    lUniqueRestrictUserList.remove(lProjMgrId);
                                }
                            }
                        }
                    }
                    dbCallWait.resolve();
                });
            }
            // Forwarded users are read for the document of the first project document only.
            if (projectDocuments.size() > 0) {

                String docID = projectDocuments.get(0).getDocumentID();
                if (IdGenerator.isIDFormat(docID)) {
                    fh.nextafter(pendingDbCalls)
                    .errorsBubbleTo(returnValue)
                    .consume(given->{
                        FetchResult<Void> dbCallWait = given;
                        ForwardActionMgr lForwardActionDB = new ForwardActionMgr();

                        // Every user the document was forwarded to becomes a viewer and is taken
                        // off the restricted list.
                        lForwardActionDB.getDocForwardedUserIDs(fh,ctx, docID)
                        .errorsBubbleTo(returnValue)
                        .consume( loaded -> {
                            Set<String> lUserIds = loaded;
                            if (lUserIds != null) {
                                for (String lUserId : lUserIds) {
                                    lUniqueUserList.add(lUserId);
                                    if (lUniqueRestrictUserList.contains(lUserId)) {
                                        lUniqueRestrictUserList.remove(lUserId);
                                    }
                                }
                            }
                            dbCallWait.resolve();
                        });
                    });
                    
                }
            }            
            
            // Waits for every registered step, then wraps the four sets; with no steps registered
            // it still resolves with the fixed viewer ID.
            fh.all(pendingDbCalls)
            .errorsBubbleTo(returnValue)
            .consume(given ->{
                UsersWithViewPermission userWithViewPermission = new UsersWithViewPermission(lUniqueUserList, lUniqueGroupList, lUniqueRestrictUserList, lUniqueProjMgrGroupList);
                
                returnValue.resolve(userWithViewPermission);
            });
        });        
        return returnValue;
    }        
    
        @Override
    @Remove
    public void release() {
        // Nothing to do, this bean should not be used anymore after release.               
    }

}

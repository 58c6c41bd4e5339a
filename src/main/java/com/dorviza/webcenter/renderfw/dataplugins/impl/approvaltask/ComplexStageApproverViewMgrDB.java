/*
 * Builds the list of approval-stage approver views for one ID, loading each related record through
 * chained asynchronous fetches and returning them in a single FetchResult. The ID is read three
 * ways, depending on dataObjectType: as an approver ID, as a forwarded-approver ID, or, for any
 * other type, as a stage ID. `load` first creates one view per approver and then queues a series
 * of steps on the shared pendingDbCalls list. Each step reads what earlier steps stored on
 * mainView (approver, then stage, then rule, then document and project) and copies what it loads
 * onto every view. A final step keeps only views whose required objects all loaded and whose
 * force-approval status matches the requested type, and it logs the rest.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalStageDB;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PageListUserApprovalDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectGroupMemberMgrDB;
import com.dorviza.webcenter.src.root.ProjectUserMemberMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Has no shared mutable state beyond dataObjectType, which is set once at construction. Each
 * `load` call builds its own DB helpers, views and pending-call list, so separate calls do not
 * share intermediate results.
 */
class ComplexStageApproverViewMgrDB {
   /**
    * Records views that were dropped because a required related object failed to load.
    */
   private static final Logger log = LogMgr
         .getLogger(ComplexStageApproverViewMgrDB.class);

   /**
    * Decides how `load` reads its id argument and which force-approval statuses it keeps. The
    * no-argument constructor leaves the default STAGEAPPROVER.
    */
   private RFDataObjectTypeEnum dataObjectType = RFDataObjectTypeEnum.STAGEAPPROVER;

   /**
    * The type given here replaces the default and stays fixed for every later `load` call on this
    * instance.
    */
   public ComplexStageApproverViewMgrDB(RFDataObjectTypeEnum dataObjectType) {
      this.dataObjectType = dataObjectType;
   }

   /**
    * Keeps the STAGEAPPROVER default, so `load` treats its id as an approver ID.
    */
   public ComplexStageApproverViewMgrDB() {
   }

   /**
    * Returns at once with returnValue, which the last queued step resolves with the kept views, or
    * with no value when none survive. loadProjDocs adds the project-document step and makes its
    * result required. loadForwarded applies only to STAGEAPPROVER and switches from one approver
    * record to every approver found by approver ID.
    */
   public FetchResult<List<ComplexStageApproverView>> load(FetchHandler fh,
      AppContext ctx, String id, boolean loadProjDocs, boolean loadForwarded) {
      // Shared sink for the method: every nested fetch routes its errors here through
      // errorsBubbleTo, and the final filter step resolves it.
      FetchResult<List<ComplexStageApproverView>> returnValue = new FetchResult<>();
      // One helper per table or relation is created for this call. They are captured by the
      // lambdas below, so every step uses the same instances.
      ComplexStageApproverDB stageApproverDB = new ComplexStageApproverDB();
      ComplexApprovalStageDB approvalStageDB = new ComplexApprovalStageDB();
      ComplexApprovalRuleDB approvalRuleDB = new ComplexApprovalRuleDB();
      DocVersionApprovalInfoDB approvalInfoDB = new DocVersionApprovalInfoDB();
      PageListUserApprovalDB userApprovalDB = new PageListUserApprovalDB();
      ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
      DocumentDB documentDB = new DocumentDB();
      DocVersionDB docVersionDB = new DocVersionDB();
      UserDB userDB = new UserDB();
      GroupDB groupDB = new GroupDB();
      ProjectDB projectDB = new ProjectDB();
      ProjectGroupMemberMgrDB projectGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
      ProjectUserMemberMgrDB projectUserMemberMgrDB = new ProjectUserMemberMgrDB();
      // Anchor view for all shared lookups. Stage, approval info, rule, document, version, project
      // and role-assignee loads read their keys only from mainView and then copy the results onto
      // every view in views.
      ComplexStageApproverView mainView = new ComplexStageApproverView();

      // The whole pipeline is built inside this consumer, so setup errors are also routed to
      // returnValue.
      FetchResult.nop().errorsBubbleTo(returnValue).consume(ignored -> {
         // pendingDbCalls is the one list that every step passes to fh.nextafter. Later steps read
         // fields that earlier steps set on mainView (for example, the rule step reads the stage),
         // so the code depends on these steps running in the order they are queued.
         List<FetchResult<Void>> pendingDbCalls = new ArrayList<>();
         List<ComplexStageApproverView> views = new ArrayList<>();

         // For STAGEAPPROVER, the id is an approver ID. It is resolved either to all approvers
         // with that approver ID (loadForwarded) or to the single approver record.
         if (dataObjectType == RFDataObjectTypeEnum.STAGEAPPROVER) {
            // Note: Those are blocking calls, NOT parallel !!!
            fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                  .consume((FetchResult<Void> outcome) -> {
                     // Each step keeps the FetchResult handed to it and resolves it on every path,
                     // including skip and not-found paths, so the chain is never left waiting on
                     // this step.
                     FetchResult<Void> dbCallWait = outcome;

                     if (loadForwarded) {
                        // Loads every approver record tied to this approver ID, including
                        // forwarded ones, and creates one view per record.
                        stageApproverDB.loadApproversByApproverId(fh, ctx, id)
                              .errorsBubbleTo(returnValue)
                              .consume(stageApprovers -> {
                                 // The first approver fills mainView, so the shared lookups later
                                 // use that approver's stage ID for every view. For example, three
                                 // approvers give mainView plus two new views, and all three
                                 // receive the stage loaded for the first one.
                                 boolean first = true;

                                 // With no approvers found, views stays empty and mainView keeps
                                 // no approver. Every later lookup is then skipped, and the result
                                 // resolves with no value.
                                 if (CollectionUtils
                                       .checkForValue(stageApprovers)) {
                                    for (ComplexStageApprover stageApprover : stageApprovers) {
                                       ComplexStageApproverView view = (first ? mainView
                                             : new ComplexStageApproverView());

                                       // Forwarded records are indexed by their forwarded object
                                       // ID under FORWARDEDAPPROVER. All others are indexed by the
                                       // requested id under STAGEAPPROVER, so one list can mix
                                       // both kinds.
                                       if (stageApprover.isForwardedApproval()) {
                                          view.setIndexInfo(
                                                RFDataObjectTypeEnum.FORWARDEDAPPROVER,
                                                stageApprover
                                                      .getForwardedObjectID());
                                       }
                                       else {
                                          view.setIndexInfo(
                                                RFDataObjectTypeEnum.STAGEAPPROVER,
                                                id);
                                       }

                                       view.setApprover(stageApprover);
                                       views.add(view);

                                       first = false;
                                    }
                                 }

                                 dbCallWait.resolve();
                              });
                     }
                     else {
                        // Single-record path: the id is loaded directly as an approver record.
                        stageApproverDB.load(fh, ctx, id)
                              .errorsBubbleTo(returnValue).consume(stageApprover -> {

                                 // Deleted or unloaded records are treated as absent. views then
                                 // stays empty and the call resolves with no value.
                                 if (stageApprover != null) {
                                    if (!stageApprover.isDeleted()
                                          && stageApprover.isLoaded()) {
                                       mainView.setIndexInfo(dataObjectType,
                                             id);
                                       mainView.setApprover(stageApprover);
                                       // Clears the forward action on the loaded approver before
                                       // it becomes the view's approver.
                                       stageApprover.setForwardAction(null);
                                       views.add(mainView);
                                    }
                                 }

                                 dbCallWait.resolve();
                              });
                     }
                  });
         }
         else if (dataObjectType == RFDataObjectTypeEnum.FORWARDEDAPPROVER) {
            // For FORWARDEDAPPROVER, the id is a forwarded-approver ID that yields at most one
            // approver, and the view is indexed by that approver's forwarded object ID instead of
            // the id passed in.
            fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                  .consume(outcome -> {
                     FetchResult<Void> dbCallWait = outcome;
                     stageApproverDB.loadApproversByFwApproverId(fh, ctx, id)
                           .errorsBubbleTo(returnValue)
                           .consume(fwStageApprover -> {
                              // Unlike the other branches, this one does not check isDeleted or
                              // isLoaded. Only a null result leaves views empty.
                              if (fwStageApprover != null) {
                                 mainView.setIndexInfo(dataObjectType,
                                       fwStageApprover.getForwardedObjectID());
                                 mainView.setApprover(fwStageApprover);
                                 views.add(mainView);
                              }
                              dbCallWait.resolve();
                           });
                  });
         }
         else {
            // For every other type, the id is taken as a stage ID. A blank approver carrying only
            // that stage ID is built so that the shared stage-based lookups below still run. This
            // branch adds nothing to pendingDbCalls, and its view exists before the first queued
            // step.
            ComplexStageApprover complexStageApprover = new ComplexStageApprover();
            complexStageApprover.setAppStageID(id);
            mainView.setIndexInfo(dataObjectType, id);
            mainView.setApprover(complexStageApprover);
            complexStageApprover.setForwardAction(null);
            views.add(mainView);
         }

         /* Start of the workflow... */
         fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
               .consume(outcome -> {
                  FetchResult<Void> dbCallWait = outcome;

                  // Collects the per-view approval fetches so this step resolves only after fh.all
                  // has been given all of them.
                  List<FetchResult<?>> subApprLoading = new ArrayList<>();

                  for (ComplexStageApproverView view : views) {
                     // Views without an approver or with a malformed stage ID get no user
                     // approvals. The final filter does not require them.
                     if (view.getApprover() != null
                           && IdGenerator.isIDFormat(
                                 view.getApprover().approvalStageID())) {
                        // A regular approver view queries by stage and by both original and
                        // current approver user and group, passing no forwarded object ID.
                        if (view.isComplexeStageApproverView()) {
                           userApprovalDB
                                 .loadApprovalStatusByStageApprover(fh, ctx,
                                       view.getApprover().approvalStageID(),
                                       view.getApprover().originalApproverID(),
                                       view.getApprover()
                                             .originalApproverGroupID(),
                                       view.getApprover().approverUserID(),
                                       view.getApprover().approverGroupID(),
                                       null)
                                 .errorsBubbleTo(returnValue)
                                 .addTo(subApprLoading).consume(userApprovals -> {
                                    // An empty or null result leaves the view's user approvals
                                    // unset rather than storing an empty list.
                                    if (userApprovals != null
                                          && !userApprovals.isEmpty()) {
                                       view.setUserApprovals(userApprovals);
                                    }
                                 });
                        }
                        else if (view.isComplexStageApproverForwardView()) {
                           // A forwarded view queries only by stage, forwarded approver user and
                           // forwarded object ID. The original and group arguments are passed as
                           // null.
                           userApprovalDB.loadApprovalStatusByStageApprover(fh,
                                 ctx, view.getApprover().approvalStageID(),
                                 null, null,
                                 view.getApprover().getForwardedApproverUserID(),
                                 null, view.getApprover().getForwardedObjectID())
                                 .errorsBubbleTo(returnValue)
                                 .addTo(subApprLoading).consume(userApprovals -> {
                                    if (userApprovals != null
                                          && !userApprovals.isEmpty()) {
                                       view.setUserApprovals(userApprovals);
                                    }
                                 });
                        }
                        else {
                           // Views that are neither regular nor forwarded, such as the blank
                           // stage-only approver built for other types, read the stage's force
                           // approval instead.
                           userApprovalDB
                                 .loadForceApprovalStatusByStageId(fh, ctx,
                                       view.getApprover().approvalStageID())
                                 .errorsBubbleTo(returnValue)
                                 .addTo(subApprLoading).consume(result -> {
                                    // One force approval per stage
                                    Vector<PageListUserApproval> userApprovals = result == null ? null : new Vector<>(List.of(result));
                                    // A null fetch result gives a null list, so nothing is set. A
                                    // non-null result always gives a one-element list.
                                    if (userApprovals != null
                                          && !userApprovals.isEmpty()) {
                                       view.setUserApprovals(userApprovals);

                                       // set the approver user id of force
                                       // approvals from the first user approval
                                       view.getApprover().setUserID(
                                             userApprovals.get(0).getUserID());
                                    }
                                 });
                        }
                     }
                  }

                  // This step resolves only after every per-view approval fetch has reported
                  // through fh.all.
                  fh.all(subApprLoading).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           dbCallWait.resolve();
                        });
               });

         // The remaining steps are queued from inside this step's consumer. They are therefore
         // added to pendingDbCalls only after the approver and approval steps above are already
         // queued. elem is resolved at once because it only serves as this ordering point.
         fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
               .consume(outcome -> {
                  FetchResult<Void> elem = outcome;
                  elem.resolve();
                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           // Loads the stage once from mainView's approver. A missing, deleted or
                           // unloaded stage leaves every view without a stage, and the final
                           // filter then drops them all.
                           if (mainView.getApprover() != null
                                 && IdGenerator.isIDFormat(
                                       mainView.getApprover().approvalStageID())) {
                              approvalStageDB
                                    .load(fh, ctx,
                                          mainView.getApprover().approvalStageID())
                                    .errorsBubbleTo(returnValue)
                                    .consume(stage -> {

                                       if (stage != null && !stage.isDeleted()
                                             && stage.isLoaded()) {
                                          for (ComplexStageApproverView view : views) {
                                             view.setStage(stage);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           // Loads the document-version approval info for the same stage and
                           // shares it across views. This object is not required by the final
                           // filter.
                           if (mainView.getApprover() != null
                                 && IdGenerator.isIDFormat(
                                       mainView.getApprover().approvalStageID())) {
                              approvalInfoDB
                                    .loadByStageID(fh, ctx,
                                          mainView.getApprover().approvalStageID())
                                    .errorsBubbleTo(returnValue)
                                    .consume(approvalInfo -> {

                                       if (approvalInfo != null
                                             && !approvalInfo.isDeleted()
                                             && approvalInfo.isLoaded()) {
                                          for (ComplexStageApproverView view : views) {
                                             view.setApprovalInfo(approvalInfo);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           // Depends on the stage step having already set mainView's stage.
                           // Without it, no rule is loaded, and every view later fails the rule
                           // check.
                           if (mainView.getStage() != null && IdGenerator
                                 .isIDFormat(mainView.getStage().approvalRuleID())) {
                              approvalRuleDB
                                    .load(fh, ctx,
                                          mainView.getStage().approvalRuleID())
                                    .errorsBubbleTo(returnValue)
                                    .consume(approvalRule -> {

                                       if (approvalRule != null && !approvalRule
                                             .isDeleted()
                                             && approvalRule.isLoaded()) {
                                          for (ComplexStageApproverView view : views) {
                                             view.setRule(approvalRule);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  // Runs only when project documents are requested. In that case, the final filter
                  // requires a non-null project-document list.
                  if (loadProjDocs) {
                     fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                           .consume(result -> {
                              FetchResult<Void> dbCallWait = result;

                              if (mainView.getRule() != null && IdGenerator
                                    .isIDFormat(mainView.getRule().documentID())) {
                                 projectDocMgrDB
                                       .loadByDocumentId(fh, ctx,
                                             mainView.getRule().documentID())
                                       .errorsBubbleTo(returnValue)
                                       .consume(projDocList -> {
                                          // Any non-null list is accepted here, including an empty
                                          // one, so a document with no project links still
                                          // satisfies the final filter.
                                          if (projDocList != null) {
                                             for (ComplexStageApproverView view : views) {
                                                view.setProjectDocsForPermissions(
                                                      projDocList);
                                             }
                                          }

                                          dbCallWait.resolve();
                                       });
                              }
                              else {
                                 dbCallWait.resolve();
                              }
                           });
                  }

                  // The document comes from the rule's document ID. The final filter requires it.
                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           if (mainView.getRule() != null && IdGenerator
                                 .isIDFormat(mainView.getRule().documentID())) {
                              documentDB
                                    .load(fh, ctx,
                                          mainView.getRule().documentID())
                                    .errorsBubbleTo(returnValue)
                                    .consume(document -> {

                                       if (document != null && !document
                                             .isDeleted() && document.isLoaded()) {
                                          for (ComplexStageApproverView view : views) {
                                             view.setDocument(document);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  // This version is the one named by the rule, which need not be the document's
                  // latest. The final filter requires it.
                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           if (mainView.getRule() != null && IdGenerator
                                 .isIDFormat(mainView.getRule().docVersionID())) {
                              docVersionDB
                                    .load(fh, ctx,
                                          mainView.getRule().docVersionID())
                                    .errorsBubbleTo(returnValue)
                                    .consume(docVersion -> {

                                       if (docVersion != null && !docVersion
                                             .isDeleted() && docVersion
                                                   .isLoaded()) {
                                          for (ComplexStageApproverView view : views) {
                                             view.setDocVersion(docVersion);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  // Fills each view's latest document version. It reuses the rule's version when
                  // its counter equals the document's last version index and otherwise fetches
                  // that index.
                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           if (mainView.getDocument() != null && IdGenerator
                                 .isIDFormat(mainView.getDocument().getObjectID())) {
                              // For example, a rule version with counter 3 and a document whose
                              // last version index is 3 reuse the loaded version. A last index of
                              // 5 triggers a load of version 5 by document ID and counter.
                              if (mainView.getDocVersion() != null
                                    && mainView.getDocVersion()
                                          .getVersionCounter() == mainView
                                                .getDocument()
                                                .getLastVersionIndex()) {
                                 for (ComplexStageApproverView view : views) {
                                    // Copies each view's own version, which the version step set
                                    // to the same object on every view.
                                    view.setLastDocVersion(view.getDocVersion());
                                 }
                                 dbCallWait.resolve();
                              }
                              else {
                                 docVersionDB
                                       .loadVersionByDocIDAndCounter(fh, ctx,
                                             mainView.getDocument().getObjectID(),
                                             mainView.getDocument()
                                                   .getLastVersionIndex())
                                       .errorsBubbleTo(returnValue)
                                       .consume(docVersion -> {

                                          // If the latest version cannot be loaded, the field
                                          // stays unset. This field is not part of the final
                                          // filter.
                                          if (docVersion != null && !docVersion
                                                .isDeleted()
                                                && docVersion.isLoaded()) {
                                             for (ComplexStageApproverView view : views) {
                                                view.setLastDocVersion(
                                                      docVersion);
                                             }
                                          }

                                          dbCallWait.resolve();
                                       });
                              }
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  /*
                   * User approvals are loaded first, so their project ID takes
                   * precedence over the rule's project ID...
                   */

                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           // Runs only when the rule has a valid project ID, even if the project
                           // finally loaded is a different one.
                           if (mainView.getRule() != null && IdGenerator
                                 .isIDFormat(mainView.getRule().projectID())) {
                              String projectID = null;

                              // For example, a rule naming project A and a first user approval
                              // naming project B loads B. If the approval's project ID is missing
                              // or malformed, A is loaded.
                              if (mainView.getUserApprovals() != null
                                    && !mainView.getUserApprovals().isEmpty()) {
                                 projectID = mainView.getUserApprovals().get(0)
                                       .getProjectID();
                              }

                              if (!IdGenerator.isIDFormat(projectID))
                                 projectID = mainView.getRule().projectID();

                              projectDB.load(fh, ctx, projectID)
                                    .errorsBubbleTo(returnValue)
                                    .consume(project -> {

                                       if (project != null && !project
                                             .isDeleted() && project.isLoaded()) {
                                          for (ComplexStageApproverView view : views) {
                                             view.setProject(project);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           // Both role-assignee steps use mainView's approver group and the
                           // project loaded above. Without a project, or when the approver is not
                           // a group, no assignees are loaded.
                           if (mainView.getApprover() != null
                                 && mainView.getProject() != null
                                 && IdGenerator.isIDFormat(mainView.getApprover()
                                       .approverGroupID())) {
                              projectGroupMemberMgrDB
                                    .loadProjectGroupIDsAssignedToRole(fh, ctx,
                                          mainView.getProject().getObjectID(),
                                          mainView.getApprover()
                                                .approverGroupID())
                                    .errorsBubbleTo(returnValue)
                                    .consume(pairListIds -> {

                                       // Each pair's left value is used later as a group ID and
                                       // its right value as a user ID, when users and groups are
                                       // collected for loading.
                                       if (pairListIds != null
                                             && !pairListIds.isEmpty()) {
                                          for (ComplexStageApproverView view : views) {
                                             view.setGroupIdsRoleAssignees(
                                                   pairListIds);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           if (mainView.getApprover() != null
                                 && mainView.getProject() != null
                                 && IdGenerator.isIDFormat(mainView.getApprover()
                                       .approverGroupID())) {
                              // Loads the users assigned directly to the approver group's role in
                              // the project, as plain IDs, and shares them with every view.
                              projectUserMemberMgrDB
                                    .loadProjectUserIDsAssignedToRole(fh, ctx,
                                          mainView.getProject().getObjectID(),
                                          mainView.getApprover()
                                                .approverGroupID())
                                    .errorsBubbleTo(returnValue)
                                    .consume(listIds -> {

                                       if (listIds != null
                                             && !listIds.isEmpty()) {
                                          for (ComplexStageApproverView view : views) {
                                             view
                                                   .setUserIdsRoleAssignees(
                                                         listIds);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           // The rule's master-group role assignees are loaded only when its
                           // approval master string is exactly "Group", a project is loaded and
                           // the master group ID is valid.
                           if (mainView.getRule() != null && mainView.getRule()
                                 .approvalMasterString().equals("Group")
                                 && mainView.getProject() != null
                                 && IdGenerator.isIDFormat(
                                       mainView.getRule().masterGroupID())) {
                              projectGroupMemberMgrDB
                                    .loadProjectGroupIDsAssignedToRole(fh, ctx,
                                          mainView.getProject().getObjectID(),
                                          mainView.getRule().masterGroupID())
                                    .errorsBubbleTo(returnValue)
                                    .consume(pairListIds -> {

                                       // These go into separate master fields, so approver-group
                                       // and master-group assignees stay distinct on each view.
                                       if (pairListIds != null
                                             && !pairListIds.isEmpty()) {
                                          for (ComplexStageApproverView view : views) {
                                             view
                                                   .setGroupIdsRoleAssigneesMaster(
                                                         pairListIds);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           if (mainView.getRule() != null && mainView.getRule()
                                 .approvalMasterString().equals("Group")
                                 && mainView.getProject() != null
                                 && IdGenerator.isIDFormat(
                                       mainView.getRule().masterGroupID())) {
                              // Direct user assignees of the master group's role, following the
                              // same pattern as the approver-group users above.
                              projectUserMemberMgrDB
                                    .loadProjectUserIDsAssignedToRole(fh, ctx,
                                          mainView.getProject().getObjectID(),
                                          mainView.getRule().masterGroupID())
                                    .errorsBubbleTo(returnValue)
                                    .consume(listIds -> {

                                       if (listIds != null
                                             && !listIds.isEmpty()) {
                                          for (ComplexStageApproverView view : views) {
                                             view
                                                   .setUserIdsRoleAssigneesMaster(
                                                         listIds);
                                          }
                                       }

                                       dbCallWait.resolve();
                                    });
                           }
                           else {
                              dbCallWait.resolve();
                           }
                        });

                  // Collects every user ID referenced by each view and loads the user together
                  // with its location and company.
                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           List<FetchResult<Triplet<User, Location, Company>>> usersLoading = new ArrayList<>();

                           for (ComplexStageApproverView view : views) {

                              // The set removes duplicates only within one view. The same user
                              // referenced by two views is fetched once for each view.
                              Set<String> Ids = new HashSet<>();

                              if (view.getApprover() != null) {
                                 // A forwarded view loads its forwarded approver, forwarded-by
                                 // user and forwarded-by delegate. Any other view loads only its
                                 // approver user.
                                 if (view.isComplexStageApproverForwardView()) {
                                    if (IdGenerator.isIDFormat(view.getApprover()
                                          .getForwardedApproverUserID())) {
                                       Ids.add(view.getApprover()
                                             .getForwardedApproverUserID());
                                    }

                                    if (IdGenerator.isIDFormat(view.getApprover()
                                          .getForwardedByUserID())) {
                                       Ids.add(view.getApprover()
                                             .getForwardedByUserID());
                                    }

                                    if (IdGenerator.isIDFormat(view.getApprover()
                                          .getForwardedByDelegateID())) {
                                       Ids.add(view.getApprover()
                                             .getForwardedByDelegateID());
                                    }
                                 }
                                 else if (IdGenerator.isIDFormat(
                                       view.getApprover().approverUserID())) {
                                    Ids.add(view.getApprover().approverUserID());
                                 }
                              }

                              // Includes both the user and the delegate of each approval, so
                              // approvals made by a delegate also have their delegate user loaded.
                              if (view.getUserApprovals() != null
                                    && !view.getUserApprovals().isEmpty()) {
                                 for (PageListUserApproval userApproval : view
                                       .getUserApprovals()) {
                                    if (IdGenerator
                                          .isIDFormat(userApproval.getUserID())) {
                                       Ids.add(userApproval.getUserID());
                                    }
                                    if (IdGenerator
                                          .isIDFormat(userApproval.getDelegateID())) {
                                       Ids.add(userApproval.getDelegateID());
                                    }
                                 }
                              }

                              // Direct role-assignee IDs are added without the isIDFormat check
                              // that every other source passes through.
                              if (view.getUserIdsRoleAssignees() != null) {
                                 Ids.addAll(view.getUserIdsRoleAssignees());
                              }

                              if (view.getGroupIdsRoleAssignees() != null) {
                                 for (Pair<String, String> pair : view
                                       .getGroupIdsRoleAssignees()) {
                                    if (IdGenerator.isIDFormat(pair.getRight())) {
                                       Ids.add(pair.getRight());
                                    }
                                 }
                              }

                              // The master user ID comes from the view's own getter, which is
                              // consulted only once a rule is present.
                              if (view.getRule() != null) {
                                 String approvalMasterUserId = view
                                       .getApprovalMasterUserID();
                                 if (IdGenerator.isIDFormat(approvalMasterUserId))
                                    Ids.add(approvalMasterUserId);
                              }

                              if (view.getUserIdsRoleAssigneesMaster() != null) {
                                 Ids.addAll(
                                       view.getUserIdsRoleAssigneesMaster());
                              }

                              if (view
                                    .getGroupIdsRoleAssigneesMaster() != null) {
                                 for (Pair<String, String> pair : view
                                       .getGroupIdsRoleAssigneesMaster()) {
                                    if (IdGenerator.isIDFormat(pair.getRight())) {
                                       Ids.add(pair.getRight());
                                    }
                                 }
                              }

                              // Each callback captures its own Id and view, so results are stored
                              // under the ID that requested them even though the fetches complete
                              // separately.
                              for (String Id : Ids) {
                                 userDB.loadUserLocation(fh, ctx, Id)
                                       .errorsBubbleTo(returnValue)
                                       .addTo(usersLoading).consume(triplet -> {

                                          // The user, location and company are each stored only
                                          // when that part is present, not deleted and loaded. A
                                          // user can therefore be kept even when its location or
                                          // company is missing.
                                          if (triplet != null) {

                                             if (triplet.getA() != null && !triplet
                                                   .getA().isDeleted()
                                                   && triplet.getA()
                                                         .isLoaded()) {
                                                view.addUser(Id, triplet.getA());
                                             }
                                             if (triplet.getB() != null && !triplet
                                                   .getB().isDeleted()
                                                   && triplet.getB()
                                                         .isLoaded()) {
                                                view.addLocation(Id,
                                                      triplet.getB());
                                             }
                                             if (triplet.getC() != null && !triplet
                                                   .getC().isDeleted()
                                                   && triplet.getC()
                                                         .isLoaded()) {
                                                view.addCompany(Id,
                                                      triplet.getC());
                                             }
                                          }
                                       });
                              }
                           }

                           // This step resolves once fh.all reports all user fetches collected
                           // across views.
                           fh.all(usersLoading).errorsBubbleTo(returnValue)
                                 .consume(loaded -> {
                                    dbCallWait.resolve();
                                 });
                        });

                  // Collects every group ID referenced by each view and loads those groups. The
                  // final filter checks the approver group and original approver group against
                  // what is loaded here.
                  fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           FetchResult<Void> dbCallWait = result;

                           List<FetchResult<Group>> groupsLoading = new ArrayList<>();

                           for (ComplexStageApproverView view : views) {

                              Set<String> Ids = new HashSet<>();

                              if (view.getApprover() != null && IdGenerator.isIDFormat(
                                    view.getApprover().approverGroupID())) {
                                 Ids.add(view.getApprover().approverGroupID());
                              }

                              if (view.getApprover() != null && IdGenerator.isIDFormat(
                                    view.getApprover()
                                          .originalApproverGroupID())) {
                                 Ids
                                       .add(view.getApprover()
                                             .originalApproverGroupID());
                              }

                              // The original approver ID is loaded as a group here and is not
                              // added to the user set. Only a group with that ID ends up on the
                              // view.
                              if (view.getApprover() != null && IdGenerator
                                    .isIDFormat(view.getApprover()
                                          .originalApproverID())) {
                                 Ids.add(view.getApprover().originalApproverID());
                              }

                              if (view.getGroupIdsRoleAssignees() != null) {
                                 for (Pair<String, String> pair : view
                                       .getGroupIdsRoleAssignees()) {
                                    // Left values of role-assignee pairs are added without an
                                    // isIDFormat check, unlike the right values used as user IDs.
                                    Ids.add(pair.getLeft());
                                 }
                              }

                              // As with the master user, the master group ID comes from the view's
                              // own getter and is considered only when a rule is loaded.
                              if (view.getRule() != null) {
                                 String approvalMasterGroupId = view
                                       .getApprovalMasterGroupID();
                                 if (IdGenerator.isIDFormat(approvalMasterGroupId))
                                    Ids.add(approvalMasterGroupId);
                              }

                              if (view
                                    .getGroupIdsRoleAssigneesMaster() != null) {
                                 for (Pair<String, String> pair : view
                                       .getGroupIdsRoleAssigneesMaster()) {
                                    Ids.add(pair.getLeft());
                                 }
                              }

                              for (String Id : Ids) {
                                 groupDB.load(fh, ctx, Id)
                                       .errorsBubbleTo(returnValue)
                                       .addTo(groupsLoading).consume(group -> {

                                          // Groups that are missing, deleted or unloaded are not
                                          // stored. getGroupById then returns null for that ID in
                                          // the final filter.
                                          if (group != null
                                                && !group.isDeleted()
                                                && group.isLoaded()) {
                                             view.addGroup(Id, group);
                                          }
                                       });
                              }
                           }

                           fh.all(groupsLoading).errorsBubbleTo(returnValue)
                                 .consume(loaded -> {
                                    dbCallWait.resolve();
                                 });
                        });

                  // The final step filters and publishes. It is queued through fh.all on the same
                  // pendingDbCalls list that every earlier step was added to.
                  fh.all(pendingDbCalls).errorsBubbleTo(returnValue)
                        .consume(result -> {
                           List<ComplexStageApproverView> finalViews = new ArrayList<>();

                           for (ComplexStageApproverView finalView : views) {
                              // Only the status IDs "force_approved", "force_rejected" and
                              // "force_approved_with_comments" count as force approvals.
                              boolean hasForceApprovalStatus = "force_approved"
                                    .equals(finalView.getStatusId())
                                    || "force_rejected".equals(finalView.getStatusId())
                                    || "force_approved_with_comments".equals(
                                          finalView.getStatusId());

                              // A view is kept when its approver, stage, rule, document and rule
                              // version loaded, its project documents loaded if requested, and
                              // every referenced group and user ID resolved. The project itself is
                              // not checked here. The last two clauses keep only force statuses
                              // for FORCESTAGEAPPROVER and only non-force statuses for all other
                              // types.
                              if (finalView.getApprover() != null
                                    && finalView.getStage() != null
                                    && finalView.getRule() != null
                                    && (!loadProjDocs
                                          || finalView.getProjectDocsForPermissions() != null)
                                    && finalView.getDocument() != null
                                    && finalView.getDocVersion() != null
                                    && (!IdGenerator.isIDFormat(
                                          finalView.getApprover().approverGroupID())
                                          || finalView
                                                .getGroupById(finalView
                                                      .getApprover()
                                                      .approverGroupID()) != null)

                                    && (finalView
                                          .isComplexStageApproverForwardView()
                                          || !IdGenerator.isIDFormat(
                                                finalView.getApprover()
                                                      .approverUserID())
                                          || finalView
                                                .getUserById(finalView
                                                      .getApprover()
                                                      .approverUserID()) != null)

                                    && (!IdGenerator.isIDFormat(
                                          finalView.getApprover()
                                                .originalApproverGroupID())
                                          || finalView
                                                .getGroupById(finalView
                                                      .getApprover()
                                                      .originalApproverGroupID()) != null)
                                    && (!finalView
                                          .isComplexStageApproverForwardView()
                                          || !IdGenerator.isIDFormat(
                                                finalView.getApprover()
                                                      .getForwardedApproverUserID())
                                          || finalView
                                                .getUserById(finalView
                                                      .getApprover()
                                                      .getForwardedApproverUserID()) != null)
                                    && (!finalView
                                          .isComplexStageApproverForwardView()
                                          || !IdGenerator.isIDFormat(
                                                finalView.getApprover()
                                                      .getForwardedByDelegateID())
                                          || finalView
                                                .getUserById(finalView
                                                      .getApprover()
                                                      .getForwardedByDelegateID()) != null)
                                    && (!finalView
                                          .isComplexStageApproverForwardView()
                                          || !IdGenerator.isIDFormat(
                                                finalView.getApprover()
                                                      .getForwardedByUserID())
                                          || finalView
                                                .getUserById(finalView
                                                      .getApprover()
                                                      .getForwardedByUserID()) != null)
                                    && (dataObjectType != RFDataObjectTypeEnum.FORCESTAGEAPPROVER
                                          || hasForceApprovalStatus)
                                    && (dataObjectType == RFDataObjectTypeEnum.FORCESTAGEAPPROVER
                                          || !(hasForceApprovalStatus))) {
                                 finalViews.add(finalView);
                              }
                              /*
                               * Report problems only if the view was not
                               * filtered out by its force approval status...
                               */
                              else if (!(dataObjectType == RFDataObjectTypeEnum.FORCESTAGEAPPROVER
                                    && !hasForceApprovalStatus)
                                    && !(dataObjectType != RFDataObjectTypeEnum.FORCESTAGEAPPROVER
                                          && hasForceApprovalStatus)) {

                                 // Stays as this placeholder when any of the five core objects is
                                 // null, because the diagnosis below runs only when all five are
                                 // present.
                                 String missing = "???";

                                 // The checks below run in a fixed order and report only the first
                                 // failing reference, so a view with several missing objects logs
                                 // just one of them.
                                 if (finalView.getApprover() != null
                                       && finalView.getStage() != null
                                       && finalView.getRule() != null
                                       && finalView.getDocument() != null
                                       && finalView.getDocVersion() != null) {
                                    if (finalView.getDocument() == null) {
                                       missing = "doc (" + finalView.getRule()
                                             .documentID() + ")";
                                    }
                                    else if (finalView.getProject() == null) {
                                       // Names the rule's project ID even when the project was
                                       // chosen from a user approval's project ID.
                                       missing = "proj (" + finalView.getRule()
                                             .projectID() + ")";
                                    }
                                    else if (loadProjDocs
                                          && finalView
                                                .getProjectDocsForPermissions() == null) {
                                       missing = "projdoc ("
                                             + finalView.getRule()
                                                   .documentID()
                                             + ")";
                                    }
                                    else if (IdGenerator
                                          .isIDFormat(
                                                finalView.getApprover()
                                                      .approverGroupID())
                                          && finalView
                                                .getGroupById(
                                                      finalView.getApprover()
                                                            .approverGroupID()) == null) {
                                       missing = "apprgroup ("
                                             + finalView.getApprover()
                                                   .approverGroupID()
                                             + ")";
                                    }
                                    else if (!finalView
                                          .isComplexStageApproverForwardView()
                                          && IdGenerator
                                                .isIDFormat(
                                                      finalView.getApprover()
                                                            .approverUserID())
                                          && finalView
                                                .getUserById(
                                                      finalView.getApprover()
                                                            .approverUserID()) == null) {
                                       missing = "appruser ("
                                             + finalView.getApprover()
                                                   .approverUserID()
                                             + ")";
                                    }
                                    else if (IdGenerator
                                          .isIDFormat(
                                                finalView.getApprover()
                                                      .originalApproverGroupID())
                                          && finalView.getGroupById(finalView
                                                .getApprover()
                                                .originalApproverGroupID()) == null) {
                                       missing = "origapprgroup ("
                                             + finalView.getApprover()
                                                   .originalApproverGroupID()
                                             + ")";
                                    }
                                    else if (finalView
                                          .isComplexStageApproverForwardView()
                                          && IdGenerator
                                                .isIDFormat(
                                                      finalView.getApprover()
                                                            .getForwardedApproverUserID())
                                          && finalView
                                                .getUserById(
                                                      finalView.getApprover()
                                                            .getForwardedApproverUserID()) == null) {
                                       missing = "fwappruser ("
                                             + finalView.getApprover()
                                                   .getForwardedApproverUserID()
                                             + ")";
                                    }
                                    else if (finalView
                                          .isComplexStageApproverForwardView()
                                          && IdGenerator
                                                .isIDFormat(
                                                      finalView.getApprover()
                                                            .getForwardedByDelegateID())
                                          && finalView
                                                .getUserById(
                                                      finalView.getApprover()
                                                            .getForwardedByDelegateID()) == null) {
                                       missing = "fwapprdelegate ("
                                             + finalView.getApprover()
                                                   .getForwardedByDelegateID()
                                             + ")";
                                    }
                                    else if (finalView
                                          .isComplexStageApproverForwardView()
                                          && IdGenerator
                                                .isIDFormat(
                                                      finalView.getApprover()
                                                            .getForwardedByUserID())
                                          && finalView
                                                .getUserById(finalView
                                                      .getApprover()
                                                      .getForwardedByUserID()) == null) {
                                       missing = "fwbyappruser ("
                                             + finalView.getApprover()
                                                   .getForwardedByUserID()
                                             + ")";
                                    }
                                 }

                                 // The message includes the reference ID that failed to load, so
                                 // the record can be traced.
                                 log.log(Level.WARNING,
                                       "Failed to load StageApproverView. Approver exists, but "
                                             + missing
                                             + " failed to load...");

                              }
                           }

                           // When CollectionUtils.checkForValue does not accept the filtered list,
                           // returnValue is resolved without a value instead of with an empty
                           // list.
                           if (CollectionUtils.checkForValue(finalViews)) {
                              returnValue.resolve(finalViews);
                           }
                           else {
                              returnValue.resolve();
                           }
                        });
               });
      });
      // Returned before any nested consumer has necessarily run. Callers must wait on the result
      // and not read it directly.
      return returnValue;
   }
}

/*
 * Propagates changes of milestone project attributes to approval due dates. When a project
 * attribute change event arrives, it registers work that runs after the event's transaction. For
 * each changed milestone attribute, that work updates the due dates of approval rules, stages and
 * document-version approval infos, and collects the affected rules with their stages in one map
 * shared across attributes. Each attribute's changes are committed with a commit listener that
 * sends approval notifications and reindexes the project. When all attributes are done, one
 * due-date-changed event per remaining rule goes to the event bus, chosen by the rule's scope.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalStageDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.EventActionListener;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless local bean with bean-managed transactions, so commits happen explicitly through
 * TransactionUtil and SubTransaction rather than through the container.
 */
@Stateless(mappedName=ApprovalListener.JNDI_NAME)
@LocalBean
@TransactionManagement(value=TransactionManagementType.BEAN)
public class ApprovalListener extends EventBusWatcherSpecificEvents {

   private static final Logger _logger = LogMgr.getLogger(ApprovalListener.class);
   public static final String JNDI_NAME = "ApprovalListener";

   @EJB
   private ProjectTMBean projectTMBean;

   @EJB
   ApprovalCycleUtilsBean approvalCycleUtils;

   @EJB
   private IndexModifierBean indexModifier;

   @EJB
   private EventBusBean eventBus;

   /**
    * Shared by creation, context setup and connection release; each event run sets up a context on
    * it and releases its connections in the finally block.
    */
   private EjbSetup _setupUtil = new EjbSetup();

   /**
    * Prepares the environment once per bean instance; any failure is logged and turned into a
    * CreateException so the container does not use the instance.
    */
   @PostConstruct
   public void ejbCreate() throws CreateException {
      try {
         this._setupUtil.setupEnvironment();
      } catch(Exception ex) {
         _logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
         throw new CreateException(ex.getMessage());
      }
   }

   @Override
   public void onProjectAttributeChangeEvent(final ProjectAttributeChangedEvent event) {
      event.afterTransaction(new EventActionListener() {
         @Override
         public void executeAction() {
            try {
               // Nothing to recompute when the event carries no changed attributes.
               if(!CollectionUtils.checkForValue(event.getChangedAttributes())) {
                  return;
               }

               // The context is set up again on every run because the previous run's finally block
               // released its connections.
               _setupUtil.setupWebCenterContext();
               final AppContext ctx = _setupUtil.getWebCenterContext();

               TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Object>() {
                  @Override
                   public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException{
                     ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
                     ComplexApprovalStageDB complexApprovalStageDB = new ComplexApprovalStageDB();
                     DocVersionApprovalInfoDB docVersionApprovalInfoDB = new DocVersionApprovalInfoDB();

                     // Indexes the new attribute values by ID so each changed ID below can look up
                     // its new value; for a repeated ID, the last one put wins.
                     Map<String, ProjectAttribute> attributeMap = new HashMap<>();
                     for(ProjectAttribute attribute : event.getNewAttributes()) {
                        attributeMap.put(attribute.getAttributeID(), attribute);
                     }

                     Map<String, Pair<ComplexApprovalRule, List<ComplexApprovalStage>>> changedRulesMap = new HashMap<>();
                     for(String attributeID : event.getChangedAttributes().keySet()) {
                        // Only milestone attributes feed due dates; other attribute changes are
                        // skipped.
                        if(!AttributeDB.isMilestoneAttribute(ctx, attributeID)) {
                           continue;
                        }

                        try{
                           String projectID = event.getProjectId();
                           // get the new attribute value
                           String value = attributeMap.get(attributeID).getValueAsString();
                           // A non-empty value is read as epoch milliseconds, for example
                           // "1700000000000" becomes that Timestamp; an empty value leaves the due
                           // date null, and null is passed on to the three updates.
                           Timestamp attributeValue = null;
                           if(StringUtils.checkForValue(value)) {
                              attributeValue = new Timestamp(Long.parseLong(value));
                           }

                           // The rule, stage and approval-info tables are updated for this project
                           // and attribute, and each update returns the rows it changed.
                           List<ComplexApprovalRule> ruleList = complexApprovalRuleDB.updateDueDates(ctx, projectID, attributeID, attributeValue);
                           List<ComplexApprovalStage> stageList = complexApprovalStageDB.updateDueDates(ctx, projectID, attributeID, attributeValue);
                           Collection<DocVersionApprovalInfo> updatedApprovals = docVersionApprovalInfoDB.updateDueDates(ctx, projectID, attributeID, attributeValue);

                           // Merges this attribute's results into changedRulesMap, which builds up
                           // across all changed attributes before any bus events are sent.
                           handleUpdatedStagesOrRules(ctx, changedRulesMap, ruleList, stageList, updatedApprovals);

                           if(!updatedApprovals.isEmpty()) {
                              final ApprovalEventProperties approvalEventProperties = new ApprovalEventProperties();
                              for(DocVersionApprovalInfo dvai : updatedApprovals) {
                                 ApprovalEvent appEvent = new ApprovalEvent(dvai.getDocVersionID(), dvai.getStageID());
                                 appEvent.setNewDueDate(dvai.getNormalizedApprovalDueDate());
                                 approvalEventProperties.put("00001_0000000052", appEvent);
                              }

                              // Notifications and reindexing are deferred to a COMMIT listener, so
                              // they see committed due dates and do not run if the sub-transaction
                              // is not committed.
                              t.addListener(new TransactionEventListener() {
                                 @Override
                                 public TransactionEventListener.Type[] interest() {
                                    return new TransactionEventListener.Type[] { TransactionEventListener.Type.COMMIT };
                                 }

                                 @Override
                                 public void exception(final TransactionEventListener.CommitInfo info, final Exception e) {
                                 }

                                 @Override
                                 public void commitEvent(final TransactionEventListener.CommitInfo info) {
                                    // Acts only when info.real() reports true.
                                    if(info.real()) {
                                       try {
                                          // all is done now do post commit actions

                                          ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB(); 
                                          String hostURL = profileDefaultDB.loadKey(ctx, "WC_HOST_URL");
                                          approvalCycleUtils.handleApprovalEvents(ctx, event.getOperator(), approvalEventProperties, null, hostURL);
                                          indexModifier.addProject(ctx, event.getProjectId(), true);
                                       } catch(Exception e) {
                                          _logger.log(Level.SEVERE, "Post commit actions on approval due date changed failed", e);
                                       }
                                    }
                                 }
                              });

                           }
                           t.commit();
                        } catch(SQLException e) {
                           _logger.log(Level.SEVERE, "ApprovalListener:onProjectAttributeChangeEvent", e);
                           throw e;
                        } catch(WebCenterRemoteException e) {
                           _logger.log(Level.SEVERE, "ApprovalListener:onProjectAttributeChangeEvent", e);
                           throw e;
                        } catch(Exception e) {
                           _logger.log(Level.SEVERE, "ApprovalListener:onProjectAttributeChangeEvent", e);
                           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                        }
                     }

                     // Picks the event type from the rule's scope: a rule with document and
                     // version IDs gives a document event; a document ID without a valid version
                     // ID gives a next-version event; otherwise a folder ID gives a folder event;
                     // otherwise a project event.
                     for(String approvalRuleID : changedRulesMap.keySet()) {
                        Pair<ComplexApprovalRule, List<ComplexApprovalStage>> approvalPair = changedRulesMap.get(approvalRuleID);
                        ComplexApprovalRule cappRule = approvalPair.getLeft();
                        ApprovalSetupDueDateChangedEvent dueDatechangedEvent = null;
                        if(IdGenerator.isIDFormat(cappRule.documentID())) {
                           if(IdGenerator.isIDFormat(cappRule.docVersionID())) {
                              dueDatechangedEvent = new DocumentApprovalSetupDueDateChangedEvent(ctx, event.getOperator(), cappRule.projectID(), approvalPair.getLeft(), approvalPair.getRight(), cappRule.documentID(), cappRule.docVersionID());
                           } else {
                              dueDatechangedEvent = new NextVersionApprovalSetupDueDateChangedEvent(ctx, event.getOperator(), cappRule.projectID(), approvalPair.getLeft(), approvalPair.getRight(), cappRule.documentID());
                           }
                        } else if(IdGenerator.isIDFormat(cappRule.folderID())) {
                           dueDatechangedEvent = new FolderApprovalSetupDueDateChangedEvent(ctx, event.getOperator(), cappRule.projectID(), approvalPair.getLeft(), approvalPair.getRight(), cappRule.folderID());
                        } else {
                           dueDatechangedEvent = new ProjectApprovalSetupDueDateChangedEvent(ctx, event.getOperator(), cappRule.projectID(), approvalPair.getLeft(), approvalPair.getRight());
                        }

                        eventBus.submitEvent(dueDatechangedEvent);
                     }

                     return null;
                  }
               });

            } catch(SQLException e) {
               _logger.log(Level.SEVERE, "ApprovalListener:onProjectAttributeChangeEvent", e);
               throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } catch(WebCenterRemoteException e) {
               _logger.log(Level.SEVERE, "ApprovalListener:onProjectAttributeChangeEvent", e);
               throw e;
            } catch(Exception e) {
               _logger.log(Level.SEVERE, "ApprovalListener:onProjectAttributeChangeEvent", e);
               throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } finally {
               // Runs on success and failure alike, so the connections taken at setup are given
               // back.
               _setupUtil.releaseConnections();
            }
         }
      });
   }

   /**
    * Adds this attribute's changed rules and stages to changedRulesMap, keyed by rule ID, each
    * with the list of its changed stages. It then drops document-version rules that are not on the
    * document's latest version or whose version is linked in more than one place.
    */
   private void handleUpdatedStagesOrRules(AppContext ctx, Map<String, Pair<ComplexApprovalRule, List<ComplexApprovalStage>>> changedRulesMap,
                                           List<ComplexApprovalRule> ruleList,
                                           List<ComplexApprovalStage> stageList,
                                           Collection<DocVersionApprovalInfo> updatedApprovals) throws SQLException {
       // Maps each doc version ID to the stage IDs whose approval infos changed. For example,
       // infos (V1,S1) and (V1,S2) give V1 mapped to {S1,S2}.
       Map<String, Set<String> > changedStages = new HashMap<>();
       if(CollectionUtils.checkForValue(updatedApprovals)) {
           for(DocVersionApprovalInfo dvai : updatedApprovals) {
               if(!changedStages.containsKey(dvai.getDocVersionID())) {
                   changedStages.put(dvai.getDocVersionID(), new HashSet<String>());
               }
               changedStages.get(dvai.getDocVersionID()).add(dvai.getStageID());
           }
       }

       if(CollectionUtils.checkForValue(ruleList)) {
           for(ComplexApprovalRule cappRule : ruleList) {
               // A rule already in the map is replaced by the fresh copy, but its collected stage
               // list is kept so stages from earlier attributes are not lost.
               if(changedRulesMap.containsKey(cappRule.getObjectID())) {
                   changedRulesMap.put(cappRule.getObjectID(), new Pair<>(cappRule, changedRulesMap.get(cappRule.getObjectID()).getRight()));
               } else {
                   changedRulesMap.put(cappRule.getObjectID(), new Pair<ComplexApprovalRule, List<ComplexApprovalStage>>(cappRule, new ArrayList<ComplexApprovalStage>()));
               }
           }
       }

       ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
       if(CollectionUtils.checkForValue(stageList)) {
           for(ComplexApprovalStage cappStage : stageList) {
               ComplexApprovalRule cappRule = null;
               // A stage whose rule did not change by itself still needs its rule, so the rule is
               // loaded from the database by approvalRuleID.
               if(!changedRulesMap.containsKey(cappStage.approvalRuleID())) {
                   cappRule = new ComplexApprovalRule();
                   complexApprovalRuleDB.load(ctx, cappStage.approvalRuleID(), cappRule);
               } else {
                   cappRule = changedRulesMap.get(cappStage.approvalRuleID()).getLeft();
               }

               // if rule is document level then we need to ensure that stage is updated in the stages in approvaInfo
               String docVersionID = cappRule.docVersionID();
               // For a document-version rule, the stage is kept only if an approval info for that
               // same doc version and stage was updated; for example, stage S3 of a rule on V1 is
               // skipped when V1 maps to {S1,S2}.
               if(IdGenerator.isIDFormat(docVersionID)) {
                  if(!changedStages.containsKey(docVersionID) || !changedStages.get(docVersionID).contains(cappStage.getObjectID())) {
                      continue;
                   }
               }

               if(!changedRulesMap.containsKey(cappStage.approvalRuleID())) {
                   changedRulesMap.put(cappStage.approvalRuleID(), new Pair<>(cappRule, new ArrayList<ComplexApprovalStage>()));
               }

               changedRulesMap.get(cappStage.approvalRuleID()).getRight().add(cappStage);
           }
       }

       DocumentDB docDB = new DocumentDB();
       ProjectDocMgrDB docMgrDB = new ProjectDocMgrDB();
       // Caches, per document ID, the latest version and whether it is linked, so several rules on
       // one document cost one load.
       Map<String, Pair<DocVersion, Boolean>> docVersions = new HashMap<>();

       Set<String> invalidApprovalRuleID = new HashSet<>();

       for(String approvalRuleID : changedRulesMap.keySet()) {
           ComplexApprovalRule cappRule = changedRulesMap.get(approvalRuleID).getLeft();
           if(IdGenerator.isIDFormat(cappRule.docVersionID())) {
               Pair<DocVersion, Boolean> data = docVersions.get(cappRule.documentID());
               DocVersion dv = null;
               boolean isLinked = false;
               if(data == null) {
                   dv = new DocVersion();
                   docDB.loadLatestVersion(ctx, cappRule.documentID(), dv);
                   Vector<ProjectDoc> projDocs = new Vector<>();
                   docMgrDB.loadByDocVersionId(ctx, dv.getObjectID(), projDocs);
                   // More than one project document entry for the latest version counts as linked.
                   isLinked = projDocs.size() > 1;
                   docVersions.put(cappRule.documentID(), new Pair<>(dv, isLinked));   
               } else {
                  dv = data.getLeft();
                  isLinked = data.getRight();
               }

               // The rule names an older version than the latest, for example V1 while the latest
               // is V2, so it is marked for removal.
               if(!Objects.equals(cappRule.docVersionID(), dv.getObjectID())) {
                   // rule not issued for latest version of doc, ignore 
                   invalidApprovalRuleID.add(approvalRuleID);
                   continue;
               } 
               
               // Rules on a linked latest version are also marked for removal.
               if(isLinked) {
                  // this is to be ignore as we now have a linked document 
                  invalidApprovalRuleID.add(approvalRuleID);
               }    
           }
       }

       // Removal happens after the loop over the key set, because removing from a HashMap while
       // iterating its key set throws ConcurrentModificationException.
       for(String oldRuleID : invalidApprovalRuleID) {
          changedRulesMap.remove(oldRuleID);
       }
    }

}

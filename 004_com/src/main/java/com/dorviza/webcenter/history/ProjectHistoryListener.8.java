package com.dorviza.webcenter.history;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.approval.DocInheritApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInitialDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionTextScraperSucceededEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentLinkUpdatedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentsRestoredFromCloudEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentsUploadedToCloudEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveFailureEvent;
import com.dorviza.webcenter.eventbus.event.document.SharedSecureLinkCreatedEvent;
import com.dorviza.webcenter.eventbus.event.document.SharedSecureLinkDisabledEvent;
import com.dorviza.webcenter.eventbus.event.document.VerificationCodeSentEvent;
import com.dorviza.webcenter.eventbus.event.document.ViewFileAvailableEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectNotificationsChangedEvent;
import com.dorviza.webcenter.eventbus.utils.ApprovalDiffUtils;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.history.compare.WcEventHistoryComparison;
import com.dorviza.webcenter.sharelink.ShareSecureLinkDocument;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@Stateless(name = "ProjectHistoryListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {
   
   @Override
   public void onSharedSecureLinkCreatedEvent(SharedSecureLinkCreatedEvent event) {
      List<HistoryManager> historyRecords = new ArrayList<>();
      // The shared documents are regrouped by project id. Each project gets one record listing
      // only the entries from that project.
      Map<String, Set<String>> sharedDocuments = ShareSecureLinkDocument.convertToProjectBasedMap(event.getSharedDocuments());
      for (String projectId : sharedDocuments.keySet()) {
         // The loop variable is effectively final, so each deferred manager captures its own
         // projectId. The text is only built when executeWithinTransaction runs the manager with
         // the date format.
         historyRecords.add((ProjectHistoryManager) (ctx, dateFormat) -> {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            hsb.append("A secure link was shared with: ")
               .append(event.getEmail())
               .addNewLine().append("The following Document(s) from this project were shared: ")
               .append(String.join(", ", sharedDocuments.get(projectId)))
               .addNewLine().append("The link will expire: ")
               .append(event.getExpirationDate());
            // This is a project-level record, so the document and version arguments are null.
            return getHistoryRecord(event.getOperator(), event.getEventId(), projectId, null, null, hsb.toString());
         });
      }

      // A version id missing from this map makes get return null, and that null is what gets
      // passed on to getDocHistoryMgr.
      Map<String, Boolean> fireHistoryDocVersionIds = getFireHistoryDocVersionsForMultiProjEvent(event);
      event.getSharedDocuments().forEach(document -> {
         // Document records here use the builder without a date format, unlike the project records
         // above.
         HistoryStringBuilder hsb = new HistoryStringBuilder();
         hsb.append("Document: ").append(document.getDocumentName())
            .append(", version ");
         hsb.append(document.getDocVersionView().getDocVersion().getVersionCounter());
         hsb.addNewLine().append("was shared with: ").append(event.getEmail())
            .addNewLine().append("The link will expire: ")
            .append(event.getExpirationDate());

         // One record is written per shared document version, in addition to the one record per
         // project.
         historyRecords.add(getDocHistoryMgr(event.getOperator(), event.getEventId(),
               document.getDocVersionId(), hsb, fireHistoryDocVersionIds.get(document.getDocVersionId())));
      });

      // Project and document records are handed over together in a single call, after both loops
      // have filled the list.
      executeWithinTransaction(historyRecords);
   }
   
   @Override
   public void onSharedSecureLinkDisabledEvent(SharedSecureLinkDisabledEvent event) {
      List<HistoryManager> historyRecords = new ArrayList<>();
      Map<String, Set<String>> sharedDocuments = ShareSecureLinkDocument.convertToProjectBasedMap(event.getSharedDocuments());
      for (String projectId : sharedDocuments.keySet()) {
         historyRecords.add((ProjectHistoryManager) (ctx, dateFormat) -> {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            hsb.append("A secure link was disabled by: ")
               .append(event.getUserName())
               .addNewLine().append("The link was shared with: ")
               .append(event.getEmail())
               .addNewLine().append("The following Document(s) from this project were included: ")
               .append(String.join(", ", sharedDocuments.get(projectId)));

            return getHistoryRecord(event.getOperator(), event.getEventId(), projectId, null, null, hsb.toString());
         });
      }

      // only project history records are written for this event, none for the documents
      executeWithinTransaction(historyRecords);
   }

   @Override
   public void onVerificationCodeSentEvent(VerificationCodeSentEvent event) {
      // project history does not change
   }

   @Override
   public void onPerspectiveCreatedEvent(PerspectiveCreatedEvent event) {
      // For a single project record, the manager is passed directly rather than in a list.
      executeWithinTransaction((ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                 .append("Perspective \"").append(event.getPerspectiveName())
                 .append("\" was created for \"").append(event.getDocumentName())
                 .append("\" (").append(event.getDocVersionId()).append(")");
         return getHistoryRecord(event, hsb);
      });
   }

   @Override
   public void onPerspectiveDownloadedEvent(PerspectiveDownloadedEvent event) {
      executeWithinTransaction((ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
              .append("Perspective \"").append(event.getPerspectiveName())
              .append("\" was downloaded for \"").append(event.getDocumentName())
              .append("\" (").append(event.getDocVersionId()).append(")");
         return getHistoryRecord(event, hsb);
      });
   }

   @Override
   public void onPerspectiveFailureEvent(PerspectiveFailureEvent event) {
      executeWithinTransaction((ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
              .append("Generation of Perspective \"").append(event.getPerspectiveName())
              .append("\" for \"").append(event.getDocumentName())
              .append("\" (").append(event.getDocVersionId()).append(")")
              .append(" failed.")
              .append(" Reason: ").append(event.getErrorMessage());
         return getHistoryRecord(event, hsb);
      });
   }

   @Override
   public void onDocumentUploadEvent(DocumentUploadEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {

         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            Document doc = event.getDocument();
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                    .append("Document \"")
                    .append(doc.getName())
                    .append("\" was added to ");
            // The folder details come right after "was added to", so that phrase must stay in
            // front of this call.
            addFolderDetails(hsb, event.getFolder());

            Document srcDoc = event.getSourceDocument();
            // The source project is only mentioned when there is a source document.
            if (srcDoc != null) {
               hsb.append("<br/>").append("Source Document \"").append(srcDoc.getName()).append("\"");
               Project srcProj = event.getSourceProject();
               if (srcProj != null) {
                  hsb.append(" from Project \"").append(srcProj.getName()).append("\"");
               }
            }

            if (StringUtils.checkForValue(doc.getDescription()))
               hsb.append("<br/>").append("Document Description: ").append(doc.getDescription());

            // Event-specific detail is appended last, so it follows the description.
            event.appendExtraDetail(hsb);

            return getHistoryRecord(event, hsb);
         }
      });
   }

   @Override
   public void onDocumentLinkEvent(DocumentLinkEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            appendDocumentVersionDetails(hsb, event.getDocument().getName(), event.getDocVersion());
            hsb.append(" was added to ");
            addFolderDetails(hsb, event.getFolder());
            hsb.append(" as link");
            return getHistoryRecord(event, hsb);
         }
      });
   }

   @Override
   public void onDocumentVersionUploadEvent(DocVersionUploadEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            DocVersion docVersion = event.getDocVersion();
            Document document = new Document();
            // The document is loaded by id because the event only carries the version.
            new DocumentDB().load(ctx, docVersion.getDocumentID(), document);
            // If the document does not load, nothing is appended and the record is still returned
            // with empty text.
            if (document.isLoaded()) {
               appendDocumentVersionDetails(hsb, document.getName(), docVersion);
               hsb.append(" was added to ");
               addFolderDetails(hsb, event.getFolder());
               if (StringUtils.checkForValue(docVersion.getComments()))
                  hsb.append("<br/>").append("Version comment: ").append(docVersion.getComments());
               event.appendExtraDetail(hsb);
            }
            return getHistoryRecord(event, hsb);
         }
      });
   }

   @Override
   public void onDocumentsUploadedToCloudEvent(DocumentsUploadedToCloudEvent event) {
      List<HistoryManager> hrcList = new ArrayList<>();
      // There is one project record for the whole event, keyed by the event's project id.
      hrcList.add((ProjectHistoryManager) (ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder();
         // The word chosen here depends only on onlyUploadedOldVersions; the sentence that follows
         // is the same either way.
         if (event.onlyUploadedOldVersions()) {
            hsb.append("All ");
         } else {
            hsb.append("Old ");
         }
         hsb.append("Version(s) of the following Document(s) were uploaded to the Esko Cloud: ");
         // Versions are reduced to their documents before the names are joined, e.g. "A", "B".
         hsb.append(DocVersionView.getDocumentsFromList(event.getDocumentVersionViews()).stream()
                 .map(doc -> "\"" + doc.getName() + "\"")
                 .collect(Collectors.joining(", ")));
         if (event.didRemoveDataFromFilestore()) {
            hsb.addNewLine().append("The file(s) were removed from the Filestore.");
         }
         return getHistoryRecord(event.getOperator(), event.getEventId(), event.getProjectID(), null, null, hsb.toString());
      });

      // As above, a version absent from the map passes null to getDocHistoryMgr.
      Map<String, Boolean> fireHistoryDocVersionIDs = getFireHistoryDocVersionsForMultiProjEvent(event);
      Collection<DocVersionView> docVersions = event.getDocumentVersionViews();
      docVersions.forEach(dvView -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder();
         appendDocumentVersionDetails(hsb, dvView);
         hsb.append(" was uploaded to the Esko Cloud.");
         if (event.didRemoveDataFromFilestore()) {
            hsb.addNewLine().append("The file was removed from the Filestore.");
         }
         // Document records are keyed by the version's object id, the same key used for the map
         // lookup.
         hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(), dvView.getDocVersion().getObjectID(),
                 hsb, fireHistoryDocVersionIDs.get(dvView.getDocVersion().getObjectID())));
      });

      executeWithinTransaction(hrcList);
   }

   @Override
   public void onDocumentsRestoredFromCloudEvent(DocumentsRestoredFromCloudEvent event) {
      List<HistoryManager> hrcList = new ArrayList<>();
      hrcList.add((ProjectHistoryManager) (ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
         hsb.append("The following Document(s) were restored from the Esko Cloud: ");
         hsb.append(DocVersionView.getDocumentsFromList(event.getDocumentVersionViews()).stream()
                 .map(doc -> "\"" + doc.getName() + "\"")
                 .collect(Collectors.joining(", ")));
         if (event.didRemoveFromCloud()) {
            hsb.addNewLine().append("The file(s) were removed from the Esko Cloud.");
         }
         return getHistoryRecord(event.getOperator(), event.getEventId(), event.getProjectID(), null, null, hsb.toString());
      });

      Map<String, Boolean> fireHistoryDocVersionIDs = getFireHistoryDocVersionsForMultiProjEvent(event);
      Collection<DocVersionView> docVersions = event.getDocumentVersionViews();
      docVersions.forEach(dvView -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder();
         appendDocumentVersionDetails(hsb, dvView);
         hsb.append(" was restored from the Esko Cloud.");
         if (event.didRemoveFromCloud()) {
            hsb.addNewLine().append("The file was removed from the Esko Cloud.");
         }
         hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(), dvView.getDocVersion().getObjectID(),
                 hsb, fireHistoryDocVersionIDs.get(dvView.getDocVersion().getObjectID())));
      });

      executeWithinTransaction(hrcList);
   }

   @Override
   public void onDocumentLinkUpdatedEvent(DocumentLinkUpdatedEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            hsb.append("Linked Document \"").append(event.getDocument().getName()).append("\" was updated to version ");
            hsb.append(event.getDocVersion().getVersionCounter());
            return getHistoryRecord(event, hsb);
         }
      });
   }

   @Override
   public void onDocInheritApprovalSetupEvent(DocInheritApprovalSetupEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

            ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
            // When the version view cannot be loaded, the record is written with empty text.
            DocVersionView docVersionView = projectDocMgrDB.loadProjectDocVersionViewById(ctx, event.getDocVersionId());
            if (null != docVersionView) {
               hsb.append("Applied Default ")
                       .append(IdGenerator.isIDFormat(event.getFolderID()) ? "Folder" : "Project")
                       .append(" Approval Settings for ");
               appendDocumentVersionDetails(hsb, docVersionView);
            }
            return getHistoryRecord(event, hsb);
         }
      });
   }

   @Override
   public void onDocInitialDueDateChangedEvent(DocInitialDueDateChangedEvent event) {
      executeWithinTransaction(new ProjectHistoryManager() {
         @Override
         public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
            HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
            ComplexApprovalRule newRule = event.getNewRule();
            // The document and version come from the new rule, not the old one.
            addApprovalDocumentDetails(ctx, hsb, newRule.documentID(), newRule.docVersionID());
            hsb.append(" was modified.<br/>");

            // The difference message follows "was modified.<br/>" and is formatted with the same
            // date format as the record.
            return getHistoryRecord(event,
                    hsb.append(event.getApprovalRuleDifference().getInitialDueDateHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)))
            );
         }
      });
   }

   @Override
   public void onDocVersionTextScraperSucceeded(DocVersionTextScraperSucceededEvent event) {
      // no influence on the Project history
   }

   @Override
   public void onViewFileAvailable(ViewFileAvailableEvent event) {
      // nothing has to be written to the Project History for this event
   }

   @Override
   public void onProjectNotificationsChangedByImportEvent(ProjectNotificationsChangedEvent event) {
      // The import variant differs only by adding " by Import" to the heading.
      onProjectNotificationsChangedEvent(event, true);
   }

   @Override
   public void onProjectNotificationsChangedEvent(ProjectNotificationsChangedEvent event) {
      onProjectNotificationsChangedEvent(event, false);
   }

   private void onProjectNotificationsChangedEvent(ProjectNotificationsChangedEvent event, boolean byImport) {
      executeWithinTransaction((ctx, dateFormat) -> {
         HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
         // Any setup type other than the two handled yields the text "<unknown>".
         switch (event.getSetupType()) {
            case CUSTOM_NEW:
               hsb.append("Initial");
               break;
            case CUSTOM_UPDATE:
               hsb.append("Custom");
               break;
            default:
               hsb.append("<unknown>");
         }
         // Example: CUSTOM_UPDATE by import gives "Custom Project Notification Setup was changed
         // by Import:".
         hsb.append(String.format(" Project Notification Setup was changed%s:", byImport ? " by Import" : ""));
         List<WcEvent> oldEventSetup = event.getOldEventSetup();
         List<WcEvent> newEventSetup = event.getNewEventSetup();
         // The old and new setups are paired by position, and the loop runs over the old list's
         // size. Any entries in the new list past that size are never compared.
         for (int i = 0; i < oldEventSetup.size(); i++) {
            new WcEventHistoryComparison(oldEventSetup.get(i), newEventSetup.get(i), false).appendChanges(hsb);
         }
         return getHistoryRecord(event, hsb);
      });
   }

   /**
    * Splits users into registered and unregistered and appends a line for each non-empty group. An
    * empty list appends nothing. forwardApproval switches the label to the "Approver" wording, and
    * the label is plural only when there is more than one registered user.
    */
   private void appendUserDetails(HistoryStringBuilder hsb, boolean forwardApproval, List<User> users) {
      List<User> registeredUsers = users.stream().filter(e -> e.isRegisteredUser()).collect(Collectors.toList());
      List<User> unRegisteredUsers = users.stream().filter(e -> !e.isRegisteredUser()).collect(Collectors.toList());
      StringBuffer registeredUsersHS = new StringBuffer();
      if (!registeredUsers.isEmpty()) {
         if (!forwardApproval) {
            if (registeredUsers.size() > 1) {
               registeredUsersHS.append("<br/>").append("- Users: ");
            } else {
               registeredUsersHS.append("<br/>").append("- User: ");
            }
         } else {
            if (registeredUsers.size() > 1) {
               registeredUsersHS.append("<br/>").append("- Approver Users: ");
            } else {
               registeredUsersHS.append("<br/>").append("- Approver User: ");
            }
         }
         registeredUsers.forEach(ru -> {
            registeredUsersHS.append("\"").append(ru.getDisplayNameAndUserId()).append("\", ");
         });
         // This drops the trailing ", " left after the last name. For example, "\"A\", \"B\", "
         // becomes "\"A\", \"B\"". The group is non-empty here, so at least one entry ending in ",
         // " was appended and the cut is always within range.
         hsb.append(registeredUsersHS.toString().substring(0,(registeredUsersHS.toString().length() - 2)));
      }
      StringBuffer unregisteredUsersHS = new StringBuffer();
      if (!unRegisteredUsers.isEmpty()) {
         unregisteredUsersHS.append("<br/>").append("- Unregistered Users: ");
         unRegisteredUsers.forEach(uu -> {
            unregisteredUsersHS.append("\"").append(uu.getEmail()).append("\", ");
         });
         // The trailing ", " is cut in the same way. Only the unregistered line ends with ";".
         hsb.append(unregisteredUsersHS.toString().substring(0,(unregisteredUsersHS.toString().length() - 2))).append(";");
      }
   }

   /**
    * True means the forward replaced the original approver; false means the original approver is
    * still required.
    */
   private void appendForwardApprovalOption(HistoryStringBuilder hsb, boolean approversWereReplaced) {
      if (approversWereReplaced) {
         hsb.append("<br/>").append("The original Approver does not need to approve anymore");
      } else {
         hsb.append("<br/>").append("The original Approver still needs to approve");
      }
   }

   private void appendForwardComment(HistoryStringBuilder hsb, String comment) {
      // A null comment is rendered as "null" inside the quotes by string concatenation.
      hsb.append("<br/>").append("Comment: " + "\"" + comment + "\"");
   }
}

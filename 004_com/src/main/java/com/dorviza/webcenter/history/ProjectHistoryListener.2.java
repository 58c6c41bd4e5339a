package com.dorviza.webcenter.history;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.OldNewValueContainer;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DeleteOlderVersionsEvent;
import com.dorviza.webcenter.eventbus.event.project.DuoProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.utils.ApprovalDiffUtils;
import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Transactions are bean-managed, so the container starts none. Every handler passes its record
 * building to executeWithinTransaction, and the database lookups inside constructHistoryString run
 * there.
 */
@Stateless(name = "ProjectHistoryListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {

    /**
     * Writes the "Approval setup for ..." prefix with a trailing space, so the caller can append
     * "was cleared." or "was modified." straight after it.
     */
    private void addApprovalDocumentDetails(AppContext ctx, HistoryStringBuilder hsb, String documentID,
                                            String docVersionID)
            throws SQLException {
        hsb.append("Approval setup for ");
        // A value in ID format means one concrete version is described. Anything else, including
        // the null passed by the next-version handlers, is described as the next version of the
        // document.
        if (IdGenerator.isIDFormat(docVersionID)) {
            DocVersionView dvv = new ProjectDocMgrDB().loadProjectDocVersionViewById(ctx, docVersionID);
            if (dvv != null) {
                appendDocumentVersionDetails(hsb, dvv);
                hsb.append(" ");
            } else {
                hsb.append("<unknown> ");
            }
        } else {
            DocumentDB documentDB = new DocumentDB();
            Document document = new Document();
            // load fills the Document passed in, and isLoaded tells whether a record was found. If
            // none is found, the text shows "<unknown>" and nothing is thrown.
            documentDB.load(ctx, documentID, document);
            if (document != null && document.isLoaded()) {
                hsb.append("next version of ");
                appendDocumentVersionDetails(hsb, document.getName(), null);
                hsb.append(" ");
            } else {
                hsb.append("<unknown> ");
            }
        }
    }

    @Override
    public void onDeleteOlderVersionsEvent(final DeleteOlderVersionsEvent event) {
        // The project-level message is built once and shared by every project record below. Each
        // record reads it with toString when its history is constructed.
        HistoryStringBuilder projHsb = new HistoryStringBuilder();
        Document doc = event.getAfterChange();
        projHsb.append("Older version(s) of Document \"").append(doc.getName()).append("\" were deleted.");
        // Versions are listed in ascending version-counter order, whatever order the event holds
        // them in.
        event.getDeletedDocVersions().stream()
                .sorted((a, b) -> a.getVersionCounter() - b.getVersionCounter()).forEach(docVersion -> projHsb
                .addNewLine().append("Version ").append(docVersion.getVersionCounter()).append(" was removed."));
        projHsb.addNewLine().append("The version number of the remaining version(s) was changed.");
        event.getChangedDocVersions().stream()
                .sorted((a, b) -> a.getDocVersionBeforeChanges().getVersionCounter() - b.getDocVersionBeforeChanges()
                        .getVersionCounter())
                .forEach(docVersionMapper -> projHsb.addNewLine().append("Version ")
                        .append(docVersionMapper.getDocVersionBeforeChanges().getVersionCounter())
                        .append(" was changed to ")
                        .append(docVersionMapper.getDocVersionAfterChanges().getVersionCounter()).append("."));

        List<HistoryManager> hrcList = new ArrayList<HistoryManager>();
        // One project history record is created per project doc, so every project holding the
        // document gets the same text.
        event.getProjectDocs().forEach(pd -> hrcList.add(new ProjectHistoryManager() {

            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                return getHistoryRecord(event.getOperator(), event.getEventId(), pd.getProjectID(), null, null,
                        projHsb.toString());
            }
        }));
        // The map is keyed by doc version object ID and decides, per version record, the last
        // argument passed to getDocHistoryMgr.
        Map<String, Boolean> fireHistoryDocVersionIDs = getFireHistoryDocVersionsForMultiProjEvent(event);
        event.getDeletedDocVersions().stream().sorted((a, b) -> a.getVersionCounter() - b.getVersionCounter())
                .forEach(dv -> {
                    HistoryStringBuilder hsb = new HistoryStringBuilder();
                    appendDocumentVersionDetails(hsb, doc.getName(), dv);
                    hsb.append(" was removed.");
                    // Deleted versions are keyed by their own object ID.
                    hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(), dv.getObjectID(), hsb,
                            fireHistoryDocVersionIDs.get(dv.getObjectID())));
                });
        event.getChangedDocVersions().stream()
                .sorted(
                        (a, b) -> a.getDocVersionBeforeChanges().getVersionCounter() - b.getDocVersionBeforeChanges()
                                .getVersionCounter())
                .forEach(dvm -> {
                    HistoryStringBuilder hsb = new HistoryStringBuilder();
                    hsb.append("Version of Document ").append(doc.getName()).append(" was changed from ")
                            .append(dvm.getDocVersionBeforeChanges().getVersionCounter()).append(" to ")
                            .append(dvm.getDocVersionAfterChanges().getVersionCounter()).append(".");
                    // Changed versions are keyed by the object ID after the change, both for the
                    // record and for the map lookup.
                    hrcList.add(getDocHistoryMgr(event.getOperator(), event.getEventId(),
                            dvm.getDocVersionAfterChanges().getObjectID(), hsb,
                            fireHistoryDocVersionIDs.get(dvm.getDocVersionAfterChanges().getObjectID())));
                });
        // All project and version records from this event are handed over in a single call.
        executeWithinTransaction(hrcList);
    }

    @Override
    public void onDocumentApprovalSetupChangedEvent(final DocumentApprovalSetupChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalDocumentDetails(ctx, hsb, event.getNewRule().documentID(), event.getNewRule().docVersionID());
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    @Override
    public void onDocumentApprovalSetupDueDateChangedEvent(final DocumentApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {

            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), event.getDocVersionId());
                ComplexApprovalRule cAppRule = event.getcAppRule();
                // The rule may be missing from the event, so a fresh one is created to carry the
                // stages. When present, the event's own rule object gets its stages replaced.
                if (cAppRule == null)
                    cAppRule = new ComplexApprovalRule();
                // The stages are copied into a new Vector, so later changes to this rule's stage
                // list do not touch the event's collection.
                cAppRule.setStages(new Vector<>(event.getcAppStages()));
                // The diff is built with no old rule, so the message is taken from the current
                // rule and its stages alone.
                hsb.append(new ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onDocumentApprovalSetupClearedEvent(final DocumentApprovalSetupClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), event.getDocVersionId());
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    @Override
    public void onNextVersionApprovalSetupChangedEvent(final NextVersionApprovalSetupChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                // No version ID is passed, so the text always names the next version of the
                // document.
                addApprovalDocumentDetails(ctx, hsb, event.getNewRule().documentID(), null);
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    @Override
    public void onNextVersionApprovalSetupDueDateChangedEvent(final NextVersionApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), null);
                // Same as the document handler: a missing rule is replaced so the stages have
                // somewhere to go.
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null)
                    cAppRule = new ComplexApprovalRule();
                cAppRule.setStages(new Vector<>(event.getcAppStages()));
                hsb.append(new ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onNextVersionApprovalSetupClearedEvent(final NextVersionApprovalSetupClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalDocumentDetails(ctx, hsb, event.getDocumentID(), null);
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Writes "Approval setup for Folder "name" " with a trailing space, or "<unknown>" when the
     * folder does not load.
     */
    private void addApprovalFolderDetails(AppContext ctx, HistoryStringBuilder hsb, final String folderID)
            throws SQLException {
        hsb.append("Approval setup for ");
        Folder folder = new Folder();
        new FolderDB().load(ctx, folderID, folder);
        hsb.append("Folder ");
        if (folder != null && folder.isLoaded()) {
            hsb.append("\"").append(folder.getName()).append("\" ");
        } else {
            hsb.append("<unknown> ");
        }
    }

    @Override
    public void onFolderApprovalSetupChangedEvent(final FolderApprovalSetupChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalFolderDetails(ctx, hsb, event.getNewRule().folderID());
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    @Override
    public void onFolderApprovalSetupDueDateChangedEvent(final FolderApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addApprovalFolderDetails(ctx, hsb, event.getFolderID());
                // Same as the document handler: a missing rule is replaced so the stages have
                // somewhere to go.
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null)
                    cAppRule = new ComplexApprovalRule();
                cAppRule.setStages(new Vector<>(event.getcAppStages()));

                hsb.append(new ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });

    }

    @Override
    public void onFolderApprovalSetupClearedEvent(final FolderApprovalSetupClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addApprovalFolderDetails(ctx, hsb, event.getFolderID());
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Writes "Approval setup for Project "name" " with a trailing space, or "<unknown>" when the
     * project does not load.
     */
    private void addProjectApprovalDetails(AppContext ctx, HistoryStringBuilder hsb, String projectID)
            throws SQLException {
        hsb.append("Approval setup for ");
        Project project = new Project();
        new ProjectDB().load(ctx, projectID, project);
        hsb.append("Project ");
        if (project != null && project.isLoaded()) {
            hsb.append("\"").append(project.getName()).append("\" ");
        } else {
            hsb.append("<unknown> ");
        }
    }

    @Override
    public void onProjectApprovalSetupChangedEvent(final ProjectApprovalSetupChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addProjectApprovalDetails(ctx, hsb, event.getNewRule().projectID());
                return getApprovalSetupChangedHistory(event, new ApprovalDiffUtils(ctx, dateFormat), hsb);
            }
        });
    }

    @Override
    public void onProjectApprovalSetupDueDateChangedEvent(final ProjectApprovalSetupDueDateChangedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder();
                addProjectApprovalDetails(ctx, hsb, event.getProjectId());
                // Same as the document handler: a missing rule is replaced so the stages have
                // somewhere to go.
                ComplexApprovalRule cAppRule = event.getcAppRule();
                if (cAppRule == null)
                    cAppRule = new ComplexApprovalRule();
                cAppRule.setStages(new Vector<>(event.getcAppStages()));

                hsb.append(new ApprovalRuleDiff(null, cAppRule).getDueDateChangeHistoryMessage(new ApprovalDiffUtils(ctx, dateFormat)));
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onProjectApprovalSetupClearedEvent(final ProjectApprovalSetupClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                addProjectApprovalDetails(ctx, hsb, event.getProjectId());
                return getApprovalSetupClearedHistory(event, hsb);
            }
        });
    }

    /**
     * Only the wording depends on isImport. The prefix is expected to be in the builder already.
     */
    private ProjectHistory getApprovalSetupClearedHistory(final ApprovalSetupEvent event, HistoryStringBuilder hsb) {
        return getHistoryRecord(event, hsb.append(event.isImport() ? "was cleared during import." : "was cleared."));
    }

    private ProjectHistory getApprovalSetupChangedHistory(final ApprovalSetupChangedEvent event,
                                                          ApprovalDiffUtils diffUtils, HistoryStringBuilder hsb)
            throws SQLException {
        // The "<br/>" puts the rule difference on its own line under the header.
        hsb.append(event.isImport() ? "was modified during import.<br/>" : "was modified.<br/>");
        return getHistoryRecord(event, hsb.append(event.getApprovalRuleDifference().getHistoryMessage(diffUtils)));
    }

    private HistoryStringBuilder constructAttributeInformation(String dateFormat,
                                                               Map<String, OldNewValueContainer> changedAttributeMap, String label, boolean byImport) {
        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
        // One "- label "name" old value: ...; new value: ...;<br/>" block is written per changed
        // attribute, in the map's iteration order.
        for (Map.Entry<String, OldNewValueContainer> entry : changedAttributeMap.entrySet()) {
            Attribute attribute = AttributeDB.getAttribute(entry.getKey());
            String newValue = entry.getValue().getFormattedNewValue();
            String oldValue = entry.getValue().getFormattedOldValue();
            // Values of attributes with this unit type ID go through the rich-text pass, so
            // embedded base64 images become a short placeholder in the history text.
            if ("00001_0000000021".equals(attribute.getUnitTypeID())) {
                newValue = handleRichTextAttribute(newValue);
                oldValue = handleRichTextAttribute(oldValue);
            }
            if (byImport) {
                hsb.append("After import");
            }
            // The threshold is on the combined length of both formatted values. Example: old 50
            // chars plus new 40 chars gives 90, which is over 80, so each value goes on its own
            // indented line.
            boolean isMsgTooLong = oldValue.length() + newValue.length() > 80;
            hsb.append("- ").append(label).append(" \"").append(attribute.getName()).append("\"");
            if (isMsgTooLong) {
                hsb.addNewLineWithIndent();
            }
            hsb.append(" old value: ").append(oldValue).append(";");
            if (isMsgTooLong) {
                hsb.addNewLineWithIndent();
            }
            hsb.append(" new value: ").append(newValue).append(";<br/>");
        }
        return hsb;
    }

    // Replaces base64-embedded image sources in rich text with a short placeholder.
    private String handleRichTextAttribute(String text) {
        // Values without content are returned as they are, before any index search runs.
        if (!StringUtils.checkForValue(text)) {
            return text;
        }

        int imgEnd = 0;
        StringBuilder sb = new StringBuilder();
        // Each pass copies the plain text before the tag, then the tag up to but not including its
        // ">"; the next copy starts at that ">", so it is kept. The search resumes one character
        // after the current "<img".
        for (int imgStart = text.indexOf("<img"); imgStart != -1; imgStart = text.indexOf("<img", imgStart + 1)) {
            sb.append(text.substring(imgEnd, imgStart));
            imgEnd = text.indexOf(">", imgStart);
            // Only the first src pointing at base64 image data in the tag is swapped. Example:
            // a<img src="data:image/png;base64,AAA">b becomes a<img src="base64 encoded image">b.
            sb.append(text.substring(imgStart, imgEnd)
                    .replaceFirst("src=.*data:image/.*;base64,[^\"']*(\"|')", "src=\"base64 encoded image\""));
        }
        // An empty builder means no "<img" was found, so the text is returned unchanged. Otherwise
        // the tail after the last tag still has to be added.
        if (sb.length() > 0) {
            sb.append(text.substring(imgEnd));
            return sb.toString();
        }
        return text;
    }

    @Override
    public void onProjectAttributeChangeEvent(ProjectAttributeChangedEvent event) {
        onProjectAttributeChangeEvent(event, false);
    }

    @Override
    public void onProjectAttributeChangeByImportEvent(ProjectAttributeChangedByImportEvent event) {
        onProjectAttributeChangeEvent(event, true);
    }

    /**
     * Both the interactive and the import attribute events end here. byImport only adds the "After
     * import" text to each entry.
     */
    private void onProjectAttributeChangeEvent(DuoProjectAttributeChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                        .append(constructAttributeInformation(dateFormat, event.getChangedAttributes(),
                                "Attribute", byImport)));
            }
        });
    }

    @Override
    public void onInitialProjectAttributeEvent(InitialProjectAttributeEvent event) {
        // Initial values are logged through the same path as a normal attribute change.
        onProjectAttributeChangeEvent(event);
    }

    @Override
    public void onInitialProjectAttributeByImportEvent(InitialProjectAttributeByImportEvent event) {
        // Initial values set by import go through the import variant, so they are marked as "After
        // import".
        onProjectAttributeChangeByImportEvent(event);
    }

    @Override
    public void onProjectDocRefClearedEvent(final ProjectDocRefClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException,
                    Exception {
                // The removal reason is fixed text, because this event is only raised for deleted
                // referenced documents.
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("- Attribute \"")
                                .append(event.getAttribute().getName()).append("\": reference to \"")
                                .append(event.getRefDocument().getName())
                                .append("\" is removed because the document is deleted"));
            }
        });
    }

}

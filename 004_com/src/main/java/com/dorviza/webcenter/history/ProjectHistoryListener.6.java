package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.ruleengine.ExecutedJSRuleActionEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleFailedEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleSucceededEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskDocumentUnlinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskPredecessorsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.DuoTaskSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCompletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDeletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskInformationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskPredecessorsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskPredecessorsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStartedEvent;
import com.dorviza.webcenter.eventbus.event.task.WorkflowActionEvent;
import com.dorviza.webcenter.eventbus.event.task.WorkflowCanceledEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllProjectEvents;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.ruleengine.IActionError;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

@Stateless(name = "ProjectHistoryListener")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectHistoryListener extends EventBusWatcherAllProjectEvents {
    private void onTaskDateChangedEvent(DuoTaskDateChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException {
                ProjectWcTask oldTask = event.getOldTask();
                ProjectWcTask newTask = event.getNewTask();
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);

                if (byImport) {
                    hsb.append("Task Date changed by Import").addNewLine();
                }

                if(!Objects.equals(oldTask.getDueDate(), newTask.getDueDate())) {
                    appendTaskDateChangedSubstring(hsb, "Due Date changed from ", newTask.getName(), oldTask.getDueDate(), newTask.getDueDate());
                }
                hsb.append(HistoryUtil.getAttributeDueDateString(oldTask.getDueDateAttributeID(),
                            newTask.getDueDateAttributeID(),
                            oldTask.getDueDateOffset(),
                            newTask.getDueDateOffset(),
                            hsb.hasValue()));


                if(!Objects.equals(oldTask.getEstimatedDate(), newTask.getEstimatedDate())){
                    if (hsb.hasValue()) {
                        hsb.append("<br/>");
                    }
                    appendTaskDateChangedSubstring(hsb, "Estimated Date changed from ", newTask.getName(), oldTask.getEstimatedDate(), newTask.getEstimatedDate());
                }

                if(oldTask.getLeadTime() != newTask.getLeadTime()) {
                    if (hsb.hasValue()) {
                        hsb.append("<br/>");
                    }
                    hsb.append("Task \"").append(newTask.getName()).append("\" Lead Time changed from ")
                            .append("(").append(oldTask.getLeadTimeDays()).append(" days, ").append(oldTask.getLeadTimeHours()).append(" hours)")
                            .append(" to ")
                            .append("(").append(newTask.getLeadTimeDays()).append(" days, ").append(newTask.getLeadTimeHours()).append(" hours)");
                }

                return getHistoryRecord(event,hsb);
            }
        });
    }

    private void appendTaskDateChangedSubstring(HistoryStringBuilder hsb, String label, String name, Timestamp oldTS, Timestamp newTS) {
        hsb.append("Task \"").append(name).append("\" ").append(label);
        appendTimestamp(hsb, oldTS);
        hsb.append(" to ");
        appendTimestamp(hsb, newTS);
    }

    private void appendTimestamp(HistoryStringBuilder hsb, Timestamp timestamp) {
        if(timestamp == null || Objects.equals(timestamp, BaseAttrValue.zeroTime)) {
            hsb.append("<no date>");
        } else {
            hsb.append(timestamp);
        }
    }
    @Override
    public void onTaskDeletedEvent(TaskDeletedEvent event){
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Task \"").
                        append(event.getTask().getName()).append("\" was deleted");
                appendOperatorInfo(ctx, hsb, event.getOperator());
                return getHistoryRecord(event,hsb);
            }
        });
    }

    private HistoryStringBuilder getDocumentInfo(List<DocVersionView> docVersionViewList) {
        HistoryStringBuilder docInfo = new HistoryStringBuilder();
        if (CollectionUtils.checkForValue(docVersionViewList)) {
            for(DocVersionView docVersionView : docVersionViewList) {
                appendDocumentVersionDetails(docInfo, docVersionView);
                docInfo.append("<br/>");
            }
            //remove the last line break
            docInfo.replace(docInfo.length()-5, docInfo.length(), "");
        }
        return docInfo;
    }

    @Override
    public void onTaskDocumentLinkedEvent(TaskDocumentLinkedEvent event) {
        onTaskDocumentLinkedEvent(event, false);
    }
    @Override
    public void onTaskDocumentLinkedByImportEvent(TaskDocumentLinkedByImportEvent event) {
        onTaskDocumentLinkedEvent(event, true);
    }
    private void onTaskDocumentLinkedEvent(DuoTaskDocumentLinkedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder docInfo = getDocumentInfo(event.getDocuments());
                if (docInfo.length() == 0) {
                    return null;
                }

                ProjectWcTask task = event.getTask();
                if (byImport) {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Following documents were linked to Task \"")
                            .append(task.getName()).append("\"").append(" by import<br/>").append(docInfo.toString()));}
                else {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Following documents were linked to Task \"")
                            .append(task.getName()).append("\"<br/>")
                            .append(docInfo.toString()));
                }
            }
        });
    }


    @Override
    public void onTaskDocumentUnlinkedEvent(TaskDocumentUnlinkedEvent event) {
        onTaskDocumentUnlinkedEvent(event, false);
    }
    @Override
    public void onTaskDocumentUnlinkedByImportEvent(TaskDocumentUnlinkedByImportEvent event) {
        onTaskDocumentUnlinkedEvent(event, true);
    }
    private void onTaskDocumentUnlinkedEvent(DuoTaskDocumentUnlinkedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder docInfo = getDocumentInfo(event.getDocuments());
                if (docInfo.length() == 0) {
                    return null;
                }
                ProjectWcTask task = event.getTask();
                if (byImport) {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                            .append("Following documents were unlinked from Task \"")
                            .append(task.getName()).append("\"").append(" by import<br/>").append(docInfo.toString()));
                }
                else {
                    return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                            .append("Following documents were unlinked from Task \"").append(task.getName()).append("\"<br/>")
                            .append(docInfo.toString()));
                }
            }
        });
    }

    @Override
    public void onTaskPredecessorsChangedEvent(TaskPredecessorsChangedEvent event) {
        onTaskPredecessorsChangedEvent(event, false);
    }
    @Override
    public void onTaskPredecessorsChangedByImportEvent(TaskPredecessorsChangedByImportEvent event) {
        onTaskPredecessorsChangedEvent(event, true);
    }

    private void onTaskPredecessorsChangedEvent(DuoTaskPredecessorsChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws Exception {
                Vector<ProjectWcTask> newPredecessorsVector = new Vector<>();
                new ProjectWcTaskMgrDB().loadTaskPredecessors(ctx, event.getTask().getObjectID(), newPredecessorsVector);

                Vector<String> origPredecessorsIDs = ProjectWcTask.getTaskIDsFromVector(event.getOldPredecessorsList());
                Vector<String> newPredecessorsIDs = ProjectWcTask.getTaskIDsFromVector(newPredecessorsVector);

                if (origPredecessorsIDs.size() == newPredecessorsIDs.size() && origPredecessorsIDs.containsAll(newPredecessorsIDs)) {
                    return null;
                }

                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Task \"");
                hsb.append(event.getTask().getName());
                hsb.append("\" changed predecessors");
                if (byImport) {
                    hsb.append(" by import");
                }
                hsb.addNewLine().append("Old predecessors: ");
                addPredecessorsToString(hsb, event.getOldPredecessorsList());
                hsb.addNewLine().append("New predecessors: ");
                addPredecessorsToString(hsb, newPredecessorsVector);
                return getHistoryRecord(event, hsb);
            }

        });
    }


    private void addPredecessorsToString(HistoryStringBuilder hsb, List<? extends ProjectWcTask> predecessorsList) {
        if(!CollectionUtils.checkForValue(predecessorsList)) {
            hsb.append("<none>");
        } else {
            for (ProjectWcTask oldPredecessor : predecessorsList) {
                hsb.append(oldPredecessor.getName());
                hsb.append(", ");
            }
            hsb.setLength(hsb.length()-2);
        }
    }

    @Override
    public void onTaskSpecificationChangedEvent(TaskSpecificationChangedEvent event) {
        onTaskSpecificationChangedEvent(event, false);
    }

    @Override
    public void onTaskSpecificationChangedByImportEvent(TaskSpecificationChangedByImportEvent event) {
        onTaskSpecificationChangedEvent(event, true);
    }

    private void onTaskSpecificationChangedEvent(DuoTaskSpecificationChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event,
                        new HistoryStringBuilder(dateFormat).append("Task \"").append(event.getNewTask().getName()).append("\"")
                        .addNewLine().append(constructAttributeInformation(dateFormat, event.getChangedAttributes(), "Specification", byImport)));
            }
        });
    }

    @Override
    public void onTaskDocRefClearedEvent(TaskDocRefClearedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                Document document = event.getDocument();
                Attribute attribute = event.getAttribute();
                ProjectWcTask task = event.getTask();
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Task \"")
                                .append(task.getName()).append("\" Specification \"")
                                .append(attribute.getName()).append("\": document \"")
                                .append(document.getName()).append("\" is removed because the document is deleted"));
            }
        });
    }

    @Override
    public void onTaskInformationChangedEvent(TaskInformationChangedEvent event) {
        onTaskInformationChangedEvent(event, false);
    }
    @Override
    public void onTaskInformationChangedByImportEvent(TaskInformationChangedByImportEvent event) {
        onTaskInformationChangedEvent(event, true);
    }
    private void onTaskInformationChangedEvent(DuoTaskInformationChangedEvent event, boolean byImport) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                ProjectWcTask oldTask = event.getOldTask();
                ProjectWcTask newTask = event.getNewTask();

                String oldName = oldTask.getName();
                String newName = newTask.getName();
                String oldDescription = oldTask.getDescription();
                String newDescription = newTask.getDescription();

                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                if (byImport) {
                    hsb.append("Task Information changed by Import").addNewLine();
                }
                if(Objects.equals(oldName, newName)) {
                    hsb.append("Task \"").append(newName).append("\"");
                } else {
                    hsb.append("Task \"").append(oldName).append("\" changed name: \"").append(newName).append("\"");
                }

                if(!Objects.equals(oldDescription, newDescription)) {
                    hsb.addNewLine().append("New description: ").append(newDescription);
                }

                if(oldTask.getLinkPredecsDocs() != newTask.getLinkPredecsDocs()) {
                    hsb.addNewLine().append("Turned ").append(newTask.getLinkPredecsDocs() ? "on" : "off").append(" option to automatically link Documents from predecessor Tasks when Task is started ");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }


    @Override
    public void onTaskStartedEvent(TaskStartedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                if (event.getOldTask().getStatusID().equalsIgnoreCase("00001_0000000001")
                        && !event.getOldTask().getStatusID().equalsIgnoreCase("00001_0000000003")) {
                    HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Task \"")
                            .append(event.getNewTask().getName()).append("\" was started");
                    appendOperatorInfo(ctx, hsb, event.getOperator());
                    return getHistoryRecord(event, hsb);
                }
                return null;
            }
        });
    }

    private void appendOperatorInfo(AppContext ctx, HistoryStringBuilder hsb, Operator operator) throws SQLException {
        hsb.append(" by ");
        String userID = operator.getRealOperatorId();
        if(User.isSysOrWorkflowUserID(userID)) {
            hsb.append("system (automatically)");
        } else {
            User user = new User();
            new UserDB().load(ctx, userID, user);
            hsb.append("User ").append(user.getDisplayNameAndUserId());
        }
    }

    @Override
    public void onTaskCompletedEvent(TaskCompletedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                if (!event.getOldTask().getStatusID().equalsIgnoreCase("00001_0000000003")) {
                    if (event.getNewTask().getStatusID().equalsIgnoreCase("00001_0000000003")) {
                        HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat).append("Task \"")
                                .append(event.getNewTask().getName()).append("\" was completed ");
                        if (event.getNewTask().isSigned()) {
                            hsb.append("with signature");
                        }
                        appendOperatorInfo(ctx, hsb, event.getOperator());
                        return getHistoryRecord(event, hsb);
                    }
                }
                return null;
            }
        });
    }


    @Override
    public void onWorkflowCanceledEvent(WorkflowCanceledEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                if(StringUtils.checkForValue(event.getErrorMessage())) {
                    hsb.append(event.getErrorMessage());
                } else {
                    hsb.append("Workflow \"").append(event.getWorkflow().getName()).append("\" was canceled");
                    appendOperatorInfo(ctx, hsb, event.getOperator());
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onWorkflowActionEvent(WorkflowActionEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat);
                if(StringUtils.checkForValue(event.getErrorMessage())) {
                    hsb.append(event.getErrorMessage());
                } else {
                    throw new IllegalArgumentException("Please use an error message specifying more details about the Workflow Action");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onRuleSucceededEvent(RuleSucceededEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("Rule \"")
                        .append(event.getRule().getName()).append("\" was successfully executed"));
            }
        });
    }


    @Override
    public void onRuleFailedEvent(RuleFailedEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                HistoryStringBuilder hsb = new HistoryStringBuilder(dateFormat)
                        .append("Rule \"").append(event.getRule().getName()).append("\" has failed with message(s): <br/>");
                for(IActionError error : event.getErrors()) {
                    hsb.append(error.getMessage()).append("<br/>");
                }
                return getHistoryRecord(event, hsb);
            }
        });
    }

    @Override
    public void onExecutedJSRuleActionEvent(ExecutedJSRuleActionEvent event) {
        executeWithinTransaction(new ProjectHistoryManager() {
            @Override
            public ProjectHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception {
                return getHistoryRecord(event, new HistoryStringBuilder(dateFormat)
                        .append("Executed JavaScript Rule Action: ").append(event.getScript().getName()));
            }
        });
    }
}

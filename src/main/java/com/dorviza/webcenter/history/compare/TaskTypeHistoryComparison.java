/*
 * Builds the human-readable change history for a task type, one section at a time. The constructor
 * fixes which TaskTypeComparisonType this instance covers, and compare switches on it to run only
 * that section's comparison, so a caller needing several sections needs one instance per section.
 * Each handle method appends one dash-prefixed line to the hsb builder inherited from
 * HistoryComparison. Most of them either pass old and new values to
 * HistoryUtil.getGenericFieldChangeString or write a sentence that states only the new setting.
 * IDs of linked dashboards, categories and assignees are turned into names through the writer
 * utilities, using the AppContext held here.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.comparator.TaskTypeComparator;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlComparator;
import com.dorviza.webcenter.history.util.CategoryHistoryWriterUtil;
import com.dorviza.webcenter.history.util.DashboardHistoryWriterUtil;
import com.dorviza.webcenter.history.util.DiscussionHistoryWriterUtil;
import com.dorviza.webcenter.history.util.TaskTypeHistoryWriterUtil;
import com.dorviza.webcenter.history.util.TaskTypeHumanReadableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.List;
import java.util.Optional;

public class TaskTypeHistoryComparison extends HistoryComparison<WcTaskType> implements TaskTypeComparator {

	/**
	 * Sections of a task type that can be compared separately; the value given to the constructor
	 * selects exactly one.
	 */
	public enum TaskTypeComparisonType {
		GeneralInfo, Specification, Dashboards, Checklist, DocumentSettings, DocumentCreation, DocumentRendering, Discussion, Workflow
	}

	/**
	 * Context handed to the writer utilities when dashboard, category or assignee IDs are turned
	 * into display names.
	 */
	private final AppContext ctx;
	private final TaskTypeHistoryComparison.TaskTypeComparisonType type;

	public TaskTypeHistoryComparison(final AppContext ctx, final WcTaskType oldValue, final WcTaskType newValue,
			final boolean isImport, final TaskTypeComparisonType type) {
		super(oldValue, newValue, isImport);

		this.ctx = ctx;
		this.type = type;
	}

	/**
	 * The three utility lookups are protected so a subclass can supply other writers; the handlers
	 * and getDefDocAttrCat reach the writers through these methods, except
	 * handleSpecificationLayoutDifference.
	 */
	protected CategoryHistoryWriterUtil categoryUtility() {
		return CategoryHistoryWriterUtil.get();
	}

	protected TaskTypeHistoryWriterUtil tasktypeUtility() {
		return TaskTypeHistoryWriterUtil.get();
	}

	protected DashboardHistoryWriterUtil dashboardUtility() {
		return DashboardHistoryWriterUtil.get();
	}

	/**
	 * Returns a fresh comparator on every call, constructed with false as its only argument.
	 */
	public WorkflowXmlComparator getWorkflowXmlComparator() {
		return new WorkflowXmlComparator(false);
	}

	@Override
	public void compare(final WcTaskType oldTT, final WcTaskType newTT) {
		// Only the section chosen at construction is compared; a null type makes this switch throw
		// NullPointerException, and the default branch does nothing.
		switch (this.type) {
			case GeneralInfo:
				compareGeneralInfo(oldTT, newTT);
				break;
			case Specification:
				compareSpecification(oldTT, newTT);
				break;
			case Dashboards:
				compareDashboards(oldTT, newTT);
				break;
			case Checklist:
				compareChecklist(oldTT, newTT);
				break;
			case DocumentSettings:
				compareDocumentSettings(oldTT, newTT);
				break;
			case DocumentCreation:
				compareDocumentCreation(oldTT, newTT);
				break;
			case DocumentRendering:
				compareDocumentRendering(oldTT, newTT);
				break;
			case Discussion:
				compareDiscussions(oldTT, newTT);
				break;
			case Workflow:
				compareWorkflow(oldTT, newTT);
				break;
			default:
				break;
		}
	}

	public void compareTaskStatus(Optional<WcTaskTypeStatus> obj1, Optional<WcTaskTypeStatus> obj2) {
	}

	public void compareSpecification(Optional<WcTaskTypeSpecification> obj1, Optional<WcTaskTypeSpecification> obj2) {
	}

	public void handleNameDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Old and new names are passed as method references and formatted together by HistoryUtil
		// into the text that follows the dash.
		this.hsb.addNewLineWithDash().append(
				HistoryUtil.getGenericFieldChangeString("Name", oldTT::getTaskTypeName, newTT::getTaskTypeName));
	}

	public void handleDescriptionDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Description", oldTT::getDescription,
				newTT::getDescription));
	}

	public void handleIsWorkflowDifference(WcTaskType oldTT, WcTaskType newTT) {
	}

	public void handleEstimatedDurationDifference(WcTaskType oldTT, WcTaskType newTT) {
		// The duration is shown as the approximate time string from TaskTypeHumanReadableUtil
		// rather than as the stored value.
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Estimated Duration",
				() -> TaskTypeHumanReadableUtil.getApproximateTimeString(oldTT),
				() -> TaskTypeHumanReadableUtil.getApproximateTimeString(newTT)));
	}

	public void handleDueDateAttributeDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Each side is rendered by getDateAttributeString, which receives the whole task type
		// rather than a single field.
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Due Date Link",
				() -> tasktypeUtility().getDateAttributeString(oldTT), () -> tasktypeUtility().getDateAttributeString(newTT)));
	}

	public void handleDashboardDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Dashboard IDs are resolved to names through dashboardUtility with the held context; the
		// creation and execution dashboard handlers below repeat this pattern for their own IDs.
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Card Dashboard",
				() -> dashboardUtility().getDashboardName(this.ctx, oldTT.getDashboardID()),
				() -> this.dashboardUtility().getDashboardName(this.ctx, newTT.getDashboardID())));
	}

	public void handleCreationDashboardDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Creation Dashboard",
				() -> dashboardUtility().getDashboardName(this.ctx, oldTT.getCreationDashboardID()),
				() -> this.dashboardUtility().getDashboardName(this.ctx, newTT.getCreationDashboardID())));
	}

	public void handleExecutionDashboardDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Execution Dashboard",
				() -> dashboardUtility().getDashboardName(this.ctx, oldTT.getExecutionDashboardID()),
				() -> this.dashboardUtility().getDashboardName(this.ctx, newTT.getExecutionDashboardID())));
	}

	public void handleExecutionDashboardOpensViewerDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Like the other on/off handlers, the sentence reflects only the new setting: if
		// isExecutionDashboardOpensViewer is false, the line reads "Task is not opened in Viewer
		// with Task Execution Dashboard".
		this.hsb.addNewLineWithDash().append("Task is ");

		if (!newTT.isExecutionDashboardOpensViewer()) {
			this.hsb.append("not ");
		}
		this.hsb.append("opened in Viewer with Task Execution Dashboard");
	}

	public void handleDueDateEditableDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("It is ");

		if (!newTT.getDueDateEditable()) {
			this.hsb.append("not ");
		}
		this.hsb.append("allowed to change the Task Due Date Link");
	}

	public void handleRestrictedAssigneeDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Task Assignees are ");

		if (!newTT.isRestrictAssignees()) {
			this.hsb.append("not ");
		}
		this.hsb.append("Restricted");
	}

	public void handleAllowedAssigneeDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Each side is rendered by getMainAssigneeString from the whole task type and the context.
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Allowed Assignee",
				() -> tasktypeUtility().getMainAssigneeString(this.ctx, oldTT),
				() -> tasktypeUtility().getMainAssigneeString(this.ctx, newTT)));
	}

	public void handleUserSignoffOnCompletionDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash()
				.append(HistoryUtil.getGenericFieldChangeString("Require signature on Task completion",
						() -> TaskTypeHumanReadableUtil.getUserSignoffOnCompletionString(oldTT),
						() -> TaskTypeHumanReadableUtil.getUserSignoffOnCompletionString(newTT)));
	}

	public void handleNotifyCreatorDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Task creator is ");
		if (!newTT.isNotifyCreator()) {
			this.hsb.append("not ");
		}
		this.hsb.append("notified when successfully completed");
	}

	public void handleAutomaticallyDeletedDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Task is ");
		if (!newTT.isAutomaticallyDeleted()) {
			this.hsb.append("not ");
		}
		this.hsb.append("automatically deleted when successfully completed");
	}

	public void handleDeepValidationOfAttributesDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Uses on/off wording instead of inserting "not", so a true flag ends the sentence with
		// "is turned on".
		this.hsb.addNewLineWithDash().append(
				"Deep validation of required Attributes of Task Documents and Documents referenced by Task Specifications is turned ");
		if (newTT.isDeepValidationOfAttributes()) {
			this.hsb.append("on");
		} else {
			this.hsb.append("off");
		}
	}

	public void handleIconDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Only the fact of the change is recorded; no icon data goes into the history text.
		this.hsb.addNewLineWithDash().append("Icon was changed");
	}

	public void handleSpecificationLayoutDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("The Specification layout was changed");
		// Specifications are matched by getSpecificationID, with the new list passed before the
		// old. This call uses CategoryHistoryWriterUtil.get() directly, so overriding
		// categoryUtility does not affect it.
		CategoryHistoryWriterUtil.get().addAttributeListChanges(this.hsb, "Specifications", newTT.getSpecifications(),
				oldTT.getSpecifications(), WcTaskTypeSpecification::getSpecificationID);
	}

	public void handleAutoUpdateProjectAttrsDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Projects Attributes and Task Specifications are ");
		if (!newTT.isAutoUpdateProjectAttrs()) {
			this.hsb.append("not ");
		}
		this.hsb.append("synchronized");
	}

	public void handleCleanProjAttrsByEmptySpecsDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Empty values for Project Attributes are ");
		if (!newTT.doCleanProjAttrsByEmptySpecs()) {
			this.hsb.append("not ");
		}
		this.hsb.append("updated");
	}

	public void handleAssignRolesByTaskSpecsDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("It is ");
		if (!newTT.isAssignRolesByTaskSpecs()) {
			this.hsb.append("not ");
		}
		this.hsb.append("possible to assign Roles from Task Specifications");
	}

	public void handleFinishIfCompletedDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("The task is ");
		if (!newTT.isFinishIfCompleted()) {
			this.hsb.append("not ");
		}
		this.hsb.append("finished when all checklist items are completed");
	}

	public void handleChecklistEditableByAssigneeOnlyDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash();
		// Chooses between two subjects rather than inserting "not": true gives "Only Task
		// Assignee(s) can check off checklist items" and false gives "Anyone can check off
		// checklist items".
		if (newTT.isChecklistEditableByAssigneeOnly()) {
			this.hsb.append("Only Task Assignee(s)");
		} else {
			this.hsb.append("Anyone");
		}
		this.hsb.append(" can check off checklist items");
	}

	public void handleChecklistDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Items are matched by position, not identity. Inserting one item at the front therefore
		// shows up as changes to the items that follow, plus one item added at the end.
		List<WcTaskTypeChecklistItem> oldChecklist = oldTT.getChecklist(), newChecklist = newTT.getChecklist();

		// If the checklist size changes get out the start and finish indexes and extract the updated list
		if (oldChecklist.size() != newChecklist.size()) {

			// This means items were removed
			if (oldChecklist.size() > newChecklist.size()) {
				// Example: with old size 5 and new size 3, the old items at indexes 3 and 4 are
				// reported as removed. Then old items 0 to 2 are compared with the whole new list;
				// the sublists are views of the task types' own lists.
				tasktypeUtility().addChecklistItemsRemovedDetails(this.hsb,
						oldChecklist.subList(newChecklist.size(), oldChecklist.size()));
				tasktypeUtility().addChecklistItemsChangedDetails(this.hsb, oldChecklist.subList(0, newChecklist.size()),
						newChecklist);
			}

			// This means items were added
			else {
				// Example: with old size 2 and new size 4, the new items at indexes 2 and 3 are
				// reported as added. Then the whole old list is compared with new items 0 and 1.
				tasktypeUtility().addChecklistItemsAddedDetails(this.hsb,
						newChecklist.subList(oldChecklist.size(), newChecklist.size()));
				tasktypeUtility().addChecklistItemsChangedDetails(this.hsb, oldChecklist,
						newChecklist.subList(0, oldChecklist.size()));
			}

		} // If the checklist size is the same
		else {
			// With equal sizes every position is compared pairwise; this goes through
			// appendChecklistItemsChangedDetails rather than the add-prefixed method used above.
			tasktypeUtility().appendChecklistItemsChangedDetails(this.hsb, oldChecklist, newChecklist);
		}
	}

	public void handleDocSectionEnabledDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("It is ");
		if (!newTT.isDocSectionEnabled()) {
			this.hsb.append("not ");
		}
		this.hsb.append("allowed to attach Documents");
	}

	public void handleMultiUploadEnabledDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Multiple Document Upload is ");
		if (!newTT.isMultiUploadEnabled()) {
			this.hsb.append("not ");
		}
		this.hsb.append("enabled");
	}

	public void handleDocRequiredToCompleteDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash();
		// True and false produce two different full sentences rather than one sentence with "not"
		// inserted.
		if (newTT.isDocRequiredToComplete()) {
			this.hsb.append("Only allow Task to be completed if it has one or more attached Documents");
		} else {
			this.hsb.append("Allow Task to be completed without attached Documents");
		}
	}

	public void handleCompleteWhenAllApprovedDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Task is ");
		if (!newTT.isCompleteWhenAllApproved()) {
			this.hsb.append("not ");
		}
		this.hsb.append("automatically completed when all Documents are approved");
	}

	public void handleAllApprovedRequiredToCompleteDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash();
		if (newTT.isAllApprovedRequiredToComplete()) {
			this.hsb.append("Only allow Task to be completed if all attached Documents are approved");
		} else {
			this.hsb.append("Allow Task to be completed without approving all attached Documents");
		}
	}

	public void handleStartApprovalOnAttachedDocDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Approval cycle is ");
		if (!newTT.isStartApprovalOnAttachedDoc()) {
			this.hsb.append("not ");
		}
		this.hsb.append("automatically started on attached Documents");
	}

	public void handleDefDocAttrCatIDDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Both sides go through getDefDocAttrCat, so an ID that IdGenerator does not accept shows
		// as "No Category".
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
				"The default Attribute Category for uploaded Documents", () -> getDefDocAttrCat(oldTT), () -> getDefDocAttrCat(newTT)));
	}

	public void handleAutoUpdateDocAttrsDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Document Attributes are ");
		if (!newTT.isAutoUpdateDocAttrs()) {
			this.hsb.append("not ");
		}
		this.hsb.append("automatically updated from Task Specifications");
	}

	public void handleDefDocFolderNameDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString(
				"The default Folder for uploaded Documents", () -> getDefDocFolderName(oldTT), () -> getDefDocFolderName(newTT)));
	}

	private String getDefDocAttrCat(WcTaskType tt) {
		// The category name is looked up only when IdGenerator.isIDFormat accepts the stored ID;
		// otherwise the fixed text "No Category" is returned.
		if (IdGenerator.isIDFormat(tt.getDefDocAttrCatID())) {
			return categoryUtility().getCategoryName(this.ctx,
					tt.getDefDocAttrCatID());
		}
		return "No Category";
	}

	private String getDefDocFolderName(WcTaskType tt) {
		// Falls back to "Project Documents" whenever StringUtils.checkForValue rejects the stored
		// folder name.
		if (StringUtils.checkForValue(tt.getDefDocFolderName())) {
			return tt.getDefDocFolderName();
		}
		return "Project Documents";
	}

	public void handleDocCreationConfigDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Both configuration XML strings are handed whole to the utility, which writes the message
		// under the label "Document Creation setup"; the rendering handler below does the same
		// with its own XML.
		tasktypeUtility().appendGenericComplexSetupChangedMessage(this.hsb, "Document Creation setup",
				oldTT.getDocCreationConfigXML(), newTT.getDocCreationConfigXML());
	}

	public void handleDocumentRenderingDifference(WcTaskType oldTT, WcTaskType newTT) {
		tasktypeUtility().appendGenericComplexSetupChangedMessage(this.hsb, "Document Rendering setup",
				oldTT.getDocRenderingConfigXML(), newTT.getDocRenderingConfigXML());
	}

	public void handleDiscussionsEnabledDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Discussions are ");
		if (!newTT.isDiscussionsEnabled()) {
			this.hsb.append("not ");
		}
		this.hsb.append("allowed for this Task Type");
	}

	public void handleDiscussionContextDifference(WcTaskType oldTT, WcTaskType newTT) {
		// Both contexts are converted to readable text by DiscussionHistoryWriterUtil before being
		// formatted into the line.
		this.hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("Discussion Context",
				() -> DiscussionHistoryWriterUtil.getHumanReadableContext(oldTT.getDiscussionContext()),
				() -> DiscussionHistoryWriterUtil.getHumanReadableContext(newTT.getDiscussionContext())));
	}

	public void handleShowDocumentDiscussionsDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Discussions of Document(s) linked to the task will ");
		if (!newTT.showDocumentDiscussions()) {
			this.hsb.append("not ");
		}
		this.hsb.append("be shown");
	}

	public void handleWorkflowDifference(WcTaskType oldTT, WcTaskType newTT) {
		this.hsb.addNewLineWithDash().append("Workflow");
		// A null workflow XML on the new side is reported as cleared; any other new value is
		// reported as changed, whatever the old one was.
		if (newTT.getWorkflowXML() == null) {
			this.hsb.append(" was cleared");
		} else {
			this.hsb.append(" was changed");
		}
	}

	@Override
	protected Optional<String> getName() {
		// The entry is named after the new task type's name; Optional.of throws
		// NullPointerException if that name is null.
		return Optional.of(this.newValue.getTaskTypeName());
	}

	@Override
	protected boolean isPlural() {
		return false;
	}
}

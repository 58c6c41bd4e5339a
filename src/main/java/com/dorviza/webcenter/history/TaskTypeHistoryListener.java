/*
 * Turns task type lifecycle events from the event bus into human-readable history entries. Every
 * handler follows one of two paths. Events that carry an old and a new task type go through
 * compareWithinTransaction, which is given a lambda that builds a TaskTypeHistoryComparison for
 * one comparison area. Events that need a hand-written message go through
 * executewithinTransaction, whose lambda asks the supplied util for a generic created or deleted
 * string, or for a custom message written into a HistoryStringBuilder. The class keeps no fields,
 * so handlers share no state and can run in any order.
 */
package com.dorviza.webcenter.history;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsAddedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsRemovedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistPropertiesChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeCopiedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeCreatedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDashboardsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDashboardsChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDeletedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDiscussionChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDiscussionChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentCreationSetupChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentCreationSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentRenderingSetupChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentRenderingSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentsSettingsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentsSettingsChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeGeneralInfoChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeGeneralInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeSpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeStatusAddedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeStatusRemovedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowChangedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowClearedEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowImportedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllTaskTypeEvents;
import com.dorviza.webcenter.history.compare.TaskTypeHistoryComparison;
import com.dorviza.webcenter.history.compare.TaskTypeHistoryComparison.TaskTypeComparisonType;
import com.dorviza.webcenter.history.util.TaskTypeHistoryWriterUtil;
import com.dorviza.webcenter.history.util.TaskTypeHumanReadableUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bean-managed transaction management means the EJB container does not open a transaction around
 * these handler methods, so any transaction around the history write comes from the
 * WithinTransaction helpers the handlers call.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class TaskTypeHistoryListener extends EventBusWatcherAllTaskTypeEvents implements GenericHistoryListener<TaskTypeEvent, WcTaskType>{

	/**
	 * The label does not depend on the event, so every entry from this listener is tagged as the
	 * same history type.
	 */
	@Override
	public String getHistoryTypeLabel(TaskTypeEvent event) {
		return "Task Type";
	}

	/**
	 * Builds a creation entry whose body lists only the properties that are set. Each section is
	 * added on a new line beneath the generic created text.
	 */
	@Override
	public void onTaskTypeCreatedEvent(TaskTypeCreatedEvent event) {
		final WcTaskType tt = event.getTaskType();
		// The task type is read once from the event and captured by the lambda, so the message is
		// built from that instance.
		executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(tt.getTaskTypeName(), hsb -> {
			if(StringUtils.checkForValue(tt.getDescription())) {
				hsb.addNewLine().append("With Description: ").append(tt.getDescription());
			}
			// The duration line is written when either estimate value is positive. For example, a
			// length of 0 with a time of 2 still produces the line, and TaskTypeHumanReadableUtil
			// renders the text.
			if(tt.getApproximateLengthOfTask() > 0 || tt.getApproximateTime() > 0) {
				hsb.addNewLine().append("The Estimated duration is ").append(TaskTypeHumanReadableUtil.getApproximateTimeString(tt));
			}
			// The due date section needs an attribute link. The attribute is loaded by ID only to
			// get its name, which is then combined with the offset.
			if(tt.hasDueDateAttributeLink()) {
				Attribute attr = AttributeDB.getAttribute(tt.getDueDateAttributeID());
				hsb.addNewLine();
				hsb.append(HistoryUtil.getAttributeDueDateString(attr.getName(), tt.getDueDateOffset()));
				hsb.addNewLine();
				// The editable flag only picks the wording of the second line. Both branches write
				// a line, so a linked due date always produces two lines.
				if(tt.getDueDateEditable()) {
					hsb.append("It is allowed to change the Task Due Date Link");
				} else {
					hsb.append("It is not allowed to change the Task Due Date Link");
				}
			}
		}));
	}
	
	/**
	 * An import only records that the task type was created by import, giving its name, with none
	 * of the property details that a manual creation lists.
	 */
	@Override
	public void onTaskTypeCreatedByImportEvent(TaskTypeCreatedByImportEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedByImportString(event.getTaskType().getTaskTypeName()));
	}

	/**
	 * Every changed-or-changed-by-import pair below passes the same old and new instances. The
	 * fourth argument is false for edits made by hand and true for the ByImport variants, and the
	 * comparison type limits which area is compared.
	 */
	@Override
	public void onTaskTypeGeneralInfoChangedEvent(TaskTypeGeneralInfoChangedEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.GeneralInfo));
	}

	@Override
	public void onTaskTypeGeneralInfoChangedByImportEvent(TaskTypeGeneralInfoChangedByImportEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, true, TaskTypeComparisonType.GeneralInfo));
	}

	@Override
	public void onTaskTypeSpecificationChangedEvent(TaskTypeSpecificationChangedEvent event) {
		final WcTaskType newTT = event.getNewTaskType();
		final WcTaskType oldTT = event.getOldTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.Specification));
	}

	@Override
	public void onTaskTypeSpecificationChangedByImportEvent(TaskTypeSpecificationChangedByImportEvent event) {
		final WcTaskType newTT = event.getNewTaskType();
		final WcTaskType oldTT = event.getOldTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, true, TaskTypeComparisonType.Specification));
	}

	@Override
	public void onTaskTypeDashboardsChangedEvent(TaskTypeDashboardsChangedEvent event) {
		final WcTaskType newTT = event.getNewTaskType();
		final WcTaskType oldTT = event.getOldTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.Dashboards));
	}

	@Override
	public void onTaskTypeDashboardsChangedByImportEvent(TaskTypeDashboardsChangedByImportEvent event) {
		final WcTaskType newTT = event.getNewTaskType();
		final WcTaskType oldTT = event.getOldTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, true, TaskTypeComparisonType.Dashboards));
	}

	/**
	 * Only the items in the event are listed, each through TaskTypeHistoryWriterUtil. The header
	 * text assumes they were appended at the end of the checklist.
	 */
	@Override
	public void onTaskTypeChecklistItemsAddedEvent(TaskTypeChecklistItemsAddedEvent event) {
		final WcTaskType tt = event.getTaskType();
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
			List<WcTaskTypeChecklistItem> checklistItems = event.getNewChecklistItems();
			// With a null or empty item list nothing is appended, so the custom message gets an
			// empty body.
			if(CollectionUtils.checkForValue(checklistItems)) {
				hsb.append("New checklist item(s) were added to the end of checklist of Task Type \"").append(tt.getTaskTypeName()).append("\":");
					for(WcTaskTypeChecklistItem item : checklistItems) {
						hsb.addNewLineWithDash().append(TaskTypeHistoryWriterUtil.get().getWcChecklistItemString(item));
					}
			}
		}));
	}

	/**
	 * Property changes use the same Checklist comparison as item edits. The two events differ only
	 * in which event is recorded.
	 */
	@Override
	public void onTaskTypeChecklistPropertiesChangedEvent(TaskTypeChecklistPropertiesChangedEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.Checklist));
	}

	/**
	 * Lists each removed item, then reports how the removal moved the display order of the items
	 * that remain. The task type's current checklist is treated as the remaining items, in order.
	 */
	@Override
	public void onTaskTypeChecklistItemsRemovedEvent(TaskTypeChecklistItemsRemovedEvent event) {
		final WcTaskType tt = event.getTaskType();
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
			hsb.append("Checklist item(s) were removed from Task Type \"").append(tt.getTaskTypeName()).append("\":");
				// Starting at Integer.MAX_VALUE means an empty removal list leaves the minimum
				// above any list size, so the reorder section below is skipped.
				int minRemovedDisplayOrder = Integer.MAX_VALUE;
				// Display orders are 1-based, which is why the loop below tests i + 1 against this
				// set.
				Set<Integer> removedDisplayOrders = new HashSet<>();
				for(WcTaskTypeChecklistItem item : event.getRemovedChecklistItems()) {
					hsb.addNewLineWithDash().append(TaskTypeHistoryWriterUtil.get().getWcChecklistItemString(item));
					removedDisplayOrders.add(item.getDisplayOrder());
					if(item.getDisplayOrder() < minRemovedDisplayOrder) {
						minRemovedDisplayOrder = item.getDisplayOrder();
					}
				}
			// Items shift only when the lowest removed position is not past the end of the
			// remaining list. For example, removing positions 4 and 5 from five items leaves 3,
			// and since 4 > 3 nothing moved and the section is skipped. Removing 1 and 5 gives 1
			// <= 3, so the section is written.
			if(CollectionUtils.checkForValue(tt.getChecklist()) && minRemovedDisplayOrder <= tt.getChecklist().size()) {
				hsb.addNewLine().append("The display order of the remaining checklist item(s) was changed:");
					// Walk the former positions; each removed slot shifts the following items up by one
					int remainingIndex = 0;
					// changeBy counts how many removed slots lie before the current former
					// position, which is how far each later item moved up.
					int changeBy = 0;
					// The loop walks every former position, which is the remaining count plus the
					// removed count. remainingIndex advances only on positions that were not
					// removed.
					for(int i = 0; i < tt.getChecklist().size() + event.getRemovedChecklistItems().size(); i ++) {
						// A removed slot adds one to the shift and consumes no remaining item, so
						// remainingIndex stays put.
						if(removedDisplayOrders.contains(i + 1)) {
							changeBy ++;
						} else {
							// Items before the first removed slot did not move and are skipped
							// silently, but they still advance remainingIndex so later lookups
							// stay aligned.
							if(changeBy > 0) {
							// The old order is the current order plus the shift. Example: five
							// items with 2 and 4 removed. Former position 3 is reached with
							// changeBy 1 and reported as from 3 to 2, and former position 5 with
							// changeBy 2 as from 5 to 3, given that the remaining items are
							// numbered 1 to 3.
							WcTaskTypeChecklistItem item = tt.getChecklist().get(remainingIndex);
							hsb.addNewLineWithDash().append("The display order of checklist item \"").append(item.getItemName())
									.append("\" was changed from ").append(item.getDisplayOrder() + changeBy)
									.append(" to ").append(item.getDisplayOrder());
							remainingIndex ++;
							} else {
								remainingIndex ++;
							}
						}
					}
			}
		}));
	}

	@Override
	public void onTaskTypeChecklistItemsChangedEvent(TaskTypeChecklistItemsChangedEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.Checklist));
	}

	@Override
	public void onTaskTypeChecklistItemsChangedByImportEvent(TaskTypeChecklistItemsChangedByImportEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, true, TaskTypeComparisonType.Checklist));
	}

	/**
	 * Shared by the status added and removed handlers. The flag picks the wording, and each status
	 * gets its own dashed line.
	 */
	private void appendStatusListUpdatedMessage(HistoryStringBuilder hsb, boolean added, WcTaskType tt, List<WcStatus> statuses) {
			hsb.append("These status(es) were ").append(added ? "added to" : "removed from").append(" Task Type \"")
				.append(tt.getTaskTypeName()).append("\":");
			for(WcStatus status : statuses) {
				hsb.addNewLineWithDash()
					.append("Task Type Status \"").append(status.getStatusName()).append("\"");
			}
	}
	
	/**
	 * The status list is read from the event before the call, and the lambda only formats it.
	 */
	@Override
	public void onTaskTypeStatusAddedEvent(TaskTypeStatusAddedEvent event) {
		final WcTaskType tt = event.getTaskType();
		final List<WcStatus> statuses = event.getAddedStatuses();
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> 
			appendStatusListUpdatedMessage(hsb, true, tt, statuses)			
		));
	}

	@Override
	public void onTaskTypeStatusRemovedEvent(TaskTypeStatusRemovedEvent event) {
		final WcTaskType tt = event.getTaskType();
		final List<WcStatus> statuses = event.getRemovedStatuses();
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> 
			appendStatusListUpdatedMessage(hsb, false, tt, statuses)			
		));
	}

	/**
	 * An import can add and remove statuses in one event, so each non-empty list gets its own
	 * dashed sub-heading, with one status name per arrow line.
	 */
	@Override
	public void onTaskTypeStatusChangedByImportEvent(TaskTypeStatusChangedByImportEvent event) {
		final WcTaskType tt = event.getTaskType();
		final List<WcStatus> addedStatuses = event.getAddedStatuses();
		final List<WcStatus> removedStatuses = event.getRemovedStatuses();
		executewithinTransaction(event, (ctx, util) ->util.getCustomMessage(hsb -> {
			// When both lists are null or empty, the entry still records that the import happened,
			// just without changes.
			if(!CollectionUtils.checkForValue(addedStatuses) && !CollectionUtils.checkForValue(removedStatuses)) {
				hsb.append("Task Type \"").append(tt.getTaskTypeName()).append("\" was imported without making changes");
			} else {
				hsb.append("Task Type \"").append(tt.getTaskTypeName()).append("\" was imported:");
				if(CollectionUtils.checkForValue(addedStatuses)) {
					hsb.addNewLineWithDash().append("Status(es) were added:");
					for(WcStatus status : addedStatuses) {
						hsb.addNewLineWithArrow().append(status.getStatusName());
					}
				}
				if(CollectionUtils.checkForValue(removedStatuses)) {
					hsb.addNewLineWithDash().append("Status(es) were removed:");
					for(WcStatus status : removedStatuses) {
						hsb.addNewLineWithArrow().append(status.getStatusName());
					}
				}
			}
		}));
	}

	/**
	 * The document settings, creation and rendering handlers differ only in comparison type and
	 * import flag. Each compares the old and new task type over its own area.
	 */
	@Override
	public void onTaskTypeDocumentsSettingsChangedEvent(TaskTypeDocumentsSettingsChangedEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.DocumentSettings));
	}

	@Override
	public void onTaskTypeDocumentsSettingsChangedByImportEvent(TaskTypeDocumentsSettingsChangedByImportEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, true, TaskTypeComparisonType.DocumentSettings));
	}
	
	@Override
	public void onTaskTypeDocumentCreationSetupChangedEvent(TaskTypeDocumentCreationSetupChangedEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.DocumentCreation));
	}

	@Override
	public void onTaskTypeDocumentCreationSetupChangedByImportEvent(TaskTypeDocumentCreationSetupChangedByImportEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, true, TaskTypeComparisonType.DocumentCreation));
	}
	
	@Override
	public void onTaskTypeDocumentRenderingSetupChangedEvent(TaskTypeDocumentRenderingSetupChangedEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.DocumentRendering));
	}

	@Override
	public void onTaskTypeDocumentRenderingSetupChangedByImportEvent(TaskTypeDocumentRenderingSetupChangedByImportEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, true, TaskTypeComparisonType.DocumentRendering));
	}
	
	/**
	 * Discussion changes follow the same old-versus-new comparison pattern, with the flag telling
	 * manual edits from imports.
	 */
	@Override
	public void onTaskTypeDiscussionChangedEvent(TaskTypeDiscussionChangedEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.Discussion));
	}

	@Override
	public void onTaskTypeDiscussionChangedByImportEvent(TaskTypeDiscussionChangedByImportEvent event) {
		final WcTaskType oldTT = event.getOldTaskType();
		final WcTaskType newTT = event.getNewTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, true, TaskTypeComparisonType.Discussion));
	}
	
	/**
	 * Workflow edits use the Workflow comparison area, while clear and import events have their
	 * own fixed messages below.
	 */
	@Override
	public void onTaskTypeWorkflowChangedEvent(TaskTypeWorkflowChangedEvent event) {
		final WcTaskType newTT = event.getNewTaskType();
		final WcTaskType oldTT = event.getOldTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, false, TaskTypeComparisonType.Workflow));
	}

	@Override
	public void onTaskTypeWorkflowChangedByImportEvent(TaskTypeWorkflowChangedByImportEvent event) {
		final WcTaskType newTT = event.getNewTaskType();
		final WcTaskType oldTT = event.getOldTaskType();
		compareWithinTransaction(event, ctx -> new TaskTypeHistoryComparison(ctx, oldTT, newTT, true, TaskTypeComparisonType.Workflow));
	}

	/**
	 * Clearing is logged as a fixed sentence. Only the new task type's name is used, and no old
	 * workflow is compared.
	 */
	@Override
	public void onTaskTypeWorkflowClearedEvent(TaskTypeWorkflowClearedEvent event) {
		final WcTaskType newTT = event.getNewTaskType();
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
				hsb.append("Task Type \"").append(newTT.getTaskTypeName()).append("\" was changed:").addNewLineWithDash().append("The Workflow was cleared");
		}));
	}

	/**
	 * The wording depends on whether the import actually changed the workflow content.
	 */
	@Override
	public void onTaskTypeWorkflowImportedEvent(TaskTypeWorkflowImportedEvent event) {
		final WcTaskType newTT = event.getNewTaskType();
		final WcTaskType oldTT = event.getOldTaskType();
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
			hsb.append("Task Type \"").append(newTT.getTaskTypeName()).append("\" was changed:").addNewLineWithDash().append("The Workflow ");
			// Arrays.equals compares the XML byte arrays by content, and two null arrays count as
			// equal, so re-importing an identical workflow is reported as not changed.
			if(!Arrays.equals(newTT.getWorkflowXML(), oldTT.getWorkflowXML())) {
				hsb.append("was overwritten due to an import");
			} else {
				hsb.append("was not changed by the import");
			}
		}));
	}
	
	/**
	 * A copy is logged as a creation of the new task type, with the source task type's name
	 * appended as the suffix.
	 */
	@Override
	public void onTaskTypeCopiedEvent(TaskTypeCopiedEvent event) {
		final WcTaskType newTT = event.getNewTaskType();
		final WcTaskType oldTT = event.getOldTaskType();
		executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(newTT.getTaskTypeName(), hsb -> 
			hsb.append(" from Task Type \"").append(oldTT.getTaskTypeName()).append("\"")
		));
	}

	/**
	 * Deletion needs only the task type's name, which is read from the event inside the lambda.
	 */
	@Override
	public void onTaskTypeDeletedEvent(TaskTypeDeletedEvent event) {		
		executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getTaskType().getTaskTypeName()));
	}
	
}

/*
 * Imports task type definitions from a self-contained project into the database. Each task type is
 * matched by name: a missing one is created first, and then every task type is overwritten section
 * by section from the import. importItemsImpl makes two passes over the items, with one
 * transaction per item in each pass. The first pass loads the stored state and calls
 * updateTaskType, which runs the section handlers and writes the row. The second pass runs
 * handleWorkflow. Handlers report through HandlerFeedback objects, and handleFeedback turns these
 * into event-bus submissions and XML fragments inside tasktype_migrated result blocks.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.comparator.equality.TaskStatusEqualityComparison;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.taskstatus.GlobalTaskStatusCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeChecklistItemsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeCreatedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDiscussionChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentCreationSetupChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentRenderingSetupChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeDocumentsSettingsChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeGeneralInfoChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeSpecificationChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeStatusChangedByImportEvent;
import com.dorviza.webcenter.eventbus.event.tasktype.TaskTypeWorkflowChangedByImportEvent;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.IconTMBean;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItemDB;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusDB;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Bean-managed transaction demarcation means the container opens no transaction around these
 * methods, so importItemsImpl opens one per item itself through TransactionUtil.withTransaction.
 */
@Stateless
@LocalBean
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class ImportTaskTypeBean extends GenericImportBean<ImportTaskType> {

	private static final Logger _logger = LogMgr.getLogger(ImportTaskTypeBean.class);
	/**
	 * Element name that wraps each item's result. An item can get two such blocks, one from each
	 * pass.
	 */
	private static final String TASKTYPE_MIGRATED = "tasktype_migrated";

	@EJB
	private ImportAttributesBean importAttributesBean;
	@EJB
	private IconTMBean iconBean;
	@EJB
	private WFEngineBean wfEngineBean;
	@EJB
	private EventBusBean eventbus;

	/**
	 * Per-handler accumulator. Events added here are not submitted at once: they wait until
	 * handleFeedback runs, which in updateTaskType is after every handler and after db.update.
	 */
	private class HandlerFeedback {

		private final List<EBEvent> events;
		private final List<String> warnings;
		private final List<String> errors;
		/**
		 * Raw XML from a handler, copied into the result verbatim ahead of any status fields.
		 */
		private final StringBuilder extraFeedback;

		public HandlerFeedback() {
			events = new ArrayList<>();
			warnings = new ArrayList<>();
			errors = new ArrayList<>();
			extraFeedback = new StringBuilder();
		}

		public void addWarning(final String warning) {
			warnings.add(warning);
		}

		public List<String> getWarnings() {
			return warnings;
		}

		public void addError(final String error) {
			errors.add(error);
		}

		public List<String> getErrors() {
			return errors;
		}

		public void addEvent(final EBEvent event) {
			events.add(event);
		}

		public List<EBEvent> getEvents() {
			return events;
		}

		public void appendExtraFeedback(final String message) {
			extraFeedback.append(message);
		}

		/**
		 * Empty when nothing was appended, so handleFeedback adds nothing for this handler.
		 */
		public Optional<String> getExtraFeedback() {
			return extraFeedback.length() > 0 ? Optional.of(extraFeedback.toString()) : Optional.empty();
		}

	}

	@Override
	protected Logger getLogger() {
		return ImportTaskTypeBean._logger;
	}

	@Override
	protected List<ImportTaskType> getImportItems(final ImportSelfContainedProject selfContainedProject) {
		return selfContainedProject.getTaskTypes();
	}

	/**
	 * Returns the concatenated XML of all result blocks. All first-pass blocks come first, in item
	 * order, followed by the second-pass blocks.
	 */
	@Override
	protected String importItemsImpl(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment, final List<ImportTaskType> items,
			@SuppressWarnings("unused") final ImportSelfContainedProject selfContainedProject)
			throws SQLException, NameConflictException, Exception {
		_logger.log(Level.INFO, "Importing task types");

		// Shared by both passes and keyed by database object ID. The entry is put before
		// updateTaskType runs, so an item whose update then throws still gets a workflow pass.
		final Map<String, WcTaskType> existingTaskTypeMap = new HashMap<>();
		// Written from inside the transaction lambdas, so a block appended before a later
		// exception in the same item stays in the result.
		final StringBuilder resultBuffer = new StringBuilder();

		for (final ImportTaskType importTaskType : items) {
			try {
				// A failure for one item ends only that item's lambda. The outer catch turns it
				// into an error block, and the loop goes on with the next item.
				TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {

					try {
						final String taskTypeName = importTaskType.getTaskType().getTaskTypeName();
						final WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
						// The task type name is the only key used to match an imported task type
						// with a stored one.
						WcTaskType existingTaskType = taskTypeDB.findByName(ctx, taskTypeName);

						// A new task type is inserted with only its creator and name set. All
						// other fields reach the row later, through db.update in updateTaskType.
						if (existingTaskType == null) {
							existingTaskType = new WcTaskType();
							existingTaskType.setCreatorID(operator.getUserID());
							existingTaskType.setTaskTypeName(taskTypeName);
							taskTypeDB.insert(ctx, ctx.getIdGenerator().getWcTaskTypeID(ctx.getSiteID()),
									existingTaskType);
							eventbus.submitEvent(new TaskTypeCreatedByImportEvent(ctx, operator, comment,
									existingTaskType));
						} else {
							// An existing task type gets its stored sections loaded so the
							// handlers can compare against them: specifications and checklist by
							// ID or name, and workflow XML for handleWorkflow.
							existingTaskType.setSpecifications(taskTypeDB.loadSpecifications(ctx,
									existingTaskType.getObjectID()));

							final Vector<WcTaskTypeChecklistItem> checklist = new Vector<>();
							taskTypeDB.loadChecklist(ctx, existingTaskType.getObjectID(), checklist);
							existingTaskType.setChecklist(checklist);

							existingTaskType.setDocCreationConfigXML(taskTypeDB.loadDocCreationSetupXML(ctx,
									existingTaskType.getObjectID()));
							existingTaskType.setDocRenderingConfigXML(taskTypeDB.loadDocRenderingSetupXML(ctx,
									existingTaskType.getObjectID()));
							existingTaskType.setLayoutXML(taskTypeDB.loadLayoutXML(ctx, existingTaskType.getObjectID()));
							existingTaskType.setWorkflowXML(taskTypeDB.loadWorkflowXML(ctx,
									existingTaskType.getObjectID()));
						}

						// Loaded in both branches because handleStatus always diffs the imported
						// statuses against this list.
						final Vector<WcTaskTypeStatus> statusList = new Vector<>();
						new WcTaskTypeStatusMgrDB().loadTaskTypeStatusList(ctx, existingTaskType.getObjectID(),
								statusList);
						existingTaskType.setStatusList(statusList);

						// Copying the stored ID onto the import object makes db.update in
						// updateTaskType write the existing row. The second pass also finds the
						// map entry through this ID. The stored creator is kept rather than the
						// imported one.
						importTaskType.getTaskType().setObjectID(existingTaskType.getObjectID());
						importTaskType.getTaskType().setCreatorID(existingTaskType.getCreatorID());
						existingTaskTypeMap.put(existingTaskType.getObjectID(), existingTaskType);

						// The success block holds name, tasktypeID and then the fragments from
						// handleFeedback, such as status fields and messages.
						final String updateResult = updateTaskType(ctx, operator, comment, importTaskType, existingTaskType);
						resultBuffer.append(Xml.getBeginTag(TASKTYPE_MIGRATED));
						resultBuffer.append(Xml.getFieldXml("name", importTaskType.getTaskType().getTaskTypeName()));
						resultBuffer.append(Xml.getFieldXml("tasktypeID", existingTaskType.getObjectID()));
						resultBuffer.append(updateResult);
						resultBuffer.append(Xml.getEndTag(TASKTYPE_MIGRATED));

					} catch (final NameConflictException e1) {
						// NameConflictException becomes an illegal-argument error. SQLException
						// and WebCenterRemoteException pass through unchanged, and anything else
						// is wrapped as unknown. All of them end in the outer catch of this loop.
						throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e1);
					} catch (final SQLException | WebCenterRemoteException e1) {
						throw e1;
					} catch (final Exception e1) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e1);
					}

					return null;
				});

			} catch (final Exception e) {
				// The error block has the name, status error and the XML-encoded exception
				// message, but no tasktypeID.
				resultBuffer.append(Xml.getBeginTag(TASKTYPE_MIGRATED));
				resultBuffer.append(Xml.getFieldXml("name", importTaskType.getTaskType().getTaskTypeName()));
				resultBuffer.append(Xml.getFieldXml("status", "error"));
				resultBuffer.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
				resultBuffer.append(Xml.getEndTag(TASKTYPE_MIGRATED));
			}
		}

		// This second pass handles workflows only after every item has gone through the first
		// pass, each again in its own transaction. Each item found in the map therefore gets a second
		// tasktype_migrated block in the result. The map lookup uses the object ID copied onto the
		// import item in the first pass.
		for (final ImportTaskType importTaskType : items) {
			try {
				TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
					// Items whose first pass failed before the map put have no entry. They are
					// skipped and get no second block.
					final WcTaskType existingTaskType = existingTaskTypeMap.get(importTaskType.getTaskType().getObjectID());
					if (existingTaskType == null) {
						return null;
					}
					// handleFeedback submits the workflow event inside this item's second
					// transaction.
					final String workflowResult = handleFeedback(handleWorkflow(ctx, operator, comment, importTaskType,
							existingTaskType));
					resultBuffer.append(Xml.getBeginTag(TASKTYPE_MIGRATED));
					resultBuffer.append(Xml.getFieldXml("name", importTaskType.getTaskType().getTaskTypeName()));
					resultBuffer.append(workflowResult);
					resultBuffer.append(Xml.getEndTag(TASKTYPE_MIGRATED));
					return null;
				});
			} catch (final Exception e) {
				// Same error-block shape as the first pass.
				resultBuffer.append(Xml.getBeginTag(TASKTYPE_MIGRATED));
				resultBuffer.append(Xml.getFieldXml("name", importTaskType.getTaskType().getTaskTypeName()));
				resultBuffer.append(Xml.getFieldXml("status", "error"));
				resultBuffer.append(Xml.getFieldXml("error", XMLUtils.encodeXml(e.getMessage())));
				resultBuffer.append(Xml.getEndTag(TASKTYPE_MIGRATED));
			}
		}
		return resultBuffer.toString();
	}

	/**
	 * Handlers run in a fixed order, and each one mutates importTT.getTaskType() before db.update
	 * writes it. Workflow is not handled here. handleFeedback gets status before checklist, so
	 * events and messages come out in a different order from the order the handlers ran in.
	 */
	private String updateTaskType(final AppContext ctx, final Operator operator, final MigrationChangeComment comment,
			final ImportTaskType importTT, final WcTaskType existingTaskType) throws SQLException, Exception {

		final HandlerFeedback generalInfoFeedback = handleGeneralInfo(ctx, operator, comment, importTT,
				existingTaskType);
		final HandlerFeedback specificationFeedback = handleSpecifications(ctx, operator, comment, importTT,
				existingTaskType);
		final HandlerFeedback checklistFeedback = handleChecklist(ctx, operator, comment, importTT, existingTaskType);
		final HandlerFeedback statusFeedback = handleStatus(ctx, operator, comment, importTT, existingTaskType);
		final HandlerFeedback documentFeedback = handleDocuments(ctx, operator, comment, importTT, existingTaskType);
		final HandlerFeedback documentCreationFeedback = handleDocumentCreation(ctx, operator, comment, importTT,
				existingTaskType);
		final HandlerFeedback documentRenderingFeedback = handleDocumentRendering(ctx, operator, comment, importTT,
				existingTaskType);
		final HandlerFeedback discussionFeedback = handleDiscussions(ctx, operator, comment, importTT, existingTaskType);

		final WcTaskTypeDB db = new WcTaskTypeDB();
		// Writes the imported object, which by now carries the stored object ID plus the IDs
		// resolved by the handlers.
		db.update(ctx, importTT.getTaskType());

		return handleFeedback(generalInfoFeedback, specificationFeedback, statusFeedback, checklistFeedback,
				documentFeedback, documentCreationFeedback, documentRenderingFeedback, discussionFeedback);
	}

	/**
	 * Combines handler results in argument order. For each handler, events are submitted and extra
	 * XML is appended. Then comes one status=error field followed by every error, then one
	 * status=warning field followed by every warning. Example: a specifications fragment, one
	 * checklist error and one icon warning give specifications XML, status error, the error
	 * message, status warning, the warning message. Both status fields can appear.
	 */
	private String handleFeedback(final HandlerFeedback... feedbackHandlers) {
		final StringBuilder sb = new StringBuilder();
		final List<String> warnings = new ArrayList<>();
		final List<String> errors = new ArrayList<>();
		for (final HandlerFeedback feedback : feedbackHandlers) {
			feedback.getEvents().forEach(event -> eventbus.submitEvent(event));
			warnings.addAll(feedback.getWarnings());
			errors.addAll(feedback.getErrors());
			feedback.getExtraFeedback().ifPresent(xml -> sb.append(xml));
		}

		if (CollectionUtils.checkForValue(errors)) {
			sb.append(Xml.getFieldXml("status", "error"));
			for (final String error : errors) {
				sb.append(generateImportErrorMessage(error));
			}
		}

		if (CollectionUtils.checkForValue(warnings)) {
			sb.append(Xml.getFieldXml("status", "warning"));
			for (final String warning : warnings) {
				sb.append(generateImportWarningMessage(warning));
			}
		}

		return sb.toString();
	}

	/**
	 * Replaces names in the import with database IDs. When a name is empty, the field is left as
	 * imported. When found, the ID is set. When not found, the ID becomes null and a warning is
	 * added. An SQLException is logged, recorded as an error, and the field is left unchanged.
	 */
	private HandlerFeedback handleGeneralInfo(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment, final ImportTaskType importTT,
			final WcTaskType existingTaskType) {
		final HandlerFeedback feedback = new HandlerFeedback();
		final WcTaskType ttToImport = importTT.getTaskType();

		// Unlike the dashboard lookups, the due date attribute is resolved without the AppContext.
		if (StringUtils.checkForValue(importTT.getDueDateAttributeName())) {
			final Optional<String> optDueDateAttID = DependencyResolver
					.resolveAttribute(importTT.getDueDateAttributeName());
			if (optDueDateAttID.isPresent()) {
				ttToImport.setDueDateAttributeID(optDueDateAttID.get());
			} else {
				ttToImport.setDueDateAttributeID(null);
				feedback.addWarning(
						"The duedate attribute " + importTT.getDueDateAttributeName() + " cannot be found in the database");
			}
		}

		if (StringUtils.checkForValue(importTT.getDashboardName())) {
			try {
				final Optional<String> optDashboardID = DependencyResolver.resolveDashboard(ctx,
						importTT.getDashboardName());
				if (optDashboardID.isPresent()) {
					ttToImport.setDashboardID(optDashboardID.get());
				} else {
					ttToImport.setDashboardID(null);
					feedback.addWarning(
							"The Dashboard " + importTT.getDashboardName() + " cannot be found in the database");
				}
			} catch (final SQLException e) {
				_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleGeneralInfo", e);
				feedback.addError("Error when trying to load the Dashboard");
			}
		}

		if (StringUtils.checkForValue(importTT.getCreationDashboardName())) {
			try {
				final Optional<String> optDashboardID = DependencyResolver.resolveDashboard(ctx,
						importTT.getCreationDashboardName());
				if (optDashboardID.isPresent()) {
					ttToImport.setCreationDashboardID(optDashboardID.get());
				} else {
					ttToImport.setCreationDashboardID(null);
					feedback.addWarning(
							"The Dashboard " + importTT.getCreationDashboardName() + " cannot be found in the database");
				}
			} catch (final SQLException e) {
				_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleGeneralInfo", e);
				feedback.addError("Error when trying to load the Dashboard");
			}
		}

		if (StringUtils.checkForValue(importTT.getExecutionDashboardName())) {
			try {
				final Optional<String> optDashboardID = DependencyResolver.resolveDashboard(ctx,
						importTT.getExecutionDashboardName());
				if (optDashboardID.isPresent()) {
					ttToImport.setExecutionDashboardID(optDashboardID.get());
				} else {
					ttToImport.setExecutionDashboardID(null);
					feedback.addWarning(
							"The Dashboard " + importTT.getExecutionDashboardName() + " cannot be found in the database");
				}
			} catch (final SQLException e) {
				_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleGeneralInfo", e);
				feedback.addError("Error when trying to load the Dashboard");
			}
		}

		// The flag chooses whether the name is looked up as a role or as a group, and the warning
		// text names that kind.
		if (StringUtils.checkForValue(importTT.getMainAssigneeName())) {
			try {
				final Optional<String> optMainAssignee = DependencyResolver.resolveRoleOrGroup(ctx,
						importTT.getMainAssigneeIsRole(), importTT.getMainAssigneeName());
				if (optMainAssignee.isPresent()) {
					ttToImport.setMainAssigneeID(optMainAssignee.get());
				} else {
					ttToImport.setMainAssigneeID(null);
					feedback.addWarning("The " + (importTT.getMainAssigneeIsRole() ? "Role " : "Group ")
							+ importTT.getMainAssigneeName() + " cannot be found in the database");
				}
			} catch (final SQLException e) {
				_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleGeneralInfo", e);
				feedback.addError("Error when trying to load the duedate attribute");
			}
		}

		// A missing icon is cleared to an empty string rather than null, with a warning.
		if (StringUtils.checkForValue(ttToImport.getIconURL())) {
			if (!checkIconExistence(ttToImport.getIconURL())) {
				ttToImport.setIconURL("");
				feedback.addWarning("The icon could not be found");
			}
		}

		// The event carries both the stored and the imported object so listeners can compare the
		// general info.
		feedback.addEvent(new TaskTypeGeneralInfoChangedByImportEvent(ctx, operator, comment, existingTaskType,
				ttToImport));
		return feedback;
	}

	/**
	 * Runs the imported specification attributes through importAttributesBean, then builds the
	 * task type's specification list. An existing specification object is reused when its ID
	 * matches the attribute ID, otherwise the imported one is used.
	 */
	private HandlerFeedback handleSpecifications(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment, final ImportTaskType importTT,
			final WcTaskType existingTaskType) {
		final HandlerFeedback feedback = new HandlerFeedback();
		final WcTaskType taskTypeToImport = importTT.getTaskType();

		// Collectors.toMap throws IllegalStateException if two stored specifications share an ID.
		final Map<String, WcTaskTypeSpecification> oldTTSpecs = existingTaskType.getSpecifications().stream()
				.collect(Collectors.toMap(spec -> spec.getSpecificationID(), spec -> spec));

		final List<ImportTaskTypeSpecificationView> specifications = importTT.getTaskViewSpecifications();
		if (CollectionUtils.checkForValue(specifications)) {
			// Attribute import runs before the specification IDs are read on the next lines, and
			// its XML result is wrapped in a specifications element in the extra feedback.
			final List<ImportAttribute> importAttributes = specifications.stream().map(s -> s.getAttribute())
					.collect(Collectors.toList());

			if (CollectionUtils.checkForValue(importAttributes)) {
				feedback.appendExtraFeedback(Xml.getBeginTag("specifications"));
				feedback.appendExtraFeedback(importAttributesBean.importAttributes(ctx, operator, comment,
						importAttributes, ImportAttributesBean.AttributeType.SPECIFICATION));
				feedback.appendExtraFeedback(Xml.getEndTag("specifications"));
			}

			final List<WcTaskTypeSpecification> importTTSpecs = specifications.stream().map(spec -> {
				final String specID = spec.getAttribute().getAttribute().getObjectID();
				// A match keeps the stored specification object as it is, so the imported settings
				// for that specification are not used.
				if (oldTTSpecs.containsKey(specID)) {
					return oldTTSpecs.get(specID);
				} else {
					spec.getTaskTypeSpecification().setSpecificationID(specID);
					return spec.getTaskTypeSpecification();
				}
			}).collect(Collectors.toList());

			// Only set when the import lists specifications. Otherwise the task type keeps
			// whatever specification list the import object already holds.
			taskTypeToImport.setSpecifications(importTTSpecs);
		}

		feedback.addEvent(new TaskTypeSpecificationChangedByImportEvent(ctx, operator, comment, existingTaskType,
				taskTypeToImport));
		return feedback;
	}

	/**
	 * Checklist items are matched by name. A matched imported item takes the stored object ID and
	 * task type ID and is flagged loaded. Stored items left unmatched are marked deleted. Example:
	 * stored {A, B}, imported {B, C}: B gets the stored ID, C stays new, and A is marked deleted.
	 */
	private HandlerFeedback handleChecklist(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment, final ImportTaskType importTT,
			final WcTaskType existingTaskType) {
		final HandlerFeedback feedback = new HandlerFeedback();

		// Collectors.toMap throws IllegalStateException on two stored items with the same name.
		final Map<String, WcTaskTypeChecklistItem> oldChecklistMap = existingTaskType.getChecklist().stream()
				.collect(Collectors.toMap(checklistItem -> checklistItem.getItemName(), checklistItem -> checklistItem));

		final WcTaskType taskTypeToImport = importTT.getTaskType();
		for (final WcTaskTypeChecklistItem item : taskTypeToImport.getChecklist()) {
			final String itemName = item.getItemName();
			if (oldChecklistMap.containsKey(itemName)) {
				final WcTaskTypeChecklistItem oldItem = oldChecklistMap.get(itemName);
				item.setObjectID(oldItem.getObjectID());
				item.setTaskTypeID(oldItem.getTaskTypeID());
				item.setLoaded(true);
				// Removing the match means a second imported item with the same name finds nothing
				// and stays new. It also leaves the map holding only the stored items to delete.
				oldChecklistMap.remove(itemName);
			}
		}

		final WcTaskTypeChecklistItemDB checklistItemDB = new WcTaskTypeChecklistItemDB();
		// Each failed deletion adds its own error, and the loop continues with the remaining
		// items.
		for (final WcTaskTypeChecklistItem item : oldChecklistMap.values()) {
			try {
				checklistItemDB.markAsDeleted(ctx, item.getObjectID());
			} catch (final SQLException e) {
				_logger.log(Level.SEVERE, "ImportTAskTypeBean::handleChecklist", e);
				feedback.addError("Error when deleting checklist item " + item.getItemName());
			} catch (final Exception e) {
				_logger.log(Level.SEVERE, "ImportTAskTypeBean::handleChecklist", e);
				feedback.addError("Error when deleting checklist item " + item.getItemName());
			}
		}

		feedback.addEvent(new TaskTypeChecklistItemsChangedByImportEvent(ctx, operator, comment, existingTaskType,
				taskTypeToImport));
		return feedback;
	}

	/**
	 * resolveStatuses first gives every imported global status an object ID, either found by name
	 * or newly inserted. The task type's links are then diffed against the stored ones. Example:
	 * stored {S1, S2}, imported {S2, S3}: a link for S3 is inserted, S1's link is marked deleted,
	 * and the event reports S3 as added and S1 as removed.
	 */
	private HandlerFeedback handleStatus(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment, final ImportTaskType importTT, final WcTaskType existingTaskType) {
		final HandlerFeedback feedback = new HandlerFeedback();
		final WcTaskTypeStatusDB ttStatusDB = new WcTaskTypeStatusDB();
		final WcStatusDB statusDB = new WcStatusDB();

		final List<WcTaskTypeStatus> existingStatuses = existingTaskType.getStatusList();
		final Map<String, WcTaskTypeStatus> existingStatusesMap = existingStatuses.stream().collect(
				Collectors.toMap(existingTTStatus -> existingTTStatus.getStatusID(), existingTTStatus -> existingTTStatus));

		resolveStatuses(ctx, operator, comment, feedback, importTT.getStatuses());

		final WcTaskType taskTypeToImport = importTT.getTaskType();
		final List<WcStatus> importedStatuses = importTT.getStatuses();
		final List<String> ttStatusList = new ArrayList<>();
		final Map<String, WcStatus> newStatusMap = new HashMap<>();

		for (final WcStatus status : importedStatuses) {
			final WcTaskTypeStatus ttStatus;

			// Links are matched by global status ID, not by link object ID.
			if (!existingStatusesMap.containsKey(status.getObjectID())) {
				ttStatus = new WcTaskTypeStatus();
				ttStatus.setTaskTypeID(taskTypeToImport.getObjectID());
				ttStatus.setStatusID(status.getObjectID());

				try {
					// If the insert fails, an error is recorded, but the status ID is still added
					// to the ID list below.
					ttStatusDB.insert(ctx, ctx.getIdGenerator().getWcTaskTypeStatusID(ctx.getSiteID()), ttStatus);
				} catch (final SQLException e) {
					_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleStatus", e);
					feedback.addError("Unabled to create Task Type Status with name " + ttStatus);
				} catch (final Exception e) {
					_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleStatus", e);
					feedback.addError("Unabled to create Task Type Status with name " + ttStatus);
				}
			} else {
				ttStatus = existingStatusesMap.get(status.getObjectID());
			}

			ttStatusList.add(ttStatus.getStatusID());
			newStatusMap.put(status.getObjectID(), status);
		}

		// Holds the status IDs in import order. db.update in updateTaskType writes it with the
		// rest of the task type.
		taskTypeToImport.setStatusIDList(ttStatusList);

		final List<String> removedStatusIDs = new ArrayList<>();
		// Statuses present on both sides are removed from newStatusMap, so afterwards it holds
		// only the added statuses.
		for (final WcTaskTypeStatus oldTTStatus : existingStatuses) {
			final String statusID = oldTTStatus.getStatusID();
			if (newStatusMap.containsKey(statusID)) {
				newStatusMap.remove(statusID);
			} else {
				removedStatusIDs.add(statusID);
				try {
					ttStatusDB.markAsDeleted(ctx, oldTTStatus.getObjectID());
				} catch (final SQLException e) {
					_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleStatus", e);
					feedback.addError("Unabled to delete Task Type Status with id " + oldTTStatus.getObjectID());
				} catch (final Exception e) {
					_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleStatus", e);
					feedback.addError("Unabled to delete Task Type Status with id " + oldTTStatus.getObjectID());
				}
			}
		}

		// Added statuses are sorted by display order, ascending.
		final List<WcStatus> addedStatuses = newStatusMap.values().stream().sorted((a, b) -> {
			return a.getDisplayOrder() - b.getDisplayOrder();
		}).collect(Collectors.toList());

		List<WcStatus> removedStatuses = new ArrayList<>();
		if (CollectionUtils.checkForValue(removedStatusIDs)) {
			try {
				// Full status objects are loaded for the removed IDs for the event. If loading
				// fails, the event carries an empty removed list.
				removedStatuses = statusDB.loadStatusListByID(ctx, removedStatusIDs);
			} catch (final SQLException e) {
				_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleStatus", e);
				feedback.addError("Unabled to load status list");
			}
		}

		// The event gets the imported task type rather than the stored one, together with the
		// added and removed lists.
		feedback.addEvent(new TaskTypeStatusChangedByImportEvent(ctx, operator, comment, taskTypeToImport, addedStatuses,
				removedStatuses));
		return feedback;
	}

	private HandlerFeedback handleDocuments(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment, final ImportTaskType importTT,
			final WcTaskType existingTaskType) {
		final HandlerFeedback feedback = new HandlerFeedback();
		final WcTaskType taskTypeToImport = importTT.getTaskType();

		// An unresolved category blanks both the name and the ID to empty strings, unlike the null
		// used in handleGeneralInfo. An SQLException is logged without the exception and recorded
		// as an error.
		if (StringUtils.checkForValue(taskTypeToImport.getDefDocAttrCatName())) {
			try {
				final Optional<String> optCategoryID = DependencyResolver.resolveAttributeCategory(ctx,
						taskTypeToImport.getDefDocAttrCatName());
				if (optCategoryID.isPresent()) {
					taskTypeToImport.setDefDocAttrCatID(optCategoryID.get());
				} else {
					feedback.addWarning("The default Document Attribute Category "
							+ taskTypeToImport.getDefDocAttrCatName() + " cannot be found in the database");
					taskTypeToImport.setDefDocAttrCatName("");
					taskTypeToImport.setDefDocAttrCatID("");
				}
			} catch (final SQLException e) {
				_logger.log(Level.SEVERE, "ImportTaskTypeBean::handleDocuments");
				feedback.addError("Error when trying to load the default Document Attribute Category");
			}
		}

		feedback.addEvent(new TaskTypeDocumentsSettingsChangedByImportEvent(ctx, operator, comment, existingTaskType,
				taskTypeToImport));
		return feedback;
	}

	private HandlerFeedback handleDocumentCreation(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment,
			final ImportTaskType importTT, final WcTaskType existingTaskType) {
		final HandlerFeedback feedback = new HandlerFeedback();
		// No fields change here. The event alone carries the stored and imported creation setup to
		// listeners.
		feedback.addEvent(new TaskTypeDocumentCreationSetupChangedByImportEvent(ctx, operator, comment,
				existingTaskType, importTT.getTaskType()));
		return feedback;
	}

	private HandlerFeedback handleDocumentRendering(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment,
			final ImportTaskType importTT, final WcTaskType existingTaskType) {
		final HandlerFeedback feedback = new HandlerFeedback();
		// No fields change here. The event alone carries the stored and imported rendering setup
		// to listeners.
		feedback.addEvent(new TaskTypeDocumentRenderingSetupChangedByImportEvent(ctx, operator, comment,
				existingTaskType, importTT.getTaskType()));
		return feedback;
	}

	private HandlerFeedback handleDiscussions(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment,
			final ImportTaskType importTT, final WcTaskType existingTaskType) {
		final HandlerFeedback feedback = new HandlerFeedback();
		// No fields change here. The event alone carries the stored and imported discussion
		// settings to listeners.
		feedback.addEvent(new TaskTypeDiscussionChangedByImportEvent(ctx, operator, comment, existingTaskType,
				importTT.getTaskType()));
		return feedback;
	}

	/**
	 * Imported workflow XML is checked against the task type's ID. Result code 0 stores the
	 * adapted bytes in the row and the object. Any other code clears the workflow to null and adds
	 * a warning for each missing reference. With no imported workflow, a stored workflow is
	 * cleared and nothing is cleared otherwise. Exceptions become errors, and the event is always
	 * added.
	 */
	private HandlerFeedback handleWorkflow(final AppContext ctx, final Operator operator,
			final MigrationChangeComment comment, final ImportTaskType importTT,
			final WcTaskType existingTaskType) {
		final HandlerFeedback feedback = new HandlerFeedback();

		final WcTaskType taskTypeToImport = importTT.getTaskType();
		final WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();

		final byte[] workflowXML = taskTypeToImport.getWorkflowXML();

		if (workflowXML != null && workflowXML.length > 0) {
			try {
				final String taskTypeID = taskTypeToImport.getObjectID();
				final WF_TIteratorLogger WFIteratorLogger = wfEngineBean.CheckImportWorkflowXML(workflowXML, taskTypeID);
				final byte[] output = WFIteratorLogger.getAdaptedDocumentBytes();
				// Only result code 0 counts as success. Every other code takes the clearing
				// branch.
				if (WFIteratorLogger.getResultCode() == 0) {
					wcTaskTypeDB.updateWorkflowXML(ctx, taskTypeID, output);
					taskTypeToImport.setWorkflowXML(output);
				} else {
					wcTaskTypeDB.updateWorkflowXML(ctx, taskTypeID, null);
					taskTypeToImport.setWorkflowXML(null);
					final Vector<String> missingItems = WFIteratorLogger.getNonFoundValues();
					if (!VectorUtils.isEmptyOrNull(missingItems)) {
						for (final String missingItem : missingItems) {
							feedback.addWarning(ImportTaskType.getErrorMesage(missingItem));
						}
					}
				}
			} catch (final Exception e) {
				feedback.addError(e.getMessage());
			}
		} else {
			// An empty import therefore removes a stored workflow instead of keeping it.
			final byte[] existingWorkflowXML = existingTaskType.getWorkflowXML();
			if (existingWorkflowXML != null && existingWorkflowXML.length > 0) {
				try {
					final String taskTypeID = taskTypeToImport.getObjectID();
					wcTaskTypeDB.updateWorkflowXML(ctx, taskTypeID, null);
					taskTypeToImport.setWorkflowXML(null);
				} catch (final Exception e) {
					feedback.addError(e.getMessage());
				}
			}
		}

		feedback.addEvent(new TaskTypeWorkflowChangedByImportEvent(ctx, operator, comment, existingTaskType,
				taskTypeToImport));
		return feedback;
	}

	/**
	 * True only when the icon bean returns a present Optional for the filename.
	 */
	private boolean checkIconExistence(final String iconFilename) {
		return iconBean.loadIconByFilename(iconFilename).isPresent();
	}

	/**
	 * For each imported global status: an unknown icon is cleared with a warning, then the status
	 * is updated or inserted by name. These global-status events are submitted at once rather than
	 * through the feedback. A failure adds an error for that status, and the loop continues.
	 */
	private void resolveStatuses(final AppContext ctx, final Operator operator, final MigrationChangeComment versionComment,
			final HandlerFeedback feedback, final List<WcStatus> importedStatuses) {
		final WcStatusDB db = new WcStatusDB();

		for (final WcStatus status : importedStatuses) {
			try {
				// Check existence of the status icon
				if (StringUtils.checkForValue(status.getIconName()) && !checkIconExistence(status.getIconName())) {
					status.setIconName("");
					feedback.addWarning(
							"The icon for Task Status " + status.getStatusName() + " could not be found");
				}

				// After icon checks, check if there is an icon stored
				if (!StringUtils.checkForValue(status.getIconName())) {
					status.resetIcon();
				}

				// A match hands the stored object ID to the imported status. handleStatus later
				// uses that ID to build the task type links.
				final WcStatus existingStatus = db.findStatusByName(ctx, status.getStatusName(), true);
				if (existingStatus != null) {
					status.setObjectID(existingStatus.getObjectID());
					// The update runs even when nothing differs. Only the change event depends on
					// the comparison.
					db.update(ctx, status);
					if (new TaskStatusEqualityComparison(existingStatus, status).areDifferent()) {
						eventbus.submitEvent(
								new GlobalTaskStatusChangedByImportEvent(ctx, operator, versionComment, existingStatus, status));
					}
				} else {
					// A new status gets exactly the value returned by getLatestDisplayOrder as its
					// display order, before the insert.
					final int maxDisplayOrder = db.getLatestDisplayOrder(ctx);
					status.setDisplayOrder(maxDisplayOrder);
					db.insert(ctx, ctx.getIdGenerator().getNextWcStatusID(ctx.getSiteID()), status);
					eventbus.submitEvent(new GlobalTaskStatusCreatedByImportEvent(ctx, operator, versionComment, status));
				}
			} catch (final SQLException e) {
				_logger.log(Level.SEVERE, "ImportTAskTypeBean::resolveStatuses", e);
				feedback.addError("Error when handling status " + status.getStatusName());
			} catch (final Exception e) {
				_logger.log(Level.SEVERE, "ImportTAskTypeBean::resolveStatuses", e);
				feedback.addError("Error when handling status " + status.getStatusName());
			}
		}
	}

	/**
	 * Writes a layout XML string for one task type as UTF-8 bytes. The IOException catch covers
	 * UnsupportedEncodingException from getBytes. A null layoutXML throws NullPointerException,
	 * which is not caught here.
	 */
	public void saveTaskTypeLayout(final AppContext ctx, final String tasktypeID, final String layoutXML) {
		try {
			new WcTaskTypeDB().updateLayout(ctx, tasktypeID, layoutXML.getBytes("UTF-8"));
		} catch (final SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} catch (final IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
		}
	}

}

/*
 * Imports a list of parsed task types into the database and returns an XML report of what happened
 * to each one. For each task type, saveTaskTypeToDatabase imports its specification attributes and
 * copies their new IDs onto the display-order list. It then finds or creates the referenced
 * statuses and looks up the main assignee group or role. Inside a sub-transaction it resolves the
 * default document attribute category, then inserts a new task type or reconciles a stored one
 * with the same name. Reconciliation syncs specifications, checklist items and status links
 * against what is stored, and each helper's change flag feeds the created, modified or unchanged
 * action in the report.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeMgrDB;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecificationDB;
import com.dorviza.webcenter.src.root.WcTaskTypeStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusDB;
import com.dorviza.webcenter.src.root.WcTaskTypeStatusMgrDB;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeStatusView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static methods and two constants, so there is no shared mutable state; each call
 * builds its own database helper objects.
 */
public class ImportTaskTypeMgr{

	/**
	 * Element name that wraps each task type's entry in the report.
	 */
	private static final String TASKTYPE_MIGRATED = "tasktype_migrated";
	private static final Logger _logger = LogMgr.getLogger(ImportTaskTypeMgr.class);

	/**
	 * Returns "" for a null list, otherwise a migration_results document. Attribute import, status
	 * creation and the assignee lookup run before the sub-transaction is obtained and outside the
	 * try block, so an exception there leaves the method instead of becoming a report entry. Each
	 * task type commits or rolls back on its own sub-transaction, so a failure on one task type
	 * does not undo those already committed.
	 */
	public static String saveTaskTypeToDatabase(AppContext ctx, String creatorID, ArrayList<ImportTaskType> taskTypes) throws SQLException, Exception {

		// Gathers the attribute-import feedback of every task type, which is written once after
		// the loop.
		StringBuffer importSpecificationsFeedback = new StringBuffer();
		if (taskTypes == null)
			return "";
		_logger.log(Level.INFO, "Importing task types");
		StringBuilder resultBuffer = new StringBuilder(Xml.getBeginTag("migration_results"));
		for (ImportTaskType importTaskType : taskTypes) {
			WcTaskType taskTypeToImport = importTaskType.getTaskType();
			_logger.log(Level.INFO, "Importing task type " + taskTypeToImport.getTaskTypeName());
			Vector<ImportAttribute> specifications = importTaskType.getSpecifications();
			Vector<WcTaskTypeSpecification> specificationDisplayOrder = importTaskType.getSpecDisplayOrder();
			// Named local for the boolean argument of importAttributes.
			final boolean taskSpecification = true;
			if (specifications != null) {
				importSpecificationsFeedback.append(ImportAttributesMgr.importAttributes(ctx, specifications, taskSpecification));
				// index advances only for attributes whose object ID is in ID format after the
				// import, so display-order entries are filled in order. For example, if the first
				// of three attributes has no valid ID, the second and third IDs go to
				// display-order entries 0 and 1.
				int index = 0;
				for (int i = 0; i < specificationDisplayOrder.size(); i++) {
					ImportAttribute att = specifications.get(i);
					if (IdGenerator.isIDFormat(att.getAttribute().getObjectID())) {
						specificationDisplayOrder.elementAt(index).setSpecificationID(att.getAttribute().getObjectID());
						index++;
					}
				}
				// The task type now carries the display-order list with its specification IDs set,
				// and updateTaskType reads this list back through getSpecifications.
				taskTypeToImport.setSpecifications(specificationDisplayOrder);
			}

			/*
			The task type statuses are created before saving the task type to the database since we need the status objectIDs
			*/
			Vector<WcStatus> statuses = importTaskType.getStatuses();
			// After this call every status in the list has its object ID set.
			// updateTaskTypeStatusesItems later uses that ID as the status ID of new task type
			// links.
			createTaskStatuses(ctx, statuses);
			
			//we try to get the main assignee ID if it is not null
			if (StringUtils.checkForValue(importTaskType.getMainAssigneeName())) {
				GroupDB groupDB = new GroupDB();
				Group group = new Group();
				// The flag decides whether roles or groups are searched. Either lookup fills the
				// passed Group in place, and an object ID that is not in ID format means not
				// found.
				if (importTaskType.getMainAssigneeIsRole()){
					groupDB.findRoleByName(ctx, importTaskType.getMainAssigneeName(), group);
				}else{
					groupDB.findGroupByName(ctx, importTaskType.getMainAssigneeName(), group);
				}
				if (IdGenerator.isIDFormat(group.getObjectID())){
					taskTypeToImport.setMainAssigneeID(group.getObjectID());
				}else{
					// A missing assignee only adds a warning, and the import continues with the
					// task type's assignee ID left as it was. The warning is written before this
					// task type's tasktype_migrated element opens.
					resultBuffer.append("<status>warning</status>");
					String warningMsg = "The group/role " + importTaskType.getMainAssigneeName() + " cannot be found in the database";
					resultBuffer.append(Xml.getFieldXml("warning", warningMsg));
				}
			}
			// One sub-transaction per task type on the shared connection. Commit happens only
			// after the create or update succeeds, and close runs in finally in every case.
			final SubTransaction t = SubTransaction.getSubTransaction(ctx.getConnection());
			String name = "";
			try {
				resultBuffer.append(Xml.getBeginTag(TASKTYPE_MIGRATED));
				name = taskTypeToImport.getTaskTypeName();
				resultBuffer.append("<name>" + XMLUtils.encodeXml(name) + "</name>");
				// If the named category is not found, both its ID and name are cleared. The task
				// type is then stored without a default document attribute category, and the
				// report records not_existing.
				if ((taskTypeToImport.getDefDocAttrCatName() != null) &&
					(taskTypeToImport.getDefDocAttrCatName().length() > 0)) {
					final CategoryDB categoryDB = new CategoryDB();
					final Category category = new Category();
					categoryDB.findByName(ctx, taskTypeToImport.getDefDocAttrCatName(), category);
					if (IdGenerator.isIDFormat(category.getObjectID())) {
						taskTypeToImport.setDefDocAttrCatID(category.getObjectID());
						resultBuffer.append("<attribute_category><found/></attribute_category>");
					} else {
						taskTypeToImport.setDefDocAttrCatID("");
						taskTypeToImport.setDefDocAttrCatName("");
						resultBuffer.append("<attribute_category><not_existing/></attribute_category>");
					}
				}
				_logger.log(Level.INFO, "Importing the task type" + taskTypeToImport.getTaskTypeName());
				final WcTaskTypeDB _wcTaskTypeDB = new WcTaskTypeDB();
				WcTaskType existingTaskType = _wcTaskTypeDB.findByName(ctx, taskTypeToImport.getTaskTypeName());
				// The name match chooses between create and update. A stored record whose object
				// ID is not in ID format is treated as absent.
				if ((existingTaskType == null) || (IdGenerator.isIDFormat(existingTaskType.getObjectID()) == false)) {
					resultBuffer.append(createTaskType(ctx, creatorID, importTaskType));
					resultBuffer.append("<action>created</action>");
				} else {
					// True if the specifications, checklist, statuses or basic settings differ.
					// The update is written in either case.
					if (updateTaskType(ctx, importTaskType, existingTaskType)) {
						resultBuffer.append("<action>modified</action>");
					} else {
						resultBuffer.append("<action>unchanged</action>");
					}
					resultBuffer.append("<id>" + existingTaskType.getObjectID() + "</id>");
				}
				t.commit();

			} catch (Exception e) {
				// The error entry holds the exception message and a category_action of error.
				// Rollback undoes this task type's writes in the sub-transaction, and a failing
				// rollback is only logged.
				resultBuffer.append(Xml.getBeginTag(TASKTYPE_MIGRATED));
				resultBuffer.append(Xml.getFieldXml("error", e.getMessage()));
				resultBuffer.append("<category_action>error</category_action>");
				resultBuffer.append(Xml.getEndTag(TASKTYPE_MIGRATED));
				try {
					t.rollback();
				} catch (Exception ex) {
					_logger.logp(Level.SEVERE, "ImportCategoryXML", "saveToDatabase", ex.getMessage());
				}
			} finally {
				resultBuffer.append(Xml.getEndTag(TASKTYPE_MIGRATED));
				t.close();
			}
		}
		// All attribute-import feedback from every task type is appended here in a single element.
		resultBuffer.append("<specifications>" + importSpecificationsFeedback + "</specifications>");
		resultBuffer.append(Xml.getEndTag("migration_results"));
		return resultBuffer.toString();
	}

	/**
	 * For each status, a stored one with the same name is looked up with excludeLocked set. If
	 * none is found, the status is inserted under a new ID from the site's ID generator. Either
	 * branch writes the object ID and loaded flag onto the caller's status objects, so the list
	 * passed in is modified in place.
	 */
	private static void createTaskStatuses(AppContext ctx, Vector<WcStatus> statuses) throws Exception {
		final WcStatusDB wcStatusDB = new WcStatusDB();
		final boolean excludeLocked = true;
		//for each of the statuses, we get the id if they already exist
		for (WcStatus status : statuses) {
			WcStatus wcStatus = wcStatusDB.findStatusByName(ctx, status.getStatusName(), excludeLocked);
			if (wcStatus == null) {
				String id = ctx.getIdGenerator().getNextWcStatusID(ctx.getSiteID());
				int maxDisplayOrder = wcStatusDB.getLatestDisplayOrder(ctx);
				// The new status takes the value returned by getLatestDisplayOrder as its display
				// order, without adjustment.
				status.setDisplayOrder(maxDisplayOrder);
				if (status.getIconName() != null && status.getIconName().length() > 0) {
					File iconFile = new File(ctx.getWcstatusesDir(), status.getIconName());
					// The icon is reset only when the named file is missing from the statuses
					// directory, so no status is stored naming an absent icon file.
					if (!FileUtils.lazyFileExist(iconFile)) {
						status.resetIcon();
					}
				}
				wcStatusDB.insert(ctx, id, status);
				// Setting the ID and loaded flag after the insert leaves the in-memory status in
				// the same state as in the branch for a status that already exists.
				status.setObjectID(id);
				status.setLoaded(true);
			} else {
				status.setObjectID(wcStatus.getObjectID());
				status.setLoaded(true);
			}
		}
	}

	/**
	 * Inserts the task type under a fresh ID with the given creator. It then reloads the row by
	 * name and passes it to updateTaskType, so specifications, checklist and status links are
	 * attached the same way as for an existing task type. Only the id element is returned, and the
	 * modified flag is discarded.
	 */
	private static String createTaskType(AppContext ctx, String creatorID, ImportTaskType importTaskType)
		throws NameConflictException, Exception {
		final StringBuilder resultBuffer = new StringBuilder();
		final WcTaskTypeDB _wcTaskTypeDB = new WcTaskTypeDB();
		final String taskTypeID = ctx.getIdGenerator().getWcTaskTypeID(ctx.getSiteID());
		importTaskType.getTaskType().setCreatorID(creatorID);
		_wcTaskTypeDB.insert(ctx, taskTypeID, importTaskType.getTaskType());
		resultBuffer.append("<id>" + taskTypeID + "</id>");
		WcTaskType existingTaskType = _wcTaskTypeDB.findByName(ctx, importTaskType.getTaskType().getTaskTypeName());
		updateTaskType(ctx, importTaskType, existingTaskType);
		return resultBuffer.toString();
	}

	private static boolean updateTaskType(AppContext ctx, ImportTaskType importTaskType, WcTaskType existingTaskType)
		throws SQLException, Exception {
		final WcTaskTypeDB _wcTaskTypeDB = new WcTaskTypeDB();
		boolean modified = false;
		// Copying the stored ID onto the imported object makes the final update target the
		// existing row.
		importTaskType.getTaskType().setObjectID(existingTaskType.getObjectID());
		Vector<WcTaskTypeSpecification> specs = importTaskType.getTaskType().getSpecifications();
		if (updateTaskTypeSpecs(ctx, existingTaskType.getObjectID(), specs)) {
			modified = true;
		}
		Vector<WcTaskTypeChecklistItem> checkList = importTaskType.getTaskType().getChecklist();
		if (updateTaskTypeCheckListItems(ctx, existingTaskType.getObjectID(), checkList)) {
			modified = true;
		}
		final Vector<WcStatus> statuses = importTaskType.getStatuses();
		if (updateTaskTypeStatusesItems(ctx, existingTaskType.getObjectID(), statuses)) {
			modified = true;
		}
		// Differences in the basic settings also count as a change.
		if (!existingTaskType.equalsBasicSettings(importTaskType.getTaskType(), false)) {
			modified = true;
		}
		// The stored creator ID is written back instead of the importing user's.
		importTaskType.getTaskType().setCreatorID(existingTaskType.getCreatorID());
		_wcTaskTypeDB.update(ctx, importTaskType.getTaskType());
		return modified;
	}

	/**
	 * Stored specifications are matched to the imported ones by comparing the stored
	 * specification's object ID with each imported specificationID. Stored specifications not in
	 * the import are removed in one call. Each imported specification that is already attached
	 * gets the stored link's object ID, task type ID and loaded flag. Returns true if anything was
	 * removed or if any imported specification is not yet attached.
	 */
	private static boolean updateTaskTypeSpecs(AppContext ctx, String taskTypeID, Vector<WcTaskTypeSpecification> specs) throws Exception {
		boolean modified = false;
		final WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
		final WcTaskTypeMgrDB wcTaskTypeMgrDB = new WcTaskTypeMgrDB();
		final WcTaskTypeSpecificationDB wcTaskTypeSpecificationDB = new WcTaskTypeSpecificationDB();
		//we just load the list of the current specifications for the current task type.
		final Vector<WcTaskTypeSpecificationView> existingList = new Vector<WcTaskTypeSpecificationView>();
		wcTaskTypeDB.loadSpecifications(ctx, taskTypeID, existingList, null);
		final Vector<String> specIDlist = new Vector<String>();
		for (WcTaskTypeSpecificationView existingSpec : existingList) {
			if (!specExistInList(existingSpec, specs)) {
				specIDlist.add(existingSpec.getSpecification().getObjectID());
				modified = true;
			}
		}
		//we remove the specification in the previous list that are not longer in the current attached specifications
		wcTaskTypeMgrDB.removeTaskTypeSpecifications(ctx, specIDlist, taskTypeID);
		for (WcTaskTypeSpecification spec : specs) {
			String attID = spec.getSpecificationID();
			// Looks up the attribute's link within this task type only.
			WcTaskTypeSpecification existingSpec = wcTaskTypeSpecificationDB.findAttributeInTaskType(ctx, attID, taskTypeID, true);
			if (existingSpec != null) {
				spec.setObjectID(existingSpec.getObjectID());
				spec.setTaskTypeID(taskTypeID);
				spec.setLoaded(true);
			} else {
				// A specification not yet attached counts as a modification.
				modified = true;
			}
		}
		return modified;
	}

	/**
	 * Checklist items are matched by exact, case-sensitive name. For example, with stored items A
	 * and B and imported items B and C: A is removed, B receives A's neighbour B's stored ID, C
	 * counts as new, and the method returns true.
	 */
	private static boolean updateTaskTypeCheckListItems(AppContext ctx, String taskTypeID, Vector<WcTaskTypeChecklistItem> checkList) throws Exception {
		boolean modified = false;
		final WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
		final WcTaskTypeMgrDB wcTaskTypeMgrDB = new WcTaskTypeMgrDB();
		//we just load the list of the current checklist items for this task type
		final Vector<WcTaskTypeChecklistItem> existingList = new Vector<WcTaskTypeChecklistItem>();
		wcTaskTypeDB.loadChecklist(ctx, taskTypeID, existingList);
		//create a list of all the checklist items that are no longer part of the task type.
		final Vector<String> itemIDlist = new Vector<String>();
		for (WcTaskTypeChecklistItem existingItem : existingList) {
			if (!checkItemExistInList(existingItem, checkList)) {
				itemIDlist.add(existingItem.getObjectID());
				modified = true;
			}
		}
		//and delete them
		wcTaskTypeMgrDB.removeTaskTypeChecklistItems(ctx, itemIDlist, taskTypeID);
		//get the objectID from the existing checklist items, so we can update instead of inserting.
		for (WcTaskTypeChecklistItem checkListItem : checkList) {
			boolean checklistItemExists = false;
			for (int i = 0; i < existingList.size(); i++) {
				// existingList still holds the items removed above, but those are never in
				// checkList, so they cannot match here.
				if (existingList.elementAt(i).getItemName().equals(checkListItem.getItemName())) {
					checkListItem.setObjectID(existingList.elementAt(i).getObjectID());
					checkListItem.setLoaded(true);
					checkListItem.setTaskTypeID(taskTypeID);
					checklistItemExists = true;
					break;
				}
			}
			if (!checklistItemExists) {
				modified = true;
			}
		}
		return modified;
	}

	/**
	 * Marks the task type statuses that are no longer in the given list as deleted,
	 * and attaches or restores the statuses of the list.
	 */
	private static boolean updateTaskTypeStatusesItems(AppContext ctx, String taskTypeID, Vector<WcStatus> taskStatuses) throws Exception {
		boolean modified = false;
		//we just load the list of the current status items for this task type
		final Vector<WcTaskTypeStatusView> existingStatuses = new Vector<WcTaskTypeStatusView>();
		final WcTaskTypeStatusMgrDB wcTaskTypeStatusMgrDB = new WcTaskTypeStatusMgrDB();
		wcTaskTypeStatusMgrDB.loadTaskTypeStatusViewList(ctx, taskTypeID, existingStatuses, null);
		final WcTaskTypeStatusDB wcTaskTypeStatusDB = new WcTaskTypeStatusDB();
		for (WcTaskTypeStatusView existingStatus : existingStatuses) {
			// Status names are compared ignoring case. A stored link whose status is absent from
			// the import is soft-deleted rather than removed.
			if (!checkStatusExistInList(existingStatus, taskStatuses)) {
				// A failure is caught for each status separately, so one status that cannot be
				// deleted does not stop the others or fail the task type.
				try {
					//we first mark as deleted the ones that are not used
					wcTaskTypeStatusDB.markAsDeleted(ctx, existingStatus.getWcTaskTypeStatus().getObjectID());
					modified = true;
				} catch (Exception e) {
					//if the statuses cannot be delete, we just log a warning.
					_logger.log(Level.WARNING, "Status " + existingStatus.getStatus().getStatusName() + " cannot be deleted from the task type " + existingStatus.getType().getTaskTypeName() + " because there are tasks created from this type.");
				}
			}
		}
		for (WcStatus wcStatus : taskStatuses) {
			WcTaskTypeStatusView wcTaskTypeStatusView = wcTaskTypeStatusDB.findStatusByTypeAndName(ctx, taskTypeID, wcStatus.getStatusName(), false);
			//first case: we need to add a new status for this task
			if (wcTaskTypeStatusView == null) {
				// The new link joins this task type with the status ID set earlier by
				// createTaskStatuses.
				final String taskTypeStatusID = ctx.getIdGenerator().getWcTaskTypeStatusID(ctx.getSiteID());
				WcTaskTypeStatus wcTaskTypeStatus = new WcTaskTypeStatus();
				wcTaskTypeStatus.setStatusID(wcStatus.getObjectID());
				wcTaskTypeStatus.setTaskTypeID(taskTypeID);
				wcTaskTypeStatusDB.insert(ctx, taskTypeStatusID, wcTaskTypeStatus);
				modified = true;
			} else {
				//second case: Make sure that the status is marked as not deleted.
				WcTaskTypeStatus wcTaskTypeStatus = wcTaskTypeStatusView.getTypeStatus();
				// A previously soft-deleted link is restored instead of a second link being
				// inserted.
				if (wcTaskTypeStatus.isDeleted()) {
					wcTaskTypeStatus.setDeleted(false);
					wcTaskTypeStatusDB.update(ctx, wcTaskTypeStatus);
					modified = true;
				}
			}
		}
		return modified;
	}

	/**
	 * Linear scan that returns true at the first imported spec whose specificationID equals the
	 * stored specification's object ID, and false for an empty list.
	 */
	private static boolean specExistInList(WcTaskTypeSpecificationView taskTypeSpec, Vector<WcTaskTypeSpecification> specs) {
		String attSpecID = taskTypeSpec.getSpecification().getObjectID();
		for (WcTaskTypeSpecification spec : specs) {
			if (spec.getSpecificationID().equals(attSpecID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear scan by exact item name, returning false for an empty list.
	 */
	private static boolean checkItemExistInList(WcTaskTypeChecklistItem item, Vector<WcTaskTypeChecklistItem> checkItems) {
		for (WcTaskTypeChecklistItem checkItem : checkItems) {
			if (checkItem.getItemName().equals(item.getItemName())) {
				return true;
			}
		}
		return false;
	}


	private static boolean checkStatusExistInList(WcTaskTypeStatusView status, Vector<WcStatus> statuses) {
		String statusName = status.getStatus().getStatusName();
		for (WcStatus statusToCheck : statuses) {
			// equalsIgnoreCase makes "Open" and "open" count as the same status, unlike checklist
			// items, which use exact equals.
			if (statusToCheck.getStatusName().equalsIgnoreCase(statusName) ){
				return true;
			}
		}
		return false;
	}
}

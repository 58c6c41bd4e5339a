/*
 * Imports a list of task types into the database and returns an XML report of what happened to
 * each one. For each task type, saveTaskTypeToDatabase clears icon references that do not exist,
 * imports its specification attributes and creates or updates its statuses by name. It then
 * resolves the assignee, due-date attribute and document category by name, and inserts or updates
 * the task type inside its own sub-transaction. updateTaskType compares the stored specifications,
 * checklist items and status links with the imported ones, removes the stale ones and reports
 * whether anything changed. createTaskType inserts a new row and then uses updateTaskType to fill
 * in its child records.
 */
package com.dorviza.webcenter.src.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.SignedWorkflowCache;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.icons.IconWorkerBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.ImportAttribute;
import com.dorviza.webcenter.migration.ImportAttributesMgr;
import com.dorviza.webcenter.migration.ImportTaskType;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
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

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImportTaskTypeMgr {
	/**
	 * Tag that wraps each task type's result element inside the migration_results report.
	 */
	private static final String TASKTYPE_MIGRATED = "tasktype_migrated";
	private static final Logger _logger = LogMgr.getLogger(ImportTaskTypeMgr.class);
    
    /**
     * Returns "" for a null list; otherwise returns one migration_results document with a
     * tasktype_migrated element per task type, followed by the collected specification feedback.
     */
    public String saveTaskTypeToDatabase(AppContext ctx, String creatorID, ArrayList<ImportTaskType> taskTypes, IconWorkerBean statusIconWriterBean)
	throws SQLException, Exception {
	    // Collects the importAttributes feedback for all task types; it is written once, after the
	    // loop, inside a single specifications element.
	    StringBuffer importSpecificationsFeedback = new StringBuffer();
	    // Shared across all task types so that the warning status element appears at most once in
	    // the report, however many name lookups fail.
	    boolean warningRaised = false;

    	if (taskTypes == null) {
		    return "";
	    }
	    
	    _logger.log(Level.INFO, "Importing task types");
    	StringBuilder resultBuffer = new StringBuilder(Xml.getBeginTag("migration_results"));
    	
    	for (ImportTaskType importTaskType : taskTypes) {
    		WcTaskType taskTypeToImport = importTaskType.getTaskType();

		    _logger.log(Level.INFO, "Importing icon of task type "+taskTypeToImport.getTaskTypeName());
		    String newIconFileName = taskTypeToImport.getIconURL();

		    // If the icon worker does not know the icon, the URL is blanked so the saved task type
		    // does not point to a missing icon.
		    if (StringUtils.checkForValue(newIconFileName)) {
			    String iconUrl = importTaskType.getTaskType().getIconURL();
		        if (!statusIconWriterBean.iconExists(ctx, iconUrl)) {
		            importTaskType.getTaskType().setIconURL("");
		        }
		    }

		    _logger.log(Level.INFO, "Importing task type "+taskTypeToImport.getTaskTypeName());

		    Vector<ImportAttribute> specifications = importTaskType.getSpecifications();
		    Vector<WcTaskTypeSpecification> specificationDisplayOrder = importTaskType.getSpecDisplayOrder();
		    // Passed to importAttributes to mark these attributes as task specifications.
		    boolean taskSpecification = true;
		    if (specifications != null) {
		    	importSpecificationsFeedback.append(ImportAttributesMgr.importAttributes(ctx, specifications, taskSpecification));

		    	// index advances only for attributes that received a valid ID, so those IDs fill
		    	// the display-order entries in order. Example: three display entries and
		    	// attributes 0 and 2 valid: entry 0 gets attribute 0's ID, entry 1 gets attribute
		    	// 2's ID, entry 2 is left as it was. The loop reads specifications at every
		    	// display-order position, so it needs at least as many specifications as display
		    	// entries.
		    	int index = 0;
		    	for (int i = 0; i < specificationDisplayOrder.size(); i++) {
		    		ImportAttribute att = specifications.get(i);
		    		if (IdGenerator.isIDFormat(att.getAttribute().getObjectID())) {
		    			specificationDisplayOrder.elementAt(index).setSpecificationID(att.getAttribute().getObjectID());
		    			index++;
		    		}
				}
		    	// The display-order list becomes the task type's specification list, which
		    	// updateTaskTypeSpecs later matches by specification ID.
		    	taskTypeToImport.setSpecifications(specificationDisplayOrder);
		    }

		    Vector<WcStatus> statuses = importTaskType.getStatuses();
		    // Status icons that the icon worker does not know are blanked before the statuses are
		    // saved.
		    if (CollectionUtils.checkForValue(statuses)) {
		        for (WcStatus status : statuses) {
		            if (!statusIconWriterBean.iconExists(ctx, status.getIconName())) {
		                status.setIconName("");
		            }
		        }
		    }

		    // Statuses are saved before the sub-transaction is opened. This sets their object IDs,
		    // and updateTaskTypeStatusesItems uses those IDs when it creates task-type status
		    // links.
		    if (statuses != null) {
		        createTaskStatuses(ctx, statuses);
		    }

		    // The assignee name is looked up as a role or as a group, depending on the flag. If no
		    // valid ID comes back, only a warning is added, and the task type keeps whatever
		    // assignee ID it already had.
		    if (StringUtils.checkForValue(importTaskType.getMainAssigneeName())) {
			    GroupDB groupDB = new GroupDB();
			    Group group = new Group();
			    if (importTaskType.getMainAssigneeIsRole()) {
					groupDB.findRoleByName(ctx, importTaskType.getMainAssigneeName(), group);
			    } else {
					groupDB.findGroupByName(ctx, importTaskType.getMainAssigneeName(), group);
			    }
			    if (IdGenerator.isIDFormat(group.getObjectID())) {
					taskTypeToImport.setMainAssigneeID(group.getObjectID());
			    } else {
					if (!warningRaised) {
						resultBuffer.append("<status>warning</status>");
						warningRaised = true;
					}
					String warningMsg = "The group/role " + importTaskType.getMainAssigneeName() + " cannot be found in the database";
					resultBuffer.append(Xml.getFieldXml("warning", warningMsg));
				}
		    }
		    
		    // Same name-to-ID resolution for the due-date attribute, except that this lookup
		    // signals "not found" by returning null.
		    if (StringUtils.checkForValue(importTaskType.getDueDateAttributeName())) {
		    	Attribute attribute  = AttributeDB.findAttributeByName(importTaskType.getDueDateAttributeName());
		    	if (attribute != null) {
		    		taskTypeToImport.setDueDateAttributeID(attribute.getObjectID());
		    	} else {
		    		if (!warningRaised) {
						resultBuffer.append("<status>warning</status>");
						warningRaised = true;
					}
					String warningMsg = "The duedate attribute " + importTaskType.getDueDateAttributeName() + " cannot be found in the database";
					resultBuffer.append(Xml.getFieldXml("warning", warningMsg));
		    	}
		    }

		    String signature = taskTypeToImport.getWorkflowSignature();
		    // Whenever the imported type carries a workflow signature, the whole signed-workflow
		    // cache is cleared.
		    if (StringUtils.checkForValue(signature)) {
		        SignedWorkflowCache.clearCache();
		    }
		    // Each task type gets its own sub-transaction. If one fails, its error goes into the
		    // report, it is rolled back, and the loop goes on with the next task type.
		    SubTransaction t = SubTransaction.getSubTransaction(ctx.getConnection());
		    try {
		    	resultBuffer.append(Xml.getBeginTag(TASKTYPE_MIGRATED));
		    	resultBuffer.append("<name>"+XMLUtils.encodeXml(taskTypeToImport.getTaskTypeName())+"</name>");
		    	// If the category name cannot be resolved, both its ID and its name are blanked,
		    	// so the type is not saved pointing at an unknown category. The report records
		    	// found or not_existing.
		    	if (taskTypeToImport.getDefDocAttrCatName() != null && taskTypeToImport.getDefDocAttrCatName().length() > 0) {
		    		CategoryDB categoryDB = new CategoryDB();
		    		Category category = new Category();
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
			    WcTaskTypeDB _wcTaskTypeDB = new WcTaskTypeDB();
			    // A stored type with the same name and a valid ID is updated; otherwise a new type
			    // is created, and createTaskType supplies the id element.
			    WcTaskType existingTaskType = _wcTaskTypeDB.findByName(ctx, taskTypeToImport.getTaskTypeName());
			    if (existingTaskType != null && IdGenerator.isIDFormat(existingTaskType.getObjectID())) {
				    if (updateTaskType(ctx, importTaskType, existingTaskType)) {
				    	resultBuffer.append("<action>modified</action>");
				    } else {
				    	resultBuffer.append("<action>unchanged</action>");
				    }
				    resultBuffer.append("<id>"+existingTaskType.getObjectID()+"</id>");
			    } else {
				    resultBuffer.append( createTaskType(ctx, creatorID, importTaskType));
				    resultBuffer.append("<action>created</action>");
			    }
			    t.commit();
		    } catch(Exception e) {
		    	// The exception message becomes an error element, so the report still names the
		    	// failed task type.
		    	resultBuffer.append(Xml.getFieldXml("error", e.getMessage()));
		    	resultBuffer.append("<category_action>error</category_action>");
		    	
		    	try {
		    		t.rollback();
		    	} catch (Exception ex) {
		    		// A failed rollback is only logged, so the report can still be finished for
		    		// the remaining task types.
		    		_logger.logp(Level.SEVERE, "ImportCategoryXML", "saveToDatabase", ex.getMessage());
				}
		    } finally {
		    	// Runs on both success and failure, so every tasktype_migrated element is closed.
		    	resultBuffer.append(Xml.getEndTag(TASKTYPE_MIGRATED));
		    	t.close();
		    }
	    }
        
	    resultBuffer.append("<specifications>"+importSpecificationsFeedback+"</specifications>");
        
	    resultBuffer.append(Xml.getEndTag("migration_results"));
        
	    return resultBuffer.toString();
	}

	/**
	 * Creates or updates the shared status records by name. A new status gets a fresh ID and the
	 * display order returned by getLatestDisplayOrder. An existing status takes over the stored ID
	 * and is overwritten with the imported fields. In both cases the object is marked loaded and
	 * carries its database ID afterwards.
	 */
	private void createTaskStatuses(AppContext ctx, Vector<WcStatus> statuses) throws Exception {
	    WcStatusDB wcStatusDB = new WcStatusDB();
	    for (WcStatus status: statuses) {
	        WcStatus wcStatus = wcStatusDB.findStatusByName(ctx, status.getStatusName(), true);
            if (wcStatus == null) {
                String id = ctx.getIdGenerator().getNextWcStatusID(ctx.getSiteID());
                int maxDisplayOrder = wcStatusDB.getLatestDisplayOrder(ctx);
                status.setDisplayOrder(maxDisplayOrder);
                wcStatusDB.insert(ctx, id, status);
                status.setObjectID(id);
                status.setLoaded(true);
            } else {
                status.setObjectID(wcStatus.getObjectID());
                wcStatusDB.update(ctx, status);
                status.setLoaded(true);
            }
	    }
	}

	/**
	 * Inserts the task type with the given creator and then reloads it by name to get the stored
	 * record. It then runs updateTaskType so that specifications, checklist items and status links
	 * are attached to the new ID. The modified flag from updateTaskType is ignored here; only the
	 * id element is returned.
	 */
	private String createTaskType(AppContext ctx, String creatorID, ImportTaskType importTaskType) throws NameConflictException, Exception {
		StringBuilder resultBuffer = new StringBuilder();
		WcTaskTypeDB _wcTaskTypeDB = new WcTaskTypeDB();
		String taskTypeID = ctx.getIdGenerator().getWcTaskTypeID(ctx.getSiteID());
		importTaskType.getTaskType().setCreatorID(creatorID);
		_wcTaskTypeDB.insert(ctx, taskTypeID, importTaskType.getTaskType());
		resultBuffer.append("<id>"+taskTypeID+"</id>");
		WcTaskType existingTaskType = _wcTaskTypeDB.findByName(ctx, importTaskType.getTaskType().getTaskTypeName());

		updateTaskType(ctx, importTaskType, existingTaskType);
        
        return resultBuffer.toString();
	}
	

	/**
	 * Copies the stored ID onto the imported type so that the final update writes the existing
	 * row. All three child reconciliations always run, because each result is checked separately
	 * rather than short-circuited. A difference in basic settings also counts as a modification.
	 */
	private boolean updateTaskType(AppContext ctx, ImportTaskType importTaskType, WcTaskType existingTaskType) throws SQLException, Exception {
		WcTaskTypeDB _wcTaskTypeDB = new WcTaskTypeDB();
		boolean modified = false;
		
		importTaskType.getTaskType().setObjectID(existingTaskType.getObjectID());
		Vector<WcTaskTypeSpecification> specs = importTaskType.getTaskType().getSpecifications();
		if (updateTaskTypeSpecs(ctx, existingTaskType.getObjectID(), specs)) {
			modified = true;
		}

		Vector<WcTaskTypeChecklistItem> checkList = importTaskType.getTaskType().getChecklist();
		if (updateTaskTypeCheckListItems(ctx, existingTaskType.getObjectID(), checkList)) {
			modified = true;
		}
		
		Vector<WcStatus> statuses = importTaskType.getStatuses();
		if (updateTaskTypeStatusesItems(ctx, existingTaskType.getObjectID(), statuses)) {
			modified = true;
		}

		if (!existingTaskType.equalsBasicSettings(importTaskType.getTaskType(), false)) {
			modified = true;
		}

		// The stored creator is kept, so re-importing a type never changes who created it.
		importTaskType.getTaskType().setCreatorID(existingTaskType.getCreatorID());
		_wcTaskTypeDB.update(ctx, importTaskType.getTaskType());
		
		return modified;
	}

	/**
	 * Removes stored specifications whose attribute ID is not among the imported specifications.
	 * Each imported specification already present in the task type takes over the stored object ID
	 * and is marked loaded. Example: stored {A,B}, imported {B,C}: A is removed, B is linked to
	 * its stored row, and C counts as new, so the result is true.
	 */
	private boolean updateTaskTypeSpecs(AppContext ctx, String taskTypeID,
			Vector<WcTaskTypeSpecification> specs) throws Exception {
		boolean modified = false;
		WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
		WcTaskTypeMgrDB wcTaskTypeMgrDB = new WcTaskTypeMgrDB();
		WcTaskTypeSpecificationDB wcTaskTypeSpecificationDB = new WcTaskTypeSpecificationDB();
		Vector<WcTaskTypeSpecificationView> existingList = new Vector<WcTaskTypeSpecificationView>();
		wcTaskTypeDB.loadSpecifications(ctx, taskTypeID, existingList, null);
        
        Vector<String> specIDlist = new Vector<String>();
        for (WcTaskTypeSpecificationView existingSpec : existingList) {
            if (!specExistInList(existingSpec, specs)) {
                specIDlist.add(existingSpec.getSpecification().getObjectID());
                modified = true;
            }
        }
        // Called even when the list is empty, that is, when nothing needs removing.
        wcTaskTypeMgrDB.removeTaskTypeSpecifications(ctx, specIDlist, taskTypeID);
        for (WcTaskTypeSpecification spec : specs) {
            String attID = spec.getSpecificationID();
            WcTaskTypeSpecification existingSpec = wcTaskTypeSpecificationDB.findAttributeInTaskType(ctx, attID, taskTypeID, true);
            if (existingSpec != null) {
            	spec.setObjectID(existingSpec.getObjectID());
            	spec.setTaskTypeID(taskTypeID);
            	spec.setLoaded(true);
            } else {
            	modified = true;
            }
        }
        return modified;
	}

	/**
	 * Same reconciliation as updateTaskTypeSpecs, but checklist items are matched by exact,
	 * case-sensitive item name instead of by ID.
	 */
	private boolean updateTaskTypeCheckListItems(AppContext ctx, String taskTypeID, Vector<WcTaskTypeChecklistItem> checkList) throws Exception {
		boolean modified = false;
		WcTaskTypeDB wcTaskTypeDB = new WcTaskTypeDB();
		WcTaskTypeMgrDB wcTaskTypeMgrDB = new WcTaskTypeMgrDB();
		Vector<WcTaskTypeChecklistItem> existingList = new Vector<WcTaskTypeChecklistItem>();
		wcTaskTypeDB.loadChecklist(ctx, taskTypeID, existingList);

        Vector<String> itemIDlist = new Vector<String>();
        for (WcTaskTypeChecklistItem existingItem : existingList) {
            if(!checkItemExistInList(existingItem, checkList)){
                itemIDlist.add(existingItem.getObjectID());
            	modified = true;
            }
        }    
        wcTaskTypeMgrDB.removeTaskTypeChecklistItems(ctx, itemIDlist, taskTypeID);

        for (WcTaskTypeChecklistItem checkListItem : checkList) {
            boolean checklistItemExists = false;
            int i = 0;
            // Linear search that stops at the first stored item with the same name; when names
            // repeat, the first one wins.
            while (i < existingList.size()) {
                if (!existingList.elementAt(i).getItemName().equals(checkListItem.getItemName())) {
                	i++;
                    continue;
                }
                checkListItem.setObjectID(existingList.elementAt(i).getObjectID());
                checkListItem.setLoaded(true);
                checkListItem.setTaskTypeID(taskTypeID);
                checklistItemExists = true;
                break;
            }
            if (!checklistItemExists) {
            	modified = true;
            }
        }
        return modified;
	}
	
	/**
	 * Status links are matched by status name, ignoring case. A stale link is marked as deleted;
	 * if that fails, a warning is logged, the link stays, and nothing is counted as modified. A
	 * missing link is inserted using the status object ID, and a previously deleted link is
	 * restored.
	 */
	private boolean updateTaskTypeStatusesItems(AppContext ctx, String taskTypeID, Vector<WcStatus> taskStatuses) throws Exception {
		boolean modified = false;

		Vector<WcTaskTypeStatusView> existingStatuses = new Vector<WcTaskTypeStatusView>();
        WcTaskTypeStatusMgrDB wcTaskTypeStatusMgrDB = new WcTaskTypeStatusMgrDB();
        wcTaskTypeStatusMgrDB.loadTaskTypeStatusViewList(ctx, taskTypeID, existingStatuses, null);

        WcTaskTypeStatusDB wcTaskTypeStatusDB = new WcTaskTypeStatusDB();
        // Stale links are dropped first, then links for the imported statuses are created or
        // restored.
        for (WcTaskTypeStatusView existingStatus : existingStatuses) {
            if (!checkStatusExistInList(existingStatus, taskStatuses)) {
                try {
                    wcTaskTypeStatusDB.markAsDeleted(ctx, existingStatus.getWcTaskTypeStatus().getObjectID());
                    modified = true;
                } catch(Exception e) {
                	_logger.log(Level.WARNING, "Status " + existingStatus.getStatus().getStatusName() + " cannot be deleted from the task type " + existingStatus.getType().getTaskTypeName() +
                			" because there are tasks created from this type.");
                }
            }
        }
        
        for (WcStatus wcStatus: taskStatuses) {
            WcTaskTypeStatusView wcTaskTypeStatusView = wcTaskTypeStatusDB.findStatusByTypeAndName(ctx, taskTypeID, wcStatus.getStatusName(), false);
            if (wcTaskTypeStatusView == null) {
                String taskTypeStatusID = ctx.getIdGenerator().getWcTaskTypeStatusID(ctx.getSiteID());
                WcTaskTypeStatus wcTaskTypeStatus = new WcTaskTypeStatus();
                wcTaskTypeStatus.setStatusID(wcStatus.getObjectID());
                wcTaskTypeStatus.setTaskTypeID(taskTypeID);
                wcTaskTypeStatusDB.insert(ctx, taskTypeStatusID, wcTaskTypeStatus);
                modified = true;
            } else {
                WcTaskTypeStatus wcTaskTypeStatus = wcTaskTypeStatusView.getTypeStatus();
                // A link found in deleted state counts as a change when it is restored; an active
                // link is left alone.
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
	 * Compares the stored specification's object ID with the specification ID of each imported
	 * entry.
	 */
	private boolean specExistInList(WcTaskTypeSpecificationView taskTypeSpec, Vector<WcTaskTypeSpecification> specs) {
		String attSpecID = taskTypeSpec.getSpecification().getObjectID();
		for (WcTaskTypeSpecification spec : specs) {
			if (spec.getSpecificationID().equals(attSpecID)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Item names are compared case-sensitively with equals.
     */
    private boolean checkItemExistInList(WcTaskTypeChecklistItem item, Vector<WcTaskTypeChecklistItem> checkItems) {
        for (WcTaskTypeChecklistItem checkItem: checkItems) {
            if (checkItem.getItemName().equals(item.getItemName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Status names are compared with equalsIgnoreCase, so "Open" and "OPEN" are treated as the
     * same status.
     */
    private boolean checkStatusExistInList(WcTaskTypeStatusView status, Vector<WcStatus> statuses) {
    	String statusName = status.getStatus().getStatusName();
        for (WcStatus statusToCheck : statuses) {
            if (statusToCheck.getStatusName().equalsIgnoreCase(statusName)) {
                return true;
            }
        }
        return false;
    }
}

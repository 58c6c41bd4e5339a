/*
 * Turns one task type from the loaded bulk data into a result row: a fixed info cell with its
 * typed and raw id, then one cell per requested field, filled from the task type, its first
 * in-progress status, its specification attribute ids or its parsed attribute category. Ids
 * without a loaded task type get only the fixed info cell. Every row is reported as viewable, and
 * no extended ids are returned.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.tasktype;

import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributecategory.DPAttributeCategoryResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueCheckTaskStatusIcon;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;

import java.util.List;
import java.util.Objects;

public class DPTaskTypeResultFormatter implements DPResultFormatter<DPTaskTypeBulkData> {
	
	@Override
	public boolean hasViewPermission(String id, DPTaskTypeBulkData bulkData, RFDataObjectTypeEnum typeFromId, RFDataObjectTypeEnum crawlType, boolean full) {
		return true;
	}

	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPTaskTypeBulkData bulkData, RFDataObjectTypeEnum crawlType) {
		return null;
	}

	@Override
	public boolean fillRowCells(String id, RFDataRow row, DPTaskTypeBulkData bulkData, RFDataObjectTypeEnum typeFromId, RFDataObjectTypeEnum crawlType, int indexInRow) {
	
		row.setUid(typeFromId.toTypedId(id));
		// Names fixedinfo, the cell added on the next line, as the row's primary info cell.
		row.putMetaData("primaryinfo", "fixedinfo");
		RFDataValue basicinfo = row.addCell("fixedinfo").addValue();
		basicinfo.setValue("uid",typeFromId.toTypedId(id));
		basicinfo.setValue("id",id);
		WcTaskType wcTaskType = bulkData.taskTypes.get(id);
		// Cells are added in the order of bulkData.fields, and the task type check sits inside the
		// loop, so an id whose task type failed to load gets no field cells at all.
		for (SearchField field : bulkData.fields) {
			if(null != wcTaskType){
				String localfieldid = field.getSectionSpecificFieldId();
				String columnid = field.getFieldId();
				// The cell is added before the field id is matched, so a field id that matches no
				// branch still gets an empty cell.
				RFDataCell cell = row.addCell(columnid);
				// Branches match the section-specific field id, while the cell is keyed by the
				// overall field id.
				if(Objects.equals(localfieldid, "db_name")){
					
					RFDataValue val = cell.addValue();
					val.setValue("value",wcTaskType.getTaskTypeName());
				}else if (Objects.equals(localfieldid, "db_tasktype_workflow")){
					RFDataValue val = cell.addValue();
					// Booleans are written as the strings 1 and 0.
					val.setValue("value",wcTaskType.isWorkflow() ? "1" : "0");
				}else if (Objects.equals(localfieldid, "dashboard")){
					RFDataValue val = cell.addValue();
					val.setValue("value", wcTaskType.getDashboardID());	
				}else if (Objects.equals(localfieldid, "db_tasktype_creationdashboard")){
					RFDataValue val = cell.addValue();
					val.setValue("value", wcTaskType.getCreationDashboardID());	
				}else if (Objects.equals(localfieldid, "db_tasktype_duedatelink")){
					RFDataValue val = cell.addValue();
					// Without a due-date link the value is still added but left empty.
					if(wcTaskType.hasDueDateAttributeLink()){
						val.setValue("item_id", wcTaskType.getDueDateAttributeID());
						val.setValue("offset", wcTaskType.getDueDateOffset());		
					}
				}else if (Objects.equals(localfieldid, "db_tasktype_estimatedduration")){
					RFDataValue val = cell.addValue();
					val.setValue("days",wcTaskType.getApproximateLengthOfTask());
					val.setValue("hours",wcTaskType.getApproximateTime());		
				}else if (Objects.equals(localfieldid, "db_tasktype_assignee")){
					RFDataValue val = cell.addValue();
					val.setValue("restrict_assignee", wcTaskType.isRestrictAssignees());
					val.setValue("main_assignee_id", wcTaskType.getMainAssigneeID());		
				}else if (Objects.equals(localfieldid, "db_tasktype_creator")){
					RFDataValue val = cell.addValue();
					val.setValue("creator_id",wcTaskType.getCreatorID());
				}else if (Objects.equals(localfieldid, "db_firstInProgress_taskStatus")){
					RFDataValue val = cell.addValue();
					// Fallback used when no status was stored for this id, for example when the
					// status lookup in the loader threw after the task type itself was stored.
					WcStatus defaultInProgressStatus = new WcStatus();
					defaultInProgressStatus.setStatusName("In Progress");
					defaultInProgressStatus.setObjectID("00001_0000000002");
					WcStatus status = bulkData.taskTypeIdToFirstInProgressStatus.getOrDefault(id,defaultInProgressStatus);
					val.setValue("id",status.getObjectID());
		      val.setValue("value",status.getStatusName());
		      val.setValue("icon_name",status.getIconName());
		      // icon_available is set as a function value computed from the status name, not as a
		      // plain value.
		      val.setFunctionValue("icon_available",FunctionValueCheckTaskStatusIcon.check(status.getStatusName()));
				}else if (Objects.equals(localfieldid, "db_tasktype_allowdocs")){
					RFDataValue val = cell.addValue();
					val.setValue("value", wcTaskType.isDocSectionEnabled() ? "1" : "0");
				}else if (Objects.equals(localfieldid, "db_tasktype_syncprojectattrs")){
					RFDataValue val = cell.addValue();
					val.setValue("value", wcTaskType.isAutoUpdateProjectAttrs() ? "1" : "0");
				}else if (Objects.equals(localfieldid, "db_tasktype_listspecattrsid")){
					// One value per specification attribute id, in list order; an empty list
					// leaves the cell empty.
					List<String> wcTaskTypeSpecifications = bulkData.taskTypesSpec.get(id);
					for (String attrId : wcTaskTypeSpecifications) {
					  RFDataValue val = cell.addValue();
			      val.setValue("id", attrId);	
					}
				}else if ("db_attributes_config".equals(localfieldid)) {
				  RFDataValue val = cell.addValue();
				  // Without a parsed category the value stays empty; the loader stores only
				  // non-null categories.
				  CascadingDropdownsCache.ParsedCategory parsedCategory = bulkData.parsedCategories.get(id);
				  if(null != parsedCategory)
					  DPAttributeCategoryResultFormatter.putParsedCategory(val, parsedCategory);
				  
				}
			}
		}
		// Reports success even when the task type is missing and only fixed info was written.
		return true;
	}

}

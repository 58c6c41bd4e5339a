/*
 * Loads task types for a batch of ids into a DPTaskTypeBulkData for the formatter, fetching
 * optional data only for fields reported visible. Each id's task type, and its first in-progress
 * status if needed, is loaded separately; specification attribute lists come from one call for all
 * ids, and parsed attribute categories come through a shared cache per id. The whole load is timed
 * under one timer name.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.tasktype;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.impl.attributes.CascadingDropdownsCache;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeMgrDB;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecificationMgrDB;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@LocalBean
@Stateless
@TransactionManagement(TransactionManagementType.BEAN)
public class DPTaskTypeResultLoader implements DPResultLoader<DPTaskTypeBulkData>{
	private static final Logger log = LogMgr.getLogger(DPTaskTypeResultLoader.class);
	
	@Override
	public DPTaskTypeBulkData load(AppContext ctx, 
			String userSessionId, 
			String userID, 
			SearchUser searchuser, 
			List<SearchField> fields, 
			Collection<String> itemsToLoad, 
			RFDataObjectTypeEnum crawlType, 
			boolean fullXmlDump, boolean extended, 
			SearchTimingInfo timings, 
			Set<String> fieldIdsEditable) throws IOException, SQLException{
		
		timings.startTimer("loadTaskTypeData");	
		
		DPTaskTypeBulkData data = new DPTaskTypeBulkData();
		data.initRequiredData(fields, itemsToLoad, fieldIdsEditable);
		
			
		for (String id : itemsToLoad) {
			
			// A new manager is created for each id.
			WcTaskTypeMgrDB wcTaskTypeMgrDB = new WcTaskTypeMgrDB();
		
			// Any exception for one id is logged and that id skipped, so one bad task type does
			// not stop the batch; if the status lookup fails, the task type stays stored and the
			// formatter uses its default status.
			try {
			 WcTaskTypeView tasktypeView = wcTaskTypeMgrDB.loadTaskTypeView(ctx, id, true, false, false, false);
			 data.taskTypes.put(id, tasktypeView.getTaskType());
			 if(data.isFieldVisible("db_firstInProgress_taskStatus")){
				WcStatus firstStatus = ProjectWcTaskMgrDB.getFirstInProgressStatus(ctx, id);
				data.taskTypeIdToFirstInProgressStatus.put(id, firstStatus);
			 }
			}catch(Exception e) {		
				log.log(Level.SEVERE, "Could not load task types", e);
			}
		
		}
		
		if(data.isFieldVisible("db_tasktype_listspecattrsid")){
			WcTaskTypeSpecificationMgrDB wcTaskTypeSpecificationMgrDB = new WcTaskTypeSpecificationMgrDB();
			// Replaces the default empty map with the loaded map; the formatter looks it up by
			// task type id.
			data.taskTypesSpec = wcTaskTypeSpecificationMgrDB.loadTaskTypeSpecificationList(ctx, itemsToLoad);
		}
		
		if (data.isFieldVisible("db_attributes_config")) {
		  for (String taskTypeId : itemsToLoad) {
		    // Categories are fetched and cached under the user session id; nulls are skipped, so
		    // the formatter leaves those cells empty.
		    CascadingDropdownsCache.ParsedCategory cat = CascadingDropdownsCache.getInstance().getParsedTaskTypeAndCache(ctx, userSessionId, taskTypeId);
		    if (cat != null) {
		      data.parsedCategories.put(taskTypeId, cat);
		    }
		  }
		  
		}
			
		timings.stopTimer("loadTaskTypeData");
		
		return data;
	}
}

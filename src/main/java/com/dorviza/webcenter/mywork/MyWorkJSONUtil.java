package com.dorviza.webcenter.mywork;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.xml.ProjectWcTaskViewXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkJSONUtil extends MyWorkUtil {
	
	private final static Logger _logger = LogMgr.getLogger(MyWorkJSONUtil.class);
	
	
	public MyWorkJSONUtil(boolean hasApprovals, boolean hasTasks) {
		super(hasApprovals, hasTasks);
	}
	
	private JSONObject getUserJSON(User user) throws JSONException{
		JSONObject userJSON = new JSONObject();
		// <name>
		userJSON.put("name", user.getName());
		// <first_name>
		userJSON.put("first_name", user.getFirstName());
		// <last_name>
		userJSON.put("last_name", user.getLastName());
		// <id>
		userJSON.put("id", user.getObjectID());
		// <email>
		userJSON.put("email", user.getEmail());
		// <is_active>
		userJSON.put("is_active", user.isActiveUser());
		return userJSON;
	}
	
	private JSONObject getProjectJSON(String projectName, String projectID, String projectThumbnailURL) throws JSONException{
		
		JSONObject project = new JSONObject();
		// <name>
		project.put("name", projectName);
		// <id>
		project.put("id", projectID);		
		// <thumbnail_url> if applicable
		if (StringUtils.checkForValue(projectThumbnailURL)) {
			project.put( "thumbnail_url", projectThumbnailURL);
		}	
		return project;
	}
	
	private JSONObject getGroupJSON(String groupName, String groupID, boolean isRole) throws JSONException{
		JSONObject group = new JSONObject();
		// <name>
		group.put("name", groupName);
		// <id>
		group.put("id", groupID);	
		// <is_role>
		group.put("is_role", isRole);
		return group;
	}
	
	private JSONObject getApprovalJSON(UserToDoView utdv) throws WebCenterRemoteException{
				
		try{
			
			JSONObject workItem = new JSONObject();
			
			// <document>						
				JSONObject document = new JSONObject();
				// <doc_name>
				document.put("doc_name", utdv.getDocName());
				// <doc_id>
				document.put("doc_id", utdv.getDocID());
				// <doc_version_id>
				document.put("doc_version_id", utdv.getDocVersionID());				
				// <version_counter>
				document.put("version_counter",	utdv.getDocVersionCounter());
				// <revision_counter>
				document.put("revision_counter", DocVersion.getRevisionLetter(utdv.getDocRevisionCounter()));
				// <thumbnail>
				document.put("thumbnail", utdv.getThumbnailUrl());
				// <is_viewable>
				document.put("is_viewable",	DocTypeIdUtils.isViewableDocType(utdv.getDocTypeID(), utdv.getDocName()));
				// <duedate>
				if (utdv.getDueDate() != null) {
					document.put("duedate", utdv.getDueDate().getTime());
				}
				
			workItem.put("document", document);
				
				
			// <version_author>			
			workItem.put("version_author", getUserJSON(utdv.getAuthorUser()));
			// <project>			
			workItem.put("project", getProjectJSON(utdv.getProjectName(), utdv.getProjecID(), null));
		
						
			// <user> or group				
			if (IdGenerator.isIDFormat(utdv.getGroupID())) {
				workItem.put("group", getGroupJSON(utdv.getGroupName(), utdv.getGroupID(), Objects.equals("1", utdv.getGroupIsRoleFlag())));								
			} else {
				workItem.put("user", getUserJSON(utdv.getApproverUser()));
			}					
			document.put("cond_approval_allowed", utdv.getCondApprovalAllowed());
			
			return workItem;
		}catch(JSONException e){
			_logger.log(Level.SEVERE, "MyWorkJSONUtil.getApprovalString");
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		
	}
	
	
	private JSONObject getPageListApproverJSON(boolean isGroupApprover, String approverID, String nrOfPages, String nrOfPagesToApprove ) throws WebCenterRemoteException{
		try{	
			
			JSONObject json = new JSONObject();
			json.put(MyWorkUtil.NRPAGES_TOBEAPPROVED, nrOfPagesToApprove);
			json.put(MyWorkUtil.NRPAGES, nrOfPages);		
			return json;
		}catch(JSONException e){
			_logger.log(Level.SEVERE, "MyWorkJSONUtil.getApproverString", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}		
	}
	
	private JSONArray getRoleAssignmentData(RoleAssignmentDataView roleAssignments) throws JSONException{
		JSONArray json = new JSONArray();
		if (CollectionUtils.checkForValue(roleAssignments.getAssignedUsers())) {									
			for (User user : roleAssignments.getAssignedUsers()) {
				json.put(getUserJSON(user));					
			}	
		}
		if (CollectionUtils.checkForValue(roleAssignments.getAssignedGroupRoleAssignmentViews())) {									
			for (RoleAssignmentDataView.GroupRoleAssignmentView assignmentView : roleAssignments.getAssignedGroupRoleAssignmentViews()) {
				Group group = assignmentView.getGroup();
				json.put(getGroupJSON(group.getName(), group.getObjectID(), group.isRole()));					
			}	
		}	
		return json;
	}
	
	private Pair<String, JSONObject> getTaskOwner(ProjectWCTaskOwner taskOwner) throws JSONException{
		if (taskOwner != null && taskOwner.isLoaded()) {
			if(taskOwner.getGroupOwner() != null &&	taskOwner.getGroupOwner().isLoaded()) {				
				Group  group = taskOwner.getGroupOwner();
					if(group.isRole()){
						JSONObject role = getGroupJSON(group.getName(), group.getObjectID(), true);
						role.put("role_assignment_data", getRoleAssignmentData(taskOwner.getOwnerRoleAssignmentData()));
						return new Pair<String, JSONObject>("group", role);
					}else{
						return new Pair<String, JSONObject>("group", getGroupJSON(group.getName(), group.getObjectID(), false));
					}										
			}else{
				return new Pair<String, JSONObject>("user", getUserJSON(taskOwner.getUserOwner()));
			}
		}
		return null;
	}
	
	private JSONObject getTaskJSON(ProjectWcTaskView task) throws WebCenterRemoteException {
		
		try{
			JSONObject workItem = new JSONObject();
			
			// <task>						
				JSONObject taskJSON = new JSONObject();				
				// <id>
				taskJSON.put("id", task.getObjectID());
				// <name>
				taskJSON.put("name", task.getName());								
				// <task_type_icon>
				String taskTypeIcon = ProjectWcTaskViewXml.getTaskIcon(task);				
				if(StringUtils.checkForValue(taskTypeIcon)){
					taskJSON.put("task_type_icon", taskTypeIcon);
				}				
				// <started_date>				
				if(task.getStartedDate() != null){
					taskJSON.put("started_date", task.getStartedDate().getTime());
				}
				// <due_date>
				if(task.getDueDate() != null){
					taskJSON.put("due_date", task.getDueDate().getTime());
				}
				// <status_id>
				taskJSON.put("status_id", task.getStatusID());
				
			workItem.put("task", taskJSON);
				
			// <project>			
			workItem.put("project",	getProjectJSON(task.getProjectName(), task.getProjectID(), task.getProjectThumbnailURL()));
			
			// <previous_owner>			
			// <user> or group
			Pair<String, JSONObject> previousOwnerPair = getTaskOwner(task.getPreviousTaskOwner());			
			if(previousOwnerPair != null){
				JSONObject previousOwner = new JSONObject();
				previousOwner.put(previousOwnerPair.getLeft(), previousOwnerPair.getRight());
				workItem.put("previous_owner", previousOwner);
			}
					
				
			
			// <user> or group
			Pair<String, JSONObject> ownerPair = getTaskOwner(task.getPreviousTaskOwner());
			if(ownerPair != null){
				JSONObject owner = new JSONObject();
				owner.put(ownerPair.getLeft(), ownerPair.getRight());
				workItem.put("previous_owner", owner);
			}
						
			return workItem;			
		}catch(JSONException e){
			_logger.log(Level.SEVERE, "MyWorkJSONUtil:getTaskStringg", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
	
	private JSONObject getAmountOfTasksJSON(int amount, int totalAmount) throws WebCenterRemoteException{
		try{	
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(MyWorkUtil.NUMBER_OF_TASKS, amount);
			jsonObject.put(MyWorkUtil.TOTAL_NUMBER_OF_TASKS, totalAmount);
			
			return jsonObject;				
		}catch(JSONException e){
			_logger.log(Level.SEVERE, "MyWorkJSONUtil:getTotalTasksString", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}		
	}
	

	@Override
	public String getAsString(Map<String, List<Triplet<Boolean, String, Properties>>> pageListInfo, Vector<User> dowOwnerList, List<UserToDoView> approvals, Pair<Integer, Vector<ProjectWcTaskView>> tasks, List<Pair<Short, Integer>> mergedIndexList, boolean includeRootTag, ValueData globalOptions) throws WebCenterRemoteException {
		
		try{
			JSONObject json = new JSONObject();
			//<global_options>			
			if(globalOptions != null){
				JSONObject globalOptsJSON = getGlobalSettingsJSON(globalOptions);
				json.put("global_options", globalOptsJSON);		
			}						
			
			if(hasApprovals){
			// <pagelistinfo>				
				JSONObject pageListInfoJSON = new JSONObject();				
				if (CollectionUtils.checkForValue(pageListInfo.keySet())) {
					for (String docVersionID : pageListInfo.keySet()) {															
						for(Triplet<Boolean, String, Properties> approverDetails : pageListInfo.get(docVersionID)){
							Properties props =  approverDetails.getC();
							pageListInfoJSON.put(docVersionID, getPageListApproverJSON(approverDetails.getA(), approverDetails.getB(), props.get("nrofpages").toString(), props.get("nrofpages_tobeapproved").toString()));
						}
					}
				}
				json.put("pagelistinfo", pageListInfoJSON);
			}
			List<ProjectWcTaskView> taskList = new ArrayList<ProjectWcTaskView>();
			if(hasTasks){
			// total amount of 'my tasks'
				taskList = tasks.getRight();					
				json.put("taskCount", getAmountOfTasksJSON(taskList.size(), tasks.getLeft()));
			}
			// <todo_list>			
				JSONArray todoList = new JSONArray();
				for (Pair<Short, Integer> indexPair : mergedIndexList) {
					int index = indexPair.getRight();	
					if(indexPair.getLeft() == 1){
						todoList.put(getApprovalJSON(approvals.get(index)));
					}else{
						todoList.put(getTaskJSON(taskList.get(index)));
					}					
				}
			json.put("todo_list", todoList);
			
			return json.toString();
			
		}catch(JSONException e){
			_logger.log(Level.SEVERE, "MyWorkJSONUtil:getAsString", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}		
	}
	
	
	private JSONObject getGlobalSettingsJSON(ValueData globalOptions){
		
		try{
			
			JSONObject jsonObject = new JSONObject();
				
			Set<String> optionKeys = globalOptions.getValueKeys();
			for(String optionKey : optionKeys){
				String optionValue = globalOptions.getValue(optionKey);
				jsonObject.put(optionKey, optionValue);
			}		
			return jsonObject;				
		}catch(JSONException e){
			_logger.log(Level.SEVERE, "MyWorkJSONUtil:getTotalTasksString", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}		
		
	}
}

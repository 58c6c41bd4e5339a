package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName="webcenter/ejb/ProjectMgrTM")
@LocalBean
@Remote(ProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectMgrTMBean implements ProjectMgrTM, Cleanable {	

	final protected static Logger _logger = Logger.getLogger(ProjectMgrTMBean.class.getName()); 
	protected	EjbSetup       _setupUtil = new EjbSetup();


	protected ProjectDB             _projectDB = new ProjectDB();
	protected ProjectStatusesDB     _projectStatusDB = new ProjectStatusesDB();
	protected ProjectStatusesListDB _projectStatusesListDB = new ProjectStatusesListDB();
	
	@EJB private IndexModifierBean indexModifier;

	
	/** to load custom project statuses for the project or, if there is not any of them connected to the project
	 *  and allProjeStatusesHM is given, all statuses from allProjeStatusesHM. The result is sorted by display order.
	 * @param ctx
	 * @param projectId - ID of project for which are the statuses loaded
	 * @param applyDeletedFlag 
	 * @param allProjeStatusesHM 
	 * @return pair of the sorted custom project statuses and the loaded project statuses list entries
	 * @throws SQLException
	 * @throws Exception
	 */
	 private Pair<Vector<CustomProjectStatus>, Collection<ProjectStatusesList>> loadProjectStatusesListForProject(
				AppContext ctx,String projectId, boolean applyDeletedFlag, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) 
	 throws SQLException, Exception {
		 
		Vector<CustomProjectStatus> customProjectStatusV = new Vector<CustomProjectStatus>();
		Collection<ProjectStatusesList> projectStatusesList = _projectStatusesListDB.loadByProjectID(ctx,projectId, applyDeletedFlag, null);
		if(!projectStatusesList.isEmpty()) {
			CustomProjectStatus customProjectStatus = null;
			for (ProjectStatusesList projectStatus : projectStatusesList) {
				// Rows whose status fails to load are skipped, so the left side of the result can
				// be shorter than the right.
				if (_projectStatusDB.load(ctx, projectStatus.getStatusID(), customProjectStatus = new CustomProjectStatus())) {
					customProjectStatusV.add(customProjectStatus);
				}
			}
		}
		// The fallback applies only when no status of the project could be loaded. With a null map
		// the result may be empty.
		if ((customProjectStatusV == null || customProjectStatusV.size() == 0)&& allProjeStatusesHM!=null) { // if project hasn´t its custom statuses get all project statuses 
			customProjectStatusV.addAll(allProjeStatusesHM.values());
		}
		Collections.sort(customProjectStatusV, new Comparator<CustomProjectStatus>() {
			
			@Override
			public int compare(CustomProjectStatus o1, CustomProjectStatus o2) {
				return  o1.getDisplayOrder() - o2.getDisplayOrder();
			}
		});
		return new Pair(customProjectStatusV, projectStatusesList); 
	}
	
	/** to remove statuses from table that hold statuses connected with projects. 
	 *  it copy default project statuses to configuration table in case there are no statuses connected with projectID.
	 *  it also checks if default project statuses are deleted case that number of all other statuses connected with project is equal to number of all default statuses => it should has none other statuses than default ones for that project, so those default statuses are removed from configuration table 
	 * @param userIdentity
	 * @param projectId
	 * @param projectStatusesToRemoveV - vector of Custom project statuses ID to check if they can be deleted
	 * @param allProjeStatusesHM
	 * @return array of objects - first - the current project status that could not be removed, second - the last active status that could not be removed, third - a Set of statuses used by project tasks
	 */
	public Object[] removeStatusesFromProjectStatusesList(String userIdentity, String projectId, Vector<String> projectStatusesToRemoveV, Hashtable<String, CustomProjectStatus> allProjeStatusesHM) throws WebCenterRemoteException {

		if (!StringUtils.checkForValue(userIdentity))  { throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter"); }
		if (!StringUtils.checkForValue(projectId))  { throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project Id parameter"); }

		Object[] failedToDelete = new Object[3];// here are stored
		// - the first: the current project status, which cannot be deleted
		// - the second: the last active custom project status, which cannot be deleted
		// - the third: the statuses used by project tasks
		Set<CustomProjectStatus> failedIDsS = new HashSet<CustomProjectStatus>();

		// If setup or the administrator check fails, connections are released here, because the
		// finally of the main block below is not reached yet.
		try {
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		}
		catch (SQLException ex) { _setupUtil.releaseConnections(); throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);}
		catch (Exception ex) { _setupUtil.releaseConnections(); throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);}
		Vector<CustomProjectStatus> allprojectStatusesForProjectV;
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();
			Project project = new Project();
			_projectDB.load(ctx, projectId, project);
			String curProjStatusID = project.getStatusID();

			int activeProjectStatusCount = 0;

			allprojectStatusesForProjectV = loadProjectStatusesListForProject(ctx, projectId, true, allProjeStatusesHM).getLeft();
			Map<String, CustomProjectStatus> allProjectStatusesM = new HashMap<String, CustomProjectStatus>( allprojectStatusesForProjectV.size() );
			for (int i = 0; i < allprojectStatusesForProjectV.size(); i++) {
				CustomProjectStatus customProjectStatus = allprojectStatusesForProjectV.get(i);
				if (customProjectStatus.isIsActive()) {
					activeProjectStatusCount++;
				}
				allProjectStatusesM.put(customProjectStatus.getObjectID(), customProjectStatus);
			}
			
			// remove statuses, that cannot be removed
			// 1) collect all new proj status IDs from project wc task table
			Vector<ProjectWcTaskView> projectWcTaskViewV = new Vector<ProjectWcTaskView>();
			ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();
			taskMgrDB.loadProjectWcTasks(ctx, projectId, projectWcTaskViewV, null);
			String tempStr = null;
			Set<String> projStatusS = new HashSet<String>();
			for (int i = 0; i < projectWcTaskViewV.size(); i++) {
				tempStr = projectWcTaskViewV.get(i).getNewProjectStatusID();
				if(StringUtils.checkForValue(tempStr)) {
					projStatusS.add(tempStr);
				}
			}
			// 2) add to answer all statuses, that are mentioned in project wc tasks, and remove those from the vector of statuses to remove
			String selectedStatusInTemplate = null;
			Iterator<String> iter = projectStatusesToRemoveV.iterator();
			while (iter.hasNext()) {
				tempStr = iter.next();
				// Statuses that tasks set as the new project status are kept and returned together
				// in slot 2.
				if (projStatusS.contains(tempStr)) {
					failedIDsS.add(allProjectStatusesM.get(tempStr));
					iter.remove();
				} else if (curProjStatusID.equalsIgnoreCase(tempStr)) {
					if (project.isTemplate()) {
						selectedStatusInTemplate = tempStr;
					} else {
						iter.remove();
						failedToDelete[0] = allProjectStatusesM.get(tempStr);
					}
				}
			}
			failedToDelete[2] = failedIDsS;
			
			if (projectStatusesToRemoveV.size() > 0) {
				// A project that still uses the defaults has no rows of its own, so
				// findStatusInProject would find nothing to mark deleted. Copying every custom
				// status first gives each one a row.
				checkAndCopyDefaultProjectStatusesToConfigTable(ctx, projectId);

				iter = projectStatusesToRemoveV.iterator();
				while (iter.hasNext()) {
					String customProjectStatusId = iter.next();
					CustomProjectStatus customProjectStatus = allProjectStatusesM.get(customProjectStatusId);
					// At least one active status must stay, so the last active one is reported in
					// slot 1 and kept. The count includes statuses taken from allProjeStatusesHM
					// when the project has none configured. It drops only when a row was really
					// marked deleted.
					if (customProjectStatus.isIsActive() && activeProjectStatusCount <= 1) {//there has to be at least one active status in list
							failedToDelete[1] = customProjectStatus;
					} else {
						ProjectStatusesList projectStatusesList  = _projectStatusesListDB.findStatusInProject(ctx, customProjectStatus.getObjectID(), projectId, false);
						if (projectStatusesList!=null) {
							_projectStatusesListDB.markAsDeleted(_setupUtil.getWebCenterContext(), projectStatusesList.getObjectID());
							if (customProjectStatus.isIsActive()) {
								activeProjectStatusCount--;
							}
						}
					}
				}
				if (project.isTemplate() && StringUtils.checkForValue(selectedStatusInTemplate)) {
					// Reloaded with no fallback map, so only rows still present count. If the
					// template's selected status is gone, the first active status in display order
					// becomes the project status. If no active status is left, the project is not
					// changed.
					allprojectStatusesForProjectV = loadProjectStatusesListForProject(ctx, projectId, true, null).getLeft();
					boolean currentStatusRemoved = true;
					for (CustomProjectStatus cps : allprojectStatusesForProjectV) {
						if (cps.getObjectID().equals(selectedStatusInTemplate)) {
							currentStatusRemoved = false;
							break;
						}
					}
					if (currentStatusRemoved) {
						for (CustomProjectStatus cps : allprojectStatusesForProjectV) {
							if (cps.isIsActive()) {
								project.setStatusID(cps.getObjectID());
								_projectDB.update(ctx, project);
								break;
							}
						}
					}
				}
				// Runs after the deletions. If what is left is exactly the full custom status set,
				// the project's rows are dropped again and it falls back to the defaults.
				defaultProjectStatusesCheckAndDelete(ctx, projectId);
			}
		}catch(SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}finally {_setupUtil.releaseConnections();}
		return failedToDelete;
	}

	private void defaultProjectStatusesCheckAndDelete(AppContext ctx,String projectId) throws SQLException, Exception   {

		Vector<CustomProjectStatus> allCustomProjectStatusesV = _projectStatusDB.getAllCustomProjectStatuses(ctx);
		Pair<Vector<CustomProjectStatus>, Collection<ProjectStatusesList>> projectStatusesForProjectVPair = loadProjectStatusesListForProject(ctx, projectId, true, null);
		Vector<CustomProjectStatus> projectStatusesForProjectV = projectStatusesForProjectVPair.getLeft();
		Collection<ProjectStatusesList>projectStatusesListForProjectV = projectStatusesForProjectVPair.getRight();

		for (ProjectStatusesList projectStatusesList : projectStatusesListForProjectV) {
			if (projectStatusesList.hasDueDateAttributeLink()) {
				// A due-date attribute link on any row keeps the whole list, even when it matches
				// the defaults.
				return;//if any status has linked project attribute, then there must be all statuses in the table
			}
		}

		if (allCustomProjectStatusesV.size() == projectStatusesForProjectV.size()) {
			boolean notContainStatus = true;
			for (CustomProjectStatus customProjectStatus : allCustomProjectStatusesV) {
				notContainStatus = true;
				Iterator<CustomProjectStatus> iter = projectStatusesForProjectV.iterator();
				while (iter.hasNext()) {
					if (customProjectStatus.getObjectID().equalsIgnoreCase(iter.next().getObjectID())) {
						notContainStatus = false;
						// Removing each match makes the check one to one. With equal sizes, the
						// vector ends empty only if every status found its own partner, so
						// duplicates cannot count twice.
						iter.remove();// to make loop (search) faster 
						break;
					}
				}
				if (notContainStatus) {
					return;
				}
			}
			if (projectStatusesForProjectV.size() == 0) {
				_projectStatusesListDB.removeAllProjectStatusesForProject(ctx,projectId);
			}
		}
	}


	/**
	 * to copy default project statuses to configuration list.
	 * @param ctx
	 * @param projectId
	 * @throws SQLException 
	 * @throws Exception 
	 */
	private void checkAndCopyDefaultProjectStatusesToConfigTable(AppContext ctx, String projectId) throws SQLException, Exception {
		// Copies only when the project has no rows at all, so an existing selection is never
		// widened. Every custom status is copied, active or not.
		if (!_projectStatusesListDB.doesProjectContainAnyStatus(ctx, projectId)) {//project has no configured statuses yet
			Vector<CustomProjectStatus> customProjectStatusV = _projectStatusDB.getAllCustomProjectStatuses(ctx);
			for (CustomProjectStatus customProjectStatus : customProjectStatusV) {
				ProjectStatusesList projectStatusesList = new ProjectStatusesList();
				projectStatusesList.setProjectID(projectId);
				projectStatusesList.setStatusID(customProjectStatus.getObjectID());
				_projectStatusesListDB.saveProjectStatusesList(ctx, projectStatusesList);
			}
		}
	}




	private void validateProjectsUnique(List<CustomProjectStatus> statusL, Set<CustomProjectStatus> changeOrderNumberProjectStatusesS, Set<String> changeNameProjectStatusesS) throws NameConflictException {
		Collections.sort(statusL, new Comparator<CustomProjectStatus>() {
			
			public int compare(CustomProjectStatus c1, CustomProjectStatus c2) {
					if (c1.getDisplayOrder()== c2.getDisplayOrder()){
						return 0;
					} else {
						return  c1.getDisplayOrder() - c2.getDisplayOrder();
					}
			}
		});
		
		HashMap<String, String> statusNameM = new HashMap<String, String>(statusL.size());
		Set<String> modStatusNamesS = new HashSet<String>(statusL.size());
		for (CustomProjectStatus stat : statusL) {
			String name = stat.getStatusName().toLowerCase();
			// Names match case-insensitively. A repeated name is tolerated unless this status was
			// renamed or the name first came from a renamed status; only then does it throw.
			if (statusNameM.containsKey(name)) {
				if (!changeNameProjectStatusesS.contains(stat.getObjectID()) && !modStatusNamesS.contains(name)) {
					continue;
				}
				throw new NameConflictException("PROJECTSTATUSNAMEEXIST_TAG");
			}
			statusNameM.put(name, stat.getObjectID());
			if (changeNameProjectStatusesS.contains(stat.getObjectID())) {
				modStatusNamesS.add(name);
			}
		}

		
		//Reinsert statuses with changed order number at their requested positions
		if (changeOrderNumberProjectStatusesS != null &&  changeOrderNumberProjectStatusesS.size() > 0) {
			
			List<CustomProjectStatus> wildcarChangedONProjectStatusesL = new ArrayList<CustomProjectStatus>();
			for (int i = 0; i < statusL.size(); i++) {
				CustomProjectStatus customProjectStatusTemp = statusL.get(i);
				// Membership goes by CustomProjectStatus equality, not by ID.
				if (changeOrderNumberProjectStatusesS.contains(customProjectStatusTemp)) {
					wildcarChangedONProjectStatusesL.add(statusL.get(i));
				}
			}
			
			Iterator<CustomProjectStatus> iter = wildcarChangedONProjectStatusesL.iterator();
			while (iter.hasNext()) {
				CustomProjectStatus customProjectStatusTemp = iter.next();
				statusL.remove(customProjectStatusTemp);
			}
			
			Collections.sort(wildcarChangedONProjectStatusesL, new Comparator<CustomProjectStatus>() {
				
				public int compare(CustomProjectStatus o1, CustomProjectStatus o2) {
					if (o1.getDisplayOrder() < 0 && o2.getDisplayOrder() > 0) {
						return 1;
					}
					else if (o1.getDisplayOrder() > 0 && o2.getDisplayOrder() < 0) {
						return -1;
					}
					else if (o1.getDisplayOrder() < 0 && o2.getDisplayOrder() < 0) {
						return o2.getDisplayOrder() - o1.getDisplayOrder();
					}

					return  o1.getDisplayOrder() - o2.getDisplayOrder();
				}
			});
			
			iter = wildcarChangedONProjectStatusesL.iterator();
			while (iter.hasNext()) {
				CustomProjectStatus customProjectStatusTemp = iter.next();
				
				if (customProjectStatusTemp.getDisplayOrder() - 1 < statusL.size()) {
					if (customProjectStatusTemp.getDisplayOrder() > 0)
					{
						statusL.add(customProjectStatusTemp.getDisplayOrder() - 1, customProjectStatusTemp);
					}
					else {
						statusL.add(0, customProjectStatusTemp);
					}
				}
				else {
					statusL.add(customProjectStatusTemp);
				}
			}
		}

		// Renumbers the final list 0,1,2,... so no gaps or duplicates remain whatever orders were
		// requested.
		for (int i = 0; i < statusL.size(); i++) {
			statusL.get(i).setDisplayOrder((short) i);
		}
	}

	/**
	 * Returns one more than the largest display order, counting only active statuses when isActive
	 * is set. Negative orders never raise it, so an empty list gives 1.
	 */
	private int getNewProjectStatusIndex(List<CustomProjectStatus> statusL, boolean isActive) {
		int orderNumber = 0;
		Iterator<CustomProjectStatus> iter = statusL.iterator();
		while (iter.hasNext()) {
			CustomProjectStatus customProjectStatusTemp = iter.next();
			if (isActive && !customProjectStatusTemp.isIsActive()) {
				continue;
			}

			if (orderNumber < customProjectStatusTemp.getDisplayOrder()){
				orderNumber = customProjectStatusTemp.getDisplayOrder();
			}
		}
		orderNumber++;
		return orderNumber;
	}
	
	
	public void assignRolesWithValues(String userIdentity, String projectId, Vector<String[]> values) throws WebCenterRemoteException
	{
		RoleAssignmentData roleAssignmentEventData = null;

		UserIdUtils.userIdCheck(userIdentity);
		if(null == projectId || 0 == projectId.length()){throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID Identity parameter"); }

		try{
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {_setupUtil.releaseConnections(); throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);}

		try {	
			// With no values given, the stored attribute values are used. Multiple values are
			// joined with " | " and split again below, giving one name/value pair per value.
			if (values == null) {
				values = new Vector<String[]>();
				ProjectDB _projectDB = new ProjectDB();
				Vector<ProjectAttribute> origAtts = new Vector<ProjectAttribute>();
				_projectDB.loadAttributeValues(_setupUtil.getWebCenterContext(), projectId, origAtts, null);
				for (ProjectAttribute att : origAtts) {
					Attribute attr = AttributeDB.getAttribute(att.getAttributeID());
					if (attr != null) {
						String[] multivalues = att.getValueAsString(true, " | ").split("\\s\\|\\s");
						for (int i=0 ; i< multivalues.length ; i++)//multi value support
						{
							values.add(new String[] {attr.getName(),multivalues[i]});
						}
					}
				}
			} else {//multi value support - split values with "|"
			/* 	We support multi-values, but not in a ideal way. If more than one value is needed for an Attribute
				we allow the values to be separated by a pipe sign ("|") in the value string. In this method,
				we actually split up this string again into separate values to pass this information
				correctly to the RoleAssignment method */

				Vector<String[]> splitValues = new Vector<String[]>();
				for (String[] nameValues : values) {
					try
					{
						String key = nameValues[0];
						String value = nameValues[1];
						// Splits only on a pipe with whitespace on both sides: "a | b" gives two
						// values, "a|b" stays one.
						String[] multivalues = value.split("\\s\\|\\s");
						for (int i=0 ; i< multivalues.length ; i++)
						{
							splitValues.add(new String[] {key, multivalues[i]});
						}
					}	
					catch (IndexOutOfBoundsException ex) {
						_logger.log(Level.SEVERE, "IndexOutOfBoundException in splitting multi-value attributes",ex);
					}
				}
				values = splitValues;	
			}
			roleAssignmentEventData = assignRolesByValues(_setupUtil.getWebCenterContext(), projectId, values);
		}
		catch (IllegalArgumentException ex) {throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);}
		catch (WebCenterRemoteException ex) {throw ex;}
		catch (SQLException ex) {throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);}
		catch (Exception ex) {throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);}
		finally {_setupUtil.releaseConnections();}

		// The search index is updated only after a successful assignment, in a fresh context
		// because the earlier connections are already released. An indexing failure is logged, not
		// thrown, so the assignment stands.
		if (roleAssignmentEventData != null) {
			try    {                    
				_setupUtil.setupWebCenterContext();                    
				indexModifier.updateProject(_setupUtil.getWebCenterContext(), projectId, false, true);               
			} catch (Exception e) {              
				_logger.log(Level.SEVERE, "ProjectMgrTMBean:saveProjectCharacteristics", e);               
			} finally {                    
				_setupUtil.releaseConnections();                
			}         
		}
	}
	
	public void assignRolesWithAttributes(String userIdentity, String projectId) throws WebCenterRemoteException
	{
		assignRolesWithValues(userIdentity, projectId, null);
	}
}

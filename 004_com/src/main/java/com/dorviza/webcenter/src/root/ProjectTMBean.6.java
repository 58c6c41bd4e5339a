package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(ProjectTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM
{
	private static final Logger _logger = LogMgr.getLogger(ProjectTMBean.class);
	protected EjbSetup _setupUtil = new EjbSetup();
	protected ProjectDB _projectDB = new ProjectDB();
	@EJB private UserTMBean userTM;

	/**
	 * Load the IDs of users assigned to a specific project role
	 * @param userIdentity User with access to this project
	 * @param roleGroupID Project Role ID
	 * @param explodeGroupAssigneesFully If true, ID's of users assigned directly and to groups are returned.
	 * If false, just the directly-assigned user ID's are returned.
	 * @return Vector of user ID's
	 * @throws WebCenterRemoteException
	 */
	public Vector<String> loadUserIDsAssignedToProjectRole(String userIdentity, String projectID, String roleGroupID, boolean explodeGroupAssigneesFully) throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(projectID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		if (!StringUtils.checkForValue(roleGroupID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Role Group ID parameter");
		}
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				// Try another variation before throwing exception
				TemplateDB templateDB = new TemplateDB();
				if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.validateProjectMgr(userIdentity);
				}
				else
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch (SQLException x)
			{
				// throw original exception
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<String> resultList = null;
		try
		{
			ProjectMgrDB projMgrDB = new ProjectMgrDB();
			resultList = projMgrDB.getUserIDsAssignedToProjectRole(_setupUtil.getWebCenterContext(), projectID, roleGroupID, explodeGroupAssigneesFully);
			return resultList;
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Load the potential members of a project
	 * @param filterList Collection of Filter Criteria objects. Use Criteria.isSortObject to distinguish between sort and filter criteria.
	 * @param activeUsersOnly If true, all active users are returned. If false, all users are returned.
	 * @throws WebCenterRemoteException
	 */
	public Vector<User> loadPotentialUserMembers(String userIdentity, String projectID, Vector<Criteria> filterList, boolean activeUsersOnly) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			// Authenticate + verify that the user is a project manager
			if (projectID != null)
				_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 1, null);
			else if (!_setupUtil.isProjectMgr(userIdentity))
				throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<User> list = new Vector<User>();
		try
		{
			_projectDB.loadPotentialUserMembers(_setupUtil.getWebCenterContext(), projectID, list, filterList, activeUsersOnly);
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
  }

	/**
	 * Load a list of potential users visible to a given user.
	 * - If user is admin -> all potential users are returned.
	 * - Otherwise, if the user has company visibility on locations -> the users in those
	 *   locations are returned.
	 * - Otherwise, if the user is a manager -> all potential users are returned.
	 * @param filterList Collection of Filter Criteria objects. Use Criteria.isSortObject to distinguish between sort and filter criteria.
	 * @param useOrFilter If true, the filters in the list are connected using OR; if false, AND.
   * @param activeUsersOnly If true, all active users are returned. If false, all users are returned.
	 * @throws WebCenterRemoteException
	 */
	public Vector<UserView> loadPotentialVisibleUserMembers(String userIdentity, String projectID, Vector<Criteria> filterList, boolean useOrFilter, boolean activeUsersOnly) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			if (projectID != null) _setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<UserView> list = new Vector<UserView>();
		try
		{
			ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
			Vector<UserView> fullList = new Vector<UserView>();
			memberMgrDB.loadPotentialUserMembersWithLocations(_setupUtil.getWebCenterContext(), projectID, fullList, filterList, useOrFilter, activeUsersOnly);
			// Authenticate user
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null)
			{
				_logger.logp(Level.SEVERE,null, "loadPotentialVisibleUserMembers", "INVALID_IDENTITY_TAG");
				throw new InvalidIdentityRemoteException("Identity tag not valid");
			}
			if (!aco.isAdmin())
			{
				MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
				Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>();
				compVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), locList, null);
				if (locList.size() > 0)
				{
					Vector<String> locIDs = new Vector<String>();
					boolean includesEmptyLocation = false;
					for (int i = 0; i < locList.size(); i++)
					{
						MgrCompanyVis compVis = (MgrCompanyVis) locList.elementAt(i);
						if (!includesEmptyLocation) includesEmptyLocation = compVis.hasEmptyLocation();
						locIDs.addElement(compVis.getLocationID());
					}
					for (int i = 0; i < fullList.size(); i++)
					{
						UserView userView = fullList.elementAt(i);
						String locationId = userView.getLocationView().getLocation().getObjectID();
						if (locIDs.contains(locationId) || (includesEmptyLocation && MgrCompanyVis.isEmptyLocationID(locationId)))
							list.addElement(userView);
					}
				}
				else if (aco.isMgr())
				{
					list = fullList;
				}
			}
			else
			{
				list = fullList;
			}
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
	}

	/**
	 * Load the group members of a project.
	 * @throws WebCenterRemoteException
	 */
	public Vector<ProjectGroupMember> loadProjectGroupMembers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				// Try another variation before throwing exception
				TemplateDB templateDB = new TemplateDB();
				if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.validateProjectMgr(userIdentity);
				}
				else
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch (SQLException x)
			{
				// throw original exception
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<ProjectGroupMember> list = new Vector<ProjectGroupMember>();
		try
		{
			_projectDB.loadProjectGroupMembers(_setupUtil.getWebCenterContext(), projectID, list, filterList, true);
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
  }

	public Vector<Group> loadUniqueProjectMemberGroups(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				// Try another variation before throwing exception
				TemplateDB templateDB = new TemplateDB();
				if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.validateProjectMgr(userIdentity);
				}
				else
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch (SQLException x)
			{
				// throw original exception
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<Group> list = new Vector<Group>();
		try
		{
			_projectDB.loadUniqueProjectMemberGroups(_setupUtil.getWebCenterContext(), projectID, list, filterList, true);
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		return list;
	}

	/**
	 * Get a list of all the group members of a project.
	 * @param userIdentity Identification tag of the user.
	 * @param projectID The id of the project to retrieve the members of.
	 * @param filterList Collection of Filter Criteria objects
 	 * @return Vector<ProjectGroupMemberView>
	 * @throws WebCenterRemoteException
	 */
	public Vector<ProjectGroupMemberView> loadGroupMembersWithRoles(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		if (!IdGenerator.isIDFormat(projectID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
		}
		Vector<ProjectGroupMemberView> list = new Vector<ProjectGroupMemberView>();
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectViewPermissions(userIdentity, projectID);
			ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
			projGroupMemberMgrDB.getProjectGroupMembersWithRoles(_setupUtil.getWebCenterContext(), projectID, list, filterList, true);
    }
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
    catch (Exception ex)
    {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
		finally
    {
			_setupUtil.releaseConnections();
    }
		return list;
  }

	/**
	 * Get a list of all the group members given a list of group member IDs.
	 * @param userIdentity Identification tag of the user.
	 * @param memberIDList List of project group member IDs.
 	 * @return Vector<ProjectGroupMemberView>
	 * @throws WebCenterRemoteException
	 */
	public Vector<ProjectGroupMemberView> loadGroupMembersWithRolesByIDs(String userIdentity, Vector<String> memberIDList) throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try
		{
			_setupUtil.setupWebCenterContext();
    }
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
		Vector<ProjectGroupMemberView> list = new Vector<ProjectGroupMemberView>();
		try
		{
			ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();
			projGroupMemberMgrDB.getProjectGroupMembersWithRolesByIDs(_setupUtil.getWebCenterContext(), memberIDList, list);
    }
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
    catch (Exception ex)
    {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
		finally
    {
			_setupUtil.releaseConnections();
    }
		return list;
  }

	/**
	 * Load the project roles of the user: the roles the user is assigned to directly
	 * as ProjectUserMember, and the roles assigned to ProjectGroupMembers of groups the
	 * user is a member of. Groups are found through the loadGroupsIAmIn() interface.
	 * @param userIdentity
	 * @param projectId
	 */
	public Vector<Group> loadRolesInProjectByUser(String userIdentity, String projectId) throws WebCenterRemoteException
	{
		String userID = null;
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
    }
		else
		{
			userID = aco.getUserId();
		}
		try
		{
			_setupUtil.setupWebCenterContext();
    }
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
		Vector<Group> list = new Vector<Group>();
		try
		{
			Vector<ProjectGroupMemberView> groupMembers = loadGroupMembersWithRoles(userIdentity, projectId, null);
			Vector<ProjectUserMemberView> userMembers = loadUserMemberViews(userIdentity, projectId, null, false);
			Vector<Group> groupsIAmIn = userTM.loadGroupsIAmIn(userIdentity, userID, null);
			HashSet<String> groupSet = new HashSet<String>();
			if (groupsIAmIn != null)
			{
				Iterator<Group> _it = groupsIAmIn.iterator();
				while (_it.hasNext())
				{
					Group group = _it.next();
					groupSet.add(group.getName());
				}
			}
			HashSet<String> roleNames = new HashSet<String>();
			if (userMembers != null)
			{
				Iterator<ProjectUserMemberView> _it = userMembers.iterator();
				while (_it.hasNext())
				{
					ProjectUserMemberView userMember = _it.next();
					// only use the user's own member if assigned to a project role
					if (userMember.getUserView().getUser().getObjectID().equals(userID) && userMember.getRoleGroup() != null && !roleNames.contains(userMember.getRoleGroup().getName()))
					{
						roleNames.add(userMember.getRoleGroup().getName());
						list.add(userMember.getRoleGroup());
					}
				}
			}
			if (groupMembers != null)
			{
				Iterator<ProjectGroupMemberView> _it = groupMembers.iterator();
				while (_it.hasNext())
				{
					ProjectGroupMemberView groupMember = _it.next();
					if (groupMember.getRoleGroup() != null && groupSet.contains(groupMember.getGroup().getName()) && !roleNames.contains(groupMember.getRoleGroup().getName()))
					{
						roleNames.add(groupMember.getRoleGroup().getName());
						list.add(groupMember.getRoleGroup());
					}
				}
			}
    }
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    }
    catch (Exception ex)
    {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
  		_setupUtil.releaseConnections();
    }
		return list;
	}
	
	public Vector<ProjectGroupMember> findProjectGroupMembersOfGroup(String userIdentity, String groupID, String projectID) throws WebCenterRemoteException
	{
		if (!StringUtils.checkForValue(userIdentity))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (!StringUtils.checkForValue(projectID))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
	  if (!StringUtils.checkForValue(groupID))
	  {
		  throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Group ID parameter");
	  }
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				// Try another variation before throwing exception
				TemplateDB templateDB = new TemplateDB();
				if (templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.validateProjectMgr(userIdentity);
				}
				else
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw x;
			}
			catch (SQLException x)
			{
				// throw original exception
				_setupUtil.releaseConnections();
				throw ex;
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		Vector<ProjectGroupMember> memberList = new Vector<ProjectGroupMember>();
		try
		{
			ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
			memberList = projGroupMemberDB.findProjectGroupMembersOfGroup(_setupUtil.getWebCenterContext(), groupID, projectID, true);
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		return memberList;
	}
}

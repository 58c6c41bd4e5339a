package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.ProjectGroupMemberView;
import com.dorviza.webcenter.src.root.view.ProjectGroupPermissionView;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.ProjectUserPermissionView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(ProjectTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM {
	private static final Logger _logger = LogMgr.getLogger(ProjectTMBean.class);

	protected EjbSetup _setupUtil = new EjbSetup();
	protected ProjectDB _projectDB = new ProjectDB();

	public Vector<Group> loadPotentialGroupMembers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try
		{
			_setupUtil.setupWebCenterContext();

			if (StringUtils.checkForValue(projectID))
			{
				_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 1, null);
			}
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				if (StringUtils.checkForValue(projectID))
				{
					TemplateDB templateDB = new TemplateDB();

					if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
					{
						_setupUtil.releaseConnections();
						throw ex;
					}
					_setupUtil.validateProjectMgr(userIdentity);
				}
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw (x);
			}
			catch (SQLException x)
			{
				_setupUtil.releaseConnections();
				throw (ex);
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x));
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex));
		}

		Vector<Group> list = new Vector<Group>();
		try
		{
			/* Get all the possible groups */
			Vector<Group> fullList = new Vector<Group>();
			_projectDB.loadPotentialGroupMembers(_setupUtil.getWebCenterContext(), projectID, fullList, filterList);

			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (aco == null)
			{
				_logger.logp(Level.SEVERE, null, "loadPotentialGroupMembers", "INVALID_IDENTITY_TAG");
				throw new InvalidIdentityRemoteException("Identity tag not valid");
			}

			if (!aco.isAdmin())
			{
				MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
				Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>();

				/* Load all the company level visibility by userID */
				compVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), locList, null);

				/* If there is  a company list this manager can manage them */
				if (locList.size() > 0)
				{
					MgrGroupVisDB groupVisDB = new MgrGroupVisDB();
	   				Vector<MgrGroupVis> groupList = new Vector<MgrGroupVis>();

	   				/*Load all the group level visibility for this userID */
					groupVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), groupList, null);

					GroupDB groupDB = new GroupDB();
					Vector<Group> groupAVList = new Vector<Group>();
					/*Load all groups that are publicly visible */
					groupDB.loadByVisType(_setupUtil.getWebCenterContext(), 0, groupAVList, null, true);

					/*
					 * Add a group visibility for every publicly visible group so that
					 * implied visibility applies to them as well.
	   				 */
					for (int i = 0; i < groupAVList.size(); i++)
					{
						MgrGroupVis grpVis = new MgrGroupVis();
						grpVis.fillFromUserAndGroup(null, groupAVList.elementAt(i));
						groupList.add(grpVis);
					}

					/* If the user can manage any groups */
					if (groupList.size() > 0)
					{
						/* Collect the IDs of the visible groups and keep only those potential members */
						Vector<String> groupIDs = new Vector<String>();

						for (int i = 0; i < groupList.size(); i++)
						{
							MgrGroupVis groupVis = groupList.elementAt(i);
							if (groupVis.getVisType() != 1)
							{
								groupIDs.addElement(groupVis.getGroupID());
							}
						}

						for (int i = 0; i < fullList.size(); i++)
						{
							String grpID = fullList.elementAt(i).getObjectID();

							if (groupIDs.contains(grpID))
							{
								list.addElement(fullList.elementAt(i));
							}
						}
					}
				}
				else
				{
					if (aco.isMgr())
					{
						list = Group.filterOutAdminsOnlyVisibleGroups(fullList);
					}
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

	public Vector<ProjectUserPermissionView> loadProjectUserMembersPermissions(String userIdentity, String projectID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 1, null);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();

				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw (x);
			}
			catch (SQLException x)
			{
				_setupUtil.releaseConnections();
				throw (ex);
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x));
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex));
		}

		ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

		boolean retval = false;
		Vector<ProjectUserPermissionView> list = new Vector<ProjectUserPermissionView>();

		try
		{
			retval = _projectDB.loadProjectUserMemberListPermissions(_setupUtil.getWebCenterContext(), projectID, list);

			if (retval)
			{
				Vector<ProjectUserMemberView> usermembers = new Vector<ProjectUserMemberView>();

				memberMgrDB.getProjectUserMemberViews(_setupUtil.getWebCenterContext(), projectID, usermembers, null, false);

				for (ProjectUserPermissionView permObject : list)
				{
					for (ProjectUserMemberView projectUserMemberView : usermembers)
					{
						if (permObject.getUserPerm().getMemberID().equals(projectUserMemberView.getProjectUserMember().getObjectID()))
						{
							permObject.setRole(projectUserMemberView.getRoleGroup());
							break;
						}
					}
				}
			}
			else
			{
				list = null;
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

	public Permission loadEffectiveUserPermission(String userIdentity, String projectID) throws WebCenterRemoteException
	{
		return loadEffectiveUserPermission(userIdentity, projectID, null);
	}

	public Permission loadEffectiveUserPermission(String userIdentity, String projectID, String folderID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		Permission perm;
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
			perm = null;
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

		try
		{
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			if (null == aco)
			{
				InvalidIdentityRemoteException exception = new InvalidIdentityRemoteException("Identity tag not valid");
				_logger.log(Level.SEVERE, "ProjectTMBean:loadEffectiveUserPermission", exception);
				throw exception;
			}
			else
			{
				if (!StringUtils.checkForValue(folderID))
				{
					perm = _setupUtil.getProjectPermission(aco, projectID);
				}
				else
				{
					perm = _setupUtil.getFolderPermission(aco, projectID, folderID);
				}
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
		return perm;
	}

	public Vector<ProjectGroupPermissionView> loadProjectGroupMembersPermissions(String userIdentity, String projectID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 1, null);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();

				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID))
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw (x);
			}
			catch (SQLException x)
			{
				_setupUtil.releaseConnections();
				throw (ex);
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x));
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex));
		}

		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

		boolean retval = false;
		Vector<ProjectGroupPermissionView> list = new Vector<ProjectGroupPermissionView>();

		try
		{
			retval = _projectDB.loadProjectGroupMemberListPermissions(_setupUtil.getWebCenterContext(), projectID, list);

			if (retval)
			{
				Vector<ProjectGroupMemberView> groupmembers = new Vector<ProjectGroupMemberView>();

				projGroupMemberMgrDB.getProjectGroupMembersWithRoles(_setupUtil.getWebCenterContext(), projectID, groupmembers, null, true);

				for (ProjectGroupPermissionView permObject : list)
				{
					for (ProjectGroupMemberView projectGroupMemberView : groupmembers)
					{
						if (permObject.getGroupPerm().getMemberID().equals(projectGroupMemberView.getProjectGroupMember().getObjectID()))
						{
							permObject.setRole(projectGroupMemberView.getRoleGroup());
							permObject.getGroup().setIsRole(projectGroupMemberView.getGroup().isRole());
							break;
						}
					}
				}
			}
			else
			{
				list = null;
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

	public void clearProjectThumbnail(String userIdentity, String projectID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		boolean doRollback;

		try
		{
			_setupUtil.setupWebCenterContext();

			/* Setup Local variables */
			Project project = new Project();

			/* Load the project */
			_projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);


			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

			doRollback = false;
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

		try
		{
			/* Start Transaction */
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			_projectDB.setProjectThumbnail(_setupUtil.getWebCenterContext(), projectID, "");
			/* Tell it to write */
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			/* Roll back transaction if necessary */
			if (doRollback)
			{
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ex2)
				{
					_logger.log(Level.SEVERE, "ProjectTMBean:clearProjectThumbnail", ex2);
				}
			}

			_setupUtil.releaseConnections();
		}
	}

	public void clearFolderThumbnail(String userIdentity, String projectID, String folderID) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}

		boolean doRollback;
		try
		{
			_setupUtil.setupWebCenterContext();

			/* Setup Local variables */
			Project project = new Project();

			/* Load the project */
			_projectDB.load(_setupUtil.getWebCenterContext(), projectID, project);

			_setupUtil.validateProjectMgr(userIdentity, projectID, (short) 3, project);

			doRollback = false;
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

		try
		{
			/* Start Transaction */
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			FolderDB folderDB = new FolderDB();
			folderDB.setThumbnail(_setupUtil.getWebCenterContext(), folderID, "");

			/* Tell it to write */
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			/* Roll back transaction if necessary */
			if (doRollback)
			{
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ex2)
				{
					_logger.log(Level.SEVERE, "ProjectTMBean:clearFolderThumbnail", ex2);
				}
			}

			_setupUtil.releaseConnections();
		}
	}

	public Vector<AttributeValueView> loadAttributeViewByCategory(String userIdentity, String projectId, Vector<Criteria> filterList) throws WebCenterRemoteException
	{
		if (!(null != userIdentity && 0 != userIdentity.length()))
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		Vector<AttributeValueView> list = new Vector<AttributeValueView>();
		/*
		 * Check if the user has access to project
		 */
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			try
			{
				TemplateDB templateDB = new TemplateDB();

				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectId))
				{
					_setupUtil.releaseConnections();
					throw ex;
				}
				_setupUtil.validateProjectMgr(userIdentity);
			}
			catch (WebCenterRemoteException x)
			{
				_setupUtil.releaseConnections();
				throw (x);
			}
			catch (SQLException x)
			{
				_setupUtil.releaseConnections();
				throw (ex);
			}
			catch (Exception x)
			{
				_setupUtil.releaseConnections();
				throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x));
			}
		}
		catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex));
		}

		try
		{
			_projectDB.loadAttributeViewByCategory(_setupUtil.getWebCenterContext(), projectId, list, filterList);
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

	public Vector<ProjectAttribute> loadAttributeByCategory(final String userIdentity, final String projectId, final String categoryID) throws WebCenterRemoteException
	{
		if ( !(null != userIdentity && !userIdentity.isEmpty()) )
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG);
		}
		if ( !IdGenerator.isIDFormat( projectId ) )
		{
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
		}
		//
		// Validate user permission to view project attributes
		//
		try
		{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectViewPermissions(userIdentity, projectId);
		}
		catch (final SQLException ex)
		{
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectId + ": " + ex, ex);

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (final Exception ex)
		{
			_logger.log(Level.SEVERE, "Failed to load the attributes of project " + projectId + ": " + ex, ex);

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}

		return loadAttributeByCategoryImpl(projectId, categoryID);
	}
}

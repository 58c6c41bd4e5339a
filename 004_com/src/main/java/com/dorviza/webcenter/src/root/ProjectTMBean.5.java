package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectUserMemberView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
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
    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();
    protected FavoriteMgrDB _favProjectMgrDB = new FavoriteMgrDB();

    /**
     * Return <code>true</code> if the specified Project is in the requesting user's favorites.
     */
    public boolean IsProjectInMyFavorites(String userIdentity, String projectID) throws WebCenterRemoteException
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
                throw x;
            }
            catch (SQLException x)
            {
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

        // If we got here, we should have passed validation above and are ready to do work
        boolean retval = false;
        try
        {
            // First authenticate the requesting user to obtain his user ID
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            FavoriteProject fav = _favProjectMgrDB.findFavorite(_setupUtil.getWebCenterContext(), aco.getUserId(), projectID, true);
            if (null != fav)
                retval = true;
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

        return retval;
    }

    /**
     * Returns the current set of ProjectUserMember objects in this project.
     */
    public Vector<ProjectUserMember> loadProjectUserMembers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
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
                throw x;
            }
            catch (SQLException x)
            {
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

        // If we got here, we should have passed validation above and are ready to do work
        Vector<ProjectUserMember> list = new Vector<ProjectUserMember>();
        try
        {
            _projectDB.loadProjectUserMembers(_setupUtil.getWebCenterContext(), projectID, list, filterList, true);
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
     * Returns the current unique set of User objects for all Users that belong to this project.
     *
     * @param userIdentity the user requesting the method call
     * @param projectID    the Project from which the members are requested
     * @param filterList   a list of Criteria records by which the returned set of objects should be filtered.
     * @param useOrFilter  whether the filter Criteria are combined with OR
     */
    public Vector<User> loadUniqueProjectMemberUsers(String userIdentity, String projectID, Vector<Criteria> filterList, boolean useOrFilter) throws WebCenterRemoteException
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
                throw x;
            }
            catch (SQLException x)
            {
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

        Vector<User> list = new Vector<User>();
        try
        {
            _projectDB.loadUniqueProjectMemberUsers(_setupUtil.getWebCenterContext(), projectID, list, filterList, true, useOrFilter);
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

    public Vector<User> loadUniqueProjectMemberUsers(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
    {
        return loadUniqueProjectMemberUsers(userIdentity, projectID, filterList, false);
    }

    public Vector<UserView> loadUserMembersWithLocations(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException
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
                throw x;
            }
            catch (SQLException x)
            {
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

        Vector<UserView> list = new Vector<UserView>();
        try
        {
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

            memberMgrDB.getProjectMembersWithLocations(_setupUtil.getWebCenterContext(), projectID, list, filterList);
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
     * @param userIdentity
     * @param projectID
     * @param filterList
     * @param activeUsersOnly
     * @return Vector populated with ProjectUserMemberView objects
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectUserMemberView> loadUserMemberViews(String userIdentity, String projectID, Vector<Criteria> filterList,
                                                             boolean activeUsersOnly) throws WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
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
                throw x;
            }
            catch (SQLException x)
            {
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

        Vector<ProjectUserMemberView> list = new Vector<ProjectUserMemberView>();
        try
        {
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

            memberMgrDB.getProjectUserMemberViews(_setupUtil.getWebCenterContext(), projectID, list, filterList, activeUsersOnly);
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
     * Loads a list of ProjectUserMemberView objects for a given project where the member's User and Company
     * both match a Criteria present in their respective Vectors.
     *
     * @param userIdentity
     * @param projectID
     * @param userFilterList        - list of Criteria to be applied to the member's User
     * @param companyFilterList     - list of Criteria to be applied to the member's Company
     * @param activeUsersOnly
     * @return Vector populated with ProjectUserMemberView objects
     * @throws WebCenterRemoteException
     */

    public Vector<ProjectUserMemberView> loadUserMemberViews(String userIdentity, String projectID,
                                                             Vector<Criteria> userFilterList, Vector<Criteria> companyFilterList,
                                                             boolean activeUsersOnly) throws WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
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
                throw x;
            }
            catch (SQLException x)
            {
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

        Vector<ProjectUserMemberView> list = new Vector<ProjectUserMemberView>();
        try
        {
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

            memberMgrDB.getProjectUserMemberViews(_setupUtil.getWebCenterContext(), projectID, list, userFilterList, companyFilterList, activeUsersOnly);
        }
        catch (IllegalArgumentException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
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
     * Loads a list of ProjectUserMemberView objects for the given
     * list of project user ID's.
     *
     * @param userIdentity
     * @param memberIDList
     * @return Vector populated with ProjectUserMemberView objects
     * @throws WebCenterRemoteException
     */
    public Vector<ProjectUserMemberView> loadUserMemberViewsByIDs(String userIdentity, Vector<String> memberIDList
    ) throws WebCenterRemoteException
    {
        UserIdUtils.userIdCheck(userIdentity);

        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch (Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        Vector<ProjectUserMemberView> list = new Vector<ProjectUserMemberView>();
        try
        {
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();

            memberMgrDB.getProjectUserMemberViewsByIDs(_setupUtil.getWebCenterContext(), memberIDList, list);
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

    public Vector<ProjectUserMember> findProjectUserMembersOfUser(String userIdentity, String userID, String projectID) throws
            WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        if (!StringUtils.checkForValue(userID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");

        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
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
                throw x;
            }
            catch (SQLException x)
            {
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

        // If we got here, we should have passed validation above and are ready to do work
        Vector<ProjectUserMember> memberList = new Vector<ProjectUserMember>();

        try
        {
            ProjectUserMemberDB memberDB = new ProjectUserMemberDB();
            memberList = memberDB.findProjectUserMembersOfUser(_setupUtil.getWebCenterContext(), userID, projectID, true);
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

    /**
     * @param userIdentity
     * @param projectID
     * @param roleGroupID
     * @return list of member IDs
     * @throws WebCenterRemoteException
     */
    public Vector<String> loadMemberIDsAssignedToProjectRole(String userIdentity, String projectID, String roleGroupID) throws
            WebCenterRemoteException
    {
        if (!StringUtils.checkForValue(userIdentity))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");

        if (!StringUtils.checkForValue(projectID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");

        if (!StringUtils.checkForValue(roleGroupID))
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Role Group ID parameter");

        try
        {
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateProject(userIdentity, projectID, (short) 1);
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
                throw x;
            }
            catch (SQLException x)
            {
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

            resultList = projMgrDB.loadMemberIDsAssignedToProjectRole(_setupUtil.getWebCenterContext(), projectID, roleGroupID);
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

        return resultList;
    }
}

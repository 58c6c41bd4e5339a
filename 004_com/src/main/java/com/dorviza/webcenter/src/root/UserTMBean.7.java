package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/UserTM")
@LocalBean
@Remote(UserTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class UserTMBean implements UserTM 
{
    private static final Logger _logger = LogMgr.getLogger(UserTMBean.class);	
    protected EjbSetup _setupUtil = new EjbSetup();
    protected UserDB _userDB = new UserDB();
	
	// -----------------------------------------------------------------------
	// Get Methods
	// -----------------------------------------------------------------------
	/**
	 * checks if a user is an admin
	 *
	 * @param	userIdentity The unique user identity
	 * @param	userId the id of the user to check
	 * @return	true/false.
	 * @throws WebCenterRemoteException 
	 */
	public boolean isAdmin(String userIdentity, String userId) throws WebCenterRemoteException 
	{
		// validate parameters
		if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "isAdmin - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
		
    	boolean isAdmin=false;
		try {
			_setupUtil.setupWebCenterContext();
			isAdmin = _userDB.isAdmin(_setupUtil.getWebCenterContext(), userId);
		}
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during isAdmin", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
		catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during isAdmin", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during isAdmin", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		return isAdmin;
	}
		
    /**
     * builds the hash with the projects the user can see
     * @param   ctx AppContext to use
     * @param   userId the user Id
     * @param   recrawlableProjects the hash with all the projects
     */
	private void getUserViewableProjects (AppContext ctx, String userId, Hashtable<String, String> recrawlableProjects)
	      throws Exception
	{
        ProjectUserMemberMgrDB lProjUserMem = new ProjectUserMemberMgrDB();

        Vector<ProjectView> lProjects = new Vector<ProjectView>();
        
        lProjUserMem.getProjectsByMember (ctx, userId, lProjects, null, true, false, 1); // projects the user can see
        for (int i = 0; i < lProjects.size(); ++i) {
            String lProjId = lProjects.elementAt(i).getProject().getObjectID();
            recrawlableProjects.put(lProjId, lProjId);
        }
        
        getUserManagedProjects(ctx, userId, recrawlableProjects);
	}
	
    /**
     * adds the projects of a project manager to the hash
     * @param AppContext ctx
     * @param String userId
     * @param recrawlableProjects
     * @throws Exception
     */
    private void getUserManagedProjects(AppContext ctx, String userId, Hashtable<String, String> recrawlableProjects) 
        throws Exception 
    {
        boolean bIsProjMgr = _userDB.isProjectManager(ctx, userId, null);
        if (bIsProjMgr) 
        {
            Vector<ProjectView> projectViewList = new Vector<ProjectView>();
            ProjectUserMemberMgrDB projectUserMemberDB = new ProjectUserMemberMgrDB();
            projectUserMemberDB.loadProjectsMemberByPage(ctx, userId, projectViewList, null,
                0, -1, null, false, 1, 1, true);  
            
            if (projectViewList != null) {
                for (ProjectView projectView : projectViewList) 
                {
                    String projectID = projectView.getProject().getObjectID();
                    recrawlableProjects.put(projectID, projectID);
                }
            }
        }
    }
    
    /**
	 * Load the permissions for the specified list of projects
	 * 
	 * @param userIdentity The unique user identity
	 * @param projectList Vector of projects for which should be checked what permissions the user identified by userIdentity has
	 * @return the supplied projectlist with the permission attribute filled in for each entry in the projectList
     * @throws WebCenterRemoteException 
	 */	
    public Vector<ProjectView> loadProjectPermissions(String userIdentity, final Vector<ProjectView> projectList)
        throws WebCenterRemoteException
    {
        // validate parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadProjectPermissions - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        if (projectList == null ) {
            return projectList;
        }
        
        AccessControlObject aco = null;
        
        try {
            _setupUtil.setupWebCenterContext();
            aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            } 
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            _logger.log(Level.SEVERE, "err during loadProjectPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
            }

        try {
            FetchHandler fh = new FetchHandler();

            FetchResult<Void> fetchResult = FetchResult.nop();
            for (final ProjectView elem : projectList) {
                _setupUtil.getProjectPermission(fh, aco, elem.getProject().getObjectID()).errorsBubbleTo(fetchResult).consume(new FetchConsumer<Permission>() {

                    @Override
                    public void withResult(Permission perm) throws Exception {
                        if (perm != null) {
                            elem.setProjectPermission(perm);
                        }
                    }
                    
                });
            }

            fh.loadAllAndGet(fetchResult);
        }
        catch (SQLException ex) {
            _logger.log(Level.SEVERE, "loadProjectPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex) {
            _logger.log(Level.SEVERE, "loadProjectPermissions", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
        }
        finally {
            _setupUtil.releaseConnections();
        }
        
        return projectList;
    }

	/**
     * Load pages of projects where this user is a member of
     *
     * @param   userIdentity The unique user identity
     * @param   userId  		Get all the projects where the specified user is member of
     * @param   filterList 		Vector with all filters that should be used in the sql query. 
     * @param   pageNumber pagenr to load
     * @param   pageSize size of the page to load
     * @param   charID fill in with the character that projects should start with
     * @param   hasCharID is the value of charID valid?
     * @param   pageSorting sorting of the page
     * @return  Pair containing total # of projects and the list of projects where the specified user is member
     * @throws WebCenterRemoteException 
     */
	public Pair<Long,Vector<ProjectView>> loadProjectsMemberByPage(String userIdentity, String userId, 
			Vector<Criteria> filterList, int pageNumber, int pageSize, String charID, boolean hasCharID, 
			int pageSorting) 
		throws WebCenterRemoteException
    {
		// validate parameters
		if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadProjectsMemberByPage - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "loadProjectsMemberByPage - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		
		Vector<ProjectView> list = new Vector<ProjectView>(10,5); //The projects of the page will be put in this list
		long nrProjects=0;

		try {
        	_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, userId);
		}
        catch (WebCenterRemoteException ex) {
        	_setupUtil.releaseConnections();
        	_logger.logp(Level.SEVERE,"UserTMBean", "loadProjectsMemberByPage", ex.getMessage());
            throw ex;
        }
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadProjectsMemberByPage", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

        try {
        	ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            nrProjects = projDB.loadProjectsMemberByPage(_setupUtil.getWebCenterContext(), userId, list, filterList,
            		pageNumber, pageSize, charID, hasCharID,
            		pageSorting, 0, true);  
        }
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during loadProjectsMemberByPage", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
        catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during loadProjectsMemberByPage", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during loadProjectsMemberByPage", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		return new Pair<Long, Vector<ProjectView>>(nrProjects,list);
    }

	/**
     * Get total number of projects found with a query.   
     *
     * @param   userIdentity The unique user identity
     * @param   userId  The user ID from which the projects should be obtained.
     * @param   filterList 		Vector with all filters that should be used in the sql query
     * @param   charID The character the list should start with.
     * @param   hasCharID Boolean indicating if only items starting with the specified character should be returned.
     * @return  The total number of objects of the specified type found.
     * @throws WebCenterRemoteException 
     */
	public long getTotalProjectsByMember(String userIdentity, String userId,
            Vector<Criteria> filterList, String charID, boolean hasCharID) 
    	throws WebCenterRemoteException 
	{
		// validate parameters
		if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "getTotalProjectsByMember - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
		}
		
		long total=0;
		try {
        	_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

        try {
        	ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            total = projDB.getTotalProjectsMember(_setupUtil.getWebCenterContext(), userId, filterList, charID, hasCharID,
            		0); 
        }
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
        catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
            throw ex;
        }
        catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during getTotalProjectsByMember", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		return total;
    }

	/**
     * creates the login object for a user
     *
     * @param	userIdentity The unique user identity
     * @return	returns the login object
	 * @throws WebCenterRemoteException 
     */
	public Login getLogin (String userIdentity) throws WebCenterRemoteException 
	{
		if (null == userIdentity) {
            _logger.log(Level.SEVERE, "getLogin - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null)
        	return null;
        
        if (aco.getMenuXML() == null || aco.getMenuXML().length()==0)
        {
            try {
            	_setupUtil.setupWebCenterContext();
            	String menuXML = AccessControlMgr.getInstance().getUserMenu(_setupUtil.getWebCenterContext(), aco);

            	// save menu xml
            	AccessControlMgr.getInstance().updateMenuFile(menuXML, aco.getUserId());
            	
            	aco.setMenuXML(menuXML);
            } catch (WebCenterRemoteException ex) {
                _logger.log(Level.SEVERE, "loadPotentialUserProjects", ex);
                throw ex;
            } catch (SQLException ex) {
            	_logger.log(Level.SEVERE, "err during getLogin", ex);
                throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());            	
            } catch (Exception ex)
            {
            	_logger.log(Level.SEVERE, "err during getLogin", ex);
            	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
            }
            finally {
            	if (_setupUtil.isInitialized())
	            	_setupUtil.releaseConnections();
            }
        }

       	return new Login(aco);
    }

    /**
     * determines if the user has admin rights
     * 
     * @param userIdentity
     */
    public boolean amIAdmin (String userIdentity) throws WebCenterRemoteException 
    {
		if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "amIAdmin - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
        	_logger.log(Level.SEVERE, "amIAdmin - Cannot find the user's login object");
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
        }
        
        return aco.isAdmin();
    }

    /**
     * determines if the user has task type creator rights
     * 
     * @param userIdentity
     */
    public boolean amITaskTypeCreator (String userIdentity) throws WebCenterRemoteException 
    {
		if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "amITaskTypeCreator - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
        	_logger.log(Level.SEVERE, "amITaskTypeCreator - Cannot find the user's login object");
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
        }
        
        return aco.isTaskTypeCreator();
    }

    /**
     * determines if the user has user creator rights
     * 
     * @param userIdentity
     */
    public boolean amIUserCreator (String userIdentity) throws WebCenterRemoteException 
    {
		if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "amIUserCreator - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
        	_logger.log(Level.SEVERE, "amIUserCreator - Cannot find the user's login object");
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
        }
        
        return aco.isUserCreator();
    }

    /**
     * determines if the user has project manager rights
     * 
     * @param userIdentity
     */
    public boolean amIProjectManager (String userIdentity) throws WebCenterRemoteException 
    {
		if (null == userIdentity || 0 == userIdentity.length()) {
            _logger.log(Level.SEVERE, "amIProjectManager - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
        	_logger.log(Level.SEVERE, "amIProjectManager - Cannot find the user's login object");
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Cannot find the user's login object");
        }
        
        return aco.isMgr();
    }

	/**
	 * Load the potential projects of a user.
	 * 
	 * @param userIdentity user that request the access
	 * @param userId		user for which the project should be retrieved
	 * @param filterList 		Vector with all filters that should be used in the sql query
	 * @param maxCount maximum amount of projects to load
	 * @return the potential projects of the user, or null if none were loaded.
     * @throws WebCenterRemoteException 
	 */	
	public Vector<ProjectView> loadPotentialUserProjects (String userIdentity, String userId, 
			Vector<Criteria> filterList, int maxCount) throws WebCenterRemoteException 
	{
		// validate parameters
		if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "loadPotentialUserProjects - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "loadPotentialUserProjects - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
		}
		
		try {
        	_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, userId);
		}
        catch (WebCenterRemoteException ex) {
        	_setupUtil.releaseConnections();
        	_logger.logp(Level.SEVERE,"UserTMBean", "loadPotentialUserProjects", ex.getMessage());
            throw ex;
        }
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during loadPotentialUserProjects", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}

        boolean retval=false;
        Vector<ProjectView> projectList = new Vector<ProjectView>();
        try {
        	ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
            retval = 
            	projDB.loadPotentialUserProjects(_setupUtil.getWebCenterContext(), userId, projectList, filterList, maxCount);  
        }
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during loadPotentialUserProjects", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
        catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during loadPotentialUserProjects", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during loadPotentialUserProjects", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		if (retval)
			return projectList;
    	else
    		return null;
	}
	
	/**
	 * Gives the amount of possible projects for a user
	 * 
	 * @param userIdentity user that request the access
	 * @param userId	user for which the project should be retrieved
	 * @param filterList Vector with all filters that should be used in the sql query
	 * @return the number of potential projects of the user.
     * @throws WebCenterRemoteException 
	 */
	public int countPotentialUserProjects (String userIdentity, String userId, Vector<Criteria> filterList)
		throws WebCenterRemoteException
    {
		// validate parameters
		if (!StringUtils.checkForValue(userIdentity)) {
            _logger.log(Level.SEVERE, "existPotentialUserProjects - Invalid User Identity parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		
		if (!StringUtils.checkForValue(userId)) {
            _logger.log(Level.SEVERE, "existPotentialUserProjects - Invalid User ID parameter");
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Id parameter");
		}
		
		try {
        	_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, userId);
		}
        catch (WebCenterRemoteException ex) {
        	_setupUtil.releaseConnections();
        	_logger.logp(Level.SEVERE,"UserTMBean", "existPotentialUserProjects", ex.getMessage());
            throw ex;
        }
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			_logger.log(Level.SEVERE, "err during existPotentialUserProjects", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		}
        
        int totalProjects=0;
        try {
        	ProjectUserMemberMgrDB projDB = new ProjectUserMemberMgrDB();
        	totalProjects = projDB.countPotentialUserProjects(_setupUtil.getWebCenterContext(), userId, filterList);  
        }
		catch (IllegalArgumentException ex) {
        	_logger.log(Level.SEVERE, "err during existPotentialUserProjects", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage());
		}
        catch (SQLException ex) {
        	_logger.log(Level.SEVERE, "err during existPotentialUserProjects", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        catch (Exception ex)
        {
        	_logger.log(Level.SEVERE, "err during existPotentialUserProjects", ex);
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());        	
        }
		finally {
			_setupUtil.releaseConnections();
		}
		
		return totalProjects;
    }
}

package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.root.view.UserMemberView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions. The container routes one call at a time to an
 * instance, so the per-call context kept in _setupUtil is set up at the start of each method and
 * released on every exit.
 */
@Stateless(mappedName = "webcenter/ejb/ProjectTM")
@LocalBean
@Remote(value =
        ProjectTM.class)
@TransactionManagement(value =
        TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM {

	
    /** Utility class for ejb setup */
    protected EjbSetup _setupUtil = new EjbSetup();
    protected ProjectDB _projectDB = new ProjectDB();
    
    /**
     * Injected by the container after construction, so the null initializer does not hold once a
     * business method runs.
     */
    @EJB
    private FolderTMBean folderTMBean = null;

 
    /**
     * Returns true if the user is a member of the given project
     * @param userIdentity the identity of the current user
     * @param projectID the id of the project to validate
     * @param userID the id of the user to look for
     */
    public boolean isUserProjectMember(String userIdentity, String projectID, String userID) throws WebCenterRemoteException {
       
        // validate parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
       
        if (!StringUtils.checkForValue(projectID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Project ID parameter");
        }
        
        if (!StringUtils.checkForValue(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter");
        }
        
        try{            
            // The context must exist before validateProject. Every exit path after this point has
            // to call releaseConnections, whether through the catch blocks here or the finally
            // below.
            _setupUtil.setupWebCenterContext();
           
            _setupUtil.validateProject(userIdentity,projectID,(short) 1);
        }
        catch(SQLException ex){
           _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch(WebCenterRemoteException ex){
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch(Exception ex){
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
                      
        Vector<UserMemberView> list = new Vector<UserMemberView>();
        boolean result = false;
        
        try {
            
            ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
            
            // Fills list in place with all user members of the project. An empty or null result
            // leaves result false.
            memberMgrDB.getProjectAllUserMembers(_setupUtil.getWebCenterContext(), projectID, list,null);

            if (!VectorUtils.isEmptyOrNull(list)) {
                
                for(UserMemberView curUserMemberView : list){                
                    // The match ignores case, and the loop keeps scanning after a hit. A member
                    // with a null user or object ID throws, which is reported as
                    // UNKNOWN_EXCEPTION.
                    if(curUserMemberView.getUser().getObjectID().equalsIgnoreCase(userID)){                        
                        result = true;                        
                    }                
                }            

            }
        }
        catch (IllegalArgumentException ex) {
           throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex) {
           
             throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (Exception ex) {
            
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } 
        finally { 
            
            // Releases the connections opened at setup on success as well as on failure, because
            // the first try releases them only when it throws.
            _setupUtil.releaseConnections();
        }
        return result;
    }

    
    /**
     * Builds a hashtable of the email addresses of the members allowed to view the folder,
     * keyed by each member's language.
     * @param identity the user identity of the user.
     * @param projectId the project of the folder
     * @param folderID the folder whose viewers are collected
     * @param includePM if true, the project manager(s) are added as well
     * @return the hashtable of email address vectors by language, or null if there is no member
     * @throws WebCenterRemoteException if an EJB exception occurs.
     */
    public Hashtable getProjectMembersByLanguage(String identity , String projectId , String folderID , boolean includePM)
    throws WebCenterRemoteException, CreateException {
        /*
         * fill a vector with all users that must get an email
         */
        Vector<String> userIdList = new Vector<String>();
        
        try{
        	// The viewer list is loaded through another bean before this bean sets up its own
        	// context. Any failure there is reported as CONNECTIONFAILURE_TAG.
        	userIdList = folderTMBean.loadUserViewPermissions(identity, projectId, folderID);
        }catch(Exception e){
        	// Wraps checked and unchecked failures alike, so callers cannot tell a permission
        	// failure from a lookup failure.
        	throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,e);
        }
        
        Hashtable<String,Vector<String>> ht = new  Hashtable<String,Vector<String>>();

        Vector<String> memberEmailList = null;
        
        try{
            _setupUtil.setupWebCenterContext();
        }catch(SQLException ex){
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        
        try {
            _setupUtil.validateProject(identity,projectId,(short) 1);
            // include the PM ? 
            if( includePM ){
                ProjectDB proj = new ProjectDB();
                Project p = new Project();
                proj.load(_setupUtil.getWebCenterContext(),projectId,p);
                if( p != null ){
                    if( p.isGroupPM() ){
                    	Vector<String> PMUserIDs = new Vector<String>();
                    	// Group PMs are loaded without a permission check. The caller's access was
                    	// already checked by validateProject above.
                    	PMUserIDs = loadPMUserIDsNoPermissionCheck(projectId);
                    	if(!VectorUtils.isEmptyOrNull(PMUserIDs)){
                    		// remove the PM ids first so that no PM is listed twice
                    		userIdList.removeAll(PMUserIDs);
                            // Removing before adding keeps each PM once and moves the PMs to the
                            // end. With list [a,b] and PMs [b,c] the result is [a,b,c]. Duplicates
                            // already returned by the folder bean are left as they are.
                            userIdList.addAll( PMUserIDs );                    		
                    	}
                    	
                    }
                    else if( ! userIdList.contains( p.getManagerID() ) ) {
                        // For a single manager, the ID is added only when it is not already in the
                        // list, so the manager gets one address.
                        userIdList.add( p.getManagerID() );
                    }
                }
            }
        }catch(WebCenterRemoteException ex){
            _setupUtil.releaseConnections();
            throw ex;
        }catch (Exception ex) {
           _setupUtil.releaseConnections();
           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        
        /*
         * Complete set of member ID to process.
         * Now create a Hashtable of Vector. The hashtable index is the language.
         * The Vector contains all email address 
         */
        
        if( null == userIdList  ||  userIdList.size() == 0 ){
            // Connections must be released on this early return, because the try above releases
            // them only on failure.
            _setupUtil.releaseConnections();
            return null;
        }
        
        try {
            // get system Default language 
            ProfileDefault defaults = new ProfileDefault();
            ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
            // The default language is loaded once and reused as the fallback for every member.
            defaultsDB.load(_setupUtil.getWebCenterContext(),defaults);
            
            String language = defaults.getProfileLanguage();
            
            String emailAddress = null;
            User u = new User();
            UserDB userDB = new UserDB();
            memberEmailList = null;

            // loop on list of member
            UserProfileDB upf = new UserProfileDB();
            UserProfile profile = new UserProfile();
            
            for(int i=0; i<userIdList.size(); i++){
                String userID =  userIdList.get(i);
                
                userDB.load(_setupUtil.getWebCenterContext(),userID,u);
                if (u.isLoaded()) {
                    emailAddress = u.getEmail();
                    emailAddress = emailAddress.trim();
                    // Users whose address is empty after trimming, and users that fail to load,
                    // are skipped and get no entry.
                    if( emailAddress.length() > 0  ){    // email address must be > 0
                        // get language.
                        if( upf.load(_setupUtil.getWebCenterContext(),u.getObjectID(),profile) ){
                            // A missing WC_LANGUAGE value, or a profile that fails to load, falls
                            // back to the system default language.
                            language = profile.getValue("WC_LANGUAGE");
                            if( null==language ){
                                language = defaults.getProfileLanguage(); // should not but just in case
                            }
                        }
                        else{
                            language = defaults.getProfileLanguage();
                        }
                        
                        // get vector
                        memberEmailList = ht.get(language);
                        // create new vector if it dont exist
                        if( null == memberEmailList ){
                            // Initial capacity 5 that grows in steps of 5. The sixth address for
                            // one language raises the capacity to 10.
                            memberEmailList = new Vector<String>(5,5);
                            ht.put( language, memberEmailList );
                        }
                     
                        memberEmailList.addElement(emailAddress);
                    }
                } // if (u.isLoaded())
            } // for
        }
        catch(SQLException ex){
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
        catch (Exception ex) {            
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        finally{
            _setupUtil.releaseConnections();
        }
        
        // The table can be empty but not null here. Null is returned only when the ID list is null
        // or empty. Members with no usable email produce no entry.
        return ht;
    }
    
    /**
     * Get count of all project group members
     *
     * @param  userIdentity The identity parameter
     * @param  projectID The id of the project whose members should be enumerated
     * @return int - count
     */
    public int getProjectGroupMembersCount(String userIdentity, String projectID)
    throws WebCenterRemoteException
    {
        //	validate parameters
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
            _setupUtil.setupWebCenterContext();
            
            // 1. check permission, user is a project  member or not. 
            // 2. there are 2 scenario
            //    . user is not a project member, the projectID is a "project template"
            //    . user is a project PM
            _setupUtil.validateProject(userIdentity,projectID,(short) 1);
        }
        catch(WebCenterRemoteException ex){
            // A failed membership check is not final. Access is still granted when the project is
            // a template and validateProjectMgr accepts the user. Any other outcome ends the call
            // with an exception.
            try{
                // check project is project template 
                TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),projectID)){
                    
                    // if app reach here, then user is indeed not a project member
                    _setupUtil.releaseConnections();
                    throw ex;
                }
                // if app reach here it means  project is a project template 
                // now check is user is a PM.
                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch(WebCenterRemoteException x){
                _setupUtil.releaseConnections();
                throw x;
            }
            catch(SQLException x){
                _setupUtil.releaseConnections();
                // A SQL failure while checking template status rethrows the original validation
                // error ex, not x, so the caller sees the membership failure and not a SQL error.
                throw ex;
            }
            catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
        

        int totalCount=0;
        
        try {
        	ProjectGroupMemberMgrDB db = new ProjectGroupMemberMgrDB();
        	// Runs only after the caller passed the membership check or the template and PM check
        	// above.
        	totalCount = db.getProjectGroupMembersCount(_setupUtil.getWebCenterContext(), projectID);
        }
        catch (IllegalArgumentException ex) {

            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex) {

            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
        catch (Exception ex) {

            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } 
        finally { 
            _setupUtil.releaseConnections();
        }
        return totalCount;
    }


    /**
     * Get count of all project members.
     *
     * @param  userIdentity The identity parameter
     * @param  projectID The id of the project whose members should be enumerated
     * @return long - total count calculated
     */
    public long getProjectAllUserMembersTotal(String userIdentity, String projectID)
    throws WebCenterRemoteException
    {
        //	validate parameters
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        try {
			_setupUtil.setupWebCenterContext();
			
            // 1. check permission, user is a project  member or not. 
            // 2. there are 2 scenario
            //    . user is not a project member, the projectID is a "project template"
            //    . user is a project PM
            _setupUtil.validateProject(userIdentity,projectID,(short) 1);
        }
        catch(WebCenterRemoteException ex){
			try{
				// check project is project template 
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),projectID)){
					
					// if app reach here, then user is indeed not a project member
					_setupUtil.releaseConnections();
		            throw ex;
				}
			    // if app reach here it means  project is a project template 
			    // now check is user is a PM.
			_setupUtil.validateProjectMgr(userIdentity);
			}
			catch(WebCenterRemoteException x){
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x){
				_setupUtil.releaseConnections();
				// As above, a SQL failure in the template check surfaces as the original
				// validation error ex.
				throw ex;
	    	}
			catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
        }
		catch (Exception ex) {
	           _setupUtil.releaseConnections();
	           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }


        long totalMembers=0;
        
        try {
        	
        	ProjectUserMemberMgrDB memberMgrDB = new ProjectUserMemberMgrDB();
            
        	// Runs only after the caller passed the membership check or the template and PM check
        	// above.
        	totalMembers = memberMgrDB.getProjectAllUserMembersTotal(_setupUtil.getWebCenterContext(), projectID);
        }
        catch (IllegalArgumentException ex) {

            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        }
        catch (SQLException ex) {

            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
        catch (Exception ex) {

            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } 
        finally { 
            _setupUtil.releaseConnections();
        }
        return totalMembers;
    }

	/**
	 * Gets All Inherited Users In Group Members for a project with Filter Criteria.
	 *
	 * @param userIdentity the identity of the current user
	 * @param projectID the id of the project
     * @param groupIDs the ids of the groups
	 * @param filterList the filter criteria
	 * @return vector of User object that match the criteria, or null if there is none
	 */
	public Vector<User> getProjectInheritedUserInGroupMembers(String userIdentity, String projectID,
			Vector<String> groupIDs,Vector<Criteria> filterList)
		throws WebCenterRemoteException
	{
		//	validate parameters
		if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
			
            // 1. check permission, user is a project  member or not. 
            // 2. there are 2 scenario
            //    . user is not a project member, the projectID is a "project template"
            //    . user is a project PM
			_setupUtil.validateProject(userIdentity,projectID,(short) 1);
		}
		catch(WebCenterRemoteException ex){
			try{
				// check project is project template 
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),projectID)){
					
					// if app reach here, then user is indeed not a project member
					_setupUtil.releaseConnections();
            throw ex;
				}
			    // if app reach here it means  project is a project template 
			    // now check is user is a PM.
			_setupUtil.validateProjectMgr(userIdentity);
			}
			catch(WebCenterRemoteException x){
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x){
				_setupUtil.releaseConnections();
				// As above, a SQL failure in the template check surfaces as the original
				// validation error ex.
				throw ex;
		}
			catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
			}
		}
		catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		
			
		Vector<User> list= new Vector<User>();
		
		try {
			ProjectGroupMemberMgrDB db = new ProjectGroupMemberMgrDB();
			// The initial empty vector is replaced by the returned one, which may be null.
			list = db.getProjectInheritedUserInGroupMembers(_setupUtil.getWebCenterContext(), projectID, groupIDs, filterList);
		}
		catch (IllegalArgumentException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally { 
	    	_setupUtil.releaseConnections();
		}
		
		// A null or empty result becomes null, so callers never receive an empty vector from this
		// method.
		if(list != null && list.size() > 0 )
			return list;
		else	
			return null;				
	}

	public ProjectView loadProjectView(String userIdentity, String objectId)
			throws WebCenterRemoteException {
		// Same as the three-argument form with loadExtraData false.
		return loadProjectView(userIdentity, objectId, false);
	}

	/**
	 * Load a project object view
	 *
	 * @param userIdentity the identity parameter
	 * @param objectId object id of the object being retrieved
	 * @param loadExtraData if true, also load extra project data
	 * @return A project view object for the given id
	 */
	public ProjectView loadProjectView(String userIdentity, String objectId, boolean loadExtraData)
			throws WebCenterRemoteException {
			
	    if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}	
				
		ProjectView object = new ProjectView();
		
		try {
			
			_setupUtil.setupWebCenterContext();
		    
            _setupUtil.validateProject(userIdentity,objectId,(short) 1);
        }
        catch(WebCenterRemoteException ex){
            try{
            	// check project is project template 
            	TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),objectId)){
                    
                    // if app reach here, then user is indeed not a project member
                    _setupUtil.releaseConnections();
		            throw ex;
                }
                // if app reach here it means  project is a project template 
            	// now check is user is a PM.
                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch(WebCenterRemoteException x){
                _setupUtil.releaseConnections();
                throw x;
            }
            catch(SQLException x){
                _setupUtil.releaseConnections();
                // As above, a SQL failure in the template check surfaces as the original
                // validation error ex.
                throw ex;
        	}
            catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
				
		
		try {
			
			_projectDB.loadProjectView(_setupUtil.getWebCenterContext(),objectId,object, loadExtraData);
		}
		catch (IllegalArgumentException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally { 
	    	_setupUtil.releaseConnections();
		}
			
		// Null means the project row was not found, even though validation passed.
		if(object.getProject().isLoaded())
			  return object;
		else	
			  return null;				
		}

	/**
	 * Load a project object view
	 *
	 * @param userIdentity the identity parameter
	 * @param objectId object id of the object being retrieved
	 * @param loadCustomer flag indicating if customer info needs to be loaded
	 * @param loadExtraData if true, also load extra project data
	 * @return A project view object for the given id
	 */
	public ProjectView loadProjectView(String userIdentity, String objectId,
			boolean loadCustomer, boolean loadExtraData)
			throws WebCenterRemoteException {
			
	    if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}	
				
		ProjectView object = new ProjectView();
		
		try {
			_setupUtil.setupWebCenterContext();
			
			//validate if user is project member 
            _setupUtil.validateProject(userIdentity,objectId,(short) 1);
        }
        catch(WebCenterRemoteException ex){
            try{
            	// check project is project template 
            	TemplateDB templateDB = new TemplateDB();
                if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),objectId)){
                    
                    // if app reach here, then user is indeed not a project member
                    _setupUtil.releaseConnections();
		            throw ex;
                }
                // if app reach here it means  project is a project template 
            	// now check is user is a PM.
                _setupUtil.validateProjectMgr(userIdentity);
            }
            catch(WebCenterRemoteException x){
                _setupUtil.releaseConnections();
                throw x;
            }
            catch(SQLException x){
                _setupUtil.releaseConnections();
                // As above, a SQL failure in the template check surfaces as the original
                // validation error ex.
                throw ex;
        	}
            catch (Exception x) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
            }
        }
        catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
		
		try {
			
			_projectDB.loadProjectView(_setupUtil.getWebCenterContext(),objectId,object,loadCustomer, loadExtraData);
		}
		catch (IllegalArgumentException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally { 
	    	_setupUtil.releaseConnections();
		}
			
		// Null means the project row was not found, even though validation passed.
		if(object.getProject().isLoaded())
			  return object;
		else	
			  return null;				
		}

	
	
	/**
	 * Loads the history for a specific project
	 *
	 * @param userIdentity identity of current user
	 * @param projectId Id of project to load history for
	 * @param filterList Criteria object list
	 * @return Vector of History view objects for the given project Id
	 */
	public Vector<ProjectHistoryView> loadProjectHistory(String userIdentity, String projectId,
			Vector<Criteria> filterList, String sortOrder,
			boolean isOrderDesc)
			throws WebCenterRemoteException {
	    
	    if (null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
	    
		try {
			_setupUtil.setupWebCenterContext();
			
            // 1. check permission, user is a project  member or not. 
            // 2. there are 2 scenario
            //    . user is not a project member, the projectID is a "project template"
            //    . user is a project PM
            _setupUtil.validateProject(userIdentity,projectId,(short) 1);
        }
        catch(WebCenterRemoteException ex){
			try{
				// check project is project template 
				TemplateDB templateDB = new TemplateDB();
				if (!templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(),projectId)){
					
					// if app reach here, then user is indeed not a project member
					_setupUtil.releaseConnections();
					throw ex;
				}
			    // if app reach here it means  project is a project template 
			    // now check is user is a PM.
			_setupUtil.validateProjectMgr(userIdentity);
			}
			catch(WebCenterRemoteException x){
				_setupUtil.releaseConnections();
				throw x;
			}
			catch(SQLException x){
				_setupUtil.releaseConnections();
				// As above, a SQL failure in the template check surfaces as the original
				// validation error ex.
				throw ex;
	    	}
			catch (Exception x) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		}
        }
		catch (Exception ex) {
	           _setupUtil.releaseConnections();
	           throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	        }
		
		Vector<ProjectHistoryView> list= new Vector<ProjectHistoryView>();
		
		try {
		    
			ProjectHistoryMgrDB db = new ProjectHistoryMgrDB();
			
			
			db.loadProjectHistory(_setupUtil.getWebCenterContext(), projectId, list, filterList, sortOrder, isOrderDesc,false);
		}
		catch (IllegalArgumentException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex) {

			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally { 
	    	_setupUtil.releaseConnections();
		}
		
		    // Unlike the other list methods, this returns the vector even when it is empty, never
		    // null.
		    return list;			
		}

}

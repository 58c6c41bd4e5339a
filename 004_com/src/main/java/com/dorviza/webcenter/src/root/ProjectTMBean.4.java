package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectDocFolderView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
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

/**
 * Stateless session bean for project operations. Each operation is
 * guarded by user identity and project checks.
 */
@Stateless(mappedName="webcenter/ejb/ProjectTM")
@LocalBean
@Remote(ProjectTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectTMBean implements ProjectTM{
	private static final Logger _logger = LogMgr.getLogger(ProjectTMBean.class);
	/**
	 * Per-instance helpers. _setupUtil holds the WebCenter context set up at the start of each
	 * call, and every exit path calls releaseConnections.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected ProjectDB _projectDB = new ProjectDB();
	protected ProjectDocMgrDB _projDocMgrDB = new ProjectDocMgrDB();

	/**
	 * Returns the project's documents, keeping only those in folders the user passes validation
	 * for. Templates are readable by project managers only.
	 */
	public Vector<ProjectDoc> loadDocuments(String userIdentity, String projectID) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		// A database failure in the template check rethrows the original validation error,
		  		// not the SQL error.
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}

		// Only finalList is returned; list holds the unfiltered load.
		Vector<Folder> folderList = new Vector<Folder>();
		final Hashtable<String, Boolean> folderTableWithPermission = new Hashtable<String, Boolean>();
		Vector<ProjectDoc> list = new Vector<ProjectDoc>();
		Vector<ProjectDoc> finalList = new Vector<ProjectDoc>();
		boolean retval = false;
		
		try{
			retval = _projectDB.loadFolders(_setupUtil.getWebCenterContext(), projectID, folderList, null);
			
			//Check if a user has permission on each folder
			FetchHandler fh = new FetchHandler();
			// The consumer and error handler below fill folderTableWithPermission, and the table
			// is read only after fh.loadAllAndGet. Keep that call ahead of the document filtering.
			FetchResult< Void> fetchResult = FetchResult.nop();
			
			if(folderList != null && folderList.size() > 0){
				
				for(int i=0; i<folderList.size(); i++){
		    		Folder folder = (Folder)folderList.get(i);
		    		// Declared final so the anonymous consumer and error handler can capture it;
		    		// each callback records the result under its own folder ID.
		    		final String folderID = folder.getObjectID();
		    		//Record whether the user passes the folder validation
		    		_setupUtil.validateFolder(fh, userIdentity, projectID, folderID, (short) 1)
		    		.consume(new FetchConsumer<Void>() {

						@Override
						public void withResult(Void item) throws Exception {
							folderTableWithPermission.put(folderID, true);
						}
					}).errorsHandle(new FetchErrorHandler() {
						
						@Override
						public void handleError(Exception x) {
							// A folder that fails validation is stored as false. A folder never
							// entered in the table reads back as null, and both drop that folder's
							// documents.
							folderTableWithPermission.put(folderID, false);
						}
					});
				}
			}
			fh.loadAllAndGet(fetchResult);
			
			//Add root folder permission as true
			folderTableWithPermission.put("0", true);
			
			// This overwrites retval from loadFolders, so only the document load decides whether
			// the method returns null.
			retval = _projectDB.loadDocuments(_setupUtil.getWebCenterContext(), projectID, list);
					        		        	
	        //Keep only documents in folders the user has permission on
	        if(list != null && list.size() > 0){
	    	    for(int i=0; i<list.size(); i++){
		    		ProjectDoc elem = (ProjectDoc)list.get(i);
		    		Boolean permission = folderTableWithPermission.get(elem.getFolderID());
		    		if(permission != null && permission){
		    			finalList.addElement(elem);
		    		}
		    	}
	        }
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		
		// Returns null when the document load reports false, even if finalList has entries. An
		// empty finalList is returned as is.
		if(retval)
		   return finalList;
		else
		   return null;
	}
	
	/**
	 * Same access rules as loadDocuments, but without per-folder filtering; the filter list goes
	 * straight to the loader. Returns null when the load reports false.
	 */
	public Vector<DocVersionCheckoutView> loadDocFolderViewList(String userIdentity, String projectID, 
				Vector<Criteria> filterList) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		Vector<DocVersionCheckoutView> list = new Vector<DocVersionCheckoutView>();
		boolean retval = false;
		
		try{
			retval = _projDocMgrDB.loadDocuments(_setupUtil.getWebCenterContext(), projectID, list, filterList);			
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		
		if(retval)
			return list;
		else
			return null;
	}
	
	/**
	 * Returns the versions of docID limited to projectID by the criteria below, or null when there
	 * are none. Never an empty vector.
	 */
	public Vector<DocVersionView> loadDocVersionViewWithProjectByDocID(String userIdentity, String projectID,
			String docID) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		        try {
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		    catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		    catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		    catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		Vector<DocVersionView> list = new Vector<DocVersionView>();
		DocVersionMgrDB versionMgrDB = new DocVersionMgrDB();
		
		try{
			// The loader takes a list of IDs; a one-element list holds the single docID.
			Vector<String> docIDs = new Vector<String>();
			docIDs.addElement(docID);
			// restrict the versions to the given project
			Vector<Criteria> filterList = new Vector<Criteria>();
			Criteria criteria = new Criteria();
			criteria.setCategory(11);
			criteria.setField(1);
			criteria.setFromValue(projectID);
			filterList.addElement(criteria);
			versionMgrDB.loadDocVersionViewWithProjectListByDocIDs(_setupUtil.getWebCenterContext(), docIDs, list, filterList);			
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		
		// Null, not an empty vector, signals that no versions were found.
		if((list != null) && (list.size() > 0))
			return list;
		else
			return null;
	}
	
	  /**
     * Reset thumbnail of project to blank.
     * 
     * @param userIdentity The identity tag which has the current session user.
     * @param project The project for modification.
     * @throws WebCenterRemoteException
     */
	public void resetThumbnail(String userIdentity, Project project) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");			
		}
		if(null == project){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
			"Invalid Project parameter");			
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProjectMgr(userIdentity, project.getObjectID(), (short) 3, project);
			
			ProjectDB projectDB = new ProjectDB();
			projectDB.setProjectThumbnail(_setupUtil.getWebCenterContext(), project.getObjectID(), "");
		}
		catch(WebCenterRemoteException ex){
			_setupUtil.releaseConnections();
			throw ex;
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		finally{
			_setupUtil.releaseConnections();
		}
	}
	
    /**
     * Defaults allowPMs to true, so project managers may read templates.
     */
    public Vector<ProjectDocFolderView> loadDocumentTemplates(String userIdentity, String projectID, Vector<Criteria> filterList) 
    				throws WebCenterRemoteException{
    	return loadDocumentTemplates(userIdentity, projectID, filterList, true);
    }
    
	/**
	 * Documents come from the project's document template library, not from projectID itself.
	 * Returns null when the project has no library ID, when the library has no documents, or when
	 * the load reports false.
	 */
	public Vector<ProjectDocFolderView> loadDocumentTemplates(String userIdentity, String projectID, Vector<Criteria> filterList, 
					boolean allowPMs) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates and if they request it
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID) && allowPMs){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			// Unlike the other loaders, a failed project check returns an empty vector
		  			// here, not an error. Callers must tell this apart from the null returned
		  			// below.
		  			return new Vector<ProjectDocFolderView>();
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}

		
		Vector<ProjectDocFolderView> list = new Vector<ProjectDocFolderView>();
		boolean retval = false;
		
		try{			
			try{				
				boolean isTempDocLibTemplate = true; 
				Project project = new Project();
				_projectDB.load(_setupUtil.getWebCenterContext(), projectID, project); 
				
				if(project != null && project.isLoaded()){
					String templateProjectID = project.getDocTemplateLibraryID();
					
					if(StringUtils.checkForValue(templateProjectID)){
						AccessControlObject aco = null;
						// The access control object is needed for the per-folder permission
						// lookups below. A null result is thrown, and the catch for Exception
						// below wraps it as UNKNOWN_EXCEPTION.
						aco = AccessControlMgr.getInstance().authenticate(userIdentity);
						
						if(null == aco){
							InvalidIdentityRemoteException exception = new InvalidIdentityRemoteException("Identity tag not valid");
							_logger.log(Level.SEVERE, "ProjectTMBean:loadDocumentTemplates",exception);
							throw exception;
						}
						
						retval = _projectDB.loadDocuments(_setupUtil.getWebCenterContext(), templateProjectID, list, filterList);			
						// Returning from inside the try still runs the outer finally, so
						// connections are released.
						if(VectorUtils.isEmptyOrNull(list))
							return null;
	
						//Get isTemplate property of template library project
						project = new Project();
						_projectDB.load(_setupUtil.getWebCenterContext(), templateProjectID, project); 
						
						// If the library project fails to load, isTempDocLibTemplate stays true
						// and the download check is skipped.
						if(project != null && project.isLoaded())
							isTempDocLibTemplate = project.isTemplate(); 
							
						//Remove documents from the list if user does not have right permission on template library project
						for(int i = list.size() - 1; i >=0 ; i--){
							boolean doRemoveAll = false;
							ProjectDocFolderView folderView = (ProjectDocFolderView)list.elementAt(i);
							if(folderView != null){
								Vector<DocVersionView> documentList = folderView.getDocVersionCheckoutList();
								// Folders with a null or empty document list are neither checked
								// nor removed, so they stay in the result.
								if(!VectorUtils.isEmptyOrNull(documentList)){
									//Get Download permission for the template project
									if(!isTempDocLibTemplate){
										Permission curFolderUserPermission = null;
										String curFolderID = folderView.getFolder().getObjectID();
										// A blank folder ID or the root folder "0" falls back to
										// the project-level permission on the library.
										if(StringUtils.checkForValue(curFolderID) && !curFolderID.equalsIgnoreCase("0")){
											curFolderUserPermission = _setupUtil.getFolderPermission(aco, templateProjectID, curFolderID);
										}else{
											curFolderUserPermission = _setupUtil.getProjectPermission(aco, templateProjectID);
										}
										
										if(curFolderUserPermission != null){										
											if(!curFolderUserPermission.isDownload())
												doRemoveAll = true;
										}else{
											// No permission object counts as no download right,
											// and the whole folder is dropped.
											doRemoveAll = true;
										}
									}
									
									if(doRemoveAll){
										list.remove(i);
									}else{
										//Drop documents of the excluded document type
										for(int j = documentList.size() - 1; j >= 0; j--){
											DocVersionCheckoutView docVersionView = (DocVersionCheckoutView)documentList.elementAt(j);
											// The type ID is compared case-insensitively. Matching
											// documents are removed from the folder's own list in
											// place.
											if(docVersionView.getDocVersion().getDocTypeID().equalsIgnoreCase("00001_0000000014")){
												documentList.remove(j);
											}
										}
										
										// Drop the folder once every document in it has been
										// filtered out.
										if(documentList.isEmpty())
											list.remove(i);
									}
								}
							}
						}
					}
				}
			}
			catch(IllegalArgumentException ex){
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
			}
			catch(SQLException ex){
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			}
			catch(Exception ex){
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		}
		finally{
			_setupUtil.releaseConnections();
		}
		
		// retval is still false when the project has no library ID, so that case also returns
		// null.
		if(retval)
			return list;
		else
			return null;
	}
	
	/**
	 * Returns whatever the loader yields, which may be null. No retval check here.
	 */
	public ProjectDocFolderView loadDocumentsByApproval(String userIdentity, String projectID, Vector<Criteria> filterList) throws WebCenterRemoteException{
		// validate parameters
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		
		// setup WebCenter context & validate user identity
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		TemplateDB templateDB = new TemplateDB();
		  		// only PM can load project templates
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		ProjectDocFolderView resultView = null;
		try{
			resultView = _projDocMgrDB.loadDocumentsByApproval(_setupUtil.getWebCenterContext(), projectID, filterList);			
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		return resultView;
	}
	
	/**
	 * Always returns a vector, possibly empty, once access is granted; never null.
	 */
	public Vector<ProjectCharacteristic> loadProjectCharacteristics(String userIdentity, String projectID) throws WebCenterRemoteException{
		if(null == userIdentity || 0 == userIdentity.length()){
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"Invalid User Identity parameter");
		}
		try{
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
		}
		// If the project is not an active project, it might be a project template
		catch (WebCenterRemoteException ex){
		  	try {
		  		TemplateDB templateDB = new TemplateDB();
		  		if(templateDB.isProjectTemplate(_setupUtil.getWebCenterContext(), projectID)){
		  			_setupUtil.validateProjectMgr(userIdentity);
		  		}else{
		  			_setupUtil.releaseConnections();
		  			throw ex;
		  		}
			}
		  	catch(WebCenterRemoteException x){
		  		_setupUtil.releaseConnections();
		  		throw x;
		  	}
		  	catch(SQLException x){
		  		_setupUtil.releaseConnections();
		  		throw ex;
		  	}
		  	catch(Exception x){
		  		_setupUtil.releaseConnections();
		  		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, x);
		  	}
		}
		catch(Exception ex){
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);	
		}
		
		Vector<ProjectCharacteristic> list = new Vector<ProjectCharacteristic>();
		try{
			_projectDB.loadProjectCharacteristics(_setupUtil.getWebCenterContext(), projectID, list);
		}
		catch(IllegalArgumentException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		finally{
			_setupUtil.releaseConnections();
		}
		return list;
	}
}

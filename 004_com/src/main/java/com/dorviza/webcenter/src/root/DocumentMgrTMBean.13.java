package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.chili.CHILIBean;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless bean with bean-managed transactions, so cleanup commits and rolls back explicitly
 * through SubTransaction.
 */
@Stateless(mappedName="webcenter/ejb/DocumentMgrTM")
@LocalBean
@Remote(DocumentMgrTM.class)
@TransactionManagement(value=TransactionManagementType.BEAN)

public class DocumentMgrTMBean implements DocumentMgrTM, Cleanable
{  
	/**
	 * Shared by the methods of one bean instance. Each method sets up the context and releases
	 * connections before it returns or throws.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	private static final Logger _logger =LogMgr.getLogger(DocumentMgrTMBean.class);
	
   	@EJB
    private CHILIBean CHILIBean;
   	
	/**
	 * Deletes view files of older versions of a document and keeps the newest nr_versions_to_keep.
	 * A non-empty identity and a successful validateDocCombined are required before anything is
	 * loaded.
	 */
	public boolean cleanUpPreviousViews(String userIdentity, String documentID, int nr_versions_to_keep) throws WebCenterRemoteException
	{
	 	if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid User Identity parameter");
	 	}
	 	
	 	// Uses its own EjbSetup rather than _setupUtil and, unlike the other methods, calls
	 	// setupEnvironment before setting up the context.
	 	EjbSetup setupUtil = new EjbSetup();
	 	try
	 	{	
	 		setupUtil.setupEnvironment();
	 		setupUtil.setupWebCenterContext();
	 		
	 		setupUtil.validateDocCombined(userIdentity, documentID, (short) 1);
	 		DocVersion docVersion = loadLatestVersion(userIdentity, documentID);
			
	 		short current_version = docVersion.getVersionCounter();
	 		
	 		// Nothing to delete when there are no more versions than are kept, e.g. current
	 		// version 3 with 3 to keep.
	 		if(current_version<=nr_versions_to_keep)
	 		{
	 			return true;
	 		}
	 		
	 		Vector docVersionList = loadVersionList(userIdentity, documentID);
	 		
	 		// An empty version list after the latest version was found reports false, unlike the
	 		// early return above.
	 		if(docVersionList==null||docVersionList.size()==0)
	 		{
	 			return false;
	 		}
	 		
	 		for(int i=0; i<docVersionList.size(); i++)
	 		{
	 			DocVersion tempDocVersion = (DocVersion)docVersionList.elementAt(i);
	 			short version_counter = tempDocVersion.getVersionCounter();
	 			
	 			if(docVersion.getPDFForProofing()==1)
	 				continue;
	 			
	 			// Keeps the newest nr_versions_to_keep versions. With current version 10 and 3 to
	 			// keep, views of versions 1 to 7 are deleted and 8 to 10 stay. With 0 to keep,
	 			// every version up to the current one matches.
	 			if(version_counter<=current_version-nr_versions_to_keep)
	 			{
	 				DocVersionViewMgr.deleteViewFiles(setupUtil.getWebCenterContext(), tempDocVersion.getObjectID());
	 			}
	 			
	 		}
	 	} 
	 	catch(WebCenterRemoteException ex)
	 	{
	 		setupUtil.releaseConnections();
	 		throw ex;
	 	}
	 	catch(Exception ex)
	 	{
	 		setupUtil.releaseConnections();
    		throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex); 
	 	}
	 	finally
	 	{
	 		setupUtil.releaseConnections();
	 	}
	 	
	 	return true;
	}

	/**
	 * Identity and document access are checked first. This try releases connections itself on
	 * failure because the finally of the second try is never reached from here.
	 */
	public Permission loadEffectiveDocUserPermission(String userIdentity, String docID) throws WebCenterRemoteException
	{		
	  	if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid User Identity parameter");
	 	}
	  	
        try
        { 
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docID, (short) 1); 
        } 
        catch(WebCenterRemoteException ex)
        {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch(Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
        }
		 	
		 	// From here on, the finally releases connections on every path.
		 	Permission perm = null;
		 	
	        try
	        { 
            AccessControlObject aco  = AccessControlMgr.getInstance().authenticate(userIdentity);
	    	if (null==aco)
	    	{
	    		_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "loadEffectiveDocUserPermission", "INVALID_IDENTITY_TAG");
	    		throw new InvalidIdentityRemoteException("Identity tag not valid");
	    	}
			perm = _setupUtil.getDocPermission(aco, docID);
		 	} 
		 	catch(IllegalArgumentException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		 	}
		 	catch(SQLException ex)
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

	/**
	 * Same two-stage pattern as loadEffectiveDocUserPermission, but access is validated against a
	 * document version ID.
	 */
	public Permission loadEffectiveDocVersionUserPermission(String userIdentity, String docVersionID) throws WebCenterRemoteException
	{	
		if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid User Identity parameter");
	 	}
		 	
            try
            { 
                _setupUtil.setupWebCenterContext();
                _setupUtil.validateDocVersionCombined(userIdentity, docVersionID, (short) 1); 
            } 
            catch(WebCenterRemoteException ex)
            {
                _setupUtil.releaseConnections();
                throw ex;
            }
            catch(Exception ex)
            {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
            }
		 		
		 	Permission perm = null;
		 	
		 	try
	        { 
				AccessControlObject aco  = AccessControlMgr.getInstance().authenticate(userIdentity);
		    	if (null==aco)
		    	{
		    		 _logger.logp(Level.SEVERE, "DocumentMgrTMBean", "loadEffectiveDocVersionUserPermission", "INVALID_IDENTITY_TAG");
		    		throw new InvalidIdentityRemoteException("Identity tag not valid");
		    	}
				perm = _setupUtil.getDocVersionPermission(aco, docVersionID);
	    	 	
		    }
		 	catch(IllegalArgumentException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		 	}
		 	catch(SQLException ex)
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

	/**
	 * Returns the map built by _setupUtil.getDocPermissionsInProjects after the same identity and
	 * access checks as the single-permission loaders.
	 */
	public HashMap<String, Permission> getDocPermissionsInProjects(String userIdentity, String docID) throws WebCenterRemoteException
	{
		if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid User Identity parameter");
	 	}
	  	
	  	
        try
        { 
            _setupUtil.setupWebCenterContext();
            _setupUtil.validateDocCombined(userIdentity, docID, (short) 1); 
        } 
        catch(WebCenterRemoteException ex)
        {
            _setupUtil.releaseConnections();
            throw ex;
        }
        catch(Exception ex)
        {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
        }
		 	
		 	HashMap<String, Permission> permsMap = null;
		 	
	        try
	        { 
            AccessControlObject aco  = AccessControlMgr.getInstance().authenticate(userIdentity);
	    	if (null==aco)
	    	{
	    		_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "loadDocUserProjectPermissionsMap", "INVALID_IDENTITY_TAG");
	    		throw new InvalidIdentityRemoteException("Identity tag not valid");
	    	}
			permsMap = _setupUtil.getDocPermissionsInProjects(aco, docID);
		 	} 
	        catch(WebCenterRemoteException ex)
	        {
	        	throw ex;
	        }
		 	catch(IllegalArgumentException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		 	}
		 	catch(SQLException ex)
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
		 	 	
	
		 
		return permsMap;
	}
		
	/**
	 * Cleanable entry point. age and running are handed to the database cleanups. Only an
	 * SQLException from the context setup is caught here, as a connection failure.
	 */
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException 
	{
        try 
        {
            _setupUtil.setupWebCenterContext();
        } 
        catch (SQLException ex) 
        {
           	_setupUtil.releaseConnections();
           	throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
		// Every catch sets doRollback, so the finally rolls back only on failure. Connections are
		// released on every path.
		SubTransaction tr = null;
		boolean doRollback = false;
		try 
		{
			tr = SubTransaction.getSubTransaction(_setupUtil.getWebCenterContext().getConnection());

			DocumentMgrDB dmDB = new DocumentMgrDB();
			// The version IDs are collected before DocumentMgrDB.cleanup runs, so the lookup sees
			// the documents as they were before that cleanup. The string argument is passed as it
			// stands.
			HashMap<String, Vector<String>> chiliDocsForRemovalMap = dmDB.getDocVersionIDsOfDocumentsThatCleanupRemoves(_setupUtil.getWebCenterContext(), age, 
																															"00001_0000000018");
			DocumentMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			tr.commit();
			
			// The to-do cleanup is skipped once running reads false.
			if (running.get())
			{
				UserToDoMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			}
			tr.commit();
			
			// CHILI assets are removed only after both commits. A failure here sets doRollback
			// after the database cleanup has already been committed.
			if (chiliDocsForRemovalMap != null) 
			{
				Iterator<String> documentIDsIterator = chiliDocsForRemovalMap.keySet().iterator();
				while (documentIDsIterator.hasNext()) 
				{
					String curDocumentID = documentIDsIterator.next();
					CHILIBean.removeChiliDocumentAssetsAndFonts(_setupUtil.getWebCenterContext(), curDocumentID);
					Vector<String> curDocumentListOfVersionIDs = chiliDocsForRemovalMap.get(curDocumentID);
					if (!VectorUtils.isEmptyOrNull(curDocumentListOfVersionIDs)) 
					{
						CHILIBean.removeChiliDocumentVersions(_setupUtil.getWebCenterContext(), curDocumentListOfVersionIDs);
					}
				}
			}
		} catch (WebCenterRemoteException ex) 
		{
			doRollback = true;
			throw ex;
		} catch (IllegalArgumentException ex) 
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex) 
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex) 
		{
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally 
		{
			if (tr != null && doRollback) 
			{
				try 
				{
					tr.rollback();
				} catch (Exception ex2) 
				{
					_logger.logp(Level.SEVERE, "DocumentMgrTMBean", "cleanup", ex2.getMessage());

				}
			}
			_setupUtil.releaseConnections();
		}

	}
	
	
 	/**
 	 * Same as the four-argument form with revision linking off.
 	 */
 	public DocVersionView loadDocVersionViewById(String userIdentity, String versionID, boolean filterOnPerm) throws WebCenterRemoteException
	{
 		return loadDocVersionViewById(userIdentity, versionID, filterOnPerm, false);
	}
 	
    public DocVersionView loadDocVersionViewById(String userIdentity, String versionID, boolean filterOnPerm, boolean linkDocVersionAccordingToRevision)  throws WebCenterRemoteException
    {
	 	Vector<String> versionIDs = new Vector<String>();
	 	versionIDs.add(versionID); 

	 	Vector<DocVersionView> result = loadDocVersionViewListByIds(userIdentity, versionIDs, false, filterOnPerm, linkDocVersionAccordingToRevision); 
	 	
	 	// Returns null when the version is missing or filtered out by permission.
	 	if(result.size()==1)
	 	{
	 		return result.get(0);
	 	}
	 	else
	 		return null;
    }   

	public Vector<DocVersionView> loadDocVersionViewListByIds(String userIdentity, Vector<String> versionIDs, boolean orderByName, boolean filterOnPerm, boolean linkDocVersionAccordingToRevision) throws WebCenterRemoteException
	{
	  	if(null==userIdentity||0==userIdentity.length())
	 	{
	 		throw new InvalidRemoteParameterException("Invalid user Identity parameter");
	 	}
	  	
	  	// The identity check lives here. The Local variant checks only that versionIDs is
	  	// non-empty, although permission filtering there still uses userIdentity.
	  	return loadDocVersionViewListByIdsLocal(userIdentity, versionIDs, orderByName, filterOnPerm, linkDocVersionAccordingToRevision);
	}
	    
 
	/**
	 * Loads views for the given version IDs, optionally filtered by the user's permissions and
	 * linked by revision. Returns them in request order unless orderByName is set. An empty or
	 * null ID list is rejected before any connection is set up.
	 */
	public Vector<DocVersionView> loadDocVersionViewListByIdsLocal(String userIdentity, Vector<String> versionIDs, boolean orderByName, boolean filterOnPerm, boolean linkDocVersionAccordingToRevision) throws WebCenterRemoteException
	{
	 	if(null==versionIDs||versionIDs.size()==0)
	 	{
	 		throw new InvalidRemoteParameterException("Invalid document id parameter");
	 	}
	 	
	 	try 
		 {
		 	_setupUtil.setupWebCenterContext();
		 } 
	 	catch (WebCenterRemoteException ex) 
		 {
		 	_setupUtil.releaseConnections();
		 	throw ex;
		 } 
	 	catch(Exception ex)
		 {
		 	_setupUtil.releaseConnections();
		 	throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		 }
	 	
	 	Vector<DocVersionView> versionList = new Vector<DocVersionView>();
	 	Vector<DocVersionView> finalList = null;

	 	try
	 	{
            ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
            // Revision linking switches to a different loader. The same flag is passed on to the
            // permission filter.
            if(linkDocVersionAccordingToRevision){
            	projectDocMgrDB.loadProjectDocVersionsAccordingToRevisions(_setupUtil.getWebCenterContext(), versionIDs, versionList);
            }
            else{
            	projectDocMgrDB.loadProjectDocVersionViewListByIds(_setupUtil.getWebCenterContext(), versionIDs, versionList);
            }
	        if (filterOnPerm)
	        {
	        	finalList = filterDocVersionView(userIdentity, versionList, linkDocVersionAccordingToRevision);
	        }
	        else
	        {
	        	finalList = versionList;
	        }
	        
	        // restore the order of the requested ids
	        if(finalList != null && finalList.size() > 1 && !orderByName){
	          	// Views are keyed by object ID and rebuilt in the order of versionIDs. Requested
	          	// IDs with no loaded view, including ones dropped by permission filtering, are
	          	// left out, and an ID requested twice yields its view twice. For one element or
	          	// with orderByName set, the loader's order is kept.
	          	Hashtable<String, DocVersionView> lookup = new  Hashtable<String, DocVersionView>();  
	        	for(int i = 0; i < finalList.size(); i++){
	        		DocVersionView doc = (DocVersionView)finalList.elementAt(i);
	        		lookup.put(doc.getDocVersion().getObjectID(), doc);
	        	}
	        	finalList = new Vector<DocVersionView>();
	        	for(int i = 0; i < versionIDs.size(); i++){
	        		Object o = lookup.get((String)versionIDs.get(i)); 
	        		if(o != null)
	        			finalList.add((DocVersionView)o);
	        		
	        	}
	        		
	        }
	 	}
	 	catch(IllegalArgumentException ex)
	 	{
	 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
	 	}
	 	catch(SQLException ex)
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
	 	
	 	return finalList;
	}
	    
	   /**
	    * Returns null when the version is missing or filtered out by permission. A single ID is
	    * never reordered.
	    */
	   public DocVersionView loadProjectLastDocVersionViewById(String userIdentity, String versionID,  boolean filterOnPerm)  throws WebCenterRemoteException
	    {
		 	Vector<String> versionIDs = new Vector<String>();
		 	versionIDs.add(versionID); 
	
		 	Vector<DocVersionView> result = loadProjectLastDocVersionViewListByIds(userIdentity, versionIDs, false, filterOnPerm); 
		 	
		 	if(result.size()==1)
		 	{
		 		return result.get(0);
		 	}
		 	else
		 		return null;
	    }   

	    /**
	     * Passes orderByName as true, so no reordering to request order is done.
	     */
	    @SuppressWarnings("unchecked")
		public Vector<DocVersionView> loadProjectLastDocVersionViewListByIds(String userIdentity, Vector<String> versionIDs, boolean filterOnPerm) throws WebCenterRemoteException
		{
			return loadProjectLastDocVersionViewListByIds(userIdentity, versionIDs, true, filterOnPerm);
		}
	    
	    
	    /**
	     * Like loadDocVersionViewListByIds without revision linking, but it checks both the
	     * identity and the ID list itself.
	     */
	    @SuppressWarnings("unchecked")
		public Vector<DocVersionView> loadProjectLastDocVersionViewListByIds(String userIdentity, Vector versionIDs, boolean orderByName, boolean filterOnPerm) throws WebCenterRemoteException
		{
		  	if(null==userIdentity||0==userIdentity.length())
		 	{
		 		throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		 	}
		 	
		 	if(null==versionIDs||versionIDs.size()==0)
		 	{
		 		throw new InvalidRemoteParameterException("Invalid document id parameter");
		 	}
		 	
		 	Vector<DocVersionView> versionList = new Vector<DocVersionView>();
		 	Vector<DocVersionView> finalList = null;
		 	try
		 	{
		 		_setupUtil.setupWebCenterContext();
		 	}
		 	catch(Exception ex)
		 	{
		 		_setupUtil.releaseConnections();
		 		throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		 	}
		 	
		 	try
		 	{
                ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
                projectDocMgrDB.loadProjectDocVersionViewListByIds(_setupUtil.getWebCenterContext(), versionIDs, versionList);
		        if (filterOnPerm)
		        {
		        	finalList = filterDocVersionView(userIdentity, versionList, false);
		        }
		        else
		        {
		        	finalList = versionList;
		        }
		        
		        // restore the order of the requested ids
		        if(finalList != null && finalList.size() > 1 && !orderByName){
		        	// Same reordering as in loadDocVersionViewListByIdsLocal: the order of
		        	// versionIDs wins, and unmatched IDs are dropped.
		        	Hashtable  lookup = new  Hashtable();  
	        		for(int i = 0; i < finalList.size(); i++){
	        			DocVersionView doc = (DocVersionView )finalList.elementAt(i);
	        			lookup.put(doc.getDocVersion().getObjectID(), doc);
	        		}
	        		finalList = new Vector();
	        		
	        		for(int i = 0; i < versionIDs.size(); i++){
	        			Object o = lookup.get((String)versionIDs.get(i)); 
	        			if(o != null)
	        				finalList.add((DocVersionView)o);
	        			
	        		}
		        }
		        
		 	}
		 	catch(IllegalArgumentException ex)
		 	{
		 		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		 	}
		 	catch(SQLException ex)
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
		 	
		 	return finalList;
		}

}

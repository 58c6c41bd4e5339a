/*
 * A stateless bean with bean-managed transactions stores and queries autonaming settings for each
 * pair of project and document type. Each remote method checks the user identity, sets up the
 * shared context in _setupUtil, hands the work to DocTypeAutonamingDB and releases connections in
 * finally. Errors are mapped the same way throughout: IllegalArgumentException becomes an
 * ILLEGALARGUMENTEXCEPTION_TAG error, WebCenterRemoteException passes through unchanged, and any
 * other exception becomes CONNECTIONFAILURE_TAG. The overload of save that takes a context does
 * the insert-or-update, and the remote save calls it.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.InvalidRemoteParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/DocAutoNameTM")
@LocalBean()
@Remote(DocAutoNameTM.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class DocAutoNameTMBean implements DocAutoNameTM {
	/**
	 * Each remote call sets up the web center context on this helper before reading it with
	 * getWebCenterContext, and releases its connections in finally.
	 */
	protected EjbSetup          _setupUtil = new EjbSetup();
	protected DocTypeListDB     _objectMgrDB = new DocTypeListDB();

	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			// Wrapping the failure in the unchecked EJBException makes bean creation fail instead
			// of leaving an instance whose environment was never set up.
			throw new EJBException(ex);
		}
	}

	public DocTypeAutonaming save(String userIdentity, DocTypeAutonaming object) throws WebCenterRemoteException {
		// A null or empty identity is rejected before any context is set up, so there are no
		// connections to release yet.
		if ((null == userIdentity) || (0 ==userIdentity.length())) {
			throw new InvalidRemoteParameterException( "INVALIDPAREMETEREXCEPTION_TAG","Invalid user Identity parameter");
		}
		if (null == object) {
			throw new InvalidRemoteParameterException( "INVALIDPAREMETEREXCEPTION_TAG","Invalid DocTypeAutonaming object parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
            // Only an administrator may save. This check runs after the context is set up, so its
            // failure still reaches the finally block.
            EjbSetup.validateAdministrator(userIdentity);
            // The argument itself is returned; if a row was updated, its objectID now holds the
            // stored row's id.
            save(_setupUtil.getWebCenterContext(), object);
		} catch (IllegalArgumentException ex){
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
		} catch (WebCenterRemoteException ex){
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return object;
	}

	/**
	 * Saves the settings over the stored ones of the same project and document type, or as a new
	 * row, with the caller's context.
	 */
	public DocTypeAutonaming save(AppContext ctx, DocTypeAutonaming object) throws Exception {
            DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
            // A stored row counts as existing only when it is non-null and also reports isLoaded.
            DocTypeAutonaming docTypeAutonaming =  docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, object.getProjectID(), object.getDocTypeID());
            if ((docTypeAutonaming != null ) && ( docTypeAutonaming.isLoaded())) {
            	// Copying the stored objectID makes update overwrite that row rather than add a
            	// second row for the same project and document type.
            	object.setObjectID(docTypeAutonaming.getObjectID());
                docTypeAutonamingDB.update(ctx, object);
            } else {
            	// A new row gets the next id from the generator for the context's site.
            	String idString = ctx.getIdGenerator().getNextDocTypeAutoNamingIndex(ctx.getSiteID());
                docTypeAutonamingDB.insert(ctx, idString, object);
            }
            return object;
	}

	public Vector<DocTypeAutonaming>  findByProjectID(String  userIdentity, String projectID) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 ==userIdentity.length())) {
			throw new InvalidRemoteParameterException( "INVALIDPAREMETEREXCEPTION_TAG","Invalid user Identity parameter");
		}
        // A null result from authenticate is reported the same way as an empty identity.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new InvalidRemoteParameterException("INVALIDPAREMETEREXCEPTION_TAG", "Invalid user Identity parameter");
        }
        Vector<DocTypeAutonaming> list = null;
     	try {
    		_setupUtil.setupWebCenterContext();
    		// Project access is checked only when projectID is in ID format; any other value goes
    		// straight to the load.
    		if (IdGenerator.isIDFormat(projectID)) {
    			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
    		}
    		DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
    		// An empty Optional is turned into null, which selects the default settings below.
    		list = docTypeAutonamingDB.loadByProjectID(_setupUtil.getWebCenterContext(), projectID).orElse(null);
            if (list == null) {
                // With no stored settings, the project's default settings are created and returned
                // in their place.
                list = docTypeAutonamingDB.initializeDefaultDocTypeSettings(_setupUtil.getWebCenterContext(), projectID);
            }
        } catch (IllegalArgumentException ex) {
    		throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
    	} catch (WebCenterRemoteException ex){
    		throw ex;
    	} catch (Exception ex) {
    		throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    	} finally {
    		_setupUtil.releaseConnections();
    	}
    	return list;
	}

	public boolean isProjectUsingAutonamingForDocType(String  userIdentity, String projectID, String docTypeId) throws WebCenterRemoteException {
		boolean isUsingAutonaming = false;
		if ((null == userIdentity) || (0 ==userIdentity.length())) {
			throw new InvalidRemoteParameterException( "INVALIDPAREMETEREXCEPTION_TAG","Invalid user Identity parameter");
		}
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (aco == null) {
            throw new InvalidRemoteParameterException("INVALIDPAREMETEREXCEPTION_TAG", "Invalid user Identity parameter");
        }
		// Unlike findByProjectID, both ids must be in ID format here, or the call fails before any
		// context is set up.
		if (!IdGenerator.isIDFormat(docTypeId) || !IdGenerator.isIDFormat(projectID)) {
			throw new InvalidRemoteParameterException( "INVALIDPAREMETEREXCEPTION_TAG","Invalid projectID or docTypeId");
		}
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectID, (short) 1);
            DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
            isUsingAutonaming = docTypeAutonamingDB.isProjectUsingAutonamingForDocType(_setupUtil.getWebCenterContext(), projectID, docTypeId);
        } catch (IllegalArgumentException ex) {
    		throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
    	} catch (WebCenterRemoteException ex){
    		throw ex;
    	} catch (Exception ex) {
    		throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    	} finally {
    		_setupUtil.releaseConnections();
    	}
    	return isUsingAutonaming;
	}

}

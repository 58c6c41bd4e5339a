/*
 * Implements a stateless EJB that saves, finds, marks as deleted and batch-updates the status of
 * document types, and lists them with their auto-naming settings. Every method except the listing
 * follows the same order. It rejects an empty user identity, sets up a context through _setupUtil
 * and validates the user against a permission code. It then runs the work through _docTypeDB,
 * committing or rolling back in a bean-managed transaction, and releases connections in a finally
 * block. Failures reach the caller as WebCenterRemoteException carrying a tag string.
 */
package com.dorviza.webcenter.src.root;

import java.util.List;
import java.util.ArrayList;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Remote(DocTypeTM.class)
@Stateless(mappedName="webcenter/ejb/DocTypeTM")
public class DocTypeTMBean implements DocTypeTM {
	/**
	 * Holds the context and connection that each call sets up with setupWebCenterContext and must
	 * hand back with releaseConnections; every exit path after setup calls releaseConnections.
	 */
	protected EjbSetup _setupUtil;
	/**
	 * Performs the reads and writes for save, findById, markAsDeleted and changeStatus, receiving
	 * the context as an argument on each call.
	 */
	protected DocTypeDB _docTypeDB;
	
	//------------------------------------------------------------------------------------------//
	public DocTypeTMBean() {
		// Both helpers are only constructed here; environment setup waits until ejbCreate.
		_setupUtil = new EjbSetup();
		_docTypeDB = new DocTypeDB();
	}
	
	//------------------------------------------------------------------------------------------//
	@PostConstruct
	public void ejbCreate() throws CreateException{
		// Any setup failure is printed and rethrown as EJBException, so the failure propagates out
		// of instance creation.
		try { _setupUtil.setupEnvironment(); }
		catch (Exception ex) { System.out.println("While creating Bean " + ex.getMessage()); throw new EJBException(ex); }
	}

	//------------------------------------------------------------------------------------------//
	public DocType save(String userIdentity, DocType object) throws WebCenterRemoteException {
		// validate
		if ( (null == userIdentity) || (0 == userIdentity.length()) )
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		
		// check authorization and permission
		try { _setupUtil.setupWebCenterContext(); }
		catch (SQLException ex) { 
			// Setup failed part way, so whatever was acquired is released before reporting
			// CONNECTIONFAILURE_TAG.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()); 
		}
		try { 
			// The same isLoaded flag picks the permission code (3 for an existing record, 2 for a
			// new one) and, below, update versus insert.
			if (object.isLoaded())
				_setupUtil.validateUser(userIdentity, (short) 22, (short) 3);			
			else
				_setupUtil.validateUser(userIdentity, (short) 22, (short) 2);
		}
		catch (WebCenterRemoteException ex) { _setupUtil.releaseConnections(); throw ex; }
		
		// save
		boolean doRollback = false;
		try {
			// generate ID if new object
			String id = "";
			if(object.isLoaded() == false) {
				// Only new objects get a generated ID, taken from the site's ID generator; for a
				// loaded object id stays empty and goes unused because update takes no id.
				id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDocTypeID(_setupUtil.getWebCenterContext().getSiteID());
			}
				
			// commit changes to the datastore
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			// Auto-commit was switched off just above, so the insert or update and the commit
			// below form one transaction.
			if (object.isLoaded())
				_docTypeDB.update(_setupUtil.getWebCenterContext(), object);
			else							
				_docTypeDB.insert(_setupUtil.getWebCenterContext(), id, object);
			// The object is marked as updated after the datastore write succeeds and before the
			// commit.
			object.successfulUpdate();
			// Commit is reached only if nothing threw; every catch sets doRollback and maps the
			// exception to a tag.
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex) { doRollback = true; throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage()); }
		catch (SQLException ex) { doRollback =  true; throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage()); }
		catch (Exception ex) { doRollback = true; throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()); }
		finally {
			// A failing rollback is only logged, so the mapped exception from the catch block
			// still reaches the caller.
			if (doRollback) {
				try { _setupUtil.getWebCenterContext().getConnection().rollback(); }
				catch (Exception ex) { LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save", ex.getMessage()); }
			}
			// Runs on success and failure alike.
			_setupUtil.releaseConnections();
		}
		
		// Returns the same instance that was passed in, changed in place by the insert or update.
		return object;
	}
	
	//------------------------------------------------------------------------------------------//
	/**
	 * Every document type that is not deleted, in display order, with its system auto-naming
	 * settings, read with the caller's context.
	 */
	public List<DocTypeWrapper> getDocTypeConfiguration(AppContext ctx) throws SQLException {
		// Uses the caller's context and neither validates a user nor releases connections, so the
		// caller owns the connection and its lifetime.
		try {
			Vector<DocType> docTypes = new Vector<>();
			new DocTypeListDB().loadList(ctx, docTypes, null);
			DocTypeAutonamingDB autonamingDB = new DocTypeAutonamingDB();
			List<DocTypeWrapper> result = new ArrayList<>();
			// Each type needs its own auto-naming lookup with a null project ID, so a list of 10
			// types costs 11 loads in total.
			for (DocType docType : docTypes)
				result.add(new DocTypeWrapper(docType, autonamingDB.loadByProjectIDDocTypeID(ctx, null, docType.getObjectID())));
			return result;
		}
		catch (SQLException | WebCenterRemoteException ex) { throw ex; }
		catch (Exception ex) { throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex); }
	}

	/**
	 * Read-only lookup: no transaction is opened, so there is nothing to roll back.
	 */
	public DocType findById(String userIdentity, String objectId) throws WebCenterRemoteException  {
		// validate the params
		if ( (null == userIdentity) || (0 == userIdentity.length()) )
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		// create the object 
		DocType object = new DocType();
		// check authorization and permission
		try { _setupUtil.setupWebCenterContext(); }
		catch (SQLException ex) { 
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()); 
		}
		// Reads are validated with permission code 1.
		try { _setupUtil.validateUser(userIdentity, (short) 22, (short) 1); }
		catch (WebCenterRemoteException ex) { _setupUtil.releaseConnections(); throw ex; }
		
		// load fills the pre-built object in place; connections are released whether or not it
		// throws.
		try { _docTypeDB.load(_setupUtil.getWebCenterContext(), objectId, object); }
		catch (IllegalArgumentException ex) { throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage()); }
		catch (SQLException ex) { throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage()); }
		catch (Exception ex) { throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()); }
		finally { _setupUtil.releaseConnections(); }
		
		// An unknown ID is reported as null rather than as an exception, because load leaves the
		// object unloaded.
		if (object.isLoaded())
			return object;
		else
			return null;
	}

	//------------------------------------------------------------------------------------------//
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
		// validate the params
		if ( (null == userIdentity) || (0 == userIdentity.length()) )
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		
		// check authorization and permission
		try { _setupUtil.setupWebCenterContext(); }
		catch (SQLException ex) { 
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()); 
		}
		boolean doRollback = false;
		// Deletion is validated with permission code 4.
		try { _setupUtil.validateUser(userIdentity, (short) 22, (short) 4); }
		catch (WebCenterRemoteException ex) { _setupUtil.releaseConnections(); throw ex; }
		
		try { 
			// The single markAsDeleted call is wrapped in a transaction, so a failure rolls it
			// back before connections are released.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false); 
			_docTypeDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex) { doRollback = true; throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage()); }
		catch (SQLException ex) { doRollback =  true; throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage()); }
		catch (Exception ex) { doRollback = true; throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()); }
		finally {
			if (doRollback) {
				try { _setupUtil.getWebCenterContext().getConnection().rollback(); }
				catch (Exception ex) { LogMgr.getLogger().logp(Level.SEVERE, "DocTypeTMBean", "save", ex.getMessage()); }
			}
			_setupUtil.releaseConnections();
		}		
	}
	
	//------------------------------------------------------------------------------------------//

	@Override
	public void changeStatus(String userIdentity, Vector objectList) throws WebCenterRemoteException {
		// validate
		if (null == userIdentity || 0 == userIdentity.length()) {
			// Thrown before any setup, so there are no connections to release yet.
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}
		
		// check authorization and permission
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) { 
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()); 
		}

		boolean doRollback = false;
		try {
			// Status changes need the same permission code 3 that save uses for existing records.
			_setupUtil.validateUser(userIdentity, (short) 22, (short) 3);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		}
		
		try {
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			// A null or empty list still commits an empty transaction, so the call succeeds
			// without touching any rows.
			if(objectList != null && objectList.size() > 0) {
				for(int i=0; i < objectList.size(); i++) {
					// Every element must be a DocType; any other element causes a
					// ClassCastException, which the generic handler turns into
					// UNKNOWNEXCEPTION_TAG and a rollback.
					DocType object = (DocType) objectList.elementAt(i);
					// All changes share one transaction: with three items, a failure on the second
					// rolls back the first as well.
					_docTypeDB.changeStatus(_setupUtil.getWebCenterContext(), object.getObjectID(), object.isEnabled());					
				}
			}
			_setupUtil.getWebCenterContext().getConnection().commit();
			
		} catch (IllegalArgumentException e) {
	        doRollback = true;
	        LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatTMBean", "changeStatus", e.getMessage());
	        throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", e.getMessage());

	    } catch (SQLForeignKeyException e) {
	        // A foreign-key failure is reported as InUseException with CATEGORYINUSE_TAG rather
	        // than the generic SQL tag.
	        doRollback = true;
	        LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatTMBean", "changeStatus", e.getMessage());
	        throw new InUseException("CATEGORYINUSE_TAG", e.getMessage());

	    } catch (SQLException e) {
	        doRollback = true;
	        LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatTMBean", "changeStatus", e.getMessage());
	        throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", e.getMessage());

	    } catch (Exception e) {
	        doRollback = true;
	        LogMgr.getLogger().logp(Level.SEVERE, "DownloadFormatTMBean", "changeStatus", e.getMessage());
	        throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", e.getMessage());

	    } finally {
	        // Rollback happens only after a logged failure; an error during rollback is itself
	        // logged and swallowed.
	        if (doRollback) {
	        	try {
	        		_setupUtil.getWebCenterContext().getConnection().rollback();
	        	}
	        	catch (Exception ex) {
	        		LogMgr.getLogger().logp(Level.SEVERE, "DocTypeTMBean", "changeStatus", ex.getMessage());
	        	}
	        }
	        // Always releases connections, on success and after rollback.
	        _setupUtil.releaseConnections();
	    } // end finally
	}
}

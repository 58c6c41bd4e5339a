package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * This is the stateless bean which implements the WEBCENTER-API for favorite project objects
 * 
 */
@Stateless(mappedName="webcenter/ejb/FavoriteProjectTM")
@LocalBean @Remote(FavoriteProjectTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FavoriteProjectTMBean implements FavoriteProjectTM {

	protected EjbSetup _setupUtil = new  EjbSetup();

	protected FavoriteProjectDB _favoriteDB = new FavoriteProjectDB();

	/**
	 * Sets up the environment after the bean has been created
	 * 
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}
	
	/**
	 * Store the given object as a favorite in the DB.
	 * Create executes an insert 
	 * Update executes an update
	 * 
	 * @param userIdentity - Identify the user who calls this method
	 * @param object - Project object which has to be updated
	 * @return Project object after the operation performed
	 */
	@Override
	public Project save(String userIdentity, Project object)
			throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}

		boolean doRollback = false;
		try {
			_setupUtil.setupWebCenterContext();
			// If validation fails, the connection is released here because the second try block is
			// never entered.
			_setupUtil.validateProject(userIdentity, object.getObjectID(), (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			// Only the message is carried over into the remote exception, so the original stack
			// trace is not kept.
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
		}

		try{
			// Only an object that is not yet loaded draws a new ID. A loaded object keeps the
			// empty string, which update never receives. The ID is drawn before autocommit is
			// turned off.
			String id = "";
			if (!object.isLoaded()) {
				id = _setupUtil.getWebCenterContext().getIdGenerator().getNextFavoriteProjectID(_setupUtil.getWebCenterContext().getSiteID());
			}
			
			// With autocommit off, the insert or update stays uncommitted until the commit below.
			// Any exception sets doRollback, and the finally block then rolls back before
			// releasing the connection.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			if (object.isLoaded()) {
				_favoriteDB.update(_setupUtil.getWebCenterContext(), object);
			} else {
				_favoriteDB.insert(_setupUtil.getWebCenterContext(), id, object);
			}

			object.successfulUpdate();

			_setupUtil.getWebCenterContext().getConnection().commit();

		} catch(IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectTMBean", "save", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectTMBean", "save", ex.getMessage()); 
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally {
			// A failing rollback is only logged, so the exception already being thrown is the one
			// the caller receives.
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectTMBean", "save", ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
		return object;
	}

	/**
	 * Find an object of type Project using the object id
	 * 
	 * @param userIdentity - Identify the user who calls this method
	 * @param objectId - Primary key of the object which shall be returned
	 * @return Project Object which is represented by the given object ID
	 * 				null if no object could be found
	 */
	@Override
	public Project findById(String userIdentity, String objectId) throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}

		// load fills this fresh object in place. If it is still not loaded afterwards, no favorite
		// matched and the method returns null.
		Project object = new Project();

		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, objectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
		}

		try {
			_favoriteDB.load(_setupUtil.getWebCenterContext(), objectId, object);
		}
		catch(IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}

		if (object.isLoaded())
			return object;
		else
			return null;
	}

	/**
	 * Mark the instance as deleted in the DB
	 * 
	 * @param userIdentity - Identify the user who calls this method
	 * @param objectId - Primary key of the object which shall be marked as deleted
	 */
	@Override
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}

		boolean doRollback = false;
		try {
			_setupUtil.setupWebCenterContext();
			FavoriteProject object = new FavoriteProject();
			// The favorite is loaded first because validation needs the project ID it refers to,
			// not the favorite ID that was passed in. A favorite that is already deleted is
			// treated as missing.
			_favoriteDB.load(_setupUtil.getWebCenterContext(), objectId, object);
			if (null == object || object.isDeleted())
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", "Object does not exists.");

			_setupUtil.validateProject(userIdentity, object.getProjectID(), (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
		}

		try {
			// The soft delete gets its own transaction, opened only after the lookup and
			// validation above have passed.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

			_favoriteDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);

			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch(IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					LogMgr.getLogger().logp(Level.SEVERE, "FavoriteProjectTMBean", "markAsDeleted", ex2.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Check if a Project is in the favorite List for the given user and the oBjectID passed in
	 * 
	 * @param userIdentity - Identify the user who calls this method
	 * @param projectId - objectID of the Project which is check in the favorite list
	 * @return True if the projectID is in Favorite List
	 * 			false if the projectID is not in Favorite List
	 */
	@Override
	public boolean isProjectFavorite(String userIdentity, String projectId)throws WebCenterRemoteException {
		
		if(null == userIdentity || 0 == userIdentity.length()) {
			LogMgr.getLogger().severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}

	    boolean res = false;
	    try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateProject(userIdentity, projectId, (short) 1);
		} catch (WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (Exception x) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
		}

	    try{
	    	// The identity is resolved to a user ID only after the project has passed validation.
	    	AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
	    	final boolean applyDeletedFlag = true;
	    	FavoriteProject proj = _favoriteDB.findFavorite(_setupUtil.getWebCenterContext(), aco.getUserId(), projectId, applyDeletedFlag);
	    	// Even with applyDeletedFlag set, the result is checked for null, for loaded state and
	    	// for the deleted flag. A deleted favorite therefore counts as not a favorite.
	    	if ((proj != null) && (proj.isLoaded()) && (!proj.isDeleted())){
	    		res = true;
	    	}
	    } catch(IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return res;
	}
}

/*
 * Stateless EJB that writes and reads MgrCompanyVis records for remote and local callers.
 * MgrCompanyVisDB does the SQL work, and an EjbSetup supplies the context and connection for each
 * call. Each public method checks the caller identity, sets up the WebCenter context, checks
 * rights where it writes, does its DB work and releases the connections before returning or
 * throwing. Writes turn auto-commit off, commit on success and roll back in a finally block when a
 * caught exception set the rollback flag. Failures caught here reach the caller as a
 * WebCenterRemoteException whose tag names the kind of failure and which carries only the original
 * message.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions mean the container opens no transaction for these methods, so commit
 * and rollback are done by hand on the JDBC connection held by the context.
 */
@Stateless(mappedName = "webcenter/ejb/MgrCompanyVisTM")
@LocalBean
@Remote(com.dorviza.webcenter.src.root.MgrCompanyVisTM.class)
@TransactionManagement(TransactionManagementType.BEAN) 
public class MgrCompanyVisTMBean implements MgrCompanyVisTM {

	/**
	 * Holds the per-call WebCenter context and connection on the instance. This works because the
	 * container never runs two calls on one stateless bean instance at the same time.
	 */
	protected EjbSetup            _setupUtil         = new EjbSetup ();
	protected MgrCompanyVisDB _mgrCompanyVisDB = new MgrCompanyVisDB ();

	// ------------------------------------------------------------------------
	// Description: Called when the bean is first created.
	//              See the EJB specification for more details.
	// ------------------------------------------------------------------------
	@PostConstruct	
	public void ejbCreate () throws CreateException {

		try {

			// If environment setup throws, the message is only printed and the exception
			// swallowed, so the bean is still created and put into service.
			_setupUtil.setupEnvironment ();

		} catch (Exception ex) {
			System.out.println ("While creating Bean "+ex.getMessage ());
		}
	}

	// ------------------------------------------------------------------------
	// Description: Called to save a mgrCompVis to the datastore.  Used by
	//              the client to create a new MgrCompanyVis object as well as to write
	//              out changes to an existing one.
	// ------------------------------------------------------------------------
	public MgrCompanyVis save (String userIdentity, MgrCompanyVis mgrCompVis) 
			throws WebCenterRemoteException
	{
		// the first check for the user ...
		if ((null==userIdentity) || (0==userIdentity.length())) {
			// A null or empty identity is rejected before any connection is opened, so nothing has
			// to be released on this path.
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}

		try {
			// Connections opened here must be released on each later exit, which is why this catch
			// releases them before wrapping the SQLException.
			_setupUtil.setupWebCenterContext (); 

		} catch (SQLException sqlex) {
			_setupUtil.releaseConnections ();		   
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", sqlex.getMessage ());
		} 

		try {
			if(mgrCompVis.isLoaded()){
				// An already stored object is checked against a different right code than a new
				// one, so editing and creating are authorised separately.
				_setupUtil.validateUserCreator (userIdentity, (short) 59 , (short) 3);
			} else {
				_setupUtil.validateUserCreator (userIdentity, (short) 59 , (short) 2);
			}
		} catch (WebCenterRemoteException rex) {
			_setupUtil.releaseConnections ();		   
			throw rex;
		}

		boolean updateIndex = false;
		boolean doRollback = false;
		try {
			String id = "";

			if (!mgrCompVis.isLoaded()) {
				// Only new objects get an ID, drawn for the context's site. Loaded objects leave
				// id empty, and it is never used for them.
				id = _setupUtil.getWebCenterContext().getIdGenerator().getNextMgrCompanyVisID(_setupUtil.getWebCenterContext().getSiteID());
			}

			// From here the insert or update and the commit form one JDBC transaction.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);

			if (mgrCompVis.isLoaded()) {
				_mgrCompanyVisDB.update(_setupUtil.getWebCenterContext(), mgrCompVis);
				updateIndex = true;
			} else {
				_mgrCompanyVisDB.insert(_setupUtil.getWebCenterContext(),  id, mgrCompVis);
			}

			// If commit throws, the SQLException catch below sets the rollback flag and
			// successfulUpdate is skipped, so the object is not marked as saved.
			_setupUtil.getWebCenterContext().getConnection().commit();

			// This runs only after the insert or update returned and the commit succeeded.
			mgrCompVis.successfulUpdate();
		} catch (NameConflictException nce) {
			// Each catch sets doRollback before throwing so the finally block undoes the partial
			// write. The caller receives a tag plus the original message.
			doRollback = true;
			throw new WebCenterRemoteException("DUPLICATECOMPANYSHORTNAMEERROR", nce.getMessage ());
		} catch (IllegalArgumentException iae) {
			doRollback = true;
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", iae.getMessage ());
		} catch (SQLException sqlex) {
			doRollback = true;
			LogMgr.getLogger ().logp (Level.SEVERE, "MgrCompanyVisTMBean", "save", sqlex.getMessage ());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", sqlex.getMessage ());
		} catch (Exception ex) {
			doRollback = true;
			LogMgr.getLogger ().logp (Level.SEVERE, "MgrCompanyVisTMBean", "save", ex.getMessage ());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage ());
		} finally {
			// Rollback must come before releaseConnections because it needs the same connection. A
			// failing rollback is only logged, so the exception already thrown from the catch is
			// the one the caller sees.
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex) {
					LogMgr.getLogger ().logp (Level.SEVERE, "MgrCompanyVisTMBean", "save", ex.getMessage ());
				}
			}

			_setupUtil.releaseConnections ();

		}

		// Reached only on success, and returns the same instance that was passed in, after
		// successfulUpdate has run on it.
		return (mgrCompVis);
	   }

	   // ------------------------------------------------------------------------
	   // Description: Called to mark a mgrCompVis as deleted. The object itself is not removed from the 
	   //              datastore.
	   // ------------------------------------------------------------------------
	   public void markAsDeleted (String userIdentity, String mgrCompVisID) throws WebCenterRemoteException {

	      // the first check for the user ...
	      if ((null==userIdentity) || (0==userIdentity.length())) {
	         throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
	      }

	      boolean doRollback = false;
	      try {
	         // Identity rights are checked in the same try as setup, so a failure releases the
	         // connections and stops before auto-commit is touched.
	         _setupUtil.setupWebCenterContext (); 
	         _setupUtil.validateUser (userIdentity, (short) 5 , (short) 4);

	      } catch (SQLException sqlex) {
	         _setupUtil.releaseConnections ();		   
	         throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", sqlex.getMessage ());
	      } catch (WebCenterRemoteException rex) {
	         _setupUtil.releaseConnections ();
	         throw rex;
	      }

	      try {
	          _setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);

	          // The DB helper only flags the record. The commit that follows makes the flag
	          // durable, and any exception rolls it back in the finally block.
	          _mgrCompanyVisDB.markAsDeleted (_setupUtil.getWebCenterContext(), mgrCompVisID);

	          _setupUtil.getWebCenterContext().getConnection().commit();

	      } catch (IllegalArgumentException iae) {
	    	  doRollback = true;
	    	  LogMgr.getLogger ().logp (Level.SEVERE, "MgrCompanyVisTMBean", "markAsDeleted", iae.getMessage ());
	    	  throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", iae.getMessage ());
	      } catch (SQLException sqlex) {
	    	  doRollback = true;
	    	  LogMgr.getLogger ().logp (Level.SEVERE, "MgrCompanyVisTMBean", "markAsDeleted", sqlex.getMessage ());
	          throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", sqlex.getMessage ());
	      } catch (Exception ex) {
	    	  doRollback = true;
	    	  LogMgr.getLogger ().logp (Level.SEVERE, "MgrCompanyVisTMBean", "markAsDeleted", ex.getMessage ());
	          throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage ());
	      } finally {
	    	  if (doRollback) {
	    		  try {
	    			  _setupUtil.getWebCenterContext().getConnection().rollback();
	    		  } catch (Exception ex) {
	    			  LogMgr.getLogger ().logp (Level.SEVERE, "MgrCompanyVisTMBean", "markAsDeleted", ex.getMessage ());
	    		  }
	          }

	          _setupUtil.releaseConnections ();
	       }

	   }

	   // ------------------------------------------------------------------------
	   // Description: A special search that will load the MgrCompVis for the specified user
	   // ------------------------------------------------------------------------
	   public Vector<MgrCompanyVis> findByUserID (String userIdentity, String userId) throws WebCenterRemoteException {

		   // Runs before any connection is set up, so if it throws there is nothing to release.
		   UserIdUtils.userIdCheck(userIdentity);
		   Vector<MgrCompanyVis> locationList = new Vector();

	      boolean                                retval = false;

	      try {
	         // Unlike the writers, any exception from setup is caught here, then the connections
	         // are released and the exception wrapped.
	         _setupUtil.setupWebCenterContext ();	 
		  } catch (SQLException sqlex) {
			  _setupUtil.releaseConnections ();		   
			  throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", sqlex.getMessage ());
		  } catch (Exception ex) {
			  _setupUtil.releaseConnections ();
			  throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage ());
		  }

		  try {

			  // The loader fills locationList in place and reports through its boolean result
			  // whether the list should be used. Auto-commit is left unchanged because no
			  // transaction is opened here.
			  retval = _mgrCompanyVisDB.loadByUserID (_setupUtil.getWebCenterContext(), userId, locationList, null);

		  } catch (IllegalArgumentException iae) {
			  throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", iae.getMessage ());
		  } catch (SQLException sqlex) {
			  throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", sqlex.getMessage ());
		  } catch (Exception ex) {
			  throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage ());
		  } finally {
			  // Runs on success and failure alike, so the list is handed back after the connection
			  // is already released.
			  _setupUtil.releaseConnections ();
		  }

	      // On a false result a fresh empty Vector is returned, discarding anything the loader may
	      // already have added to locationList.
	      if (retval) return locationList;
	      else return new Vector();
	   }

	   /**
	    * Same steps as findByUserID, but loads by location through loadByLocationID and returns a
	    * raw Vector.
	    */
	   public Vector findByLocationID (String userIdentity, String locationId) throws WebCenterRemoteException {
		   UserIdUtils.userIdCheck(userIdentity);
	      
		   Vector userList = new Vector();

	      boolean                                retval = false;

	      try {
	         _setupUtil.setupWebCenterContext ();	 
		  } catch (SQLException sqlex) {
			  _setupUtil.releaseConnections ();		   
			  throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", sqlex.getMessage ());
		  } catch (Exception ex) {
			  _setupUtil.releaseConnections ();
			  throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage ());
		  }

		  try {
		      retval = _mgrCompanyVisDB.loadByLocationID (_setupUtil.getWebCenterContext(), locationId, userList, null);
		  } catch (IllegalArgumentException iae) {
			  throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", iae.getMessage ());
		  } catch (SQLException sqlex) {
			  throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", sqlex.getMessage ());
		  } catch (Exception ex) {
			  throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage ());
		  } finally {
			  _setupUtil.releaseConnections ();
		  }

	      if (retval) return userList;
	      else  {
	    	  // Here the same list is cleared instead of replaced, so a false result still yields
	    	  // an empty, non-null Vector.
	    	  userList.removeAllElements ();
	    	  return userList;

	      }
	   }
   
}

/*
 * Stateless EJB that stores, soft-deletes and looks up MgrGroupVis records, with MgrGroupVisDB
 * doing the SQL and EjbSetup supplying the context and connection for each call. Saving also
 * rewrites the related Group through GroupDB inside the same JDBC transaction, so the visibility
 * record and the group change commit or roll back together. Each method checks the caller identity
 * before opening the context, checks rights before writing, and releases connections before it
 * returns or throws. Errors are wrapped in WebCenterRemoteException with GeneralErrorTags values,
 * passing the original exception object rather than only its message.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions mean the container starts no transaction, so the code commits and
 * rolls back on the JDBC connection itself.
 */
@Stateless(mappedName = "webcenter/ejb/MgrGroupVisTM")
@LocalBean
@Remote(com.dorviza.webcenter.src.root.MgrGroupVisTM.class)
@TransactionManagement(TransactionManagementType.BEAN) 
public class MgrGroupVisTMBean implements MgrGroupVisTM {
	/**
	 * One logger shared by all instances; errors are logged with the throwable attached to the
	 * record, not just its message.
	 */
	private static final Logger _logger = LogMgr.getLogger (MgrGroupVisTMBean.class);
	/**
	 * Per-call context and connection live on the instance, which works because the container
	 * never gives one stateless instance two concurrent calls.
	 */
	protected EjbSetup            _setupUtil         = new EjbSetup ();
	protected MgrGroupVisDB _mgrGroupVisDB = new MgrGroupVisDB ();

	// ------------------------------------------------------------------------
	// Description: Called when the bean is first created.
	//              See the EJB specification for more details.
	// ------------------------------------------------------------------------
	@PostConstruct	
	public void ejbCreate () throws CreateException {

		try {

			_setupUtil.setupEnvironment ();

		} catch (Exception ex) {
			// A setup failure is printed and swallowed, so the bean is still created and later
			// calls meet the problem when they set up their context.
			System.out.println ("While creating Bean "+ex);
		}
	}

	// ------------------------------------------------------------------------
	// Description: Called to save a MgrGroupVis to the datastore.  Used by
	//              the client to create a new MgrGroupVis object as well as to write
	//              out changes to an existing one.
	// ------------------------------------------------------------------------
	public MgrGroupVis save (String userIdentity, MgrGroupVis mgrGroupVis, Group targetGroup) 
			throws WebCenterRemoteException
	{
		// the first check for the user ...
		if ((null==userIdentity) || (0==userIdentity.length())) {
			// An empty or null identity stops the call before any connection exists, so nothing
			// has to be released.
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			_setupUtil.setupWebCenterContext (); 

		} catch (SQLException sqlex) {
			_setupUtil.releaseConnections ();		   
			// The connections are released before wrapping, since no later finally block covers
			// this path.
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, sqlex);
		} 

		try {
			if(mgrGroupVis.isLoaded()){
				// Existing records are checked with a different right code from new ones. This
				// save uses validateUser, where the company bean's save uses validateUserCreator.
				_setupUtil.validateUser (userIdentity, (short) 60 , (short) 3);
			} else {
				_setupUtil.validateUser (userIdentity, (short) 60 , (short) 2);
			}
		} catch (WebCenterRemoteException rex) {
			_setupUtil.releaseConnections ();		   
			throw rex;
		}

		boolean doRollback = false;
		try {
			String id = "";

			if (!mgrGroupVis.isLoaded()) {
				// A new record takes its ID from getNextGroupID for the context's site. A loaded
				// record keeps its own ID and the empty id goes unused.
				id = _setupUtil.getWebCenterContext().getIdGenerator().getNextGroupID(_setupUtil.getWebCenterContext().getSiteID());
			}

			// Everything from here to the commit, including the Groups update, is one JDBC
			// transaction.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);

			if (mgrGroupVis.isLoaded()) {
				_mgrGroupVisDB.update(_setupUtil.getWebCenterContext(), mgrGroupVis);
			} else {
				_mgrGroupVisDB.insert(_setupUtil.getWebCenterContext(), id, mgrGroupVis);
			}

			GroupDB groupDB = new GroupDB();
			// When the caller passes no usable group (null, or not loaded), the group is fetched
			// from mgrGroupVis with getGroup(true). Example: save(id, vis, null) writes vis, then
			// takes vis's group and updates it in Groups unless its visibility type is 2.
			if (targetGroup == null || !targetGroup.isLoaded()) targetGroup = mgrGroupVis.getGroup(true);
			// A group whose visibility type is 2 is left as stored; any other is rewritten in the
			// Groups table. A failure here also rolls back the MgrGroupVis write above.
			if (targetGroup.getVisType() != 2) groupDB.update(_setupUtil.getWebCenterContext(), "Groups", targetGroup);

			// If commit throws, successfulUpdate is skipped and the SQLException catch sets the
			// rollback flag.
			_setupUtil.getWebCenterContext().getConnection().commit();

			// This runs only after the commit succeeded.
			mgrGroupVis.successfulUpdate();
		} catch (NameConflictException nce) {
			// Every catch sets doRollback first so the finally block can undo both the MgrGroupVis
			// and Groups writes.
			doRollback = true;
			throw new WebCenterRemoteException("DUPLICATEGROUPSHORTNAMEERROR", nce);
		} catch (IllegalArgumentException iae) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iae);
		} catch (SQLException sqlex) {
			doRollback = true;
			_logger.log(Level.SEVERE, "MgrGroupVisTMBean:save", sqlex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlex);
		} catch (Exception ex) {
			doRollback = true;
			_logger.log(Level.SEVERE, "MgrGroupVisTMBean:save", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// Rollback has to precede releaseConnections because it uses the same connection. A
			// rollback failure is only logged, leaving the exception thrown from the catch as the
			// one the caller receives.
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex) {
					_logger.log(Level.SEVERE, "MgrGroupVisTMBean:save", ex);
				}
			}

			_setupUtil.releaseConnections ();

		}

		// Only reached after a successful commit; returns the caller's own instance.
		return (mgrGroupVis);
	   }

	   // ------------------------------------------------------------------------
	   // Description: Called to mark a mgrGroupVis as deleted. The object itself is not removed from the 
	   //              datastore.
	   // ------------------------------------------------------------------------
	   public void markAsDeleted (String userIdentity, String mgrGroupVisID) throws WebCenterRemoteException {

	      // the first check for the user ...
	      if ((null==userIdentity) || (0==userIdentity.length())) {
	         throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
	      }

	      boolean doRollback = false;
	      try {
	         _setupUtil.setupWebCenterContext (); 
	         // Setup and rights check share one try, so either failure releases the connections
	         // before auto-commit is changed.
	         _setupUtil.validateUser (userIdentity, (short) 5 , (short) 4);
	         
	      } catch (SQLException sqlex) {
	         _setupUtil.releaseConnections ();		   
	         throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, sqlex);
	      } catch (WebCenterRemoteException rex) {
	         _setupUtil.releaseConnections ();
	         throw rex;
	      }

	      try {
	          _setupUtil.getWebCenterContext().getConnection().setAutoCommit (false);

	          // Flags the record as deleted rather than removing it. The commit below makes the
	          // flag durable, and any exception rolls it back.
	          _mgrGroupVisDB.markAsDeleted (_setupUtil.getWebCenterContext(), mgrGroupVisID);

	          _setupUtil.getWebCenterContext().getConnection().commit();

	      } catch (IllegalArgumentException iae) {
	    	  doRollback = true;
	    	  _logger.log(Level.SEVERE, "MgrGroupVisTMBean:markAsDeleted", iae);
	    	  throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iae);
	      } catch (SQLException sqlex) {
	    	  doRollback = true;
	    	  _logger.log(Level.SEVERE, "MgrGroupVisTMBean:markAsDeleted", sqlex);
	          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlex);
	      } catch (Exception ex) {
	    	  doRollback = true;
	    	  _logger.log(Level.SEVERE, "MgrGroupVisTMBean:markAsDeleted", ex);
	          throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
	      } finally {
	    	  if (doRollback) {
	    		  try {
	    			  _setupUtil.getWebCenterContext().getConnection().rollback();
	    		  } catch (Exception ex) {
	    			  _logger.log(Level.SEVERE, "MgrGroupVisTMBean:markAsDeleted", ex);
	    		  }
	          }

	          _setupUtil.releaseConnections ();
	       }

	   }

	   // ------------------------------------------------------------------------
	   // Description: A special search that will load the MgrGroupVis for the specified user
	   // ------------------------------------------------------------------------
	   public Vector<MgrGroupVis> findByUserID (String userIdentity, String userId) throws WebCenterRemoteException {

		   // Runs before the context is set up, so a throw here leaves nothing open.
		   UserIdUtils.userIdCheck(userIdentity);
		   
		   Vector<MgrGroupVis> groupList = new Vector();

	      boolean                                retval = false;

	      try {
	         _setupUtil.setupWebCenterContext ();	 
		  } catch (SQLException sqlex) {
			  _setupUtil.releaseConnections ();		   
			  throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, sqlex);
		  } catch (Exception ex) {
			  _setupUtil.releaseConnections ();
			  // Any setup failure, not only a SQL one, releases the connections and is wrapped.
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		  }

		  try {
				  // groupList is filled in place, and the boolean result decides whether it is
				  // returned or cleared. No transaction is opened, so auto-commit is not changed.
				  retval = _mgrGroupVisDB.loadByUserID (_setupUtil.getWebCenterContext(), userId, groupList, null);
		  } catch (IllegalArgumentException iae) {
			  throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iae);
		  } catch (SQLException sqlex) {
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlex);
		  } catch (Exception ex) {
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		  } finally {
			  // Connections are released on both outcomes before the list is examined.
			  _setupUtil.releaseConnections ();
		  }

	      if (retval) return groupList;
	      else {
	    	  // Clearing keeps the return value non-null: a false result yields an empty list even
	    	  // if the loader had added entries.
	    	  groupList.removeAllElements ();
	    	  return groupList;

	      }
	   }

	   /**
	    * Same flow as findByUserID, loading by group ID through loadByGroupID.
	    */
	   public Vector<MgrGroupVis> findByGroupID (String userIdentity, String groupId) throws WebCenterRemoteException {
		   UserIdUtils.userIdCheck(userIdentity);
	      
		   Vector<MgrGroupVis> userList = new Vector();

	      boolean                                retval = false;

	      try {
	         _setupUtil.setupWebCenterContext ();	 
		  } catch (SQLException sqlex) {
			  _setupUtil.releaseConnections ();		   
			  throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, sqlex);
		  } catch (Exception ex) {
			  _setupUtil.releaseConnections ();
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		  }

		  try {
			  retval = _mgrGroupVisDB.loadByGroupID (_setupUtil.getWebCenterContext(), groupId, userList, null);
		      
		  } catch (IllegalArgumentException iae) {
			  throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, iae);
		  } catch (SQLException sqlex) {
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, sqlex);
		  } catch (Exception ex) {
			  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		  } finally {
			  // Released before the result is checked, whether or not the load threw.
			  _setupUtil.releaseConnections ();
		  }

	      if (retval) return userList;
	      else  {
	    	  // A false result empties the list instead of returning whatever the loader added.
	    	  userList.removeAllElements ();
	    	  return userList;

	      }
	   }
   
}

/*
 * Serves restricted-set data to remote callers and purges old restricted-set records. Each method
 * checks the user identity, opens a database context through _setupUtil, delegates to _listDB or
 * RestrictedSetValueDB, maps any failure to a WebCenterRemoteException tag, and releases
 * connections before returning. The stateless instance reuses its _setupUtil and _listDB fields
 * across calls, so every call must set up the context again and release it when it finishes. Only
 * cleanup runs its work inside a manual transaction.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless (mappedName="webcenter/ejb/RestrictedSetMgrTM")
@LocalBean
@Remote (RestrictedSetMgrTM.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class RestrictedSetMgrTMBean implements RestrictedSetMgrTM, Cleanable  {
	// Holds the context opened by setupWebCenterContext. Each method must release it on every exit
	// path, including when the context setup itself fails.
	protected EjbSetup _setupUtil = new EjbSetup();
	protected RestrictedSetListDB _listDB = new RestrictedSetListDB();

	/**
	 * Sets up the environment after the bean has been constructed.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		// A setup failure is wrapped in an EJBException, so the bean instance cannot be created.
		try {
			_setupUtil.setupEnvironment();
		} catch(Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	public Vector<RestrictedSet> loadList(String userIdentity, Vector filterList)
			throws WebCenterRemoteException {
		// An invalid identity fails here, before any connection is opened.
		UserIdUtils.userIdCheck(userIdentity);
		Vector<RestrictedSet> list = new Vector<RestrictedSet>();
		boolean retval = false;
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			// The context is released here because the finally block further down is never reached
			// when the setup fails.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage(), ex);
		}
		
		try {
			retval = _listDB.loadList(_setupUtil.getWebCenterContext(), list, filterList, true);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage(), ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage(), ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		
		// When _listDB.loadList reports false, the caller gets null instead of the list, even if
		// some entries were added to it. Callers must check for null.
		if (retval) {
			return list;
		}
		return null;
	}

	
	public Vector<RestrictedSet> loadSpecificList(String userIdentity, Vector<String> objectIdList)
			throws WebCenterRemoteException {
		UserIdUtils.userIdCheck(userIdentity);
		// Context setup and loading share one try block. A SQLException from setup is therefore
		// tagged UNKNOWNSQLEXCEPTION_TAG, not CONNECTIONFAILURE_TAG as in the other methods.
		try {
			_setupUtil.setupWebCenterContext();
			return _listDB.loadListWithValues(_setupUtil.getWebCenterContext(), objectIdList);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage(), ex);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage(), ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	@Override
	public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
		// Starts as unassigned and is set to false only after the context opens, so the finally
		// block can read it.
		boolean doRollback;
		try {
			_setupUtil.setupWebCenterContext();
			doRollback = false;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage(), ex);
		}
		
		try {
			// Turning off auto-commit makes the list cleanup and the deletion of marked value
			// records commit together, or roll back together on failure.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			_listDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			RestrictedSetValueDB.deleteMarkedRecords(_setupUtil.getWebCenterContext());
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (IllegalArgumentException ex) {
			// Each catch sets doRollback before rethrowing, so the finally block rolls back both
			// steps. If the rollback itself fails, the exception thrown from finally replaces the
			// one being rethrown.
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage(), ex);
		} catch (SQLException ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage(), ex);
		} finally {
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex2) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex2.getMessage(), ex2);
				}
			}
			// The connection is released after the commit or rollback, and also when the rollback
			// fails.
			_setupUtil.releaseConnections();
		}
	}	
	
	@Override
	public String getLoggingName() {
		return "restricted set";
	}

    public Vector<RestrictedSet> loadListWithValuesModifiedSince(String userIdentity, long modifiedSince) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Vector<RestrictedSet> list = new Vector<RestrictedSet>();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage(), ex);
        }
        
        try {
            // The empty Vector created above is replaced by whatever _listDB returns. Unlike
            // loadList, there is no mapping to null here.
            list = _listDB.loadListWithValuesModifiedSince(_setupUtil.getWebCenterContext(), modifiedSince);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage(), ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return list;
    }

    public Hashtable<String, RestrictedSet> loadTableWithValues(String userIdentity, Vector filterList) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        Hashtable<String, RestrictedSet> list = new Hashtable<String, RestrictedSet>();
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage(), ex);
        }
        
        try {
            // This method passes false for the last load argument, whereas loadList passes true.
            boolean applyDeleted = false;
            retval = _listDB.loadTableWithValues(_setupUtil.getWebCenterContext(), list, filterList, applyDeleted);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage(), ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        
        // As in loadList, a false result from _listDB makes the method return null instead of the
        // table.
        if (retval) {
            return list;
        }
        return null;
    }
	
}

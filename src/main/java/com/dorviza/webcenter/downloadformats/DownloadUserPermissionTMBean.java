/*
 * Stateless enterprise bean with bean-managed transactions that saves, looks up and soft-deletes
 * download user permission records on behalf of a caller identity. Each call follows the same
 * order: reject an empty identity, have EjbSetup set up the context, have it validate the caller
 * for the action, run the DownloadUserPermissionDB operation, then commit or roll back and release
 * connections. The context must be set up before validateUser or getWebCenterContext are called,
 * and every path that set it up releases it before leaving. The EjbSetup field holds that context
 * between the steps of a single call.
 */
package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.InUseException;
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
 * Bean implementation class for Enterprise Bean: DownloadUserPermissionTM
 */
@Stateless(mappedName = "webcenter/ejb/DownloadUserPermissionTM")
@LocalBean
@Remote(DownloadUserPermissionTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DownloadUserPermissionTMBean implements DownloadUserPermissionTM
{

	/**
	 * Holds the context and connection for the call in progress; each business method sets it up
	 * at the start and releases it before returning or throwing.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected DownloadUserPermissionDB  _userPermDB = null;

	// Constructor
	public DownloadUserPermissionTMBean()
	{
		// The data-access helper is created once per bean instance and receives the current
		// context on every call.
		_userPermDB = new DownloadUserPermissionDB();
	}

	/**
	 * A setup failure is printed and rethrown, so the bean instance is not handed out for calls.
	 */
	@PostConstruct
    public void ejbCreate () throws CreateException {
		try
		{
			// Runs once per instance, before any business method can use _setupUtil.
			_setupUtil.setupEnvironment();
		}
		catch(Exception ex)
		{
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
    }

	public DownloadUserPermission save(String userIdentity, DownloadUserPermission object) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}

		try
		{
			// The later finally blocks are not yet entered here, so a failed setup releases
			// connections itself before being rethrown.
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}

		try
		{
			// updating an existing record and adding a new one need different permission actions
			if( object.isLoaded())
			{
				_setupUtil.validateUser(userIdentity, (short) 45, (short) 3);
			}
			else
			{
				_setupUtil.validateUser(userIdentity, (short) 45, (short) 2);
			}
		}
		catch (WebCenterRemoteException ex)
		{
			// Rethrown unchanged after release, so the caller sees the validation failure exactly
			// as validateUser raised it.
			_setupUtil.releaseConnections();
			throw ex;
		}

		// Set by every catch branch so the finally block rolls back only after a failure; on
		// success the commit has already run.
		boolean doRollback = false;
		try
		{
			// Stays empty for a loaded object, since only insert uses an id.
			String id = "";
			
			if (object.isLoaded() == false)
			{
				// The new id is obtained before autocommit is switched off on the context's
				// connection.
				id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDownloadUserPermissionID(_setupUtil.getWebCenterContext().getSiteID());
			}
			// With autocommit off, the update or insert is held until the commit below or the
			// rollback in finally.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			{
				if (object.isLoaded())
				{
					_userPermDB.update(_setupUtil.getWebCenterContext(), object);
				}
				else
				{
					_userPermDB.insert(_setupUtil.getWebCenterContext(), id, object);
				}
			}
			// The object is marked as saved before the commit is issued.
			object.successfulUpdate();
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex)
		{
            doRollback = true;
            LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionTMBean", "save", ex.getMessage());
            // Each failure is wrapped in a WebCenterRemoteException whose tag tells the caller
            // which kind of error occurred.
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (SQLException ex)
		{
            doRollback = true;
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
        catch (Exception ex)
        {
            doRollback = true;
            LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionTMBean", "save", ex.getMessage());
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally
        {
            if (doRollback)
            {
                try
                {
                    // A rollback failure is only logged, so the exception already thrown still
                    // reaches the caller and connections are still released.
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                }
                catch (Exception ex2)
                {
                    LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionTMBean", "save", ex2.getMessage());
                }
            }
            _setupUtil.releaseConnections();
        }

        // Returns the same instance that was passed in, now marked by successfulUpdate.
        return object;
	}

	public DownloadUserPermission findById(String userIdentity, String objectId) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}

		// Filled in place by load; it stays unloaded when no record is read.
		DownloadUserPermission object = new DownloadUserPermission();
		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try
		{
			_setupUtil.validateUser(userIdentity, (short) 45, (short) 1);
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		try
		{
			// A read only, so autocommit is left as it is and no rollback is needed on failure.
			_userPermDB.load(_setupUtil.getWebCenterContext(), objectId, object);
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
        	_setupUtil.releaseConnections();
		}
		// Example: an objectId with no matching record leaves isLoaded false, and the caller gets
		// null rather than an empty object.
		return object.isLoaded() ? object : null;
	}


	/**
	 * Mark user permission as deleted
	 * 
	 * @throws WebCenterRemoteException
	 * 
	 */
	public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
		}

		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try
		{
			_setupUtil.validateUser(userIdentity, (short) 45, (short) 4);
		}
		catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}

		boolean doRollback = false;
		try
		{
			// Keeps the soft delete in a transaction that the commit below ends or the finally
			// block rolls back.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			_userPermDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
			_setupUtil.getWebCenterContext().getConnection().commit();
		}
		catch (IllegalArgumentException ex)
		{
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (SQLForeignKeyException ex)
		{
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionTMBean", "markAsDeleted", ex.getMessage());
			// Caught before the general SQLException branch, so a foreign-key failure reaches the
			// caller as an InUseException with its own tag instead of an unknown SQL error.
			throw new InUseException("CATEGORYINUSE_TAG", ex.getMessage());
		}
		catch (SQLException ex)
		{
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			doRollback = true;
			LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionTMBean", "markAsDeleted", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			if (doRollback)
			{
				try
				{
					_setupUtil.getWebCenterContext().getConnection().rollback();
				}
				catch (Exception ex2)
				{
					LogMgr.getLogger().logp(Level.SEVERE, "DownloadUserPermissionTMBean", "markAsDeleted", ex2.getMessage());
				}
			}
			// Runs on every path out of the transaction, whether it succeeded or failed.
			_setupUtil.releaseConnections();
		}
	}


}

/*
 * Loads a Task by object id for a checked user identity, using TaskDB inside a WebCenter context
 * opened for the call. Context and load failures are mapped to WebCenterRemoteException tags that
 * keep only the message. Connections are released on every path after the context is opened, and
 * null is returned when the load finds nothing.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * 
 * Bean class implementation to retrieve an object of type {@link Task} by its OID
 */
@Stateless(mappedName = "webcenter/ejb/TaskTM")
@LocalBean
@Remote(TaskTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class TaskTMBean implements TaskTM {

	protected EjbSetup _setupUtil = new EjbSetup();
	/**
	 * Per-instance loader that fills the Task object passed to it from the context's data.
	 */
	protected TaskDB _taskDB = new TaskDB();


	/**
	 * Instantiates a new TaskTMBean instance
	 */
	public TaskTMBean() {
	}

	/**
	 * PostConstruct method to setup the environment for the instance.
	 *
	 * @throws CreateException 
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

	@Override
	public Task findById(String userIdentity, String objectId) throws WebCenterRemoteException {
		// The identity is checked before any connection is opened.
		UserIdUtils.userIdCheck(userIdentity);

		Task object = new Task();

        try {
            _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex) {
        	// Released here because the finally block of the load step does not yet cover this
        	// path.
        	_setupUtil.releaseConnections();
        	//wrap the exception
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

		//retrieve the object
		try {
			// IllegalArgumentException maps to ILLEGALARGUMENTEXCEPTION_TAG, SQLException maps to
			// UNKNOWNSQLEXCEPTION_TAG, and anything else maps to UNKNOWNEXCEPTION_TAG. Each one
			// keeps only the message.
			_taskDB.load(_setupUtil.getWebCenterContext(), objectId, object);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally{
        	_setupUtil.releaseConnections();
		}

		// isLoaded separates an id that matched nothing from a filled Task, so callers receive
		// null instead of an empty object.
		if (object.isLoaded())
			return object;
		else
			return null;
	}

}

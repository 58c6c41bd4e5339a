/*
 * A stateless bean with bean-managed transactions that loads the stored conversions and runs
 * age-based cleanup, both through ConversionManagerDB. Each operation first sets up a web-center
 * context and then does the database work. Connections are released in a finally block. Failures
 * reach the caller as WebCenterRemoteException carrying a tag that names the kind of error.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.exceptions.LoginFailedException;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ConversionManagerTM")
@LocalBean
@Remote(ConversionManagerTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ConversionManagerTMBean implements ConversionManagerTM, Cleanable
{
	protected EjbSetup _setupUtil = new EjbSetup();

	private ConversionManagerDB cmdb = new ConversionManagerDB(); 

	/**
	 * If environment setup fails, bean creation is aborted with CreateException after the cause's
	 * message is printed to standard output.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException
	{
		try
		{
			_setupUtil.setupEnvironment();
		}
		catch(Exception ex)
		{
			System.out.println("While creating Bean " + ex.getMessage());
			throw new CreateException("ConversionManagerTMBean creation failed");
		}
	}

	public Vector<Conversion> getConversions() throws WebCenterRemoteException
	{
		// The vector starts with capacity 5 and grows by 5. It is replaced by the loader's result,
		// so it is returned only when loading succeeds.
		Vector<Conversion> retval = new Vector<Conversion>(5, 5);

		try
		{
			_setupUtil.setupWebCenterContext();
		}
		catch (SQLException ex)
		{
			// Connections are released here because the finally block below belongs to the second
			// try and does not run on a setup failure.
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try
		{
			retval = cmdb.loadConversions(_setupUtil.getWebCenterContext());
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}
		catch (LoginFailedException ex)
		{
			throw new WebCenterRemoteException("LOGINFAILED_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			// The catch-all comes last, so the specific tags above win for their exception types.
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
		return retval;
	}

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
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try
		{
			// age and running are passed through unchanged to the static database cleanup.
			ConversionManagerDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	}

	@Override
	public String getLoggingName()
	{
		// The name this bean reports for logging as a Cleanable.
		return "conversion";
	}

}

package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * EJBean used for loading DesignCharacteristics.
 */
@Stateless(mappedName = "webcenter/ejb/DesignCharacteristicMgrTM")
@LocalBean()
@Remote({DesignCharacteristicMgrTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class DesignCharacteristicMgrTMBean implements DesignCharacteristicMgrTM
{
	// Every business method sets up the context on this helper and releases its connections before
	// returning or throwing.
	protected EjbSetup _setupUtil = new EjbSetup();
	protected DesignCharacteristicMgrDB  _mgr = new DesignCharacteristicMgrDB();
	
	// A setup failure is printed and fails bean creation. CreateException is declared but not
	// thrown here.
	@PostConstruct
	public void ejbCreate()
	throws CreateException 
	{
		try
		{
			_setupUtil.setupEnvironment();
		} catch (Exception ex)
		{
			System.out.println("While creating Bean " + ex.getMessage());
			throw new EJBException(ex);
		}
	}

	/**
	 * Load a tree of DesignCharacteristics
	 * @return Vector containing DesignCharacteristics with complete contents plus  the complete structure
	 */
	public Vector loadTree( 
	        String   userIdentity,          // user identity
	        Vector   filterList             // Applied filters
	        )
	throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		
		Vector<DesignCharacteristic> list = new Vector<DesignCharacteristic>(20, 5);
		boolean retval = false;
		
		try
		{
			// Only an SQLException from context setup is converted here; connections are released
			// on this path because the finally block below does not cover it.
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		
		try
		{
			// Fills list in place; its contents are returned only if the call reports success.
			retval = _mgr.loadTree(_setupUtil.getWebCenterContext(), list, filterList);
		}catch(IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		}catch(SQLException ex)
		{
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		}catch(Exception ex)
		{
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally
		{
			_setupUtil.releaseConnections();
		}
	
		// A false result gives the caller null, not an empty vector, so callers must check for
		// null.
		if(retval)
		{
			return list;
		}
	
		// Need to investigate why we are returning a null value
		// instead of throwing the exception in this case
		return null;
	}
   
	/**
	 * Load the parents, grandparents, etc of a DesignCharacteristic by an ID
	 * @return Vector containing DesignCharacteristics with complete contents plus the complete structure
	 */
	public Vector loadParents( 
	                String   userIdentity,          // user identity
	                String   characteristicID,      // ID of DesignCharacteristic to fetch parents for
	                Vector   filterList             // Applied filters
	                )
	    throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);

	    Vector list = new Vector(20, 5);
	    boolean retval = false;
	
		try
        {
			_setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
			_setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try
        {
	        // characteristicID is not checked here; it is passed on as given.
	        retval = _mgr.loadParents(_setupUtil.getWebCenterContext(), characteristicID, list, filterList);
        }catch(IllegalArgumentException ex)
        {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }catch(SQLException ex)
        {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }catch(Exception ex)
        {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally
        {
			_setupUtil.releaseConnections();
        }
    
	    if(retval)
	    {
	        return list;
	    }
    
		// Need to investigate why we are returning a null value
		// instead of throwing the exception in this case
		return null;
	}
	/**
	 * Load a single DesignCharacteristic by mapped path
	 * @return DesignCharacteristic
	 */
	public DesignCharacteristic loadNode( 
	            String   userIdentity,          // user identity
	            String   characteristicName,    // Mapped path of DesignCharacteristic to fetch
	            Vector   filterList             // Applied filters
	        )
	    throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		
		DesignCharacteristic returnChar = new DesignCharacteristic();
	    boolean retval = false;
	
		try
        {
			_setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
			_setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try
        {
            // Looked up by mapped path, not by ID; returnChar is filled in place.
            retval = _mgr.loadNode(_setupUtil.getWebCenterContext(), characteristicName, returnChar);
        }catch(IllegalArgumentException ex)
        {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }catch(SQLException ex)
        {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }catch(Exception ex)
        {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally
        {
			_setupUtil.releaseConnections();
        }
    
	    if(retval)
	    {
	        return returnChar;
	    }
    
		// Need to investigate why we are returning a null value
		// instead of throwing the exception in this case
		return null;
	}
	
	/**
	 * Load a DesignCharacteristic entry using an ID.
	 * There is no filtering by user.
	 * @return A DesignCharacteristic object.
	 */
	public DesignCharacteristic findById( 
	                        String userIdentity,   // user identity
	                        String key             // ID of DesignCharacteristic to fetch
	                        )
	    throws WebCenterRemoteException                  
	{
		UserIdUtils.userIdCheck(userIdentity);
		
	    DesignCharacteristic characteristic = new DesignCharacteristic();
	
		try
        {
			_setupUtil.setupWebCenterContext();
        } catch (SQLException ex)
        {
			_setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try
        {
		    // The return value of load is ignored; isLoaded below decides the result.
		    _mgr.load(_setupUtil.getWebCenterContext(), key, characteristic);
        }catch(IllegalArgumentException ex)
        {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }catch(SQLException ex)
        {
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }catch(Exception ex)
        {
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally
        {
			_setupUtil.releaseConnections();
        }

	    // An unknown key yields null rather than an exception.
	    if(characteristic.isLoaded())
	    {
	        return characteristic;
	    }
    
		// Need to investigate why we are returning a null value
		// instead of throwing the exception in this case
		return null;
	}
}

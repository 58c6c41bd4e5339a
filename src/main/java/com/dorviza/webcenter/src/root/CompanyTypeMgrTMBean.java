/*
 * Loads a filtered list of company types. Each call checks the identity, opens a context, lets
 * CompanyTypeListDB.loadList fill a fresh vector and releases connections in a finally block.
 */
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

@Stateless(mappedName="webcenter/ejb/CompanyTypeMgrTM")
@LocalBean
@Remote(CompanyTypeMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CompanyTypeMgrTMBean implements CompanyTypeMgrTM
{
  /**
   * Holds the per-call context that loadList must release on every exit path.
   */
  protected EjbSetup _setupUtil=new EjbSetup();
  protected CompanyTypeListDB _listDB=new CompanyTypeListDB();
  
  /**
   * <p>EJB Constructor.</p>
   * 
   * @exception  jakarta.ejb.CreateException.
   */
  @PostConstruct
  public void ejbCreate()
    throws CreateException
  {
    try
    {
      _setupUtil.setupEnvironment();
    }
    catch(Exception ex)
    {
      System.out.println("While creating Bean "+ex.getMessage());
      // Wraps setup failures in an unchecked EJBException, so bean creation fails.
      throw new EJBException(ex);
    }
  }

  /**
   * <p>Loads list of Company Type objects.</p>
   * Returns list of objects.
   * 
   * @param userIdentity User Identity.
   *
   * @param filterList List of searching strings.
   *
   * @return List of Company Type objects, or null if nothing was loaded.
   * 
   * @exception com.valvonex.wc.ejb.WebCenterRemoteException.
   *
   * @see com.valvonex.wc.ejb.WebCenterRemoteException
   */
  public Vector loadList(String userIdentity, Vector filterList)
    throws WebCenterRemoteException
  {
    UserIdUtils.userIdCheck(userIdentity);

    Vector list=new Vector();
    boolean retval=false;
    
    try
    {
      _setupUtil.setupWebCenterContext();
    }
    catch( SQLException ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
    }
    try
    {
      // filterList is passed straight through to the list query; the boolean result decides
      // between returning the list and returning null.
      retval=_listDB.loadList(_setupUtil.getWebCenterContext(),list,filterList);
    }
    catch( IllegalArgumentException ex )
    {
      // These failures are converted to tagged WebCenterRemoteExceptions without logging;
      // connections are still released by the finally block.
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG",ex.getMessage());
    }
    catch( SQLException ex )
    {
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    }
    catch( Exception ex )
    {
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
    
    // A false result from loadList yields null, not an empty vector, so callers must check for
    // null.
    if (retval)
      return list;
    
    return null;
  }
}

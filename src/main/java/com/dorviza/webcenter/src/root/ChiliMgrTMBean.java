/*
 * Reads and saves the default CHILI setup record, saves CHILI config, reports the CHILI license
 * state and resolves the CHILI host name. The setup methods check the identity, open a context
 * through _setupUtil, and validate an administrator. They then load or write through ChiliSetupDB
 * using one fixed record ID and release connections in a finally block. Saving setup or config
 * invalidates cached state in CHILIAPIUtil so later CHILI calls pick up the new values.
 * loadChiliSetupLocal works on a context supplied by the caller and opens or releases nothing
 * itself. Config saving is delegated to the injected ProfileDefaultTMBean.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.cache.ChiliLicense;
import com.dorviza.webcenter.chili.CHILIAPIUtil;
import com.dorviza.webcenter.chili.ChiliConfig;
import com.dorviza.webcenter.chili.ChiliSetup;
import com.dorviza.webcenter.chili.ChiliSetupDB;
import com.dorviza.webcenter.chili.ChiliSetupView;
import com.dorviza.webcenter.chili.proxy.ChiliProxyFilter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Stateless session bean to manage CHILI setup with bean-managed transactions.
 */
@Stateless(mappedName="webcenter/ejb/ChiliMgrTM")
@LocalBean
@Remote(ChiliMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ChiliMgrTMBean implements ChiliMgrTM
{
  /**
   * Holds the per-call context; methods that call setupWebCenterContext must call
   * releaseConnections on every exit path.
   */
  protected EjbSetup _setupUtil=new EjbSetup();

  /**
   * Reads and writes CHILI setup rows; every default-setup method here passes it the same fixed
   * record ID.
   */
  protected ChiliSetupDB _setupDB=new ChiliSetupDB();



  private static final Logger _logger = LogMgr.getLogger(ChiliMgrTMBean.class);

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
      // Failures are printed and reported to the container as a CreateException.
      System.out.println("While creating Bean "+ex.getMessage());
      throw new CreateException("While creating Bean "+ex.getMessage());
    }
  }

  /**
   * Returns true if the CHILI license is available.
   *
   * @param userIdentity Session identity.
   *
   * @return boolean.
   */
  public boolean hasCHILILicense(String userIdentity)
    throws WebCenterRemoteException
  {
    // No database connection is used: the identity must map to an AccessControlObject, and the
    // answer comes from ChiliLicense's static check.
    if( null==userIdentity || 0==userIdentity.length() )
      throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
    AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
    if(aco==null)
      throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
    return ChiliLicense.hasChiliLicense();
  }

  /**
   * <p>Loads default CHILI setup structure.</p>
   *
   * @param userIdentity Session identity.
   *
   * @return ChiliSetup object.
   *
   * @exception com.valvonex.wc.ejb.WebCenterRemoteException.
   *
   * @see com.dorviza.webcenter.chili.ChiliSetup
   */
  public ChiliSetup loadDefaultChiliSetup(String userIdentity)
    throws WebCenterRemoteException
  {
    // An identity without a value is rejected before any context is opened.
    if( !StringUtils.checkForValue(userIdentity) )
      throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
    try
    {
      // Setup and the administrator check share one try, so any other failure, including a
      // rejection thrown by validateAdministrator, is caught by the Exception handler and wrapped
      // as UNKNOWN_EXCEPTION after releasing connections.
      _setupUtil.setupWebCenterContext();
      EjbSetup.validateAdministrator(userIdentity);
    }
    catch( java.sql.SQLException ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch( Exception ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    try
    {
      ChiliSetup object = new ChiliSetup();
      // load returns false when no record matches, and the method then returns null; the finally
      // block releases connections after the return value is computed.
      boolean ret = _setupDB.load(_setupUtil.getWebCenterContext(),"00001_0000000001",object);
      if (!ret)
        object = null;
      return object;
    }
    catch(java.sql.SQLException ex)
    {
      _logger.log(Level.SEVERE, "loadDefaultChiliSetup", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch(Exception ex)
    {
      _logger.log(Level.SEVERE, "loadDefaultChiliSetup", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
  }
    
  /**
   * Loads the CHILI setup chiliId in the caller's context; null when there is none.
   */
  public ChiliSetup loadChiliSetupLocal(AppContext ctx, String chiliId)
    throws WebCenterRemoteException
  {
    // The caller owns ctx and its connection, so nothing is set up or released here; only
    // SQLException is wrapped, and other exceptions propagate unchanged.
    try
    {
      ChiliSetup object = new ChiliSetup();
      return _setupDB.load(ctx, chiliId, object) ? object : null;
    }
    catch(java.sql.SQLException ex)
    {
      _logger.log(Level.SEVERE, "loadChiliSetupLocal", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
  }

  /**
   * <p>Loads default CHILI setup structure view.</p>
   *
   * @param userIdentity Session identity.
   *
   * @param isAdminUserCheckRequired Whether the user must be an administrator.
   *
   * @return ChiliSetupView object.
   *
   * @exception com.valvonex.wc.ejb.WebCenterRemoteException.
   *
   * @see com.dorviza.webcenter.chili.ChiliSetupView
   */
  public ChiliSetupView loadDefaultChiliSetupView(String userIdentity, boolean isAdminUserCheckRequired)
    throws WebCenterRemoteException
  {
    if( !StringUtils.checkForValue(userIdentity) )
      throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
    try
    {
      _setupUtil.setupWebCenterContext();
      // When the flag is false, only the non-empty identity check applies before the view is read.
      if( isAdminUserCheckRequired )
      {
        EjbSetup.validateAdministrator(userIdentity);
      }
    }
    catch( java.sql.SQLException ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch( Exception ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    try
    {
      ChiliSetupView object = new ChiliSetupView();
      // The return value of loadSetupView is not checked, so a view object is returned even when
      // no record matched, unlike loadDefaultChiliSetup, which returns null.
      _setupDB.loadSetupView(_setupUtil.getWebCenterContext(),"00001_0000000001",object);
      return object;
    }
    catch(java.sql.SQLException ex)
    {
      _logger.log(Level.SEVERE, "loadDefaultChiliSetupView", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch(Exception ex)
    {
      _logger.log(Level.SEVERE, "loadDefaultChiliSetupView", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
  }
  
  /**
   * <p>Saves updated CHILI setup data.</p>
   *
   * @param userIdentity Session identity.
   *
   * @param object CHILI setup object.
   *
   * @return ChiliSetup object.
   *
   * @exception com.valvonex.wc.ejb.WebCenterRemoteException.
   *
   * @see com.dorviza.webcenter.chili.ChiliSetup
   */
  public ChiliSetup saveDefaultChiliSetup(String userIdentity, ChiliSetup object)
    throws WebCenterRemoteException
  {
    if( !StringUtils.checkForValue(userIdentity) )
      throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
    if( null==object )
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid CHILI setup parameter");

    try
    {
      _setupUtil.setupWebCenterContext();
      EjbSetup.validateAdministrator(userIdentity);
    }
    catch( java.sql.SQLException ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch( Exception ex )
    {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    try
    {
      // A loaded object is updated in place; otherwise it is inserted under the fixed default ID.
      // No autocommit change or explicit commit is made here, so the writes run in whatever commit
      // mode the connection already has.
      if( null!=object && object.isLoaded() )
        _setupDB.update(_setupUtil.getWebCenterContext(), object);
      else
        _setupDB.insert(_setupUtil.getWebCenterContext(),"00001_0000000001",object);
      object.successfulUpdate();
      // Force re-creation of the CHILI API context
      CHILIAPIUtil.invalidateEnvironment();
    }
    catch(java.sql.SQLException ex)
    {
      _logger.log(Level.SEVERE, "saveDefaultChiliSetup", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    }
    catch(Exception ex)
    {
      _logger.log(Level.SEVERE, "saveDefaultChiliSetup", ex);
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    }
    finally
    {
      _setupUtil.releaseConnections();
    }
    return object;
  }
  
  
  /**
   * <p>Saves updated CHILI config data.</p>
   *
   * @param userIdentity Session identity.
   *
   * @param config CHILI config object.
   *
   * @exception com.valvonex.wc.ejb.WebCenterRemoteException.
   *
   * @see com.dorviza.webcenter.chili.ChiliConfig
   */
  public void saveChiliConfig(String userIdentity, ChiliConfig config)
    throws WebCenterRemoteException
  {
    if( !StringUtils.checkForValue(userIdentity) )
      throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
    if( null==config )
      throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid CHILI config parameter");

    // invalidateServer runs only if the delegated save returns without throwing.
    _defaultBean.save(userIdentity,config);
    CHILIAPIUtil.invalidateServer();
  }

  /**
   * Returns the host name from the cached config when present; only when that is null does it open
   * a context and load the config. Every failure is logged rather than thrown, and setup failures
   * still fall through to the load attempt, so the caller sees null when no config could be
   * obtained.
   */
  public String getChiliHost() {
    ChiliConfig config = CHILIAPIUtil.getChiliConfigWithoutLoading();
    if(config == null) {
      try {
        _setupUtil.setupWebCenterContext();
      } catch(java.sql.SQLException ex) {
        _setupUtil.releaseConnections();
        _logger.log(Level.SEVERE, "getChiliHost", ex);
      } catch(Exception ex) {
        _setupUtil.releaseConnections();
        _logger.log(Level.SEVERE, "getChiliHost", ex);
      }
      try {
        config = CHILIAPIUtil.getChiliConfig(_setupUtil.getWebCenterContext());
      } catch(java.sql.SQLException ex) {
        _logger.log(Level.SEVERE, "getChiliHost", ex);
      } catch(Exception ex) {
        _logger.log(Level.SEVERE, "getChiliHost", ex);
      } finally {
        _setupUtil.releaseConnections();
      }
    }
    return config != null ? config.getHostName() : null;
  }
    
  public ChiliProxyFilter getChiliFilter() {
    // Builds a new filter on each call, with flag true and the single path "/CHILI/Admin".
    return new ChiliProxyFilter(true,Arrays.asList(new String[]{"/CHILI/Admin"}));
  }

  /**
   * The null initializer is replaced when the container injects the bean; saveChiliConfig needs
   * that injection to have happened.
   */
  @EJB
  private ProfileDefaultTMBean _defaultBean = null;
}

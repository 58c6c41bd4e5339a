/*
 * Stateless EJB with bean-managed transactions that loads menus for callers and removes old menu
 * data on request through the Cleanable contract. Each operation sets up the shared EjbSetup
 * context, makes one database call through MenuListDB or MenuDB, maps failures to
 * WebCenterRemoteException tags and releases connections in a finally block. loadList and
 * loadMenuByName check the user identity first. cleanup checks no identity and runs its work
 * through TransactionUtil.withTransaction.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ConfigurableMenuMgrTM")
@LocalBean
@Remote(ConfigurableMenuMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ConfigurableMenuMgrTMBean implements ConfigurableMenuMgrTM, Cleanable {
  
  /**
   * Static, so all instances share it; only cleanup uses it, when handing work to the transaction
   * helper.
   */
  private static final Logger _logger = LogMgr.getLogger(ConfigurableMenuMgrTMBean.class);
  
  // ****************************************************************** **
  // ** Instance variables ** **
  // ****************************************************************** **
  
  // ---A reference to an EjbSetup object, contains helper methods
  protected EjbSetup _setupUtil = new EjbSetup();
  
  // ---A reference to a MenuListDB database access class
  protected MenuListDB _menuListDB = new MenuListDB();
  
  // ****************************************************************** **
  // ** Constructors ** **
  // ****************************************************************** **
  
  /**
   * Default constructor
   */
  public ConfigurableMenuMgrTMBean() {
  }
  
  /**
   * Initialize the bean
   */
  @PostConstruct
  public void ejbCreate() throws CreateException {
    try {
      // Runs after construction and before any business method; a failure is wrapped in
      // EJBException so creating the bean fails.
      _setupUtil.setupEnvironment();
    } catch (Exception ex) {
      System.out.println("While creating Bean " + ex);
      throw new EJBException(ex);
    }
  }
  
  // ****************************************************************** **
  // ** Public methods ** **
  // ****************************************************************** **
  
  /**
   * Retrieve a list of objects based on search condition
   *
   * @param userIdentity an identifier used to validate user to run this function
   * @param filterList contains list of values to filter on
   * @exception WebCenterRemoteException thrown to indicate one of the following:
   *            wrong parameters or problems with DB connections
   */
  @Override
  public Vector<Menu> loadList(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException {
    
    // Called before any context setup, so if it throws there are no connections to release.
    UserIdUtils.userIdCheck(userIdentity);
    Vector<Menu> list = new Vector<>();
    
    try {
      _setupUtil.setupWebCenterContext();
    } catch (SQLException ex) {
      // Released here because the finally block below is not reached when setup fails.
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }
    
    // ---Try to load the list
    try {
      // MenuListDB fills list in place, using filterList to choose the rows.
      _menuListDB.loadList(_setupUtil.getWebCenterContext(), list, filterList);
    } catch (IllegalArgumentException ex) {
      // The specific exception types are caught before the general Exception so each keeps its own
      // error tag.
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      // Runs on success and on every failure after setup, so connections are never held past the
      // call.
      _setupUtil.releaseConnections();
    }
    // An empty result is returned as null rather than an empty Vector, so a filter that matches no
    // menus gives the caller null.
    if (null != list && list.size() > 0)
      return (list);
    else
      return (null);
  }
  
  @Override
  public Menu loadMenuByName(String userIdentity, String name) throws WebCenterRemoteException {
    UserIdUtils.userIdCheck(userIdentity);
    try {
      _setupUtil.setupWebCenterContext();
    } catch (SQLException ex) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    }

    // Starts empty and is filled by findMenuByName; unlike loadList, it is returned even when
    // nothing matched, so callers always get a non-null Menu.
    Menu result = new Menu();
    try {
      // A fresh MenuDB is made for each call instead of reusing a field.
      MenuDB menuDB = new MenuDB();
      menuDB.findMenuByName(_setupUtil.getWebCenterContext(), name, result);
    } catch (IllegalArgumentException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
    } catch (Exception ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
    } finally {
      _setupUtil.releaseConnections();
    }
    return result;
  }

  @Override
  public void cleanup(final int age, AtomicBoolean running) throws WebCenterRemoteException {
    try {
      // Setup sits inside the same try as the transaction, so an SQLException from either becomes
      // CONNECTIONFAILURE_TAG.
      _setupUtil.setupWebCenterContext();
      // Held in a final local so the anonymous WTCode can capture it.
      final AppContext ctx = _setupUtil.getWebCenterContext();
      // The work runs on the context connection through TransactionUtil with the class logger;
      // exec does not use its SubTransaction argument.
      TransactionUtil.<Void> withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
        @Override
        public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
          try {
            // age and running are passed through unchanged; running lets the caller signal the
            // loop to stop.
            MenuListDB.cleanup(ctx, age, running);
            return null;
          } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
          } catch (SQLException ex) {
            // Rethrown as is so the outer catch maps it to CONNECTIONFAILURE_TAG.
            throw ex;
          } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
          }
        }
      });
    } catch (SQLException ex) {
      throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
    } finally {
      // Connections are released whether cleanup succeeds or fails.
      _setupUtil.releaseConnections();
    }
  }

  @Override
  public String getLoggingName() {
    // Fixed name returned through the Cleanable interface for this cleanup task.
    return "menu";
  }
}

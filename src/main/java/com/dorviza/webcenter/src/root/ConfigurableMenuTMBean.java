package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/ConfigurableMenuTM")
@LocalBean
@Remote(ConfigurableMenuTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ConfigurableMenuTMBean implements ConfigurableMenuTM {

  // ****************************************************************** **
  // ** Instance variables ** **
  // ****************************************************************** **

  // ---A reference to an EjbSetup object, contains helper methods
  protected EjbSetup _setupUtil = new EjbSetup();

  // ---A reference to a Menu database access class
  protected MenuDB _menuDB = new MenuDB();

  // ---Logger
  private Logger _logger = LogMgr.getLogger(ConfigurableMenuTMBean.class);

  // ****************************************************************** **
  // ** Constructors ** **
  // ****************************************************************** **

  /**
   * Default constructor
   */
  public ConfigurableMenuTMBean() {
  }

  /**
   * Initialize the bean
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

  // ****************************************************************** **
  // ** Public methods ** **
  // ****************************************************************** **

  /**
   * Save this instance of a Menu to the database
   *
   * @param userIdentity an identifier used to validate user to run this function
   * @exception WebCenterRemoteException thrown to indicate one of the following:
   *            wrong parameters or problems with DB connections
   */
  public Menu save(String userIdentity, Menu object) throws WebCenterRemoteException {
    if (null == userIdentity || 0 == userIdentity.length()) {
      _logger.log(Level.SEVERE, "Invalid User Identity parameter");
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
    }

    try {
      _setupUtil.setupWebCenterContext();

      // validate this user AdminRight - only administrators can perform updates
      EjbSetup.validateAdministrator(userIdentity);

    } catch (WebCenterRemoteException ex) {
      _setupUtil.releaseConnections();
      throw ex;
    } catch (Exception x) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
    }

    boolean doRollback = false;
    try {
      // set autocommit to false
      _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

      if (!object.isLoaded()) {
        String id = _setupUtil.getWebCenterContext().getIdGenerator().getNextMenuID(_setupUtil.getWebCenterContext().getSiteID());
        // create a new object
        _menuDB.insert(_setupUtil.getWebCenterContext(), id, object);
        object.setObjectID(id);

      } else {
        // just update the existing object
        _menuDB.update(_setupUtil.getWebCenterContext(), object);
      }

      object.successfulUpdate();
      _setupUtil.getWebCenterContext().getConnection().commit();

    } catch (IllegalArgumentException ex) {
      doRollback = true;
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
    } catch (SQLException ex) {
      doRollback = true;
      _logger.logp(Level.SEVERE, "ConfigurableMenuTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    } catch (Exception ex) {
      doRollback = true;
      _logger.logp(Level.SEVERE, "ConfigurableMenuTMBean", "save", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    } finally {
      if (doRollback) {
        try {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        } catch (Exception ex2) {
          _logger.logp(Level.SEVERE, "ConfigurableMenuTMBean", "save", ex2.getMessage());
        }
      }
      _setupUtil.releaseConnections();
    }

    return (object);
  }

  /**
   * Retrieve a specific Menu identified by its object ID
   *
   * @param userIdentity an identifier used to validate user to run this function
   * @param objectId id of the object to load
   * @exception WebCenterRemoteException thrown to indicate one of the following:
   *            wrong parameters or problems with DB connections
   */
  public Menu findById(String userIdentity, String objectId) throws WebCenterRemoteException {
    if (null == userIdentity || 0 == userIdentity.length()) {
      _logger.log(Level.SEVERE, "Invalid User Identity parameter");
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
    }

    Menu object = new Menu();

    try {
      _setupUtil.setupWebCenterContext();

      // validate this user AdminRight
      EjbSetup.validateAdministrator(userIdentity);

    } catch (Exception x) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
    }

    // ---Try to load the object
    try {
      _menuDB.load(_setupUtil.getWebCenterContext(), objectId, object);
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (IllegalArgumentException ex) {
      _logger.logp(Level.SEVERE, "ConfigurableMenuTMBean", "findById", ex.getMessage());
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
    } catch (SQLException ex) {
      _logger.logp(Level.SEVERE, "ConfigurableMenuTMBean", "findById", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    } catch (Exception ex) {
      _logger.logp(Level.SEVERE, "ConfigurableMenuTMBean", "findById", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    } finally {
      _setupUtil.releaseConnections();
    }

    if (object.isLoaded()) {
      return (object);
    } else {
      return (null);
    }
  }

  /**
   * Mark a specific Menu as deleted
   *
   * @param userIdentity an identifier used to validate user to run this function
   * @param objectId id of the object to mark as deleted
   * @exception WebCenterRemoteException thrown to indicate one of the following:
   *            wrong parameters or problems with DB connection
   */
  public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {
    if (null == userIdentity || 0 == userIdentity.length()) {
      _logger.log(Level.SEVERE, "Invalid User Identity parameter");
      throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
    }

    boolean doRollback = false;
    try {
      _setupUtil.setupWebCenterContext();

      // validate this user
      EjbSetup.validateAdministrator(userIdentity);

    } catch (WebCenterRemoteException ex) {
      _setupUtil.releaseConnections();
      throw ex;
    } catch (Exception x) {
      _setupUtil.releaseConnections();
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", x.getMessage());
    }

    try {
      // set autocommit to false
      _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

      _menuDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);

      _setupUtil.getWebCenterContext().getConnection().commit();
    } catch (IllegalArgumentException ex) {
      doRollback = true;
      throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
    } catch (SQLException ex) {
      doRollback = true;
      _logger.logp(Level.SEVERE, "ConfigurableMenuTMBean", "markAsDeleted", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
    } catch (Exception ex) {
      doRollback = true;
      _logger.logp(Level.SEVERE, "ConfigurableMenuTMBean", "markAsDeleted", ex.getMessage());
      throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
    } finally {
      if (doRollback) {
        try {
          _setupUtil.getWebCenterContext().getConnection().rollback();
        } catch (Exception ex2) {
          _logger.logp(Level.SEVERE, "ConfigurableMenuTMBean", "markAsDeleted", ex2.getMessage());
        }
      }
      _setupUtil.releaseConnections();
    }
  }

}

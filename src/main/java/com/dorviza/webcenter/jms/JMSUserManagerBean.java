/*
 * Reads and changes the JMS tunnel users held in the database, and decides whether a tunnel login
 * is valid. Each operation follows the same order: set up the database context through _setupUtil,
 * run one JMSBaseObjectDB call, then release the connections in a finally block so nothing stays
 * open on success or failure. A failed setup releases at once and throws CONNECTIONFAILURE_TAG.
 * Other failures are rethrown as WebCenterRemoteException with a tag naming the kind of error.
 * Methods that change user data first pass the caller's identity to validateUser, and CheckJMSUser
 * may block a user as a side effect of a login check.
 */
package com.dorviza.webcenter.jms;

import com.dorviza.util.ThreadLocalResources;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.InUseException;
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
 * WebCenter JMS approval user manager
 *
 */
@Stateless(mappedName = "webcenter/ejb/JMSUserManager")
@LocalBean @Remote(JMSUserManager.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class JMSUserManagerBean implements JMSUserManager {

    private static final Logger log = LogMgr.getLogger(JMSUserManagerBean.class);
    /**
     * Each bean instance owns its own EjbSetup, and every method uses its context only between
     * setupWebCenterContext and releaseConnections. The container runs one call at a time per
     * stateless instance, so calls never share this state.
     */
    protected EjbSetup _setupUtil;

    /**
     * Default constructor.
     */
    public JMSUserManagerBean() {
        // The field is set here so it exists before ejbCreate calls setupEnvironment on it.
        _setupUtil = new EjbSetup();
    }

    /**
     * Setup failures are printed and rethrown, so the bean is not created with a broken
     * environment.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            CreateException ce = new CreateException("While creating Bean " + ex.getMessage());
            ce.initCause(ex);
            throw ce;
        }
    }


    @Override
    public Vector<JMSBaseObject> loadJMSUsers(String userIdentity, String userID) throws WebCenterRemoteException {
        // Only checks that an identity is given. userID is not used, and the full list is returned
        // whoever asks.
        if (null != userIdentity && 0 != userIdentity.length()) {
            return loadJMSUsers();
        } else {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
    }


    @Override
    public Vector<JMSBaseObject> loadJMSUsers() throws WebCenterRemoteException {
        Vector<JMSBaseObject> JMSUsers = new Vector<JMSBaseObject>();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            // Connections are released here because a failed setup never reaches the finally block
            // below.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            JMSBaseObjectDB jmsObjectDB = new JMSBaseObjectDB();
            // loadList fills the vector in place, so when it adds no rows the caller gets an empty
            // vector, not null.
            jmsObjectDB.loadList(_setupUtil.getWebCenterContext(), JMSUsers);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        return JMSUsers;
    }

    @Override
    public JMSBaseObject loadJMSUser(String userIdentity, String userID, String JMSUser) throws WebCenterRemoteException {
        // As with the list overload, userID is ignored and only a non-empty identity is required.
        if (null != userIdentity && 0 != userIdentity.length()) {
            return loadJMSUser(JMSUser);
        } else {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

    }

    @Override
    public JMSBaseObject loadJMSUser(String JMSUser) throws WebCenterRemoteException {
        JMSBaseObject jmsObject = new JMSBaseObject();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            JMSBaseObjectDB jmsObjectDB = new JMSBaseObjectDB();
            // The boolean that load returns is not used here, so the caller receives whatever load
            // left in the new object.
            jmsObjectDB.load(_setupUtil.getWebCenterContext(), JMSUser, jmsObject);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        return jmsObject;
    }

    @Override
    public boolean CheckJMSUser(JMSBaseObject input_object) throws WebCenterRemoteException
    {   
        // Starts false and becomes true only when the stored user exists, is not blocked and has
        // an equal password.
        boolean retval;
        try {
            _setupUtil.setupWebCenterContext();
            retval = false;
            } catch (SQLException ex) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
            }
            try {
                JMSBaseObjectDB jmsObjectDB = new JMSBaseObjectDB();
                JMSBaseObject ref = new JMSBaseObject();

                // A missing user and a blocked user both fail here, before any password
                // comparison, and neither record is changed.
                if (!jmsObjectDB.load(_setupUtil.getWebCenterContext(), input_object.getUserID(), ref) || ref.isBlocked()) {
                    log.log(Level.SEVERE, "faulty or blocked (traditional) tunneling user: {0}", input_object.getUserID());
                } else if (!ref.getPassword().equals(input_object.getPassword())) {
                    log.log(Level.SEVERE, "faulty (traditional) tunneling password for user: {0}", ref.getUserID());
                    // Only users allowed upstream tunneling are blocked, and one wrong password is
                    // enough. Other users are just logged. Once blocked, every later check for
                    // that user fails on the test above.
                    if (ref.isUpstream()) {
                        log.log(Level.WARNING,"user {0} permitted upstream tunneling and will be blocked because of faulty password", ref.getUserID());
                        jmsObjectDB.blockUser(_setupUtil.getWebCenterContext(), ref.getUserID());
                    }
                } else {
                    retval = true;
                }

                if (!retval) {
                    // Pauses 1 to 99 nanoseconds, since nextInt(99) gives 0 to 98 and one is
                    // added. An interrupt is logged and the result stays false.
                    try {
                        // increase hassle of a password guessing
                        Thread.sleep(0L, 1 + ThreadLocalResources.getLocalSecureRandom().nextInt(99));
                    } catch (InterruptedException e) {
                        // under normal circumstances, a client should not encounter it
                        log.log(Level.SEVERE, "unexpected", e);
                    }
                }
            } catch (IllegalArgumentException ex) {
                throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
            } catch (SQLException ex) {
                throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
            } catch (Exception ex) {
                throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            } finally {
                // Connections are released on every path, including after a user was blocked.
                _setupUtil.releaseConnections();
            }
            return retval;
    }

    @Override
    public JMSBaseObject save(String userIdentity, JMSBaseObject object) throws WebCenterRemoteException {
        if (null != userIdentity && 0 != userIdentity.length()) {
            // The caller must pass validateUser with arguments 6 and 1 before any database work. A
            // rejection leaves before setup, so there is nothing to release.
            _setupUtil.validateUser(userIdentity, (short) 6, (short) 1);
            try {
               _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
               _setupUtil.releaseConnections();
               throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
            }
            try {
               JMSBaseObjectDB jmsBaseDB = new JMSBaseObjectDB();
               jmsBaseDB.insert(_setupUtil.getWebCenterContext(), object);
            } catch (IllegalArgumentException ex) {
               throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
            } catch (SQLException ex) {
               String sqlEx=ex.getMessage();
               // A duplicate key on the users table is recognised by text in the lower-cased
               // driver message and reported as a name clash. Any other SQL error keeps its own
               // message.
               if (sqlEx.toLowerCase().contains("cannot insert duplicate key in object 'jms_users'"))
               {
                   throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", "There already exists a user with this name");
               }
               throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
            } catch (Exception ex) {
               throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            } finally {
               _setupUtil.releaseConnections();
            }
            return object;
         } 
         else 
         {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
         }
    }

    @Override
    public JMSBaseObject Update(String userIdentity, JMSBaseObject object) throws WebCenterRemoteException {
        if (null != userIdentity && 0 != userIdentity.length()) {
            // Same order and error mapping as save, so an update that breaks the unique key
            // reports the same name clash.
            _setupUtil.validateUser(userIdentity, (short) 6, (short) 1);
            try {
               _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
               _setupUtil.releaseConnections();
               throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
            }
            try {
               JMSBaseObjectDB jmsBaseDB = new JMSBaseObjectDB();
               jmsBaseDB.update(_setupUtil.getWebCenterContext(), object);
            } catch (IllegalArgumentException ex) {
               throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
            } catch (SQLException ex) {
               String sqlEx=ex.getMessage();
               if (sqlEx.toLowerCase().contains("cannot insert duplicate key in object 'jms_users'"))
               {
                   throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", "There already exists a user with this name");
               }
               throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
            } catch (Exception ex) {
               throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            } finally {
               _setupUtil.releaseConnections();
            }
            return object;
         } 
         else 
         {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
         }

    }

    @Override
    public void DeleteJMSUser(String userIdentity, String JMSUserName) throws WebCenterRemoteException {

        if (null != userIdentity && 0 != userIdentity.length()) {
            try {
                // Unlike save and Update, the context is set up before validateUser. A rejected
                // identity must therefore release connections itself before the exception is
                // rethrown.
                _setupUtil.setupWebCenterContext();
            } catch (SQLException ex) {
                _setupUtil.releaseConnections();
                throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
            }
            try {
                _setupUtil.validateUser(userIdentity, (short) 6, (short) 1);
            } catch (WebCenterRemoteException ex) {
                _setupUtil.releaseConnections();
                throw ex;
            }

            try {
                JMSBaseObjectDB jmsBaseDB = new JMSBaseObjectDB();
                jmsBaseDB.DeleteUser(_setupUtil.getWebCenterContext(), JMSUserName );
            } catch (IllegalArgumentException ex) {
                throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
            } catch (SQLForeignKeyException ex) {
                log.log(Level.SEVERE, ex.getMessage());
                throw new InUseException("LOCATIONINUSE_TAG", ex.getMessage());
            } catch (SQLException ex) {
                log.log(Level.SEVERE, ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage());
                throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
            } finally {
                _setupUtil.releaseConnections();
            }
        } else {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
    }
    /**
     * Checks whether out-of-LAN access is allowed
     *
     * We simply look for existence of JMS users in database.
     * They are allowed only in that case
     *
     * @return true if at least one JMS user exists
     * @throws WebCenterRemoteException if the users cannot be loaded
     */
    @Override
    public boolean isOutOfLANAllowed() throws WebCenterRemoteException {
        // A failure to load propagates as the exception. Otherwise any stored user allows access.
        Vector<JMSBaseObject> users = loadJMSUsers();
        if(users.size()>0)
            return true;
        log.log(Level.SEVERE,"Illegal out of lan access attempt!");
        return false;
    }

    @Override
    public void blockUser(String JMSUser) throws WebCenterRemoteException {
       JMSBaseObject jmsObject = new JMSBaseObject();
       try {
            _setupUtil.setupWebCenterContext();
       } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
       }
       try {
           JMSBaseObjectDB jmsObjectDB = new JMSBaseObjectDB();
           // Takes no caller identity and runs no validateUser before blocking.
           jmsObjectDB.blockUser(_setupUtil.getWebCenterContext(), JMSUser);
       } catch (IllegalArgumentException ex) {
           throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
       } catch (SQLException ex) {
           throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
       } catch (Exception ex) {
           throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
       } finally {
           _setupUtil.releaseConnections();
       }
    }
}

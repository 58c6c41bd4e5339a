/*
 * Stateless bean with bean-managed transactions that saves and loads the password settings record
 * through PasswordSettingsDB. Each business call sets up a WebCenter context on the instance's
 * EjbSetup and releases its connections on every exit path after that setup. save runs rights
 * checks first, then, inside TransactionUtil.withTransaction, may expire all passwords and trim
 * password history around the settings update. load fills a fresh PasswordSettings and turns an
 * unloaded result into null. Failures reach the client as WebCenterRemoteException carrying a
 * GeneralErrorTags tag.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.passwords.PasswordHistoryDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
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

@Stateless(mappedName = "webcenter/ejb/PasswordSettingsTM")
@LocalBean
@Remote(PasswordSettingsTM.class)
@TransactionManagement(jakarta.ejb.TransactionManagementType.BEAN)
public class PasswordSettingsTMBean implements PasswordSettingsTM {

    private static final Logger _logger = LogMgr.getLogger(PasswordSettingsTMBean.class);
    /**
     * Per-instance helper that holds the context for the current call; each business method calls
     * setupWebCenterContext first and releaseConnections before it returns or throws.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    protected PasswordSettingsDB _passwordSettingsDB = new PasswordSettingsDB();

    /**
     * A setup failure is printed to standard output and fails the instance's creation.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex);
            throw new EJBException(ex);
        }
    }

    @Override
    public PasswordSettings save(String userIdentity, final PasswordSettings passwordSettings) throws WebCenterRemoteException {
        // Rejected before the try block, so no context has been set up and the finally release
        // does not run.
        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
            // An already loaded object is checked with third argument 3 and a new one with 2; this
            // check runs before any write in this method.
            if (passwordSettings.isLoaded()) {
                _setupUtil.validateUser(userIdentity, (short) 56, (short) 3);
            } else {
                _setupUtil.validateUser(userIdentity, (short) 56, (short) 2);
            }
            // True only when the complex-password flag was changed and its new value equals "1"
            // ignoring case: a change to "0" gives false, and so does an unchanged "1". Because of
            // the short-circuit, the getter is read only when the flag was modified.
            final boolean expirePasswords = passwordSettings.isComplexPasswordsRequiredModified() && passwordSettings.getComplexPasswordsRequired().equalsIgnoreCase("1");
            if (expirePasswords) {
                // Expiring every password needs this second check on top of the settings check,
                // and it also runs before the transaction starts.
                _setupUtil.validateUser(userIdentity, (short) 5, (short) 2);
            }
            final AppContext ctx = _setupUtil.getWebCenterContext();
            // The save work runs in this callback on the context's connection; the callback
            // returns the same passwordSettings object it received.
            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<PasswordSettings>() {
                @Override
                public PasswordSettings exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        // An object that was never loaded is returned unchanged with no database
                        // write.
                        if (passwordSettings.isLoaded()) {
                            if (expirePasswords) {
                                //All passwords are expired when we enable the 'Passwords must be complex'-option
                                UserMgrDB userMgrDB = new UserMgrDB();
                                // Expiry runs before the update, inside the same callback and on
                                // the same context.
                                userMgrDB.expireAllPasswords(ctx);
                            }
                            _passwordSettingsDB.update(ctx, passwordSettings);
                            if (passwordSettings.getEnforcedPasswordModified()) {
                                // Runs only when the enforced history value changed, after the
                                // update, passing null as the second argument and the new history
                                // value as the third.
                                new PasswordHistoryDB().deleteExcess(ctx, null, passwordSettings.getEnforcedPasswordHistory());
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        // Rethrown as is so it leaves the callback as an SQLException instead of
                        // being caught by the generic clause below.
                        throw ex;
                    } catch (Exception ex) {
                        // Any other Exception, including unchecked ones from the DB helpers,
                        // becomes UNKNOWN_EXCEPTION with the cause attached.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                    return passwordSettings;
                }
            });
        } catch (WebCenterRemoteException ex) {
            _logger.log(Level.SEVERE, "PasswordSettingsTMBean:save", ex);
            throw ex;
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "PasswordSettingsTMBean:save", ex);
            // SQL failures from context setup also land here, so they carry
            // UNKNOWNSQLEXCEPTION_TAG rather than the CONNECTIONFAILURE_TAG used by load.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    @Override
    public PasswordSettings load(String userIdentity) throws WebCenterRemoteException {
        PasswordSettings object = new PasswordSettings();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
        try {
            _passwordSettingsDB.load(_setupUtil.getWebCenterContext(), object);
        } catch (IllegalArgumentException ex) {
            _logger.log(Level.SEVERE, "PasswordSettingsTMBean:load", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "PasswordSettingsTMBean:load", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "PasswordSettingsTMBean:load", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        // If isLoaded is still false after the load, the caller gets null instead of an empty
        // settings object.
        if (object.isLoaded()) {
            return object;
        } else {
            return null;
        }
    }
}

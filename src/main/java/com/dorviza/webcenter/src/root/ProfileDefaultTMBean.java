package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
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

/**
 * The ProfileDefaultTMBean handles code profiles as defaults for various
 * functions in the software
 */
@Stateless(mappedName = "webcenter/ejb/ProfileDefaultTM")
@LocalBean
@Remote(ProfileDefaultTM.class)
@TransactionManagement(value=TransactionManagementType.BEAN)
public class ProfileDefaultTMBean  implements ProfileDefaultTM {

    protected EjbSetup _setupUtil;

    protected ProfileDefaultDB _profileDefDB;

    private static final Logger _logger = LogMgr.getLogger(ProfileDefaultTMBean.class);

    public ProfileDefaultTMBean() {
        _setupUtil = new EjbSetup();
        _profileDefDB = new ProfileDefaultDB();
    }

    /**
     * Invoked by the EJB container after it instantiates the bean instance.
     * Sets up the environment; a failure is reported on the console and fails bean creation.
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

    /**
     * Saves the profile default passed in the given object. The profile default should have been retrieved through one of the load methods.
     *
     * @param object A profile default object that was loaded with one of the load methods
     * @return The handed in profile default as a pass by reference
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    public ProfileDefault saveLocal(ProfileDefault object)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            return saveImpl(object);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    public ProfileDefault save(String userIdentity, final ProfileDefault profileDefault)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
            return saveImpl(profileDefault);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    private ProfileDefault saveImpl(final ProfileDefault profileDefault)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            return TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<ProfileDefault>() {
                public ProfileDefault exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        if ( profileDefault.isLoaded() )
                            _profileDefDB.update(_setupUtil.getWebCenterContext(), profileDefault);
                        // reload to make sure we really set what we wanted...
                        _profileDefDB.load(_setupUtil.getWebCenterContext(), profileDefault);
                        return profileDefault;
                    } catch (IllegalArgumentException ex) {
                        _logger.log(Level.SEVERE, "ProfileDefaultTMBean:saveImpl", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
                    } catch (SQLException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        _logger.log(Level.SEVERE, "ProfileDefaultTMBean:saveImpl", ex);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
                    }
                }
            });
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "ProfileDefaultTMBean:saveImpl", e);
            throw e;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "ProfileDefaultTMBean:saveImpl", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
    /**
     * Inserts a profile default with the given key / value pair into the database.
     * If there is already a default with the same key, nothing is changed.
     *
     * @param key   The profile default key
     * @param value The profile default value
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    public void insertLocal(String key, String value) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            insertImpl(key, value);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }


    /**
     * Inserts a profile default, same as insertLocal, but on behalf of the specified user
     *
     * @param userIdentity The user for which this operation is performed
     * @throws WebCenterRemoteException If there is any problem in the underlying functionality
     */
    public void insert(String userIdentity, String key, String value) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
            insertImpl(key, value);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    private void insertImpl(String key, String value)
            throws WebCenterRemoteException {
        try {
            if (_profileDefDB.loadKey(_setupUtil.getWebCenterContext(), key) == null) {
                _profileDefDB.insert(_setupUtil.getWebCenterContext(), key, value);
            }
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Loads a default object from the database.
     *
     * @return A complete loaded object representing a profile default value
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    public ProfileDefault loadLocal() throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            return loadImpl();
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
    @Override
    public ProfileDefault load(String userIdentity)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            return loadImpl();
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }        
    }

    /**
     * Loads a default object from the database.
     *
     * @return A complete loaded object representing a profile default value or null should there be none existing
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    private ProfileDefault loadImpl()
            throws WebCenterRemoteException {
        ProfileDefault object = new ProfileDefault();
        try {
            _profileDefDB.load(_setupUtil.getWebCenterContext(), object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        if (object.isLoaded()) {
            return object;
        } else return null;
    }

    /**
     * Retrieves a list of all the different keys in the database table.
     *
     * @return A list of all keys
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    public Hashtable<String, String> loadKeysLocal()
            throws WebCenterRemoteException, SQLException {
        try {
            _setupUtil.setupWebCenterContext();
            return loadKeysImpl();
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    public Hashtable<String, String> loadKeys(String userIdentity)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
            return loadKeysImpl();
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }        
    }
    
    /**
     * Retrieves a list of all the different keys in the database table.
     *
     * @return A list of all keys
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    private Hashtable<String, String> loadKeysImpl()
            throws WebCenterRemoteException, SQLException {
        try {
            return _profileDefDB.loadKeys(_setupUtil.getWebCenterContext());
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Loads a profile default from the database based on the passed in key. If
     * this is not found the passed in default is returned
     *
     * @param key          A profile default key
     * @param defaultValue The default value in case the key does not exist in the database.
     * @return The value in the database or the passed in default if it can't be found or the connection fails
     */
    public String loadOptionalLocal(String key, String defaultValue) {
        String value = defaultValue;
        try {
            _setupUtil.setupWebCenterContext();
            String loadedValue = loadImpl(key);
            if (loadedValue != null) {
                value = loadedValue;
            } else {
                _logger.log(Level.INFO, "Can't get the Profile Defaults for the key "
                        + key
                        + ". Using default: "
                        + defaultValue);
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "Failed to load key "
                    + key
                    + ". Using default: "
                    + defaultValue, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return value;
    }

    /**
     * Loads a profile default from the database and converts it to an int. It
     * will return the given default value, if the value or retrieving it from
     * the DB fails
     *
     * @param key          The key under which to find the profile
     * @param defaultValue The value to return in case of a failure
     * @return The profile, parsed to an int, or the default value
     */
    public int loadOptionalLocal(String key, int defaultValue) {
        int value = defaultValue;
        String stringValue = loadOptionalLocal(key, "" + defaultValue);
        try {
            value = Integer.parseInt(stringValue);
        } catch (NumberFormatException ex) {
            // Using default
            _logger.log(Level.INFO, "Failed parsing value "
                    + stringValue + " of key " + key
                    + ". Using default: " + defaultValue);
        }
        return value;
    }

    /**
     * Loads a profile default from the database and converts it to a long. It
     * will return the given default value, if the value or retrieving it from
     * the DB fails
     *
     * @param key          The key under which to find the profile
     * @param defaultValue The value to return in case of a failure
     * @return The profile, parsed to a long, or the default value
     */
    public long loadOptionalLocal(String key, long defaultValue) {
        long value = defaultValue;
        String stringValue = loadOptionalLocal(key, "" + defaultValue);
        try {
            value = Long.parseLong(stringValue);
        } catch (NumberFormatException ex) {
            // Using default
            _logger.log(Level.INFO, "Failed parsing value "
                    + stringValue + " of key " + key
                    + ". Using default: " + defaultValue);
        }
        return value;
    }

    /**
     * Loads a default value for a key.
     *
     * @param key The profile default key
     * @return The profile default value, or null if it cannot be found
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    public String load(String userIdentity, String key)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            return loadImpl(key);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Loads a default value for a key.
     *
     * @param key The profile default key
     * @return The profile default value, or null if it cannot be found
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    private String loadImpl(String key)
            throws WebCenterRemoteException {
        String value = null;
        try {
            value = _profileDefDB.loadKey(_setupUtil.getWebCenterContext(), key);
            return value;
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    /**
     * Updates a profile default with the given key / value pair in the database. If there is no default with this key yet it gets inserted.
     *
     * @param key   The profile default key
     * @param value The profile default value
     * @return The updated profile default. If this is not possible, null is returned
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    public ProfileDefault updateLocal(String key, String value)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            return updateImpl(key, value);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Updates a profile default with the given key / value pair in the database. If there is no default with this key yet it gets inserted.
     *
     * @param userIdentity The user for which this operation is performed
     * @param key          The profile default key
     * @param value        The profile default value
     * @return The updated profile default. If this is not possible, null is returned
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    public ProfileDefault update(String userIdentity, String key, String value)
            throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
            return updateImpl(key, value);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }        
    }
    
    /**
     * Saves a profile default with the given key / value pair in the database. If there is no default with this key yet it gets inserted.
     *
     * @param key   The profile default key
     * @param value The profile default value
     * @return The updated profile default. If this is not possible, null is returned
     * @throws WebCenterRemoteException If there was an problem with database access or the provided data
     */
    public ProfileDefault updateImpl(String key, String value)
            throws WebCenterRemoteException {
        ProfileDefault object = new ProfileDefault();
        try {
            String valueDB = _profileDefDB.loadKey(_setupUtil.getWebCenterContext(), key);
            if (valueDB == null) {
                _profileDefDB.insert(_setupUtil.getWebCenterContext(), key, value);
            } else {
                _profileDefDB.updateProfile(_setupUtil.getWebCenterContext(), key, value);
            }
            _profileDefDB.load(_setupUtil.getWebCenterContext(), object);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }

        if (object.isLoaded()) {
            return object;
        } else return null;
    }

    /**
     * Returns the current server-time in GMT
     *
     * @param userIdentity The user for which this operation is performed
     * @return The current time on the server as timestamp
     * @throws WebCenterRemoteException If there was an error connecting to the underlying functionality
     */
    public Timestamp getCurrentServerTime(String userIdentity)
            throws WebCenterRemoteException {
        Timestamp localTimestamp;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            Calendar calWithTimeZone = Calendar.getInstance(TimeZone
                    .getTimeZone("GMT"));
            long calWithTimeZoneLong = calWithTimeZone.getTimeInMillis();
            localTimestamp = new Timestamp(calWithTimeZoneLong);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        return localTimestamp;
    }

    /**
     * Returns a vector with all defined counters
     *
     * @param userIdentity The user for which this operation is performed
     * @return The complete list of counters and their values, or null if there are none
     * @throws WebCenterRemoteException If there was an error in the underlying functionality
     */
    public Vector<Counter> loadCounterList(String userIdentity)
            throws WebCenterRemoteException {

        if (null == userIdentity || 0 == userIdentity.length()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        Vector<Counter> list = new Vector<Counter>();
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }

        try {
            CounterMgrDB mgrDB = new CounterMgrDB();
            mgrDB.loadList(_setupUtil.getWebCenterContext(), list);

        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (WebCenterRemoteException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
        if (list != null && list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    /* loads the current default values for the passed in propertyBag */
    public boolean loadLocal(TypeAwareProperties toLoad) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            return loadImpl(toLoad);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    private boolean loadImpl(TypeAwareProperties toLoad) throws WebCenterRemoteException {
        try {
            return _profileDefDB.load(_setupUtil.getWebCenterContext(), toLoad);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        }
    }

    public <T extends TypeAwareProperties> Pair<Boolean, T> load(String userIdentity, T toLoad) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
            return new Pair<>(loadImpl(toLoad), toLoad);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /* saves the passed in propertyBag into the db */
    public TypeAwareProperties saveLocal(TypeAwareProperties toSave) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            return saveImpl(toSave);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Saves the property bag with the caller's context, inside the transaction the caller runs.
     */
    public void saveWithinTransaction(AppContext ctx, TypeAwareProperties toSave) throws SQLException {
        _profileDefDB.update(ctx, toSave);
    }

    private TypeAwareProperties saveImpl(TypeAwareProperties toSave) throws WebCenterRemoteException {
        boolean doRollback = false;
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
            _profileDefDB.update(_setupUtil.getWebCenterContext(), toSave);
            /* now load them again to return them... */
            TypeAwareProperties out = new TypeAwareProperties(toSave);
            if (!_profileDefDB.load(_setupUtil.getWebCenterContext(), out)) {
                doRollback = true;
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to store Profile Default settings in DB");                
            }
            _setupUtil.getWebCenterContext().getConnection().commit();
            return out;
        } catch (IllegalArgumentException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (SQLException ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } catch (Exception ex) {
            doRollback = true;
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
        } finally {
            if ( doRollback ) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception ex2) {
                    _logger.log(Level.SEVERE,"ProfileDefaultTMBean:saveImpl",ex2);
                }
            }
        }
    }

    /* saves the passed in propertyBag into the db */
    public TypeAwareProperties save(String userIdentity, TypeAwareProperties toSave) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            EjbSetup.validateAdministrator(userIdentity);
            return saveImpl(toSave);
        } catch (SQLException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }


    @Override
    public void invalidateCache() throws WebCenterRemoteException {
        EjbSetup.withContextNoReturn(ctx -> ProfileDefaultDB.populateProfileDefaultCache(ctx));
    }
}

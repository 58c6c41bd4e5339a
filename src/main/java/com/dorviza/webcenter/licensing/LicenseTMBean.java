package com.dorviza.webcenter.licensing;

import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.inttune.LicenseCache;
import com.dorviza.webcenter.inttune.LicenseData;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.license.NamedUserLicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProjectCenterBean;
import com.dorviza.webcenter.src.root.User;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * LicenseTMBean is the bean that should be used to do validations on the use
 * of licenses.
 * 
 */
@Startup
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@Lock(LockType.READ)
@DependsOn("ProjectCenterBean")
@TransactionManagement(TransactionManagementType.BEAN)
@LocalBean
public class LicenseTMBean implements LicenseTM {

    private static final Logger _logger = LogMgr.getLogger(LicenseTMBean.class);

    /**
     * All methods hold the container READ lock and so run concurrently. Per-call work is handed to
     * the stateless worker, whose pooled instances are not shared between concurrent calls.
     */
    @EJB
    LicenseTMBeanWorker workerBean = null;
    @EJB
    ProjectCenterBean pcBean = null;
    
    /**
     * Runs at deployment; DependsOn makes ProjectCenterBean available first. An initialisation
     * failure is only logged and does not stop this bean from starting.
     */
    @PostConstruct
    public void init(){
        try {
            pcBean.initialize();
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Error during initialisation of licenseTMBean", e);
        }
    }

    /**
     * Always true without counted licenses. Otherwise true only while regular users are strictly
     * fewer than regular licenses: 9 users of 10 licenses allows one more, 10 of 10 does not.
     */
    public boolean canCreateNewRegularUser() throws WebCenterRemoteException
    {
        try
        {
            if (!LicenseMgr.hasCountedLicenses())
                return true; // no counted licenses, so no limit to check

            // Assumes counted licensing yields a NamedUserLicenseMgr; any other type throws
            // ClassCastException, which is not caught here.
            NamedUserLicenseMgr licenseMgr = (NamedUserLicenseMgr) createLicenseMgr(true);
            int nrRegularLicense = licenseMgr.getNrRegularLicenses();
            int amountOfUsers = licenseMgr.getNrRegularUsers();
            return amountOfUsers < nrRegularLicense;
        }
        catch (SQLException e) {
            _logger.log(Level.SEVERE, "LicenseTM Issue in canCreateNewRegularUser");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }


    /**
     * The license as the native license library reads it; no license when it cannot be read.
     */
    public LicenseData loadLicenseData() {
        return LicenseCache.getInstance().getLicenseData();
    }

    /**
     * Creates a {@link LicenseMgr} object that uses the current WebCenterContext
     * @param fullInfo Indicates if all the information about the current utilization should be collected or not
     * @return A {@link LicenseMgr} object
     * @throws NoLicenseException when no license manager can be created
     * @throws SQLException When something goes wrong in the database
     */
    public LicenseMgr createLicenseMgr(boolean fullInfo) throws NoLicenseException, SQLException{
        return workerBean.createLicenseMgrImpl(fullInfo);
    }

    /**
     * checks if the role of a user can be changed 
     * @param user for which we verify if the role can be changed
     * @param role the role to which we want to change
     * @throws NoLicenseException
     * @throws SQLException
     */
    public void validateUserRoleChanges(User user,String role) throws NoLicenseException, SQLException{
        workerBean.validateUserRoleChangesImpl(user, role);
    }

    /**
     * Checks if the changes done on the given user are allowed by the license.
     * @param user The user which is currently being changed
     * @param prevUser The user before the change
     * @throws NoLicenseException When the change is not allowed
     * @throws SQLException  When something goes wrong in the database
     */
    public void validateUserChanges(User user, User prevUser) throws NoLicenseException, SQLException{
        workerBean.validateUserChangesImpl(user,prevUser);
    }
    
    /**
     * validates if the creation of a user with given parameter in  the application is allowed.
     * @param user The user we want to create.
     * @throws NoLicenseException When the creation of the user is not allowed
     * @throws SQLException When something goes wrong in the database
     */
    public void validateUserCreation(User user) throws NoLicenseException, SQLException{
        workerBean.validateUserCreationImpl(user);
    }
    
    /**
     * Checks if there is a possibility for a user to get guaranteed access to the application.
     * 
     * @return <code>true</code> if there is a possibility for a user to gain guaranteed access rights, <code>false</code> otherwise
     * @throws SQLException When something goes wrong in the database
     */
    public boolean userWithGAPossible() throws SQLException
    {
        return workerBean.userWithGAPossibleImpl();
    }
    
    /**
     * Checks if there is room to create a new workflow connection
     * @throws NoLicenseException
     * @throws SQLException 
     */
    public void canCreateWorkflowConnection() throws NoLicenseException, SQLException{
        workerBean.canCreateWorkflowConnectionImpl();
    }
    
    /**
     * Logs out users whose session no longer matches their stored license information.
     */
    @Schedule(persistent=false,hour="*", minute="*/15")
    private void logOutDeactivatedUsers(){
        // Fires at minutes 0, 15, 30 and 45 of every hour. Being non-persistent, the timer does
        // not survive a server restart. Every exception is caught and logged rather than thrown
        // out of the timer callback.
        try {
            workerBean.logOutInconsistentUsersImpl();
        } catch (SQLException e) {
            _logger.log(Level.SEVERE,"Issue during the logout proces of deactivated users",e);
        } catch (Exception e) {
            _logger.log(Level.SEVERE,"Issue during the logout proces of deactivated users",e);
        }
    }
}

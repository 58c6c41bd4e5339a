/*
 * Carries out the license checks that LicenseTMBean delegates to it. Most public methods follow
 * the same order: set up the context, build a LicenseMgr from LicenseFactory with that context,
 * act on it, then call releaseConnections in a finally block. This returns the connections whether
 * the check passes, throws NoLicenseException or fails in the database.
 * logOutInconsistentUsersImpl runs on LicenseTMBean's fifteen-minute schedule. It compares the
 * admin and manager flags of sessions in the users table with the permissions stored for the user
 * and any delegate, and logs out sessions that no longer match.
 */
package com.dorviza.webcenter.licensing;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.delegation.DelegationUtils;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class LicenseTMBeanWorker {

    private static final Logger _logger =  LogMgr.getLogger(LicenseTMBeanWorker.class);
    /** Utility to configure the EJB's context */
    private EjbSetup _setupUtil = new EjbSetup();
    
    /**
     * Called by the ejb container on creation
     *
     * @throws CreateException when an error occurs
     */
    @PostConstruct
    private void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "While creating Bean ", ex);
            throw new CreateException(ex.getMessage()); 
        }
    }
    
    /**
     * fullInfo goes straight to the factory. LicenseTMBean.canCreateNewRegularUser passes true and
     * casts the result to NamedUserLicenseMgr.
     */
    public LicenseMgr createLicenseMgrImpl(boolean fullInfo) throws NoLicenseException, SQLException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            return LicenseFactory.createLicenseMgr(_setupUtil.getWebCenterContext(), fullInfo);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    public void validateUserRoleChangesImpl(User user, String role) throws NoLicenseException, SQLException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            // Passes false, so the factory does not collect full utilization information for this
            // check.
            LicenseMgr licMgr = LicenseFactory.createLicenseMgr(_setupUtil.getWebCenterContext(), false);
            licMgr.validateUserRoleChanges(_setupUtil.getWebCenterContext(), user, "Project Manager");
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    public void validateUserChangesImpl(User user, User prevUser)
                throws NoLicenseException, SQLException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            // The manager from the no-argument factory only answers whether this change needs a
            // check. When licenseCheckNeeded is false the method returns early, and the finally
            // block still releases connections.
            LicenseMgr licMger = LicenseFactory.createLicenseMgr();
            if (!licMger.licenseCheckNeeded(_setupUtil.getWebCenterContext(), user, prevUser))
                return; // the change does not need a license check
            // A context-bound manager is built only for a change that needs checking; it then
            // validates the old and new user together.
            licMger = LicenseFactory.createLicenseMgr(_setupUtil.getWebCenterContext(), false);
            licMger.validateUserChanges(_setupUtil.getWebCenterContext(), user, prevUser);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    public void validateUserCreationImpl(User user) throws NoLicenseException,  SQLException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            LicenseMgr licMgr = LicenseFactory.createLicenseMgr(_setupUtil.getWebCenterContext(), false);
            licMgr.validateUserCreation(_setupUtil.getWebCenterContext(), user);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    public boolean userWithGAPossibleImpl() throws SQLException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            // The full usage info loads the users that currently have guaranteed access from the
            // database; the decision is made from that count.
            LicenseMgr licMgr = LicenseFactory.createLicenseMgr(_setupUtil.getWebCenterContext(), true);
            return licMgr.userWithGAPossible();
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    public void canCreateWorkflowConnectionImpl() throws NoLicenseException, SQLException
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            LicenseMgr licMgr = LicenseFactory.createLicenseMgr(_setupUtil.getWebCenterContext(), false);
            licMgr.canCreateWorkflowConnection(_setupUtil.getWebCenterContext());
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }
    
    public void logOutInconsistentUsersImpl() throws SQLException, Exception{
        try{
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            final UserDB userDB = new UserDB();
            AccessControlMgr acoMgr = AccessControlMgr.getInstance();
            // Copying the keys first means the logouts below do not change the collection being
            // iterated.
            Iterator<String> userIterator = acoMgr.getUsersTable().keySet().iterator();
            Set<String> userIdentities = new HashSet<String>();
            while(userIterator.hasNext()){
                userIdentities.add(userIterator.next());
            }
            // Sessions are processed in the batches CollectionUtils.batch returns for size 50, so
            // permissions are loaded with one loadUserPermissions call per batch instead of one
            // per user.
            List<List<String>> batchedIdentities = CollectionUtils.batch(userIdentities, 50);
            for(List<String> curBatch : batchedIdentities){
                Set<String> userIds = new HashSet<String>();
                for(String userIdentity : curBatch){
                    // The first pass gathers the IDs to query: the session's user ID and, when it
                    // has the ID format, its delegate ID. Identities for which authenticate
                    // returns null are skipped.
                    AccessControlObject aco = acoMgr.authenticate(userIdentity);
                    if(aco != null){
                        userIds.add(aco.getUserId());
                        if(IdGenerator.isIDFormat(aco.getDelegateID())){
                            userIds.add(aco.getDelegateID());
                        }
                    }
                }
                
                // Keyed by user ID. isInconsistent reads A and B as the stored admin and manager
                // flags, and C as a flag that must be true.
                Map<String, Triplet<Boolean, Boolean, Boolean>> licenseProtectionInfo = userDB.loadUserPermissions(ctx, userIds);
                
                for(String userIdentity : curBatch){
                    
                    // Authenticates again instead of keeping the objects from the first pass; a
                    // null result skips the identity.
                    AccessControlObject aco = acoMgr.authenticate(userIdentity);
                    if(aco != null){
                        Triplet<Boolean, Boolean, Boolean> userLicenseInfo = licenseProtectionInfo.get(aco.getUserId());
                        Triplet<Boolean, Boolean, Boolean> delegateLicenseInfo = null;
                        if(IdGenerator.isIDFormat(aco.getDelegateID())){
                            delegateLicenseInfo = licenseProtectionInfo.get(aco.getDelegateID());
                        }
                        if(isInconsistent(aco, userLicenseInfo, delegateLicenseInfo)){
                            AccessControlMgr.getInstance().logout(ctx, userIdentity, LoginMethod.LogoutBy.LOGOUTBY_USER_NO_LONGER_VALID);
                        }
                    }

                }
            }
        }finally{
            _setupUtil.releaseConnections();
        }
    }
    
    /**
     * Checks if the user identity that has logged in is consistent with the 
     * current licensed user information
     * @param aco The {@link AccessControlObject} that specifies the current login user
     */
    private boolean isInconsistent(AccessControlObject aco, Triplet<Boolean, Boolean, Boolean> userLicenseProtectionInfo, Triplet<Boolean, Boolean, Boolean> delegateLicenseProtectionInfo){
        // Session flags are packed as admin, manager, true, so checkUpwardsDelegation can compare
        // them with the delegate's stored triplet.
        Triplet<Boolean, Boolean, Boolean> acoTriplet = new Triplet<Boolean, Boolean, Boolean>(aco.isAdmin(),aco.isMgr(),true);
        // Example: a session with admin false and manager true, checked against stored (false,
        // true, true) with no delegate, returns false. Against stored (false, false, true) it
        // returns true and the session is logged out. A stored C of false returns true whatever
        // the other flags are.
        if(! userLicenseProtectionInfo.getC().booleanValue()){
            return true;
        } else {// admin and manager rights of the session must match the stored ones
            if(aco.isAdmin() == userLicenseProtectionInfo.getA().booleanValue() && aco.isMgr() == userLicenseProtectionInfo.getB().booleanValue()){
                // With a delegate, the session is also inconsistent when the delegate's C flag is
                // false, or when checkUpwardsDelegation returns true for the delegate against the
                // session's flags.
                if(delegateLicenseProtectionInfo != null){
                    if(!delegateLicenseProtectionInfo.getC().booleanValue()){
                        return true;
                    }
                    if(DelegationUtils.checkUpwardsDelegation(delegateLicenseProtectionInfo, acoTriplet)){
                        return true;
                    }
                }
            }else{
                return true;
            }
        }
        return false;
    }
    
}

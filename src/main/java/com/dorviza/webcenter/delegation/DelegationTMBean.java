/*
 * Implements a stateless bean for delegation. It lets users configure delegates, checks who may
 * act as a delegate, switches a session into a delegator's workspace and back, counts delegated
 * work, and writes user-management history for delegation changes. Most public calls follow one
 * pattern: authenticate the identity string through AccessControlMgr, call setupWebCenterContext
 * on the shared EjbSetup, work through the DB helpers created in ejbCreate, and release
 * connections in a finally block. A delegation type string, read from the user profile or the
 * profile default, decides which users may be delegates. The same candidate search feeds both the
 * XML lists offered for picking and the checks applied when reading, saving or switching. Saves
 * run inside TransactionUtil.withTransaction, and mail and history work waits for a commit
 * listener.
 */
package com.dorviza.webcenter.delegation;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.DelegationErrorTags;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.licensing.LicenseTMBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.mail.RecipientList;
import com.dorviza.webcenter.mywork.MyWorkTMBean;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.notification.UserManagementHistoryUtil;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyMgrTMBean;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.GroupTM;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationTMBean;
import com.dorviza.webcenter.src.root.Login;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserMgrTM;
import com.dorviza.webcenter.src.root.UserMgrTMBean;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserProfileTMBean;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.CriteriaUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.dorviza.webcenter.src.xml.GroupListXml;
import com.dorviza.webcenter.src.xml.LocationViewXml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.Asynchronous;
import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Transactions are bean-managed, so the container starts none; each write path below opens its own
 * through TransactionUtil.withTransaction on the context's connection. Cleanable is what requires
 * getLoggingName and cleanup.
 */
@Stateless(mappedName = "webcenter/ejb/DelegationTM")
@LocalBean
@Remote({DelegationTM.class})
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class DelegationTMBean implements DelegationTM, Cleanable {
    private static final Logger _logger = LogMgr.getLogger(DelegationTMBean.class);

    @EJB
    private EventHandlerBean _eventHandler;

    @EJB
    private MyWorkTMBean _myWorkBean;

    @EJB
    private ContextPoviderBean _contextProvider;

    @EJB
    private UserProfileTMBean _userProfileTM;

    @EJB
    private ProfileDefaultTMBean _profileDefaultTMBean;

    @EJB
    private LocationTMBean _locationTMBean;

    @EJB
    private UserTMBean _userTM;

    @EJB
    private UserMgrTMBean _userMgrTMBean;

    @EJB
    private GroupTM _groupTM;

    @EJB
    private CompanyMgrTMBean _companyMgrBean;

    @EJB
    private LicenseTMBean _licenseTMBean;

    @EJB
    private UserMgrTM _userMgrTM;

    // Holds the AppContext for the current call. setupWebCenterContext must run before
    // getWebCenterContext, and releaseConnections belongs in a finally block, as the methods below
    // arrange it.
    private EjbSetup _setupUtil = new EjbSetup();

    // Built once in ejbCreate and reused by every call on this instance; each call hands them the
    // current AppContext.
    private DelegationMgrDB _delegationMgrDB;

    private DelegationDB _delegationDB;

    private UserDB _userDB;

    // Runs after injection. Environment setup comes first, then the three DB helpers are created;
    // any failure is logged and surfaced as CreateException carrying only the exception message.
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
            _delegationMgrDB = new DelegationMgrDB();
            _delegationDB = new DelegationDB();
            _userDB = new UserDB();

        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
            throw new CreateException(ex.getMessage());
        }
    }

    // Returns the delegator's delegations as JSON, with each entry whose delegate is outside the
    // currently allowed set marked through the impossible-ID set. The ID format is checked before
    // any context or DB work, and the caller must pass authorizeUser for the delegator before
    // anything is loaded.
    @WCRUser
    public String getConfiguredDelegatesForUser(String userIdentity, String delegatorID) throws WebCenterRemoteException {
        String delegatesConfiguration = "";
        if (!IdGenerator.isIDFormat(delegatorID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid delegatorID parameter");
        }
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();
            UserDB userDB = new UserDB();
            User delegator = new User();
            userDB.load(ctx, delegatorID, delegator);
            // authorizeUser needs the delegator's owner ID, which is why the user record is loaded
            // before the check rather than after it.
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            if (!aco.authorizeUser(delegatorID, delegator.getOwnerID())) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
            }
            List<Delegation> delegations = _delegationMgrDB.loadDelegationsWithDelegateInfo(ctx, delegatorID, true, false, true);
            // Computed against the stored delegations, so an entry saved under an earlier
            // delegation type can show up as impossible now, for example when the type was
            // narrowed after the delegation was created.
            Set<String> impossibleDelegateIds = getImpossibleDelegateIds(ctx, userIdentity, delegatorID, delegations);
            delegatesConfiguration = DelegationUtils.toJSON(delegations, impossibleDelegateIds);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Error when fetching delegates for a User", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return delegatesConfiguration;
    }

    @WCRUser
    public boolean getDelegatorReceivesMails(String userIdentity, String userID) throws WebCenterRemoteException {
        return getDelegatorReceivesMailsLocal(userID);
    }

    // Reads the per-user WC_DELEGATION_DELEGATOR_MAILS value and falls back to the profile default
    // only when that value is empty or missing. Only the exact string "1" yields true. Example:
    // profile "0" gives false without looking at the default; profile empty and default "1" gives
    // true.
    private boolean getDelegatorReceivesMailsLocal(String userID) throws WebCenterRemoteException {
        UserProfile profile = this._userProfileTM.loadByUserIdLocal(userID);
        String delegatorEmails = profile.getValue("WC_DELEGATION_DELEGATOR_MAILS");
        if (!StringUtils.checkForValue(delegatorEmails)) {
            ProfileDefault profileDefault = this._profileDefaultTMBean.loadLocal();
            delegatorEmails = profileDefault.getDelegatorReceivesEmail();
        }
        return Objects.equals(delegatorEmails, "1");
    }

    // Replaces the delegator's delegations with the set encoded in delegatesInfo. Order matters:
    // validate the ID and payload, load and authorize the delegator, then inside one transaction
    // parse, reject any delegate outside the allowed set, save, and only after commit send
    // notifications and write history.
    @WCRUser
    public void saveDelegatesForUser(final String userIdentity, final String delegatorID, final String delegatesInfo, final boolean shouldNotifyDelegates) throws WebCenterRemoteException {
        try {
            if (!IdGenerator.isIDFormat(delegatorID)) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid delegatorID parameter");
            }
            // An empty payload is rejected outright, so this method cannot be used to clear all
            // delegations with an empty string.
            if (!StringUtils.checkForValue(delegatesInfo)) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "DelegatesInfo can not be empty");
            }
            _setupUtil.setupWebCenterContext();
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
            final Operator operator = new Operator(aco);
            final AppContext ctx = _setupUtil.getWebCenterContext();
            UserDB userDB = new UserDB();
            final User delegator = new User();
            userDB.load(ctx, delegatorID, delegator);
            // Same owner-based authorization as the read path, checked before the transaction
            // opens so a denied caller causes no DB writes.
            if (!aco.authorizeUser(delegatorID, delegator.getOwnerID())) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
            }
            // Everything inside exec shares the context's connection; exceptions thrown here
            // propagate out through withTransaction to the outer catch blocks.
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {

                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        List<Delegation> newDelegations = DelegationUtils.fromJSON(delegatorID, delegatesInfo);
                        // Checks the new list, not the stored one, so a single disallowed delegate
                        // aborts the whole save before anything is written.
                        Set<String> impossibleDelegates = DelegationTMBean.this.getImpossibleDelegateIds(ctx, userIdentity, delegatorID, newDelegations);
                        if (impossibleDelegates.size() > 0) {
                            // Loads the rejected users only to build a readable list of names for
                            // the error message.
                            Set<User> users = new HashSet<>();
                            (new UserDB()).loadUsersByIDs(ctx, impossibleDelegates, users, false, false);
                            StringBuffer sb = new StringBuffer();
                            for (User user : users) {
                                sb.append(user.getName());
                                sb.append(", ");
                            }
                            // Drops the trailing separator left by the loop. Example: names X and
                            // Y build "X, Y, ", and replacing the last two characters leaves "X,
                            // Y". The set is non-empty here, so the buffer always holds at least
                            // one ", ".
                            sb.replace(sb.length() - 2, sb.length(), "");
                            throw new WebCenterRemoteException(DelegationErrorTags.DELEGATION_POSSIBLE_DELEGATE_VIOLATION.parameterize(new Object[]{sb.toString()}));
                        }
                        // The returned SavedDelegations carries the new, removed, modified and old
                        // delegations used by the history writer and the notifier.
                        final SavedDelegations savedDelegations = DelegationTMBean.this._delegationDB.save(ctx, delegatorID, newDelegations);
                        // Mail and history are deferred to the commit event so they are not
                        // produced for a save that never commits.
                        t.addListener(new TransactionEventListener() {
                            public void commitEvent(TransactionEventListener.CommitInfo info) {
                                try {
                                    // Work is done only when info.real() is true; other commit
                                    // events are ignored.
                                    if (info.real()) {
                                        // Notification needs both the caller's request and
                                        // savedDelegations.mustNotify(); history is written
                                        // whenever the commit is real.
                                        if (shouldNotifyDelegates && savedDelegations.mustNotify()) {
                                            DelegationTMBean.this._eventHandler.NotifyOnDelegationsChanged(ctx, operator, delegatorID, savedDelegations);
                                        }
                                        DelegationTMBean.this.writeDelegationModifiedHistory(ctx, userIdentity, delegator, savedDelegations);
                                    }
                                } catch (SQLException e) {
                                    DelegationTMBean._logger.log(Level.SEVERE, "Error when sending emails in post save commit", e);
                                    // Failures after commit are logged and rethrown as
                                    // WebCenterRemoteException from inside the listener; the saved
                                    // data is already committed at this point.
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                                } catch (WebCenterRemoteException e) {
                                    DelegationTMBean._logger.log(Level.SEVERE, "Error when sending emails in post save commit", e);
                                    throw e;
                                } catch (Exception e) {
                                    DelegationTMBean._logger.log(Level.SEVERE, "Error when sending emails in post save commit", e);
                                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                                }
                            }

                            // Nothing is done on failure events, and interest() asks only for
                            // COMMIT, so this body is not relied upon.
                            public void exception(TransactionEventListener.CommitInfo info, Exception ex) {
                            }

                            public TransactionEventListener.Type[] interest() {
                                return new TransactionEventListener.Type[]{TransactionEventListener.Type.COMMIT};
                            }
                        });
                        // The listener is registered before commit, so the commit event reaches
                        // it.
                        t.commit();
                    } catch (JSONException e) {
                        DelegationTMBean._logger.log(Level.SEVERE, "JSON exception in saveDelegatesForUser", e);
                        // A malformed delegatesInfo payload surfaces as UNKNOWN_EXCEPTION rather
                        // than an invalid-parameter error.
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    } catch (SQLException e) {
                        DelegationTMBean._logger.log(Level.SEVERE, "Exception in saveDelegatesForUser", e);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                    } catch (WebCenterRemoteException e) {
                        DelegationTMBean._logger.log(Level.SEVERE, "Exception in saveDelegatesForUser", e);
                        throw e;
                    } catch (Exception e) {
                        DelegationTMBean._logger.log(Level.SEVERE, "Exception in saveDelegatesForUser", e);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                    return null;
                }
            });
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Error when saving delegates for a User", e);
            throw e;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Error when saving delegates for a User", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    // Writes the mail preference only when it differs from the effective current value, which
    // already includes the profile default. Example: default "1", no personal value and
    // receiveMails true means nothing is saved and no history entry is written. When it changes,
    // an explicit "1" or "0" is stored along with a user-management history record.
    @WCRUser
    public void saveDelegatorReceivesMails(String userIdentity, String userID, boolean receiveMails) throws WebCenterRemoteException {
        // Called before the context is set up; it goes through the profile beans and does not use
        // _setupUtil.
        boolean currentSetup = getDelegatorReceivesMails(userIdentity, userID);
        if (receiveMails != currentSetup) {
            String ownerID = null;
            try {
                _setupUtil.setupWebCenterContext();
                AppContext ctx = _setupUtil.getWebCenterContext();
                User user = new User();
                this._userDB.load(ctx, userID, user);
                // The owner ID is passed through to saveProfileElementValue together with the new
                // value.
                ownerID = user.getOwnerID();
                // The message starts with the user's name and then gets one of two fixed endings
                // depending on the new setting.
                String historyMessage = "User: " + user.getName();
                if (receiveMails) {
                    this._userProfileTM.saveProfileElementValue(userIdentity, userID, "WC_DELEGATION_DELEGATOR_MAILS", "1", ownerID);
                    historyMessage = historyMessage + " will now receive e-mail notifications during delegation period";
                } else {
                    this._userProfileTM.saveProfileElementValue(userIdentity, userID, "WC_DELEGATION_DELEGATOR_MAILS", "0", ownerID);
                    historyMessage = historyMessage + " will no longer receive e-mail notifications during delegation period";
                }
                // History is attributed to the authenticated caller, who may differ from the user
                // whose preference changed.
                Operator operator = new Operator(AccessControlMgr.getInstance().authenticate(userIdentity));
                UserManagementHistoryUtil.sysWriteUserManagementHistory(ctx, operator, user, "00001_0000000053", historyMessage);
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "DelegationTMBean:saveDelegateReceiveEmails", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } catch (Exception e) {
                _logger.log(Level.SEVERE, "DelegationTMBean:saveDelegateReceiveEmails", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            } finally {
                _setupUtil.releaseConnections();
            }
        }
    }

    // Returns every delegate ID in the given delegations that is not in the allowed set for the
    // delegator. Example: allowed {A, B} and delegations to B and C give {C}. If the delegation
    // type allows no one (type "0" or an unknown value), every delegate in the list is returned.
    private Set<String> getImpossibleDelegateIds(AppContext ctx, String userIdentity, String delegatorID, Collection<Delegation> delegations) {
        Set<String> possibleDelegateIds = getPossibleDelegateIds(ctx, userIdentity, delegatorID);
        Set<String> impossibleDelegates = new HashSet<>();
        for (Delegation delegation : delegations) {
            if (!possibleDelegateIds.contains(delegation.getDelegateId())) {
                impossibleDelegates.add(delegation.getDelegateId());
            }
        }
        return impossibleDelegates;
    }

    // Name under which this bean reports itself as a Cleanable.
    public String getLoggingName() {
        return "Delegation";
    }

    // Runs DelegationMgrDB.cleanup inside one transaction, passing age and the running flag
    // through unchanged.
    public void cleanup(int age, AtomicBoolean running) throws WebCenterRemoteException {
        try {
            _setupUtil.setupWebCenterContext();
            final AppContext ctxInTrans = _setupUtil.getWebCenterContext();
            TransactionUtil.withTransaction(_logger, ctxInTrans.getConnection(), new WTCode<Void>() {

                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        DelegationMgrDB.cleanup(ctxInTrans, age, running);
                    } catch (SQLException e) {
                        DelegationTMBean._logger.log(Level.SEVERE, e.getMessage(), e);
                        // SQLException is rethrown as is so the outer catch turns it into
                        // UNKNOWNSQLEXCEPTION_TAG; other exceptions become UNKNOWN_EXCEPTION here.
                        throw e;
                    } catch (Exception e) {
                        DelegationTMBean._logger.log(Level.SEVERE, e.getMessage(), e);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                    return null;
                }
            });
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "Exception occurred when trying to cleanup user delegations", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    // Returns the delegations in which the caller is the delegate, as JSON, marking each delegator
    // the caller could not currently switch to.
    @WCRUser
    public String getActiveDelegationsForUser(String userIdentity) throws WebCenterRemoteException {
        String delegateId = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
        // getActiveDelegations sets up and releases its own context, so a fresh setup is needed
        // below before checkPermissions can use one.
        List<Delegation> delegations = getActiveDelegations(delegateId);

        Set<String> impossibleDelegators = new HashSet<>();
        try {
            this._setupUtil.setupWebCenterContext();
            AppContext ctx = this._setupUtil.getWebCenterContext();
            for (Delegation delegation : delegations) {
                // Runs the full switch check for each delegator; any non-empty message marks that
                // delegator. Because it is the same check, an inactive caller is logged out during
                // this listing just as during a switch.
                String message = checkPermissions(userIdentity, ctx, delegation.getUserId());
                if (StringUtils.checkForValue(message)) {
                    impossibleDelegators.add(delegation.getUserId());
                }
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:getActiveDelegationsForUser", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }

        return DelegationUtils.toJSON(delegations, impossibleDelegators);
    }

    // Loads the delegations where delegateId is the delegate, with delegator info, under its own
    // setup and release pair.
    private List<Delegation> getActiveDelegations(String delegateId) throws WebCenterRemoteException {
        List<Delegation> delegations;
        try {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = this._setupUtil.getWebCenterContext();
            delegations = _delegationMgrDB.loadDelegatorsWithDelegatorInfo(ctx, delegateId, true, true);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:getDelegatorsForUser", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            _setupUtil.releaseConnections();
        }
        return delegations;
    }

    // Builds a JSON array with one entry per distinct delegator, holding its approval and task
    // counts and a delegator count of 1. A null array is rejected; an empty array yields "[]".
    // Duplicates collapse through the HashSet, and entries follow HashSet iteration order rather
    // than input order.
    @WCRUser
    public String getDelegatedWorkForUsers(String userIdentity, String[] delegators) throws WebCenterRemoteException {
        if (delegators == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "At least one delegator ID should be specified");
        }
        Set<String> delegatorIds = new HashSet<>(Arrays.asList(delegators));
        try {
            JSONArray delegatedWork = new JSONArray();
            for (String delegatorId : delegatorIds) {
                int approvals = this._myWorkBean.loadAmountOfToDoApprovals(userIdentity, delegatorId, (short) 1, true);
                int tasks = this._myWorkBean.loadProjectWCTasksTodoCount(userIdentity, delegatorId, true, true, 1);
                delegatedWork.put(DelegationUtils.getAmountOfDelegatedWorkJSON(delegatorId, approvals, tasks, 1));
            }
            return delegatedWork.toString();
        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "Error while loading delegated work", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "DelegationTM.getConfiguredDelegatesForUser error when building JSON");
        }
    }

    // Computes the caller's delegated approval, task and delegator totals and stores them on the
    // caller's AccessControlObject for getDelegatedWorkCount to read later. Supplied non-negative
    // counts are stored as given; the totals are recomputed from the DB only when approvals is
    // negative, or when tasks is negative and task management is licensed.
    @Asynchronous
    public void loadDelegatedWorkAsync(final String userIdentity, final int approvals, final int tasks, final int delegatorCount) {
        try {
            this._contextProvider.execInContext(new ContextPoviderBean.InContextExec<Void>() {

                public Void exec(AppContext ctx) throws Exception {
                    AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
                    int totalApprovals = approvals;
                    int totalTasks = tasks;
                    int totalDelegators = delegatorCount;
                    // Example: approvals 3 and tasks -1 with no task license skips the reload and
                    // stores 3 and -1 as they are; approvals -1 forces a reload whatever the
                    // license.
                    if (totalApprovals < 0 || (totalTasks < 0 && DelegationTMBean.this._setupUtil.hasTaskManagementLicense())) {
                        String delegateId = aco.getUserId();
                        Set<String> delegatorIds = DelegationTMBean.this._delegationDB.loadActiveDelegatorIds(ctx, delegateId);
                        totalApprovals = 0;
                        totalTasks = 0;
                        // The delegator total comes from the active delegator ID set, replacing
                        // the delegatorCount argument whenever a reload happens.
                        totalDelegators = delegatorIds.size();
                        for (String delegatorId : delegatorIds) {
                            totalApprovals += DelegationTMBean.this._myWorkBean.loadAmountOfToDoApprovals(userIdentity, delegatorId, (short) 1, true);
                            if (DelegationTMBean.this._setupUtil.hasTaskManagementLicense()) {
                                totalTasks += DelegationTMBean.this._myWorkBean.loadProjectWCTasksTodoCount(userIdentity, delegatorId, true, true, 1);
                            } else {
                                // Without a task license the task total is pinned to -1; with zero
                                // delegators the loop never runs and the total stays 0.
                                totalTasks = -1;
                            }
                        }
                    }
                    aco.setAmountOfDelegatedApprovals(totalApprovals);
                    aco.setAmountOfDelegatedTasks(totalTasks);
                    aco.setAmountOfDelegatorUsers(totalDelegators);
                    return null;
                }
            });
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:getDelegatorsForUser", e);
            throw e;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:getDelegatorsForUser", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    // Reads only the totals cached on the AccessControlObject by loadDelegatedWorkAsync, with no
    // DB access; a null delegator ID marks the summary entry.
    @WCRUser
    public String getDelegatedWorkCount(String userIdentity) throws WebCenterRemoteException {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        int approvals = aco.getAmountOfDelegatedApprovals();
        int tasks = aco.getAmountOfDelegatedTasks();
        int delegatorCount = aco.getAmountOfDelegatorUsers();
        try {
            return DelegationUtils.getAmountOfDelegatedWorkJSON(null, approvals, tasks, delegatorCount).toString();
        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "Error while loading delegated work count", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "DelegationTM.getDelegatedWorkCount error when building JSON");
        }
    }

    // Uses the context already set up by the caller and does not release it;
    // switchToWorkSpaceOfUser calls it inside its own setup and release pair.
    public int getAmountOfDelegatorUsers(String delegateId) {
        AppContext ctx = this._setupUtil.getWebCenterContext();
        try {
            return this._delegationDB.loadAmountOfDelegatorUsers(ctx, delegateId);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Error while loading delegator count for the specified user.", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "DelegationTM.getAmountOfDelegatorUsers error when loading delegator count");
        }
    }

    // Stores the flag as "1" or "0" on the caller's own profile; an empty identity is rejected
    // before authentication.
    @WCRUser
    public void saveUserShowDelegatedWorkUponLoginFlag(String userIdentity, boolean flag) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userIdentity parameter");
        }
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        String flagString = flag ? "1" : "0";
        this._userProfileTM.saveProfileElementValue(userIdentity, aco.getUserId(), "WC_SHOW_DELEGATED_WORK_UPON_LOGIN", flagString, null);
    }

    @WCRUser
    public boolean getUserShowDelegatedWorkUponLoginFlag(String userIdentity) throws WebCenterRemoteException {
        if (!StringUtils.checkForValue(userIdentity)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userIdentity parameter");
        }
        // A per-user value wins over everything below; "1" is compared case-insensitively and any
        // other non-empty value means false.
        String flagString = this._userProfileTM.loadProfileElementValue(userIdentity, "WC_SHOW_DELEGATED_WORK_UPON_LOGIN");
        boolean flag = false;
        if (StringUtils.checkForValue(flagString)) {
            flag = flagString.equalsIgnoreCase("1");
        } else {
            // No per-user value, so the system default from ProfileDefaultDB applies.
            try {
                this._setupUtil.setupWebCenterContext();
                AppContext ctx = this._setupUtil.getWebCenterContext();
                ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
                flagString = profileDefaultDB.loadKey(ctx, "WC_SHOW_DELEGATED_WORK_UPON_LOGIN");
                if (StringUtils.checkForValue(flagString)) {
                    flag = flagString.equalsIgnoreCase("1");
                }
                // Even with the default on, a user whose password has expired gets false, so
                // delegated work is not shown upon login. If the user cannot be loaded, the
                // default stands.
                if (flag) {
                    User user = new User();
                    if (this._userDB.load(ctx, AccessControlMgr.getInstance().authenticate(userIdentity).getUserId(), user) &&
                        this._userTM.isPasswordExpired(ctx, user)) {
                        flag = false;
                    }
                }
            } catch (SQLException e) {
                _logger.log(Level.SEVERE, "DelegationTMBean:getUserShowDelegatedWorkUponLoginFlag", e);
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } finally {
                this._setupUtil.releaseConnections();
            }
        }
        return flag;
    }

    // True only when the show-upon-login flag resolves to true and the caller has at least one
    // delegation as a delegate; a null list counts as zero.
    public boolean isShowDelegatedWorkUponLogin(String userIdentity) throws WebCenterRemoteException {
        boolean showUponLogin = false;
        if (getUserShowDelegatedWorkUponLoginFlag(userIdentity)) {
            String delegateId = AccessControlMgr.getInstance().authenticate(userIdentity).getUserId();
            List<Delegation> delegations = getActiveDelegations(delegateId);
            int delegationsCount = (delegations != null) ? delegations.size() : 0;
            showUponLogin = (delegationsCount > 0);
        }
        return showUponLogin;
    }

    // Returns null when the switch to userID is allowed, or a message explaining the denial. A
    // caller whose AccessControlObject already carries a delegate ID is inside someone else's
    // workspace and may only return to their own account; anyone else goes through the full
    // delegation checks.
    private String checkPermissions(String userIdentity, AppContext ctx, String userID) throws SQLException {
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
        if (IdGenerator.isIDFormat(aco.getDelegateID())) {
            return checkPermissionsReturnToOwn(aco, ctx, userID);
        }
        return checkPermissionsLogInAsOther(aco, ctx, userID);
    }

    // Allows only the target equal to the recorded delegate ID, which is the caller's own account.
    // Example: delegate ID D switching to D returns null, switching to any other ID returns the
    // refusal message.
    private String checkPermissionsReturnToOwn(AccessControlObject aco, AppContext ctx, String userID) {
        if (IdGenerator.isIDFormat(aco.getDelegateID()) && !aco.getDelegateID().equals(userID)) {
            return "You're already impersonating some user, you cannot login as another user";
        }
        return null;
    }

    // The checks run in a fixed order and the first failure wins: the caller must be active, the
    // delegator must be active, the delegation must not run upwards by
    // DelegationUtils.checkUpwardsDelegation, an active delegation from delegator to caller must
    // exist, and the delegation type must still allow the caller.
    private String checkPermissionsLogInAsOther(AccessControlObject aco, AppContext ctx, String delegatorID) throws SQLException {
        String delegateID = aco.getUserId();
        List<String> curUserIds = Arrays.asList(new String[]{delegatorID, delegateID});
        // Loads both users' permission triplets in one query; both IDs are expected in the map,
        // since get is dereferenced without a null check.
        Map<String, Triplet<Boolean, Boolean, Boolean>> permissions = this._userDB.loadUserPermissions(ctx, curUserIds);
        // The third value of each triplet is what these checks read as the active state.
        boolean isActiveDelegate = permissions.get(delegateID).getC();
        boolean isActiveDelegator = permissions.get(delegatorID).getC();
        if (!isActiveDelegate) {
            // An inactive caller is logged out on the spot, ending the session before the message
            // is returned.
            AccessControlMgr.getInstance().logout(ctx, aco.getEncryptedValue(), LoginMethod.LogoutBy.LOGOUTBY_USER_NO_LONGER_VALID);
            return "You are not an active user";
        }
        if (!isActiveDelegator) {
            return "You cannot log in as a deactivated user";
        }
        if (DelegationUtils.checkUpwardsDelegation(permissions.get(delegateID), permissions.get(delegatorID))) {
            return "You cannot log in as a user with more permissions";
        }
        List<Delegation> delegations = this._delegationDB.loadActiveDelegationsByDelegatorAndDelegate(ctx, delegatorID, delegateID);
        if (!CollectionUtils.checkForValue(delegations)) {
            return "The specified user is not delegating work to you";
        }
        // Re-runs the delegation-type filter, so a delegation that is still active but whose
        // delegate is no longer allowed still blocks the switch.
        Set<String> impossibleIds = getImpossibleDelegateIds(ctx, aco.getEncryptedValue(), delegatorID, delegations);
        if (impossibleIds.contains(delegateID)) {
            return "The specified delegator is not allowed to delegate work to you";
        }
        return null;
    }

    // Replaces the caller's session state with that of userID while keeping the same encrypted
    // login value. The caller's identity is then recorded as the delegate, or, when userID equals
    // the recorded delegate ID, the caller is switched back to their own account.
    @WCRUser
    public Login switchToWorkSpaceOfUser(String userIdentity, String userID, String ipAdress) throws WebCenterRemoteException {
        if (!IdGenerator.isIDFormat(userID)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid userID parameter");
        }
        AccessControlMgr accessControlMgr = AccessControlMgr.getInstance();
        AccessControlObject aco = accessControlMgr.authenticate(userIdentity);
        try {
            this._setupUtil.setupWebCenterContext();
            AppContext ctx = this._setupUtil.getWebCenterContext();
            String message = checkPermissions(userIdentity, ctx, userID);
            if (StringUtils.checkForValue(message)) {
                // A denial is reported with DelegationErrorTags.DELEGATION_PERMISSION carrying the
                // message from checkPermissions.
                throw new WebCenterRemoteException(DelegationErrorTags.DELEGATION_PERMISSION, message);
            }
            User user = new User();
            this._userDB.load(ctx, userID, user);
            // The new AccessControlObject reuses the caller's host URL and SSO settings, plus the
            // delegator count for userID, so the switched session keeps the same login context.
            AccessControlObject modifiedAco = accessControlMgr.acoPreLoginConstruction(ctx, user, aco.getHostURL(), aco.getSsoiid(), aco.isSsoAllowsUserInfoChange(), aco.getSSOPasswordRecheckType(), getAmountOfDelegatorUsers(userID));
            // Keeping the encrypted value lets the same identity string resolve to the new object
            // once overwriteACO has run.
            modifiedAco.setEncryptedValue(aco.getEncryptedValue());
            // When switching into someone else's workspace, the current user's ID and names are
            // copied as the delegate fields. On the way back these fields are left unset, so the
            // restored session carries no delegate marker.
            if (!userID.equals(aco.getDelegateID())) {
                modifiedAco.setDelegateID(aco.getUserId());
                modifiedAco.setDelegateUsername(aco.getUserName());
                modifiedAco.setDelegateFirstname(aco.getUserFirstName());
                modifiedAco.setDelegateLastname(aco.getUserLastName());
                _logger.info("Switching to workspace successful for " + aco.getUserName() + " is now logged in as " + modifiedAco
                    .getUserName() + " (login ID fragment: " + aco
                    .getEncryptedValueFragment() + ")");
            } else {
                _logger.info("Switching back to workspace successful for " + aco.getUserName() + " (login ID fragment: " + aco
                    .getEncryptedValueFragment() + ")");
            }
            // Post-login completion runs before the object replaces the old one, and the session
            // tracker is switched last, from the old object to the new one.
            accessControlMgr.acoPostLoginCompletion(ctx, modifiedAco, user);
            accessControlMgr.overwriteACO(userIdentity, modifiedAco);
            accessControlMgr.switchSessionTracker(ctx, aco, modifiedAco, ipAdress, this._licenseTMBean.createLicenseMgr(false));
            return new Login(modifiedAco);
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Exception when switching from user: " + aco.getUserId() + " to " + userID, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            _logger.log(Level.SEVERE, "Exception when switching from user: " + aco.getUserId() + " to " + userID, e);
            throw e;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "Exception when switching from user: " + aco.getUserId() + " to " + userID, e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            this._setupUtil.releaseConnections();
        }
    }

    // True only when the effective delegation type, after the default fallback, is the string "0".
    public boolean isDelegationDisabled(String userID) {
        return Objects.equals("0", loadDelegationType(userID));
    }

    // "-1" from the custom lookup means no per-user setting, so the restriction from the profile
    // default applies.
    private String loadDelegationType(String userID) {
        String delegationType = loadCustomDelegationType(userID);
        if ("-1".equals(delegationType)) {
            ProfileDefault profileDefault = this._profileDefaultTMBean.loadLocal();
            return profileDefault.getDelegationRestriction();
        }
        return delegationType;
    }

    // Saving "-1" deletes the per-user entry instead of storing it, which makes loadDelegationType
    // fall back to the default; any other value is stored as given.
    @WCRAdmin
    public void saveDelegationType(String userIdentity, String userID, String delegationType) throws WebCenterRemoteException {
        if ("-1".equals(delegationType)) {
            this._userProfileTM.removeProfileElementValue(userIdentity, userID, "WC_DEFAULT_DELEGATION_TYPE", null);
        } else {
            this._userProfileTM.saveProfileElementValue(userIdentity, userID, "WC_DEFAULT_DELEGATION_TYPE", delegationType, null);
        }
    }

    // Returns the stored per-user type, or "-1" when the entry is empty or missing.
    @WCRAdmin
    public String loadCustomDelegationType(String userID) throws WebCenterRemoteException {
        UserProfile profile = this._userProfileTM.loadByUserIdLocal(userID);
        String delegationType = profile.getValue("WC_DEFAULT_DELEGATION_TYPE");
        if (StringUtils.checkForValue(delegationType)) {
            return delegationType;
        }
        return "-1";
    }

    // Copies the custom possible-delegate entries from one user to another inside a transaction;
    // any failure in the copy is logged and becomes UNKNOWN_EXCEPTION.
    public void copyCustomDelegationType(final String userFromID, final String userToID) {
        try {
            this._setupUtil.setupWebCenterContext();
            final AppContext ctx = this._setupUtil.getWebCenterContext();
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {

                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    DelegationRestrictionDB restrictionDB = new DelegationRestrictionDB();
                    try {
                        restrictionDB.copyCustomPossibleDelegates(ctx, userFromID, userToID);
                    } catch (Exception e) {
                        DelegationTMBean._logger.log(Level.SEVERE, "DelegationTMBean:copyCustomDelegationType");
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:copyCustomDelegationTyep");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            this._setupUtil.releaseConnections();
        }
    }

    // Collects the IDs of users the delegator may currently delegate to, according to the
    // effective delegation type. Each branch runs the same candidate search used for the XML pick
    // list, but without a filter and without ordering, then flattens the members into one set.
    private Set<String> getPossibleDelegateIds(AppContext ctx, String userIdentity, String userID) {
        Set<String> possibleDelegates = new HashSet<>();
        try {
            String delegationType = loadDelegationType(userID);
            switch (delegationType) {
                // Type "1": members of every location returned by getAllVisibleUsers.
                case "1": {
                    List<LocationView> visibleLocations = getAllVisibleUsers(userIdentity, ctx, userID, null, false);
                    if (CollectionUtils.checkForValue(visibleLocations)) {
                        for (LocationView locationView : visibleLocations) {
                            if (locationView.hasMembers()) {
                                for (User user : locationView.getLocationMembers()) {
                                    possibleDelegates.add(user.getObjectID());
                                }
                            }
                        }
                    }
                    break;
                }
                // Type "2": members of the locations under the delegator's company; a null list
                // from the search adds nobody.
                case "2": {
                    List<LocationView> locViews = getSameCompanyPossibleDelegates(ctx, userIdentity, userID, null, false);
                    if (locViews != null) {
                        for (LocationView locView : locViews) {
                            for (User user : locView.getLocationMembers()) {
                                possibleDelegates.add(user.getObjectID());
                            }
                        }
                    }
                    break;
                }
                // Type "4": members of the delegator's own location only.
                case "4": {
                    LocationView locView = getSameLocationPossibleDelegates(ctx, userIdentity, userID, null, false);
                    if (locView != null && locView.hasMembers()) {
                        for (User user : locView.getLocationMembers()) {
                            possibleDelegates.add(user.getObjectID());
                        }
                    }
                    break;
                }
                // Type "8": members of the groups the delegator belongs to, after filterGroupList
                // has pruned them.
                case "8": {
                    List<Group> groupList = getSameGroupPossibleDelegates(ctx, userIdentity, userID, null);
                    if (!VectorUtils.isEmptyOrNull(groupList)) {
                        for (Group group : groupList) {
                            Vector<UserInGroup> userInGroupList = group.getUserList();
                            if (!VectorUtils.isEmptyOrNull(userInGroupList)) {
                                for (UserInGroup userInGroup : userInGroupList) {
                                    possibleDelegates.add(userInGroup.getUser().getObjectID());
                                }
                            }
                        }
                    }
                    break;
                }
                // Type "16": the custom list, taking direct users by getId and group members by
                // getUserID.
                case "16": {
                    Pair<List<User>, List<Group>> customDelegates = getCustomPossibleDelegates(ctx, userIdentity, userID, null);
                    List<User> users = customDelegates.getLeft();
                    List<Group> groups = customDelegates.getRight();
                    if (CollectionUtils.checkForValue(users)) {
                        for (User user : users) {
                            possibleDelegates.add(user.getId());
                        }
                    }
                    if (CollectionUtils.checkForValue(groups)) {
                        for (Group group : groups) {
                            Vector<UserInGroup> userInGroupList = group.getUserList();
                            for (UserInGroup userInGroup : userInGroupList) {
                                possibleDelegates.add(userInGroup.getUserID());
                            }
                        }
                    }
                    break;
                }
                // Type "0" and any unrecognised value leave the set empty, so every delegate
                // counts as impossible.
                case "0":
                default:
                    break;
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:getPossibleDelegateIds", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (InvalidFilterParameter e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:getPossibleDelegateIds", e);
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, e);
        }
        return possibleDelegates;
    }

    // Builds the XML the delegate picker shows for userID, applying the caller's filter text and
    // ordering. Type "0" yields a delegationDisabled element; any branch that produces nothing, or
    // an unknown type, yields a noPossibleDelegates element instead of null or empty text.
    @WCRUser
    public String getPossibleDelegatesXML(String userIdentity, String userID, String filter) throws WebCenterRemoteException {
        String delegatesXML = null;
        try {
            this._setupUtil.setupWebCenterContext();
            AppContext ctx = this._setupUtil.getWebCenterContext();
            String delegationType = loadDelegationType(userID);
            switch (delegationType) {
                case "0":
                    delegatesXML = Xml.getEnclosedTagElemXml("delegationDisabled");
                    break;
                case "1": {
                    List<LocationView> locViews = getAllVisibleUsers(userIdentity, ctx, userID, filter, true);
                    delegatesXML = (new LocationViewXml()).getMembersAsCompanyXml(locViews);
                    break;
                }
                case "2": {
                    List<LocationView> locViews = getSameCompanyPossibleDelegates(ctx, userIdentity, userID, filter, true);
                    if (locViews != null) {
                        delegatesXML = (new LocationViewXml()).getMembersAsCompanyXml(locViews);
                    }
                    break;
                }
                case "4": {
                    LocationView locView = getSameLocationPossibleDelegates(ctx, userIdentity, userID, filter, true);
                    if (locView != null) {
                        delegatesXML = (new LocationViewXml()).getMembersXml(locView);
                    }
                    break;
                }
                case "8": {
                    List<Group> groupList = getSameGroupPossibleDelegates(ctx, userIdentity, userID, filter);
                    if (groupList != null) {
                        GroupListXml groupListXml = new GroupListXml();
                        // The list is cast to a raw Vector because GroupListXml.getInXml takes a
                        // Vector.
                        delegatesXML = groupListXml.getInXml((Vector) groupList);
                    }
                    break;
                }
                case "16": {
                    Pair<List<User>, List<Group>> customDelegates = getCustomPossibleDelegates(ctx, userIdentity, userID, filter);
                    List<User> users = customDelegates.getLeft();
                    List<Group> groups = customDelegates.getRight();
                    // An empty custom list falls through to the noPossibleDelegates element below.
                    if (!CollectionUtils.checkForValue(users) && !CollectionUtils.checkForValue(groups)) {
                        break;
                    }
                    delegatesXML = DelegationUtils.customPossibleDelegatesXML(users, groups);
                    break;
                }
                default:
                    break;
            }
            if (!StringUtils.checkForValue(delegatesXML)) {
                delegatesXML = Xml.getEnclosedTagElemXml("noPossibleDelegates");
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:getPossibleDelegates", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:getPossibleDelegates", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            this._setupUtil.releaseConnections();
        }
        return delegatesXML;
    }

    // Loads the locations visible to the caller together with their users, then drops from each
    // location the users excluded by filterOutUsersWithLowerPermissions.
    private List<LocationView> getAllVisibleUsers(String userIdentity, AppContext ctx, String userID, String filter, boolean shouldOrder) throws InvalidFilterParameter {
        Vector<Criteria> criteriaList = CriteriaUtils.getUserCriteria(filter, true, true, true);
        List<LocationView> locViews = this._userMgrTMBean.loadVisibleLocationsWithUsersLocal(userIdentity, userID, criteriaList, shouldOrder);
        for (LocationView locationView : locViews) {
            locationView.setLocationMembers(filterOutUsersWithLowerPermissions(userID, ctx, locationView.getLocationMembers()));
        }
        return locViews;
    }

    // Returns the delegator's own location with its associated users, filtered by the given text,
    // or null when the user has no location.
    private LocationView getSameLocationPossibleDelegates(AppContext ctx, String userIdentity, String userID, String filter, boolean shouldOrder) throws SQLException, InvalidFilterParameter {
        LocationView locView = getUserLocView(ctx, userID);
        Vector<Criteria> criteriaList = CriteriaUtils.getUserCriteria(filter, true, true, true);
        // When a filter is present, its first criterion is cloned, retargeted to field 7 and
        // added, so the same text is also matched on that field.
        if (!VectorUtils.isEmptyOrNull(criteriaList)) {
            Criteria locationCrit = Criteria.clone(criteriaList.get(0));
            locationCrit.setField(7);
            criteriaList.add(locationCrit);
        }
        if (locView.getLocation() == null) {
            return null;
        }
        List<User> users = new ArrayList<>();
        // Fills users with the users associated with the location, applying the criteria and the
        // requested ordering, before the permission filter runs.
        this._locationTMBean.getAssociatedUsersListLocal(ctx, locView.getLocation().getObjectID(), users, criteriaList, true, shouldOrder);
        locView.setLocationMembers(filterOutUsersWithLowerPermissions(userID, ctx, users));
        return locView;
    }

    // Returns every location under the delegator's company with its users, or null when no company
    // was loaded; the permission filter is applied to each location separately.
    private List<LocationView> getSameCompanyPossibleDelegates(AppContext ctx, String userIdentity, String userID, String filter, boolean shouldOrder) throws SQLException, InvalidFilterParameter {
        LocationView locView = getUserLocView(ctx, userID);
        Vector<Criteria> criteriaList = CriteriaUtils.getUserCriteria(filter, true, true, true);
        // Adds two extra clones of the first criterion, for fields 7 and 6, so the filter text is
        // matched on those fields as well.
        if (!VectorUtils.isEmptyOrNull(criteriaList)) {
            Criteria locationCrit = Criteria.clone(criteriaList.get(0));
            locationCrit.setField(7);
            criteriaList.add(locationCrit);
            Criteria companyCrit = Criteria.clone(locationCrit);
            companyCrit.setField(6);
            criteriaList.add(companyCrit);
        }
        if (locView.getCompany() == null) {
            return null;
        }
        List<LocationView> locViews = this._companyMgrBean.loadAssociatedLocationsWithUsers(userIdentity, locView.getCompany().getObjectID(), criteriaList, shouldOrder);
        for (LocationView locationView : locViews) {
            locationView.setLocationMembers(filterOutUsersWithLowerPermissions(userID, ctx, locationView.getLocationMembers()));
        }
        return locViews;
    }

    // Wraps the delegator's location and company in a LocationView. The user and owner objects are
    // filled by loadUserLocation but not returned.
    private LocationView getUserLocView(AppContext ctx, String userID) throws SQLException {
        User user = new User();
        Location loc = new Location();
        Company company = new Company();
        User owner = new User();
        this._userDB.loadUserLocation(ctx, userID, user, loc, company, owner);
        LocationView locView = new LocationView();
        locView.setLocation(loc);
        locView.setCompany(company);
        return locView;
    }

    // Returns the groups userID belongs to, matched by the filter, with each group's member list
    // pruned by filterGroupList.
    private List<Group> getSameGroupPossibleDelegates(AppContext ctx, String userIdentity, String userID, String filter) throws InvalidFilterParameter, SQLException {
        List<Group> groupList = null;
        Vector<Criteria> filterList = CriteriaUtils.getUserCriteria(filter, true, true, false);
        // The filter's first criterion is also copied with category 2 and field 2, so the same
        // text is matched under that category and field.
        if (!VectorUtils.isEmptyOrNull(filterList)) {
            Criteria groupCriteria = Criteria.clone(filterList.get(0));
            groupCriteria.setCategory(2);
            groupCriteria.setField(2);
            filterList.addElement(groupCriteria);
        }
        GroupMgrDB gmdb = new GroupMgrDB();
        groupList = gmdb.loadGroupsIAmInByFilter(ctx, userID, filterList, true, true);
        filterGroupList(ctx, userID, groupList);
        return groupList;
    }

    // Rewrites each group's member list in place, keeping only members that pass
    // filterOutUsersWithLowerPermissions. Groups with a null or empty list are left untouched.
    // Surviving members keep their UserInGroup records, looked up by user ID; if two records share
    // an ID, the later one wins.
    private void filterGroupList(AppContext ctx, String userID, List<Group> groupList) {
        if (!VectorUtils.isEmptyOrNull(groupList)) {
            for (Group group : groupList) {
                Vector<UserInGroup> userInGroupList = group.getUserList();
                if (!VectorUtils.isEmptyOrNull(userInGroupList)) {
                    Map<String, UserInGroup> userInGroupMap = new HashMap<>();
                    List<User> userList = new ArrayList<>();
                    for (UserInGroup userInGroup : userInGroupList) {
                        userList.add(userInGroup.getUser());
                        userInGroupMap.put(userInGroup.getUserID(), userInGroup);
                    }
                    List<User> filteredUserList = filterOutUsersWithLowerPermissions(userID, ctx, userList);
                    Vector<UserInGroup> filteredUserInGroupList = new Vector<>();
                    for (User user : filteredUserList) {
                        filteredUserInGroupList.add(userInGroupMap.get(user.getId()));
                    }
                    group.loadUserList(filteredUserInGroupList);
                }
            }
        }
    }

    // Reads the delegator's custom delegate entries and splits them into direct users and groups.
    // Each is then filtered with the same permission rules, so a group's pruned members and the
    // filtered direct users are returned side by side.
    private Pair<List<User>, List<Group>> getCustomPossibleDelegates(AppContext ctx, String userIdentity, String userID, String filter) throws InvalidFilterParameter, SQLException {
        Vector<Criteria> filterList = CriteriaUtils.getUserCriteria(filter, true, true, false);
        DelegationRestrictionDB restrictionDB = new DelegationRestrictionDB();
        List<DelegationRestrictionView> views = restrictionDB.getCustomDelegates(ctx, userID, filterList, true, true);
        List<User> users = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        for (DelegationRestrictionView restrictionView : views) {
            // Any entry whose type is not USER is treated as a group.
            if (restrictionView.getDelegateType().equals(DelegationRestriction.DelegateType.USER)) {
                users.add(restrictionView.getDelegateUser());
            } else {
                groups.add(restrictionView.getDelegateGroup());
            }
        }
        filterGroupList(ctx, userID, groups);
        return new Pair<>(filterOutUsersWithLowerPermissions(userID, ctx, users), groups);
    }

    // Returns the candidates that may act for userID, in input order. Removed are users for whom
    // DelegationUtils.checkUpwardsDelegation(candidate, delegator) is true, built-in users, and
    // userID itself. A null input gives an empty list, and a user listed twice in the input
    // appears twice in the output.
    private List<User> filterOutUsersWithLowerPermissions(String userID, AppContext ctx, List<User> users) {
        List<String> oneElementList = Arrays.asList(new String[]{userID});
        // The delegator's own permission triplet is loaded once and compared against every
        // candidate.
        Triplet<Boolean, Boolean, Boolean> delegatorPermission = this._userDB.loadUserPermissions(ctx, oneElementList).get(userID);
        List<User> filteredUsers = new ArrayList<>();
        if (users != null) {
            // The map both removes duplicate IDs before the permission queries and records which
            // users survive.
            Map<String, User> userMap = new HashMap<>();
            for (User user : users) {
                userMap.put(user.getObjectID(), user);
            }
            // Permissions are fetched in batches, with 100 passed as the batch size to
            // CollectionUtils.batch, rather than in one query or one per user.
            List<List<String>> batches = CollectionUtils.batch(userMap.keySet(), 100);
            for (List<String> curBatch : batches) {
                Map<String, Triplet<Boolean, Boolean, Boolean>> permissionMap = this._userDB.loadUserPermissions(ctx, curBatch);
                for (String userId : curBatch) {
                    Triplet<Boolean, Boolean, Boolean> delegatePermission = permissionMap.get(userId);
                    if (DelegationUtils.checkUpwardsDelegation(delegatePermission, delegatorPermission)) {
                        userMap.remove(userId);
                    }
                }
            }
            // The final pass walks the original list, not the map, so the caller's ordering is
            // kept.
            for (User user : users) {
                if (userMap.containsKey(user.getObjectID())) {
                    if (!user.isBuiltIn() && !user.getObjectID().equals(userID)) {
                        filteredUsers.add(user);
                    }
                }
            }
        }
        return filteredUsers;
    }

    // Writes one "Delegation removed" history entry per delegation, recorded against the
    // delegator. When the delegation carries no delegator user, it is loaded by ID through the
    // user bean. A null or empty list writes nothing.
    public void writeDelegateRemovedHistory(AppContext ctx, String userIdentity, User delegate, List<Delegation> delegations) throws SQLException, Exception {
        if (CollectionUtils.checkForValue(delegations)) {
            for (Delegation delegation : delegations) {
                User delegator = delegation.getDelegatorUser();
                if (delegation.getDelegatorUser() == null) {
                    delegator = this._userTM.findById(userIdentity, delegation.getUserId());
                }
                String historyMessage = getUserMgmtHistoryMessage(delegation, null, delegate, delegator, false, false);
                UserManagementHistoryUtil.writeUserManagementHistory(ctx, userIdentity, delegator, "00001_0000000053", historyMessage);
            }
        }
    }

    // Writes one user-management history entry per added, removed and modified delegation, all
    // recorded against the delegator. Each delegate is loaded by ID through the user bean. The
    // caller is saveDelegatesForUser's commit listener.
    public void writeDelegationModifiedHistory(AppContext ctx, String userIdentity, User delegator, SavedDelegations delegations) throws SQLException, Exception {
        if (CollectionUtils.checkForValue(delegations.getNewDelegations())) {
            for (Delegation newDelegation : delegations.getNewDelegations()) {
                User delegate = this._userTM.findById(userIdentity, newDelegation.getDelegateId());
                String historyMessage = getUserMgmtHistoryMessage(newDelegation, null, delegate, delegator, true, false);
                UserManagementHistoryUtil.writeUserManagementHistory(ctx, userIdentity, delegator, "00001_0000000053", historyMessage);
            }
        }
        if (CollectionUtils.checkForValue(delegations.getRemovedDelegations())) {
            for (Delegation removedDelegation : delegations.getRemovedDelegations()) {
                User delegate = this._userTM.findById(userIdentity, removedDelegation.getDelegateId());
                String historyMessage = getUserMgmtHistoryMessage(removedDelegation, null, delegate, delegator, false, false);
                UserManagementHistoryUtil.writeUserManagementHistory(ctx, userIdentity, delegator, "00001_0000000053", historyMessage);
            }
        }
        if (CollectionUtils.checkForValue(delegations.getModifiedDelegations())) {
            // Modified and old delegations are paired by index, so the two lists must have the
            // same length and order.
            for (int i = 0; i < delegations.getModifiedDelegations().size(); i++) {
                Delegation modifiedDelegation = delegations.getModifiedDelegations().get(i);
                Delegation oldDelegation = delegations.getOldDelegations().get(i);
                User delegate = this._userTM.findById(userIdentity, modifiedDelegation.getDelegateId());
                String historyMessage = getUserMgmtHistoryMessage(modifiedDelegation, oldDelegation, delegate, delegator, false, true);
                UserManagementHistoryUtil.writeUserManagementHistory(ctx, userIdentity, delegator, "00001_0000000053", historyMessage);
            }
        }
    }

    // For a modification, the base sentence describes the old delegation and the change sentences
    // follow it. Example: "Delegation modified: ... from <old start>. Start date was changed to
    // <new start>. ".
    private String getUserMgmtHistoryMessage(Delegation delegation, Delegation oldDelegation, User delegate, User delegator, boolean isAdded, boolean isModified) {
        StringBuffer historyMessage = new StringBuffer();
        if (isModified) {
            historyMessage.append(getUserMgmtHistoryBaseMessage(oldDelegation, delegate, delegator, isAdded, isModified));
            historyMessage.append(getUserMgmtHistoryModifiedMessage(delegation, oldDelegation, delegate));
        } else {
            historyMessage.append(getUserMgmtHistoryBaseMessage(delegation, delegate, delegator, isAdded, isModified));
        }
        return historyMessage.toString();
    }

    // Builds one line: a verb chosen as modified, then added, then removed, the delegator and
    // delegate display names, the start date, an optional end date and an optional quoted comment,
    // closed by ". ". Example: "Delegation added: D1 to D2 from <start> until <end> with comment
    // "x". ".
    private String getUserMgmtHistoryBaseMessage(Delegation delegation, User delegate, User delegator, boolean isAdded, boolean isModified) {
        HistoryStringBuilder baseMessage = new HistoryStringBuilder(HistoryUtil.DATEFORMAT);
        if (isModified) {
            baseMessage.append("Delegation modified:");
        } else if (isAdded) {
            baseMessage.append("Delegation added:");
        } else {
            baseMessage.append("Delegation removed:");
        }
        baseMessage.append(" ").append(delegator.getDisplayNameAndUserId()).append(" to ").append(delegate.getDisplayNameAndUserId());
        GregorianCalendar startDate = DelegationUtils.getDateAsGregorian(delegation.getStartDate());
        baseMessage.append(" from ").append(startDate.getTime());
        GregorianCalendar endDate = DelegationUtils.getEndDateAsGregorian(delegation.getEndDate());
        // getEndDateAsGregorian returns null for a delegation without an end, and then the "until"
        // part is left out.
        if (endDate != null) {
            baseMessage.append(" until ").append(endDate.getTime());
        }
        if (StringUtils.checkForValue(delegation.getDescription())) {
            baseMessage.append(" with comment \"").append(delegation.getDescription()).append("\"");
        }
        baseMessage.append(". ");
        return baseMessage.toString();
    }

    // Appends one sentence for each aspect that differs between the modified and old delegation
    // (start date, end date, comment, mail forwarding), in that order; aspects that match add
    // nothing.
    private String getUserMgmtHistoryModifiedMessage(Delegation modifiedDelegation, Delegation oldDelegation, User delegate) {
        HistoryStringBuilder historyMessage = new HistoryStringBuilder(HistoryUtil.DATEFORMAT);
        if (modifiedDelegation.getStartDate() != oldDelegation.getStartDate()) {
            GregorianCalendar startDate = DelegationUtils.getDateAsGregorian(modifiedDelegation.getStartDate());
            historyMessage.append("Start date was changed to ").append(startDate.getTime()).append(". ");
        }
        if (modifiedDelegation.getEndDate() != oldDelegation.getEndDate()) {
            GregorianCalendar endDate = DelegationUtils.getEndDateAsGregorian(modifiedDelegation.getEndDate());
            // A null end date on the modified delegation is reported as removed instead of
            // changed.
            if (endDate == null) {
                historyMessage.append("End date was removed. ");
            } else {
                historyMessage.append("End date was changed to ").append(endDate.getTime()).append(". ");
            }
        }
        if (!Objects.equals(modifiedDelegation.getDescription(), oldDelegation.getDescription())) {
            // An empty or null new comment reads as removed.
            if (!StringUtils.checkForValue(modifiedDelegation.getDescription())) {
                historyMessage.append("Comment was removed. ");
            } else {
                historyMessage.append("Comment was changed to \"").append(modifiedDelegation.getDescription()).append("\". ");
            }
        }
        if (modifiedDelegation.isNotifyDelegate() != oldDelegation.isNotifyDelegate()) {
            if (modifiedDelegation.isNotifyDelegate()) {
                historyMessage.append("E-mail notifications will be forwarded during delegation period. ");
            } else {
                historyMessage.append("E-mail notifications will not be forwarded during delegation period. ");
            }
        }
        return historyMessage.toString();
    }

    // Returns the delegator's custom delegate entries as JSON, loaded with no filter; the
    // userIdentity argument is not used for any check here.
    public String getDelegationRestrictionsForUser(String userIdentity, String delegatorID) throws WebCenterRemoteException {
        try {
            this._setupUtil.setupWebCenterContext();
            AppContext ctx = this._setupUtil.getWebCenterContext();
            DelegationRestrictionDB delegationRestrictionDB = new DelegationRestrictionDB();
            List<DelegationRestrictionView> restrictionViews = delegationRestrictionDB.getCustomDelegates(ctx, delegatorID, null, true, false);
            String customDelegatesJSON = DelegationUtils.delegationRestrictionsToJSON(restrictionViews);
            return customDelegatesJSON;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Error when getting delegation restrictions for the specified User", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (InvalidFilterParameter e) {
            _logger.log(Level.SEVERE, "Error when setting filter criteria while getting delegation restrictions for the specified User", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "Error when creating delegation restrictions JSON for the specified User", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            this._setupUtil.releaseConnections();
        }
    }

    // Replaces the delegator's custom delegate entries with those decoded from the JSON, inside
    // one transaction.
    public void saveDelegationRestrictionsForUser(final String delegatorID, final String customDelegatesJSON) throws WebCenterRemoteException {
        try {
            this._setupUtil.setupWebCenterContext();
            // Parsing happens before the transaction opens, so malformed JSON fails with
            // UNKNOWN_EXCEPTION before any DB work.
            final List<DelegationRestriction> newRestrictions = DelegationUtils.delegationRestrictionsFromJSON(delegatorID, customDelegatesJSON);
            final AppContext ctx = this._setupUtil.getWebCenterContext();
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {

                public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
                    try {
                        DelegationRestrictionDB delegationRestrictionDB = new DelegationRestrictionDB();
                        delegationRestrictionDB.saveRestrictionsForUser(ctx, delegatorID, newRestrictions);
                    } catch (SQLException e) {
                        DelegationTMBean._logger.log(Level.SEVERE, "Error when fetching delegation restrictions for the specified User from DB", e);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
                    } catch (Exception e) {
                        DelegationTMBean._logger.log(Level.SEVERE, "Error when getting delegation restrictions for the specified User", e);
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Error while setting up WebCenter Context.", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "Error while reading custom delegates JSON.", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        } finally {
            this._setupUtil.releaseConnections();
        }
    }

    // Expands a set of mail recipients with their delegates. A recipient list that is non-null and
    // cannot be forwarded returns the input set itself. Otherwise a new set is built: a user with
    // no delegations stays in it, a delegator with delegations stays only if their own mail
    // setting says so, and each delegate with notification on who is an active user is added.
    public Set<User> loadDelegationRecipientsLocal(Set<User> users, RecipientList recipientList) {
        if (recipientList != null && !recipientList.canBeForwarded()) {
            _logger.log(Level.INFO, "DelegationTMBean:loadDelegationRecipientsLocal mail should not be forwarded to delegates");
            return users;
        }
        try {
            Set<User> result = new HashSet<>();
            this._setupUtil.setupWebCenterContext();
            AppContext ctx = this._setupUtil.getWebCenterContext();
            // Example: a delegator with mail setting "0" and two delegations, one with
            // notification on to an active user, contributes only that delegate to the result.
            for (User delegator : users) {
                List<Delegation> delegations = this._delegationMgrDB.loadDelegationsWithDelegateInfo(ctx, delegator.getObjectID(), true, true, false);
                _logger.log(Level.INFO, "DelegationTMBean:loadDelegationRecipientsLocal Delegator: " + delegator.getName() + " Email: " + delegator.getEmail() + " has delegations: " + CollectionUtils.checkForValue(delegations));
                if (!CollectionUtils.checkForValue(delegations)) {
                    result.add(delegator);
                } else {
                    // The same preference lookup as getDelegatorReceivesMails, with the profile
                    // default as fallback.
                    boolean shouldDelegatorBeNotified = getDelegatorReceivesMailsLocal(delegator.getObjectID());
                    _logger.log(Level.INFO, "DelegationTMBean:loadDelegationRecipientsLocal Delegator: " + delegator.getName() + " should be notified: " + shouldDelegatorBeNotified);
                    if (shouldDelegatorBeNotified)
                        result.add(delegator);
                    for (Delegation delegation : delegations) {
                        _logger.log(Level.INFO, "DelegationTMBean:loadDelegationRecipientsLocal Delegate: " + delegation.getDelegateUser().getName() + " Email: " + delegation.getDelegateUser().getEmail() +
                            " should be notified: " + delegation.isNotifyDelegate());
                        if (delegation.isNotifyDelegate()) {
                            User delegate = delegation.getDelegateUser();
                            // Delegates who are not active users are skipped even when
                            // notification is on for their delegation.
                            if (delegate.isActiveUser()) {
                                result.add(delegation.getDelegateUser());
                            }
                        }
                    }
                }
            }
            return result;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "DelegationTMBean:loadDelegationRecipients", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } finally {
            this._setupUtil.releaseConnections();
        }
    }
}

/*
 * Stateless session bean that maintains homepage sections, their role-group links, the default,
 * company and user section setups, the simplified GUI flags and per-user block preferences. Almost
 * every public method follows the same path: check the string parameters, open the WebCenter
 * context through _setupUtil, check the caller with validateUser or validateAdministrator,
 * delegate to one of the DB or MgrDB helpers, and release connections in a finally block. Helper
 * failures are turned into WebCenterRemoteException with an error tag. The multi-step saves and
 * the bulk delete turn autocommit off, commit once at the end, and roll back on any failure.
 * Loaders return null whenever the helper reports failure.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Session bean for the Homepage Section table maintenance.
 */

@Stateless(mappedName = "webcenter/ejb/HomepageSectionTM")
@LocalBean
@Remote(HomepageSectionTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class HomepageSectionTMBean implements HomepageSectionTM {
    /**
     * Holds the per-call context and its connections. Each method calls setupWebCenterContext
     * before any getWebCenterContext use and releaseConnections once it is done. Within one
     * invocation, this field is the state that links those two calls.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    /**
     * Section record writer. Deleting a section goes through markAsDeleted. Saving goes through
     * insert with a generated ID, or through load followed by update.
     */
    protected HomepageSectionDB _hpSectionDB = new HomepageSectionDB();
    /**
     * Role-group link writer, used for inserting, updating and marking links as deleted.
     */
    protected HomepageSectionRoleDB _hpSectionRoleDB = new HomepageSectionRoleDB();
    /**
     * Writer for default section setups. It offers unmarkAsDeleted besides insert, update and
     * markAsDeleted, so a setup marked deleted can be brought back by a save.
     */
    protected DefaultHomepageSectionSetupDB _defaultHPSectionDB = new DefaultHomepageSectionSetupDB();
    /**
     * Writer for per-user section setups. It is used in the same insert, update and unmark pattern
     * as the default writer, plus markAsDeleted for single and bulk deletes.
     */
    protected UserHomepageSectionSetupDB _userHPSectionDB = new UserHomepageSectionSetupDB();
    /**
     * Writer for per-company section setups, driven by saveCompanyHomepageSectionSetup and
     * deleteCompanyHomePageSectionSetup.
     */
    protected CompanyHomepageSectionSetupDB _companyHPSectionDB = new CompanyHomepageSectionSetupDB();
    /**
     * Query side for sections: single and bulk loads, plus the role-removal consistency routine.
     */
    protected HomepageSectionMgrDB _hpSectionMgrDB = new HomepageSectionMgrDB();
    /**
     * Query side for role-group links: loading them by section, and finding one link by section
     * and group.
     */
    protected HomepageSectionRoleMgrDB _hpSectionRoleMgrDB = new HomepageSectionRoleMgrDB();
    /**
     * Query side for every setup kind and for the simplified GUI flags. Most loaders and the flag
     * getters and setters delegate here.
     */
    protected HomepageSectionSetupMgrDB _hpSectionSetupMgrDB = new HomepageSectionSetupMgrDB();

    /**
     * Prepares the environment once per bean instance, after construction. Any failure is printed
     * and rethrown as EJBException, so creation fails rather than leaving an instance with an
     * unprepared environment.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {

        try {
            _setupUtil.setupEnvironment();
        } catch (Exception e) {
            System.out.println("While creating Bean " + e.getMessage());
            throw new EJBException(e);
        }
    }

    /**
     * Loads one section into a fresh HomepageSection and returns it, or null when the manager
     * reports no success. The identity is checked only with UserIdUtils.userIdCheck; this method
     * makes no validateUser call after the context opens.
     */
    public HomepageSection loadSectionById(String userIdentity, String sectionID) throws WebCenterRemoteException {
        boolean result = false;

        //Sanity checks on user
        UserIdUtils.userIdCheck(userIdentity);

        //Sanity checks on param
        if (!StringUtils.checkForValue(sectionID)) {
            // The section ID is rejected before any connection is opened, so this early exit needs
            // no release.
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Homepage Section ID parameter"));
        }

        HomepageSection object = new HomepageSection();

        // If opening the context fails, connections are released right here, because the finally
        // block that normally releases them has not been entered yet.
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        // Any failure, SQL or not, is reported as UNKNOWNEXCEPTION_TAG with the cause's message.
        // The finally releases connections on both the success path and the failure path.
        try {
            result = _hpSectionMgrDB.loadSectionByID(_setupUtil.getWebCenterContext(), sectionID, object);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        // The manager fills object in place and reports success through its boolean. A false
        // result yields null even though an empty object was built.
        if (result) {
            return object;
        }

        return null;
    }

    /**
     * This method is used to load all role-groups valid for a certain homepage section.
     *
     * @param sectionID     this is the homepage section ID for which we want to load all valid role-groups
     */
    public Vector<HomepageSectionRole> loadRoleGroupsBySectionId(String userIdentity, String sectionID)
            throws WebCenterRemoteException {

        boolean result = false;

        //Sanity checks on user
        UserIdUtils.userIdCheck(userIdentity);

        //Sanity checks on param
        if (!StringUtils.checkForValue(sectionID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Homepage Section ID parameter"));
        }

        // The manager fills this list in place. The list is returned only when
        // loadRoleGroupsByHPSectionID reports true; otherwise the caller gets null.
        Vector<HomepageSectionRole> list = new Vector<HomepageSectionRole>();

        try {
            // Unlike most methods here, this method runs no user validation against the open
            // context; the only identity check is userIdCheck above.
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        try {
            // Any exception from the manager becomes UNKNOWNEXCEPTION_TAG. There is no separate
            // SQL tag in this method.
            result = _hpSectionRoleMgrDB.loadRoleGroupsByHPSectionID(_setupUtil.getWebCenterContext(), sectionID, list);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result) {
            return list;
        }

        return null;
    }

    /**
     * Loads every section. When loadRoles is set, it attaches each section's role groups in a
     * second pass. The two passes use separate contexts: connections are released after the first
     * load and opened again for the role pass.
     */
    public Vector<HomepageSection> loadAllHomepageSections(String userIdentity, boolean loadRoles)
            throws WebCenterRemoteException {

        boolean result = false;
        Vector<HomepageSection> list = new Vector<HomepageSection>();

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            // A validation failure frees the connections and rethrows validateUser's own exception
            // unchanged, so its tag reaches the caller.
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value
        try {
            // SQL failures map to UNKNOWNSQLEXCEPTION_TAG and everything else to
            // UNKNOWNEXCEPTION_TAG. The SQLException catch has to precede the Exception catch,
            // because the broader catch would otherwise absorb it.
            result = _hpSectionMgrDB.loadAllHPSections(_setupUtil.getWebCenterContext(), list);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        // The role pass is skipped when roles were not requested, when the first load failed, or
        // when no sections came back. In those cases result still holds the outcome of the first
        // load.
        if (loadRoles && result && !VectorUtils.isEmptyOrNull(list)) {
            try {
                // Reopening is required because the first pass already released its connections in
                // its finally block.
                _setupUtil.setupWebCenterContext();
            } catch (java.sql.SQLException ex) {
                _setupUtil.releaseConnections();
                throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
            }

            try {
                HomepageSectionRoleMgrDB hpSectionRoleMgrDB = new HomepageSectionRoleMgrDB();
                HomepageSection curHPSection = null;
                String curHPSectionID = null;
                Vector<HomepageSectionRole> hpSectionRoles = null;

                // result is reassigned by every section's role load. After the loop, whether the
                // list or null is returned follows the last section's role lookup.
                for (Iterator<HomepageSection> iter = list.iterator(); iter.hasNext(); ) {
                    curHPSection = iter.next();
                    curHPSectionID = curHPSection.getObjectID();

                    // Each section gets a new vector. setRoleGroups keeps the vector object it is
                    // given, so reusing one vector would leak roles between sections.
                    hpSectionRoles = new Vector<HomepageSectionRole>();

                    result = hpSectionRoleMgrDB.loadRoleGroupsByHPSectionID(_setupUtil.getWebCenterContext(),
                            curHPSectionID, hpSectionRoles);

                    // A section whose lookup fails or finds no roles keeps the role groups it
                    // already had.
                    if (result && !VectorUtils.isEmptyOrNull(hpSectionRoles)) {
                        curHPSection.setRoleGroups(hpSectionRoles);
                    }
                }
            } catch (java.sql.SQLException err) {
                throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
            } catch (Exception err) {
                throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
            } finally {
                _setupUtil.releaseConnections();
            }
        }

        if (result) {
            return list;
        }

        return null;
    }

    /**
     * Loads the sections for userID, passes loadRoles straight to the manager, and then sets each
     * section's localizable label. The error tags in this method come from GeneralErrorTags
     * constants, and non-SQL failures use UNKNOWN_EXCEPTION.
     */
    public Vector<HomepageSection> loadAllHomepageSectionsForUser(String userIdentity, String userID, boolean loadRoles)
            throws WebCenterRemoteException {

        boolean result = false;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                    "Invalid User Identity parameter"));
        }

        // userIdentity is the caller being validated, while userID selects whose sections are
        // loaded. The code never compares the two.
        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User ID parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage()));
        }

        //Access control   
        try {
            // A failed validation releases the connections this instance opened before the same
            // exception is rethrown.
            EjbSetup.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        Vector<HomepageSection> list = new Vector<HomepageSection> ();

        try {
            result = _hpSectionMgrDB.loadAllHPSectionsForUser(_setupUtil.getWebCenterContext(), userID, loadRoles, list);
            // Labels are injected inside the same try block. An encoding error is therefore
            // reported like a load error, and connections are still released. Labels are set even
            // when the load returns false, but the list is then discarded.
            injectEncodedTitlesForHPSections(list);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result) {
            return list;
        }

        return null;
    }

    /**
     * Sets the localizable label of each homepage section: an encoded, translatable label entry when the section
     * has a label tag, its plain name otherwise.
     */
    private static void injectEncodedTitlesForHPSections(Collection<HomepageSection> hpSections) {
        // Runs without a database connection. It only rewrites fields on the sections already
        // loaded in memory.
        for (HomepageSection hpSection : hpSections) {
            String langTag = hpSection.getLabelTag();
            // Example: a section named Reports with a label tag for which checkForValue is true
            // becomes one optionally translated entry in the SharedLabels group. A section without
            // such a tag keeps the plain text Reports.
            if (StringUtils.checkForValue(langTag)) {
                // The array holds a single entry, with the section's own name as its text.
                // convertLabelEntriesToString turns it into the string stored on the section.
                LabelEntry[] sectionNameLabelEntries = new LabelEntry[]{
                        LabelEntry.makeOptionallyTranslatedStringLabelEntry("SharedLabels", langTag,
                                hpSection.getName())};
                hpSection.setLocalizableEncodedLabel(
                        LabelEntryEncodingUtil.convertLabelEntriesToString(sectionNameLabelEntries));
            } else {
                hpSection.setLocalizableEncodedLabel(hpSection.getName());
            }
        }
    }

    /**
     * Returns the site-wide default setup list to any user who passes validateUser, or null when
     * the manager reports failure.
     */
    public Vector<HomepageSectionSetup> loadDefaultHomepageSetup(String userIdentity) throws WebCenterRemoteException {

        boolean result = false;
        Vector<HomepageSectionSetup> list = new Vector<HomepageSectionSetup>();

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // loadDefaultHPSetup fills list and reports success through its return value, the same
            // contract as the other list loaders here.
            result = _hpSectionSetupMgrDB.loadDefaultHPSetup(_setupUtil.getWebCenterContext(), list);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result) {
            return list;
        }

        return null;
    }

    /**
     * Same flow as loadDefaultHomepageSetup, but the manager is given userID to select the
     * defaults for that user. The caller's own identity is only validated, not used in the query.
     */
    public Vector<HomepageSectionSetup> loadDefaultHomepageSetupForUser(String userIdentity, String userID)
            throws WebCenterRemoteException {

        boolean result = false;
        Vector<HomepageSectionSetup> list = new Vector<HomepageSectionSetup>();

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Id parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // userID is passed unchanged. Only its presence was checked before the connection
            // opened.
            result = _hpSectionSetupMgrDB.loadDefaultHPSetupForUser(_setupUtil.getWebCenterContext(), userID, list);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result) {
            return list;
        }

        return null;
    }

    /**
     * Loads the setups stored for userID. Like the other loaders, it returns null rather than an
     * empty vector whenever the manager reports failure.
     */
    public Vector<UserHomepageSectionSetup> loadUserHomepageSetup(String userIdentity, String userID)
            throws WebCenterRemoteException {

        boolean result = false;
        Vector<UserHomepageSectionSetup> list = new Vector<UserHomepageSectionSetup>();

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Id parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // The same manager call is reused by deleteAllHomepageSectionsForUser to find the
            // records it marks as deleted.
            result = _hpSectionSetupMgrDB.loadUserHPSetup(_setupUtil.getWebCenterContext(), userID, list);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result) {
            return list;
        }

        return null;
    }

    /**
     * Loads the setups stored for one company. Reading them needs only validateUser, whereas
     * changing them needs an administrator.
     */
    public Vector<CompanyHomepageSectionSetup> loadCompanyHomepageSetup(String userIdentity, String companyID)
            throws WebCenterRemoteException {

        boolean result = false;
        Vector<CompanyHomepageSectionSetup> list = new Vector<CompanyHomepageSectionSetup>();

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(companyID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Company Id parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // companyID is passed unchanged. Only its presence was checked before the connection
            // opened.
            result = _hpSectionSetupMgrDB.loadCompanyHPSetup(_setupUtil.getWebCenterContext(), companyID, list);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result) {
            return list;
        }

        return null;
    }

    /**
     * Unlike the loaders above, the manager here returns the vector itself instead of filling one
     * and returning a boolean. The outcome is therefore judged by content: an empty or null vector
     * becomes null for the caller.
     */
    public Vector<HomepageSectionSetup> loadHomepageForUser(String userIdentity, String userID)
            throws WebCenterRemoteException {

        // This vector is only a starting value; the manager's return value replaces it.
        Vector<HomepageSectionSetup> list = new Vector<HomepageSectionSetup>();

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Id parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            list = _hpSectionSetupMgrDB.loadHomepageForUser(_setupUtil.getWebCenterContext(), userID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        // Example: if the manager returns a vector with two setups, the caller gets those two; if
        // it returns an empty vector or null, the caller gets null.
        if (!VectorUtils.isEmptyOrNull(list)) {
            return list;
        }

        return null;
    }

    /**
     * Loads one default setup by its record ID. It returns null when the manager reports failure,
     * without checking isLoaded.
     */
    public HomepageSectionSetup loadDefaultHomepageSectionSetupByID(String userIdentity,
                                                                    String defaultHPSectionSetupID)
            throws WebCenterRemoteException {

        boolean result = false;
        HomepageSectionSetup object = new HomepageSectionSetup();

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        // Both IDs must be present before any connection is opened. Each check throws
        // INVALIDPARAMETER_TAG with its own message.
        if (!StringUtils.checkForValue(defaultHPSectionSetupID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                    "Invalid 'Default Homepage Section Setup ID' parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // The manager fills object in place; success is known only from the boolean result.
            result = _hpSectionSetupMgrDB.loadDefaultHPSectionSetupByID(_setupUtil.getWebCenterContext(),
                    defaultHPSectionSetupID, object);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result) {
            return object;
        }

        return null;
    }

    /**
     * Returns the manager's last index for one layout column of the default setups. Every failure
     * throws, so the initial 0 is never returned as an error value; a 0 result comes from the
     * manager.
     */
    public short getLastDefaultHPSectionSetupIndexByColumn(String userIdentity, short layoutColumnCode)
            throws WebCenterRemoteException {

        short result = 0;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        // Only columns 0 and 1 are accepted. For example, a code of 2 or -1 is rejected before any
        // connection is opened.
        if ((layoutColumnCode != 0) && (layoutColumnCode != 1)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Home Page Layout Column' parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            result = _hpSectionSetupMgrDB.getLastDefaultHPSectionSetupIndexByColumn(_setupUtil.getWebCenterContext(),
                    layoutColumnCode);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    /**
     * Saves one default section setup as a single transaction, for administrators only. A setup
     * not yet loaded is first matched against a stored record for the same section. An existing
     * record, even one marked deleted, is then reused instead of a second row being added.
     */
    public void saveDefaultHomepageSectionSetup(String userIdentity, HomepageSectionSetup hpSectionSetupDefault)
            throws WebCenterRemoteException {

        boolean doRollback = false;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        // Only null is rejected here. Whether the object is new or already stored is decided later
        // from isLoaded.
        if (hpSectionSetupDefault == null) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                    "Invalid 'Default Homepage Section Setup' parameter. It has to be existing in the DB."));
        }

        //Access control   
        try {
            // The administrator check runs before the context is opened, so a refusal needs no
            // connection release. Any failure here, including a refusal, is reported as
            // UNKNOWNEXCEPTION_TAG.
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup 
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value        
        try {
            // Autocommit is switched off so that the unmark, update or insert below commit or roll
            // back together.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            //Updating the record in the DB        
            String id = "";

            // A setup that was not loaded from the database is treated as new, but it may still
            // match a stored record for its section.
            if (!hpSectionSetupDefault.isLoaded()) {
                boolean doInsert = false;

                HomepageSectionSetup existObject = new HomepageSectionSetup();

                // The lookup passes true here, while the read-only lookups elsewhere pass false.
                // The branch below handles a match that comes back marked deleted.
                if (_hpSectionSetupMgrDB.loadDefaultHPSectionSetupBySectionID(_setupUtil.getWebCenterContext(),
                        hpSectionSetupDefault.getHomepageSectionID(), true, existObject)) {
                    if (existObject.isLoaded()) {
                        //the system defined section setup could be marked as deleted but should be undeleted in our case
                        if (existObject.isDeleted()) {
                            // A deleted match is first unmarked, then overwritten. The incoming
                            // object takes the stored record's ID so the update targets that row.
                            _defaultHPSectionDB.unmarkAsDeleted(_setupUtil.getWebCenterContext(),
                                    existObject.getObjectID());
                            hpSectionSetupDefault.setObjectID(existObject.getObjectID());
                            _defaultHPSectionDB.update(_setupUtil.getWebCenterContext(), hpSectionSetupDefault);
                        } else { //the system defined section setup is existing and not deleted, so we have just to update it with the business logic and UI altered data
                            // A live match is simply overwritten with the incoming values under
                            // the stored record's ID.
                            hpSectionSetupDefault.setObjectID(existObject.getObjectID());
                            _defaultHPSectionDB.update(_setupUtil.getWebCenterContext(), hpSectionSetupDefault);
                        }
                    } else {
                        doInsert = true;
                    }
                } else {
                    // Both a false lookup and a lookup that loaded nothing lead to an insert with
                    // a fresh ID.
                    doInsert = true;
                }

                if (doInsert) {
                    // The new ID comes from the context's ID generator, scoped to the context's
                    // site ID.
                    id = _setupUtil.getWebCenterContext().getIdGenerator()
                            .getNextDefaultHPSectionSetupIndex(_setupUtil.getWebCenterContext().getSiteID());
                    _defaultHPSectionDB.insert(_setupUtil.getWebCenterContext(), id, hpSectionSetupDefault);
                }
            } else {
                // A loaded setup already carries its ID, so it is updated directly without a
                // lookup.
                id = hpSectionSetupDefault.getObjectID();
                _defaultHPSectionDB.update(_setupUtil.getWebCenterContext(), hpSectionSetupDefault);
            }

            // successfulUpdate is applied to the caller's object after the writes and before the
            // commit.
            hpSectionSetupDefault.successfulUpdate();

            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (java.sql.SQLException err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            // The rollback must run before releaseConnections, because it works on the same
            // connection the writes used. A failed rollback is only logged, so the original
            // exception still reaches the caller.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e) {
                    LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionTMBean", "saveDefaultHomepageSectionSetup",
                            e.getMessage());
                }
            }

            _setupUtil.releaseConnections();
        }
    }

    /**
     * Stores the site-wide simplified GUI default, for administrators only. This is a single
     * manager call; no autocommit or rollback handling is done here.
     */
    public void saveSiteDefaultShowSimplifiedGUIFlag(String userIdentity, boolean showSimplifiedGUI)
            throws WebCenterRemoteException {

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        //Access control   
        try {
            // As in the other administrator-only methods that check before connecting, any failure
            // of the check becomes UNKNOWNEXCEPTION_TAG, and nothing needs releasing yet.
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value        
        try {
            _hpSectionSetupMgrDB.saveSiteDefaultShowSimplifiedGUIFlag(_setupUtil.getWebCenterContext(),
                    showSimplifiedGUI);

        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Stores the simplified GUI default for one company, for administrators only. companyID must
     * be present before the administrator check runs.
     */
    public void saveCompanyDefaultShowSimplifiedGUIFlag(String userIdentity, boolean showSimplifiedGUI,
                                                        String companyID)
            throws WebCenterRemoteException {

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(companyID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Company ID parameter"));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value        
        try {
            // The boolean and the company ID go to the manager unchanged in a single call.
            _hpSectionSetupMgrDB.saveCompanyDefaultShowSimplifiedGUIFlag(_setupUtil.getWebCenterContext(),
                    showSimplifiedGUI, companyID);

        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Stores one user's simplified GUI flag, taken as a string rather than a boolean and passed
     * unchanged to the manager. Only its presence is checked here, not its content.
     */
    public void saveUserShowSimplifiedGUIFlag(String userIdentity, String showSimplifiedGUIString, String userID)
            throws WebCenterRemoteException {

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User ID parameter"));
        }

        if (!StringUtils.checkForValue(showSimplifiedGUIString)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                    "Invalid 'Show Simple Home Page GUI' string-value parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control                
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // Note the argument order: the flag string comes before userID, the reverse of the
            // parameter order of this method.
            _hpSectionSetupMgrDB.saveUserShowSimplifiedGUIFlag(_setupUtil.getWebCenterContext(), showSimplifiedGUIString,
                    userID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Clears the company-level simplified GUI default, for administrators only. How clearing
     * differs from saving false is left to the manager.
     */
    public void clearCompanyDefaultShowSimplifiedGUIFlag(String userIdentity, String companyID)
            throws WebCenterRemoteException {

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(companyID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Company ID parameter"));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value        
        try {
            // A single call with no explicit transaction handling, like the other flag setters.
            _hpSectionSetupMgrDB.clearCompanyDefaultShowSimplifiedGUIFlag(_setupUtil.getWebCenterContext(), companyID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Clears one user's simplified GUI flag. Only validateUser is required, which runs after the
     * context opens.
     */
    public void clearUserShowSimplifiedGUIFlag(String userIdentity, String userID) throws WebCenterRemoteException {


        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User ID parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control                
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            _hpSectionSetupMgrDB.clearUserShowSimplifiedGUIFlag(_setupUtil.getWebCenterContext(), userID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Reads the site-wide simplified GUI default. Failures always throw, so a false result comes
     * from the manager, never from the initial value.
     */
    public boolean getSiteDefaultShowSimplifiedGUIFlag(String userIdentity) throws WebCenterRemoteException {

        boolean result = false;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value      
        try {
            // The manager needs only the context here, because the flag is site-wide.
            result = _hpSectionSetupMgrDB.getSiteDefaultShowSimplifiedGUIFlag(_setupUtil.getWebCenterContext());
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    /**
     * Reads the company-level simplified GUI default for companyID. The validation order and error
     * mapping are the same as the site-level getter.
     */
    public boolean getCompanyDefaultShowSimplifiedGUIFlag(String userIdentity, String companyID)
            throws WebCenterRemoteException {
        boolean result = false;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(companyID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid Company ID parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value      
        try {
            result = _hpSectionSetupMgrDB.getCompanyDefaultShowSimplifiedGUIFlag(_setupUtil.getWebCenterContext(),
                    companyID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    /**
     * Reads the simplified GUI flag for userID. How a user value and a default are combined, if at
     * all, is up to getShowSimplifiedGUIFlagForUser in the manager.
     */
    public boolean getShowSimplifiedGUIFlagForUser(String userIdentity, String userID) throws WebCenterRemoteException {

        boolean result = false;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User ID parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value      
        try {
            result = _hpSectionSetupMgrDB.getShowSimplifiedGUIFlagForUser(_setupUtil.getWebCenterContext(), userID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    /**
     * Reads the default simplified GUI flag that applies to userID, through the manager's
     * getDefaultShowSimplifiedGUIFlagForUser. The validation and error mapping match the other
     * flag getters.
     */
    public boolean getDefaultShowSimplifiedGUIFlagForUser(String userIdentity, String userID)
            throws WebCenterRemoteException {

        boolean result = false;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User ID parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value      
        try {
            result = _hpSectionSetupMgrDB.getDefaultShowSimplifiedGUIFlagForUser(_setupUtil.getWebCenterContext(),
                    userID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        return result;
    }

    /**
     * Saves a batch of user setups in one transaction. Each item is inserted, revived or updated
     * using the same matching as the default setup save. A single commit follows the loop, so with
     * three items and an error on the third, the writes for the first two are rolled back as well.
     */
    public void saveUserHomepageSectionSetup(String userIdentity,
                                             Vector<UserHomepageSectionSetup> hpSectionSetups) throws WebCenterRemoteException {

        boolean doRollback = false;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        // A null or empty batch is rejected before any connection is opened.
        if (VectorUtils.isEmptyOrNull(hpSectionSetups)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                    "Invalid 'User Homepage Section Setup List' parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // Autocommit stays off for the whole loop, so every item's writes share one
            // transaction.
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            //Updating the record in the DB
            UserHomepageSectionSetup hpSectionSetup = null;
            String id = "";

            for (Iterator<UserHomepageSectionSetup> iter = hpSectionSetups.iterator(); iter.hasNext(); ) {
                hpSectionSetup = iter.next();

                // Items are handled in iteration order. Already loaded items go straight to update
                // with their own ID.
                if (!hpSectionSetup.isLoaded()) {
                    //before inserting a new record in the DB, look whether a setup for this section and user already exists
                    boolean doInsert = false;

                    UserHomepageSectionSetup existObject = new UserHomepageSectionSetup();

                    // Matching uses both the section ID and the item's own user ID, so an existing
                    // record for that user and section is reused instead of duplicated.
                    if (_hpSectionSetupMgrDB.loadUserHPSectionSetupBySectionIDAndUserID(
                            _setupUtil.getWebCenterContext(), hpSectionSetup.getHomepageSectionID(),
                            hpSectionSetup.getUserID(), true, existObject)) {
                        if (existObject.isLoaded()) {
                            //the user-hp setup is deleted but we should reset the deleted attribute in our case
                            if (existObject.isDeleted()) {
                                // A record marked deleted is unmarked first and then overwritten
                                // under its stored ID.
                                _userHPSectionDB.unmarkAsDeleted(_setupUtil.getWebCenterContext(),
                                        existObject.getObjectID());
                                hpSectionSetup.setObjectID(existObject.getObjectID());
                                _userHPSectionDB.update(_setupUtil.getWebCenterContext(), hpSectionSetup);
                            } else { //the user-hp setup is existing and not deleted, so we have just to update it with the business logic and the UI altered data
                                hpSectionSetup.setObjectID(existObject.getObjectID());
                                _userHPSectionDB.update(_setupUtil.getWebCenterContext(), hpSectionSetup);
                            }
                        } else {
                            doInsert = true;
                        }
                    } else {
                        doInsert = true;
                    }

                    if (doInsert) {
                        // Each insert draws its own ID from the generator for the context's site.
                        id = _setupUtil.getWebCenterContext().getIdGenerator().getNextUserHPSectionSetupIndex(
                                _setupUtil.getWebCenterContext().getSiteID());
                        _userHPSectionDB.insert(_setupUtil.getWebCenterContext(), id, hpSectionSetup);
                    }
                } else {
                    id = hpSectionSetup.getObjectID();
                    _userHPSectionDB.update(_setupUtil.getWebCenterContext(), hpSectionSetup);
                }

                hpSectionSetup.successfulUpdate();
            }

            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (java.sql.SQLException err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            // Rollback precedes the release so it acts on the batch's connection. A failed
            // rollback is logged under this method's name and does not replace the original error.
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e) {
                    LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionTMBean", "saveUserHomepageSectionSetup",
                            e.getMessage());
                }
            }

            _setupUtil.releaseConnections();
        }
    }

    /**
     * Saves one company setup as a single transaction, for administrators only. It follows the
     * same pattern as saveDefaultHomepageSectionSetup, but matches by section and company.
     */
    public void saveCompanyHomepageSectionSetup(String userIdentity,
                                                CompanyHomepageSectionSetup hpSectionSetupCompanyDefault)
            throws WebCenterRemoteException {

        boolean doRollback = false;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (hpSectionSetupCompanyDefault == null) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                    "Invalid 'Company Default Homepage Section Setup' parameter. It has to be existing in the DB."));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup 
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value        
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            //Updating the record in the DB        
            String id = "";

            if (!hpSectionSetupCompanyDefault.isLoaded()) {
                boolean doInsert = false;

                CompanyHomepageSectionSetup existObject = new CompanyHomepageSectionSetup();

                // Matching uses the section ID and the setup's company ID, and passes true like
                // the other save lookups. A match marked deleted is handled in the branch below.
                if (_hpSectionSetupMgrDB.loadCompanyHPSectionSetupBySectionIDAndCompanyID(
                        _setupUtil.getWebCenterContext(), hpSectionSetupCompanyDefault.getHomepageSectionID(),
                        hpSectionSetupCompanyDefault.getCompanyID(), true, existObject)) {
                    if (existObject.isLoaded()) {
                        //the company section setup could be marked as deleted but should be undeleted in our case
                        if (existObject.isDeleted()) {
                            // The stored row is unmarked, and the incoming object then takes its
                            // ID so the update overwrites that row.
                            _companyHPSectionDB.unmarkAsDeleted(_setupUtil.getWebCenterContext(),
                                    existObject.getObjectID());
                            hpSectionSetupCompanyDefault.setObjectID(existObject.getObjectID());
                            _companyHPSectionDB.update(_setupUtil.getWebCenterContext(),
                                    hpSectionSetupCompanyDefault);
                        } else { //the company section setup is existing and not deleted, so we have just to update it with the business logic and UI altered data
                            hpSectionSetupCompanyDefault.setObjectID(existObject.getObjectID());
                            _companyHPSectionDB.update(_setupUtil.getWebCenterContext(),
                                    hpSectionSetupCompanyDefault);
                        }
                    } else {
                        doInsert = true;
                    }
                } else {
                    doInsert = true;
                }

                if (doInsert) {
                    // New company setups get an ID from the company-specific generator method for
                    // the context's site.
                    id = _setupUtil.getWebCenterContext().getIdGenerator().getNextCompanyHPSectionSetupIndex(
                            _setupUtil.getWebCenterContext().getSiteID());
                    _companyHPSectionDB.insert(_setupUtil.getWebCenterContext(), id, hpSectionSetupCompanyDefault);
                }
            } else {
                id = hpSectionSetupCompanyDefault.getObjectID();
                _companyHPSectionDB.update(_setupUtil.getWebCenterContext(), hpSectionSetupCompanyDefault);
            }

            hpSectionSetupCompanyDefault.successfulUpdate();

            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (java.sql.SQLException err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e) {
                    LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionTMBean",
                            "saveCompanyHomepageSectionSetup", e.getMessage());
                }
            }

            _setupUtil.releaseConnections();
        }
    }

    /**
     * Marks one section as deleted in a single call, for administrators only. The section's role
     * groups and setups are not changed by this method.
     */
    public void deleteHomePageSection(String userIdentity, String homepageSectionID) throws WebCenterRemoteException {

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'User Identity' parameter"));
        }

        if (!StringUtils.checkForValue(homepageSectionID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Home Page Section ID' parameter"));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }


        //WebCenter Apps Return Value                        
        try {
            // There is no explicit transaction here. The mark is one helper call, released in the
            // finally block.
            _hpSectionDB.markAsDeleted(_setupUtil.getWebCenterContext(), homepageSectionID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Marks one section-to-role-group link as deleted, for administrators only. A link that is not
     * found is silently ignored rather than reported.
     */
    public void deleteHomePageSectionRoleGroup(String userIdentity, String homepageSectionID, String roleGroupID)
            throws WebCenterRemoteException {

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'User Identity' parameter"));
        }

        if (!StringUtils.checkForValue(homepageSectionID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Home Page Section ID' parameter"));
        }

        if (!StringUtils.checkForValue(roleGroupID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Role Group ID' parameter"));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value                        
        try {
            HomepageSectionRole hpSectionRole = new HomepageSectionRole();

            // The lookup passes false, as the read-only loaders do, and fills hpSectionRole in
            // place. The mark happens only when the lookup succeeds and a record was actually
            // loaded.
            if (_hpSectionRoleMgrDB.findByGroupIDAndSectionID(_setupUtil.getWebCenterContext(), homepageSectionID,
                    roleGroupID, false, hpSectionRole)) {
                if ((hpSectionRole != null) && (hpSectionRole.isLoaded())) {
                    _hpSectionRoleDB.markAsDeleted(_setupUtil.getWebCenterContext(), hpSectionRole.getObjectID());
                }
            }
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Marks every loaded user setup of userID as deleted, all in one transaction. Any failure
     * rolls back every mark made so far.
     */
    public void deleteAllHomepageSectionsForUser(String userIdentity, String userID) throws WebCenterRemoteException {


        boolean doRollback = false;

        //Sanity checks on parameters
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User ID parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control                
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            Vector<UserHomepageSectionSetup> userHpSetupList = new Vector<UserHomepageSectionSetup> ();

            // The boolean result of the load is ignored; only the list contents decide what gets
            // deleted.
            _hpSectionSetupMgrDB.loadUserHPSetup(_setupUtil.getWebCenterContext(), userID, userHpSetupList);

            // With no setups found, the loop is skipped and the commit runs with nothing written.
            if (!(VectorUtils.isEmptyOrNull(userHpSetupList))) {
                UserHomepageSectionSetup curUHPSS = null;

                for (Iterator<UserHomepageSectionSetup> iter = userHpSetupList.iterator(); iter.hasNext(); ) {
                    curUHPSS = iter.next();

                    // Null entries and entries not marked as loaded are skipped, so only stored
                    // records are marked deleted.
                    if ((curUHPSS != null) && (curUHPSS.isLoaded())) {
                        _userHPSectionDB.markAsDeleted(_setupUtil.getWebCenterContext(), curUHPSS.getObjectID());
                    }
                }
            }

            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (java.sql.SQLException err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e) {
                    LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionTMBean", "deleteAllHomepageSectionsForUser",
                            e.getMessage());
                }
            }

            //Release connections
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Inserts a new section or updates a loaded one as a single transaction, for administrators
     * only, and returns the same object that was passed in. Duplicate names surface under their
     * own error tag.
     */
    public HomepageSection saveHomepageSection(String userIdentity, HomepageSection object)  throws WebCenterRemoteException {

        boolean doRollback = false;

        //Sanity checks on parameters
        if ((userIdentity == null) || (userIdentity.length() == 0)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }


        //Environment setup 
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            // Here the administrator check runs after the context is opened, so a refusal must
            // release connections before it throws.
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value        
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            //Updating the record in the DB
            
            String id = "";
            // A section not loaded from the database gets a new site-scoped ID and is inserted.
            // Unlike the setup saves, no lookup for an existing record is made first.
            if (!object.isLoaded()) {
                id = _setupUtil.getWebCenterContext().getIdGenerator().getNextHPSectionIndex(_setupUtil.getWebCenterContext().getSiteID());
                _hpSectionDB.insert(_setupUtil.getWebCenterContext(), id, object);
            } else {
                id = object.getObjectID();

                // The stored version is loaded first and passed to update alongside the new one.
                // The update runs only if that load succeeds.
                HomepageSection prevObject = new HomepageSection();

                if (_hpSectionDB.load(_setupUtil.getWebCenterContext(), id, prevObject)) {
                    _hpSectionDB.update(_setupUtil.getWebCenterContext(), object, prevObject);
                }
            }

            object.successfulUpdate();
                        
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (NameConflictException ex) {
            doRollback = true;
            throw (new WebCenterRemoteException("NONUNIQUEMWSECTIONNAMEEXCEPTION_TAG", ex.getMessage()));
        }  catch (java.sql.SQLException err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e) {
                    LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionTMBean", "saveHomepageSection",
                            e.getMessage());
                }
            }

            _setupUtil.releaseConnections();
        }

        return object;
    }

    /**
     * Saves a role-group link, for administrators only. New links get a generated ID and are
     * inserted; loaded links are updated. Both cases run in one transaction, and the object passed
     * in is returned.
     */
    public HomepageSectionRole addRole(String userIdentity, HomepageSectionRole object)
            throws WebCenterRemoteException {

        boolean doRollback = false;

        //Sanity checks on parameters
        if ((userIdentity == null) || (userIdentity.length() == 0)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }


        //Environment setup 
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value        
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            //Updating the record in the DB
            String id = "";
            // No lookup for an existing link is made before inserting. Whether a duplicate link is
            // possible depends on what the caller has already checked.
            if (!object.isLoaded()) {
            	id = _setupUtil.getWebCenterContext().getIdGenerator().
            		getNextHPSectionRoleGroupIndex(_setupUtil.getWebCenterContext().getSiteID());  
            	_hpSectionRoleDB.insert(_setupUtil.getWebCenterContext(), id, object);     		
            }
            else{
            	id = object.getObjectID();
              	_hpSectionRoleDB.update(_setupUtil.getWebCenterContext(), object);
            }

            object.successfulUpdate();
            
            _setupUtil.getWebCenterContext().getConnection().commit();
        } catch (java.sql.SQLException err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e) {
                    LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionTMBean", "addRole",
                            e.getMessage());
                }
            }

            _setupUtil.releaseConnections();
        }

        return object;
    }
    
    
    
    /**
     * Inserts or updates a default setup for administrators. Unlike
     * saveDefaultHomepageSectionSetup, there is no lookup for a stored or deleted record of the
     * same section, so an object that is not loaded is always inserted as a new row.
     */
    public HomepageSectionSetup addDefaultHomepageSectionSetup(String userIdentity, HomepageSectionSetup object) 
            throws WebCenterRemoteException {

        boolean doRollback = false;

        //Sanity checks on parameters
        if ((userIdentity == null) || (userIdentity.length() == 0)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }       

        // The object is checked for null here, whereas saveHomepageSection and addRole check only
        // the identity.
        if (object == null) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid HomepageSectionSetup object parameter"));
        }

        //Environment setup 
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value        
        try {
            _setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);

            //Updating the record in the DB
            String id = "";
           
            if (!object.isLoaded()) {
            	// The ID comes from the same default-setup generator that
            	// saveDefaultHomepageSectionSetup uses for its inserts.
            	id = _setupUtil.getWebCenterContext().getIdGenerator().getNextDefaultHPSectionSetupIndex(_setupUtil.getWebCenterContext().getSiteID());
            	_defaultHPSectionDB.insert(_setupUtil.getWebCenterContext(), id, object);
            }
            else{
            	id = object.getObjectID();
            	
              	_defaultHPSectionDB.update(_setupUtil.getWebCenterContext(), object);
            }
            
            object.successfulUpdate();
            
            _setupUtil.getWebCenterContext().getConnection().commit();
            
        } catch (java.sql.SQLException err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            doRollback = true;
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            if (doRollback) {
                try {
                    _setupUtil.getWebCenterContext().getConnection().rollback();
                } catch (Exception e) {
                    LogMgr.getLogger().logp(Level.SEVERE, "HomepageSectionTMBean", "addDefaultHomepageSectionSetup",
                            e.getMessage());
                }
            }

            _setupUtil.releaseConnections();
        }

        return object;
    }
    
    
    /**
     * Marks one default setup as deleted by its record ID, for administrators only. A later
     * saveDefaultHomepageSectionSetup for the same section can unmark it again.
     */
    public void deleteDefaultHomePageSectionSetup(String userIdentity, String hpSectionSetupDefaultID)
            throws WebCenterRemoteException {

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'User Identity' parameter"));
        }

        if (!StringUtils.checkForValue(hpSectionSetupDefaultID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                    "Invalid 'Default Home Page Section Setup ID' parameter"));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value                        
        try {
            _defaultHPSectionDB.markAsDeleted(_setupUtil.getWebCenterContext(), hpSectionSetupDefaultID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Marks one user setup as deleted by its record ID. Only validateUser is required, and it runs
     * after the context opens. A later user save for the same section and user can revive the
     * record.
     */
    public void deleteUserHomePageSectionSetup(String userIdentity, String userHPSectionSetupID)
            throws WebCenterRemoteException {

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'User Identity' parameter"));
        }

        if (!StringUtils.checkForValue(userHPSectionSetupID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                    "Invalid 'User Home Page Section Setup ID' parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value                        
        try {
            _userHPSectionDB.markAsDeleted(_setupUtil.getWebCenterContext(), userHPSectionSetupID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Marks one company setup as deleted, for administrators only. Despite its name,
     * hpSectionSetupCompanyDefault is the record ID string that is handed to markAsDeleted.
     */
    public void deleteCompanyHomePageSectionSetup(String userIdentity,
                                                  String hpSectionSetupCompanyDefault)
            throws WebCenterRemoteException {

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'User Identity' parameter"));
        }

        if (!StringUtils.checkForValue(hpSectionSetupCompanyDefault)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                    "Invalid 'Company Default Home Page Section Setup ID' parameter"));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value                        
        try {
            _companyHPSectionDB.markAsDeleted(_setupUtil.getWebCenterContext(), hpSectionSetupCompanyDefault);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Looks up the default setup for a section in layout column 0 or 1. It returns the object
     * whenever the manager reports true, without the isLoaded check that
     * loadDefaultHPSectionSetupBySectionID applies.
     */
    public HomepageSectionSetup loadDefaultHPSectionSetupBySectionIDAndColumn(String userIdentity,
                                                                              String HPSectionID,
                                                                              short hpSectionLayoutClmn)
            throws WebCenterRemoteException {

        boolean result = false;
        HomepageSectionSetup hpSectionSetupDefault = new HomepageSectionSetup();

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(HPSectionID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Home Page Section ID' parameter"));
        }

        // The same two-value column rule as getLastDefaultHPSectionSetupIndexByColumn; any other
        // code is rejected before connecting.
        if ((hpSectionLayoutClmn != 0) && (hpSectionLayoutClmn != 1)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG",
                    "Invalid 'Home Page Section Setup - Layout Column' parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // The false flag matches the other read-only lookups; the save methods pass true for
            // the same kind of match.
            result = _hpSectionSetupMgrDB.loadDefaultHPSectionSetupBySectionIDAndColumn(_setupUtil.getWebCenterContext(),
                    HPSectionID, hpSectionLayoutClmn, false, hpSectionSetupDefault);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result) {
            return hpSectionSetupDefault;
        }

        return null;
    }

    /**
     * Looks up the default setup for a section regardless of column. It returns the object only
     * when the manager reports true and the object was actually loaded, and null otherwise.
     */
    public HomepageSectionSetup loadDefaultHPSectionSetupBySectionID(String userIdentity, String HPSectionID)
            throws WebCenterRemoteException {

        boolean result = false;
        HomepageSectionSetup hpSectionSetupDefault = new HomepageSectionSetup();

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(HPSectionID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Home Page Section ID' parameter"));
        }


        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // This is the same manager lookup saveDefaultHomepageSectionSetup uses, but called
            // with false instead of true.
            result = _hpSectionSetupMgrDB.loadDefaultHPSectionSetupBySectionID(_setupUtil.getWebCenterContext(),
                    HPSectionID, false, hpSectionSetupDefault);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result && hpSectionSetupDefault.isLoaded()) {
            return hpSectionSetupDefault;
        }

        return null;
    }
    
    /**
     * Looks up one company's setup for a section. It returns null unless the manager reports true
     * and the object was loaded.
     */
    public CompanyHomepageSectionSetup loadCompanyHPSectionSetupBySectionIDAndCompanyID(String userIdentity,  String HPSectionID, String CompanyID)
            throws WebCenterRemoteException{

    	boolean result = false;
        CompanyHomepageSectionSetup object = new CompanyHomepageSectionSetup();

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(HPSectionID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Home Page Section ID' parameter"));
        }
        
       if (!StringUtils.checkForValue(CompanyID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Company ID' parameter"));
        }
     

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // The false flag is the read-only variant; saveCompanyHomepageSectionSetup calls the
            // same method with true.
            result = _hpSectionSetupMgrDB.loadCompanyHPSectionSetupBySectionIDAndCompanyID(_setupUtil.getWebCenterContext(),
                    HPSectionID,CompanyID, false, object);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result && object.isLoaded()) {
            return object;
        }

        return null;
    }

    /**
     * Administrator-only call that hands the section ID to the manager's
     * handleGroupRoleRemovalConsistency in a single call. No explicit transaction is used.
     */
    public void handleGroupRoleRemovalConsistence(String userIdentity, String homepageSectionID)
    		throws WebCenterRemoteException{

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(homepageSectionID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Home Page Section ID' parameter"));
        }

        //Access control   
        try {
            _setupUtil.validateAdministrator(userIdentity);
        } catch (Exception ex) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //WebCenter Apps Return Value        
        try {
            // All the work happens inside the manager; this method only validates, connects, maps
            // errors and releases.
            _hpSectionMgrDB.handleGroupRoleRemovalConsistency(_setupUtil.getWebCenterContext(), homepageSectionID);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }
    
    /**
     * Looks up one user's setup for a section. It returns null unless the manager reports true and
     * the object was loaded.
     */
    public UserHomepageSectionSetup loadUserHPSectionSetupBySectionIDAndUserID(String userIdentity, String HPSectionID,
                                                                               String userID)
            throws WebCenterRemoteException {

        boolean result = false;
        UserHomepageSectionSetup object = new UserHomepageSectionSetup();

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(HPSectionID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'Home Page Section ID' parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid 'User ID' parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // The false flag is the read-only variant; saveUserHomepageSectionSetup uses true for
            // the same match.
            result = _hpSectionSetupMgrDB.loadUserHPSectionSetupBySectionIDAndUserID(_setupUtil.getWebCenterContext(),
                    HPSectionID, userID, false, object);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        if (result && object.isLoaded()) {
            return object;
        }

        return null;
    }

    /**
     * This method filters out invalid hp section setup records for the given user.
     */
    public Vector<HomepageSectionSetup> filterOutInvalidHPSectionsForUser(String userIdentity, String userID,
                                                                          Vector<? extends HomepageSectionSetup> hpSectionSetupList)
            throws WebCenterRemoteException {

        // This starting vector is replaced by the manager's result. Input setups may be any
        // subtype of HomepageSectionSetup, while the result is typed as the base class.
        Vector<HomepageSectionSetup> list = new Vector<HomepageSectionSetup> ();

        //Sanity checks on params
        if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }

        if (!StringUtils.checkForValue(userID)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User ID parameter"));
        }

        //Environment setup
        try {
            _setupUtil.setupWebCenterContext();
        } catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }

        //Access control   
        try {
            _setupUtil.validateUser(userIdentity);
        } catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw (ex);
        }

        //WebCenter Apps Return Value        
        try {
            // hpSectionSetupList is passed to the manager unchecked. Only the two identity strings
            // were validated above.
            list = _hpSectionSetupMgrDB.filterOutInvalidHPSectionsForUser(_setupUtil.getWebCenterContext(), userID,
                    hpSectionSetupList);
        } catch (java.sql.SQLException err) {
            throw (new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", err.getMessage()));
        } catch (Exception err) {
            throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", err.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }

        // An empty or null filtered result becomes null, so callers see null both when every entry
        // was filtered out and when the manager returned nothing.
        if (!(VectorUtils.isEmptyOrNull(list))) {
            return list;
        }

        return null;
    }
    
    /**
     * Returns the homepage preferences of the logged-in user.
     */
    public Vector<HomePageUserPrefs> loadPreferencesByUserId(String userIdentity) throws WebCenterRemoteException {
    	
    	// validate parameters
    	if (!StringUtils.checkForValue(userIdentity)) {
            throw (new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter"));
        }
    	
    	// validate current user
    	AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
    	// Authentication happens before any connection is opened. A null result means no logged-in
    	// session, which is reported as SESSION_EXP.
    	if (aco == null) {
    		throw (new WebCenterRemoteException("SESSION_EXP", "User is not logged in"));
    	}
    	// get the user id
    	String loggedInUserID = aco.getUserId();
    	Vector<HomePageUserPrefs> preferences = new Vector<HomePageUserPrefs>();

    	//Environment setup
    	try{
    		_setupUtil.setupWebCenterContext();
    	}catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage()));
        }
    	
    	try {
            // A fresh HomePageUserPrefsDB is created per call, not held in a field like the other
            // helpers.
            HomePageUserPrefsDB homePageUserPrefsDB = new HomePageUserPrefsDB();
            // Every failure, SQL or not, is reported as UNKNOWNEXCEPTION_TAG, and connections are
            // released in the finally block.
            preferences = homePageUserPrefsDB.loadList(_setupUtil.getWebCenterContext(), loggedInUserID);
        } catch (Exception ex) {
        	throw (new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    	return preferences;
    }
    
    
    /**
     * Saves the state of the homepage blocks.
     * @param preferences to be saved 
     */
    @WCRUser
    public void saveBlockPreferences(HomePageUserPrefs preferences) {
    	
    	//Environment setup
    	try{
    		// This method takes no identity parameter and does no validation of its own before
    		// opening the context.
    		_setupUtil.setupWebCenterContext();
    	}catch (java.sql.SQLException ex) {
            _setupUtil.releaseConnections();
            throw (new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage()));
        }
    	try {
            HomePageUserPrefsDB homePageUserPrefsDB = new HomePageUserPrefsDB();
            // The preferences object goes unchanged to savePreference in a single call. Failures
            // use the GeneralErrorTags constants, as in loadAllHomepageSectionsForUser.
            homePageUserPrefsDB.savePreference(_setupUtil.getWebCenterContext(), preferences);
        } catch (Exception ex) {
        	throw (new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage()));
        } finally {
            _setupUtil.releaseConnections();
        }
    }

}

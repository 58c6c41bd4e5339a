/*
 * Moves the legacy My Work homepage section setups into Dashboard records, once per installation,
 * as a stateless EJB. migrateLegacyMyWorkSetups first sets up the WebCenter context and reads a
 * profile-default flag. If the flag has no value, it migrates the site default, then each company,
 * then each user setup inside one transaction. Each step asks LegacyMyWorkMigrationMgr for a JSON
 * dashboard configuration and saves it through DashboardMgrDB. The flag is inserted last, so it is
 * committed only together with the migrated dashboards.
 */
package com.dorviza.webcenter.dashboard.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.src.root.CompanyHomepageSectionSetup;
import com.dorviza.webcenter.src.root.HomepageSectionSetup;
import com.dorviza.webcenter.src.root.HomepageSectionSetupMgrDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.UserHomepageSectionSetup;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean-managed transactions: the container opens none, so commit and rollback of the migration
 * depend on TransactionUtil.withTransaction.
 */
@Stateless(mappedName = LegacyMyWorkMigrationBean.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class LegacyMyWorkMigrationBean {

    /**
     * The nonremote JNDI name of this EJB
     */
    public static final String JNDI_NAME = "webcenter/ejb/LegacyMyWorkMigrationBean";

    private Logger _logger = Logger.getLogger(LegacyMyWorkMigrationBean.class.getName());

    /**
     * Profile-default key that marks the migration as done; migrateLegacyMyWorkSetups writes it
     * with the value "1" and skips all work while it holds a value.
     */
    public static final String LEGACY_MYWORK_SETUP_MIGRATED_KEY = "WC_LEGACY_MYWORK_SETUP_MIGRATED_KEY";

    /**
     * Shared connection and context holder. ejbCreate must run setupEnvironment before
     * migrateLegacyMyWorkSetups can call setupWebCenterContext on it.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    
    /** Do migration of legacy data **/
    private LegacyMyWorkMigrationMgr migrationMgr = new LegacyMyWorkMigrationMgr();
    /** Global, per-user and per-company Dashboard setup data access**/
    private DashboardMgrDB dashboardMgrDB = new DashboardMgrDB();
    /** Loading legacy HP setups data**/
    private HomepageSectionSetupMgrDB hpSetupMgrDB = new HomepageSectionSetupMgrDB();
    
    
    
    /**
     * Any setup failure is rethrown as EJBException, so the container does not get a usable bean
     * instance.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
      try
      {
          // Setup the _env_XXX objects
          _setupUtil.setupEnvironment();
      }
      catch (Exception ex)
      {
          System.out.println("While creating Bean " + ex.getMessage());
          throw new EJBException(ex);
      }
    }
    
    
    /**
     * Can be called repeatedly: after one committed run, the flag check turns later calls into a
     * context setup plus connection release.
     */
    public void migrateLegacyMyWorkSetups()
    {
        // Migrate only if needed - (AppContext must be obtained first just to check migration flag)
        try
        {
            _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex)
        {
            // Released here because this try is outside the later finally block, which would
            // otherwise never run on a connection failure.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
        }
        
        try
        {
            final AppContext ctx = _setupUtil.getWebCenterContext();
            ProfileDefaultDB _profileDefDB = new ProfileDefaultDB();
            
            String legacyMigrationDoneDBFlag = _profileDefDB.loadKey(ctx, LegacyMyWorkMigrationBean.LEGACY_MYWORK_SETUP_MIGRATED_KEY);
            // For example, on a first run the key has never been inserted, so the check fails and
            // the migration runs; after a committed run it finds "1" and does nothing.
            if (! StringUtils.checkForValue(legacyMigrationDoneDBFlag))
            {
                // Run it all in one transaction so everything is rolled back if error occurs somehow
                TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
                    @Override
                    public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException
                    {
                        try
                        {
                            _logger.log(Level.INFO, "Starting migration of legacy My Work setup data to the new Dashboard model.");
                            
                            // The order is global, then companies, then users, and each call saves
                            // its dashboards on ctx's connection inside this transaction.
                            migrateDefaultHPSetup(ctx);
                            migrateCompanyHPSetups(ctx);
                            migrateUserHPSetups(ctx);
                            // Set the flag in the DB to avoid further migration runs
                            new ProfileDefaultDB().insert(ctx, LegacyMyWorkMigrationBean.LEGACY_MYWORK_SETUP_MIGRATED_KEY, "1");
                            
                            _logger.log(Level.INFO, "Migration of legacy My Work setup data to the new Dashboard model has finished succesfully.");
                        }
                        catch (Exception e)
                        {
                            //log exception
                            _logger.log(Level.SEVERE, "Error occured during migration of legacy My Work setup data to the new Dashboard model.", e);
                            // Wrapping every failure as SQLException lets it leave exec under its
                            // declared throws, so the transaction helper sees the error and the
                            // outer catch reports it.
                            throw new SQLException(e);
                        }
                        
                        return null;
                    }
                });
            }
        }
        catch (SQLException ex)
        {
            // Covers both a failed flag lookup and a failed migration transaction, reported under
            // one generic SQL error tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex.getMessage());
        }
        finally
        {
            // Runs on every path, including the case where the flag was already set and nothing
            // was migrated.
            _setupUtil.releaseConnections();
        }
    }
    
    /**
     * Saves at most one global dashboard, with neither company nor user ID set.
     */
    private void migrateDefaultHPSetup(AppContext ctx) throws SQLException, JSONException, Exception
    {
        JSONObject defaultMigratedMyWorkDashboardJSONConfiguration = null;
        // Load the setup
        Vector<HomepageSectionSetup> defaultHPSetupSections = new Vector<HomepageSectionSetup>();
        // Read before the setup is loaded, so the site-wide simplified GUI flag ends up in the
        // dashboard's showSimpleGUI entry.
        boolean showSimplifiedGUI = hpSetupMgrDB.getSiteDefaultShowSimplifiedGUIFlag(ctx);
        // loadDefaultHPSetup fills the vector, and its boolean result gates generation; when it is
        // false, the configuration stays null and nothing is saved.
        if (hpSetupMgrDB.loadDefaultHPSetup(ctx, defaultHPSetupSections))
        {
            // Only for non empty setup there is something to do
            defaultMigratedMyWorkDashboardJSONConfiguration = migrationMgr.generateDashboardForLegacyMyWorkSetup(defaultHPSetupSections, showSimplifiedGUI);
        }
        if (defaultMigratedMyWorkDashboardJSONConfiguration != null)
        {
            // Mig has created valid setup of global dashboard
            Dashboard defaultMyWorkDashboard = new Dashboard(); // global, no company id, no user id
            // The JSON tree is stored as its string form.
            defaultMyWorkDashboard.setConfiguration(defaultMigratedMyWorkDashboardJSONConfiguration.toString());
            dashboardMgrDB.save(ctx, defaultMyWorkDashboard);
        }
    }
    
    private void migrateCompanyHPSetups(AppContext ctx) throws SQLException, JSONException, Exception
    {
        // One entry per company ID, and each entry with a generated configuration yields one
        // company dashboard.
        Map<String, Collection<CompanyHomepageSectionSetup>> companyHPSetupMap = hpSetupMgrDB.loadAllCompanyHPSetups(ctx);
        for (String companyID : companyHPSetupMap.keySet())
        {
            Collection<CompanyHomepageSectionSetup> companyHPSetupList = companyHPSetupMap.get(companyID);
            // The flag is looked up per company, so two companies can get different showSimpleGUI
            // values.
            boolean showSimplifiedGUI = hpSetupMgrDB.getCompanyDefaultShowSimplifiedGUIFlag(ctx, companyID);
            // Company has setup -> do migration for company
            JSONObject companyMigratedDashboardJSON = migrationMgr.generateDashboardForLegacyMyWorkSetup(companyHPSetupList, showSimplifiedGUI);
            if (companyMigratedDashboardJSON != null)
            {
                // Mig has created valid setup for company
                Dashboard companyMyWorkDashboard = new Dashboard(); // company-specific, no user id
                // Setting only the company ID is what separates this record from the global
                // dashboard saved by migrateDefaultHPSetup.
                companyMyWorkDashboard.setCompanyID(companyID);
                companyMyWorkDashboard.setConfiguration(companyMigratedDashboardJSON.toString());
                dashboardMgrDB.save(ctx, companyMyWorkDashboard);
            }
        }
    }
    
    private void migrateUserHPSetups(AppContext ctx) throws SQLException, JSONException, Exception
    {
        // Keyed by user ID, and processed the same way as the companies, one saved dashboard per
        // user.
        Map<String, Collection<UserHomepageSectionSetup>> userHPSetupMap = hpSetupMgrDB.loadAllUsersHPSetup(ctx);
        for (String userID : userHPSetupMap.keySet())
        {
            Collection<UserHomepageSectionSetup> userHPSetupList = userHPSetupMap.get(userID);
            boolean showSimplifiedGUI = hpSetupMgrDB.getShowSimplifiedGUIFlagForUser(ctx, userID);
            
            // User has setup -> do migration for user
            JSONObject userMigratedDashboardJSON = migrationMgr.generateDashboardForLegacyMyWorkSetup(userHPSetupList, showSimplifiedGUI);
            if (userMigratedDashboardJSON != null)
            {
                // Mig has created valid setup for user
                Dashboard userMyWorkDashboard = new Dashboard(); // user-specific
                // Only the user ID is set, so the record is user-specific with no company ID.
                userMyWorkDashboard.setUserID(userID);
                userMyWorkDashboard.setConfiguration(userMigratedDashboardJSON.toString());
                dashboardMgrDB.save(ctx, userMyWorkDashboard);
            }
        }
    }
}

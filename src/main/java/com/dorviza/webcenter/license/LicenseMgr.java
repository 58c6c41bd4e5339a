/*
 * Holds the licence information shared by the concrete licence managers: static feature checks
 * that ask the shared LicenseCache for an option, and per-instance user and session counts read
 * from the user database. Subclasses supply the real checks on user creation, role changes, logins
 * and workflow connections. toXML writes whatever the count fields hold, so calcCommonInfo, or
 * getUserTypeCount plus getCurrentUserUsageInfo, has to run first or the -1 and 0 defaults are
 * written. The licence model and the workflow tunnel count are cached in static fields seen by
 * every instance. getLicenses and toXML turn the same feature checks into a display list and XML
 * fields.
 */
package com.dorviza.webcenter.license;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.inttune.LicenseCache;
import com.dorviza.webcenter.inttune.Option;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LicenseMgr implements Serializable 
{
	private static final long serialVersionUID = 1L;

   	// Logger
    private static final Logger _logger = LogMgr.getLogger(LicenseMgr.class);
    /**
     * One cache shared by all instances and static checks; every hasXxx method below reads through
     * it on each call unless noted, and refreshLicenseCache reloads it.
     */
    protected static final LicenseCache licenseCache = LicenseCache.getInstance();
	
    public static final String LICENSETAG = "licenseInfo";
    public static final String LICENSETYPE = "license_type";
    public static final String NR_USERS = "total_nr_users";
    public static final String NR_ACTIVE_USERS = "total_nr_active_users";
    public static final String NR_EXISTING_REGULAR_USERS = "nr_existing_regular_users";
    public static final String NR_EXISTING_ADMIN_PM_USERS = "nr_existing_admin_pm_users";
    public static final String NR_EXISTING_PROJECT_CREATOR_USERS = "nr_existing_project_creator_users";
    public static final String NR_EXISTING_SDK_USERS = "nr_existing_sdk_users";
    public static final String NR_SDK_SESSIONS = "nr_sdk_sessions";
    public static final String NR_COUNTED_SDK_LICENSES = "nr_counted_sdk_licenses";
    public static final String NR_REMAINING_SDK_LICENSES = "nr_remaining_sdk_licenses";
    
    
    public static final String NR_ACTIVE_WF_TUNNELS = "nrPursLicBlockedByWorkflowConOverTunnel";
    public static final String NR_SDK_LICS_RESERVED = "nrSDKLicsReserved";
    public static final String NR_SDK_LIC_INTEGRATION_SESSIONS_SERVED = "nrSDKSessionsServedBySDKLics";
    public static final String NR_SDK_LIC_WF_TUNNELS_SERVED = "nrWFTunnelsServedBySDKLics";
    public static final String NR_LOGGED_IN_USERS = "nr_users_logged_in";
    
    // SDK parameters
    public static final String SDK_LICENSETAG = "license_info";
    public static final String SDK_COUNTED_LICENSE = "counted_license";
    public static final String SDK_TASK_MGMNT_LICENSE = "task_mgmnt_license";
    public static final String SDK_ADVANCED_TASK_MGMNT_LICENSE = "advanced_task_mgmnt_license";
    public static final String SDK_ADVANCED_CONNECT_LICENSE  = "advanced_connect_license";
    public static final String SDK_ADVANCED_APPROVAL_LICENSE = "advanced_approval_license";
    public static final String SDK_CHILI_LICENSE = "chili_license";
    public static final String SDK_EDITORS_LICENSE = "editors_license";
    public static final String SDK_PCM_LICENSE = "PCM_license";
    public static final String SDK_REPORTING_LICENSE = "reporting_license";
    public static final String SDK_OTHER_FILE_TYPE_LICENSE = "other_file_type_license";
    public static final String SDK_BASIC_COLOR_LICENSE = "basic_color_license";
    public static final String SDK_ADVANCED_COLOR_LICENSE = "advanced_color_license";
    public static final String SDK_FORWARD_ACTION_LICENSE = "forward_action_license";
    public static final String SDK_CLOUD_CONNECTION_LICENSE = "cloud_connection_license";
    public static final String SDK_CLOUD_PACKSHOTS_LICENSE = "cloud_packshots_license";
    public static final String SDK_AUTOMATED_ARTWORK_LICENSE = "automated_artwork_license";
    public static final String SDK_ASSISTED_QA_LICENSE = "assisted_qa_license";
    public static final String SDK_ADOBE_CONNECT_LICENSE = "adobe_connect_license";
    
    
    public static final int weight_factor_free_lic = 3;

    public static final int max_number_open_sessions = 5;
    
    public static final int UNLIMITED_NUMBER_OF_USERS = 320;
    public static final int MAX_NR_BASE_LICENSES = 50;
    
    // Cache the number of workflow connections over tunnel
  	protected static int numWorkflowConnectionsOverTunnel = -1;

  		
    /**
     * Totals filled by calcCommonInfo; they stay 0 until it runs.
     */
    protected long totalNrUsers 	    =0;
        protected long totalNrActiveUsers  =0;
    protected long totalNrUsersLoggedIn = 0;
    
    /**
     * -1 marks a count not taken yet: nrPCMLicenses and nrSDKLicenses are set by the constructor,
     * the others by calcCommonInfo or the two narrower counting methods.
     */
    protected int nrPCMLicenses = -1;
    protected int nrSDKLicenses = -1;
    protected int nrSDKSessions = -1;
    protected int nrSDKUsers = -1;
    protected int nrAdminPMUsers = -1;
    protected int nrProjectCreatorUsers = -1;
    protected int nrRegularUsers = -1;
    
    
    /**
     * Instance copy of the static tunnel count, taken at the last calcCommonInfo or
     * getCurrentUserUsageInfo and returned by getNrWorkflowConOverTunnel.
     */
    protected int nrWorkflowConOverTunnel=0;
    
    
    
    private static int NOT_INITIALIZED = -1;
    
    /**
     * Stays at NOT_INITIALIZED while the cache reports neither licence model, so getLicenseType
     * asks the cache again on every call until one is found.
     */
    private static int licenseModel = NOT_INITIALIZED;
    
    
    private static boolean hasStructuredContentLicense = false;
    /**
     * Read by hasCloudPackshotsLicense instead of the cache, so it only changes when
     * initLicensedModules or setCloudPackshotsLicense runs.
     */
    private static boolean hasCloudPackshotLicense = false;
    
    
    public static boolean hasCountedLicenses()
    {
    	// Both this and hasConcurrentLicenses return false when no model is installed, because
    	// getLicenseType then returns -1.
    	return (getLicenseType()== LicenseModel.NamedLicenseModel);    	
    }
    
    public static boolean hasConcurrentLicenses()
    {
    	return (getLicenseType()== LicenseModel.ConcurrentLicenseModel);
    }
    
    /**
     * Resolves the licence model lazily and keeps it in the static field; once set, it stays for
     * the life of the class, and refreshLicenseCache does not clear it.
     */
    private static int getLicenseType()
    {
    	if (licenseModel  == NOT_INITIALIZED)
    	{
    		// Counted licences are checked first, so if the cache reports both kinds the named
    		// model wins.
    		if (licenseCache.hasCountedLicenses())
        		licenseModel = LicenseModel.NamedLicenseModel;
        	else
        		// To check if there's a concurrent license installed
        		if (licenseCache.hasConcurrentLicenses())
        			licenseModel = LicenseModel.ConcurrentLicenseModel;
    	}
    	
		return licenseModel;
    	
    }
    
    
    /** The license modules that LicenseModuleFactory creates. */
    public enum ModuleType
    {
    	STRUCTURED_CONTENT
    }
    
    /**
     * Plain int codes compared against licenseModel; -1 (NOT_INITIALIZED) is the third possible
     * value.
     */
    private static class LicenseModel
    {
    	private static final int ConcurrentLicenseModel = 0;
    	private static final int NamedLicenseModel = 1;
    	
    }
    
    public abstract void checkLicense(AppContext ctx, User user, Vector<String> uniqueUsers, boolean bulkOperation) throws NoLicenseException, SQLException;
    public abstract boolean isLicensed();
    public abstract String toXml(boolean b);
    public abstract boolean userWithGAPossible();
    public abstract int potentialNumberOfUsers();
    public abstract boolean hasWebCenterAdvanced();
    public abstract void validateUserChanges(AppContext ctx, User oldUser, User newUser) throws SQLException, NoLicenseException;
    public abstract boolean licenseCheckNeeded(AppContext ctx, User oldUser, User newUser);
    public abstract void validateUserRoleChanges(AppContext ctx, User newUser, String _rolesFromForm) throws SQLException, NoLicenseException;
    public abstract void validateUserCreation(AppContext ctx, User newUser) throws SQLException, NoLicenseException;
    public abstract int getNrUsersLoggedInGA();
    
    public abstract boolean hasEditorLicense();
    
    /**
     * The two licence counts are read once here; a later cache refresh is not reflected in an
     * existing instance.
     */
    public LicenseMgr() 
    {
    	nrPCMLicenses = licenseCache.getNumPkgContentMgmtLicenses();
    	nrSDKLicenses = licenseCache.getNumberCountedLicenses(0);
    }
 
    /**
     * Builds display names in a fixed order, one per enabled feature; an empty vector means no
     * optional module is licensed.
     */
    public Vector<String> getLicenses()
    {
        Vector<String> modules = new Vector<String>();

        if (hasAdvancedApprovalLicense())
            modules.add("Advanced Approval");
        if (hasReportingLicense())
            modules.add("Reporting Toolkit");
        if (hasCHILILicense())
            modules.add("CHILI Integration Module");
        if (hasPCMLicenses())
        	modules.add("Packaging Content Management (User Limit: "+licenseCache.getNumPkgContentMgmtLicenses()+")");
        if (hasViewableOtherLicense())
        	modules.add("Support for Additional or Custom Filetypes");
        // These three names come straight from cache options, so a CB_WC_TASKMANAGEMENT licence
        // shows as Life Cycle Management even though it also makes hasTaskMgmntLicense and
        // hasAdvancedTaskMgmntLicense true.
        if (licenseCache.checkOption(Option.CB_WC_TASKMANAGEMENT))
        	modules.add("Life Cycle Management");
        if (licenseCache.checkOption(Option.CB_WC_SIMPLE_TASK))
        	modules.add("Task Management Basic");
        if (licenseCache.checkOption(Option.CB_WC_ADVANCED_TASK))
        	modules.add("Task Management Advanced");
        if(hasSSOAdvancedLicense())
        	modules.add("Advanced SSO");
        if(hasAdvancedConnect())
        	modules.add("Advanced Connect");
        if(hasBasicColorLicense())
        	modules.add("ESKO Basic Color");
        if(hasAdvancedColorLicense())
        	modules.add("ESKO Advanced Color");
        if(hasCloudConnectionLicense())
        	modules.add("Cloud Connection");
        if(hasCloudPackshotsLicense())
        	modules.add("Packshots Connection");
        if(hasForwardActionLicense())
        	modules.add("Forward Approval/Share Viewer Link");
        if (hasWebCenterAdvanced())
        	modules.add("Advanced License");
        if(hasAssistedQALicense())
        	modules.add("Assisted QA");
        if (hasAutomatedArtworkLicense())
        	modules.add("Automated Artwork");
        if (hasAdobeConnectLicense())
        	modules.add("Adobe Connect");
        
        
        
        return modules;
    }

 
    
    /**
     * Takes a full snapshot of user and session counts for toXML and the subclass checks; each
     * count is a separate database query, so the values can come from slightly different moments.
     */
    protected void calcCommonInfo(AppContext ctx)
 	  throws SQLException
    {
    	// A null or empty result is handled below and gives a logged-in count of 0.
    	Vector<String> uniqueUsers = AccessControlMgr.getInstance().getUniqueUsersLoggedIn();
    	nrWorkflowConOverTunnel = numberWorkflowConnectionOverTunnel(ctx);
        nrSDKSessions = UserDB.countNrSDKSessions(ctx);
        nrSDKUsers = UserDB.countNrSDKUsers(ctx);
        nrAdminPMUsers = UserDB.countNrAdminPMUsers(ctx);
        nrProjectCreatorUsers = UserDB.countNrProjectCreatorUsers(ctx);
        // The admin/PM and project-creator counts must be assigned before this line. Example: 40
        // non-SDK users, 5 admin/PM and 3 project creators give 40 - 5 - 3 = 32 regular users.
        nrRegularUsers = UserDB.countNrUsersNoSDK(ctx) - nrAdminPMUsers - nrProjectCreatorUsers;
        totalNrUsers = UserDB.getTotalNumberOfUsers(ctx, false);
        // The false/true flag switches between all users and active users only.
        totalNrActiveUsers = UserDB.getTotalNumberOfUsers(ctx, true);
        totalNrUsersLoggedIn = VectorUtils.isEmptyOrNull(uniqueUsers) ? 0 : uniqueUsers.size();
    }
    
    /** Counts the existing users per user type, as calcCommonInfo does. */
    protected void getUserTypeCount(AppContext ctx) throws SQLException
    {
        nrSDKUsers = UserDB.countNrSDKUsers(ctx);
        nrAdminPMUsers = UserDB.countNrAdminPMUsers(ctx);
        nrProjectCreatorUsers = UserDB.countNrProjectCreatorUsers(ctx);
        nrRegularUsers = UserDB.countNrUsersNoSDK(ctx) - nrAdminPMUsers - nrProjectCreatorUsers;
    }

    /** Counts the sessions in use now: workflow tunnels, SDK sessions and logged-in users, as calcCommonInfo does. */
    protected void getCurrentUserUsageInfo(AppContext ctx) throws SQLException
    {
        Vector<String> uniqueUsers = AccessControlMgr.getInstance().getUniqueUsersLoggedIn();
        nrWorkflowConOverTunnel = numberWorkflowConnectionOverTunnel(ctx);
        nrSDKSessions = UserDB.countNrSDKSessions(ctx);
        totalNrUsersLoggedIn = VectorUtils.isEmptyOrNull(uniqueUsers) ? 0 : uniqueUsers.size();
    }

    /**
     * Same as toXML(false): only the counts are written, with no feature flags.
     */
    protected String toXML() 
    {
    	return toXML(false);
    }
    
    /**
     * Concatenates one XML field per value with no enclosing element; callers wrap it, for example
     * with LICENSETAG or SDK_LICENSETAG.
     */
    protected String toXML(boolean forSDK)
    {
        StringBuilder licenseInfo = new StringBuilder();
        
        licenseInfo.append(Xml.getFieldXml(NR_USERS, totalNrUsers));
        licenseInfo.append(Xml.getFieldXml(NR_ACTIVE_USERS, totalNrActiveUsers));
        licenseInfo.append(Xml.getFieldXml(NR_LOGGED_IN_USERS, totalNrUsersLoggedIn));
        licenseInfo.append(Xml.getFieldXml(NR_ACTIVE_WF_TUNNELS, nrWorkflowConOverTunnel));
        licenseInfo.append(Xml.getFieldXml(NR_SDK_SESSIONS,nrSDKSessions));
        licenseInfo.append(Xml.getFieldXml(NR_EXISTING_REGULAR_USERS, nrRegularUsers));
        licenseInfo.append(Xml.getFieldXml(NR_EXISTING_ADMIN_PM_USERS, nrAdminPMUsers));
        licenseInfo.append(Xml.getFieldXml(NR_EXISTING_PROJECT_CREATOR_USERS, nrProjectCreatorUsers));
        licenseInfo.append(Xml.getFieldXml(NR_EXISTING_SDK_USERS, nrSDKUsers));
        
        // Each feature is written as the string "1" or "0" from the same static checks that
        // getLicenses uses.
        if (forSDK)
        {
        	licenseInfo.append(Xml.getFieldXml(SDK_COUNTED_LICENSE, hasCountedLicenses()?"1":"0"));
        	licenseInfo.append(Xml.getFieldXml(SDK_TASK_MGMNT_LICENSE, hasTaskMgmntLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_ADVANCED_TASK_MGMNT_LICENSE, hasAdvancedTaskMgmntLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_ADVANCED_CONNECT_LICENSE, hasAdvancedConnect()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_BASIC_COLOR_LICENSE, hasBasicColorLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_ADVANCED_COLOR_LICENSE, hasAdvancedColorLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_FORWARD_ACTION_LICENSE, hasForwardActionLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_CLOUD_CONNECTION_LICENSE, hasCloudConnectionLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_CLOUD_PACKSHOTS_LICENSE, hasCloudPackshotsLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_AUTOMATED_ARTWORK_LICENSE, hasAutomatedArtworkLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_ASSISTED_QA_LICENSE, hasAssistedQALicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_ADOBE_CONNECT_LICENSE, hasAdobeConnectLicense()?"1":"0"));
        	licenseInfo.append(Xml.getFieldXml(SDK_ADVANCED_APPROVAL_LICENSE, hasAdvancedApprovalLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_CHILI_LICENSE, hasCHILILicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_EDITORS_LICENSE, hasEditorLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_PCM_LICENSE, hasPCMLicenses()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_REPORTING_LICENSE, hasReportingLicense()?"1":"0"));
        	 licenseInfo.append(Xml.getFieldXml(SDK_OTHER_FILE_TYPE_LICENSE, hasViewableOtherLicense()?"1":"0"));
        }
        
                
        return licenseInfo.toString();
    }    

    /**
     * Either of two options grants basic task management; hasAdvancedTaskMgmntLicense shares
     * CB_WC_TASKMANAGEMENT, so that option turns both on.
     */
    public static synchronized boolean hasTaskMgmntLicense()
    {
    	return 	licenseCache.checkOption(Option.CB_WC_TASKMANAGEMENT) ||
    			licenseCache.checkOption(Option.CB_WC_SIMPLE_TASK);
    }
    
    public static synchronized boolean hasAdvancedTaskMgmntLicense()
    {
    	 return licenseCache.checkOption(Option.CB_WC_TASKMANAGEMENT) ||
    			licenseCache.checkOption(Option.CB_WC_ADVANCED_TASK);
    }
    
    public static synchronized boolean hasAdvancedApprovalLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_COMPLEXAPPROVAL);    	
    }
    
    public static synchronized boolean hasReportingLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_REPORTING);    	
    }
    
    public static synchronized boolean hasCHILILicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_CHILI);
    } 
    
    public static synchronized boolean hasAdvancedConnect()
    {
    	return licenseCache.checkOption(Option.CB_WC_ADVANCED_CONNECT);
    	
    }
    
    
    
    public static synchronized boolean hasSSOAdvancedLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_ADVANCED_SSO);
    }
    
    public static synchronized boolean hasAdobeConnectLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_PLUGIN);
    }
    
    public abstract void canCreateWorkflowConnection(AppContext ctx) throws NoLicenseException, SQLException;
   
    /**
     * PCM counts only as licensed when the cache holds at least one PCM licence and, under a
     * counted model, enough of them to cover every counted user licence.
     */
    public static synchronized boolean hasPCMLicenses()
    {	    	
    	int PCMLics = licenseCache.getNumPkgContentMgmtLicenses();
    	if (PCMLics > 0)
    	{
    		// The three totals are read with indexes 1, 2 and 3 and summed below; index 0 is the
    		// total the constructor stores as nrSDKLicenses.
    		int nrAdminPMLics = licenseCache.getNumberCountedLicenses(1);
    		int nrRegularLics = licenseCache.getNumberCountedLicenses(2);
    		int nrProjectCreatorLics = licenseCache.getNumberCountedLicenses(3);
    		
    		if (licenseCache.hasCountedLicenses())    		
    		{
    			// Example: 20 PCM licences against 5 + 10 + 3 = 18 counted licences returns true;
    			// 15 PCM licences returns false and logs the two messages below on every call.
    			if (PCMLics >= (nrAdminPMLics+nrRegularLics+nrProjectCreatorLics))
    				return true;
    			else
    			{
    				_logger.severe("The number of PCM licenses is not the same as the number of counted user licenses, therefor, the PCM features are not available.");
    				_logger.severe("To correct this problem, you need to request the correct license file. ");
					return false;
    			}
    		}
    		 
    		// Without a counted model the comparison is skipped, so any positive PCM count is
    		// enough.
    		return true;
    			
    	}
    	return false;
    }
    
    public static synchronized boolean hasViewableOtherLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_DOC_OTHER);
    }
    
    public static synchronized boolean hasAdvancedColorLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_ADV_COLOR);
    }
    
    public static synchronized boolean hasBasicColorLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_BASIC_COLOR);
    }
    
    public static synchronized boolean hasCloudConnectionLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_CLOUD_ARCH);
    }
    
    /**
     * Not synchronized and not read from the cache: false until initLicensedModules or
     * setCloudPackshotsLicense has set the flag.
     */
    public static boolean hasCloudPackshotsLicense()
    {
    	return hasCloudPackshotLicense;
    }
    
    public static void setCloudPackshotsLicense(boolean license)
    {
    	hasCloudPackshotLicense = license;
    }
    
    public static synchronized boolean hasCloudVideoPreviewLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_CLOUD_VIDEO);
    }
    
    public static synchronized boolean hasForwardActionLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_ANON_USERS);
    }
    
    public static synchronized boolean hasAssistedQALicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_EXTERNAL_QC_LINK);
    }    

    public static synchronized boolean hasVDPLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_VDP);
    }
    
    public static boolean hasAutomatedArtworkLicense()
    {
    	return licenseCache.checkOption(Option.CB_WC_AAG_SMALLTXTCHNG);
    }    
    
    public static boolean hasStructuredContentLicense()
    {
    	return false;
    }
    
    public static void setStructuredContentLicense(boolean license)
    {
    	hasStructuredContentLicense = license;
    }

    /**
     * Reads the module flags that are not answered per call from the license cache; without a
     * license they stay false.
     */
    public void initLicensedModules()
    {
    	setStructuredContentLicense(licenseCache.getLicenseData().hasStructuredContentLicense());
    	setCloudPackshotsLicense(licenseCache.checkOption(Option.CB_WC_CLOUD_PACKSHOT));
    }
        
    /**
     * Queries the database only while the shared static count is below zero, that is on first use;
     * later calls return the cached value until refreshNumWorkflowConnectionOverTunnel runs.
     */
    public int numberWorkflowConnectionOverTunnel(AppContext ctx)
	{
		if (numWorkflowConnectionsOverTunnel<0)
			refreshNumWorkflowConnectionOverTunnel(ctx);
		
		// Clamped so a negative stored count is reported as 0; in that case the next call queries
		// the database again.
		return Math.max(0,numWorkflowConnectionsOverTunnel);
	}

    public int getNrPCMLicenses()
    {
    	return nrPCMLicenses;
    }
    
    public int getNrSDKLicenses()
    {
    	return nrSDKLicenses;
    }
    
    public int getNrSDKSessions()
    {
    	return nrSDKSessions;
    }
    
    
    /**
     * Writes the static count, so every instance sees the new value on its next
     * numberWorkflowConnectionOverTunnel call, while each instance's nrWorkflowConOverTunnel only
     * changes at its next calcCommonInfo or getCurrentUserUsageInfo.
     */
    public synchronized void refreshNumWorkflowConnectionOverTunnel(AppContext ctx)
	{
		numWorkflowConnectionsOverTunnel = PushThroughconfigDB.countWorkflowTunnels(ctx);		
	}
	
    /**
     * Reloads the shared cache, so the per-call hasXxx checks see new data at once; licenseModel,
     * the cloud packshot flag and the counts stored in existing instances are left as they are.
     */
    public static void refreshLicenseCache()
    {
    	licenseCache.refreshCache();
    	
    }
    
    /**
     * Counts the given logged-in users whose records are not deleted and have guaranteed access.
     * Example: three names, one deleted and one without access, give 1.
     */
    protected int numberLoggedInWithGuaranteedAccess(AppContext ctx, Collection<String> uniqueUsers)
	{
		int nr_users_with_guaranteed_access = 0;
		UserMgrDB userMgrDB = new UserMgrDB();
		Vector<User> userList = new Vector<User>();
		
		// A null or empty collection skips the database and returns 0.
		if (uniqueUsers!=null && uniqueUsers.size()>0)
		{
		
		
			try
			{
				boolean sortedNameAsc = false;
				// If the load reports failure, userList is not examined and the result is 0.
				boolean userListRetrieved = userMgrDB.loadSpecifiedUserList(ctx, uniqueUsers, userList,sortedNameAsc);
				
				if (userListRetrieved)
				{
					for (User user : userList)
					{
						// Deleted users are skipped even if they still have guaranteed access set.
						if (!user.isDeleted() && user.getGuaranteedAccess())
							nr_users_with_guaranteed_access++;
					}
				}
							
			}
			catch(Exception e)
			{
				// Any exception is logged and swallowed, so the method returns the count reached
				// so far instead of throwing.
				_logger.log(Level.SEVERE,"SQLException occured while fetching the logged in users, msg:"+e.getMessage());
				e.printStackTrace();
			}
		}
		
		
		return nr_users_with_guaranteed_access;
				
	}
	
	
	public int getNrWorkflowConOverTunnel()
	{
		return nrWorkflowConOverTunnel;
	}
    
    
}

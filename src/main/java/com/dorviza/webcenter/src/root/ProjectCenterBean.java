/*
 * Runs the site start-up once: while holding the lock of the shared AppConfig instance, it parses
 * appconfig.xml, marks the configuration as done and binds it into JNDI. It then fills the
 * attribute and profile-default caches, resets the system user passwords, empties temp
 * directories, migrates the file store layout and legacy data, closes left-over session trackers
 * and registers JMX monitors. A one-shot timer calls deferred() about 20 seconds later to start
 * the background services. The public methods check a user identity before they report licence
 * flags or list log files. Many steps share _setupUtil: they set up its environment and context
 * first and release its connections in a finally block.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.coldstorage.ProjectHistoryAutomaticCleanupBean;
import com.dorviza.webcenter.cache.AdvancedApprovalLicense;
import com.dorviza.webcenter.cache.AdvancedConnectLicenseCache;
import com.dorviza.webcenter.cache.CloudOpenIDConnectLicense;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.ReportingLicense;
import com.dorviza.webcenter.cache.ViewableOtherLicense;
import com.dorviza.webcenter.dashboard.migration.LegacyMyWorkMigrationBean;
import com.dorviza.webcenter.discussions.DiscussionLegacyMigrationBean;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.external.ExternalApp;
import com.dorviza.webcenter.external.ExternalProcessBean;
import com.dorviza.webcenter.filestore.FilestoreMigration;
import com.dorviza.webcenter.jmx.JMX;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.shared.util.vm.HeapDumper;
import com.dorviza.webcenter.src.cadx.CadXServerTMBean;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppConfigHandler;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.ArchiveDataSourceBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.util.VersionUtils;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;
import jakarta.ejb.Timeout;
import jakarta.ejb.TimerConfig;
import jakarta.ejb.TimerService;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * A singleton session bean which performs the site initialization on startup.
 * It has a corresponding interface ProjectCenter.
 */
@Startup
@Singleton(name = "ProjectCenterBean")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
@Lock(LockType.READ)
public class ProjectCenterBean implements ProjectCenter {

	public static final String CLASSNAME = "ProjectCenterBean";
	/**
	 * initialize builds its File from an identical literal rather than from this constant, so
	 * changing one does not change the other.
	 */
	public static final String APPCONFIG = "C:\\Artios\\WebCenter\\Config\\appconfig.xml";
	/**
	 * The values below are the markers stored under the profile default key
	 * WC_FILESTORE_STRUCTURE; migrateDocuments reads the marker to decide which layout stages
	 * remain, and 16.0_TP means both 16.0 stages are done.
	 */
	public static final String WEBCENTER_FILESTORE_VERSION_101 = "10.1";
	public static final String WEBCENTER_FILESTORE_VERSION_160_T = "16.0_T"; // Thumbnails migrated.
	public static final String WEBCENTER_FILESTORE_VERSION_160_P = "16.0_P"; // Perspectives migrated.
	public static final String WEBCENTER_FILESTORE_VERSION_160_TP = "16.0_TP"; // Thumbnails & Perspectives migrated.

	/**
	 * Milliseconds, as createSingleActionTimer expects, so 20000 makes deferred() run about 20
	 * seconds after initialize schedules it.
	 */
	public static final long DEFER_TIMEOUT = 20000;

	private static final Logger log = LogMgr.getLogger(ProjectCenterBean.class);
	/**
	 * JNDI context created in the constructor; initialize uses it only to bind the AppConfig
	 * instance.
	 */
	private final Context initCtx;

	/**
	 * The ejb setup class that can be used to access the infrastructure.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();

	/**
	 * Container-injected timer service; it is used once, to schedule the single call to
	 * deferred().
	 */
	@Resource
	private TimerService timerservice;

	@EJB
	private DiscussionLegacyMigrationBean discussionLegacyMigrationBean;
	@EJB
	private LegacyMyWorkMigrationBean legacyMyWorkMigrationBean;

	/**
	 * Set by the field initializer when the container creates this startup singleton, and returned
	 * unchanged by lastStart().
	 */
	final long lastStart = System.currentTimeMillis();

	/**
	 * The default constructor. If the bean cannot get a hold of his JNDI context,
	 * an exception is be thrown.
	 *
	 * @exception NamingException
	 *                is thrown when the bean cannot get a hold of his JNDI
	 *                context.
	 */
	public ProjectCenterBean() throws NamingException {
		// If this throws, the NamingException leaves the constructor, so the container cannot
		// create the bean and no start-up step runs.
		initCtx = new InitialContext();
	}

	/**
	 * Container callback; each step below depends on the configuration having been parsed first,
	 * because later steps read values such as the temp and document directories from AppConfig.
	 */
	@PostConstruct
	public void initialize() {

		try {
			// The lock on the AppConfig singleton, together with the isConfigured test, ensures
			// only one caller runs the start-up body; any other caller waits and then finds the
			// flag already set.
			synchronized (AppConfig.getInstance()) {

				if (!AppConfig.getInstance().isConfigured()) {

					log.logp(Level.INFO, null, "initialize",
							"Starting Webcenter - " + VersionUtils.webcenterExtendedVersionString);
					log.logp(Level.INFO, null, "initialize", "AppName: " + LocalBeanFinder.EAR);
					AsyncHelper.getHelper();// Ensure that the instance is initialized immediately.

					FileInputStream inputStream = null;
					try {
						XMLParser xmlParser = new XMLParser();
						// Load the appconfig.xml file
						File configFile = new File("C:\\Artios\\WebCenter\\Config\\appconfig.xml");
						// A missing file ends up in the FileNotFoundException handler, which only
						// logs, so the configured flag stays false and none of the later steps
						// run.
						inputStream = new FileInputStream(configFile);

						AppConfigHandler configHandler = new AppConfigHandler();

						xmlParser.parse(inputStream, configHandler, false);
						// The flag is set only after parse returns normally; from here on a
						// failure in a later step leaves the flag true, so no later initialize
						// call retries the start-up.
						AppConfig.getInstance().setConfigured(true);

						// Publishes the same AppConfig instance under this JNDI name; if bind
						// fails, the outer handler catches the NamingException and the rest of the
						// start-up is skipped.
						initCtx.bind("webcenter.configuration.instance", AppConfig.getInstance());

						/**
						 * Initialize the AttributeDb cache.
						 */

						populateAttributesCache();

						/**
						 * Initialize the profile defaults cache.
						 */

						populateSiteDefaultsCache();
						// Called for its side effect and the returned map is discarded; its
						// WebCenterRemoteException is unchecked, so a failure skips every later
						// step and is only logged by the outer handler.
						loadProfileDefaultFlags();

						/**
						 * Reset the login passwords for the system users CADX and CLEANUP.
						 */

						resetPasswordSystemUsers();

						/**
						 * Clean up the temp directory.
						 */

						File tempDirectory = new File(AppConfig.getInstance().getTempDir());
						// A plain file that occupies the temp directory path is deleted first, so
						// that mkdirs can then create a directory with that name.
						if (!tempDirectory.isDirectory()) {
							tempDirectory.delete();
						}
						if (!tempDirectory.exists()) {
							tempDirectory.mkdirs();
						}
						// The directory exists at this point, either because it was there already
						// or because mkdirs created it, so emptying it removes whatever the
						// previous run left behind.
						FileUtils.emptyDirectory(tempDirectory);

						deleteDocumentTempUploadDir();
						migrateDocuments();
						/*
						 * Migrate any remaining legacy discussions.
						 */
						migrateLegacyDiscussions();

						/**
						 * Migrate all LegacyMyWorkSetups
						 */
						migrateLegacyMyWorkSetups();

						// TimerConfig(null, false) creates a non-persistent timer with no info
						// object, so it fires once, calls the @Timeout method deferred(), and does
						// not survive a restart.
						timerservice.createSingleActionTimer(DEFER_TIMEOUT, new TimerConfig(null, false));
						// Trackers that are still open at start-up were not closed by uninint
						// during a clean shutdown, so they are closed here with the SYSTEM_CRASH
						// reason.
						closeOpenSessionTrackers(LoginMethod.LogoutBy.SYSTEM_CRASH);

						JMX.registerMonitors();
						deletedMarkedRSetValues();

						/**
						 * Corrects the last document approval index to the proper value.
						 */
						correctDocVersionApprovalInfoIndex();
					} catch (XMLParserException ex) {
						// On any of these three failures the configured flag stays false and every
						// step from the cache population onward is skipped.
						log.logp(Level.SEVERE, null, "initialize", "Failed to parse the configuration file", ex);
					} catch (FileNotFoundException ex) {
						log.logp(Level.SEVERE, null, "initialize", "Configuration file not found", ex);
					} catch (IOException ex) {
						log.logp(Level.SEVERE, null, "initialize", "Failed to read the configuration file", ex);
					} finally {
						// The stream is closed even when parsing fails; an IOException from close
						// is caught by the outer handler.
						if (null != inputStream) {
							inputStream.close();
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure is only logged here, so the @PostConstruct callback still returns
			// normally and deployment goes on with whatever steps had finished.
			log.logp(Level.SEVERE, null, "initialize", "While initializing Bean ", ex);
		}

	}

	/**
	 * Failures are logged and not rethrown, so start-up continues with the temp directory
	 * clean-up.
	 */
	private void resetPasswordSystemUsers() {
		try {

			final UserTMBean userTMBean = LocalBeanFinder.find(UserTMBean.class);
			userTMBean.resetPasswordSystemUsers();

		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to reset the passwords of the system users CADX/CLEANUP: " + e.getMessage(),
					e);
		}
	}

	/**
	 * Corrects the LastDocVerAppInfoIndex site index value.
	 *
	 * @Throws WebCenterRemoteException: thrown if anything goes wrong.
	 */

	private void correctDocVersionApprovalInfoIndex() {
		// The failure is rethrown as WebCenterRemoteException; initialize calls this as its last
		// step, so there the outer handler only logs it.
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			SiteDB.updateIndexValue(_setupUtil.getWebCenterContext(), "LastDocVerAppInfoIndex",
					"docVersion_approval_info");

		} catch (Exception ex) {
			log.log(Level.SEVERE, "Failed correctLastDocApprovalInfoIndex " + ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					"Failed correctLastDocApprovalInfoIndex " + ex.getMessage(), ex);
		} finally {
			// Releases the connections that setupEnvironment obtained, on success and on failure
			// alike.
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * In case there are still any legacy Discussions, they'll be migrated.
	 */
	private void migrateLegacyDiscussions() {
		// The exception is swallowed so that a failed discussion migration does not prevent the My
		// Work migration and the later start-up steps.
		try {
			discussionLegacyMigrationBean.migrateLegacyDiscussions();
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to handle migration of legacy Discussions. Details: " + e.getMessage(), e);
		}
	}

	/**
	 * In case there are any legacy My Work Setups, they will be migrated to the
	 * new form.
	 */
	private void migrateLegacyMyWorkSetups() {
		// Swallows failures for the same reason, so the timer is still scheduled and the session
		// trackers are still closed afterwards.
		try {
			legacyMyWorkMigrationBean.migrateLegacyMyWorkSetups();
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to handle migration of legacy My Work Setups. Details: " + e.getMessage(), e);
		}
	}

	/**
	 * Migrates the document renditions into the current file store structure.
	 */
	private void migrateDocuments() {
		// Brings the file store forward in three stages: the 10.1 layout, then 16.0 thumbnails,
		// then 16.0 perspectives. Each stage stores its marker after it finishes, so the next
		// start resumes from the last finished stage. Example: with no stored marker the 10.1
		// stage runs and inserts "10.1"; the thumbnail stage then stores "16.0_T" and the
		// perspective stage stores "16.0_TP". With "16.0_P" stored, the 10.1 stage is skipped and
		// the thumbnail stage stores "16.0_TP".
		ProfileDefaultDB profileDefaultDB;
		String fileStoreStruct;

		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();

			profileDefaultDB = new ProfileDefaultDB();
			fileStoreStruct = profileDefaultDB.loadKey(_setupUtil.getWebCenterContext(), "WC_FILESTORE_STRUCTURE");

			// Get the latest doc version index (if we haven't got it already)
			int indexDocVersions = -1;
			// The document version index is read only when some stage may still be pending; it
			// stays -1 when the marker is already 16.0_TP or the generated ID is not in ID format.
			if (!WEBCENTER_FILESTORE_VERSION_160_TP.equals(fileStoreStruct)) {
				String idDocVersion = _setupUtil.getWebCenterContext().getIdGenerator()
						.getNextDocVersionID(_setupUtil.getWebCenterContext().getSiteID());
				if (IdGenerator.isIDFormat(idDocVersion))
					indexDocVersions = IdGenerator.getIndex(idDocVersion);
			}

			/*
			 * Move folders up to a common level
			 */
			if (!WEBCENTER_FILESTORE_VERSION_101.equals(fileStoreStruct)
					&& !WEBCENTER_FILESTORE_VERSION_160_T.equals(fileStoreStruct)
					&& !WEBCENTER_FILESTORE_VERSION_160_P.equals(fileStoreStruct)
					&& !WEBCENTER_FILESTORE_VERSION_160_TP.equals(fileStoreStruct)) {
				// Also runs when the marker is null or holds an unrecognised value, because only
				// the four known markers skip this stage.
				long begin_time = System.currentTimeMillis();
				FilestoreMigration.correctDotEndingFiles(_setupUtil.getWebCenterContext());

				// With an index of 1 or lower, including the -1 default, the move and migration
				// calls are skipped, but the marker below is still written, so later starts do not
				// try this stage again.
				if (indexDocVersions > 1) {
					FilestoreMigration.moveViewDirs(_setupUtil.getWebCenterContext(), indexDocVersions);
					FilestoreMigration.migrateDocuments101(_setupUtil.getWebCenterContext(), indexDocVersions);
				}

				long end_time = System.currentTimeMillis();
				long duration = end_time - begin_time;
				System.out
						.println(" Time it took for the migration to 10.1 file store [seconds]: " + duration / 1000);
				log.logp(Level.WARNING, "ProjectCenterBean", "MigrateDocuments",
						" Time it took for the migration to 10.1 file store [seconds]: " + duration / 1000);

				// A null marker means no profile row exists yet, so one is inserted; any other
				// value, including an unrecognised one, is overwritten.
				if (fileStoreStruct == null) {
					profileDefaultDB.insert(_setupUtil.getWebCenterContext(), "WC_FILESTORE_STRUCTURE",
							WEBCENTER_FILESTORE_VERSION_101);
				} else {
					profileDefaultDB.updateProfile(_setupUtil.getWebCenterContext(), "WC_FILESTORE_STRUCTURE",
							WEBCENTER_FILESTORE_VERSION_101);
				}

				// Updates the local copy so the thumbnail and perspective checks below treat the
				// 10.1 stage as done in this same run.
				fileStoreStruct = WEBCENTER_FILESTORE_VERSION_101;

			}

			if (!WEBCENTER_FILESTORE_VERSION_160_T.equals(fileStoreStruct)
					&& !WEBCENTER_FILESTORE_VERSION_160_TP.equals(fileStoreStruct)) {
				// Migrate Thumbnails
				if (!AppConfig.getInstance().getDocumentDir()
						.equalsIgnoreCase(AppConfig.getInstance().getDocumentThumbnailsDir())) {
					long begin_time = System.currentTimeMillis();
					if (indexDocVersions > 1) {
						FilestoreMigration.migrateDocumentThumbnails160(_setupUtil.getWebCenterContext(),
								indexDocVersions);
					}

					long end_time = System.currentTimeMillis();
					long duration = end_time - begin_time;
					System.out.println(
							" Time it took for the migration to 16.0 thumbnails file store [seconds]: " + duration
									/ 1000);
					log.logp(Level.WARNING, "ProjectCenterBean", "MigrateDocuments",
							" Time it took for the migration to 16.0 thumbnails file store [seconds]: " + duration
									/ 1000);

					// Keeps the perspective flag that is already recorded: "16.0_P" becomes
					// "16.0_TP", while "10.1" becomes "16.0_T".
					fileStoreStruct = WEBCENTER_FILESTORE_VERSION_160_P.equals(fileStoreStruct)
							? WEBCENTER_FILESTORE_VERSION_160_TP
							: WEBCENTER_FILESTORE_VERSION_160_T;

					profileDefaultDB.updateProfile(_setupUtil.getWebCenterContext(), "WC_FILESTORE_STRUCTURE",
							fileStoreStruct);
				}
			}

			// If the thumbnail stage just stored 16.0_T, this stage still runs and then stores
			// 16.0_TP.
			if (!WEBCENTER_FILESTORE_VERSION_160_P.equals(fileStoreStruct)
					&& !WEBCENTER_FILESTORE_VERSION_160_TP.equals(fileStoreStruct)) {
				// Migrate Perspectives
				if (!AppConfig.getInstance().getDocumentDir()
						.equalsIgnoreCase(AppConfig.getInstance().getDocumentPerspectivesDir())) {
					long begin_time = System.currentTimeMillis();
					if (indexDocVersions > 1) {
						FilestoreMigration.migrateDocumentPerspectives160(_setupUtil.getWebCenterContext(),
								indexDocVersions);
					}

					long end_time = System.currentTimeMillis();
					long duration = end_time - begin_time;
					System.out.println(
							" Time it took for the migration to 16.0 perspectives file store [seconds]: " + duration
									/ 1000);
					log.logp(Level.WARNING, "ProjectCenterBean", "MigrateDocuments",
							" Time it took for the migration to 16.0 perspectives file store [seconds]: " + duration
									/ 1000);

					// Keeps the thumbnail flag: "16.0_T" becomes "16.0_TP", while "10.1" becomes
					// "16.0_P".
					fileStoreStruct = WEBCENTER_FILESTORE_VERSION_160_T.equals(fileStoreStruct)
							? WEBCENTER_FILESTORE_VERSION_160_TP
							: WEBCENTER_FILESTORE_VERSION_160_P;

					profileDefaultDB.updateProfile(_setupUtil.getWebCenterContext(), "WC_FILESTORE_STRUCTURE",
							fileStoreStruct);
				}
			}

		} catch (Exception ex) {
			// Failures are logged only; because the marker is written only after a stage
			// completes, a failed stage is attempted again on the next start.
			log.log(Level.SEVERE, "Exception in migrateDocuments", ex);
		} finally {
			_setupUtil.releaseConnections();
		}

	}

	/**
	 * Initializes the AttributeDb cache.
	 *
	 */
	private void populateAttributesCache() throws WebCenterRemoteException {
		// Loads the general attribute cache and then the milestone attribute cache; a failure is
		// rethrown, and in initialize that skips every later step.
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			AttributeDB.populateAttributesCache(_setupUtil.getWebCenterContext());
			AttributeDB.populateMilestoneAttributesCache(_setupUtil.getWebCenterContext());

		} catch (Exception ex) {
			// Only the message is logged here; the full exception is kept as the cause of the
			// rethrown WebCenterRemoteException.
			log.log(Level.SEVERE, "Failed to populate the attributes cache " + ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					"Failed to populate the attributes cache " + ex.getMessage(), ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Clean up the database. delete the records that were marked for deletion.
	 */
	private void deletedMarkedRSetValues() throws WebCenterRemoteException {
		// Rethrows on failure; in initialize this would skip the document version approval index
		// correction that follows.
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			RestrictedSetValueDB.deleteMarkedRecords(_setupUtil.getWebCenterContext());

		} catch (Exception ex) {
			log.log(Level.SEVERE, "Failed to delete the marked restricted set records " + ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					"Failed to delete the marked restricted set records " + ex.getMessage(), ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Initializes the profile defaults cache.
	 *
	 */
	private void populateSiteDefaultsCache() throws WebCenterRemoteException {
		// Must run before loadProfileDefaultFlags in initialize; a failure is rethrown and skips
		// the rest of the start-up.
		try {
			_setupUtil.setupEnvironment();
			_setupUtil.setupWebCenterContext();
			ProfileDefaultDB.populateProfileDefaultCache(_setupUtil.getWebCenterContext());
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Failed to populate the site Defaults Cache " + ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
					"Failed to populate the site Defaults Cache " + ex.getMessage(), ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Checks if Advanced Approval is licensed or not.
	 *
	 * @param userIdentity
	 *            : the identity of the logged in user.
	 * @return : true if licensed else false.
	 */
	public boolean getAdvancedApprovalLicense(String userIdentity) throws WebCenterRemoteException {
		// An empty or null identity is reported as an invalid parameter, and an identity without
		// an access control object as INVALID_IDENTITY. The licence answer itself does not depend
		// on the user.
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
		if (aco == null) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		return AdvancedApprovalLicense.hasAdvancedApprovalLicense();
	}

	public boolean getReportingLicense(String userIdentity) throws WebCenterRemoteException {
		// Unlike the other licence checks, a null or empty identity is reported as
		// INVALID_IDENTITY rather than as INVALIDPARAMETER_TAG.
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
		if (aco == null) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		return ReportingLicense.hasReportingLicense();
	}

	public boolean getAdvancedConnectLicense(String userIdentity) throws WebCenterRemoteException {
		// Uses StringUtils.checkForValue for the parameter test instead of the explicit null and
		// length checks.
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);

		if (aco == null) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}

		return AdvancedConnectLicenseCache.isLicensed();
	}

	/**
	 * Checks if PCM is licensed or not.
	 *
	 * @param userIdentity
	 *            : the identity of the logged in user.
	 * @return : true if licensed else false.
	 */
	public final boolean getPCMLicense(String userIdentity) throws WebCenterRemoteException {
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
		if (aco == null) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		return PCMLicense.hasPCMLicense();
	}

	/**
	 * Check if webcenter is licensed for viewable other files.
	 *
	 */
	public boolean getViewableOtherLicense() throws WebCenterRemoteException {
		// The only licence query here that takes no user identity and performs no access check.
		return ViewableOtherLicense.hasViewableOtherLicense();
	}

	/**
	 * returns the apconfig values.
	 */
	public AppConfig getAppConfig() {
		// Returns the shared singleton itself, the same instance that initialize binds into JNDI.
		return AppConfig.getInstance();
	}

	/**
	 * Retrieve the list of monitoring log files and the jboss log files
	 *
	 * @param: userIdentity: user identity that will be verified.
	 * @param: monitoringFiles true or false: include the monitoring files in the
	 *         result.
	 * @Throws WebCenterRemoteException throws an exception in case the account
	 *         doesn't have the correct rights or doesn't exist.
	 *
	 */
	public String getLogOrMonFiles(String userIdentity, boolean monitoringFiles) throws WebCenterRemoteException {
		// The result is a sequence of logfile elements with no enclosing root element, and it is
		// empty when nothing is found. For example, a single server.log of 2048 bytes gives
		// <logfile><name>server.log</name><type>jboss</type><size>2048</size></logfile>.
		if ((null == userIdentity) || (0 == userIdentity.length())) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
		if (aco == null) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}

		// Besides a valid identity, this call requires the caller's access control object to
		// report administrator rights.
		if (!aco.isAdmin()) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY,
					"You need to be an administrator for executing this functionality.");
		}

		// The log directory is resolved relative to the process working directory, as its parent
		// plus server\default\log.
		File jbossRoot = new File("..");
		String logfilesXMLStr = "";
		File logFileDir = new File(jbossRoot, "server\\default\\log");
		if (logFileDir.exists()) {
			File[] logFiles = logFileDir.listFiles();

			for (int i = 0; i < logFiles.length; i++) {
				logfilesXMLStr = logfilesXMLStr + "<logfile>";
				logfilesXMLStr = logfilesXMLStr + "<name>" + logFiles[i].getName() + "</name>";
				logfilesXMLStr = logfilesXMLStr + "<type>jboss</type>";
				logfilesXMLStr = logfilesXMLStr + "<size>" + logFiles[i].length() + "</size>";
				logfilesXMLStr = logfilesXMLStr + "</logfile>";
			}
		}

		if (monitoringFiles) {
			// Monitoring names for which getMonitoringFile returns null are left out of the
			// result.
			List<String> appMonLogs = ProjectCenter.MonitoringHelper.getMonitoringFiles();

			for (String log : appMonLogs) {
				File f = ProjectCenter.MonitoringHelper.getMonitoringFile(log);
				if (f != null) {
					logfilesXMLStr = logfilesXMLStr + "<logfile>";
					logfilesXMLStr = logfilesXMLStr + "<name>" + log + "</name>";
					logfilesXMLStr = logfilesXMLStr + "<type>appmon</type>";
					logfilesXMLStr = logfilesXMLStr + "<size>" + f.length() + "</size>";
					logfilesXMLStr = logfilesXMLStr + "</logfile>";
				}
			}

		}

		return logfilesXMLStr;
	}

	/**
	 * Runs once, about DEFER_TIMEOUT milliseconds after initialize. Every service start below has
	 * its own try block, so one failure does not stop the later ones.
	 */
	@Timeout
	private void deferred() {

		if (!HeapDumper.started()) {
			try {
				// The dump directory comes from the jboss.server.log.dir system property and falls
				// back to ./heapdumps when that property is not set.
				HeapDumper.start("heapdump_", new File(System.getProperty("jboss.server.log.dir", "./heapdumps")));
				log.log(Level.INFO, "Commpleted deferred HeapDumper start.");
			} catch (Exception e) {
				log.log(Level.SEVERE, "Failed to start WFE: " + e.getMessage(), e);
			}
		} else {
			log.log(Level.WARNING, "Heapdumper was already started");
		}

		try {
			// A failure here is logged only at INFO level.
			LocalBeanFinder.find(ExternalProcessBean.class).start(ExternalApp.ALTERNATE_JBOSS);
			log.log(Level.INFO, "alternate jboss started");
		} catch (Exception e) {
			log.log(Level.INFO, "alternate jboss not started: " + e.getMessage());
		}

		try {
			// Runs the dot-ending file correction on every start, whereas migrateDocuments runs it
			// only while the 10.1 stage is still pending.
			LocalBeanFinder.find(ContextPoviderBean.class).execInContext(new ContextPoviderBean.InContextExec<Object>() {
				@Override
				public Object exec(AppContext ctx) throws Exception {
					FilestoreMigration.correctDotEndingFiles(ctx);
					return null;
				}
			});
			log.log(Level.INFO, "Corrected files ending with a dot.");
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to correct files ending with a dot: " + e.getMessage(), e);
		}

		try {
			LocalBeanFinder.find(CadXServerTMBean.class).killCadx();
			log.log(Level.INFO, "Cadx restarted");
		} catch (Exception e) {
			log.log(Level.INFO, "Cadx was probably not started: " + e.getMessage());
		}

		// make sure the search crawler gets initialized
		try {
			// The returned state is discarded; the call only makes sure the crawler bean is looked
			// up and created.
			LocalBeanFinder.find(CrawlSingleton.class).getState();
			log.log(Level.INFO, "Completed deferred search crawler init.");
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to complete search crawler init: " + e.getMessage(), e);
		}

		try {
			WcTaskScheduler taskSched = LocalBeanFinder.find(WcTaskScheduler.class);
			// The isStarted guard keeps the scheduler from being started a second time.
			if (!taskSched.isStarted())
				taskSched.start();
			log.log(Level.INFO, "Completed deferred task scheduler start.");
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to start task scheduler: " + e.getMessage(), e);
		}

		try {
			LocalBeanFinder.find(WFEngineBean.class).start();
			log.log(Level.INFO, "Commpleted deferred WFE start.");
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to start WFE: " + e.getMessage(), e);
		}

		try {
			// rescheduleCleanup does not catch its own exceptions, so the try block here keeps a
			// failure in it from escaping the timeout method.
			rescheduleCleanup();
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to schedule the project history clean-up: " + e.getMessage(), e);
		}
	}

	/**
	 * Runs the tracker update inside a context supplied by ContextPoviderBean, so this method
	 * needs no _setupUtil setup; logoutBy records why the sessions ended, and failures are only
	 * logged.
	 */
	private void closeOpenSessionTrackers(LoginMethod.LogoutBy logoutBy) {
		try {
			LocalBeanFinder.find(ContextPoviderBean.class).execInContext(new ContextPoviderBean.InContextExec<Object>() {
				@Override
				public Object exec(AppContext ctx) throws Exception {
					SessionTrackerMgrDB sessionTrackerMgrDB = new SessionTrackerMgrDB();
					sessionTrackerMgrDB.closeAllOpenSessionTrackers(ctx, logoutBy);
					return null;
				}
			});
			log.log(Level.INFO, "Closed any open SessionTrackers.");
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed to close open SessionTrackers: " + e.getMessage(), e);
		}
	}

	/**
	 *
	 * Clean up resources which were allocated during initialize(). This method is
	 * called when the EJB container unloads the bean.
	 */
	@PreDestroy
	protected void uninint() {
		try {
			// Catching Throwable makes sure the JMX monitors are still unregistered and the heap
			// dumper still stopped even if an Error escapes the tracker close.
			closeOpenSessionTrackers(LoginMethod.LogoutBy.SYSTEM_SHUTDOWN);
		} catch (Throwable t) {
		}
		JMX.unregisterMonitors();
		HeapDumper.stop();
	}

	public long lastStart() {
		return lastStart;
	}

	public boolean getCloudOpenIDConnectLicense(String userIdentity) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}
		if (EjbSetup.getAccessControlObject(userIdentity) == null) {
			throw new WebCenterRemoteException(LoginErrorTags.INVALID_IDENTITY);
		}
		return CloudOpenIDConnectLicense.hasLicense();
	}

	/**
	 * The server's log files as getLogOrMonFiles lists them, without the monitoring files. Nothing
	 * in the tree calls it or says what doInit would set up first.
	 */
	public String getJBossLogFiles(String userIdentity, boolean doInit) throws WebCenterRemoteException {
		// The doInit argument is ignored, and monitoring files are always excluded.
		return getLogOrMonFiles(userIdentity, false);
	}

	/**
	 * The profile defaults as stored, after the server's feature flags were refreshed from them;
	 * the web server refreshes its own flags from the map.
	 */
	public Map<String, String> loadProfileDefaultFlags() {
		try {
			// The method reference runs inside the context supplied by ContextPoviderBean, and the
			// map it produces is returned to the caller unchanged.
			return LocalBeanFinder.find(ContextPoviderBean.class).execInContext(ProfileDefaultFeatureFlags::loadAllFromDB);
		} catch (Exception e) {
			// Every failure is reported with the SQL exception tag, whatever its actual cause.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Failed to load the profile defaults", e);
		}
	}

	/** Re-reads the archive database settings and re-initializes the archive data source with them. */
	public void reinitArchiveDataSource() {
		try {
			LocalBeanFinder.find(ArchiveDataSourceBean.class).reinit();
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to re-initialize the archive data source", e);
		}
	}

	/** Schedules the automatic project history clean-up anew from its current settings. */
	public void rescheduleCleanup() {
		// Throws whatever the cleanup bean throws; deferred() wraps this call in a try block, but
		// outside callers get the exception.
		LocalBeanFinder.find(ProjectHistoryAutomaticCleanupBean.class).scheduleAutomaticCleanup();
	}

	private void deleteDocumentTempUploadDir() {
		// The tempUploadDocs folder under the document directory is removed on every start;
		// failures are logged and do not stop the document migration that follows.
		File tempDocumentDir = new File(getAppConfig().getDocumentDir(), "tempUploadDocs");
		try {
			if (tempDocumentDir.exists()) {
				FileUtils.deleteDirectory(tempDocumentDir);
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "Failed delete temp directory: " + tempDocumentDir.getAbsolutePath(), e);
		}
	}

}

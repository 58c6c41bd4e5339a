/*
 * Loads configuration entities and global settings for administrators, each call running inside a
 * database context from EjbSetup.withContext. Most list loaders go through resolve, which builds a
 * DependencyIndexer limited to the given entity handlers, lets a loader lambda fetch the objects,
 * then preloads and indexes every object and logs severe lookup failures. Single settings objects
 * are wrapped in a one-element GlobalPreferences list so the globalPreferences handler can index
 * them, then unwrapped, with an exception if the list comes back empty. Other loaders read
 * directly from their DB classes with no indexing. The private helpers assemble settings from
 * ProfileDefaultDB and related stores.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.util.CollectionUtils;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.wcr.sso.mgmt.SSOSettings;
import com.dorviza.wcr.sso.mgmt.SSOSystemConfig;
import com.dorviza.webcenter.cache.AutomatedArtworkLicense;
import com.dorviza.webcenter.cache.ForwardActionLicense;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationDB;
import com.dorviza.webcenter.configuration.migration.db.CategoryMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.GroupMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.ReportMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.RoleMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.TaskTypeMigrationDB;
import com.dorviza.webcenter.dal.dashboardscript.DashboardScriptDB;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardMgrDB;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.doctypes.DocTypeSystemConfig;
import com.dorviza.webcenter.doctypes.DocTypeWrapper;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.eventbus.utils.CharacteristicHistoryUtil;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorDB;
import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.filestore.AccessorSetupDB;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedPCMConfiguration;
import com.dorviza.webcenter.graph.data.ResolvedProfileDefault;
import com.dorviza.webcenter.graph.data.ResolvedSecuritySettings;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.indexlistener.ResolverIndexListener;
import com.dorviza.webcenter.graph.module.DBBackedIndexerModule;
import com.dorviza.webcenter.graph.options.Options;
import com.dorviza.webcenter.history.util.AccessorHumanReadableUtil;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.javascript.JavaScriptScriptDB;
import com.dorviza.webcenter.jms.JMSBaseObject;
import com.dorviza.webcenter.jms.JMSBaseObjectDB;
import com.dorviza.webcenter.mail.EmailConfig;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.TripleMap;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.extweb.ExternalWebConnection;
import com.dorviza.webcenter.src.extweb.ExternalWebConnectionDB;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.qatools.QAToolDB;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeListDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.CharacteristicDB;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.dorviza.webcenter.src.root.ContentPermissionDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocTypeTMBean;
import com.dorviza.webcenter.src.root.DocumentTypeSettings;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.HomepageSection;
import com.dorviza.webcenter.src.root.HomepageSectionMgrDB;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.IconDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuListDB;
import com.dorviza.webcenter.src.root.NotificationSettings;
import com.dorviza.webcenter.src.root.PDFDownloadOptions;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.dorviza.webcenter.src.root.ProfileDefaultBlob;
import com.dorviza.webcenter.src.root.ProfileDefaultBlobDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.PushThroughconfigDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetListDB;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.SavedSearchListDB;
import com.dorviza.webcenter.src.root.SecuritySettings;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.root.WcEventTMBean;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListMgrDB;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcStatusMgrDB;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.structuredcontent.ResolvedStructuredContentConfig;
import com.dorviza.webcenter.viewer.Workspace;
import com.dorviza.webcenter.viewer.WorkspaceMgrDB;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

@Stateless(name = "ConfigResolverTM")
@Remote(ConfigResolverTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ConfigResolverTMBean implements ConfigResolverTM {

	/**
	 * Shared by resolve, which logs per-object indexing errors, and by logIndexWarnings, which
	 * reports severe failed lookups.
	 */
	private static final Logger logger = Logger.getLogger(ConfigResolverTMBean.class.getName());

	/**
	 * Used only by getDocumentTypes to fetch the document type configuration inside the caller's
	 * context.
	 */
	@EJB private DocTypeTMBean doctypeBean;
	/**
	 * Used by loadSSOSettings to list the configured SSO instances.
	 */
	@EJB private SSOManagerBean ssoBean;
	@EJB private WFEngineBean wfeBean;
	/**
	 * Used by loadDefaultNotificationsSetup to load the default project events.
	 */
	@EJB private WcEventTMBean eventBean;

	/**
	 * Factory for the resolver used in loadAccessorSetupConfiguration; a subclass can override it,
	 * and each call gets a fresh instance.
	 */
	protected ConfigResolver createResolver() {
		return new ConfigResolver();
	}

	@WCRAdmin
	public List<Group> loadGroups(String userIdentity) {
		// The raw cast drops the handler's declared type parameter, so T is fixed by the
		// List<Group> the loader returns; the group DB helper comes from the indexer rather than
		// being constructed here.
		return resolve((EntityTypeHandler) EntityTypes.group, (ctx, idx) ->
				idx.getInstance(GroupMigrationDB.class).loadAllGroups());
	}

	@WCRAdmin
	public List<Group> loadRoles(String userIdentity) {
		// Roles come back as Group objects but are indexed with the role handler, so their
		// dependencies follow role rules.
		return resolve((EntityTypeHandler) EntityTypes.role, (ctx, idx) ->
				idx.getInstance(RoleMigrationDB.class).loadAllRoles());
	}

	@WCRAdmin
	public List<SavedSearch> loadSavedSearches(String userIdentity) {
		// The trailing attribute handler is added to the indexer's limited dependencies, so
		// references from saved searches into attributes are followed too.
		return resolve(EntityTypes.savedSearch, (ctx, idx) -> {
			Vector<SavedSearch> results = new Vector<>();
			// loadGlobalList fills the supplied vector instead of returning a list.
			new SavedSearchListDB().loadGlobalList(ctx, results, true);
			return results;
		}, EntityTypes.attribute);
	}

	@WCRAdmin
	public List<WcReport> loadWcReports(String userIdentity) {
		return resolve(EntityTypes.report, (ctx, idx) ->
				idx.getInstance(ReportMigrationDB.class).loadAllReports(ctx));
	}

	@WCRAdmin
	public List<Category> loadCategories(String userIdentity) {
		return resolve((EntityTypeHandler) EntityTypes.category, (ctx, idx) ->
				idx.getInstance(CategoryMigrationDB.class).loadAllCategories(ctx));
	}

	@WCRAdmin
	public List<HomepageSection> loadHomepageSections(String userIdentity) {
		// Homepage sections skip resolve, so no dependency indexing or failed-lookup logging
		// happens for them.
		return EjbSetup.withContext(ctx -> {
			Vector<HomepageSection> results = new Vector<>();
			new HomepageSectionMgrDB().loadAllHPSections(ctx, results);
			return results;
		});
	}

	@WCRAdmin
	public List<Dashboard> loadDashboards(String userIdentity) {
		// Like saved searches, dashboards also allow the indexer to follow attribute references.
		return resolve(EntityTypes.dashboard, (ctx, idx) ->
				new DashboardMgrDB().loadGlobalDashboards(ctx, true), EntityTypes.attribute);
	}

	@WCRAdmin
	public List<ExternalWebConnection> loadExternalWebConnections(String userIdentity) {
		return EjbSetup.withContext(ctx -> {
			ArrayList<ExternalWebConnection> result = new ArrayList<>();
			new ExternalWebConnectionDB().loadList(ctx, result);
			return result;
		});
	}

	@WCRAdmin
	public IndexCrawlConfig loadSearchCrawlConfiguration(String userIdentity) {
		// ProfileDefaultDB.load fills the fresh crawl config in place; the object is returned as
		// loaded, with no indexing.
		return EjbSetup.withContext(ctx -> {
			final IndexCrawlConfig config = new IndexCrawlConfig();
			new ProfileDefaultDB().load(ctx, config);
			return config;
		});
	}

	@WCRAdmin
	public EmailConfig loadEmailConfiguration(String userIdentity) {
		return EjbSetup.withContext(ctx -> {
			final EmailConfig config = new EmailConfig();
			new ProfileDefaultDB().load(ctx, config);
			return config;
		});
	}

	@WCRAdmin
	public List<Characteristic> loadCharacteristics(String userIdentity) {
		// The list returned by the lambda is the one resolve preloads, indexes and returns.
		return resolve(EntityTypes.characteristic, (ctx, idx) -> {
			List<Characteristic> characteristics = new CharacteristicDB().loadList(ctx);
			// Full paths are set before the list goes back to resolve, so they are already present
			// when the handler preloads and indexes each characteristic.
			new CharacteristicHistoryUtil(ctx).resolveAndSetCharacteristicFullPath(characteristics, false);
			return characteristics;
		});
	}

	@WCRAdmin
	public List<RestrictedSet> loadRestrictedSets(String userIdentity) {
		return resolve(EntityTypes.restrictedSet, (ctx, idx) -> {
			Vector<RestrictedSet> results = new Vector<>();
			new RestrictedSetListDB().loadList(ctx, results, null, true);
			return results;
		});
	}

	@WCRAdmin
	public PasswordSettings loadPasswordSettings(String userIdentity) {
		// The settings are wrapped in one GlobalPreferences of type PASSWORD_SETTINGS so the
		// globalPreferences handler can index them; the list always holds exactly one element.
		List<GlobalPreferences> globalPreferences = resolve(EntityTypes.globalPreferences, (ctx, idx) -> {
			GlobalPreferences globalPreference = new GlobalPreferences(GlobalPreferenceType.PASSWORD_SETTINGS);
			globalPreference.setPasswordSettings(getPasswordSettings(ctx));
			return Arrays.asList(globalPreference);
		});
		// An empty or missing result is turned into a WebCenterRemoteException instead of a null
		// return.
		if(!CollectionUtils.checkForValue(globalPreferences))
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load and resolve Password Settings");
		return globalPreferences.get(0).getPasswordSettings();
	}

	@WCRAdmin
	public List<Location> loadLocations(String userIdentity) {
		return resolve(EntityTypes.location, (ctx, idx) -> new LocationDB().loadList(ctx));
	}

	@WCRAdmin
	public List<Company> loadCompanies(String userIdentity) {
		return resolve(EntityTypes.company, (ctx, idx) -> new CompanyDB().loadAllCompanies(ctx));
	}

	@WCRAdmin
	public List<WcTaskType> loadTaskTypes(String userIdentity) {
		return resolve((EntityTypeHandler) EntityTypes.taskType, (ctx, idx) ->
				idx.getInstance(TaskTypeMigrationDB.class).loadAllTaskTypes());
	}

	@WCRAdmin
	public List<NamedConfiguration> loadNamedConfigurations(String userIdentity) {
		return resolve(EntityTypes.namedConfiguration, (ctx, idx) ->
				new NamedConfigurationDB().loadConfigurationsWithDetails(ctx));
	}

	@WCRAdmin
	public List<Attribute> loadAttributes(String userIdentity) {
		return resolve(EntityTypes.attribute, (ctx, idx) ->
				new AttributeListDB().loadList(ctx, null));
	}

	@WCRAdmin
	public List<Workspace> loadWorkspaces(String userIdentity) {
		return resolve(EntityTypes.workspace, (ctx, idx) ->
				new WorkspaceMgrDB().loadWorkspaces(ctx));
	}

	@WCRAdmin
	public ProfileDefault loadGeneralPreferences(String userIdentity) {
		List<GlobalPreferences> globalPreferences = resolve(EntityTypes.globalPreferences, (ctx, idx) -> {
			GlobalPreferences globalPreference = new GlobalPreferences(GlobalPreferenceType.GENERAL_PREFERENCES);
			// The resolved profile default carries both the general preferences and the
			// automated-artwork license flag.
			ResolvedProfileDefault pd = new ResolvedProfileDefault();
			pd.setGeneralPreferences(getProfileDefault(ctx));
			pd.setHasAutomatedArtworkLicense(AutomatedArtworkLicense.hasLicense());
			globalPreference.setGeneralPreferences(pd);
			return Arrays.asList(globalPreference);
		});
		// Same guard as the other global preference loaders: nothing usable means an exception,
		// not null.
		if(!CollectionUtils.checkForValue(globalPreferences))
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load and resolve General Preferences");

		return globalPreferences.get(0).getGeneralPreferences();
	}

	@WCRAdmin
	public PDFDownloadOptions loadPDFDownloadOptions(String userIdentity) {
		List<GlobalPreferences> globalPreferences = resolve(EntityTypes.globalPreferences, (ctx, idx) -> {
			GlobalPreferences globalPreference = new GlobalPreferences(GlobalPreferenceType.PDF_DOWNLOAD_OPTIONS);
			globalPreference.setPdfDownloadOptions(getPDFDownloadOptions(ctx));
			return Arrays.asList(globalPreference);
		});
		if(!CollectionUtils.checkForValue(globalPreferences))
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load and resolve PDF Download Options");
		// getFirst returns the single wrapped element, the same as get(0) in the sibling loaders.
		return globalPreferences.getFirst().getPdfDownloadOptions();
	}

	@WCRAdmin
	public SecuritySettings loadSecuritySettings(String userIdentity) {
		List<GlobalPreferences> globalPreferences = resolve(EntityTypes.globalPreferences, (ctx, idx) -> {
			GlobalPreferences globalPreference = new GlobalPreferences(GlobalPreferenceType.SECURITY_SETTINGS);
			globalPreference.setSecuritySettings(getSecuritySettings(ctx));
			return Arrays.asList(globalPreference);
		});
		if(!CollectionUtils.checkForValue(globalPreferences))
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load and resolve Security Settings");
		return globalPreferences.get(0).getSecuritySettings();

	}

	/**
	 * Builds the security settings from four sources: profile defaults, download link settings
	 * (both filled by the same ProfileDefaultDB), the stored WC_APPROVAL_PASSWORD_REQUIRED value
	 * read as a string, and the forward-action license flag.
	 */
	private ResolvedSecuritySettings getSecuritySettings(final AppContext ctx) throws SQLException {
		ProfileDefault profDefault = new ProfileDefault();
		DownloadLinkSettingsConfig linkSettings = new DownloadLinkSettingsConfig();
		ProfileDefaultDB defaultDB = new ProfileDefaultDB();
		defaultDB.load(ctx, profDefault);
		defaultDB.load(ctx, linkSettings);

		PasswordSettingsDB pwdSettingsDB = new PasswordSettingsDB();
		String approvalPasswordRequired = pwdSettingsDB.loadKey(ctx, "WC_APPROVAL_PASSWORD_REQUIRED");

		return new ResolvedSecuritySettings(profDefault, linkSettings, approvalPasswordRequired, ForwardActionLicense.hasLicense());
	}

	@WCRAdmin
	public List<DAMConnection> loadDAMConnections(String userIdentity) {
		return resolve(EntityTypes.damConnection, (ctx, idx) -> {
			List<DAMConnection> connections = new ArrayList<>();
			// The DB call fills the list passed in; the null third argument is handed through
			// unchanged.
			new DAMConnectionDB().loadList(ctx, connections, null);
			return connections;
		});
	}

	@WCRAdmin
	public List<WcList> loadLists(String userIdentity) {
		// The raw cast lets T be inferred from the List<WcList> the loader returns.
		return resolve((EntityTypeHandler) EntityTypes.list, (ctx, idx) -> {
			List<WcList> lists = new ArrayList<>();
			lists = new WcListMgrDB().loadLists(ctx, null);
			return lists;
		});
	}

	@WCRAdmin
	public List<JavaScriptScript> loadJavaScriptScripts(String userIdentity) {
		// The JavaScript DB helper is taken from the indexer instead of being constructed, as with
		// the migration DB classes.
		return resolve(EntityTypes.javascriptRule, (ctx, idx) ->
				idx.getInstance(JavaScriptScriptDB.class).loadJavaScripts(ctx, true));
	}

	@WCRAdmin
	public List<DashboardScript> loadDashboardScripts(String userIdentity) {
		return resolve(EntityTypes.dashboardScript, (ctx, idx) ->
				idx.getInstance(DashboardScriptDB.class).loadAll());
	}

	@WCRAdmin
	public DocumentTypeSettings loadDocTypes(String userIdentity) {
		// The document type settings are wrapped as DOC_TYPES so they are indexed like the other
		// global preferences.
		List<GlobalPreferences> globalPreferences = resolve(EntityTypes.globalPreferences, (ctx, idx) -> {
			GlobalPreferences globalPreference = new GlobalPreferences(GlobalPreferenceType.DOC_TYPES);
			globalPreference.setDocTypes(getDocumentTypes(ctx));
			return Arrays.asList(globalPreference);
		});
		if(!CollectionUtils.checkForValue(globalPreferences))
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load and resolve Document Types");
		return globalPreferences.get(0).getDocTypes();
	}

	@WCRAdmin
	public List<CustomProjectStatus> loadProjectStatuses(String userIdentity) {
		return resolve(EntityTypes.projectStatus, (ctx, idx) ->
				new ProjectStatusesDB().getAllCustomProjectStatuses(ctx, true, false));
	}

	@WCRAdmin
	public List<PushThroughconfig> loadWorkflowConnections(String userIdentity) {
		// Workflow connections go through resolve and are loaded with the flag set to true, while
		// loadPushthroughConfiguration reads the same DB with false and no indexing.
		return resolve(EntityTypes.workflowConnection, (ctx, idx) -> {
			Vector<PushThroughconfig> list = new Vector<>();
			idx.getInstance(PushThroughconfigDB.class).loadList(ctx, list, true);
			return list;
		});
	}

	@WCRAdmin
	public List<QATool> loadQATools(String userIdentity) {
		return resolve(EntityTypes.qaTool, (ctx, idx) -> {
			List<QATool> tools = new ArrayList<>();
			QAToolDB qaToolDB = new QAToolDB();
			qaToolDB.loadList(ctx, tools);
			return tools;
		});
	}

	@WCRAdmin
	public List<JMSBaseObject> loadTunnelClients(String userIdentity) {
		// Tunnel clients are loaded straight from JMSBaseObjectDB without dependency resolution.
		return EjbSetup.withContext(ctx -> {
			List<JMSBaseObject> list = new ArrayList<>();
			new JMSBaseObjectDB().loadList(ctx, list);
			return list;
		});
	}

	@WCRAdmin
	public ResolvedStructuredContentConfig loadStructuredContentConfig(String userIdentity) {
		List<GlobalPreferences> globalPreferences = resolve(EntityTypes.globalPreferences, (ctx, idx) -> {
			// The preference type is set after construction here rather than passed to the
			// constructor.
			GlobalPreferences globalPreference = new GlobalPreferences();
			globalPreference.setStructuredContentConfigs(getStructuredContentConfigs(ctx));
			globalPreference.setPreferenceType(GlobalPreferenceType.STRUCTURED_CONTENT_CONFIGURATION);
			return Arrays.asList(globalPreference);
		});
		if(!CollectionUtils.checkForValue(globalPreferences))
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load and resolve Structured Content Configurations");

		return globalPreferences.get(0).getStructuredContentConfigs();
	}

	@WCRAdmin
	public ResolvedPCMConfiguration loadPCMConfig(String userIdentity) {
		// The PCM configuration is not indexed; it combines profile defaults, all content
		// permissions and the PCM license flag into one object.
		return EjbSetup.withContext(ctx -> {
			ProfileDefault pd = new ProfileDefault();
			List<ContentPermission> contentPermissions = new ArrayList<ContentPermission>();
			new ContentPermissionDB().loadAll(ctx, contentPermissions);
			new ProfileDefaultDB().load(ctx, pd);
			ResolvedPCMConfiguration resolvedPCMConfig = new ResolvedPCMConfiguration(pd);
			resolvedPCMConfig.setHasPCMLicense(PCMLicense.hasLicense());
			resolvedPCMConfig.setHasTranslationKey();
			resolvedPCMConfig.setGlobalPermissionConfig(contentPermissions);
			return resolvedPCMConfig;
		});
	}

	@WCRAdmin
	public SSOSettings loadSSOSettings(String userIdentity) {
		return EjbSetup.withContext(ctx -> {
			SSOSystemConfig systemConfig = new SSOSystemConfig();
			new ProfileDefaultDB().load(ctx, systemConfig);
			// listInstances returns pairs, and only the left element of each, the instance config
			// record, is kept for the settings.
			List<SSOInstanceConfigRecord> ssoInstances = ssoBean.listInstances().stream().map(Pair::getLeft).collect(Collectors.toList());
			return new SSOSettings(systemConfig, ssoInstances);
		});
	}

	@WCRAdmin
	public NotificationSettings loadDefaultNotificationsSetup(String userIdentity) {
		return EjbSetup.withContext(ctx -> {
			// The same userIdentity is forwarded to the event bean; the profile defaults are then
			// read in this method's context.
			List<WcEvent> eventsList = eventBean.loadDefaultProjectEvents(userIdentity);
			ProfileDefault pd = getProfileDefault(ctx);
			return new NotificationSettings(pd, eventsList);
		});
	}

	@WCRAdmin
	public List<Accessor> loadAccessors(String userIdentity) {
		return EjbSetup.withContext(ctx -> new AccessorDB().loadAllAccessors(ctx));
	}

	@WCRAdmin
	public List<AccessorSetup> loadAccessorSetupConfiguration(String userIdentity) {
		return EjbSetup.withContext(ctx -> {
			// One resolver per call supplies the accessor loader used in the loop.
			ConfigResolver resolver = createResolver();
			List<AccessorSetup> accessorSetupList = new AccessorSetupDB().loadActiveAccessors(ctx);
			// Each active setup is updated in place: when getByID finds an accessor, the value
			// from useLocalizedDefaultAccessorName replaces the setup's accessor ID; when nothing
			// is found, the loaded ID stays.
			for (AccessorSetup as : accessorSetupList) {
				resolver.getAccessorLoader().getByID(ctx, as.getAccessorID(), IdGenerator::isIDFormat)
						.map(AccessorHumanReadableUtil::useLocalizedDefaultAccessorName)
						.ifPresent(as::setAccessorID);
			}
			return accessorSetupList;
		});
	}

	@WCRAdmin
	public List<PushThroughconfig> loadPushthroughConfiguration(String userIdentity) {
		return EjbSetup.withContext(ctx -> {
			Vector<PushThroughconfig> list = new Vector<>();
			// Unlike loadWorkflowConnections, this reads with the flag set to false and returns
			// the list without indexing.
			new PushThroughconfigDB().loadList(ctx, list, false);
			return list;
		});
	}

	@WCRAdmin
	public List<WcStatus> loadTaskStatuses(String userIdentity){
		return EjbSetup.withContext(ctx -> {
			List<WcStatus> statuses = new ArrayList<>();
			// The null filter argument is passed straight to loadStatusList, which fills the list
			// in place.
			new WcStatusMgrDB().loadStatusList(ctx, statuses, null);
			return statuses;
		});
	}

	@WCRAdmin
	public List<Menu> loadMenus(String userIdentity) {
		return resolve(EntityTypes.menu, (ctx, idx) -> {
			List<Menu> menus = new ArrayList<>();
			// Menus are loaded into the supplied list and then indexed by the menu handler in
			// resolve.
			new MenuListDB().loadList(ctx, menus, null);
			return menus;
		});
	}

	@WCRAdmin
	public List<Icon> loadIcons(String userIdentity) {
		// Icons are returned as loaded, with no indexing.
		return EjbSetup.withContext(ctx -> new IconDB().loadAllIcons(ctx));
	}

	/**
	 * Only SEVERE failures are logged; the id flag chooses both the label and whether each
	 * target's ID or key is printed. With two severe failures on targets x and y and id true, the
	 * message is "Failed to retrieve entities by ID: " followed by "\nSEVERE : x\nSEVERE : y".
	 */
	private static void logIndexWarnings(TripleMap<EntityType, String, FailedLookup> warnings, boolean id) {
		// An empty map returns early; a map holding only non-severe failures also logs nothing,
		// because the builder stays empty.
		if(warnings.isEmpty()) return;
		StringBuilder b = new StringBuilder();
		warnings.values().filter(f -> f.getLevel() == FailedLookup.Level.SEVERE).forEach(failed -> {
			b.append('\n').append(failed.getLevel()).append(" : ").append(id ? failed.getTarget().getId() : failed.getTarget().getKey());
		});
		if(b.length() > 0) {
			// The supplier form builds the message only if the warning level is enabled.
			logger.warning(() -> "Failed to retrieve entities by " + (id ? "ID" : "Key") + ": " + b.toString());
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static <T> List<T> resolve(EntityTypeHandler<T> handler, LoadDataFunction<T> fn, EntityTypeHandler<?>... handlers) {

		return EjbSetup.withContext(ctx -> {

			// Indexing is limited to the main handler plus any extra handlers, and the options are
			// set lenient.
			Options options = new Options();
			options.addLimitedDependencies(handler);
			options.addLimitedDependencies(handlers);
			options.setLenient();

			// The indexer reads through the same context as the loader, so all queries share it.
			DependencyIndexer indexer = new DependencyIndexer(new DBBackedIndexerModule(ctx, new Operator("00001_0000000001")), options);
			// The listener is created before the loader runs or any object is indexed.
			indexer.createListener(ResolverIndexListener.class);

			List<T> objects = fn.apply(ctx, indexer);

			// preload data for all objects!
			for(T obj : objects) {
				handler.preloadData(obj, indexer);
			}

			for(T obj : objects) {
				// A failure on one object does not stop the rest: it is recorded as a SEVERE
				// failed lookup on that object's reference and logged with its stack trace.
				try {
					handler.index(obj, indexer);
				} catch (Exception e) {
					indexer.failedLookup(handler.reference(obj), null, FailedLookup.Level.SEVERE);
					logger.log(Level.SEVERE, "Failed to process data", e);
				}
			}

			// Failures found by ID and by key are kept apart and reported in separate messages.
			logIndexWarnings(indexer.getFailedIds(), true);
			logIndexWarnings(indexer.getFailedKeys(), false);

			return objects;
		});
	}

	/**
	 * Shared by general preferences, notification setup and PDF download options; the resolved
	 * object is filled in place by ProfileDefaultDB.
	 */
	private ResolvedProfileDefault getProfileDefault(final AppContext ctx) throws SQLException {
		ResolvedProfileDefault profDefault = new ResolvedProfileDefault();
		new ProfileDefaultDB().load(ctx, profDefault);
		return profDefault;
	}

	private DocumentTypeSettings getDocumentTypes(AppContext ctx) throws SQLException {
		// The document type list comes from the doctype bean using the caller's context, and the
		// system config is loaded separately.
		List<DocTypeWrapper> docTypes = doctypeBean.getDocTypeConfiguration(ctx);
		DocTypeSystemConfig systemConfig = new DocTypeSystemConfig();
		new ProfileDefaultDB().load(ctx, systemConfig);
		return new DocumentTypeSettings(systemConfig, docTypes);
	}

	private ResolvedStructuredContentConfig getStructuredContentConfigs(AppContext ctx) throws SQLException {
		ProfileDefault profileDefaults = new ProfileDefault();
		// The resolved config wraps a fresh, empty ProfileDefault, and ProfileDefaultDB then fills
		// the config object itself before the license flag is set.
		ResolvedStructuredContentConfig scmConfigs = new ResolvedStructuredContentConfig(profileDefaults);
		ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
		profileDefaultDB.load(ctx, scmConfigs);
		scmConfigs.setStructContentLicense(StructuredContentLicense.hasLicense());
		return scmConfigs;
	}

	private PasswordSettings getPasswordSettings(final AppContext ctx) throws SQLException {
		PasswordSettings passwordSettings = new PasswordSettings();
		PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();
		// PasswordSettingsDB fills the new settings object in place.
		passwordSettingsDB.load(ctx, passwordSettings);
		return passwordSettings;
	}

	private PDFDownloadOptions getPDFDownloadOptions(final AppContext ctx) throws SQLException {
		ResolvedProfileDefault pd = new ResolvedProfileDefault();
		// The approval stamp settings come from the profile defaults, and the proof report
		// settings come from the blob stored under the PDF_DOWNLOAD_OPTIONS default name.
		pd.setApprovalStampSettings(getProfileDefault(ctx));
		ProfileDefaultBlob proofReportSettings = new ProfileDefaultBlobDB().findByDefaultName(ctx, ProfileDefaultBlob.DefaultName.PDF_DOWNLOAD_OPTIONS);
		return new PDFDownloadOptions(pd, proofReportSettings);
	}
}

/*
 * Builds one handler per entity type while the class initializes, configures each through a fluent
 * chain, and then records it in a map keyed by EntityType and in a list kept in declaration order.
 * Lookup by type reads the map. Lookup by object or by class scans the list and takes the first
 * match, so the order of the field declarations decides which handler wins when data classes
 * overlap. The static visit methods pass a reference to the handler of its type, which finds the
 * entity among visited nodes or loads and indexes it. Every handler is given a loader; indexers,
 * savers, resolvers and comparators are set only where listed.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.filestore.Accessor;
import com.dorviza.webcenter.filestore.AccessorSetup;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.graph.data.ResolvedCategory;
import com.dorviza.webcenter.graph.data.ResolvedDashboard;
import com.dorviza.webcenter.graph.data.ResolvedFolder;
import com.dorviza.webcenter.graph.data.ResolvedGroup;
import com.dorviza.webcenter.graph.data.ResolvedList;
import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.data.ResolvedTaskType;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.indexer.LanguageIndexer;
import com.dorviza.webcenter.graph.indexer.JavascriptRuleIndexer;
import com.dorviza.webcenter.graph.indexer.WorkspaceIndexer;
import com.dorviza.webcenter.graph.indexer.UserIndexer;
import com.dorviza.webcenter.graph.indexer.RoleIndexer;
import com.dorviza.webcenter.graph.indexer.DAMConnectionIndexer;
import com.dorviza.webcenter.graph.indexer.ReportIndexer;
import com.dorviza.webcenter.graph.indexer.WorkflowConnectionIndexer;
import com.dorviza.webcenter.graph.indexer.LocationIndexer;
import com.dorviza.webcenter.graph.indexer.CompanyIndexer;
import com.dorviza.webcenter.graph.indexer.CharacteristicIndexer;
import com.dorviza.webcenter.graph.indexer.AttributeIndexer;
import com.dorviza.webcenter.graph.indexer.CategoryIndexer;
import com.dorviza.webcenter.graph.indexer.DashboardIndexer;
import com.dorviza.webcenter.graph.indexer.DocumentIndexer;
import com.dorviza.webcenter.graph.indexer.DocumentVersionIndexer;
import com.dorviza.webcenter.graph.indexer.FolderIndexer;
import com.dorviza.webcenter.graph.indexer.GlobalPreferenceIndexer;
import com.dorviza.webcenter.graph.indexer.GroupIndexer;
import com.dorviza.webcenter.graph.indexer.IconIndexer;
import com.dorviza.webcenter.graph.indexer.ListIndexer;
import com.dorviza.webcenter.graph.indexer.MenuIndexer;
import com.dorviza.webcenter.graph.indexer.NamedConfigurationIndexer;
import com.dorviza.webcenter.graph.indexer.ProjectIndexer;
import com.dorviza.webcenter.graph.indexer.ProjectStatusIndexer;
import com.dorviza.webcenter.graph.indexer.RestrictedSetIndexer;
import com.dorviza.webcenter.graph.indexer.SavedSearchIndexer;
import com.dorviza.webcenter.graph.indexer.SavedSearchVisibilityIndexer;
import com.dorviza.webcenter.graph.indexer.TaskIndexer;
import com.dorviza.webcenter.graph.indexer.TaskStatusIndexer;
import com.dorviza.webcenter.graph.indexer.TaskTypeIndexer;
import com.dorviza.webcenter.graph.indexer.TemplateIndexer;
import com.dorviza.webcenter.graph.indexlistener.ResolverIndexListener;
import com.dorviza.webcenter.graph.loader.IAccessorLoader;
import com.dorviza.webcenter.graph.loader.IAccessorSetupLoader;
import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.graph.loader.IAttributeUnitLoader;
import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.graph.loader.ICompanyLoader;
import com.dorviza.webcenter.graph.loader.IDAMConnectionLoader;
import com.dorviza.webcenter.graph.loader.IDashboardLoader;
import com.dorviza.webcenter.graph.loader.IDashboardScriptLoader;
import com.dorviza.webcenter.graph.loader.IDocumentLoader;
import com.dorviza.webcenter.graph.loader.IDocumentVersionLoader;
import com.dorviza.webcenter.graph.loader.IExternalDocumentLoader;
import com.dorviza.webcenter.graph.loader.IFilePointerLoader;
import com.dorviza.webcenter.graph.loader.IFolderLoader;
import com.dorviza.webcenter.graph.loader.IGlobalPreferencesLoader;
import com.dorviza.webcenter.graph.loader.IGroupLoader;
import com.dorviza.webcenter.graph.loader.IIconLoader;
import com.dorviza.webcenter.graph.loader.IJavascriptRuleLoader;
import com.dorviza.webcenter.graph.loader.IListLoader;
import com.dorviza.webcenter.graph.loader.ILocationLoader;
import com.dorviza.webcenter.graph.loader.IMenuLoader;
import com.dorviza.webcenter.graph.loader.INamedConfigurationLoader;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.graph.loader.IProjectStatusLoader;
import com.dorviza.webcenter.graph.loader.IQAToolLoader;
import com.dorviza.webcenter.graph.loader.IReportLoader;
import com.dorviza.webcenter.graph.loader.IRestrictedSetLoader;
import com.dorviza.webcenter.graph.loader.IRoleLoader;
import com.dorviza.webcenter.graph.loader.ISavedSearchLoader;
import com.dorviza.webcenter.graph.loader.ISavedSearchVisibilityLoader;
import com.dorviza.webcenter.graph.loader.ITaskLoader;
import com.dorviza.webcenter.graph.loader.ITaskStatusLoader;
import com.dorviza.webcenter.graph.loader.ITaskTypeLoader;
import com.dorviza.webcenter.graph.loader.ITemplateLoader;
import com.dorviza.webcenter.graph.loader.ITextContentLanguageLoader;
import com.dorviza.webcenter.graph.loader.IUserLoader;
import com.dorviza.webcenter.graph.loader.IWorkflowConnectionLoader;
import com.dorviza.webcenter.graph.loader.IWorkspaceLoader;
import com.dorviza.webcenter.graph.saver.IAttributeSaver;
import com.dorviza.webcenter.graph.saver.ICategorySaver;
import com.dorviza.webcenter.graph.saver.ICharacteristicSaver;
import com.dorviza.webcenter.graph.saver.ICompanySaver;
import com.dorviza.webcenter.graph.saver.IDAMConnectionSaver;
import com.dorviza.webcenter.graph.saver.IDashboardSaver;
import com.dorviza.webcenter.graph.saver.IDashboardScriptSaver;
import com.dorviza.webcenter.graph.saver.IDocumentSaver;
import com.dorviza.webcenter.graph.saver.IDocumentVersionSaver;
import com.dorviza.webcenter.graph.saver.IFolderSaver;
import com.dorviza.webcenter.graph.saver.IGlobalPreferencesSaver;
import com.dorviza.webcenter.graph.saver.IGroupSaver;
import com.dorviza.webcenter.graph.saver.IIconSaver;
import com.dorviza.webcenter.graph.saver.IJavascriptRuleSaver;
import com.dorviza.webcenter.graph.saver.IListSaver;
import com.dorviza.webcenter.graph.saver.ILocationSaver;
import com.dorviza.webcenter.graph.saver.IMenuSaver;
import com.dorviza.webcenter.graph.saver.INamedConfigurationSaver;
import com.dorviza.webcenter.graph.saver.IProjectSaver;
import com.dorviza.webcenter.graph.saver.IProjectStatusSaver;
import com.dorviza.webcenter.graph.saver.IQAToolSaver;
import com.dorviza.webcenter.graph.saver.IReportSaver;
import com.dorviza.webcenter.graph.saver.IRestrictedSetSaver;
import com.dorviza.webcenter.graph.saver.IRoleSaver;
import com.dorviza.webcenter.graph.saver.ISavedSearchSaver;
import com.dorviza.webcenter.graph.saver.ITaskSaver;
import com.dorviza.webcenter.graph.saver.ITaskStatusSaver;
import com.dorviza.webcenter.graph.saver.ITaskTypeSaver;
import com.dorviza.webcenter.graph.saver.ITemplateSaver;
import com.dorviza.webcenter.graph.saver.ITextContentLanguageSaver;
import com.dorviza.webcenter.graph.saver.IUserSaver;
import com.dorviza.webcenter.graph.saver.IWorkflowConnectionSaver;
import com.dorviza.webcenter.graph.saver.IWorkspaceSaver;
import com.dorviza.webcenter.javascript.JavaScriptScript;
import com.dorviza.webcenter.migration.compare.AttributeComparison;
import com.dorviza.webcenter.migration.compare.ConfigListComparison;
import com.dorviza.webcenter.migration.compare.GlobalPreferencesListComparison;
import com.dorviza.webcenter.migration.compare.MenuListComparison;
import com.dorviza.webcenter.migration.compare.NamedConfigurationComparison;
import com.dorviza.webcenter.migration.compare.ProjectListComparison;
import com.dorviza.webcenter.migration.compare.WcListComparison;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.viewer.Workspace;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * The handler of each entity type of the graph, under the names callers use, and the lookups of a
 * handler by type, by object and by class.
 */
public final class EntityTypes {

	/**
	 * Both collections must stay declared above the first handler field: static initializers run
	 * top to bottom, and each handler field calls register, which would hit a null map or list if
	 * they came later.
	 */
	private static final Map<EntityType, EntityTypeHandler<?>> byType = new EnumMap<>(EntityType.class);
	/** Subclasses before their base classes, so that an object finds its most specific handler. */
	private static final List<EntityTypeHandler<?>> byClass = new ArrayList<>();

	/**
	 * The pattern for most types: the name is the key, and there is a loader, an indexer (which
	 * gives the entity its dependencies), a saver, and a resolver run on visited data.
	 */
	public static final EntityTypeHandler<Characteristic> characteristic = register(
			new EntityTypeHandler<>(EntityType.CHARACTERISTIC, Characteristic.class, Characteristic::new, Characteristic::getName), h -> h
					.loader(ICharacteristicLoader.class).indexer(CharacteristicIndexer.class).saver(ICharacteristicSaver.class)
					.resolver(ResolverIndexListener::handleCharacteristic));

	/**
	 * A resolved handler, so newInstance yields a ResolvedCategory and getResolvedObjectClass
	 * reports that class, while isInstance and cast still accept any Category.
	 */
	public static final EntityTypeResolvedHandler<Category, ResolvedCategory> category = register(
			new EntityTypeResolvedHandler<>(EntityType.CATEGORY, Category.class, ResolvedCategory.class, ResolvedCategory::new, Category::getName), h -> h
					.loader(ICategoryLoader.class).indexer(CategoryIndexer.class).saver(ICategorySaver.class)
					.resolver(ResolverIndexListener::handleCategory));

	/**
	 * One of six handlers with a comparator (attribute, list, global preferences, project, named
	 * configuration, menu); hasComparator is false for all others, and getComparison must not be
	 * called on them.
	 */
	public static final EntityTypeHandler<Attribute> attribute = register(
			new EntityTypeHandler<>(EntityType.ATTRIBUTE, Attribute.class, Attribute::new, Attribute::getName), h -> h
					.loader(IAttributeLoader.class).indexer(AttributeIndexer.class).saver(IAttributeSaver.class)
					.resolver(ResolverIndexListener::handleAttribute)
					.comparator(ConfigListComparison.of(EntityType.ATTRIBUTE, Attribute::getName, AttributeComparison::new, AttributeComparison.fields)));

	/**
	 * Only a loader is set, so index adds and visits the node without dependency handling,
	 * getSaverClass is null, and resolve leaves the data as loaded.
	 */
	public static final EntityTypeHandler<AttributeUnit> attributeUnit = register(
			new EntityTypeHandler<>(EntityType.ATTRIBUTE_UNIT, AttributeUnit.class, AttributeUnit::new, AttributeUnit::getName), h -> h
					.loader(IAttributeUnitLoader.class));

	/**
	 * Configured like characteristic: keyed by name, with loader, indexer, saver and resolver.
	 */
	public static final EntityTypeHandler<RestrictedSet> restrictedSet = register(
			new EntityTypeHandler<>(EntityType.RESTRICTED_SET, RestrictedSet.class, RestrictedSet::new, RestrictedSet::getName), h -> h
					.loader(IRestrictedSetLoader.class).indexer(RestrictedSetIndexer.class).saver(IRestrictedSetSaver.class)
					.resolver(ResolverIndexListener::handleRestrictedSet));

	/**
	 * The key is the task type name rather than a getName value, so tryVisitKey and
	 * linkTargetByKey match on that name.
	 */
	public static final EntityTypeResolvedHandler<WcTaskType, ResolvedTaskType> taskType = register(
			new EntityTypeResolvedHandler<>(EntityType.TASK_TYPE, WcTaskType.class, ResolvedTaskType.class, ResolvedTaskType::new, WcTaskType::getTaskTypeName), h -> h
					.loader(ITaskTypeLoader.class).indexer(TaskTypeIndexer.class).saver(ITaskTypeSaver.class)
					.resolver(ResolverIndexListener::handleTaskType));

	/**
	 * Configured like characteristic, keyed by the company name.
	 */
	public static final EntityTypeHandler<Company> company = register(
			new EntityTypeHandler<>(EntityType.COMPANY, Company.class, Company::new, Company::getName), h -> h
					.loader(ICompanyLoader.class).indexer(CompanyIndexer.class).saver(ICompanySaver.class)
					.resolver(ResolverIndexListener::handleCompany));

	/**
	 * Configured like characteristic, keyed by the location name.
	 */
	public static final EntityTypeHandler<Location> location = register(
			new EntityTypeHandler<>(EntityType.LOCATION, Location.class, Location::new, Location::getName), h -> h
					.loader(ILocationLoader.class).indexer(LocationIndexer.class).saver(ILocationSaver.class)
					.resolver(ResolverIndexListener::handleLocation));

	/**
	 * Keyed by the status name, which is what key lookups and EntityReference keys for task
	 * statuses carry.
	 */
	public static final EntityTypeHandler<WcStatus> taskStatus = register(
			new EntityTypeHandler<>(EntityType.TASK_STATUS, WcStatus.class, WcStatus::new, WcStatus::getStatusName), h -> h
					.loader(ITaskStatusLoader.class).indexer(TaskStatusIndexer.class).saver(ITaskStatusSaver.class)
					.resolver(ResolverIndexListener::handleTaskStatus));

	/**
	 * The data class is PushThroughconfig; getHandler(PushThroughconfig.class) and getHandler on
	 * such an object both resolve to this workflow connection handler.
	 */
	public static final EntityTypeHandler<PushThroughconfig> workflowConnection = register(
			new EntityTypeHandler<>(EntityType.WORKFLOW_CONNECTION, PushThroughconfig.class, PushThroughconfig::new, PushThroughconfig::getName), h -> h
					.loader(IWorkflowConnectionLoader.class).indexer(WorkflowConnectionIndexer.class).saver(IWorkflowConnectionSaver.class)
					.resolver(ResolverIndexListener::handleWorkflowConnection));

	/**
	 * The data class is CustomProjectStatus, keyed by its status name, with the full set of
	 * loader, indexer, saver and resolver.
	 */
	public static final EntityTypeHandler<CustomProjectStatus> projectStatus = register(
			new EntityTypeHandler<>(EntityType.PROJECT_STATUS, CustomProjectStatus.class, CustomProjectStatus::new, CustomProjectStatus::getStatusName), h -> h
					.loader(IProjectStatusLoader.class).indexer(ProjectStatusIndexer.class).saver(IProjectStatusSaver.class)
					.resolver(ResolverIndexListener::handleCustomProjectStatus));

	/**
	 * Configured like characteristic, keyed by the report name.
	 */
	public static final EntityTypeHandler<WcReport> report = register(
			new EntityTypeHandler<>(EntityType.REPORT, WcReport.class, WcReport::new, WcReport::getName), h -> h
					.loader(IReportLoader.class).indexer(ReportIndexer.class).saver(IReportSaver.class)
					.resolver(ResolverIndexListener::handleReport));

	/**
	 * Configured like characteristic, keyed by the connection name.
	 */
	public static final EntityTypeHandler<DAMConnection> damConnection = register(
			new EntityTypeHandler<>(EntityType.DAM_CONNECTION, DAMConnection.class, DAMConnection::new, DAMConnection::getName), h -> h
					.loader(IDAMConnectionLoader.class).indexer(DAMConnectionIndexer.class).saver(IDAMConnectionSaver.class)
					.resolver(ResolverIndexListener::handleDAMConnection));

	/**
	 * No indexer and no resolver: indexing only adds and visits the node. The saver is set, so
	 * instances can still be saved.
	 */
	public static final EntityTypeHandler<QATool> qaTool = register(
			new EntityTypeHandler<>(EntityType.QA_TOOL, QATool.class, QATool::new, QATool::getName), h -> h
					.loader(IQAToolLoader.class).saver(IQAToolSaver.class));

	/**
	 * Configured like characteristic, keyed by the saved search name.
	 */
	public static final EntityTypeHandler<SavedSearch> savedSearch = register(
			new EntityTypeHandler<>(EntityType.SAVED_SEARCH, SavedSearch.class, SavedSearch::new, SavedSearch::getName), h -> h
					.loader(ISavedSearchLoader.class).indexer(SavedSearchIndexer.class).saver(ISavedSearchSaver.class)
					.resolver(ResolverIndexListener::handleSavedSearch));

	/**
	 * The key getter is null, so key() returns null and references carry no key. A reference whose
	 * id is not in id format therefore falls to tryVisitKey with a null key, which returns empty.
	 * No saver is set.
	 */
	public static final EntityTypeHandler<SavedSearchVisibility> savedSearchVisibility = register(
			new EntityTypeHandler<>(EntityType.SAVED_SEARCH_VISIBILITY, SavedSearchVisibility.class, SavedSearchVisibility::new, null), h -> h
					.loader(ISavedSearchVisibilityLoader.class).indexer(SavedSearchVisibilityIndexer.class)
					.resolver(ResolverIndexListener::handleSavedSearchVisibility));

	/**
	 * A resolved handler: new instances are ResolvedDashboard objects, and castResolved succeeds
	 * only on those.
	 */
	public static final EntityTypeResolvedHandler<Dashboard, ResolvedDashboard> dashboard = register(
			new EntityTypeResolvedHandler<>(EntityType.DASHBOARD, Dashboard.class, ResolvedDashboard.class, ResolvedDashboard::new, Dashboard::getName), h -> h
					.loader(IDashboardLoader.class).indexer(DashboardIndexer.class).saver(IDashboardSaver.class)
					.resolver(ResolverIndexListener::handleDashboard));

	/**
	 * Loader and saver only; without an indexer, index just adds and visits the node.
	 */
	public static final EntityTypeHandler<DashboardScript> dashboardScript = register(
			new EntityTypeHandler<>(EntityType.DASHBOARD_SCRIPT, DashboardScript.class, DashboardScript::new, DashboardScript::getName), h -> h
					.loader(IDashboardScriptLoader.class).saver(IDashboardScriptSaver.class));

	/**
	 * The factory is null, so newInstance throws UnsupportedOperationException for this type. It
	 * has no indexer and no saver, only loading and resolving.
	 */
	public static final EntityTypeHandler<Accessor> accessor = register(
			new EntityTypeHandler<>(EntityType.ACCESSOR, Accessor.class, null, Accessor::getName), h -> h
					.loader(IAccessorLoader.class)
					.resolver(ResolverIndexListener::handleAccessor));

	/**
	 * No key getter: key() is null, so lookups can only go by id. It has a loader and a resolver,
	 * but no indexer or saver.
	 */
	public static final EntityTypeHandler<AccessorSetup> accessorSetup = register(
			new EntityTypeHandler<>(EntityType.ACCESSOR_SETUP, AccessorSetup.class, AccessorSetup::new, null), h -> h
					.loader(IAccessorSetupLoader.class)
					.resolver(ResolverIndexListener::handleAccessorSetup));

	/**
	 * Keyed by the file name instead of a display name, so key lookups for icons compare file
	 * names.
	 */
	public static final EntityTypeHandler<Icon> icon = register(
			new EntityTypeHandler<>(EntityType.ICON, Icon.class, Icon::new, Icon::getFileName), h -> h
					.loader(IIconLoader.class).indexer(IconIndexer.class).saver(IIconSaver.class)
					.resolver(ResolverIndexListener::handleIcon));

	/**
	 * Combines a resolved handler (new instances are ResolvedList) with a config list comparator
	 * built on the list name.
	 */
	public static final EntityTypeResolvedHandler<WcList, ResolvedList> list = register(
			new EntityTypeResolvedHandler<>(EntityType.LIST, WcList.class, ResolvedList.class, ResolvedList::new, WcList::getName), h -> h
					.loader(IListLoader.class).indexer(ListIndexer.class).saver(IListSaver.class)
					.resolver(ResolverIndexListener::handleList)
					.comparator(ConfigListComparison.of(EntityType.LIST, WcList::getName, WcListComparison::new, WcListComparison.fields)));

	/**
	 * No resolver, so visited preferences stay as loaded. getEventTypes returns the dedicated
	 * event type only for this handler's type. Its comparator is a plain constructor reference
	 * rather than one built by ConfigListComparison.of.
	 */
	public static final EntityTypeHandler<GlobalPreferences> globalPreferences = register(
			new EntityTypeHandler<>(EntityType.GLOBAL_PREFERENCES, GlobalPreferences.class, GlobalPreferences::new, GlobalPreferences::getName), h -> h
					.loader(IGlobalPreferencesLoader.class).indexer(GlobalPreferenceIndexer.class).saver(IGlobalPreferencesSaver.class)
					.comparator(GlobalPreferencesListComparison::new));

	/** Declared before project: a template is also a project. */
	public static final EntityTypeResolvedHandler<Template, ResolvedTemplate> template = register(
			new EntityTypeResolvedHandler<>(EntityType.TEMPLATE, Template.class, ResolvedTemplate.class, ResolvedTemplate::new, Template::getName), h -> h
					.loader(ITemplateLoader.class).indexer(TemplateIndexer.class).saver(ITemplateSaver.class)
					.resolver(ResolverIndexListener::handleTemplate));

	/**
	 * The filter rejects Template objects, so isInstance and cast on a template are false or empty
	 * here even though its class passes the class check. getHandler(Class) applies no filter, so
	 * it relies on template being registered first. Project is also one of the types with a
	 * comparator.
	 */
	public static final EntityTypeResolvedHandler<Project, ResolvedProject> project = register(
			new EntityTypeResolvedHandler<>(EntityType.PROJECT, Project.class, ResolvedProject.class, ResolvedProject::new, Project::getName), h -> h
					.filter(data -> !(data instanceof Template))
					.loader(IProjectLoader.class).indexer(ProjectIndexer.class).saver(IProjectSaver.class)
					.resolver(ResolverIndexListener::handleProject)
					.comparator(ProjectListComparison::new));

	/**
	 * Configured like characteristic, keyed by the document name.
	 */
	public static final EntityTypeHandler<Document> document = register(
			new EntityTypeHandler<>(EntityType.DOCUMENT, Document.class, Document::new, Document::getName), h -> h
					.loader(IDocumentLoader.class).indexer(DocumentIndexer.class).saver(IDocumentSaver.class)
					.resolver(ResolverIndexListener::handleDocument));

	/**
	 * No key getter: a document version is reachable only by an id in id format. A key lookup gets
	 * a null key and returns empty.
	 */
	public static final EntityTypeHandler<DocVersion> documentVersion = register(
			new EntityTypeHandler<>(EntityType.DOCUMENT_VERSION, DocVersion.class, DocVersion::new, null), h -> h
					.loader(IDocumentVersionLoader.class).indexer(DocumentVersionIndexer.class).saver(IDocumentVersionSaver.class)
					.resolver(ResolverIndexListener::handleDocumentVersion));

	/**
	 * DocumentDAMLink objects with no key, loaded and resolved only; index adds the node with no
	 * dependency handling, and there is no saver.
	 */
	public static final EntityTypeHandler<DocumentDAMLink> externalDocument = register(
			new EntityTypeHandler<>(EntityType.EXTERNAL_DOCUMENT, DocumentDAMLink.class, DocumentDAMLink::new, null), h -> h
					.loader(IExternalDocumentLoader.class)
					.resolver(ResolverIndexListener::handleExternalDocument));

	/**
	 * A resolved handler: new instances are ResolvedFolder objects, keyed by the folder name.
	 */
	public static final EntityTypeResolvedHandler<Folder, ResolvedFolder> folder = register(
			new EntityTypeResolvedHandler<>(EntityType.FOLDER, Folder.class, ResolvedFolder.class, ResolvedFolder::new, Folder::getName), h -> h
					.loader(IFolderLoader.class).indexer(FolderIndexer.class).saver(IFolderSaver.class)
					.resolver(ResolverIndexListener::handleFolder));

	/**
	 * Loader only, keyed by name; there is no indexer, saver or resolver.
	 */
	public static final EntityTypeHandler<FilePointer> filePointer = register(
			new EntityTypeHandler<>(EntityType.FILE_POINTER, FilePointer.class, FilePointer::new, FilePointer::getName), h -> h
					.loader(IFilePointerLoader.class));

	/**
	 * Tasks (ProjectWcTask) have no key, so every lookup must go by id. Otherwise it has the full
	 * set of loader, indexer, saver and resolver.
	 */
	public static final EntityTypeHandler<ProjectWcTask> task = register(
			new EntityTypeHandler<>(EntityType.TASK, ProjectWcTask.class, ProjectWcTask::new, null), h -> h
					.loader(ITaskLoader.class).indexer(TaskIndexer.class).saver(ITaskSaver.class)
					.resolver(ResolverIndexListener::handleTask));

	/** Roles and groups share the Group class; the role flag tells them apart. */
	public static final EntityTypeResolvedHandler<Group, ResolvedGroup> group = register(
			new EntityTypeResolvedHandler<>(EntityType.GROUP, Group.class, ResolvedGroup.class, ResolvedGroup::new, Group::getName), h -> h
					.filter(data -> !((Group) data).isRole())
					.loader(IGroupLoader.class).indexer(GroupIndexer.class).saver(IGroupSaver.class)
					.resolver(ResolverIndexListener::handleGroup));

	/**
	 * Uses newRole instead of ResolvedGroup::new as its factory: an object from the plain
	 * constructor would fail this filter and match group instead. The Group cast in the filter is
	 * only reached after isInstance has confirmed the class, because the && check stops first. By
	 * class, Group.class resolves to group, which is registered earlier, so only an object lookup
	 * can reach this handler.
	 */
	public static final EntityTypeResolvedHandler<Group, ResolvedGroup> role = register(
			new EntityTypeResolvedHandler<>(EntityType.ROLE, Group.class, ResolvedGroup.class, EntityTypes::newRole, Group::getName), h -> h
					.filter(data -> ((Group) data).isRole())
					.loader(IRoleLoader.class).indexer(RoleIndexer.class).saver(IRoleSaver.class)
					.resolver(ResolverIndexListener::handleRole));

	/**
	 * Configured like characteristic, keyed by the user name.
	 */
	public static final EntityTypeHandler<User> user = register(
			new EntityTypeHandler<>(EntityType.USER, User.class, User::new, User::getName), h -> h
					.loader(IUserLoader.class).indexer(UserIndexer.class).saver(IUserSaver.class)
					.resolver(ResolverIndexListener::handleUser));

	/**
	 * Its comparator is built the same way as for attribute and list, from the type, the name
	 * getter and the comparison's field set.
	 */
	public static final EntityTypeHandler<NamedConfiguration> namedConfiguration = register(
			new EntityTypeHandler<>(EntityType.NAMED_CONFIGURATION, NamedConfiguration.class, NamedConfiguration::new, NamedConfiguration::getName), h -> h
					.loader(INamedConfigurationLoader.class).indexer(NamedConfigurationIndexer.class).saver(INamedConfigurationSaver.class)
					.resolver(ResolverIndexListener::handleNamedConfiguration)
					.comparator(ConfigListComparison.of(EntityType.NAMED_CONFIGURATION, NamedConfiguration::getName, NamedConfigurationComparison::new,
							NamedConfigurationComparison.fields)));

	/**
	 * Loader, indexer and saver, but no resolver, so resolve leaves visited workspaces unchanged.
	 */
	public static final EntityTypeHandler<Workspace> workspace = register(
			new EntityTypeHandler<>(EntityType.WORKSPACE, Workspace.class, Workspace::new, Workspace::getName), h -> h
					.loader(IWorkspaceLoader.class).indexer(WorkspaceIndexer.class).saver(IWorkspaceSaver.class));

	/**
	 * Like workspace: no resolver is set, keyed by the script name.
	 */
	public static final EntityTypeHandler<JavaScriptScript> javascriptRule = register(
			new EntityTypeHandler<>(EntityType.JAVASCRIPT_RULE, JavaScriptScript.class, JavaScriptScript::new, JavaScriptScript::getName), h -> h
					.loader(IJavascriptRuleLoader.class).indexer(JavascriptRuleIndexer.class).saver(IJavascriptRuleSaver.class));

	/**
	 * Keyed by the menu name, with a comparator and no resolver.
	 */
	public static final EntityTypeHandler<Menu> menu = register(
			new EntityTypeHandler<>(EntityType.MENU, Menu.class, Menu::new, Menu::getMenuName), h -> h
					.loader(IMenuLoader.class).indexer(MenuIndexer.class).saver(IMenuSaver.class)
					.comparator(MenuListComparison::new));

	/** Languages are not stored objects: the language code is their id, the descriptor their key. */
	public static final EntityTypeHandler<TextContentLanguage> language = register(
			new EntityTypeHandler<>(EntityType.LANGUAGE, TextContentLanguage.class, TextContentLanguage::new, TextContentLanguage::getDescriptor), h -> h
					.id(TextContentLanguage::getLanguageCode)
					.loader(ITextContentLanguageLoader.class).indexer(LanguageIndexer.class).saver(ITextContentLanguageSaver.class));

	/**
	 * Only holds static handlers and lookups; no instances are made.
	 */
	private EntityTypes() {
	}

	/**
	 * Returns the handler it was given with its own type H, so a field keeps the resolved handler
	 * type and callers can use castResolved.
	 */
	private static <H extends EntityTypeHandler<?>> H register(H handler, Consumer<H> configuration) {
		// Configuration runs before the handler is published in either collection, so lookups
		// never see a half-configured handler.
		configuration.accept(handler);
		// One entry per EntityType; a second handler for the same type would replace the first
		// here while both stay in byClass.
		byType.put(handler.type(), handler);
		// Append order is declaration order, which is the order getHandler(Object) and
		// getHandler(Class) scan in.
		byClass.add(handler);
		return handler;
	}

	/**
	 * Factory for the role handler, so newInstance yields an object the role filter accepts.
	 */
	private static ResolvedGroup newRole() {
		ResolvedGroup role = new ResolvedGroup();
		// Without this flag the new object would fail the role filter and be taken for a group.
		role.setIsRole(true);
		return role;
	}

	/**
	 * Null when no handler is registered for the type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> EntityTypeHandler<T> getHandler(EntityType type) {
		// EnumMap lookup; a type with no registered handler gives null. T is whatever the caller
		// expects, unchecked.
		return (EntityTypeHandler<T>) byType.get(type);
	}

	/**
	 * The handler of the type the object belongs to.
	 */
	@SuppressWarnings("unchecked")
	public static <T> EntityTypeHandler<T> getHandler(Object data) {
		// Linear scan in registration order; the first handler whose class and filter both accept
		// the object wins. A Template object, for example, reaches template before project.
		for (EntityTypeHandler<?> handler : byClass) {
			if (handler.isInstance(data)) {
				return (EntityTypeHandler<T>) handler;
			}
		}
		// Reached when no handler accepts the object. For null data every isInstance call is
		// false, so the message reports null as the class.
		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
				String.format("No entity type is known for %s", data == null ? null : data.getClass().getName()));
	}

	/**
	 * The first handler whose data class is the given class or one of its base classes.
	 */
	@SuppressWarnings("unchecked")
	public static <T> EntityTypeHandler<T> getHandler(Class<?> dataClass) {
		// Only the class is tested, not the instance filters. Group.class or ResolvedGroup.class
		// returns the group handler, because it comes before role, and a subclass maps to the
		// first registered handler of a base class.
		for (EntityTypeHandler<?> handler : byClass) {
			if (handler.getDataClass().isAssignableFrom(dataClass)) {
				return (EntityTypeHandler<T>) handler;
			}
		}
		// For example, a class that no registered data class is assignable from, such as String,
		// ends here.
		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
				String.format("No entity type is known for the class %s", dataClass.getName()));
	}

	/**
	 * Visits the entity of the reference, by id or else by key, through the handler of its type.
	 */
	public static Optional<EntityReference> tryVisit(EntityReference reference, DependencyIndexer indexer) {
		// The handler is chosen by the type stored in the reference. A type without a registered
		// handler gets null from getHandler, so callers must pass registered types.
		return getHandler(reference.getType()).tryVisit(reference, indexer);
	}

	/**
	 * As tryVisit, but an entity that is not found is an error.
	 */
	public static EntityReference visit(EntityReference reference, DependencyIndexer indexer) {
		// The exception comes from IndexUtils.noSuchEntityException, built from the reference that
		// could not be found by id or key.
		return tryVisit(reference, indexer).orElseThrow(() -> IndexUtils.noSuchEntityException(reference));
	}
}

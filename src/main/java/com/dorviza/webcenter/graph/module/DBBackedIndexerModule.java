/*
 * Guice module that sets up the indexer to read its data sources from the database. Inside
 * configure it first runs the base module's configuration, then binds the application context, the
 * optional notification operator and a predicate that keeps only base objects that are not
 * deleted. The other methods override the base module's hooks. Each one answers with the
 * database-backed implementation of one loader, indexer, resolver or DAO interface. All of them
 * return a class except the characteristic hook, which returns a ready instance. The constructor
 * stores the values that configure later binds unchanged.
 */
package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlIndexer;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlResolver;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlIndexer;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlResolver;
import com.dorviza.webcenter.dao.db.FileAPIDBDao;
import com.dorviza.webcenter.dao.interfaces.FileAPIDao;
import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.graph.loader.IAccessorLoader;
import com.dorviza.webcenter.graph.loader.IAccessorSetupLoader;
import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.graph.loader.IAttributeUnitLoader;
import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.graph.loader.ICompanyLoader;
import com.dorviza.webcenter.graph.loader.IComplexApprovalRuleLoader;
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
import com.dorviza.webcenter.graph.loader.ITaskLoader;
import com.dorviza.webcenter.graph.loader.ITaskStatusLoader;
import com.dorviza.webcenter.graph.loader.ITaskTypeLoader;
import com.dorviza.webcenter.graph.loader.ITemplateLoader;
import com.dorviza.webcenter.graph.loader.ITextContentLanguageLoader;
import com.dorviza.webcenter.graph.loader.IUserLoader;
import com.dorviza.webcenter.graph.loader.IWorkflowConnectionLoader;
import com.dorviza.webcenter.graph.loader.IWorkspaceLoader;
import com.dorviza.webcenter.graph.loader.db.AccessorDBLoader;
import com.dorviza.webcenter.graph.loader.db.AccessorSetupDBLoader;
import com.dorviza.webcenter.graph.loader.db.AttributeDBLoader;
import com.dorviza.webcenter.graph.loader.db.AttributeUnitDBLoader;
import com.dorviza.webcenter.graph.loader.db.CategoryDBLoader;
import com.dorviza.webcenter.graph.loader.db.CharacteristicDBLoader;
import com.dorviza.webcenter.graph.loader.db.CompanyDBLoader;
import com.dorviza.webcenter.graph.loader.db.ComplexApprovalRuleDBLoader;
import com.dorviza.webcenter.graph.loader.db.DAMConnectionDBLoader;
import com.dorviza.webcenter.graph.loader.db.DashboardDBLoader;
import com.dorviza.webcenter.graph.loader.db.DashboardScriptDBLoader;
import com.dorviza.webcenter.graph.loader.db.DocumentDBLoader;
import com.dorviza.webcenter.graph.loader.db.DocumentVersionDBLoader;
import com.dorviza.webcenter.graph.loader.db.ExternalDocumentDBLoader;
import com.dorviza.webcenter.graph.loader.db.FilePointerDBLoader;
import com.dorviza.webcenter.graph.loader.db.FolderDBLoader;
import com.dorviza.webcenter.graph.loader.db.GlobalPreferencesDBLoader;
import com.dorviza.webcenter.graph.loader.db.GroupDBLoader;
import com.dorviza.webcenter.graph.loader.db.IconDBLoader;
import com.dorviza.webcenter.graph.loader.db.JavascriptRuleDBLoader;
import com.dorviza.webcenter.graph.loader.db.ListDBLoader;
import com.dorviza.webcenter.graph.loader.db.LocationDBLoader;
import com.dorviza.webcenter.graph.loader.db.MenuDBLoader;
import com.dorviza.webcenter.graph.loader.db.NamedConfigurationDBLoader;
import com.dorviza.webcenter.graph.loader.db.ProjectDBLoader;
import com.dorviza.webcenter.graph.loader.db.ProjectStatusDBLoader;
import com.dorviza.webcenter.graph.loader.db.QAToolDBLoader;
import com.dorviza.webcenter.graph.loader.db.ReportDBLoader;
import com.dorviza.webcenter.graph.loader.db.RestrictedSetDBLoader;
import com.dorviza.webcenter.graph.loader.db.RoleDBLoader;
import com.dorviza.webcenter.graph.loader.db.SavedSearchDBLoader;
import com.dorviza.webcenter.graph.loader.db.TaskDBLoader;
import com.dorviza.webcenter.graph.loader.db.TaskStatusDBLoader;
import com.dorviza.webcenter.graph.loader.db.TaskTypeDBLoader;
import com.dorviza.webcenter.graph.loader.db.TemplateDBLoader;
import com.dorviza.webcenter.graph.loader.db.TextContentLanguageDBLoader;
import com.dorviza.webcenter.graph.loader.db.UserDBLoader;
import com.dorviza.webcenter.graph.loader.db.WorkflowConnectionDBLoader;
import com.dorviza.webcenter.graph.loader.db.WorkspaceDBLoader;
import com.dorviza.webcenter.inject.loader.IProjectDocLoader;
import com.dorviza.webcenter.inject.loader.db.ProjectDocDBLoader;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.TypeLiteral;

import java.util.function.Predicate;

/**
 * This Indexer Module performs the indexing of different data sources by using a database
 */
public class DBBackedIndexerModule extends AbstractDependencyIndexerModule {

	/**
	 * Application context passed in by the caller and bound as a single instance, so every
	 * injection of AppContext in this injector receives this same object.
	 */
	private final AppContext ctx;
	/**
	 * Filter for base objects, set to the not-deleted predicate in the constructor and never
	 * reassigned because it is final.
	 */
	private final Predicate<BaseObject> filter;
	/**
	 * Optional operator, bound only when non-null; it is not final, but in this class only the
	 * constructor assigns it.
	 */
	private Operator operator;

	/**
	 * Neither argument is checked here; a null ctx reaches toInstance in configure, and Guice
	 * rejects null instances when the injector is built.
	 */
	public DBBackedIndexerModule(AppContext ctx, Operator operator) {
		super();
		this.ctx = ctx;
		this.operator = operator;
		// The filter is not a constructor parameter, so every instance of this module filters out
		// deleted objects the same way.
		this.filter = BaseObjectPredicates.notDeleted;
	}

	@Override
	protected void configure() {

		// The base bindings are registered first and the ones below are added to the same binder;
		// Guice reports an error if a key bound below was already bound by the base.
		super.configure();

		bind(AppContext.class).toInstance(ctx);
		// With a null operator no Operator binding is added here, and that key is left to whatever
		// else the injector provides.
		if (this.operator != null) {
			bind(Operator.class).toInstance(this.operator);
		}
		// This branch is skipped only when BaseObjectPredicates.notDeleted is itself null.
		if (this.filter != null) {
			// The anonymous TypeLiteral subclass keeps the generic argument, so the key is
			// Predicate<BaseObject> and not the raw Predicate type lost to erasure; only injection
			// points that ask for exactly that parameterized type get the filter.
			bind(new TypeLiteral<Predicate<BaseObject>>() {
			}).toInstance(filter);
		}
	}

	/**
	 * Unlike the other hooks, this one returns an object built with new, so each call yields a
	 * fresh CharacteristicDBLoader made by this method and not by the injector.
	 */
	@Override
	protected ICharacteristicLoader getCharacteristicLoader() {
		return new CharacteristicDBLoader();
	}

	/**
	 * From here on each hook returns only a class: choosing the class that implements the
	 * interface is its whole job, and creating the object is left to the caller of the hook.
	 */
	@Override
	protected Class<? extends IAttributeUnitLoader> getAttributeUnitLoaderClass() {
		return AttributeUnitDBLoader.class;
	}

	@Override
	protected Class<? extends IAttributeLoader> getAttributeLoaderClass() {
		return AttributeDBLoader.class;
	}

	@Override
	protected Class<? extends ICategoryLoader> getCategoryLoaderClass() {
		return CategoryDBLoader.class;
	}


	@Override
	protected Class<? extends ICompanyLoader> getCompanyLoaderClass() {
		return CompanyDBLoader.class;
	}

	@Override
	protected Class<? extends ILocationLoader> getLocationLoaderClass() {
		return LocationDBLoader.class;
	}

	@Override
	protected Class<? extends INamedConfigurationLoader> getNamedConfigrationLoaderClass() {
		return NamedConfigurationDBLoader.class;
	}

	@Override
	protected Class<? extends IRestrictedSetLoader> getRestrictedSetLoaderClass() {
		return RestrictedSetDBLoader.class;
	}

	@Override
	protected Class<? extends ITaskTypeLoader> getTaskTypeLoaderClass() {

		return TaskTypeDBLoader.class;
	}

	@Override
	protected Class<? extends ITaskStatusLoader> getTaskStatusLoaderClass() {

		return TaskStatusDBLoader.class;
	}

	@Override
	protected Class<? extends IWorkflowConnectionLoader> getWorkflowConnectionLoaderClass() {

		return WorkflowConnectionDBLoader.class;
	}

	@Override
	protected Class<? extends IProjectStatusLoader> getProjectStatusLoaderClass() {

		return ProjectStatusDBLoader.class;
	}

	@Override
	protected Class<? extends IReportLoader> getReportLoaderClass() {

		return ReportDBLoader.class;
	}

	@Override
	protected Class<? extends IDAMConnectionLoader> getDAMConnectionLoaderClass() {

		return DAMConnectionDBLoader.class;
	}

	@Override
	protected Class<? extends ISavedSearchLoader> getSavedSearchLoaderClass() {

		return SavedSearchDBLoader.class;
	}

	@Override
	protected Class<? extends IDashboardLoader> getDashboardLoaderClass() {

		return DashboardDBLoader.class;
	}

	@Override
	protected Class<? extends IAccessorLoader> getAccessorLoaderClass() {

		return AccessorDBLoader.class;
	}

	@Override
	protected Class<? extends IIconLoader> getIconLoaderClass() {

		return IconDBLoader.class;
	}

	@Override
	protected Class<? extends IAccessorSetupLoader> getAccessorSetupLoaderClass() {
		return AccessorSetupDBLoader.class;
	}

	@Override
	protected Class<? extends IUserLoader> getUserLoaderClass() {

		return UserDBLoader.class;
	}

	@Override
	protected Class<? extends IGroupLoader> getGroupLoaderClass() {
		return GroupDBLoader.class;
	}

	@Override
	protected Class<? extends IRoleLoader> getRoleLoaderClass() {
		return RoleDBLoader.class;
	}

	/**
	 * The workflow XML indexer and resolver come from the configuration XML package and not from
	 * the DB loader package, unlike most hooks here.
	 */
	@Override
	protected Class<? extends IWorkflowXmlIndexer> getWorkflowIndexerClass() {

		return WorkflowXmlIndexer.class;
	}

	/**
	 * The file-based module returns this same resolver class.
	 */
	@Override
	protected Class<? extends IWorkflowXmlResolver> getWorkflowResolverClass() {

		return WorkflowXmlResolver.class;
	}

	@Override
	protected Class<? extends IListLoader> getListLoaderClass() {
		return ListDBLoader.class;
	}

	@Override
	protected Class<? extends IProjectLoader> getProjectLoaderClass() {
		return ProjectDBLoader.class;
	}

	@Override
	protected Class<? extends ITemplateLoader> getTemplateLoaderClass() {
		return TemplateDBLoader.class;
	}

	@Override
	protected Class<? extends IFolderLoader> getFolderLoaderClass() {
		return FolderDBLoader.class;
	}

	@Override
	protected Class<? extends IDocumentLoader> getDocumentLoaderClass() {
		return DocumentDBLoader.class;
	}

	@Override
	protected Class<? extends IDocumentVersionLoader> getDocumentVersionLoaderClass() {
		return DocumentVersionDBLoader.class;
	}

	@Override
	protected Class<? extends IFilePointerLoader> getFilePointerLoaderClass() {
		return FilePointerDBLoader.class;
	}

	@Override
	protected Class<? extends IExternalDocumentLoader> getExternalDocumentLoaderClass() {
		return ExternalDocumentDBLoader.class;
	}

	@Override
	protected Class<? extends ITaskLoader> getTaskLoaderClass() {
		return TaskDBLoader.class;
	}

	@Override
	protected Class<? extends IWorkspaceLoader> getWorkspaceLoaderClass() {
		return WorkspaceDBLoader.class;
	}

	@Override
	protected Class<? extends IJavascriptRuleLoader> getJavascriptRuleLoaderClass() {
		return JavascriptRuleDBLoader.class;
	}

	@Override
	protected Class<? extends IMenuLoader> getMenuLoaderClass() {
		return MenuDBLoader.class;
	}

	/**
	 * Although its name lacks the Class suffix, this hook returns a class object like its
	 * neighbours, not a loader instance.
	 */
	@Override
	protected Class<? extends ITextContentLanguageLoader> getTextContentLanguageLoader() {
		return TextContentLanguageDBLoader.class;
	}

	/**
	 * Returns the complex approval rule loader class; as with the other hooks, the method name
	 * must match the base declaration for the override to compile.
	 */
	@Override
	protected Class<? extends IComplexApprovalRuleLoader> getApproalRuleLoader() {
		return ComplexApprovalRuleDBLoader.class;
	}

	@Override
	protected Class<? extends IQAToolLoader> getQAToolLoaderClass() {
		return QAToolDBLoader.class;
	}

	@Override
	protected Class<? extends IGlobalPreferencesLoader> getGlobalPreferencesLoaderClass() {
		return GlobalPreferencesDBLoader.class;
	}

	/**
	 * The file API DAO comes from the DB DAO package and not from the graph loader packages, but
	 * it is chosen the same way, by class.
	 */
	@Override
	protected Class<? extends FileAPIDao> getFileAPIDaoClass() {
		return FileAPIDBDao.class;
	}

	/**
	 * Project document loading uses the DB loader from the inject loader package.
	 */
	@Override
	protected Class<? extends IProjectDocLoader> getProjectDocLoaderClass() {
		return ProjectDocDBLoader.class;
	}

	/**
	 * Dashboard scripts have their own DB loader class, separate from the dashboard loader
	 * returned above.
	 */
	@Override
	protected Class<? extends IDashboardScriptLoader> getDashboardScriptLoaderClass() {
		return DashboardScriptDBLoader.class;
	}
}

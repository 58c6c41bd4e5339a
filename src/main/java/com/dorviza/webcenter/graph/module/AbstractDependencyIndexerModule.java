/*
 * Declares, for the dependency indexer's Guice injector, the implementation behind each loader
 * interface, the workflow XML indexer and resolver, the file access object, the project document
 * loader and the dashboard script loader. configure asks the subclass for each choice through an
 * abstract getter and links the interface to the result, so a different indexer setup needs only a
 * different subclass. Every binding but one links an interface to a class; the characteristic
 * loader is bound to an object the subclass builds. The order of the bind calls has no effect,
 * because Guice resolves bindings only after every module has been configured.
 */
package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlIndexer;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlResolver;
import com.dorviza.webcenter.dao.interfaces.FileAPIDao;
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
import com.dorviza.webcenter.inject.loader.IProjectDocLoader;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Guice module of a dependency indexer: binds each loader interface, the workflow XML indexer and
 * resolver and the file access object to the implementation the subclass picks (the database, or
 * a model held in memory). The bindings are singletons, as in AbstractDependencyImporterModule;
 * the characteristic loader is the one instance the subclass hands over.
 */
public abstract class AbstractDependencyIndexerModule extends AbstractModule {

	/**
	 * Guice runs this while it creates the injector, and each getter below is called once per run.
	 */
	@Override
	protected void configure() {
		// An instance binding: Guice hands this very object to every injection point and injects
		// its annotated members when the injector is created. Every caller shares that one object,
		// and a null return makes Guice report a binding error at creation.
		bind(ICharacteristicLoader.class).toInstance(getCharacteristicLoader());
		// Scopes.SINGLETON makes Guice build the linked class at most once per injector and share
		// it among all that ask for IAttributeUnitLoader; the class needs a constructor Guice can
		// call.
		bind(IAttributeUnitLoader.class).to(getAttributeUnitLoaderClass()).in(Scopes.SINGLETON);
		bind(IAttributeLoader.class).to(getAttributeLoaderClass()).in(Scopes.SINGLETON);
		bind(ICategoryLoader.class).to(getCategoryLoaderClass()).in(Scopes.SINGLETON);
		bind(ICompanyLoader.class).to(getCompanyLoaderClass()).in(Scopes.SINGLETON);
		bind(ILocationLoader.class).to(getLocationLoaderClass()).in(Scopes.SINGLETON);
		bind(INamedConfigurationLoader.class).to(getNamedConfigrationLoaderClass()).in(Scopes.SINGLETON);
		bind(IRestrictedSetLoader.class).to(getRestrictedSetLoaderClass()).in(Scopes.SINGLETON);
		bind(ITaskTypeLoader.class).to(getTaskTypeLoaderClass()).in(Scopes.SINGLETON);
		bind(ITaskStatusLoader.class).to(getTaskStatusLoaderClass()).in(Scopes.SINGLETON);
		bind(IWorkflowConnectionLoader.class).to(getWorkflowConnectionLoaderClass()).in(Scopes.SINGLETON);
		bind(IProjectStatusLoader.class).to(getProjectStatusLoaderClass()).in(Scopes.SINGLETON);
		bind(IReportLoader.class).to(getReportLoaderClass()).in(Scopes.SINGLETON);
		bind(IDAMConnectionLoader.class).to(getDAMConnectionLoaderClass()).in(Scopes.SINGLETON);
		bind(ISavedSearchLoader.class).to(getSavedSearchLoaderClass()).in(Scopes.SINGLETON);
		bind(IDashboardLoader.class).to(getDashboardLoaderClass()).in(Scopes.SINGLETON);
		bind(IAccessorLoader.class).to(getAccessorLoaderClass()).in(Scopes.SINGLETON);
		bind(IIconLoader.class).to(getIconLoaderClass()).in(Scopes.SINGLETON);
		bind(IAccessorSetupLoader.class).to(getAccessorSetupLoaderClass()).in(Scopes.SINGLETON);
		bind(IUserLoader.class).to(getUserLoaderClass()).in(Scopes.SINGLETON);
		bind(IGroupLoader.class).to(getGroupLoaderClass()).in(Scopes.SINGLETON);
		bind(IRoleLoader.class).to(getRoleLoaderClass()).in(Scopes.SINGLETON);
		// The workflow XML indexer and resolver are bound beside the loaders, so any class this
		// injector builds can ask for them.
		bind(IWorkflowXmlIndexer.class).to(getWorkflowIndexerClass()).in(Scopes.SINGLETON);
		bind(IWorkflowXmlResolver.class).to(getWorkflowResolverClass()).in(Scopes.SINGLETON);
		bind(IListLoader.class).to(getListLoaderClass()).in(Scopes.SINGLETON);
		bind(IProjectLoader.class).to(getProjectLoaderClass()).in(Scopes.SINGLETON);
		bind(ITemplateLoader.class).to(getTemplateLoaderClass()).in(Scopes.SINGLETON);
		bind(IFolderLoader.class).to(getFolderLoaderClass()).in(Scopes.SINGLETON);
		bind(IDocumentLoader.class).to(getDocumentLoaderClass()).in(Scopes.SINGLETON);
		bind(IDocumentVersionLoader.class).to(getDocumentVersionLoaderClass()).in(Scopes.SINGLETON);
		bind(IFilePointerLoader.class).to(getFilePointerLoaderClass()).in(Scopes.SINGLETON);
		bind(IExternalDocumentLoader.class).to(getExternalDocumentLoaderClass()).in(Scopes.SINGLETON);
		bind(ITaskLoader.class).to(getTaskLoaderClass()).in(Scopes.SINGLETON);
		bind(IWorkspaceLoader.class).to(getWorkspaceLoaderClass()).in(Scopes.SINGLETON);
		bind(IJavascriptRuleLoader.class).to(getJavascriptRuleLoaderClass()).in(Scopes.SINGLETON);
		bind(IMenuLoader.class).to(getMenuLoaderClass()).in(Scopes.SINGLETON);
		// This getter and getApproalRuleLoader return classes like the others, though their names
		// lack the Class suffix.
		bind(ITextContentLanguageLoader.class).to(getTextContentLanguageLoader()).in(Scopes.SINGLETON);
		bind(IComplexApprovalRuleLoader.class).to(getApproalRuleLoader()).in(Scopes.SINGLETON);
		bind(IQAToolLoader.class).to(getQAToolLoaderClass()).in(Scopes.SINGLETON);
		bind(IGlobalPreferencesLoader.class).to(getGlobalPreferencesLoaderClass()).in(Scopes.SINGLETON);
		// The file access object is bound in the same way, so the classes this injector builds
		// share one FileAPIDao.
		bind(FileAPIDao.class).to(getFileAPIDaoClass()).in(Scopes.SINGLETON);
		// The project document loader comes from the inject.loader package but is scoped here like
		// the graph loaders.
		bind(IProjectDocLoader.class).to(getProjectDocLoaderClass()).in(Scopes.SINGLETON);
		bind(IDashboardScriptLoader.class).to(getDashboardScriptLoaderClass()).in(Scopes.SINGLETON);
	}

	/**
	 * The one getter that returns an object rather than a class; configure binds it with
	 * toInstance, so whatever it returns is shared as is.
	 */
	protected abstract ICharacteristicLoader getCharacteristicLoader();

	/**
	 * Each class getter names the implementation for its interface; the generic bound makes the
	 * compiler reject a class that does not implement it.
	 */
	protected abstract Class<? extends IAttributeUnitLoader> getAttributeUnitLoaderClass();

	protected abstract Class<? extends IAttributeLoader> getAttributeLoaderClass();

	protected abstract Class<? extends ICategoryLoader> getCategoryLoaderClass();

	protected abstract Class<? extends ICompanyLoader> getCompanyLoaderClass();

	protected abstract Class<? extends ILocationLoader> getLocationLoaderClass();

	/**
	 * Subclasses must override this exact spelling, getNamedConfigrationLoaderClass, or the class
	 * stays abstract.
	 */
	protected abstract Class<? extends INamedConfigurationLoader> getNamedConfigrationLoaderClass();

	protected abstract Class<? extends IRestrictedSetLoader> getRestrictedSetLoaderClass();

	protected abstract Class<? extends ITaskTypeLoader> getTaskTypeLoaderClass();

	protected abstract Class<? extends ITaskStatusLoader> getTaskStatusLoaderClass();

	protected abstract Class<? extends IWorkflowConnectionLoader> getWorkflowConnectionLoaderClass();

	protected abstract Class<? extends IProjectStatusLoader> getProjectStatusLoaderClass();

	protected abstract Class<? extends IReportLoader> getReportLoaderClass();

	protected abstract Class<? extends IDAMConnectionLoader> getDAMConnectionLoaderClass();

	protected abstract Class<? extends ISavedSearchLoader> getSavedSearchLoaderClass();

	protected abstract Class<? extends IDashboardLoader> getDashboardLoaderClass();

	protected abstract Class<? extends IAccessorLoader> getAccessorLoaderClass();

	protected abstract Class<? extends IIconLoader> getIconLoaderClass();

	protected abstract Class<? extends IAccessorSetupLoader> getAccessorSetupLoaderClass();

	protected abstract Class<? extends IUserLoader> getUserLoaderClass();

	protected abstract Class<? extends IGroupLoader> getGroupLoaderClass();

	protected abstract Class<? extends IRoleLoader> getRoleLoaderClass();

	/**
	 * Built as a singleton like the loaders, so one indexer instance serves the whole injector.
	 */
	protected abstract Class<? extends IWorkflowXmlIndexer> getWorkflowIndexerClass();

	/**
	 * Resolver counterpart of the indexer getter above; it is also shared once per injector.
	 */
	protected abstract Class<? extends IWorkflowXmlResolver> getWorkflowResolverClass();

	protected abstract Class<? extends IListLoader> getListLoaderClass();

	protected abstract Class<? extends IProjectLoader> getProjectLoaderClass();

	protected abstract Class<? extends ITemplateLoader> getTemplateLoaderClass();

	protected abstract Class<? extends IFolderLoader> getFolderLoaderClass();

	protected abstract Class<? extends IDocumentLoader> getDocumentLoaderClass();

	protected abstract Class<? extends IDocumentVersionLoader> getDocumentVersionLoaderClass();

	protected abstract Class<? extends IFilePointerLoader> getFilePointerLoaderClass();

	protected abstract Class<? extends IExternalDocumentLoader> getExternalDocumentLoaderClass();

	protected abstract Class<? extends ITaskLoader> getTaskLoaderClass();

	protected abstract Class<? extends IWorkspaceLoader> getWorkspaceLoaderClass();

	protected abstract Class<? extends IJavascriptRuleLoader> getJavascriptRuleLoaderClass();

	protected abstract Class<? extends IMenuLoader> getMenuLoaderClass();

	/**
	 * Must return a class despite the name; the binding in configure links
	 * ITextContentLanguageLoader to it.
	 */
	protected abstract Class<? extends ITextContentLanguageLoader> getTextContentLanguageLoader();

	/**
	 * Returns the class for IComplexApprovalRuleLoader; the spelling getApproalRuleLoader is the
	 * name subclasses override.
	 */
	protected abstract Class<? extends IComplexApprovalRuleLoader> getApproalRuleLoader();

	protected abstract Class<? extends IQAToolLoader> getQAToolLoaderClass();

	/**
	 * Only IGlobalPreferencesLoader gets a binding here; no preference sub-type has a getter of
	 * its own in this module.
	 */
	protected abstract Class<? extends IGlobalPreferencesLoader> getGlobalPreferencesLoaderClass();

	/**
	 * Chooses the FileAPIDao implementation, the only data access class this module binds.
	 */
	protected abstract Class<? extends FileAPIDao> getFileAPIDaoClass();

	/**
	 * Bound as a singleton like the loaders; a subclass picks the implementation for
	 * IProjectDocLoader.
	 */
	protected abstract Class<? extends IProjectDocLoader> getProjectDocLoaderClass();

	/**
	 * The last binding in configure uses this; like the others, its position does not matter to
	 * Guice.
	 */
	protected abstract Class<? extends IDashboardScriptLoader> getDashboardScriptLoaderClass();
}

/*
 * Base Guice module that binds each saver interface used for import, plus the workflow XML
 * importer and the import file store, to implementation classes that subclasses return. Each
 * binding is in singleton scope, so one injector hands the same instance to every injection point
 * of that type. Any state a saver keeps is then shared across the whole import. Subclasses pick
 * the backing by overriding the class getters. Most getters are abstract and must be supplied. The
 * three optional ones return null by default and then produce no binding.
 */
package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.configuration.migration.ImportFileStore;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlImporter;
import com.dorviza.webcenter.graph.saver.IDashboardScriptSaver;
import com.dorviza.webcenter.graph.saver.IGlobalPreferencesSaver;
import com.dorviza.webcenter.graph.saver.IQAToolSaver;
import com.dorviza.webcenter.graph.saver.IAttributeSaver;
import com.dorviza.webcenter.graph.saver.ICategorySaver;
import com.dorviza.webcenter.graph.saver.ICharacteristicSaver;
import com.dorviza.webcenter.graph.saver.ICompanySaver;
import com.dorviza.webcenter.graph.saver.IDAMConnectionSaver;
import com.dorviza.webcenter.graph.saver.IDashboardSaver;
import com.dorviza.webcenter.graph.saver.IDocumentSaver;
import com.dorviza.webcenter.graph.saver.IDocumentVersionSaver;
import com.dorviza.webcenter.graph.saver.IFolderSaver;
import com.dorviza.webcenter.graph.saver.IGroupSaver;
import com.dorviza.webcenter.graph.saver.IIconSaver;
import com.dorviza.webcenter.graph.saver.IJavascriptRuleSaver;
import com.dorviza.webcenter.graph.saver.IListSaver;
import com.dorviza.webcenter.graph.saver.ILocationSaver;
import com.dorviza.webcenter.graph.saver.IMenuSaver;
import com.dorviza.webcenter.graph.saver.INamedConfigurationSaver;
import com.dorviza.webcenter.graph.saver.IProjectSaver;
import com.dorviza.webcenter.graph.saver.IProjectStatusSaver;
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
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public abstract class AbstractDependencyImporterModule extends AbstractModule {
	
	/**
	 * The order of the bind calls carries no meaning. Guice resolves dependencies between the
	 * bound classes only when the injector is built, so one saver may inject another bound further
	 * down.
	 */
	@Override
	protected void configure() {
		// Each line links an interface to the class from the matching getter. If a getter returns
		// null, the call to to(...) fails while configure runs, which stops the injector from
		// being created.
		bind(IAttributeSaver.class).to(getAttributeSaverClass()).in(Scopes.SINGLETON);
		bind(ICategorySaver.class).to(getCategorySaverClass()).in(Scopes.SINGLETON);
		bind(IRestrictedSetSaver.class).to(getRestrictedSetSaverClass()).in(Scopes.SINGLETON);
		bind(IFolderSaver.class).to(getFolderSaverClass()).in(Scopes.SINGLETON);
		bind(IProjectStatusSaver.class).to(getProjectStatusSaverClass()).in(Scopes.SINGLETON);
		bind(ITemplateSaver.class).to(getTemplateSaverClass()).in(Scopes.SINGLETON);
		bind(IProjectSaver.class).to(getProjectSaverClass()).in(Scopes.SINGLETON);
		bind(IUserSaver.class).to(getUserSaverClass()).in(Scopes.SINGLETON);
		bind(ICharacteristicSaver.class).to(getCharacteristicSaverClass()).in(Scopes.SINGLETON);
		bind(ITaskTypeSaver.class).to(getTaskTypeSaverClass()).in(Scopes.SINGLETON);
		bind(ITaskStatusSaver.class).to(getTaskStatusSaverClass()).in(Scopes.SINGLETON);
		bind(IDocumentSaver.class).to(getDocumentSaverClass()).in(Scopes.SINGLETON);
		bind(IDocumentVersionSaver.class).to(getDocumentVersionSaverClass()).in(Scopes.SINGLETON);
		bind(ITaskSaver.class).to(getTaskSaverClass()).in(Scopes.SINGLETON);
		bind(INamedConfigurationSaver.class).to(getNamedConfigurationSaverClass()).in(Scopes.SINGLETON);
		bind(IDAMConnectionSaver.class).to(getDAMConnectionSaverClass()).in(Scopes.SINGLETON);
		bind(IWorkspaceSaver.class).to(getWorkspaceSaverClass()).in(Scopes.SINGLETON);
		bind(ISavedSearchSaver.class).to(getSavedSearchSaverClass()).in(Scopes.SINGLETON);
		bind(IDashboardSaver.class).to(getDashboardSaverClass()).in(Scopes.SINGLETON);
		bind(IRoleSaver.class).to(getRoleSaverClass()).in(Scopes.SINGLETON);
		bind(IGroupSaver.class).to(getGroupSaverClass()).in(Scopes.SINGLETON);
		bind(IWorkflowConnectionSaver.class).to(getWorkflowConnectionSaverClass()).in(Scopes.SINGLETON);
		bind(IJavascriptRuleSaver.class).to(getJavascriptRuleSaverClass()).in(Scopes.SINGLETON);
		bind(IListSaver.class).to(getListSaverClass()).in(Scopes.SINGLETON);
		bind(IReportSaver.class).to(getReportSaverClass()).in(Scopes.SINGLETON);
		bind(ICompanySaver.class).to(getCompanySaverClass()).in(Scopes.SINGLETON);
		bind(ILocationSaver.class).to(getLocationSaverClass()).in(Scopes.SINGLETON);
		bind(IIconSaver.class).to(getIconSaverClass()).in(Scopes.SINGLETON);
		bind(IMenuSaver.class).to(getMenuSaverClass()).in(Scopes.SINGLETON);
		bind(ITextContentLanguageSaver.class).to(getTextContentLanguageSaverClass()).in(Scopes.SINGLETON);
		// These three go through bindIfSet, so a null class leaves the interface unbound and does
		// not fail. Code that injects one of these types then relies on the subclass overriding
		// the matching getter.
		bindIfSet(IQAToolSaver.class, getQAToolSaverClass());
		bindIfSet(IGlobalPreferencesSaver.class, getGlobalPreferencesSaverClass());
		bindIfSet(IDashboardScriptSaver.class, getDashboardScriptSaverClass());
		// The workflow importer and the file store use the same singleton binding as the savers.
		// Their getters are abstract, so they are always bound.
		bind(IWorkflowXmlImporter.class).to(getWorkflowImporterClass()).in(Scopes.SINGLETON);
		bind(ImportFileStore.class).to(getFileStoreClass()).in(Scopes.SINGLETON);
		
	}

	/**
	 * Each abstract getter must return a non-null class that Guice can build. That means a
	 * concrete class with an injectable constructor, or a type that is itself bound.
	 */
	protected abstract Class<? extends ImportFileStore> getFileStoreClass();

	protected abstract Class<? extends IAttributeSaver> getAttributeSaverClass();

	protected abstract Class<? extends IRestrictedSetSaver> getRestrictedSetSaverClass();

	protected abstract Class<? extends ICategorySaver> getCategorySaverClass();

	protected abstract Class<? extends IFolderSaver> getFolderSaverClass();

	protected abstract Class<? extends IProjectStatusSaver> getProjectStatusSaverClass();

	protected abstract Class<? extends ITemplateSaver> getTemplateSaverClass();

	protected abstract Class<? extends IProjectSaver> getProjectSaverClass();

	protected abstract Class<? extends IUserSaver> getUserSaverClass();

	protected abstract Class<? extends ICharacteristicSaver> getCharacteristicSaverClass();

	protected abstract Class<? extends ITaskTypeSaver> getTaskTypeSaverClass();

	protected abstract Class<? extends ITaskStatusSaver> getTaskStatusSaverClass();

	protected abstract Class<? extends IDocumentSaver> getDocumentSaverClass();
	
	protected abstract Class<? extends IDocumentVersionSaver> getDocumentVersionSaverClass();
	
	protected abstract Class<? extends IWorkflowXmlImporter> getWorkflowImporterClass();
	
	protected abstract Class<? extends INamedConfigurationSaver> getNamedConfigurationSaverClass();
	
	protected abstract Class<? extends ITaskSaver> getTaskSaverClass();

	protected abstract Class<? extends IDAMConnectionSaver> getDAMConnectionSaverClass();

	protected abstract Class<? extends ISavedSearchSaver> getSavedSearchSaverClass();
	
	protected abstract Class<? extends IDashboardSaver> getDashboardSaverClass();

	protected abstract Class<? extends IWorkspaceSaver> getWorkspaceSaverClass();

	protected abstract Class<? extends IRoleSaver> getRoleSaverClass();

	protected abstract Class<? extends IGroupSaver> getGroupSaverClass();

	protected abstract Class<? extends IWorkflowConnectionSaver> getWorkflowConnectionSaverClass();

	protected abstract Class<? extends ICompanySaver> getCompanySaverClass();

	protected abstract Class<? extends ILocationSaver> getLocationSaverClass();

	protected abstract Class<? extends IJavascriptRuleSaver> getJavascriptRuleSaverClass();

	protected abstract Class<? extends IListSaver> getListSaverClass();

	protected abstract Class<? extends IReportSaver> getReportSaverClass();

	protected abstract Class<? extends IIconSaver> getIconSaverClass();
	
	protected abstract Class<? extends IMenuSaver> getMenuSaverClass();
	
	protected abstract Class<? extends ITextContentLanguageSaver> getTextContentLanguageSaverClass();

	/**
	 * The savers of the QA tools, the global preferences and the dashboard scripts: a module that
	 * has none leaves these kinds unbound.
	 */
	protected Class<? extends IQAToolSaver> getQAToolSaverClass() {
		return null;
	}

	protected Class<? extends IGlobalPreferencesSaver> getGlobalPreferencesSaverClass() {
		return null;
	}

	protected Class<? extends IDashboardScriptSaver> getDashboardScriptSaverClass() {
		return null;
	}

	/**
	 * The type parameter makes the compiler reject any implementation class that is not a subtype
	 * of the bound interface. The null check is the only thing that separates the optional
	 * bindings from the required ones.
	 */
	private <T> void bindIfSet(Class<T> type, Class<? extends T> implementation) {
		if (implementation != null) {
			bind(type).to(implementation).in(Scopes.SINGLETON);
		}
	}
}

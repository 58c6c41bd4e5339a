/*
 * Picks, for each saver interface of the dependency importer, an in-memory class of the same
 * entity type, plus InMemoryImportFileStore and InMemoryWorkflowImporter. All the other chosen
 * classes are loaders from the in-memory loader package, so the importer saves through the same
 * classes that read the model. The return type of each getter, a Class bounded by a saver
 * interface, lets the compiler confirm the chosen loader really implements that saver. Updates for
 * BaseObject types then go through each class's copy onto the object the model holds.
 */
package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.configuration.migration.ImportFileStore;
import com.dorviza.webcenter.configuration.migration.InMemoryImportFileStore;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlImporter;
import com.dorviza.webcenter.configuration.xml.workflow.impl.InMemoryWorkflowImporter;
import com.dorviza.webcenter.graph.loader.memory.InMemoryAttributeLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryCategoryLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryCharacteristicLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryCompanyLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDAMConnectionLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDashboardLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDocumentLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDocumentVersionLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryFolderLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryGroupLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryIconLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryJavascriptRuleLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryListLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryLocationLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryMenuLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryNamedConfigurationLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryProjectLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryProjectStatusLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryReportLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryRestrictedSetLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryRoleLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemorySavedSearchLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryTaskLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryTaskStatusLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryTaskTypeLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryTemplateLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryTextContentLanguageLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryUserLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryWorkflowConnectionLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryWorkspaceLoader;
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

/**
 * Imports into the in-memory model the indexer module holds (a dry run): every saver writes the
 * model, and no file is stored.
 */
public class InMemoryImporterModule extends AbstractDependencyImporterModule {


	@Override
	protected Class<? extends ImportFileStore> getFileStoreClass() {
		// The one file store choice; it decides where files carried beside the graph end up during
		// this import.
		return InMemoryImportFileStore.class;
	}

	@Override
	protected Class<? extends IAttributeSaver> getAttributeSaverClass() {
		// Compiles only because InMemoryAttributeLoader implements IAttributeSaver as well as its
		// loader interface.
		return InMemoryAttributeLoader.class;
	}

	@Override
	protected Class<? extends IRestrictedSetSaver> getRestrictedSetSaverClass() {
		// Restricted sets save through copy, and their loadValues does nothing, since the model
		// object already holds its values.
		return InMemoryRestrictedSetLoader.class;
	}

	@Override
	protected Class<? extends ICategorySaver> getCategorySaverClass() {
		// Category loader class that also serves as the category saver.
		return InMemoryCategoryLoader.class;
	}

	@Override
	protected Class<? extends IFolderSaver> getFolderSaverClass() {
		// Folder saves go through the in-memory folder loader.
		return InMemoryFolderLoader.class;
	}

	@Override
	protected Class<? extends IProjectStatusSaver> getProjectStatusSaverClass() {
		// Project status updates copy incoming data onto the held status through
		// InMemoryProjectStatusLoader.
		return InMemoryProjectStatusLoader.class;
	}

	@Override
	protected Class<? extends ITemplateSaver> getTemplateSaverClass() {
		// Templates are saved by their in-memory loader class.
		return InMemoryTemplateLoader.class;
	}

	@Override
	protected Class<? extends IProjectSaver> getProjectSaverClass() {
		// Projects are saved by their in-memory loader class.
		return InMemoryProjectLoader.class;
	}

	@Override
	protected Class<? extends IUserSaver> getUserSaverClass() {
		// User updates copy incoming data onto the held User through InMemoryUserLoader.
		return InMemoryUserLoader.class;
	}

	@Override
	protected Class<? extends ICharacteristicSaver> getCharacteristicSaverClass() {
		// The characteristic saver class; the indexer module binds its loader as a single object
		// instead.
		return InMemoryCharacteristicLoader.class;
	}

	@Override
	protected Class<? extends ITaskTypeSaver> getTaskTypeSaverClass() {
		// This class also offers loadByID and loadByKey beside the inherited lookups.
		return InMemoryTaskTypeLoader.class;
	}

	@Override
	protected Class<? extends ITaskStatusSaver> getTaskStatusSaverClass() {
		// Task status updates copy onto the held WcStatus through InMemoryTaskStatusLoader.
		return InMemoryTaskStatusLoader.class;
	}

	@Override
	protected Class<? extends IDocumentSaver> getDocumentSaverClass() {
		// Documents are saved by their in-memory loader class.
		return InMemoryDocumentLoader.class;
	}

	@Override
	protected Class<? extends IDocumentVersionSaver> getDocumentVersionSaverClass() {
		// Document versions are saved by their in-memory loader class.
		return InMemoryDocumentVersionLoader.class;
	}

	@Override
	protected Class<? extends IWorkflowXmlImporter> getWorkflowImporterClass() {
		// Workflow XML is imported by InMemoryWorkflowImporter rather than by a loader class.
		return InMemoryWorkflowImporter.class;
	}

	@Override
	protected Class<? extends INamedConfigurationSaver> getNamedConfigurationSaverClass() {
		// Named configurations are saved by their in-memory loader class.
		return InMemoryNamedConfigurationLoader.class;
	}

	@Override
	protected Class<? extends ITaskSaver> getTaskSaverClass() {
		// Tasks are saved by their in-memory loader class.
		return InMemoryTaskLoader.class;
	}

	@Override
	protected Class<? extends IDAMConnectionSaver> getDAMConnectionSaverClass() {
		// DAM connections are saved by their in-memory loader class.
		return InMemoryDAMConnectionLoader.class;
	}

	@Override
	protected Class<? extends ISavedSearchSaver> getSavedSearchSaverClass() {
		// Saved searches are saved by their in-memory loader class.
		return InMemorySavedSearchLoader.class;
	}

	@Override
	protected Class<? extends IDashboardSaver> getDashboardSaverClass() {
		// Dashboards are saved by their in-memory loader class.
		return InMemoryDashboardLoader.class;
	}

	@Override
	protected Class<? extends IWorkspaceSaver> getWorkspaceSaverClass() {
		// Workspace updates copy onto the held Workspace through InMemoryWorkspaceLoader.
		return InMemoryWorkspaceLoader.class;
	}

	@Override
	protected Class<? extends IRoleSaver> getRoleSaverClass() {
		// Roles are saved by their in-memory loader class.
		return InMemoryRoleLoader.class;
	}

	@Override
	protected Class<? extends IGroupSaver> getGroupSaverClass() {
		// Groups are saved by their in-memory loader class.
		return InMemoryGroupLoader.class;
	}

	@Override
	protected Class<? extends IWorkflowConnectionSaver> getWorkflowConnectionSaverClass() {
		// Workflow connections are saved as PushThroughconfig objects through
		// InMemoryWorkflowConnectionLoader.
		return InMemoryWorkflowConnectionLoader.class;
	}

	@Override
	protected Class<? extends ICompanySaver> getCompanySaverClass() {
		// Companies are saved by their in-memory loader class.
		return InMemoryCompanyLoader.class;
	}

	@Override
	protected Class<? extends ILocationSaver> getLocationSaverClass() {
		// Locations are saved by their in-memory loader class.
		return InMemoryLocationLoader.class;
	}

	@Override
	protected Class<? extends IJavascriptRuleSaver> getJavascriptRuleSaverClass() {
		// JavaScript rules are saved by their in-memory loader class.
		return InMemoryJavascriptRuleLoader.class;
	}

	@Override
	protected Class<? extends IListSaver> getListSaverClass() {
		// Lists are saved by their in-memory loader class.
		return InMemoryListLoader.class;
	}

	@Override
	protected Class<? extends IReportSaver> getReportSaverClass() {
		// Report updates copy onto the held WcReport through InMemoryReportLoader.
		return InMemoryReportLoader.class;
	}

	@Override
	protected Class<? extends IIconSaver> getIconSaverClass() {
		// Icons are saved by their in-memory loader class.
		return InMemoryIconLoader.class;
	}

	@Override
	protected Class<? extends IMenuSaver> getMenuSaverClass() {
		// Menus are saved by their in-memory loader class.
		return InMemoryMenuLoader.class;
	}

	@Override
	protected Class<? extends ITextContentLanguageSaver> getTextContentLanguageSaverClass() {
		// Text content languages are not BaseObjects, so this class's own insert and update
		// replace the InMemorySaver path.
		return InMemoryTextContentLanguageLoader.class;
	}
}

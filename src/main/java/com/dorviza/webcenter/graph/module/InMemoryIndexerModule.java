/*
 * Configures a dependency indexer to read everything from one in-memory model. Each overridden
 * hook names the in-memory implementation for one kind of entity, and configure adds instance
 * bindings for the model and for an operator. The hooks only answer with a class, except one that
 * answers with a ready object, and the base module decides how each answer is used. Workflow XML
 * indexing keeps the regular WorkflowXmlIndexer, and only its resolver is the in-memory one.
 */
package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlIndexer;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlResolver;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlIndexer;
import com.dorviza.webcenter.configuration.xml.workflow.impl.InMemoryWorkflowResolver;
import com.dorviza.webcenter.dao.interfaces.FileAPIDao;
import com.dorviza.webcenter.graph.IMemoryModel;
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
import com.dorviza.webcenter.graph.loader.memory.InMemoryAccessorLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryAccessorSetupLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryAttributeLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryAttributeUnitLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryCategoryLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryCharacteristicLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryCompanyLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryComplexApprovalRuleLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDAMConnectionLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDashboardLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDashboardScriptLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDocumentLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryDocumentVersionLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryExternalDocumentLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryFilePointerLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryFolderLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryGlobalPreferencesLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryGroupLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryIconLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryJavascriptRuleLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryListLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryLocationLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryMenuLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryNamedConfigurationLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryProjectDocLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryProjectLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryProjectStatusLoader;
import com.dorviza.webcenter.graph.loader.memory.InMemoryQAToolLoader;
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
import com.dorviza.webcenter.graph.loader.memory.TestFileAPIDao;
import com.dorviza.webcenter.inject.loader.IProjectDocLoader;
import com.dorviza.webcenter.notification.Operator;

/**
 * Indexes against an in-memory model, e.g. the graph of the current system in a dry-run import:
 * every loader reads the model, and workflow XML is left as it is.
 */
public class InMemoryIndexerModule extends AbstractDependencyIndexerModule {

	/**
	 * Bound as a single instance, so every component that asks for IMemoryModel gets this same
	 * model object and all loaders read the same data.
	 */
	private final IMemoryModel datamodel;
	/**
	 * May be null (an indexing that acts for no one, such as resolving an uploaded graph): the
	 * loaders then get an operator without a user.
	 */
	private final Operator operator;

	/**
	 * Passing null here makes configure bind a fallback operator whose user is null, rather than
	 * leaving Operator unbound.
	 */
	public InMemoryIndexerModule(IMemoryModel datamodel) {
		this(datamodel, null);
	}

	/**
	 * Neither argument is checked here; a null model is stored as it is and only reaches the
	 * binder when configure runs.
	 */
	public InMemoryIndexerModule(IMemoryModel datamodel, Operator operator) {
		this.datamodel = datamodel;
		this.operator = operator;
	}

	@Override
	protected void configure() {
		// The base configuration runs first, and then this module adds the two instance bindings
		// it owns: the model and the operator.
		super.configure();
		bind(IMemoryModel.class).toInstance(datamodel);
		// The cast chooses which Operator constructor receives the null argument. A fallback is
		// created on every configure call, so configuring one module twice without an operator
		// binds two distinct Operator objects.
		bind(Operator.class).toInstance(operator != null ? operator : new Operator((String) null));
	}

	/**
	 * This is the only hook that returns an object rather than a class. Each call builds a new
	 * InMemoryCharacteristicLoader with its no-argument constructor, so the loader gets nothing
	 * from this module through its constructor.
	 */
	@Override
	protected ICharacteristicLoader getCharacteristicLoader() {
		return new InMemoryCharacteristicLoader();
	}

	@Override
	protected Class<? extends IAttributeUnitLoader> getAttributeUnitLoaderClass() {
		return InMemoryAttributeUnitLoader.class;
	}

	@Override
	protected Class<? extends IAttributeLoader> getAttributeLoaderClass() {
		return InMemoryAttributeLoader.class;
	}

	@Override
	protected Class<? extends ICategoryLoader> getCategoryLoaderClass() {
		return InMemoryCategoryLoader.class;
	}

	@Override
	protected Class<? extends ICompanyLoader> getCompanyLoaderClass() {
		return InMemoryCompanyLoader.class;
	}

	@Override
	protected Class<? extends ILocationLoader> getLocationLoaderClass() {
		return InMemoryLocationLoader.class;
	}

	@Override
	protected Class<? extends INamedConfigurationLoader> getNamedConfigrationLoaderClass() {
		return InMemoryNamedConfigurationLoader.class;
	}

	@Override
	protected Class<? extends IRestrictedSetLoader> getRestrictedSetLoaderClass() {
		return InMemoryRestrictedSetLoader.class;
	}

	@Override
	protected Class<? extends ITaskTypeLoader> getTaskTypeLoaderClass() {
		return InMemoryTaskTypeLoader.class;
	}

	@Override
	protected Class<? extends ITaskStatusLoader> getTaskStatusLoaderClass() {
		return InMemoryTaskStatusLoader.class;
	}

	@Override
	protected Class<? extends IWorkflowConnectionLoader> getWorkflowConnectionLoaderClass() {
		return InMemoryWorkflowConnectionLoader.class;
	}

	@Override
	protected Class<? extends IProjectStatusLoader> getProjectStatusLoaderClass() {
		return InMemoryProjectStatusLoader.class;
	}

	@Override
	protected Class<? extends IReportLoader> getReportLoaderClass() {
		return InMemoryReportLoader.class;
	}

	@Override
	protected Class<? extends IDAMConnectionLoader> getDAMConnectionLoaderClass() {
		return InMemoryDAMConnectionLoader.class;
	}

	@Override
	protected Class<? extends ISavedSearchLoader> getSavedSearchLoaderClass() {
		return InMemorySavedSearchLoader.class;
	}

	@Override
	protected Class<? extends IDashboardLoader> getDashboardLoaderClass() {
		return InMemoryDashboardLoader.class;
	}

	@Override
	protected Class<? extends IAccessorLoader> getAccessorLoaderClass() {
		return InMemoryAccessorLoader.class;
	}

	@Override
	protected Class<? extends IIconLoader> getIconLoaderClass() {
		return InMemoryIconLoader.class;
	}

	@Override
	protected Class<? extends IAccessorSetupLoader> getAccessorSetupLoaderClass() {
		return InMemoryAccessorSetupLoader.class;
	}

	@Override
	protected Class<? extends IUserLoader> getUserLoaderClass() {
		return InMemoryUserLoader.class;
	}

	@Override
	protected Class<? extends IGroupLoader> getGroupLoaderClass() {
		return InMemoryGroupLoader.class;
	}

	@Override
	protected Class<? extends IRoleLoader> getRoleLoaderClass() {
		return InMemoryRoleLoader.class;
	}

	/**
	 * Only workflow indexing keeps the standard WorkflowXmlIndexer. Every other hook in this class
	 * returns an InMemory class or, for file access, TestFileAPIDao.
	 */
	@Override
	protected Class<? extends IWorkflowXmlIndexer> getWorkflowIndexerClass() {
		return WorkflowXmlIndexer.class;
	}

	/**
	 * Resolving workflow XML is answered by the in-memory resolver, so indexing and resolving of
	 * workflow XML use implementations from different packages.
	 */
	@Override
	protected Class<? extends IWorkflowXmlResolver> getWorkflowResolverClass() {
		return InMemoryWorkflowResolver.class;
	}

	@Override
	protected Class<? extends IListLoader> getListLoaderClass() {
		return InMemoryListLoader.class;
	}

	@Override
	protected Class<? extends IProjectLoader> getProjectLoaderClass() {
		return InMemoryProjectLoader.class;
	}

	@Override
	protected Class<? extends ITemplateLoader> getTemplateLoaderClass() {
		return InMemoryTemplateLoader.class;
	}

	@Override
	protected Class<? extends IFolderLoader> getFolderLoaderClass() {
		return InMemoryFolderLoader.class;
	}

	@Override
	protected Class<? extends IDocumentLoader> getDocumentLoaderClass() {
		return InMemoryDocumentLoader.class;
	}

	@Override
	protected Class<? extends IDocumentVersionLoader> getDocumentVersionLoaderClass() {
		return InMemoryDocumentVersionLoader.class;
	}

	@Override
	protected Class<? extends IFilePointerLoader> getFilePointerLoaderClass() {
		return InMemoryFilePointerLoader.class;
	}

	@Override
	protected Class<? extends IExternalDocumentLoader> getExternalDocumentLoaderClass() {
		return InMemoryExternalDocumentLoader.class;
	}

	@Override
	protected Class<? extends ITaskLoader> getTaskLoaderClass() {
		return InMemoryTaskLoader.class;
	}

	@Override
	protected Class<? extends IWorkspaceLoader> getWorkspaceLoaderClass() {
		return InMemoryWorkspaceLoader.class;
	}

	@Override
	protected Class<? extends IJavascriptRuleLoader> getJavascriptRuleLoaderClass() {
		return InMemoryJavascriptRuleLoader.class;
	}

	@Override
	protected Class<? extends IMenuLoader> getMenuLoaderClass() {
		return InMemoryMenuLoader.class;
	}

	/**
	 * Like getApproalRuleLoader below, this hook has no Class suffix in its name but still answers
	 * with a class, not an instance.
	 */
	@Override
	protected Class<? extends ITextContentLanguageLoader> getTextContentLanguageLoader() {
		return InMemoryTextContentLanguageLoader.class;
	}

	@Override
	protected Class<? extends IComplexApprovalRuleLoader> getApproalRuleLoader() {
		return InMemoryComplexApprovalRuleLoader.class;
	}

	@Override
	protected Class<? extends IQAToolLoader> getQAToolLoaderClass() {
		return InMemoryQAToolLoader.class;
	}

	@Override
	protected Class<? extends IGlobalPreferencesLoader> getGlobalPreferencesLoaderClass() {
		return InMemoryGlobalPreferencesLoader.class;
	}

	/**
	 * The file DAO is the one binding here that is not a loader, indexer or resolver. Its class
	 * comes from the same memory loader package as the in-memory loaders.
	 */
	@Override
	protected Class<? extends FileAPIDao> getFileAPIDaoClass() {
		return TestFileAPIDao.class;
	}

	/**
	 * The interface comes from the inject.loader package instead of graph.loader, yet it is
	 * answered from the same memory package as the others.
	 */
	@Override
	protected Class<? extends IProjectDocLoader> getProjectDocLoaderClass() {
		return InMemoryProjectDocLoader.class;
	}

	/**
	 * Any base hook that is not overridden in this class falls back to the base class's own
	 * implementation.
	 */
	@Override
	protected Class<? extends IDashboardScriptLoader> getDashboardScriptLoaderClass() {
		return InMemoryDashboardScriptLoader.class;
	}
}

/*
 * Builds the Guice wiring for an import run in which every saver class comes from the db saver
 * package, the file store is the database variant and the workflow importer reads XML. The
 * constructor captures an AppContext, an Operator and a MigrationChangeComment. configure() binds
 * those three as fixed instances and binds the event bus to a bean looked up at configure time. It
 * then binds six more beans through LocalBeanProvider in singleton scope and finally lets the base
 * module add its own bindings. Each get...Class override returns one concrete class for one
 * protected hook of AbstractDependencyImporterModule, so each choice of implementation lives in a
 * single method here.
 */
package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.configuration.migration.ImportDBFileStore;
import com.dorviza.webcenter.configuration.migration.ImportFileStore;
import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlImporter;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlImporter;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.graph.module.provider.LocalBeanProvider;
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
import com.dorviza.webcenter.graph.saver.db.AttributeDBSaver;
import com.dorviza.webcenter.graph.saver.db.CategoryDBSaver;
import com.dorviza.webcenter.graph.saver.db.CharacteristicDBSaver;
import com.dorviza.webcenter.graph.saver.db.CompanyDBSaver;
import com.dorviza.webcenter.graph.saver.db.DAMConnectionDBSaver;
import com.dorviza.webcenter.graph.saver.db.DashboardDBSaver;
import com.dorviza.webcenter.graph.saver.db.DashboardScriptDBSaver;
import com.dorviza.webcenter.graph.saver.db.DocumentDBSaver;
import com.dorviza.webcenter.graph.saver.db.DocumentVersionDBSaver;
import com.dorviza.webcenter.graph.saver.db.FolderDBSaver;
import com.dorviza.webcenter.graph.saver.db.GlobalPreferencesDBSaver;
import com.dorviza.webcenter.graph.saver.db.GroupDBSaver;
import com.dorviza.webcenter.graph.saver.db.IconDBSaver;
import com.dorviza.webcenter.graph.saver.db.JavascriptRuleDBSaver;
import com.dorviza.webcenter.graph.saver.db.ListDBSaver;
import com.dorviza.webcenter.graph.saver.db.LocationDBSaver;
import com.dorviza.webcenter.graph.saver.db.MenuDBSaver;
import com.dorviza.webcenter.graph.saver.db.NamedConfigurationDBSaver;
import com.dorviza.webcenter.graph.saver.db.ProjectDBSaver;
import com.dorviza.webcenter.graph.saver.db.ProjectStatusDBSaver;
import com.dorviza.webcenter.graph.saver.db.QAToolDBSaver;
import com.dorviza.webcenter.graph.saver.db.ReportDBSaver;
import com.dorviza.webcenter.graph.saver.db.RestrictedSetDBSaver;
import com.dorviza.webcenter.graph.saver.db.RoleDBSaver;
import com.dorviza.webcenter.graph.saver.db.SavedSearchDBSaver;
import com.dorviza.webcenter.graph.saver.db.TaskDBSaver;
import com.dorviza.webcenter.graph.saver.db.TaskStatusDBSaver;
import com.dorviza.webcenter.graph.saver.db.TaskTypeDBSaver;
import com.dorviza.webcenter.graph.saver.db.TemplateDBSaver;
import com.dorviza.webcenter.graph.saver.db.TextContentLanguageDBSaver;
import com.dorviza.webcenter.graph.saver.db.UserDBSaver;
import com.dorviza.webcenter.graph.saver.db.WorkflowConnectionDBSaver;
import com.dorviza.webcenter.graph.saver.db.WorkspaceDBSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.service.WcTaskScheduler;
import com.dorviza.webcenter.src.root.ListManagerTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.dorviza.webcenter.wfe.WFEngineBean;
import com.google.inject.Scopes;

/**
 * One module carries exactly one set of context, operator and comment into the injector it
 * configures, because configure() binds those values with toInstance.
 */
public class DBBackedImporterModule extends AbstractDependencyImporterModule {

    /**
     * Bound as it is in configure(), so every class that injects AppContext receives this same
     * object.
     */
    private final AppContext ctx;

    /**
     * Unlike ctx, this field and operator are not final, but the shown code assigns them only in
     * the constructor. configure() reads them once, so the injector holds whatever they referenced
     * at that moment.
     */
    private MigrationChangeComment comment;
    private Operator operator;

    /**
     * Stores the three values without checks. Guice rejects a null instance binding, so a null
     * argument surfaces as an error when the injector is created rather than here.
     */
    public DBBackedImporterModule(AppContext ctx, Operator operator,
    		MigrationChangeComment comment) {
    	this.ctx = ctx;
    	this.operator = operator;
    	this.comment = comment;
    }

    @Override
    protected void configure() {
        // toInstance shares one object with all injection points and never constructs a new one,
        // so these three objects are used exactly as passed to the constructor.
        bind(AppContext.class).toInstance(ctx);
        bind(MigrationChangeComment.class).toInstance(comment);
        bind(Operator.class).toInstance(operator);
        // EventBusBean is looked up through LocalBeanFinder while configure() runs, not lazily
        // through a provider like the beans below. The found object is then shared like the
        // instances above.
        bind(EventBusBean.class).toInstance(LocalBeanFinder.find(EventBusBean.class));
        // Each of these six beans gets its own LocalBeanProvider. SINGLETON scope caches the first
        // object a provider returns for the life of the injector, so each lookup runs at most once
        // per injector. The lookup happens on first need, unless the injector creates singletons
        // eagerly, as Guice does in production stage.
        bind(WcTaskScheduler.class).toProvider(new LocalBeanProvider<WcTaskScheduler>(WcTaskScheduler.class)).in(Scopes.SINGLETON);
        bind(WFEngineBean.class).toProvider(new LocalBeanProvider<WFEngineBean>(WFEngineBean.class)).in(Scopes.SINGLETON);
        bind(ViewerTMBean.class).toProvider(new LocalBeanProvider<ViewerTMBean>(ViewerTMBean.class)).in(Scopes.SINGLETON);
        bind(IndexModifierBean.class).toProvider(new LocalBeanProvider<IndexModifierBean>(IndexModifierBean.class)).in(Scopes.SINGLETON);
        bind(ApprovalCycleUtilsBean.class).toProvider(new LocalBeanProvider<ApprovalCycleUtilsBean>(ApprovalCycleUtilsBean.class)).in(Scopes.SINGLETON);
        bind(ListManagerTMBean.class).toProvider(new LocalBeanProvider<ListManagerTMBean>(ListManagerTMBean.class)).in(Scopes.SINGLETON);
        // The base module's bindings go into the same binder. If it also bound one of the types
        // above, Guice would report a duplicate binding, so each type may be bound in only one of
        // the two places.
        super.configure();
    }

    /**
     * This is the one hook here that returns neither a DB saver nor a file store: the workflow
     * importer is the XML-based WorkflowXmlImporter.
     */
    @Override
    protected Class<? extends IWorkflowXmlImporter> getWorkflowImporterClass() {
        return WorkflowXmlImporter.class;
    }
    
    /**
     * Each saver hook returns a class from the db saver package. The bounded return type, here
     * Class<? extends IAttributeSaver>, makes the compiler reject a class that does not implement
     * the matching interface.
     */
    @Override
    protected Class<? extends IAttributeSaver> getAttributeSaverClass() {
    	return AttributeDBSaver.class;
    }

    @Override
    protected Class<? extends ICategorySaver> getCategorySaverClass() {
    	return CategoryDBSaver.class;
    }

    @Override
    protected Class<? extends IRestrictedSetSaver> getRestrictedSetSaverClass() {
    	return RestrictedSetDBSaver.class;
    }

    @Override
    protected Class<? extends IFolderSaver> getFolderSaverClass() {
    	return FolderDBSaver.class;
    }

    @Override
    protected Class<? extends IProjectStatusSaver> getProjectStatusSaverClass() {
    	return ProjectStatusDBSaver.class;
    }

    @Override
    protected Class<? extends IProjectSaver> getProjectSaverClass() {
    	return ProjectDBSaver.class;
    }

    @Override
    protected Class<? extends ITemplateSaver> getTemplateSaverClass() {
    	return TemplateDBSaver.class;
    }

    @Override
    protected Class<? extends IUserSaver> getUserSaverClass() {
    	return UserDBSaver.class;
    }

    @Override
    protected Class<? extends ICharacteristicSaver> getCharacteristicSaverClass() {
    	return CharacteristicDBSaver.class;
    }

    @Override
    protected Class<? extends ITaskTypeSaver> getTaskTypeSaverClass() {
    	return TaskTypeDBSaver.class;
    }

    @Override
    protected Class<? extends ITaskStatusSaver> getTaskStatusSaverClass() {
    	return TaskStatusDBSaver.class;
    }

    /**
     * Documents and their versions have separate hooks, each returning its own DB saver class for
     * its own interface.
     */
    @Override
    protected Class<? extends IDocumentSaver> getDocumentSaverClass() {
    	return DocumentDBSaver.class;
    }

    @Override
    protected Class<? extends IDocumentVersionSaver> getDocumentVersionSaverClass() {
    	return DocumentVersionDBSaver.class;
    }

    /**
     * The import file store is ImportDBFileStore, the database variant, in line with the DB savers
     * chosen by the other hooks.
     */
    @Override
    protected Class<? extends ImportFileStore> getFileStoreClass() {
    	return ImportDBFileStore.class;
    }

    @Override
    protected Class<? extends INamedConfigurationSaver> getNamedConfigurationSaverClass() {
    	return NamedConfigurationDBSaver.class;
    }

    @Override
    protected Class<? extends ISavedSearchSaver> getSavedSearchSaverClass() {
    	return SavedSearchDBSaver.class;
    }

    @Override
    protected Class<? extends IDAMConnectionSaver> getDAMConnectionSaverClass() {
    	return DAMConnectionDBSaver.class;
    }

    @Override
    protected Class<? extends IDashboardSaver> getDashboardSaverClass() {
    	return DashboardDBSaver.class;
    }

    @Override
    protected Class<? extends ITaskSaver> getTaskSaverClass() {
    	return TaskDBSaver.class;
    }

    @Override
    protected Class<? extends IWorkspaceSaver> getWorkspaceSaverClass() {
    	return WorkspaceDBSaver.class;
    }

    @Override
    protected Class<? extends IRoleSaver> getRoleSaverClass() {
    	return RoleDBSaver.class;
    }

    @Override
    protected Class<? extends IGroupSaver> getGroupSaverClass() {
    	return GroupDBSaver.class;
    }

    @Override
    protected Class<? extends IWorkflowConnectionSaver> getWorkflowConnectionSaverClass() {
    	return WorkflowConnectionDBSaver.class;
    }

    @Override
    protected Class<? extends ICompanySaver> getCompanySaverClass() {
    	return CompanyDBSaver.class;
    }

    @Override
    protected Class<? extends ILocationSaver> getLocationSaverClass() {
    	return LocationDBSaver.class;
    }

    @Override
    protected Class<? extends IJavascriptRuleSaver> getJavascriptRuleSaverClass() {
    	return JavascriptRuleDBSaver.class;
    }

    @Override
    protected Class<? extends IListSaver> getListSaverClass() {
    	return ListDBSaver.class;
    }

    @Override
    protected Class<? extends IReportSaver> getReportSaverClass() {
    	return ReportDBSaver.class;
    }

    @Override
    protected Class<? extends IIconSaver> getIconSaverClass() {
    	return IconDBSaver.class;
    }

    @Override
    protected Class<? extends IMenuSaver> getMenuSaverClass() {
    	return MenuDBSaver.class;
    }

    @Override
    protected Class<? extends ITextContentLanguageSaver> getTextContentLanguageSaverClass() {
    	return TextContentLanguageDBSaver.class;
    }

    @Override
    protected Class<? extends IQAToolSaver> getQAToolSaverClass() {
    	return QAToolDBSaver.class;
    }

    @Override
    protected Class<? extends IGlobalPreferencesSaver> getGlobalPreferencesSaverClass() {
    	return GlobalPreferencesDBSaver.class;
    }

    @Override
    protected Class<? extends IDashboardScriptSaver> getDashboardScriptSaverClass() {
    	// The dashboard script saver has its own hook apart from the dashboard saver, because each
    	// returns a class for a different interface.
    	return DashboardScriptDBSaver.class;
    }
}

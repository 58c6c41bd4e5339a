/*
 * Guice module that wires database-backed loaders into the dependency indexer. configure runs the
 * superclass setup first. It then binds the constructor's AppContext and the notDeleted predicate,
 * which AbstractDBLoader subclasses receive by field injection; every loadId and loadKey result is
 * then passed with that predicate to BaseObjectPredicates.filter. Each protected getter names one
 * implementation for one loader interface: the DB loaders from the impl package, plus the plain
 * WorkflowIndexer and WorkflowResolver. The characteristic getter alone returns an instance
 * instead of a class.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.functional.BaseObjectPredicates;
import com.dorviza.webcenter.graph.indexer.IWorkflowIndexer;
import com.dorviza.webcenter.graph.indexer.WorkflowIndexer;
import com.dorviza.webcenter.graph.loader.IAccessorLoader;
import com.dorviza.webcenter.graph.loader.IAccessorSetupLoader;
import com.dorviza.webcenter.graph.loader.IAttributeLoader;
import com.dorviza.webcenter.graph.loader.IAttributeUnitLoader;
import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.graph.loader.ICompanyLoader;
import com.dorviza.webcenter.graph.loader.IDAMConnectionLoader;
import com.dorviza.webcenter.graph.loader.IDashboardLoader;
import com.dorviza.webcenter.graph.loader.IGroupLoader;
import com.dorviza.webcenter.graph.loader.IIconLoader;
import com.dorviza.webcenter.graph.loader.IListLoader;
import com.dorviza.webcenter.graph.loader.ILocationLoader;
import com.dorviza.webcenter.graph.loader.INamedConfigurationLoader;
import com.dorviza.webcenter.graph.loader.IProjectLoader;
import com.dorviza.webcenter.graph.loader.IProjectStatusLoader;
import com.dorviza.webcenter.graph.loader.IReportLoader;
import com.dorviza.webcenter.graph.loader.IRestrictedSetLoader;
import com.dorviza.webcenter.graph.loader.IRoleLoader;
import com.dorviza.webcenter.graph.loader.ISavedSearchLoader;
import com.dorviza.webcenter.graph.loader.ISavedSearchVisibilityLoader;
import com.dorviza.webcenter.graph.loader.ITaskStatusLoader;
import com.dorviza.webcenter.graph.loader.ITaskTypeLoader;
import com.dorviza.webcenter.graph.loader.ITemplateLoader;
import com.dorviza.webcenter.graph.loader.IUserLoader;
import com.dorviza.webcenter.graph.loader.IWorkflowConnectionLoader;
import com.dorviza.webcenter.graph.loader.impl.AccessorDBLoader;
import com.dorviza.webcenter.graph.loader.impl.AccessorSetupDBLoader;
import com.dorviza.webcenter.graph.loader.impl.AttributeDBLoader;
import com.dorviza.webcenter.graph.loader.impl.AttributeUnitDBLoader;
import com.dorviza.webcenter.graph.loader.impl.CategoryDBLoader;
import com.dorviza.webcenter.graph.loader.impl.CharacteristicDBLoader;
import com.dorviza.webcenter.graph.loader.impl.CompanyDBLoader;
import com.dorviza.webcenter.graph.loader.impl.DAMConnectionDBLoader;
import com.dorviza.webcenter.graph.loader.impl.DashboardDBLoader;
import com.dorviza.webcenter.graph.loader.impl.GroupDBLoader;
import com.dorviza.webcenter.graph.loader.impl.IconDBLoader;
import com.dorviza.webcenter.graph.loader.impl.ListDBLoader;
import com.dorviza.webcenter.graph.loader.impl.LocationDBLoader;
import com.dorviza.webcenter.graph.loader.impl.NamedConfigurationDBLoader;
import com.dorviza.webcenter.graph.loader.impl.ProjectDBLoader;
import com.dorviza.webcenter.graph.loader.impl.ProjectStatusDBLoader;
import com.dorviza.webcenter.graph.loader.impl.ReportDBLoader;
import com.dorviza.webcenter.graph.loader.impl.RestrictedSetDBLoader;
import com.dorviza.webcenter.graph.loader.impl.RoleDBLoader;
import com.dorviza.webcenter.graph.loader.impl.SavedSearchDBLoader;
import com.dorviza.webcenter.graph.loader.impl.SavedSearchVisibilityDBLoader;
import com.dorviza.webcenter.graph.loader.impl.TaskStatusDBLoader;
import com.dorviza.webcenter.graph.loader.impl.TaskTypeDBLoader;
import com.dorviza.webcenter.graph.loader.impl.TemplateDBLoader;
import com.dorviza.webcenter.graph.loader.impl.UserDBLoader;
import com.dorviza.webcenter.graph.loader.impl.WorkflowConnectionDBLoader;
import com.dorviza.webcenter.graph.module.AbstractDependencyIndexerModule;
import com.dorviza.webcenter.graph.resolver.IWorkflowResolver;
import com.dorviza.webcenter.graph.resolver.WorkflowResolver;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.TypeLiteral;

import java.util.function.Predicate;

/**
 * One module instance carries exactly one AppContext; DBBackedResolvingDependencyIndexer.resolve
 * builds a new module on every call, so contexts are not shared across calls.
 */
public class DBBackedIndexerModule extends AbstractDependencyIndexerModule
{
    /**
     * Bound with toInstance, so every injected loader receives this same context object rather
     * than a copy or a new one.
     */
    private final AppContext ctx;
    /**
     * Fixed in the constructor; no constructor or setter here lets a caller supply another
     * predicate.
     */
    private final Predicate<BaseObject> filter;

    public DBBackedIndexerModule(AppContext ctx)
    {
        this.ctx = ctx;
        this.filter = BaseObjectPredicates.notDeleted;
    }

    @Override
    protected void configure()
    {
        // Superclass bindings are made before the two below. Guice rejects a second binding for
        // the same key, so an overriding configure must not bind AppContext or this predicate
        // again.
        super.configure();
        bind(AppContext.class).toInstance(ctx);

        // When no predicate is bound, AbstractDBLoader's optional injection leaves its filter
        // field null.
        if(filter != null)
        {
            // The anonymous TypeLiteral subclass keeps the generic argument, so the binding key is
            // Predicate<BaseObject> and matches the injected field in AbstractDBLoader; a raw
            // Predicate.class binding would not match that key.
            bind(new TypeLiteral<Predicate<BaseObject>>(){}).toInstance(filter);
        }
    }

    /**
     * Returns a new CharacteristicDBLoader on every call. That loader caches the whole
     * characteristic tree in its own fields, so each new instance starts empty and reads the full
     * list again on its first lookup.
     */
    protected ICharacteristicLoader getCharacteristicLoader()
    {
        return new CharacteristicDBLoader();
    }

    /**
     * AttributeUnitDBLoader passes a key straight to its id lookup, so key and id lookups of units
     * run the same query.
     */
    protected Class<? extends IAttributeUnitLoader> getAttributeUnitLoaderClass()
    {
        return AttributeUnitDBLoader.class;
    }

    protected Class<? extends IAttributeLoader> getAttributeLoaderClass()
    {
        return AttributeDBLoader.class;
    }

    /**
     * CategoryDBLoader also offers loadAttributes, which returns a category's member attributes
     * without applying the injected predicate.
     */
    protected Class<? extends ICategoryLoader> getCategoryLoaderClass()
    {
        return CategoryDBLoader.class;
    }

    /**
     * CompanyDBLoader's loadLocations likewise returns locations without passing them through the
     * predicate.
     */
    protected Class<? extends ICompanyLoader> getCompanyLoaderClass()
    {
        return CompanyDBLoader.class;
    }

    /**
     * LocationDBLoader answers only by id; its key lookup returns null for every key.
     */
    protected Class<? extends ILocationLoader> getLocationLoaderClass()
    {
        return LocationDBLoader.class;
    }

    protected Class<? extends INamedConfigurationLoader> getNamedConfigrationLoaderClass()
    {
        return NamedConfigurationDBLoader.class;
    }

    protected Class<? extends IRestrictedSetLoader> getRestrictedSetLoaderClass()
    {
        return RestrictedSetDBLoader.class;
    }

    protected Class<? extends ITaskTypeLoader> getTaskTypeLoaderClass()
    {
        return TaskTypeDBLoader.class;
    }

    protected Class<? extends ITaskStatusLoader> getTaskStatusLoaderClass()
    {
        return TaskStatusDBLoader.class;
    }

    protected Class<? extends IWorkflowConnectionLoader> getWorkflowConnectionLoaderClass()
    {
        return WorkflowConnectionDBLoader.class;
    }

    protected Class<? extends IProjectStatusLoader> getProjectStatusLoaderClass()
    {
        return ProjectStatusDBLoader.class;
    }

    protected Class<? extends IReportLoader> getReportLoaderClass()
    {
        return ReportDBLoader.class;
    }

    protected Class<? extends IDAMConnectionLoader> getDAMConnectionLoaderClass()
    {
        return DAMConnectionDBLoader.class;
    }

    protected Class<? extends ISavedSearchLoader> getSavedSearchLoaderClass()
    {
        return SavedSearchDBLoader.class;
    }

    /**
     * DashboardDBLoader resolves ids only as GLOBAL dashboards.
     */
    protected Class<? extends IDashboardLoader> getDashboardLoaderClass()
    {
        return DashboardDBLoader.class;
    }

    protected Class<? extends ISavedSearchVisibilityLoader> getSavedSearchVisibilityLoaderClass()
    {
        return SavedSearchVisibilityDBLoader.class;
    }

    /**
     * AccessorDBLoader reads a key as an accessor name.
     */
    protected Class<? extends IAccessorLoader> getAccessorLoaderClass()
    {
        return AccessorDBLoader.class;
    }

    /**
     * IconDBLoader reads a key as an icon filename.
     */
    protected Class<? extends IIconLoader> getIconLoaderClass()
    {
        return IconDBLoader.class;
    }

    /**
     * AccessorSetupDBLoader reads a key as an asset type label and loads the active setup for that
     * type's active accessor id.
     */
    protected Class<? extends IAccessorSetupLoader> getAccessorSetupLoaderClass()
    {
        return AccessorSetupDBLoader.class;
    }

    protected Class<? extends IUserLoader> getUserLoaderClass()
    {
        return UserDBLoader.class;
    }

    /**
     * GroupDBLoader returns null from an id lookup when the loaded group is a role; roles come
     * from the class named by getRoleLoaderClass.
     */
    protected Class<? extends IGroupLoader> getGroupLoaderClass()
    {
        return GroupDBLoader.class;
    }

    protected Class<? extends IRoleLoader> getRoleLoaderClass()
    {
        return RoleDBLoader.class;
    }

    /**
     * This getter and getWorkflowResolverClass return the generic indexer and resolver classes,
     * which are not DB loaders.
     */
    protected Class<? extends IWorkflowIndexer> getWorkflowIndexerClass()
    {
        return WorkflowIndexer.class;
    }

    protected Class<? extends IWorkflowResolver> getWorkflowResolverClass()
    {
        return WorkflowResolver.class;
    }

    protected Class<? extends IListLoader> getListLoaderClass()
    {
        return ListDBLoader.class;
    }

    protected Class<? extends IProjectLoader> getProjectLoaderClass()
    {
        return ProjectDBLoader.class;
    }

    protected Class<? extends ITemplateLoader> getTemplateLoaderClass()
    {
        return TemplateDBLoader.class;
    }
}

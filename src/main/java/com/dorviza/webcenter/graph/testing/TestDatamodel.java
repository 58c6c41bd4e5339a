/*
 * Holds test entities in memory per entity type, indexed by both id and key, and serves them
 * through the IMemoryModel lookups. Objects enter through addObject, either directly or from a
 * ResolvedEntityGraph in the constructor, and all the public builder fields receive the same
 * per-type map. The graph is held separately and is not touched when objects are added. compareTo
 * snapshots two models into InMemoryModel instances, runs each root type's handler comparison
 * against one shared ComparisonContext, and returns the differences grouped by entity type.
 */
package com.dorviza.webcenter.graph.testing;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.IMemoryModel;
import com.dorviza.webcenter.graph.InMemoryModel;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.migration.compare.ResolvedGraphComparator;
import com.dorviza.webcenter.migration.compare.data.ComparisonContext;
import com.dorviza.webcenter.migration.compare.data.ComparisonResult;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.interfaces.ICompareDifferences;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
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
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.WcReport;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.viewer.Workspace;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class TestDatamodel implements IMemoryModel {

    /**
     * Kept as passed in. addObject does not add nodes to it and the builders are not given it, so
     * the graph and the cached objects only match if the caller keeps them in step.
     */
    private final EntityGraph graph;

    /**
     * Starts with an empty graph and no cached objects.
     */
    public TestDatamodel() {
        this(new EntityGraph());
    }

    public TestDatamodel(EntityGraph graph) {
        this.graph = graph;
    }

    /**
     * Takes over the result's graph and loads every object of every list in its map through
     * addObject. The map's entry keys are not used; each object's cache type comes from its own
     * handler.
     */
    public TestDatamodel(ResolvedEntityGraph remoteResult) {
        this.graph = remoteResult.graph();
        remoteResult.map().values().forEach(objectLists -> objectLists.forEach(this::addObject));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addObject(Object data) {
        // The handler is chosen from the object itself, and its reference supplies the cache type
        // plus the id and key the object is indexed under.
        var ref = EntityTypes.getHandler(data).reference(data);

        // A type's cache is created when the first object of that type arrives. The unchecked cast
        // is needed because the map holds caches of any element type.
        var entityCache = (EntityCache<Object>) this.data.computeIfAbsent(ref.getType(), type -> new EntityCache<>());
        // Id and key are indexed independently. A later object with the same id replaces the
        // earlier one in idMap only. For example, adding A (id 1, key a) and then B (id 1, key b)
        // makes id 1 return B, while key a still returns A.
        entityCache.idMap.put(ref.getId(), data);
        entityCache.keyMap.put(ref.getKey(), data);
    }

    /**
     * Entity graph. Will not receive new nodes automatically.
     */
    @Override
    public EntityGraph getGraph() {
        return graph;
    }

    /**
     * Must stay above the builder fields, because their initializers pass it in. Field
     * initializers run before any constructor body, so the map is also ready when the
     * ResolvedEntityGraph constructor calls addObject. EnumMap iterates in EntityType declaration
     * order.
     */
    private final Map<EntityType, EntityCache<?>> data = new EnumMap<>(EntityType.class);

    // @formatter:off
    public final TestDataBuilder<SavedSearch> savedSearches =           new TestDataBuilder<>(EntityTypes.savedSearch,             SavedSearch::setName,                 data, 2);
    public final TestDataBuilder<User> users =                          new TestDataBuilder<>(EntityTypes.user,                    User::setName,                        data, 3);
    public final TestDataBuilder<Group> groups =                        new TestDataBuilder<>(EntityTypes.group,                   Group::setName,                       data, 4);
    public final TestDataBuilder<Company> companies =                   new TestDataBuilder<>(EntityTypes.company,                 Company::setName,                     data, 5);
    public final TestDataBuilder<Location> locations =                  new TestDataBuilder<>(EntityTypes.location,                Location::setName,                    data, 5);
    public final TestDataBuilder<Attribute> attributes =                new TestDataBuilder<>(EntityTypes.attribute,               Attribute::setName,                   data, 6);
    public final TestDataBuilder<Category> categories =                 new TestDataBuilder<>(EntityTypes.category,                Category::setName,                    data, 7);
    public final TestDataBuilder<AttributeUnit> attributeUnits =        new TestDataBuilder<>(EntityTypes.attributeUnit,           AttributeUnit::setName,               data, 8);
    public final TestDataBuilder<Project> projects =                    new TestDataBuilder<>(EntityTypes.project,                 Project::setName,                     data, 2);
    public final TestDataBuilder<Template> templates =                  new TestDataBuilder<>(EntityTypes.template,                Project::setName,                     data, 2);
    public final TestDataBuilder<Characteristic> characteristics =      new TestDataBuilder<>(EntityTypes.characteristic,          Characteristic::setReadableFullPath,  data, 2);
    public final TestDataBuilder<Dashboard> dashboards =                new TestDataBuilder<>(EntityTypes.dashboard,               Dashboard::setName,                   data, 2);
    public final TestDataBuilder<Group> roles =                         new TestDataBuilder<>(EntityTypes.role,                    Group::setName,                       data, 10);
    public final TestDataBuilder<CustomProjectStatus> projectStatuses = new TestDataBuilder<>(EntityTypes.projectStatus,           CustomProjectStatus::setStatusName,   data, 10);
    public final TestDataBuilder<DAMConnection> damConnections =        new TestDataBuilder<>(EntityTypes.damConnection,           DAMConnection::setName,               data, 2);
    public final TestDataBuilder<PushThroughconfig> workflowConnections=new TestDataBuilder<>(EntityTypes.workflowConnection,      PushThroughconfig::setName,           data, 2);
    public final TestDataBuilder<RestrictedSet> restrictedSets =        new TestDataBuilder<>(EntityTypes.restrictedSet,           RestrictedSet::setName,               data, 4);
    public final TestDataBuilder<WcReport> reports =                    new TestDataBuilder<>(EntityTypes.report,                  WcReport::setName,                    data, 2);
    public final TestDataBuilder<WcTaskType> taskTypes =                new TestDataBuilder<>(EntityTypes.taskType,                WcTaskType::setTaskTypeName,          data, 2);
    public final TestDataBuilder<WcStatus> taskStatuses =               new TestDataBuilder<>(EntityTypes.taskStatus,              WcStatus::setStatusName,              data, 2);
    public final TestDataBuilder<Folder> folders =                      new TestDataBuilder<>(EntityTypes.folder,                  Folder::setName,                      data, 2);
    public final TestDataBuilder<DocVersion> documentVersions =         new TestDataBuilder<>(EntityTypes.documentVersion,         null,                                 data, 2);
    public final TestDataBuilder<Document> documents =                  new TestDataBuilder<>(EntityTypes.document,                Document::setName,                    data, 2);    
    public final TestDataBuilder<DocumentDAMLink> externalDocuments =   new TestDataBuilder<>(EntityTypes.externalDocument,        DocumentDAMLink::setExternalDocID,    data, 2);
    public final TestDataBuilder<ProjectWcTask> tasks =                 new TestDataBuilder<>(EntityTypes.task,                    ProjectWcTask::setName,               data, 2);
    public final TestDataBuilder<NamedConfiguration> namedConfigurations =       new TestDataBuilder<>(EntityTypes.namedConfiguration,             NamedConfiguration::setName,               data, 2);
    public final TestDataBuilder<Workspace> workspaces =                new TestDataBuilder<>(EntityTypes.workspace,               Workspace::setName,                   data, 2);
    public final TestDataBuilder<FilePointer> filepointers =            new TestDataBuilder<>(EntityTypes.filePointer,             null,                                 data, 2);
    // @formatter:on

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<T> getByKey(EntityType type, String key) {
        // A type with no cache yields an empty Optional rather than null. The unchecked cast lets
        // the caller choose T, so a wrong T only fails where the caller uses the value.
        EntityCache<?> entityCache = data.get(type);
        return entityCache == null ? Optional.empty() : (Optional<T>) entityCache.getKey(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<T> getByID(EntityType type, String id) {
        EntityCache<?> entityCache = data.get(type);
        return entityCache == null ? Optional.empty() : (Optional<T>) entityCache.getID(id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<T> getByID(EntityType type, Predicate<String> isRequestedId) {
        // Scans the whole cache and tests each object's id as extracted by the type's handler. The
        // first match in the cache's iteration order wins, so when several ids match, that order
        // decides the result.
        EntityCache<?> entityCache = data.get(type);

        var handler = EntityTypes.getHandler(type);

        return entityCache == null ? Optional.empty() : (Optional<T>) entityCache.values().stream()
                .filter(entityObject -> isRequestedId.test(handler.id(entityObject))).findFirst();
    }

    public Map<EntityType, List<Object>> getDataAsMap() {
        // Each type's objects are copied into a fresh ArrayList, so callers can change the lists
        // without touching the caches. Types that never received an object have no entry.
        Map<EntityType, List<Object>> objectMap = new EnumMap<>(EntityType.class);

        for (var entry : data.entrySet()) {
            objectMap.put(entry.getKey(), new ArrayList<>(entry.getValue().values()));
        }

        return objectMap;
    }

    public Map<EntityType, DifferenceCollection> compareTo(TestDatamodel target) {
        // Both sides are snapshotted at this point, so objects added to either model afterwards do
        // not reach the comparison context.
        var localModel = new InMemoryModel(getGraph(), getDataAsMap());
        var remoteModel = new InMemoryModel(target.getGraph(), target.getDataAsMap());
        var context = new ComparisonContext(localModel, remoteModel);
        var differences = new ComparisonResult();

        // The union of both sides' types is used, so a type present on only one side is still
        // compared, against an empty list from the other.
        Set<EntityType> keys = new HashSet<>(data.keySet());
        keys.addAll(target.data.keySet());

        for (var type : keys) {
            // Only root reference types whose handler has a comparator are compared here; all
            // other types are skipped.
            if (!ResolvedGraphComparator.isRootReference(type)) {
                continue;
            }
            var handler = EntityTypes.getHandler(type);

            if (!handler.hasComparator()) {
                continue;
            }

            var localCache = data.get(type);
            var remoteCache = target.data.get(type);

            // A missing cache becomes an empty list, so the handler always receives two non-null
            // lists.
            List<Object> localList = localCache == null ? new ArrayList<>() : new ArrayList<>(localCache.values());
            List<Object> remoteList = remoteCache == null ? new ArrayList<>() : new ArrayList<>(remoteCache.values());

            var diff = handler.getObjectComparison(localList, remoteList);
            // The comparison is configured with the shared context before its differences are read
            // and filed under the handler's type.
            diff.configure(context);
            differences.add(handler.type(), diff.getDifferences());
        }

        // Differences held by the shared context are merged only after every type has been
        // compared, and the result comes back grouped by entity type.
        differences.addAll(context.getDifferences());

        return differences.getDifferences();
    }

}

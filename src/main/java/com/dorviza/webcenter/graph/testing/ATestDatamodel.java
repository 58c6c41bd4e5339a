/*
 * Keeps an in-memory store of BaseObject entities, grouped by EntityType, that serves IMemoryModel
 * lookups by id and by key alongside an EntityGraph. Objects enter through addBaseObject, which
 * asks EntityTypes for the object's handler to derive its type, id and key, then files it in a
 * per-type EntityCache created on first use. The same data map is handed to every public
 * TestDataBuilder field and is read by getByID, getByKey and getDataAsMap. The class is abstract
 * with protected constructors, so only a subclass can be instantiated.
 */
package com.dorviza.webcenter.graph.testing;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.IMemoryModel;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DocumentDAMLink;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.BaseObject;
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

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * This provides a quick and easy way to build an in-memory test data model.
 * 
 */
public abstract class ATestDatamodel implements IMemoryModel {

	/**
	 * Fixed at construction and only exposed through getGraph; nothing in this class reads or
	 * changes it.
	 */
	private final EntityGraph graph;

	/**
	 * Starts with a new empty EntityGraph; field initializers, including the builders, run once in
	 * the constructor this one delegates to.
	 */
	protected ATestDatamodel() {
		this(new EntityGraph());
	}

	/**
	 * Lets a test share an existing graph; the reference is stored as given, with no null check.
	 */
	protected ATestDatamodel(EntityGraph graph) {
		this.graph = graph;
	}

	@Override
	public void addBaseObject(BaseObject data) {
		// The reference from the object's handler drives every step below: its type picks the
		// cache, and its id and key become the two lookup keys.
		EntityReference ref = EntityTypes.getHandler(data).reference(data);
		// The map holds caches of wildcard type, hence the unchecked cast; the cache for a type is
		// built the first time an object of that type arrives.
		EntityCache<BaseObject> cache = (EntityCache<BaseObject>) this.data.computeIfAbsent(ref.getType(),
				k -> new EntityCache<>());
		// The same object goes into both maps, so getByID and getByKey each find it; for example
		// an object with id u1 and key alice is found by u1 in the id map and by alice in the key
		// map.
		cache.idMap.put(ref.getId(), data);
		cache.keyMap.put(ref.getKey(), data);
	}

	@Override
	public EntityGraph getGraph() {
		return this.graph;
	}

	/**
	 * Must stay declared above the builder fields, which read it by simple name in their
	 * initializers; Java runs initializers in source order and rejects such a forward reference at
	 * compile time.
	 */
	private final Map<EntityType, EntityCache<?>> data = new EnumMap<>(EntityType.class);

	/**
	 * Each builder receives an EntityTypes descriptor, a setter reference on the entity, the
	 * shared data map and a numeric argument.
	 */
	public final TestDataBuilder<SavedSearch> savedSearches = new TestDataBuilder<>(EntityTypes.savedSearch,
			SavedSearch::setName, data, 2);
	public final TestDataBuilder<User> users = new TestDataBuilder<>(EntityTypes.user, User::setName, data, 3);
	public final TestDataBuilder<Group> groups = new TestDataBuilder<>(EntityTypes.group, Group::setName, data, 4);
	public final TestDataBuilder<Company> companies = new TestDataBuilder<>(EntityTypes.company, Company::setName, data,
			5);
	public final TestDataBuilder<Location> locations = new TestDataBuilder<>(EntityTypes.location, Location::setName,
			data, 5);

	public final TestDataBuilder<Attribute> attributes = new TestDataBuilder<>(EntityTypes.attribute, Attribute::setName,
			data, 6);
	public final TestDataBuilder<Category> categories = new TestDataBuilder<>(EntityTypes.category, Category::setName,
			data, 7);
	public final TestDataBuilder<AttributeUnit> attributeUnits = new TestDataBuilder<>(EntityTypes.attributeUnit,
			AttributeUnit::setName, data, 8);

	public final TestDataBuilder<Project> projects = new TestDataBuilder<>(EntityTypes.project, Project::setName, data,
			2);
	public final TestDataBuilder<Template> templates = new TestDataBuilder<>(EntityTypes.template, Project::setName,
			data, 2);

	public final TestDataBuilder<Characteristic> characteristics = new TestDataBuilder<>(EntityTypes.characteristic,
			Characteristic::setReadableFullPath, data, 2);

	public final TestDataBuilder<Dashboard> dashboards = new TestDataBuilder<>(EntityTypes.dashboard, Dashboard::setName,
			data, 2);

	/**
	 * Roles and groups both build Group objects but are registered under different entity types.
	 */
	public final TestDataBuilder<Group> roles = new TestDataBuilder<>(EntityTypes.role, Group::setName, data, 10);

	public final TestDataBuilder<CustomProjectStatus> projectStatuses = new TestDataBuilder<>(EntityTypes.projectStatus,
			CustomProjectStatus::setStatusName, data, 10);

	public final TestDataBuilder<DAMConnection> damConnections = new TestDataBuilder<>(EntityTypes.damConnection,
			DAMConnection::setName, data, 2);

	public final TestDataBuilder<PushThroughconfig> workflowConnections = new TestDataBuilder<>(
			EntityTypes.workflowConnection, PushThroughconfig::setName, data, 2);

	public final TestDataBuilder<RestrictedSet> restrictedSets = new TestDataBuilder<>(EntityTypes.restrictedSet,
			RestrictedSet::setName, data, 4);

	public final TestDataBuilder<WcReport> reports = new TestDataBuilder<WcReport>(EntityTypes.report, WcReport::setName,
			data, 2);

	public final TestDataBuilder<WcTaskType> taskTypes = new TestDataBuilder<WcTaskType>(EntityTypes.taskType,
			WcTaskType::setTaskTypeName, data, 2);
	public final TestDataBuilder<WcStatus> taskStatuses = new TestDataBuilder<WcStatus>(EntityTypes.taskStatus,
			WcStatus::setStatusName, data, 2);

	public final TestDataBuilder<Folder> folders = new TestDataBuilder<Folder>(EntityTypes.folder, Folder::setName, data,
			2);
	/**
	 * This builder is given null where the others get a setter reference.
	 */
	public final TestDataBuilder<DocVersion> documentVersions = new TestDataBuilder<DocVersion>(
			EntityTypes.documentVersion, null, data, 2);
	public final TestDataBuilder<Document> documents = new TestDataBuilder<Document>(EntityTypes.document,
			Document::setName, data, 2);
	public final TestDataBuilder<DocumentDAMLink> externalDocuments = new TestDataBuilder<DocumentDAMLink>(
			EntityTypes.externalDocument, DocumentDAMLink::setExternalDocID, data, 2);
	public final TestDataBuilder<ProjectWcTask> tasks = new TestDataBuilder<>(EntityTypes.task, ProjectWcTask::setName,
			data, 2);

	@Override
	public <T extends BaseObject> Optional<T> getByKey(EntityType type, String key) {
		// A type that never received an object has no cache, which yields an empty Optional
		// without any lookup.
		EntityCache<?> entityCache = this.data.get(type);
		// T is chosen by the caller and the cast is unchecked, so asking for the wrong class fails
		// only with a ClassCastException where the value is used.
		return entityCache == null ? Optional.empty() : (Optional<T>) entityCache.getKey(key);
	}

	@Override
	public <T extends BaseObject> Optional<T> getByID(EntityType type, String id) {
		// Same shape as getByKey, but searches the id map filled by addBaseObject.
		EntityCache<?> entityCache = this.data.get(type);
		return entityCache == null ? Optional.empty() : (Optional<T>) entityCache.getID(id);
	}

	/**
	 * Exists to help with test assertions.
	 */
	public Map<EntityType, List<BaseObject>> getDataAsMap() {
		// An EnumMap keeps entity types in enum declaration order, so iteration order is stable
		// across runs for assertions.
		Map<EntityType, List<BaseObject>> objectMap = new EnumMap<>(EntityType.class);
		for (Map.Entry<EntityType, EntityCache<?>> entry : data.entrySet()) {
			// Each list is a fresh copy of the cache's values, so a test may modify it without
			// changing the store, though the objects in it are the stored ones.
			objectMap.put(entry.getKey(), new ArrayList<>(entry.getValue().values()));
		}
		return objectMap;
	}

}

/*
 * Holds the outcome of resolving an entity graph: the graph itself, the resolved objects grouped
 * by entity type, and the failures, overflow counts and warnings gathered along the way. The
 * indexer-based constructor pulls all of this from a DependencyIndexer, while the no-argument
 * constructor starts from an empty graph and an empty EnumMap for Gson to fill. toJSON and
 * fromJSON both go through GSONProvider.graphJson, with per-field JsonAdapter annotations
 * controlling how the graph, object map, failed lookups and reference warning map are written.
 * Typed access to the object map goes through an EntityTypeHandler, whose type() picks the list
 * and whose safeCast converts each element.
 */
package com.dorviza.webcenter.graph;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.enums.WarningType;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.dorviza.webcenter.graph.json.DocRefWarningMapAdapter;
import com.dorviza.webcenter.graph.json.EntityGraphJsonAdapter;
import com.dorviza.webcenter.graph.json.FailedLookupListAdapter;
import com.dorviza.webcenter.graph.json.ResolvedObjectMapAdapter;
import com.dorviza.webcenter.graph.migration.FileRecordMap;
import com.dorviza.webcenter.gson.GSONProvider;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResolvedEntityGraph implements Serializable{
	private static final long serialVersionUID = 1L;

	@JsonAdapter(EntityGraphJsonAdapter.class)
	private final EntityGraph graph;
	@JsonAdapter(ResolvedObjectMapAdapter.class)
	private final Map<EntityType, List<Object>> objectMap;
	@JsonAdapter(FailedLookupListAdapter.class)
	private List<FailedLookup> failedLookups;
	/**
	 * Count per entity type taken from the indexer's overflow map; null when the indexer reported
	 * none, and overflow() turns that null into an empty map.
	 */
	private Map<EntityType,Integer> overflow;
	@JsonAdapter(DocRefWarningMapAdapter.class)
	private Map<EntityReference,Set<EntityReference>> docRefWarningMap;
	private Set<OldDocVersionWarning> oldDocVersionWarnings;
	private Set<MenuJavascriptIDWarning> menuJavascriptIDWarnings;
	private Map<String, Set<EntityReference>> impactedListWarningsMap;
	private Map<WarningType.ListWarningType, Set<EntityReference>> listWarningsMap;
	private Set<CustomListWarning> customListDatabaseBlockings;
	private Set<DeniedListInfo> deniedLists;
	private Set<EntityReference> autoExcludedReferences;

	/**
	 * Created together with each instance and has no setter, so callers add records through the
	 * map returned by files().
	 */
	private final FileRecordMap files = new FileRecordMap();
	
	
	private GraphMetadata metadata;
	
	/**
	 * Chains to the private constructor for the graph and object map, then copies the indexer's
	 * results. Failed lookups, overflow, old document version warnings and list warnings are
	 * stored as null when empty, which is why their getters either map null back to empty or may
	 * return null. The reference warning map, menu warnings and auto-excluded boundaries are taken
	 * as returned.
	 */
	@SuppressWarnings("unchecked")
	public ResolvedEntityGraph(DependencyIndexer indexer, Map<EntityType, List<Object>> objectMap) {
		this(indexer.getGraph(), objectMap);
		
		List<FailedLookup> failures = indexer.getFailedLookupsAsList();
		this.failedLookups = failures.isEmpty() ? null : failures;
		
		Map<EntityType,Integer> overflowMap = indexer.getOverflowMap();
		this.overflow = overflowMap.isEmpty() ? null : overflowMap;
		
		this.docRefWarningMap = indexer.getDocRefWarningMap();
		Set<OldDocVersionWarning> oldDocVerWarnings = indexer.getOldDocVersionWarnings();
		this.oldDocVersionWarnings = oldDocVerWarnings.isEmpty() ? null : oldDocVerWarnings;

		this.menuJavascriptIDWarnings = indexer.getMenuWarnings();
		this.autoExcludedReferences = indexer.getOptions().getBoundaryData().getAutoExcludedBoundaries();
		
		Map<WarningType.ListWarningType, Set<EntityReference>> listWarnings = indexer.getListWarningsMap();
		this.setListWarningsMap(listWarnings.isEmpty()?null:listWarnings);
	}
	
	/**
	 * Creates the list on first use, so a graph built or deserialized with no failures can still
	 * record them.
	 */
	public void addFailedLookup(FailedLookup value)
	{
		if (failedLookups == null)
		{
			failedLookups = new ArrayList<>();
		}
		failedLookups.add(value);
	}
	
	public List<FailedLookup> getFailedLookups()
	{
		if (failedLookups == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return failedLookups;
		}
	}
	
	/**
	 * The only place the two final fields are assigned; both public constructors chain here.
	 */
	private ResolvedEntityGraph(EntityGraph graph, Map<EntityType,List<Object>> objectMap) {
		this.graph = graph;
		this.objectMap = objectMap;
	}

	/**
	 * Must keep default constructor with full access.
	 * This is needed for GSON deserialization.
	 */
	public ResolvedEntityGraph(){
		this(new EntityGraph(),new EnumMap<>(EntityType.class));
	}

	public EntityGraph graph() {
		return graph;
	}

	public Map<EntityType, List<Object>> map() {
		return objectMap;
	}
	
	public Map<EntityType, Integer> overflow()
	{
		if (overflow == null)
		{
			return Collections.emptyMap();
		}
		else
		{
			return overflow;
		}
	}

	public FileRecordMap files() {
		return files;
	}
	
	/**
	 * Returns an empty stream when no list exists for the handler's type; otherwise each element
	 * passes through safeCast lazily, as the stream is consumed.
	 */
	public <T> Stream<T> getObjects(EntityTypeHandler<T> handler)
	{
		List<Object> objects = objectMap.get(handler.type());
		if (objects == null)
		{
			return Stream.empty();
		}
		else
		{
			return objects.stream().map(handler::safeCast);
		}
	}

	public <T> int getObjectCount(EntityTypeHandler<T> handler) {
		List<Object> objects = objectMap.get(handler.type());
		if (objects == null) {
			return 0;
		} else {
			return objects.size();
		}
	}


	/**
	 * Scans the list for the handler's type in order and returns the first element whose id equals
	 * the given id. The id is read through a raw-typed handler so that it accepts an Object. If
	 * two objects share an id, only the earlier one is found.
	 */
	public <T> Optional<T> getObjectByID(EntityTypeHandler<T> handler, String id){
		List<Object> objects = objectMap.get(handler.type());
		if (objects == null) {
			return Optional.empty();
		} else {
			return objects.stream().filter(o-> ((EntityTypeHandler) handler).id(o).equals(id)).map(handler::safeCast).findFirst();
		}
	}

	public String toJSON() {
		return GSONProvider.graphJson.toJson(this);
	}

	public static ResolvedEntityGraph fromJSON(String json) {
		return GSONProvider.graphJson.fromJson(json, ResolvedEntityGraph.class);

	}

	public GraphMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(GraphMetadata metadata) {
		this.metadata = metadata;
	}
	
	public Map<EntityReference,Set<EntityReference>> getDocRefWarningMap()
	{
		return docRefWarningMap;
	}
	
	public void setDocRefWarningMap(Map<EntityReference,Set<EntityReference>> refs)
	{
		this.docRefWarningMap = refs; 
	}

	/**
	 * Collects into one set the referenced documents from every entry of the reference warning map
	 * and the document version reference of each old version warning. Each source is read only
	 * when CollectionUtils.checkForValue accepts it, and a reference found in both sources appears
	 * once.
	 */
	public Set<EntityReference> getAllHangingDocRef()
	{
		Set<EntityReference> hangingDocRefs = new HashSet<>();
		if (CollectionUtils.checkForValue(docRefWarningMap))
		{
			hangingDocRefs.addAll(docRefWarningMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet()));
		}
		if (CollectionUtils.checkForValue(oldDocVersionWarnings))
		{
			hangingDocRefs.addAll(oldDocVersionWarnings.stream().map(OldDocVersionWarning::getDocVersionReference).collect(Collectors.toSet()));
		}
		return hangingDocRefs;
	}

	public Set<OldDocVersionWarning> getOldDocVersionWarnings() {
		return oldDocVersionWarnings;
	}

	public Set<MenuJavascriptIDWarning> getMenuJavascriptIDWarnings() {
		return menuJavascriptIDWarnings;
	}

	public void setOldDocVersionWarnings(Set<OldDocVersionWarning> oldDocVersionWarnings) {
		this.oldDocVersionWarnings = oldDocVersionWarnings;
	}
	
	public Map<WarningType.ListWarningType, Set<EntityReference>> getListWarningsMap() {
		return listWarningsMap;
	}

	public void setListWarningsMap(Map<WarningType.ListWarningType, Set<EntityReference>> listWarningsMap) {
		this.listWarningsMap = listWarningsMap;
	}

	public Map<String, Set<EntityReference>> getImpactedListWarningsMap() {
		return impactedListWarningsMap;
	}

	public void setImpactedListWarningsMap(Map<String, Set<EntityReference>> impactedListWarningsMap) {
		this.impactedListWarningsMap = impactedListWarningsMap;
	}

	public Set<CustomListWarning> getCustomListDatabaseBlockings() {
		return customListDatabaseBlockings;
	}

	public void setCustomListDatabaseBlockings(Set<CustomListWarning> customListDatabaseBlockings) {
		this.customListDatabaseBlockings = customListDatabaseBlockings;
	}

	public void setDeniedLists(Set<DeniedListInfo> deniedLists) {
		this.deniedLists = deniedLists;
	}

	public Set<EntityReference> getAutoExcludedReferences() {
		return autoExcludedReferences;
	}

	public void setAutoExcludedReferences(Set<EntityReference> autoExcludedReferences) {
		this.autoExcludedReferences = autoExcludedReferences;
	}
}

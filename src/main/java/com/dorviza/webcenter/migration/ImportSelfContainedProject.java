/*
 * Holds the objects of one import in one list per kind of object, together with the feedback XML
 * text, the saved-search model version, optional database credentials and a map of export
 * dependency mappings. Lists are filled either whole through the setters or one item at a time
 * through setItem, which picks the list by the item's runtime type. getItem reads an item back by
 * one of the type name constants and an index. mergeItems pairs each list with the matching list
 * of another container. addInternalDependentObjects moves attributes over from a source container
 * for saved-search and dashboard imports.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This implementation of ImportObject holds the objects of an import: Restricted Sets, Attributes, Categories,
 * Group Roles, Task Types, Saved Searches, Dashboards, Projects, JavaScript actions, Status Icons and Lists.
 */

public class ImportSelfContainedProject extends ImportObject {
	
	/**
	 * Fixed stamp that Java serialization compares when an instance is read back, so stored
	 * instances stay readable while it is unchanged.
	 */
	private static final long serialVersionUID = 7526472295622776158L;

	private static final Logger _logger =
         LogMgr.getLogger(ImportSelfContainedProject.class);
	
	/**
	 * Each list starts empty, but the setters store the caller's list reference as it is, so a
	 * setter can leave a list null; setItem re-creates such lists before adding.
	 */
	ArrayList<ImportRSet> restrictedSets = new ArrayList<ImportRSet>();
	ArrayList<ImportCategory> categories = new ArrayList<ImportCategory>();
	ArrayList<ImportAttribute> attributes = new ArrayList<ImportAttribute>();
	ArrayList<ImportGroup> groupRoles = new ArrayList<ImportGroup>();
	ArrayList<ImportTaskType> taskTypes = new ArrayList<ImportTaskType>();
	ArrayList<ImportSavedSearch> savedSearches = new ArrayList<ImportSavedSearch>();
	List<ImportDashboard> dashboards = new ArrayList<ImportDashboard>();
	ArrayList<ImportProject> projects = new ArrayList<ImportProject>();
	List<ImportJavaScriptScript> jsActions = new ArrayList<ImportJavaScriptScript>();
	List<ImportStatusIcon> statusIcons = new ArrayList<ImportStatusIcon>();
	List<ImportList> lists = new ArrayList<ImportList>();
	/**
	 * Characteristics and dashboard scripts have no setter, so they are filled only through
	 * setItem or mergeItems and keep their initial non-null list.
	 */
	List<ImportCharacteristic> characteristics = new ArrayList<ImportCharacteristic>();
	List<ImportDashboardScript> dashboardScripts = new ArrayList<ImportDashboardScript>();
	/**
	 * The database account the lists' database connections are imported with; set only when the
	 * import carries lists.
	 */
	DBCredentials dbCredentials;
	/**
	 * Project and document names of the exporting system's document versions, for restoring
	 * document reference values.
	 */
	ImportDocumentAndProjectNameMap importDocumentAndProjectNameMap = new ImportDocumentAndProjectNameMap();
	/**
	 * Starts blank and grows through appendFeedbackXML; setFeedbackXML replaces it.
	 */
	String feedbackXML = "";
	/**
	 * Stays 0 until setSearchModelVersion is called.
	 */
	int savedSearchModelVersion = 0;
	
	// A collection of mappings of external import-relevant object types
	// by ExtRefType and object name
	Map<ExternalReferenceTypeEnum, Set<ExportDependencyMapping>> exportDependencyIDsMap = new HashMap<ExternalReferenceTypeEnum, Set<ExportDependencyMapping>>();
	
	/**
	 * Unlike the type names below, these tag names are instance fields rather than static ones.
	 */
	public final String XMLOBJECTLISTTAG = "object_list";
	public final String XMLNAMETAG = "name";
	public final String XMLEXISTSTAG = "exists";
	public final String XMLINDEXTAG = "index";
	public final String XMLIDTAG = "id";
	/**
	 * getItem matches these names ignoring case, so "project" and "PROJECT" both select the
	 * projects list; addInternalDependentObjects also compares its import type against the
	 * saved-search and dashboard names.
	 */
	public static final String TYPEGROUPNAME = "Group";
	public static final String TYPECATEGORYNAME = "Category";
	public static final String TYPETASKTYPENAME = "TaskType";
	public static final String TYPEPROJECTNAME = "Project";
	public static final String TYPERSETNAME = "RestrictedSet";
	public static final String TYPESSEARCHNAME = "SavedSearch";
	public static final String TYPEDASHBOARD = "Dashboard";
	public static final String TYPEATTRIBUTENAME = "Attribute";
	public static final String TYPEJAVASCRIPT = "JSAction";
	public static final String TYPEICON = "Icon";
	public static final String TYPELIST = "List";
	
	public static final String DASHBOARDNAMES = "DashboardNames";
	
	/**
	 * Only these eleven lists are checked, so a container that holds only characteristics,
	 * dashboard scripts, credentials or dependency mappings still counts as empty. Calling this
	 * after a setter stored null throws a NullPointerException.
	 */
	public boolean isEmpty() {
		return restrictedSets.isEmpty()
				&& categories.isEmpty()
				&& attributes.isEmpty()
				&& groupRoles.isEmpty()
				&& taskTypes.isEmpty()
				&& savedSearches.isEmpty()
				&& dashboards.isEmpty()
				&&  projects.isEmpty()
				&& jsActions.isEmpty()
				&& statusIcons.isEmpty()
				&& lists.isEmpty()
				;
	}

	/**
	 * The passed list itself is kept, not a copy, so later changes made through either reference
	 * are seen by both.
	 */
	public void setProjects(ArrayList<ImportProject> projectsToBeImported)
	{
		projects = projectsToBeImported;
	}

	public void setCategories(ArrayList<ImportCategory> catsToBeImported)
	{
		categories = catsToBeImported;
	}

	public void setAttributes(ArrayList<ImportAttribute> attrsToBeImported)
	{
		attributes = attrsToBeImported;
	}

	public void setRSets(ArrayList<ImportRSet> rSetsToBeImported)
	{
		restrictedSets = rSetsToBeImported;
	}

	public void setGroupRoles(ArrayList<ImportGroup> groupRolesToBeImported)
	{
		groupRoles = groupRolesToBeImported;
	}

	public void setTaskTypes(ArrayList<ImportTaskType> taskTypesToBeImported)
	{
		taskTypes = taskTypesToBeImported;
	}
	
	public void setJSActions(List<ImportJavaScriptScript> jsActions)
	{
		this.jsActions = jsActions;
	}
	
	public void setStatusIcons(List<ImportStatusIcon> statusIcons) 
	{
		this.statusIcons = statusIcons;
	}
	
	public void setLists(List<ImportList> lists) 
	{
		this.lists = lists;
	}

	public void setSavedSearches(ArrayList<ImportSavedSearch> savedSearchesToBeImported)
	{
		savedSearches = savedSearchesToBeImported;
	}
	
	public void setDashboards(List<ImportDashboard> dashboards)
	{
		this.dashboards = dashboards;
	}
	
	public void setFeedbackXML(String xmlVal)
	{
		// A value that StringUtils.checkForValue rejects leaves the existing text unchanged
		// instead of clearing it.
		if (StringUtils.checkForValue(xmlVal))
		{
			feedbackXML = xmlVal;
		}
	}
	
	/**
	 * Appends without any separator: "<a/>" followed by "<b/>" gives "<a/><b/>". Rejected values
	 * are skipped.
	 */
	public void appendFeedbackXML(String xmlVal)
	{
		if (StringUtils.checkForValue(xmlVal))
		{
			feedbackXML = feedbackXML + xmlVal;
		}
	}
	
	public ArrayList<ImportCategory> getCategories() { return categories; }

	public ArrayList<ImportAttribute> getAttributes() {	return attributes; }

	public ArrayList<ImportRSet> getRestrictedSets() { return restrictedSets; }

	public ArrayList<ImportProject> getProjects() { return projects; }

	public ArrayList<ImportGroup> getGroupRoles() {	return groupRoles; }

	public ArrayList<ImportTaskType> getTaskTypes() { return taskTypes; }
	
	public List<ImportJavaScriptScript> getJSActions() { return jsActions; }
	
	public ArrayList<ImportSavedSearch> getSavedSearches() { return savedSearches; }
	
	public List<ImportDashboard> getDashboards() {return dashboards; }
	
	public List<ImportStatusIcon> getStatusIcons() { return statusIcons; }
	
	public List<ImportList> getLists() { return lists; }

	public List<ImportCharacteristic> getCharacteristics() { return characteristics; }

	public List<ImportDashboardScript> getDashboardScripts() { return dashboardScripts; }

	/**
	 * Wraps a missing account as Optional.empty(), so callers need no null check when the import
	 * carries no lists.
	 */
	public Optional<DBCredentials> getDBCredentials() { return Optional.ofNullable(dbCredentials); }

	public void setDBCredentials(DBCredentials dbCredentials) { this.dbCredentials = dbCredentials; }

	/**
	 * Orders the projects so that the templates come first, each group in its order, so that a
	 * project made from a template of the same import finds the template.
	 */
	public void putTemplateProjectsFirst() {
		// The sort key is true for non-templates, and false sorts before true, so templates come
		// first. List.sort is stable, so [A, T1, B, T2] with T1 and T2 as templates becomes [T1,
		// T2, A, B]. Every project must return a non-null getProject().
		projects.sort(Comparator.comparing(p -> !p.getProject().isTemplate()));
	}
	
	public void setSearchModelVersion(int versionNr)
	{
		savedSearchModelVersion = versionNr;
	}
	
	public int getSearchModelVersion()
	{
		return savedSearchModelVersion;
	}
	
	public String getFeedbackXML() { return feedbackXML; }
	
	// Determine whether the import dependency items have any data
	public boolean hasDependencies()
	{
		// Only categories, group roles, task types and projects count as dependencies here; a null
		// list is treated like an empty one.
		if (categories != null && categories.size() > 0)
		{
			return true;
		}
		
		if (groupRoles != null && groupRoles.size() > 0)
		{
			return true;
		}
		
		if (taskTypes != null && taskTypes.size() > 0)
		{
			return true;
		}
		
		if (projects != null && projects.size() > 0)
		{
			return true;
		}
		
		return false;
	}
	
	// Adds the item to the list matching its type
	public void setItem(Object item)
	{

		// A null item is ignored, and so is an object of any type not handled below.
		if (item == null) {
			return;
		}
		
		// Each branch first re-creates its list if a setter left it null, then appends, so
		// repeated calls keep the items in arrival order.
		if (item instanceof ImportCategory)
		{	
			if (categories == null)
			{
				categories = new ArrayList<ImportCategory>();
			}
			
			categories.add((ImportCategory)item);
		}
		else if (item instanceof ImportGroup)
		{	
			if (groupRoles == null)
			{
				groupRoles = new ArrayList<ImportGroup>();
			}
			
			groupRoles.add((ImportGroup)item);
		}
		else if (item instanceof ImportTaskType)
		{
			if (taskTypes == null)
			{
				taskTypes = new ArrayList<ImportTaskType>();
			}
			
			taskTypes.add((ImportTaskType)item);
		}
		else if (item instanceof ImportProject)
		{
			if (projects == null)
			{
				projects = new ArrayList<ImportProject>();
			}
			
			projects.add((ImportProject)item);
		}
		else if (item instanceof ImportRSet)
		{
			if (restrictedSets == null)
			{
				restrictedSets = new ArrayList<ImportRSet>();
			}
			
			restrictedSets.add((ImportRSet)item);
		}
		else if (item instanceof ImportSavedSearch)
		{
			if (savedSearches == null)
			{
				savedSearches = new ArrayList<ImportSavedSearch>();
			}
			
			savedSearches.add((ImportSavedSearch)item);
		}
		else if (item instanceof ImportDashboard)
		{
			if (dashboards == null)
			{
				dashboards = new ArrayList<ImportDashboard>();
			}
			
			dashboards.add((ImportDashboard)item);
		}
		else if (item instanceof ImportAttribute)
		{
			if (attributes == null)
			{
				attributes = new ArrayList<ImportAttribute>();
			}
			
			attributes.add((ImportAttribute)item);
		}
		else if (item instanceof ImportJavaScriptScript)
		{
			if (jsActions == null)
			{
				jsActions = new ArrayList<ImportJavaScriptScript>();
			}
			
			jsActions.add((ImportJavaScriptScript)item);
		}
		else if (item instanceof ImportStatusIcon)
		{
			if (statusIcons == null)
			{
				statusIcons = new ArrayList<ImportStatusIcon>();
			}
			
			statusIcons.add((ImportStatusIcon)item);
		}
		else if (item instanceof ImportCharacteristic)
		{
			// No null guard here, because no setter can replace these two lists.
			characteristics.add((ImportCharacteristic)item);
		}
		else if (item instanceof ImportDashboardScript)
		{
			dashboardScripts.add((ImportDashboardScript)item);
		}
		else if (item instanceof ImportList)
		{
			if (lists == null)
			{
				lists = new ArrayList<ImportList>();
			}
			
			lists.add((ImportList)item);
		}
	}

	public Object getItem(String itemType, int itemIndex)
	{
		// A blank or missing type name yields null, as does a name that matches none of the
		// constants.
		if (!StringUtils.checkForValue(itemType))
		{
			return null;
		}
		
		if (itemType.equalsIgnoreCase(TYPECATEGORYNAME))
		{
			// The index goes straight to List.get, so an index outside 0..size-1 throws
			// IndexOutOfBoundsException rather than returning null. For example, ("Category", 2)
			// with two categories throws.
			return categories.get(itemIndex);
		}	
		else if (itemType.equalsIgnoreCase(TYPERSETNAME))
		{
			return restrictedSets.get(itemIndex);
		}
		else if (itemType.equalsIgnoreCase(TYPEGROUPNAME))
		{
			return groupRoles.get(itemIndex);
		}
		else if (itemType.equalsIgnoreCase(TYPETASKTYPENAME))
		{
			return taskTypes.get(itemIndex);
		}
		else if (itemType.equalsIgnoreCase(TYPESSEARCHNAME))
		{
			return savedSearches.get(itemIndex);
		}
		else if (itemType.equalsIgnoreCase(TYPEDASHBOARD))
		{
			return dashboards.get(itemIndex);
		}
		else if (itemType.equalsIgnoreCase(TYPEPROJECTNAME))
		{
			return projects.get(itemIndex);
		}
		else if (itemType.equalsIgnoreCase(TYPEATTRIBUTENAME))
		{
			return attributes.get(itemIndex);
		}
		else if (itemType.equalsIgnoreCase(TYPEJAVASCRIPT))
		{
			return jsActions.get(itemIndex);
		}
		else if (itemType.equalsIgnoreCase(TYPEICON))
		{
			return statusIcons.get(itemIndex);
		}
		else if (itemType.equalsIgnoreCase(TYPELIST))
		{
			return lists.get(itemIndex);
		}
		
		return null;
		
	}

	/**
	 * Each list of this container is handed to the two-list mergeItems together with the list of
	 * the same kind from the other container, in the fixed order shown.
	 */
	public void mergeItems(ImportSelfContainedProject selfContainingProject)
	{
		mergeItems(categories, selfContainingProject.getCategories());
		
		mergeItems(groupRoles, selfContainingProject.getGroupRoles());
		
		mergeItems(taskTypes, selfContainingProject.getTaskTypes());
		
		mergeItems(jsActions, selfContainingProject.getJSActions());
		
		mergeItems(projects, selfContainingProject.getProjects());
		
		mergeItems(restrictedSets, selfContainingProject.getRestrictedSets());
		
		mergeItems(savedSearches, selfContainingProject.getSavedSearches());
		
		mergeItems(dashboards, selfContainingProject.getDashboards());
		
		mergeItems(attributes, selfContainingProject.getAttributes());
		
		mergeItems(statusIcons, selfContainingProject.getStatusIcons());
		
		mergeItems(lists, selfContainingProject.getLists());
		
		mergeItems(characteristics, selfContainingProject.getCharacteristics());
		
		mergeItems(dashboardScripts, selfContainingProject.getDashboardScripts());
	}
	
	
	public void addExportDependencyObject(ExternalReferenceTypeEnum objType, String sourceID, String name) {

		// Initialize container objects, if needed
		ExportDependencyMapping depObj = new ExportDependencyMapping(sourceID, name);		
		
		// The set for a type is created the first time that type is added. Duplicates are dropped
		// only as far as ExportDependencyMapping's equals and hashCode treat two mappings as
		// equal.
		Set<ExportDependencyMapping> setOfType = exportDependencyIDsMap.get(objType);
		
		if (setOfType == null) {
			setOfType = new HashSet<ExportDependencyMapping>();
			exportDependencyIDsMap.put(objType, setOfType);
		} 
		
		setOfType.add(depObj);
	}
	
	/**
	 * Returns null when the type has no set or when no mapping in it has that name.
	 */
	public ExportDependencyMapping getExportDependencyObjectByNameAndType(ExternalReferenceTypeEnum objType, String sourceName) {
		ExportDependencyMapping result = null;
		Set<ExportDependencyMapping> objectsOfTargetType = exportDependencyIDsMap.get(objType);
		
		if (objectsOfTargetType != null) {
			Iterator<ExportDependencyMapping> typeObjectsIter = objectsOfTargetType.iterator();
			
			// This is a linear scan that stops at the first exact, case-sensitive name match.
			// Because the set is a HashSet, if several mappings share a name, which one is
			// returned is not defined.
			while (typeObjectsIter.hasNext()) {
				ExportDependencyMapping curObj = typeObjectsIter.next();
				
				if (curObj.getObjName().equals(sourceName)) {
					result = curObj;
					break;
				}
			}
		}
		
		return result;
	}

	public Map<ExternalReferenceTypeEnum, Set<ExportDependencyMapping>> getExportDepObjectMap() {
		// Returns the live map, so changes made by callers affect this container.
		return exportDependencyIDsMap;
	}

	public ImportDocumentAndProjectNameMap getImportDocumentAndProjectNameMap() {
		return importDocumentAndProjectNameMap;
	}
	
	public boolean addInternalDependentObjects(
			String importType,
			ImportSelfContainedProject sourceISCProject
		) {
		
		// Only saved-search and dashboard imports, matched ignoring case, pull in the source's
		// attributes; any other type returns false without touching either container.
		boolean addGlobalAttributes = false;
		
		if (importType.equalsIgnoreCase(TYPESSEARCHNAME)) {
			addGlobalAttributes = true;
		} else if (importType.equalsIgnoreCase(TYPEDASHBOARD)) {
			addGlobalAttributes = true;
		}
		
		boolean isModified = false;
		
		// Add the attributes if possible
		if (addGlobalAttributes) {
			ArrayList<ImportAttribute> sourceUngroupedAttrs = sourceISCProject.getAttributes();
			
			if (CollectionUtils.checkForValue(sourceUngroupedAttrs)) {
				// The attributes are appended here and then the source's list is replaced by a new
				// empty one, so each attribute ends up in only one container. For example, a
				// "dashboard" import whose source holds 3 attributes adds those 3 here, leaves the
				// source with none, and returns true.
				attributes.addAll(sourceUngroupedAttrs);
				sourceISCProject.setAttributes(new ArrayList<ImportAttribute>());
				isModified = true;
			}
		}
		
		// True only when attributes were actually moved; an empty or rejected source list leaves
		// both containers unchanged.
		return isModified;
		
	}
	
	
	
	public boolean hasSignedWorkflows() {
		// Stops at the first task type whose workflow signature StringUtils.checkForValue accepts.
		// An empty list of task types gives false.
		for (ImportTaskType importedTaskType: taskTypes) {
			String signature = importedTaskType.getTaskType().getWorkflowSignature();
			if (StringUtils.checkForValue(signature)) {
				return true;
			}
		}
		return false;
	}
	
}

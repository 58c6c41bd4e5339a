package com.dorviza.webcenter.search.model.utils;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.ExternalReferenceTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.io.migration.SearchSetupInformationCleanup;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchImportExportErrorTags;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchTypeCheckInfo;
import com.dorviza.webcenter.search.model.visitors.SearchModelExternalReferencesVisitor;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Static helpers for saved-search import and export. Export collects a setup's external references
 * and records name and type data for them. Import resolves those names to ids on this server and
 * rewrites the setup.
 */
public final class SearchExternalReferenceUtils {

    private SearchExternalReferenceUtils() {
    }

    private static Logger log = LogMgr.getLogger(SearchExternalReferenceUtils.class);

    public static final int SAVEDSEARCHFORMATVERSION = 29;

    /**********************************************
     * Collect referenced data and external data
     **********************************************/

    /**
     * Collect all dependencies for this cluster of parent setup and children setups.
     */
    public static Set<Pair<SearchFieldDatabaseReference, String>> collectDependencies(SearchInformationProviderFactory factory, SetupInfoCluster cluster) {
	// Parent and direct child setups go into one set. Each setup is read with the provider for its
	// own search type.
	Set<Pair<SearchFieldDatabaseReference, String>> dependencies = collectDependencies(factory.getSearchInformationProvider(cluster.getSetup().getSearchType()), cluster.getSetup());
	for (Map.Entry<String, SearchSetupInformation> entry : cluster.getChildSetups().entrySet()) {
	    dependencies.addAll(collectDependencies(factory.getSearchInformationProvider(entry.getValue().getSearchType()), entry.getValue()));
	}
	return dependencies;
    }

    /**
     * Collect all dependencies for this search setup.
     *
     * @param info
     *            the search setup information used by this setup
     * @param searchSetup
     *            the setup to collect dependencies for
     * @return a set of dependencies in the format: Type, id
     */
    public static Set<Pair<SearchFieldDatabaseReference, String>> collectDependencies(SearchInformationProvider info, SearchSetupInformation searchSetup) {

	Set<Pair<SearchFieldDatabaseReference, String>> all_external_references = new HashSet<Pair<SearchFieldDatabaseReference, String>>();

	// Cleanup junk data in the search setup (there might be old
	// phases/assets configured at this point...)
	SearchSetupInformationCleanup.process(searchSetup);

	// Visiting happens after the cleanup above, so only references that survive it are collected.
	SearchModelExternalReferencesVisitor externalReferencesValueVisitor;
	externalReferencesValueVisitor = new SearchModelExternalReferencesVisitor(info, searchSetup, null);
	Set<SearchModelExternalReferencesVisitor.CollectedReference> collectedDependencies = externalReferencesValueVisitor.collectDependencies();

	for (SearchModelExternalReferencesVisitor.CollectedReference collectedReference : collectedDependencies) {
	    String id = collectedReference.getId();
	    String name = collectedReference.getKey();
	    // Saved searches, lists and icons are stored under their key, so the key becomes the id.
	    // For other types, a missing id is resolved from the key. If the key has no value, the
	    // pair keeps a null id.
	    if (collectedReference.getType() == SearchFieldDatabaseReference.SAVED_SEARCH || collectedReference.getType() == SearchFieldDatabaseReference.LIST || collectedReference.getType() == SearchFieldDatabaseReference.ICON) {
		// these have no ID mapping...
		id = name;
	    } else if (StringUtils.checkForValue(name) && id == null) {
		// None in id format, this can happen on older setups
		id = collectedReference.getType().resolveNameToId(info.getConfigApi(), name);
	    }
	    all_external_references.add(new Pair<SearchFieldDatabaseReference, String>(collectedReference.getType(), id));
	}

	return all_external_references;
    }

    /**********************************************
     * Load type check information for the given set of dependencies
     **********************************************/
    /**
     * Load additional information for the dependencies in list
     *
     * @param api
     *            search config api
     * @param dependencies
     *            a set with dependencies. As is returned from SearchExternalReferenceUtils#collectDependencies()
     * @return information about all referenced items
     */
    public static SearchTypeCheckInfo loadTypeCheckInfo(SearchConfigAPI api, Set<Pair<SearchFieldDatabaseReference, String>> dependencies) {
	SearchTypeCheckInfo typeCheckInfo = new SearchTypeCheckInfo();

	// Get information about the dependency ids and names
	for (Pair<SearchFieldDatabaseReference, String> dependency : dependencies) {
	    // The name stays "??" for default-branch types that are not in id format or not used for
	    // import/export. It also stays "??" for a language code that matches no language.
	    String name = "??";
	    ValueData additionalData = new ValueData();
	    // Load type specific details
	    SearchFieldDatabaseReference type = dependency.getLeft();
	    String id = dependency.getRight();

	    switch (type) {
	    case ATTRIBUTE:
	    case SPECIFICATION:
		// Unit type and restricted set id are recorded so the import can check that the same-named
		// attribute has the same shape.
		Attribute attr = api.getAttribute(id);
		// Deleted attributes are skipped rather than thrown. They never reach the type-check info,
		// so import cannot check them.
		if (attr == null) {
		    // Attribute deleted, cannot be saved so ignore and trust
		    // the error handling to notify the developer of the missing
		    // dependency
		    continue;
		}

		name = attr.getName();
		additionalData.setValue("unit", attr.getUnitTypeID());
		additionalData.setValue("rset", attr.getRestrictedSetID());
		break;
	    case LIST:
		// No name to save here, the ID is used as-is
		name = null;
		break;
	    case ROMD:
		name = null;
		break;
	    case PCM_ELEM_TYPE:
		// in this case, the resolve name is the element type descriptor in the search database
		name = api.getElementType(id);
		break;
	    case PCM_LANGUAGE:
		// in this case, the resolve name is the language descriptor in the search database
		Set<TextContentLanguage> allTextContentLanguages = api.getAllTextContentLanguages();
		if (allTextContentLanguages != null) {
		    // If several languages share the code, the last match's descriptor wins.
		    for (TextContentLanguage lang : allTextContentLanguages) {
			// language codes are saved to the search setup
			if (lang.getLanguageCode().equals(id)) {
			    name = lang.getDescriptor();
			}
		    }
		}
		break;
	    default:
		// default behavior is to resolve the name if not normal id-format
		if (type.isInIdFormat() && type.isUsedForImportExport()) {
		    String resolvedName = type.resolveIdToName(api, id);
		    if (resolvedName == null) {
			// A strict dependency that cannot be found aborts the whole export. Any other is
			// logged and left out of the type-check info.
			if (type.isStrictDepdendency()) {
			    throw new WebCenterRemoteException(SearchImportExportErrorTags.SAVEDSEARCHEXPORT_MISSING_REFERENCE.parameterize(type.getReadableName(), id));
			} else {
			    log.warning(() -> "Referenced " + type.toString() + " with id " + id + " was not found.");
			    continue;
			}
		    }
		    name = resolvedName;
		}
		break;
	    }
	    typeCheckInfo.add(dependency, name, additionalData);
	}

	return typeCheckInfo;
    }

    /**********************************************
     * Load remap information for the given set of items
     **********************************************/
    /**
     * Load remap information for the correct version of all dependencies. Any problems found during this are reported to the error logger. Any collected restricted sets should be chained to any attribute
     * remapping later on.
     *
     * @param info
     *            search information provider
     * @param typeCheckData
     *            the data to check against
     * @param errorLogger
     *            an error logger
     * @return the remap data: id mapping per type, names per dependency and restricted set remapping
     */
    public static SearchDependenciesRemapData checkAndLoadRemapData(SearchInformationProvider info, SearchTypeCheckInfo typeCheckData, RemapErrorHandler errorLogger) {
	SearchConfigAPI api = info.getConfigApi();

	// Maps each type to its old-id to new-id map.
	Map<SearchFieldDatabaseReference, Map<String, String>> idMap = new HashMap<SearchFieldDatabaseReference, Map<String, String>>();
	// Maps each dependency to the name recorded at export.
	Map<Pair<SearchFieldDatabaseReference, String>, String> nameMap = new HashMap<Pair<SearchFieldDatabaseReference, String>, String>();
	// Maps each new attribute id to its restricted set id on this server.
	Map<String, String> restrictedSetRemapping = new HashMap<String, String>();

	// Get information about the dependency ids and names
	for (Pair<SearchFieldDatabaseReference, String> dependency : typeCheckData.getKeys()) {
	    // Problems are published to the handler and the loop continues, so one pass reports every
	    // dependency. Whether the import stops is up to the handler.
	    SearchTypeCheckInfo.Item item = typeCheckData.lookup(dependency);
	    String name = item.getName();
	    ValueData additionalData = item.getAdditionalInfo();
	    // Load type specific details
	    SearchFieldDatabaseReference type = dependency.getLeft();
	    String oldId = dependency.getRight();

	    String newId = null;
	    // attribute exists with that name?
	    switch (type) {
	    case ATTRIBUTE:
	    case SPECIFICATION:
		Attribute attr = api.getAttributeByName(name);
		if (attr == null) {
		    errorLogger.publishError(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_MISSING.parameterize(name));
		} else {
		    // check the attribute type: unit and restricted set
		    String oldUnit = additionalData.getValue("unit");
		    String newUnit = attr.getUnitTypeID();
		    String oldRset = additionalData.getValue("rset");
		    String newRset = attr.getRestrictedSetID();
		    // A mismatch is any of these: a different unit type id, a restricted set on one side
		    // only, or a specification that is not a task attribute. Restricted set ids may
		    // differ, which is why their mapping is kept.
		    if (!oldUnit.equals(newUnit) || StringUtils.checkForValue(oldRset) != StringUtils.checkForValue(newRset) || (type == SearchFieldDatabaseReference.SPECIFICATION && !attr.isTaskAttribute())) {
			errorLogger.publishError(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ATTRIBUTE_TYPE_MISMATCH.parameterize(name));
		    } else {
			newId = attr.getObjectID();
			// save the remapping of restricted set
			if (StringUtils.checkForValue(oldRset)) {
			    // Keyed by the new attribute id, with the local restricted set as the value, so it
			    // can be chained to the attribute remapping.
			    restrictedSetRemapping.put(newId, newRset);
			}
		    }
		}
		break;
	    case LIST:
		// Just a warning...
		WcList wcList = api.getList(oldId);
		if (wcList == null) {
		    errorLogger.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_LIST_MISSING.parameterize(oldId));
		}
		// lists keep their ID
		newId = null;
		break;
	    case ROMD:
		// nothing to remap here
		break;
	    case PCM_ELEM_TYPE:
		// Just a warning...
		if (api.getElementType(oldId) == null) {
		    errorLogger.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_PCM_ELEMENTTYPE_MISSING.parameterize(name, oldId));
		}
		break;
	    case PCM_LANGUAGE:
		// Just a warning...
		boolean foundLanguage = false;
		Set<TextContentLanguage> allTextContentLanguages = api.getAllTextContentLanguages();
		if (allTextContentLanguages != null) {
		    for (TextContentLanguage lang : allTextContentLanguages) {
			// language codes are saved to the search setup
			if (lang.getLanguageCode().equals(oldId)) {
			    foundLanguage = true;
			    break;
			}
		    }
		}
		// add the error message if not found
		if (!foundLanguage) {
		    errorLogger.publishWarning(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_PCM_LANGUAGE_MISSING.parameterize(name, oldId));
		}
		break;
	    default:
		// default behavior
		if (type.isInIdFormat() && type.isUsedForImportExport()) {
		    String resolvedId = type.resolveNameToId(api, name);
		    if (resolvedId == null) {
			// Both branches leave newId null. The break only leaves the switch, so the name is
			// still recorded below and no id mapping is added.
			if (type.isStrictDepdendency()) {
			    errorLogger.publishError(SearchImportExportErrorTags.SAVEDSEARCHIMPORT_ITEM_MISSING.parameterize(type.getReadableName(), name));
			} else {
			    // do nothing on error
			    break;
			}
		    }
		    newId = resolvedId;
		}
		break;
	    }

	    // Fill remap data
	    nameMap.put(dependency, name);
	    // Every type seen gets an inner map, even an empty one.
	    if (!idMap.containsKey(type)) {
		idMap.put(type, new HashMap<String, String>());
	    }

	    // Lists, ROMD, PCM items and unresolved items get no id entry.
	    if (newId != null) {
		idMap.get(type).put(oldId, newId);
	    }
	}
	return new SearchDependenciesRemapData(idMap, nameMap, restrictedSetRemapping);
    }

    /**********************************************
     * Rewrite search setup to remap dependencies
     **********************************************/
    /**
     * Remap all dependencies for a search setup based on the given remap data.
     *
     * @param factory
     *            the search information factory used to get the correct SearchInformationProvider
     * @param cluster
     *            the parent setup and its child setups
     * @param remapData
     *            the remap data
     * @param errorLogger
     *            an error logger
     */
    public static void remapDependencies(SearchInformationProviderFactory factory, SetupInfoCluster cluster, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger) {
	// The parent uses the provider for its own type. Each child is wrapped in its own cluster so
	// it gets the provider for its type. All of them share one remap data and handler.
	SearchInformationProvider info = factory.getSearchInformationProvider(cluster.getSetup().getSearchType());
	SearchModelExternalReferencesVisitor externalReferencesValueVisitor;
	externalReferencesValueVisitor = new SearchModelExternalReferencesVisitor(info, cluster.getSetup(), errorLogger);
	externalReferencesValueVisitor.remapDependenciesInValues(remapData);

	for (Map.Entry<String, SearchSetupInformation> entry : cluster.getChildSetups().entrySet()) {
	    remapDependencies(factory, new SetupInfoCluster(entry.getValue()), remapData, errorLogger);
	}
    }

    /*******************************
     * Export utilities
     *******************************/
    /**
     * Clean up typecheck info into a list of dependencies for a search setup, grouped per external reference type
     *
     * @param typeCheckData
     *            dependency info
     * @return a map with the format { dependency_type: { id, id, id } }
     */
    public static Map<ExternalReferenceTypeEnum, Set<String>> extractExportableDependencies(SearchTypeCheckInfo typeCheckData) {
	return extractExportableDependencies(typeCheckData.getKeys());
    }

    /**
     * Extract a list of dependencies that can be exported
     *
     * @param dependencies
     *            dependency set
     * @return a map with the format { dependency_type: { id, id, id } }
     */
    public static Map<ExternalReferenceTypeEnum, Set<String>> extractExportableDependencies(Set<Pair<SearchFieldDatabaseReference, String>> dependencies) {
	// Dependencies without a matching external reference type are dropped. Search types that map
	// to the same external type share one id set.
	Map<ExternalReferenceTypeEnum, Set<String>> exportableDependencies = new HashMap<ExternalReferenceTypeEnum, Set<String>>();

	for (Pair<SearchFieldDatabaseReference, String> entry : dependencies) {
	    SearchFieldDatabaseReference searchType = entry.getLeft();
	    String id = entry.getRight();
	    if (searchType.hasMatchingExternalReferenceType()) {
		if (!exportableDependencies.containsKey(searchType.getExternalReferenceType())) {
		    exportableDependencies.put(searchType.getExternalReferenceType(), new HashSet<String>());
		}
		exportableDependencies.get(searchType.getExternalReferenceType()).add(id);
	    }
	}
	return exportableDependencies;
    }

    /**
     * Fill a set with all elements found in from into addTo.
     *
     * @param from
     *            map with items
     * @param addTo
     *            map to add to
     * @param <T>
     *            a collection of strings
     */
    public static <T extends Collection<String>> void addAllExternalReferences(Map<ExternalReferenceTypeEnum, T> from, Map<ExternalReferenceTypeEnum, Set<String>> addTo) {
	// Merges into addTo in place. Existing sets are extended, and types not yet present get a new
	// HashSet.
	Set<ExternalReferenceTypeEnum> dependencyObjTypes = from.keySet();
	for (ExternalReferenceTypeEnum curObjType : dependencyObjTypes) {
	    Set<String> curObjectTargetList = addTo.get(curObjType);
	    if (curObjectTargetList == null) {
		curObjectTargetList = new HashSet<String>();
		addTo.put(curObjType, curObjectTargetList);
	    }

	    Collection<String> extExtRefs = from.get(curObjType);
	    curObjectTargetList.addAll(extExtRefs);
	}
    }
}

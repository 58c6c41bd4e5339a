/*
 * Builds a SearchSetupInformation from a JSON search setup document. The static entry points pick
 * a SearchInformationProvider from the document's "type" and create one reader instance, which
 * holds the model being filled, the provider's field catalog, the origin mode and, when remapping,
 * the remap data. readInto checks the "v" marker against the origin, reads the feature flags, runs
 * format migration for stored data, and then fills each section of the model in a fixed order.
 * Every field id passes through preprocessLocalFieldId, which rewrites it only when remap data is
 * set; fieldIdMap gives that same rewrite to criteria, instance configs and conditions. The
 * cluster readers repeat all of this for each entry under "children".
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;
import com.dorviza.webcenter.dashboard.migration.DashboardMigration;
import com.dorviza.webcenter.graph.searchconfig.IndexingOnlySearchConfigAPI;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.ActionEntry;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.SmartNameResolvingSourceSetup;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionalFormattingUtils;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.ExternalCondition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.io.migration.SearchModelJsonMigration;
import com.dorviza.webcenter.search.model.io.referenceremapping.RemapErrorHandler;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;
import com.dorviza.webcenter.shared.util.Triplet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reader is created by the static methods only. Its model field is replaced on each readInto
 * call, so one reader can read the main document and then its "snsource" document in turn.
 */
public class SearchModelJsonReader {
    private static Logger log        = LogMgr.getLogger(SearchModelJsonReader.class);
    
    /**
     * The setup being filled. Every parse method writes into it, so readInto must assign it before
     * calling any of them.
     */
    private SearchSetupInformation model;
    /**
     * Provider chosen from the document type; it supplies the type id, the config API checked in
     * readInto and the field catalog.
     */
    private SearchInformationProvider info;
	/**
	 * Field catalog used to look up each parsed id and, when remapping, to rewrite ids.
	 */
	private SearchFields fieldsInformation;
	
    /**
     * Decides which "v" format readInto accepts and whether migration runs; it is also passed on
     * to every fromValueData call.
     */
    private SearchDataEntryOriginEnum origin;
    
    /**
     * Null unless set by readWithRemapping; while it is null, preprocessLocalFieldId returns ids
     * unchanged.
     */
    private SearchDependenciesRemapData remapData;
    /**
     * Passed to remapInFieldId and to the migration so that remap problems are reported there.
     */
    private RemapErrorHandler           errorLogger;
    /**
     * Mapping given to criteria, instance configs and conditions so they can rewrite ids found
     * inside their own value data.
     */
    private SearchDataEntry.RemapFieldIds    fieldIdMap;
    
    
    
    // -- -- -- -- -- -- -- -- -- --
    // SETUP
    // -- -- -- -- -- -- -- -- -- --
    
    // This is the main entry point.
    public static SearchSetupInformation read(SearchInformationProviderFactory factory, JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {
        // "type" is required; org.json's getString throws JSONException when the key is missing.
        String basePageNameType = modelJsonData.getString("type");
        SearchInformationProvider info = factory.getSearchInformationProviderByBasePageName(basePageNameType);
        SearchModelJsonReader reader = new SearchModelJsonReader(info, origin);
        
        SearchSetupInformation model = reader.read(modelJsonData);
        // The smart name source is read with this same reader and provider; it stays null when the
        // document has no "snsource".
        model.setResolvingSource(readSourceSmartNameSetup(modelJsonData, reader));
        return model;
    }
    
    // Entry point for reading a main setup together with its child setups.
    public static SetupInfoCluster readCluster(SearchInformationProviderFactory factory, JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {
        // The main setup is read first. Each child below is then read through read() with its own
        // reader, so each child's own "type" selects its provider.
        SearchSetupInformation mainSetup = read(factory, modelJsonData, origin);
        SetupInfoCluster cluster = new SetupInfoCluster(mainSetup);
        
        if (modelJsonData.has("children")) {
            JSONObject children = modelJsonData.getJSONObject("children");
            for (String childKey: children.keySet()) {
            	// Each value under "children" must itself be a full setup document with "type" and
            	// "v".
            	JSONObject child = children.getJSONObject(childKey);
            	SearchSetupInformation childModel = read(factory, child, origin);
            	
            	// Children are stored under their JSON key; JSONObject keys are unique, so no
            	// child overwrites another.
            	cluster.getChildSetups().put(childKey, childModel);
            }
        }
        
        return cluster;
    }
    
    // This is an alternative entry point. Only use if some form of remapping is needed.
    public static SearchSetupInformation readWithRemapping(SearchInformationProviderFactory factory, JSONObject modelJSONData, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger, SearchDataEntryOriginEnum origin) {
        String basePageNameType = modelJSONData.getString("type");
        SearchInformationProvider info = factory.getSearchInformationProviderByBasePageName(basePageNameType);
        SearchModelJsonReader reader = new SearchModelJsonReader(info, origin);
        
        // Both fields are set after construction but before reading, because migration and
        // preprocessLocalFieldId read them during readInto.
        reader.remapData =  remapData;
        reader.errorLogger = errorLogger;
        
        // The lambda captures this reader, so ids nested inside criteria, instance configs and
        // conditions are remapped with the same remapData and errorLogger as the top-level ids.
        reader.fieldIdMap = (fieldSection, fieldId) -> {
            return reader.preprocessLocalFieldId(fieldSection, fieldId);
        };
        
        SearchSetupInformation model = reader.read(modelJSONData);
        // The "snsource" setup is read by the same reader, so its ids are remapped as well.
        model.setResolvingSource(readSourceSmartNameSetup(modelJSONData, reader));
        return model;
    }
    
    public static SetupInfoCluster readClusterWithRemapping(SearchInformationProviderFactory factory, JSONObject modelJSONData, SearchDependenciesRemapData remapData, RemapErrorHandler errorLogger, SearchDataEntryOriginEnum origin) {
        // Same flow as readCluster, but every child is read with remapping and shares the caller's
        // remapData and errorLogger.
        SearchSetupInformation mainSetup = readWithRemapping(factory, modelJSONData, remapData, errorLogger, origin);
        SetupInfoCluster cluster = new SetupInfoCluster(mainSetup);
        
        if (modelJSONData.has("children")) {
            JSONObject children = modelJSONData.getJSONObject("children");
            for (String childKey: children.keySet()) {
            	JSONObject child = children.getJSONObject(childKey);
            	SearchSetupInformation childModel = readWithRemapping(factory, child, remapData, errorLogger, origin);
            	
            	cluster.getChildSetups().put(childKey, childModel);
            }
        }
        
        return cluster;
    }
    
    /**
     * "snsource" holds a nested setup document plus "snvalues", which maps each smart name to an
     * array of strings. reader.read replaces reader.model, which is harmless here because the
     * caller already holds the main model.
     */
    private static SmartNameResolvingSourceSetup readSourceSmartNameSetup(JSONObject modelJSONData, SearchModelJsonReader reader) {
        // Add the smart name source value if there is one
        JSONObject source = modelJSONData.optJSONObject("snsource");
        if (source != null) {
            SearchSetupInformation sourceSetup = reader.read(source);
            // "snvalues" is required whenever "snsource" is present.
            JSONObject smartnamesvalues = source.getJSONObject("snvalues");
            Map<String, List<String>> resolvedSmartNames = new HashMap<>();
            for (String sn : smartnamesvalues.keySet()) {
                // Each array element is cast to String, so a non-string element fails with
                // ClassCastException; an empty array gives an empty list for that name.
                resolvedSmartNames.put(sn, smartnamesvalues.getJSONArray(sn).toList().stream().map(v -> (String) v).collect(Collectors.toList()));
            }
            return new SmartNameResolvingSourceSetup(sourceSetup, resolvedSmartNames);
        }
        return null;
    }
    
    
    
    // -- -- -- -- -- -- -- -- -- --
    // INIT / PREPROCESS
    // -- -- -- -- -- -- -- -- -- --
    
    
    private SearchModelJsonReader(SearchInformationProvider info, SearchDataEntryOriginEnum origin) {
        // The provider must be non-null, because getFields is called on it straight away.
        this.info = info;
        this.fieldsInformation = info.getFields();
        
        this.origin = origin;
        
        // The identity mapping by default means plain reads leave nested field ids untouched.
        fieldIdMap = SearchDataEntry.RemapFieldIds.IDENTITY;
    }
    
    
    /**
     * Each read starts from a new, empty setup tagged with the provider's type id.
     */
    private SearchSetupInformation read(JSONObject doc) {
        return readInto(new SearchSetupInformation(info.getTypeID()), doc);
    }

    /**
     * Reads the document of the given provider's type into a setup the caller made.
     */
    public static void read(SearchInformationProvider info, SearchSetupInformation target, JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {
        // No remap data is set on this path, so ids stay as written, and no "snsource" is read;
        // the caller's target is filled in place.
        new SearchModelJsonReader(info, origin).readInto(target, modelJsonData);
    }

    private SearchSetupInformation readInto(SearchSetupInformation target, JSONObject doc) {
        // Set first, because every parse step below writes into it.
        model = target;

        // Mark that information was lost if the API only supports indexing
        if( info.getConfigApi() instanceof IndexingOnlySearchConfigAPI ){
            // Only sets the flag to true; it never clears a flag that a reused target already
            // carries.
            model.setInformationWasLost(true);
        }
        
        // "v" is required. FRONTEND data must carry exactly "~", and any other origin needs an
        // integer string such as "3". For example, "v":"~" read as STORAGE throws, because
        // parseInt("~") fails.
        String version = doc.getString("v");
        
        if (origin == SearchDataEntryOriginEnum.FRONTEND) {
        	if (! "~".equals(version)) {
        		throw new IllegalStateException("Incorrect use of API: Reading in FRONTEND mode, but last written as STORAGE. Probable cause: Cannot use save() on data produced by save().");
        	}
        } else {
            try {
                Integer.parseInt(version);
            } catch (NumberFormatException nfe) {
                throw new IllegalStateException("Incorrect use of API: Reading in STORAGE mode, but last written as FRONTEND. Probable cause: Model needs to be written using save() before trying to use load()...");
            }
        }
        
        // Features are parsed before migration because the migration receives model.getFeatures().
        parseSearchFeatures(doc);
        
        if (origin == SearchDataEntryOriginEnum.STORAGE) {
            // Runs only for STORAGE and before any section is parsed, so every later step sees doc
            // as it is after upgradeFormat.
            new SearchModelJsonMigration(info, model.getFeatures(), remapData, errorLogger).upgradeFormat(doc);
        }
        
        // Parse all the search criteria
        parseCriteria(doc);

        // Parse all the design panel items
        parseDesignPanelItems(doc);
        
        // Parse all the label items
        parseLabelItems(doc);
        
        // Parse all the display columns
        parseDisplayColumns(doc);

        // Parse all the actions
        parseActionsList(doc);

        // Parse all the sorting criteria
        parseSortingCriteria(doc);
        
        // Parse the layout options
        parseLayoutOptions(doc);
        
        // Parse the dashboard
        parseDashboardConfiguration(doc);
        
        // Parse instanced field configuration
        parseInstancedFieldConfiguration(doc);
        
        // Parse conditional formatting
        parseConditionalFormatting(doc);
        
        // source tracking
        parseSource(doc);
        
        return model;
    }
    
    /**
     * Null stays null. Without remapData the id is returned unchanged; otherwise the field catalog
     * rewrites it within the given section, and a null section is used for global ids.
     */
    private String preprocessLocalFieldId(SearchFieldSectionEnum section, String fieldId) {
        if (fieldId == null) {
            return null;
        } else {
            if (remapData != null) {
                return fieldsInformation.remapInFieldId(section, fieldId, remapData, errorLogger);
            } else {
                return fieldId;
            }
        }
    }   
    
    /**
     * Global ids are remapped with a null section.
     */
    private String preprocessGlobalFieldId(String fieldId) {
        if (fieldId == null) {
            return null;
        } else {
            return preprocessLocalFieldId(null, fieldId);
        }
    }
    
    
    // -- -- -- -- -- -- -- -- -- --
    // PARSE
    // -- -- -- -- -- -- -- -- -- --
    
    
    private void parseSearchFeatures(JSONObject doc) {
        // Each flag is optional; a missing flag leaves the value the features object already has.
        try {
            if (doc.has("features")) {
                // The cast expects an object; any other value fails with ClassCastException, which
                // the JSONException catch does not wrap.
                JSONObject features = (JSONObject) doc.get("features");

                if (features.has("advchars")) {
                	model.getFeatures().setUseSpecialSearchCharacters(features.getBoolean("advchars"));
                }
                
                if (features.has("smartnames")) {
                	model.getFeatures().setUseSmartNames(features.getBoolean("smartnames"));
                }
                
                if (features.has("scoring")) {
                    model.getFeatures().setUseScoring(features.getBoolean("scoring"));
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
    
    private void parseLayoutOptions(JSONObject doc) {
        try {
            if (doc.has("options")) {
                // The writer lists the options as entries of id and value; an entry without a
                // value keeps the default.
                JSONArray entries = (JSONArray) doc.get("options");
                // Entries are collapsed into an id-to-value object. When an id repeats, the later
                // entry wins: [{"id":"a","value":1},{"id":"a","value":2}] leaves a=2.
                JSONObject options = new JSONObject();
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    if (entry.has("value")) options.put(entry.getString("id"), entry.get("value"));
                }

                for (String id: options.keySet()) {
                	
                	if (! options.has(id)) continue;
                	
                	// Ids with no matching setting are skipped without a log.
                	SearchLayoutOptions.Setting setting = SearchLayoutOptions.Setting.getByXmlId(id);
                	
                	if (setting == null) continue;
                	
                	// The setting's declared type picks the getter, so a value of the wrong JSON
                	// type fails with JSONException and is wrapped.
                	if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRING) {
	                    model.getLayoutOptions().setStringOption(setting, options.getString(id));
                	} else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.BOOLEAN) {
	                	model.getLayoutOptions().setBooleanOption(setting, options.getBoolean(id));
                	} else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.VALUEDATA) {
	                	JSONObject obj = options.getJSONObject(id);
	                	ValueData data = new ValueData();
	                	ValueDataUtils.fromJSON(data, obj);
	                	
	                	model.getLayoutOptions().setComplexOption(setting, data);
                	} else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRINGARRAY) {
	                	// Array order is kept: ["x","y"] becomes the sequence [x, y].
	                	JSONArray arr = options.getJSONArray(id);
	                	
	                	List<String> itemSequence = new ArrayList<String>();
	                	for (int j=0; j<arr.length(); ++j) {
	                		itemSequence.add(arr.getString(j));
	                	}
	                	model.getLayoutOptions().setSequenceOption(setting, itemSequence);
                	} else {
                		// Reached only by a DataType that none of the four branches handles.
                		throw new IllegalStateException("This setting is of an unknown DataType");
                	}
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
    
    
    /**
     * Each entry carries an "id" and a "valueData" object. A criterion is added only when the
     * field exists, has a criterion config and the decoded criterion is not empty.
     */
    private void parseCriteria(JSONObject doc) {
        try {
            if (doc.has("criteria")) {
                JSONArray criteria = (JSONArray) doc.get("criteria");
                
                for (int i = 0; i < criteria.length(); i++) {
                    JSONObject object = (JSONObject) criteria.get(i);
                    // Remapped before lookup, so the catalog is searched with the new id.
                    String fieldId = preprocessGlobalFieldId(object.getString("id"));
                    JSONObject fieldValueObject = object.getJSONObject("valueData");
                    ValueData data = new ValueData();
                    // The value data is decoded before the field check, so malformed data fails
                    // even for an unknown field.
                    ValueDataUtils.fromJSON(data, fieldValueObject);
                    
                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                    
                    if (field != null) {
                        // Known fields without a criterion config are dropped silently; only
                        // unknown fields are logged.
                        if (field.getSearchCriterionConfig() != null) {
                            SearchCriterion criterion = field.makeEmptySearchCriterion();
                            // fieldIdMap lets the criterion remap ids held inside its own value
                            // data.
                            criterion.fromValueData(data, model.getFeatures(), origin, fieldIdMap, fieldsInformation);

                            if (! criterion.isEmpty()) {
                                model.getCriteriaList().addCriterion(criterion);
                            }
                        }
                    } else {
                    	log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }


    private void parseDesignPanelItems(JSONObject doc) {
        try {
            if (doc.has("designPanelItems")) {
                JSONArray designPanelItems = (JSONArray) doc.get("designPanelItems");
                
                for (int i = 0; i < designPanelItems.length(); i++) {
                    JSONObject object = (JSONObject) designPanelItems.get(i);

                    // Remapped first, so the stored item and the lookup both use the new id.
                    String fieldId = preprocessGlobalFieldId(object.getString("id"));
                    
                    int row = -1;
                    try {
                    	// Row and column arrive as strings; a non-numeric value such as "top"
                    	// leaves -1, while "2" gives 2.
                    	row = Integer.parseInt(object.getString("row"));
                    } catch (NumberFormatException e) {
                    	// Leave at -1
                    }
                    
                    int column = -1;
                    try {
                    	column = Integer.parseInt(object.getString("column"));
                    } catch (NumberFormatException e) {
                    	// Leave at -1
                    }
                    
                    // Both visibility keys are required strings and are turned into values through
                    // the visibility's XML value.
                    SearchDesignPanelItemVisibility originalVisibility = SearchDesignPanelItemVisibility.findItemByXmlValue(object.getString("originalVisibility"));
                    SearchDesignPanelItemVisibility visibility = SearchDesignPanelItemVisibility.findItemByXmlValue(object.getString("visibility"));
                    
                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                    
                    if (field != null) {
                        // As with criteria, known fields without a criterion config are dropped
                        // without a log.
                        if (field.getSearchCriterionConfig() != null) {
                    	    SearchDesignPanelItem designPanelItemObj = new SearchDesignPanelItem(fieldId, row, column, originalVisibility, visibility);
                            
                            if (! designPanelItemObj.isEmpty()) {
                                model.getDesignPanelItems().getList().add(designPanelItemObj);
                            }
                        }
                    } else {
                    	log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }


    private void parseLabelItems(JSONObject doc) {
        try {
            if (doc.has("labels")) {
                JSONArray labelItems = (JSONArray) doc.get("labels");
                
                for (int i = 0; i < labelItems.length(); i++) {
                    JSONObject object = (JSONObject) labelItems.get(i);
                    String fieldId = preprocessGlobalFieldId(object.getString("id"));
                    // The label is optional; a missing label becomes null.
                    String label = object.has("label") ? object.getString("label") : null;

                    // The field is looked up only for labels that checkForValue accepts, so an
                    // entry without a usable label is skipped even when its field is unknown, and
                    // nothing is logged.
                    if (StringUtils.checkForValue(label)) {
                        SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);

                        if (field != null) {
                            SearchLabelItem labelItemObj = new SearchLabelItem(fieldId, label);

                            // An item is added only when SearchLabelItem reports it as not empty.
                            if (! labelItemObj.isEmpty()) {
                                model.getLabelItems().getList().add(labelItemObj);
                            }
                        } else {
                            log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }


    private void parseDisplayColumns(JSONObject doc) {
        try {
            if (doc.has("displayColumns")) {
                JSONArray displayColumns = (JSONArray) doc.get("displayColumns");
                
                for (int i = 0; i < displayColumns.length(); i++) {
                    JSONObject object = (JSONObject) displayColumns.get(i);
                    String fieldId = preprocessGlobalFieldId(object.getString("id"));
                    // visibilityMode, enabled, sequence and editable are required. "pinned"
                    // defaults to an empty string, and "required" defaults to false through
                    // org.json's optBoolean.
                    String visibilityMode = object.getString("visibilityMode");
                    boolean enabled = object.getBoolean("enabled");
                    int sequence = object.getInt("sequence");
                    String pinned = object.optString("pinned", "");
                    boolean editable = object.getBoolean("editable");
                    boolean required = object.optBoolean("required");
                    
                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);

                    if (field != null) {
                        SearchDisplayColumn displayColumnObj = new SearchDisplayColumn(fieldId, visibilityMode, enabled, sequence, editable, required);

                        // Pinned is set after construction because the constructor does not take
                        // it.
                        displayColumnObj.setPinned(pinned);
                        model.getDisplayColumns().getList().add(displayColumnObj);	
                    } else {
                        log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }


    private void parseActionsList(JSONObject doc) {
        try {
            if (doc.has("itemSources")) {
                JSONArray actionsList = (JSONArray) doc.get("itemSources");
                
                for (int i = 0; i < actionsList.length(); i++) {
                    JSONObject object = (JSONObject) actionsList.get(i);
                    String fieldId = preprocessGlobalFieldId(object.getString("id"));
                    // Context and type names must match enum constants exactly; valueOf throws
                    // IllegalArgumentException for any other name, and the JSONException catch
                    // does not wrap it.
                    String actionListContextStr = object.getString("sourceContext");
                    String actionListTypeStr = object.getString("sourceType");
                    int sequence = object.getInt("sequence");
                    // Optional name of the section the action belongs to
                    String actionsListSectionStr = object.optString("section");
                    
                    SearchFieldActionContext context = SearchFieldActionContext.valueOf(actionListContextStr);
                    SearchFieldActionType type = SearchFieldActionType.valueOf(actionListTypeStr);
                    
                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                    
                    if (field != null) {
                        ActionEntry actionsListObj = new ActionEntry(fieldId, sequence);
                        actionsListObj.setSection(actionsListSectionStr);
                        // The model keeps a separate list for each context and type pair, and the
                        // entry goes to the list for this pair.
                        model.getActionsList(context, type).getList().add(actionsListObj);	
                    } else {
                        log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
    
    
    private void parseSortingCriteria(JSONObject doc) {
        try {
            if (doc.has("sortingCriteria")) {
                JSONArray sortingCriteria = (JSONArray) doc.get("sortingCriteria");
                
                for (int i = 0; i < sortingCriteria.length(); i++) {
                    JSONObject object = (JSONObject) sortingCriteria.get(i);
                    String fieldId = preprocessGlobalFieldId(object.getString("id"));
                    // Order and number are stored as read, with no check of their values.
                    String order = object.getString("order");
                    int number = object.getInt("number");
                    
                    SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                    
                    if (field != null) {
                        SearchSortingCriterion sortingCriterionObj = new SearchSortingCriterion(fieldId, order, number);
                        model.getSortingCriteria().getList().add(sortingCriterionObj);	
                    } else {
                        log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }


	private void parseDashboardConfiguration(JSONObject doc) {
        try {
            if (doc.has("dashboard_configuration")) {
                JSONObject configurationJSON = doc.getJSONObject("dashboard_configuration");
                // A configuration without "version" is stamped with the current migration version,
                // so it is parsed as already up to date. The put changes the caller's JSON.
                if( !configurationJSON.has( "version" )){
                    configurationJSON.put( "version", DashboardMigration.getVersionNumber());
                }
                DashboardConfiguration dashboard = DashboardConfigurationFactory.parseDashboard(configurationJSON);
                model.getDashboardConfiguration().setDashboard(dashboard);
            } else {
                // A document without a dashboard clears any dashboard already on the target.
                model.getDashboardConfiguration().setDashboard(null);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
	}
	
	
	private void parseInstancedFieldConfiguration(JSONObject doc) {
		SearchInstancedFieldConfiguration ifc = model.getInstancedFieldConfiguration();
		// Cleared first, so a reused target keeps no instance configs from an earlier read.
		ifc.clear();

        try {
            if (doc.has("instanced_field_configuration")) {
                JSONObject configurationJSON = doc.getJSONObject("instanced_field_configuration");
                
                for (Object key: configurationJSON.keySet()) {
                	// JSON keys are instance ids; key + "" turns the Object from keySet into a
                	// String.
                	String instanceId = key + "";
                	ValueData vd = new ValueData();
                	
                	JSONObject jsonObj;
					// A JSONException here is logged, and the entry is skipped, so no
					// instance config is built from empty data.
					try {
						// Only the decoding step is guarded; a JSONException raised later, inside
						// fromValueData, still reaches the outer catch.
						jsonObj = configurationJSON.getJSONObject(instanceId);
						ValueDataUtils.fromJSON(vd, jsonObj);
					} catch (JSONException e) {
						log.log(Level.SEVERE, "Unreadable instanced field configuration: \"" + instanceId + "\".", e);
						continue;
					}
					
					// Remapped after decoding but before lookup; the field id is then taken from
					// the remapped instance id.
					instanceId = preprocessGlobalFieldId(instanceId);
					SearchField field = fieldsInformation.findFieldInformationByFieldId(SearchInstancedFieldConfiguration.getFieldIdFromInstanceId(instanceId));
                	
                	// Instances whose field is unknown are dropped without a log.
                	if (field != null) {
                		// The instance config is keyed by the remapped instance id.
                		SearchInstanceConfig ic = field.makeEmptyInstanceConfig(instanceId);
                		ic.fromValueData(vd, model.getFeatures(), origin, fieldIdMap, fieldsInformation);
                		ifc.addFieldInstanceConfiguration(ic);
                	}
                }
                
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
	}
    
	
	private void parseConditionalFormatting(JSONObject doc){
        try {
            // Row rules and cell rules are each optional and share one parser; the "rows" or
            // "cells" label is passed on to build the matching Formatting.
            if(doc.has("conditional_formatting_configuration")){
                JSONObject conditionalFormattingConfiguration = doc.getJSONObject("conditional_formatting_configuration");
                
                if(conditionalFormattingConfiguration.has("rows")){
                    JSONObject rowRulesJSONObject = conditionalFormattingConfiguration.getJSONObject("rows");
                    parseConditionalFormattingToList(model.getConditionalFormattingConfiguration().getRowRules(), rowRulesJSONObject, "rows");
                }

                if(conditionalFormattingConfiguration.has("cells")){
                    JSONObject cellRulesJSONObject = conditionalFormattingConfiguration.getJSONObject("cells");
                    parseConditionalFormattingToList(model.getConditionalFormattingConfiguration().getCellRules(), cellRulesJSONObject, "cells");
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void parseConditionalFormattingToList(SearchConditionalFormattingRules searchConditionalFormattingRules, JSONObject doc, String type) {
        
        // Each rule has an optional "condition" and an optional "formatting" object; a missing
        // object is decoded as empty ValueData.
        if (doc.has("rules")) {
            JSONArray rulesJSON = doc.getJSONArray("rules");

            for (int i = 0; i < rulesJSON.length(); i++) {
                JSONObject ruleJSON = (JSONObject) rulesJSON.get(i);

                JSONObject conditJSON = ruleJSON.optJSONObject("condition");
                ValueData conditData = new ValueData();
                if (conditJSON != null) {
                    ValueDataUtils.fromJSON(conditData, conditJSON);
                }

                Condition condition = null;
                // The field id comes from the condition's "fieldid" value and is remapped like any
                // global id.
                String fieldId = preprocessGlobalFieldId(conditData.getValue("fieldid"));

                // If there is no field id, we create a null condition.

                if (StringUtils.checkForValue(fieldId)) {
                    // "#external" marks a condition that is not tied to a catalog field, so it is
                    // built without a field lookup.
                    if ("#external".equals(fieldId)) {
                        condition = new ExternalCondition(fieldId);

                    } else {
                        SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);

                        // An unknown field, or a field without a rule type, leaves the condition
                        // null.
                        if (field != null && field.getRuleType() != null) {
                            condition = field.getRuleType().makeCondition(fieldId);
                            condition.fromValueData(conditData, model.getFeatures(), origin, fieldIdMap, fieldsInformation);
                        }
                    }
                }

                JSONObject formattingJSON = ruleJSON.optJSONObject("formatting");
                ValueData formattingData = new ValueData();
                if (formattingJSON != null) {
                    ValueDataUtils.fromJSON(formattingData, formattingJSON);
                }

                Formatting formatting = ConditionalFormattingUtils.valueDataToFormatting(formattingData, type);

                // The rule is added even when its condition is null, so rule positions match the
                // JSON array.
                SearchConditionalFormattingRule condFormatting = new SearchConditionalFormattingRule(condition, formatting);

                if(conditData != null && condition != null) {
                    // The overrule key is applied only when a condition was built.
                    condition.setOverruleKey(conditData.getValue("overruleKey"));
                }

                searchConditionalFormattingRules.getRules().add(condFormatting);
            }
        }

        if (doc.has("styles")) {
            JSONObject customStyles = doc.getJSONObject("styles");

            for (String key: customStyles.keySet()) {
                // Each style key gets a CustomStyle; a value that is not an object gives empty
                // style data, and putting a key that already exists in the map replaces its style.
                JSONObject data = customStyles.optJSONObject(key);
                ValueData styleData = new ValueData();
                if (data != null) {
                    ValueDataUtils.fromJSON(styleData, data);
                }
                searchConditionalFormattingRules.getStyles().put(key, new CustomStyle(key, styleData));
            }
        }
    }
    
    
    private void parseSource(JSONObject doc) {
    	// doc.opt returns null when "source" is missing; a value that is not an object fails with
    	// ClassCastException at this cast.
    	JSONObject source = (JSONObject) doc.opt("source");
    	
    	// The source saved search is set only when id, scope and name are all present; otherwise
    	// it is cleared to null. The scope int is narrowed to short, so 70000 would wrap to 4464.
    	if ((source != null) && source.has("id") && source.has("scope") && source.has("name"))
    		model.setSourceSavedSearch(new Triplet<>(source.getString("id"), (short) source.getInt("scope"), source.getString("name")));
    	else
    		model.setSourceSavedSearch(null);
    }
	    
}

/*
 * Fills an existing SearchSetupInformation in place from a JSON document that comes from the
 * client side. The static read method checks that the model and the provider share a search type,
 * then runs one parser per top-level key, each writing into the model. Field ids are resolved
 * against the provider's field set: unknown ids are logged and skipped, and JSON errors become
 * WebCenterRemoteException. Criteria, design panel items, display columns and sorting criteria are
 * appended to the model's existing lists. The dashboard is overwritten, and the instanced field
 * configuration is cleared before it is refilled.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.webcenter.dashboard.DashboardConfiguration;
import com.dorviza.webcenter.dashboard.DashboardConfigurationFactory;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDesignPanelItemVisibility;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModelTransferedJsonReader {
    private static final Logger log =  LogMgr.getLogger(SearchModelTransferedJsonReader.class);

    /**
     * Target of every parser; it is mutated directly, with no copy or rollback.
     */
    private SearchSetupInformation model;
    /**
     * Field set of the provider's search type, used to turn each incoming id into a SearchField.
     */
    private SearchFields fieldsInformation;

    /**
     * Entry point. The keys "features", "criteria", "designPanelItems", "displayColumns",
     * "sortingCriteria" and "options" are required, because a missing key makes doc.get throw
     * JSONException, which surfaces as WebCenterRemoteException.
     */
    public static void read(SearchInformationProvider info, SearchSetupInformation model, JSONObject modelJsonData) {
        SearchModelTransferedJsonReader reader = new SearchModelTransferedJsonReader(info, model);
        reader.read(modelJsonData);
    }

    private SearchModelTransferedJsonReader(SearchInformationProvider info, SearchSetupInformation model) {
        // Ids are looked up in this provider's fields, so a provider of another search type would
        // resolve them against the wrong field set.
        if (!info.getTypeID().equals(model.getSearchType())) {
            throw new IllegalStateException("The model has a different type than the search information provider");
        }
        this.model = model;
        this.fieldsInformation = info.getFields();
    }

    /**
     * Features are parsed first because parseCriteria and parseInstancedFieldConfiguration pass
     * model.getFeatures() into fromValueData. A failure in a later step leaves the changes of
     * earlier steps in the model.
     */
    private void read(JSONObject doc) {
        parseSearchFeatures(doc);
        parseCriteria(doc);
        parseDesignPanelItems(doc);
        parseDisplayColumns(doc);
        parseSortingCriteria(doc);
        parseLayoutOptions(doc);
        parseDashboardConfiguration(doc);
        parseInstancedFieldConfiguration(doc);
    }

    private void parseSearchFeatures(JSONObject doc) {
        try {
            JSONObject features = (JSONObject) doc.get("features");
            model.getFeatures().setUseSpecialSearchCharacters(features.getBoolean("advchars"));
            model.getFeatures().setUseSmartNames(features.getBoolean("smartnames"));
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Entries without a "value" key are skipped, so the model keeps whatever that option already
     * held; the writer omits "value" when an option equals its default. The setting's DataType
     * picks the JSON accessor used to read the value.
     */
    private void parseLayoutOptions(JSONObject doc) {
        try {
            JSONArray options = (JSONArray) doc.get("options");
            for (int i = 0; i < options.length(); i++) {
                JSONObject optionEntry = (JSONObject) options.get(i);
                String id = optionEntry.getString("id");
                if (optionEntry.has("value")) {
                    // An id that matches no Setting throws IllegalArgumentException, which the
                    // JSONException handler does not catch and so reaches the caller unwrapped.
                    SearchLayoutOptions.Setting setting = SearchLayoutOptions.Setting.getByXmlId(id);
                    if (setting != null) {
                        if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.STRING) {
                            model.getLayoutOptions().setStringOption(setting, optionEntry.getString("value"));
                        } else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.BOOLEAN) {
                            model.getLayoutOptions().setBooleanOption(setting, optionEntry.getBoolean("value"));
                        } else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.COMPLEXVALUE) {
                            JSONObject obj = optionEntry.getJSONObject("value");
                            ValueData data = new ValueData();
                            ValueDataUtils.fromJSON(data, obj);
                            model.getLayoutOptions().setComplexOption(setting, data);
                        } else if (setting.getDataType() == SearchLayoutOptions.Setting.DataType.ITEMSEQUENCE) {
                            // Order is preserved: ["a","b"] becomes the list [a, b].
                            JSONArray arr = optionEntry.getJSONArray("value");
                            List<String> itemSequence = new ArrayList<String>();
                            for (int j = 0; j < arr.length(); j++) {
                                itemSequence.add(arr.getString(j));
                            }
                            model.getLayoutOptions().setSequenceOption(setting, itemSequence);
                        } else {
                            // A new DataType needs a branch here and in the writer's
                            // writeLayoutOptions.
                            throw new IllegalStateException("This setting is of an unknown DataType");
                        }
                    } else {
                        throw new IllegalArgumentException("Wrong setting passed from client-side.");
                    }
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * The value data is decoded before the field lookup, so malformed "valueData" fails even for
     * an unknown field id. A known field without a criterion config is dropped without a log
     * entry.
     */
    private void parseCriteria(JSONObject doc) {
        try {
            JSONArray criteria = (JSONArray) doc.get("criteria");
            for (int i = 0; i < criteria.length(); i++) {
                JSONObject object = (JSONObject) criteria.get(i);
                String fieldId = object.getString("id");
                JSONObject fieldValueObject = object.getJSONObject("valueData");
                ValueData data = new ValueData();
                ValueDataUtils.fromJSON(data, fieldValueObject);

                SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                if (field != null) {
                    if (field.getSearchCriterionConfig() != null) {
                        SearchCriterion criterion = field.makeEmptySearchCriterion();
                        // Decoding depends on the features that were set by parseSearchFeatures
                        // earlier in read.
                        criterion.fromValueData(data, model.getFeatures(), SearchDataEntryOriginEnum.FRONTEND);
                        // A criterion that decodes to nothing is not stored.
                        if (!criterion.isEmpty()) {
                            model.getCriteriaList().addCriterion(criterion);
                        }
                    }
                } else {
                    log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Row and column arrive as strings, and an empty or non-numeric string gives -1; for example
     * "3" gives 3 and "" gives -1, which matches the writer's encoding of -1 as "". A missing
     * "label" leaves the label null.
     */
    private void parseDesignPanelItems(JSONObject doc) {
        try {
            JSONArray designPanelItems = (JSONArray) doc.get("designPanelItems");
            for (int i = 0; i < designPanelItems.length(); i++) {
                JSONObject object = (JSONObject) designPanelItems.get(i);
                String fieldId = object.getString("id");
                int row = -1;
                try {
                    row = Integer.parseInt(object.getString("row"));
                } catch (NumberFormatException nfe) {
                }
                int column = -1;
                try {
                    column = Integer.parseInt(object.getString("column"));
                } catch (NumberFormatException nfe) {
                }
                String label = null;
                if (object.has("label")) {
                    label = object.getString("label");
                }
                SearchDesignPanelItemVisibility originalVisibility = SearchDesignPanelItemVisibility.findItemByXmlValue(object.getString("originalVisibility"));
                SearchDesignPanelItemVisibility visibility = SearchDesignPanelItemVisibility.findItemByXmlValue(object.getString("visibility"));

                SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                if (field != null) {
                    // A field with no criterion config cannot be searched on, so both visibilities
                    // are forced to HIDDEN whatever the client sent.
                    if (field.getSearchCriterionConfig() == null) {
                        originalVisibility = SearchDesignPanelItemVisibility.HIDDEN;
                        visibility = SearchDesignPanelItemVisibility.HIDDEN;
                    }
                    SearchDesignPanelItem designPanelItemObj = new SearchDesignPanelItem(
                            fieldId, row, column, label, originalVisibility, visibility);
                    // Items that report isEmpty are not stored.
                    if (!designPanelItemObj.isEmpty()) {
                        model.getDesignPanelItems().getList().add(designPanelItemObj);
                    }
                } else {
                    log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * All four keys are required on each entry. Entries are appended in array order, with no check
     * for a repeated field id.
     */
    private void parseDisplayColumns(JSONObject doc) {
        try {
            JSONArray displayColumns = (JSONArray) doc.get("displayColumns");
            for (int i = 0; i < displayColumns.length(); i++) {
                JSONObject object = (JSONObject) displayColumns.get(i);
                String fieldId = object.getString("id");
                // The JSON key "enabled" is stored as the column's viewable flag.
                boolean viewable = object.getBoolean("enabled");
                int sequence = object.getInt("sequence");
                boolean editable = object.getBoolean("editable");

                SearchField field = fieldsInformation.findFieldInformationByFieldId(fieldId);
                if (field != null) {
                    SearchDisplayColumn displayColumnObj = new SearchDisplayColumn(fieldId, viewable, sequence, editable);
                    model.getDisplayColumns().getList().add(displayColumnObj);
                } else {
                    log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + fieldId + "\".");
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * The order string and the number are stored exactly as sent; only the field id is checked.
     */
    private void parseSortingCriteria(JSONObject doc) {
        try {
            JSONArray sortingCriteria = (JSONArray) doc.get("sortingCriteria");
            for (int i = 0; i < sortingCriteria.length(); i++) {
                JSONObject object = (JSONObject) sortingCriteria.get(i);
                String fieldId = object.getString("id");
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
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * When the key is absent the dashboard is set to null. The writer omits the key when the model
     * has no dashboard, so a model without one reads back without one.
     */
    private void parseDashboardConfiguration(JSONObject doc) {
        try {
            if (doc.has("dashboard_configuration")) {
                JSONObject configurationJSON = doc.getJSONObject("dashboard_configuration");
                DashboardConfiguration dashboard = DashboardConfigurationFactory.parseDashboard(configurationJSON);
                model.getDashboardConfiguration().setDashboard(dashboard);
            } else {
                model.getDashboardConfiguration().setDashboard(null);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * The configuration is keyed by instance id. Each key's field id comes from
     * SearchInstancedFieldConfiguration.getFieldIdFromInstanceId, and the new config is created
     * for the full instance id.
     */
    private void parseInstancedFieldConfiguration(JSONObject doc) {
        SearchInstancedFieldConfiguration ifc = model.getInstancedFieldConfiguration();
        // The clear runs before any parsing, so a failure part-way leaves only the entries added
        // before it.
        ifc.clear();
        try {
            if (doc.has("instanced_field_configuration")) {
                JSONObject configurationJSON = doc.getJSONObject("instanced_field_configuration");
                for (Object key : configurationJSON.keySet()) {
                    // Concatenation turns the key into a String.
                    String instanceId = key + "";
                    ValueData vd = new ValueData();
                    try {
                        JSONObject jsonObj = configurationJSON.getJSONObject(instanceId);
                        ValueDataUtils.fromJSON(vd, jsonObj);
                    } catch (JSONException e) {
                        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                    }
                    
                    SearchField field = fieldsInformation.findFieldInformationByFieldId(
                            SearchInstancedFieldConfiguration.getFieldIdFromInstanceId(instanceId));
                    // The decoded value data of an unknown field is discarded and the loop goes on
                    // with the next key.
                    if (field == null) {
                        log.log(Level.SEVERE, "Unknown field got passed from the client side: \"" + instanceId + "\".");
                        continue;
                    }
                    SearchInstanceConfig ic = field.makeEmptyInstanceConfig(instanceId);
                    // Uses the features parsed at the start of read.
                    ic.fromValueData(vd, model.getFeatures(), SearchDataEntryOriginEnum.FRONTEND);                    
                    
                    ifc.addFieldInstanceConfiguration(ic);
                }
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}

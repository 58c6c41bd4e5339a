/*
 * Serialises one search setup model into a JSON object, with one section each for features, layout
 * options, criteria, design panel items, labels, display columns, sorting criteria, dashboard,
 * instanced field configuration and conditional formatting. The static entry points build a writer
 * bound to one provider, one setup and one origin. The instance write method then fills the
 * caller's object section by section. The origin decides how much is written: for STORAGE, false
 * flags, settings equal to their defaults and empty sections are left out, while for other origins
 * most sections are written even when empty. A JSON failure in any section surfaces as
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.CustomStyle;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModelJsonWriter {

    /**
     * All three are set once in the constructor, and each writer instance serves a single write
     * call from the static entry points.
     */
    private SearchInformationProvider info;
    private SearchSetupInformation model;
    private SearchDataEntryOriginEnum origin;

    /**
     * The constructor throws IllegalStateException before anything is written when the provider's
     * type id differs from the setup's search type.
     */
    public static void write(SearchInformationProvider info, SearchSetupInformation model, JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {
        SearchModelJsonWriter writer = new SearchModelJsonWriter(info, model, origin);
        writer.write(modelJsonData);
    }

    /**
     * Writes the main setup into modelJsonData and each child setup under "children", the form
     * SearchModelJsonReader.readCluster reads.
     */
    public static void writeCluster(SearchInformationProviderFactory factory, SetupInfoCluster cluster, JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {
        SearchSetupInformation setup = cluster.getSetup();
        write(factory.getSearchInformationProvider(setup.getSearchType()), setup, modelJsonData, origin);
        // The "children" key is only added when the cluster has child setups. Each child is
        // written with the provider for its own search type, so the constructor's type check
        // passes for every child, and with the same origin as the main setup.
        if (!cluster.getChildSetups().isEmpty()) {
            JSONObject children = new JSONObject();
            for (Map.Entry<String, SearchSetupInformation> child : cluster.getChildSetups().entrySet()) {
                JSONObject childJson = new JSONObject();
                write(factory.getSearchInformationProvider(child.getValue().getSearchType()), child.getValue(), childJson, origin);
                children.put(child.getKey(), childJson);
            }
            modelJsonData.put("children", children);
        }
    }

    /**
     * The keys in alphabetical order, so the same data is always written the same way.
     */
    public static List<String> orderedSet(Set<String> keys) {
        // Keys are sorted in natural String order, so uppercase letters come before lowercase
        // ones; for example, {"sort", "id", "label"} gives ["id", "label", "sort"].
        return new ArrayList<String>(new TreeSet<String>(keys));
    }

    private SearchModelJsonWriter(SearchInformationProvider info, SearchSetupInformation model, SearchDataEntryOriginEnum origin) {
        // Callers must look up the provider by the model's search type, as writeCluster and the
        // shared util do, because a mismatch fails here before any key is written.
        if (!info.getTypeID().equals(model.getSearchType())) {
            throw new IllegalStateException("The model has a different type than the search information provider");
        }
        this.info = info;
        this.model = model;
        this.origin = origin;
    }

    private void write(JSONObject doc) {
        // The "v" marker depends only on the origin, so storage JSON and JSON for other origins
        // carry different markers.
        if (origin == SearchDataEntryOriginEnum.STORAGE) {
            doc.put("v", "13");
        } else {
            doc.put("v", "~");
        }
        // "type" holds the base page name, which
        // SearchModelReadWriteUtilShared.getBasePageNameFromJson reads back. Each section writer
        // below adds at most one top-level key, and in STORAGE mode an empty section adds none.
        doc.put("type", info.getBasePageName());
        writeSearchFeatures(doc);
        writeLayoutOptions(doc);
        writeCriteria(doc);
        writeDesignPanelItems(doc);
        writeLabelItems(doc);
        writeDisplayColumns(doc);
        writeSortingCriteria(doc);
        writeDashboardConfiguration(doc);
        writeInstancedFieldConfiguration(doc);
        writeConditionalFormatting(doc);
    }

    private void writeSearchFeatures(JSONObject doc) {
        JSONObject obj = new JSONObject();
        try {
            // In STORAGE mode each flag is written only when true, while other origins always
            // write both flags. For example, smart names on and special characters off gives
            // {"smartnames": true} for storage and both keys otherwise.
            if (origin != SearchDataEntryOriginEnum.STORAGE || model.getFeatures().getUseSmartNames()) {
                obj.put("smartnames", model.getFeatures().getUseSmartNames());
            }
            if (origin != SearchDataEntryOriginEnum.STORAGE || model.getFeatures().getUseSpecialSearchCharacters()) {
                obj.put("advchars", model.getFeatures().getUseSpecialSearchCharacters());
            }

            // For storage, both flags being false leaves the object empty, and then no "features"
            // key is written at all.
            if (origin != SearchDataEntryOriginEnum.STORAGE || !obj.keySet().isEmpty()) {
                doc.put("features", obj);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeLayoutOptions(JSONObject doc) {
        try {
            JSONArray arr = new JSONArray();
            // Every setting declared in the enum is visited, not only those the model has set, so
            // entries follow the enum's declaration order.
            for (SearchLayoutOptions.Setting setting : SearchLayoutOptions.Setting.values()) {
                JSONObject settingObj = new JSONObject();
                settingObj.put("id", setting.getXmlId());
                SearchLayoutOptions.Setting.DataType dataType = setting.getDataType();
                // The data type name is only sent outside storage, so stored entries carry just
                // id, default and value.
                if (origin != SearchDataEntryOriginEnum.STORAGE) {
                    settingObj.put("type", dataType.toString());
                }
                // For STRING and BOOLEAN settings a "value" key is added only when the model
                // differs from the default. For example, a BOOLEAN setting with default "1" and
                // model value true gets defaultValue true and no value, and in STORAGE mode that
                // entry is then dropped by the check below.
                if (dataType == SearchLayoutOptions.Setting.DataType.STRING) {
                    String defaultValue = setting.getDefaultValue();
                    settingObj.put("defaultValue", defaultValue);
                    String value = model.getLayoutOptions().getStringOption(setting);
                    if (!defaultValue.equals(value)) {
                        settingObj.put("value", value);
                    }

                } else if (dataType == SearchLayoutOptions.Setting.DataType.BOOLEAN) {
                    // Boolean defaults are held as strings; only exactly "1" counts as true and
                    // anything else as false.
                    boolean defaultValue = setting.getDefaultValue().equals("1");
                    settingObj.put("defaultValue", defaultValue);
                    boolean value = model.getLayoutOptions().getBooleanOption(setting);
                    if (value != defaultValue) {
                        settingObj.put("value", value);
                    }

                } else if (dataType == SearchLayoutOptions.Setting.DataType.VALUEDATA) {
                    // VALUEDATA and STRINGARRAY settings carry no default in the JSON. Their value
                    // is written only when present, and for arrays only when non-empty, keeping
                    // the list order.
                    ValueData value = model.getLayoutOptions().getComplexOption(setting);
                    if (value != null) {
                        JSONObject valueDataJson = ValueDataUtils.toJSON(value);
                        settingObj.put("value", valueDataJson);
                    }

                } else if (dataType == SearchLayoutOptions.Setting.DataType.STRINGARRAY) {
                    List<String> value = model.getLayoutOptions().getSequenceOption(setting);
                    if (value != null && value.size() > 0) {
                        JSONArray itemSequenceArr = new JSONArray();
                        for (String val : value) {
                            itemSequenceArr.put(val);
                        }
                        settingObj.put("value", itemSequenceArr);
                    }
                } else {
                    // A data type added to the enum without a branch here stops the whole write
                    // with this exception.
                    throw new IllegalStateException("This setting is of an unknown DataType");
                }

                // In STORAGE mode only settings with an explicit value are kept, and if none is
                // kept the "options" key is left out.
                if (origin != SearchDataEntryOriginEnum.STORAGE || settingObj.has("value")) {
                    arr.put(settingObj);
                }
            }

            if (origin != SearchDataEntryOriginEnum.STORAGE || arr.length() > 0) {
                doc.put("options", arr);
            }

        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeCriteria(JSONObject doc) {
        try {
            JSONArray criteria = new JSONArray();
            // Each criterion fills its own fresh ValueData using the model's features and the
            // origin, so its written form can depend on both. "SN" records whether the criterion
            // contains a smart name.
            for (SearchCriterion criterion : model.getCriteriaList().getList()) {
                JSONObject object = new JSONObject();
                object.put("id", criterion.getFieldId());
                object.put("SN", criterion.containsSmartName());
                ValueData data = new ValueData();
                criterion.toValueData(data, model.getFeatures(), origin);
                JSONObject fieldValueObject = ValueDataUtils.toJSON(data);
                object.put("valueData", fieldValueObject);
                criteria.put(object);
            }
            if (origin != SearchDataEntryOriginEnum.STORAGE || criteria.length() > 0) {
                doc.put("criteria", criteria);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeDesignPanelItems(JSONObject doc) {
        try {
            JSONArray designPanelItems = new JSONArray();
            List<SearchDesignPanelItem> designPanelItemsInModel = model.getDesignPanelItems().getList();
            for (SearchDesignPanelItem designPanelItemObj : designPanelItemsInModel) {
                JSONObject object = new JSONObject();
                object.put("id", designPanelItemObj.getFieldId());
                int row = designPanelItemObj.getRow();
                // Row and column use -1 for unset, which becomes an empty string; any other number
                // becomes its decimal text, for example row 3 is written as "3" and row -1 as "".
                object.put("row", row == -1 ? "" : row + "");
                int col = designPanelItemObj.getColumn();
                object.put("column", col == -1 ? "" : col + "");
                object.put("originalVisibility", designPanelItemObj.getOriginalVisibility().getXmlValue());
                object.put("visibility", designPanelItemObj.getVisibility().getXmlValue());
                designPanelItems.put(object);
            }
            if (origin != SearchDataEntryOriginEnum.STORAGE || designPanelItems.length() > 0) {
                doc.put("designPanelItems", designPanelItems);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeLabelItems(JSONObject doc) {
        try {
            JSONArray labelItems = new JSONArray();
            List<SearchLabelItem> labelItemsInModel = model.getLabelItems().getList();
            for (SearchLabelItem labelItemObj : labelItemsInModel) {
                JSONObject object = new JSONObject();
                object.put("id", labelItemObj.getFieldId());
                object.put("label", labelItemObj.getLabel());
                if (origin == SearchDataEntryOriginEnum.FRONTEND) {
                    object.put("translatedlabel", labelItemObj.getTranslatedLabel()); // Search setup UI needs it
                    // but it is not needed
                    // when saving the
                    // search setup!
                }
                labelItems.put(object);
            }
            if (origin != SearchDataEntryOriginEnum.STORAGE || labelItems.length() > 0) {
                doc.put("labels", labelItems);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeDisplayColumns(JSONObject doc) {
        try {
            JSONArray displayColumns = new JSONArray();
            List<SearchDisplayColumn> displayColumnsInModel = model.getDisplayColumns().getList();
            for (SearchDisplayColumn displayColumn : displayColumnsInModel) {
                JSONObject object = new JSONObject();
                object.put("id", displayColumn.getFieldId());
                object.put("editable", displayColumn.isEditable());
                object.put("sequence", displayColumn.getSequence());
                object.put("enabled", displayColumn.isEnabled());
                object.put("visibilityMode", displayColumn.getVisibilityMode().getXmlValue());
                displayColumns.put(object);
            }
            if (origin != SearchDataEntryOriginEnum.STORAGE || displayColumns.length() > 0) {
                doc.put("displayColumns", displayColumns);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeSortingCriteria(JSONObject doc) {
        try {
            JSONArray sortingCriteria = new JSONArray();
            List<SearchSortingCriterion> sortingCriteriaInModel = model.getSortingCriteria().getList();
            for (SearchSortingCriterion sortingCriterion : sortingCriteriaInModel) {
                JSONObject object = new JSONObject();
                object.put("id", sortingCriterion.getFieldId());
                object.put("order", sortingCriterion.getOrder());
                object.put("number", sortingCriterion.getNumber());
                sortingCriteria.put(object);
            }
            if (origin != SearchDataEntryOriginEnum.STORAGE || sortingCriteria.length() > 0) {
                doc.put("sortingCriteria", sortingCriteria);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeDashboardConfiguration(JSONObject doc) {
        try {
            // The dashboard is written only when the model has one, regardless of origin, so
            // unlike the other sections it never appears as an empty key.
            if (model.getDashboardConfiguration().hasDashboard()) {
                doc.put("dashboard_configuration", model.getDashboardConfiguration().getDashboard()
                        .getJSONConfiguration());
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeInstancedFieldConfiguration(JSONObject doc) {
        SearchInstancedFieldConfiguration ifc = model.getInstancedFieldConfiguration();
        try {
            JSONObject fieldInstanceDataMapJson = new JSONObject();
            // Keys of the resulting object are the instance IDs. Each value is that instance's
            // configuration converted through a fresh ValueData with the model's features and the
            // origin.
            for (String instanceId : ifc.getInstancedFieldIDs()) {
                // A JSON failure for one instance aborts the write, like every other section.
                try {
                    ValueData data = new ValueData();
                    ifc.getFieldInstanceConfiguration(instanceId).toValueData(data, model.getFeatures(), origin);
                    fieldInstanceDataMapJson.put(instanceId, ValueDataUtils.toJSON(data));
                } catch (JSONException e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                }
            }
            if (origin != SearchDataEntryOriginEnum.STORAGE || fieldInstanceDataMapJson.keySet().size() > 0) {
                doc.put("instanced_field_configuration", fieldInstanceDataMapJson);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    private void writeConditionalFormatting(JSONObject doc) {
        try {
            JSONObject conditionalFormattingConfiguration = new JSONObject();

            // Row and cell rules are written into separate objects of the same shape. The "rows"
            // and "cells" keys are always present in the configuration object, even when empty.
            JSONObject rowRulesJSONObject = new JSONObject();
            writeConditionalFormattingList(rowRulesJSONObject, model.getConditionalFormattingConfiguration().getRowRules());
            conditionalFormattingConfiguration.put("rows", rowRulesJSONObject);

            JSONObject cellRulesJSONObject = new JSONObject();
            writeConditionalFormattingList(cellRulesJSONObject, model.getConditionalFormattingConfiguration().getCellRules());
            conditionalFormattingConfiguration.put("cells", cellRulesJSONObject);

            // In STORAGE mode the whole configuration is omitted only when both rule sets wrote
            // nothing, that is, when they had neither rules nor styles.
            if (origin != SearchDataEntryOriginEnum.STORAGE || rowRulesJSONObject.keySet().size() > 0
                    || cellRulesJSONObject.keySet().size() > 0) {
                doc.put("conditional_formatting_configuration", conditionalFormattingConfiguration);
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Fills doc with "rules", one object per rule holding "condition" and "formatting" where
     * present, and "styles", holding custom style data by key. In STORAGE mode both keys are left
     * out when there are no rules and no styles; otherwise both are written together, even if one
     * is empty.
     */
    private void writeConditionalFormattingList(JSONObject doc, SearchConditionalFormattingRules searchConditionalFormattingRules) {
        JSONArray conditionalFormattingRules = new JSONArray();
        for (SearchConditionalFormattingRule conditionalFormattingRule : searchConditionalFormattingRules.getRules()) {
            JSONObject condFormatJSON = new JSONObject();

            Condition cond = conditionalFormattingRule.getCondition();
            if (cond != null) {
                ValueData condData = new ValueData();
                cond.toValueData(condData, model.getFeatures(), origin);
                // The field id is set after the condition has written its own data, so the
                // condition JSON carries the condition's field id under "fieldid".
                condData.setValue("fieldid", cond.getFieldId());
                JSONObject conditionJSON = ValueDataUtils.toJSON(condData);
                condFormatJSON.put("condition", conditionJSON);
            }

            Formatting formatting = conditionalFormattingRule.getFormatting();
            // A rule without a condition or formatting still produces an entry that just lacks
            // that key, and a rule with neither produces an empty object.
            if (formatting != null) {
                JSONObject formattingJSON = ValueDataUtils.toJSON(formatting.toValueData());
                condFormatJSON.put("formatting", formattingJSON);
            }
            conditionalFormattingRules.put(condFormatJSON);
        }
        JSONObject styles = new JSONObject();
        for (Map.Entry<String, CustomStyle> styleEntry : searchConditionalFormattingRules.getStyles().entrySet()) {
            String key = styleEntry.getKey();
            ValueData data = styleEntry.getValue().getData();
            JSONObject dataObj = ValueDataUtils.toJSON(data);
            styles.put(key, dataObj);
        }
        if (origin != SearchDataEntryOriginEnum.STORAGE || conditionalFormattingRules.length() > 0 || styles.keySet().size() > 0) {
            doc.put("rules", conditionalFormattingRules);
            doc.put("styles", styles);
        }
    }

}

/*
 * Writes a SearchSetupInformation into a caller-supplied JSONObject in the shape
 * SearchModelTransferedJsonReader reads back. The static write method checks that the model and
 * the provider share a search type, then each writer puts one top-level key into the document and
 * replaces any key of that name. Every key is written on every call except
 * "dashboard_configuration", which appears only when the model has a dashboard. Some extras, such
 * as each option's "type" and "defaultValue" and each criterion's "SN", are written for the client
 * and are not read back by the reader.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchInstancedFieldConfiguration;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SearchSortingCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchModelTransferedJsonWriter {
    /**
     * Source of every value written; only read, never changed.
     */
    private SearchSetupInformation model;

    /**
     * The passed document is filled in place and nothing is returned.
     */
    public static void write(SearchInformationProvider info, SearchSetupInformation model, JSONObject modelJsonData) {
        SearchModelTransferedJsonWriter writer = new SearchModelTransferedJsonWriter(info, model);
        writer.write(modelJsonData);
    }

    private SearchModelTransferedJsonWriter(SearchInformationProvider info, SearchSetupInformation model) {
        // The provider is used only for this check; no field lookups happen while writing.
        if (!info.getTypeID().equals(model.getSearchType())) {
            throw new IllegalStateException("The model has a different type than the search information provider");
        }
        this.model = model;
    }

    private void write(JSONObject doc) {
        writeSearchFeatures(doc);
        writeLayoutOptions(doc);
        writeCriteria(doc);
        writeDesignPanelItems(doc);
        writeDisplayColumns(doc);
        writeSortingCriteria(doc);
        writeDashboardConfiguration(doc);
        writeInstancedFieldConfiguration(doc);
    }

    private void writeSearchFeatures(JSONObject doc) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("smartnames", model.getFeatures().getUseSmartNames());
            obj.put("advchars", model.getFeatures().getUseSpecialSearchCharacters());
            doc.put("features", obj);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Writes one entry for every Setting constant, whatever the model holds, each with its id and
     * DataType name. A value is added only when it differs from the default or is present. The
     * reader skips entries without "value", so those options keep their current value on the way
     * back.
     */
    private void writeLayoutOptions(JSONObject doc) {
        try {
            JSONArray arr = new JSONArray();
            for (SearchLayoutOptions.Setting setting : SearchLayoutOptions.Setting.values()) {
                JSONObject settingObj = new JSONObject();
                settingObj.put("id", setting.getXmlId());

                SearchLayoutOptions.Setting.DataType dataType = setting.getDataType();
                settingObj.put("type", dataType.toString());
                if (dataType == SearchLayoutOptions.Setting.DataType.STRING) {
                    String defaultValue = setting.getDefaultValue();
                    settingObj.put("defaultValue", defaultValue);
                    String value = model.getLayoutOptions().getStringOption(setting);
                    // When the model value equals the default, "value" is left out and only
                    // "defaultValue" is sent.
                    if (!defaultValue.equals(value)) {
                        settingObj.put("value", value);
                    }
                } else if (dataType == SearchLayoutOptions.Setting.DataType.BOOLEAN) {
                    // Boolean defaults are stored as strings, and only "1" counts as true; "0" or
                    // "true" both give false.
                    boolean defaultValue = setting.getDefaultValue().equals("1");
                    settingObj.put("defaultValue", defaultValue);
                    boolean value = model.getLayoutOptions().getBooleanOption(setting);
                    if (value != defaultValue) {
                        settingObj.put("value", value);
                    }
                } else if (dataType == SearchLayoutOptions.Setting.DataType.COMPLEXVALUE) {
                    ValueData value = model.getLayoutOptions().getComplexOption(setting);
                    if (value != null) {
                        JSONObject valueDataJson = ValueDataUtils.toJSON(value);
                        settingObj.put("value", valueDataJson);
                    }

                } else if (dataType == SearchLayoutOptions.Setting.DataType.ITEMSEQUENCE) {
                    List<String> value = model.getLayoutOptions().getSequenceOption(setting);
                    // A null or empty sequence writes no "value", so an empty list is not sent
                    // back and the reader leaves the model's sequence unchanged.
                    if (value != null && value.size() > 0) {
                        JSONArray itemSequenceArr = new JSONArray();
                        for (String val : value) {
                            itemSequenceArr.put(val);
                        }
                        settingObj.put("value", itemSequenceArr);
                    }
                } else {
                    throw new IllegalStateException("This setting is of an unknown DataType");
                }
                arr.put(settingObj);
            }
            doc.put("options", arr);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Each criterion is turned into value data using the model's current features, the same path
     * the reader uses in reverse.
     */
    private void writeCriteria(JSONObject doc) {
        try {
            JSONArray criteria = new JSONArray();
            for (SearchCriterion criterion : model.getCriteriaList().getList()) {
                JSONObject object = new JSONObject();
                object.put("id", criterion.getFieldId());
                // Smart-name flag for the client; the reader does not read "SN".
                object.put("SN", criterion.containsSmartName());

                ValueData data = new ValueData();
                criterion.toValueData(data, model.getFeatures(), SearchDataEntryOriginEnum.FRONTEND);

                JSONObject fieldValueObject = ValueDataUtils.toJSON(data);
                object.put("valueData", fieldValueObject);

                criteria.put(object);
            }
            doc.put("criteria", criteria);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Writes items in list order. Row and column become strings, with -1 written as "" and any
     * other number as its decimal text, so 4 becomes "4"; the reader parses these back.
     */
    private void writeDesignPanelItems(JSONObject doc) {
        try {
            JSONArray designPanelItems = new JSONArray();

            List<SearchDesignPanelItem> designPanelItemsInModel = model.getDesignPanelItems().getList();
            for (SearchDesignPanelItem designPanelItemObj : designPanelItemsInModel) {
                JSONObject object = new JSONObject();
                object.put("id", designPanelItemObj.getFieldId());
                {
                    int row = designPanelItemObj.getRow();
                    object.put("row", row == -1 ? "" : "" + row);
                }
                {
                    int col = designPanelItemObj.getColumn();
                    object.put("column", col == -1 ? "" : "" + col);
                }
                // org.json's put removes the key when the value is null, so a null label is sent
                // as no "label" key and the reader then keeps null.
                object.put("label", designPanelItemObj.getLabel());

                object.put("originalVisibility", designPanelItemObj.getOriginalVisibility().getXmlValue());

                object.put("visibility", designPanelItemObj.getVisibility().getXmlValue());

                designPanelItems.put(object);
            }

            doc.put("designPanelItems", designPanelItems);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * The viewable flag goes under the key "enabled", which is the key the reader maps back to
     * viewable.
     */
    private void writeDisplayColumns(JSONObject doc) {
        try {
            JSONArray displayColumns = new JSONArray();

            List<SearchDisplayColumn> displayColumnsInModel = model.getDisplayColumns().getList();
            for (SearchDisplayColumn displayColumn : displayColumnsInModel) {
                JSONObject object = new JSONObject();
                object.put("id", displayColumn.getFieldId());
                object.put("editable", displayColumn.isEditable());
                object.put("sequence", displayColumn.getSequence());
                object.put("enabled", displayColumn.isViewable());
                displayColumns.put(object);
            }

            doc.put("displayColumns", displayColumns);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Field id, order string and number are written as stored, one object per criterion in list
     * order.
     */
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

            doc.put("sortingCriteria", sortingCriteria);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * No key is written when there is no dashboard, and the reader treats a missing key as a null
     * dashboard.
     */
    private void writeDashboardConfiguration(JSONObject doc) {
        try {
            if (model.getDashboardConfiguration().hasDashboard()) {
                doc.put("dashboard_configuration", model.getDashboardConfiguration().getDashboard().getJSONConfiguration());
            }
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Builds an object that maps each instance id to its config's value data. The object is always
     * written, even when it is empty, so the reader clears its configuration and adds nothing
     * back.
     */
    private void writeInstancedFieldConfiguration(JSONObject doc) {
        SearchInstancedFieldConfiguration ifc = model.getInstancedFieldConfiguration();

        try {
            JSONObject fieldInstanceDataMapJson = new JSONObject();
            for (String instanceId : ifc.getInstancedFieldIDs()) {
                try {
                    ValueData data = new ValueData();
                    // Encodes the config using the model's current features.
                    ifc.getFieldInstanceConfiguration(instanceId).toValueData(data, model.getFeatures(), SearchDataEntryOriginEnum.FRONTEND);                    
                    fieldInstanceDataMapJson.put(instanceId, ValueDataUtils.toJSON(data));
                } catch (JSONException e) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
                }
            }

            doc.put("instanced_field_configuration", fieldInstanceDataMapJson);
        } catch (JSONException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}

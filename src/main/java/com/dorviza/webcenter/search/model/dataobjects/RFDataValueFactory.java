/*
 * Builds RFDataValue records for search dashboards, each filled through setValue, setSubList or
 * setFunctionValue under fixed string keys such as fieldId and dashboardId. Three of the four
 * factories also store the dashboard visibility script dependencies, turning the given set into a
 * list whose order follows the set's iteration order. Labels are stored as a
 * FunctionValueTranslated built from a LabelEntry array.
 */
package com.dorviza.webcenter.search.model.dataobjects;

import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLabelItems;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.search.model.instanceconfig.types.BlockSearchInstanceConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.ArrayList;
import java.util.Set;
import java.util.stream.Collectors;

public class RFDataValueFactory {

    /**
     * The required columns set is copied into a new ArrayList before being stored as a sub list,
     * so later changes to the set do not reach that list.
     */
    public static RFDataValue createRFDataRequiredColumns(String fieldId, String parentDashboardId, Set<String> dependencies, Set<RFDataValue> requiredColumns) {
        RFDataValue requiredColumnDocRef = new RFDataValue();
        requiredColumnDocRef.setValue("fieldId", fieldId);
        requiredColumnDocRef.setSubList("requiredColumns", new ArrayList<>(requiredColumns));
        // Mapping String elements through toString yields the same strings; the stream only serves
        // to collect the set into a List.
        requiredColumnDocRef.setValue(
                "dashboardVisibilityScriptDependencies",
                dependencies.stream().map(scriptId -> scriptId.toString()).collect(Collectors.toList())
        );
        requiredColumnDocRef.setValue("dashboardId", parentDashboardId);

        return requiredColumnDocRef;
    }

    /**
     * Unlike the required-columns record, this one carries a subDashboardId value and no sub list.
     */
    public static RFDataValue createRFDataForSubDashboard(String fieldId, String parentDashboardId, Set<String> dependencies, String subDashboardId) {
        RFDataValue subDashboardRF = new RFDataValue();
        subDashboardRF.setValue("fieldId", fieldId);
        subDashboardRF.setValue("dashboardId", parentDashboardId);
        subDashboardRF.setValue("subDashboardId", subDashboardId);
        subDashboardRF.setValue(
                "dashboardVisibilityScriptDependencies",
                dependencies.stream().map(scriptId -> scriptId.toString()).collect(Collectors.toList())
        );

        return subDashboardRF;
    }

    public static RFDataValue createRFDataForField(String fieldId, SearchFields fields, SearchLabelItems labels) {
        RFDataValue value = new RFDataValue();
        value.setValue("fieldId", fieldId);

        LabelEntry[] entries;

        // A label override in labels, keyed by field ID, takes precedence, and its label string is
        // decoded into LabelEntry items.
        SearchLabelItem label = labels.getLabelItemsById().get(fieldId);
        if (label != null) {
            entries = LabelEntryEncodingUtil.convertStringToLabelEntries(label.getLabel());
        } else {
            // Without an override, the label comes from the field's own information, looked up by
            // the same ID.
            entries = fields.findFieldInformationByFieldId(fieldId).getLabel();
        }

        value.setFunctionValue("label", new FunctionValueTranslated(entries));

        return value;
    }

    public static RFDataValue createRFDataForNamedUserScript(BlockSearchInstanceConfig.NamedUserScript namedUserScript, String fieldId, String parentDashboardId,
                                                             LabelEntry[] labelEntries, Set<String> dependencies) {
        // Starts from the script's own RFDataValue rather than an empty one, then sets fieldId,
        // the translated label, the dependency list and dashboardId on it.
        RFDataValue value = namedUserScript.toRFDataValue();
        value.setValue("fieldId", fieldId);
        value.setFunctionValue("label", new FunctionValueTranslated(labelEntries));
        value.setValue(
                "dashboardVisibilityScriptDependencies",
                dependencies.stream().map(scriptId -> scriptId.toString()).collect(Collectors.toList())
        );
        value.setValue("dashboardId", parentDashboardId);

        return value;
    }
}

/*
 * Represents a named dashboard script with its type, context, script text and optional sub-type,
 * outcomes, id and column/cell flags. The script is converted to and from ValueData and exported
 * to RFDataValue. fromValueData reads the keys that toValueData writes, so the two must stay in
 * step. The static list helpers keep scripts under the "scripts" sub-list, and booleans travel as
 * the strings "true" and "false".
 */
package com.dorviza.webcenter.search.model.instanceconfig.model;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NamedUserScript implements Serializable {
    private static final long serialVersionUID = 6401006266007832010L;
    private DashboardScriptType type;
    private String context;
    private String name;
    private String script;
    private String subType;
    private String outcomes;
    private String scriptId;
    private boolean isColumnScript;
    private boolean isCellScript;

    /**
     * The constructor is package-private, so outside code obtains scripts through fromValueData.
     * The optional fields start as null or false and are filled by setters.
     */
    NamedUserScript(DashboardScriptType type, String context, String name, String script) {
        this.type = type;
        this.context = context;
        this.name = name;
        this.script = script;
    }

    /**
     * Writes every field under its own key, with booleans written as "true" or "false". The type
     * must be non-null, because its type name is read here.
     */
    public ValueData toValueData() {
        ValueData data = new ValueData();
        data.setValue("type", this.type.getTypeName());
        data.setValue("context", this.context);
        data.setValue("name", this.name);
        data.setValue("script", this.script);
        data.setValue("subType", this.subType);
        data.setValue("outcomes", this.outcomes);
        data.setValue("scriptId", this.scriptId);
        data.setValue("isColumnScript", this.isColumnScript ? "true" : "false");
        data.setValue("isCellScript", this.isCellScript ? "true" : "false");
        return data;
    }

    public static NamedUserScript fromValueData(ValueData data) {
        // convert type string into the enum
        DashboardScriptType type = DashboardScriptType.fromString(data.getValue("type"));
        // When fromString yields null, UNKNOWN is used instead, so a later toValueData has a
        // non-null type to write.
        if (type == null) type = DashboardScriptType.UNKNOWN;
        // convert to script object
        NamedUserScript script = new NamedUserScript(type,
                data.getValue("context"),
                data.getValue("name"),
                data.getValue("script")
        );
        // Optional fields are set only when their key is present; otherwise they keep their null
        // default.
        String subType = data.getValue("subType");
        if (subType != null) script.setSubType(subType);

        String outcomes = data.getValue("outcomes");
        if (outcomes != null) script.setOutcomes(outcomes);

        String scriptId = data.getValue("scriptId");
        if (scriptId != null) script.setScriptId(scriptId);

        String isColumnScript = data.getValue("isColumnScript");
        // Only the exact text "true" sets a flag. "TRUE", "yes" or a missing key leave it false,
        // which matches what toValueData writes.
        if (isColumnScript != null && isColumnScript.equals("true")) script.setIsColumnScript(true);

        String isCellScript = data.getValue("isCellScript");
        if (isCellScript != null && isCellScript.equals("true")) script.setIsCellScript(true);

        return script;
    }

    /**
     * When CollectionUtils.checkForValue rejects the list, the "scripts" key is left untouched, so
     * any earlier value in the data remains.
     */
    public static void toValueData(ValueData data, List<NamedUserScript> scripts) {
        if (!CollectionUtils.checkForValue(scripts)) return;
        data.setSubList("scripts", scripts.stream().map(NamedUserScript::toValueData).toList());
    }

    /**
     * An absent "scripts" sub-list gives an empty ArrayList. Otherwise each entry is decoded by
     * fromValueData into a list from Stream.toList, which cannot be modified.
     */
    public static List<NamedUserScript> scriptsFromValueData(ValueData data) {
        if (data.getSubList("scripts") != null) {
            return data.getSubList("scripts").stream().map(NamedUserScript::fromValueData).toList();
        } else {
            return new ArrayList<>();
        }
    }

    public DashboardScriptType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getOutcomes() {
        return outcomes;
    }

    public void setOutcomes(String outcomes) {
        this.outcomes = outcomes;
    }

    public String getScriptId() {
        return scriptId;
    }

    public void setScriptId(String scriptId) {
        this.scriptId = scriptId;
    }

    public void setIsColumnScript(boolean isColumnScript) {
        this.isColumnScript = isColumnScript;
    }

    public void setIsCellScript(boolean isCellScript) {
        this.isCellScript = isCellScript;
    }

    /**
     * Mirrors toValueData key for key but fills an RFDataValue, so both methods need the same
     * change when a field is added.
     */
    public RFDataValue toRFDataValue() {
        RFDataValue data = new RFDataValue();
        data.setValue("type", this.type.getTypeName());
        data.setValue("context", this.context);
        data.setValue("name", this.name);
        data.setValue("script", this.script);
        data.setValue("subType", this.subType);
        data.setValue("outcomes", this.outcomes);
        data.setValue("scriptId", this.scriptId);
        data.setValue("isColumnScript", this.isColumnScript ? "true" : "false");
        data.setValue("isCellScript", this.isCellScript ? "true" : "false");
        return data;
    }
}

/*
 * Holds the configuration of a block search instance: the id and group of a referenced search
 * field, editable and required flags, and a list of named user scripts. toValueData writes these
 * into a ValueData under fixed keys, with the flags as "1"/"0" and each script as one entry of the
 * "scripts" sub-list. fromValueData reads the same keys back, remaps the field id, and clears it
 * when the search fields no longer know it. NamedUserScript converts each script to ValueData or
 * RFDataValue, and the static generator lets SearchInstanceConfigDataTypeEnum.BLOCK create empty
 * instances.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class BlockSearchInstanceConfig extends SearchInstanceConfig {
    private static final long serialVersionUID = 1L;

    private String blockFieldId;
	private String blockFieldGroup;

    private boolean editable;
    private boolean required;

    /**
     * Null on a freshly constructed instance. fromValueData always replaces it with a list, which
     * is empty when the data has no scripts.
     */
    private List<NamedUserScript> scripts;

    /**
     * One script entry. Type, context, name and script come through the constructor, while
     * subType, outcomes and scriptId start null and are set only through setters.
     */
    static public class NamedUserScript implements Serializable {
        public static final long serialVersionUID = 6401006266007832010L;

        DashboardScriptType type;
        String context;
        String name;
        String subType;
        String outcomes;
        String scriptId;
        String script;

        NamedUserScript(DashboardScriptType type, String context, String name, String script) {
            this.type = type;
            this.context = context;
            this.name = name;
            this.script = script;
        }

        /**
         * Writes all seven keys, including null values for optional fields that were never set.
         * type must be non-null because getTypeName is called on it; fromValueData guarantees this
         * by substituting UNKNOWN.
         */
        public ValueData toValueData() {
            ValueData v = new ValueData();
            v.setValue("type", type.getTypeName());
            v.setValue("context", context);
            v.setValue("name", name);
            v.setValue("script", script);

            v.setValue("subType", subType);
            v.setValue("outcomes", outcomes);
            v.setValue("scriptId", scriptId);
            return v;
        }

        /**
         * A missing or unrecognized type string becomes DashboardScriptType.UNKNOWN rather than
         * null, so toValueData and toRFDataValue can later call getTypeName. Optional keys are
         * copied only when getValue returns non-null; otherwise those fields stay null.
         */
        public static NamedUserScript fromValueData(ValueData v) {
            DashboardScriptType type = DashboardScriptType.fromString(v.getValue("type"));
            if (type == null) {
                type = DashboardScriptType.UNKNOWN;
            }
            NamedUserScript res;
            res = new NamedUserScript(
                    type,
                    v.getValue("context"),
                    v.getValue("name"),
                    v.getValue("script"));

            String tmp = v.getValue("subType");
            if (tmp != null) res.setSubType(tmp);

            tmp = v.getValue("outcomes");
            if (tmp != null) res.setOutcomes(tmp);

            tmp = v.getValue("scriptId");
            if (tmp != null) res.setScriptId(tmp);

            return res;
        }

        public DashboardScriptType getType() { return type; }
        public String getName() { return name; }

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

        /**
         * Same keys and values as toValueData, written to an RFDataValue instead.
         */
        public RFDataValue toRFDataValue() {
            RFDataValue v = new RFDataValue();
            v.setValue("type", type.getTypeName());
            v.setValue("context", context);
            v.setValue("name", name);
            v.setValue("script", script);

            v.setValue("subType", subType);
            v.setValue("outcomes", outcomes);
            v.setValue("scriptId", scriptId);

            return v;
        }
    }

    public BlockSearchInstanceConfig(String blockid) {
        super(blockid);
    }

    public String getBlockFieldId() {
        return blockFieldId;
    }
    public String getBlockFieldGroup() { return blockFieldGroup; }

    public void setBlockFieldId(String blockFieldId) {
        this.blockFieldId = blockFieldId;
    }
    public void setBlockFieldGroup(String blockFieldGroup) { this.blockFieldGroup = blockFieldGroup; }

    public boolean isRequired() {
        return required;
    }

    public List<NamedUserScript> getScripts() {
        return scripts;
    }

    /**
     * Keeps the older signature and forwards with a null SearchInformationProvider, which the
     * four-argument version never reads.
     */
    @Override
    @Deprecated
    public void toValueData(ValueData data, SearchFieldFeaturesInfo fieldsInfo, SearchDataEntryOriginEnum origin) {
		toValueData(data, fieldsInfo, origin, null);
    }

    /**
     * The provider argument is not used here. Scripts are written only when the list is non-null,
     * so an instance that never went through fromValueData produces no "scripts" sub-list at all.
     */
    @Override
    public void toValueData(ValueData data, SearchFieldFeaturesInfo fieldsInfo,
                          SearchDataEntryOriginEnum origin, SearchInformationProvider searchInformationProvider) {
        data.setValue("field", blockFieldId);
		data.setValue("fieldGroup", blockFieldGroup);

        data.setValue("editable", editable ? "1" : "0");
        data.setValue("required", required ? "1" : "0");

        if (scripts != null) {
            data.setSubList("scripts", this.scripts.stream().map(u -> u.toValueData()).collect(Collectors.toList()));
        }
    }

    @Override
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo fieldsInfo, SearchDataEntryOriginEnum origin, SearchDataEntry.RemapFieldIds remapping, SearchFields searchFields) {
        blockFieldId = data.getValue("field");
		blockFieldGroup = data.getValue("fieldGroup");

        // Only the exact string "1" counts as true, so a missing key or "true" leaves the flag
        // false. This matches the "1"/"0" form that toValueData writes.
        editable = "1".equals(data.getValue("editable"));
        required = "1".equals(data.getValue("required"));

        // The stored id is first passed through the remapping, then dropped if searchFields has no
        // information for the new id. For example, "f1" remapped to "f2" with no field "f2" known
        // ends with blockFieldId null, and the next toValueData writes "field" as null. remapping
        // and searchFields must be non-null whenever "field" is present.
        if (blockFieldId != null) {
            blockFieldId = remapping.remap(null, blockFieldId);
            if (searchFields.findFieldInformationByFieldId(blockFieldId) == null) {
                blockFieldId = null;
            }
        }

        // Each sub-list entry is rebuilt with NamedUserScript.fromValueData, keeping list order.
        if (data.getSubList("scripts") != null) {
            scripts = data.getSubList("scripts")
                    .stream().map(u -> NamedUserScript.fromValueData(u)).collect(Collectors.toList());
        } else {
            scripts = new ArrayList<>();
        }
    }

    /**
     * Used by SearchInstanceConfigDataTypeEnum.BLOCK; the argument becomes the id passed to the
     * superclass constructor.
     */
    public static SearchDataEntryGenerator<SearchInstanceConfig> generator = new SearchDataEntryGenerator<SearchInstanceConfig>() {
        @Override
        public SearchInstanceConfig make(String blockid) {
            return new BlockSearchInstanceConfig(blockid);
        }
    };

	/**
	 * Double dispatch: hands this object to the visitor's block-config callback and passes data
	 * through unchanged.
	 */
	@Override
	public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
		return visitor.visitBlockSearchInstanceConfig(this, data);
	}
}

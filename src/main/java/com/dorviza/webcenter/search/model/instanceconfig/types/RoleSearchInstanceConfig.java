/*
 * Holds two role display settings for a search field and stores them as string entries in a
 * ValueData map. fromValueData fills in defaults for missing keys, and toValueData writes the
 * fields back under the same keys.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

public class RoleSearchInstanceConfig extends SearchInstanceConfig {

    private static final long serialVersionUID = 1L;

    /**
     * If role header should be displayed.
     */
    private boolean showRoleHeader;

    /**
     * Multi value mode (defaults to "multi")
     */
    private String multiValueMode;

    public RoleSearchInstanceConfig(String fieldId) {
        super(fieldId);
    }

    @Override
    public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
        // The flag is stored as "1" or "0" so that fromValueData can read it back with a string
        // comparison.
        data.setValue("show_roleheader", showRoleHeader ? "1" : "0");
        data.setValue("role_allow_multi_value", multiValueMode);
    }

    @Override
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
        // A missing key defaults to "1", so the header shows. Any stored value other than exactly
        // "1", such as "true", gives false.
        this.showRoleHeader = data.getValue("show_roleheader", "1").equals("1");
        // A missing key yields "multi", and any other stored string is kept as it is.
        this.multiValueMode = data.getValue("role_allow_multi_value", "multi");
    }

	public static SearchDataEntryGenerator<SearchInstanceConfig> generator = RoleSearchInstanceConfig::new;

    @Override
    public <R, D> R visit(SearchInstanceConfigVisitor<R, D> visitor, D data) {
        return visitor.visitRoleSearchInstanceConfig(this, data);
    }

}

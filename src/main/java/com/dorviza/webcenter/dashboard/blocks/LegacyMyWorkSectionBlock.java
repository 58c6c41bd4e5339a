/*
 * Block type that exposes the value of its sectionID parameter, read from the stored configuration
 * on every call.
 */
package com.dorviza.webcenter.dashboard.blocks;

import com.dorviza.webcenter.dashboard.BlockConfiguration;
import com.dorviza.webcenter.dashboard.ParameterConfiguration;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyMyWorkSectionBlock extends BlockConfiguration {

    private static final long serialVersionUID = -7008141418373043037L;

    public static final String TYPE = "component/dashboard/blocks/LegacyMyWorkSectionBlock";
    public static final String SECTION_ID = "sectionID";

    public LegacyMyWorkSectionBlock(String type, String id) {
        super(type, id);
    }

    /**
     * Returns null both when no sectionID parameter exists and when the JSON cannot be read, so
     * callers cannot tell the two apart; a read failure is also logged.
     */
    public String getSectionId() {
        try {
            JSONObject config = getConfigurationObject();
            Map<String, ParameterConfiguration> parameters = readParameters(config);

            if (!parameters.containsKey(SECTION_ID)) {
                return null;
            }

            ParameterConfiguration param = parameters.get(SECTION_ID);
            // A missing value key raises JSONException, which lands in the catch below.
            return param.getConfigurationObject().getString("value");
        }
        catch (JSONException e) {
            Logger.getLogger(LegacyMyWorkSectionBlock.class.getName()).log(Level.SEVERE, "Cannot read section id", e);
            return null;
        }
    }
}

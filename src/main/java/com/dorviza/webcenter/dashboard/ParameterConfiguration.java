/*
 * Holds one dashboard parameter as a type, an optional name and a configuration kept as a JSON
 * string, and rebuilds a JSON object from them on request.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.src.util.InvalidParameterException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterConfiguration implements Serializable {
    private static final long serialVersionUID = 843331528965346084L;

    private String type;

    private String name;

    // Stored as a JSON string
    private String configurationObject;

    /**
     * A null type is rejected because getJSONConfiguration always writes it, while a null name is
     * allowed and simply left out.
     */
    public ParameterConfiguration(String type, String name) {
        if (type == null) {
            throw new InvalidParameterException("type should not be null");
        }

        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses a fresh JSONObject on every call, so edits to the result are lost unless passed back
     * through setConfigurationObject.
     */
    public JSONObject getConfigurationObject() throws JSONException {
        return new JSONObject(configurationObject);
    }

    public void setConfigurationObject(JSONObject configuration) {
        this.configurationObject = configuration.toString();
    }

    public JSONObject getJSONConfiguration() throws JSONException {
        // A parameter configuration does not necessarily have all required fields
        JSONObject config = new JSONObject();
        if (getName() != null) {
            config.put("name", getName());
        }
        config.put("type", getType());

        // An unset or empty configuration string leaves out the config key instead of being
        // parsed.
        if ((configurationObject != null) && (configurationObject.length() > 0)) {
            config.put("config", getConfigurationObject());
        }

        return config;
    }
}

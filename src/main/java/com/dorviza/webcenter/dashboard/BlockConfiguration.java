package com.dorviza.webcenter.dashboard;

import com.dorviza.webcenter.src.util.InvalidParameterException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration and extra properties are kept as JSON strings and parsed again on each access.
 * Changes to a returned object take effect only through the matching setter.
 */
public class BlockConfiguration implements Serializable {

    private static final long serialVersionUID = 843331528965346084L;

    private String type;

    private String id;

    // Stored as a JSON string
    private String configurationObject;

    private Integer version;

    private String extraProperties;

    /**
     * type is required. id may be null, and getJSONConfiguration then leaves it out.
     */
    public BlockConfiguration(String type, String id) {
        if (type == null) {
            throw new InvalidParameterException("type should not be null");
        }

        this.type = type;
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public JSONObject getConfigurationObject() throws JSONException {
        return new JSONObject(configurationObject);
    }

    public void setConfigurationObject(JSONObject configuration) {
        this.configurationObject = configuration.toString();
    }

    public void setExtraProperties(JSONObject properties) {
        this.extraProperties = properties.toString();
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Extra properties are put last, so a key such as "type" or "config" among them overrides the
     * value set above.
     */
    public JSONObject getJSONConfiguration() throws JSONException {
        // A blockinstance configuration does not necessarily have all required fields
        JSONObject config = new JSONObject();
        if (getId() != null) {
            config.put("id", getId());
        }
        config.put("type", getType());

        if ((configurationObject != null) && (configurationObject.length() > 0)) {
            config.put("config", getConfigurationObject());
        }

        if (version != null) {
            config.put("version", this.version);
        }

        // Extra properties are merged into the top level of the blockinstance object.
        if (extraProperties != null) {
            JSONObject props = new JSONObject(extraProperties);
            // getNames returns null for an object without keys.
            String[] names = JSONObject.getNames(props);
            if (names != null) {
                for (String key : names) {
                    config.put(key, props.get(key));
                }
            }
        }

        return config;
    }

    /**
     * @param type the parameter-type
     * @return all parameters of the given type inside this block and all child blocks.
     */
    public List<ParameterConfiguration> getAllParametersOfType(String type) throws JSONException {
        // Only the "parameters" and "blocks" arrays of each configuration are followed. Parameter
        // types are never null, and a null type argument matches nothing.
        List<ParameterConfiguration> parameterList = new ArrayList<ParameterConfiguration>();
        JSONObject configObject = getConfigurationObject();
        if (configObject.has("parameters")) {
            JSONArray blockParameters = configObject.getJSONArray("parameters");
            for (int i = 0; i < blockParameters.length(); i++) {
                ParameterConfiguration param = DashboardConfigurationFactory.parseParameter(blockParameters.getJSONObject(i));
                if (param.getType().equals(type)) {
                    parameterList.add(param);
                }
            }
        }
        if (configObject.has("blocks")) {
            JSONArray blocks = configObject.getJSONArray("blocks");
            for (int i = 0; i < blocks.length(); i++) {
                BlockConfiguration block = DashboardConfigurationFactory.parseBlockWithoutMigration(blocks.getJSONObject(i));
                parameterList.addAll(block.getAllParametersOfType(type));
            }
        }
        return parameterList;
    }

    /**
     * Filters the blocks with the given filter object.
     * 
     * 
     * @param filter with the function returning a boolean (allow)
     * @throws JSONException
     */
    public void filterChildren(Filter filter) throws JSONException {
        // The map starts empty, so ids resolve only to blocks found at or below this one.
        filterChildren(filter, new HashMap<String, BlockConfiguration>());
    }

    /**
     * Filters the blocks with the given filter object.
     * 
     * @param filter with the function returning a boolean (allow)
     * @param globalBlockMap with all child blocks of the dashboard configuration. Can be empty for inner layouts
     * @throws JSONException
     */
    public void filterChildren(Filter filter, Map<String, BlockConfiguration> globalBlockMap) throws JSONException {
        JSONObject configObject = getConfigurationObject();

        // The children must be in the global map before filtering, because layouts further down
        // look blocks up there by id.
        List<BlockConfiguration> blocks = readBlocks(configObject, globalBlockMap);

        List<BlockConfiguration> allowed = applyFilterToBlocks(blocks, filter, globalBlockMap);

        // Back to JSON.
        configObject.put("blocks", buildBlockArray(allowed));
        setConfigurationObject(configObject);
    }

    protected List<BlockConfiguration> applyFilterToBlocks(List<BlockConfiguration> blocks, Filter filter, Map<String, BlockConfiguration> globalBlockMap) throws JSONException {
        List<BlockConfiguration> allowed = new ArrayList<BlockConfiguration>();
        // Filter-loop
        for (BlockConfiguration block : blocks) {
            // A rejected block is dropped with its whole subtree, and its children are never
            // visited. The kept blocks stay in their original order.
            if (filter.allow(block)) {
                // If allowed, filter it's children.
                block.filterChildren(filter, globalBlockMap);
                allowed.add(block);
            }
        }
        return allowed;
    }

    /**
     * Reads all blocks inside the config and returns them in their order. Also merges all found blocks into the global-map. <br/>
     * Important: The globalBlockMap is used to resolve all block-id's like in lists so this method does more than just parsing.
     * 
     * @param config
     * @return empty list if no or an empty blocks-array is found
     * @throws JSONException
     */
    protected List<BlockConfiguration> readBlocks(JSONObject config) throws JSONException {
        return readBlocks(config, new HashMap<String, BlockConfiguration>());
    }

    protected List<BlockConfiguration> readBlocks(JSONObject config, Map<String, BlockConfiguration> globalBlockMap) throws JSONException {
        List<BlockConfiguration> result = new ArrayList<BlockConfiguration>();
        if (config.has("blocks")) {
            JSONArray blocks = config.getJSONArray("blocks");
            for (int i = 0; i < blocks.length(); i++) {
                BlockConfiguration block = DashboardConfigurationFactory.parseBlock(blocks.getJSONObject(i));
                result.add(block);
                // Add it to the global map too; with a shared id the last block is kept there.
                globalBlockMap.put(block.getId(), block);
            }
        }
        return result;
    }

    protected Map<String, ParameterConfiguration> readParameters(JSONObject config) throws JSONException {
        Map<String, ParameterConfiguration> parameters = new HashMap<String, ParameterConfiguration>();
        if (config.has("parameters")) {
            JSONArray params = config.getJSONArray("parameters");
            for (int i = 0; i < params.length(); i++) {
                ParameterConfiguration param = DashboardConfigurationFactory.parseParameter(params.getJSONObject(i));
                // Parameters are keyed by name, so a duplicate name keeps only the last entry.
                parameters.put(param.getName(), param);
            }
        }
        return parameters;
    }

    protected JSONArray buildBlockArray(Map<String, BlockConfiguration> map) throws JSONException {
        JSONArray result = new JSONArray();
        for (BlockConfiguration block : map.values()) {
            result.put(block.getJSONConfiguration());
        }
        return result;
    }

    protected JSONArray buildBlockArray(List<BlockConfiguration> blocks) throws JSONException {
        JSONArray result = new JSONArray();
        for (BlockConfiguration block : blocks) {
            result.put(block.getJSONConfiguration());
        }
        return result;
    }

    protected JSONArray buildParametersArray(Map<String, ParameterConfiguration> parameters) throws JSONException {
        JSONArray parametersArray = new JSONArray();
        for (ParameterConfiguration param : parameters.values()) {
            parametersArray.put(param.getJSONConfiguration());
        }
        return parametersArray;

    }

    /**
     * allow is called on a child before its own children are filtered.
     */
    public interface Filter {

        /**
         * 
         * @param block, the blockconfiguration that needs to be validated
         * @return if true, the filter will keep the block, removes if false;
         */
        public boolean allow(BlockConfiguration block);

    }

}

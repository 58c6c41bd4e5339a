package com.dorviza.webcenter.dashboard.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.HomepageSectionSetup;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates Dashboard configuration (a nested structure of layouts and section blocks) for dashboard based on the legacy MyWork setups.
 * 
 * The old My Work supported MyWork section configurations organized in two columns (left column and right column).
 * Each section from left column or right column of old My Work is added as a separate block in a 'ListLayout' container (vertical).
 * All section blocks are also collected in the 'blocks' array of the dashboard configuration.
 * 
 * If only one column has sections, the result is:
 * ListLayout (global)
 *   ListLayout (left column)
 *      BlockA
 *      BlockB
 * 
 * If both columns have sections, the result is:
 * ListLayout (global)
 *   FlexLayout
 *      ListLayout (left column)
 *         BlockA
 *      ListLayout (right column)
 *         BlockB
 * 
 * One of special cases is when old MyWork has no left col, but right col has defined some sections.
 * In that case the sections from right column are placed in the left column.
 * 
 * If there are no sections, the dashboard configuration will have empty 'blocks' and
 * the nested list layouts will have zero items.
 */
public class LegacyMyWorkMigrationMgr {

    // Config constants
    private static final String DASHBOARD_NAME = "dashboardName";
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String ID = "id";
    private static final String CONFIG = "config";
    private static final String LAYOUT = "layout";
    private static final String PARAMS = "parameters";
    private static final String ITEMS = "items";
    private static final String BLOCKS = "blocks";
    private static final String VALUE = "value";
    private static final String SIMPLE_GUI = "showSimpleGUI";
    
    
    // Dashboard types
    private static final String TYPE_DASHBOARD = "dashboard/Dashboard";
    
    private static final String TYPE_LAYOUT_LIST = "dashboard/layout/ListLayout";
    private static final String TYPE_LAYOUT_FLEX = "dashboard/layout/flex/FlexLayout";
    
    // Legacy MyWork Section Block type
    private static final String TYPE_LEGACY_MY_WORK_SECTION_BLOCK = "component/dashboard/blocks/LegacyMyWorkSectionBlock";

    // Parameter types
    private static final String PARAM_CSS_SIZE = "dashboard/core/parameters/CssSizeParameter";
    private static final String PARAM_STRING = "dashboard/core/parameters/StringParameter";
    private static final String PARAM_BOOLEAN = "dashboard/core/parameters/BooleanParameter";
    private static final String PARAM_COLUMN = "dashboard/layout/flex/ColumnParameter";

    /**
     * These values are stored as i18n!{...} label references. This class never resolves them.
     */
    private static final String PARAM_VAL_LIST_LAYOUT = "i18n!{T:SharedLabels:DSH_LIST_LAYOUT}";
    private static final String PARAM_VAL_COLUMN_LAYOUT = "i18n!{T:SharedLabels:DSH_COLUMN_LAYOUT}";
    private static final String PARAM_VAL_CSS_0px = "0px";
    private static final String PARAM_VAL_CSS_10px = "10px";

    // Dashboard parameter names
    private static final String PARAM_NAME_CSS_SIZE = "CssSizeParameter";
    private static final String PARAM_NAME_BLOCK_TITLE = "blockTitle";
    private static final String PARAM_NAME_SECTION_URL = "sectionURL";
    private static final String PARAM_NAME_SECTION_ID = "sectionID";
    private static final String PARAM_NAME_SECTION_NAME = "sectionName";
    private static final String PARAM_NAME_BLOCK_SHOW_FRAME = "blockShowFrame";
    private static final String PARAM_NAME_COLUMNS = "FlexColumnParameter";
    private static final String PARAM_COLUMNS="columns";
    private static final String PARAM_COLUMN_GROW="grow";
    private static final String PARAM_COLUMN_SHRINK="shrink";
    private static final String PARAM_COLUMN_BLOCK_ID="blockid";
    
    // Dashboard name parameter
    private static final String PARAM_VAL_DASHBOARD_NAME = "i18n!{T:SharedLabels:HP_DEF_DASHBOARD_TITLE}";

    // ID prefixes
    private static final String ID_DASHBOARD = "dashboard_Dashboard";
    /**
     * Every full ID is a prefix, "_" and a counter, e.g. "dashboard_layout_ListLayout_0".
     */
    private static final String ID_LIST_LAYOUT = "dashboard_layout_ListLayout";
    private static final String ID_FLEX_LAYOUT = "dashboard_layout_flex_FlexLayout";
    private static final String ID_LEGACY_MY_WORK_SECTION_BLOCK = "component_dashboard_blocks_LegacyMyWorkSectionBlock";
    
    /**
     * 
     * Generate Dashboard based on the given sections for MyWork.
     * If sections are empty, the resulting dashboard configuration will have empty Dashboard
     * with nested Layouts but no blocks inside layouts.
     * 
     * @param legacyMyWorkSections the setup made by homepage section setup for My Work
     * @param useSimpleGUI - determines simplified mode
     * @return JSONObject root node representing just one Dashboard with blocks config
     * @throws JSONException 
     */
    public <T extends HomepageSectionSetup> JSONObject generateDashboardForLegacyMyWorkSetup(Collection<T> legacyMyWorkSections, boolean useSimpleGUI) throws JSONException
    {
        Collection<T> leftColSections = null;
        Collection<T> rightColSections = null;
        boolean isSingleColumnLayout = true;
        
        // A null pair means no column split exists. All sections then go to an empty left column,
        // and rightColSections stays null. That is harmless only because isSingleColumnLayout
        // stays true.
        Pair<Collection<T>, Collection<T>> legacySectionsSortedByColumn = HomepageSectionSetup.getHpSectionsBasedOnColumnGeneric(legacyMyWorkSections);
        if (legacySectionsSortedByColumn != null)
        {
            // Separate sections to columns -> independent from the configuration order of the sections
            leftColSections = legacySectionsSortedByColumn.getLeft();
            rightColSections = legacySectionsSortedByColumn.getRight();
            
            // Two columns only when both sides are non-empty. Left-only, right-only and both-empty
            // all stay single column. Both-empty yields one empty left list.
            if (!leftColSections.isEmpty() && !rightColSections.isEmpty())
            {
                // Both columns have some sections to create blocks -> two columns
                isSingleColumnLayout = false;
            }
            else if (leftColSections.isEmpty() && !rightColSections.isEmpty())
            {
                // Only right column has some sections configured -> write right column to the left one to have only left column when creating structure
                leftColSections = new ArrayList<>(rightColSections);
            }
        }
        else
        {
            // Fallback for default case - put all to the left column, even if config is empty as it does not hurt
            leftColSections = new ArrayList<>(0);
        }
        
        // Create the new Dashboard root - with zero block (no sections - container)
        JSONObject dashboardJSON = new JSONObject();
        dashboardJSON.put(TYPE, TYPE_DASHBOARD);
        // The root ID always ends in _0, since each configuration holds exactly one dashboard.
        dashboardJSON.put(ID, ID_DASHBOARD + "_0");
        // The simplified-GUI flag sits on the root object itself, not in a parameters array.
        dashboardJSON.put(SIMPLE_GUI, useSimpleGUI); // Simplified GUI just like in old MyWork
        dashboardJSON.put(DASHBOARD_NAME, PARAM_VAL_DASHBOARD_NAME);
        
        // Root config
        JSONObject dashboardConfigJSON = new JSONObject();
        dashboardJSON.put(CONFIG, dashboardConfigJSON);
        
        // Prepare data structures
        JSONArray globalBlockDefinitions = new JSONArray(); // place to collect all section blocks defined in this Dashboard
        List<JSONObject> globalLayoutItems = new ArrayList<>(); // ON TOP LEVEL there are several layouts(lists or columns) to display sections from left and right part
        
        // List layout IDs follow creation order: left _0, right _1 (two columns only), global
        // last. The global list is therefore _1 in single-column output and _2 in two-column
        // output.
        int nextListLayoutId = 0;
        // Block IDs run on across columns. Left sections A and B get _0 and _1, and the first
        // right section gets _2. The counter returns through the Pair because the int argument is
        // passed by value.
        int nextLegacyBlockId = 0;
        
        // Left column list layout
        Pair<JSONObject, Integer> leftColumn = buildListLayout(ID_LIST_LAYOUT + "_" + (nextListLayoutId++), leftColSections, globalBlockDefinitions, nextLegacyBlockId);
        nextLegacyBlockId = leftColumn.getRight();
        
        if (isSingleColumnLayout)
        {
            // Left column layout is child (item) of the global MyWork list layout
            // ListLayout[leftColumn]
            globalLayoutItems.add(leftColumn.getLeft());
        }
        else
        {
            // ==========================================================
            // MyWork top level is a two-column layout(thus we need two ListLayouts for each column)
            // Right column list layout
            Pair<JSONObject, Integer> rightColumn = buildListLayout(ID_LIST_LAYOUT + "_" + (nextListLayoutId++), rightColSections, globalBlockDefinitions, nextLegacyBlockId);
            nextLegacyBlockId = rightColumn.getRight();

            // TWO COLUMNS CASE - for left and right col we use ListLayouts that are children (items) of the FlexLayout
            // Column layout: contains ListLayout for left column and ListLayout for right column (may be empty lists)
            
            // These two columns will be child items of column layout (top level)
            List<JSONObject> columns = new ArrayList<JSONObject>();
            columns.add(leftColumn.getLeft());
            columns.add(rightColumn.getLeft());
            
            // Column layout containing the two page columns (left and right) 
            JSONObject columnLayout = buildColumnLayout(ID_FLEX_LAYOUT + "_0", columns, PARAM_VAL_CSS_10px);
            // FlexLayout[ListLayout(leftColumn),ListLayout(rightColumn)]
            
            globalLayoutItems.add(columnLayout);
            // Global list layout contains just one child - columns FlexLayout
            // ListLayout[FlexLayout]            
        }
        
        // Now once layouts contining blocks are created (or not), add global list layout and set block definitions inside
        
        // Add the first ListLayout to the root - Global list layout for my work
        JSONObject globalListLayout = buildListLayout(ID_LIST_LAYOUT + "_" + (nextListLayoutId++), globalLayoutItems, PARAM_VAL_CSS_0px);
        dashboardConfigJSON.put(LAYOUT, globalListLayout);
        // The root "blocks" array holds only section blocks. Layout definitions are nested in
        // their parent layout's config "blocks".
        dashboardConfigJSON.put(BLOCKS, globalBlockDefinitions);
        
        return dashboardJSON;
    }

    /**
     * Produces {name, type, config: {value}}. The value is written as a JSON string.
     */
    private void addParameter(JSONArray paramsArray, String name, String type, String value) throws JSONException
    {
        JSONObject paramItem = new JSONObject();
        paramItem.put(NAME, name);
        paramItem.put(TYPE, type);
        JSONObject configItem = new JSONObject();
        configItem.put(VALUE, value);
        paramItem.put(CONFIG, configItem); // parameter specifies value in config
        paramsArray.put(paramItem);
    }

    /**
     * Same shape, but the value stays a JSON boolean rather than the string "true".
     */
    private void addParameter(JSONArray paramsArray, String name, String type, boolean value) throws JSONException
    {
        JSONObject paramItem = new JSONObject();
        paramItem.put(NAME, name);
        paramItem.put(TYPE, type);
        JSONObject configItem = new JSONObject();
        configItem.put(VALUE, value);
        paramItem.put(CONFIG, configItem); // parameter specifies value in config
        paramsArray.put(paramItem);
    }
    
    /**
     * 
     * @param blockId ID of the block
     * @param URL URL of the section
     * @param sectionId homepage section id
     * @param sectionName section name, also used as block title
     * @return JSONObject for appropriate block in the end dashboard configuration
     * @throws JSONException
     */
    private JSONObject buildLegacyBlock(String blockId, String URL, String sectionId, String sectionName) throws JSONException
    {
        // Legacy MyWork Section Block
        JSONObject block = new JSONObject();
        block.put(TYPE, TYPE_LEGACY_MY_WORK_SECTION_BLOCK);
        block.put(ID, blockId);

        // config
        JSONObject config = new JSONObject();
        // Section blocks have no children, so their "blocks" array is always empty.
        config.put(BLOCKS, new JSONArray()); // Empty blocks array
        block.put(CONFIG, config);

        JSONArray params = new JSONArray();
        config.put(PARAMS, params);

        // URL parameter is set to block configuration
        addParameter(params, PARAM_NAME_SECTION_URL, PARAM_STRING, URL);
        // ID parameter
        addParameter(params, PARAM_NAME_SECTION_ID, PARAM_STRING, sectionId);
        // Show block frame - should be true - we need to see those blocks
        addParameter(params, PARAM_NAME_BLOCK_SHOW_FRAME, PARAM_BOOLEAN, true);
        // Section name and block title
        addParameter(params, PARAM_NAME_SECTION_NAME, PARAM_STRING, sectionName);
        // sectionName feeds both parameters, so the title matches the section name, including its
        // encoded label form.
        addParameter(params, PARAM_NAME_BLOCK_TITLE, PARAM_STRING, sectionName);
        
        return block;
    }

    /**
     * Builds one column: one block per section, in collection order, with IDs taken from
     * nextLegacyBlockId upward. Each block is appended to globalBlockDefinitions and only
     * referenced by ID in the returned layout. The Integer returned is the next unused block ID.
     */
    private <T extends HomepageSectionSetup> Pair<JSONObject, Integer> buildListLayout(String blockId, Collection<T> sections, JSONArray globalBlockDefinitions, int nextLegacyBlockId) throws JSONException
    {
        // List layout containing list blocks from sections of the same column
        List<JSONObject> blockConfigs = new ArrayList<>();
        
        // Prepare items for the column (same index as for blockConfigs - id)
        for (T section : sections)
        {
            // section name - support localization
            String sectionName = section.getHomepageSectionName();
            // With a label tag, the stored name is replaced by an encoded label entry built from
            // the tag and the name. Without one, the stored name is used as is.
            if (StringUtils.checkForValue(section.getHomepageSection().getLabelTag()))
            {
                // For default section name (not ad-hoc), construct the section name to its label accordingly
                LabelEntry[] sectionNameLabelEntries = { LabelEntry.makeOptionallyTranslatedStringLabelEntry("SharedLabels",
                    section.getHomepageSection().getLabelTag(), section.getHomepageSectionName()) };

                // Construct the Value of parameter - encoded from the label entries
                sectionName = LabelEntryEncodingUtil.convertLabelEntriesToString(sectionNameLabelEntries);
            }

            // Create section block
            String sectionBlockId = ID_LEGACY_MY_WORK_SECTION_BLOCK + "_" + nextLegacyBlockId++;
            JSONObject blockConfig = buildLegacyBlock(sectionBlockId, section.getHomepageSection().getURL(),  section.getHomepageSectionID(), sectionName);
            blockConfigs.add(blockConfig);
            globalBlockDefinitions.put(blockConfig); // Add new block-configuration to global blocks array
        }
        
        // item config (in config of MyWork list layout) just uses block ids just like for other layouts
        JSONObject listLayout = buildListLayout(blockId, blockConfigs, PARAM_VAL_CSS_10px);
        // The second value is the next unused block ID, ready for the following column.
        return new Pair(listLayout, nextLegacyBlockId); // return layout and next nextLegacyBlockId
    }
    
    /**
     * Every child is listed in "items" by ID, in order. Only layout children are also copied into
     * config "blocks". Section blocks appear by ID only, with their definitions in the root
     * "blocks" array.
     */
    private JSONObject buildListLayout(String blockId, List<JSONObject> blocks, String padding) throws JSONException
    {
        // List Layout - CONTAINS OTHER BLOCKS (children),  not just one
        JSONObject block = new JSONObject();
        block.put(TYPE, TYPE_LAYOUT_LIST);
        block.put(ID, blockId);
        
        JSONArray nestedBlockConfigurations = new JSONArray();
        // layout configuration is composite
        JSONArray items = new JSONArray(); // this is configuration of children, items always first level children
        for (JSONObject blockConfig : blocks)
        {
            // add items with block IDs
            JSONObject IDItem = new JSONObject();
            // getString throws JSONException when a child has no "id", so every child must carry
            // one.
            IDItem.put(ID, blockConfig.getString(ID));
            items.put(IDItem);
            
            // Only those blocks that are layout shall be nested right here
            if (isLayout(blockConfig))
            {
                // If the block is layout itself, configurations of its blocks are extracted up to make configuration validation possible
                // without recursive search for more blocks in certain level
                nestedBlockConfigurations.put(blockConfig); // SECOND LEVEL DEF
            }
        }
        JSONObject config = new JSONObject();
        block.put(CONFIG, config);
        
        // Nested blocks array (second elvel definitions)
        config.put(BLOCKS, nestedBlockConfigurations);
        
        // items of child blocks
        config.put(ITEMS, items); // FIRST LEVEL ITEMS
        
        JSONArray params = new JSONArray();
        config.put(PARAMS, params);
        // padding
        addParameter(params, PARAM_NAME_CSS_SIZE, PARAM_CSS_SIZE, padding);
        // block title
        addParameter(params, PARAM_NAME_BLOCK_TITLE, PARAM_STRING, PARAM_VAL_LIST_LAYOUT);
        return block;
    }

    /**
     * Builds one column definition per child, in list order, each referencing the child by ID.
     * Layout children are also nested in config "blocks".
     */
    private JSONObject buildColumnLayout(String layoutId, List<JSONObject> blocks, String padding) throws JSONException
    {
        // Column layout - CONTAINS OTHER BLOCKS (list blocks)
        JSONObject block = new JSONObject();
        block.put(TYPE, TYPE_LAYOUT_FLEX);
        block.put(ID, layoutId);
        
        // config
        JSONObject config = new JSONObject();
        block.put(CONFIG, config);
        // Blocks
        JSONArray nestedBlockConfigurations = new JSONArray();
        config.put(BLOCKS, nestedBlockConfigurations); // FIRST LEVEL NESTED BLOCKS
        
        JSONArray columnDefinitions = new JSONArray();
        for (JSONObject columnBlock : blocks)
        {
            // column block are two ListLayouts of 'content' blocks
            
            // Configuration for flex col parameter
            JSONObject columnConfig = new JSONObject();
            // Every column gets the same shrink and grow values of 1.
            columnConfig.put(PARAM_COLUMN_SHRINK, 1); // default
            columnConfig.put(PARAM_COLUMN_GROW, 1); // default
            columnConfig.put(PARAM_COLUMN_BLOCK_ID, columnBlock.getString(ID));

            if (isLayout(columnBlock))
            {
                // If the block is layout, configurations of its blocks are extracted up to make configuration validation possible
                // without recursive search for more blocks in certain level
                nestedBlockConfigurations.put(columnBlock); // SECOND LEVEL DEF
            }
            
            columnDefinitions.put(columnConfig);
        }

        JSONArray params = new JSONArray();
        config.put(PARAMS, params);
        // padding
        addParameter(params, PARAM_NAME_CSS_SIZE, PARAM_CSS_SIZE, padding);
        // block title
        addParameter(params, PARAM_NAME_BLOCK_TITLE, PARAM_STRING, PARAM_VAL_COLUMN_LAYOUT);
       
        // Add columns parameter
        JSONObject columnsParameter = new JSONObject();
        // Built by hand because its value is an object, {columns: [...]}, which neither
        // addParameter overload accepts.
        columnsParameter.put(NAME, PARAM_NAME_COLUMNS);
        columnsParameter.put(TYPE,PARAM_COLUMN);
        
        JSONObject columnValue = new JSONObject();
        columnValue.put(PARAM_COLUMNS, columnDefinitions); // one column definition per column block
        JSONObject columnConfig = new JSONObject();
        columnConfig.put(VALUE, columnValue);
        columnsParameter.put(CONFIG, columnConfig);
        
        // Add as parameter
        params.put(columnsParameter);

        return block;
    }
    
    /**
     * getString throws JSONException when "type" is missing. Any type other than the two layout
     * types counts as a non-layout block.
     */
    private boolean isLayout(JSONObject block) throws JSONException
    {
        // Block identificatoin
        // possible values for type: dashboard/layout/ListLayout, dashboard/layout/flex/FlexLayout
        return block.getString(TYPE).equals(TYPE_LAYOUT_LIST) || block.getString(TYPE).equals(TYPE_LAYOUT_FLEX);
    }
}

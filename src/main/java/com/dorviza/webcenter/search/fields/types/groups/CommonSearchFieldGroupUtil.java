/*
 * Builds frozen SearchField definitions and StaticSearchFieldGroup containers for search setups to
 * reuse: a keyword text field, an admin filter toggle, a drilldown group, a facet group and an
 * internal group of layout, action, dashboard and script fields. Every factory creates new
 * SearchField objects on each call, configures them through setters and calls freeze() only after
 * the last setter, before returning the field or adding it to a group. The internal group is
 * reached through a chain of overloads, each filling in one more default (no-op hooks, an empty
 * exclusion list), until the full version. That version skips any field whose name is excluded and
 * lets caller hooks adjust chosen fields just before they freeze. Two smaller helpers replace a
 * setup's keyword criterion and build starter script text.
 */
package com.dorviza.webcenter.search.fields.types.groups;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldInstancingType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.instanceconfig.types.GlobalSmartNameSettingsInstanceConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reusable search fields and field groups.
 */
public class CommonSearchFieldGroupUtil {

	// ============================================================================================================
	// FIELDGROUP_KEYWORDS
	// ============================================================================================================

	public static SearchField makeDefaultKeywordSearchField() {
		// The id "db_keyword" is used here as field id, section-specific id and index key, and
		// adaptAsKeywordSearchDefault removes and creates criteria under the same literal.
		// Renaming it in one place only would leave that method working on a different id than
		// this field.
		final SearchField keywordfield = new SearchField("db_keyword");
		keywordfield.setSectionSpecificFieldId("db_keyword");
		keywordfield.setSection(SearchFieldSectionEnum.NORMAL);
		// The index key is read back from the section-specific id, so this call has to stay after
		// setSectionSpecificFieldId; moved above it, it would copy the id before it has been
		// assigned.
		keywordfield.setIndexSearchingKey(keywordfield.getSectionSpecificFieldId());
		keywordfield.setCellDisplayType(null);
		keywordfield.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
		keywordfield.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
		keywordfield.setFilterType("text");
		keywordfield.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_KEYWORDS"));
		keywordfield.setDataType(SearchFieldDataType.TEXT);
		// Design panel and label support are switched on, while view-list, batch-action and
		// sorting support stay off.
		keywordfield.setSupportsViewList(false);
		keywordfield.setSupportsBatchActions(false);
		keywordfield.setSupportsDesignPanel(true);
		keywordfield.setSupportsLabel(true);
		keywordfield.setSupportsSorting(false);
		// Freezing is always the last step in these factories; any new setting has to be placed
		// above it.
		keywordfield.freeze();
		return keywordfield;
	}

	/**
	 * A checkbox filter backed by the PERSONALTOGGLE criterion. Unlike the keyword field, it sets
	 * no label, data type, batch, design-panel or label flags, so those keep whatever SearchField
	 * starts with.
	 */
	public static SearchField makeFilterAdminAsNormalUserSearchField() {
		final SearchField adminpermissionfield = new SearchField("db_filterpermissionsforadmin");
		adminpermissionfield.setSectionSpecificFieldId("db_filterpermissionsforadmin");
		// Here the index key is set before the section, which is harmless: it only depends on the
		// section-specific id set just above.
		adminpermissionfield.setIndexSearchingKey(adminpermissionfield.getSectionSpecificFieldId());
		adminpermissionfield.setSection(SearchFieldSectionEnum.NORMAL);
		adminpermissionfield.setCellDisplayType(null);
		adminpermissionfield.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
		adminpermissionfield.setSearchCriterionType(SearchCriterionConfig.PERSONALTOGGLE);
		adminpermissionfield.setFilterType("checkbox");
		adminpermissionfield.setSupportsViewList(false);
		adminpermissionfield.setSupportsSorting(false);
		adminpermissionfield.freeze();
		return adminpermissionfield;
	}

	/**
	 * Changes keywordsetup in place and returns nothing. Because matching criteria are removed
	 * before the new one is added, calling it with "a" and then "b" leaves one keyword criterion,
	 * whose value is "b".
	 */
	public static void adaptAsKeywordSearchDefault(final SearchSetupInformation keywordsetup, final String keywords) {
		// remove all existing criteria that use 'db_keyword'
		keywordsetup.getCriteriaList().removeById("db_keyword");
		// add the criterion to search keywords
		final TextSearchCriterion keywordcriterion = new TextSearchCriterion("db_keyword");
		keywordsetup.getCriteriaList().addCriterion(keywordcriterion);
		keywordcriterion.getValue().setValue(keywords, false);
	}

	/**
	 * The example script a display script starts with: it reads the context and the item of the
	 * row through the given script expressions.
	 */
	public static String buildDisplayScriptExample(final String contextExpression, final String itemExpression) {
		// Plain concatenation with no escaping, so each expression must already be valid script
		// text. For ("ctx()", "row.item") the result is "var context = ctx();\nvar item =
		// row.item;\n// return the text to show for the item\nreturn \"\";\n", which shows empty
		// text until the script is edited.
		return "var context = " + contextExpression + ";\n"
				+ "var item = " + itemExpression + ";\n"
				+ "// return the text to show for the item\n"
				+ "return \"\";\n";
	}

	/**
	 * The example script a script button starts with: it reads the context and the item of the row
	 * through the given script expressions.
	 */
	public static String buildScriptButtonExample(final String contextExpression, final String itemExpression) {
		// Starts with the same two lines as the display script example but ends with a comment
		// rather than a return statement, so an unedited button script only sets its two
		// variables.
		return "var context = " + contextExpression + ";\n"
				+ "var item = " + itemExpression + ";\n"
				+ "// act on the item when the button is pressed\n";
	}

	// ============================================================================================================
	// FIELDGROUP_DRILLDOWN
	// ============================================================================================================

	public static SearchFieldGroup makeDrilldownSearchFieldGroup(final String savedsearchcontextparam, final String savedsearchcontextsource,
			final String defaultNoMergeBasePageName) {
		// Passes a null main uid link, so the drilldown field built by the full overload gets no
		// data description.
		return makeDrilldownSearchFieldGroup(savedsearchcontextparam, savedsearchcontextsource, defaultNoMergeBasePageName, null);
	}

	/**
	 * With a main uid link (the kind of item of a row, such as "project"), the drilldown field
	 * also describes its data for that kind of item.
	 */
	public static SearchFieldGroup makeDrilldownSearchFieldGroup(final String savedsearchcontextparam, final String savedsearchcontextsource,
			final String defaultNoMergeBasePageName, final String mainUidLink) {
		final StaticSearchFieldGroup drilldownGroup = new StaticSearchFieldGroup("DRILLDOWN", "FIELDGROUP_DRILLDOWN", false);
		{
			final SearchField drilldownField = new SearchField("drilldown");
			drilldownField.setSectionSpecificFieldId("drilldown");
			// Section is null, and criterion and filter type are cleared below. The field has a
			// "drilldown" cell display type but nothing to search on.
			drilldownField.setSection(null);
			drilldownField.setCellDisplayType("drilldown");
			drilldownField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
			drilldownField.setSearchCriterionType(null);
			drilldownField.setFilterType(null);
			// The three caller values become display options unchanged. A null argument is stored
			// as given rather than skipped.
			drilldownField.setDisplayOption("contextparam", savedsearchcontextparam);
			drilldownField.setDisplayOption("contextsource", savedsearchcontextsource);
			drilldownField.setDisplayOption("defaultNoMergeDrilldownType", defaultNoMergeBasePageName);
			drilldownField.addConfiguratorType("drilldown");
			// Empty static label, which matches setSupportsLabel(false) below.
			drilldownField.setLabel(LabelEntry.makeStaticStringLabelEntry(""));
			drilldownField.setDataType(SearchFieldDataType.NONE);
			drilldownField.setSupportsViewList(false);
			drilldownField.setSupportsBatchActions(false);
			drilldownField.setSupportsDesignPanel(false);
			drilldownField.setSupportsLabel(false);
			drilldownField.setSupportsSorting(false);
			// The data description is added only when a main uid link is given, under the name
			// "drilldown", and before freeze like every other setting.
			if (mainUidLink != null) {
				drilldownField.getDataDescription().describe(mainUidLink, "drilldown", null);
			}
			drilldownField.freeze();
			drilldownGroup.add(drilldownField);
		}
		return drilldownGroup;
	}

	// ============================================================================================================
	// FIELDGROUP_FACETS
	// ============================================================================================================

	public static SearchFieldGroup makeFacetSearchFieldGroup() {
		final StaticSearchFieldGroup facetGroup = new StaticSearchFieldGroup("FACETS", "FIELDGROUP_FACETS", false);
		{
			final SearchField facetField = new SearchField("db_facet");
			facetField.setSectionSpecificFieldId("db_facet");
			facetField.setSection(SearchFieldSectionEnum.NORMAL);

			facetField.setCellDisplayType(null);
			facetField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
			facetField.setSearchCriterionType(SearchCriterionConfig.FACET);
			// The filter type string is passed exactly as written, including its capital letter,
			// unlike the lower-case "text" and "checkbox" used above.
			facetField.setFilterType("Preference");
			facetField.addConfiguratorType("facet");
			// The FACET instance config data type goes together with the "facet" configurator type
			// and the FACET criterion set above.
			facetField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.FACET);
			facetField.setLabel(LabelEntry.makeStaticStringLabelEntry("Facet"));

			// Uses SINGLE_INFORMATION_MULTI_CONFIGURATION, whereas db_empty and block in the
			// internal group use MULTI_INFORMATION_MULTI_CONFIGURATION.
			facetField.setInstancingType(SearchFieldInstancingType.SINGLE_INFORMATION_MULTI_CONFIGURATION);
			facetField.setDataType(SearchFieldDataType.NONE);
			facetField.setSupportsViewList(false);
			facetField.setSupportsBatchActions(false);
			facetField.setSupportsDesignPanel(false);
			facetField.setSupportsLabel(false);
			facetField.setSupportsSorting(false);
			facetField.freeze();
			facetGroup.add(facetField);
		}
		return facetGroup;
	}

	// ============================================================================================================
	// FIELDGROUP_INTERNAL
	// ============================================================================================================

	public static SearchFieldGroup makeInternalSearchFieldGroup() {
		// No main uid link, no allowed dashboard type, no-op hooks and an empty exclusion list, so
		// every internal field is built with only its defaults.
		return makeInternalSearchFieldGroup(null, null, inlineActions -> {}, tableActions -> {}, focusLayout -> {}, Collections.emptyList());
	}

	/**
	 * Callback handed a field that is still mutable. The full factory calls it after its own
	 * setters and before freeze(), so a hook can overwrite any default it set.
	 */
	@FunctionalInterface
	public interface ConfigureInternalField {
		void configure(SearchField internalField);
	}

	public static SearchFieldGroup makeInternalSearchFieldGroup(final String mainUidLink, final String allowedDashboardType,
			final ConfigureInternalField inlineActionsConfig, final ConfigureInternalField tableActionsConfig,
			final ConfigureInternalField focusLayoutConfig) {
		// Adds an empty exclusion list, so no internal field is skipped.
		return makeInternalSearchFieldGroup(mainUidLink, allowedDashboardType, inlineActionsConfig, tableActionsConfig, focusLayoutConfig,
				Collections.emptyList());
	}

	public static SearchFieldGroup makeInternalSearchFieldGroup(final String mainUidLink, final String allowedDashboardType,
			final ConfigureInternalField inlineActionsConfig, final ConfigureInternalField tableActionsConfig,
			final ConfigureInternalField focusLayoutConfig,
			final List<String> excludeByName) {
		// Adds a no-op hook for the "scripts" field. The list must not be null, because the full
		// overload calls contains on it for every field.
		return makeInternalSearchFieldGroup(mainUidLink, allowedDashboardType, inlineActionsConfig, tableActionsConfig, focusLayoutConfig,
				displayScript -> {}, excludeByName);
	}

	/**
	 * As above, with a hook for the "scripts" field, which holds the scripts of an item (such as
	 * its display script).
	 */
	public static SearchFieldGroup makeInternalSearchFieldGroup(final String mainUidLink, final String allowedDashboardType,
			final ConfigureInternalField inlineActionsConfig, final ConfigureInternalField tableActionsConfig,
			final ConfigureInternalField focusLayoutConfig, final ConfigureInternalField displayScriptConfig,
			final List<String> excludeByName) {
		// Fields are added in a fixed order, and excluding one does not change the order of the
		// rest. Names are matched exactly; for example, ["checkbox", "dashboard"] drops those two
		// fields, and focusLayoutConfig is then never called. A null hook throws
		// NullPointerException only if its field is not excluded.
		final StaticSearchFieldGroup internalCellGroup = new StaticSearchFieldGroup("EMPTY", "FIELDGROUP_INTERNAL", true);
		{
			if (!excludeByName.contains("db_empty")) {
				final SearchField emptyCellField = new SearchField("db_empty");
				emptyCellField.setSectionSpecificFieldId("db_empty");
				emptyCellField.setSection(SearchFieldSectionEnum.NORMAL);
				emptyCellField.setCellDisplayType("empty");
				// db_empty is the only field in this class whose Excel display type is other than
				// NONE.
				emptyCellField.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
				emptyCellField.setSearchCriterionType(null);
				emptyCellField.setFilterType(null);
				emptyCellField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.BASIC);
				emptyCellField.setLabel(LabelEntry.makeStaticStringLabelEntry("(unsupported column)"));
				emptyCellField.setInstancingType(SearchFieldInstancingType.MULTI_INFORMATION_MULTI_CONFIGURATION);
				emptyCellField.setDataType(SearchFieldDataType.NONE);
				emptyCellField.setSupportsViewList(false);
				emptyCellField.setSupportsBatchActions(false);
				emptyCellField.setSupportsDesignPanel(false);
				emptyCellField.setSupportsLabel(false);
				emptyCellField.setSupportsSorting(false);
				emptyCellField.freeze();
				internalCellGroup.add(emptyCellField);
			}
			if (!excludeByName.contains("db_available")) {
				final SearchField availableColumnField = new SearchField("db_available");
				availableColumnField.setSectionSpecificFieldId("db_available");
				// Like checkbox and drilldown, this field has no section. It is marked only by its
				// "available" cell type and configurator.
				availableColumnField.setSection(null);
				availableColumnField.setCellDisplayType("available");
				availableColumnField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
				availableColumnField.addConfiguratorType("available");
				availableColumnField.setSearchCriterionType(null);
				availableColumnField.setFilterType(null);
				availableColumnField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.BASIC);
				availableColumnField.setLabel(LabelEntry.makeStaticStringLabelEntry(""));
				availableColumnField.setDataType(SearchFieldDataType.NONE);
				availableColumnField.setSupportsViewList(false);
				availableColumnField.setSupportsBatchActions(false);
				availableColumnField.setSupportsDesignPanel(false);
				availableColumnField.setSupportsLabel(false);
				availableColumnField.setSupportsSorting(false);
				availableColumnField.freeze();
				internalCellGroup.add(availableColumnField);
			}
			if (!excludeByName.contains("checkbox")) {
				final SearchField checkboxColumnField = new SearchField("checkbox");
				checkboxColumnField.setSectionSpecificFieldId("checkbox");
				checkboxColumnField.setSection(null);
				// Row selector column with no configurator and no instance config data type.
				checkboxColumnField.setCellDisplayType("rowselector");
				checkboxColumnField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
				checkboxColumnField.setSearchCriterionType(null);
				checkboxColumnField.setFilterType(null);
				checkboxColumnField.setLabel(LabelEntry.makeStaticStringLabelEntry(""));
				checkboxColumnField.setDataType(SearchFieldDataType.NONE);
				checkboxColumnField.setSupportsViewList(false);
				checkboxColumnField.setSupportsBatchActions(false);
				checkboxColumnField.setSupportsDesignPanel(false);
				checkboxColumnField.setSupportsLabel(false);
				checkboxColumnField.setSupportsSorting(false);
				checkboxColumnField.freeze();
				internalCellGroup.add(checkboxColumnField);
			}
			if (!excludeByName.contains("db_actions")) {
				final SearchField inlineActionsColumnField = new SearchField("db_actions");
				inlineActionsColumnField.setSectionSpecificFieldId("db_actions");
				inlineActionsColumnField.setSection(SearchFieldSectionEnum.NORMAL);
				inlineActionsColumnField.setCellDisplayType("inlineactions");
				inlineActionsColumnField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
				inlineActionsColumnField.addConfiguratorType("inlineactions");
				// db_actions and db_tableactions share the alignment configurator with the
				// "dashboard_only" argument and the opt_mode value MODE_CUSTOM.
				inlineActionsColumnField.addConfiguratorType("actionmenublock_alignment", "dashboard_only");
				inlineActionsColumnField.setDisplayOption("opt_mode", "MODE_CUSTOM");
				inlineActionsColumnField.setSearchCriterionType(null);
				inlineActionsColumnField.setFilterType(null);
				inlineActionsColumnField.setLabel(
						LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ACTIONS"));
				inlineActionsColumnField.setDataType(SearchFieldDataType.NONE);
				inlineActionsColumnField.setSupportsViewList(false);
				inlineActionsColumnField.setSupportsBatchActions(false);
				inlineActionsColumnField.setSupportsDesignPanel(false);
				inlineActionsColumnField.setSupportsLabel(false);
				inlineActionsColumnField.setSupportsSorting(false);
				inlineActionsColumnField.freeze();
				internalCellGroup.add(inlineActionsColumnField);
			}
			if (!excludeByName.contains("db_tableactions")) {
				// Sets only ids, section, configurators and opt_mode. Cell display type, label,
				// data type and support flags keep their SearchField starting values.
				final SearchField tableActionsField = new SearchField("db_tableactions");
				tableActionsField.setSectionSpecificFieldId("db_tableactions");
				tableActionsField.setSection(SearchFieldSectionEnum.NORMAL);
				tableActionsField.addConfiguratorType("tableactions");
				tableActionsField.addConfiguratorType("actionmenublock_alignment", "dashboard_only");
				tableActionsField.setDisplayOption("opt_mode", "MODE_CUSTOM");
				tableActionsField.freeze();
				internalCellGroup.add(tableActionsField);
			}
			if (!excludeByName.contains("block")) {
				final SearchField blockField = new SearchField("block");
				blockField.setSectionSpecificFieldId("block");
				blockField.setSection(SearchFieldSectionEnum.NORMAL);
				blockField.setCellDisplayType(null);
				blockField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
				blockField.setSearchCriterionType(null);
				blockField.setFilterType(null);
				// The BLOCK instance config data type and the "(dashboard block)" label set it
				// apart from the otherwise similar db_empty.
				blockField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.BLOCK);
				blockField.setLabel(LabelEntry.makeStaticStringLabelEntry("(dashboard block)"));
				blockField.setInstancingType(SearchFieldInstancingType.MULTI_INFORMATION_MULTI_CONFIGURATION);
				blockField.setDataType(SearchFieldDataType.NONE);
				blockField.setSupportsViewList(false);
				blockField.setSupportsBatchActions(false);
				blockField.setSupportsDesignPanel(false);
				blockField.setSupportsLabel(false);
				blockField.setSupportsSorting(false);
				blockField.freeze();
				internalCellGroup.add(blockField);
			}
			if (!excludeByName.contains("dashboard")) {
				// No section-specific id or section is set here, unlike most fields in this group.
				final SearchField dashboardField = new SearchField("dashboard");
				dashboardField.setCellDisplayType("dashboard");
				dashboardField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
				dashboardField.setSearchCriterionType(null);
				dashboardField.setFilterType(null);
				dashboardField.setLabel(LabelEntry.makeStaticStringLabelEntry("(dashboard)"));
				dashboardField.setDataType(SearchFieldDataType.NONE);
				dashboardField.setSupportsViewList(false);
				dashboardField.setSupportsBatchActions(false);
				dashboardField.setSupportsDesignPanel(false);
				dashboardField.setSupportsLabel(false);
				dashboardField.setSupportsSorting(false);
				dashboardField.addConfiguratorType("dashboard");
				dashboardField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.DASHBOARD_RESULTLAYOUT);
				// The default dashboard key is stored as null and "enabled" as "0";
				// allowedDashboardType is passed through as given, and it is null from the shorter
				// overloads.
				dashboardField.setDisplayOption("opt_defaultDashboardKey", null);
				dashboardField.setDisplayOption("enabled", "0");
				dashboardField.setDisplayOption("allowedDashboardType", allowedDashboardType);

				// Runs after all defaults, so the hook can overwrite "enabled", the default key or
				// any other option before the field freezes.
				focusLayoutConfig.configure(dashboardField);

				dashboardField.freeze();
				internalCellGroup.add(dashboardField);
			}
			if (!excludeByName.contains("db_querytree")) {
				final SearchField advancedQueryTreeField = new SearchField("db_querytree");
				advancedQueryTreeField.setSectionSpecificFieldId("db_querytree");
				advancedQueryTreeField.setSection(SearchFieldSectionEnum.NORMAL);
				// Same pattern as the keyword field: the index key copies the section-specific id,
				// so it must follow setSectionSpecificFieldId.
				advancedQueryTreeField.setIndexSearchingKey(advancedQueryTreeField.getSectionSpecificFieldId());
				advancedQueryTreeField.setCellDisplayType(null);
				advancedQueryTreeField.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
				advancedQueryTreeField.setSearchCriterionType(SearchCriterionConfig.ADVANCEDQUERYTREE);
				advancedQueryTreeField.setLabel(
						LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ADVANCEDQUERYTREE"));
				advancedQueryTreeField.setDataType(SearchFieldDataType.TEXT);
				advancedQueryTreeField.setSupportsViewList(false);
				advancedQueryTreeField.setSupportsBatchActions(false);
				advancedQueryTreeField.setSupportsDesignPanel(false);
				advancedQueryTreeField.setSupportsLabel(false);
				advancedQueryTreeField.setSupportsSorting(false);
				advancedQueryTreeField.freeze();
				internalCellGroup.add(advancedQueryTreeField);
			}
			if (!excludeByName.contains("uidlinks")) {
				// Only the section is set; every other property keeps its starting value.
				final SearchField uidlinksField = new SearchField("uidlinks");
				uidlinksField.setSection(SearchFieldSectionEnum.NORMAL);
				uidlinksField.freeze();
				internalCellGroup.add(uidlinksField);
			}
			if (!excludeByName.contains("scripts")) {
				final SearchField scriptsField = new SearchField("scripts");
				scriptsField.setSection(SearchFieldSectionEnum.NORMAL);
				// With a main uid link, the field gets the "impliciteditscriptlist" previewer and
				// a data description under "scripts"; without one, it stays as bare as uidlinks.
				if (mainUidLink != null) {
					scriptsField.addPreviewer("impliciteditscriptlist");
					scriptsField.getDataDescription().describe(mainUidLink, "scripts", null);
				}
				// The hook runs whether or not a main uid link was given, and after the previewer
				// and data description have been added.
				displayScriptConfig.configure(scriptsField);
				scriptsField.freeze();
				internalCellGroup.add(scriptsField);
			}
			if (!excludeByName.contains("action_standardtableactions")) {
				// Table-level action button: TABLE context, LARGE style and TABLEACTIONS instance
				// config. The inline counterpart below uses the UPDATE context, SMALL style and an
				// extra button-type configurator, and sets no instance config data type.
				final SearchField standardTableActionsField = new SearchField("action_standardtableactions");
				standardTableActionsField.setIcon("icon-WCR_Table-View-List12");
				standardTableActionsField.setLabel(
						LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "STANDARDACTIONS"));
				standardTableActionsField.setSection(SearchFieldSectionEnum.NORMAL);
				standardTableActionsField.addConfiguratorType("expand_standardtableactions");
				standardTableActionsField.setDisplayOption("btnstyle", "LARGE");
				standardTableActionsField.setDisplayOption("btnstyle_fillAllowed", "0");
				// Arrays.asList gives fixed-size lists, so the field receives lists that cannot
				// grow.
				standardTableActionsField.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
				standardTableActionsField.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
				standardTableActionsField.setDisplayOption("opt_custom", "1");
				standardTableActionsField.setDisplayOption("opt_customtags", "default");
				standardTableActionsField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.TABLEACTIONS);

				// Called after every default, including opt_custom and opt_customtags, so the
				// caller's table actions can override them.
				tableActionsConfig.configure(standardTableActionsField);

				standardTableActionsField.freeze();
				internalCellGroup.add(standardTableActionsField);
			}
			if (!excludeByName.contains("action_standardinlineactions")) {
				final SearchField standardInlineActionsField = new SearchField("action_standardinlineactions");
				standardInlineActionsField.setIcon("icon-WCR_Table-View-List12");
				standardInlineActionsField.setLabel(
						LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "STANDARDACTIONS"));
				standardInlineActionsField.setSection(SearchFieldSectionEnum.NORMAL);
				standardInlineActionsField.addConfiguratorType("expand_standardinlineactions");
				standardInlineActionsField.addConfiguratorType("actionbtn_buttontype");
				standardInlineActionsField.setDisplayOption("btnstyle", "SMALL");
				standardInlineActionsField.setDisplayOption("btnstyle_fillAllowed", "0");
				standardInlineActionsField.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
				standardInlineActionsField.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
				standardInlineActionsField.setDisplayOption("opt_custom", "1");
				standardInlineActionsField.setDisplayOption("opt_customtags", "default");

				// Same timing as the table-actions hook: after all defaults, before freeze.
				inlineActionsConfig.configure(standardInlineActionsField);

				standardInlineActionsField.freeze();
				internalCellGroup.add(standardInlineActionsField);
			}
			if (!excludeByName.contains("globalfiltersmartnamesettings")) {
				// No section, label or hook. Besides its configurator and instance config type,
				// the field carries one display option, stored as the enum constant's name string.
				final SearchField smartnameSettingsField = new SearchField("globalfiltersmartnamesettings");
				smartnameSettingsField.addConfiguratorType("globalfiltersmartnamesettings");
				smartnameSettingsField.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.GLOBALSMARTNAMESETTINGS);
				// The option holds SHOWERROR.name(), so renaming that constant changes the stored
				// string.
				smartnameSettingsField.setDisplayOption("handleemptysmartnames",
						GlobalSmartNameSettingsInstanceConfig.HandleEmptySmartNames.SHOWERROR.name());
				smartnameSettingsField.freeze();
				internalCellGroup.add(smartnameSettingsField);
			}
		}
		// Returns the group holding every field that was not excluded; with all names excluded,
		// the group is empty.
		return internalCellGroup;
	}
}

/*
 * Defines the searchable fields for groups and roles, and the default search used to list them.
 * init fills inherited state: it stores configAPI, builds a searcher config pointing at the
 * "Groups" table, and builds a fresh field catalogue on each call. The catalogue has an internal
 * group plus a FIXEDPAGE group of six fields. Each field is configured, frozen, added to FIXEDPAGE
 * and then published under a "group.*" public SDK name. getDefaultSearch shows and sorts by
 * db_name and pre-filters db_group_rights to its "all" entry, a key that init defines for that
 * field's dropdown.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldExternalFiltering;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GroupSearchInformationProvider extends SearchInformationProviderOnDatabase {

	/**
	 * Passed as the joined table name in db_group_rights' filtering join, matched on ID to ID with
	 * the extra flag false.
	 */
	public static final String RIGHTS_CTE = "groupRightsCTE";
	/**
	 * Passes all three values straight to the database-backed base provider.
	 */
	public GroupSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
		super(typeID, basePageName, pageTitle);
	}

	@Override
	public void init(SearchConfigAPI configAPI) {
		this.configAPI = configAPI;
		
		// Replaced by a new map on every init call, so values from an earlier call do not carry
		// over.
		searcherConfigMap = new HashMap<String,String>();
		searcherConfigMap.put("searcherprop_tablename", "Groups");
		// The identifying characters come from the GROUPS object type, the same type db_name
		// accepts database ids for.
		searcherConfigMap.put("searcherprop_identifiablechars",  RFDataObjectTypeEnum.GROUPS.getIdentifyingChars());
		
		fields = new SearchFields();
		
		// The internal field group is added before FIXEDPAGE, so it comes first in the catalogue.
		fields.addGroup( CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup() );
		
		StaticSearchFieldGroup fieldsgroup;
		// The group is assigned inside the addGroup call, so it is already registered when each
		// block below adds its field to it.
		fields.addGroup( fieldsgroup = new StaticSearchFieldGroup( "FIXEDPAGE", "FIELDGROUP_FIXEDPAGE", true ) );
		{
			// Group name column: sorted and searched on GroupName, filtered as plain text, and
			// conditionally formatted on its "value". Users may also type GROUPS database ids into
			// its filter.
			SearchField field = new SearchField("db_name");

			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("GroupName");
			field.setIndexSearchingKey("GroupName");
			field.setJSPluginForRenderCellUI("user");
			field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			field.setCustomProperty("showGroupAsLink", "0");
			field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setJSPluginForFilterUI("text");
			field.enableConditionalFormatting(ConditionType.TEXT, "value");
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_GROUPNAME"));
			field.setExcelWillContainValuesWithNewlines(false);
			field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			field.setUserConfigurableAsCanDisplay(true);
			field.setUserConfigurableAsCanFilter(true);
			field.setUserConfigurableAsCanSort(true);
			field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.GROUPS);
			// In every block, freeze comes after all setters and just before the field is added to
			// the group.
			field.freeze();
			fieldsgroup.add( field );

			// The SDK name is paired with the id read back from the field itself, not a repeated
			// literal.
			fieldsgroup.makeAvailableInPublicSearchSDK("group.name", field.getFieldId());
		}
		{
			// Role-or-group column, sorted and searched on IsRole. It renders as a boolean cell
			// and filters through a fixed dropdown.
			SearchField field = new SearchField("db_role_or_group");

			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSortingKey("IsRole");
			field.setIndexSearchingKey("IsRole");
			field.setJSPluginForRenderCellUI("boolean");
			field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setJSPluginForFilterUI("dropdown");
			// ID mode with query support off: the filter uses the fixed entry keys below rather
			// than free text.
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);
			// The three entry keys are "group", "role" and "both". The key "role" is also written
			// into db_role_group_restriction's additionalFilters, so renaming it here affects that
			// field.
			field.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWGROUP"), null, "group") )
				.addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWROLE"), null, "role") )
				.addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWROLEANDGROUP"), null, "both") );
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ROLE_OR_GROUP"));
			
			field.setExcelWillContainValuesWithNewlines(false);
			field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			field.setUserConfigurableAsCanDisplay(true);
			field.setUserConfigurableAsCanFilter(true);
			field.setUserConfigurableAsCanSort(true);
			field.freeze();
			fieldsgroup.add( field );

			fieldsgroup.makeAvailableInPublicSearchSDK("group.type", field.getFieldId());
		}
		{
			// Member column: a group matches when one of its users' UserName, FirstName or
			// LastName matches the filter.
			SearchField field = new SearchField("db_group_member");

			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKeys(Arrays.asList("UserName", "FirstName", "LastName"));
			// The user name columns are reached through two joins: Users on the User_Id/ID pair
			// and Users_In_Group on the ID/Group_Id pair.
			field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Users", "User_Id", "ID"));
			field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Users_In_Group", "ID", "Group_Id"));
			field.setJSPluginForRenderCellUI("user");
			field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.USER);
			field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.USER);
			field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.USERORME(SearchQueryInterpretationModeEnum.DEFAULT));
			field.setJSPluginForFilterUI("userorme");
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_GROUPMEMBER"));
			
			field.setExcelWillContainValuesWithNewlines(false);
			field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			field.setUserConfigurableAsCanDisplay(true);
			field.setUserConfigurableAsCanFilter(true);
			field.setUserConfigurableAsCanSort(true);
			field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.USERS);
			field.freeze();
			fieldsgroup.add( field );

			fieldsgroup.makeAvailableInPublicSearchSDK("group.member", field.getFieldId());
		}
		{
			// Project membership column: a group is matched by ProjectName through Projects and
			// Project_Group_Members joins. Users can enter PROJECTS ids in its filter.
			SearchField field = new SearchField("db_group_proj_member");

			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKey("ProjectName");
			field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Projects", "Project_Id", "ID"));
			field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Project_Group_Members", "ID", "Group_ID"));
			field.setJSPluginForRenderCellUI("default");
			field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
			field.setJSPluginForFilterUI("simplemultimodetext");
			field.setCustomProperty("defaultmode", "default");

			{
				// Each mode holds a value, a label key and two "filter" items with an "sql"
				// setting. "include" sets both items to include. "exclude", further down, keeps
				// the first item as include and sets the second to exclude.
				ValueData mode = field.getCustomProperties().addNewItemToList("modes");
				mode.setValue("value", "include");
				mode.setValue("label", "SEARCH_GROUP_PROJECT_INCLUDE");
				ValueData proj = mode.addNewItemToList("filter");
				proj.setValue("sql", "include");
				ValueData mem = mode.addNewItemToList("filter");
				mem.setValue("sql", "include");
			}
			{
				ValueData mode = field.getCustomProperties().addNewItemToList("modes");
				mode.setValue("value", "exclude");
				mode.setValue("label", "SEARCH_GROUP_PROJECT_EXCLUDE");
				ValueData proj = mode.addNewItemToList("filter");
				proj.setValue("sql", "include");
				ValueData mem = mode.addNewItemToList("filter");
				mem.setValue("sql", "exclude");
			}
			
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_GROUP_PROJECT_MEMBER"));
			field.setJSPluginForFilterUI("text");
			
			field.setExcelWillContainValuesWithNewlines(false);
			field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			// Filter-only: users can neither display nor sort by this field.
			field.setUserConfigurableAsCanDisplay(false);
			field.setUserConfigurableAsCanFilter(true);
			field.setUserConfigurableAsCanSort(false);
			field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.PROJECTS);
			field.freeze();
			fieldsgroup.add( field );
			
			fieldsgroup.makeAvailableInPublicSearchSDK("group.projectmember", field.getFieldId());
		}
		{
			// Role restriction column, searched on GroupName and shown with the group cell
			// renderer.
			SearchField field = new SearchField("db_role_group_restriction");
			
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.setIndexSearchingKey("GroupName");
			field.setJSPluginForRenderCellUI("group");
			field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
			field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
			field.getDropdownConfig().setSupportsQuery(false);

			Map<String,String> rolesOnlyFilterDropdownOptions = new HashMap<String,String>();
			// The JSON limits the dynamic dropdown to rows whose db_role_or_group is "role", the
			// same key that field's dropdown defines.
			rolesOnlyFilterDropdownOptions.put("additionalFilters", "{\"db_role_or_group\": \"role\"}" );
			
			// Dropdown values are drawn from the "group" search, using db_name both as the shown
			// text and as the stored value.
			field.getDropdownConfig().addValuesGroup()
					.setDropdownDynamicEntriesValuesListId("group", "db_name", "db_name", rolesOnlyFilterDropdownOptions);
			// NAME mode, unlike the ID mode of the other dropdowns, so the filter matches ROLE
			// entries by name.
			field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.ROLE);
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.NAME);
			
			field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, true));
			field.setJSPluginForFilterUI("text");
			field.addJSPluginForAdditionalFieldSpecificConfigurationUI("group");
			field.enableConditionalFormatting(ConditionType.TEXT, "value");
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ROLERESTRICTION"));
			
			field.setExcelWillContainValuesWithNewlines(false);
			field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			field.setUserConfigurableAsCanDisplay(true);
			field.setUserConfigurableAsCanFilter(true);
			// Sortability is not set for this field, unlike every other field in this group.
			field.freeze();
			fieldsgroup.add( field );
			
			fieldsgroup.makeAvailableInPublicSearchSDK("group.rolerestrictionlegacy", field.getFieldId());
		}
		{
			// Group type filter, resolved by joining to RIGHTS_CTE on ID.
			SearchField field = new SearchField("db_group_rights");
			field.setSection(SearchFieldSectionEnum.NORMAL);
			field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering(
					GroupSearchInformationProvider.RIGHTS_CTE, "ID", "ID", false));
			field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, false));
			field.setJSPluginForFilterUI("dropdown");
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);
			// Keys "all" and "pm". getDefaultSearch pre-selects "all", so that key must stay
			// defined here.
			field.getDropdownConfig().addValuesGroup()
				.addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ALL"), null, "all") )
				.addDropdownStaticEntry( new SearchFieldDropdownEntry( LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","PROJECT_MANAGER_GROUP"), null, "pm") );
			field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_GROUP_TYPE"));
			
			field.setJSPluginForFilterUI("text");
			
			field.setExcelWillContainValuesWithNewlines(false);
			field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
			// Like db_group_proj_member, this field is filter-only for users.
			field.setUserConfigurableAsCanDisplay(false);
			field.setUserConfigurableAsCanFilter(true);
			field.setUserConfigurableAsCanSort(false);
			field.freeze();
			fieldsgroup.add( field );

			fieldsgroup.makeAvailableInPublicSearchSDK("group.rights", field.getFieldId());
		}
		

		
	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.GROUP;
	}
	
	@Override
	public String getExtraInfoFieldId() {
		// db_name, the group name field, serves as the extra info field.
		return "db_name";
	}

	/**
	 * isPublicSDKSearch is not read, so SDK and page searches get the same default setup.
	 */
	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		// One column, db_name, both displayed and used as the sort key.
		setup.addDisplayColumn("db_name");

		setup.addSorting("db_name");
		
		// The default search always includes a db_group_rights criterion, so results start
		// filtered by group type.
		TextSearchCriterion groupTypeCriteria = new TextSearchCriterion("db_group_rights");
		// Stores the "all" key defined in db_group_rights' dropdown; the second argument is passed
		// as false.
		groupTypeCriteria.getValue().setValue("all", false);
		// Marked as a dropdown criterion to match that field's static dropdown entries.
		groupTypeCriteria.setDropDown(true);
		setup.getCriteriaList().addCriterion(groupTypeCriteria);
		
		return setup;
	}

}

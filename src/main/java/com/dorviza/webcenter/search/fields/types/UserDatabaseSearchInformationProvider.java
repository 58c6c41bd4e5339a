/*
 * Defines the searchable user fields for a database-backed search, and the search shown when no
 * other is chosen. init resets the config API reference, the searcher settings (the Users table
 * plus the USERS identifying characters) and the whole field set. It then adds an internal group
 * and a FIXEDPAGE group holding every user field built here. Each field is configured through
 * setters, frozen, added to the group and then published to the public search SDK under a user.*
 * name. getDefaultSearch and getExtraInfoFieldId refer to field ids and dropdown values by the
 * same strings init registers, so renaming one side requires renaming the other.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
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

/**
 * File contains {@link SearchInformationProvider}, responsible to render definition of search
 */

public class UserDatabaseSearchInformationProvider extends SearchInformationProviderOnDatabase{

	/**
	 * Relation name passed as the joined table of the db_user_rights filter, matching ID to ID;
	 * public so other code can use the identical string.
	 */
	public final static String USER_RIGHTS_CTE = "userRightsCTE";
	/**
	 * Relation name joined by the db_user_proj_mgr filter, pairing the user's ID with U_Id.
	 */
	public final static String USER_PM_CTE = "userPM";
	/**
	 * Relation name joined by the db_user_proj_member filter together with Projects, pairing ID
	 * with User_ID.
	 */
	public final static String PROJECT_MEMBER_CTE = "projectMemberCTE";
	/**
	 * Relation name joined by the db_user_role_member filter together with Groups, pairing ID with
	 * User_ID.
	 */
	public final static String ROLE_MEMBER_CTE = "roleMemberCTE";

	/**
	 * Passes the type id, base page name and page title to the database provider unchanged; no
	 * fields exist until init has run.
	 */
	public UserDatabaseSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
		super(typeID, basePageName,pageTitle);
	}


	/**
	 * Builds every piece of provider state anew on each call: the config API reference, a fresh
	 * searcher map and a fresh SearchFields. A second call therefore replaces the earlier fields
	 * instead of adding to them.
	 */
	@Override
	public void init(SearchConfigAPI configAPI) {
		this.configAPI = configAPI;
		this.searcherConfigMap = new HashMap<>();
		// The table name and the identifying characters are stored under fixed property keys, and
		// both describe the user data object type.
		this.searcherConfigMap.put("searcherprop_tablename", "Users");
		this.searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.USERS.getIdentifyingChars());
		
		// Reused for every field below; each block assigns a new SearchField first, so no setting
		// carries over from the previous field.
		SearchField field;
		
		this.fields = new SearchFields();

		
		// INTERNAL GROUP
		this.fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());

		
		// FIXED PAGE GROUP
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("FIXEDPAGE","FIELDGROUP_FIXEDPAGE", true);
		// Every user field below goes into this one group, and each is followed by a public SDK
		// name in the user.* namespace.
		this.fields.addGroup(fieldsgroup);

		
		// db_name _ Name
		field = new SearchField("db_name");		
		// db_name sorts and searches on the same UserName column; getExtraInfoFieldId returns this
		// field's id.
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKey("UserName");
		field.setIndexSearchingKey("UserName");
		field.setJSPluginForRenderCellUI("text");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		// Text criterion with the same arguments as the other plain text fields here; only
		// db_role_user_restriction and db_user_rights use the shorter TEXT overloads.
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
		// Conditional formatting compares text against the property named value, the same pairing
		// used by every text field that enables it.
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_USERNAME"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		// Tags the field with the USERS object type for id entry in filters; membership fields
		// further down use PROJECTS or GROUPS instead.
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.USERS);
		// Freezing comes after all setters and before the field is added to the group, the order
		// every field block here follows.
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.name", field.getFieldId());
		
		
		// db_user_firstname _ First name
		field = new SearchField("db_user_firstname");		
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// Same configuration as db_name except for the FirstName column, the label key and the SDK
		// name.
		field.setIndexSortingKey("FirstName");
		field.setIndexSearchingKey("FirstName");
		field.setJSPluginForRenderCellUI("text");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_FIRSTNAME"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.USERS);
		field.freeze();		
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.firstname", field.getFieldId());
		
		
		// db_user_lastname _ Last name
		field = new SearchField("db_user_lastname");		
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// Same configuration as db_name except for the LastName column, the label key and the SDK
		// name.
		field.setIndexSortingKey("LastName");
		field.setIndexSearchingKey("LastName");
		field.setJSPluginForRenderCellUI("text");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_LASTNAME"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.USERS);
		field.freeze();		
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.lastname", field.getFieldId());
		
		
		// db_user_email _ Email
		field = new SearchField("db_user_email");		
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// Same configuration as db_name except for the Email column, the label key and the SDK
		// name; db_user_full also searches this column.
		field.setIndexSortingKey("Email");
		field.setIndexSearchingKey("Email");
		field.setJSPluginForRenderCellUI("text");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_USEREMAIL"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.USERS);
		field.freeze();		
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.email", field.getFieldId());
		
		
		// db_active _ Active
		field = new SearchField("db_active");
		field.setSection(SearchFieldSectionEnum.NORMAL);		
		// Searching uses a computed SQL expression instead of a column. It yields 1 when
		// Active_Until is NULL or later than now, else 0. For example, a user whose Active_Until
		// is yesterday gets 0 and one with no end date gets 1. No sorting key is set.
		field.setIndexSearchingKey("CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
		field.setJSPluginForRenderCellUI("boolean");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT,false));
		// The filter is a fixed dropdown in ID mode without free-text query, so a filter value is
		// one of the entry ids added below.
		field.setJSPluginForFilterUI("dropdown");
		field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		field.getDropdownConfig().setSupportsQuery(false);
		if(true)	{// add VALUES GROUP
			// Three entries with ids inactive, active and both; getDefaultSearch preselects both,
			// so that id must stay as it is.
			SearchFieldDropdownConfig.DropdownValuesGroup valuesgroup = field.getDropdownConfig().addValuesGroup();
			valuesgroup.
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWINACTIVE"), null, "inactive")).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWACTIVE"), null, "active")).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SHOWACTIVEBOTH"), null, "both"));
		}
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ACTIVE"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		// No setIndexUserCanEnterDatabaseIdsInFilter here, unlike the plain text user fields,
		// since the filter is a dropdown of fixed ids.
		field.freeze();		
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.active", field.getFieldId());
		
		
		// db_user_full _ Keywords
		field = new SearchField("db_user_full");		
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// Sorting compares LastName first, then FirstName, then UserName. Two users named Smith
		// are therefore ordered by first name, and equal full names by user name.
		field.setIndexSortingKeys(Arrays.asList("LastName", "FirstName", "UserName"));		
		// Searching adds Email to the three sorting columns, so a keyword can match any of the
		// four.
		field.setIndexSearchingKeys(Arrays.asList("LastName", "FirstName", "UserName", "Email"));
		// Cells, SDK results and Excel output all use the user renderers, not plain text, matching
		// db_user_full_company.
		field.setJSPluginForRenderCellUI("user");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.USER);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.USER);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_KEYWORDS"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.USERS);
		field.freeze();		
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.fullname", field.getFieldId());
		
		
		// db_user_company _ Company
		field = new SearchField("db_user_company");		
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// The company filter matches either LegalName or CompanyName.
		field.setIndexSearchingKeys(Arrays.asList("LegalName", "CompanyName"));
		// Two joins are declared: Companies through Company_ID to ID, and Locations through
		// Location_Id to ID. No sorting key is set, so sorting has nothing to order on in this
		// field.
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Companies", "Company_ID", "ID"));
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Locations", "Location_Id", "ID"));		
		field.setJSPluginForRenderCellUI("text");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_USERCOMPANY"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.USERS);
		field.freeze();		
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.company", field.getFieldId());
		
		
		// db_user_location _ Location
		field = new SearchField("db_user_location");		
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// Matches only LocationName, reached through the single Locations join on Location_Id;
		// like the company field it has no sorting key.
		field.setIndexSearchingKeys(Arrays.asList("LocationName"));
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Locations", "Location_Id", "ID"));		
		field.setJSPluginForRenderCellUI("text");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_USERLOCATION"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.USERS);
		field.freeze();		
		fieldsgroup.add(field);	
		fieldsgroup.makeAvailableInPublicSearchSDK("user.location", field.getFieldId());
	
		
		// // db_user_full_company _ Full name with company
		field = new SearchField("db_user_full_company");
		// Same keys and renderers as db_user_full but with a different label; getDefaultSearch
		// uses this id as its only display column.
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSortingKeys(Arrays.asList("LastName", "FirstName", "UserName"));
		field.setIndexSearchingKeys(Arrays.asList("LastName", "FirstName", "UserName", "Email"));
		field.setJSPluginForRenderCellUI("user");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.USER);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.USER);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("text");
		field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_KEYWORDS_WITH_COMPANY"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.USERS);
		field.freeze();
		fieldsgroup.add(field);		
		fieldsgroup.makeAvailableInPublicSearchSDK("user.fullnamecompany", field.getFieldId());


		// // db_user_proj_member _ Project Member
		field = new SearchField("db_user_proj_member");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// Filters on ProjectName. Project_Id comes from the membership relation, which is joined
		// on User_ID against the user's ID, so the filter matches the names of projects the user
		// belongs to.
		field.setIndexSearchingKey("ProjectName");
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Projects", "Project_Id", "ID"));
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering(PROJECT_MEMBER_CTE, "ID", "User_ID"));
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		// Multimode text criterion paired with the simplemultimodetext plugin. The modes defined
		// below are stored as custom properties of the field.
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("simplemultimodetext");
		field.setCustomProperty("defaultmode", "default");
		// Each entry in the modes list holds an id (value), a translation key (label) and a list
		// of filter entries carrying an sql flag.
		ValueData modeEntry1 = field.getCustomProperties().addNewItemToList("modes");
		modeEntry1.setValue("value", "include");
		modeEntry1.setValue("label", "SEARCH_USER_PROJECT_INCLUDE");
		// Include mode lists two filter entries, both include, one for each of the two joins added
		// above.
		ValueData modeFilter = modeEntry1.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		modeFilter = modeEntry1.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		ValueData modeEntry2 = field.getCustomProperties().addNewItemToList("modes");
		modeEntry2.setValue("value", "exclude");
		// In exclude mode the first join's entry stays include and the last one becomes exclude.
		// Every multimode field here keeps as many filter entries per mode as it has joins, so a
		// change to the joins should be mirrored in these lists.
		modeEntry2.setValue("label", "SEARCH_USER_PROJECT_EXCLUDE");// add modeFilter #2
		modeFilter = modeEntry2.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		modeFilter = modeEntry2.addNewItemToList("filter");
		modeFilter.setValue("sql", "exclude");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_USER_PROJECT_MEMBER"));		
		field.setJSPluginForFilterUI("text");
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		// Filter-only field: it can't be chosen as a display column or as a sort key.
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(false);
		// Ids typed into this filter are tagged as projects, not users.
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.PROJECTS);
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.projectmember", field.getFieldId());


		// // db_user_role_member _ Role Member
		field = new SearchField("db_user_role_member");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// Filters on GroupName through Groups joined on Role_ID, with the role membership relation
		// joined on User_ID against the user's ID.
		field.setIndexSearchingKey("GroupName");	
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Groups", "Role_ID", "ID"));
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering(ROLE_MEMBER_CTE, "ID", "User_ID"));
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("simplemultimodetext");
		field.setCustomProperty("defaultmode", "default");
		// Same two-mode layout as the project member field; only the label keys differ.
		modeEntry1 = field.getCustomProperties().addNewItemToList("modes");
		modeEntry1.setValue("value", "include");
		modeEntry1.setValue("label", "SEARCH_USER_ROLE_INCLUDE");
		modeFilter = modeEntry1.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		modeFilter = modeEntry1.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		modeEntry2 = field.getCustomProperties().addNewItemToList("modes");
		modeEntry2.setValue("value", "exclude");
		modeEntry2.setValue("label", "SEARCH_USER_ROLE_EXCLUDE");// add modeFilter #2
		modeFilter = modeEntry2.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		modeFilter = modeEntry2.addNewItemToList("filter");
		modeFilter.setValue("sql", "exclude");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_USER_ROLE_MEMBER"));
		field.setJSPluginForFilterUI("text");
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(false);
		// Ids typed into this filter are tagged as groups.
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.GROUPS);
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.rolemember", field.getFieldId());

		
		// // db_user_proj_mgr _ Project Managers
		field = new SearchField("db_user_proj_mgr");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey("ProjectName");
		// One join only, and it passes an extra false argument that the other membership joins
		// don't; ProjectName is matched through it.
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering(USER_PM_CTE, "ID", "U_Id", false));
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("simplemultimodetext");
		field.setCustomProperty("defaultmode", "default");
		modeEntry1 = field.getCustomProperties().addNewItemToList("modes");
		modeEntry1.setValue("value", "include");
		modeEntry1.setValue("label", "SEARCH_USER_PROJECT_MANAGER_INCLUDE");
		// One join means one filter entry per mode: include mode uses include, exclude mode uses
		// exclude.
		modeFilter = modeEntry1.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		modeEntry2 = field.getCustomProperties().addNewItemToList("modes");
		modeEntry2.setValue("value", "exclude");
		modeEntry2.setValue("label", "SEARCH_USER_PROJECT_MANAGER_EXCLUDE");// add modeFilter #1
		modeFilter = modeEntry2.addNewItemToList("filter");
		modeFilter.setValue("sql", "exclude");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_USER_PROJECT_MANAGER"));
		field.setJSPluginForFilterUI("text");
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(false);
		// Ids typed into this filter are tagged as projects.
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.PROJECTS);
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.projectmanager", field.getFieldId());

		
		// // db_user_group_member _ Group Member
		field = new SearchField("db_user_group_member");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey("GroupName");
		// Filters on GroupName through Groups joined on Group_Id and Users_In_Group joined on
		// User_Id against ID, giving the names of groups the user belongs to.
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Groups", "Group_Id", "ID"));
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering("Users_In_Group", "ID", "User_Id"));		
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("simplemultimodetext");
		field.setCustomProperty("defaultmode", "default");
		modeEntry1 = field.getCustomProperties().addNewItemToList("modes");
		modeEntry1.setValue("value", "include");
		modeEntry1.setValue("label", "SEARCH_USER_GROUP_INCLUDE");
		// Same two-mode layout as the role member field, with two filter entries per mode for the
		// two joins.
		modeFilter = modeEntry1.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		modeFilter = modeEntry1.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		modeEntry2 = field.getCustomProperties().addNewItemToList("modes");
		modeEntry2.setValue("value", "exclude");
		modeEntry2.setValue("label", "SEARCH_USER_GROUP_EXCLUDE");// add modeFilter #2
		modeFilter = modeEntry2.addNewItemToList("filter");
		modeFilter.setValue("sql", "include");
		modeFilter = modeEntry2.addNewItemToList("filter");
		modeFilter.setValue("sql", "exclude");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_USER_GROUP_MEMBER"));
		field.setJSPluginForFilterUI("text");
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(false);
		// Ids typed into this filter are tagged as groups.
		field.setIndexUserCanEnterDatabaseIdsInFilter(RFDataObjectTypeEnum.GROUPS);
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.groupmember", field.getFieldId());


		// // db_role_user_restriction _ Role Restriction (LEGACY)
		field = new SearchField("db_role_user_restriction");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// Searches GroupName without declaring any join of its own.
		field.setIndexSearchingKey("GroupName");
		field.setJSPluginForRenderCellUI("default");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);		
		field.getDropdownConfig().setSupportsQuery(false);
		Map<String, String> rolesOnlyFilterDropdownOptions = new HashMap<>();
		rolesOnlyFilterDropdownOptions.put("additionalFilters", "{\"db_role_or_group\": \"role\"}");
		// Dropdown values come from the group values list, using db_name for both fields passed.
		// The additional filter JSON limits that list to entries whose db_role_or_group is role.
		field.getDropdownConfig().addValuesGroup().setDropdownDynamicEntriesValuesListId("group", "db_name", "db_name", rolesOnlyFilterDropdownOptions);
		field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.ROLE);
		// NAME mode, not the ID mode used elsewhere, so the dropdown works with group names,
		// matching the GroupName searching key.
		field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.NAME);
		// Shorter TEXT overload, unlike the other text fields that pass an interpretation mode.
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, true));
		field.setJSPluginForFilterUI("text");
		field.addJSPluginForAdditionalFieldSpecificConfigurationUI("user");
		field.enableConditionalFormatting(ConditionType.TEXT, "value");
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_ROLERESTRICTION"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		// Sortability is never set for this field, unlike every other field with display and
		// filter settings.
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.rolerestrictionlegacy", field.getFieldId());
		
		
		// // db_expand_project_group _ Projects Groups
		field = new SearchField("db_expand_project_group");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// No index keys are set for this field; its filter is a fixed dropdown in ID mode.
		field.setJSPluginForRenderCellUI("boolean");
		field.setJavaPluginForRenderSDKResult(SearchFieldSDKRenderType.DEFAULT);
		field.setJavaPluginForRenderExcelResult(SearchFieldExcelType.DEFAULT);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
		field.setJSPluginForFilterUI("dropdown");
		field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		field.getDropdownConfig().setSupportsQuery(false);
		if(true)	{// add VALUES GROUP
			SearchFieldDropdownConfig.DropdownValuesGroup valuesgroup = field.getDropdownConfig().addValuesGroup();
			// Two entries, with ids expand and collapse.
			valuesgroup.
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "EXPAND"), null, "expand")).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "COLLAPSE"), null, "collapse"));
		}
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_EXPAND_PROJECT_GROUPS"));
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(true);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(true);
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.expandprojectgroups", field.getFieldId());

		
		// db_user_rights _ User Rights
		field = new SearchField("db_user_rights");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		// The rights filter joins USER_RIGHTS_CTE matching ID to ID, with the same extra false
		// argument as the project manager join.
		field.addIndexFilteringRequiresJoin(new SearchFieldExternalFiltering(USER_RIGHTS_CTE, "ID", "ID", false));
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, false));
		field.setJSPluginForFilterUI("dropdown");
		// Dropdown in ID mode without query; entry ids are all, pm and unregistered.
		field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		field.getDropdownConfig().setSupportsQuery(false);
		if(true)	{// add VALUES GROUP
			SearchFieldDropdownConfig.DropdownValuesGroup valuesgroup = field.getDropdownConfig().addValuesGroup();
			// The all id is the value getDefaultSearch preselects for this field.
			valuesgroup.
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ALL"), null, "all")).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "PROJECT_MANAGER"), null, "pm")).
				addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "UNREGISTERED"), null, "unregistered"));
		}
		field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_USER_RIGHTS"));
		field.setJSPluginForFilterUI("text");
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		// Filter-only field: it can't be displayed or sorted.
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanSort(false);
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.rights", field.getFieldId());

		
		// // db_flexible_admin_right _ Admin rights
		field = new SearchField("db_flexible_admin_right");
		// Only the filter is configured for this field: no section, label, index keys or renderers
		// are set.
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT, false));
		field.setJSPluginForFilterUI("dropdown");
		field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		field.getDropdownConfig().setSupportsQuery(false);
		if(true)	{// add VALUES GROUP
			SearchFieldDropdownConfig.DropdownValuesGroup valuesgroup = field.getDropdownConfig().addValuesGroup();
			// One dropdown entry per FlexibleAdminRight constant, in declaration order. Each
			// entry's id is the constant name and its label comes from the constant's translation
			// key. Adding a constant to the enum adds an entry here without further changes.
			for(FlexibleAdminRight adminRight : FlexibleAdminRight.values()) {
				valuesgroup.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", adminRight.getTranslationKey()), null, adminRight.name()));
			}
		}
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.flex_admin_right", field.getFieldId());

		// // db_user_function _ Function (user property)
		field = new SearchField("db_user_function");
		// Only the id, a section-specific id equal to it and the section are set before freezing.
		field.setSectionSpecificFieldId("db_user_function");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.function", field.getFieldId());

		//can_create_task
		field = new SearchField("db_user_can_create_task_type");
		// Configured like db_user_function: only the id, an identical section-specific id and the
		// section are set.
		field.setSectionSpecificFieldId("db_user_can_create_task_type");
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.freeze();
		fieldsgroup.add(field);
		fieldsgroup.makeAvailableInPublicSearchSDK("user.task_creator", field.getFieldId());

	}

	/**
	 * Identifies this provider's results as users.
	 */
	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.USER;
	}
	
	/**
	 * Builds a fresh setup for this provider's type id on each call, whichever isPublicSDKSearch
	 * value is passed.
	 */
	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		
		SearchSetupInformation setup = new SearchSetupInformation(this.getTypeID());
		// The only display column is the full-name-with-company field, and rows are sorted by
		// db_user_full (last name, first name, user name).
		setup.addDisplayColumn("db_user_full_company");
		setup.addSorting("db_user_full");
			
		// FILTER CRITERIA
		TextSearchCriterion crit;
		crit = new TextSearchCriterion("db_user_rights");	
		// Preselects the all entry of the rights dropdown; the string has to match an entry id
		// defined in init.
		crit.getValue().setValue("all", false);
		// Marked as a dropdown criterion because db_user_rights declares a dropdown of fixed ids.
		crit.setDropDown(true);
		setup.getCriteriaList().addCriterion(crit);

		crit = new TextSearchCriterion("db_active");	
		// Preselects both, so the default search lists active and inactive users alike; the id
		// must match the db_active entries in init.
		crit.getValue().setValue("both", false);		
		crit.setDropDown(true);
		setup.getCriteriaList().addCriterion(crit);

		return setup;
	}

    @Override
    public String getExtraInfoFieldId() {
        // Returns the db_name field id, which init registers in the FIXEDPAGE group under the SDK
        // name user.name.
        return "db_name";
    }
}

/*
 * Builds the search configuration for the user list: which columns of the "Users" table can be
 * shown, sorted, searched and filtered, and which search is applied when none is chosen. init must
 * run before the other members are used, because it fills the inherited fields, searcherConfigMap
 * and configAPI state that the base class and callers read. It creates two field groups: an
 * internal one from CommonSearchFieldGroupUtil and a static "FIXEDPAGE" group that receives every
 * user field. getDefaultSearch and getExtraInfoFieldId refer to field ids by string, so they
 * depend on the ids that init registers.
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
 * Keeps the base class's constructor and adds the user-specific field set, information type and
 * default search on top of it.
 */
public class UserSearchInformationProvider extends FixedPageSearchInformationProvider {
	
	/**
	 * Table name given to the single external filtering of db_user_rights. It is public, so code
	 * outside this class can refer to the same string.
	 */
	public static final String USER_RIGHTS_CTE = "userRightsCTE";
	/**
	 * Table name for the single external filtering of db_user_proj_mgr. That filtering joins its
	 * "ID" column with "U_Id" and is built with the extra false flag.
	 */
	public static final String USER_PM_CTE = "userPM";
	/**
	 * Table name for the second external filtering of db_user_proj_member, where its "ID" is
	 * paired with "User_ID".
	 */
	public static final String PROJECT_MEMBER_CTE="projectMemberCTE";
	/**
	 * Table name for the second external filtering of db_user_role_member. It follows the same
	 * "ID"/"User_ID" pairing as the project member one.
	 */
	public static final String ROLE_MEMBER_CTE="roleMemberCTE";

    /**
     * Passes all three values to the base class unchanged. No fields exist until init is called.
     */
    public UserSearchInformationProvider(String typeID, String basePageName, String pageTitle) {
        super(typeID,basePageName,pageTitle);
    }

    /**
     * Rebuilds the complete field state on each call. configAPI, searcherConfigMap and fields are
     * all replaced, so a second call discards the groups and fields built by the first.
     */
    @Override
    public void init(SearchConfigAPI configAPI) {
        // Kept so the base class can reach the search configuration after init returns.
        this.configAPI=configAPI;
        this.searcherConfigMap=new HashMap<>();
        // Points the searcher at the "Users" table. Every index key below, such as UserName or the
        // CASE expression on Active_Until, is written against this table's columns.
        searcherConfigMap.put("searcherprop_tablename","Users");
        // The identifying characters come from the USERS constant, which is the same type passed
        // to setSupportsIdSmartNames on most of the user columns below.
        searcherConfigMap.put("searcherprop_identifiablechars", RFDataObjectTypeEnum.USERS.getIdentifyingChars());
        this.fields=new SearchFields();
        // The internal group is added before the fixed-page group, so the group order in fields is
        // internal first and FIXEDPAGE second.
        fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup());
        // Every SearchField built below is added to this one group, not to fields directly.
        StaticSearchFieldGroup fieldsgroup=new StaticSearchFieldGroup("FIXEDPAGE","FIELDGROUP_FIXEDPAGE",true);
        fields.addGroup(fieldsgroup);


        // One variable is reused for each field in turn. A block must finish with freeze, add and
        // makePublic before the variable is pointed at the next SearchField.
        SearchField field;

        // The plain text columns (name, first name, last name, email) all share one template. The
        // same column serves as sorting key and searching key, the filter is "text", and the label
        // comes from the "SharedLabels" bundle.
        field=new SearchField("db_name");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("UserName");
        field.setIndexSearchingKey("UserName");
        field.setCellDisplayType("text");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        // This three-argument TEXT form is used by most text fields here; db_role_user_restriction
        // and db_user_rights use two-argument forms instead.
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("text");
        field.addConfiguratorType("user");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USERNAME"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
        // Each field is frozen after its last setter and only then added to the group and made
        // public. New setters belong above this call.
        field.freeze();
        fieldsgroup.add(field);
        // Registers "user.name" as a public name for this field's id. The other blocks use the
        // same "user.<name>" pattern with their own suffix.
        fieldsgroup.makePublic("user.name",field.getFieldId());


        // Same template as db_name, but on the FirstName column.
        field=new SearchField("db_user_firstname");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("FirstName");
        field.setIndexSearchingKey("FirstName");
        field.setCellDisplayType("text");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("text");
        field.addConfiguratorType("user");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_FIRSTNAME"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.firstname",field.getFieldId());


        // Same template, on the LastName column.
        field=new SearchField("db_user_lastname");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("LastName");
        field.setIndexSearchingKey("LastName");
        field.setCellDisplayType("text");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("text");
        field.addConfiguratorType("user");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_LASTNAME"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.lastname",field.getFieldId());


        // Same template, on the Email column, and it is public as "user.email".
        field=new SearchField("db_user_email");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKey("Email");
        field.setIndexSearchingKey("Email");
        field.setCellDisplayType("text");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("text");
        field.addConfiguratorType("user");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USEREMAIL"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.email",field.getFieldId());


        // This field has no sorting key; its searching key is a computed SQL expression rather
        // than a column.
        field=new SearchField("db_active");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        // The expression yields 1 when Active_Until is NULL or still in the future, and 0
        // otherwise. For example, a user whose Active_Until lies before the current timestamp gets
        // 0, while one with no end date gets 1.
        field.setIndexSearchingKey("CASE WHEN Active_Until IS NULL OR Active_Until>CURRENT_TIMESTAMP THEN 1 ELSE 0 END");
        field.setCellDisplayType("boolean");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        // The filter is a dropdown of fixed choices; free query text is switched off just below
        // with setSupportsQuery(false).
        field.setFilterType("dropdown");
        {
            // The three static entries carry the ids "inactive", "active" and "both".
            // FilterDropdownMode.ID suggests the entry id is used as the filter value, and
            // getDefaultSearch sets "both" by that same string.
            SearchFieldDropdownConfig dropdownConfig=field.getDropdownConfig();
            dropdownConfig.setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
            dropdownConfig.setSupportsQuery(false);
            dropdownConfig.addValuesGroup()
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWINACTIVE"),null,"inactive"))
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWACTIVE"),null,"active"))
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SHOWACTIVEBOTH"),null,"both"));
        }
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_ACTIVE"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.active",field.getFieldId());


        // This is a composite user column that is shown with the USER render type in the grid, the
        // SDK and Excel alike.
        field=new SearchField("db_user_full");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        // Sorting goes by LastName, then FirstName, then UserName. For example, two users with the
        // last name "Smith" are ordered by first name, and only an equal first name falls through
        // to UserName.
        field.setIndexSortingKeys(Arrays.asList("LastName","FirstName","UserName"));
        // Searching adds Email to the three sorting columns, so a text term is tried against four
        // columns while sorting still uses three.
        field.setIndexSearchingKeys(Arrays.asList("LastName","FirstName","UserName","Email"));
        field.setCellDisplayType("user");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("text");
        field.addConfiguratorType("user");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_KEYWORDS"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.fullname",field.getFieldId());


        // The company column searches two name columns and reaches them through two external
        // filterings rather than through a column of Users.
        field=new SearchField("db_user_company");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSearchingKeys(Arrays.asList("LegalName","CompanyName"));
        // "Companies" is paired with "Company_ID"/"ID" and "Locations" with "Location_Id"/"ID".
        // The location filtering is repeated as the only filtering of db_user_location below.
        field.addExternalFiltering(new SearchFieldExternalFiltering("Companies","Company_ID","ID"));
        field.addExternalFiltering(new SearchFieldExternalFiltering("Locations","Location_Id","ID"));
        field.setCellDisplayType("text");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("text");
        field.addConfiguratorType("user");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USERCOMPANY"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.company",field.getFieldId());

        // Searches LocationName through the single "Locations" filtering, which uses the same
        // column pairing as the second filtering of db_user_company.
        field=new SearchField("db_user_location");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSearchingKeys(Arrays.asList("LocationName"));
        field.addExternalFiltering(new SearchFieldExternalFiltering("Locations","Location_Id","ID"));
        field.setCellDisplayType("text");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("text");
        field.addConfiguratorType("user");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USERLOCATION"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.location",field.getFieldId());


        // This field matches db_user_full in its keys, render types and criterion; only the id,
        // the label (..._WITH_COMPANY) and the public name differ. getDefaultSearch shows this
        // column while sorting by db_user_full.
        field=new SearchField("db_user_full_company");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSortingKeys(Arrays.asList("LastName","FirstName","UserName"));
        field.setIndexSearchingKeys(Arrays.asList("LastName","FirstName","UserName","Email"));
        field.setCellDisplayType("user");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("text");
        field.addConfiguratorType("user");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_KEYWORDS_WITH_COMPANY"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(true);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.USERS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.fullnamecompany",field.getFieldId());


        // This field matches users by the names of their projects. It is searchable in the design
        // panel, but setSupportsViewList(false) and setSupportsSorting(false) keep it out of the
        // list and sorting.
        field=new SearchField("db_user_proj_member");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSearchingKey("ProjectName");
        // Two filterings are chained: "Projects" supplies ProjectName, and PROJECT_MEMBER_CTE
        // pairs its "ID" with "User_ID".
        field.addExternalFiltering(new SearchFieldExternalFiltering("Projects","Project_Id","ID"));
        {
            SearchFieldExternalFiltering filtering=new SearchFieldExternalFiltering(PROJECT_MEMBER_CTE,"ID","User_ID");
            field.addExternalFiltering(filtering);
        }
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        // SIMPLEMULTIMODETEXT goes with the "modes" display options built below. The project
        // manager, role member and group member fields use the same setup.
        field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("simplemultimodetext");
        {
            // Sets "default" as the value of the "defaultmode" display option.
            field.setDisplayOption("defaultmode","default");

            {
                // Each mode is a ValueData item in the "modes" list with a "value" id, a label key
                // and its own "filter" list.
                ValueData mode=field.getDisplayOptions().addNewItemToList("modes");
                mode.setValue("value","include");
                mode.setValue("label","SEARCH_USER_PROJECT_INCLUDE");
                {
                    // Every mode in these multi-mode fields carries as many "filter" entries as
                    // the field has external filterings: two here, one for db_user_proj_mgr. Keep
                    // the counts in step if a filtering is added or removed.
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }{
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }
            }
            {
                // In the "exclude" mode the first filter entry stays "include" and the second
                // becomes "exclude", so it differs from "include" only in the second entry.
                ValueData mode=field.getDisplayOptions().addNewItemToList("modes");
                mode.setValue("value","exclude");
                mode.setValue("label","SEARCH_USER_PROJECT_EXCLUDE");
                {
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }{
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","exclude");
                }
            }
        }
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_PROJECT_MEMBER"));
        field.setFilterType("text");
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(false);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.PROJECTS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.projectmember",field.getFieldId());
        
     
		
        // Built the same way as db_user_proj_member, but over roles: "Groups" joined via
        // "Role_ID", ROLE_MEMBER_CTE, and the GROUPS type for id smart names.
        field=new SearchField("db_user_role_member");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSearchingKey("GroupName");
        // The first filtering supplies GroupName from "Groups". The second one, in the block
        // below, ties the role to the user through ROLE_MEMBER_CTE.
        field.addExternalFiltering(new SearchFieldExternalFiltering("Groups","Role_ID","ID"));
    	{
            SearchFieldExternalFiltering filtering=new SearchFieldExternalFiltering(ROLE_MEMBER_CTE,"ID","User_ID");
            field.addExternalFiltering(filtering);
        }
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("simplemultimodetext");
        {
            field.setDisplayOption("defaultmode","default");

            {
                ValueData mode=field.getDisplayOptions().addNewItemToList("modes");
                mode.setValue("value","include");
                mode.setValue("label","SEARCH_USER_ROLE_INCLUDE");
                {
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }{
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }
            }
            {
                ValueData mode=field.getDisplayOptions().addNewItemToList("modes");
                mode.setValue("value","exclude");
                mode.setValue("label","SEARCH_USER_ROLE_EXCLUDE");
                {
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }{
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","exclude");
                }
            }
        }
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_ROLE_MEMBER"));
        field.setFilterType("text");
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(false);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.GROUPS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.rolemember",field.getFieldId());

        // Unlike the member fields, this one has a single external filtering. Each of its two
        // modes therefore lists exactly one filter entry, "include" or "exclude".
        field=new SearchField("db_user_proj_mgr");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSearchingKey("ProjectName");
        // The only filtering that names no "Projects" table, even though the searching key is
        // ProjectName; it is built with the four-argument constructor and false.
        field.addExternalFiltering(new SearchFieldExternalFiltering(USER_PM_CTE,"ID","U_Id",false));
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("simplemultimodetext");
        {
            field.setDisplayOption("defaultmode","default");
            {
                ValueData mode=field.getDisplayOptions().addNewItemToList("modes");
                mode.setValue("value","include");
                mode.setValue("label","SEARCH_USER_PROJECT_MANAGER_INCLUDE");
                {
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }
            }
            {
                ValueData mode=field.getDisplayOptions().addNewItemToList("modes");
                mode.setValue("value","exclude");
                mode.setValue("label","SEARCH_USER_PROJECT_MANAGER_EXCLUDE");
                {
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","exclude");
                }
            }
        }
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_PROJECT_MANAGER"));
        field.setFilterType("text");
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(false);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.PROJECTS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.projectmanager",field.getFieldId());

        // This field matches users by group name. It joins "Groups" and then the "Users_In_Group"
        // table directly, where the role member field uses a CTE name for its second filtering.
        field=new SearchField("db_user_group_member");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSearchingKey("GroupName");
        field.addExternalFiltering(new SearchFieldExternalFiltering("Groups","Group_Id","ID"));
        field.addExternalFiltering(new SearchFieldExternalFiltering("Users_In_Group","ID","User_Id"));
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("simplemultimodetext");
        {
            field.setDisplayOption("defaultmode","default");

            {
                // The include/exclude filter entries follow the same two-entry pattern as
                // db_user_proj_member, one per filtering.
                ValueData mode=field.getDisplayOptions().addNewItemToList("modes");
                mode.setValue("value","include");
                mode.setValue("label","SEARCH_USER_GROUP_INCLUDE");
                {
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }{
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }
            }
            {
                ValueData mode=field.getDisplayOptions().addNewItemToList("modes");
                mode.setValue("value","exclude");
                mode.setValue("label","SEARCH_USER_GROUP_EXCLUDE");
                {
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","include");
                }{
                    ValueData filter=mode.addNewItemToList("filter");
                    filter.setValue("sql","exclude");
                }
            }
        }
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_GROUP_MEMBER"));
        field.setFilterType("text");
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(false);
        field.setSupportsIdSmartNames(RFDataObjectTypeEnum.GROUPS);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.groupmember",field.getFieldId());


        // This role restriction field has no external filtering; GroupName is its only searching
        // key. Its dropdown values are loaded dynamically instead of being listed.
        field=new SearchField("db_role_user_restriction");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        field.setIndexSearchingKey("GroupName");
        field.setCellDisplayType("default");
        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
        {
            // Query text is disabled for this dropdown as well, so values can only be picked from
            // the list that is loaded.
            SearchFieldDropdownConfig dropdownConfig=field.getDropdownConfig();
            dropdownConfig.setSupportsQuery(false);
            Map<String,String> rolesOnlyFilterDropdownOptions=new HashMap<>();
            // The extra filter is a JSON string that asks for "db_role_or_group" equal to "role".
            // It is meant to limit the dynamic list to roles rather than to all groups.
            rolesOnlyFilterDropdownOptions.put("additionalFilters","{\"db_role_or_group\": \"role\"}");
            // The dynamic entries come from the "group" values list, with "db_name" passed for
            // both of the column arguments along with the options map.
            dropdownConfig.addValuesGroup()
                    .setDropdownDynamicEntriesValuesListId("group","db_name","db_name",rolesOnlyFilterDropdownOptions);
            // The dropdown values are tied to the ROLE database reference.
            dropdownConfig.setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.ROLE);
            // This dropdown uses FilterDropdownMode.NAME, while every other dropdown in this
            // provider uses ID. Its filter keys on the chosen name, which matches the GroupName
            // searching key.
            dropdownConfig.setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.NAME);
        }
        // This uses the two-argument TEXT form with true as the second argument, where
        // db_user_rights passes false.
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,true));
        field.setFilterType("text");
        field.addConfiguratorType("user");
        field.setRuleType(ConditionType.TEXT, "value");
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_ROLERESTRICTION"));
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(true);
        field.setSupportsDesignPanel(true);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.rolerestrictionlegacy",field.getFieldId());



        {
            // This block keeps extraField local to it, so the shared field variable is left as it
            // was when the block ends.
            SearchField extraField;

            // A two-choice dropdown with the ids "expand" and "collapse". It has no index key or
            // external filtering of its own.
            extraField=new SearchField("db_expand_project_group");
            extraField.setSection(SearchFieldSectionEnum.NORMAL);
            extraField.setCellDisplayType("boolean");
            extraField.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
            extraField.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
            extraField.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
            extraField.setFilterType("dropdown");
            {
                SearchFieldDropdownConfig dropdownConfig=extraField.getDropdownConfig();
                dropdownConfig.setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
                dropdownConfig.setSupportsQuery(false);
                dropdownConfig.addValuesGroup()
                        .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","EXPAND"),null,"expand"))
                        .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","COLLAPSE"),null,"collapse"));
            }
            extraField.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_EXPAND_PROJECT_GROUPS"));
            extraField.setExcelCellMultiline(false);
            extraField.setDataType(SearchFieldDataType.TEXT);
            extraField.setSupportsViewList(true);
            extraField.setSupportsDesignPanel(true);
            extraField.setSupportsSorting(true);
            extraField.freeze();
            fieldsgroup.add(extraField);
            fieldsgroup.makePublic("user.expandprojectgroups", extraField.getFieldId());
        }
        
        // The rights filter applies USER_RIGHTS_CTE, matching its "ID" column to "ID", with the
        // same false flag as the project manager filtering.
        field=new SearchField("db_user_rights");
        field.setSection(SearchFieldSectionEnum.NORMAL);
        {
            SearchFieldExternalFiltering filtering=new SearchFieldExternalFiltering(USER_RIGHTS_CTE,"ID","ID",false);
            field.addExternalFiltering(filtering);
        }
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,false));
        field.setFilterType("dropdown");
        {
            SearchFieldDropdownConfig dropdownConfig=field.getDropdownConfig();
            dropdownConfig.setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
            dropdownConfig.setSupportsQuery(false);
            // The three entry ids are "all", "pm" and "unregistered". getDefaultSearch preselects
            // "all" by string, so renaming that id means updating the default search as well.
            dropdownConfig.addValuesGroup()
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","ALL"),null,"all"))
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","PROJECT_MANAGER"),null,"pm"))
                    .addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","UNREGISTERED"),null,"unregistered"));
        }
        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels","SEARCHFIELD_USER_RIGHTS"));
        field.setFilterType("text");
        field.setExcelCellMultiline(false);
        field.setDataType(SearchFieldDataType.TEXT);
        field.setSupportsViewList(false);
        field.setSupportsDesignPanel(true);
        field.setSupportsSorting(false);
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.rights",field.getFieldId());


        // This field sets only a criterion, a filter type and a dropdown before freeze, and it is
        // public as "user.flex_admin_right".
        field=new SearchField("db_flexible_admin_right");
        field.setSearchCriterionType(SearchCriterionConfig.TEXT(false,SearchQueryInterpretationModeEnum.DEFAULT,false));
        field.setFilterType("dropdown");
        {
            SearchFieldDropdownConfig dropdownConfig=field.getDropdownConfig();
            dropdownConfig.setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
            dropdownConfig.setSupportsQuery(false);
            // The values group is held in a variable so the loop below can keep adding entries to
            // it.
            SearchFieldDropdownConfig.DropdownValuesGroup valueGroup=dropdownConfig.addValuesGroup();
            // One dropdown entry is created per FlexibleAdminRight constant, in declaration order
            // as values() returns them. A new constant therefore appears here with no change to
            // this class.
            for (FlexibleAdminRight right: FlexibleAdminRight.values()){
                // The entry id is the constant's name() and its label key comes from
                // getTranslationKey in the "JSP_Strings" bundle. Renaming a constant therefore
                // changes the filter value it produces.
                SearchFieldDropdownEntry entry=new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", right.getTranslationKey()), null, right.name());
                valueGroup.addDropdownStaticEntry(entry);
            }
        }
        field.freeze();
        fieldsgroup.add(field);
        fieldsgroup.makePublic("user.flex_admin_right",field.getFieldId());
    }

    @Override
    public SearchInformationTypeEnum getInformationType() {
        return SearchInformationTypeEnum.USER;
    }

    @Override
    public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
        SearchSetupInformation setup=new SearchSetupInformation(getTypeID());
        // Shows the company variant of the full-name column, but sorts on db_user_full. Both ids
        // share the same three sorting keys.
        setup.addDisplayColumn("db_user_full_company");
        setup.addSorting("db_user_full");
        {
            // Preselects the "all" entry of the rights dropdown. The string must equal an entry id
            // registered for db_user_rights in init.
            TextSearchCriterion criterion=new TextSearchCriterion("db_user_rights");
            criterion.getValue().setValue("all",false);
            criterion.setDropDown(true);
            setup.getCriteriaList().addCriterion(criterion);
        }
        {
            // Preselects "both", the static db_active entry that lists both active and inactive
            // users, so the default list is not narrowed by activity.
            TextSearchCriterion criterion=new TextSearchCriterion("db_active");
            criterion.getValue().setValue("both",false);
            criterion.setDropDown(true);
            setup.getCriteriaList().addCriterion(criterion);
        }
        return setup;
    }

    @Override
    public String getExtraInfoFieldId() {
        return "db_name";
    }
}

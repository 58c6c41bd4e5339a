/*
 * Defines the discussion-thread search type, which runs against a search index. init stores the
 * index id in the searcher config map and builds one static field group, which the rest of the
 * search framework reads through the fields member. That group holds the shared keyword field and
 * the admin-as-normal-user filter. It also holds fields for thread context, thread type, three
 * per-user toggles, modification date, document name, owner and participant, none of which users
 * can configure for display. Thread type is also the default facet, so its facet setup and its
 * dropdown codes have to stay in line with each other.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.HashMap;

/**
 * Searcher using the index holding all discussion threads (task, document, project
 * and global threads).
 */
public class DiscussionThreadSearchInformationProvider extends SearchInformationProviderOnSearchIndex {

	public static final String SEARCH_TYPE_ID = "discussion_type_search";

	public DiscussionThreadSearchInformationProvider(String typeID, String basePageNameID, String title) {
		super(typeID, basePageNameID, title);
	}

	/**
	 * Must run before the fields or the searcher config are read, because both are created only
	 * here; calling it again replaces both with new instances.
	 */
	@Override
	public void init(SearchConfigAPI configAPI) {
		this.configApi = configAPI;
		this.searcherConfigMap = new HashMap<>();
		// Binds the searcher to one fixed index id, passed through under the index-ids key exactly
		// as written.
		searcherConfigMap.put("searcherprop_indexids", "00000_0000000004");

		fields = new SearchFields();
		fields.addGroup(makeDiscussionThreadCriteriaGroup());
	}

	/**
	 * Static and keeps no state, so each call builds a new group with new fields. The single field
	 * variable is reused, so each block configures, freezes and adds its field before the variable
	 * is reassigned.
	 */
	private static SearchFieldGroup makeDiscussionThreadCriteriaGroup() {
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("DISCUSSTHREAD", "FIELDGROUP_DISCUSSTHREAD", false);

		SearchField field = CommonSearchFieldGroupUtil.makeDefaultKeywordSearchField();
		fieldsgroup.add(field);
		// The two shared fields from the utility come first in the group, ahead of the
		// thread-specific fields.
		SearchField field2 = CommonSearchFieldGroupUtil.makeFilterAdminAsNormalUserSearchField();
		fieldsgroup.add(field2);
		
		field = new SearchField("db_discuss_contextid");
		// Searches the index under the field's section-specific id; no separate index key is set.
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		// Context ids are matched as entered, and no wildcard stars are added to the query.
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
		field.setJSPluginForFilterUI("text");
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		// Users cannot configure this field for display or sorting, so it acts as a filter only.
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanSort(false);
		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_discuss_threadtype");
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
		// The facet id is facet_ plus the field id, giving facet_db_discuss_threadtype. It reads
		// the same index key as the filter and treats values as plain strings compared without
		// regard to case.
		field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE, false);
		field.setJSPluginForFilterUI("dropdown");
		field.setJSEditorPluginForCustomizeValueRangesUI("xdropdown");
		// Four fixed entries whose values t, d, p and g are what the filter matches in the index;
		// each label is translated from the JSP_Strings bundle.
		field.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "THREADTYPE_TASK"), null, "t"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "THREADTYPE_DOC"), null, "d"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "THREADTYPE_PROJ"), null, "p"))
				.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "THREADTYPE_GLOB"), null, "g"));
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanSort(false);
		field.freeze();
		fieldsgroup.add(field);

		// This field and the next two are built the same way as checkbox toggles. They differ in
		// the index field they point at: read user ids, watch user ids and unresolved ids.
		field = new SearchField("db_discuss_myunread");
		field.setSectionSpecificFieldId("db_discuss_myunread");
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey("db_discuss_readuserids");
		// on/off toggle filtering on the current user's id
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.PERSONALTOGGLE);
		field.setJSPluginForFilterUI("checkbox");
		field.setCustomProperty("delegatefallback", "1");
		field.setCustomProperty("invertedindex", "1");
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanSort(false);
		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_discuss_mywatching");
		field.setSectionSpecificFieldId("db_discuss_mywatching");
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey("db_discuss_watchuserids");
		// on/off toggle filtering on the current user's id
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.PERSONALTOGGLE);
		field.setJSPluginForFilterUI("checkbox");
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanSort(false);
		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_discuss_myunresolved");
		field.setSectionSpecificFieldId("db_discuss_myunresolved");
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		field.setSection(SearchFieldSectionEnum.NORMAL);
		field.setIndexSearchingKey("db_discuss_unresolvedids");
		// on/off toggle filtering on the current user's id
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.PERSONALTOGGLE);
		field.setJSPluginForFilterUI("checkbox");
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanSort(false);
		field.freeze();
		fieldsgroup.add(field);

		// Sorting uses the plain field id, while searching uses the section-specific id. The facet
		// buckets past date-times, and the custom properties set the date filter to past mode with
		// date-and-time rendering.
		field = new SearchField("db_modDate");
		field.setIndexSortingKey(field.getFieldId());
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.DATE);
		field.setJSPluginForFilterUI("date");
		field.setCustomProperty("date_render_type", "date_time");
		field.setCustomProperty("mode", "past");
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.DATE);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanCustomizeLabel(true);
		field.setUserConfigurableAsCanSort(true);
		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_indexDocName");
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		// Sorting goes to a separate index key made by appending _sort, here db_indexDocName_sort,
		// while searching keeps the section-specific id.
		field.setIndexSortingKey(field.getFieldId() + "_sort");
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, true));
		field.setJSPluginForFilterUI("text");
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanSort(true);
		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_owner");
		field.setIndexSortingKey(field.getFieldId() + "_sort");
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		// The owner facet reads the search key with _id appended and formats its values as users,
		// while the filter itself is only a toggle for the current user.
		field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey() + "_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER, false);
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.PERSONALTOGGLE);
		field.setJSPluginForFilterUI("checkbox");
		field.setCustomProperty("show_icon", "0"); // don't send the icon id
		field.setExcelWillContainValuesWithNewlines(false);
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		// Batch actions are switched off for the owner field.
		field.setSupportsBatchActions(false);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanCustomizeLabel(true);
		field.setUserConfigurableAsCanSort(false);
		field.freeze();
		fieldsgroup.add(field);

		field = new SearchField("db_participant");
		field.setSectionSpecificFieldId("db_participant");
		field.setIndexSortingKey(field.getFieldId() + "_sort");
		field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		// Participants can be filtered by a user, by the current user or by a group, and stars are
		// always added to the query.
		field.setJavaClassForRepresentingFilterValue(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS));
		field.setCustomProperty("searchbyids", "1"); // search by user ids instead of raw user names
		field.setJSPluginForFilterUI("userormeorgroup");
		field.setDataTypeForSortingAndAlignment(SearchFieldDataType.TEXT);
		field.setUserConfigurableAsCanDisplay(false);
		field.setUserConfigurableAsCanFilter(true);
		field.setUserConfigurableAsCanCustomizeLabel(true);
		field.setUserConfigurableAsCanSort(false);
		field.freeze();
		fieldsgroup.add(field);

		return fieldsgroup;
	}

	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.DISCUSSIONTHREADS;
	}

	/**
	 * Must name a field id built above; here it is the thread-type field, which carries a facet.
	 */
	@Override
	public String getDefaultSelectedFacetId() {
		return "db_discuss_threadtype";
	}

	public static void addDefaultColumns(SearchSetupInformation setup) {
		throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Not implemented. No search setup page yet.");
	}

	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		SearchSetupInformation returner = new SearchSetupInformation(getTypeID());
		addDefaultColumns(returner);
		return returner;
	}

	/**
	 * Keyword searches use the shared default adaptation, with no thread-specific changes.
	 */
	@Override
	public void adaptAsKeywordSearch(SearchSetupInformation keywordsetup, String keywords) {
		CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(keywordsetup, keywords);
	}

	@Override
	public String getExtraInfoFieldId() {
		return "";
	}

}

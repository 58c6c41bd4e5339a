/*
 * Builds the field catalogue for a document-version search that spans every document type index
 * and also carries project values. init stores the config API, writes searcher properties listing
 * the document type index ids, then fills a fresh SearchFields with document-side groups followed
 * by project-side groups. The document criteria group is an anonymous StaticSearchFieldGroup that
 * reads the stored config API each time it is filtered, so init must have run before any
 * filtering. The public static helpers for project fields, inline actions and the action-menu
 * mapping need no instance and build their results from scratch on each call.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.fields.DisplayExampleUtils;
import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldActionContext;
import com.dorviza.webcenter.search.fields.SearchFieldActionType;
import com.dorviza.webcenter.search.fields.SearchFieldDataType;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldExcelSection;
import com.dorviza.webcenter.search.fields.SearchFieldExcelType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldFilter;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.search.fields.SearchFieldSDKRenderType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.fields.types.groups.AttributesSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.CommonSearchFieldGroupUtil;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusCompletedDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusDueDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusDurationSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusOverdueDurationSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.ProjectStatusStartDateSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.RolesSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.TextStatementModifiedFieldGroup;
import com.dorviza.webcenter.search.fields.types.groups.TextStatementsSearchFieldGroup;
import com.dorviza.webcenter.search.fields.types.immutableInlineActions.CreateTaskAction;
import com.dorviza.webcenter.search.fields.types.immutableInlineActions.InlineActionRunScript;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.conditionalformatting.ConditionType;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionConfig;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.instanceconfig.SearchInstanceConfigDataTypeEnum;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Search provider for document versions drawn from all document type indexes. It fills the
 * inherited configApi, searcherConfigMap and fields members in init, and answers the provider
 * queries (default search, default facet, extra info field, action menu mapping) with fixed values
 * defined below.
 */
public class AllDocSearchInformationProvider extends SearchInformationProviderOnSearchIndex {

	/**
	 * Only forwards the three identifiers to the superclass; basePageNameID is read later, when
	 * the page-text field is built, to choose that field's label and whether it can appear in a
	 * view list.
	 */
	public AllDocSearchInformationProvider(String typeID, String basePageNameID, String title) {
		super(typeID, basePageNameID, title);
	}

	/**
	 * Fills the shared state in a fixed order: configApi is stored first because the criteria
	 * group's filter override reads it through the outer instance at query time, then the searcher
	 * properties are written, then the field catalogue is built. Calling init again replaces both
	 * the searcher map and the field set rather than adding to them.
	 */
	@Override
	public void init(SearchConfigAPI configApi) {
		this.configApi = configApi;
		// Asks the config API for the document type ids with a null base page name rather than
		// this provider's own basePageNameID; the returned array is wrapped in a list only so it
		// can be streamed and joined below.
		List<String> indexids = Arrays.asList(configApi.getDocTypeIdsFromBasePageName(null));
		searcherConfigMap = new HashMap<String, String>();
		// Joins the ids with semicolons into one property value, for example ids "typeA" and
		// "typeB" become "typeA;typeB"; a single id is stored as it stands with no separator.
		searcherConfigMap.put("searcherprop_indexids", indexids.stream().collect(Collectors.joining(";")));
		// The extended index list is a single fixed literal rather than being derived from the
		// config API like the index ids above.
		searcherConfigMap.put("searcherprop_extendedindexids", "00000_0000000001");
		// A new SearchFields is created on each init, so groups from an earlier init never linger
		// in the catalogue.
		fields = new SearchFields();
		// Document groups are added before the project groups, so a lookup that walks groups in
		// insertion order meets the document fields first.
		addDocumentSearchDocumentFields(fields, configApi);

		//ALL DOCUMENTS SEARCH: add fields that get values from the PROJECTS index, to the ALL DOCUMENTS search
		addDocumentSearchProjectFields(fields, configApi);
	}
	
	/**
	 * Adds the document-side groups to the given field set: internal layout options, facets,
	 * drilldown, the document criteria fields, two attribute groups, two text-statement groups and
	 * finally the actions group. It is an instance method because the criteria group reads
	 * basePageNameID and the outer configApi; the configApi parameter is what the attribute and
	 * text-statement groups receive.
	 */
	public void addDocumentSearchDocumentFields(SearchFields fields, final SearchConfigAPI configApi) {

		// The internal group takes three layout-option callbacks: inline-action visibility,
		// table-action visibility and dashboard defaults. The opt_ and chkbox_ keys set here are
		// the visibility option names listed in getMenuBuilderActionsMappingDoc, so each value
		// here sets the starting state of the matching standard action; renaming a key on one side
		// without the other detaches that action from its option.
		fields.addGroup(CommonSearchFieldGroupUtil.makeInternalSearchFieldGroup("docversion","document", lo -> {

			//INLINE ACTIONS FIELD GROUPS VISIBILITY
			lo.setDisplayOption("opt_approve", "1");
			// Inline defaults use string flags: approve, reject, comment, view, 3D view, the acad
			// option, download, attributes, lock, rename, add to cart, delete and custom actions
			// get "1", while the open-review, approval-info, mail and new-version options get "0".
			lo.setDisplayOption("opt_reject", "1");
			lo.setDisplayOption("opt_comment", "1");
			lo.setDisplayOption("opt_view", "1");
			lo.setDisplayOption("opt_view3D", "1");
			// opt_openreview starts at "0", matching the visibility option named by the
			// action_docop_openreview entry in the inline menu mapping.
			lo.setDisplayOption("opt_openreview", "0");
			lo.setDisplayOption("opt_acad", "1");
			lo.setDisplayOption("opt_download", "1");
			lo.setDisplayOption("opt_attr", "1");
			lo.setDisplayOption("opt_apprinfo", "0");
			lo.setDisplayOption("opt_maildownload", "0");
			lo.setDisplayOption("opt_mailsecuredownload", "0");
			lo.setDisplayOption("opt_maillinkto", "0");
			lo.setDisplayOption("opt_newversion", "0");
			lo.setDisplayOption("opt_lock", "1");
			lo.setDisplayOption("opt_rename", "1");
			lo.setDisplayOption("opt_addtocart", "1");
			lo.setDisplayOption("opt_delete", "1");
			lo.setDisplayOption("opt_custom", "1");
			// opt_customtags takes the word "default" rather than a flag, and the same key and
			// value are set again in the table-action callback below.
			lo.setDisplayOption("opt_customtags", "default");

		}, lo -> {
			
			//TABLE ACTIONS FIELD GROUPS VISIBILITY
			lo.setDisplayOption("chkbox_ChangeAttributeCategory", "0");
			lo.setDisplayOption("chkbox_MailMultipleDownloadLink", "0");
			lo.setDisplayOption("chkbox_tableaction_doc_viewannotate", "1");
			lo.setDisplayOption("chkbox_tableaction_comparedocs", "1");
			lo.setDisplayOption("chkbox_tableaction_downloaddocs", "1");
			lo.setDisplayOption("chkbox_tableaction_addtocart", "1");
			lo.setDisplayOption("chkbox_tableedititems", "0");
			lo.setDisplayOption("opt_custom", "1");
			lo.setDisplayOption("opt_customtags", "default");
			
		}, lo -> {
			
			// Dashboard options: a default dashboard key string and an enabled flag of "1".
			lo.setDisplayOption("opt_defaultDashboardKey", "focusLayoutDefaultDashboardDoc");
			lo.setDisplayOption("enabled", "1");
		}));
		
		// Facet group built with no arguments, so its content comes entirely from the shared
		// utility.
		fields.addGroup(CommonSearchFieldGroupUtil.makeFacetSearchFieldGroup());
				
		// Drilldown group keyed on "docVerID"; its second argument is the same id as the bare
		// "docversioninfo" field added near the end of the criteria group.
		fields.addGroup(CommonSearchFieldGroupUtil.makeDrilldownSearchFieldGroup("docVerID", "docversioninfo", "alldoc"));

		// The criteria group holds every hand-built document field below, each with its own public
		// alias.
		fields.addGroup(makeDocumentCriteriaGroup());
		
		// Two attribute groups with the same first four arguments; the string keys tell them apart
		// and the second call passes one extra true. Both pass false as the first argument where
		// the project attribute group passes true, and 8 where it passes 4.
		fields.addGroup(new AttributesSearchFieldGroup(false, 8, configApi, "doc.attributes", true));
		fields.addGroup(new AttributesSearchFieldGroup(false, 8, configApi, "doc.referenceproperty", true, true));

		// Text-statement groups follow the attribute groups, each with its own numeric argument
		// and the same config API.
		fields.addGroup(new TextStatementsSearchFieldGroup(configApi,10000 , true));
		fields.addGroup(new TextStatementModifiedFieldGroup(configApi,20000 , true));

		// The actions group is added last, after every data field group.
		fields.addGroup(makeActionsFieldGroup());

	}
	
	
	/**
	 * Adds the groups whose values come from the projects index to a document search. It is static
	 * and public, so it can be called without an instance of this provider. Every group here is
	 * constructed with true as its first argument, unlike the document attribute groups above,
	 * which pass false.
	 */
	public static void addDocumentSearchProjectFields(SearchFields fields, final SearchConfigAPI configApi) {
		// The extended project criteria group is given "docversion", the same object type name
		// used by the internal group and by most field data descriptions in this file.
		fields.addGroup(ProjSearchInformationProvider.makeExtendedProjectCriteriaGroup("docversion"));
		fields.addGroup(new AttributesSearchFieldGroup(true, 4, configApi, "proj.attributes", true));
		fields.addGroup(new RolesSearchFieldGroup(true, configApi, true));
		fields.addGroup(new ProjectStatusDurationSearchFieldGroup(true, configApi, true));
		
		// Four date and duration groups built with the same argument shape, added after the roles
		// and duration groups.
		fields.addGroup(new ProjectStatusStartDateSearchFieldGroup(true, configApi, true));
		fields.addGroup(new ProjectStatusCompletedDateSearchFieldGroup(true, configApi, true));
		fields.addGroup(new ProjectStatusDueDateSearchFieldGroup(true, configApi, true));
		fields.addGroup(new ProjectStatusOverdueDurationSearchFieldGroup(true, configApi, true));
		
	}
	
	

	/**
	 * Builds the "DOCINFO" group. Most fields follow one recipe: ids, section, index sort and
	 * search keys, facet, cell renderers, Excel order, criterion and filter, rule type, data
	 * description, label, capability flags, freeze, add, then makePublic under a dotted alias. The
	 * field order here is the order of fields in the group and also the Excel column order, so
	 * moving a block renumbers columns. Fields built without makePublic have no public alias.
	 */
	private SearchFieldGroup makeDocumentCriteriaGroup() {
		
		// Anonymous subclass so the group can drop PCM-tagged fields at filter time. The explicit
		// serialVersionUID pins the serialized form of this subclass, as Java uses it to check
		// that a serialized object matches its class.
		StaticSearchFieldGroup fieldsgroup = new StaticSearchFieldGroup("DOCINFO","FIELDGROUP_DOCINFO",true) {

			private static final long serialVersionUID = -3703569189999690083L;

			@Override
			public FilteredFieldsInteractor getFieldsByFilter(SearchFieldFilter filter)  {
				
				// The license is read on every filter call, not once when the group is built. The
				// parent result is cast to StaticFilteredFieldsInteractor, so the parent's
				// override must return that type. With the license every field passes; without it
				// the seven PCM-tagged fields (ElementType, ElementTypeColor, DocumentStatus,
				// db_pcm_doc_name, the two expand-text fields and db_pcm_data) are removed, while
				// the untagged textcontentoperator stays.
				boolean pcmLicense = AllDocSearchInformationProvider.this.configApi.hasPCMLicense();
				
				// PCM-tagged fields are only offered when a PCM license is present
				return new StaticFilteredFieldsInteractor(filter, ((StaticFilteredFieldsInteractor) super.getFieldsByFilter(filter)).getSearchFields().stream().filter(f -> pcmLicense || f.getFieldTag() != SearchFieldGroupTag.PCM).collect(Collectors.toList()));
			}
		};
		// The group is listed in the dashboard gallery with a priority value of 2.
		fieldsgroup.setVisibleInDashboardGallery(true);
		fieldsgroup.setDashboardGalleryPriority(2);
		
		// Shared Excel position counter, pre-incremented by each field that takes an Excel order,
		// so positions run 1, 2, 3 in code order: db_name gets 1, db_author 2, db_author_location
		// 3, db_description 4, and so on up to db_pcm_doc_name at 31. The counter is not reset
		// between Excel sections, so DocumentStatus gets 30 even though it is in BASIC_ROMD. PCM
		// fields keep their positions even when the filter hides them.
		int excelindex = 0;
		
		{
			
		    // Thumbnail column: it has no index keys, facet or criterion, so it can be shown and
		    // configured but not searched or sorted. Its zoom URL carries a {#id} placeholder and
		    // asks for pix=500, matching the zoomsize option of 500.
		    SearchField field = new SearchField("thumbnail");
		    field.setSectionSpecificFieldId("thumbnail");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    
		    field.setCellDisplayType("thumbnail");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.THUMBNAIL);
		    
		    field.setDisplayOption("resultscolumnkey", "thumbnail");
		    field.setDisplayOption("zoomurl", "DownloadViewerThumbnail.jsp?docversionid={#id}&pix=500&ajax=1");
		    field.setDisplayOption("zoomsize", "500");
		    field.setDisplayOption("linkto", "viewdoc");
		    field.setDisplayOption("thumbnailsize", "default");
		    field.setDisplayOption("thumbnailtype", "auto");
		    field.setDisplayOption("thumbnailpopout", "button");
		    // describe ties the field to an object type, reads the section-specific id set earlier
		    // in this block, and names the builder for the display example; the id setter must run
		    // before this call for the right id to be passed.
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDocumentThumbnailExample); 
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTTHUMBNAIL"));
		    field.setSupportsViewList(true); 
		    // The first two configurator types carry a "dashboard_only" second argument, while
		    // thumbnailpopout and linkfordocuments are added without one.
		    field.addConfiguratorType("thumbnailtype", "dashboard_only");
		    field.addConfiguratorType("thumbnailsize","dashboard_only"); 
		    field.addConfiguratorType("thumbnailpopout");
		    field.addConfiguratorType("linkfordocuments");
		    
		    field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.ITEMLIST);
		    field.setFavorite(true);
		    // freeze() ends the field's configuration; in this block every setter runs before it
		    // and the group add after it.
		    field.freeze();

			fieldsgroup.add(field);
			// makePublic maps the dotted alias to the internal field id; the alias is the name the
			// field is published under, so changing it changes what anything resolving
			// "doc.thumbnail" finds.
			fieldsgroup.makePublic("doc.thumbnail", field.getFieldId());
			
		}

		{
		
		    // Document name field: text fields here sort on "<id>_sort" and search on the id
		    // itself, so db_name sorts on "db_name_sort" and searches on "db_name". It is the only
		    // field in this group that sets ismainresultcolumn, and it also serves as the default
		    // display column and sort of getDefaultSearch.
		    SearchField field = new SearchField("db_name");
		    field.setSectionSpecificFieldId("db_name");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    
		    field.setCellDisplayType("documents");
		    field.addPreviewer("docnames");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		    
		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
		    
		    // Text criterion with false, DEFAULT, false; author location, description and version
		    // comment pass true as the first argument instead.
		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		    // Smart-name support for document versions is set on this field and on the two
		    // document-reference fields further down.
		    field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
		    
		    // Inline editing is enabled further down; these options forbid clearing the value and
		    // cap it at 256 characters, with Integer.toString giving the same "256" string the
		    // description field uses as a literal.
		    field.setDisplayOption("ismainresultcolumn", "1");
		    field.setDisplayOption("editCanClearValue", "0");
		    field.setDisplayOption("editMaxLength", Integer.toString(256));

		    // The filter, facet-picking editor and inline editor are all "text"; the rule compares
		    // the "value" part of the field.
		    field.setFilterType("text");
		    field.setEditorForFacetPicking("text");
		    field.setRuleType(ConditionType.TEXT, "value");
		    field.setEditorForInlineEditing("text");
		    field.setHandlerForInlineEditing("default");
		    
		    field.getDataDescription().describe("document", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDocumentListExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTNAME"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.addConfiguratorType("linkfordocuments");
		    field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.ITEMLIST);
		    field.setSupportsViewList(true);
		    // Name edits go through inline editing only; batch actions are off, unlike the
		    // description field.
		    field.setSupportsBatchActions(false);
		    
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(true);
		    field.setSupportsRequired(true);
		    field.setFavorite(true);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.name", field.getFieldId());
		    
		}
		
		{
		    // Original file name field: only ids, section and a data description are set, so it
		    // has no label, criterion, Excel position or public alias.
		    SearchField field = new SearchField("db_orig_file_name");
		    field.setSectionSpecificFieldId("db_orig_file_name");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.getDataDescription().describe("document", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDocumentListExample);
		    field.freeze();

			fieldsgroup.add(field);
		    
		}
		
		{
			
		    // Keyword field comes ready-made from the shared utility and is added as returned,
		    // with no extra settings or freeze call in this block.
		    SearchField field = CommonSearchFieldGroupUtil.makeDefaultKeywordSearchField();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.keywords", field.getFieldId());
			
		}
		
		{
			   // Author field: the facet "facet_db_author" reads "db_author_id" (search key plus
			   // "_id") in USER format, while text search uses "db_author" and sorting
			   // "db_author_sort". Its criterion and filter are the user-or-me kind, and it
			   // renders as avatar and name in web, SDK and Excel user formats.
			   SearchField field = new SearchField("db_author");
			    field.setSectionSpecificFieldId("db_author");
			    field.setSection(SearchFieldSectionEnum.NORMAL);
			    field.setIndexSortingKey(field.getFieldId()+"_sort");
			    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			    field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey()+"_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER, false);
			    field.setCellDisplayType("user");
			    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
			    field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
			    
			    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

			    field.setSearchCriterionType(SearchCriterionConfig.USERORME(SearchQueryInterpretationModeEnum.DEFAULT));
			    field.setFilterType("userorme");
			    field.setDisplayOption("show_icon", "0");
			    field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
			    field.addConfiguratorType("user");
			    field.setDisplayOption("userrenderoption", "avatar_and_name");
			    field.setDisplayOption("avatarsize", "default");
			    // Rules compare this field as a user-text value; the pending-approvers field uses
			    // the same rule type.
			    field.setRuleType(ConditionType.TEXT_USER, "value");
				   
			    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
			    
			    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONAUTHOR"));
			    field.setExcelCellMultiline(false);
			    field.setDataType(SearchFieldDataType.TEXT);
			    field.setSupportsViewList(true);
			    field.setSupportsBatchActions(false);
			    field.setSupportsDesignPanel(true);
			    field.setSupportsLabel(true);
			    field.setSupportsSorting(true);
			    // Author is shown, sorted and filtered but not editable.
			    field.setSupportsEditing(false);
			    field.setFavorite(true);
			    field.freeze();

				fieldsgroup.add(field);
				fieldsgroup.makePublic("doc.author", field.getFieldId());
		}
		
		
{
			   // Author location field: the facet uses the four-argument overload, with no
			   // separate facet key, in company-or-location format. field_to_watch names
			   // "db_author", tying this column to the author field's id, so renaming the author
			   // id means changing this option too.
			   SearchField field = new SearchField("db_author_location");
			    field.setSectionSpecificFieldId("db_author_location");
			    field.setSection(SearchFieldSectionEnum.NORMAL);
			    field.setIndexSortingKey(field.getFieldId()+"_sort");
			    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
			    field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.COMPANYLOCATION, SearchFieldFacetConfig.FacetValueFormat.COMPANY_OR_LOCATION, false);
			    field.setCellDisplayType("location");
			    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.COMPANYLOCATION);
			    field.setCellDisplayTypeExcel(SearchFieldExcelType.COMPANYLOCATION);

			    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

			    field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
			    field.setFilterType("location");
			    field.setDisplayOption("field_to_watch", "db_author");
			    field.setRuleType(ConditionType.TEXT, "value");
				   
			    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildCompanyLocationExample);
			    
			    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAUTHORLOCATION"));
			    field.setExcelCellMultiline(false);
			    field.setDataType(SearchFieldDataType.TEXT);
			    field.setSupportsViewList(true);
			    field.setSupportsBatchActions(false);
			    field.setSupportsDesignPanel(true);
			    field.setSupportsLabel(true);
			    field.setSupportsSorting(true);
			    field.setSupportsEditing(false);
			    field.freeze();

				fieldsgroup.add(field);
				fieldsgroup.makePublic("doc.author.location", field.getFieldId());
		}
		
		
		{
			// Description field: editable with a textarea inline editor and capped at "256". It is
			// the one field here that supports batch actions, through "actionbulk_setdescription",
			// the id of an action whose expandcolumnfieldid option points back to
			// "db_description"; both ids have to change together.
			SearchField field = new SearchField("db_description");
		    field.setSectionSpecificFieldId("db_description");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
		    field.setFilterType("text");
		    field.setEditorForFacetPicking("text"); 
		    
		    field.setEditorForInlineEditing("textarea");
		    field.setHandlerForInlineEditing("default");

		    field.addPreviewer("simplevalue");
		    
		    field.setRuleType(ConditionType.TEXT, "value");
		    
		    field.getDataDescription().describe("document", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDescriptionExample);

		    field.setDisplayOption("editMaxLength", "256");
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTDESCRIPTION"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(true);
		    field.setBatchAction("actionbulk_setdescription");
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(true);
		    field.setSupportsRequired(true);
		    field.setFavorite(true);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.description", field.getFieldId());
		    
		}

		{
			// Text-in-document field: the web cell is a text-content preview, while the SDK
			// renderer is null and Excel is NONE, so it has no SDK or Excel output. It is
			// searchable as text but not sortable, even though a sort key is set.
			SearchField field = new SearchField("db_page_textContent");
		    field.setSectionSpecificFieldId("db_page_textContent");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    
		    field.setCellDisplayType("textcontentpreview");
		    field.setCellDisplayTypeSDK(null);// A preview only field
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);

		    field.addConfiguratorType("textindocdisable");
		    
		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
		    field.setFilterType("text");
		    
		    // The label is chosen once, when init builds the fields. With the structured-content
		    // license, base pages "graphic", "generic" and "pagelist" (case-insensitive) get the
		    // plain label and any other base page, including "structuredcontent" or null, gets the
		    // _SC label; without the license the plain label is used. The literal-first
		    // equalsIgnoreCase calls return false for a null base page.
		    if (configApi.hasStructuredContentLicense()) {
			     
			    String labelid;
			    if ("graphic".equalsIgnoreCase(basePageNameID) || "generic".equalsIgnoreCase(basePageNameID) || "pagelist".equalsIgnoreCase(basePageNameID)) labelid = "SEARCHFIELD_PAGE_TEXTINDOCUMENT";
			    else labelid = "SEARCHFIELD_PAGE_TEXTINDOCUMENT_SC";
			    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", labelid));
		    }
		    else field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_PAGE_TEXTINDOCUMENT"));
		    
			// View-list support depends only on the base page name: "structuredcontent" in any
			// case yields true, and "generic" or a null base page yields false.
			field.setSupportsViewList("structuredcontent".equalsIgnoreCase(basePageNameID));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(false);
		    field.setSupportsEditing(false);
		    field.setFavorite(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.textindocument", field.getFieldId());
		    
		}
		
		{
			// Created-date field: date fields sort and facet on the plain id, so sort key, search
			// key and facet id are all "db_realDocCreateDate". Facet type DATETIME_PAST and
			// display mode "past" restrict it to past dates; it shows date and time.
			SearchField field = new SearchField("db_realDocCreateDate");
		    field.setSectionSpecificFieldId("db_realDocCreateDate");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.addConfiguratorType("datetimeoption");

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.DATE);
		    field.setFilterType("date");
		    field.setDisplayOption("date_render_type", "date_time");
		    field.setDisplayOption("mode", "past");
		    field.setRuleType(ConditionType.DATE, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTCREATEDDATE"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.DATE);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.setFavorite(true);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.datecreated", field.getFieldId());
		    
		}
		
		{
		    // Although the id reads as a create date, this field is labelled as the modified date
		    // and published as "doc.datemodified"; the creation date is the db_realDocCreateDate
		    // field above.
		    SearchField field = new SearchField("db_createDate");
		    field.setSectionSpecificFieldId("db_createDate");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.addConfiguratorType("datetimeoption");

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.DATE);
		    field.setFilterType("date");
		    field.setDisplayOption("date_render_type", "date_time");
		    field.setDisplayOption("mode", "past");
		    field.setRuleType(ConditionType.DATE, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTMODIFIEDDATE"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.DATE);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.setFavorite(true);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.datemodified", field.getFieldId());
		    
		}
		
		{
            
	        // Approval status field, built from a local name: the sort key is
	        // "db_approval_status_sort", the search key the id, and the facet
	        // "facet_db_approval_status" in APPROVALSTATUS format. getDefaultSelectedFacetId
	        // returns this field's id.
	        final String realFieldName = "db_approval_status";
	        
	        SearchField f = new SearchField(realFieldName);
	        f.setSectionSpecificFieldId(realFieldName);
	        
	        f.setSection(SearchFieldSectionEnum.NORMAL);
	        f.setIndexSortingKey(realFieldName + "_sort");
	        f.setIndexSearchingKey(f.getSectionSpecificFieldId());

	        //REPORT FACETING
	        f.setFacetInfo("facet_" + f.getFieldId(),
	                SearchFieldFacetConfig.FacetDataType.STRING,
	                SearchFieldFacetConfig.FacetValueFormat.APPROVALSTATUS,
	                false
	        );	        
	        
	        //CELL DISPLAY FOR LIST COLUMNS
	        f.setCellDisplayType("approvalstatus");
	        f.setCellDisplayTypeSDK(SearchFieldSDKRenderType.APPROVALSTATUS);
	        f.setCellDisplayTypeExcel(SearchFieldExcelType.APPROVALSTATUS);
	        
	        f.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
	        
	        // CRITERIA
	        f.setSearchCriterionType(
	                SearchCriterionConfig.QUERYDROPDOWN(false,
	                        SearchQueryInterpretationModeEnum.DEFAULT, false, false));
	        // Query dropdown criterion with an xdropdown filter and facet editor; the rule treats
	        // the value as an enum.
	        f.setFilterType("xdropdown");
	        f.setEditorForFacetPicking("xdropdown"); 
	        f.setRuleType(ConditionType.ENUM, "value");

	        //DROPDOWN
	        SearchInformationProviderUtil.addDocApprovalValuesToTheDropdown(f);
	        // Runs after the shared helper has filled the dropdown values, so false is the query
	        // setting left on the dropdown whatever the helper set.
	        f.getDropdownConfig().setSupportsQuery(false);
	        
	        //OTHER
	        f.getDataDescription().describe("docversion", f.getSectionSpecificFieldId(), DisplayExampleUtils::buildApprovalStatusExample);
	        
	        f.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL"));
	        f.setExcelCellMultiline(false);
	        // The STATUS data type is used by this field alone in the group.
	        f.setDataType(SearchFieldDataType.STATUS);
	        f.setSupportsViewList(true);
	        f.setSupportsBatchActions(false);
	        f.setSupportsDesignPanel(true);
	        f.setSupportsLabel(true);
	        f.setSupportsSorting(true);
	        f.setSupportsEditing(false);
	        f.setFavorite(true);
	        f.freeze();

	        fieldsgroup.add(f);
	        fieldsgroup.makePublic("doc.approvalstatus", f.getFieldId());

		}
		
		{
			// Approval start date: its facet id is the field id, which here equals the search key,
			// so the facet reads "db_startDate"; facet and mode are past-only like the create
			// date.
			SearchField field = new SearchField("db_startDate");
		    field.setSectionSpecificFieldId("db_startDate");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo(field.getFieldId(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.addConfiguratorType("datetimeoption");

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.DATE);
		    field.setFilterType("date");
		    field.setDisplayOption("date_render_type", "date_time");
		    field.setDisplayOption("mode", "past");
		    field.setRuleType(ConditionType.DATE, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL_STARTEDDATE"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.DATE);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.dateapprovalstarted", field.getFieldId());
		    
		}
		
		{
			// Approval due date differs from the other dates: facet type DATETIME instead of
			// DATETIME_PAST, display mode "past_and_future", a "duedate" cell type and an extra
			// "duedate" configurator, while the SDK and Excel renderers stay DEFAULT.
			SearchField field = new SearchField("db_dueDate");
		    field.setSectionSpecificFieldId("db_dueDate");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo(field.getFieldId(), SearchFieldFacetConfig.FacetDataType.DATETIME, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
		    field.setCellDisplayType("duedate");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.addConfiguratorType("duedate");
		    field.addConfiguratorType("datetimeoption");

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.DATE);
		    field.setFilterType("date");
		    field.setDisplayOption("date_render_type", "date_time");
		    field.setDisplayOption("mode", "past_and_future");
		    field.setRuleType(ConditionType.DATE, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL_DUEDATE"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.DATE);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.dateapprovaldue", field.getFieldId());
		    
		}
		
		{
			// Approval completion date: same date recipe as the start date, with its own label and
			// the alias "doc.dateapprovalcompleted".
			SearchField field = new SearchField("db_approval_date");
		    field.setSectionSpecificFieldId("db_approval_date");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo(field.getFieldId(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.addConfiguratorType("datetimeoption");

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.DATE);
		    field.setFilterType("date");
		    field.setDisplayOption("date_render_type", "date_time");
		    field.setDisplayOption("mode", "past");
		    field.setRuleType(ConditionType.DATE, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL_COMPLETEDDATE"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.DATE);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.dateapprovalcompleted", field.getFieldId());
				
		}
		
		{
		    // Document completion date: same recipe again, told apart from the approval completion
		    // date only by id, label key and alias.
		    SearchField field = new SearchField("db_completedDate");
		    field.setSectionSpecificFieldId("db_completedDate");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo(field.getFieldId(), SearchFieldFacetConfig.FacetDataType.DATETIME_PAST, SearchFieldFacetConfig.FacetValueFormat.DATE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.addConfiguratorType("datetimeoption");

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.DATE);
		    field.setFilterType("date");
		    field.setDisplayOption("date_render_type", "date_time");
		    field.setDisplayOption("mode", "past");
		    field.setRuleType(ConditionType.DATE, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDateExample);

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTAPPROVAL_DOCUMENT_COMPLETEDDATE"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.DATE);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.datecompleted", field.getFieldId());
		    
		}
		
		{
		    // Duration field: sort key, search key and facet id are all wrapped as
		    // "duration():db_duration" rather than the bare id. Values are floats with a
		    // DOUBLERANGE facet and range_float editor, shown in fractional days with
		    // DURATION_DAYS units.
		    SearchField field = new SearchField("db_duration");
		    field.setSectionSpecificFieldId("db_duration");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey("duration():"+field.getFieldId());
		    field.setIndexSearchingKey("duration():"+field.getSectionSpecificFieldId());
		    field.setFacetInfo("duration():"+field.getFieldId(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		    
		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.addConfiguratorType("duration");

		    field.setDisplayOption("duration_render_type", "fractionaldays");
		    
		    field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
		    field.setFilterType("float");
		    field.setEditorForFacetPicking("range_float");

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_DURATION"));
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
		    field.setExcelCellMultiline(false);
		    field.setRuleType(ConditionType.FLOAT, "value");
		    field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
		    
		    field.setDataType(SearchFieldDataType.DURATION);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.duration", field.getFieldId());
		    
		}
		
		{
		    // Time-left field: it does not use its own id for index keys; sort, search and facet
		    // all use "invertedduration():db_duration_overdue", so filtering and sorting act on
		    // that expression while the cell and data description use "db_timeLeft". Otherwise it
		    // matches the duration field's float and day-unit setup.
		    SearchField field = new SearchField("db_timeLeft");
		    field.setSectionSpecificFieldId("db_timeLeft");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey("invertedduration():db_duration_overdue");
		    field.setIndexSearchingKey("invertedduration():db_duration_overdue");
		    field.setFacetInfo("invertedduration():db_duration_overdue", SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.DOUBLERANGE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.addConfiguratorType("duration");

		    field.setDisplayOption("duration_render_type", "fractionaldays");
		    
		    field.setSearchCriterionType(SearchCriterionConfig.FLOAT);
		    field.setFilterType("float");
		    field.setEditorForFacetPicking("range_float");

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_DURATION_TIMELEFT"));
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildDurationExample);
		    
		    field.setExcelCellMultiline(false);
		    field.setRuleType(ConditionType.FLOAT, "value");
		    field.setUnits(new SearchFieldUnit("DURATION_DAYS", "DURATION_DAYS", "DURATION_DAYS"));
		    
		    field.setDataType(SearchFieldDataType.DURATION);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.timeleft", field.getFieldId());
		    
		}
		
		{
			// Approval stage field: its sort key is built from the section-specific id, which here
			// gives the same "db_approvalstage_sort" as the field id would. Text search uses
			// NEVER_USE_STARS and the facet is case-insensitive plain values.
			SearchField  field = new SearchField("db_approvalstage");
		    field.setSectionSpecificFieldId("db_approvalstage");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getSectionSpecificFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.CASE_INSENSITIVE_PLAIN_VALUE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, false));
		    field.setFilterType("text");
		    field.setEditorForFacetPicking("text"); 
		    
		    field.setRuleType(ConditionType.TEXT, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildStageExample);

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTCURRENTAPPROVALSTAGE"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.approvalstage", field.getFieldId());
		    
		}
		
		{
		    // Pending approvers field: the facet reads "db_pendingapprovers_id" in user-or-group
		    // format and passes true as its last flag, as the rejection-reason facets do. The
		    // criterion is user-or-me-or-group with ALWAYS_ADD_STARS, and Excel cells are
		    // multiline, unlike the single author field.
		    SearchField field = new SearchField("db_pendingapprovers");
		    field.setSectionSpecificFieldId("db_pendingapprovers");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey()+"_id", SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.USER_OR_GROUP, true);
		    field.setCellDisplayType("user");
		    field.addPreviewer("user");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.USER);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.USER);
		    
		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.USERORMEORGROUP(SearchQueryInterpretationModeEnum.ALWAYS_ADD_STARS));
		    field.setFilterType("userormeorgroup");
		    
		    // The approval-assignee configurator and the two approval_assignee display options set
		    // to "1" are specific to this field.
		    field.addConfiguratorType("approvalassignee");
		    field.setDisplayOption("approval_assignee","1");
		    field.setDisplayOption("approval_assignee_detail","1");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildUserExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTPENDINGAPPROVERS"));
		    field.setExcelCellMultiline(true);
		    field.setRuleType(ConditionType.TEXT_USER, "value");
		    
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.USER);
		    field.addConfiguratorType("user");
		    field.setDisplayOption("userrenderoption", "avatar_and_name");
		    field.setDisplayOption("avatarsize", "default");
		    
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    
		    field.freeze();
			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.pendingapprovers", field.getFieldId());
		    
		}
		
		{
		    // Tuple: (realFieldName, searchProviderName, labelID)
		    Triplet<String, String, String>[] l = new Triplet[]{
		        new Triplet("db_approval_reasonsforrejection_latest", "doc.reasonsforrejection.currentversion", "SEARCHFIELD_DOCUMENTVERSION_REASONSFORREJECTION"),
		        new Triplet("db_approval_reasonsforrejection_all", "doc.reasonsforrejection.allversions", "SEARCHFIELD_DOCUMENT_REASONSFORREJECTION")
		    };
		    // Builds two rejection-reason fields from the triplets, where A is the field id, B the
		    // public alias and C the label key; they take Excel positions 16 and 17 in array
		    // order. Both use the simple multi-mode text criterion, a reason-for-rejection facet
		    // editor, and a combined facet id equal to the field's own id.
		    for (Triplet<String, String, String> t : l) {
		        String realFieldName = t.getA();
		        SearchField field = new SearchField(realFieldName);
		        field.setSectionSpecificFieldId(realFieldName);
		        field.setSection(SearchFieldSectionEnum.NORMAL);
		        field.setIndexSortingKey(field.getSectionSpecificFieldId());
		        field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		        field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.REASONSFORREJECTION, SearchFieldFacetConfig.FacetValueFormat.CASE_SENSITIVE_PLAIN_VALUE, true);
		        field.setCellDisplayType("default");
		        field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.REASONSFORREJECTION); 
		        field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		        field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
		        
		        field.setSearchCriterionType(SearchCriterionConfig.SIMPLEMULTIMODETEXT(false, SearchQueryInterpretationModeEnum.DEFAULT, false));
		        field.setFilterType("simplemultimodetext");
		        field.setEditorForFacetPicking("reasonforrejection");
		        field.setDisplayOption("reasonforrejectioncombinedfacetid", field.getFieldId());
		        field.setDisplayOption("defaultmode", "default");
		        ValueData mode;
		        // Each addNewItemToList call appends one item to the "modes" list and returns it
		        // for filling. The list ends up as default (empty index suffix), category
		        // ("_category") and reason ("_reason"), and defaultmode "default" names the first
		        // item's value.
		        mode = field.getDisplayOptions().addNewItemToList("modes");
		        mode.setValue("value", "default");
		        mode.setValue("label", "SEARCH_REASONFORREJECTION_DEFAULT");
		        mode.setValue("indexsuffix", "");
		        mode = field.getDisplayOptions().addNewItemToList("modes");
		        mode.setValue("value", "category");
		        mode.setValue("label", "SEARCH_REASONFORREJECTION_CATEGORYONLY");
		        mode.setValue("indexsuffix", "_category");
		        mode = field.getDisplayOptions().addNewItemToList("modes");
		        mode.setValue("value", "reason");
		        mode.setValue("label", "SEARCH_REASONFORREJECTION_REASONONLY");
		        mode.setValue("indexsuffix", "_reason");
		        field.setRuleType(ConditionType.TEXT, "value");

		        field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildRejectionReasonExample);
		        
		        field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", t.getC()));
		        field.setExcelCellMultiline(true);
		        field.setDataType(SearchFieldDataType.TEXT);
		        field.setSupportsViewList(true);
		        field.setSupportsBatchActions(false);
		        field.setSupportsDesignPanel(true);
		        field.setSupportsLabel(true);
		        field.setSupportsSorting(true);
		        field.setSupportsEditing(false);
		        field.freeze();

		        fieldsgroup.add(field);
		        fieldsgroup.makePublic(t.getB(), field.getFieldId());
				
		    }
		}
		
		{
		    // Version-used-in field: it uses the two-argument TEXT criterion with a "dropdown"
		    // filter but an xdropdown facet editor. Dropdown values are matched by id, query is
		    // off, and the entries below carry explicit scopes.
		    SearchField field = new SearchField("db_version_used_in");
		    field.setSectionSpecificFieldId("db_version_used_in");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getSectionSpecificFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.VERSIONUSEDTYPE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.VERSIONUSEDIN);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
		    field.setFilterType("dropdown");
		    field.setEditorForFacetPicking("xdropdown"); 
		    
		    field.setRuleType(ConditionType.ENUM, "value");

		    //DROPDOWN
		    field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		    field.getDropdownConfig().setSupportsQuery(false);
		    // Scoped entries: a facet sees project and docrefonly; a rule sees project, docrefonly
		    // and notused; a filter sees "" (labelled as the project choice), docrefonly and
		    // projectordocref. So the filter's project choice sends "" where facets and rules use
		    // "project". Each addDropdownStaticEntry returns the values group, which is what lets
		    // the calls chain.
		    field.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_RESULTS_PROJECT"), null, "project"), 
		    		SearchFieldDropdownEntryScope.FACET, 
		    		SearchFieldDropdownEntryScope.RULE).addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_RESULTS_DOCREFONLY"), null, "docrefonly"), 
   		    		SearchFieldDropdownEntryScope.FACET, 
   		    		SearchFieldDropdownEntryScope.RULE).addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_RESULTS_NOTUSED"), null, "notused"), 
   		    		SearchFieldDropdownEntryScope.RULE)
		    		.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_PROJECT"), null, ""), 
    		    		SearchFieldDropdownEntryScope.FILTER)
    		    		.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_DOCREFONLY"), null, "docrefonly"), 
   		    		    		SearchFieldDropdownEntryScope.FILTER)
   		    		    		.addDropdownStaticEntry(new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_VERSIONUSEDIN_PROJECTORDOCREF"), null, "projectordocref"), 
   	    		    		    		SearchFieldDropdownEntryScope.FILTER);
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionUsedInExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONUSEDIN"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.versionusedin", field.getFieldId());
		    
		}
		
		{
		    // Revision field: it has no facet, uses the dedicated REVISION criterion and filter,
		    // and the LETTERNUMBER data type, while rules still compare it as text.
		    SearchField field = new SearchField("db_revision");
		    field.setSectionSpecificFieldId("db_revision");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.REVISION);
		    field.setFilterType("revision");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildRevisionExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTREVISION"));
		    field.setExcelCellMultiline(false);
		    field.setRuleType(ConditionType.TEXT, "value");
		    field.setDataType(SearchFieldDataType.LETTERNUMBER);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.revision", field.getFieldId());
		    
		}
		
		{
		    // Version number field: the facet id is the search key in LONGRANGE format, with an
		    // integer criterion, filter and range_integer editor. Its label is the version count
		    // key and its alias "doc.version".
		    SearchField field = new SearchField("db_version");
		    field.setSectionSpecificFieldId("db_version");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.LONGRANGE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.INT);
		    field.setFilterType("integer");
		    field.setEditorForFacetPicking("range_integer");
		    field.setRuleType(ConditionType.INTEGER, "value");

		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionNumberExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONCOUNT"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.INT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.version", field.getFieldId());
		    
		}
		
		{
			// Bare "versions" field: no section, index keys or freeze call here, only a
			// document-level data description and the trackversions previewer, and it has no
			// public alias.
			SearchField field = new SearchField("versions");
		    
		    field.getDataDescription().describe("document", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionsExample); 
		    field.addPreviewer("trackversions"); 
		    
			fieldsgroup.add(field);

		}
		
		{
		    // Count of versions with approval: same integer recipe as the version field, published
		    // as "doc.versionswithapproval".
		    SearchField field = new SearchField("db_approval_versions_count");
		    field.setSectionSpecificFieldId("db_approval_versions_count");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.LONGRANGE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.INT);
		    field.setFilterType("integer");
		    field.setEditorForFacetPicking("range_integer");
		    field.setRuleType(ConditionType.INTEGER, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionNumberExample); 

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_APPROVALVERSIONSCOUNT"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.INT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.versionswithapproval", field.getFieldId());
		    
		}
		
		{
		    // Version comment field: a searchable, sortable text column with a simplevalue
		    // previewer and text inline-editor settings; it is published as "doc.versioncomment".
		    SearchField field = new SearchField("db_versioncomment");
		    field.setSectionSpecificFieldId("db_versioncomment");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(true, SearchQueryInterpretationModeEnum.DEFAULT, false));
		    field.setFilterType("text");
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionCommentExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONCOMMENT"));
		    field.setExcelCellMultiline(false);
		    field.setRuleType(ConditionType.TEXT, "value");
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.setEditorForInlineEditing("text");
		    field.setHandlerForInlineEditing("default");
		    field.addPreviewer("simplevalue");
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.versioncomment", field.getFieldId());
		    
		}
		
		{
		    // Attribute category field: it is the only field here whose ENUM rule compares "id"
		    // rather than "value". The dropdown is backed by the ATTRIBUTE_CATEGORY reference,
		    // holds a find-empty entry scoped to FILTER, and fills dynamic entries from list
		    // "attrcat" with "db_name" as the second argument and nulls for the last two.
		    SearchField field = new SearchField("db_attrcategory");
		    field.setSectionSpecificFieldId("db_attrcategory");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setFacetInfo("facet_" + field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.ATTRIBUTECAT, false);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    // The last QUERYDROPDOWN flag is true here and for ElementType, and false for approval
		    // status.
		    field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.DEFAULT, false, true));
		    field.setFilterType("xdropdown");
		    field.setEditorForFacetPicking("xdropdown"); 
		    field.setRuleType(ConditionType.ENUM, "id");
		    
		    //DROPDOWN
		    field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
		    field.getDropdownConfig().setSupportsQuery(false);
		    field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY);
		    field.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(SearchFieldDropdownEntry.makeFindEmptyEntry(), 
	    		    		SearchFieldDropdownEntryScope.FILTER).setDropdownDynamicEntriesValuesListId("attrcat", "db_name", null, null);
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildAttributeCategoryExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTATTRCAT"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(false);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.attributecategory", field.getFieldId());
		    
		}
		
		{
		    // Referenced-documents field: it is used only as a search criterion. Cell types are
		    // null or NONE and view list and sorting are off, with a DOCUMENTREFERENCE criterion,
		    // docref filter, the empty option hidden and the multilevel option shown.
		    SearchField field = new SearchField("db_referenceddocs");
		    field.setSectionSpecificFieldId("db_referenceddocs");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setCellDisplayType(null);
		    field.setCellDisplayTypeSDK(null); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
		    
		    field.setSearchCriterionType(SearchCriterionConfig.DOCUMENTREFERENCE);
		    field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
		    
		    field.setFilterType("docref");
		    
		    field.setDisplayOption("showemptyoption", "0");
		    field.setDisplayOption("showmultileveloption", "1");
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTREFERENCEDDOCS"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(false);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(false);
		    field.setSupportsEditing(false);
		    field.addConfiguratorType("referencingdocs");
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.referenceddocs", field.getFieldId());
		    
		}
		
		{
		    // Referencing-documents field: identical to the referenced-documents field except for
		    // id, label and alias; both use the "referencingdocs" configurator.
		    SearchField field = new SearchField("db_referencingdocs");
		    field.setSectionSpecificFieldId("db_referencingdocs");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setCellDisplayType(null);
		    field.setCellDisplayTypeSDK(null); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);
		    
		    field.setSearchCriterionType(SearchCriterionConfig.DOCUMENTREFERENCE);
		    field.setSupportsIdSmartNames(RFDataObjectTypeEnum.DOCVERSIONS);
		    field.setFilterType("docref");
		    
		    field.setDisplayOption("showemptyoption", "0");
		    field.setDisplayOption("showmultileveloption", "1");
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTREFERENCINGDOCS"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(false);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(false);
		    field.setSupportsEditing(false); 
		    field.addConfiguratorType("referencingdocs");
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.referencingdocs", field.getFieldId());
		    
		}
		
		{ 
		    // Characteristics field: it searches on "db_characteristic_ids" rather than its own
		    // id, so the sort key "db_char_sort" and search key come from different names. It uses
		    // the CHARACTERISTICS criterion and filter, multiline Excel cells, and sorting is off.
		    SearchField field = new SearchField("db_char");
		    field.setSectionSpecificFieldId("db_char");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey("db_characteristic_ids");
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);
		    
		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.CHARACTERISTICS);
		    field.setFilterType("characteristics");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildCharacteristicsExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTCHARACTERISTICS"));
		    field.setExcelCellMultiline(true);
		    field.setRuleType(ConditionType.TEXT, "value");
		    
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(false); 
		    field.setSupportsEditing(false); 
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.characteristics", field.getFieldId());
		    
		}
		
		{
		    // Document size field: integer values with a LONGRANGE facet on the search key, shown
		    // with BYTES units.
		    SearchField field = new SearchField("db_docsize");
		    field.setSectionSpecificFieldId("db_docsize");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId());
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo(field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.NUMBER, SearchFieldFacetConfig.FacetValueFormat.LONGRANGE, false);
		    field.setCellDisplayType("default");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DEFAULT);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.INT);
		    field.setFilterType("integer");
		    field.setEditorForFacetPicking("range_integer");
		    field.setRuleType(ConditionType.INTEGER, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildVersionSizeExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENTVERSIONSIZE"));
		    field.setUnits(new SearchFieldUnit("BYTES", "BYTES", "BYTES"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.INT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.versionsize", field.getFieldId());
		    
		}
		
		{
		    // Folders field: the five-argument facet overload reads the search key itself, with no
		    // "_id" suffix, in folder-or-root format. The web cell is "default" while the SDK
		    // renders FOLDER, and Excel cells are multiline.
		    SearchField field = new SearchField("db_folders");
		    field.setSectionSpecificFieldId("db_folders");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setIndexSortingKey(field.getFieldId()+"_sort");
		    field.setIndexSearchingKey(field.getSectionSpecificFieldId());
		    field.setFacetInfo("facet_" + field.getFieldId(), field.getIndexSearchingKey(), SearchFieldFacetConfig.FacetDataType.FOLDERORROOT, SearchFieldFacetConfig.FacetValueFormat.FOLDERORROOT, false);
		    field.setCellDisplayType("default"); 
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.FOLDER); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.FOLDERORROOT(SearchQueryInterpretationModeEnum.DEFAULT));
		    field.setFilterType("folderorroot");
		    field.setRuleType(ConditionType.TEXT, "value");
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildFolderExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_FOLDERNAME"));
		    
		    field.setExcelCellMultiline(true);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(true);
		    field.setSupportsBatchActions(false);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.setSupportsEditing(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.folders", field.getFieldId());
		    
		}
		
		{
		    // Delta compare field: no index keys or facet are set and it is hidden from view
		    // lists, the design panel and labels, yet it still gets an Excel position and a text
		    // criterion with an xdropdown filter. It has no public alias.
		    SearchField field = new SearchField("db_delta_compare");
		    field.setSectionSpecificFieldId("db_delta_compare");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setCellDisplayType("deltacompare");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.DELTA_COMPARE);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
		    field.setFilterType("xdropdown");
		    field.setEditorForFacetPicking("xdropdown"); 

		    field.setRuleType(ConditionType.TEXT, "value");
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DELTA_COMPARE"));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(false);
		    field.setSupportsDesignPanel(false);
		    field.setSupportsLabel(false);
		    field.setSupportsSorting(true);
		    field.freeze();

			fieldsgroup.add(field);
		    
		}
		
		{   
		    // Bare field with only a section set; its id is the one passed to the drilldown group
		    // in addDocumentSearchDocumentFields.
		    SearchField field = new SearchField("docversioninfo");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.freeze();

			fieldsgroup.add(field);
		}
		
		{
			// Action-data field: it has no label or criterion, only a data description built from
			// action tags and the actiontaglatestversion previewer.
			SearchField field = new SearchField("actionsdata");
		    field.setSectionSpecificFieldId("actionsdata");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildActionTagsExample);
			field.addPreviewer("actiontaglatestversion");    
		    
		    field.freeze();

			fieldsgroup.add(field);
		}
		
		//PCM STUFF
		{
			// ElementType, the first PCM-tagged field, is removed by the group filter when no PCM
			// license is present. It declares a ROMD dependency on "textcontent.elementtype",
			// builds keys by prefix as "db_romd_text_ElementType" with facet
			// "facet_db_romd_text_ElementType", and is the only dropdown here with query support
			// on.
			SearchField field = new SearchField("ElementType");
			field.setSectionSpecificFieldId("ElementType");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setFieldTag(SearchFieldGroupTag.PCM);
		    
		    field.addExternalDependencyId(SearchFieldDatabaseReference.ROMD,"textcontent.elementtype");
		    
		    field.setIndexSortingKey("db_romd_text_"+field.getFieldId()+"");
		    field.setIndexSearchingKey("db_romd_text_" + field.getSectionSpecificFieldId());
		   
		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setFacetInfo("facet_db_romd_text_" +field.getFieldId(), SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTELEMENTTYPE, false);
		    field.setCellDisplayType("textcontent_elementtype"); 
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_ELEMENTTYPE); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setSearchCriterionType(SearchCriterionConfig.QUERYDROPDOWN(false, SearchQueryInterpretationModeEnum.NEVER_USE_STARS, false, true));
		    field.setFilterType("xdropdown");
		    field.setEditorForFacetPicking("xdropdown"); 
		    field.setRuleType(ConditionType.ENUM, "value");

		    //DROPDOWN
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(true);
			field.getDropdownConfig().setDropdownValuesDatabaseReference(SearchFieldDatabaseReference.PCM_ELEM_TYPE);
		    // Dynamic entries come from list "listentry_ELEMENT_TYPES"; the column field ids come
		    // from ListValuesSearchInformationProvider, so the column names here must match that
		    // provider's columns.
		    field.getDropdownConfig().addValuesGroup().setDropdownDynamicEntriesValuesListId("listentry_ELEMENT_TYPES", 
		            ListValuesSearchInformationProvider.getFieldIdForColumn("HUMAN_READABLE_FORM"), 
		            ListValuesSearchInformationProvider.getFieldIdForColumn("ELEMENT_TYPES"), 
		            null);
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildPCMElementTypeExample);
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_ELEMENTTYPE"));
		    // A separate filtering label from another bundle is set alongside the normal label;
		    // the other PCM display fields below do the same.
		    field.setLabelForFiltering(new LabelEntry[]{LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHFIELD_DASHGALLERY_TEXTCONTENT_ELEMENTTYPE")});
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(true);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.content.textcontent.elementtype", field.getFieldId());
		}
		
		{
			// Element type color field: same PCM tag and ROMD dependency as ElementType, but no
			// index keys, facet or dropdown values, and it is hidden from view lists and the
			// design panel; it has no alias.
			SearchField field = new SearchField("ElementTypeColor");
			field.setSectionSpecificFieldId("ElementTypeColor"); 
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setFieldTag(SearchFieldGroupTag.PCM);
		    
		    field.addExternalDependencyId(SearchFieldDatabaseReference.ROMD,"textcontent.elementtype");
		   
		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);

		    field.setCellDisplayType("elemtypecolor"); 
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_ELEMENTTYPE_COLOR); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
		    field.setFilterType("xdropdown");
		    field.setEditorForFacetPicking("xdropdown"); 
		    field.setRuleType(ConditionType.TEXT, "value");

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_ELEMENTTYPE_COLOR"));
		    field.setLabelForFiltering(new LabelEntry[]{LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHFIELD_DASHGALLERY_TEXTCONTENT_ELEMENTTYPECOLOR")});
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(false);
		    field.setSupportsDesignPanel(false);
		    field.setSupportsLabel(false);
		    field.setSupportsSorting(true);
		    field.freeze();

			fieldsgroup.add(field);
		}
		
		{
			// Document status field: its ROMD dependency is "textcontent.status", and it is the
			// one field placed in the BASIC_ROMD Excel section, taking the shared counter's next
			// value. The facet passes null as its separate key.
			SearchField field = new SearchField("DocumentStatus");
			field.setSectionSpecificFieldId("DocumentStatus");
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setFieldTag(SearchFieldGroupTag.PCM);
		    
		    field.addExternalDependencyId(SearchFieldDatabaseReference.ROMD,"textcontent.status");
		    field.setIndexSortingKey("db_romd_text_"+field.getFieldId()+"");
		    field.setIndexSearchingKey("db_romd_text_" + field.getSectionSpecificFieldId());
		   
		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_ROMD, ++excelindex);

		    field.setFacetInfo("facet_db_romd_text_" +field.getFieldId(), null, SearchFieldFacetConfig.FacetDataType.STRING, SearchFieldFacetConfig.FacetValueFormat.TEXTCONTENTDOCUMENTSTATUS, false);
		    field.setCellDisplayType("textcontent_docstate");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.TEXTCONTENT_DOCSTATUS); 
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
		    field.setFilterType("dropdown");
		    field.setEditorForFacetPicking("xdropdown"); 
		    field.setRuleType(ConditionType.ENUM, "value");

		    //DROPDOWN
			field.getDropdownConfig().setFilterDropdownMode(SearchFieldDropdownConfig.FilterDropdownMode.ID);
			field.getDropdownConfig().setSupportsQuery(false);
			// The nothing entry is scoped to FILTER, while the draft and signedoff entries are
			// added without scope arguments.
			field.getDropdownConfig().addValuesGroup().addDropdownStaticEntry(SearchFieldDropdownEntry.makeNothingEntry(), 
	    		    		SearchFieldDropdownEntryScope.FILTER).addDropdownStaticEntry(
	    		    				new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("TextContentSearchStrings", "DRAFT"), null, "draft")
	    		    				).addDropdownStaticEntry(
	    		    						new SearchFieldDropdownEntry(LabelEntry.makeTranslatedStringLabelEntry("TextContentSearchStrings", "SIGNED_OFF"), null, "signedoff")
	    		    						);
		    
		    field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildPCMDocumentStatusExample);
		    field.addPreviewer("pcmreadonly_docstatus");
		    
		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_DOCUMENTSTATUS"));
		    field.setLabelForFiltering(new LabelEntry[]{LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHFIELD_DASHGALLERY_TEXTCONTENT_DOCUMENTSTATUS")});
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(true);
		    field.setSupportsDesignPanel(true);
		    field.setSupportsLabel(true);
		    field.setSupportsSorting(true);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.content.textcontent.status", field.getFieldId());
		}
		
		{
			// Operator field: it is not PCM-tagged, so the license filter leaves it in place, and
			// it is published under a text-content alias. makePublic is given the literal id
			// rather than getFieldId(), so the literal must match the constructor argument.
			SearchField field = new SearchField("textcontentoperator");
			field.setFilterType("operator");
			field.setSearchCriterionType(SearchCriterionConfig.OPERATOR);
			field.setDataType(SearchFieldDataType.TEXT);
			field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setSupportsViewList(false);
		    field.setSupportsDesignPanel(false);
		    field.setSupportsLabel(false);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.NONE);

		    field.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "operator"));
		    field.setExcelCellMultiline(false);
		    field.freeze();

			fieldsgroup.add(field);
			fieldsgroup.makePublic("doc.content.textcontent.operator", "textcontentoperator");
		}
		
		{
		    // PCM document name field: its label is a single static space and label support is
		    // off. A discussion configurator and discussionCount previewer are attached, and it
		    // has an Excel position but no alias.
		    LabelEntry[] labelNames = new LabelEntry[] {LabelEntry.makeStaticStringLabelEntry(" ")}; 
			
			SearchField field = new SearchField("db_pcm_doc_name");
			field.setSectionSpecificFieldId("db_pcm_doc_name");
			field.getDataDescription().describe("docversion", field.getSectionSpecificFieldId(), DisplayExampleUtils::buildTextExample);
		    field.setSection(SearchFieldSectionEnum.NORMAL);
		    field.setFieldTag(SearchFieldGroupTag.PCM);
		    field.addExternalDependencyId(SearchFieldDatabaseReference.ROMD,"textcontent.elementtype");
		    field.setLabel(labelNames);
		    field.setCellDisplayType("pcmdocname");
		    field.addConfiguratorType("textcontent_discussion");
		    field.addPreviewer("discussionCount");
		    field.setCellDisplayTypeSDK(SearchFieldSDKRenderType.PCM_DOCNAME);
		    field.setCellDisplayTypeExcel(SearchFieldExcelType.DEFAULT);

		    field.setExcelDisplayOrder(SearchFieldExcelSection.BASIC_DETAILS, ++excelindex);
		    
		    field.setSearchCriterionType(SearchCriterionConfig.TEXT(false, true));
		    field.setExcelCellMultiline(false);
		    field.setDataType(SearchFieldDataType.TEXT);
		    field.setSupportsViewList(false);
		    field.setSupportsDesignPanel(false);
		    field.setSupportsLabel(false);
		    field.setSupportsSorting(true);
		    field.freeze();

			fieldsgroup.add(field);
			
		}
		
		{
		    // Master-text expansion field, limited to the edittable_only scope and editable in
		    // forms only. Beyond the PCM tag it sets a needsPCMLicense display option of "1",
		    // expands by the MASTER_TEXT_LANGUAGE attribute, and takes the look-in-parent option
		    // name from the SearchLayoutOptions setting's XML id.
		    SearchField expandTextsMaster = new SearchField("db_textcontent_expandmastertext");
		    expandTextsMaster.setAvailableInScopes(new String[]{"edittable_only"});
		    expandTextsMaster.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_MASTERTEXT"));
		    expandTextsMaster.setLabelForFiltering(new LabelEntry[]{LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHFIELD_DASHGALLERY_TEXTCONTENT_MASTERTEXT")});
		    expandTextsMaster.setCellDisplayType("textcontent");

		    expandTextsMaster.addConfiguratorType("expand_textcontentlanguages");
		    expandTextsMaster.setDisplayOption("expandattribute", "MASTER_TEXT_LANGUAGE");
		    expandTextsMaster.setDisplayOption("sidebyside", "0");
		    
		    expandTextsMaster.setDisplayOption("errorMessage", "TEXTCONTENTCOLUMN_NOLANGUAGESELECTED");
		    expandTextsMaster.setDisplayOption("needsPCMLicense", "1");
		    expandTextsMaster.setDisplayOption("findinparent_optionname", SearchLayoutOptions.Setting.OPTION_LANGUAGE_LOOK_IN_PARENTCONTEXT_MASTER.getXmlId());
		    expandTextsMaster.addConfiguratorType("textcontent_widgetoptions");

		    expandTextsMaster.setDisplayOption("show_pin_multi_column_tooltip", "1");
		    expandTextsMaster.setDataType(SearchFieldDataType.TEXT);
		    expandTextsMaster.setSupportsLabel(false);
			expandTextsMaster.setSupportsViewList(true);
			expandTextsMaster.setSupportsEditing(true);
			expandTextsMaster.setSupportsEditingFormOnly(true);
			expandTextsMaster.setFieldTag(SearchFieldGroupTag.PCM);
		    expandTextsMaster.freeze();
			
			fieldsgroup.add(expandTextsMaster);
		}
		
		{
		    // Translation-text counterpart of the master field: it differs only in id, labels, the
		    // TRANSLATION_LANGUAGE expand attribute and the
		    // OPTION_LANGUAGE_LOOK_IN_PARENTCONTEXT_TRANSLATON setting, whose name is used here
		    // exactly as the enum spells it.
		    SearchField expandTextsTranslation = new SearchField("db_textcontent_expandtranslationtext");
		    expandTextsTranslation.setAvailableInScopes(new String[]{"edittable_only"});
			expandTextsTranslation.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SEARCHFIELD_DOCUMENT_TEXTCONTENT_TRANSLATIONTEXT"));
			expandTextsTranslation.setLabelForFiltering(new LabelEntry[]{LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHFIELD_DASHGALLERY_TEXTCONTENT_TRANSLATIONTEXT")});
			expandTextsTranslation.setCellDisplayType("textcontent");

			expandTextsTranslation.addConfiguratorType("expand_textcontentlanguages");
			expandTextsTranslation.setDisplayOption("expandattribute", "TRANSLATION_LANGUAGE");
			expandTextsTranslation.setDisplayOption("sidebyside", "0");
		    
			expandTextsTranslation.setDisplayOption("errorMessage", "TEXTCONTENTCOLUMN_NOLANGUAGESELECTED");
			expandTextsTranslation.setDisplayOption("needsPCMLicense", "1");
			expandTextsTranslation.setDisplayOption("findinparent_optionname", SearchLayoutOptions.Setting.OPTION_LANGUAGE_LOOK_IN_PARENTCONTEXT_TRANSLATON.getXmlId());
			expandTextsTranslation.addConfiguratorType("textcontent_widgetoptions");
			
			expandTextsTranslation.setDisplayOption("show_pin_multi_column_tooltip", "1");
		    expandTextsTranslation.setDataType(SearchFieldDataType.TEXT);
		    expandTextsTranslation.setSupportsLabel(false);
			expandTextsTranslation.setSupportsViewList(true);
			expandTextsTranslation.setSupportsEditing(true);
			expandTextsTranslation.setSupportsEditingFormOnly(true);
			expandTextsTranslation.setFieldTag(SearchFieldGroupTag.PCM);
			expandTextsTranslation.freeze();
			
			fieldsgroup.add(expandTextsTranslation);
		}
		
		{
			// PCM data field: the data description passes null as its example builder, and only a
			// pcmmodel previewer and the PCM tag are set.
			SearchField field = new SearchField("db_pcm_data");
			field.addPreviewer("pcmmodel");
		    field.getDataDescription().describe("docversion", "db_pcm_data", null);
		    field.setFieldTag(SearchFieldGroupTag.PCM);
		    field.freeze();

			fieldsgroup.add(field);
		}

		// The group is returned unfrozen as a whole; only the individual fields were frozen.
		return fieldsgroup;
	}

	/**
	 * Builds the "ACTIONS" group in three runs: source actions for add and update flows in
	 * editable tables, then the inline row actions from addInlineActionsToFieldGroup, then table
	 * and cart actions. Most action ids here are the ids the standard action menu mapping refers
	 * to.
	 */
	private static SearchFieldGroup makeActionsFieldGroup() {
		
		StaticSearchFieldGroup actions = new StaticSearchFieldGroup("ACTIONS","FIELDGROUP_DOCSOURCES",true);
		
		{
			// Browse and upload sources differ only in id, label and action type: BUTTON here,
			// DROPZONE in the next block. Both use the SOURCE_UPLOAD config type, the "upload"
			// implementation, the "add" flow and a basicCopy copy type.
			SearchField action = new SearchField("source_add_browse");
			action.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_UPLOAD);
			action.addConfiguratorType("source_upload");
			action.addConfiguratorType("visibility_hasaddperm");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_BROWSE"));
			// The copy type is stored as the enum constant's toString() text; every add source in
			// this group stores the same basicCopy value.
			action.setDisplayOption("copyOperationType", SourceSavedSearchInstanceConfig.CopyOperationType.basicCopy.toString());
		    action.setSupportsLabel(true);
		    action.setActionImpl("upload");
			action.setDisplayOption("flow", "add");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.ADD));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("source_add_upload");
			action.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_UPLOAD);
			action.addConfiguratorType("source_upload");
			action.addConfiguratorType("visibility_hasaddperm");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_UPLOAD"));
			action.setDisplayOption("copyOperationType", SourceSavedSearchInstanceConfig.CopyOperationType.basicCopy.toString());
		    action.setSupportsLabel(true);
		    action.setActionImpl("upload");
			action.setDisplayOption("flow", "add");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.ADD));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.DROPZONE));
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}

		{
			// Saved-search source: it sets operationCopy "1" in addition to the basicCopy type,
			// and shows as a button.
			SearchField action = new SearchField("source_add_savedsearch");
			action.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_SAVEDSEARCH);
			action.addConfiguratorType("source_savedsearch");
			action.addConfiguratorType("visibility_hasaddperm");
			action.setDisplayOption("operationCopy", "1");
			action.setDisplayOption("copyOperationType", SourceSavedSearchInstanceConfig.CopyOperationType.basicCopy.toString());
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_SAVEDSEARCH"));
		    action.setSupportsLabel(true);
		    action.setActionImpl("savedsearch");
			action.setDisplayOption("flow", "add");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.ADD));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON)); 
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}
		
		{
			// Document-template source: the "type" option "AnyDocTemplate" is passed along with
			// the add flow.
			SearchField action = new SearchField("source_document_templates");
			action.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_DOCUMENTTEMPLATES);
			action.addConfiguratorType("source_documenttemplates");
			action.addConfiguratorType("visibility_hasaddperm");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_DOCUMENTTEMPLATES"));
		    action.setSupportsLabel(true);
		    action.setActionImpl("documenttemplates");
			action.setDisplayOption("flow", "add");
			action.setDisplayOption("type", "AnyDocTemplate");
			action.setDisplayOption("copyOperationType", SourceSavedSearchInstanceConfig.CopyOperationType.basicCopy.toString());
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.ADD));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON)); 
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}
		
		{
			// Drag-and-drop from saved search: it uses operation "copy" instead of operationCopy,
			// as a dropzone.
			SearchField action = new SearchField("source_add_savedsearch_dragdrop");
			action.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_DROPFROMSAVEDSEARCH);
			action.addConfiguratorType("source_savedsearch_dragdrop");
			action.addConfiguratorType("visibility_hasaddperm");
			action.setDisplayOption("operation", "copy");
			action.setDisplayOption("copyOperationType", SourceSavedSearchInstanceConfig.CopyOperationType.basicCopy.toString());
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_SAVEDSEARCH_DRAGDROP"));
		    action.setSupportsLabel(true);
		    action.setActionImpl("savedsearch_dragdrop");
			action.setDisplayOption("flow", "add");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.ADD));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.DROPZONE));
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}
		
		{
			// Remaining add source in the same shape as the other buttons, with its own config
			// type, configurator and implementation name.
			SearchField action = new SearchField("source_dam");
			action.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_DAM);
			action.addConfiguratorType("source_dam");
			action.addConfiguratorType("visibility_hasaddperm");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_DAM"));
			action.setDisplayOption("copyOperationType", SourceSavedSearchInstanceConfig.CopyOperationType.basicCopy.toString());
		    action.setSupportsLabel(true);
		    action.setActionImpl("dam");
			action.setDisplayOption("flow", "add");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.ADD));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}

		{
			// Upload new version as a styled icon button in UPDATE context: its tags list holds
			// "doc_islatest", stored as a string list under the "tags" display option, the same
			// key every inline action below uses.
			SearchField action = new SearchField("source_upload_new_version");
			action.setIcon("icon-WCR_Actions-Upload12");
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
			action.addConfiguratorType("source_uploadnewversion");
			action.addConfiguratorType("visibility_requires_not_forced_readonly");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_UPLOADNEWVERSION"));
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_islatest"));
		    action.setSupportsLabel(true);
		    action.setActionImpl("upload");
			action.setDisplayOption("flow", "update");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}
		
		{
			// Dropzone variant of upload new version: it shares the icon, tags, upload
			// implementation and update flow, sets the SOURCE_UPLOAD config type that the button
			// variant does not, and has no button styling configurators.
			SearchField action = new SearchField("source_upload_new_version_dropzone");
			action.setIcon("icon-WCR_Actions-Upload12"); 
			action.addConfiguratorType("source_uploadnewversion"); 
			action.addConfiguratorType("visibility_requires_not_forced_readonly"); 
			action.setInstanceConfigDataType(SearchInstanceConfigDataTypeEnum.SOURCE_UPLOAD);
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_UPLOADNEWVERSION"));
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_islatest"));
		    action.setActionImpl("upload");  
			action.setDisplayOption("flow", "update");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.DROPZONE));
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}

		{
			// Remove action: it is tagged "not_created", uses the source_remove_doc implementation
			// and adds a remove-from-docref configurator.
			SearchField action = new SearchField("source_remove");
			action.setIcon("icon-WCR_Remove12");
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
			action.addConfiguratorType("action_removefromdocref");
			action.addConfiguratorType("visibility_requires_not_forced_readonly"); 
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_REMOVE"));
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("not_created"));
		    action.setSupportsLabel(true);
		    action.setActionImpl("source_remove_doc");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}
		
		{
			// Update-to-latest action with three tags: created, doc_isnotlatest and
			// type_caneditparentattributes.
			SearchField action = new SearchField("source_update_latest");
			action.setIcon("icon-WCR_Actions-CurrentVersion12");
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
			action.addConfiguratorType("visibility_requires_not_forced_readonly");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_UPDATE_LATEST"));
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("created", "doc_isnotlatest", "type_caneditparentattributes"));
		    action.setSupportsLabel(true);
		    action.setActionImpl("source_update_latest");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setAvailableInScopes(new String[]{"edittable_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}
		
		{
			// Duplicate is the one source action scoped to "docref_only" instead of
			// "edittable_only"; its tags are can_duplicate and type_caneditparentattributes.
			SearchField action = new SearchField("source_duplicate");
			action.setIcon("icon-WCR_Duplicate");
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype"); 
			action.addConfiguratorType("visibility_requires_not_forced_readonly"); 
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "SOURCE_DUPLICATE"));
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("can_duplicate", "type_caneditparentattributes"));
		    action.setSupportsLabel(true);
		    action.setActionImpl("source_duplicate");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setAvailableInScopes(new String[]{"docref_only"});
			action.setSupportsEditingFormOnly(true);
		    actions.add(action);
		}
		
		// Passing false adds both create-task actions at the end of the inline run; the task
		// search would pass true to leave them out.
		addInlineActionsToFieldGroup(actions, false);
		
		//TABLE ACTIONS
		{
			// Table actions share TABLE context, button type, LARGE iconlabel styling and a
			// minimum selection of "1". Compare is the exception with "2", so it needs at least
			// two selected rows to meet its minimum.
			SearchField action = new SearchField("actionbulk_view_and_annotate");
			action.setIcon("icon-WCR_Actions-View12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "DOCDETAILSVIEWANNOTATE_TAG"));
			action.addConfiguratorType("actionbtn_styling");
			action.setDisplayOption("style", "iconlabel_style");
			action.setDisplayOption("btnstyle", "LARGE");
			action.setDisplayOption("menuitemactionselectionmin", "1");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setActionImpl("view_and_annotate");
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("actionbulk_compare");
			action.setIcon("icon-WCR_Actions-Compare12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "DOCDETAILSVIEWCOMPARE_TAG"));
			action.addConfiguratorType("actionbtn_styling");
			action.setDisplayOption("style", "iconlabel_style");
			action.setDisplayOption("btnstyle", "LARGE");
			action.setDisplayOption("menuitemactionselectionmin", "2");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setActionImpl("compare");
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("actionbulk_download");
			action.setIcon("icon-WCR_Actions-Download12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "DOWNLOAD"));
			action.addConfiguratorType("actionbtn_styling");
			action.setDisplayOption("style", "iconlabel_style");
			action.setDisplayOption("btnstyle", "LARGE");
			action.setDisplayOption("menuitemactionselectionmin", "1");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setActionImpl("download");
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("actionbulk_add_to_cart");
			action.setIcon("icon-WCR_Actions-Cart12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "ADDTOCART_TAG"));
			action.addConfiguratorType("actionbtn_styling");
			action.setDisplayOption("style", "iconlabel_style");
			action.setDisplayOption("btnstyle", "LARGE");
			action.setDisplayOption("menuitemactionselectionmin", "1");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setActionImpl("add_to_cart");
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("actionbulk_send_download_link");
			action.setIcon("icon-WCR_Actions-Mail-DlLink12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCH_LAYOUT_DOC_OPS_MAIL_DOWNLOAD_LINK"));
			action.addConfiguratorType("actionbtn_styling");
			action.setDisplayOption("style", "iconlabel_style");
			action.setDisplayOption("btnstyle", "LARGE");
			action.setDisplayOption("menuitemactionselectionmin", "1");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			// The download-link table action carries the same download-link visibility
			// configurator as the inline mail-download action.
			action.addConfiguratorType("visibility_requiredownloadlinkgeneration");
		    action.setActionImpl("send_download_link");
		    actions.add(action);
		}
		
		{
			// Change attribute category runs through the generic "editaction" implementation, with
			// type "documents" and operation "setAttributeCategory" as options.
			SearchField action = new SearchField("actionbulk_changeattrcat");
			action.setIcon("icon-WCR_Actions-Attr12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CHANGE_ATTR_CAT"));
			action.setDisplayOption("type", "documents");
			action.setDisplayOption("operation", "setAttributeCategory");
			action.addConfiguratorType("actionbtn_styling");
			action.setDisplayOption("style", "iconlabel_style");
			action.setDisplayOption("btnstyle", "LARGE");
			action.setDisplayOption("menuitemactionselectionmin", "1");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.TABLE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
		    action.setActionImpl("editaction");
		    actions.add(action);
		}
		
		{
			// Create-project action: it sets no context or action type, only the PM-only
			// visibility and create-project configurators; the cart action at the end shares its
			// implementation.
			SearchField action = new SearchField("actionbulk_create_project_from_documents");
			action.setIcon("icon-WCR_Actions-CreateProject12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CREATEPROJECTFROMSELECTED"));
			action.addConfiguratorType("visibility_pmonly");
			action.addConfiguratorType("action_createprojectfromdocs");
		    action.setActionImpl("create_project_from_documents");
		    actions.add(action);
		}
		
		{
			// Set-description action has no label; its expandcolumnfieldid "db_description" links
			// it to the description field, which names this action as its batch action.
			SearchField action = new SearchField("actionbulk_setdescription");
			action.setIcon("icon-WCR_Actions-Rename12");
			action.addConfiguratorType("expand_editactions");
			action.setDisplayOption("expandcolumnfieldid", "db_description");
		    action.setActionImpl("editaction");
		    actions.add(action);
		}
		
		{
			// Set-attribute action expands columns by the prefix "db_attr_0" instead of a single
			// field id; like set-description it uses "editaction".
			SearchField action = new SearchField("actionbulk_setattribute");
			action.setIcon("icon-WCR_Actions-Attr12");
			action.addConfiguratorType("expand_editactions");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SACT_setAttribute"));
			action.setDisplayOption("expandcolumnprefix", "db_attr_0");
		    action.setActionImpl("editaction");
		    actions.add(action);
		}
		
		{
			// Custom table actions carry only an implementation name, and workflow start also
			// passes "docversionid" as the item id name.
			SearchField action = new SearchField("actionbulk_custom_startworkflow");
			action.setDisplayOption("itemidname", "docversionid");
		    action.setActionImpl("custom_startworkflow");
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("actionbulk_custom_runjavascript_table");
		    action.setActionImpl("custom_runjavascript_table");
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("actionbulk_custom_assistedqa");
		    action.setActionImpl("custom_assistedqa");
		    actions.add(action);
		}
		
		{
			// Cart counterpart of the create-project action: same icon, configurators and
			// implementation; it is the single entry of the CART menu mapping.
			SearchField action = new SearchField("actioncart_create_project_from_cart");
			action.setIcon("icon-WCR_Actions-CreateProject12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "CREATE_PROJ_FROM_CART"));
			action.addConfiguratorType("visibility_pmonly");
			action.addConfiguratorType("action_createprojectfromdocs");
		    action.setActionImpl("create_project_from_documents");
		    actions.add(action);
		}

		return actions;
	}
	
	/**
	 * Adds the inline actions single button actions
	 * 
	 * @param actions the field group to add to
	 * @param isForTaskSearch true if a task search requests this action group, false otherwise
	 */
	public static void addInlineActionsToFieldGroup(StaticSearchFieldGroup actions, boolean isForTaskSearch) {

		{
			// Inline approve button: inline actions share UPDATE context, BUTTON type, SMALL_FILL
			// icon styling and label support, and differ by icon, label, tags and implementation.
			// Approve, reject and comment carry the tags doc_userCanApprove and created, and
			// approve and reject also set a color option.
			SearchField action = new SearchField("action_docop_approve");
			action.setIcon("icon-WCR_Actions-Appr12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_APPROVE"));
			action.setDisplayOption("color", "#5cb85c");
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_userCanApprove", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_approve"); 
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON)); 
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_docop_reject");
			action.setIcon("icon-WCR_Actions-Reject12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_REJECT"));
			action.setDisplayOption("color", "#d9534f");
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_userCanApprove", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_reject"); 
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON)); 
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_docop_comment");
			action.setIcon("icon-WCR_Actions-Comment12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_APPROVALCOMMENT"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_userCanApprove", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_comment"); 
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON)); 
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			// 3D view is tagged doc_has3Dview as well as doc_notURL and created.
			SearchField action = new SearchField("action_docop_view3D");
			action.setIcon("icon-WCR_Actions-3D12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_VIEW3D"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_has3Dview", "doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_view3D");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_docop_view");
			action.setIcon("icon-WCR_Actions-View12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_VIEW"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_view");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			// Open-review action: it shares view's tags and styling; its label key is its only
			// difference in kind.
			SearchField action = new SearchField("action_docop_openreview");
			action.setIcon("icon-WCR_Dash-Preview");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "OPEN_FONTO_REVIEW"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_openreview");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			// The acad open action adds an open-type tag ahead of doc_notURL and created.
			SearchField action = new SearchField("action_docop_openacad");
			action.setIcon("icon-WCR_Actions-ACAD12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_OPENINACAD"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_hasArtiosCADOpenType", "doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_openacad");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_docop_download");
			action.setIcon("icon-WCR_Actions-Download12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_DOWNLOAD"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_download");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			// Show-attributes is one of four inline actions scoped to "search_only" and
			// "dashboard_only", the others being upload version, rename and delete; the remaining
			// inline actions set no scope here.
			SearchField action = new SearchField("action_docop_showattrs");
			action.setIcon("icon-WCR_Actions-Attr12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_SHOWATTR"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_showattrs");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    action.setAvailableInScopes(new String[]{"search_only", "dashboard_only"});
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_docop_viewapprovalinfo");
			action.setIcon("icon-WCR_Actions-Info12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_VIEWAPPROVALINFO"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_viewapprovalinfo");
		    action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			// Mail-download adds the download-link visibility configurator, used by the matching
			// table action too.
			SearchField action = new SearchField("action_docop_maildownload");
			action.setIcon("icon-WCR_Actions-Mail-DlLink12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_MAILDOWNLOAD"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
			action.addConfiguratorType("visibility_requiredownloadlinkgeneration");
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_maildownload");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_docop_maillinkto");
			action.setIcon("icon-WCR_Actions-Mail-Link12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_MAILLINKTO"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_maillinkto"); 
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			// Upload new version has the longest tag list: not locked by the current user, project
			// can upload, doc_notURL and created.
			SearchField action = new SearchField("action_docop_uploadversion");
			action.setIcon("icon-WCR_Actions-Upload12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_UPLOADNEWVERSION"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notLockedByCurrentUser", "proj_projectCanUpload", "doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_uploadversion");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    action.setAvailableInScopes(new String[]{"search_only", "dashboard_only"});
		    actions.add(action);
		}
		
		{
			// Lock requires doc_notLocked along with doc_notURL and created.
			SearchField action = new SearchField("action_docop_lockdocument");
			action.setIcon("icon-WCR_Actions-Lock12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_LOCKDOCUMENT"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "doc_notLocked", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_lockdocument"); 
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON)); 
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_docop_renamedocument");
			action.setIcon("icon-WCR_Actions-Rename12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_RENAMEDOC"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_renamedocument");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    action.setAvailableInScopes(new String[]{"search_only", "dashboard_only"});
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_docop_addtocart");
			action.setIcon("icon-WCR_Actions-Cart12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_ADDTOCART"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_addtocart");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    actions.add(action);
		}
		
		{
			// Delete carries four tags: doc_canDelete, doc_notURL, doc_notLocked and created.
			SearchField action = new SearchField("action_docop_deletedoc");
			action.setIcon("icon-WCR_Actions-Delete12");
			action.setLabel(LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", "ACTION_DELETEDOC"));
			action.setDisplayOption("btnstyle", "SMALL_FILL");
			action.setDisplayOption("style", "icon_style");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_canDelete", "doc_notURL", "doc_notLocked", "created"));
			action.addConfiguratorType("actionbtn_styling");
			action.addConfiguratorType("actionbtn_buttontype");
		    action.setActionImpl("docop_deletedoc");
			action.setActionContexts(Arrays.asList(SearchFieldActionContext.UPDATE));
			action.setActionTypes(Arrays.asList(SearchFieldActionType.BUTTON));
			action.setSupportsLabel(true);
		    action.setAvailableInScopes(new String[]{"search_only", "dashboard_only"});
		    actions.add(action);
		}
		
		{
			// The three custom inline actions have a static empty label, tags doc_notURL and
			// created, and no icon, context or action type. Their ids match the menu mapping
			// entries whose visibility option is opt_custom.
			SearchField action = new SearchField("action_custom_createtask_inline");
			action.setLabel(LabelEntry.makeStaticStringLabelEntry(""));
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
		    action.setActionImpl("custom_createtask_inline");
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_custom_startworkflow");
			action.setLabel(LabelEntry.makeStaticStringLabelEntry(""));
			action.setDisplayOption("itemidname", "docversionid");
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
		    action.setActionImpl("custom_startworkflow");
		    actions.add(action);
		}
		
		{
			SearchField action = new SearchField("action_custom_runjavascript_inline");
			action.setLabel(LabelEntry.makeStaticStringLabelEntry(""));
			ValueDataUtils.setStringListValue(action.getDisplayOptions(), "tags", Arrays.asList("doc_notURL", "created"));
		    action.setActionImpl("custom_runjavascript_inline");
		    actions.add(action);
		}
		
		// The run-script action comes from its own builder and is added whatever isForTaskSearch
		// is.
		SearchField runScriptSearchField = InlineActionRunScript.build();
	    
	    actions.add(runScriptSearchField);
		
		// With isForTaskSearch false both CreateTaskAction.build(false) and build(true) are added,
		// in that order; with true neither is added.
		if (!isForTaskSearch) {
			SearchField createTaskSearchField = CreateTaskAction.build(false);
			
			actions.add(createTaskSearchField);
			}
			
		if (!isForTaskSearch) {
			SearchField createTaskSearchField = CreateTaskAction.build(true);
			actions.add(createTaskSearchField);
			}
		
	}

	/**
	 * Marks this provider's results as documents.
	 */
	@Override
	public SearchInformationTypeEnum getInformationType() {
		return SearchInformationTypeEnum.DOCUMENTS;
	}

	/**
	 * Returns the id of the approval status field built in the criteria group.
	 */
	@Override
	public String getDefaultSelectedFacetId() {
		return "db_approval_status";
	}

	/**
	 * Default search: a public SDK search shows only the db_name column, and any other search
	 * shows db_name, db_description and db_projects. Both sort by db_name. db_projects is also the
	 * id returned by getExtraInfoFieldId.
	 */
	@Override
	public SearchSetupInformation getDefaultSearch(boolean isPublicSDKSearch) {
		SearchSetupInformation setup = new SearchSetupInformation(getTypeID());
		setup.addDisplayColumn("db_name");
		if (!isPublicSDKSearch) {
		    setup.addDisplayColumn("db_description");
		    setup.addDisplayColumn("db_projects");
		}
		setup.addSorting("db_name");
		return setup;
	}

	/**
	 * Keyword searches use the shared default adaptation unchanged.
	 */
	@Override
	public void adaptAsKeywordSearch(SearchSetupInformation keywordsetup, String keywords) {
		CommonSearchFieldGroupUtil.adaptAsKeywordSearchDefault(keywordsetup, keywords);
	}
	
	/**
	 * Places the mapping between the standard documents actions and their menu
	 *
	 * @return the standar mapping
	 */
	public static Map<ActionMenuType, StandardActionGroup> getMenuBuilderActionsMappingDoc(){
		Map<ActionMenuType, StandardActionGroup> standardActions = new HashMap<>();
		// Builds a new map on each call, so a caller can change its copy without affecting others.
		// Each StandardActionEntry pairs an action field id from makeActionsFieldGroup with a
		// builtin name, or a custom kind such as "javascript", and the layout option that controls
		// its visibility. The inline group has 20 entries, the last three custom ones sharing
		// opt_custom.
		StandardActionGroup standardActionGroup;
		
		// Standard inline actions id, its builtin name & its option for visibility
		standardActionGroup = new StandardActionGroup("DOC_SEARCHRESULTS_ITEM_ACTIONS",
		        new StandardActionEntry("action_docop_approve", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_APPROVE", "opt_approve"),
				new StandardActionEntry("action_docop_reject", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_REJECT", "opt_reject"),
				new StandardActionEntry("action_docop_comment", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_COMMENT", "opt_comment"),
				new StandardActionEntry("action_docop_view3D", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_VIEW3D", "opt_view3D"),
				new StandardActionEntry("action_docop_view", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_VIEW", "opt_view"),
		        new StandardActionEntry("action_docop_openreview", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_OPENREVIEW", "opt_openreview"),
				new StandardActionEntry("action_docop_openacad", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_OPENACAD", "opt_acad"),
				new StandardActionEntry("action_docop_download", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_DOWNLOAD", "opt_download"),
				new StandardActionEntry("action_docop_showattrs", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_ATTR", "opt_attr"),
				new StandardActionEntry("action_docop_viewapprovalinfo", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_VIEWAPPR", "opt_apprinfo"),
				new StandardActionEntry("action_docop_maildownload", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_DOWNLOADLINK", "opt_mailsecuredownload"),
				new StandardActionEntry("action_docop_maillinkto", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_MAILLINK", "opt_maillinkto"),
				new StandardActionEntry("action_docop_uploadversion", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_UPLOADVER", "opt_newversion"),
				new StandardActionEntry("action_docop_lockdocument", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_LOCK", "opt_lock"),
				new StandardActionEntry("action_docop_renamedocument", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_RENAME", "opt_rename"),
				new StandardActionEntry("action_docop_addtocart", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_ADDTOCART", "opt_addtocart"),
				new StandardActionEntry("action_docop_deletedoc", "builtin:DOC_SEARCHRESULTS_ITEM_ACTION_DELETE", "opt_delete"),
				new StandardActionEntry("action_custom_createtask_inline", "create_task", "opt_custom"),
				new StandardActionEntry("action_custom_startworkflow","start_workflow", "opt_custom"),
				new StandardActionEntry("action_custom_runjavascript_inline", "javascript", "opt_custom")
		);
		// The INLINE entries are stored first; the TABLE group with 12 entries and the CART group
		// follow in the same map.
		standardActions.put(ActionMenuType.INLINE, standardActionGroup);

		// Standard list actions id, its builtin name & its option for visibility
		standardActions.put(ActionMenuType.TABLE, new StandardActionGroup("DOC_SEARCHRESULTS_LIST_ACTIONS",
				new StandardActionEntry("actionbulk_view_and_annotate", "builtin:DOC_SEARCHRESULTS_ACTION_VIEWANDANNOTATE", "chkbox_tableaction_doc_viewannotate"),
				new StandardActionEntry("actionbulk_compare", "builtin:DOC_SEARCHRESULTS_ACTION_COMPAREDOCUMENTS", "chkbox_tableaction_comparedocs"),
				new StandardActionEntry("actionbulk_download", "builtin:DOC_SEARCHRESULTS_ACTION_DOWNLOAD", "chkbox_tableaction_downloaddocs"),
				new StandardActionEntry("actionbulk_add_to_cart", "builtin:DOC_SEARCHRESULTS_ACTION_ADDTOCART", "chkbox_tableaction_addtocart"),
				new StandardActionEntry("actionbulk_send_download_link", "builtin:DOC_SEARCHRESULTS_ACTION_DOWNLOADLINK", "chkbox_MailMultipleDownloadLink"),
				new StandardActionEntry("actionbulk_changeattrcat", "builtin:DOC_SEARCHRESULTS_ACTION_CHANGEATTR", "chkbox_ChangeAttributeCategory"),
				new StandardActionEntry("actionbulk_create_project_from_documents", "builtin:DOC_SEARCHRESULTS_ACTION_CREATEPROJECT", "chkbox_CreateProject"),
				new StandardActionEntry("actionbulk_custom_startworkflow","start_workflow", "opt_custom"),
				new StandardActionEntry("actionbulk_custom_runjavascript_table", "javascript", "opt_custom"),
				new StandardActionEntry("actionbulk_custom_assistedqa","assistedqa", "opt_custom"),
				new StandardActionEntry("actionbulk_setdescription", "builtin:DOC_SEARCHRESULTS_ACTION_SETDOCDESCRIPTION", "chkbox_tableedititems"),
				new StandardActionEntry("actionbulk_setattribute", "builtin:DOC_SEARCHRESULTS_ACTION_SETATTR", "chkbox_tableedititems")
				
		));

		// Standard cart actions id, its builtin name & its option for visibility
		standardActions.put(ActionMenuType.CART, new StandardActionGroup(
			new StandardActionEntry("actioncart_create_project_from_cart", null, "chkbox_CreateProject")
		));
		
		// The returned map holds exactly three keys: INLINE, TABLE and CART. The CART group uses
		// the constructor without a group name, and its one entry has a null builtin name.
		return standardActions;
	}
	
	/**
	 * Delegates to the static builder, so every call yields a freshly built mapping.
	 */
	@Override
	public Map<ActionMenuType, StandardActionGroup> getStandardActionMenuMapping() {
		return getMenuBuilderActionsMappingDoc();
	}

	@Override
	public void disableAllDefaultActions(SearchSetupInformation setup) {
	}
	
	/**
	 * The extra-info field is db_projects, the same id added as a default display column for
	 * non-SDK searches.
	 */
	@Override
	public String getExtraInfoFieldId() {
		return "db_projects";
	}

}

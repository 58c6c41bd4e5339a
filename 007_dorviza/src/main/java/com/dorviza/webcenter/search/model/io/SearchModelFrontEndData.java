/*
 * Gathers everything the search frontend needs for one search section and turns it into JSON:
 * field metadata, the search setup, result display styles, action menus, user and site
 * preferences, unit conversions and result rows. The constructor seeds the field list with fixed
 * fields, processSetupInformation adds the fields the setup uses, and loadAdditionalInfo loads the
 * language, menus, conversions and preferences from the session. write and writeMap then read that
 * state, so they should run last. An instance built for extra fields only serves
 * writeExtraFieldsOnly, which returns just the field metadata. The map from information type to
 * base page is static and shared by all instances.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.bom.BOMDetailsUtils;
import com.dorviza.webcenter.cache.ConversionCache;
import com.dorviza.webcenter.cache.PCMLicenseCache;
import com.dorviza.webcenter.cache.SiteDefaultsCache;
import com.dorviza.webcenter.cache.StructuredContentCache;
import com.dorviza.webcenter.cache.WcTaskLicenseCache;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.jsp.ApprovalMgr;
import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.JSPDocXMLWriter;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ProfileMgr;
import com.dorviza.webcenter.jsp.SiteSecuritySettingsMgr;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.context.io.SectionContextJsonIO;
import com.dorviza.webcenter.search.fields.FacetIdData;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRowUtils;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;
import com.dorviza.webcenter.search.model.instanceconfig.types.DashboardResultLayoutInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.servlets.AvatarStreamer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XmlDomWriter;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;
import com.dorviza.webcenter.tablebuilder.ActionMenuUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

/**
 * Container to write all search related data to the frontend
 */
public class SearchModelFrontEndData {

	/**
	 * Field ids the constructor always offers for transfer, whether or not the setup uses them; an
	 * id the provider cannot resolve is skipped.
	 */
	private static final String[] FIXEDFIELDS = {"thumbnail","db_facet","db_empty","db_available","checkbox","db_actions","drilldown","dashboard", "actionsdata"};
	
	/**
	 * Static and shared by every instance: information type name to base page name, built once by
	 * the first writeMap that gets past loadAdditionalInfo, then reused.
	 */
	private static Map<String, String> infobasepagemapping = null;

	/**
	 * Besides being serialized, it is changed by writeMap: design panel items are sorted and label
	 * items get their translations.
	 */
	SearchSetupInformation searchSetup;
	SearchInformationProviderFactory factory;
	/**
	 * Provider for this section; addTransferInformationFor and the field lookups use it directly,
	 * so most paths need it non-null.
	 */
	SearchInformationProvider info;
	
	/**
	 * When true, the constructor adds no fixed fields, loadAdditionalInfo stops after loading the
	 * language, write throws, and only writeExtraFieldsOnly is allowed.
	 */
	boolean loadExtraFieldsOnly;
	
	/**
	 * Serialized under "context" in the results JSON when non-null, even without result data.
	 */
	SectionContext context;

	// LOADED IF NEEDED
	Iterable<Conversion> unitConversions = new ArrayList<Conversion>();
	/**
	 * String-valued preferences, mostly "1"/"0" flags, filled by loadAdditionalInfo and sent whole
	 * as "prefs".
	 */
	Map<String, String> wcrSettings = new HashMap<>();
	/**
	 * Starts as metric and switches to imperial only when the loaded "units" setting equals
	 * "imperial".
	 */
	SearchFieldUnit.UseLocation userPreferenceUnit = SearchFieldUnit.UseLocation.UNIT_USER_METRIC;
	String generalPreferenceDateAttrsShowTime = "";
	/**
	 * Gates the provider, field, menu, conversion and preference sections of writeMap; set by
	 * loadAdditionalInfo.
	 */
	boolean loadAdditionalInfoCalled = false;


	/**
	 * Base field ids already queued, so every field is written once even if several of its
	 * instances are added.
	 */
	Set<String> fieldsToWriteIdSet = new HashSet<String>();
	/**
	 * Fields to serialize, in the order they were first added; getFieldsJSON walks this list.
	 */
	List<SearchField> fieldsToWrite = new ArrayList<SearchField>();
	
	/**
	 * Null until loadAdditionalInfo runs with a provider; writeMap iterates it when writing
	 * actions.
	 */
	List<ActionMenu> actionMenus;

	/**
	 * Optional; when set, writeMap emits ids, hit counts, row data and additional field data.
	 */
	SearchResultsData resultsData = null;

	/**
	 * Language key used by every translation; stays null until loadLanguage or loadAdditionalInfo
	 * has run.
	 */
	String langKey = null;

	/***
	 * 
	 * @param factory info provider factory containing the information providers
	 * @param info info provider for this specific section
	 * @param searchSetup current search setup
	 * @param context currently set search context data
	 */
	public SearchModelFrontEndData(SearchInformationProviderFactory factory, SearchInformationProvider info, SearchSetupInformation searchSetup, SectionContext context) {
		// Full mode: fixed fields are seeded and all write paths except writeExtraFieldsOnly are
		// open.
		this(factory, info, searchSetup, context, false);
	}
	
	public SearchModelFrontEndData(SearchInformationProviderFactory factory, SearchInformationProvider info, SearchSetupInformation searchSetup, SectionContext context, boolean loadExtraFieldsOnly) {
		this.searchSetup = searchSetup;
		this.factory = factory;
		this.info = info;
		this.context = context;
		
		this.loadExtraFieldsOnly = loadExtraFieldsOnly;
		
	
		// With a null provider or in extra-fields-only mode the list starts empty.
		if (!loadExtraFieldsOnly && info!=null) {
			// Add fixed fields
			for (String fieldid : FIXEDFIELDS) {
				// Ids missing from this provider return null and are passed over.
				SearchField f = info.getFields().findFieldInformationByFieldId(fieldid);
				if (f!=null) {
					addTransferInformationFor(f);
				}
			}
			
			// Add extra info field id (always add regardless of usage)
			SearchField f = info.getFields().findFieldInformationByFieldId(info.getExtraInfoFieldId());
			// The extra info field is queued even when the setup never references it.
			if (f!=null) {
				addTransferInformationFor(f);
			}
		}
	}
	
	/**
	 * Splits the field id into base id and instance number and queues the base field once;
	 * re-adding the same field or another instance of it does nothing. The stored object is looked
	 * up again by base id, so the metadata sent describes the base field, not the instance passed
	 * in.
	 */
	public void addTransferInformationFor(SearchField field) {
		Pair<String, Integer> instanceIdSplit = info.getFields().splitFieldInstanceIdString(field.getFieldId());
		if (!fieldsToWriteIdSet.contains(instanceIdSplit.getLeft())) {
			fieldsToWriteIdSet.add(instanceIdSplit.getLeft());
			fieldsToWrite.add(info.getFields().findFieldInformationByFieldId(instanceIdSplit.getLeft()));
		}
	}
	
	/**
	 * Queues every field SearchModelUtils reports as used by the setup; call before writing so
	 * those fields appear under "fields".
	 */
	public void processSetupInformation() {
		List<SearchField> usedSearchFields = SearchModelUtils.collectUsedSearchFields(info, searchSetup);
		for (SearchField field : usedSearchFields) {
			addTransferInformationFor(field);
		}
	}

	/**
	 * Stored only; read by writeMap.
	 */
	public void setSearchResultsData(SearchResultsData resultsData) {
		this.resultsData = resultsData;
	}
	
	/**
	 * Builds a menu with the group's builder action id and one entry per standard action in array
	 * order. Each entry keeps its toggle option under "menuitemvisibilitytoggle".
	 */
	private ActionMenu toActionMenu(ActionMenuType key, SearchInformationProvider.StandardActionGroup group) {
		ActionMenu menu = new ActionMenu(key, group.menuBuilderActionId);
		SearchInformationProvider.StandardActionEntry[] actions = group.actionEntries;
		for (SearchInformationProvider.StandardActionEntry action : actions) {
			String actionFieldId = action.actionFieldId;
			String actionMenuId = action.menuBuilderActionId;
			ActionMenuEntry menuEntry = new ActionMenuEntry(actionMenuId, actionFieldId);
			menuEntry.addActionConfig("menuitemvisibilitytoggle", action.actionToggleOption);
			menu.add(menuEntry);
		}
		return menu;
	}

	/**
	 * The language loads first because the menu translation below needs langKey. The flag is set
	 * before the extra-fields-only return, so that mode still counts as loaded.
	 */
	public void loadAdditionalInfo(HttpSession session, HttpServletResponse response, HttpServletRequest request, ServletContext servletApplication) throws IOException {
		
		loadLanguage(session);
		
		this.loadAdditionalInfoCalled = true;
		
		if (this.loadExtraFieldsOnly) {
			// Skip this menu stuff
			return;
		}
		
		if (info!=null) {
			// Each menu type in the provider's mapping yields a processed menu and, when the type
			// names a plain counterpart, a second plain menu from the same action group.
			Map<ActionMenuType, SearchInformationProvider.StandardActionGroup> standardActions = info.getStandardActionMenuMapping();
			
			List<ActionMenu> actionMenusToProcess = new ArrayList<ActionMenu>();
			List<ActionMenu> actionMenusToPlain = new ArrayList<ActionMenu>();
			
			for (java.util.Map.Entry<ActionMenuType, SearchInformationProvider.StandardActionGroup> entry : standardActions.entrySet()) {
				ActionMenu actionMenu = toActionMenu(entry.getKey(), entry.getValue());
				for (ActionMenuEntry e : actionMenu.entries) {
					// Only processed menus get icon color style and an empty color; plain copies
					// keep only the toggle config.
					e.addActionConfig("menuitemcolorstyle", "icon");
					e.addActionConfig("menuitemcolor", "");
				}
				actionMenusToProcess.add(actionMenu);
				
				ActionMenuType plainKey = entry.getKey().plainKey;
				if (plainKey!=null) {
					// Plain copies are built fresh from the group and never go through the menu
					// XML step below.
					actionMenusToPlain.add(toActionMenu(plainKey, entry.getValue()));
				}
			}
			
			actionMenus = new ArrayList<ActionMenu>();
			
			// The user's menu XML is applied with "*" to the processed menus only, before they are
			// combined with the plain ones.
			ActionMenuUtils.applyActionMenuXml(LoginMgr.getLoginMgr(session).getMenuXML(), actionMenusToProcess, "*");
			// Order in the list: all processed menus first, then all plain ones, which is the
			// order they are written in.
			actionMenus.addAll(actionMenusToProcess);
			actionMenus.addAll(actionMenusToPlain);
	
			// Pre-translate menu items
			for (ActionMenu actionMenu : actionMenus) {
				// Each entry gets "menuitemlabel" from the translation of its "menuitemlabeltag"
				// config value; "displayName" is set only when the entry has a "displayNameI18n"
				// value.
				for (ActionMenuEntry searchActionMenuEntry : actionMenu.entries) {
					// Translate
					searchActionMenuEntry.addActionConfig("menuitemlabel", 
						LanguageMgr.getStr(langKey, (String) searchActionMenuEntry.getActionConfig().get("menuitemlabeltag")));
					
					if (searchActionMenuEntry.getActionConfig().containsKey("displayNameI18n")) {
						String i18nlabel = (String) searchActionMenuEntry.getActionConfig().get("displayNameI18n");
						searchActionMenuEntry.getActionConfig().put(
							"displayName", LanguageMgr.resolveCustomizableLabel(langKey, i18nlabel));
					}
				}
			}
		}
		
		
		// Replaces the default empty list; writeMap emits each conversion plus its reverse.
		this.unitConversions = ConversionCache.getInstance().getDBObjectsCache(response, session);
		
		// Load wcr settings
		wcrSettings.put("units", LoginMgr.getLoginMgr(session).getUserUnits(session));

		// Admins count as user creators too, so canCreateUser is "1" for them whatever
		// isUserCreator returns.
		boolean isAdmin = LoginMgr.getLoginMgr(session).isAdmin();
		wcrSettings.put("admin",isAdmin ? "1" : "0");
		boolean isPm = LoginMgr.getLoginMgr(session).isManager();
		wcrSettings.put("pm",isPm ? "1" : "0");		
		wcrSettings.put("canCreateUser", (LoginMgr.getLoginMgr(session).isUserCreator() || isAdmin) ?"1":"0");
		
		wcrSettings.put("userID", LoginMgr.getLoginMgr(session).getLoginUserID());
		wcrSettings.put("userName", LoginMgr.getLoginMgr(session).getUserName());
		wcrSettings.put("userFirstName", LoginMgr.getLoginMgr(session).getFirstName());
		wcrSettings.put("userLastName", LoginMgr.getLoginMgr(session).getLastName());
		wcrSettings.put("isUserProjectCreator",LoginMgr.getLoginMgr(session).isProjectCreator() ? "1" : "0");		
		wcrSettings.put("userDelegateID", LoginMgr.getLoginMgr(session).getDelegateID());
		
		// The avatar URL key is set only when the streamer returns a value; otherwise "avatarurl"
		// is absent from the preferences.
		AvatarStreamer.getUserStreamURL(session, LoginMgr.getLoginMgr(session).getLoginUserID()).ifPresent(streamUrl -> wcrSettings.put("avatarurl", streamUrl));

		// An absent menu_file request parameter becomes an empty string, not a missing key.
		wcrSettings.put("menu_file_url",request.getParameter("menu_file")!=null ? request.getParameter("menu_file") : "" );
		wcrSettings.put("date_render_type",ProfileMgr.getInstance().getDefSearchDateAttrsShowTime(session.getServletContext()));
		
		
    // permissions
    boolean pharma_can_force_approve = ProfileMgr.getInstance().getDefPharmaNoForceApproval(servletApplication) != 1;
    // The profile value is a "no force" switch, so 1 turns into "0" here and any other value into
    // "1"; the rejection flag below works the same way.
    wcrSettings.put("pharma_can_force_approve", pharma_can_force_approve ? "1" : "0");
    boolean pharma_can_force_reject = ProfileMgr.getInstance().getDefPharmaNoForceRejection(servletApplication) != 1;
    wcrSettings.put("pharma_can_force_reject", pharma_can_force_reject ? "1" : "0");
    // "1" only when the stored string is exactly "1"; null or any other value gives "0".
    wcrSettings.put("invite_group_default", "1".equals(ProfileMgr.getInstance().getRoleAssignInviteGroupDef(request.getServletContext())) ? "1" : "0");
    wcrSettings.put("has_task_management_license", WcTaskLicenseCache.hasTaskManagementLicense(response, session) ? "1" : "0");
    wcrSettings.put("has_structured_content_license", StructuredContentCache.hasStructuredContentLicense(response, session) ? "1" : "0");
		wcrSettings.put("has_pcm_license", PCMLicenseCache.hasPCMLicense(response, session) ? "1" : "0");
		wcrSettings.put("bom_enabled", BOMDetailsUtils.systemSettingBOMEnabled(response, session) ? "1" : "0");
    wcrSettings.put("hosturl", JSPDocXMLWriter.getHostUrl(request));
    wcrSettings.put("default_duedate_time", ConfigurationMgr.getInstance().getDefaultDueDateTime());
    // Both keys below are read per login id from the profile default bean.
    ProfileDefaultTM profileDefaultMgr = (ProfileDefaultTM) DBTMUtils.findBean(response, session, ProfileDefaultTM.class);
    String reasonsForRejectionListID = profileDefaultMgr.load(LoginMgr.getLoginMgr(session).getLoginID(), "WC_APPROVAL_REASONS_FOR_REJECTION_LIST_ID");
    // Rejection reasons count as enabled only when the stored list id matches the IdGenerator id
    // format; an empty or malformed value gives "0".
    boolean isReasonsForRejectionEnabled = IdGenerator.isIDFormat(reasonsForRejectionListID);
    wcrSettings.put("reasons_for_rejection_enabled", isReasonsForRejectionEnabled ? "1" : "0");
    // The signature settings go in as one JSON string inside this string map, so the frontend must
    // parse it again.
    wcrSettings.put("electronic_signature", ApprovalMgr.getApprovalSignatureSettings(session, response).toJSON().toString());
    String doGetChangeComment = profileDefaultMgr.load(LoginMgr.getLoginMgr(session).getLoginID(), "WC_PHARMA_CONFIGURATIONVERSIONCOMMENT");
		// Falls back to "0" when no comment setting is stored.
		wcrSettings.put("history_version_comment", StringUtils.checkForValue(doGetChangeComment) ? doGetChangeComment : "0");
		CrawlSingletonTM crawlSingleton = (CrawlSingletonTM) DBTMUtils.findBean( response, session, CrawlSingletonTM.class );
		IndexCrawlConfig crawlConfig = crawlSingleton.getCurrentSetting();
	
		// The index flags come from the crawl bean's current configuration.
		wcrSettings.put( "index_deep_docref_data", crawlConfig.isIndexDeepDocumentReferences() ? "1" : "0" );
		wcrSettings.put( "index_livetextindocument", crawlConfig.isIndexDocumentContent() ? "1" : "0" );
		wcrSettings.put( "index_workflowtasks", crawlConfig.isIndexWorkflowTasks() ? "1" : "0" );
		DownloadLinkSettingsConfig docDownloadLinkSettings = SiteSecuritySettingsMgr.getDownloadLinkSettings(servletApplication);
		// Download link generation is "0" when no settings object exists as well as when it
		// forbids links.
		wcrSettings.put( "doc_download_link_generation_allowed", (docDownloadLinkSettings!=null && docDownloadLinkSettings.isDownloadLinkAllowed()) ? "1" : "0" );
		ProfileDefault profileDefault = SiteDefaultsCache.getInstance().getSiteDefaults(response, session);
		wcrSettings.put("approval_restart_filter", profileDefault.getApprovalRestartUponUploadOption());
		wcrSettings.put("approval_allow_docowner_startstop_approval", profileDefault.getApprovalAllowDocOwnerAlwaysStartStopApproval());
		wcrSettings.put("approval_restart_uploader_can_overrule", profileDefault.getApprovalRestartUploaderCanOverrule());

		wcrSettings.put("isTranslationAPIKeySet", StringUtils.checkForValue(profileDefault.getPcmTranslationKey()) ? "1" : "0");
		// Only an exact "0" disables auto-add; a null or any other value is reported as "1".
		wcrSettings.put("isPCMAutoAddEnabled", "0".equals(profileDefault.getPcmAutoAddLang()) ? "0" : "1");

		// Derived from the "units" value stored a few steps earlier, so that put must come first.
		userPreferenceUnit = "imperial".equals(wcrSettings.get("units")) ? SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL : SearchFieldUnit.UseLocation.UNIT_USER_METRIC;		
		generalPreferenceDateAttrsShowTime = ProfileMgr.getInstance().getDefSearchDateAttrsShowTime(session.getServletContext());
	}

	/**
	 * Only sets langKey. In extra-fields-only use, call it directly before writeExtraFieldsOnly,
	 * because loadAdditionalInfo is the only other place that sets it.
	 */
	public void loadLanguage(HttpSession session) {
		langKey = LoginMgr.getLoginMgr(session).getLangKey(session);
	}
	
	/**
	 * Builds one JSON object per queued field, keyed by field id, with short property names;
	 * fields of the same id would overwrite each other, which the id set in
	 * addTransferInformationFor prevents.
	 */
	private JSONObject getFieldsJSON() throws JSONException {
		JSONObject usedfieldsdata = new JSONObject();
		for (SearchField field : fieldsToWrite) {
			JSONObject usedfield = new JSONObject();
			usedfield.put("cell", field.getCellDisplayTypes());
			usedfield.put("ico", field.getIcon());
			usedfield.put("lbl", SearchModelUtils.getTranslatedLabelFor(langKey, field));
			usedfield.put("i18n", LabelEntryEncodingUtil.convertLabelEntriesToString(SearchModelUtils.preTranslatePrivateLabelEntries(langKey, field.getLabel())));
			usedfield.put("filter",field.getFilterType());
			usedfield.put("edf",field.getEditorForFacetPicking());
			usedfield.put("edi",field.getEditorForInlineEditing());
			
			// Rule properties are written only when the field has a rule type.
			if (field.getRuleType()!=null) {
				// Field rule data
				usedfield.put("rulem",field.getRuleType().getMainType());
				usedfield.put("rules",field.getRuleType().getSubType());				
				usedfield.put("rulet",field.getRuleType().toString());
				usedfield.put("rulek",field.getValueKey());
			}
			
			// One object per configurator pair, with its type and scope.
			usedfield.put("fconf", field.getConfiguratorTypes().stream()
				.map(pair -> {
					JSONObject obj = new JSONObject();
					obj.put("type", pair.getLeft());
					obj.put("scope", pair.getRight());
					return obj;
				}).collect(Collectors.toList()));
			
			if (field.getFacetInfo() !=null) {
				SearchFieldFacetConfig facetInfo = field.getFacetInfo();
				
				// One FacetIdData object is reused and changed for every subfacet and variation id
				// built below.
				FacetIdData facetIdData = new FacetIdData(field.getFieldId());
				SearchFieldFacetConfig.SubFacet[] subFacets = facetInfo.getDataType().getSubFacets();
				
				List<String> facetids = new ArrayList<String>();
				// One facet id per subfacet suffix; these ids carry no variation.
				for (SearchFieldFacetConfig.SubFacet subFacet : subFacets) {
					facetIdData.setOptSubFacetSuffix(subFacet.getSubFacetSuffix());
					String facetId = info.getFields().joinFacetIdString(facetIdData);
					facetids.add(facetId);
				}
				
				List<JSONObject> facetvars = new ArrayList<JSONObject>();
				SearchFieldFacetConfig.FacetVariation[] variations = facetInfo.getDataType().getVariations();
				
				// With variations, each gets an id built from its own subfacet suffix and
				// variation id. Both are set on every pass, so nothing carries over between
				// variations.
				if (variations.length>0) {
					for (SearchFieldFacetConfig.FacetVariation facetVariation : variations) {
						facetIdData.setOptSubFacetSuffix(facetVariation.getSubFacet().getSubFacetSuffix());
						facetIdData.setOptVariation(facetVariation.getVariationId());
						String facetId = info.getFields().joinFacetIdString(facetIdData);
						
						JSONObject facetvar = new JSONObject();
						facetvar.put("facetId",facetId);
						facetvar.put("label",LanguageMgr.getStrBundle(langKey, "SharedLabels", facetVariation.getLabelKey()));
						// add facet variation label after field label
						
						LabelEntry[] variationLabel = new LabelEntry[field.getLabel().length+2];
						
						// The variation label is the field label plus two entries, for example a
						// one-entry label becomes three: field label, " - ", variation label.
						for (int i = 0; i < field.getLabel().length; i++) {
							variationLabel[i] = field.getLabel()[i];
						}
						
						variationLabel[variationLabel.length -2] = LabelEntry.makeStaticStringLabelEntry(" - ");
						variationLabel[variationLabel.length -1] = LabelEntry.makeTranslatedStringLabelEntry("SharedLabels", facetVariation.getLabelKey());

						facetvar.put("labeli18n",LabelEntryEncodingUtil.convertLabelEntriesToString(SearchModelUtils.preTranslatePrivateLabelEntries(langKey, variationLabel)));
						
						facetvar.put("type",field.getFacetInfo().getFacetValueType().toString());
						
						facetvars.add(facetvar);
					}
				} else {
					// Without variations, a single entry uses the plain field id and the field's
					// own label.
					JSONObject facetvar = new JSONObject();
					String facetId = field.getFieldId();
					String fieldLabel = SearchModelUtils.getTranslatedLabelFor(langKey, field);
					facetvar.put("facetId",facetId);
					facetvar.put("label",fieldLabel);
					facetvar.put("labeli18n",LabelEntryEncodingUtil.convertLabelEntriesToString(SearchModelUtils.preTranslatePrivateLabelEntries(langKey, field.getLabel())));
					facetvar.put("type",field.getFacetInfo().getFacetValueType().toString());
					facetvars.add(facetvar);
				}
				
				usedfield.put("facetmultiv", field.getFacetInfo().isMultiValued());
				usedfield.put("facetids", new JSONArray(facetids));
				usedfield.put("facetvars", new JSONArray(facetvars));
			}
			
			usedfield.put("sv",field.getSupportsViewList());
			// The batch action is written only for fields that support batch actions.
			boolean hasEditBtn = field.getSupportsBatchActions();
			usedfield.put("sb",hasEditBtn);
			if (hasEditBtn) {
				usedfield.put("ba",field.getBatchAction());
			}
			usedfield.put("sd",field.getSupportsDesignPanel());
			usedfield.put("sl",field.getSupportsLabel());
			usedfield.put("ss",field.getSupportsSorting());
			usedfield.put("se",field.getSupportsEditing());
			usedfield.put("sef", field.getSupportsEditingFormOnly());
			usedfield.put("sr",field.getSupportsRequired());
			usedfield.put("osea",field.getOnlySupportsEditingByAdmin());
			usedfield.put("oseapm",field.getOnlySupportsEditingByAdminOrPm());
			usedfield.put("itype",field.getInstancingType().toString());
			SearchFieldUnit units = field.getUnits();
			// Units are written for all three locations at once: user metric, user imperial and
			// index.
			if (units!=null) {
				JSONObject unitdata = new JSONObject();
				unitdata.put("met", units.getUnit(SearchFieldUnit.UseLocation.UNIT_USER_METRIC));
				unitdata.put("imp", units.getUnit(SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL));
				unitdata.put("luc", units.getUnit(SearchFieldUnit.UseLocation.UNIT_INDEX));
				usedfield.put("unit", unitdata);
			}
			// Value groups are requested with a null argument; each becomes one JSON group, with
			// dynamic and static values only where present.
			List<SearchFieldDropdownConfig.DropdownValuesGroup> valuesGroups = field.getDropdownConfig().getValuesGroups(null);
			List<JSONObject> groups = new ArrayList<JSONObject>();
			for (SearchFieldDropdownConfig.DropdownValuesGroup dropdownGroup : valuesGroups) {
				JSONObject group = new JSONObject();
				group.put("label", LanguageMgr.resolveCustomizableLabel(langKey, dropdownGroup.getCategoryLabel()));
				// Scopes are lowercased and joined with "|", for example scopes whose names are
				// "EDIT" and "FILTER" become "edit|filter".
				group.put("_scope", (Object)Arrays.asList(dropdownGroup.getScope()).stream()
					.map(e -> e.toString().toLowerCase()).collect(Collectors.joining("|")));
				// Dynamic entries
				if (dropdownGroup.getDropdownDynamicEntriesValuesListId() != null) {
					// The dynamic values config is the group's key/value map plus its own joined
					// scope string.
					Pair<Map<String, String>, SearchFieldDropdownEntryScope[]> valuesListId = dropdownGroup.getDropdownDynamicEntriesValuesListId();
					JSONObject dynamicValuesConfig = new JSONObject(valuesListId.getLeft());
					dynamicValuesConfig.put("_scope", (Object) Arrays.asList(valuesListId.getRight()).stream()
						.map(e -> e.toString().toLowerCase()).collect(Collectors.joining("|")));
					
					group.put("dynamicValues", (Object)dynamicValuesConfig);
				}
				// Static entries
				if (dropdownGroup.getDropdownStaticEntries() != null && !dropdownGroup.getDropdownStaticEntries().isEmpty()) {
					List<JSONObject> staticListValsJSONList = new ArrayList<>(dropdownGroup.getDropdownStaticEntries().size());
					for (Pair<SearchFieldDropdownEntry, SearchFieldDropdownEntryScope[]> curStaticListValue : dropdownGroup.getDropdownStaticEntries()) {
						// A static value with no scopes keeps scope null, so valListEntryToJSON
						// adds no "_scope" for it.
						String scope = null;
						if (curStaticListValue.getRight() != null && curStaticListValue.getRight().length > 0) {
							scope = Arrays.asList(curStaticListValue.getRight()).stream()
								.map(e -> e.toString().toLowerCase()).collect(Collectors.joining("|"));
						}
						JSONObject curStaticListValueData = valListEntryToJSON(curStaticListValue.getLeft(), scope);
						staticListValsJSONList.add(curStaticListValueData);
					}
					group.put("staticListValues", staticListValsJSONList);
				}
				groups.add(group);
			}
			// The dropdown groups key is left out when the field has no value groups.
			if (groups.size() > 0) {
				usedfield.put("dropdownGroups", groups);
			}
			// Mode and query support are written only for fields that actually have a dropdown.
			if (field.getDropdownConfig().hasDropdown()) {
				usedfield.put("dropdownmode", field.getDropdownConfig().getFilterDropdownMode().dropdownModeEntryProperty);
				usedfield.put("dropdownsupportsquery", field.getDropdownConfig().isSupportsQuery() ? "1" : "0");
			}
			usedfield.put("type", field.getDataType().getJsName());
			usedfield.put("cnf",ValueDataUtils.toJSON(field.getDisplayOptions()));
			// Insert order and group translation union if found
			SearchFieldGroup fieldgroup = info.getFields().findGroupByFieldId(field.getFieldId());
			// Group label and order are added only when the field belongs to a group.
			if (fieldgroup!=null) {
				usedfield.put("grp",LanguageMgr.getStr(langKey, fieldgroup.getGroupTranslationKey()));
				usedfield.put("grpord",info.getFields().getOrderOfGroup(fieldgroup.getGroupId()));
			}

			usedfield.put("tc", field.getDataType().getColumnClass());
			// The example is filled through a lookup that translates each key with langKey, then
			// flattened.
			if (field.getDataDescription().getDisplayExampleData()!=null) {
				ValueData example = new ValueData();
				field.getDataDescription().getDisplayExampleData().fill(example, key -> LanguageMgr.getStr(langKey, key));
				usedfield.put("example", ValueDataUtils.flatten(example));
			}
			
			// The property-of pair is sent only when property-of has a value.
			if (StringUtils.checkForValue(field.getDataDescription().getPropertyOf())) {
				usedfield.put("ddpo", field.getDataDescription().getPropertyOf());
				usedfield.put("ddpf", field.getDataDescription().getPropertyOwnerSectionSpecificFieldId());
			}
			usedfield.put("edh",field.getHandlerForInlineEditing());
			usedfield.put("prv",field.getPreviewers());
			usedfield.put("ai",field.getActionImpl());
			usedfield.put("scopes",field.getAvailableInScopes());
			
			usedfieldsdata.put(field.getFieldId(), usedfield);
		}
		return usedfieldsdata;
	}

	/**
	 * Works on the result of ValueDataUtils.clone, sets the translated label, adds "_scope" only
	 * for a non-null scope, and converts the result to JSON.
	 */
	private JSONObject valListEntryToJSON(SearchFieldDropdownEntry listValueEntry, String scope) throws JSONException {
		ValueData data = ValueDataUtils.clone(listValueEntry.getData()); 
		data.setValue("label", LanguageMgr.resolveCustomizableLabel(langKey, listValueEntry.getLabel()));
		if (scope != null) {
			data.setValue("_scope", scope);
		}
		return ValueDataUtils.toJSON(data);
	}
	
	/**
	 * Allowed only for instances built in extra-fields-only mode, otherwise IllegalStateException;
	 * the result holds only "fields".
	 */
	public JSONObject writeExtraFieldsOnly() throws JSONException {
		if (!loadExtraFieldsOnly) {
			throw new IllegalStateException();
		}
		JSONObject extraFieldJSONData = new JSONObject();
		extraFieldJSONData.put("fields", getFieldsJSON());
		return extraFieldJSONData;
	}

	/**
	 * Allowed only in full mode. Each writeMap entry becomes a child element of "searchdata" named
	 * by its key, with the JSON text as content.
	 */
	public String write() {
		if (loadExtraFieldsOnly) {
			throw new IllegalStateException();
		}
		XmlDomWriter writer = new XmlDomWriter();
		
		Node xmlRoot = writer.makeNewRootElement("searchdata");
		
		for (java.util.Map.Entry<String, JSONObject> entry : writeMap().entrySet()) {			
			writer.appendNewElement(xmlRoot,entry.getKey(), entry.getValue().toString());
		}
		
		return writer.writeToString(xmlRoot);
	}	
	
	/**
	 * Returns up to three entries: "searchsetupdatajson" when a setup exists, "datajson" always
	 * (empty if neither setup nor loaded info exists) and "resultsjson" when results or a context
	 * exist.
	 */
	public Map<String, JSONObject> writeMap() {
		Map<String, JSONObject> datamap = new HashMap<>();
		
		JSONObject jsonRoot = new JSONObject();
		
		if (searchSetup!=null) {
			try {
				// ORDER THE SETUP ITEMS BASED ON NATURAL ORDER
				Collections.sort(searchSetup.getDesignPanelItems().getList(), new Comparator<SearchDesignPanelItem>() {
					@Override
					public int compare(SearchDesignPanelItem o1, SearchDesignPanelItem o2) {
						return info.getFields().compareNaturalOrder(o1.getFieldId(), o2.getFieldId());
					}				
				});

				// Translate labels (in final order)
				for (SearchLabelItem labelItem : searchSetup.getLabelItems().getList()) {
				  // Null items and items without a label value are skipped.
				  if (labelItem != null && StringUtils.checkForValue(labelItem.getLabel())) {
    				labelItem.setTranslatedLabel(LanguageMgr.resolveCustomizableLabel(langKey, labelItem.getLabel()));
				  }
				}
				// Written after sorting and translating, so the setup JSON reflects both.
				JSONObject searchSetupJSON = SearchModelReadWriteUtil.writeSearchSetupInformationToJson(factory, searchSetup, SearchDataEntryOriginEnum.FRONTEND);
				datamap.put("searchsetupdatajson", searchSetupJSON);
				
				JSONArray resultStyles = new JSONArray();
				
				// Styles are listed in the order the information type supports them.
				SearchDisplayStyleEnum[] supportedDisplayStylesInOrder = info.getInformationType().getSupportedDisplayStylesInOrder();
				for (int i = 0; i < supportedDisplayStylesInOrder.length; i++) {
					SearchDisplayStyleEnum searchDisplayStyleEnum = supportedDisplayStylesInOrder[i];
					JSONObject resultStyleObj = new JSONObject();
					resultStyleObj.put("type", searchDisplayStyleEnum.getStringId());
					resultStyleObj.put("label", searchDisplayStyleEnum.getToggleLabel());
					resultStyleObj.put("icon", searchDisplayStyleEnum.getToggleIcon());
					resultStyleObj.put("alwaysthumb", searchDisplayStyleEnum.getModeAlwaysNeedsThumbnails());
					
					// Check valid
					boolean validLayout = true;
					
					// Focus is enabled only when a "dashboard" field exists and either its
					// instance config is enabled or, with no instance config, its "enabled"
					// display option equals "1".
					if (searchDisplayStyleEnum==SearchDisplayStyleEnum.FOCUS) {
						validLayout = false;
						SearchField focusContent = info.getFields().findFieldInformationByFieldId("dashboard");
						if (focusContent!=null) {
							SearchInstanceConfig focusConfig = searchSetup.getInstancedFieldConfiguration().getFieldInstanceConfiguration("dashboard");
							if (focusConfig!=null) {
								if (((DashboardResultLayoutInstanceConfig)focusConfig).getEnabled()) {
									validLayout = true;
								}
							} else {
								if (!"1".equals(focusContent.getDisplayOption("enabled"))) {
									// NOT ALLOWED
								} else {
									validLayout = true;
								}
							}
						}
					}
					else if (searchDisplayStyleEnum==SearchDisplayStyleEnum.DASHBOARD) {
						validLayout = false; // Disabled for now
					}
							
					// Every style not handled above stays enabled.
					resultStyleObj.put("enabled", validLayout);
					
					resultStyles.put(resultStyleObj);
				}
				
				jsonRoot.put("resultStyles", resultStyles);
				
			} catch (JSONException e) {
				// JSON errors are rethrown unchecked as WebCenterRemoteException.
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}
		
		// Everything in this block depends on state set by loadAdditionalInfo.
		if (loadAdditionalInfoCalled) {
			try {
				if (info!=null) {
					jsonRoot.put("searchtype", info.getTypeID());
					jsonRoot.put("basepagename", info.getBasePageName());
					jsonRoot.put("informationtype", info.getInformationType().toString());
					jsonRoot.put("extrainfofieldid", info.getExtraInfoFieldId());
					if (info.getInformationType().getSearchDefaultDrilldownLabelKey()!=null) {
						jsonRoot.put("defaultDrilldownLabel",LanguageMgr.getStrBundle(langKey, "SearchInputs",info.getInformationType().getSearchDefaultDrilldownLabelKey()));
					}
					
					// Field metadata covers only the queued fields, so processSetupInformation
					// must have run by now to include setup fields.
					jsonRoot.put("fields", getFieldsJSON());

					jsonRoot.put("defaultfacet", info.getDefaultSelectedFacetId());

					JSONObject fieldGroups = new JSONObject();
					for (SearchFieldGroup fieldGroup : info.getFields().getGroupsInOrder()) {
						JSONObject fieldGroupJSON = new JSONObject();
						fieldGroupJSON.put("dashboardBlockLabel", fieldGroup.getDashboardBlockLabel());
						fieldGroupJSON.put("label", LanguageMgr.getStr(langKey, fieldGroup.getGroupTranslationKey()));
						fieldGroups.put(fieldGroup.getGroupId(), fieldGroupJSON);
					}
					jsonRoot.put("fieldGroups", fieldGroups);

					// Write actions
					JSONObject actionmenus = new JSONObject();
					// Each menu is keyed by its type name and lists its entries as field id plus
					// config.
					for (ActionMenu searchActionMenu : actionMenus) {
						JSONArray actions = new JSONArray();
						for (ActionMenuEntry actionMenuEntry : searchActionMenu.entries) {
							JSONObject action = new JSONObject();
							action.put("fieldid",actionMenuEntry.getAction());
							action.put("actionconfig",actionMenuEntry.getActionConfig());
							actions.put(action);
						}
						actionmenus.put(searchActionMenu.type.toString(),actions);
					}
					jsonRoot.put("actions",actionmenus);					
				}

				JSONArray allconversionsdata = new JSONArray();
				// Each conversion is sent both ways; a factor of 2.54 yields a reverse entry with
				// 1/2.54, about 0.3937. A zero factor gives an infinite reverse, which org.json
				// rejects with a JSONException, wrapped below.
				for (Conversion conversion : unitConversions) {
					JSONObject conversionJSON = new JSONObject();
					conversionJSON.put("from", conversion.getFromName());
					conversionJSON.put("to", conversion.getToName());
					conversionJSON.put("factor", conversion.getFactor());
					allconversionsdata.put(conversionJSON);
					
					JSONObject reverseconversionJSON = new JSONObject();
					reverseconversionJSON.put("from", conversion.getToName());
					reverseconversionJSON.put("to", conversion.getFromName());
					reverseconversionJSON.put("factor", 1.0/conversion.getFactor());
					allconversionsdata.put(reverseconversionJSON);
				}
				jsonRoot.put("unitconv", allconversionsdata);
				jsonRoot.put("prefs",new JSONObject(wcrSettings));
				
				// Maps each primary object type's identifying characters to an information type;
				// the first type in enum order that claims a key keeps it.
				Map<String, String> infomapping = new HashMap<>();
				for (SearchInformationTypeEnum type : SearchInformationTypeEnum.values()) {
					for (RFDataObjectTypeEnum objecttype : type.getPrimaryTypes()) {
						if (!infomapping.containsKey(objecttype.getIdentifyingChars())) {
							infomapping.put(objecttype.getIdentifyingChars(), type.toString());
						}
					}
				}
				jsonRoot.put("infomapping", infomapping);
				
				
				// Built only when no map exists yet, then shared by later calls.
				if (infobasepagemapping == null) {

					// Dynamic fill on the first time only
					// onetime setup, concurrent threads building it again is harmless.
					Map<String, String> infobasepagemappingnew = new HashMap<>();
					for (SearchInformationTypeEnum type : SearchInformationTypeEnum.values()) {
						try {
							// A type whose provider cannot be obtained is skipped, so it is absent
							// from the map.
							infobasepagemappingnew.put(type.toString(), factory.getSearchInformationProvider(type).getBasePageName());
						} catch (Exception e) {
							// CANNOT ALWAYS GET INFORMATION, IGNORE
						}
					}
					// Wrapped unmodifiable before publishing, since all instances share it.
					infobasepagemapping = Collections.unmodifiableMap(infobasepagemappingnew);
				}
				
				jsonRoot.put("infobasepagemapping", infobasepagemapping);

			} catch (JSONException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
			}
		}

		datamap.put("datajson", jsonRoot);
		
		// The results JSON exists when result data or a context is present; each adds its own
		// keys.
		if (resultsData!=null || context!=null) {
			JSONObject resultsjson = new JSONObject();
			if (resultsData!=null) {
				// Ids, hit count, start and page count come straight from the search results.
				resultsjson.put("ids", new JSONArray(resultsData.getSearchResults().getTypedResultIds()));
				resultsjson.put("hits", resultsData.getSearchResults().getNumHits());
				resultsjson.put("start", resultsData.getSearchResults().getStartDoc());
				resultsjson.put("count", resultsData.getSearchResults().getNumDocs());
	
				JSONObject resultsdatamap = new JSONObject();
				resultsjson.put("datamap", resultsdatamap);
				// Row data is keyed by the result map's keys, one JSON object per row.
				for (java.util.Map.Entry<String, RFDataRow> entry : resultsData.getRowDisplayInformationList().entrySet()) {
					resultsdatamap.put(entry.getKey(), RFDataRowUtils.toJSON(entry.getValue()));
				}
				try {
				// MIGHT FAIL ON SOME INVALID VALUES...
					Map<String, RFDataValue> additionalFieldData 
						= resultsData.getAdditionalFieldDataMap();
									
					JSONObject fieldDataJson = new JSONObject();
					// Each additional field value is converted with its own toJSON; JSON errors
					// are wrapped like the others.
					for (java.util.Map.Entry<String, RFDataValue> data : additionalFieldData.entrySet()) {
						fieldDataJson.put(data.getKey(), data.getValue().toJSON());
					}
					resultsjson.put("additionaldata", fieldDataJson);
				} catch (JSONException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}							
			}
			
			if (context!=null) {
				// The context is written with SectionContextJsonIO.
				resultsjson.put("context", SectionContextJsonIO.write(context));
			}
			
			datamap.put("resultsjson", resultsjson);
	
		}		
		
		return datamap;
	}
}

/*
 * Collects what a search page's browser code needs and serializes it as JSON: the search setup,
 * field definitions, action menus, user and site settings, unit conversions and, optionally,
 * result rows with their section context. The constructor seeds the field list with fixed fields,
 * and processSetupInformation or addTransferInformationFor add more, each base field once. Call
 * loadAdditionalInfo before writing, because writeMap adds the session-dependent block only after
 * that call has set a flag. write wraps writeMap's JSON objects in an XML document, while
 * writeExtraFieldsOnly returns only the field list and works only in extra-fields mode.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.bom.BOMDetailsUtils;
import com.dorviza.webcenter.cache.ConversionCache;
import com.dorviza.webcenter.cache.DownloadLinkSettingsCache;
import com.dorviza.webcenter.cache.PCMLicenseCache;
import com.dorviza.webcenter.cache.SiteDefaultsCache;
import com.dorviza.webcenter.cache.StructuredContentCache;
import com.dorviza.webcenter.cache.WcTaskLicenseCache;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.jsp.ApprovalMgr;
import com.dorviza.webcenter.jsp.ConfigurationMgr;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.JSPDocXMLWriter;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.jsp.ProfileMgr;
import com.dorviza.webcenter.jsp.ViewerUtils;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApi;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchDisplayStyleEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.context.SectionContext;
import com.dorviza.webcenter.search.context.io.SectionContextJsonIO;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFieldUnit;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchDesignPanelItem;
import com.dorviza.webcenter.search.model.SearchLabelItem;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRowUtils;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.instanceconfig.types.DashboardResultLayoutInstanceConfig;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.search.model.utils.SearchModelUtils;
import com.dorviza.webcenter.search.RenderFWTablesUserPreferencesHandler;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.dashboard.usersettings.DashboardUserSettings;
import com.dorviza.webcenter.servlets.AvatarStreamer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XmlDomWriter;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;
import com.dorviza.webcenter.tablebuilder.ActionMenuUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class SearchModelFrontEndData {
	
	/**
	 * Sorted in place by writeMap; when null, neither the setup JSON nor the result styles are
	 * written.
	 */
	SearchSetupInformation searchSetup;
	/**
	 * Serializes the setup and resolves the base page name of every information type for the
	 * shared mapping.
	 */
	SearchInformationProviderFactory factory;
	/**
	 * When null, the constructor adds no fixed fields, and no action menus, fields or field groups
	 * are written.
	 */
	SearchInformationProvider info;
	/**
	 * Chooses the mode: true allows only writeExtraFieldsOnly, false allows only write.
	 */
	boolean loadExtraFieldsOnly;
	/**
	 * When non-null, a "resultsjson" entry is written even without result data.
	 */
	SectionContext context;

	/**
	 * Stays empty until loadAdditionalInfo replaces it with the cached conversions.
	 */
	Iterable<Conversion> unitConversions = new ArrayList<Conversion>();
	/**
	 * Flat settings map, written as the "preferences" object; boolean flags are stored as "1" or
	 * "0".
	 */
	Map<String,String> wcrSettings = new HashMap<String,String>();
	/**
	 * Derived from the "units" setting at the end of loadAdditionalInfo; metric until then.
	 */
	SearchFieldUnit.UseLocation userPreferenceUnit = SearchFieldUnit.UseLocation.UNIT_USER_METRIC;
	String generalPreferenceDateAttrsShowTime = "";

	/**
	 * Gate read by writeMap: without this call, none of the language, action menu, settings or
	 * mapping data is written.
	 */
	boolean loadAdditionalInfoCalled = false;

	/**
	 * Holds base field ids, so fieldsToWrite gets one entry per base field, in the order of first
	 * addition.
	 */
	Set<String> fieldsToWriteIdSet = new HashSet<String>();
	List<SearchField> fieldsToWrite = new ArrayList<SearchField>();
	/**
	 * Null until loadAdditionalInfo runs with a non-null provider.
	 */
	List<ActionMenu> actionMenus;
	
	SearchResultsData resultsData = null;
	
	/**
	 * Set by loadLanguage; every label lookup in this class uses it.
	 */
	String langKey = null;

	/**
	 * Looked up on construction and sent whenever the provider defines them; ids the provider
	 * lacks are skipped.
	 */
	private static final String[] FIXEDFIELDS=
	{
		"thumbnail",
		"db_facet",
		"db_empty",
		"db_available",
		"checkbox",
		"db_actions",
		"drilldown",
		"dashboard",
		"actionsdata",
		"scripts",
		"uidlinks" };

	public SearchModelFrontEndData(SearchInformationProviderFactory factory, SearchInformationProvider info, SearchSetupInformation searchSetup, SectionContext context)
	{
		this(factory,info,searchSetup,context,false);
	}

	/**
	 * Outside extra-fields mode, seeds the field list with the fixed fields and the provider's
	 * extra info field.
	 */
	public SearchModelFrontEndData(SearchInformationProviderFactory factory, SearchInformationProvider info, SearchSetupInformation searchSetup, SectionContext context, boolean loadExtraFieldsOnly)
	{
		this.searchSetup = searchSetup;
		this.factory = factory;
		this.info = info;
		this.context = context;
		this.loadExtraFieldsOnly = loadExtraFieldsOnly;
		if (!this.loadExtraFieldsOnly && info!=null)
		{
			//normal fields that are always written (SS / Results)
			for (String fieldid : FIXEDFIELDS)
			{
				// Returns null when this information type has no such field, so the field is left
				// out.
				SearchField f = info.getFields().findFieldInformationByFieldId(fieldid);
				if (f!=null)
					addTransferInformationFor(f);
			}

			//extra info field
			SearchField f = info.getFields().findFieldInformationByFieldId(info.getExtraInfoFieldId());
			// The extra info field id comes from the provider; if no field matches it, nothing is
			// added.
			if (f!=null)
				addTransferInformationFor(f);
		}
	}

	/**
	 * Splits the field id into a base id and an instance number and keys on the base id, so two
	 * instances of one field add one entry. The entry stored is looked up again by base id, so the
	 * base definition is written rather than the instance passed in.
	 */
	public void addTransferInformationFor(SearchField field)
	{
		Pair<String,Integer> instanceIdSplit = info.getFields().splitFieldInstanceIdString(field.getFieldId());

		if (!this.fieldsToWriteIdSet.contains(instanceIdSplit.getLeft()))
		{
			this.fieldsToWriteIdSet.add(instanceIdSplit.getLeft());
			fieldsToWrite.add(info.getFields().findFieldInformationByFieldId(instanceIdSplit.getLeft()));
		}

	}

	/**
	 * Adds every field the setup uses; fields already present, including the fixed ones, are not
	 * added twice.
	 */
	public void processSetupInformation()
	{
		List<SearchField> usedSearchFields = SearchModelUtils.collectUsedSearchFields(info, searchSetup);
		for (SearchField field : usedSearchFields)
			addTransferInformationFor(field);
	}

	public void setSearchResultsData(SearchResultsData resultsData)
	{
		// A non-null value makes writeMap write the results block with ids, counts, rows and
		// additional field data.
		this.resultsData = resultsData;
	}

	public SearchResultsData getSearchResultsData()
	{
		return resultsData;
	}

	/** The columns the results were loaded with. */
	public void setLoadedColumns(VisibleColumns loadedColumns)
	{
		this.loadedColumns = loadedColumns;
	}

	/** The user's preferences of the results table (those of the context's tracking identifier are sent). */
	public void setPreloadedPreferences(DashboardUserSettings preloadedPreferences)
	{
		this.preloadedPreferences = preloadedPreferences;
	}

	/**
	 * Builds a new menu on each call, so the plain copy made for a group is a separate object that
	 * later changes to the processed menu do not reach.
	 */
	private ActionMenu toActionMenu(ActionMenuType key, SearchInformationProvider.StandardActionGroup group)
	{
		ActionMenu menu = new ActionMenu(key,group.menuBuilderActionId);
		for (SearchInformationProvider.StandardActionEntry action : group.actionEntries)
		{
			String actionFieldId = action.actionFieldId;
			String actionMenuId =  action.menuBuilderActionId;

			ActionMenuEntry menuEntry = new ActionMenuEntry(actionMenuId, actionFieldId);
			// Each entry keeps its action's toggle option under "menuitemvisibilitytoggle".
			menuEntry.addActionConfig("menuitemvisibilitytoggle", action.actionToggleOption);
			menu.add(menuEntry);
		}
		return menu;
	}

	/**
	 * Loads the language first, so extra-fields mode still has a language key for field labels,
	 * then sets the flag and stops early in that mode. Otherwise it builds the action menus and
	 * fills the settings map from login, profile, license and crawl sources.
	 */
	public void loadAdditionalInfo(HttpSession session, HttpServletResponse response, HttpServletRequest request, ServletContext servletApplication) throws IOException
	{
		final LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
		// get the language
		loadLanguage(session);

		// Set before the early return, so extra-fields mode counts as loaded too.
		loadAdditionalInfoCalled = true;
		if (loadExtraFieldsOnly)
			return;

		// Read once; it feeds the permission entry and three of the settings below.
		DownloadLinkSettingsConfig docDownloadLinkSettings = DownloadLinkSettingsCache.getInstance().getDownloadLinkSettingsConfig();


		if(info != null){
		    /**Action menu map **/

            Map<String,String> permissions = new HashMap<String,String>();
            permissions.put("DOWNLOAD_LINK_ALLOWED", docDownloadLinkSettings.getDownloadLinkPermission());
		    Map<ActionMenuType, SearchInformationProvider.StandardActionGroup> standardActions = info.getStandardActionMenuMapping();

            List<ActionMenu> actionMenusToProcess = new ArrayList<ActionMenu>();
            List<ActionMenu> actionMenusToPlain = new ArrayList<ActionMenu>();
            // Each standard group yields a processed menu and, when its type has a plain key, a
            // second menu built from the same group under that key.
            for (Map.Entry<ActionMenuType, SearchInformationProvider.StandardActionGroup> entry : standardActions.entrySet()) {
                ActionMenu actionMenu = toActionMenu(entry.getKey(), entry.getValue());
                List<ActionMenuEntry> entries = actionMenu.entries; // iterating through entries
                for(ActionMenuEntry e: entries){
                    // setting menuitemcolorstyle
                    e.addActionConfig("menuitemcolorstyle", "icon");
                    e.addActionConfig("menuitemcolor", "");
                }
                actionMenusToProcess.add(actionMenu);

                ActionMenuType plainKey = entry.getKey().plainKey;
                if (plainKey!=null)
                    actionMenusToPlain.add(toActionMenu(plainKey, entry.getValue()));
            }

            // do xml based changes
            actionMenus = new ArrayList<ActionMenu>();
            // Menu XML changes for the login apply to the processed menus only, so the plain
            // copies keep the provider's entries.
            ActionMenuUtils.applyActionMenuXml(loginMgr.getMenuXML(), actionMenusToProcess, "*");
            actionMenus.addAll(actionMenusToProcess);
            actionMenus.addAll(actionMenusToPlain);

            // render the label strings
            for (ActionMenu actionMenu : actionMenus)
            {
                for (ActionMenuEntry searchActionMenuEntry : actionMenu.entries) {
                    // Label comes from the entry's label tag in the current language, which needs
                    // the langKey loaded at the top of this method.
                    searchActionMenuEntry.addActionConfig("menuitemlabel", (LanguageMgr.getStr(langKey, (String) searchActionMenuEntry.getActionConfig().get("menuitemlabeltag"))));
                    // When an entry carries "displayNameI18n", its customizable label in the
                    // current language replaces "displayName".
                    if (searchActionMenuEntry.getActionConfig().containsKey("displayNameI18n")) {
                      String i18nlabel = (String) searchActionMenuEntry.getActionConfig().get("displayNameI18n");
                      searchActionMenuEntry.getActionConfig().put("displayName", LanguageMgr.resolveCustomizableLabel(langKey, i18nlabel));
                    }
                }
            }

           }

		//unit conversions
		unitConversions = ConversionCache.getInstance().getDBObjectsCache(response,session);

		// Static, so it is fetched through the render framework bean with the first caller's login
		// id and then shared by all later instances.
		if (serverTimezone == null)
		{
			final RenderFrameworkDataApi rfApi = DBTMUtils.findBean(response,session,RenderFrameworkDataApi.class);
			serverTimezone = rfApi.getServerTimezone(loginMgr.getLoginID());
		}
		wcrSettings.put("serverTimezone",serverTimezone);

		// Read back below to choose the unit location.
		wcrSettings.put("units",loginMgr.getUserUnits(session));

		boolean isAdmin = loginMgr.isAdmin();
		wcrSettings.put("admin",isAdmin ? "1" : "0");

		wcrSettings.put("saved_search_admin_right", ((loginMgr.isAdminForRight(FlexibleAdminRight.SEARCH)) ? "1": "0"));

		boolean isPm = loginMgr.isManager();
		wcrSettings.put("pm",isPm ? "1" : "0");

		// Admins get "1" even when they are not user creators.
		wcrSettings.put("canCreateUser", (loginMgr.isUserCreator() || isAdmin) ? "1" : "0");

		wcrSettings.put("userID", loginMgr.getLoginUserID());
		wcrSettings.put("userName", loginMgr.getUserName());
		wcrSettings.put("userFirstName", loginMgr.getFirstName());
		wcrSettings.put("userLastName", loginMgr.getLastName());
		wcrSettings.put("isUserProjectCreator", loginMgr.isProjectCreator() ? "1" : "0");
		wcrSettings.put("userDelegateID", loginMgr.getDelegateID());
		// Set only when a stream URL exists; otherwise the key is absent from the settings.
		AvatarStreamer.getUserStreamURL(session, loginMgr.getLoginUserID()).ifPresent(streamUrl -> wcrSettings.put("avatarurl", streamUrl));
		wcrSettings.put("viewerQuality", ViewerUtils.getViewQuality(session));
		// Empty string when the request has no "menu_file" parameter.
		wcrSettings.put("menu_file_url", (request.getParameter("menu_file") != null ? request.getParameter("menu_file") : ""));
		// Same profile value that is stored in generalPreferenceDateAttrsShowTime at the end.
		wcrSettings.put("date_render_type", ProfileMgr.getInstance().getDefSearchDateAttrsShowTime(session.getServletContext()));

		// custom options used in the new search
		boolean pharma_can_force_approve = ProfileMgr.getInstance().getDefPharmaNoForceApproval(servletApplication) != 1;
		wcrSettings.put("pharma_can_force_approve", pharma_can_force_approve ? "1" : "0");

		boolean pharma_can_force_reject = ProfileMgr.getInstance().getDefPharmaNoForceRejection(servletApplication) != 1;
		wcrSettings.put("pharma_can_force_reject", pharma_can_force_reject ? "1" : "0");

		// "1" only when the stored default is exactly "1".
		wcrSettings.put("invite_group_default", ("1".equals(ProfileMgr.getInstance().getRoleAssignInviteGroupDef(request.getServletContext()))) ? "1" : "0");
		wcrSettings.put("has_task_management_license", (WcTaskLicenseCache.hasTaskManagementLicense(response,session) ? "1" : "0"));
		wcrSettings.put("has_structured_content_license", (StructuredContentCache.hasStructuredContentLicense(response,session)? "1" : "0"));
		wcrSettings.put("has_pcm_license", (PCMLicenseCache.hasPCMLicense(response,session)? "1" : "0"));
		wcrSettings.put("bom_enabled", (BOMDetailsUtils.systemSettingBOMEnabled(response,session)? "1" : "0"));
		wcrSettings.put("hosturl", JSPDocXMLWriter.getHostUrl(request));
		wcrSettings.put("default_duedate_time", ConfigurationMgr.getInstance().getDefaultDueDateTime());
		ProfileDefaultTM profileDefaultMgr = DBTMUtils.findBean(response, session, ProfileDefaultTM.class);
		String reasonsForRejectionListID = profileDefaultMgr.load(loginMgr.getLoginID(), "WC_APPROVAL_REASONS_FOR_REJECTION_LIST_ID");
		// Enabled only when the stored rejection list value has the ID format; an empty or
		// free-text value gives "0".
		boolean isReasonsForRejectionEnabled = IdGenerator.isIDFormat(reasonsForRejectionListID);
		wcrSettings.put("reasons_for_rejection_enabled", isReasonsForRejectionEnabled? "1" : "0");
		wcrSettings.put("electronic_signature", ApprovalMgr.getApprovalSignatureSettings(session, response).toJSON().toString());
		final String doGetChangeComment = profileDefaultMgr.load(loginMgr.getLoginID(),"WC_PHARMA_CONFIGURATIONVERSIONCOMMENT");
		// Falls back to "0" when the profile has no value.
		wcrSettings.put("history_version_comment", StringUtils.checkForValue( doGetChangeComment) ? doGetChangeComment : "0");
		CrawlSingletonTM crawlSingleton = DBTMUtils.findBean(response, session, CrawlSingletonTM.class);
		// The three index flags reflect the crawl configuration that is current at this call.
		IndexCrawlConfig crawlConfig = crawlSingleton.getCurrentSetting();
		wcrSettings.put("index_deep_docref_data", crawlConfig.isIndexDeepDocumentReferences() ? "1" : "0");
		wcrSettings.put("index_livetextindocument", crawlConfig.isIndexDocumentContent() ? "1" : "0");
		wcrSettings.put("index_workflowtasks", crawlConfig.isIndexWorkflowTasks() ? "1" : "0");
		// Both download link flags are "1" only when settings exist and the matching link type is
		// allowed.
		wcrSettings.put("doc_download_link_generation_allowed", ((docDownloadLinkSettings != null) && docDownloadLinkSettings.isDownloadLinkAllowed()) ? "1" : "0");
		wcrSettings.put("doc_secure_download_link_generation_allowed", ((docDownloadLinkSettings != null) && docDownloadLinkSettings.isSecureDownloadLinkAllowed()) ? "1" : "0");
		// Validity in days, sent as a decimal string.
		wcrSettings.put("default_link_validity_duration_in_days", Integer.toString(docDownloadLinkSettings.getValidityDurationInDays()));
		final ProfileDefault profileDefault = SiteDefaultsCache.getInstance().getSiteDefaults(response, session);
		wcrSettings.put("approval_restart_filter", profileDefault.getApprovalRestartUponUploadOption());
		wcrSettings.put("approval_allow_docowner_startstop_approval", profileDefault.getApprovalAllowDocOwnerAlwaysStartStopApproval());
		wcrSettings.put("approval_restart_uploader_can_overrule", profileDefault.getApprovalRestartUploaderCanOverrule());
		wcrSettings.put("isTranslationAPIKeySet", StringUtils.checkForValue(profileDefault.getPcmTranslationKey())? "1" : "0");
		// "0" only when the stored value is exactly "0"; any other value gives "1".
		wcrSettings.put("isPCMAutoAddEnabled", ("0".equals(profileDefault.getPcmAutoAddLang()) ? "0" : "1"));

		// Imperial only when "units" is exactly "imperial"; any other value, or none, gives
		// metric.
		userPreferenceUnit = ("imperial".equals(wcrSettings.get("units")) ? SearchFieldUnit.UseLocation.UNIT_USER_IMPERIAL : SearchFieldUnit.UseLocation.UNIT_USER_METRIC);
		generalPreferenceDateAttrsShowTime = ProfileMgr.getInstance().getDefSearchDateAttrsShowTime(session.getServletContext());
	}
	
	/**
	 * Reads the language key through the login manager; this call alone is enough before
	 * writeExtraFieldsOnly.
	 */
	public void loadLanguage(HttpSession session) {
		langKey = LoginMgr.getLoginMgr(session).getLangKey(session);
	}

	/**
	 * Static, filled by the first loadAdditionalInfo call and reused by all instances after that.
	 */
	private static String serverTimezone;
	/**
	 * When set, its visible field ids go into "loadedcolumns", but only if the results block is
	 * written.
	 */
	private VisibleColumns loadedColumns;
	private DashboardUserSettings preloadedPreferences;

	/**
	 * One JSON entry per collected field, in the order the fields were first added, with labels in
	 * langKey.
	 */
	private JSONArray getFieldsJSON() throws JSONException
	{
		JSONArray	usedfieldsdata = new JSONArray();
		for (SearchField field : fieldsToWrite)
		{
			usedfieldsdata.put(FieldToJsonUtil.toJson(langKey,info, field));
		}
		return usedfieldsdata;
	}
	
	/**
	 * Allowed only in extra-fields mode, where it is the sole writer; it returns just the "fields"
	 * array.
	 */
	public JSONObject writeExtraFieldsOnly() throws JSONException
	{
		if (!loadExtraFieldsOnly)
			throw new IllegalStateException();
		
		JSONObject extraFieldJSONData = new JSONObject();
		
		extraFieldJSONData.put("fields", getFieldsJSON());
		
		return extraFieldJSONData;
	}

	/**
	 * Allowed only in normal mode; each writeMap key becomes a child of "searchdata" whose text is
	 * that object's JSON string, in HashMap iteration order.
	 */
	public String write()
	{
		if (loadExtraFieldsOnly)
			throw new IllegalStateException();

		XmlDomWriter writer = new XmlDomWriter();
		Node xmlRoot = writer.makeNewRootElement("searchdata");
		//xml return for form-element values

		for (Map.Entry<String, JSONObject> entry : writeMap().entrySet()) {
			writer.appendNewElement(xmlRoot, entry.getKey(), entry.getValue().toString());
		}

		return writer.writeToString(xmlRoot);
	}
	
	/**
	 * Built on the first write after loadAdditionalInfo and shared, unmodifiable, by all later
	 * instances.
	 */
	private static Map<String,String> infobasepagemapping;//cache of information type to basepage names

	/**
	 * Always writes "datajson", and adds "searchsetupdatajson" when a setup exists and
	 * "resultsjson" when result data or a context exists. JSON errors are rethrown as
	 * WebCenterRemoteException.
	 */
	public Map<String, JSONObject> writeMap()
	{
		Map<String, JSONObject> datamap = new HashMap<String, JSONObject>();

		JSONObject jsonRoot = new JSONObject();

		if ( searchSetup != null )
		{
			try
			{
				// order design panel items in same logical order as they appear on the searchscreen
				Collections.sort(searchSetup.getDesignPanelItems().getList(),new Comparator<SearchDesignPanelItem>()
				{
					@Override
					public int compare(SearchDesignPanelItem o1, SearchDesignPanelItem o2)
					{
						// Orders design panel items by the provider's natural field order, so the
						// front end gets them in the order the search screen shows them.
						return info.getFields().compareNaturalOrder(o1.getFieldId(), o2.getFieldId());
					}
				});
				// Translated labels are set on the setup's label items before the setup is
				// serialized below; null items and empty labels are skipped.
				for (SearchLabelItem labelItem : searchSetup.getLabelItems().getList()){
					if(labelItem != null && StringUtils.checkForValue(labelItem.getLabel()))
						labelItem.setTranslatedLabel(LanguageMgr.resolveCustomizableLabel(langKey, labelItem.getLabel()));
				}
				// setup information data
				JSONObject searchSetupJSON = SearchModelReadWriteUtil.writeSearchSetupInformationToJson(factory, this.searchSetup, SearchDataEntryOriginEnum.FRONTEND);
				datamap.put("searchsetupdatajson", searchSetupJSON);

				//result styles
				JSONArray resultStyles = new JSONArray();
				// One style object per supported style, in the provider's order, each with an
				// "enabled" flag.
				SearchDisplayStyleEnum[] supportedDisplayStylesInOrder = info.getInformationType().getSupportedDisplayStylesInOrder();
				for (int i = 0; i < supportedDisplayStylesInOrder.length; i++)
				{
					SearchDisplayStyleEnum searchDisplayStyleEnum = supportedDisplayStylesInOrder[i];
					JSONObject resultStyleObj = new JSONObject();
					resultStyleObj.put("type",searchDisplayStyleEnum.getStringId());
					resultStyleObj.put("label", searchDisplayStyleEnum.getToggleLabel());
					resultStyleObj.put("icon",searchDisplayStyleEnum.getToggleIcon());
					resultStyleObj.put("alwaysthumb",searchDisplayStyleEnum.getModeAlwaysNeedsThumbnails());
					boolean validLayout = true;
					
					// FOCUS is enabled only when the "dashboard" field exists and either its
					// instance config is enabled or, with no instance config, its "enabled"
					// display option is "1". For example, an instance config set to disabled gives
					// false even if the display option is "1".
					if (searchDisplayStyleEnum == SearchDisplayStyleEnum.FOCUS)
					{
						validLayout = false;
						//disabled for focus field not present or false.
						SearchField focusContent = info.getFields().findFieldInformationByFieldId("dashboard");
						if (focusContent!=null)
						{
							// The cast below requires the "dashboard" instance config to be a
							// DashboardResultLayoutInstanceConfig.
							SearchInstanceConfig focusConfig = searchSetup.getInstancedFieldConfiguration().getFieldInstanceConfiguration("dashboard");
							
							if (focusConfig!=null)
							{
								if (((DashboardResultLayoutInstanceConfig)focusConfig).getEnabled())
									validLayout = true;
							}
							else if ("1".equals(focusContent.getDisplayOption("enabled")))
								validLayout = true;
						}
					}
					else if (searchDisplayStyleEnum == SearchDisplayStyleEnum.DASHBOARD)
					{
						// dashboard result style is always disabled
						validLayout = false;
					}
					
					
					
					resultStyleObj.put("enabled",validLayout);
					resultStyles.put(resultStyleObj);
				}
				jsonRoot.put("resultStyles", resultStyles);

			}
			catch (JSONException e)
			{
				// wrap as a runtime exception
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
			}
		}

		// Everything in this block depends on data loaded in loadAdditionalInfo.
		if (loadAdditionalInfoCalled)
		{
			try
			{
				if(info != null){
					// The base page name serves as the id.
					jsonRoot.put("id", info.getBasePageName());
					jsonRoot.put("informationType", info.getInformationType().toString());

					JSONObject custom = new JSONObject();
					jsonRoot.put("customData", custom);
					// A default drilldown label is sent only when the information type defines a
					// key for one.
					if(info.getInformationType().getSearchDefaultDrilldownLabelKey() != null) {
					  custom.put("defaultDrilldownLabel", LanguageMgr.getStrBundle(langKey, "SearchInputs", info.getInformationType().getSearchDefaultDrilldownLabelKey()));
					}
					custom.put("defaultfacet", info.getDefaultSelectedFacetId());
					custom.put("extrainfofieldid", info.getExtraInfoFieldId());
					// action menu map
					// storing the actions for actions menu
					JSONObject actionmenus = new JSONObject();
					// Keyed by menu type name; each entry lists the action field id and its whole
					// config map.
					for (ActionMenu searchActionMenu : actionMenus) {
						JSONArray actions = new JSONArray();
						for (ActionMenuEntry actionMenuEntry : searchActionMenu.entries) {
							JSONObject action = new JSONObject();
							action.put("fieldid", actionMenuEntry.getAction());
							action.put("actionconfig", actionMenuEntry.getActionConfig());
							actions.put(action);
						}
						actionmenus.put(searchActionMenu.type.toString(), actions);
					}
					custom.put("standardActions", actionmenus);
					
					//custom fields (subset depending on custom or standard)
					jsonRoot.put("fields", getFieldsJSON());

					JSONArray fieldGroups = new JSONArray();
					// Groups in provider order, with translated labels.
					for (SearchFieldGroup fieldGroup : info.getFields().getGroupsInOrder())
					{
						JSONObject fieldGroupJSON = new JSONObject();
						fieldGroupJSON.put("dashboardBlockLabel",fieldGroup.getDashboardBlockLabel());
						fieldGroupJSON.put("label", LanguageMgr.getStr(langKey, fieldGroup.getGroupTranslationKey()));
						fieldGroupJSON.put("id", fieldGroup.getGroupId());
						fieldGroups.put(fieldGroupJSON);
					}
					jsonRoot.put("fieldGroups", fieldGroups);
				}

				//unit conversions
				JSONArray allconversionsdata = new JSONArray();
				// Each conversion is written twice, forward and reversed with the reciprocal
				// factor: a factor of 1000 also yields 0.001 the other way. A zero factor gives an
				// infinite reciprocal, which org.json rejects with a JSONException.
				for (Conversion conversion : unitConversions)
				{
					JSONObject conversionJSON = new JSONObject();
					conversionJSON.put("from", conversion.getFromName());
					conversionJSON.put("to", conversion.getToName());
					conversionJSON.put("factor", conversion.getFactor());
					allconversionsdata.put(conversionJSON);

					JSONObject reverseconversionJSON = new JSONObject();
					reverseconversionJSON.put("from", conversion.getToName());
					reverseconversionJSON.put("to", conversion.getFromName());
					reverseconversionJSON.put("factor", 1.0 / conversion.getFactor());
					allconversionsdata.put(reverseconversionJSON);
				}
				jsonRoot.put("unitConversions", allconversionsdata);

				//setup options
				JSONObject availableSetupOptions = new JSONObject();
				// Every layout setting is listed with its type; only STRING and BOOLEAN settings
				// carry a default, and a BOOLEAN default is true only for "1".
				for (SearchLayoutOptions.Setting setting : SearchLayoutOptions.Setting.values())
				{
					JSONObject settingObj = new JSONObject();
					SearchLayoutOptions.Setting.DataType dataType = setting.getDataType();
					settingObj.put("type", dataType.toString());
					if (dataType == SearchLayoutOptions.Setting.DataType.STRING)
					{
						String defaultValue = setting.getDefaultValue();
						settingObj.put("defaultValue",defaultValue);
					}
					else if (dataType == SearchLayoutOptions.Setting.DataType.BOOLEAN)
					{
						boolean defaultValue = setting.getDefaultValue().equals("1");
						settingObj.put("defaultValue",defaultValue);
					}
					availableSetupOptions.put(setting.getXmlId(), settingObj);
				}
				jsonRoot.put("availableSetupOptions",availableSetupOptions);

				//search preferences wcr
				jsonRoot.put("preferences",new JSONObject(wcrSettings));

				//map of object type identifying chars to information type names
				Map<String,String> infomapping = new HashMap<String,String>();
				// For each identifying char string, the first information type in declaration
				// order that claims it wins; the three fixed entries below are written after the
				// loop and replace any existing key.
				for (SearchInformationTypeEnum type : SearchInformationTypeEnum.values())
				{
					for (RFDataObjectTypeEnum objecttype : type.getPrimaryTypes())
					{
						if (!infomapping.containsKey(objecttype.getIdentifyingChars()))
						{
							infomapping.put(objecttype.getIdentifyingChars(), type.toString());
						}
					}
				}
				infomapping.put("l", "LOCATION");
				infomapping.put("lg", "LANGUAGE");
				infomapping.put("xx", "CUSTOM");
				jsonRoot.put("infoMapping",infomapping);

				//map of information type name to base page names
				if (infobasepagemapping == null)
				{
					// Types whose provider lookup throws are left out instead of failing the
					// write; the result is built with this instance's factory.
					Map<String,String> infobasepagemappingnew = new HashMap<String,String>();
					for (SearchInformationTypeEnum type : SearchInformationTypeEnum.values())
					{
						try {
							infobasepagemappingnew.put(type.toString(),factory.getSearchInformationProvider(type).getBasePageName());
						} catch (Exception e) {
							//ignore -- information type not setup
						}
					}
					infobasepagemapping = Collections.unmodifiableMap(infobasepagemappingnew);
				}
				jsonRoot.put("infoMappingTypeId",infobasepagemapping);
			}
			catch (JSONException e)
			{
				// wrap as a runtime exception
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
			}
		}

		// Always present; it is an empty object when there is no setup and loadAdditionalInfo was
		// not called.
		datamap.put("datajson", jsonRoot);
		
		if (resultsData!=null || context!=null)
		{
			JSONObject resultsjson = new JSONObject();
			
			if (resultsData!=null)
			{
				// Result ids with hit total, start offset and page count, as reported by the
				// search results.
				resultsjson.put("uids", new JSONArray(resultsData.getSearchResults().getTypedResultIds()));
				resultsjson.put("hits", resultsData.getSearchResults().getNumHits());
				resultsjson.put("start", resultsData.getSearchResults().getStartDoc());
				resultsjson.put("count", resultsData.getSearchResults().getNumDocs());
				resultsjson.put("error", resultsData.getError());
				
				JSONObject resultsdatamap = new JSONObject();
				resultsjson.put("datamap", resultsdatamap);
				
				// Row display data keyed the same way as the results data's row map.
				for (Map.Entry<String, RFDataRow> entry : resultsData.getRowDisplayInformationList().entrySet())
				{
					resultsdatamap.put(entry.getKey(), RFDataRowUtils.toJSON(entry.getValue()));
				}
				
				try
				{
					Map<String,RFDataValue> additionalFieldData = resultsData.getAdditionalFieldDataMap();
					JSONObject fieldDataJson = new JSONObject();
					for (Map.Entry<String,RFDataValue> data : additionalFieldData.entrySet())
					{
						fieldDataJson.put(data.getKey(), data.getValue().toJSON());
					}
					resultsjson.put("additionaldata",fieldDataJson);
				}
				catch (JSONException e)
				{
					// wrap as a runtime exception
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,e);
				}
			}
			
			if (context!=null)
			{
				resultsjson.put("context",SectionContextJsonIO.write(context));
				if (preloadedPreferences!=null)
				{
					// Only the preferences for the context's tracking identifier are sent, not the
					// user's whole settings.
					resultsjson.put("preferences", RenderFWTablesUserPreferencesHandler.extractSettingsFor(preloadedPreferences, context.getUserPreferenceTrackingIdentifier()));
				}
			}
			if (loadedColumns!=null)
			{
				resultsjson.put("loadedcolumns", new JSONArray(loadedColumns.getColumnsVisibleFieldIds()));
			}
			
			datamap.put("resultsjson", resultsjson);
		}

		return datamap;
	}	
}

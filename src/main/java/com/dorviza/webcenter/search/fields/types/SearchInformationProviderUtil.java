/*
 * Fills UI configuration for document search: one helper adds approval-status choices to a search
 * field's dropdown, the other builds the inline per-document action menus for search results. The
 * dropdown helper opens an untitled group of search-only aggregate statuses, then a labelled group
 * of individual statuses, and routes each entry through a lambda that always writes into the last
 * group. The menu helper builds one INLINE menu entry by entry, then appends a second menu of type
 * INLINE_NOMENUBUILDER filled from the first menu's entries. Both methods change the objects
 * passed in and return nothing.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntryPermission;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.List;
import java.util.function.BiFunction;

/**
 * Holds only static helpers and no fields, so calls share no state beyond the arguments they are
 * given.
 */
public class SearchInformationProviderUtil {

	/**
	 * Expects field.getDropdownConfig() to be non-null and adds to the groups already there
	 * instead of replacing them. Each entry uses its status key for the label, color and icon
	 * lookups in IndexConstants and also stores the key itself as the entry value.
	 */
	public static void addDocApprovalValuesToTheDropdown(SearchField field) {

		// Adds an approval status entry to the most recently added values group
		BiFunction<String, Boolean, SearchFieldDropdownConfig.DropdownValuesGroup> addValue = (key, searchOnly) ->
				field.getDropdownConfig().getValuesGroups().get(field.getDropdownConfig().getValuesGroups().size() - 1).addDropdownStaticEntry(
					new SearchFieldDropdownEntry(
							LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", IndexConstants.getLabelConstantForDocApprovalStatus(key)),
							null,
							key,
							"color", IndexConstants.getColorForDocApprovalStatus(key),
							"icon", IndexConstants.getIconForApprovalStatus(key),
							"searchonly", searchOnly ? "1" : "0")
				);

		// Must run before the first apply because the lambda reads the last group in
		// getValuesGroups(). Without it, the aggregate entries would go into whatever group the
		// field already ended with, or get(size - 1) would throw on an empty list.
		field.getDropdownConfig().addValuesGroup();
		// Passing true stores "searchonly" as "1". The three aggregate statuses in this untitled
		// group are all flagged that way.
		addValue.apply("all_completed", true);
		addValue.apply("all_approved", true);
		addValue.apply("all_rejected", true);

		// Starting this titled group moves the lambda's target, so all nine individual statuses
		// that follow land here rather than in the aggregate group.
		field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings","SEARCHCATEGORY_TASKSTATUSES_APPROVAL"));
		// Passing false stores "searchonly" as "0". This applies to each of the nine individual
		// statuses.
		addValue.apply("pending", false);
		addValue.apply("notstarted_or_stopped", false);
		addValue.apply("waitingforworkflow", false);
		addValue.apply("approved", false);
		addValue.apply("force_approved", false);
		addValue.apply("approved_with_comments", false);
		addValue.apply("force_approved_with_comments", false);
		addValue.apply("rejected", false);
		addValue.apply("force_rejected", false);

		// No new group is opened first, so EMPTY becomes the last entry of the approval group,
		// after force_rejected. It is still flagged search-only like the aggregates.
		addValue.apply("EMPTY", true);
	}


	/**
	 * Appends exactly two menus to the list and leaves any menus already in it untouched. Each
	 * block below adds one entry, and the block order is the order in which entries are added to
	 * the menu. Each entry gets an id, a second identifier, a configuration setting name, data
	 * tags and, for some, permissions.
	 */
	public static void addDocumentInlineActionMenu(List<ActionMenu> actionMenus) {
		ActionMenu inlineActionMenu = new ActionMenu(ActionMenuType.INLINE, "DOC_SEARCHRESULTS_ITEM_ACTIONS");
		actionMenus.add(inlineActionMenu);

		{
			// Approve, reject and comment each require the same data tag, doc_userCanApprove, and
			// the same APPROVE_OUTSIDE_VIEWER_ALLOWED permission. A change to one of these
			// conditions would need to be repeated in the other two entries.
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_APPROVE", "docop_approve");
			action.setConfigurationSettingName("opt_approve");
			action.addActionConfig("menuitemlabeltag", "CAppApprove");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Appr12");
			action.addRequiredDataTag("doc_userCanApprove");
			action.addRequiredPermissions(ActionMenuEntryPermission.APPROVE_OUTSIDE_VIEWER_ALLOWED);
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_REJECT", "docop_reject");
			action.setConfigurationSettingName("opt_reject");
			action.addActionConfig("menuitemlabeltag", "CAppReject");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Reject12");
			action.addRequiredDataTag("doc_userCanApprove");
			action.addRequiredPermissions(ActionMenuEntryPermission.APPROVE_OUTSIDE_VIEWER_ALLOWED);
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_COMMENT", "docop_comment");
			action.setConfigurationSettingName("opt_comment");
			action.addActionConfig("menuitemlabeltag", "CAppComment");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Comment12");
			action.addRequiredDataTag("doc_userCanApprove");
			action.addRequiredPermissions(ActionMenuEntryPermission.APPROVE_OUTSIDE_VIEWER_ALLOWED);
			inlineActionMenu.add(action);
		}

		{
			// The 3D view entry requires two tags: doc_has3Dview and the doc_notURL tag that every
			// entry in this menu carries.
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_VIEW3D", "docop_view3D");
			action.setConfigurationSettingName("opt_view3D");
			action.addActionConfig("menuitemlabeltag", "DOCDETAILSVIEW3D_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-3D12");
			action.addRequiredDataTag("doc_has3Dview");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_VIEW", "docop_view");
			action.setConfigurationSettingName("opt_view");
			action.addActionConfig("menuitemlabeltag", "DOCDETAILSVIEWANNOTATE_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-View12");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			// The open-in-CAD entry uses doc_hasArtiosCADOpenType together with doc_notURL.
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_OPENACAD", "docop_openacad");
			action.setConfigurationSettingName("opt_acad");
			action.addActionConfig("menuitemlabeltag", "DOCOPENINACAD");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-ACAD12");
			action.addRequiredDataTag("doc_hasArtiosCADOpenType");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_DOWNLOAD", "docop_download");
			action.setConfigurationSettingName("opt_download");
			action.addActionConfig("menuitemlabeltag", "DOCDETAILSDOWNLOAD_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Download12");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_ATTR", "docop_showattrs");
			action.setConfigurationSettingName("opt_attr");
			action.addActionConfig("menuitemlabeltag", "DOC_DEF_APPRIBUTES");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Attr12");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_VIEWAPPR", "docop_viewapprovalinfo");
			action.setConfigurationSettingName("opt_apprinfo");
			action.addActionConfig("menuitemlabeltag", "DOCDETAILSAPPINFO_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Info12");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			// This is the only entry that requires REQUIRE_DOWNLOAD_LINK_GENERATION. Unlike the
			// approval entries, it adds its permission before its action config.
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_DOWNLOADLINK", "docop_maildownload");
			action.setConfigurationSettingName("opt_maildownload");
			action.addRequiredPermissions(ActionMenuEntryPermission.REQUIRE_DOWNLOAD_LINK_GENERATION);
			action.addActionConfig("menuitemlabeltag", "DOCDETAILSSENDDOWNLOADLINK_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Mail-DlLink12");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_MAILLINK", "docop_maillinkto");
			action.setConfigurationSettingName("opt_maillinkto");
			action.addActionConfig("menuitemlabeltag", "MAILTO");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Mail-Link12");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			// Uploading a version requires a project-level tag, proj_projectCanUpload, as well as
			// the two document tags.
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_UPLOADVER", "docop_uploadversion");
			action.setConfigurationSettingName("opt_newversion");
			action.addActionConfig("menuitemlabeltag", "DOCDETAILSCHECKIN_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Upload12");
			action.addRequiredDataTag("doc_notLockedByCurrentUser");
			action.addRequiredDataTag("proj_projectCanUpload");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			// Lock and delete both require doc_notLocked, while the upload entry above requires
			// doc_notLockedByCurrentUser instead.
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_LOCK", "docop_lockdocument");
			action.setConfigurationSettingName("opt_lock");
			action.addActionConfig("menuitemlabeltag", "DOCDETAILSCHECKOUT_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Lock12");
			action.addRequiredDataTag("doc_notURL");
			action.addRequiredDataTag("doc_notLocked");
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_RENAME", "docop_renamedocument");
			action.setConfigurationSettingName("opt_rename");
			action.addActionConfig("menuitemlabeltag", "DOCDETAILSRENAME_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Rename12");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_ADDTOCART", "docop_addtocart");
			action.setConfigurationSettingName("opt_addtocart");
			action.addActionConfig("menuitemlabeltag", "ADDTOCART_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Cart12");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			// Delete combines three tags: doc_canDelete, doc_notURL and doc_notLocked.
			ActionMenuEntry action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_DELETE", "docop_deletedoc");
			action.setConfigurationSettingName("opt_delete");
			action.addActionConfig("menuitemlabeltag", "DELETE_TAG");
			action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Delete12");
			action.addRequiredDataTag("doc_canDelete");
			action.addRequiredDataTag("doc_notURL");
			action.addRequiredDataTag("doc_notLocked");
			inlineActionMenu.add(action);
		}

		{
			// The last three entries use ids without the builtin: prefix and all share the setting
			// name opt_custom. None of them sets a label or icon config.
			ActionMenuEntry action = new ActionMenuEntry("create_task", "custom_createtask_inline");
			action.setConfigurationSettingName("opt_custom");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			// Start workflow is the only entry that sets itemidname, giving it the value
			// docversionid.
			ActionMenuEntry action = new ActionMenuEntry("start_workflow", "custom_startworkflow");
			action.setConfigurationSettingName("opt_custom");
			action.addActionConfig("itemidname", "docversionid");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		{
			ActionMenuEntry action = new ActionMenuEntry("javascript", "custom_runjavascript_inline");
			action.setConfigurationSettingName("opt_custom");
			action.addRequiredDataTag("doc_notURL");
			inlineActionMenu.add(action);
		}

		//Create a duplicate of the menu with the same entries but without a menu builder
		ActionMenu inlineActionsNoMenuBuilder = new ActionMenu(ActionMenuType.INLINE_NOMENUBUILDER, null);
		// Runs after all nineteen entries have been added, so the second menu receives each of
		// them. It is built with a null second argument, unlike the first menu, which uses
		// "DOC_SEARCHRESULTS_ITEM_ACTIONS".
		inlineActionsNoMenuBuilder.entries.addAll(inlineActionMenu.entries);
		// Added after the INLINE menu, so within this call the list ends with INLINE followed by
		// INLINE_NOMENUBUILDER.
		actionMenus.add(inlineActionsNoMenuBuilder);
	}
}

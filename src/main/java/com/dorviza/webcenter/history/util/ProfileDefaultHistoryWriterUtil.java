/*
 * Turns values stored in default-profile history into readable text. getPage maps landing-page
 * options to page titles. The lookup methods map dashboard, user, rejection-reason list and viewer
 * workspace IDs to names, and each falls back to the raw value when it is not in ID format, the
 * record does not load, or loading fails. createGlobalPermissionHistory compares the global
 * permissions of two PCMConfig objects and builds an "Old value" or "New value" message. The
 * methods keep no state and are reached through the shared instance that get() returns.
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.dashboard.DashboardDB;
import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ContentPermission;
import com.dorviza.webcenter.src.root.TemplateConfigSetup.LandingPageJSP;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.TextContentPermission;
import com.dorviza.webcenter.viewer.Workspace;
import com.dorviza.webcenter.viewer.WorkspaceDB;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The ProfileDefaultHistoryWriterUtil contains utility methods for transforming
 * internal Default history data to user readable data.
 * 
 */
public class ProfileDefaultHistoryWriterUtil {
	static final Logger log = LogMgr.getLogger(ProfileDefaultHistoryWriterUtil.class);

	/**
	 * Created eagerly when the class loads, so get() never returns null; the protected constructor
	 * still allows subclasses.
	 */
	private static ProfileDefaultHistoryWriterUtil SINGLETON = new ProfileDefaultHistoryWriterUtil();

	public static ProfileDefaultHistoryWriterUtil get() {
		return SINGLETON;
	}

	protected ProfileDefaultHistoryWriterUtil() {
	}

	/**
	 * Returns a title for a landing-page option, chosen by the first branch that matches. Options
	 * that no branch recognises come back unchanged, so the caller always gets a non-null string
	 * when option is non-null.
	 */
	public String getPage(final AppContext ctx, final String option) {

		String optionName = option;

		// The dashboard ID starts as the whole option string and is replaced only by a dashboardid
		// query parameter. When the option has no such parameter, the option itself is tested with
		// isIDFormat.
		if (option.startsWith(LandingPageJSP.DASHBOARD)) {
			String dashboardId = option;
			String dashboardName = dashboardId;
			try {
				// URLEncodedUtils.parse reads only the query part of the URI. The parameter name
				// is matched case-insensitively, and the first match wins because of the break.
				List<NameValuePair> list = URLEncodedUtils.parse(new URI(option), Charset.forName("UTF-8"));
				for (final NameValuePair nvp : list) {
					if (nvp.getName().toLowerCase().equalsIgnoreCase("dashboardid")) {
						dashboardId = nvp.getValue();
						break;
					}
				}

				// Only ID-format values reach the database. Otherwise, or when the dashboard does
				// not load, the label keeps the raw option or parameter value.
				if (IdGenerator.isIDFormat(dashboardId)) {
					DashboardDB dashboardDB = new DashboardDB();
					Dashboard dashboard = new Dashboard();
					dashboardDB.load(ctx, dashboardId, dashboard);

					if (dashboard.isLoaded()) {
						dashboardName = dashboard.getName();
					}
				}
			} catch (final URISyntaxException e) {
				log.log(Level.SEVERE, "Failed to parse Dashboard URI", e);
			} catch (final SQLException e) {
				log.log(Level.SEVERE, "Error while loading Dashboard with id " + dashboardId, e);
			} catch (final Exception e) {
				log.log(Level.SEVERE, "Error while loading Dashboard with id " + dashboardId, e);
			}

			optionName = "Dashboard \"" + dashboardName + "\"";
		} else if (option.equalsIgnoreCase("alldocsearch.jsp")) {
			optionName = "Documents Search";
		} else if (option.equalsIgnoreCase("myfavoriteproj.jsp")) {
			optionName = "My Favorites";
		} else if (option.equalsIgnoreCase("mycheckouts.jsp")) {
			optionName = "My Locked Documents";
		} else if (option.equalsIgnoreCase("mypreferencesedit.jsp")) {
			optionName = "My Preferences";
		} else if (option.equalsIgnoreCase("myprofileedit.jsp")) {
			optionName = "My Profile";
		} else if (option.equalsIgnoreCase("mytodolist.jsp")) {
			optionName = "My Work";
		} else if (option.equalsIgnoreCase("myallprojects.jsp")) {
			optionName = "Projects";
		} else if (option.equalsIgnoreCase("projsearch.jsp")) {
			optionName = "Projects Search";
		} else if (option.startsWith("dosavedsearch.jsp")) {
			String searchName = option;

			try {
				List<NameValuePair> list = URLEncodedUtils.parse(new URI(option), Charset.forName("UTF-8"));
				for (final NameValuePair nvp : list) {
					if (nvp.getName().toLowerCase().equalsIgnoreCase("searchname")) {
						searchName = nvp.getValue();
						break;
					}
				}
			} catch (final URISyntaxException e) {
				log.log(Level.SEVERE, "Failed to parse saved search URI", e);
			}

			optionName = "Saved Search \"" + searchName + "\"";
		} else if (option.equalsIgnoreCase("mysavedsearches.jsp")) {
			optionName = "Saved Searches";
		} else if (option.equalsIgnoreCase("homepage.jsp")) {
			optionName = "Welcome";
		} else if (option.equalsIgnoreCase(LandingPageJSP.DOCUMENTS_FOLDERS)) {
			optionName = "Documents Page";
		} else if (option.equalsIgnoreCase(LandingPageJSP.ATTRIBUTES)) {
			optionName = "Attributes Page";
		} else if (option.equalsIgnoreCase(LandingPageJSP.TASKS)) {
			optionName = "Tasks Page";
		} else if (option.equalsIgnoreCase(LandingPageJSP.BILL_OF_MATERIALS)) {
			optionName = "Bill of Materials Page";
		} else if (option.equalsIgnoreCase("docdetailsactionversionhistory.jsp")) {
			optionName = "History Page";
		} else if (option.equalsIgnoreCase("docdetailsapprovers.jsp")) {
			optionName = "Approval Page";
		} else if (option.equalsIgnoreCase("docdetailsattrs.jsp")) {
			optionName = "Attributes Page";
		} else if (option.equalsIgnoreCase("doctype_details.jsp")) {
			optionName = "Details Page";
		}

		return optionName;
	}

	/**
	 * Null or empty gives "None". A value that is not in ID format, a dashboard that does not
	 * load, or any exception gives the ID itself, so the method returns a string in every case.
	 */
	public String getDashboardName(final AppContext ctx, final String dashboardId) {
		if (dashboardId == null || dashboardId.isEmpty())
			return "None";
		if (IdGenerator.isIDFormat(dashboardId)) {
			try {
				final DashboardDB dashboardDB = new DashboardDB();
				final Dashboard dashboard = new Dashboard();
				dashboardDB.load(ctx, dashboardId, dashboard);
				if (!dashboard.isLoaded()) {
					return dashboardId;
				}
				return dashboard.getName();
			} catch (final SQLException e) {
				log.log(Level.SEVERE, "Error while loading Dashboard with id " + dashboardId, e);
				return dashboardId;
			} catch (final Exception e) {
				log.log(Level.SEVERE, "Error while loading Dashboard with id " + dashboardId, e);
				return dashboardId;
			}
		} else {
			return dashboardId;
		}

	}

	/**
	 * Gets the user name template.
	 *
	 * @param ctx
	 *            the context
	 * @param userID
	 *            the user id
	 * @return the user name template
	 */
	public String getUserTemplate(final AppContext ctx, final String userID) {
		// Only ID-format values are looked up; any other input is returned as it was. Only
		// SQLException is caught here, so other exceptions from loading reach the caller.
		String userName = userID;
		if (IdGenerator.isIDFormat(userID)) {
			try {
				final UserDB userDB = new UserDB();
				final User user = new User();
				userDB.load(ctx, userID, user);
				if (user.isLoaded()) {
					userName = user.getDisplayNameAndUserIdActive("Deactivated");

				}
			} catch (final SQLException e) {
				log.log(Level.SEVERE, "Failed to load the user with ID " + userID);
			}
		}
		return userName;
	}

	/**
	 * Gets the Reasons for Rejection List name
	 * 
	 * @param ctx
	 *            the context
	 * @param listID
	 *            the listID
	 * @return the List name
	 */
	public String getReasonsForRejectionList(final AppContext ctx, final String listID) {
		// Same pattern as getUserTemplate but for WcList. The ID is returned when the list cannot
		// be resolved.
		String listName = listID;
		if (IdGenerator.isIDFormat(listID)) {
			try {
				final WcListDB wcListDB = new WcListDB();
				final WcList wcList = new WcList();
				wcListDB.load(ctx, listID, wcList);
				if (wcList.isLoaded()) {
					listName = wcList.getName();

				}
			} catch (final SQLException e) {
				log.log(Level.SEVERE, "Failed to load the list with ID " + listID);
			}
		}
		return listName;
	}

	/**
	 * Gets the viewer workspace name
	 *
	 * @param ctx
	 *            the context
	 * @param id
	 *            the option id
	 * @return the Workspace name
	 */
	public String getViewerWorkspaceOption(final AppContext ctx, final String id) {
		String workspaceName = id;
		if (IdGenerator.isIDFormat(id)) {
			try {
				final WorkspaceDB db = new WorkspaceDB();
				final Workspace workspace = new Workspace();
				db.load(ctx, id, workspace);
				if (workspace.isLoaded()) {
					workspaceName = workspace.getName();
				}
			} catch (final SQLException e) {
				log.log(Level.SEVERE, "Failed to load the Viewer Workspace with ID " + id);
			}
		} else {
			// Unlike the other lookups, a value that is not in ID format gives an empty string
			// here, not the input.
			workspaceName = "";
		}
		return workspaceName;
	}

	/**
	 * Method for creating Profile Global Permission Role history message
	 *
	 * @param isNewPerm should this message reflect new/added permissions
	 *
	 * @return map with the "permissionChanged" flag and the "historyString"
	 */
	public Map<String, Object> createGlobalPermissionHistory(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2,
			boolean isNewPerm) {
		// With isNewPerm true, pcmConfig1 is read as the new configuration and its unmatched
		// permissions are marked Added. With false, they are marked Removed. Permissions that
		// exist only in pcmConfig2 are not listed by this call.
		HistoryStringBuilder historyString = new HistoryStringBuilder();
		boolean permissionChanged = false;

		if (isNewPerm) {
			historyString.append("New value:");
		} else {
			historyString.append("Old value:");
		}

		for (final ContentPermission contentPerm1 : pcmConfig1.getGlobalPermission()) {
			List<TextContentPermission> permList1 = new ArrayList<TextContentPermission>();
			permList1.addAll(contentPerm1.getTCP());

			List<TextContentPermission> permList2 = new ArrayList<TextContentPermission>();
			// Collects permissions from every pcmConfig2 entry whose name matches
			// case-insensitively, so duplicate names are merged into one list.
			for (final ContentPermission contentPerm2 : pcmConfig2.getGlobalPermission()) {
				if (contentPerm2.getName().equalsIgnoreCase(contentPerm1.getName())) {
					permList2.addAll(contentPerm2.getTCP());
				}
			}

			// One arrow line is written per permission of pcmConfig1. For example, "Editors" with
			// A and B against "editors" with A gives "Responsible:Editors;A" and
			// "Responsible:Editors;B (Added)", and sets permissionChanged to true. Membership uses
			// List.contains, that is TextContentPermission.equals.
			for (TextContentPermission perm : permList1) {
				historyString.addNewLineWithArrow().append("Responsible:" + contentPerm1.getName() + ";")
						.append(perm.toString());

				if (!permList2.contains(perm)) {
					if (isNewPerm) {
						historyString.append(" (Added)");
					} else {
						historyString.append(" (Removed)");
					}
					permissionChanged = true;
				}
			}
		}
		Map<String, Object> historyMap = new HashMap<String, Object>();
		historyMap.put("permissionChanged", permissionChanged);
		// The map holds the HistoryStringBuilder itself, not a String, so callers must cast it to
		// that type.
		historyMap.put("historyString", historyString);

		return historyMap;
	}

}

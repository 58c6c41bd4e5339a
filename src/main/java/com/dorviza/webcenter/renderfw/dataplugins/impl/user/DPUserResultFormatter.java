/*
 * Builds one search-result row for a user from data that was loaded in bulk beforehand.
 * fillRowCells first sets the row's identity and a basic-info cell, and returns false if the id
 * has no entry in bulkData.users. Otherwise it adds a thumbnail cell and then one cell per
 * requested SearchField, choosing what to write by the field's section-specific id and reading
 * locations, companies, groups, logins, menus and settings from the shared DPUserBulkData maps.
 * The nested StartPage enum turns stored start-page strings into page names and translation tags.
 * extractUserType hands the user-type decision to DPUserCrawlLoader.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.user;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.renderfw.dataplugins.impl.base.DPBaseResultFormatter;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCell;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.dataobjects.functionvalues.FunctionValueTranslated;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * DataPlugin for user browsing
 */
public class DPUserResultFormatter extends DPBaseResultFormatter<DPUserBulkData> {

	/**
	 * Raw strings written under "value" for the status and yes/no columns; the localized text is
	 * attached separately as a "translation" function value.
	 */
	private static final String NON_ACTIVE = "Non-active";
	private static final String ACTIVE = "Active";
	private static final String YES = "Yes";
	private static final String NO = "No";

	/**
	 * Pairs each known start page file with the translation tag shown for it in the
	 * db_user_start_page column.
	 */
	public static enum StartPage {
		HOMEPAGE("homepage.jsp", "WELCOME_TAG"),
		
		DOSAVEDSEARCH("dosavedsearch.jsp", "SAVEDSEARCH"),
		PROJMGMT("projmgmnt.jsp", "PROJECTMGMNT"),
		MYPROJECTS("myprojects.jsp", "MY_PROJECTS_TAG"),
		MYTODOLIST("mytodolist.jsp", "MY_WORK_TAG"),
		DASHBOARD("dashboard.jsp", "DASHBOARD_TAG"),
		MYCHECKOUTS("mycheckouts.jsp", "MY_CHECKOUTS_TAG"),
		PROJSEARCH("projsearch.jsp", "PROJECTSSEARCH_TAG"),
		MYSAVEDSEARCHES("mysavedsearches.jsp", "MYSAVEDSEARCHES_TITLE"),
		MYALLPROJECTS("myallprojects.jsp", "MY_ALLPROJECTS_TAG"),
		MYPROFILEEDIT("myprofileedit.jsp", "MYPREFS"),
		IAMPROJECTMEMBER("iamprojectmember.jsp", "IAMINPROJECTS"),
		ALLDOCSEARCH("alldocsearch.jsp", "DOCUMENTSEARCH_TAG"),
		MYPREFERENCESEDIT("mypreferencesedit.jsp", "MY_PREFERENCES_TAG"),
		SITEDEFAULTS("sitedefaults.jsp", "SITE_PREFS_TAG"),
		MYFAVORITEPROJ("myfavoriteproj.jsp", "MYFAVORITES");

		
		
		private final String pageName;
		private final String pageTag;
		
		
		StartPage(String pageName, String pageTag) {
			this.pageName = pageName;
			this.pageTag = pageTag;
		}

		
		public String getPageName() {
			return this.pageName;
		}
		
		
		public String getPageTag() {
			return this.pageTag;
		}
		
		
		/**
		 * Matches by substring and returns the first constant in declaration order whose page name
		 * occurs in the argument, so "/app/mytodolist.jsp?x=1" gives MYTODOLIST. Returns null when
		 * nothing matches; the caller checks the string with checkForValue before calling.
		 */
		public static StartPage fromPageName(String pageName) {
			for (StartPage sp : StartPage.values()) {
				if (pageName.contains(sp.pageName)) {
					return sp;
				}
			}
			
			return null;
		}
		
		
		@Override
		public String toString() {
			// Prints the constant with both fields, for example "HOMEPAGE(homepage.jsp,
			// WELCOME_TAG)".
			return this.name() + "(" + this.pageName + ", " + this.pageTag + ")";
		}
		
	}
		
	/**
	 * Grants view permission for every user row, whatever id, type or flag is passed.
	 */
	@Override
	public boolean hasViewPermission(final String id, final DPUserBulkData bulkData, final RFDataObjectTypeEnum type, final RFDataObjectTypeEnum rowType, final boolean hasPermissionExtendedItems) {
		return true;
	}

	/**
	 * User rows report no extended ids; this returns null rather than an empty list.
	 */
	@Override
	public List<Pair<RFDataObjectTypeEnum, String>> getExtendedIds(String id, DPUserBulkData bulkData, RFDataObjectTypeEnum type) {
		return null;
	}


	@Override
	public boolean fillRowCells(final String id, final RFDataRow row, final DPUserBulkData bulkData,final RFDataObjectTypeEnum type, final RFDataObjectTypeEnum rowType, final int indexInRow) {

		// Identity, link and the userinfo cell are written before the user lookup, so a row for an
		// unknown id still carries its uid even when false is returned.
		row.setUid(type.toTypedId(id));
		row.putUidLink("user", type.toTypedId(id));
		row.putMetaData("primaryinfo", "userinfo");
		RFDataValue basicinfo = row.addCell("userinfo").addValue();
		basicinfo.setValue("uid", type.toTypedId(id));
		basicinfo.setValue("id", id);

		// A missing user makes the caller see false; no field cells are added in that case.
		User user = bulkData.users.get(id);
		if (user == null) {
			return false;
		}
		
		// fill thumbnail
		final RFDataValue thumbnailcolumn = row.addCell("thumbnail").addValue();
		putUserInColumnEntry(user, thumbnailcolumn);

		// A cell keyed by the general field id is added before the switch, so a field whose
		// section-specific id matches no case still gets an empty cell.
		for (SearchField field : bulkData.fields) {
			final String localfieldid = field.getSectionSpecificFieldId(); // section-specific field id
			final String columnid = field.getFieldId(); // column id
			final RFDataCell cell = row.addCell(columnid);
			switch (localfieldid) {
			case "db_name": {
				final RFDataValue val = cell.addValue();
				if (StringUtils.checkForValue(user.getName())) {
					val.setValue("uid", type.toTypedId(id));
					// The typed uid is always set, but the raw id only when it has the IdGenerator
					// format.
					if (IdGenerator.isIDFormat(id)) {
						val.setValue("id", id);
					}
					val.setValue("value", user.getName());
				}
				break;
			}
			case "db_user_firstname": {
				final RFDataValue val = cell.addValue();
				// The editable marker is put on the cell even when the user has no first name and
				// the value stays empty.
				cell.putMetaData("is_editable", "1");
				if (StringUtils.checkForValue(user.getFirstName())) {					
					val.setValue("value", user.getFirstName());
				}
				break;
			}
			case "db_user_lastname": {
				final RFDataValue val = cell.addValue();
				cell.putMetaData("is_editable", "1");
				if (StringUtils.checkForValue(user.getLastName())) {					
					val.setValue("value", user.getLastName());
				}
				break;
			}
			case "db_user_email": {
				final RFDataValue val = cell.addValue();
				cell.putMetaData("is_editable", "1");
				if (StringUtils.checkForValue(user.getEmail())) {					
					val.setValue("value", user.getEmail());
				}
				break;
			}
			case "db_user_company_location": {
				final RFDataValue val = cell.addValue();
				cell.putMetaData("is_editable", "1");
				// The company is looked up only through a location that has an object id, so a
				// user without a location never shows a company.
				final Location location = bulkData.locations.get(user.getLocationID());
				Company company = null;
				if (location != null && StringUtils.checkForValue(location.getObjectID())) {						
					val.setValue("obj_type", "company");
					val.setValue("location_id", location.getObjectID());
					val.setValue("location_name", location.getName());
					company = bulkData.companies.get(location.getCompanyId());
				}
				if ((company != null && StringUtils.checkForValue(company.getLegalName()))) {						
					val.setValue("company_name", company.getLegalName());
					val.setValue("company_id", company.getObjectID());
				}
				// Display text is "legal name/location name"; with only a location it becomes
				// "/location name", with only a company just the legal name, and with neither no
				// value is set.
				String value = "";
				if (company != null && StringUtils.checkForValue(company.getLegalName())) {
					value += company.getLegalName();
				}
				if (location != null && StringUtils.checkForValue(location.getName())) {						
					value += "/" + location.getName();
				}
				if (StringUtils.checkForValue(value)) {						
					val.setValue("value", value);
				}
				break;
			}
			case "db_user_status": {
				final RFDataValue val = cell.addValue();
				
				// A null active-until means active with no end date; a user is non-active only
				// once the current time is past that timestamp, so a limit one second in the
				// future still shows Active.
				Timestamp activeUntil = user.getActiveUntilTimestamp();				
				if (null != activeUntil && System.currentTimeMillis() > activeUntil.getTime()) {
					val.setValue("value", NON_ACTIVE);				
				} else {
					val.setValue("value", ACTIVE);
					
				}				
				break;
			}
			case "db_user_last_login": {
				final RFDataValue val = cell.addValue();
				
				// Last logins are keyed by the user's object id, and whatever object is stored is
				// written via String.valueOf.
				if (null != bulkData.lastLogins.get(user.getObjectID())) {
					val.setValue("value", "" + String.valueOf(bulkData.lastLogins.get(user.getObjectID())));
				}
				break;
			}			
			case "db_user_function": {
				final RFDataValue val = cell.addValue();
				cell.putMetaData("is_editable", "1");
				if (StringUtils.checkForValue(user.getFunction())) {					
					val.setValue("value", user.getFunction());
				}
				break;
			}
			case "db_user_groups": {
				final Map<String, List<UserInGroup>> userIdsToGroupsMap = bulkData.userIdToUserInGroups;
				// Memberships are looked up by the row id, and each one becomes its own value in
				// the cell; a user with no memberships gets an editable cell with no values.
				cell.putMetaData("is_editable", "1");
				if (userIdsToGroupsMap != null) {
					final List<UserInGroup> groups = userIdsToGroupsMap.get(id);
					if (groups != null) {
						groups.forEach(groupForUser -> {
							final RFDataValue cellForUserId = cell.addValue();
	
							// A temporary Group with only id, name and a non-role flag is built so
							// the shared putGroupInColumnEntry helper can format the entry.
							Group group = new Group();
							group.setObjectID(groupForUser.getGroupID());
							group.setName(groupForUser.getGroupName());
							group.setIsRole(false);
							putGroupInColumnEntry(group, cellForUserId);
						});
					}
				}
				break;
			}
			case "db_user_type": {
				final RFDataValue val = cell.addValue();
				// Stores the type key as the value and the translated label as a function value.
				DPUserCrawlLoader.UserType userType = extractUserType(bulkData.flexAdminUserIds, user);
				val.setValue("value", userType.getType());
				val.setFunctionValue("translation", FunctionValueTranslated.translate(userType.getLabelString()));
				break;
			}	
			case "db_user_owner": {
				final RFDataValue val = cell.addValue();
				if (StringUtils.checkForValue(user.getOwnerID())) {
					// The owner is resolved from the same users map and shown by display name plus
					// user id.
					val.setValue("value", bulkData.users.get(user.getOwnerID()).getDisplayNameAndUserId());
				}
				break;
			}
			case "db_user_can_create_task_type": {
				final RFDataValue val = cell.addValue();
				// Users in adminUserIds get Yes even if their own flag is false; the same rule
				// applies to the create-user column below.
				if (user.getCanCreateTaskType() || bulkData.adminUserIds.contains(user.getObjectID())) {
					val.setValue("value", YES);
					val.setFunctionValue("translation", FunctionValueTranslated.translate("YESUSEKEYWORD"));
				} else {
					val.setValue("value", NO);
					val.setFunctionValue("translation", FunctionValueTranslated.translate("NOUSEKEYWORD"));
				}
				break;
			}
			case "db_user_can_create_user": {
				final RFDataValue val = cell.addValue();
				if (user.getCanCreateUser() || bulkData.adminUserIds.contains(user.getObjectID())) {
					val.setValue("value", YES);
					val.setFunctionValue("translation", FunctionValueTranslated.translate("YESUSEKEYWORD"));
				} else {
					val.setValue("value", NO);
					val.setFunctionValue("translation", FunctionValueTranslated.translate("NOUSEKEYWORD"));
				}
				break;
			}
			case "db_user_menu": {
				final RFDataValue val = cell.addValue();
				cell.putMetaData("is_editable", "1");				
				// Users with no entry in the menus map show the literal "Default" menu name.
				if (bulkData.menus.containsKey(user.getObjectID())) {
					val.setValue("value", bulkData.menus.get(user.getObjectID()).getMenuName());
				} else {
					val.setValue("value", "Default");
				}
				break;
			}
			case "db_user_language": {
				final RFDataValue val = cell.addValue();
			
				// A missing language preference yields an empty-string value rather than no value.
				val.setValue("value", bulkData.userLanguagePreference.getOrDefault(user.getObjectID(), ""));
				break;
			}
			case "db_user_start_page": {
				final RFDataValue val = cell.addValue();				
				// A stored start page that matches no StartPage constant leaves the value empty,
				// just as a missing one does.
				String startPage = bulkData.userStartPageMap.get(user.getObjectID());

				if (StringUtils.checkForValue(startPage)) {
					StartPage startPageEnum = StartPage.fromPageName(startPage);
					if (startPageEnum != null) {
						val.setValue("value", startPageEnum.getPageName());
						val.setFunctionValue("translation", FunctionValueTranslated.translate(startPageEnum.getPageTag()));
					}					
				}
				
				break;
			}
			case "db_user_sso_options": {
				// With no SSO records, one empty value is still added so the cell holds an entry;
				// otherwise each SSO instance name becomes a separate value.
				if (bulkData.ssoUserConfigRecords.get(user.getObjectID()) == null || bulkData.ssoUserConfigRecords.get(user.getObjectID()).isEmpty()) {
					// need to add empty value
					cell.addValue();
				}
				else {					
					bulkData.ssoUserConfigRecords.get(user.getObjectID()).forEach(ssoInstanceName -> {
						final RFDataValue val = cell.addValue();
						val.setValue("value", ssoInstanceName);						
					});
				}
				break;
			}
			case "db_user_password_blocked": {								
				final RFDataValue val = cell.addValue();										
				int userConsecutiveFailedLoginsCount = user.getNumConsecutiveFailedLogins();
				
				// Blocked only when the limit is enabled and the count has reached it: with a
				// maximum of 5, a count of 5 gives Yes and 4 gives No; with the limit disabled the
				// answer is always No.
				if (bulkData.settings.isMaxConsecutiveFailedLoginsEnabled() && userConsecutiveFailedLoginsCount >= bulkData.settings.getMaxConsecutiveFailedLogins()) {	
					val.setValue("value", YES);
					val.setFunctionValue("translation", FunctionValueTranslated.translate("YESUSEKEYWORD"));
				} else {						
					val.setValue("value", NO);	
					val.setFunctionValue("translation", FunctionValueTranslated.translate("NOUSEKEYWORD"));
				}				
				break;
			}
			case "db_user_has_guaranteed_access": {
				// Without counted licenses, the concurrent license model marks every user Yes even
				// when the user's own guaranteed-access flag is false.
				final RFDataValue val = cell.addValue();
				cell.putMetaData("is_editable", "1");

				// With counted licenses guaranteed access is always shown as "No".
				if (!LicenseMgr.hasCountedLicenses() && (user.getGuaranteedAccess() || bulkData.isConcurrentLicenseModel)) {
					val.setValue("value", YES);
					val.setFunctionValue("translation", FunctionValueTranslated.translate("YESUSEKEYWORD"));
				} else {
					val.setValue("value", NO);
					val.setFunctionValue("translation", FunctionValueTranslated.translate("NOUSEKEYWORD"));
				}
				
				break;
			}
			case "db_user_guaranteed_sessions": {
				final RFDataValue val = cell.addValue();
				
				// A max sessions value of -1 is shown as 0.
				Integer gaSessionsCount = user.getMaxSessions() == -1 ? 0 : user.getMaxSessions();
				// The boxed count is written as text, so a maximum of 3 gives "3" and -1 gives
				// "0".
				val.setValue("value", gaSessionsCount.toString());
				
				break;
			}
			case "db_user_active_until": {
				final RFDataValue val = cell.addValue();				
				if (user.getActiveUntilTimestamp() != null) {
					// The timestamp is written as epoch milliseconds in string form; no date
					// formatting happens here, and the value stays empty when no limit is set.
					val.setValue("value", "" + user.getActiveUntilTimestamp().getTime());
				}
				break;
			}
			case "db_user_creation_date": {
				final RFDataValue val = cell.addValue();				
				if (user.getCreationDate() != null) {
					val.setValue("value", "" + user.getCreationDate().getTime());
				}
				break;
			}
			case "db_user_last_profile_update_date": {
				final RFDataValue val = cell.addValue();				
				if (user.getModTimeStamp() != null) {
					val.setValue("value", "" + user.getModTimeStamp().getTime());
				}
				break;
			}
			case "db_user_password_update_requested": {
				final RFDataValue val = cell.addValue();		
				// Yes when the user's password was marked as forced-expired, so a new password is
				// requested at next login.
				if (user.getPasswordForcedExpired()) {					
					val.setValue("value", YES);
					val.setFunctionValue("translation", FunctionValueTranslated.translate("YESUSEKEYWORD"));
				} else {					
					val.setValue("value", NO);
					val.setFunctionValue("translation", FunctionValueTranslated.translate("NOUSEKEYWORD"));
				}
				break;
			}
			case "db_user_full": {
				final RFDataValue val = cell.addValue();
				// Uses the same user entry helper as the thumbnail cell, so both columns carry the
				// same user data.
				putUserInColumnEntry(user, val);
				break;
			}
			case "db_user_full_company": {
				final RFDataValue val = cell.addValue();
				cell.putMetaData("is_editable", "1");
				// The company and location entry is added only when the location is found; the
				// company is passed as looked up, and the user entry is always written into the
				// same value afterwards.
				final Location location = bulkData.locations.get(user.getLocationID());
				if (location != null) {
					final Company company = bulkData.companies.get(location.getCompanyId());
					putCompanyLocationInColumnEntry(company, location, val);
				}
				putUserInColumnEntry(user, val);
				break;
			}	
			// Unlike db_user_groups, this writes raw group_id and group_name pairs, is not marked
			// editable, and builds no Group objects.
			case "db_user_group_member": {
				final Map<String, List<UserInGroup>> userIdsToGroupsMap = bulkData.userIdToUserInGroups;
				if (userIdsToGroupsMap != null) {
					final List<UserInGroup> groups = userIdsToGroupsMap.get(id);
					if (groups != null) {
						groups.forEach(groupForUser -> {
							final RFDataValue cellForUserId = cell.addValue();
							cellForUserId.setValue("group_id", groupForUser.getGroupID());
							cellForUserId.setValue("group_name", groupForUser.getGroupName());
						});
					}
				}
				break;
			}																				
			}

		}

		// True means the user was found; it says nothing about whether each field matched a case.
		return true;
	}


	/**
	 * An absent support-user Optional counts as not a support user, and flex-admin status is
	 * decided by membership of the user's object id in the given set.
	 */
	private static DPUserCrawlLoader.UserType extractUserType(Set<String> flexAdminUserIds, User user) {
		
		Optional<Boolean> isSupportUserOptionalValue = user.isSupportUser();
		boolean isSupportUser = false; 
		if (isSupportUserOptionalValue.isPresent()) {
			isSupportUser = isSupportUserOptionalValue.get();
		}
		boolean isFlexAdminUser = flexAdminUserIds.contains(user.getObjectID());
		
		return DPUserCrawlLoader.getUserType(user, isSupportUser, isFlexAdminUser);
	}

	
}

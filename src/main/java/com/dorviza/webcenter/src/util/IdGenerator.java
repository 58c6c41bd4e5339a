/*
 * Builds, parses and checks object ids of the form site_index, and hands out new ones. The static
 * helpers only format and parse text, so they work without any database. Each instance getter
 * passes a fixed Sites counter column to next, which calls getNextAvailableIndex and formats the
 * reserved value with buildId. The reservation itself goes to a bean object that proxy() finds by
 * reflection on first use. That object is then cached in a static volatile field and shared by
 * every IdGenerator instance and thread.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.hacks.IdGeneratorAPI;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Object ids are the site id in five digits and the site's counter value in ten, joined by an
 * underscore: site 2, index 20 gives "00002_0000000020". Each kind of object has its own counter,
 * a column of table Sites; the next values come from IdGeneratorBean, which reserves them there.
 */
public class IdGenerator {

	/**
	 * Used only when the bean lookup in proxy() fails.
	 */
	private static final Logger log = LogMgr.getLogger(IdGenerator.class);

	/**
	 * Five site digits, the underscore and ten index digits give the fixed id length of 16 that
	 * isIDFormat checks. buildId, pattern and the substring offsets all derive from these two
	 * numbers, so changing one changes which stored ids still parse.
	 */
	private static final int SITE_DIGITS = 5;
	private static final int INDEX_DIGITS = 10;
	/**
	 * Ids in the same block of 10000 indexes share a sub folder in the file store.
	 */
	private static final int SUBDIR_CUTOFF = 4;

	/**
	 * Finds ids inside a text such as an XML setting.
	 */
	public static final Pattern pattern = Pattern.compile("\\d{" + SITE_DIGITS + "}_\\d{" + INDEX_DIGITS + "}");

	/**
	 * The class must have a public static no-argument method doNotUseThisMethod that returns an
	 * IdGeneratorAPI. If it does not, proxy() logs and throws a RuntimeException.
	 */
	private static final String BEAN_CLASS = "com.dorviza.webcenter.sql.IdGeneratorBean";
	/**
	 * Volatile is what makes the double-checked locking in proxy() work. A thread that reads a
	 * non-null value also sees the fully set reference.
	 */
	private static volatile IdGeneratorAPI proxy;

	/**
	 * Looked up by class name on first use, like the other hacks, so the format helpers of this
	 * class work without the bean.
	 */
	private static IdGeneratorAPI proxy() {
		// Reads the volatile field once into a local. The fast path then costs a single volatile
		// read and returns exactly the value it checked.
		IdGeneratorAPI p = proxy;
		if (p == null) {
			// Checks again under the class lock, so only one thread does the reflective lookup.
			// Threads that waited on the lock reuse its result.
			synchronized (IdGenerator.class) {
				if (proxy == null) {
					try {
						Method m = IdGenerator.class.getClassLoader().loadClass(BEAN_CLASS).getMethod("doNotUseThisMethod");
						// The method is static, so invoke gets a null target. If the method
						// returns null, proxy stays null and this call returns null.
						proxy = (IdGeneratorAPI) m.invoke(null);
					} catch (Exception e) {
						// Nothing is cached on failure, so every later call tries the lookup again
						// and logs again.
						String msg = "Failed to aquire access to IdGeneratorBean";
						log.log(Level.SEVERE, msg, e);
						throw new RuntimeException(msg, e);
					}
				}
				// Under the lock, proxy now holds either this thread's result or the one another
				// thread stored first.
				p = proxy;
			}
		}
		return p;
	}

	/**
	 * Starts the lookup as a side effect. A lookup failure gives false here instead of the
	 * RuntimeException that proxy() throws; so does a lookup that returned null.
	 */
	public boolean isInited() {
		try {
			return proxy() != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Reserves the next index of the Sites counter column indexName.
	 */
	public int getNextAvailableIndex(int siteID, String indexName) throws SQLException {
		// Every call reserves a new counter value. A SQLException from the bean reaches the caller
		// unchanged, and a failed lookup surfaces as the RuntimeException from proxy().
		return proxy().getNextAvailibleIndex(siteID, indexName);
	}

	/**
	 * Every getter below goes through here with a fixed column name. The name is passed on without
	 * any check in this class.
	 */
	private String next(int siteID, String indexName) throws SQLException {
		return buildId(siteID, getNextAvailableIndex(siteID, indexName));
	}

	/**
	 * Pads both numbers with leading zeros: site 123 and index 45678 give "00123_0000045678".
	 * Values wider than the field are not cut, so site 123456 gives a 17-character text that
	 * isIDFormat rejects. A negative number gives a minus sign, which the pattern also rejects. A
	 * non-negative int index always fits in ten digits.
	 */
	public static String buildId(int siteID, int index) {
		return String.format("%0" + SITE_DIGITS + "d_%0" + INDEX_DIGITS + "d", siteID, index);
	}

	public static boolean isIDFormat(String id) {
		// Null gives false. matches() needs the whole text to fit the pattern, unlike find() in
		// getIdListFromString. By default \d matches only ASCII digits, so the later
		// Integer.parseInt calls see only 0 to 9.
		return id != null && id.length() == SITE_DIGITS + 1 + INDEX_DIGITS && pattern.matcher(id).matches();
	}

	/**
	 * getSiteID and getIndex call this first, so their substring and parse steps only ever see a
	 * well-formed id.
	 */
	private static void checkFormat(String id) {
		if (!isIDFormat(id))
			throw new IllegalArgumentException(id + " is not a valid webcenter id");
	}

	public static int getSiteID(String id) {
		checkFormat(id);
		// Leading zeros vanish in the parse: "00123_..." gives 123.
		return Integer.parseInt(id.substring(0, SITE_DIGITS));
	}

	/**
	 * The counter part of the id; for "00002_0000000020" this is 20.
	 */
	public static int getIndex(String id) {
		checkFormat(id);
		// Parses from offset 6, after the underscore. Ten digits can exceed the int range:
		// "00002_9999999999" passes the format check, but parseInt then throws
		// NumberFormatException.
		return Integer.parseInt(id.substring(SITE_DIGITS + 1));
	}

	/**
	 * The counter part, which names the object's own database table (WcList).
	 */
	public static int getIterator(String id) {
		// Same value as getIndex, with the same checks and exceptions.
		return getIndex(id);
	}

	/**
	 * Ids are the same when both are empty (null or "") or both hold the same text.
	 */
	public static boolean equals(String id1, String id2) {
		// Mapping null to "" makes null and "" equal. No format check or trimming is done, so
		// "00002_0000000020" and " 00002_0000000020" differ.
		String a = id1 == null ? "" : id1;
		String b = id2 == null ? "" : id2;
		return a.equals(b);
	}

	/**
	 * The id rebuilt from its numbers, so it is safe to use in a path. A text that is no id
	 * throws IllegalArgumentException.
	 */
	public static String safeObjectId(String id) {
		// For a well-formed id the rebuilt text is identical to the input, because every character
		// is a digit at a fixed place. An index above the int range throws NumberFormatException
		// from getIndex.
		return buildId(getSiteID(id), getIndex(id));
	}

	/**
	 * The file store sub folder of an id: the id without its last four digits, so "00002_0000012345"
	 * lies in "00002_000001". A text that is no id has none and gives "".
	 */
	public static String extractSubDir(String id) {
		// Returns early so that safeObjectId is never reached with a bad id and cannot throw
		// IllegalArgumentException here.
		if (!isIDFormat(id))
			return "";
		String safe = safeObjectId(id);
		// Drops the last four of the sixteen characters. Index 9999 gives "00002_000000" and index
		// 10000 gives "00002_000001", so each folder holds one block of 10000 indexes.
		return safe.substring(0, safe.length() - SUBDIR_CUTOFF);
	}

	/**
	 * The sub folder of the id below baseDir; for a text that is no id, baseDir itself.
	 */
	public static String constructFullPathToSubDir(String baseDir, String id) {
		// A text that is no id adds no folder level at all, so its files would sit directly in
		// baseDir.
		if (!isIDFormat(id))
			return baseDir;
		// new File joins with the platform separator. A baseDir of "/store" and an id with index
		// 12345 give "/store/00002_000001" on Unix.
		return new File(baseDir, extractSubDir(id)).getPath();
	}

	/**
	 * All ids found in a setting text, in their order; none for null.
	 */
	public static List<String> getIdListFromString(String ids) {
		// An empty list is returned for null and also for text without ids; the result is never
		// null.
		List<String> out = new ArrayList<String>();
		if (ids == null)
			return out;
		// find() also takes ids inside longer digit runs: "1234567_0000000020" yields
		// "34567_0000000020". Matches do not overlap and come out in text order. Duplicates are
		// kept.
		Matcher m = pattern.matcher(ids);
		while (m.find())
			out.add(m.group());
		return out;
	}

	/**
	 * This getter and the other get...ID methods near the end take the same path as the getNext...
	 * ones. Only the counter column differs.
	 */
	public String getDocTaskID(int siteID) throws SQLException {
		return next(siteID, "LastDocTaskIndex");
	}

	public String getDocVersionAnnotationID(int siteID) throws SQLException {
		return next(siteID, "LastDocVerAnnotationIndex");
	}

	public String getNextAccessorMigrationID(int siteID) throws SQLException {
		return next(siteID, "LastAccessorMigrationIndex");
	}

	public String getNextAccessorSetupID(int siteID) throws SQLException {
		return next(siteID, "LastAccessorSetupIndex");
	}

	public String getNextAttributeCategoryID(int siteID) throws SQLException {
		return next(siteID, "LastAttrCatMapIndex");
	}

	public String getNextAttributeID(int siteID) throws SQLException {
		return next(siteID, "LastAttributeIndex");
	}

	public String getNextAttributeUnitID(int siteID) throws SQLException {
		return next(siteID, "LastAttributeUnitIndex");
	}

	public String getNextAvatarID(int siteID) throws SQLException {
		return next(siteID, "LastAvatarIndex");
	}

	public String getNextBoardFolderIndex(int siteID) throws SQLException {
		return next(siteID, "LastBoardFolderIndex");
	}

	public String getNextBoardIndex(int siteID) throws SQLException {
		return next(siteID, "LastBoardIndex");
	}

	public String getNextBoardLocationVisIndex(int siteID) throws SQLException {
		return next(siteID, "LastBoardLocationVisIndex");
	}

	public String getNextCAppMasterIndex(int siteID) throws SQLException {
		return next(siteID, "LastCAppMasterIndex");
	}

	public String getNextCAppStageIndex(int siteID) throws SQLException {
		return next(siteID, "LastCAppStageIndex");
	}

	public String getNextCStageApproverIndex(int siteID) throws SQLException {
		return next(siteID, "LastCStageApproverIndex");
	}

	public String getNextCartID(int siteID) throws SQLException {
		return next(siteID, "LastCartIndex");
	}

	public String getNextCascadingListID(int siteID) throws SQLException {
		return next(siteID, "LastCascadingListIndex");
	}

	public String getNextCascadingColumnID(int siteID) throws SQLException {
		return next(siteID, "LastCascadingColumnIndex");
	}

	public String getNextCategoryID(int siteID) throws SQLException {
		return next(siteID, "LastCategoryIndex");
	}

	public String getNextCharacteristicID(int siteID) throws SQLException {
		return next(siteID, "LastCharacteristicIndex");
	}

	public String getNextCharacteristicMapIndex(int siteID) throws SQLException {
		return next(siteID, "LastCharacteristicMapIndex");
	}

	public String getNextCompanyHPSectionSetupIndex(int siteID) throws SQLException {
		return next(siteID, "LastCompanyHPSectionSetupIndex");
	}

	public String getNextCompHPSimpleGUIIndex(int siteID) throws SQLException {
		return next(siteID, "LastCompHPSimpleGUIIndex");
	}

	public String getNextCompanyID(int siteID) throws SQLException {
		return next(siteID, "LastCompanyIndex");
	}

	public String getNextCompanyTypeID(int siteID) throws SQLException {
		return next(siteID, "LastCompanyTypeIndex");
	}

	public String getNextContentPermissionID(int siteID) throws SQLException {
		return next(siteID, "LastContentPermissionIndex");
	}

	public String getNextCustomProjStatusID(int siteID) throws SQLException {
		return next(siteID, "LastCustomProjStatusIndex");
	}

	public String getNextDAMConnectionIndex(int siteID) throws SQLException {
		return next(siteID, "LastDAMConnectionIndex");
	}

	public String getNextDashboardID(int siteID) throws SQLException {
		return next(siteID, "LastDashboardIndex");
	}

	public String getNextDocEventID(int siteID) throws SQLException {
		return next(siteID, "LastDocEventIndex");
	}

	public String getNextDashboardUserSettingsID(int siteID) throws SQLException {
		return next(siteID, "LastDashboardUSIndex");
	}

	public String getNextDefaultHPSectionSetupIndex(int siteID) throws SQLException {
		return next(siteID, "LastDefaultHPSectionSetupIndex");
	}

	public String getNextDictionarySuggestionsID(int siteID) throws SQLException {
		return next(siteID, "LastDictionarySuggestionsIndex");
	}

	public String getNextDiscussionMessageID(int siteID) throws SQLException {
		return next(siteID, "LastDiscussionMessageIndex");
	}

	public String getNextDiscussionParticipantID(int siteID) throws SQLException {
		return next(siteID, "LastDiscussionParticipantIndex");
	}

	public String getNextDiscussionThreadID(int siteID) throws SQLException {
		return next(siteID, "LastDiscussionThreadIndex");
	}

	public String getNextDocAttributeID(int siteID) throws SQLException {
		return next(siteID, "LastDocAttrIndex");
	}

	public String getNextDocCharIndex(int siteID) throws SQLException {
		return next(siteID, "LastDocCharIndex");
	}

	public String getNextDocRefAttrID(int siteID) throws SQLException {
		return next(siteID, "LastDocRefAttrIndex");
	}

	public String getNextDocRefAttrPropId(int siteID) throws SQLException {
		return next(siteID, "LastDocRefAttrPropIndex");
	}

	public String getNextDocStoreIndex(int siteID) throws SQLException {
		return next(siteID, "LastDocStoreIndex");
	}

	public String getNextDocSubVersionAttrIndex(int siteID) throws SQLException {
		return next(siteID, "LastDocSubVerAttrIndex");
	}

	public String getNextDocSubVersionStoreIndex(int siteID) throws SQLException {
		return next(siteID, "LastDocSubVerStoreIndex");
	}

	public String getNextDocTypeAutoNamingIndex(int siteID) throws SQLException {
		return next(siteID, "LastDocTypeAutoNamingIndex");
	}

	public String getNextDocTypeID(int siteID) throws SQLException {
		return next(siteID, "LastDocTypeIndex");
	}

	public String getNextDocVersionApprovalInfoID(int siteID) throws SQLException {
		return next(siteID, "LastDocVerAppInfoIndex");
	}

	public String getNextDocVersionContentHashID(int siteID) throws SQLException {
		return next(siteID, "LastDocVersionContentHashIndex");
	}

	public String getNextDocVersionID(int siteID) throws SQLException {
		return next(siteID, "LastDocVerIndex");
	}

	public String getNextDocVersionStoreIndex(int siteID) throws SQLException {
		return next(siteID, "LastDocVerStoreIndex");
	}

	/**
	 * Not every column ends in "Index"; this one, LastRECollectionID and LastRETriggersID are
	 * passed exactly as written.
	 */
	public String getNextDocumentDAMLinkIndex(int siteID) throws SQLException {
		return next(siteID, "LastDocumentDAMLink");
	}

	public String getNextDocumentID(int siteID) throws SQLException {
		return next(siteID, "LastDocumentIndex");
	}

	public String getNextDownloadFormatID(int siteID) throws SQLException {
		return next(siteID, "LastDownloadFormatIndex");
	}

	public String getNextDownloadGroupPermissionID(int siteID) throws SQLException {
		return next(siteID, "LastDownloadGroupPermIndex");
	}

	public String getNextDownloadPresetsIndex(int siteID) throws SQLException {
		return next(siteID, "LastDownloadPresetsIndex");
	}

	public String getNextDownloadUserPermissionID(int siteID) throws SQLException {
		return next(siteID, "LastDownloadUserPermIndex");
	}

	public String getNextExternalAPIIndexID(int siteID) throws SQLException {
		return next(siteID, "LastExternalAPIIndex");
	}

	public String getNextExternalAPI_ConfigurationIndexID(int siteID) throws SQLException {
		return next(siteID, "LastExternalAPI_ConfigurationIndex");
	}

	public String getNextExternalWebConnectionIndex(int siteID) throws SQLException {
		return next(siteID, "LastExternalWebConfigIndex");
	}

	public String getNextFailedLoginRecordId(int siteID) throws SQLException {
		return next(siteID, "LastFailedLoginRecordIndex");
	}

	public String getNextFavoriteProjectID(int siteID) throws SQLException {
		return next(siteID, "LastFavoritesIndex");
	}

	public String getNextFileAccessorID(int siteID) throws SQLException {
		return next(siteID, "LastFileAccessorIndex");
	}

	public String getNextFilePointerID(int siteID) throws SQLException {
		return next(siteID, "LastFilePointerIndex");
	}

	public String getNextFluteIndex(int siteID) throws SQLException {
		return next(siteID, "LastFluteIndex");
	}

	public String getNextFolderGroupPermissionID(int siteID) throws SQLException {
		return next(siteID, "LastFolderGroupPermIndex");
	}

	public String getNextFolderUserPermissionID(int siteID) throws SQLException {
		return next(siteID, "LastFolderUserPermIndex");
	}

	public String getNextGroupID(int siteID) throws SQLException {
		return next(siteID, "LastGroupIndex");
	}

	public String getNextGroupManagementHistoryID(int siteID) throws SQLException {
		return next(siteID, "LastGroupMgmntHistoryIndex");
	}

	public String getNextGroupRoleID(int siteID) throws SQLException {
		return next(siteID, "LastGroupRoleIndex");
	}

	public String getNextHPSectionIndex(int siteID) throws SQLException {
		return next(siteID, "LastHPSectionIndex");
	}

	public String getNextHPSectionRoleGroupIndex(int siteID) throws SQLException {
		return next(siteID, "LastHPSectionRoleGroupIndex");
	}

	public String getNextHPSectionUserPrefsIndex(int siteID) throws SQLException {
		return next(siteID, "LastHPSectionUserPrefsIndex");
	}

	public String getNextHierBoardIndex(int siteID) throws SQLException {
		return next(siteID, "LastHierBoardIndex");
	}

	public String getNextIconID(int siteID) throws SQLException {
		return next(siteID, "LastIconIndex");
	}

	public String getNextJavaScriptScriptID(int siteID) throws SQLException {
		return next(siteID, "LastJavaScriptIndex");
	}

	public String getNextLocationID(int siteID) throws SQLException {
		return next(siteID, "LastLocationIndex");
	}

	public String getNextMediumIndex(int siteID) throws SQLException {
		return next(siteID, "LastMediumIndex");
	}

	public String getNextMenuID(int siteID) throws SQLException {
		return next(siteID, "LastMenuIndex");
	}

	public String getNextMgrCompanyVisID(int siteID) throws SQLException {
		return next(siteID, "LastMgrCompanyVisIndex");
	}

	public String getNextNamedConfigurationID(int siteID) throws SQLException {
		return next(siteID, "LastNamedConfigurationIndex");
	}

	public String getNextNotificationCenterEventID(int siteID) throws SQLException {
		return next(siteID, "LastNotificationCenterEventIndex");
	}

	public String getNextPageListDocPropertiesIndex(int siteID) throws SQLException {
		return next(siteID, "LastPLDocumentIndex");
	}

	public String getNextPageListDocVersionPropertiesIndex(int siteID) throws SQLException {
		return next(siteID, "LastPLDocVersionIndex");
	}

	public String getNextPageListPagePropertiesIndex(int siteID) throws SQLException {
		return next(siteID, "LastPLPageApprovalIndex");
	}

	public String getNextPasswordHistoryID(int siteID) throws SQLException {
		return next(siteID, "LastPasswordHistoryIndex");
	}

	public String getNextPerspectiveID(int siteID) throws SQLException {
		return next(siteID, "LastPerspectiveIndex");
	}

	public String getNextPerspectiveStatusID(int siteID) throws SQLException {
		return next(siteID, "LastPerspectiveStatusIndex");
	}

	public String getNextPredefinedRSetMapIndex(int siteID) throws SQLException {
		return next(siteID, "LastPredefinedRSetMapIndex");
	}

	public String getNextProjCreationRoleSetupIndex(int siteID) throws SQLException {
		return next(siteID, "LastProjCreationRoleSetupIndex");
	}

	public String getNextProjDocBomIndex(int siteID) throws SQLException {
		return next(siteID, "LastProjDocBomIndex");
	}

	public String getNextProjFolderThumbnailIndex(int siteID) throws SQLException {
		return next(siteID, "LastProjFolderThumbIndex");
	}

	public String getNextProjStatusesListIndexID(int siteID) throws SQLException {
		return next(siteID, "LastProjStatusesListIndex");
	}

	public String getNextProjectAttributeID(int siteID) throws SQLException {
		return next(siteID, "LastProjAttrIndex");
	}

	public String getNextProjectCharacteristicID(int siteID) throws SQLException {
		return next(siteID, "LastProjCharIndex");
	}

	public String getNextProjectDocID(int siteID) throws SQLException {
		return next(siteID, "LastProjDocIndex");
	}

	public String getNextProjectEventID(int siteID) throws SQLException {
		return next(siteID, "LastEventIndex");
	}

	public String getNextProjectFolderID(int siteID) throws SQLException {
		return next(siteID, "LastFolderIndex");
	}

	public String getNextProjectGroupMemberID(int siteID) throws SQLException {
		return next(siteID, "LastProjGrpIndex");
	}

	public String getNextProjectGroupPermissionID(int siteID) throws SQLException {
		return next(siteID, "LastProjGroupPermIndex");
	}

	public String getNextProjectHistoryID(int siteID) throws SQLException {
		return next(siteID, "LastProjHistoryIndex");
	}

	public String getNextProjectID(int siteID) throws SQLException {
		return next(siteID, "LastProjectIndex");
	}

	public String getNextProjectRelationID(int siteID) throws SQLException {
		return next(siteID, "LastProjectRelationsIndex");
	}

	public String getNextCAppRuleIndex(int siteID) throws SQLException {
		return next(siteID, "LastCAppRuleIndex");
	}

	public String getNextProjectUserMemberID(int siteID) throws SQLException {
		return next(siteID, "LastProjUserIndex");
	}

	public String getNextProjectUserPermissionID(int siteID) throws SQLException {
		return next(siteID, "LastProjUserPermIndex");
	}

	public String getNextProjectWFConnectionIndex(int siteID) throws SQLException {
		return next(siteID, "LastProjectWFConIndex");
	}

	public String getNextPushThroughFolderID(int siteID) throws SQLException {
		return next(siteID, "LastPushThroughFolderIndex");
	}

	public String getNextQAToolIndex(int siteID) throws SQLException {
		return next(siteID, "LastQAToolIndex");
	}

	public String getNextRestrictedSetID(int siteID) throws SQLException {
		return next(siteID, "LastRSetIndex");
	}

	public String getNextRestrictedSetValueID(int siteID) throws SQLException {
		return next(siteID, "LastRSetValueIndex");
	}

	public String getNextRoleDefinitionID(int siteID) throws SQLException {
		return next(siteID, "LastRoleDefIndex");
	}

	public String getNextRoleToRoleAssignRightIndex(int siteID) throws SQLException {
		return next(siteID, "LastRoleToRoleAssignRightIndex");
	}

	/**
	 * Column ends in "ID" rather than "Index" and is used as it stands.
	 */
	public String getNextRuleEngineCollectionID(int siteID) throws SQLException {
		return next(siteID, "LastRECollectionID");
	}

	public String getNextRuleEngineRuleIndex(int siteID) throws SQLException {
		return next(siteID, "LastRuleEngineRulesIndex");
	}

	public String getNextRuleEngineRulesCollectionIndex(int siteID) throws SQLException {
		return next(siteID, "LastRERulesCollectionIndex");
	}

	/**
	 * Same naming as LastRECollectionID: passed as written.
	 */
	public String getNextRuleEngineTriggerID(int siteID) throws SQLException {
		return next(siteID, "LastRETriggersID");
	}

	public String getNextSCAnnotationID(int siteID) throws SQLException {
		return next(siteID, "LastSCAnnotationIndex");
	}

	public String getNextSCAnnotationVersionID(int siteID) throws SQLException {
		return next(siteID, "LastSCAnnotationVersionIndex");
	}

	public String getNextSavedSearchID(int siteID) throws SQLException {
		return next(siteID, "LastSavedSearchIndex");
	}

	public String getNextSavedSearchVisibilityIndex(int siteID) throws SQLException {
		return next(siteID, "LastSSVisibilityIndex");
	}

	public String getNextSessionTrackerId(int siteID) throws SQLException {
		return next(siteID, "LastSessionTrackerIndex");
	}

	public String getNextShareSecureLinkID(int siteID) throws SQLException {
		return next(siteID, "LastShareSecureLinkIndex");
	}

	public String getNextSsoInstanceConfigIndex(int siteID) throws SQLException {
		return next(siteID, "LastSsoInstanceConfigIndex");
	}

	public String getNextSystemHistoryID(int siteID) throws SQLException {
		return next(siteID, "LastSystemHistoryIndex");
	}

	public String getNextTemplateConfSetupIndex(int siteID) throws SQLException {
		return next(siteID, "LastTemplateConfigSetupIndex");
	}

	public String getNextUserHPSectionSetupIndex(int siteID) throws SQLException {
		return next(siteID, "LastUserHPSectionSetupIndex");
	}

	public String getNextUserID(int siteID) throws SQLException {
		return next(siteID, "LastUserIndex");
	}

	public String getNextUserInGroupID(int siteID) throws SQLException {
		return next(siteID, "LastUsersInGroupIndex");
	}

	public String getNextUserManagementHistoryID(int siteID) throws SQLException {
		return next(siteID, "LastUserMgmntHistoryIndex");
	}

	public String getNextUserProfileID(int siteID) throws SQLException {
		return next(siteID, "LastProfileIndex");
	}

	public String getNextUserRoleID(int siteID) throws SQLException {
		return next(siteID, "LastUserRoleIndex");
	}

	public String getNextUserfieldAttributeMapIndex(int siteID) throws SQLException {
		return next(siteID, "LastUserfieldAttributeMapIndex");
	}

	public String getNextViewLocationID(int siteID) throws SQLException {
		return next(siteID, "LastViewFileLocationIndex");
	}

	public String getNextWCListIndex(int siteID) throws SQLException {
		return next(siteID, "LastWcListIndex");
	}

	public String getNextWcReportGroupPermissionsID(int siteID) throws SQLException {
		return next(siteID, "LastWcReportGroupPermIndex");
	}

	public String getNextWcReportID(int siteID) throws SQLException {
		return next(siteID, "LastWcReportIndex");
	}

	public String getNextWcReportOutputSetupID(int siteID) throws SQLException {
		return next(siteID, "LastWcReportOutputSetupIndex");
	}

	public String getNextWcStatusID(int siteID) throws SQLException {
		return next(siteID, "LastWcStatusIndex");
	}

	public String getNextWorkspaceID(int siteID) throws SQLException {
		return next(siteID, "LastWorkspaceIndex");
	}

	public String getProjThreadID(int siteID) throws SQLException {
		return next(siteID, "LastProjThreadIndex");
	}

	public String getProjThreadMsgID(int siteID) throws SQLException {
		return next(siteID, "LastProjThreadMesgIndex");
	}

	/**
	 * Draws from the LastProjWcTaskSpecIndex counter.
	 */
	public String getProjWcTaskAttrValueID(int siteID) throws SQLException {
		return next(siteID, "LastProjWcTaskSpecIndex");
	}

	public String getProjWcTaskCheckID(int siteID) throws SQLException {
		return next(siteID, "LastWcTaskCheckIndex");
	}

	public String getProjWcTaskDocID(int siteID) throws SQLException {
		return next(siteID, "LastProjWcTaskDocIndex");
	}

	public String getProjWcTaskID(int siteID) throws SQLException {
		return next(siteID, "LastProjWcTaskIndex");
	}

	public String getProjWcTaskThreadID(int siteID) throws SQLException {
		return next(siteID, "LastProjWcTaskThreadIndex");
	}

	public String getProjWcTaskThreadMessageID(int siteID) throws SQLException {
		return next(siteID, "LastProjWcTaskThreadMesgIndex");
	}

	public String getUserTodoListID(int siteID) throws SQLException {
		return next(siteID, "LastUserTodoIndex");
	}

	public String getWcTaskTypeCheckID(int siteID) throws SQLException {
		return next(siteID, "LastWcTaskTypeCheckIndex");
	}

	public String getWcTaskTypeID(int siteID) throws SQLException {
		return next(siteID, "LastWcTaskTypeIndex");
	}

	public String getWcTaskTypeSpecificationID(int siteID) throws SQLException {
		return next(siteID, "LastWcTaskTypeSpecIndex");
	}

	/**
	 * As with every getter here, the reserved value is not handed back by this class if the caller
	 * never uses the id.
	 */
	public String getWcTaskTypeStatusID(int siteID) throws SQLException {
		return next(siteID, "LastWcTaskTypeStatusIndex");
	}
}

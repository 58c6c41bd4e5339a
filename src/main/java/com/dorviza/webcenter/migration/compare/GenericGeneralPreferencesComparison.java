/*
 * Records differences in the shared general preferences of two profile defaults, using one key of
 * fields per handler method of GenericGeneralPreferencesComparator. Every handler but one passes
 * its key and a ProfileDefault getter, and leaves its two parameters unread. The automated artwork
 * license handler instead receives the two flags as booleans, passes them as values and raises the
 * level of the recorded difference. createDifferences puts the full key list on the collection the
 * parent creates, and GeneralPreferencesComparison extends both the keys and the handlers.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.GenericGeneralPreferencesComparator;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.migration.compare.data.DifferenceLevel;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Compares the general preferences that every system shares. Each setting is reported under the
 * key named after its handler, with the values as the profile defaults hold them; a difference in
 * the automated artwork license is blocking, as the other license differences are.
 */
public class GenericGeneralPreferencesComparison extends ConfigComparison<ProfileDefault> implements GenericGeneralPreferencesComparator {

    /**
     * Sixty-three keys, one for each handler below. They follow the handler order, except that the
     * license key is listed last while its handler comes first.
     */
    public static final Collection<String> fields = ImmutableList.copyOf(new String[]{
            "LANGUAGE",
            "HOME_PAGE",
            "PROJECT_PAGE",
            "DOCUMENT_PAGE",
            "UNIT",
            "SHOW_THUMBNAIL",
            "CLEAR_CART_ON_LOGOUT",
            "PROJECT_LAYOUT_LIST_ROWS",
            "PROFILE_DOC_SHOW_GRID",
            "PROFILE_DOC_LAYOUT_GRID_ROWS",
            "PROFILE_DOC_LAYOUT_GRID_COLS",
            "PROFILE_DOC_LAYOUT_LIST_ROWS",
            "PROFILE_LIST_ROWS",
            "PROFILE_DOC_LAYOUT_CARDS",
            "PROFILE_SEARCH_DATE_ATTRS_SHOW_TIME",
            "PROFILE_SHOW_GRID",
            "PROFILE_SEARCH_RESULT_COUNT_GRID_DOCS",
            "PROFILE_SEARCH_RESULT_TYPE_GRID_DOCS",
            "PROFILE_SHOW_PROJECT_GRID",
            "PROFILE_SEARCH_RESULT_COUNT_GRID_PROJS",
            "PROFILE_SEARCH_RESULT_TYPE_GRID_PROJS",
            "ROLE_ASSIGN_INVITE_GROUP_DEFAULT",
            "BOM_DEFAULT",
            "HOMEPAGE_APPROVAL_ASSIGNEE_FILTER",
            "HOMEPAGE_SHOW_FORWARDED_APPROVALS",
            "HOMEPAGE_TASK_ASSIGNEE_FILTER",
            "PROFILE_SHOW_NON_STARTED_TASKS",
            "VIEWER_TYPE",
            "VIEWER_APPLET",
            "VIEWER_STYLE",
            "VIEWER_WORKSPACE",
            "VIEWER_WORKSPACE_UNREGISTERED_USER",
            "VIEWER_ANNOTATION_COLOR",
            "VIEWER_ANNOTATE",
            "VIEWER_ANNOTATE_ALLOW_USERS",
            "VIEWER_QUALITY",
            "VIEWER_LOGOUT_IF_INACTIVE",
            "DAM_USE_PROXY_SERVLET",
            "SHOW_DISCUSSIONS_IN_VIEWER",
            "PROJECT_AUTO_NAME_PREFIX",
            "PROJECT_AUTO_NAME_COUNTER_LENGTH",
            "PROJECT_AUTO_NAME_SUFFIX",
            "PROJECT_AUTO_NAME_OPTION",
            "APPROVAL_RESTART_UPON_UPLOAD_OPTION",
            "APPROVAL_RESTART_UPLOADER_CAN_OVERRULE",
            "APPROVAL_ALLOW_DOC_OWNER_ALWAYS_START_STOP_APPROVAL",
            "VIEWER_APPROVAL_COMMENT_TYPE",
            "APPROVAL_BLOCK_WHEN_ANNOTATED",
            "APPROVAL_REASONS_FOR_REJECTION_LIST_ID",
            "ACAD_OPEN_TYPE",
            "ENABLE_DOC_VERSION_UPLOAD_RAISE_REVISION",
            "ALLOW_INSTANT_UPLOAD",
            "USER_TEMPLATE_ID",
            "DELEGATION_RESTRICTION",
            "DELEGATOR_RECEIVES_EMAIL",
            "INCLUDE_INDIRECT_DISCUSSIONS",
            "DISCUSSION_DEFAULT_PARTICIPANTS",
            "WEEK_NUMBERS_FIRST_DAY_OF_WEEK",
            "WEEK_NUMBERS_MIN_DAYS_FIRST_WEEK",
            "AUTOMATED_ARTWORK_BULK_ACTION",
            "AUTOMATED_ARTWORK_PCM_LIBRARY",
            "AUTOMATED_ARTWORK_PCM_ATTRIBUTE",
            "HAS_AUTOMATED_ARTWORK_LICENSE"
    });

    public GenericGeneralPreferencesComparison(final ProfileDefault source, final ProfileDefault target) {
        super(source, target);
    }

    /**
     * A subclass that overrides this and calls super receives the collection with these keys
     * already added.
     */
    @Override
    protected DifferenceCollection createDifferences() {
        final DifferenceCollection coll = super.createDifferences();
        coll.addFields(fields);
        return coll;
    }

    @Override
    public void hasAutomatedArtworkLicenseDifference(final boolean hasLicense1, final boolean hasLicense2) {
        // This is the only handler that is given values rather than the two profile defaults. Both
        // license flags are passed as booleans, and the returned difference is marked blocking.
        this.addDifference("HAS_AUTOMATED_ARTWORK_LICENSE", hasLicense1, hasLicense2).withLevel(DifferenceLevel.BLOCKING);
    }

    @Override
    public void handleLanguageDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // From here on, each handler passes only a key and a getter; obj1 and obj2 are never read.
        this.addDifference("LANGUAGE", ProfileDefault::getProfileLanguage);
    }

    @Override
    public void handleHomePageDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("HOME_PAGE", ProfileDefault::getProfileHomepage);
    }

    @Override
    public void handleProjectPageDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // PROJECT_PAGE and the DOCUMENT_PAGE key below read the defaults page getters, not a
        // profile page getter.
        this.addDifference("PROJECT_PAGE", ProfileDefault::getProjectDefaultsPage);
    }

    @Override
    public void handleDocumentPageDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("DOCUMENT_PAGE", ProfileDefault::getDocumentDefaultsPage);
    }

    @Override
    public void handleUnitDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("UNIT", ProfileDefault::getProfileUnit);
    }

    @Override
    public void handleShowThumbnailDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("SHOW_THUMBNAIL", ProfileDefault::getProfileShowThumbnail);
    }

    @Override
    public void handleClearCartOnLogoutDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("CLEAR_CART_ON_LOGOUT", ProfileDefault::getProfileClearCartOnLogout);
    }

    @Override
    public void handleProjectLayoutListRowsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // This key carries no PROFILE_ prefix, although its getter does; the document layout keys
        // that follow keep the prefix.
        this.addDifference("PROJECT_LAYOUT_LIST_ROWS", ProfileDefault::getProfileProjectLayoutListRows);
    }

    @Override
    public void handleProfileDocShowGridDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROFILE_DOC_SHOW_GRID", ProfileDefault::getProfileDocShowGrid);
    }

    @Override
    public void handleProfileDocLayoutGridRowsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // Grid rows and grid columns are separate keys, so a change to the grid size can give two
        // entries.
        this.addDifference("PROFILE_DOC_LAYOUT_GRID_ROWS", ProfileDefault::getProfileDocLayoutGridRows);
    }

    @Override
    public void handleProfileDocLayoutGridColsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROFILE_DOC_LAYOUT_GRID_COLS", ProfileDefault::getProfileDocLayoutGridCols);
    }

    @Override
    public void handleProfileDocLayoutListRowsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROFILE_DOC_LAYOUT_LIST_ROWS", ProfileDefault::getProfileDocLayoutListRows);
    }

    @Override
    public void handleProfileListRowsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROFILE_LIST_ROWS", ProfileDefault::getProfileListRows);
    }

    @Override
    public void handleProfileDocLayoutCardsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROFILE_DOC_LAYOUT_CARDS", ProfileDefault::getProfileDocLayoutCards);
    }

    @Override
    public void handleProfileSearchDateAttrsShowTimeDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROFILE_SEARCH_DATE_ATTRS_SHOW_TIME", ProfileDefault::getProfileSearchDateAttrsShowTime);
    }

    @Override
    public void handleProfileShowGridDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // PROFILE_SHOW_GRID reads the search results document grid flag. The key and the getter
        // name do not match, so the pairing has to be kept by hand.
        this.addDifference("PROFILE_SHOW_GRID", ProfileDefault::getProfileSearchResultsShowDocGrid);
    }

    @Override
    public void handleProfileSearchResultCountGridDocsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // The count and type keys for documents sit between the document grid flag and the project
        // grid flag.
        this.addDifference("PROFILE_SEARCH_RESULT_COUNT_GRID_DOCS", ProfileDefault::getProfileSearchResultCountGridDocs);
    }

    @Override
    public void handleProfileSearchResultTypeGridDocsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROFILE_SEARCH_RESULT_TYPE_GRID_DOCS", ProfileDefault::getProfileSearchResultTypeGridDocs);
    }

    @Override
    public void handleProfileShowProjectGridDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // PROFILE_SHOW_PROJECT_GRID also reads a search result getter, the one for the project
        // grid.
        this.addDifference("PROFILE_SHOW_PROJECT_GRID", ProfileDefault::getProfileSearchResultShowProjectGrid);
    }

    @Override
    public void handleProfileSearchResultCountGridProjsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // The count and type keys for projects mirror the two document keys above.
        this.addDifference("PROFILE_SEARCH_RESULT_COUNT_GRID_PROJS", ProfileDefault::getProfileSearchResultCountGridProjs);
    }

    @Override
    public void handleProfileSearchResultTypeGridProjsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROFILE_SEARCH_RESULT_TYPE_GRID_PROJS", ProfileDefault::getProfileSearchResultTypeGridProjs);
    }

    @Override
    public void handleRoleAssignInviteGroupDefaultDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("ROLE_ASSIGN_INVITE_GROUP_DEFAULT", ProfileDefault::getRoleAssignInviteGroupDefault);
    }

    @Override
    public void handleBomDefaultDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("BOM_DEFAULT", ProfileDefault::getBomDefault);
    }

    @Override
    public void handleHomepageApprovalAssigneeFilterDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // The approval and task assignee filters are reported under separate keys.
        this.addDifference("HOMEPAGE_APPROVAL_ASSIGNEE_FILTER", ProfileDefault::getHomepageApprovalAssigneeFilter);
    }

    @Override
    public void handleHomepageShowForwardedApprovalsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("HOMEPAGE_SHOW_FORWARDED_APPROVALS", ProfileDefault::getHomepageShowForwardedApprovals);
    }

    @Override
    public void handleHomepageTaskAssigneeFilterDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("HOMEPAGE_TASK_ASSIGNEE_FILTER", ProfileDefault::getHomepageTaskAssigneeFilter);
    }

    @Override
    public void handleProfileShowNonStartedTasksDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROFILE_SHOW_NON_STARTED_TASKS", ProfileDefault::getProfileShowNonStartedTasks);
    }

    @Override
    public void handleViewerTypeDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // The viewer keys from here down to VIEWER_LOGOUT_IF_INACTIVE each read the getter named
        // after them.
        this.addDifference("VIEWER_TYPE", ProfileDefault::getViewerType);
    }

    @Override
    public void handleViewerAppletDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_APPLET", ProfileDefault::getViewerApplet);
    }

    @Override
    public void handleViewerStyleDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_STYLE", ProfileDefault::getViewerStyle);
    }

    @Override
    public void handleViewerWorkspaceDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_WORKSPACE", ProfileDefault::getViewerWorkspace);
    }

    @Override
    public void handleViewerWorkspaceUnregisteredUserDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_WORKSPACE_UNREGISTERED_USER", ProfileDefault::getViewerWorkspaceUnregisteredUser);
    }

    @Override
    public void handleViewerAnnotationColorDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_ANNOTATION_COLOR", ProfileDefault::getViewerAnnotationColor);
    }

    @Override
    public void handleViewerAnnotateDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_ANNOTATE", ProfileDefault::getViewerAnnotate);
    }

    @Override
    public void handleViewerAnnotateAllowUsersDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_ANNOTATE_ALLOW_USERS", ProfileDefault::getViewerAnnotateAllowUsers);
    }

    @Override
    public void handleViewerQualityDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_QUALITY", ProfileDefault::getViewerQuality);
    }

    @Override
    public void handleViewerLogoutIfInactiveDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_LOGOUT_IF_INACTIVE", ProfileDefault::getViewerLogoutIfInactive);
    }

    @Override
    public void handleDAMUseProxyServletDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // The key spells DAM in capitals, as the getter does.
        this.addDifference("DAM_USE_PROXY_SERVLET", ProfileDefault::getDAMUseProxyServlet);
    }

    @Override
    public void handleShowDiscussionsInViewerDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("SHOW_DISCUSSIONS_IN_VIEWER", ProfileDefault::getShowDiscussionsInViewer);
    }

    @Override
    public void handleProjectAutoNamePrefixDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // The four project auto-name keys each read the matching getProjectAutoName getter.
        this.addDifference("PROJECT_AUTO_NAME_PREFIX", ProfileDefault::getProjectAutoNamePrefix);
    }

    @Override
    public void handleProjectAutoNameCounterLengthDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROJECT_AUTO_NAME_COUNTER_LENGTH", ProfileDefault::getProjectAutoNameCounterLength);
    }

    @Override
    public void handleProjectAutoNameSuffixDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROJECT_AUTO_NAME_SUFFIX", ProfileDefault::getProjectAutoNameSuffix);
    }

    @Override
    public void handleProjectAutoNameOptionDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("PROJECT_AUTO_NAME_OPTION", ProfileDefault::getProjectAutoNameOption);
    }

    @Override
    public void handleApprovalRestartUponUploadOptionDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // The approval keys that follow include the viewer's approval comment type and the
        // rejection reasons list ID.
        this.addDifference("APPROVAL_RESTART_UPON_UPLOAD_OPTION", ProfileDefault::getApprovalRestartUponUploadOption);
    }

    @Override
    public void handleApprovalRestartUploaderCanOverruleDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("APPROVAL_RESTART_UPLOADER_CAN_OVERRULE", ProfileDefault::getApprovalRestartUploaderCanOverrule);
    }

    @Override
    public void handleApprovalAllowDocOwnerAlwaysStartStopApprovalDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("APPROVAL_ALLOW_DOC_OWNER_ALWAYS_START_STOP_APPROVAL", ProfileDefault::getApprovalAllowDocOwnerAlwaysStartStopApproval);
    }

    @Override
    public void handleViewerApprovalCommentTypeDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("VIEWER_APPROVAL_COMMENT_TYPE", ProfileDefault::getViewerApprovalCommentType);
    }

    @Override
    public void handleApprovalBlockWhenAnnotatedDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("APPROVAL_BLOCK_WHEN_ANNOTATED", ProfileDefault::getApprovalBlockWhenAnnotated);
    }

    @Override
    public void handleApprovalReasonsForRejectionListIDDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // Compares the ID of the rejection reasons list, not its entries.
        this.addDifference("APPROVAL_REASONS_FOR_REJECTION_LIST_ID", ProfileDefault::getApprovalReasonsForRejectionListID);
    }

    @Override
    public void handleACADOpenTypeDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // ACAD_OPEN_TYPE reads getACADOpenType, which also has the prefix in capitals.
        this.addDifference("ACAD_OPEN_TYPE", ProfileDefault::getACADOpenType);
    }

    @Override
    public void handleEnableDocVersionUploadRaiseRevision(final ProfileDefault obj1, final ProfileDefault obj2) {
        // Unlike the other handlers, this one's name lacks the Difference suffix; @Override still
        // ties it to the comparator's method.
        this.addDifference("ENABLE_DOC_VERSION_UPLOAD_RAISE_REVISION", ProfileDefault::getEnableDocVersionUploadRaiseRevision);
    }

    @Override
    public void handleAllowInstantUploadDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("ALLOW_INSTANT_UPLOAD", ProfileDefault::getAllowInstantUpload);
    }

    @Override
    public void handleUserTemplateIdDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // USER_TEMPLATE_ID reads the default user template ID.
        this.addDifference("USER_TEMPLATE_ID", ProfileDefault::getDefaultUserTemplateId);
    }

    @Override
    public void handleDelegationRestrictionDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("DELEGATION_RESTRICTION", ProfileDefault::getDelegationRestriction);
    }

    @Override
    public void handleDelegatorReceivesEmailDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("DELEGATOR_RECEIVES_EMAIL", ProfileDefault::getDelegatorReceivesEmail);
    }

    @Override
    public void handleIncludeIndirectDiscussionsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("INCLUDE_INDIRECT_DISCUSSIONS", ProfileDefault::getIncludeIndirectDiscussions);
    }

    @Override
    public void handleDiscussionDefaultParticipantsDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("DISCUSSION_DEFAULT_PARTICIPANTS", ProfileDefault::getDiscussionDefaultParticipants);
    }

    @Override
    public void handleWeekNumbersFirstDayOfWeekDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // The two week-number settings, first day of week and minimum days in the first week, are
        // reported under separate keys.
        this.addDifference("WEEK_NUMBERS_FIRST_DAY_OF_WEEK", ProfileDefault::getWeekNumbersFirstDayOfWeek);
    }

    @Override
    public void handleWeekNumbersMinDaysFirstWeekDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("WEEK_NUMBERS_MIN_DAYS_FIRST_WEEK", ProfileDefault::getWeekNumbersMinDaysFirstWeek);
    }

    @Override
    public void handleAutomatedArtworkBulkActionDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        // The three automated artwork settings below record plain differences; only the license
        // flag above is marked blocking.
        this.addDifference("AUTOMATED_ARTWORK_BULK_ACTION", ProfileDefault::getAutomatedArtworkBulkAction);
    }

    @Override
    public void handleAutomatedArtworkPCMLibraryDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("AUTOMATED_ARTWORK_PCM_LIBRARY", ProfileDefault::getAutomatedArtworkPCMLibrary);
    }

    @Override
    public void handleAutomatedArtworkPCMAttributeDifference(final ProfileDefault obj1, final ProfileDefault obj2) {
        this.addDifference("AUTOMATED_ARTWORK_PCM_ATTRIBUTE", ProfileDefault::getAutomatedArtworkPCMAttribute);
    }
}

/*
 * Compares two ProfileDefault objects one setting at a time and reports each mismatch by calling
 * an abstract handler that the implementing class supplies; the interface itself holds no state
 * and records nothing. The default compare walks the settings in a fixed order, using
 * Objects.equals so that two null values count as equal and a null against a value counts as a
 * difference. The three automated artwork settings take a separate path in
 * compareAutomatedArtworkSettings, which checks them only when at least one side is licensed. It
 * reports a license mismatch through hasAutomatedArtworkLicenseDifference only when one of those
 * settings also differs.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.cache.AutomatedArtworkLicense;
import com.dorviza.webcenter.graph.data.ResolvedProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefault;

import java.util.Objects;

/**
 * Interface for comparing general preferences in a generic way.
 * This interface defines methods to compare and handle differences between two ProfileDefault objects. It extends the
 * ConfigurationComparator interface and provides default implementations for comparing various properties of the
 * ProfileDefault objects. The differences are handled by separate methods, allowing them to be evaluated in other
 * classes.
 */
public interface GenericGeneralPreferencesComparator extends ConfigurationComparator<ProfileDefault> {
    /**
     * Compares two ProfileDefault objects and examines their differences.
     * This method overrides the 'compare' method defined in the ConfigurationComparator interface.
     *
     * @param obj1 The first ProfileDefault object to compare.
     * @param obj2 The second ProfileDefault object to compare.
     */
    @Override
    default void compare(ProfileDefault obj1, ProfileDefault obj2) {
        // Both arguments must be non-null because a getter is called on each; only the returned
        // values are null-tolerant, so language null versus "en" fires the handler while null
        // versus null does not.
        if (!Objects.equals(obj1.getProfileLanguage(), obj2.getProfileLanguage())) {
            handleLanguageDifference(obj1, obj2);
        }
        // Each check stands alone with no early return, so one call can fire many handlers; if
        // language and unit both differ, handleLanguageDifference runs before
        // handleUnitDifference, in the order written here.
        if (!Objects.equals(obj1.getProfileHomepage(), obj2.getProfileHomepage())) {
            handleHomePageDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProjectDefaultsPage(), obj2.getProjectDefaultsPage())) {
            handleProjectPageDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDocumentDefaultsPage(), obj2.getDocumentDefaultsPage())) {
            handleDocumentPageDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileUnit(), obj2.getProfileUnit())) {
            handleUnitDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileShowThumbnail(), obj2.getProfileShowThumbnail())) {
            handleShowThumbnailDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileClearCartOnLogout(), obj2.getProfileClearCartOnLogout())) {
            handleClearCartOnLogoutDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileProjectLayoutListRows(), obj2.getProfileProjectLayoutListRows())) {
            handleProjectLayoutListRowsDifference(obj1, obj2);
        }
        // This check covers getProfileDocShowGrid and goes to handleProfileDocShowGridDifference,
        // which is a different handler from the one used for the search-results grid below.
        if (!Objects.equals(obj1.getProfileDocShowGrid(), obj2.getProfileDocShowGrid())) {
            handleProfileDocShowGridDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDocLayoutGridRows(), obj2.getProfileDocLayoutGridRows())) {
            handleProfileDocLayoutGridRowsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDocLayoutGridCols(), obj2.getProfileDocLayoutGridCols())) {
            handleProfileDocLayoutGridColsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDocLayoutListRows(), obj2.getProfileDocLayoutListRows())) {
            handleProfileDocLayoutListRowsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileListRows(), obj2.getProfileListRows())) {
            handleProfileListRowsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDocLayoutCards(), obj2.getProfileDocLayoutCards())) {
            handleProfileDocLayoutCardsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileSearchDateAttrsShowTime(), obj2.getProfileSearchDateAttrsShowTime())) {
            handleProfileSearchDateAttrsShowTimeDifference(obj1, obj2);
        }
        // The search-results document grid setting is reported through
        // handleProfileShowGridDifference, so an implementation of that handler receives this
        // field's difference and no other.
        if (!Objects.equals(obj1.getProfileSearchResultsShowDocGrid(), obj2.getProfileSearchResultsShowDocGrid())) {
            handleProfileShowGridDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileSearchResultCountGridDocs(), obj2.getProfileSearchResultCountGridDocs())) {
            handleProfileSearchResultCountGridDocsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileSearchResultTypeGridDocs(), obj2.getProfileSearchResultTypeGridDocs())) {
            handleProfileSearchResultTypeGridDocsDifference(obj1, obj2);
        }
        // The search-results project grid setting is reported through
        // handleProfileShowProjectGridDifference, paired with the count and type checks that
        // follow.
        if (!Objects.equals(obj1.getProfileSearchResultShowProjectGrid(), obj2.getProfileSearchResultShowProjectGrid())) {
            handleProfileShowProjectGridDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileSearchResultCountGridProjs(), obj2.getProfileSearchResultCountGridProjs())) {
            handleProfileSearchResultCountGridProjsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileSearchResultTypeGridProjs(), obj2.getProfileSearchResultTypeGridProjs())) {
            handleProfileSearchResultTypeGridProjsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getRoleAssignInviteGroupDefault(), obj2.getRoleAssignInviteGroupDefault())) {
            handleRoleAssignInviteGroupDefaultDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getBomDefault(), obj2.getBomDefault())) {
            handleBomDefaultDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getHomepageApprovalAssigneeFilter(), obj2.getHomepageApprovalAssigneeFilter())) {
            handleHomepageApprovalAssigneeFilterDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getHomepageShowForwardedApprovals(), obj2.getHomepageShowForwardedApprovals())) {
            handleHomepageShowForwardedApprovalsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getHomepageTaskAssigneeFilter(), obj2.getHomepageTaskAssigneeFilter())) {
            handleHomepageTaskAssigneeFilterDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileShowNonStartedTasks(), obj2.getProfileShowNonStartedTasks())) {
            handleProfileShowNonStartedTasksDifference(obj1, obj2);
        }
        // Handlers receive both whole objects rather than the differing values, so an
        // implementation reads the values again through the same getters used in these checks.
        if (!Objects.equals(obj1.getViewerType(), obj2.getViewerType())) {
            handleViewerTypeDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerApplet(), obj2.getViewerApplet())) {
            handleViewerAppletDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerStyle(), obj2.getViewerStyle())) {
            handleViewerStyleDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerWorkspace(), obj2.getViewerWorkspace())) {
            handleViewerWorkspaceDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerWorkspaceUnregisteredUser(), obj2.getViewerWorkspaceUnregisteredUser())) {
            handleViewerWorkspaceUnregisteredUserDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerAnnotationColor(), obj2.getViewerAnnotationColor())) {
            handleViewerAnnotationColorDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerAnnotate(), obj2.getViewerAnnotate())) {
            handleViewerAnnotateDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerAnnotateAllowUsers(), obj2.getViewerAnnotateAllowUsers())) {
            handleViewerAnnotateAllowUsersDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerQuality(), obj2.getViewerQuality())) {
            handleViewerQualityDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerLogoutIfInactive(), obj2.getViewerLogoutIfInactive())) {
            handleViewerLogoutIfInactiveDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDAMUseProxyServlet(), obj2.getDAMUseProxyServlet())) {
            handleDAMUseProxyServletDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getShowDiscussionsInViewer(), obj2.getShowDiscussionsInViewer())) {
            handleShowDiscussionsInViewerDifference(obj1, obj2);
        }
        // Automated artwork settings are checked at this point in the sequence, so their handlers
        // and any license-difference report fire after the viewer and discussion handlers and
        // before the project auto-name handlers.
        compareAutomatedArtworkSettings(obj1, obj2);
        if (!Objects.equals(obj1.getProjectAutoNamePrefix(), obj2.getProjectAutoNamePrefix())) {
            handleProjectAutoNamePrefixDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProjectAutoNameCounterLength(), obj2.getProjectAutoNameCounterLength())) {
            handleProjectAutoNameCounterLengthDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProjectAutoNameSuffix(), obj2.getProjectAutoNameSuffix())) {
            handleProjectAutoNameSuffixDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProjectAutoNameOption(), obj2.getProjectAutoNameOption())) {
            handleProjectAutoNameOptionDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getApprovalRestartUponUploadOption(), obj2.getApprovalRestartUponUploadOption())) {
            handleApprovalRestartUponUploadOptionDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getApprovalRestartUploaderCanOverrule(), obj2.getApprovalRestartUploaderCanOverrule())) {
            handleApprovalRestartUploaderCanOverruleDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getApprovalAllowDocOwnerAlwaysStartStopApproval(), obj2.getApprovalAllowDocOwnerAlwaysStartStopApproval())) {
            handleApprovalAllowDocOwnerAlwaysStartStopApprovalDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getViewerApprovalCommentType(), obj2.getViewerApprovalCommentType())) {
            handleViewerApprovalCommentTypeDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getApprovalBlockWhenAnnotated(), obj2.getApprovalBlockWhenAnnotated())) {
            handleApprovalBlockWhenAnnotatedDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getApprovalReasonsForRejectionListID(), obj2.getApprovalReasonsForRejectionListID())) {
            handleApprovalReasonsForRejectionListIDDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getACADOpenType(), obj2.getACADOpenType())) {
            handleACADOpenTypeDifference(obj1, obj2);
        }
        // This handler has no Difference suffix but is called under the same rule as the others,
        // only when the two values are not equal.
        if (!Objects.equals(obj1.getEnableDocVersionUploadRaiseRevision(), obj2.getEnableDocVersionUploadRaiseRevision())) {
            handleEnableDocVersionUploadRaiseRevision(obj1, obj2);
        }
        if (!Objects.equals(obj1.getAllowInstantUpload(), obj2.getAllowInstantUpload())) {
            handleAllowInstantUploadDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDefaultUserTemplateId(), obj2.getDefaultUserTemplateId())) {
            handleUserTemplateIdDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDelegationRestriction(), obj2.getDelegationRestriction())) {
            handleDelegationRestrictionDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDelegatorReceivesEmail(), obj2.getDelegatorReceivesEmail())) {
            handleDelegatorReceivesEmailDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getIncludeIndirectDiscussions(), obj2.getIncludeIndirectDiscussions())) {
            handleIncludeIndirectDiscussionsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDiscussionDefaultParticipants(), obj2.getDiscussionDefaultParticipants())) {
            handleDiscussionDefaultParticipantsDifference(obj1, obj2);
        }
        // The two week-number checks are the last ones, so
        // handleWeekNumbersMinDaysFirstWeekDifference is the final handler any compare call can
        // reach.
        if (!Objects.equals(obj1.getWeekNumbersFirstDayOfWeek(), obj2.getWeekNumbersFirstDayOfWeek())) {
            handleWeekNumbersFirstDayOfWeekDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getWeekNumbersMinDaysFirstWeek(), obj2.getWeekNumbersMinDaysFirstWeek())) {
            handleWeekNumbersMinDaysFirstWeekDifference(obj1, obj2);
        }

    }

    /**
     * Compares the automated artwork settings when at least one side is licensed; a license difference is
     * reported only if one of these settings differs as well.
     */
    default void compareAutomatedArtworkSettings(ProfileDefault obj1, ProfileDefault obj2) {
        // The license state is resolved once per side and reused, so the gate and the mismatch
        // test below see the same answers.
        boolean hasAutomatedArtworkLicense1 = hasAutomatedArtworkLicense(obj1);
        boolean hasAutomatedArtworkLicense2 = hasAutomatedArtworkLicense(obj2);
        // Set when any of the three artwork settings differs; it decides whether a license
        // mismatch is worth reporting.
        boolean childrenHasDifference = false;
        // If neither side is licensed, the artwork settings are skipped entirely; with both false,
        // a differing bulk action produces no handler call.
        if (hasAutomatedArtworkLicense1 || hasAutomatedArtworkLicense2) {
            // Each of the three checks sets the flag independently, so any one differing setting
            // is enough to allow the license report.
            if (!Objects.equals(obj1.getAutomatedArtworkBulkAction(), obj2.getAutomatedArtworkBulkAction())) {
                handleAutomatedArtworkBulkActionDifference(obj1, obj2);
                childrenHasDifference = true;
            }
            if (!Objects.equals(obj1.getAutomatedArtworkPCMLibrary(), obj2.getAutomatedArtworkPCMLibrary())) {
                handleAutomatedArtworkPCMLibraryDifference(obj1, obj2);
                childrenHasDifference = true;
            }
            if (!Objects.equals(obj1.getAutomatedArtworkPCMAttribute(), obj2.getAutomatedArtworkPCMAttribute())) {
                handleAutomatedArtworkPCMAttributeDifference(obj1, obj2);
                childrenHasDifference = true;
            }
        }
        // Example: license1 true, license2 false and the PCM library differs, so
        // handleAutomatedArtworkPCMLibraryDifference runs first and then this call receives (true,
        // false); if all three settings are equal, the mismatch goes unreported, and if both sides
        // are licensed it is never reported.
        if (hasAutomatedArtworkLicense1 != hasAutomatedArtworkLicense2 && childrenHasDifference){
            hasAutomatedArtworkLicenseDifference(hasAutomatedArtworkLicense1, hasAutomatedArtworkLicense2);
        }
    }

    /**
     * A resolved profile answers from its own data, so two resolved objects can disagree about the
     * license.
     */
    default boolean hasAutomatedArtworkLicense(ProfileDefault pd){
        if(pd instanceof ResolvedProfileDefault resolvedProfileDefault){
            return resolvedProfileDefault.hasAutomatedArtworkLicense();
        }
        // Any other ProfileDefault takes its answer from the global AutomatedArtworkLicense check
        // rather than from the object, so two such objects draw on the same source.
        return AutomatedArtworkLicense.hasLicense();
    }

    /**
     * These methods let the meat of the logic be evaluated in the class implementing the interface.
     */
    void handleProfileDocLayoutGridRowsDifference(ProfileDefault obj1, ProfileDefault obj2);

    /**
     * Like every handler declared here, it is called at most once per compare call and only when
     * the matching values differ under Objects.equals.
     */
    void handleProfileDocLayoutGridColsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProfileDocLayoutListRowsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProfileListRowsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProfileDocLayoutCardsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProfileSearchDateAttrsShowTimeDifference(ProfileDefault obj1, ProfileDefault obj2);

    /**
     * compare calls this for getProfileSearchResultsShowDocGrid, not for getProfileDocShowGrid,
     * which has its own handler below.
     */
    void handleProfileShowGridDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProfileSearchResultCountGridDocsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProfileSearchResultTypeGridDocsDifference(ProfileDefault obj1, ProfileDefault obj2);

    /**
     * compare calls this for getProfileSearchResultShowProjectGrid.
     */
    void handleProfileShowProjectGridDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProfileSearchResultCountGridProjsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProfileSearchResultTypeGridProjsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleRoleAssignInviteGroupDefaultDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleBomDefaultDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleHomepageApprovalAssigneeFilterDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleHomepageShowForwardedApprovalsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleHomepageTaskAssigneeFilterDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProfileShowNonStartedTasksDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerTypeDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerAppletDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerStyleDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerWorkspaceDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerWorkspaceUnregisteredUserDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerAnnotationColorDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerAnnotateDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerAnnotateAllowUsersDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerLogoutIfInactiveDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerQualityDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleDAMUseProxyServletDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleShowDiscussionsInViewerDifference(ProfileDefault obj1, ProfileDefault obj2);

    /**
     * The three artwork handlers are reached only through compareAutomatedArtworkSettings, so they
     * never fire when neither side is licensed, even if the values differ.
     */
    void handleAutomatedArtworkBulkActionDifference(ProfileDefault obj1, ProfileDefault obj2);

    /**
     * This handler receives the getProfileDocShowGrid difference.
     */
    void handleProfileDocShowGridDifference(ProfileDefault obj1, ProfileDefault obj2);

    /**
     * This handler is called only under the same license gate as the bulk action handler.
     */
    void handleAutomatedArtworkPCMLibraryDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleAutomatedArtworkPCMAttributeDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProjectAutoNamePrefixDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProjectAutoNameCounterLengthDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProjectAutoNameSuffixDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProjectAutoNameOptionDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleApprovalRestartUploaderCanOverruleDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleApprovalRestartUponUploadOptionDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleApprovalAllowDocOwnerAlwaysStartStopApprovalDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleViewerApprovalCommentTypeDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleApprovalBlockWhenAnnotatedDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleApprovalReasonsForRejectionListIDDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleACADOpenTypeDifference(ProfileDefault obj1, ProfileDefault obj2);

    /**
     * This handler is invoked for getEnableDocVersionUploadRaiseRevision under the same inequality
     * rule as the others, despite its shorter name.
     */
    void handleEnableDocVersionUploadRaiseRevision(ProfileDefault obj1, ProfileDefault obj2);

    void handleAllowInstantUploadDifference(ProfileDefault obj1, ProfileDefault obj2);

    /**
     * This is the first handler compare can fire, since the language check runs first.
     */
    void handleLanguageDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleHomePageDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProjectPageDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleDocumentPageDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleUnitDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleShowThumbnailDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleClearCartOnLogoutDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleProjectLayoutListRowsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleIncludeIndirectDiscussionsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleUserTemplateIdDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleDelegationRestrictionDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleDelegatorReceivesEmailDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleDiscussionDefaultParticipantsDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleWeekNumbersFirstDayOfWeekDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleWeekNumbersMinDaysFirstWeekDifference(ProfileDefault obj1, ProfileDefault obj2);

    /**
     * This handler receives only the two license flags, not the profiles, and runs after whichever
     * artwork handlers fired; its arguments always differ when it is called.
     */
    void hasAutomatedArtworkLicenseDifference(boolean hasLicense1, boolean hasLicense2);
}

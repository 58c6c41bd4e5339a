/*
 * Walks a fixed list of ProfileDefault getters, compares each pair from the two profiles with
 * Objects.equals, and for every pair that differs calls the matching abstract handle method with
 * both whole objects. The checks are independent, so one call to compare can fire any number of
 * handlers, from none when all values match up to all of them. Handlers run in the order of the if
 * statements in compare, not in the order they are declared. Implementers supply only the
 * handlers, while the decision of when to call them stays in this default method.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.src.root.ProfileDefault;

import java.util.Objects;

/**
 * Comparator that compares two ProfileDefault objects and calls handleXXXXDifference() methods.
 */
public interface ProfileDefaultComparator extends ConfigurationComparator<ProfileDefault> {

    /**
     * Both arguments must be non-null, because each check calls getters on obj1 and obj2 directly,
     * so a null profile throws NullPointerException at the first check. Objects.equals treats two
     * nulls as equal and one null as a difference: a language of null against a set value calls
     * handleLanguageDifference, while null against null calls nothing.
     */
    @Override
    default void compare(ProfileDefault obj1, ProfileDefault obj2) {
        // Each handler receives both full profiles rather than the two differing values, so it
        // must read the same getter again to learn what changed.
        if (!Objects.equals(obj1.getProfileLanguage(), obj2.getProfileLanguage())) {
            handleLanguageDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileHomepage(), obj2.getProfileHomepage())) {
            handleHomePageDifference(obj1, obj2);
        }
        // The project and document defaults pages are compared separately, so a profile that
        // changes both calls handleProjectPageDifference and then handleDocumentPageDifference, in
        // that order.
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
        // If a handler throws, the exception leaves compare and none of the later checks run, so a
        // failure in any handler skips every comparison after it.
        if (!Objects.equals(obj1.getProfileClearCartOnLogout(), obj2.getProfileClearCartOnLogout())) {
            handleClearCartOnLogoutDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileProjectLayoutListRows(), obj2.getProfileProjectLayoutListRows())) {
            handleProjectLayoutListRowsDifference(obj1, obj2);
        }
        // The document grid flag from getProfileDocShowGrid goes to
        // handleProfileDocShowGridDifference, while the similarly named
        // handleProfileShowGridDifference is called further down for the search-results document
        // grid flag.
        if (!Objects.equals(obj1.getProfileDocShowGrid(), obj2.getProfileDocShowGrid())) {
            handleProfileDocShowGridDifference(obj1, obj2);
        }
        // Grid rows and columns are checked one at a time. A grid going from 3 by 4 to 5 by 4
        // calls only the rows handler, while 3 by 4 to 5 by 6 calls the rows handler and then the
        // columns handler.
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
        // getProfileSearchResultsShowDocGrid is reported through handleProfileShowGridDifference,
        // so an implementation of that handler has to read this getter and not
        // getProfileDocShowGrid.
        if (!Objects.equals(obj1.getProfileSearchResultsShowDocGrid(), obj2.getProfileSearchResultsShowDocGrid())) {
            handleProfileShowGridDifference(obj1, obj2);
        }
        // Search results settings form a document trio here and a project trio below, each made of
        // a show flag, a count and a type. Every member is checked on its own, and all document
        // handlers fire before any project handler.
        if (!Objects.equals(obj1.getProfileSearchResultCountGridDocs(), obj2.getProfileSearchResultCountGridDocs())) {
            handleProfileSearchResultCountGridDocsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileSearchResultTypeGridDocs(), obj2.getProfileSearchResultTypeGridDocs())) {
            handleProfileSearchResultTypeGridDocsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileSearchResultShowProjectGrid(), obj2.getProfileSearchResultShowProjectGrid())) {
            handleProfileShowProjectGridDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileSearchResultCountGridProjs(), obj2.getProfileSearchResultCountGridProjs())) {
            handleProfileSearchResultCountGridProjsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileSearchResultTypeGridProjs(), obj2.getProfileSearchResultTypeGridProjs())) {
            handleProfileSearchResultTypeGridProjsDifference(obj1, obj2);
        }
        // The role assignment invite group and BOM defaults are compared as whole values with
        // equals. No normalisation happens before the comparison, so any inequality reported by
        // the value's own equals counts as a difference.
        if (!Objects.equals(obj1.getRoleAssignInviteGroupDefault(), obj2.getRoleAssignInviteGroupDefault())) {
            handleRoleAssignInviteGroupDefaultDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getBomDefault(), obj2.getBomDefault())) {
            handleBomDefaultDifference(obj1, obj2);
        }
        // The approval and task filters on the homepage are separate checks, with the
        // forwarded-approvals flag checked between them, so each filter can differ without
        // touching the other.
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
        // Ten consecutive checks cover the getViewer getters, followed by the proxy servlet and
        // discussions-in-viewer flags. getViewerApprovalCommentType is not part of this block and
        // is checked later among the approval settings.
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
        // Annotation being enabled and the users allowed to annotate are separate values, so
        // switching annotation on while keeping the same user setting calls only
        // handleViewerAnnotateDifference.
        if (!Objects.equals(obj1.getViewerAnnotateAllowUsers(), obj2.getViewerAnnotateAllowUsers())) {
            handleViewerAnnotateAllowUsersDifference(obj1, obj2);
        }
        // Quality is checked before logout-if-inactive even though their handlers are declared in
        // the opposite order.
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
        // The automated artwork bulk action, PCM library and PCM attribute settings each trigger
        // their own handler, so changing the library alone leaves the other two handlers uncalled.
        if (!Objects.equals(obj1.getAutomatedArtworkBulkAction(), obj2.getAutomatedArtworkBulkAction())) {
            handleAutomatedArtworkBulkActionDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getAutomatedArtworkPCMLibrary(), obj2.getAutomatedArtworkPCMLibrary())) {
            handleAutomatedArtworkPCMLibraryDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getAutomatedArtworkPCMAttribute(), obj2.getAutomatedArtworkPCMAttribute())) {
            handleAutomatedArtworkPCMAttributeDifference(obj1, obj2);
        }
        // The four project auto-name settings are compared individually. If the prefix and the
        // counter length differ but the suffix and option match, exactly two handlers run, prefix
        // first and counter length second.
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
        // The restart-upon-upload option is checked before the uploader-can-overrule flag, the
        // reverse of their declaration order.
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
        // The rejection reasons list is compared by its ID only, so a changed ID is reported here
        // and nothing inside the list is inspected.
        if (!Objects.equals(obj1.getApprovalReasonsForRejectionListID(), obj2.getApprovalReasonsForRejectionListID())) {
            handleApprovalReasonsForRejectionListIDDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getACADOpenType(), obj2.getACADOpenType())) {
            handleACADOpenTypeDifference(obj1, obj2);
        }
        // This handler is named handleEnableDocVersionUploadRaiseRevision without the Difference
        // suffix the others carry, so implementations must use that exact name.
        if (!Objects.equals(obj1.getEnableDocVersionUploadRaiseRevision(), obj2.getEnableDocVersionUploadRaiseRevision())) {
            handleEnableDocVersionUploadRaiseRevision(obj1, obj2);
        }
        if (!Objects.equals(obj1.getAllowInstantUpload(), obj2.getAllowInstantUpload())) {
            handleAllowInstantUploadDifference(obj1, obj2);
        }
        // getDefaultUserTemplateId is reported through handleUserTemplateIdDifference, whose name
        // drops the word Default.
        if (!Objects.equals(obj1.getDefaultUserTemplateId(), obj2.getDefaultUserTemplateId())) {
            handleUserTemplateIdDifference(obj1, obj2);
        }
        // The delegation restriction is checked before the delegator email flag, and the two are
        // independent of each other.
        if (!Objects.equals(obj1.getDelegationRestriction(), obj2.getDelegationRestriction())) {
            handleDelegationRestrictionDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDelegatorReceivesEmail(), obj2.getDelegatorReceivesEmail())) {
            handleDelegatorReceivesEmailDifference(obj1, obj2);
        }
        // The two discussion settings here are separate from getShowDiscussionsInViewer, which is
        // checked earlier with the viewer settings and has its own handler.
        if (!Objects.equals(obj1.getIncludeIndirectDiscussions(), obj2.getIncludeIndirectDiscussions())) {
            handleIncludeIndirectDiscussionsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDiscussionDefaultParticipants(), obj2.getDiscussionDefaultParticipants())) {
            handleDiscussionDefaultParticipantsDifference(obj1, obj2);
        }
        // The first day of the week and the minimum number of days in the first week are compared
        // independently, so changing both calls two handlers in this order.
        if (!Objects.equals(obj1.getWeekNumbersFirstDayOfWeek(), obj2.getWeekNumbersFirstDayOfWeek())) {
            handleWeekNumbersFirstDayOfWeekDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getWeekNumbersMinDaysFirstWeek(), obj2.getWeekNumbersMinDaysFirstWeek())) {
            handleWeekNumbersMinDaysFirstWeekDifference(obj1, obj2);
        }
        // The site host URLs come last. The external URL is checked before the internal one, and
        // each is compared whole with no normalisation here.
        if (!Objects.equals(obj1.getSiteHostURL(), obj2.getSiteHostURL())) {
            handleSiteHostURLDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getSiteHostInternalURL(), obj2.getSiteHostInternalURL())) {
            handleSiteHostInternalURLDifference(obj1, obj2);
        }
    }

    /**
     * None of these handlers has a default body, so a concrete implementation must supply every
     * one of them. Each returns void, so any record of a difference has to be kept by the
     * implementation itself.
     */
    void handleProfileDocLayoutGridRowsDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleProfileDocLayoutGridColsDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleProfileDocLayoutListRowsDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleProfileListRowsDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleProfileDocLayoutCardsDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleProfileSearchDateAttrsShowTimeDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleProfileShowGridDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleProfileSearchResultCountGridDocsDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleProfileSearchResultTypeGridDocsDifference(ProfileDefault obj1, ProfileDefault obj2);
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
    void handleAutomatedArtworkBulkActionDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleProfileDocShowGridDifference(ProfileDefault obj1, ProfileDefault obj2);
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
    void handleEnableDocVersionUploadRaiseRevision(ProfileDefault obj1, ProfileDefault obj2);
    void handleAllowInstantUploadDifference(ProfileDefault obj1, ProfileDefault obj2);
    /**
     * The handlers for the first checks that compare performs are declared here, after most of the
     * others, so the declaration order is no guide to the call order.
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

    /**
     * Called only when the first-day-of-week values differ under Objects.equals, with both
     * profiles passed unchanged.
     */
    void handleWeekNumbersFirstDayOfWeekDifference(ProfileDefault obj1, ProfileDefault obj2);

    void handleWeekNumbersMinDaysFirstWeekDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleSiteHostURLDifference(ProfileDefault obj1, ProfileDefault obj2);
    void handleSiteHostInternalURLDifference(ProfileDefault obj1, ProfileDefault obj2);
}

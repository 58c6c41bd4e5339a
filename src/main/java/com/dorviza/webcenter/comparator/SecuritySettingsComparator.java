/*
 * Detects differences between two security settings objects and sends each one to its own abstract
 * handler, which the concrete comparator implements. The default compare reads profile-default
 * flags and link settings from both sides in a fixed order and calls a handler for every field
 * that differs, so several handlers can run for one pair. The last check derives a
 * forward-approval flag and a require-password flag for each side, with password settings
 * available only from ResolvedSecuritySettings, and passes both flags to its handler. Most
 * handlers receive only the two whole objects and read the changed values themselves.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.graph.data.ResolvedSecuritySettings;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.SecuritySettings;

import java.util.Objects;
import java.util.Optional;

public interface SecuritySettingsComparator extends ConfigurationComparator<SecuritySettings>
{
    @Override
    default void compare(SecuritySettings obj1, SecuritySettings obj2)
    {
        // Profile-default fields are compared with Objects.equals, so two nulls count as equal and
        // a null on one side only counts as a difference; getProfileDefault itself must return
        // non-null on both objects.
        if (!Objects.equals(obj1.getProfileDefault().getHideApprovalOutsideViewer(), obj2.getProfileDefault().getHideApprovalOutsideViewer())) {
            handleHideApprovalOutsideViewerDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoForceApproval(), obj2.getProfileDefault().getPharmaNoForceApproval())) {
            handlePharmaNoForceApprovalDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoForceRejection(), obj2.getProfileDefault().getPharmaNoForceRejection())) {
            handlePharmaNoForceRejectionDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaAllowConditionalApprovalInSetup(), obj2.getProfileDefault().getPharmaAllowConditionalApprovalInSetup())) {
            handlePharmaAllowConditionalApprovalInSetupDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoRemoveApprovedDocs(), obj2.getProfileDefault().getPharmaNoRemoveApprovedDocs())) {
            handlePharmaNoRemoveApprovedDocsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoChangeApprovedDocAttributes(), obj2.getProfileDefault().getPharmaNoChangeApprovedDocAttributes())) {
            handlePharmaNoChangeApprovedDocAttributesDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoNonAdminProjDocAttCatChanges(), obj2.getProfileDefault().getPharmaNoNonAdminProjDocAttCatChanges())) {
            handlePharmaNoNonAdminProjDocAttCatChangesDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoJDFButtons(), obj2.getProfileDefault().getPharmaNoJDFButtons())) {
            handlePharmaNoJDFButtonsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoChangeInactiveProjAttributes(), obj2.getProfileDefault().getPharmaNoChangeInactiveProjAttributes())) {
            handlePharmaNoChangeInactiveProjAttributesDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoInviteInactiveProjMembers(), obj2.getProfileDefault().getPharmaNoInviteInactiveProjMembers())) {
            handlePharmaNoInviteInactiveProjMembersDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoDocumentOperationsInactiveProj(), obj2.getProfileDefault().getPharmaNoDocumentOperationsInactiveProj())) {
            handlePharmaNoDocumentOperationsInactiveProjDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getPharmaNoRemoveDiscussionMessagesThreads(), obj2.getProfileDefault().getPharmaNoRemoveDiscussionMessagesThreads())) {
            handlePharmaNoRemoveDiscussionMessagesThreadsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getArchivedProjectVisibleNonAdmins(), obj2.getProfileDefault().getArchivedProjectVisibleNonAdmins())) {
            handleArchivedProjectVisibleNonAdminsDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getConfigurationVersionComment(), obj2.getProfileDefault().getConfigurationVersionComment())) {
            handleConfigurationVersionCommentDifference(obj1, obj2);
        }
        // Download link permission is compared by calling equals on obj1's value, so that value
        // must be non-null, unlike the Objects.equals checks above; getLinkSettings must also
        // return non-null on both sides.
        if(!obj1.getLinkSettings().getDownloadLinkPermission().equals(obj2.getLinkSettings().getDownloadLinkPermission()))
        {
            handleDownloadLinkAllowedDifference(obj1, obj2);
        }
        if (obj1.getLinkSettings().isThumbnailLinkAllowed() != obj2.getLinkSettings().isThumbnailLinkAllowed()) {
            handleThumbnailLinkAllowedDifference(obj1, obj2);
        }
        if (obj1.getLinkSettings().isEmailLinkAllowed() != obj2.getLinkSettings().isEmailLinkAllowed()) {
            handleEmailLinkAllowedDifference(obj1, obj2);
        }
        if (obj1.getLinkSettings().getValidityDurationInDays() != obj2.getLinkSettings().getValidityDurationInDays()) {
            handleValidityDurationInDaysDifference(obj1, obj2);
        }
        // These forward-link checks on the profile default come after the link-settings block, so
        // the handlers run in the order the code is written, not grouped by the object the fields
        // come from.
        if (!Objects.equals(obj1.getProfileDefault().getAllowForwardViewerLinkRegUser(), obj2.getProfileDefault().getAllowForwardViewerLinkRegUser())) {
            handleAllowForwardViewerLinkRegUserDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getAllowForwardApprovalLinkRegUser(), obj2.getProfileDefault().getAllowForwardApprovalLinkRegUser())) {
            handleAllowForwardApprovalLinkRegUserDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getAllowForwardApprovalLimitedUsersRegUser(), obj2.getProfileDefault().getAllowForwardApprovalLimitedUsersRegUser())) {
            handleAllowForwardApprovalLimitedUsersRegUserDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getAllowForwardViewerLinkUnRegUser(), obj2.getProfileDefault().getAllowForwardViewerLinkUnRegUser())) {
            handleAllowForwardViewerLinkUnRegUserDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getProfileDefault().getUsageTrackingOptIn(), obj2.getProfileDefault().getUsageTrackingOptIn())) {
            handleUsageTrackingOptInDifference(obj1, obj2);
        }

        // Password settings are looked up once per side and reused for both derived flags below,
        // so the forward-approval and require-password values come from the same lookup.
        final Optional<PasswordSettings> pwdSettings1 = getPasswordSettings(obj1);
        final Optional<PasswordSettings> pwdSettings2 = getPasswordSettings(obj2);

        // Each side's forward-approval flag depends only on its own profile default; for example,
        // a stored value of "1" gives true, while "0" or any other string gives false.
        final boolean forwardApprovalValue1 = calculateForwardApprovalValue(obj1, pwdSettings1);
        final boolean forwardApprovalValue2 = calculateForwardApprovalValue(obj2, pwdSettings2);

        // A side with no password settings, such as a plain SecuritySettings that is not a
        // ResolvedSecuritySettings, yields false here.
        final boolean requirePasswordValue1 = calculateRequirePasswordValue(pwdSettings1);
        final boolean requirePasswordValue2 = calculateRequirePasswordValue(pwdSettings2);

        // The two derived flags for each side are combined through allowForwardApproval, and only
        // the combined results are compared, so a change in a raw flag reports nothing when both
        // combinations come out equal.
        if (!Objects.equals(obj1.allowForwardApproval(forwardApprovalValue1, requirePasswordValue1),
            obj2.allowForwardApproval(forwardApprovalValue2, requirePasswordValue2))) {
            // The handler gets both require-password flags along with the objects, carrying the
            // values derived above from the password settings lookup.
            handleAllowForwardApprovalLinkUnRegUserDifference(requirePasswordValue1, requirePasswordValue2, obj1, obj2);
        }
    }

    /**
     * Password settings come only from ResolvedSecuritySettings instances; any other type, or a
     * resolved instance whose getPwdSettings returns null, yields an empty Optional.
     */
    default Optional<PasswordSettings> getPasswordSettings(final SecuritySettings settings)
    {
        if (settings instanceof ResolvedSecuritySettings) {
            return Optional.ofNullable(((ResolvedSecuritySettings) settings).getPwdSettings());
        }
        return Optional.empty();
    }

    default boolean calculateForwardApprovalValue(final SecuritySettings securitySettings, final Optional<PasswordSettings> passwordSettings)
    {
        // The result is true only when the profile default's unregistered-user forward-approval
        // value is exactly the string "1"; equals is called on that value, so it must be non-null.
        return securitySettings.getProfileDefault().getAllowForwardApprovalLinkUnRegUser().equals("1");
    }

    default boolean calculateRequirePasswordValue(final Optional<PasswordSettings> passwordSettings)
    {
        // isPresent guards the call to get, so an empty Optional returns false without reading any
        // approval-password flag.
        return passwordSettings.isPresent() && passwordSettings.get().isApprovalPasswordRequired();
    }

    /**
     * Each handler below runs from compare only when its field differs between the two objects,
     * and it receives both full objects.
     */
    void handleAllowForwardViewerLinkRegUserDifference(final SecuritySettings obj1,
        final SecuritySettings obj2);

    void handleAllowForwardApprovalLinkRegUserDifference(final SecuritySettings obj1,
        final SecuritySettings obj2);

    void handleThumbnailLinkAllowedDifference(SecuritySettings obj1, SecuritySettings obj2);

    void handleEmailLinkAllowedDifference(SecuritySettings obj1, SecuritySettings obj2);

    void handleValidityDurationInDaysDifference(SecuritySettings obj1, SecuritySettings obj2);

    void handleDownloadLinkAllowedDifference(SecuritySettings obj1, SecuritySettings obj2);

    void handleConfigurationVersionCommentDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handleArchivedProjectVisibleNonAdminsDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoRemoveDiscussionMessagesThreadsDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoDocumentOperationsInactiveProjDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoInviteInactiveProjMembersDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoNonAdminProjDocAttCatChangesDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoJDFButtonsDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoChangeInactiveProjAttributesDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handleAllowForwardApprovalLimitedUsersRegUserDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handleAllowForwardViewerLinkUnRegUserDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    /**
     * Unlike the other handlers, this one also receives each side's require-password flag, given
     * in the same first/second order as the objects.
     */
    void handleAllowForwardApprovalLinkUnRegUserDifference(final boolean approvalPasswordRequired1, final boolean approvalPasswordRequired2,
        final SecuritySettings obj1, final SecuritySettings obj2);

    void handleHideApprovalOutsideViewerDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoForceApprovalDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoForceRejectionDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaAllowConditionalApprovalInSetupDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoRemoveApprovedDocsDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    void handlePharmaNoChangeApprovedDocAttributesDifference(final SecuritySettings obj1, final SecuritySettings obj2);

    /**
     * Runs after all the profile-default and link checks except the forward-approval one, which
     * compare performs last.
     */
    void handleUsageTrackingOptInDifference(final SecuritySettings obj1, final SecuritySettings obj2);

}

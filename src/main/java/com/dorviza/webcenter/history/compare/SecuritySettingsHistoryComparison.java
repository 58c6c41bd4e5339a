/*
 * Turns differences between an old and a new SecuritySettings into readable history lines, and
 * each handler appends one dash-prefixed line to the inherited builder hsb. Most yes/no settings
 * go through the private appendGenericAllowedString overloads. These compare the new value with
 * the string that means allowed and write "allowed" or "not allowed". Link settings that expose
 * real booleans write the same pattern inline. The remaining settings pass a label and two
 * deferred value suppliers to HistoryUtil.getGenericFieldChangeString and append the text it
 * returns. The handlers only write text; none of them checks whether the two values actually
 * differ.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.SecuritySettingsComparator;
import com.dorviza.webcenter.history.util.SecuritySettingsHumanReadableUtil;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.SecuritySettings;

import java.util.Objects;
import java.util.Optional;

public class SecuritySettingsHistoryComparison extends HistoryComparison<SecuritySettings>
    implements SecuritySettingsComparator {

    /**
     * All three arguments go straight to HistoryComparison; the handlers receive both settings
     * again as parameters rather than reading stored ones.
     */
    public SecuritySettingsHistoryComparison(SecuritySettings oldValue, SecuritySettings newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    /**
     * Shortcut for singular labels that fills in "is" as the verb.
     */
    private void appendGenericAllowedString(final HistoryStringBuilder hsb, final String label, final String newValue, final String oldValue, final String valueWhenAllowed){
        appendGenericAllowedString(hsb, label, "is", newValue, oldValue, valueWhenAllowed);
    }
    /**
     * Writes "label verb allowed" or "label verb not allowed" on a new dash line, deciding from
     * newValue alone. Objects.equals treats a null newValue as different from a non-null
     * valueWhenAllowed, so null reads as not allowed. valueWhenAllowed lets callers flip polarity:
     * passing "0" makes "0" read as allowed and "1" as not allowed.
     */
    private void appendGenericAllowedString(final HistoryStringBuilder hsb, final String label, final String verb, final String newValue, final String oldValue, final String valueWhenAllowed){
        hsb.addNewLineWithDash().append(label).append(" ").append(verb).append(" ");
        if (!Objects.equals(newValue,valueWhenAllowed)){
            hsb.append("not ");
        }
        hsb.append("allowed");
    }



    /**
     * Sharing is reported as allowed only when the new profile default holds the string "1"; any
     * other string, or null, reads as not allowed.
     */
    public void handleAllowForwardViewerLinkRegUserDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        appendGenericAllowedString(hsb, "Sharing Viewer Link for Registered Users", newSettings.getProfileDefault().getAllowForwardViewerLinkRegUser(), oldSettings.getProfileDefault().getAllowForwardViewerLinkRegUser(), "1");
    }

    /**
     * Same "1"-means-allowed rule as the viewer link handler, applied to the registered-user
     * approval forward flag.
     */
    public void handleAllowForwardApprovalLinkRegUserDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        appendGenericAllowedString(hsb, "Forward Approval option in Approval Setup for Registered Users", newSettings.getProfileDefault().getAllowForwardApprovalLinkRegUser(), oldSettings.getProfileDefault().getAllowForwardApprovalLinkRegUser(), "1");
    }

    /**
     * Link settings expose booleans, so the text is built inline rather than through
     * appendGenericAllowedString, with "are" to match the plural subject.
     */
    public void handleThumbnailLinkAllowedDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        hsb.addNewLineWithDash().append("Large Document previews in approval mails are ");
        if (!newSettings.getLinkSettings().isThumbnailLinkAllowed()) {
            hsb.append("not ");
        }
        hsb.append("allowed");
    }

    public void handleEmailLinkAllowedDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        hsb.addNewLineWithDash().append("Non-authenticated download link of Documents in approval mails is ");
        if (!newSettings.getLinkSettings().isEmailLinkAllowed()) {
            hsb.append("not ");
        }
        hsb.append("allowed");
    }

    /**
     * Same boolean pattern as the two handlers above; the wording depends only on the new link
     * settings.
     */
    public void handlePerspectiveLinkAllowedDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        hsb.addNewLineWithDash().append("Non-authenticated download from Download Ready (perspective created) notification mail is ");
        if (!newSettings.getLinkSettings().isPerspectiveLinkAllowed()) {
            hsb.append("not ");
        }
        hsb.append("allowed");

    }

    /**
     * The day counts become strings through "" + value, and the suppliers let
     * getGenericFieldChangeString decide when to read them. " days" is appended after whatever
     * text that call returns.
     */
    public void handleValidityDurationInDaysDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        hsb.addNewLineWithDash()
            .append(HistoryUtil.getGenericFieldChangeString(
                "The temporary download/thumbnail link validity period",
                () -> "" + oldSettings.getLinkSettings().getValidityDurationInDays(),
                () -> "" + newSettings.getLinkSettings().getValidityDurationInDays()));
        hsb.append(" days");
    }

    /**
     * The permission is a three-way string code rather than a flag, so each known code gets its
     * own wording: "0" is not allowed, "1" a non-authenticated link and "2" a secure authenticated
     * link. Calling equals on the literal keeps a null value from throwing.
     */
    public void handleDownloadLinkAllowedDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        hsb.addNewLineWithDash().append("Project Members with Download permissions are ");
        if ("0".equals(newSettings.getLinkSettings().getDownloadLinkPermission())) {
            hsb.append("not allowed to e-mail a link for Document download");
        } else if ("1".equals(newSettings.getLinkSettings().getDownloadLinkPermission())) {
            hsb.append("allowed to e-mail a link for non-authenticated Document download");
        } else if ("2".equals(newSettings.getLinkSettings().getDownloadLinkPermission())) {
            hsb.append("allowed to e-mail a secure link for authenticated Document download");
        }
    }

    public void handleConfigurationVersionCommentDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        // Here "1" means a change comment is required. For example, "0" or null yields "It is not
        // required to add a change comment when making configuration changes".
        hsb.addNewLineWithDash().append("It is ");
        if (!Objects.equals(newSettings.getProfileDefault().getConfigurationVersionComment(), "1")){
            hsb.append("not ");
        }
        hsb.append("required to add a change comment when making configuration changes");
    }

    public void handleArchivedProjectVisibleNonAdminsDifference(SecuritySettings oldSettings,
                                                                SecuritySettings newSettings) {
        // Visibility needs the new value "1"; anything else inserts "not " between "can" and
        // "see".
        hsb.addNewLineWithDash().append("Non-Administrators can ");
        if (!Objects.equals(newSettings.getProfileDefault().getArchivedProjectVisibleNonAdmins(), "1")){
            hsb.append("not ");
        }
        hsb.append("see Archived Projects");
    }

    public void handlePharmaNoRemoveDiscussionMessagesThreadsDifference(SecuritySettings oldSettings,
                                                                        SecuritySettings newSettings) {
        // Pharma "No" flags invert polarity by passing "0" as the allowed value, so a new value of
        // "1" produces "Removing Discussions and Discussion Messages is not allowed".
        appendGenericAllowedString(hsb, "Removing Discussions and Discussion Messages", newSettings.getProfileDefault().getPharmaNoRemoveDiscussionMessagesThreads(), oldSettings.getProfileDefault().getPharmaNoRemoveDiscussionMessagesThreads(),"0");
    }

    public void handlePharmaNoDocumentOperationsInactiveProjDifference(SecuritySettings oldSettings,
                                                                       SecuritySettings newSettings) {
        // Uses the verb slot of the longer overload to write "are" for the plural label; "0" still
        // means allowed.
        appendGenericAllowedString(hsb, "Document operations on inactive Projects", "are", newSettings.getProfileDefault().getPharmaNoDocumentOperationsInactiveProj(), oldSettings.getProfileDefault().getPharmaNoDocumentOperationsInactiveProj(),"0");
    }

    public void handlePharmaNoInviteInactiveProjMembersDifference(SecuritySettings oldSettings,
                                                                  SecuritySettings newSettings) {
        appendGenericAllowedString(hsb, "Changing members of inactive Projects", newSettings.getProfileDefault().getPharmaNoInviteInactiveProjMembers(), oldSettings.getProfileDefault().getPharmaNoInviteInactiveProjMembers(),"0");
    }

    public void handlePharmaNoNonAdminProjDocAttCatChangesDifference(SecuritySettings oldSettings,
                                                                     SecuritySettings newSettings) {
        appendGenericAllowedString(hsb, "Changing of Project/Document Attribute Categories by non-Administrators", newSettings.getProfileDefault().getPharmaNoNonAdminProjDocAttCatChanges(), oldSettings.getProfileDefault().getPharmaNoNonAdminProjDocAttCatChanges(),"0");
    }

    public void handlePharmaNoJDFButtonsDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        // JDF import and export are reported as allowed only when the new flag is "0".
        appendGenericAllowedString(hsb, "Importing from/exporting to JDF on Attributes page", newSettings.getProfileDefault().getPharmaNoJDFButtons(), oldSettings.getProfileDefault().getPharmaNoJDFButtons(),"0");
    }

    public void handlePharmaNoChangeInactiveProjAttributesDifference(SecuritySettings oldSettings,
                                                                     SecuritySettings newSettings) {
        appendGenericAllowedString(hsb, "Changing Attributes of inactive Projects", newSettings.getProfileDefault().getPharmaNoChangeInactiveProjAttributes(), oldSettings.getProfileDefault().getPharmaNoChangeInactiveProjAttributes(),"0");
    }

    public void handleAllowForwardApprovalLimitedUsersRegUserDifference(SecuritySettings oldSettings,
                                                                        SecuritySettings newSettings) {
        // This setting is not a yes/no flag, so SecuritySettingsHumanReadableUtil turns each raw
        // value into display text. getGenericFieldChangeString then builds the line from the label
        // and both texts.
        hsb.addNewLineWithDash().append(
            HistoryUtil.getGenericFieldChangeString(
                "Forward Approval option for Limited Users",
                () ->
                    SecuritySettingsHumanReadableUtil.getAllowForwardApprovalLimitedUsersRegUserFilter(
                    oldSettings.getProfileDefault()
                        .getAllowForwardApprovalLimitedUsersRegUser()),
                () ->
                    SecuritySettingsHumanReadableUtil.getAllowForwardApprovalLimitedUsersRegUserFilter(
                    newSettings.getProfileDefault()
                        .getAllowForwardApprovalLimitedUsersRegUser())
            ));
    }

    public void handleAllowForwardViewerLinkUnRegUserDifference(final SecuritySettings oldSettings, final SecuritySettings newSettings) {
        // Unregistered-user counterpart of the registered viewer-link handler, with the same "1"
        // rule.
        appendGenericAllowedString(hsb, "Sharing Viewer Link for Unregistered Users", newSettings.getProfileDefault().getAllowForwardViewerLinkUnRegUser(), oldSettings.getProfileDefault().getAllowForwardViewerLinkUnRegUser(),"1");
    }

    public void handleAllowForwardApprovalLinkUnRegUserDifference(final boolean approvalPasswordRequired1, final boolean approvalPasswordRequired2, final SecuritySettings oldSettings, final SecuritySettings newSettings) {
        // The wording comes from the new profile default alone, with "1" meaning allowed.
        appendGenericAllowedString(hsb, "Forward Approval option in Approval Setup for Unregistered Users", newSettings.getProfileDefault().getAllowForwardApprovalLinkUnRegUser(), oldSettings.getProfileDefault().getAllowForwardApprovalLinkUnRegUser(),"1");
    }

    public void handleForwardActionLicenseDifference(final boolean hasForwardActionLicense1, final boolean hasForwardActionLicense2){
        //No label then do nothing
    }

    public void handleHideApprovalOutsideViewerDifference(final SecuritySettings oldSettings, final SecuritySettings newSettings) {
        // The profile default supplies its own string form, so no mapping happens here; both sides
        // are read lazily through suppliers.
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString(
                        "Approval outside the Viewer ",
                        () -> oldSettings.getProfileDefault().getHideApprovalOutsideViewerAsString(),
                        () -> newSettings.getProfileDefault().getHideApprovalOutsideViewerAsString()
                ));

    }

    /**
     * Force approval and force rejection follow the same as-string pattern, each reading its own
     * AsString getter on both settings.
     */
    public void handlePharmaNoForceApprovalDifference(final SecuritySettings oldSettings, final SecuritySettings newSettings) {
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString(
                        "Force Approval ",
                        () -> oldSettings.getProfileDefault().getPharmaNoForceApprovalAsString(),
                        () -> newSettings.getProfileDefault().getPharmaNoForceApprovalAsString()
                ));
    }

    public void handlePharmaNoForceRejectionDifference(final SecuritySettings oldSettings, final SecuritySettings newSettings) {
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString(
                        "Force Rejection",
                        () -> oldSettings.getProfileDefault().getPharmaNoForceRejectAsString(),
                        () -> newSettings.getProfileDefault().getPharmaNoForceRejectAsString()
                ));
    }

    public void handlePharmaAllowConditionalApprovalInSetupDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        // Conditional approval is a positive flag, so "1" is the allowed value here, unlike the
        // Pharma "No" flags around it.
        appendGenericAllowedString(hsb, "Conditional Approval option in Approval Setup", newSettings.getProfileDefault().getPharmaAllowConditionalApprovalInSetup(), oldSettings.getProfileDefault().getPharmaAllowConditionalApprovalInSetup(),"1");
    }

    public void handlePharmaNoRemoveApprovedDocsDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        // Removal and attribute changes on approved Documents are "No" flags: "0" is allowed and
        // anything else is not allowed.
        appendGenericAllowedString(hsb, "Removing Documents with Approval actions", newSettings.getProfileDefault().getPharmaNoRemoveApprovedDocs(), oldSettings.getProfileDefault().getPharmaNoRemoveApprovedDocs(),"0");
    }

    public void handlePharmaNoChangeApprovedDocAttributesDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        appendGenericAllowedString(hsb, "Changing Attributes of approved Documents", newSettings.getProfileDefault().getPharmaNoChangeApprovedDocAttributes(), oldSettings.getProfileDefault().getPharmaNoChangeApprovedDocAttributes(),"0");
    }

    public void handleUsageTrackingOptInDifference(SecuritySettings oldSettings, SecuritySettings newSettings) {
        // The opt-in value is converted with String.valueOf and compared with "true". A true
        // opt-in yields "Usage Tracking is allowed"; any value whose string form is not "true"
        // yields "Usage Tracking is not allowed".
        appendGenericAllowedString(hsb, "Usage Tracking", String.valueOf(newSettings.getProfileDefault().getUsageTrackingOptIn()), String.valueOf(oldSettings.getProfileDefault().getUsageTrackingOptIn()),"true");
    }

    @Override
    protected Optional<String> getName() {
        // Supplies no name to HistoryComparison for security settings.
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        // Reports security settings as plural to HistoryComparison.
        return true;
    }
}

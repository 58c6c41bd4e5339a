/*
 * Compares two SecuritySettings objects, recording one difference for each key in fields.
 * createDifferences registers every key up front. Each SecuritySettingsComparator callback then
 * adds the value pair for its own key. The private helpers read the source and target held by the
 * base class. Handlers that compute values inline read their own source and target parameters.
 * Most profile flags become booleans by testing whether the stored string equals a chosen value.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.comparator.SecuritySettingsComparator;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.history.util.SecuritySettingsHumanReadableUtil;
import com.dorviza.webcenter.migration.compare.data.DifferenceCollection;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.SecuritySettings;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public class SecuritySettingsComparison extends ConfigComparison<SecuritySettings> implements SecuritySettingsComparator {

  /**
   * Keys are used exactly as spelled here, and each matches the name one handler passes to
   * addDifference.
   */
  public static final String[] fields = {
      "ALLOW_FORWARD_VIEWER_LINK_REG_USER",
      "ALLOW_FOWARD_APPROVAL_LINK_REG_USER",
      "THUMBNAIL_LINK_ALLOWED",
      "EMAIL_LINK_ALLOWED",
      "VALIDITY_DURATION_IN_DAYS",
      "DOWNLOAD_LINK_ALLOWED",
      "CONFIGURATION_VERSION_COMMENT",
      "ARCHIVED_PROJECT_VISIBLE_NON_ADMINS",
      "PHARMA_NO_REMOVE_DISCUSSION_MESSAGES_THREADS",
      "PHARMA_NO_DOCUMENT_OPERATIONS_INACTIVE_PROJ",
      "PHARMA_NO_INVITE_INACTIVE_PROJ_MEMBERS",
      "PHARMA_NO_NON_ADMIN_PROJ_DOC_ATT_CAT_CHANGES",
      "PHARMA_NO_JDF_BUTTONS",
      "PHARMA_NO_CHANGE_INACTIVE_PROJ_ATTRIBUTES",
      "ALLOW_FORWARD_APPROVAL_LIMITED_USERS_REG_USER",
      "ALLOW_FORWARD_VIEWER_LINK_UNREG_USER",
      "ALLOW_FORWARD_APPROVAL_LINK_UNREG_USER",
      "APPROVAL_OUTSIDE_VIEWER_SECTION_LABEL",
      "PHARMA_NO_FORCE_APPROVAL",
      "PHARMA_NO_FORCE_REJECTION",
      "PHARMA_ALLOW_CONDITIONAL_APPROVAL_IN_SETUP",
      "PHARMA_NO_REMOVE_APPROVED_DOCS",
      "PHARMA_NO_CHANGE_APPROVED_DOC_ATTRIBUTES",
      "USAGE_TRACKING_OPT_IN"
  };

  public SecuritySettingsComparison(SecuritySettings source, SecuritySettings target) {
    super(source, target);
  }

  @Override
  protected DifferenceCollection createDifferences() {
    // Registers all field keys on the collection from the base class so that every setting is
    // listed in the result.
    DifferenceCollection coll = super.createDifferences();
    coll.addFields(fields);
    return coll;
  }

  /**
   * Turns each side's string into a boolean by testing equality with whenTrue; with whenTrue "1",
   * values "1" and "0" give true and false, and a null value gives false, because Objects.equals
   * accepts null.
   */
  private void addProfileDefaultDifference(String languageTag, Function<ProfileDefault, String> valueFunction,String whenTrue) {
    addDifference(languageTag, 
        Objects.equals(valueFunction.apply(source.getProfileDefault()), whenTrue), 
        Objects.equals(valueFunction.apply(target.getProfileDefault()), whenTrue));
  }

  /**
   * Compares the two strings as returned, with no mapping to booleans.
   */
  private void addProfileDefaultDifference(String languageTag, Function<ProfileDefault, String> valueFunction) {
    addDifference(languageTag, 
        valueFunction.apply(source.getProfileDefault()), 
        valueFunction.apply(target.getProfileDefault()));
  }

  /**
   * booleanValue() unboxes each side's result, so a null Boolean from the getter raises a
   * NullPointerException instead of adding a difference.
   */
  private void addLinkSettingsDifference(String languageTag, Function<DownloadLinkSettingsConfig, Boolean> valueFunction) {
    addDifference(languageTag, 
        valueFunction.apply(source.getLinkSettings()).booleanValue(),
        valueFunction.apply(target.getLinkSettings()).booleanValue());
  }

  @Override
  public void handleAllowForwardViewerLinkRegUserDifference(SecuritySettings source, SecuritySettings target) {
    // For this flag "1" counts as true, so "1" against "0" is recorded as true against false.
    addProfileDefaultDifference("ALLOW_FORWARD_VIEWER_LINK_REG_USER", ProfileDefault::getAllowForwardViewerLinkRegUser, "1");
  }

  @Override
  public void handleAllowForwardApprovalLinkRegUserDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("ALLOW_FOWARD_APPROVAL_LINK_REG_USER", ProfileDefault::getAllowForwardApprovalLinkRegUser, "1");
  }

  @Override
  public void handleThumbnailLinkAllowedDifference(SecuritySettings source, SecuritySettings target) {
    addLinkSettingsDifference("THUMBNAIL_LINK_ALLOWED", DownloadLinkSettingsConfig::isThumbnailLinkAllowed);
  }

  @Override
  public void handleEmailLinkAllowedDifference(SecuritySettings source, SecuritySettings target) {
    addLinkSettingsDifference("EMAIL_LINK_ALLOWED", DownloadLinkSettingsConfig::isEmailLinkAllowed);
  }

  @Override
  public void handleValidityDurationInDaysDifference(SecuritySettings source, SecuritySettings target) {
    // This handler and the next read the callback's own parameters instead of the stored source
    // and target, and compare the link-settings values unmapped.
    addDifference("VALIDITY_DURATION_IN_DAYS", source.getLinkSettings().getValidityDurationInDays(), target.getLinkSettings().getValidityDurationInDays());
  }

  @Override
  public void handleDownloadLinkAllowedDifference(SecuritySettings source, SecuritySettings target) {
    addDifference("DOWNLOAD_LINK_ALLOWED", source.getLinkSettings().getDownloadLinkPermission(), target.getLinkSettings().getDownloadLinkPermission());
  }

  @Override
  public void handleConfigurationVersionCommentDifference(SecuritySettings source, SecuritySettings target) {
    // The version-comment setting is treated as a flag, true only when its stored value is "1".
    addProfileDefaultDifference("CONFIGURATION_VERSION_COMMENT", ProfileDefault::getConfigurationVersionComment, "1");
  }

  @Override
  public void handleArchivedProjectVisibleNonAdminsDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("ARCHIVED_PROJECT_VISIBLE_NON_ADMINS", ProfileDefault::getArchivedProjectVisibleNonAdmins, "1");
  }

  @Override
  public void handlePharmaNoRemoveDiscussionMessagesThreadsDifference(SecuritySettings source, SecuritySettings target) {
    // For the pharma "no" flags the value mapped to true is "0"; for example, "0" on the source
    // and "1" on the target is recorded as true against false.
    addProfileDefaultDifference("PHARMA_NO_REMOVE_DISCUSSION_MESSAGES_THREADS", ProfileDefault::getPharmaNoRemoveDiscussionMessagesThreads, "0");
  }

  @Override
  public void handlePharmaNoDocumentOperationsInactiveProjDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("PHARMA_NO_DOCUMENT_OPERATIONS_INACTIVE_PROJ",ProfileDefault::getPharmaNoDocumentOperationsInactiveProj,  "0");
  }

  @Override
  public void handlePharmaNoInviteInactiveProjMembersDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("PHARMA_NO_INVITE_INACTIVE_PROJ_MEMBERS",ProfileDefault::getPharmaNoInviteInactiveProjMembers ,  "0");
  }

  @Override
  public void handlePharmaNoNonAdminProjDocAttCatChangesDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("PHARMA_NO_NON_ADMIN_PROJ_DOC_ATT_CAT_CHANGES", ProfileDefault::getPharmaNoNonAdminProjDocAttCatChanges,  "0");
  }

  @Override
  public void handlePharmaNoJDFButtonsDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("PHARMA_NO_JDF_BUTTONS",ProfileDefault::getPharmaNoJDFButtons ,  "0");
  }

  @Override
  public void handlePharmaNoChangeInactiveProjAttributesDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("PHARMA_NO_CHANGE_INACTIVE_PROJ_ATTRIBUTES",ProfileDefault::getPharmaNoChangeInactiveProjAttributes ,  "0");
  }

  @Override
  public void handleAllowForwardApprovalLimitedUsersRegUserDifference(SecuritySettings source, SecuritySettings target) {
    // Both raw values go through the human-readable filter helper, so the difference stores
    // display strings, not stored codes.
    String sourceVal = SecuritySettingsHumanReadableUtil.getAllowForwardApprovalLimitedUsersRegUserFilter(source.getProfileDefault().getAllowForwardApprovalLimitedUsersRegUser());
    String targetVal = SecuritySettingsHumanReadableUtil.getAllowForwardApprovalLimitedUsersRegUserFilter(target.getProfileDefault().getAllowForwardApprovalLimitedUsersRegUser());
    addDifference("ALLOW_FORWARD_APPROVAL_LIMITED_USERS_REG_USER", sourceVal, targetVal);
  }

  @Override
  public void handleAllowForwardViewerLinkUnRegUserDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("ALLOW_FORWARD_VIEWER_LINK_UNREG_USER", ProfileDefault::getAllowForwardViewerLinkUnRegUser, "1");
  }

  @Override
  public void handleAllowForwardApprovalLinkUnRegUserDifference(boolean approvalPasswordRequired1, boolean approvalPasswordRequired2,
      SecuritySettings source, SecuritySettings target) {
    // Each side's optional password settings feed two booleans, one for forward approval and one
    // for password requirement, and that side's allowForwardApproval combines them into the value
    // recorded.
    Optional<PasswordSettings> pwdSettings1 = getPasswordSettings(source);
    Optional<PasswordSettings> pwdSettings2 = getPasswordSettings(target);
    boolean forwardApprovalValue1 = calculateForwardApprovalValue(source, pwdSettings1);
    boolean forwardApprovalValue2 = calculateForwardApprovalValue(target, pwdSettings2);
    boolean requirePasswordValue1 = calculateRequirePasswordValue(pwdSettings1);
    boolean requirePasswordValue2 = calculateRequirePasswordValue(pwdSettings2);
    addDifference("ALLOW_FORWARD_APPROVAL_LINK_UNREG_USER", source.allowForwardApproval(forwardApprovalValue1, requirePasswordValue1), target.allowForwardApproval(forwardApprovalValue2, requirePasswordValue2));
  }

  @Override
  public void handleHideApprovalOutsideViewerDifference(SecuritySettings source, SecuritySettings target) {
    // The hide-approval setting is compared through its string form, unmapped.
    addProfileDefaultDifference("APPROVAL_OUTSIDE_VIEWER_SECTION_LABEL", ProfileDefault::getHideApprovalOutsideViewerAsString);
  }

  @Override
  public void handlePharmaNoForceApprovalDifference(SecuritySettings source, SecuritySettings target) {
    // The force-approval and force-rejection settings are compared as the strings their getters
    // return, with no whenTrue mapping.
    addDifference("PHARMA_NO_FORCE_APPROVAL",source.getProfileDefault().getPharmaNoForceApprovalAsString(),target.getProfileDefault().getPharmaNoForceApprovalAsString());
  }

  @Override
  public void handlePharmaNoForceRejectionDifference(SecuritySettings source, SecuritySettings target) {
    addDifference("PHARMA_NO_FORCE_REJECTION",source.getProfileDefault().getPharmaNoForceRejectAsString(),target.getProfileDefault().getPharmaNoForceRejectAsString());
  }

  @Override
  public void handlePharmaAllowConditionalApprovalInSetupDifference(SecuritySettings source, SecuritySettings target) {
    // Unlike the other pharma flags, conditional approval maps "1" to true.
    addProfileDefaultDifference("PHARMA_ALLOW_CONDITIONAL_APPROVAL_IN_SETUP",ProfileDefault::getPharmaAllowConditionalApprovalInSetup ,  "1");
  }

  @Override
  public void handlePharmaNoRemoveApprovedDocsDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("PHARMA_NO_REMOVE_APPROVED_DOCS",ProfileDefault::getPharmaNoRemoveApprovedDocs ,  "0");
  }

  @Override
  public void handlePharmaNoChangeApprovedDocAttributesDifference(SecuritySettings source, SecuritySettings target) {
    addProfileDefaultDifference("PHARMA_NO_CHANGE_APPROVED_DOC_ATTRIBUTES",ProfileDefault::getPharmaNoChangeApprovedDocAttributes ,  "0");
  }

  @Override
  public void handleUsageTrackingOptInDifference(SecuritySettings source, SecuritySettings target) {
    // Each side is true only when Boolean.valueOf yields TRUE for the stored opt-in value; any
    // other result counts as false.
    addDifference("USAGE_TRACKING_OPT_IN", Objects.equals(Boolean.valueOf(source.getProfileDefault().getUsageTrackingOptIn()), true), Objects.equals(Boolean.valueOf(target.getProfileDefault().getUsageTrackingOptIn()), true) );
  }
}

/*
 * Detects which of twelve settings differ between two PCM configurations and reports each
 * difference through its own abstract handler. compare checks the settings in a fixed order and
 * calls a handler only when Objects.equals finds the two values unequal, so one call can fire
 * none, some or all twelve handlers. Implementations supply the handlers and decide what a
 * difference means, and the interface keeps no state of its own.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.deploy.PCMConfig;

import java.util.Objects;

public interface PCMConfigurationComparator extends ConfigurationComparator<PCMConfig> {

  /**
   * Objects.equals treats two nulls as equal and a null against a value as different, so a prefix
   * of null versus "X" fires the prefix handler while null versus null fires nothing; either
   * config itself being null throws a NullPointerException at the first getter.
   */
  @Override
  default void compare(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2) {

    if (!Objects.equals(pcmConfig1.getPcmLangEditorRolePrefix(), pcmConfig2.getPcmLangEditorRolePrefix())) {
      handlePCMLangEditorRolePrefixDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmLangEditorRoleSuffix(), pcmConfig2.getPcmLangEditorRoleSuffix())) {
      handlePCMLangEditorRoleSuffixDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmLangApproverRolePrefix(), pcmConfig2.getPcmLangApproverRolePrefix())) {
      handlePCMLangApproverRolePrefixDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmLangApproverRoleSuffix(), pcmConfig2.getPcmLangApproverRoleSuffix())) {
      handlePCMLangApproverRoleSuffixDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmAddLangRolePrefix(), pcmConfig2.getPcmAddLangRolePrefix())) {
      handlePCMAddLangRolePrefixDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmAddLangRoleSuffix(), pcmConfig2.getPcmAddLangRoleSuffix())) {
      handlePCMAddLangRoleSuffixDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmClearOrKeepComments(), pcmConfig2.getPcmClearOrKeepComments())) {
      handlePCMClearOrKeepCommentsDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmRaiseRevision(), pcmConfig2.getPcmRaiseRevision())) {
      handlePCMRaiseRevisionDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmTranslationKey(), pcmConfig2.getPcmTranslationKey())) {
      handlePCMTranslationKeyDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmAutoAddLang(), pcmConfig2.getPcmAutoAddLang())) {
      handlePCMAutoAddLangDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getPcmPermission(), pcmConfig2.getPcmPermission())) {
      handlePCMPermissionDifference(pcmConfig1, pcmConfig2);
    }

    if (!Objects.equals(pcmConfig1.getGlobalPermission(), pcmConfig2.getGlobalPermission())) {
      handleGlobalPermissionDifference(pcmConfig1, pcmConfig2);
    }
  }

  /**
   * Each handler receives both whole configurations rather than the two differing values, so an
   * implementation reads the relevant getter itself, and the arguments keep the order given to
   * compare.
   */
  void handlePCMLangEditorRolePrefixDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMLangEditorRoleSuffixDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMLangApproverRolePrefixDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMLangApproverRoleSuffixDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMAddLangRolePrefixDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMAddLangRoleSuffixDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMClearOrKeepCommentsDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMRaiseRevisionDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMTranslationKeyDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMAutoAddLangDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  void handlePCMPermissionDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);

  /**
   * Called last, after the eleven PCM-prefixed checks, when the global permission setting differs.
   */
  void handleGlobalPermissionDifference(final PCMConfig pcmConfig1, final PCMConfig pcmConfig2);
}

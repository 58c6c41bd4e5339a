/*
 * Writes readable history lines for differences between two PCM configuration objects, one dashed
 * line per overridden handler on the inherited builder hsb. Most handlers pass a label and two
 * suppliers to HistoryUtil.getGenericFieldChangeString. Role prefixes and suffixes go in as raw
 * strings, while coded options are first mapped to labels through
 * PCMConfigurationHumanReadableUtil. The translation key handler records only that the key changed
 * and never includes either value. Global permissions are handled differently:
 * ProfileDefaultHistoryWriterUtil builds one map per direction, and the method checks both maps
 * before deciding whether anything changed.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.PCMConfigurationComparator;
import com.dorviza.webcenter.deploy.PCMConfig;
import com.dorviza.webcenter.history.util.PCMConfigurationHumanReadableUtil;
import com.dorviza.webcenter.history.util.ProfileDefaultHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Map;
import java.util.Optional;

public class PCMConfigurationHistoryComparison extends HistoryComparison<PCMConfig>
        implements PCMConfigurationComparator {

    public PCMConfigurationHistoryComparison(PCMConfig oldValue, PCMConfig newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    public void handlePCMLangEditorRolePrefixDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        // Raw getter values go in unchanged; the editor, approver and add-language prefix and
        // suffix handlers below all follow this same pattern with different labels.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The language editor role prefix",
                () -> oldConfig.getPcmLangEditorRolePrefix(),
                () -> newConfig.getPcmLangEditorRolePrefix()));
    }

    @Override
    public void handlePCMLangEditorRoleSuffixDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The language editor role suffix",
                () -> oldConfig.getPcmLangEditorRoleSuffix(),
                () -> newConfig.getPcmLangEditorRoleSuffix()));
    }

    @Override
    public void handlePCMLangApproverRolePrefixDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The language approver role prefix",
                () -> oldConfig.getPcmLangApproverRolePrefix(),
                () -> newConfig.getPcmLangApproverRolePrefix()));
    }

    @Override
    public void handlePCMLangApproverRoleSuffixDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The language approver role suffix",
                () -> oldConfig.getPcmLangApproverRoleSuffix(),
                () -> newConfig.getPcmLangApproverRoleSuffix()));
    }

    @Override
    public void handlePCMAddLangRolePrefixDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The add language role prefix",
                () -> oldConfig.getPcmAddLangRolePrefix(),
                () -> newConfig.getPcmAddLangRolePrefix()));
    }

    @Override
    public void handlePCMAddLangRoleSuffixDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The add language role suffix",
                () -> oldConfig.getPcmAddLangRoleSuffix(),
                () -> newConfig.getPcmAddLangRoleSuffix()));
    }

    @Override
    public void handlePCMClearOrKeepCommentsDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        // Both stored codes go through the same PCMConfigurationHumanReadableUtil mapper, so the
        // old and new sides are shown in the same readable form.
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The clear or keep comments",
                        () -> PCMConfigurationHumanReadableUtil.getPCMWhenCopyingContentDocumentOption(oldConfig.getPcmClearOrKeepComments()),
                        () -> PCMConfigurationHumanReadableUtil.getPCMWhenCopyingContentDocumentOption(newConfig.getPcmClearOrKeepComments())));

    }

    @Override
    public void handlePCMRaiseRevisionDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        // Raise-revision codes are mapped through their own helper before they are shown.
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The raise revision",
                        () -> PCMConfigurationHumanReadableUtil.getPCMRevisionRaiseOption(oldConfig.getPcmRaiseRevision()),
                        () -> PCMConfigurationHumanReadableUtil.getPCMRevisionRaiseOption(newConfig.getPcmRaiseRevision())));
    }

    @Override
    public void handlePCMTranslationKeyDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        // A fixed sentence is written; neither the old nor the new key text reaches the history
        // string.
        hsb.addNewLineWithDash().append("The PCM translation service API key was changed");
    }

    @Override
    protected Optional<String> getName() {
        return Optional.empty();
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    @Override
    public void handlePCMAutoAddLangDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        // Auto-add-language codes are mapped to readable options the same way.
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Auto Addition of Languages",
                        () -> PCMConfigurationHumanReadableUtil.getPCMAutoAdditionLangOption(oldConfig.getPcmAutoAddLang()),
                        () -> PCMConfigurationHumanReadableUtil.getPCMAutoAdditionLangOption(newConfig.getPcmAutoAddLang())));
    }

    public void handleEnableSpellCheck(PCMConfig oldConfig, PCMConfig newConfig) {
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Text Content Spell Checking",
                        () -> PCMConfigurationHumanReadableUtil.getEnableSpellCheckOption(oldConfig.getEnableSpellCheck()),
                        () -> PCMConfigurationHumanReadableUtil.getEnableSpellCheckOption(newConfig.getEnableSpellCheck())));
    }

    @Override
    public void handlePCMPermissionDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        // Permission codes are turned into readable options before the generic change string is
        // built.
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Permissions",
                        () -> PCMConfigurationHumanReadableUtil.getPCMPermissionOption(oldConfig.getPcmPermission()),
                        () -> PCMConfigurationHumanReadableUtil.getPCMPermissionOption(newConfig.getPcmPermission())));
    }

    @Override
    public void handleGlobalPermissionDifference(PCMConfig oldConfig, PCMConfig newConfig) {
        // The writer is called twice, with the configs swapped and the boolean flipped. This
        // yields one map built from the old side and one from the new side, and each is read for
        // the keys "permissionChanged" and "historyString".
        Map<String, Object> oldHistoryMap = ProfileDefaultHistoryWriterUtil.get()
                .createGlobalPermissionHistory(oldConfig, newConfig, false);
        Map<String, Object> newHistoryMap = ProfileDefaultHistoryWriterUtil.get()
                .createGlobalPermissionHistory(newConfig, oldConfig, true);
        // The casts unbox Boolean values, so a map without "permissionChanged" would throw here.
        // The "saved without making changes" line appears only when neither map reports a change.
        // If either map does, the summary line is followed by both history strings, the old one
        // first.
        if (!(Boolean) oldHistoryMap.get("permissionChanged") &&
                !(Boolean) newHistoryMap.get("permissionChanged")) {
            hsb.addNewLineWithDash().append("Global permission was saved without making changes");
        } else {
            hsb.addNewLineWithDash().append("Global permissions changed");
            // The map values are passed as Object, so what appears depends on how hsb's append
            // renders them.
            hsb.addNewLineWithDash().append(oldHistoryMap.get("historyString"));
            hsb.addNewLineWithDash().append(newHistoryMap.get("historyString"));
        }

    }

}
